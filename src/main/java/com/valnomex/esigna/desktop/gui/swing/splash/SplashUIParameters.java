/*
 * Splash settings layered on a base UIParameters passed to the super constructor: a title label
 * flag and text, a cancel-button flag, application name, version and company, and the splash
 * message. Of these fields, SplashtView reads only the splash message.
 */
package com.valnomex.esigna.desktop.gui.swing.splash;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;

public class SplashUIParameters extends UIParameters {

	private boolean addTitleLabel;

	private String labelTitle;

	private boolean showCancelButton;

	private String appName;

	private String appVersion;

	private String appCompany;

	/**
	 * Passed to SplashDialog when the view loads. Splash sets it only for the load command, so on
	 * the update command it is null.
	 */
	private String splashMessage;

	public SplashUIParameters(UIParameters uiParams) {
		super(uiParams);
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

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppCompany() {
		return appCompany;
	}

	public void setAppCompany(String appCompany) {
		this.appCompany = appCompany;
	}

	public String getSplashMessage() {
		return splashMessage;
	}

	public void setSplashMessage(String splashMessage) {
		this.splashMessage = splashMessage;
	}

}
