package com.valnomex.esigna.api.crypto.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.verify.PKCS7Verifier;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.signature.CMS.CMSFormatter;
import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7DocumentViewer;
import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.f64.F64Formatter;
import com.valnomex.esigna.crypto.signature.xades.ESignaXMLSignatureStaxFormatter;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatter;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatterStax;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDsigFormatter;
import com.valnomex.esigna.crypto.xml.sign.object.BinaryBase64;
import com.valnomex.esigna.crypto.xml.sign.object.Data;
import com.valnomex.esigna.crypto.xml.sign.object.SourceData;
import com.valnomex.esigna.stubs.pki.ServiciosPkiServer;

/** Each format: sign through the formatter ESign hands the work to, verify, alter a byte, fail. */
class SignVerifyTest {

	static final byte[] DOCUMENT = "Documento de prueba para firmar".getBytes(StandardCharsets.UTF_8);
	static final byte[] XML = "<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8);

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
			// the F64 verifier lists no signatures: its one result is its own
			return v.getSignatures() == null ? v.getIntegridad() : ((SignatureID) v.getSignatures().get(0)).getIntegridad();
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

	/** The enveloped document is found by its reference id, also when the certificate is not referenced. */
	@Test
	void xadesEnvelopedDocumentBeforeSigned() throws Throwable {
		Signer signer = new Signer(ESign.ES_XADES, XML);
		signer.setEnveloped("/doc", "Firmas");
		signer.setAddCertificateToSignature(false);
		XadesFormatter formatter = new XadesFormatter(signer);
		sign(formatter);
		assertArrayEquals(XML, formatter.getDocumentBeforeSigned(0));
	}

	/** The two-array verify takes the signature first and the signed document second. */
	@Test
	void xadesStreamingVerifiedWithItsDocument() throws Throwable {
		byte[] signed = sign(new XadesFormatterStax(new Signer(ESign.ES_XADES_FS, XML)));
		EVerifyXadesStax v = new EVerifyXadesStax(signed);
		v.verify(signed, XML);
		assertEquals(1, ((SignatureID) v.getSignatures().get(0)).getIntegridad());
	}

	/** A signature that is the document root, verified by its path. */
	@Test
	void xadesEnvelopingVerifiedByPath(@TempDir java.nio.file.Path dir) throws Throwable {
		File file = dir.resolve("firma.xsig").toFile();
		Files.write(file.toPath(), sign(new XadesFormatter(new Signer(ESign.ES_XADES, XML))));
		EVerifyXades v = new EVerifyXades(file.getPath());
		v.isType();
		v.verify(file.getPath());
		assertEquals(1, ((SignatureID) v.getSignatures().get(0)).getIntegridad());
	}

	@Test
	void pkcs7Attached() throws Throwable {
		byte[] signed = sign(new PKCS7Formatter(new Signer(ESign.ES_PKCS7, DOCUMENT), false));
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "Documento de prueba") + 3);
	}

	/** The PKCS7 viewer gives the signed content, and refuses bytes that are no PKCS7. */
	@Test
	void pkcs7ViewerOfAttachedSignature() throws Throwable {
		byte[] signed = sign(new PKCS7Formatter(new Signer(ESign.ES_PKCS7, DOCUMENT), false));
		assertArrayEquals(DOCUMENT, new PKCS7DocumentViewer(signed).decodeSignedFiletoBytes());
		assertThrows(IllegalArgumentException.class, () -> new PKCS7DocumentViewer(DOCUMENT));
	}

	/** XADES_FS: the streaming formatter writes the signature to a file and completes it there. */
	@Test
	void xadesStreaming() throws Throwable {
		byte[] signed = sign(new XadesFormatterStax(new Signer(ESign.ES_XADES_FS, XML)));
		assertEquals(EVerifyXadesStax.class, EVerifyFormatterFactory.getFormatter(signed).getClass());
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "PGRvYz48cD5U") + 8);
	}

	/** A named document gets the Object Id its Reference points to. */
	@Test
	void xadesStreamingOfANamedDocument() throws Throwable {
		Signer signer = new Signer(ESign.ES_XADES_FS, XML);
		signer.getSignDataObject(0).setReferenceName("contrato");
		assertEquals(1, integrity(sign(new XadesFormatterStax(signer))));
	}

	/** An empty name is no name: the Object gets the default Id its Reference points to. */
	@Test
	void xadesStreamingOfADocumentWithAnEmptyName() throws Throwable {
		Signer signer = new Signer(ESign.ES_XADES_FS, XML);
		signer.getSignDataObject(0).setReferenceName("");
		byte[] signed = sign(new XadesFormatterStax(signer));
		assertNotEquals(-1, indexOf(signed, "URI=\"#signerDocument-0\""));
		assertNotEquals(-1, indexOf(signed, "Id=\"signerDocument-0\""));
	}

	/** Detached files are each checked: an altered first file fails the signature though the last is intact. */
	@Test
	void xadesStreamingDetachedChecksEveryFile(@TempDir java.nio.file.Path dir) throws Throwable {
		File first = dir.resolve("a.txt").toFile(), last = dir.resolve("b.txt").toFile(), sig = dir.resolve("firma.xsig").toFile();
		Files.write(first.toPath(), DOCUMENT);
		Files.write(last.toPath(), DOCUMENT);
		Signer signer = new Signer(ESign.ES_XADES_FS, XML);
		signer.addSignDataObject(first, "text/plain", true);
		signer.addSignDataObject(last, "text/plain", true);
		Files.write(sig.toPath(), sign(new XadesFormatterStax(signer)));
		EVerifyXadesStax v = new EVerifyXadesStax(sig.getPath());
		v.verify(sig.getPath());
		assertEquals(1, ((SignatureID) v.getSignatures().get(0)).getIntegridad());
		Files.write(first.toPath(), XML);
		v = new EVerifyXadesStax(sig.getPath());
		v.verify(sig.getPath());
		assertNotEquals(1, ((SignatureID) v.getSignatures().get(0)).getIntegridad());
	}

	@Test
	void cmsAttached() throws Throwable {
		byte[] signed = sign(new CMSFormatter(new Signer(ESign.ES_CMS, DOCUMENT)));
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "Documento de prueba") + 3);
	}

	/** With no digest setting a CMS signature digests its content with SHA-256. */
	@Test
	void cmsDigestsWithSha256ByDefault() throws Throwable {
		byte[] signed = sign(new CMSFormatter(new Signer(ESign.ES_CMS, DOCUMENT)));
		SignerInformation signer = (SignerInformation) new CMSSignedData(signed).getSignerInfos().getSigners().iterator().next();
		assertEquals("2.16.840.1.101.3.4.2.1", signer.getDigestAlgOID());
	}

	/** A claimed signer role goes into the signed attributes of a CMS signature. */
	@Test
	void cmsWithClaimedRole() throws Throwable {
		Signer signer = new Signer(ESign.ES_CMS, DOCUMENT);
		signer.setSignatureRoleClaimedRoles(new String[] { "Director" });
		byte[] signed = sign(new CMSFormatter(signer));
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "Documento de prueba") + 3);
		assertNotEquals(-1, indexOf(signed, "Director"));
	}

	/** A policy document the signature names by a local file address is not read: the profile and level are a plain ES. */
	@Test
	void cmsPolicyIsNotReadFromALocalFile(@TempDir java.nio.file.Path dir) throws Throwable {
		java.nio.file.Path file = Files.write(dir.resolve("politica.der"), POLICY.getEncoded());
		byte[] signed = cmsWithPolicy(file.toUri().toString());

		EVerifyPKCS7 verify = new EVerifyPKCS7(signed);
		verify.verify(signed);
		assertEquals("ES", verify.getBaseProfile());
		assertEquals("ES", verify.getAdvancedProfile());
		PKCS7Verifier verifier = new PKCS7Verifier();
		assertTrue(verifier.verifyBytes(signed));
		assertEquals("ES", verifier.getContentType());
		assertEquals("ES", verifier.getPolicyUrl());
	}

	/** A policy document served over http with a matching digest makes the CMS signature EPES. */
	@Test
	void cmsPolicyServedOverHttpIsVerified() throws Throwable {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/politica.der", exchange -> {
			byte[] body = POLICY.getEncoded();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			byte[] signed = cmsWithPolicy("http://localhost:" + server.getAddress().getPort() + "/politica.der");
			EVerifyPKCS7 verify = new EVerifyPKCS7(signed);
			verify.verify(signed);
			assertEquals("ES-EPES", verify.getAdvancedProfile());
			PKCS7Verifier verifier = new PKCS7Verifier();
			assertTrue(verifier.verifyBytes(signed));
			assertEquals("ES-EPES", verifier.getContentType());
		} finally {
			server.stop(0);
		}
	}

	/** A CMS signed under a policy document carries the policy identifier and the digest of its first two elements. */
	@Test
	void cmsSignedWithPolicyCarriesItsDigest(@TempDir java.nio.file.Path dir) throws Throwable {
		Signer signer = new Signer(ESign.ES_CMS, DOCUMENT);
		signer.setSignaturePolicyFromURI(Files.write(dir.resolve("politica.der"), POLICY.getEncoded()).toUri(), "1.2.3.4", "Politica de prueba",
				OIWObjectIdentifiers.idSHA1.getId(), false);
		SignerInformation signerInformation = (SignerInformation) new CMSSignedData(sign(new CMSFormatter(signer))).getSignerInfos().getSigners().iterator().next();
		SignaturePolicyId policyId = SignaturePolicyId.getInstance(
				signerInformation.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId).getAttrValues().getObjectAt(0));
		assertEquals("1.2.3.4", policyId.getSigPolicyId().getId());
		assertArrayEquals(policyDigest(), policyId.getSigPolicyHash().getHashValue().getOctets());
	}

	static final DERSequence POLICY = new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.3.4"), new DERUTF8String("Politica de prueba") });

	/** The SHA-1 digest of the first two elements of POLICY, the part a policy digest covers. */
	private static byte[] policyDigest() throws Exception {
		ByteArrayOutputStream hashed = new ByteArrayOutputStream();
		hashed.write(POLICY.getObjectAt(0).toASN1Primitive().getEncoded());
		hashed.write(POLICY.getObjectAt(1).toASN1Primitive().getEncoded());
		return MessageDigest.getInstance("SHA-1").digest(hashed.toByteArray());
	}

	/** A CMS whose signature-policy-id attribute names POLICY at the given address with its SHA-1 digest. */
	private static byte[] cmsWithPolicy(String address) throws Exception {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		SignaturePolicyId policyId = new SignaturePolicyId(new ASN1ObjectIdentifier("1.2.3.4"),
				new OtherHashAlgAndValue(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1), new DEROctetString(policyDigest())),
				new SigPolicyQualifiers(new SigPolicyQualifierInfo[] { new SigPolicyQualifierInfo(PKCSObjectIdentifiers.id_spq_ets_uri, new DERIA5String(address)) }));
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificate, new DERSet(new SigningCertificate(new ESSCertID(sha1.digest(Signer.CERT.getEncoded()))))));
		attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId, new DERSet(policyId)));
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attributes)))
				.build(TestCA.signer(Signer.KEYS.getPrivate()), Signer.CERT));
		generator.addCertificates(new JcaCertStore(Arrays.asList(Signer.CERT)));
		return generator.generate(new CMSProcessableByteArray(DOCUMENT), true).getEncoded();
	}

	@Test
	void externalSignatureValueIsWrittenToCmsFile() throws Throwable {
		File file = File.createTempFile("externa", ".p7s");
		file.deleteOnExit();
		Files.write(file.toPath(), sign(new CMSFormatter(new Signer(ESign.ES_CMS, DOCUMENT))));
		byte[] value = new byte[256];
		Arrays.fill(value, (byte) 7);
		assertTrue(ESign.setExternalSignature(file.getPath(), null, value, false, null, ESign.ES_CMS_FS, "ES", null, false, null, null, null,
				Signer.CERT, null, null, -1, false));
		SignerInformation signer = (SignerInformation) new CMSSignedData(Files.readAllBytes(file.toPath())).getSignerInfos().getSigners().iterator().next();
		assertArrayEquals(value, signer.getSignature());
	}

	@Test
	void xmldsigEnveloping() throws Throwable {
		byte[] signed = sign(new XMLDsigFormatter(new Signer(ESign.ES_XMLDSIG, XML)));
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "Texto de prueba") + 2);
	}

	/** An enveloped signature with a second document embeds it and signs its content. */
	@Test
	void xmldsigEnvelopedWithASecondDocument() throws Throwable {
		Signer signer = new Signer(ESign.ES_XMLDSIG, XML);
		signer.setEnveloped("/doc", "Firmas");
		signer.addSignDataObject("Anexo de prueba".getBytes(StandardCharsets.UTF_8), "text/plain");
		byte[] signed = sign(new XMLDsigFormatter(signer));
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "QW5leG8gZGUgcHJ1ZWJh") + 3);
	}

	/** The enveloped document is found by its reference id, also when the certificate is not referenced. */
	@Test
	void xmldsigEnvelopedDocumentBeforeSigned() throws Throwable {
		Signer signer = new Signer(ESign.ES_XMLDSIG, XML);
		signer.setEnveloped("/doc", "Firmas");
		signer.setAddCertificateToSignature(false);
		XMLDsigFormatter formatter = new XMLDsigFormatter(signer);
		sign(formatter);
		assertArrayEquals(XML, formatter.getDocumentBeforeSigned(0));
	}

	/** F64 signs through the Windows store provider, here its stand-in. */
	@Test
	void f64() throws Throwable {
		CryptoUtils.registerAssembla("com.valnomex.esigna.stubs.windows.AssemblaProvider");
		byte[] signed = sign(new F64Formatter(new Signer(ESign.ES_F64, DOCUMENT)));
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "RG9jdW1lbnRv") + 1);
	}

	/** The signed invoice is extracted from a verified F64 file. */
	@Test
	void f64SignedContentIsExtracted() throws Throwable {
		CryptoUtils.registerAssembla("com.valnomex.esigna.stubs.windows.AssemblaProvider");
		byte[] signed = sign(new F64Formatter(new Signer(ESign.ES_F64, DOCUMENT)));
		EVerify verify = EVerifyFormatterFactory.getFormatter(signed);
		verify.verify(signed);
		assertArrayEquals(DOCUMENT, verify.decodeSignedFiletoBytes());
	}

	/** A signed file given as a stream gets the verifier of its kind, not only XAdES. */
	@Test
	void pkcs7GivenAsAStreamGetsItsVerifier() throws Throwable {
		byte[] signed = sign(new PKCS7Formatter(new Signer(ESign.ES_PKCS7, DOCUMENT), false));
		assertEquals(EVerifyPKCS7.class, EVerifyFormatterFactory.getFormatter(new ByteArrayInputStream(signed)).getClass());
	}

	/** A new eSignaXMLSign structure: the document travels as the data element's Base64 source. */
	@Test
	void esignaXmlSignStreaming() throws Throwable {
		Signer signer = new Signer(ESign.ES_ESIGNA_XML_SIGN_STAX, DOCUMENT);
		signer.clearFiles();
		BinaryBase64 binary = new BinaryBase64();
		binary.setId("BIN-1");
		binary.setValue(java.util.Base64.getEncoder().encodeToString(DOCUMENT));
		SourceData source = new SourceData();
		source.setBinaryBase64(binary);
		Data data = new Data();
		data.setId("DATA-ID-1");
		data.setSourceData(source);
		signer.setSignDataESignaXMLSign(data);
		byte[] signed = sign(new ESignaXMLSignatureStaxFormatter(signer));
		assertEquals(EVerifyESignaXMLSign.class, EVerifyFormatterFactory.getFormatter(signed).getClass());
		assertVerifiesAndDetectsChange(signed, indexOf(signed, "RG9jdW1lbnRv") + 1);
	}

	/**
	 * ESign.sign itself, with the key given to it (past its licence check), keeps the hash of each signature value.
	 * S/MIME reads the chain from the key store; "accv" has the PKI service issue the Terminus token.
	 */
	@Test
	void eSignSignsSmimeTerminusAndF64() throws Throwable {
		CryptoUtils.registerAssembla("com.valnomex.esigna.stubs.windows.AssemblaProvider");
		KeyPair keys = TestCA.rsa();
		ServiciosPkiServer service = new ServiciosPkiServer(keys.getPrivate(), Signer.CA.issue(keys, "CN=Servicios PKI,O=Security,C=ES"));
		PropertiesManager.setPropertyInCache("crypto", "terminusurl", service.getUrl(), null);
		try {
			for (String type : new String[] { ESign.ES_SMIME, ESign.ES_TERMINUS, ESign.ES_F64 }) {
				Signer signer = new Signer(type, "<xml><FICHERO><p>Texto de prueba</p></FICHERO></xml>".getBytes(StandardCharsets.UTF_8));
				signer.setRep(ESign.REPOSITORY_RAW);
				signer.setKeystore(Signer.KEYS.getPrivate(), Signer.CERT);
				signer.setAlias("");
				signer.setTimeStamping("accv");
				signer.setExternalPrivateKey("BC", Signer.KEYS.getPrivate());
				assertEquals(1, integrity(signer.sign("")), type);
				assertNotNull(signer.getSignatureHash(), type);
			}
		} finally {
			PropertiesManager.setPropertyInCache("crypto", "terminusurl", null, null);
			service.stop();
		}
	}
}
