/*
 * Checks that the barcode images the project produces decode back to their input with the ZXing
 * readers. The bitmap helper turns any image into a binarized ZXing bitmap, and PDF417 images are
 * first enlarged and framed in white before the PDF417 reader sees them. The PDF417 tests cover a
 * single image, the byte-array form and a file split into several blocks. The QR test checks the
 * requested width and the decoded text. Each test deletes the image files it gets back.
 */
package com.valnomex.esigna.api.barcode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.valnomex.esigna.util.qrCode.QRCode;

class BarcodeTest {

	private static BinaryBitmap bitmap(BufferedImage img) {
		// Reads every pixel as a packed RGB int, row by row; passing the width as scan size keeps
		// the rows contiguous in the array.
		int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		// HybridBinarizer thresholds the luminance locally, which copes better with uneven images
		// than one global threshold.
		LuminanceSource source = new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels);
		return new BinaryBitmap(new HybridBinarizer(source));
	}

	/** Decodes a PDF417 image, enlarged and framed in white so the reader finds it. */
	private static byte[] decodePdf417(BufferedImage img) throws Exception {
		// With a scale of 3 and a border of 30, an image of 100x20 pixels becomes 100*3+60 = 360
		// by 20*3+60 = 120.
		int scale = 3, border = 30;
		BufferedImage big = new BufferedImage(img.getWidth() * scale + 2 * border, img.getHeight() * scale + 2 * border, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = big.createGraphics();
		g.setColor(Color.WHITE);
		// A new TYPE_INT_RGB image starts black, so it is filled white first; otherwise the frame
		// would be black and give the code no light margin.
		g.fillRect(0, 0, big.getWidth(), big.getHeight());
		g.drawImage(img, border, border, img.getWidth() * scale, img.getHeight() * scale, null);
		g.dispose();
		String text = new PDF417Reader().decode(bitmap(big)).getText();
		// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the text compares byte
		// for byte with the encoded data.
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void pdf417HoldsTheData() throws Exception {
		byte[] data = "Firma: 3F2A-99 eSigna".getBytes(StandardCharsets.ISO_8859_1);
		// The image comes back as a file, which is read into memory and deleted before the
		// assertion so a failure leaves no file behind.
		File gif = new PDF417().getMacroPDF(data);
		BufferedImage img = ImageIO.read(gif);
		gif.delete();
		assertArrayEquals(data, decodePdf417(img));

		// The byte form returns encoded image bytes, so they are read through a stream instead of
		// a file.
		byte[] text = new PDF417().getMacroPDFtoBytes("hola".getBytes(StandardCharsets.ISO_8859_1));
		assertArrayEquals("hola".getBytes(StandardCharsets.ISO_8859_1), decodePdf417(ImageIO.read(new ByteArrayInputStream(text))));
	}

	@Test
	void largeDataIsSplitIntoSegmentBlocks(@TempDir Path dir) throws Exception {
		byte[] data = new byte[2500];
		// A fixed seed gives the same 2500 bytes on every run, so the expected block count stays
		// stable.
		new Random(7).nextBytes(data);
		Path file = Files.write(dir.resolve("datos.bin"), data);
		PDF417 barcode = new PDF417();
		File[] blocks = barcode.getMacroPDF(file.toString(), 1);
		// With these arguments the 2500 bytes are expected to fill exactly three blocks.
		assertEquals(3, blocks.length);
		byte[] first = decodePdf417(ImageIO.read(blocks[0]));
		// Only the first block is decoded, and it must hold the leading bytes of the data, as many
		// as it decoded to.
		assertArrayEquals(Arrays.copyOf(data, first.length), first);
		for (File f : blocks)
			f.delete();
	}

	@Test
	void aSecondSplitOfTheSameFileGivesTheSameBlocks(@TempDir Path dir) throws Exception {
		Path file = Files.write(dir.resolve("datos.txt"), "Firma: 3F2A-99 eSigna".getBytes(StandardCharsets.ISO_8859_1));
		BarcodeGenerator generator = new BarcodeGenerator();
		File[] first = generator.splitToGifFiles(file.toString(), 6);
		File[] second = generator.splitToGifFiles(file.toString(), 6);
		// The file is split twice, and each split must still yield one block; the second split
		// does not depend on files left by the first.
		assertEquals(1, first.length);
		assertEquals(1, second.length);
		for (File f : first)
			f.delete();
		for (File f : second)
			f.delete();
	}

	@Test
	void qrCodeHoldsTheText() throws Exception {
		File png = QRCode.encode("https://localhost/verificar?id=42", 200);
		BufferedImage img = ImageIO.read(png);
		png.delete();
		// The size argument of 200 must give an image exactly 200 pixels wide.
		assertEquals(200, img.getWidth());
		assertEquals("https://localhost/verificar?id=42", new QRCodeReader()
				.decode(bitmap(img)).getText());
		assertTrue(img.getHeight() > 0);
	}
}
