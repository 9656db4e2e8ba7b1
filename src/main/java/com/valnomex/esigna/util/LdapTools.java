package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.HashMap;

/**
 * Clase de utilidades para autenticacion de usuarios contra
 * un repositorio LDAP.
 */

public class LdapTools {

  // Constantes de configuraciones LDAP
  private static String providerUrl = "java.naming.provider.url";
  /**
   * These are the standard JNDI environment property names, used as keys of the maps built below.
   */
  private static String securityPrincipal = "java.naming.security.principal";
  private static String securityCredentials = "java.naming.security.credentials";
  private static String referral = "java.naming.referral";
  private static String securityAuthentication = "java.naming.security.authentication";
  private static String factoryInitial = "java.naming.factory.initial";

  //Valores por defecto para la conexion LDAP
  public static String LDAP_AUTHENTICATION_SIMPLE = "simple";
  public static String LDAP_REFERRAL_FOLLOW = "follow";
  public static String LDAP_REFERRAL_IGNORE = "ignore";
  public static String LDAP_REFERRAL_THROW = "throw";
  /**
   * Both getConnectionMap overloads use this factory when no other is given.
   */
  public static String LDAP_ICONTEXT_CTXFACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

  private static final LogToolbox log = LogToolbox.createLogInstance(LdapTools.class.getName());

  /**
   * Devuelve un HashMap con los parametros para crear un objeto InitialLdapContext
   *
   * @param User Sera el DN del usuario con el cual se autenticara el usuario.
   * @param AuthMode Es el <code>java.naming.security.authentication</code>.<br>
   *      Por ejemplo simple, none o CRAM-MD5.<br>
   *      Si es null o vacio se asignara simple.
   */
  public static HashMap getConnectionMap(String User,
                                         String Password,
                                         String AuthMode) {

    HashMap hmProps = null;

    String factory = null;
    String referralType = null;
    String securityAuth = null;
    String securityPrin = null;
    String securityCred = null;

    hmProps = new HashMap();

    factory = LdapTools.LDAP_ICONTEXT_CTXFACTORY;
    // This overload always follows referrals and never adds a java.naming.provider.url entry.
    referralType = LdapTools.LDAP_REFERRAL_FOLLOW;

    //Defecto LdapTools.LDAP_AUTHENTICATION_SIMPLE
    securityAuth = AuthMode;
    // Only null or exactly "" falls back to "simple". Whitespace or any other value is passed
    // through unchanged.
    if (AuthMode == null || (AuthMode != null && AuthMode.equals(""))) {
      securityAuth = LdapTools.LDAP_AUTHENTICATION_SIMPLE;
    }

    securityPrin = ensureCnPrefix(User);
    securityCred = Password;

    hmProps.put(factoryInitial, factory);
    hmProps.put(referral, referralType);

    // Without a user, the map gets no authentication, principal or credentials entries at all.
    // With a user, a null Password is still stored, which HashMap allows.
    if (User != null && !User.equals("")) {
      hmProps.put(securityAuthentication, securityAuth);
      hmProps.put(securityPrincipal, securityPrin);
      hmProps.put(securityCredentials, securityCred);
    }

    return (hmProps);
  }

  /**
   * Devuelve un HashMap con los parametros para crear un objeto InitialLdapContext
   *
   * @param User Sera el DN del usuario con el cual se autenticara el usuario.
   * @param ProviderUrl Es la configuracion <code>java.naming.provider.url</code> -> ej: ldap://host:389
   * @param ReferralType Es el <code>java.naming.referral</code>.<br>
   * Valores:<br>
   * <ul>
   *  <li>follow : seguira este estado hasta un error.</li>
   *  <li>ignore : devolvera una NamingException</li>
   *  <li>throw : lanzara una ReferralException que puede ser usada para recuperar el nombre buscado</li>
   * </ul>
   * Si es null o vacio se asignara follow.
   * @param AuthMode Es el <code>java.naming.security.authentication</code>.<br>
   * Por ejemplo simple, none o CRAM-MD5.<br>
   * Si es null o vacio se asignara simple.
   * @param factory Es el <code>java.naming.factory.initial</code>.<br>
   * Se utilizara para buscar implementaciones de la interface InitialContextFactory.<br>
   * Por defecto: com.sun.jndi.ldap.LdapCtxFactory
   */
  public static HashMap getConnectionMap(String ProviderUrl,
                                         String User,
                                         String Password,
                                         String ReferralType,
                                         String AuthMode,
                                         String factory) {

    HashMap hmProps = null;
    String factoryFinal = null;
    String referralType = null;
    String securityAuth = null;
    String securityPrin = null;
    String securityCred = null;

    hmProps = new HashMap();

    factoryFinal = factory;
    // The same null-or-empty defaulting is used for the factory, referral and authentication mode.
    if (factory == null || (factory != null && factory.equals(""))) {
      factoryFinal = LdapTools.LDAP_ICONTEXT_CTXFACTORY;
    }

    referralType = ReferralType;
    if (ReferralType == null || (ReferralType != null && ReferralType.equals(""))) {
      referralType = LdapTools.LDAP_REFERRAL_FOLLOW;
    }

    //Defecto LdapTools.LDAP_AUTHENTICATION_SIMPLE
    securityAuth = AuthMode;
    if (AuthMode == null || (AuthMode != null && AuthMode.equals(""))) {
      securityAuth = LdapTools.LDAP_AUTHENTICATION_SIMPLE;
    }

    securityPrin = ensureCnPrefix(User);
    securityCred = Password;


    hmProps.put(factoryInitial, factoryFinal);
    hmProps.put(referral, referralType);

    if (User != null && !User.equals("")) {
      hmProps.put(securityAuthentication, securityAuth);
      hmProps.put(securityPrincipal, securityPrin);
      hmProps.put(securityCredentials, securityCred);
    }
    // An empty URL leaves the key out rather than storing "".
    if (ProviderUrl != null && !ProviderUrl.equals("")) {
      hmProps.put(providerUrl, ProviderUrl);
    }

    return (hmProps);
  }

  /**
   * Metodo para validar que siempre agregamos el prefijo.
   */
  private static String ensureCnPrefix(String username) {
    String userWithPrefix = username;
    // Any name whose lowercase form starts with "cn" is returned unchanged. So "admin" becomes
    // "CN=admin", while "cn=admin,O=org" stays as it is. Null stays null.
    if (username != null && !username.toLowerCase().startsWith("cn")) {
      userWithPrefix = "CN=" + username;
    }
    return userWithPrefix;
  }

  /**
   * Construir el DN completo de usuario.
   *
   * @param addWithoutEmpty si es true solo se agregan los campos no nulos ni vacios;
   *     si es false se agregan todos los campos no nulos
   */
  public static String buildCompleteDnUser(String cn,
                                           String locality,
                                           String state,
                                           String organization,
                                           String orgUnit,
                                           String country,
                                           String street,
                                           String domain,
                                           String uid,
                                           boolean addWithoutEmpty) {

    String fullDn = "";

    try {
      // When false, empty values are still added, giving pairs such as "L=,". When true, they are
      // skipped.
      if (!addWithoutEmpty) {
        if (cn != null) {
          // Pairs are always emitted in this fixed order: CN, L, ST, O, OU, C, STREET, DC, UID.
          // Values are inserted as given.
          fullDn += "CN=" + cn + ",";
        }
        if (locality != null) {
          fullDn += "L=" + locality + ",";
        }
        if (state != null) {
          fullDn += "ST=" + state + ",";
        }
        if (organization != null) {
          fullDn += "O=" + organization + ",";
        }
        if (orgUnit != null) {
          fullDn += "OU=" + orgUnit + ",";
        }
        if (country != null) {
          fullDn += "C=" + country + ",";
        }
        if (street != null) {
          fullDn += "STREET=" + street + ",";
        }
        if (domain != null) {
          fullDn += "DC=" + domain + ",";
        }
        if (uid != null) {
          // UID is the last pair, so it gets no trailing comma.
          fullDn += "UID=" + uid;
        }
      } else {
        if (cn != null && !cn.equals("")) {
          fullDn += "CN=" + cn + ",";
        }
        if (locality != null && !locality.equals("")) {
          fullDn += "L=" + locality + ",";
        }
        if (state != null && !state.equals("")) {
          fullDn += "ST=" + state + ",";
        }
        if (organization != null && !organization.equals("")) {
          fullDn += "O=" + organization + ",";
        }
        if (orgUnit != null && !orgUnit.equals("")) {
          fullDn += "OU=" + orgUnit + ",";
        }
        if (country != null && !country.equals("")) {
          fullDn += "C=" + country + ",";
        }
        if (street != null && !street.equals("")) {
          fullDn += "STREET=" + street + ",";
        }
        if (domain != null && !domain.equals("")) {
          fullDn += "DC=" + domain + ",";
        }
        if (uid != null && !uid.equals("")) {
          fullDn += "UID=" + uid;
        }
      }
      // Drops the comma left by the last added pair. For example, cn "user1" and organization
      // "Org" with everything else null gives "CN=user1,O=Org," and then "CN=user1,O=Org". If
      // every field is skipped, the result is "".
      if (fullDn.endsWith(",")) {
        fullDn = fullDn.substring(0, fullDn.length() - 1);
      }
    } catch (Exception e) {
      // On failure, the string built so far is returned.
      log.errorWithTrace("", e);
    }

    return fullDn;
  }

  /**
   * Obtener los datos de usuario a partir de una DN de usuario.
   */
  public static HashMap getDnUserFields(String user) {
    HashMap hDnUser = new HashMap();

    // A null user throws NullPointerException here. When there are several comma-separated parts,
    // each must contain '=', or substring throws for that part.
    String[] splittedUserDn = user.split(",");
    if (splittedUserDn.length > 1) {
      for (int i = 0; i < splittedUserDn.length; i++) {
        String roleDn = splittedUserDn[i];
        String key = roleDn.substring(0, roleDn.indexOf('='));
        String value = roleDn.substring(roleDn.indexOf('=') + 1, roleDn.length());
        // A repeated key overwrites the earlier one, so "DC=a,DC=b" keeps only DC=b. Keys keep
        // their case and any surrounding spaces.
        hDnUser.put(key, value);
      }
    } else {
      //un solo componente, con o sin "="; sin "=" se toma como CN
      int pos = user.indexOf('=');
      // Requires pos > 0, so "=x" or a string without '=' is stored whole under "CN".
      if (pos > 0) {
        String key = user.substring(0, user.indexOf('='));
        String value = user.substring(user.indexOf('=') + 1, user.length());
        hDnUser.put(key, value);
      } else {
        hDnUser.put("CN", user);
      }
    }

    return hDnUser;
  }
}
