package com.valnomex.esigna.crypto.afirma.ws.client.objects;

/** Result of an @firma certificate validation: its result code and description. */
public class AFirmaCertVerificationResult {

	private final String code;
	private final String description;

	public AFirmaCertVerificationResult(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
