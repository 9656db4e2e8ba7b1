/*
 * Runnable that releases a browser's native peer and removes its children, logging any failure at
 * SEVERE. DJNComponent queues it on the event thread.
 */
package com.valnomex.esigna.api.gui.components.docviewer;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DisposeThread implements Runnable {

    public JWebBrowser browser;

    @Override
    public void run() {
        try {
            browser.disposeNativePeer();
            browser.removeAll();
               // Clears only this runnable's reference.
               browser=null;
        } catch (Exception ex) {
            Logger.getLogger(PrintHtmlThread.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
