/*
 * Checks the document stores that write under the server's folder settings: invoice paths, viewer
 * copies for a user, organisation and service folders with move, delete and encrypted insert, an
 * outside store, failure reporting, and an encrypted store whose keys are kept per user in the
 * database. Before each test, the settings listed in KEYS are saved and the store and web
 * application base paths are pointed at a fresh temporary folder. After each test, those saved
 * values are written back to the settings cache. The encrypted test also writes a JKS keystore
 * into the store folder and needs the database named by dbSystem.
 */
package com.valnomex.esigna.web.data.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.admin.data.tablespace.users.users;
import com.valnomex.esigna.admin.data.tablespace.users.usersDAOGeneric;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.data.tablespace.document.Document;
import com.valnomex.esigna.factura.data.files.InvoiceStore;
import com.valnomex.esigna.platform.data.tablespace.documentCip.DocumentCipDAOGeneric;

/**
 * The stores on disk under the folders of server.properties, here pointed at a temporary folder; the
 * encrypted store keeps its keys on the database of the schema script (MariaDB, see README).
 */
class DocumentStoresTest {

	/**
	 * Every server setting that any test here changes; only these are saved and restored.
	 */
	static final String[] KEYS = { "storeBasePath", "docsBaseFolder", "webAppBasePath", "viewBaseFolder", "docstoreExt",
			"docstoreKeystorePassword" };

	@TempDir
	Path dir;
	/**
	 * Values from before the test, keyed by setting name, so restoreTheSettings can write them
	 * back.
	 */
	final Map<String, String> before = new HashMap<>();

	@BeforeEach
	void pointTheStoresAtTheTemporaryFolder() {
		for (String key : KEYS) {
			before.put(key, PropertiesManager.getProperty("server", key));
		}
		// Stores write under data and viewer copies under webapp, both inside the test's own
		// folder.
		PropertiesManager.setPropertyInCache("server", "storeBasePath", dir.resolve("data").toString(), null);
		PropertiesManager.setPropertyInCache("server", "webAppBasePath", dir.resolve("webapp").toString(), null);
	}

	@AfterEach
	void restoreTheSettings() {
		// Puts back each saved value, including settings that the tests set on the way, such as
		// docstoreExt and the keystore password.
		before.forEach((key, value) -> PropertiesManager.setPropertyInCache("server", key, value, null));
	}

	@Test
	void anInvoiceFileHasItsPlaceInTheFolderOfItsOrganisation() {
		InvoiceStore store = new InvoiceStore();
		Path base = dir.resolve("data").resolve("docstore");
		// Only the file name of the given path is kept; the folder comes from the store base,
		// docstore, the organisation (12) and 05.
		assertEquals(base.resolve("12/05/F-1.xml").toString(), store.getFilePath(12, "/tmp/in/F-1.xml"));
		// the same store serves the next invoice
		assertEquals(base.resolve("13/05/F-2.xml").toString(), store.getFilePath(13, "F-2.xml"));
	}

	@Test
	void aViewerCopyIsMadeInTheFolderOfItsUserAndCleared() throws IOException {
		Path original = Files.write(dir.resolve("contrato.pdf"), new byte[] { 1, 2, 3 });
		// Copies for organisation or user 3 and 7 go under webapp/view/3/7.
		ViewerStore viewer = new ViewerStore(3, 7);
		Path folder = dir.resolve("webapp").resolve("view").resolve("3").resolve("7");

		String copy = viewer.insert(original.toString());
		assertEquals(folder.resolve("contrato.pdf").toString(), copy);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(copy)));
		// Bytes given with a name are written into the same folder as the copied file.
		String page = viewer.insert("<p>hola</p>".getBytes("UTF-8"), "contrato.html");
		assertEquals(viewer.toAbsolutePath("contrato.html"), page);
		// The relative path starts at the view folder: /3/7/contrato.html.
		assertEquals("/3/7/contrato.html", viewer.toViewerStoreRelativePath("contrato.html"));

		// Called with the two numbers in the other order from the constructor, it empties the
		// folder made for the store and leaves the folder in place.
		viewer.deleteViewerStore(7, 3);
		assertFalse(Files.exists(Paths.get(copy)));
		assertFalse(Files.exists(Paths.get(page)));
		assertTrue(Files.isDirectory(folder));
	}

	@Test
	void aViewerCopyOfAMissingDocumentIsReported() throws IOException {
		Path original = Files.write(dir.resolve("contrato.pdf"), new byte[] { 1, 2, 3 });
		ViewerStore viewer = new ViewerStore(3, 7);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Paths.get(viewer.insertVS(original.toString()))));
		// Copying a file that does not exist fails with IOException, not with a bracketed path.
		assertThrows(IOException.class, () -> viewer.insertVS(dir.resolve("anexo.pdf").toString()));
	}

	@Test
	void documentsAreStoredUnderTheirOrganisationAndServiceAndMoved() throws IOException {
		// The extra folder list adds 2024 below organisation 12 and service 05.
		DocStore store = new DocStore(12, "05", new ArrayList<>(Arrays.asList("2024")));
		Path folder = dir.resolve("data/docstore/12/05/2024");
		assertEquals(folder.toString(), store.getAbsolutePath());

		String first = store.insert("/tmp/in/acta.pdf", new byte[] { 1, 2 });
		assertEquals(folder.resolve("acta.pdf").toString(), first);
		// a second document of the same name gets a name of its own; a suffix goes after it
		String second = store.insert("acta.pdf", new byte[] { 3 }, "sig");
		assertNotEquals(first, second);
		assertTrue(second.endsWith(".sig"));
		// The first file keeps its content after the second insert of the same name.
		assertArrayEquals(new byte[] { 1, 2 }, store.getDataFile("acta.pdf"));
		// The relative URL starts below docstore: /12/05/2024/acta.pdf.
		assertEquals("/12/05/2024/acta.pdf", store.toRelativeUrl(first));

		// A move to a new name within the same folder; the false argument is passed as is.
		assertTrue(store.moove("acta.pdf", "acta-firmada.pdf", false));
		assertTrue(store.exist("acta-firmada.pdf"));
		assertFalse(store.exist("acta.pdf"));
		assertTrue(store.delete(store.toAbsolutePath("acta-firmada.pdf")));

		// the encrypted copy does not hold the content in clear
		String hidden = store.cinsert("secreto.txt", "texto reservado".getBytes("UTF-8"));
		// The encrypted insert returns the path of the written file, whose bytes must not contain
		// the plain text.
		assertFalse(new String(Files.readAllBytes(Paths.get(hidden)), "UTF-8").contains("texto reservado"));
	}

	@Test
	void aDocumentKeptOutsideTheStoreMustStayInsideItsFolder() throws IOException {
		Path outside = dir.resolve("sap");
		// docstoreExt names the outside folder that insert_docstoreSap writes to.
		PropertiesManager.setPropertyInCache("server", "docstoreExt", outside.toString(), null);
		DocStore store = new DocStore(12, "05", null);
		// On success, the returned path is the store's absolute path for that name, while the
		// bytes land in the outside folder.
		assertEquals(store.toAbsolutePath("pedido.esig"), store.insert_docstoreSap("pedido.esig", new byte[] { 7 }));
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(outside.resolve("pedido.esig")));
		// a name that climbs out of the folder is refused: the path comes back in brackets
		assertTrue(store.insert_docstoreSap("../fuera.esig", new byte[] { 7 }).startsWith("["));
		assertFalse(Files.exists(dir.resolve("fuera.esig")));
	}

	@Test
	void aDocumentThatCannotBeWrittenComesBackInBrackets() throws IOException {
		// a file stands where the folders of the store should be made
		Files.write(dir.resolve("data"), new byte[0]);
		DocStore store = new DocStore(12, "05", null);
		// The failure is reported by a path starting with a bracket, not by an exception.
		assertTrue(store.insert("acta.pdf", new byte[] { 1 }, "").startsWith("["));
	}

	@Test
	void anEncryptedDocumentKeepsItsKeyForEachUser() throws Exception {
		KeyPair keys = keyPair();
		X509Certificate cert = certificate(keys, "CN=Almacen cifrado");
		KeyStore vrpt = KeyStore.getInstance("JKS");
		vrpt.load(null, null);
		// The store's own key and certificate, under alias vrpt, locked with the password that is
		// also set as docstoreKeystorePassword.
		vrpt.setKeyEntry("vrpt", keys.getPrivate(), "clave-almacen".toCharArray(), new Certificate[] { cert });
		Files.createDirectories(dir.resolve("data/docstore"));
		// The keystore is saved as data/docstore/vrpt, which is also the path given to initDecrypt
		// at the end.
		try (OutputStream out = Files.newOutputStream(dir.resolve("data/docstore/vrpt"))) {
			vrpt.store(out, "clave-almacen".toCharArray());
		}
		PropertiesManager.setPropertyInCache("server", "docstoreKeystorePassword", "clave-almacen", null);
		String db = PropertiesManager.getProperty("server", "dbSystem");

		EncryptedDocStore store = new EncryptedDocStore(40, "07", null);
		// The document record is created by the store; the returned Document carries its new id
		// and the path of the encrypted file.
		Document doc = store.insert("/tmp/in/nomina.pdf", "nomina de mayo".getBytes("UTF-8"), "cip", false,
				new Document(null, 5, null, "PDF", 1, new Date()));
		Path file = Paths.get(doc.getoriginPath());
		assertEquals(dir.resolve("data/docstore/40/07/nomina.pdf.cip"), file);
		assertFalse(new String(Files.readAllBytes(file), "UTF-8").contains("nomina de mayo"));
		DocumentCipDAOGeneric keysOfDocument = new DocumentCipDAOGeneric(db);
		// User 0 holds a key for the document right after insert.
		assertNotNull(keysOfDocument.getRecord(doc.getidDocument(), 0).getDocKey());

		// the key is wrapped again for a user with a certificate; an unknown user is reported
		KeyPair userKeys = keyPair();
		String userCert = Base64.getEncoder().encodeToString(certificate(userKeys, "CN=Lectora").getEncoded());
		// A new user in organisation 40 whose certificate is the Lectora one, Base64 encoded as
		// stored in the users table.
		Integer reader = new usersDAOGeneric(db).insertRecord(new users(null, null, 1, null, "Eva", "Sanz", userCert,
				"eva@example.org", null, 40, 1, null, null, "ES", "33333333P", null, 0, null)).getiduser();
		// cipherTo returns the ids it could not wrap the key for; 999999 stands for a user that is
		// not found.
		Object[] failed = store.cipherTo(new Integer[] { reader, 999999 }, doc.getidDocument(), 5);
		assertArrayEquals(new Object[] { 999999 }, failed);
		assertNotNull(keysOfDocument.getRecord(doc.getidDocument(), reader).getDocKey());

		// after another document is stored, a user holding the store's certificate still gets the key of the first
		store.insert("/tmp/in/otra.pdf", "otra nomina".getBytes("UTF-8"), "cip", false, new Document(null, 5, null, "PDF", 1, new Date()));
		// This user's certificate is the store's own, so the store's private key can unwrap the
		// key given to this user.
		Integer keeper = new usersDAOGeneric(db).insertRecord(new users(null, null, 1, null, "Ana", "Gil", Base64.getEncoder().encodeToString(
				cert.getEncoded()), "ana@example.org", null, 40, 1, null, null, "ES", "44444444A", null, 0, null)).getiduser();
		store.cipherTo(new Integer[] { keeper }, doc.getidDocument(), 5);
		eSignaEncryption opened = new eSignaEncryption();
		opened.setDataFile(Files.readAllBytes(file));
		// Rebuilds the encrypted data from the file bytes and the wrapped key stored for the
		// keeper.
		opened.setDataKey(keysOfDocument.getRecord(doc.getidDocument(), keeper).getDocKey().getBytes());
		opened.setData(opened.reconstruct());
		// Decrypts with the vrpt keystore: the first document's content comes back after a second
		// document was stored.
		assertEquals("nomina de mayo", new String(opened.initDecrypt("SUN", dir.resolve("data/docstore/vrpt").toString(), "clave-almacen"), "UTF-8"));
	}

	static KeyPair keyPair() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		// A 2048-bit RSA pair, new on each call.
		gen.initialize(2048);
		return gen.generateKeyPair();
	}

	static X509Certificate certificate(KeyPair keys, String subject) throws Exception {
		X500Name name = new X500Name(subject);
		// Self-signed, valid from one day before to one day after now (86,400,000 ms each way),
		// with serial 1.
		long now = System.currentTimeMillis();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now - 86_400_000L), new Date(now + 86_400_000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}
}
