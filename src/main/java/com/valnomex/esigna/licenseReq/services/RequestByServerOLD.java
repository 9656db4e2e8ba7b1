package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper marshalled as requestByServerOLD. It has the same fields and order as
 * RequestByServer under a different root element, so the two messages are not interchangeable.
 * propOrder must match field names exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "iduser", "idpass", "idref", "host",
		"dominio1", "dominio2", "params" })
@XmlRootElement(name = "requestByServerOLD")
public class RequestByServerOLD {

	// Null leaves the element out on marshal; a missing element unmarshals to null. The name and
	// namespace must match a declared element.
	@XmlElementRef(name = "iduser", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> iduser;
	
	@XmlElementRef(name = "idpass", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idpass;

	@XmlElementRef(name = "idref", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> idref;
	
	@XmlElementRef(name = "host", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> host;
	
	// dominio1 and dominio2 are distinct elements, written in propOrder order after host.
	// Reordering the entries changes the element order in the output.
	@XmlElementRef(name = "dominio1", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> dominio1;
	
	@XmlElementRef(name = "dominio2", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> dominio2;
	
	@XmlElementRef(name = "params", namespace = "http://services.license.esigna.valnomex.com", type = JAXBElement.class)
	private JAXBElement<String> params;

	/**
	 * @return the iduser
	 */
	public JAXBElement<String> getIduser() {
		// Hands back the stored JAXBElement, not a copy; edits to its value affect this request.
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
	 * @return the host
	 */
	public JAXBElement<String> getHost() {
		return host;
	}

	/**
	 * @param host
	 *            the host to set
	 */
	public void setHost(JAXBElement<String> host) {
		this.host = host;
	}

	/**
	 * @return the dominio1
	 */
	public JAXBElement<String> getDominio1() {
		return dominio1;
	}

	/**
	 * @param dominio1
	 *            the dominio1 to set
	 */
	public void setDominio1(JAXBElement<String> dominio1) {
		this.dominio1 = dominio1;
	}

	/**
	 * @return the dominio2
	 */
	public JAXBElement<String> getDominio2() {
		return dominio2;
	}

	/**
	 * @param dominio2
	 *            the dominio2 to set
	 */
	public void setDominio2(JAXBElement<String> dominio2) {
		this.dominio2 = dominio2;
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
