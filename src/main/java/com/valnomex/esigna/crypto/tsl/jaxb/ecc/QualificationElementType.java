package com.valnomex.esigna.crypto.tsl.jaxb.ecc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para QualificationElementType complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera que
 * haya en esta clase.
 * 
 * <pre>
 * &lt;complexType name="QualificationElementType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Qualifiers" type="{http://uri.etsi.org/02231/v2#}QualifiersType"/>
 *         &lt;element name="CriteriaList" type="{http://uri.etsi.org/02231/v2#}CriteriaListType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QualificationElementType", propOrder = { "qualifiers", "criteriaList" })
public class QualificationElementType {

	// Both elements are required by the schema, yet unmarshalling runs without validation. Either
	// may be absent, in which case its getter returns null.
	@XmlElement(name = "Qualifiers", required = true)
	private QualifiersType qualifiers;
	// This holds a single CriteriaListType. Nested criteria lists live inside it.
	@XmlElement(name = "CriteriaList", required = true)
	private CriteriaListType criteriaList;

	/**
	 * Obtiene el valor de la propiedad qualifiers.
	 * 
	 * @return the valor de qualifiers
	 */
	public QualifiersType getQualifiers() {
		// This may be null for documents missing Qualifiers, so check before reading the qualifier
		// list.
		return qualifiers;
	}

	/**
	 * Establece el valor de la propiedad qualifiers.
	 * 
	 * @param qualifiers
	 *            Valor definido para la propiedad qualifiers.
	 */
	public void setQualifiers(QualifiersType qualifiers) {
		this.qualifiers = qualifiers;
	}

	/**
	 * Obtiene el valor de la propiedad criteriaList.
	 * 
	 * @return the valor de criteriaList
	 */
	public CriteriaListType getCriteriaList() {
		return criteriaList;
	}

	/**
	 * Establece el valor de la propiedad criteriaList.
	 * 
	 * @param criteriaList
	 *            Valor definido para la propiedad criteriaList.
	 */
	public void setCriteriaList(CriteriaListType criteriaList) {
		this.criteriaList = criteriaList;
	}

}
