package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.certificate.CertificateInfo;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.Loader;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.signature.SMIME.SmimeMailSigner;
import com.valnomex.esigna.crypto.signature.cades.CadesFormatter;
import com.valnomex.esigna.crypto.signature.pkcs7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.pkcs72.XmlSignedFileFormatter;
import com.valnomex.esigna.store.tokens.Token;

/**
 * The signer of the viewer's API: its constructor loads the product's licence data and signing
 * refuses without a valid licence. The tests of each format begin behind that gate: the licence
 * data counts as loaded (none is made) and the formatter the signer hands a format to signs.
 */
public class DocumentSignerTest {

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
	public static DocumentSigner signer(byte[] document, String mimeType) throws Exception {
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

	/** A PKCS#7 prepared for an outside signer and completed from its bytes, as an external signature is applied, verifies. */
	@Test
	void pkcs7CompletedWithExternalSignatureVerifies() throws Exception {
		PKCS7Formatter prepared = new PKCS7Formatter(signer(DOCUMENT, "text/plain"), false);
		Signature rsa = Signature.getInstance("SHA256withRSA");
		rsa.initSign(KEYS.getPrivate());
		rsa.update(prepared.signWithKey(KEYS.getPrivate()));
		PKCS7Formatter completed = new PKCS7Formatter(prepared.getXmlBytes());
		completed.signContent(rsa.sign(), "", false, null, null, null, null, null, null, false);

		assertTrue(new PKCS7Verifier().verifyBytes(completed.getXmlBytes()));
	}

	static boolean verifies(byte[] signed) {
		return passes(() -> new PKCS7Verifier().verifyBytes(signed));
	}

	/** The verifier's answer; a verifier that throws on an altered signature counts as no. */
	static boolean passes(Callable<Boolean> verification) {
		try {
			return verification.call();
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	void cmsSignedAndVerified() throws Exception {
		CadesFormatter formatter = new CadesFormatter(signer(DOCUMENT, "text/plain"), false,
				new X509Certificate[] { CERT, CA.cert }, null, false);
		formatter.setPrivateKey(KEYS.getPrivate());
		byte[] signed = formatter.getXmlBytes();

		assertTrue(new PKCS7Verifier().verifyBytes(signed));
		assertFalse(verifies(altered(signed, "Documento de prueba")));
	}

	/** A CAdES signed under a policy document carries the policy identifier and verifies. */
	@Test
	void cadesSignedWithPolicyCarriesItsIdentifier(@TempDir File dir) throws Exception {
		File policy = new File(dir, "politica.der");
		Files.write(policy.toPath(), new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.3.4"), new DERUTF8String("Politica de prueba") }).getEncoded());
		DocumentSigner signer = signer(DOCUMENT, "text/plain");
		signer.applyPolicyUri(policy.toURI(), "1.2.3.4", "Politica de prueba", "1.3.14.3.2.26", false);
		CadesFormatter formatter = new CadesFormatter(signer, false, new X509Certificate[] { CERT, CA.cert }, null, false);
		formatter.setPrivateKey(KEYS.getPrivate());
		byte[] signed = formatter.getXmlBytes();

		SignerInformation signerInformation = (SignerInformation) new CMSSignedData(signed).getSignerInfos().getSigners().iterator().next();
		assertEquals("1.2.3.4", SignaturePolicyId.getInstance(
				signerInformation.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId).getAttrValues().getObjectAt(0)).getSigPolicyId().getId());
		assertTrue(new PKCS7Verifier().verifyBytes(signed));
	}

	/** A detached CMS checked against its document gives the document back, as Extract saves it. */
	@Test
	void detachedCmsContentExtractedAfterVerification() throws Exception {
		CadesFormatter formatter = new CadesFormatter(signer(DOCUMENT, "text/plain"), true,
				new X509Certificate[] { CERT, CA.cert }, null, false);
		formatter.setPrivateKey(KEYS.getPrivate());
		PKCS7Verifier verifier = new PKCS7Verifier();
		verifier.loadDetachedStreams(new ByteArrayInputStream(DOCUMENT), new ByteArrayInputStream(formatter.getXmlBytes()));

		assertArrayEquals(DOCUMENT, verifier.getDigest());
	}

	/** An attached CMS over a digest computed beforehand (its Base64 is the data): the bytes to sign cover that digest. */
	@Test
	void cmsOverPrecomputedDigestGivesTheBytesToSign() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(DOCUMENT);
		DocumentSigner signer = signer(Base64.getEncoder().encode(digest), "text/plain");
		signer.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#base64");
		CadesFormatter formatter = new CadesFormatter(signer, false, new X509Certificate[] { CERT, CA.cert }, null, false);

		byte[] toSign = formatter.signWithKey(KEYS.getPrivate());
		assertTrue(new String(toSign, StandardCharsets.ISO_8859_1).contains(new String(digest, StandardCharsets.ISO_8859_1)));
	}

	/** A CMS signed outside with an elliptic-curve key verifies. */
	@Test
	void cmsSignedOutsideWithEcKeyVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair ec = generator.generateKeyPair();
		X509Certificate cert = CA.issue(ec, "CN=Firmante EC,O=Security,C=ES");
		DocumentSigner signer = signer(DOCUMENT, "text/plain");
		signer.signingCertificate = cert;
		signer.setSignatureAlgorithm("SHA256withECDSA");
		List<X509Certificate> chain = Arrays.asList(cert, CA.cert);
		CadesFormatter formatter = new CadesFormatter(signer, false, chain.toArray(new X509Certificate[0]), null, false);

		Signature ecdsa = Signature.getInstance("SHA256withECDSA");
		ecdsa.initSign(ec.getPrivate());
		ecdsa.update(formatter.signWithKey(ec.getPrivate()));
		formatter.signWithCertificate(ecdsa.sign(), "SHA256withECDSA", "ES", false, null, null, null, null, null, null, cert, chain, null, -1);

		assertTrue(new PKCS7Verifier().verifyBytes(formatter.getXmlBytes()));
	}

	/** The test document signed as an S/MIME mail by the test CA's certificate. */
	static byte[] smimeSigned() throws Exception {
		SmimeMailSigner formatter = new SmimeMailSigner(signer(DOCUMENT, "text/plain"),
				new X509Certificate[] { CERT, CA.cert }, false);
		formatter.validate();
		formatter.setPrivateKey(KEYS.getPrivate());
		return formatter.getXmlBytes();
	}

	@Test
	void smimeSignedAndVerified() throws Exception {
		byte[] signed = smimeSigned();

		assertTrue(new SmimeVerifier().checkBytes(signed));
		byte[] altered = altered(signed, "Documento de prueba");
		assertFalse(passes(() -> new SmimeVerifier().checkBytes(altered)));
	}

	/** A verifier given a second message verifies that message, not the first one again. */
	@Test
	void smimeVerifierChecksEachMessageGiven() throws Exception {
		byte[] signed = smimeSigned();
		SmimeVerifier verifier = new SmimeVerifier();
		assertTrue(verifier.checkBytes(signed));

		assertFalse(passes(() -> verifier.checkBytes(altered(signed, "Documento de prueba"))));
	}

	/** A plain mail checked after a signed one is not taken for signed. */
	@Test
	void smimeCheckOfPlainMailAfterSignedOne() throws Exception {
		SmimeVerifier verifier = new SmimeVerifier();
		assertTrue(verifier.check(smimeSigned()));

		assertFalse(verifier.check("Content-Type: text/plain\r\n\r\nTexto sin firma\r\n".getBytes(StandardCharsets.ISO_8859_1)));
		assertFalse(verifier.isValid2());
	}

	/** The signed part of a multipart/signed mail is written out. */
	@Test
	void smimeSignedContentWrittenOut() throws Exception {
		SmimeVerifier verifier = new SmimeVerifier();
		assertTrue(verifier.checkBytes(smimeSigned()));

		assertTrue(new String(verifier.getDigest(), StandardCharsets.UTF_8).contains("Documento de prueba para firmar"));
	}

	@Test
	void f64SignedAndVerified() throws Exception {
		// F64 signs through the Windows store provider, here its stand-in
		CryptoUtils.registerAssembla("com.valnomex.esigna.stubs.windows.AssemblaProvider");
		XmlSignedFileFormatter formatter = new XmlSignedFileFormatter(signer(DOCUMENT, "text/plain"));
		formatter.validate();
		formatter.setPrivateKey(KEYS.getPrivate());
		byte[] signed = formatter.getXmlBytes();

		assertTrue(new F64Verifier(signed).verifyIntegrity(signed));
		byte[] altered = altered(signed, "RG9jdW1lbnRv");
		assertFalse(passes(() -> new F64Verifier(altered).verifyIntegrity(altered)));
	}

	/** The document signed in an F64 file is extracted from it. */
	@Test
	void f64SignedContentExtracted() throws Exception {
		CryptoUtils.registerAssembla("com.valnomex.esigna.stubs.windows.AssemblaProvider");
		XmlSignedFileFormatter formatter = new XmlSignedFileFormatter(signer(DOCUMENT, "text/plain"));
		formatter.validate();
		formatter.setPrivateKey(KEYS.getPrivate());

		assertArrayEquals(DOCUMENT, new F64Verifier(formatter.getXmlBytes()).getDigest());
	}

	/**
	 * XAdES goes to the library's formatter through an ESign, whose licence data also counts as
	 * loaded while the signer's own step behind its licence check signs.
	 */
	public static byte[] signBehindLicence(DocumentSigner signer) throws Exception {
		Field f = Loader.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.set(null, true);
		Method m = DocumentSigner.class.getDeclaredMethod("signWithPrivateKey", PrivateKey.class);
		m.setAccessible(true);
		try {
			return (byte[]) m.invoke(signer, KEYS.getPrivate());
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		} finally {
			f.set(null, false);
		}
	}

	@Test
	void xadesSignedAndVerified() throws Exception {
		DocumentSigner signer = signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		byte[] signed = signBehindLicence(signer);

		assertTrue(xadesVerifies(signed));
		assertFalse(xadesVerifies(altered(signed, "PGRvYz48")));
	}

	@Test
	void xadesEnvelopedCarriesItsProductionPlace() throws Exception {
		DocumentSigner signer = signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		signer.setXpathParams("/doc", "/doc", "");
		signer.setMetadata("Valencia", "Valencia", "46001", "ES");
		String signed = new String(signBehindLicence(signer), StandardCharsets.UTF_8);

		assertTrue(signed.indexOf("<doc><p>Texto de prueba</p>") < signed.indexOf("<ds:Signature"), signed);
		assertTrue(signed.contains("Valencia") && signed.contains("46001"), signed);
		assertTrue(xadesVerifies(signed.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void xadesFileSignedThroughStaxAndVerified() throws Exception {
		DocumentSigner signer = signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES_FS");
		signer.setDocumentPath(java.io.File.createTempFile("firma", ".xsig").getPath());
		byte[] signed = signBehindLicence(signer);

		assertTrue(xadesVerifies(signed));
		assertFalse(xadesVerifies(altered(signed, "DigestValue>")));
	}

	static boolean xadesVerifies(byte[] signed) {

		return passes(() -> {
			EVerify v = EVerifyFormatterFactory.getFormatter(signed);
			v.verify(signed);
			return ((SignatureID) v.getSignatures().get(0)).getIntegridad() == 1;
		});
	}

	/** An @firma file, the hash of the document and then its XAdES signature, is checked on its signature. */
	@Test
	void afirmaSignatureChecked() throws Exception {
		DocumentSigner signer = signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		String xades = new String(signBehindLicence(signer), StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*\\?>\\s*", "");
		byte[] afirma = ("<AFIRMA><CONTENT>hash</CONTENT>" + xades + "</AFIRMA>").getBytes(StandardCharsets.UTF_8);

		AfirmaVerifier verifier = new AfirmaVerifier(afirma);
		verifier.loadSignature(afirma);
		assertTrue(verifier.isVerified());
	}

	/** A plain XML-DSig, without XAdES properties, opened from its file as the viewer opens it. */
	@Test
	void xmldsigSignedAndVerified(@TempDir File dir) throws Exception {
		DocumentSigner signer = signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XMLDSIG");
		byte[] signed = signBehindLicence(signer);
		File file = new File(dir, "firmado.xml");
		Files.write(file.toPath(), signed);

		AbstractSignatureVerifier verifier = FormatterFactory.getFormatter(file);
		verifier.loadDocument(file.getAbsolutePath());
		assertEquals(1, verifier.getSignatureVersion());
		assertEquals(CERT, verifier.getCertificate());
		Files.write(file.toPath(), altered(signed, "PGRvYz48"));
		AbstractSignatureVerifier alteredVerifier = FormatterFactory.getFormatter(file);
		alteredVerifier.loadDocument(file.getAbsolutePath());
		assertNotEquals(1, alteredVerifier.getSignatureVersion());
	}

	/** An enveloped XML-DSig whose place, missing from the document, is given by an absolute path from the root. */
	@Test
	void xmldsigPlaceBuiltUnderTheRoot() throws Exception {
		DocumentSigner signer = signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XMLDSIG");
		signer.setPolicy("/doc/firmas", null, "");
		String signed = new String(signBehindLicence(signer), StandardCharsets.UTF_8);

		assertTrue(signed.contains("<doc><p>Texto de prueba</p><firmas><ds:Signature"), signed);
	}

	/** TS: the signer, holding a time-stamping key, issues a token over the digest it is given. */
	@Test
	void timeStampTokenSignedAndVerified() throws Exception {
		DocumentSigner signer = signer(DOCUMENT, "text/plain");
		signer.setFormat("TS");
		signer.signingCertificate = CA.issue(KEYS, "CN=Sellado,O=Security,C=ES",
				Extension.extendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(DOCUMENT);
		Token clock = (Token) Proxy.newProxyInstance(Token.class.getClassLoader(), new Class[] { Token.class }, (p, m, a) -> new Date());
		signer.setRevocationProvider(new CertificateInfo() {
			public String getSubjectName() { return "1.3.6.1.4.1.99999.2"; } // policy
			public String getIssuerName() { return "2.16.840.1.101.3.4.2.1"; } // SHA-256
			public byte[] getEncoded() { return digest; }
			public BigInteger getSerialNumber() { return BigInteger.ONE; }
			public Token getPublicKey() { return clock; } // time source
			public Boolean isCa() { return false; } // ordering
		});
		// the provider the signer's step sets for a PKCS#12 or RAW store before it signs
		Field provider = DocumentSigner.class.getDeclaredField("providerName");
		provider.setAccessible(true);
		provider.set(signer, "BC");
		byte[] token = signBehindLicence(signer);

		assertEquals(1, DocumentSignerPdfTest.integrity(token));
		byte[] altered = token.clone();
		altered[token.length - 20] ^= 0x01;
		assertNotEquals(1, DocumentSignerPdfTest.integrity(altered));
	}
}
