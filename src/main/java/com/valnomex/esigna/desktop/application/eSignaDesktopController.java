/*
 * Controller that the desktop application sends commands to for its tray, message dialogs,
 * progress bars and splash. Its constructor sets the base UI parameters and pairs each command
 * class name with a view class name; eSignaDesktop then requests the tray command. The environment
 * proxy arrives later through a setter and is needed only when the options dialog answers, to push
 * each tab's settings to its modules. finalizeViews closes the views still held in activeViews
 * when the application ends.
 */
package com.valnomex.esigna.desktop.application;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.desktop.application.manager.modules.EnvironmentProxy;
import com.valnomex.esigna.desktop.application.manager.modules.eSignaModuleBase;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.ControllerResponse;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;
import com.valnomex.esigna.desktop.gui.swing.common.MessageDialogCommand;
import com.valnomex.esigna.desktop.gui.swing.common.MessageDialogView;
import com.valnomex.esigna.desktop.gui.swing.options.OptionConfigurationProperties;
import com.valnomex.esigna.desktop.gui.swing.progressbar.ProgressBarCommand;
import com.valnomex.esigna.desktop.gui.swing.progressbar.ProgressBarView;
import com.valnomex.esigna.desktop.gui.swing.progressbarmult.ProgressBarMultipleCommand;
import com.valnomex.esigna.desktop.gui.swing.progressbarmult.ProgressBarMultipleView;
import com.valnomex.esigna.desktop.gui.swing.splash.SplashCommand;
import com.valnomex.esigna.desktop.gui.swing.splash.SplashtView;
import com.valnomex.esigna.desktop.gui.swing.traymessage.TrayMessageControllerCommand;
import com.valnomex.esigna.desktop.gui.swing.traymessage.TrayMessageView;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.UIManager;

/**
 * Controlador de la aplicacion: la bandeja del sistema, los dialogos de mensaje, las barras de progreso y el splash
 * que piden la aplicacion, las descargas y los modulos.
 */
public class eSignaDesktopController extends Controller {

	/**
	 * Null until setEnvironmentProxy is called; the proxy is built with this controller, so it
	 * cannot be passed to the constructor.
	 */
	private EnvironmentProxy environmentProxy;

	public eSignaDesktopController() {
		// eSignaDesktop.applicationName must already be set here; main sets it before the first
		// instance builds this controller.
		this.baseUIParameters = new UIParameters(LanguageFactory.getDefaultIdioma(), Color.WHITE, Color.DARK_GRAY,
				Color.WHITE, Color.DARK_GRAY, UIManager.getFont("Label.font"), "MessagesGUI", eSignaDesktop.applicationName);
		// eSignaDesktop requests TrayMessageControllerCommand, so this pairing must exist before
		// that request.
		registerView(TrayMessageControllerCommand.class.getName(), TrayMessageView.class.getName());
		registerView(MessageDialogCommand.class.getName(), MessageDialogView.class.getName());
		registerView(ProgressBarCommand.class.getName(), ProgressBarView.class.getName());
		registerView(ProgressBarMultipleCommand.class.getName(), ProgressBarMultipleView.class.getName());
		registerView(SplashCommand.class.getName(), SplashtView.class.getName());
	}

	public void setEnvironmentProxy(EnvironmentProxy environmentProxy) {
		this.environmentProxy = environmentProxy;
	}

	/**
	 * Respuesta del dialogo de opciones: la configuracion de cada pestana de modulo pasa a sus modulos y se guarda.
	 */
	@Override
	public void updateControllerResponseCallBack(ControllerResponse response) {
		// A response with no inner response gives null data, so nothing is updated.
		Object data = (response.getResponse() != null) ? response.getResponse().getResponseData() : null;
		if (data instanceof OptionConfigurationProperties && environmentProxy != null) {
			for (eSignaUITab tab : environmentProxy.getEnvironmentModuleConfigTabs()) {
				HashMap<String, String> configuration = ((OptionConfigurationProperties) data)
						.getConfigurationByTabName(tab.getName());
				// Tabs for which the options hold no configuration are skipped, leaving their
				// modules unchanged.
				if (configuration != null) {
					for (eSignaModuleBase module : environmentProxy.getModuleByTabName(tab.getName())) {
						// The update comes before the save so the stored properties hold the new
						// values.
						module.updateConfigurationProperties(configuration);
						environmentProxy.saveModulePropertiesForCurrentEnvironment(module);
					}
				}
			}
		}
	}

	/**
	 * Cierra las vistas abiertas.
	 */
	public void finalizeViews() {
		for (View view : activeViews.values()) {
			// Null entries in activeViews are skipped.
			if (view != null) {
				view.finalizeView();
			}
		}
	}

}
