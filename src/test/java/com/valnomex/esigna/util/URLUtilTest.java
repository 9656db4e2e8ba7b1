/*
 * Writes a local file and checks that getURLAsByteArray gives null for its file: URI instead of
 * returning its bytes.
 */
package com.valnomex.esigna.util;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class URLUtilTest {
	@TempDir
	Path dir;

	@Test
	void downloadReadsOnlyWebAddresses() throws Exception {
		Path policy = Files.write(dir.resolve("politica.xml"), "<politica/>".getBytes());
		assertNull(URLUtil.getURLAsByteArray(policy.toUri().toString()));
	}
}
