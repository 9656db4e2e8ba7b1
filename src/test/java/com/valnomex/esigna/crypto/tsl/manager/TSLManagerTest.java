/*
 * Tests TSLManager end to end. A trust list naming Signer.CA.cert is signed once with enveloped
 * XAdES, written with a tampered copy into a temporary directory, and served by TslHost. Each test
 * writes a tsl-config.xml pointing at some of these URLs, runs generateTSLs and checks one result
 * code per URL in config order; the good list must then yield a JKS store holding that
 * certificate. Unreachable lists use a port that was just freed, and the HTTPS case also checks
 * that the process-wide default socket factory is unchanged.
 */
package com.valnomex.esigna.crypto.tsl.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.Signer;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatter;
import com.valnomex.esigna.crypto.tsl.status.TSLGenerationResult;
import com.valnomex.esigna.stubs.tsl.TslHost;

/** Trust-service lists published on the stand-in host, signed (enveloped XAdES) by a key of a test CA that they list. */
public class TSLManagerTest {

	/**
	 * Static and shared by all tests, because publish runs once and writes into it.
	 */
	@TempDir
	static Path dir;
	static TslHost host;
	static byte[] signedList;

	@BeforeAll
	static void publish() throws Throwable {
		signedList = signedTrustList();
		Files.write(dir.resolve("tsl.xml"), signedList);
		Files.write(dir.resolve("tampered.xml"), tamperedTrustList(signedList));
		// Port 0 lets TslHost pick a free port; the URLs come from host.getUrl.
		host = new TslHost(dir.toFile(), 0);
	}

	/** A list of the test CA's service, signed by the key of the certificate it issued. */
	public static byte[] signedTrustList() throws Throwable {
		// One provider with one CA/QC service in granted status, whose digital identity is
		// Signer.CA.cert encoded in Base64; the list is signed with Signer.KEYS.
		String list = "<tsl:TrustServiceStatusList xmlns:tsl=\"http://uri.etsi.org/02231/v2#\" Id=\"TSL\" TSLTag=\"http://uri.etsi.org/19612/TSLTag\">"
				+ "<tsl:TrustServiceProviderList><tsl:TrustServiceProvider><tsl:TSPServices><tsl:TSPService><tsl:ServiceInformation>"
				+ "<tsl:ServiceTypeIdentifier>http://uri.etsi.org/TrstSvc/Svctype/CA/QC</tsl:ServiceTypeIdentifier>"
				+ "<tsl:ServiceName><tsl:Name xml:lang=\"es\">CA de prueba</tsl:Name></tsl:ServiceName>"
				+ "<tsl:ServiceDigitalIdentity><tsl:DigitalId><tsl:X509Certificate>" + Base64.getEncoder().encodeToString(Signer.CA.cert.getEncoded())
				+ "</tsl:X509Certificate></tsl:DigitalId></tsl:ServiceDigitalIdentity>"
				+ "<tsl:ServiceStatus>http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted</tsl:ServiceStatus>"
				+ "<tsl:StatusStartingTime>2020-01-01T00:00:00Z</tsl:StatusStartingTime>"
				+ "</tsl:ServiceInformation></tsl:TSPService></tsl:TSPServices></tsl:TrustServiceProvider></tsl:TrustServiceProviderList>"
				+ "</tsl:TrustServiceStatusList>";
		Signer signer = new Signer(ESign.ES_XADES, list.getBytes(StandardCharsets.UTF_8));
		// The signature is enveloped in the root element selected by this XPath.
		signer.setEnveloped("/tsl:TrustServiceStatusList", "");
		XadesFormatter formatter = new XadesFormatter(signer);
		// The data to be signed must be built before sign is called, and the signed document is
		// read only afterwards.
		formatter.buildDataToBeSigned();
		formatter.sign(Signer.KEYS.getPrivate());
		return formatter.getSignedDocBytes();
	}

	/** The signed list with a service status changed after signing. */
	public static byte[] tamperedTrustList(byte[] signed) {
		// Changes signed content without signing again, so the signature no longer matches and
		// verification must fail.
		return new String(signed, StandardCharsets.UTF_8).replace("Svcstatus/granted", "Svcstatus/withdrawn").getBytes(StandardCharsets.UTF_8);
	}

	/** A tsl-config.xml naming the lists at these addresses. */
	public static byte[] trustConfig(String... urls) {
		StringBuilder config = new StringBuilder("<TSLValnomexConfig>");
		for (String url : urls) {
			// One Resource per URL, all with the same code; results come back in this order.
			config.append("<Resource code=\"T\" url=\"").append(url).append("\"/>");
		}
		return config.append("</TSLValnomexConfig>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The trust store TSLManager wrote (password 123456). */
	public static KeyStore trustStore(File file) throws Exception {
		KeyStore jks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(file)) {
			jks.load(in, "123456".toCharArray());
		}
		return jks;
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	/**
	 * Rewrites the same config file on each call, so a manager sees only the URLs of its own test;
	 * lists and stores are written into the temporary directory.
	 */
	static TSLManager manager(String... urls) throws Exception {
		Path file = Files.write(dir.resolve("tsl-config.xml"), trustConfig(urls));
		return new TSLManager(file.toString(), dir.toString());
	}

	@Test
	void signedListGivesTrustStoreWithItsCA() throws Exception {
		TSLManager manager = manager(host.getUrl("tsl.xml"));
		List<TSLGenerationResult> results = manager.generateTSLs();
		assertEquals(1, results.size());
		assertEquals(TSLGenerationResult.TSL_GENERATION_OK_CODE, results.get(0).getMessageCode());

		// Builds the trust store file tsl-certs.jks in the output directory from the generated
		// lists.
		manager.updateJKSFromTSLConfig();
		// A non-null alias means the certificate is in the store.
		assertNotNull(trustStore(new File(dir.toFile(), "tsl-certs.jks")).getCertificateAlias(Signer.CA.cert));
	}

	@Test
	void tamperedAndUnreachableListsAreReported() throws Exception {
		int closedPort;
		// Binds a free port and closes it at once, so a connection to that port is refused and the
		// download fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		TSLManager manager = manager(host.getUrl("tampered.xml"), "http://localhost:" + closedPort + "/tsl/tsl.xml");
		List<TSLGenerationResult> results = manager.generateTSLs();
		assertEquals(2, results.size());
		// The tampered list downloads but is expected to report the verification error, while the
		// closed port gives the download error.
		assertEquals(TSLGenerationResult.TSL_GENERATION_ERROR_VERIFICATION_CODE, results.get(0).getMessageCode());
		assertEquals(TSLGenerationResult.TSL_GENERATION_ERROR_IN_DOWNLOAD_CODE, results.get(1).getMessageCode());
		// With no list verified there is nothing to build a store from, and null is expected.
		assertNull(manager.generateJKSFromTLS("123456"));
	}

	@Test
	void anHttpsListLeavesTheProcessTrustAsItWas() throws Exception {
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// An HTTPS address on the closed port: the download fails, and the point of the test is
		// whether trying HTTPS replaced the default factory.
		List<TSLGenerationResult> results = manager("https://localhost:" + closedPort + "/tsl/tsl.xml").generateTSLs();
		assertEquals(TSLGenerationResult.TSL_GENERATION_ERROR_IN_DOWNLOAD_CODE, results.get(0).getMessageCode());
		// Checked as the same object as before, not just an equal one.
		assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
	}
}
