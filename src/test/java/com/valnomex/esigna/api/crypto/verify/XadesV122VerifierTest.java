/*
 * Two checks of XAdES 1.2.2 handling. One signs XML under the format name Xadesv122 through
 * DocumentSignerTest's licence-gated helper, confirms the 1.2.2 namespace is in the output, and
 * checks the verifier that FormatterFactory returns. The other builds a minimal signature by hand
 * and reads its SigAndRefsTimeStamp through XadesVerifier_V122 directly.
 */
package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.valnomex.esigna.crypto.verification.xades.XadesVerifier_V122;

/** A XAdES 1.2.2 signature is analysed by the 1.2.2 verifier that XadesVerifier2 creates for it. */
class XadesV122VerifierTest {

	@Test
	void xades122SignerAnalysedAsAdvancedSignature() throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		signer.setFormatName("Xadesv122");
		// setFormatName selects the 1.2.2 variant, and the namespace check below confirms the
		// signer honoured it before any verification runs.
		byte[] signed = DocumentSignerTest.signBehindLicence(signer);
		assertTrue(new String(signed, StandardCharsets.UTF_8).contains("http://uri.etsi.org/01903/v1.2.2#"));

		XadesVerifier2 verifier = (XadesVerifier2) FormatterFactory.getFormatter(signed);
		assertTrue(verifier.checkSignature());
		// The first SignatureInfo is read only after checkSignature has run, and it holds the
		// signer's result.
		SignatureInfo result = verifier.getCertificateChain().get(0);

		// the signing certificate's digest in the signed properties matches the signer's certificate
		assertTrue(result.isVerified());
		assertEquals("text/xml", result.getContentType());
	}

	/** The SigAndRefsTimeStamp token is returned, not the SignatureTimeStamp one that precedes it. */
	@Test
	void sigAndRefsTimeStampIsItsOwnToken() throws Exception {
		// Both time stamps include the same signature value URI, so only the element name tells
		// them apart; SignatureTimeStamp comes first, so a lookup that took the first
		// EncapsulatedTimeStamp would return the wrong token.
		String xml = "<ds:Signature xmlns:ds='http://www.w3.org/2000/09/xmldsig#' xmlns:etsi='http://uri.etsi.org/01903/v1.2.2#'>"
				+ "<ds:SignatureValue Id='signatureValue-0'>AA==</ds:SignatureValue><ds:Object><etsi:QualifyingProperties>"
				+ "<etsi:UnsignedProperties><etsi:UnsignedSignatureProperties>"
				+ "<etsi:SignatureTimeStamp><etsi:Include URI='#signatureValue-0'/><etsi:EncapsulatedTimeStamp>AAEC</etsi:EncapsulatedTimeStamp></etsi:SignatureTimeStamp>"
				+ "<etsi:SigAndRefsTimeStamp><etsi:Include URI='#signatureValue-0'/><etsi:EncapsulatedTimeStamp>AwQF</etsi:EncapsulatedTimeStamp></etsi:SigAndRefsTimeStamp>"
				+ "</etsi:UnsignedSignatureProperties></etsi:UnsignedProperties></etsi:QualifyingProperties></ds:Object></ds:Signature>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Parsing namespace-aware gives the ds and etsi elements their namespaces, matching the
		// prefixes passed to XadesVerifier_V122 below.
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertArrayEquals(new byte[] { 3, 4, 5 }, new XadesVerifier_V122("ds", "etsi", doc.getDocumentElement()).getSigAndRefsTimeStamp());
	}
}
