/*
 * Reads the Modulus and Exponent text of an XML-DSig RSAKeyValue element from a StAX stream into
 * one RSAKeyValueDefinition. The start event of each element opens a fresh byte buffer, and
 * character events append to it. The matching end event turns the bytes into a string, stores it
 * on the definition and discards the buffer.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.RSAKeyValueDefinition;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class RsaKeyValueWorker extends StaxWorker {

	/** RSAKeyValue */
	private RSAKeyValueDefinition keyData;

	/** `True` si se ha encontrado el elemento 'Modulus' */
	private boolean modulusFound = false;
	/** `True` si se ha encontrado el elemento 'Exponent' */
	private boolean exponentFound = false;

	/** Modulo RSA */
	private String modulus;
	/** Exponente RSA */
	private String exponent;

	/**
	 * Buffer donde se almacenan los bytes suministrados por el parser StAX hasta
	 * encontrar un <code>&lt;<i>/element</i>&gt;</code>.
	 */
	private ByteArrayOutputStream buffer4 = null;

	/**
	 * Constructor.
	 */
	public RsaKeyValueWorker(String localName, String type, String dirName, String[][] namespaces, String[][] referencedNS, Map options) {
		super(localName, type, dirName, null, null, options);

		keyData = new RSAKeyValueDefinition();
		modulus = "";
	}

	@Override
	protected final void onStartElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException {
		super.onStartElement(parser);
		if (parser.getLocalName().equals("Modulus")) {
			modulusFound = true;
			// A new buffer per element keeps Modulus bytes apart from Exponent bytes and collects
			// text that is split over several character events.
			buffer4 = new ByteArrayOutputStream();
		} else if (parser.getLocalName().equals("Exponent")) {
			exponentFound = true;
			buffer4 = new ByteArrayOutputStream();
		}
	}

	@Override
	protected final void onCharacters(XMLStreamReader parser) throws CertificateRetrievalException, IOException, XMLStreamException {
		super.onCharacters(parser);
		if (modulusFound) {
			// getBytes and the later new String both use the platform default charset, so the text
			// round-trips for characters that charset can encode.
			buffer4.write(parser.getText().getBytes());
		} else if (exponentFound) {
			buffer4.write(parser.getText().getBytes());
		}
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) throws CertificateRetrievalException, CryptoException, IOException {
		super.onEndElement(parser);
		if (parser.getLocalName().equals("Modulus")) {
			// The modulus and exponent fields only carry the value to the setter and are nulled
			// right after, so keyData holds the result.
			modulus = new String(buffer4.toByteArray());
			keyData.setModulus(modulus);
			modulusFound = false;
			this.modulus = null;
			// Closing a ByteArrayOutputStream has no effect; setting the field to null is what
			// releases the bytes.
			buffer4.close();
			buffer4 = null;
		} else if (parser.getLocalName().equals("Exponent")) {
			exponentFound = false;
			this.exponent = new String(buffer4.toByteArray());
			keyData.setExponent(this.exponent);
			this.exponent = null;
			buffer4.close();
			buffer4 = null;
		}
	}

	@Override
	public final Object getResult() {
		return keyData;
	}

}
