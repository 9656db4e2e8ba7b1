package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

/**
 * Clase <code>KeyInfoDefinition</code> esta entidad es la que contiene la informacion
 * de la firma.
 */
public class KeyInfoDefinition {
	
	private String id;
	/**
	 * Created eagerly, so getKeyValue and getX509Data never return null unless a caller sets null.
	 */
	private KeyValueDefinition keyValue = new KeyValueDefinition();
	private X509DataDefinition x509Data = new X509DataDefinition();
	//Cuando se hace la referencia a este elemento es necesario pasar a bytes, por ende, se guarda asi.
	private byte[] keyInfoCanonicalized;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public KeyValueDefinition getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(KeyValueDefinition value) {
		this.keyValue = value;
	}

	public X509DataDefinition getX509Data() {
		return x509Data;
	}

	public void setX509Data(X509DataDefinition data) {
		this.x509Data = data;
	}
	
	/**
	 * Keeps the array reference as passed, without copying; later changes to that array are seen
	 * here.
	 */
	public void setKeyInfoCanonicalized(byte[] keyInfoCanonicalized) {
    this.keyInfoCanonicalized = keyInfoCanonicalized;
  }

  public byte[] getKeyInfoCanonicalized() {
    return keyInfoCanonicalized;
  }
}
