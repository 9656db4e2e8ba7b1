package com.valnomex.esigna.signer.gui;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.product.config.Config;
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

/**
 * This panel edits the signer's Properties from its controls and can save them to
 * Signa.properties. Each option maps to one property key, mostly stored as the text "true" or
 * "false".
 */
public class SignerWizardPanel extends JPanel {
    /**
     * This field must be non-null, and it should contain formato_firmaCA, sello_tiempo,
     * tipo_certificado and tipo_ubicacion before storeProperties runs.
     */
    private Properties signa_defecto;
    
    public static String FICH_CONF = "Signa.properties";
    /**
     * pathp12 stays null until a P12 file is chosen. A null value makes the P12 choice fail with
     * CertP12Valid.
     */
    private String pathp12 = null;
    /**
     * pathdir stays null until a destination folder is chosen. A null value makes the directory
     * choice fail with CorrectFolder.
     */
    private String pathdir = null;
    /**
     * pathdirOr stays null until a folder for moving originals is chosen. storeProperties may fill
     * it from the stored rutaoriginal.
     */
    private String pathdirOr = null;

    /**
     * signingCertificate must be set for the Windows-store and P12 choices. Only its encoded form,
     * converted to Base64, is persisted.
     */
    private X509Certificate signingCertificate = null;
    /**
     * selStore is written to windowsrepository only when it is non-null.
     */
    private String selStore;
    
    private static final ResourceBundle messages;
    
    static {
        // The bundle is loaded once at class initialisation. It must contain every key used below,
        // such as CertValid, CertP12Valid, CorrectFolder and saveChanges.
        messages = LanguageFactory.getRsBundle("MessagesGUI");
    }
    
    private JComboBox Autoridades;
    private JCheckBox CHK_Dnie_form;
    private JCheckBox CHK_NoVerifySignCert;
    private JCheckBox CH_ApplyWidgetAllPages;
    private JCheckBox CH_ForceAttached;
    private JCheckBox CH_Image;
    private JCheckBox CH_LTV_Profile;
    private JCheckBox CH_OFolder;
    private JCheckBox CH_PksFile;
    private JCheckBox CH_SFolder;
    private JCheckBox CH_TNotify;
    private JCheckBox CH_TSP_Auth;
    private JCheckBox CH_Tsp;
    private JCheckBox CH_WNotify;
    private JCheckBox CH_XL_Profile;
    private JCheckBox CH_receivers;
    private JRadioButton Cp12;
    private JRadioButton Cwin;
    private JPasswordField PF_TSP_Cert;
    private JRadioButton RB_AppCert;
    private JRadioButton RB_NoPDF;
    private JRadioButton RB_Pkcs7;
    private JRadioButton RB_TSP_Cert;
    private JRadioButton RB_TSP_UserPass;
    private JRadioButton RB_Xades;
    private JTextArea TA_Notify;
    private JTextField TF_PathImage;
    private JTextField TF_TSP_Cert;
    private JTextField T_Destmail;
    private JCheckBox jCheckBox3;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckDeleteOriginal;
    private JCheckBox jCheckMover;
    private JCheckBox jCheckMoverConFirmado;
    private JPasswordField jPsw;
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton2;
    private JRadioButton jRadioButton3;
    private JRadioButton jRadioButton4;
    private JTextField jTextField1;
    private JTextField jTxtUser;
    private JCheckBox jcheckRenamePDF;
    private JTextField senderNameField;

    /**
     * ... procedimientos de almacenamiento en las variables de las cajas de
     * texto ....... .
     */
    private void storeProperties(boolean write) {
        // This copies the panel state into signa_defecto. When write is true and validation
        // passed, it asks for confirmation and stores the file. When write is false it only
        // updates the in-memory properties, and no dialog is shown. Exceptions are printed and
        // never rethrown.
        boolean correcto = true; 
        boolean guarda = true;
        String razon = "";
        try {
            // Caso en el que el formato de firma que tenemos seleccionado es
            // XADES
            if (signa_defecto.getProperty("formato_firmaCA").equals("xades")) {
                if (RB_Pkcs7.isSelected()) // El usuario desea que sea PKCS7
                {
                    signa_defecto.setProperty("formato_firmaCA", "pkcs7"); // Establecemos en PKCS7
                    // Comprobamos el estado del archivo indg: true si el usuario lo ha pedido,
                    // false si no
                    if (CH_PksFile.isSelected()) {
                        signa_defecto.setProperty("archivo_ind", "true");
                    } else {
                        signa_defecto.setProperty("archivo_ind", "false");
                    }
                } else {
                    if (CH_PksFile.isSelected()) {
                        signa_defecto.setProperty("archivo_ind", "true");
                    } else {
                        signa_defecto.setProperty("archivo_ind", "false");
                    }
                    signa_defecto.setProperty("formato_firmaCA", "xades");
                }
                // These two keys are refreshed only while the stored format is "xades" or "pkcs7".
                if(CH_XL_Profile.isSelected()) {
                    signa_defecto.setProperty("signatureformatxl", "true");
                } else {
                    signa_defecto.setProperty("signatureformatxl", "false");
                }
                if (CH_ForceAttached.isSelected()) {
                    signa_defecto.setProperty("signatureforceattached", "true");
                }else {
                    signa_defecto.setProperty("signatureforceattached", "false");
                }
            } // Caso en el que el formato de firma que tenemos seleccionado es PKCS7
            else if (signa_defecto.getProperty("formato_firmaCA").equals("pkcs7")) {
                if (RB_Xades.isSelected()) // Si el usuario desea que sea XADES
                {
                    if (CH_PksFile.isSelected()) {
                        signa_defecto.setProperty("archivo_ind", "true");
                    } else {
                        signa_defecto.setProperty("archivo_ind", "false");
                    }
                    signa_defecto.setProperty("formato_firmaCA", "xades");
                    if (CH_XL_Profile.isSelected()) {
                        signa_defecto.setProperty("signatureformatxl", "true");
                    } else {
                        signa_defecto.setProperty("signatureformatxl", "false");
                    }
                } else {
                    // Establecemos PKCS7
                    signa_defecto.setProperty("formato_firmaCA", "pkcs7");
                    // These nested checks set archivo_ind to match CH_PksFile, touching it only
                    // when the value differs.
                    if (CH_PksFile.isSelected()) { 
                        // Se comprueba si el archivo .pks es solicitado
                        if (!Boolean.valueOf(signa_defecto.getProperty("archivo_ind"))) {
                            // Si la opcion del archivo .pks no estaba activa, se activa
                            signa_defecto.setProperty("archivo_ind", "true");
                        }
                    } else {
                        // En caso contrario, si la opcion del archivo .pks estaba activa, se desactiva
                        if (Boolean.valueOf(signa_defecto.getProperty("archivo_ind"))) {
                            signa_defecto.setProperty("archivo_ind", "false");
                        }
                    }
                }
                if(CH_XL_Profile.isSelected()) {
                    signa_defecto.setProperty("signatureformatxl", "true");
                } else {
                    signa_defecto.setProperty("signatureformatxl", "false");
                }
                if (CH_ForceAttached.isSelected()) {
                    signa_defecto.setProperty("signatureforceattached", "true");
                } else {
                    signa_defecto.setProperty("signatureforceattached", "false");
                }
            }
            // Caso en el que se indica que no se genere PDF único
            if (RB_NoPDF.isSelected()) {
                // Formato de firma PDF "ant", con PKCS7 o XADES segun la seleccion
                signa_defecto.setProperty("formato_firmaPDF", "ant");
                // The format radio takes effect only when no single PDF is requested.
                if (RB_Pkcs7.isSelected()) {
                    signa_defecto.setProperty("formato_firmaCA", "pkcs7");
                } else {
                    signa_defecto.setProperty("formato_firmaCA", "xades");
                }
            } else {
                signa_defecto.setProperty("formato_firmaPDF", "pdf");
                // This runs after the signature-format blocks and overrides them: with a single
                // PDF selected, formato_firmaCA is stored as "". On the next call neither the
                // "xades" nor the "pkcs7" branch matches, so archivo_ind, signatureformatxl and
                // signatureforceattached keep their previous values.
                signa_defecto.setProperty("formato_firmaCA", "");
            }
            // Verificamos el campo en el que escribiremos la ruta de la imagen
            if (TF_PathImage.getText() != null && TF_PathImage.getText().isEmpty()) {
                signa_defecto.setProperty("rutaImagenPDF", TF_PathImage.getText());
            } else {
                signa_defecto.setProperty("rutaImagenPDF", TF_PathImage.getText());
            }
            // Se verifica la seleccion de la opcion de usar la imagen
            if (CH_Image.isSelected() && TF_PathImage.getText() != null
                    && !TF_PathImage.getText().equalsIgnoreCase("")) // Comprobación de que el campo
                                                                     // de la imagen no esté vacío
            {
                // La opcion de incluir imagen es incluida en el archivo de propiedades
                signa_defecto.setProperty("incluirImagenPDF", "true");
                // se procede a añadir en el archivo de propiedades la ruta de la imagen
                signa_defecto.setProperty("rutaImagenPDF", TF_PathImage.getText());
            } else if (!CH_Image.isSelected()) // Caso de no usar imagen
            {
                // la opcion de incluir imagen es incluida en el archivo de propiedades
                signa_defecto.setProperty("incluirImagenPDF", "false");
            }
            // Comprobamos el estado del perfil LTV: true si el usuario lo ha pedido,
            // false si no
            if (CH_LTV_Profile.isSelected()) {
                signa_defecto.setProperty("signatureformatltv", "true");
            } else {
                signa_defecto.setProperty("signatureformatltv", "false");
            }
            
            // Comprobamos el estado de la opcion para renombrar el pdf firmado: true si el usuario lo ha pedido,
            // false si no
            if (jcheckRenamePDF.isSelected()) {
                signa_defecto.setProperty("renombrarFicheroFirmadoPDF", "true");
            } else {
                signa_defecto.setProperty("renombrarFicheroFirmadoPDF", "false");
            }
            
            //Comprobamos si se ha establecido que se quiere aplicar la firma de manera visible en todas las paginas
            if (CH_ApplyWidgetAllPages.isSelected()) {
                signa_defecto.setProperty("applysignaturewidgetallpages", "true");
            } else {
                signa_defecto.setProperty("applysignaturewidgetallpages", "false");
            }

            // Comprobación del usuario introduce sello de tiempo en el documento
            if (CH_Tsp.isSelected()) {
                // El campo sello_tiempo guarda el index del combobox de autoridades
                if (signa_defecto.getProperty("sello_tiempo").equals("")
                        || Integer.parseInt(signa_defecto.getProperty("sello_tiempo")) != Autoridades.getSelectedIndex()) {
                    // sello_tiempo stores the combo index as text. For example, the third
                    // authority is stored as "2".
                    signa_defecto.setProperty("sello_tiempo", String.valueOf(Autoridades.getSelectedIndex()));
                }
                // getTSA is called twice with the same selected item. The first result is stored
                // and the second is passed to addTsaAuth.
                signa_defecto.setProperty("autority_timestamp", getTSA(Autoridades.getSelectedItem().toString()));
                String entity = getTSA(Autoridades.getSelectedItem().toString());
                // These are the previously stored values, read before addTsaAuth is called.
                String prop = signa_defecto.getProperty("user_timestamp");
                String pass = signa_defecto.getProperty("password_timestamp");
                String authTypes = signa_defecto.getProperty("authentify_timestamp_type");
                // Si el usuario ha seleccionado el login para el TimeStamp
                if (CH_TSP_Auth.isSelected()) {
                    // Y selecciona como certificado
                    if (RB_TSP_Cert.isSelected()) {
                        String certpath = TF_TSP_Cert.getText();
                        // new String(char[]) never yields null, so only an empty certificate path
                        // sends this to the "false" branch. The same holds for the user name
                        // below.
                        String Passwordfield = new String(PF_TSP_Cert.getPassword());
                        if (!certpath.equals("") && Passwordfield != null) {
                            signa_defecto.setProperty("authentify_timestamp", "true");
                            addTsaAuth(entity, certpath, Passwordfield, prop, pass, authTypes,
                                    "authentify_timestamp_certificate_type");
                        } else {
                            signa_defecto.setProperty("authentify_timestamp", "false");
                            addTsaAuth(entity, certpath, Passwordfield, prop, pass, authTypes,
                                    "authentify_timestamp_certificate_type");
                        }
                    } // Si elige usuario y clave
                    else if (RB_TSP_UserPass.isSelected()) {
                        String Userfield = jTxtUser.getText();
                        String Passwordfield = new String(jPsw.getPassword());
                        // Validamos que el usuario no esté vacío.
                        if (!Userfield.equals("") && Passwordfield != null) {
                            signa_defecto.setProperty("authentify_timestamp", "true");
                            addTsaAuth(entity, Userfield, Passwordfield, prop, pass, authTypes,
                                    "authentify_timestamp_user_password_type");
                        } else {
                            signa_defecto.setProperty("authentify_timestamp", "false"); // No se rellenó el
                                                                                        // usuario
                            addTsaAuth(entity, Userfield, Passwordfield, prop, pass, authTypes,
                                    "authentify_timestamp_user_password_type");
                        }
                    }
                    // Whatever the certificate or user branch above wrote, authentify_timestamp
                    // always ends as "true" while CH_TSP_Auth is ticked. The inner branches still
                    // decide which credentials addTsaAuth receives.
                    signa_defecto.setProperty("authentify_timestamp", "true");

                } // Se ha destildado el checkBox de autenticación
                else {
                    signa_defecto.setProperty("authentify_timestamp", "false");
                    // Turning authentication off still calls addTsaAuth, with an empty credential,
                    // secret and type key.
                    addTsaAuth(entity, "", "", prop, pass, authTypes, "");
                }

            } // El usuario destildó el checkbox, y en el archivo de propiedades anteriormente
              // había un valor
            else if (!signa_defecto.getProperty("sello_tiempo").equals("")) {
                signa_defecto.setProperty("sello_tiempo", "");
                signa_defecto.setProperty("authentify_timestamp", "false");
            }
            // Se pasa a guardar la informacion del pds
            saveSignatureProductionPlace();
            saveSignatureCommitments();
            saveSignaturePDFContactInfo();
            // Caso en el que preguntamos por certificados con el fichero de propiedades
            // cargado y el tipo de certificado es 1
            if (correcto && signa_defecto.getProperty("tipo_certificado").equals("1")) {
                // Si en esta ventana se selecciona el boton para obtener certificados del
                // registro de Windows
                if (Cwin.isSelected()) {
                    // Si el valor tomado de la ventana no es nulo
                    if (signingCertificate != null) {
                        try {
                            // The type codes used here are "1", "2" for the Windows store, "3" for
                            // a P12 file, and "4" for the application certificate.
                            signa_defecto.setProperty("tipo_certificado", "2");
                            signa_defecto.setProperty("certBase64",
                                    Base64.encodeBytes(signingCertificate.getEncoded()));
                            signa_defecto.setProperty("ruta_certP12", "");
                            if (selStore != null)
                                signa_defecto.setProperty("windowsrepository", selStore);
                        } catch (CertificateEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        correcto = false;
                        // correcto only skips the later blocks that test it, such as the location
                        // block. Other settings are still copied from the panel, and razon keeps
                        // only the last failure recorded.
                        razon = messages.getString("CertValid");
                    }

                } // Si en esta ventana se selecciona el botón para obtener certificados de
                  // fichero, y hay ruta
                else if (Cp12.isSelected()) {
                    if (pathp12 != null && signingCertificate != null) {
                        try {
                            signa_defecto.setProperty("tipo_certificado", "3");
                            signa_defecto.setProperty("ruta_certP12", pathp12);
                            signa_defecto.setProperty("certBase64",
                                    Base64.encodeBytes(signingCertificate.getEncoded()));
                        } catch (CertificateEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        correcto = false;
                        razon = messages.getString("CertP12Valid");
                    }
                } else if (RB_AppCert.isSelected()) {
                    // Choosing the application certificate clears the stored path and certificate.
                    signa_defecto.setProperty("tipo_certificado", "4");
                    signa_defecto.setProperty("ruta_certP12", "");
                    signa_defecto.setProperty("certBase64", "");
                }
            } // Caso en el que el fichero fue cargado con certificados del registro de
              // windows
            else if (correcto && signa_defecto.getProperty("tipo_certificado").equals("2")) {
                // windowsrepository is refreshed from selStore before the new certificate type is
                // chosen. It is therefore written even when the user switches away from the
                // Windows store.
                if (selStore != null)
                    signa_defecto.setProperty("windowsrepository", selStore);
                // tipo_certificado pasa a ser 1
                if (jRadioButton1.isSelected()) {
                    signa_defecto.setProperty("tipo_certificado", "1");
                    signa_defecto.setProperty("ruta_certP12", "");
                    signa_defecto.setProperty("certBase64", "");

                } // Si es tipo_certificado P12
                else if (Cp12.isSelected()) {
                    if (pathp12 != null && signingCertificate != null) {
                        try {
                            signa_defecto.setProperty("tipo_certificado", "3");
                            signa_defecto.setProperty("ruta_certP12", pathp12);
                            signa_defecto.setProperty("certBase64",
                                    Base64.encodeBytes(signingCertificate.getEncoded()));
                        } catch (CertificateEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        correcto = false;
                        razon = messages.getString("CertP12Valid");
                    }

                } else if (RB_AppCert.isSelected()) {
                    signa_defecto.setProperty("tipo_certificado", "4");
                    signa_defecto.setProperty("ruta_certP12", "");
                    signa_defecto.setProperty("certBase64", "");
                } else if (Cwin.isSelected()) {
                    if (signingCertificate != null) {
                        try {
                            // tipo_certificado is 2 (windows)
                            signa_defecto.setProperty("tipo_certificado", "2");
                            // set the certificado to be the actual window cert (in string)
                            signa_defecto.setProperty("certBase64",
                                    Base64.encodeBytes(signingCertificate.getEncoded()));
                            if (selStore != null) {
                                signa_defecto.setProperty("windowsrepository", selStore);
                            }
                            signa_defecto.setProperty("ruta_certP12", "");
                        } 
                        catch (CertificateEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        correcto = false;
                        razon = messages.getString("CertValid");
                    }
                }
            }

            // Si el certificado inicial era de archivo y ahora seleccionamos el botón para
            // obtener certificados del registro de Windows
            else if (correcto && signa_defecto.getProperty("tipo_certificado").equals("3")) {
                if (Cwin.isSelected()) {
                    if (signingCertificate != null) {
                        try {
                            // Tipo_certificado pasa a ser del tipo Windows
                            signa_defecto.setProperty("tipo_certificado", "2");
                            // El objeto signingCertificate (que es el certificado seleccionado se transcribe en base64)
                            signa_defecto.setProperty("certBase64",
                                    Base64.encodeBytes(signingCertificate.getEncoded()));
                            // When selecting windows certificate, set to ""
                            signa_defecto.setProperty("ruta_certP12", "");
                            if (selStore != null) {
                                signa_defecto.setProperty("windowsrepository", selStore);
                            }
                        } catch (CertificateEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        correcto = false;
                        razon = messages.getString("CertValid");
                    }
                }
                // tipo_certificado pasa a ser 1
                else if (jRadioButton1.isSelected()) {
                    // Returning to type "1" clears both the P12 path and the stored certificate.
                    signa_defecto.setProperty("tipo_certificado", "1");
                    signa_defecto.setProperty("ruta_certP12", "");
                    signa_defecto.setProperty("certBase64", "");
                } else if (RB_AppCert.isSelected()) {
                    signa_defecto.setProperty("tipo_certificado", "4");
                    signa_defecto.setProperty("ruta_certP12", "");
                    signa_defecto.setProperty("certBase64", "");
                } else if (Cp12.isSelected()) {
                    // tipo_certificado
                    if (pathp12 != null && signingCertificate != null) {
                        try {
                            signa_defecto.setProperty("tipo_certificado", "3");
                            // la ruta_certificado es la ruta al p12
                            signa_defecto.setProperty("ruta_certP12", pathp12);
                            signa_defecto.setProperty("certBase64",
                                    Base64.encodeBytes(signingCertificate.getEncoded()));
                        } catch (CertificateEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        correcto = false;
                        razon = messages.getString("CertP12Valid");
                    }
                }
            } else if (correcto && signa_defecto.getProperty("tipo_certificado").equals("4")) {
                if (Cwin.isSelected()) {
                    if (signingCertificate != null) {
                        try {
                            // Tipo_certificado pasa a ser del tipo Windows
                            signa_defecto.setProperty("tipo_certificado", "2");
                            // El objeto signingCertificate (que es el certificado seleccionado se
                            // transcribe en base64)
                            signa_defecto.setProperty("certBase64",
                                    Base64.encodeBytes(signingCertificate.getEncoded()));

                            // When selecting windows certificate, set to ""
                            signa_defecto.setProperty("ruta_certP12", "");
                            if (selStore != null) {
                                signa_defecto.setProperty("windowsrepository", selStore);
                            }
                        } catch (CertificateEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        correcto = false;
                        razon = messages.getString("CertValid");
                    }
                } else if (jRadioButton1.isSelected()) {
                    signa_defecto.setProperty("tipo_certificado", "1");
                    signa_defecto.setProperty("ruta_certP12", "");
                    signa_defecto.setProperty("certBase64", "");

                } 
                else if (Cp12.isSelected()) {
                    // asignar certificado en base64, y cambiar tipo
                    if (pathp12 != null && signingCertificate != null) {
                        try {
                             signa_defecto.setProperty("tipo_certificado", "3");
                             signa_defecto.setProperty("ruta_certP12", pathp12);
                             signa_defecto.setProperty("certBase64",
                                             Base64.encodeBytes(signingCertificate.getEncoded()));
                        } catch (CertificateEncodingException ex) {
                             ex.printStackTrace();
                        }
                    }
                    else {
                        correcto = false;
                        razon = messages.getString("CertP12Valid");
                    }
                } 
                else if (RB_AppCert.isSelected()) {
                    // This is the only place where choosing the application certificate requires a
                    // P12 path and a selected certificate, and it stores both. Every other path to
                    // type "4" clears ruta_certP12 and certBase64.
                    if (pathp12 != null && signingCertificate != null) {
                        try {
                            signa_defecto.setProperty("tipo_certificado", "4");
                            signa_defecto.setProperty("ruta_certP12", pathp12);
                            signa_defecto.setProperty("certBase64",
                                    Base64.encodeBytes(signingCertificate.getEncoded()));
                        } catch (CertificateEncodingException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        correcto = false;
                        razon = messages.getString("CertP12Valid");
                    }
                }
            }
            // The location codes are "1", "2" for a chosen directory, and "3" for a name derived
            // from the certificate.
            if (correcto && signa_defecto.getProperty("tipo_ubicacion").equals("1")) {
                // solicitar directorio
                if (jRadioButton3.isSelected()) {
                    signa_defecto.setProperty("tipo_ubicacion", "2");
                    if (pathdir != null)
                        signa_defecto.setProperty("ruta_directorio", pathdir);
                    else {
                        correcto = false;
                        razon = messages.getString("CorrectFolder");

                    }
                }
                // Nombre Logico a partir de Certificado
                else if (jRadioButton4.isSelected()) {
                    signa_defecto.setProperty("tipo_ubicacion", "3");
                }
            } // Caso en el que la ubicacion es un directorio
            else if (correcto && signa_defecto.getProperty("tipo_ubicacion").equals("2")) {
                if (jRadioButton2.isSelected()) {
                    // Leaving directory mode clears ruta_directorio.
                    signa_defecto.setProperty("tipo_ubicacion", "1");
                    signa_defecto.setProperty("ruta_directorio", "");
                } else if (jRadioButton4.isSelected()) {
                    signa_defecto.setProperty("tipo_ubicacion", "3");
                    signa_defecto.setProperty("ruta_directorio", "");
                }
                // El caso en que la ruta haya cambiado.
                else if (!jTextField1.getText().equals(signa_defecto.getProperty("ruta_directorio"))) {
                    signa_defecto.setProperty("ruta_directorio", jTextField1.getText());
                }
                // carpeta vacia
                else if (jTextField1.getText().equals("")
                        && jTextField1.getText().equals(signa_defecto.getProperty("ruta_directorio"))) {
                    correcto = false;
                    razon = messages.getString("NoDirectorioVacio");
                }
            } // Nombre Lógico a partir de Certificado seleccionado
            else if (correcto && signa_defecto.getProperty("tipo_ubicacion").equals("3")) {
                if (jRadioButton2.isSelected()) {
                    signa_defecto.setProperty("tipo_ubicacion", "1");
                } else if (jRadioButton3.isSelected()) {
                    signa_defecto.setProperty("tipo_ubicacion", "2");
                    if (pathdir != null)
                        signa_defecto.setProperty("ruta_directorio", pathdir);
                    else {
                        correcto = false;
                        razon = messages.getString("CorrectFolder");
                    }
                }
            } else {
                // A tipo_ubicacion outside "1" to "3" changes only if jRadioButton4 is selected,
                // which moves it to "3". The other radio choices leave it as stored.
                if (jRadioButton4.isSelected()) {
                    signa_defecto.setProperty("tipo_ubicacion", "3");
                    signa_defecto.setProperty("ruta_directorio", "");

                }
            }
            // The stored value is always "true" or "false".
            signa_defecto.setProperty("guardarfirmadocarpetaoriginal",
                    Boolean.valueOf(CH_SFolder.isSelected()).toString());
            // guardaroriginalcarpetaoriginal is written only when check_original was already true.
            // On the first activation below it keeps its old value.
            if (Boolean.valueOf(signa_defecto.getProperty("check_original"))) {
                if (jCheckMover.isSelected()) {
                    if (pathdirOr != null) {
                        signa_defecto.setProperty("rutaoriginal", pathdirOr);
                    } else {
                        // When the move option stays on and no new folder was picked this session,
                        // the stored rutaoriginal is reused. pathdirOr is filled from it, and the
                        // stored value is not rewritten.
                        if (!signa_defecto.getProperty("rutaoriginal").equals("")) {
                            pathdirOr = signa_defecto.getProperty("rutaoriginal");
                        } else {
                            correcto = false;
                            razon = messages.getString("CorrectFoldertoSave");
                        }
                    }
                } else {
                    signa_defecto.setProperty("check_original", "false");
                    signa_defecto.setProperty("rutaoriginal", "");
                }
                signa_defecto.setProperty("guardaroriginalcarpetaoriginal",
                        Boolean.valueOf(CH_OFolder.isSelected()).toString());
            } else {
                if (jCheckMover.isSelected()) {
                    signa_defecto.setProperty("check_original", "true");
                    if (pathdirOr != null) {
                        signa_defecto.setProperty("rutaoriginal", pathdirOr);
                    } else {
                        correcto = false;
                        razon = messages.getString("CorrectFoldertoSave");
                    }
                }
            }
            // As with the toggles below, the key is changed only when the checkbox disagrees with
            // the stored value.
            if (Boolean.valueOf(signa_defecto.getProperty("originalconfirmado"))) {
                if (!jCheckMoverConFirmado.isSelected()) {
                    signa_defecto.setProperty("originalconfirmado", "false");
                }
            } else {
                if (jCheckMoverConFirmado.isSelected()) {
                    signa_defecto.setProperty("originalconfirmado", "true");
                }
            }
            if (jCheckDeleteOriginal.isSelected()) {
                signa_defecto.setProperty("borraroriginal", "true");
            } else {
                signa_defecto.setProperty("borraroriginal", "false");
            }
            // set "abrir archivo tras firmar"
            if (Boolean.valueOf(signa_defecto.getProperty("mostrar_archivo"))) {
                if (!jCheckBox3.isSelected()) {
                    signa_defecto.setProperty("mostrar_archivo", "false");
                }
            } else {
                if (jCheckBox3.isSelected()) {
                    signa_defecto.setProperty("mostrar_archivo", "true");
                }
            }
            // set "Mostrar panel al abrir firmador"
            if (Boolean.valueOf(signa_defecto.getProperty("mostrar_panel"))) {
                if (!jCheckBox4.isSelected()) {
                    signa_defecto.setProperty("mostrar_panel", "false");
                }
            } else {
                if (jCheckBox4.isSelected()) {
                    signa_defecto.setProperty("mostrar_panel", "true");
                }
            }
            // enable-disable dni form verification
            if (CHK_Dnie_form.isSelected()) {
                signa_defecto.setProperty("checkdniform", "true");
            } else {
                signa_defecto.setProperty("checkdniform", "false");
            }
            
            
            // enable-disable signer certificate to validate in server verification
            if (CHK_NoVerifySignCert.isSelected()) {
                signa_defecto.setProperty("checksignercert", "true");
            } else {
                signa_defecto.setProperty("checksignercert", "false");
            }          
            
            // Email notification option
            if (CH_WNotify.isSelected()) {
                signa_defecto.setProperty("firmarConNotificacion", "true");
            } else {
                signa_defecto.setProperty("firmarConNotificacion", "false");
            }
            // Email notification extra addresses
            if (CH_receivers.isSelected()) {
                signa_defecto.setProperty("enablenotifyaddresses", "true");
                // The addresses are stored exactly as typed, with no splitting or validation.
                signa_defecto.setProperty("direccionesnotificacion", T_Destmail.getText());
            } else {
                signa_defecto.setProperty("enablenotifyaddresses", "false");
                signa_defecto.setProperty("direccionesnotificacion", "");
            }
            // Custom email notification text
            if (CH_TNotify.isSelected()) {
                signa_defecto.setProperty("enablenotifytext", "true");
                signa_defecto.setProperty("textonotificacion", TA_Notify.getText());
            } else {
                signa_defecto.setProperty("enablenotifytext", "false");
                signa_defecto.setProperty("textonotificacion", "");
            }
            // sender name for email notifications
            if (!senderNameField.getText().equals("")) {
                signa_defecto.setProperty("sender_name", senderNameField.getText());
            } else {
                signa_defecto.setProperty("sender_name", "");
            }

            if (write) {
                if (correcto) {
                    // Se pide confirmacion antes de guardar

                    if (JOptionPane.showConfirmDialog(null,
                            messages.getString("saveChanges"),
                            messages.getString("aviso"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == 1) {
                        guarda = false;
                    }
                    if (guarda) {
                        try {
                            String filepath = ""; //$NON-NLS-1$
                            // this checks if signa is in multiuser
                            if (Config.multiuser) {
                                filepath = Config.getConfPath();
                            } else {
                                filepath = Config.getConfInstallPath();
                            }
                            // Accede al directorio y al archivo de propiedades Signa.properties
                            filepath = FileToolbox.concatPath(filepath, FICH_CONF);
                            // referencia path a Signa.properties con la clase File.
                            File f = new File(filepath);
                            // Writes the stream
                            FileOutputStream fich_conf = new FileOutputStream(f);
                            // signa_defecto es un objeto de tipo Properties que mantiene el estado
                            // principal del Signa.
                            signa_defecto.store(fich_conf, "");
                            fich_conf.close();
                       } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    // The reason text is appended directly after the doNotSave message.
                    JOptionPane.showMessageDialog(null, messages.getString("doNotSave") + razon + " ",
                            messages.getString("aviso"), JOptionPane.INFORMATION_MESSAGE);
                    // Nothing is written here, but signa_defecto keeps every value set above in
                    // memory. Anything that later stores these properties writes them out.
                    updatePanelData(true); // Actualizar la ventana recargando los datos
                }
            }
 
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
