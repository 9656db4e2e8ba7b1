package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase <code>SignedInfoDefinition</code> esta entidad guarda todas las
 * definiciones de las referencias, ademas guarda el algoritmo de canonicalizacion y
 * de firma.
 */
public class SignedInfoDefinition {
  private static final LogToolbox log = LogToolbox.createLogInstance(SignedInfoDefinition.class
      .getName());
  
  private String id;
  private CanonicalizationMethodDefinition canonicalizationMethod;
  private SignatureMethodDefinition signatureMethod;
  /**
   * The constructor always replaces this null with an empty list; it only becomes null again
   * through setReferences(null).
   */
  private List<ReferenceDefinition> references = null;
  //Cuando se hace la referencia a este elemento es necesario pasar a bytes, por ende, se guarda asi.
  private byte[] signedInfoCanonicalized = null;

  /**
   * Builds empty method holders and an empty reference list, so a new instance has no nulls apart
   * from id and the canonicalized bytes.
   */
  public SignedInfoDefinition() {
    this.canonicalizationMethod = new CanonicalizationMethodDefinition();
    this.signatureMethod = new SignatureMethodDefinition();
    this.references = new ArrayList<ReferenceDefinition>();
  }

  public String getId() {
    return id;
  }

  /**
   * Metodo que retorna el algoritmo de canonicalizacion que se utilizo para la
   * firma. Retorna un objeto de tipo CanonicalizationMethodDefinition.
   * 
   * @see com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition
   * 
   * @return metodo de canonicalizacion utilizado en la firma.
   */
  public CanonicalizationMethodDefinition getCanonicalizationMethod() {
    return canonicalizationMethod;
  }

  /**
   * Metodo que retorna el algoritmo de firma que se utilizo para firmar.
   * Retorna un objeto de tipo SignatureMethodDefinition.
   * 
   * @see com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureMethodDefinition
   * @return algoritmo de firma utilizado.
   */
  public SignatureMethodDefinition getSignatureMethod() {
    return signatureMethod;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Metodo que setea el algoritmo de canonicalizacion que fue utilizado en la
   * firma.
   * 
   * @param canonicalizationMethod
   *          metodo de canonicalizacion utilizado en la firma.
   * @see com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition
   */
  public void setCanonicalizationMethod(
      CanonicalizationMethodDefinition canonicalizationMethod) {
    this.canonicalizationMethod = canonicalizationMethod;
  }

  /**
   * Metodo que setea el algoritmo que fue utilizado para firmar.
   * 
   * @param signatureMethod
   *          algoritmo de firma utilizado.
   * @see com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureMethodDefinition
   */
  public void setSignatureMethod(SignatureMethodDefinition signatureMethod) {
    this.signatureMethod = signatureMethod;
  }

  public int getReferencesSize() {
    return this.references.size();
  }

  /**
   * An index outside 0..getReferencesSize()-1 raises IndexOutOfBoundsException, which is logged
   * then rethrown.
   */
  public ReferenceDefinition getReference(int index) {
    try {
      return this.references.get(index);
    }
    catch (Exception e) {
      log.error("[SignedInfoDefinition] Exception - getReference");
      throw e;
    }
  }

  public boolean addReference(ReferenceDefinition reference) {
    return this.references.add(reference);
  }

  /**
   * Replaces the list outright; size, lookup and add then act on the list passed in, and a null
   * list makes them throw NullPointerException.
   */
  public void setReferences(List<ReferenceDefinition> references) {
    this.references = references;
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<ReferenceDefinition> getReferences() {
    return references;
  }

  /**
   * Metodo que retorna el SignedInfo canonicalizado.
   * 
   * @return signedInfoCanonicalized
   */
  public byte[] getSignedInfoCanonicalized() {
    return signedInfoCanonicalized;
  }

  /**
   * Metodo que setea el SignedInfo canonicalizado.
   * 
   * @param signedInfoCanonicalized signedInfoCanonicalized
   */
  public void setSignedInfoCanonicalized(byte[] signedInfoCanonicalized) {
    // The array is kept as passed, without copying.
    this.signedInfoCanonicalized = signedInfoCanonicalized;
  }

}
