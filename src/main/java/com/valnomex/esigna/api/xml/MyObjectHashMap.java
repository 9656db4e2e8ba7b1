package com.valnomex.esigna.api.xml;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class defines the structure of the XML file that describes the enveloped signature format.
 * The document is divided into two main parts, the modules and signatures, modules themselves at
 * the same time is divided into three parts, so that firms can put and take parts that interest you.
 */

public class MyObjectHashMap implements Serializable 
{
	private HashMap module1 = new HashMap();
	private HashMap module1b = new HashMap();
	private HashMap module2 = new HashMap();
	private HashMap module2b = new HashMap();

	private HashMap module3 = new HashMap();
	private HashMap module3b = new HashMap();

	private String signatures;

	/**
	 * 
	 * Method that return of first module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule1() {
		return module1;
	}


	/**
	 * 
	 * Method that asign the content of Hash table of first module
	 * 
	 * @param HashMap define the content of the first module to asign
	 * 
	 */
	public void setModule1(HashMap h) {
		module1 = h;
		module1b=module1;
	}

	/**
	 * 
	 * Method that asign the content of Hash table of second module
	 *  
	 * @param HashMap define the content of the second module to asign
	 */
	public void setModule2(HashMap h) {
		this.module2 = h;
		this.module2b=this.module2;
	}


	/**
	 * 
	 * Method that asign the content of Hash table of third module
	 * 
	 * @param HashMap define the content of the third module to asign
	 *
	 */ 
	public void setModule3(HashMap h) {
		this.module3 = h;
		this.module3b=this.module3;
	}
	
	/**
	 * 
	 * Method that return B (Bis) of first module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule1B() {
		return module1b;
	}
	
	/**
	 * Method that asign B (Bis) of first module of file XML
	 *  
	 * @param  HashMap define the content of the first module to assign
	 */
	public void setModule1B(HashMap h) {
		this.setModule1(h);
	}

	/**
	 * 
	 * Method that return of second module of file XML
	 * 
	 * @return HashMap
	 */
	public HashMap getModule2() {
		return this.module2;
	}


	/**
	 * 
	 * Method that asign B (Bis) of second module of file XML
	 *  
	 * @param HashMap define the content of the second module to asign
	 */
	public void setModule2B(HashMap h) {
		setModule2(h);
	}

	/**
	 * Method that return B (Bis) of second module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule2B() {
		return this.module2b;
	}


	/**
	 * Method that return of third module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule3() {
		return this.module3;
	}
	
	
	/**
	 * 
	 * Method that asign B (Bis) of third module of file XML
	 *  
	 * @param HashMap define the content of the third module to asign
	 */
	public void setModule3B(HashMap h) {
		setModule3(h);
	}
	
	/**
	 * 
	 * Method that return B (Bis) of third module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule3B() {
		return this.module3b;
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

}
