package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

/**
 * Clase <code>SignatureValueDefinition</code> esta entidad tiene el valor de la
 * firma que se realizo y su version canonicalizada como arreglo de bytes.
 */
public class SignatureValueDefinition {
  private String id;
  /**
   * Starts as an empty string rather than null, so getValue never returns null unless null is set.
   */
  private String value = "";
  private byte[] canonicalizedSignatureValue;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * @param canonicalizedSignatureValue
   *          the canonicalizedSignatureValue to set
   */
  public void setCanonicalizedSignatureValue(byte[] canonicalizedSignatureValue) {
    // Array stored as passed, without a copy.
    this.canonicalizedSignatureValue = canonicalizedSignatureValue;
  }

  /**
   * @return the canonicalizedSignatureValue
   */
  public byte[] getCanonicalizedSignatureValue() {
    return canonicalizedSignatureValue;
  }
}
