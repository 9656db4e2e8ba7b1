/*
 * Opens the certificate properties dialog through PanelDialogListener.mouseClicked for a
 * SignatureInfo that holds only a Base64-encoded certificate from TestCA. The first test gathers
 * every label text in the dialog and looks for the subject name and the expiry year. The second
 * reaches the dialog's private save label, picks an existing file in the chooser it opens, closes
 * the overwrite question instead of answering it, and checks that the file is unchanged. showing
 * polls the open dialogs for one that contains a given component type.
 */
package com.valnomex.esigna.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.crypto.verify.SignatureInfo;
import com.valnomex.esigna.api.gui.components.panel.CertificatePropertiesDialog;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;

/** A click on a signer in the signatures panel opens the properties of the signer's certificate. */
class PanelDialogListenerTest {

	@Test
	void clickShowsSubjectAndValidityOfTheCertificate() throws Exception {
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		X509Certificate cert = ca.issue(TestCA.rsa(), "CN=Firmante de pruebas,O=Pruebas,C=ES");
		SignatureInfo signer = new SignatureInfo();
		// The listener gets the certificate only as Base64 of its DER encoding.
		signer.setEncodedCertificate(Base64.getEncoder().encodeToString(cert.getEncoded()));

		// invokeLater rather than invokeAndWait, so a modal dialog can't block the test thread;
		// waitFor then finds the dialog.
		SwingUtilities.invokeLater(() -> new PanelDialogListener(signer, null).mouseClicked(null));
		CertificatePropertiesDialog dialog = SwingDriver.waitFor(CertificatePropertiesDialog.class);
		List<String> texts = new ArrayList<>();
		// Labels are read on the event thread, where Swing components are built and changed.
		SwingUtilities.invokeAndWait(() -> labels(dialog.getContentPane(), texts));
		dialog.dispose();

		// Only the year of notAfter is compared, read through the default Calendar, so the test
		// doesn't depend on the date format the dialog uses.
		Calendar notAfter = Calendar.getInstance();
		notAfter.setTime(cert.getNotAfter());
		assertTrue(texts.stream().anyMatch(t -> t.contains("Firmante de pruebas")), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t.contains(String.valueOf(notAfter.get(Calendar.YEAR)))), texts.toString());
	}

	/** Closing the question whether to overwrite a chosen file, instead of answering it, leaves the file as it was. */
	@Test
	void closingTheOverwriteQuestionKeepsTheFile(@TempDir Path dir) throws Exception {
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		SignatureInfo signer = new SignatureInfo();
		// The CA's own certificate is enough here; no issued one is needed.
		signer.setEncodedCertificate(Base64.getEncoder().encodeToString(ca.cert.getEncoded()));
		// The existing file holds "anterior", which must still be there after the question is
		// closed.
		Path existing = Files.writeString(dir.resolve("firmante.crt"), "anterior");

		SwingUtilities.invokeLater(() -> new PanelDialogListener(signer, null).mouseClicked(null));
		CertificatePropertiesDialog dialog = SwingDriver.waitFor(CertificatePropertiesDialog.class);
		Field saveLabel = CertificatePropertiesDialog.class.getDeclaredField("saveLabel");
		saveLabel.setAccessible(true);
		MouseListener[] listeners = ((JLabel) saveLabel.get(dialog)).getMouseListeners();
		// The label's last mouse listener is called with a null event on the event thread via
		// invokeLater, so the chooser it opens doesn't block the test.
		SwingUtilities.invokeLater(() -> listeners[listeners.length - 1].mouseClicked(null));
		try {
			// showing waits for the dialog that holds the chooser; find then takes the chooser out
			// of it.
			JFileChooser chooser = SwingDriver.find(showing(JFileChooser.class), JFileChooser.class, null);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(existing.toFile());
				chooser.approveSelection();
			});
			JDialog question = showing(JOptionPane.class);
			// WINDOW_CLOSING closes the question without pressing yes or no.
			SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
			// The empty task returns only after every event queued before it has run, including
			// whatever closing the question set off, so the file is read after the dialog has
			// acted.
			SwingUtilities.invokeAndWait(() -> {
			});
			assertEquals("anterior", new String(Files.readAllBytes(existing), StandardCharsets.ISO_8859_1));
		} finally {
			for (Window w : Window.getWindows()) {
				SwingUtilities.invokeLater(w::dispose);
			}
		}
	}

	/**
	 * Polls up to 200 × 50 ms = 10 s and returns the first showing JDialog that contains the given
	 * component type; otherwise throws AssertionError naming the type.
	 */
	private static JDialog showing(Class<? extends Component> content) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && SwingDriver.find((JDialog) w, content, null) != null) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se muestra " + content.getSimpleName());
	}

	/**
	 * Walks the tree depth-first and adds each non-null label text; a JLabel is a Container too,
	 * so its children are visited as well.
	 */
	private static void labels(Container root, List<String> texts) {
		for (Component c : root.getComponents()) {
			if (c instanceof JLabel && ((JLabel) c).getText() != null) {
				texts.add(((JLabel) c).getText());
			}
			if (c instanceof Container) {
				labels((Container) c, texts);
			}
		}
	}
}
