package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.Base64Decoder;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.setup.config.InitConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.axis.utils.StringUtils;

/**
 * Settings panel of the signer wizard. It copies the state of its controls into a Properties
 * object and can persist that object as the configuration file.
 */
public class SignerWizardPanel extends JPanel {
    /** The settings for this application */
    private Properties settings;
    /**
     * The name is resolved against the configuration directory at save time. Being a public
     * mutable static, a change affects every panel instance.
     */
    public static String configFileName = "Signa.properties";
    public static boolean alternateConfigLocation = false;

    /**
     * Stays null until a P12 file is chosen. Every selection that needs a P12 path then fails with
     * "CertP12Valid".
     */
    private String certP12Path = null;
    private String directoryPath = null;
    /**
     * Folder for keeping originals. Null means none was picked, and the stored rutaoriginal is
     * used as a fallback.
     */
    private String lastName = null;
    /**
     * Needed for the Windows, P12 and application types. When it is null, those selections fail
     * instead of being stored.
     */
    private X509Certificate certificate = null;
    /**
     * Written to windowsrepository only when non-null, so a null alias keeps the stored repository
     * value.
     */
    private String certificateAlias2;

    private static final ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");

    private static final EsignaLogger logger = EsignaLogger.getLogger2(SignerWizardPanel.class.getName());

    private JComboBox timestampServerCombo;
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
    private JCheckBox saveSignedFolderStructureCheckBox;
    private JCheckBox checkProductionPlaceCheckBox;
    private JCheckBox addNoticeCheckBox;
    private JCheckBox timestampAuthCheck;
    private JCheckBox timestampCheck;
    private JCheckBox notificationCheckBox;
    private JCheckBox xadesXlCheckBox;
    private JCheckBox enableGroupCheck;

    // JRadioButtons
    private JRadioButton p12CertRadio;
    private JRadioButton windowsCertRadio;
    private JPasswordField certificatePasswordField;
    private JRadioButton applicationCertRadioButton;
    private JRadioButton antFormatRadio;
    private JRadioButton pkcs7Radio;
    private JRadioButton certificateRadioButton;
    private JRadioButton timestampUserPasswordRadio;
    private JRadioButton xadesRadio;

    private JTextArea commitmentCommentArea;
    private JTextArea commentArea;

    // Datos de localizacion de firma
    private JTextField locationField;

    // Motivo de firma
    private JTextField reasonField;

    // Contact info field for PDF signer
    private JTextField contactInfoField;

    // Imagen para colocar en la firma
    JTextField imagePathField;

    // Certificado para autenticar el sello de tiempo
    JTextField certificateField;

    // Datos de la localizacion
    private JTextField cityField;
    private JTextField countryField;
    private JTextField notifyAddressesField;
    private JTextField postalCodeField;
    private JTextField provinceField;

    private JCheckBox showFileCheckBox;
    private JCheckBox showPanelCheckBox;
    private JCheckBox deleteOriginalCheckBox;
    private JCheckBox keepOriginalCheck;
    private JCheckBox moveIfNeedToVerifyCheckBox;
    private JPasswordField timestampPasswordField;

    private JRadioButton cardCertRadio;
    private JRadioButton defaultLocationRadio;
    private JRadioButton directoryRadio;
    private JRadioButton askLocationRadio;
    private JTextField directoryField;
    private JTextField timestampUserField;
    private JCheckBox renameCheck;
    private JTextField senderNameField;

    /**
     * Writes the panel's controls into the settings and, when asked, saves them to the configuration file.
     */
    private void saveSettings(boolean showConfirmDialog) {
        // error starts true and is set to false on each failed check, so true means every check so
        // far passed. The location block and the final dialog both branch on it.
        boolean error = true;
        boolean confirm = true;
        String errorMsg = "";
        // Any unchecked exception in here skips everything after it. Examples are a missing key
        // making getProperty return null, a non-numeric sello_tiempo, or an empty combo. The
        // exception is only printed: no later settings are applied, no dialog appears and nothing
        // is written to file.
        try {

            // Si la firma CA es xades?
            // Se activan xades
            if (settings.getProperty("formato_firmaCA").equals("xades")) {

                if (pkcs7Radio.isSelected()) {

                    settings.setProperty("formato_firmaCA", "pkcs7");

                    // Si todo es a ficheros ind?
                    if (individualFileCheck.isSelected()) {
                        settings.setProperty("archivo_ind", "true");
                    } else {
                        settings.setProperty("archivo_ind", "false");
                    }

                    // Todo a un un fichero?
                } else {

                    if (individualFileCheck.isSelected()) {
                        settings.setProperty("archivo_ind", "true");
                    } else {
                        settings.setProperty("archivo_ind", "false");
                    }
                    settings.setProperty("formato_firmaCA", "xades");
                }

                // In the XAdES branch, XL and force-attached are written whichever signature
                // format radio is selected.
                if (xadesXlCheckBox.isSelected()) {
                    settings.setProperty("signatureformatxl", "true");
                } else {
                    settings.setProperty("signatureformatxl", "false");
                }

                if (forceAttachedCheckBox.isSelected()) {
                    settings.setProperty("signatureforceattached", "true");
                } else {
                    settings.setProperty("signatureforceattached", "false");
                }

            } else if (settings.getProperty("formato_firmaCA").equals("pkcs7")) {

                // Si firma CA es pck07
                if (xadesRadio.isSelected()) {
                    // Todo a un un fichero?
                    if (individualFileCheck.isSelected()) {
                        settings.setProperty("archivo_ind", "true");
                    } else {
                        settings.setProperty("archivo_ind", "false");
                    }
                    // Todo a un fichero xades
                    settings.setProperty("formato_firmaCA", "xades");
                    if (xadesXlCheckBox.isSelected()) {
                        settings.setProperty("signatureformatxl", "true");
                    } else {
                        settings.setProperty("signatureformatxl", "false");
                    }
                } else {
                    // se activa pkcs7
                    settings.setProperty("formato_firmaCA", "pkcs7");
                    // escoge la opcion de fichero individual
                    if (individualFileCheck.isSelected()) {
                        // Writing only on a change gives the same result as always writing the
                        // checkbox state.
                        if (!Boolean.valueOf(settings.getProperty("archivo_ind")).booleanValue()) {
                            settings.setProperty("archivo_ind", "true");
                        }
                    } else {
                        if (Boolean.valueOf(settings.getProperty("archivo_ind")).booleanValue()) {
                            settings.setProperty("archivo_ind", "false");
                        }
                    }
                }

                if (xadesXlCheckBox.isSelected()) {
                    settings.setProperty("signatureformatxl", "true");
                } else {
                    settings.setProperty("signatureformatxl", "false");
                }

                if (forceAttachedCheckBox.isSelected()) {
                    settings.setProperty("signatureforceattached", "true");
                } else {
                    settings.setProperty("signatureforceattached", "false");
                }
            }

            // This runs after the formato_firmaCA block above and overwrites its value. Choosing
            // the PDF format stores an empty formato_firmaCA. On the next save that empty value
            // matches neither "xades" nor "pkcs7", so the XL, force-attached and individual-file
            // flags are then left as stored.
            if (antFormatRadio.isSelected()) {
                settings.setProperty("formato_firmaPDF", "ant");

                if (pkcs7Radio.isSelected()) {
                    settings.setProperty("formato_firmaCA", "pkcs7");
                } else {// xadesRadio
                    settings.setProperty("formato_firmaCA", "xades");
                }

            } else {
                settings.setProperty("formato_firmaPDF", "pdf");
                settings.setProperty("formato_firmaCA", "");
            }

            if (imagePathField.getText() != null && StringUtils.isEmpty(imagePathField.getText())) {
                settings.setProperty("rutaImagenPDF", imagePathField.getText());
            } else {
                settings.setProperty("rutaImagenPDF", imagePathField.getText());
            }

            // A ticked box with an empty path leaves incluirImagenPDF unchanged. Only an unticked
            // box forces it to "false".
            if (includeImageCheck.isSelected() && imagePathField.getText() != null
                    && !imagePathField.getText().equalsIgnoreCase("")) {
                settings.setProperty("incluirImagenPDF", "true");
                settings.setProperty("rutaImagenPDF", imagePathField.getText());
            } else if (!includeImageCheck.isSelected()) {
                settings.setProperty("incluirImagenPDF", "false");
            }

            if (ltvCheckBox.isSelected()) {
                settings.setProperty("signatureformatltv", "true");
            } else {
                settings.setProperty("signatureformatltv", "false");
            }

            if (renameCheck.isSelected()) {
                settings.setProperty("renombrarFicheroFirmadoPDF", "true");
            } else {
                settings.setProperty("renombrarFicheroFirmadoPDF", "false");
            }

            if (allPagesCheckBox.isSelected()) {
                settings.setProperty("applysignaturewidgetallpages", "true");
            } else {
                settings.setProperty("applysignaturewidgetallpages", "false");
            }

            if (timestampCheck.isSelected()) {

                // The || short-circuits, so parseInt runs only on a non-empty value. Any other
                // non-numeric text throws NumberFormatException and aborts the save.
                if (settings.getProperty("sello_tiempo").equals("")
                        || Integer.parseInt(settings.getProperty("sello_tiempo")) != timestampServerCombo
                                .getSelectedIndex()) {
                    settings.setProperty("sello_tiempo", String.valueOf(timestampServerCombo.getSelectedIndex()));
                }

                // getSelectedItem returns null when the combo has no selection, and toString then
                // throws.
                settings.setProperty("autority_timestamp",
                        toProviderCode(timestampServerCombo.getSelectedItem().toString()));

                String authority2 = toProviderCode(timestampServerCombo.getSelectedItem().toString());
                String user2 = settings.getProperty("user_timestamp");
                String password2 = settings.getProperty("password_timestamp");
                String authType = settings.getProperty("authentify_timestamp_type");

                if (timestampAuthCheck.isSelected()) {

                    if (certificateRadioButton.isSelected()) {
                        String certificateName = certificateField.getText();
                        String certPassword = new String(certificatePasswordField.getPassword());

                        if (!certificateName.equals("")) {
                            settings.setProperty("authentify_timestamp", "true");
                            storeTimestampSettings(authority2, certificateName, certPassword, user2, password2,
                                    authType, "authentify_timestamp_certificate_type");

                        } else {
                            settings.setProperty("authentify_timestamp", "false");
                            storeTimestampSettings(authority2, certificateName, certPassword, user2, password2,
                                    authType, "authentify_timestamp_certificate_type");
                        }

                    } else {

                        if (timestampUserPasswordRadio.isSelected()) {
                            String userName = timestampUserField.getText();
                            String password3 = new String(timestampPasswordField.getPassword());

                            if (!userName.equals("")) {
                                settings.setProperty("authentify_timestamp", "true");
                                storeTimestampSettings(authority2, userName, password3, user2, password2, authType,
                                        "authentify_timestamp_user_password_type");

                            } else {
                                settings.setProperty("authentify_timestamp", "false");
                                storeTimestampSettings(authority2, userName, password3, user2, password2, authType,
                                        "authentify_timestamp_user_password_type");

                            }
                        }
                    }
                    // While the auth check is selected, this runs after both radio branches. The
                    // flag therefore ends as "true" even when the name field was empty or neither
                    // radio was selected.
                    settings.setProperty("authentify_timestamp", "true");
                } else {
                    settings.setProperty("authentify_timestamp", "false");
                    storeTimestampSettings(authority2, "", "", user2, password2, authType, "");
                }
            } else {
                // Only a non-empty sello_tiempo is cleared. When it is already empty,
                // authentify_timestamp keeps whatever value it had.
                if (!settings.getProperty("sello_tiempo").equals("")) {
                    settings.setProperty("sello_tiempo", "");
                    settings.setProperty("authentify_timestamp", "false");
                }

            }

            if (checkProductionPlaceCheckBox.isSelected()) {
                settings.setProperty("enablesignaturelocation", "true");
                settings.setProperty("pdfsignaturelocation", locationField.getText());
                settings.setProperty("signaturelocationcity", cityField.getText());
                settings.setProperty("signaturelocationprovince", provinceField.getText());
                settings.setProperty("signaturelocationpostalcode", postalCodeField.getText());
                settings.setProperty("signaturelocationcountry", countryField.getText());

            } else {
                settings.setProperty("enablesignaturelocation", "false");

            }
            // This inner try lets a failure in the commitments section be logged while the rest of
            // the save continues. Sections outside such a try abort the whole save instead.
            try {
                if (commitmentsCheck.isSelected()) {
                    settings.setProperty("enablesignaturecommitments", "true");
                    settings.setProperty("pdfsignaturereason", reasonField.getText());
                    settings.setProperty("signaturecommitmenttype",
                            String.valueOf(commitmentTypeCombo.getSelectedIndex()));
                    settings.setProperty("signaturecommitmentcomment", commitmentCommentArea.getText());
                } else {
                    settings.setProperty("enablesignaturecommitments", "false");
                }
            } catch (Exception e) {
                logger.error2("[saveSignatureCommitments] Error al guardar panel de acuerdos de firma", e);
            }

            try {
                if (contactInfoCheckBox.isSelected()) {
                    settings.setProperty("enablesignaturepdfcontactinfo", "true");
                    settings.setProperty("pdfsignaturecontactinfo", contactInfoField.getText());
                } else {
                    settings.setProperty("enablesignaturepdfcontactinfo", "false");
                }
            } catch (Exception e) {
                logger.error2("[saveSignaturePDFContactInfo] Error al guardar informacion de contacto de firma pdf", e);
            }

            // tipo_certificado codes as used below: 1 card, 2 Windows store, 3 P12 file, 4
            // application. Each transition first checks the type currently stored, then the
            // selected radio. certBase64 holds the Base64 of the certificate's DER encoding. Card
            // and application targets clear both certBase64 and ruta_certP12.
            if (settings.getProperty("tipo_certificado").equals("1")) { // Tarjeta
                if (windowsCertRadio.isSelected()) {// Tarjeta->Windows
                    if (certificate != null) {
                        try {
                            // The type is written before getEncoded runs. If encoding throws, the
                            // type has already changed, certBase64 keeps its previous value, and
                            // error stays true.
                            settings.setProperty("tipo_certificado", "2");
                            settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));
                            settings.setProperty("ruta_certP12", "");
                            if (certificateAlias2 != null) {
                                settings.setProperty("windowsrepository", certificateAlias2);
                            }

                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        error = false;
                        // errorMsg keeps only the most recent failure message. A later failure in
                        // the keep-original block replaces this one.
                        errorMsg = messages.getString("CertValid");
                    }
                } else if (p12CertRadio.isSelected()) {// Tarjeta->P12
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "3");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }
                } else if (applicationCertRadioButton.isSelected()) {// Tarjeta->Application
                    settings.setProperty("tipo_certificado", "4");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                }

            } else if (settings.getProperty("tipo_certificado").equals("2")) {// Windows
                // In the Windows branch the alias is written before the radio is inspected, so it
                // is stored whichever target type is chosen.
                if (certificateAlias2 != null) {
                    settings.setProperty("windowsrepository", certificateAlias2);
                }
                if (cardCertRadio.isSelected()) {
                    settings.setProperty("tipo_certificado", "1");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (p12CertRadio.isSelected()) {
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "3");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }

                } else if (applicationCertRadioButton.isSelected()) {
                    settings.setProperty("tipo_certificado", "4");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (windowsCertRadio.isSelected()) {
                    if (certificate != null) {
                        try {
                            settings.setProperty("tipo_certificado", "2");
                            settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));
                            if (certificateAlias2 != null) {
                                settings.setProperty("windowsrepository", certificateAlias2);
                            }
                            settings.setProperty("ruta_certP12", "");
                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertValid");
                    }
                }
            } else if (settings.getProperty("tipo_certificado").equals("3")) {// P12
                if (windowsCertRadio.isSelected()) {// P12->Windows
                    if (certificate != null) {
                        try {
                            settings.setProperty("tipo_certificado", "2");
                            settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));
                            settings.setProperty("ruta_certP12", "");
                            if (certificateAlias2 != null) {
                                settings.setProperty("windowsrepository", certificateAlias2);
                            }

                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertValid");
                    }
                } else if (cardCertRadio.isSelected()) {// P12->Card
                    settings.setProperty("tipo_certificado", "1");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (applicationCertRadioButton.isSelected()) {// p12->Application
                    settings.setProperty("tipo_certificado", "4");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (p12CertRadio.isSelected()) {// P12->P12
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "3");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }
                }
            } else if (settings.getProperty("tipo_certificado").equals("4")) { // Application
                if (windowsCertRadio.isSelected()) {// Application ->Windows
                    if (certificate != null) {
                        try {
                            settings.setProperty("tipo_certificado", "2");
                            settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));
                            settings.setProperty("ruta_certP12", "");
                            if (certificateAlias2 != null) {
                                settings.setProperty("windowsrepository", certificateAlias2);
                            }

                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertValid");
                    }
                } else if (cardCertRadio.isSelected()) {// Application->Card
                    settings.setProperty("tipo_certificado", "1");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (p12CertRadio.isSelected()) {// Application->P12
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "3");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }
                } else if (applicationCertRadioButton.isSelected()) {// application->application
                    // Staying on type 4 requires both a P12 path and a loaded certificate, and the
                    // path is stored. Moving to 4 from any other type clears the path and
                    // certBase64 instead.
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "4");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }
                }
            }

            // Si ya hay un error solo se aplica la opcion de preguntar la ubicacion
            if (error && settings.getProperty("tipo_ubicacion").equals("1")) {
                if (directoryRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "2");
                    // directoryPath stays null until a folder is picked. Switching to directory
                    // mode without one is a failure, though tipo_ubicacion has already been set to
                    // 2.
                    if (directoryPath != null) {
                        settings.setProperty("ruta_directorio", directoryPath);
                    } else {
                        error = false;
                        errorMsg = messages.getString("CorrectFolder");
                    }
                } else if (askLocationRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "3");
                }
            } else if (error && settings.getProperty("tipo_ubicacion").equals("2")) {
                if (defaultLocationRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "1");
                    settings.setProperty("ruta_directorio", "");
                } else if (askLocationRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "3");
                    settings.setProperty("ruta_directorio", "");
                } else {
                    // In directory mode the text field, not directoryPath, supplies the folder. An
                    // empty field only counts as a failure when the stored path is also empty.
                    if (!directoryField.getText().equals(settings.getProperty("ruta_directorio"))) {
                        settings.setProperty("ruta_directorio", directoryField.getText());
                    } else if (directoryField.getText().equals("")
                            && directoryField.getText().equals(settings.getProperty("ruta_directorio"))) {
                        error = false;
                        errorMsg = messages.getString("NoDirectorioVacio");
                    }
                }

            } else if (error && settings.getProperty("tipo_ubicacion").equals("3")) {
                if (defaultLocationRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "1");
                } else if (directoryRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "2");
                    if (directoryPath != null) {
                        settings.setProperty("ruta_directorio", directoryPath);
                    } else {
                        error = false;
                        errorMsg = messages.getString("CorrectFolder");
                    }
                }
            } else if (askLocationRadio.isSelected()) {
                settings.setProperty("tipo_ubicacion", "3");
                settings.setProperty("ruta_directorio", "");
            }

            // The cast boxes the boolean so toString gives "true" or "false".
            settings.setProperty("guardarfirmadocarpetaoriginal",
                    ((Boolean) saveSignedFolderStructureCheckBox.isSelected()).toString());

            if (Boolean.valueOf(settings.getProperty("check_original")).booleanValue()) {
                if (keepOriginalCheck.isSelected()) {
                    // If no folder was picked this session, the stored rutaoriginal is copied into
                    // lastName rather than written back. An empty stored value is a failure.
                    if (lastName != null) {
                        settings.setProperty("rutaoriginal", lastName);
                    } else {
                        if (!settings.getProperty("rutaoriginal").equals("")) {
                            lastName = settings.getProperty("rutaoriginal");
                        } else {
                            error = false;
                            errorMsg = messages.getString("CorrectFoldertoSave");
                        }
                    }
                } else {
                    // Unticking keep-original clears both the flag and the stored folder.
                    settings.setProperty("check_original", "false");
                    settings.setProperty("rutaoriginal", "");
                }

                settings.setProperty("guardaroriginalcarpetaoriginal",
                        ((Boolean) copyOriginalFolderStructureCheckBox.isSelected()).toString());

            } else {
                if (keepOriginalCheck.isSelected()) {
                    settings.setProperty("check_original", "true");
                    if (lastName != null) {
                        settings.setProperty("rutaoriginal", lastName);
                    } else {
                        error = false;
                        errorMsg = messages.getString("CorrectFoldertoSave");
                    }
                }
            }

            // Like mostrar_archivo and mostrar_panel below, this writes only when the stored value
            // differs from the checkbox, so the end value always matches the checkbox.
            if (Boolean.valueOf(settings.getProperty("originalconfirmado")).booleanValue()) {
                if (!moveIfNeedToVerifyCheckBox.isSelected()) {
                    settings.setProperty("originalconfirmado", "false");

                }
            } else {
                if (moveIfNeedToVerifyCheckBox.isSelected()) {
                    settings.setProperty("originalconfirmado", "true");
                }
            }

            if (deleteOriginalCheckBox.isSelected()) {
                settings.setProperty("borraroriginal", "true");
            } else {
                settings.setProperty("borraroriginal", "false");

            }

            if (Boolean.valueOf(settings.getProperty("mostrar_archivo")).booleanValue()) {
                if (!showFileCheckBox.isSelected()) {
                    settings.setProperty("mostrar_archivo", "false");
                }
            } else {
                if (showFileCheckBox.isSelected()) {
                    settings.setProperty("mostrar_archivo", "true");
                }
            }

            if (Boolean.valueOf(settings.getProperty("mostrar_panel")).booleanValue()) {
                if (!showPanelCheckBox.isSelected()) {
                    settings.setProperty("mostrar_panel", "false");
                }
            } else {
                if (showPanelCheckBox.isSelected()) {
                    settings.setProperty("mostrar_panel", "true");
                }
            }

            if (checkDniBox.isSelected()) {
                settings.setProperty("checkdniform", "true");
            } else {
                settings.setProperty("checkdniform", "false");

            }

            if (checkSignerCert.isSelected()) {
                settings.setProperty("checksignercert", "true");
            } else {
                settings.setProperty("checksignercert", "false");

            }

            if (notificationCheckBox.isSelected()) {
                settings.setProperty("firmarConNotificacion", "true");
            } else {
                settings.setProperty("firmarConNotificacion", "false");

            }
            if (enableGroupCheck.isSelected()) {
                settings.setProperty("enablenotifyaddresses", "true");
                settings.setProperty("direccionesnotificacion", notifyAddressesField.getText());
            } else {
                settings.setProperty("enablenotifyaddresses", "false");
                settings.setProperty("direccionesnotificacion", "");
            }

            if (addNoticeCheckBox.isSelected()) {
                settings.setProperty("enablenotifytext", "true");
                settings.setProperty("textonotificacion", commentArea.getText());
            } else {
                settings.setProperty("enablenotifytext", "false");
                settings.setProperty("textonotificacion", "");
            }

            if (!senderNameField.getText().equals("")) {
                settings.setProperty("sender_name", senderNameField.getText());
            } else {
                settings.setProperty("sender_name", "");
            }

            // With showConfirmDialog false, the settings object is changed in memory but nothing
            // is written to file. No reload or message happens either.
            if (showConfirmDialog) {

                if (error == false) {
                    JOptionPane.showMessageDialog(null,
                            messages.getString("doNotSave") + errorMsg + " ", messages.getString("aviso"),
                            JOptionPane.INFORMATION_MESSAGE);
                    // On a failed check the message is shown and loadSettings(true) runs. The file
                    // is not written, even though settings already holds the values changed above.
                    loadSettings(true);

                } else {
                    // showConfirmDialog returns 1 (NO_OPTION) only for "No". Closing the dialog
                    // returns CLOSED_OPTION (-1), which leaves confirm true, so the file is still
                    // written.
                    if (JOptionPane.showConfirmDialog(null, messages.getString("saveChanges"),
                            messages.getString("aviso"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == 1) {

                        confirm = false;

                    }

                    if (confirm) {
                        try {
                            // Preparo el nombre del fichero
                            // de configuracion
                            String installDir;
                            // Elegir el directorio de configuracion segun la ubicacion alternativa
                            if (InitConfig.alternateConfigLocation) {
                                installDir = InitConfig.getConfDir();
                            } else {
                                installDir = InitConfig.getInstallConfDir();
                            }

                            // Ruta del fichero de configuracion
                            String configPath = FileUtils.resolve(installDir, configFileName);

                            File file = new File(configPath);
                            FileOutputStream fos = new FileOutputStream(file);
                            // Properties.store writes a comment line for the empty comment plus a
                            // timestamp line. Values are stored in ISO 8859-1 with escapes. The
                            // whole file is replaced.
                            settings.store(fos, "");
                            // Cierro el fichero
                            fos.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
