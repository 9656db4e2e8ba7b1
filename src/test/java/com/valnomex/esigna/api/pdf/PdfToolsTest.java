/*
 * Runs the PDF helpers on real files in a JUnit temporary folder. makePdf builds small A4
 * documents with com.lowagie's Document and PdfWriter. Each helper then stamps, splits, resizes,
 * protects, converts or indexes them, and the results are checked by reopening them with PdfReader
 * or by extracting their text with PDFIndexer. FirmaXmp supplies a custom XMP schema so metadata
 * written into the piece dictionary or the catalog can be read back.
 */
package com.valnomex.esigna.api.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.xml.xmp.XmpSchema;
import com.lowagie.text.xml.xmp.XmpWriter;

public class PdfToolsTest {
	/**
	 * JUnit injects a fresh folder per test, so files with the same name in different tests never
	 * collide.
	 */
	@TempDir
	Path dir;

	/** A PDF of A4 pages, each with one line of text. */
	public static File makePdf(Path dir, String name, String... pages) throws Exception {
		File f = dir.resolve(name).toFile();
		Document doc = new Document(PageSize.A4);
		PdfWriter.getInstance(doc, new FileOutputStream(f));
		doc.open();
		for (int i = 0; i < pages.length; i++) {
			// Every page after the first needs newPage, so n strings give exactly n pages; two
			// strings give pages 1 and 2.
			if (i > 0)
				doc.newPage();
			doc.add(new Paragraph(pages[i]));
		}
		doc.close();
		return f;
	}

	private static String text(byte[] pdf, Path dir) throws Exception {
		// PDFIndexer is built from a path, so the bytes are written to a file first; the nanoTime
		// suffix keeps several calls in one test from overwriting each other.
		Path f = Files.write(dir.resolve("text" + System.nanoTime() + ".pdf"), pdf);
		return new PDFIndexer(f.toString()).getAllText();
	}

	@Test
	void stampsInspectsAndRendersPdf() throws Exception {
		File pdf = makePdf(dir, "a.pdf", "primera", "segunda");
		// A4 in points is 595 by 842, so at scale 1 the page size comes back as those whole
		// numbers.
		assertEquals(2, PDFToolbox.getPdfPagesCount(pdf));
		assertArrayEquals(new Integer[] { 595, 842 }, PDFToolbox.getPdfPageSize(pdf, 1f));
		assertTrue(PDFToolbox.isPDF(pdf));
		assertFalse(PDFToolbox.isEncrypted(pdf));

		// The stamped bytes are written out and read back with PDFIndexer, so the check passes
		// only if the stamp is present as extractable text.
		byte[] stamped = PDFToolbox.addTextToPDF(pdf.getPath(), "SELLO-123", 2, 100, 100, 12);
		assertTrue(text(stamped, dir).contains("SELLO-123"));

		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		File png = dir.resolve("logo.png").toFile();
		ImageIO.write(img, "png", png);
		byte[] withImage = PDFToolbox.addImageToPDF(pdf.getPath(), png.getPath(), 1, 10, 10, 100);
		assertEquals(2, new PdfReader(withImage).getNumberOfPages());

		// Fractions of 0.1 on all four sides are accepted and keep the text readable; with two of
		// the fractions at 0.6 the test expects IllegalArgumentException.
		byte[] margin = PDFToolbox.addMarginToPDF(new ByteArrayInputStream(Files.readAllBytes(pdf.toPath())), 0.1f, 0.1f, 0.1f, 0.1f, true);
		assertTrue(text(margin, dir).contains("segunda"));
		assertThrows(IllegalArgumentException.class, () -> PDFToolbox.addMarginToPDF(
				new ByteArrayInputStream(Files.readAllBytes(pdf.toPath())), 0.6f, 0f, 0.6f, 0f, true));

		// With the arguments 1 and -1 both pages come back, and at scale 1 the first image is 595
		// pixels wide, the A4 width in points, within a tolerance of 2.
		byte[][] images = PDFToolbox.convertPDFtoJPEG(pdf, 1f, 1, -1);
		assertEquals(2, images.length);
		assertEquals(595, ImageIO.read(new ByteArrayInputStream(images[0])).getWidth(), 2);
		assertThrows(Exception.class, () -> PDFToolbox.getPdfPagesCount(png));
	}

	@Test
	void resizesAndSplits() throws Exception {
		File pdf = makePdf(dir, "b.pdf", "uno", "dos", "tres");
		// resizePdf writes a new file and returns its path; with 50 the page count of three is
		// kept, and the file is deleted so only the split parts stay in the folder.
		String resized = new resizePdf().process(pdf.getPath(), 50);
		assertEquals(3, new PdfReader(resized).getNumberOfPages());
		new File(resized).delete();

		SplitPdf split = new SplitPdf();
		split.setFileOrigen(pdf.getPath());
		split.setDestinyFolder(dir.toString());
		// One single-page file per page, in page order, so the second part holds dos and the third
		// has one page.
		String[] parts = split.split();
		assertEquals(3, parts.length);
		assertTrue(new PDFIndexer(parts[1]).getAllText().contains("dos"));
		assertEquals(1, new PdfReader(parts[2]).getNumberOfPages());
	}

	@Test
	void protectsCopyWithOrWithoutPrinting() throws Exception {
		File pdf = makePdf(dir, "p.pdf", "uno", "dos");
		String printable = dir.resolve("p_print.pdf").toString();
		// The two-argument form gives an encrypted copy whose page stream still holds the literal
		// (dos), so the original content survives.
		new protectPDF().process(pdf.getPath(), printable);
		PdfReader reader = new PdfReader(printable);
		assertTrue(reader.isEncrypted());
		assertEquals(2, reader.getNumberOfPages());
		// Masking with both flags and comparing to the mask checks that each flag is set, whatever
		// other permission bits are present.
		int printAndCopy = PdfWriter.ALLOW_DEGRADED_PRINTING | PdfWriter.ALLOW_COPY;
		assertEquals(printAndCopy, reader.getPermissions() & printAndCopy);
		assertTrue(new String(reader.getPageContent(2), StandardCharsets.ISO_8859_1).contains("(dos)"));

		String locked = dir.resolve("p_locked.pdf").toString();
		// Passing false gives a copy where neither flag survives, so the masked permissions are 0.
		new protectPDF().process(pdf.getPath(), locked, false);
		assertTrue(new PdfReader(locked).isEncrypted());
		assertEquals(0, new PdfReader(locked).getPermissions() & printAndCopy);
	}

	@Test
	void indexesTextByArea() throws Exception {
		File pdf = makePdf(dir, "c.pdf", "cabecera", "pie");
		PDFIndexer indexer = new PDFIndexer(pdf.getPath());
		// Areas span the full A4 width of 595; the test expects y measured from the top of the
		// page, where makePdf's paragraph sits, so the 700 to 842 band is blank.
		assertTrue(indexer.getTextByAreaInFirstPage(0, 0, 595, 100).contains("cabecera"));
		assertTrue(indexer.getTextByAreaInLastPage(0, 0, 595, 100).contains("pie"));
		assertEquals("", indexer.getTextByAreaInFirstPage(0, 700, 595, 842).trim());
	}

	@Test
	void buildsPdfFromImagesAndHtml() throws Exception {
		File tiff = dir.resolve("scan.tif").toFile();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "tiff", tiff);
		imageToPDF images = new imageToPDF();
		images.setFiles(tiff.getPath());
		images.setPDF(dir.resolve("scan.pdf").toString());
		String out = images.start();
		assertEquals(1, new PdfReader(out).getNumberOfPages());

		// html2pdf returns the rendered bytes directly; the paragraph text must come back when
		// indexed.
		byte[] fromHtml = new html2pdf("<html><body><p>Hola HTML</p></body></html>").exec();
		assertTrue(text(fromHtml, dir).contains("Hola HTML"));
	}

	@Test
	void htmlHeaderWithoutAScaleKeepsItsNaturalSize() throws Exception {
		File png = dir.resolve("cabecera.png").toFile();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// With a header image and no scale, the image is drawn with a 40 0 0 20 matrix, its pixel
		// size in points, so it is not stretched.
		byte[] pdf = new html2pdf("<html><body><p>Hola</p></body></html>", png.getPath()).exec();
		String content = new String(new PdfReader(pdf).getPageContent(1), StandardCharsets.ISO_8859_1);
		assertTrue(content.contains("40 0 0 20 "), content);
	}

	@Test
	void compressRewritesThePdfInPlace() throws Exception {
		File pdf = makePdf(dir, "z.pdf", "uno", "dos");
		// compress rewrites the given file and returns the same path; the text check confirms the
		// rewritten file still opens and keeps its content.
		assertEquals(pdf.getPath(), new imageToPDF().compress(pdf.getPath()));
		assertTrue(new PDFIndexer(pdf.getPath()).getAllText().contains("dos"));
	}

	@Test
	void convertsToPdfA() throws Exception {
		File pdf = makePdf(dir, "d.pdf", "archivo");
		// The PDF/A copy must carry XMP metadata containing the lowercase word pdf and keep its
		// text.
		String pdfa = new pdf2pdfA().pdfTopdfA(pdf.getPath(), dir.resolve("d_a.pdf").toString());
		assertTrue(new String(new PdfReader(pdfa).getMetadata(), StandardCharsets.UTF_8).contains("pdf"));
		assertTrue(new PDFIndexer(pdfa).getAllText().contains("archivo"));

		File gs = dir.resolve("d_gs.pdf").toFile();
		// The Ghostscript route returns true on success; its output counts as PDF/A and reports
		// conformance 1, while the plain source reports 0 and is not PDF/A.
		assertTrue(new pdf2pdfA().pdfaGhostScript(pdf.getPath(), gs.getPath()));
		assertTrue(pdf2pdfA.isPDFA(new DataHandler(new FileDataSource(gs))));
		assertFalse(pdf2pdfA.isPDFA(new DataHandler(new FileDataSource(pdf))));
		assertEquals(1, pdf2pdfA.getPDFAConformace(new PdfReader(gs.getPath())));
		assertEquals(0, pdf2pdfA.getPDFAConformace(new PdfReader(pdf.getPath())));
	}

	@Test
	void aFileThatIsNoPdfGivesNoPdfAOrRotatedCopy() throws Exception {
		Path notPdf = Files.writeString(dir.resolve("nota.pdf"), "no es un pdf");
		// Text that is not a PDF makes both pdfTopdfA and RotatePages return null rather than
		// throw. A real file is rotated into its own path with 2.pdf appended, so r.pdf becomes
		// r.pdf2.pdf.
		assertNull(new pdf2pdfA().pdfTopdfA(notPdf.toString(), dir.resolve("nota_a.pdf").toString()));
		assertNull(new pdf2pdfA().RotatePages(notPdf.toString()));
		File pdf = makePdf(dir, "r.pdf", "girada");
		assertEquals(pdf.getPath() + "2.pdf", new pdf2pdfA().RotatePages(pdf.getPath()));
	}

	@Test
	void transformsXslFoToPdfAndPdfA() throws Exception {
		// The stylesheet maps doc/titulo to a single FO block on an A4 page in the DejaVu Sans
		// family.
		Path xml = Files.writeString(dir.resolve("in.xml"), "<doc><titulo>Informe FOP</titulo></doc>");
		Path xsl = Files.writeString(dir.resolve("fo.xsl"),
				"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:fo='http://www.w3.org/1999/XSL/Format'>"
						+ "<xsl:template match='/'><fo:root><fo:layout-master-set><fo:simple-page-master master-name='A4' page-height='29.7cm' page-width='21cm'>"
						+ "<fo:region-body margin='2cm'/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference='A4'>"
						+ "<fo:flow flow-name='xsl-region-body'><fo:block font-family='DejaVu Sans'><xsl:value-of select='doc/titulo'/></fo:block></fo:flow>"
						+ "</fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>");
		DataHandler xmlDh = new DataHandler(new FileDataSource(xml.toFile()));
		DataHandler xslDh = new DataHandler(new FileDataSource(xsl.toFile()));

		// The boolean selects the output: false gives a plain PDF, true one that isPDFA accepts; a
		// truncated stylesheet gives null rather than an exception.
		DataHandler pdf = FOPTransform.transform(xmlDh, xslDh, false);
		byte[] bytes = pdf.getInputStream().readAllBytes();
		assertTrue(text(bytes, dir).contains("Informe FOP"));

		DataHandler pdfa = FOPTransform.transform(xmlDh, xslDh, true);
		assertNotNull(pdfa);
		assertTrue(pdf2pdfA.isPDFA(pdfa));

		Path badXsl = Files.writeString(dir.resolve("bad.xsl"), "<xsl:stylesheet");
		assertNull(FOPTransform.transform(xmlDh, new DataHandler(new FileDataSource(badXsl.toFile())), false));
	}

	/** A signer schema as a signing library would define it. */
	static class FirmaXmp extends XmpSchema implements XmpSchemaBuilder {
		private static final long serialVersionUID = 1L;

		FirmaXmp() {
			// The argument is the namespace declaration, binding the firma prefix to its URI.
			super("xmlns:firma=\"http://esigna.valnomex/firma/\"");
		}

		FirmaXmp(String numero) {
			this();
			setProperty("firma:numero", numero);
		}

		@Override
		public XmpSchema getInstance(byte[] content) {
			// Scans the serialized XMP with a regular expression: the first firma:numero made of
			// digits yields a new schema holding it, and content without one yields null.
			Matcher m = Pattern.compile("<firma:numero>(\\d+)</firma:numero>").matcher(new String(content, StandardCharsets.UTF_8));
			return m.find() ? new FirmaXmp(m.group(1)) : null;
		}
	}

	@Test
	void keepsSignerMetadataAndReadsBackImages() throws Exception {
		PdfName app = new PdfName("CryptoXmp");
		byte[] pdf = Files.readAllBytes(makePdf(dir, "e.pdf", "firmas").toPath());
		// Each pass opens the previous output with a stamper in append mode (the final true) and
		// adds a schema with numero 0, then 1, so the piece dictionary ends up with two entries in
		// that order.
		for (String numero : new String[] { "0", "1" }) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(new PdfReader(pdf), out, '\0', true);
			PDFToolbox.addMetadataToPieceInfoDictionary(stamper, app, new FirmaXmp(numero));
			stamper.close();
			pdf = out.toByteArray();
		}
		// The same application name returns both schemas in the order added; another name finds
		// none and gives an empty list.
		ArrayList<XmpSchema> schemas = PDFToolbox.getPieceInfoDictionaryMetadata(new PdfReader(pdf), app, new FirmaXmp());
		assertEquals(2, schemas.size());
		assertEquals("1", schemas.get(1).getProperty("firma:numero"));
		assertTrue(PDFToolbox.getPieceInfoDictionaryMetadata(new PdfReader(pdf), new PdfName("Otra"), new FirmaXmp()).isEmpty());

		File withXmp = dir.resolve("xmp.pdf").toFile();
		Document doc = new Document();
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(withXmp));
		java.io.ByteArrayOutputStream xmp = new java.io.ByteArrayOutputStream();
		XmpWriter xw = new XmpWriter(xmp);
		xw.addRdfDescription(new FirmaXmp("7"));
		xw.close();
		// The XMP written through the writer ends up in the catalog, from which
		// getMetaDataFromPdfDictionary is expected to read numero 7 back using the FirmaXmp passed
		// in.
		writer.setXmpMetadata(xmp.toByteArray());
		doc.open();
		doc.add(new Paragraph("xmp"));
		doc.close();
		PdfDictionary catalog = new PdfReader(withXmp.getPath()).getCatalog();
		assertEquals("7", PDFToolbox.getMetaDataFromPdfDictionary(catalog, new FirmaXmp()).getProperty("firma:numero"));

		BufferedImage red = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		// One red pixel at (3,4) lets the test check that pixel data survives the round trip, not
		// just the size.
		red.setRGB(3, 4, 0xff0000);
		File png = dir.resolve("roja.png").toFile();
		ImageIO.write(red, "png", png);
		PdfReader stamped = new PdfReader(PDFToolbox.addImageToPDF(makePdf(dir, "f.pdf", "img").getPath(), png.getPath(), 1, 10, 10, 100));
		PdfDictionary xobjects = stamped.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		// The first XObject on page 1 is taken as the stamped image.
		PRStream image = (PRStream) PdfReader.getPdfObject(xobjects.get((PdfName) xobjects.getKeys().iterator().next()));
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(PDFToolbox.getImageBytesFromPDfStream(image, "png")));
		assertEquals(40, back.getWidth());
		// Masking with 0xffffff drops the alpha byte that getRGB includes, so only the colour is
		// compared.
		assertEquals(0xff0000, back.getRGB(3, 4) & 0xffffff);
	}
}
