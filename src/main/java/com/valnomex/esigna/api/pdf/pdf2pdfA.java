/*
 * Produces and inspects PDF/A files with iText and Ghostscript. pdfTopdfA rebuilds a source PDF
 * page by page into a new writer. That writer carries an sRGB output intent, a structure tree
 * root, MarkInfo and XMP metadata. pdfaGhostScript does the conversion instead by running the
 * external gs command. getPDFAConformace and isPDFA read a document's XMP metadata: the former
 * pulls the pdfaid part number out with a regex, and the latter parses the metadata as XML through
 * xmpCheckPdfaConformance. RotatePages rewrites a file with every page's rotation set to 180. The
 * methods share only the static logger, so they can be called in any order.
 */
package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.util.LogToolbox;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.ICC_Profile;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfBoolean;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfICCBased;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.xml.xmp.DublinCoreSchema;
import com.itextpdf.text.xml.xmp.PdfSchema;
import com.itextpdf.text.xml.xmp.XmpArray;
import com.itextpdf.text.xml.xmp.XmpSchema;
import com.itextpdf.text.xml.xmp.XmpWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Esta Clase Emplea iText para generar un pdf compatible con PDF/A.
 * 
 */
public class pdf2pdfA {
	private static final LogToolbox log = LogToolbox.createLogInstance(pdf2pdfA.class
			.getName());

	/**
	 * CONSTRUCTOR DEFAULT.-
	 */
	public pdf2pdfA() {
		super();
	}

	/**
	 * 
	 * @param pdfOrigen
	 * @param pdfDestino
	 */
	public String pdfTopdfA(String pdfOrigen, String pdfDestino) {

		// Every local is declared before the try so the finally block can close whichever of the
		// reader and file stream were opened before a failure.
		ByteArrayOutputStream os = null;
		XmpWriter xmp = null;
		XmpSchema dc = null;
		XmpArray subject = null;
		PdfSchema pdf = null;
		ICC_Profile icc = null;
		PdfICCBased ib = null;
		PdfDictionary markInfo = null;
		PdfDictionary outi = null;
		com.itextpdf.text.Document document = null;
		PdfWriter writer = null;
		PdfReader reader = null;
		FileOutputStream fos = null;

		try {
			// A missing or unreadable source throws IOException here, which the catch below turns
			// into a null return.
			reader = new PdfReader(pdfOrigen);

			document = new com.itextpdf.text.Document();
			
			fos = new FileOutputStream(pdfDestino);
			writer = PdfWriter.getInstance(document, fos);
			writer.setPDFXConformance(3);
		
			document.open();
			
			// The output intent uses the sRGB name as both condition identifier and info, with
			// subtype GTS_PDFA1. It is put in the catalog whether or not the ICC profile below is
			// found.
			outi = new PdfDictionary(PdfName.OUTPUTINTENT);
			outi.put(PdfName.OUTPUTCONDITIONIDENTIFIER,
					new PdfString("sRGB IEC61966-2.1"));
			outi.put(PdfName.INFO, new PdfString("sRGB IEC61966-2.1"));
			outi.put(PdfName.S, PdfName.GTS_PDFA1);
			// The profile path is relative to the working directory, as in <user.dir>/icm/sRGB
			// Color Space Profile.icm. If that file is absent, the intent is written without a
			// DestOutputProfile.
			String curDir = System.getProperty("user.dir").concat(File.separator).concat("icm").concat(File.separator).concat("sRGB Color Space Profile.icm");
			File ficm = new File(curDir); 
			
			if (ficm.exists()) {
				FileInputStream f = new FileInputStream(curDir);
				try {
					icc = ICC_Profile.getInstance(f);
				} finally {
					// Closing in finally releases the file handle even when
					// ICC_Profile.getInstance throws.
					f.close();
				}
				ib = new PdfICCBased(icc);
				ib.remove(PdfName.ALTERNATE);
				// The ICC stream is written into the body as its own object, and the intent points
				// to it by indirect reference.
				outi.put(PdfName.DESTOUTPUTPROFILE, writer.addToBody(ib)
						.getIndirectReference());
			}
			writer.getExtraCatalog().put(PdfName.OUTPUTINTENTS,
					new PdfArray(outi));
			// An empty StructTreeRoot and a MarkInfo with Marked set to true go into the catalog.
			// The imported pages themselves get no structure elements.
			PdfDictionary structureTreeRoot = new PdfDictionary();
			structureTreeRoot.put(PdfName.TYPE, PdfName.STRUCTTREEROOT);

			writer.getExtraCatalog().put(PdfName.STRUCTTREEROOT,
					structureTreeRoot);
			markInfo = new PdfDictionary();
			markInfo.put(PdfName.MARKED, new PdfBoolean(true));
			writer.getExtraCatalog().put(PdfName.MARKINFO, markInfo);

			// Each source page is imported as a template, wrapped as an Image and drawn at the
			// origin of a fresh page sized like the rotated source page.
			int n = reader.getNumberOfPages();
			for (int i = 1; i <= n; i++) {
				PdfImportedPage page = writer.getImportedPage(reader, i);
				int rotation =reader.getPageRotation(i); // rotation
				Image image = Image.getInstance(page);
				// The image is turned against the page's /Rotate value: 90 gives 270, 270 gives 90
				// and 180 stays 180. A value of 0, or any other value, leaves it unrotated.
				if (rotation==270) {
					image.setRotationDegrees(90);
				} else if (rotation==90) {
					image.setRotationDegrees(270);
				} else if (rotation==180) {
					image.setRotationDegrees(180);
				}		
				
				// setPageSize must come before newPage, because the size applies to the page that
				// newPage opens.
				document.setPageSize(reader.getPageSizeWithRotation(i));
				document.newPage();
				image.setAbsolutePosition(0, 0);
				document.add(image);
			}
			// Note: this is ONLY the stream containing the metadata, not
			// the actual metadata object
			os = new ByteArrayOutputStream();
			// The XMP packet holds a Dublin Core description with an empty unordered dc:subject
			// array, plus the PDF schema.
			xmp = new XmpWriter(os);
			dc = new DublinCoreSchema();
			subject = new XmpArray(XmpArray.UNORDERED);
			dc.setProperty("dc:subject", subject);
			xmp.addRdfDescription(dc);
			pdf = new PdfSchema();
			xmp.addRdfDescription(pdf);
			xmp.close();
			// closing the xmp object copies its contents out into the stream

			// and then when you call for the metadata, get it for the pdf
			writer.setXmpMetadata(os.toByteArray());

			writer.createXmpMetadata();
			// Closing the document writes the output. The stream itself is closed again in the
			// finally block.
			document.close();

			os = null;
			xmp = null;
			dc = null;
			subject = null;
			pdf = null;
			icc = null;
			ib = null;
			markInfo = null;
			outi = null;
			document = null;
			writer = null;
		} catch (IOException ex) {
			// Errors are logged and null is returned, so pdfDestino is returned only when the
			// conversion finished.
			Logger.getLogger(imageToPDF.class.getName()).log(Level.SEVERE,
					null, ex);
			return null;
		} catch (DocumentException de) {
			Logger.getLogger(imageToPDF.class.getName()).log(Level.SEVERE,
					null, de);
			return null;
		} finally {
			// The reader and stream are closed on both success and failure. A close error on fos
			// is only logged, so the null return comes only from the two catches above.
			if (reader != null) {
				reader.close();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					log.errorWithTrace("", e);
				}
			}
			
			os = null;
			xmp = null;
			dc = null;
			subject = null;
			pdf = null;
			icc = null;
			ib = null;
			markInfo = null;
			outi = null;
			document = null;
			writer = null;

		}

		// Reached when no IOException or DocumentException occurred. Any other runtime exception
		// still runs the finally block and then propagates to the caller.
		return pdfDestino;
	}


	/**
	 * Parte de la norma PDF/A que declara el documento en sus metadatos XMP
	 * (pdfaid:part).
	 * 
	 * @param reader
	 * @return 1, 2 o 3; 0 si el documento no declara conformidad PDF/A
	 */
	public static Integer getPDFAConformace(com.lowagie.text.pdf.PdfReader reader) {
		// Stays 0 when there is no metadata, no match, or any exception.
		Integer rtn = 0;
		try {
			byte[] xmp = reader.getMetadata();
			if (xmp != null) {
				// Matches either the element form or the attribute form. For example,
				// <pdfaid:part>1</pdfaid:part> gives 1 and pdfaid:part="2" gives 2. Only the first
				// match and a single digit are read.
				java.util.regex.Matcher part = java.util.regex.Pattern.compile("pdfaid:part(?:>|=[\"'])\\s*(\\d)")
						.matcher(new String(xmp, "UTF-8"));
				if (part.find())
					rtn = Integer.valueOf(part.group(1));
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
		return rtn;
	}

	/**
	 * Convierte un PDF a PDF/A-1b con GhostScript (comando gs).
	 * 
	 * @param pdfOrigen
	 * @param pdfDestino
	 * @return true si GhostScript termina bien y escribe el fichero destino
	 */
	public boolean pdfaGhostScript(String pdfOrigen, String pdfDestino) {
		boolean rtn = false;
		try {
			// Arguments go to ProcessBuilder as a list, not through a shell, so paths containing
			// spaces reach gs as single arguments.
			Process gs = new ProcessBuilder("gs", "-dPDFA=1", "-dBATCH", "-dNOPAUSE", "-dQUIET",
					"-sColorConversionStrategy=RGB", "-dPDFACompatibilityPolicy=1", "-sDEVICE=pdfwrite",
					"-sOutputFile=" + pdfDestino, pdfOrigen).redirectErrorStream(true).start();
			// stderr is merged into stdout, and that output is read to its end before waitFor so
			// gs cannot block on a full pipe. The text is used only in the error log.
			String salida = new String(gs.getInputStream().readAllBytes());
			// Exit code 0 alone is not enough. A missing output file has length 0, so it also
			// counts as failure.
			rtn = gs.waitFor() == 0 && new File(pdfDestino).length() > 0;
			if (!rtn)
				log.error("GhostScript no pudo convertir " + pdfOrigen + " a PDF/A: " + salida);
		} catch (Exception e) {
			// Failing to start gs, for example when it is not on the PATH, or being interrupted
			// while waiting lands here and yields false.
			log.errorWithTrace("", e);
		}
		return rtn;
	}

	/**
	 * Every page's /Rotate is replaced with 180, not added to its current value. The result goes
	 * to the input name plus "2.pdf", so "out.pdf" gives "out.pdf2.pdf", and that name is returned;
	 * null when reading or writing failed.
	 */
	public String RotatePages(String pdfDestino) {
		int degrees=180;
		try {
			if (log.isDebugEnabled())
				log.debug("Rotating all pages by " + degrees + " degrees.");
			// /Rotate is changed directly in the reader's page dictionaries. A PdfStamper closed
			// without further edits then writes those changed dictionaries out.
			PdfReader reader = new PdfReader(pdfDestino);
			try {
				for (int p = 1; p <= reader.getNumberOfPages(); p++)
					reader.getPageN(p).put(PdfName.ROTATE, new PdfNumber(degrees));
				FileOutputStream fos = new FileOutputStream(pdfDestino.concat("2.pdf"));
				try {
					PdfStamper stp = new PdfStamper(reader, fos);
					stp.close();
				} finally {
					fos.close();
				}
			} finally {
				reader.close();
			}
		} catch (com.itextpdf.text.DocumentException e) {
			log.errorWithTrace("",e);
			return null;
		} catch (IOException e) {
			log.errorWithTrace("",e);
			return null;
		}
		return pdfDestino.concat("2.pdf");
	}
	
	/**
	 * Metodo que determina si el DataHandler cumple con las normas PDF/A
	 * 
	 * @param dh
	 * @return
	 */
	public static boolean isPDFA(DataHandler dh) {
		// Returns true only when the XMP check succeeds. An exception escaping the check is logged
		// and gives false.
		boolean rtn = false;

		try {
			if (xmpCheckPdfaConformance(dh)) {
				rtn = true;
			}
		} catch (Exception e) {
			log.errorWithTrace("isPdfA", e);
			rtn = false;
		}
		return rtn;
	}

	/*****
	 * FORMATO Representacion xmp como cadena de caracteres en formato xml de un
	 * PDF(metadatos). información de las extensioes de un PDF se encuentran en
	 * estos metadatos. <pdfaid:conformance>B</pdfaid:conformance>
	 * <pdfaid:part>1</pdfaid:part>
	 * ***********************************************************************
	 * 
	 * @param dh
	 * @return
	 ****/
	private static boolean xmpCheckPdfaConformance(DataHandler dh) {
		PdfReader ReadInputPDF = null;
		ByteArrayInputStream bais = null;
		boolean rtn = false;
		InputStream stm = null;
		byte[] xmpMetaData;
		try {
			// The whole PDF is read from the DataHandler's stream, but only its XMP packet is
			// examined. A missing or empty packet leaves the result false.
			stm = dh.getInputStream();
			ReadInputPDF = new PdfReader(stm);
			xmpMetaData = ReadInputPDF.getMetadata();
			if (xmpMetaData != null && xmpMetaData.length > 0) {
				bais = new ByteArrayInputStream(xmpMetaData);
				org.w3c.dom.Document doc = null;
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				// XMP metadata needs no external entities or DTDs
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// Each setFeature call throws ParserConfigurationException on a parser that lacks
				// the feature, and the outer catch then returns false.
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				doc = dBuilder.parse(bais);
				doc.getDocumentElement().normalize();
				Node nNode = null;
				// The factory is not namespace-aware, so names match as literal qualified names.
				// An element written with a prefix other than pdfaid is not found.
				NodeList nList = doc.getElementsByTagName("pdfaid:conformance");
				// The element form counts as conformant whatever its text holds, because the
				// getTextContent result is discarded.
				if (nList.getLength() > 0) {
					nNode = nList.item(0);
					nNode.getTextContent();
					rtn = true;
				} else {
					// Otherwise every element is scanned for the attribute form. For example,
					// pdfaid:conformance=" B " trims to B and matches; only A, B and U are
					// accepted. A later element that does not match never resets a true result.
					nList = doc.getElementsByTagName("*");
					if (nList.getLength() > 0) {
						NamedNodeMap nnm;
						for (int temp = 0; temp < nList.getLength(); temp++) {
							nNode = nList.item(temp);
							nnm = nNode.getAttributes();
							if (nnm.getNamedItem("pdfaid:conformance") != null) {
								if (nnm.getNamedItem("pdfaid:conformance")
										.getTextContent().trim().equals("A")
										|| nnm.getNamedItem(
												"pdfaid:conformance")
												.getTextContent().trim()
												.equals("B")
										|| nnm.getNamedItem(
												"pdfaid:conformance")
												.getTextContent().trim()
												.equals("U")) {
									rtn = true;
								}
							}
						}
					} else {
						rtn = false;
					}
				}
			}
		} catch (Exception e) {
			log.error("xmpCheckPdfaConformance - ERROR - debug for more information");
			log.debugWithTrace("xmpCheckPdfaConformance - Error IOException",
					e);
			rtn = false;
		} finally {
			try {
				// stm is null when getInputStream failed. The exception from calling close on it
				// is then logged here instead of propagating.
				stm.close();
				stm = null;
			} catch (Exception e) {
				log.error("xmpCheckPdfaConformance - Error IOException - debug for more information");
				log.debugWithTrace(
						"xmpCheckPdfaConformance - Error IOException", e);
			}
			if (ReadInputPDF != null) {
				ReadInputPDF.close();
			}

			ReadInputPDF = null;
			xmpMetaData = null;
			DocumentBuilderFactory dbFactory = null;
			if (bais != null) {
				try {
					bais.close();
					bais = null;
				} catch (Exception e) {
					log.error("xmpCheckPdfaConformance - Error IOException - debug for more information");
					log.debugWithTrace(
							"xmpCheckPdfaConformance - Error IOException", e);
				}
			}
			DocumentBuilder dBuilder = null;
			org.w3c.dom.Document doc = null;
			Node nNode = null;
			NodeList nList = null;
			NamedNodeMap nnm = null;
			stm = null;
		}
		return rtn;
	}
}
