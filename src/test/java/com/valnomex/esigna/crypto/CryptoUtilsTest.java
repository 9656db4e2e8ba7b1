/*
 * Checks the digest, OID and certificate helpers of CryptoUtils against one test CA and one user
 * certificate, both made once for the whole class. Digests are asked for by JCA name, by OID, by
 * XML-signature URI and by signature-algorithm name, and every spelling must give the same bytes.
 * CRLs and OCSP responses built with TestCA are verified against the right issuer and a wrong one,
 * and certificates and CRLs are written to a temporary directory and read back.
 */
package com.valnomex.esigna.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoUtilsTest {

	/**
	 * ASCII bytes, so the digests do not depend on the platform charset.
	 */
	private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);
	/**
	 * Lower-case hex of the SHA-1 digest of ABC; every SHA-1 spelling in the first test must give
	 * this value.
	 */
	private static final String SHA1_ABC = "a9993e364706816aba3e25717850c26c9cd0d89d";
	private static TestCA ca;
	private static KeyPair userKeys;
	private static X509Certificate user;

	/**
	 * Runs once before all tests, so the static CA, user key pair and user certificate are shared
	 * by every test and the keys are generated only once.
	 */
	@BeforeAll
	static void issue() throws Exception {
		ca = new TestCA("CN=Test CA,O=Security,C=ES");
		userKeys = TestCA.rsa();
		user = ca.issue(userKeys, "CN=Usuario Prueba,C=ES");
	}

	@Test
	void digestsAcceptNamesOidsAndUris() throws Exception {
		// The last entry is a signature-algorithm name, from which only its SHA-1 part is used.
		for (String alg : new String[] { "SHA-1", "SHA1", "sha-1", "1.3.14.3.2.26", "http://www.w3.org/2000/09/xmldsig#sha1", "SHA1withRSA" }) {
			assertEquals(SHA1_ABC, CryptoUtils.toHexadecimal(CryptoUtils.digest(ABC, alg), false), alg);
		}
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				CryptoUtils.toHexadecimal(CryptoUtils.digest(ABC, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"), false));
		assertArrayEquals(CryptoUtils.digest(ABC, "SHA-512"), CryptoUtils.digestStream(new ByteArrayInputStream(ABC), "2.16.840.1.101.3.4.2.3"));
		// The test expects true to digest the input with SHA-1 before hex encoding, so the result
		// equals SHA1_ABC and not the hex of the letters themselves.
		assertEquals(SHA1_ABC, CryptoUtils.toHexadecimal(ABC, true));
		assertTrue(CryptoUtils.checkDigest(CryptoUtils.digest(ABC, "SHA-256"), ABC, "SHA256"));
		assertFalse(CryptoUtils.checkDigest(CryptoUtils.digest(ABC, "SHA-256"), "abd".getBytes(), "SHA-256"));
		// An unknown name is expected to throw IllegalArgumentException rather than return null.
		assertThrows(IllegalArgumentException.class, () -> CryptoUtils.digest(ABC, "NOPE-1"));

		assertEquals("2.16.840.1.101.3.4.2.1", CryptoUtils.algorithmToOID("SHA256"));
		// An OID passes through unchanged.
		assertEquals("1.3.14.3.2.26", CryptoUtils.algorithmToOID("1.3.14.3.2.26"));
		assertEquals("SHA-512", CryptoUtils.getMessageDigestFromSignatureRSAAlgorithm("SHA512withRSA"));
		assertEquals("SHA-256", CryptoUtils.OIDToAlgorithm("1.2.840.113549.1.1.11"));
	}

	@Test
	void crlIsCheckedAgainstItsIssuer() throws Exception {
		X509CRL crl = ca.crl(user);
		assertTrue(crl.isRevoked(CryptoUtils.getX509Certificate(user.getEncoded())));
		// This CRL was signed by the same CA that issued the user certificate, so the check
		// succeeds.
		assertTrue(CryptoUtils.verifyCLR(crl, ca.cert, true, true, null));
		// A new CA with the same name has its own key pair, so the CRL's signature does not verify
		// against its certificate even though the names match.
		assertFalse(CryptoUtils.verifyCLR(crl, new TestCA("CN=Test CA,O=Security,C=ES").cert, false, false, null));
		// TestCA sets nextUpdate one day after issue; checking at two days ahead (2 × 86,400,000
		// ms) falls past that point, so the CRL is rejected.
		assertFalse(CryptoUtils.verifyCLR(crl, ca.cert, true, false, new Date(System.currentTimeMillis() + 2 * 86400_000L)));
		assertTrue(CryptoUtils.checkCRLByPolitica(ca.cert.getSubjectX500Principal().getName()));
	}

	@Test
	void savedObjectsAreReadBack(@TempDir Path dir) throws Exception {
		String first = CryptoUtils.saveX509CertificateToFile(user, dir.toString(), true);
		// Given the certificate's file URI instead of a directory, the CRL still ends up in that
		// same directory, as the next asserts show.
		String second = CryptoUtils.saveX509CRLToFile(ca.crl(), first, true);
		assertEquals(user, CryptoUtils.getX509Certificate(Files.readAllBytes(new File(URI.create(first)).toPath())));
		assertEquals(dir.toFile().getCanonicalFile(), new File(URI.create(second)).getParentFile().getCanonicalFile());
		assertTrue(CryptoUtils.getX509CRLFromDERFile(new File(URI.create(second))).getIssuerX500Principal().equals(ca.cert.getSubjectX500Principal()));
		// A certificate file is not a CRL, so reading it as one is expected to give null rather
		// than throw.
		assertNull(CryptoUtils.getX509CRLFromDERFile(new File(URI.create(first))));
		// A 2048-bit RSA key gives 2048 / 8 = 256 bytes.
		assertEquals(256, CryptoUtils.getEmptySignatureHashBytes(userKeys.getPrivate()).length);
	}

	@Test
	void ocspResponseMustBeSignedByTheIssuer() throws Exception {
		assertTrue(CryptoUtils.verifyOcspResponse(user, ocsp(ca.keys.getPrivate()), ca.cert, true));
		// The same response, but signed with the user's key, so it fails the check against the
		// issuer.
		assertFalse(CryptoUtils.verifyOcspResponse(user, ocsp(userKeys.getPrivate()), ca.cert, true));
	}

	/**
	 * Builds an encoded OCSP response with status GOOD for the user certificate. The certificate
	 * is identified by SHA-1 hashes of the issuer and by the user's serial, the responder ID is
	 * the CA's name, and the response is signed with the given key using SHA256withRSA.
	 */
	private static byte[] ocsp(PrivateKey signer) throws Exception {
		X509CertificateHolder issuer = new X509CertificateHolder(ca.cert.getEncoded());
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1), issuer, user.getSerialNumber());
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(X500Name.getInstance(ca.cert.getSubjectX500Principal().getEncoded())));
		b.addResponse(id, CertificateStatus.GOOD);
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, b.build(TestCA.signer(signer), null, new Date())).getEncoded();
	}
}
