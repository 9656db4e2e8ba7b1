package com.valnomex.esigna.desktop.viewer.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.gui.components.LicenseActivationDialog;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;

/** The licence gate of the viewer's start: an install with signed plugins and no licence library. */
class eSignaApplicationLicenceTest {

	static final ResourceBundle MESSAGES = MessageBundles.getBundle("MessagesGUI");

	@TempDir
	static Path install;

	@BeforeAll
	static void installFolder() throws Exception {
		Files.createDirectories(install.resolve("conf"));
		Files.createDirectories(install.resolve("plugins"));
		Files.copy(Path.of("001_esigna/conf/esigna.properties"), install.resolve("conf/esigna.properties"));
		Files.createFile(install.resolve("plugins/signer.xml"));
		// the install folder is the working folder of the start command (conf/ is read from there)
		System.setProperty("user.dir", install.toString());
		System.setProperty("exepath", install.toString());
		System.setProperty("marca", "eSigna");
		System.setProperty("pname", "Viewer");
		System.setProperty("applicationId", "viewer");
		System.setProperty("version", "2.1");
	}

	/** The gate refuses, the activation dialog is offered; cancelled, the plugins stay unloaded. */
	@Test
	void withoutLicenceTheActivationDialogOpensAndThePluginsStayUnloaded() throws Exception {
		assertThrows(ClassNotFoundException.class, () -> Class.forName("com.syvoto.yguard.obf.classfile.Entorno"));
		eSignaApplication.main(new String[0]);

		LicenseActivationDialog activation = SwingDriver.waitFor(LicenseActivationDialog.class);
		SwingDriver.click(activation.getContentPane(), ResourceBundle.getBundle("MessagesGUI").getString("cancelar"));
		JDialog refused = SwingDriver.waitFor(JDialog.class);
		SwingDriver.click(refused.getContentPane(), "OK");

		eSignaApplication frame = SwingDriver.waitFor(eSignaApplication.class);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(Arrays.asList(MESSAGES.getString("archivo"), MESSAGES.getString("verificacion"), MESSAGES.getString("ayuda")),
				eSignaApplicationTest.menus(frame.getJMenuBar()));
	}
}
