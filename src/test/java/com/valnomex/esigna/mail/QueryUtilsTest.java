package com.valnomex.esigna.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class QueryUtilsTest {

	@Test
	void documentKindIsRecognisedForTheVerifierChoice() {
		// an unsigned PDF (4) is not the signed PDF (7) that picks the PDF verifier; unknown data gives -1
		assertEquals(4, QueryUtils.parseDocument("%PDF-1.4\n1 0 obj\n<<>>\nendobj\n%%EOF".getBytes(StandardCharsets.ISO_8859_1)).getCode());
		assertEquals(-1, QueryUtils.parseDocument("texto sin firma".getBytes(StandardCharsets.ISO_8859_1)).getCode());
	}
}
