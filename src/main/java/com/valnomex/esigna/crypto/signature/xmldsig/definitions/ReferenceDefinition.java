package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase <code>ReferenceDefinition</code> esta entidad es la encargada de
 * representar las referencias de la firma.
 */
public class ReferenceDefinition {
	private static final LogToolbox log = LogToolbox.createLogInstance(ReferenceDefinition.class.getName());
	private String id;
	private String uri;
	private String type;
	private DigestMethodDefinition digestMethod;
	private String digestValue;
	private List<TransformsDefinition> transforms;
	private String referencedURItmpPath;
	/**
	 * Esta indica que ese objeto fue decodificado con base64, y por ende esta en la carpeta temporal despues de decodificarlo. 
	 */
	private boolean isDecoded = false;
	/**
	 * Cuando lo decodifique guarde el path original, esto para borrar el documento decodificado despues de ser verificado.
	 */
	private String originalReferencedURItmpPath;
	/**
	 * Cuando la referencia apunta a una Signature ya incrustada, es porque la firma que estoy verificando es una contrafirma.
	 */
	private boolean counterSignatureReference = false;
	
  /**
   * Stays false unless setIsDetached is called; no other method here changes it.
   */
  private boolean detached = false;
  
  /**
   * transforms starts as an empty list and digestMethod as an empty holder, so getTransformsSize
   * is 0 on a new reference rather than failing.
   */
  public ReferenceDefinition() {
		digestMethod = new DigestMethodDefinition();
		transforms = new ArrayList<TransformsDefinition>();
	}
	
	public void setReferencedURItmpPath(String tmpPath){
		this.referencedURItmpPath = tmpPath;
	}
	
	public String getReferencedURItmpPath(){
		return this.referencedURItmpPath;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUri() {
		return uri;
	}

	public String getId() {
		return id;
	}

	public DigestMethodDefinition getDigestMethod() {
		return digestMethod;
	}

	public String getDigestValue() {
		return digestValue;
	}

	public void setType(String type) {
	  // Only the exact countersigned-signature type URI sets the flag; null or any other type
	  // leaves it as it was. The flag is never cleared here, so a later call with a different type
	  // keeps it true.
	  if(type != null && type.equals("http://uri.etsi.org/01903#CountersignedSignature")) {
	    this.setCounterSignatureReference(true);
	  }
		this.type = type;
	}	
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setDigestMethod(DigestMethodDefinition digestMethod) {
		this.digestMethod = digestMethod;
	}

	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}

	public int getTransformsSize() {
		return this.transforms.size();
	}
	
	/**
	 * An index outside 0..getTransformsSize()-1 raises IndexOutOfBoundsException, which is logged
	 * and then rethrown unchanged.
	 */
	public TransformsDefinition getTransform(int index) {
		try {
			return this.transforms.get(index);
		} catch (Exception e) {
			log.error("[ReferenceDefinition] Exception - TransformsDefinition");
			throw e;
		}
	}
	
	/**
	 * Transforms keep insertion order and duplicates are allowed; ArrayList.add always returns
	 * true.
	 */
	public boolean addTransform(TransformsDefinition transform) {
		return this.transforms.add(transform);
	}
	public boolean isIsDetached() {
    return detached;
  }

  public void setIsDetached(boolean detached) {
    this.detached = detached;
  }
	/**
	 * Cuando lo decodifique guarde el path original, esto para borrar el documento decodificado despues de ser verificado.
	 * 
	 * @param originalPath path original
	 */
	public void setOriginalreferencedURItmpPath(String originalPath) {
		this.originalReferencedURItmpPath = originalPath;
	}
	/**
	 * Cuando lo decodifique guarde el path original, esto para borrar el documento decodificado despues de ser verificado.
	 * 
	 * @return path original
	 */
	public String getOriginalreferencedURItmpPath(){
		return this.originalReferencedURItmpPath;		
	}
	/**
	 * Esta indica que ese objeto fue decodificado con base64, y por ende esta en la carpeta temporal despues de decodificarlo.
	 * @param isDecoded
	 */
	public void setIsDecoded(boolean isDecoded){
		// Setting this changes neither path field.
		this.isDecoded = isDecoded;
	}
	/**
	 * Esta indica que ese objeto fue decodificado con base64, y por ende esta en la carpeta temporal despues de decodificarlo.
	 * @return isDecoded
	 */
	public boolean isIsDecoded(){
		return this.isDecoded;
	}
  /**
   * @param isCounterSignatureReference the isCounterSignatureReference to set
   */
  public void setCounterSignatureReference(boolean isCounterSignatureReference) {
    this.counterSignatureReference = isCounterSignatureReference;
  }
  /**
   * @return the isCounterSignatureReference
   */
  public boolean isCounterSignatureReference() {
    return counterSignatureReference;
  }
}
