/*
 * Describes one tax in an ImpuestosType list: its kind as a string, a percentage, and the taxable
 * base and the amount.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: a tax: kind, percentage, taxable base and amount.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class ImpuestoType {

	@XmlElement(name = "ClaseImpuesto")
	private String claseImpuesto;

	@XmlElement(name = "PorcentajeImpuesto")
	private Double porcentajeImpuesto;

	/**
	 * Base and amount are each an ImporteType, so each carries its own euro equivalent.
	 */
	@XmlElement(name = "BaseImponible")
	private ImporteType baseImponible;

	@XmlElement(name = "Cuota")
	private ImporteType cuota;
}
