package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

/**
 * Clase <code>StyleSheetDefinition</code> esta entidad es la encargada de
 * representar el stylesheet o XSLT del elemento que firma.
 */
public class StyleSheetDefinition {
  /**
   * Defaults to an empty string, so getXslt is never null unless set to null.
   */
  private String xslt = "";

  public String getXslt() {
    return xslt;
  }

  public void setXslt(String xslt) {
    this.xslt = xslt;
  }

}
