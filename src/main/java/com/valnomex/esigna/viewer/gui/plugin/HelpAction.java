/*
 * Opens the JavaHelp viewer full-screen: each click locates help/HelpSet.hs under the directory
 * from the exepath system property, or the working directory if that is unset, loads it and shows
 * a new HelpBroker sized to the screen.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.KeyStroke;

public final class HelpAction extends ActionMenuItem {
  
	private String                  basePath;

  private String                  helpSetFile = "help" + File.separator
                                  + "HelpSet.hs";

  private HelpSet                 helpSet;
  private HelpBroker              helpBroker;
  private static ResourceBundle messages = null;
  
  public HelpAction() {
	messages = MessageBundles.getBundle("MessagesGUI");
	setText(messages.getString("ayuda"));
    setIconFromPath("/imagenes/help24.png");
    setAccelerator(KeyStroke.getKeyStroke("F1"));
    setMnemonic(KeyEvent.VK_F1);
    addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // The base directory is read again on every click, so a changed property takes effect on
        // the next one.
        basePath = System.getProperty("exepath");
        if (basePath == null) {
          basePath = System.getProperty("user.dir");
        }
        // tratando de leer archivo HelpSet
        final File helpSetRes = new File(basePath);
        try {
          // File.toURL ends an existing directory with a slash, so the relative help path resolves
          // inside that directory.
          final URL url = new URL(helpSetRes.toURL(), helpSetFile);
          helpSet = new HelpSet(null, url);
        }
        catch (final Exception ne) {
          ne.printStackTrace();
        }
        // helpSet is a field, so a load failure after an earlier success reuses the earlier
        // HelpSet; only when no load has succeeded yet does the click do nothing.
        if (helpSet == null) {
          return;
        }

        // Creamos el helpBroker
        helpBroker = helpSet.createHelpBroker();
        final Toolkit t = Toolkit.getDefaultToolkit();
        final Dimension dim = t.getScreenSize();
        helpBroker.setSize(dim);
        helpBroker.setLocation(new Point(0, 0));
        helpBroker.setDisplayed(true);
      }
    });
  }
  


  public HelpAction(final PluginHost inContainer)
  {
    this();
    host = inContainer;
  }

  
}
