package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** A XAdES 1.2.2 signature is analysed by the 1.2.2 verifier that XadesVerifier2 creates for it. */
class XadesV122VerifierTest {

	@Test
	void xades122SignerAnalysedAsAdvancedSignature() throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		signer.setFormatName("Xadesv122");
		byte[] signed = DocumentSignerTest.signBehindLicence(signer);
		assertTrue(new String(signed, StandardCharsets.UTF_8).contains("http://uri.etsi.org/01903/v1.2.2#"));

		XadesVerifier2 verifier = (XadesVerifier2) FormatterFactory.getFormatter(signed);
		assertTrue(verifier.checkSignature());
		SignatureInfo result = verifier.getCertificateChain().get(0);

		// the signing certificate's digest in the signed properties matches the signer's certificate
		assertTrue(result.isVerified());
		assertEquals("text/xml", result.getContentType());
	}
}
