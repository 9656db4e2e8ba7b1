package com.valnomex.esigna.signer.gui;

/**
 * Signer Module for eSigna package.
 * <br><br>
 * Holds parameters used by the signature panel.
 */

public final class SignerParams {

	//Holds the status of the signature process.
	int status;
	//Holds the name of the parameter.
	String name;
	//Holds the value of the parameter.
	String value;
	//Holds the path of the signed file.
	String outputPath;
	//Holds the error message of a failed signature.
	String message;

	public SignerParams() {
	}
	
	/**
	 * The argument is ignored; status becomes 0, the same as its default.
	 */
	public SignerParams(int ignored){
		status = 0;
	}
}
