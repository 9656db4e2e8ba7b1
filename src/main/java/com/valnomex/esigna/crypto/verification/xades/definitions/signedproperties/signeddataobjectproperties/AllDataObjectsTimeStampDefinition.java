package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties;

import com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.IncludeDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Datos de un sello de tipo AllDataObjectsTimeStamp.
 */
public class AllDataObjectsTimeStampDefinition {

	/**
	 * Plain holder. Every field except includes starts as null, so readers must treat a missing
	 * Id, canonicalization method or token as absent.
	 */
	private String id = null;
	
	/**
	 * Starts as an empty list, so getIncludes never returns null unless setIncludes is given null.
	 */
	private List<IncludeDefinition> includes = new ArrayList<IncludeDefinition>();
	
	private CanonicalizationMethodDefinition canonicalizationMethod = null;
	
	private String encapsulatedTimeStampId = null;
	
	private String encapsulatedTimeStamp = null;

	/**
	 * Recupera el Id del elemento.
	 * @return Id del elemento.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Establece el Id del elemento.
	 * @param id Id del elemento.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Recupera el mecnismo de canonicalizacin utilizado.
	 * @return Mecanismo de canonicalizacin.
	 */
	public CanonicalizationMethodDefinition getCanonicalizationMethod() {
		return canonicalizationMethod;
	}
	
	/**
	 * Establece el mecnismo de canonicalizacin.
	 * @param canonicalizationMethod Mecanismo de canonicalizacin.
	 */
	public void setCanonicalizationMethod(
			CanonicalizationMethodDefinition canonicalizationMethod) {
		this.canonicalizationMethod = canonicalizationMethod;
	}

	/**
	 * Recupera la lista de datos del sello.
	 * @return Datos del sello.
	 */
	public List<IncludeDefinition> getIncludes() {
		// Returns the live list, not a copy. Callers that add to it change this object.
		return includes;
	}
	
	/**
	 * Establece los datos del sello.
	 * @param includes Datos del sello.
	 */
	public void setIncludes(List<IncludeDefinition> includes) {
		// Keeps the given list itself, so later changes to that list show through here.
		this.includes = includes;
	}

	/**
	 * Recupera el Id del TimeStamp encapsulado.
	 * @return Id del TimeStamp encapsulado.
	 */
	public String getEncapsulatedTimeStampId() {
		return encapsulatedTimeStampId;
	}

	/**
	 * Establece el Id del TimeStamp encapsulado.
	 * @param encapsulatedTimeStampId Id del TimeStamp encapsulado.
	 */
	public void setEncapsulatedTimeStampId(String encapsulatedTimeStampId) {
		this.encapsulatedTimeStampId = encapsulatedTimeStampId;
	}

	/**
	 * Recupera el TimeStamp encapsulado.
	 * @return TimeStamp encapsulado.
	 */
	public String getEncapsulatedTimeStamp() {
		return encapsulatedTimeStamp;
	};
	
	/**
	 * Establece el TimeStamp encapsulado.
	 * @param encapsulatedTimeStamp TimeStamp encapsulado.
	 */
	public void setEncapsulatedTimeStamp(String encapsulatedTimeStamp) {
		this.encapsulatedTimeStamp = encapsulatedTimeStamp;
	}
}
