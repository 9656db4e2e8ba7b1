package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.barcode.BarcodeGenerator;

/**
 * Adds nothing; viewer components inherit all their behavior from BarcodeGenerator.
 */
public class ViewerBaseComponent extends BarcodeGenerator {

}
