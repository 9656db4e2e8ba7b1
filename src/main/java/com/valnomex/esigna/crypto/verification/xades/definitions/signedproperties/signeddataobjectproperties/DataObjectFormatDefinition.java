package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties;

/**
 * Una firma debe reconocer las reglas y condiciones en que se considera vlida.
 * El tipo DataObjectFormat tiene como objetivo identificar y visualizar la
 * informacin de objetos que forman parte de una firma y que han sido decididos
 * como imprescindibles o neccesarios para la firma.
 */

public class DataObjectFormatDefinition {
	private String objectReference;

	private String description;

	private ObjectIdentifierDefinition objectIdentifier;

	private String mimeType;

	private String encoding;

	private String xadesVersion;

	/**
	 * The XAdES version is fixed at construction and has no setter.
	 */
	public DataObjectFormatDefinition(String xadesVersion) {
		this.xadesVersion=xadesVersion;
	}

	public void setObjectReference(String tObjectReference) {
		this.objectReference = tObjectReference;
	}

	public void setObjectIdentifier(ObjectIdentifierDefinition tObjectIdentifierDefinition) {
		this.objectIdentifier = tObjectIdentifierDefinition;
	}

	public void setMimeType(String tMimeType) {
		this.mimeType = tMimeType;
	}

	public void setEncoding(String tEncoding) {
		this.encoding = tEncoding;
	}

	public void setDescription(String tDescription) {
		this.description = tDescription;
	}

	/**
	 * All other fields start null and each getter returns null until its setter is called.
	 */
	public String getObjectReference() {
		return objectReference;
	}

	public ObjectIdentifierDefinition getObjectIdentifier() {
		return objectIdentifier;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Recupera la versión de XaDES con la que esta relacionado el elemento
	 * @return Versión de XaDES.
	 */
	public String getXadesversion(){
		return xadesVersion;
	}

}
