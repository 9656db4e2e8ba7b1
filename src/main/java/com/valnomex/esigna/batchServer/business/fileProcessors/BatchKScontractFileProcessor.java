package com.valnomex.esigna.batchServer.business.fileProcessors;

import com.valnomex.esigna.api.data.file.formats.XMLFileProcessor;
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
 * Specific file processor for KS contract formats
 * 
 */
public class BatchKScontractFileProcessor extends XMLFileProcessor implements BatchFileProcessor {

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
	 * Stays null if parsing failed. The getters then fall back to an empty string or an array of
	 * nulls.
	 */
	private xmlXPathManager xpath = null;

	protected LogToolbox log = LogToolbox.createLogInstance();

	/**
	 * Creates a new BatchKScontractFileProcessor from a local file
	 * 
	 * @param path
	 *            The path to the file in local system
	 */
	public BatchKScontractFileProcessor(String path) {
		super(path);
		try {
			is = new ByteArrayInputStream(Conversions.getBytesFromFile(new File(path)));
			// Only IOException is caught here. Other parse failures reach the outer catch, and
			// invoicePath and pathProp are still set.
			if (mDocument == null) {
				try {
					is.mark(is.available());
					xpath = new xmlXPathManager(is, false);
					mDocument = xpath.getDocument();
					is.reset();
				} catch (IOException ex) {
					log.debugWithTrace("Error de mark&reset -----------------" + path, ex);
				}
			}
		} catch (Exception e) {
			log.debugWithTrace("", e);
		}
		
		invoicePath = path;

		currentDir = System.getProperty("exepath");
		if (currentDir == null)
			currentDir = System.getProperty("user.dir");
		pathProp = FileToolbox.concatPath(currentDir, xPathProperties);
	}

	/**
	 * Creates a new BatchKScontractFileProcessor from an input stream
	 * 
	 * @param is
	 *            The InputStream with the file data
	 */
	public BatchKScontractFileProcessor(InputStream is) {
		super(is);
		if (mDocument == null) {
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
			return new xmlXPathManager(d).find("//contract-front/parties/block[@id = 'user_party']") != null;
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
		// A missing node gives null and any error gives an empty string, so the result is never
		// null.
		try {			
			cif = xpath.findAndGet("//contract-front/parties/block[@id = 'user_party']/" + 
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
	 * Slots: 0 raw id, 1 name, 2 surnames, 3 extension value, 4 "Prorroga" or workplace, 5 back
	 * date. An exception leaves the later slots null.
	 */
	public String[] getContractData(){
		String [] data = new String[6];
		
		try{
			/*
			 * id;text nom; text cognom; bool prorroga; conditional; text data
			 */
			String numberCPD = xpath.findAttribute("/contract", "id");
			data[0] = numberCPD;
			data[1] = xpath.findAndGet("//back/block[@id = 'nombre_trabajador']/" +
								"text[@id='nombre']");
			data[2] = xpath.findAndGet("//back/block[@id = 'nombre_trabajador']/" +
										"text[@id='apellidos']");
			String [] tokens = numberCPD.split("_");
			// The id is split on "_". "A_B_C_1" gives "Si"; "A_B_C_0" stores "0" and reads the
			// workplace; an id of fewer than four tokens has no extension flag ("") and the
			// workplace and date are still read.
			String prorroga = tokens.length > 3 ? tokens[3] : "";
			if(tokens.length > 3 && tokens[3] != null && tokens[3].equals("1"))
				prorroga = "Si";
			data[3] = prorroga;
			if(prorroga.equals("Si")){
				data[4] = "Prorroga";
			}
			else{
				data[4] = xpath.findAndGet("//body/block[@id = 'caracteristicas']/" +
						"item[@id = 'lugar']/block/text");
			}
			data[5] = xpath.findAndGet("//back/date-block/date");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
}
