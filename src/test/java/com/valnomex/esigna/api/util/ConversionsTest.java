/*
 * Pins the behaviour of the static Conversions helpers: Base64 with 76-character lines, hex
 * strings both ways, gzip decompression, reading files and streams into arrays, HTML escaping,
 * line-break removal and DOM serialization. sample builds deterministic data that Base64FamilyTest
 * also uses.
 */
package com.valnomex.esigna.api.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class ConversionsTest {

	/**
	 * Each byte is i*37 + 11 cut to 8 bits, so values cover the whole byte range without
	 * randomness, and any length shares the same prefix; sample(3) is 11, 48, 85.
	 */
	static byte[] sample(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * 37 + 11);
		}
		return data;
	}

	@Test
	void base64LinesOf76EndWithTheLineSeparatorAndDecodeBack() {
		String separator = System.getProperty("line.separator");
		// 100 bytes: 136 characters, one full line of 76 and one of 60
		String text = Conversions.bytesToBase64(sample(100));
		// The -1 limit keeps the trailing empty string after the final separator, which is how the
		// test sees that the last line is terminated too.
		String[] lines = text.split(separator, -1);
		assertEquals(3, lines.length);
		assertEquals(76, lines[0].length());
		assertEquals(60, lines[1].length());
		assertEquals("", lines[2]);
		// 57 bytes fill exactly one line, which still ends with the separator
		assertEquals(76 + separator.length(), Conversions.bytesToBase64(sample(57)).length());
		// Empty input gives an empty string, with no separator.
		assertEquals("", Conversions.bytesToBase64(new byte[0]));

		// CRLF or LF line breaks, or none, decode to the same bytes
		assertArrayEquals(sample(100), Conversions.base64ToBytes(text));
		assertArrayEquals(sample(100), Conversions.base64ToBytes(text.replace(separator, "\r\n")));
		assertArrayEquals(sample(100), Conversions.base64ToBytes(Conversions.sinCRLF(text)));
		// Two bytes make one padded group of four characters; sinCRLF strips the trailing
		// separator so only the bare text is compared.
		assertEquals("/+8=", Conversions.sinCRLF(Conversions.bytesToBase64(new byte[] { (byte) 0xFF, (byte) 0xEF })));
	}

	@Test
	void hexConversionsGiveKnownValues() throws Exception {
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("abc".getBytes(StandardCharsets.US_ASCII));
		// The SHA-1 of abc is a fixed known digest; toHexString gives lowercase, while hex2byte
		// accepts uppercase.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Conversions.toHexString(sha1));
		assertArrayEquals(sha1, Conversions.hex2byte("A9993E364706816ABA3E25717850C26C9CD0D89D"));
		// the Word (OLE) signature that WordFileProcessor looks for
		assertArrayEquals(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 },
				Conversions.hex2byte("D0CF11E0A1B11AE1"));
		// Odd length and a non-hex digit are both rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Conversions.hex2byte("ABC"));
		assertThrows(IllegalArgumentException.class, () -> Conversions.hex2byte("0G"));

		// serial numbers: even length, so they group in pairs
		assertEquals("0abc", Conversions.bigIntToHex(BigInteger.valueOf(0xABC)));
		assertEquals("1abc", Conversions.bigIntToHex(BigInteger.valueOf(0x1ABC)));
		assertEquals("00", Conversions.bigIntToHex(BigInteger.ZERO));
	}

	@Test
	void decompressReadsGzipData() throws IOException {
		byte[] original = sample(5000);
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
			gzip.write(original);
		}
		assertArrayEquals(original, Conversions.decompress(new ByteArrayInputStream(compressed.toByteArray())));
		// Plain bytes without a gzip header must fail with IOException instead of coming back
		// unchanged.
		assertThrows(IOException.class, () -> Conversions.decompress(new ByteArrayInputStream(original)));
	}

	@Test
	void readsFilesAndStreams(@TempDir Path dir) throws IOException {
		File file = dir.resolve("data.bin").toFile();
		Files.write(file.toPath(), sample(70000));

		assertArrayEquals(sample(70000), Conversions.getBytesFromFile(file));
		assertArrayEquals(sample(70000), Conversions.getBytesFromFile(file, Conversions.DEFAULT_BUFFER_SIZE));
		// the size argument bounds what is read
		assertArrayEquals(sample(1000), Conversions.getBytesFromFile(file, 1000));
		assertArrayEquals(sample(70000), Conversions.getBytesFromInputStream(new ByteArrayInputStream(sample(70000))));
		// A missing file raises FileNotFoundException rather than returning an empty array or
		// null.
		assertThrows(FileNotFoundException.class, () -> Conversions.getBytesFromFile(new File(dir.toFile(), "missing")));
	}

	@Test
	void textAndXmlConversions() throws Exception {
		// Markup characters become named entities and each non-ASCII character a decimal reference
		// by code point; the emoji, a surrogate pair in Java, becomes the single reference 128512,
		// not two.
		assertEquals("Mu&#241;oz &amp; C&#237;a &lt;b&gt; &quot;x&quot; &#128512;",
				Conversions.scapeHtmlUtf8("Mu\u00f1oz & C\u00eda <b> \"x\" \ud83d\ude00"));
		// CRLF, a lone LF and a lone CR are each removed.
		assertEquals("abcd", Conversions.sinCRLF("a\r\nb\nc\rd"));

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<a x=\"1\"><b>\u00e9</b></a>".getBytes(StandardCharsets.UTF_8)));
		// Serializing with ISO-8859-1 must declare that encoding in the XML header so that a
		// parser reads é back correctly.
		byte[] latin1 = Conversions.documentToByteArray(document, "ISO-8859-1");
		assertTrue(new String(latin1, StandardCharsets.ISO_8859_1).startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\""));
		// Both the Latin-1 output and the default one must parse back to the same attribute and
		// text.
		for (byte[] xml : new byte[][] { latin1, Conversions.documentToByteArray(document) }) {
			Document back = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			assertEquals("1", back.getDocumentElement().getAttribute("x"));
			assertEquals("\u00e9", back.getDocumentElement().getTextContent());
		}
	}
}
