/*
 * Holds a document either as in-memory bytes or as an absolute path, depending on the constructor,
 * plus a signature format code.
 */
package com.valnomex.esigna.api.crypto.signature;

public class ESignDocument {
	/**
	 * Codes meant for setSignFormat; signFormat is not checked against them and stays 0 until set.
	 */
	public final static int ES_XADES_ENVELOPING		= 10;
	public final static int ES_PKCS7_ATTACHED		= 20;
	public final static int ES_PKCS7_DETTACHED	    = 25;
	public final static int ES_AEAT_F64	            = 30;
	protected byte[] data;
	protected String path;
	private int signFormat;
	
	public ESignDocument(byte[] data) {
	    this.data = data;
	}
	
    public ESignDocument(String rutaAbsoluta) {
        this.path = rutaAbsoluta;
    }

	public void setSignFormat(int signFormat) {
		this.signFormat = signFormat;
	}

	public int getSignFormat() {
		return signFormat;
	}
	
}
