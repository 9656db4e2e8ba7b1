/*
 * Opens PKCS7 and XAdES signed files in SignedViewerPanel on a HostFrame and clicks the verify
 * menu's items against the file shown, reading results from the verified signatures, the message
 * boxes and the files written. The static block points user.home to the test install and creates
 * the viewer's work folder before any test runs. signedFile makes a fresh attached PKCS7 file
 * signed with Signer.KEYS, opened builds a panel and installs it in the frame, and chooser and
 * shownMessage poll the showing windows to drive the dialogs the items open. Mail items use
 * GreenMail with settings written by storeMailSettings; the XAdES upgrade test runs local HTTP and
 * time-stamp servers.
 */
package com.valnomex.esigna.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.crypto.signature.Signer;
import com.valnomex.esigna.api.gui.components.docviewer.Viewer;
import com.valnomex.esigna.api.gui.framework.HostFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatter;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.crypto.tsp.authorities.TimeStampConfig;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.product.config.TestInstall;
import com.valnomex.esigna.stubs.pki.TimeStampAuthorityServer;
import com.valnomex.esigna.viewer.gui.plugin.ApplySubFormatMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.ExtractMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.OpenViewerMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.PrintDocumentHashMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.PrintFilePDF417MenuItem;
import com.valnomex.esigna.viewer.gui.plugin.RecoverMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.ReloadDocumentMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.SendMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.VerifyCRLMenuItem;

/**
 * The signed-file viewer verifies every signature of the file it opens and keeps the results; the verify
 * menu's items act on the file the frame shows. The signing panel is behind the licence gate: without the
 * licence library it is not built.
 */
class SignedViewerPanelTest {

	static {
		// the user's folder holds the settings the send item reads (the product's conf, copied there)
		System.setProperty("user.home", TestInstall.HOME.toString());
		// Called after user.home is set, so the configuration is prepared under the test home.
		Config.initConfFile(false, false);
		try {
			// the viewer's work folder (under the user's home in the program)
			Viewer.viewerTmpPath = Files.createTempDirectory("viewer").toString();
		} catch (Exception e) {
			// Any failure here makes the class fail to load, and with it every test.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * The false flag keeps the content inside the file, unlike the detached case at 770;
	 * buildDataToBeSigned must come before sign, and sign before getSignedDocBytes.
	 */
	static Path signedFile() throws Throwable {
		PKCS7Formatter formatter = new PKCS7Formatter(new Signer(ESign.ES_PKCS7,
				"Documento de prueba para firmar".getBytes(StandardCharsets.UTF_8)), false);
		formatter.buildDataToBeSigned();
		formatter.sign(Signer.KEYS.getPrivate());
		// Each call writes to a new temporary folder under the same name documento.txt.esig, which
		// the extract and hash tests expect as documento.txt.
		return Files.write(Files.createTempDirectory("visor").resolve("documento.txt.esig"), formatter.getSignedDocBytes());
	}

	static SignedViewerPanel opened(Path file, HostFrame frame) throws Exception {
		SignedViewerPanel panel = new SignedViewerPanel(file.toString(), frame);
		// openPanel must return true for a signed file; for a plain file it returns false (764).
		assertTrue(panel.openPanel());
		frame.setMainPanel(panel);
		return panel;
	}

	static int integrity(SignedViewerPanel panel) {
		assertEquals(1, panel.getVerifiedSignatures().size());
		// Only the first signature of the first verified entry is read; an integrity of 1 is the
		// intact result that the altered file must not give.
		return ((SignatureID) panel.getVerifiedSignatures().get(0).getSignatures().get(0)).getIntegridad();
	}

	@Test
	void signedFileVerifiedAndAlteredOneFails() throws Throwable {
		Path file = signedFile();
		assertEquals(1, integrity(opened(file, new HostFrame())));

		byte[] altered = Files.readAllBytes(file);
		// Decoding as ISO-8859-1 maps each byte to one char, so the index found in the string is
		// also the byte offset; one bit of the signed text is flipped.
		altered[new String(altered, StandardCharsets.ISO_8859_1).indexOf("Documento de prueba") + 3] ^= 0x01;
		assertNotEquals(1, integrity(opened(Files.write(file, altered), new HostFrame())));

		// a file that holds no signature is shown, unverified
		Path plain = Files.write(file.resolveSibling("nota.txt"), "sin firma".getBytes(StandardCharsets.UTF_8));
		// A file without a signature can't be opened as signed, so openPanel gives false.
		assertFalse(new SignedViewerPanel(plain.toString(), new HostFrame()).openPanel());
	}

	@Test
	void detachedSignatureVerifiedAndItsDocumentLeftClosed() throws Throwable {
		byte[] content = "Documento de prueba para firmar".getBytes(StandardCharsets.UTF_8);
		PKCS7Formatter formatter = new PKCS7Formatter(new Signer(ESign.ES_PKCS7, content), true);
		formatter.buildDataToBeSigned();
		formatter.sign(Signer.KEYS.getPrivate());
		Path document = Files.write(Files.createTempDirectory("visor").resolve("documento.txt"), content);
		Path file = Files.write(document.resolveSibling("documento.txt.esig"), formatter.getSignedDocBytes());

		// Verification is run directly, without a panel; the document lies beside the signature
		// under its name minus .esig.
		SignatureVerification verification = new SignatureVerification();
		assertTrue(verification.verify(file.toString()));
		assertEquals(1, ((SignatureID) verification.getVerifiedSignatures().get(0).getSignatures().get(0)).getIntegridad());

		// the verification leaves no descriptor of the process on the document
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(document.toFile().getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	void signingPanelStaysOutWithoutTheLicence() throws Throwable {
		Path install = Files.createTempDirectory("instalacion");
		// An empty signer.xml in the plugins folder named by exepath is present, yet without the
		// licence library InitWizardPanel leaves the panel null.
		Files.write(Files.createDirectories(install.resolve("plugins")).resolve("signer.xml"), new byte[0]);
		System.setProperty("exepath", install.toString());
		SignedViewerPanel panel = opened(signedFile(), new HostFrame());

		panel.InitWizardPanel();

		assertNull(panel.GetWizardPanel());
	}

	@Test
	void openItemShowsTheSelectedFileVerified() throws Throwable {
		HostFrame frame = new HostFrame();
		// The item reads the file to open from selectedfile; apply_transform is set to "no".
		frame.params.put("selectedfile", signedFile().toString());
		frame.params.put("apply_transform", "no");
		SwingUtilities.invokeAndWait(new OpenViewerMenuItem(frame)::doClick);

		// The panel may be installed after doClick returns, so the frame is polled for up to 200 ×
		// 50 ms = 10 s.
		for (int i = 0; i < 200 && !(frame.getMainPanel() instanceof SignedViewerPanel); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, integrity((SignedViewerPanel) frame.getMainPanel()));
	}

	@Test
	void reloadVerifiesTheShownFileAgain() throws Throwable {
		HostFrame frame = new HostFrame();
		SignedViewerPanel panel = opened(signedFile(), frame);
		ReloadDocumentMenuItem item = new ReloadDocumentMenuItem(frame);
		List<Object> results = new ArrayList<Object>();
		// Each new value of the actionResult property is recorded.
		item.addPropertyChangeListener("actionResult", e -> results.add(e.getNewValue()));

		SwingUtilities.invokeAndWait(item::doClick);

		// Exactly one event, with the value "1", and the signature still verifies intact after the
		// reload.
		assertEquals(List.of("1"), results);
		assertEquals(1, integrity(panel));
		assertTrue(panel.GetDetallesFirma() != null);
	}

	@Test
	void extractItemSavesTheSignedDocument() throws Throwable {
		HostFrame frame = new HostFrame();
		opened(signedFile(), frame);
		// invokeLater, since the item opens a modal chooser that must not block the test thread.
		SwingUtilities.invokeLater(new ExtractMenuItem(frame)::doClick);

		File target = new File(Files.createTempDirectory("extraido").toFile(), "documento.txt");
		JFileChooser save = chooser();
		SwingUtilities.invokeAndWait(() -> {
			save.setSelectedFile(target);
			save.approveSelection();
		});

		// The confirmation message ends with the path written; the file holds the original text
		// without the signature.
		assertTrue(shownMessage().endsWith(target.getPath()));
		assertEquals("Documento de prueba para firmar", Files.readString(target.toPath()));
	}

	@Test
	void sendItemMailsTheShownFile() throws Throwable {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		mail.setUser("esigna@localhost", "esigna", "secreto");
		try {
			Properties settings = new Properties();
			settings.setProperty(SignerSendConfigPanel.SMTP_SERVER, "localhost");
			settings.setProperty(SignerSendConfigPanel.SMTP_PORT, String.valueOf(ServerSetupTest.SMTP.getPort()));
			settings.setProperty(SignerSendConfigPanel.USER, "esigna");
			settings.setProperty(SignerSendConfigPanel.USER_PASSWORD, Base64.getEncoder().encodeToString("secreto".getBytes(StandardCharsets.ISO_8859_1)));
			settings.setProperty(SignerSendConfigPanel.SENDER_MAIL, "esigna@localhost");
			settings.setProperty(SignerSendConfigPanel.DEST_MAIL, "ana@localhost");
			// Settings are written before the item is clicked, because the item reads them from
			// the configuration folder.
			storeMailSettings(settings);
			// exepath points to 008_esigna, where the mail template is looked up.
			System.setProperty("exepath", Path.of("008_esigna").toAbsolutePath().toString());
			HostFrame frame = new HostFrame();
			opened(signedFile(), frame);
			SwingUtilities.invokeLater(new SendMenuItem(frame)::doClick);

			// shownMessage closes the message after reading it, then the mail and its recipient
			// are checked.
			assertEquals(LanguageFactory.getRsBundle("MessagesGUI").getString("viewer.send.ok"), shownMessage());
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			assertEquals("ana@localhost", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			mail.stop();
		}
	}

	@Test
	void sendItemTellsWhyTheShownFileIsNotSent() throws Throwable {
		// Empty settings; the file is deleted after it is opened, and the message shown must name
		// it.
		storeMailSettings(new Properties());
		HostFrame frame = new HostFrame();
		Path file = signedFile();
		opened(file, frame);
		Files.delete(file);
		SwingUtilities.invokeLater(new SendMenuItem(frame)::doClick);

		assertTrue(shownMessage().contains(file.toString()));
	}

	@Test
	void recoverItemSavesTheMailedSignedFiles() throws Throwable {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP_POP3);
		mail.start();
		mail.setUser("ana@localhost", "ana", "secreto");
		try {
			Properties settings = new Properties();
			settings.setProperty(SignerSendConfigPanel.SMTP_SERVER, "localhost");
			settings.setProperty(SignerSendConfigPanel.SMTP_PORT, String.valueOf(ServerSetupTest.SMTP.getPort()));
			settings.setProperty(SignerSendConfigPanel.USER, "ana");
			settings.setProperty(SignerSendConfigPanel.USER_PASSWORD, Base64.getEncoder().encodeToString("secreto".getBytes(StandardCharsets.ISO_8859_1)));
			settings.setProperty(SignerSendConfigPanel.SENDER_MAIL, "esigna@localhost");
			settings.setProperty(SignerSendConfigPanel.DEST_MAIL, "ana@localhost");
			Path signed = signedFile();
			SignerSendFile send = new SignerSendFile(settings, signed.toString());
			send.setTemplatePath("008_esigna/xml/InvoiceSended.xml");
			assertTrue(send.sendFile(true, true));

			Path inbox = Files.createTempDirectory("recibidos");
			// popserver, popport and storing are added to the send settings, all in the one file
			// the recover item reads.
			settings.setProperty("popserver", "localhost");
			settings.setProperty("popport", String.valueOf(ServerSetupTest.POP3.getPort()));
			settings.setProperty("storing", inbox.toString());
			storeMailSettings(settings);
			HostFrame frame = new HostFrame();
			SwingUtilities.invokeLater(new RecoverMenuItem(frame)::doClick);

			// The message ends with the count "1 " followed by the translated word for
			// attachments.
			assertTrue(shownMessage().endsWith("1 " + LanguageFactory.getRsBundle("MessagesGUI").getString("gui.adjuntos")));
			// The saved file has the same name and bytes as the one sent.
			assertArrayEquals(Files.readAllBytes(signed), Files.readAllBytes(inbox.resolve(signed.getFileName())));
			// After recovering, the frame shows a GenericViewerPanel.
			assertTrue(frame.getMainPanel() instanceof GenericViewerPanel);
		} finally {
			mail.stop();
		}
	}

	@Test
	void recoverRefusedWithoutAServerOrWithAWrongPassword() throws Throwable {
		GreenMail mail = new GreenMail(ServerSetupTest.POP3);
		mail.start();
		mail.setUser("ana@localhost", "ana", "secreto");
		try {
			Properties settings = new Properties();
			// No popserver is set at first, which gives the bad-server message; the Base64
			// password "otra" is the wrong one.
			settings.setProperty("popport", String.valueOf(ServerSetupTest.POP3.getPort()));
			settings.setProperty(SignerSendConfigPanel.USER, "ana");
			settings.setProperty(SignerSendConfigPanel.USER_PASSWORD, Base64.getEncoder().encodeToString("otra".getBytes(StandardCharsets.ISO_8859_1)));
			settings.setProperty("storing", Files.createTempDirectory("recibidos").toString());
			storeMailSettings(settings);
			SwingUtilities.invokeLater(new RecoverMenuItem(new HostFrame())::doClick);
			assertEquals(LanguageFactory.getRsBundle("MessagesGUI").getString("gui.servidor_mal"), shownMessage());

			// With a server set, the wrong password gives the connection error message.
			settings.setProperty("popserver", "localhost");
			storeMailSettings(settings);
			SwingUtilities.invokeLater(new RecoverMenuItem(new HostFrame())::doClick);
			assertEquals(LanguageFactory.getRsBundle("MessagesGUI").getString("gui.descarga.error.conexion"), shownMessage());
		} finally {
			mail.stop();
		}
	}

	/** The send and receive settings, where the mail items read them. */
	static void storeMailSettings(Properties settings) throws Exception {
		// The file goes to Config.getConfPath() as SendConfig.properties, replacing any earlier
		// settings.
		try (OutputStream out = Files.newOutputStream(Path.of(Config.getConfPath(), "SendConfig.properties"))) {
			settings.store(out, null);
		}
	}

	@Test
	void subformatUpgradeOnlyForXades() throws Throwable {
		HostFrame frame = new HostFrame();
		opened(signedFile(), frame);
		SwingUtilities.invokeLater(new ApplySubFormatMenuItem(frame)::doClick);

		// A PKCS7 file isn't XAdES, so the item only shows the OnlyXadeS message.
		assertEquals(LanguageFactory.getRsBundle("MessagesGUI").getString("OnlyXadeS"), shownMessage());
	}

	@Test
	void revocationOfTheSignerReported() throws Throwable {
		HostFrame frame = new HostFrame();
		opened(signedFile(), frame);
		SwingUtilities.invokeLater(new VerifyCRLMenuItem(frame)::doClick);

		// the test CA publishes no revocation list: the state could not be checked
		assertEquals(LanguageFactory.getRsBundle("MessagesGUI").getString("verifyCRLMenuItem.noComprobado"), shownMessage());
	}

	@Test
	void pdf417ItemShowsTheSignaturesAsBarcodes() throws Throwable {
		HostFrame frame = new HostFrame();
		SignedViewerPanel panel = opened(signedFile(), frame);
		SwingUtilities.invokeAndWait(new PrintFilePDF417MenuItem(frame)::doClick);

		String page = "";
		// Polls up to 200 × 50 ms = 10 s until the browser content holds an image tag.
		for (int i = 0; i < 200 && !page.contains("<img"); i++) {
			Thread.sleep(50);
			page = panel.getWebBrowser().getContent();
		}
		assertTrue(page.contains("documento.txt.esig") && page.contains(signature(panel).getNameSigner()), page);
		// The first src attribute gives the image's file path; ImageIO.read returns non-null only
		// if it decodes as an image.
		Matcher barcode = Pattern.compile("src=\"([^\"]+)\"").matcher(page);
		assertTrue(barcode.find(), page);
		assertNotNull(ImageIO.read(new File(barcode.group(1))));
	}

	@Test
	void printWithHashKeepsTheSignatureHash() throws Throwable {
		HostFrame frame = new HostFrame();
		SignedViewerPanel panel = opened(signedFile(), frame);
		SwingUtilities.invokeAndWait(new PrintDocumentHashMenuItem(frame)::doClick);

		Properties hash = printedHash();
		SignatureID signature = signature(panel);
		// The expected hash is SHA-1 over the decoded signature value, Base64-encoded; the MIME
		// decoder accepts line breaks in the stored value.
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(Base64.getMimeDecoder().decode(signature.getSignature()));
		assertEquals(Base64.getEncoder().encodeToString(digest), hash.getProperty("hash"));
		// The printed name is the signer's name followed by an underscore.
		assertEquals(signature.getNameSigner() + "_", hash.getProperty("nombre"));
		assertEquals("documento.txt", hash.getProperty("nombreFichero"));

		// a signed file named without the .esig extension is printed too
		Path p7m = signedFile();
		// The same file renamed to .p7m; its printed file name drops only the last extension.
		opened(Files.move(p7m, p7m.resolveSibling("informe.txt.p7m")), frame);
		SwingUtilities.invokeAndWait(new PrintDocumentHashMenuItem(frame)::doClick);
		assertEquals("informe.txt", printedHash().getProperty("nombreFichero"));
	}

	/**
	 * Reads hash.properties from .esigna/<pname in lower case>/tmp under user.home; the pname
	 * system property must be set, or toLowerCase throws NullPointerException.
	 */
	static Properties printedHash() throws Exception {
		Properties hash = new Properties();
		try (InputStream in = Files.newInputStream(Path.of(System.getProperty("user.home"), ".esigna",
				System.getProperty("pname").toLowerCase(), "tmp", "hash.properties"))) {
			hash.load(in);
		}
		return hash;
	}

	@Test
	void xadesSignatureUpgradedWithTheAuthorityTimeStamp() throws Throwable {
		// the signer's CA publishes an empty revocation list here, and the authority is the TSA stand-in
		HttpServer crls = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The CA's revocation list is encoded once and served as is for each request.
		byte[] crl = Signer.CA.crl().getEncoded();
		crls.createContext("/ca.crl", exchange -> {
			// The length is known, so the response is sent with a fixed length.
			exchange.sendResponseHeaders(200, crl.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(crl);
			}
		});
		crls.start();
		TestCA tsaCa = new TestCA("CN=TSA Root,O=Security,C=ES");
		KeyPair tsaKeys = TestCA.rsa();
		// The time-stamp certificate has the timeStamping extended key usage and is issued by its
		// own CA; the policy is the same as the one configured at 1032.
		TimeStampAuthorityServer tsa = new TimeStampAuthorityServer(tsaKeys.getPrivate(), tsaCa.issue(tsaKeys, "CN=Sellado,O=Security,C=ES",
				Extension.extendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping)), "1.3.6.1.4.1.99999.3", tsaCa.cert);
		try {
			TimeStampConfig config = new TimeStampConfig();
			config.setName(TSPAuthorities.TSP_AUT_CAMERFIRMA);
			config.setUrl(tsa.getUrl());
			config.setPolicy("1.3.6.1.4.1.99999.3");
			config.setAuthType("0");
			// The configuration is registered under the authority name set at 1030, with the local
			// server's URL.
			TSPAuthorities.registerTimeStampAuthority(config);
			GeneralName url = new GeneralName(GeneralName.uniformResourceIdentifier, "http://localhost:" + crls.getAddress().getPort() + "/ca.crl");
			Signer signer = new Signer(ESign.ES_XADES, "<doc>factura</doc>".getBytes(StandardCharsets.UTF_8));
			// The signer's certificate names the local server as its CRL distribution point.
			signer.signingCertificate = Signer.CA.issue(Signer.KEYS, "CN=Firmante Prueba,SERIALNUMBER=12345678Z,O=Security,C=ES",
					Extension.cRLDistributionPoints, new CRLDistPoint(new DistributionPoint[] {
							new DistributionPoint(new DistributionPointName(new GeneralNames(url)), null, null) }));
			XadesFormatter formatter = new XadesFormatter(signer);
			formatter.buildDataToBeSigned();
			formatter.sign(Signer.KEYS.getPrivate());
			Path file = Files.write(Files.createTempDirectory("visor").resolve("factura.xml.xsig"), formatter.getSignedDocBytes());
			HostFrame frame = new HostFrame();
			opened(file, frame);
			SwingUtilities.invokeLater(new ApplySubFormatMenuItem(frame)::doClick);

			JDialog upgrade = SwingDriver.waitFor(JDialog.class);
			// The upgrade dialog's first checkbox is ticked before Apply is pressed.
			SwingUtilities.invokeAndWait(SwingDriver.find(upgrade, JCheckBox.class, null)::doClick);
			SwingDriver.click(upgrade, LanguageFactory.getRsBundle("MessagesGUI").getString("SubFormatApply"));
			// The ubicateFile message comes first, then the chooser for the upgraded file.
			assertEquals(LanguageFactory.getRsBundle("MessagesGUI").getString("ubicateFile"), shownMessage());
			File target = new File(Files.createTempDirectory("ampliada").toFile(), "factura.xml.xsig");
			JFileChooser save = chooser();
			SwingUtilities.invokeAndWait(() -> {
				save.setSelectedFile(target);
				save.approveSelection();
			});

			assertTrue(shownMessage().endsWith(target.getPath()));
			byte[] upgraded = Files.readAllBytes(target.toPath());
			// The saved file is checked again through the verifier factory: profile ES-T and a
			// time stamp with integrity 1.
			EVerify verify = EVerifyFormatterFactory.getFormatter(upgraded);
			verify.verify(upgraded);
			assertEquals("ES-T", ((SignatureID) verify.getSignatures().get(0)).getAdvancedProfile());
			assertEquals(1, verify.getTimeStamp().getIntegridad());
		} finally {
			tsa.stop();
			// stop(0) shuts the HTTP server down without waiting.
			crls.stop(0);
		}
	}

	static SignatureID signature(SignedViewerPanel panel) {
		return (SignatureID) panel.getVerifiedSignatures().get(0).getSignatures().get(0);
	}

	/** The file chooser shown, once shown. */
	static JFileChooser chooser() throws Exception {
		JFileChooser chooser = null;
		// Polls up to 400 × 50 ms = 20 s; returns null if no chooser is shown by then.
		for (int i = 0; i < 400 && chooser == null; i++) {
			for (Window window : Window.getWindows()) {
				// Keeps the first chooser found; later windows don't replace it.
				chooser = chooser == null && window.isShowing() ? SwingDriver.find(window, JFileChooser.class, null) : chooser;
			}
			Thread.sleep(50);
		}
		return chooser;
	}

	/** The message shown, once shown; the dialog is closed. */
	static String shownMessage() throws Exception {
		// Polls up to 20 s; the first showing window with a JOptionPane has its first button
		// clicked, then its message is returned as text.
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window.isShowing() ? SwingDriver.find(window, JOptionPane.class, null) : null;
				if (pane != null) {
					SwingUtilities.invokeAndWait(SwingDriver.find(pane, JButton.class, null)::doClick);
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(50);
		}
		// No message within 20 s fails the test.
		throw new AssertionError("No se muestra el mensaje");
	}
}
