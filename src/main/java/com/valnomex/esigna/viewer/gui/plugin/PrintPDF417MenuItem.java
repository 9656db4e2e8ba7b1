/*
 * Menu item that generates a PDF-417 code from the current selection in a signed document by
 * casting the frame's main panel to SignedViewerPanel and calling openPDF417 without arguments.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/*
 * Permite generar un codigo PDF-417 a partir de la seleccion hecha de un
 * documento de firma digital.
 */
public class PrintPDF417MenuItem extends eSignaMenuItem
{
  public  static ResourceBundle messages = null;

  public PrintPDF417MenuItem()  {  }

  public PrintPDF417MenuItem(eSignaFrame cnt) {
    super(cnt);
    esignaParent = cnt;
  }

  protected void buildMenuAction()  {

    messages = LanguageFactory.getRsBundle("MessagesGUI");
    this.setText(messages.getString("pdf417"));
  }

  protected void MenuItemActionPerformed(ActionEvent evt)  {
    try {
      // No nested eSignaFrame is unwrapped here, so this works only when the viewer itself is the
      // main panel. Any other panel type throws ClassCastException, which the catch below does not
      // handle.
      SignedViewerPanel pan =
        (SignedViewerPanel) esignaParent.getMainPanel();
      if (pan != null) {
        pan.openPDF417();
      }
    }
    catch (ESignaApplicationException e){
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
    }
  }
}
