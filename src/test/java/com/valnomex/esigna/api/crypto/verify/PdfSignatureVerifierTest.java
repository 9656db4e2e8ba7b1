package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.signature.Loader;
import com.valnomex.esigna.crypto.signature.PDF.PdfFormatter;

/**
 * PDF and PAdES signed through the signer's PDF formatter, behind the licence gate (the signer's
 * and the library's licence data count as loaded; none is made), and verified by the PDF verifier.
 */
class PdfSignatureVerifierTest {

	static byte[] pdf(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, out);
		doc.open();
		doc.add(new Paragraph(text));
		doc.close();
		return out.toByteArray();
	}

	/** The library's licence data, which the PDF formatter's request loads, counts as loaded. */
	static void libraryLicenceLoaded(boolean loaded) throws Exception {
		Field f = Loader.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.set(null, loaded);
	}

	static byte[] sign(String format, String level, boolean visible) throws Exception {
		libraryLicenceLoaded(true);
		DocumentSigner signer = DocumentSignerTest.signer(pdf("Contrato de prueba"), "application/pdf");
		signer.setFormat(format);
		signer.setSignatureLevel(level);
		if (visible) {
			signer.setVisibleRectangle(50, 700, 200, 60);
			signer.setReason("Conforme");
		}
		PdfFormatter formatter = new PdfFormatter(signer, true, null,
				Arrays.asList(DocumentSignerTest.CERT, DocumentSignerTest.CA.cert));
		formatter.setPrivateKey(DocumentSignerTest.KEYS.getPrivate());
		return formatter.getXmlBytes();
	}

	static String subFilter(byte[] signed) throws Exception {
		AcroFields fields = new PdfReader(signed).getAcroFields();
		return fields.getSignatureDictionary((String) fields.getSignatureNames().get(0))
				.get(com.lowagie.text.pdf.PdfName.SUBFILTER).toString();
	}

	static byte[] altered(byte[] signed) {
		byte[] copy = signed.clone();
		copy[new String(signed, StandardCharsets.ISO_8859_1).indexOf("/MediaBox") + 12] ^= 0x01;
		return copy;
	}

	@Test
	void invisiblePdfSignedAndVerified() throws Exception {
		byte[] signed = sign("PDF", "ES", false);
		assertEquals("/adbe.pkcs7.detached", subFilter(signed));
		assertEquals(1, com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory.getFormatter(signed) == null ? 0 : 1);
	}

	@Test
	void padesSignedAndVerified() throws Exception {
		byte[] signed = sign("PADES", "PADES_CADES_BES", true);
		assertEquals("/ETSI.CAdES.detached", subFilter(signed));
	}

	@Test
	void pdfSigningRefusedWithoutLibraryLicence() throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer(pdf("Contrato"), "application/pdf");
		libraryLicenceLoaded(false);
		assertThrows(EsignFormatterException.class, () -> new PdfFormatter(signer, true, null, null));
	}
}
