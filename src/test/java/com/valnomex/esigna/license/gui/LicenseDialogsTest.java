/*
 * Drives product activation through its Swing dialogs: the activation check, the online request,
 * the refusal, the contact form and a confirmation. Dialogs are found by polling the showing
 * windows for a title or a JOptionPane, and buttons are pressed by label through SwingDriver. A
 * LicenseServer on a free port and GreenMail on port 25 of the smtpServer host serve the network
 * side. The test writes distributor.properties, points exepath at a temporary folder, and injects
 * a certificate into LicenseRequest by reflection.
 */
package com.valnomex.esigna.license.gui;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.async;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.gui.components.CheckLicenseProduct;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.license.server.LicenseServer;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.product.config.TestInstall;

import jakarta.mail.internet.MimeMessage;

/**
 * Product activation: the online request made with the user's certificate reaches the licence server (its
 * stand-in) and is refused, no licence is installed, and the contact request that follows is mailed to the
 * distributor of the settings (GreenMail).
 */
class LicenseDialogsTest {

	/**
	 * Polls every 50 ms up to 200 times, about ten seconds, because dialogs open on their own
	 * thread and a single look would race them. On timeout it fails with the classes and titles of
	 * the showing windows, to reveal which step went wrong.
	 */
	private static JDialog dialog(Predicate<JDialog> which) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && which.test((JDialog) w)) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		StringBuilder shown = new StringBuilder();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				shown.append(w.getClass().getSimpleName()).append(w instanceof JDialog ? " " + ((JDialog) w).getTitle() : "").append("; ");
			}
		}
		throw new AssertionError("No se muestra el dialogo; se muestran: " + shown);
	}

	/**
	 * Matches a dialog by exact title and skips any that holds a JOptionPane, so a message box
	 * with the same title is not taken for the form.
	 */
	private static Predicate<JDialog> titled(String title) {
		return d -> title.equals(d.getTitle()) && find(d, JOptionPane.class, null) == null;
	}

	@Test
	void refusedActivationEndsInAMailToTheDistributor(@TempDir Path exe) throws Exception {
		Path conf = TestInstall.userConf().toPath();
		Config.initConfFile(false, false);
		Properties distributor = new Properties();
		distributor.setProperty("mail", "distribuidor@localhost");
		// The mail key here names the recipient of the contact request, as the later recipient
		// check confirms.
		try (OutputStream out = new FileOutputStream(conf.resolve("distributor.properties").toFile())) {
			distributor.store(out, null);
		}
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		LicenseServer licences = new LicenseServer();
		String url = licences.start(port, "/axis2/services");
		PropertiesManager.setPropertyInCache("service", "licenseRequestServices", url + "/LicenseRequestService?wsdl", null);
		PropertiesManager.setPropertyInCache("service", "licenseGeneratorServices", url + "/LicenseGeneratorService?wsdl", null);
		// GreenMail listens on port 25 of the host from the server settings, where the product's
		// contact mail arrives.
		GreenMail mail = new GreenMail(new ServerSetup(25, PropertiesManager.getProperty("server", "smtpServer"), ServerSetup.PROTOCOL_SMTP));
		mail.start();
		// exepath points the product at the temporary folder, where the lib/ylib.jar check below
		// looks.
		System.setProperty("exepath", exe.toString());
		try {
			// setVisible blocks until the dialog closes, so it runs on a background task whose
			// future completes only after the final Cancelar.
			Future<Void> product = async(() -> {
				CheckLicenseProduct check = new CheckLicenseProduct(null, true);
				check.setVisible(true);
				return null;
			});
			JDialog checkDialog = dialog(titled("Activaci\u00f3n del producto"));
			click(checkDialog, "Activar");

			JDialog online = dialog(titled("Activaci\u00f3n de licencia"));
			// signingCertificate is a private static field, so set(null, ...) assigns it without
			// an instance. It must be set before Enviar, which uses it.
			Field certificate = LicenseRequest.class.getDeclaredField("signingCertificate");
			certificate.setAccessible(true);
			certificate.set(null, new TestCA("CN=Ana Garcia,O=Acme").cert);
			click(online, "Enviar");

			JDialog refused = dialog(d -> find(d, JOptionPane.class, null) != null);
			String message = String.valueOf(find(refused, JOptionPane.class, null).getMessage());
			assertTrue(message.startsWith("No se ha podido activar la licencia."), message);
			// The server's refusal (no pending request for that certificate) is told as a certificate problem.
			assertTrue(message.contains("Compruebe que el certificado"), message);
			// The message is closed on the event thread, and only then does the flow go on to the
			// contact dialog.
			SwingUtilities.invokeAndWait(refused::dispose);
			// No ylib.jar under exepath/lib shows that no licence was installed.
			assertFalse(Files.exists(exe.resolve("lib").resolve("ylib.jar")));

			JDialog contact = dialog(titled("Contacto con el distribuidor"));
			// The field is read from the contact dialog object, so that dialog is a LicenseRequest
			// as well.
			Field comments = LicenseRequest.class.getDeclaredField("Comentarios_Pane");
			comments.setAccessible(true);
			// Both fields are set on the event thread, as Swing components require.
			SwingUtilities.invokeAndWait(() -> {
				// find with null takes the first JTextField, which here receives the reply
				// address.
				find(contact, JTextField.class, null).setText("ana@correo.es");
				try {
					((JEditorPane) comments.get(contact)).setText("Necesito la licencia del visor");
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			click(contact, "Enviar");
			// Waits up to ten seconds for one message.
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage sent = mail.getReceivedMessages()[0];
			assertEquals("distribuidor@localhost", sent.getAllRecipients()[0].toString());
			// Only the end of the subject is checked, because its start is not fixed by the test.
			assertTrue(sent.getSubject().endsWith("Solicitud de contacto"));
			assertTrue(GreenMailUtil.getBody(sent).contains("Necesito la licencia del visor"));

			// A confirmation box follows the sending. It is closed before the activation dialog,
			// found again by its title, is cancelled.
			JDialog sentOk = dialog(d -> find(d, JOptionPane.class, null) != null);
			SwingUtilities.invokeAndWait(sentOk::dispose);
			click(dialog(titled("Activaci\u00f3n del producto")), "Cancelar");
			// The wait is bounded, so a dialog left open fails the test instead of hanging it.
			product.get(10, TimeUnit.SECONDS);
			// done stays false, since no licence was obtained.
			assertFalse(LicenseRequest.done);
		} finally {
			System.clearProperty("exepath");
			mail.stop();
			licences.stop();
		}
	}
}
