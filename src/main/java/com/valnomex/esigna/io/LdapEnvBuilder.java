package com.valnomex.esigna.io;

import java.util.HashMap;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Construye un HashMap con las propiedades de la autenticación con un servidor LDAP.
 */
public class LdapEnvBuilder {
    private static final EsignaLogger LOG = EsignaLogger.getLogger2(LdapEnvBuilder.class.getName());

    private static String authKey = "java.naming.security.authentication";
    private static String credentialsKey = "java.naming.security.credentials";
    private static String principalKey = "java.naming.security.principal";
    private static String referralKey = "java.naming.referral";
    private static String initialFactoryKey = "java.naming.factory.initial";

    public static String simpleAuthMethod = "simple";

    /** Sin método: buildLdapEnvironment no fija la autenticación. */
    public static String noAuthMethod = "";

    private static String followReferral = "follow";
    private static String ldapContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Construye las propiedades de entorno para la conexión LDAP.
     * 
     * @param userName
     *            Nombre de usuario
     * @param psw
     *            Contraseña
     * @param authMth
     *            Método de autenticación
     * @return Propiedades
     */
    public static HashMap buildLdapEnvironment(String userName, String psw, String authMth) {
        // Raw map using the standard JNDI keys; without a user name it holds only the factory and
        // referral settings.
        HashMap env = new HashMap();

        // Esto prepara la composición del objeto de cadena 'environment'.
        String ctxFactory = ldapContextFactory;
        String referral = followReferral;

        String authMethod = authMth;
        if (authMth != null && !authMth.equals("")) {
            authMethod = simpleAuthMethod;
        }

        // El nombre del usuario se completa con el prefijo CN si no lo tiene
        String nombreCompleto = userName;
        // The check ignores case, so "cn=user1" is kept and "user1" becomes "CN=user1"; a null
        // name stays null.
        if (userName != null && !nombreCompleto.toLowerCase().startsWith("cn")) {
            nombreCompleto = "CN=" + nombreCompleto;
        }

        String password = psw;

        env.put(initialFactoryKey, ctxFactory);
        env.put(referralKey, referral);

        // Authentication method, principal and credentials are added only for a non-empty user
        // name.
        if (userName != null && !userName.equals("")) {
            env.put(authKey, authMethod);
            env.put(principalKey, nombreCompleto);
            env.put(credentialsKey, password);
        }

        return env;
    }
}
