package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper marshalled as requestACEntityByCif. FIELD access binds the private fields, so
 * propOrder must name them exactly and sets the order the children are written. Renaming a field
 * without updating propOrder breaks the binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "iduser", "idpass", "idref", "cif",
		"acB64Encoded", "params" })
@XmlRootElement(name = "requestACEntityByCif")
public class RequestACEntityByCif {

	// A null field omits the element on marshal, and a missing element comes back as null. The
	// name and namespace must match a declared element.
	@XmlElementRef(name = "iduser", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> iduser;

	@XmlElementRef(name = "idpass", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idpass;

	@XmlElementRef(name = "idref", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idref;

	@XmlElementRef(name = "cif", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> cif;

	// The wire name is acB64encoded with a lowercase e, whatever the field casing. Keep this
	// string unchanged if the field is renamed.
	@XmlElementRef(name = "acB64encoded", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> acB64Encoded;

	@XmlElementRef(name = "params", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> params;

	/**
	 * @return the iduser
	 */
	public JAXBElement<String> getIduser() {
		// Hands back the stored JAXBElement itself, not a copy.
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
	 * @return the cif
	 */
	public JAXBElement<String> getCif() {
		return cif;
	}

	/**
	 * @param cif
	 *            the cif to set
	 */
	public void setCif(JAXBElement<String> cif) {
		this.cif = cif;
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
