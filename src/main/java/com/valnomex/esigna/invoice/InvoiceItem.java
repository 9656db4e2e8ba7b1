/*
 * Holds the fields of one invoice line. computeAmount derives lineAmount from unitPrice and
 * quantity by formatting the product to two decimals and parsing that text back, so both inputs
 * must be set before it is called.
 */
package com.valnomex.esigna.invoice;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

public final class InvoiceItem {

	public String code;
	public String description;
	public String unitCode;
	public String taxType;
	public String lineNote;
	public double quantity;
	public double unitPrice;
	/**
	 * Only computeAmount writes this here, so it goes stale if unitPrice or quantity change
	 * afterwards.
	 */
	public double lineAmount;
	public double discountAmount;
	public double taxRate;
	public double taxAmount;
	public double grossAmount;
	public double netAmount;
	public double retention;
	public double surcharge;
	public double adjustment;
	public double total;
	public Vector taxes = null;
	public Vector discounts = null;
	public Vector surcharges = null;

	public InvoiceItem() {
		adjustment = 0.0D;
	}

	/**
	 * Rounded half-even to cents: 3 × 0.125 = 0.375 becomes 0.38.
	 */
	public final void computeAmount() {
		lineAmount = roundToCents(unitPrice * quantity);
	}

	/**
	 * Fixing '.' as the separator lets parseDouble read the result in any locale. NaN or infinite
	 * input throws.
	 */
	private final static double roundToCents(double value) {
		String pattern = "0.00";
		DecimalFormatSymbols dfs = null;
		DecimalFormat df = null;
		String svalue = "";
		try {
			Double dvalue = new Double(value);
			// If formatting fails below, this plain toString text is what gets parsed instead.
			svalue = dvalue.toString();
			dfs = new DecimalFormatSymbols(Locale.ROOT);
			dfs.setDecimalSeparator('.');
			// The pattern has no grouping separator, so 1234567.891 formats as "1234567.89" and
			// parses back.
			df = new DecimalFormat(pattern, dfs);
			svalue = df.format(value);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return Double.parseDouble(svalue);
	}

}
