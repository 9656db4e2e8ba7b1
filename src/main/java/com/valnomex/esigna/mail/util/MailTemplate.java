/*
 * Builds an email subject and body from an XML template read through xmlXPathManager, replacing
 * each placeholder #i# with the i-th value stored in the inherited claves vector. Set parameters
 * first: buildSubject keeps its result once it is non-empty, while buildBody re-reads and
 * re-substitutes on every call.
 */
package com.valnomex.esigna.mail.util;

import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;
import java.util.regex.Matcher;

public class MailTemplate extends MailSender {
  private xmlXPathManager xmlTemplate;

  public MailTemplate(String plantilla) throws FileNotFoundException {
    super();
    // Both constructors replace the inherited to and claves with empty vectors, so no parameters
    // exist until setParameter is called.
    super.to = new Vector<String>();
    super.claves = new Vector<String>();

    xmlTemplate = new xmlXPathManager(new FileInputStream(plantilla));
  }

  public MailTemplate(InputStream is) throws FileNotFoundException {
    super();
    super.to = new Vector<String>();
    super.claves = new Vector<String>();
    xmlTemplate = new xmlXPathManager(is);
  }

  public void setParameter(int index, String valor) {
    // Vector.add(index, value) inserts and shifts later values up rather than replacing, so adding
    // at index 0 twice moves the first value to 1; an index above the current size throws
    // ArrayIndexOutOfBoundsException.
    claves.add(index, valor);
  }

  public String getParameter(int index) {
    return (String) claves.get(index);
  }

  public String replaceParameter(int index, String string) {
    // quoteReplacement keeps $ and \ in the value literal; example: index 2 with value 10 turns
    // "Ref #2#" into "Ref 10".
    return string.replaceAll("#" + index + "#", Matcher.quoteReplacement(getParameter(index)));
  }

  public String buildSubject() {
    // Later setParameter calls do not change a subject that is already built.
    if (tsubject == null || tsubject.equals("")) {
      tsubject = xmlTemplate.getFirstValue("subject");
      String sformated = tsubject;
      for (int i = 0; sformated != null && i < claves.size(); i++) {
        sformated = replaceParameter(i, sformated);
      }
      tsubject = sformated;
    }

    return tsubject;
  }

  public String buildBody() {
    // CDATA content is preferred, and the plain value is the fallback when that is null or empty.
    tbody = xmlTemplate.getCdataValue("body");

    if (tbody == null || tbody.equals("")) {
      tbody = xmlTemplate.getFirstValue("body");

    }

    if (tbody != null) {
      String sformated = tbody;
      for (int i = 0; i < claves.size(); i++) {
        sformated = replaceParameter(i, sformated);
      }
      tbody = sformated;
    }
    return tbody;
  }

  /**
   * Get local email server.
   * @return server name
   */
  public String getSmtpServer() {
    return super.getSmtpServer();
  }
}
