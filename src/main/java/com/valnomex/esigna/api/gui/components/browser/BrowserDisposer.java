/*
 * Frees a JWebBrowser when run. NativeBrowserPanel.finalize sets browser and then queues this on
 * the event dispatch thread through SwingUtilities.invokeLater.
 */
package com.valnomex.esigna.api.gui.components.browser;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class BrowserDisposer implements Runnable
{
  public JWebBrowser browser = null;

  public final void run()
  {
    try
    {
      this.browser.disposeNativePeer();
      this.browser.removeAll();
      // The reference is cleared only if both calls above succeed.
      this.browser = null;
    }
    catch (Exception ex)
    {
      Logger.getLogger(PrintTask.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

}
