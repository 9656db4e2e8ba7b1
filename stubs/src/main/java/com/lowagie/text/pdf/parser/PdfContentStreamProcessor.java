/*
 * Stands in for the content-stream processor of a patched iText 2.1.7, which hands the text a page
 * shows to a RenderListener (iText 2.1.7's own class of this name is abstract and has no listener;
 * this one comes before it on the class path). It keeps the members iText 2.1.7's
 * SimpleTextExtractingPdfContentStreamProcessor, and so PdfTextExtractor, builds on: the
 * displayText hook, gs() and the text matrices. Text operators only: images, paths and form
 * XObjects are not processed.
 */
package com.lowagie.text.pdf.parser;

import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.CMapAwareDocumentFont;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class PdfContentStreamProcessor {

	private final RenderListener renderListener;
	private final Stack<GraphicsState> gsStack = new Stack<GraphicsState>();
	private PdfDictionary resources;
	private Matrix textMatrix;
	private Matrix textLineMatrix;

	/** For subclasses that take the text through displayText. */
	public PdfContentStreamProcessor() {
		this(null);
	}

	public PdfContentStreamProcessor(RenderListener renderListener) {
		this.renderListener = renderListener;
		reset();
	}

	/** Back to the initial graphics state, ready for another page. */
	public void reset() {
		gsStack.clear();
		gsStack.push(new GraphicsState());
		textMatrix = null;
		textLineMatrix = null;
	}

	public GraphicsState gs() {
		return gsStack.peek();
	}

	public Matrix getCurrentTextMatrix() {
		return textMatrix;
	}

	public Matrix getCurrentTextLineMatrix() {
		return textLineMatrix;
	}

	/** Runs the operators of a page's content, whose fonts are in resources, from the initial state. */
	public void processContent(byte[] contentBytes, PdfDictionary resources) {
		reset();
		this.resources = resources;
		try {
			PdfContentParser parser = new PdfContentParser(new PRTokeniser(contentBytes));
			ArrayList operands = new ArrayList();
			while (parser.parse(operands).size() > 0) {
				invokeOperator(operands.get(operands.size() - 1).toString(), operands);
			}
		} catch (IOException e) {
			throw new ExceptionConverter(e);
		}
	}

	private void invokeOperator(String operator, ArrayList operands) {
		GraphicsState gs = gs();
		switch (operator) {
		case "q":
			gsStack.push(new GraphicsState(gs));
			break;
		case "Q":
			gsStack.pop();
			break;
		case "cm":
			gs.ctm = matrix(operands).multiply(gs.ctm);
			break;
		case "BT":
			textMatrix = new Matrix();
			textLineMatrix = textMatrix;
			if (renderListener != null) {
				renderListener.beginTextBlock();
			}
			break;
		case "ET":
			textMatrix = null;
			textLineMatrix = null;
			if (renderListener != null) {
				renderListener.endTextBlock();
			}
			break;
		case "Tc":
			gs.characterSpacing = number(operands, 0);
			break;
		case "Tw":
			gs.wordSpacing = number(operands, 0);
			break;
		case "Tz":
			gs.horizontalScaling = number(operands, 0) / 100f;
			break;
		case "TL":
			gs.leading = number(operands, 0);
			break;
		case "Ts":
			gs.rise = number(operands, 0);
			break;
		case "Tr":
			gs.renderMode = (int) number(operands, 0);
			break;
		case "Tf":
			PdfDictionary fonts = resources.getAsDict(PdfName.FONT);
			gs.font = new CMapAwareDocumentFont((PRIndirectReference) fonts.get((PdfName) operands.get(0)));
			gs.fontSize = number(operands, 1);
			break;
		case "TD":
			gs.leading = -number(operands, 1);
			moveStartNextLine(number(operands, 0), number(operands, 1));
			break;
		case "Td":
			moveStartNextLine(number(operands, 0), number(operands, 1));
			break;
		case "Tm":
			textLineMatrix = matrix(operands);
			textMatrix = textLineMatrix;
			break;
		case "T*":
			moveStartNextLine(0, -gs.leading);
			break;
		case "'":
			moveStartNextLine(0, -gs.leading);
			displayPdfString((PdfString) operands.get(0));
			break;
		case "\"":
			gs.wordSpacing = number(operands, 0);
			gs.characterSpacing = number(operands, 1);
			moveStartNextLine(0, -gs.leading);
			displayPdfString((PdfString) operands.get(2));
			break;
		case "Tj":
			displayPdfString((PdfString) operands.get(0));
			break;
		case "TJ":
			for (Object element : ((PdfArray) operands.get(0)).getArrayList()) {
				if (element instanceof PdfString) {
					displayPdfString((PdfString) element);
				} else {
					// a number moves the text back by thousandths of the font size
					float tx = -((PdfNumber) element).floatValue() / 1000f * gs.fontSize * gs.horizontalScaling;
					textMatrix = new Matrix(tx, 0).multiply(textMatrix);
				}
			}
			break;
		default:
			break;
		}
	}

	private static float number(ArrayList operands, int index) {
		return ((PdfNumber) operands.get(index)).floatValue();
	}

	private static Matrix matrix(ArrayList operands) {
		return new Matrix(number(operands, 0), number(operands, 1), number(operands, 2), number(operands, 3),
				number(operands, 4), number(operands, 5));
	}

	private void moveStartNextLine(float tx, float ty) {
		textLineMatrix = new Matrix(tx, ty).multiply(textLineMatrix);
		textMatrix = textLineMatrix;
	}

	/** Decodes a shown string with the current font and moves the text matrix past it. */
	private void displayPdfString(PdfString string) {
		GraphicsState gs = gs();
		byte[] bytes = string.getBytes();
		String text = gs.font.decode(bytes, 0, bytes.length);
		float width = 0;
		for (char c : text.toCharArray()) {
			float spacing = gs.characterSpacing + (c == ' ' ? gs.wordSpacing : 0);
			width += (gs.font.getWidth(c) / 1000f * gs.fontSize + spacing) * gs.horizontalScaling;
		}
		Matrix endingTextMatrix = new Matrix(width, 0).multiply(textMatrix);
		displayText(text, endingTextMatrix);
		textMatrix = endingTextMatrix;
	}

	/**
	 * Shows a decoded text that starts at the current text matrix and ends at endingTextMatrix: the
	 * listener gets the text with its baseline start in user space.
	 */
	public void displayText(String text, Matrix endingTextMatrix) {
		if (renderListener != null) {
			Matrix start = new Matrix(0, gs().rise).multiply(textMatrix).multiply(gs().ctm);
			Vector startPoint = new Vector(start.get(Matrix.I31), start.get(Matrix.I32));
			renderListener.renderText(new TextRenderInfo(text, new LineSegment(startPoint)));
		}
	}
}
