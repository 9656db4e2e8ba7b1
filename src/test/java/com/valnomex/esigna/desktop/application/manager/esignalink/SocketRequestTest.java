package com.valnomex.esigna.desktop.application.manager.esignalink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The page's status request, as the socket notifier reads it. */
class SocketRequestTest {

	@Test
	void aPairThatIsOnlyAnEqualsSignIsSkipped() throws Exception {
		SocketRequest request = SocketRequest.create("GET /?=&token=abc HTTP/1.1\r\nHost: localhost\r\n\r\n");
		assertEquals("abc", request.getParameter("token"));
	}

}
