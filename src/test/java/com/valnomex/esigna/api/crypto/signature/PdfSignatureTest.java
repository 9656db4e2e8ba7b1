/*
 * Builds small PDFs in memory, signs them with PDFFormatter and checks the results: with PdfReader
 * for the visible box and the annotation, and with the verification factory for integrity, profile
 * and metadata. The shared pdf and sign helpers are used by every test; the second one signs with
 * the fixed keys held by Signer. The metadata tests set two crypto properties in the cache only
 * around the verification, and clear them in finally. Other tests cover the CAdES subformat, XMP
 * escaping, verifying a file with a password and signing a PDF protected by an owner password.
 */
package com.valnomex.esigna.api.crypto.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.crypto.signature.PDF.PDFFormatter;
import com.valnomex.esigna.crypto.signature.PDF.PdfCustomMetaData;
import com.valnomex.esigna.crypto.signature.PDF.SignatureMetadataSchema;

/** PAdES: a visible signature box and an annotation, verified through the factory, then altered. */
class PdfSignatureTest {

	/**
	 * A non-null user password turns on standard 40-bit encryption, with "propietario" as owner
	 * password and only printing allowed.
	 */
	static byte[] pdf(String text, byte[] userPassword) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		if (userPassword != null)
			writer.setEncryption(userPassword, "propietario".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_40);
		doc.open();
		doc.add(new Paragraph(text));
		doc.close();
		return out.toByteArray();
	}

	/**
	 * Signing needs the private key of the same KEYS pair the signer holds; the signed bytes are
	 * read only after sign returns.
	 */
	static byte[] sign(Signer signer) throws Exception {
		PDFFormatter formatter = new PDFFormatter(signer, true, null, null);
		formatter.sign(Signer.KEYS.getPrivate());
		return formatter.getSignedDocBytes();
	}

	@Test
	void visibleSignatureVerifiesAndDetectsChange() throws Throwable {
		Signer signer = new Signer(ESign.ES_PDF, pdf("Contrato de prueba", null));
		// The annotation text "Recibido" is drawn inside the rectangle from (50, 700) to (250,
		// 740).
		signer.addSignatureAnnotation(0, Arrays.asList("Recibido"), 50, 700, 250, 740, null, 1);
		byte[] signed = sign(signer);

		PdfReader reader = new PdfReader(signed);
		AcroFields fields = reader.getAcroFields();
		// getFieldPositions gives, per widget, the page followed by llx, lly, urx and ury, so the
		// check asks for a box of non-zero width and height.
		float[] box = fields.getFieldPositions((String) fields.getSignatureNames().get(0));
		assertTrue(box[3] > box[1] && box[4] > box[2], "recuadro visible de la firma");
		PdfArray annots = reader.getPageN(1).getAsArray(PdfName.ANNOTS);
		boolean annotated = false;
		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary annot = annots.getAsDict(i);
			// An annotation counts only if it is FreeText and its normal appearance stream draws
			// the string literal "(Recibido)"; |= keeps a match found earlier in the loop.
			annotated |= PdfName.FREETEXT.equals(annot.getAsName(PdfName.SUBTYPE))
					&& new String(PdfReader.getStreamBytes((PRStream) PdfReader.getPdfObject(annot.getAsDict(PdfName.AP).get(PdfName.N))), StandardCharsets.ISO_8859_1).contains("(Recibido)");
		}
		assertTrue(annotated, "anotacion de la firma");

		String text = new String(signed, StandardCharsets.ISO_8859_1);
		// The offset points at the 595 after /MediaBox, the width of the default A4 page, and the
		// shared helper uses that offset to alter the signed bytes.
		SignVerifyTest.assertVerifiesAndDetectsChange(signed, text.indexOf("595", text.indexOf("/MediaBox")));
	}

	@Test
	void cadesSubformatVerifiesAsPadesCades() throws Throwable {
		Signer signer = new Signer(ESign.ES_PADES, pdf("Contrato CAdES", null));
		// The subformat chosen at signing must come back as the advanced profile of the verified
		// signature, with integrity 1.
		signer.setSignatureSubformat("PADES_CADES_BES");
		byte[] signed = sign(signer);
		EVerify v = EVerifyFormatterFactory.getFormatter(signed);
		v.verify(signed);
		SignatureID id = (SignatureID) v.getSignatures().get(0);
		assertEquals(1, id.getIntegridad());
		assertEquals("PADES_CADES_BES", id.getAdvancedProfile());
	}

	@Test
	void customMetadataTravelsInTheSignature() throws Throwable {
		PdfCustomMetaData metadata = new PdfCustomMetaData("ElectronicSignatureSample");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("TD", "1");
		fields.put("ND", "12345678");
		// A LinkedHashMap keeps TD before ND, and the expected XML depends on that order.
		byte[] xml = metadata.getMetaDataMapAsXml("FirmaElectronica", fields);
		metadata.addMetaData(xml, false);
		Signer signer = new Signer(ESign.ES_PDF, pdf("Contrato con metadatos", null));
		signer.setPdfCustomMetaData(metadata);
		byte[] signed = sign(signer);

		// These settings only affect verification, so they are set after signing; clearing them to
		// null in finally keeps other tests from seeing them.
		PropertiesManager.setPropertyInCache("crypto", "defaultmetadataentry", "ElectronicSignatureSample", null);
		PropertiesManager.setPropertyInCache("crypto", "pdfrawmetadatavalues", "true", null);
		try {
			EVerify v = EVerifyFormatterFactory.getFormatter(signed);
			v.verify(signed);
			PdfCustomMetaData read = ((SignatureID) v.getSignatures().get(0)).getPdfCustomMetadata();
			assertEquals("<FirmaElectronica><TD>1</TD><ND>12345678</ND></FirmaElectronica>", new String(read.getMetaData().get(0), StandardCharsets.UTF_8));
		} finally {
			PropertiesManager.setPropertyInCache("crypto", "defaultmetadataentry", null, null);
			PropertiesManager.setPropertyInCache("crypto", "pdfrawmetadatavalues", null, null);
		}
	}

	@Test
	void eachSignatureKeepsItsOwnMetadata() throws Throwable {
		byte[] signed = pdf("Contrato con dos firmas", null);
		for (String nd : new String[] { "11111111", "22222222" }) {
			PdfCustomMetaData metadata = new PdfCustomMetaData("ElectronicSignatureSample");
			metadata.addMetaData(("<ND>" + nd + "</ND>").getBytes(StandardCharsets.UTF_8), false);
			// Each pass signs the output of the previous one, so the second signature is added on
			// top of the first.
			Signer signer = new Signer(ESign.ES_PDF, signed);
			signer.setPdfCustomMetaData(metadata);
			signed = sign(signer);
		}

		PropertiesManager.setPropertyInCache("crypto", "defaultmetadataentry", "ElectronicSignatureSample", null);
		PropertiesManager.setPropertyInCache("crypto", "pdfrawmetadatavalues", "true", null);
		try {
			EVerify v = EVerifyFormatterFactory.getFormatter(signed);
			v.verify(signed);
			assertEquals(2, v.getSignatures().size());
			for (int i = 0; i < 2; i++) {
				PdfCustomMetaData read = ((SignatureID) v.getSignatures().get(i)).getPdfCustomMetadata();
				// The signatures come back in the order they were made, each with its own ND
				// value.
				assertEquals("<ND>" + (i == 0 ? "11111111" : "22222222") + "</ND>", new String(read.getMetaData().get(0), StandardCharsets.UTF_8));
			}
		} finally {
			PropertiesManager.setPropertyInCache("crypto", "defaultmetadataentry", null, null);
			PropertiesManager.setPropertyInCache("crypto", "pdfrawmetadatavalues", null, null);
		}
	}

	/** A signer name with an ampersand is written escaped into the signature's XMP metadata. */
	@Test
	void metadataFromAMapIsEscaped() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("cry:namesigner", "Garcia & Hijos");
		// The ampersand must be written as &amp; inside the namesigner element.
		assertTrue(SignatureMetadataSchema.fromMap(params).toString().contains("<cry:namesigner>Garcia &amp; Hijos</cry:namesigner>"));
	}

	@Test
	void fileVerifiesWithPasswordOverload() throws Throwable {
		File file = File.createTempFile("firmado", ".pdf");
		// deleteOnExit removes the temporary file even when an assertion fails.
		file.deleteOnExit();
		Files.write(file.toPath(), sign(new Signer(ESign.ES_PDF, pdf("Contrato en fichero", null))));
		EVerifyPDF v = new EVerifyPDF(file.getPath());
		// The overload that takes a password is used on a file that has no password, and it must
		// still report integrity 1.
		v.verify(file.getPath(), "clave");
		assertEquals(1, ((SignatureID) v.getSignatures().get(0)).getIntegridad());
	}

	@Test
	void protectedPdfNeedsItsOwnerPassword() throws Throwable {
		byte[] protectedPdf = pdf("Confidencial", "usuario".getBytes());
		// Without the owner password, signing the protected PDF must fail.
		assertThrows(ESignFormatterException.class, () -> sign(new Signer(ESign.ES_PDF, protectedPdf)));

		Signer signer = new Signer(ESign.ES_PDF, protectedPdf);
		// This is the owner password that the pdf helper set on the protected document.
		signer.setPdfOwnerPassword("propietario");
		byte[] signed = sign(signer);
		assertEquals(1, SignVerifyTest.integrity(signed));
	}
}
