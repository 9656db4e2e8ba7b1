/*
 * Loops forever: it sleeps for the given interval, 1800000 ms (30 minutes) by default or when null
 * is passed, then asks the tray icon to show its bubble message. An interrupt only cuts one wait
 * short.
 */
package com.valnomex.esigna.docsecure.app;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.docsecure.jdic.eSignaDocsecureIcon;

public class NotifierThread extends Thread {
  eSignaDocsecureIcon icon;
  Integer time = 1800000;
  LogToolbox log = LogToolbox.createLogInstance("com.valnomex.esigna.docsecure.app.NotifierThread");

  public NotifierThread(eSignaDocsecureIcon esdi, Integer t) {
    this.icon = esdi;
    if (t != null)
      time = t;
  }

  @Override
  public void run() {

    for (;;) {
      try {
        sleep(time);
      } catch (InterruptedException e) {

      }
      icon.showBubbleMessage();
    }
  }
}
