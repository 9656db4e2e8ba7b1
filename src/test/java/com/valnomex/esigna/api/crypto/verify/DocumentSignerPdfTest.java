package com.valnomex.esigna.api.crypto.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;

import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.signature.Loader;

/**
 * PDF and PAdES signed by the signer's own step behind its licence check (the signer's and the
 * library's licence data count as loaded; none is made), then verified by the PDF verifier.
 */
class DocumentSignerPdfTest {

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

	static DocumentSigner pdfSigner(String format, String level) throws Exception {
		DocumentSigner signer = DocumentSignerTest.signer(pdf("Contrato de prueba"), "application/pdf");
		signer.setFormat(format);
		signer.setSignatureLevel(level);
		return signer;
	}

	/** The signer's step that runs once its licence check has passed. */
	static byte[] sign(DocumentSigner signer) throws Exception {
		Method m = DocumentSigner.class.getDeclaredMethod("signWithPrivateKey", PrivateKey.class);
		m.setAccessible(true);
		try {
			return (byte[]) m.invoke(signer, DocumentSignerTest.KEYS.getPrivate());
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/** The position of the signature field: page, then its lower left and upper right corners. */
	static float[] box(byte[] signed) throws Exception {
		AcroFields fields = new PdfReader(signed).getAcroFields();
		return fields.getFieldPositions((String) fields.getSignatureNames().get(0));
	}

	/** 1 when the integrity of the document's last signature is verified by the verifier the factory picks. */
	static int integrity(byte[] signed) {
		try {
			AbstractSignatureVerifier verifier = FormatterFactory.getFormatter(signed);
			verifier.loadSignature(signed);
			return verifier.getSignatureVersion();
		} catch (Exception e) {
			return 0;
		}
	}

	static void assertVerifiesAndDetectsChange(byte[] signed) {
		assertEquals(1, integrity(signed), "firma correcta");
		byte[] altered = signed.clone();
		altered[new String(signed, StandardCharsets.ISO_8859_1).indexOf("/MediaBox") + 12] ^= 0x01;
		assertNotEquals(1, integrity(altered), "firma alterada");
	}

	@Test
	void invisiblePdfSignedAndVerified() throws Exception {
		libraryLicenceLoaded(true);
		DocumentSigner signer = pdfSigner("PDF", "ES");
		signer.setVisibleRectangle(0, 0, 0, 0);
		byte[] signed = sign(signer);
		assertEquals(0f, box(signed)[3] - box(signed)[1], "firma invisible");
		assertVerifiesAndDetectsChange(signed);
		PdfSignatureVerifier verifier = (PdfSignatureVerifier) FormatterFactory.getFormatter(signed);
		verifier.loadSignature(signed);
		assertEquals("PADES_BASIC", verifier.getContentType());
	}

	@Test
	void visiblePadesSignedAndVerified() throws Exception {
		libraryLicenceLoaded(true);
		DocumentSigner signer = pdfSigner("PADES", "PADES_CADES_BES");
		signer.setVisibleRectangle(50, 700, 200, 60);
		signer.setReason("Conforme");
		byte[] signed = sign(signer);
		float[] box = box(signed);
		assertEquals(200f, box[3] - box[1], 1f, "recuadro visible de la firma");
		assertVerifiesAndDetectsChange(signed);
		PdfSignatureVerifier verifier = new PdfSignatureVerifier(signed);
		verifier.loadSignature(signed);
		assertEquals("PADES", verifier.getAlgorithm2());
		assertEquals("PADES_CADES_BES", verifier.getContentType());
	}

	@Test
	void pdfSigningRefusedWithoutLibraryLicence() throws Exception {
		DocumentSigner signer = pdfSigner("PDF", "ES");
		libraryLicenceLoaded(false);
		assertThrows(EsignFormatterException.class, () -> sign(signer));
	}
}
