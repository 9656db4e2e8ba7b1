/*
 * Draws visible signature stamps onto a PDF held in memory, writes the result to a file and, on
 * Windows or Linux, opens it with a system command. The constructor stores the list of signature
 * maps and calls stampSignatures; only when that succeeds does it write the buffered output.
 * stampSignatures reads each map by string keys, places text and an optional image from its
 * coordinates, zoom and angle, and draws over the chosen page. It draws through a stamper that
 * writes into the shared byte buffer. Closing the stamper completes that buffer, so it must happen
 * before the bytes are read.
 */
package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.setup.config.InitConfig;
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

/**
 * Realiza la impresión de la representación visible de las firmas en el documento PDF (sello de
 * firma).
 */
public class SignerPrint
{
	/**
	 * Page value, compared case-insensitively, that selects the document's last page.
	 */
	private static String lastKeyword = "last";

	private PdfReader reader = null;
	private PdfStamper stamper = null;
	private ByteArrayOutputStream pdfBuffer = null;
	/**
	 * Each element is a HashMap with string keys such as type, page, coordinates, degrees, zoom
	 * and the signer data fields.
	 */
	private ArrayList signatures;

	/**
	 * Estampa las firmas, guarda el PDF resultante y lo abre con el visor del sistema.
	 * 
	 * @param indiceFirmas
	 *            elementos contienen los datos de cada firma a agregar al PDF
	 * @param pdfOriginal
	 *            representación binaria del PDF original
	 * @param path
	 *            ruta donde se guarda el nuevo PDF firmado.
	 */
	public SignerPrint(ArrayList indiceFirmas, byte[] pdfOriginal, String path)
	{
		try
		{
			signatures = indiceFirmas;
			
			// When stamping fails, nothing is written or opened.
			if (stampSignatures(pdfOriginal) == false)
				return;
			
			FileUtils.writeFile(path, pdfBuffer.toByteArray());

			pdfBuffer.close();
			
			// On any other platform value the file is only saved.
			if (InitConfig.platform.equals("windows"))
				Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", path });
			else if (InitConfig.platform.equals("linux"))
				Runtime.getRuntime().exec(new String[] { "pdfopen", "--file", path });
		}
		catch (Exception e)
		{
			// Failures are printed rather than thrown, so the constructor always returns normally.
			e.printStackTrace();
		}
	}

	/**
	 *  Pone los sellos de firma
	 * 
	 * @param pdfOriginal
	 *     representacion binaria del PDF original
	 * 
	 * @return Si la operación fue exitosa o no
	 */
	private boolean stampSignatures(byte[] pdfOriginal)
	{
		try
		{
			String signature_type, path_img;
			String page = null;
			String degrees = null;
			int coordinates[] = null;
			Float rotation_radians;
			Float degrees_radians;
			byte[] image = null;
			Image imageSignature = null;
			HashMap sigData;

			// The stamper copies the parsed document into pdfBuffer; the buffer holds a complete
			// PDF only after stamper.close().
			this.reader = new PdfReader(pdfOriginal);
			this.pdfBuffer = new ByteArrayOutputStream();
			this.stamper = new PdfStamper(reader, pdfBuffer);

			// Only entries whose type is signature are drawn; other entries are skipped.
			for (int i = 0; i < signatures.size(); i++)
			{
				sigData = (HashMap) signatures.get(i);
				signature_type = (String) sigData.get("type");
				page = (String) sigData.get("page");
				coordinates = (int[]) sigData.get("coordinates");
				// A missing or non-numeric degrees value throws here, which ends all stamping and
				// makes the method return false.
				rotation_radians = new Float(Math.toRadians(Double.valueOf((String) sigData.get("degrees")).doubleValue()));
				degrees = (String) sigData.get("degrees");
				degrees_radians = Float.valueOf(degrees);

				// Negation is skipped at zero so the value stays positive zero, which Float.equals
				// treats as different from negative zero.
				if (!rotation_radians.equals(new Float(0.0)))
					rotation_radians = new Float(-rotation_radians.floatValue());

				// The angle is negated before being used as the text rotation, so "90" is drawn at
				// -90.
				if (!degrees_radians.equals(new Float(0.0)))
					degrees_radians = new Float(-degrees_radians.floatValue()).floatValue();

				if (signature_type.equals("signature"))
				{
					//INICIALIZACIÓN VARIABLES DATOS FIRMA
					path_img = (String) sigData.get("img");
					String signer_name = (String) sigData.get("signer");
					String signing_date = (String) sigData.get("date");
					String cert_authority = (String) sigData.get("ca");
					String cert_serial = (String) sigData.get("certserial");
					String organization = (String) sigData.get("organization");
					String signature_img = (String) sigData.get("simage");
					image = (byte[]) sigData.get("image");
					String widget_zoom = (String) sigData.get("zoom");
					String signature_reason = (String) sigData.get("reason");
					String signing_location = (String) sigData.get("location");
					// Boolean.valueOf is true only for the text "true" in any letter case; null or
					// other text gives false.
					boolean onlywidgetimg = Boolean.valueOf((String) sigData.get("onlywidgetimage")).booleanValue();

					// Zoom is a percentage: "150" gives 1.5, a line step t of 15 and a half step
					// of 7.5.
					float zoom = Float.parseFloat(widget_zoom) / 100;

					float t = 10 * zoom;
					float mediot = t / 2;

					// Text is placed from coordinates[0] horizontally and from coordinates[3]
					// vertically; coordinates[2] and coordinates[3] only position the text block
					// start.
					float left_x = (float) coordinates[0];
					float x = coordinates[2];
					float y = coordinates[3];

					// With an image, the text is shifted 125*zoom to the right of it; without one,
					// it is shifted 38*zoom down instead.
					float scale_x = 1;
					float scale_y = 0;
					imageSignature = null;
					int imagen = 0;
					// número de datos de firma ausentes, para recolocar la imagen
					int missing_fields = 0;
					int txtsize = 0;
					PdfContentByte cb = null;

					try
					{
						int numberOfPage = 0;

						// A page that is neither the keyword nor an integer throws here; the inner
						// catch skips only this signature.
						if (page.toLowerCase().equals(SignerPrint.lastKeyword))
							numberOfPage = this.stamper.getReader().getNumberOfPages();
						else
							numberOfPage = new Integer(page).intValue();

						// Font size is truncated to an int: zoom 1.5 gives 10.
						txtsize = (int) (7 * zoom);

						BaseFont bf = FontFactory.getFont(FontFactory.HELVETICA, BaseFont.CP1252, txtsize).getCalculatedBaseFont(true);

						String intro = "Documento firmado electrónicamente.";
						String firmaCopia = "Firma realizada con Tecnologia eSigna®.";

						// Only a map without an img path is drawn; with one, this signature adds
						// nothing to the page.
						if (path_img == null || path_img.equals(""))
						{
							if (Boolean.valueOf(signature_img).booleanValue())
							{
								imageSignature = Image.getInstance(image);
								scale_x = 125 * zoom;
							}
							else
								scale_y = 38 * zoom;

							if (onlywidgetimg == false)
							{
								// Area de texto
								cb = this.stamper.getOverContent(numberOfPage);
								cb.beginText();
								cb.setFontAndSize(bf, txtsize);
								cb.moveText(x, y);
								// Lowers y one step before the first line, so the opening text
								// sits one line below the given start.
								y -= t;

								cb = this.stamper.getOverContent(numberOfPage);
								cb.setFontAndSize(bf, txtsize);
								cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, intro.toString(), left_x + scale_x, y - scale_y,
										degrees_radians.floatValue());

								cb.moveText(0, -12);
								y -= t;

								cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, firmaCopia.toString(), left_x + scale_x, y - scale_y,
										degrees_radians.floatValue());

								cb.moveText(0, -12);
								y -= t;
								
								// Datos
								if (signer_name != null)
								{
									cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Firmante: " + signer_name.toString(), left_x + scale_x, y
											- scale_y, degrees_radians.floatValue());

									cb.moveText(0, -12);
									y -= t;
								}
								else
									missing_fields++;

								if (organization != null)
								{
									cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Organización: " + organization.toString(), left_x + scale_x, y
											- scale_y, degrees_radians.floatValue());

									cb.moveText(0, -12);
									y -= t;
								}
								else
									missing_fields++;

								if (cert_serial != null)
								{
									cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Nº de serie del certificado: " + cert_serial.toString(), left_x
											+ scale_x, y - scale_y, degrees_radians.floatValue());

									cb.moveText(0, -12);
									y -= t;
								}
								else
									missing_fields++;

								if (cert_authority != null)
								{
									cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Emitido por: " + cert_authority.toString(), left_x
											+ scale_x, y - scale_y, degrees_radians.floatValue());

									cb.moveText(0, -10);
									y -= t;
								}
								else
									missing_fields++;

								if (signing_date != null)
								{
									cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Fecha de la firma: " + signing_date.toString(), left_x + scale_x,
											y - scale_y, degrees_radians.floatValue());

									cb.moveText(0, -12);
									y -= t;
								}
								else
									missing_fields++;

								if (signature_reason != null)
								{
									cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Razón de firma: " + signature_reason.toString(), left_x + scale_x,
											y - scale_y, degrees_radians.floatValue());

									cb.moveText(0, -12);
									y -= t;
								}
								else
									missing_fields++;

								if (signing_location != null)
								{
									cb.showTextAlignedKerned(PdfContentByte.ALIGN_LEFT, "Lugar de firma: " + signing_location.toString(), left_x + scale_x,
											y - scale_y, degrees_radians.floatValue());

									cb.moveText(0, -12);
									y -= t;
								}
								else
									missing_fields++;

								// This closes the text block opened with beginText, before any image.
								cb.endText();
							}

							// y has already dropped t for the start, for each of the two fixed
							// lines and for each printed field. Subtracting t per missing field
							// makes the total 10t whatever fields are present: at zoom 1 the image
							// is placed 100 below the start.
							if (Boolean.valueOf(signature_img).booleanValue())
							{
								// Imagen
								y -= missing_fields * t;
								
								//Ajustar tamaño de la imagen en función del tamaño del campo dejado por defecto en 125x85px
								float w = 125 / imageSignature.getWidth(); 
								float h = 85 / imageSignature.getHeight();
							
								//El tamaño real de uno de los elementos debe optimizarse para evitar que deforme la imagen y 
								//se mantenga la proporción..
								if(imageSignature.getWidth() > imageSignature.getHeight())
								{
									// A wide image of 250x100 at zoom 1 gives w=0.5 and a height
									// of 50, so y rises (85-50)/2=17.5, centring it in the 85-high
									// field.
									if(w < h)
										y += ((85 * zoom) - (w * zoom * imageSignature.getHeight())) / 2;
									// The right edge of the image lands at
									// left_x+scale_x: 125-0.5*250 = 0 leaves x unchanged
									// at zoom 1.
									left_x += scale_x - ((Math.min(w * zoom, h * zoom)) * imageSignature.getWidth());
								}
								else
								{
									// A tall or square image of 100x170 at zoom 1 gives h=0.5 and
									// a width of 50. left_x moves 125-(10+50)=65, so the image
									// ends t short of the text column.
									left_x += scale_x - (t + (h * zoom * imageSignature.getWidth()));
								}
								
								// The same percentage on both axes keeps the aspect ratio: 250x100
								// at zoom 1 scales by 50% to 125x50.
								imageSignature.scalePercent(Math.min(w, h) * (zoom * 100), Math.min(w, h) * (zoom * 100));
								
								// The image's lower edge sits half a line step below the computed
								// y.
								imageSignature.setAbsolutePosition(left_x, y - mediot);

								cb = this.stamper.getOverContent(numberOfPage);
								cb.addImage(imageSignature);
							}
						}
					}
					catch (Exception e)
					{
						// A failure in one signature is printed and the loop continues with the
						// next, so the stamper still gets closed.
						e.printStackTrace();
					}
				}
			}
			
			// Closing writes the stamped PDF into pdfBuffer; the constructor reads the bytes only
			// after this.
			stamper.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure pdfBuffer may hold incomplete output, which the constructor then ignores.
			return false;
		}
		
		return true;
	}

	public static void main(String args[])
	{
		// Builds three sample signature maps and adds them to a Vector; each sets page to the
		// last-page keyword.
		HashMap hm = new HashMap();
		String id = "T0ZbO3kauG4XM8O6ArwFsZJ8uos\\\\=";
		int coordinates[] = { 50, 550 };

		hm.put("hashdoc", id);
		hm.put("page", "last");
		hm.put("rotation", "1.57");
		hm.put("coordinates", coordinates);
		hm.put("img", null);
		hm.put("date", null);
		hm.put("signer", null);

		HashMap hm2 = new HashMap();
		int coord[] = { 500, 300 };

		hm2.put("hashdoc", null);
		hm2.put("page", "last");
		hm2.put("rotation", "1.57");
		hm2.put("coordinates", coord);
		hm2.put("img", null);
		hm2.put("date", new Date());
		hm2.put("signer", "Pepe Pepe");

		HashMap hm3 = new HashMap();
		int coord2[] = { 600, 300 };

		hm3.put("hashdoc", null);
		hm3.put("page", "last");
		hm3.put("rotation", "1.57");
		hm3.put("coordinates", coord2);
		hm3.put("img", null);
		hm3.put("date", new Date());
		hm3.put("signer", "pepe");

		Vector v = new Vector();
		v.add(hm);
		v.add(hm2);
		v.add(hm3);
	}
}
