/*
 * Routes what modules report to the desktop user interface and to the party that asked for each
 * action. A module's status is turned into a ClientStatus and handed to the IStatusNotifier that
 * registerToken stored for the same token, so registration must come first. Tray messages become
 * controller commands, dialog messages become modal dialogs by type, and the options panel is
 * built from the environment's module tabs. A single progress bar lives in a field from
 * onInitializeProgressBar until onFinalizeProgressBar, and the update methods use that field.
 */
package com.valnomex.esigna.desktop.application;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.esignalink.notifier.IStatusNotifier;
import com.valnomex.esigna.desktop.application.manager.modules.EnvironmentProxy;
import com.valnomex.esigna.desktop.application.manager.modules.status.ApplicationCommands;
import com.valnomex.esigna.desktop.application.manager.modules.status.eSignaModuleStatus;
import com.valnomex.esigna.desktop.application.manager.modules.status.eSignaModuleStatusNotifier;
import com.valnomex.esigna.desktop.application.manager.modules.status.message.eSignaModuleStatusDialogMessage;
import com.valnomex.esigna.desktop.application.manager.modules.status.message.eSignaModuleStatusTrayMessage;
import com.valnomex.esigna.desktop.gui.mvc.ControllerResponse;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.swing.common.MessageDialogUtils;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsCommand;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsController;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsUIParameters;
import com.valnomex.esigna.desktop.gui.swing.progressbar.ProgressBar;
import com.valnomex.esigna.desktop.gui.swing.traymessage.TrayMessageBean;
import com.valnomex.esigna.desktop.gui.swing.traymessage.TrayMessageControllerCommand;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.AppStatus;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientStatus;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notificador de estado de la aplicacion para los modulos: el estado de cada token va al notificador de su enlace
 * (pagina o servidor); los mensajes, la barra de progreso y las opciones van a las vistas del controlador de la
 * aplicacion.
 */
public class eSignaDesktopStatusNotifier implements eSignaModuleStatusNotifier {

	/**
	 * Application controller that receives tray commands, owns the message dialogs and the
	 * progress bar, and gets the options response back.
	 */
	private final eSignaDesktopController controller;

	private final EnvironmentProxy environmentProxy;

	/** Notificador de estado de cada token en curso */
	private final Map<String, IStatusNotifier> tokenNotifiers = new ConcurrentHashMap<String, IStatusNotifier>();

	/**
	 * Non-null only between onInitializeProgressBar and onFinalizeProgressBar, which is what
	 * isInitializedProgressBar reports.
	 */
	private ProgressBar progressBar;

	private static final LogToolbox log = LogToolbox.createLogInstance(eSignaDesktopStatusNotifier.class.getName());

	public eSignaDesktopStatusNotifier(eSignaDesktopController controller, EnvironmentProxy environmentProxy) {
		this.controller = controller;
		this.environmentProxy = environmentProxy;
	}

	/**
	 * Registering the same token again replaces the earlier notifier; ConcurrentHashMap rejects a
	 * null token or notifier with a NullPointerException.
	 */
	public void registerToken(String token, IStatusNotifier notifier) {
		tokenNotifiers.put(token, notifier);
	}

	/**
	 * Envia el estado del modulo al notificador del token; el modulo da su token como primer argumento.
	 */
	@Override
	public void updateStatus(String token, eSignaModuleStatus message) {
		try {
			ClientStatus status = new ClientStatus();
			// Statuses are mapped by constant name, for example RUNNING becomes AppStatus.RUNNING.
			// A name that AppStatus lacks makes valueOf throw IllegalArgumentException. A token
			// that was never registered makes get return null. Both cases end in the catch below,
			// so the error is logged and nothing is forwarded.
			status.setAppStatus(AppStatus.valueOf(message.getStatusType().name()));
			status.setStatusCode(message.getStatusCode());
			status.setStatusMessage(message.getStatusMessage());
			status.setSerializedObjectResponse(message.getModuleResponse());
			tokenNotifiers.get(token).updateStatus(token, status);
		} catch (Exception ex) {
			log.errorWithTrace("Error al notificar el estado del token : " + token, ex);
		}
	}

	@Override
	public void showTrayMessage(eSignaModuleStatusTrayMessage message) {
		TrayMessageBean trayMessage = new TrayMessageBean();
		trayMessage.setType(message.getMessageType());
		trayMessage.setTitle(message.getMessageTitle());
		trayMessage.setMessage(message.getMessage());
		ViewParameters params = new ViewParameters();
		params.setViewData(trayMessage);
		TrayMessageControllerCommand trayCommand = new TrayMessageControllerCommand(1);
		trayCommand.setParams(params);
		// The controller shows the tray message. The only input here is the bean wrapped in the
		// view parameters.
		controller.request(trayCommand);
	}

	@Override
	public void showMessageDialog(eSignaModuleStatusDialogMessage message) {
		String title = message.getMessageTitle();
		String text = message.getMessage();
		// Matching is by the int constants. A type that none of the four cases covers gets the
		// information dialog.
		switch (message.getMessageType()) {
		case eSignaModuleStatusDialogMessage.MESSAGE_ACCEPT_TYPE:
			MessageDialogUtils.showAcceptMessageDialog(title, null, text, controller);
			break;
		case eSignaModuleStatusDialogMessage.MESSAGE_QUESTION_TYPE:
			MessageDialogUtils.showQuestionMessageDialog(title, null, text, controller);
			break;
		case eSignaModuleStatusDialogMessage.MESSAGE_WARNING_TYPE:
			MessageDialogUtils.showWarningMessageDialog(title, null, text, controller);
			break;
		case eSignaModuleStatusDialogMessage.MESSAGE_ERROR_TYPE:
			MessageDialogUtils.showErrorMessageDialog(title, null, text, controller);
			break;
		default:
			MessageDialogUtils.showInfoMessageDialog(title, null, text, controller);
		}
	}

	/**
	 * Panel de opciones con las pestanas de configuracion de los modulos del entorno actual.
	 */
	@Override
	public void showMainOptionsPanel(String moduleIdentifier) {
		OptionsUIParameters uiparams = new OptionsUIParameters(controller.getBaseUIParameters());
		uiparams.setLabelTitleIcon("options24.png");
		// The environment supplies the configuration tabs of its modules, so the panel shows only
		// those.
		uiparams.setTabs(environmentProxy.getEnvironmentModuleConfigTabs());
		ViewParameters params = new ViewParameters();
		params.setShowTitle(true);
		params.setUiparams(uiparams);
		OptionsCommand command = new OptionsCommand(3);
		command.setParams(params);
		// A new OptionsController handles each request. A null response means the application
		// controller is not called back.
		ControllerResponse response = new OptionsController().request(command);
		if (response != null) {
			controller.updateControllerResponseCallBack(response);
		}
	}

	@Override
	public void onInitializeProgressBar(int maximunSteps, String progressTitle, String message, URL uRL) {
		// Each call builds a new bar and overwrites the field, so only the latest bar receives
		// later updates.
		progressBar = new ProgressBar(controller);
		progressBar.initProgressBar(maximunSteps, progressTitle, message, uRL, true);
	}

	@Override
	public boolean onUpdateProgressBarMessage(String message) {
		return progressBar.updateProgressBarMessage(message);
	}

	@Override
	public boolean onUpdateProgressBarStep(int currentStep) {
		return progressBar.updateProgressBar(currentStep);
	}

	@Override
	public void onFinalizeProgressBar() {
		progressBar.finalizeProgressBar();
		// Clearing the field makes isInitializedProgressBar return false until the next
		// initialisation.
		progressBar = null;
	}

	@Override
	public boolean isInitializedProgressBar() {
		return progressBar != null;
	}

	@Override
	public String sendApplicationCommand(int applicationCommand, Object... parameters) {
		// Only the close and restart commands have an effect; any other value and the parameters
		// are ignored, and the result is null in every case.
		if (applicationCommand == ApplicationCommands.APPLICATION_CLOSE_COMMAND) {
			eSignaDesktop.closeApplication();
		} else if (applicationCommand == ApplicationCommands.APPLICATION_RESTART_COMMAND) {
			eSignaDesktop.restartApplication();
		}
		return null;
	}

}
