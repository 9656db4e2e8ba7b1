/*
 * Checks the batch signer's file processors against sample XML files on the test classpath and
 * against a PKCS#7 signature built at run time. takes runs the per-processor check by hand. The
 * factory test then lets BatchFileProcessorFactory pick the processor from each file's content,
 * including a processor that unwraps a signed invoice. The Facturae processor reads its settings
 * from the folder named by the exepath system property, so the tests that need it set that
 * property and clear or restore it in finally.
 */
package com.valnomex.esigna.batchServer.business.fileProcessors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.api.data.file.FileProcessorFactory;
import com.valnomex.esigna.batchServer.business.BatchFileProcessor;
import com.valnomex.esigna.batchServer.business.BatchFileProcessorFactory;
import com.valnomex.esigna.factura.data.xml.ubl.UBLInvoiceFileProcessor;

/**
 * The batch signer's file types: each processor takes the files of its type, as the batch factory
 * asks it, and reads the buyer and the contract or invoice data from them.
 */
class BatchFileProcessorsTest {

	/**
	 * Turns a classpath resource into a file system path. The resource must sit in a folder,
	 * because File accepts only a file-scheme URI, not one pointing inside a jar.
	 */
	static String file(String name) throws Exception {
		return new File(BatchFileProcessorsTest.class.getResource("/com/valnomex/esigna/batchServer/business/" + name).toURI())
				.getPath();
	}

	/** The check the batch factory makes for each candidate. */
	static boolean takes(BatchFileProcessor p, String path) throws Exception {
		// initializeData runs first; the factory is then asked whether it accepts the path with
		// this processor.
		p.initializeData();
		return FileProcessorFactory.getFileProcessor(path, p) != null;
	}

	@Test
	void eachContractIsTakenByItsOwnProcessorAndRead() throws Exception {
		String ks = file("ks-contract.xml");
		String ef = file("ef-contract.xml");
		// Each contract processor accepts its own kind of sample and refuses the other kind.
		assertTrue(takes(new BatchKScontractFileProcessor(ks), ks));
		assertEquals(false, takes(new BatchKScontractFileProcessor(ef), ef));
		assertTrue(takes(new BatchEFcontractFileProcessor(ef), ef));
		assertEquals(false, takes(new BatchEFcontractFileProcessor(ks), ks));

		BatchKScontractFileProcessor kscontract = new BatchKScontractFileProcessor(ks);
		assertEquals("B12345678", kscontract.getBuyerCif());
		// The KS data array holds six strings in a fixed order, all checked here.
		assertArrayEquals(new String[] { "KS_CPD_2024_0", "Ana", "Gil Mora", "0", "Barcelona", "2024-05-01" },
				kscontract.getContractData());

		BatchEFcontractFileProcessor efcontract = new BatchEFcontractFileProcessor(ef);
		assertEquals("A87654321", efcontract.getBuyerCif());
		String[] data = efcontract.getContractData();
		assertEquals("12/7/4/1", data[0]);
		assertEquals("S1*Administracio", data[1]);
		assertEquals("Pere", data[3]);
		// the fourth token of the number is the extension flag: the workplace of the extension
		assertEquals("Si", data[6]);
		assertEquals("Lleida", data[5]);
	}

	@Test
	void aUblInvoiceGivesItsBuyerAndNumber() throws Exception {
		String ubl = file("ubl-invoice.xml");
		// The plain factory recognises a UBL invoice without being given a processor.
		assertTrue(FileProcessorFactory.getFileProcessor(ubl) instanceof UBLInvoiceFileProcessor);
		BatchUBLInvoiceFileProcessor invoice = new BatchUBLInvoiceFileProcessor(ubl);
		assertTrue(takes(invoice, ubl));
		assertEquals("compras@cliente.example", invoice.getEmail());
		assertEquals("B11111111", invoice.getBuyerCif());
		assertEquals("Cliente SL", invoice.getBuyerName());
		// The invoice number is parsed to an Integer and the issue date to a Date.
		assertEquals(Integer.valueOf(2024007), invoice.getNumFactura());
		assertEquals("2024-05-01", new SimpleDateFormat("yyyy-MM-dd").format(invoice.getFechaFactura()));

		// from a stream, which is given back at its start
		ByteArrayInputStream stream = new ByteArrayInputStream(Files.readAllBytes(Paths.get(ubl)));
		assertEquals("B11111111", new BatchUBLInvoiceFileProcessor(stream).getBuyerCif());
		// available counts the unread bytes of a ByteArrayInputStream, so equality with the file
		// size shows the position is back at zero.
		assertEquals(Files.size(Paths.get(ubl)), stream.available());
	}

	@Test
	void aFacturaeInvoiceGivesTheBuyerCifOfTheConfiguredPath() throws Exception {
		String facturae = file("facturae-invoice.xml");
		// Saved so the property can be put back exactly as it was.
		String before = System.getProperty("exepath");
		// the batch signer's folder holds xml/xpath.properties
		System.setProperty("exepath", new File("006_esigna").getAbsolutePath());
		try {
			BatchXMLInvoiceFileProcessor invoice = new BatchXMLInvoiceFileProcessor(facturae);
			assertTrue(takes(invoice, facturae));
			assertEquals("B33333333", invoice.getBuyerCif());
			// the invoice is read again from its start
			assertEquals("B33333333", invoice.getBuyerCif());
		} finally {
			// System.setProperty rejects a null value, so a property that was absent is cleared
			// instead.
			if (before == null) {
				System.clearProperty("exepath");
			} else {
				System.setProperty("exepath", before);
			}
		}
	}

	@Test
	void aFileOfNoKnownTypeIsTakenByNoneAndGivesNoData(@TempDir Path dir) throws Exception {
		Path text = Files.write(dir.resolve("nota.txt"), "no es XML".getBytes("UTF-8"));
		String path = text.toString();
		// Plain text is refused both by a contract processor and by an invoice processor.
		assertEquals(false, takes(new BatchKScontractFileProcessor(path), path));
		assertEquals(false, takes(new BatchUBLInvoiceFileProcessor(path), path));
		// Without a processor to try, the generic factory finds no match for the Facturae sample;
		// exepath is not set in this test.
		assertNull(FileProcessorFactory.getFileProcessor(file("facturae-invoice.xml")));
		BatchKScontractFileProcessor ks = new BatchKScontractFileProcessor(path);
		// On input of no known type the getters give empty values instead of throwing: the KS
		// buyer CIF is an empty string and the UBL email is null.
		assertEquals("", ks.getBuyerCif());
		assertNull(new BatchUBLInvoiceFileProcessor(path).getEmail());
	}

	@Test
	void theFactoryClassifiesEachFileAndUnwrapsASignedInvoice(@TempDir Path dir) throws Exception {
		// The Facturae sample needs this property; finally clears it rather than restoring an
		// earlier value.
		System.setProperty("exepath", new File("006_esigna").getAbsolutePath());
		try {
			assertTrue(BatchFileProcessorFactory.getBatchFileProcessor(file("ks-contract.xml")) instanceof BatchKScontractFileProcessor);
			assertTrue(BatchFileProcessorFactory.getBatchFileProcessor(file("ef-contract.xml")) instanceof BatchEFcontractFileProcessor);
			assertTrue(BatchFileProcessorFactory.getBatchFileProcessor(file("ubl-invoice.xml")) instanceof BatchUBLInvoiceFileProcessor);
			BatchFileProcessor facturae = BatchFileProcessorFactory.getBatchFileProcessor(file("facturae-invoice.xml"));
			assertTrue(facturae instanceof BatchXMLInvoiceFileProcessor);
			// The processor returned by the factory is already loaded and gives the buyer
			// directly.
			assertEquals("B33333333", facturae.getBuyerCif());

			// a UBL invoice signed in PKCS#7: the processor of the signature gives the invoice inside
			Path signed = Files.write(dir.resolve("factura.p7s"), pkcs7(Files.readAllBytes(Paths.get(file("ubl-invoice.xml")))));
			BatchFileProcessor signature = BatchFileProcessorFactory.getBatchFileProcessor(signed.toString());
			assertTrue(signature instanceof BatchPKCS7FileProcessor);
			// getSignedFile gives a processor for the content inside the signature, and that
			// processor reads the UBL buyer.
			assertEquals("B11111111", signature.getSignedFile().getBuyerCif());

			Path text = Files.write(dir.resolve("nota.txt"), "no es una factura".getBytes("UTF-8"));
			// Text of none of the known types gives no processor.
			assertNull(BatchFileProcessorFactory.getBatchFileProcessor(text.toString()));
		} finally {
			System.clearProperty("exepath");
		}
	}

	/** A PKCS#7 signature that holds the content, made with a key and certificate of its own. */
	static byte[] pkcs7(byte[] content) throws Exception {
		// Each call makes a fresh 2048-bit RSA key pair.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		X500Name name = new X500Name("CN=Firmante de prueba");
		long now = System.currentTimeMillis();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
		// The certificate is self-signed: issuer and subject are the same name, the serial is 1,
		// and it is valid from one day (86 400 000 ms) before now to one day after.
		X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86_400_000L),
				new Date(now + 86_400_000L), name, keys.getPublic()).build(signer);
		CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
		// The signer info uses SHA-256 with RSA and names the certificate built above.
		cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
		// The certificate is put into the signature, so a reader can find the signer without any
		// other source.
		cms.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		// true encapsulates the content, so the encoded signature carries the input bytes.
		return cms.generate(new CMSProcessableByteArray(content), true).getEncoded();
	}
}
