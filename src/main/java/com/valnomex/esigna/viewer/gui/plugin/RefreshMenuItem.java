/*
 * Menu and toolbar item labelled "Actualizar" that asks the frame for "refreshtree" and then sets
 * the action result to "1".
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class RefreshMenuItem extends eSignaMenuItem {
  public  static ResourceBundle messages = null;

  public RefreshMenuItem() {    }

  public RefreshMenuItem(eSignaFrame cnt) {
    super(cnt);
  }

  protected void buildMenuAction() {

    // The bundle is loaded into the shared static field, but the label and toolbar text here are
    // fixed strings.
    messages = LanguageFactory.getRsBundle("MessagesGUI");
    this.setText("Actualizar");
    this.setIcon("/imagenes/refresh16.gif");
    this.setToolbarButton(false,
                          "Actualizar", "/imagenes/refresh24.png");
  }

  protected void MenuItemActionPerformed(ActionEvent evt) {
    esignaParent.getParam("refreshtree");
    setActionResult("1");
  }
}
