/*
 * Builds app links of five slash-separated segments after URI_SCHEME with link(): action, token,
 * encoded server URL, encoded serialized AppConfig and encoded user URL. It parses them back with
 * ApplicationURL.parse. Each plain segment and each AppConfig field must survive the round trip,
 * for a socket and a polling configuration. Links without the config and user segments, or with
 * segments link() would not produce, are refused with ParseUrlException.
 */
package com.valnomex.esigna.plataforma.tokenvalidation.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.plataforma.tokenvalidation.client.exceptions.ParseUrlException;
import com.valnomex.esigna.plataforma.tokenvalidation.config.AppConfig;
import com.valnomex.esigna.plataforma.tokenvalidation.config.AppConfig.StatusCheckerType;

class ApplicationURLTest {

    static final String SERVER = "https://plataforma.example.org:8443/esigna";
    static final String USER = "http://usuario.example.org:8080/portal";

    @Test
    void parsesLinkIntoActionTokenServerConfigAndUser() throws Exception {
        AppConfig socket = new AppConfig();
        socket.setStatusCheckerType(StatusCheckerType.SOCKET);
        socket.setSocketPort(38300);
        socket.setLocale("es");

        ApplicationURL parsed = ApplicationURL.parse(link("sign", "tk-1", socket), false);

        assertEquals("sign", parsed.getAction());
        assertEquals("tk-1", parsed.getToken());
        assertEquals(SERVER, parsed.getServerURL());
        assertEquals(USER, parsed.getUserURL());
        // The checker type, port and locale come back through serialize, encode, decode and parse.
        assertEquals(StatusCheckerType.SOCKET, parsed.getAppConfig().getStatusCheckerType());
        assertEquals(38300, parsed.getAppConfig().getSocketPort());
        assertEquals("es", parsed.getAppConfig().getLocale());

        AppConfig polling = new AppConfig();
        polling.setStatusCheckerType(StatusCheckerType.POLLING);
        // A polling configuration with no port or locale set still parses.
        assertEquals(StatusCheckerType.POLLING,
                ApplicationURL.parse(link("verify", "tk-2", polling), false).getAppConfig().getStatusCheckerType());
    }

    @Test
    void refusesMalformedLink() throws Exception {
        // Only three segments, the config and user segments are missing.
        assertThrows(ParseUrlException.class, () -> ApplicationURL.parse("esigna://sign/tk-1/" + URLEncoder.encode(SERVER), false));
        // Five segments, as link() makes, so the refusal here comes from what the segments hold,
        // not from their count.
        assertThrows(ParseUrlException.class, () -> ApplicationURL.parse("esigna://sign/tk-1/bm90Y2lmcmFkbw/x/y", false));
    }

    static String link(String action, String token, AppConfig config) throws Exception {
        // URI_SCHEME is followed directly by the action, so any separator must be part of the
        // scheme; the URLs and config are encoded so their own slashes and colons cannot split
        // segments.
        return ApplicationURL.URI_SCHEME + action + "/" + token + "/" + URLEncoder.encode(SERVER) + "/" + URLEncoder.encode(config.serialize())
                + "/" + URLEncoder.encode(USER);
    }
}
