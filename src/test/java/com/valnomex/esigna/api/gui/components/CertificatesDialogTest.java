/*
 * Drives CertificatesDialog.buildDialog on a worker thread while the test thread waits for each
 * window it opens and answers it. The expected sequence is a PIN dialog, which is cancelled, then
 * two message boxes closed with OK, then a file chooser. In the first test a PKCS#12 file and its
 * password lead to that certificate being selected; in the second, cancelling the chooser leaves
 * the dialog titled as an error. The helpers poll Window.getWindows, and each call passes the
 * window already handled so the next search skips it.
 */
package com.valnomex.esigna.api.gui.components;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;

/**
 * The certificate dialog on a machine without certificate stores: the PIN of the browser store is
 * asked and refused, no certificate is found, and a PKCS#12 file chosen with its password gives the
 * certificate selected.
 */
class CertificatesDialogTest {

	@Test
	void certificateOfAPkcs12FileIsSelected(@TempDir Path dir) throws Exception {
		TestCA ca = new TestCA("CN=Dialog CA,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();
		X509Certificate cert = ca.issue(keys, "CN=Firmante Dialogo,C=ES");
		// The test CA issues an RSA certificate and packs key and certificate into a PKCS#12 file;
		// clave is the password typed later into the second password dialog.
		Path p12 = Files.write(dir.resolve("firmante.p12"), ca.pkcs12(keys, cert, "firmante", "clave"));

		CertificatesDialog dialog = new CertificatesDialog();
		Future<Boolean> shown = SwingDriver.async(() -> {
			try {
				return dialog.buildDialog();
			} catch (Throwable t) {
				// Wrapped in an Exception so that the lambda fits a callable, which may throw only
				// Exception.
				throw new Exception(t);
			}
		});

		Window pin = showing(PasswordDialog.class, null);
		Component cancel = named(pin, "Cancelar");
		// A raw MOUSE_CLICKED event at (1,1) with click count 1 is dispatched on the event thread,
		// because named returns a plain Component.
		SwingUtilities.invokeAndWait(() -> cancel.dispatchEvent(new MouseEvent(cancel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
		// Two message boxes follow the cancel; the first one found is passed to the second
		// acknowledge so that search skips it.
		Window cancelled = acknowledge(null);
		acknowledge(cancelled);

		JFileChooser chooser = find(showing(JFileChooser.class, null), JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(p12.toFile());
			chooser.approveSelection();
		});

		// Passing pin excludes the earlier password dialog, so only the new one is matched.
		JPasswordField field = find(showing(PasswordDialog.class, pin), JPasswordField.class, null);
		SwingUtilities.invokeAndWait(() -> {
			field.setText("clave");
			// A KEY_PRESSED event for Enter submits the password.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});

		shown.get(30, TimeUnit.SECONDS);
		// selCert and typeSelCert are read directly as fields, which the shared package allows.
		assertEquals(cert, dialog.selCert);
		assertEquals(CertificatesDialog.REP_PKCS12, dialog.typeSelCert);
	}

	@Test
	void noCertificateAndNoPkcs12FileGivesTheErrorPanel() throws Exception {
		CertificatesDialog dialog = new CertificatesDialog();
		Future<Boolean> shown = SwingDriver.async(() -> {
			try {
				return dialog.buildDialog();
			} catch (Throwable t) {
				throw new Exception(t);
			}
		});

		Component cancel = named(showing(PasswordDialog.class, null), "Cancelar");
		SwingUtilities.invokeAndWait(() -> cancel.dispatchEvent(new MouseEvent(cancel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
		acknowledge(acknowledge(null));
		JFileChooser chooser = find(showing(JFileChooser.class, null), JFileChooser.class, null);
		// With the chooser cancelled no certificate exists, so buildDialog must return false and
		// the dialog ends up titled Error Certificados.
		SwingUtilities.invokeAndWait(chooser::cancelSelection);

		assertFalse(shown.get(30, TimeUnit.SECONDS));
		assertEquals("Error Certificados", dialog.getTitle());
	}

	/** Closes the next message box after {@code previous} with its OK option. */
	private static Window acknowledge(Window previous) throws Exception {
		// find locates the JOptionPane inside the window, and setting its value to OK_OPTION
		// closes the box as pressing OK would.
		Window window = showing(JOptionPane.class, previous);
		JOptionPane pane = find(window, JOptionPane.class, null);
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return window;
	}

	/** A showing window other than {@code previous} that is, or holds, a component of the given class. */
	private static Window showing(Class<? extends Component> type, Window previous) throws InterruptedException {
		// Polls 300 times 50 ms apart, about 15 seconds, accepting a window that is itself of the
		// class or contains such a component.
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (window != previous && window.isShowing() && (type.isInstance(window) || find(window, type, null) != null)) {
					return window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se muestra " + type.getSimpleName());
	}

	private static Component named(Container root, String name) {
		for (Component c : root.getComponents()) {
			// Depth-first search by name: a match returns the component itself, otherwise
			// containers are searched recursively; the result is null if nothing under root has
			// the name.
			Component found = name.equals(c.getName()) ? c : c instanceof Container ? named((Container) c, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
