package com.valnomex.esigna.batchServer.business.fileProcessors;

import com.valnomex.esigna.api.data.file.formats.XMLFileProcessor;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.batchServer.business.BatchFileProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

/**
 * Specific file processor for Facturae formats
 * 
 */
public class BatchXMLInvoiceFileProcessor extends XMLFileProcessor implements BatchFileProcessor {

	private String cif;
	public static final String xPathProperties = "xml\\xpath.properties";
	private String currentDir;
	public static String pathProp;
	public static xmlXPathManager xmlPath;
	/**
	 * Static and shared by all instances. Each getBuyerCif call reloads the file into it,
	 * overwriting keys with the same name.
	 */
	private static Properties p = new Properties();
	public static String invoicePath;

	public static InputStream stream;
	protected LogToolbox log = LogToolbox.createLogInstance();

	/**
	 * Creates a new BatchXMLInvoiceFileProcessor from a local file
	 * 
	 * @param path
	 *            The path to the file in local system
	 */
	public BatchXMLInvoiceFileProcessor(String path) {
		super(path);
		try {
			is = new ByteArrayInputStream(Files.readAllBytes(new File(path).toPath()));
		} catch (Exception e) {
			log.debugWithTrace("BatchXMLInvoiceFileProcessor", e);
		}
		invoicePath = path;

		currentDir = System.getProperty("exepath");
		if (currentDir == null)
			currentDir = System.getProperty("user.dir");
		pathProp = FileToolbox.concatPath(currentDir, xPathProperties);
	}

	/**
	 * Creates a new BatchXMLInvoiceFileProcessor from an input stream
	 * 
	 * @param is
	 *            The InputStream with the file data
	 */
	public BatchXMLInvoiceFileProcessor(InputStream is) {
		super(is);
	}

	public void run() {
	}

	@Override
	public String getEmail() {
		return null;
	}

	@Override
	public String getBuyerCif() {
		try {
			// pathProp is static and set only by the path constructor. If none has run, new
			// File(null) throws and null is returned.
			File fichero = new File(pathProp);
			FileInputStream fin = new FileInputStream(fichero);
			try {
				p.load(fin);
			} finally {
				fin.close();
			}
			// The XPath for the CIF comes from key cif.emisor in xml\xpath.properties. It is read
			// again on every call.
			String expresion = p.getProperty("cif.emisor");
			xmlPath = new xmlXPathManager(is);
			try {
				// Rewinds this stream for later readers. A failure is only logged, because
				// the document is already parsed.
				is.reset();
			} catch (Exception e) {
				log.debugWithTrace("getBuyerCif", e);
			}
			cif = xmlPath.findAndGet(expresion);
		} catch (Exception e) {
			e.printStackTrace();
			// Errors return null here, not the empty string the contract processors use.
			return null;
		}
		xmlPath.destroy();
		return cif;
	}

	public void setinvoicePath(String path) {
		// Sets the static field, so the change is seen by all instances.
		invoicePath = path;
	}

	@Override
	public String getBuyerName() {
		return null;
	}

	@Override
	public Integer getNumFactura() {
		return null;
	}

	@Override
	public Date getFechaFactura() {
		return null;
	}

	@Override
	public BatchFileProcessor getSignedFile() {
		return null;
	}

}
