/*
 * Stands in for the text description of the content-stream parser of a patched iText 2.1.7: the
 * decoded text of one shown string and its baseline.
 */
package com.lowagie.text.pdf.parser;

public class TextRenderInfo {

	private final String text;
	private final LineSegment baseline;

	TextRenderInfo(String text, LineSegment baseline) {
		this.text = text;
		this.baseline = baseline;
	}

	public String getText() {
		return text;
	}

	/** The baseline in user space, from where the text starts. */
	public LineSegment getBaseline() {
		return baseline;
	}
}
