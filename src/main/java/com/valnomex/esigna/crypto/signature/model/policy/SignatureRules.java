package com.valnomex.esigna.crypto.signature.model.policy;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.model.policy.details.ReferenceList;
import com.valnomex.esigna.crypto.signature.model.policy.details.SignaturePolicyId2;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Una clase SignatureRules contiene un conjunto de normas que definen el proceso de firma electrónica. También
 * conocidas como <i>expresiones de requisitos de firma</i>, indican las reglas de aplicación de una firma.
 * </p>
 * 
 */
public class SignatureRules {

	/** Logger de la clase. */
	private static final EsignaLogger logger = EsignaLogger.getLogger2(SignatureRules.class.getName());

	/**
	 * Entradas de la regla.
	 */
	private List<PolicyHashInfo> entries;

	/**
	 * Calificadores de la regla.
	 */
	private List<SignaturePolicyId2> qualifiers;

	/**
	 * Listas de referencias.
	 */
	private List<ReferenceList> transformLists;

	/**
	 * Construye las reglas de validación de una firma.
	 */
	public SignatureRules() {
		// All three lists start empty and non-null; setEntries and setQualifiers can later replace
		// the first two.
		entries = new ArrayList<PolicyHashInfo>();
		qualifiers = new ArrayList<SignaturePolicyId2>();
		transformLists = new ArrayList();
		new ArrayList();
	}

	/**
	 * Número de entradas en la regla.
	 * 
	 * @return
	 */
	public final int countEntries() {
		return entries.size();
	}

	/**
	 * Devuelve la i-esima entrada de la regla.
	 * 
	 * @param index
	 * @return
	 */
	public final PolicyHashInfo getEntry(int index) {
		PolicyHashInfo item = null;

		try {
			// An out-of-range index is logged and yields null instead of throwing, so callers must
			// null-check or bound the index with countEntries.
			item = entries.get(index);
		} catch (Exception error) {
			logger.error2("", error);
		}

		return item;
	}

	/**
	 * Número de calificadores contenidos en la regla.
	 * 
	 * @return
	 */
	public final int countQualifiers() {
		return qualifiers.size();
	}

	/**
	 * Devuelve el i-ésimo calificador de la regla.
	 * 
	 * @param index
	 * @return
	 */
	public final SignaturePolicyId2 getQualifier(int index) {
		SignaturePolicyId2 qualifier = null;

		try {
			// Same rule as getEntry: a bad index is logged and returns null.
			qualifier = qualifiers.get(index);
		} catch (Exception error) {
			logger.error2("", error);
		}

		return qualifier;
	}

	/**
	 * Agrega una nueva entrada en la regla.
	 * 
	 * @param entry
	 */
	public final void addEntry(PolicyHashInfo entry) {
		entries.add(entry);
	}

	/**
	 * Agrega un calificador a la regla.
	 * 
	 * @param qualifier
	 */
	public final void addQualifier(SignaturePolicyId2 qualifier) {
		qualifiers.add(qualifier);
	}

	/**
	 * Agrega una lista de referencias.
	 * 
	 * @param value
	 */
	public final void addTransformList(ReferenceList value) {
		transformLists.add(value);
	}

	/**
	 * Establece los calificadores contenidos en la regla.
	 * 
	 * @param qualifiers La lista de calificadores.
	 */
	public final void setQualifiers(List<SignaturePolicyId2> qualifiers) {
		// Stores the caller's list itself. Later changes to it show here, a null makes
		// countQualifiers throw, and an unmodifiable list makes addQualifier throw.
		this.qualifiers = qualifiers;
	}

	/**
	 * Establece las entradas en la regla.
	 * 
	 * @param entries La lista de entradas.
	 */
	public final void setEntries(List<PolicyHashInfo> entries) {
		// Same ownership as setQualifiers: the caller's list is used directly, not copied.
		this.entries = entries;
	}
}
