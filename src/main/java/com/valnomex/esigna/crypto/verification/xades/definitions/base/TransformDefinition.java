package com.valnomex.esigna.crypto.verification.xades.definitions.base;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.Vector;

/**
 * This element under the "ds:Transforms" element indicates the 
 * transformed data object(s) to be signed.
 * 
 */
public class TransformDefinition {
	/**
	 * Null until setAlgorithm is called; the value is not checked.
	 */
	private String algorithm;
	/**
	 * Starts empty and only receives Strings via addXPathElement, so the cast in getXPathElement
	 * holds.
	 */
	private Vector xPathElements = new Vector();
	private static final LogToolbox logger = LogToolbox.createLogInstance(TransformDefinition.class.getName());

	/**
	 * Retuns the algorithm used in the transformation.
	 * @return String containing the algorithm used in the transformation
	 */
	public String getAlgorithm() {
		return algorithm;
	}
	
	/**
	 * Returns the number of xPath elements found.
	 * @return the number of xPath elements found
	 */
	public int getXPathSize(){
		return this.xPathElements.size();
	}
	
	/**
	 * Returns a xPath element given the index of the array.
	 * @param i the index of the array.
	 * @return a xPath element
	 */
	public String getXPathElement(int i){
		String ret=null;
		
		try{
			// An index outside 0..getXPathSize()-1 is logged and yields null instead of throwing.
			ret=(String)xPathElements.get(i);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
	}
	
	/**
	 * Set a algorithm of the transformation.
	 * @param algorithm the algorithm of the transformation.
	 */
	public void setAlgorithm(String algorithm){
		this.algorithm=algorithm;
	}
	
	/**
	 * Add a new xPath element
	 * @param xPathElement the xPath element to add
	 */
	public void addXPathElement(String xPathElement){
		this.xPathElements.add(xPathElement);
	}
}
