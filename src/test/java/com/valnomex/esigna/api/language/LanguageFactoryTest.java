/*
 * Checks that the language chosen through a LanguageFactory constructor decides which UtilMessages
 * bundle the static getRsBundle returns and which locale getDefaultIdioma reports. The language is
 * set either by constant or by the language key in conf/esigna.properties under exepath. Because
 * the choice outlives the instance, restore resets Castilian, the JVM locale and exepath after
 * each test.
 */
package com.valnomex.esigna.api.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageFactoryTest {
	private final Locale jvmDefault = Locale.getDefault();

	@AfterEach
	void restore() {
		new LanguageFactory(LanguageFactory.CASTELLANO);
		Locale.setDefault(jvmDefault);
		System.clearProperty("exepath");
	}

	@Test
	void bundlesFollowTheChosenLanguage() {
		new LanguageFactory(LanguageFactory.CASTELLANO);
		assertEquals("Cancelar", LanguageFactory.getRsBundle("UtilMessages").getString("cancelar"));
		new LanguageFactory(LanguageFactory.CATALAN);
		assertEquals(new Locale("ca", "ES"), LanguageFactory.getDefaultIdioma());
		assertEquals("Cancel·lar", LanguageFactory.getRsBundle("UtilMessages").getString("cancelar"));
		// An unknown bundle name is expected to fail with MissingResourceException rather than
		// return null.
		assertThrows(MissingResourceException.class, () -> LanguageFactory.getRsBundle("NoExiste"));
	}

	@Test
	void languageSettingOfTheInstallFolder(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("conf"));
		Files.writeString(dir.resolve("conf/esigna.properties"), "language=ca_ES\n");
		System.setProperty("exepath", dir.toString());
		// The no-argument constructor takes the language from the folder named by exepath, here
		// ca_ES, so the Catalan text is expected.
		new LanguageFactory();
		assertEquals("Acceptar", LanguageFactory.getRsBundle("UtilMessages").getString("aceptar"));
	}
}
