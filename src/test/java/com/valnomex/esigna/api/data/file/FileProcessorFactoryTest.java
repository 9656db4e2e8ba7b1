/*
 * Builds sample content of each format in memory and checks how FileProcessorFactory and
 * SignedFileProcessorFactory classify it. makeSigner creates one RSA key and self-signed
 * certificate that the CMS, signed PDF, XML signature and S/MIME builders share, so each builder
 * calls it, directly or through cmsGenerator, before it reads keys or cert. The tests compare the
 * type each factory reports with the expected constant, and check that a processor returns the
 * bytes it was given, even after another processor has been created.
 */
package com.valnomex.esigna.api.data.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

/** Recognition of each format on content this test makes: PDFs with iText, signatures with BouncyCastle and the JDK. */
class FileProcessorFactoryTest {
	/**
	 * Null until makeSigner first runs; that null check is the guard which makes every later call
	 * return at once and reuse the same pair.
	 */
	private static KeyPair keys;
	private static X509Certificate cert;

	private static void makeSigner() throws Exception {
		if (keys != null)
			return;
		// Registers the BouncyCastle provider before any key or certificate is built; thanks to
		// the guard above this runs only on the first call.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit RSA key; every signature built below uses SHA256withRSA with it.
		kpg.initialize(1024);
		keys = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=Firmante de prueba");
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
		// The certificate signs itself with its own private key: the same name is subject and
		// issuer, serial number 1, valid from 60000 ms (one minute) before now until 3600000 ms
		// (one hour) after.
		cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
				keys.getPublic()).build(signer));
	}

	/**
	 * Returns a new generator holding one SHA256withRSA signer info for cert and cert itself in
	 * its store; each caller chooses attached or detached content when it calls generate.
	 */
	private static CMSSignedDataGenerator cmsGenerator() throws Exception {
		makeSigner();
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		return gen;
	}

	static byte[] p7m(byte[] content) throws Exception {
		// Passing true encapsulates the content, so the encoded result carries both the given
		// bytes and the signature over them.
		return cmsGenerator().generate(new CMSProcessableByteArray(content), true).getEncoded();
	}

	/**
	 * Renders one paragraph into an unsigned PDF held in memory; the bytes are read only after
	 * close, which finishes writing the file.
	 */
	static byte[] pdf(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		com.lowagie.text.Document doc = new com.lowagie.text.Document();
		PdfWriter.getInstance(doc, out);
		doc.open();
		doc.add(new Paragraph(text));
		doc.close();
		return out.toByteArray();
	}

	/** A PDF with a detached CMS signature over its byte range. */
	static byte[] signedPdf() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The '\0' version argument keeps the PDF version of the source, and the stamper writes
		// the signed copy into out.
		PdfStamper stamper = PdfStamper.createSignature(new PdfReader(pdf("firmado")), out, '\0');
		PdfSignatureAppearance sap = stamper.getSignatureAppearance();
		PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
		dic.setDate(new PdfDate(Calendar.getInstance()));
		sap.setCryptoDictionary(dic);
		HashMap<PdfName, Integer> exclusion = new HashMap<PdfName, Integer>();
		// Reserves space for /Contents: 8192 bytes written as hex take 16384 characters, plus 2
		// for the enclosing angle brackets, giving 16386.
		exclusion.put(PdfName.CONTENTS, Integer.valueOf(8192 * 2 + 2));
		// preClose fixes the file layout with that space left open, so getRangeStream yields every
		// byte of the file except the reserved /Contents.
		sap.preClose(exclusion);
		// Passing false makes the signature detached: the CMS holds only the signature over the
		// byte range, not the range itself.
		byte[] cms = cmsGenerator().generate(new CMSProcessableByteArray(sap.getRangeStream().readAllBytes()), false).getEncoded();
		PdfDictionary contents = new PdfDictionary();
		// Arrays.copyOf gives exactly 8192 bytes, zero-filled past the end of the CMS, so its hex
		// form fills the 16384 characters preClose reserved.
		contents.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(cms, 8192)).setHexWriting(true));
		sap.close(contents);
		return out.toByteArray();
	}

	/**
	 * Builds a DOM with a factura root element, signs it with an enveloped XML signature using the
	 * key from makeSigner, and serialises the result.
	 */
	static byte[] xmldsig() throws Exception {
		makeSigner();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("factura")).setTextContent("100 EUR");
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		// The signature element is appended inside the document element and signed with the
		// private key.
		DOMSignContext ctx = new DOMSignContext(keys.getPrivate(), doc.getDocumentElement());
		ctx.setDefaultNamespacePrefix("ds");
		// SignedInfo uses inclusive canonicalization and RSA with SHA-256, with a single reference
		// to the whole document (empty URI) digested with SHA-256 after the enveloped transform
		// leaves the signature element out of the digested content.
		fac.newXMLSignature(fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
				Collections.singletonList(fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
						Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null))),
				null).sign(ctx);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An identity transformer writes the signed DOM out as bytes.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/**
	 * Wraps a text part in a multipart/signed structure made with the same key and certificate,
	 * then writes it as a complete MIME message with headers.
	 */
	static byte[] smime() throws Exception {
		makeSigner();
		SMIMESignedGenerator gen = new SMIMESignedGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		MimeBodyPart part = new MimeBodyPart();
		part.setText("Mensaje firmado");
		MimeMultipart signed = gen.generate(part);
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setSubject("S/MIME");
		msg.setContent(signed, signed.getContentType());
		// saveChanges fills in the message headers from the multipart content before writeTo
		// serialises the message.
		msg.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		msg.writeTo(out);
		return out.toByteArray();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void recognisesEachFormat() throws Exception {
		// An eight-byte header followed by zeros up to 512 bytes; Arrays.copyOf supplies the zero
		// padding.
		byte[] word = Arrays.copyOf(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 }, 512);
		// Each row pairs content with the type constant expected from FileProcessorFactory; -1 is
		// the type expected for plain text that matches no format.
		Object[][] cases = {
				{ xmldsig(), FileProcessorFactory.FILE_XML_DSIG },
				{ p7m(bytes("contenido")), FileProcessorFactory.FILE_PKCS7 },
				{ bytes("<?xml version=\"1.0\"?><pedido><linea/></pedido>"), FileProcessorFactory.FILE_XML },
				{ pdf("texto"), FileProcessorFactory.FILE_PDF },
				{ signedPdf(), FileProcessorFactory.FILE_SIGNED_PDF },
				{ word, FileProcessorFactory.FILE_WORD },
				{ bytes("<html><head><title>t</title></head><body>hola</body></html>"), FileProcessorFactory.FILE_HTML },
				{ bytes("<F64><NOMFIC>f.txt</NOMFIC><FACB64>aG9sYQ==</FACB64></F64>"), FileProcessorFactory.FILE_SIGNED_F64 },
				{ bytes("texto sin formato conocido"), -1 } };
		// The message of each assertion is the chosen processor's class name, so a failing row
		// shows which processor was picked; getData must return the input bytes unchanged.
		for (Object[] c : cases) {
			FileProcessor p = FileProcessorFactory.getFileProcessor((byte[]) c[0]);
			assertEquals(c[1], p.getType(), p.getClass().getSimpleName());
			assertArrayEquals((byte[]) c[0], p.getData());
		}
	}

	@Test
	void recognisesSignedFormats() throws Exception {
		// Rows hold content, the type expected from SignedFileProcessorFactory and, where not
		// null, the expected extension; both the signed and the unsigned PDF must report pdf.
		Object[][] cases = {
				{ smime(), FileProcessorFactory.FILE_SMIME, null },
				{ p7m(bytes("contenido")), FileProcessorFactory.FILE_PKCS7, null },
				{ bytes("<F64><NOMFIC>f.txt</NOMFIC><FACB64>aG9sYQ==</FACB64></F64>"), FileProcessorFactory.FILE_SIGNED_F64, null },
				{ xmldsig(), FileProcessorFactory.FILE_XML_DSIG, null },
				{ signedPdf(), FileProcessorFactory.FILE_SIGNED_PDF, "pdf" },
				{ pdf("sin firma"), FileProcessorFactory.FILE_PDF, "pdf" },
				{ bytes("<html><body/></html>"), -1, null } };
		for (Object[] c : cases) {
			FileProcessor p = SignedFileProcessorFactory.getFileProcessor((byte[]) c[0]);
			assertEquals(c[1], p.getType(), p.getClass().getSimpleName());
			// The extension is checked only for rows that give one.
			if (c[2] != null)
				assertEquals(c[2], p.getTypeExtension());
		}
	}

	@Test
	void processorWritesAndReadsItsContent() throws Exception {
		// The non-ASCII character checks that getFileText decodes the UTF-8 bytes rather than
		// losing that character.
		byte[] xml = bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?><pedido>año</pedido>");
		FileProcessor p = FileProcessorFactory.getFileProcessor(xml);
		assertEquals("text/xml", p.getMimeType());
		assertTrue(p.getFileText().contains("año"));
		// createTempFile writes the processor's bytes to a new file whose name ends in the given
		// extension; the test reads it back and then deletes it.
		String tmp = p.createTempFile(p.getTypeExtension());
		assertTrue(tmp.endsWith(".xml"));
		assertArrayEquals(xml, Files.readAllBytes(Paths.get(tmp)));
		Files.delete(Paths.get(tmp));
	}

	@Test
	void eachProcessorKeepsItsOwnContent() throws Exception {
		byte[] xml = bytes("<?xml version=\"1.0\"?><pedido/>");
		FileProcessor p = FileProcessorFactory.getFileProcessor(xml);
		// Creating a second processor, for a PDF, must not change the bytes held by the first one.
		FileProcessorFactory.getFileProcessor(pdf("otro"));
		assertArrayEquals(xml, p.getData());
	}
}
