package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.barcode.PDF417;

/**
 * <p>Generates PDF417 barcode.</p>
 *
 * @see com.valnomex.esigna.api.barcode.PDF417 
 */
public class PDF417Panel extends PDF417 {
}
