/*
 * Describes a document by title, type and an ordered list of page strings. The title and type stay
 * null until set.
 */
package com.valnomex.esigna.crypto.signed.model;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.util.ArrayList;

public class DocumentInfo{
	
	static {
		EsignaLogger.getLogger2( DocumentInfo.class.getName() );
	}
	
	private java.lang.String title;
	private java.lang.String type;
	private java.util.List<String> pages=new ArrayList<String>();

	
	public final java.lang.String getTitle() {
		return title;}
	public final int countPages() {
		return pages.size();}
	/**
	 * Copies the pages into a new array sized to the list, so changing the returned array leaves
	 * the stored pages unchanged.
	 */
	public final java.lang.String[] getPages() {
		String[] text = new String[pages.size()];
		return pages.toArray(text);}
	public final java.lang.String getType() {
		return type;}

	public final void setTitle( java.lang.String s ) {
		title=s;}
	public final void setType( java.lang.String s ) {
		type=s;}
	/**
	 * Appends in call order. Duplicates and null are kept.
	 */
	public final void addPage( java.lang.String s ) {
		pages.add(s);}
	/**
	 * A null or empty list is ignored. Otherwise all its elements are appended in their order,
	 * after any existing pages.
	 */
	public final void addPages( java.util.List<String> pl ) {
		if (pl!=null) {
			if (pl.size()>0) {
				pages.addAll(pl);
				}}
	}
	
}
