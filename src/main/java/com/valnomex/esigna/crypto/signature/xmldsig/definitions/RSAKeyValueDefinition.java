package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

/**
 * Clase <code>RSAKeyValueDefinition</code> esta entidad contiene la informacion
 * de la llave publica RSA que va en el KeyValue.
 */
public class RSAKeyValueDefinition {
	/**
	 * Both values are null until set and held as text exactly as passed; no decoding, length or
	 * format checks happen here.
	 */
	private String modulus;
	private String exponent;

	/**
	 * Metodo que retorna el exponente publico de la clave del firmante.
	 * 
	 * @return exponent
	 */
	public String getExponent() {
		return exponent;
	}

	/**
	 * Metodo que setea el exponente publico de la clave del firmante.
	 * 
	 * @param exponent
	 *          exponente de la clave.
	 */
	public void setExponent(String exponent) {
		this.exponent = exponent;
	}

	/**
	 * Metodo que retorna el modulus de la clave del firmante.
	 * 
	 * @return modulus
	 */
	public String getModulus() {
		return modulus;
	}

	/**
	 * Metodo que setea el modulus de la clave del firmante.
	 * 
	 * @param modulus
	 *          modulus de la clave.
	 */
	public void setModulus(String modulus) {
		this.modulus = modulus;
	}
}
