package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RevocationValuesDefinition;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Proceso que lee y recupera los valores de revocación de los certificados
 * durante el proceso de análisis del firmado.
 */
public class RevocationValuesWorker extends StaxWorker {

	/**
	 * Valores de revocación recuperados.
	 */
	private RevocationValuesDefinition definition;

	/**
	 * Revocación por CRL.
	 */
	private RevocationValuesDefinition.EncapsulatedCRLValueDefinition crlValue;

	/**
	 * Revocación por OCSP.
	 */
	private RevocationValuesDefinition.EncapsulatedOCSPValueDefinition ocspValue;

	/**
	 * Capturo el valor de la etiqueta EncapsulatedCRLValue.
	 */
	private boolean inCrlValue = false;

	/**
	 * Capturo el valor de la etiqueta EncapsulatedOCSPValue.
	 */
	private boolean inOcspValue = false;

	/**
	 * Buffer de la etiqueta.
	 */
	private ByteArrayOutputStream buffer = null;

	/**
	 * Texto de la etiqueta EncapsulatedCRLValue.
	 */
	private String crlValueText = "";

	/**
	 * Texto de la etiqueta EncapsulatedOCSPValue.
	 */
	private String ocspValueText = "";

	/**
	 * Worker para la lectura y recuperación de los valores de revocación.
	 *
	 * @param nodeName
	 *        Nombre del nodo.
	 * @param namespace
	 *        Namespace del nodo.
	 * @param qPrefix
	 *        Prefijo del nodo.
	 * @param attributes
	 *        Atributo del nodo.
	 * @param xmlnsAttributes
	 *        Atributos xmlns.
	 * @param properties
	 *        Propiedades de proceso.
	 * @throws Exception
	 *         Error en el proceso.
	 */
	public RevocationValuesWorker(final String nodeName, final String namespace, final String qPrefix,
								  final String[][] attributes, final String[][] xmlnsAttributes, final Map properties) throws Exception {
		// A fresh definition per worker collects every CRL and OCSP value found in this subtree.
		super(nodeName, namespace, qPrefix, attributes, xmlnsAttributes, properties);
		this.definition = new RevocationValuesDefinition();
	}

	/**
	 * Worker para la lectura y recuperación de los valores de revocación.
	 *
	 * @param nodeName
	 *        Nombre del nodo.
	 * @param namespace
	 *        Namespace del nodo.
	 * @param qPrefix
	 *        Prefijo del nodo.
	 * @param attributes
	 *        Atributo del nodo.
	 * @param xmlnsAttributes
	 *        Atributos xmlns.
	 * @param includeCanonicalizedTarget
	 *        Incluir contenido canonicalizado.
	 * @param refId
	 *        ID de referencia.
	 * @param xmlns
	 *        Atributos xmlns.
	 * @param properties
	 *        Propiedades de proceso.
	 * @throws Exception
	 *         Error en el proceso.
	 */
	public RevocationValuesWorker(final String nodeName, final String namespace, final String qPrefix,
								  final String[][] attributes, final String[][] xmlnsAttributes,
								  final boolean includeCanonicalizedTarget, final String refId, final String[][] xmlns, final Map properties)
			throws Exception {
		super(nodeName, namespace, qPrefix, attributes, xmlnsAttributes, includeCanonicalizedTarget, refId, xmlns,
				properties);
		this.definition = new RevocationValuesDefinition();
	}

	/**
	 * Procesa un inicio de nodo procesado.
	 */
	@Override
	protected void startElementAction(final XMLStreamReader reader) throws Exception {
		super.startElementAction(reader);

		if (reader.getLocalName().equals("RevocationValues")) {
			// Enabling subtree canonicalization at the RevocationValues start lets outputStream
			// hold the whole element's canonical bytes when it closes.
			if (doCanonicalization) {
				this.canonicalizer.c14nSubTree = true;
			}

			// This is null when the element has no Id attribute.
			this.definition.setId(reader.getAttributeValue(null, "Id"));

		} else if (reader.getLocalName().equals("EncapsulatedCRLValue")) {

			this.crlValue = new RevocationValuesDefinition.EncapsulatedCRLValueDefinition();
			this.crlValue.setId(reader.getAttributeValue(null, "Id"));

			this.inCrlValue = true;
			// A new buffer per value, because a text node can arrive as several character events
			// that must be joined until the end tag.
			this.buffer = new ByteArrayOutputStream();

		} else if (reader.getLocalName().equals("EncapsulatedOCSPValue")) {
			this.ocspValue = new RevocationValuesDefinition.EncapsulatedOCSPValueDefinition();
			this.ocspValue.setId(reader.getAttributeValue(null, "Id"));

			this.inOcspValue = true;
			this.buffer = new ByteArrayOutputStream();
		}
	}

	/**
	 * Procesa el contenido procesado.
	 */
	@Override
	protected void charElementAction(final XMLStreamReader reader) throws Exception {
		super.charElementAction(reader);
		if (this.inCrlValue) {
			// Bytes use the default charset, and the same charset turns them back into a String at
			// the end tag, so the text round-trips.
			this.buffer.write(reader.getText().getBytes());
		} else if (this.inOcspValue) {
			this.buffer.write(reader.getText().getBytes());
		}
	}

	/**
	 * Procesa el cierre de un nodo.
	 */
	@Override
	protected void endElementAction(final XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);

		if (reader.getLocalName().equals("EncapsulatedCRLValue")) {
			this.inCrlValue = false;
			// The value is set only at the end tag, after all character events have been appended.
			this.crlValueText = new String(this.buffer.toByteArray());
			this.crlValue.setValue(this.crlValueText);
			this.definition.addEncapsulatedCRLValueDefinition(this.crlValue);
			this.crlValueText = "";
			// The buffer is dropped. Text outside a CRL or OCSP value is ignored because both
			// flags are false then.
			this.buffer.reset();
			this.buffer = null;

		} else if (reader.getLocalName().equals("EncapsulatedOCSPValue")) {
			this.inOcspValue = false;
			this.ocspValueText = new String(this.buffer.toByteArray());
			this.ocspValue.setValue(this.ocspValueText);
			this.definition.addEncapsulatedOCSPValueDefinition(this.ocspValue);
			this.ocspValueText = "";
			this.buffer.reset();
			this.buffer = null;

		} else if (reader.getLocalName().equals("RevocationValues")) {
			// These canonical bytes are read after super.endElementAction, so they include the
			// closing tag's processing.
			this.definition.setRevocationValuesCanonicalized(this.outputStream.toByteArray());
		}
	}

	/**
	 * Devuelve la información obtenida.
	 */
	@Override
	public Object getWorkerData() {
		return this.definition;
	}
}
