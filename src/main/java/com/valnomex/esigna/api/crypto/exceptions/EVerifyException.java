/*
 * Checked exception for signature verification failures that can carry an integer error code
 * alongside the message and optional cause.
 */
package com.valnomex.esigna.api.crypto.exceptions;

public class EVerifyException extends Exception {

	/**
	 * Starts at -1, the same value as GENERAL_VERIFICATION_ERROR_CODE, so the two constructors
	 * that take no code report a general error through getErrorCode.
	 */
	protected int errorCode = -1;

	public static final int GENERAL_VERIFICATION_ERROR_CODE = -1;
	public static final int VERIFICATION_RESOURCE_ERROR_CODE = -10;
	
	public EVerifyException(String mensaje) {
		super(mensaje);
	}
	
	public EVerifyException(String mensaje, Throwable t) {
		super(mensaje, t);
	}

	public EVerifyException(String mensaje, int errorCode) {
		super(mensaje);
		this.errorCode = errorCode;
	}
	
	public EVerifyException(String mensaje, int errorCode, Throwable t) {
		super(mensaje, t);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}
	
	public static String getMessage(int errorCode) {
		
		String message = "";
		
		return message;
	}
	
	public String getI18NMessage(int errorCode) {
		
		String message = "";
		
		return message;
	}
	
	public int getCodeForMessage(String message) {
		
		int errorCode = -1;
		
		return errorCode;
	}
	
}
