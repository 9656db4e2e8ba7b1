/*
 * Collects metadata payloads for a named custom PDF dictionary entry: one list of byte arrays for
 * general metadata and one for biometric data, with a single encrypted flag shared by both.
 * getMetaDataMapAsXml turns a string map into XML bytes through buildXmlDocument and a JAXP
 * Transformer, and main passes that result to addMetaData. Each add call overwrites the shared
 * flag, so it reflects the last item added rather than each item.
 */
package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PdfCustomMetaData implements Serializable {

	private static final LogToolbox logger = LogToolbox.createLogInstance(PdfCustomMetaData.class.getName());

	/**
	 * Name of the custom dictionary entry, set by the constructor and replaceable through
	 * setCustomDiccionaryEntryName.
	 */
	private String entryName;

	private List<byte[]> metaData;

	private List<byte[]> biometricData;

	/**
	 * One flag for both lists; whichever add call or setIsEncrypted ran last decides its value.
	 */
	private boolean encrypted;

	/**
	 * The two entry-name constants are not read by any method of this class.
	 */
	public static final String ENTRY_METADATA_NAME = "encryptedMetaData";

	public static final String ENTRY_BIOMETRIC_METADATA_NAME = "encryptedBiometricData";

	/**
	 * Both lists start empty so the add methods can append at once; setMetaData or
	 * setBiometricData can replace them, including with null.
	 */
	public PdfCustomMetaData(String entryName) {
		this.entryName = entryName;
		this.metaData = new ArrayList<byte[]>();
		this.biometricData = new ArrayList<byte[]>();
		encrypted = false;
	}

	/**
	 * Returns null for a null or empty map. Otherwise it returns the serialized bytes, e.g. root
	 * "R" and map {TD=1} give <R><TD>1</TD></R>.
	 */
	public byte[] getMetaDataMapAsXml(String baset, Map<String, String> metaData) {
		byte[] bres = null;
		try {
			if (metaData != null && !metaData.isEmpty()) {
				Document domXml = buildXmlDocument(baset, metaData);
				ByteArrayOutputStream outputMetaData = new ByteArrayOutputStream();
				try {
					TransformerFactory tf = TransformerFactory.newInstance();
					Transformer transformer = tf.newTransformer();
					// Without the declaration the bytes hold only the element tree.
					transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

					DOMSource dom = new DOMSource(domXml);
					StreamResult stream = new StreamResult(outputMetaData);
					transformer.transform(dom, stream);
				} catch (Exception e) {
					logger.errorWithTrace("[writeDomToStream] Error al escribir xml en stream", e);
				}
				// Read after the inner catch, so a failed transform returns whatever was written,
				// possibly an empty array, rather than null.
				bres = outputMetaData.toByteArray();
			}
		} catch (Exception ex) {
			logger.errorWithTrace("Error al generar metadatos", ex);
		}
		return bres;
	}

	public void setCustomDiccionaryEntryName(String name) {
		this.entryName = name;
	}

	public String getCustomDiccionaryEntryName() {
		return entryName;
	}

	/**
	 * Returns the live list, so caller changes affect this object.
	 */
	public List<byte[]> getMetaData() {
		return metaData;
	}

	public void setMetaData(List<byte[]> metaData) {
		this.metaData = metaData;
	}

	/**
	 * Appends and overwrites the shared encrypted flag.
	 */
	public void addMetaData(byte[] metaData, boolean encrypted) {
		this.metaData.add(metaData);
		this.encrypted = encrypted;
	}
	
	public List<byte[]> getBiometricData() {
		return biometricData;
	}

	public void setBiometricData(List<byte[]> biometricData) {
		this.biometricData = biometricData;
	}
	
	public void addBiometricData(byte[] biometricData, boolean encrypted) {
		this.biometricData.add(biometricData);
		this.encrypted = encrypted;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setIsEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Builds one root element named baset with one child per key, in the map's iteration order,
	 * each holding its value as text. Keys and baset must be legal XML names, or createElement
	 * throws; the exception is logged and the result is null or a document without a root.
	 */
	private static Document buildXmlDocument(String baset, Map<String, String> metadata) {
		Document domXml = null;
		DocumentBuilderFactory factory = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			domXml = builder.newDocument();
			Element rootXml = domXml.createElement(baset);
			Set<String> keys = metadata.keySet();
			for (String key : keys) {
				Element entry = domXml.createElement(key);
				entry.appendChild(domXml.createTextNode(metadata.get(key)));
				rootXml.appendChild(entry);
			}
			// The root is attached only after all children are added.
			domXml.appendChild(rootXml);
		} catch (Exception e) {
			logger.errorWithTrace("[parseDocument] Error general al parsear documento xml", e);
		}
		return domXml;
	}

	/**
	 * Atributos bloque adicional PDF 
	 */
	public static void main(String[] args) {
		try {
			// LinkedHashMap keeps insertion order, so the elements come out in put order.
			Map<String, String> metaData = new LinkedHashMap<String, String>();
			metaData.put("TD", "1");
			metaData.put("ND", "12345678");
			metaData.put("NA", "PEREZ LOPEZ JUAN MANUEL");
			metaData.put("userhash", "c2c49e738e037fa9559d33b86b33036c58e2ffaf29a77956d035fc41f9f5a928");
			PdfCustomMetaData pdfcustommetadata = new PdfCustomMetaData("ElectronicSignatureSample");

			// Serializes under root FirmaElectronica and stores the bytes marked as not encrypted.
			pdfcustommetadata.addMetaData(pdfcustommetadata.getMetaDataMapAsXml("FirmaElectronica", metaData), false);
			for (byte[] f : pdfcustommetadata.getMetaData()) {
				// new String uses the platform default charset to decode the bytes.
				logger.debug(new String(f));
			}
		} catch (Exception ex) {
			logger.errorWithTrace("Error ",ex);
		}
	}

}
