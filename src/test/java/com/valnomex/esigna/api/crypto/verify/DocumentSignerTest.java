package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.signature.pkcs7.PKCS7Formatter;

/**
 * The signer of the viewer's API: its constructor loads the product's licence data and signing
 * refuses without a valid licence. The tests of each format begin behind that gate: the licence
 * data counts as loaded (none is made) and the formatter the signer hands a format to signs.
 */
class DocumentSignerTest {

	static final TestCA CA;
	static final KeyPair KEYS;
	static final X509Certificate CERT;

	static {
		try {
			CA = new TestCA("CN=Signer CA,O=Security,C=ES");
			KEYS = TestCA.rsa();
			CERT = CA.issue(KEYS, "CN=Firmante Prueba,SERIALNUMBER=12345678Z,O=Security,C=ES");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static final byte[] DOCUMENT = "Documento de prueba para firmar".getBytes(StandardCharsets.UTF_8);

	/** Marks the licence data as loaded, as the signer's constructor leaves it; no licence is made. */
	static void licenceDataLoaded(boolean loaded) throws Exception {
		Field f = CertificateConfig.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.set(null, loaded);
	}

	/** A signer behind the licence gate, holding one document and the test CA's certificate. */
	static DocumentSigner signer(byte[] document, String mimeType) throws Exception {
		licenceDataLoaded(true);
		DocumentSigner signer = new DocumentSigner();
		signer.signingCertificate = CERT;
		signer.setSigningDateValue(new Date());
		List<SignDataObject> objects = new ArrayList<SignDataObject>();
		objects.add(new SignDataObject(document, mimeType, 0));
		signer.addAllSignatureObjects(objects);
		return signer;
	}

	static byte[] altered(byte[] signed, String text) {
		byte[] copy = signed.clone();
		copy[new String(signed, StandardCharsets.ISO_8859_1).indexOf(text) + 2] ^= 0x01;
		return copy;
	}

	@Test
	void signingRefusedWithoutLicence() throws Exception {
		licenceDataLoaded(false);
		assertThrows(CertificateException.class, DocumentSigner::new);

		DocumentSigner signer = signer(DOCUMENT, "text/plain");
		signer.setRepository("RAW");
		signer.setPrivateKeyAndCertificate(KEYS.getPrivate(), CERT);
		assertThrows(EsignFormatterException.class, () -> signer.signWithAlias(""));
	}

	@Test
	void pkcs7SignedAndVerified() throws Exception {
		PKCS7Formatter formatter = new PKCS7Formatter(signer(DOCUMENT, "text/plain"), false);
		formatter.setPrivateKey(KEYS.getPrivate());
		byte[] signed = formatter.getXmlBytes();

		assertTrue(new PKCS7Verifier().verifyBytes(signed));
		assertFalse(verifies(altered(signed, "Documento de prueba")));
	}

	static boolean verifies(byte[] signed) {
		try {
			return new PKCS7Verifier().verifyBytes(signed);
		} catch (Exception e) {
			return false;
		}
	}
}
