/*
 * Drop-down button that owns one empty popup menu, created with the instance, and returns that
 * same popup on every call to getPopupMenu.
 */
package com.valnomex.esigna.writer.gui.plugin;

import javax.swing.JPopupMenu;

public class MyDropDownButton extends DropDownButton {

  private JPopupMenu popup = new JPopupMenu();

  public MyDropDownButton(String texto, String imagePath) {
    super(texto, imagePath);
  }

  public JPopupMenu getPopupMenu() {
    return popup;
  }

}
