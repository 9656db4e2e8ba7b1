/*
 * Supplies one fixed user name and password to java.net authentication requests, and logs the user
 * name with the password masked when debug logging is on.
 */
package com.valnomex.esigna.api.authentication;

import com.valnomex.esigna.api.util.LogToolbox;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class UserPasswordAuthenticator extends Authenticator {

	private static final LogToolbox log = LogToolbox.createLogInstance(UserPasswordAuthenticator.class.getName());

	private String user = null;
	private String password = null;

	public UserPasswordAuthenticator(String user, String password) {
		super();
		this.user = user;
		this.password = password;
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		if (log.isDebugEnabled()) {
			log.debug("Se obtiene autenticación \"UserPasswordAuthenticator\" (usuario: " + user + ", contraseña: ****)");
		}
		// A fresh char array is built on every request, so a caller that wipes the returned
		// password does not affect later requests.
		return (new PasswordAuthentication(this.user, this.password.toCharArray()));
	}

}
