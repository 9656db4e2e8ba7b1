/*
 * Describes one centre of a party, listed in CentrosType, with its number, an address and contact
 * details; each part is a nested element that JAXB writes only when it is non-null.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: a centre of a party: its number, address and contact.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class CentroType {

	@XmlElement(name = "Numero")
	private String numero;

	/**
	 * JAXB writes each address field that is set, so filling both this and the foreign one puts
	 * both elements in the centre.
	 */
	@XmlElement(name = "DireccionNacional")
	private DireccionType direccionNacional;

	@XmlElement(name = "DireccionExtranjero")
	private DireccionExtranjeroType direccionExtranjero;

	@XmlElement(name = "DatosContacto")
	private DatosContactoType datosContacto;
}
