/*
 * Collects the parts of one signed envelope: one header, trailer, footer and summary, plus ordered
 * lists of signatures, records, attachments, blocks and extensions. Callers fill it through the
 * set and add methods, then read it back through the count and indexed get methods. Each list
 * keeps the order of its add calls, so index 0 is the first element added. The indexed getters
 * never throw for a bad index. They log the error and return null, so callers should check against
 * the matching count method first.
 */
package com.valnomex.esigna.crypto.document.structure;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedData;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedPayload;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedSignature;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload;
import com.valnomex.esigna.crypto.document.structure.parts.RawSignature;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet;
import com.valnomex.esigna.mail.QueryUtils;

import java.util.ArrayList;
import java.util.List;

public class SignatureEnvelope{
	
	/**
	 * Shared by the indexed getters to record out-of-range lookups.
	 */
	private static final EsignaLogger log = EsignaLogger.getLogger2( SignatureEnvelope.class.getName() );
	
  private SignatureRecord header;
  /**
   * Each list starts empty rather than null, so the count methods return 0 on a fresh envelope.
   */
  private List<QueryUtils> extensions=new ArrayList<QueryUtils>();
  private List<CertifiedSignature> signatures=new ArrayList<CertifiedSignature>();
  private List<CertifiedPayload> records=new ArrayList<CertifiedPayload>();
  private List<RawSignature> attachments=new ArrayList<RawSignature>();
  private SignatureSet trailer;
  private List<CertifiedData> blocks=new ArrayList<CertifiedData>();
  
	private EncodedPayload summary;
	private SignatureChunks footer;

    public final int countSignatures() {
    	return signatures.size();}
    
    /**
     * Returns the element at the index through ArrayList.get. An IndexOutOfBoundsException is
     * caught and logged, and null is returned. For example, with two signatures added,
     * getSignature(2) or getSignature(-1) yields null. Since addSignature accepts null, a null
     * result can also be a stored null.
     */
    public final com.valnomex.esigna.crypto.document.structure.parts.CertifiedSignature getSignature(int indice) {
    	CertifiedSignature signature=null;
    
    	try { 
    		signature=signatures.get(indice);
    	} catch(Exception err) {
    		log.error("",err);}
    	return signature;}
   
    public final int countRecords() {
    	return records.size();}
    
    /**
     * Follows the same pattern as getSignature: an index outside 0..countRecords()-1 logs and
     * returns null.
     */
    public final com.valnomex.esigna.crypto.document.structure.parts.CertifiedPayload getRecord(int indice) {
      CertifiedPayload record=null;
        try { 
          record=records.get(indice);
        } catch(Exception err) {
          log.error("",err);}
        return record;}
    
    /**
     * Returns null until setTrailer has been called.
     */
    public final SignatureSet getTrailer() {
        return trailer;}
    
    public final int countAttachments() {  return attachments.size();}
    
    /**
     * An index outside 0..countAttachments()-1 is logged and gives null instead of an exception.
     */
    public final com.valnomex.esigna.crypto.document.structure.parts.RawSignature getAttachment(int indice) {
      RawSignature attachment=null;
        try { 
          attachment=attachments.get(indice);
        } catch(Exception err) {
          log.error("",err);}
        return attachment;}

    public final SignatureRecord getHeader() {
        return header;}

    public final SignatureChunks getFooter() {
    return footer;}
    
    public final EncodedPayload getSummary() {
    	return summary;}
   
    public final int countBlocks() {
    	return blocks.size();}
    
    /**
     * An index outside 0..countBlocks()-1 is logged and gives null instead of an exception.
     */
    public final com.valnomex.esigna.crypto.document.structure.parts.CertifiedData getBlock(int indice) {
    	CertifiedData block=null;
        
        try { 
          block=blocks.get(indice);
        } catch(Exception err) {
          log.error("",err);}
        return block;}

    /**
     * Appends without any null or duplicate check; the new element's index is the previous
     * countSignatures() value.
     */
    public final void addSignature( com.valnomex.esigna.crypto.document.structure.parts.CertifiedSignature signature ) {
    	signatures.add(signature);}

    public final void addRecord( com.valnomex.esigna.crypto.document.structure.parts.CertifiedPayload record ) {
    	records.add(record);}

    /**
     * Replaces any earlier trailer. Passing null clears it.
     */
    public final void setTrailer( com.valnomex.esigna.crypto.document.structure.parts.SignatureSet signatureSet ) {
    	trailer=signatureSet;}
    
    /**
     * Appends in call order. The same object added twice occupies two indexes.
     */
    public final void addAttachment( com.valnomex.esigna.crypto.document.structure.parts.RawSignature sig ) {
    	attachments.add(sig); }

    public final void setFooter( com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks chunks ) {
        footer=chunks;}
    
    public final void setHeader( com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord rec ) {
        header=rec;}
    
    public final void setSummary( com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload payload ) {
    	summary=payload;}
  
	  public final void addExtension( QueryUtils q ) {
    	extensions.add(q);}
  
	public final void addBlock( com.valnomex.esigna.crypto.document.structure.parts.CertifiedData block ) {
        blocks.add(block);}

}
