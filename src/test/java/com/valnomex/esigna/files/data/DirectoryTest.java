/*
 * Tests Directory, a file search set up through setters and run by seek(), which returns paths
 * relative to the base folder. The first test builds a temporary tree: two PDFs and a text file at
 * the top, and one PDF in a subfolder back-dated ten days. It then narrows the results by include
 * pattern, date window, size range, case sensitivity, exclude pattern and subfolder depth. The
 * second test shows that seek() gives null when no base folder is set.
 */
package com.valnomex.esigna.files.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files of a folder found by name pattern, date and size.
 */
class DirectoryTest {

	/**
	 * Milliseconds in one day, used to back-date a file and to set a date ceiling.
	 */
	static final long DAY = 86_400_000L;

	/**
	 * Copies the raw list from seek() into a typed list and sorts it, so the assertions do not
	 * depend on the order in which the folder is walked.
	 */
	static List<String> sorted(ArrayList found) {
		List<String> names = new ArrayList<>(found);
		Collections.sort(names);
		return names;
	}

	@Test
	void filesAreFoundByPatternDateAndSize(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("acta.pdf"), new byte[100]);
		Files.write(dir.resolve("FACTURA.PDF"), new byte[300]);
		Files.write(dir.resolve("nota.txt"), new byte[10]);
		Files.createDirectories(dir.resolve("2023"));
		Path old = Files.write(dir.resolve("2023").resolve("contrato.pdf"), new byte[200]);
		// Back-dating this file by ten days lets the date filters tell it apart from the three
		// files written today.
		old.toFile().setLastModified(System.currentTimeMillis() - 10 * DAY);
		// The expected path uses the platform separator, because seek() returns subfolder paths
		// that way.
		String sub = "2023" + File.separator + "contrato.pdf";

		Directory search = new Directory();
		search.setBaseDir(dir.toString());
		search.setIncludes(new String[] { "*.pdf" });
		// Matching ignores case by default, so FACTURA.PDF matches *.pdf, and subfolders are
		// searched. In String order digits sort before upper case and upper case before lower
		// case.
		assertEquals(Arrays.asList(sub, "FACTURA.PDF", "acta.pdf"), sorted(search.seek()));

		// files of today, from 100 to 250 bytes
		search = new Directory();
		search.setBaseDir(dir.toString());
		search.setIncludes(new String[] { "*.pdf" });
		search.setMinDate(new Date());
		search.setMinLength(100L);
		// acta.pdf is exactly 100 bytes and is kept, so the minimum is inclusive. FACTURA.PDF
		// (300) is over 250, and the back-dated file fails the date, which the expected list
		// treats as a whole day.
		search.setMaxLength(250L);
		assertEquals(Arrays.asList("acta.pdf"), sorted(search.seek()));

		// with the case of the pattern; then only the old ones; then without the folder of 2023
		search = new Directory();
		search.setBaseDir(dir.toString());
		search.setCaseSensitive(true);
		search.setIncludes(new String[] { "*.pdf" });
		// With case-sensitive matching FACTURA.PDF no longer matches *.pdf.
		assertEquals(Arrays.asList(sub, "acta.pdf"), sorted(search.seek()));
		// A ceiling five days back keeps only the file dated ten days back.
		search.setMaxDate(new Date(System.currentTimeMillis() - 5 * DAY));
		assertEquals(Arrays.asList(sub), sorted(search.seek()));
		// The exclude uses a forward slash, yet the expected empty result shows it removes the
		// subfolder file.
		search.setExcludes(new String[] { "2023/**" });
		assertEquals(0, search.seek().size());

		// only the top folder
		search = new Directory();
		search.setSubdirectories(false);
		search.setBaseDir(dir.toString());
		search.setIncludes(new String[] { "*.txt" });
		assertEquals(Arrays.asList("nota.txt"), sorted(search.seek()));
	}

	@Test
	void aSearchWithoutAFolderGivesNoList() {
		Directory search = new Directory();
		search.setIncludes(new String[] { "*.pdf" });
		// Without a base folder the result is null rather than an empty list, so callers must
		// check for null.
		assertNull(search.seek());
	}
}
