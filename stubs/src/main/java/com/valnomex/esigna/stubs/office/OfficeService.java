/*
 * Serves one HTTP context: handle reads the SOAP request, Base64-decodes each child element of the
 * operation into an argument in order, and sends any operation not named ProcessDoc to
 * generatePdf. The result goes back inside an "<operation>Response"/"return" element. Any failure,
 * such as a missing argument or a body that is not SOAP, is answered with status 500 and the
 * exception's text rather than a SOAP envelope.
 */
package com.valnomex.esigna.stubs.office;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the OfficeService SOAP host that the project's OfficeAutomation client calls (the
 * host is not available). It serves on localhost: ProcessDoc replaces each marker of the map (lines
 * "marker=value") by its value in a text template; GeneratePDF returns a PDF as it is and lays any
 * other document out as lines of text in a new PDF. Office formats are not rendered.
 */
public class OfficeService {
	private static final String NAMESPACE = "http://webservice.office.api.esigna.valnomex.com/";

	private HttpServer server;

	/** Starts on the given port of localhost (0: any free port) and returns the service URL. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/OfficeService", this::handle);
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/OfficeService";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			MimeHeaders headers = new MimeHeaders();
			for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
				for (String v : h.getValue())
					headers.addHeader(h.getKey(), v);
			SOAPMessage request = MessageFactory.newInstance().createMessage(headers, exchange.getRequestBody());
			SOAPElement op = firstElement(request.getSOAPBody().getChildElements());
			List<byte[]> args = new ArrayList<byte[]>();
			for (Iterator<?> it = op.getChildElements(); it.hasNext();) {
				Object child = it.next();
				if (child instanceof SOAPElement)
					args.add(Base64.getMimeDecoder().decode(((SOAPElement) child).getTextContent()));
			}
			String result = op.getLocalName().equals("ProcessDoc") ? processDoc(args.get(0), args.get(1))
					: generatePdf(args.get(0));

			SOAPMessage response = MessageFactory.newInstance().createMessage();
			response.getSOAPBody().addChildElement(op.getLocalName() + "Response", "off", NAMESPACE)
					.addChildElement("return").addTextNode(result);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.writeTo(out);
			reply(exchange, 200, out.toByteArray());
		} catch (Exception e) {
			reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static SOAPElement firstElement(Iterator<?> it) {
		while (it.hasNext()) {
			Object node = it.next();
			if (node instanceof SOAPElement)
				return (SOAPElement) node;
		}
		throw new IllegalArgumentException("Empty SOAP body");
	}

	private static String processDoc(byte[] template, byte[] map) {
		String text = new String(template, StandardCharsets.UTF_8);
		for (String line : new String(map, StandardCharsets.UTF_8).split("\r?\n")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				text = text.replace(line.substring(0, eq), line.substring(eq + 1));
		}
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String generatePdf(byte[] document) throws Exception {
		if (new String(document, 0, Math.min(5, document.length), StandardCharsets.ISO_8859_1).equals("%PDF-"))
			return Base64.getEncoder().encodeToString(document);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, pdf);
		doc.open();
		for (String line : new String(document, StandardCharsets.UTF_8).split("\r?\n"))
			doc.add(new Paragraph(line));
		doc.close();
		return Base64.getEncoder().encodeToString(pdf.toByteArray());
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
