package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.gui.framework.ActionNotifier;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.desktop.writer.app.InvoiceLogger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import org.w3c.dom.Node;

public class SignerWizardPanel extends JPanel {
    /**
     * Archivo de propiedades del sistema.
     */
    private java.util.Properties signa_defecto;
    /**
     * Marca del producto ESigna.
     */
    private static String PRODUCT_DFIRMA = "dfirma";    
    /**
     * Fichero a firmar.
     */
    private String esignFile;
    /**
     * Ventana principal.
     */
    private eSignaFrame esignaParentw;
    /**
     * Ficheros para cargar datos de ayuda.
     */
    private String[] xmlfiles={"certificados_help","formato_help","opcionesf_help"};
    /**
     * Notificador de eventos.
     */
    private ActionNotifier itemNotifier;

    private static final ResourceBundle messages = LanguageFactory
            .getRsBundle("MessagesGUI");
    /**
     * Número de intentos de firma.
     */
    private int tries = 0;
    /**
     * Propiedades adicionales de firma.
     */
    private HashMap esigProp;
    /**
     * Ruta raiz para situar ficheros.
     */
    private String rootFolder;
    /**
     * Libreria para generar ficheros de log.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(SignerWizardPanel.class
            .getName());

    /**
     * Botón de vista previa.
     */
    private JButton B_Preview;
    /**
     * Botón para buscar la imagen PDF.
     */
    private JButton B_SearchPdfImage;
    /**
     * Activa la opción de imagen PDF.
     */
    private JCheckBox CH_Image;
    /**
     * Activa la opción de fichero PKS.
     */
    private JCheckBox CH_PksFile;
    /**
     * Activa la opción de timestamp.
     */
    private JCheckBox CH_Tsp;
    /**
     * Ruta de imagen PDF.
     */
    private JTextField TF_PathImage;
    /**
     * Radio de certificado de la aplicación.
     */
    private javax.swing.JRadioButton RB_AppCert;
    /**
     * Radio de formato de firma PKCS7.
     */
    private JRadioButton RB_Pkcs7;
    /**
     * Radio de formato de firma XAdES.
     */
    private JRadioButton RB_Xades;
    /**
     * Radio de formato de firma no PDF.
     */
    private JRadioButton RB_NoPDF;
    /**
     * Radio de formato de firma PDF.
     */
    private JRadioButton RB_Pdf;
    /**
     * Botón de selección.
     */
    private javax.swing.JButton jButton1;
    /**
     * These controls have no descriptive comment of their own; their tooltips come from
     * opcionesf_help.
     */
    private javax.swing.JCheckBox jCheckBox3;
    private javax.swing.JCheckBox jCheckBox4;
    private javax.swing.JRadioButton jRadioButton1;
    private javax.swing.JRadioButton jRadioButton2;
    private javax.swing.JRadioButton jRadioButton3;
    private javax.swing.JRadioButton jRadioButton4;
    /**
     * Seleccionar almacén de certificados.
     */
    private javax.swing.JRadioButton Cwin;
    /**
     * Seleccionar pk12.
     */
    private javax.swing.JRadioButton Cp12;
    /**
     * Activa el perfil XL.
     */
    private JCheckBox CH_XL_Profile;
    /**
     * Autoridades para timestamp.
     */
    private JComboBox Autoridades;

    /**
     * Firmar el documento.
     */
    public int Firmar() {
        // 1 means success. -1, -3, -4 and 666 each get their own handling below.
        int resp = 0;
        try {
            // The current panel state is written into signa_defecto first, so the signer built
            // next reads the user's latest choices.
            storeProperties(false);

            //Preparar el firmador con las propiedades actuales
            SignFileProperties sobj = new SignFileProperties(esignaParentw, itemNotifier,
                    signa_defecto);

            sobj.setRootFolder(rootFolder);

            // An empty or null map is not passed on, so in that case the signer keeps its own
            // default extra properties.
            if ((esigProp != null) && !esigProp.isEmpty()) {
                sobj.setEsigProp(esigProp);
            }

            //Deshabilitar avisos para siguientes intentos.
            if (tries == 2) {
                sobj.setNoWarnings(true);
            }

            //Firmar fichero
            SignFileResult result = sobj.signFile(esignFile);

            resp = result.getSignatureResult();

            //Avisos
            if ((resp != 1)) {
                // -1 is the card reader blocked case. Each one adds to tries, and only from the
                // third failure onward does the code switch the store.
                if (resp == -1) {
                    tries++;

                    if (tries > 2) {
                        //Cambiar parámetros de almacén en el caso de error en la firma por bloqueo del lector de tarjetas.                
                        javax.swing.JOptionPane.showMessageDialog(null,
                                messages.getString("CardReaderBlocked2"),
                                messages.getString("config.exit_window_title"),
                                javax.swing.JOptionPane.WARNING_MESSAGE);
                        // The store is switched to the Windows repository and the same file is
                        // signed once more. resp still holds the first attempt's code.
                        signa_defecto.setProperty("windowsrepository", "STORE_WINDOWS");
                        sobj.setSignProperties(signa_defecto);
                        result = sobj.signFile(esignFile);
                    }
                } else if (resp == -3) {
                    log.logApp(InvoiceLogger.getInvoiceLog(result.getSignedFile(),
                            messages.getString("log.explorer.Errorsignfile")));
                    javax.swing.JOptionPane.showMessageDialog(null,
                            messages.getString("signmenuitem.error.certificateselection"),
                            messages.getString("signmenuitem.error.title"),
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                } else if (resp == -4) {
                    log.logApp(InvoiceLogger.getInvoiceLog(result.getSignedFile(),
                            messages.getString("log.explorer.Errorsignfile")));
                    javax.swing.JOptionPane.showMessageDialog(null,
                            messages.getString("signmenuitem.error.format.message"),
                            messages.getString("signmenuitem.error.format.title"),
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                } else if (resp != 666) { //Salvo cancelación.
                    log.logApp(InvoiceLogger.getInvoiceLog(result.getSignedFile(),
                            messages.getString("log.explorer.Errorsignfile")));
                    javax.swing.JOptionPane.showMessageDialog(null,
                            result.getErrorMessage(),
                            messages.getString("signmenuitem.error.title"),
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        } catch (Throwable Th) {
            Th.printStackTrace();
        }

        return resp;
    }

    /**
     * Firmar passes this notifier to the signer, so it should be set before signing.
     */
    public void setItemNotifier(ActionNotifier itemNotifier) {
        this.itemNotifier = itemNotifier;
    }

    /**
     * Guardar propiedades imagen PDF.
     */
    private void saveCheckPdfImage() {
        // When the image option is checked, the stored path is the field's text, or "" if the
        // field is empty. In both cases formato_firmaPDF is set.
        if (CH_Image.isSelected()) {
            if (!TF_PathImage.getText().equals("")) {
                try {
                    signa_defecto.setProperty("incluirImagenPDF", "true");
                    signa_defecto.setProperty("rutaImagenPDF", TF_PathImage.getText());
                    signa_defecto.setProperty("formato_firmaPDF", "formato_firmaPDF");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    signa_defecto.setProperty("incluirImagenPDF", "true");
                    signa_defecto.setProperty("rutaImagenPDF", "");
                    signa_defecto.setProperty("formato_firmaPDF", "formato_firmaPDF");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            signa_defecto.setProperty("incluirImagenPDF", "false");
            signa_defecto.setProperty("rutaImagenPDF", "");
        }
    }

    /**
     * Tratamiento de la ayuda.
     */
    private void cargaAyuda() {
        FileInputStream fichxml;
        byte[] xmlb = null;
        xmlXPathManager xmlpm = null;

        // Each help file is read inside its own try, so a missing or invalid file only leaves its
        // own tooltips unset and does not stop the other files.
        for (int i = 0; i < xmlfiles.length; i++){
            try {
                // The help folder is "help" under the exepath system property, or under the
                // working directory if that property is not set.
                String path = System.getProperty("exepath");

                if (path == null) {
                    path = System.getProperty("user.dir");
                }
                path = FileToolbox.concatPath(path, "help");
                
                // Only these two parent window classes add the "<marca> <pname>" subfolder, built
                // from system properties. Other parents read directly from the help folder.
                if (esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
                        || esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.app.eSignaApplication")) {
                    path = FileToolbox.concatPath(path, System.getProperty("marca")+" "+System.getProperty("pname"));
                }
                path=FileToolbox.concatPath(path, xmlfiles[i] + ".xml");

                fichxml = new FileInputStream(new File(path));
                xmlb = Conversions.getBytesFromInputStream(fichxml);
                xmlpm = new xmlXPathManager(xmlb);

                // The same ids (radiob1, checkbox1, ...) point to different controls in each file,
                // so an id is only meaningful within its own file branch.
                if (xmlfiles[i].equals("certificados_help")) {
                    Node nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob1']");

                    if (nodo != null) {
                        // The text is wrapped in <html> so that Swing renders any markup in the
                        // help text inside the tooltip.
                        jRadioButton1.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob2']");

                    if (nodo != null) {
                        Cwin.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob3']");

                    if (nodo != null) {
                        Cp12.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob4']");

                    if (nodo != null) {
                        RB_AppCert.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }
                } else if (xmlfiles[i].equals("formato_help")) {
                    Node nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob1']");

                    if (nodo != null) {
                        RB_Xades.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob2']");

                    if (nodo != null) {
                        RB_Pkcs7.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob3']");

                    if (nodo != null) {
                        RB_NoPDF.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob4']");

                    if (nodo != null) {
                        RB_Pdf.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='checkbox1']");

                    if (nodo != null) {
                        CH_Tsp.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }
                    
                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='checkbox2']");

                    if (nodo != null) {
                        CH_XL_Profile.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='combobox1']");

                    if (nodo != null) {
                        Autoridades.setToolTipText("<html>" +
                            nodo.getTextContent() + "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='checkbox3']");

                    if (nodo != null) {
                        CH_PksFile.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='checkbox4']");

                    if (nodo != null) {
                        CH_Image.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='textbox1']");

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='textbox2']");

                    if (nodo != null) {
                        TF_PathImage.setToolTipText("<html>" +
                            nodo.getTextContent() + "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='boton1']");

                    if (nodo != null) {
                        B_Preview.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='boton2']");

                    if (nodo != null) {
                        B_SearchPdfImage.setToolTipText("<html>" +
                            nodo.getTextContent() + "</html>");
                    }
                } else if (xmlfiles[i].equals("opcionesf_help")) {
                    Node nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob1']");

                    if (nodo != null) {
                        jRadioButton2.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob2']");

                    if (nodo != null) {
                        jRadioButton3.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob3']");

                    if (nodo != null) {
                        jRadioButton4.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='botonsel']");

                    if (nodo != null) {
                        jButton1.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='checkbox1']");

                    if (nodo != null) {
                        jCheckBox3.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }

                    nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='checkbox2']");

                    if (nodo != null) {
                        jCheckBox4.setToolTipText("<html>" + nodo.getTextContent() +
                            "</html>");
                    }
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                xmlb = null;
                xmlpm = null;
            }
        }
    }
    
    /**
     * Almacenar propiedades de autoridad de sellado de tiempo configuradas.
     */
    private void addTsaAuth(String tsa, String user, String pass, String storedusers, String storedpass, String storedtypes, String type) {
        try {
            // If any of the three stored lists is missing or empty, all three are restarted with
            // just this authority, and any older entries in the other lists are dropped.
            if ((storedusers == null) || storedusers.equals("") ||
                (storedpass == null) || storedpass.equals("") ||
                (storedtypes == null) || storedtypes.equals("")) {
                //Primera entrada
                signa_defecto.setProperty("user_timestamp",
                    tsa.concat(";").concat(user).concat(";").concat("EOF"));
                // The password is stored only in the form returned by StringToolbox.Encrypt, both
                // here and in the update branches.
                signa_defecto.setProperty("password_timestamp",
                    tsa.concat(";").concat(StringToolbox.Encrypt(pass)).concat(";")
                       .concat("EOF"));
                signa_defecto.setProperty("authentify_timestamp_type",
                    tsa.concat(";").concat(type).concat(";").concat("EOF"));
            } else {
                //Ver si existe y actualizarlo si procede
                String[] useritems = storedusers.split(";");
                String[] passitems = storedpass.split(";");
                String[] typeitems = storedtypes.split(";");
                boolean inserted = false;

                // Each list is stored as "name;value;name;value;...;EOF", so the value for a
                // matching name sits at index i + 1. For example, "ACCV;basic;FNMT;cert;EOF"
                // splits into five items; FNMT is found at index 2 and its type is at index 3. The
                // three lists must keep the same layout, because the index found in the types list
                // is also written into the users and passwords lists.
                for (int i = 0; i < typeitems.length; i++) {
                    // The authority name is matched without regard to case, so "accv" updates the
                    // existing "ACCV" entry instead of adding a second one.
                    if (typeitems[i].toLowerCase().equals(tsa.toLowerCase())) {
                        // If either the user or the password is empty, the entry is kept but its
                        // three values are blanked rather than removed, so the positions in all
                        // three lists stay aligned.
                        if (!user.equals("") && !pass.equals("")) {
                            useritems[i + 1] = user;
                            passitems[i + 1] = StringToolbox.Encrypt(pass);
                            typeitems[i + 1] = type;
                        } else {
                            useritems[i + 1] = "";
                            passitems[i + 1] = "";
                            typeitems[i + 1] = "";
                        }
                        inserted = true;

                        break;
                    }
                }

                if (!inserted) {
                    //Añadir la entrada adicional
                    storedusers = storedusers.substring(0,
                            storedusers.indexOf("EOF"));
                    storedpass = storedpass.substring(0,
                            storedpass.indexOf("EOF"));
                    storedtypes = storedtypes.substring(0,
                            storedtypes.indexOf("EOF"));
                    signa_defecto.setProperty("user_timestamp",
                        storedusers.concat(tsa).concat(";").concat(user).concat(";")
                                   .concat("EOF"));
                    signa_defecto.setProperty("password_timestamp",
                        storedpass.concat(tsa).concat(";")
                                  .concat(StringToolbox.Encrypt(pass)).concat(";")
                                  .concat("EOF"));
                    signa_defecto.setProperty("authentify_timestamp_type",
                        storedtypes.concat(tsa).concat(";").concat(type).concat(";")
                                   .concat("EOF"));
                } else {
                    //Rehacer lineas
                    storedusers = "";
                    storedpass = "";
                    storedtypes = "";

                    // Every split item is joined back with ";", including the "EOF" item, so a
                    // rebuilt list ends in "EOF;". The indexOf("EOF") lookup used for appending
                    // still finds the marker.
                    for (int j = 0; j < useritems.length; j++) {
                        storedusers = storedusers.concat(useritems[j]).concat(";");
                        storedpass = storedpass.concat(passitems[j]).concat(";");
                        storedtypes = storedtypes.concat(typeitems[j]).concat(";");
                    }

                    signa_defecto.setProperty("user_timestamp", storedusers);
                    signa_defecto.setProperty("password_timestamp", storedpass);
                    signa_defecto.setProperty("authentify_timestamp_type",
                        storedtypes);
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }
    
    /**
     * Inicializar lista de autoridades de sellado de tiempo.
     */
    private void initTsaList() {
        try {
            // The brand is compared without regard to case. The dfirma brand offers only ACCV, and
            // all other brands get the full list.
            if (eSignaConst.MARCA.toLowerCase().equals(PRODUCT_DFIRMA.toLowerCase())) {
                Autoridades.setModel(new DefaultComboBoxModel(new String[] {"ACCV"}));
            } else {
                Autoridades.setModel(new DefaultComboBoxModel(new String[] {
                            "ACCV", "Camerfirma", "Camerfirma TSU2", "Camerfirma TSU 2015 basic", "Camerfirma TSU 2015 cert", "FNMT APE", "FNMT", "GSE", "GSE Peru",
                            "Certicamara"
                        }));
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }
}
