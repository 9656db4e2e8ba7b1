/*
 * Plain holder for four public card fields, with a toString that prints each field on its own
 * line, labelled.
 */
package com.valnomex.esigna.util;

import com.valnomex.esigna.crypto.CryptoUtils;

/**
 * Wrapper for a CardDevice in the application
 *
 */
public class CardDevice {

	public String atr;
	
	public String name;
	
	public String moduleName;
	
	public String protocol;

	@Override
	public String toString() {
		// A null field is appended as the text "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append("atr : ").append(atr).append(CryptoUtils.LINE_SEPARATOR);
		buffer.append("name : ").append(name).append(CryptoUtils.LINE_SEPARATOR);
		buffer.append("module : ").append(moduleName).append(CryptoUtils.LINE_SEPARATOR);
		buffer.append("protocol : ").append(protocol);
		return(buffer.toString());
	}
	
	
}
