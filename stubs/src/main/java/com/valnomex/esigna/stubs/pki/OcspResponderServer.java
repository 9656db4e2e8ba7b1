/*
 * Stand-in for an OCSP responder (RFC 6960 over HTTP), the outside service the library asks for
 * certificate status. It runs on this machine; certificates point at it through their authority
 * information access, or a revocation policy names its address. BouncyCastle's OCSP generators
 * make the answers, signed with the issuing authority's key, from that authority's revocation list.
 */
package com.valnomex.esigna.stubs.pki;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpServer;

public class OcspResponderServer {

	private final HttpServer server;
	private volatile X509CRL crl;

	/** Starts the responder of an authority on a free port of this machine. */
	public OcspResponderServer(final PrivateKey issuerKey, final X509Certificate issuer, X509CRL revocationList) throws Exception {
		this.crl = revocationList;
		final X509CertificateHolder issuerHolder = new X509CertificateHolder(issuer.getEncoded());
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ocsp", exchange -> {
			byte[] answer;
			int status = 200;
			try (InputStream in = exchange.getRequestBody()) {
				OCSPReq request = new OCSPReq(in.readAllBytes());
				BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded())));
				for (Req r : request.getRequestList()) {
					X509CRLEntry entry = crl == null ? null : crl.getRevokedCertificate(r.getCertID().getSerialNumber());
					CertificateStatus certStatus = entry == null ? CertificateStatus.GOOD : new RevokedStatus(entry.getRevocationDate(), 1);
					builder.addResponse(r.getCertID(), certStatus, new Date(), new Date(System.currentTimeMillis() + 3600_000L), null);
				}
				answer = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
						builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey), new X509CertificateHolder[] { issuerHolder }, new Date())).getEncoded();
			} catch (Exception e) {
				answer = e.toString().getBytes();
				status = 400;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** Answers from a newer revocation list of the authority. */
	public void setRevocationList(X509CRL revocationList) {
		this.crl = revocationList;
	}

	/** The address to put in certificates' authority information access. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/ocsp";
	}

	public void stop() {
		server.stop(0);
	}
}
