package com.valnomex.esigna.api.gui.components.browser;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Waits 500 ms on its own thread and then asks the loaded page, on the event dispatch thread, to
 * print itself through window.print(). Only InterruptedException is caught here.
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
      final JWebBrowser webBrowser = this.browser;
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          webBrowser.executeJavascript("window.print();");
        }
      });
    }
    catch (InterruptedException ex)
    {
      Logger.getLogger(PrintTask.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
}
