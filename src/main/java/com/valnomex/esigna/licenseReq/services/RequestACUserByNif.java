package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper marshalled as requestACUserByNif. With FIELD access the private fields are bound
 * directly. propOrder must list their exact names, and it sets the order the children appear in
 * the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "iduser", "idpass", "idref", "nif","acB64Encoded","params" })
@XmlRootElement(name = "requestACUserByNif")
public class RequestACUserByNif {
	
	// A null field drops the element on marshal; a missing element unmarshals to null. Each name
	// and namespace must match a declared element.
	@XmlElementRef(name = "iduser", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> iduser;
	
	@XmlElementRef(name = "idpass", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idpass;

	@XmlElementRef(name = "idref", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idref;
	
	@XmlElementRef(name = "nif", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> nif;
	
	// The wire name is acB64encoded with a lowercase e, not the field casing. Keep the string as
	// is when renaming the field.
	@XmlElementRef(name = "acB64encoded", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> acB64Encoded;
	
	@XmlElementRef(name = "params", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> params;

	/**
	 * @return the iduser
	 */
	public JAXBElement<String> getIduser() {
		// Returns the stored JAXBElement, not a copy, so changes through it affect this request.
		return iduser;
	}

	/**
	 * @param iduser
	 *            the iduser to set
	 */
	public void setIduser(JAXBElement<String> iduser) {
		this.iduser = iduser;
	}

	/**
	 * @return the idpass
	 */
	public JAXBElement<String> getIdpass() {
		return idpass;
	}

	/**
	 * @param idpass
	 *            the idpass to set
	 */
	public void setIdpass(JAXBElement<String> idpass) {
		this.idpass = idpass;
	}

	/**
	 * @return the idref
	 */
	public JAXBElement<String> getIdref() {
		return idref;
	}

	/**
	 * @param idref
	 *            the idref to set
	 */
	public void setIdref(JAXBElement<String> idref) {
		this.idref = idref;
	}

	/**
	 * @return the nif
	 */
	public JAXBElement<String> getNif() {
		return nif;
	}

	/**
	 * @param nif
	 *            the nif to set
	 */
	public void setNif(JAXBElement<String> nif) {
		this.nif = nif;
	}

	/**
	 * @return the acB64Encoded
	 */
	public JAXBElement<String> getAcB64Encoded() {
		return acB64Encoded;
	}

	/**
	 * @param acB64Encoded
	 *            the acB64Encoded to set
	 */
	public void setAcB64Encoded(JAXBElement<String> acB64Encoded) {
		this.acB64Encoded = acB64Encoded;
	}

	/**
	 * @return the params
	 */
	public JAXBElement<String> getParams() {
		return params;
	}

	/**
	 * @param params
	 *            the params to set
	 */
	public void setParams(JAXBElement<String> params) {
		this.params = params;
	}
	

}
