package com.valnomex.esigna.api.xml;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class defines the structure of the XML file that describes the enveloped signature format.
 * The document is divided into two main parts, the modules and signatures, modules themselves at
 * the same time is divided into three parts, so that firms can put and take parts that interest you.
 */

public class MyObject implements Serializable {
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
	 * @param   HashMap define the content of the first module to asign
	 * 
	 */ 
	public void setModule1(HashMap hm) {
		module1 = hm;
		module1b = module1;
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
	 * 
	 * Method that asign B (Bis) of first module of file XML
	 *  
	 * @param   HashMap define the content of the first module to asign
	 * 
	 */ 
	public void setModule1B(HashMap hm) {
		setModule1(hm);
	}

	/**
	 * Method that return of second module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule2() {
		return module2;
	}


	/**
	 * 
	 * Method that asign the content of Hash table of second module
	 * 
	 * @param   HashMap define the content of the second module to asign
	 */
	public void setModule2(HashMap hm) {
		module2 = hm;
		module2b = module2;
	}


	/**
	 * 
	 * Method that return B (Bis) of second module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule2B() {
		return module2b;
	}
	
	/**
	 * 
	 * Method that asign B (Bis) of second module of file XML
	 * 
	 * @param  HashMap define the content of the second module to asign
	 */
	public void setModule2B(HashMap hm) {
		setModule2(hm);
	}

	/**
	 * Method that return of third module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule3() {
		return module3;
	}


	/**
	 * 
	 * Method that asign the content of Hash table of third module
	 * 
	 * @param HashMap define the content of the third module to asign
	 *
	 */ 
	public void setModule3(HashMap hm) {
		module3 = hm;
		module3b = module3;
	}
	
	/**
	 * 
	 * Method that return B (Bis) of third module of file XML
	 *  
	 * @return HashMap
	 */
	public HashMap getModule3B() {
		return module3b;
	}
	
	
	/**
	 * 
	 * Method that asign B (Bis) of third module of file XML
	 *  
	 * @param   HashMap define the content of the third module to asign
	 */
	public void setModule3B(HashMap hm) {
		setModule3(hm);
	}

	/**
	 * Method that assign all signature of file XML
	 * 
	 * @param  String define the HTML of signatures 
	 */
	public void setSignatures(String firmHtml) {
		this.signatures = firmHtml;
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
