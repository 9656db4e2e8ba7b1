/*
 * Runs an online activation against a LicenseServer started on a free local port, with its request
 * and generator service URLs put into the settings cache. The activation dialog runs on a worker.
 * The test presses the dialog's online button, puts a test certificate into the request dialog's
 * static field, sends the request and then follows the refusal: an error box, a second request
 * dialog, and cancelling both dialogs. It ends by checking that the activation result is false and
 * that no library file was written under the temporary exepath.
 */
package com.valnomex.esigna.api.gui.components;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.async;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.license.server.LicenseServer;
import com.valnomex.esigna.license.ui.LicenseRequestDialog;

/**
 * The viewer's product activation: the online request made with the user's certificate reaches the
 * licence server (its stand-in), which refuses; no licence is installed and the product stays unactivated.
 */
class LicenseActivationDialogTest {

	/**
	 * Error messages are matched against this bundle, while button labels are looked up in
	 * BUTTONS.
	 */
	static final ResourceBundle MESSAGES = MessageBundles.getBundle("MessagesGUI");
	/** The bundle of the default locale, which the dialogs' buttons read. */
	static final ResourceBundle BUTTONS = ResourceBundle.getBundle("MessagesGUI");

	/** The showing dialog of the given class, other than the one given. */
	private static JDialog dialog(Class<?> type, JDialog other) throws InterruptedException {
		// Waits up to 400 polls 50 ms apart, about 20 seconds; on timeout the error lists every
		// showing window, tagging the excluded one as (other).
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && w != other) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		StringBuilder shown = new StringBuilder();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				shown.append(w.getClass().getSimpleName()).append(w == other ? "(other) " : " ");
			}
		}
		throw new AssertionError("No se muestra " + type.getSimpleName() + "; se muestran: " + shown);
	}

	@Test
	void onlineActivationRefusedByTheLicenceServer(@TempDir Path exe) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		LicenseServer licences = new LicenseServer();
		// start returns the base URL, and both service settings point at their WSDLs under that
		// base.
		String url = licences.start(port, "/axis2/services");
		PropertiesManager.setPropertyInCache("service", "licenseRequestServices", url + "/LicenseRequestService?wsdl", null);
		PropertiesManager.setPropertyInCache("service", "licenseGeneratorServices", url + "/LicenseGeneratorService?wsdl", null);
		// exepath points at the temporary folder, where the last assertion checks that
		// lib/ylib.jar was not created.
		System.setProperty("exepath", exe.toString());
		System.setProperty("marca", "eSigna");
		System.setProperty("pname", "Viewer");
		AppInfo.appName = "eSigna";
		AppInfo.module = "Viewer";
		try {
			Future<Boolean> activation = async(() -> {
				LicenseActivationDialog dialog = new LicenseActivationDialog(null, true);
				dialog.setVisible(true);
				return dialog.isActivated();
			});
			click(dialog(LicenseActivationDialog.class, null), BUTTONS.getString("checklicenseproduct.onlineactivationpanel.button"));

			JDialog online = dialog(LicenseRequestDialog.class, null);
			// certificate is static, so it is set with a null target; reflection makes the request
			// use this test certificate.
			Field certificate = LicenseRequestDialog.class.getDeclaredField("certificate");
			certificate.setAccessible(true);
			certificate.set(null, new TestCA("CN=Ana Garcia,O=Acme").cert);
			click(online, BUTTONS.getString("licenserequest.enviar"));

			// refused: the error is told, and the request dialog for contacting the distributor follows
			JDialog refused = null;
			// Up to 400 polls for any showing dialog that holds a JOptionPane; each pass scans all
			// windows, so the last match found is kept.
			for (int i = 0; i < 400 && refused == null; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class, null) != null) {
						refused = (JDialog) w;
					}
				}
				Thread.sleep(50);
			}
			String message = String.valueOf(find(refused, JOptionPane.class, null).getMessage());
			// Only the start of the message is compared, and the full text is the failure message.
			assertTrue(message.startsWith(MESSAGES.getString("licenserequest.activation.dialog.error.message")), message);
			SwingUtilities.invokeAndWait(refused::dispose);
			// The contact dialog is a new LicenseRequestDialog, found by excluding the first one.
			JDialog contact = dialog(LicenseRequestDialog.class, online);
			assertFalse(LicenseRequestDialog.isActivated());
			click(contact, BUTTONS.getString("licenserequest.cancelar"));
			click(dialog(LicenseActivationDialog.class, null), BUTTONS.getString("cancelar"));
			// After cancelling, the activation dialog must report isActivated as false.
			assertFalse(activation.get(10, TimeUnit.SECONDS));
			assertFalse(Files.exists(exe.resolve("lib").resolve("ylib.jar")));
		} finally {
			System.clearProperty("exepath");
			licences.stop();
		}
	}
}
