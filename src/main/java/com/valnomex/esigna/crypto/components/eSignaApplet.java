package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.api.crypto.signature.Init;

import java.applet.Applet;

/** 
 * Applet que registra el panel del componente
 * 
 * 
 */
public class eSignaApplet extends Applet {
  public void init() {
    Init.setClassPanel(this);
  }

  public void destroy() {
    
    // Only this applet is released; the shared JVM keeps running.
    super.destroy();
  }
}
