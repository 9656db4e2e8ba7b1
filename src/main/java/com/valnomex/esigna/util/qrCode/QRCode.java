/*
 * Renders a text string as a square QR code image in a new temporary PNG file and returns that
 * file. The three-argument encode does the work. It gets a ZXing bit matrix, paints every set
 * module black on a white RGB image, and writes the image with ImageIO. The two-argument form
 * passes a margin of -1, so ZXing's default quiet zone applies.
 */
package com.valnomex.esigna.util.qrCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class QRCode {
    /**
     * Used both as the temp-file suffix and as the ImageIO writer name, so the extension always
     * matches the written format.
     */
    static private String encodeFileFormat = "png";

    private static LogToolbox log = LogToolbox.createLogInstance(com.valnomex.esigna.util.qrCode.QRCode.class.toString());

    public static File encode(String content, int encodeSize) {
        return encode(content, encodeSize, -1);
    }

    /**
     * On any exception the error is logged and encodeFile is returned anyway: null if temp-file
     * creation failed, otherwise the created file, possibly still empty.
     */
    public static File encode(String content, int encodeSize, int margin) {
        Graphics2D graphics = null;
        BitMatrix bitMatrix = null;
        BufferedImage image = null;
        QRCodeWriter qrCodeWriter = null;
        File encodeFile = null;
        HashMap<EncodeHintType, Object> hints = null;

        try {
            // Creamos un fichero temporal con el código codificado, a partir del parámetro que hemos recibido
            encodeFile = File.createTempFile("qrcode_", "." + encodeFileFormat);

            qrCodeWriter = new QRCodeWriter();
            // Si margin es negativo no informamos el campo margin
            if (margin >= 0) {
                hints = new HashMap<EncodeHintType, Object>();
                // The MARGIN hint sets the quiet-zone width in modules; 0 drops the white border
                // entirely.
                hints.put(EncodeHintType.MARGIN, margin);

                bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, encodeSize, encodeSize, hints);
            }
            else {
                bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, encodeSize, encodeSize);
            }

            // Width and height were requested equal, so the width alone sizes both image
            // dimensions.
            int CrunchifyWidth = bitMatrix.getWidth();

            image = new BufferedImage(CrunchifyWidth, CrunchifyWidth, BufferedImage.TYPE_INT_RGB);
            image.createGraphics();

            graphics = (Graphics2D) image.getGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, CrunchifyWidth, CrunchifyWidth);
            graphics.setColor(Color.BLACK);

            for (int i = 0; i < CrunchifyWidth; i++) {
                for (int j = 0; j < CrunchifyWidth; j++) {
                    // get takes (x, y), so i is the column; a true bit is a dark module, drawn as
                    // one black pixel over the white fill.
                    if (bitMatrix.get(i, j)) {
                        graphics.fillRect(i, j, 1, 1);
                    }
                }
            }

            // Writes into the temp file created above, replacing its empty content.
            ImageIO.write(image, encodeFileFormat, encodeFile);

            graphics = null;

            bitMatrix = null;

            image = null;

            qrCodeWriter = null;
        }
        catch (Exception e) {
            log.error("QRCode", e);
        }
        finally {
            graphics = null;

            bitMatrix = null;

            image = null;

            qrCodeWriter = null;
        }

        return encodeFile;
    }
}
