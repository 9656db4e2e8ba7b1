/*
 * A Task that, when run, takes the configuration file path of the module it was given and checks
 * whether that file exists. Any exception is logged rather than thrown. The five-argument
 * constructor stores the module, action, message and application home. The one-argument
 * constructor leaves them null, so the module lookup is skipped.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink.errornotification;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.api.Task;
import com.valnomex.esigna.desktop.application.manager.modules.eSignaModuleBase;
import com.valnomex.esigna.desktop.gui.mvc.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IssueNotificationError extends Task {

	private eSignaModuleBase module;
	protected String action;
	protected String descriptionMessage;
	protected String aplicationHome;
	protected String environmentURL;

	// LOG instance
	private static LogToolbox log = LogToolbox.createLogInstance(IssueNotificationError.class.getName());

	public IssueNotificationError(Controller controller) {
		super(controller);
	}

	public IssueNotificationError(eSignaModuleBase module, String action, String descriptionMessage, String aplicationHome, Controller controller) {
		super(controller);
		this.module = module;
		this.action = action;
		this.descriptionMessage = descriptionMessage;
		this.aplicationHome = aplicationHome;
	}

	@Override
	public void run() {
		try {
			// Exceptions are caught here so run never propagates them to whatever executes the
			// task.
			recoverInfoFiles();
		} catch (Exception ex) {
			log.errorWithTrace("Error al enviar notificacion del error", ex);
		}
	}

	/**
	 * Recupera fichero de informacion si existe
	 * @return
	 */
	private List<File> recoverInfoFiles() {
		List<File> fileList = new ArrayList<File>();
		try {
			// With no module, an empty list is returned.
			if (module != null) {
				// Comprobamos el fichero de configuracion del plugin
				String moduleConfigPath = module.getModuleConfigPath();
				File moduleConfigFilePath = new File(moduleConfigPath);
				if (moduleConfigFilePath.exists()) {
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al recuperar lista de ficheros de informacion", ex);
		}
		return fileList;
	}
}
