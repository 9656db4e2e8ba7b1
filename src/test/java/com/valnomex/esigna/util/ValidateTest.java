package com.valnomex.esigna.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Spanish NIF and NIE and Colombian NIT, with control characters worked out by hand. */
class ValidateTest {

	@Test
	void aNifWithALetterPrefixIsCheckedOnAllItsDigits() {
		// 1234567 % 23 = 19, which picks "L"
		assertTrue(Validate.checkNif("M1234567L"));
		assertFalse(Validate.checkNif("M1234567A"));
		assertTrue(Validate.checkNif("LL1234567L"));
		assertFalse(Validate.checkNif("LL1234567A"));
	}

	@Test
	void aNieNeedsItsDigitsAndItsControlLetter() {
		assertTrue(Validate.checkNie("X1234567L"));
		assertFalse(Validate.checkNie("X12345678"));
		assertFalse(Validate.checkNie("X12A4567L"));
	}

	@Test
	void aNitIsRecognisedByItsCheckDigit() {
		// weights 41, 37, ..., 7, 3 on 800197268 add up to 733; 733 % 11 = 7, and 11 - 7 = 4
		assertEquals("NIT", Validate.isDocumentStr("8001972684"));
		assertEquals("Pasaporte", Validate.isDocumentStr("8001972685"));
	}
}
