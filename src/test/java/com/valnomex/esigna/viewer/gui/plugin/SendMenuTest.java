package com.valnomex.esigna.viewer.gui.plugin;

import static com.valnomex.esigna.desktop.viewer.app.ViewerProgram.MESSAGES;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.valnomex.esigna.api.config.SConfigProperties;
import com.valnomex.esigna.api.gui.components.ProgressBarDialog;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.desktop.viewer.app.ViewerProgram;
import com.valnomex.esigna.desktop.viewer.app.eSignaApplication;
import com.valnomex.esigna.viewer.gui.SendMailPanel;
import com.valnomex.esigna.viewer.gui.SignerRecevConfigPanel;

/**
 * The Send and Receive menus (licensed plugin menus, attached as the start loads them) of the running
 * viewer, with the user's mail settings, against GreenMail (SMTP and POP3).
 */
class SendMenuTest {

	@TempDir
	static Path install;

	static GreenMail mail;
	static eSignaApplication frame;
	static byte[] signed;
	static Path settings;

	@BeforeAll
	static void startWithTheMailMenus() throws Exception {
		ViewerProgram.install(install);
		mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		mail.start();
		mail.setUser("ana@localhost", "ana", "secreto");
		Files.createDirectories(install.resolve("xml"));
		Files.copy(Path.of("001_esigna/xml/InvoiceSended.xml"), install.resolve("xml/InvoiceSended.xml"));
		settings = Files.createDirectories(install.resolve(".esigna/viewer/conf")).resolve("SendConfig.properties");
		mailSettings("ana@localhost");

		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		signed = ViewerProgram.cms(keys, ca.issue(keys, "CN=Firmante de pruebas,O=Pruebas,C=ES"), "texto firmado");
		Files.write(install.resolve("documento.txt.p7s"), signed);

		frame = ViewerProgram.start();
		ViewerProgram.attach(frame, new SendMenu());
		ViewerProgram.attach(frame, new RecoverMenu());
	}

	/** Opens the signed file through the File menu, as the start does with its argument. */
	static void openTheSignedFile() throws Exception {
		JPanel shown = frame.getPanel();
		((ViewerMenu) frame.getJMenuBar().getMenu(0)).onAction(install.resolve("documento.txt.p7s").toString());
		for (int i = 0; i < 200 && frame.getPanel() == shown; i++) {
			Thread.sleep(50);
		}
		ViewerProgram.waitForText(frame, "texto firmado");
	}

	/** The settings the send and receive configuration panels save. */
	static void mailSettings(String recipient) throws Exception {
		Properties p = new Properties();
		p.setProperty("smtpserver", "localhost");
		p.setProperty("smtpport", String.valueOf(mail.getSmtp().getPort()));
		p.setProperty("popserver", "localhost");
		p.setProperty("popport", String.valueOf(mail.getPop3().getPort()));
		p.setProperty("user", "ana");
		p.setProperty("password", Base64.getEncoder().encodeToString("secreto".getBytes(StandardCharsets.ISO_8859_1)));
		p.setProperty("sendermail", "esigna@localhost");
		p.setProperty("destmail", recipient);
		p.setProperty("storing", Files.createDirectories(install.resolve("recibidos")).toString());
		try (FileOutputStream out = new FileOutputStream(settings.toFile())) {
			p.store(out, null);
		}
	}

	@AfterAll
	static void stop() {
		mail.stop();
	}

	/** Send mails the open signed file; Receive saves the signed files of the mailbox in the receive folder. */
	@Test
	void theOpenFileIsSentAndReceived() throws Exception {
		openTheSignedFile();
		ViewerProgram.click(frame, MESSAGES.getString("viewer.send.envio"), MESSAGES.getString("viewer.send.enviar"));
		ViewerProgram.answer(MESSAGES.getString("viewer.send.ok"));
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		assertTrue(GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]).contains("documento.txt.p7s"));

		ViewerProgram.click(frame, MESSAGES.getString("viewer.receive.button.config"), MESSAGES.getString("writer.get.Adjuntos"));
		ViewerProgram.answer(MESSAGES.getString("gui.descarga.terminada"));
		assertArrayEquals(signed, Files.readAllBytes(install.resolve("recibidos/documento.txt.p7s")));
	}

	/** A mail without subject is not one of the signed files: it stays on the server, and the signed files are still received. */
	@Test
	void aMailWithoutSubjectIsLeftOnTheServer() throws Exception {
		try {
			deliver("", "otro.bin", new byte[] { 1 });
			deliver("Subject: [Signer] recibido\r\n", "recibido.p7s", signed);
			ViewerProgram.click(frame, MESSAGES.getString("viewer.receive.button.config"), MESSAGES.getString("writer.get.Adjuntos"));
			ViewerProgram.answer(MESSAGES.getString("gui.descarga.terminada"));
			assertArrayEquals(signed, Files.readAllBytes(install.resolve("recibidos/recibido.p7s")));
			assertFalse(Files.exists(install.resolve("recibidos/otro.bin")));
			assertEquals(1, mail.getReceivedMessages().length);
		} finally {
			mail.purgeEmailFromAllMailboxes();
		}
	}

	/** Puts in the mailbox a mail with the given header lines and one attached file. */
	static void deliver(String headers, String fileName, byte[] content) throws Exception {
		mail.getUserManager().getUserByEmail("ana@localhost").deliver(GreenMailUtil.newMimeMessage("From: otro@localhost\r\nTo: ana@localhost\r\n"
				+ headers + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\nContent-Type: application/octet-stream\r\n"
				+ "Content-Disposition: attachment; filename=" + fileName + "\r\nContent-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getEncoder().encodeToString(content) + "\r\n--b--\r\n"));
	}

	/** A send item made later for another window leaves this window's Send mailing this window's file. */
	@Test
	void sendMailsTheFileOfItsOwnWindow() throws Exception {
		openTheSignedFile();
		PluginHost other = (PluginHost) Proxy.newProxyInstance(PluginHost.class.getClassLoader(), new Class<?>[] { PluginHost.class }, (p, m, a) -> null);
		SwingUtilities.invokeAndWait(() -> new SendAction(other));
		int before = mail.getReceivedMessages().length;
		ViewerProgram.click(frame, MESSAGES.getString("viewer.send.envio"), MESSAGES.getString("viewer.send.enviar"));
		ViewerProgram.answer(MESSAGES.getString("viewer.send.ok"));
		assertTrue(mail.waitForIncomingEmail(5000, before + 1));
		mail.purgeEmailFromAllMailboxes();
	}

	/** Without a receive folder in the settings the user is told so and no progress dialog stays on screen. */
	@Test
	void receivingWithoutFolderClosesTheProgressDialog() throws Exception {
		mailSettings("ana@localhost");
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(settings.toFile())) {
			p.load(in);
		}
		p.setProperty("storing", "");
		try (FileOutputStream out = new FileOutputStream(settings.toFile())) {
			p.store(out, null);
		}
		ViewerProgram.click(frame, MESSAGES.getString("viewer.receive.button.config"), MESSAGES.getString("writer.get.Adjuntos"));
		ViewerProgram.answer(MESSAGES.getString("gui.path_vacio"));
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof ProgressBarDialog && w.isShowing());
		}
		mailSettings("ana@localhost");
	}

	/** Without a recipient in the settings nothing is sent and the user is told so. */
	@Test
	void sendingWithoutRecipientIsRefused() throws Exception {
		openTheSignedFile();
		mailSettings("");
		int before = mail.getReceivedMessages().length;
		ViewerProgram.click(frame, MESSAGES.getString("viewer.send.envio"), MESSAGES.getString("viewer.send.enviar"));
		String shown = ViewerProgram.answer(MESSAGES.getString("viewer.send.title"));
		assertTrue(shown.contains(MESSAGES.getString("viewer.send.err5")), shown);
		assertFalse(mail.waitForIncomingEmail(500, before + 1));
		assertEquals(before, mail.getReceivedMessages().length);
		mailSettings("ana@localhost");
	}

	/** Without a mail server in the settings nothing is fetched and the user is told so. */
	@Test
	void receivingWithoutMailServerIsRefused() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(settings.toFile())) {
			p.load(in);
		}
		p.remove("popserver");
		try (FileOutputStream out = new FileOutputStream(settings.toFile())) {
			p.store(out, null);
		}
		ViewerProgram.click(frame, MESSAGES.getString("viewer.receive.button.config"), MESSAGES.getString("writer.get.Adjuntos"));
		ViewerProgram.answer(MESSAGES.getString("gui.servidor_mal"));
		mailSettings("ana@localhost");
	}

	/** The receive settings panel built on an XML configuration shows its settings and saves the ones typed back to that file. */
	@Test
	void receiveSettingsOfAnXmlConfigurationAreShownAndSaved() throws Exception {
		String xml = Files.writeString(install.resolve("recepcion.xml"),
				"<Config><property id=\"popserver\">pop.ejemplo.es</property><property id=\"popport\">110</property></Config>").toString();
		SConfigProperties config = new SConfigProperties();
		config.isFileCreated(xml);
		config.load(xml);
		AtomicReference<SignerRecevConfigPanel> panel = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> panel.set(new SignerRecevConfigPanel(config, xml)));
		assertTrue(ViewerProgram.texts(panel.get()).contains("pop.ejemplo.es"));

		Field user = SignerRecevConfigPanel.class.getDeclaredField("fieldUser1");
		user.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) user.get(panel.get())).setText("bea");
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		SwingDriver.click(panel.get(), MESSAGES.getString("viewer.send.panel.guardar"));
		ViewerProgram.answer(MESSAGES.getString("viewer.send.properties.saveok"));
		SConfigProperties saved = new SConfigProperties();
		saved.isFileCreated(xml);
		saved.load(xml);
		assertEquals("bea", saved.getProperty("user"));
		assertEquals("pop.ejemplo.es", saved.getProperty("popserver"));
	}

	/** The send settings typed in the configuration panel are saved to the settings file, on a single-user start that made no per-user folder. */
	@Test
	void sendSettingsAreSaved() throws Exception {
		Files.delete(settings);
		Files.delete(settings.getParent());
		openTheSignedFile();
		ViewerProgram.click(frame, MESSAGES.getString("viewer.send.envio"), MESSAGES.getString("viewer.send.config"));
		SendMailPanel panel = null;
		for (int i = 0; i < 100 && (panel = SwingDriver.find(frame.getContentPane(), SendMailPanel.class, null)) == null; i++) {
			Thread.sleep(50);
		}
		JPasswordField password = SwingDriver.find(panel, JPasswordField.class, null);
		SwingUtilities.invokeAndWait(() -> password.setText("nueva"));
		SwingDriver.click(panel, MESSAGES.getString("viewer.send.panel.guardar"));
		ViewerProgram.answer(MESSAGES.getString("viewer.send.properties.saveok"));
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(settings.toFile())) {
			saved.load(in);
		}
		assertEquals("nueva", new String(Base64.getMimeDecoder().decode(saved.getProperty("password")), StandardCharsets.ISO_8859_1));
		mailSettings("ana@localhost");
	}
}
