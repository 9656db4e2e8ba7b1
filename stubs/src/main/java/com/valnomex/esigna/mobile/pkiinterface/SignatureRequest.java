/*
 * Stands in for the mobile PKI adapter library (NFC readers and the identity cards they reach),
 * a device layer that is not here. The factory finds no adapter on this machine, so NFC signing
 * reports UnsupportedAdapterException.
 */
package com.valnomex.esigna.mobile.pkiinterface;

/** Data to sign with an algorithm; the card fills in the signature and its certificate. */
public class SignatureRequest {

	private final String algorithm;
	private final byte[] data;
	private byte[] signature;
	private byte[] x509certificate;

	public SignatureRequest(String algorithm, byte[] data) {
		this.algorithm = algorithm;
		this.data = data;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public byte[] getX509certificate() {
		return x509certificate;
	}

	public void setX509certificate(byte[] x509certificate) {
		this.x509certificate = x509certificate;
	}
}
