/*
 * Starts a local HTTP server that serves a CRL and issues certificates whose distribution point
 * names that server. The verification factory must then report the revoked certificate as revoked
 * and the other one as valid and not revoked. A reused EVerifyCert must not carry the skip it
 * applies to a certificate of its own authority over to the next certificate. A second test shows
 * that the trust store setters write the global constants in eSignaConst.
 */
package com.valnomex.esigna.api.crypto.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.crypto.TestCA;

/** A certificate verified on its own: its status comes from the CRL its distribution point names. */
class EVerifyCertTest {

	@Test
	void revokedCertificateIsReportedRevoked() throws Exception {
		TestCA ca = new TestCA("CN=Cert CA,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();
		// A one-element array lets the handler read a CRL that is built only after the
		// certificates exist, since the CRL has to list the revoked one.
		byte[][] crl = new byte[1][];
		// Port 0 asks for any free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ca.crl", exchange -> {
			exchange.sendResponseHeaders(200, crl[0].length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(crl[0]);
			}
		});
		server.start();
		try {
			GeneralName url = new GeneralName(GeneralName.uniformResourceIdentifier, "http://localhost:" + server.getAddress().getPort() + "/ca.crl");
			CRLDistPoint point = new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(new GeneralNames(url)), null, null) });
			X509Certificate revoked = ca.issue(keys, "CN=Revocado,C=ES", Extension.cRLDistributionPoints, point);
			X509Certificate good = ca.issue(keys, "CN=Vigente,C=ES", Extension.cRLDistributionPoints, point);
			// Only the first certificate is listed as revoked.
			crl[0] = ca.crl(revoked).getEncoded();

			assertEquals(EVerify.VERDADERO, status(revoked).getRevocado());
			SignatureID vigente = status(good);
			assertEquals(EVerify.FALSO, vigente.getRevocado());
			assertEquals(EVerify.VERDADERO, vigente.getValido());

			// A certificate of the own authority skips the CRL for itself only, not for the next one.
			EVerifyCert verify = new EVerifyCert(new TestCA("CN=CA Valnomex,O=Security,C=ES").issue(keys, "CN=Propio,C=ES"));
			// The first call verifies a certificate issued under the own authority's name; the
			// same instance is then reused for the revoked certificate.
			verify.verifyCert();
			verify.setCert(revoked);
			assertEquals(EVerify.REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS, verify.verifyCert());
		} finally {
			// Stopping in finally frees the port even when an assertion fails; 0 means no wait for
			// open exchanges.
			server.stop(0);
		}
	}

	@Test
	void trustStorePasswordLeavesItsPath() throws Exception {
		// The setters write static constants shared by every test, so their old values are kept
		// and restored in finally.
		String path = eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH, pwd = eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD;
		try {
			EVerifyCert verify = new EVerifyCert(new TestCA("CN=Cert CA,O=Security,C=ES").cert);
			verify.setTrustorePath("almacen.jks");
			verify.setTrustorePass("clave");
			assertEquals("almacen.jks", eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH);
			assertEquals("clave", eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD);
		} finally {
			eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH = path;
			eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD = pwd;
		}
	}

	private static SignatureID status(X509Certificate cert) throws Exception {
		// The factory picks the verifier from the certificate, which is then verified from its DER
		// encoding; the first signature entry holds the status.
		EVerify verify = EVerifyFormatterFactory.getFormatter(cert);
		verify.verify(cert.getEncoded());
		return (SignatureID) verify.getSignatures().get(0);
	}
}
