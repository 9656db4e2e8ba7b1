/*
 * Collects the Reference entries of a signature from a StAX stream into a list of
 * ReferenceDefinition, which getResult returns. Each Reference start event appends a new
 * definition and registers a TransformWorker child. Later DigestMethod, DigestValue, Transform and
 * XPath events always update the last definition in the list, so they rely on document order
 * placing them inside their Reference.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.StyleSheetDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ReferenceWorker extends StaxWorker {
	/** Contendr&aacute; la definici&oacute;n de las referencias hasta el momento. */
	private List<ReferenceDefinition> references = null;

	/** `True` si se ha encontrado el elemento con nombre {@code DigestValue}. */
	private boolean inDigestValue = false;
	/** `True` si se ha encontrado el elemento con nombre {@code XPath}. */
	private boolean inXPath = false;

	private static final EsignaLogger LOG = EsignaLogger.getLogger2(ReferenceWorker.class.getName());

	public ReferenceWorker(String localName, String type, String dirName, String[][] namespaces, String[][] referencedNS, Map options) {
		// The namespaces and referencedNS arguments are not forwarded. The list starts empty, so a
		// DigestMethod, DigestValue or Transform event that arrives before any Reference start
		// makes get(size - 1) fail with an index error.
		super(localName, type, dirName, null, null, options);
		references = new ArrayList<ReferenceDefinition>();
	}

	@Override
	protected final void onStartElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		super.onStartElement(parser);
		if (parser.getLocalName().equals("Reference")) {
			ReferenceDefinition referenceDefinition = new ReferenceDefinition();
			referenceDefinition.setUri(parser.getAttributeValue(null, "Id"));
			referenceDefinition.setId(parser.getAttributeValue(null, "Type"));
			referenceDefinition.setType(parser.getAttributeValue(null, "URI"));
			references.add(referenceDefinition);
			try {
				// One TransformWorker is added per Reference, so the workers list grows alongside
				// the references list.
				TransformWorker transformWorker = new TransformWorker("xsl", "stylesheet", "stylesheet", null, null, options);
				workers.add(transformWorker);
			} catch (Exception e) {
				// The failure is logged and then rethrown unchanged, so the caller still sees the
				// original exception.
				LOG.error("[ReferenceWorker] - setDigest");
				throw e;
			}
		} else if (parser.getLocalName().equals("DigestMethod")) {
			(references.get(references.size() - 1).getDigestMethod()).setAlgorithm(parser.getAttributeValue(null, "Algorithm"));
		} else if (parser.getLocalName().equals("DigestValue")) {
			inDigestValue = true;
			// Resetting to an empty string gives the concatenation in onCharacters a starting
			// value and drops any earlier text.
			references.get(references.size() - 1).setDigestValue("");
		} else if (parser.getLocalName().equals("Transform")) {
			TransformsDefinition transform = new TransformsDefinition();
			transform.setAlgorithm(parser.getAttributeValue(null, "Algorithm"));
			// Transforms are appended in document order, and XPath text later goes to the most
			// recently added one.
			references.get(references.size() - 1).addTransform(transform);
		} else if (parser.getLocalName().equals("XPath")) {
			inXPath = true;
		} else if (parser.getLocalName().equals("stylesheet")) {
			StyleSheetDefinition placeHolder = new StyleSheetDefinition();
			references.get(references.size() - 1).getTransform(references.get(references.size() - 1).getTransformsSize()
 - 1);
		}
	}

	@Override
	protected final void onCharacters(XMLStreamReader parser) throws CertificateRetrievalException, IOException, XMLStreamException {
		super.onCharacters(parser);
		if (inDigestValue) {
			// DigestValue text may arrive in several character events, and they are joined here:
			// chunks "abc" and "def" yield "abcdef".
			references.get(references.size() - 1).setDigestValue(references.get(references.size() - 1).getDigestValue().concat(parser.getText()));
		} else if (inXPath) {
			// XPath text is added to the last Transform of the last Reference, which must already
			// exist.
			references.get(references.size() - 1).getTransform(references.get(references.size() - 1).getTransformsSize()
 - 1).addXpath(parser.getText());
		}
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException {
		super.onEndElement(parser);
		if (parser.getLocalName().equals("DigestValue")) {
			inDigestValue = false;
		} else if (parser.getLocalName().equals("XPath")) {
			inXPath = false;
		} else if (parser.getLocalName().equals("stylesheet")) {
			workers.get(workers.size() - 1).getResult();
			references.get(references.size() - 1).getTransform(references.get(references.size() - 1).getTransformsSize()
 - 1);
		}
	}

	@Override
	public final Object getResult() {
		return references;
	}
}
