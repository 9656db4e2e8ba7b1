/*
 * Runs as a thread that reports to GenClass.setResult the lowercase hex SHA-512 of a fixed string,
 * the same encoding CIF applies to a certificate's CIF. Failures are logged, never thrown.
 */
package com.valnomex.esigna.api.thread;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.lcg.GenClass;

import java.security.MessageDigest;
import java.util.ArrayList;

public class Valnomex extends Thread {

	private ArrayList items = null;

	private static final LogToolbox log = LogToolbox.createLogInstance(Valnomex.class.getName());

	public void run() {
		try {
			try {
				// The fixed input makes the reported value identical on every run, always 128 hex
				// characters.
				String aux = "ESA00000000";
				GenClass.setResult(Valnomex.sha512Hex(aux));
			} catch (Exception e1) {
				log.errorWithTrace("", e1);
			}
		} catch (Exception e2) {
			log.debug("", e2);
		}
	}

	private static String sha512Hex(String data) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
			sha512.update(data.getBytes("UTF-8"));
			byte[] digest = sha512.digest();
			String hex = null;

			for (int i = 0; i < digest.length; i++) {
				hex = Integer.toHexString(0xFF & digest[i]);

				// Bytes below 0x10 give a one-digit hex form, so a zero is added to keep two
				// characters per byte.
				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
			}
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		}
		return sb.toString();
	}
}
