package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

/**
 * Clase <code>SignatureMethodDefinition</code> esta entidad guarda el algoritmo
 * de firma que se uso para firmar.
 */
public class SignatureMethodDefinition {
  /**
   * Null until set; stored as given, with no check that it names a known signature algorithm.
   */
  private String algorithm;

  /**
   * Metodo para retornar el algoritmo de firma.
   * 
   * @return el algoritmo usado en la firma.
   */
  public String getAlgorithm() {
    return algorithm;
  }

  /**
   * Metodo para setear el algoritmo de firma.
   * 
   * @param algorithm
   *          algoritmo de firma.
   */
  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

}
