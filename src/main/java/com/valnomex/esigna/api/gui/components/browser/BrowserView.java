/*
 * Browser contract that DocumentViewer calls and NativeBrowserPanel implements; getComponent
 * returns the Swing component that the viewer adds to its layout.
 */
package com.valnomex.esigna.api.gui.components.browser;

import java.awt.Component;

public interface BrowserView
{

  public void navigate(String url);

  public void openDocument(String fileName);

  public void print();

  public void executeJavascript(final String script);

  public void finalize();

  public Component getComponent();

}
