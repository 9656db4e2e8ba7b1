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

	static boolean verifies(byte[] signed) {
		return DocumentSignerTest.passes(() -> FormatterFactory.getFormatter(signed).checkSignature());
	}

	@Test
	void xadesCheckedByTheVerifierPickedForIt() throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		byte[] signed = DocumentSignerTest.signBehindLicence(signer);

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

		AbstractSignatureVerifier verifier = FormatterFactory.getFormatter(signed);
		verifier.loadDocument(signed.getAbsolutePath());
		assertEquals(1, verifier.getSignatureVersion());
	}
}
