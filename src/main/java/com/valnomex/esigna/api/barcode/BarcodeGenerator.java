package com.valnomex.esigna.api.barcode;

import Acme.JPM.Encoders.GifEncoder;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.java4less.rbarcode.BarCode2D;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * Genera e imprime imágenes en formato GIF de códigos de barras en 2D según el
 * formato PDF417; los datos en binario que se usan para crear el código pueden
 * estar comprimidos en formato GZIP.
 * 
 */
public class BarcodeGenerator
{
	private boolean compress = false;

	/**
	 * Imagen que respresenta el código de barras.
	 */
	private BufferedImage image;

	/**
	 * Número máximo de filas para construir el código de barras.
	 */
	private int maxRows = 90;

	/**
	 * Número máximo de columnas para construir el código de barras.
	 */
	public int columns = 10;

	/**
	 * Cantidad de filas de cada código de barras.
	 */
	private int rows = 0;

	/**
	 * Ancho de la imagen, en pixeles.
	 */
	private int width = 0;

	/**
	 * Alto de la imagen, en pixeles.
	 */
	private int height = 0;

	/**
	 * Si se tienen que separar los códigos de barras sin superar el número
	 * señalado en cada grupo.
	 */
	private int macroSegments = 0;

	/**
	 * Colección de imágenes construidas.
	 */
	private Vector images = new Vector();

	private int resolution = 4; /* Calidad para generar un código de barras */

	/**
	 * Logger a nivel global de la Capa de la Aplicación.
	 */
	private static final EsignaLogger log = EsignaLogger
			.getLogger(BarcodeGenerator.class.getName());

	/**
	 * Establece si los datos se comprimen con GZIP antes de generar el código
	 * de barras.
	 * 
	 * @param value
	 *            Valor verdadero si los datos se tienen que comprimir.
	 */
	public final void setCompress(boolean value)
	{
		compress = value;
	}

	/**
	 * Genera las imágenes del código de barras a partir de los datos en
	 * binario.
	 * 
	 * @param data
	 *            Datos con los que se construye el código.
	 */
	public final void render(byte[] data)
	{
		BarCode2D barcode;
		Graphics2D gD;
		BufferedImage codeImageTmp;
		BufferedImage splitImageTmp;

		try
		{
			images.clear();
			byte[] codeBinary = data;
			if (compress)
			{
				codeBinary = gzip(data);
			}
			barcode = new BarCode2D();
			barcode.resolution = resolution;
			barcode.PDFECLevel = 5;
			barcode.PDFMode = 0;
			barcode.barType = 16;
			barcode.PDFMacroFileId = new int[] { 1, 2, 3 };
			barcode.PDFMaxRows = maxRows;
			barcode.PDFColumns = columns;
			int length = codeBinary.length;
			
			/* Si es solo una col el factor se reduce */
			double dynamicFactor = columns == 1 ? 1.01 : 1.18;
			
			/* Para un 417 son 928 caracteres máximo */
			if (length > 928)
			{
				length = 928;
			}
			
			/* Las divisiones entre columnas son enteras */
			double rowCount = Math.ceil(76 / columns + length / columns / dynamicFactor) + 1.0;
			
			// Both divisions by columns above are integer divisions. With 10 columns and 500
			// bytes: 76/10 = 7, 500/10 = 50, 50/1.18 ≈ 42.4, and ceil(49.4) = 50. Adding 1 gives
			// 51 rows, below the 90-row cap.
			if (rowCount > maxRows)
			{
				rowCount = maxRows;
			}
			
			rows = (int) rowCount;
			barcode.PDFRows = rows;
			barcode.codeBinary = codeBinary;
			int attemptsLeft = 5;
			
			// Up to five attempts are made, and each failure drops one row. After five failures
			// the loop ends and rendering continues with the last row count.
			while (attemptsLeft > 0)
			{
				try
				{
					barcode.resetMacroPDF();
					barcode.prepareMacroPDF();
					break;
				}
				catch (Exception e)
				{
					attemptsLeft--;
					rows--;
					barcode.PDFRows = rows;
				}
			}

			/* Ancho según el número de columnas */
			width = 73 + 17 * columns;
			// With 10 columns a strip is 73 + 170 = 243 pixels wide. With 51 rows it is 2*51+1 =
			// 103 pixels high.
			height = 2 * rows + 1;
			int macroSegmentCounter = 0;

			// A canvas holds one group of macroSegments strips when grouping splits the code.
			// Otherwise it holds every segment stacked.
			if (macroSegments > 0 && macroSegments < barcode.PDFMacroSegmentCount)
			{
				image = new BufferedImage(width, height * macroSegments,
						BufferedImage.TYPE_INT_RGB);
			}
			else
			{
				image = new BufferedImage(width, height
						* barcode.PDFMacroSegmentCount,
						BufferedImage.TYPE_INT_RGB);
			}

			gD = image.createGraphics();

			for (int snc = 0; snc < barcode.PDFMacroSegmentCount; snc++)
			{
				// A single-segment code is painted with segment -1. Otherwise each pass selects
				// segment snc.
				barcode.PDFMacroSegment = 1 == barcode.PDFMacroSegmentCount ? -1
						: snc;
				codeImageTmp = new BufferedImage(width, 300,
						BufferedImage.TYPE_INT_RGB);
				Graphics2D codeImageTmpGD = codeImageTmp.createGraphics();
				barcode.setSize(codeImageTmp.getWidth(null), codeImageTmp.getHeight(null));
				barcode.paint(codeImageTmpGD);
				// Each segment is painted on a 300-pixel-tall scratch image, and a strip is cut
				// from y=4. This needs height ≤ 296, that is, rows ≤ 147. The 90-row cap keeps
				// rows within that.
				splitImageTmp = codeImageTmp.getSubimage(0, 4, width, height);

				// Without grouping, strips are stacked by segment index. With grouping, they are
				// stacked by position inside the current group.
				gD.drawImage(splitImageTmp, 0,
						height
								* (macroSegments == 0 ? snc
										: macroSegmentCounter), null);

				if (macroSegments > 0)
				{
					macroSegmentCounter++;
					if (macroSegments == macroSegmentCounter)
					{
						images.add(image);
						// Segments left after the full groups so far. With 14 segments in groups
						// of 6, 8 remain after the first group, so the next canvas holds 6. After
						// the second group 2 remain, so the last canvas holds 2.
						int restantes = barcode.PDFMacroSegmentCount
								- macroSegments * images.size();

						if (macroSegments <= restantes)
						{
							image = new BufferedImage(width, height
									* macroSegments,
									BufferedImage.TYPE_INT_RGB);
						}
						else if (restantes > 0)
						{
							image = new BufferedImage(width, height * restantes,
									BufferedImage.TYPE_INT_RGB);
						}
						
						gD = image.createGraphics();
						macroSegmentCounter = 0;
					}
				}
			}

			// Without grouping, the single canvas is stored here. With grouping, only a partial
			// last group is still pending, because full groups were stored inside the loop.
			if ((macroSegments == 0) || (macroSegmentCounter < macroSegments && macroSegmentCounter > 0))
			{
				images.add(image);
			}

			gD.dispose();
		}
		catch (Exception e)
		{
			// Failures are logged and the built images are discarded, so callers find no image.
			log.error(e.getMessage());
			image = null;
			images.clear();
		}
	}

	/**
	 * Retorna el código de barras del último elemento rendereado como en un
	 * arreglo de bytes de acuerdo con el formato GIF.
	 * 
	 * @return Código GIF en un arreglo de bytes.
	 */
	public final byte[] toGifBytes(byte[] data)
	{
		byte[] codeImage = null;
		ByteArrayOutputStream bAOS = null;

		try
		{
			// Encodes the image field after rendering. That is the full code without grouping, and
			// otherwise only the last canvas.
			render(data);
			if (image == null)
			{
				return null;
			}
			bAOS = new ByteArrayOutputStream();
			GifEncoder encoder = new GifEncoder(image, bAOS);

			encoder.encode();
			codeImage = bAOS.toByteArray();
			bAOS.flush();
			bAOS.close();
		}
		catch (IOException e)
		{
			log.error("", e);
		}
		finally
		{
			try
			{
				if (bAOS != null)
				{
					bAOS.close();
				}
			}
			catch (Exception e)
			{
				// De aquí en adelante se omite excepcion
			}
		}
		return codeImage;
	}

	/**
	 * Genera el código de barras con el contenido del fichero indicado y lo
	 * reparte en ficheros GIF temporales de hasta seis macrosegmentos cada
	 * uno. Retorna null cuando falla la escritura de los ficheros.
	 * 
	 * @return Ficheros con el código generado.
	 */
	public final File[] splitToGifFiles(String path, int macroSegments)
	{
		File codeImageFiles[] = null;
		File codeImageFile = null;
		OutputStream stream = null;
		byte[] buffer = null;
		FileInputStream fInpS = null;
		this.macroSegments = 6;

		try
		{
			try
			{
				fInpS = new FileInputStream(path);

				buffer = new byte[fInpS.available()];
				fInpS.read(buffer);
				render(buffer);
			}
			catch (Exception e)
			{
				// A failed read is logged and no files are written.
				log.error(e.getMessage());
				images.clear();
			}
			finally
			{
				try
				{
					if (fInpS != null)
					{
						fInpS.close();
					}
				}
				catch (Exception e)
				{
					log.error(e.getMessage(), e);
				}
			}

			// One temporary GIF is written per stored image, in list order.
			codeImageFiles = new File[images.size()];

			for (int i = 0; i < images.size(); i++)
			{
				codeImageFile = File.createTempFile("macro", ".gif");
				try
				{
					stream = new FileOutputStream(codeImageFile);
					GifEncoder encoder = new GifEncoder((BufferedImage) images
							.get(i), stream);
					encoder.encode();
				}
				finally
				{
					stream.close();
				}
				codeImageFiles[i] = codeImageFile;
			}
		}
		catch (IOException e)
		{
			log.error("", e);
			// Any write failure returns null instead of the files created so far.
			codeImageFiles = null;
		}

		return codeImageFiles;
	}

	/**
	 * Genera el código de barras del texto y lo guarda en un fichero GIF
	 * temporal. Retorna null cuando falla la escritura del fichero.
	 * 
	 * @param data
	 *            Cadena de texto para generar el código
	 * 
	 * @return Fichero con el código generado.
	 */
	public final File toGifFile(final String data)
	{
		File codeImageFile = null;
		OutputStream stream = null;

		try
		{
			// getBytes() encodes the text with the platform default charset.
			render(data.getBytes());
			if (image == null)
			{
				return null;
			}
			codeImageFile = File.createTempFile("macro", ".gif");
			stream = new FileOutputStream(codeImageFile);
			GifEncoder encoder = new GifEncoder(image, stream);
			encoder.encode();
			stream.close();
		}
		catch (IOException e)
		{
			log.error("", e);
			codeImageFile = null;
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (Exception e)
			{
				// De aquí en adelante se omite excepcion
			}
		}

		return codeImageFile;
	}

	/**
	 * Comprime los datos con GZIP.
	 * 
	 * @param data
	 *            Datos originales a comprimir.
	 * 
	 * @return Arreglo de bytes con los datos comprimidos.
	 */
	private static byte[] gzip(final byte[] data)
	{
		byte[] compact = null;
		GZIPOutputStream gZIPOuS = null;
		ByteArrayOutputStream byteAOS = new ByteArrayOutputStream();

		try
		{
			gZIPOuS = new GZIPOutputStream(byteAOS);
			gZIPOuS.write(data);
			gZIPOuS.finish();
			gZIPOuS.close();
			compact = byteAOS.toByteArray();
		}
		catch (Exception e)
		{
			// Any compression failure yields null.
			compact = null;
		}
		finally
		{
			try
			{
				gZIPOuS.close();
			}
			catch (Exception e)
			{
			}
		}
		return compact;
	}

	/**
	 * Asigna columnas a una imagen en formato GIF.
	 * 
	 * @param columns
	 *            El número de columnas a poner.
	 */
	public void setColumns(int columns)
	{
		this.columns = columns;
	}
}
