package com.valnomex.esigna.crypto.components;

/**
 * Clase auxiliar que calcula digests mediante una libreria nativa
 *
 *
 */
public class DigestWrapper
{
  public DigestWrapper()
  {}

  public DigestWrapper(String digestLib) throws Exception
  {
    // System.load needs an absolute path. With the no-argument constructor, getDigest works only
    // if the library is already loaded in this JVM.
    System.load(digestLib);
  }

  /**
   * Implementación nativa del digest
   * 
   * @param base64data
   *          cadena en base 64
   * @param algorithm
   *          nombre del algoritmo
   * @return String
   */
  private native String getDigest(String base64data, String algorithm);

  /**
   * Devuelve el digest de la cadena en base 64 en base 64
   * 
   * @param base64data
   *          cadena en base 64
   * @param algorithm
   *          nombre del algoritmo
   * 
   * @return String
   */
  public String pgetDigest(String base64data, String algorithm)
  {
    // Input and output are both Base64 text, and the algorithm name is passed straight to the
    // native code.
    return getDigest(base64data, algorithm);
  }
}
