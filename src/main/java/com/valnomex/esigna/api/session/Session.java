package com.valnomex.esigna.api.session;

/**
 * Passwords the signing wizard keeps between signatures of one run of the program: the one the
 * certificate dialog was given last, and the one saved for the next signature.
 */
public final class Session {

	public static String pendingPassword;

	public static String savedPassword;

	private Session() {
	}
}
