/*
 * Checks how the running viewer opens signed files through its File menu: unsigned, altered,
 * XAdES, CMS and XML-DSig files, printing, and a second open. One viewer frame is installed and
 * started once and shared by every test, so what one test opens stays loaded when the next one
 * runs. Files are written into the temporary install folder and passed to the first menu's open
 * handler, or chosen through File > Open. The tests then wait for the frame to show a given text
 * and check the signature details shown in it. ViewerProgram supplies the install, signing,
 * clicking, waiting and printer helpers.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import static com.valnomex.esigna.desktop.viewer.app.ViewerProgram.MESSAGES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSignerTest;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.viewer.app.ViewerProgram;
import com.valnomex.esigna.desktop.viewer.app.eSignaApplication;

/** The File menu's open of the running viewer on files whose signature is missing or broken. */
class ViewerMenuTest {

	/**
	 * One folder for all tests; it is both the viewer's install and the place where the test files
	 * are written.
	 */
	@TempDir
	static Path install;

	/**
	 * Started once in start and reused by every test.
	 */
	static eSignaApplication frame;

	@BeforeAll
	static void start() throws Exception {
		// The install is made before start, so the viewer runs from the temporary folder.
		ViewerProgram.install(install);
		frame = ViewerProgram.start();
	}

	/**
	 * Calls the first menu's handler directly with the path, bypassing the file chooser.
	 */
	static void open(Path file) {
		((ViewerMenu) frame.getJMenuBar().getMenu(0)).onAction(file.toString());
	}

	/** A file named as signed (.esig) that holds no signature is refused. */
	@Test
	void aFileThatIsNotSignedIsRefused() throws Exception {
		// The .esig name claims a signature that the content does not have.
		open(Files.writeString(install.resolve("carta.txt.esig"), "sin firma"));
		// Expects the viewer to show the message under send.error1, and answers it so the next
		// test is not blocked.
		ViewerProgram.answer(MESSAGES.getString("send.error1"));
	}

	/** A signature whose signed content was altered is shown as not valid. */
	@Test
	void aCorruptSignatureIsShownNotValid() throws Exception {
		// A throwaway authority issues the signer's certificate for the key pair made on the next
		// line.
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		byte[] signed = ViewerProgram.cms(keys, ca.issue(keys, "CN=Firmante de pruebas,O=Pruebas,C=ES"), "texto firmado");
		// ISO-8859-1 maps each byte to one char, so the index found in the string is the byte
		// offset of the signed text inside the CMS.
		int at = new String(signed, StandardCharsets.ISO_8859_1).indexOf("texto firmado");
		// Changing one letter of the signed content keeps the structure readable but breaks the
		// digest, so the signature must be shown as invalid.
		signed[at] = 'T';
		open(Files.write(install.resolve("alterado.txt.p7s"), signed));
		// The altered text, now starting with a capital T, is what the viewer displays.
		String shown = ViewerProgram.waitForText(frame, "Texto firmado");
		assertTrue(shown.contains(MESSAGES.getString("invalida")), shown);
	}

	/** A XAdES file made by the signer opens with its signature listed, not as invalid. */
	@Test
	void aXadesFileOpensWithItsSignature() throws Exception {
		// The signer from DocumentSignerTest gets a small XML document as its content.
		DocumentSigner signer = DocumentSignerTest.signer("<doc><p>Texto de prueba</p></doc>".getBytes(StandardCharsets.UTF_8), "text/xml");
		signer.setFormat("XADES");
		open(Files.write(install.resolve("documento.xml.xsig"), DocumentSignerTest.signBehindLicence(signer)));
		// Signer CA is waited for as the name the viewer lists for this signer.
		String shown = ViewerProgram.waitForText(frame, "Signer CA");
		assertTrue(shown.contains("Signer CA") && !shown.contains(MESSAGES.getString("invalida")), shown);
	}

	/** A CMS and an XML-DSig file list their signer's name, unit and position, and the digest of the signature value; the XML-DSig file prints. */
	@Test
	void theSignerIsShown() throws Exception {
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		// The T attribute carries the position and O the unit, which the viewer should show as
		// Cargo and Unidad.
		X509Certificate cert = ca.issue(keys, "CN=Ana Garcia,T=Jefa de Area,O=Empresa Ejemplo,C=ES");
		open(Files.write(install.resolve("firmante.txt.p7s"), ViewerProgram.cms(keys, cert, "texto de Ana")));
		String shown = ViewerProgram.waitForText(frame, "texto de Ana");
		assertTrue(shown.contains("Ana Garcia") && shown.contains("Unidad: Empresa Ejemplo") && shown.contains("Cargo: Jefa de Area"), shown);

		// An enveloped XML-DSig is built by hand with the JDK API: the empty reference URI covers
		// the whole document, and the enveloped transform leaves out the signature element itself.
		Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("carta")).setTextContent("carta de Ana");
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		XMLSignature xmlSig = fac.newXMLSignature(fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
				Collections.singletonList(fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
						Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null))),
				kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert)))));
		// Signing appends the Signature element inside the root element.
		xmlSig.sign(new DOMSignContext(keys.getPrivate(), doc.getDocumentElement()));
		Path xml = install.resolve("firmante.xml.xsig");
		// The signed DOM is serialized with an identity transform to the .xsig file that is opened
		// next.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml.toFile()));
		open(xml);
		shown = ViewerProgram.waitForText(frame, "carta de Ana");
		// The viewer is expected to show the SHA-1 digest of the raw signature value, Base64
		// encoded, so the test computes the same value from the signature it made.
		String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(xmlSig.getSignatureValue().getValue()));
		assertTrue(shown.contains("Ana Garcia") && shown.contains("Unidad: Empresa Ejemplo") && shown.contains(digest), shown);
		// PDFs already present are noted, so print can return only the files made by this print.
		Set<Path> before = ViewerProgram.pdfs();
		ViewerProgram.click(frame, MESSAGES.getString("archivo"), MESSAGES.getString("imprimir"));
		// One new PDF from the PDF printer means exactly one print job.
		assertEquals(1, ViewerProgram.print(before).size());
	}

	/** Print on a signed file opened by File > Open gives one job on the printer (a PDF from the PDF printer). */
	@Test
	void printGivesOneJob() throws Exception {
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		Path file = Files.write(install.resolve("imprimir.txt.p7s"), ViewerProgram.cms(keys, ca.issue(keys, "CN=Ana Garcia,C=ES"), "texto para imprimir"));
		ViewerProgram.click(frame, MESSAGES.getString("archivo"), MESSAGES.getString("abrir"));
		// Answers the file chooser opened by File > Open with the signed file.
		ViewerProgram.choose(file.toFile());
		ViewerProgram.waitForText(frame, "texto para imprimir");
		AtomicInteger fired = new AtomicInteger();
		// The extra listener counts how often the print item fires, so a double fire would show up
		// even if only one PDF were made.
		ViewerProgram.item(frame, MESSAGES.getString("archivo"), MESSAGES.getString("imprimir")).addActionListener(e -> fired.incrementAndGet());
		Set<Path> before = ViewerProgram.pdfs();
		ViewerProgram.click(frame, MESSAGES.getString("archivo"), MESSAGES.getString("imprimir"));
		assertEquals(1, ViewerProgram.print(before).size());
		assertEquals(1, fired.get());
	}

	/** Opening the next file keeps the hidden files beside the one shown before, in a folder whose name holds a tilde. */
	@Test
	void hiddenFilesBesideTheLastFileAreKept() throws Exception {
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		X509Certificate cert = ca.issue(keys, "CN=Ana Garcia,C=ES");
		// The folder name holds a tilde, like a short DOS-style name.
		Path folder = Files.createDirectories(install.resolve("copia~1"));
		// A hidden dot file beside the first signed file must survive when the viewer moves on to
		// the next file.
		Path notes = Files.writeString(folder.resolve(".notas"), "notas");
		open(Files.write(folder.resolve("primero.txt.p7s"), ViewerProgram.cms(keys, cert, "primer texto")));
		ViewerProgram.waitForText(frame, "primer texto");
		open(Files.write(install.resolve("segundo.txt.p7s"), ViewerProgram.cms(keys, cert, "segundo texto")));
		ViewerProgram.waitForText(frame, "segundo texto");
		assertTrue(Files.exists(notes));
	}
}
