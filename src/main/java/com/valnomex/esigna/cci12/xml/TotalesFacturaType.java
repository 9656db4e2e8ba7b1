/*
 * Holds the totals of one invoice: the gross amount, the lists of general discounts and charges
 * with their sums, the amount before taxes, the sums of charged and withheld taxes, and the
 * invoice, payable and executable totals.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: invoice totals, with the general discounts and charges.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class TotalesFacturaType {

	/**
	 * Every total is stored as given; these beans compute none of them and do not check them
	 * against the lines, so the caller must fill them consistently.
	 */
	@XmlElement(name = "TotalImporteBruto")
	private Double totalImporteBruto;

	/**
	 * The general discounts and charges reuse DescuentosType and CargosType, and their sums sit in
	 * the separate TotalDescuentosGenerales and TotalCargosGenerales fields.
	 */
	@XmlElement(name = "DescuentosGenerales")
	private DescuentosType descuentosGenerales;

	@XmlElement(name = "TotalDescuentosGenerales")
	private Double totalDescuentosGenerales;

	@XmlElement(name = "RecargosGenerales")
	private CargosType recargosGenerales;

	@XmlElement(name = "TotalCargosGenerales")
	private Double totalCargosGenerales;

	@XmlElement(name = "TotalImporteBrutoAntesImpuestos")
	private Double totalImporteBrutoAntesImpuestos;

	/**
	 * Boxed Doubles, so a total that is not set is left out rather than written as zero.
	 */
	@XmlElement(name = "TotalImpuestosRepercutidos")
	private Double totalImpuestosRepercutidos;

	@XmlElement(name = "TotalImpuestosRetenidos")
	private Double totalImpuestosRetenidos;

	@XmlElement(name = "TotalFactura")
	private Double totalFactura;

	@XmlElement(name = "TotalAPagar")
	private Double totalAPagar;

	@XmlElement(name = "TotalAEjecutar")
	private Double totalAEjecutar;
}
