package com.valnomex.esigna.factura.data;

/**
 * One line of an invoice: the item, its amounts, the charge and discount applied to it and its
 * tax (taxable base, rate and amount). totalPrice is the line total with tax.
 */
public class InvoiceLineDefinition {

	public String invoicenumber;

	public String description;

	public double quantity;

	public double unitPrice;

	public double grossAmount;

	public double charge;

	public double chargePercent;

	public double discount;

	public double discountPercent;

	public double taxable;

	public double percentTax;

	public double totalTax;

	public double totalPrice;
}
