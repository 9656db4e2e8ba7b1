package com.valnomex.esigna.api.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class defines the structure of the XML file that describes the enveloped signature format.
 * The document is divided into two main parts, the modules and signatures, modules themselves at
 * the same time is divided into three parts, so that firms can put and take parts that interest you.
 */

public class MyObjectArrayList implements Serializable 
{
	private ArrayList amodule1 = new ArrayList();
	private ArrayList amodule1b = new ArrayList();
	private ArrayList amodule2 = new ArrayList();
	private ArrayList amodule2b = new ArrayList();

	private ArrayList amodule3 = new ArrayList();
	private ArrayList amodule3b = new ArrayList();

	private String signatures;

	/**
	 * 
	 * Method that return of first module of file XML
	 *  
	 * @return ArrayList
	 */
	public ArrayList getAmodule1() {
		return amodule1;
	}
	
	/**
	 * 
	 * Method that return B (Bis) of first module of file XML
	 *  
	 * @return ArrayList
	 */
	public ArrayList getAmodule1b() {
		return amodule1b;
	}


	/**
	 * 
	 * Method that return of second module of file XML
	 *  
	 * @return ArrayList
	 */
	public ArrayList getAmodule2() {
		return amodule2;
	}


	/**
	 * 
	 * Method that return B (Bis) of second module of file XML
	 *  
	 * @return ArrayList
	 */
	public ArrayList getAmodule2b() {
		return amodule2b;
	}
	
	/**
	 * 
	 * Method that return of third module of file XML
	 *  
	 * @return ArrayList
	 */
	public ArrayList getAmodule3() {
		return amodule3;
	}
	
	/**
	 * 
	 * Method that return B (Bis) of third module of file XML
	 *  
	 * @return ArrayList
	 */
	public ArrayList getAmodule3b() {
		return amodule3b;
	}


	/**
	 * 
	 * Method that return the content of first module as a Hash table
	 * 
	 * @return HashMap with the content of the first module
	 * 
	 */
	public HashMap getModule1() {
		return this.ConvertToHashMap( amodule1 );
	}

	/**
	 * 
	 * Method that asign the content of ARRAY table of first module
	 * 
	 * @param ArrayList is the parameter to change
	 *
	 */
	public void setAmodule1(ArrayList a) {
		amodule1 = a;
		amodule1b = amodule1;
	}

	/**
	 * 
	 * Method that asign the content of ARRAY table of second module
	 *  
	 * @param ArrayList define the content of the second module to asign
	 */
	public void setAmodule2(ArrayList a) {
		this.amodule2 = a;
		this.amodule2b=this.amodule2;
	}


	/**
	 * 
	 * Method that asign the content of ARRAY table of third module
	 * 
	 * @param ArrayList are the new List to include in the module
	 *
	 */ 
	public void setAmodule3(ArrayList a) {
		this.amodule3 = a;
		this.amodule3b=this.amodule3;
	}
	
	/**
	 * 
	 * Method that asign B (Bis) of first module of file XML
	 *  
	 * @param ArrayList are the new List to include in the module Bis
	 * 
	 */ 
	public void setAmodule1b(ArrayList a) {
		setAmodule1(a);
	}

	/**
	 * Method that asign B (Bis) of second module of file XML
	 *  
	 * @param ArrayList are the parameter to fill B module of the file XML
	 */
	public void setAmodule2b(ArrayList a) {
		setAmodule2(a);
	}


	/**
	 * 
	 * Method that asign B (Bis) of third module of file XML
	 * 
	 * @param ArrayList are news elements 
	 */
	public void setAmodule3b(ArrayList a) {
		this.setAmodule3(a);
	}


	/**
	 * Method that assign the content of first module of file XML
	 * 
	 * @param  HashMap define the content of the first module to assign
	 */
	public void setModule1(HashMap h) {
		amodule1 = this.ConvertToArrayList( h );
		amodule1b = amodule1;
	}


	/**
	 * Method that return B (Bis) of first module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule1B() {
		return this.ConvertToHashMap( amodule1b );
	}
	
	/**
	 * Method that assign the content of first module B of file XML
	 * 
	 * @param  HashMap define the content of the first module to assign
	 */
	public void setModule1B(HashMap h) {
		this.setModule1(h);
	}

	/**
	 * Method that return of second module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule2() {
		return this.ConvertToHashMap( this.amodule2 );
	}


	/**
	 * 
	 * Method that asign the content of Hash table of second module
	 * 
	 * @param HashMap define the content of the second module to asign
	 */
	public void setModule2(HashMap h) {
		this.amodule2 = this.ConvertToArrayList( h );
		this.amodule2b=this.amodule2;
	}


	/**
	 * 
	 * Method that return B (Bis) of second module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule2B() {
		return this.ConvertToHashMap( this.amodule2b );
	}
	
	/**
	 * 
	 * Method that asign B (Bis) of second module of file XML
	 *  
	 * @param   HashMap define the content of the second module to asign
	 */
	public void setModule2B(HashMap h) {
		this.setModule2( h );
	}

	/**
	 * Method that return of third module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule3() {
		return this.ConvertToHashMap( this.amodule3 );
	}


	/**
	 * 
	 * Method that asign the content of Hash table of third module
	 * 
	 * @param  HashMap define the content of the third module to asign
	 *
	 */ 
	public void setModule3(HashMap h) {
		this.amodule3 = this.ConvertToArrayList( h );
		this.amodule3b=this.amodule3;
	}

	/**
	 * 
	 * Method that return B (Bis) of third module of file XML
	 *  
	 * @return  HashMap
	 */
	public HashMap getModule3B() {
		return this.ConvertToHashMap( this.amodule3b );
	}

	/**
	 * 
	 * Method that asign B (Bis) of third module of file XML
	 *  
	 * @param   HashMap define the content of the third module to asign
	 */
	public void setModule3B(HashMap h) {
		this.setModule3( h );
	}

	/**
	 * 
	 * Method that assign all signature of file XML
	 * 
	 * @param  String define the HTML of signatures 
	 */
	public void setSignatures(String firmhtml) {
		this.signatures = firmhtml;
	}


	/**
	 * Method that return the HTML of the signature of the file XML
	 *  
	 * @return String
	 */
	public String getSignatures() {
		return signatures;
	}

	/**
	 * Method to transform the ArrayList of key/value pairs in HashMap
	 *  
	 * @return HashMap with the content of the ArrayList passed
	 * 
	 */
	private HashMap ConvertToHashMap( ArrayList a ) {
		HashMap h = new HashMap();
		String values[] = null;
		HashMap map = null;

		try{
			for ( int i = 0; i < a.size(); i++ ) {
				values = ( String[] )a.get( i );
				h.put( values[0], values[1] );
			}
			map = h;
		}
		finally{
			h = null;
			values = null;
		}
		return map;

	}

	/**
	 * Method to transform the HashMap in ArrayList of key/value pairs
	 *  
	 * @return ArrayList define the content of HashMap passed
	 * 
	 */
	public ArrayList ConvertToArrayList( HashMap h ) {
		Iterator it = null;
		String key = null;
		ArrayList a = new ArrayList();
		String values[] = new String[2];
		ArrayList list = null;

		try{
			it = h.keySet().iterator() ;
			while ( it.hasNext() ) {
				key = ( String )it.next();
				values = new String[2];
				values[0] = key;
				values[1] = ( String )h.get( key );
				a.add( values );
			}
			list = a;
		}

		finally{
			it = null;
			a = null;
		}
		return list;
	}
}
