/*
 * JAXB object factory for the invoice model, whose methods each construct and return a new
 * instance of the Invoice root class or one of its nested classes. The XmlRegistry annotation lets
 * JAXB find these factory methods when it builds a context for the package. The factory holds no
 * state, so its methods can be called in any order and any number of times.
 */
package com.valnomex.esigna.jaxb.xmlTransform;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB scans a class marked as a registry for create methods and uses their return types to learn
 * the element classes of the invoice tree.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * With no fields to set up, the constructor does nothing, and every instance of the factory
	 * behaves the same.
	 */
	public ObjectFactory() {
	}

	/**
	 * Each method name joins the nesting path of the class it builds, so this one builds Invoice,
	 * then InvoiceLines, then InvoiceLine, then TaxOutput.
	 */
	public Invoice.InvoiceLines.InvoiceLine.TaxOutput createInvoiceInvoiceLinesInvoiceLineTaxOutput() {
		return new Invoice.InvoiceLines.InvoiceLine.TaxOutput();
	}

	public Invoice.InvoiceHeader.PaymentsOnAccount createInvoiceInvoiceHeaderPaymentsOnAccount() {
		return new Invoice.InvoiceHeader.PaymentsOnAccount();
	}

	public Invoice.InvoiceHeader.GeneralSurcharges createInvoiceInvoiceHeaderGeneralSurcharges() {
		return new Invoice.InvoiceHeader.GeneralSurcharges();
	}

	public Invoice.InvoiceHeader.GeneralDiscounts createInvoiceInvoiceHeaderGeneralDiscounts() {
		return new Invoice.InvoiceHeader.GeneralDiscounts();
	}

	/**
	 * The object returned here is not linked to a GeneralSurcharges list, so the caller must add
	 * it to its parent to have it marshalled.
	 */
	public Invoice.InvoiceHeader.GeneralSurcharges.Charge createInvoiceInvoiceHeaderGeneralSurchargesCharge() {
		return new Invoice.InvoiceHeader.GeneralSurcharges.Charge();
	}

	public Invoice.InvoiceHeader.SellerParty createInvoiceInvoiceHeaderSellerParty() {
		return new Invoice.InvoiceHeader.SellerParty();
	}

	public Invoice.InvoiceHeader.Installments.Installment createInvoiceInvoiceHeaderInstallmentsInstallment() {
		return new Invoice.InvoiceHeader.Installments.Installment();
	}

	public Invoice.InvoiceLines.InvoiceLine.Discounts createInvoiceInvoiceLinesInvoiceLineDiscounts() {
		return new Invoice.InvoiceLines.InvoiceLine.Discounts();
	}

	public Invoice.InvoiceHeader.BuyerParty.AdministrativeCentre.Contact createInvoiceInvoiceHeaderBuyerPartyAdministrativeCentreContact() {
		return new Invoice.InvoiceHeader.BuyerParty.AdministrativeCentre.Contact();
	}

	public Invoice.InvoiceLines createInvoiceInvoiceLines() {
		return new Invoice.InvoiceLines();
	}

	public Invoice.InvoiceHeader.BuyerParty.AdministrativeCentre createInvoiceInvoiceHeaderBuyerPartyAdministrativeCentre() {
		return new Invoice.InvoiceHeader.BuyerParty.AdministrativeCentre();
	}

	public Invoice.InvoiceLines.InvoiceLine.Charges.Charge createInvoiceInvoiceLinesInvoiceLineChargesCharge() {
		return new Invoice.InvoiceLines.InvoiceLine.Charges.Charge();
	}

	/**
	 * Each call yields a separate line object; building two invoice lines takes two calls.
	 */
	public Invoice.InvoiceLines.InvoiceLine createInvoiceInvoiceLinesInvoiceLine() {
		return new Invoice.InvoiceLines.InvoiceLine();
	}

	public Invoice.InvoiceLines.InvoiceLine.Discounts.Discount createInvoiceInvoiceLinesInvoiceLineDiscountsDiscount() {
		return new Invoice.InvoiceLines.InvoiceLine.Discounts.Discount();
	}

	public Invoice.InvoiceHeader.BuyerParty.Contact createInvoiceInvoiceHeaderBuyerPartyContact() {
		return new Invoice.InvoiceHeader.BuyerParty.Contact();
	}

	public Invoice.InvoiceHeader.BuyerParty createInvoiceInvoiceHeaderBuyerParty() {
		return new Invoice.InvoiceHeader.BuyerParty();
	}

	public Invoice.InvoiceLines.InvoiceLine.Charges createInvoiceInvoiceLinesInvoiceLineCharges() {
		return new Invoice.InvoiceLines.InvoiceLine.Charges();
	}

	public Invoice.InvoiceHeader createInvoiceInvoiceHeader() {
		return new Invoice.InvoiceHeader();
	}

	public Invoice.InvoiceLines.InvoiceLine.TaxWithheld createInvoiceInvoiceLinesInvoiceLineTaxWithheld() {
		return new Invoice.InvoiceLines.InvoiceLine.TaxWithheld();
	}

	public Invoice.InvoiceHeader.Installments createInvoiceInvoiceHeaderInstallments() {
		return new Invoice.InvoiceHeader.Installments();
	}

	/**
	 * The root of the tree, under which the header and lines objects from the other methods are
	 * attached.
	 */
	public Invoice createInvoice() {
		return new Invoice();
	}

	public Invoice.InvoiceHeader.GeneralDiscounts.Discount createInvoiceInvoiceHeaderGeneralDiscountsDiscount() {
		return new Invoice.InvoiceHeader.GeneralDiscounts.Discount();
	}

	/**
	 * Nested two levels under InvoiceHeader, like the other entry-level classes of the header
	 * lists.
	 */
	public Invoice.InvoiceHeader.PaymentsOnAccount.PaymentOnAccount createInvoiceInvoiceHeaderPaymentsOnAccountPaymentOnAccount() {
		return new Invoice.InvoiceHeader.PaymentsOnAccount.PaymentOnAccount();
	}

}
