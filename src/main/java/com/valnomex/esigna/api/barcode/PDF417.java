/*
 * Renders binary data as macro PDF417 symbols with BarCode2D and stacks the segments vertically
 * into images that are then GIF-encoded. Every public entry point runs generateMacroPDF417, which
 * may GZIP-compress the data, estimates rows from its length, paints each macro segment on a
 * scratch image, crops it and draws it into total; when columnBlocks is positive the segments are
 * split across several images kept in images. The getMacroPDF methods encode total, or each kept
 * image, to temp files, named files or a byte array. Settings persist on the instance, so a block
 * count set by one call also shapes later single-image calls.
 */
package com.valnomex.esigna.api.barcode;

import Acme.JPM.Encoders.GifEncoder;

import com.valnomex.esigna.api.util.LogToolbox;
import com.java4less.rbarcode.BarCode2D;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * Clase para la generación de códigos de barra bidimensionales PDF417
 */
public class PDF417 {

	/**
	 * When set, the data is GZIP-compressed before encoding, so the symbol carries the compressed
	 * bytes.
	 */
	boolean compressed = false;
	/**
	 * Canvas being drawn into; afterwards it holds the whole stack, or only the last block when
	 * columnBlocks splits the output, and null after a failure.
	 */
	private BufferedImage total;
	private int maxrows = 90;
	protected int columns = 10;
	private int rows = 0;
	private int imgWidth = 0;
	private int imgHeight = 0;
	/**
	 * Segments stacked per output image; zero puts every segment into one image.
	 */
	private int columnBlocks = 0;
	/**
	 * Finished block images; cleared at the start of each generation and on any failure.
	 */
	private Vector<BufferedImage> images = new Vector<BufferedImage>();
	private int resolution = 4;

	private static final LogToolbox log = LogToolbox.createLogInstance(PDF417.class.getName());

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public void setBlocksPerColumn(int bc) {
		columnBlocks = bc;
	}

	/**
	 * The whole file is read into memory. On failure nothing is generated and no image is kept.
	 */
	private void generateMacroPDF417(String file) {
		// A missing or unreadable file throws inside the try and lands in the catch, which leaves
		// no image.
		byte[] bFromFile = null;
		FileInputStream bFIS = null;
		try {
			bFIS = new FileInputStream(file);
			bFromFile = new byte[bFIS.available()];
			bFIS.read(bFromFile);
			generateMacroPDF417(bFromFile);
		} catch (Exception e) {
			log.errorWithTrace(e.getMessage(), e);
			total = null;
			images.clear();
		} finally {
			bFromFile = null;
			if (bFIS != null)
				try {
					bFIS.close();
				} catch (Exception e) {
					log.errorWithTrace(e.getMessage(), e);
				}
		}
	}

	public void generateMacroPDF417(byte[] bFromFile) {
		BarCode2D bc = null;
		Graphics2D g = null;

		try {
			// Clearing first keeps images from an earlier call out of this result.
			images.clear();
			if (compressed)
				bFromFile = compress(bFromFile);

			bc = new BarCode2D();
			bc.resolution = this.resolution;
			bc.PDFECLevel = 5;
			bc.PDFMode = 0;
			bc.barType = 16;
			int[] t = { 1, 2, 3 };
			bc.PDFMacroFileId = t;
			bc.PDFMaxRows = 90;
			bc.PDFColumns = this.columns;
			// Starting row count is only an estimate; the retry loop below may lower it.
			this.rows = calculateRows(bFromFile.length, this.columns);
			bc.PDFRows = this.rows;

			bc.codeBinary = bFromFile;
			// Si la preparación falla se reintenta con una fila menos
			int tries = 5;
			boolean stop = false;
			while (tries > 0 && !stop)
				try {
					bc.resetMacroPDF();
					bc.prepareMacroPDF();
					stop = true;
				} catch (Exception e) {
					tries--;
					// rows is lowered together with PDFRows so the image height computed below
					// matches the row count finally used.
					bc.PDFRows = (--this.rows);
				}

			// With 10 columns each segment image is 73 + 170 = 243 pixels wide; with 51 rows it is
			// 51 * 2 + 1 = 103 pixels high.
			this.imgWidth = 73 + 17 * this.columns;
			this.imgHeight = this.rows * 2 + 1;
			// The first canvas holds columnBlocks segments only when that actually splits the
			// output; otherwise it is tall enough for every segment, for example 103 * 4 pixels
			// for four segments.
			if (this.columnBlocks > 0 && this.columnBlocks < bc.PDFMacroSegmentCount)
				total = new BufferedImage(this.imgWidth, this.imgHeight * this.columnBlocks,
						BufferedImage.TYPE_INT_RGB);
			else
				total = new BufferedImage(this.imgWidth, this.imgHeight * bc.PDFMacroSegmentCount,
						BufferedImage.TYPE_INT_RGB);
			g = total.createGraphics();

			int ccount = 0;
			int faltan = bc.PDFMacroSegmentCount;
			int pos = 0;
			BufferedImage barImage = null;
			for (int i = 0; i < bc.PDFMacroSegmentCount; i++) {

				// A lone segment is painted with segment index -1 rather than 0.
				bc.PDFMacroSegment = (1 == bc.PDFMacroSegmentCount) ? -1 : i;
				// Each segment is painted on a 300-pixel-high scratch image, then a band starting
				// 4 pixels down and imgHeight tall is cropped out.
				barImage = new BufferedImage(this.imgWidth, 300, BufferedImage.TYPE_INT_RGB);
				Graphics2D barGraphics = barImage.createGraphics();
				int width = barImage.getWidth(null);
				int height = barImage.getHeight(null);
				bc.setSize(width, height);
				bc.paint(barGraphics);
				Image img = barImage.getSubimage(0, 4, this.imgWidth, this.imgHeight);
				// Without blocks the segment goes to slot i of the single canvas; with blocks it
				// goes to its slot within the current block.
				if (this.columnBlocks == 0)
					pos = i;
				else
					pos = ccount;
				g.drawImage(img, 0, this.imgHeight * pos, null);
				if (this.columnBlocks > 0) {
					ccount++;
					// A full block is stored and a new canvas sized for the rest: 7 segments in
					// blocks of 3 give canvases of 3, 3 and 1. When none remain, no canvas is
					// made, g points at the stored one again, and ccount resets so it is not
					// stored twice.
					if (this.columnBlocks == ccount) {
						images.add(total);
						faltan = bc.PDFMacroSegmentCount - this.columnBlocks * images.size();
						if (this.columnBlocks <= faltan)
							total = new BufferedImage(this.imgWidth, this.imgHeight * this.columnBlocks,
									BufferedImage.TYPE_INT_RGB);
						else if (faltan > 0)
							total = new BufferedImage(this.imgWidth, this.imgHeight * faltan, BufferedImage.TYPE_INT_RGB);
						g = total.createGraphics();
						ccount = 0;
					}
				}
			}
			// Stores the last canvas unless it was already stored when its block filled exactly;
			// in the 7-by-3 example the final 1-segment canvas is added here.
			if (this.columnBlocks == 0 || (ccount < this.columnBlocks && ccount > 0))
				images.add(total);

			g.dispose();
		} catch (Exception e) {
			// Any failure, including a null from compress hitting the length read, discards every
			// image so callers see total as null.
			log.errorWithTrace(e.getMessage(), e);
			total = null;
			images.clear();
		} finally {
			bc = null;
			g = null;
		}
	}

	/**
	 * Returns whatever generation left in total, which is null before the first call or after a
	 * failure.
	 */
	public Image getTotal() {
		return total;
	}

	public File getMacroPDF(String file) {
		File tempFile = null;
		OutputStream outb = null;
		try {
			generateMacroPDF417(file);
			if (total == null)
				return null;
			// Each call writes a new temp file, and this method does not delete it.
			tempFile = File.createTempFile("macro", ".gif");
			outb = new FileOutputStream(tempFile);
			GifEncoder gencoder = new GifEncoder(total, outb);
			gencoder.encode();
			outb.close();
		} catch (IOException e) {
			log.errorWithTrace("", e);
			tempFile = null;
		} finally {
			if (outb != null)
				try {
					outb.close();
				} catch (Exception e) {
					// no hacer nada
				}
		}
		return tempFile;
	}

	public File getMacroPDF(byte[] dato) {
		File tempFile = null;
		OutputStream outb = null;
		try {
			generateMacroPDF417(dato);
			if (total == null)
				return null;
			tempFile = File.createTempFile("macro", ".gif");
			outb = new FileOutputStream(tempFile);
			GifEncoder gencoder = new GifEncoder(total, outb);
			gencoder.encode();
			outb.close();
		} catch (IOException e) {
			log.errorWithTrace("", e);
			tempFile = null;
		} finally {
			if (outb != null)
				try {
					outb.close();
				} catch (Exception e) {
					// no hacer nada
				}
		}
		return tempFile;
	}

	public byte[] getMacroPDFtoBytes(byte[] dato) {
		byte[] bout = null;
		ByteArrayOutputStream outb = null;
		try {
			generateMacroPDF417(dato);
			if (total == null)
				return null;
			// Same encoding as getMacroPDF, but the GIF is returned in memory and no file is
			// created.
			outb = new ByteArrayOutputStream();
			GifEncoder gencoder = new GifEncoder(total, outb);
			gencoder.encode();
			bout = outb.toByteArray();
			outb.flush();
			outb.close();
		} catch (IOException e) {
			log.errorWithTrace("", e);
			bout = null;
		} finally {
			if (outb != null)
				try {
					outb.close();
				} catch (Exception e) {
					// no hacer nada
				}
		}
		return bout;
	}

	public File[] getMacroPDF(String file, int bc) {
		OutputStream outb = null;
		File[] tmps = null;
		try {
			this.columnBlocks = bc;
			generateMacroPDF417(file);
			// A failed generation has cleared images, so the result is then an empty array; null
			// comes only from an I/O error while writing.
			tmps = new File[images.size()];
			for (int i = 0; i < images.size(); i++) {
				File tempFile = File.createTempFile("macro", ".gif");
				try {
					outb = new FileOutputStream(tempFile);
					GifEncoder gencoder = new GifEncoder(images.get(i), outb);
					gencoder.encode();
				} finally {
					outb.close();
				}
				tmps[i] = tempFile;
			}
		} catch (IOException e) {
			log.errorWithTrace("", e);
			tmps = null;
		}
		return tmps;
	}

	public File[] getMacroPDF(String file, int bc, String rutaSalida, String nombreFicheros) {
		OutputStream outb = null;
		File[] tmps = null;
		File tempFile = null;
		GifEncoder gencoder = null;
		try {
			this.columnBlocks = bc;
			generateMacroPDF417(file);
			tmps = new File[images.size()];
			for (int i = 0; i < images.size(); i++) {
				// Names are plain concatenations, so rutaSalida needs its own trailing separator:
				// "out/", "code" and index 0 give out/code0.gif; an existing file with that name
				// is overwritten.
				tempFile = new File(rutaSalida + nombreFicheros + ((Integer) (i)).toString() + ".gif");
				try {
					outb = new FileOutputStream(tempFile);
					gencoder = new GifEncoder(images.get(i), outb);
					gencoder.encode();
				} finally {
					if (outb != null)
						outb.close();
				}
				tmps[i] = tempFile;
			}
		} catch (IOException e) {
			log.errorWithTrace("", e);
			tmps = null;
		} finally {
			tempFile = null;
			outb = null;
			gencoder = null;
		}
		return tmps;
	}

	public File getMacroPDFText(String text) {
		File tempFile = null;
		OutputStream outb = null;
		try {
			// Text becomes bytes in the platform default charset, so the encoded bytes depend on
			// the runtime.
			generateMacroPDF417(text.getBytes());
			if (total == null)
				return null;
			tempFile = File.createTempFile("macro", ".gif");
			outb = new FileOutputStream(tempFile);
			GifEncoder gencoder = new GifEncoder(total, outb);
			gencoder.encode();
			outb.close();
		} catch (IOException e) {
			log.errorWithTrace("", e);
			tempFile = null;
		} finally {
			if (outb != null)
				try {
					outb.close();
				} catch (Exception e) {
					// no hacer nada
				}
		}
		return tempFile;
	}

	/**
	 * Comprime los datos con GZIP
	 * 
	 * @param entry
	 * @return los datos comprimidos, o null si hay error
	 */
	private byte[] compress(byte[] entry) {
		byte[] rtn = null;
		ByteArrayOutputStream rtnStream = new ByteArrayOutputStream();
		GZIPOutputStream gzout = null;

		try {
			gzout = new GZIPOutputStream(rtnStream);
			gzout.write(entry);
			// finish writes the GZIP trailer, so the buffer is read only after it to get a
			// complete stream.
			gzout.finish();
			gzout.close();
			rtn = rtnStream.toByteArray();
		} catch (Exception e) {
			rtn = null;
		} finally {

			if (gzout != null)
				try {
					gzout.close();
				} catch (Exception e2) {
				}

			rtnStream = null;
			entry = null;
		}

		return rtn;
	}

	private int calculateRows(int length, int cols) {
		double calc = 0;
		double corr = 1.18;
		// A single column uses a smaller corrector.
		if (cols == 1)
			corr = 1.01;
		// Lengths beyond 928 are capped, so all larger inputs get the same estimate before the
		// maxrows cap.
		if (length > 928)
			length = 928;
		// Integer division happens before the corrector: 500 bytes over 10 columns gives 76/10 = 7
		// plus 50/1.18 = 42.37, ceil 50, plus 1 is 51 rows.
		calc = Math.ceil(76 / cols + length / cols / corr) + 1;
		// One column of 928 bytes gives 76 + 918.8, ceil 995, plus 1, which is cut to 90.
		if (calc > maxrows)
			calc = this.maxrows;
		return (int) calc;
	}

	public void setColumns(int cols) {
		this.columns = cols;
	}

	/**
	 * Width of the last generated segment image, zero before the first generation.
	 */
	public int getWidth() {
		return imgWidth;
	}
}
