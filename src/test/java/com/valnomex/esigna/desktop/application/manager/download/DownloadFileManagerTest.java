/*
 * Checks that DownloadFileManager copies a module jar served by DesktopServiceServer byte for byte
 * and reports progress to its notifier. It also checks that a false answer from the progress
 * callback cancels the download, and that a network error in a list download reaches the caller.
 * Recorder is the notifier in every case and records the last progress value and which final
 * callback fired.
 */
package com.valnomex.esigna.desktop.application.manager.download;

import static com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtilTest.descriptor;
import static com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtilTest.moduleJar;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.desktop.service.server.DesktopServiceServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DownloadFileManager fetches a module jar from the DesktopService stand-in, reporting progress; the notifier can cancel. */
class DownloadFileManagerTest {

	/** Records what the download reports; answers the progress calls with {@code goOn}. */
	static class Recorder extends LogFileManagerNotifier {
		/**
		 * Every progress call returns this value; false asks the download to stop.
		 */
		final boolean goOn;
		/**
		 * The last byte count reported. The success assertion expects it to reach at least the
		 * jar's length, so the count is cumulative.
		 */
		int lastProgress;
		boolean success;
		boolean cancelled;

		Recorder(boolean goOn) {
			this.goOn = goOn;
		}

		@Override
		public boolean onUpdateIndividualDownloadProgress(int downloadedBytes) {
			lastProgress = downloadedBytes;
			return goOn;
		}

		@Override
		public void onSuccess() {
			success = true;
		}

		@Override
		public void onCancel() {
			cancelled = true;
		}
	}

	@Test
	void downloadsWithProgressAndStopsWhenCancelled(@TempDir Path dir) throws Exception {
		File repository = Files.createDirectory(dir.resolve("repo")).toFile();
		// The jar holds modules.xml and the Payload class, and its module path is null.
		File jar = moduleJar(new File(repository, "firma.jar"), descriptor("firma", "2.0", "sign", null));
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		DesktopServiceServer server = new DesktopServiceServer(repository, repository);
		try {
			// Module jars are served under "/eSignaDesktop/modules/" below the base URL that start
			// returns.
			URL url = new URL(server.start(port, "/esigna") + "/eSignaDesktop/modules/firma.jar");
			String dest = dir.resolve("modules/firma.jar").toString();

			Recorder progress = new Recorder(true);
			// On success, downloadFile returns the destination path it was given, and the file
			// matches the repository jar byte for byte.
			assertEquals(dest, new DownloadFileManager(url, dest, progress).downloadFile());
			assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(new File(dest).toPath()));
			assertTrue(progress.success && progress.lastProgress >= jar.length());

			Recorder cancel = new Recorder(false);
			// The first progress call answers false, so downloadFile returns "" and fires onCancel
			// instead of onSuccess.
			assertEquals("", new DownloadFileManager(url, dir.resolve("otro.jar").toString(), cancel).downloadFile());
			assertTrue(cancel.cancelled && !cancel.success);
		} finally {
			server.stop();
		}
	}

	@Test
	void aNetworkErrorInAListIsReported(@TempDir Path dir) throws Exception {
		// Once the probe socket is closed, nothing listens on this port, so the connection is
		// refused.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<URL> urls = List.of(new URL("http://localhost:" + port + "/eSignaDesktop/modules/firma.jar"));
		// downloadFileList propagates the IOException to the caller, as a missing notification
		// would not.
		assertThrows(IOException.class, () -> new DownloadFileManager(new Recorder(true)).downloadFileList(urls,
				List.of(dir.resolve("modules/firma.jar").toString())));
	}

}
