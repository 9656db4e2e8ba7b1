/*
 * Describes one invoice line: its text, quantity, unit and price, its cost and gross amount, its
 * own discounts, the taxes charged and withheld on it, and notes. All numbers are boxed Doubles
 * and all parts are nested types, so JAXB leaves out whatever is null instead of writing a zero.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: an invoice line: description, quantity, prices, discounts, taxes and notes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class DetalleType {

	@XmlElement(name = "DescripcionDetalle")
	private String descripcionDetalle;

	@XmlElement(name = "Cantidad")
	private Double cantidad;

	@XmlElement(name = "UnidadMedida")
	private String unidadMedida;

	@XmlElement(name = "PrecioUnitarioSinImpuestos")
	private Double precioUnitarioSinImpuestos;

	/**
	 * Stored as given; these beans do not derive it from quantity and unit price, so the caller
	 * fills it.
	 */
	@XmlElement(name = "CosteTotal")
	private Double costeTotal;

	@XmlElement(name = "Descuentos")
	private DescuentosType descuentos;

	@XmlElement(name = "ImporteBruto")
	private Double importeBruto;

	/**
	 * Withheld and charged taxes are two separate lists of the same ImpuestosType.
	 */
	@XmlElement(name = "ImpuestosRetenidos")
	private ImpuestosType impuestosRetenidos;

	@XmlElement(name = "ImpuestosRepercutidos")
	private ImpuestosType impuestosRepercutidos;

	@XmlElement(name = "Observaciones")
	private ObservacionesType observaciones;
}
