package com.valnomex.esigna.desktop.application;

import com.valnomex.esigna.desktop.gui.swing.SwingDriver;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * eSignaDesktop in the tests of its tray: started in the test's JVM as its start command does (its install folder with
 * the conf of 003_esigna on a free instance port, the version and application id of the command), under a tray host,
 * and driven from its tray icon's menu as the user does.
 */
public final class DesktopProgram {

	private DesktopProgram() {
	}

	/** Starts a tray host and the program, install folder and home under dir, and waits for its tray icon. */
	public static Process start(Path dir) throws Exception {
		Path conf = Files.createDirectories(dir.resolve("install/conf"));
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.writeString(conf.resolve("esigna.properties"), Files.readString(Path.of("003_esigna/conf/esigna.properties"))
				+ "\ninstanceport=" + port + "\ninstancemaxrangeport=" + port + "\n");
		System.setProperty("user.dir", dir.resolve("install").toString());
		System.setProperty("user.home", dir.resolve("home").toString());
		System.setProperty("version", "1.0");
		System.setProperty("applicationId", "eSignaDesktop");
		Process tray = new ProcessBuilder("trayer").start();
		for (int i = 0; i < 200 && !SystemTray.isSupported(); i++) {
			Thread.sleep(50);
		}
		eSignaDesktop.main(new String[0]);
		for (int i = 0; i < 200 && SystemTray.getSystemTray().getTrayIcons().length == 0; i++) {
			Thread.sleep(50);
		}
		return tray;
	}

	/** Opens the tray icon's menu and clicks one of its items (the dialog it opens is answered apart). */
	public static void click(String item) throws Exception {
		TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
		SwingUtilities.invokeAndWait(() -> icon.getMouseListeners()[0].mouseReleased(new MouseEvent(new JLabel(),
				MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1)));
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && SwingDriver.find(window, JMenuItem.class, item) != null) {
				SwingDriver.click(window, item);
				return;
			}
		}
		throw new AssertionError("No hay opcion " + item + " en el menu de la bandeja");
	}

}
