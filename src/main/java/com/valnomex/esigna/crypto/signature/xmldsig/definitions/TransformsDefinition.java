package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

import java.util.ArrayList;

/**
 * Clase para guardar lo relacionado con los transform del documento.
 */
public class TransformsDefinition {

  private String algorithm;
  /**
   * Created eagerly, so getXpathSize is 0 on a new instance; the order of addXpath calls is kept.
   */
  private ArrayList<String> xpaths = new ArrayList<String>();
  private String outputType;
  /**
   * Null until set; nothing here creates a default stylesheet.
   */
  private StyleSheetDefinition styleSheetDefinition;

  /**
   * Metodo que setea el algoritmo de la transformacion.
   * 
   * @param algorithm
   */
  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * Metodo que retorna el algoritmo de la transformacion.
   * 
   * @return algoritmo
   */
  public String getAlgorithm() {
    return this.algorithm;
  }

  public int getXpathSize() {
    return this.xpaths.size();
  }

  /**
   * Metodo que retorna la informacion guardada en el xpath.
   * 
   * @param index posicion del xpath
   * @return xpath
   */
  public String getXpath(int index) {
    // An index outside 0..getXpathSize()-1 throws IndexOutOfBoundsException; unlike other getters
    // here, nothing is logged.
    return this.xpaths.get(index);
  }

  /**
   * Metodo que agrega variables de string xpath.
   * 
   * @param xpath
   */
  public void addXpath(String xpath) {
    // Duplicates and null are accepted as they are.
    this.xpaths.add(xpath);
  }

  /**
   * Metodo que retorna el OutputType del objeto que esta firmando.
   * 
   * @return outputType
   */
  public String getOutputType() {
    return this.outputType;
  }

  /**
   * Metodo que setea el OutputType del objeto que esta firmando.
   * 
   * @param outputType
   */
  public void setOutputType(String outputType) {
    this.outputType = outputType;
  }

  /**
   * Metodo que retorna el StyleSheetDefinition.
   * 
   * @return entidad StyleSheet definition
   */
  public StyleSheetDefinition getStyleSheetDefinition() {
    return this.styleSheetDefinition;
  }

  /**
   * Metodo que setea el StyleSheetDefinition.
   * 
   * @param styleSheetDefinition
   */
  public void setStyleSheetDefinition(StyleSheetDefinition styleSheetDefinition) {
    this.styleSheetDefinition = styleSheetDefinition;
  }
}
