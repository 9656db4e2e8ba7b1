/*
 * Collects the signing-certificate reference of a XAdES signature while a StAX reader streams it.
 * Start-element events record the URI and digest-algorithm attributes and raise one of three
 * flags. Character events copy text into the definition for whichever flag is raised, and
 * end-element events lower that flag again. The filled SigningCertificateDefinition is what
 * getWorkerData hands back, so it is complete only after the closing tags have been seen.
 */
package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SigningCertificateDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Procesa el elemento SigningCertificate especificado por la normativa de firma
 * XAdES
 * 
 * <ds:SigningCertificate>
 * <ds:Cert>
 * <ds:CertDigest>
 * <ds:DigestMethod Algorithm="http://www.w3.org/2000/09/xmldsig#sha1" />
 * <fx:DigestValue>PdwAZ5bt6MRkIeKwtppWC3tbDx8=</fx:DigestValue>
 * </ds:CertDigest>
 * <ds:IssuerSerial>
 * <ds:X509IssuerName>CN=Redes Clase Baja_EC-Sector Publico,2.5.4.97=Vat+es-
 * Q2463001G, OU=Entidad de Certificacion, O=Fabrica Nacional de Moneda y
 * Timbre-Real Casa de la Moneda, C=ES</ds:X509IssuerName>
 * <ds:X509SerialNumber>2043</ds:X509SerialNumber>
 * </ds:IssuerSerial>
 * </ds:Cert>
 * </ds:SigningCertificate>
 * 
 */
public class SigningCertificateWorker extends StaxWorker {

	// /////////////////////////////////////////////////////
	// Atributos
	// /////////////////////////////////////////////////////

	// Almacena los datos de los certificados de firma procesados por el worker
	private SigningCertificateDefinition signingCertificate;

	/**
	 * Raised between the start and end of a DigestValue element so that only that element's text
	 * is stored as the digest; whitespace between sibling elements arrives while every flag is
	 * down and is dropped.
	 */
	private boolean readingDigestValue = false;

	private boolean readingIssuerName = false;

	private boolean readingSerialNumber = false;

	// /////////////////////////////////////////////////////
	// Constructores
	// /////////////////////////////////////////////////////

	public SigningCertificateWorker(String thisElementName, String parent, String cascadeLevel, String[][] workerList, String[][] xmlns, Map verificationProperties) throws Exception {
		super(thisElementName, parent, cascadeLevel, workerList, xmlns, verificationProperties);

		// One definition per worker instance; every event handler writes into this same object.
		signingCertificate = new SigningCertificateDefinition();
	}

	// /////////////////////////////////////////////////////
	// Start Element
	// /////////////////////////////////////////////////////

	@Override
    protected void startElementAction(XMLStreamReader xmlReader) throws Exception {

		// Matching is on the local name only, so the prefixes in the sample above (ds:, fx:) do
		// not matter; a missing URI or Algorithm attribute is stored as null, as getAttributeValue
		// returns for an absent attribute.
		if (xmlReader.getLocalName().equals("SigningCertificate")) {
			signingCertificate.setUri(xmlReader.getAttributeValue(null, "URI"));
		} else if (xmlReader.getLocalName().equals("DigestMethod")) {
			signingCertificate.setDigestMethod(xmlReader.getAttributeValue(null, "Algorithm"));
		} else if (xmlReader.getLocalName().equals("DigestValue")) {
			readingDigestValue = true;
		} else if (xmlReader.getLocalName().equals("X509IssuerName")) {
			readingIssuerName = true;
		} else if (xmlReader.getLocalName().equals("X509SerialNumber")) {
			readingSerialNumber = true;
		}

	}

	@Override
    protected void charElementAction(XMLStreamReader xmlReader) throws Exception {

		// The branches are checked in order, so if two flags were ever raised at once the digest
		// value would take the text; each call sets the field from the current text event only.
		if (readingDigestValue) {
			signingCertificate.setDigestValue(xmlReader.getText());
		} else if (readingIssuerName) {
			signingCertificate.setX509IssuerName(xmlReader.getText());
		} else if (readingSerialNumber) {
			signingCertificate.setX509SerialNumber(xmlReader.getText());
		}
	}

	@Override
    protected void endElementAction(XMLStreamReader xmlReader) throws Exception {

		if (xmlReader.getLocalName().equals("DigestValue")) {
			readingDigestValue = false;
		} else if (xmlReader.getLocalName().equals("X509IssuerName")) {
			readingIssuerName = false;
		} else if (xmlReader.getLocalName().equals("X509SerialNumber")) {
			readingSerialNumber = false;
		}
	}

	// /////////////////////////////////////////////////////
	// Funciones públicas
	// /////////////////////////////////////////////////////

	@Override
    public void addWorkerData(Object workerData) {
		super.addWorkerData(workerData);
	}

	/**
	 * Returns the same definition the handlers keep filling, so a caller sees only what the events
	 * processed so far have stored.
	 */
	@Override
    public Object getWorkerData() {
		return signingCertificate;
	}

}
