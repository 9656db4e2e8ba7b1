/*
 * Stands in for the image description of the content-stream parser of a patched iText 2.1.7. The
 * replacement PdfContentStreamProcessor reports text only, so it creates none.
 */
package com.lowagie.text.pdf.parser;

public class ImageRenderInfo {
}
