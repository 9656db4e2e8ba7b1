/*
 * Runs the single-instance controller inside the test's JVM on a free port, after pointing
 * user.dir and user.home at a temporary install and home and loading the product configuration. A
 * client that resets its connection must not stop the listener. The link a later client sends
 * still reaches onLinkReceived, and the controller is closed at the end so its port is released.
 */
package com.valnomex.esigna.desktop.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valnomex.esigna.product.config.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The first instance's port, in the test's JVM: it receives the links that later starts send it. */
class SingleInstanceControllerTest {

	@TempDir
	Path dir;

	@Test
	void linksStillArriveAfterAClientResetsItsConnection() throws Exception {
		Files.writeString(Files.createDirectories(dir.resolve("install/conf")).resolve("esigna.properties"),
				Files.readString(Path.of("003_esigna/conf/esigna.properties")));
		System.setProperty("user.dir", dir.resolve("install").toString());
		System.setProperty("user.home", dir.resolve("home").toString());
		// putIfAbsent keeps values that other tests in the same JVM may already have set.
		System.getProperties().putIfAbsent("marca", "eSigna");
		System.getProperties().putIfAbsent("pname", "Desktop");
		// The configuration is loaded from the temporary install before the controller starts.
		Config.initConfFile(false, false);
		int port;
		// Binding port 0 and closing again yields a port that was free just before the controller
		// takes it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		BlockingQueue<String> links = new LinkedBlockingQueue<String>();
		SingleInstanceController.tryExecute(null, new SingleInstanceController.InstanceCallback() {
			public void onFirstInstance(String link) {
			}

			public void onLinkReceived(String link) {
				links.add(link);
			}
		}, port, port);
		try {
			try (Socket reset = new Socket(InetAddress.getLoopbackAddress(), port)) {
				// A linger time of 0 makes close send a TCP reset instead of a normal close.
				reset.setSoLinger(true, 0);
			}
			try (Socket later = new Socket(InetAddress.getLoopbackAddress(), port)) {
				// The link is sent as one newline-terminated line.
				later.getOutputStream().write("esigna://echo/token\n".getBytes());
			}
			// poll gives null after 10 seconds, so a link that never arrives fails the assertion.
			assertEquals("esigna://echo/token", links.poll(10, TimeUnit.SECONDS));
		} finally {
			// Closing in finally frees the port even when the assertion fails.
			SingleInstanceController.close();
		}
	}

}
