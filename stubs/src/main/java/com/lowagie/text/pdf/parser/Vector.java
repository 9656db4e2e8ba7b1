/*
 * Stands in for the vector of the content-stream parser of a patched iText 2.1.7: a point in user
 * space, get(0) is x and get(1) is y.
 */
package com.lowagie.text.pdf.parser;

public class Vector {

	private final float[] vals;

	Vector(float x, float y) {
		vals = new float[] { x, y };
	}

	public float get(int index) {
		return vals[index];
	}
}
