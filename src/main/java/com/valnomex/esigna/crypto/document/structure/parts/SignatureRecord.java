/*
 * Holds a byte array plus two ordered lists: reference entries, each pairing a SignedContent with
 * a name, and attribute entries, each pairing one with a value. Entries are appended through the
 * add methods and read back by index. The getters log and return null on a bad index instead of
 * throwing.
 */
package com.valnomex.esigna.crypto.document.structure.parts;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.util.List;
import java.util.Vector;

public class SignatureRecord{
	
  /**
   * Used only by the indexed getters to record failed lookups.
   */
  private static final EsignaLogger log = EsignaLogger.getLogger2( SignatureRecord.class.getName() );
	
	/**
	 * Both lists start empty, so countReferences and countAttributes return 0 before any add.
	 */
	private List<ReferenceEntry> references=new Vector<ReferenceEntry>();
	private List<AttributeEntry> attributes=new Vector<AttributeEntry>();
	
	private Vector notes=new Vector();

	private byte[] bytes;
	
	public static final class ReferenceEntry{
	
	  public com.valnomex.esigna.crypto.signature.model.content.SignedContent certificate;
		public String name;  
		}
	
	public static final class AttributeEntry{
		
		public com.valnomex.esigna.crypto.signature.model.content.SignedContent certificate;
	  public String value; 
	  }
	
	public final int countReferences() {
		return references.size(); }
    public final int countAttributes() {
        return attributes.size();}
    
	public final int countNotes() {
  		return notes.size();}
	
	/**
	 * Appends in call order. A null entry is accepted and later read back as null.
	 */
	public final void addReference( com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord.ReferenceEntry reference ) {
		references.add(reference);}
	
	public final void addAttribute( com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord.AttributeEntry attribute ) {
      attributes.add(attribute);
	}
	
	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException for an index outside
	 * 0..countReferences()-1. That exception is caught and logged, and null is returned. For
	 * example, with one reference, getReference(1) yields null.
	 */
	public final com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord.ReferenceEntry getReference(int indice) {
		ReferenceEntry reference=null;
	  
	  try { reference=references.get(indice); }
	  catch(Exception e) {
		  log.error("",e);
  		}
	  
	  return reference;
	}
	
    /**
     * Behaves like getReference: with three attributes, indexes 0 to 2 return entries, and 3 logs
     * and returns null.
     */
    public final com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord.AttributeEntry getAttribute(int indice) {
        AttributeEntry attribute=null;
      
      try { attribute=attributes.get(indice); }
      catch(Exception e) {
          log.error("",e);
          }
      
      return attribute;
    }


	public final byte[] getBytes() {
		return bytes;}

	/**
	 * Keeps the caller's array reference rather than a copy.
	 */
	public final void setBytes( byte[] detalle ) {
		bytes=detalle;}

}
