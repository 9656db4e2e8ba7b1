/*
 * Tests the numeric results that CertificateVerifier and TerminusVerifier return. One test checks
 * revocation through a CRL served over local HTTP, one checks bytes that hold no certificate, and
 * three check how the date of a time stamp decides the result and the signature level. stampedAt
 * subclasses TerminusVerifier so that parseTimeStamp returns a fixed date and a fixed verified
 * flag. Each of those tests calls setCertificate and setTrustCheck(false), then verifyCertificate
 * or verifyCrl, and then reads getSignatureLevel.
 */
package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.crypto.TestCA;

/** A certificate checked by a verifier keeps its revocation check whatever the verifier checked before. */
class CertificateVerifierTest {

	@Test
	void revocationIsCheckedAfterCertificateOfOwnAuthority() throws Exception {
		TestCA own = new TestCA("CN=CA Valnomex,O=Security,C=ES");
		TestCA ca = new TestCA("CN=Cert CA,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();
		// A one-element array lets the handler lambda read a CRL that is built later, once the
		// server port and so the distribution point are known.
		byte[][] crl = new byte[1][];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ca.crl", exchange -> {
			// The length is read when a request arrives, and by then it has been set below.
			exchange.sendResponseHeaders(200, crl[0].length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(crl[0]);
			}
		});
		server.start();
		try {
			// Port 0 was bound to a free port, and the URL uses the port actually bound.
			GeneralName url = new GeneralName(GeneralName.uniformResourceIdentifier, "http://localhost:" + server.getAddress().getPort() + "/ca.crl");
			CRLDistPoint point = new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(new GeneralNames(url)), null, null) });
			// The certificate names the server's /ca.crl as its CRL distribution point.
			X509Certificate revoked = ca.issue(keys, "CN=Revocado,C=ES", Extension.cRLDistributionPoints, point);
			crl[0] = ca.crl(revoked).getEncoded();

			// The first check, on a certificate from a different authority, leaves the verifier
			// with state from that check. The revoked certificate is then swapped in to show that
			// this state does not skip its revocation check.
			CertificateVerifier verifier = new CertificateVerifier(own.issue(keys, "CN=Propio,C=ES"));
			verifier.verifyCertificate();
			verifier.setCertificate(revoked);
			// 16: revoked, issued by an authority outside the trusted store
			assertEquals(16, verifier.verifyCertificate());
		} finally {
			server.stop(0);
		}
	}

	/** Bytes checked by a verifier that already holds a certificate are read as they are. */
	@Test
	void checkReadsNewBytesAfterCertificateSet() throws Exception {
		CertificateVerifier verifier = new CertificateVerifier(new TestCA("CN=Raiz,O=Security,C=ES").cert);
		// Plain text holds no certificate, so check returns false even though the verifier already
		// has one.
		assertFalse(verifier.check("texto sin certificado".getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	void revocationListCheckRetriedAtSigningDateReportsThatDate() throws Exception {
		// 400L keeps the product a long: 400 × 86,400,000 ms = 34,560,000,000 ms, which is past
		// the int range.
		TerminusVerifier verifier = stampedAt(new Date(System.currentTimeMillis() + 400L * 86400_000L), true);
		verifier.setCertificate(new TestCA("CN=Raiz,O=Security,C=ES").cert);
		// signingDate is a field set directly. It is set to now, when the certificate is still
		// valid.
		verifier.signingDate = new Date();
		verifier.setTrustCheck(false);
		// expired at the stamp date (23), valid at the signing date
		assertEquals(0, verifier.verifyCrl(new ArrayList()));
		// Level 2 follows the retry at the signing date. The next test gives level 1 when there is
		// no signing date to retry at.
		assertEquals(2, verifier.getSignatureLevel());
	}

	@Test
	void checkAtStampDateIsKeptWithoutSigningDate() throws Exception {
		TerminusVerifier verifier = stampedAt(new Date(System.currentTimeMillis() + 400L * 86400_000L), true);
		verifier.setCertificate(new TestCA("CN=Raiz,O=Security,C=ES").cert);
		verifier.setTrustCheck(false);
		// expired at the stamp date (23), and no signing-date field to retry at
		assertEquals(23, verifier.verifyCertificate());
		assertEquals(1, verifier.getSignatureLevel());
		// verifyCrl returns the same code 23 as verifyCertificate, and the level stays 1.
		assertEquals(23, verifier.verifyCrl(new ArrayList()));
		assertEquals(1, verifier.getSignatureLevel());
	}

	@Test
	void validResultAtUnverifiedStampDateIsDescribed() throws Exception {
		TerminusVerifier verifier = stampedAt(new Date(), false);
		verifier.setCertificate(new TestCA("CN=Raiz,O=Security,C=ES").cert);
		verifier.setTrustCheck(false);
		assertEquals(0, verifier.verifyCrl(new ArrayList()));
		// An unverified stamp at a date when the certificate is valid gives level 3.
		assertEquals(3, verifier.getSignatureLevel());
		// setResult with "0" writes its description into hashAlgorithm, which the assertion then
		// reads.
		verifier.setResult("0", true);
		assertTrue(verifier.hashAlgorithm.endsWith("sellado de tiempo no verificado."), verifier.hashAlgorithm);
	}

	/** A verifier whose time stamp gives the date given, verified or not. */
	private static TerminusVerifier stampedAt(Date stampDate, boolean stampVerified) {
		// The anonymous subclass ignores the signature bytes and sets the inherited
		// timeStampVerified field before it returns the fixed date.
		return new TerminusVerifier() {
			@Override
			protected Date parseTimeStamp(byte[] signature) {
				timeStampVerified = stampVerified;
				return stampDate;
			}
		};
	}
}
