package com.sun.media.jai.codec;

import java.io.OutputStream;

/**
 * Stand-in for the JAI codec registry: it makes TIFF encoders that write through ImageIO.
 */
public class ImageCodec {
	public static ImageEncoder createImageEncoder(String name, OutputStream out, TIFFEncodeParam param) {
		if (!"TIFF".equalsIgnoreCase(name))
			throw new IllegalArgumentException("Unsupported codec: " + name);
		return new ImageEncoder(out, param);
	}
}
