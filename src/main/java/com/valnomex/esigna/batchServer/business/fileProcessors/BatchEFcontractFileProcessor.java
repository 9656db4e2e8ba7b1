package com.valnomex.esigna.batchServer.business.fileProcessors;

import com.valnomex.esigna.api.data.file.formats.XMLFileProcessor;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.batchServer.business.BatchFileProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Specific file processor for EF contract formats
 * 
 */
public class BatchEFcontractFileProcessor extends XMLFileProcessor implements BatchFileProcessor {

	private String cif;

	/**
	 * Variables para path
	 */
	public static final String xPathProperties = "xml\\xpath.properties";
	private String currentDir;
	/**
	 * These fields are static. Every construction from a path overwrites them for all instances of
	 * this class.
	 */
	public static String pathProp;
	public static String invoicePath;
	public static InputStream stream;
	private Document mDocument;
	/**
	 * Stays null if parsing failed. getBuyerCif then returns an empty string, and getContractData
	 * returns an array of nulls.
	 */
	private xmlXPathManager xpath = null;

	protected LogToolbox log = LogToolbox.createLogInstance();

	/**
	 * Creates a new BatchEFcontractFileProcessor from a local file
	 * 
	 * @param path
	 *            The path to the file in local system
	 */
	public BatchEFcontractFileProcessor(String path) {
		super(path);
		// The whole file is read into memory, so reset after parsing rewinds to the first byte for
		// later readers of is.
		try {
			is = new ByteArrayInputStream(Conversions.getBytesFromFile(new File(path)));
			if (mDocument == null) {
				try {
					is.mark(is.available());
					xpath = new xmlXPathManager(is, false);
					mDocument = xpath.getDocument();
					is.reset();
				} catch (IOException ex) {
					log.debugWithTrace("Error de mark&reset -----------------" + path, ex);
				}catch (Exception e) {
					log.debugWithTrace("Errorxpath----------------", e);
				}
			}
		} catch (Exception e) {
			log.debugWithTrace("Error de mark&reset -----------------" + path, e);
		}
		
		invoicePath = path;

		// The exepath system property takes precedence over user.dir as the base for
		// xml\xpath.properties.
		currentDir = System.getProperty("exepath");
		if (currentDir == null)
			currentDir = System.getProperty("user.dir");
		pathProp = FileToolbox.concatPath(currentDir, xPathProperties);
	}

	/**
	 * Creates a new BatchEFcontractFileProcessor from an input stream
	 * 
	 * @param is
	 *            The InputStream with the file data
	 */
	public BatchEFcontractFileProcessor(InputStream is) {
		super(is);
		if (mDocument == null) {
			// Only IOException is caught here; any other parse failure propagates out of the
			// constructor.
			try {
				is.mark(is.available());
				xpath = new xmlXPathManager(is, false);
				mDocument = xpath.getDocument();
				is.reset();
			} catch (IOException ex) {
				log.debugWithTrace("Error de mark&reset -----------------", ex);
			}
		}
	}

	public void run() {
	}

	/**
	 * Only an XML file (see XMLFileProcessor) with the party block the buyer's CIF is read from
	 * is of this type.
	 */
	@Override
	public boolean isType(byte[] data) {
		if (!super.isType(data)) {
			return false;
		}
		try {
			return new xmlXPathManager(d).find("//contract-front/parties/block[@id = 'dades_client']") != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getEmail() {
		return null;
	}

	@Override
	public String getBuyerCif() {
		try {			
			// A missing node gives null and any error gives an empty string, so the result is
			// never null.
			cif = xpath.findAndGet("//contract-front/parties/block[@id = 'dades_client']/" + 
					"item[@class = 'nif']/block/text");

			if (cif == null) {
				cif = "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			cif = "";
		}

		return cif;
	}

	public void setinvoicePath(String path) {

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
	
	/**
	 * Slots: 0 contract number, 1 section id*text, 2 start date, 3 name, 4 surnames, 5 workplace,
	 * 6 "Si"/"No" extension flag. An exception leaves the later slots null and the partial array
	 * is still returned.
	 */
	public String[] getContractData(){
		String [] data = new String[7];
		try{
			String numberCPD = xpath.findAttribute("/contract", "id");
			// Takes the text after "CPD_", then turns underscores into slashes: "X_CPD_12_7_1_4"
			// gives "12/7/1/4". Without "CPD_", indexOf gives -1 and the substring starts at index
			// 3.
			numberCPD = numberCPD.substring(numberCPD.indexOf("CPD_")  + 4);
			numberCPD = numberCPD.replaceAll("_", "/");
			data[0] = numberCPD;
			data[1] = xpath.findAttribute("//back/block[@id = 'seccio' ]/text", "id")
					+ "*" + xpath.findAndGet("//back/block[@id = 'seccio']/text");
			String contractdate = xpath.findAndGet("//contract-front/date-block[@id = 'data_inici']/date");
			Date d = AppFormatter.getDatetime(contractdate, 
					AppFormatter.DATETIME_FORMAT_XML_SCHEME);
			data[2] = AppFormatter.formatDate(d, AppFormatter.DATETIME_FORMAT_YMDHMS);
			data[3] = xpath.findAndGet("//back/block[@id = 'nomtreballador']/" +
										"text[@id='nom']");
			data[4] = xpath.findAndGet("//back/block[@id = 'nomtreballador']/" +
										"text[@id='cognoms']");
			String [] tokens = numberCPD.split("/");
			// Marked "Si" when there are at least four tokens and the fourth is "1", the token the
			// length test guards. For example, "12/7/4/1" gives "Si" and takes the workplace from
			// the back block.
			String prorroga = "No";
			if(tokens.length > 3 && tokens[3] != null && tokens[3].equals("1"))
				prorroga = "Si";
			data[6] = prorroga;
			if(prorroga.equals("Si")){
				data[5] = xpath.findAndGet("//back/block[@id = 'lloctreball']/text");
			}
			else{
				data[5] = xpath.findAndGet("//body/block[@id = 'lloctreball']/" +
						"item[@id = 'lloc']/block/text");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
}
