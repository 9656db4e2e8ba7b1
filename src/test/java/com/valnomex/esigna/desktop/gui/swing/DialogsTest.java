/*
 * Opens each dialog of the Swing framework the way its callers do: through a controller's request,
 * a MessageDialogUtils method, or setVisible on a dialog built directly. In every case the opening
 * call blocks, so it runs through SwingDriver.async while the test waits for the window, clicks a
 * button by its label and reads the returned code or data. One test starts the tray program as a
 * separate process through DesktopProgram and drives its menu. The class timeout of 60 seconds
 * bounds the loops that have no deadline of their own.
 */
package com.valnomex.esigna.desktop.gui.swing;

import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.async;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.click;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.find;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.uiParameters;
import static com.valnomex.esigna.desktop.gui.swing.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.api.gui.nameDialog;
import com.valnomex.esigna.desktop.application.DesktopProgram;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.ControllerResponse;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.about.AboutCommand;
import com.valnomex.esigna.desktop.gui.swing.about.AboutController;
import com.valnomex.esigna.desktop.gui.swing.about.AboutDialog;
import com.valnomex.esigna.desktop.gui.swing.about.AboutUIParameters;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;
import com.valnomex.esigna.desktop.gui.swing.common.AcceptMessageDialog;
import com.valnomex.esigna.desktop.gui.swing.common.ErrorMessageDialog;
import com.valnomex.esigna.desktop.gui.swing.common.InfoMessageDialog;
import com.valnomex.esigna.desktop.gui.swing.common.MessageDialogController;
import com.valnomex.esigna.desktop.gui.swing.common.MessageDialogUtils;
import com.valnomex.esigna.desktop.gui.swing.common.QuestionMessageDialog;
import com.valnomex.esigna.desktop.gui.swing.common.WarningMessageDialog;
import com.valnomex.esigna.desktop.gui.swing.modules.ModuleBean;
import com.valnomex.esigna.desktop.gui.swing.modules.ModuleCommand;
import com.valnomex.esigna.desktop.gui.swing.modules.ModuleController;
import com.valnomex.esigna.desktop.gui.swing.modules.ModuleInfoDialog;
import com.valnomex.esigna.desktop.gui.swing.modules.ModulesDialog;
import com.valnomex.esigna.desktop.gui.swing.notificationerror.ErrorNotificationDialog;
import com.valnomex.esigna.desktop.gui.swing.options.OptionConfigurationProperties;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsCommand;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsController;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsDialog;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsUIParameters;
import com.valnomex.esigna.desktop.gui.swing.splash.Splash;
import com.valnomex.esigna.desktop.gui.swing.splash.SplashController;
import com.valnomex.esigna.desktop.gui.swing.splash.SplashDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Each dialog of the framework opens from the entry its callers use, takes a button press and answers. */
@Timeout(60)
class DialogsTest {

	/**
	 * Every dialog gets its title shown; only the UI parameters and the view data vary.
	 */
	private static ViewParameters params(UIParameters ui, Object data) {
		ViewParameters params = new ViewParameters();
		params.setShowTitle(true);
		params.setUiparams(ui);
		params.setViewData(data);
		return params;
	}

	/**
	 * The helper shows a dialog asynchronously, waits for a window of the given class, clicks the
	 * button and returns the value the opening call produced within 10 seconds.
	 */
	private static <W extends Window> int answer(Callable<Integer> show, Class<W> dialog, String button)
			throws Exception {
		Future<Integer> answer = async(show);
		click(waitFor(dialog), button);
		return answer.get(10, TimeUnit.SECONDS);
	}

	@Test
	void about() throws Exception {
		AboutUIParameters ui = new AboutUIParameters(uiParameters());
		ui.setAppName("eSignaDesktop");
		ui.setAppVersion("1.0.0");
		AboutCommand command = new AboutCommand(3);
		command.setParams(params(ui, null));
		Future<ControllerResponse> answer = async(() -> new AboutController().request(command));
		AboutDialog dialog = waitFor(AboutDialog.class);
		click(dialog, "Aceptar");
		assertNotNull(answer.get(10, TimeUnit.SECONDS).getResponse());
		assertEquals(eSignaUIDialog.RESP_OK, dialog.getDialogResponse());
	}

	@Test
	void aboutFromTheProgramsTrayShowsTheVersionOfItsStart(@TempDir Path dir) throws Exception {
		// The tray program runs as its own process and is stopped in finally even when the check
		// fails.
		Process tray = DesktopProgram.start(dir);
		try {
			DesktopProgram.click("Acerca de");
			AboutDialog dialog = waitFor(AboutDialog.class);
			// The About dialog must hold a label whose text is exactly "1.0", the version the
			// program was started with.
			assertTrue(shows(dialog, "1.0"));
			click(dialog, "Aceptar");
		} finally {
			tray.destroy();
		}
	}

	/**
	 * The search runs depth first through all nested components. It matches label text exactly, so
	 * "1.0.0" would not count as "1.0".
	 */
	private static boolean shows(Container root, String text) {
		for (Component c : root.getComponents()) {
			if ((c instanceof JLabel && text.equals(((JLabel) c).getText())) || (c instanceof Container && shows((Container) c, text))) {
				return true;
			}
		}
		return false;
	}

	@Test
	void wrappedMessageKeepsItsDialogOnTheScreen() throws Exception {
		Controller controller = new MessageDialogController();
		controller.setBaseUIParameters(uiParameters());
		// A long message forces the text to wrap, and each dialog type must still be shorter than
		// the screen.
		String m = "Existe una version nueva de la aplicacion. Desea descargarla e instalarla ahora? La aplicacion se cerrara para instalarla.";
		fitsTheScreen(() -> MessageDialogUtils.showAcceptMessageDialog("t", null, m, controller), AcceptMessageDialog.class);
		fitsTheScreen(() -> MessageDialogUtils.showInfoMessageDialog("t", null, m, controller), InfoMessageDialog.class);
		fitsTheScreen(() -> MessageDialogUtils.showWarningMessageDialog("t", null, m, controller), WarningMessageDialog.class);
		fitsTheScreen(() -> MessageDialogUtils.showQuestionMessageDialog("t", null, m, controller), QuestionMessageDialog.class);
	}

	private static <W extends Window> void fitsTheScreen(Callable<Integer> show, Class<W> type) throws Exception {
		Future<Integer> answer = async(show);
		W dialog = waitFor(type);
		// Only the height is checked, against the default toolkit's screen size; the dialog's type
		// name labels a failure.
		assertTrue(dialog.getHeight() < Toolkit.getDefaultToolkit().getScreenSize().height, type.getSimpleName());
		click(dialog, "Aceptar");
		answer.get(10, TimeUnit.SECONDS);
	}

	@Test
	void messageDialogsAnswerTheirButton() throws Exception {
		Controller controller = new MessageDialogController();
		controller.setBaseUIParameters(uiParameters());
		// Accept and Question dialogs return RESP_OK for "Aceptar". Info, Warning and Error
		// dialogs return RESP_CANCEL for the same button, because closing them is not a
		// confirmation.
		assertEquals(MessageDialogUtils.RESP_OK, answer(
				() -> MessageDialogUtils.showAcceptMessageDialog("t", null, "m", controller),
				AcceptMessageDialog.class, "Aceptar"));
		assertEquals(MessageDialogUtils.RESP_CANCEL, answer(
				() -> MessageDialogUtils.showInfoMessageDialog("t", null, "m", controller),
				InfoMessageDialog.class, "Aceptar"));
		assertEquals(MessageDialogUtils.RESP_CANCEL, answer(
				() -> MessageDialogUtils.showWarningMessageDialog("t", null, "m", controller),
				WarningMessageDialog.class, "Aceptar"));
		assertEquals(MessageDialogUtils.RESP_CANCEL, answer(
				() -> MessageDialogUtils.showErrorMessageDialog("t", null, "<html><b>m</b></html>", controller),
				ErrorMessageDialog.class, "Aceptar"));
		assertEquals(MessageDialogUtils.RESP_OK, answer(
				() -> MessageDialogUtils.showQuestionMessageDialog("t", null, "m", controller),
				QuestionMessageDialog.class, "Aceptar"));

		// The caller's own check box goes into the question dialog. Clicking the first check box
		// found there must therefore select this box.
		JCheckBox never = new JCheckBox("No volver a preguntar");
		Future<Integer> question = async(
				() -> MessageDialogUtils.showQuestionMessageDialog("t", null, "m", never, controller));
		QuestionMessageDialog dialog = waitFor(QuestionMessageDialog.class);
		SwingUtilities.invokeAndWait(() -> find(dialog, JCheckBox.class, null).doClick());
		click(dialog, "Cancelar");
		assertEquals(MessageDialogUtils.RESP_CANCEL, question.get(10, TimeUnit.SECONDS));
		assertTrue(never.isSelected());
	}

	@Test
	void modulesListShowsInfoAndReturnsTheModulesToDelete() throws Exception {
		ModuleBean module = new ModuleBean();
		module.setModuleName("firma");
		module.setAction("sign");
		module.setArtifactId("firma-module");
		UIParameters ui = uiParameters();
		ModuleCommand command = new ModuleCommand();
		command.setParams(params(ui, Arrays.asList(module)));
		Future<ControllerResponse> answer = async(() -> new ModuleController().request(command));
		ModulesDialog dialog = waitFor(ModulesDialog.class);
		JTable table = find(dialog, JTable.class, null);
		// A row must be selected before Información and Eliminar, since both act on the selection.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));

		click(dialog, "Información");
		ModuleInfoDialog infoDialog = waitFor(ModuleInfoDialog.class);
		assertNotNull(find(infoDialog, javax.swing.JLabel.class, null));
		click(infoDialog, "Cerrar");

		// Eliminar ends the dialog with RESP_OK, and the data is the list of selected modules.
		click(dialog, "Eliminar");
		ViewResponse response = answer.get(10, TimeUnit.SECONDS).getResponse();
		assertEquals(eSignaUIDialog.RESP_OK, response.getResponseCode());
		assertEquals(Arrays.asList(module), response.getResponseData());
	}

	@Test
	void optionsSavesEveryTab() throws Exception {
		// The tab always saves the single pair "clave" = "valor" and ignores updates to its
		// properties.
		eSignaUITab tab = new eSignaUITab() {
			@Override
			public HashMap<String, String> onSave() {
				HashMap<String, String> saved = new HashMap<String, String>();
				saved.put("clave", "valor");
				return saved;
			}

			@Override
			public void onUpdateTabProperties(HashMap<String, String> tabProperties) {
			}
		};
		tab.setName("Firma");
		OptionsUIParameters ui = new OptionsUIParameters(uiParameters());
		ui.setTabs(Arrays.asList(tab));
		OptionsCommand command = new OptionsCommand(3);
		command.setParams(params(ui, null));
		Future<ControllerResponse> answer = async(() -> new OptionsController().request(command));

		// Guardar is followed by a confirmation that must be accepted before request returns.
		click(waitFor(OptionsDialog.class), "Guardar");
		click(waitFor(AcceptMessageDialog.class), "Aceptar");
		OptionConfigurationProperties saved = (OptionConfigurationProperties) answer.get(10, TimeUnit.SECONDS)
				.getResponse().getResponseData();
		// Saved settings are grouped by tab name, so the tab's pair is found under "Firma".
		assertEquals("valor", saved.getConfigurationByTabName("Firma").get("clave"));
	}

	@Test
	void errorNotificationSendsOrCancels() throws Exception {
		// A new dialog is built for each button, so "Enviar" must give RESP_OK and "Cancelar"
		// RESP_CANCEL.
		for (String button : new String[] { "Enviar", "Cancelar" }) {
			UIParameters ui = uiParameters();
			ErrorNotificationDialog dialog = new ErrorNotificationDialog(null, true, ui.getLanguage(),
					ui.getBackgroundColor(), ui.getForegroundColor(), ui.getContainerColor(), ui.getLabelColor(),
					ui.getFont(), true, "Informar error", null, null, "error");
			int response = answer(() -> {
				dialog.setVisible(true);
				return dialog.getDialogResponse();
			}, ErrorNotificationDialog.class, button);
			assertEquals(button.equals("Enviar") ? eSignaUIDialog.RESP_OK : eSignaUIDialog.RESP_CANCEL, response);
		}
	}

	@Test
	void nameDialogStaysOpenWhenAcceptedWithNoName() throws Exception {
		nameDialog dialog = new nameDialog((Frame) null, true);
		Future<String> answer = async(() -> {
			dialog.setVisible(true);
			return dialog.getName();
		});
		// Accepting with no name opens a JOptionPane notice instead of closing the dialog.
		click(waitFor(nameDialog.class), "Aceptar");
		Window notice = null;
		// The loop polls all windows every 50 ms until one that is showing contains a JOptionPane.
		// It has no deadline of its own, so only the class timeout stops it.
		while (notice == null) {
			for (Window window : Window.getWindows()) {
				notice = window.isShowing() && find(window, JOptionPane.class, null) != null ? window : notice;
			}
			Thread.sleep(50);
		}
		// The notice's first button closes it.
		SwingUtilities.invokeAndWait(find(notice, JButton.class, null)::doClick);
		// An empty task on the event thread only returns after the events queued by closing the
		// notice have run. The showing check after it therefore sees their effect.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(dialog.isShowing());
		find(dialog, JTextField.class, null).setText("firma");
		click(dialog, "Aceptar");
		// After a name is typed and accepted, the dialog closes and getName returns the typed
		// text.
		assertEquals("firma", answer.get(10, TimeUnit.SECONDS));
	}

	@Test
	void splashShowsUntilTheTaskIsCancelled() throws Exception {
		Controller controller = new SplashController();
		controller.setBaseUIParameters(uiParameters());
		// The splash runs on its own thread. cancel() must hide the dialog and let the thread end
		// within the 10-second join.
		Splash splash = new Splash(controller, "Conectando con el servidor");
		splash.start();
		SplashDialog dialog = waitFor(SplashDialog.class);
		splash.cancel();
		splash.join(10000);
		assertFalse(dialog.isShowing());
		assertFalse(splash.isAlive());
	}

}
