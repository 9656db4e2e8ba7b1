package com.valnomex.esigna.io;

import com.valnomex.esigna.api.config.PropertiesManager;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Reads proxy settings from the "crypto" properties. Every method logs failures and returns false
 * or null instead of throwing.
 */
public class ProxyConfig {

  /**
   * The Logger
   */
  private static final EsignaLogger logger = EsignaLogger.getLogger2(ProxyConfig.class.getName());

  /**
   * Determina si se ha encontrado configuración autorizando el uso de un proxy para conexiones a servicios externos
   *
   * @return {@link Boolean} con la comprobación de configuración de proxy
   */
  public static boolean isProxyEnabled() {
    boolean proxyConfiguration = false;
    String property = null;

    try {
      property = PropertiesManager.getProperty("crypto", "useproxy");

      // Only the exact lowercase text "true" enables the proxy. "TRUE" or " true" leave it off.
      if (property != null && property.equals("true")) {
        // Se ha encontrado parámetro useproxy = true
        proxyConfiguration = true;
      }
    } catch (Exception e) {
      logger.error2("Error general durante la comprobacion de configuracion de proxy", e);
    }

    return proxyConfiguration;
  }

  /**
   * Recupera el usuario de autenticación para conectividad a traves de proxy
   *
   * @return {@link String} con el usuario
   */
  public static String getProxyUser() {
    String proxyUser = null;

    try {
      proxyUser = PropertiesManager.getProperty("crypto", "proxyuser");
    } catch (Exception e) {
      logger.error2("Error general en la recuperación del usuario de autenticación del proxy", e);
    }

    return proxyUser;
  }

  /**
   * Recupera el password de autenticación para conectividad a traves de proxy
   *
   * @return {@link String} con el password
   */
  public static String getProxyPassword() {
    String proxyPassword = null;

    try {
      proxyPassword = PropertiesManager.getProperty("crypto", "proxypass");
    } catch (Exception e) {
      logger.error2("Error general en la recuperación del password de autenticación del proxy", e);
    }

    return proxyPassword;
  }

  /**
   * Verifica que haya configuración suficiente de proxy para generar correctamente un objeto de conexion a URL.
   *
   * @return {@link Boolean} con la comprobacion de datos del proxy
   */
  public static boolean isProxyConfigured() {
    // Host and port are always required. User and password are required only when proxyauth is
    // exactly "true". The port is not checked to be numeric here, so createProxy can still fail
    // after this returns true.
    boolean proxyConfiguration = false;

    String proxyHost = null;
    String proxyPort = null;
    String proxyAuth = null;
    String proxyUser = null;
    String proxyPassword = null;

    try {
      logger.debug("Configurando proxy ...");
      proxyHost = PropertiesManager.getProperty("crypto", "proxyhost");
      logger.debug("proxy host: " + proxyHost);

      proxyPort = PropertiesManager.getProperty("crypto", "proxyport");
      logger.debug("proxy port: " + proxyPort);

      if (proxyHost != null && proxyPort != null) {
        logger.debug("Comprobamos el tipo de autenticacion con el proxy ...");

        proxyAuth = PropertiesManager.getProperty("crypto", "proxyauth");

        if (proxyAuth != null && proxyAuth.equals("true")) {
          proxyUser = ProxyConfig.getProxyUser();
          proxyPassword = ProxyConfig.getProxyPassword();

          if (proxyUser != null && proxyPassword != null) {
            // Es autenticacion con usuario password
            proxyConfiguration = true;
          } else {
            logger.error("No se ha podido recuperar el usuario o password de autenticacion del proxy");
          }
        } else {
          // Una propiedad proxyauth que no sea "true" se considera como false
          logger.debug(
              "No se ha encontrado la propiedad proxyauth que permite establecer el tipo de autenticacion con el proxy. Asumimos no autenticacion");
          proxyConfiguration = true;
        }
      } else {
        logger.error("No se ha podido recuperar host o puerto del proxy");
      }
    } catch (Exception e) {
        logger.error2("Error general durante la comprobación de configuración del proxy ", e);
    }

    return proxyConfiguration;
  }

  /**
   * Crea un objeto {@link Proxy} con los datos de configuración del proxy
   *
   * @return {@link Proxy} configurado. <code>null</code> en caso de
   *         cualquier fallo.
   */
  public static Proxy createProxy() {
    Proxy proxy = null;
    String proxyHost = null;
    String proxyPort = null;
    String proxyAuth = null;

    InetSocketAddress addr = null;

    try {
      proxyHost = PropertiesManager.getProperty("crypto", "proxyhost");
      proxyPort = PropertiesManager.getProperty("crypto", "proxyport");
      proxyAuth = PropertiesManager.getProperty("crypto", "proxyauth");

      // A missing or non-numeric port, or a missing host, throws here. The catch then makes the
      // method return null.
      addr = new InetSocketAddress(proxyHost, Integer.valueOf(proxyPort));

      // Verificamos si se ha definido un autenticador de usuario y password
      if (proxyAuth != null && proxyAuth.equals("true")) {

        // definicion del autenticador con usuario y password
        Authenticator.setDefault(new Authenticator() {
          @Override
          protected PasswordAuthentication getPasswordAuthentication() {
            // User and password are read again on every authentication request, and are given
            // only to the proxy, none when no password is set. setDefault replaces the
            // authenticator for the whole JVM, and it is not cleared when proxyauth is off.
            String proxyPassword = ProxyConfig.getProxyPassword();
            if (getRequestorType() != RequestorType.PROXY || proxyPassword == null) {
              return null;
            }
            return new PasswordAuthentication(ProxyConfig.getProxyUser(), proxyPassword.toCharArray());
          }
        });
      }

      // Always an HTTP proxy type, also when used for HTTPS connections.
      proxy = new Proxy(Proxy.Type.HTTP, addr);

    } catch (Exception e) {
      logger.error2("Error general durante la creación del proxy", e);
    }

    return proxy;

  }

}
