/*
 * Holds the data of one invoice in public fields, with tax summaries and line collections kept in
 * private members. Tax summaries live in a HashMap keyed by the rounded percentage. addRateBand
 * sets a band directly, while accumulateTax derives the rate from a base and a total and adds into
 * the band under that key. Index-based getters read band values through arrays copied from the
 * map, which are cleared on band changes and rebuilt when missing or a different size. Items,
 * parties, tax entries and dated entries are kept in Vectors; some indexed getters return null on
 * a bad index and others throw.
 */
package com.valnomex.esigna.invoice;

import com.valnomex.esigna.admin.data.AdminRecord;
import com.valnomex.esigna.invoice.party.Party;
import com.valnomex.esigna.mail.QueryUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public final class Invoice2 {

	public static Integer defaultVersion = 1;

	public String taxType = "VAT";
	public String currency = "EUR";
	public String baseCurrency = "EUR";
	public String language = "es";
	public String reference;
	public Date issueDate;
	public String sellerName;
	public String sellerTaxId;
	public String buyerName;
	public String paymentMethod = "FC";
	public String deliveryType = "OO";
	public String buyerTaxId;
	public String buyerAddress;
	public String notes;
	public Date dueDate;
	public Date deliveryDate;
	public String orderNubmer;
	public Integer version;
	public String orderNumber;
	public String status;
	public QueryUtils issuer;
	public String series;
	public String signature;
	public String certificate;
	public QueryUtils recipient;
	public AdminRecord company;
	public Date signedDate;

	public double subtotal;
	public double totalTax;
	public double totalDiscount;
	public String paymentTerms;
	public String comments;
	public String footer;
	public Date validUntil;
	public String lastModifiedBy;
	public double grossBase;
	public double netBase;
	public double balance;
	public double total;
	public double retention;
	public double surcharge;
	public String memo;
	public String sequence;
	public double roundingDelta;
	private Vector notesPlus;

	private java.util.Vector datedEntries;
	private Vector taxEntries;
	private Object[] cachedRateBands;
	private Object[] cachedTaxTotals;

	private HashMap rateBands;
	private HashMap taxTotals;
	private Vector items;
	private Vector parties;

	public Invoice2() {

		rateBands = new HashMap();
		datedEntries = new java.util.Vector();
		taxTotals = new HashMap();
		items = new Vector();
		parties = new Vector();
		notesPlus = null;
		taxEntries = null;
		retention = 0L;
		surcharge = 0L;

	}

	/**
	 * percent arrives as a whole percentage. For example, 21 is stored as 0.21 under key 21, and
	 * any band already under that key is replaced.
	 */
	public final void addRateBand(double base, double percent, double amount) {
		RateBand rb = new RateBand();
		rb.percent = percent / 100D;
		rb.amount = amount;
		rb.base = base;
		long index = Math.round(percent);
		rateBands.put(new Long(index), rb);
		// Replacing a key keeps the map size, so the size check in the getters alone would not
		// notice it. Clearing the cache forces a rebuild.
		cachedRateBands = null;
	}

	public final void accumulateTax(double base, double total) {
		long index = 0L;
		cachedRateBands = null;
		// The key is the tax rate in whole percent: base 200 and total 210 give key 5. A zero base
		// or zero total falls into key 0.
		if(base != 0.0D && total != 0.0D)
			index = Math.round(((total - base) * 100D) / base);
		else
			index = 0L;
		if(rateBands.containsKey(new Long(index))) {
			RateBand rb = (RateBand)rateBands.get(new Long(index));
			// An existing band accumulates the tax and base, both rounded to cents, but keeps the
			// percent it was created with.
			rb.amount += total - base;
			rb.amount = Math.rint(rb.amount * 100D) / 100D;
			rb.base = roundToCents(rb.base + base);
			rateBands.put(new Long(index), rb);
		} else {
			RateBand rb = new RateBand();
			if(base != 0.0D && total != 0.0D) {
				rb.amount = Math.rint((total - base) * 100D) / 100D;
				rb.percent = rb.amount / base;
				// Stored as a fraction rounded to two decimals, for example 10.5 / 50 = 0.21.
				rb.percent = Math.rint(rb.percent * 100)/ 100D;
				rb.base = base;
				// A new band is keyed like the lookup above: base 100 and total 121 give key 21.
				index = Math.round(((total - base) * 100D) / base);
			} else {
				// A zero base or zero total creates a band with no tax amount or rate, but the
				// base is still recorded.
				rb.amount = 0.0D;
				rb.percent = 0.0D;
				rb.base = base;
				index = 0L;
			}
			rateBands.put(new Long(index), rb);
		}
	}

	/**
	 * The positional cache is rebuilt when it has been cleared or the size changes. Order follows HashMap iteration,
	 * not insertion order.
	 */
	public final int getRateBandCount() {
		if(cachedRateBands == null || cachedRateBands.length != rateBands.size())
			cachedRateBands = rateBands.values().toArray();
		return rateBands.size();
	}

	/**
	 * Works like getRateBandCount but for the tax totals map. Calling it also fills the cache that
	 * getTaxTotal reads.
	 */
	public final int getTaxTotalCount() {
		if(cachedTaxTotals == null || cachedTaxTotals.length != taxTotals.size())
			cachedTaxTotals = taxTotals.values().toArray();
		return taxTotals.size();
	}

	public final double[] getRateBand(int index) {
		try {
			if(cachedRateBands == null
					|| cachedRateBands.length != rateBands.size()) {
				cachedRateBands = rateBands.values().toArray();
			}
			RateBand rb = (RateBand)cachedRateBands[index];
			// Gives base, rate fraction and tax amount, padded with two zeros. An index out of
			// range, negative included, gives null.
			double result[] = new double[5];
			result[0] = rb.base;
			result[1] = rb.percent;
			result[2] = rb.amount;
			result[3] = 0.0D;
			result[4] = 0.0D;
			return result;
		} catch(ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public final double[] getTaxTotal(int index) {
		try {
			if(cachedTaxTotals == null
					|| cachedTaxTotals.length != taxTotals.size()) {
				cachedTaxTotals = taxTotals.values().toArray();
			}
			RateBand tt = (RateBand)cachedTaxTotals[index];
			// Gives base, rate fraction and amount, with no padding.
			double result[] = new double[3];
			result[0] = tt.base;
			result[1] = tt.percent;
			result[2] = tt.amount;
			return result;
		} catch(ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public final void addDatedEntry(double qty, Date date) {
		DatedEntry de = new DatedEntry();
		// Double.toString turns the quantity into text, so 2 becomes "2.0". The label is left
		// null.
		String text = (new Double(qty)).toString();
		de.date = date;
		de.text = text;
		datedEntries.add(de);
	}

	/**
	 * "c" in either case marks a credit. Any other value leaves credit false. A null creditMark
	 * throws.
	 */
	public final void addTaxEntry(double base, String creditMark, double amount) {
		TaxEntry t = new TaxEntry();
		// Created on first use, so getTaxEntryCount reports 0 until then.
		if(taxEntries == null)
			taxEntries = new Vector();
		t.base = base;
		if(creditMark.toLowerCase().equals("c"))
			t.credit = true;
		else
		if(creditMark.toLowerCase().equals("a"))
			t.credit = false;
		t.amount = amount;
		taxEntries.add(t);
	}

	public final int getTaxEntryCount() {
		return taxEntries == null ? 0 : taxEntries.size();
	}

	public final Object[] getTaxEntryRow(int index) {
		// Columns are base, credit flag, amount, two zeros and a null. On a bad index, or with no
		// entries yet, the exception is printed and the row stays all null.
		Object row[] = new Object[6];
		TaxEntry t = null;
		try {
			t = (TaxEntry)taxEntries.get(index);
			row[0] = new Double(t.base);
			row[1] = t.credit;
			row[2] = new Double(t.amount);
			row[3] = new Double(0.0D);
			row[4] = new Double(0.0D);
			row[5] = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	public final int getDatedEntryCount() {
		return datedEntries.size();
	}

	public final DatedEntry getDatedEntry(int index) {
		// Throws on a bad index, unlike getItem, which returns null.
		return (DatedEntry)datedEntries.get(index);
	}

	public final void addItem(InvoiceItem item) {
		items.add(item);
	}

	/**
	 * Only "true", in any case, reverses the items. Any other value keeps them in their order.
	 */
	public final void reverseItems(String reverse) {
		Vector rev = new Vector();
		try {
			if(Boolean.valueOf(reverse).booleanValue()) {
				for(int index = items.size() - 1; index >= 0; index--)
					rev.add(items.get(index));
			} else {
				rev.addAll(items);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The list is always replaced by a new Vector, even when the order is unchanged.
		items = rev;
	}

	public final int getItemCount() {
		return items.size();
	}

	public final InvoiceItem[] getItems() {
		try {
			InvoiceItem result[] = new InvoiceItem[items.size()];
			return (InvoiceItem[])items.toArray(result);
		} catch(Exception e) {
			return null;
		}
	}

	public final InvoiceItem getItem(int index) {
		try {
			return (InvoiceItem)items.get(index);
		} catch(ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public final void addParty(Party party) {
		try {
			if(parties == null)
				parties = new Vector();
			parties.add(party);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final int getPartyCount() {
		return parties == null ? 0 : parties.size();
	}

	public final Party getParty(int index) {
		// Throws ArrayIndexOutOfBoundsException on a bad index.
		return (Party)parties.get(index);
	}

	public final int getFlagCount() {
		return 0;
	}

	public final String getExtraValue(int index) {
		String result = "";
		try {
			// no extra values are kept, so the lookup always fails and "" is returned
			result = (String)((Vector)null).get(index);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public final double computeBalance() {
		try {
			// Rounds to cents with Math.rint: a total of 121.456 with a net base of 100 gives
			// 21.46. The result is both stored in balance and returned.
			balance = Math.rint((total - netBase) * 100D) / 100D;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return balance;
	}

	/**
	 * Formats with "0.00" and parses the string back. The separator is fixed to '.' so that
	 * Double.parseDouble works under any default locale. DecimalFormat rounds half-even, so 10.125
	 * becomes 10.12.
	 */
	private final static double roundToCents(double value) {
		String pattern = "0.00";
		DecimalFormatSymbols dfs = null;
		DecimalFormat df = null;
		String svalue = "";
		try {
			Double dvalue = new Double(value);
			// If formatting fails, the unrounded toString text is what gets parsed back.
			svalue = dvalue.toString();
			dfs = new DecimalFormatSymbols(Locale.ROOT);
			dfs.setDecimalSeparator('.');
			df = new DecimalFormat(pattern, dfs);
			svalue = df.format(value);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return Double.parseDouble(svalue);
	}

	public final int getMarkCount() {
		return 0;
	}

	/**
	 * Returns a two-slot row that stays null in both slots, because the caught failure comes
	 * before the assignments.
	 */
	public final Object[] getExtraRow(int index) {
		Object row[] = new Object[2];
		try {
			// no extra rows are kept, so the lookup always fails
			((Vector)null).get(index);
			row[0] = null;
			row[1] = new Double(0.0D);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing Invoice2. credit is set
	 * only by a "c" mark in addTaxEntry.
	 */
	public final class TaxEntry {

		public double base;
		public boolean credit;
		public double amount;

	}

	/**
	 * percent holds a fraction, for example 0.21 for 21%. Instances serve both as rate bands and
	 * as tax totals.
	 */
	public final class RateBand {

		public double base;
		public double percent;
		public double amount;

	}
}
