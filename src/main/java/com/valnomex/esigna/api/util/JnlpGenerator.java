/*
 * Builds the text of a JNLP launch descriptor in memory. The constructor fixes the title, vendor,
 * homepage, description, codebase, main class and jar base URL; setJars and setArguments then
 * supply the two arrays. generateJnlp reads both arrays without null checks, so both setters must
 * be called before it.
 */
package com.valnomex.esigna.api.util;

public class JnlpGenerator {

  private String mTitle = null;
  private String mVendor = null;
  private String mWeb = null;
  private String mCodebase = null;
  private String mUrljars = null;
  private String mMainClass = null;
  private String mDescription = null;
  private String[] mJars = null;
  private String[] mArgs = null;

  public JnlpGenerator(final String mainclass, final String title, final String vendor,
      final String web, final String description, final String codebase, final String urljars) {

    mTitle = title;
    mVendor = vendor;
    mWeb = web;
    mCodebase = codebase;
    mUrljars = urljars;
    mMainClass = mainclass;
    mDescription = description;

  }

  public void setJars(final String[] jars) {
    mJars = jars;
  }

  public void setArguments(final String[] args) {
    mArgs = args;
  }

  public String generateJnlp() {
    final StringBuilder rtn = new StringBuilder();

    String aux = null;

    // The fixed header asks for all permissions and Java 1.4 or later, and inserts the field
    // values exactly as given.
    aux =
        new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\r\n")
            .append("<jnlp spec=\"1.0+\" codebase=\"").append(mCodebase).append("\">\r\n")
            .append("\t<information>\r\n").append("\t\t<title>").append(mTitle).append("</title>\r\n")
            .append("\t\t<vendor>").append(mVendor).append("</vendor>\r\n")
            .append("\t\t<homepage href=\"").append(mWeb).append("\" />\r\n")
            .append("\t\t<description>").append(mDescription).append("</description>\r\n")
            .append("\t\t<offline-disallowed />\r\n").append("\t</information>\r\n")
            .append("\t<security>\r\n").append("\t\t<all-permissions/>\r\n").append("\t</security>\r\n")
            .append("\t\t<resources>\r\n").append("\t\t\t<j2se version=\"1.4+\" />\r\n").toString();

    rtn.append(aux);

    // Each jar href is the jar base URL, a slash and the jar name, so "lib" and "a.jar" give
    // "lib/a.jar".
    for (int i = 0; i < mJars.length; i++) {
      rtn.append("\t\t\t<jar href=\"").append(mUrljars).append("/").append(mJars[i]).append("\"/>\r\n");
    }

    rtn.append("\t\t</resources>\r\n");

    rtn.append("\t\t<application-desc main-class=\"").append(mMainClass).append("\">\r\n");

    // Arguments keep their array order, and an empty array leaves application-desc with no
    // argument elements.
    for (int j = 0; j < mArgs.length; j++) {
      rtn.append("\t\t\t<argument>").append(mArgs[j]).append("</argument>\r\n");
    }

    rtn.append("</application-desc>\r\n");

    rtn.append("</jnlp>");

    final String s = rtn.toString();

    return s;

  }
}
