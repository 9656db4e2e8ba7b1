package com.valnomex.esigna.factura.data.xml.cci;

/**
 * CCI electronic invoice, version 2.0.
 */
public class CCIInvoicev2_0 extends CCIInvoice {

	@Override
	protected String getVersion() {
		return "2.0";
	}
}
