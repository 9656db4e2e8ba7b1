/*
 * Declares only a class logger, with no other members or behaviour.
 */
package com.valnomex.esigna.api.config;

import com.valnomex.esigna.api.util.EsignaLogger;

public class ELicVerification {

	private static final EsignaLogger logger = EsignaLogger.getLogger2(ELicVerification.class
            .getName());

}
