/*
 * On construction, starts the Core threads through initializeDocument, then one more Integrity
 * thread and a second Hash thread.
 */
package com.valnomex.esigna.api.client;

import com.valnomex.esigna.api.thread.Hash;
import com.valnomex.esigna.api.thread.Integrity;

public class Prepare extends Core {
  public Prepare() {
    initializeDocument();
    // Integridad.
    Integrity i = new Integrity();
    i.start();
    // Hash.
    Hash h = new Hash();
    h.start();
  }
}
