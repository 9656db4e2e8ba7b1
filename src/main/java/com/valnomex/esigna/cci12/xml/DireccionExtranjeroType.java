/*
 * Holds an address outside Spain, used by a centre or a person in place of DireccionType.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: a foreign address, town and postcode in one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class DireccionExtranjeroType {

	@XmlElement(name = "Direccion")
	private String direccion;

	/**
	 * Town and postcode travel together in one string here, unlike DireccionType, which has a
	 * separate CP field.
	 */
	@XmlElement(name = "PoblacionCP")
	private String poblacionCP;

	@XmlElement(name = "Provincia")
	private String provincia;

	@XmlElement(name = "CodigoPais")
	private String codigoPais;
}
