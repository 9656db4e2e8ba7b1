/*
 * Binds the requestACUserByCer XML element to five string children, each wrapped in a JAXBElement
 * so a nil element and a missing one can be told apart. JAXB uses field access, so the getters and
 * setters are plain pass-throughs of the stored references for calling code and play no part in
 * binding.
 */
package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder entries are Java field names and set the order in which children are written. A
 * field renamed without its entry here makes the JAXB context fail to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "iduser", "idpass", "idref",
		"cerB64Encoded", "params" })
@XmlRootElement(name = "requestACUserByCer")
public class RequestACUserByCer {

	// Each reference is matched by element name and namespace to a declaration in the JAXB
	// context. A null field means the element is not written.
	@XmlElementRef(name = "iduser", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> iduser;

	@XmlElementRef(name = "idpass", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idpass;

	@XmlElementRef(name = "idref", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idref;

	// The element is spelled cerB64encoded, with a lower-case e, unlike the field name. JAXB binds
	// by this spelling, so XML using cerB64Encoded would leave the field null.
	@XmlElementRef(name = "cerB64encoded", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> cerB64Encoded;

	@XmlElementRef(name = "params", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> params;

	/**
	 * @return the iduser
	 */
	public JAXBElement<String> getIduser() {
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
	 * @return the cerB64Encoded
	 */
	public JAXBElement<String> getCerB64Encoded() {
		return cerB64Encoded;
	}

	/**
	 * @param cerB64Encoded
	 *            the cerB64Encoded to set
	 */
	public void setCerB64Encoded(JAXBElement<String> cerB64Encoded) {
		this.cerB64Encoded = cerB64Encoded;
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
