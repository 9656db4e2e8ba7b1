package com.valnomex.esigna.core.model.ca.catoken;

import java.io.Serializable;

/**
 * What a CA token tells about its keys; every kind of token has the signature algorithm.
 */
public abstract class CATokenInfo implements Serializable {

	private String signatureAlgorithm;

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
}
