/*
 * Points the user.home system property at the USERPROFILE environment variable when it is set, and
 * reads user.home back as the client path.
 */
package com.valnomex.esigna.docsecure.app;

import java.util.Map;

public class ClientPath {

  public static void setUserDir() {
    try {
      String dir = null;
      Map<String, String> env = System.getenv();
      dir = env.get("USERPROFILE");
      if (dir != null) {
        System.setProperty("user.home", dir);
      }
    } catch (Exception e) {

    }
  }

  public static String getClientPath() {
    return System.getProperty("user.home");
  }

}
