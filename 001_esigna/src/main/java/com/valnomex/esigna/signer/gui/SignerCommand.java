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
		String [] args = new String[20];
		//Specifies the path to the file to be signed or verified.
		String input;
		//Specifies a path to store the signed file or verification logs.
		String output;
		//Specifies a path to store a Detached .SIG file. 
		private String signFlag;
		/**
		 * Unlike the other flags, signFlag and ksFlag start null, so buildArgs copies null into
		 * slots 6 and 8 until their setters run.
		 */
		String signatureFile;
		//Specifies the URI for a Timestamp Authority.
		private String tsFlag;
		private String tsUrl;
		//Specifies the KeyStore used to perform the signature. Either a file or the SmartCard.
		String keystore;
		private String ksFlag;
		//Specifies the algorithm used for the signature (it's hash also.)
		String algorithm;
		//Specifies the signature policy to be attached.
		String policy;
		//Specify the KeyStore password, or the PIN for the SmartCard.
		String password;
		//Specifies the alias used to sign (PrivateKey+Certificate)
		String certificate;
		//Specifies whether to overwrite the result file.
		private String overwriteFlag;
		private String overwriteValue;
		
		/**
		 * Output defaults to "firmado" in the user's home folder.
		 */
		public SignerCommand () {
			operation = "";
			output = System.getProperty("user.home") + File.separator + "firmado";
			//Unset parameters hold "nulo".
			policy = "nulo";
			keystore = "nulo";
			algorithm = "nulo";
			policy = "nulo";
			password = "nulo";
			certificate = "nulo";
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
		public final void setTimestamp(String timestamp) {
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
		 * Sets the signatureFile in case of a Detached signature.
		 * 
		 * @param sigReference a file path for a detached signature.
		 */
		public final void setSignatureFile(String sigReference) {
			signFlag = "-sf";
			signatureFile = sigReference;
		}
		
		public final void setKeystore(String ksFormat) {
			ksFlag = "-ks";
			keystore = ksFormat;
		}
		
		/**
		 * Every call first resets all 20 slots to "nulo", so values from an earlier build do not
		 * survive.
		 */
		public final void buildArgs() {
			for (int index=0;index<args.length;++index) {
				args[index] = "nulo";
			}
			// For an operation other than "sign" or "verify", only this slot is set and the rest
			// stay "nulo".
			args[0] = "-op";
			if(operation.equals("sign")) {
				args[1] = operation;
				args[2] = "-si";
				args[3] = input;
				args[4] = "-so";
				args[5] = output;
				args[6] = signFlag;
				args[7] = signatureFile;
				args[8] = ksFlag;
				args[9] = keystore;
				// Slots 10 to 13 are positional and carry no flag; their order must match what the
				// consumer expects.
				args[10] = algorithm;
				args[11] = policy;
				args[12] = password;
				args[13] = certificate;
				args[14] = tsFlag;
				args[15] = tsUrl;
				args[16] = overwriteFlag;
				// Sign fills slots 0 to 17; slots 18 and 19 stay "nulo".
				args[17] = overwriteValue;
			}
			else if(operation.equals("verify")) {
				args[1] = operation;
				// Verify nulls slots 2 to 4 and keeps only the output path in slot 5.
				args[2] = null;
				args[3] = null;
				args[4] = null;
				args[5] = output;
			}
		}
	}
