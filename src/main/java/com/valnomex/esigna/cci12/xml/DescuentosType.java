/*
 * Wraps the repeated Descuento elements; DetalleType uses it per line and TotalesFacturaType for
 * the general discounts.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: a list of discounts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class DescuentosType {

	/**
	 * Starts as an empty list, which writes no Descuento element until callers add to it.
	 */
	@XmlElement(name = "Descuento")
	private List<DescuentoType> descuento = new ArrayList<DescuentoType>();
}
