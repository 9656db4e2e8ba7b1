/*
 * Sends a message with a file attachment through MailSender to GreenMail on port 25 of the
 * smtpServer host. It checks the subject, body, attachment name and attachment content in the
 * received text. A second test fills MailTemplate's #n# markers from its attachments list. A third
 * shows that send returns false when the sender address is malformed.
 */
package com.valnomex.esigna.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valnomex.esigna.api.config.PropertiesManager;

import jakarta.mail.internet.MimeMessage;

/** 001's mail sender through SMTP to GreenMail on the host of the server settings (smtpServer). */
class MailSenderTest {

	@Test
	void signedDocumentIsMailedAsAttachment(@TempDir Path dir) throws Exception {
		String host = PropertiesManager.getProperty("server", "smtpServer");
		Path document = Files.write(dir.resolve("contrato.xsig"), "<Signature/>".getBytes());
		// The server is started before sending and stopped in finally, so port 25 is freed even
		// when an assertion fails.
		GreenMail smtp = new GreenMail(new ServerSetup(25, host, ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			MailSender mail = new MailSender();
			mail.setHost(host);
			mail.setFrom2("esigna@localhost");
			mail.addRecipient("ana@localhost");
			mail.setSubject("Documento firmado");
			mail.setBody("Adjuntamos el documento firmado.");
			mail.setAttachmentPath(document.toString());
			// Success is reported as a boolean rather than an exception, and text/plain gives the
			// body type.
			assertTrue(mail.sendWithAttachment(false, "text/plain"));

			// Waits up to five seconds for one message.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage msg = smtp.getReceivedMessages()[0];
			assertEquals("Documento firmado", msg.getSubject());
			String whole = GreenMailUtil.getWholeMessage(msg);
			assertTrue(whole.contains("Adjuntamos el documento firmado."));
			// The attachment keeps the file name from its path.
			assertTrue(whole.contains("filename=contrato.xsig"));
			assertTrue(whole.contains("<Signature/>"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	void templateMarkersNameTheirAttachmentsFromOne(@TempDir Path dir) throws Exception {
		Path template = Files.writeString(dir.resolve("aviso.xml"),
				"<mail><subject>Factura #1#</subject><body>Codigo #1#, firma #2#</body></mail>");
		MailTemplate mail = new MailTemplate(template.toString());
		// Markers count from one: #1# takes the first entry (index 0) and #2# the second, so
		// "Factura #1#" becomes "Factura F-7".
		mail.attachments.add("F-7");
		mail.attachments.add("ok");
		assertEquals("Factura F-7", mail.getSubject());
		assertEquals("Codigo F-7, firma ok", mail.getBody());
	}

	@Test
	void mailWithAMalformedSenderIsNotReportedAsSent() {
		MailSender mail = new MailSender();
		mail.setHost(PropertiesManager.getProperty("server", "smtpServer"));
		mail.setFrom2("esigna@@localhost");
		mail.addRecipient("ana@localhost");
		mail.setSubject("Documento firmado");
		mail.setBody("Adjuntamos el documento firmado.");
		// Failure comes back as false rather than as an exception.
		assertFalse(mail.send(false));
	}
}
