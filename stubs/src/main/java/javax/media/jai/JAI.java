package javax.media.jai;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.TIFFEncodeParam;

/**
 * Stand-in for the JAI operation registry (JAI is not published in a Maven repository): only the
 * "encode" operation to TIFF, through ImageIO.
 */
public class JAI {
	public static RenderedImage create(String operation, RenderedImage image, Object out, Object format,
			Object param) {
		if (!"encode".equalsIgnoreCase(operation))
			throw new IllegalArgumentException("Unsupported operation: " + operation);
		try {
			ImageCodec.createImageEncoder((String) format, (OutputStream) out, (TIFFEncodeParam) param).encode(image);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return image;
	}
}
