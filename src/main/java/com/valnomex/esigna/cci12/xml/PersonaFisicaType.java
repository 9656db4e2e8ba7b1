/*
 * Describes a natural person as party: a first name, first surname, and a Spanish or foreign
 * address, each written only when set.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: a natural person with a Spanish or a foreign address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class PersonaFisicaType {

	@XmlElement(name = "Nombre")
	private String nombre;

	@XmlElement(name = "PrimerApellido")
	private String primerApellido;

	/**
	 * Both address fields are plain nullable fields; these beans do not stop both being set.
	 */
	@XmlElement(name = "DireccionNacional")
	private DireccionType direccionNacional;

	@XmlElement(name = "DireccionExtranjero")
	private DireccionExtranjeroType direccionExtranjero;
}
