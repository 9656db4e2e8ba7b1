/*
 * Menu item that opens a new configuration dialog, centered on the screen, for the given host on
 * every click.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.viewer.gui.ConfigPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OptionsAction extends ActionMenuItem
{
  private PluginHost container;
  private ResourceBundle messages;


  public OptionsAction(final PluginHost inContainer)
  {
    // The host is kept in container because this constructor does not pass it to the superclass.
    this.container = inContainer;
    this.messages = MessageBundles.getBundle("MessagesGUI");
    setText(this.messages.getString("WizardGUI.Opciones"));
    setIconFromPath("/imagenes/options24.png");
    addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent evt)
      {
        OptionsAction action = OptionsAction.this;
        try
        {
          // Each click builds a new ConfigPanel rather than reusing an earlier one.
          ConfigPanel panel =new ConfigPanel( null , action.container, true, false);
          panel.setLocationRelativeTo( null );
          panel.setVisible(true);
        }
        catch (Throwable ex)
        {
          // Catching Throwable keeps any dialog error inside this listener. It is logged at
          // Level.SEVERE.
          Logger.getLogger(OptionsAction.class.getName()).log(Level.SEVERE, null, ex);
        }

      }
    });
  }
}
