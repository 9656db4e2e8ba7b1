/*
 * Checks two utilities. EsignaLogger's alternative log methods are observed through a log4j
 * appender that collects events on the named category. StreamUtils copies a stream into a file as
 * Base64 and returns a digest of that text.
 */
package com.valnomex.esigna.api.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EsignaLoggerStreamUtilsTest {

	@Test
	void otherNamesOfTheLogMethodsReportTheirCaller() {
		List<LoggingEvent> events = new ArrayList<>();
		Logger category = Logger.getLogger("prueba.esignalogger");
		// DEBUG lets every level used below through on this category, whatever the root
		// configuration says.
		category.setLevel(Level.DEBUG);
		// The appender only records events, so the test can read level, message and throwable in
		// the order they were logged.
		category.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				events.add(event);
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		EsignaLogger log = EsignaLogger.getLogger2("prueba.esignalogger");
		log.logError("fallo", new IllegalStateException("x"));
		log.warning("aviso");
		log.error2("fallo con traza", new IllegalStateException("y"));

		String caller = "[metodo: otherNamesOfTheLogMethodsReportTheirCaller]";
		// Each message starts with the calling method in brackets, so this test method's own name
		// is expected, not a method inside the logger.
		assertEquals(caller, events.get(0).getRenderedMessage().substring(0, caller.length()));
		// warning is expected to map to log4j's WARN level.
		assertEquals(Level.WARN, events.get(1).getLevel());
		assertEquals(caller, events.get(1).getRenderedMessage().substring(0, caller.length()));
		// error2 hands the throwable to the backend
		assertNotNull(events.get(2).getThrowableInformation());
	}

	@Test
	void streamIsWrittenAsBase64WithTheDigestOfThatText(@TempDir Path dir) throws Exception {
		byte[] data = "hola mundo".getBytes(StandardCharsets.ISO_8859_1);
		File out = dir.resolve("datos.b64").toFile();
		byte[] digest = StreamUtils.copyToFileWithDigest(new ByteArrayInputStream(data), out.getPath(), "SHA-1");

		byte[] written = Files.readAllBytes(out.toPath());
		// Ten bytes encode to 16 characters ending in two padding signs; the digest is taken over
		// those 16 characters, not over the raw data.
		assertEquals("aG9sYSBtdW5kbw==", new String(written, StandardCharsets.ISO_8859_1));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(written), digest);
		// encodeBytes and decodeBytes must round-trip the data unchanged.
		assertArrayEquals(data, StreamUtils.decodeBytes(StreamUtils.encodeBytes(data)));
	}
}
