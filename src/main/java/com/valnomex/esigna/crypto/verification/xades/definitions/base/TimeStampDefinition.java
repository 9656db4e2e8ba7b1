package com.valnomex.esigna.crypto.verification.xades.definitions.base;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.List;
import java.util.Vector;

/**
 * An optional field, the object identified by "EncapsulatedTimeStamp" shall include all or part 
 * of the detached XML signature.
 * The unsigned qualifying properties under "xadesv141:IndividualTimeStamp" or 
 * "xadesv141:AllTimeStamp" allow to get a time-stamp on the same data protected by 
 * these other unsigned properties. There is a child element "CanonicalizationMethod" 
 * under "xadesv141:IndividualTimeStamp" specifying the Canonicalization Method Algorithm, 
 * an optional field giving the method chosen to serialize the cited data objects 
 * (or their digests) and a "xadesv141:TimeStampDataObjectInclusion" child element
 * that lists the cited unsigned properties data (or their digests). 
 */
public class TimeStampDefinition 
{
    private String idAttribute;
    /**
     * Starts empty. getIncludes hands out this same instance, so elements added through it are
     * seen by getIncludesSize and getIncludeDefinition.
     */
    private List<IncludeDefinition> includes = new Vector();  
    /**
     * A single attribute value kept apart from canonicalizationMethods; setting one never changes
     * the other.
     */
    private String canonicalizationAttributeAlgorithm;
    /**
     * Raw Vector that only receives Strings through addCanonicalizationMethods, which keeps the
     * String cast in getCanonicalizationMethod valid.
     */
    private Vector canonicalizationMethods = new Vector();
    private String encapsulatedTimeStamp;
    /**
     * Independent of idAttribute and encapsulatedTimeStamp; each setter changes only its own
     * field.
     */
    private String encapsulatedTimeStampAttribute;
    private String xmlTimeStampAttribute;
    /**
     * Raw Vector filled only by addXmlTimeStamp, so its elements are Strings.
     */
    private Vector xmlTimeStamps = new Vector();
    private static final LogToolbox logger = LogToolbox.createLogInstance(TimeStampDefinition.class.getName());
    
    /**
     * Return the size of the array list containing other "Includes" childs.
     * @return the size of the array list
     */
    public int getIncludesSize(){
        return this.includes.size();
    }
    
    /**
	 * Returns the XAdES "Include" element under the XAdES "UnsignedSignatureProperties" qualifying property 
	 * whose value specifies if all the signature's referenced data objects or some of them are not 
	 * digested in the signature, together with a URI pointing to those data objects.
     * @return the XAdES "Include" element if exists.
     */
    public List<IncludeDefinition> getIncludes(){
    	// Returns the live list rather than a copy; changes made by the caller alter this object.
    	return this.includes;
    }

    /**
	 * Return the XAdES "Include" element under the XAdES "UnsignedSignatureProperties" qualifying property 
	 * whose value specifies if all the signature's referenced data objects or some of them are not 
	 * digested in the signature, together with a URI pointing to those data objects.
	 * @param i the index of the array list.
     * @return the XAdES "Include" element if exists.
	 */
	public IncludeDefinition getIncludeDefinition(int i){
		IncludeDefinition ret=null;
		
		try{
			// An index outside 0..getIncludesSize()-1 is logged and yields null, so null can mean
			// either a bad index or a stored null.
			ret=this.includes.get(i);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
	}
    
    /**
     * Return the size of the array list containing other "CanonicalizationMethod" childs.
     * @return the size of the array list
     */
    public int getCanonicalizationMethodsSize(){
        return this.canonicalizationMethods.size();
    }
    
    /**
	 * Returns the xades:CanonicalizationMethod.
	 * @param i the index of the array
     * @return the xades:CanonicalizationMethod if exists.
	 */
	public String getCanonicalizationMethod(int i){
		String ret=null;
		
		try{
			// Same rule as getIncludeDefinition: a bad index is logged and null is returned rather
			// than an exception.
			ret=(String) (this.canonicalizationMethods.get(i));
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
	}
	
	/**
	 * Returns the algorithm attribute of the canonicalization method.
	 * @return the canonicalization algorithm attribute
	 */
    public String getCanonicalizationAttributeAlgorithm(){
        return this.canonicalizationAttributeAlgorithm;
    }
    
    /**
     * Return the size of the array list containing other XML timestamps.
     * @return the size of the array list
     */
    public int getXmlTimeStampsSize(){
        return this.xmlTimeStamps.size();
    }
    
    /**
     * Returns a XML timestamp.
     * @param i the index of the array.
     * @return String a XML timestamp
     */
    public String getXmlTimeStamp(int i){
    	String ret=null;
		
		try{
			// A bad index is logged and null comes back; callers should loop up to
			// getXmlTimeStampsSize().
			ret=(String) (this.xmlTimeStamps.get(i));
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
    }
    
    /**
     * Return the attribute of the XML timestamps.
     * @return the XML timestamp attribute
     */
    public String getXmlTimeStampAttribute(){
        return this.xmlTimeStampAttribute;
    }
    
    /**
     * Return the ID attribute of the "EncapsulatedTimeStamp".
     * @return the ID attribute of the "EncapsulatedTimeStamp".
     */
    public String getIdAttribute(){
    	return this.idAttribute;
    }
    
    /**
     * Return the algorithm attribute of the "EncapsulatedTimeStamp".
     * @return String containing the algorithm attribute
     */
    public String getEncapsulatedTimeStampAttribute(){
    	return this.encapsulatedTimeStampAttribute;
    }
    
    /**
     * Return the "EncapsulatedTimeStamp" object.
     * @return the "EncapsulatedTimeStamp" object
     */
    public String getEncapsulatedTimeStamp(){
    	return this.encapsulatedTimeStamp;
    }
    
    /**
     * Add XML timestamp to the array list.
     * @param xmlTimeStamp String containing the XML timestamp
     */
    public void addXmlTimeStamp(String xmlTimeStamp){
        this.xmlTimeStamps.add(xmlTimeStamp);
    }
    
    /**
     * Set the attribute of the XML timestamps.
     * @param xmlTimeStampAttribute the XML timestamp attribute.
     */
    public void setXmlTimeStampAttribute(String xmlTimeStampAttribute){
	this.xmlTimeStampAttribute=xmlTimeStampAttribute;
    }
    
    /**
     * Add the include element to the array list.
     * @param include the include element.
     */
    public void addIncludes(IncludeDefinition include){
    	// Null is accepted and stored, and later returned by getIncludeDefinition like any other
    	// element.
    	this.includes.add(include);
    }
    
    /**
     * Set the ID attribute of the "EncapsulatedTimeStamp".
     * @param idAttribute the ID attribute of the "EncapsulatedTimeStamp".
     */
    public void setIdAttribute(String idAttribute){
    	this.idAttribute=idAttribute;
    }
    
    /**
     * Set the algorithm of the "EncapsulatedTimeStamp"
     * @param encapsulatedTimeStampAttribute String containing the algorithm.
     */
    public void setEncapsulatedTimeStampAttribute(String encapsulatedTimeStampAttribute){
    	this.encapsulatedTimeStampAttribute=encapsulatedTimeStampAttribute;
    }
    
    /**
     * Set the "EncapsulatedTimeStamp" object
     * @param encapsulatedTimeStamp String containing the "EncapsulatedTimeStamp".
     */
    public void setEncapsulatedTimeStamp(String encapsulatedTimeStamp){
    	// Stored as given; no decoding or format check happens here.
    	this.encapsulatedTimeStamp=encapsulatedTimeStamp;
    }
    
    /**
     * Add XAdES CanonicalizationMethods to the array list.
     * @param canonicalizationMethods String containing the XAdES CanonicalizationMethods.
     */
    public void addCanonicalizationMethods(String canonicalizationMethods){
        this.canonicalizationMethods.add(canonicalizationMethods);
    }
    
    /**
     * Set the algorithm attribute of the canonicalization method.
     * @param cma String containing the canonicalization algorithm attribute.
     */
    public void setCanonicalizationAttributeAlgorithm(String cma){
    	this.canonicalizationAttributeAlgorithm=cma;
    }    

}
