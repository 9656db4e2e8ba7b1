/*
 * Stands in for the listener interface of the content-stream parser of a patched iText 2.1.7
 * (no iText 2.x or 4.x release has it in this form): PdfContentStreamProcessor hands it the text
 * a page shows.
 */
package com.lowagie.text.pdf.parser;

public interface RenderListener {

	/** At the start of a text object (BT). */
	void beginTextBlock();

	/** For each string a text-showing operator shows. */
	void renderText(TextRenderInfo renderInfo);

	/** At the end of a text object (ET). */
	void endTextBlock();

	/** For an image; this processor reports no images. */
	void renderImage(ImageRenderInfo renderInfo);
}
