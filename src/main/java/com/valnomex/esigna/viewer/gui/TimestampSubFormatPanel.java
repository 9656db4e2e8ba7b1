/*
 * Applies a chosen subformat (ES-T, ES-C or ES-XL) to an already verified signature and saves the
 * result to a file the user picks. The constructor builds the widgets, fills the provider list,
 * loads stored timestamp credentials from a properties file and fills the subformat list. Ticking
 * the timestamp box enables the provider and authentication controls and fills user and password
 * from the stored settings, and changing provider refreshes them. The apply button compares the
 * signature's current profile with the chosen subformat, asks for an output path, calls the
 * signature's sign method with the provider key and credentials, then writes the returned bytes
 * and closes the owning dialog.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.setup.config.InitConfig;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public final class TimestampSubFormatPanel extends JPanel {

    /**
     * The signature being changed; its policy URL doubles as its current profile and its sign
     * method produces the new bytes.
     */
    private AbstractSignatureVerifier signature = null;
    /**
     * Stored timestamp settings, read once in the constructor; the credential lookups read the
     * user_timestamp and password_timestamp keys from it.
     */
    private Properties settings;
    /**
     * Filled from the credential fields only when apply is pressed, right before signing.
     */
    private String userName = "";
    private String password = "";
    /**
     * Compared case-insensitively with the application name to decide how many provider entries
     * the combo offers.
     */
    private static String defaultProvider = "dfirma";
    /**
     * Kept in step with subFormatCombo by its item listener; the default matches index 0, which
     * the constructor selects.
     */
    private String subFormat = "ES-T";
    private String defaultFileName = "";
    /**
     * Static, so every construction reassigns the one bundle shared by all instances.
     */
    private static ResourceBundle messages = null;

    /**
     * Set by chooseOutputFile and read by the apply button; an empty string means no file was
     * chosen.
     */
    private String outputPath = "";
    /**
     * The dialog that hosts this panel; it is disposed after a successful save or when the
     * revocation check fails.
     */
    private JDialog dialog = null;

    /** Creates new form TimestampSubFormatPanel */
    public TimestampSubFormatPanel(JDialog dialog,
                                   AbstractSignatureVerifier sig,
                                   String fileName) {
        // Components must exist before anything below touches them, so the widget build comes
        // first.
        final TimestampSubFormatPanel panel = this;

        initComponents();

        // Assigned after initComponents, which uses its own bundle for labels; the listeners read
        // this field only when fired, after construction has finished.
        messages = MessageBundles.getBundle("MessagesGUI");

        signature = sig;
        defaultFileName = fileName;

        this.dialog = dialog;

        // establecemos el provedor que tendremos para realizar el
        // sellado de tiempo
        try {
            // When the names match, the provider list is cut to its first entry; otherwise both
            // entries that initComponents already set are kept.
            if (AppInfo.appName.toLowerCase().equals(defaultProvider.toLowerCase())) {
                panel.providerCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Camerfirma" }));
            } else {
                panel.providerCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Camerfirma", "ACCV" }));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Carga la configuracion con las credenciales para el timestamp
        try {
            String confDir = "";

            // The settings file lives in the older configuration directory when an old install was
            // detected, and in the install configuration directory otherwise.
            if (InitConfig.detectOldInstall)
                confDir = InitConfig.getConfDir();
            else
                confDir = InitConfig.getInstallConfDir();

            String path = FileUtils.buildPath(confDir,
                                                         SignerWizardPanel.configFileName);
            File file = new File(path);
            // Created before the existence check, so a missing file leaves an empty property set
            // and the credential lookups find nothing.
            settings = new Properties();

            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                settings.load(in);
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // definimos los tipos de subFormatos posibles
        subFormatCombo.setModel(new DefaultComboBoxModel<String>(new String[] { messages.getString("SubformatoT"),
                messages.getString("SubformatoC"),
                messages.getString("SubformatoXL") }));
        subFormatCombo.setSelectedIndex(0);
    }

    /**
     * Returns the signature's policy URL as its profile, but only after isVerified reports true;
     * an unverified signature or any exception gives null, which the apply button reports as
     * having no profile.
     */
    private String currentProfile() {
        String profile = null;

        try {
            boolean verified = false;
            verified = signature.isVerified();

            if (verified) {
                profile = signature.getPolicyUrl();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return profile;
    }

    /**
     * Maps a display label to the key passed to sign. The five recognised labels get fixed
     * lower-case keys, any other label falls back to the key of the second provider entry, and a
     * null label throws inside the try, so "" is returned after the stack trace is printed.
     */
    private static String providerKey(String filter) {
        String value = "";

        try {
            if (filter.equals("Camerfirma"))
                value = "camerfirma";
            else if (filter.equals("ACCV"))
                value = "accv";
            else if (filter.equals("CamerfirmaTest"))
                value = "camerfirma_test";
            else if (filter.equals("Prop_Policy"))
                value = "policy";
            else if (filter.equals("Prop_Url"))
                value = "url";
            else
                value = "accv";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Fills the credential fields for the provider selected in the combo from the stored settings.
     * It runs when the timestamp box is ticked and on every provider change, and since it only
     * reads settings, a repeated call gives the same result.
     */
    private void loadTimestampCredentials() {
        try {
            // aqui cargaremos las credenciales Si las hay de nuevo a este valor
            String proveedor = providerCombo.getSelectedItem().toString();

            // Both values are semicolon-separated lists laid out as provider name followed by its
            // entry, with both lists at the same positions.
            String userPanel = settings.getProperty("user_timestamp");
            String passwordPanel = settings.getProperty("password_timestamp");

            // verificamos si han leido el usuario y password
            if ((userPanel == null) || (userPanel.equals("")) || (passwordPanel == null) || (passwordPanel.equals(""))) {
                userField.setText("");
                passwordField.setText("");
            } else {
                // Tracks whether any provider matched, so the fields are cleared when none did.
                boolean encontrado = false;

                String[] users = userPanel.split(";");
                String[] passwords = passwordPanel.split(";");

                // Example: users "a;alice;b;bob" and passwords "a;cA==;b;cB==" split into four
                // items each; with "B" selected, i=2 matches case-insensitively, so the user
                // becomes "bob" and the password is the Base64 decoding of passwords[3]. The loop
                // does not stop at a match, so the last match wins.
                for (int i = 0; i < users.length; i++) {
                    // A match also needs non-empty user and password entries after the provider
                    // name; an entry with either blank counts as no match.
                    if ((users[i].toLowerCase().equals(proveedor.toLowerCase()))
                        && !users[i + 1].equals("") && !passwords[i + 1].equals("")) {
                        // significa que encontro el provedor con su password y usuario
                        authenticationCheck.setSelected(true);
                        userField.setText(users[i + 1]);
                        passwordField.setText(TextUtils.decodeBase64(passwords[i + 1]));
                        userField.setEnabled(true);
                        passwordField.setEnabled(true);
                        passwordLabel.setEnabled(true);
                        userLabel.setEnabled(true);
                        encontrado = true;
                    }
                }
                // A miss clears the text but leaves the authentication box and the enabled state
                // as they were.
                if (!encontrado) {
                    userField.setText("");
                    passwordField.setText("");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***************************************************************************
     * Muestra un dialogo de seleccion del fichero donde almacenar la firma
     * 
     * @return true si se ha elegido un fichero, false en caso contrario
     **************************************************************************/

    private boolean chooseOutputFile() {
        // Keeps asking for a path until the user gives a new file, confirms overwriting one, or
        // cancels. It returns true only when outputPath ends up non-empty.
        JFileChooser fileChooser = null;
        boolean ok = false;

        try {
             fileChooser = new JFileChooser();
            String path = System.getProperty("user.home");
            File sourceDirectory = new File(path);

            // Prefills the name passed to the constructor; the starting directory is the user's
            // home.
            fileChooser.setSelectedFile(new File(defaultFileName));
            fileChooser.setCurrentDirectory(sourceDirectory);

            fileChooser.setMinimumSize(new Dimension(300, 200));

            // ok is false on entry, so the loop runs at least once, and any answer that leaves ok
            // false shows the save dialog again.
            do {
                int ret = fileChooser.showSaveDialog(null);

                if (ret == JFileChooser.APPROVE_OPTION) {
                    String fullPath = fileChooser.getSelectedFile().getPath();
                    File tmpFile = new File(fullPath);

                    // An existing file needs explicit confirmation before it becomes the output
                    // path.
                    if (tmpFile.exists()) {
                        Object[] options = { "Si", "No" };
                        int value = JOptionPane.showOptionDialog(this,
                                                                 messages.getString("file.exist"),
                                                                 messages.getString("file.existTit"),
                                                                 JOptionPane.YES_NO_OPTION,
                                                                 JOptionPane.QUESTION_MESSAGE,
                                                                 null,
                                                                 options,
                                                                 options[0]);
                        // Index 0 is the first option ("Si"); choosing "No" (1) or closing the
                        // prompt (-1) leaves ok false, so the save dialog comes back.
                        if (value == 0) {
                            outputPath = fullPath;
                            ok = true;
                        } else {
                            if (value == 1)
                                ok = false;
                        }
                    } else {
                        outputPath = fullPath;
                        ok = true;
                    }
                } else {
                    // Cancel ends the loop but clears outputPath, so a path from an earlier call
                    // is not reused; the check below then turns this into a false result.
                    ok = true;
                    outputPath = "";
                }
            } while (!ok);

            if (outputPath.equals(""))
                ok = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ok;
    }

    /**
     * Builds every widget, wires its listeners and lays out the panel; the constructor calls it
     * first, and most controls start disabled until the timestamp box is ticked.
     */
    private void initComponents() {
        applyButton = new javax.swing.JButton();
        timestampPanel = new javax.swing.JPanel();
        applyTimestampCheck = new javax.swing.JCheckBox();
        providerCombo = new javax.swing.JComboBox<String>();
        authenticationCheck = new javax.swing.JCheckBox();
        credentialsPanel = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        userField = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        subFormatMsg1Label = new javax.swing.JLabel();
        subFormatMsg2Label = new javax.swing.JLabel();
        subFormatCombo = new javax.swing.JComboBox<String>();
        chooseLabel = new javax.swing.JLabel();

        setFocusable(false);

        applyButton.setBackground(new java.awt.Color(255, 255, 255));

        // The labels here come from this bundle; the messages field is not set yet when this runs,
        // but the listeners read it only after construction.
        ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");

        applyButton.setText(bundle.getString("SubFormatApply"));
        applyButton.setFocusable(false);
        applyButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    // Nothing is signed unless the timestamp box is ticked.
                    if (!applyTimestampCheck.isSelected()) {
                        JOptionPane.showMessageDialog(TimestampSubFormatPanel.this, 
                                                      messages.getString("ClickTimeStampSubFormat"));
                        return;
                    }

                    // revisamos si el subformato y la forma como se encuentra
                    // realizada la firma no se puede aplicar
                    if (signature.getPolicyUrl() != null) {
                        if (!signature.getPolicyUrl().equals("")) {
                            // Rejects the request when the chosen subformat is the same as the
                            // signature's policy URL, without checking whether the signature is
                            // verified.
                            if (subFormat.equals(signature.getPolicyUrl())) {
                                JOptionPane.showMessageDialog(TimestampSubFormatPanel.this, 
                                                              messages.getString("NoapplySubFormat"));
                                return;
                            }
                        }
                    }

                    // A non-zero status from the signature policy is treated as a revocation
                    // error; the dialog is closed instead of just returning.
                    if (signature.getSignaturePolicy() != null && signature.getSignaturePolicy().findStatus() != 0) {
                        JOptionPane.showMessageDialog(TimestampSubFormatPanel.this, 
                                                      messages.getString("revocacion.err"));
                        dialog.dispose();
                        return;
                    }

                    // comprobamos el perfil en el que se encuentra la firma esto lo obtenemos de
                    // los atributos de la fima
                    String perfil = null;
                    int change = 0;

                    // Unlike the check above, this profile is available only for a verified
                    // signature.
                    perfil = currentProfile();

                    if (perfil == null) {
                        JOptionPane.showMessageDialog(TimestampSubFormatPanel.this, 
                                                      messages.getString("subformatoNoPerfil"));
                        return;
                    }

                    // A profile of ES-T accepts every subformat.
                    if (perfil.equals("ES-T")) {
                        change = 1;
                    }

                    // se encuentra ES-C y la firma es ES-C
                    else if (perfil.equals("ES-C")) {
                        // An ES-C profile accepts only ES-C or ES-XL; choosing ES-T leaves change
                        // at 0 and ends in the not-proper message.
                        if ((subFormat.equals("ES-C")) || (subFormat.equals("ES-XL")))
                            change = 1;
                    } else { // se encuentra un XL ya hace ES-C y se quiere hacer ES-T
                        // An ES-XL profile refuses anything but ES-XL; any profile other than the
                        // three names accepts every subformat.
                        if (perfil.equals("ES-XL") && !subFormat.equals("ES-XL")) {
                            change = 0;
                        } else {
                            change = 1;
                        }
                    }

                    // Example: profile "ES-C" with "ES-XL" chosen sets change to 1, so the user is
                    // asked for an output path and then the signature is signed again.
                    if (change == 1) {
                        // auqi se escoge la ruta de salida
                        JOptionPane.showMessageDialog(TimestampSubFormatPanel.this, 
                                                      messages.getString("ubicateFile"));
                        // se procede a localizar la ruta y nombre donde guardar
                        if (chooseOutputFile()) {
                            // obtenemos el usuario y el password y el servicio
                            userName = userField.getText();
                            // The credentials are whatever the fields hold; after the box and
                            // combo listeners run with no matching stored entry, they are empty
                            // strings unless the user typed into them.
                            password = new String(passwordField.getPassword());

                            byte[] bytes = null;

                            try {
                                // The provider key comes from the combo's current label via
                                // providerKey, and the signature's own signers and CRLs are passed
                                // back into sign.
                                bytes = signature.sign(subFormat,
                                                                         providerKey(providerCombo.getSelectedItem().toString()),
                                                                         userName,
                                                                         password,
                                                                         signature.getSigners2(),
                                                                         signature.getCrls(),
                                                                         -1);

                                // The file is written only after applySubFormat returns. If either
                                // call throws, nothing is saved, the dialog stays open, and an
                                // error message is shown.
                                FileUtils.writeFile(outputPath, bytes);

                                JOptionPane.showMessageDialog(TimestampSubFormatPanel.this, 
                                                              messages.getString("savedOK") +
                                                              " " + outputPath);
                                // The dialog is closed only after the file is written and
                                // confirmed, so a failure leaves it open for another try.
                                dialog.dispose();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                JOptionPane.showMessageDialog(TimestampSubFormatPanel.this,
                                                              ex.toString(),
                                                              "Error",
                                                              JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    } else {
                        JOptionPane.showMessageDialog(TimestampSubFormatPanel.this, 
                                                      messages.getString("subformatNotProper"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        timestampPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelTitleTimestamp")));
        timestampPanel.setFocusable(false);

        applyTimestampCheck.setText(bundle.getString("signer.applytsp"));
        applyTimestampCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        applyTimestampCheck.setFocusable(false);
        applyTimestampCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        applyTimestampCheck.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    // Ticking enables the provider and authentication controls and loads the
                    // stored credentials for the provider currently selected.
                    if (applyTimestampCheck.isSelected()) {
                        providerCombo.setEnabled(true);
                        authenticationCheck.setEnabled(true);

                        loadTimestampCredentials();
                    } else {
                        // Unticking resets everything below the box: authentication off, labels
                        // and fields disabled, and both fields emptied so nothing stale reaches
                        // sign.
                        providerCombo.setEnabled(false);
                        authenticationCheck.setEnabled(false);
                        authenticationCheck.setSelected(false);
                        userLabel.setEnabled(false);
                        passwordLabel.setEnabled(false);
                        userField.setText("");
                        userField.setEnabled(false);
                        passwordField.setText("");
                        passwordField.setEnabled(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The constructor may replace this model, depending on the application name.
        providerCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Camerfirma",
                                                               "ACCV" }));
        providerCombo.setEnabled(false);
        providerCombo.setFocusable(false);
        providerCombo.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(final java.awt.event.ItemEvent evt) {
                // Item events fire for both the deselected and the newly selected item, so this
                // runs twice per change with the same result.
                loadTimestampCredentials();
            }
        });

        authenticationCheck.setText(bundle.getString("signerwizardpanel.autentificacion"));
        authenticationCheck.setToolTipText("Marcar para seleccionar autentificación en la petición de timestamp");
        authenticationCheck.setEnabled(false);
        authenticationCheck.setFocusable(false);
        authenticationCheck.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                try {
                    // Ticking enables the fields and fills them from the stored settings; unlike
                    // loadTimestampCredentials, blank entries are not skipped, and a miss leaves
                    // whatever the fields already hold.
                    if (authenticationCheck.isSelected()) {
                        userLabel.setEnabled(true);
                        userField.setEnabled(true);
                        passwordLabel.setEnabled(true);
                        passwordField.setEnabled(true);

                        // Obtenemos el usuario y password para el proveedor
                        String proveedor = providerCombo.getSelectedItem().toString();

                        String userPanel = settings.getProperty("user_timestamp");
                        String passwordPanel = settings.getProperty("password_timestamp");

                        // verificamos si han leido el usuario y password
                        if ((userPanel != null) && !userPanel.equals("") &&
                            (passwordPanel != null) && !passwordPanel.equals("")) {
                            // usuario y contrase;a para el sellado de tiempo
                            String[] users = userPanel.split(";");
                            String[] passwords = passwordPanel.split(";");

                            // Same layout as in loadTimestampCredentials: the entry after a
                            // matching provider name is its user, and the password at the same
                            // position is Base64-decoded.
                            for (int i = 0; i < users.length; i++) {
                                if ((users[i].toLowerCase().equals(proveedor.toLowerCase())) && authenticationCheck.isSelected()) {
                                    // significa que encontro el provedor con su password y usuario

                                    userField.setText(users[i + 1]);
                                    passwordField.setText(TextUtils.decodeBase64(passwords[i + 1]));
                                }
                            }
                        }
                    } else {
                        // Unticking disables and empties both fields, so the apply button then
                        // sends empty credentials.
                        userLabel.setEnabled(false);
                        userField.setEnabled(false);
                        passwordLabel.setEnabled(false);
                        passwordField.setEnabled(false);
                        userField.setText("");
                        passwordField.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        credentialsPanel.setFocusable(false);

        userLabel.setText(bundle.getString("viewer.send.panel.usuario"));
        userLabel.setToolTipText("usuario de autentificación para el timestamp.");
        userLabel.setEnabled(false);

        userField.setToolTipText("usuario de autentificación para el timestamp.");
        userField.setEnabled(false);

        passwordLabel.setText(bundle.getString("viewer.send.panel.contraseña"));
        passwordLabel.setToolTipText("Password para la autentificación de petición de timestamp.");
        passwordLabel.setEnabled(false);

        passwordField.setToolTipText("Password para la autentificación de petición de timestamp.");
        passwordField.setEnabled(false);

        GroupLayout credentialsPanelLayout =
            new GroupLayout(credentialsPanel);
        credentialsPanel.setLayout(credentialsPanelLayout);
        credentialsPanelLayout.setHorizontalGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(credentialsPanelLayout.createSequentialGroup().addContainerGap().addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(userLabel).addComponent(passwordLabel, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)).addGap(16, 16, 16).addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE).addComponent(userField, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)).addContainerGap()));
        credentialsPanelLayout.setVerticalGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(credentialsPanelLayout.createSequentialGroup().addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(userField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(userLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(passwordLabel, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE).addComponent(passwordField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addContainerGap(2, Short.MAX_VALUE)));

        GroupLayout timestampPanelLayout =
            new GroupLayout(timestampPanel);
        timestampPanel.setLayout(timestampPanelLayout);
        timestampPanelLayout.setHorizontalGroup(timestampPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(timestampPanelLayout.createSequentialGroup().addGap(29, 29, 29).addComponent(providerCombo, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE).addContainerGap(182, Short.MAX_VALUE)).addGroup(timestampPanelLayout.createSequentialGroup().addComponent(applyTimestampCheck, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE).addGap(32, 32, 32)).addGroup(timestampPanelLayout.createSequentialGroup().addGap(37, 37, 37).addGroup(timestampPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(credentialsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(authenticationCheck)).addContainerGap()));
        timestampPanelLayout.setVerticalGroup(timestampPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                GroupLayout.Alignment.TRAILING, timestampPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(applyTimestampCheck).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(providerCombo, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(authenticationCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(credentialsPanel, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        subFormatMsg1Label.setText(bundle.getString("SubFormatMsg1"));

        subFormatMsg2Label.setText(bundle.getString("SubFormatMsg2"));

        subFormatCombo.setFocusable(false);
        subFormatCombo.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(final java.awt.event.ItemEvent evt) {
                // The mapping is by position, so it depends on the label order set in the
                // constructor; each item event re-reads the selected index, so the double firing
                // does no harm.
                if (subFormatCombo.getSelectedIndex() == 0)
                    subFormat = "ES-T";
                else if (subFormatCombo.getSelectedIndex() == 1)
                    subFormat = "ES-C";
                else
                    subFormat = "ES-XL";

            }
        });

        chooseLabel.setText(bundle.getString("SubFormatChoose"));

        GroupLayout layout =
            new GroupLayout(this);
        this.setLayout(layout);
        // Stacks the first message, the subformat chooser row, the second message, the timestamp
        // panel and the apply button from top to bottom.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(209, 209, 209).addComponent(applyButton, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)).addComponent(timestampPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(subFormatMsg2Label, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE).addGap(12, 12, 12)).addGroup(layout.createSequentialGroup().addComponent(subFormatMsg1Label, GroupLayout.PREFERRED_SIZE, 302, GroupLayout.PREFERRED_SIZE).addGap(30, 30, 30)).addGroup(layout.createSequentialGroup().addComponent(chooseLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(subFormatCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(subFormatMsg1Label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(chooseLabel).addComponent(subFormatCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(1, 1, 1).addComponent(subFormatMsg2Label, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(timestampPanel, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(applyButton).addContainerGap()));
    }

    // Variables declaration - do not modify
    private javax.swing.JButton applyButton;
    private javax.swing.JCheckBox applyTimestampCheck;
    private javax.swing.JCheckBox authenticationCheck;
    private javax.swing.JLabel chooseLabel;
    private javax.swing.JPanel credentialsPanel;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JComboBox<String> providerCombo;
    private javax.swing.JComboBox<String> subFormatCombo;
    private javax.swing.JLabel subFormatMsg1Label;
    private javax.swing.JLabel subFormatMsg2Label;
    private javax.swing.JPanel timestampPanel;
    private javax.swing.JTextField userField;
    private javax.swing.JLabel userLabel;
    // End of variables declaration
}
