/*
 * A task that drives the splash view through its controller by sending SplashCommand view types: 0
 * loads, 1 updates and 2 finalizes. run triggers the load with the message given at construction,
 * and cancel triggers the finalize. Each step builds fresh ViewParameters. Load and update wrap
 * the controller's base UI parameters in SplashUIParameters, while finalize passes the base
 * parameters unchanged. Failures are logged and never rethrown.
 */
package com.valnomex.esigna.desktop.gui.swing.splash;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.api.Task;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;

public class Splash extends Task {

	private static final LogToolbox log = LogToolbox
			.createLogInstance(Splash.class.getName());

	private String splashMessage;

	public Splash(Controller controller, String splashMessage) {
		super(controller);
		this.splashMessage = splashMessage;
	}

	@Override
	public void run() {
		try {
			initSplash();
		} catch (Exception ex) {
			log.errorWithTrace("Error durante la ejecucion de la tarea", ex);
		}
	}

	private void initSplash() {
		try {
			// view command type 0: load
			SplashCommand scommand = new SplashCommand(0);

			ViewParameters vparams = new ViewParameters();
			SplashUIParameters splashUIParameters = new SplashUIParameters(
					controller.getBaseUIParameters());
			// Only the load step sets the message, because that is when the dialog and its label
			// are created.
			splashUIParameters.setSplashMessage(splashMessage);
			vparams.setUiparams(splashUIParameters);
			scommand.setParams(vparams);
			controller.request(scommand);
		} catch (Exception ex) {
			log.errorWithTrace("Error al iniciar el Splash", ex);
		}
	}

	protected void updateSplash() {
		try {
			// view command type 1: update
			SplashCommand scommand = new SplashCommand(1);

			// No message is set here, so the update command carries SplashUIParameters with a null
			// splash message.
			ViewParameters vparams = new ViewParameters();
			SplashUIParameters splashUIParameters = new SplashUIParameters(
					controller.getBaseUIParameters());
			vparams.setUiparams(splashUIParameters);
			scommand.setParams(vparams);
			controller.request(scommand);
		} catch (Exception ex) {
			log.errorWithTrace("Error al iniciar el Splash", ex);
		}
	}

	private void finalizeSplash() {
		try {
			// view command type 2: finalize
			SplashCommand scommand = new SplashCommand(2);
			ViewParameters vparams = new ViewParameters();
			// Finalize needs no splash-specific settings, so the plain base parameters are sent.
			vparams.setUiparams(controller.getBaseUIParameters());
			scommand.setParams(vparams);
			controller.request(scommand);
		} catch (Exception ex) {
			log.errorWithTrace("Error al finalizar el Splash", ex);
		}
	}

	@Override
	public void cancel() {
		// Cancelling the task closes the splash by sending the finalize command.
		finalizeSplash();
	}

}
