/*
 * Adds one flag for ProgressBarMultipleView.updateView: true targets the overall bar, false the
 * individual bar.
 */
package com.valnomex.esigna.desktop.gui.swing.progressbarmult;

import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;

public class ProgressBarMultipleViewParameters extends ViewParameters {

	boolean updateOverall;

	public boolean isUpdateOverall() {
		return updateOverall;
	}

	public void setUpdateOverall(boolean updateOverall) {
		this.updateOverall = updateOverall;
	}

}
