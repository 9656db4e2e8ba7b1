/*
 * Stand-in for a time-stamp authority (RFC 3161 over HTTP), the outside service the library asks
 * for time stamps. It runs on this machine; the library finds it through a time-stamp authority
 * configuration whose url is this server's address (TSPAuthorities, "<name>.properties" key url).
 * BouncyCastle's TimeStampResponseGenerator makes the answers with the key and certificate given.
 */
package com.valnomex.esigna.stubs.pki;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpServer;

public class TimeStampAuthorityServer {

	private final HttpServer server;
	private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

	/**
	 * Starts the authority on a free port of this machine. The certificate must carry the
	 * critical timeStamping extended key usage.
	 */
	public TimeStampAuthorityServer(final PrivateKey key, final X509Certificate cert, final String policyOid, X509Certificate... chain) throws Exception {
		final TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, cert), new ASN1ObjectIdentifier(policyOid));
		X509Certificate[] all = Arrays.copyOf(new X509Certificate[] { cert }, chain.length + 1);
		System.arraycopy(chain, 0, all, 1, chain.length);
		tokens.addCertificates(new JcaCertStore(Arrays.asList(all)));
		final TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/tsa", exchange -> {
			byte[] answer;
			int status = 200;
			try (InputStream in = exchange.getRequestBody()) {
				TimeStampRequest request = new TimeStampRequest(in.readAllBytes());
				answer = responses.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
			} catch (Exception e) {
				answer = e.toString().getBytes();
				status = 400;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** The address to configure as the authority's url. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/tsa";
	}

	public void stop() {
		server.stop(0);
	}
}
