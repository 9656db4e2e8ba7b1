/*
 * Shows and edits the mail-reception settings (POP server, port, user, password and storing
 * folder) held in a Properties object under the key constants below. Each constructor stores the
 * properties and target path, builds the form in initComponents, then fills the fields in
 * loadProperties. The Save button runs saveProperties, which copies the fields back into the
 * properties and passes them to saveToFileProperties. That method either merges them into the
 * SConfigProperties given at construction and saves it, or writes a plain properties file. The
 * password is stored Base64-encoded and decoded on load.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.config.SConfigProperties;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.Conversions;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *	Panel to configure mail parameters.
 */
public class SignerRecevConfigPanel extends JPanel {
  /**
   * Localized text for the save dialogs, obtained through LanguageFactory; the form labels instead
   * come from a direct ResourceBundle lookup in initComponents.
   */
  ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
  // Anterior Properties
  Properties sendProperties = null;
  // Nuevo Properties
  SConfigProperties sendSConfigProperties = null;
  /**
   * Target file for saving; stays null with the no-argument constructor.
   */
  String path = null;

  // Server panel
  public static String RECEIVER_MAIL = "receivermail";
  /**
   * Property keys shared by loadProperties and saveProperties; changing one changes which entry
   * the form reads and writes.
   */
  public static String POP_SERVER = "popserver";
  public static String POP_PORT = "popport";
  public static String USER = "user";
  public static String USER_PASSWORD = "password";
  public static String STORING_PATH = "storing";
  /**
   * Holds the latest button event; both action handlers overwrite it.
   */
  ActionEvent act_evt_aux = null;
  //Variables declaration - do not modify
  private javax.swing.JButton B_Examinar;
  private javax.swing.JButton B_Save;
  private javax.swing.JPanel P_Recepcion;
  private javax.swing.JPasswordField fieldPassword1;
  private javax.swing.JTextField fieldPopPort;
  private javax.swing.JTextField fieldPopServer;
  private javax.swing.JTextField fieldUser1;
  private javax.swing.JLabel jLabel1;
  /**
   * These four labels are static, so constructing another panel replaces the labels held by every
   * instance's fields.
   */
  private static javax.swing.JLabel jLabel17;
  private static javax.swing.JLabel jLabel18;
  private static javax.swing.JLabel jLabel19;
  private static javax.swing.JLabel jLabel20;
  private javax.swing.JTextField jTextFieldRuta;
  private org.jdesktop.swingx.JXTitledPanel jXTitledPanel1;
  // End of variables declaration


  /**
   * Creates new form SignerRecevConfigPanel
   */
  public SignerRecevConfigPanel() {
    // With no properties set, loadProperties finds sendProperties null and leaves the fields
    // empty, and Save writes nothing.
    initComponents();
    loadProperties();
  }

  /**
   * Creates new form SignerRecevConfigPanel
   * 
   * @param prop Properties class that contains recever configuration properties.
   * @param path Path of the properties file. 
   */
  public SignerRecevConfigPanel(Properties prop, String path) {
    // The caller's Properties object is kept, not copied, so saving writes the form's values
    // straight into it.
    this.sendProperties = prop;
    this.path = path;
    // The fields must exist before loadProperties writes into them, hence initComponents comes
    // first.
    initComponents();
    loadProperties();
  }
  
  public SignerRecevConfigPanel(SConfigProperties prop, String path) {
    this.sendSConfigProperties = prop;
    // El formulario trabaja sobre una copia, que se vuelca a prop al guardar
    this.sendProperties = new Properties();
    // putAll copies the entries present at construction time, so later changes to prop do not show
    // in the form.
    this.sendProperties.putAll(prop.getProperties());
    this.path = path;
    initComponents();
    loadProperties();
  }

  /** 
   * Load properties into the form fields.
   */

  private void loadProperties() {
    // Each key maps to one field, and a missing key clears that field to empty. Any exception
    // prints its trace and leaves the fields not yet reached as they were.
    try {      
      if(sendProperties != null) {
        String popserver = sendProperties.getProperty(POP_SERVER);
        if(popserver != null) {
          fieldPopServer.setText(popserver);
        }
        else {
          fieldPopServer.setText("");
        }

        String popport = sendProperties.getProperty(POP_PORT);
        if(popport != null) {
          fieldPopPort.setText(popport);
        }
        else
          fieldPopPort.setText("");

        String user = sendProperties.getProperty(USER);
        if(user != null) {
          fieldUser1.setText(user);
        }
        else
          fieldUser1.setText("");

        // The stored password is Base64 text; Decrypt turns it back into the plain value shown in
        // the password field, or an empty string if decoding fails.
        String password = sendProperties.getProperty(USER_PASSWORD);
        if(password != null) {
          fieldPassword1.setText(Decrypt(password));
        }
        else
          fieldPassword1.setText("");

        String storing = sendProperties.getProperty(STORING_PATH);
        if(storing != null) {
          jTextFieldRuta.setText(storing);
        }
        else
          jTextFieldRuta.setText("");
      }
    }        
    catch(Exception Ex) {
      Ex.printStackTrace();
    }
  }

  /** 
   * Save properties from the form fields to the properties file.
   */

  private void saveProperties() {
    try {      
      // Nothing is written when no Properties object was supplied.
      if(sendProperties != null) {
        String popserver = fieldPopServer.getText();

        // Every key is written on each save: an empty field stores an empty string rather than
        // removing the key.
        if(popserver != null && !popserver.equals((""))) {
          sendProperties.setProperty(POP_SERVER,popserver);
        }
        else
          sendProperties.setProperty(POP_SERVER,"");        

        String popport = fieldPopPort.getText();
        if(popport != null && !popport.equals(""))
          sendProperties.setProperty(POP_PORT,popport);
        else
          sendProperties.setProperty(POP_PORT,"");        

        String user = fieldUser1.getText();
        if(user != null && !user.equals(""))
          sendProperties.setProperty(USER,user);
        else
          sendProperties.setProperty(USER,"");

        // String.valueOf on the char array never returns null; an empty password is stored as an
        // empty string, and anything else is Base64-encoded.
        String password = String.valueOf(fieldPassword1.getPassword());
        if(password != null && !password.equals("")) {
          sendProperties.setProperty(USER_PASSWORD,Encrypt(password));
        }
        else
          sendProperties.setProperty(USER_PASSWORD,"");

        String storing = jTextFieldRuta.getText();
        if(storing != null)
          sendProperties.setProperty(STORING_PATH,storing);
        else
          sendProperties.setProperty(STORING_PATH,"");

        // The whole Properties object, including entries the form does not show, is handed on for
        // persisting.
        this.saveToFileProperties(sendProperties,path);
      }
    }        
    catch(Exception Ex) {
      Ex.printStackTrace();
    }
  }

  /**
   * Save data on a properties file.
   * @param prop Properties to save on the file.
   * @param path Path of the properties file.
   */
  private void saveToFileProperties(Properties prop, String path) {
    // Opened only on the plain-file branch, so the finally block closes it only then.
    FileOutputStream fout = null;
    try {
      // With an SConfigProperties, the edited copy overwrites matching keys in its own properties
      // while keeping keys the copy lacks, and that object then writes itself to path.
      if(sendSConfigProperties != null) {
        sendSConfigProperties.getProperties().putAll(prop);
        sendSConfigProperties.save(path);
      }
      else {
        //Create file.
        fout = new FileOutputStream(path);
        // Properties.store writes this text as a comment line ahead of the entries, with the
        // current time as produced by Date.toString.
        String comments = "Properties de envío guardado a :" 
            + new Date(System.currentTimeMillis()).toString();
        prop.store(fout, comments);
      }
      // Reached only when saving did not throw; any failure, including a null path on the
      // plain-file branch, shows the exception text in an error dialog instead.
      JOptionPane.showMessageDialog(null,
          messages.getString("viewer.send.properties.saveok"),
          messages.getString("viewer.send.properties.title"),JOptionPane.INFORMATION_MESSAGE);
    }
    catch(Exception Ex) {
      Ex.printStackTrace();
      JOptionPane.showMessageDialog(null, Ex.toString(),
          messages.getString("viewer.send.properties.title"),JOptionPane.ERROR_MESSAGE);
    }
    finally {
      if (fout != null) {
        try {
          fout.close();
        }
        catch (Exception closeEx) {
          closeEx.printStackTrace();
        }
      }
      fout = null;
    }
  }

  /**
   * Encrypt password with Base 64.
   * @param dpass Password to encrypt
   * @return The password value encrypted.
   */
  private String Encrypt(String dpass) {
    // Encodes the ISO-8859-1 bytes, so "abc" (0x61 0x62 0x63) becomes "YWJj"; characters outside
    // that charset turn into '?' and do not survive a round trip. Any CRLF pairs in the encoder
    // output are removed so the value stays on one properties line.
    String epass = "";
    epass = Conversions.bytesToBase64(dpass.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    epass = epass.replace("\r\n", "");
    return epass;
  }

  /**
   * Decrypt a Base 64 password.
   * @param epass Password to decode
   * @return The password value decode.
   */
  private String Decrypt(String epass) {
    // Reverses Encrypt with the same charset; if decoding throws, the trace is printed and an
    // empty string is returned.
    String dpass = "";
    byte[] decodedbytes = null;
    try {
      decodedbytes = Base64.decode(epass);
      dpass = new String(decodedbytes, "ISO-8859-1");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return dpass;
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    // Components are created first, then styled, wired to their handlers and placed with the
    // org.jdesktop.layout GroupLayout.
    P_Recepcion = new javax.swing.JPanel();
    jLabel17 = new javax.swing.JLabel();
    fieldPopServer = new javax.swing.JTextField();
    jLabel20 = new javax.swing.JLabel();
    fieldPopPort = new javax.swing.JTextField();
    jLabel18 = new javax.swing.JLabel();
    fieldUser1 = new javax.swing.JTextField();
    jLabel19 = new javax.swing.JLabel();
    fieldPassword1 = new javax.swing.JPasswordField();
    B_Save = new javax.swing.JButton();
    jTextFieldRuta = new javax.swing.JTextField();
    B_Examinar = new javax.swing.JButton();
    jLabel1 = new javax.swing.JLabel();
    jXTitledPanel1 = new org.jdesktop.swingx.JXTitledPanel();

    setBackground(new java.awt.Color(232, 232, 232));
    P_Recepcion.setBackground(new java.awt.Color(232, 232, 232));
    // Labels use the MessagesGUI bundle for the default locale; Font style 1 is bold and 0 is
    // plain.
    ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
    P_Recepcion.setBorder(javax.swing.BorderFactory.createTitledBorder(null,bundle.getString("viewer.recover.config"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
    jLabel17.setBackground(new java.awt.Color(232, 232, 232));
    jLabel17.setFont(new java.awt.Font("Verdana", 0, 11));
    jLabel17.setText(bundle.getString("viewer.config.receive.server"));

    jLabel20.setBackground(new java.awt.Color(232, 232, 232));
    jLabel20.setFont(new java.awt.Font("Verdana", 0, 11));
    jLabel20.setText(bundle.getString("viewer.send.panel.puerto"));

    jLabel18.setBackground(new java.awt.Color(232, 232, 232));
    jLabel18.setFont(new java.awt.Font("Verdana", 0, 11));
    jLabel18.setText(bundle.getString("viewer.send.panel.usuario"));

    jLabel19.setBackground(new java.awt.Color(232, 232, 232));
    jLabel19.setFont(new java.awt.Font("Verdana", 0, 11));
    jLabel19.setText(bundle.getString("viewer.send.panel.password"));

    B_Save.setText(bundle.getString("viewer.send.panel.guardar"));
    B_Save.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        B_SaveActionPerformed(evt);
      }
    });
    
    // Disabled so the storing folder can only be set through the Examinar chooser, not typed.
    jTextFieldRuta.setEnabled(false);
    B_Examinar.setText(bundle.getString("gui.receive.examinar"));
    B_Examinar.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        B_ExaminarActionPerformed(evt);
      }
    });    

    jLabel1.setFont(new java.awt.Font("Verdana", 0, 11));
    jLabel1.setText(bundle.getString("gui.receive.panel.path"));
    
    org.jdesktop.layout.GroupLayout P_RecepcionLayout = new org.jdesktop.layout.GroupLayout(P_Recepcion);
    P_Recepcion.setLayout(P_RecepcionLayout);
    // The four input fields share a column placed after the wider of the server and user labels;
    // the port field stays 52 pixels wide while the others grow. Both buttons align to the right
    // edge.
    P_RecepcionLayout.setHorizontalGroup(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(P_RecepcionLayout.createSequentialGroup()
            .addContainerGap()
            .add(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, jTextFieldRuta, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE)
                .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 322, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(P_RecepcionLayout.createSequentialGroup()
                    .add(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(jLabel17)
                        .add(jLabel18))
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(fieldPassword1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE)
                        .add(fieldUser1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE)
                        .add(fieldPopPort, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 52, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(fieldPopServer, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE)))
                .add(jLabel19)
                .add(jLabel20)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, B_Save)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, B_Examinar)) 
            .addContainerGap())
    );
    // Vertically, the four rows stack in order, a 37-pixel gap separates them from the path label,
    // and a gap of at least 44 pixels that can grow pushes Save to the bottom.
    P_RecepcionLayout.setVerticalGroup(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(P_RecepcionLayout.createSequentialGroup()
            .addContainerGap()
            .add(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel17)
                .add(fieldPopServer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(jLabel20)
                .add(fieldPopPort, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(fieldUser1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(jLabel18))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(P_RecepcionLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                .add(jLabel19)
                .add(fieldPassword1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(37, 37, 37)
            .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jTextFieldRuta, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(B_Examinar)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 44, Short.MAX_VALUE)
            .add(B_Save)
            .addContainerGap())
    );
    jXTitledPanel1.setTitle(bundle.getString("viewer.receive.panel.title"));
    // The titled panel gets an empty content area, 424 pixels wide at preferred size and zero
    // high, so only its title shows.
    org.jdesktop.layout.GroupLayout jXTitledPanel1Layout = new org.jdesktop.layout.GroupLayout(jXTitledPanel1.getContentContainer());
    jXTitledPanel1.getContentContainer().setLayout(jXTitledPanel1Layout);
    jXTitledPanel1Layout.setHorizontalGroup(jXTitledPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(0, 424, Short.MAX_VALUE)
    );
    jXTitledPanel1Layout.setVerticalGroup(jXTitledPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(0, 0, Short.MAX_VALUE)
    );
    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
    this.setLayout(layout);
    // The titled panel spans the full width on top, and the reception panel sits below it with
    // 10-pixel margins on both sides.
    layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(jXTitledPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .add(layout.createSequentialGroup()
            .add(10, 10, 10)
            .add(P_Recepcion, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(10, 10, 10))
    );
    // Below the reception panel, a trailing gap of preferred 67 pixels takes up any extra height.
    layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
            .add(jXTitledPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(P_Recepcion, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addContainerGap(67, Short.MAX_VALUE))
    );
    
    P_Recepcion.getAccessibleContext().setAccessibleName(bundle.getString("viewer.recover.config"));
  }

  /**
   * Execute when we are going to choose a path.    
   * @param evt
   */
  private void B_ExaminarActionPerformed(java.awt.event.ActionEvent evt) {
    // Only directories can be chosen. Cancelling leaves the current path unchanged, and approving
    // stores the chosen directory's absolute path in the field.
    this.act_evt_aux = evt;
    JFileChooser fc = new JFileChooser();
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = fc.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      this.jTextFieldRuta.setText(fc.getSelectedFile().getAbsolutePath());
    }    
  }

  /**
   * Execute when we are going to save data.    
   * @param evt
   */
  private void B_SaveActionPerformed(java.awt.event.ActionEvent evt) {
    // Each click re-saves every field; when no Properties object was supplied, the click does
    // nothing visible.
    this.act_evt_aux = evt;
    //Save properties
    this.saveProperties();
  }
}
