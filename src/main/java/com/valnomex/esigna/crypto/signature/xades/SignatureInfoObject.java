/*
 * Holds the details of one signature: its id, the id of its value, the value and its canonicalized
 * form, the signing time and the signer certificate. Either constructor can fill it, and every
 * field can be read and replaced through plain accessors, with no checks.
 */
package com.valnomex.esigna.crypto.signature.xades;

import java.security.cert.X509Certificate;
import java.util.Date;

public class SignatureInfoObject {
	private String signatureId;
	private String signatureValueId;
	private String signatureValue;
	private String signatureValueCanonicalized;
	/**
	 * The getter and setter pass this Date reference through without copying it, so changing the
	 * returned Date changes the stored signing time.
	 */
	private Date signingTime;
	private X509Certificate certificate;
	
	public SignatureInfoObject() {		
	}
	
	/**
	 * All six arguments are stored exactly as given, nulls included; the no-argument constructor
	 * leaves every field null.
	 */
	public SignatureInfoObject(String signatureId, String signatureValueId,	String signatureValue, String signatureValueCanonicalized, Date signingTime, X509Certificate certificate) {
		super();
		
		this.signatureId = signatureId;
		this.signatureValueId = signatureValueId;
		this.signatureValue = signatureValue;
		this.signatureValueCanonicalized = signatureValueCanonicalized;
		this.signingTime = signingTime;
		this.certificate = certificate;
	}

	public String getSignatureId() {
		return signatureId;
	}

	public String getSignatureValueId() {
		return signatureValueId;
	}

	public String getSignatureValue() {
		return signatureValue;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public Date getSigningTime() {
		return signingTime;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public void setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
	}

	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	public void setSignatureValue(String signatureValue) {
		this.signatureValue = signatureValue;
	}

	public String getSignatureValueCanonicalized() {
		return signatureValueCanonicalized;
	}

	public void setSignatureValueCanonicalized(String signatureValueCanonicalized) {
		this.signatureValueCanonicalized = signatureValueCanonicalized;
	}			
	
}
