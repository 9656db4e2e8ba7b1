package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

/**
 * Clase <code>KeyValueDefinition</code> esta entidad es la que contiene la
 * informacion de la llave que va en el KeyInfo.
 */
public class KeyValueDefinition {
	/**
	 * Created eagerly, so getRSAKeyValue returns an empty holder rather than null.
	 */
	private RSAKeyValueDefinition rsaKeyValue = new RSAKeyValueDefinition();

	public RSAKeyValueDefinition getRSAKeyValue() {
		return rsaKeyValue;
	}

	public void setRSAKeyValue(RSAKeyValueDefinition value) {
		this.rsaKeyValue = value;
	}
}
