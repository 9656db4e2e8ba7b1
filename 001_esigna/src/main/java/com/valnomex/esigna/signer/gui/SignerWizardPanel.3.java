package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.crypto.cert.CertificateInfo;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.desktop.settings.ConfigKeys;
import com.valnomex.esigna.setup.config.InitConfig;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SignerWizardPanel extends JPanel {
    private Properties settings;
    /**
     * This is static and mutable, and the file name is resolved on every load. Changing it affects
     * every panel that loads afterwards.
     */
    public static String configFileName = "Signa.properties";
    public static boolean alternateConfigLocation = false;
    public static boolean optionTwoSelected = false;
    private static String defaultFirma = "dfirma";
    private String certP12Path = null;
    private String directoryPath = null;
    private String lastName = null;
    private String documentPath;

    private X509Certificate certificate = null;

    private String certificateAlias;

    private PluginHost host;
    private HelpBroker helpBroker;
    private String certificateAlias2;
    private static String separator = ";";
    private static final ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
    // false cuando el panel se oculta en las versiones lite por no ser PDF
    public static boolean active = true;
    private static final EsignaLogger logger = EsignaLogger
            .getLogger2(SignerWizardPanel.class.getName());

    private JComboBox timestampServerCombo;
    private JButton addRecipientButton;
    private JButton notifyAddressesButton;
    private JButton addCommitmentButton;
    private JComboBox commitmentTypeCombo;
    private JCheckBox checkDniBox;
    private JCheckBox checkSignerCert;
    private JCheckBox allPagesCheckBox;
    private JCheckBox commitmentsCheck;
    private JCheckBox contactInfoCheckBox;
    private JCheckBox forceAttachedCheckBox;
    private JCheckBox includeImageCheck;
    private JCheckBox ltvCheckBox;
    private JCheckBox copyOriginalFolderStructureCheckBox;
    private JCheckBox individualFileCheck;
    private JCheckBox signedOriginalFolderCheck;
    private JCheckBox checkProductionPlaceCheckBox;
    private JCheckBox addNoticeCheckBox;
    private JCheckBox timestampAuthCheck;
    private JCheckBox timestampCheck;
    private JCheckBox notificationCheckBox;
    private JCheckBox xadesXlCheckBox;
    private JCheckBox enableGroupCheck;
    private JTextField certInfoField;
    private JRadioButton p12CertRadio;
    private JRadioButton windowsCertRadio;
    private JRadioButton applicationCertRadioButton;
    private JRadioButton contactRadio;
    private JRadioButton pkcs7Radio;
    private JTextArea commitmentCommentArea;
    private JTextArea commentArea;
    private JTextField locationField;
    private JTextField reasonField;
    private JTextField contactInfoField;
    JTextField imagePathField;
    private JTextField cityField;
    private JTextField countryField;
    private JTextField notifyAddressesField;
    private JTextField postalCodeField;
    private JTextField provinceField;
    private JEditorPane certInfoPane;
    private JButton directoryButton;
    private JButton originalButton;
    private JCheckBox showFileCheckBox;
    private JCheckBox showPanelCheckBox;
    private JCheckBox deleteOriginalCheckBox;
    private JCheckBox keepOriginalCheckBox;
    private JCheckBox moveIfNeedToVerifyCheckBox;
    private JRadioButton cardCertRadio;
    private JRadioButton defaultLocationRadio;
    private JRadioButton directoryRadio;
    private JRadioButton askLocationRadio;
    private JTextField directoryField;
    private JTextField originalPathField;
    private JCheckBox renameCheck;
    private JTextField senderNameField;

    /**
     * Carga un certificado P12 la variable certP12Path debe apuntar al
     * certificado
     */
    private void loadCertificate(String pass) throws EsignFormatterException {
        // A missing file shows an error dialog and returns normally, leaving the panel text
        // unchanged. Any other failure is rethrown as EsignFormatterException carrying only its
        // message. certificate is assigned before the info is read, so a later failure leaves it
        // set while the fields still show the previous certificate.
        try {
            certificate =
                CertificateInfo.loadP12Certificate(new FileInputStream(
                    certP12Path), pass);
            CertificateInfo info = new CertificateInfo(certificate);

            certInfoField.setText(info.getCommonName());

            String cadena =
                messages.getString("Org") + info.getOrganization() + "<br>";
            cadena +=
                messages.getString("Department")
                    + info.getOrganizationalUnit() + "<br>";
            cadena +=
                messages.getString("Cargo") + info.getPosition() + "<br>";
            cadena +=
                messages.getString("NIF") + info.getSerialNumberValue()
                    + "<br>";
            cadena +=
                messages.getString("Emisor") + info.getCommonNameOrUnit()
                    + "<br>";
            // The pane text is HTML, one label-and-value line per <br>. The file path comes last,
            // with no trailing break.
            cadena += messages.getString("Certf1") + certP12Path;

            certInfoPane.setText(cadena);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();

            JOptionPane
                .showMessageDialog(null, messages
                    .getString("dialog.errorpassword"), messages
                    .getString("dialog.error"),
                    JOptionPane.ERROR_MESSAGE);

            return;
        } catch (Exception ex) {
            throw new EsignFormatterException(ex.getMessage());
        }
    }

    /**
     * Oculta o muestra todos los componentes del panel
     */
    public final void setPanelVisible(boolean value) {
        // This only toggles visibility; the static active flag is not updated here.
        setVisible(value);
    }

    /**
     * Cambia el Host Plugin
     */
    public final void setHost(PluginHost host) {
        // The host's class name picks the certificate fallback in loadSettings, so set it before
        // loading.
        this.host = host;
    }

    private void loadSettings(boolean check) {
        if (true) {
            try {
                String confDir;

                if (InitConfig.detectOldInstall) {
                    confDir = InitConfig.getConfDir();
                } else {
                    confDir = InitConfig.getInstallConfDir();
                }

                String fileName =
                    FileUtils.resolve(confDir, configFileName);

                File cfgf = new File(fileName);

                // A fresh Properties is created on every load, so values from an earlier load do
                // not carry into this one.
                settings = new Properties();

                // When the file is missing, the defaults are written to disk at once, so the next
                // load reads them back from the file. Keys read later but absent here
                // (check_original, signaturecommitmenttype, enablesignaturepdfcontactinfo,
                // direccionesnotificacion, textonotificacion) come back as null, which
                // Boolean.valueOf turns into false.
                if (cfgf.exists()) {
                    FileInputStream in = new FileInputStream(cfgf);
                    settings.load(in);
                    in.close();
                } else {
                    // Valores por defecto
                    settings.setProperty("formato_firmaCA", "xades");
                    settings.setProperty("formato_firmaPDF", "ant");

                    // tipo_certificado codes: "1" card, "2" Windows store, "3" P12 file, "4"
                    // application certificate. tipo_ubicacion codes: "1" default location, "2"
                    // chosen directory, anything else asks.
                    settings.setProperty("tipo_certificado", "1");
                    settings.setProperty("tipo_ubicacion", "1");
                    settings.setProperty("mostrar_archivo", "true");
                    settings.setProperty("mostrar_panel", "true");
                    // An empty sello_tiempo means no timestamp; otherwise it holds the index of
                    // the server in timestampServerCombo.
                    settings.setProperty("sello_tiempo", "");

                    settings.setProperty("ruta_directorio", "");
                    settings.setProperty("signatureformatxl", "false");
                    settings.setProperty("signatureformatltv", "false");
                    settings.setProperty("certBase64", "");
                    settings.setProperty("ruta_certP12", "");

                    settings.setProperty("archivo_ind", "false");

                    settings.setProperty("rutaImagenPDF", "");
                    settings.setProperty("incluirImagenPDF", "false");
                    settings.setProperty("renombrarFicheroFirmadoPDF", "false");
                    settings.setProperty("ubicacionImagenPDF", "");

                    settings.setProperty("guardar_pass", "false");

                    settings.setProperty("authentify_timestamp", "false");
                    settings.setProperty("autority_timestamp", "");
                    settings.setProperty("user_timestamp", "");
                    settings.setProperty("password_timestamp", "");

                    settings.setProperty("rutaoriginal", "");
                    settings.setProperty("originalconfirmado", "false");
                    settings.setProperty("sender_name", "");
                    settings.setProperty("borraroriginal", "false");
                    settings.setProperty("checkdniform", "false");
                    settings.setProperty("checksignercert", "false");
                    settings.setProperty("firmarConNotificacion", "false");
                    settings.setProperty("enablenotifyaddresses", "false");
                    settings.setProperty("enablenotifytext", "false");
                    settings.setProperty("guardaroriginalcarpetaoriginal",
                        "false");
                    settings.setProperty("guardarfirmadocarpetaoriginal",
                        "false");
                    settings.setProperty("enablesignaturecommitments", "false");
                    settings.setProperty("pdfsignaturereason", "");
                    settings.setProperty("enablesignaturelocation", "false");
                    settings.setProperty("pdfsignaturelocation", "");
                    settings.setProperty("signaturelocationcity", "");
                    settings.setProperty("signaturelocationprovince", "");
                    settings.setProperty("signaturelocationcountry", "");
                    settings.setProperty("signaturelocationpostalcode", "");
                    settings.setProperty("signatureforceattached", "true");
                    settings.setProperty("applysignaturewidgetallpages", "false");

                    FileOutputStream out = new FileOutputStream(cfgf);
                    // Properties.store writes the empty header comment and a date line before the
                    // keys.
                    settings.store(out, "");
                    out.close();
                }
            } catch (Exception genEx) {
                // Any failure is only printed. If it happens before settings is replaced below,
                // settings keeps its previous value, which is null on a first call. The check that
                // follows then skips the main block.
                genEx.printStackTrace();
            }
        }

        if (settings != null && !settings.isEmpty()) {
            String string;
            Integer lint;
            boolean lbt;

            // OBTENER SI SE DEBE GUARDAR EN UN SOLO ARCHIVO O EN INDIVIDUALES
            if (lbt = Boolean.valueOf(settings.getProperty("archivo_ind"))) {
                individualFileCheck.setSelected(true);
            }

            // Load XADES XL Format
            if (Boolean.valueOf(settings.getProperty("signatureformatxl"))) {
                xadesXlCheckBox.setSelected(true);
            } else {
                xadesXlCheckBox.setSelected(false);
            }

            boolean forceAttached =
                Boolean.valueOf(settings.getProperty("signatureforceattached"));

            forceAttachedCheckBox.setSelected(forceAttached);

            // Load XADES LTV Format
            if (Boolean.valueOf(settings.getProperty("signatureformatltv"))) {
                ltvCheckBox.setSelected(true);
            } else {
                ltvCheckBox.setSelected(false);
            }

            boolean applySignatureWidgetsToAllPages =
                Boolean.valueOf(settings
                    .getProperty("applysignaturewidgetallpages"));

            if (applySignatureWidgetsToAllPages) {
                allPagesCheckBox.setSelected(true);
            } else {
                allPagesCheckBox.setSelected(false);
            }

            // LOAD PDF Rename check box
            boolean lbtRenombrarFicheroFirmado =
                Boolean.valueOf(settings
                    .getProperty("renombrarFicheroFirmadoPDF"));

            renameCheck.setSelected(lbtRenombrarFicheroFirmado);

            boolean lbtCopiarImagenEnPDF =
                Boolean.valueOf(settings.getProperty("incluirImagenPDF"));
            String lstRutaImagen = settings.getProperty("rutaImagenPDF");

            // With incluirImagenPDF set but no stored path, the image option is cleared and
            // addCommitmentButton disabled. With it unset, the stored path is still shown, and the
            // checkbox and button keep their current state. rutaImagenPDF must be present when
            // incluirImagenPDF is true.
            if (lbtCopiarImagenEnPDF) {
                if (!lstRutaImagen.equalsIgnoreCase("")) {
                    includeImageCheck.setSelected(true);
                    imagePathField.setText(lstRutaImagen);

                    addCommitmentButton.setEnabled(true);
                } else {
                    includeImageCheck.setSelected(false);
                    imagePathField.setText("");

                    addCommitmentButton.setEnabled(false);
                }
            } else {
                imagePathField.setText(lstRutaImagen);
            }

            updatePdfSignatureIcon();
            updateCommitmentControls();

            // Load Timestamp Settings
            timestampCheck.setEnabled(true);

            // An empty sello_tiempo leaves the timestamp controls as they were; they are not
            // deselected. The key must be present, since null has no equals.
            if (!settings.getProperty("sello_tiempo").equals("")) {
                timestampCheck.setSelected(true);

                timestampServerCombo.setEnabled(true);

                // A non-numeric sello_tiempo throws NumberFormatException, which nothing in this
                // method catches. Values above the last index are clamped: "7" with three servers
                // selects index 2. With an empty combo the index becomes -1, which clears the
                // selection.
                lint = Integer.parseInt(settings.getProperty("sello_tiempo"));

                if (lint > timestampServerCombo.getItemCount() - 1) {
                    lint = timestampServerCombo.getItemCount() - 1;
                }

                timestampServerCombo.setSelectedIndex(lint);
                timestampAuthCheck.setEnabled(true);

                // The authentication flag is applied only when a timestamp server is configured.
                if (settings.getProperty("authentify_timestamp") != null
                    && settings.getProperty("authentify_timestamp")
                        .equals("true")) {
                    timestampAuthCheck.setSelected(true);
                    timestampAuthCheck.setEnabled(true);
                    refreshTimestampState();
                } else {
                    timestampAuthCheck.setSelected(false);
                }
            }

            // Carga el formato de firma; en las versiones lite el panel se
            // oculta si el documento no es PDF
            if (AppInfo.module.toLowerCase().equals("viewersp lite")
                || AppInfo.module.toLowerCase().equals("signer lite")) {
                disableXlFormat();
                selectXadesFormat();

                if (!documentPath.toLowerCase().endsWith(".pdf")) {
                    active = false;

                    setVisible(false);
                }
                else
                {
                    active = true;
                }
            } else {
                // formato_firmaCA is checked first; formato_firmaPDF is consulted only when
                // formato_firmaCA is neither "xades" nor "pkcs7". With the written defaults
                // ("xades"), the PDF branches are never reached. A missing formato_firmaCA key
                // throws NullPointerException here.
                if (settings.getProperty("formato_firmaCA").equals("xades")) {
                    enableXlFormat();

                    selectBasicFormat();
                    selectXlFormat();
                } else if (settings.getProperty("formato_firmaCA").equals(
                    "pkcs7")) {
                    enableXlFormat();
                    selectBasicFormat(); // select basic format when pkcs7 was
                    // configured

                    pkcs7Radio.setEnabled(true);
                    pkcs7Radio.setSelected(true);
                    deselectXlFormat();
                } else if (settings.getProperty("formato_firmaPDF")
                    .equals("ant")) {
                    // default conf
                    selectBasicFormat();
                } else if (settings.getProperty("formato_firmaPDF").equals(
                    "pdf")) {
                    disableXlFormat();
                    selectXadesFormat();
                }
            }

            // This runs after the format branches and overrides them for an empty or non-PDF
            // document. The contact radio is disabled and the basic format is selected, whatever
            // was configured. It must stay after the branches above to take effect.
            if (documentPath.equals("")
                || !documentPath.toLowerCase().endsWith(".pdf")) {
                // Desactiva la seleccion del formato si el documento no es PDF
                enableXlFormat();
                contactRadio.setEnabled(false);
                selectBasicFormat();
            }

            // The lite visibility decision is applied again after the non-PDF override, so
            // visibility and active end as set for this documentPath whatever the format code
            // above did.
            if (AppInfo.module.toLowerCase().equals("viewersp lite")
                || AppInfo.module.toLowerCase().equals("signer lite")) {
                if (!documentPath.toLowerCase().endsWith(".pdf")) {
                    active = false;

                    setVisible(false);
                }
                else
                {
                    active = true;
                }
            }

            // Failures in this and the next two try blocks are logged, and the rest of the panel
            // still loads.
            try {
                // Lee el valor de los lugares de firma
                boolean enablesignaturelocation =
                    Boolean.valueOf(settings
                        .getProperty("enablesignaturelocation"));

                checkProductionPlaceCheckBox.setSelected(enablesignaturelocation);
                locationField.setText(settings
                    .getProperty("pdfsignaturelocation"));

                cityField.setText(settings
                    .getProperty("signaturelocationcity"));
                provinceField.setText(settings
                    .getProperty("signaturelocationprovince"));
                postalCodeField.setText(settings
                    .getProperty("signaturelocationpostalcode"));
                countryField.setText(settings
                    .getProperty("signaturelocationcountry"));

                updatePolicyFields();
            } catch (Exception ex) {
                logger.error2(
                    "[loadSignatureLocation] Error al cargar panel de lugar de firma",
                    ex);
            }

            try {
                boolean enablesignaturecommitments =
                    Boolean.valueOf(settings
                        .getProperty("enablesignaturecommitments"));

                commitmentsCheck.setSelected(enablesignaturecommitments);
                reasonField.setText(settings
                    .getProperty("pdfsignaturereason"));

                // An absent or empty signaturecommitmenttype selects index 0. Larger values are
                // clamped to the last item, as for the timestamp server.
                Integer comboIndex = 0;
                String commitmentType =
                    settings.getProperty("signaturecommitmenttype");

                if (commitmentType != null && !commitmentType.equals("")) {
                    comboIndex = Integer.parseInt(commitmentType);
                }

                if (comboIndex > commitmentTypeCombo.getItemCount() - 1) {
                    comboIndex = commitmentTypeCombo.getItemCount() - 1;
                }

                commitmentTypeCombo.setSelectedIndex(comboIndex);

                String comment =
                    settings.getProperty("signaturecommitmentcomment");

                if (comment != null) {
                    commitmentCommentArea.setText(comment);
                }

                updateCommitmentFields();
            } catch (Exception ex) {
                logger.error2(
                    "[loadSignatureCommitments] Error al cargar panel de acuerdos de firma",
                    ex);
            }

            try {
                boolean enablesignaturepdfcontactinfo =
                    Boolean.valueOf(settings
                        .getProperty("enablesignaturepdfcontactinfo"));

                contactInfoCheckBox.setSelected(enablesignaturepdfcontactinfo);
                contactInfoField.setText(settings
                    .getProperty("pdfsignaturecontactinfo"));
                updateLtvControls();
            } catch (Exception ex) {
                logger.error2(
                    "Error al cargar la informacion de contacto de la firma pdf",
                    ex);
            }

            // Hiding the radio does not deselect it; tipo_certificado "4" below still selects the
            // hidden button.
            if (AppInfo.module.toLowerCase().equals("signer")
                || AppInfo.module.toLowerCase().equals("viewersp")
                || AppInfo.module.toLowerCase().equals("signer lite")) {
                applicationCertRadioButton.setVisible(false);
            }

            // cargar el tipo de certificado a usar
            if (settings.getProperty("tipo_certificado").equals("1")) {
                cardCertRadio.setSelected(true);
            } else if (settings.getProperty("tipo_certificado").equals("2")) {

                windowsCertRadio.setSelected(true);

                certificateAlias2 = settings.getProperty("windowsrepository");

                // certBase64 is turned into bytes with the platform default charset. For code "2"
                // an empty value leaves the certificate fields untouched. Codes "3" and "4" read
                // it without that check, so it must be non-empty for them.
                string = settings.getProperty("certBase64");

                if ((string != null) && (!string.equals(""))) {
                    certificate =
                        CertificateInfo.readCertificate(new ByteArrayInputStream(
                            string.getBytes()));

                    CertificateInfo info = new CertificateInfo(certificate);

                    certInfoField.setText(info.getCommonName());

                    String cadena =
                        messages.getString("Org")
                            + info.getOrganization() + "<br>";
                    cadena +=
                        messages.getString("Department")
                            + info.getOrganizationalUnit() + "<br>";
                    cadena +=
                        messages.getString("Cargo") + info.getPosition()
                            + "<br>";
                    cadena +=
                        messages.getString("NIF")
                            + info.getSerialNumberValue() + "<br>";
                    cadena +=
                        messages.getString("Emisor")
                            + info.getCommonNameOrUnit();

                    certInfoPane.setText(cadena);
                    // A Windows store certificate has no file, so the P12 path shown for other
                    // codes is cleared.
                    certP12Path = null;
                }

            } else if (settings.getProperty("tipo_certificado").equals("3")) {
                p12CertRadio.setSelected(true);

                certificate =
                    CertificateInfo.readCertificate(new ByteArrayInputStream(settings
                        .getProperty("certBase64").getBytes()));

                CertificateInfo info = new CertificateInfo(certificate);

                certInfoField.setText(info.getCommonName());

                String cadena =
                    messages.getString("Org") + info.getOrganization() + "<br>";
                cadena +=
                    messages.getString("Department")
                        + info.getOrganizationalUnit() + "<br>";
                cadena +=
                    messages.getString("Cargo") + info.getPosition() + "<br>";
                cadena +=
                    messages.getString("NIF") + info.getSerialNumberValue()
                        + "<br>";
                cadena +=
                    messages.getString("Emisor") + info.getCommonNameOrUnit()
                        + "<br>";
                // The stored P12 path is kept both for the "Certf1" line of the pane and for a
                // later loadCertificate.
                certP12Path = settings.getProperty("ruta_certP12");
                cadena += messages.getString("Certf1") + certP12Path;

                certInfoPane.setText(cadena);
            } else if (settings.getProperty("tipo_certificado").equals("4")) {
                applicationCertRadioButton.setSelected(true);

                certificate =
                    CertificateInfo.readCertificate(new ByteArrayInputStream(
                        settings.getProperty("certBase64").getBytes()));

                CertificateInfo info = new CertificateInfo(certificate);

                certInfoField.setText(info.getCommonName());

                String cadena =
                    messages.getString("Org") + info.getOrganization() + "<br>";
                cadena +=
                    messages.getString("Department")
                        + info.getOrganizationalUnit() + "<br>";
                cadena +=
                    messages.getString("Cargo") + info.getPosition() + "<br>";
                cadena +=
                    messages.getString("NIF") + info.getSerialNumberValue()
                        + "<br>";
                cadena +=
                    messages.getString("Emisor") + info.getCommonNameOrUnit()
                        + "<br>";
                certP12Path = settings.getProperty("ruta_certP12");
                cadena += messages.getString("Certf1") + certP12Path;

                certInfoPane.setText(cadena);
            } else {
                // Si el panel no se carga desde el explorador o la aplicacion
                // se deselecciona el certificado de aplicacion
                if (host.getClass().getName().equals(
                    "com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
                    || host.getClass().getName().equals(
                        "com.valnomex.esigna.desktop.writer.app.eSignaApplication")) {
                    if (settings.getProperty("tipo_certificado").equals("4")) {
                        applicationCertRadioButton.setSelected(true);

                        if (ConfigKeys.getPkcs12().toLowerCase().equals(
                            "pkcs12")) {
                            try {
                                certificate =
                                    CertificateInfo
                                        .loadP12Certificate(new ByteArrayInputStream(
                                            BinaryUtil
                                                .encodeBase64Text(ConfigKeys
                                                    .getP12Bytes())),
                                            AppInfo.subtitle);

                                CertificateInfo info =
                                    new CertificateInfo(certificate);

                                certInfoField.setText(info.getCommonName());

                                String cadena =
                                    messages.getString("Org")
                                        + info.getOrganization() + "<br>";
                                cadena +=
                                    messages.getString("Department")
                                        + info.getOrganizationalUnit() + "<br>";
                                cadena +=
                                    messages.getString("Cargo")
                                        + info.getPosition() + "<br>";
                                cadena +=
                                    messages.getString("NIF")
                                        + info.getSerialNumberValue() + "<br>";
                                cadena +=
                                    messages.getString("Emisor")
                                        + info.getCommonNameOrUnit();
                                certP12Path =
                                    settings.getProperty("ruta_certP12");
                                cadena +=
                                    "<br>" + messages.getString("Certf1")
                                        + certP12Path;

                                certInfoPane.setText(cadena);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (ConfigKeys.getPkcs12().toLowerCase()
                            .equals("pkcs11")) {

                            certificate =
                                CertificateInfo
                                    .readCertificate(new ByteArrayInputStream(ConfigKeys
                                        .getP11B64().getBytes()));

                            CertificateInfo info =
                                new CertificateInfo(certificate);

                            certInfoField.setText(info.getCommonName());

                            String cadena =
                                messages.getString("Org")
                                    + info.getOrganization() + "<br>";
                            cadena +=
                                messages.getString("Department")
                                    + info.getOrganizationalUnit() + "<br>";
                            cadena +=
                                messages.getString("Cargo")
                                    + info.getPosition() + "<br>";
                            cadena +=
                                messages.getString("NIF")
                                    + info.getSerialNumberValue() + "<br>";
                            cadena +=
                                messages.getString("Emisor")
                                    + info.getCommonNameOrUnit() + "<br>";

                            certInfoPane.setText(cadena);

                            certP12Path = null;
                            certificateAlias = null;
                        }
                    }
                } else {
                    applicationCertRadioButton.setSelected(false);
                    cardCertRadio.setSelected(true);
                }

            }

            // cargar la ubicacion donde se guardaran los archivos
            if (settings.getProperty("tipo_ubicacion").equals("1")) {
                defaultLocationRadio.setSelected(true);
            } else if (settings.getProperty("tipo_ubicacion").equals("2")) {
                // directoryPath mirrors the field text. A missing ruta_directorio gives an empty
                // field and so an empty directoryPath, not null.
                directoryRadio.setSelected(true);
                directoryButton.setEnabled(true);

                string = settings.getProperty("ruta_directorio");

                directoryField.setText(string);
                directoryPath = directoryField.getText();
            } else {
                // por defecto pregunta
                askLocationRadio.setSelected(true);
            }

            // Carga "Guardar firmado en la ubicacion original"
            string = settings.getProperty("guardarfirmadocarpetaoriginal");
            // A missing key reads as null and leaves the box unchecked.
            signedOriginalFolderCheck.setSelected(Boolean.valueOf(string));
        }

        // cargar la ubicacion original de los archivos
        keepOriginalCheck.setSelected(Boolean.valueOf(settings
            .getProperty("check_original")));

        // The original-folder button is enabled only when a stored path exists. check_original is
        // not among the written defaults, so a freshly created file leaves this unchecked.
        if (keepOriginalCheck.isSelected()) {
            if (!settings.getProperty("rutaoriginal").equals("")) {
                originalPathField.setText(settings.getProperty("rutaoriginal"));
                originalButton.setEnabled(true);
            } else {
                originalPathField.setText("");
                originalButton.setEnabled(false);
            }

            // Carga en la casilla guardar original en carpeta original
            String carpetaOriginal =
                settings.getProperty("guardaroriginalcarpetaoriginal");

            // Both branches enable the structure checkbox; only the selection differs, and a
            // missing key clears it.
            if (carpetaOriginal != null) {
                copyOriginalFolderStructureCheckBox.setEnabled(true);
                copyOriginalFolderStructureCheckBox
                    .setSelected(Boolean.valueOf(carpetaOriginal));
            } else {
                copyOriginalFolderStructureCheckBox.setEnabled(true);
                copyOriginalFolderStructureCheckBox.setSelected(false);
            }
        }

        // verificar si se debe mover e original si esta firmado
        moveIfNeedToVerifyCheckBox.setSelected(Boolean.valueOf(settings
            .getProperty("originalconfirmado")));

        // verificar si se debe borrar el archivo original
        deleteOriginalCheckBox.setSelected(Boolean.valueOf(settings
            .getProperty("borraroriginal")));

        showFileCheckBox
            .setSelected(Boolean.valueOf(settings.getProperty("mostrar_archivo")));

        // These static flags mirror the checkboxes for code outside the panel. Because they are
        // static, the last panel loaded sets them for all instances.
        if (showFileCheckBox.isSelected()) {
            alternateConfigLocation = true;
        } else {
            alternateConfigLocation = false;
        }

        showPanelCheckBox
            .setSelected(Boolean.valueOf(settings.getProperty("mostrar_panel")));

        if (showPanelCheckBox.isSelected()) {
            optionTwoSelected = true;
        } else {
            optionTwoSelected = false;
        }

        boolean savePassword =
            Boolean.valueOf(settings.getProperty("guardar_pass"));
        boolean checkDni =
            Boolean.valueOf(settings.getProperty("checkdniform"));
        checkDniBox.setSelected(checkDni);

        boolean checkSigner =
            Boolean.valueOf(settings.getProperty("checksignercert"));
        checkSignerCert.setSelected(checkSigner);

        // Activa checkbox notificacion

        boolean checkNotification =
            Boolean.valueOf(settings.getProperty("firmarConNotificacion"));
        notificationCheckBox.setSelected(checkNotification);

        boolean checkAddresses =
            Boolean.valueOf(settings.getProperty("enablenotifyaddresses"));

        // The notification group follows enablenotifyaddresses. While the group is on, the address
        // field stays editable, but the addresses button is enabled only when a stored list
        // exists.
        if (checkAddresses) {
            notificationCheckBox.setEnabled(true);
            addNoticeCheckBox.setEnabled(true);
            enableGroupCheck.setSelected(true);
            addRecipientButton.setEnabled(true);
            senderNameField.setEnabled(true);

            String string = settings.getProperty("direccionesnotificacion");

            if (string != null && !string.equals("")) {
                notifyAddressesButton.setEnabled(true);
                notifyAddressesField.setText(string);
                notifyAddressesField.setEnabled(true);
            } else {
                notifyAddressesButton.setEnabled(false);
                notifyAddressesField.setText("");
                notifyAddressesField.setEnabled(true);
            }
        } else {
            // Turning the group off clears the sender name and addresses. The enabled state of
            // notificationCheckBox and addNoticeCheckBox is left as it was.
            senderNameField.setEnabled(false);
            senderNameField.setText("");
            enableGroupCheck.setSelected(false);
            notifyAddressesField.setText("");
            notifyAddressesField.setEnabled(false);
            addRecipientButton.setEnabled(false);
            notifyAddressesButton.setEnabled(false);
        }

        boolean addNotice =
            Boolean.valueOf(settings.getProperty("enablenotifytext"));

        // A missing textonotificacion sets empty text. With the notice off, the comment area is
        // emptied but its enabled state does not change.
        if (addNotice) {
            String notification = settings.getProperty("textonotificacion");

            addNoticeCheckBox.setSelected(true);
            commentArea.setText(notification);
            commentArea.setEnabled(true);
        } else {
            addNoticeCheckBox.setSelected(false);
            commentArea.setText("");
        }

        // The stored sender name is applied last, so it appears even when the group above disabled
        // and cleared the field.
        if ((settings.getProperty("sender_name") != null)
            && (!settings.getProperty("sender_name").equals(""))) {
            senderNameField.setText(settings.getProperty("sender_name"));
        }
    }
}
