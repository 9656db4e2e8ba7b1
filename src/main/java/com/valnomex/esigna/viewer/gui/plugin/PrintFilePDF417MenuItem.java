/*
 * Menu item that generates a PDF-417 code from an existing file by finding the SignedViewerPanel
 * behind the frame's main panel and calling openPDF417(1). The panel is located first by comparing
 * the main panel's class name with the viewer and writer class names, then by a nested-frame
 * check, and finally by a direct cast.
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
 * Permite generar un codigo PDF-417 a partir de un archivo existente.
 */
public class PrintFilePDF417MenuItem extends eSignaMenuItem {
  /**
   * These are compared as strings against getClass().getName(), so the classes need no
   * compile-time reference here. A class whose name differs falls through to the later branches.
   */
  private static String FROM_WRITER =
      "com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer";
  private static String FROM_VIEWER =
      "com.valnomex.esigna.viewer.gui.SignedViewerPanel";

  public static ResourceBundle messages = null;

  public PrintFilePDF417MenuItem() {}

  public PrintFilePDF417MenuItem(eSignaFrame cnt) {
    super(cnt);
    esignaParent = cnt;
  }

  protected void buildMenuAction() {

    messages = LanguageFactory.getRsBundle("MessagesGUI");
    this.setText(messages.getString("filePDF417"));
    this.setIcon("/imagenes/pdf417_24.gif");
  }

  /**
   * Only ESignaApplicationException is caught and shown in an error dialog with no parent or
   * title. A ClassCastException from a panel of another type propagates to the caller.
   */
  protected void MenuItemActionPerformed(ActionEvent evt) {
    try {
      SignedViewerPanel pan;
      // Vengo del plugin viewer
      if (esignaParent.getMainPanel().getClass().getName().
          equals(FROM_VIEWER))
        pan = (SignedViewerPanel) esignaParent.getMainPanel();
      // Vengo del plugin writer
      else if (esignaParent.getMainPanel().getClass().getName().
               equals(FROM_WRITER))
        pan = (SignedViewerPanel)
            ( (eSignaFrame) esignaParent.getMainPanel()).getMainPanel();
      // Vengo de otra aplicacion
      else if (esignaParent.getMainPanel() instanceof eSignaFrame) {
        eSignaFrame ef = (eSignaFrame) esignaParent.getMainPanel();
        pan = (SignedViewerPanel) ef.getMainPanel();
      }
      else
        pan = (SignedViewerPanel) esignaParent.getMainPanel();

      if (pan != null) {
        // El 1 indica que se debe generar el codigo pdf 417 del archivo
        pan.openPDF417(1);
      }
    }
    catch (ESignaApplicationException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
    }
  }
}
