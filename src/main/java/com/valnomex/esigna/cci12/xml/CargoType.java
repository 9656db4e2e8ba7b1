/*
 * Describes one charge, listed inside CargosType, with a text, an optional percentage and an
 * amount.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: a charge: description, percentage and amount.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class CargoType {

	@XmlElement(name = "DescripcionCargo")
	private String descripcionCargo;

	@XmlElement(name = "PorcentajeCargo")
	private Double porcentajeCargo;

	/**
	 * As a primitive double the amount is always written, as 0.0 if never set, while a null
	 * percentage is simply left out.
	 */
	@XmlElement(name = "ImporteCargo")
	private double importeCargo;
}
