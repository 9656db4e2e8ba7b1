/*
 * Holds a date with free text and a label.
 */
package com.valnomex.esigna.invoice;

import java.util.Date;

public final class DatedEntry {

	public Date date;
	public String text;
	public String label;

}
