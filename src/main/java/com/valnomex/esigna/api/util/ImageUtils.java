/*
 * Turns raw 8-bit pixel bytes into a BufferedImage, either packed RGB or grayscale, and encodes
 * images to an output stream through ImageIO. Both methods log failures instead of throwing:
 * writeImage swallows IOException, and createImage returns null.
 */
package com.valnomex.esigna.api.util;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageUtils {

	private static final EsignaLogger log = EsignaLogger
			.getLogger2(ImageUtils.class.getName());

	static {
		System.getProperty("file.separator");
	}


	/**
	 * Escribe la imagen en el stream con el formato indicado.
	 * @param os Stream de salida.
	 * @param format Formato de la imagen
	 */
	public static void writeImage(BufferedImage image, OutputStream os, String format) {

		try {
			javax.imageio.ImageIO.write(image, format, os);

		} catch (IOException e) {
			log.error2("Error al convertir imagen en formato : " + format, e);
		}

	}

	/**
	 * Needs bitsCor of 8 and tipoImagen of TYPE_INT_RGB or TYPE_BYTE_GRAY. Any other value, or a
	 * pixmap shorter than the pixel count requires, is logged and gives null.
	 */
	public static BufferedImage createImage(
            byte[] pixmap,
            int width,
            int height,
            int bitsCor,
            int tipoImagen) {

		BufferedImage image = null;

		try {
			
			if(bitsCor != 8) {
				
				throw new Exception("Error, numero de bits por color no soportado : " + bitsCor);
			}
				
			image = new BufferedImage(width, height, tipoImagen);
			DataBuffer buf = image.getRaster().getDataBuffer();

			if(tipoImagen == BufferedImage.TYPE_INT_RGB) {
				for (int i = 0; i < height * width; i++) {
					// Packs three consecutive bytes per pixel into 0xRRGGBB, so pixmap needs
					// width*height*3 bytes. The & 0xff stops sign extension: bytes 0x12, 0x34,
					// 0xF6 give 0x1234F6 rather than a negative int.
					buf.setElem(i, ((pixmap[i * 3] & 0xff) << 16)
							| ((pixmap[i * 3 + 1] & 0xff) << 8)
							| (pixmap[i * 3 + 2] & 0xff));
				}
				
			}else if(tipoImagen == BufferedImage.TYPE_BYTE_GRAY) {
				
				for (int i = 0; i < height * width; i++) {
					
					// Gray uses one byte per pixel, width*height bytes in row order.
					buf.setElem(i, pixmap[i]);
				}
				
			}else {
				
				throw new Exception("Error, tipo de imagen no soportado : " + tipoImagen);
			}
		
		} catch (Exception e) {

			log.error2("Error al generar buffered Image", e);
			image = null;
		}

		return image;
	}
}
