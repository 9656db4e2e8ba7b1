package com.valnomex.esigna.desktop.gui.swing.progressbarmult;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.ControllerResponse;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;

import java.net.URL;

/**
 * 
 * Clase para la gestion de barras de progreso multiples : una barra para el progreso de todo el proceso compuesto, y otra
 * barra para el progreso individual de la tarea actual
 *
 */
public class ProgressBarMultiple {
	private Controller controller;
	private static final LogToolbox log = LogToolbox.createLogInstance(ProgressBarMultiple.class.getName());

	/**
	 * All requests go through this controller. Each call builds a fresh command and parameter
	 * object, so nothing is kept here between calls.
	 */
	public ProgressBarMultiple(Controller controller) {
		this.controller = controller;
	}

	/**
	 * Inicialización de barra de progreso multiple
	 * 
	 * @param numfiles
	 *            numero de ficheros a procesar (controla la barra general)
	 * 
	 * @param progressDialogTitle
	 *            título de la ventana de progreso
	 * 
	 * @param progressDialogMessage
	 *            mensaje principal de la ventana de progreso
	 * 
	 * @param iconImageResourcePath
	 *            ruta del recurso del icono a mostrar en el diálogo
	 * 
	 * @param showCancel
	 *            mostrar botón cancelar
	 */
	public void initProgressBar(int numfiles, String progressDialogTitle, String progressDialogMessage,
	        String iconImageResourcePath, boolean showCancel) {
		// Command type 0 opens the dialog. Any exception is only logged, so the caller gets no
		// sign that the dialog failed to open.
		try {
			// Construir el comando de inicio, parámetros y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(0);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			// Starts from the controller's base UI parameters and adds the dialog options. The
			// casts are needed because the variable is typed as UIParameters.
			UIParameters uiParams = new ProgressBarUIParameters(controller.getBaseUIParameters());
			uiParams.setTitle(progressDialogTitle);
			((ProgressBarUIParameters) uiParams).setAddTitleLabel(true);
			((ProgressBarUIParameters) uiParams).setLabelTitle(progressDialogMessage);
			((ProgressBarUIParameters) uiParams).setNumFiles(numfiles);
			((ProgressBarUIParameters) uiParams).setShowCancelButton(showCancel);
			((ProgressBarUIParameters) uiParams).setLabelTitleIcon(iconImageResourcePath);
			params.setUiparams(uiParams);
			progressCommand.setParams(params);
			// The response is not inspected here, unlike in the update methods.
			controller.request(progressCommand);
		} catch (Exception ex) {
			log.errorWithTrace("Error al iniciar la barra de progreso", ex);
		}
	}

	/**
	 * Inicialización de barra de progreso multiple
	 * 
	 * @param numfiles
	 *            numero de ficheros a procesar (controla la barra general)
	 * 
	 * @param progressDialogTitle
	 *            título de la ventana de progreso
	 * 
	 * @param progressDialogMessage
	 *            mensaje principal de la ventana de progreso
	 * 
	 * @param iconImageResourcePath
	 *            URL del icono a mostrar en el diálogo progreso
	 * 
	 * @param showCancel
	 *            mostrar botón cancelar
	 */
	public void initProgressBar(int numfiles, String progressDialogTitle, String progressDialogMessage, URL iconImageResourcePath,
	        boolean showCancel) {
		// Same as the other overload, except that the icon arrives as a URL and goes through
		// setLabelResourceURLIcon instead of a resource path.
		try {
			// Construir el comando de inicio, parámetros y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(0);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			UIParameters uiParams = new ProgressBarUIParameters(controller.getBaseUIParameters());
			uiParams.setTitle(progressDialogTitle);
			((ProgressBarUIParameters) uiParams).setAddTitleLabel(true);
			((ProgressBarUIParameters) uiParams).setLabelTitle(progressDialogMessage);
			((ProgressBarUIParameters) uiParams).setNumFiles(numfiles);
			((ProgressBarUIParameters) uiParams).setShowCancelButton(showCancel);
			((ProgressBarUIParameters) uiParams).setLabelResourceURLIcon(iconImageResourcePath);
			params.setUiparams(uiParams);
			progressCommand.setParams(params);
			controller.request(progressCommand);
		} catch (Exception ex) {
			log.errorWithTrace("Error al iniciar la barra de progreso", ex);
		}
	}

	/**
	 * 
	 * Actualizar tarea individual
	 * 
	 * @param numTasks
	 *            tamaño asignado a la tarea individual
	 * 
	 * @return booleano (true si ok)
	 */
	public boolean updateProgressBarIndividualParamTaskSize(int numTasks) {
		// Stays true unless the controller answers with a non-zero response code. An exception is
		// logged and leaves it true.
		boolean update = true;
		try {
			// Construir el comando de actualizacion y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(1);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			params.setUiparams(controller.getBaseUIParameters());
			// Data type 1 is the only thing that separates this request from
			// updateIndividualProgressBar, which leaves the type unset.
			params.setViewDataType(1);
			params.setViewData(numTasks);
			// false targets the individual bar; the overall variant below sends true.
			params.setUpdateOverall(false);
			progressCommand.setParams(params);
			ControllerResponse resp = controller.request(progressCommand);
			if (resp.getResponse().getResponseCode() != eSignaUIDialog.RESP_OK) {
				update = false;
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error actualizando progreso", ex);
		}
		return update;
	}

	/**
	 * 
	 * Actualizar tarea general
	 * 
	 * @param numTasks
	 *            tamaño asignado a la tarea general
	 * 
	 * @return booleano (true si ok)
	 */
	public boolean updateProgressBarOverallParamTaskSize(int numTasks) {
		// Same result rule as the individual task-size update: only a non-zero response code
		// returns false.
		boolean update = true;
		try {
			// Construir el comando de actualizacion y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(1);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			params.setUiparams(controller.getBaseUIParameters());
			params.setViewDataType(1);
			params.setViewData(numTasks);
			params.setUpdateOverall(true);
			progressCommand.setParams(params);
			ControllerResponse resp = controller.request(progressCommand);
			if (resp.getResponse().getResponseCode() != eSignaUIDialog.RESP_OK) {
				update = false;
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error actualizando progreso", ex);
		}
		return update;
	}

	/**
	 * Actualizacion de la barra de progreso individual (a nivel de tarea a realizar)
	 * 
	 * @param totalFiles
	 *            ficheros procesados hasta el momento
	 * 
	 * @return booleano (true si ok)
	 */
	public boolean updateIndividualProgressBar(int totalFiles) {
		boolean update = true;
		try {
			// Construir el comando de actualizacion y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(1);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			params.setUiparams(controller.getBaseUIParameters());
			// No data type is set here. That is what separates this request from
			// updateProgressBarIndividualParamTaskSize.
			params.setViewData(totalFiles);
			params.setUpdateOverall(false);
			progressCommand.setParams(params);
			ControllerResponse resp = controller.request(progressCommand);
			if (resp.getResponse().getResponseCode() != eSignaUIDialog.RESP_OK) {
				update = false;
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error actualizando progreso", ex);
		}
		return update;
	}

	/**
	 * Actualización de la barra de proceso general
	 * 
	 * @param totalFiles
	 *            valor del paso de la barra
	 * 
	 * @return booleano (true si ok)
	 */
	public boolean updateOverallProgressBar(int totalFiles) {
		boolean update = true;
		try {
			// Construir el comando de actualizacion y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(1);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			params.setUiparams(controller.getBaseUIParameters());
			// Same request as updateIndividualProgressBar, but with updateOverall set to true.
			params.setViewData(totalFiles);
			params.setUpdateOverall(true);
			progressCommand.setParams(params);
			ControllerResponse resp = controller.request(progressCommand);
			if (resp.getResponse().getResponseCode() != eSignaUIDialog.RESP_OK) {
				update = false;
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error actualizando progreso", ex);
		}
		return update;
	}

	/**
	 * Actualizacion del texto descriptivo de la tarea individual
	 * 
	 * @param message
	 *            descripcion de la tarea actual
	 * 
	 * @return booleano (true si ok)
	 */
	public boolean updateIndividualProgressBarMessage(String message) {
		boolean update = true;
		try {
			// Construir el comando de actualizacion y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(1);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			params.setUiparams(controller.getBaseUIParameters());
			// Only the String payload is set, with no data type and no updateOverall flag.
			// updateOverallProgressBarMessage builds the same request with updateOverall set to true.
			params.setViewData(message);
			progressCommand.setParams(params);
			ControllerResponse resp = controller.request(progressCommand);
			if (resp.getResponse().getResponseCode() != eSignaUIDialog.RESP_OK) {
				update = false;
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error actualizando progreso", ex);
		}
		return update;
	}

	/**
	 * Actualizacion del texto descriptivo del proceso general
	 * 
	 * @param message
	 *            descripcion del proceso general
	 * 
	 * @return booleano (true si ok)
	 */
	public boolean updateOverallProgressBarMessage(String message) {
		boolean update = true;
		try {
			// Construir el comando de actualizacion y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(1);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			params.setUiparams(controller.getBaseUIParameters());
			params.setViewData(message);
			params.setUpdateOverall(true);
			progressCommand.setParams(params);
			ControllerResponse resp = controller.request(progressCommand);
			if (resp.getResponse().getResponseCode() != eSignaUIDialog.RESP_OK) {
				update = false;
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error actualizando progreso", ex);
		}
		return update;
	}

	/**
	 * Cerrar la barra de progreso
	 * 
	 */
	public void finalizeProgressBar() {
		// Command type 2 closes the dialog. Failures are only logged and the response is ignored.
		try {
			// Construir el comando de fin, parámetros y establecer en view
			ProgressBarMultipleCommand progressCommand = new ProgressBarMultipleCommand(2);
			ProgressBarMultipleViewParameters params = new ProgressBarMultipleViewParameters();
			params.setUiparams(controller.getBaseUIParameters());
			progressCommand.setParams(params);
			controller.request(progressCommand);
		} catch (Exception ex) {
			log.errorWithTrace("Error al finalizar barra de progreso ", ex);
		}
	}

}
