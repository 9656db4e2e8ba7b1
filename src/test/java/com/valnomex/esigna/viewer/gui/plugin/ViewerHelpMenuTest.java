/*
 * Clicks each help menu action the way a user would, then checks the window or settings change it
 * produces. Before all tests, a temporary install folder is built from the 001_esigna one: the
 * settings file is copied and the help folder is linked. The install path and names are set as
 * system properties, and the copied settings are loaded. Each test fires an action and polls the
 * open windows with waitForWindow, which uses find to search a window's components for a text.
 * After every test, all windows are disposed on the event thread so that no dialog leaks into the
 * next one.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.setup.config.ConfigProperties;
import com.valnomex.esigna.stubs.update.UpdateServer;

/** The help menu's items, clicked as the user does, on a copy of the install folder 001_esigna. */
class ViewerHelpMenuTest {

	/**
	 * Localized GUI texts, so that titles and button labels are matched in whatever language the
	 * bundle resolves to.
	 */
	static final ResourceBundle MESSAGES = MessageBundles.getBundle("MessagesGUI");

	/**
	 * Shared by all tests, because the install folder is built once in the static setup.
	 */
	@TempDir
	static Path install;

	@BeforeAll
	static void installFolder() throws Exception {
		// Only the settings file is copied, since the options test rewrites it; help is only read,
		// so a link is enough.
		Files.createDirectories(install.resolve("conf"));
		Files.copy(Path.of("001_esigna/conf/esigna.properties"), install.resolve("conf/esigna.properties"));
		// The link target is made absolute because a relative target would be resolved from the
		// temporary folder, not from the working directory.
		Files.createSymbolicLink(install.resolve("help"), Path.of("001_esigna/help").toAbsolutePath());
		System.setProperty("exepath", install.toString());
		System.setProperty("marca", "eSigna");
		System.setProperty("pname", "Viewer");
		// Loaded after the system properties are set, so the settings come from the copied file.
		ConfigProperties.load2(install.resolve("conf/esigna.properties").toString());
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Disposal runs on the event dispatch thread and waits, so windows are gone before the
		// next test starts polling.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** Help opens the install's help set in its own window. */
	@Test
	void helpOpensTheHelpSet() throws Exception {
		// Help opens a non-modal window, so invokeAndWait returns and the test can wait for the
		// window titled with the help set's name.
		SwingUtilities.invokeAndWait(() -> new HelpAction().doClick());
		assertNotNull(waitForWindow("Ayuda de eSigna"));
	}

	/** About shows the product panel in a modal dialog. */
	@Test
	void aboutShowsTheProductPanel() throws Exception {
		// About shows a modal dialog; invokeAndWait would block until it closed, so the click is
		// queued with invokeLater and the test thread polls instead.
		SwingUtilities.invokeLater(() -> new AboutAction().doClick());
		assertNotNull(waitForWindow(MESSAGES.getString("acercade")));
	}

	/** Options saves the choices made in its dialog to the install's esigna.properties. */
	@Test
	void optionsSaveTheSettingsFile() throws Exception {
		SwingUtilities.invokeLater(() -> new OptionsAction(null).doClick());
		// The options window is found by the text of its updates check box, with any title.
		Window options = waitForWindow(null, MESSAGES.getString("initconfig.jCheck_updates"));
		assertNotNull(options);
		// Ticks the updates box and waits, so the change is made before saving.
		SwingUtilities.invokeAndWait(() -> find(options, MESSAGES.getString("initconfig.jCheck_updates")).doClick());
		// Save is queued rather than awaited because it shows a modal confirmation dialog, which
		// the next line waits for.
		SwingUtilities.invokeLater(() -> find(options, MESSAGES.getString("WizardGUI.BotonGuardar")).doClick());
		assertNotNull(waitForWindow(MESSAGES.getString("opciones.guardar.titulo")));

		// The file is read back from disk, so the check covers the written settings and not the
		// in-memory cache.
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(install.resolve("conf/esigna.properties").toFile())) {
			saved.load(in);
		}
		assertEquals("true", saved.getProperty("preg_update"));
	}

	/** Update asks the update service: the latest version is told so, an older one is offered the download. */
	@Test
	void updateAsksTheUpdateService() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// stub server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The client's service port setting is pointed at the stub in the settings cache, not on
		// disk.
		PropertiesManager.setPropertyInCache("application", "portWS", String.valueOf(port), null);
		System.setProperty("applicationId", "viewer");
		UpdateServer server = new UpdateServer("2.1", "http://localhost/descargas/eSignaViewer-2.1.exe");
		// The stub listens on the path made from the pathWS and nameWS settings, which are read
		// from the same application properties.
		server.start(port, "/" + PropertiesManager.getProperty("application", "pathWS", null, false) + "/"
				+ PropertiesManager.getProperty("application", "nameWS", null, false));
		try {
			// The reported version is the same as the stub's 2.1, so the expected window is the
			// warning that there is nothing to update.
			System.setProperty("version", "2.1");
			new UpdateMenuItem().doClick();
			assertNotNull(waitForWindow(MESSAGES.getString("aviso"), MESSAGES.getString("downloadApli.NoAct")));
			// Removes the first notice before the second click, so that the next wait cannot match
			// it.
			closeWindows();

			// An older version than the stub's should bring up the update window with its download
			// check box.
			System.setProperty("version", "2.0");
			new UpdateMenuItem().doClick();
			assertNotNull(waitForWindow(MESSAGES.getString("actualizacion"), MESSAGES.getString("downloadApli.CheckBox")));
		} finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			server.stop();
		}
	}

	/**
	 * Matches on title only, with any content.
	 */
	static Window waitForWindow(String title) throws InterruptedException {
		return waitForWindow(title, null);
	}

	/** The showing window with that title (any, when null) that holds a component with that text. */
	static Window waitForWindow(String title, String text) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, so it gives up after about ten seconds and returns
		// null.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Only frames and dialogs have titles; any other window gets null and matches only
				// when no title is asked for.
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
				// isShowing skips windows that are disposed or hidden but still listed by
				// getWindows.
				if (w.isShowing() && (title == null || title.equals(t)) && (text == null || find(w, text) != null)) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Depth-first search of the component tree for a button whose text equals the given text; null
	 * when none matches.
	 */
	static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			// An option pane's message is not a button, so a match on its text returns a new
			// button holding that text; it is not part of the window and only tells the caller the
			// text was found.
			if (child instanceof JOptionPane && text.equals(String.valueOf(((JOptionPane) child).getMessage()))) {
				return new javax.swing.JButton(text);
			}
			if (child instanceof Container) {
				AbstractButton found = find((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
