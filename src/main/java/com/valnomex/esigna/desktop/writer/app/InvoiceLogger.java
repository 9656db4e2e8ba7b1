/*
 * Builds HTML fragments for a log view, each made of three divs holding a date and time, a
 * shortened file path and a message. Callers either let the class stamp the current time through
 * getDate2User or pass a date string they already formatted. That string is split into a date part
 * (its first ten characters) and a time part (from index 11). File paths go through
 * preProcesaNombreArchivo, which normalizes separators and then cuts off everything up to a
 * configured base folder. Each builder also busy-waits through waitStone(1).
 */
package com.valnomex.esigna.desktop.writer.app;

import com.valnomex.esigna.api.util.AppFormatter;

import java.io.File;
import java.util.Date;

public class InvoiceLogger {
	private static final String open_div = "<div ";
	private static final String close_div = "</div>";
	private static final String klass = "class=";

	// Busy-waits until more than ml milliseconds have elapsed
	public static void waitStone(final long ml) {
		final long p = System.currentTimeMillis();
		// total is only a loop flag and is never decremented, so the loop ends only when the clock
		// check sets it to -1; even with ml of 0 the wait lasts until the clock passes the
		// starting millisecond.
		int total = 3000;
		for (; total > 0;) {
			if (p + ml < System.currentTimeMillis()) {
				total = -1;
			}
		}
	}

	public static String getInvoiceLog(final String message) {
		waitStone(1);
		final String logdate = getDate2User(new Date());
		// This assumes the formatted value has the date in its first ten characters and one
		// separator at index 10; for a 19-character value, fecha is characters 0-9 and hora is
		// characters 11-18.
		final String fecha = logdate.substring(0, 10);
		final String hora = logdate.substring(11);
		// In this overload the filename div is left empty, and message is inserted as given.
		final String rtn = "<div class=logdate>" + fecha + "<br>" + hora + "</div>" + open_div + klass + "filename>" + close_div + open_div + klass
				+ "message>" + message + close_div;
		return rtn;
	}

	public static String getInvoiceLog(final String name, final String message) {
		waitStone(1);
		final String logdate = getDate2User(new Date());
		final String fecha = logdate.substring(0, 10);
		final String hora = logdate.substring(11);

		final String filename = preProcesaNombreArchivo(name);

		final String rtn = "<div class=logdate>" + fecha + "<br>" + hora + "</div>" + open_div
				+ klass + "filename>" + filename + close_div + open_div +
				klass + "message>" + message + close_div;
		return rtn;
	}

	/**
	 * logdate comes from the caller and must be at least 11 characters long, or substring throws
	 * StringIndexOutOfBoundsException; unlike the forms that stamp the time, this one waits after
	 * the fragment is built.
	 */
	public static String getInvoiceLog(final String logdate, final String name, final String message) {
		final String fecha = logdate.substring(0, 10);
		final String hora = logdate.substring(11);
		final String filename = preProcesaNombreArchivo(name);
		final String rtn = "<div class=logdate>" + fecha + "<br>" + hora + "</div>" + open_div + klass + "filename>" + filename + close_div
				+ open_div + klass + "message>" + message + close_div;
		waitStone(1);
		return rtn;
	}

	public static String getInvoiceLog(final String logdate, final Integer numfactura, final String invoicedate, final String buyercif, final String buyername, final String name, final String message) {
		final String fecha = logdate.substring(0, 10);
		final String hora = logdate.substring(11);
		final String filename = preProcesaNombreArchivo(name);
		final String rtn = "<div class=logdate>" + fecha + "<br>" + hora + "</div>" + open_div + klass + "filename>" + filename + close_div
				+ open_div + klass + "message>" + message + close_div;
		waitStone(1);
		return rtn;
	}

	public static String getInvoiceLogMove(final String orig, final String dest, final String message) {
		waitStone(1);
		final String logdate = getDate2User(new Date());
		final String fecha = logdate.substring(0, 10);
		final String hora = logdate.substring(11);

		final String origen = preProcesaNombreArchivo(orig);
		final String destino = preProcesaNombreArchivo(dest);

		// The destination path is appended straight after message inside the message div, with
		// nothing between them.
		final String rtn = "<div class=logdate>" + fecha + "<br>" + hora + "</div>" + open_div
				+ klass + "filename>" + origen + close_div + open_div +
				klass + "message>" + message + destino + close_div;

		return rtn;
	}

	/**
	 * This produces the same markup as getInvoiceLog(logdate, name, message), with no extra class
	 * marking an error.
	 */
	public static String getInvoiceLogError(final String logdate, final String name, final String message) {
		final String fecha = logdate.substring(0, 10);
		final String hora = logdate.substring(11);
		final String filename = preProcesaNombreArchivo(name);
		final String rtn = "<div class=logdate>" + fecha + "<br>" + hora + "</div>"
				+ open_div + klass + "filename>" + filename + close_div
				+ open_div + klass + "message>" + message + close_div;
		waitStone(1);
		return rtn;
	}

	public static String getDate2User(final Date d) {
		return AppFormatter.formatDatetime(d, AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP);
	}


	/**
	 * psep is the regex and replacement text for one separator. It stays "/" where File.separator
	 * is "/", and otherwise becomes the two-character text \\, which split and replaceAll read as
	 * a single backslash. It is set in preProcesaNombreArchivo, so canonicalizePath and
	 * recortaInicio depend on that call running first.
	 */
	private static String psep = "/";

	private static String preProcesaNombreArchivo(String filename) {
		if (!File.separator.equals(psep)) {
			psep = "\\\\";
		}
		// Canonicalizing first means the base-folder search sees platform separators and a leading
		// separator on both path and base.
		String rtn = canonicalizePath(filename);
		rtn = recortaInicio(rtn);
		return rtn;
	}

	private static String recortaInicio(String path) {
		String rtn = path;
		try {
			// The getInvoiceNew base is tried first. An unchanged length means none of its
			// components matched, so the getNominasNew base is tried next. A null base makes
			// canonicalizePath throw, and the catch then returns the original path.
			String rtn2 = recortaInicio(path, GestionaProperties.getInvoiceNew());
			if (rtn2.length() == rtn.length())
				rtn2 = recortaInicio(path, GestionaProperties.getNominasNew());
			rtn = rtn2;
			// The kept part starts with the separator that followed the matched folder, and
			// dropping it leaves a relative-looking path.
			if (rtn.startsWith(File.separator)) {
				rtn = rtn.substring(1);
			}
		} catch (Exception e) {
			// on any failure the path is returned as it was
		}

		return rtn;
	}

	/**
	 * Each non-empty component of base is searched for, in order, as /component/ inside path, and
	 * the first hit wins. For example, with base /data/facturas and path
	 * /home/u/data/facturas/a.xml, "data" is found at index 7 and dir has length 6, so the result
	 * starts at index 12 and is /facturas/a.xml; the caller then turns it into facturas/a.xml.
	 * With no hit, path comes back unchanged.
	 */
	private static String recortaInicio(String path, String base) {
		String[] dd1 = canonicalizePath(base).split(psep);
		for (int i = 0; i < dd1.length; i++) {
			if (!(dd1[i].equals(""))) {
				String dir = File.separator + dd1[i] + File.separator;
				int indx = path.indexOf(File.separator + dd1[i] + File.separator);
				if (indx > -1) {
					return (path.substring(indx + dir.length() - 1));
				}
			}
		}
		return path;
	}

	/**
	 * On "/" systems, backslashes become "/" and a leading "/" is added when the original lacks
	 * one, so a\b becomes /a/b. Elsewhere, "/" becomes a backslash and a separator is prefixed
	 * unless the original starts with psep's text or has a drive colon at index 1, as in C:\x. A
	 * null path throws NullPointerException.
	 */
	private static String canonicalizePath(String path) {
		String rtn = path;
		if (File.separator.equals("/")) {
			rtn = rtn.replaceAll("\\\\", File.separator);
			if (!(path.startsWith(File.separator))) rtn = File.separator + rtn;
		} else {
			rtn = rtn.replaceAll("/", psep);
			if (!(path.startsWith(psep)) && !(path.indexOf(":") == 1)) rtn = File.separator + rtn;
		}
		return rtn;
	}

}
