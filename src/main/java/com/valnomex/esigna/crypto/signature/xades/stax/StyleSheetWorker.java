/*
 * Rebuilds a stylesheet element as XML text from StAX events. Each start tag, comment, text run
 * and end tag is serialised with the shared encoding into one byte buffer. When the closing
 * stylesheet tag arrives, the whole buffer is decoded into the StyleSheetDefinition returned by
 * getWorkerData.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.StyleSheetDefinition;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

public class StyleSheetWorker extends StaxWorker {

	private StyleSheetDefinition styleSheet;

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	// ///////////////////////////////////////////////////
	// CONSTRUCTORES
	// ///////////////////////////////////////////////////

	public StyleSheetWorker(String thisElementName, String parent, String cascadeLevel, String[][] workerList, String[][] xmlns, Map verificationProperties) {
		super(thisElementName, parent, cascadeLevel, workerList, xmlns, verificationProperties);
	}

	// ///////////////////////////////////////////////////
	// START ELEMENT
	// ///////////////////////////////////////////////////

	@Override
    protected void startElementAction(XMLStreamReader xmlReader) throws Exception {

		super.startElementAction(xmlReader);

		// A new definition is made at every start event, so the XSLT is set on the one created at
		// the last start tag seen before the closing stylesheet tag.
		styleSheet = new StyleSheetDefinition();

		// Escribe el elemento de inicio en el buffer
		buffer.write(XmlStreamUtils.createStartElement(xmlReader, null).getBytes(XmlStreamUtils.DEFAULT_ENCODING));
	}

	@Override
    protected void commentElementAction(XMLStreamReader xmlReader) throws Exception {

		super.commentElementAction(xmlReader);

		buffer.write(XmlStreamUtils.createCommentsElement(xmlReader, null).getBytes(XmlStreamUtils.DEFAULT_ENCODING));
	}

	@Override
    protected void charElementAction(XMLStreamReader xmlReader) throws Exception {

		super.charElementAction(xmlReader);

		// Text is escaped again before writing because getText returns it with entities already
		// resolved; without this a literal < in the stylesheet would produce broken markup in the
		// rebuilt string.
		buffer.write(escapeText(xmlReader.getText()).getBytes(XmlStreamUtils.DEFAULT_ENCODING));
	}

	@Override
    protected void endElementAction(XMLStreamReader xmlReader) throws Exception {

		super.endElementAction(xmlReader);

		buffer.write(XmlStreamUtils.createEndElement(xmlReader, null).getBytes(XmlStreamUtils.DEFAULT_ENCODING));

		if (xmlReader.getLocalName().equals("stylesheet")) {

			// Obtenemos el stylesheet leido en un String
			styleSheet.setXslt(new String(buffer.toByteArray(), XmlStreamUtils.DEFAULT_ENCODING));

			// Liberamos el buffer
			buffer = null;
		}
	}

	// ///////////////////////////////////////////////////
	// FUNCIONES PÚBLICAS
	// ///////////////////////////////////////////////////

	@Override
    public Object getWorkerData() {
		return styleSheet;
	}

	/**
	 * The ampersand must be replaced first, because doing it last would turn the &lt; produced for
	 * < into &amp;lt;; for example a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
