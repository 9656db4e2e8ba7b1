/*
 * Drives the running viewer's Verify and File menus end to end on one CMS-signed file passed to
 * the start. Setup installs the viewer, turns on CRL checking, issues a signer certificate whose
 * distribution point names a local HTTP server, and serves from it a CRL that the test authority
 * built for that certificate. The frame and the server are shared by every test, and the server is
 * stopped after all of them. Each test clicks menu items by their localized labels and checks the
 * dialog text, the saved file or the printed PDF.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import static com.valnomex.esigna.desktop.viewer.app.ViewerProgram.MESSAGES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.viewer.app.ViewerProgram;
import com.valnomex.esigna.desktop.viewer.app.eSignaApplication;

/** The Verify menu of the running viewer, on a signed file given to the start. */
class VerifyMenuTest {

	@TempDir
	static Path install;

	static eSignaApplication frame;

	/**
	 * Serves the authority's CRL at the URL written into the signer's certificate, so the
	 * revocation check fetches it over HTTP.
	 */
	static HttpServer crlServer;

	@AfterAll
	static void stop() {
		crlServer.stop(0);
	}

	@BeforeAll
	static void startWithASignedFile() throws Exception {
		ViewerProgram.install(install);
		// revocation checked as the options set it
		Files.writeString(install.resolve("conf/esigna.properties"),
				Files.readString(install.resolve("conf/esigna.properties")).replace("verifyCRL=false", "verifyCRL=true"));
		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		crlServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		String crlUrl = "http://localhost:" + crlServer.getAddress().getPort() + "/ca.crl";
		X509Certificate cert = ca.issue(keys, "CN=Firmante de pruebas,O=Pruebas,C=ES", Extension.cRLDistributionPoints,
				new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(
						new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl))), null, null) }));
		// Encoded once here, so every request to the context gets the same bytes.
		byte[] crl = ca.crl(cert).getEncoded();
		crlServer.createContext("/ca.crl", exchange -> {
			// Passing the length gives a fixed-length body; closing the exchange ends the
			// response.
			exchange.sendResponseHeaders(200, crl.length);
			exchange.getResponseBody().write(crl);
			exchange.close();
		});
		crlServer.start();
		Path file = Files.write(install.resolve("documento.txt.p7s"), ViewerProgram.cms(keys, cert, "texto firmado"));
		// Waiting for the signed text means each test starts with the file already shown.
		frame = ViewerProgram.start(file.toString());
		ViewerProgram.waitForText(frame, "texto firmado");
	}

	/** Extract saves the signed content where the user chooses. */
	@Test
	void extractSavesTheSignedContent() throws Exception {
		File saved = install.resolve("contenido.txt").toFile();
		ViewerProgram.click(frame, MESSAGES.getString("verificacion"), MESSAGES.getString("extraer"));
		// Answers the save dialog that Extract opens with this path.
		ViewerProgram.choose(saved);
		ViewerProgram.answer(MESSAGES.getString("extract.warn.ok"));
		assertEquals("texto firmado", Files.readString(saved.toPath(), StandardCharsets.UTF_8));
	}

	/** The revocation check reports the signer's certificate revoked by its authority's CRL. */
	@Test
	void revocationCheckReportsTheStatus() throws Exception {
		ViewerProgram.click(frame, MESSAGES.getString("verificacion"), MESSAGES.getString("verifyCRLMenuItem"));
		String shown = ViewerProgram.answer(MESSAGES.getString("verifyCRLMenuItem"));
		assertTrue(shown.contains(MESSAGES.getString("verifyCRLMenuItem.revocado")), shown);
	}

	/** The PDF417 view names the signer; Print on it prints that view on the printer (a PDF from the PDF printer). */
	@Test
	void pdf417ViewIsPrinted() throws Exception {
		ViewerProgram.click(frame, MESSAGES.getString("verificacion"), MESSAGES.getString("filePDF417"));
		String shown = ViewerProgram.waitForText(frame, "PDF417 - documento.txt.p7s");
		assertTrue(shown.contains("<strong>Firmante de pruebas"), shown);
		// Snapshot of the PDFs already present, so that print(before) returns only the ones this
		// Print produced.
		Set<Path> before = ViewerProgram.pdfs();
		ViewerProgram.click(frame, MESSAGES.getString("archivo"), MESSAGES.getString("imprimir"));
		assertEquals(1, ViewerProgram.print(before).size());
	}
}
