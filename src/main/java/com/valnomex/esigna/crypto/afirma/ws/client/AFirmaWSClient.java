/*
 * Sends one SOAP ValidarCertificado request for a Base64 certificate to the @firma service and
 * turns the reply into a code and a description. verifyCertificate reads the service URL and
 * application id from the crypto properties, builds the envelope as a string, POSTs it over a
 * connection from URLUtil, and parses the reply with a namespace-aware DOM parser. The private
 * text helper pulls the first matching element's trimmed text out of that reply, and each call
 * opens its own connection.
 */
package com.valnomex.esigna.crypto.afirma.ws.client;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.crypto.afirma.ws.client.objects.AFirmaCertVerificationResult;
import com.valnomex.esigna.util.URLUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Client of the @firma certificate validation service ("ValidarCertificado"), at the URL of the
 * {@code crypto} property {@code afirmawsurl}, for the application {@code afirmaappid}.
 */
public class AFirmaWSClient {

	public AFirmaCertVerificationResult verifyCertificate(String b64Certificate) throws Exception {
		String url = PropertiesManager.getProperty("crypto", "afirmawsurl");
		if (url == null || url.isEmpty()) {
			throw new IllegalStateException("No se ha configurado la URL del servicio @firma (afirmawsurl)");
		}
		String appId = PropertiesManager.getProperty("crypto", "afirmaappid");
		// The certificate and the application id are concatenated into the envelope as they are,
		// so they are expected to hold no characters that XML reads as markup; a missing
		// application id becomes an empty idAplicacion element.
		String request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<mensajeEntrada><peticion>ValidarCertificado</peticion><parametros>"
				+ "<certificado>" + b64Certificate + "</certificado>"
				+ "<idAplicacion>" + (appId == null ? "" : appId) + "</idAplicacion>"
				+ "<modoValidacion>2</modoValidacion><obtenerInfo>false</obtenerInfo>"
				+ "</parametros></mensajeEntrada></soapenv:Body></soapenv:Envelope>";
		HttpURLConnection con = URLUtil.generateHttpConnection(new URL(url));
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		con.setRequestProperty("SOAPAction", "ValidarCertificado");
		// The body must be written before getInputStream, which sends the request and reads the
		// reply; an HTTP error status makes getInputStream throw instead of yielding a parsed
		// result.
		try (OutputStream out = con.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// With this feature set, a reply that carries a DOCTYPE declaration fails to parse and
			// the call throws.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document response = dbf.newDocumentBuilder().parse(in);
			return new AFirmaCertVerificationResult(text(response, "codigo"), text(response, "descripcion"));
		}
	}

	/**
	 * Searches by local name in any namespace, then by plain tag name in case the tree has no
	 * namespace data, and returns the first match's trimmed text or null. A reply without codigo
	 * therefore gives a null code, which AFirmaCertificateVerificationResultConversion maps to
	 * NOCONFIAMOS.
	 */
	private static String text(Document doc, String localName) {
		NodeList nodes = doc.getElementsByTagNameNS("*", localName);
		if (nodes.getLength() == 0) {
			nodes = doc.getElementsByTagName(localName);
		}
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
