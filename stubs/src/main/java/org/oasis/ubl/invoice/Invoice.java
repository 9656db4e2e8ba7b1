/*
 * Binds the root Invoice element and the UBL elements the parser reads, exposing them only through
 * getters, so the fields can be filled only by JAXB unmarshalling, unlike generated JAXB classes,
 * which also have setters for single-valued elements.
 */
package org.oasis.ubl.invoice;

import static org.oasis.ubl.invoice.ObjectFactory.CAC;
import static org.oasis.ubl.invoice.ObjectFactory.CBC;

import lombok.Getter;
import org.oasis.ubl.commonaggregatecomponents.AllowanceCharge;
import org.oasis.ubl.commonaggregatecomponents.BuyerPartyType;
import org.oasis.ubl.commonaggregatecomponents.InvoiceLineType;
import org.oasis.ubl.commonaggregatecomponents.LegalTotalType;
import org.oasis.ubl.commonaggregatecomponents.OrderReferenceType;
import org.oasis.ubl.commonaggregatecomponents.PaymentMeansType;
import org.oasis.ubl.commonaggregatecomponents.PaymentTermsType;
import org.oasis.ubl.commonaggregatecomponents.SellerPartyType;
import org.oasis.ubl.commonaggregatecomponents.TaxTotal;
import org.oasis.ubl.commonbasiccomponents.DateType;
import org.oasis.ubl.commonbasiccomponents.TextType;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class Invoice (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlRootElement(name = "Invoice")
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class Invoice {
	@XmlElement(name = "ID", namespace = CAC)
	private TextType id;

	public TextType getID() {
		return id;
	}

	@XmlElement(name = "IssueDate", namespace = CBC)
	private DateType issueDate;

	@XmlElement(name = "InvoiceTypeCode", namespace = CBC)
	private TextType invoiceTypeCode;

	@XmlElement(name = "Note", namespace = CBC)
	private TextType note;

	@XmlElement(name = "OrderReference", namespace = CAC)
	private List<OrderReferenceType> orderReference = new ArrayList<OrderReferenceType>();

	@XmlElement(name = "BuyerParty", namespace = CAC)
	private BuyerPartyType buyerParty;

	@XmlElement(name = "SellerParty", namespace = CAC)
	private SellerPartyType sellerParty;

	@XmlElement(name = "PaymentMeans", namespace = CAC)
	private PaymentMeansType paymentMeans;

	@XmlElement(name = "PaymentTerms", namespace = CAC)
	private List<PaymentTermsType> paymentTerms = new ArrayList<PaymentTermsType>();

	@XmlElement(name = "AllowanceCharge", namespace = CAC)
	private List<AllowanceCharge> allowanceCharge = new ArrayList<AllowanceCharge>();

	@XmlElement(name = "TaxTotal", namespace = CAC)
	private List<TaxTotal> taxTotal = new ArrayList<TaxTotal>();

	@XmlElement(name = "LegalTotal", namespace = CAC)
	private LegalTotalType legalTotal;

	@XmlElement(name = "InvoiceLine", namespace = CAC)
	private List<InvoiceLineType> invoiceLine = new ArrayList<InvoiceLineType>();
}
