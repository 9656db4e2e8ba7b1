package com.valnomex.esigna.desktop.service.server;

import com.valnomex.esigna.desktop.application.manager.modules.BaseParameters;
import com.valnomex.esigna.desktop.application.manager.modules.eSignaModuleBase;
import com.valnomex.esigna.desktop.application.manager.modules.status.eSignaModuleStatus.StatusType;

import java.util.HashMap;

/**
 * Stand-in for a module of the E-SIGNA platform (the platform's modules are not part of this product). The
 * DesktopService stand-in packs it with its {@code modules.xml} (beside it) into the module jar it serves. Its
 * action reports that it runs, steps a progress bar and answers with the server's default locale it was given.
 */
public class EchoModule extends eSignaModuleBase {

	private static final int STEPS = 3;

	@Override
	public void performAction(String action, HashMap<String, Object> parameters) {
		updateStatus(action, StatusType.RUNNING, 0, "Accion " + action + " en curso", null);
		onInitializeProgressBar(STEPS, getModuleName(), "Accion " + action, null);
		try {
			for (int step = 1; step <= STEPS; step++) {
				Thread.sleep(200);
				onUpdateProgressBarStep(step);
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		onFinalizeProgressBar();
		updateStatus(action, StatusType.SUCCESS, 0, "Accion " + action + " realizada",
				"locale=" + parameters.get(BaseParameters.PARAM_SERVER_DEFAULT_LOCALE));
	}

}
