package com.valnomex.esigna.stubs.update;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the update service of the desktop programs (the SOAP RPC service that the {@code application}
 * settings serverWS:portWS/pathWS/nameWS name), which cannot be had. It answers the two operations the clients
 * call, {@code isLatestVersion(aplicacion, version)} and {@code getNewVersion(aplicacion, version)}: the version
 * it was given is the latest one, and for any other version getNewVersion gives the installer's URL (empty when
 * the version is the latest).
 */
public class UpdateServer {

	private final String currentVersion;
	private final String installerUrl;
	private HttpServer server;

	public UpdateServer(String currentVersion, String installerUrl) {
		this.currentVersion = currentVersion;
		this.installerUrl = installerUrl;
	}

	/** Starts the service on localhost:port at the given path (pathWS/nameWS). */
	public void start(int port, String path) throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(path, exchange -> {
			String answer;
			try (InputStream in = exchange.getRequestBody()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element body = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement()
						.getElementsByTagNameNS("*", "Body").item(0);
				Element call = firstElement(body.getFirstChild());
				Element version = firstElement(firstElement(call.getFirstChild()).getNextSibling());
				answer = answer(call.getLocalName(), version.getTextContent().trim());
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

	public void stop() {
		server.stop(0);
	}

	private String answer(String operation, String version) {
		boolean latest = currentVersion.equals(version);
		if (operation.equals("isLatestVersion")) {
			return envelope(operation, "xsd:boolean", String.valueOf(latest));
		}
		if (operation.equals("getNewVersion")) {
			return envelope(operation, "xsd:string", latest ? "" : installerUrl);
		}
		return null;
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
