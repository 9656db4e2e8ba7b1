package com.valnomex.esigna.api.gui.components.browser;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

/**
 * Runs on the event dispatch thread. It starts navigation and then a PrintKeySender, which reads
 * the static fields that class already holds; this class does not set them.
 */
public final class UrlNavigator implements Runnable
{
  public String url;
  public JWebBrowser browser = null;

  public final void run()
  {
    this.browser.navigate(this.url);
    final PrintKeySender sender = new PrintKeySender();
    sender.start();
  }

}
