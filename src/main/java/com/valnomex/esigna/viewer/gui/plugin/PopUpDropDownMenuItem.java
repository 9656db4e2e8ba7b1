/*
 * A menu entry that shows a path string as its text and tooltip. When clicked, it asks the parent
 * frame for "refreshtree" and then tells its owning BackMenuItem or ForwardMenuItem to move to the
 * stored position. The owner and position come from setControlButton, which must be called before
 * a click. Until then posicion is 0 and no owner matches, so only the refresh runs.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

public class PopUpDropDownMenuItem extends JMenuItem {

  private int posicion = 0;
  private eSignaFrame padre;

  private eSignaMenuItem padreButton;
  /**
   * Static, so every instance shares one bundle, which buildMenuAction reloads on each
   * construction.
   */
  public  static ResourceBundle messages = null;
  private String path;


  public PopUpDropDownMenuItem(String path){
    this.path = path;
    initComponents();
  }

  public PopUpDropDownMenuItem(eSignaFrame cnt,
                               String path) {
    this.path = path;
    padre = cnt;
    initComponents();
  }

  private void initComponents() {

    // The action command is the fully qualified class name, which is the same for every instance,
    // so listeners cannot tell entries apart by it.
    setActionCommand(this.getClass().getName());
    buildMenuAction();
    configureActionListener();

  }

 protected void buildMenuAction() {

   messages = LanguageFactory.getRsBundle("MessagesGUI");
   this.setText(path);
   this.setToolTipText(path);
  }

 protected void MenuItemActionPerformed(ActionEvent evt) {
    padre.getParam("refreshtree");
    if(padreButton instanceof BackMenuItem)
       ((BackMenuItem)padreButton).pasar(posicion);
    if(padreButton instanceof ForwardMenuItem)
      ((ForwardMenuItem)padreButton).pasar(posicion);
  }


 protected void setControlButton(int pos,
                                 eSignaMenuItem padre){
  this.padreButton = padre;
  this.posicion = pos;

 }

  public String getValue(){
    return this.path;
  }

   private void configureActionListener() {
    this.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        MenuItemActionPerformed(evt);
       }
    });
  }

}
