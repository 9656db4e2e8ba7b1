package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

/**
 * Clase <code>CanonicalizationMethodDefinition</code> esta clase representa al
 * algoritmo indicado en la firma cuando se firma XML.
 */
public class CanonicalizationMethodDefinition {
	/**
	 * Null until setAlgorithm is called; the value is kept as given and never checked against any
	 * list of algorithms.
	 */
	private String algorithm;

	/**
	 * Metodo que retorna el algoritmo de canonicalizacion utilizado en la firma
	 * de XML.
	 * 
	 * @return algoritmo de canonicalizacion
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Metodo que setea el algoritmo de canonicalizacion utilizado en la firma de
	 * XML.
	 * 
	 * @param algorithm
	 *          algoritmo de canonicalizacion.
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

}
