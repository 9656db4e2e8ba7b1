/*
 * Describes one discount, listed inside DescuentosType, with a text, an optional percentage and an
 * amount.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: a discount: description, percentage and amount.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class DescuentoType {

	@XmlElement(name = "DescripcionDescuento")
	private String descripcionDescuento;

	@XmlElement(name = "PorcentajeDescuento")
	private Double porcentajeDescuento;

	/**
	 * As a primitive double the amount is always written, as 0.0 if never set, whereas a null
	 * percentage is omitted.
	 */
	@XmlElement(name = "ImporteDescuento")
	private double importeDescuento;
}
