package com.valnomex.esigna.crypto.xml.sign.object.exception;

/** Error building or reading an eSignaXMLSign structure. */
public class ESignaXMLSignObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ESignaXMLSignObjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
