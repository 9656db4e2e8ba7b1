package com.valnomex.esigna.factura.data.xml.cci;

/**
 * CCI electronic invoice, version 1.2.
 */
public class CCIInvoicev1_2 extends CCIInvoice {

	@Override
	protected String getVersion() {
		return "1.2";
	}
}
