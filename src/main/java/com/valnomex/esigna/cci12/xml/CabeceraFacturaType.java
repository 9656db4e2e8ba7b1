/*
 * Holds the identifying header of one invoice inside FacturaType: number, series, document type
 * and class, all plain strings that JAXB reads and writes straight from the fields, leaving out
 * any that are null.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: invoice header: number, series, document type and class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class CabeceraFacturaType {

	@XmlElement(name = "NumeroFactura")
	private String numeroFactura;

	@XmlElement(name = "SerieFactura")
	private String serieFactura;

	@XmlElement(name = "TipoDocumentoFactura")
	private String tipoDocumentoFactura;

	@XmlElement(name = "Clase")
	private String clase;
}
