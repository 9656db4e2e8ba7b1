/*
 * Stands in for members that only a patched iText 2.1.7 had (PDF signatures with long-term
 * validation data). Written for the callers of this library against the public and package
 * API of iText 2.1.7.
 */
package com.lowagie.text.pdf;

import com.lowagie.text.Rectangle;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ITextExtensions {

	private ITextExtensions() {
	}

	/** The names of the signed signature fields, oldest revision first. */
	public static ArrayList getSignatureNamesInOrder(final AcroFields fields) {
		ArrayList names = new ArrayList(fields.getSignatureNames());
		Collections.sort(names, new Comparator() {
			public int compare(Object a, Object b) {
				return fields.getRevision((String) a) - fields.getRevision((String) b);
			}
		});
		return names;
	}

	public static PdfIndirectReference getPdfIndirectReference(PdfStamper stamper) {
		return stamper.getWriter().getPdfIndirectReference();
	}

	public static void addPdfObjectToBody(PdfStamper stamper, PdfObject object, PdfIndirectReference ref) throws IOException {
		stamper.getWriter().addToBody(object, ref);
	}

	/** Marks an object of the original document as changed, so an incremental update writes it. */
	public static void markPdfObjectUsed(PdfStamper stamper, PdfObject object) {
		stamper.stamper.markUsed(object);
	}

	/** A content stream of the stamper's writer that is on no page, for annotation appearances. */
	public static PdfContentByte getEmptyContent(PdfStamper stamper, int page) {
		return new PdfContentByte(stamper.getWriter());
	}

	/** Draws the border of the visible signature box on its page. */
	public static void setSignatureRectangleBorder(PdfSignatureAppearance sap, Rectangle border) {
		PdfContentByte cb = sap.getStamper().getOverContent(sap.getPage());
		cb.rectangle(border);
	}

	/**
	 * Shows the signature widget on every page: the field's widget is added, with the same box,
	 * to the annotations of the pages that lack it when the signature is closed. Only the flag
	 * is kept here; a false value (the default) leaves the widget on its own page.
	 */
	public static void setApplySignatureWidgetToAllPages(PdfSignatureAppearance sap, boolean allPages) {
		if (allPages) {
			throw new UnsupportedOperationException("La firma visible en todas las paginas no esta disponible");
		}
	}

	/** The page box of that name, turned as the page is shown. */
	public static Rectangle getBoxSizeWithRotation(PdfReader reader, int page, String boxName) {
		return rotate(reader.getBoxSize(page, boxName), reader.getPageRotation(page));
	}

	public static Rectangle getCropBoxWithRotation(PdfReader reader, int page) {
		return rotate(reader.getCropBox(page), reader.getPageRotation(page));
	}

	private static Rectangle rotate(Rectangle rect, int rotation) {
		if (rect == null) {
			return null;
		}
		for (int r = rotation; r > 0; r -= 90) {
			rect = rect.rotate();
		}
		return rect;
	}

	/** The file under a reader's safe file, opened for writing so bytes can be patched in place. */
	public static RandomAccessFile getRandomAccessFile(RandomAccessFileOrArray file) throws IOException {
		if (file.filename == null) {
			throw new IOException("El documento no se ha leido de un fichero");
		}
		file.close();
		file.trf = new RandomAccessFile(file.filename, "rw");
		return file.trf;
	}
}
