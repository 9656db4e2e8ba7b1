/*
 * Exposes a static entry point that forwards initialisation to Loader.doInit.
 */
package com.valnomex.esigna.api.crypto.signature;

public class Exec {


    public static void doInit() {
        Loader.doInit();
    }
}
