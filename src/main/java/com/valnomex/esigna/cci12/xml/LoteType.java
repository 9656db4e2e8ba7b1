/*
 * Holds the batch data carried in the header: its identifier, how many invoices it has, three
 * totals as ImporteType and the invoicing currency.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: batch: its identifier, number of invoices, totals and invoicing currency.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class LoteType {

	@XmlElement(name = "IdentificadorLote")
	private String identificadorLote;

	/**
	 * A boxed Long left out when null; nothing in these beans counts FacturasType's list to fill
	 * it, so the caller sets it.
	 */
	@XmlElement(name = "NumeroTotalFacturas")
	private Long numeroTotalFacturas;

	/**
	 * Each batch total is an ImporteType, with the euro equivalent alongside the amount.
	 */
	@XmlElement(name = "TotalFacturas")
	private ImporteType totalFacturas;

	@XmlElement(name = "TotalAPagar")
	private ImporteType totalAPagar;

	@XmlElement(name = "TotalAEjecutar")
	private ImporteType totalAEjecutar;

	@XmlElement(name = "MonedaFacturacion")
	private String monedaFacturacion;
}
