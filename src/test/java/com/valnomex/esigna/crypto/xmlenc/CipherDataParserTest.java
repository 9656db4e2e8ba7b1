/*
 * Builds an XML encryption document by hand: an RSA-wrapped AES key and an IV-prefixed AES-CBC
 * ciphertext are placed into EncryptedKey and EncryptedData parts through the builders and joined
 * under one root. The document is serialized and fed to the SAX parser, and the key and data it
 * reports must decrypt back to the original content. A second test checks that an EncryptedKey
 * nested in the data's KeyInfo is kept apart from the data's own value. The helpers create
 * documents, fill in each part and serialize the result.
 */
package com.valnomex.esigna.crypto.xmlenc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.valnomex.esigna.api.util.StreamUtils;
import com.valnomex.esigna.crypto.CryptoUtils;

/** An XML-ENC document laid out with the builders and read back by the parser decrypts to its content. */
class CipherDataParserTest {

	@Test
	void encryptedDocumentRoundTrip() throws Exception {
		// Installs the BC provider before any cipher is requested.
		CryptoUtils.installBCProvider();
		SecureRandom random = new SecureRandom();
		SecretKey aes = SecretKeys.generateAesKey(random);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair recipient = generator.generateKeyPair();
		byte[] content = "<factura>1200.50</factura>".getBytes(StandardCharsets.UTF_8);

		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, recipient.getPublic());
		// RSA with PKCS#1 v1.5 padding, which is read back below as the rsa-1_5 algorithm URI.
		byte[] wrappedKey = rsa.doFinal(aes.getEncoded());
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cbc.init(Cipher.ENCRYPT_MODE, aes, new IvParameterSpec(iv));
		byte[] encrypted = cbc.doFinal(content);
		// Lays out IV followed by ciphertext; the 26-byte content pads to 32 bytes, so the array
		// is 16 + 32 = 48 bytes.
		byte[] ivAndData = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, ivAndData, iv.length, encrypted.length);

		Document keyDocument = newDocument();
		EncryptedKeyBuilder key = new EncryptedKeyBuilder(keyDocument);
		key.setType(4);
		// The builder's appendDocument is passed in so fill can add the EncryptionMethod through
		// it; algorithm code 4 is expected back as rsa-1_5.
		fill(key.element, 4, "destinatario", wrappedKey, key::appendDocument);
		Document dataDocument = newDocument();
		EncryptedDataBuilder data = new EncryptedDataBuilder(dataDocument);
		data.setType(3);
		// Algorithm code 3 is expected back as aes256-cbc.
		fill(data.element, 3, "destinatario", ivAndData, data::appendDocument);
		Document document = newDocument();
		ESignaCipherBuilder root = new ESignaCipherBuilder(document);
		// The root becomes the document element before the key and data documents are appended
		// under it.
		document.appendChild(root.rootElement);
		root.appendDocument(keyDocument);
		root.appendDocument(dataDocument);

		CipherDataParser parser = new CipherDataParser();
		// The parser is the SAX handler and gathers the key and data as events arrive.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(serialize(document)), parser);

		EncryptedKeyInfo readKey = parser.getEncryptedKey();
		assertEquals("http://www.w3.org/2001/04/xmlenc#rsa-1_5", readKey.algorithm);
		assertEquals("destinatario", readKey.keyName);
		assertEquals(1, parser.getEncryptedDataCount());
		EncryptedDataInfo readData = parser.getEncryptedData(0);
		assertEquals("http://www.w3.org/2001/04/xmlenc#aes256-cbc", readData.algorithm);
		// Asking past the one data element gives null rather than throwing.
		assertNull(parser.getEncryptedData(1));

		rsa.init(Cipher.DECRYPT_MODE, recipient.getPrivate());
		SecretKeySpec readAes = new SecretKeySpec(rsa.doFinal(readKey.cipherValue), "AES");
		// The first 16 bytes of the value read are the IV, and the ciphertext starts at offset 16.
		cbc.init(Cipher.DECRYPT_MODE, readAes, new IvParameterSpec(Arrays.copyOf(readData.cipherValue, 16)));
		assertArrayEquals(content, cbc.doFinal(readData.cipherValue, 16, readData.cipherValue.length - 16));
	}

	@Test
	void keyInsideTheDataKeyInfoKeepsBothValues() throws Exception {
		String xml = "<EncryptedData><EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes256-cbc\"/>"
				+ "<ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><EncryptedKey>"
				+ "<EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#rsa-1_5\"/>"
				+ "<CipherData><CipherValue>AQID</CipherValue></CipherData></EncryptedKey></ds:KeyInfo>"
				+ "<CipherData><CipherValue>BAUG</CipherValue></CipherData></EncryptedData>";
		CipherDataParser parser = new CipherDataParser();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);

		// The Base64 value inside the nested EncryptedKey is kept as the key's value, not merged
		// into the data's.
		assertArrayEquals(new byte[] { 1, 2, 3 }, parser.getEncryptedKey().cipherValue);
		assertArrayEquals(new byte[] { 4, 5, 6 }, parser.getEncryptedData(0).cipherValue);
	}

	/** The algorithm, key name and Base64 cipher value under an EncryptedKey or EncryptedData element. */
	private static void fill(Element element, int algorithm, String keyName, byte[] value,
			Consumer<Document> append) throws Exception {
		// The element becomes the root of its own document so the children appended next belong to
		// that document.
		element.getOwnerDocument().appendChild(element);
		// The EncryptionMethod is built in a separate document and handed over through the append
		// callback.
		EncryptionMethodBuilder method = new EncryptionMethodBuilder(newDocument());
		method.setAlgorithm(algorithm);
		append.accept(method.build());
		Document owner = element.getOwnerDocument();
		Element keyInfo = owner.createElement("ds:KeyInfo");
		// createElement is not namespace aware, so the ds prefix is declared through an xmlns
		// attribute.
		keyInfo.setAttribute("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
		keyInfo.appendChild(owner.createElement("ds:KeyName")).setTextContent(keyName);
		element.appendChild(keyInfo);
		CipherDataBuilder cipherData = new CipherDataBuilder(owner);
		cipherData.cipherDataElement.appendChild(owner.createElement("CipherValue"))
				.setTextContent(new String(StreamUtils.encodeBytes(value), StandardCharsets.US_ASCII));
		element.appendChild(cipherData.cipherDataElement);
	}

	private static Document newDocument() throws Exception {
		// A default factory without namespace awareness, matching the prefixed names built above.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	private static byte[] serialize(Document document) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A transformer without a stylesheet copies the DOM as is into bytes.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}
}
