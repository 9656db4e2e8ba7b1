package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * 
 * <p>Title: PrintMenuItem</p>
 * 
 * <p>Description: Implementa la impresi&oacute;n de un documento &oacute; texto
 * en el proyecto de firma digital.</p>
 */
public class PrintMenuItem
    extends eSignaMenuItem
{

  ActionEvent act_evt_aux = null;
  private eSignaFrame esignaParent;
  /**
   * Field initializers run before the constructor body, so messages is ready when setText reads
   * it.
   */
  private ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

  /**
   * Crea una instancia de PrintMenuItem.
   */
  public PrintMenuItem()
  {
    super();

    this.setText(messages.getString("imprimir"));
    this.setIcon("/imagenes/print24.png");
    // Ctrl+P triggers printing from anywhere in the window. P is also the mnemonic within the
    // menu.
    this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                               KeyEvent.CTRL_DOWN_MASK));
    this.setMnemonic(KeyEvent.VK_P);

    this.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        PrintMenuItem.this.printMenuItemActionPerformed(evt);
      }
    });

  }

  /**
   * Crea una instancia de PrintMenuItem.
   * @param cnt eSignaFrame
   */
  public PrintMenuItem(eSignaFrame cnt)
  {
    // this() builds the item first, and esignaParent is set afterwards. Items made with the no-arg
    // constructor keep it null.
    this();
    esignaParent = cnt;
  }

  /**
   * M&eacute;todo que imprime el documento &oacute; archivo texto seleccionado
   * para un documento &oacute; archivo con o sin firma.
   * @param evt ActionEvent
   */
  private void printMenuItemActionPerformed(ActionEvent evt)
  {
    act_evt_aux = evt;

    SignedViewerPanel pan = null;
    JPanel mainPanel = esignaParent.getMainPanel();
    if (mainPanel instanceof eSignaFrame)
    {
      pan = (SignedViewerPanel)
          ( (eSignaFrame) mainPanel).getMainPanel();
    } else
    {
      pan = (SignedViewerPanel) esignaParent.getMainPanel();
    }
    if (pan != null)
    {
      pan.printBrowser();
    }

  }

}
