/*
 * Drives the Swing options dialog against a properties file written to a temporary folder and
 * loaded with ConfigProperties.load2. open builds a ConfigPanel on the event thread, field reads
 * its private components by reflection, and save presses Save on another thread while closing any
 * message boxes it raises, then reloads the file. The first test checks that a Base64 password
 * from the file is shown decoded, is written back in another form and still reads back as the same
 * password; the second that the LDAP checkbox is read from and saved to the ldap key. Each test
 * disposes every window in its finally block.
 */
package com.valnomex.esigna.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.setup.config.ConfigProperties;

/** The options dialog with LDAP keeps the LDAP password in the user's configuration file. */
class ConfigPanelTest {

	/**
	 * Base64 of "secreto" in ISO-8859-1, the form the file holds before the dialog saves it.
	 */
	static final String SAVED_BEFORE = Base64.getEncoder().encodeToString("secreto".getBytes(StandardCharsets.ISO_8859_1));

	@Test
	void ldapPasswordIsNotStoredAsBase64AndIsReadBack(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("esigna.properties"), "language=es_ES\nproxy=\npuerto=\nldap=true\nuser=ana\npassword=" + SAVED_BEFORE + "\n");
		System.setProperty("pname", "Viewer");
		ConfigProperties.load2(file.toString());
		try {
			ConfigPanel panel = open();
			// The panel must show the decoded password, so load2 and the panel agree on reading
			// the Base64 form.
			assertEquals("secreto", new String(field(panel, "passwordField", JPasswordField.class).getPassword()));

			Properties stored = save(panel, file);
			// The saved value must no longer contain the earlier Base64 text; the second argument
			// puts the stored value in the failure message.
			assertFalse(stored.getProperty("password").contains(SAVED_BEFORE), stored.getProperty("password"));
			// A new panel built after the save must still show the plain password, so the new
			// stored form is read back correctly.
			assertEquals("secreto", new String(field(open(), "passwordField", JPasswordField.class).getPassword()));
		} finally {
			// Disposal goes through invokeLater so it runs on the event thread, even when an
			// assertion failed.
			for (Window w : Window.getWindows()) {
				SwingUtilities.invokeLater(w::dispose);
			}
		}
	}

	@Test
	void automaticLdapVerificationIsReadAndSavedFromItsCheckbox(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("esigna.properties"), "language=es_ES\nproxy=\npuerto=\nldap=true\n");
		System.setProperty("pname", "Viewer");
		ConfigProperties.load2(file.toString());
		try {
			ConfigPanel panel = open();
			JCheckBox check = field(panel, "ldapVerifyCheck", JCheckBox.class);
			// ldap=true in the file makes the checkbox start selected.
			assertTrue(check.isSelected());
			// The change is made on the event thread and completes before the save reads the
			// checkbox.
			SwingUtilities.invokeAndWait(() -> check.setSelected(false));
			assertEquals("false", save(panel, file).getProperty("ldap"));
		} finally {
			for (Window w : Window.getWindows()) {
				SwingUtilities.invokeLater(w::dispose);
			}
		}
	}

	/** Presses Save, closes the message boxes it shows and reads the file back. */
	private static Properties save(ConfigPanel panel, Path file) throws Exception {
		JButton save = field(panel, "saveButton", JButton.class);
		// The click runs off the test thread because Save may show modal message boxes that block
		// until closed.
		Future<Object> saving = SwingDriver.async(() -> {
			save.doClick();
			return null;
		});
		// Every 50 ms, each showing dialog that contains a JOptionPane is sent WINDOW_CLOSING,
		// until the click returns.
		while (!saving.isDone()) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && SwingDriver.find((JDialog) w, JOptionPane.class, null) != null) {
					SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
				}
			}
			Thread.sleep(50);
		}
		// get rethrows any exception thrown by the click.
		saving.get();

		Properties stored = new Properties();
		try (FileInputStream in = new FileInputStream(file.toFile())) {
			stored.load(in);
		}
		return stored;
	}

	private static ConfigPanel open() throws Exception {
		AtomicReference<ConfigPanel> panel = new AtomicReference<>();
		// The panel is built on the event thread; the AtomicReference carries it back to the test
		// thread.
		SwingUtilities.invokeAndWait(() -> panel.set(new ConfigPanel(null, null, false, true)));
		return panel.get();
	}

	/**
	 * The field is found on ConfigPanel by name and opened with setAccessible; type.cast throws
	 * ClassCastException if it holds another type.
	 */
	private static <T> T field(ConfigPanel panel, String name, Class<T> type) throws Exception {
		Field field = ConfigPanel.class.getDeclaredField(name);
		field.setAccessible(true);
		return type.cast(field.get(panel));
	}
}
