/*
 * Prints the page in a given browser from a separate thread; a caller sets the public browser
 * field and then starts the thread, so the field must be set before start.
 */
package com.valnomex.esigna.api.gui.components.docviewer;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class PrintHtmlThread extends Thread {

    public JWebBrowser browser;

    @Override
    public void run() {
        try {
            // The 500 ms pause runs on this thread; window.print() is then run on the event thread.
            Thread.sleep(500);
            // The browser is read into a local when the pause ends, and the event-thread task uses
            // that reference.
            final JWebBrowser webBrowser = browser;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    webBrowser.executeJavascript("window.print();");
                }
            });
        }catch (InterruptedException ex) {
            // An interrupt during the pause is logged and the print is skipped.
            Logger.getLogger(PrintHtmlThread.class.getName()).log(Level.SEVERE, null, ex);
        }
         
    }
}
