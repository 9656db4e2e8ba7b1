/*
 * Re-serialises the markup inside a transform into a UTF-8 byte buffer, appending start tags,
 * comments, text and end tags in the order they arrive. The buffer is emptied each time a
 * stylesheet element closes. getResult returns the StyleSheetDefinition created at the most recent
 * start element.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.StyleSheetDefinition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Trabajador para manejar reglas de transformación.
 */
public final class TransformWorker extends StaxWorker {

	/**
	 * Elemento de salida.
	 */
	private StyleSheetDefinition output;

	/**
	 * Buffer para almacenar los datos de un Transform.
	 */
	private ByteArrayOutputStream buffer;

	public TransformWorker(String prefix, String localName, String name, String[][] properties, String[][] references,
			Map<String, String> parameters) {
		super(prefix, localName, name, null, null, parameters);
		this.buffer = new ByteArrayOutputStream();
	}

	@Override
	protected final void onStartElement(XMLStreamReader parser)
			throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		super.onStartElement(parser);

		// A fresh object is created at every start element, nested ones included. getResult
		// therefore returns the one from the last start tag seen, or null before any start tag.
		this.output = new StyleSheetDefinition();

		this.buffer.write(XmlStreamUtils.startTagFromReader(parser, null).getBytes(XmlStreamUtils.utf8Encoding));
	}

	@Override
	protected final void onComment(XMLStreamReader parser) throws IOException {
		super.onComment(parser);
		this.buffer.write(XmlStreamUtils.commentFromReader(parser, null).getBytes(XmlStreamUtils.utf8Encoding));
	}

	@Override
	protected final void onCharacters(XMLStreamReader parser) throws CertificateRetrievalException, IOException, XMLStreamException {
		super.onCharacters(parser);
		this.buffer.write(parser.getText().getBytes(XmlStreamUtils.utf8Encoding));
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException {
		super.onEndElement(parser);
		// The end tag is appended before the stylesheet check, so at the reset the buffer holds
		// the complete stylesheet markup, closing tag included.
		this.buffer.write(XmlStreamUtils.endTagFromReader(parser, null).getBytes(XmlStreamUtils.utf8Encoding));

		if (parser.getLocalName().equals("stylesheet")) {
			// El contenido de la hoja de estilo se decodifica pero no se guarda.
			new String(this.buffer.toByteArray(), XmlStreamUtils.utf8Encoding);
			// Replacing the buffer makes the next stylesheet start empty. Content seen outside any
			// stylesheet stays in the buffer until a stylesheet end arrives.
			this.buffer = new ByteArrayOutputStream();
		}
	}

	@Override
	public final Object getResult() {
		return this.output;
	}
}
