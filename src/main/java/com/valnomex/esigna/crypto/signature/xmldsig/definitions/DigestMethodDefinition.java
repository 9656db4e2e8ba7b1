package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

/**
 * Clase <code>DigestMethodDefinition</code> esta entidad guarda el algoritmo
 * de hash utilizado en la firma.
 */
public class DigestMethodDefinition {
	/**
	 * Null until set; the identifier is stored as text and not checked here.
	 */
	private String algorithm;

	/**
	 * Metodo que retorna el algoritmo de digest.
	 * 
	 * @return algoritmo de digest
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Metodo que setea el algoritmo de digest.
	 * 
	 * @param algorithm
	 *          algoritmo de digest
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

}
