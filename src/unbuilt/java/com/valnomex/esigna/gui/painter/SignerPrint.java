/*
 * Stamps visible signature boxes onto a PDF and opens the result. The constructor passes the PDF
 * bytes to generatePdfCopy. For each map in the configuration list whose type is signature,
 * generatePdfCopy calls addSignDatatoPdf, which writes text lines and an optional image onto the
 * page's over-content through the shared PdfStamper. Only after the stamper is closed is the
 * in-memory output saved to destfile and opened with a viewer command for Windows or Linux. Any
 * failure while stamping is printed, and the file is then not written.
 */
package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.product.config.Config;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class SignerPrint {

    /**
     * Page value that, compared case-insensitively, selects the document's final page instead of a
     * page number.
     */
    private static String LAST_PAGE = "last";
    private PdfReader pdfReader = null;
    /**
     * Created in generatePdfCopy and used by addSignDatatoPdf, so boxes can only be added while
     * this stamper is open.
     */
    private PdfStamper ps = null;
    private ByteArrayOutputStream fileOut = null;
    /**
     * Each element is a HashMap for one box with keys such as type, page, coordinates (cast to
     * float[]), degrees, zoom and, for signatures, the text fields and image flags.
     */
    private ArrayList SignConfigProperties;

    public SignerPrint(ArrayList SignConfigProperties, byte[] pdfPath, String destfile) {

        try {

            this.SignConfigProperties = SignConfigProperties;
            // The PDF is stamped entirely in memory first; the destination file is written only if
            // that whole step returned true.
            boolean resp = generatePdfCopy(pdfPath);
            if (resp) {
                FileToolbox.saveToFile(destfile, fileOut.toByteArray());
                fileOut.close();
                // Any other value of Config.os saves the file without opening it.
                if (Config.os.equals("windows")) {
                    Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", destfile});
                } else if (Config.os.equals("linux")) {
                    Runtime.getRuntime().exec(new String[] {"pdfopen", "--file", destfile});
                }

            }

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    private boolean generatePdfCopy(byte[] sdata) {
        boolean resp = false;
        try {
            String imgPath = "";
            pdfReader = new PdfReader(sdata);

            fileOut = new ByteArrayOutputStream();
            // The stamper copies the reader's pages into fileOut, and content added through it is
            // drawn over the existing pages.
            ps = new PdfStamper(pdfReader, fileOut);
            for (int j = 0; j < SignConfigProperties.size(); j++) {

                HashMap SignConfigMap = (HashMap) SignConfigProperties.get(j);
                String type = (String) SignConfigMap.get("type");
                String page = (String) SignConfigMap.get("page");
                float[] coordinates = (float[]) (float[]) SignConfigMap.get("coordinates");
                Float rotation = new Float(Math.toRadians(Double.valueOf((String) SignConfigMap.get("degrees")))).floatValue();
                Float degrees = Float.valueOf((String) SignConfigMap.get("degrees"));
                if (!rotation.equals(new Float(0.0))) {
                    rotation = new Float(-rotation).floatValue();
                }
                // The zero check keeps 0 from turning into -0.0, which Float.equals treats as a
                // different value; for example 90 becomes -90.
                if (!degrees.equals(new Float(0.0))) {
                    degrees = new Float(-degrees).floatValue();
                }
                // Entries of any other type are skipped.
                if (type.equals("signature")) {

                    imgPath = (String) SignConfigMap.get("img");
                    String namesigner = (String) SignConfigMap.get("signer");
                    String signdate = (String) SignConfigMap.get("date");
                    String signerCA = (String) SignConfigMap.get("ca");
                    String signerCertSerial = (String) SignConfigMap.get("certserial");
                    String signerOrganization = (String) SignConfigMap.get("organization");
                    String simage = (String) SignConfigMap.get("simage");
                    byte[] image = (byte[]) (byte[]) SignConfigMap.get("image");
                    String zoom = (String) SignConfigMap.get("zoom");
                    String signatureReason = (String) SignConfigMap.get("reason");
                    String signatureLocation = (String) SignConfigMap.get("location");
                    // Boolean.valueOf gives false for a missing value or any text other than true,
                    // so text lines are drawn unless the flag is set.
                    boolean onlyImageWidget = Boolean.valueOf((String) SignConfigMap.get("onlywidgetimage"));
                    addSignDatatoPdf(imgPath, coordinates, degrees, namesigner, signdate, signerCA, signerCertSerial, signerOrganization, signatureReason, signatureLocation, page, simage, image, zoom, onlyImageWidget);
                }
            }
            // Closing the stamper writes the finished PDF into fileOut, so it must come after
            // every box has been added.
            ps.close();
            resp = true;

        } catch (Exception Ex) {
            Ex.printStackTrace();

        }

        // False if reading, stamping or closing threw.
        return resp;
    }

    /**
     * Draws one signature box on the chosen page, but only when imgPath is null or empty. Unless
     * onlyimageWidget is set, it writes a block of text lines, each placed at absolute coordinates
     * with the given angle. When simage is true, it also adds the image bytes scaled into a fixed
     * box. Sizes and gaps scale with zoom.
     */
    private void addSignDatatoPdf(String imgPath, float[] coordinates, Float degree,
            String namesigner, String signdate, String signerCA, String signerCertSerial, String signerOrganization, String signatureReason, String signatureLocation, String spage, String simage, byte[] image, String zoom, boolean onlyimageWidget) {

        // zoom is a percentage; for example "150" gives 1.5, so the font, line gaps and offsets
        // grow by half.
        float zoomD = Float.parseFloat(zoom) / 100;

        float desplazamientoImagenXRespectoCajetin = 10f * zoomD;
        float desplazamientoImagenYRespectoCajetin = 5f * zoomD;

        // Only indexes 0, 2 and 3 are read: xlb is where each line starts horizontally, and yru is
        // the top from which the lines step down.
        float xlb = coordinates[0];
        float xru = coordinates[2];
        float yru = coordinates[3];

        float separacionEntreLineasTexto = 10f * zoomD;
        float desplazamientoXLineasTextoPorImagen = 1f;
        float desplazamientoYTextoSinImagen = 0f;
        Image img = null;
        int page = 0;
        // Counts the optional fields that were null, so the image can later be placed as if every
        // line had printed.
        int cont = 0;
        int fontSize = 7;
        // The image is fitted into a box 125 units wide by 85 high before zoom is applied.
        int yoffset = 85;
        int xoffset = 125;
        BaseFont bf;

        try {
            // Anything but last must parse as a page number; otherwise the exception is rethrown
            // and the whole copy fails.
            if (spage.toLowerCase().equals(LAST_PAGE)) {
                page = ps.getReader().getNumberOfPages();
            } else {
                page = new Integer(spage);
            }

            // The size is truncated to an int: zoom 100 keeps 7, and zoom 150 gives 10 (10.5
            // truncated).
            fontSize = (int) ((float) fontSize * zoomD);

            bf = FontFactory.getFont("Helvetica", "Cp1252", fontSize).getCalculatedBaseFont(true);

            if (imgPath == null || imgPath.equals("")) {

                if (Boolean.valueOf(simage)) {
                    img = Image.getInstance(image);
                    // With an image, the text shifts right by 125×zoom to leave room for it;
                    // without one, it drops by 38×zoom instead.
                    desplazamientoXLineasTextoPorImagen = 125f * zoomD;
                } else {
                    desplazamientoYTextoSinImagen = 38f * zoomD;
                }

                if (!onlyimageWidget) {
                    // The block opened here is closed by endText below. yru is lowered by one line
                    // gap before each printed line, so the first line sits one gap below the top.
                    ps.getOverContent(page).beginText();

                    ps.getOverContent(page).setFontAndSize(bf, fontSize);
                    ps.getOverContent(page).moveText(xru, yru);
                    yru -= separacionEntreLineasTexto;
                    ps.getOverContent(page).setFontAndSize(bf, fontSize);
                    ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Documento firmado electrónicamente.", xlb + desplazamientoXLineasTextoPorImagen,
                            yru - desplazamientoYTextoSinImagen, degree);

                    ps.getOverContent(page).moveText(0, -12);
                    yru -= separacionEntreLineasTexto;

                    ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Firma realizada con Tecnologia eSigna®.", xlb + desplazamientoXLineasTextoPorImagen,
                            yru - desplazamientoYTextoSinImagen, degree);

                    ps.getOverContent(page).moveText(0, -12);
                    yru -= separacionEntreLineasTexto;
                    // Each optional field prints a line only when it is non-null. A null field
                    // adds to cont and does not lower yru, so the lines after it move up.
                    if (namesigner != null) {
                        ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Firmante: " + namesigner, xlb + desplazamientoXLineasTextoPorImagen,
                                yru - desplazamientoYTextoSinImagen, degree);

                        ps.getOverContent(page).moveText(0, -12);
                        yru -= separacionEntreLineasTexto;
                    } else {
                        cont++;
                    }
                    if (signerOrganization != null) {
                        ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Organización: " + signerOrganization, xlb + desplazamientoXLineasTextoPorImagen,
                                yru - desplazamientoYTextoSinImagen, degree);

                        ps.getOverContent(page).moveText(0, -12);
                        yru -= separacionEntreLineasTexto;
                    } else {
                        cont++;
                    }
                    if (signerCertSerial != null) {

                        ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Nº de serie del certificado: " + signerCertSerial, xlb + desplazamientoXLineasTextoPorImagen,
                                yru - desplazamientoYTextoSinImagen, degree);

                        ps.getOverContent(page).moveText(0, -12);
                        yru -= separacionEntreLineasTexto;
                    } else {
                        cont++;
                    }

                    if (signerCA != null) {
                        ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Emitido por: " + signerCA, xlb + desplazamientoXLineasTextoPorImagen,
                                yru - desplazamientoYTextoSinImagen, degree);

                        ps.getOverContent(page).moveText(0, -10);
                        yru -= separacionEntreLineasTexto;
                    } else {
                        cont++;
                    }

                    if (signdate != null) {
                        ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Fecha de la firma: " + signdate, xlb + desplazamientoXLineasTextoPorImagen,
                                yru - desplazamientoYTextoSinImagen, degree);

                        ps.getOverContent(page).moveText(0, -12);
                        yru -= separacionEntreLineasTexto;
                    } else {
                        cont++;
                    }
                    if (signatureReason != null) {
                        ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Razón de firma: " + signatureReason, xlb + desplazamientoXLineasTextoPorImagen,
                                yru - desplazamientoYTextoSinImagen, degree);

                        ps.getOverContent(page).moveText(0, -12);
                        yru -= separacionEntreLineasTexto;
                    } else {
                        cont++;
                    }
                    if (signatureLocation != null) {
                        ps.getOverContent(page).showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Lugar de firma: " + signatureLocation, xlb + desplazamientoXLineasTextoPorImagen,
                                yru - desplazamientoYTextoSinImagen, degree);

                        ps.getOverContent(page).moveText(0, -12);
                        yru -= separacionEntreLineasTexto;
                    } else {
                        cont++;
                    }

                    ps.getOverContent(page).endText();
                }

                if (Boolean.valueOf(simage)) {

                    // Lines that were not printed move the image down accordingly
                    yru -= (cont * separacionEntreLineasTexto);

                    // The integer sizes divided by the image's float size give the scale factors;
                    // for example, a 250×100 image gives 0.5 and 0.85.
                    float xpageratio = (xoffset / img.getWidth());
                    float ypageratio = (yoffset / img.getHeight());

                    float posicionBuenaX = 0;
                    float newy = yru;
                    // For a wide image whose width is the limit, the image is centred vertically
                    // by half the unused height. For the 250×100 example at zoom 1, that is (85 -
                    // 0.5·100)/2 = 17.5 up.
                    if (img.getWidth() > img.getHeight()) {
                        if (xpageratio < ypageratio) {
                            newy = yru + (((float) yoffset * zoomD) - (xpageratio * zoomD * img.getHeight())) / 2;

                        }
                        // The image's right edge ends where the text starts. In the example the
                        // scaled width is 125, so the image's left edge lands exactly on xlb.
                        posicionBuenaX = xlb
                                + desplazamientoXLineasTextoPorImagen - (Math.min(xpageratio * zoomD, ypageratio * zoomD) * img.getWidth());
                    } else {
                        // For a tall or square image, ypageratio is always the smaller factor
                        // (85/h ≤ 85/w < 125/w), so the position uses it directly and leaves an
                        // extra 10×zoom gap before the text.
                        posicionBuenaX = xlb + desplazamientoXLineasTextoPorImagen - (desplazamientoImagenXRespectoCajetin + ((ypageratio * zoomD) * img.getWidth()));

                    }

                    // scalePercent takes percentages; for example, a factor of 0.5 at zoom 100
                    // scales to 50% on both axes.
                    img.scalePercent(Math.min(xpageratio, ypageratio) * (zoomD * 100f), Math.min(xpageratio, ypageratio) * (zoomD * 100f));

                    // This sets the image's lower-left corner, lowered a further 5×zoom below the
                    // computed line.
                    img.setAbsolutePosition(posicionBuenaX,
                            newy - desplazamientoImagenYRespectoCajetin);

                    ps.getOverContent(page).addImage(img);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bf = null;
            // The error is rethrown unchecked, so the catch in generatePdfCopy prints it and
            // returns false.
            throw new RuntimeException(e);
        } finally {
            bf = null;
        }
    }

    /**
     * Builds three sample configuration maps, all placed on the last page with a few text fields,
     * and collects them in a Vector.
     */
    public static void main(String[] args) {
        HashMap hash = new HashMap();

        int[] coord1 = {50, 550};
        int[] coord2 = {500, 300};
        int[] coord3 = {600, 300};

        hash.put("hashdoc", "T0ZbO3kauG4XM8O6ArwFsZJ8uos\\\\=");
        hash.put("page", "last");
        hash.put("rotation", "1.57");

        hash.put("coordinates", coord1);
        hash.put("img", null);
        hash.put("date", null);
        hash.put("signer", null);


        HashMap sign1 = new HashMap();

        sign1.put("hashdoc", null);
        sign1.put("page", "last");
        sign1.put("rotation", "1.57");
        sign1.put("coordinates", coord2);
        sign1.put("img", null);
        sign1.put("date", new Date());
        sign1.put("signer", "Test Signer");

        HashMap sign2 = new HashMap();

        sign2.put("hashdoc", null);
        sign2.put("page", "last");
        sign2.put("rotation", "1.57");
        sign2.put("coordinates", coord3);
        sign2.put("img", null);
        sign2.put("date", new Date());
        sign2.put("signer", "tester");

        Vector signs = new Vector();
        signs.add(hash);
        signs.add(sign1);
        signs.add(sign2);
    }
}
