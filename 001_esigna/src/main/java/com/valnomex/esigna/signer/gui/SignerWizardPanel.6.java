package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.crypto.cert.CertificateInfo;
import com.valnomex.esigna.api.crypto.exceptions.EsignaCryptoException;
import com.valnomex.esigna.api.gui.PasswordDialog;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.util.WindowUtils;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.session.Session;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.crypto.components.CertificateStore;
import com.valnomex.esigna.desktop.settings.certificate.DefaultCertificate;
import com.valnomex.esigna.viewer.gui.PdfSignaturePreview;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;

public class SignerWizardPanel extends JPanel
{
    // Properties Object
    private Properties config;
    // Configuration and signature options
    public static String configFileName = "Signa.properties";
    /**
     * These flags are static, so every panel instance shares them. The checkbox handlers overwrite
     * them on each toggle.
     */
    public static boolean alternateConfigLocation = false;
    public static boolean optionTwoSelected = false;
    // Certificate chooser
    private static String defaultFirma = "dfirma";
    private String certP12Path = null;
    private String directoryPath = null;
    private String lastName = null;
    private String documentPath;
    private X509Certificate certificate = null;
    private String certificateAlias;
    JFileChooser fileChooser;
    // Help
    private String[] helpIds = { "certificados_help", "formato_help", "opcionesf_help" };
    private HelpBroker helpBroker;
    private String certificateAlias2;
    private static String separator = ";";
    private static final ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
    public static boolean active = true;
    private static final EsignaLogger logger = EsignaLogger.getLogger(SignerWizardPanel.class.getName());
    private JComboBox timestampServerCombo;
    private JButton addRecipientButton;
    private JButton notifyAddressesButton;
    private JComboBox commitmentTypeCombo;
    private JCheckBox checkDniBox;
    private JCheckBox checkSignerCert;
    private JCheckBox includeImageCheck;
    private JCheckBox copyOriginalFolderStructureCheckBox;
    private JCheckBox addNoticeCheckBox;
    private JCheckBox timestampAuthCheck;
    private JCheckBox timestampCheck;
    private JCheckBox notificationCheckBox;
    private JCheckBox enableGroupCheck;
    private JTextField certInfoField;
    private JRadioButton contactRadio;
    private JScrollPane noticeScroll;
    private JTextArea commentArea;
    JTextField imagePathField;
    private JTextField notifyAddressesField;
    private JEditorPane certInfoPane;
    private JButton directoryButton;
    private JButton originalButton;
    private JCheckBox showFileCheckBox;
    private JCheckBox showPanelCheckBox;
    private JCheckBox keepOriginalCheck;
    private JPanel busyPanel;
    private JRadioButton cardCertRadio;
    private JTextField directoryField;
    private JTextField originalPathField;
    private JTextField senderNameField;

    static void previewPdfActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (panel.documentPath.toLowerCase().endsWith(".pdf")) {
            if (panel.includeImageCheck.isSelected()) {
                // An empty image path still enables incluirImagenPDF, with an empty rutaImagenPDF.
                if (!panel.imagePathField.getText().equals("")) {
                    try {
                        panel.config.setProperty("incluirImagenPDF", "true");
                        panel.config.setProperty("rutaImagenPDF", panel.imagePathField.getText());
                        panel.config.setProperty("formato_firmaPDF", "formato_firmaPDF");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        panel.config.setProperty("incluirImagenPDF", "true");
                        panel.config.setProperty("rutaImagenPDF", "");
                        panel.config.setProperty("formato_firmaPDF", "formato_firmaPDF");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                panel.config.setProperty("incluirImagenPDF", "false");
                panel.config.setProperty("rutaImagenPDF", "");
            }
            try {
                if (panel.includeImageCheck.isSelected()) {
                    panel.getPdfPreview();
                    // showPreview returns the Properties that replace panel.config, so settings
                    // made in the preview carry into later steps. The image options written just
                    // above are the input to that preview.
                    panel.config = PdfSignaturePreview.showPreview(panel.documentPath, panel.config,
                            panel.imagePathField.getText(), panel.config.getProperty("ubicacionImagenPDF"));
                } else {
                    panel.getPdfPreview();
                    panel.config = PdfSignaturePreview.showPreview(panel.documentPath, panel.config, "",
                            panel.config.getProperty("ubicacionImagenPDF"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            panel.refreshPreviewOptions();
        } else {
            // Message type 2 is JOptionPane.WARNING_MESSAGE. Only paths ending in ".pdf", ignoring
            // case, are previewed.
            JOptionPane.showMessageDialog(null, messages.getString("noPdf"), messages.getString("prevpdf"), 2);
        }
        if (event != null) {
            event.getID();
        }
    }

    static void chooseImageActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.fileChooser = new JFileChooser();
        String userHome = System.getProperty("user.home");
        File homeDirectory = new File(userHome);
        panel.fileChooser.setCurrentDirectory(homeDirectory);
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".jpg"));
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".gif"));
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".bmp"));
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".png"));
        // Index 0 of getChoosableFileFilters is the chooser's default accept-all filter. [1] is
        // therefore the first filter added: ".jpg" here, ".pfx" in the P12 chooser.
        panel.fileChooser.setFileFilter(panel.fileChooser.getChoosableFileFilters()[1]);
        panel.fileChooser.addActionListener(new ImageFileChooserListener(panel));
        // The return value is not used. The chosen file reaches the panel through the
        // ImageFileChooserListener attached above.
        panel.fileChooser.showOpenDialog(null);
        if (event != null) {
            event.getID();
        }
    }

    /**
     * The authenticated timestamp option follows the timestamp check in both selection and enabled
     * state, so unchecking timestamps also unchecks authentication.
     */
    static void timestampCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        try {
            panel.timestampAuthCheck.setSelected(panel.timestampCheck.isSelected());
            panel.timestampAuthCheck.setEnabled(panel.timestampCheck.isSelected());
            panel.timestampServerCombo.setEnabled(panel.timestampCheck.isSelected());
            panel.updateTimestampOptions();
            panel.refreshFormatOptions();
            panel.refreshSignOptions();
            if (event != null) {
                event.getID();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    static void comboItemStateChanged(SignerWizardPanel panel, ItemEvent event) {
        panel.updateTimestampOptions();
        if (event != null) {
            event.getID();
        }
    }

    static void timestampAuthCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        try {
            panel.setTimestampAuthEnabled(panel.timestampAuthCheck.isSelected());
            if (event != null) {
                event.getID();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    static void fileCertificateOptionActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.setFileCertificateEnabled(true);
        panel.setStoreCertificateEnabled(false);
        if (event != null) {
            event.getID();
        }
    }

    static void storeCertificateOptionActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.setFileCertificateEnabled(false);
        panel.setStoreCertificateEnabled(true);
        if (event != null) {
            event.getID();
        }
    }

    static void chooseP12FileActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.fileChooser = new JFileChooser();
        String userHome = System.getProperty("user.home");
        File homeDirectory = new File(userHome);
        panel.fileChooser.setCurrentDirectory(homeDirectory);
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".pfx"));
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".p12"));
        panel.fileChooser.setFileFilter(panel.fileChooser.getChoosableFileFilters()[1]);
        panel.fileChooser.addActionListener(new P12FileChooserListener(panel));
        panel.fileChooser.showOpenDialog(null);
        if (event != null) {
            event.getID();
        }
    }

    static void nextButtonActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (event != null) {
            event.getID();
        }
        panel.nextStep();
    }

    static void previousButtonActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (event != null) {
            event.getID();
        }
        panel.previousStep();
    }

    static void contactRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        try {
            // Contact details are checked only when the radio is both enabled and selected.
            // Failures are logged and not propagated.
            if (panel.contactRadio.isEnabled() && panel.contactRadio.isSelected()) {
                panel.checkContactInformation();
            }
            if (event != null) {
                event.getID();
            }
            return;
        } catch (Exception e) {
            logger.error("Error al comprobar la informaci\u00f3n de contacto", e);
            return;
        }
    }

    /**
     * Selecting from the certificate store. Session.pendingPassword is snapshotted before the
     * dialog runs and is always restored on the success path. It is copied into
     * Session.savedPassword only when guardar_pass parses as true; Boolean.valueOf gives false for
     * a missing key or any text other than "true" ignoring case.
     */
    static void storeCertificateRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.busyPanel.setVisible(true);
        try {
            CertificatesDialog dialog = null;
            try {
                try {
                    dialog = new CertificatesDialog();
                    // The dialog leaves the entered password in the session; restore the previous one afterwards
                    String previousPassword = Session.pendingPassword;
                    CertificateStore store;
                    (store = new CertificateStore()).load();
                    dialog.setCertificateStore(store);
                    dialog.setSigningOnly(true);
                    dialog.setSelectionMode(1);
                    // The modal dialog is shown only when selectSingleCertificate(false) returns
                    // false. Otherwise the selection is read straight from the dialog without
                    // showing it.
                    if (!dialog.selectSingleCertificate(false)) {
                        dialog.pack();
                        WindowUtils.center(dialog);
                        dialog.setModal(true);
                        dialog.setVisible(true);
                    }
                    String alias;
                    if ((alias = dialog.getSelectedAlias()) != null) {
                        panel.certificateAlias2 = alias;
                    }
                    if (Boolean.valueOf(panel.config.getProperty("guardar_pass"))) {
                        Session.savedPassword = Session.pendingPassword;
                    }
                    Session.pendingPassword = previousPassword;
                    panel.certificate = dialog.selectedCertificate;
                    if (panel.certificate != null) {
                        CertificateInfo info = new CertificateInfo(panel.certificate);
                        panel.certInfoField.setText(info.getCommonName());
                        String text = messages.getString("Org") + info.getOrganization() + "<br>";
                        text = text + messages.getString("Department") + info.getDepartment() + "<br>";
                        text = text + messages.getString("Cargo") + info.getTitle() + "<br>";
                        text = text + messages.getString("NIF") + info.getNif() + "<br>";
                        text = text + messages.getString("Emisor") + info.getIssuer();
                        panel.certInfoPane.setText(text);
                        // A store selection clears the P12 path and certificateAlias, so only one
                        // certificate source stays set on the panel.
                        panel.certP12Path = null;
                        panel.certificateAlias = null;
                    }
                } catch (ProviderException e) {
                    throw e;
                } catch (Throwable e) {
                    e.printStackTrace();
                    panel.cardCertRadio.setSelected(true);
                    panel.busyPanel.setVisible(false);
                    throw new EsignaCryptoException("Error general al extraer los certificados");
                }
            } catch (Throwable e) {
                if (dialog != null) {
                    dialog.dispose();
                }
                throw e;
            }
            dialog.dispose();
            if (event != null) {
                event.getID();
            }
            return;
        } catch (EsignaCryptoException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Choosing a P12 file. A return of 0 is JFileChooser.APPROVE_OPTION, and cancelling the
     * chooser falls back to cardCertRadio. certificateAlias holds the password returned by
     * PasswordDialog at this point.
     */
    static void p12CertificateRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.busyPanel.setVisible(true);
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(System.getProperty("user.home")));
        if (chooser.showOpenDialog(panel) == 0) {
            panel.certP12Path = chooser.getSelectedFile().getAbsolutePath();
            PasswordDialog dialog;
            (dialog = new PasswordDialog(new JFrame(), true)).setLocationRelativeTo(null);
            dialog.setVisible(true);
            panel.certificateAlias = dialog.getPassword();
            try {
                // Null (dialog cancelled) and empty text are treated the same way: both path and
                // certificateAlias are cleared and nothing is loaded.
                if (panel.certificateAlias == null) {
                    panel.certP12Path = null;
                    panel.certificateAlias = null;
                } else if (!panel.certificateAlias.equals("")) {
                    // Only the exact value "false" loads first and then leaves an empty
                    // savedPassword. A missing guardar_pass, or any other value, stores the
                    // password in Session.savedPassword before loading. This differs from the
                    // store flow, where a missing key does not save.
                    if (panel.config.getProperty("guardar_pass") != null
                            && panel.config.getProperty("guardar_pass").equals("false")) {
                        panel.loadP12Certificate(panel.certificateAlias);
                        panel.certificateAlias = "";
                        Session.savedPassword = panel.certificateAlias;
                    } else {
                        Session.savedPassword = panel.certificateAlias;
                        panel.loadP12Certificate(panel.certificateAlias);
                    }
                } else {
                    panel.certP12Path = null;
                    panel.certificateAlias = null;
                }
            } catch (EsignaCryptoException e) {
                JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"),
                        messages.getString("dialog.error"), 0);
                panel.certP12Path = null;
                panel.certificateAlias = null;
                panel.cardCertRadio.setSelected(true);
                e.printStackTrace();
            }
        } else {
            panel.cardCertRadio.setSelected(true);
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Default certificate. The keystore type is compared case-insensitively. pkcs12 prompts for a
     * password against the configured keystore path, pkcs11 reads the stored certificate data, and
     * any other type only clears the info fields and shows busyPanel.
     */
    static void defaultCertificateRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.certInfoField.setText(null);
        panel.certInfoPane.setText(null);
        panel.busyPanel.setVisible(true);
        if (DefaultCertificate.getKeystoreType().toLowerCase().equals("pkcs12")) {
            panel.certP12Path = new File(DefaultCertificate.getKeystorePath()).getAbsolutePath();
            PasswordDialog dialog;
            (dialog = new PasswordDialog(new JFrame(), true)).setLocationRelativeTo(null);
            dialog.setVisible(true);
            panel.certificateAlias = dialog.getPassword();
            try {
                if (panel.certificateAlias == null) {
                    panel.certP12Path = null;
                    panel.certificateAlias = null;
                } else {
                    // An empty password returns early with the path and certificateAlias cleared
                    // and nothing loaded.
                    if (panel.certificateAlias.equals("")) {
                        panel.certP12Path = null;
                        panel.certificateAlias = null;
                        return;
                    }
                    if (panel.config.getProperty("guardar_pass") != null
                            && panel.config.getProperty("guardar_pass").equals("false")) {
                        panel.loadP12Certificate(panel.certificateAlias);
                        panel.certificateAlias = "";
                        Session.savedPassword = panel.certificateAlias;
                    } else {
                        Session.savedPassword = panel.certificateAlias;
                        panel.loadP12Certificate(panel.certificateAlias);
                    }
                }
            } catch (EsignaCryptoException e) {
                JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"),
                        messages.getString("dialog.error"), 0);
                panel.certP12Path = null;
                panel.certificateAlias = null;
                panel.cardCertRadio.setSelected(true);
                panel.busyPanel.setVisible(false);
                e.printStackTrace();
            }
            return;
        }
        if (DefaultCertificate.getKeystoreType().toLowerCase().equals("pkcs11")) {
            // getBytes() encodes with the platform default charset before the certificate is
            // parsed from the stream.
            panel.certificate = CertificateInfo.readCertificate(
                    new ByteArrayInputStream(DefaultCertificate.getCertificateData().getBytes()));
            CertificateInfo info;
            (info = new CertificateInfo(panel.certificate)).parse();
            panel.certInfoField.setText(info.getCommonName());
            String text = messages.getString("Org") + info.getOrganization() + "<br>";
            text = text + messages.getString("Department") + info.getDepartment() + "<br>";
            text = text + messages.getString("Cargo") + info.getTitle() + "<br>";
            text = text + messages.getString("NIF") + info.getNif() + "<br>";
            text = text + messages.getString("Emisor") + info.getIssuer();
            panel.certInfoPane.setText(text);
            panel.certP12Path = null;
            panel.certificateAlias = null;
            if (event != null) {
                event.getID();
            }
        }
    }

    /**
     * Clearing the certificate also drops any password held in Session.savedPassword.
     */
    static void clearCertificateActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.certInfoField.setText(null);
        panel.certInfoPane.setText(null);
        panel.busyPanel.setVisible(false);
        Session.savedPassword = null;
        if (event != null) {
            event.getID();
        }
    }

    /**
     * A javax.swing.Timer repeats by default, so AncestorTimerListener runs every 500 ms, first
     * after 500 ms, unless it stops the timer. Each ancestor-added event starts another timer.
     */
    static void panelAncestorAdded(SignerWizardPanel panel, AncestorEvent event) {
        Timer timer;
        (timer = new Timer(500, new AncestorTimerListener(panel))).start();
        if (event != null) {
            event.getID();
        }
    }

    static void sourceDirectoryRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.directoryButton.setEnabled(false);
        panel.directoryField.setText(null);
        if (event != null) {
            event.getID();
        }
    }

    static void defaultDirectoryRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.directoryButton.setEnabled(false);
        panel.directoryField.setText(null);
        if (event != null) {
            event.getID();
        }
    }

    static void customDirectoryRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.directoryButton.setEnabled(true);
        // ruta_directorio must be present in config, because a missing key makes getProperty
        // return null and equals throws. An empty value keeps the field unchanged.
        if (!panel.config.getProperty("ruta_directorio").equals("")) {
            panel.directoryField.setText(panel.config.getProperty("ruta_directorio"));
        }
        if (event != null) {
            event.getID();
        }
    }

    static void directoryButtonActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        JFileChooser chooser;
        (chooser = new JFileChooser()).setFileSelectionMode(1);
        String startDirectory;
        if (panel.config.getProperty("ruta_directorio").equals("")) {
            startDirectory = System.getProperty("user.home");
        } else {
            startDirectory = panel.config.getProperty("ruta_directorio");
        }
        chooser.setCurrentDirectory(new File(startDirectory));
        if (chooser.showSaveDialog(panel) == 0) {
            panel.directoryPath = chooser.getSelectedFile().getAbsolutePath();
            panel.directoryField.setText(panel.directoryPath);
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * On a mouse click this runs after the action handler, which always enables originalButton.
     * Unchecking therefore ends with the button disabled and the path cleared. Toggling from the
     * keyboard fires only the action handler.
     */
    static void keepOriginalCheckMouseClicked(SignerWizardPanel panel, MouseEvent event) {
        if (!panel.keepOriginalCheck.isSelected()) {
            panel.originalButton.setEnabled(false);
            panel.originalPathField.setText("");
        }
        if (event != null) {
            event.getID();
        }
    }

    static void keepOriginalCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.originalButton.setEnabled(true);
        // The same rule applies to rutaoriginal: the key must exist, and an empty value leaves the
        // field as it is.
        if (!panel.config.getProperty("rutaoriginal").equals("")) {
            panel.originalPathField.setText(panel.config.getProperty("rutaoriginal"));
        }
        // The folder-structure option is usable only while keeping the original is selected.
        panel.copyOriginalFolderStructureCheckBox.setEnabled(panel.keepOriginalCheck.isSelected());
        if (event != null) {
            event.getID();
        }
    }

    static void originalButtonActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        try {
            JFileChooser chooser;
            (chooser = new JFileChooser()).setFileSelectionMode(1);
            String startDirectory;
            if (panel.config.getProperty("ruta_directorio").equals("")) {
                startDirectory = System.getProperty("user.home");
            } else {
                startDirectory = panel.config.getProperty("ruta_directorio");
            }
            chooser.setCurrentDirectory(new File(startDirectory));
            if (chooser.showSaveDialog(panel) == 0) {
                panel.lastName = chooser.getSelectedFile().getAbsolutePath();
                panel.originalPathField.setText(panel.lastName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (event != null) {
            event.getID();
        }
    }

    static void showFileCheckBoxActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (panel.showFileCheckBox.isSelected()) {
            alternateConfigLocation = true;
        } else {
            alternateConfigLocation = false;
        }
        if (event != null) {
            event.getID();
        }
    }

    static void showPanelCheckBoxActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (panel.showPanelCheckBox.isSelected()) {
            optionTwoSelected = true;
        } else {
            optionTwoSelected = false;
        }
        if (event != null) {
            event.getID();
        }
    }

    static void ignoredActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Turning the group off clears text and unchecks the notice and notification boxes, so no
     * earlier values remain. Turning it on enables notifyAddressesButton only when the address
     * field already has text.
     */
    static void enableGroupCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (panel.enableGroupCheck.isSelected()) {
            panel.notifyAddressesField.setEnabled(true);
            panel.addRecipientButton.setEnabled(true);
            panel.notificationCheckBox.setEnabled(true);
            panel.addNoticeCheckBox.setEnabled(true);
            panel.senderNameField.setEnabled(true);
            if (panel.notifyAddressesField.getText() != null && !panel.notifyAddressesField.getText().equals("")) {
                panel.notifyAddressesButton.setEnabled(true);
            }
        } else {
            panel.notifyAddressesField.setText("");
            panel.notifyAddressesField.setEnabled(false);
            panel.senderNameField.setText("");
            panel.senderNameField.setEnabled(false);
            panel.addRecipientButton.setEnabled(false);
            panel.notifyAddressesButton.setEnabled(false);
            panel.notificationCheckBox.setEnabled(false);
            panel.notificationCheckBox.setSelected(false);
            panel.addNoticeCheckBox.setEnabled(false);
            panel.addNoticeCheckBox.setSelected(false);
            panel.noticeScroll.setEnabled(false);
            panel.commentArea.setText("");
            panel.commentArea.setEnabled(false);
        }
        if (event != null) {
            event.getID();
        }
    }
}
