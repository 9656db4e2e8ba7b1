package com.valnomex.esigna.api.gui.components.docviewer;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

public class RefreshThread implements Runnable {

    public String url;
    public JWebBrowser browser;

    @Override
    public void run() {
        browser.navigate(url);
        // The native view is focused so that the Ctrl+P reaches it, and the static parent and
        // filename are set to this browser and url before the PrintThread starts.
        browser.getNativeComponent().requestFocus();
        PrintThread pr = new PrintThread();
        PrintThread.parent = browser.getNativeComponent();
        PrintThread.filename = url;
        pr.start();
        
    }
}
