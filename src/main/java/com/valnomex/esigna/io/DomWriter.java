package com.valnomex.esigna.io;

import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.valnomex.esigna.api.util.EsignaLogger;

public class DomWriter {

	private final static EsignaLogger logger = new EsignaLogger(DomWriter.class.getName());

	/**
	 * Escribe el documento XML en el stream indicado, con la codificacion del documento.
	 *
	 * @param d documento a escribir
	 * @param os stream de destino
	 */
	public static void writeDocumentToStream(Document d, OutputStream os) {

		TransformerFactory tfactory = null;
		Transformer serializer = null;
		String xmlEncoding = null;

		try {
			tfactory = TransformerFactory.newInstance();
			// A transformer built without a stylesheet copies the DOM unchanged.
			serializer = tfactory.newTransformer();

			serializer.setOutputProperty("method", "xml");

			// This comes from the XML declaration of a parsed document. It is null when the
			// document had no declaration or was built in memory.
			xmlEncoding = d.getXmlEncoding();
			if (xmlEncoding != null) {
				serializer.setOutputProperty("encoding", xmlEncoding);
			}
			serializer.transform(new DOMSource(d), new StreamResult(os));
		} catch (Exception e) {
			// Failures are only logged, so the caller cannot tell that the write failed. The
			// stream is left open either way.
			logger.error2("[writeDomToStream] Error al escribir xml en stream", e);
		}
	}
}
