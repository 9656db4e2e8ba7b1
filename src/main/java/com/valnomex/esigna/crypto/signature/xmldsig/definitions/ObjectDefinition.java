package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

import com.valnomex.esigna.api.util.Base64Util;
import com.valnomex.esigna.crypto.signature.model.SignatureModel;

import com.valnomex.esigna.crypto.verification.xades.definitions.QualifyingPropertiesDefinition;

/**
 * Clase <code>ObjectDefinition</code> representa al object del XML de la firma
 */
public class ObjectDefinition {
	private String id;
	private String mimeType;
	private String encoding;
	private String dataPath;
	private QualifyingPropertiesDefinition qualifyingPropertiesDefinition;
	private String digest;
	private String referenceDigest;
	/** Propiedades cualificadas del objeto leidas por los workers StAX del verificador XadesVerifier2. */
	private SignatureModel signatureModel;
	
	public String getId() {
		return id;
	}
	public String getMimeType() {
		return mimeType;
	}
	public String getEncoding() {
		return encoding;
	}
	public String getDigest() {
		return digest;
	}
	/**
	 * Metodo que retorna la ruta temporal en la cual se encuentra el documento
	 * o es su base 64.
	 * 
	 * @return ruta temporal.
	 */
	public String getDataPath() {
		return dataPath;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	/**
	 * Takes raw bytes and stores their Base64 text, so getDigest and getCalculatedDigest return
	 * the encoded form, not the bytes.
	 */
	public void setDigest(byte[] digest) {
		this.digest = Base64Util.encodeBytes(digest);
	}
	/**
	 * Metodo que setea la ruta temporal en la cual se encuentra el documento
	 * o es su base 64.
	 * 
	 * @param dataPath ruta temporal.
	 */
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}
	public QualifyingPropertiesDefinition getQualifyingPropertiesDefinition() {
		return qualifyingPropertiesDefinition;
	}
	/**
	 * Metodo que retorna el digest calculado.
	 * 
	 * @return digest
	 */
	public String getCalculatedDigest() {
		// Same field as getDigest; there is no separate calculated value.
		return digest;
	}
	public void setQualifyingPropertiesDefinition(
			QualifyingPropertiesDefinition qualifyingPropertiesDefinition) {
		this.qualifyingPropertiesDefinition = qualifyingPropertiesDefinition;
	}
  public String getReferenceDigest() {
    return referenceDigest;
  }
  /**
   * Unlike setDigest, this stores the text as given, with no encoding, so the two digests may be
   * held in different forms.
   */
  public void setReferenceDigest(String referenceDigest) {
    this.referenceDigest = referenceDigest;
  }
  public SignatureModel getSignatureModel() {
    return signatureModel;
  }
  public void setSignatureModel(SignatureModel signatureModel) {
    this.signatureModel = signatureModel;
  }
}
