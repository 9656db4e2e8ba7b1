/*
 * Binds the requestACEntityByCer XML element to five string-valued children. Each child is held as
 * a JAXBElement, so JAXB can tell an absent element from one that is present but nil. JAXB reads
 * and writes the private fields directly. The getters and setters only hand the same references in
 * and out, with no copy or check.
 */
package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB ignores the accessor methods. The propOrder entries name Java fields
 * rather than XML names and fix the child order on marshalling, so a renamed field needs its entry
 * changed here too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "iduser", "idpass", "idref",
		"cerB64Encoded", "params" })
@XmlRootElement(name = "requestACEntityByCer")
public class RequestACEntityByCer {

	// JAXB resolves each reference by this name and namespace against an element declaration in
	// its context. A field left null is omitted from the marshalled XML.
	@XmlElementRef(name = "iduser", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> iduser;

	@XmlElementRef(name = "idpass", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idpass;

	@XmlElementRef(name = "idref", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idref;

	// The XML name is cerB64encoded with a lower-case e, while the field and its propOrder entry
	// use cerB64Encoded. Incoming XML must use the lower-case spelling to fill this field.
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
