/*
 * Builds a Swing panel that edits five mail-receiving settings held in a caller's Properties
 * object: POP server, port, user, password and a storage folder. Each constructor builds the
 * widgets first and then copies the current properties into them, so loadConfig depends on
 * initComponents having run. Pressing save copies the widgets back into the same Properties
 * object, Base64-encodes the password, and writes the whole object to configPath. loadConfig
 * reverses that encoding when it reads. The folder field is disabled for typing, so the browse
 * button is the only widget that fills it.
 */
package com.valnomex.esigna.viewer.gui;

import java.util.Properties;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.Base64Decoder;

/**
 * Panel to edit and save the mail receiving configuration.
 */
@SuppressWarnings( { "serial", "unqualified-field-access" })
   public final class ReceiveConfigPanel extends javax.swing.JPanel
{
   // Used only for the save confirmation dialog; the labels and buttons take their text from a
   // bundle that initComponents loads separately.
   private java.util.ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
   // Holds the caller's reference, so edits made by save land in the caller's object in place. A
   // null value, as the no-arg constructor leaves it, makes both loading and saving return at
   // once.
   private Properties config = null;
   // Target file for save; its parent folder is created on demand. A null path makes the File
   // constructor throw inside save's inner try, so nothing is written and no dialog appears.
   private String configPath = null;
   // Property names shared by loadConfig and the save listener; using the same keys both ways is
   // what lets a saved file load back into the same fields.
   private static String popServerKey = "popserver";
   private static String popPortKey = "popport";
   private static String userKey = "user";
   private static String passwordKey = "password";
   private static String storingKey = "storing";
   private javax.swing.JButton browseButton;
   private javax.swing.JButton saveButton;
   private javax.swing.JPanel configPanel;
   private javax.swing.JPasswordField passwordField;
   private javax.swing.JTextField portField;
   private javax.swing.JTextField serverField;
   private javax.swing.JTextField userField;
   private javax.swing.JLabel pathLabel;
   private static javax.swing.JLabel serverLabel;
   private static javax.swing.JLabel userLabel;
   private static javax.swing.JLabel passwordLabel;
   private static javax.swing.JLabel portLabel;
   private javax.swing.JTextField pathField;
   private org.jdesktop.swingx.JXTitledPanel titledPanel;

   // With no Properties object, loadConfig returns early, so every field starts empty and the save
   // button does nothing.
   public ReceiveConfigPanel()
   {
      this.initComponents();
      this.loadConfig();
   }

   // Fields are assigned before initComponents and loadConfig, because loadConfig reads config and
   // writes into widgets that initComponents creates.
   public ReceiveConfigPanel(Properties config, String configPath)
   {
      this.config = config;
      this.configPath = configPath;

      this.initComponents();
      this.loadConfig();
   }

   // Copies each property into its widget, writing an empty string when a key is missing so the
   // field never keeps text from before. Any exception is printed and stops the copy, so fields
   // after the failing one keep their earlier text.
   private void loadConfig()
   {
      try
      {
         if (this.config == null)
            return;

         String value = this.config.getProperty(ReceiveConfigPanel.popServerKey);
         if (value != null)
         {
            this.serverField.setText(value);
         }
         else
         {
            this.serverField.setText("");
         }

         value = this.config.getProperty(ReceiveConfigPanel.popPortKey);
         if (value != null)
         {
            this.portField.setText(value);
         }
         else
         {
            this.portField.setText("");
         }

         value = this.config.getProperty(ReceiveConfigPanel.userKey);
         if (value != null)
         {
            this.userField.setText(value);
         }
         else
         {
            this.userField.setText("");
         }

         value = this.config.getProperty(ReceiveConfigPanel.passwordKey);
         if (value != null)
         {
            // The stored password is the Base64 form of its ISO-8859-1 bytes; for example "YWI="
            // decodes to the bytes 0x61 0x62, which become "ab".
            this.passwordField.setText(decodeValue(value));
         }
         else
         {
            this.passwordField.setText("");
         }

         value = this.config.getProperty(ReceiveConfigPanel.storingKey);
         if (value != null)
         {
            this.pathField.setText(value);
         }
         else
         {
            this.pathField.setText("");
         }

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   // Turns a Base64 property value back into text. If decoding or conversion fails, the error is
   // printed and the empty initial value is returned, so the password field ends up blank rather
   // than showing the raw property.
   private static String decodeValue(String str)
   {
      String ret = "";
      byte[] bytes = null;
      try
      {
         bytes = Base64Decoder.decode(str);
         // ISO-8859-1 maps each byte to one character in the range 0 to 255, which is the same
         // charset the save listener uses to produce the bytes.
         ret = new String(bytes, "ISO-8859-1");
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return ret;
   }

   /**
    * Creates the components and lays them out.
    */
   private void initComponents()
   {
      // Every widget is created before any of them is configured or laid out, because the layout
      // groups below refer to all of them.
      this.configPanel = new javax.swing.JPanel();
      ReceiveConfigPanel.serverLabel = new javax.swing.JLabel();
      this.serverField = new javax.swing.JTextField();
      ReceiveConfigPanel.portLabel = new javax.swing.JLabel();
      this.portField = new javax.swing.JTextField();
      ReceiveConfigPanel.userLabel = new javax.swing.JLabel();
      this.userField = new javax.swing.JTextField();
      ReceiveConfigPanel.passwordLabel = new javax.swing.JLabel();
      this.passwordField = new javax.swing.JPasswordField();
      this.saveButton = new javax.swing.JButton();
      this.pathField = new javax.swing.JTextField();
      this.browseButton = new javax.swing.JButton();
      this.pathLabel = new javax.swing.JLabel();
      this.titledPanel = new org.jdesktop.swingx.JXTitledPanel();

      this.setBackground(new java.awt.Color(232, 232, 232));

      this.configPanel.setBackground(new java.awt.Color(232, 232, 232));
      // Loaded directly through ResourceBundle, not through MessageBundles like the messages
      // field; its strings are used only inside this method.
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("MessagesGUI");
      // Font style 1 is bold in java.awt.Font, so the group border title is drawn bold at 11
      // points.
      this.configPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
            bundle.getString("viewer.recover.config"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
            javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); //$NON-NLS-1$

      ReceiveConfigPanel.serverLabel.setBackground(new java.awt.Color(232, 232, 232));
      // Style 0 is plain; the same plain 11-point font is used for all five text labels.
      ReceiveConfigPanel.serverLabel.setFont(new java.awt.Font("Verdana", 0, 11)); //$NON-NLS-1$
      ReceiveConfigPanel.serverLabel.setText(bundle.getString("viewer.config.receive.server")); //$NON-NLS-1$

      ReceiveConfigPanel.portLabel.setBackground(new java.awt.Color(232, 232, 232));
      ReceiveConfigPanel.portLabel.setFont(new java.awt.Font("Verdana", 0, 11)); //$NON-NLS-1$
      ReceiveConfigPanel.portLabel.setText(bundle.getString("viewer.send.panel.puerto")); //$NON-NLS-1$

      ReceiveConfigPanel.userLabel.setBackground(new java.awt.Color(232, 232, 232));
      ReceiveConfigPanel.userLabel.setFont(new java.awt.Font("Verdana", 0, 11)); //$NON-NLS-1$
      ReceiveConfigPanel.userLabel.setText(bundle.getString("viewer.send.panel.usuario")); //$NON-NLS-1$

      ReceiveConfigPanel.passwordLabel.setBackground(new java.awt.Color(232, 232, 232));
      ReceiveConfigPanel.passwordLabel.setFont(new java.awt.Font("Verdana", 0, 11)); //$NON-NLS-1$
      ReceiveConfigPanel.passwordLabel.setText(bundle.getString("viewer.send.panel.password")); //$NON-NLS-1$

      this.saveButton.setText(bundle.getString("viewer.send.panel.guardar")); //$NON-NLS-1$

      // Writes the widgets back into config and stores it to disk. Returns without effect when
      // config is null.
      this.saveButton.addActionListener(new java.awt.event.ActionListener()
      {

         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            final ReceiveConfigPanel panel = ReceiveConfigPanel.this;
            try
            {
               if (panel.config == null)
                  return;

               // Either branch stores the field's text unchanged, so an empty field saves an empty
               // string, which loadConfig later reads back as an empty field.
               String value = panel.serverField.getText();
               if (value != null && !value.equals(""))
               {
                  panel.config.setProperty(ReceiveConfigPanel.popServerKey, value);
               }
               else
               {
                  panel.config.setProperty(ReceiveConfigPanel.popServerKey, "");
               }
               value = panel.portField.getText();
               if (value != null && !value.equals(""))
               {
                  panel.config.setProperty(ReceiveConfigPanel.popPortKey, value);
               }
               else
               {
                  panel.config.setProperty(ReceiveConfigPanel.popPortKey, "");
               }
               value = panel.userField.getText();
               if (value != null && !value.equals(""))
               {
                  panel.config.setProperty(ReceiveConfigPanel.userKey, value);
               }
               else
               {
                  panel.config.setProperty(ReceiveConfigPanel.userKey, "");
               }
               // getPassword returns a char array and String.valueOf turns it into a String that
               // is never null, so only the empty test decides between the branches.
               value = String.valueOf(panel.passwordField.getPassword());
               if (value != null && !value.equals(""))
               {
                  // The text is converted to ISO-8859-1 bytes to match decodeValue. Characters
                  // outside that charset become '?' bytes, so they do not come back unchanged
                  // after a reload.
                  String str = BinaryUtil.encodeBase64Text(value.getBytes("ISO-8859-1"));
                  // Removes any CR LF pairs from the encoded text so the property is written as a
                  // single value; for example "ab" is saved as "YWI=".
                  panel.config.setProperty(ReceiveConfigPanel.passwordKey, str.replace("\r\n", ""));
               }
               else
               {
                  panel.config.setProperty(ReceiveConfigPanel.passwordKey, "");
               }

               value = panel.pathField.getText();
               // The folder path is stored even when empty, because it is tested only for null and
               // not for an empty string.
               if (value != null)
               {
                  panel.config.setProperty(ReceiveConfigPanel.storingKey, value);
               }
               else
               {
                  panel.config.setProperty(ReceiveConfigPanel.storingKey, "");
               }

               // Declared outside the try so the finally block can close the stream whether store
               // succeeded or threw.
               java.io.FileOutputStream fos = null;
               boolean saved = false;
               try
               {
                  // a single-user start lays down no per-user conf folder
                  java.io.File parent = new java.io.File(panel.configPath).getParentFile();
                  // getParentFile is null for a bare file name such as "receive.properties", which
                  // is written to the working directory. The result of mkdirs is not checked; if
                  // the folder can't be made, the stream constructor throws and the catch below
                  // prints the error.
                  if (parent != null)
                     parent.mkdirs();
                  fos = new java.io.FileOutputStream(panel.configPath);
                  // Every entry in config is written, including keys this panel never edits.
                  // Properties.store writes this comment line and then its own timestamp line
                  // ahead of the entries.
                  panel.config.store(fos, "Properties de env\u00edo guardado a :" //$NON-NLS-1$
                        + new java.util.Date(System.currentTimeMillis()).toString());
                  // Set only after store returns normally, so a failure to open or write leaves it
                  // false and suppresses the success message.
                  saved = true;
               }
               catch (final Exception e)
               {
                  e.printStackTrace();
               }
               finally
               {
                  if (fos != null)
                  {
                     try
                     {
                        fos.close();
                     }
                     catch (final java.io.IOException e)
                     {
                        e.printStackTrace();
                     }
                  }
                  // Runs after the stream has been closed. A null parent centers the dialog on the
                  // screen rather than on this panel.
                  if (saved)
                  javax.swing.JOptionPane.showMessageDialog(null, panel.messages.getString("viewer.send.properties.saveok"), //$NON-NLS-1$
                        panel.messages.getString("viewer.send.properties.title"), //$NON-NLS-1$
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);

               }

            }
            catch (Exception e)
            {
               // Catches failures outside the file write, such as a setProperty or getBytes error,
               // and only prints them; no message reaches the user.
               e.printStackTrace();
            }

         }
      });

      // Keeps the folder path from being typed in, so it changes only through loadConfig or the
      // directory chooser.
      this.pathField.setEnabled(false);

      this.browseButton.setText(bundle.getString("gui.receive.examinar"));
      this.browseButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            final javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
            // Limits selection to folders, so the stored path always names a directory chosen in
            // the dialog.
            chooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
            int opcion = chooser.showOpenDialog(ReceiveConfigPanel.this);
            // Cancelling or closing the chooser leaves the previous path in the field.
            if (opcion == javax.swing.JFileChooser.APPROVE_OPTION)
            {
               ReceiveConfigPanel.this.pathField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
         }
      });

      this.pathLabel.setFont(new java.awt.Font("Verdana", 0, 11));
      this.pathLabel.setText(bundle.getString("gui.receive.panel.path"));

      final org.jdesktop.layout.GroupLayout configPanelLayout = new org.jdesktop.layout.GroupLayout(this.configPanel);
      this.configPanel.setLayout(configPanelLayout);
      // One left-aligned column. The server and user labels sit beside a column of fields that
      // start at 258 pixels and stretch, except the port field, which is fixed at 52. The password
      // and port labels, the path field and label, and the two buttons are stacked in the same
      // column, with the buttons aligned to the right edge.
      configPanelLayout
            .setHorizontalGroup(configPanelLayout
                  .createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                  .add(
                        configPanelLayout
                              .createSequentialGroup()
                              .addContainerGap()
                              .add(
                                    configPanelLayout
                                          .createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                          .add(org.jdesktop.layout.GroupLayout.TRAILING, this.pathField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 372,
                                                Short.MAX_VALUE).add(this.pathLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 322, -2)
                                          .add(
                                                configPanelLayout
                                                      .createSequentialGroup()
                                                      .add(
                                                            configPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                                                                  ReceiveConfigPanel.serverLabel).add(ReceiveConfigPanel.userLabel))
                                                      .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                      .add(
                                                            configPanelLayout
                                                                  .createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                                  .add(this.passwordField,
                                                                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE)
                                                                  .add(this.userField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 258,
                                                                        Short.MAX_VALUE)
                                                                  .add(this.portField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 52,
                                                                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                                  .add(this.serverField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 258,
                                                                        Short.MAX_VALUE))).add(ReceiveConfigPanel.passwordLabel).add(ReceiveConfigPanel.portLabel)
                                          .add(org.jdesktop.layout.GroupLayout.TRAILING, this.saveButton)
                                          .add(org.jdesktop.layout.GroupLayout.TRAILING, this.browseButton)).addContainerGap()));
      // Rows from top to bottom are server, port, user and password, each with its label on the
      // same baseline, 20 pixels high. Then come a fixed 37-pixel gap, the path label and field,
      // the browse button, and a gap of at least 44 pixels that grows to push the save button to
      // the bottom.
      configPanelLayout
            .setVerticalGroup(configPanelLayout
                  .createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                  .add(
                        configPanelLayout
                              .createSequentialGroup()
                              .addContainerGap()
                              .add(
                                    configPanelLayout
                                          .createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                          .add(ReceiveConfigPanel.serverLabel)
                                          .add(
                                                this.serverField,
                                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                                                20,
                                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                              .add(
                                    configPanelLayout
                                          .createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                          .add(ReceiveConfigPanel.portLabel)
                                          .add(
                                                this.portField,
                                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                                                20,
                                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                              .add(
                                    configPanelLayout
                                          .createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                          .add(this.userField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(
                                                ReceiveConfigPanel.userLabel))
                              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                              .add(
                                    configPanelLayout
                                          .createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                          .add(ReceiveConfigPanel.passwordLabel)
                                          .add(
                                                this.passwordField,
                                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                                                20,
                                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(37, 37, 37)
                              .add(this.pathLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                              .add(this.pathField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                    org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                              .add(this.browseButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 44, Short.MAX_VALUE).add(
                                    this.saveButton).addContainerGap()));

      this.titledPanel.setTitle(bundle.getString("viewer.receive.panel.title")); //$NON-NLS-1$

      // The titled panel's content area is left empty with a 424-pixel preferred width and zero
      // height, so only its title bar shows as a header strip.
      final org.jdesktop.layout.GroupLayout titledPanelLayout = new org.jdesktop.layout.GroupLayout(this.titledPanel.getContentContainer());
      this.titledPanel.getContentContainer().setLayout(titledPanelLayout);
      titledPanelLayout.setHorizontalGroup(titledPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 424,
            Short.MAX_VALUE));
      titledPanelLayout.setVerticalGroup(titledPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 0, Short.MAX_VALUE));

      final org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
      this.setLayout(layout);
      // The header spans the full width. The configuration group is inset by a fixed 10 pixels on
      // each side and stretches with the panel.
      layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(this.titledPanel,
            org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
            layout.createSequentialGroup().add(10, 10, 10).add(this.configPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                  org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(10, 10, 10)));
      // The header sits on top at its preferred height, with the configuration group below it. A
      // trailing gap of at least 67 pixels absorbs any extra height, so the fields keep their
      // size.
      layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
            layout.createSequentialGroup().add(this.titledPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                  org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                  org.jdesktop.layout.LayoutStyle.RELATED).add(this.configPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                  org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(67, Short.MAX_VALUE)));

      // Gives assistive technology the same name that the group's border shows.
      this.configPanel.getAccessibleContext().setAccessibleName(bundle.getString("viewer.recover.config")); //$NON-NLS-1$

   }

}
