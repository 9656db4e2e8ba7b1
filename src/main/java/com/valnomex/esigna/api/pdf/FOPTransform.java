package com.valnomex.esigna.api.pdf;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.util.DataHandlerTempFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;

/**
 * Transforma un xml utilizando una plantilla xsl en formato FOP de acuerdo a los specs de W3C.
 * Utiliza el framework Apache FOP.
 */
public class FOPTransform {

	private static LogToolbox log = LogToolbox.createLogInstance(FOPTransform.class.getName());
	
	private static File XCONF;

	/**
	 * Transforma un xml utilizando una plantilla xsl en formato FOP de acuerdo a los specs de W3C.
	 * Utiliza el framework Apache FOP.
	 * 
	 * @param xml - Contenido del xml
	 * @param xsl - Contenido de la plantilla xsl
	 * @param pdfaConformance - si el resultado debe convertirse a PDF/A
	 * 
	 * @return DataHandlerTempFile del pdf resultante, o null si ocurre un error
	 */
	public static DataHandlerTempFile transform(DataHandler xml, DataHandler xsl, boolean pdfaConformance) {
		DataHandlerTempFile rtn = null;
		boolean ok = true;

		File resourcesFolder = null;
		InputStream xconfFileStream = null;
		File icmFile = null;
		InputStream icmFileStream = null;
		FopFactory fopFactory = null;
		FOUserAgent foUserAgent = null;
		File pdf = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		Fop fop = null;
		TransformerFactory factory = null;
		Transformer transformer = null;
		InputStream xslStream = null;
		StreamSource xslSource = null;
		InputStream xmlStream = null;
		StreamSource xmlSource = null;
		Result result = null;
		File pdfa = null;
		pdf2pdfA pdfaUtil = null;
		
		try {
			// verificar que exista información del xconf
			if(XCONF==null || !(XCONF.exists())) {
				//obtener la carpeta de recursos de la aplicación
				resourcesFolder = getFOPTransformResourcesFolder();
				//obtener fop-xconf-file
				XCONF = new File(FileToolbox.concatPath(resourcesFolder.getAbsolutePath(), "fop.xconf"));
				//leer directamente del jar y guardar el contenido de inputstream al fichero
				xconfFileStream = FOPTransform.class.getResourceAsStream("fop.xconf");
				FileToolbox.saveToFile(xconfFileStream, XCONF.getAbsolutePath());
				XCONF.deleteOnExit();
				
				//icm file
				icmFile = new File(FileToolbox.concatPath(resourcesFolder.getAbsolutePath(), "sRGB Color Space Profile.icm"));
				icmFileStream = FOPTransform.class.getResourceAsStream("sRGB Color Space Profile.icm");
				FileToolbox.saveToFile(icmFileStream, icmFile.getAbsolutePath());
				icmFile.deleteOnExit();
			}
			
			fopFactory = FopFactory.newInstance();
			fopFactory.setUserConfig(XCONF);
			fopFactory.setBaseURL(XCONF.getParent());
			foUserAgent = fopFactory.newFOUserAgent();
			//activar pdfa
			if(pdfaConformance) {
				foUserAgent.getRendererOptions().put("pdf-a-mode", "PDF/A-1b");
			}

			// preparar variables para el resultado del transform
			pdf = File.createTempFile("FOPTransformPDF", ".pdf");
			fos = new FileOutputStream(pdf);
			bos = new BufferedOutputStream(fos);

			// preparar valores de entrada para transformación
			fop = fopFactory.newFop(MimeConstants.MIME_PDF,foUserAgent, bos);
			xslStream = xsl.getInputStream();
			xslSource = new StreamSource(xslStream);
			factory = TransformerFactory.newInstance();
			disableExternalDtd(factory);
			transformer = factory.newTransformer(xslSource);
			transformer.setParameter("versionParam","2.0");
			xmlStream = xml.getInputStream();
			xmlSource = new StreamSource(xmlStream);
			result = new SAXResult(fop.getDefaultHandler());

			// realizar transformación con valores de salida
			transformer.transform(xmlSource, result);
			
			bos.flush();
			bos.close();
			fos.flush();
			fos.close();
			
			if(pdfaConformance) {
				pdfa = File.createTempFile("FOPTransformPDFA", ".pdf");
				pdfaUtil = new pdf2pdfA();
				boolean pdfaResult = pdfaUtil.pdfaGhostScript(pdf.getAbsolutePath(), pdfa.getAbsolutePath());
				
				if(pdfaResult) {
					pdf.delete();
					rtn = new DataHandlerTempFile(pdfa);
				}else {
					throw new Exception("Error en la transformación a PDF/A mediante GhostScript");
				}
			}else {
				rtn = new DataHandlerTempFile(pdf);
			}
			
		} catch (Exception e) {
			log.errorWithTrace("", e);
			rtn = null;
			ok = false;
		} finally {
			resourcesFolder = null;
			if(xconfFileStream!=null) {
				try {
					xconfFileStream.close();
				}catch(Exception e) {}
				xconfFileStream = null;
			}
			
			icmFile = null;
			if(icmFileStream!=null) {
				try {
					icmFileStream.close();
				}catch(Exception e) {}
				icmFileStream = null;
			}
			fopFactory = null;
			foUserAgent = null;
			try{bos.close();} catch (Exception e) {}
			try{fos.close();} catch (Exception e) {}
			if(!ok && pdf!=null && pdf.exists()) {
				pdf.delete();
			}
			pdf = null;
			fos = null;
			bos = null;
			fop = null;
			factory = null;
			transformer = null;
			try{xslStream.close();} catch (Exception e) {}
			xslStream = null;
			xslSource = null;
			try{xmlStream.close();} catch (Exception e) {}
			xmlStream = null;
			xmlSource = null;
			result = null;
			if(!ok && pdfa!=null && pdfa.exists()) {
				pdfa.delete();
			}
			pdfa = null;
			pdfaUtil = null;
		}

		return rtn;
	}

	private static void disableExternalDtd(TransformerFactory factory) {
		try {
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (IllegalArgumentException e) {
			log.errorWithTrace("", e);
		}
	}

	/**
	 * Obtiene la carpeta temporal de recursos de FOPTransform, creándola si no existe
	 * 
	 * @return carpeta temporal de recursos
	 */
	public static File getFOPTransformResourcesFolder() {
		File rtn = null;
		try {
			rtn = new File(FileToolbox.concatPath(System.getProperty("java.io.tmpdir"), "FOPTransformResources"));
			if(!rtn.exists()) {
				rtn.mkdirs();
				rtn.deleteOnExit();
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return rtn;
	}

}
