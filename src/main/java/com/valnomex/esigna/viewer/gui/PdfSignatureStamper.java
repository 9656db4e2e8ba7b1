/*
 * Stamps signature information onto the last page of a PDF with iText. It draws a barcode GIF of a
 * Base64 SHA-1 fingerprint, the same fingerprint as a rotated "Identificador" line, and one text
 * block per signer with rule lines around it. stampSignatures opens a PdfReader and a PdfStamper
 * writing to an in-memory stream, draws on the over-content of the last page, closes the stamper
 * and keeps the bytes in signedPdf. computeFingerprint builds the same fingerprint text as the
 * barcode, and the two getters return lists in reverse order.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.barcode.BarcodeGenerator;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class PdfSignatureStamper {
    private byte[] signedPdf;

    private PdfReader reader;

    private ByteArrayOutputStream output;

    private PdfStamper stamper;

    /**
     * Set in stampSignatures to the number of signature blocks that are drawn.
     */
    private int signerCount;

    /**
     * Inserta la información sobre todas las firmas en el pdf (firmante/es, fecha/s de firmas)
     *
     * @return Devuelve un array de bytes con el documento original y la información sobre las firmas
     */
    public final byte[] stampSignatures() {

        try {
            reader = new PdfReader((byte[]) null);
            output = new ByteArrayOutputStream();
            stamper = new PdfStamper(reader, output);

            BarcodeGenerator barcodeGenerator = new BarcodeGenerator();
            barcodeGenerator.setCompress(false);
            barcodeGenerator.setColumns(10);

            String infoCodificada = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(BinaryUtil.decodeBase64(null), "SHA-1"));
            // Removing line breaks keeps the barcode data and the identifier line to one line of
            // text.
            String info = infoCodificada.replaceAll("\r", "").replaceAll("\n", "");

            byte[] gifImageAsByteArray = barcodeGenerator.toGifBytes(info.getBytes());
            Image gifImage = Image.getInstance(gifImageAsByteArray);

            int numeroDePaginas = reader.getNumberOfPages();

            // The page count is also the number of the last page, since iText numbers pages from
            // 1.
            Float anchoPagina = reader.getPageSize(numeroDePaginas).getWidth();
            Float altoPagina = reader.getPageSize(numeroDePaginas).getHeight();
            int rotacion = reader.getPageRotation(numeroDePaginas);

            boolean posicionAlterada = false;
            // Taller pages are clamped to 843 points and the layout is marked as shifted; for
            // example, 1008 gives an extra 165 and a height of 843.
            if (altoPagina > 850) {
                Float espacioExtra = altoPagina - 843;
                altoPagina = altoPagina - espacioExtra;
                posicionAlterada = true;
            }

            // On a page rotated 90 degrees the height used for the placement is divided by 1.5;
            // for example, 843 becomes 562.
            if (rotacion == 90) {
                altoPagina = altoPagina / Float.valueOf("1.5");
            }
            // Wider pages are clamped to 595; for example, 612 gives an extra 17 and a width of
            // 595, and the layout is marked as shifted.
            if (anchoPagina > 600) {
                Float espacioExtra = anchoPagina - 595;
                anchoPagina = anchoPagina - espacioExtra;
                posicionAlterada = true;
            }

            BaseFont bf = BaseFont.createFont("Helvetica", BaseFont.CP1252, false);
            stamper.getOverContent(numeroDePaginas).setFontAndSize(bf, 8);

            int posX = 0;
            int posY = 10;

            // posX is replaced inside the loop before any block is drawn, so this value only moves
            // the identifier line (x 72 instead of 37).
            if (posicionAlterada) {
                posX = 35;
            }

            signerCount = ((ArrayList<String>) null).size();
            // Signers are drawn from last to first: even k goes to x 60 and odd k goes to x 310
            // with y raised by 65. With three signers, k=2 is at (60,10), k=1 at (310,75) and k=0
            // at (60,75).
            for (int k = signerCount - 1; k >= 0; k--) {
                stamper.getOverContent(numeroDePaginas).beginText();

                // True only on the first pass, so the identifier is drawn once, rotated 90 degrees
                // at height altoPagina - 225.
                if (k + 1 == signerCount) {
                    stamper.getOverContent(numeroDePaginas).setFontAndSize(bf, 7);
                    stamper.getOverContent(numeroDePaginas).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT,
                            "Identificador: " + TextUtils.wrapWords(info, 4, " "), posX + 37, altoPagina - 225, new Float("90"));
                }

                if (k % 2 == 0) {
                    posX = 60;
                } else {
                    posX = 310;
                    posY = posY + 65;
                }

                stamper.getOverContent(numeroDePaginas).setFontAndSize(bf, 7);
                // beginText resets the text matrix, so this move places each block at its absolute
                // start point; the moves that follow are relative to it.
                stamper.getOverContent(numeroDePaginas).moveText(posX, posY);

                stamper.getOverContent(numeroDePaginas).moveText(-1, 15);
                stamper.getOverContent(numeroDePaginas).newlineShowText(0.0f, 1.0f, "________________________________");

                stamper.getOverContent(numeroDePaginas).moveText(0, 10);
                stamper.getOverContent(numeroDePaginas).newlineShowText(1.0f, 1.0f, "Fecha firma: " + ((ArrayList<String>) null).get(k));

                stamper.getOverContent(numeroDePaginas).moveText(0, 10);
                stamper.getOverContent(numeroDePaginas).setFontAndSize(bf, 7);
                // Text over 60 characters is drawn at size 5 instead of 7; the size is set back to
                // 7 right after.
                if (((ArrayList<String>) null).get(k).length() > 60) {
                    stamper.getOverContent(numeroDePaginas).setFontAndSize(bf, 5);
                }
                stamper.getOverContent(numeroDePaginas).newlineShowText(1.0f, 1.0f, ((ArrayList<String>) null).get(k));
                stamper.getOverContent(numeroDePaginas).setFontAndSize(bf, 7);

                stamper.getOverContent(numeroDePaginas).moveText(0, 10);
                stamper.getOverContent(numeroDePaginas).newlineShowText(1.0f, 1.0f, "Firmado por: ");

                stamper.getOverContent(numeroDePaginas).moveText(-1, 15);
                stamper.getOverContent(numeroDePaginas).newlineShowText(1.0f, 1.0f, "________________________________");

                // Two short rotated rules mark the left and right edges of the block.
                stamper.getOverContent(numeroDePaginas).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "_________", posX - 5, posY + 15, new Float("90"));
                stamper.getOverContent(numeroDePaginas).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "_________", posX + 155, posY + 15, new Float("90"));

                stamper.getOverContent(numeroDePaginas).endText();

                // The shifted x of 35 applies only on the first pass, because the flag is cleared
                // here; later passes place the image at x 5. The rotation of 1.57 radians is about
                // 90 degrees.
                if (posicionAlterada) {
                    gifImage.setAbsolutePosition(35, altoPagina - 250);
                    posicionAlterada = false;
                } else {
                    gifImage.setAbsolutePosition(5, altoPagina - 250);
                }
                gifImage.setRotation(new Float("1.57"));
                stamper.getOverContent(numeroDePaginas).addImage(gifImage);
            }

            // The stamper must be closed before the bytes are read, because closing writes the
            // finished PDF to output.
            stamper.close();

            signedPdf = output.toByteArray();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            ((EsignaLogger) null).error("Error generando pdf con firmas.", e);
        }
        return signedPdf;
    }

    /**
     * Calcula el hash (SHA-1) del documento.
     *
     * @return El hash del documento en Base64
     */
    public final String computeFingerprint() {
        // Stays null when the digest or the encoding throws.
        String hash = null;
        try {
            hash = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(BinaryUtil.decodeBase64(null), "SHA-1"));
            hash = hash.replaceAll("\r", "").replaceAll("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Index i takes element size-(i+1), so a list of three returns elements 2, 1 and 0.
     */
    public final String[] getSignerDates() {
        String[] dates = new String[((ArrayList<String>) null).size()];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = ((ArrayList<String>) null).get(((ArrayList<String>) null).size() - (i + 1));
        }
        return dates;
    }

    public final String[] getSignerNames() {
        String[] signers = new String[((ArrayList<String>) null).size()];
        for (int i = 0; i < signers.length; i++) {
            signers[i] = ((ArrayList<String>) null).get(((ArrayList<String>) null).size() - (i + 1));
        }
        return signers;
    }
}
