package com.valnomex.esigna.crypto.verification.xades.definitions.base;

import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The response from a digest calculation.<br>
 * 
 * The DigestDefinition structure gives the algorithm used to compute the
 * digest, the digest value itself and an optional list of other method names
 * that are algorithm specific. Other methods are stored as an arraylist of
 * strings.
 * 
 */
public class DigestDefinition {
	private String algorithm;
	private String digestValue;
	/**
	 * Starts empty and only receives Strings through addOtherMethod, so the cast in
	 * getOtherMethodElement holds.
	 */
	private ArrayList otherMethods=new ArrayList();
	private static final LogToolbox logger = LogToolbox.createLogInstance(DigestDefinition.class.getName());

	/**
	 * Return the algorithm used to compute the digest value.
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}
	
	/**
	 * Return the algorithm translated for the given protocol ("xmldsig" or "cms");
	 * any other protocol returns the algorithm unchanged.
	 */
	public String getAlgorithm(String protocol){
		String ret = algorithm;
		
		// The protocol match is exact and case-sensitive. A null protocol throws
		// NullPointerException here, and any other value returns the stored name untranslated.
		if(protocol.equals("xmldsig"))
			ret = XMLDSigUtils.getDigestAlgorithm(algorithm);
		else if(protocol.equals("cms"))
			ret = CryptoUtils.algorithmToOID(algorithm);
		
		return ret;
	}
	/**
	 * Return the number of other methods.
	 * @return the size of the array list
	 */
	public int getOtherMethodSize() {
		return otherMethods.size();
	}
	
	/**
	 * Return an other method given its index
	 */
	public String getOtherMethodElement(int i){
		String ret=null;
		
		try{
			// An index below zero or at or past getOtherMethodSize() is logged and yields null
			// instead of throwing.
			ret=(String)otherMethods.get(i);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
	}
	
	/**
	 * Return the digest value
	 * @return the digest value
	 */
	public String getDigestValue() {
		return digestValue;
	}
	
	public void setAlgorithm(String algorithm){
		this.algorithm=algorithm;
	}
	
	public void setDigestValue(String digestValue){
		this.digestValue=digestValue;
	}
	
	public void addOtherMethod(String otherMethod){
		this.otherMethods.add(otherMethod);
	}
	
	/**
	 * Gets a DigestDefinition object with the Base64 encoded digest of the input data. 
	 * 
	 * @param algorithm the algorithm to use in the digest computation
	 * @param data the input data to calculate the digest from
	 * @return a new DigestDefinition object with the computed digest
	 */
	public static DigestDefinition getInstance(String algorithm, byte[] data) 
	{
		DigestDefinition dDef = new DigestDefinition();
		// The name is stored as passed, so getAlgorithm() returns it untranslated; the same name
		// selects the digest.
		dDef.setAlgorithm(algorithm);
		byte[] digest = CryptoUtils.digest(data, algorithm);
		dDef.setDigestValue(Base64.encodeBytes(digest));

		return dDef;
	}
	
	/**
	 * Gets a DigestDefinition object with the Base64 encoded digest of the input stream. 
	 * 
	 * @param algorithm the algorithm to use in the digest computation
	 * @param data the input stream to calculate the digest from
	 * @return a new DigestDefinition object with the computed digest
	 */
	public static DigestDefinition getInstance(String algorithm, InputStream data) throws Exception
	{
		DigestDefinition dDef = new DigestDefinition();
		dDef.setAlgorithm(algorithm);
		// The stream is handed to digestStream and not closed here; the caller still owns it.
		byte[] digest = CryptoUtils.digestStream(data, algorithm);
		dDef.setDigestValue(Base64.encodeBytes(digest));

		return dDef;
	}
}
