/*
 * Downloads mail attachments into a local folder, then shows that folder as a tree beside a
 * reception settings panel. A click first ensures the frame holds a GenericViewerPanel and loads
 * the settings from the user's properties file. It then builds the two side panels, runs the
 * download, and builds both panels again so the tree includes the newly saved files. The
 * receiProperties and spanel fields carry state between these steps, so loadPropertiesFile must
 * run before any step that reads settings. A failed download sets action result "2".
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.components.ProgressBarDialog;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.signer.gui.plugin.Attachment;
import com.valnomex.esigna.signer.gui.plugin.MailRecover;
import com.valnomex.esigna.viewer.gui.FilesTree;
import com.valnomex.esigna.viewer.gui.GenericViewerPanel;
import com.valnomex.esigna.viewer.gui.SignerRecevConfigPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.bouncycastle.util.encoders.Base64;

public class RecoverMenuItem extends eSignaMenuItem {

  /**
   * Shared by all instances and passed to the frame's getParam whenever the actionResult property
   * changes.
   */
  public  static String esigFile = "";
  public static ResourceBundle messages = null;
  /**
   * Keys looked up in receiProperties. DOWNLOADING_PATH names the folder where attachments are
   * saved and whose tree is shown.
   */
  private static String POP_SERVER = "popserver";
  private static String POP_PORT = "popport";
  private static String USER = "user";
  private static String PASSWD = "password";
  private static String DOWNLOADING_PATH = "storing";
  private static String CONFIG_PROPERTIES = "SendConfig.properties";
  private static String CONFIG_FOLDER = "conf";
  /**
   * Full path of the properties file, set by loadPropertiesFile and handed to
   * SignerRecevConfigPanel together with the loaded Properties.
   */
  private String PropertiesPath = "";

  private Properties receiProperties = null;
  private GenericViewerPanel spanel = null;

  PropertyChangeEvent prop_evt_aux = null;

  public RecoverMenuItem() {
  }

  public RecoverMenuItem(eSignaFrame cnt) {
    super(cnt);
    esignaParent = cnt;
  }

  protected void buildMenuAction() {
    messages = LanguageFactory.getRsBundle("MessagesGUI");
    this.setText(messages.getString("writer.get.Adjuntos"));
    this.setIcon("/imagenes/recibir16.gif");
    this.setToolbarButton(false, messages.getString("writer.get.Adjuntos"),
                          "/imagenes/recibir24.gif");

    // Reacts to changes of the bound actionResult property by forwarding esigFile to the frame's
    // getParam.
    addPropertyChangeListener("actionResult",
                              new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        processMenuActionEvent(evt);
      }
    });
  }

  protected void MenuItemActionPerformed(ActionEvent evt) {

    // The download view needs a GenericViewerPanel. Any other main panel is removed and replaced
    // with a new empty one before loading, which keeps the cast in loadConfigPanel valid.
    if (esignaParent.getMainPanel() instanceof GenericViewerPanel) {
      loadConfigPanel();
    }
    else{
      esignaParent.removeMainPanel();
      esignaParent.setMainPanel(new GenericViewerPanel("", esignaParent));
      loadConfigPanel();
    }
  }


  private void loadConfigPanel(){
    try{
      spanel = (GenericViewerPanel) esignaParent.getMainPanel();
      loadPropertiesFile();
      loadFilesFromFolder();
      loadConfigReception();
      // A failed download sets result "2", but the panels are rebuilt either way.
      if(!cargarDatosMailRecover())
        setActionResult("2");
      // Rebuilt after the download so the tree lists the files just saved.
      loadFilesFromFolder();
      loadConfigReception();
    }
    catch(Exception Ex){
      // Any exception ends the whole sequence here and is only printed. One example is a null
      // receiProperties left behind when the properties path could not be built.
      Ex.printStackTrace();
    }
 }

  /**
   * Checks the four connection settings in the order server, port, user, password, stopping at the
   * first missing or empty one with a warning dialog and returning false. It then connects,
   * fetches messages, checks the storage folder and saves each attachment, showing a progress
   * dialog along the way. It returns true only when all of that completes without exception.
   */
  private boolean cargarDatosMailRecover(){
     messages = LanguageFactory.getRsBundle("MessagesGUI");
     ProgressBarDialog pb = null;
    try{
      MailRecover mrecover = new MailRecover(true);

      String server = receiProperties.getProperty(POP_SERVER);
      if(server == null || server.equalsIgnoreCase("")){
        JOptionPane.showMessageDialog(this,
                                      messages.getString("gui.servidor_mal"),
                                      messages.getString("gui.recover.config.warning"),
                                      JOptionPane.WARNING_MESSAGE);
        return false;
      }
      mrecover.setServer(server);

      String port = receiProperties.getProperty(POP_PORT);
      if(port == null || port.equalsIgnoreCase("")){
        JOptionPane.showMessageDialog(this, messages.getString("gui.puerto_mal"),
                                      messages.getString("gui.recover.config.warning"),
                                      JOptionPane.WARNING_MESSAGE);
        return false;
      }
      mrecover.setPort(port);

      String user = receiProperties.getProperty(USER);
      if(user == null || user.equalsIgnoreCase("")){
        JOptionPane.showMessageDialog(this,
                                      messages.getString("gui.usuario_mal"),
                                      messages.getString("gui.recover.config.warning"),
                                      JOptionPane.WARNING_MESSAGE);
        return false;
      }
      mrecover.setUser(user);

      String passwd = receiProperties.getProperty(PASSWD);
      if(passwd == null || passwd.equalsIgnoreCase("")){
        JOptionPane.showMessageDialog(this,
                                      messages.getString("gui.password_mal"),
                                      messages.getString("gui.recover.config.warning"),
                                      JOptionPane.WARNING_MESSAGE);
        return false;
      }
      //note that the string "passwd" is not the true password, it's encoded in base64
      String pd = Decrypt(passwd);
      mrecover.setPassword(pd);

      mrecover.setSearchType(MailRecover.SEARCH_SUBJECT);
      // Only messages whose subject matches "[Signer]" are requested.
      mrecover.setPatternToSearch("[Signer]");

      Toolkit kit = Toolkit.getDefaultToolkit();
      Dimension tamanyoVtna = kit.getScreenSize();
      int alto = tamanyoVtna.height;
      int ancho = tamanyoVtna.width;

      // A one-step dialog shown while connecting, centered on screen. For example, a 400x100
      // dialog on a 1920x1080 screen is placed at (760, 490).
      pb = new ProgressBarDialog(1,
        messages.getString("gui.conectando_servidor"), esignaParent.getParentWindow());
      pb.pack();
      pb.setLocation( (ancho - pb.getWidth()) / 2,
                     (alto - pb.getHeight()) / 2);

      pb.setMessage(messages.getString("writer.get.conectando"));
      pb.setVisible(true);
      // paint is called directly so the dialog is drawn at once rather than on a later repaint,
      // because the work that follows runs in this same method.
      pb.paint(pb.getGraphics());
      pb.setVisible(true);
      pb.getProgress().count = 0;
      pb.setProgress(0);
      pb.paint(pb.getGraphics());

      boolean con = mrecover.startSession();
      if(!con){
        pb.setVisible(false);
        pb.dispose();
        JOptionPane.showMessageDialog(this, messages.getString("gui.descarga.error.conexion")
                                      , messages.getString("gui.descarga.title"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }

      boolean get = mrecover.recoverMessages();
      if(!get){
        pb.setVisible(false);
        pb.dispose();
        JOptionPane.showMessageDialog(this, messages.getString("gui.descarga.error.conexion")
                                      , messages.getString("gui.descarga.title"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }

      ArrayList files = mrecover.getRecAttachments();

      // The storage folder is checked only after the messages are fetched, so an empty setting is
      // reported after a full connection.
      String path = receiProperties.getProperty(DOWNLOADING_PATH);

      if(path == null || path.equalsIgnoreCase("")){
        pb.setVisible(false);
        pb.dispose();
        JOptionPane.showMessageDialog(this, messages.getString("gui.path_vacio"));
        return false;
      }

      pb.setVisible(false);
      pb.dispose();
      pb = null;
      // A second dialog with one step per attachment replaces the connecting dialog.
      pb = new ProgressBarDialog(files.size(),
                                       "almacenando archivos ...",
                                       esignaParent.getParentWindow());
      pb.pack();
      pb.setLocation((ancho - pb.getWidth()) / 2,
                    (alto - pb.getHeight()) / 2);

      pb.setMessage(messages.getString("writer.get.descargando"));
      pb.setVisible(true);
      pb.getProgress().count = 0;
      pb.paint(pb.getGraphics());
      pb.setProgress(0);
      pb.paint(pb.getGraphics());
      int i = 0;
      for(i=0; i<files.size(); i++){
        pb.setVisible(true);
        // The bar advances to i+1 before attachment i is saved, so with 3 attachments it shows 1,
        // 2, 3. Each step waits one second, which adds at least 3 seconds in total.
        pb.getProgress().count = i+1;
        pb.setProgress(pb.getProgress().count);
        Graphics g = pb.getGraphics();
        pb.paint(g);
        if (g != null)
          g.dispose();
        try{
          Thread.sleep(1000);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }

        ( (Attachment)files.get(i)).saveAttachment(path);

      }
      pb.getProgress().count = i;
      pb.setProgress(pb.getProgress().count);
      pb.paint(pb.getGraphics());

      // Result "1" is set only after every attachment has been saved, before the summary dialog.
      setActionResult("1");

      if (i >= files.size()) {
        JOptionPane.showMessageDialog(this,
                                      messages.getString("gui.descarga.terminada")
                                      + files.size() + " " + messages.getString("gui.adjuntos"));
        i = 0;
      }
      pb.setVisible(false);
      pb.dispose();
    }
    catch(Exception e){
      // Any exception, including one from saving an attachment, closes the open dialog, sets
      // result "2" and returns false. Attachments saved earlier stay on disk.
      e.printStackTrace();
      if(pb != null){
        pb.setVisible(false);
        pb.dispose();
      }
      setActionResult("2");
      return false;
    }
    return true;
  }

  private void processMenuActionEvent(PropertyChangeEvent evt) {
    prop_evt_aux = evt;
    esignaParent.getParam(esigFile);
  }

  /**
   * Builds the path user.home/.esigna/<pname in lower case>/conf/SendConfig.properties from the
   * user.home and pname system properties and loads it into a fresh Properties. If the file is
   * missing, receiProperties stays empty and validation later reports the server as missing. If
   * pname is absent, toLowerCase throws before the assignment, and receiProperties keeps its
   * earlier value.
   */
  private void loadPropertiesFile() {
    try {
      /** FIXME:Centralizar */
      PropertiesPath = System.getProperty("user.home");
      PropertiesPath = PropertiesPath.concat(File.separator)
          .concat(".esigna")
          .concat(File.separator)
          .concat(System.getProperty("pname").toLowerCase());
      PropertiesPath = FileToolbox.concatPath(PropertiesPath, CONFIG_FOLDER);
      PropertiesPath = FileToolbox.concatPath(PropertiesPath, CONFIG_PROPERTIES);

      File file = new File(PropertiesPath);
      receiProperties = new Properties();
      try (FileInputStream in = new FileInputStream(file)) {
        receiProperties.load(in);
      }

    } catch (Exception Ex) {
      Ex.printStackTrace();
    }
  }

   /*
  * Metodo usado para desencriptar el password
  */
 private String Decrypt(String epass){
   // Base64-decodes the stored value and reads the bytes as ISO-8859-1. Input that cannot be
   // decoded is printed and yields an empty string, which is then passed on as the password.
   String dpass = "";
   byte[] decodedbytes = null;

   try{
     decodedbytes = Base64.decode(epass);
     dpass = new String(decodedbytes, "ISO-8859-1");
   }
   catch(Exception ex){
     ex.printStackTrace();
   }

   return dpass;
 }

 private void loadFilesFromFolder(){
   // A new tree rooted at the storage folder is built on every call and placed on the right side
   // of spanel, replacing what was there.
   FilesTree ft = new FilesTree(this.receiProperties.getProperty(DOWNLOADING_PATH),
                                this.esignaParent, this, this);
   Component treeComponent = ft.getTree();
   treeComponent.setVisible(true);
   spanel.setRightPanel(treeComponent,false);
   spanel.repaint();
   treeComponent = null;
   ft = null;
  }

  private void loadConfigReception(){

    // The settings panel receives the same Properties object and file path this item uses. Its
    // width is held between 250 and 350 pixels at a height of 50, and it goes on the left side of
    // spanel.
    Component receivepanel = new SignerRecevConfigPanel(receiProperties,
      this.PropertiesPath);

    receivepanel.setVisible(true);
    Dimension minimumSize = new Dimension(250, 50);
    Dimension maximumSize = new Dimension(350, 50);
    receivepanel.setMaximumSize(maximumSize);
    receivepanel.setMinimumSize(minimumSize);
    spanel.setLeftPanel(receivepanel,false);
    spanel.repaint();
    receivepanel = null;
  }
}
