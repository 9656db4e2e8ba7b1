package com.valnomex.esigna.signer.gui;

import java.io.File;

/**
 * Signer Module for eSigna package.
 * <br><br>
 * Builds the argument array for a sign or verify operation.
 */

public final class SignerCommand {

		//Operation to be performed.
		String operation;
		//Arguments used in the sign operation.
		String [] arguments = new String[20];
		//Specifies the path to the file to be signed or verified.
		String inputPath;
		//Specifies a path to store the signed file or verification logs.
		String outputPath;
		//Specifies the signature format ("-sf").
		private String signFlag;
		/**
		 * Unlike the other flags, signFlag and ksFlag start null, so buildArguments copies null into
		 * slots 6 and 8 until their setters run.
		 */
		String signatureFormat;
		//Specifies the URI for a Timestamp Authority.
		private String tsFlag;
		private String tsUrl;
		//Specifies the KeyStore used to perform the signature. Either a file or the SmartCard.
		String keystoreType;
		private String ksFlag;
		//Flag of the PKCS#12 file path ("-pd").
		String p12PathFlag;
		//Path of the PKCS#12 file.
		String p12Path;
		//Flag of the password ("-pw").
		String passwordFlag;
		//Specify the KeyStore password, or the PIN for the SmartCard.
		String password;
		//Specifies whether to overwrite the result file.
		private String overwriteFlag;
		private String overwriteValue;
		
		/**
		 * Output defaults to "firmado" in the user's home folder.
		 */
		public SignerCommand () {
			operation = "";
			outputPath = System.getProperty("user.home") + File.separator + "firmado";
			//Unset parameters hold "nulo".
			p12Path = "nulo";
			keystoreType = "nulo";
			p12PathFlag = "nulo";
			p12Path = "nulo";
			passwordFlag = "nulo";
			password = "nulo";
			tsFlag = "nulo";
			tsUrl = "nulo";
			overwriteValue = "nulo";
			overwriteFlag = "nulo";
		}
		
		/**
		 * Sets the signature Timestamp Authority.
		 *
		 * @param timestamp timestamp to be loaded from the TSTableModel.
		 */
		public final void setTimestampAuthority(String timestamp) {
			// "nulo" clears both flag and URL, so "-ts" is never emitted without a URL.
			if(!timestamp.equals("nulo")) {
				tsFlag = "-ts";
				tsUrl = timestamp;
			}
			else {
				tsFlag = "nulo";
				tsUrl = "nulo";
			}
		}
		
		public final void setOverwrite(String value) {
			// Same rule as setTimestamp: "-ov" and its value are set or cleared together.
			if(!value.equals("nulo")) {
				overwriteFlag = "-ov";
				overwriteValue = value;
			}
			else {
				overwriteFlag = "nulo";
				overwriteValue = "nulo";
			}
		}
		
		/**
		 * Sets the signature format.
		 * 
		 * @param sigReference the signature format.
		 */
		public final void setSignatureFormat(String sigReference) {
			signFlag = "-sf";
			signatureFormat = sigReference;
		}
		
		public final void setKeystoreType(String ksFormat) {
			ksFlag = "-ks";
			keystoreType = ksFormat;
		}
		
		/**
		 * Every call first resets all 20 slots to "nulo", so values from an earlier build do not
		 * survive.
		 */
		public final void buildArguments() {
			for (int index=0;index<arguments.length;++index) {
				arguments[index] = "nulo";
			}
			// For an operation other than "sign" or "verify", only this slot is set and the rest
			// stay "nulo".
			arguments[0] = "-op";
			if(operation.equals("sign")) {
				arguments[1] = operation;
				arguments[2] = "-si";
				arguments[3] = inputPath;
				arguments[4] = "-so";
				arguments[5] = outputPath;
				arguments[6] = signFlag;
				arguments[7] = signatureFormat;
				arguments[8] = ksFlag;
				arguments[9] = keystoreType;
				// Slots 10 to 13 hold the PKCS#12 path and password, each after the flag its caller sets.
				arguments[10] = p12PathFlag;
				arguments[11] = p12Path;
				arguments[12] = passwordFlag;
				arguments[13] = password;
				arguments[14] = tsFlag;
				arguments[15] = tsUrl;
				arguments[16] = overwriteFlag;
				// Sign fills slots 0 to 17; slots 18 and 19 stay "nulo".
				arguments[17] = overwriteValue;
			}
			else if(operation.equals("verify")) {
				arguments[1] = operation;
				// Verify fills slots 2 to 5 with the input and output paths, as sign does.
				arguments[2] = "-si";
				arguments[3] = inputPath;
				arguments[4] = "-so";
				arguments[5] = outputPath;
			}
		}
	}
