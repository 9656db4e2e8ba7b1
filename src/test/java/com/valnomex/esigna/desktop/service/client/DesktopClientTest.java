/*
 * Runs DesktopClient against a DesktopServiceServer started on localhost. The server serves a
 * temporary repository holding a module jar, firma 2.0, and an installers folder with a script for
 * version 2.0. start builds the repository, picks a free port and keeps the base URL the server
 * returns. client() appends the WSDL path to that URL for each call, and stop shuts the server
 * down after all tests. The tests check the answers for an older, an equal and an unreachable
 * endpoint.
 */
package com.valnomex.esigna.desktop.service.client;

import static com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtilTest.descriptor;
import static com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtilTest.moduleJar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valnomex.esigna.desktop.application.manager.modules.util.JarUtils;
import com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtil;
import com.valnomex.esigna.desktop.service.modules.Module;
import com.valnomex.esigna.desktop.service.modules.Modules;
import com.valnomex.esigna.desktop.service.server.DesktopServiceServer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DesktopClient against the DesktopService stand-in on localhost. */
class DesktopClientTest {

	@TempDir
	static Path repository;

	private static DesktopServiceServer server;

	private static String serverURL;

	@BeforeAll
	static void start() throws Throwable {
		moduleJar(repository.resolve("firma.jar").toFile(), descriptor("firma", "2.0", "sign", null));
		int port;
		// Binding to port 0 lets the system pick a free port, and the socket closes at once so the
		// server can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File installers = Files.createDirectory(repository.resolve("installers")).toFile();
		// The file name is the identifier passed to checkUpdateApplication followed by version
		// 2.0, and the expected installer path in the test below is built from it.
		Files.writeString(installers.toPath().resolve("6666-6666-6666-6666-2.0.sh"), "echo instalar");
		server = new DesktopServiceServer(repository.toFile(), installers);
		// The returned base URL serves both the WSDL and the module download in the tests.
		serverURL = server.start(port, "/esigna");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	private static DesktopClient client() throws Throwable {
		return new DesktopClient(new URL(serverURL + DesktopClient.DESKTOP_SERVICE_WSDL));
	}

	@Test
	void checkUpdateModulesAnswersWhatTheClientLacks() throws Throwable {
		// The client reports firma at 1.0, so the server answers its one newer module: version 2.0
		// at path firma.jar.
		Modules answer = client().checkUpdateModules(descriptor("firma", "1.0", "sign", "firma.jar"));
		Module module = answer.getModule().get(0);
		assertEquals("2.0", module.getVersion());
		assertEquals("firma.jar", module.getModulePath());

		// The answered path, under /eSignaDesktop/modules/, must serve a jar that holds the main
		// module descriptor.
		try (InputStream jar = new URL(serverURL + "/eSignaDesktop/modules/" + module.getModulePath()).openStream()) {
			assertNotNull(JarUtils.checkResourceJar(ModuleDescriptorUtil.MODULES_MAIN_DESCRIPTOR_NAME, jar));
		}

		// When the client already has 2.0, the answer is an empty module list.
		assertEquals(0, client().checkUpdateModules(descriptor("firma", "2.0", "sign", "firma.jar")).getModule().size());
	}

	@Test
	void checkUpdateApplicationAnswersTheInstallerOfANewerVersion() throws Throwable {
		assertEquals("eSignaDesktop/installers/6666-6666-6666-6666-2.0.sh",
				client().checkUpdateApplication("6666-6666-6666-6666", "1.0", "unix", null, "6"));
		// An equal version gets an empty string, while the unreachable port 1 below gets null
		// instead of an exception.
		assertEquals("", client().checkUpdateApplication("6666-6666-6666-6666", "2.0", "unix", null, "6"));
		assertEquals(null, new DesktopClient(new URL("http://localhost:1/DesktopService?wsdl"))
				.checkUpdateApplication("6666-6666-6666-6666", "1.0", "unix", null, "6"));
	}

}
