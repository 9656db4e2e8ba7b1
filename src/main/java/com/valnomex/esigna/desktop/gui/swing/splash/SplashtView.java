/*
 * Adapts SplashDialog to the view lifecycle. loadView builds the dialog from SplashUIParameters,
 * setVisible shows or hides it, and finalizeView hides and disposes it. updateView changes nothing
 * and only reports the dialog's response code, and getViewResponse returns an empty response.
 * Every method other than loadView and setParentView uses the dialog without a check, so loadView
 * must first run with non-null parameters.
 */
package com.valnomex.esigna.desktop.gui.swing.splash;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsDialog;

import javax.swing.ImageIcon;

public class SplashtView extends BaseView {

	/**
	 * Hides the parentView field inherited through BaseView, which ProgressBarMultipleView assigns
	 * without declaring its own. setParentView below writes this one.
	 */
	protected View parentView;

	private SplashDialog splashDialog;

	private ViewParameters viewParams;

	private static final LogToolbox log = LogToolbox
			.createLogInstance(SplashtView.class.getName());

	@Override
	public void loadView(ViewParameters parameters) {

		this.viewParams = parameters;

		try {
			if (viewParams != null) {

				SplashUIParameters uiparams = (SplashUIParameters) viewParams
						.getUiparams();

				ImageIcon icon = null;
				// The value is a file name relative to /imagenes/. The leading slash makes the
				// lookup start at the classpath root, so the class used to resolve it does not
				// affect the result.
				if (uiparams.getLabelTitleIcon() != null
						&& !uiparams.getLabelTitleIcon().isEmpty()) {
					try {
						icon = new ImageIcon(
								OptionsDialog.class.getResource("/imagenes/"
										+ uiparams.getLabelTitleIcon()));
					} catch (Exception ex) {
						log.errorWithTrace("Error al buscar icono : "
								+ uiparams.getLabelTitleIcon(), ex);
					}
				}

				// No parent and no title bar. SplashDialog forces modality anyway, so showing this
				// dialog blocks the caller until it is hidden.
				splashDialog = new SplashDialog(
						null,
						true,
						uiparams.getLanguage(),
						uiparams.getBackgroundColor(),
						uiparams.getForegroundColor(),
						uiparams.getContainerColor(),
						uiparams.getLabelColor(), uiparams.getFont(),
						false,
						"Splash",
						icon,
						uiparams.getI18nBundle(),
						uiparams.getSplashMessage());

			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al cargar la vista : "
					+ SplashtView.class.getName(), ex);
		}
	}

	@Override
	public int updateView(ViewParameters parameters) {
		// The splash has no content to update, so this only reports the dialog's current response
		// code.
		return splashDialog.getDialogResponse();
	}

	@Override
	public void setVisible(boolean visible) {
		splashDialog.setVisible(visible);
	}

	@Override
	public void finalizeView() {
		// Hidden first, which releases any caller blocked in the modal setVisible(true), and then
		// disposed.
		splashDialog.setVisible(false);
		splashDialog.dispose();
	}

	@Override
	public ViewResponse getViewResponse() {
		// Returned without a response code, because the splash collects no user answer.
		return new ViewResponse();
	}

	@Override
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

}
