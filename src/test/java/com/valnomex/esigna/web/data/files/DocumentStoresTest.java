package com.valnomex.esigna.web.data.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.factura.data.files.InvoiceStore;

/**
 * The stores on disk under the folders of server.properties, here pointed at a temporary folder.
 */
class DocumentStoresTest {

	static final String[] KEYS = { "storeBasePath", "docsBaseFolder", "webAppBasePath", "viewBaseFolder" };

	@TempDir
	Path dir;
	final Map<String, String> before = new HashMap<>();

	@BeforeEach
	void pointTheStoresAtTheTemporaryFolder() {
		for (String key : KEYS) {
			before.put(key, PropertiesManager.getProperty("server", key));
		}
		PropertiesManager.setPropertyInCache("server", "storeBasePath", dir.resolve("data").toString(), null);
		PropertiesManager.setPropertyInCache("server", "webAppBasePath", dir.resolve("webapp").toString(), null);
	}

	@AfterEach
	void restoreTheSettings() {
		before.forEach((key, value) -> PropertiesManager.setPropertyInCache("server", key, value, null));
	}

	@Test
	void anInvoiceFileHasItsPlaceInTheFolderOfItsOrganisation() {
		InvoiceStore store = new InvoiceStore();
		Path base = dir.resolve("data").resolve("docstore");
		assertEquals(base.resolve("12/05/F-1.xml").toString(), store.getFilePath(12, "/tmp/in/F-1.xml"));
		// the same store serves the next invoice
		assertEquals(base.resolve("13/05/F-2.xml").toString(), store.getFilePath(13, "F-2.xml"));
	}

	@Test
	void aViewerCopyIsMadeInTheFolderOfItsUserAndCleared() throws IOException {
		Path original = Files.write(dir.resolve("contrato.pdf"), new byte[] { 1, 2, 3 });
		ViewerStore viewer = new ViewerStore(3, 7);
		Path folder = dir.resolve("webapp").resolve("view").resolve("3").resolve("7");

		String copy = viewer.insert(original.toString());
		assertEquals(folder.resolve("contrato.pdf").toString(), copy);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(copy)));
		String page = viewer.insert("<p>hola</p>".getBytes("UTF-8"), "contrato.html");
		assertEquals(viewer.toAbsolutePath("contrato.html"), page);
		assertEquals("/3/7/contrato.html", viewer.toViewerStoreRelativePath("contrato.html"));

		viewer.deleteViewerStore(7, 3);
		assertFalse(Files.exists(Paths.get(copy)));
		assertFalse(Files.exists(Paths.get(page)));
		assertTrue(Files.isDirectory(folder));
	}
}
