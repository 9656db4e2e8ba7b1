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

public class SignerWizardPanel extends JPanel {

	private Properties signa_defecto;

	/**
	 * This is not final. Any code can point it at another file name, and readers get whatever
	 * value it holds at the moment they read it.
	 */
	public static String FICH_CONF = "Signa.properties";

	// Formato en el que se guarda la firma en la CA
	public static final String KEY_FORMCA = "formato_firmaCA";

	// Formato en el que se guarda la firma si es PDF

	public static final String KEY_FORMPDF = "formato_firmaPDF";

	// Valores de los formatos de firma
	public static final String KEY_FORM_XADES = "xades";

	public static final String KEY_FORM_PKCS7 = "pkcs7";

	public static final String KEY_FORM_ANT = "ant";

	public static final String KEY_FORM_PDF = "pdf";

	// Datos de tiempo

	public static final String KEY_AUTORITY_TIMESTAMP = "autority_timestamp";

	public static final String KEY_AUTHENTIFY_TIMESTAMP = "authentify_timestamp";

	public static final String KEY_AUTHENTIFY_TIMESTAMP_TYPE = "authentify_timestamp_type";

	public static final String KEY_AUTHENTIFY_TIMESTAMP_USER_PASSWORD_TYPE = "authentify_timestamp_user_password_type";

	public static final String KEY_AUTHENTIFY_TIMESTAMP_CERTIFICATE_TYPE = "authentify_timestamp_certificate_type";

	public static final String KEY_AUTHENTIFY_CERT_TIMESTAMP = "authentify_cert_timestamp";

	public static final String KEY_AUTHENTIFY_CERT_PASSWORD_TIMESTAMP = "authentify_cert_password_timestamp";

	public static final String KEY_USER_TIMESTAMP = "user_timestamp";

	public static final String KEY_PASSWORD_TIMESTAMP = "password_timestamp";

	// datos para la firma
	public static final String KEY_STAMP = "sello_tiempo";

	/**
	 * Used as Properties keys, so each string must match exactly the key stored in the
	 * configuration file. Renaming one makes existing saved settings unreadable.
	 */
	public static final String KEY_SIGNATURE_FORMAT_XL = "signatureformatxl";

	public static final String KEY_SIGNATURE_FORMAT_LTV = "signatureformatltv";

	public static final String KEY_TCERT = "tipo_certificado";

	public static final String KEY_CERTBASE64 = "certBase64";

	public static final String KEY_RCERTP12 = "ruta_certP12";

	public static final String KEY_UBIC = "tipo_ubicacion";

	/**
	 * The option values are kept as strings because they go into the Properties under keys such as
	 * KEY_TCERT or KEY_UBIC.
	 */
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
	 * Properties stores only text, so boolean options are written and compared as these strings,
	 * not as Java booleans.
	 */
	public static final String KEY_OPCIONTRUE = "true";

	public static final String KEY_OPCIONFALSE = "false";

	public static final String KEY_OPCIONNADA = "";

	public static final String KEY_DEFAULT_PDF_UBICATION = "";

	public static final String KEY_RDIRECT = "ruta_directorio";

	public static final String KEY_RUTAIMAGENPDF = "rutaImagenPDF";

	public static final String KEY_UBICACIONIMAGEN = "ubicacionImagenPDF";

	public static final String KEY_INCLUIRIMAGEN = "incluirImagenPDF";

	public static final String KEY_RENOMBRAR_PDF_A_FIRMADO = "renombrarFicheroFirmadoPDF";

	// Claves para escogerfirma/cancelarfirma

	public static final String KEY_ARCHIND = "archivo_ind";

	public static final String KEY_MOSTARCHIVO = "mostrar_archivo";

	// Sender
	public static final String KEY_SENDERNAME = "sender_name";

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

	public static final String KEY_SIGNATURE_COMMITMENT_TYPE = "signaturecommitmenttype";

	public static final String KEY_SIGNATURE_COMMITMENT_COMMENT = "signaturecommitmentcomment";

	public static final String KEY_PDF_SIGNATURE_LOCATION = "pdfsignaturelocation";

	public static final String KEY_SIGNATURE_LOCATION_CITY = "signaturelocationcity";

	public static final String KEY_SIGNATURE_LOCATION_PROVINCE = "signaturelocationprovince";

	public static final String KEY_SIGNATURE_LOCATION_COUNTRY = "signaturelocationcountry";

	public static final String KEY_SIGNATURE_LOCATION_POSTALCODE = "signaturelocationpostalcode";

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

	/**
	 * The annotation only silences the compiler warning, because this class never reads the
	 * constant.
	 */
	@SuppressWarnings("unused")
	private static final String _KS_PKCS11 = "pkcs11";

	// Nombre del producto
	private static String PRODUCT_DFIRMA = "dfirma";

	// Ruta del fichero p12
	private String pathp12 = null;

	// Ruta del directorio
	private String pathdir = null;

	private String pathdirOr = null;

	private String esignFile;

	/**
	 * Stays null until a certificate is assigned, so code that reads it must handle the null case.
	 */
	private X509Certificate signingCertificate = null;

	/**
	 * Package-private rather than private, so other classes in this package can read or set it
	 * directly.
	 */
	boolean passerror = false;

	private String passtemp;

	private eSignaFrame esignaParentw;

	private JFileChooser abrir;

	private String[] xmlfiles = { "certificados_help", "formato_help", "opcionesf_help" };

	private HelpSet hs;

	private HelpBroker hb;

	private ActionNotifier itemNotifier;

	private String selStore;

	private static String ADDRESSES_CHAR_DELIMITER = ";";

	/**
	 * Loaded once when the class initializes, so every instance shares the same language. The
	 * commitment labels above are read from it.
	 */
	private static final ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	/**
	 * Starts at zero for each new panel; it is never shared between instances.
	 */
	private int tries = 0;

	private HashMap esigProp;

	/**
	 * Static, so a change made through one panel is seen by every other instance in the same JVM.
	 */
	public static boolean NoButtons = true;

	private String rootFolder;

	/**
	 * Instance field initializers run before the constructor body, so this array is filled before
	 * initComponents. If any key is absent from the bundle, getString throws
	 * MissingResourceException and construction fails.
	 */
	private String[] commitmentComboModel = { messages.getString("signerwizard.extended.commitmentcombomodel.prooforigin"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofreception"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofdelivery"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofsender"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofapproval"), //$NON-NLS-N$
			messages.getString("signerwizard.extended.commitmentcombomodel.proofcreation") }; //$NON-NLS-N$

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
	private ButtonGroup TipoCertidicado;
	private JPanel TipoCertificado;
	private ButtonGroup TipoFirmaCuArch;
	private ButtonGroup TipoFirmaPDF;
	private ButtonGroup TspSecurity;
	private JTabbedPane WizardSteps;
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
	private JTextField senderNameField;
	private JLabel senderNameLabel;

	/** Creates new form SignerWizardPanel */
	public SignerWizardPanel() throws Throwable {
		// The no-argument constructor leaves the file, the parent frame and the root folder unset.
		// A panel built only through it has no stored data and no help loaded.
		initComponents();
		showVisibleOptions();
		initTsaList();
	}

	/** Creates new form SignerWizardPanel */
	public SignerWizardPanel(String value, eSignaFrame parent) throws Throwable {
		// this() runs initComponents, showVisibleOptions and initTsaList before esignFile,
		// esignaParentw and rootFolder are set, so those three calls always see them as null here.
		// Anything that needs the file or the parent frame belongs after these assignments.
		this();
		this.esignFile = value;
		this.esignaParentw = parent;
		// The parent is dereferenced here, so a null parent throws NullPointerException and the
		// panel is never built. rootFolder is read before updatePanelData and cargaAyuda, so both
		// of them can rely on it.
		this.rootFolder = esignaParentw.getParam("rootfolder"); //$NON-NLS-N$
		// This runs only in the two-argument constructor. The no-argument form never calls
		// updatePanelData or cargaAyuda.
		updatePanelData(true);
		cargaAyuda();

	}

	/**
	 * This only replaces the stored path. It does not call updatePanelData, so the controls keep
	 * showing data loaded for the previous file.
	 */
	public void setEsignFile(String esignFile) {

		this.esignFile = esignFile;

	}

	/**
	 * The caller's map is stored as the same reference, so later changes the caller makes to it
	 * are visible here. A null value is accepted as is.
	 */
	public void setEsigProp(HashMap value) {

		this.esigProp = value;

	}

}
