package com.valnomex.esigna.crypto.lic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The licence probe answers RESULT:1 where the library's licence data is missing, as here. */
class CheckCryptoTest {

	@Test
	void probeRefusesWithoutLicenceData() {
		PrintStream out = System.out;
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(answer, true));
		try {
			CheckCrypto.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("RESULT:1", answer.toString());
	}
}
