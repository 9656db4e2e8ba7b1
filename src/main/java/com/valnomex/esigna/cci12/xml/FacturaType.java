/*
 * Assembles one invoice from its parts: the header, the issue data, the lists of charged and
 * withheld taxes, the totals, the lines, the due dates and extra notes. Each part is a separate
 * nested type and is written only when non-null.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: an invoice: header, issue data, taxes, totals, lines, due dates and notes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class FacturaType {

	@XmlElement(name = "CabeceraFactura")
	private CabeceraFacturaType cabeceraFactura;

	@XmlElement(name = "EmisionFactura")
	private EmisionFacturaType emisionFactura;

	/**
	 * Charged and withheld taxes use the same ImpuestosType and are told apart only by the element
	 * name.
	 */
	@XmlElement(name = "ImpuestosRepercutidos")
	private ImpuestosType impuestosRepercutidos;

	@XmlElement(name = "ImpuestosRetenidos")
	private ImpuestosType impuestosRetenidos;

	@XmlElement(name = "TotalesFactura")
	private TotalesFacturaType totalesFactura;

	@XmlElement(name = "Detalles")
	private DetallesType detalles;

	/**
	 * Although named DatosCobro, it holds the list of due dates as VencimientosType.
	 */
	@XmlElement(name = "DatosCobro")
	private VencimientosType datosCobro;

	@XmlElement(name = "DatosAdicionales")
	private DatosAdicionalesType datosAdicionales;
}
