/*
 * Starts a GreenMail server with SMTP, POP3 and IMAP before each test, with user ana and password
 * secreto, and stops it after. Mail goes out with SignerSendFile using sendSettings and comes back
 * with MailRecover. The tests cover a full send and recover that compares the attachment's bytes,
 * a message whose sender is listed twice, a search by received date over IMAP, and a refused send
 * with no recipient.
 */
package com.valnomex.esigna.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.valnomex.esigna.signer.gui.plugin.Attachment;
import com.valnomex.esigna.signer.gui.plugin.MailRecover;

/**
 * A signed file goes by mail with the send settings (SMTP on a port other than 25) and comes back from the
 * mailbox with the receive settings (POP3), as the send and recover menus do; GreenMail is the mail server.
 */
class SignedFileMailTest {

	/**
	 * A new server per test, so each test starts with an empty mailbox.
	 */
	private GreenMail mail;

	@BeforeEach
	void start() {
		mail = new GreenMail(ServerSetupTest.SMTP_POP3_IMAP);
		mail.start();
		// Login "ana" and password "secreto" are the credentials both the sending settings and
		// MailRecover use.
		mail.setUser("ana@localhost", "ana", "secreto");
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	private Properties sendSettings() {
		Properties p = new Properties();
		p.setProperty(SignerSendConfigPanel.SMTP_SERVER, "localhost");
		// The SMTP port of ServerSetupTest, not 25.
		p.setProperty(SignerSendConfigPanel.SMTP_PORT, String.valueOf(ServerSetupTest.SMTP.getPort()));
		p.setProperty(SignerSendConfigPanel.USER, "ana");
		// The password is stored as Base64 of its ISO-8859-1 bytes, the form the send settings
		// hold; MailRecover at 557 takes it plain.
		p.setProperty(SignerSendConfigPanel.USER_PASSWORD, Base64.getEncoder().encodeToString("secreto".getBytes(StandardCharsets.ISO_8859_1)));
		p.setProperty(SignerSendConfigPanel.SENDER_MAIL, "esigna@localhost");
		p.setProperty(SignerSendConfigPanel.DEST_MAIL, "ana@localhost");
		return p;
	}

	@Test
	void signedFileIsSentAndRecovered(@TempDir Path dir) throws Exception {
		Path signed = dir.resolve("contrato.pdf.esig");
		byte[] content = "firma de prueba".getBytes(StandardCharsets.UTF_8);
		Files.write(signed, content);

		SignerSendFile send = new SignerSendFile(sendSettings(), signed.toString());
		// The template path is relative to the working folder of the test run.
		send.setTemplatePath("008_esigna/xml/InvoiceSended.xml");
		assertTrue(send.sendFile(true, true));
		// Waits up to 5 s for exactly one incoming message.
		assertTrue(mail.waitForIncomingEmail(5000, 1));

		MailRecover recover = new MailRecover(true);
		recover.setServer("localhost");
		recover.setPort(String.valueOf(ServerSetupTest.POP3.getPort()));
		recover.setUser("ana");
		recover.setPassword("secreto");
		recover.setSearchType(MailRecover.SEARCH_SUBJECT);
		// The subject search relies on the sent message's subject containing "[Signer]".
		recover.setPatternToSearch("[Signer]");
		assertTrue(recover.startSession());
		assertTrue(recover.recoverMessages());
		List<?> attachments = recover.getRecAttachments();
		// Exactly one attachment, the signed file.
		assertEquals(1, attachments.size());

		Path inbox = Files.createDirectory(dir.resolve("recibidos"));
		assertTrue(((Attachment) attachments.get(0)).saveAttachment(inbox.toString()));
		// The attachment is saved under its original file name with the same bytes.
		assertArrayEquals(content, Files.readAllBytes(inbox.resolve("contrato.pdf.esig")));
	}

	@Test
	void aSenderListedTwiceGivesEachAttachmentOnce() throws Exception {
		Properties smtp = new Properties();
		smtp.setProperty("mail.smtp.host", "localhost");
		smtp.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		// The message is built directly with javax.mail so its From header can list the same
		// address twice.
		javax.mail.Session session = javax.mail.Session.getInstance(smtp);
		javax.mail.internet.MimeMessage message = new javax.mail.internet.MimeMessage(session);
		javax.mail.internet.InternetAddress sender = new javax.mail.internet.InternetAddress("pepe@localhost");
		// The same InternetAddress twice in From, the duplicate the test is about.
		message.addFrom(new javax.mail.Address[] { sender, sender });
		message.setRecipients(javax.mail.Message.RecipientType.TO, "ana@localhost");
		message.setSubject("Documento");
		javax.mail.internet.MimeBodyPart part = new javax.mail.internet.MimeBodyPart();
		part.setDataHandler(new javax.activation.DataHandler(new javax.mail.util.ByteArrayDataSource(new byte[] { 1, 2 }, "application/octet-stream")));
		part.setFileName("a.esig");
		message.setContent(new javax.mail.internet.MimeMultipart(part));
		javax.mail.Transport.send(message);
		assertTrue(mail.waitForIncomingEmail(5000, 1));

		MailRecover recover = new MailRecover(true);
		recover.setServer("localhost");
		recover.setPort(String.valueOf(ServerSetupTest.POP3.getPort()));
		recover.setUser("ana");
		recover.setPassword("secreto");
		recover.setSearchType(MailRecover.SEARCH_FROM);
		recover.setPatternToSearch("pepe@localhost");
		assertTrue(recover.startSession());
		assertTrue(recover.recoverMessages());
		// The sender matches twice but the single attachment is gathered only once.
		assertEquals(1, recover.getRecAttachments().size());
	}

	@Test
	void aDateSearchKeepsTheMessageReceivedAtThatDate(@TempDir Path dir) throws Exception {
		SignerSendFile send = new SignerSendFile(sendSettings(), Files.write(dir.resolve("a.xsig"), new byte[] { 1 }).toString());
		send.setTemplatePath("008_esigna/xml/InvoiceSended.xml");
		assertTrue(send.sendFile(true, true));
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		// The received date is read over IMAP, and its Date.toString form becomes the search
		// pattern.
		javax.mail.Store store = javax.mail.Session.getInstance(new Properties()).getStore("imap");
		store.connect("localhost", ServerSetupTest.IMAP.getPort(), "ana", "secreto");
		javax.mail.Folder inbox = store.getFolder("INBOX");
		inbox.open(javax.mail.Folder.READ_ONLY);
		String received = inbox.getMessage(1).getReceivedDate().toString();
		store.close();

		// The two-argument constructor selects an IMAP server instead of POP3.
		MailRecover recover = new MailRecover(true, MailRecover.IMAP_SERVER);
		recover.setServer("localhost");
		recover.setPort(String.valueOf(ServerSetupTest.IMAP.getPort()));
		recover.setUser("ana");
		recover.setPassword("secreto");
		recover.setSearchType(MailRecover.SEARCH_DATE);
		recover.setPatternToSearch(received);
		assertTrue(recover.startSession());
		// The result is not asserted; only the number of messages kept by the date search is
		// checked.
		recover.recoverMessages();
		assertEquals(1, recover.getMsg().length);
	}

	@Test
	void sendingWithoutRecipientsIsRefused(@TempDir Path dir) throws Exception {
		Path signed = Files.write(dir.resolve("a.xsig"), new byte[] { 1 });
		Properties settings = sendSettings();
		// Without DEST_MAIL the send must fail before anything reaches the server.
		settings.remove(SignerSendConfigPanel.DEST_MAIL);
		SignerSendFile send = new SignerSendFile(settings, signed.toString());
		send.setTemplatePath("008_esigna/xml/InvoiceSended.xml");
		assertFalse(send.sendFile(true, true));
		// getErrormessage gives the message key, not translated text.
		assertEquals("viewer.send.err5", send.getErrormessage());
		// Waiting 500 ms with no arrival shows that nothing was sent.
		assertFalse(mail.waitForIncomingEmail(500, 1));
	}
}
