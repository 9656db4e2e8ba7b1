/*
 * Adapts a non-modal dialog with several progress bars to the view lifecycle. loadView builds the
 * dialog from ProgressBarUIParameters, and each updateView call then routes one value to the
 * overall bar, the individual bar, the label text or a task size. The dialog created by loadView
 * is the state every other method relies on, so loadView must run first with non-null parameters.
 * setVisible, finalizeView and getViewResponse use the dialog without a check, while updateView
 * catches the failure and returns RESP_ERROR. The dialog's response code is what updateView and
 * getViewResponse hand back to the caller.
 */
package com.valnomex.esigna.desktop.gui.swing.progressbarmult;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;

import javax.swing.ImageIcon;

public class ProgressBarMultipleView extends BaseView {

	private ProgressBarMultipleDialog progressBarDialog;

	private ViewParameters viewParams;

	private static final LogToolbox log = LogToolbox
			.createLogInstance(ProgressBarMultipleView.class.getName());

	@Override
	public void loadView(ViewParameters parameters) {

		this.viewParams = parameters;

		if (viewParams != null) {

			ProgressBarUIParameters uiparams = (ProgressBarUIParameters) viewParams
					.getUiparams();

			// An explicit resource URL wins over the classpath path. A null or empty path leaves
			// the dialog without an icon.
			ImageIcon icon = null;
			if (uiparams.getLabelResourceURLIcon() != null) {
				icon = new ImageIcon(uiparams.getLabelResourceURLIcon());
			} else if (uiparams.getLabelTitleIcon() != null
					&& !uiparams.getLabelTitleIcon().isEmpty()) {
				// Any exception while resolving the path is logged, and icon stays null, so the
				// dialog is still built.
				try {
					icon = new ImageIcon(ProgressBarMultipleDialog.class
							.getResource(uiparams.getLabelTitleIcon()));
				} catch (Exception ex) {
					log.errorWithTrace(
							"Error al buscar recurso : "
									+ uiparams.getLabelTitleIcon(), ex);
				}
			}

			// Not modal, so the thread that loaded the view keeps running and can push progress
			// updates while the dialog is shown.
			progressBarDialog = new ProgressBarMultipleDialog(null, false,
					uiparams.getLanguage(), uiparams.getBackgroundColor(),
					uiparams.getForegroundColor(),
					uiparams.getContainerColor(), uiparams.getLabelColor(),
					uiparams.getFont(), true, uiparams.getTitle(),
					uiparams.getI18nBundle(), uiparams.getNumFiles(),
					uiparams.isAddTitleLabel(), uiparams.getLabelTitle(), icon,
					uiparams.isShowCancelButton());

			progressBarDialog.setAlwaysOnTop(true);
		}

	}

	@Override
	public int updateView(ViewParameters parameters) {
		// Returned unchanged if the cast fails or the dialog was never built, because the catch
		// below only logs.
		int resp = eSignaUIDialog.RESP_ERROR;

		try {

			ProgressBarMultipleViewParameters params = (ProgressBarMultipleViewParameters) parameters;

			// Updates apply only while the dialog still reports RESP_OK. Once the response
			// changes, for example when the user cancels, updates are ignored and the new code is
			// returned so the caller can stop.
			if (progressBarDialog.getDialogResponse() == eSignaUIDialog.RESP_OK) {

				Object data = params.getViewData();
				int dataType = params.getViewDataType();

				// 0: progress value or label text, 1: task size
				if (dataType == 0) {

					// Example: dataType 0 with Integer 3 and updateOverall true calls
					// updateOverallProgress(3). Data of any type other than Integer or String is
					// ignored.
					if (data instanceof Integer) {

						if (params.isUpdateOverall()) {
							progressBarDialog
									.updateOverallProgress((Integer) data);
						} else {
							progressBarDialog
									.updateIndividualProgress((Integer) data);
						}
					} else if (data instanceof String) {
						progressBarDialog.setLabel((String) data);
					}

				} else if (dataType == 1) {

					if (data instanceof Integer) {
						if (params.isUpdateOverall()) {
							progressBarDialog.setOverallTask((Integer) data);
						} else {
							progressBarDialog.setIndividualTask((Integer) data);
						}
					}
				}
			}

			// Read after the update, so the caller sees any response change the update caused.
			resp = progressBarDialog.getDialogResponse();

		} catch (Exception ex) {
			log.errorWithTrace(
					"Error al actualizar vista de : " + this.getClass().getName(),
					ex);
		}

		return resp;
	}

	@Override
	public void setVisible(boolean visible) {
		progressBarDialog.setVisible(visible);
	}

	@Override
	public void finalizeView() {
		progressBarDialog.dispose();
	}

	@Override
	public ViewResponse getViewResponse() {
		ViewResponse response = new ViewResponse();
		response.setResponseCode(progressBarDialog.getDialogResponse());
		return response;
	}

	@Override
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

}
