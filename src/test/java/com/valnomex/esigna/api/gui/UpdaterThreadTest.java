/*
 * Runs the update check against a local UpdateServer publishing version 2.1, first as version 2.0
 * and then as 2.1. Each check runs off the test thread through SwingDriver.async while the test
 * finds the dialogs it opens by title and answers them. The check writes to a copy of the settings
 * file in a temporary folder, which is read back afterwards. The applicationId and version system
 * properties are JVM-wide, so the finally block clears them and stops the server.
 */
package com.valnomex.esigna.api.gui;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.async;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.gui.framework.HostFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.stubs.update.UpdateServer;

/**
 * The update check asks the update service (its stand-in) whether the running version is the latest: an older
 * one is offered the new version, and the answer to "do not ask again" is kept in the product settings; the
 * latest one is told it is up to date.
 */
class UpdaterThreadTest {

	/**
	 * Polls every showing dialog for an exact title match, 200 times 50 ms apart, so it waits
	 * about 10 seconds before failing.
	 */
	private static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se muestra " + title);
	}

	private static Future<Void> check(Path settings, String version) {
		System.setProperty("applicationId", "viewer");
		System.setProperty("version", version);
		return async(() -> {
			// run is called directly on the async worker instead of starting a thread, so the
			// Future completes only once the whole check has finished.
			new UpdaterThread(new HostFrame(), settings.toString(), true).run();
			return null;
		});
	}

	@Test
	void olderVersionIsOfferedTheNewOne(@TempDir Path dir) throws Exception {
		int port;
		// Opening and closing a socket on port 0 yields a free port number for the update server
		// to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		UpdateServer server = new UpdateServer("2.1", "http://localhost/descargas/eSignaViewer-2.1.exe");
		// The server path is built from the pathWS and nameWS settings, and portWS is overridden
		// in the cache so that the check connects to this port.
		server.start(port, "/" + PropertiesManager.getProperty("application", "pathWS", null, false) + "/"
				+ PropertiesManager.getProperty("application", "nameWS", null, false));
		PropertiesManager.setPropertyInCache("application", "portWS", String.valueOf(port), null);
		// The check writes its answers to this copy, so the settings file under 008_esigna/conf
		// stays unchanged.
		Path settings = Files.copy(Paths.get("008_esigna", "conf", "esigna.properties"), dir.resolve("esigna.properties"));
		try {
			Future<Void> older = check(settings, "2.0");
			JDialog offer = dialog(LanguageFactory.getRsBundle("MessagesGUI").getString("actualizacion"));
			JCheckBox neverAgain = find(offer, JCheckBox.class, null);
			// The do-not-ask-again box starts ticked; after unticking it and answering No, the
			// settings must hold preg_update=false.
			assertTrue(neverAgain.isSelected());
			SwingUtilities.invokeAndWait(() -> neverAgain.setSelected(false));
			click(offer, "No");
			// Waits for the check to end before the settings file is read back.
			older.get(10, TimeUnit.SECONDS);
			Properties saved = new Properties();
			try (InputStream in = new FileInputStream(settings.toFile())) {
				saved.load(in);
			}
			assertEquals("false", saved.getProperty("preg_update"));

			Future<Void> latest = check(settings, "2.1");
			JDialog upToDate = dialog(LanguageFactory.getRsBundle("MessagesGUI").getString("aviso"));
			SwingUtilities.invokeAndWait(upToDate::dispose);
			latest.get(10, TimeUnit.SECONDS);
		} finally {
			server.stop();
			System.clearProperty("applicationId");
			System.clearProperty("version");
		}
	}
}
