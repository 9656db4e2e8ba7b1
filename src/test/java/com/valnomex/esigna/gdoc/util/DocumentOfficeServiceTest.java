/*
 * Tests DocumentOfficeService's static helpers against an OfficeService started for each test,
 * whose returned URL is passed to every call. PDF conversions from bytes, a DataHandler and a File
 * are checked by extracting the text of page one. Template merges pick a file named after the
 * given locale and fill its markers from newline-separated pairs. The last test calls the
 * overloads that take no URL.
 */
package com.valnomex.esigna.gdoc.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.valnomex.esigna.stubs.office.OfficeService;

/** Template merge and conversion to PDF through the office service (its stand-in on this machine). */
class DocumentOfficeServiceTest {
	/**
	 * JUnit makes a new instance for each test, so each test starts and stops its own service.
	 */
	private final OfficeService office = new OfficeService();
	private String url;

	@BeforeEach
	void start() throws Exception {
		// Port 0 is handed to start, which returns the URL the tests must pass to each call.
		url = office.start(0);
	}

	@AfterEach
	void stop() {
		office.stop();
	}

	/**
	 * Only page one is read, which is enough because every test document is one short line.
	 */
	private static String pdfText(byte[] pdf) throws Exception {
		return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
	}

	@Test
	void convertsDocumentsToPdf(@TempDir Path dir) throws Exception {
		byte[] pdf = DocumentOfficeService.convertToPdf(url, "Acta de la reunión".getBytes(StandardCharsets.UTF_8));
		// Only the text before the accent is matched, so the check does not depend on how the
		// extractor renders the accented letter.
		assertTrue(pdfText(pdf).contains("Acta de la reuni"));
		// Bytes that are already a PDF come back unchanged, byte for byte.
		assertArrayEquals(pdf, DocumentOfficeService.convertToPdf(url, pdf));

		DataHandler dh = DocumentOfficeService.convertToPdf(url, new DataHandler(new ByteArrayDataSource("Orden del día", "text/plain")));
		// The DataHandler overload returns a DataHandler whose stream holds the PDF.
		assertTrue(pdfText(dh.getInputStream().readAllBytes()).contains("Orden del d"));

		Path doc = Files.writeString(dir.resolve("acta.txt"), "Acuerdos");
		// The File overload takes the file first and the URL second, the reverse of the byte
		// overload.
		assertTrue(pdfText(DocumentOfficeService.convertToPdf(doc.toFile(), url)).contains("Acuerdos"));
	}

	@Test
	void fillsTemplateMarkersInTheUserLanguage(@TempDir Path dir) throws Exception {
		// The second template carries the _ca_ES suffix and is the one chosen for that locale.
		Files.writeString(dir.resolve("carta.doc"), "Estimado #nombre#: su expediente #num# esta listo");
		Files.writeString(dir.resolve("carta_ca_ES.doc"), "Benvolgut #nombre#: el vostre expedient #num# es a punt");
		// The two arrays are paired by position into a raw HashMap keyed by marker.
		HashMap markers = DocumentOfficeService.getDataMarkers(new String[] { "#nombre#", "#num#" }, new String[] { "Luis", "42" });
		assertEquals("42", markers.get("#num#"));
		// The merge map is text with one marker=value pair per line.
		String map = "#nombre#=Luis\n#num#=42";
		// A null locale uses carta.doc itself.
		byte[] es = DocumentOfficeService.getBytesFileWSOfficeServiceFromPath(dir.toString(), "carta.doc", map, null, url);
		assertEquals("Estimado Luis: su expediente 42 esta listo", new String(es, StandardCharsets.UTF_8));
		// With locale ca_ES the helper reads carta_ca_ES.doc instead, so the locale suffix is
		// added to the base name before the extension.
		byte[] ca = DocumentOfficeService.getBytesFileWSOfficeServiceFromPath(dir.toString(), "carta.doc", map, new java.util.Locale("ca", "ES"), url);
		assertEquals("Benvolgut Luis: el vostre expedient 42 es a punt", new String(ca, StandardCharsets.UTF_8));
	}

	@Test
	void withoutServiceDocumentsStayAsTheyAre() throws Exception {
		byte[] doc = "sin servicio".getBytes(StandardCharsets.UTF_8);
		// Without a URL the bytes come back as given, not converted.
		assertArrayEquals(doc, DocumentOfficeService.convertToPdf(doc));
		// One marker with no values gives an empty map rather than a partial one.
		assertEquals(0, DocumentOfficeService.getDataMarkers(new String[] { "#a#" }, new String[0]).size());
		assertTrue(DocumentOfficeService.isMimeType(new ByteArrayInputStream(doc).readAllBytes(), "text/plain"));
	}
}
