/*
 * Signs files with options read from a Properties set, loaded from Signa.properties or supplied by
 * the caller. signFolder first builds a WizardData per file and records that file's repository,
 * certificate and password in arrays indexed like the input list. It then turns each WizardData
 * command array into static option fields through processArgument and calls Signature. Signature
 * refreshes the trust list, creates an ESign and dispatches on the static signatureFormat to a
 * CAdES, XAdES or PDF method that signs and writes signOutFile. Those static fields are shared by
 * all instances, and passwords travel between files through eSignaConst.SIGNPWD and PWD.
 */
package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.components.PasswordDialog;
import com.valnomex.esigna.api.gui.components.ProgressBarDialog;
import com.valnomex.esigna.api.gui.components.mail.MailDialog;
import com.valnomex.esigna.api.gui.exceptions.SignatureException;
import com.valnomex.esigna.api.gui.framework.ActionNotifier;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ByteArray;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.CertificateFilterMask;
import com.valnomex.esigna.crypto.tsl.exception.TSLException;
import com.valnomex.esigna.crypto.tsl.manager.TSLManager;
import com.valnomex.esigna.crypto.tsl.status.TSLGenerationResult;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.util.LdapTools;
import com.valnomex.esigna.util.MimeTools;
import com.valnomex.esigna.io.Pkcs11Messages;
import com.valnomex.esigna.viewer.gui.HiloSplash;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;
import com.valnomex.esigna.viewer.gui.SignerSendFile;
import com.lowagie.text.PageSize;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Clase SignFileProperties .
 */
public class SignFileProperties
{

	/** Array de ficheros a firmar para @see signFolder */
	private String[] signFileSignFolder;

	/**
	 * Written by showFileChooser with the chosen file path plus .pdf or .esig; signFolder builds
	 * its output paths from the directory that method returns instead.
	 */
	private String tempFile;

	/**
	 * Output path for each input file, at the same index as the list given to signFolder; null
	 * until a location branch fills it, and the second pass reports a null path as not signed
	 * (result 0).
	 */
	private String[] tempFileSignFolder;

	/**
	 * Directory picked in the chooser when tipo_ubicacion is 3; reset to empty at the start of
	 * each signFolder call so the chooser appears once per run and later files reuse the same
	 * folder.
	 */
	private String tempDirect = "";

	/**
	 * One WizardData per input file, carrying operation, format, keystore type, password and paths
	 * until SetCommand turns them into an argument array.
	 */
	private WizardData[] datosSignFolder;

	/**
	 * Repository kind of the current certificate, such as WINDOWS, PKCS11, SmartCard or PKCS12, or
	 * the type reported by the certificate dialog; selectCertificate and initKeystore call equals
	 * on it, so it must not be null.
	 */
	private String crep = "";

	/**
	 * Repository kind captured per file after certificate selection and handed back to Signature
	 * when that file is signed.
	 */
	private String[] crepSignFolder;

	/**
	 * Password carried from file to file within a run; seeded from eSignaConst.SIGNPWD and, when
	 * non-empty, reused for PKCS12 files without asking again.
	 */
	private String passtemp = null;

	/**
	 * Localized GUI texts; every dialog title, message and the rename suffix WizardGUI.Pdf.Renamed
	 * come from here.
	 */
	private ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	/**
	 * Save dialog created anew by each showFileChooser call.
	 */
	private JFileChooser shpFileChooser;

	/**
	 * Certificate chosen for the current file. signFolder does not clear it between files, so once
	 * the first file finds a certificate the null checks skip selection for the rest of the list
	 * and that certificate is reused.
	 */
	private X509Certificate signingCertificate = null;

	/** Array de certificados para @see signFolder */
	private X509Certificate[] signingCertificateSignFolder;

	/**
	 * Bytes returned by ESign.sign, written out by saveSignedData2File or saveSignedPDF.
	 */
	private byte[] signedData;

	/**
	 * Signing configuration. Many reads call equals directly on getProperty, so keys such as
	 * tipo_ubicacion, tipo_certificado, formato_firmaCA and incluirImagenPDF must be present or a
	 * NullPointerException ends the run in signFolder's general handler.
	 */
	private Properties signa_defecto;

	// show panel or file.
	public static boolean mostrarArch = false;

	/**
	 * Set from mostrar_panel by signFile; as a public static flag it is shared across instances
	 * and is only ever set to true there.
	 */
	public static boolean mostrarPan = false;

	/**
	 * Public static flag shared by all instances; signFolder reads the guardar_pass property
	 * itself rather than this field.
	 */
	public static boolean guardarPass = false;

	// REMAIN OLD COMANDLINE
	private static final String _op = "op";

	/**
	 * Option names below are matched by processArgument after the leading dash is removed and the
	 * name lower-cased; the op option accepts only this value or verify.
	 */
	private static final String _OP_SIGN = "sign";

	private static final String _OP_VERIFY = "verify";

	/**
	 * Keystore option; process_ks accepts one of the five single values that follow or a
	 * comma-separated list.
	 */
	private static final String _ks = "ks";

	private static final String _KS_SUN = "sun";

	private static final String _KS_PKCS12 = "pkcs12";

	private static final String _KS_PKCS11 = "pkcs11";

	private static final String _KS_WINDOWS = "windows";

	/**
	 * Keystore value that makes selectCertificate open the certificate dialog on repository 3;
	 * setCertificate falls back to it for unknown certificate types and after three failed PKCS12
	 * passwords.
	 */
	private static final String _KS_MOSTRAR = "mostrar";

	/**
	 * Signature format option; process_sf accepts only the six format values that follow, and
	 * Signature dispatches on the stored value.
	 */
	private static final String _sf = "sf";

	private static final String _SF_PKCS7_DETACHED = "pkcs7_detached";

	private static final String _SF_PKCS7_ATTACHED = "pkcs7_attached";

	private static final String _SF_XADES_ENVELOPING = "xades_enveloping";

	/**
	 * Target used by signFolder's size check for XAdES: an attached enveloping signature over 40
	 * MB is changed to this detached form unless signatureforceattached is true.
	 */
	private static final String _SF_XADES_ENVELOPING_DETACHED = "xades_enveloping_detached";

	private static final String _SF_XADES_ENVELOPED = "xades_enveloped";

	private static final String _SF_PDF = "pdf";

	/**
	 * Literal data to sign; when non-empty setData2Sign signs this text instead of the input file.
	 */
	private static final String _sd = "sd";

	/**
	 * Input file to sign, stored in signInFile and also returned by getSigningFile.
	 */
	private static final String _si = "si";

	/**
	 * Output file; the save methods append .esig or .pdf when the name lacks it.
	 */
	private static final String _so = "so";

	/**
	 * Overwrite option; only the value 1 has an effect, setting overwrite to true.
	 */
	private static final String _ov = "ov";

	/**
	 * XSL file attached to the data in setData2Sign, which throws SIGNATURE_XSL_NOT_FOUND when it
	 * does not exist.
	 */
	private static final String _xl = "xl";

	/**
	 * Timestamp authority key; a non-empty stored value switches timestamping on in every sign
	 * method.
	 */
	private static final String _ts = "ts";

	/**
	 * Accepted by processArgument with no effect; setCertificate adds it whenever a PKCS12 file
	 * path is supplied.
	 */
	private static final String _pd = "pd";

	/**
	 * Password option, stored in passp12 for opening a PKCS12 file.
	 */
	private static final String _pw = "pw";

	/**
	 * Names the classpath resource read for the enveloped XPath, base XPath and namespace.
	 */
	private static final String _en = "en";

	/**
	 * Viewer options vi, ve and vt are accepted and ignored so their presence does not make
	 * parsing fail.
	 */
	private static final String _vi = "vi";

	private static final String _ve = "ve";

	private static final String _vt = "vt";
	
	/**
	 * Property key holding the folder that receives the original file after signing when
	 * check_original is true.
	 */
	private static final String KEY_MOVERORIGINAL = "rutaoriginal";

	// VARIABLES TO BUILD THE SIGN OPERATIONS
	// Seems to set to nothing as default values, but management thereof must
	// be taken from the esigna config parameters through the esigna parent window. 
	private static String operacion = _OP_SIGN;

	/**
	 * Password used to open a PKCS12 file; written by the pw option and by setCertificate before
	 * each selectCertificate attempt, then read by selectCertificate.
	 */
	private static String passp12 = "";

	/**
	 * Format chosen through the sf option. If no valid sf value was processed it stays empty, no
	 * branch in Signature matches, and signok stays false.
	 */
	private static String signatureFormat = "";

	/**
	 * Literal data from sd; empty means sign the file in signInFile instead.
	 */
	private static String data2Sign = "";

	/**
	 * Input path from si; setData2Sign and setPDF2Sign throw SIGNATURE_FILETOSIGN_NOT_FOUND when
	 * it names a missing file.
	 */
	private static String signInFile = "";

	/**
	 * XSL path from xl; empty means the data is added without a stylesheet.
	 */
	private static String xslInFile = "";

	/**
	 * Output path from so; saveSignedData2File and saveSignedPDF may append an extension and store
	 * the longer name back here.
	 */
	private static String signOutFile = "";

	/**
	 * Timestamp authority from ts, or empty for no timestamp. It selects the ES-T subformat and,
	 * together with applyLTVSignature, the PDF LTV subformat; setSignOptions clears it when
	 * sello_tiempo is empty.
	 */
	private static String timestampAuthority = "";

	/**
	 * Set only to true, in setSignOptions when signatureformatxl is true; as a static field it
	 * then stays true for later files and instances, making CAdES and XAdES signatures ES-XL.
	 */
	private static boolean applyXLSignature = false;

	/**
	 * Set only to true, for PDF input with the pdf format and signatureformatltv true; signPDF
	 * applies LTV only when a timestamp authority is also present.
	 */
	private static boolean applyLTVSignature = false;

	/**
	 * Revocation method name passed to ESign by every sign method.
	 */
	private static final String _RV_DEFAULT = "DEFAULT";

	/**
	 * When true, existing output files are replaced; otherwise the save methods skip writing if
	 * the file exists. Set true by the ov option with value 1 and set false in signFolder when the
	 * user picks another folder.
	 */
	private static boolean overwrite = false;

	/**
	 * Classpath resource, resolved against PropertiesManager's package, that supplies namespace,
	 * xpath and bxpath for enveloped XML signatures.
	 */
	private static String envProperties = "enveloped.properties";

	/**
	 * Chosen per file in signFolder from incluirImagenPDF and an existing rutaImagenPDF; read by
	 * signPDF and signXadesEnveloping.
	 */
	private static boolean applySignatureWidgetImage = false;

	/**
	 * Copied from applysignaturewidgetallpages for non-pkcs7 formats and passed to ESign by
	 * signPDF.
	 */
	private static boolean applyPdfSignatureWidgetToAllPages = false;

	protected static boolean pdfACompliant = true;

	/**
	 * Image file for the signature widget, from rutaImagenPDF; its existence is checked again
	 * before it is read.
	 */
	private static String imagePath = "";

	// END VARIABLES TO BUILD THE SIGN OPERATIONS
	private ActionNotifier itemNotifier;

	/** Atributo que indica si el proceso de firma se ha realizado correctamente */
	private boolean signok = false;

	/**
	 * Starts true; Signature sets it false when checksignercert is true and the user confirms,
	 * after which every sign method turns off CRL verification. Nothing sets it back to true for
	 * this instance.
	 */
	private boolean verifysignercert = true;

	/**
	 * Set by checkVerifySignerCert when the user cancels the warning; signFolder reports 666 for
	 * that file and clears it.
	 */
	private boolean cancelSign = false;

	/**
	 * ESign for the current signature, created in Signature and set to null in its finally block,
	 * so the sign methods only work while Signature is running.
	 */
	private ESign sig = null;

	/**
	 * Password for the current repository, given to ESign.sign and initKeystore; selectCertificate
	 * fills it from eSignaConst.PWD for PKCS11 and clears it for WINDOWS.
	 */
	private String repPassword = "";

	/** Array de password del repositiriro para @see signFolder */
	private String[] repPasswordSignFolder;

	/**
	 * Parent frame used as owner of the file chooser, the progress dialog and the viewer opened by
	 * OpenFile.
	 */
	private eSignaFrame esignaParentw;

	/**
	 * Progress dialog created by initBar for the second pass and disposed in signFolder's finally
	 * block.
	 */
	private ProgressBarDialog frameBar;

	/**
	 * 40 * 1024 * 1024 = 41,943,040 bytes. Attached formats over this size are switched to
	 * detached, MIME detection is skipped for larger inputs, and ESign receives it as its
	 * attached-file limit.
	 */
	private static final long MAX_FILE_SIZE = 40 * 1024 * 1024; // 40MB max

	/**
	 * When true, the blocked-device message after a PKCS11 error is not shown.
	 */
	private boolean nowarnings = false;

	/**
	 * Map given through setEsigProp; its SignedViewerPanel.KEY_PATH_DETACHED entry lists files
	 * copied next to the signed file.
	 */
	private HashMap esigProp;

	/**
	 * Set by checkMoveOriginalFilesToVerify when a file to copy already sits at its destination;
	 * signFolder then copies the original instead of moving it and does not delete it.
	 */
	private boolean needToCheckVerificationFiles = false;

	/**
	 * Trust-list manager built in updateTSL from the configured paths.
	 */
	private TSLManager manager;

	/**
	 * Root of the folder tree being signed; when set, checkSaveOnSameFolderName keeps the input's
	 * path below that root instead of just its parent folder.
	 */
	private String rootFolder = null;
	
	/**
	 * File.separator quoted as a regex, because String.split takes a pattern and a bare backslash
	 * on Windows would be an invalid expression.
	 */
	private String separator = Pattern.quote(File.separator);

	/**
	 * Reason, location and contact texts are filled by setSignOptions only when their enable flags
	 * are true; signPDF hides the matching widget line when the value is null or empty.
	 */
	private String pdfSignatureReason = null;

	private String pdfSignatureLocation = null;

	private String pdfSignatureContact = null;
	
	/**
	 * Production place parts passed by the CAdES and XAdES methods to setSignatureProductionPlace;
	 * they stay null unless enablesignaturelocation is true.
	 */
	private String signatureLocationCity = null;
	private String signatureLocationProvince = null;
	private String signatureLocationPostalCode = null;
	private String signatureLocationCountry = null;

	/**
	 * Comment array for the commitment, holding the single signaturecommitmentcomment value when
	 * it is set.
	 */
	private String[] commitmentComments = null;

	/**
	 * Commitment type stored one above the configured index; when null no commitment info is
	 * added.
	 */
	private Integer commitmentType = null;

	private LogToolbox log = new LogToolbox(SignFileProperties.class.getName());

	/**
	 * Constructor de la clase. requires a parent, for message popups (dialogs).
	 *
	 * @param parent
	 */
	public SignFileProperties(eSignaFrame parent)
	{
		// Loads Signa.properties from the per-user folder in multiuser mode or the install folder
		// otherwise. Any failure is only logged; if the file cannot be opened, signa_defecto is
		// left as an empty Properties, so later reads return null.
		try
		{
			this.esignaParentw = parent;
			String filepath = "";
			if (Config.multiuser)
			{
				filepath = Config.getConfPath();
			}
			else
			{
				filepath = Config.getConfInstallPath();
			}
			filepath = FileToolbox.concatPath(filepath, "Signa.properties");
			File f = new File(filepath);
			this.signa_defecto = new Properties();
			FileInputStream fis = new FileInputStream(f);
			// The finally block closes the stream even when load fails.
			try
			{
				this.signa_defecto.load(fis);
			}
			finally
			{
				fis.close();
			}
		}
		catch (Throwable t)
		{
			this.log.errorWithTrace("[SignFileProperties] Error inicializando SignFileProperties.", t);
		}
	}

	/**
	 * Constructor de la clase.
	 *
	 * @param parent
	 * @param MenuItemNotifier
	 */
	public SignFileProperties(eSignaFrame parent, ActionNotifier MenuItemNotifier, Properties sproperties)
	{
		// Uses the caller's properties as given; no file is read.
		try
		{
			this.esignaParentw = parent;
			this.itemNotifier = MenuItemNotifier;
			this.signa_defecto = sproperties;
		}
		catch (Throwable t)
		{
			this.log.errorWithTrace("[SignFileProperties] Error inicializando SignFileProperties.", t);
		}
	}

	/**
	 * Constructor de la clase. requires a parent, for message popups (dialogs).  Loads the properties for signature parameters from the esigna properties (Signa.properties)
	 *
	 * @param parent
	 * @param MenuItemNotifier
	 */
	public SignFileProperties(eSignaFrame parent, ActionNotifier MenuItemNotifier)
	{
		// Same loading as the one-argument constructor, plus the notifier that OpenFile hands to
		// the viewer.
		try
		{
			this.esignaParentw = parent;
			this.itemNotifier = MenuItemNotifier;
			String filepath = "";
			if (Config.multiuser)
			{
				filepath = Config.getConfPath();
			}
			else
			{
				filepath = Config.getConfInstallPath();
			}
			filepath = FileToolbox.concatPath(filepath, "Signa.properties");
			File f = new File(filepath);
			this.signa_defecto = new Properties();
			FileInputStream fis = new FileInputStream(f);
			try
			{
				this.signa_defecto.load(fis);
			}
			finally
			{
				fis.close();
			}
		}
		catch (Throwable t)
		{
			this.log.errorWithTrace("[SignFileProperties] Error inicializando SignFileProperties.", t);
		}
	}

	/**
	 * Método que toma la firma según las propiedades por defecto.
	 *
	 * @param fileToSign  Ruta del fichero que se quiere firmar.
	 * @throws Throwable  Errores no controlados.
	 * @return  SignFileResult. Contiene la información del archivo firmado
	 */
	public SignFileResult signFile(String fileToSign) throws Throwable
	{
		// Result code 0 is returned unchanged when signing ends with an exception or no result
		// comes back.
		SignFileResult sigResult = new SignFileResult(0);
		// A missing mostrar_archivo or mostrar_panel key makes equals throw, which the Throwable
		// handler logs, returning result 0 without signing. The flags are static and only set to
		// true here, so a true value persists for later calls.
		try
		{
			// Obtain the esigna's signature property parameters.
			if (this.signa_defecto.getProperty("mostrar_archivo").equals("true"))
			{
				mostrarArch = true;
			}
			if (this.signa_defecto.getProperty("mostrar_panel").equals("true"))
			{
				mostrarPan = true;
			}
			// Sign the file.
			SignFileResult[] sigResultArray = signFolder(Arrays.asList(new String[] { fileToSign }));
			// Signs through the batch path with a one-element list, so a single file follows the
			// same certificate, output and notification steps as a folder.
			if ((sigResultArray == null) || (sigResultArray.length <= 0))
			{
				return sigResult;
			}
			sigResult = sigResultArray[0];
			// Result 1 means signed: open the signed file in the viewer when mostrar_archivo is
			// true, otherwise announce it in a message.
			if ((sigResult.getSignatureResult() == 1) && mostrarArch)
			{
				OpenFile(sigResult.getSignedFile(), null);
			}
			else if (sigResult.getSignatureResult() == 1)
			{
				JOptionPane.showMessageDialog(
												null,
												messages.getString("File") + " " + sigResult.getSignedFile() + " " + messages.getString("firmadoOk"),
												messages.getString("FirmaCorrecta"), JOptionPane.INFORMATION_MESSAGE);
			}
			else if (sigResult.getSignedFile() == null)
			{
				// For failed or skipped files with no output path, the input path is returned so
				// the caller still has a file name.
				sigResult.setSignedFile(fileToSign);
			}
		}
		catch (SignatureException sige)
		{
			// SignatureException can reach here from certificate selection, for example when no
			// PKCS11 device is connected, and is shown with its localized message.
			this.log.errorWithTrace("[SingFile] Error durante la firma.", sige);
			JOptionPane.showMessageDialog(null, sige.getI18NMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (Throwable Th)
		{
			this.log.errorWithTrace("[signFile] Error general durante la firma.", Th);
		}
		return sigResult;
	}

	/**
	 * Firma una lista de ficheros siguiendo las propiedades de firma configuradas.
	 *
	 * @param ficheros rutas de los ficheros a firmar
	 * @return SignFileResult[] resultado de la firma de cada fichero.
	 */
	public SignFileResult[] signFolder(List<String> ficheros) throws SignatureException
	{
		// One result per input. If certificate setup fails for a file the first loop breaks and
		// later entries stay null: with three files and a failure on the second, index 2 is null
		// and nothing is signed.
		SignFileResult sresult[] = new SignFileResult[ficheros.size()];
		try
		{
			// LOOK FOR PREVIOUS PASSWORD TO AVOID ASK FOR IT FOR EVERY SIGNED FILE.
			this.passtemp = this.getPass();
			// ok[i] becomes true once the output path for file i is settled, either as a new file
			// or as a confirmed overwrite.
			boolean ok[] = new boolean[ficheros.size()];
			// Tener en cuenta el posible ks PKCS12 concreto.
			this.tempFileSignFolder = new String[ficheros.size()];
			this.tempDirect = "";
			this.signFileSignFolder = new String[ficheros.size()];
			this.crepSignFolder = new String[ficheros.size()];
			this.datosSignFolder = new WizardData[ficheros.size()];
			// CERTIFICADO RUTA P12 si es el caso.
			this.signingCertificateSignFolder = new X509Certificate[ficheros.size()];
			this.repPasswordSignFolder = new String[ficheros.size()];
			// Check each file if we must ask the user for output folder, this function returns the folder name.
			// The array is for each file to sign.
			int[] returnVal = new int[ficheros.size()];
			// BUSCAR SI HAY QUE CAMBIAR EL NOMBRE DEL FICHERO FIRMADO CUANDO SE MANTIENE LA EXTENSION.
			boolean rename = Boolean.valueOf(signa_defecto.getProperty("renombrarFicheroFirmadoPDF"));
			// signedStr holds the rename suffix only when renombrarFicheroFirmadoPDF is true;
			// otherwise it stays empty and PDF outputs keep their .pdf name.
			String signedStr = "";
			if (rename)
				signedStr = messages.getString("WizardGUI.Pdf.Renamed");
			// When true, files over MAX_FILE_SIZE keep their attached format instead of being
			// switched to detached.
			boolean forceAttached = Boolean.valueOf(signa_defecto.getProperty("signatureforceattached"));
			String maxFileSizStr = "";
			// guardar_pass decides whether the password in eSignaConst.SIGNPWD is reused across
			// files.
			boolean storePass = Boolean.valueOf(signa_defecto.getProperty("guardar_pass"));
			int res = 0;
			// First pass: collect options, certificate and output path for every file before
			// anything is signed.
			for (int i = 0; i < ficheros.size(); i++)
			{
				ok[i] = false;
				this.datosSignFolder[i] = new WizardData();
				this.signFileSignFolder[i] = ficheros.get(i).toString();
				File ftosign = new File(this.signFileSignFolder[i]);
				String filename = ftosign.getName();
				// ESTABLECIMIENTO DE LOS DATOS
				this.setOperation(this.datosSignFolder[i], this.signFileSignFolder[i]);
				this.setSignOptions(this.datosSignFolder[i], this.signFileSignFolder[i]);
				sresult[i] = new SignFileResult(0);
				// Without password storage, both the local and the global copy are cleared before
				// each file's certificate step.
				if (!storePass)
				{
					// DELETE THE STORED PASSWORD.
					passtemp = null;
					this.savePass(passtemp);
				}
				// Returns 0 on success or 2 when the PKCS12 password prompts are exhausted or
				// cancelled; any non-zero value ends the first pass.
				res = this.setCertificate(this.datosSignFolder[i], i, storePass);
				// Selection runs only while no certificate is known; the keystore type set in
				// WizardData picks the dialog, file or system store.
				if (this.signingCertificate == null)
				{
					try
					{
						this.selectCertificate(signingCertificate, this.datosSignFolder[i].GetKs());
					}
					catch (ESignFormatterException ex)
					{
						this.log.errorWithTrace("[signFolder] Error al recuperar el certificado", ex);
						this.signok = false;
						res = -3;
						sresult[i].setSignatureResult(res);
						sresult[i].setErrorMessage("Error al recuperar el certificado de firma");
					}
				}
				// Still no certificate: mark -3, which also stops the first pass and prevents the
				// second.
				if (signingCertificate == null)
				{
					this.signok = false;
					res = -3;
					sresult[i].setSignatureResult(res);
					sresult[i].setErrorMessage("Error al recuperar el certificado de firma");
				}
				// Copies are taken after selection because selectCertificate may replace crep and
				// repPassword.
				this.crepSignFolder[i] = this.crep;
				this.signingCertificateSignFolder[i] = signingCertificate;
				this.repPasswordSignFolder[i] = this.repPassword;

				// Breaking here leaves res non-zero, so the second pass is skipped for every file,
				// including those already prepared.
				if (res != 0)
					break;
				// ENVIO PARAMETROS SI NO SE HA RECHAZADO LA FIRMA.
				returnVal[i] = JFileChooser.CANCEL_OPTION;
				// Each branch below switches returnVal to APPROVE_OPTION when it produces an
				// output. Values handled are pkcs7, pdf and ant; any other non-empty value takes
				// the image step and is treated as a non-ant format.
				String signFormat = this.signa_defecto.getProperty("formato_firmaPDF");
				// A missing format marks this file -2 and moves on to the next file.
				if ((signFormat == null) || signFormat.equals(""))
				{
					sresult[i].setSignatureResult(-2);
					continue;
				}
				// For formats other than pkcs7 the widget image and all-pages options are decided
				// here, and returnVal may already become APPROVE_OPTION.
				if (!signFormat.equals("pkcs7"))
				{
					if (this.signa_defecto.getProperty("incluirImagenPDF").equals("true"))
					{
						imagePath = this.signa_defecto.getProperty("rutaImagenPDF");
						if ((imagePath != null) && !imagePath.equals("") && (new File(imagePath).exists()))
						{
							applySignatureWidgetImage = true;
							returnVal[i] = JFileChooser.APPROVE_OPTION;
						}
						else
						{
							// The configured image is missing: ask whether to continue. Yes
							// continues without touching applySignatureWidgetImage, which keeps
							// its value from an earlier file or call.
							int siono = JOptionPane.showConfirmDialog(null, messages.getString("Writer.config.noImagenPDF"), messages.getString("aviso"),
																		JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
							if (siono == JOptionPane.NO_OPTION)
							{
								returnVal[i] = JFileChooser.CANCEL_OPTION;
							}
							else
							{
								returnVal[i] = JFileChooser.APPROVE_OPTION;
							}
						}
					}
					else
					{
						applySignatureWidgetImage = false;
						returnVal[i] = JFileChooser.APPROVE_OPTION;
					}
					applyPdfSignatureWidgetToAllPages = Boolean.valueOf(this.signa_defecto.getProperty("applysignaturewidgetallpages"));
				}
				// ASIGNACION del destino de los ficheros a firmar para cada fichero.
				if (this.signa_defecto.getProperty("tipo_ubicacion").equals("1"))
				{
					/** PRIMER CASO MISMO DIRECTORIO FIRMADO ** */
					if ((signFormat.equals("ant")))
					{
						// tipo_ubicacion 1 writes beside the input, 2 into ruta_directorio, 3 into
						// a folder chosen in a dialog; any other value leaves the output path null
						// and the second pass reports 0. Here ant keeps the full input name and
						// adds .esig: C:\in\a.pdf becomes C:\in\a.pdf.esig.
						this.tempFileSignFolder[i] = this.signFileSignFolder[i] + ".esig";
						returnVal[i] = JFileChooser.APPROVE_OPTION;
					}
					else
					{
						// If it's a PDF file and we must rename the output PDF ...
						if ((this.signFileSignFolder[i].toLowerCase().endsWith(".pdf")))
						{
							// With rename, C:\in\a.pdf loses its extension and gets the rename
							// suffix; signFileSignFolder[i] itself is shortened, while the
							// WizardData input path set earlier keeps the full name. Without
							// rename the output is the input name plus .pdf.
							if ((rename))
							{
								this.signFileSignFolder[i] = this.signFileSignFolder[i].substring(0, this.signFileSignFolder[i].length() - 4);
								this.tempFileSignFolder[i] = this.signFileSignFolder[i].concat(messages.getString("WizardGUI.Pdf.Renamed"));
								returnVal[i] = JFileChooser.APPROVE_OPTION;
							}
							else
							{
								this.tempFileSignFolder[i] = this.signFileSignFolder[i] + ".pdf";
								returnVal[i] = JFileChooser.APPROVE_OPTION;
							}
						}
						else
						{
							// Non-PDF input with a non-ant format has no output in this mode, so
							// the file is marked -2 and not signed.
							sresult[i].setSignatureResult(-2);
							returnVal[i] = JFileChooser.CANCEL_OPTION;
						}
					}
				}
				else if (this.signa_defecto.getProperty("tipo_ubicacion").equals("2"))
				{
					/** SEGUNDO CASO DIRECTORIO ESPECIFICADO */
					String pathdir = new File(this.signa_defecto.getProperty("ruta_directorio")).getAbsolutePath();
					if (pathdir != null)
					{
						// Keeps only the last path element: C:\in\a.pdf gives aux = a.pdf.
						StringTokenizer sep = new StringTokenizer(this.signFileSignFolder[i], File.separator);
						String aux = "";
						while (sep.hasMoreTokens())
						{
							aux = sep.nextToken();
						}
						if ((signFormat.equals("ant")))
						{
							this.tempFileSignFolder[i] = pathdir + File.separator + aux + ".esig";
							returnVal[i] = JFileChooser.APPROVE_OPTION;
						}
						else if ((this.signFileSignFolder[i].toLowerCase().endsWith(".pdf")))
						{
							// This PDF branch does not set returnVal, so it keeps the value from
							// the image step; with formato_firmaPDF pkcs7 it is still
							// CANCEL_OPTION.
							if ((aux.toLowerCase().endsWith(".pdf")))
							{
								this.tempFileSignFolder[i] = pathdir.concat(File.separator).concat(aux);
								// Rename applies only when the plain name is taken: if
								// D:\out\a.pdf exists the output becomes D:\out\a followed by the
								// rename suffix.
								if (rename)
								{
									File f = new File(tempFileSignFolder[i]);
									if (f.exists())
										this.tempFileSignFolder[i] = tempFileSignFolder[i].substring(0, tempFileSignFolder[i].length() - 4).concat(messages.getString("WizardGUI.Pdf.Renamed"));
								}
							}
							else
							{
								this.tempFileSignFolder[i] = pathdir.concat(File.separator).concat(aux).concat(".pdf");
								if (rename)
								{
									File f = new File(tempFileSignFolder[i]);
									if (f.exists())
										this.tempFileSignFolder[i] = tempFileSignFolder[i].substring(0, tempFileSignFolder[i].length() - 4).concat(messages.getString("WizardGUI.Pdf.Renamed"));
								}
							}
						}
						else
						{
							this.tempFileSignFolder[i] = pathdir + File.separator + aux + ".esig";
							returnVal[i] = JFileChooser.APPROVE_OPTION;
						}
						// SAVE ON THE ORIGINAL FILE PATH.
						if ((this.signa_defecto.getProperty("guardarfirmadocarpetaoriginal") != null)
								&& Boolean.valueOf(this.signa_defecto.getProperty("guardarfirmadocarpetaoriginal")))
						{
							// REBUILD THE OUTPATH NAME AND NOTIFY WAY.
							this.tempFileSignFolder[i] = this.checkSaveOnSameFolderName(this.signFileSignFolder[i],pathdir,"firmado");
							// also modify the output file name with the right extension.
							if (this.signa_defecto.getProperty("formato_firmaPDF").equals("ant"))
								this.tempFileSignFolder[i] = this.tempFileSignFolder[i].concat(".esig");
							else if (rename)
								this.tempFileSignFolder[i] = this.tempFileSignFolder[i].substring(0, tempFileSignFolder[i].length() - 4).concat(messages.getString("WizardGUI.Pdf.Renamed"));								
						}
						else if (this.signa_defecto.getProperty("formato_firmaPDF").equals("pdf") && (rename)
								&& tempFileSignFolder[i].toLowerCase().endsWith(".pdf") && !tempFileSignFolder[i].endsWith(signedStr))
							this.tempFileSignFolder[i] = this.tempFileSignFolder[i].substring(0, tempFileSignFolder[i].length() - 4).concat(messages.getString("WizardGUI.Pdf.Renamed"));
					}
				}
				else if (this.signa_defecto.getProperty("tipo_ubicacion").equals("3"))
				{
					// File chooser
					if (signFormat.equals("ant"))
					{
						// The chooser opens only while tempDirect is empty; cancelling leaves it
						// empty, so the next file in the run asks again.
						if (this.tempDirect.equals(""))
							this.tempDirect = this.showFileChooser(this.signFileSignFolder[i], ".esig");
						if (!this.tempDirect.equals(""))
						{
							// Only the chosen directory is used; the output keeps the input file
							// name, and extensions are added further down.
							this.tempFileSignFolder[i] = this.tempDirect + File.separator + filename;
							returnVal[i] = JFileChooser.APPROVE_OPTION;
						}
						else
						{
							returnVal[i] = JFileChooser.CANCEL_OPTION;
						}
					}
					else
					{
						if (this.tempDirect.equals(""))
							this.tempDirect = this.showFileChooser(this.signFileSignFolder[i], ".pdf");
						if (!this.tempDirect.equals(""))
						{
							this.tempFileSignFolder[i] = this.tempDirect + File.separator + filename;
							returnVal[i] = JFileChooser.APPROVE_OPTION;
						}
						else
						{
							returnVal[i] = JFileChooser.CANCEL_OPTION;
						}
					}
					// SAVE ON THE ORIGINAL FILE PATH AND CHECK OTHER FILES IN THE SECOND PATH OF  TEMPFILESINGFOLDER IF IT EXISTS.
					if ((this.signa_defecto.getProperty("guardarfirmadocarpetaoriginal") != null)
							&& Boolean.valueOf(this.signa_defecto.getProperty("guardarfirmadocarpetaoriginal")))
					{
						// REBUILD THE OUTPATH NAME AND NOTIFY WAY.
						this.tempFileSignFolder[i] = this.checkSaveOnSameFolderName(this.signFileSignFolder[i],new File(tempFileSignFolder[i]).getParent(),"firmado");
					}
					// Approved paths not ending in .esig get an extension: xades gets .esig, PDF
					// input keeps or gains .pdf under the rename rule, any other input gets .esig.
					if ((returnVal[i] == JFileChooser.APPROVE_OPTION) && !(this.tempFileSignFolder[i].endsWith(".esig")))
					{
						if (this.signa_defecto.getProperty("formato_firmaCA").equals("xades"))
						{
							this.tempFileSignFolder[i] = this.tempFileSignFolder[i] + ".esig";
						}
						else
						{
							if ((this.signFileSignFolder[i].toLowerCase().endsWith(".pdf")))
							{
								if (this.tempFileSignFolder[i].toLowerCase().endsWith(".pdf"))
								{
									if (rename)
									{
										File f = new File(tempFileSignFolder[i]);
										if (f.exists())
											this.tempFileSignFolder[i] = this.tempFileSignFolder[i].substring(0, tempFileSignFolder[i].length() - 4) + messages.getString("WizardGUI.Pdf.Renamed");
									}
								}
								else
								{
									this.tempFileSignFolder[i] = this.tempFileSignFolder[i] + ".pdf";
									if (rename)
									{
										File f = new File(tempFileSignFolder[i]);
										if (f.exists())
											this.tempFileSignFolder[i] = this.tempFileSignFolder[i].substring(0, tempFileSignFolder[i].length() - 4) + messages.getString("WizardGUI.Pdf.Renamed");
									}
								}
							}
							else
							{
								this.tempFileSignFolder[i] = this.tempFileSignFolder[i] + ".esig";
								returnVal[i] = JFileChooser.APPROVE_OPTION;
							}
						}
					}
				}
				// Attached formats over MAX_FILE_SIZE are switched to detached unless attachment
				// is forced, and their names are gathered for one warning.
				if (this.checkMaxFileSize(this.datosSignFolder[i].Getsi(), this.datosSignFolder[i].GetOpcion()) && !(forceAttached) )
				{
					maxFileSizStr = maxFileSizStr + "- " + this.datosSignFolder[i].Getsi() + "." + CryptoUtils.LINE_SEPARATOR;
					// ESTABLECEMOS NUEVA RUTA DE SALIDA CON EL ESIG
					if ((tempFileSignFolder[i] != null) && (tempFileSignFolder[i].toLowerCase().endsWith(".pdf")))
					{
						// With rename, the path is cut at the rename suffix and .pdf restored, so
						// the line below gives a name ending in .pdf.esig.
						if (rename)
						{
							// REMOVE THE "-signed" string for detached
							int signedStrIndex = -1;
							signedStrIndex = tempFileSignFolder[i].indexOf(signedStr);
							if (signedStrIndex >= 0)
								tempFileSignFolder[i] = tempFileSignFolder[i].substring(0, signedStrIndex) + ".pdf";
						}

						tempFileSignFolder[i] = tempFileSignFolder[i] + ".esig";
					}

					// Only the two attached formats are switched, matching the formats for which
					// checkMaxFileSize can return true.
					if (datosSignFolder[i].GetOpcion().equals(_SF_XADES_ENVELOPING))
					{
						datosSignFolder[i].SetOpcion(_SF_XADES_ENVELOPING_DETACHED);
					}
					else if (datosSignFolder[i].GetOpcion().equals(_SF_PKCS7_ATTACHED))
					{
						datosSignFolder[i].SetOpcion(_SF_PKCS7_DETACHED);
					}
				}
			}

			// The second pass runs only when every file passed the certificate step.
			if (res == 0)
			{
				int resp = 0;
				// One confirmation covers all oversized files; choosing cancel, or closing the
				// dialog, returns a value other than OK_OPTION and skips signing every file.
				if (!maxFileSizStr.equals(""))
				{
					Object[] options = { messages.getString("aceptar"), messages.getString("cancelar") };
					resp = JOptionPane.showOptionDialog(null, 
														messages.getString("TooBigFile") + CryptoUtils.LINE_SEPARATOR + CryptoUtils.LINE_SEPARATOR + maxFileSizStr
																+ CryptoUtils.LINE_SEPARATOR + messages.getString("signfileproperties.toobigfile.defaultformat") + CryptoUtils.LINE_SEPARATOR + CryptoUtils.LINE_SEPARATOR + "                                                                   "
																+ messages.getString("signfileproperties.toobigfile.defaultformat.confirm"),
														messages.getString("aviso"), 
														JOptionPane.YES_NO_OPTION, 
														JOptionPane.QUESTION_MESSAGE, 
														null, 
														options, 
														options[1]);
				}
				// resp stays 0, equal to OK_OPTION, when no file was too big, so signing proceeds
				// without a dialog.
				if (resp == JOptionPane.OK_OPTION)
				{
					// The bar is shown only for batches: with three files it shows 0, 33 and 66
					// percent before each file.
					initBar(messages.getString("sign_folder"), false);
					if (ficheros.size() > 1)
					{
						this.frameBar.setVisible(true);
					}
					for (int i = 0; i < ficheros.size(); i++)
					{
						String temporaldirectorio = "";
						if (ficheros.size() > 1)
						{
							this.frameBar.setProgress((100 * i) / ficheros.size());
							this.frameBar.paint(this.frameBar.getGraphics());
						}
						// The while acts as a retry block: each path ends in break, or in continue
						// when no output was confirmed; choosing No and then cancelling the folder
						// chooser brings back the same overwrite question.
						while (!ok[i])
						{
							// Unapproved files are reported as 0, except those already marked -2.
							if (returnVal[i] != JFileChooser.APPROVE_OPTION)
							{
								// NOT FIRMA DE FICHERO.
								if (sresult[i].getSignatureResult() != -2)
									sresult[i].setSignatureResult(0);
								break;
							}

							// Check for input file extension != output extension
							if (tempFileSignFolder[i] == null)
							{
								sresult[i].setSignatureResult(0);
								break;
							}

							// DEFINIMOS CUANTO EL FICHERO YA EXISTE EN EL SISTEMA.
							File ftosign = new File(this.tempFileSignFolder[i]).getAbsoluteFile();
							// create the parent directory path.
							if (!ftosign.getParentFile().exists())
							{
								// The output folder is created before the existence check, so the
								// check and the later write see the same folder.
								ftosign.getParentFile().mkdirs();
							}

							if (ftosign.exists())
							{
								// Repeats until the user picks an option; closing the dialog
								// returns -1 and the question is asked again.
								while (!ok[i])
								{
									String string1 = "Si";
									String string2 = "No";
									Object[] options = { string1, string2 };
									int n = JOptionPane.showOptionDialog(null, messages.getString("file.exist"), messages.getString("file.existTit"),
																			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, string1);
									// Yes keeps the path and sets ov to 1, which becomes overwrite
									// true once the command array is processed below.
									if (n == 0)
									{
										// ESTABLECER PARA SOBREESCRIBIR.
										this.datosSignFolder[i].SetOv(Integer.toString(1));
										ok[i] = true;
									}
									else if (n == 1)
									{
										// ESTABLECER NUEVA RUTA Y PERMITIR SOBREESCRIBIR.
										temporaldirectorio = this.showFileChooser(this.signFileSignFolder[i], ".esig");
										// No opened a folder chooser; the file name is kept and
										// joined to the chosen folder, while a cancel leaves ok[i]
										// false.
										if (!temporaldirectorio.equals(""))
										{
											this.tempFileSignFolder[i] = temporaldirectorio + File.separator + new File(this.tempFileSignFolder[i]).getName();
											this.datosSignFolder[i].SetOv(Integer.toString(1));
											ok[i] = true;
											// The ov value 1 set just above is processed after
											// this line, so processArgument sets overwrite to true
											// again before signing.
											overwrite = false;
										}
										else
										{
											break;
										}
									}
								}
							}
							else
							{
								ok[i] = true;
							}
							if (!ok[i])
							{
								// No se ha realizado ninguna seleccion.
								sresult[i].setSignatureResult(0);
								continue;
							}
							// The path is recorded before signing, so failed files still report
							// where the output was meant to go.
							sresult[i].setSignedFile(this.tempFileSignFolder[i]);
							/** ASIGNACION RUTAS DE ENTRADA Y SALIDA */
							this.datosSignFolder[i].Setpatho(this.tempFileSignFolder[i]);
							// SetCommand runs after Setpatho so the output path appears in the
							// argument array.
							this.datosSignFolder[i].SetCommand();
							/** Extraer ARGUMENTOS DE LA LINEA DE COMANDOS */
							String[] args = this.datosSignFolder[i].Getcommand();
							// Walks option and value pairs; pairs whose option is null or nulo, or
							// whose value starts with a dash, are skipped, and an invalid value is
							// ignored. Example: -so followed by D:\out\a.pdf.esig sets
							// signOutFile.
							for (int m = 0; m < (args.length); m += 2)
							{
								if ((args[m] == null) || args[m].equals("nulo"))
									continue;
								if (args[m].startsWith("-"))
								{
									String operation = args[m].substring(1).toLowerCase();
									if ((args[m + 1]).startsWith("-"))
										continue;
									if (!processArgument(operation, args[m + 1]))
									{
										// Argument process error.
										continue;
									}
								}
							}
							try
							{
								// The result and signok are cleared before each attempt so a
								// failure cannot inherit an earlier success.
								sresult[i].setSignatureResult(0);
								this.signok = false;
								/** Firma de los archivos en el directorio */
								this.Signature(this.crepSignFolder[i], this.signingCertificateSignFolder[i], this.repPasswordSignFolder[i]);
							}
							catch (ProviderException Pex)
							{
								// PKCS11 failures are matched by message: a device error reloads
								// the stores and warns unless nowarnings is set; a removed token
								// warns and retries once; other messages leave the result at 0.
								String message = Pex.getMessage();
								if (message.equals(Pkcs11Messages.deviceErrorMessage))
								{
									this.getStores();
									if (!this.nowarnings)
									{
										JOptionPane.showMessageDialog(null, 
																	  messages.getString("signfileproperties.error.blockcarddevice") 
																	  		+ "\n"
																	  		+ messages.getString("signfileproperties.error.blockcarddevice2") 
																	  		+ "\n"
																	  		+ messages.getString("signfileproperties.error.blockcarddevice3"), 
																	  messages.getString("error"), JOptionPane.ERROR_MESSAGE);
									}
								}
								else if (message.equals(Pkcs11Messages.tokenRemovedMessage))
								{
									JOptionPane.showMessageDialog(null, 
																  messages.getString("signfileproperties.error.cardisnotpresent"), 
																  messages.getString("aviso"), JOptionPane.WARNING_MESSAGE);
									try
									{
										sresult[i].setSignatureResult(0);
										this.Signature(this.crepSignFolder[i], this.signingCertificateSignFolder[i], this.repPasswordSignFolder[i]);
									}
									catch (Exception ex)
									{
										this.log.errorWithTrace("[signFolder] Error durante la firma.", ex);
									}
								}
							}
							catch (SignatureException sige)
							{
								this.log.errorWithTrace("[signFolder] Error durante la firma.", sige);
								// Code 1 is not copied because 1 is the success value set below
								// when signok is true.
								int ecode = sige.getCode();
								if (ecode != 1)
									sresult[i].setSignatureResult(ecode);
								sresult[i].setErrorMessage(sige.getI18NMessage());
							}
							catch (ESignFormatterException esx)
							{
								this.log.errorWithTrace("[signFolder] Error durante la firma.", esx);
								// Same rule for formatter errors: the initial code is stored
								// unless it is 1, and its localized message is kept.
								int ecode = esx.getInitialCode();
								if (ecode != 1)
									sresult[i].setSignatureResult(ecode);
								sresult[i].setErrorMessage(esx.getI18NMessage(ecode));
							}
							// signok is set true by the sign method when ESign.sign returned
							// without an exception.
							if (this.signok)
							{
								// Result 1; the steps that follow run in order, because
								// checkMoveOriginalFilesToVerify sets
								// needToCheckVerificationFiles, which decides whether the original
								// is moved, copied or deleted.
								sresult[i].setSignatureResult(1);
								// Check if need to notify the signed file creation.
								this.checkNotify(this.datosSignFolder[i].Getsi(), this.datosSignFolder[i].getPatho(),this.datosSignFolder[i].GetOpcion());
								/* if there are specified paths to verified files store them insisde the firmado folder as part of the detached signature.*/
								this.checkMoveOriginalFilesToVerify(esigProp, this.datosSignFolder[i].GetOpcion(),this.datosSignFolder[i].Getsi(),this.datosSignFolder[i].getPatho());
								
								/** MOVE/DELETE ORIGINAL FILE **/
								if (Boolean.valueOf(this.signa_defecto.getProperty("check_original")))
								{
									// check_original moves the input into the rutaoriginal folder,
									// or copies it when a verification file already sits at its
									// destination; guardaroriginalcarpetaoriginal mirrors the
									// input's folder there instead.
									File f = new File(this.datosSignFolder[i].Getsi());
									String path = f.getAbsolutePath();		
									String[] partes = path.split(separator);
									String nombre = partes[partes.length - 1];
									String aMover = this.signa_defecto.getProperty(SignFileProperties.KEY_MOVERORIGINAL).concat(File.separator).concat(nombre);
									//option to save the original to the same folder if it is a different folder in to the root folder tree.
									if ((this.signa_defecto.getProperty("guardaroriginalcarpetaoriginal") != null)
										&& Boolean.valueOf(this.signa_defecto.getProperty("guardaroriginalcarpetaoriginal")))
									{
										// REBUILD THE OUTPATH NAME AND NOTIFY WAY.
										aMover = this.checkSaveOnSameFolderName(path,this.signa_defecto.getProperty(SignFileProperties.KEY_MOVERORIGINAL),"original");																				
									}
									
									if (!this.needToCheckVerificationFiles)
										FileToolbox.moveR(this.datosSignFolder[i].Getsi(), aMover);
									else
										FileToolbox.copy(this.datosSignFolder[i].Getsi(), aMover);
								}
								else if (!this.needToCheckVerificationFiles)
								{
									// Delete the original files if the configuration is true.
									String delete = (String) this.signa_defecto.get("borraroriginal");
									// borraroriginal true deletes the input; ficheros.get(i) is
									// used because signFileSignFolder[i] may have lost its .pdf in
									// the rename branch.
									if ((delete != null) && delete.equals("true"))
									{
										File esig = new File(ficheros.get(i));
										esig.delete();
									}
								}

							}
							else
							{
								// cancelSign means the user declined the signer certificate
								// warning; 666 marks that file and the flag is cleared for the
								// next one.
								if (this.cancelSign)
								{
									sresult[i].setSignatureResult(666);
									this.cancelSign = false;
								}
							}
							// One attempt per file; the while repeats only through the continue
							// above.
							break;
						}
					}
				}
			}
			// REMOVE THE PASSWORD IF THE CONDITION IS FALSE.
			if (!Boolean.valueOf(this.signa_defecto.getProperty("guardar_pass")))
			{
				// DELETE THE STORED PASSWORD.
				eSignaConst.SIGNPWD = "";
				// Without guardar_pass both the global and the local copy of the password are
				// cleared once the whole run has finished.
				passtemp = "";
			}
			return sresult;
		}
		catch (SignatureException sige)
		{
			// SignatureException goes to the caller, while any other exception is logged and the
			// partial results are returned.
			throw sige;
		}
		catch (Exception e)
		{
			this.log.errorWithTrace("[signFolder] Error firmando directorio.", e);
			return sresult;
		}
		finally
		{
			// Runs on every exit path, so the progress dialog does not stay open after the call.
			if (this.frameBar != null)
			{
				this.frameBar.setVisible(false);
				this.frameBar.dispose();
			}
		}
	}

	public void setNoWarnings(boolean nowarnings)
	{
		// Controls only the blocked-device message in signFolder's PKCS11 error handling.
		this.nowarnings = nowarnings;
	}

	/**
	 * eSigna must set the operation to do.
	 *
	 * @param datos
	 * @return
	 */
	private boolean setOperation(WizardData datos, String EsignFile)
	{

		// The operation is always sign, with the given path as input; signFolder ignores the
		// returned value.
		datos.SetOperacion(_OP_SIGN);
		datos.Setsi(EsignFile);

		return true;
	}

	/**
	 * Captura las opciones de firma por defecto configuradas
	 *
	 */
	private boolean setSignOptions(WizardData datos, String esignFile)
	{
		// sello de tiempo
		if ((this.signa_defecto.getProperty("sello_tiempo") != null) && !this.signa_defecto.getProperty("sello_tiempo").equals(""))
		{
			// Copies the authority key when it is one of the listed values; an unlisted value
			// leaves the WizardData timestamp unchanged. A non-empty sello_tiempo requires
			// autority_timestamp to be set, since equals is called on it.
			if (this.signa_defecto.getProperty("autority_timestamp").equals("accv"))
			{
				datos.SetTs("accv");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("camerfirma"))
			{
				datos.SetTs("camerfirma");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("camerfirmaTSU2"))
			{
				datos.SetTs("camerfirmaTSU2");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("camerfirma_test"))
			{
				datos.SetTs("camerfirma_test");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("camerfirmatsu_2015_userpass"))
			{
				datos.SetTs("camerfirmatsu_2015_userpass");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("camerfirmatsu_2015_cert"))
			{
				datos.SetTs("camerfirmatsu_2015_cert");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("policy"))
			{
				datos.SetTs("policy");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("url"))
			{
				datos.SetTs("url");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("fnmt_ape"))
			{
				datos.SetTs("fnmt_ape");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("fnmt"))
			{
				datos.SetTs("fnmt");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("gse"))
			{
				datos.SetTs("gse");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("gse_pe"))
			{
				datos.SetTs("gse_pe");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("certicamarapro"))
			{
				datos.SetTs("certicamarapro");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("certicamarapre"))
			{
				datos.SetTs("certicamarapre");
			}
			else if (this.signa_defecto.getProperty("autority_timestamp").equals("reniec"))
			{
				datos.SetTs("reniec");
			}
		}
		else
		{
			// No timestamp: the WizardData gets nulo and the static authority is cleared so an
			// earlier file cannot leave one behind.
			datos.SetTs("nulo");
			timestampAuthority = "";
		}
		// Signature localization metadata
		if(Boolean.valueOf(this.signa_defecto.getProperty("enablesignaturelocation"))){
			this.pdfSignatureLocation = this.signa_defecto.getProperty("pdfsignaturelocation");
			signatureLocationCity = this.signa_defecto.getProperty("signaturelocationcity");
			signatureLocationProvince = this.signa_defecto.getProperty("signaturelocationprovince");
			signatureLocationPostalCode = this.signa_defecto.getProperty("signaturelocationpostalcode");
			signatureLocationCountry = this.signa_defecto.getProperty("signaturelocationcountry");			
		}
		if (Boolean.valueOf(this.signa_defecto.getProperty("enablesignaturecommitments")))
		{
			
			this.pdfSignatureReason = this.signa_defecto.getProperty("pdfsignaturereason");
			String commitmentComent = this.signa_defecto.getProperty("signaturecommitmentcomment");
			if (commitmentComent != null)
			{
				this.commitmentComments = new String[] { commitmentComent };
			}
			String commitmenttypeStr =  this.signa_defecto.getProperty("signaturecommitmenttype");
			// Stored values are zero-based: signaturecommitmenttype 0 becomes type 1.
			if ((commitmenttypeStr != null) && !commitmenttypeStr.isEmpty())
			{
				// incremented one because the order of the comboboxselectedIndex.
				this.commitmentType = Integer.valueOf(commitmenttypeStr) + 1;
			}			
		}
		if (Boolean.valueOf(this.signa_defecto.getProperty("enablesignaturepdfcontactinfo")))
		{
			this.pdfSignatureContact = this.signa_defecto.getProperty("pdfsignaturecontactinfo");
		}
		
		// EXTENSION PDF ...
		if (esignFile.toLowerCase().endsWith(".pdf"))
		{
			// PDF input: the pdf format wins; otherwise formato_firmaCA picks XAdES or CAdES and
			// archivo_ind picks detached. Only the pdf branch returns true; the others reach the
			// final return false, which signFolder ignores.
			if ((this.signa_defecto.getProperty("formato_firmaPDF") != null) && this.signa_defecto.getProperty("formato_firmaPDF").equals("pdf"))
			{
				datos.SetOpcion(_SF_PDF);
				if (Boolean.valueOf(this.signa_defecto.getProperty("signatureformatltv")))
				{
					applyLTVSignature = true;
				}
				return true;
			}
			// XADES_FS
			else if ((this.signa_defecto.getProperty("formato_firmaCA") != null) && this.signa_defecto.getProperty("formato_firmaCA").equals("xades"))
			{
				// detached
				if (Boolean.valueOf(this.signa_defecto.getProperty("archivo_ind")))
				{
					datos.SetOpcion(_SF_XADES_ENVELOPING_DETACHED);
				}
				else
				{
					datos.SetOpcion(_SF_XADES_ENVELOPING);
				}
				if (Boolean.valueOf(this.signa_defecto.getProperty("signatureformatxl")))
				{
					applyXLSignature = true;
				}
			}
			// CADES_FS
			else if (this.signa_defecto.getProperty("formato_firmaCA").equals("pkcs7"))
			{
				// detached
				if (this.signa_defecto.getProperty("archivo_ind").equals("true"))
				{
					datos.SetOpcion(_SF_PKCS7_DETACHED);
				}
				else
				{
					datos.SetOpcion(_SF_PKCS7_ATTACHED);
				}
				if (Boolean.valueOf(this.signa_defecto.getProperty("signatureformatxl")))
				{
					applyXLSignature = true;
				}
			}
		}
		// Opciones para otros tipos de fichero (circuito xades enveloped opcional, .sxw, .rtf ,tiff,png ...) y CADES
		else
		{
			// Other files: formato_firmaCA must be set. XML containing the configured namespace is
			// signed enveloped; other input follows archivo_ind for detached or enveloping.
			if (this.signa_defecto.getProperty("formato_firmaCA").equals("xades"))
			{
				Properties p = new Properties();
				ByteArray byarr = null;
				try
				{
					// Resolved relative to PropertiesManager's package; the stream is closed even
					// when load fails.
					InputStream envIn = PropertiesManager.class.getResourceAsStream(envProperties);
					try
					{
						p.load(envIn);
					}
					finally
					{
						if (envIn != null)
							envIn.close();
					}
					if (esignFile.endsWith(".xml"))
					{
						// The whole file is read into memory to search for the namespace text.
						byarr = new ByteArray(Conversions.getBytesFromFile(new File(esignFile), Conversions.DEFAULT_BUFFER_SIZE));
						String[] vecs = new String[] { p.getProperty("namespace") };
						if (byarr.containsInOrder(vecs))
						{
							datos.SetOpcion(_SF_XADES_ENVELOPED);
						}
						else if (this.signa_defecto.getProperty("archivo_ind").equals("true"))
						{
							datos.SetOpcion(_SF_XADES_ENVELOPING_DETACHED);
						}
						else
						{
							datos.SetOpcion(_SF_XADES_ENVELOPING);
						}
					}
					else if (this.signa_defecto.getProperty("archivo_ind").equals("true"))
					{
						datos.SetOpcion(_SF_XADES_ENVELOPING_DETACHED);
					}
					else
					{
						datos.SetOpcion(_SF_XADES_ENVELOPING);
					}
				}
				catch (FileNotFoundException ex)
				{
					// Load or read errors are printed and leave the format unset for this file.
					ex.printStackTrace();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					byarr = null;
				}
				// The XL flag is applied even when the format could not be set.
				if (Boolean.valueOf(this.signa_defecto.getProperty("signatureformatxl")))
				{
					applyXLSignature = true;
				}
				return true;
			}
			else if (this.signa_defecto.getProperty("formato_firmaCA").equals("pkcs7"))
			{
				// detached
				if (this.signa_defecto.getProperty("archivo_ind").equals("true"))
				{
					datos.SetOpcion(_SF_PKCS7_DETACHED);
				}
				else
				{
					datos.SetOpcion(_SF_PKCS7_ATTACHED);
				}
				if (Boolean.valueOf(this.signa_defecto.getProperty("signatureformatxl")))
				{
					applyXLSignature = true;
				}
				return true;
			}
		}
		return false;
	}

	private int setCertificate(WizardData datos, int pos, boolean storePass)
	{
		// Per-file slots are cleared first so values from an earlier run do not remain at this
		// index.
		this.crepSignFolder[pos] = "";
		this.repPasswordSignFolder[pos] = "";
		this.signingCertificateSignFolder[pos] = null;
		// WINDOWS
		if (this.signa_defecto.getProperty("tipo_certificado").equals("2"))
		{
			/* .WINDOWS REPOSITORY */
			if (this.signa_defecto.getProperty("windowsrepository") != null)
			{
				// tipo_certificado 2 picks the system store or a PKCS11 device by
				// windowsrepository; if that key is absent no keystore type is set. STORE_WINDOWS
				// needs no password, and selectCertificate later builds the certificate from
				// certBase64.
				if (this.signa_defecto.getProperty("windowsrepository").equals("STORE_WINDOWS"))
				{
					datos.SetKs(_KS_WINDOWS);
					this.crepSignFolder[pos] = "WINDOWS";
					this.crep = "WINDOWS";
					/* Hay que disparar el programa para seleccionar certificado. no tiene password. solo el certificado */
				}
				else if (this.signa_defecto.getProperty("windowsrepository").equals("DNIE"))
				{
					// This device also adds the pw flag, and its crep SmartCard differs from
					// PKCS11, so selectCertificate will not refill repPassword from
					// eSignaConst.PWD.
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPs("-" + _pw);
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "SmartCard";
				}
				else if (this.signa_defecto.getProperty("windowsrepository").equals("SYSGILLO"))
				{
					// The remaining device values all map to PKCS11 with the stored password if
					// there is one; they differ only in the value matched.
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "PKCS11";
				}
				else if (this.signa_defecto.getProperty("windowsrepository").equals("JAVACARD"))
				{
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "PKCS11";
				}
				else if (this.signa_defecto.getProperty("windowsrepository").equals("SIEMENSCARD"))
				{
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "PKCS11";
				}
				else if (this.signa_defecto.getProperty("windowsrepository").equals("ETOKEN"))
				{
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "PKCS11";
				}
				else if (this.signa_defecto.getProperty("windowsrepository").equals("CLAUER"))
				{
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "PKCS11";
				}
				else if (this.signa_defecto.getProperty("windowsrepository").equals("FEITIAN_FTSMARTCARD"))
				{
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "PKCS11";
				}
				else if (this.signa_defecto.getProperty("windowsrepository").equals("FEITIAN_STOREPASS2000"))
				{
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "PKCS11";
				}
				else
				{
					datos.SetKs(_KS_PKCS11);
					this.passtemp = this.getPass();
					if ((this.passtemp != null) && !this.getPass().equals(""))
					{
						datos.SetPasswod(this.passtemp);
					}
					this.crepSignFolder[pos] = "PKCS11";
					this.crep = "PKCS11";
				}
			}
		}
		// CERTIFICADO EN RUTA PKCS12.
		else if (this.signa_defecto.getProperty("tipo_certificado").equals("3"))
		{
			// tipo_certificado 3 uses the PKCS12 file at ruta_certP12. A queued password is used
			// without opening the file to check it.
			datos.SetKs(_KS_PKCS12);
			datos.SetPd("-" + _pd);
			datos.SetPathp12(this.signa_defecto.getProperty("ruta_certP12"));
			// CHECK IF THERE IS QUEUE PASSWORD.
			if ((this.passtemp != null) && !this.passtemp.equals(""))
			{
				datos.SetPs("-" + _pw);
				datos.SetPasswod(this.passtemp);
				// CADA CERTIFICADO DISPONE DE UNA CONTRASENYA.
				this.repPasswordSignFolder[pos] = this.passtemp;
				this.passp12 = this.passtemp;
				this.crep = "PKCS12";
				this.crepSignFolder[pos] = this.crep;
			}
			else
			{
				// Without a queued password: reuse SIGNPWD when storage is on, otherwise prompt.
				String elpass = null;
				if (storePass)
				{
					// WE ALLOW THE REUSE OF THE PASSWORD.
					elpass = this.getPass();
					if (!elpass.equals(""))
					{
						datos.SetPs("-" + _pw);
						datos.SetPasswod(elpass);
						this.crepSignFolder[pos] = "PKCS12";
						this.repPasswordSignFolder[pos] = elpass;
						this.crep = "PKCS12";
						this.repPassword = elpass;
					}
					else
					{
						// Up to three prompts, each trying to open the file; if signingCertificate
						// is already set from an earlier file the loop does not run. Three
						// failures give tries 3 and return 2, which stops signFolder.
						int tries = 0;
						while (this.signingCertificate == null && tries < 3)
						{
							elpass = showPasswordDialog();
							try
							{
								this.passp12 = elpass;
								this.selectCertificate(signingCertificate, _KS_PKCS12);
							}
							catch (Exception ex)
							{
								this.log.errorWithTrace("Error seleccionando certificado", ex);
							}
							this.signingCertificateSignFolder[pos] = signingCertificate;
							tries = tries + 1;
						}
						if ((this.signingCertificate == null) && (tries > 2))
						{
							datos.SetKs(_KS_MOSTRAR);
							return 2;
						}
						datos.SetPs("-" + _pw);
						datos.SetPasswod(elpass);
						this.crepSignFolder[pos] = "PKCS12";
						this.repPasswordSignFolder[pos] = elpass;
						this.crep = "PKCS12";
						this.repPassword = elpass;
						// The accepted password is stored globally so the following files reuse
						// it.
						this.savePass(elpass);
						this.passtemp = elpass;
					}
				}
				else
				{
					// WE DON'T ALLOW THE REUSE OF THE PASSWORD.
					int tries = 0;
					// Same three-attempt prompt, without storing the password globally.
					while (this.signingCertificate == null && tries < 3)
					{
						elpass = showPasswordDialog();
						try
						{
							this.passp12 = elpass;
							this.selectCertificate(signingCertificate, _KS_PKCS12);
						}
						catch (Exception ex)
						{
							this.log.errorWithTrace("[]", ex);
						}
						this.signingCertificateSignFolder[pos] = signingCertificate;
						tries = tries + 1;
					}
					// PWD receives the last typed password, which selectCertificate reads for
					// tipo_certificado 4.
					eSignaConst.PWD = elpass;

					if ((this.signingCertificate == null) && (tries > 2))
					{
						datos.SetKs(_KS_MOSTRAR);
						return 2;
					}
					datos.SetPs("-" + _pw);
					datos.SetPasswod(elpass);
					this.repPassword = elpass;
					this.repPasswordSignFolder[pos] = this.repPassword;
					this.crep = "PKCS12";
					this.crepSignFolder[pos] = this.crep;
					this.passtemp = elpass;
				}
			}
		}
		// CERTIFICADO EN LA KEY CIF
		else if (this.signa_defecto.getProperty("tipo_certificado").equals("4"))
		{
			// tipo_certificado 4 takes the repository type and certificate from
			// GestionaProperties; any other repository type sets no keystore.
			if (GestionaProperties.getRepType().toLowerCase().equals("pkcs12"))
			{
				datos.SetKs(_KS_PKCS12);
				datos.SetPd("-" + _pd);
				datos.SetPathp12(GestionaProperties.getUserCertificate());
				// CHECK IF THERE IS QUEUE PASSWORD.
				if ((this.passtemp != null) && !this.passtemp.equals(""))
				{
					datos.SetPs("-" + _pw);
					datos.SetPasswod(this.passtemp);
				}
				else if (storePass)
				{
					String elpass = this.getPass();
					if (!elpass.equals(""))
					{
						datos.SetPs("-" + _pw);
						datos.SetPasswod(elpass);
						this.crepSignFolder[pos] = "PKCS12";
						this.passtemp = elpass;
						this.repPasswordSignFolder[pos] = elpass;
						this.crep = "PKCS12";
						this.repPassword = elpass;
					}
					else
					{
						int tries = 0;
						while (this.signingCertificate == null && tries < 3)
						{
							elpass = showPasswordDialog();
							try
							{
								this.passp12 = elpass;
								this.selectCertificate(signingCertificate, _KS_PKCS12);
							}
							catch (Exception ex)
							{
								this.log.errorWithTrace("Error seleccionando certificado", ex);
							}
							this.signingCertificateSignFolder[pos] = signingCertificate;
							tries = tries + 1;
						}
						if ((this.signingCertificate == null) && (tries > 2))
						{
							datos.SetKs(_KS_MOSTRAR);
							return 2;
						}
						datos.SetPs("-" + _pw);
						datos.SetPasswod(elpass);
						this.crepSignFolder[pos] = "PKCS12";
						this.passtemp = elpass;
						this.repPasswordSignFolder[pos] = elpass;
						this.crep = "PKCS12";
						this.repPassword = elpass;
						this.savePass(elpass);
					}
				}
				else
				{
					// Single prompt; the answer is saved even when null, and null returns 2.
					String elpass = this.showPasswordDialog();
					this.savePass(elpass);
					if (elpass == null)
					{
						return 2;
					}
					datos.SetPs("-" + _pw);
					datos.SetPasswod(elpass);
					this.crepSignFolder[pos] = "PKCS12";
					this.passtemp = elpass;
					this.repPasswordSignFolder[pos] = elpass;
					this.crep = "PKCS12";
					this.repPassword = elpass;
				}
				try
				{
					// The certificate is decoded from the base64 P12 bytes with passtemp; failures
					// are printed and the slot stays null.
					InputStream bcertIn = new ByteArrayInputStream(Conversions.base64ToBytes(GestionaProperties.getP12inBytes()));
					this.signingCertificateSignFolder[pos] = ClientCertificate.generateCertificate(bcertIn, passtemp);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else if (GestionaProperties.getRepType().toLowerCase().equals("pkcs11"))
			{
				datos.SetKs(_KS_PKCS11);
				// The PKCS11 certificate comes from the stored X509 text; no password is asked
				// here.
				this.signingCertificateSignFolder[pos] = ClientCertificate.generateCertificate(new ByteArrayInputStream(GestionaProperties.getX509P11inBytes()
						.getBytes()));
			}
		}
		else
		{
			// Unknown certificate type: the certificate dialog is shown later by
			// selectCertificate.
			datos.SetKs(_KS_MOSTRAR);
		}
		// 0 on every path except the exhausted or cancelled password prompts above.
		return 0;
	}

	/**
	 * Muestra el dialogo de introduccion de password para un p12
	 *
	 * @return
	 */
	private String showPasswordDialog()
	{
		// Returns whatever the dialog reports once setVisible returns; only the tipo_certificado 4
		// path treats null as a cancel.
		PasswordDialog passp12 = new PasswordDialog(new JFrame(), true);
		passp12.setLocationRelativeTo(null);
		passp12.setVisible(true);
		return passp12.getPassword();
	}

	private String getPass()
	{
		// Global store shared by every instance; reuse of a password across files and calls
		// depends on it.
		return eSignaConst.SIGNPWD;
	}

	private void savePass(String pass)
	{
		eSignaConst.SIGNPWD = pass;
	}

	// Carga los repositorios PKCS11.
	private void getStores() throws ProviderException
	{
		// Reloads the PKCS11 stores after a device error; ProviderException is rethrown with its
		// localized message, other errors are only printed.
		CryptoUtils cu = null;
		try
		{
			cu = new CryptoUtils();
			cu.getStoresPKCS11();
			cu = null;
		}
		catch (ProviderException Pex)
		{
			throw new ProviderException(Pex.getLocalizedMessage());
		}
		catch (Exception Ex)
		{
			Ex.printStackTrace();
		}
		finally
		{
			cu = null;
		}
	}

	/**
	 * Returns the folder chosen in a save dialog, or an empty string when the user cancels.
	 */
	private String showFileChooser(String signFilePath, String defExt)
	{
		// Muestra un FileChooser donde guardar el archivo a firmar.
		this.shpFileChooser = new JFileChooser();
		this.shpFileChooser.setDialogTitle(messages.getString("guardaren"));
		String direct;
		String fname = FileToolbox.getFileName(signFilePath);
		// The directory part of the input becomes the start folder: C:\in\a.pdf gives C:\in\.
		int indx = signFilePath.indexOf(fname);
		String fdir = signFilePath.substring(0, indx);
		this.shpFileChooser.setCurrentDirectory(new java.io.File(fdir));
		// PDFs signed in a non-ant format suggest the input name; everything else suggests the
		// name plus defExt.
		if ((signFilePath.toLowerCase().endsWith(".pdf")) && !(this.signa_defecto.getProperty("formato_firmaPDF").equals("ant")))
		{
			this.shpFileChooser.setSelectedFile(new java.io.File(fname));
		}
		else
		{
			this.shpFileChooser.setSelectedFile(new java.io.File(fname + defExt));
		}
		// Set filtro.
		if (defExt != null)
		{
			// An empty defExt filters by the input's own extension; null sets no filter.
			if (!defExt.equals(""))
			{
				this.shpFileChooser.setFileFilter(new ExtensionFileFilter(defExt));
			}
			else
			{
				this.shpFileChooser.setFileFilter(new ExtensionFileFilter("." + FileToolbox.getFileExtension(fname)));
			}
		}
		// Muestra el FileChooser.
		this.shpFileChooser.setMinimumSize(new Dimension(300, 200));
		int returnVal = this.shpFileChooser.showSaveDialog(this.esignaParentw.getMainPanel());
		if ((returnVal == JFileChooser.APPROVE_OPTION) && (this.shpFileChooser.getSelectedFile() != null))
		{
			// tempFile keeps the full chosen path with .pdf or .esig added; only the directory is
			// returned.
			this.tempFile = this.shpFileChooser.getSelectedFile().getPath();
			// Modificacion para indicar el formato de firma.
			if ((signFilePath.toLowerCase().endsWith(".pdf")) && (this.signa_defecto.getProperty("formato_firmaPDF").equals("pdf")))
			{
				if (!(this.tempFile.toLowerCase().endsWith(".pdf")))
					this.tempFile = this.tempFile + ".pdf";
			}
			else if (!this.tempFile.endsWith(".esig"))
				this.tempFile = this.tempFile + ".esig";
			// Callers join this folder with their own file name, so a name typed in the dialog
			// does not reach the output path.
			direct = this.shpFileChooser.getCurrentDirectory().getAbsolutePath();
		}
		else
		{
			direct = "";
		}
		return direct;
	}

	/** PROCESO DE FIRMA */
	private static boolean processArgument(String option, String value)
	{
		// Returns false only for an invalid op, ks or sf value; unknown options return true. Every
		// write goes to a static field shared by all instances.
		if (option.equals(SignFileProperties._op))
		{
			SignFileProperties.operacion = value;

			if (!(SignFileProperties.operacion.equals(SignFileProperties._OP_SIGN)) && !(SignFileProperties.operacion.equals(SignFileProperties._OP_VERIFY)))
			{
				return false;
			}
		}
		else if (option.equals(SignFileProperties._ks))
		{
			return SignFileProperties.process_ks(value);
		}
		else if (option.equals(SignFileProperties._sf))
		{
			return SignFileProperties.process_sf(value);
		}
		else if (option.equals(SignFileProperties._sd))
		{
			SignFileProperties.data2Sign = value;
			return true;
		}
		else if (option.equals(SignFileProperties._so))
		{
			SignFileProperties.signOutFile = value;
			return true;
		}
		else if (option.equals(SignFileProperties._si))
		{
			SignFileProperties.signInFile = value;
			return true;
		}
		else if (option.equals(SignFileProperties._xl))
		{
			SignFileProperties.xslInFile = value;
			return true;
		}
		else if (option.equals(SignFileProperties._ts))
		{
			return SignFileProperties.process_ts(value);
		}
		else if (option.equals(SignFileProperties._pd))
		{
			return true;
		}
		else if (option.equals(SignFileProperties._pw))
		{
			SignFileProperties.passp12 = value;
			return true;
		}
		else if (option.equals(SignFileProperties._en))
		{
			SignFileProperties.envProperties = value;
			return true;
		}
		else if (option.equals(SignFileProperties._ov))
		{
			if ((value != null) && value.equals("1"))
			{
				SignFileProperties.overwrite = true;
			}
			return true;
		}
		else if (option.equals(SignFileProperties._vi))
		{
			// Accepted so the Viewer options do not fail.
			return true;
		}
		else if (option.equals(SignFileProperties._ve))
		{
			// Accepted so the Viewer options do not fail.
			return true;
		}
		else if (option.equals(SignFileProperties._vt))
		{
			// Accepted so the Viewer options do not fail.
			return true;
		}

		return true;
	}

	private static boolean process_sf(String value)
	{
		// Anything outside the six format values returns false and leaves signatureFormat
		// unchanged.
		if (!(value.equals(SignFileProperties._SF_PKCS7_DETACHED)) && !(value.equals(SignFileProperties._SF_PKCS7_ATTACHED)) && !(value.equals(SignFileProperties._SF_XADES_ENVELOPING))
				&& !(value.equals(SignFileProperties._SF_PDF)) && !(value.equals(SignFileProperties._SF_XADES_ENVELOPED))
				&& !(value.equals(SignFileProperties._SF_XADES_ENVELOPING_DETACHED)))
		{
			return false;
		}

		SignFileProperties.signatureFormat = value;

		return true;
	}

	private static boolean process_ks(String value)
	{
		// part 0
		// sun, pkcs12, pkcs11, windows, mostrar
		// part 1
		// windows_exe,pkcs11_exe
		String[] tks = value.split(",");
		// Only validates: a single value must be one of five names, while any list of two or more
		// returns true. An empty value splits to one empty token and fails; a lone comma splits to
		// no tokens and fails.
		if ((tks == null) || (tks.length == 0))
		{
			return false;
		}
		if (tks.length == 1)
		{
			if (!(tks[0].equals(SignFileProperties._KS_SUN)) && !(tks[0].equals(SignFileProperties._KS_PKCS12)) && !(tks[0].equals(SignFileProperties._KS_PKCS11))
					&& !(tks[0].equals(SignFileProperties._KS_WINDOWS)) && !(tks[0].equals(SignFileProperties._KS_MOSTRAR)))
			{
				return false;
			}
		}
		else if (tks.length == 2)
		{
			if ((tks[0].equals(_KS_PKCS11)) && (tks[1].equals(_KS_WINDOWS)))
			{
				// DO_NOTHING NOW
			}
			else if (tks[0].equals(_KS_WINDOWS) && tks[1].equals(_KS_PKCS11))
			{
				// DO_NOTHING NOW
			}
		}
		return true;
	}

	private static boolean process_ts(String value)
	{
		// Any value is stored; an empty one turns timestamping off.
		SignFileProperties.timestampAuthority = value;
		return true;
	}

	/**
	 * Starts the program only when windowsrepository is DNIE and checkdniform is true; it is not
	 * waited on, and failures are only printed.
	 */
	private void checkDNIEform()
	{
		try
		{
			// Launches test\hcc.exe when the DNIE store is selected and the form check is enabled.
			String path = System.getProperty("user.dir").concat(File.separator).concat("test").concat(File.separator).concat("hcc.exe");
			String selStore = this.signa_defecto.getProperty("windowsrepository");
			boolean dnieChecked = Boolean.valueOf(this.signa_defecto.getProperty("checkdniform"));
			if ((selStore != null) && selStore.equals("DNIE") && dnieChecked)
			{
				Runtime.getRuntime().exec(path);
			}
		}
		catch (Exception Ex)
		{
			Ex.printStackTrace();
		}
	}

	/**
	 * With check true asks OK or cancel: OK returns true, cancel sets cancelSign and returns
	 * false. With check false returns true without asking; an exception returns false.
	 */
	private boolean checkVerifySignerCert(boolean check)
	{
		boolean res = false;
		try
		{
			if (check)
			{
				int optSelect = JOptionPane.showConfirmDialog(null, messages.getString("noverifysignercert"), messages.getString("aviso"), JOptionPane.OK_CANCEL_OPTION);
				if (optSelect == 0)
				{
					res = true;
				}
				else
				{
					this.cancelSign = true;
					res = false;
				}
			}
			else
				res = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return res;
	}

	private void Signature(String crepsig, X509Certificate certificate, String repPass) throws SignatureException, ESignFormatterException
	{
		// Order: the trust-list update may throw before ESign exists; an ESign constructor failure
		// is reported as bad license data; the per-file certificate, repository and password
		// replace the shared fields before the format methods read them.
		boolean procesoFirmaInit = true;
		try
		{
			// Update the TSL if there are configured trust criterias.
			this.updateTSL();
			try
			{
				this.sig = new ESign();
			}
			catch (Throwable th)
			{
				throw new SignatureException(SignatureException.SIGNATURE_BAD_LICENSE_DATA);
			}

			this.crep = crepsig;
			this.signingCertificate = certificate;
			this.repPassword = repPass;
			// checksignercert true means ask first and, if accepted, sign without CRL
			// verification.
			boolean noVerifySignerCert = Boolean.valueOf(this.signa_defecto.getProperty("checksignercert"));

			if (procesoFirmaInit && this.checkVerifySignerCert(noVerifySignerCert))
			{
				if (noVerifySignerCert)
					this.verifysignercert = false;

				// DNIE FORM
				this.checkDNIEform();
				// LDAP settings are given to ESign only when an LDAP user is set and CRL checking
				// is not 0.
				if (!(GestionaProperties.getUser_LDAP().equals("")) && !(GestionaProperties.getComprobacionCRL().equals("0")))
				{
					HashMap ldapData = LdapTools.getConnectionMap(GestionaProperties.getUser_LDAP(), GestionaProperties.getPassword_LDAP(),LdapTools.LDAP_AUTHENTICATION_SIMPLE);
					this.sig.setLdapParameters(ldapData);
				}
				this.sig.setApplyMaxAttachedFileSign(true);
				// ESign enforces the 40 MB limit on attached data.
				this.sig.setMaxAttachedFileSign(MAX_FILE_SIZE);
				// DIFFERENT OPERATIONS TAKE IN ACCOUNT THE SIGNATUREFORMAT
				if (SignFileProperties.signatureFormat.equals(SignFileProperties._SF_PKCS7_DETACHED))
				{
					// Both pkcs7 values go to CAdES; an empty or unknown format signs nothing and
					// leaves signok false.
					this.signCAdES(true);
				}
				else if (SignFileProperties.signatureFormat.equals(SignFileProperties._SF_PKCS7_ATTACHED))
				{
					this.signCAdES(false);
				}
				else if (SignFileProperties.signatureFormat.equals(SignFileProperties._SF_XADES_ENVELOPING))
				{
					this.signXadesEnveloping(false);
				}
				else if (SignFileProperties.signatureFormat.equals(SignFileProperties._SF_XADES_ENVELOPING_DETACHED))
				{
					this.signXadesEnveloping(true);
				}
				else if (SignFileProperties.signatureFormat.equals(SignFileProperties._SF_XADES_ENVELOPED))
				{
					this.signXadesEnveloped();
				}
				else if (SignFileProperties.signatureFormat.equals(SignFileProperties._SF_PDF))
				{
					this.signPDF();
				}
			}
		}
		catch (SignatureException sige)
		{
			this.signok = false;
			throw sige;
		}
		catch (ESignFormatterException Esx)
		{
			this.signok = false;
			// AVSC no Signer policy matching.
			if (Esx.getInitialCode() == 28)
			{
				// Initial code 28 is reported as certificate not found.
				throw new SignatureException(SignatureException.SIGNATURE_CERT_TOSIGN_NOT_FOUND);
			}
			else
				throw Esx;
		}
		catch (ProviderException Pex)
		{
			// Passed on unchanged so signFolder can react to the device messages.
			throw Pex;
		}
		catch (Throwable ex)
		{
			this.signok = false;
			this.log.errorWithTrace("[Signature] Error durante el proceso de firma", ex);
			throw new ESignFormatterException(ex.getMessage());
		}
		finally
		{
			// Cleared on every exit, so a later sign call without Signature has no ESign.
			this.sig = null;
		}
	}

	/**
	 * Firma PKCS7
	 *
	 * @param detached
	 * @throws SignatureException
	 * @throws ESignFormatterException
	 */
	protected void signPKCS7(boolean detached) throws ESignFormatterException, SignatureException
	{
		try
		{
			// Same flow as signCAdES with the PKCS7 type and no subformat, place or commitment
			// data.
			this.sig.setTipoFirma("PKCS7");
			this.sig.setDettached(detached);
			this.sig.setRep(this.crep);
			this.sig.signingCertificate = this.signingCertificate;

			this.sig.setRevocationMethod(_RV_DEFAULT);
			this.setData2Sign(false);

			this.sig.setSigningTime(new Date(System.currentTimeMillis()));

			if (!SignFileProperties.timestampAuthority.equals(""))
			{
				this.sig.setTimeStamping(SignFileProperties.timestampAuthority);
				this.setTimeStampUserPassword();
			}
			// keystore password
			this.initKeystore();
			if (!this.verifysignercert)
				this.sig.setVerifyCRL(false);
			this.signedData = this.sig.sign(this.repPassword);
			this.saveSignedData2File();
			// signok is set only after the bytes were handed to saveSignedData2File.
			this.signok = true;
		}
		catch (SignatureException sige)
		{
			throw sige;
		}
		catch (ESignFormatterException ex)
		{
			this.signok = false;
			throw ex;
		}
		catch (IOException ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Exception ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Throwable ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	/**
	 * CADES
	 *
	 * @param detached
	 * @throws SignatureException
	 * @throws ESignFormatterException
	 */
	protected void signCAdES(boolean detached) throws ESignFormatterException, SignatureException
	{
		try
		{
			this.sig.setTipoFirma("CMS");
			this.sig.setDettached(detached);
			this.sig.setRep(this.crep);
			this.sig.signingCertificate = this.signingCertificate;
			this.sig.setRevocationMethod(_RV_DEFAULT);
			// XL wins over a timestamp: with applyXLSignature false and an authority set the
			// subformat is ES-T, and with neither it is ES.
			if (SignFileProperties.applyXLSignature)
				this.sig.setSignatureSubformat("ES-XL");
			else if (!SignFileProperties.timestampAuthority.equals(""))
				this.sig.setSignatureSubformat("ES-T");
			else
				this.sig.setSignatureSubformat("ES");
			// The data is added before the keystore is opened and sign is called.
			this.setData2Sign(false);
			this.sig.setSigningTime(new Date(System.currentTimeMillis()));
			if (!SignFileProperties.timestampAuthority.equals(""))
			{
				this.sig.setTimeStamping(SignFileProperties.timestampAuthority);
				this.setTimeStampUserPassword();
			}

			this.initKeystore();
			if (!this.verifysignercert)
				this.sig.setVerifyCRL(false);

			// set signature place params
			this.sig.setSignatureProductionPlace(signatureLocationCity, signatureLocationProvince, signatureLocationPostalCode, signatureLocationCountry);			
			// Set the commitmentType 
			if (this.commitmentType != null)
			{
				// The commitment is built with the XAdES version ESign reports.
				this.sig.addCommitmentInfo(this.commitmentComments, this.commitmentType, this.sig.getXadesVersion());				
			}
			this.signedData = this.sig.sign(this.repPassword);
			this.saveSignedData2File();
			// saveSignedData2File may skip writing an existing file, and signok is still set true.
			this.signok = true;
		}
		catch (SignatureException sige)
		{
			throw sige;
		}
		catch (ESignFormatterException ex)
		{
			this.signok = false;
			throw ex;
		}
		catch (IOException ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Exception ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Throwable ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	/**
	 * PDF
	 *
	 * @throws SignatureException
	 * @throws ESignFormatterException
	 */
	private void signPDF() throws ESignFormatterException, SignatureException
	{
		try
		{
			// The input must be a PDF by MIME type, checked in setPDF2Sign.
			this.sig.setTipoFirma("PADES_FS");
			this.sig.setRep(this.crep);
			this.sig.signingCertificate = this.signingCertificate;

			this.sig.setRevocationMethod(_RV_DEFAULT);
			this.setPDF2Sign();
			// Output folders are created before the path is given to ESign.
			new File(SignFileProperties.signOutFile).getAbsoluteFile().getParentFile().mkdirs();
			this.sig.setSignatureDestinationPath(SignFileProperties.signOutFile);

			this.sig.setSigningTime(new Date());
			
			// LTV needs both the flag and a timestamp authority; otherwise the basic subformat is
			// used.
			if (SignFileProperties.applyLTVSignature && !SignFileProperties.timestampAuthority.isEmpty())
			{
				this.sig.setSignatureSubformat("PADES_CADES_BES_LTV");
			}				
			else
				this.sig.setSignatureSubformat("PADES_BASIC");

			if (!SignFileProperties.timestampAuthority.equals(""))
			{
				this.sig.setTimeStamping(SignFileProperties.timestampAuthority);
				this.setTimeStampUserPassword();
			}

			// ubicacionImagenPDF is a semicolon list of 21 values: 0 to 3 rectangle, 4 page, 5
			// last page, 6 zoom, 7 to 14 widget text switches, 15 image only, 16 keep aspect, 17
			// to 20 document box. Fewer entries raise an index error reported as
			// ESignFormatterException.
			String ubic = this.signa_defecto.getProperty("ubicacionImagenPDF");
			if ((ubic == null) || ubic.equals(""))
			{
				ubic = "";
				// Default: rectangle from 0,0 to 198,91, page -1, last page true, zoom 100, text
				// switches on, and an A4 document box.
				ubic = "0.0;0.0;198.0;91.0;-1;true;100;true;true;true;true;true;false;false;false;false;false;0.0;0.0;" + PageSize.A4.getWidth() + ";" + PageSize.A4.getHeight();
			}
			String[] coord = ubic.split(";");
			float xlb = Float.valueOf(coord[0]);
			float ylb = Float.valueOf(coord[1]);
			float xru = Float.valueOf(coord[2]);
			float yru = Float.valueOf(coord[3]);
			int page = Integer.valueOf(coord[4]);
			boolean lastpage = Boolean.valueOf(coord[5]);
			int zoom = Integer.valueOf(coord[6]);
			boolean firmante = Boolean.valueOf(coord[7]);
			boolean organizacion = Boolean.valueOf(coord[8]);
			boolean numeroSerie = Boolean.valueOf(coord[9]);
			boolean emisor = Boolean.valueOf(coord[10]);
			boolean fechaFirma = Boolean.valueOf(coord[11]);
			boolean reason = Boolean.valueOf(coord[12]);
			boolean location = Boolean.valueOf(coord[13]);
			boolean contact = Boolean.valueOf(coord[14]);
			// The title line is never shown.
			boolean title = false;
			boolean onlyImageWidget = Boolean.valueOf(coord[15]);
			boolean keepAspectRatio = Boolean.valueOf(coord[16]);
			float documentX = Float.valueOf(coord[17]);
			float documentY = Float.valueOf(coord[18]);
			float documentWidth = Float.valueOf(coord[19]);
			float documentHeight = Float.valueOf(coord[20]);
			// Reason, location and contact lines are dropped from the widget when no text is
			// configured for them.
			if (this.pdfSignatureReason != null && !this.pdfSignatureReason.equals(""))
			{
				this.sig.setSdReason(this.pdfSignatureReason);
			}
			else
			{
				reason = false;
			}
			if (this.pdfSignatureLocation != null && !this.pdfSignatureLocation.equals(""))
			{
				this.sig.setSdLocation(this.pdfSignatureLocation);
			}
			else
			{
				location = false;
			}
			if (this.pdfSignatureContact != null && !this.pdfSignatureContact.equals(""))
			{
				this.sig.setSdContact(this.pdfSignatureContact);
			}
			else
			{
				contact = false;
			}
			// Text attributes of the signature Widget.
			this.sig.setPdfSignatureBoxFields(true, firmante, organizacion, numeroSerie, emisor, fechaFirma, title, reason, location,contact);
			// PDF Document standard Size must be keeped.
			if (keepAspectRatio)
			{
				// The document box is passed only when keepAspectRatio is true.
				this.sig.setPdfDocumentSize(documentX, documentY, documentWidth, documentHeight);
			}
			// With an image the font is 7; if the file has gone missing the widget falls back to
			// text with font 10.
			if (SignFileProperties.applySignatureWidgetImage)
			{
				if ((SignFileProperties.imagePath != null) && !SignFileProperties.imagePath.equals("") && new File(SignFileProperties.imagePath).exists())
				{
					this.sig.setSignatureImage(Conversions.bytesToBase64(Conversions.getBytesFromFile(new File(SignFileProperties.imagePath), Conversions.DEFAULT_BUFFER_SIZE)));
					this.sig.setPdfFontSize(7);
					this.sig.setPdfImageWidgetOnly(onlyImageWidget);
					// Page -1 sets no page; otherwise lastpage true passes -1 to ESign and false
					// passes the configured page.
					if (page != -1)
					{
						if (!lastpage)
						{
							this.sig.setPDFPageNumber(page);
							this.sig.setRectanglef(xlb, ylb, xru, yru);
						}
						else
						{
							this.sig.setPDFPageNumber(-1);
							this.sig.setRectanglef(xlb, ylb, xru, yru);
						}
					}
					else
					{
						this.sig.setRectanglef(xlb, ylb, xru, yru);
					}
				}
				else
				{
					this.sig.setPdfFontSize(10);
					if (page != -1)
					{
						if (!lastpage)
						{
							this.sig.setPDFPageNumber(page);
							this.sig.setRectanglef(xlb, ylb, xru, yru);
						}
						else
						{
							this.sig.setPDFPageNumber(-1);
							this.sig.setRectanglef(xlb, ylb, xru, yru);
						}
					}
					else
					{
						this.sig.setRectanglef(xlb, ylb, xru, yru);
					}
				}
			}
			// No image configured just text.
			else
			{
				this.sig.setPdfFontSize(10);
				// The text-only widget moves its lower-left y down by 35 * zoom / 100, truncated:
				// zoom 100 moves it 35, zoom 50 moves it 17.
				int ratio = (int) (35.0 * (float) zoom / 100.0);
				ylb = ylb - ratio;
				if (page != -1)
				{
					if (!lastpage)
					{
						this.sig.setPDFPageNumber(page);
						this.sig.setRectanglef(xlb, ylb, xru, yru);
					}
					else
					{
						this.sig.setPDFPageNumber(-1);
						this.sig.setRectanglef(xlb, ylb, xru, yru);
					}
				}
				else
				{
					this.sig.setRectanglef(xlb, ylb, xru, yru);
				}
			}
			// set the global widget mode => sign all pages.
			this.sig.setApplyPdfSignatureWidgetToAllPages(applyPdfSignatureWidgetToAllPages);
			// keystore password
			this.initKeystore(this.crep, this.repPassword);
			if (!this.verifysignercert)
				this.sig.setVerifyCRL(false);
			this.signedData = this.sig.sign(this.repPassword);
			// Bytes are saved only when ESign returns them; signok is set either way.
			if (this.signedData != null){
				this.saveSignedPDF();
			}
			this.signok = true;
		}
		catch (SignatureException sige)
		{
			throw sige;
		}
		catch (ESignFormatterException ex)
		{
			this.signok = false;
			throw ex;
		}
		catch (IOException ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Exception ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Throwable ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	/**
	 * XadesEnveloping (detached=false) , XadesEnveloping Detached.
	 *
	 * @param detached
	 * @throws ProviderException
	 * @throws ESignFormatterException
	 * @throws SignatureException
	 */
	private void signXadesEnveloping(boolean detached) throws ProviderException, ESignFormatterException, SignatureException
	{
		try
		{
			// Steps run in order: subformat, signing time, timestamp, detached flag, data, output
			// path, keystore, place, commitment, image, sign.
			this.sig.setTipoFirma("XADES_FS");
			this.sig.setRep(this.crep);
			this.sig.signingCertificate = this.signingCertificate;

			this.sig.setRevocationMethod(_RV_DEFAULT);
			if (SignFileProperties.applyXLSignature)
				this.sig.setSignatureSubformat("ES-XL");
			else if (!SignFileProperties.timestampAuthority.equals(""))
				this.sig.setSignatureSubformat("ES-T");
			else
				this.sig.setSignatureSubformat("ES");
			this.sig.setSigningTime(new Date(System.currentTimeMillis()));
			if (!SignFileProperties.timestampAuthority.equals(""))
			{
				this.sig.setTimeStamping(SignFileProperties.timestampAuthority);
				this.setTimeStampUserPassword();
			}

			// call with detached
			this.sig.setDettached(detached);
			// The detached flag is passed to setData2Sign as well, so the detached form of
			// addSignDataObject is used.
			this.setData2Sign(detached);
			new File(SignFileProperties.signOutFile).getAbsoluteFile().getParentFile().mkdirs();
			// ESign writes here and, outside a desktop application, hands the bytes back and deletes
			// the file, so those bytes are saved below as the PDF ones are.
			this.sig.setSignatureDestinationPath(SignFileProperties.signOutFile);
			this.initKeystore();
			if (!this.verifysignercert)
				this.sig.setVerifyCRL(false);
			
			//set signature place params
			this.sig.setSignatureProductionPlace(signatureLocationCity, signatureLocationProvince, signatureLocationPostalCode, signatureLocationCountry);			
			// Set the commitmentType 
			if (this.commitmentType != null)
			{
				this.sig.addCommitmentInfo(this.commitmentComments, this.commitmentType, this.sig.getXadesVersion());				
			}
			// Attach the signature image if one is configured.
			if (SignFileProperties.applySignatureWidgetImage)
			{
				if ((SignFileProperties.imagePath != null) && !SignFileProperties.imagePath.equals("") && new File(SignFileProperties.imagePath).exists())
				{
					this.sig.setSignatureImage(Conversions.bytesToBase64(Conversions.getBytesFromFile(new File(SignFileProperties.imagePath), Conversions.DEFAULT_BUFFER_SIZE)));
				}
			}
			this.signedData = this.sig.sign(this.repPassword);
			if (this.signedData != null)
			{
				this.saveSignedData2File();
			}
			this.signok = true;
		}
		catch (SignatureException sige)
		{
			throw sige;
		}
		catch (ProviderException Pex)
		{
			// Passed on unchanged for signFolder's device handling.
			throw Pex;
		}
		catch (ESignFormatterException ex)
		{
			this.signok = false;
			throw ex;
		}
		catch (IOException ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Exception ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Throwable ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	private void signXadesEnveloped() throws ESignFormatterException, SignatureException
	{
		try
		{
			// XPath, base XPath and namespace come from the envProperties resource; a missing
			// resource makes load throw, which is reported as ESignFormatterException.
			this.sig.setTipoFirma("XADES");
			Properties p = new Properties();
			InputStream envIn = PropertiesManager.class.getResourceAsStream(SignFileProperties.envProperties);
			try
			{
				p.load(envIn);
			}
			finally
			{
				if (envIn != null)
					envIn.close();
			}
			String xpath = p.getProperty("xpath");
			String bxpath = p.getProperty("bxpath");
			String ns = p.getProperty("namespace");
			this.sig.setEnveloped(xpath, bxpath, ns);
			this.sig.setRep(this.crep);
			this.sig.signingCertificate = this.signingCertificate;
			this.sig.setRevocationMethod(SignFileProperties._RV_DEFAULT);
			if (SignFileProperties.applyXLSignature)
				this.sig.setSignatureSubformat("ES-XL");
			else if (!SignFileProperties.timestampAuthority.equals(""))
				this.sig.setSignatureSubformat("ES-T");
			else
				this.sig.setSignatureSubformat("ES");
			this.sig.setSigningTime(new Date(System.currentTimeMillis()));
			if (!SignFileProperties.timestampAuthority.equals(""))
			{
				this.sig.setTimeStamping(SignFileProperties.timestampAuthority);
				this.setTimeStampUserPassword();
			}

			//set signature place params
			this.sig.setSignatureProductionPlace(signatureLocationCity, signatureLocationProvince, signatureLocationPostalCode, signatureLocationCountry);
			// Set the commitmentType 
			if (this.commitmentType != null)
			{
				this.sig.addCommitmentInfo(this.commitmentComments, this.commitmentType, this.sig.getXadesVersion());				
			}
				
			this.setData2Sign(false);
			this.initKeystore();
			if (!this.verifysignercert)
				this.sig.setVerifyCRL(false);
			this.signedData = this.sig.sign(this.repPassword);
			this.saveSignedData2File();
			this.signok = true;
		}
		catch (SignatureException sige)
		{
			throw sige;
		}
		catch (ESignFormatterException ex)
		{
			this.signok = false;
			throw ex;
		}
		catch (IOException ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Exception ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (Throwable ex)
		{
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	/**
	 * scert is only forwarded to showWindowsCerts: null opens the dialog, a certificate logs into
	 * its smart card.
	 */
	private void selectCertificate(X509Certificate scert, String keyStore) throws ESignFormatterException, SignatureException
	{
		if (keyStore != null)
		{
			if (keyStore.equals(_KS_WINDOWS))
			{
				/* .LOAD WINDOWS CERT see defaules */
				InputStream certStream = new ByteArrayInputStream(this.signa_defecto.getProperty("certBase64").getBytes());
				// certBase64 must be present; its text bytes are parsed as a certificate.
				this.signingCertificate = ClientCertificate.generateCertificate(certStream);
			}
			else if (keyStore.equals(_KS_PKCS12))
			{
				try
				{
					/* .LOAD PKCS12 CERT */
					if (this.signa_defecto.getProperty("tipo_certificado").equals("4"))
					{
						// tipo_certificado 4 opens the GestionaProperties P12 with
						// eSignaConst.PWD; otherwise ruta_certP12 with passp12. Errors are
						// printed, so a wrong password leaves signingCertificate unchanged and
						// setCertificate prompts again.
						InputStream certBin = new ByteArrayInputStream(Conversions.base64ToBytes(GestionaProperties.getP12inBytes()));
						this.signingCertificate = ClientCertificate.generateCertificate(certBin, eSignaConst.PWD);
						this.repPassword = eSignaConst.PWD;
					}
					else
					{
						this.signingCertificate = ClientCertificate.generateCertificate(new FileInputStream(this.signa_defecto.getProperty("ruta_certP12")), SignFileProperties.passp12);
						this.repPassword = SignFileProperties.passp12;
					}
					this.crep = "PKCS12";
				}
				catch (FileNotFoundException ex)
				{
					ex.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (keyStore.equals(_KS_PKCS11))
			{
				/* .LOAD PKCS11 CERT */
				this.showWindowsCerts(2, scert);
			}
			else if (keyStore.equals(_KS_MOSTRAR))
			{
				/* SHOW WINDOWS repository */
				this.showWindowsCerts(3, scert);
			}
		}
		else
		{
			/* SHOW WINDOWS repository */
			this.showWindowsCerts(3, scert);
		}
		// crep must be non-null here; PKCS11 takes the password entered in the dialog, and WINDOWS
		// needs none.
		if (this.crep.equals("PKCS11"))
			this.repPassword = eSignaConst.PWD;
		else if (this.crep.equals("WINDOWS"))
			this.repPassword = "";
	}

	public String getSigningFile()
	{
		// Last si value processed by any instance, since the field is static.
		return signInFile;
	}

	public void setSignProperties(Properties signproperties)
	{
		// Replaces the configuration used by every later step of this instance.
		this.signa_defecto = signproperties;
	}

	private void setData2Sign(boolean detached) throws ESignFormatterException, IOException, SignatureException, Exception
	{
		// Literal data takes priority over the file. For files, MIME detection runs only under 40
		// MB, otherwise mime stays empty; detached picks the detached variant of each
		// addSignDataObject call.
		String mime = "";
		if (!SignFileProperties.data2Sign.equals(""))
		{
			if (SignFileProperties.xslInFile.equals(""))
			{
				this.sig.addSignDataObject(SignFileProperties.data2Sign);
			}
			else
			{
				File xsl = new File(SignFileProperties.xslInFile);
				if (!xsl.exists())
				{
					throw new SignatureException(SignatureException.SIGNATURE_XSL_NOT_FOUND, "(" + SignFileProperties.xslInFile + ")");
				}
				this.sig.addSignDataObject(SignFileProperties.data2Sign.getBytes(), xsl);
			}
		}
		else
		{
			if (SignFileProperties.signInFile.equals(""))
			{
				// Neither literal data nor an input file: nothing to sign.
				throw new SignatureException(SignatureException.SIGNATURE_NOTDATA_TO_SIGN);
			}
			File fin = new File(SignFileProperties.signInFile);
			if (!fin.exists())
				throw new SignatureException(SignatureException.SIGNATURE_FILETOSIGN_NOT_FOUND);

			if (fin.length() < MAX_FILE_SIZE)
				mime = MimeTools.getMimeType(fin.getAbsolutePath());
			if (SignFileProperties.xslInFile.equals(""))
			{
				if (!detached)
				{
					this.sig.addSignDataObject(fin, mime);
				}
				else
				{
					// Detached
					this.sig.addSignDataObject(fin, mime, true);
				}
			}
			else
			{
				File xsl = new File(SignFileProperties.xslInFile);
				if (!xsl.exists())
				{
					throw new SignatureException(SignatureException.SIGNATURE_XSL_NOT_FOUND, "(" + SignFileProperties.xslInFile + ")");
				}
				if (!detached)
				{
					this.sig.addSignDataObject(fin, xsl);
				}
				else
				{
					this.sig.addSignDataObject(fin, mime, xsl, true);
				}
			}
		}
	}

	private void initKeystore() throws Exception
	{
		// PKCS12 opens the GestionaProperties file for tipo_certificado 4 or ruta_certP12
		// otherwise; WINDOWS and FIREFOX, the latter only from the dialog's reported type, use a
		// null stream; any other value is treated as a smart card needing only the password.
		if (this.crep.equals("PKCS12"))
		{
			if (this.signa_defecto.getProperty("tipo_certificado").equals("4"))
			{
				this.sig.setKeystore(GestionaProperties.getUserCertificate(), this.repPassword);
			}
			else
			{
				this.sig.setKeystore(this.signa_defecto.getProperty("ruta_certP12"), this.repPassword);
			}
		}
		else if (this.crep.equals("WINDOWS") || this.crep.equals("FIREFOX"))
		{
			InputStream nullStream = null;
			this.sig.setKeystore(nullStream, this.repPassword);
		}
		else
		{
			// SmartCard ...
			this.sig.setKeystore(this.repPassword);
		}
	}

	private void initKeystore(String crepis, String pass) throws Exception
	{
		// Variant used by signPDF; every repository other than PKCS12, WINDOWS included, is given
		// only the password.
		if (crepis.equals("PKCS12"))
		{
			if (this.signa_defecto.getProperty("tipo_certificado").equals("4"))
			{
				this.sig.setKeystore(GestionaProperties.getUserCertificate(), pass);
			}
			else
			{
				this.sig.setKeystore(this.signa_defecto.getProperty("ruta_certP12"), pass);
			}
		}
		else
		{
			this.sig.setKeystore(pass);
		}
	}

	private void saveSignedData2File() throws ESignFormatterException
	{
		try
		{
			// Names ending in neither .esig nor .pdf get .esig: D:\out\a.txt becomes
			// D:\out\a.txt.esig, stored back in signOutFile.
			if ((!SignFileProperties.signOutFile.endsWith(".esig")) && (!SignFileProperties.signOutFile.toLowerCase().endsWith(".pdf")))
			{
				SignFileProperties.signOutFile = SignFileProperties.signOutFile + ".esig";
			}

			File f = new File(SignFileProperties.signOutFile);
			// An existing file without overwrite returns without writing and without an error.
			if ((SignFileProperties.overwrite) || (!f.exists()))
			{
				FileToolbox.createPathDirs(SignFileProperties.signOutFile);
				FileOutputStream fos = new FileOutputStream(SignFileProperties.signOutFile);
				try
				{
					fos.write(this.signedData);
					fos.flush();
				}
				finally
				{
					fos.close();
				}
			}
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	private void setPDF2Sign() throws ESignFormatterException, IOException, SignatureException, Exception
	{
		String mimePDF = "application/pdf";
		String mime = "";
		// An empty signInFile adds no data; a file whose MIME type is not application/pdf fails
		// with code 104.
		if (!SignFileProperties.signInFile.equals(""))
		{
			File fin = new File(SignFileProperties.signInFile);
			if (!fin.exists())
			{
				throw new SignatureException(SignatureException.SIGNATURE_FILETOSIGN_NOT_FOUND);
			}
			else
			{
				mime = MimeTools.getMimeType(fin.getAbsolutePath());
				if (!(mime.toLowerCase().equals(mimePDF)))
				{
					throw new ESignFormatterException("El archivo que desea firmar no es de tipo PDF.", 104);
				}
				else
				{
					this.sig.addSignDataObject(fin, mime);
				}
			}
		}
	}

	private void saveSignedPDF() throws ESignFormatterException
	{
		FileOutputStream fos = null;
		File f = null;
		try
		{
			// A name without .pdf gets it appended and stored back in signOutFile.
			if (!SignFileProperties.signOutFile.toLowerCase().endsWith(".pdf"))
				SignFileProperties.signOutFile = SignFileProperties.signOutFile + ".pdf";
			f = new File(SignFileProperties.signOutFile);
			if (f.exists())
			{
				if (SignFileProperties.signOutFile.equals(SignFileProperties.signInFile))
				{
					// do nothing, listo, no hay problema
				}
			}
			// Same overwrite rule as saveSignedData2File: an existing file is left untouched
			// unless overwrite is true.
			if ((SignFileProperties.overwrite) || (!f.exists()))
			{
				FileToolbox.createPathDirs(SignFileProperties.signOutFile);
				fos = new FileOutputStream(SignFileProperties.signOutFile);
				fos.write(this.signedData);
				fos.flush();
				fos.close();
			}
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
		finally
		{
			f = null;
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException cex)
				{
					cex.printStackTrace();
				}
			}
			fos = null;
		}
	}

	/**
	 * Shows the certificate selection dialog for the repository type 'rep', or logs into the smart card of 'scert' when a certificate is given.
	 *
	 * @param rep
	 * @param scert
	 */
	private void showWindowsCerts(int rep, X509Certificate scert) throws ProviderException, ESignFormatterException, SignatureException
	{
		CertificatesDialog frame = null;
		try
		{
			frame = new CertificatesDialog();
			// Without guardar_pass the stored password is cleared first so the dialog starts with
			// none.
			if((this.signa_defecto.getProperty("guardar_pass") == null) || this.signa_defecto.getProperty("guardar_pass").equals("false")){
				// rewrite the previous stored password
				eSignaConst.SIGNPWD = "";
			}
			// Dialog mode: only signature-capable certificates; if buildDialog returns false the
			// dialog is shown modally. Afterwards its certificate and type replace
			// signingCertificate and crep, and the password entered becomes SIGNPWD.
			if (scert == null)
			{
				CertificateFilterMask cf = new CertificateFilterMask();
				cf.addSignatureFilter();
				frame.setFilterMask(cf);
				frame.setAutomaticOne(true);
				frame.setPassword(eSignaConst.SIGNPWD);
				frame.setRepositories(rep);
				if (!frame.buildDialog(null, "SunMSCAPI", true, null, true, false))
				{
					frame.pack();
					GUIUtil.centerDialog(frame);
					frame.setModal(true);
					frame.setVisible(true);
				}
				eSignaConst.SIGNPWD = eSignaConst.PWD;
				this.signingCertificate = frame.selCert;
				this.crep = frame.typeSelCert;
				this.passtemp = null;
			}
			else
			{
				// Login mode: no PKCS11 store gives the no-device error, and a failed login gives
				// the invalid-keystore error.
				CryptoUtils cu = new CryptoUtils();
				cu.getStoresPKCS11();
				if (cu.numstores <= 0)
					throw new SignatureException(SignatureException.SIGNATURE_NO_CONNECTED_DEVICE_MESSAGE);
				frame.setPassword(eSignaConst.SIGNPWD);
				if(!frame.loginSmartCard(scert))
					throw new SignatureException(SignatureException.SIGNATURE_INVALID_CERTIFICATE_KEYSTORE_MESSAGE);

				eSignaConst.SIGNPWD = eSignaConst.PWD;
			}
		}
		catch (SignatureException sige)
		{
			throw sige;
		}
		catch (ESignFormatterException esf)
		{
			throw esf;
		}
		catch (ProviderException Pex)
		{
			throw Pex;
		}
		catch (Throwable e)
		{
			// Any other failure becomes an ESignFormatterException with a general message.
			e.printStackTrace();
			throw new ESignFormatterException("Error general al extraer los certificados");
		}
		finally
		{
			// The dialog is disposed on every exit.
			if (frame != null)
			{
				frame.dispose();
				frame = null;
			}
			@SuppressWarnings("unused")
			CryptoUtils cutils = null;
		}
	}

	/**
	 * MEthod to notify when a file has been signed
	 *
	 * @param EsignFile
	 * @param outpath
	 * @param signFormat
	 */
	private void checkNotify(String EsignFile, String outpath, String signFormat)
	{
		// Runs only with enablenotifyaddresses true; an empty or missing address list shows the
		// Nodestinations message.
		if ((this.signa_defecto.getProperty("enablenotifyaddresses") != null) && this.signa_defecto.getProperty("enablenotifyaddresses").equals("true"))
		{
			// Check addresses.
			boolean send = true;
			String receivers = this.signa_defecto.getProperty("direccionesnotificacion");
			if ((receivers != null) && !receivers.equals(""))
			{
				// split takes a regex; a list made only of delimiters yields no addresses and the
				// Nodestinations message.
				String[] tosend = receivers.split(SignerSendFile.ADDRESSES_CHAR_DELIMITER);
				if (tosend.length > 0 && send)
				{
					if (send)
					{
						String usernotify = "";
						// Show mail dialog.
						if ((this.signa_defecto.getProperty("firmarConNotificacion") != null) && this.signa_defecto.getProperty("firmarConNotificacion").equals("true"))
						{
							// With firmarConNotificacion the mail dialog supplies the message body
							// and may replace the addresses; an empty destination list keeps the
							// configured ones.
							MailDialog mdialog = new MailDialog(null, true, true);
							mdialog.setRecipients(receivers);
							GUIUtil.centerDialog(mdialog);
							mdialog.hideCHAsk(false);
							mdialog.setVisible(true);
							usernotify = mdialog.getBody();
							ArrayList dest = mdialog.getDest();
							int destsize = dest.size();
							if (destsize > 0)
							{
								tosend = new String[destsize];
								for (int i = 0; i < destsize; i++)
									tosend[i] = (String) dest.get(i);
							}

						}

						// EsignFile is the input path, so the mail names the original file, while
						// outpath is the link shown in the body.
						String[] partes = new File(EsignFile).getAbsolutePath().split(separator);
						String signedFile = partes[partes.length - 1];
						// Depends on the configured options add a note to the email notification.
						boolean busernotify = Boolean.valueOf(this.signa_defecto.getProperty("enablenotifytext"));
						if (busernotify)
						{
							// textonotificacion must be set when enablenotifytext is true, since
							// it is appended directly.
							usernotify = usernotify.concat(this.signa_defecto.getProperty("textonotificacion"));
						}
						String body = this.buildSignedFileProperties(outpath, signedFile, signFormat, usernotify);
						// SUBJECT ADAPTATION TO include the signed file name.
						String subject = "Aviso : El documento: ".concat(signedFile + " ha sido firmado.");
						// The outcome is always reported to the user in a dialog.
						boolean sended = this.sendMail(body, tosend, signedFile, subject);
						if (sended)
						{
							JOptionPane.showMessageDialog(null,messages.getString("notificacionOK"), messages.getString("config.ftpOk_window_title"), JOptionPane.INFORMATION_MESSAGE);
						}
						else
						{
							JOptionPane.showMessageDialog(null,messages.getString("notificacionNotOk"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				else
				{
					// NO HAY DESTINATARIOS PARA NOTIFICAR
					JOptionPane.showMessageDialog(null,messages.getString("Nodestinations"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(null, messages.getString("Nodestinations"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private boolean sendMail(String body, String[] tosend, String signedFile, String subject)
	{
		SignerSendFile sf = null;
		boolean resp = false;
		try
		{
			// SMTP settings come from GestionaProperties; any exception counts as not sent.
			String user = GestionaProperties.getMailServerUser();
			String password = GestionaProperties.getUserPassword();
			String smtpserver = GestionaProperties.getSmtpServer();
			String smtport = GestionaProperties.getSmtpPort();
			sf = new SignerSendFile(smtpserver, smtport, user, password, tosend, signedFile, body, subject);
			resp = sf.sendFile(false, false);
			sf = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			sf = null;
		}
		return resp;
	}

	private String buildSignedFileProperties(String path, String name, String signFormat, String usernotify)
	{
		// Builds an HTML body with the file name, current date, format, output link and optional
		// user note.
		String signedProperties = "<html><head></head><body><b>El documento: </b>".concat(name).concat(" <b>se ha firmado correctamente a fecha : </b>").concat(new Date(System.currentTimeMillis()).toString())
				.concat(".<br/>");
		// add signed file properties to send.
		signedProperties = signedProperties.concat("<b>- El archivo ha sido firmado con el formato de firma : </b>").concat(signFormat).concat("<br/>");
		// Change the note depending on the signature format.(file attached or detached)
		if (signFormat.equals(_SF_PKCS7_DETACHED))
		{
			// Only pkcs7_detached gets the missing-original note; the XAdES detached value does
			// not.
			signedProperties = signedProperties
					.concat("<div style=color:red;><i>- Recuerde que el archivo original no está incluido en la firma. Para poder verificar el archivo firmado, debe disponer del archivo original.</i></div><br/>");
		}
		// Spaces become %20 in the href only: C:\my docs\a.esig links to C:\my%20docs\a.esig but
		// is shown unchanged.
		signedProperties = signedProperties.concat("<b>- Se encuentra en la ruta : </b>").concat("<a href=\"").concat(path.replaceAll(" ", "%20").concat("\">").concat(path).concat("</a>").concat("<br/>"));
		if (usernotify != null && !usernotify.equals(""))
		{
			signedProperties = signedProperties.concat("<br/><b>Aviso : </b><i>").concat(usernotify).concat("</i><br/>");
		}
		signedProperties = signedProperties.concat("</body></html>");
		return signedProperties;
	}

	public void setEsigProp(HashMap esigProp)
	{
		this.esigProp = esigProp;
	}

	/**
	 * compare the input file length and the signature format.
	 *
	 * @param path
	 * @param signFormat
	 * @return
	 */
	private boolean checkMaxFileSize(String path, String signFormat)
	{
		// True only for xades_enveloping or pkcs7_attached over MAX_FILE_SIZE: a 50 MB file in
		// pkcs7_attached gives true, the same file in pdf gives false. A missing file has length 0
		// and gives false.
		boolean maxFileSize = false;
		try
		{
			File ftocheck = new File(path);
			if ((ftocheck.length() > MAX_FILE_SIZE) && (signFormat.equals(_SF_XADES_ENVELOPING) || signFormat.equals(_SF_PKCS7_ATTACHED)))
				maxFileSize = true;
		}
		catch (Exception Ex)
		{
			this.log.errorWithTrace("[checkSize] Error al recuperar la longitud del fichero.", Ex);
		}
		return maxFileSize;
	}

	protected void OpenFile(String signedFilePath, byte[] doc)
	{
		HiloSplash splash = null;
		try
		{
			// The viewer is built before the main panel is removed; the splash runs while the
			// viewer starts and is interrupted afterwards. Errors are only printed.
			HiloViewerWizzPanel viewer = new HiloViewerWizzPanel(signedFilePath, this.esignaParentw, doc);
			this.esignaParentw.removeMainPanel();
			splash = new HiloSplash((JFrame) this.esignaParentw);
			splash.start();
			if (this.itemNotifier != null)
			{
				viewer.setActionNotifier(this.itemNotifier);
			}
			viewer.start();
			splash.interrupt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			doc = null;
		}
	}

	private String checkSaveOnSameFolderName(String folderinpath, String folderdestpath, String from)
	{
		/*
		 * WE BUILD A FOLDERPATH BUILD BY(JUST THE LAST FOLDER NAME) AND THE NOTIFICATION PATH. I.E D:\firmados\carpeta\algunmas otras carpetas\carpetaactual (only last folder)
		 */
		String finalDestPath = folderdestpath;
		// Splits the input path on the quoted separator to reach its parent folder and file name.
		String[] in = folderinpath.split(separator);
		String destfolder = "";
		String filename = "";
		File f = null;
		JFileChooser fchooser = null;
		int resp = 0;
		try
		{
			// With rootFolder set, an input not starting with folderdestpath keeps its path below
			// the root's last folder name: root C:\in, input C:\in\sub\a.pdf and destination
			// D:\out give D:\out\sub\a.pdf. An input under the destination is returned unchanged.
			if (in.length > 0)
			{
				// JUST IN THE INSTANCE OF A DIALOG ACTION.
				if (this.rootFolder != null)
				{
					// CHECK THE MISSING PARTS BETWEEN THE ROOT FOLDER AND THE FOLDERINPATH.
					if (folderinpath.indexOf(folderdestpath) != 0)
					{
						// Check missing parts using split.
						String[] rootPaths = this.rootFolder.split(separator);
						String rootFolderName = rootPaths[rootPaths.length - 1];
						// indexOf finds the first occurrence of the root name: for C:\in\sub\a.pdf
						// and name in it is 3, plus 2 gives 5, leaving \sub\a.pdf.
						int index = folderinpath.indexOf(rootFolderName) + rootFolderName.length();
						finalDestPath = finalDestPath + folderinpath.substring(index, folderinpath.length());
					}
					else
					{
						finalDestPath = folderinpath;
					}
				}
				else
				{
					// Without rootFolder: destination, input's parent folder name and file name,
					// so C:\in\sub\a.pdf and D:\out give D:\out\sub\a.pdf. A path with fewer than
					// two elements throws, is printed, and the destination itself is returned.
					destfolder = in[in.length - 2];
					filename = in[in.length - 1];
					finalDestPath = folderdestpath.concat(File.separator).concat(destfolder);
					f = new File(finalDestPath);
					// A missing subfolder triggers a warning and a folder chooser; cancelling
					// falls back to the destination folder.
					if (!f.exists())
					{
						// CHOOSE OTHER LOCATION.
						JOptionPane.showMessageDialog(null,messages.getString("warning1").concat(from).concat(messages.getString("warning2")), 
													  messages.getString("guardar").concat(from),JOptionPane.WARNING_MESSAGE);
						fchooser = new JFileChooser(folderdestpath);
						fchooser.setDialogType(JFileChooser.SAVE_DIALOG);
						fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						resp = fchooser.showSaveDialog(null);
						// IF WE RESELECT A VALID FOLDER USE THE SELECTED PATH.
						if (resp == JFileChooser.APPROVE_OPTION)
						{
							finalDestPath = fchooser.getSelectedFile().getAbsolutePath();
						}
						else
						{
							// CHOOSE OTHER LOCATION.
							JOptionPane.showMessageDialog(null,messages.getString("warning3").concat(from).concat(messages.getString("warning4")), 
														  messages.getString("guardar").concat(from),JOptionPane.WARNING_MESSAGE);
							// JUST NOTIFY OVER THE ORIGINAL FOLDER AND NOT IT'S CHILD OVER WHICH THERE IS A DESTINATION ONLY FOR OUTPUT FILES.
							finalDestPath = folderdestpath;
						}
					}
					// add the filename.
					finalDestPath = finalDestPath.concat(File.separator).concat(filename);
				}
			}
		}
		catch (Exception Ex)
		{
			Ex.printStackTrace();
		}
		finally
		{
			f = null;
			fchooser = null;
		}
		return finalDestPath;
	}

	/**
	 * method that stores the verified files to the signedfile output folder.
	 */
	private void checkMoveOriginalFilesToVerify(HashMap prop, String signatureFormat, String orignalPath, String destpath)
	{
		try
		{
			// Reset on each call so the decision applies only to the file just signed.
			this.needToCheckVerificationFiles = false;
			// Map branch: every listed file is copied into the signed file's folder whatever the
			// format; a file already there sets the flag instead.
			if ((prop != null) && !prop.isEmpty() && Boolean.valueOf(this.signa_defecto.getProperty("originalconfirmado")))
			{
				// Store all the verified files to the signed file path.
				String signpath = destpath;
				String pathTo = new File(signpath).getParent().concat(File.separator);// get the parent of the signfile folder to copy there
				// the paths are stores in the detached arrayList.
				ArrayList originalpaths = (ArrayList)prop.get(SignedViewerPanel.KEY_PATH_DETACHED);
				for (int i = 0; i < originalpaths.size(); i++)
				{
					String pathToGo = pathTo.concat(new File(originalpaths.get(i).toString()).getName());
					File originalFile = new File(originalpaths.get(i).toString());
					if (!originalFile.getAbsolutePath().equals(pathToGo)){
						FileToolbox.copy(originalFile.getAbsolutePath(), pathToGo, FileToolbox.DEFAULT_BUFFER_SIZE);
					}
					else{
						needToCheckVerificationFiles = true;
					}
				}
			}
			else if (Boolean.valueOf(this.signa_defecto.getProperty("originalconfirmado")) && signatureFormat.contains("detached"))
			{
				// Formats containing detached copy the original beside the signed file; when the
				// paths are equal the flag is set instead.
				File f = new File(orignalPath);
				String path = f.getAbsolutePath();
				String[] partes = path.split(separator);
				String originalFilename = partes[partes.length - 1];
				String signpath = destpath;
				String pathToGo = new File(signpath).getParent().concat(File.separator).concat(originalFilename);
				if (!path.equals(pathToGo)){
					FileToolbox.copy(path, pathToGo, FileToolbox.DEFAULT_BUFFER_SIZE);
				}
				else{
					// needs to check if the right file exists again.
					needToCheckVerificationFiles = true;
				}
			}
		}
		catch (Exception Ex)
		{
			Ex.printStackTrace();
		}
	}

	/**
	 * Check for timestamp user and pasword details to apply timestamp.
	 */
	private void setTimeStampUserPassword()
	{
		String[] items = null;
		String[] passitems = null;
		try
		{
			// ADD TIMESTAMP USER AND PASSWORD.
			if (!this.signa_defecto.getProperty("sello_tiempo").equals(""))
			{
				// Credentials apply only when authentify_timestamp is true and both the user and
				// password lists are non-empty.
				if ((this.signa_defecto.getProperty("authentify_timestamp") != null) && this.signa_defecto.getProperty("authentify_timestamp").equals("true"))
				{
					String authority = this.signa_defecto.getProperty("autority_timestamp");
					String prop = this.signa_defecto.getProperty("user_timestamp");
					String pass = this.signa_defecto.getProperty("password_timestamp");
					if ((authority != null) && !authority.equals("") && (prop != null) && !prop.equals("") && !pass.equals(""))
					{
						// user_timestamp and password_timestamp are parallel semicolon lists of
						// authority and value pairs: user list A;u1;B;u2 with authority B matches
						// at 2, giving user u2 and decrypting password entry 3.
						items = prop.split(";");
						passitems = pass.split(";");
						for (int i = 0; i < items.length; i++)
						{
							if(items[i].equals(authority)){
								// Type 1 sets user and password; type 2 reads a client certificate
								// from the listed path, decrypts its password and points ESign at
								// the trust store in the resources folder; other types set
								// nothing.
								if(TSPAuthorities.getTSPAuthenticationType(authority).equals("1")){
									// HTTP with Basic Authentication using user and pass.
									this.sig.setTimestampUser(items[i + 1]);
									this.sig.setTimestampPassword(StringToolbox.Decrypt(passitems[i + 1]));
									break;
								}else if(TSPAuthorities.getTSPAuthenticationType(authority).equals("2")){
									// HTTPS with client certificate authentication.
									this.sig.setTimestampCertIn(Conversions.getBytesFromFile(new File(items[i + 1])));
									this.sig.setTimestampPassword(StringToolbox.Decrypt(passitems[i + 1]));
									// needs an additional certificates trustore.
									this.sig.setTimestampJksPath(Config.getResourcesInstallPath().concat(File.separator).concat("trustore.jks"));
									this.sig.setTimestampJksPassword("TRUSTSTORE_PASSWORD");
								}
			
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			items = null;
			passitems = null;
		}
	}

	private void updateTSL() throws SignatureException, Exception
	{
		String tslConfigPath = null;
		String tsljksPath = null;
		File tslConfigFilePath = null;
		File tsljksFilePath = null;
		String execPath = null;
		try
		{
			// Runs only when TSL trust is configured. Any generation result carrying the
			// verification error code aborts the signature before the keystore is updated;
			// TSLException and other exceptions become a general check error.
			if (Config.isTslTrustMechanism())
			{
				tslConfigPath = PropertiesManager.getProperty("trust-config", "trustconfigpath", null, false);
				tsljksPath = PropertiesManager.getProperty("trust-config", "jkstslpath", null, false);
				execPath = System.getProperty("user.dir");
				if (tslConfigPath != null)
				{
					tslConfigPath = tslConfigPath + File.separator + Config.TSL_CONFIG_FILE_NAME;
					tslConfigFilePath = new File(tslConfigPath);
					// A relative path gets the working directory prefix: conf with working
					// directory C:\app gives C:\app\conf followed by TSL_CONFIG_FILE_NAME.
					if (!tslConfigFilePath.isAbsolute())
					{
						tslConfigPath = execPath + File.separator + tslConfigPath;
						tslConfigFilePath = new File(tslConfigPath);
					}
					if (tsljksPath != null)
					{
						tsljksFilePath = new File(tsljksPath);
						if (!tsljksFilePath.isAbsolute())
						{
							tsljksPath = execPath + File.separator + tsljksPath;
							tsljksFilePath = new File(tsljksPath);
						}
						// TSL MANAGER INITIALIZATION.
						this.manager = new TSLManager(tslConfigFilePath.getAbsolutePath(), tsljksFilePath.getAbsolutePath());
						// GENERATE AND UPDATE THE THE TSLS.
						List<TSLGenerationResult> verificationList = this.manager.generateTSLs();
						// The first verification error found ends the scan.
						boolean isvalid = true;
						for (int i = 0; i < verificationList.size(); i++)
						{
							if (verificationList.get(i).getMessageCode() == TSLGenerationResult.TSL_GENERATION_ERROR_VERIFICATION_CODE)
							{
								isvalid = false;
								break;
							}
						}
						if (isvalid)
						{
							// IF VERIFICATION WENT OK APPLY (MERGE) THE UPDATED CACERTS FILE.
							this.manager.updateJKSFromTSLConfig();
						}
						else
						{
							// Verification error.
							throw new SignatureException(SignatureException.SIGNATURE_TSL_VERIFICATION_ERROR);
						}
					}
					else
					{
						// ERROR general validando la lista.
						throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR);
					}
				}
				else
				{
					// ERROR general buscando la lista.
					throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR);
				}
			}
		}
		catch (TSLException tex)
		{
			throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR, tex);
		}
		catch (Exception ex)
		{
			throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR, ex);
		}
	}

	/**
	 * Initialize the progress bar if needed.
	 */
	private void initBar(String texto, boolean initVisible)
	{
		// Non-modal so signing continues while it shows; the counter is reset to 0.
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension tamanyoVtna = kit.getScreenSize();
		int alto = tamanyoVtna.height;
		int ancho = tamanyoVtna.width;
		this.frameBar = new ProgressBarDialog(100, texto, this.esignaParentw.getParentWindow());
		this.frameBar.setModal(false);
		this.frameBar.pack();
		// Centred on screen: a 1920 wide screen and a 400 wide dialog give x = 760.
		this.frameBar.setLocation((ancho - this.frameBar.getWidth()) / 2, (alto - this.frameBar.getHeight()) / 2);
		this.frameBar.paint(this.frameBar.getGraphics());
		this.frameBar.setVisible(initVisible);
		this.frameBar.getProgress().count = 0;
		this.frameBar.setProgress(0);
		this.frameBar.paint(this.frameBar.getGraphics());
	}

	/** Checks the folder for invalid PDF signature characters. */
	public boolean containsEscapeChars(String folder)
	{
		// True when the text holds any character other than letters, digits, ( ) . @ _ whitespace
		// - ~ # %: C:\in gives true because of : and \, while a b(1).pdf gives false.
		Pattern patron = Pattern.compile("[^A-Za-z0-9()\\.\\@_\\s\\-~#%]+");
		Matcher m = patron.matcher(folder);
		boolean caracteresIlegales = m.find();
		return caracteresIlegales;
	}

	public void setRootFolder(String rootFolder)
	{
		// Read by checkSaveOnSameFolderName; null selects the parent-folder mode.
		this.rootFolder = rootFolder;
	}

	public String getRootFolder()
	{
		return this.rootFolder;
	}
}
