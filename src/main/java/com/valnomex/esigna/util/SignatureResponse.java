package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.activation.DataHandler;

/**
 * This class allow to encapsulate all data of the response from service in a
 * compound XML and data by Base64.
 */
public class SignatureResponse {

	/**
	 * Internal UID. It has no setter, so it is not kept when the object is
	 * encoded.
	 */
	private String uid = UUID.randomUUID().toString();

	/** Datos firmados */
	private DataHandler signedData;

	/** Hash de firmado */
	private String signatureHash;

	/** Nombre completo del firmante */
	private String signerName;

	/** Número de Identificación Fiscal del firmante */
	private String signerNif;

	/** Compañia al que esta asociado el firmante */
	private String signerCif;

	/** Formato de firmado */
	private String signatureFormat;

	/** Subformato de firma */
	private String signatureSubFormat;

	/** Tiempo de firmado */
	private Date signingTime;

	/** TimeStamp del tiempo de firmado */
	private byte[] signatureTimeStamp;

	/** Fecha del timestamp del tiempo de firmado */
	private Date signatureTimeStampDate;

	/** Certificado de firmado */
	private X509Certificate signatureCertificate;

	/** Lista de hash por cada documento de un multifirmado */
	private Map<String, String> docHashMap;

	/** Lista de nombre, hash por cada documento de un multifirmado */
	private Map<String, Object> docMetaInfoMap;
	
	/** Lista del resto de elementos Guid */
	private Map<String, String[]> otherGuidsMap;

	private static final LogToolbox log = LogToolbox
			.createLogInstance(SignatureResponse.class.getName());

	public String getUid() {
		return uid;
	}

	public DataHandler getSignedData() {
		return signedData;
	}

	public void setSignedData(DataHandler signedData) {
		this.signedData = signedData;
	}

	public String getSignatureHash() {
		return signatureHash;
	}

	public void setSignatureHash(String signatureHash) {
		this.signatureHash = signatureHash;
	}

	public String getSignerName() {
		return signerName;
	}

	public void setSignerName(String signerName) {
		this.signerName = signerName;
	}

	public String getSignatureFormat() {
		return signatureFormat;
	}

	public void setSignatureFormat(String signatureFormat) {
		this.signatureFormat = signatureFormat;
	}

	public String getSignatureSubFormat() {
		return signatureSubFormat;
	}

	public void setSignatureSubFormat(String signatureSubFormat) {
		this.signatureSubFormat = signatureSubFormat;
	}

	public X509Certificate getSignatureCertificate() {
		return signatureCertificate;
	}

	public void setSignatureCertificate(X509Certificate signatureCertificate) {
		this.signatureCertificate = signatureCertificate;
	}

	public String getSignerNif() {
		return signerNif;
	}

	public void setSignerNif(String signerNif) {
		this.signerNif = signerNif;
	}

	public String getSignerCif() {
		return signerCif;
	}

	public void setSignerCif(String signerCif) {
		this.signerCif = signerCif;
	}

	public Date getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
	}

	public void setDocHashMap(Map<String, String> docHashMap) {
		this.docHashMap = docHashMap;
	}

	public Map<String, String> getDocHashMap() {
		return this.docHashMap;
	}

	public void setOtherGuidsMap(Map<String, String[]> otherGuidsMap) {
		this.otherGuidsMap = otherGuidsMap;
	}

	public Map<String, String[]> getOtherGuidsMap() {
		return this.otherGuidsMap;
	}
	
	/**
	 * Get the meta map info con multifirma a place in each object
	 * @return the meta info map
	 */
	public Map<String, Object> getDocMetaInfoMap() {
		return this.docMetaInfoMap;
	}

	/**
	 * Set the meta map info con multifirma a place in each object
	 * @param docMetaInfoMap
	 */
	public void setDocMetaInfoMap(Map<String, Object> docMetaInfoMap) {
		this.docMetaInfoMap = docMetaInfoMap;

	}

	/**
	 * Returns signature time stamp token
	 * 
	 * @return signature timestamp token
	 */
	public byte[] getSignatureTimeStamp() {
		return this.signatureTimeStamp;
	}
	
	/**
	 * Sets signature time stamp
	 * 
	 * @param tsToken
	 *            signature timestamp
	 */
	public void setSignatureTimeStampToken(byte[] tsToken) {
		this.signatureTimeStamp = tsToken;
	}

	/**
	 * Sets signature time stamp
	 * 
	 * @param tsToken
	 *            signature timestamp
	 */
	public void setSignatureTimeStamp(byte[] tsToken) {
		this.signatureTimeStamp = tsToken;
	}

	/**
	 * Returns signature time stamp date
	 * 
	 * @return signature timestamp date
	 */
	public Date getSignatureTimeStampDate() {
		return this.signatureTimeStampDate;
	}
	
	/**
	 * Sets signature time stamp date
	 * 
	 * @param tsDate
	 *            signature timestamp date
	 */
	public void setSignatureTimeStampDate(Date tsDate) {
		this.signatureTimeStampDate = tsDate;
	}

	/**
	 * Convenient method to serialize obejcts in responses.
	 * 
	 * @return Base 64 data representation
	 */

	public static String encodeObject(SignatureResponse obj) throws Exception {
		byte[] responseBytes = null;

		XMLEncoder encoder = null;

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			encoder = new XMLEncoder(baos);
			encoder.writeObject(obj);
			encoder.close();

			responseBytes = baos.toByteArray();

			return Conversions.bytesToBase64(responseBytes);

		} catch (Exception ex) {
			log.errorWithTrace("Error al serializar objeto :", ex);
			throw ex;
		}

	}

	/**
	 * <p>
	 * Convenient method to decode obects sent in requests.
	 * </p>
	 * <p>
	 * Please notice that field {@link #uid} is not encoded and will be
	 * regenerated
	 * </p>
	 * 
	 * @param data
	 *            Encoded data
	 * @return Payload represented by these data
	 */
	public static SignatureResponse decodeObject(String data) throws Exception {
		byte[] responseBytes = null;
		XMLDecoder decoder = null;

		ByteArrayInputStream bais = null;
		try {
			responseBytes = Conversions.base64ToBytes(data);

			bais = new ByteArrayInputStream(responseBytes);

			decoder = new XMLDecoder(bais, null, null,
					SignatureResponse.class.getClassLoader());
			return (SignatureResponse) decoder.readObject();

		} catch (Exception ex) {
			log.errorWithTrace("Error al desserializar objeto :", ex);
			throw ex;
		}
	}
}
