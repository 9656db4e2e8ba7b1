/*
 * Mutable holder that pairs a content reference string with a flag. Both are set in the
 * constructor and can be replaced through setters; the flag's false default is always overwritten
 * by the constructor.
 */
package com.valnomex.esigna.crypto.signature.xmldsig;

public class XMLDSigObjectBean {
  private String contentReference;

  private boolean content = false;

  public XMLDSigObjectBean(String contentReference, boolean content) {
    this.contentReference = contentReference;
    this.content = content;
  }

  public boolean isContent() {
    return content;
  }

  public void setContent(boolean content) {
    this.content = content;
  }

  public String getContentReference() {
    return contentReference;
  }

  public void setContentReference(String contentReference) {
    this.contentReference = contentReference;
  }
}
