package com.valnomex.esigna.factura.data.xml.cci;

/**
 * CCI electronic invoice, version 3.0.
 */
public class CCIInvoicev3_0 extends CCIInvoice {

	@Override
	protected String getVersion() {
		return "3.0";
	}
}
