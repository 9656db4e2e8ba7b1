/*
 * Covers three Base64 helpers. Base64Improved has single-line, PEM-line, big-integer and
 * stream-to-file modes. The Base64Util stream classes decode text fed in arbitrary chunks. The
 * third is decodeToFile of the com.valnomex.esigna.util Base64 class. Each check is a round trip
 * against ConversionsTest.sample data or the JDK's own encoder.
 */
package com.valnomex.esigna.api.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.util.Base64;

class Base64FamilyTest {

	@Test
	void base64ImprovedEncodesOneLineOrPemLines() {
		Base64Improved b64 = new Base64Improved();
		String single = new String(b64.encodeToBase64(ConversionsTest.sample(300)));
		assertFalse(single.contains("\n") || single.contains("\r"));
		// 300 bytes are 100 groups of 3, each encoded as 4 characters, giving 400 characters with
		// no padding.
		assertEquals(400, single.length());
		assertEquals(single, new String(b64.encodeToBase64(ConversionsTest.sample(300), 0)));

		// option 8: PEM lines of 64 characters
		String[] lines = new String(b64.encodeToBase64(ConversionsTest.sample(300), 8)).split("\n");
		// 400 characters in lines of 64 give six full lines, 384 characters, and a seventh of 16.
		assertEquals(7, lines.length);
		assertEquals(64, lines[0].length());
		assertEquals(16, lines[6].length());
		// Decoding the lines rejoined with CRLF shows that line breaks are skipped on input.
		assertArrayEquals(ConversionsTest.sample(300), b64.decode(String.join("\r\n", lines).getBytes()));

		// RSA key values as XML-DSig CryptoBinary: unsigned, no sign byte
		assertEquals("AQAB", new String(b64.encodeToBase64(BigInteger.valueOf(65537))));
		// 2^2047 + 1 sets the top bit of a 256-byte value; a signed encoding would prepend a zero
		// byte and give 257, so 256 proves the sign byte is dropped.
		BigInteger modulus = BigInteger.ONE.shiftLeft(2047).add(BigInteger.ONE);
		byte[] decoded = b64.decode(b64.encodeToBase64(modulus));
		assertEquals(256, decoded.length);
		assertEquals(modulus, new BigInteger(1, decoded));
	}

	@Test
	void streamEncodingToFileMatchesBetweenSignerAndVerifier(@TempDir Path dir) throws Exception {
		Base64Improved b64 = new Base64Improved();
		Path signed = dir.resolve("b64Coded-doc.tmp");
		Path reencoded = dir.resolve("orig_doc.tmp");

		// The returned digest is of the Base64 text written to the file, not of the original
		// bytes, as the assertion below compares.
		byte[] digest = b64.encodeToBase64AndDigest(new ByteArrayInputStream(ConversionsTest.sample(10000)), signed.toString(), "SHA-256");
		byte[] text = Files.readAllBytes(signed);
		// Equality with the JDK encoder means the file holds one unbroken line with no wrapping.
		assertEquals(java.util.Base64.getEncoder().encodeToString(ConversionsTest.sample(10000)), new String(text, StandardCharsets.US_ASCII));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(text), digest);

		// the verifier re-encodes the decoded reference and must get the same text back
		b64.encodeToBase64(new ByteArrayInputStream(b64.decode(text)), reencoded.toString());
		// Byte-for-byte equality is required, since a digest over the text would change with any
		// difference in line breaks or padding.
		assertArrayEquals(text, Files.readAllBytes(reencoded));
	}

	@Test
	void base64UtilStreamsDecodeTextArrivingInPieces() throws Exception {
		// encodeBytes gives one line without breaks here, and Base64Util must produce exactly the
		// same text.
		String text = Base64.encodeBytes(ConversionsTest.sample(1000));
		assertFalse(text.contains("\n"));
		assertArrayEquals(ConversionsTest.sample(1000), Base64Util.decode(text));
		assertEquals(text, Base64Util.encodeBytes(ConversionsTest.sample(1000)));

		// as the XML text events of a base64 transform: split anywhere, with line breaks
		String wrapped = new String(Base64.encode(ConversionsTest.sample(1000), true));
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		Base64Util.OutputStream out = new Base64Util.OutputStream(decoded, 0, false, null);
		// Chunks of 37 characters never line up with 4-character groups, so the stream must carry
		// partial groups over from one write to the next.
		for (int i = 0; i < wrapped.length(); i += 37) {
			out.write(wrapped.substring(i, Math.min(i + 37, wrapped.length())).getBytes());
		}
		out.close();
		// Checked only after close, once the stream has received all of its input.
		assertArrayEquals(ConversionsTest.sample(1000), decoded.toByteArray());

		try (InputStream in = new Base64Util.InputStream(new ByteArrayInputStream(wrapped.getBytes()))) {
			assertArrayEquals(ConversionsTest.sample(1000), in.readAllBytes());
		}
	}

	@Test
	void decodeToFileWritesTheDecodedData(@TempDir Path dir) throws Exception {
		Path pdf = dir.resolve("doc.pdf");
		// The text is encoded without the line-break flag; decodeToFile writes the raw decoded
		// bytes to the path.
		Base64.decodeToFile(new String(Base64.encode(ConversionsTest.sample(500))), pdf.toString());
		assertArrayEquals(ConversionsTest.sample(500), Files.readAllBytes(pdf));
	}
}
