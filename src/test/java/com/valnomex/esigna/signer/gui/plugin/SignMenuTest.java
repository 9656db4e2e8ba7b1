/*
 * Drives the running viewer through Swing on a class-wide temporary install folder. The first test
 * writes a BouncyCastle PKCS#12 key and a one-page PDF there, opens the PDF, and saves signing
 * options that point at that key. It then clicks sign, types the key's password into the password
 * dialog, and expects an error dialog that carries the licence-check error, with no signed copy
 * written. The second test prepends a marker line to the options file, opens a signer panel's save
 * question and closes it without answering, then checks the marker line is still first. Both tests
 * call ViewerProgram.install on the same folder.
 */
package com.valnomex.esigna.signer.gui.plugin;

import static com.valnomex.esigna.desktop.viewer.app.ViewerProgram.MESSAGES;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.valnomex.esigna.api.gui.PasswordDialog;
import com.valnomex.esigna.api.gui.exceptions.SignatureException2;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.desktop.viewer.app.ViewerProgram;
import com.valnomex.esigna.desktop.viewer.app.eSignaApplication;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;
import com.valnomex.esigna.viewer.gui.plugin.ViewerMenu;

/**
 * The Sign menu (a licensed plugin menu) of the running viewer, with the signing panel built as the
 * plugin builds it once licensed: the file signer prepares a PDF signature with the key of a PKCS#12
 * file (its password asked) and the signer's licence check, which nothing here passes, refuses it.
 */
class SignMenuTest {

	/**
	 * Being static, JUnit makes one folder for the whole class, so both tests, and the viewer each
	 * one starts, share the same conf/Signa.properties.
	 */
	@TempDir
	static Path install;

	@Test
	void signingAPdfWithAPkcs12KeyIsRefusedWithoutLicence() throws Exception {
		ViewerProgram.install(install);
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		// The key entry below stores the chain as signer then CA, so the signer's issuer travels
		// with the key.
		X509Certificate cert = ca.issue(keys, "CN=Firmante de pruebas,O=Pruebas,C=ES");
		// a PKCS#12 file as the signer's provider (BouncyCastle) writes it
		KeyStore store = KeyStore.getInstance("PKCS12", "BC");
		store.load(null, null);
		// The same password protects both the entry and the store, and the test later types it
		// into the password dialog, so all three must stay equal.
		store.setKeyEntry("firmante", keys.getPrivate(), "clave".toCharArray(), new Certificate[] { cert, ca.cert });
		Path p12 = install.resolve("firmante.p12");
		try (FileOutputStream out = new FileOutputStream(p12.toFile())) {
			store.store(out, "clave".toCharArray());
		}
		Path pdf = install.resolve("contrato.pdf");
		Document document = new Document();
		// The writer must be bound to the document before open(); the PDF content is written out
		// by close() further down.
		PdfWriter.getInstance(document, new FileOutputStream(pdf.toFile()));
		document.open();
		document.add(new Paragraph("Contrato de prueba"));
		document.close();

		eSignaApplication frame = ViewerProgram.start();
		ViewerProgram.attach(frame, new SignMenu());
		((ViewerMenu) frame.getJMenuBar().getMenu(0)).onAction(pdf.toString());
		// Waits until the frame shows the file name, so the panel read on the next line is the
		// viewer for contrato.pdf.
		ViewerProgram.waitForText(frame, "contrato.pdf");
		DocumentViewerPanel viewer = (DocumentViewerPanel) frame.getPanel();
		// This first panel is built on the Swing thread and not kept; only the later one is stored
		// in the viewer.
		SwingUtilities.invokeAndWait(() -> new SignerWizardPanel(pdf.toString(), frame));
		// the signing options the panel saves: the PKCS#12 file, PDF signature, next to the document
		Path optionsFile = install.resolve("conf/Signa.properties");
		Properties options = new Properties();
		try (FileInputStream in = new FileInputStream(optionsFile.toFile())) {
			options.load(in);
		}
		// These are the values the engine test also uses for a PKCS#12 key; the certificate is
		// additionally stored as Base64 of its DER encoding.
		options.setProperty("tipo_certificado", "3");
		options.setProperty("ruta_certP12", p12.toString());
		options.setProperty("certBase64", Base64.getEncoder().encodeToString(cert.getEncoded()));
		options.setProperty("formato_firmaPDF", "pdf");
		options.setProperty("mostrar_archivo", "false");
		// The options are written back before the second panel is built on the next step, which
		// the viewer's signerPanel field then holds.
		try (FileOutputStream out = new FileOutputStream(optionsFile.toFile())) {
			options.store(out, null);
		}
		SwingUtilities.invokeAndWait(() -> viewer.signerPanel = new SignerWizardPanel(pdf.toString(), frame));

		// The same localized label is passed twice, once for the menu and once for the item under
		// it.
		ViewerProgram.click(frame, MESSAGES.getString("firmar"), MESSAGES.getString("firmar"));
		JDialog password = SwingDriver.waitFor(PasswordDialog.class);
		// The password text is set on the Swing thread; the dialog's accept button is clicked only
		// after that call returns.
		SwingUtilities.invokeAndWait(() -> SwingDriver.find(password.getContentPane(), JPasswordField.class, null).setText("clave"));
		SwingDriver.click(password.getContentPane(), MESSAGES.getString("aceptar"));
		// Returns the text of the dialog with the signing-error title, which must carry the
		// licence-check error rather than a key or password error.
		String shown = ViewerProgram.answer(MESSAGES.getString("signmenuitem.error.title"));
		assertTrue(shown.contains(SignatureException2.LICENSE_CHECK_ERROR), shown);
		assertFalse(Files.exists(install.resolve("contrato.pdf.pdf")));
	}

	/** Closing the save question with the window's close button writes no options. */
	@Test
	void closingTheSaveQuestionKeepsTheOptionsFile() throws Exception {
		ViewerProgram.install(install);
		eSignaApplication frame = ViewerProgram.start();
		SignerWizardPanel[] panel = new SignerWizardPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new SignerWizardPanel(install.resolve("otro.pdf").toString(), frame));
		Path optionsFile = install.resolve("conf/Signa.properties");
		// Both the read and the write use ISO-8859-1, the encoding Properties.store writes, so the
		// rest of the file's bytes stay unchanged behind the marker.
		Files.writeString(optionsFile, "# sin guardar\n" + Files.readString(optionsFile, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1);
		SwingDriver.click(panel[0], MESSAGES.getString("WizardGUI.BotonGuardar"));
		JDialog question = SwingDriver.waitFor(JDialog.class);
		assertTrue(ViewerProgram.texts(question).contains(MESSAGES.getString("saveChanges")));
		// Disposing the dialog closes it without choosing any of its options.
		SwingUtilities.invokeAndWait(question::dispose);
		// An empty task run with invokeAndWait returns only after every event queued before it has
		// run, so any write caused by closing the dialog has already happened before the file is
		// read.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(Files.readString(optionsFile, StandardCharsets.ISO_8859_1).startsWith("# sin guardar"));
	}
}
