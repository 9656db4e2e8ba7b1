/*
 * Runs UpdateManagerTask against DesktopServiceServer, which announces a version from the
 * installer files in the folder it is given. The tests drive the resulting Swing dialogs through
 * SwingDriver and check the outcome in the properties file or the downloaded installer. The task
 * runs on its own thread. Each test starts it, answers every dialog it opens in order, then joins
 * it so that the properties file and downloads are complete before they are checked.
 */
package com.valnomex.esigna.desktop.application.manager.update;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valnomex.esigna.desktop.application.update.DesktopUpdateManager;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.desktop.gui.swing.common.AcceptMessageDialog;
import com.valnomex.esigna.desktop.gui.swing.common.ErrorMessageDialog;
import com.valnomex.esigna.desktop.gui.swing.common.InfoMessageDialog;
import com.valnomex.esigna.desktop.gui.swing.common.MessageDialogController;
import com.valnomex.esigna.desktop.gui.swing.common.QuestionMessageDialog;
import com.valnomex.esigna.desktop.service.server.DesktopServiceServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** UpdateManagerTask asks about a newer version the DesktopService stand-in announces, with its "don't ask again" box. */
@Timeout(60)
class UpdateManagerTaskTest {

	@Test
	void declinedUpdateKeepsTheDontAskAgainChoice(@TempDir Path dir) throws Exception {
		Path conf = dir.resolve("esigna.properties");
		// preg_update starts as false, so the later "true" can only come from the declined dialog.
		Files.write(conf, "preg_update=false\n".getBytes());
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The server reads the offered version from this file name, 2.0, which is newer than the
		// 1.0 the task reports.
		Files.writeString(dir.resolve("6666-6666-6666-6666-2.0.sh"), "echo instalar");
		DesktopServiceServer server = new DesktopServiceServer(dir.toFile(), dir.toFile());
		try {
			String serverURL = server.start(port, "/esigna");
			Controller controller = new MessageDialogController();
			controller.setBaseUIParameters(SwingDriver.uiParameters());
			UpdateManagerTask task = new UpdateManagerTask(controller, conf.toString(), false, new DesktopUpdateManager(
					"6666-6666-6666-6666", "1.0", serverURL, new URL(serverURL + "/DesktopService?wsdl")));
			task.start();

			QuestionMessageDialog question = waitFor(QuestionMessageDialog.class);
			JCheckBox never = find(question, JCheckBox.class, null);
			assertNotNull(never);
			// The "don't ask again" box is clicked on the event thread before Cancelar closes the
			// question.
			SwingUtilities.invokeAndWait(never::doClick);
			click(question, "Cancelar");
			// Joining waits for the task thread to write the properties file before it is read.
			task.join(10000);

			Properties saved = new Properties();
			try (InputStream in = new FileInputStream(conf.toFile())) {
				saved.load(in);
			}
			// Declining with the box ticked leaves preg_update set to "true".
			assertEquals("true", saved.getProperty("preg_update"));
		} finally {
			server.stop();
		}
	}

	@Test
	void standInAnswersUpToDateForTheVersionItHoldsAndTheNewerInstallerIsDownloaded(@TempDir Path dir) throws Exception {
		Path conf = dir.resolve("esigna.properties");
		Files.write(conf, "preg_update=false\n".getBytes());
		Path installers = Files.createDirectories(dir.resolve("installers"));
		Files.writeString(installers.resolve("eSignaDesktop-1.1.sh"), "echo instalar 1.1");
		Files.writeString(installers.resolve("eSignaDesktop-1.0.sh"), "echo instalar 1.0");
		// This changes java.io.tmpdir for the whole test JVM, so the download lands in dir/tmp
		// here and in any later test.
		System.setProperty("java.io.tmpdir", Files.createDirectories(dir.resolve("tmp")).toString());
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The installers folder holds 1.1 and 1.0, and the newest, 1.1, is the one offered.
		DesktopServiceServer server = new DesktopServiceServer(dir.toFile(), installers.toFile());
		try {
			String serverURL = server.start(port, "/esigna");
			Controller controller = new MessageDialogController();
			controller.setBaseUIParameters(SwingDriver.uiParameters());
			// Reporting 1.1 matches the newest installer. With true as its third argument, this
			// run tells the user it is up to date in an InfoMessageDialog instead of asking.
			UpdateManagerTask upToDate = new UpdateManagerTask(controller, conf.toString(), true, new DesktopUpdateManager(
					"eSignaDesktop", "1.1", serverURL, new URL(serverURL + "/DesktopService?wsdl")));
			upToDate.start();
			click(waitFor(InfoMessageDialog.class), "Aceptar");
			upToDate.join(10000);

			// Reporting 1.0 brings a question. Accepting it downloads the 1.1 installer into the
			// redirected temporary folder, and an AcceptMessageDialog then confirms the download.
			UpdateManagerTask update = new UpdateManagerTask(controller, conf.toString(), false, new DesktopUpdateManager(
					"eSignaDesktop", "1.0", serverURL, new URL(serverURL + "/DesktopService?wsdl")));
			update.start();
			click(waitFor(QuestionMessageDialog.class), "Aceptar");
			AcceptMessageDialog downloaded = waitFor(AcceptMessageDialog.class);
			assertEquals("echo instalar 1.1", Files.readString(dir.resolve("tmp/eSignaDesktop-1.1.sh")));
			// the download is not executable, so launching it fails, the user is told, and the test's program does not end
			click(downloaded, "Aceptar");
			click(waitFor(ErrorMessageDialog.class), "Aceptar");
			update.join(10000);
		} finally {
			server.stop();
		}
	}

}
