/*
 * Holds a Spanish address with separate postcode, town, province and country code strings, used by
 * centres and persons.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: a Spanish address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class DireccionType {

	@XmlElement(name = "Direccion")
	private String direccion;

	@XmlElement(name = "CP")
	private String cp;

	@XmlElement(name = "Poblacion")
	private String poblacion;

	@XmlElement(name = "Provincia")
	private String provincia;

	@XmlElement(name = "CodigoPais")
	private String codigoPais;

	public void setCP(String value) {
		this.cp = value;
	}
}
