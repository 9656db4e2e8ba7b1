/*
 * Keeps a byte array together with an ordered list of Chunk entries, where each Chunk wraps one
 * SignedContent in a public field.
 */
package com.valnomex.esigna.crypto.document.structure.parts;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.util.List;
import java.util.Vector;

public class SignatureChunks{
	
	static {
		EsignaLogger.getLogger2( SignatureChunks.class.getName() );
	}
	
    /**
     * Starts empty and is only appended to by addChunk.
     */
    private List<Chunk> chunks=new Vector<Chunk>();
    
    private byte[] bytes;
    
	public static final class Chunk {
	    public com.valnomex.esigna.crypto.signature.model.content.SignedContent certificate;
	}
	
	/**
	 * Appends in call order with no null or duplicate check.
	 */
	public final void addChunk( com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks.Chunk chunk ){
		chunks.add(chunk);
	}
	
    /**
     * Stores the array reference, so later changes by the caller are visible through getBytes.
     */
    public final void setBytes( byte[] mbytes ) {
    	bytes=mbytes;
    }
      
    public final byte[] getBytes() {
    	return bytes;}
    
    
  
}
