/*
 * Tests S/MIME signing against a GreenMail SMTP server that runs for the whole class on a free
 * port. The mail.smtp.host and mail.smtp.port system properties point at that server, so both the
 * signing code in this JVM and the program started as a child process send their mail there.
 * Mailboxes are emptied before each test, and received waits for the first delivered message and
 * checks its subject. Each signature is checked twice, as the bytes the formatter returns and as
 * the mail that was delivered, through SignVerifyTest.integrity, which gives 1 for a verified
 * signature.
 */
package com.valnomex.esigna.api.crypto.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.valnomex.esigna.crypto.signature.SMIME.CreateSignedMail;
import com.valnomex.esigna.crypto.signature.SMIME.SMIMEFormatter;

import jakarta.mail.internet.MimeMessage;

/** S/MIME: the signed mail goes to GreenMail on this machine (mail.smtp.host and mail.smtp.port). */
class SmimeSignatureTest {

	/**
	 * One server is shared by every test: it starts before the first test and stops after the
	 * last.
	 */
	static GreenMail smtp;

	@BeforeAll
	static void startSmtp() {
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		// The port is read back after start, so the property holds the port that was actually
		// bound.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@AfterAll
	static void stopSmtp() {
		smtp.stop();
		// The properties are cleared so later test classes in the same JVM do not try to send to a
		// stopped server.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	@BeforeEach
	void emptyMailboxes() throws Exception {
		// Without the purge, getReceivedMessages()[0] in received could return a message left by
		// an earlier test.
		smtp.purgeEmailFromAllMailboxes();
	}

	private static MimeMessage received(String subject) throws Exception {
		// The test fails if no message arrives within 5000 ms, and only the first message is
		// examined.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage message = smtp.getReceivedMessages()[0];
		assertEquals(subject, message.getSubject());
		return message;
	}

	@Test
	void signedMailIsSentVerifiesAndDetectsChange() throws Throwable {
		Signer signer = new Signer(ESign.ES_SMIME, SignVerifyTest.DOCUMENT);
		signer.setExternalPrivateKey("BC", Signer.KEYS.getPrivate());
		SMIMEFormatter formatter = new SMIMEFormatter(signer, new X509Certificate[] { Signer.CERT, Signer.CA.cert }, true);
		formatter.sign(Signer.KEYS.getPrivate());
		byte[] signed = formatter.getSignedDocBytes();

		// Signing alone sends the mail, and this is the subject the formatter gives it.
		MimeMessage mail = received("Ticket de acceso");
		// ISO-8859-1 maps each char to one byte, so the MIME text reaches the verifier byte for
		// byte.
		assertEquals(1, SignVerifyTest.integrity(GreenMailUtil.getWholeMessage(mail).getBytes(StandardCharsets.ISO_8859_1)));

		SignVerifyTest.assertVerifiesAndDetectsChange(signed, new String(signed, StandardCharsets.ISO_8859_1).indexOf("Documento de prueba") + 3);
	}

	/** Built with the detached flag, the formatter carries the signing certificate it reads from the request. */
	@Test
	void formatterWithDetachedFlagSigns() throws Throwable {
		Signer signer = new Signer(ESign.ES_SMIME, SignVerifyTest.DOCUMENT);
		signer.setExternalPrivateKey("BC", Signer.KEYS.getPrivate());
		SMIMEFormatter formatter = new SMIMEFormatter(signer, true);
		formatter.sign(Signer.KEYS.getPrivate());
		assertEquals(1, SignVerifyTest.integrity(formatter.getSignedDocBytes()));
	}

	/** The program writes signed.message in its working folder and sends it. */
	@Test
	void createSignedMailProgramSendsASignedMessage(@TempDir Path dir) throws Exception {
		// The CreateSignedMail program runs in a separate JVM with this test's classpath and SMTP
		// settings, and its working folder is the temporary directory so that signed.message is
		// written there.
		Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dmail.smtp.host=localhost", "-Dmail.smtp.port=" + smtp.getSmtp().getPort(),
				CreateSignedMail.class.getName()).directory(dir.toFile()).inheritIO().start();
		// waitFor returns false on timeout, so a stuck program fails the test instead of hanging
		// it.
		assertTrue(program.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, program.exitValue());
		assertEquals(1, SignVerifyTest.integrity(Files.readAllBytes(dir.resolve("signed.message"))));
		assertEquals(1, SignVerifyTest.integrity(GreenMailUtil.getWholeMessage(received("example signed message")).getBytes(StandardCharsets.ISO_8859_1)));
	}
}
