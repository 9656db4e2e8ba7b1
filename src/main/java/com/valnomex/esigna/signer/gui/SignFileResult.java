/*
 * Holds the outcome of signing one file: an integer result code, an optional error message and the
 * signed file's full path, each stored and returned unchanged.
 */
package com.valnomex.esigna.signer.gui;

public class SignFileResult {

	/** Resultado de la firma. */
	private int signatureResult;

	/** Mensaje de error. */
	private String errorMessage;

	/** Path completo del fichero firmado. */
	private String signedFile;

	/**
	 * Leaves the result code at 0 and both strings null until the setters are called.
	 */
	public SignFileResult() {}

	public SignFileResult(int signatureResult) {
		this.signatureResult = signatureResult;
	}

	public SignFileResult(int signatureResult,
						  String errorMessage) {

		this.signatureResult = signatureResult;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getSignatureResult() {
		return signatureResult;
	}

	public void setSignatureResult(int signatureResult) {
		this.signatureResult = signatureResult;
	}

	public void setSignedFile(String signedFile) {
		this.signedFile = signedFile;
	}

	public String getSignedFile() {
		return signedFile;
	}

}
