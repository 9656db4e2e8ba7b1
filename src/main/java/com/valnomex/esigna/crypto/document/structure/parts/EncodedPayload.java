/*
 * Holds a byte array and an ordered list of TextField entries. Each TextField keeps a text and a
 * byte form that are derived from each other through its own StreamUtils instance.
 */
package com.valnomex.esigna.crypto.document.structure.parts;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.StreamUtils;

import java.util.List;
import java.util.Vector;

public class EncodedPayload{
	
	static {
		EsignaLogger.getLogger2( EncodedPayload.class.getName() );
	}
	
    private byte[] bytes;
    /**
     * Vector synchronizes each add, and fields are appended in call order.
     */
    private List<TextField> fields=new Vector<TextField>();
    
    public EncodedPayload() {
        new Vector();
    }
    
    public final static class EmptyMarker{ }
    
    public final void addText( java.lang.String texto ) {
    }
    
    /**
     * Appends without a null or duplicate check.
     */
    public final void addField( com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload.TextField encoded ) {
    	fields.add(encoded);
    }
    
    /**
     * Stores the caller's array itself, so later changes to that array show through getBytes.
     */
    public final void setBytes( byte[] mbytes ) { 
        bytes=mbytes;
    }
    
    public final byte[] getBytes() {
      return bytes; }   
    
    /** texto con su forma codificada en bytes; al fijar uno se recalcula el otro */
    public final static class TextField{
        public String name;
        public byte[] encoded;
        //manejo del texto
        private StreamUtils codec=null;
        public String text; 
        /**
         * Each field gets its own codec instance, created once here and reused by both setters.
         */
        public TextField( ) {
            codec=new StreamUtils();
        }
        /**
         * A null argument throws NullPointerException at text.getBytes(). The conversion to bytes
         * uses the platform default charset.
         */
        public final void setText( String texto ) {
            text=texto;
            
            encoded=codec.decodeBytes(text.getBytes());
        }
        /**
         * The encoded bytes become text through the platform default charset.
         */
        public final void setEncoded( byte[] bstream ) {
            encoded=bstream;
            
        text=new String(codec.encodeBytes(encoded));
        }
    }
    
  
}
