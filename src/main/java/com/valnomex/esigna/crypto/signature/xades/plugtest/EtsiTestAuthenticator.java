package com.valnomex.esigna.crypto.signature.xades.plugtest;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

/**
 * Setting the default is process-wide, so this authenticator answers every connection in the JVM
 * that asks for credentials, not only plugtest ones.
 */
public class EtsiTestAuthenticator extends Authenticator {

    // Registers this authenticator as the default one when the class is loaded.
    static {
       Authenticator.setDefault(new EtsiTestAuthenticator());
    }

    // Returns credentials only for the plugtest hosts, null otherwise.
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
       InetAddress ipAddr = getRequestingSite();
       String host = ipAddr.getHostName();
       PasswordAuthentication pa = null;

       if ( host.equalsIgnoreCase("xades-portal.etsi.org") || host.equals("xadessrv.plugtests.net") ) {
          pa = new PasswordAuthentication("plugtest-user", "PASSWORD_PLACEHOLDER".toCharArray());                
       }

       // A null result makes the connection carry on without credentials.
       return pa;
    }
}
