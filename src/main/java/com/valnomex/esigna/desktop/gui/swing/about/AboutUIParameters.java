package com.valnomex.esigna.desktop.gui.swing.about;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;

/**
 * Opciones para la configuración del panel (título)
 * 
 */
public class AboutUIParameters extends UIParameters {

	/**
	 * Indica si se añade label al panel como título
	 */
	private boolean addTitleLabel;

	/**
	 * Título que se añade como label
	 */
	private String labelTitle;

	/**
	 * Boton de cierre
	 */
	private boolean showCancelButton;

	/**
	 * These values are copied into AboutDialog as they are, so any null values reach the labels
	 * unchanged.
	 */
	private String appName;
	private String appVersion;
	private String appCompany;
	private String appURL;
	
	/**
	 * Constructor de configuracion del panel
	 */
	public AboutUIParameters(UIParameters uiParams) {
		// Only the base settings come from uiParams; the About fields start as false or null until
		// their setters are called.
		super(uiParams);
	}

	/**
	 * Obtención de si se añade label de título
	 * 
	 * @return
	 */
	public boolean isAddTitleLabel() {
		return addTitleLabel;
	}

	/**
	 * Posibilita añadir label de título
	 * 
	 * @param addTitleLabel
	 */
	public void setAddTitleLabel(boolean addTitleLabel) {
		this.addTitleLabel = addTitleLabel;
	}

	/**
	 * Obtiene el label de título
	 * 
	 * @return
	 */
	public String getLabelTitle() {
		return labelTitle;
	}

	/**
	 * Posibilita cambiar el label de título
	 * 
	 * @param labelTitle
	 */
	public void setLabelTitle(String labelTitle) {
		this.labelTitle = labelTitle;
	}

	/**
	 * @return the showCancelButton
	 */
	public boolean isShowCancelButton() {
		return showCancelButton;
	}

	/**
	 * @param showCancelButton
	 *            the showCancelButton to set
	 */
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

	public String getAppURL() {
		return appURL;
	}

	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}


}
