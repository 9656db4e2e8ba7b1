/*
 * Drives RevocationChecker.verifyChain against live local servers: an OCSP responder that answers
 * from a CRL it is given, and a JDK HttpServer that serves a CRL file. Certificates from a fresh
 * TestCA carry the responder URL in their authority information access, or the CRL URL in their
 * distribution points, so the checker finds the revocation source from the certificate itself.
 * Servers bind to free ports and are stopped in finally blocks.
 */
package com.valnomex.esigna.crypto.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.stubs.pki.OcspResponderServer;

/**
 * The viewer's chain check asks the OCSP responder or the CRL that a certificate names: a revoked
 * certificate is reported revoked (15) and a good one valid (0).
 */
class RevocationCheckerTest {

	/**
	 * Checks the chain of the certificate and its CA at the current date with the given revocation
	 * method; the other arguments are the same in every call in this class.
	 */
	static int check(X509Certificate cert, TestCA ca, String method) {
		return new RevocationChecker().verifyChain(cert, Arrays.asList(cert, ca.cert), new Date(), true, true, false, false,
				method, new ArrayList(), false, new HashMap());
	}

	/**
	 * Wraps a URL as a URI-type general name, the form that both the AIA and the CRL distribution
	 * point extensions hold.
	 */
	static GeneralName uri(String url) {
		return new GeneralName(GeneralName.uniformResourceIdentifier, url);
	}

	@Test
	void revokedByOcspWithoutDate() throws Exception {
		TestCA ca = new TestCA("CN=Revocation CA,O=Security,C=ES");
		// Starts with no list; the list is set once the revoked certificate exists, because its
		// serial is needed.
		OcspResponderServer responder = new OcspResponderServer(ca.keys.getPrivate(), ca.cert, null);
		try {
			AuthorityInformationAccess aia = new AuthorityInformationAccess(AccessDescription.id_ad_ocsp, uri(responder.getUrl()));
			X509Certificate revoked = ca.issue(TestCA.rsa(), "CN=Revocado OCSP,C=ES", Extension.authorityInfoAccess, aia);
			// The responder reports as revoked the serials listed on this CRL.
			responder.setRevocationList(ca.crl(revoked));
			// without a date the state now is asked for
			assertEquals(5, new RevocationChecker().verifyChain(revoked, Arrays.asList(revoked, ca.cert), null, true, true, false, false,
					"OCSP", new ArrayList(), false, new HashMap()));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the port bound.
			responder.stop();
		}
	}

	@Test
	void revokedReportedByOcspAndByCrl() throws Exception {
		TestCA ca = new TestCA("CN=Revocation CA,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();

		OcspResponderServer responder = new OcspResponderServer(ca.keys.getPrivate(), ca.cert, null);
		// Port 0 lets the system pick a free port, which is read back later from getAddress.
		HttpServer crlHost = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		try {
			AuthorityInformationAccess aia = new AuthorityInformationAccess(AccessDescription.id_ad_ocsp, uri(responder.getUrl()));
			X509Certificate revoked = ca.issue(keys, "CN=Revocado OCSP,C=ES", Extension.authorityInfoAccess, aia);
			// Both certificates share one key pair; only subject and serial differ, and the CRL is
			// matched by serial.
			X509Certificate good = ca.issue(keys, "CN=Vigente OCSP,C=ES", Extension.authorityInfoAccess, aia);
			responder.setRevocationList(ca.crl(revoked));

			assertEquals(15, check(revoked, ca, "OCSP"));
			assertEquals(0, check(good, ca, "OCSP"));

			// The URL must exist before issuing the certificates that embed it, so the port is
			// read before the server starts.
			String crlUrl = "http://localhost:" + crlHost.getAddress().getPort() + "/ca.crl";
			CRLDistPoint cdp = new CRLDistPoint(new DistributionPoint[] {
					new DistributionPoint(new DistributionPointName(new GeneralNames(uri(crlUrl))), null, null) });
			X509Certificate revokedCrl = ca.issue(keys, "CN=Revocado CRL,C=ES", Extension.cRLDistributionPoints, cdp);
			X509Certificate goodCrl = ca.issue(keys, "CN=Vigente CRL,C=ES", Extension.cRLDistributionPoints, cdp);
			byte[] crl = ca.crl(revokedCrl).getEncoded();
			// The handler sends the exact length, then closes the body to end the exchange.
			crlHost.createContext("/ca.crl", exchange -> {
				exchange.sendResponseHeaders(200, crl.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(crl);
				}
			});
			// Started only after the context is registered, so the first request already finds
			// /ca.crl.
			crlHost.start();

			assertEquals(15, check(revokedCrl, ca, "CRL"));
			assertEquals(0, check(goodCrl, ca, "CRL"));
		} finally {
			responder.stop();
			crlHost.stop(0);
		}
	}
}
