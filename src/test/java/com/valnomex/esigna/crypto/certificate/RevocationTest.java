/*
 * Checks revocation answers from both sources with the OCSP request classes and CheckCertificate.
 * An OCSP request for two certificates is sent over HTTP to the responder, a CRL is fetched from a
 * local HttpServer, and an already signed OCSP response is handed in directly. In the first test
 * one CRL from a fresh TestCA feeds both the responder and the CRL server.
 */
package com.valnomex.esigna.crypto.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.ocsp.OCSPRequestFormatter;
import com.valnomex.esigna.stubs.pki.OcspResponderServer;

/** A revoked certificate is reported revoked by the OCSP responder and by the CRL; a good one is not. */
class RevocationTest {

	@Test
	void revokedByOcspAndByCrl() throws Exception {
		TestCA ca = new TestCA("CN=Revocation CA,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();
		X509Certificate revoked = ca.issue(keys, "CN=Revocado,C=ES");
		X509Certificate good = ca.issue(keys, "CN=Vigente,C=ES");
		// The CRL lists only the revoked certificate; the good one shares its key pair but has its
		// own serial.
		X509CRL crl = ca.crl(revoked);

		OcspResponderServer responder = new OcspResponderServer(ca.keys.getPrivate(), ca.cert, crl);
		try {
			// One request carries both certificates, and the answer is a map from serial number to
			// certificate status.
			Map status = ask(responder, new OCSPRequestFormatter(new X509Certificate[] { revoked, good }, ca.cert));
			assertTrue(status.get(revoked.getSerialNumber()) instanceof RevokedStatus);
			// GOOD is a shared constant, so identity is checked rather than type.
			assertSame(CertificateStatus.GOOD, status.get(good.getSerialNumber()));
		} finally {
			// The responder is stopped before the CRL server starts; each has its own finally
			// block.
			responder.stop();
		}

		HttpServer crlServer = servingCrl(crl.getEncoded());
		try {
			String url = "http://localhost:" + crlServer.getAddress().getPort() + "/ca.crl";
			// checkCRL fetches the list from the URL and looks the serial up in it.
			assertEquals(CheckCertificate.REVOCADOACTUAL, new CheckCertificate().checkCRL(revoked.getSerialNumber(), url));
			assertEquals(CheckCertificate.CORRECTO, new CheckCertificate().checkCRL(good.getSerialNumber(), url));
		} finally {
			crlServer.stop(0);
		}
	}

	/** An OCSP response kept with a signature that says the certificate is revoked is taken as a revocation. */
	@Test
	void storedOcspResponseReportsRevocation() throws Exception {
		TestCA ca = new TestCA("CN=Revocation CA,O=Security,C=ES");
		X509Certificate revoked = ca.issue(TestCA.rsa(), "CN=Revocado,C=ES");
		// Built by hand: the responder ID is the CA's name, and the certificate is identified by
		// SHA-1 hashes of the CA together with the revoked serial.
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(X500Name.getInstance(ca.cert.getSubjectX500Principal().getEncoded())));
		builder.addResponse(new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1), new JcaX509CertificateHolder(ca.cert),
				revoked.getSerialNumber()), new RevokedStatus(new Date(), 1));
		// The signed response goes into the list that verifyChain is given; the certificate was
		// issued without AIA or CRL extensions, so this is the only source it carries.
		ArrayList stored = new ArrayList(Arrays.asList(builder.build(TestCA.signer(ca.keys.getPrivate()), null, new Date())));

		// With a null date and the REV_MET_REVOCATION_LIST method, the stored response is what
		// decides the answer.
		assertEquals(CheckCertificate.REVOCADOACTUAL, new CheckCertificate().verifyChain(revoked, Arrays.asList(revoked, ca.cert), null, true, true, false, false,
				CheckCertificate.REV_MET_REVOCATION_LIST, stored, false, new HashMap()));
	}

	/** A CRL entry without the optional reason code still reports the certificate revoked. */
	@Test
	void crlEntryWithoutReasonIsRevoked() throws Exception {
		TestCA ca = new TestCA("CN=Revocation CA,O=Security,C=ES");
		X509Certificate revoked = ca.issue(TestCA.rsa(), "CN=Revocado,C=ES");
		// No nextUpdate is set on this CRL, unlike the CRLs that TestCA.crl builds.
		X509v2CRLBuilder crl = new X509v2CRLBuilder(X500Name.getInstance(ca.cert.getSubjectX500Principal().getEncoded()), new Date());
		crl.addCRLEntry(revoked.getSerialNumber(), new Date(), 0);
		HttpServer crlServer = servingCrl(new JcaX509CRLConverter().getCRL(crl.build(TestCA.signer(ca.keys.getPrivate()))).getEncoded());
		try {
			String url = "http://localhost:" + crlServer.getAddress().getPort() + "/ca.crl";
			assertEquals(CheckCertificate.REVOCADOACTUAL, new CheckCertificate().checkCRL(revoked.getSerialNumber(), url));
		} finally {
			crlServer.stop(0);
		}
	}

	/** A server on this machine that answers /ca.crl with the given CRL. */
	private static HttpServer servingCrl(byte[] body) throws Exception {
		// Port 0 picks a free port; callers build the URL from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ca.crl", exchange -> {
			// The length is sent up front, so the body is not chunked, and closing the stream ends
			// the response.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static Map ask(OcspResponderServer responder, OCSPRequestFormatter request) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(responder.getUrl()).openConnection();
		// setDoOutput(true) makes the connection send a request body, which turns it into a POST
		// carrying the DER request.
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/ocsp-request");
		// The output is closed before the input is opened, so the whole request is sent before the
		// answer is read.
		try (OutputStream out = con.getOutputStream()) {
			out.write(request.getRequest());
		}
		byte[] answer;
		try (InputStream in = con.getInputStream()) {
			answer = in.readAllBytes();
		}
		// The raw bytes are parsed into a basic OCSP response and then matched against the
		// certificates of this request.
		return request.processResponse(OCSPRequestFormatter.parseBasicOCSPResp(answer));
	}
}
