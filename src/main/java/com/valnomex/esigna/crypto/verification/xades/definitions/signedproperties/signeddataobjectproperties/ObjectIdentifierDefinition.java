package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Representa un identificador único.
 */
public class ObjectIdentifierDefinition {

	private String identifier;

	private String description;

	private List<String> documentationReferences;

	private String identifierQualifier;

	private static final LogToolbox log = LogToolbox.createLogInstance(ObjectIdentifierDefinition.class.getName());

	/**
	 * Only the documentation list is created here. Identifier, description and qualifier stay null
	 * until set.
	 */
	public ObjectIdentifierDefinition() {
		documentationReferences = new ArrayList<String>();
	}

	/**
	 * Recuperar identificador
	 * @return String con el identificador
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Recupera el tamaño del vector de referencias a documentación.
	 * @return Tamaño del vector.
	 */
	public int getDocumentationReferencesSize() {
		// Valid indexes for getDocumentationReferenceElement run from 0 to this size minus 1.
		return documentationReferences.size();
	}

	/**
	 * Recuperar elemento del vector de referencia a documentación.
	 * @return String con el elemento.
	 */
	public String getDocumentationReferenceElement(int i) {
		// An index outside the list is logged and yields an empty string, not an exception.
		String rDocumentationReferenceElement = "";
		try {
			rDocumentationReferenceElement = documentationReferences.get(i);
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		return rDocumentationReferenceElement;
	}

	/**
	 * devuelve un texto explicativo.
	 * @return String con el texto explicativo.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Establece el identificador.
	 * @param tIdentifier String con el identificador.
	 */
	public void setIdentifier(String tIdentifier) {
		this.identifier = tIdentifier;
	}

	/**
	 * Asignar un texto explicativo al elemento.
	 * @param tDescription String con el elemento explicativo.
	 */
	public void setDescription(String tDescription) {
		this.description = tDescription;
	}

	/**
	 * Aadir elemento al vector de referencia a documentación.
	 * @param tDocumentationReference String con la referencia a documentación.
	 */
	public void addDocumentationReference(String tDocumentationReference) {
		// Duplicates and null values are kept as given.
		this.documentationReferences.add(tDocumentationReference);
	}

	/**
	 * Añade todos los elemntos del vector de referencia a la documentacón.
	 * @param tDocumentationReferences Lista de referencias a la documentación.
	 */
	public void addDocumentationReferences(List<String> tDocumentationReferences) {
		// Appends the entries after the existing ones. A null list throws NullPointerException.
		this.documentationReferences.addAll(tDocumentationReferences);
	}

	/**
	 * Establece el Identificador del elemento.
	 * @param tIdentifierQualfier Identificador del elemento.
	 */
	public void setIdentifierQualifier(String tIdentifierQualfier) {
		this.identifierQualifier = tIdentifierQualfier;
	}

	/**
	 * Recupera el Identificador del elemento.
	 * @return Identificador del elemento.
	 */
	public String getIdentifierQualifier() {
		return identifierQualifier;
	}

}
