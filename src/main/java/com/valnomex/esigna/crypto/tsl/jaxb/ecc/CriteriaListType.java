package com.valnomex.esigna.crypto.tsl.jaxb.ecc;

import com.valnomex.esigna.crypto.tsl.jaxb.xades.AnyType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para CriteriaListType complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera que
 * haya en esta clase.
 * 
 * <pre>
 * &lt;complexType name="CriteriaListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="KeyUsage" type="{http://uri.etsi.org/02231/v2#}KeyUsageType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="PolicySet" type="{http://uri.etsi.org/02231/v2#}PoliciesListType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="CriteriaList" type="{http://uri.etsi.org/02231/v2#}CriteriaListType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;any processContents='lax' namespace='##other' minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="assert" use="required" type="{http://uri.etsi.org/02231/v2#}AssertionType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CriteriaListType", propOrder = { "keyUsage", "policySet", "criteriaList", "description", "otherCriteriaList" })
public class CriteriaListType {

	// With field access, JAXB fills these fields directly and does not run the getters. An absent
	// element leaves its list null until the getter is first called. Field names must match
	// propOrder, which also fixes the output order.
	@XmlElement(name = "KeyUsage")
	private List<KeyUsageType> keyUsage;
	@XmlElement(name = "PolicySet")
	private List<PoliciesListType> policySet;
	// This type contains itself, so criteria lists nest as deep as the document goes.
	@XmlElement(name = "CriteriaList")
	private List<CriteriaListType> criteriaList;
	@XmlElement(name = "Description")
	private String description;
	// This field is last in propOrder, so it is written after Description.
	private AnyType otherCriteriaList;
	// The field has a leading underscore because assert is a Java keyword. The XML attribute name
	// stays "assert".
	@XmlAttribute(name = "assert")
	private String _assert;

	/**
	 * Gets the value of the keyUsage property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the keyUsage property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getKeyUsage().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link KeyUsageType }
	 * 
	 * 
	 * @return the valor de keyUsage
	 */
	public List<KeyUsageType> getKeyUsage() {
		// This never returns null. An empty list is created and kept, so adding to the result
		// changes this object. The other list getters behave the same way.
		if (keyUsage == null) {
			keyUsage = new ArrayList<KeyUsageType>();
		}
		return this.keyUsage;
	}

	/**
	 * Gets the value of the policySet property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the policySet property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPolicySet().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PoliciesListType }
	 * 
	 * 
	 * @return the valor de policySet
	 */
	public List<PoliciesListType> getPolicySet() {
		if (policySet == null) {
			policySet = new ArrayList<PoliciesListType>();
		}
		return this.policySet;
	}

	/**
	 * Gets the value of the criteriaList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the criteriaList property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCriteriaList().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CriteriaListType }
	 * 
	 * 
	 * @return the valor de criteriaList
	 */
	public List<CriteriaListType> getCriteriaList() {
		if (criteriaList == null) {
			criteriaList = new ArrayList<CriteriaListType>();
		}
		return this.criteriaList;
	}

	/**
	 * Obtiene el valor de la propiedad description.
	 * 
	 * @return the valor de description
	 */
	public String getDescription() {
		// This is null when the document has no Description element.
		return description;
	}

	/**
	 * Establece el valor de la propiedad description.
	 * 
	 * @param description
	 *            Valor definido para la propiedad description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Obtiene el valor de la propiedad otherCriteriaList.
	 * 
	 * @return the valor de otherCriteriaList
	 */
	public AnyType getOtherCriteriaList() {
		return otherCriteriaList;
	}

	/**
	 * Establece el valor de la propiedad otherCriteriaList.
	 * 
	 * @param otherCriteriaList
	 *            Valor definido para la propiedad otherCriteriaList.
	 */
	public void setOtherCriteriaList(AnyType otherCriteriaList) {
		this.otherCriteriaList = otherCriteriaList;
	}

	/**
	 * Obtiene el valor de la propiedad assert.
	 * 
	 * @return the valor de assert
	 */
	public String getAssert() {
		// This is null when the attribute is absent, because the unmarshaller is built without a
		// schema and nothing enforces the attribute.
		return _assert;
	}

	/**
	 * Establece el valor de la propiedad assert.
	 * 
	 * @param _assert
	 *            Valor definido para la propiedad assert.
	 */
	public void setAssert(String _assert) {
		this._assert = _assert;
	}

}
