package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the JAI TIFF encoder: writes the image, and the extra images of its parameters as
 * further pages, through the ImageIO TIFF writer.
 */
public class ImageEncoder {
	private final OutputStream out;
	private final TIFFEncodeParam param;

	ImageEncoder(OutputStream out, TIFFEncodeParam param) {
		this.out = out;
		this.param = param != null ? param : new TIFFEncodeParam();
	}

	public void encode(RenderedImage image) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		// Only PackBits is mapped; JAI also encodes other TIFF compressions, but here any other
		// code leaves the ImageIO writer at its default settings.
		if (param.getCompression() == TIFFEncodeParam.COMPRESSION_PACKBITS) {
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionType("PackBits");
		}
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(image, null, null), writeParam);
			Iterator extra = param.getExtraImages();
			while (extra != null && extra.hasNext())
				writer.writeToSequence(new IIOImage((RenderedImage) extra.next(), null, null), writeParam);
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
	}
}
