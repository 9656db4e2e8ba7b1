/*
 * Reads a XAdES signature-policy identifier block from a StAX stream into one PolicyNotice, which
 * getResult returns. A start event raises a flag for Identifier, Description or
 * DocumentationReference. A character event sends its text to the target matching whichever flag
 * is up, and the end event lowers that flag again. Elements are matched by local name only, so any
 * namespace prefix is accepted.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyNotice;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class ObjectIdentifierWorker extends StaxWorker {
	/**
	 * Example of Document:
	 * 
	 * {@code
	 * <xades:SigPolicyId>
	 * 		<xades:Identifier Qualifier="OIDAsURI">urn:oid:1.2.3.4.5.6.7.8.9</xades:Identifier>
	 *  	<xades:Description>Política de firma de pruebas</xades:Description>
	 * </xades:SigPolicyId>
	 * }
	 */
	private PolicyNotice objectIdentifier;

	/**
	 * `True` si se ha encontrado el elemento con el nombre de etiqueta
	 * {@code Description}
	 */
	private boolean inDescription = false;

	private boolean inDocumentationReference = false;

	private boolean inIdentifier = false;

	public ObjectIdentifierWorker(String localName, String type, String dirName, String[][] namespaces, String[][] referencedNS, Map options) {
		// The namespaces and referencedNS arguments are dropped here, and null is passed to the
		// base class for both.
		super(localName, type, dirName, null, null, options);
		objectIdentifier = new PolicyNotice();
	}

	@Override
	protected final void onStartElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		// The base class sees each start event before this worker handles its own flags.
		super.onStartElement(parser);
		if (parser.getLocalName().equals("Identifier")) {
			// The Identifier element's text is what setNoticeRef stores; it is read in onCharacters.
			inIdentifier = true;
		} else if (parser.getLocalName().equals("Description")) {
			inDescription = true;
		} else if (parser.getLocalName().equals("DocumentationReference")) {
			inDocumentationReference = true;
		}
	}

	@Override
	protected final void onCharacters(XMLStreamReader parser) throws CertificateRetrievalException, IOException, XMLStreamException {
		super.onCharacters(parser);
		// The branches are checked in order, so a given text chunk goes to only one target. Each
		// characters event is passed on separately: if the parser splits Description text into two
		// events, setExplicitText is called twice, and every DocumentationReference chunk becomes
		// its own addNoticeNumber call.
		if (inIdentifier) {
			objectIdentifier.setNoticeRef(parser.getText());
		} else if (inDescription) {
			objectIdentifier.setExplicitText(parser.getText());
		} else if (inDocumentationReference) {
			objectIdentifier.addNoticeNumber(parser.getText());
		}
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException {
		super.onEndElement(parser);
		if (parser.getLocalName().equals("Identifier")) {
			inIdentifier = false;
		} else if (parser.getLocalName().equals("Description")) {
			inDescription = false;
		} else if (parser.getLocalName().equals("DocumentationReference")) {
			inDocumentationReference = false;
		}
	}

	@Override
	public final Object getResult() {
		return objectIdentifier;
	}
}
