/*
 * Holds the settings ProgressBarMultipleView reads when it builds its dialog: the file count, an
 * optional title label, cancel button visibility and a title icon path. These sit on top of a base
 * UIParameters that is passed to the super constructor.
 */
package com.valnomex.esigna.desktop.gui.swing.progressbarmult;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;

public class ProgressBarUIParameters extends UIParameters {

	private int numFiles;

	private boolean addTitleLabel;

	private String labelTitle;

	private boolean showCancelButton;

	/**
	 * The overridden accessors below read and write only this field.
	 * ProgressBarMultipleView.loadView treats its value as a classpath resource path and uses it
	 * only when no resource URL icon is set.
	 */
	private String labelTitleIcon;

	public ProgressBarUIParameters(UIParameters uiParams) {
		super(uiParams);
	}

	public int getNumFiles() {
		return numFiles;
	}

	public void setNumFiles(int numFiles) {
		this.numFiles = numFiles;
	}

	public boolean isAddTitleLabel() {
		return addTitleLabel;
	}

	public void setAddTitleLabel(boolean addTitleLabel) {
		this.addTitleLabel = addTitleLabel;
	}

	public String getLabelTitle() {
		return labelTitle;
	}

	public void setLabelTitle(String labelTitle) {
		this.labelTitle = labelTitle;
	}

	public boolean isShowCancelButton() {
		return showCancelButton;
	}

	public void setShowCancelButton(boolean showCancelButton) {
		this.showCancelButton = showCancelButton;
	}

	@Override
	public void setLabelTitleIcon(String labelTitleIcon) {
		this.labelTitleIcon = labelTitleIcon;
	}

	@Override
	public String getLabelTitleIcon() {
		return labelTitleIcon;
	}

}
