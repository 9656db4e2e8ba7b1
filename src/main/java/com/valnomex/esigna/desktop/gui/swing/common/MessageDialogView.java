/*
 * Turns a message request into one of five modal dialogs and reports the code the dialog ends
 * with. loadView reads the MessageDialogUIParameters carried in the view parameters, resolves the
 * optional title icon and builds the dialog class matching the message type. setVisible shows it,
 * getViewResponse and updateView read its response code, and finalizeView disposes it. Every
 * method after loadView works on the dialog that loadView stored, so loadView has to run first.
 */
package com.valnomex.esigna.desktop.gui.swing.common;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsDialog;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Vistas de dialogo de mensaje genericas.
 * 
 *
 */
public class MessageDialogView extends BaseView {

	/** Componente de dialogo de mensajes principal */
	private eSignaUIDialog messageDialog;

	/** Parametros de la vista */
	private ViewParameters viewParams;

	/** Logging */
	private static final LogToolbox log = LogToolbox.createLogInstance(MessageDialogView.class.getName());

	/**
	 * @see com.valnomex.esigna.desktop.gui.mvc.View#loadView(com.valnomex.esigna.desktop.gui.mvc.ViewParameters)
	 */
	public void loadView(ViewParameters parameters) {

		// Guardamos las referencias
		this.viewParams = parameters;

		// With null parameters no dialog is built, and the later methods find none.
		if (viewParams != null) {

			// Parametros de UI
			MessageDialogUIParameters uiparams = (MessageDialogUIParameters) viewParams.getUiparams();

			// Icono
			ImageIcon icon = null;
			// A null or empty icon name skips the lookup, and the dialog is built with a null
			// icon.
			if (uiparams.getLabelTitleIcon() != null && !uiparams.getLabelTitleIcon().isEmpty()) {
				try {
					// The name is resolved on the classpath under /imagenes/, so "warn.png"
					// becomes "/imagenes/warn.png"; any exception while loading is logged and the
					// dialog still opens without this icon.
					icon = new ImageIcon(OptionsDialog.class.getResource("/imagenes/" + uiparams.getLabelTitleIcon()));
				} catch (Exception ex) {
					log.errorWithTrace("Error al buscar icono : " + uiparams.getLabelTitleIcon(), ex);
				}
			}

			// Carga la vista correspondiente al tipo
			switch (uiparams.getMessageType()) {
				// Each case passes a null parent and modal true; a type outside the five
				// MessageDialogUtils constants matches no case and leaves messageDialog unchanged.
				case MessageDialogUtils.MESSAGE_ACCEPT_TYPE:

					messageDialog = new AcceptMessageDialog(null, true, uiparams.getLanguage(),
							uiparams.getBackgroundColor(), uiparams.getForegroundColor(), uiparams.getContainerColor(),
							uiparams.getLabelColor(), uiparams.getFont(), true, uiparams.getTitle(), icon,
							uiparams.getI18nBundle(), uiparams.getMessage());

					break;

				case MessageDialogUtils.MESSAGE_INFO_TYPE:

					messageDialog = new InfoMessageDialog(null, true, uiparams.getLanguage(),
							uiparams.getBackgroundColor(), uiparams.getForegroundColor(), uiparams.getContainerColor(),
							uiparams.getLabelColor(), uiparams.getFont(), true, uiparams.getTitle(), icon,
							uiparams.getI18nBundle(), uiparams.getMessage());

					break;

				case MessageDialogUtils.MESSAGE_QUESTION_TYPE:

					messageDialog = new QuestionMessageDialog(null, true, uiparams.getLanguage(),
							uiparams.getBackgroundColor(), uiparams.getForegroundColor(), uiparams.getContainerColor(),
							uiparams.getLabelColor(), uiparams.getFont(), true, uiparams.getTitle(), icon,
							uiparams.getI18nBundle(), uiparams.getMessage());
					// The optional component given to showQuestionMessageDialog arrives as view
					// data; anything that is not a JComponent, null included, is ignored.
					if (viewParams.getViewData() instanceof JComponent) {
						((QuestionMessageDialog) messageDialog).addOption((JComponent) viewParams.getViewData());
					}

					break;

				case MessageDialogUtils.MESSAGE_WARNING_TYPE:

					messageDialog = new WarningMessageDialog(null, true, uiparams.getLanguage(),
							uiparams.getBackgroundColor(), uiparams.getForegroundColor(), uiparams.getContainerColor(),
							uiparams.getLabelColor(), uiparams.getFont(), true, uiparams.getTitle(), icon,
							uiparams.getI18nBundle(), uiparams.getMessage());

					break;

				case MessageDialogUtils.MESSAGE_ERROR_TYPE:

					messageDialog = new ErrorMessageDialog(null, true, uiparams.getLanguage(),
							uiparams.getBackgroundColor(), uiparams.getForegroundColor(), uiparams.getContainerColor(),
							uiparams.getLabelColor(), uiparams.getFont(), true, uiparams.getTitle(), icon,
							uiparams.getI18nBundle(), uiparams.getMessage());

					break;
			}

		}

	}

	/**
	 * @see com.valnomex.esigna.desktop.gui.mvc.View#updateView(com.valnomex.esigna.desktop.gui.mvc.ViewParameters)
	 */
	public int updateView(ViewParameters parameters) {
		// Obtenemos el resultado
		return this.messageDialog.getDialogResponse();
	}

	/**
	 * @see com.valnomex.esigna.desktop.gui.mvc.View#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {

		// Always-on-top is only switched on when showing; hiding leaves the setting as it was.
		if (visible) {
			if (this.messageDialog != null) {
				// Mantiene el dialogo por encima del resto de ventanas
				this.messageDialog.setAlwaysOnTop(visible);
			}
		}

		this.messageDialog.setVisible(visible);
	}

	/**
	 * @see com.valnomex.esigna.desktop.gui.mvc.View#finalizeView()
	 */
	public void finalizeView() {
		// Releases the dialog window, so it belongs after the response has been read.
		this.messageDialog.dispose();
	}

	/**
	 * @see com.valnomex.esigna.desktop.gui.mvc.View#getViewResponse()
	 */
	public ViewResponse getViewResponse() {
		ViewResponse response = new ViewResponse();
		// A new ViewResponse is built on each call around the dialog's recorded code, which the
		// MessageDialogUtils show methods return to their callers.
		response.setResponseCode(this.messageDialog.getDialogResponse());
		return response;
	}

	/**
	 * @see com.valnomex.esigna.desktop.gui.mvc.View#setParentView(com.valnomex.esigna.desktop.gui.mvc.View)
	 */
	@Override
	public void setParentView(View parentView) {
		// Only stores the reference; the parent view plays no part in building or showing the
		// dialog.
		this.parentView = parentView;
	}
}
