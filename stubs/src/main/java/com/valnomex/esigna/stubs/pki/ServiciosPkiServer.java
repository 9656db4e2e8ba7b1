/*
 * Stand-in for the "serviciospki" PKI web service (SOAP RPC, namespace urn:serviciospki) that
 * Terminus signatures use, which cannot be had. It runs on this machine (the crypto setting
 * terminusurl points the library at getUrl()) and answers the two operations the library calls:
 * getToken_hash(hash, pkcs7) issues a token, an S/MIME message signed with the service's key whose
 * content holds the signer's PKCS#7 in Base64, and records the hash it was issued for;
 * getEstadoToken_hash(hash, token) answers 0 when the token was issued for that hash and its
 * signature verifies with the service's certificate, 1 otherwise.
 */
package com.valnomex.esigna.stubs.pki;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

public class ServiciosPkiServer {

	private static final String PATH = "/axis/services/serviciospki";

	private final PrivateKey key;
	private final X509Certificate cert;
	private final Map<String, String> issued = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	/** Starts the service on a free port of this machine, signing its tokens with the key and certificate given. */
	public ServiciosPkiServer(PrivateKey key, X509Certificate cert) throws Exception {
		this.key = key;
		this.cert = cert;
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext(PATH, exchange -> {
			String answer;
			try (InputStream in = exchange.getRequestBody()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element body = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement()
						.getElementsByTagNameNS("*", "Body").item(0);
				Element call = firstElement(body.getFirstChild());
				Element hash = firstElement(call.getFirstChild());
				Element second = firstElement(hash.getNextSibling());
				answer = answer(call.getLocalName(), hash.getTextContent().trim(), second.getTextContent().trim());
			} catch (Exception e) {
				answer = null;
			}
			byte[] reply = (answer != null ? answer : fault()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(answer != null ? 200 : 500, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private String answer(String operation, String hash, String value) throws Exception {
		if (operation.equals("getToken_hash")) {
			String token = token(value);
			issued.put(token, hash);
			return envelope(operation, "xsd:string", token);
		}
		if (operation.equals("getEstadoToken_hash")) {
			return envelope(operation, "xsd:int", hash.equals(issued.get(value)) && verifies(value) ? "0" : "1");
		}
		return null;
	}

	private String token(String pkcs7) throws Exception {
		MimeBodyPart signature = new MimeBodyPart();
		signature.setContent(pkcs7, "application/octet-stream");
		MimeBodyPart content = new MimeBodyPart();
		content.setContent(new MimeMultipart(signature));
		SMIMESignedGenerator generator = new SMIMESignedGenerator();
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build("SHA256withRSA", key, cert));
		generator.addCertificates(new JcaCertStore(Arrays.asList(cert)));
		MimeMessage message = new MimeMessage(Session.getDefaultInstance(new Properties()));
		message.setContent(generator.generate(content));
		message.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private boolean verifies(String token) {
		try {
			MimeMessage message = new MimeMessage(Session.getDefaultInstance(new Properties()),
					new java.io.ByteArrayInputStream(Base64.getDecoder().decode(token)));
			SMIMESigned signed = new SMIMESigned((MimeMultipart) message.getContent());
			for (Object signer : signed.getSignerInfos().getSigners()) {
				if (!((SignerInformation) signer).verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String envelope(String operation, String type, String value) {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body><" + operation + "Response><" + operation + "Return xsi:type=\"" + type + "\">" + value
				+ "</" + operation + "Return></" + operation + "Response></soapenv:Body></soapenv:Envelope>";
	}

	private static String fault() {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
				+ "<faultcode>soapenv:Client</faultcode><faultstring>Operacion no reconocida</faultstring>"
				+ "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}
}
