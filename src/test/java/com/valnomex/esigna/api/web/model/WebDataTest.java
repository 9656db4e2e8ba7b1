/*
 * Checks web-layer model classes in isolation: the session listener that deletes a session's
 * temporary files, the per-thread request info holder, form rows, and the JAXB registry of the
 * response type. The first test sets a base path through PropertiesManager and registers a
 * temporary folder before firing sessionDestroyed. The second test clears the thread's request
 * info in finally, so the test thread carries nothing into later tests.
 */
package com.valnomex.esigna.api.web.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.web.forms.Field;
import com.valnomex.esigna.api.web.forms.Row;
import com.valnomex.esigna.ws.jaxb.esignaresponse.ObjectFactory;

class WebDataTest {

	@Test
	void endedSessionLeavesNoTempFiles(@TempDir Path dir) throws Exception {
		// webAppBasePath points to a subfolder that is never created; the temporary folder itself
		// is registered separately below.
		PropertiesManager.setPropertyInCache("server", "webAppBasePath", dir.resolve("webapp").toString(), null);
		// Two entries carry the session id SES42, one as a file name suffix and one as a folder
		// prefix. The SES7 file belongs to another session and must survive.
		Path mine = Files.writeString(dir.resolve("informe_SES42.pdf"), "x");
		Files.createDirectories(dir.resolve("SES42_firmas"));
		Path other = Files.writeString(dir.resolve("informe_SES7.pdf"), "y");
		TempFilesWatcher.watchDirectory(dir.toFile());
		assertTrue(TempFilesWatcher.isWatchedDirectory(dir.toString()));
		// A dynamic proxy implements HttpSession; getId returns SES42 and every other method
		// returns null.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> method.getName().equals("getId") ? "SES42" : null);
		// A fresh listener instance still sees the folder registered through the static call
		// above, so the watched list is shared static state.
		new TempFilesWatcher().sessionDestroyed(new HttpSessionEvent(session));
		assertFalse(Files.exists(mine));
		assertFalse(Files.exists(dir.resolve("SES42_firmas")));
		assertTrue(Files.exists(other));
	}

	@Test
	void requestInfoBelongsToItsThread() throws Exception {
		RequestInfo ri = new RequestInfo();
		ri.setIdUser(5);
		ThreadRequestInfoManager.setRequestInfo(ri);
		try {
			RequestInfo[] inOther = new RequestInfo[1];
			// Another thread reads the holder and must see null; join makes its write visible
			// before the check.
			Thread t = new Thread(() -> inOther[0] = ThreadRequestInfoManager.getRequestInfo());
			t.start();
			t.join();
			assertNull(inOther[0]);
			assertEquals(5, ThreadRequestInfoManager.getRequestInfo().getIdUser());
		} finally {
			// Resets the holder, so the value does not remain on this thread.
			ThreadRequestInfoManager.setRequestInfo(null);
		}
	}

	@Test
	void rowsHoldTheirFields() {
		Row row = new Row();
		// The array is set first; the indexed setter then places a field with the given key and
		// value at slot 1.
		row.setFields(new Field[2]);
		row.setFields(1, "importe", 100);
		assertEquals("importe", row.getFields()[1].getKey());
		assertEquals(100, row.getFields()[1].getValue());
	}

	@Test
	void responseRegistryMarshals() throws Exception {
		StringWriter xml = new StringWriter();
		// An empty response marshals to a self-closed root element named eSignaResponse.
		JAXBContext.newInstance(ObjectFactory.class).createMarshaller().marshal(new ObjectFactory().createESignaResponse(), xml);
		assertTrue(xml.toString().contains("<eSignaResponse/>"));
	}
}
