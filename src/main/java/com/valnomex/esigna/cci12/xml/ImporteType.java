/*
 * Pairs an amount in the invoice currency with its equivalent in euros; the batch and the taxes
 * use it.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: an amount, and its value in euros.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class ImporteType {

	@XmlElement(name = "ImporteTotal")
	private Double importeTotal;

	/**
	 * A boxed Double, so it is left out when null, as it can be for an invoice already in euros.
	 */
	@XmlElement(name = "ContravalorEuros")
	private Double contravalorEuros;
}
