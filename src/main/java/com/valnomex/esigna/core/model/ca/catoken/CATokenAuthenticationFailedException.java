package com.valnomex.esigna.core.model.ca.catoken;

/**
 * The authorization code given to activate a CA token was refused.
 */
public class CATokenAuthenticationFailedException extends Exception {
}
