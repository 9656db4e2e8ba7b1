package com.valnomex.esigna.api.crypto.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatter;

/** Each format: sign through the formatter ESign hands the work to, verify, alter a byte, fail. */
class SignVerifyTest {

	static final byte[] DOCUMENT = "Documento de prueba para firmar".getBytes(StandardCharsets.UTF_8);

	static byte[] sign(ESignFormatter formatter) throws Exception {
		formatter.buildDataToBeSigned();
		formatter.sign(Signer.KEYS.getPrivate());
		return formatter.getSignedDocBytes();
	}

	/** Integrity of the first signature as the verifier the factory picks reports it; 0 when it cannot verify. */
	static int integrity(byte[] signed) {
		try {
			EVerify v = EVerifyFormatterFactory.getFormatter(signed);
			v.verify(signed);
			return ((SignatureID) v.getSignatures().get(0)).getIntegridad();
		} catch (Exception e) {
			return 0;
		}
	}

	static void assertVerifiesAndDetectsChange(byte[] signed, int offset) throws Exception {
		assertEquals(1, integrity(signed), "firma correcta");
		byte[] altered = signed.clone();
		altered[offset] ^= 0x01;
		assertNotEquals(1, integrity(altered), "firma alterada");
	}

	private static int indexOf(byte[] data, String text) {
		return new String(data, StandardCharsets.ISO_8859_1).indexOf(text);
	}

	@Test
	void eSignRefusesWithoutLicenceData() {
		assertThrows(CertificateException.class, ESign::new);
	}

	@Test
	void xadesEnveloped() throws Throwable {
		Signer signer = new Signer(ESign.ES_XADES, "<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8));
		signer.setEnveloped("/doc", "Firmas");
		byte[] signed = sign(new XadesFormatter(signer));
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "Texto de prueba") + 2);
	}

	@Test
	void pkcs7Attached() throws Throwable {
		byte[] signed = sign(new PKCS7Formatter(new Signer(ESign.ES_PKCS7, DOCUMENT), false));
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "Documento de prueba") + 3);
	}
}
