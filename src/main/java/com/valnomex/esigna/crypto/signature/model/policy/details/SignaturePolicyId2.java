package com.valnomex.esigna.crypto.signature.model.policy.details;

import com.valnomex.esigna.api.crypto.verify.SignDataObject;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signer.api.ValueList;

import java.util.ArrayList;
import java.util.List;

/**
 * Calificador de una política de firma. Como lista de valores ({@link ValueList}) expone la lista de resúmenes.
 *
 */
public class SignaturePolicyId2 implements ValueList {

	/** Logger de la clase. */
	private static final EsignaLogger logger = EsignaLogger.getLogger2(SignaturePolicyId2.class.getName());

	/** El prefijo en la transformación de datos. */
	private String uriPrefix = "http://uri.etsi.org/01903/v1.2.2#";

	/**
	 * Only setModified sets this to true; addIdentifier resets it to false.
	 */
	private boolean modified = false;
	private List<String> identifiers;
	private PolicyNotice qualifier;

	/**
	 * Transformaciones realizadas.
	 */
	private List<SignDataObject> transforms;

	/**
	 * Lista de resúmenes.
	 */
	private List<String> hashes;

	/**
	 * Construye el calificador.
	 *
	 * @param uriPrefix El prefijo de la transformación de datos.
	 */
	public SignaturePolicyId2(String uriPrefix) {
		// Every construction replaces the field's initial prefix. Passing null leaves the prefix
		// null.
		this.uriPrefix = uriPrefix;
		this.identifiers = new ArrayList<String>();
		this.hashes = new ArrayList<String>();
		this.transforms = new ArrayList<SignDataObject>();
	}

	/**
	 * Obtiene el calificador de la política.
	 *
	 * @return El calificador.
	 */
	public final PolicyNotice getQualifier() {
		return this.qualifier;
	}

	/**
	 * Obtiene el estado de modificación del calificador.
	 *
	 * @return El estado de modificación.
	 */
	public final boolean isModified() {
		return this.modified;
	}

	/**
	 * Número de identificadores contenidos en el calificador.
	 *
	 * @return El número de identificadores.
	 */
	public final int countIdentifiers() {
		return this.identifiers.size();
	}

	/**
	 * Obtiene el i-ésimo identificador contenido en el calificador.
	 *
	 * @param index Índice.
	 * @return El identificador.
	 */
	public final String getIdentifier(int index) {
		String idString = "";

		try {
			// An out-of-range index is logged and returns an empty string, not null.
			idString = identifiers.get(index);
		} catch (Exception error) {
			logger.error2("", error);
		}

		return idString;
	}

	//////////////////////////////////////////////////////////////// implementación de la interfaz de lista de valores

	@Override
	public final int size() {
		// As a ValueList, the items are the hash strings, while getValue and setValue carry the
		// PolicyNotice qualifier.
		return hashes.size();
	}

	@Override
	public final String getItem(int index) {
		String value = "";

		try {
			// Same rule as getIdentifier: a bad index gives an empty string.
			value = hashes.get(index);
		} catch (Exception error) {
			logger.error2("", error);
		}

		return value;
	}

	/**
	 * Establece el estado de modificación del calificador.
	 *
	 * @param modified El estado de modificación.
	 */
	public final void setModified(boolean modified) {
		this.modified = modified;
	}

	@Override
	public final void setValue(Object value) {
		// Any value that is not a PolicyNotice throws ClassCastException. Null is accepted and
		// clears the qualifier.
		this.qualifier = (PolicyNotice) value;
	}

	/**
	 * Agrega un nuevo identificador en el calificador.
	 *
	 * @param oid El identificador.
	 */
	public final void addIdentifier(String oid) {
		this.identifiers.add(oid);
		// Adding an identifier always clears the modified flag, even if it was set before.
		this.modified = false;
	}

	@Override
	public final void addItem(String value) {
		this.hashes.add(value);
	}

	/**
	 * Obtiene el prefijo en la transformación de datos.
	 *
	 * @return El prefijo.
	 */
	public final String getUriPrefix() {
		return uriPrefix;
	}

	/**
	 * Agrega una nueva transformación de datos.
	 *
	 * @param key La transformación.
	 */
	public final void addTransform(SignDataObject key) {
		this.transforms.add(key);
	}

	/**
	 * Agrega un conjunto de transformaciones de datos.
	 *
	 * @param list Las transformaciones.
	 */
	public final void addTransforms(List<SignDataObject> list) {
		// A null list throws NullPointerException from addAll.
		this.transforms.addAll(list);
	}

	/**
	 * Obtiene las transformaciones de datos.
	 *
	 * @return Las transformaciones.
	 */
	public final List<SignDataObject> getTransforms() {
		return transforms;
	}

	/**
	 * Actualiza la lista de identificadores asociada a la instancia.
	 */
	public final void collectIdentifiers() {
		// Appends without clearing, so calling this twice duplicates every encoding. Unlike
		// addIdentifier, it leaves the modified flag alone.
		if (transforms != null && transforms.size() > 0) {
			for (int i = 0; i < transforms.size(); i++) {
				// A null element in transforms throws NullPointerException here.
				identifiers.add(transforms.get(i).getEncoding());
			}
		}
	}

	@Override
	public final Object getValue() {
		return qualifier;
	}
}
