package com.valnomex.esigna.util;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** XML helpers of the signature library. */
public class XMLTools {

	/**
	 * Writes a DOM document to the stream as it is, in the encoding its XML declaration named
	 * (UTF-8 without one): no indentation is added, so signed content keeps its text. The stream is
	 * not closed.
	 */
	public static void writeDOMDocumentToStream(Document document, OutputStream out) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, document.getXmlEncoding() != null ? document.getXmlEncoding() : "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "no");
			t.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IllegalStateException("Error al escribir el documento XML", e);
		}
	}
}
