/*
 * Extracts the signing certificate reference into a CommitmentInfo. The URI and digest algorithm
 * come from attributes on start tags. The digest value, issuer name and serial number come from
 * text read while the matching flag is raised between that element's start and end tags.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.signature.model.policy.resolution.CommitmentInfo;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Parser que trabaja con el elemento raiz del certificado de firma.
 *
 */
public final class SigningCertificateWorker extends StaxWorker {

	/**
	 * Información sobre el certificado.
	 */
	private CommitmentInfo certificateData;

	/**
	 * Se encuentra en la sección DigestValue.
	 */
	private boolean inDigestValue;

	/**
	 * Se encuentra en la sección IssuerName.
	 */
	private boolean inIssuerName;

	/**
	 * Se encuentra en la sección SerialNumber.
	 */
	private boolean inSerialNumber;

	public SigningCertificateWorker(String prefix, String localName, String name, String[][] properties, String[][] references,
			Map<String, String> parameters) {
		super(prefix, localName, name, null, null, parameters);
		this.certificateData = new CommitmentInfo();
		this.inDigestValue = false;
		this.inIssuerName = false;
		this.inSerialNumber = false;
	}

	/** Manejo de eventos. */

	@Override
	protected final void onStartElement(XMLStreamReader parser) {

		if (parser.getLocalName().equals("SigningCertificate")) {
			// Attributes are read with a null namespace, so they match by local name alone; a
			// missing attribute stores null in the field.
			this.certificateData.commitmentType = parser.getAttributeValue(null, "URI");
		} else if (parser.getLocalName().equals("DigestMethod")) {
			this.certificateData.commitmentId = parser.getAttributeValue(null, "Algorithm");
		} else if (parser.getLocalName().equals("DigestValue")) {
			this.inDigestValue = true;
		} else if (parser.getLocalName().equals("X509IssuerName")) {
			this.inIssuerName = true;
		} else if (parser.getLocalName().equals("X509SerialNumber")) {
			this.inSerialNumber = true;
		}
	}

	@Override
	protected final void onCharacters(XMLStreamReader parser) {

		// If flags ever overlap, the else-if chain gives DigestValue priority. Each characters
		// event replaces the field, so text split over several events keeps only its last piece.
		if (this.inDigestValue) {
			this.certificateData.description = parser.getText();
		} else if (this.inIssuerName) {
			this.certificateData.qualifier = parser.getText();
		} else if (this.inSerialNumber) {
			this.certificateData.signerRole = parser.getText();
		}
	}

	@Override
	protected final void onEndElement(XMLStreamReader parser) {

		// Lowering the flag on the end tag stops whitespace between sibling elements from
		// replacing a value already captured.
		if (parser.getLocalName().equals("DigestValue")) {
			this.inDigestValue = false;
		} else if (parser.getLocalName().equals("X509IssuerName")) {
			this.inIssuerName = false;
		} else if (parser.getLocalName().equals("X509SerialNumber")) {
			this.inSerialNumber = false;
		}
	}

	/** Manejo del objeto resultante. */

	@Override
	public final void setResult(Object data) {
		// This only forwards to the base; the CommitmentInfo returned by getResult is not changed
		// by data passed here.
		super.setResult(data);
	}

	@Override
	public final Object getResult() {
		return this.certificateData;
	}
}
