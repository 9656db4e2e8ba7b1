/*
 * Runnable that sets one enabled flag on both the browser wrapper and its native component.
 */
package com.valnomex.esigna.api.gui.components.docviewer;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

public class EnableThread implements Runnable {

    public boolean enabled;
    public JWebBrowser browser;

    @Override
    public void run() {
           browser.setEnabled(enabled);
           browser.getNativeComponent().setEnabled(enabled);
    }
}
