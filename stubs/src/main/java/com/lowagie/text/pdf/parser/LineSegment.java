/*
 * Stands in for the line segment of the content-stream parser of a patched iText 2.1.7: the
 * baseline of a shown text, of which its callers read the start point.
 */
package com.lowagie.text.pdf.parser;

public class LineSegment {

	private final Vector startPoint;

	LineSegment(Vector startPoint) {
		this.startPoint = startPoint;
	}

	public Vector getStartPoint() {
		return startPoint;
	}
}
