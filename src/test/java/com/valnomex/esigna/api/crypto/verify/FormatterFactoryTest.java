/*
 * Signs XML as XAdES through DocumentSignerTest's helpers, which mark the licence data as loaded
 * and call the signer's step behind its licence check, then checks the result with the verifier
 * FormatterFactory picks. The verdict is either checkSignature, with a thrown exception counting
 * as failure, or the integrity value getSignatureVersion gives after loadDocument. Each altered
 * copy flips one bit two bytes past a marker, so a passing original and a failing copy show that
 * the check covers that region.
 */
package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A signed file is checked by the verifier that FormatterFactory picks for it. */
class FormatterFactoryTest {

	/**
	 * Any exception from picking the verifier or from checkSignature becomes false through passes,
	 * so an altered signature that cannot even be parsed still reads as not verified.
	 */
	static boolean verifies(byte[] signed) {
		return DocumentSignerTest.passes(() -> FormatterFactory.getFormatter(signed).checkSignature());
	}

	@Test
	void xadesCheckedByTheVerifierPickedForIt() throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		byte[] signed = DocumentSignerTest.signBehindLicence(signer);

		// Given these XAdES bytes, the factory must return XadesVerifier2, whose checkSignature
		// the helper above then calls.
		assertTrue(FormatterFactory.getFormatter(signed) instanceof XadesVerifier2);
		assertTrue(verifies(signed));
		// the signed document travels in base64 inside the signature
		assertFalse(verifies(DocumentSignerTest.altered(signed, "PGRvYz48")));
	}

	@Test
	void aSignedFileLoadedAsTheViewerDoesKeepsItsIntegrityResult(@TempDir File dir) throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		File signed = new File(dir, "firmado.xsig");
		Files.write(signed.toPath(), DocumentSignerTest.signBehindLicence(signer));

		// Here the factory is given the File, and the verifier then reads it by path; 1 from
		// getSignatureVersion is the value the other tests treat as verified.
		AbstractSignatureVerifier verifier = FormatterFactory.getFormatter(signed);
		verifier.loadDocument(signed.getAbsolutePath());
		assertEquals(1, verifier.getSignatureVersion());
	}

	/** A CRL number may take up to 20 octets; a reference to one beyond 32 bits reads as any other. */
	@Test
	void xadesWithACrlReferenceNumberedBeyond32BitsVerifies() throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		String signed = new String(DocumentSignerTest.signBehindLicence(signer), StandardCharsets.UTF_8);
		// the unsigned revocation references of a XAdES-C signature
		byte[] withRefs = signed.replace("</etsi:SignedProperties>", "</etsi:SignedProperties><etsi:UnsignedProperties>"
				+ "<etsi:UnsignedSignatureProperties><etsi:CompleteRevocationRefs><etsi:CRLRefs><etsi:CRLRef><etsi:DigestAlgAndValue>"
				+ "<ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></ds:DigestMethod><ds:DigestValue>AAAA</ds:DigestValue>"
				+ "</etsi:DigestAlgAndValue><etsi:CRLIdentifier URI=\"http://ca.example/crl\"><etsi:Issuer>CN=Signer CA</etsi:Issuer>"
				+ "<etsi:IssueTime>2026-01-01T00:00:00Z</etsi:IssueTime><etsi:Number>4294967296</etsi:Number></etsi:CRLIdentifier>"
				+ "</etsi:CRLRef></etsi:CRLRefs></etsi:CompleteRevocationRefs></etsi:UnsignedSignatureProperties></etsi:UnsignedProperties>")
				.getBytes(StandardCharsets.UTF_8);

		// The signature is checked both through FormatterFactory's verifier and through the
		// library's EVerify path; the CRL number 4294967296 is 2^32, one past the largest unsigned
		// 32-bit value.
		assertTrue(verifies(withRefs));
		assertTrue(DocumentSignerTest.xadesVerifies(withRefs));
	}
}
