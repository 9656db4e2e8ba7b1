/*
 * Builds and drives a tabbed Swing settings panel for file signing: signature format and
 * timestamp, extended signature attributes, signing certificate, destination and original-file
 * handling, and e-mail notification. All settings live in one Properties object, signa_defecto,
 * read from Signa.properties under the configuration path; updatePanelData copies it into the
 * widgets, the event handlers keep dependent widgets enabled or cleared, and storeProperties
 * copies widget state back, validates it and, when asked, writes the file after a confirmation
 * dialog. Firmar calls storeProperties without writing and hands signa_defecto to
 * SignFileProperties to sign esignFile. The two-argument constructor must run, or loadProperties
 * be called, before any handler that reads signa_defecto, because the no-argument constructor
 * leaves it null. Several static fields and eSignaConst values carry state beyond one panel
 * instance.
 */
package com.valnomex.esigna.signer.gui;
import com.valnomex.esigna.api.gui.framework.ActionNotifier;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.LogToolbox;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import org.jdesktop.layout.GroupLayout;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.gui.components.PasswordDialog;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.components.mail.DInsertData;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.crypto.components.CertificateFilterMask;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.ProviderException;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.util.Base64;
import java.io.FileOutputStream;
import java.security.cert.CertificateEncodingException;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.desktop.writer.app.InvoiceLogger;
import java.io.IOException;
import org.w3c.dom.Node;
import java.awt.Window;
import javax.swing.JToolBar;

/**
 * Per-panel state is held in the instance fields below. The public static flags and
 * eSignaConst.SIGNPWD written here are shared with every other instance and with any code that
 * reads them, so the last panel to load or toggle them wins.
 */
public class SignerWizardPanel extends JPanel {

	/**
	 * Single source and sink of all settings. cargamosPropertiesFirma and loadProperties replace
	 * it with a fresh object, preparePdfUbicator replaces it with the one the viewer returns, and
	 * storeProperties mutates it in place even when validation later fails.
	 */
	private Properties signa_defecto;

	/**
	 * File name joined onto Config.getConfPath() when Config.multiuser is true, otherwise onto
	 * Config.getConfInstallPath(); loadProperties, cargamosPropertiesFirma and storeProperties all
	 * make the same join, so they read and write one file.
	 */
	public static String FICH_CONF = "Signa.properties";

	// Formato en el que se guarda la firma en la CA
	public static final String KEY_FORMCA = "formato_firmaCA";

	// Formato en el que se guarda la firma si es PDF

	public static final String KEY_FORMPDF = "formato_firmaPDF";

	// Valores de los formatos de firma
	public static final String KEY_FORM_XADES = "xades";

	/**
	 * formato_firmaCA holds xades, pkcs7 or the empty string that storeProperties writes when
	 * PDF/PAdES is chosen; formato_firmaPDF holds ant or pdf. The methods below use string
	 * literals equal to these constants rather than the constants, so a changed value here must be
	 * changed in those literals as well.
	 */
	public static final String KEY_FORM_PKCS7 = "pkcs7";

	public static final String KEY_FORM_ANT = "ant";

	public static final String KEY_FORM_PDF = "pdf";

	// Datos de tiempo

	public static final String KEY_AUTORITY_TIMESTAMP = "autority_timestamp";

	/**
	 * authentify_timestamp is stored as true or false by storeProperties and read by
	 * checkLoadTimeStampConfiguration to decide whether stored credentials are restored on load.
	 */
	public static final String KEY_AUTHENTIFY_TIMESTAMP = "authentify_timestamp";

	/**
	 * The type key, like the user and password keys below, holds a ;-separated list built by
	 * addTsaAuth, laid out as name;value pairs closed by EOF; the three lists are read back
	 * together by position.
	 */
	public static final String KEY_AUTHENTIFY_TIMESTAMP_TYPE = "authentify_timestamp_type";

	/**
	 * These two type strings are the values stored in the type list; updateSelectedTsaAuthData
	 * compares against them to decide which credential radio to select, and any other value
	 * unchecks authentication.
	 */
	public static final String KEY_AUTHENTIFY_TIMESTAMP_USER_PASSWORD_TYPE = "authentify_timestamp_user_password_type";

	public static final String KEY_AUTHENTIFY_TIMESTAMP_CERTIFICATE_TYPE = "authentify_timestamp_certificate_type";

	public static final String KEY_AUTHENTIFY_CERT_TIMESTAMP = "authentify_cert_timestamp";

	public static final String KEY_AUTHENTIFY_CERT_PASSWORD_TIMESTAMP = "authentify_cert_password_timestamp";

	public static final String KEY_USER_TIMESTAMP = "user_timestamp";

	public static final String KEY_PASSWORD_TIMESTAMP = "password_timestamp";

	// datos para la firma
	public static final String KEY_STAMP = "sello_tiempo";

	/**
	 * signatureformatxl and signatureformatltv are stored as true or false. The XL and LTV checks
	 * uncheck the matching box when no timestamp is selected, so a stored true only stays checked
	 * on load when sello_tiempo is also set.
	 */
	public static final String KEY_SIGNATURE_FORMAT_XL = "signatureformatxl";

	public static final String KEY_SIGNATURE_FORMAT_LTV = "signatureformatltv";

	/**
	 * tipo_certificado values: 1 is jRadioButton1, 2 is Cwin, 3 is Cp12 with a file, 4 is
	 * RB_AppCert. updatePanelData maps them to radio buttons and storeProperties maps the selected
	 * radio back, using the KEY_OPCION strings as literals.
	 */
	public static final String KEY_TCERT = "tipo_certificado";

	/**
	 * certBase64 holds signingCertificate.getEncoded() as Base64 text from Base64.encodeBytes;
	 * updatePanelData hands its bytes back to ClientCertificate.generateCertificate.
	 */
	public static final String KEY_CERTBASE64 = "certBase64";

	/**
	 * ruta_certP12 is the PKCS#12 path, written for type 3 and when staying on type 4; moves to
	 * types 1 and 2, and to type 4 from another type, store the empty string.
	 */
	public static final String KEY_RCERTP12 = "ruta_certP12";

	/**
	 * tipo_ubicacion values: 1 is jRadioButton2, 2 is jRadioButton3 together with ruta_directorio,
	 * 3 is jRadioButton4; any other stored value loads as jRadioButton4.
	 */
	public static final String KEY_UBIC = "tipo_ubicacion";

	public static final String KEY_OPCION0 = "0";

	public static final String KEY_OPCION1 = "1";

	public static final String KEY_OPCION2 = "2";

	public static final String KEY_OPCION3 = "3";

	public static final String KEY_OPCION4 = "4";

	// Muestra el botón para mover o no
	public static final String KEY_MOVERORIGINAL = "rutaoriginal";

	// Sólo se mueve el original si a la vez se ha firmado con éxito.
	public static final String KEY_MOVERORIGINALCONFIRMADO = "originalconfirmado";

	/**
	 * Booleans are stored as the text true or false and read with Boolean.valueOf, which yields
	 * false for a missing key or any text other than true in any letter case.
	 */
	public static final String KEY_OPCIONTRUE = "true";

	public static final String KEY_OPCIONFALSE = "false";

	public static final String KEY_OPCIONNADA = "";

	public static final String KEY_DEFAULT_PDF_UBICATION = "";

	/**
	 * ruta_directorio is where both folder choosers start; the key must be present, even if empty,
	 * because the handlers call equals on its value directly.
	 */
	public static final String KEY_RDIRECT = "ruta_directorio";

	public static final String KEY_RUTAIMAGENPDF = "rutaImagenPDF";

	/**
	 * ubicacionImagenPDF is filled by the viewer's placement panel through preparePdfUbicator; a
	 * missing or empty value shows the not-configured icon.
	 */
	public static final String KEY_UBICACIONIMAGEN = "ubicacionImagenPDF";

	public static final String KEY_INCLUIRIMAGEN = "incluirImagenPDF";

	public static final String KEY_RENOMBRAR_PDF_A_FIRMADO = "renombrarFicheroFirmadoPDF";

	// Claves para escogerfirma/cancelarfirma

	public static final String KEY_ARCHIND = "archivo_ind";

	public static final String KEY_MOSTARCHIVO = "mostrar_archivo";

	// Sender
	public static final String KEY_SENDERNAME = "sender_name";

	/**
	 * check_original with rutaoriginal controls moving the original file; storeProperties needs a
	 * folder, from jButton5 or from the stored rutaoriginal, whenever moving is on.
	 */
	public static final String KEY_CHECK_ORIGINAL = "check_original";

	// Mostrar el panel inicial
	public static final String KEY_MOSTPANEL = "mostrar_panel";

	// Guardar la password de seguridad del keystore
	public static final String KEY_GUARDARPASS = "guardar_pass";

	// Repositorio windows
	public static final String KEY_WINDOWS_REPOSITORY = "windowsrepository";

	// Borrado del original
	public static final String KEY_DELETE_ORIGINAL = "borraroriginal";

	// Verificación del DNI como el del formulario
	public static final String KEY_CHECK_DNI_FORM = "checkdniform";

	// Validar certificado del firmante
	public static final String KEY_NO_VERIFY_SIGNER_CERTIFICATE = "checksignercert";

	// Opción para firmar con notificación.
	public static final String KEY_FIRMAR_NOTIFICACION = "firmarConNotificacion";

	// Clave para habilitar las opciones de mostrar/almacenar las direcciones de
	// notificación.
	public static final String KEY_CHK_DIRECCIONES_NOTIFICACION = "enablenotifyaddresses";

	/**
	 * The address list is stored exactly as T_Destmail shows it, delimiter included, and emptied
	 * when recipients are disabled.
	 */
	public static final String KEY_DIRECCIONES_NOTIFICACION = "direccionesnotificacion";

	// Clave para habilitar las opciones de mostrar/almacenar el texto de la
	// notificación.
	public static final String KEY_CHK_TEXTO_NOTIFICACION = "enablenotifytext";

	public static final String KEY_TEXTO_NOTIFICACION = "textonotificacion";

	public static final String KEY_SAVE_ORIGINAL_FOLDER = "guardaroriginalcarpetaoriginal";

	public static final String KEY_SAVE_FINAL_FOLDER = "guardarfirmadocarpetaoriginal";

	// Opciones de firma para las localizaciones
	public static final String KEY_CHECK_SIGNATURE_LOCATION_INFO = "enablesignaturelocation";

	public static final String KEY_CHECK_SIGNATURE_COMMITMENTS_INFO = "enablesignaturecommitments";

	public static final String KEY_PDF_SIGNATURE_REASON = "pdfsignaturereason";

	/**
	 * signaturecommitmenttype stores the selected combo index, so its meaning depends on the order
	 * of commitmentComboModel.
	 */
	public static final String KEY_SIGNATURE_COMMITMENT_TYPE = "signaturecommitmenttype";

	public static final String KEY_SIGNATURE_COMMITMENT_COMMENT = "signaturecommitmentcomment";

	public static final String KEY_PDF_SIGNATURE_LOCATION = "pdfsignaturelocation";

	public static final String KEY_SIGNATURE_LOCATION_CITY = "signaturelocationcity";

	public static final String KEY_SIGNATURE_LOCATION_PROVINCE = "signaturelocationprovince";

	public static final String KEY_SIGNATURE_LOCATION_COUNTRY = "signaturelocationcountry";

	public static final String KEY_SIGNATURE_LOCATION_POSTALCODE = "signaturelocationpostalcode";

	/**
	 * Force-attached defaults to true in a newly created settings file, unlike the other signature
	 * flags.
	 */
	public static final String KEY_SIGNATURE_FORCE_ATTACHED = "signatureforceattached";

	public static final String KEY_SIGNATURE_APPLY_WIDGET_ALL_PAGES = "applysignaturewidgetallpages";

	public static final String KEY_CHECK_SIGNATURE_PDF_CONTACT_INFO = "enablesignaturepdfcontactinfo";

	public static final String KEY_PDF_SIGNATURE_CONTACT_INFO = "pdfsignaturecontactinfo";

	// Constantes de los timestamp

	public static final String TSA_CAMERFIRMA = "Camerfirma";

	public static final String TSA_CAMERFIRMA_TSU1 = "Camerfirma TSU1";

	public static final String TSA_CAMERFIRMA_TSU2 = "Camerfirma TSU2";

	public static final String TSA_CAMERFIRMA_TSU2015_BASIC = "Camerfirma TSU 2015 basic";

	public static final String TSA_CAMERFIRMA_TSU2015_CERT = "Camerfirma TSU 2015 cert";

	public static final String TSA_CAMERFIRMA_TEST = "CamerfirmaTest";

	public static final String TSA_ACCV = "ACCV";

	public static final String TSA_FNMT_APE = "FNMT APE";

	public static final String TSA_FNMT = "FNMT";

	public static final String TSA_GSE = "GSE";

	public static final String TSA_CERTICAMARA = "Certicamara";

	public static final String TSA_RENIEC = "Reniec";

	public static final String TSA_GSE_PE = "GSE Peru";

	// Opción de "mostrar archivo"
	public static boolean mostrarArch = false;

	// Opción de "borrar el fichero original al mover el firmado"
	public static boolean borrar = false;

	// Opción de "guardar password"
	public static boolean guardarPass = false;

	// Opción de no mostrar el panel inicial
	public static boolean mostrarPan = false;

	// Constantes de los tipos de almacenes de claves, PKCS12 y PKCS11
	private static final String _KS_PKCS12 = "pkcs12";

	@SuppressWarnings("unused")
	private static final String _KS_PKCS11 = "pkcs11";

	// Nombre del producto
	private static String PRODUCT_DFIRMA = "dfirma";

	// Ruta del fichero p12
	private String pathp12 = null;

	// Ruta del directorio
	private String pathdir = null;

	/**
	 * Destination folder for original files chosen with jButton5; storeProperties writes it to
	 * rutaoriginal and, when it is null, falls back to the stored rutaoriginal or fails
	 * validation.
	 */
	private String pathdirOr = null;

	/**
	 * Path of the file to sign. updatePanelData and its helpers test its lower-cased .pdf suffix
	 * and call equals on it, so it must be set before the panel data loads, as the two-argument
	 * constructor does.
	 */
	private String esignFile;

	/**
	 * Certificate currently chosen, from a Windows store, a PKCS#12 file, the application or the
	 * stored certBase64; storeProperties encodes it into certBase64 and refuses a move to type 2
	 * or 3 while it is null.
	 */
	private X509Certificate signingCertificate = null;

	/**
	 * Set by RB_AppCertActionPerformed on each password outcome; Cp12ActionPerformed declares a
	 * local of the same name, so its outcomes do not reach this field.
	 */
	boolean passerror = false;

	/**
	 * Password typed in the last PasswordDialog: null after cancel, empty input or a failed load,
	 * and the empty string when guardar_pass is false after a successful load.
	 */
	private String passtemp;

	/**
	 * Host frame. The constructor reads rootfolder from it, its class name selects help paths and
	 * certificate fallbacks, and getSignedViewerPanelFromParent may replace it with a nested
	 * frame.
	 */
	private eSignaFrame esignaParentw;

	/**
	 * Chooser kept in a field so the anonymous approve listeners can read getSelectedFile(); the
	 * image and TSA certificate handlers each replace it with a new chooser.
	 */
	private JFileChooser abrir;

	/**
	 * Base names of the three help files; cargaAyuda appends .xml and binds each file's tooltip
	 * ids to a different set of widgets.
	 */
	private String[] xmlfiles = { "certificados_help", "formato_help", "opcionesf_help" };

	/**
	 * HelpSet loaded by jButton3ActionPerformed; a failed load leaves the previous value in place.
	 */
	private HelpSet hs;

	private HelpBroker hb;

	/**
	 * Passed unchanged to SignFileProperties in Firmar; setItemNotifier must be called first for
	 * the signer to receive it.
	 */
	private ActionNotifier itemNotifier;

	/**
	 * Name of the certificate repository chosen in CertificatesDialog, or loaded from
	 * windowsrepository; storeProperties writes it back only when it is non-null.
	 */
	private String selStore;

	/**
	 * Separator for the notification address list in T_Destmail. String.split treats its argument
	 * as a regular expression, and a semicolon has no special meaning there, so splitting and
	 * joining use the same character.
	 */
	private static String ADDRESSES_CHAR_DELIMITER = ";";

	/**
	 * Localized texts for dialogs and certificate summaries; initComponents loads widget labels
	 * through ResourceBundle.getBundle with the same base name instead.
	 */
	private static final ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	/**
	 * Count of -1 results returned by Firmar on this panel. Nothing in this class resets it, so it
	 * accumulates across signing attempts: at 2 the next attempt runs without warnings, and above
	 * 2 a retry with another store follows.
	 */
	private int tries = 0;

	/**
	 * Optional map forwarded to SignFileProperties.setEsigProp only when non-null and non-empty.
	 */
	private HashMap esigProp;

	/**
	 * Static flag set by the lite-product checks: false when the file is not a PDF, which also
	 * hides the panel, and true otherwise.
	 */
	public static boolean NoButtons = true;

	/**
	 * Root folder taken from the host's getParam("rootfolder") and passed to the signer on each
	 * Firmar call.
	 */
	private String rootFolder;

	/**
	 * Timer created the first time the options tab is shown and stopped by the ancestor listener
	 * whenever that tab is hidden.
	 */
	private Timer destinationTimer;

	/**
	 * Six localized commitment labels. Their position, not their text, is saved as
	 * signaturecommitmenttype and restored by index, so reordering them changes the meaning of
	 * stored values. The static messages bundle is already loaded when this instance field is
	 * initialised.
	 */
	private String[] commitmentComboModel = { messages.getString("signerwizard.extended.commitmentcombomodel.prooforigin"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofreception"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofdelivery"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofsender"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofapproval"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofcreation") }; //$NON-NLS-N$

	/**
	 * Logger used by the extended-signature and profile handlers; most other failures in this
	 * class are only printed with printStackTrace.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(SignerWizardPanel.class.getName());

	// Componentes del formulario
	private JComboBox Autoridades;
	private JButton B_Addsender;
	private JButton B_Delsender;
	private JButton B_Preview;
	private JButton B_SearchPdfImage;
	private JButton B_TSP_Cert_Sel;
	private JComboBox CB_Commitments;
	private JCheckBox CHK_Dnie_form;
	private JCheckBox CHK_NoVerifySignCert;
	private JCheckBox CH_ApplyWidgetAllPages;
	private JCheckBox CH_Commitment;
	private JCheckBox CH_Contact;
	private JCheckBox CH_ForceAttached;
	private JCheckBox CH_Image;
	private JCheckBox CH_LTV_Profile;
	private JCheckBox CH_OFolder;
	private JCheckBox CH_PksFile;
	private JCheckBox CH_SFolder;
	private JCheckBox CH_SignatureLocation;
	private JCheckBox CH_TNotify;
	private JCheckBox CH_TSP_Auth;
	private JCheckBox CH_Tsp;
	private JCheckBox CH_WNotify;
	private JCheckBox CH_XL_Profile;
	private JCheckBox CH_receivers;
	private JTextField Cert;
	private JRadioButton Cp12;
	private JRadioButton Cwin;
	private JButton JBClose;
	private JLabel L_City;
	private JLabel L_Comment;
	private JLabel L_Commitment;
	private JLabel L_ConfiguredInfo;
	private JLabel L_Contact;
	private JLabel L_Country;
	private JLabel L_PostalCode;
	private JLabel L_Province;
	private JLabel L_SigLocation;
	private JLabel L_SigReason;
	private JLabel L_SignatureImage;
	private JLabel L_SignatureImageLocation;
	private JLabel L_TSP_Cert;
	private JLabel L_TSP_Pin;
	private ButtonGroup OpcionesUbicacion;
	private JPasswordField PF_TSP_Cert;
	private JPanel P_Certificate;
	private JPanel P_Commitment;
	private JPanel P_Contact;
	private JPanel P_DestinationOptions;
	private JPanel P_ExtendedSignature;
	private JPanel P_Format;
	private JPanel P_Notifications;
	private JPanel P_Original_File;
	private JPanel P_Other_Options;
	private JPanel P_Pdf;
	private JPanel P_SignatureLocation;
	private JPanel P_Timestamp;
	private JPanel PanLog;
	private JPanel PanelCualquierArchivo;
	private JRadioButton RB_AppCert;
	private JRadioButton RB_NoPDF;
	private JRadioButton RB_Pdf;
	private JRadioButton RB_Pkcs7;
	private JRadioButton RB_TSP_Cert;
	private JRadioButton RB_TSP_UserPass;
	private JRadioButton RB_Xades;
	private JScrollPane SC_Comments;
	private JScrollPane SC_Notify;
	private JButton Save;
	private JTextArea TA_Comment;
	private JTextArea TA_Notify;
	private JTextField TFSigLocation;
	private JTextField TFSigReason;
	private JTextField TF_Contact;
	private JTextField TF_PathImage;
	private JTextField TF_TSP_Cert;
	private JTextField T_City;
	private JTextField T_Country;
	private JTextField T_Destmail;
	private JTextField T_PostalCode;
	private JTextField T_Province;
	/**
	 * TipoCertidicado is the ButtonGroup that makes the four certificate radios exclusive;
	 * TipoCertificado, one letter apart, is the JPanel that shows them.
	 */
	private ButtonGroup TipoCertidicado;
	private JPanel TipoCertificado;
	private ButtonGroup TipoFirmaCuArch;
	private ButtonGroup TipoFirmaPDF;
	private ButtonGroup TspSecurity;
	/**
	 * Tab container; tabs are added in initComponents in the order format, extended signature,
	 * certificate, options, notifications, and showVisibleOptions may remove the last one.
	 */
	private JTabbedPane WizardSteps;
	/**
	 * Read-only HTML view that shows the certificate summary built by the selection handlers and
	 * by updatePanelData.
	 */
	private JEditorPane certInfo;
	private JButton jButton1;
	private JButton jButton3;
	private JButton jButton5;
	private JCheckBox jCheckBox3;
	private JCheckBox jCheckBox4;
	private JCheckBox jCheckDeleteOriginal;
	private JCheckBox jCheckMover;
	private JCheckBox jCheckMoverConFirmado;
	private JPanel jPanel2;
	private JPanel jPanel5;
	private JPanel jPanel9;
	private JPasswordField jPsw;
	private JRadioButton jRadioButton1;
	private JRadioButton jRadioButton2;
	private JRadioButton jRadioButton3;
	private JRadioButton jRadioButton4;
	private JScrollPane jScrollPane1;
	private JTextField jTextField1;
	private JTextField jTextMover;
	private JTextField jTxtUser;
	private JCheckBox jcheckRenamePDF;
	private JLabel lblPsw;
	private JLabel lblUser;
	private JPanel panelImagenPDF;
	/**
	 * Starts hidden in initComponents, yet storeProperties still writes its text to sender_name
	 * and updatePanelData fills it from there.
	 */
	private JTextField senderNameField;
	private JLabel senderNameLabel;

	/** Creates new form SignerWizardPanel */
	public SignerWizardPanel() throws Throwable {
		// Widgets are built first because showVisibleOptions and initTsaList act on them.
		// signa_defecto is still null after this constructor, so handlers that read settings need
		// the two-argument constructor or loadProperties.
		initComponents();
		showVisibleOptions();
		initTsaList();
	}

	/** Creates new form SignerWizardPanel */
	public SignerWizardPanel(String value, eSignaFrame parent) throws Throwable {
		// Runs the no-argument constructor, then sets esignFile and the host before
		// updatePanelData, which tests the file suffix and the host class name; cargaAyuda comes
		// last because it also reads the host class name to build help paths.
		this();
		this.esignFile = value;
		this.esignaParentw = parent;
		// Host parameter later passed to the signer as its root folder; a host that returns an
		// empty string, as main's stub does, passes that on.
		this.rootFolder = esignaParentw.getParam("rootfolder"); //$NON-NLS-N$
		updatePanelData(true);
		cargaAyuda();

	}

	/**
	 * Only replaces the path; widgets that depend on the file type keep the state computed for the
	 * previous file, and the next Firmar call signs the new path.
	 */
	public void setEsignFile(String esignFile) {

		this.esignFile = esignFile;

	}

	/**
	 * Stores the map by reference for the next Firmar call, which forwards it only when it is
	 * non-empty.
	 */
	public void setEsigProp(HashMap value) {

		this.esigProp = value;

	}


	/**
	 * Crea y distribuye los componentes de las pestañas del asistente.
	 */
	// Valores de GroupLayout: 1 = LEADING, 2 = TRAILING, 3 = BASELINE;
	// -1 = DEFAULT_SIZE, -2 = PREFERRED_SIZE, 32767 = sin límite.
	// Huecos: 0 = RELATED, 1 = UNRELATED.
private void initComponents()
{
	// Five button groups make each set of radio buttons exclusive: signature format, certificate
	// source, destination, PDF mode and TSA authentication type. Because XAdES and CMS sit in a
	// different group from the PDF radios, RB_Xades stays selected while PDF mode is chosen, and
	// the enable checks take that into account.
	TipoFirmaCuArch = new ButtonGroup();
	TipoCertidicado = new ButtonGroup();
	OpcionesUbicacion = new ButtonGroup();
	TipoFirmaPDF = new ButtonGroup();
	TspSecurity = new ButtonGroup();
	WizardSteps = new JTabbedPane();
	P_Format = new JPanel();
	PanelCualquierArchivo = new JPanel();
	RB_Xades = new JRadioButton();
	RB_Pkcs7 = new JRadioButton();
	CH_PksFile = new JCheckBox();
	CH_ForceAttached = new JCheckBox();
	CH_XL_Profile = new JCheckBox();
	P_Pdf = new JPanel();
	RB_Pdf = new JRadioButton();
	RB_NoPDF = new JRadioButton();
	jcheckRenamePDF = new JCheckBox();
	CH_LTV_Profile = new JCheckBox();
	panelImagenPDF = new JPanel();
	CH_Image = new JCheckBox();
	TF_PathImage = new JTextField();
	L_SignatureImage = new JLabel();
	L_SignatureImageLocation = new JLabel();
	B_Preview = new JButton();
	B_SearchPdfImage = new JButton();
	L_ConfiguredInfo = new JLabel();
	CH_ApplyWidgetAllPages = new JCheckBox();
	P_Timestamp = new JPanel();
	CH_Tsp = new JCheckBox();
	Autoridades = new JComboBox<>();
	CH_TSP_Auth = new JCheckBox();
	RB_TSP_Cert = new JRadioButton();
	RB_TSP_UserPass = new JRadioButton();
	L_TSP_Cert = new JLabel();
	L_TSP_Pin = new JLabel();
	PF_TSP_Cert = new JPasswordField();
	TF_TSP_Cert = new JTextField();
	B_TSP_Cert_Sel = new JButton();
	lblPsw = new JLabel();
	lblUser = new JLabel();
	jTxtUser = new JTextField();
	jPsw = new JPasswordField();
	P_ExtendedSignature = new JPanel();
	P_SignatureLocation = new JPanel();
	L_SigLocation = new JLabel();
	TFSigLocation = new JTextField();
	CH_SignatureLocation = new JCheckBox();
	L_City = new JLabel();
	L_Province = new JLabel();
	L_PostalCode = new JLabel();
	L_Country = new JLabel();
	T_City = new JTextField();
	T_Province = new JTextField();
	T_PostalCode = new JTextField();
	T_Country = new JTextField();
	P_Commitment = new JPanel();
	L_Commitment = new JLabel();
	CB_Commitments = new JComboBox<>();
	L_Comment = new JLabel();
	SC_Comments = new JScrollPane();
	TA_Comment = new JTextArea();
	CH_Commitment = new JCheckBox();
	TFSigReason = new JTextField();
	L_SigReason = new JLabel();
	P_Contact = new JPanel();
	L_Contact = new JLabel();
	CH_Contact = new JCheckBox();
	TF_Contact = new JTextField();
	P_Certificate = new JPanel();
	TipoCertificado = new JPanel();
	Cwin = new JRadioButton();
	Cp12 = new JRadioButton();
	RB_AppCert = new JRadioButton();
	jRadioButton1 = new JRadioButton();
	jPanel2 = new JPanel();
	Cert = new JTextField();
	jScrollPane1 = new JScrollPane();
	certInfo = new JEditorPane();
	P_DestinationOptions = new JPanel();
	PanLog = new JPanel();
	jRadioButton4 = new JRadioButton();
	jRadioButton2 = new JRadioButton();
	jRadioButton3 = new JRadioButton();
	jTextField1 = new JTextField();
	jButton1 = new JButton();
	CH_SFolder = new JCheckBox();
	P_Original_File = new JPanel();
	jCheckMover = new JCheckBox();
	jTextMover = new JTextField();
	jButton5 = new JButton();
	CH_OFolder = new JCheckBox();
	jCheckMoverConFirmado = new JCheckBox();
	jCheckDeleteOriginal = new JCheckBox();
	P_Other_Options = new JPanel();
	jCheckBox3 = new JCheckBox();
	jCheckBox4 = new JCheckBox();
	CHK_Dnie_form = new JCheckBox();
	CHK_NoVerifySignCert = new JCheckBox();
	P_Notifications = new JPanel();
	jPanel9 = new JPanel();
	CH_WNotify = new JCheckBox();
	CH_receivers = new JCheckBox();
	T_Destmail = new JTextField();
	B_Addsender = new JButton();
	B_Delsender = new JButton();
	CH_TNotify = new JCheckBox();
	SC_Notify = new JScrollPane();
	TA_Notify = new JTextArea();
	senderNameLabel = new JLabel();
	senderNameField = new JTextField();
	jPanel5 = new JPanel();
	jButton3 = new JButton();
	Save = new JButton();
	JBClose = new JButton();
	// Bevel type 0 is BevelBorder.RAISED.
	setBorder(BorderFactory.createBevelBorder(0));
	// Tab clicks are forwarded to WizardStepsMouseClicked; tab changes made from the keyboard
	// produce no mouse event and do not reach it.
	WizardSteps.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent evt) {
			SignerWizardPanel.this.WizardStepsMouseClicked(evt);
		}
	});
	ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
	PanelCualquierArchivo.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelCualquierArchivo")));
	TipoFirmaCuArch.add(RB_Xades);
	// XAdES here and the non-PDF mode below are only starting selections; updatePanelData
	// overrides both from the stored formats.
	RB_Xades.setSelected(true);
	RB_Xades.setText("XAdES (XML Advanced Electronic Signature)");
	RB_Xades.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_Xades.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_XadesActionPerformed(evt);
		}
	});
	TipoFirmaCuArch.add(RB_Pkcs7);
	RB_Pkcs7.setText("CMS/CAdES");
	RB_Pkcs7.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_Pkcs7.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_Pkcs7ActionPerformed(evt);
		}
	});
	CH_PksFile.setText(bundle.getString("signer.pkcs7_ind"));
	CH_PksFile.setBorder(null);
	CH_ForceAttached.setText(bundle.getString("WizardGUI.forceattached"));
	CH_ForceAttached.setBorder(null);
	CH_XL_Profile.setText(bundle.getString("signer.format.xades.xl"));
	CH_XL_Profile.setActionCommand("");
	CH_XL_Profile.setBorder(null);
	CH_XL_Profile.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_XL_ProfileActionPerformed(evt);
		}
	});
	GroupLayout PanelCualquierArchivoLayout = new GroupLayout(PanelCualquierArchivo);
	PanelCualquierArchivo.setLayout(PanelCualquierArchivoLayout);
	PanelCualquierArchivoLayout.setHorizontalGroup(PanelCualquierArchivoLayout.createParallelGroup(1)
			.add(PanelCualquierArchivoLayout.createSequentialGroup()
			.add(PanelCualquierArchivoLayout.createParallelGroup(1).add(RB_Xades).add(CH_PksFile)
			.add(CH_ForceAttached).add(RB_Pkcs7).add(CH_XL_Profile)).add(179, 186, 32767)));
	PanelCualquierArchivoLayout.setVerticalGroup(PanelCualquierArchivoLayout.createParallelGroup(1)
			.add(2,
			PanelCualquierArchivoLayout.createSequentialGroup().add(RB_Xades, -2, 15, -2).addPreferredGap(0)
			.add(RB_Pkcs7, -2, 15, -2).add(7, 7, 7).add(CH_XL_Profile).addPreferredGap(0)
			.add(CH_PksFile, -1, 17, 32767).addPreferredGap(0).add(CH_ForceAttached, -1, 17, 32767)));
	P_Pdf.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelArchivoPDF")));
	TipoFirmaPDF.add(RB_Pdf);
	RB_Pdf.setText("PDF/PAdES");
	RB_Pdf.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_Pdf.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_PdfActionPerformed(evt);
		}
	});
	TipoFirmaPDF.add(RB_NoPDF);
	RB_NoPDF.setSelected(true);
	RB_NoPDF.setText(bundle.getString("signer.anteriorPDF"));
	RB_NoPDF.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_NoPDF.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_NoPDFActionPerformed(evt);
		}
	});
	jcheckRenamePDF.setText(bundle.getString("WizardGUI.PanelArchivoPDF.check.rename"));
	jcheckRenamePDF.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	// Rename, image and preview controls start disabled; activarPanelPDF and
	// checkEnableSignatureImagePanel enable them once PDF signing applies.
	jcheckRenamePDF.setEnabled(false);
	CH_LTV_Profile.setText(bundle.getString("signer.format.pdf.ltv"));
	CH_LTV_Profile.setActionCommand("");
	CH_LTV_Profile.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_LTV_ProfileActionPerformed(evt);
		}
	});
	GroupLayout P_PdfLayout = new GroupLayout(P_Pdf);
	P_Pdf.setLayout(P_PdfLayout);
	P_PdfLayout.setHorizontalGroup(P_PdfLayout.createParallelGroup(1)
			.add(P_PdfLayout.createSequentialGroup()
			.add(P_PdfLayout.createParallelGroup(1).add(RB_NoPDF).add(RB_Pdf).add(jcheckRenamePDF)
			.add(P_PdfLayout.createSequentialGroup().addContainerGap().add(CH_LTV_Profile)))
			.addContainerGap(-1, 32767)));
	P_PdfLayout.setVerticalGroup(P_PdfLayout.createParallelGroup(1)
			.add(P_PdfLayout.createSequentialGroup().add(RB_NoPDF).addPreferredGap(0).add(RB_Pdf).addPreferredGap(1)
			.add(CH_LTV_Profile).addPreferredGap(0, 15, 32767).add(jcheckRenamePDF)));
	panelImagenPDF.setBorder(BorderFactory.createTitledBorder("Imagen de la firma"));
	CH_Image.setText(bundle.getString("signer.signatureimage"));
	CH_Image.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	CH_Image.setEnabled(false);
	CH_Image.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_ImageActionPerformed(evt);
		}
	});
	TF_PathImage.setEditable(false);
	L_SignatureImage.setText(bundle.getString("imagen"));
	L_SignatureImageLocation.setText(bundle.getString("signer.signaturewidgetlocation"));
	L_SignatureImageLocation.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	// getResource returns null for a missing image, and new ImageIcon with a null URL throws, so
	// every icon path used in this method must exist on the classpath for the panel to be built.
	B_Preview.setIcon(new ImageIcon(getClass().getResource("/imagenes/move_image_48.png")));
	B_Preview.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	B_Preview.setEnabled(false);
	B_Preview.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_PreviewActionPerformed(evt);
		}
	});
	B_SearchPdfImage.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png")));
	B_SearchPdfImage.setEnabled(false);
	B_SearchPdfImage.setMaximumSize(new Dimension(32, 32));
	B_SearchPdfImage.setMinimumSize(new Dimension(32, 32));
	B_SearchPdfImage.setPreferredSize(new Dimension(32, 32));
	B_SearchPdfImage.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_SearchPdfImageActionPerformed(evt);
		}
	});
	// Starting icon for the placement indicator; checkConfiguredSignatureImagesLocation swaps icon
	// and tooltip according to ubicacionImagenPDF.
	L_ConfiguredInfo.setIcon(new ImageIcon(getClass().getResource("/imagenes/eliminar16.gif")));
	CH_ApplyWidgetAllPages.setText(bundle.getString("signer.signaturewidgetallpages.title"));
	CH_ApplyWidgetAllPages.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	GroupLayout panelImagenPDFLayout = new GroupLayout(panelImagenPDF);
	panelImagenPDF.setLayout(panelImagenPDFLayout);
	panelImagenPDFLayout.setHorizontalGroup(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().add(CH_Image).add(0, 0, 32767))
			.add(panelImagenPDFLayout.createSequentialGroup()
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().addContainerGap()
			.add(panelImagenPDFLayout.createParallelGroup(2).add(L_SignatureImage).add(L_SignatureImageLocation))
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().add(28, 28, 28).add(B_Preview, -2, 54, -2)
			.add(18, 18, 18)
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().add(0, 0, 32767).add(B_SearchPdfImage, -2, 32, -2))
			.add(panelImagenPDFLayout.createSequentialGroup().add(L_ConfiguredInfo).add(0, 0, 32767))))
			.add(panelImagenPDFLayout.createSequentialGroup().addPreferredGap(0).add(TF_PathImage))))
			.add(panelImagenPDFLayout.createSequentialGroup().add(CH_ApplyWidgetAllPages).add(0, 180, 32767)))
			.addContainerGap()));
	panelImagenPDFLayout.setVerticalGroup(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().add(CH_Image).addPreferredGap(0)
			.add(panelImagenPDFLayout.createParallelGroup(3).add(TF_PathImage, -2, -1, -2).add(L_SignatureImage))
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().addPreferredGap(0).add(B_SearchPdfImage, -2, -1, -2)
			.addContainerGap())
			.add(2,
			panelImagenPDFLayout.createSequentialGroup()
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().addPreferredGap(0, 12, 32767)
			.add(panelImagenPDFLayout.createParallelGroup(1).add(L_ConfiguredInfo).add(B_Preview, -2, 56, -2))
			.addPreferredGap(0, 13, 32767))
			.add(panelImagenPDFLayout.createSequentialGroup().add(18, 18, 18).add(L_SignatureImageLocation)
			.addPreferredGap(0, -1, 32767))).add(CH_ApplyWidgetAllPages)))));
	B_SearchPdfImage.getAccessibleContext().setAccessibleName(bundle.getString("seleccionar"));
	P_Timestamp.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelTitleTimestamp")));
	CH_Tsp.setText(bundle.getString("signer.applytsp"));
	CH_Tsp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	CH_Tsp.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_TspActionPerformed(evt);
		}
	});
	// This list is replaced by initTsaList, which the constructor calls right after
	// initComponents, so the names offered at run time come from there.
	Autoridades.setModel(new DefaultComboBoxModel<>(new String[]{"ACCV", "Camerfirma TSU2", "FNMT APE", "FNMT",
			"Reniec"}));
	Autoridades.setSelectedItem("Camerfirma");
	Autoridades.setEnabled(false);
	// Programmatic selection changes fire this too, such as setSelectedIndex in
	// checkLoadTimeStampConfiguration; each change delivers one DESELECTED and one SELECTED event,
	// so updateSelectedTsaAuthData runs twice per change.
	Autoridades.addItemListener(new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent evt) {
			SignerWizardPanel.this.AutoridadesItemStateChanged(evt);
		}
	});
	CH_TSP_Auth.setText(bundle.getString("signerwizardpanel.autentificacion"));
	CH_TSP_Auth.setToolTipText("Marcar para seleccionar autentificaci\u00f3n en la petici\u00f3n de timestamp");
	CH_TSP_Auth.setBorder(null);
	// Authentication controls start disabled; CH_TspActionPerformed and setEnabledTspAuth enable
	// them only while a timestamp is requested.
	CH_TSP_Auth.setEnabled(false);
	CH_TSP_Auth.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_TSP_AuthActionPerformed(evt);
		}
	});
	TspSecurity.add(RB_TSP_Cert);
	RB_TSP_Cert.setSelected(true);
	RB_TSP_Cert.setText("Certificado");
	RB_TSP_Cert.setEnabled(false);
	RB_TSP_Cert.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_TSP_CertActionPerformed(evt);
		}
	});
	TspSecurity.add(RB_TSP_UserPass);
	RB_TSP_UserPass.setText("Usuario y contrase\u00f1a");
	RB_TSP_UserPass.setEnabled(false);
	RB_TSP_UserPass.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_TSP_UserPassActionPerformed(evt);
		}
	});
	L_TSP_Cert.setText("Certificado :");
	L_TSP_Cert.setEnabled(false);
	L_TSP_Pin.setText("Pin :");
	L_TSP_Pin.setEnabled(false);
	PF_TSP_Cert.setEnabled(false);
	// The certificate path field is read-only; it is filled only by the chooser behind
	// B_TSP_Cert_Sel or by stored credentials in updateSelectedTsaAuthData.
	TF_TSP_Cert.setEditable(false);
	B_TSP_Cert_Sel.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png")));
	B_TSP_Cert_Sel.setEnabled(false);
	B_TSP_Cert_Sel.setMaximumSize(new Dimension(32, 32));
	B_TSP_Cert_Sel.setMinimumSize(new Dimension(32, 32));
	B_TSP_Cert_Sel.setPreferredSize(new Dimension(32, 32));
	B_TSP_Cert_Sel.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_TSP_Cert_SelActionPerformed(evt);
		}
	});
	lblPsw.setText(bundle.getString("viewer.send.panel.password"));
	lblPsw.setToolTipText("Password para la autentificaci\u00f3n de petici\u00f3n de timestamp.");
	lblPsw.setEnabled(false);
	lblUser.setText(bundle.getString("viewer.send.panel.usuario"));
	lblUser.setToolTipText("usuario de autentificaci\u00f3n para el timestamp.");
	lblUser.setEnabled(false);
	jTxtUser.setToolTipText("usuario de autentificaci\u00f3n para el timestamp.");
	jTxtUser.setEnabled(false);
	jPsw.setToolTipText("Password para la autentificaci\u00f3n de petici\u00f3n de timestamp.");
	jPsw.setEnabled(false);
	GroupLayout P_TimestampLayout = new GroupLayout(P_Timestamp);
	P_Timestamp.setLayout(P_TimestampLayout);
	P_TimestampLayout.setHorizontalGroup(P_TimestampLayout.createParallelGroup(1)
			.add(P_TimestampLayout.createSequentialGroup().add(CH_Tsp).add(0, 0, 32767))
			.add(P_TimestampLayout.createSequentialGroup().addContainerGap()
			.add(P_TimestampLayout.createParallelGroup(1)
			.add(P_TimestampLayout.createSequentialGroup().add(8, 8, 8)
			.add(P_TimestampLayout.createParallelGroup(2).add(L_TSP_Pin).add(L_TSP_Cert)).addPreferredGap(1)
			.add(P_TimestampLayout.createParallelGroup(1)
			.add(P_TimestampLayout.createSequentialGroup().add(PF_TSP_Cert).add(18, 18, 18)
			.add(B_TSP_Cert_Sel, -2, 32, -2)).add(TF_TSP_Cert)))
			.add(P_TimestampLayout.createSequentialGroup()
			.add(P_TimestampLayout.createParallelGroup(2).add(lblPsw).add(lblUser)).addPreferredGap(1)
			.add(P_TimestampLayout.createParallelGroup(1).add(jTxtUser).add(jPsw)))
			.add(P_TimestampLayout.createSequentialGroup()
			.add(P_TimestampLayout.createParallelGroup(1).add(CH_TSP_Auth).add(RB_TSP_Cert)
			.add(Autoridades, -2, 198, -2).add(RB_TSP_UserPass)).add(0, 0, 32767))).addContainerGap()));
	P_TimestampLayout.setVerticalGroup(P_TimestampLayout.createParallelGroup(1)
			.add(2,
			P_TimestampLayout.createSequentialGroup().add(CH_Tsp).add(3, 3, 3).add(Autoridades, -2, -1, -2)
			.add(8, 8, 8).add(CH_TSP_Auth).addPreferredGap(1).add(RB_TSP_Cert).addPreferredGap(1)
			.add(P_TimestampLayout.createParallelGroup(1).add(L_TSP_Cert).add(TF_TSP_Cert, -2, -1, -2))
			.addPreferredGap(0)
			.add(P_TimestampLayout.createParallelGroup(1).add(B_TSP_Cert_Sel, -2, 32, -2)
			.add(P_TimestampLayout.createSequentialGroup()
			.add(P_TimestampLayout.createParallelGroup(3).add(PF_TSP_Cert, -2, -1, -2).add(L_TSP_Pin))
			.addPreferredGap(1).add(RB_TSP_UserPass))).add(14, 14, 14)
			.add(P_TimestampLayout.createParallelGroup(3).add(jTxtUser, -2, -1, -2).add(lblUser)).addPreferredGap(0)
			.add(P_TimestampLayout.createParallelGroup(1).add(lblPsw, -2, 16, -2).add(jPsw, -2, -1, -2))
			.addContainerGap(17, 32767)));
	GroupLayout P_FormatLayout = new GroupLayout(P_Format);
	P_Format.setLayout(P_FormatLayout);
	P_FormatLayout.setHorizontalGroup(P_FormatLayout.createParallelGroup(1)
			.add(P_FormatLayout.createSequentialGroup().addContainerGap()
			.add(P_FormatLayout.createParallelGroup(1).add(P_Pdf, -1, -1, 32767)
			.add(2, PanelCualquierArchivo, -1, -1, 32767).add(panelImagenPDF, -1, -1, 32767)
			.add(P_Timestamp, -1, -1, 32767)).addContainerGap()));
	P_FormatLayout.setVerticalGroup(P_FormatLayout.createParallelGroup(1)
			.add(P_FormatLayout.createSequentialGroup().addContainerGap().add(PanelCualquierArchivo, -2, -1, -2)
			.addPreferredGap(0).add(P_Pdf, -2, -1, -2).addPreferredGap(0).add(panelImagenPDF, -2, -1, -2)
			.addPreferredGap(0).add(P_Timestamp, -1, -1, 32767).addContainerGap()));
	PanelCualquierArchivo.getAccessibleContext().setAccessibleName(bundle.getString("AnyFile"));
	P_Pdf.getAccessibleContext().setAccessibleName(bundle.getString("PDFile"));
	// Tab indexes follow the addTab calls in this method, so the format panel is index 0 and the
	// certificate panel, which WizardStepsMouseClicked tests as index 2, is the third tab.
	WizardSteps.addTab(bundle.getString("WizardGUI.FormatoFirma"), P_Format);
	P_SignatureLocation.setBorder(BorderFactory.createTitledBorder("Lugar de la firma"));
	L_SigLocation.setText(bundle.getString("signerwizard.extended.signatureproductionplace"));
	L_SigLocation.setToolTipText(bundle.getString("signerwizard.extended.signatureproductionplacepdf.tooltip"));
	L_SigLocation.setEnabled(false);
	TFSigLocation.setToolTipText(bundle.getString("signerwizard.extended.signatureproductionplacepdf.tooltip"));
	TFSigLocation.setEnabled(false);
	CH_SignatureLocation.setText(bundle.getString("signerwizard.extended.checksignatureproductionplace"));
	CH_SignatureLocation.setToolTipText(bundle.getString("signerwizard.extended.signatureproductionplace.tooltip"));
	CH_SignatureLocation.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CH_SignatureLocation.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_SignatureLocationActionPerformed(evt);
		}
	});
	L_City.setText(bundle.getString("signerwizard.extended.city"));
	L_City.setEnabled(false);
	L_Province.setText(bundle.getString("signerwizard.extended.province"));
	L_Province.setEnabled(false);
	L_PostalCode.setText(bundle.getString("signerwizard.extended.postalcode"));
	L_PostalCode.setEnabled(false);
	L_Country.setText(bundle.getString("signerwizard.extended.country"));
	L_Country.setEnabled(false);
	T_City.setEnabled(false);
	T_Province.setEnabled(false);
	T_PostalCode.setEnabled(false);
	T_Country.setEnabled(false);
	GroupLayout P_SignatureLocationLayout = new GroupLayout(P_SignatureLocation);
	P_SignatureLocation.setLayout(P_SignatureLocationLayout);
	P_SignatureLocationLayout.setHorizontalGroup(P_SignatureLocationLayout.createParallelGroup(1)
			.add(P_SignatureLocationLayout.createSequentialGroup().addContainerGap()
			.add(P_SignatureLocationLayout.createParallelGroup(1).add(L_SigLocation).add(L_Province)
			.add(L_PostalCode).add(L_Country).add(L_City)).add(13, 13, 13)
			.add(P_SignatureLocationLayout.createParallelGroup(1).add(TFSigLocation).add(T_Country)
			.add(T_PostalCode).add(T_Province).add(T_City)).addContainerGap())
			.add(P_SignatureLocationLayout.createSequentialGroup().add(CH_SignatureLocation).add(0, 0, 32767)));
	P_SignatureLocationLayout.setVerticalGroup(P_SignatureLocationLayout.createParallelGroup(1)
			.add(P_SignatureLocationLayout.createSequentialGroup().add(CH_SignatureLocation).addPreferredGap(1)
			.add(P_SignatureLocationLayout.createParallelGroup(3).add(L_SigLocation).add(TFSigLocation, -2, -1, -2))
			.addPreferredGap(0)
			.add(P_SignatureLocationLayout.createParallelGroup(1, false).add(T_City, -2, -1, -2)
			.add(P_SignatureLocationLayout.createSequentialGroup().add(5, 5, 5).add(L_City, -1, -1, 32767)))
			.addPreferredGap(0)
			.add(P_SignatureLocationLayout.createParallelGroup(1, false).add(T_Province, -2, -1, -2)
			.add(P_SignatureLocationLayout.createSequentialGroup().add(5, 5, 5).add(L_Province, -1, -1, 32767)))
			.addPreferredGap(0)
			.add(P_SignatureLocationLayout.createParallelGroup(1, false).add(T_PostalCode, -2, -1, -2)
			.add(P_SignatureLocationLayout.createSequentialGroup().add(5, 5, 5).add(L_PostalCode, -1, -1, 32767)))
			.addPreferredGap(0)
			.add(P_SignatureLocationLayout.createParallelGroup(1).add(T_Country, -2, -1, -2)
			.add(L_Country, -2, 22, -2)).addContainerGap(-1, 32767)));
	CH_SignatureLocation.getAccessibleContext().setAccessibleDescription("");
	P_Commitment.setBorder(BorderFactory.createTitledBorder("Acuerdos de firma"));
	L_Commitment.setText(bundle.getString("signerwizard.extended.signaturecommitmenttype"));
	L_Commitment.setEnabled(false);
	// The combo model comes from commitmentComboModel, whose order defines the index that
	// saveSignatureCommitments stores.
	CB_Commitments.setModel(new DefaultComboBoxModel<>(commitmentComboModel));
	CB_Commitments.setSelectedItem("Origen");
	CB_Commitments.setToolTipText(bundle.getString("signerwizard.extended.commitmentcombo.tooltip"));
	CB_Commitments.setEnabled(false);
	L_Comment.setText(bundle.getString("signerwizard.extended.signaturecommitmentcomment"));
	L_Comment.setEnabled(false);
	TA_Comment.setColumns(20);
	TA_Comment.setRows(5);
	TA_Comment.setEnabled(false);
	SC_Comments.setViewportView(TA_Comment);
	CH_Commitment.setText(bundle.getString("signerwizard.extended.checksignaturecommitments"));
	CH_Commitment.setToolTipText(bundle.getString("signerwizard.extended.checksignaturecommitments.tooltip"));
	CH_Commitment.setBorder(null);
	CH_Commitment.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_CommitmentActionPerformed(evt);
		}
	});
	TFSigReason.setToolTipText(bundle.getString("signerwizard.extended.signaturereason.tooltip"));
	TFSigReason.setEnabled(false);
	L_SigReason.setText(bundle.getString("signerwizard.extended.signaturereason"));
	L_SigReason.setToolTipText(bundle.getString("signerwizard.extended.signaturereason.tooltip"));
	L_SigReason.setEnabled(false);
	GroupLayout P_CommitmentLayout = new GroupLayout(P_Commitment);
	P_Commitment.setLayout(P_CommitmentLayout);
	P_CommitmentLayout.setHorizontalGroup(P_CommitmentLayout.createParallelGroup(1)
			.add(P_CommitmentLayout.createSequentialGroup().addContainerGap()
			.add(P_CommitmentLayout.createParallelGroup(1).add(L_Comment).add(L_Commitment).add(L_SigReason))
			.addPreferredGap(0)
			.add(P_CommitmentLayout.createParallelGroup(1)
			.add(P_CommitmentLayout.createSequentialGroup()
			.add(P_CommitmentLayout.createParallelGroup(1).add(SC_Comments, -2, 0, 32767).add(TFSigReason))
			.add(10, 10, 10))
			.add(P_CommitmentLayout.createSequentialGroup().add(CB_Commitments, 0, 172, 32767).add(61, 61, 61)))
			.add(2, 2, 2)).add(P_CommitmentLayout.createSequentialGroup().add(CH_Commitment).add(0, 0, 32767)));
	P_CommitmentLayout.setVerticalGroup(P_CommitmentLayout.createParallelGroup(1)
			.add(2,
			P_CommitmentLayout.createSequentialGroup().add(CH_Commitment).add(19, 19, 19)
			.add(P_CommitmentLayout.createParallelGroup(1).add(CB_Commitments, -2, -1, -2).add(L_Commitment))
			.add(18, 18, 18)
			.add(P_CommitmentLayout.createParallelGroup(1).add(SC_Comments, -2, 98, -2).add(L_Comment))
			.addPreferredGap(1)
			.add(P_CommitmentLayout.createParallelGroup(1).add(L_SigReason).add(TFSigReason, -2, -1, -2))
			.addContainerGap(-1, 32767)));
	P_Contact.setBorder(BorderFactory.createTitledBorder("Informaci\u00f3n de contacto"));
	L_Contact.setText("Contacto :");
	CH_Contact.setText("Aplicar informaci\u00f3n de contacto");
	CH_Contact.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_ContactActionPerformed(evt);
		}
	});
	TF_Contact.setToolTipText("");
	GroupLayout P_ContactLayout = new GroupLayout(P_Contact);
	P_Contact.setLayout(P_ContactLayout);
	P_ContactLayout.setHorizontalGroup(P_ContactLayout.createParallelGroup(1)
			.add(P_ContactLayout.createSequentialGroup().add(CH_Contact).add(0, 0, 32767))
			.add(P_ContactLayout.createSequentialGroup().addContainerGap().add(L_Contact)
			.addPreferredGap(0, 120, 32767).add(TF_Contact, -2, 222, -2).addContainerGap()));
	P_ContactLayout.setVerticalGroup(P_ContactLayout.createParallelGroup(1)
			.add(P_ContactLayout.createSequentialGroup().add(CH_Contact).addPreferredGap(1)
			.add(P_ContactLayout.createParallelGroup(3).add(L_Contact).add(TF_Contact, -2, -1, -2))
			.addContainerGap(194, 32767)));
	GroupLayout P_ExtendedSignatureLayout = new GroupLayout(P_ExtendedSignature);
	P_ExtendedSignature.setLayout(P_ExtendedSignatureLayout);
	P_ExtendedSignatureLayout.setHorizontalGroup(P_ExtendedSignatureLayout.createParallelGroup(1)
			.add(P_ExtendedSignatureLayout.createSequentialGroup().addContainerGap()
			.add(P_ExtendedSignatureLayout.createParallelGroup(1).add(2, P_Commitment, -1, -1, 32767)
			.add(2, P_SignatureLocation, -1, -1, 32767).add(P_Contact, -1, -1, 32767)).addContainerGap()));
	P_ExtendedSignatureLayout.setVerticalGroup(P_ExtendedSignatureLayout.createParallelGroup(1)
			.add(P_ExtendedSignatureLayout.createSequentialGroup().addContainerGap()
			.add(P_SignatureLocation, -2, -1, -2).addPreferredGap(0).add(P_Commitment, -2, -1, -2)
			.addPreferredGap(0).add(P_Contact, -1, -1, 32767).addContainerGap()));
	WizardSteps.addTab(bundle.getString("signerwizard.tab.extended.title"), P_ExtendedSignature);
	TipoCertificado.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelSelecCert")));
	TipoCertidicado.add(Cwin);
	// Cwin is selected only as an initial state; updatePanelData selects the radio that matches
	// tipo_certificado.
	Cwin.setSelected(true);
	Cwin.setText(bundle.getString("WizardGUI.RadioCertWin"));
	Cwin.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	Cwin.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CwinActionPerformed(evt);
		}
	});
	TipoCertidicado.add(Cp12);
	Cp12.setText(bundle.getString("WizardGUI.RadioCertP12"));
	Cp12.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	Cp12.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.Cp12ActionPerformed(evt);
		}
	});
	TipoCertidicado.add(RB_AppCert);
	RB_AppCert.setText(bundle.getString("WizardGUI.RadioCertApli"));
	RB_AppCert.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_AppCert.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_AppCertActionPerformed(evt);
		}
	});
	TipoCertidicado.add(jRadioButton1);
	jRadioButton1.setText(bundle.getString("WizardGUI.RadioCertMostrar"));
	jRadioButton1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jRadioButton1.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jRadioButton1ActionPerformed(evt);
		}
	});
	GroupLayout TipoCertificadoLayout = new GroupLayout(TipoCertificado);
	TipoCertificado.setLayout(TipoCertificadoLayout);
	TipoCertificadoLayout.setHorizontalGroup(TipoCertificadoLayout.createParallelGroup(1)
			.add(TipoCertificadoLayout.createSequentialGroup()
			.add(TipoCertificadoLayout.createParallelGroup(2).add(1, Cwin, -1, 368, 32767).add(1, Cp12)
			.add(1,
			TipoCertificadoLayout.createSequentialGroup()
			.add(TipoCertificadoLayout.createParallelGroup(2).add(1, RB_AppCert, -1, -1, 32767)
			.add(1, jRadioButton1, -1, -1, 32767)).add(16, 16, 16))).add(45, 45, 45)));
	TipoCertificadoLayout.setVerticalGroup(TipoCertificadoLayout.createParallelGroup(1)
			.add(TipoCertificadoLayout.createSequentialGroup().add(jRadioButton1).addPreferredGap(0).add(RB_AppCert)
			.addPreferredGap(0).add(Cwin, -2, -1, -2).addPreferredGap(0).add(Cp12)));
	jPanel2.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelInfoCert")));
	Cert.setEditable(false);
	certInfo.setEditable(false);
	// The HTML content type lets the <br> separators in the certificate summaries render as line
	// breaks.
	certInfo.setContentType("text/html");
	jScrollPane1.setViewportView(certInfo);
	GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
	jPanel2.setLayout(jPanel2Layout);
	jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(1)
			.add(jPanel2Layout.createSequentialGroup().add(12, 12, 12)
			.add(jPanel2Layout.createParallelGroup(1).add(Cert).add(jScrollPane1)).addContainerGap()));
	jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(1)
			.add(jPanel2Layout.createSequentialGroup().add(Cert, -2, -1, -2).addPreferredGap(0)
			.add(jScrollPane1, -1, 252, 32767).addContainerGap()));
	GroupLayout P_CertificateLayout = new GroupLayout(P_Certificate);
	P_Certificate.setLayout(P_CertificateLayout);
	P_CertificateLayout.setHorizontalGroup(P_CertificateLayout.createParallelGroup(1)
			.add(P_CertificateLayout.createSequentialGroup().addContainerGap()
			.add(P_CertificateLayout.createParallelGroup(1).add(TipoCertificado, -1, -1, 32767)
			.add(jPanel2, -1, -1, 32767)).addContainerGap()));
	P_CertificateLayout.setVerticalGroup(P_CertificateLayout.createParallelGroup(1)
			.add(P_CertificateLayout.createSequentialGroup().addContainerGap().add(TipoCertificado, -2, -1, -2)
			.addPreferredGap(0).add(jPanel2, -1, -1, 32767).add(294, 294, 294)));
	TipoCertificado.getAccessibleContext().setAccessibleName(bundle.getString("SelectCert"));
	jPanel2.getAccessibleContext().setAccessibleName(bundle.getString("CertInfo"));
	WizardSteps.addTab(bundle.getString("WizardGUI.Certificados"), P_Certificate);
	// ancestorAdded fires whenever this panel is made visible, and the tabbed pane shows and hides
	// its tab components, so P_DestinationOptionsAncestorAdded runs on every visit to this tab,
	// not only the first. Work done there is repeated each time. ancestorRemoved stops the timer
	// started there, and ancestorMoved is left empty.
	P_DestinationOptions.addAncestorListener(new AncestorListener() {
		@Override
		public void ancestorMoved(AncestorEvent evt) {}

		@Override
		public void ancestorAdded(AncestorEvent evt) {
			SignerWizardPanel.this.P_DestinationOptionsAncestorAdded(evt);
		}

		@Override
		public void ancestorRemoved(AncestorEvent evt) {
			if (SignerWizardPanel.this.destinationTimer != null) {
				SignerWizardPanel.this.destinationTimer.stop();
			}
		}
	});
	PanLog.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelArchivo")));
	OpcionesUbicacion.add(jRadioButton4);
	jRadioButton4.setText(bundle.getString("WizardGUI.RadioPregunta"));
	jRadioButton4.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	// Vertical text position 1 is SwingConstants.TOP.
	jRadioButton4.setVerticalTextPosition(1);
	jRadioButton4.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jRadioButton4ActionPerformed(evt);
		}
	});
	OpcionesUbicacion.add(jRadioButton2);
	jRadioButton2.setText(bundle.getString("WizardGUI.RadioMismoDir"));
	jRadioButton2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jRadioButton2.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jRadioButton2ActionPerformed(evt);
		}
	});
	OpcionesUbicacion.add(jRadioButton3);
	jRadioButton3.setText(bundle.getString("WizardGUI.RadioDir"));
	jRadioButton3.setToolTipText("<html>Guardar siempre los archivos firmados en el siguiente directorio:</html>");
	jRadioButton3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jRadioButton3.setVerticalTextPosition(1);
	jRadioButton3.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jRadioButton3ActionPerformed(evt);
		}
	});
	// Read-only: the destination folder reaches this field only through jButton1's chooser,
	// jRadioButton3's prefill or updatePanelData.
	jTextField1.setEditable(false);
	jTextField1.setMaximumSize(new Dimension(6, 20));
	jButton1.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png")));
	jButton1.setToolTipText("seleccionar carpeta");
	jButton1.setEnabled(false);
	jButton1.setMaximumSize(new Dimension(32, 32));
	jButton1.setMinimumSize(new Dimension(32, 32));
	jButton1.setPreferredSize(new Dimension(32, 32));
	jButton1.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jButton1ActionPerformed(evt);
		}
	});
	CH_SFolder.setText(bundle.getString("WizardGUI.panel.originalfile.check.copyfolderstructure"));
	CH_SFolder.setToolTipText("Copia estructura de directorios en la carpeta destino");
	CH_SFolder.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	GroupLayout PanLogLayout = new GroupLayout(PanLog);
	PanLog.setLayout(PanLogLayout);
	PanLogLayout.setHorizontalGroup(PanLogLayout.createParallelGroup(1)
			.add(PanLogLayout.createSequentialGroup()
			.add(PanLogLayout.createParallelGroup(1).add(jRadioButton4, 0, 0, 32767)
			.add(PanLogLayout.createSequentialGroup().add(CH_SFolder).add(0, 0, 32767))).addContainerGap())
			.add(2,
			PanLogLayout.createSequentialGroup()
			.add(PanLogLayout.createParallelGroup(2)
			.add(PanLogLayout.createSequentialGroup().addContainerGap().add(jTextField1, -1, -1, 32767))
			.add(1, jRadioButton2, -1, 385, 32767).add(1, jRadioButton3, -1, 390, 32767)
			.add(PanLogLayout.createSequentialGroup().add(0, 0, 32767).add(jButton1, -2, -1, -2))).add(23, 23, 23)));
	PanLogLayout.setVerticalGroup(PanLogLayout.createParallelGroup(1)
			.add(PanLogLayout.createSequentialGroup().add(jRadioButton2, -2, -1, -2).add(13, 13, 13)
			.add(jRadioButton3, -2, -1, -2).add(18, 18, 18).add(jTextField1, -2, -1, -2).addPreferredGap(0)
			.add(jButton1, -2, 32, -2).add(18, 18, 18).add(jRadioButton4, -2, 30, -2).addPreferredGap(0)
			.add(CH_SFolder).addContainerGap(-1, 32767)));
	P_Original_File.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.panel.originalfile.title")));
	jCheckMover.setText(bundle.getString("WizardGUI.panel.originalfile.check.move"));
	jCheckMover.setToolTipText("Mover el  fichero original a un directorio especificado.");
	jCheckMover.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	// jCheckMover has an action listener and a mouse listener. For a mouse click the action event
	// fires on release before mouseClicked, so jCheckMoverActionPerformed first enables jButton5
	// and fills the folder, then jCheckMoverMouseClicked disables and clears them if the box ended
	// unchecked.
	jCheckMover.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent evt) {
			SignerWizardPanel.this.jCheckMoverMouseClicked(evt);
		}
	});
	jCheckMover.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jCheckMoverActionPerformed(evt);
		}
	});
	jTextMover.setEditable(false);
	jTextMover.setMaximumSize(new Dimension(6, 20));
	jButton5.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png")));
	jButton5.setToolTipText("Pulse aqu\u00ed para seleccionar la carpeta donde guardar los archivos originales.");
	jButton5.setEnabled(false);
	jButton5.setMaximumSize(new Dimension(32, 32));
	jButton5.setMinimumSize(new Dimension(32, 32));
	jButton5.setPreferredSize(new Dimension(32, 32));
	jButton5.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jButton5ActionPerformed(evt);
		}
	});
	CH_OFolder.setText(bundle.getString("WizardGUI.panel.originalfile.check.copyfolderstructure"));
	CH_OFolder.setToolTipText("Busca en la carpeta seleccionada como destino del archivo original, el directorio donde se encuentra el archivo a firmar.");
	// The folder-structure option for originals stays disabled until the move box is checked.
	CH_OFolder.setEnabled(false);
	jCheckMoverConFirmado.setText(bundle.getString("WizardGUI.panel.originalfile.check.moveifneedtoverify"));
	jCheckMoverConFirmado.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	jCheckDeleteOriginal.setText(bundle.getString("WizardGUI.panel.originalfile.check.deleteoriginal"));
	jCheckDeleteOriginal.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	GroupLayout P_Original_FileLayout = new GroupLayout(P_Original_File);
	P_Original_File.setLayout(P_Original_FileLayout);
	P_Original_FileLayout.setHorizontalGroup(P_Original_FileLayout.createParallelGroup(1)
			.add(2,
			P_Original_FileLayout.createSequentialGroup()
			.add(P_Original_FileLayout.createParallelGroup(2).add(1, jCheckDeleteOriginal, -1, -1, 32767)
			.add(jCheckMoverConFirmado)).addContainerGap())
			.add(2,
			P_Original_FileLayout.createSequentialGroup()
			.add(P_Original_FileLayout.createParallelGroup(2).add(jCheckMover, -1, -1, 32767)
			.add(P_Original_FileLayout.createSequentialGroup().addContainerGap()
			.add(P_Original_FileLayout.createParallelGroup(2).add(jTextMover, -1, -1, 32767)
			.add(1,
			P_Original_FileLayout.createSequentialGroup().add(CH_OFolder).addPreferredGap(0, -1, 32767)
			.add(jButton5, -2, -1, -2))))).add(35, 35, 35)));
	P_Original_FileLayout.setVerticalGroup(P_Original_FileLayout.createParallelGroup(1)
			.add(P_Original_FileLayout.createSequentialGroup().addContainerGap().add(jCheckMover).add(11, 11, 11)
			.add(jTextMover, -2, -1, -2).addPreferredGap(0)
			.add(P_Original_FileLayout.createParallelGroup(1).add(jButton5, -2, 32, -2).add(CH_OFolder))
			.add(13, 13, 13).add(jCheckMoverConFirmado, -2, -1, -2).addPreferredGap(0).add(jCheckDeleteOriginal)
			.addContainerGap(-1, 32767)));
	P_Other_Options.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelOtrasOpciones")));
	jCheckBox3.setText(bundle.getString("WizardGUI.MostrarFichero"));
	jCheckBox3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jCheckBox3.setVerticalTextPosition(1);
	jCheckBox3.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jCheckBox3ActionPerformed(evt);
		}
	});
	jCheckBox4.setText(bundle.getString("WizardGUI.MostrarPanel"));
	jCheckBox4.setToolTipText("<html>Mostrar este panel cuando se abre un archivo no firmado.</html>");
	jCheckBox4.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jCheckBox4.setVerticalTextPosition(1);
	jCheckBox4.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jCheckBox4ActionPerformed(evt);
		}
	});
	CHK_Dnie_form.setText(bundle.getString("firmDnie"));
	CHK_Dnie_form.setToolTipText("<html>Aceptar la petici\u00f3n de firma del software(csp) del Dnie.");
	CHK_Dnie_form.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CHK_NoVerifySignCert.setText(bundle.getString("firmSignerNoVerify"));
	CHK_NoVerifySignCert.setToolTipText("<html>No se realiza la verificaci\u00f3n del certificado firmante durante el proceso de firma");
	CHK_NoVerifySignCert.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CHK_NoVerifySignCert.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CHK_NoVerifySignCertActionPerformed(evt);
		}
	});
	GroupLayout P_Other_OptionsLayout = new GroupLayout(P_Other_Options);
	P_Other_Options.setLayout(P_Other_OptionsLayout);
	P_Other_OptionsLayout.setHorizontalGroup(P_Other_OptionsLayout.createParallelGroup(1)
			.add(P_Other_OptionsLayout.createSequentialGroup()
			.add(P_Other_OptionsLayout.createParallelGroup(1).add(2, CHK_Dnie_form, -1, -1, 32767)
			.add(jCheckBox4, -1, 411, 32767).add(2, jCheckBox3, -2, 0, 32767)).add(2, 2, 2))
			.add(2, CHK_NoVerifySignCert, -2, 0, 32767));
	P_Other_OptionsLayout.setVerticalGroup(P_Other_OptionsLayout.createParallelGroup(1)
			.add(P_Other_OptionsLayout.createSequentialGroup().add(6, 6, 6).add(jCheckBox3, -2, -1, -2)
			.addPreferredGap(0).add(jCheckBox4, -2, -1, -2).addPreferredGap(0).add(CHK_Dnie_form).addPreferredGap(0)
			.add(CHK_NoVerifySignCert, -2, -1, -2).addContainerGap(171, 32767)));
	GroupLayout P_DestinationOptionsLayout = new GroupLayout(P_DestinationOptions);
	P_DestinationOptions.setLayout(P_DestinationOptionsLayout);
	P_DestinationOptionsLayout.setHorizontalGroup(P_DestinationOptionsLayout.createParallelGroup(1)
			.add(2,
			P_DestinationOptionsLayout.createSequentialGroup().addContainerGap()
			.add(P_DestinationOptionsLayout.createParallelGroup(2).add(PanLog, -1, -1, 32767)
			.add(1, P_Other_Options, -1, -1, 32767).add(P_Original_File, -1, -1, 32767)).addContainerGap()));
	P_DestinationOptionsLayout.setVerticalGroup(P_DestinationOptionsLayout.createParallelGroup(1)
			.add(P_DestinationOptionsLayout.createSequentialGroup().addContainerGap().add(PanLog, -2, -1, -2)
			.addPreferredGap(0).add(P_Original_File, -2, -1, -2).addPreferredGap(0)
			.add(P_Other_Options, -1, -1, 32767).addContainerGap()));
	PanLog.getAccessibleContext().setAccessibleName(bundle.getString("FileDestiny"));
	P_Original_File.getAccessibleContext().setAccessibleName(bundle.getString("OriginalFile"));
	P_Other_Options.getAccessibleContext().setAccessibleName(bundle.getString("Opt"));
	WizardSteps.addTab(bundle.getString("WizardGUI.Opciones"), P_DestinationOptions);
	jPanel9.setBorder(BorderFactory.createTitledBorder("Opciones Notificaci\u00f3n"));
	CH_WNotify.setText("Mostrar ventana  de notificaci\u00f3n despu\u00e9s de firmar");
	CH_WNotify.setActionCommand(bundle.getString("invsignAndSendNotification"));
	CH_WNotify.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CH_WNotify.setEnabled(false);
	CH_receivers.setText("Enviar notificaci\u00f3n a las siguientes direcciones :");
	CH_receivers.setToolTipText("Permite seleccionar los receptores de la notificaci\u00f3n.");
	CH_receivers.setBorder(null);
	CH_receivers.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_receiversActionPerformed(evt);
		}
	});
	// Addresses cannot be typed; they change only through B_Addsender and B_Delsender or when
	// loaded from direccionesnotificacion.
	T_Destmail.setEditable(false);
	T_Destmail.setEnabled(false);
	B_Addsender.setText("A\u00f1adir");
	B_Addsender.setToolTipText("A\u00f1adir direcci\u00f3n de env\u00edo de notificaci\u00f3n.");
	B_Addsender.setEnabled(false);
	B_Addsender.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_AddsenderActionPerformed(evt);
		}
	});
	B_Delsender.setText("Eliminar");
	B_Delsender.setToolTipText("Eliminar direcci\u00f3n de env\u00edo de notificaci\u00f3n.");
	B_Delsender.setEnabled(false);
	B_Delsender.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_DelsenderActionPerformed(evt);
		}
	});
	CH_TNotify.setText("A\u00f1adir aviso a notificaci\u00f3n");
	CH_TNotify.setToolTipText("Habilita el area de texto para env\u00edar un aviso de notificaci\u00f3n.");
	CH_TNotify.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CH_TNotify.setEnabled(false);
	CH_TNotify.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_TNotifyActionPerformed(evt);
		}
	});
	SC_Notify.setEnabled(false);
	TA_Notify.setColumns(20);
	TA_Notify.setRows(5);
	TA_Notify.setToolTipText("Escriba un aviso de notificaci\u00f3n. El receptor recibir\u00e1 el mensaje de aviso. ");
	TA_Notify.setEnabled(false);
	SC_Notify.setViewportView(TA_Notify);
	senderNameLabel.setText(bundle.getString("notification.name"));
	senderNameField.setVisible(false);
	senderNameLabel.setVisible(false);
	GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
	jPanel9.setLayout(jPanel9Layout);
	jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(1)
			.add(jPanel9Layout.createSequentialGroup().addContainerGap()
			.add(jPanel9Layout.createParallelGroup(1)
			.add(jPanel9Layout.createSequentialGroup().add(SC_Notify).addContainerGap())
			.add(2,
			jPanel9Layout.createSequentialGroup()
			.add(jPanel9Layout.createParallelGroup(2).add(1, T_Destmail).add(CH_receivers, -1, -1, 32767))
			.addContainerGap())
			.add(jPanel9Layout.createSequentialGroup().add(CH_WNotify, -1, 401, 32767).add(2, 2, 2))
			.add(jPanel9Layout.createSequentialGroup().add(senderNameLabel).addPreferredGap(1).add(senderNameField)
			.addContainerGap())
			.add(jPanel9Layout.createSequentialGroup()
			.add(jPanel9Layout.createParallelGroup(1)
			.add(jPanel9Layout.createSequentialGroup().add(B_Addsender).add(18, 18, 18).add(B_Delsender))
			.add(CH_TNotify)).addContainerGap(-1, 32767)))));
	jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(1)
			.add(jPanel9Layout.createSequentialGroup().add(CH_receivers, -2, 20, -2).addPreferredGap(0)
			.add(T_Destmail, -2, -1, -2).addPreferredGap(0)
			.add(jPanel9Layout.createParallelGroup(3).add(B_Addsender).add(B_Delsender)).addPreferredGap(1)
			.add(CH_WNotify, -2, 27, -2).add(18, 18, 18).add(CH_TNotify).addPreferredGap(0)
			.add(SC_Notify, -2, 257, -2).add(18, 18, 18)
			.add(jPanel9Layout.createParallelGroup(3).add(senderNameLabel).add(senderNameField, -2, -1, -2))
			.addContainerGap()));
	GroupLayout P_NotificationsLayout = new GroupLayout(P_Notifications);
	P_Notifications.setLayout(P_NotificationsLayout);
	P_NotificationsLayout.setHorizontalGroup(P_NotificationsLayout.createParallelGroup(1)
			.add(P_NotificationsLayout.createSequentialGroup().addContainerGap().add(jPanel9, -1, -1, 32767)
			.addContainerGap()));
	P_NotificationsLayout.setVerticalGroup(P_NotificationsLayout.createParallelGroup(1)
			.add(P_NotificationsLayout.createSequentialGroup().addContainerGap().add(jPanel9, -1, -1, 32767)
			.addContainerGap()));
	// showVisibleOptions removes this tab unless the product name is one of the two writer names
	// it tests.
	WizardSteps.addTab("Notificaciones", P_Notifications);
	jButton3.setIcon(new ImageIcon(getClass().getResource("/imagenes/info16.gif")));
	jButton3.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jButton3ActionPerformed(evt);
		}
	});
	Save.setIcon(new ImageIcon(getClass().getResource("/imagenes/save.png")));
	Save.setText(bundle.getString("WizardGUI.BotonGuardar"));
	Save.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.GuardarActionPerformed(evt);
		}
	});
	JBClose.setText(bundle.getString("WizardGUI.BotonSalir"));
	JBClose.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.JBCloseActionPerformed(evt);
		}
	});
	GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
	jPanel5.setLayout(jPanel5Layout);
	jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(1)
			.add(jPanel5Layout.createSequentialGroup().add(jButton3, -2, 23, -2).add(120, 120, 120)
			.add(Save, -1, -1, 32767).add(18, 18, 18).add(JBClose, -1, -1, 32767).addContainerGap()));
	jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(1)
			.add(jPanel5Layout.createSequentialGroup().addContainerGap(-1, 32767)
			.add(jPanel5Layout.createParallelGroup(1).add(2, jButton3, -2, 23, -2)
			.add(2, jPanel5Layout.createParallelGroup(3).add(Save).add(JBClose)))));
	// The tabs fill the panel, with the row holding the help, save and close buttons kept at its
	// preferred height below them.
	GroupLayout layout = new GroupLayout(this);
	setLayout(layout);
	layout.setHorizontalGroup(layout.createParallelGroup(1).add(WizardSteps).add(2, jPanel5, -1, -1, 32767));
	layout.setVerticalGroup(layout.createParallelGroup(1)
			.add(2,
			layout.createSequentialGroup().add(WizardSteps).addPreferredGap(0).add(jPanel5, -2, -1, -2)
			.addContainerGap()));
}


	/**
	 * Picks a signature image and writes its path into TF_PathImage. A new chooser replaces abrir
	 * on each call; JFileChooser keeps its accept-all filter at index 0, so index 1 makes the .jpg
	 * filter the default.
	 */
	private void B_SearchPdfImageActionPerformed(ActionEvent evt) {
		this.abrir = new JFileChooser();
		String filepath = System.getProperty("user.home");
		File f = new File(filepath);
		this.abrir.setCurrentDirectory(f);
		this.abrir.addChoosableFileFilter(new ExtensionFileFilter(".jpg"));
		this.abrir.addChoosableFileFilter(new ExtensionFileFilter(".gif"));
		this.abrir.addChoosableFileFilter(new ExtensionFileFilter(".bmp"));
		this.abrir.addChoosableFileFilter(new ExtensionFileFilter(".png"));
		this.abrir.setFileFilter(this.abrir.getChoosableFileFilters()[1]);
		this.abrir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The literal ApproveSelection equals JFileChooser.APPROVE_SELECTION; cancelling
				// leaves the path field unchanged. The dialog's return value is not read because
				// this listener does the work.
				if (evt.getActionCommand().equals("ApproveSelection")) {
					SignerWizardPanel.this.TF_PathImage.setText(SignerWizardPanel.this.abrir.getSelectedFile().getPath());
				}

			}
		});
		this.abrir.showOpenDialog(null);
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Uses the certificate the application itself manages, as described by
	 * GestionaProperties.getRepType(): for pkcs12 it loads the user certificate file with a typed
	 * password, for pkcs11 it decodes the stored certificate text without a password, and for any
	 * other type it only clears and shows the info panel.
	 */
	private void RB_AppCertActionPerformed(ActionEvent evt) {
		this.Cert.setText(null);
		this.certInfo.setText(null);
		this.jPanel2.setVisible(true);

		if (GestionaProperties.getRepType().toLowerCase().equals("pkcs12")) {
			File f = new File(GestionaProperties.getUserCertificate());
			this.pathp12 = f.getAbsolutePath();

			// Modal password prompt owned by a new hidden frame. A null return from cancelling, or
			// empty text, counts as failure and clears pathp12 and passtemp.
			PasswordDialog passp12 = new PasswordDialog(new JFrame(), true);
			passp12.setLocationRelativeTo(null);
			passp12.setVisible(true);
			this.passtemp = passp12.getPassword();
			try {
				if (this.passtemp == null) {
					this.passerror = true;
					this.pathp12 = null;
					this.passtemp = null;
				} else if (!this.passtemp.equals("")) {
					// The password is cached through savePass unless guardar_pass is exactly the
					// text false: a missing key or any other text keeps it. Example: guardar_pass
					// absent and password abc gives SIGNPWD abc before loading. With false, the
					// file is loaded first and the cache set to the empty string.
					if ((this.signa_defecto.getProperty("guardar_pass") == null) || (!(this.signa_defecto.getProperty("guardar_pass").equals("false")))) {

						savePass(this.passtemp);
						CrearCertP12(this.passtemp);
						this.passerror = false;

					} else {
						CrearCertP12(this.passtemp);
						this.passerror = false;
						this.passtemp = "";
						savePass(this.passtemp);
					}
				} else {
					this.passerror = true;
					this.pathp12 = null;
					this.passtemp = null;
				}
			} catch (ESignFormatterException ex) {
				JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"), messages.getString("dialog.error"), 0);
				this.pathp12 = null;
				this.passtemp = null;
				this.passerror = true;
				this.jRadioButton1.setSelected(true);
				this.jPanel2.setVisible(false);
				ex.printStackTrace();
			}
		} else if (GestionaProperties.getRepType().toLowerCase().equals("pkcs11")) {
			// getBytes() uses the platform charset to turn the stored certificate text into bytes
			// for generateCertificate.
			InputStream flujo = new ByteArrayInputStream(GestionaProperties.getX509P11inBytes().getBytes());
			this.signingCertificate = ClientCertificate.generateCertificate(flujo);
			ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
			CerTest.getSubjectSurname();

			this.Cert.setText(CerTest.getSubjectCommonName());
			String aux = "";
			// The summary is HTML: organisation, unit, position, NIF and issuer, each after a
			// localized label and separated by <br>; the same layout is built in CrearCertP12,
			// showWindowsCerts and updatePanelData.
			aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
			aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
			aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
			aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
			aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName();
			this.certInfo.setText(aux);

			this.pathp12 = null;
			this.passtemp = null;
			if (evt != null) {
				evt.getID();
			}
		}
	}


	/**
	 * Opens the viewer's placement panel for the signature image, only for files whose lower-cased
	 * name ends in .pdf. saveCheckPdfImage runs first so the placement panel receives the current
	 * image choice, and the indicator icon is refreshed from the properties the panel returns.
	 * Other files get a warning dialog, message type 2.
	 */
	private void B_PreviewActionPerformed(ActionEvent evt) {

		if (this.esignFile.toLowerCase().endsWith(".pdf")) {

			saveCheckPdfImage();
			preparePdfUbicator();

			checkConfiguredSignatureImagesLocation();
		} else {
			JOptionPane.showMessageDialog(null, messages.getString("noPdf"), messages.getString("prevpdf"), 2);
		}
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Hands the viewer the current properties, the image path when CH_Image is checked and an
	 * empty path otherwise, plus the stored placement; the returned Properties object replaces
	 * signa_defecto. When no viewer panel is found the call fails inside the try, the exception is
	 * printed and signa_defecto is kept.
	 */
	private void preparePdfUbicator() {
		try {
			if (this.CH_Image.isSelected()) {

				this.signa_defecto = getSignedViewerPanelFromParent().showUbicationPanel(this.esignFile,
						this.signa_defecto, this.TF_PathImage.getText(),
						this.signa_defecto.getProperty("ubicacionImagenPDF"));

			} else {

				this.signa_defecto = getSignedViewerPanelFromParent().showUbicationPanel(this.esignFile,
						this.signa_defecto, "", this.signa_defecto.getProperty("ubicacionImagenPDF"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Opens the JavaHelp set full screen. The base folder is the exepath system property or, if
	 * unset, user.dir. Only the two tested host class names get a branded file: with marca M and
	 * pname P the relative path is help, a separator, then M P followed directly by HelpSet.hs.
	 * Other hosts use HelpSet.hs inside help.
	 */
	private void jButton3ActionPerformed(ActionEvent evt) {
		String urlHelpSet;
		String currentDir = System.getProperty("exepath");
		if (currentDir == null)
			currentDir = System.getProperty("user.dir");
		if ((!(this.esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")))
				&& (!(this.esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.app.eSignaApplication")))) {
			urlHelpSet = ("help".concat(File.separator)).concat("HelpSet.hs");
		} else {
			urlHelpSet = ("help".concat(File.separator)).concat(System.getProperty("marca")).concat(" ").concat(System.getProperty("pname")).concat("HelpSet.hs");
		}
		try {
			URL hsURL = new URL(new File(currentDir).toURL(), urlHelpSet);
			this.hs = new HelpSet(null, hsURL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A failed load leaves hs as it was, so on the first call it is still null and the method
		// returns without showing help.
		if (this.hs == null) {
			return;
		}
		this.hb = this.hs.createHelpBroker();
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension windowSize = kit.getScreenSize();
		// The broker window is sized to the whole screen and placed at the top-left corner.
		this.hb.setSize(windowSize);
		this.hb.setLocation(new Point(0, 0));
		this.hb.setDisplayed(true);
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Chooses a PKCS#12 file and loads its certificate with a typed password. Return value 0 is
	 * APPROVE_OPTION; cancelling the chooser reselects jRadioButton1 but leaves jPanel2 visible.
	 * Password handling matches RB_AppCertActionPerformed, except that a failure here does not
	 * hide the info panel and the error flag is a local.
	 */
	private void Cp12ActionPerformed(ActionEvent evt) {
		this.jPanel2.setVisible(true);
		JFileChooser Busca = new JFileChooser();

		File f = new File(System.getProperty("user.home"));

		boolean passerror = false;

		Busca.setCurrentDirectory(f);

		// The chooser opens in the home folder with no filter, so any file can be picked; the
		// password dialog follows only after approval.
		int returnVal = Busca.showOpenDialog(this);
		if (returnVal == 0) {
			File file = Busca.getSelectedFile();
			this.pathp12 = file.getAbsolutePath();

			PasswordDialog passp12 = new PasswordDialog(new JFrame(), true);
			passp12.setLocationRelativeTo(null);
			passp12.setVisible(true);
			this.passtemp = passp12.getPassword();
			try {
				if (this.passtemp == null) {
					passerror = true;
					this.pathp12 = null;
					this.passtemp = null;
				} else if (!this.passtemp.equals("")) {
					if ((this.signa_defecto.getProperty("guardar_pass") == null) || (!(this.signa_defecto.getProperty("guardar_pass").equals("false")))) {

						savePass(this.passtemp);
						CrearCertP12(this.passtemp);
						passerror = false;

					} else {
						CrearCertP12(this.passtemp);
						passerror = false;
						this.passtemp = "";
						savePass(this.passtemp);
					}
				} else {
					passerror = true;
					this.pathp12 = null;
					this.passtemp = null;
				}
			} catch (ESignFormatterException ex) {
				JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"), messages.getString("dialog.error"), 0);
				this.pathp12 = null;
				this.passtemp = null;
				passerror = true;
				this.jRadioButton1.setSelected(true);
				ex.printStackTrace();
			}
		} else {
			this.jRadioButton1.setSelected(true);
		}
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Mirrors the show-panel box into the static mostrarPan at once, before any save.
	 */
	private void jCheckBox4ActionPerformed(ActionEvent evt) {
		if (this.jCheckBox4.isSelected()) {
			mostrarPan = true;
		} else {
			mostrarPan = false;
		}
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Mirrors the show-file box into the static mostrarArch at once, before any save.
	 */
	private void jCheckBox3ActionPerformed(ActionEvent evt) {
		if (this.jCheckBox3.isSelected()) {
			mostrarArch = true;
		} else {
			mostrarArch = false;
		}
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Chooses the fixed destination folder. Mode 1 is DIRECTORIES_ONLY. The chooser starts at
	 * ruta_directorio, or the home folder when that value is empty. Approval sets pathdir and the
	 * read-only field that storeProperties compares with the stored folder.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		JFileChooser Busca = new JFileChooser();

		Busca.setFileSelectionMode(1);

		String dirini;
		if (this.signa_defecto.getProperty("ruta_directorio").equals(""))
			dirini = System.getProperty("user.home");
		else {
			dirini = this.signa_defecto.getProperty("ruta_directorio");
		}
		File f = new File(dirini);

		Busca.setCurrentDirectory(f);

		int returnVal = Busca.showSaveDialog(this);
		if (returnVal == 0) {
			File file = Busca.getSelectedFile();
			this.pathdir = file.getAbsolutePath();
			this.jTextField1.setText(this.pathdir);
		}
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Hides this panel and restores the host viewer's left side. When the host's main panel, cast
	 * to SignedViewerPanel, has signature details, they go into a vertical box (BoxLayout axis 1
	 * is Y_AXIS) as the left component with the divider at this panel's preferred width; otherwise
	 * the divider moves to 0. Whenever a host is set, its main panel must be a SignedViewerPanel
	 * for the cast.
	 */
	private void JBCloseActionPerformed(ActionEvent evt) {
		SetVisible(false);
		if (this.esignaParentw != null) {
			if (((SignedViewerPanel) this.esignaParentw.getMainPanel()).GetDetallesFirma() != null) {
				JPanel pan = new JPanel();
				pan.setLayout(new BoxLayout(pan, 1));
				pan.add(((SignedViewerPanel) this.esignaParentw.getMainPanel()).GetDetallesFirma());
				SignedViewerPanel.getViewPanel().setDividerLocation(getPreferredSize().width);
				SignedViewerPanel.getViewPanel().setLeftComponent(pan);
				((SignedViewerPanel) this.esignaParentw.getMainPanel()).SetDetallesVisible(true);
			} else {
				SignedViewerPanel.getViewPanel().setDividerLocation(0);
			}
		} else {
			SignedViewerPanel.getViewPanel().setDividerLocation(0);
		}
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Asking mode disables the folder chooser and clears its field; pathdir keeps its value, and
	 * storeProperties decides from which radio is selected.
	 */
	private void jRadioButton4ActionPerformed(ActionEvent evt) {
		this.jButton1.setEnabled(false);
		this.jTextField1.setText(null);
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Same-folder mode clears and disables the folder selection in the same way.
	 */
	private void jRadioButton2ActionPerformed(ActionEvent evt) {
		this.jButton1.setEnabled(false);
		this.jTextField1.setText(null);
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Fixed-folder mode enables the chooser and shows the stored folder when one is saved. pathdir
	 * is set only by the chooser or by updatePanelData when the stored location type is 2.
	 */
	private void jRadioButton3ActionPerformed(ActionEvent evt) {
		this.jButton1.setEnabled(true);
		if (!this.signa_defecto.getProperty("ruta_directorio").equals(""))
			this.jTextField1.setText(this.signa_defecto.getProperty("ruta_directorio"));
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Choosing at signing time clears the certificate display, hides the info panel and empties
	 * the signing-password cache with savePass(null).
	 */
	private void jRadioButton1ActionPerformed(ActionEvent evt) {
		this.Cert.setText(null);
		this.certInfo.setText(null);
		this.jPanel2.setVisible(false);
		savePass(null);
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Deselects XAdES, then re-evaluates the image, location and commitment controls. With
	 * CMS/CAdES and no PDF mode, CH_Image, CH_SignatureLocation and CH_Commitment all become
	 * disabled.
	 */
	private void RB_Pkcs7ActionPerformed(ActionEvent evt) {
		desactivarOpcionesXADES();
		checkEnableSignatureImagePanel();
		checkEnableSignatureProductionPlacePanel();
		checkEnableSignatureCommitments();
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * activarOpcionesXades reselects XAdES and re-evaluates the XL, image, commitment and location
	 * controls; a checked XL profile without a timestamp shows the warning there.
	 */
	private void RB_XadesActionPerformed(ActionEvent evt) {
		activarOpcionesXades();
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Opens the Windows certificate dialog for repository 1 and shows the chosen certificate's
	 * summary. ESignFormatterException is printed here after showWindowsCerts has reset the radio
	 * to jRadioButton1. ProviderException is unchecked and not caught, so it leaves this handler.
	 */
	private void CwinActionPerformed(ActionEvent evt) {
		this.jPanel2.setVisible(true);
		try {
			showWindowsCerts(1, true);
			if (evt != null) {
				evt.getID();
			}
		} catch (ESignFormatterException ex) {
			ex.printStackTrace();
		}
	}


	private void WizardStepsMouseClicked(MouseEvent evt) {
		if (this.WizardSteps.getSelectedIndex() == 2)
			;
		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * The save button runs the full copy, validation, confirmation and write in
	 * storeProperties(true).
	 */
	private void GuardarActionPerformed(ActionEvent evt) {
		storeProperties(true);
		evt.getID();
	}


	/**
	 * Checking the timestamp box also checks and enables the authentication box and the authority
	 * list; unchecking clears and disables them. Stored credentials for the selected authority are
	 * restored, then the XL and LTV checks run: with the timestamp off, a checked XL or LTV
	 * profile for the active format shows a warning and is unchecked.
	 */
	private void CH_TspActionPerformed(ActionEvent evt) {
		try {
			this.CH_TSP_Auth.setSelected(this.CH_Tsp.isSelected());
			this.CH_TSP_Auth.setEnabled(this.CH_Tsp.isSelected());
			this.Autoridades.setEnabled(this.CH_Tsp.isSelected());
			updateSelectedTsaAuthData();
			checkEnableXAdESXLProfile();
			checkEnablePAdESLTVProfile();
			if (evt != null) {
				evt.getID();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private void P_DestinationOptionsAncestorAdded(AncestorEvent evt) {
		// Timer repeats by default, so this fires every 500 ms. The same timer starts each time
		// the panel gains an ancestor and stops when it loses it.
		if (this.destinationTimer == null)
		this.destinationTimer = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Date date = new Date();
				SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
				Format ff = (sf);
				ff.format(date);
			}

		});

		this.destinationTimer.start();

		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Non-PDF mode re-enables the XAdES and CMS/CAdES controls, then disablePDFSignaturePanel
	 * reselects this radio and re-evaluates location and commitments.
	 */
	private void RB_NoPDFActionPerformed(ActionEvent evt) {
		activarPanelFirmaPKCS7XADES();

		disablePDFSignaturePanel();

		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * PDF mode disables the XAdES and CMS/CAdES controls but leaves their selection as it was,
	 * then enables the PDF controls and re-runs the LTV, image, location, commitment and contact
	 * checks.
	 */
	private void RB_PdfActionPerformed(ActionEvent evt) {
		desactivarPanelFirmaPKCS7XADES();

		activarPanelPDF();

		if (evt != null) {
			evt.getID();
		}
	}


	/**
	 * Re-evaluates which image controls are enabled after the include-image box changes.
	 */
	private void CH_ImageActionPerformed(ActionEvent evt) {
		checkEnableSignatureImagePanel();
		if (evt != null) {
			evt.getID();
		}
	}


    /**
     * Chooses the folder that receives the original file. The chooser starts at the destination
     * folder stored in ruta_directorio, or the home folder when that is empty. Approval stores the
     * path in pathdirOr and shows it; exceptions, such as one from a missing ruta_directorio key,
     * are printed.
     */
    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        try {
            // se indica la ruta a la que se moverán los archivos
            // Select path dialog

            JFileChooser Busca = new JFileChooser();

            Busca.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            String dirini;
            if (signa_defecto.getProperty("ruta_directorio").equals(""))
            {
                dirini = System.getProperty("user.home");
            }
            else
            {
                dirini = signa_defecto.getProperty("ruta_directorio");
            }
            File f = new File(dirini);
            Busca.setCurrentDirectory(f);

            int returnVal = Busca.showSaveDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
               File file = Busca.getSelectedFile();
                pathdirOr = file.getAbsolutePath();
                jTextMover.setText(pathdirOr);

             }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(evt!=null) evt.getID();
    }

//GEN-LAST:event_jButton5ActionPerformed

    private void jCheckMoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckMoverActionPerformed
        // Runs on every toggle, unchecking included: jButton5 is enabled and the stored
        // rutaoriginal shown when non-empty, while CH_OFolder follows the box.
        // jCheckMoverMouseClicked undoes the button and text for unchecking by mouse.
        jButton5.setEnabled(true);
        if (!signa_defecto.getProperty("rutaoriginal").equals(""))
        {
            jTextMover.setText(signa_defecto.getProperty("rutaoriginal"));
        }
        CH_OFolder.setEnabled(jCheckMover.isSelected());
        if(evt!=null) evt.getID();
    }

//GEN-LAST:event_jCheckMoverActionPerformed

    private void jCheckMoverMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jCheckMoverMouseClicked
        // Runs after the action listener for a mouse click. It clears the folder text but not
        // pathdirOr, which storeProperties does not read while the box is unchecked.
        if (!jCheckMover.isSelected())
        {
           jButton5.setEnabled(false);
           jTextMover.setText("");
        }
        if(evt!=null) evt.getID();
    }

//GEN-LAST:event_jCheckMoverMouseClicked


    private void B_AddsenderActionPerformed(java.awt.event.ActionEvent evt) {
        // DInsertData is modal, so getEmailText is read after the dialog closes; buildRecipients
        // ignores null, empty and single-space results.
        try {
             DInsertData dlg= new DInsertData(null, true);
             dlg.setCheckSelected(false);
             GUIUtil.centerDialog(dlg);
             dlg.setVisible(true);
             this.buildRecipients(dlg.getEmailText());
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        if(evt!=null) evt.getID();
    }


    /**
     * Removes the last address in T_Destmail. The text is split on the delimiter, the last element
     * blanked, and the rest rejoined with a trailing delimiter that the blank element then trims.
     * Example: a;b;c builds a;, then a;b;, then a;b. A single address a gives the empty string, as
     * does empty text, whose split yields one empty element.
     */
    private void B_DelsenderActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            String sendertf= T_Destmail.getText();
            String [] senders= sendertf.split(SignerWizardPanel.ADDRESSES_CHAR_DELIMITER);
            int slenght= senders.length;
            if(slenght>0)
            {
                senders[slenght-1]="";
                sendertf="";
                for(int i=0; i<slenght; i++)
                {
                    if(!senders[i].equals(""))
                        sendertf=sendertf.concat(senders[i]).concat(SignerWizardPanel.ADDRESSES_CHAR_DELIMITER);
                    else{
                        int index= sendertf.lastIndexOf(SignerWizardPanel.ADDRESSES_CHAR_DELIMITER);
                        if(index>-1)
                            sendertf=sendertf.substring(0, index);
                        else sendertf="";
                    }
                }
                T_Destmail.setText(sendertf);
            }
            // The delete button stays enabled only while addresses remain.
            if(T_Destmail.getText()==null || T_Destmail.getText().equals("")){
                B_Delsender.setEnabled(false);
            }else
                B_Delsender.setEnabled(true);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        if(evt!=null) evt.getID();
    }


    /**
     * Enabling recipients enables the address list, the add button, both notify options and the
     * sender field, plus the delete button when addresses exist. Disabling clears the addresses,
     * sender name and notice text and unchecks both notify boxes, so the next save stores them as
     * off and empty.
     */
    private void CH_receiversActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_receiversActionPerformed
        if (CH_receivers.isSelected())
        {
            T_Destmail.setEnabled(true);
            B_Addsender.setEnabled(true);
            CH_WNotify.setEnabled(true);
            CH_TNotify.setEnabled(true);
            senderNameField.setEnabled(true);

            if(T_Destmail.getText()!=null && !T_Destmail.getText().equals("")){
               B_Delsender.setEnabled(true);
            }
        }
        else
        {
            T_Destmail.setText("");
            T_Destmail.setEnabled(false);
            senderNameField.setText("");
            senderNameField.setEnabled(false);
            B_Addsender.setEnabled(false);
            B_Delsender.setEnabled(false);
            CH_WNotify.setEnabled(false);
            CH_WNotify.setSelected(false);
            CH_TNotify.setEnabled(false);
            CH_TNotify.setSelected(false);
            SC_Notify.setEnabled(false);
            TA_Notify.setText("");
            TA_Notify.setEnabled(false);
        }
        if(evt!=null) evt.getID();
    }

//GEN-LAST:event_CH_receiversActionPerformed

    private void CH_TNotifyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_TNotifyActionPerformed
        // Unchecking clears the notice text, so storeProperties saves it empty.
        if (CH_TNotify.isSelected())
        {
            TA_Notify.setEnabled(true);
        }
        else
        {
            TA_Notify.setText("");
            TA_Notify.setEnabled(false);
        }
        if(evt!=null) evt.getID();
    }

//GEN-LAST:event_CH_TNotifyActionPerformed

    private void CH_TSP_AuthActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_TSP_AuthActionPerformed
     // Authentication follows this box: the radios are enabled with it, and each credential group
     // only while its radio is also selected; see setEnabledTspAuth.
     try{
        setEnabledTspAuth(CH_TSP_Auth.isSelected());
        if(evt!=null) evt.getID();
     }
     catch (Exception Ex) {
         Ex.printStackTrace();
     }
    }

//GEN-LAST:event_CH_TSP_AuthActionPerformed

private void AutoridadesItemStateChanged(java.awt.event.ItemEvent evt)
{//GEN-FIRST:event_AutoridadesItemStateChanged
    // Loads the saved credentials of the newly selected authority; it runs for programmatic
    // selections as well.
    updateSelectedTsaAuthData();
    if(evt!=null) evt.getID();
}

//GEN-LAST:event_AutoridadesItemStateChanged


    private void B_TSP_Cert_SelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_B_TSP_Cert_SelActionPerformed
        // A new chooser replaces abrir. After the accept-all filter at index 0 come .pfx and .p12,
        // so index 1 below is the .pfx filter.
        abrir = new JFileChooser();

        String filepath = System.getProperty("user.home");
        File f = new File(filepath);

        abrir.setCurrentDirectory(f);
        abrir.addChoosableFileFilter(new ExtensionFileFilter(".pfx"));
        abrir.addChoosableFileFilter(new ExtensionFileFilter(".p12"));
        // Select the filter at index 1 of the choosable filters as the default one
        abrir.setFileFilter(abrir.getChoosableFileFilters()[1]);
        abrir.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (evt.getActionCommand().equals(javax.swing.JFileChooser.APPROVE_SELECTION))
                {
                    // Only approval writes the chosen path into the read-only certificate field;
                    // cancelling leaves it.
                    TF_TSP_Cert.setText(abrir.getSelectedFile().getPath());
                }
            }
        });
        abrir.showOpenDialog(null);
        if(evt!=null) evt.getID();
    }


    /**
     * Certificate authentication enables the certificate controls and disables the user and
     * password fields, which also clears them.
     */
    private void RB_TSP_CertActionPerformed(java.awt.event.ActionEvent evt) {
        setEnabledTspCertAuth(true);
        setEnabledTspUserPass(false);
        if(evt!=null) evt.getID();
    }


    /**
     * User and password authentication clears and disables the certificate path and pin, then
     * enables the user fields and pre-fills them from the stored lists.
     */
    private void RB_TSP_UserPassActionPerformed(java.awt.event.ActionEvent evt) {
        setEnabledTspCertAuth(false);
        setEnabledTspUserPass(true);
        if(evt!=null) evt.getID();
    }


    private void CHK_NoVerifySignCertActionPerformed(java.awt.event.ActionEvent evt) {
        if(evt!=null) evt.getID();
    }


    private void CH_SignatureLocationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_SignatureLocationActionPerformed
        // Re-evaluates the location controls; the outcome also depends on the format radios, see
        // checkEnableSignatureProductionPlacePanel.
        if(evt!=null) evt.getID();
        checkEnableSignatureProductionPlacePanel();
    }

//GEN-LAST:event_CH_SignatureLocationActionPerformed

    private void CH_CommitmentActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_CommitmentActionPerformed
        // Re-evaluates the commitment controls; the reason field and the type list depend on PDF
        // mode and XAdES as well as on this box.
        if(evt!=null) evt.getID();
        checkEnableSignatureCommitments();
    }

//GEN-LAST:event_CH_CommitmentActionPerformed

    private void CH_XL_ProfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_XL_ProfileActionPerformed
        // The checks run only when the box is being checked. Both are called, but each acts only
        // for its own active format: with XAdES active and no timestamp, the XAdES check warns and
        // unchecks the box, and the CAdES check then finds it unchecked.
        try
        {
            if(CH_XL_Profile.isSelected())
            {
                checkEnableXAdESXLProfile();
                checkEnableCAdESXLProfile();
            }
            if(evt!=null) evt.getID();
        }
        catch (Exception ex)
        {
            log.errorWithTrace("Error al activar el perfil XL", ex);
        }
    }

//GEN-LAST:event_CH_XL_ProfileActionPerformed

    private void CH_ContactActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_ContactActionPerformed
        // Contact fields are re-evaluated only while PDF signing is enabled and selected;
        // otherwise the box changes without affecting the contact field's enabled state.
        try
        {
            if (RB_Pdf.isEnabled() && RB_Pdf.isSelected())
            {
                checkEnablePAdESContactInfo();
            }
            if(evt!=null) evt.getID();
        }
        catch (Exception ex)
        {
            log.errorWithTrace("Error al comprobar la informaci\u00f3n de contacto", ex);
        }
    }

//GEN-LAST:event_CH_ContactActionPerformed

    private void CH_LTV_ProfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_LTV_ProfileActionPerformed
        // Only checking the box triggers the check; with PDF active and no timestamp it warns and
        // unchecks the LTV profile.
        try
        {
            if(CH_LTV_Profile.isSelected())
            {
                checkEnablePAdESLTVProfile();
            }
            if(evt!=null) evt.getID();
        }
        catch (Exception ex)
        {
            log.errorWithTrace("Error al activar el perfil LTV", ex);
        }
    }

//GEN-LAST:event_CH_LTV_ProfileActionPerformed

    private void buildRecipients(String recipient)
    {
            // Appends one address to T_Destmail. Example: empty text plus x@y gives x@y, and
            // adding z then gives x@y;z. Duplicates are appended as given. The delete button is
            // enabled whenever the list is non-empty afterwards.
            try {
                //add selected users to notification recipients list
                if (recipient != null && !recipient.equals("") && !recipient.equals(" ")){
                    String sendertf= T_Destmail.getText();
                    if(sendertf.equals("")) T_Destmail.setText(recipient);
                    else T_Destmail.setText(sendertf.concat(
                            SignerWizardPanel.ADDRESSES_CHAR_DELIMITER).concat(recipient));
                }
                if(T_Destmail.getText()!=null && !T_Destmail.getText().equals("")){
                     B_Delsender.setEnabled(true);
                }
            } catch (Exception Ex) {
                Ex.printStackTrace();
            }

    }



    /**
     * Carga en un certificado los datos del .p12
     *
     * @param pass
     */
     private void CrearCertP12(String pass) throws ESignFormatterException
    {
        // pathp12 must be set before the call; try-with-resources closes the stream. Any other
        // failure is also rethrown as ESignFormatterException with the cause's message, which
        // RB_AppCertActionPerformed and Cp12ActionPerformed turn into the password error dialog.
        try
        {
            try (FileInputStream p12in = new FileInputStream(this.pathp12)) {
                signingCertificate = ClientCertificate.generateCertificate(p12in, pass);
            }
            ClientCertificate CerTest = new ClientCertificate(signingCertificate);
            // Nos reseteamos el texto
            this.Cert.setText(CerTest.getSubjectCommonName());
            String aux = "";
            aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
            aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
            aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
            aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
            aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
            // Unlike the Windows and PKCS#11 summaries, the file summary ends with the file path
            // after the Certf1 label.
            aux = aux + messages.getString("Certf1") + this.pathp12;
            certInfo.setText(aux);

        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
            // A missing file is rethrown, so the caller shows the password error dialog and
            // treats it as a failure. signingCertificate keeps its previous value.
            throw new ESignFormatterException(ex.getMessage());

        }
        catch (Exception e)
        {
            throw new ESignFormatterException(e.getMessage());
        }
    }


    /**
     * Muestra u oculta el panel
     *
     * @param value
     */
    public void SetVisible(boolean value)
    {
        // JBCloseActionPerformed hides the panel through this wrapper.
        this.setVisible(value);
    }



    /**
     * Stores the password in the password cache
     *
     * @param pass
     */
    private void savePass(String pass)
    {
        // Writes the application-wide static eSignaConst.SIGNPWD: null empties the cache, the
        // empty string stores an empty password, and any other value replaces the previous one for
        // every reader.
        eSignaConst.SIGNPWD = pass;
    }


    /**
     * Asignamos el parent
     */
    public void SetEsignaParent(eSignaFrame value)
    {
        // Only replaces the host reference; rootFolder and the help tooltips keep the values
        // derived from the previous host.
        this.esignaParentw = value;
    }


    /**
     * Adjusts visible options to the product name in eSignaConst.PNAME, compared in lower case. A
     * product other than the two writer names loses the original-folder structure option and the
     * notifications tab. The two lite names hide the generic format panel and force PDF/PAdES with
     * its image and preview controls. The notify-window option is hidden for every product. This
     * runs before any properties load, and updatePanelData later re-applies the PDF layout for
     * lite products.
     */
    private void showVisibleOptions()
    {

        try
        {
            // Cargamos las opciones y el texto
            if (!eSignaConst.PNAME.toLowerCase().equals("writer") && !eSignaConst.PNAME.toLowerCase().equals("writer_demo"))
            {
                // Quitamos el tab de las notificaciones
                this.CH_OFolder.removeAll();
                this.CH_OFolder.setVisible(false);
                this.WizardSteps.remove(this.P_Notifications);
            }
            if (eSignaConst.PNAME.toLowerCase().equals("viewersp lite") || eSignaConst.PNAME.toLowerCase().equals("signer lite"))
            {
                this.PanelCualquierArchivo.setVisible(false);
                // RB_NoPDF leaves the PDF panel but stays in its button group, so selecting RB_Pdf
                // still deselects it.
                this.P_Pdf.remove(RB_NoPDF);
                this.RB_NoPDF.setVisible(false);
                this.RB_Pdf.setSelected(true);
                this.CH_Image.setEnabled(true);
                if(this.CH_Image.isSelected()){
                    this.TF_PathImage.setEnabled(true);
                    this.B_SearchPdfImage.setEnabled(true);
                }
                this.B_Preview.setEnabled(true);
                this.CH_XL_Profile.setEnabled(false);
                this.CH_PksFile.setEnabled(false);
                this.jCheckMoverConFirmado.setVisible(false);
                this.CHK_Dnie_form.setVisible(false);
                // Removing the options not allowed with signer lite
                this.CH_SFolder.setVisible(false);
                this.CH_SFolder.setEnabled(false);
            }
            this.CH_WNotify.setVisible(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Shows the certificate selection dialog, restricted by a signature filter mask, for the
     * repository code rep, and keeps the chosen certificate in signingCertificate. When
     * buildDialog returns false the dialog is packed, centred and shown modally; when it returns
     * true it is not shown and its current selection is read directly. The finally block always
     * disposes the dialog.
     */
    private void showWindowsCerts(int rep, boolean showInfo) throws ESignFormatterException, ProviderException
    {
        CertificatesDialog frame = null;
        try
        {
            frame = new CertificatesDialog();

            // Keep the application password to restore it afterwards
            String apppass = eSignaConst.PWD;

            CertificateFilterMask cf = new CertificateFilterMask();
            cf.addSignatureFilter();

            frame.setFilterMask(cf);

            frame.setAutomaticOne(true);
            frame.setRepositories(rep);
            // SunMSCAPI is the JDK provider for the Windows certificate stores; the other
            // arguments are passed to the dialog as given.
            if (!frame.buildDialog(null, "SunMSCAPI", true, null, true, false))
            {
                frame.pack();
                GUIUtil.centerDialog(frame);
                frame.setModal(true);
                frame.setVisible(true);
            }
            // A null repository from the dialog keeps the previously known selStore.
            String repsel = frame.getRepSelected();
            if (repsel != null)
            {
                this.selStore = repsel;
            }
            // Take guardar password value
            String keygpass = this.signa_defecto.getProperty("guardar_pass");
            // Whatever eSignaConst.PWD holds after the dialog is copied to the signing-password
            // cache when guardar_pass parses as true, a missing key parsing as false; PWD is then
            // restored to its value from before the dialog.
            if (Boolean.valueOf(keygpass))
            {
                savePass(eSignaConst.PWD);
            }

            eSignaConst.PWD = apppass;

            // selCert is assigned even when null, so a cancelled selection clears any previous
            // certificate; only a non-null certificate updates the summary and clears pathp12 and
            // passtemp.
            this.signingCertificate = frame.selCert;

            if (this.signingCertificate != null)
            {
                ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
                if (showInfo)
                {
                    // Show the certificate info on the screen
                    this.Cert.setText(CerTest.getSubjectCommonName());
                    String aux = "";
                    aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
                    aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
                    aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
                    aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
                    aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName();
                    certInfo.setText(aux);
                }
                this.pathp12 = null;
                this.passtemp = null;
            }
        }
        catch (ProviderException Pex){
            // Propagate provider errors to the caller
            throw Pex;
        }
        catch (Throwable e)
        {
            // Any other failure resets the certificate choice to jRadioButton1, hides the info
            // panel and is rethrown as ESignFormatterException with a fixed message.
            e.printStackTrace();
            this.jRadioButton1.setSelected(true);
            this.jPanel2.setVisible(false);
            throw new ESignFormatterException("Error general al extraer los certificados");
        }
        finally
        {
            if (frame != null)
            {
                frame.dispose();
                frame = null;
            }
        }

    }


	/**
	 * Loads settings into every widget. After reading the file when load is true, a non-empty
	 * property set is applied in this order: format options, PDF options, image panel, timestamp,
	 * the full or lite format layout, the file-type check, the lite check, extended attributes,
	 * certificate source and destination. Original-file, display, notification and sender settings
	 * are applied whether or not the set was empty.
	 */
	private void updatePanelData(boolean load) {

		cargamosPropertiesFirma(load);

		if (signa_defecto != null && !signa_defecto.isEmpty()) {

			cargarConfFirmaXADESPKCS();
			cargarConfFirmaPDF();
			checkLoadSignatureImagePanel();
			checkLoadTimeStampConfiguration();
			if (!eSignaConst.PNAME.toLowerCase().equals("viewersp lite") && !eSignaConst.PNAME.toLowerCase().equals("signer lite"))
				loadPanelFromConfFirma();
			else {
				desactivarPanelFirmaPKCS7XADES();
				activarPanelPDF();
				loadPanelConfLite();
			}
			// Runs after the format layout so the file type wins: with formato_firmaPDF pdf and a
			// file named a.xml, loadPanelFromConfFirma first selects PDF, then
			// comprobarTipoArchivoPDF re-enables XAdES/CMS, disables RB_Pdf and reselects the
			// non-PDF mode.
			comprobarTipoArchivoPDF();
			comprobamosLicenciaLite();

			loadSignatureProductionPlace();

			loadSignatureCommitments();

			loadSignaturePDFContactInfo();

			// The application-certificate option is hidden for the three product names tested
			// here; other products keep it visible.
			if (eSignaConst.PNAME.toLowerCase().equals("signer") || eSignaConst.PNAME.toLowerCase().equals("viewersp") || eSignaConst.PNAME.toLowerCase().equals("signer lite")) {
				RB_AppCert.setVisible(false);
			}

			// The certificate source is restored from tipo_certificado, which must be present
			// since equals is called on it. 1 selects jRadioButton1; 2 selects Cwin, restores the
			// repository and decodes certBase64 when set; 3 selects Cp12 and decodes certBase64
			// with the stored path; 4 with a stored certificate selects RB_AppCert from it.
			if (signa_defecto.getProperty("tipo_certificado").equals("1")) {
				jRadioButton1.setSelected(true);
				
			} else if (signa_defecto.getProperty("tipo_certificado").equals("2")) {
				Cwin.setSelected(true);
				selStore = signa_defecto.getProperty("windowsrepository");
				String cer = signa_defecto.getProperty("certBase64");
				if (cer != null && !cer.equals("")) {

					// certBase64 holds the text storeProperties wrote with Base64.encodeBytes; its
					// bytes are given to ClientCertificate.generateCertificate as a stream.
					InputStream flujo = new ByteArrayInputStream(cer.getBytes());
					this.signingCertificate = ClientCertificate.generateCertificate(flujo);
					ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
					Cert.setText(CerTest.getSubjectCommonName());
					String aux = "";
					aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
					aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
					aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
					aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
					aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName();
					certInfo.setText(aux);
					this.pathp12 = null;
				}
			} else if (signa_defecto.getProperty("tipo_certificado").equals("3")) {
				                
				Cp12.setSelected(true);
                // Type 3 decodes certBase64 without a check, so the key must hold a certificate.
                // pathp12 comes from ruta_certP12, so a later save can keep type 3 without
                // choosing the file again.
                InputStream flujo = new ByteArrayInputStream(signa_defecto.getProperty("certBase64").getBytes());
                this.signingCertificate = ClientCertificate.generateCertificate(flujo);
				ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
				Cert.setText(CerTest.getSubjectCommonName());
				String aux = "";
				aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
				aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
				aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
				aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
				aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
				this.pathp12 = signa_defecto.getProperty("ruta_certP12");
				aux = aux + messages.getString("Certf1") + this.pathp12;
				certInfo.setText(aux);

			} else if (signa_defecto.getProperty("tipo_certificado").equals("4")
					&& signa_defecto.getProperty("certBase64") != null && !signa_defecto.getProperty("certBase64").equals("")) {

				RB_AppCert.setSelected(true);
				InputStream flujo = new ByteArrayInputStream(signa_defecto.getProperty("certBase64").getBytes());
				this.signingCertificate = ClientCertificate.generateCertificate(flujo);
				ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
				Cert.setText(CerTest.getSubjectCommonName());
				String aux = "";
				aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
				aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
				aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
				aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
				aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
				this.pathp12 = signa_defecto.getProperty("ruta_certP12");
				aux = aux + messages.getString("Certf1") + this.pathp12;
				certInfo.setText(aux);
			} else if (esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
					|| esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.app.eSignaApplication")) {
				if (signa_defecto.getProperty("tipo_certificado").equals("4")) {
					RB_AppCert.setSelected(true);
					if (GestionaProperties.getRepType().toLowerCase().equals("pkcs12")) {
						try {
							// The application's PKCS#12 data is Base64 text;
							// Conversions.base64ToBytes decodes it and the application password
							// eSignaConst.PWD opens it.
							InputStream flujo = new ByteArrayInputStream(Conversions.base64ToBytes(GestionaProperties.getP12inBytes()));
							this.signingCertificate = ClientCertificate.generateCertificate(flujo, eSignaConst.PWD);
							ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
							Cert.setText(CerTest.getSubjectCommonName());
							String aux = "";
							aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
							aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
							aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
							aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
							aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
							this.pathp12 = signa_defecto.getProperty("ruta_certP12");
							aux = aux + messages.getString("Certf1") + this.pathp12;
							certInfo.setText(aux);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (GestionaProperties.getRepType().toLowerCase().equals("pkcs11")) {

						InputStream flujo = new ByteArrayInputStream(GestionaProperties.getX509P11inBytes().getBytes());
						this.signingCertificate = ClientCertificate.generateCertificate(flujo);
						ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
						Cert.setText(CerTest.getSubjectCommonName());
						String aux = "";
						aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
						aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
						aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
						aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
						aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
						certInfo.setText(aux);
						this.pathp12 = null;
						this.passtemp = null;
					}
				}
			} else {
				// For every other host, an unrecognised type, or type 4 without a stored
				// certificate, falls back to jRadioButton1.
				RB_AppCert.setSelected(false);
				jRadioButton1.setSelected(true);
			}
			// tipo_ubicacion 1 selects the same-folder radio; 2 selects the fixed-folder radio,
			// enables its chooser and sets both the field and pathdir from ruta_directorio; any
			// other value, 3 included, selects jRadioButton4.
			if (signa_defecto.getProperty("tipo_ubicacion").equals("1")) {
				jRadioButton2.setSelected(true);
			} else if (signa_defecto.getProperty("tipo_ubicacion").equals("2")) {
				jRadioButton3.setSelected(true);
				jButton1.setEnabled(true);
				jTextField1.setText(signa_defecto.getProperty("ruta_directorio"));
				pathdir = jTextField1.getText();
			} else {
				jRadioButton4.setSelected(true);
			}

			String isenabled = signa_defecto.getProperty("guardarfirmadocarpetaoriginal");
			CH_SFolder.setSelected(Boolean.valueOf(isenabled));

		}

		// Original-file options: with the move box loaded checked, the folder button is enabled
		// only if rutaoriginal is non-empty, and CH_OFolder is enabled with its stored value, or
		// unchecked when guardaroriginalcarpetaoriginal is missing.
		jCheckMover.setSelected(Boolean.valueOf(signa_defecto.getProperty("check_original")));
		if (jCheckMover.isSelected()) {
			if (!signa_defecto.getProperty("rutaoriginal").equals("")) {
				jTextMover.setText(signa_defecto.getProperty("rutaoriginal"));
				jButton5.setEnabled(true);
			} else {
				jTextMover.setText("");
				jButton5.setEnabled(false);
			}

			String isenabled = signa_defecto.getProperty("guardaroriginalcarpetaoriginal");
			if (isenabled != null) {

				CH_OFolder.setEnabled(true);
				CH_OFolder.setSelected(Boolean.valueOf(isenabled));
			}

			else {
				CH_OFolder.setEnabled(true);
				CH_OFolder.setSelected(false);
			}
		}

		// Boolean.valueOf turns a missing key into false, so a settings file written before a key
		// existed loads with that option off.
		jCheckMoverConFirmado.setSelected(Boolean.valueOf(signa_defecto.getProperty("originalconfirmado")));
		jCheckDeleteOriginal.setSelected(Boolean.valueOf(signa_defecto.getProperty("borraroriginal")));
		jCheckBox3.setSelected(Boolean.valueOf(signa_defecto.getProperty("mostrar_archivo")));

		if (jCheckBox3.isSelected()) {
			mostrarArch = true;
		} else {
			mostrarArch = false;
		}

		jCheckBox4.setSelected(Boolean.valueOf(signa_defecto.getProperty("mostrar_panel")));

		if (jCheckBox4.isSelected()) {
			mostrarPan = true;
		} else {
			mostrarPan = false;
		}

		// guardarPass is static, so loading any panel resets it for all readers.
		if (Boolean.valueOf(signa_defecto.getProperty("guardar_pass"))) {
			guardarPass = true;
		} else {
			guardarPass = false;
		}

		boolean dniechk = Boolean.valueOf(signa_defecto.getProperty("checkdniform"));
		CHK_Dnie_form.setSelected(dniechk);

		boolean noverifysignercert = Boolean.valueOf(signa_defecto.getProperty("checksignercert"));
		CHK_NoVerifySignCert.setSelected(noverifysignercert);

		boolean firmaNotifCheck = Boolean.valueOf(signa_defecto.getProperty("firmarConNotificacion"));
		CH_WNotify.setSelected(firmaNotifCheck);

		// With addresses enabled, the recipient controls are enabled and the stored list is shown;
		// with them disabled, the list and sender name are cleared and the controls disabled.
		boolean enableReceivers = Boolean.valueOf(signa_defecto.getProperty("enablenotifyaddresses"));
		if (enableReceivers) {
			CH_WNotify.setEnabled(true);
			CH_TNotify.setEnabled(true);
			CH_receivers.setSelected(true);
			B_Addsender.setEnabled(true);
			senderNameField.setEnabled(true);


			String senders = signa_defecto.getProperty("direccionesnotificacion");
			if (senders != null && !senders.equals("")) {
				B_Delsender.setEnabled(true);
				T_Destmail.setText(senders);
				T_Destmail.setEnabled(true);

			} else {
				B_Delsender.setEnabled(false);
				T_Destmail.setText("");
				T_Destmail.setEnabled(true);

			}
		} else {
			senderNameField.setEnabled(false);
			senderNameField.setText("");
			CH_receivers.setSelected(false);
			T_Destmail.setText("");
			T_Destmail.setEnabled(false);
			B_Addsender.setEnabled(false);
			B_Delsender.setEnabled(false);
		}

		boolean enableTextNotify = Boolean.valueOf(signa_defecto.getProperty("enablenotifytext"));
		String textNotify;

		// The notice text is restored only when enablenotifytext is true; otherwise the box is
		// unchecked and the text cleared.
		if (enableTextNotify) {
			textNotify = signa_defecto.getProperty("textonotificacion");
			CH_TNotify.setSelected(true);
			TA_Notify.setText(textNotify);
			TA_Notify.setEnabled(true);
		} else {
			CH_TNotify.setSelected(false);
			TA_Notify.setText("");
		
		}

		// sender_name replaces the field only when non-empty, so an empty or missing value leaves
		// whatever the field already held.
		if (signa_defecto.getProperty("sender_name") != null && !signa_defecto.getProperty("sender_name").equals(""))
			senderNameField.setText(signa_defecto.getProperty("sender_name"));


	}


	/**
	 * Public reload of signa_defecto from the same file path as the constructor, into a new
	 * Properties object. Unlike cargamosPropertiesFirma it writes no defaults when the file is
	 * missing, leaving an empty set, and it refreshes no widget.
	 */
	public void loadProperties() {

		File f = null;
		try {
			String filepath = "";

			if (Config.multiuser)
				filepath = Config.getConfPath();
			else
				filepath = Config.getConfInstallPath();

			filepath = FileToolbox.concatPath(filepath, FICH_CONF);

			f = new File(filepath);

			this.signa_defecto = new Properties();

			if (f.exists()) {
				FileInputStream fich_conf = new FileInputStream(f);
				this.signa_defecto.load(fich_conf);
				fich_conf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			f = null;
		}
	}


    /**
     * ... procedimientos de almacenamiento en las variables de las cajas de
     * texto ....... .
     */
    private void storeProperties(boolean write) {
        // Copies widget state into signa_defecto in fixed steps: signature format, PDF options,
        // timestamp and credentials, extended attributes, certificate source, destination,
        // original file, then display and notification options. correcto and razon hold a
        // validation failure, but later steps still run and mutate the properties. With write true
        // a valid result is written after a yes/no confirmation and an invalid one shows the
        // reason and reloads from disk; with write false only the in-memory object changes. Any
        // exception, such as one from a missing key, is printed and skips the remaining steps.
        boolean correcto = true; 
        boolean guarda = true;
        String razon = "";
        try {
            // Caso en el que el formato de firma que tenemos seleccionado es
            // XADES
            if (signa_defecto.getProperty("formato_firmaCA").equals("xades") || signa_defecto.getProperty("formato_firmaCA").equals("")) {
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
                // These two keys are refreshed only while the stored format is "xades", "" or "pkcs7".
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
                // From pkcs7, choosing XAdES switches the value; staying on CMS rewrites
                // archivo_ind only when it differs from the box, which stores the same result as
                // writing it directly.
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
                if (RB_Pkcs7.isSelected()) {
                    signa_defecto.setProperty("formato_firmaCA", "pkcs7");
                } else {
                    signa_defecto.setProperty("formato_firmaCA", "xades");
                }
            } else {
                signa_defecto.setProperty("formato_firmaPDF", "pdf");
                // This runs after the signature-format blocks and overrides them: with a single
                // PDF selected, formato_firmaCA is stored as "". On the next call the "xades"
                // branch also handles "", so archivo_ind, signatureformatxl and
                // signatureforceattached are still refreshed.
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
                    signa_defecto.setProperty("sello_tiempo", String.valueOf(Autoridades.getSelectedIndex()));
                }
                signa_defecto.setProperty("autority_timestamp", getTSA(Autoridades.getSelectedItem().toString()));
                String entity = getTSA(Autoridades.getSelectedItem().toString());
                String prop = signa_defecto.getProperty("user_timestamp");
                String pass = signa_defecto.getProperty("password_timestamp");
                String authTypes = signa_defecto.getProperty("authentify_timestamp_type");
                // Si el usuario ha seleccionado el login para el TimeStamp
                if (CH_TSP_Auth.isSelected()) {
                    // Y selecciona como certificado
                    if (RB_TSP_Cert.isSelected()) {
                        // new String never yields null, so with certificate authentication
                        // authentify_timestamp depends only on whether the path field is empty;
                        // both branches then pass the path and pin to addTsaAuth under the
                        // certificate type.
                        String certpath = TF_TSP_Cert.getText();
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
                        // User authentication follows the same rule with the user field: an empty
                        // user stores authentify_timestamp false but still passes the typed values
                        // to addTsaAuth.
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
                    // The certificate or user branch above decides authentify_timestamp and
                    // which credentials addTsaAuth receives.

                } // Se ha destildado el checkBox de autenticación
                else {
                    // With authentication unchecked, addTsaAuth receives empty credentials and
                    // type, which blanks this authority's stored entry or, when no lists exist
                    // yet, creates one with empty values.
                    signa_defecto.setProperty("authentify_timestamp", "false");
                    addTsaAuth(entity, "", "", prop, pass, authTypes, "");
                }

            } // El usuario destildó el checkbox, y en el archivo de propiedades anteriormente
              // había un valor
            else if (!signa_defecto.getProperty("sello_tiempo").equals("")) {
                // Unchecking the timestamp clears sello_tiempo and the authentication flag only
                // when a timestamp was stored; the stored credential lists are kept for later use.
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
                            signa_defecto.setProperty("tipo_certificado", "2");
                            // getEncoded gives the certificate's DER bytes, stored as Base64 text
                            // that updatePanelData decodes on the next load; an encoding failure
                            // is only printed.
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
                    signa_defecto.setProperty("tipo_certificado", "4");
                    signa_defecto.setProperty("ruta_certP12", "");
                    signa_defecto.setProperty("certBase64", "");
                }
            } // Caso en el que el fichero fue cargado con certificados del registro de
              // windows
            else if (correcto && signa_defecto.getProperty("tipo_certificado").equals("2")) {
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
                    // From stored type 4, staying on the application certificate needs pathp12 and
                    // signingCertificate and stores both, unlike moves to type 4 from other types,
                    // which store empty values.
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
            // Destination block, keyed by stored tipo_ubicacion. From 1, the fixed-folder radio
            // needs pathdir (else CorrectFolder) and the asking radio stores 3. From 2, the other
            // radios store their type and clear the folder, a changed folder field is stored, and
            // an empty unchanged folder fails with NoDirectorioVacio. From 3, same-folder stores 1
            // and fixed-folder needs pathdir. Any other stored value becomes 3 when jRadioButton4
            // is selected.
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
                if (jRadioButton4.isSelected()) {
                    signa_defecto.setProperty("tipo_ubicacion", "3");
                    signa_defecto.setProperty("ruta_directorio", "");

                }
            }
            // The folder-structure choice for signed files is written on every save.
            signa_defecto.setProperty("guardarfirmadocarpetaoriginal",
                    Boolean.valueOf(CH_SFolder.isSelected()).toString());
            // Original-file block. If moving was on: a checked box stores pathdirOr, or falls back
            // to the stored rutaoriginal, or fails with CorrectFoldertoSave; an unchecked box
            // turns moving off and clears the folder; CH_OFolder is stored in both cases. If
            // moving was off, checking it turns it on and needs pathdirOr, and CH_OFolder is first
            // stored on the following save.
            if (Boolean.valueOf(signa_defecto.getProperty("check_original"))) {
                if (jCheckMover.isSelected()) {
                    if (pathdirOr != null) {
                        signa_defecto.setProperty("rutaoriginal", pathdirOr);
                    } else {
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
            // Written only on change. With the key missing and the box unchecked neither branch
            // writes, so the key stays missing and still reads as false; mostrar_archivo and
            // mostrar_panel below follow the same pattern.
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

            // Only the save button passes write true; Firmar passes false, so validation failures
            // during signing are never reported and the in-memory settings are used as they stand.
            if (write) {
                if (correcto) {
                    // Se pide confirmacion antes de guardar

                    if (JOptionPane.showConfirmDialog(null,
                            messages.getString("saveChanges"),
                            messages.getString("aviso"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        guarda = false;
                    }
                    // Answering no, or closing the dialog, keeps the in-memory changes but does
                    // not write them.
                    if (guarda) {
                        try {
                            // The same path as loading; Properties.store writes every key in
                            // signa_defecto, including any the viewer's placement panel added.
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
                    JOptionPane.showMessageDialog(null, messages.getString("doNotSave") + razon + " ",
                            messages.getString("aviso"), JOptionPane.INFORMATION_MESSAGE);
                    // updatePanelData(true) rereads the file, so every unsaved edit, valid or not,
                    // is replaced by the stored values.
                    updatePanelData(true); // Actualizar la ventana recargando los datos
                }
            }
 
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Firmar el documento.
     */
    public int Firmar() {
        // Signs esignFile with the current widget settings and returns the signer's result code,
        // or 0 if an exception comes before a result. storeProperties(false) first copies the
        // widgets into signa_defecto without asking or writing. Code 1 shows nothing; -1 counts
        // towards the retry below; -3 and -4 log the file and show specific dialogs; 666 is
        // treated as cancellation and shows nothing; any other code logs and shows the signer's
        // own message.
        int resp = 0;
        try {
            storeProperties(false);

            //Preparar el firmador con las propiedades actuales
            SignFileProperties sobj = new SignFileProperties(esignaParentw, itemNotifier,
                    signa_defecto);

            sobj.setRootFolder(rootFolder);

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
                if (resp == -1) {
                    // Example: a first -1 gives tries 1, a second gives 2 and disables warnings
                    // for the next call, and a third gives 3, which triggers the card-reader
                    // warning and the retry.
                    tries++;

                    if (tries > 2) {
                        //Cambiar parámetros de almacén en el caso de error en la firma por bloqueo del lector de tarjetas.                
                        javax.swing.JOptionPane.showMessageDialog(null,
                                messages.getString("CardReaderBlocked2"),
                                messages.getString("config.exit_window_title"),
                                javax.swing.JOptionPane.WARNING_MESSAGE);
                        // The store is switched to the Windows repository and the same file is
                        // signed once more, and resp takes the retry's code.
                        signa_defecto.setProperty("windowsrepository", "STORE_WINDOWS");
                        // The changed repository lives only in memory; it reaches the file only if
                        // a later save writes signa_defecto.
                        sobj.setSignProperties(signa_defecto);
                        result = sobj.signFile(esignFile);
                        resp = result.getSignatureResult();
                    }
                } else if (resp == -3) {
                    // For -3, -4 and other error codes the log entry names the file the signer
                    // reports in getSignedFile().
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
     * Must be called before Firmar for the signer to receive the notifier.
     */
    public void setItemNotifier(ActionNotifier itemNotifier) {
        this.itemNotifier = itemNotifier;
    }


    /**
     * Guardar propiedades imagen PDF.
     */
    private void saveCheckPdfImage() {
        // Writes the current image choice before the placement panel opens. A checked box sets
        // include true, the path (possibly empty) and formato_firmaPDF pdf; an unchecked box sets
        // include false and clears the path, whereas storeProperties keeps the path text.
        if (CH_Image.isSelected()) {
            if (!TF_PathImage.getText().equals("")) {
                try {
                    signa_defecto.setProperty("incluirImagenPDF", "true");
                    signa_defecto.setProperty("rutaImagenPDF", TF_PathImage.getText());
                    signa_defecto.setProperty("formato_firmaPDF", "pdf");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    signa_defecto.setProperty("incluirImagenPDF", "true");
                    signa_defecto.setProperty("rutaImagenPDF", "");
                    signa_defecto.setProperty("formato_firmaPDF", "pdf");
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
        // Sets tooltips from three help XML files. Each path is the exepath property or user.dir,
        // then help, then a marca pname subfolder for the two tested host classes, then the base
        // name plus .xml, joined with FileToolbox.concatPath. Each file is read whole and queried
        // by XPath for helptext elements by id. A missing or unreadable file is printed and the
        // loop moves to the next one, leaving those tooltips unset.
        FileInputStream fichxml;
        byte[] xmlb = null;
        xmlXPathManager xmlpm = null;

        for (int i = 0; i < xmlfiles.length; i++){
            try {
                String path = System.getProperty("exepath");

                if (path == null) {
                    path = System.getProperty("user.dir");
                }
                path = FileToolbox.concatPath(path, "help");
                
                if (esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
                        || esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.app.eSignaApplication")) {
                    path = FileToolbox.concatPath(path, System.getProperty("marca")+" "+System.getProperty("pname"));
                }
                path=FileToolbox.concatPath(path, xmlfiles[i] + ".xml");

                fichxml = new FileInputStream(new File(path));
                try {
                    xmlb = Conversions.getBytesFromInputStream(fichxml);
                } finally {
                    fichxml.close();
                }
                xmlpm = new xmlXPathManager(xmlb);

                // The same ids mean different widgets in each file: radiob1 is jRadioButton1 here,
                // RB_Xades in formato_help and jRadioButton2 in opcionesf_help.
                if (xmlfiles[i].equals("certificados_help")) {
                    Node nodo = xmlpm.find(
                            "//helpdocument/tooltiphelp/helptext[@id='radiob1']");

                    if (nodo != null) {
                        // Wrapping the text in html tags lets the tooltip use markup and span
                        // several lines.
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
        // Keeps three parallel ;-separated lists in user_timestamp, password_timestamp and
        // authentify_timestamp_type, each laid out as name;value pairs closed by EOF. When any
        // list is missing or empty all three start afresh: for name n, user u and type t they
        // become n;u;EOF, n followed by the encrypted password and EOF, and n;t;EOF.
        try {
            if ((storedusers == null) || storedusers.equals("") ||
                (storedpass == null) || storedpass.equals("") ||
                (storedtypes == null) || storedtypes.equals("")) {
                //Primera entrada
                signa_defecto.setProperty("user_timestamp",
                    tsa.concat(";").concat(user).concat(";").concat("EOF"));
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

                // The name is searched in the type list and that index plus one is used in all
                // three, so the lists must stay aligned item for item. A match stores the new
                // user, encrypted password and type only when user and password are both
                // non-empty; otherwise the three values are blanked.
                for (int i = 0; i < typeitems.length; i++) {
                    if (typeitems[i].toLowerCase().equals(tsa.toLowerCase())) {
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

                // A new authority is inserted before the first EOF: n;u;EOF plus name m and user v
                // gives n;u;m;v;EOF.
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
        // eSignaConst.MARCA equal to PRODUCT_DFIRMA, ignoring case, gets a one-item list; other
        // brands get ten names. sello_tiempo stores a position in this list, so reordering or
        // shortening it changes which authority a stored index selects;
        // checkLoadTimeStampConfiguration clamps an index past the end to the last item.
        try {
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


	/**
	 * Maps a displayed authority name to the id stored in autority_timestamp and used as the
	 * credential key. Matching is exact and case-sensitive, and any name not listed gets the same
	 * id as the first branch. Example: Prop_Url maps to url.
	 */
	private String getTSA(String storeproperties) {
		String tsa = "";
		try {
			if(storeproperties.equals("ACCV")) {
				tsa = "accv";
			} else if (storeproperties.equals("Camerfirma")) {
				tsa = "camerfirma";
			} else if (storeproperties.equals("Camerfirma TSU1")) {
				tsa = "camerfirmaTSU1";
			} else if (storeproperties.equals("Camerfirma TSU2")) {
				tsa = "camerfirmaTSU2";
			} else if (storeproperties.equals("Camerfirma TSU 2015 basic")) {
				tsa = "camerfirmatsu_2015_userpass";
			} else if (storeproperties.equals("Camerfirma TSU 2015 cert")) {
				tsa = "camerfirmatsu_2015_cert";
			} else if (storeproperties.equals("CamerfirmaTest")) {
				tsa = "camerfirma_test";
			} else if (storeproperties.equals("Prop_Policy")) {
				tsa = "policy";
			} else if (storeproperties.equals("Prop_Url")) {
				tsa = "url";
			} else if (storeproperties.equals("FNMT APE")) {
				tsa = "fnmt_ape";
			} else if (storeproperties.equals("FNMT")) {
				tsa = "fnmt";
			} else if (storeproperties.equals("GSE")) {
				tsa = "gse";
			} else if (storeproperties.equals("Certicamara")) {
				tsa = "certicamarapro";
			} else if (storeproperties.equals("Reniec")) {
				tsa = "reniec";
			}else if (storeproperties.equals("GSE Peru")) {
				tsa = "gse_pe";
			} else {
				tsa = "accv";
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
		return tsa;
	}


	/**
	 * Enables both authentication radios with enabled, and each credential group only when enabled
	 * and its radio is selected. Example: enabled true with the certificate radio selected turns
	 * the certificate controls on and disables and clears the user fields.
	 */
	private void setEnabledTspAuth(boolean enabled) {
		RB_TSP_UserPass.setEnabled(enabled);
		RB_TSP_Cert.setEnabled(enabled);

		setEnabledTspCertAuth(enabled && RB_TSP_Cert.isSelected());
		setEnabledTspUserPass(enabled && RB_TSP_UserPass.isSelected());
	}


	/**
	 * Toggles the user and password fields. Enabling pre-fills them from the stored lists by
	 * matching the selected item's display text against the user list and decrypting the password
	 * at the same position; with no stored data it returns early, leaving the fields as they were.
	 * Disabling clears both fields.
	 */
	private void setEnabledTspUserPass(boolean enabled) {
		try {
			lblUser.setEnabled(enabled);
			jTxtUser.setEnabled(enabled);
			lblPsw.setEnabled(enabled);
			jPsw.setEnabled(enabled);
			if (enabled) {
				// Recuperamos el valor de los datos almacenados en el fichero properties.
				String entity = Autoridades.getSelectedItem().toString();
				String prop = signa_defecto.getProperty("user_timestamp");
				String pass = signa_defecto.getProperty("password_timestamp");
				if (prop == null || prop.equals("") || pass.equals("")) {
					return;
				}
				String items[] = prop.split(";");
				String passitems[] = pass.split(";");
				for (int i = 0; i < items.length; i++) {
					if (items[i].toLowerCase().equals(entity.toLowerCase()) && CH_TSP_Auth.isSelected()) {
						jTxtUser.setText(items[i + 1]);
						jPsw.setText(StringToolbox.Decrypt(passitems[i + 1]));
					}
				} // Fin del for
			} else {
				jTxtUser.setText("");
				jPsw.setText("");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Toggles the certificate label, chooser button, pin label and pin field; disabling also
	 * clears the path and pin, while enabling leaves them as they are.
	 */
	private void setEnabledTspCertAuth(boolean enabled) {
		L_TSP_Cert.setEnabled(enabled);
		B_TSP_Cert_Sel.setEnabled(enabled);
		L_TSP_Pin.setEnabled(enabled);
		PF_TSP_Cert.setEnabled(enabled);
		if (!enabled) {
			TF_TSP_Cert.setText("");
			PF_TSP_Cert.setText("");
		}
	}


	/**
	 * Restores authentication for the selected authority while the timestamp box is checked. The
	 * lower-cased id from getTSA is searched in the type list and the next item gives the kind.
	 * Example: a type list id;authentify_timestamp_certificate_type;EOF selects the certificate
	 * radio, puts items[1] in the path field and the decrypted passitems[1] in the pin, and checks
	 * authentication. A blank kind, a missing id or missing lists uncheck it. The enabled state is
	 * always recomputed at the end.
	 */
	private void updateSelectedTsaAuthData() {
		if (CH_Tsp.isSelected()) {
			// Recuperamos el valor de los datos almacenados en el fichero properties.
			String entity = Autoridades.getSelectedItem().toString();
			String authType = signa_defecto.getProperty("authentify_timestamp_type");
			String prop = signa_defecto.getProperty("user_timestamp");
			String pass = signa_defecto.getProperty("password_timestamp");
			if (prop != null && !prop.equals("") && pass != null && !pass.equals("")) {

				String authTypes[] = authType.split(";");
				String items[] = prop.split(";");
				String passitems[] = pass.split(";");

				boolean find = false;
				String entityName = getTSA(entity).toLowerCase();

				for (int i = 0; i < items.length; i++) {
					if (authTypes[i].toLowerCase().equals(entityName)) {
						if (authTypes[i + 1].equals("authentify_timestamp_certificate_type")) {
							RB_TSP_Cert.setSelected(true);
							RB_TSP_UserPass.setSelected(false);
							TF_TSP_Cert.setText(items[i + 1]);
							PF_TSP_Cert.setText(StringToolbox.Decrypt(passitems[i + 1]));
							CH_TSP_Auth.setSelected(true);
						} else if (authTypes[i + 1].equals("authentify_timestamp_user_password_type")) {
							RB_TSP_UserPass.setSelected(true);
							RB_TSP_Cert.setSelected(false);
							jTxtUser.setText(items[i + 1]);
							jPsw.setText(StringToolbox.Decrypt(passitems[i + 1]));
							CH_TSP_Auth.setSelected(true);
						} else {
							RB_TSP_Cert.setSelected(false);
							RB_TSP_UserPass.setSelected(false);
							CH_TSP_Auth.setSelected(false);
						}

						find = true;
						break;
					}
				}

				if (!find) {
					CH_TSP_Auth.setSelected(false);
				}
			} else {
				CH_TSP_Auth.setSelected(false);
			}
		}
		setEnabledTspAuth(CH_TSP_Auth.isSelected());
	}


	/**
	 * Returns to non-PDF mode: selects RB_NoPDF and disables the LTV and rename options, then
	 * re-evaluates location and commitments. Image and placement controls are left to
	 * checkEnableSignatureImagePanel.
	 */
	private void disablePDFSignaturePanel() {
		RB_NoPDF.setSelected(true);
		RB_Pdf.setSelected(false);
		CH_LTV_Profile.setEnabled(false);
		jcheckRenamePDF.setEnabled(false);
		checkEnableSignatureProductionPlacePanel();
		checkEnableSignatureCommitments();
	}

	/**
	 * Enters PDF mode: re-enables RB_Pdf, which comprobarTipoArchivoPDF may have disabled, selects
	 * it, enables the PDF options and runs the dependent checks. During loading, a stored LTV
	 * profile without a stored timestamp makes checkEnablePAdESLTVProfile show its warning and
	 * uncheck the box while the panel is being constructed.
	 */
	private void activarPanelPDF() {
		RB_Pdf.setEnabled(true);
		RB_NoPDF.setSelected(false);
		RB_Pdf.setSelected(true);
		panelImagenPDF.setEnabled(true);
		jcheckRenamePDF.setEnabled(true);
		CH_Image.setEnabled(true);
		B_Preview.setEnabled(true);
		CH_ApplyWidgetAllPages.setEnabled(true);
		CH_LTV_Profile.setEnabled(true);
		checkEnablePAdESLTVProfile();
		checkEnableSignatureImagePanel();
		checkEnableSignatureProductionPlacePanel();
		checkEnableSignatureCommitments();
		checkEnablePAdESContactInfo();
	}


	/**
	 * Disables the XAdES and CMS/CAdES controls without changing which of them is selected.
	 */
	private void desactivarPanelFirmaPKCS7XADES() {
		RB_Xades.setEnabled(false);
		CH_XL_Profile.setEnabled(false);
		RB_Pkcs7.setEnabled(false);
		CH_PksFile.setEnabled(false);
		CH_ForceAttached.setEnabled(false);
	}


	/**
	 * Re-enables them; when XAdES is selected, activarOpcionesXades also re-checks the XL profile
	 * against the timestamp, which can show its warning.
	 */
	private void activarPanelFirmaPKCS7XADES() {
		RB_Xades.setEnabled(true);
		RB_Pkcs7.setEnabled(true);
		CH_PksFile.setEnabled(true);
		CH_XL_Profile.setEnabled(true);
		if (RB_Xades.isSelected()) {
			activarOpcionesXades();
		}

		CH_ForceAttached.setEnabled(true);
		checkEnableSignatureImagePanel();
	}


	/**
	 * Loads the LTV, all-pages and rename flags; a missing key leaves the matching box unchecked.
	 */
	private void cargarConfFirmaPDF() {
		if (Boolean.valueOf(signa_defecto.getProperty("signatureformatltv")).booleanValue()) {
			CH_LTV_Profile.setSelected(true);
		} else {
			CH_LTV_Profile.setSelected(false);
		}
		if (Boolean.valueOf(signa_defecto.getProperty("applysignaturewidgetallpages")).booleanValue()) {
			CH_ApplyWidgetAllPages.setSelected(true);
		} else {
			CH_ApplyWidgetAllPages.setSelected(false);
		}

		boolean renombramos = Boolean.valueOf(signa_defecto.getProperty("renombrarFicheroFirmadoPDF")).booleanValue();
		jcheckRenamePDF.setSelected(renombramos);

	}


	/**
	 * Restores the image choice: include true with a path checks the box and shows the path;
	 * include true with an empty path leaves it unchecked and clears the field; include false
	 * shows the stored path with the box as it was. rutaImagenPDF must exist when include is true,
	 * since equalsIgnoreCase is called on it.
	 */
	private void checkLoadSignatureImagePanel() {
		boolean imagen = Boolean.valueOf(signa_defecto.getProperty("incluirImagenPDF")).booleanValue();
		String signatureimagePath = signa_defecto.getProperty("rutaImagenPDF");
		if (imagen) {
			if (!signatureimagePath.equalsIgnoreCase("")) {
				CH_Image.setSelected(true);
				TF_PathImage.setText(signatureimagePath);
				B_SearchPdfImage.setEnabled(true);
			} else {
				CH_Image.setSelected(false);
				TF_PathImage.setText("");
				B_SearchPdfImage.setEnabled(false);
			}
		} else {
			TF_PathImage.setText(signatureimagePath);
		}

		// - Verificar los datos de ubicación de la imagen de la firma
		checkConfiguredSignatureImagesLocation();
		checkEnableSignatureImagePanel();
	}


	/**
	 * The include-image box is usable for XAdES or PDF; the path field, chooser and label are
	 * enabled only when the box is both usable and checked. The placement controls are then set
	 * from PDF mode alone.
	 */
	private void checkEnableSignatureImagePanel() {
		CH_Image.setEnabled(RB_Xades.isSelected() || RB_Pdf.isSelected());
		if (CH_Image.isSelected() && CH_Image.isEnabled()) {
			L_SignatureImage.setEnabled(true);
			panelImagenPDF.setEnabled(true);
			TF_PathImage.setEnabled(true);
			B_SearchPdfImage.setEnabled(true);
		} else {
			L_SignatureImage.setEnabled(false);
			panelImagenPDF.setEnabled(false);
			TF_PathImage.setEnabled(false);
			B_SearchPdfImage.setEnabled(false);
		}

		checkEnableSignatureWidgetComponents();
	}


	private void checkEnableSignatureWidgetComponents() {
		if (RB_Pdf.isSelected()) {
			B_Preview.setEnabled(true);
			CH_ApplyWidgetAllPages.setEnabled(true);

			L_SignatureImageLocation.setEnabled(true);
			L_ConfiguredInfo.setEnabled(true);
		} else {
			B_Preview.setEnabled(false);
			CH_ApplyWidgetAllPages.setEnabled(false);

			L_SignatureImageLocation.setEnabled(false);
			L_ConfiguredInfo.setEnabled(false);
		}
	}


	/**
	 * Shows the configured icon and tooltip when ubicacionImagenPDF holds a value, and the
	 * not-configured pair when it is missing or empty.
	 */
	private void checkConfiguredSignatureImagesLocation() {
		if (signa_defecto.getProperty("ubicacionImagenPDF") != null && !signa_defecto.getProperty("ubicacionImagenPDF").equals("")) {
			L_ConfiguredInfo.setIcon(new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif")));
			L_ConfiguredInfo.setToolTipText(messages.getString("signerwizard.pdfsignature.configuredsignature.tooltip"));
		} else {
			L_ConfiguredInfo.setIcon(new ImageIcon(this.getClass().getResource("/imagenes/eliminar16.gif")));
			L_ConfiguredInfo.setToolTipText(messages.getString("signerwizard.pdfsignature.noconfig.tooltip"));
		}
	}


	/**
	 * Selects XAdES and enables XL, then re-runs the XL, image, commitment and location checks in
	 * that order.
	 */
	private void activarOpcionesXades() {
		RB_Xades.setSelected(true);
		CH_XL_Profile.setEnabled(true);
		checkEnableXAdESXLProfile();
		checkEnableSignatureImagePanel();
		checkEnableSignatureCommitments();
		checkEnableSignatureProductionPlacePanel();
	}


	/**
	 * archivo_ind can only check CH_PksFile here, never uncheck it, so a reload after a failed
	 * save keeps a box that was checked before. XL and force-attached follow their stored values.
	 */
	private void cargarConfFirmaXADESPKCS() {
		boolean archind = Boolean.valueOf(signa_defecto.getProperty("archivo_ind")).booleanValue();
		if (archind) {
			CH_PksFile.setSelected(true);
		}

		if (Boolean.valueOf(signa_defecto.getProperty("signatureformatxl")).booleanValue()) {
			CH_XL_Profile.setSelected(true);
		} else {
			CH_XL_Profile.setSelected(false);
		}

		boolean forceAttached = Boolean.valueOf(signa_defecto.getProperty("signatureforceattached")).booleanValue();
		CH_ForceAttached.setSelected(forceAttached);
	}


	/**
	 * Enables the timestamp box and, when sello_tiempo is set, checks it, enables the list and
	 * selects the stored index clamped to the last item: stored 9 with the one-item list selects
	 * index 0. The authentication box is checked and its data restored only when
	 * authentify_timestamp is true.
	 */
	private void checkLoadTimeStampConfiguration() {
		CH_Tsp.setEnabled(true);
		if (!signa_defecto.getProperty("sello_tiempo").equals("")) {
			CH_Tsp.setSelected(true);
			Autoridades.setEnabled(true);
			Integer selIndex = Integer.parseInt(signa_defecto.getProperty("sello_tiempo"));
			if (selIndex > Autoridades.getItemCount() - 1) {
				selIndex = new Integer(Autoridades.getItemCount() - 1);
			}
			Autoridades.setSelectedIndex(selIndex);
			CH_TSP_Auth.setEnabled(true);
			if (signa_defecto.getProperty("authentify_timestamp") != null && signa_defecto.getProperty("authentify_timestamp").equals("true")) {
				CH_TSP_Auth.setSelected(true);
				CH_TSP_Auth.setEnabled(true);
				updateSelectedTsaAuthData();
			} else {
				CH_TSP_Auth.setSelected(false);
			}
		}
	}


	//-- Compromisos de firma
	private void loadSignatureCommitments() {
		// Restores the commitment options. A missing or empty type index selects 0 and an index
		// past the end is clamped: with six labels, stored 7 selects 5. A non-numeric index throws
		// NumberFormatException, which is logged and skips the rest, including the enable check.
		try {
			boolean isSignatureCommitmensEnabled = Boolean.valueOf(signa_defecto.getProperty("enablesignaturecommitments")).booleanValue();
			CH_Commitment.setSelected(isSignatureCommitmensEnabled);
			TFSigReason.setText(signa_defecto.getProperty("pdfsignaturereason"));
			String commitmentIndex = signa_defecto.getProperty("signaturecommitmenttype");
			Integer selIndex = 0;
			if (commitmentIndex != null && !commitmentIndex.equals("")) {
				selIndex = Integer.parseInt(commitmentIndex);
			}

			if (selIndex > CB_Commitments.getItemCount() - 1) {
				selIndex = new Integer(CB_Commitments.getItemCount() - 1);
			}
			CB_Commitments.setSelectedIndex(selIndex);

			String comment = signa_defecto.getProperty("signaturecommitmentcomment");
			if (comment != null) {
				TA_Comment.setText(comment);
			}

			checkEnableSignatureCommitments();
		} catch (Exception ex) {
			log.errorWithTrace("[loadSignatureCommitments] Error al cargar panel de acuerdos de firma", ex);
		}
	}


	/**
	 * With the box unchecked only the flag is written; reason, type and comment keep their stored
	 * values for the next time it is checked.
	 */
	private void saveSignatureCommitments() {
		try {
			if (CH_Commitment.isSelected()) {
				signa_defecto.setProperty("enablesignaturecommitments", "true");
				signa_defecto.setProperty("pdfsignaturereason", TFSigReason.getText());
				signa_defecto.setProperty("signaturecommitmenttype", String.valueOf(CB_Commitments.getSelectedIndex()));
				signa_defecto.setProperty("signaturecommitmentcomment", TA_Comment.getText());
			} else {
				signa_defecto.setProperty("enablesignaturecommitments", "false");
			}
		} catch (Exception ex) {
			log.errorWithTrace("[saveSignatureCommitments] Error al guardar panel de acuerdos de firma", ex);
		}
	}


	/** Activa o Desactiva las opciones de Acuerdos de firma. */
	private void checkEnableSignatureCommitments() {
		// Enable rules: the commitment box for PDF or XAdES; the reason field for PDF with the box
		// checked; the type list and comment for XAdES in non-PDF mode with the box checked.
		// Example: XAdES, non-PDF and checked gives list and comment on and reason off.
		try {
			// Activamos opciones de firmar con confirmacion si estamos
			// al menos firmando XADES o PDF
			if (RB_Pdf.isSelected() || RB_Xades.isSelected()) {
				CH_Commitment.setEnabled(true);
			} else {
				CH_Commitment.setEnabled(false);
			}

			// Reason: Siempre habilitada si firmamos PDF y confirmamos firma
			L_SigReason.setEnabled(RB_Pdf.isSelected() && CH_Commitment.isEnabled() && CH_Commitment.isSelected());
			TFSigReason.setEnabled(RB_Pdf.isSelected() && CH_Commitment.isEnabled() && CH_Commitment.isSelected());

			// Selector de acuerdos XADES: Si son xades NoPDF
			L_Commitment.setEnabled(RB_Xades.isSelected() && RB_NoPDF.isSelected() && CH_Commitment.isEnabled()
					&& CH_Commitment.isSelected());
			CB_Commitments.setEnabled(RB_Xades.isSelected() && RB_NoPDF.isSelected() && CH_Commitment.isEnabled()
					&& CH_Commitment.isSelected());

			// Comentario personalizado para firma XADES (noPDF) personalizada
			L_Comment.setEnabled(RB_Xades.isSelected() && RB_NoPDF.isSelected() && CH_Commitment.isEnabled()
					&& CH_Commitment.isSelected());
			TA_Comment.setEnabled(RB_Xades.isSelected() && RB_NoPDF.isSelected() && CH_Commitment.isEnabled()
					&& CH_Commitment.isSelected());

		} catch (Exception ex) {
			log.errorWithTrace("[checkEnableSignatureCommitments] Error al habilitar componentes de acuerdos de firma",
					ex);
		}
	}


	/** Carga el soporte para la localizacion de la firma. */
	private void loadSignatureProductionPlace() {
		// Restores the location flag and values, then re-evaluates which of them are editable; a
		// failure is logged and skips the enable check.
		try {
			boolean isSignatureLocationEnabled = Boolean.valueOf(signa_defecto
					.getProperty("enablesignaturelocation"));
			CH_SignatureLocation.setSelected(isSignatureLocationEnabled);
			TFSigLocation.setText(signa_defecto.getProperty("pdfsignaturelocation"));

			T_City.setText(signa_defecto.getProperty("signaturelocationcity"));
			T_Province.setText(signa_defecto.getProperty("signaturelocationprovince"));
			T_PostalCode.setText(signa_defecto.getProperty("signaturelocationpostalcode"));
			T_Country.setText(signa_defecto.getProperty("signaturelocationcountry"));

			checkEnableSignatureProductionPlacePanel();
		} catch (Exception ex) {
			log.errorWithTrace("[loadSignatureLocation] Error al cargar panel de lugar de firma", ex);
		}
	}


	/** Habilita o deshabilita el panel de lugar de firma segun convenga. */
	private void checkEnableSignatureProductionPlacePanel() {

		// The location box is usable for XAdES or PDF. With the box checked, the single location
		// field is enabled in PDF mode, and city, province, postal code and country only for XAdES
		// in non-PDF mode.
		CH_SignatureLocation.setEnabled(RB_Xades.isSelected() || // XAdES
				RB_Pdf.isSelected()); // PDF Visible -> localizacion en el
		// panel

		L_SigLocation.setEnabled(CH_SignatureLocation.isSelected() && RB_Pdf.isSelected()); // Etiqueta
		// para
		// localizacion
		// de la
		// firma
		TFSigLocation.setEnabled(CH_SignatureLocation.isSelected() && RB_Pdf.isSelected()); // Campo
		// para
		// localizacion
		// de la
		// firma

		L_City.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected()); // Ciudad
		T_City.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());

		// Provincia
		L_Province.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());
		T_Province.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());

		// Codigo postal
		L_PostalCode.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());
		T_PostalCode.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());

		// Pais
		L_Country.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());
		T_Country.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());
	}


	/** Guarda las opciones elegidas del panel de Lugar de Firma. */
	private void saveSignatureProductionPlace() {

		// Unchecking writes only the flag; the stored place values remain for later.
		if (CH_SignatureLocation.isSelected()) {
			// Soporte de localizacion de la firma
			signa_defecto.setProperty("enablesignaturelocation", "true");
			signa_defecto.setProperty("pdfsignaturelocation", TFSigLocation.getText());

			signa_defecto.setProperty("signaturelocationcity", T_City.getText());
			signa_defecto.setProperty("signaturelocationprovince", T_Province.getText());
			signa_defecto.setProperty("signaturelocationpostalcode", T_PostalCode.getText());
			signa_defecto.setProperty("signaturelocationcountry", T_Country.getText());

		} else {
			// Soporte de localizacion de la firma
			signa_defecto.setProperty("enablesignaturelocation", "false");

		}

	}


	/**
	 * Activa las opciones de PKCS7
	 */
	private void activarOpcionesPKCS7() {
		// Selects CMS/CAdES; the shared button group deselects XAdES, and desactivarOpcionesXADES
		// then does the same explicitly.
		RB_Pkcs7.setEnabled(true);
		RB_Pkcs7.setSelected(true);
	}


	/**
	 * Comprueba el tipo de archivo recibido; si no es pdf desactiva las opciones de firma PDF
	 */
	private void comprobarTipoArchivoPDF() {
		// For an empty path, or one whose lower-cased name does not end in .pdf, re-enables
		// XAdES/CMS, disables RB_Pdf and returns to non-PDF mode. Example: Doc.PDF counts as a PDF
		// and is left alone.
		if (esignFile.equals("") || !esignFile.toLowerCase().endsWith(".pdf")) {
			activarPanelFirmaPKCS7XADES();
			RB_Pdf.setEnabled(false);
			disablePDFSignaturePanel();
		}
	}


	/** Funcion para cargar el fichero de propiedades. */
	private void cargamosPropertiesFirma(boolean load) {

		// With load true, reads Signa.properties from the configuration path; when the file is
		// missing, fills a default set and writes it there at once. Keys outside the default set,
		// such as windowsrepository, direccionesnotificacion or signaturecommitmenttype, read as
		// null until a save writes them. With load false nothing changes.
		if (load) {
			try {
				// Cargamos fichero de propiedades por defecto

				String filepath = "";
				if (Config.multiuser) {
					filepath = Config.getConfPath();
				} else {
					filepath = Config.getConfInstallPath();
				}
				filepath = FileToolbox.concatPath(filepath, FICH_CONF);

				File f = new File(filepath);
				signa_defecto = new Properties();
				if (f.exists()) {
					FileInputStream fich_conf = new FileInputStream(f);
					signa_defecto.load(fich_conf);
					fich_conf.close();
				} else {
					signa_defecto.setProperty("formato_firmaCA", "xades");
					signa_defecto.setProperty("formato_firmaPDF", "ant");
					signa_defecto.setProperty("tipo_certificado", "1"); /* Indica si es nat, win, ins */
					signa_defecto.setProperty("tipo_ubicacion", "1"); /* Indica ubic del certificado */
					signa_defecto.setProperty("mostrar_archivo", "true");
					signa_defecto.setProperty("mostrar_panel", "true");
					signa_defecto.setProperty("sello_tiempo", ""); // TSA
					signa_defecto.setProperty("ruta_directorio", ""); // Ruta
					signa_defecto.setProperty("signatureformatxl", "false");
					signa_defecto.setProperty("signatureformatltv", "false");
					signa_defecto.setProperty("certBase64", "");
					signa_defecto.setProperty("ruta_certP12", "");

					signa_defecto.setProperty("archivo_ind", "false");

					signa_defecto.setProperty("rutaImagenPDF", "");
					signa_defecto.setProperty("incluirImagenPDF", "false");
					signa_defecto.setProperty("renombrarFicheroFirmadoPDF", "false");
					signa_defecto.setProperty("ubicacionImagenPDF", ""); // Wizard
					// de firma PDF

					signa_defecto.setProperty("guardar_pass", "false");
					signa_defecto.setProperty("authentify_timestamp", "false");
					signa_defecto.setProperty("autority_timestamp", "");
					signa_defecto.setProperty("user_timestamp", "");
					signa_defecto.setProperty("password_timestamp", "");
					signa_defecto.setProperty("rutaoriginal", "");
					signa_defecto.setProperty("originalconfirmado", "false");
					signa_defecto.setProperty("sender_name", "");

					signa_defecto.setProperty("borraroriginal", "false");
					signa_defecto.setProperty("checkdniform", "false");
					signa_defecto.setProperty("checksignercert", "false");
					signa_defecto.setProperty("firmarConNotificacion", "false");
					signa_defecto.setProperty("enablenotifyaddresses", "false");
					signa_defecto.setProperty("enablenotifytext", "false");
					signa_defecto.setProperty("guardaroriginalcarpetaoriginal", "false");
					signa_defecto.setProperty("guardarfirmadocarpetaoriginal", "false");

					signa_defecto.setProperty("enablesignaturecommitments", "false");
					signa_defecto.setProperty("pdfsignaturereason", "");

					signa_defecto.setProperty("enablesignaturelocation", "false");
					signa_defecto.setProperty("pdfsignaturelocation", "");

					signa_defecto.setProperty("signaturelocationcity", "");
					signa_defecto.setProperty("signaturelocationprovince", "");
					signa_defecto.setProperty("signaturelocationcountry", "");
					signa_defecto.setProperty("signaturelocationpostalcode", "");
					signa_defecto.setProperty("signatureforceattached", "true");

					signa_defecto.setProperty("applysignaturewidgetallpages", "false");

					// If the file cannot be created, for example because its folder is missing,
					// the exception is printed and the defaults exist in memory only.
					FileOutputStream fich_confaux = new FileOutputStream(f);
					signa_defecto.store(fich_confaux, "");
					fich_confaux.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/** Comprobamos si se trata de una version lite de la aplicacion o no. */
	private void comprobamosLicenciaLite() {
		// For the two lite product names a non-PDF file sets NoButtons false and hides the panel,
		// and a PDF sets it true; loadPanelConfLite applies the same rule earlier in
		// updatePanelData.
		if (eSignaConst.PNAME.toLowerCase().equals("viewersp lite")
				|| eSignaConst.PNAME.toLowerCase().equals("signer lite")) // comprueba que sea la version lite
		// o no
		{
			if (!esignFile.toLowerCase().endsWith(".pdf")) {
				NoButtons = false;
				setVisible(false);
			} else {
				NoButtons = true;
			}
		}
	}


	/**
	 * Deselecciona la opcion de XADES
	 */
	private void desactivarOpcionesXADES() {
		RB_Xades.setSelected(false);
	}


	/**
	 * Restores the format layout with this priority: formato_firmaCA xades, then pkcs7, then
	 * formato_firmaPDF ant, then pdf. Because storeProperties writes an empty formato_firmaCA for
	 * PDF, a saved PDF choice reaches the last branch; any other combination changes nothing.
	 */
	private void loadPanelFromConfFirma() {

		if (signa_defecto.getProperty("formato_firmaCA").equals("xades")) {
			activarPanelFirmaPKCS7XADES();
			disablePDFSignaturePanel();
			activarOpcionesXades();
		} else if (signa_defecto.getProperty("formato_firmaCA").equals("pkcs7")) {
			activarPanelFirmaPKCS7XADES();
			disablePDFSignaturePanel();
			activarOpcionesPKCS7();
			desactivarOpcionesXADES();
		} else if (signa_defecto.getProperty("formato_firmaPDF").equals("ant")) {
			disablePDFSignaturePanel();
		} else if (signa_defecto.getProperty("formato_firmaPDF").equals("pdf")) {
			desactivarPanelFirmaPKCS7XADES();
			activarPanelPDF();
		}
	}


	/**
	 * Oculta el panel si el archivo no es PDF (version lite)
	 */
	private void loadPanelConfLite() {
		// Si en caso de que sea el viewerlite y el archivo no sea PDF, no mostramos el formulario
		if (!esignFile.toLowerCase().endsWith(".pdf")) {
			NoButtons = false;
			setVisible(false);
		} else {
			NoButtons = true;
		}
	}


	/**
	 * Obtiene el objeto del panel padre si se esta en el visor PDF
	 *
	 * @return el panel del visor, o null si el panel principal no lo es
	 */
	private SignedViewerPanel getSignedViewerPanelFromParent() {
		// Follows nested hosts: while the host's main panel is itself an eSignaFrame, that frame
		// replaces esignaParentw permanently, so later getParam, help and close calls use the
		// inner frame. Returns the viewer when the final main panel is a SignedViewerPanel and
		// null otherwise.
		SignedViewerPanel parentPanel = null;
		try {
			while (esignaParentw.getMainPanel() instanceof eSignaFrame) {
				esignaParentw = (eSignaFrame) esignaParentw.getMainPanel();
			}

			if (esignaParentw.getMainPanel() instanceof SignedViewerPanel) {
				parentPanel = ((SignedViewerPanel) esignaParentw.getMainPanel());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return parentPanel;
	}


	/**
	 * Comprueba que cuando se configura la firma se marca el sello de tiempo adicionalmente si se muestra un warning
	 */
	private void checkEnableXAdESXLProfile() {
		// Only while XAdES is enabled and selected: an XL profile without a timestamp shows the
		// warning and is unchecked.
		if (RB_Xades.isEnabled() && RB_Xades.isSelected()) {
			// Si se marca XAdES XL hay que cargar el sello de tiempo si no esta marcado
			if (CH_XL_Profile.isSelected() && !CH_Tsp.isSelected()) {
				JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
						messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);
				CH_XL_Profile.setSelected(false);
			}
		}

	}


	/**
	 * The CMS/CAdES counterpart of the XAdES check, using the same message keys.
	 */
	private void checkEnableCAdESXLProfile() {
		if (RB_Pkcs7.isEnabled() && RB_Pkcs7.isSelected()) {
			// Si se marca CAdES XL hay que cargar el sello de tiempo si no esta marcado
			if (CH_XL_Profile.isSelected() && !CH_Tsp.isSelected()) {
				JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
						messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);
				CH_XL_Profile.setSelected(false);
			}

		}
	}


	/**
	 * Comprueba que cuando se configura la firma se marca el sello de tiempo adicionalmente si se muestra un warning
	 */
	private void checkEnablePAdESLTVProfile() {
		// Only while PDF is enabled and selected: an LTV profile without a timestamp shows the
		// shared warning and is unchecked.
		if (RB_Pdf.isEnabled() && RB_Pdf.isSelected()) {
			// Si se marca PAdES LTV hay que cargar el sello de tiempo si no esta marcado
			if (CH_LTV_Profile.isSelected() && !CH_Tsp.isSelected()) {
				JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
						messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);
				CH_LTV_Profile.setSelected(false);
			}
		}
	}


	/** Habilita la informacion de contacto de la persona que firma si es PDF+PAdES. */
	private void checkEnablePAdESContactInfo() {
		// The contact box is usable only while PDF is enabled and selected; the contact label and
		// field need the box usable and checked.
		if (RB_Pdf.isEnabled() && RB_Pdf.isSelected()) {
			P_Contact.setEnabled(true);
			CH_Contact.setEnabled(true);
		} else {
			P_Contact.setEnabled(false);
			CH_Contact.setEnabled(false);
		}

		L_Contact.setEnabled(CH_Contact.isEnabled() && CH_Contact.isSelected());
		TF_Contact.setEnabled(CH_Contact.isEnabled() && CH_Contact.isSelected());

	}


	/** Carga la informacion de contacto de la persona que firma para PAdES. */
	private void loadSignaturePDFContactInfo() {
		// Restores the contact flag and text, then applies the enable rule; a failure is logged.
		try {
			boolean isSignatureContactEnabled = Boolean.valueOf(signa_defecto
					.getProperty("enablesignaturepdfcontactinfo"));
			CH_Contact.setSelected(isSignatureContactEnabled);
			TF_Contact.setText(signa_defecto.getProperty("pdfsignaturecontactinfo"));
			checkEnablePAdESContactInfo();
		} catch (Exception ex) {
			log.errorWithTrace("Error al cargar la informacion de contacto de la firma pdf", ex);
		}
	}


	/** Guarda la informacion de contacto de la persona que firma para PAdES. */
	private void saveSignaturePDFContactInfo() {
		// Unchecking writes only the flag; the contact text stays stored.
		try {
			if (CH_Contact.isSelected()) {
				signa_defecto.setProperty("enablesignaturepdfcontactinfo", "true");
				signa_defecto.setProperty("pdfsignaturecontactinfo", TF_Contact.getText());

			} else {
				signa_defecto.setProperty("enablesignaturepdfcontactinfo", "false");
			}
		} catch (Exception ex) {
			log.errorWithTrace("[saveSignaturePDFContactInfo] Error al guardar informacion de contacto de firma pdf", ex);
		}
	}


	/**
	 * Stand-alone launcher: a frame, a plain placeholder panel as the host's main panel, and a
	 * stub host whose getParam returns an empty string for every key, so rootFolder is empty. The
	 * marca and pname system properties it sets are the ones the help paths read.
	 */
	public static void main(String[] args) {

		try {

			final JFrame frame = new JFrame();

			final JPanel mainPanel = new JPanel();

			frame.getContentPane().add(mainPanel);

			System.setProperty("marca", "esigna");

			System.setProperty("pname", "writer");

			eSignaFrame eSignaApp = new eSignaFrame() {

				@Override
				public void setMainPanel(JPanel jp) {
				}

				@Override
				public JPanel getMainPanel() {
					return mainPanel;
				}

				@Override
				public void removeMainPanel() {
				}

				@Override
				public void openFile(String path) {
				}

				@Override
				public void addToolbar(JToolBar toolb) {
				}

				@Override
				public String getParam(String key) {
					return "";
				}

				@Override
				public Window getParentWindow() {
					return frame;
				}
			};

			// The two-argument constructor loads or creates Signa.properties under the
			// configuration path and applies it before the frame is packed.
			frame.getContentPane().add(new SignerWizardPanel("/home/jdoe/Desktop/064.pdf", eSignaApp));

			frame.pack();

			frame.setVisible(true);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
