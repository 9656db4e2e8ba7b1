package com.valnomex.esigna.api.gui.components.browser;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Swing panel that hosts a JWebBrowser. Every call that touches the browser's native state is
 * queued with invokeLater, so the caller returns before the work is done.
 */
public class NativeBrowserPanel extends JPanel implements BrowserView
{

  private JWebBrowser browser = null;
  private final static EsignaLogger LOG = new EsignaLogger(NativeBrowserPanel.class.getName());

  /**
   * Constructor de la clase
   */
  public NativeBrowserPanel()
  {
    super(new BorderLayout());

    // If the native interface or the browser cannot be created, the error is logged and rethrown.
    try
    {
      // Initialise the native interface used by the browser
      NativeInterface.open();

      // Create a browser without its bars
      this.browser = new JWebBrowser(new NSOption[] { JWebBrowser.destroyOnFinalization() });
      this.browser.setBarsVisible(false);

      add(this.browser, BorderLayout.CENTER);
    }
    catch (Exception ex)
    {
      LOG.error2("[DJNComponent] Error iniciando DJNComponent", ex);
      throw new IllegalStateException("[DJNComponent] Error iniciando DJNComponent", ex);
    }
  }

  /**
   * (non-Javadoc)
   * 
   * @see com.valnomex.esigna.api.gui.components.browser.BrowserView#navigate(java.lang.String)
   */
  public final void navigate(final String url)
  {
    try
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public final void run()
        {
          browser.navigate(url);
        }

      });
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * (non-Javadoc)
   * 
   * @see com.valnomex.esigna.api.gui.components.browser.BrowserView#openDocument(java.lang.String)
   */
  @Override
  public final void openDocument(final String fileName)
  {
    try
    {
      // Names ending in "odt" (no dot needed) are navigated to first, and then the print keystroke
      // is sent. Any other name only gets the keystroke on the page already loaded.
      if (fileName.endsWith("odt"))
      {
        final UrlNavigator navigator = new UrlNavigator();
        navigator.browser = this.browser;
        navigator.url = fileName;
        SwingUtilities.invokeLater(navigator);
      }
      else
      {
        // Focus goes to the native component first so that the Ctrl+P from PrintKeySender reaches
        // the browser. PrintKeySender keeps component and fileName in static fields, so two calls
        // at the same time share them.
        this.browser.getNativeComponent().requestFocus();
        final PrintKeySender sender = new PrintKeySender();
        PrintKeySender.component = this.browser.getNativeComponent();
        PrintKeySender.fileName = fileName;
        sender.start();
      }
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * (non-Javadoc)
   * 
   * @see com.valnomex.esigna.api.gui.components.browser.BrowserView#print()
   */
  @Override
  public final void print()
  {
    try
    {
      // PrintTask is a Thread and is started on its own, so its 500 ms wait does not block the
      // event dispatch thread.
      this.browser.getNativeComponent().requestFocus();
      final PrintTask printTask = new PrintTask();
      printTask.browser = this.browser;
      printTask.start();
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }

  }

  /**
   * Este metodo se utiliza para lanzar un JavaScript para el componente
   * DJNativeSwing
   * 
   * @param script
   *          el script JavaScript que se deba lanzar
   */
  @Override
  public final void executeJavascript(final String script)
  {
    try
    {
      this.browser.executeJavascript(script);
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    // The flag is applied later, on the event dispatch thread, to both the browser and its native
    // component.
    final EnabledSetter enabledSetter = new EnabledSetter();
    enabledSetter.browser = this.browser;
    enabledSetter.enabled = enabled;
    SwingUtilities.invokeLater(enabledSetter);
  }

  /**
   * (non-Javadoc)
   * 
   * @see com.valnomex.esigna.api.gui.components.browser.BrowserView#finalize()
   */
  @Override
  public void finalize()
  {
    // Disposal is queued and the field is cleared at once, so a second call does nothing.
    if (this.browser != null)
    {
      try
      {
        final BrowserDisposer browserDisposer = new BrowserDisposer();
        browserDisposer.browser = this.browser;
        SwingUtilities.invokeLater(browserDisposer);

      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
      this.browser = null;
    }
  }

  /**
   * (non-Javadoc)
   * 
   * @see com.valnomex.esigna.api.gui.components.browser.BrowserView#getComponent()
   */
  public final Component getComponent()
  {
    return this;
  }

}
