/*
 * Checks that the general options tab reflects ProductProperties and that saving from the options
 * dialog writes the user's changes back to the properties file. The first test initializes
 * ProductProperties from a temporary file and drives OptionsController.request on a worker thread,
 * because the request blocks while the modal OptionsDialog is open. The second test opens the
 * options through DesktopProgram and changes both proxy and language. Both tests then press
 * Guardar, accept the AcceptMessageDialog that follows and read the file back to compare keys.
 */
package com.valnomex.esigna.desktop.gui.swing.options;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.async;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.desktop.application.DesktopProgram;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.desktop.gui.swing.common.AcceptMessageDialog;
import com.valnomex.esigna.product.config.ProductProperties;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The general options tab shows the product settings and the options dialog saves what the user changes. */
@Timeout(60)
class GeneralOptionsPaneTest {

	@Test
	void savesTheProxyChoice(@TempDir Path dir) throws Exception {
		Path conf = dir.resolve("esigna.properties");
		Files.write(conf, "act_proxy=true\nlanguage=es_ES\n".getBytes());
		// This must run before the pane is built, because the check just after construction
		// expects the pane to already show act_proxy=true.
		ProductProperties.initialize(conf.toString());

		GeneralOptionsPane pane = new GeneralOptionsPane();
		// The checkbox is found by its label from the default-locale MessagesGUI bundle, so a
		// change to that text there is followed automatically.
		JCheckBox proxy = find(pane, JCheckBox.class, ResourceBundle.getBundle("MessagesGUI").getString("config.HabProxy"));
		assertTrue(proxy.isSelected());

		OptionsUIParameters ui = new OptionsUIParameters(SwingDriver.uiParameters());
		ui.setTabs(Arrays.asList(pane));
		OptionsCommand command = new OptionsCommand(3);
		ViewParameters params = new ViewParameters();
		params.setUiparams(ui);
		command.setParams(params);
		// request blocks while the modal dialog is open, so it runs through async, and the future
		// completes only once the dialog and its confirmation close.
		Future<?> answer = async(() -> new OptionsController().request(command));
		OptionsDialog dialog = waitFor(OptionsDialog.class);
		// The click runs on the event thread and finishes before Guardar is pressed, turning the
		// loaded true into the false asserted below.
		SwingUtilities.invokeAndWait(proxy::doClick);
		click(dialog, "Guardar");
		// Saving opens a confirmation that has to be accepted before the controller call returns.
		click(waitFor(AcceptMessageDialog.class), "Aceptar");
		// Waiting for the call ensures the file has been written before it is read.
		answer.get(10, TimeUnit.SECONDS);

		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(conf.toFile())) {
			saved.load(in);
		}
		assertEquals("false", saved.getProperty("act_proxy"));
		// language is not touched in this test, so finding es_ES again shows that saving keeps the
		// keys the user did not change.
		assertEquals("es_ES", saved.getProperty("language"));
	}

	@Test
	void programsOptionsOpenOnTheGeneralTabWhichSavesProxyAndLanguage(@TempDir Path dir) throws Exception {
		// The process is destroyed in finally, so a failed assertion does not leave it running.
		Process tray = DesktopProgram.start(dir);
		try {
			DesktopProgram.click("Opciones");
			OptionsDialog dialog = waitFor(OptionsDialog.class);
			// The cast expects the first tab of the dialog's tabbed pane to be the general pane,
			// and it fails if that order changes.
			GeneralOptionsPane pane = (GeneralOptionsPane) find(dialog, JTabbedPane.class, null).getComponentAt(0);
			String proxy = ResourceBundle.getBundle("MessagesGUI").getString("config.HabProxy");
			SwingUtilities.invokeAndWait(() -> {
				find(pane, JCheckBox.class, proxy).doClick();
				// The assertions below expect the checkbox click to leave proxy selected and index
				// 1 of the language combo to be saved as en_US.
				find(pane, JComboBox.class, null).setSelectedIndex(1);
			});
			click(dialog, "Guardar");
			click(waitFor(AcceptMessageDialog.class), "Aceptar");

			Properties saved = new Properties();
			// The program writes its settings under home/.esigna/desktop/conf inside the folder it
			// was started on.
			try (InputStream in = new FileInputStream(dir.resolve("home/.esigna/desktop/conf/esigna.properties").toFile())) {
				saved.load(in);
			}
			assertEquals("true", saved.getProperty("act_proxy"));
			assertEquals("en_US", saved.getProperty("language"));
		} finally {
			tray.destroy();
		}
	}

}
