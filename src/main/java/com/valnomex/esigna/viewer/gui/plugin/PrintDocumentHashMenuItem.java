/*
 * Menu and toolbar item that prints the current signed document together with its hash. Both the
 * no-argument constructor and buildMenuAction take the label from the MessagesGUI bundle and
 * attach a listener that calls imprimirconHash on the SignedViewerPanel behind the frame's main
 * panel. They differ only in icon and toolbar key.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class PrintDocumentHashMenuItem extends eSignaMenuItem {

  private ResourceBundle messages;
  private eSignaFrame esignaParent;


  public PrintDocumentHashMenuItem()
  {
    messages = LanguageFactory.getRsBundle("MessagesGUI");

    this.setText(messages.getString("imprimir_con_HASH"));
    this.setIcon("/imagenes/print16.gif");
    this.setToolbarButton(true, "impresionHash",
                          "/imagenes/print24.gif");

    this.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        printDocumentHashMenuItemActionPerformed();
      }
    });
  }

  public PrintDocumentHashMenuItem(eSignaFrame cnt)
  {
    super(cnt);
    esignaParent = cnt;
  }

  protected void buildMenuAction()
  {
    messages = LanguageFactory.getRsBundle("MessagesGUI");

    this.setText(messages.getString("imprimir_con_HASH"));
    this.setIcon("/imagenes/print24.png");
    this.setToolbarButton(true, "imprimirHASH",
                          "/imagenes/print24.png");

    this.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        printDocumentHashMenuItemActionPerformed();
      }
    });
  }

  private void printDocumentHashMenuItemActionPerformed() {
    try {
      SignedViewerPanel pan = null;
      // When the main panel is itself an eSignaFrame, the viewer is that frame's inner main panel;
      // otherwise the main panel is cast directly. A panel of any other type raises
      // ClassCastException, which the catch below only prints.
      JPanel mainPanel = esignaParent.getMainPanel();
      // Si la aplicacion contiene otro panel dentro
      if (mainPanel instanceof eSignaFrame) {
        pan = (SignedViewerPanel)
              ( (eSignaFrame) mainPanel).getMainPanel();
      }
      else
        pan = (SignedViewerPanel) esignaParent.getMainPanel();

      if (pan != null) {
        // Imprimir con HASH
        pan.imprimirconHash();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
