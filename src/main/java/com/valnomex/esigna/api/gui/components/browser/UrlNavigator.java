package com.valnomex.esigna.api.gui.components.browser;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

/**
 * Runs on the event dispatch thread. It starts navigation, focuses the browser's native component so
 * that the Ctrl+P reaches it, and then starts a PrintKeySender after setting that class's static
 * fields to that component and the url.
 */
public final class UrlNavigator implements Runnable
{
  public String url;
  public JWebBrowser browser = null;

  public final void run()
  {
    this.browser.navigate(this.url);
    this.browser.getNativeComponent().requestFocus();
    final PrintKeySender sender = new PrintKeySender();
    PrintKeySender.component = this.browser.getNativeComponent();
    PrintKeySender.fileName = this.url;
    sender.start();
  }

}
