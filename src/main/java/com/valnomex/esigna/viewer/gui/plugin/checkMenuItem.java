/*
 * Builds a menu item labelled from the MessagesGUI bundle whose click handler keeps the triggering
 * event and resolves a working directory, using the exepath system property when it is set and
 * user.dir otherwise. Neither the stored event nor the directory is read anywhere in the code
 * here.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

@SuppressWarnings("serial")
public class checkMenuItem extends eSignaMenuItem {
  private String currentDir;

  private ResourceBundle messages;

  ActionEvent act_evt_aux = null;

  public checkMenuItem() {
    super();

    // Obtenemos los mensajes traducidos
    messages = LanguageFactory.getRsBundle("MessagesGUI");

    // Initialize the menu item
    setText(messages.getString("comprobarVerfif"));

    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        checkMenuItemActionPerformed(evt);
      }
    });
  }

  public checkMenuItem(eSignaFrame cnt) {
    this();
    // this() runs first, so the label and click listener are already in place before the parent
    // frame is stored.
    esignaParent = cnt;
  }

  private void checkMenuItemActionPerformed(ActionEvent evt) {
    act_evt_aux = evt;

    currentDir = System.getProperty("exepath");
    if (currentDir == null) {
      currentDir = System.getProperty("user.dir");
    }
  }
}
