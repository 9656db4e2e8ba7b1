/*
 * Checks that the language key in conf/esigna.properties, under the folder named by the exepath
 * property, picks the message bundles. restore puts back the Spanish setting, the saved JVM locale
 * and exepath after each test, because all three are process-wide.
 */
package com.valnomex.esigna.api.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageBundlesTest {
	private final Locale jvmDefault = Locale.getDefault();

	@AfterEach
	void restore() {
		new MessageBundles("es_ES");
		Locale.setDefault(jvmDefault);
		System.clearProperty("exepath");
	}

	/** A language setting without a country, as "en", is taken as that language. */
	@Test
	void languageWithoutCountry(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("conf"));
		Files.writeString(dir.resolve("conf/esigna.properties"), "language=en\n");
		System.setProperty("exepath", dir.toString());
		new MessageBundles();
		assertEquals("Update", MessageBundles.getBundle("MessagesGUI").getString("actualizacion"));
		// With only a language code, the default locale becomes that language with no country
		// part.
		new MessageBundles("ca");
		assertEquals(new Locale("ca"), Locale.getDefault());
	}
}
