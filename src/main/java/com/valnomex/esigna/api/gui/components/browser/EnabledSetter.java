/*
 * Sets enabled on a JWebBrowser and on its native component; NativeBrowserPanel.setEnabled fills
 * both fields and then queues this.
 */
package com.valnomex.esigna.api.gui.components.browser;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

public final class EnabledSetter implements Runnable
{
  public boolean enabled;
  public JWebBrowser browser = null;

  public final void run()
  {
    this.browser.setEnabled(this.enabled);
    this.browser.getNativeComponent().setEnabled(this.enabled);
  }

}
