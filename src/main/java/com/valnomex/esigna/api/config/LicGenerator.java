package com.valnomex.esigna.api.config;

import com.valnomex.esigna.api.util.o;

/**
 * Each instance constructs one o and keeps no reference to it.
 */
public class LicGenerator {

	public LicGenerator() {
		// Creates the utility instance; the result is not used here.
		o eCEO = new o();
	}
}
