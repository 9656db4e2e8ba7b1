package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.crypto.signature.EVerifyPDF;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.ITextExtensions;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.ContentByteUtils;
import com.lowagie.text.pdf.parser.PdfContentStreamProcessor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.activation.DataHandler;

/**
 * Static helpers that find where a signature box goes in a PDF: either at a text tag, or, when no
 * tag matches and auto-stacking is on, in a grid next to the signatures already on the page. Every
 * public method catches its own exceptions, logs them and returns what it has built so far, which
 * is often null.
 */
public class PDFFinderUtil {

	private static final LogToolbox log = LogToolbox.createLogInstance(PDFFinderUtil.class.getName());

	/**
	 * Buscamos las firmas en documento y etiquetas en un documento pdf,
	 * realizamos el calculo el hueco disponible para el posicionamiento de la
	 * firma teniendo en cuenta los tags encontrados en el documento
	 * 
	 * @param document
	 *            documento pdf
	 * @param tags
	 *            tags a buscar en el documento
	 * @param page
	 *            pagina del documento donde buscar los tags
	 * @param signWidth
	 *            ancho de firma
	 * @param signHeight
	 *            alto de la firma
	 * @param applyOffset
	 *            activacion de offset para la firma
	 * @param autoStack
	 *            apilar automaticamente la firma
	 * @param rows
	 *            filas de la matriz de apilamiento
	 * @param columns
	 *            columnas de la matriz de apilamiento
	 * @param marginX
	 *            margen en X para el apilamiento
	 * @param marginY
	 *            margen en Y para el apilamiento
	 * @param vSpace
	 *            espacio vertical entre los elementos de apilamiento
	 * @param transparent
	 *            aplica transparencia al fondo de la firma
	 * @param offsetTagX
	 *            offset para el eje X del tag
	 * @param offsetTagY
	 *            offset para el eje Y del tag
	 * @return hueco disponible para colocar la firma en el documento
	 */
	public static SignatureAppearanceInfo findSignaturePlaceFromTags(DataHandler document, String[] tags, Integer page,
			Float signWidth, Float signHeight, boolean applyOffset, boolean autoStack, Integer rows, Integer columns,
			Float marginX, Float marginY, Float vSpace, boolean transparent, Float offsetTagX, Float offsetTagY) {
		// Stays null when the document is null or any step throws, so callers must check the
		// result.
		SignatureAppearanceInfo signAppearanceInfo = null;
		try {
			long timer = System.currentTimeMillis();
			if (document != null) {
				// The reader is built from the whole input stream. A null second argument means no
				// owner password.
				PdfReader pdfReader = null;
				try (InputStream documentStream = document.getInputStream()) {
					pdfReader = new PdfReader(documentStream, null);

					PDFTagLocation pdfSignLocation = PDFFinderUtil.findTags(pdfReader, tags, page,
							pdfReader.getNumberOfPages(), applyOffset, offsetTagX, offsetTagY);

					// Existing signature positions are used only for auto-stacking, which runs only
					// when no tag matched.
					List<SignatureAppearanceInfo> signatures = findSignaturesLocation(pdfReader);

					signAppearanceInfo = calculateSignatureBoxSize(pdfSignLocation, signatures, signWidth,
							signHeight, applyOffset, autoStack, rows, columns, marginX, marginY, vSpace);
				} finally {
					if (pdfReader != null) {
						pdfReader.close();
					}
				}

				if (log.isInfoEnabled()) {
					timer = System.currentTimeMillis() - timer;
					log.info(new StringBuilder("Tiempo (ms) [ findSignaturePlaceFromTags ] : ").append(timer)
							.toString());
				}

			} else {
				log.error("Error, pdf vacio");
			}
		} catch (Exception e) {
			log.errorWithTrace("Error realizando busqueda de localizacion de firma mediante etiquetas", e);
		}
		return signAppearanceInfo;
	}

	/**
	 * Buscamos las firmas en documento y etiquetas en un documento pdf,
	 * realizamos el calculo el hueco disponible para el posicionamiento de la
	 * firma teniendo en cuenta los tags encontrados en el documento
	 * 
	 * @param pdfReader
	 *            lector pdf
	 * @param tags
	 *            tags a buscar en el documento
	 * @param page
	 *            pagina del documento donde buscar los tags
	 * @param signWidth
	 *            ancho de firma
	 * @param signHeight
	 *            alto de la firma
	 * @param applyOffset
	 *            activacion de offset para la firma
	 * @param autoStack
	 *            apilar automaticamente la firma
	 * @param rows
	 *            filas de la matriz de apilamiento
	 * @param columns
	 *            columnas de la matriz de apilamiento
	 * @param marginX
	 *            margen en X para el apilamiento
	 * @param marginY
	 *            margen en Y para el apilamiento
	 * @param vSpace
	 *            espacio vertical entre los elementos de apilamiento
	 * @param transparent
	 *            aplica transparencia al fondo de la firma
	 * @param offsetTagX
	 *            offset para el eje X del tag
	 * @param offsetTagY
	 *            offset para el eje Y del tag
	 * @return hueco disponible para colocar la firma en el documento
	 */
	public static SignatureAppearanceInfo findSignaturePlaceFromTags(PdfReader pdfReader, String[] tags, Integer page,
			Float signWidth, Float signHeight, boolean applyOffset, boolean autoStack, Integer rows, Integer columns,
			Float marginX, Float marginY, Float vSpace, boolean transparent, Float offsetTagX, Float offsetTagY) {
		// Same flow as the DataHandler overload, but over a reader that is already open and
		// without timing.
		SignatureAppearanceInfo signAppearanceInfo = null;
		try {
			if (pdfReader != null) {
				PDFTagLocation pdfSignLocation = PDFFinderUtil.findTags(pdfReader, tags, page,
						pdfReader.getNumberOfPages(), applyOffset, offsetTagX, offsetTagY);

				List<SignatureAppearanceInfo> signatures = findSignaturesLocation(pdfReader);

				signAppearanceInfo = calculateSignatureBoxSize(pdfSignLocation, signatures, signWidth, signHeight,
						applyOffset, autoStack, rows, columns, marginX, marginY, vSpace);
			} else {
				log.error("Error, pdfreader nulo");
			}
		} catch (Exception e) {
			log.errorWithTrace(e, e);
		}
		return signAppearanceInfo;
	}

	/**
	 * Buscamos casillas y/o firmas en un documento pdf
	 * 
	 * @param document
	 *            documento pdf
	 * @param tags
	 *            casillas a buscar en el documento
	 * @param page
	 *            pagina del documento donde buscar los tags
	 * @param applyOffset
	 *            activacion de offset para la firma
	 * @param offsetTagX
	 *            offset para el eje X del tag
	 * @param offsetTagY
	 *            offset para el eje Y del tag
	 * @return localizacion de la firma en el documento
	 */
	public static PDFTagLocation findTags(DataHandler document, String[] tags, Integer page, boolean applyOffset,
			Float offsetTagX, Float offsetTagY) {
		PDFTagLocation pdfTagLocation = null;
		try {
			if (document != null) {
				PdfReader pdfReader = null;
				try (InputStream documentStream = document.getInputStream()) {
					pdfReader = new PdfReader(documentStream, null);
					// The page count is passed as the last page, so a result with no tag falls on the
					// final page.
					pdfTagLocation = PDFFinderUtil.findTags(pdfReader, tags, page, pdfReader.getNumberOfPages(),
							applyOffset, offsetTagX, offsetTagY);
				} finally {
					if (pdfReader != null) {
						pdfReader.close();
					}
				}
			} else {
				log.error("Error, pdf vacio");
			}
		} catch (Exception e) {
			log.errorWithTrace("Error durante la busqueda de tags", e);
		}
		return pdfTagLocation;
	}

	/**
	 * Buscamos casillas en un documento pdf
	 * 
	 * @param pdfReader
	 *            lector del documento pdf
	 * @param tags
	 *            casillas a buscar en el documento
	 * @param desiredPage
	 *            pagina del documento donde buscar los tags
	 * @param applyOffset
	 *            activacion de offset para la firma
	 * @param offsetTagX
	 *            offset para el eje X del tag
	 * @param offsetTagY
	 *            offset para el eje Y del tag
	 * @return localizacion de la firma en el documento
	 */
	public static PDFTagLocation findTags(PdfReader pdfReader, String[] tags, Integer desiredPage, Integer lastPage,
			boolean applyOffset, Float offsetTagX, Float offsetTagY) {

		// Null when an exception is thrown, or when several locations matched but none equals a
		// requested tag ignoring case.
		PDFTagLocation pdfTagLocation = null;
		try {
			long timer = System.currentTimeMillis();

			if (tags != null && tags.length > 0) {

				// The default is applied only inside this branch. With no tags and a null
				// lastPage, the default location keeps a null page.
				if (lastPage == null) {
					lastPage = pdfReader.getNumberOfPages();
				}

				// si aplicamos offset pero la entrada que nos pasan es nula
				// aplicamos un offset con los valores a cero respectivamente
				if (applyOffset) {
					if (offsetTagX == null) {
						offsetTagX = new Float(0);
					}

					if (offsetTagY == null) {
						offsetTagY = new Float(0);
					}
				}

				TextTagFinder finder = new TextTagFinder(tags, lastPage);
				PdfContentStreamProcessor processor = new PdfContentStreamProcessor(finder);

				if (log.isInfoEnabled()) {
					log.info(new StringBuilder("numero de  paginas del documento : ").append(lastPage).toString());
					if (desiredPage == null) {
						log.debug("buscamos en todas las paginas del documento");
					} else {
						log.info(new StringBuilder("buscamos en la pagina : ").append(desiredPage).toString());
					}
				}

				if (desiredPage != null) {
					log.debug(new StringBuilder("buscamos en la pagina : ").append(desiredPage).toString());
					finder.setPage(desiredPage);
					PdfDictionary pageDic = pdfReader.getPageN(desiredPage);
					PdfDictionary resourcesDic = pageDic.getAsDict(PdfName.RESOURCES);
					processor.processContent(ContentByteUtils.getContentBytesForPage(pdfReader, desiredPage),
							resourcesDic);
				} else {
					log.debug("buscamos en todas las paginas del documento");
					for (int i = 1; i <= lastPage; i++) {
						finder.setPage(i);
						PdfDictionary pageDic = pdfReader.getPageN(i);
						PdfDictionary resourcesDic = pageDic.getAsDict(PdfName.RESOURCES);
						processor.processContent(ContentByteUtils.getContentBytesForPage(pdfReader, i), resourcesDic);
						// The processor is reused across pages, so it is reset after each one. The
						// single-page branch uses a fresh processor and needs no reset.
						processor.reset();
					}
				}

				List<PDFTagLocation> pdfTagsList = finder.getPdfTagLocation();

				if (pdfTagsList != null && !pdfTagsList.isEmpty()) {

					// A single match is taken whatever its text, without checking it against the
					// requested tags.
					if (pdfTagsList.size() == 1) {
						pdfTagLocation = pdfTagsList.get(0);
						// aplicamos un offset para el tag
						if (applyOffset) {
							// The offset changes the finder's location object in place. Only minx
							// and miny shift; maxx and maxy stay as found.
							pdfTagLocation.setMinx(pdfTagLocation.getMinx() + offsetTagX);
							pdfTagLocation.setMiny(pdfTagLocation.getMiny() + offsetTagY);
						}
					} else {

						boolean findTag = false;

						// Tags are tried in the order given, and the first tag with any match
						// wins. The comparison ignores case, so "Firma" matches "FIRMA".
						for (String tag : tags) {

							if (findTag) {
								break;
							}

							// For one tag, the first matching location in the finder's list is
							// taken.
							for (PDFTagLocation tagloc : pdfTagsList) {

								if (tag.toLowerCase().equals(tagloc.getTag().toLowerCase())) {
									findTag = true;
									pdfTagLocation = tagloc;
									// aplicamos un offset para el tag
									if (applyOffset) {
										pdfTagLocation.setMinx(pdfTagLocation.getMinx() + offsetTagX);
										pdfTagLocation.setMiny(pdfTagLocation.getMiny() + offsetTagY);
									}
									break;
								}
							}
						}
					}

					log.debug(new StringBuilder("tag encontrado : ").append(pdfTagLocation).toString());

				} else {
					// si no hay tags en el documento ponemos la firma
					// en la ultima pagina y con las dimensiones indicadas
					pdfTagLocation = new PDFTagLocation();
					// The default location keeps tag TAG_NONE and zero coordinates, which is what
					// allows calculateSignatureBoxSize to auto-stack.
					pdfTagLocation.setPage(lastPage);
				}

			} else {
				log.error("Error, no se ha especificado ningun tag, se aplica localizacion por defecto");
				pdfTagLocation = new PDFTagLocation();
				pdfTagLocation.setPage(lastPage);
			}

			if (log.isInfoEnabled()) {
				timer = System.currentTimeMillis() - timer;
				log.info(new StringBuilder("Tiempo (ms) [ findTags ] : ").append(timer).toString());
			}

		} catch (Exception e) {
			log.errorWithTrace("Error durante la busqueda de tags", e);
		}

		return pdfTagLocation;
	}

	/**
	 * Localizamos el hueco para la firma en el documento
	 * 
	 * @param pdfReader
	 *            lector del pdf
	 * @return informacion de aparencia de la firma
	 */
	public static List<SignatureAppearanceInfo> findSignaturesLocation(PdfReader pdfReader) {
		// Null only for a null reader or an exception. A PDF without signatures gives an empty
		// list, ordered as getSignatureNamesInOrder returns the names. Fields for which
		// buildSignatureAppearanceInfo returns null are dropped.
		List<SignatureAppearanceInfo> signatures = null;
		try {
			if (pdfReader != null) {
				signatures = new ArrayList<>();
				AcroFields fields = pdfReader.getAcroFields();
				List<String> names = ITextExtensions.getSignatureNamesInOrder(fields);

				SignatureAppearanceInfo signatureAppereance = null;
				for (String name : names) {
					signatureAppereance = EVerifyPDF.buildSignatureAppearanceInfo(fields.getFieldItem(name),
							fields.getFieldPositions(name));
					if (signatureAppereance != null) {
						signatures.add(signatureAppereance);
					}
				}
			}

		} catch (Exception e) {
			log.errorWithTrace("Error, al realizar busqueda de firmas en pdf", e);
		}
		return signatures;
	}

	/**
	 * Calculamos el tamanyo del cajetin de la firma electronica en el
	 * documento,
	 * 
	 * @param pdfTagLocation
	 *            informacion de localizacion de los tags en el documento
	 * @param signatures
	 *            lista de firmas existentes en el documento
	 * @param signWidth
	 *            ancho de firma
	 * @param signHeight
	 *            alto de la firma
	 * @param applyOffset
	 *            activacion de offset para la firma
	 * @param autoStack
	 *            apilar automaticamente la firma
	 * @param rows
	 *            filas de la matriz de apilamiento
	 * @param columns
	 *            columnas de la matriz de apilamiento
	 * @param marginX
	 *            margen en X para el apilamiento
	 * @param marginY
	 *            margen en Y para el apilamiento
	 * @param vSpace
	 *            espacio vertical entre los elementos de apilamiento
	 * @return informacion de la disposicion de la firma en el documento
	 */
	public static SignatureAppearanceInfo calculateSignatureBoxSize(PDFTagLocation pdfTagLocation,
			List<SignatureAppearanceInfo> signatures, Float signWidth, Float signHeight, boolean applyOffset,
			boolean autoStack, Integer rows, Integer columns, Float marginX, Float marginY, Float vSpace) {

		// The box starts at the tag's minx/miny. maxX and maxY are set only for a non-null width
		// or height. Example: a tag at (100,40) with width 150 and height 60 gives
		// (100,40)-(250,100).
		SignatureAppearanceInfo signatureAppearanceInfo = null;
		try {
			if (pdfTagLocation != null) {
				signatureAppearanceInfo = new SignatureAppearanceInfo();
				// si no tiempo localizacion , fijamos ancho y largo
				// definidos
				signatureAppearanceInfo.setMinX(pdfTagLocation.getMinx());
				signatureAppearanceInfo.setMinY(pdfTagLocation.getMiny());
				// si tenemos tamanyo definido pero no posicion
				if (signWidth != null) {
					signatureAppearanceInfo.setMaxX(pdfTagLocation.getMinx() + signWidth);
				}
				if (signHeight != null) {
					signatureAppearanceInfo.setMaxY(pdfTagLocation.getMiny() + signHeight);
				}
				signatureAppearanceInfo.setPage(pdfTagLocation.getPage());

				// si no se ha encontrado tags y el apilado automatico
				// se calcula el hueco disponible para colocar la nueva
				// firma
				if (pdfTagLocation.getTag().equals(PDFTagLocation.TAG_NONE) && autoStack && signatures != null
						&& !signatures.isEmpty()) {

					// filtramos las firmas por la pagina de la firma actual
					List<SignatureAppearanceInfo> signs = new ArrayList<>();
					for (SignatureAppearanceInfo sign : signatures) {
						if (signatureAppearanceInfo.getPage().equals(sign.getPage())) {
							signs.add(sign);
						}
					}

					// Stacking overwrites the tag-based coordinates set above. It runs only when
					// no tag matched (TAG_NONE), autoStack is on and the page already holds
					// signatures.
					stackSignatureBoxByColumns(signatureAppearanceInfo, signWidth, signHeight,
							signs.toArray(new SignatureAppearanceInfo[signs.size()]), columns, marginX, marginY,
							vSpace);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("Error al calcular el tamanyo de la firma", e);
		}
		return signatureAppearanceInfo;
	}

	/**
	 * Apilamos las firmas por columnas en un documento
	 * 
	 * @param signatureAppearanceInfo
	 *            informacion de aparencia de las firmas
	 * @param signWidth
	 *            ancho de firma
	 * @param signHeight
	 *            alto de la firma
	 * @param signs
	 *            firmas existentes en el documento
	 * @param columns
	 *            columnas de la matriz de apilamiento
	 * @param marginX
	 *            margen en X para el apilamiento
	 * @param marginY
	 *            margen en Y para el apilamiento
	 * @param vSpace
	 *            espacio vertical entre los elementos de apilamiento
	 */
	public static void stackSignatureBoxByColumns(SignatureAppearanceInfo signatureAppearanceInfo, Float signWidth,
			Float signHeight, SignatureAppearanceInfo[] signs, Integer columns, Float marginX, Float marginY,
			Float vSpace) {

		try {
			// Sorting needs SignatureAppearanceInfo to be Comparable, otherwise a
			// ClassCastException is thrown and caught below. The sorted order is the order in
			// which signatures are matched to grid cells.
			Arrays.sort(signs);

			@SuppressWarnings("unchecked")
			Stack<SignatureAppearanceInfo>[] stacks = new Stack[columns];
			for (int i = 0; i < stacks.length; i++) {
				stacks[i] = new Stack<>();
			}

			// currentStack advances only right after a push into stacks[currentStack]. So every
			// column before it is non-empty, and peek on stacks[currentStack - 1] cannot fail.
			int currentStack = 0;

			// apilamos las firmas por columnas si es posible
			for (SignatureAppearanceInfo sign : signs) {
				// A signature that is not exactly at the expected cell is skipped and does not
				// advance the column. Cells fill left to right across a row, then wrap to column 0
				// for the next row at higher y.
				if (checkStatckSignature(sign, stacks, currentStack, marginX, marginY, vSpace)) {
					currentStack++;
					if (currentStack % stacks.length == 0) {
						currentStack = 0;
					}
				}
			}

			// en base al apilamiento actual ubicamos la firma
			if (!stacks[currentStack].isEmpty()) {
				signatureAppearanceInfo.setMinX(stacks[currentStack].peek().getMinX());
				// A null vSpace, signWidth or signHeight fails on unboxing. The exception is
				// caught and the box may be left partly updated.
				signatureAppearanceInfo.setMinY(stacks[currentStack].peek().getMaxY() + vSpace);
				signatureAppearanceInfo.setMaxX(signatureAppearanceInfo.getMinX() + signWidth);
				signatureAppearanceInfo.setMaxY(signatureAppearanceInfo.getMinY() + signHeight);
			} else {

				// primera columna: la colocamos en el punto inicial
				if (currentStack == 0) {
					// When no existing signature matched a cell, the box goes to the grid origin
					// (marginX, marginY).
					signatureAppearanceInfo.setMinX(marginX);
					signatureAppearanceInfo.setMinY(marginY);
					signatureAppearanceInfo.setMaxX(signatureAppearanceInfo.getMinX() + signWidth);
					signatureAppearanceInfo.setMaxY(signatureAppearanceInfo.getMinY() + signHeight);
				} else {
					// nueva columna en misma fila
					signatureAppearanceInfo
							.setMinX(stacks[currentStack - 1].peek().getMaxX() + new Float(vSpace.floatValue()));
					signatureAppearanceInfo.setMinY(stacks[currentStack - 1].peek().getMinY());
					signatureAppearanceInfo.setMaxX(signatureAppearanceInfo.getMinX() + signWidth);
					signatureAppearanceInfo.setMaxY(signatureAppearanceInfo.getMinY() + signHeight);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("Error al calcular tamano del cajetin", e);
		}
	}

	/**
	 * Comprobamos si se puede apilar la firma dentro del array de
	 * columnas/filas posible en el documento
	 * 
	 * @param signatureAppearanceInfo
	 *            informacion de aparencia de las firmas
	 * @param stacks
	 *            array de columnas/filas posible
	 * @param currentStack
	 *            columna/fila actual
	 * @param marginX
	 *            margen en X para el apilamiento
	 * @param marginY
	 *            margen en Y para el apilamiento
	 * @param vSpace
	 *            espacio vertical entre los elementos de apilamiento
	 * @return comprobamos si se puede apilar una firma o no
	 */
	public static boolean checkStatckSignature(SignatureAppearanceInfo signatureAppearanceInfo,
			Stack<SignatureAppearanceInfo>[] stacks, int currentStack, Float marginX, Float marginY, Float vSpace) {

		// Pushes the signature onto stacks[currentStack] only if it sits exactly at that column's
		// next cell, and returns whether it did. A null signature or an exception gives false.
		boolean stacked = false;
		try {

			if (signatureAppearanceInfo != null) {
				// Positions are compared with Float.equals, so a coordinate off by any rounding
				// does not match and the signature is not stacked. A null margin never matches.
				if (stacks[currentStack].isEmpty()) {
					// la pila esta vacia
					// en la primera columna
					if (currentStack == 0) {
						// lo colocamos en el punto inicial
						if (signatureAppearanceInfo.getMinX().equals(marginX)
								&& signatureAppearanceInfo.getMinY().equals(marginY)) {
							stacks[currentStack].push(signatureAppearanceInfo);
							stacked = true;
						}
					} else {
						// alineado a la fila anterior y con un pequeno
						// espacio respecto a la columna anterior
						if (signatureAppearanceInfo.getMinY().equals(stacks[currentStack - 1].peek().getMinY())
								&& signatureAppearanceInfo.getMinX()
										.equals(stacks[currentStack - 1].peek().getMaxX() + vSpace)) {
							stacks[currentStack].push(signatureAppearanceInfo);
							stacked = true;
						}
					}
				} else {
					if (currentStack == 0) {
						if (signatureAppearanceInfo.getMinX().equals(marginX)
								&& signatureAppearanceInfo.getMinY()
										.equals(stacks[currentStack].peek().getMaxY() + vSpace)) {
							stacks[currentStack].push(signatureAppearanceInfo);
							stacked = true;
						}
					} else {
						// alineado a la fila anterior
						// alineado con el elemento anterior de la
						// columna
						if (signatureAppearanceInfo.getMinY().equals(stacks[currentStack - 1].peek().getMinY())
								&& signatureAppearanceInfo.getMinX()
										.equals(stacks[currentStack - 1].peek().getMaxX() + vSpace)
								&& signatureAppearanceInfo.getMinY()
										.equals(stacks[currentStack].peek().getMaxY() + vSpace)) {
							stacks[currentStack].push(signatureAppearanceInfo);
							stacked = true;
						}
					}
				}
			} else {
				log.error("Elemento a insertar nulo");
			}
		} catch (Exception e) {
			log.errorWithTrace(
					new StringBuilder("Error al apilar el elemento en la pila : ").append(currentStack).toString(), e);
		}
		return stacked;
	}
}
