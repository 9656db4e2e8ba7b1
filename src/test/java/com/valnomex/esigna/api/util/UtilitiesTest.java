/*
 * Exercises the utility toolboxes against real files in a JUnit temporary folder and against
 * in-process HTTP servers on free local ports. The shared server helper records each request's
 * Transfer-Encoding header and body in a caller's list, so tests can check what the HTTP and SOAP
 * clients actually sent. Each test that starts a server stops it in finally. The test that relies
 * on the JVM-wide default Authenticator clears it there too, because both the server and the
 * authenticator would otherwise outlive the test. The date test writes the static date pattern
 * field of AppFormatter, which keeps that value for the rest of the JVM run.
 */
package com.valnomex.esigna.api.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.api.pdf.PdfToolsTest;
import com.valnomex.esigna.io.UrlConnector;

class UtilitiesTest {
	/**
	 * JUnit injects a fresh temporary folder for each test method and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * JAX-WS endpoint interface whose namespace matches the canned SOAP reply in the web service
	 * test, so the client proxy can read that reply's return element.
	 */
	@WebService(targetNamespace = "http://prueba.esigna/")
	public interface Eco {
		@WebMethod
		String eco(@WebParam(name = "texto") String texto);
	}

	/**
	 * Starts a server on a free loopback port (port 0) that answers every request on the given
	 * path with status 200, the given content type and the given body. Before answering, it
	 * appends the request to requests as the Transfer-Encoding header, then "|", then the body
	 * read as UTF-8; string concatenation turns an absent header into the text null. The caller
	 * reads the port from getAddress and must stop the server.
	 */
	private static HttpServer server(String path, String contentType, byte[] body, List<String> requests) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext(path, (HttpExchange ex) -> {
			requests.add(ex.getRequestHeaders().getFirst("Transfer-Encoding") + "|"
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", contentType);
			// A fixed length is given, so the response goes out with Content-Length rather than
			// chunked.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	@Test
	void copyOfAMissingFileReportsTheFailure() {
		// The source does not exist, so the copy must throw IOException.
		assertThrows(IOException.class, () -> FileToolbox.copy(dir.resolve("falta.bin").toString(), dir.resolve("copia.bin").toString()));
	}

	@Test
	void fileTypesAndFiles() throws Exception {
		// The extension is matched regardless of case, so .PDF maps like .pdf.
		assertEquals("application/pdf", FileToolbox.getMimeType("contrato.PDF"));
		// a.p7m is never created, so the description comes from the file name alone.
		assertEquals("Firma PKCS#7", FileToolbox.getFileTypeDescription(dir.resolve("a.p7m").toString()));
		// No extension, or an unknown one, gives an empty string rather than null.
		assertEquals("", FileToolbox.getMimeType("sin_extension"));
		assertEquals("", FileToolbox.getMimeType("fichero.desconocido"));
		String path = FileToolbox.concatPath(dir.toString(), "datos.bin");
		assertTrue(FileToolbox.saveToFile(path, new byte[] { 1, 2, 3 }));
		// The saved file is wrapped in a handler and read back through it, which proves the round
		// trip keeps the three bytes.
		DataHandler dh = FileToolbox.FileToDataHandler(new File(path));
		assertArrayEquals(new byte[] { 1, 2, 3 }, FileToolbox.DataHandlerToByteArray(dh));
		// The File overload also throws on a missing source.
		assertThrows(IOException.class, () -> FileToolbox.copy(new File(path + ".falta"), dir.resolve("copia.bin").toFile(), 0));

		byte[] pdf = Files.readAllBytes(PdfToolsTest.makePdf(dir, "mime.pdf", "mime").toPath());
		// Here the type is found from the PDF's bytes alone, with no file name.
		assertEquals("application/pdf", MimeToolbox.getMimeType(pdf));
		assertTrue(MimeToolbox.mimeTypeMatches(new File(Files.write(dir.resolve("x.pdf"), pdf).toString()), "application/pdf"));

		Files.createDirectories(dir.resolve("carpeta/sub"));
		Files.writeString(dir.resolve("carpeta/uno.txt"), "uno");
		Files.writeString(dir.resolve("carpeta/sub/dos.txt"), "dos");
		File zip = dir.resolve("carpeta.zip").toFile();
		// The two text files sit at different depths, so finding both shows that the subfolder is
		// walked too.
		assertTrue(new ZipToolbox(dir.resolve("carpeta").toFile(), zip).compress());
		try (ZipFile z = new ZipFile(zip)) {
			// Directory entries are left out of the count, leaving exactly the two files.
			assertEquals(2, z.stream().filter(e -> !e.isDirectory()).count());
		}
	}

	@Test
	void imagesAndPdfPagesAsImages() throws Exception {
		// Drawing one word in a 20-point font gives an image wider than it is tall.
		BufferedImage text = ImageToolbox.createTextImage("Firmado", new Font("Dialog", Font.PLAIN, 20), Color.WHITE, Color.BLACK);
		assertTrue(text.getWidth() > text.getHeight());
		File png = ImageToolbox.saveImageBuffer(new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB), dir.resolve("i.png").toString(), "png");
		// An 80 by 30 image comes back 30 by 80, so the rotation is a quarter turn.
		File rotated = ImageToolbox.rotateImage(png.getPath(), dir.resolve("r.png").toString());
		BufferedImage r = ImageIO.read(rotated);
		assertEquals(30, r.getWidth());
		assertEquals(80, r.getHeight());

		File pdf = PdfToolsTest.makePdf(dir, "dos.pdf", "pagina uno", "pagina dos");
		// With false, each page becomes its own JPEG byte array, so two pages give two entries.
		byte[][] jpgs = ImageToolbox.PDF2Imagen("jpg", pdf.getPath(), false);
		assertEquals(2, jpgs.length);
		assertNotNull(ImageIO.read(new ByteArrayInputStream(jpgs[1])));
		// With true and tif, all pages go into one multi-page TIFF at index 0; getNumImages(true)
		// scans the whole stream and counts both pages.
		byte[][] tiff = ImageToolbox.PDF2Imagen("tif", pdf.getPath(), true);
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff[0]))) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
		}
	}

	@Test
	void textsAndDates() {
		// The cipher text must not show the plain text, and decrypting must restore it exactly,
		// including the non-ASCII ñ on the next lines.
		String secret = StringToolbox.Encrypt("clave secreta");
		assertFalse(secret.contains("clave"));
		assertEquals("clave secreta", StringToolbox.Decrypt(secret));
		assertEquals("contrase\u00f1a", StringToolbox.Decrypt(StringToolbox.Encrypt("contrase\u00f1a")));
		assertEquals("contrase\u00f1a", TextUtils.decodeBase64(TextUtils.encodeBase64("contrase\u00f1a")));
		// Worked example at width 5: "the " takes four characters and adding "quick" would
		// overflow, so the line breaks after the space; "quick" and "brown" each fill five
		// characters on their own.
		assertEquals("the \nquick\nbrown\nfox", TextUtils.wrapWords("the quick brown fox", 5, "\n"));
		// At width 4 the trailing space counts: "a b " is exactly four characters and stays on one
		// line, while "one " and "two " each fill a line alone.
		assertEquals("one \na b \ntwo \nc", TextUtils.wrapWords("one a b two c", 4, "\n"));
		assertEquals("value", TextUtils.substringAfter("key=value", "="));
		// A separator of several characters, such as a namespace prefix, works the same way as a
		// single one.
		assertEquals("pie", TextUtils.substringAfter("ds:pie", "ds:"));
		// With true the padding goes on the left, so "42" becomes four characters with two leading
		// zeros.
		assertEquals("0042", StringToolbox.paddingString("42", 4, '0', true));

		Calendar day = new GregorianCalendar(2024, Calendar.AUGUST, 5);
		// The short pattern is day/month/year, with two-digit day and month.
		assertEquals("05/08/2024", AppFormatter.formatDate(day.getTime()));
		// The full text form follows the language: Spanish writes "de" before the month, while
		// Catalan elides it to d' before a vowel.
		assertEquals("5 de agosto de 2024", AppFormatter.formatDate(day.getTime(), AppFormatter.DATE_FORMAT_FULL_TEXT, "es"));
		assertEquals("5 d'agost de 2024", AppFormatter.formatDate(day.getTime(), AppFormatter.DATE_FORMAT_FULL_TEXT, "ca"));
		// The same 10:00 UTC shows as 11:00 in winter and 12:00 in summer, so formatting uses a
		// zone one hour ahead of UTC that applies daylight saving, not UTC itself.
		assertEquals("15/01/2024 11:00", AppFormatter.formatDatetime(Date.from(Instant.parse("2024-01-15T10:00:00Z")), AppFormatter.DATETIME_FORMAT_DMYHM_BSEP, "es"));
		assertEquals("05/08/2024 12:00", AppFormatter.formatDatetime(Date.from(Instant.parse("2024-08-05T10:00:00Z")), AppFormatter.DATETIME_FORMAT_DMYHM_BSEP, "es"));
		// The static field keeps this value for the rest of the JVM run. Parsing "05/08/2024" to
		// the expected day can only succeed if getDate does not parse with the dashed pattern
		// assigned here.
		AppFormatter.DATE_FORMAT_DMY = "dd-MM-yyyy"; // the built-in pattern, before the setting is read
		assertEquals(day.getTime(), AppFormatter.getDate("05/08/2024"));

		// The generator is built from seven strings; the check below expects the jar address to be
		// the library URL joined with the jar name.
		JnlpGenerator jnlp = new JnlpGenerator("com.valnomex.Main", "eSigna", "Valnomex", "http://localhost/", "Firma", "http://localhost/app", "http://localhost/app/lib");
		jnlp.setJars(new String[] { "esigna.jar" });
		jnlp.setArguments(new String[] { "-modo" });
		String xml = jnlp.generateJnlp();
		assertTrue(xml.contains("http://localhost/app/lib/esigna.jar"));
		assertTrue(xml.contains("com.valnomex.Main"));
		// At least one of the three checks must hold on the machine running the build.
		assertTrue(SystemToolbox.isLinux() || SystemToolbox.isWindows() || SystemToolbox.isMac());
	}

	@Test
	void urisResolveFilesAndAuthenticatedHttp() throws Exception {
		Path file = Files.writeString(dir.resolve("doc.txt"), "contenido");
		// A file URI is read from disk, a missing file gives null rather than an exception, and a
		// plain path without a scheme is accepted too.
		assertArrayEquals("contenido".getBytes(), UriToolbox.resolveUri(file.toUri().toString()));
		assertNull(UriToolbox.resolveUri(dir.resolve("noexiste.txt").toUri().toString()));
		assertArrayEquals("contenido".getBytes(), UriToolbox.resolveUri(file.toString()));
		assertArrayEquals("contenido".getBytes(), UriResolver.resolveBytes(file.toString()));

		List<String> requests = new ArrayList<String>();
		// One server serves both the open /doc path and the protected /privado path added below.
		HttpServer server = server("/doc", "text/plain", "remoto".getBytes(), requests);
		HttpContext ctx = server.createContext("/privado", ex -> {
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		// Only user ana with password secreto passes Basic authentication on /privado; the server
		// answers any other pair with 401.
		ctx.setAuthenticator(new BasicAuthenticator("esigna") {
			@Override
			public boolean checkCredentials(String user, String pwd) {
				return user.equals("ana") && pwd.equals("secreto");
			}
		});
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			assertArrayEquals("remoto".getBytes(), UriToolbox.resolveUri(base + "/doc"));
			// The 200 from /privado shows that these credentials reach the protected request even
			// though they are never passed to getResponseCode.
			AuthenticationToolbox.userPasswordAuthenticate("ana", "secreto");
			assertEquals(200, UriToolbox.getResponseCode(base + "/privado"));
		} finally {
			// Clears the JVM-wide default Authenticator, so these credentials do not answer
			// challenges in later tests.
			java.net.Authenticator.setDefault(null);
			server.stop(0);
		}
	}

	@Test
	void localFileUnderAFolderNamedHttpsIsReadFromDisk() throws Exception {
		// The path contains the text https, yet both resolvers must still treat the file URI as a
		// local file.
		Path file = Files.writeString(Files.createDirectories(dir.resolve("https")).resolve("doc.txt"), "contenido");
		assertArrayEquals("contenido".getBytes(), UriResolver.resolveBytes(file.toUri().toString()));
		assertArrayEquals("contenido".getBytes(), UriToolbox.resolveUri(file.toUri().toString()));
	}

	@Test
	void closingServerThatIgnoresRangesGivesTheBodyOnce() throws Exception {
		// The body is a 600000-byte pattern with a period of 251, which is not a power of two, so
		// any block repeated or dropped at a buffer boundary would change the array.
		byte[] body = new byte[600000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i % 251);
		}
		AtomicInteger calls = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/grande", ex -> {
			// Each response closes its connection, and the handler never reads a Range header, so
			// it always sends the whole body.
			ex.getResponseHeaders().set("Connection", "close");
			// From the fifth request on, the server answers 503 with no body, which caps how many
			// attempts a retrying client can make.
			if (calls.incrementAndGet() > 4) {
				ex.sendResponseHeaders(503, -1);
				ex.close();
				return;
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			} catch (IOException e) {
				// the client closed the connection early
			}
		});
		server.start();
		try {
			// The result must equal the body exactly once, with no part repeated from a second
			// full response.
			assertArrayEquals(body, UriResolver.resolveBytes("http://localhost:" + server.getAddress().getPort() + "/grande"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void binaryUrlDownloadKeepsItsBytes() throws Exception {
		// Mixed bytes served as application/octet-stream; the result must match byte for byte, so
		// any pass through a character decoding would break it.
		byte[] der = { 0x30, (byte) 0x82, (byte) 0xC3, (byte) 0xFF, 0x00, (byte) 0x80 };
		HttpServer server = server("/politica.der", "application/octet-stream", der, new ArrayList<String>());
		try {
			assertArrayEquals(der, UrlConnector.fetchUrlBytes("http://localhost:" + server.getAddress().getPort() + "/politica.der"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void urlDownloadReadsOnlyWebAddresses() throws Exception {
		Path policy = Files.write(dir.resolve("politica.der"), new byte[] { 0x30, 0x00 });
		// The file exists, yet its file URI gives null, because only web addresses are fetched.
		assertNull(UrlConnector.fetchUrlBytes(policy.toUri().toString()));
	}

	@Test
	void webServiceClientGetsUsernameTokenAndChunking() throws Exception {
		// A canned SOAP 1.1 reply whose return element holds hola, in the namespace of the Eco
		// interface.
		String response = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
				+ "<ns2:ecoResponse xmlns:ns2='http://prueba.esigna/'><return>hola</return></ns2:ecoResponse></soap:Body></soap:Envelope>";
		List<String> requests = new ArrayList<String>();
		HttpServer server = server("/eco", "text/xml", response.getBytes(StandardCharsets.UTF_8), requests);
		try {
			QName name = new QName("http://prueba.esigna/", "EcoService");
			QName portName = new QName("http://prueba.esigna/", "EcoPort");
			Service service = Service.create(name);
			service.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING, "http://localhost:" + server.getAddress().getPort() + "/eco");
			// The username token is configured on the Service before the port proxy exists, while
			// chunking is set on the proxy itself.
			JAXWSToolbox.configureUsernameTokenWSSecurity(service, "ana", "secreto");
			Eco port = service.getPort(portName, Eco.class);
			// false turns chunked streaming off, so the request must arrive with no
			// Transfer-Encoding header.
			JAXWSToolbox.stablishChunkedMode((BindingProvider) port, false);
			assertEquals("hola", port.eco("hola"));
			// Each recorded entry is header|body, and "null|" means the header was absent.
			String request = requests.get(0);
			assertTrue(request.startsWith("null|"), request);
			assertTrue(request.contains("<wsse:Username>ana</wsse:Username>"), request);
			// Only the end of the Password element is checked, so an attribute on its opening tag
			// does not matter; the password itself must travel as plain text.
			assertTrue(request.contains("secreto</wsse:Password>"), request);
		} finally {
			server.stop(0);
		}
	}
}
