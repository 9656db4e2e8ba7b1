/*
 * Runs the file round-trip check on its own thread and logs any exception it throws.
 */
package com.valnomex.esigna.api.crypto.cipher;

import com.valnomex.esigna.api.util.LogToolbox;

public class TestExtres extends Thread {

	private static final LogToolbox logger = LogToolbox.createLogInstance(TestExtres.class.getName());

	@Override
	public void run() {

		try {
			FileEncryptionCheck test2;
			test2 = new FileEncryptionCheck();

			test2 = null;
			// runRoundTrip is static, so this call goes through even though test2 is null.
			test2.runRoundTrip();
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

	}
}
