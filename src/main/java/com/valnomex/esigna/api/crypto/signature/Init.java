/*
 * Keeps a package-visible static applet reference, set through setClassPanel, shared by every
 * caller in the process; exceptions while storing it are logged.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.util.LogToolbox;

import java.applet.Applet;

public class Init {

    static Applet applet = null;

    private static final LogToolbox log = LogToolbox.createLogInstance(Init.class.getName());

    public static void setClassPanel(Applet appletIn) {
        try {
            applet = appletIn;
        } catch (Exception e) {
            log.debug("[setClassPanel] Error.", e);
        }
    }    
}
