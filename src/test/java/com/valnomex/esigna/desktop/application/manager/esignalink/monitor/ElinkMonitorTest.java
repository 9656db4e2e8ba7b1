package com.valnomex.esigna.desktop.application.manager.esignalink.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.api.crypto.cipher.ECipher;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.plataforma.tokenvalidation.config.AppConfig;
import com.valnomex.esigna.plataforma.tokenvalidation.url.ApplicationURL;
import com.valnomex.esigna.plataforma.tokenvalidation.url.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

/** The link monitor's token checks, on links as the platform's pages send them. */
public class ElinkMonitorTest {

	public static final String PAGE = "http://localhost/portal";

	/**
	 * A link {@code esigna://action/token/server/appConfig/page} as the platform sends it. The platform's
	 * ApplicationURL.buildURL derives the server part's key behind the licence check of CipherPadding, so this begins
	 * behind it: the same cipher layers, through ECipher and URLEncoder's key.
	 */
	public static String link(String action, String token, String serverURL, AppConfig appConfig) throws Exception {
		String transformation = "AES/ECB/PKCS5Padding";
		byte[] derived = ECipher.generatePBKD(serverURL, ECipher.PASSWORD_KEY_DERIVED_FUNCTION2_WITH_MAC_SHA1,
				ECipher.generateRandomSalt(), 2, 256);
		String layers = Conversions.bytesToBase64(ECipher.encryptAndEncode(serverURL.getBytes("UTF-8"), derived, "AES",
				transformation)) + "#" + Conversions.bytesToBase64(derived);
		String server = Base64.encodeBase64URLSafeString(ECipher.encryptAndEncode(layers.getBytes(), new byte[16], "AES",
				transformation));
		return ApplicationURL.URI_SCHEME + action + "/" + token + "/" + server + "/" + URLEncoder.encode(appConfig.serialize())
				+ "/" + URLEncoder.encode(PAGE);
	}

	@Test
	void repeatedOrEmptyTokenIsRefused() throws Throwable {
		AppConfig appConfig = new AppConfig();
		appConfig.setStatusCheckerType(AppConfig.StatusCheckerType.SOCKET);
		appConfig.setSocketPort(38300);
		String serverURL = "http://localhost:8080/esigna";
		assertThrows(Exception.class, () -> new ApplicationURL("echo", serverURL, PAGE, "token-1", appConfig).buildURL(),
				"building a link passes the licence check");

		String link = link("echo", "token-1", serverURL, appConfig);
		ApplicationURL parsed = ApplicationURL.parse(link, true);
		assertEquals(serverURL, parsed.getServerURL());
		assertEquals(PAGE, parsed.getUserURL());
		ElinkMonitor monitor = new ElinkMonitor();
		monitor.onParseElinkTask(link, parsed);
		assertEquals("token-1", monitor.getRunningElinks().get(0));
		assertThrows(ElinkMonitorInterruptException.class,
				() -> monitor.onParseElinkTask(link, ApplicationURL.parse(link, true)));
		String empty = link("echo", "", serverURL, appConfig);
		assertThrows(ElinkMonitorInterruptException.class,
				() -> monitor.onParseElinkTask(empty, new ApplicationURL("echo", serverURL, PAGE, "", appConfig)));

		monitor.onFinalizeElink("token-1", 0);
		assertTrue(monitor.isEmpty());
	}

}
