/*
 * Forms the XML document itself: it is the one type here marked @XmlRootElement, so a JAXB
 * marshaller writes it as the document element, with the header, the parties and the invoice list
 * as its children.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * AEAT-CCI 1.2 e-invoice: the e-invoice document: header, parties and invoices.
 */
@XmlRootElement(name = "EFacturaAEATCCI")
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class EFacturaAEATCCI {

	@XmlElement(name = "Cabecera")
	private CabeceraType cabecera;

	@XmlElement(name = "Sujetos")
	private SujetosType sujetos;

	@XmlElement(name = "Facturas")
	private FacturasType facturas;
}
