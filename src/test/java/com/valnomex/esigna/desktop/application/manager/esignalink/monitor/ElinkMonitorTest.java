/*
 * Builds links the way the platform's pages send them and feeds them to ElinkMonitor. The checks
 * are: one parsed link is tracked as running by its token; the same token cannot be added twice;
 * an empty token is refused; finishing the token empties the monitor. link() is public static so
 * that other tests can reuse it to start the program with a real link.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnomex.esigna.plataforma.tokenvalidation.config.AppConfig;
import com.valnomex.esigna.plataforma.tokenvalidation.url.ApplicationURL;
import com.valnomex.esigna.plataforma.tokenvalidation.url.URLEncoder;
import com.valnomex.esigna.plataforma.tokenvalidation.url.URLEncoderTest;

import org.junit.jupiter.api.Test;

/** The link monitor's token checks, on links as the platform's pages send them. */
public class ElinkMonitorTest {

	/**
	 * Every link built here names this page, both for the key derivation of its server part and as
	 * its last segment.
	 */
	public static final String PAGE = "http://localhost/portal";

	/**
	 * A link {@code esigna://action/token/server/appConfig/page} as the platform sends it: its server part is
	 * key-derived from the page, which ApplicationURL.buildURL does behind the licence check (see URLEncoderTest).
	 */
	public static String link(String action, String token, String serverURL, AppConfig appConfig) throws Exception {
		// The five parts are joined with "/" after the scheme: the action, the raw token, the
		// key-derived server URL, and the URL-encoded serialised AppConfig and page.
		return ApplicationURL.URI_SCHEME + action + "/" + token + "/" + URLEncoderTest.encodeWithKeyDerivation(serverURL, PAGE)
				+ "/" + URLEncoder.encode(appConfig.serialize()) + "/" + URLEncoder.encode(PAGE);
	}

	@Test
	void repeatedOrEmptyTokenIsRefused() throws Throwable {
		AppConfig appConfig = new AppConfig();
		appConfig.setStatusCheckerType(AppConfig.StatusCheckerType.SOCKET);
		appConfig.setSocketPort(38300);
		String serverURL = "http://localhost:8080/esigna";
		String link = link("echo", "token-1", serverURL, appConfig);
		// Parsing must give back the plain server URL and the page, so the key derivation
		// round-trips.
		ApplicationURL parsed = ApplicationURL.parse(link, true);
		assertEquals(serverURL, parsed.getServerURL());
		assertEquals(PAGE, parsed.getUserURL());
		ElinkMonitor monitor = new ElinkMonitor();
		// After the link is accepted, its token is the first entry of the running list.
		monitor.onParseElinkTask(link, parsed);
		assertEquals("token-1", monitor.getRunningElinks().get(0));
		// A second link with a token that is still running throws ElinkMonitorInterruptException.
		assertThrows(ElinkMonitorInterruptException.class,
				() -> monitor.onParseElinkTask(link, ApplicationURL.parse(link, true)));
		String empty = link("echo", "", serverURL, appConfig);
		// An empty token is refused in the same way, even in an ApplicationURL built directly
		// rather than parsed.
		assertThrows(ElinkMonitorInterruptException.class,
				() -> monitor.onParseElinkTask(empty, new ApplicationURL("echo", serverURL, PAGE, "", appConfig)));

		// Finishing the token with code 0 removes it, so the monitor is empty again.
		monitor.onFinalizeElink("token-1", 0);
		assertTrue(monitor.isEmpty());
	}

}
