package com.valnomex.esigna.api.pdf;

public class PDFFormatException extends Exception{

	/**
	 * Creates a new PDFFormatException with standard Message 'Los datos no siguen 
	 * el formato PDF'
	 */
	public PDFFormatException() {
		// Every instance carries this same fixed message, with no cause or detail attached.
		super("Los datos no siguen el formato PDF");
	}	
	
}
