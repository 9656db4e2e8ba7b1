/*
 * Exercises time stamping against a local authority server that is started once for the whole
 * class and registered under the name "localtsa", which every test then uses to ask for tokens.
 * Tokens come from the generator, from XAdES ES-T signing, from a verifier upgrading a signature,
 * and from the formatter acting as an authority itself. They are checked by the time-stamp
 * verifier or by the signature verifiers, and altered inputs must lose integrity. Archive,
 * all-data-objects and refs-only time stamps are built or parsed through the XAdES classes. The
 * helpers at the end sign as ES-T, add archive stamps through temporary files, and reduce a
 * verification to an integrity value.
 */
package com.valnomex.esigna.crypto.tsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.crypto.signature.Signer;
import com.valnomex.esigna.api.crypto.verify.PKCS7Verifier;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.signature.CMS.CMSFormatter;
import com.valnomex.esigna.crypto.signature.timestamp.TSFormatter;
import com.valnomex.esigna.crypto.signature.timestamp.TimeStampInfo;
import com.valnomex.esigna.crypto.signature.xades.SignedDataObjectProperties;
import com.valnomex.esigna.crypto.signature.xades.XadesArchiveTSUtil;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatter;
import com.valnomex.esigna.crypto.signature.xades.stax.RefsOnlyTimeStampWorker;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.crypto.tsp.authorities.TimeStampConfig;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RefsOnlyTimeStampDefinition;
import com.valnomex.esigna.stubs.pki.TimeStampAuthorityServer;

/** A time stamp asked of the TSA on this machine and its token checked against the document. */
class TimeStampTest {

	/**
	 * Shared by all tests: the server is created in the setup and stopped after the last test.
	 */
	static TimeStampAuthorityServer tsa;
	/**
	 * The authority's key pair, reused when the formatter signs a token itself.
	 */
	static KeyPair keys;
	/**
	 * Certificate carrying the time-stamping extended key usage, used by the server and by the
	 * formatter test.
	 */
	static X509Certificate cert;

	@BeforeAll
	static void startAuthority() throws Exception {
		// The test CA issues the authority's certificate, and its own certificate is handed to the
		// server as well.
		TestCA ca = new TestCA("CN=TSA Root,O=Security,C=ES");
		keys = TestCA.rsa();
		cert = ca.issue(keys, "CN=TSA,O=Security,C=ES", Extension.extendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		// The policy OID given here is the same one set in the config and expected back from the
		// verifier.
		tsa = new TimeStampAuthorityServer(keys.getPrivate(), cert, "1.3.6.1.4.1.99999.1", ca.cert);
		TimeStampConfig config = new TimeStampConfig();
		config.setName("localtsa");
		config.setUrl(tsa.getUrl());
		config.setPolicy("1.3.6.1.4.1.99999.1");
		config.setAuthType("0");
		// Registration makes "localtsa" resolvable by every later call that takes an authority
		// name.
		TSPAuthorities.registerTimeStampAuthority(config);
	}

	@AfterAll
	static void stop() {
		// Frees the server once all tests have run.
		tsa.stop();
	}

	@Test
	void tokenCoversTheDocumentItWasAskedFor() throws Exception {
		byte[] document = "contrato de prueba".getBytes(StandardCharsets.UTF_8);
		// The token is asked over a digest made with the generator's default algorithm, not over
		// the raw document.
		byte[] token = new TSPGenerator("localtsa").generate(CryptoUtils.digest(document, TSPGenerator.defaultTimeStampDigestAlgorithm));
		assertNotNull(token);

		TSPVerify verify = new TSPVerify();
		Object[] report = verify.init(token, document);
		// A report of any other length fails, and its second element is then shown as text.
		assertEquals(3, report.length, () -> new String((byte[]) report[1]));
		assertEquals(1, verify.getSignatureID().getIntegridad());
		assertEquals("1.3.6.1.4.1.99999.1", verify.getPolicyOID());

		TSPVerify altered = new TSPVerify();
		// One added character in the document must bring integrity down to 0 with the same token.
		altered.init(token, "contrato de prueba!".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, altered.getSignatureID().getIntegridad());
	}

	/** A time stamp asked over a SHA-256 digest is granted and verifies against the document. */
	@Test
	void tokenOverASha256DigestVerifies() throws Exception {
		byte[] document = "factura de prueba".getBytes(StandardCharsets.UTF_8);
		// Here the digest is SHA-256 from MessageDigest, not the generator's default algorithm.
		byte[] token = new TSPGenerator("localtsa", false).generate(MessageDigest.getInstance("SHA-256").digest(document));

		TSPVerify verify = new TSPVerify();
		verify.init(token, document);
		assertEquals(1, verify.getSignatureID().getIntegridad());
	}

	/** The authority's whole response, not only its token, verifies against the document. */
	@Test
	void wholeResponseVerifiesLikeItsToken() throws Exception {
		byte[] document = "acta de prueba".getBytes(StandardCharsets.UTF_8);
		// The extra false argument makes the generator return the full response, which init still
		// accepts.
		byte[] response = new TSPGenerator("localtsa").generate(CryptoUtils.digest(document, TSPGenerator.defaultTimeStampDigestAlgorithm), false);

		TSPVerify verify = new TSPVerify();
		Object[] report = verify.init(response, document);
		assertEquals(3, report.length, () -> new String((byte[]) report[1]));
		assertEquals(1, verify.getSignatureID().getIntegridad());
	}

	/** The library as an authority: a token over a digest, signed with a time-stamping key. */
	@Test
	void tokenIssuedByTheFormatterVerifies() throws Throwable {
		byte[] document = "registro de entrada".getBytes(StandardCharsets.UTF_8);
		// No server is involved: the Signer in time-stamp mode makes the formatter issue the token
		// itself.
		Signer signer = new Signer(ESign.ES_TS, document);
		signer.signingCertificate = cert;
		signer.setAddCertReq(true);
		// Serial number 1, a policy different from the server's, the algorithm OID with the
		// SHA-256 imprint of the document, the value 7, and Date::new as the source of the time.
		signer.setTstinfo(new TimeStampInfo(BigInteger.ONE, "1.3.6.1.4.1.99999.2", "2.16.840.1.101.3.4.2.1",
				MessageDigest.getInstance("SHA-256").digest(document), BigInteger.valueOf(7), Date::new));
		// The authority's certificate is the chain passed, and it is included because certificate
		// requests are on.
		TSFormatter formatter = new TSFormatter(signer, new X509Certificate[] { cert }, null);
		formatter.setProvider("BC");
		formatter.sign(keys.getPrivate());
		byte[] token = formatter.getSignedDocBytes();

		// An unaltered token verifies with integrity 1.
		assertEquals(1, integrity(token));
		byte[] altered = token.clone();
		// Flips the lowest bit of the byte 20 places before the end; since integrity() turns any
		// exception into 0, a token that no longer parses also passes this check.
		altered[token.length - 20] ^= 0x01;
		assertNotEquals(1, integrity(altered));
	}

	/** XAdES-T: the authority stamps the signature value; the verifier checks the token against it. */
	@Test
	void timeStampedSignatureCarriesAVerifiedToken() throws Throwable {
		assertStampedByTheAuthority(signedEsT(new Signer(ESign.ES_XADES, "<doc>pedido</doc>".getBytes(StandardCharsets.UTF_8))));
	}

	/** A detached CMS whose content the authority stamped: checked against the content bytes, the stamp is verified. */
	@Test
	void contentTimeStampOfDetachedCmsIsVerified() throws Throwable {
		byte[] document = "pedido de prueba".getBytes(StandardCharsets.UTF_8);
		Signer signer = new Signer(ESign.ES_CMS, document);
		signer.setDettached(true);
		// Only the authority name is given; the other options stay null.
		signer.setContentTimeStamp("localtsa", null, null, null, null, null);
		CMSFormatter formatter = new CMSFormatter(signer);
		// As with each formatter in this file, the data to be signed is built before sign is
		// called.
		formatter.buildDataToBeSigned();
		formatter.sign(Signer.KEYS.getPrivate());

		PKCS7Verifier verifier = new PKCS7Verifier();
		assertTrue(verifier.verifyDetachedBytes(document, formatter.getSignedDocBytes()));
		// The result is read from a private field by reflection; a non-null value shows the
		// verifier recorded a content time stamp result.
		Field result = PKCS7Verifier.class.getDeclaredField("contentTimestampResult");
		result.setAccessible(true);
		assertNotNull(result.get(verifier));
	}

	/** A basic XAdES signature upgraded to ES-T by its verifier. */
	@Test
	void applySubformatAddsATimeStamp() throws Throwable {
		XadesFormatter formatter = new XadesFormatter(new Signer(ESign.ES_XADES, "<doc>factura</doc>".getBytes(StandardCharsets.UTF_8)));
		formatter.buildDataToBeSigned();
		formatter.sign(Signer.KEYS.getPrivate());
		byte[] basic = formatter.getSignedDocBytes();
		EVerify verify = EVerifyFormatterFactory.getFormatter(basic);
		verify.verify(basic);
		// Before the upgrade the signature is plain "ES", so the time stamp checked below comes
		// from applySubformat.
		assertEquals("ES", ((SignatureID) verify.getSignatures().get(0)).getAdvancedProfile());

		// Asks for "ES-T" from "localtsa", with the test signer's certificate and empty lists.
		byte[] upgraded = verify.applySubformat("ES-T", "localtsa", null, null, null, null, null, false, Signer.CERT, new ArrayList(), new ArrayList(), 0, null);
		assertStampedByTheAuthority(upgraded);
	}

	/** A XAdES 1.3.2 signature with a time stamp gets an archive time stamp of the authority. */
	@Test
	void archiveTimeStampIsAddedToAXades132Signature() throws Throwable {
		String archived = archived(signedEsT(new Signer(ESign.ES_XADES, "<doc>expediente</doc>".getBytes(StandardCharsets.UTF_8))));
		// ":ArchiveTimeStamp " matches only a prefixed start tag followed by attributes, so a
		// closing tag alone does not satisfy it.
		assertTrue(archived.contains("http://uri.etsi.org/01903/v1.3.2#") && archived.contains(":ArchiveTimeStamp "), archived);
	}

	/** An enveloped signature, whose reference to the document has an empty URI, gets its archive time stamp, also with an annex. */
	@Test
	void archiveTimeStampIsAddedToAnEnvelopedSignature() throws Throwable {
		// The same check runs without and with an extra data object.
		for (boolean annex : new boolean[] { false, true }) {
			Signer signer = new Signer(ESign.ES_XADES, "<doc><p>expediente</p></doc>".getBytes(StandardCharsets.UTF_8));
			signer.setEnveloped("/doc", "Firmas");
			if (annex) {
				signer.addSignDataObject("Anexo".getBytes(StandardCharsets.UTF_8), "text/plain");
			}
			String archived = archived(signedEsT(signer));
			// URI="" is the reference to the enclosing document that an enveloped signature
			// carries.
			assertTrue(archived.contains("URI=\"\"") && archived.contains(":ArchiveTimeStamp "), archived);
		}
	}

	/** The archive time stamp covers the attribute certificate references of the signature. */
	@Test
	void archiveTimeStampCoversAttributeCertificateRefs() throws Throwable {
		String signed = new String(signedEsT(new Signer(ESign.ES_XADES, "<doc>expediente</doc>".getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		byte[][] imprints = new byte[2][];
		for (int i = 0; i < 2; i++) {
			// Inserts an AttributeCertificateRefs element just before the closing
			// UnsignedSignatureProperties, reusing its prefix through $2 (empty when unprefixed);
			// the two runs differ only in its text "uno" or "dos".
			String archived = archived(signed.replaceFirst("(</(\\w+:)?UnsignedSignatureProperties>)",
					"<$2AttributeCertificateRefs Id=\"AttCertRefs\">" + (i == 0 ? "uno" : "dos") + "</$2AttributeCertificateRefs>$1").getBytes(StandardCharsets.UTF_8));
			// (?s) lets the match cross lines; the captured text is the EncapsulatedTimeStamp
			// content after the ArchiveTimeStamp, with whitespace removed so Base64 wrapping does
			// not break decoding.
			String token = archived.replaceFirst("(?s).*ArchiveTimeStamp.*?EncapsulatedTimeStamp[^>]*>([^<]*)<.*", "$1").replaceAll("\\s", "");
			// The token is parsed as CMS and its message imprint is kept for comparison.
			imprints[i] = new TimeStampToken(new CMSSignedData(Base64.getDecoder().decode(token))).getTimeStampInfo().getMessageImprintDigest();
		}
		// Different imprints for signatures that differ only in the refs show that the refs are
		// inside what the archive stamp covers.
		assertFalse(Arrays.equals(imprints[0], imprints[1]));
	}

	/** An all-data-objects time stamp is added from the authority, and one the authority cannot give is reported to the caller. */
	@Test
	void allDataObjectsTimeStampFailureIsReported() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// An empty ds:Signature declaring the 1.3.2 namespace is enough for the properties to
		// attach to.
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(
				"<ds:Signature xmlns:ds='http://www.w3.org/2000/09/xmldsig#' xmlns:etsi='http://uri.etsi.org/01903/v1.3.2#'/>")));
		SignedDataObjectProperties properties = new SignedDataObjectProperties(doc, doc.getDocumentElement(), "http://uri.etsi.org/01903/v1.3.2#");
		byte[] data = "expediente".getBytes(StandardCharsets.UTF_8);
		String c14n = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

		// Time stamps the data, canonicalized with inclusive C14N, from the registered authority.
		properties.addAllDataObjectsTimeStamp("1", "localtsa", null, null, null, c14n, data);
		assertEquals(1, doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "AllDataObjectsTimeStamp").getLength());
		// An unregistered authority name must throw.
		assertThrows(Exception.class, () -> properties.addAllDataObjectsTimeStamp("2", "tsa-no-registrada", null, null, null, c14n, data));
		// The count is still 1, so the failed call left no partial element behind.
		assertEquals(1, doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "AllDataObjectsTimeStamp").getLength());
	}

	/** The Include of a RefsOnlyTimeStamp is kept in the time stamp read from it. */
	@Test
	void refsOnlyTimeStampKeepsItsInclude() throws Exception {
		String xml = "<xades:RefsOnlyTimeStamp xmlns:xades='http://uri.etsi.org/01903/v1.3.2#'><xades:Include URI='#CARefs'/>"
				+ "<xades:EncapsulatedTimeStamp>AAEC</xades:EncapsulatedTimeStamp></xades:RefsOnlyTimeStamp>";
		// The worker is set up for the xades prefix, C14N with comments and an empty map.
		RefsOnlyTimeStampWorker worker = new RefsOnlyTimeStampWorker("xades", "RefsOnlyTimeStamp", "RefsOnlyTimeStamp", null, null, true,
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", null, new HashMap());
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		// Every event after the start of the document must be accepted, down to the end.
		while (reader.hasNext()) {
			reader.next();
			assertTrue(worker.accept(reader));
		}
		// The URI of the first Include is read back from the parsed definition.
		assertEquals("#CARefs", ((RefsOnlyTimeStampDefinition) worker.getWorkerData()).getTimeStamp().getIncludeDefinition(0).getUri());
	}

	@Test
	void unsupportedAuthorityIsReportedAsSuch() {
		// Only the message tied to TSA_NOT_SUPPORTED_ERROR is checked; the first argument plays no
		// part in the assertion.
		assertEquals("La tsa no esta soportada", new TSPExecutionException("x", TSPExecutionException.TSA_NOT_SUPPORTED_ERROR).getMessage());
	}

	/** The signer's document signed as XAdES ES-T, stamped by the local authority. */
	private static byte[] signedEsT(Signer signer) throws Throwable {
		// ES-T plus a registered authority makes signing fetch a stamp over the signature value.
		signer.setSignatureSubformat("ES-T");
		signer.setTimeStamping("localtsa");
		XadesFormatter formatter = new XadesFormatter(signer);
		formatter.buildDataToBeSigned();
		formatter.sign(Signer.KEYS.getPrivate());
		return formatter.getSignedDocBytes();
	}

	/** The signature given, with the archive time stamp of the local authority added. */
	private static String archived(byte[] signed) throws Exception {
		// addArchiveTimeStamp takes file paths, so the signature goes through a temporary source
		// and destination file.
		Path src = Files.createTempFile("xades", ".xml");
		Path dst = Files.createTempFile("xades-a", ".xml");
		Files.write(src, signed);
		// Only the source, destination and authority name are given.
		XadesArchiveTSUtil.addArchiveTimeStamp(src.toString(), dst.toString(), "localtsa", null, null, null, null, null, null);
		return new String(Files.readAllBytes(dst), StandardCharsets.UTF_8);
	}

	private static void assertStampedByTheAuthority(byte[] signed) throws Exception {
		// The factory picks the verifier from the signature bytes.
		EVerify verify = EVerifyFormatterFactory.getFormatter(signed);
		verify.verify(signed);
		SignatureID signature = (SignatureID) verify.getSignatures().get(0);
		// The signature itself must verify before its stamp is checked.
		assertEquals(1, signature.getIntegridad());
		assertEquals("ES-T", signature.getAdvancedProfile());
		assertNotNull(signature.getSignatureTimestamp());
		// The signature time stamp must also reach integrity 1.
		assertEquals(1, verify.getTimeStamp().getIntegridad(), "sello de la firma");
	}

	/**
	 * Any exception while choosing or running the verifier counts as integrity 0, so a corrupt
	 * token reads as a failure instead of ending the test.
	 */
	private static int integrity(byte[] signed) {
		try {
			EVerify verify = EVerifyFormatterFactory.getFormatter(signed);
			verify.verify(signed);
			return ((SignatureID) verify.getSignatures().get(0)).getIntegridad();
		} catch (Exception e) {
			return 0;
		}
	}
}
