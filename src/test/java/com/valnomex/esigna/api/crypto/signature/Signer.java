package com.valnomex.esigna.api.crypto.signature;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import com.valnomex.esigna.crypto.TestCA;

/**
 * Tests of signing begin behind the licence gate of ESign's constructor: this signer skips the
 * licence bootstrap (initializeDocument) and carries the request the formatters read. The key and
 * certificate come from a test CA.
 */
public final class Signer extends ESign {

	public static final TestCA CA;
	public static final KeyPair KEYS;
	public static final X509Certificate CERT;

	static {
		try {
			CA = new TestCA("CN=Signer CA,O=Security,C=ES");
			KEYS = TestCA.rsa();
			CERT = CA.issue(KEYS, "CN=Firmante Prueba,SERIALNUMBER=12345678Z,O=Security,C=ES");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Signer(String type, byte[] document) throws Throwable {
		super();
		setTipoFirma(type);
		signingCertificate = CERT;
		setSigningTime(new java.util.Date());
		addSignDataObject(document, "text/plain");
	}

	/** The chain a certificate check would have verified: the test CA. */
	@Override
	public java.util.Collection getVerifiedCertificateChain() {
		return new java.util.ArrayList(java.util.Arrays.asList(CA.cert));
	}

	@Override
	public java.util.Collection getVerifiedCRLs() {
		return new java.util.ArrayList();
	}

	@Override
	public void initializeDocument() {
		// the licence bootstrap is what the tests begin behind
	}
}
