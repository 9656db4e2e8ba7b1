package com.valnomex.esigna.crypto.verification.xades.definitions.base;

/**
 * An optional field, it contains the references to data not protected directly 
 * by the enveloped signature. It includes a URI pointing the protected data  
 * and information to retrieve it. There is a child element "referencedData" of
 * the XAdES "Include" element under the XAdES "UnsignedSignatureProperties" qualifying property 
 * whose value specifies if all the signature's referenced data objects or some of them are not 
 * digested in the signature, together with a URI pointing to those data objects.
 * 
 */
public class IncludeDefinition {
	/**
	 * Both fields are stored exactly as set, with no checks, and stay null until their setters are
	 * called.
	 */
	private String uri;
	private String referencedData;
	
	/**
	 * Return the "referencedData" element.
	 * @return String containing the "referencedData" value.
	 */
	public String getReferencedData() {
		return referencedData;
	}
	
	/**
	 * Return the URI containing the "URI" child. 
	 * @return String containing the URI.
	 */
	public String getUri() {
		return uri;
	}
	
	public void setReferencedData(String referencedData){
		this.referencedData=referencedData;
	}
	
	/**
	 * No check is made that the value is a well-formed URI.
	 */
	public void setUri(String uri){
		this.uri=uri;
	}
	

}
