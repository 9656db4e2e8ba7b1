package com.valnomex.esigna.crypto.signature.model.content;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.util.List;
import java.util.Vector;

@SuppressWarnings("all")
public class SignatureReferences {

	static {
		EsignaLogger.getLogger2(SignatureReferences.class.getName());
	}

	/**
	 * getReferences returns this list itself, so callers that add to it change this object. Vector
	 * synchronizes each single call.
	 */
	private List<ContentReference> references = new Vector<ContentReference>();

	private Vector transforms = new Vector();

	private Vector uris = new Vector();

	private String type;

	public final List<ContentReference> getReferences() {
		return this.references;
	}

	/**
	 * Null until setType is called.
	 */
	public final String getType() {
		return this.type;
	}

	/**
	 * Agrega una URI.
	 * 
	 * @param uri La URI.
	 */
	public final void addUri(String uri) {
		this.uris.add(uri);
	}

	/**
	 * 
	 * @param transform
	 */
	public final void addTransformName(String transform) {
	}

	/**
	 * Agrega una referencia a un objeto interno de la firma.
	 * 
	 * @param ref
	 */
	public final void addReference(ContentReference ref) {
		// Null and duplicate references are accepted and kept in insertion order.
		this.references.add(ref);
	}

	/**
	 * 
	 * @param digestMethod
	 */
	public final void addDigestName(String digestMethod) {
	}

	/**
	 * 
	 * @param canonical
	 */
	public final void addCanonical(String canonical) {
	}

	/**
	 * Establece el tipo de referencia.
	 * 
	 * @param type
	 */
	public final void setType(String type) {
		this.type = type;
	}

	/**
	 * Agrega una transformación de datos.
	 * 
	 * @param transform La transformación.
	 */
	public final void addTransform(String transform) {
		this.transforms.add(transform);
	}

	/**
	 * 
	 * @param method
	 */
	public final void addDefault(String method) {

	}
}
