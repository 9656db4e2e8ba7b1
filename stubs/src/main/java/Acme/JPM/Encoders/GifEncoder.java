package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ACME Labs GifEncoder (not published in a Maven repository): writes the image as
 * GIF through ImageIO.
 */
public class GifEncoder {
	private final Image image;
	private final OutputStream out;

	public GifEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	public void encode() throws IOException {
		BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_RGB);
		buffered.getGraphics().drawImage(image, 0, 0, null);
		if (!ImageIO.write(buffered, "gif", out))
			throw new IOException("No GIF writer available");
		out.flush();
	}
}
