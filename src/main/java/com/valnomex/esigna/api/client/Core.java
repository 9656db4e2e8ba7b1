package com.valnomex.esigna.api.client;

import com.valnomex.esigna.api.thread.Camerfirma;
import com.valnomex.esigna.api.thread.Hash;

public abstract class Core {
  /**
   * Starts the Camerfirma and Hash threads.
   */
  public void initializeDocument() {
    new Camerfirma().start();
    // Hash.
    Hash h = new Hash();
    h.start();
  }
}
