/*
 * Builds the viewer's file menu and a toolbar. createMenu creates the open, close, print and exit
 * items, puts the open button and, under some program names, the close button on the toolbar, and
 * hands the toolbar to the frame. The open and close items report outcomes through an actionResult
 * property change. processMenuActionEvent turns each outcome into enabling or disabling the print
 * item here and, by class name through the inherited enableMenuItem, other items. The item fields
 * are set only in createMenu, so it must run before processMenuActionEvent or defaultOpenAction,
 * which casts the open item to OpenViewerMenuItem to open a path.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenu;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.signer.gui.plugin.SignMenuItem;
import com.valnomex.esigna.signer.gui.plugin.SignaOptionsMenuItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class ViewerMenu extends eSignaMenu {
  /**
   * Action command given to the exit item in createMenu.
   */
  public static final String MN_EXIT = "exit";

  /** Elemento de menu abrir documento. */
  private eSignaMenuItem openMenuItem;

  /** Elemento de menu imprimir el documento. */
  private eSignaMenuItem printMenuItem;

  /** Elemento de menu cerrar documento. */
  private eSignaMenuItem closeMenuItem;

  /** Elemento de menu para salir de la aplicacion. */
  private eSignaMenuItem exitMenuItem;

  /**
   * Frame passed to createMenu; every item is constructed with it, and it receives the toolbar at
   * the end.
   */
  private eSignaFrame cnt;

  /** Recursos utilizados para obtener los textos en el idioma adecuado. */
  private ResourceBundle messages;

  /**
   * Created with the menu, filled in createMenu and registered with the frame only after all its
   * buttons are added.
   */
  JToolBar mainTool = new JToolBar();

  /**
   * Scratch reference reused for each item's toolbar button; after createMenu it holds the close
   * button whether or not that button was added.
   */
  AbstractButton toolbarButton;

  /*
   * (non-Javadoc)
   * 
   * @see com.valnomex.esigna.api.gui.framework.eSignaMenu#createMenu(com.valnomex.esigna.api
   * .gui.framework.eSignaFrame)
   */
  @Override
  public void createMenu(eSignaFrame cnt) {
    // Stored before any item is built, because each item constructor takes this frame.
    this.cnt = cnt;

    // Obtenemos el grupo de mensajes adecuado al idioma
    messages = LanguageFactory.getRsBundle("MessagesGUI");

    // getString throws MissingResourceException if the key archivo is absent from the bundle.
    setText(messages.getString("archivo"));

    // May be null, and then the close button never reaches the toolbar.
    String pname = System.getProperty("pname");

    // Add the open command
    openMenuItem = new OpenViewerMenuItem(this.cnt);
    // Each actionResult change from the open item is routed to processMenuActionEvent, which reads
    // the source and new value.
    openMenuItem.addPropertyChangeListener("actionResult",
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            processMenuActionEvent(evt);
          }
        });
    add(openMenuItem);
    toolbarButton = openMenuItem.getToolbarButton(true);
    // Non-focusable, so clicking the toolbar button does not take keyboard focus.
    toolbarButton.setFocusable(false);
    mainTool.add(toolbarButton);

    // Add the close command
    closeMenuItem = new CloseMenuItem(this.cnt);
    closeMenuItem.addPropertyChangeListener("actionResult",
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            processMenuActionEvent(evt);
          }
        });
    add(closeMenuItem);
    // Obtengo el boton del toolbar
    toolbarButton = closeMenuItem.getToolbarButton(true);
    toolbarButton.setFocusable(false);
    // The null check comes first because toLowerCase on a null pname would throw. Only pname is
    // lowercased, so a match needs the two constants to be lowercase themselves.
    if (pname != null) {
      // Si estamos en el programa Gestion o Writer lo añadimos a la barra de herramientas
      if (pname.toLowerCase().equals(GESTION_PNAME)
          || pname.toLowerCase().equals(WRITER_PNAME)) {
        mainTool.add(toolbarButton);
      }
    }

    // Separator
    addSeparator();

    // Add the print command
    printMenuItem = new PrintMenuItem(this.cnt);
    // The print item has no actionResult listener; its enabled state is driven only by results
    // from the open and close items.
    add(printMenuItem);

    // Separator
    addSeparator();

    // Add the exit command
    exitMenuItem = new ExitMenuItem(this.cnt);
    exitMenuItem.setActionCommand(MN_EXIT);
    add(exitMenuItem);

    // Print and close start disabled; only an actionResult of "1" or "3" from the open item turns
    // them on. Exit stays enabled.
    printMenuItem.setEnabled(false);
    closeMenuItem.setEnabled(false);
    exitMenuItem.setEnabled(true);

    cnt.addToolbar(mainTool);
  }

  /**
   * Process a menu event.
   * 
   * @param evt
   *          The action event received.
   */
  private void processMenuActionEvent(PropertyChangeEvent evt) {
    // The branch is chosen by the event source's type, and new values are compared as strings. A
    // non-String value such as an Integer never matches, a null new value throws
    // NullPointerException, and unrecognised values change nothing.
    if (evt.getSource() instanceof OpenViewerMenuItem) {
      // Result "1" enables the widest set: print, close, extract, every PDF417 and hash printing
      // item, sub-format, CRL verification, signing, sign options, time stamp, send, send
      // configuration and reload.
      if (evt.getNewValue().equals("1")) {
        printMenuItem.setEnabled(true);
        enableMenuItem(CloseMenuItem.class.getName(), true);
        enableMenuItem(ExtractMenuItem.class.getName(), true);
        enableMenuItem(PrintFilePDF417MenuItem.class.getName(), true);
        enableMenuItem(ApplySubFormatMenuItem.class.getName(), true);
        enableMenuItem(PrintDocumentHashMenuItem.class.getName(), true);
        enableMenuItem(VerifyCRLMenuItem.class.getName(), true);
        enableMenuItem(PrintPDF417MenuItem.class.getName(), true);
        enableMenuItem(SignMenuItem.class.getName(), true);
        enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
        enableMenuItem(com.valnomex.esigna.signer.gui.plugin.TimeStampMenuItem.class.getName(), true);

        enableMenuItem(SendMenuItem.class.getName(), true);
        enableMenuItem(ConfigSendMenuItem.class.getName(), true);
        enableMenuItem(ReloadDocumentMenuItem.class.getName(), true);
      } else if (evt.getNewValue().equals("3")) {
        printMenuItem.setEnabled(true);
        enableMenuItem(ExtractMenuItem.class.getName(), false);
        enableMenuItem(CloseMenuItem.class.getName(), true);
        enableMenuItem(SignMenuItem.class.getName(), true);
        enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
        enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);
        
        enableMenuItem(com.valnomex.esigna.signer.gui.plugin.TimeStampMenuItem.class.getName(), true);

        enableMenuItem(SendMenuItem.class.getName(), true);
        enableMenuItem(ConfigSendMenuItem.class.getName(), true);

        enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
        enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
        enableMenuItem(PrintDocumentHashMenuItem.class.getName(), false);
        enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
        enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
      } else if (evt.getNewValue().equals("2")) {
        printMenuItem.setEnabled(false);
        enableMenuItem(CloseMenuItem.class.getName(), false);
        enableMenuItem(ExtractMenuItem.class.getName(), false);
        enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
        enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
        enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
        enableMenuItem(PrintDocumentHashMenuItem.class.getName(), false);
        enableMenuItem(SignMenuItem.class.getName(), false);
        enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
        enableMenuItem(com.valnomex.esigna.signer.gui.plugin.TimeStampMenuItem.class.getName(), false);

        enableMenuItem(SendMenuItem.class.getName(), false);
        enableMenuItem(ConfigSendMenuItem.class.getName(), false);
        enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);
        enableMenuItem(BackMenuItem.class.getName(), false);
        enableMenuItem(ForwardMenuItem.class.getName(), false);

        enableMenuItem(OpenViewerMenuItem.class.getName(), true);
      } else if (evt.getNewValue().equals("NoSignButtons")) {
        enableMenuItem(SignMenuItem.class.getName(), false);
        enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
      } else if (evt.getNewValue().equals("finalized")) {
        enableMenuItem(OpenViewerMenuItem.class.getName(), true);
      }
    } else if (evt.getSource() instanceof CloseMenuItem) {
      if (evt.getNewValue().equals("1") || evt.getNewValue().equals("3")) {
        printMenuItem.setEnabled(false);
        enableMenuItem(CloseMenuItem.class.getName(), false);
        enableMenuItem(ExtractMenuItem.class.getName(), false);
        enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

        enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
        enableMenuItem(SignMenuItem.class.getName(), false);
        enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
        enableMenuItem(com.valnomex.esigna.signer.gui.plugin.TimeStampMenuItem.class.getName(), false);

        enableMenuItem(SendMenuItem.class.getName(), false);
        enableMenuItem(ConfigSendMenuItem.class.getName(), false);

        enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
        enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);

        enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
        enableMenuItem(PrintDocumentHashMenuItem.class.getName(), false);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valnomex.esigna.api.gui.framework.eSignaMenu#defaultOpenAction(java.lang.String)
   */
  @Override
  public void defaultOpenAction(String path) {
    ((OpenViewerMenuItem) openMenuItem).open(path);
  }

}
