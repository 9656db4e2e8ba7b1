package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.IncludeDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SigAndRefsTimeStampDefinition;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Proceso que lee y recupera el sello de tiempo de las referencias firmadas y
 * la firma durante el proceso de análisis del firmado.
 */
public class SigAndRefsTimeStampWorker extends StaxWorker {

	/**
	 * Sello de tiempo de las referencias firmadas y de la firma.
	 */
	private SigAndRefsTimeStampDefinition definition;

	/**
	 * Sello de tiempo que se procesa.
	 */
	private TimeStampDefinition timeStamp;

	/**
	 * Etiqueta Include del sello de tiempo.
	 */
	private IncludeDefinition include;

	/**
	 * Estamos en el Encapsulated Time Stamp?
	 */
	private boolean inEncapsulatedTimeStamp = false;

	/**
	 * Estamos en el TimeStamp?
	 */
	private boolean inTimeStamp = false;

	/**
	 * Buffer de la etiqueta ENCAPSULATED TIMESTAMP.
	 */
	private ByteArrayOutputStream buffer = null;

	/**
	 * Worker para la lectura y recuperación del sello de tiempo SigAndRefsTimeStamp.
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
	public SigAndRefsTimeStampWorker(final String nodeName, final String namespace, final String qPrefix,
									 final String[][] attributes, final String[][] xmlnsAttributes, final Map properties) throws Exception {
		// A fresh definition per worker holds the single SigAndRefsTimeStamp read from this
		// subtree.
		super(nodeName, namespace, qPrefix, attributes, xmlnsAttributes, properties);
		this.definition = new SigAndRefsTimeStampDefinition();
	}

	/**
	 * Worker para la lectura y recuperación del sello de tiempo SigAndRefsTimeStamp.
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
	public SigAndRefsTimeStampWorker(final String nodeName, final String namespace, final String qPrefix,
									 final String[][] attributes, final String[][] xmlnsAttributes, final boolean includeCanonicalizedTarget, final String refId,
									 final String[][] xmlns, final Map properties) throws Exception {
		super(nodeName, namespace, qPrefix, attributes, xmlnsAttributes, includeCanonicalizedTarget, refId, xmlns, properties);
		this.definition = new SigAndRefsTimeStampDefinition();
	}

	/**
	 * Procesa un inicio de nodo procesado.
	 */
	@Override
	protected void startElementAction(final XMLStreamReader reader) throws Exception {
		super.startElementAction(reader);

		if (reader.getLocalName().equals("SigAndRefsTimeStamp")) {
			if (doCanonicalization) {
				// Subtree canonicalization makes outputStream collect the whole timestamp element,
				// which is read when it closes.
				this.canonicalizer.c14nSubTree = true;
			}

			// The timestamp is registered at once so later children fill the same object.
			this.timeStamp = new TimeStampDefinition();
			this.timeStamp.setIdAttribute(reader.getAttributeValue(null, "Id"));

			this.definition.setTimeStamp(this.timeStamp);

		} else if (reader.getLocalName().equals("Include")) {

			this.include = new IncludeDefinition();
			// Only one Include is kept. A later Include replaces an earlier one.
			this.include.setUri(reader.getAttributeValue(null, "URI"));

		} else if (reader.getLocalName().equals("CanonicalizationMethod")) {

			// This assumes CanonicalizationMethod sits inside SigAndRefsTimeStamp, since timeStamp
			// is created there and is null before it.
			this.timeStamp.setCanonicalizationAttributeAlgorithm(reader.getAttributeValue(null, "Algorithm"));

		} else if (reader.getLocalName().equals("EncapsulatedTimeStamp")) {

			this.timeStamp.setEncapsulatedTimeStampAttribute(reader.getAttributeValue(null, "Id"));

			this.inEncapsulatedTimeStamp = true;
			// Encapsulated timestamp text may arrive in several character events, so it is
			// buffered until the end tag.
			this.buffer = new ByteArrayOutputStream();
			this.inTimeStamp = true;
		}
	}

	/**
	 * Procesa el contenido procesado.
	 */
	@Override
	protected void charElementAction(final XMLStreamReader reader) throws Exception {
		super.charElementAction(reader);

		if (this.inEncapsulatedTimeStamp) {
			// Both flags are set together, so this branch takes the text first.
			this.buffer.write(reader.getText().getBytes());
		} else if (this.inTimeStamp) {
			this.timeStamp.addXmlTimeStamp(reader.getText());
		}
	}

	/**
	 * Procesa el cierre de un nodo.
	 */
	@Override
	protected void endElementAction(final XMLStreamReader reader) throws Exception {
		super.endElementAction(reader);

		if (reader.getLocalName().equals("SigAndRefsTimeStamp")) {

			this.definition.setTimeStamp(this.timeStamp);
			// The canonical bytes are taken after super.endElementAction, so the closing tag is
			// included.
			this.definition.setSigAndRefsTimeStampCanonicalized(this.outputStream.toByteArray());
			// include is null when the timestamp had no Include element.
			this.definition.getTimeStamp().addIncludes(this.include);

		} else if (reader.getLocalName().equals("EncapsulatedTimeStamp")) {
			this.inEncapsulatedTimeStamp = false;
			// Bytes and String both use the default charset, so the text round-trips unchanged.
			this.timeStamp.setEncapsulatedTimeStamp(new String(this.buffer.toByteArray()));
			this.buffer.close();
			this.buffer = null;
			this.inTimeStamp = false;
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
