/*
 * Starts the viewer program in a temporary install folder, writes a CMS-signed file into a receive
 * folder named by the storing key of SendConfig.properties, then opens the folder view through the
 * RecoverMenu plugin menu. It double-clicks the file in the tree and passes when the viewer text
 * shows both the signed content and the issuing authority's name.
 */
package com.valnomex.esigna.viewer.gui;

import static com.valnomex.esigna.desktop.viewer.app.ViewerProgram.MESSAGES;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Properties;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.desktop.viewer.app.ViewerProgram;
import com.valnomex.esigna.desktop.viewer.app.eSignaApplication;
import com.valnomex.esigna.viewer.gui.plugin.RecoverMenu;

/** The folder tree of the received documents in the running viewer (Receive menu, a licensed plugin menu). */
class FileTreeViewTest {

	@TempDir
	static Path install;

	/** The folder item lists the receive folder; a double click on a file opens it with its signature. */
	@Test
	void aDoubleClickedFileOfTheFolderOpens() throws Exception {
		ViewerProgram.install(install);
		Path folder = Files.createDirectories(install.resolve("recibidos"));
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		// The signer's certificate is issued by ca, whose name the test later expects in the
		// viewer text.
		Files.write(folder.resolve("recibido.txt.p7s"), ViewerProgram.cms(keys, ca.issue(keys, "CN=Remitente,O=Pruebas,C=ES"), "texto recibido"));
		Properties settings = new Properties();
		settings.setProperty("storing", folder.toString());
		// The settings go to .esigna/viewer/conf under the install folder, where the receive menu
		// reads the storing key.
		try (FileOutputStream out = new FileOutputStream(
				Files.createDirectories(install.resolve(".esigna/viewer/conf")).resolve("SendConfig.properties").toFile())) {
			settings.store(out, null);
		}

		eSignaApplication frame = ViewerProgram.start();
		ViewerProgram.attach(frame, new RecoverMenu());
		ViewerProgram.click(frame, MESSAGES.getString("viewer.receive.button.config"), MESSAGES.getString("viewer.list.Directory"));
		JTree tree = null;
		// Waits up to 100 × 50 ms = 5 s for the tree; if it never appears, tree stays null and the
		// code at 367 throws NullPointerException.
		for (int i = 0; i < 100 && (tree = SwingDriver.find(frame.getContentPane(), JTree.class, null)) == null; i++) {
			Thread.sleep(50);
		}
		JTree shown = tree;
		SwingUtilities.invokeAndWait(() -> {
			// Row 0 is the root, so row 1 is the one file in the folder.
			shown.setSelectionRow(1);
			// A MOUSE_CLICKED event with click count 2 at (5, 5) acts as the double click; it is
			// dispatched on the event thread.
			shown.dispatchEvent(new MouseEvent(shown, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
		});
		// waitForText blocks until the viewer shows the given text and returns the whole text it
		// found.
		String text = ViewerProgram.waitForText(frame, "texto recibido");
		assertTrue(text.contains("texto recibido") && text.contains("Autoridad de pruebas"), text);
	}
}
