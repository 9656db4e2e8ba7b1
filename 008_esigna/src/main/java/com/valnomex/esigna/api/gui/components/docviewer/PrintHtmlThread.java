package com.valnomex.esigna.api.gui.components.docviewer;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PrintHtmlThread extends Thread {

    public JWebBrowser browser;

    @Override
    public void run() {
        try {
            // When queued with invokeLater, this 500 ms pause runs on the event thread before
            // window.print() is called.
            Thread.sleep(500);
             browser.executeJavascript("window.print();");         
        }catch (InterruptedException ex) {
            Logger.getLogger(PrintHtmlThread.class.getName()).log(Level.SEVERE, null, ex);
        }
         
    }
}
