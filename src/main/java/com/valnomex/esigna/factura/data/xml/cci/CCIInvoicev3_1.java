package com.valnomex.esigna.factura.data.xml.cci;

/**
 * CCI electronic invoice, version 3.1.
 */
public class CCIInvoicev3_1 extends CCIInvoice {

	@Override
	protected String getVersion() {
		return "3.1";
	}
}
