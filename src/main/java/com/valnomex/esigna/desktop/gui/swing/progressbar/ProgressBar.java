package com.valnomex.esigna.desktop.gui.swing.progressbar;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.ControllerResponse;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;

import java.net.URL;

/**
 * Clase que representa una barra de progreso
 * 
 * 
 */
public class ProgressBar {

    private Controller controller;

    private static final LogToolbox log = LogToolbox
	    .createLogInstance(ProgressBar.class.getName());

    public ProgressBar(Controller controller) {
	this.controller = controller;
    }

    /**
     * Se inicializa la barra de progreso con el número de documentos y el icono
     * Indicado
     * 
     * @param numfiles
     *            número de documentos a enviar
     * @param iconImageResourcePath
     *            icono que acompaña a la barra de progreso (opcional)
     */
    public void initProgressBar(int numfiles, String progressDialogTitle,
	    String progressDialogMessage, String iconImageResourcePath,
	    boolean showCancel) {

	// Any failure while building or sending the request is only logged. The caller gets no sign
	// that the dialog was not created.
	try {
	    // Command type 0 is the type this class sends to create the dialog. The update methods
	    // send 1 and finalizeProgressBar sends 2.
	    ProgressBarCommand progressCommand = new ProgressBarCommand(0);
	    ViewParameters params = new ViewParameters();

	    // Built as ProgressBarUIParameters, so the casts below always succeed.
	    // ProgressBarView.loadView casts it back and needs this type.
	    UIParameters uiParams = new ProgressBarUIParameters(
		    controller.getBaseUIParameters());
	    uiParams.setTitle(progressDialogTitle);
	    ((ProgressBarUIParameters) uiParams).setAddTitleLabel(true);

	    ((ProgressBarUIParameters) uiParams)
		    .setLabelTitle(progressDialogMessage);
	    ((ProgressBarUIParameters) uiParams).setNumFiles(numfiles);
	    ((ProgressBarUIParameters) uiParams).setShowCancelButton(showCancel);

	    ((ProgressBarUIParameters) uiParams)
		    .setLabelTitleIcon(iconImageResourcePath);

	    // ProgressBarView looks up the icon name set above with
	    // ProgressBarDialog.class.getResource. A name without a leading '/' is relative to that
	    // class's package, and a missing resource only drops the icon.
	    params.setUiparams(uiParams);
	    progressCommand.setParams(params);
	    controller.request(progressCommand);
	} catch (Exception ex) {
	    log
		    .errorWithTrace("Error al iniciar la barra de progreso", ex);
	}
    }

    /**
     * Se inicializa la barra de progreso con el número de documentos y el icono
     * Indicado
     * 
     * @param numfiles
     *            número de documentos a enviar
     * @param iconImageResourcePath
     *            URL del icono que acompaña a la barra de progreso (opcional)
     */
    public void initProgressBar(int numfiles, String progressDialogTitle,
	    String progressDialogMessage, URL iconImageResourcePath,
	    boolean showCancel) {

	try {
	    ProgressBarCommand progressCommand = new ProgressBarCommand(0);
	    ViewParameters params = new ViewParameters();

	    UIParameters uiParams = new ProgressBarUIParameters(
		    controller.getBaseUIParameters());
	    uiParams.setTitle(progressDialogTitle);
	    ((ProgressBarUIParameters) uiParams).setAddTitleLabel(true);

	    ((ProgressBarUIParameters) uiParams)
		    .setLabelTitle(progressDialogMessage);
	    ((ProgressBarUIParameters) uiParams).setNumFiles(numfiles);
	    ((ProgressBarUIParameters) uiParams).setShowCancelButton(showCancel);

	    ((ProgressBarUIParameters) uiParams)
		    .setLabelResourceURLIcon(iconImageResourcePath);

	    // In ProgressBarView an icon URL takes precedence over any icon name the parameters carry.
	    params.setUiparams(uiParams);
	    progressCommand.setParams(params);
	    controller.request(progressCommand);
	} catch (Exception ex) {
	    log
		    .errorWithTrace("Error al iniciar la barra de progreso", ex);
	}
    }

    /**
     * Cambia el número total de tareas de la barra de progreso
     * 
     * @param numTasks
     *            número de tareas
     */
    public boolean updateProgressBarParamTaskSize(int numTasks) {

	// Starts true and is cleared only by a non-zero response code. An exception is logged and the
	// method still returns true.
	boolean update = true;
	try {
	    ProgressBarCommand progressCommand = new ProgressBarCommand(1);
	    ViewParameters params = new ViewParameters();
	    // ProgressBarView.updateView reads only the view data and its type, so the base parameters
	    // suffice here.
	    params.setUiparams(controller.getBaseUIParameters());
	    // tipo de dato: número de tareas
	    params.setViewDataType(1);
	    // Data type 1 with an Integer makes ProgressBarView call setTask, which replaces the bar's
	    // maximum.
	    params.setViewData(numTasks);

	    progressCommand.setParams(params);
	    // Any response code other than 0 is reported to the caller as false.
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
     * Actualiza la barra de progreso
     * 
     * @param totalFiles
     *            iteración actual procesada
     */
    public boolean updateProgressBar(int totalFiles) {

	boolean update = true;
	try {
	    ProgressBarCommand progressCommand = new ProgressBarCommand(1);
	    ViewParameters params = new ViewParameters();
	    // The view data type is left as created. ProgressBarView moves the bar for an Integer only
	    // when that type is 0, and JProgressBar clamps the value to its range.
	    params.setUiparams(controller.getBaseUIParameters());
	    // número de fichero firmado en el proceso
	    params.setViewData(totalFiles);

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
     * Actualiza el mensaje de la barra de progreso
     * 
     * @param message
     *            que se muestra en el la barra de progreso
     */
    public boolean updateProgressBarMessage(String message) {

	boolean update = true;
	try {
	    ProgressBarCommand progressCommand = new ProgressBarCommand(1);
	    ViewParameters params = new ViewParameters();
	    params.setUiparams(controller.getBaseUIParameters());
	    // A String with data type 0 replaces the label text. With any other type it is ignored.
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
     * Finaliza la barra de progreso
     * 
     */
    public void finalizeProgressBar() {
	try {
	    // Exceptions are only logged, so a failed close is invisible to the caller.
	    ProgressBarCommand progressCommand = new ProgressBarCommand(2);
	    ViewParameters params = new ViewParameters();
	    params.setUiparams(controller.getBaseUIParameters());
	    progressCommand.setParams(params);
	    controller.request(progressCommand);
	} catch (Exception ex) {
	    log.errorWithTrace("Error al finalizar barra de progreso ", ex);
	}
    }
}
