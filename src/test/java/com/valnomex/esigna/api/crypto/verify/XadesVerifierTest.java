/*
 * Signs a small XML document in XAdES format through the signing helpers of DocumentSignerTest,
 * then checks that XadesVerifier accepts the signed bytes and rejects a copy changed by
 * DocumentSignerTest.altered.
 */
package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** A XAdES document signed through the viewer's signer verifies through the DOM XAdES verifier. */
class XadesVerifierTest {

	/**
	 * True only when loadSignature leaves result code 1; the same signed bytes go both to the
	 * constructor and to loadSignature, and DocumentSignerTest.passes wraps the whole check.
	 */
	static boolean verifies(byte[] signed) {
		return DocumentSignerTest.passes(() -> {
			XadesVerifier v = new XadesVerifier(signed);
			v.loadSignature(signed);
			return v.getResultCode() == 1;
		});
	}

	@Test
	void xadesSignedAndVerified() throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		byte[] signed = DocumentSignerTest.signBehindLicence(signer);

		assertTrue(verifies(signed));
		assertFalse(verifies(DocumentSignerTest.altered(signed, "PGRvYz48")));
	}
}
