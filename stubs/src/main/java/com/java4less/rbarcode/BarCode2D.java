package com.java4less.rbarcode;

import java.awt.Color;
import java.awt.Graphics;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.PDF417;

/**
 * Stand-in for the RBarcode 2D bar code component (commercial, not published in a Maven
 * repository), for PDF417 only, encoding through zxing. Macro PDF417 is made of segments: the
 * binary data is split into as many PDF417 symbols of PDFColumns x PDFRows as it needs, each
 * holding the next slice of the data in byte compaction; the macro control block is not written.
 */
public class BarCode2D {
	/** Left and top quiet zone, in pixels. */
	private static final int MARGIN_X = 2;
	private static final int MARGIN_Y = 4;

	public int resolution;
	public int barType;
	public int PDFMode;
	public int PDFECLevel = 2;
	public int PDFColumns = 10;
	public int PDFRows = 10;
	public int PDFMaxRows = 90;
	public int[] PDFMacroFileId;
	public byte[] codeBinary;
	public int PDFMacroSegmentCount;
	public int PDFMacroSegment = -1;

	private byte[][] segments;
	private int width;
	private int height;

	public void resetMacroPDF() {
		segments = null;
		PDFMacroSegmentCount = 0;
	}

	/** Splits the data into segments and checks that each one fits its symbol. */
	public void prepareMacroPDF() throws WriterException {
		int available = PDFColumns * PDFRows - (2 << PDFECLevel) - 2;
		int segmentSize = (available / 5) * 6 + available % 5;
		if (PDFRows < 3 || PDFRows > PDFMaxRows || segmentSize <= 0)
			throw new WriterException("Data does not fit in " + PDFColumns + " columns and " + PDFRows + " rows");
		int count = Math.max(1, (codeBinary.length + segmentSize - 1) / segmentSize);
		segments = new byte[count][];
		for (int i = 0; i < count; i++) {
			segments[i] = Arrays.copyOfRange(codeBinary, i * segmentSize, Math.min(codeBinary.length, (i + 1) * segmentSize));
			encode(segments[i]);
		}
		PDFMacroSegmentCount = count;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Paints the current segment (-1: the only one), one pixel a module and two a row. */
	public void paint(Graphics g) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		try {
			byte[][] matrix = encode(segments[Math.max(0, PDFMacroSegment)]);
			for (int y = 0; y < matrix.length; y++) {
				byte[] row = matrix[matrix.length - 1 - y];
				for (int x = 0; x < row.length; x++)
					if (row[x] == 1)
						g.fillRect(MARGIN_X + x, MARGIN_Y + y, 1, 1);
			}
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[][] encode(byte[] data) throws WriterException {
		PDF417 encoder = new PDF417();
		encoder.setCompaction(Compaction.BYTE);
		encoder.setEncoding(StandardCharsets.ISO_8859_1);
		encoder.setDimensions(PDFColumns, PDFColumns, PDFRows, PDFRows);
		encoder.generateBarcodeLogic(new String(data, StandardCharsets.ISO_8859_1), PDFECLevel);
		return encoder.getBarcodeMatrix().getScaledMatrix(1, 2);
	}
}
