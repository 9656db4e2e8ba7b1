/*
 * Starts the program as separate JVM processes from a temporary install folder and checks them
 * against a DesktopServiceServer and a TokenServiceServer that share one base URL. The class-wide
 * setup runs once: it fills a module repository, starts both servers and writes
 * conf/esigna.properties with the instance port range. All tests then read the same static fields.
 * The first test keeps one long-running process in `first`, hands it links from short-lived second
 * starts, and reads each result either from the socket notifier or from TokenService. stop() kills
 * that process before shutting down the servers.
 */
package com.valnomex.esigna.desktop.application;

import static com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtilTest.descriptor;
import static com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtilTest.moduleJar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.desktop.application.manager.esignalink.monitor.ElinkMonitorTest;
import com.valnomex.esigna.desktop.application.manager.modules.ModuleManager;
import com.valnomex.esigna.desktop.application.manager.modules.util.ModuleURLClassLoader;
import com.valnomex.esigna.desktop.service.server.DesktopServiceServer;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.AppStatus;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientStatus;
import com.valnomex.esigna.plataforma.tokenvalidation.config.AppConfig;
import com.valnomex.esigna.plataforma.tokenvalidation.config.AppConfig.StatusCheckerType;
import com.valnomex.esigna.plataforma.tokenvalidation.server.TokenServiceServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * eSignaDesktop started as a program (its own JVMs, the install folder as working directory) against the platform
 * stand-ins: DesktopService with the stand-in module, and TokenService, at one server URL.
 */
class eSignaDesktopTest {

	/**
	 * One static temporary folder is shared by every test here. It holds the repository, install,
	 * home, new-user and environment folders and program.log.
	 */
	@TempDir
	static Path dir;

	private static DesktopServiceServer desktopService;

	private static TokenServiceServer tokenService;

	/**
	 * This is the base URL returned by desktopService.start. TokenService is mounted below it, and
	 * every link carries it as its server part.
	 */
	private static String serverURL;

	/**
	 * The first start binds this port. It is written as instanceport, and instancemaxrangeport is
	 * two higher: a free port of 50000 gives a range of 50000 to 50002.
	 */
	private static int instancePort;

	/**
	 * Each link's AppConfig carries this port, and pageCallback connects to it to read the page's
	 * status.
	 */
	private static int socketPort;

	/**
	 * The long-running first process is kept in a static field so that stop() can kill it even
	 * when the test fails halfway.
	 */
	private static Process first;

	@BeforeAll
	static void platform() throws Throwable {
		File repository = Files.createDirectories(dir.resolve("repository")).toFile();
		// The repository gets the module that packModule writes, plus outside.jar, whose module
		// path "../outside.jar" climbs out of the modules folder;
		// moduleOutsideTheModulesFolderIsRefused relies on that jar.
		DesktopServiceServer.packModule(repository);
		moduleJar(new File(repository, "outside.jar"), descriptor("outside", "1.0", "sign", "../outside.jar"));
		desktopService = new DesktopServiceServer(repository, repository);
		serverURL = desktopService.start(freePort(), "/esigna");
		// TokenService answers at serverURL + "/TokenService", so one URL serves both services.
		tokenService = TokenServiceServer.start(serverURL + "/TokenService");

		instancePort = freePort();
		socketPort = freePort();
		Path conf = Files.createDirectories(dir.resolve("install").resolve("conf"));
		// The file goes under install/conf because start() runs each process with install as its
		// working directory.
		Files.writeString(conf.resolve("esigna.properties"), "language=es_ES\nloadenvironmentsoninit=true\ninstanceport="
				+ instancePort + "\ninstancemaxrangeport=" + (instancePort + 2) + "\n");
	}

	@AfterAll
	static void stop() {
		// `first` stays null when the first test did not run, for example when only another test
		// was selected.
		if (first != null) {
			first.destroyForcibly();
		}
		tokenService.stop();
		desktopService.stop();
	}

	/**
	 * The method binds port 0, reads the port the system picked and closes the socket. The port is
	 * free at return but nothing reserves it afterwards.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Every link built here is for action "echo" and carries socketPort. Only the status checker
	 * type and the token vary, and they decide whether the result goes to the socket notifier or
	 * to TokenService.
	 */
	private static String link(String token, StatusCheckerType statusCheckerType) throws Exception {
		AppConfig appConfig = new AppConfig();
		appConfig.setLocale("es_ES");
		appConfig.setStatusCheckerType(statusCheckerType);
		appConfig.setSocketPort(socketPort);
		return ElinkMonitorTest.link("echo", token, serverURL, appConfig);
	}

	/** Starts the program in its own JVM, with the test's class path, from the install folder, for the user of home. */
	private static Process start(Path home, String... args) throws Exception {
		// The process uses the running JVM's executable, falling back to "java". It sets user.home
		// so that each home folder keeps its own user state, and copies the test class path.
		ProcessBuilder builder = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
				eSignaDesktop.class.getName());
		builder.command().addAll(java.util.List.of(args));
		// Standard error is merged into program.log, and each start overwrites that file, so only
		// the last start's output is kept.
		return builder.directory(dir.resolve("install").toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("program.log").toFile()).start();
	}

	/** What the page reads: an HTTP GET ?token= to the socket notifier, until it answers the final status. */
	private static String pageCallback(String token) throws Exception {
		// Connecting before the notifier listens throws IOException. The loop sleeps 300 ms and
		// retries until 60 seconds have passed.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			try (Socket socket = new Socket("localhost", socketPort)) {
				OutputStream out = socket.getOutputStream();
				out.write(("GET /?token=" + token + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes());
				out.flush();
				InputStream in = socket.getInputStream();
				// readAllBytes returns only when the notifier closes the connection, so each
				// attempt reads one whole response.
				String answer = new String(in.readAllBytes());
				// Replies without a final status are retried. A final one is cut after the first
				// blank line "\n\n", which leaves only the JavaScript callback body.
				if (answer.contains("'SUCCESS'") || answer.contains("'ERROR'")) {
					return answer.substring(answer.indexOf("\n\n") + 2);
				}
			} catch (java.io.IOException notYet) {
				Thread.sleep(300);
			}
		}
		// After 60 seconds without a final status, null is returned and fails the caller's
		// assertEquals with a readable difference.
		return null;
	}

	private static ClientStatus serverStatus(String token) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// The loop polls TokenService every 300 ms until SUCCESS or 60 seconds. It returns the
		// last status either way, so a failed assertion shows what the server held.
		ClientStatus status = tokenService.tokenRequestValidator(token).getStatus();
		while (status.getAppStatus() != AppStatus.SUCCESS && System.currentTimeMillis() < end) {
			Thread.sleep(300);
			status = tokenService.tokenRequestValidator(token).getStatus();
		}
		return status;
	}

	@Test
	void secondStartHandsItsLinkToTheFirstWhichRunsTheModuleAndNotifies() throws Throwable {
		// The test waits until the first process accepts connections on instancePort; only then
		// can a second start find it.
		first = start(dir.resolve("home"));
		long end = System.currentTimeMillis() + 60000;
		boolean bound = false;
		while (!bound && System.currentTimeMillis() < end) {
			try (Socket socket = new Socket("localhost", instancePort)) {
				bound = true;
			} catch (java.io.IOException notYet) {
				Thread.sleep(300);
			}
		}
		assertTrue(bound, "the first start binds the instance port");

		// The token is issued for action "echo" and bound to PAGE, the same page the link encodes.
		String pageToken = tokenService.issueToken("echo", ElinkMonitorTest.PAGE);
		// The second start gets only the link. It is expected to pass the link to the first
		// process and exit with 0 rather than run the module itself.
		Process second = start(dir.resolve("home"), link(pageToken, StatusCheckerType.SOCKET));
		assertTrue(second.waitFor(60, TimeUnit.SECONDS), "the second start ends");
		assertEquals(0, second.exitValue());
		// The callback carries SUCCESS, code 0, the action message and the module's answer
		// "locale=es_ES", taken from the AppConfig locale.
		assertEquals("window.eSignaDesktopCallback('SUCCESS', 0, 'Accion echo realizada', 'locale=es_ES');",
				pageCallback(pageToken));

		String serverToken = tokenService.issueToken("echo", ElinkMonitorTest.PAGE);
		// With POLLING, no socket answer is read. The result is instead reported to TokenService
		// under the token and read back through serverStatus.
		assertTrue(start(dir.resolve("home"), link(serverToken, StatusCheckerType.POLLING)).waitFor(60, TimeUnit.SECONDS));
		ClientStatus status = serverStatus(serverToken);
		assertEquals(AppStatus.SUCCESS, status.getAppStatus());
		assertEquals("locale=es_ES", status.getSerializedObjectResponse());
		// The first process must still run after both hand-offs, so the later starts did not
		// replace it.
		assertTrue(first.isAlive());
	}

	@Test
	void firstStartAnswersThePageThatInstalledIt() throws Throwable {
		// A home folder that no earlier start has used.
		Process program = start(dir.resolve("new-user"));
		try {
			String answer = null;
			long end = System.currentTimeMillis() + 30000;
			while (answer == null && System.currentTimeMillis() < end) {
				// The test retries until 30 seconds have passed, because the program may not be
				// listening on this fixed port yet.
				try (Socket socket = new Socket("localhost", 49198)) {
					socket.getOutputStream().write("GET / HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes());
					answer = new String(socket.getInputStream().readAllBytes());
				} catch (java.io.IOException notYet) {
					Thread.sleep(300);
				}
			}
			// The reply must be exactly a 200 status line with a CORS header and an empty body,
			// using "\n" line ends.
			assertEquals("HTTP/1.1 200 OK\nAccess-Control-Allow-Origin: *\n\n", answer);
		} finally {
			// The test waits for the forced exit, so the process no longer holds the port when the
			// class ends.
			program.destroyForcibly().waitFor();
		}
	}

	@Test
	void moduleOutsideTheModulesFolderIsRefused() throws Throwable {
		// This test runs ModuleManager inside the test JVM, with a fresh environment folder and a
		// class loader named "environment".
		File environment = Files.createDirectories(dir.resolve("environment")).toFile();
		ModuleManager moduleManager = new ModuleManager(new eSignaDesktopController(), environment.getPath(), "id",
				new ModuleURLClassLoader(new URL[0], getClass().getClassLoader(), "environment", true));
		moduleManager.initialize();
		// The server offers outside.jar for action "sign". Because its path leaves the modules
		// folder, the update reports false, writes nothing into environment and registers no
		// module for "sign".
		assertFalse(moduleManager.checkUpdateModules(new URL(serverURL), "sign"));
		assertFalse(new File(environment, "outside.jar").exists());
		assertEquals(null, moduleManager.getModuleByAction("sign"));
	}

}
