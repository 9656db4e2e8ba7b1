/*
 * Holds the invoice-wide notes that FacturaType carries as its DatosAdicionales element.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: additional data of an invoice.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class DatosAdicionalesType {

	/**
	 * Reuses ObservacionesType, the same list of strings an invoice line uses for its own notes.
	 */
	@XmlElement(name = "ObservacionesFactura")
	private ObservacionesType observacionesFactura;
}
