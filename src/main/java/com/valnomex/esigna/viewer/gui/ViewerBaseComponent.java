package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.barcode.BarcodeGenerator;

/**
 * Viewer components inherit their behavior from BarcodeGenerator and keep a zoom value that
 * subclasses may override how they store.
 */
public class ViewerBaseComponent extends BarcodeGenerator {

	protected int zoom = 1;

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
}
