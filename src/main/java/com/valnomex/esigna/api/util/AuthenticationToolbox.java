/*
 * Installs a user/password Authenticator as the JVM-wide default that java.net consults for
 * credentials. Each call replaces the previous one.
 */
package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.authentication.UserPasswordAuthenticator;

import java.net.Authenticator;

public class AuthenticationToolbox {
	
	private static void authenticate(Authenticator a){
    	Authenticator.setDefault(a);
    }

	public static void userPasswordAuthenticate(String user, String password){
		authenticate(new UserPasswordAuthenticator(user,password));
	}

}
