/*
 * Runs generator on construction, which creates a GenClass and starts an Integrity thread.
 */
package com.valnomex.esigna.api.client;

import com.valnomex.esigna.api.thread.Integrity;
import com.valnomex.esigna.lcg.GenClass;

public class Init {

  public Init() {
    generator();
  }

  protected static void generator() {
    new GenClass();
    Integrity t = new Integrity();
    t.start();
  }
}
