/*
 * Maps an invoice to and from XML through JAXB as a tree of public fields with no accessors. The
 * root holds a header and a container of lines, and each nested static class mirrors one nested
 * element. Field access means JAXB reads and writes the fields directly, so a caller builds a
 * document by assigning fields and adding to the pre-created lists before marshalling. The base
 * classes ContactData, Adjustment and Tax carry the child elements, and small empty subclasses
 * reuse them under different element names.
 */
package com.valnomex.esigna.jaxb.xmlTransform;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Invoice document of the ObjectFactory registry: a header with the parties, payments on account,
 * general surcharges and discounts and installments, and the invoice lines with their taxes,
 * discounts and charges. Every element is optional; lists marshal one element per entry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Invoice")
public class Invoice {

	@XmlElement(name = "InvoiceHeader")
	public InvoiceHeader invoiceHeader;
	@XmlElement(name = "InvoiceLines")
	public InvoiceLines invoiceLines;

	/** Name, telephone and e-mail of a contact person. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ContactData {
		@XmlElement(name = "ContactPersons")
		public String contactPersons;
		@XmlElement(name = "Telephone")
		public String telephone;
		@XmlElement(name = "ElectronicMail")
		public String electronicMail;
	}

	/** Reason, rate and amount of a discount or a charge. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Adjustment {
		@XmlElement(name = "Reason")
		public String reason;
		@XmlElement(name = "Rate")
		public BigDecimal rate;
		@XmlElement(name = "Amount")
		public BigDecimal amount;
	}

	/** Tax type code, rate and amount of a tax on a line. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Tax {
		@XmlElement(name = "TaxTypeCode")
		public String taxTypeCode;
		@XmlElement(name = "TaxRate")
		public BigDecimal taxRate;
		@XmlElement(name = "TaxAmount")
		public BigDecimal taxAmount;
	}

	/**
	 * Groups the header data under one element; its payments, surcharges, discounts and
	 * installments each add a wrapper element that holds their repeated entries.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class InvoiceHeader {
		@XmlElement(name = "InvoiceNumber")
		public String invoiceNumber;
		@XmlElement(name = "InvoiceSeriesCode")
		public String invoiceSeriesCode;
		@XmlElement(name = "IssueDate")
		@XmlSchemaType(name = "date")
		public XMLGregorianCalendar issueDate;
		@XmlElement(name = "InvoiceCurrencyCode")
		public String invoiceCurrencyCode;
		@XmlElement(name = "SellerParty")
		public SellerParty sellerParty;
		@XmlElement(name = "BuyerParty")
		public BuyerParty buyerParty;
		@XmlElement(name = "PaymentsOnAccount")
		public PaymentsOnAccount paymentsOnAccount;
		@XmlElement(name = "GeneralSurcharges")
		public GeneralSurcharges generalSurcharges;
		@XmlElement(name = "GeneralDiscounts")
		public GeneralDiscounts generalDiscounts;
		@XmlElement(name = "Installments")
		public Installments installments;
		/**
		 * Stored as given: nothing here derives it from the lines, installments or payments on
		 * account, so the caller keeps them consistent.
		 */
		@XmlElement(name = "InvoiceTotal")
		public BigDecimal invoiceTotal;

		@XmlAccessorType(XmlAccessType.FIELD)
		public static class SellerParty {
			@XmlElement(name = "TaxIdentificationNumber")
			public String taxIdentificationNumber;
			@XmlElement(name = "CorporateName")
			public String corporateName;
			@XmlElement(name = "Address")
			public String address;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		public static class BuyerParty {
			@XmlElement(name = "TaxIdentificationNumber")
			public String taxIdentificationNumber;
			@XmlElement(name = "CorporateName")
			public String corporateName;
			@XmlElement(name = "Address")
			public String address;
			@XmlElement(name = "Contact")
			public Contact contact;
			/**
			 * Repeated AdministrativeCentre elements sit directly under BuyerParty with no
			 * wrapper; the list starts empty, and an empty list writes no element.
			 */
			@XmlElement(name = "AdministrativeCentre")
			public List<AdministrativeCentre> administrativeCentre = new ArrayList<AdministrativeCentre>();

			@XmlType(name = "")
			public static class Contact extends ContactData {
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			public static class AdministrativeCentre {
				@XmlElement(name = "CentreCode")
				public String centreCode;
				@XmlElement(name = "RoleTypeCode")
				public String roleTypeCode;
				@XmlElement(name = "Name")
				public String name;
				@XmlElement(name = "Contact")
				public Contact contact;

				@XmlType(name = "")
				public static class Contact extends ContactData {
				}
			}
		}

		/**
		 * Wrapper whose only content is the repeated PaymentOnAccount entries, each a date and an
		 * amount.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class PaymentsOnAccount {
			@XmlElement(name = "PaymentOnAccount")
			public List<PaymentOnAccount> paymentOnAccount = new ArrayList<PaymentOnAccount>();

			@XmlAccessorType(XmlAccessType.FIELD)
			public static class PaymentOnAccount {
				@XmlElement(name = "PaymentOnAccountDate")
				@XmlSchemaType(name = "date")
				public XMLGregorianCalendar paymentOnAccountDate;
				@XmlElement(name = "PaymentOnAccountAmount")
				public BigDecimal paymentOnAccountAmount;
			}
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		public static class GeneralSurcharges {
			@XmlElement(name = "Charge")
			public List<Charge> charge = new ArrayList<Charge>();

			@XmlType(name = "")
			public static class Charge extends Adjustment {
			}
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		public static class GeneralDiscounts {
			@XmlElement(name = "Discount")
			public List<Discount> discount = new ArrayList<Discount>();

			@XmlType(name = "")
			public static class Discount extends Adjustment {
			}
		}

		/**
		 * Each installment pairs a due date and an amount with a payment means held as a plain
		 * string.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class Installments {
			@XmlElement(name = "Installment")
			public List<Installment> installment = new ArrayList<Installment>();

			@XmlAccessorType(XmlAccessType.FIELD)
			public static class Installment {
				@XmlElement(name = "InstallmentDueDate")
				@XmlSchemaType(name = "date")
				public XMLGregorianCalendar installmentDueDate;
				@XmlElement(name = "InstallmentAmount")
				public BigDecimal installmentAmount;
				@XmlElement(name = "PaymentMeans")
				public String paymentMeans;
			}
		}
	}

	/**
	 * The order of the list is the order in which the lines are written to XML.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class InvoiceLines {
		@XmlElement(name = "InvoiceLine")
		public List<InvoiceLine> invoiceLine = new ArrayList<InvoiceLine>();

		@XmlAccessorType(XmlAccessType.FIELD)
		public static class InvoiceLine {
			@XmlElement(name = "ItemDescription")
			public String itemDescription;
			@XmlElement(name = "Quantity")
			public BigDecimal quantity;
			@XmlElement(name = "UnitPriceWithoutTax")
			public BigDecimal unitPriceWithoutTax;
			/**
			 * Stored as given; nothing here derives it from Quantity and UnitPriceWithoutTax.
			 */
			@XmlElement(name = "TotalCost")
			public BigDecimal totalCost;
			@XmlElement(name = "Discounts")
			public Discounts discounts;
			@XmlElement(name = "Charges")
			public Charges charges;
			/**
			 * Unlike discounts and charges, which sit inside Discounts and Charges wrappers, each
			 * output tax and each withheld tax is written as a direct repeated child of the line.
			 */
			@XmlElement(name = "TaxOutput")
			public List<TaxOutput> taxOutput = new ArrayList<TaxOutput>();
			@XmlElement(name = "TaxWithheld")
			public List<TaxWithheld> taxWithheld = new ArrayList<TaxWithheld>();

			/**
			 * Their simple names occur only once in this model, so they keep default type names
			 * without the clash that the Discount and Charge subclasses avoid.
			 */
			public static class TaxOutput extends Tax {
			}

			public static class TaxWithheld extends Tax {
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			public static class Discounts {
				@XmlElement(name = "Discount")
				public List<Discount> discount = new ArrayList<Discount>();

				@XmlType(name = "")
				public static class Discount extends Adjustment {
				}
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			public static class Charges {
				@XmlElement(name = "Charge")
				public List<Charge> charge = new ArrayList<Charge>();

				@XmlType(name = "")
				public static class Charge extends Adjustment {
				}
			}
		}
	}
}
