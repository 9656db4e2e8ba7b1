/*
 * Holds the outcome of producing a TSL: a numeric code, a text message, and the TSL's code and
 * URL, each read and written through plain accessors. Static fields define the code and message
 * pairs: 0 for success, -1 for a failed download and -2 for a failed verification.
 */
package com.valnomex.esigna.crypto.tsl.status;

public class TSLGenerationResult {
	public static String TSL_GENERATION_OK_MESSAGE = "TSL correcta";
	public static int TSL_GENERATION_OK_CODE = 0;
	public static String TSL_GENERATION_ERROR_IN_DOWNLOAD_MESSAGE = "TSL no descargada de forma correcta";
	public static int TSL_GENERATION_ERROR_IN_DOWNLOAD_CODE = -1;
	
	public static String TSL_GENERATION_ERROR_VERIFICATION_MESSAGE = "TSL no verificada";
	public static int TSL_GENERATION_ERROR_VERIFICATION_CODE = -2;

	/* Nombres de los mismos resultados que usan los llamadores */
	public static String successMessage = TSL_GENERATION_OK_MESSAGE;
	public static int notDownloadedCode = TSL_GENERATION_ERROR_IN_DOWNLOAD_CODE;
	public static String notDownloadedMessage = TSL_GENERATION_ERROR_IN_DOWNLOAD_MESSAGE;
	public static int notVerifiedCode = TSL_GENERATION_ERROR_VERIFICATION_CODE;
	public static String notVerifiedMessage = TSL_GENERATION_ERROR_VERIFICATION_MESSAGE;
	
	
	private String tslCode;
	private String tslUrl;
	/**
	 * With no initialiser this starts at 0, which equals the success code until setMessageCode is
	 * called.
	 */
	private int messageCode;
	private String messageResult;
	
	
	
	public int getMessageCode() {
		return this.messageCode;
	}
	public String getMessageResult() {
		return this.messageResult;
	}
	public String getTslCode() {
		return this.tslCode;
	}
	public String getTslUrl() {
		return this.tslUrl;
	}
	public void setMessageCode(int messageCode) {
		this.messageCode = messageCode;
	}
	public void setMessageResult(String messageResult) {
		this.messageResult = messageResult;
	}
	public void setTslCode(String tslCode) {
		this.tslCode = tslCode;
	}
	public void setTslUrl(String tslUrl) {
		this.tslUrl = tslUrl;
	}
	
	
	
}
