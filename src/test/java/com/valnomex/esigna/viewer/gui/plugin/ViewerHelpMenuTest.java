package com.valnomex.esigna.viewer.gui.plugin;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The help menu's items, clicked as the user does, in the install folder 001_esigna. */
class ViewerHelpMenuTest {

	@BeforeAll
	static void installFolder() {
		System.setProperty("exepath", new File("001_esigna").getAbsolutePath());
	}

	@AfterEach
	void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** Help opens the install's help set in its own window. */
	@Test
	void helpOpensTheHelpSet() throws Exception {
		SwingUtilities.invokeAndWait(() -> new HelpAction().doClick());
		assertNotNull(waitForWindow("Ayuda de eSigna"));
	}

	/** About shows the product panel in a modal dialog. */
	@Test
	void aboutShowsTheProductPanel() throws Exception {
		SwingUtilities.invokeLater(() -> new AboutAction().doClick());
		assertNotNull(waitForWindow("Acerca de"));
	}

	static Window waitForWindow(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : null;
				if (w.isShowing() && title.equals(t)) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}
}
