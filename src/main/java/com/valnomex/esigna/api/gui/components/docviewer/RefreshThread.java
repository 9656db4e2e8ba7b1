package com.valnomex.esigna.api.gui.components.docviewer;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

public class RefreshThread implements Runnable {

    public String url;
    public JWebBrowser browser;

    @Override
    public void run() {
        browser.navigate(url);
        // This PrintThread uses the static parent and filename left by an earlier print.
        PrintThread pr = new PrintThread();
        pr.start();
        
    }
}
