/*
 * Stands in for the mobile PKI adapter library (NFC readers and the identity cards they reach),
 * a device layer that is not here. The factory finds no adapter on this machine, so NFC signing
 * reports UnsupportedAdapterException.
 */
package com.valnomex.esigna.mobile.pkiinterface.exception;

public class UnsupportedAlgorithmException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedAlgorithmException(String message) {
		super(message);
	}
}
