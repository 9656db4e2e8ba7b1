package com.valnomex.esigna.factura.data;

import com.valnomex.esigna.admin.data.AddressDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An invoice as the invoice writers read it: parties, numbering, a corrected invoice, totals,
 * payment, lines, the tax lines built from them and the due dates.
 */
public class InvoiceDefinition {

	public String sellerName;

	public String sellerIdentification;

	public AddressDefinition sellerAddress;

	public String sellerCCC;

	public String buyerName;

	public String buyerIdentification;

	public AddressDefinition buyerAddress;

	public String invoiceNumber;

	public String invoiceSerialNumber;

	public Date invoiceDate;

	public String invoiceClass;

	public String invoiceLanguageName;

	public String InvoiceCorrectedNumber;

	public String InvoiceCorrectedSeriesCode;

	public String ReasonCode;

	public String CorrectionMethod;

	public Date TaxStartDate;

	public Date TaxEndDate;

	public int TotalPackageQuantity;

	public double LineExtensionTotalAmount;

	public double discount;

	public double totalcharge;

	public double taxableAmount;

	public double taxAmount;

	public double totalInvoiceAmount;

	public String paymentMeans;

	public String paymentMeansDescription;

	private List<InvoiceLineDefinition> lines = new ArrayList<InvoiceLineDefinition>();

	/** Tax lines by rate (per cent): {rate, taxable base, tax amount}. */
	private Map<Long, double[]> taxLines = new TreeMap<Long, double[]>();

	/** Due dates: {date, amount}. */
	private List<Object[]> paymentTerms = new ArrayList<Object[]>();

	public void addInvoiceLine(InvoiceLineDefinition line) {
		lines.add(line);
	}

	public int getInvoiceLinesLength() {
		return lines.size();
	}

	public InvoiceLineDefinition getInvoiceLine(int i) {
		return lines.get(i);
	}

	/**
	 * Adds a line's taxable base and its total with tax to the tax line of its rate: base 100 and
	 * total 121 go to the 21 % line with tax 21.
	 */
	public void addToTaxLine(double taxable, double totalPrice) {
		long rate = taxable != 0 ? Math.round((totalPrice - taxable) * 100 / taxable) : 0;
		double[] line = taxLines.get(rate);
		if (line == null) {
			line = new double[] { rate, 0, 0 };
			taxLines.put(rate, line);
		}
		line[1] = Math.rint((line[1] + taxable) * 100) / 100;
		line[2] = Math.rint((line[2] + totalPrice - taxable) * 100) / 100;
	}

	public List<double[]> getTaxLines() {
		return new ArrayList<double[]>(taxLines.values());
	}

	public void setPaymentTerm(Double amount, Date date) {
		paymentTerms.add(new Object[] { date, amount });
	}

	public List<Object[]> getPaymentTerms() {
		return paymentTerms;
	}
}
