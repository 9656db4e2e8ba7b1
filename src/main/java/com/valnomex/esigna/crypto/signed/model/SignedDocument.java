/*
 * Ties together a DocumentInfo, a SignedContent, a DocumentBundle and an ordered list of
 * TransformsDefinition entries. Each single-valued part is null until its setter runs and is then
 * returned as the same object. Transforms definitions are appended through addSignature and kept
 * in call order.
 */
package com.valnomex.esigna.crypto.signed.model;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.util.ArrayList;

public class SignedDocument{
  
  static {
    EsignaLogger.getLogger2( SignedDocument.class.getName() );
  }
  
	private DocumentInfo info;
	private com.valnomex.esigna.crypto.signature.model.content.SignedContent certificate;
	/**
	 * Starts empty and is only appended to by addSignature.
	 */
	private java.util.List<TransformsDefinition> signatures=new ArrayList<TransformsDefinition>();
	private DocumentBundle bundle;

	public final DocumentInfo getInfo() {
		return info;}
	public final com.valnomex.esigna.crypto.signature.model.content.SignedContent getCertificate() {
		return certificate;}
	
	public final void setCertificate( com.valnomex.esigna.crypto.signature.model.content.SignedContent cs ) {
		certificate=cs;
		}
	
	/**
	 * Appends without a null or duplicate check.
	 */
	public final void addSignature( TransformsDefinition el ) {
	  signatures.add(el);
	}
	
	public final void setInfo( DocumentInfo mi ) {
		info=mi;}
	public final DocumentBundle getBundle() {
	  return bundle;}
	/**
	 * Stores the bundle reference itself, so later changes to its public lists show through
	 * getBundle.
	 */
	public final void setBundle( DocumentBundle mb ) {
	  bundle=mb;}
}
