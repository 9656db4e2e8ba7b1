package com.valnomex.esigna.desktop.gui.swing.progressbar;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;

import javax.swing.ImageIcon;

/**
 * Muestra una barra de progreso
 * 
 * 
 */
public class ProgressBarView extends BaseView {

    /**
     * Created by loadView. Every other method dereferences it, so loadView with non-null
     * parameters must come first.
     */
    private ProgressBarDialog progressBarDialog; // barra de progreso
    private ViewParameters viewParams;

    private static final LogToolbox log = LogToolbox
	    .createLogInstance(ProgressBarView.class.getName());

    /**
     * Carga la vista de barra de progreso
     */
    @Override
    public void loadView(ViewParameters parameters) {

	this.viewParams = parameters;

	// With null parameters no dialog is built, and any previous one is kept.
	if (viewParams != null) {
	    // Requires ProgressBarUIParameters, as ProgressBar.initProgressBar sends. Any other type
	    // throws ClassCastException.
	    ProgressBarUIParameters uiparams = (ProgressBarUIParameters) viewParams
		    .getUiparams();

	    ImageIcon icon = null;

	    // A URL icon wins over a resource name. A null or empty name means no icon.
	    if (uiparams.getLabelResourceURLIcon() != null) {
		icon = new ImageIcon(uiparams.getLabelResourceURLIcon());
	    } else if (uiparams.getLabelTitleIcon() != null
		    && !uiparams.getLabelTitleIcon().isEmpty()) {

		// A missing resource yields a null URL and ImageIcon throws. The error is logged and the
		// dialog is built without an icon.
		try {
		    icon = new ImageIcon(ProgressBarDialog.class
			    .getResource(uiparams.getLabelTitleIcon()));
		} catch (Exception ex) {
		    log.errorWithTrace("Error al buscar recurso : "
			    + uiparams.getLabelTitleIcon(), ex);
		}
	    }

	    // Non-modal and without a parent, so showing it does not block the calling thread.
	    progressBarDialog = new ProgressBarDialog(null, false, uiparams
		    .getLanguage(), uiparams.getBackgroundColor(), uiparams
		    .getForegroundColor(), uiparams.getContainerColor(),
		    uiparams.getLabelColor(), uiparams.getFont(), true,
		    uiparams.getTitle(), uiparams.getI18nBundle(), uiparams
			    .getNumFiles(), uiparams.isAddTitleLabel(),
		    uiparams.getLabelTitle(), icon, uiparams
			    .isShowCancelButton());
	    
	    progressBarDialog.setAlwaysOnTop(true);

	}
    }

    /**
     * Actualiza el progreso que va realizando la barra de progreso el modo en
     * el que se muestra el mensaje es el siguiente:
     * <DIV ALIGN="left">
     * <p>
     * <ul>
     * <li>Para enviar un mensaje escrito: dataType debe ser igual a 0 y data
     * debe ser del tipo String</li>
     * <li> Para actualizar su tarea: dataType debe ser igual a 0 y data debe
     * ser un entero con la tarea actual</li>
     * <li>Para cambiar el número de tareas: dataType debe ser igual a 1 y
     * data debe ser un entero con el número de tareas</li>
     * </ul>
     * 
     * </DIV>
     */
    @Override
    public int updateView(ViewParameters parameters) {
	// Data is applied only while the dialog is in RESP_OK. After a cancel it is dropped, but the
	// cancel response is still returned.
	if (progressBarDialog.getDialogResponse() == eSignaUIDialog.RESP_OK) {
	    Object data = parameters.getViewData();
	    int dataType = parameters.getViewDataType();

	    if (dataType == 0) {
		if (data instanceof Integer) {
		    progressBarDialog.actualizarBarra(((Integer) data)
			    .intValue());
		} else if (data instanceof String) {
		    progressBarDialog.setLabel((String) data);
		}
	    } else if (dataType == 1 && data instanceof Integer) {
		// Any other combination of type and data is ignored silently.
		progressBarDialog.setTask(((Integer) data));
	    }
	}
	
    	return progressBarDialog.getDialogResponse();
    }

    /**
     * Muestra o esconde la barra de progreso.
     */
    @Override
    public void setVisible(boolean visible) {
	progressBarDialog.setVisible(visible);
    }

    /**
     * Cierra la barra de progreso.
     */
    @Override
    public void finalizeView() {
	progressBarDialog.dispose();
    }

    @Override
    public ViewResponse getViewResponse() {
	ViewResponse response = new ViewResponse();
	// The code is the dialog response, which becomes RESP_CANCEL once the cancel button is used.
	response.setResponseCode(progressBarDialog.getDialogResponse());
	return response;
    }

    @Override
    public void setParentView(View parentView) {
	this.parentView = parentView;
    }

}
