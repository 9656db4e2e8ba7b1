/*
 * Exercises MailSender, MailTemplate and MailMappedTemplate of this package, plus MailToolbox,
 * against GreenMail on port 25 of the smtpServer host, started before and stopped after each test.
 * Templates are XML with a subject and a body. MailTemplate fills numbered #n# markers, while
 * MailMappedTemplate fills named markers from a map and also expands markers found inside values.
 * Other tests cover a malformed address in a list, the charset of an HTML body, and the codes
 * checkSmtp returns.
 */
package com.valnomex.esigna.mail.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.MailToolbox;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

/** Mail through SMTP to GreenMail on this machine, on the host of the server settings (smtpServer). */
class MailSenderTest {
	/**
	 * The body sits in CDATA, and #0# and #1# are filled by index, counting from zero.
	 */
	private static final String TEMPLATE = "<mail><subject>Alta de #0#</subject><body><![CDATA[Hola #0#, su clave es #1#]]></body></mail>";
	private GreenMail smtp;
	/**
	 * Read as each test instance is created, and used by the server and by every sender.
	 */
	private final String host = PropertiesManager.getProperty("server", "smtpServer");

	@BeforeEach
	void start() {
		smtp = new GreenMail(new ServerSetup(25, host, ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@AfterEach
	void stop() {
		smtp.stop();
	}

	/**
	 * Waits up to five seconds for one message and returns the first one received.
	 */
	private MimeMessage received() throws Exception {
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		return smtp.getReceivedMessages()[0];
	}

	@Test
	void templateFillsItsParameters() throws Exception {
		MailTemplate mail = new MailTemplate(new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8)));
		mail.setSmtpServer(host);
		mail.setFromAddress("esigna@localhost");
		mail.addToAddress("ana@localhost");
		mail.setParameter(0, "Ana");
		// A $ followed by digits must come out literally, whereas a regex replacement would read
		// it as a group reference.
		mail.setParameter(1, "$12");
		assertTrue(mail.send(false));
		MimeMessage msg = received();
		assertEquals("Alta de Ana", msg.getSubject());
		assertTrue(GreenMailUtil.getBody(msg).contains("Hola Ana, su clave es $12"));
	}

	@Test
	void mappedTemplateResolvesNestedParameters() throws Exception {
		MailMappedTemplate mail = new MailMappedTemplate(new ByteArrayInputStream(
				"<mail><subject>#asunto#</subject><body>#saludo#, adjuntamos el documento</body></mail>".getBytes(StandardCharsets.UTF_8)));
		// An empty map is installed first, though the last mapped test shows setParameter works
		// without it.
		mail.setParameters(new HashMap<String, String>());
		mail.setParameter("nombre", "Luis");
		// The value of saludo holds #nombre#, so #saludo# expands first to the greeting with the
		// marker and then to the name.
		mail.setParameter("saludo", "Hola #nombre#");
		mail.setParameter("asunto", "Documento para #nombre#");
		mail.setSmtpServer(host);
		mail.setFromAddress("esigna@localhost");
		mail.addToAddress("luis@localhost");
		assertTrue(mail.send(false, MailSender.TEXT_HTML));
		MimeMessage msg = received();
		assertEquals("Documento para Luis", msg.getSubject());
		assertTrue(GreenMailUtil.getBody(msg).contains("Hola Luis, adjuntamos el documento"));
	}

	@Test
	void aMalformedAddressLeavesTheOthersOfItsList() throws Exception {
		MailSender mail = new MailSender();
		mail.setSmtpServer(host);
		mail.setFromAddress("esigna@localhost");
		mail.addToAddress("ana@localhost");
		// The second address is malformed, yet send still succeeds and the first recipient is the
		// valid one.
		mail.addToAddress("luis@@localhost");
		mail.setSubject("Aviso");
		mail.setBody("Documento pendiente");
		assertTrue(mail.send(false));
		assertEquals("ana@localhost", received().getRecipients(Message.RecipientType.TO)[0].toString());
	}

	@Test
	void anHtmlBodyKeepsItsAccents() throws Exception {
		MailSender mail = new MailSender();
		mail.setSmtpServer(host);
		mail.setFromAddress("esigna@localhost");
		mail.addToAddress("ana@localhost");
		mail.setSubject("Aviso");
		mail.setBody("<p>Notificación de firma</p>");
		assertTrue(mail.send(false, MailSender.TEXT_HTML));
		// read back with the sender's own mail classes
		javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(null,
				new ByteArrayInputStream(GreenMailUtil.getWholeMessage(received()).getBytes(StandardCharsets.US_ASCII)));
		// The body is the first part of a multipart message, even though nothing is attached.
		javax.mail.BodyPart body = ((javax.mail.Multipart) msg.getContent()).getBodyPart(0);
		// the body names its charset, so a mail reader decodes the accents as they were written
		assertEquals("iso-8859-1", new javax.mail.internet.ContentType(body.getContentType()).getParameter("charset"));
		assertEquals("<p>Notificación de firma</p>", body.getContent());
	}

	@Test
	void mappedTemplateWithoutSubjectExpandsMultiLineValues() throws Exception {
		MailMappedTemplate mail = new MailMappedTemplate(
				new ByteArrayInputStream("<mail><body>#saludo#</body></mail>".getBytes(StandardCharsets.UTF_8)));
		mail.setParameters(new HashMap<String, String>());
		mail.setParameter("cliente", "Luis");
		mail.setParameter("saludo", "Hola\n#cliente#");
		// With no subject element, buildSubject gives null rather than an empty string.
		assertNull(mail.buildSubject());
		// The line break inside the value survives the expansion.
		assertEquals("Hola\nLuis", mail.buildBody());
	}

	@Test
	void mappedTemplateTakesParametersOneByOne() throws Exception {
		MailMappedTemplate mail = new MailMappedTemplate(
				new ByteArrayInputStream("<mail><subject>Aviso</subject><body>Hola #nombre#</body></mail>".getBytes(StandardCharsets.UTF_8)));
		assertEquals("Aviso", mail.buildSubject());
		// A template with no markers in its subject needs no parameters, and setParameter works
		// without setParameters being called first.
		mail.setParameter("nombre", "Luis");
		assertEquals("Hola Luis", mail.buildBody());
	}

	@Test
	void toolboxSendsTemplateWithAttachment(@TempDir Path dir) throws Exception {
		Path template = Files.writeString(dir.resolve("alta.xml"), TEMPLATE);
		Path attachment = Files.writeString(dir.resolve("contrato.txt"), "contrato firmado");
		ArrayList<String> params = new ArrayList<String>(Arrays.asList("Eva", "7"));
		// The parameter list is positional, so the first entry fills #0# in subject and body and
		// the second fills #1#. The call returns true once the mail is sent.
		assertTrue(MailToolbox.sendMail("esigna@localhost", new String[] { "eva@localhost" }, attachment.toString(),
				"contrato.txt", "altas", params, "alta.xml", template.toString()));
		MimeMessage msg = received();
		assertEquals("Alta de Eva", msg.getSubject());
		String raw = GreenMailUtil.getWholeMessage(msg);
		assertTrue(raw.contains("contrato.txt"));
		assertTrue(raw.contains("Hola Eva, su clave es 7"));
	}

	@Test
	void smtpCheckReportsEachCase() {
		// 0 when the server answers, and -3 for an empty host or for a user given with an empty
		// password.
		assertEquals(0, MailToolbox.checkSmtp(host));
		assertEquals(-3, MailToolbox.checkSmtp(""));
		assertEquals(-3, MailToolbox.checkSmtp(host, "usuario", ""));
		smtp.stop();
		// -1 once the server has been stopped and no longer answers.
		assertEquals(-1, MailToolbox.checkSmtp(host));
	}
}
