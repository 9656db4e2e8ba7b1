/*
 * Starts a stub update service on a free port, at the path built from the pathWS and nameWS
 * settings, and points portWS in the settings cache at it. A checker for version 2.0 must then be
 * offered the installer URL, and one for 2.1 must get an empty string. The server is stopped in
 * finally.
 */
package com.valnomex.esigna.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.stubs.update.UpdateServer;

/** The version check asks the update service that the application settings name (here, its stand-in). */
class VersionCheckerTest {

	@Test
	void olderVersionIsOfferedTheInstaller() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a port that was free at that moment for the
		// stub to use.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		UpdateServer server = new UpdateServer("2.1", "http://localhost/descargas/eSignaViewer-2.1.exe");
		server.start(port, "/" + PropertiesManager.getProperty("application", "pathWS", null, false) + "/"
				+ PropertiesManager.getProperty("application", "nameWS", null, false));
		try {
			// Set before either checker is built, so both reach the stub rather than the
			// configured service.
			PropertiesManager.setPropertyInCache("application", "portWS", String.valueOf(port), null);

			VersionChecker old = new VersionChecker("viewer", "2.0");
			// isLatestVersion is static, so it is asserted right after each constructor, while it
			// still reflects that checker.
			assertFalse(VersionChecker.isLatestVersion());
			assertEquals("http://localhost/descargas/eSignaViewer-2.1.exe", old.getNewVersion());

			VersionChecker current = new VersionChecker("viewer", "2.1");
			assertTrue(VersionChecker.isLatestVersion());
			assertEquals("", current.getNewVersion());
		} finally {
			server.stop();
		}
	}
}
