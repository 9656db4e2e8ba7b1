package com.valnomex.esigna.api.gui.components.browser;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Waits 500 ms and then asks the loaded page to print itself through window.print(). Only
 * InterruptedException is caught here.
 */
public class PrintTask extends Thread
{
  public JWebBrowser browser = null;

  @Override
  public void run()
  {
    try
    {
      Thread.sleep(500);
      this.browser.executeJavascript("window.print();");
    }
    catch (InterruptedException ex)
    {
      Logger.getLogger(PrintTask.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
}
