/*
 * Holds the signing certificate reference of a signature as plain strings: digest method and
 * value, issuer name, serial number, a URI and a separate resolver URI, plus a detached flag.
 * Every value is stored as given without parsing, so the serial number and digest stay in whatever
 * text form the caller supplies.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties;

/**
 * Bean de la propiedad certificado de firma.
 */
public class SigningCertificateDefinition {

	private String digestMethod;

	private String digestValue;

	private String x509IssuerName;

	private String x509SerialNumber;

	private String uri;

	private String resolverUri;

	/**
	 * Starts false; only setIsDetached changes it.
	 */
	private boolean isDetached = false;

	public String getDigestMethod() {
		return digestMethod;
	}

	public String getDigestValue() {
		return digestValue;
	}

	public String getX509IssuerName() {
		return x509IssuerName;
	}

	public String getX509SerialNumber() {
		return x509SerialNumber;
	}

	public String getUri() {
		return uri;
	}

	public void setDigestMethod(String digestMethod) {
		this.digestMethod = digestMethod;
	}

	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}

	public void setX509IssuerName(String x509IssuerName) {
		this.x509IssuerName = x509IssuerName;
	}

	public void setX509SerialNumber(String x509SerialNumber) {
		this.x509SerialNumber = x509SerialNumber;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isIsDetached() {
		return isDetached;
	}

	public void setIsDetached(boolean isDetached) {
		this.isDetached = isDetached;
	}

	public String getResolverUri() {
		return resolverUri;
	}

	public void setResolverUri(String resolverUri) {
		this.resolverUri = resolverUri;
	}

}
