/*
 * Data carried by a command to its view: UI parameters, an untyped payload, a show-title flag, and
 * a type tag.
 */
package com.valnomex.esigna.desktop.gui.mvc;

public class ViewParameters {

	private UIParameters uiparams;

	private Object viewData;

	/**
	 * Defaults to VIEW_DATA_TYPE; setViewDataType accepts any int, so the two constants are the
	 * only values with a defined meaning, and the class does not check for them.
	 */
	private int viewDataType = VIEW_DATA_TYPE;

	private boolean showTitle;

	public static final int VIEW_DATA_TYPE = 0;
	public static final int PARAMETER_DATA_TYPE = 1;

	public UIParameters getUiparams() {
		return uiparams;
	}

	public void setUiparams(UIParameters uiparams) {
		this.uiparams = uiparams;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public Object getViewData() {
		return viewData;
	}

	public void setViewData(Object viewData) {
		this.viewData = viewData;
	}

	public void setViewDataType(int viewDataType) {
		this.viewDataType = viewDataType;
	}

	public int getViewDataType() {
		return viewDataType;
	}

}
