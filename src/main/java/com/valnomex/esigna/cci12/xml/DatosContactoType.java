/*
 * Holds the contact details of a centre as five optional strings; each one that is null is left
 * out of the XML.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: contact details.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class DatosContactoType {

	@XmlElement(name = "Telefono")
	private String telefono;

	@XmlElement(name = "Fax")
	private String fax;

	@XmlElement(name = "Web")
	private String web;

	@XmlElement(name = "Email")
	private String email;

	/**
	 * A single string, not a list, so several contact names share one value.
	 */
	@XmlElement(name = "PersonasContacto")
	private String personasContacto;
}
