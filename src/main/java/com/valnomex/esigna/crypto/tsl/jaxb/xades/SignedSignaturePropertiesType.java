package com.valnomex.esigna.crypto.tsl.jaxb.xades;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Representación de la estructura SignedSignaturePropertiesType
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedSignaturePropertiesType", propOrder = { "signingTime", "signingCertificate", "signaturePolicyIdentifier", "signatureProductionPlace", "signerRole" })
public class SignedSignaturePropertiesType {
	
	@XmlElement(name = "SigningTime")
    @XmlSchemaType(name = "dateTime")
    private XMLGregorianCalendar signingTime;
	@XmlElement(name = "SigningCertificate")
    private CertIDListType signingCertificate;
	@XmlElement(name = "SignaturePolicyIdentifier")
    private SignaturePolicyIdentifierType signaturePolicyIdentifier;
	@XmlElement(name = "SignatureProductionPlace")
    private SignatureProductionPlaceType signatureProductionPlace;
	@XmlElement(name = "SignerRole")
    private SignerRoleType signerRole;
	@XmlAttribute(name = "Id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    private String id;
	/**
	 * Obtiene el valor de la propiedad signingTime.
	 * 
	 * @return
	 *     possible object is
	 *     {@link XMLGregorianCalendar }
	 *     
	 */
	public XMLGregorianCalendar getSigningTime() {
	    return signingTime;
	}
	
	/**
	 * Define el valor de la propiedad signingTime.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link XMLGregorianCalendar }
	 *     
	 */
	public void setSigningTime(XMLGregorianCalendar value) {
		signingTime = value;
	}
	
	/**
	 * Obtiene el valor de la propiedad signingCertificate.
	 * 
	 * @return
	 *     possible object is
	 *     {@link CertIDListType }
	 *     
	 */
	public CertIDListType getSigningCertificate() {
	    return signingCertificate;
	}
	
	/**
	 * Define el valor de la propiedad signingCertificate.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link CertIDListType }
	 *     
	 */
	public void setSigningCertificate(CertIDListType value) {
		signingCertificate = value;
	}
	
	/**
	 * Obtiene el valor de la propiedad signaturePolicyIdentifier.
	 * 
	 * @return
	 *     possible object is
	 *     {@link SignaturePolicyIdentifierType }
	 *     
	 */
	public SignaturePolicyIdentifierType getSignaturePolicyIdentifier() {
	    return signaturePolicyIdentifier;
	}
	
	/**
	 * Define el valor de la propiedad signaturePolicyIdentifier.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link SignaturePolicyIdentifierType }
	 *     
	 */
	public void setSignaturePolicyIdentifier(SignaturePolicyIdentifierType value) {
		signaturePolicyIdentifier = value;
	}
	
	/**
	 * Obtiene el valor de la propiedad signatureProductionPlace.
	 * 
	 * @return
	 *     possible object is
	 *     {@link SignatureProductionPlaceType }
	 *     
	 */
	public SignatureProductionPlaceType getSignatureProductionPlace() {
	    return signatureProductionPlace;
	}
	
	/**
	 * Define el valor de la propiedad signatureProductionPlace.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link SignatureProductionPlaceType }
	 *     
	 */
	public void setSignatureProductionPlace(SignatureProductionPlaceType value) {
		signatureProductionPlace = value;
	}
	
	/**
	 * Obtiene el valor de la propiedad signerRole.
	 * 
	 * @return
	 *     possible object is
	 *     {@link SignerRoleType }
	 *     
	 */
	public SignerRoleType getSignerRole() {
	    return signerRole;
	}
	
	/**
	 * Define el valor de la propiedad signerRole.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link SignerRoleType }
	 *     
	 */
	public void setSignerRole(SignerRoleType value) {
		signerRole = value;
	}
	
	/**
	 * Obtiene el valor de la propiedad id.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getId() {
	    return id;
	}
  
  /**
  * Define el valor de la propiedad id.
  * 
  * @param value
  *     allowed object is
  *     {@link String }
  *     
  */
  public void setId(String value) {
  	id = value;
  }
}
