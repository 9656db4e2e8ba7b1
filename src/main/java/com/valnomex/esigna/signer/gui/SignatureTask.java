package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.gui.components.mail.MailDialog;
import com.valnomex.esigna.api.gui.exceptions.SignatureException;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.tsl.exception.TSLException;
import com.valnomex.esigna.crypto.tsl.manager.TSLManager;
import com.valnomex.esigna.crypto.tsl.status.TSLGenerationResult;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.util.LdapTools;
import com.valnomex.esigna.util.MimeTools;
import com.valnomex.esigna.io.Pkcs11Messages;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;
import com.valnomex.esigna.viewer.gui.SignerSendFile;
import com.lowagie.text.PageSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class SignatureTask extends SwingWorker<Void, Void> {
	// Argumentos
	private static final String _op = "op";
	private static final String _OP_SIGN = "sign";
	private static final String _OP_VERIFY = "verify";
	private static final String _ks = "ks";
	private static final String _KS_SUN = "sun";
	private static final String _KS_PKCS12 = "pkcs12";
	private static final String _KS_PKCS11 = "pkcs11";
	private static final String _KS_WINDOWS = "windows";
	private static final String _KS_MOSTRAR = "mostrar";
	private static final String _sf = "sf";
	private static final String _SF_PKCS7_DETACHED = "pkcs7_detached";
	private static final String _SF_PKCS7_ATTACHED = "pkcs7_attached";
	private static final String _SF_XADES_ENVELOPING = "xades_enveloping";
	private static final String _SF_XADES_ENVELOPING_DETACHED = "xades_enveloping_detached";
	private static final String _SF_XADES_ENVELOPED = "xades_enveloped";
	private static final String _SF_PDF = "pdf";
	private static final String _sd = "sd";
	private static final String _si = "si";
	private static final String _so = "so";
	private static final String _ov = "ov";
	private static final String _xl = "xl";
	private static final String _ts = "ts";
	private static final String _pd = "pd";
	private static final String _pw = "pw";
	private static final String _en = "en";
	private static final String _vi = "vi";
	private static final String _ve = "ve";
	private static final String _vt = "vt";
//Temp
private String[] tempFileSignFolder; 
private WizardData[] datosSignFolder;

	private String crep = "";
private String[] crepSignFolder;

	private ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
	private X509Certificate signingCertificate = null;
private X509Certificate[] signingCertificateSignFolder;	
	private byte[] signedData;

	private GestionaProperties gp;
	private Properties signa_defecto;
	/*
	 * Variables auxiliares para cuando se necesita comprobar que se ha cancelado
	 * ventanas en las que se solicita password.
	 */
	public static boolean mostrarArch = false;
	public static boolean mostrarPan = false;
	public static boolean guardarPass = false;

	// Property para mover el archivo original:
	private static final String KEY_MOVERORIGINAL = "rutaoriginal";

	// Atributos relacionados con la línea de comandos
	private static String operacion = _OP_SIGN;
	/**
	 * These command-line fields are static, so every SignatureTask instance in the JVM shares
	 * them. A value set while processing one file's arguments carries over to the next file unless
	 * that file's arguments set it again.
	 */
	private static String signatureFormat = "";
	private static String data2Sign = "";
	private static String signInFile = "";
	private static String xslInFile = "";
	private static String signOutFile = "";
	private static String timestampAuthority = "";
	private static String revocationInfo = ""; // OCSP, CRL
	private static final String _RV_OCSP = "OCSP";
	private static final String _RV_CRL = "CRL";
	private static boolean overwrite = false;
	private static String envProperties = "enveloped.properties";
	private static boolean applySignatureWidgetImage = false;
	private static boolean applyPdfSignatureWidgetToAllPages = false;
	private static String imagePath = "";
	private boolean signok = false;
	private boolean verifysignercert = true;
	private boolean cancelSign = false;
	private ESign sig = null;

	private String repPassword = "";
private String[] repPasswordSignFolder;
	
	// Tamaño máximo de archivo (40Mb)
	private static final long MAX_FILE_SIZE = 40960 * 1024;

	/*
	 * Variable que indica que no debe mostrar mensajes de alerta y directamente
	 * procesar el documento por defecto.
	 */
	private boolean nowarnings = false;

	private HashMap esigProp;
	private boolean needToCheckVerificationFiles = false;
	private TSLManager manager;
	private String rootFolder = null;
	/**
	 * File.separator is quoted because on Windows "\" is a regex metacharacter. Splitting on it
	 * unquoted would throw PatternSyntaxException.
	 */
	private String separator = Pattern.quote(File.separator);

	// Variables para los parametros de la firma PDF.
	private String pdfSignatureReason = null;
	private String pdfSignatureLocation = null;

	// Variables para los parametros de la firma XAdES.
	private String signatureLocationCity = null;
	private String signatureLocationProvince = null;
	private String signatureLocationPostalCode = null;
	private String signatureLocationCountry = null;
	private String[] commitmentComments = null;
	private Integer commitmentType = null;

	private LogToolbox log = new LogToolbox(SignatureTask.class.getName());
private List<String> ficheros;
private SignFileResult[] results;

public SignatureTask (List<String> ficheros, Properties signa_defecto){
	this.ficheros = ficheros;
	this.signa_defecto = signa_defecto;
	// Both settings are process-wide and are made before GestionaProperties is constructed.
	System.setProperty("pname", "writer");
	Config.multiuser = true;		
	gp = new GestionaProperties();
}

	@Override
	protected Void doInBackground() throws Exception {
		// Runs on the SwingWorker thread, and getResults returns null until this assignment
		// completes.
		results = signFiles(ficheros);
		return null;
	}

	@Override
	public void done() {
		
	}

public SignFileResult[] getResults(){
	return results;
}
	
	/**
	 * Firma los archivos indicados y devuelve el resultado de cada firma.
	 * 
	 * @param ficheros
	 *            - rutas de los archivos a firmar.
	 * @return los resultados de la firma, uno por archivo.
	 * @throws SignatureException
	 * @throws Exception
	 */
	protected SignFileResult[] signFiles(List<String> ficheros) throws SignatureException, Exception {
	    SignFileResult[] sresult = null; //Almacenaremos los resultados aquí
		try {
	        sresult = new SignFileResult[ficheros.size()];
			for (int i = 0; i < ficheros.size(); ++i) {
				if (ficheros.size()>1){
 					// Progress is only reported for batches of more than one file, using integer
 					// division. For 3 files the values are 0, 33 and 66; 100 is never reached
 					// here.
 					this.setProgress(100 * i / ficheros.size());
 				}
				sresult[i].setSignedFile(this.tempFileSignFolder[i]);
				datosSignFolder[i].Setpatho(tempFileSignFolder[i]);
				datosSignFolder[i].SetCommand();
				String[] args = datosSignFolder[i].Getcommand();
				// Arguments are read in pairs: option, then value, stepping by two. Entries that
				// are null, equal to "nulo", or lack a leading "-" are skipped. The return value
				// of processArgument is ignored, so an invalid option or value does not stop the
				// signature.
				for (int m = 0; m < args.length; m = m + 2) {
					if ((args[m] != null) && (!args[m].equals("nulo")) && args[m].startsWith("-")) {
						String option = args[m].substring(1).toLowerCase();
						// If the next entry itself starts with "-", it is treated as the next
						// option rather than as a value, and the current option is dropped.
						if (!args[m + 1].startsWith("-")) {
							SignatureTask.processArgument(option, args[m + 1]);
						}
					}
				}
				try {
					// The result is reset to 0 before each attempt. On success it becomes 1; after
					// a user cancel it becomes 666. Otherwise it holds the exception's code.
					sresult[i].setSignatureResult(0);
					this.signok = false;
					this.Signature(crepSignFolder[i], signingCertificateSignFolder[i],repPasswordSignFolder[i]);							
				} catch (ProviderException Pex) {
					String message = Pex.getMessage();
					// On CKR_DEVICE_ERROR the PKCS#11 stores are reloaded but this file is not
					// retried. The dialog only appears when nowarnings is false. ProviderException
					// messages matching neither constant are dropped without a result code.
					if (message.equals(Pkcs11Messages.deviceErrorMessage)) {
						this.getStores();
	
						if (!nowarnings) {
							// Mostramos mensaje de que el lector no funciona
							// correctamente. Es necesario quitar la tarjeta e
							// intentarlo de nuevo.
							JOptionPane.showMessageDialog(null,
									messages.getString("signfileproperties.error.blockcarddevice")
											.concat("\n")
											.concat(messages.getString("signfileproperties.error.blockcarddevice2"))
											.concat("\n")
											.concat(messages.getString("signfileproperties.error.blockcarddevice3")),
									messages.getString("error"), JOptionPane.ERROR_MESSAGE);
						}
					} else if (message.equals(Pkcs11Messages.tokenRemovedMessage)) {
						// El lector está disponible pero la tarjeta no está
						// presente. Se informará de ello y se realizará la firma
						// con el certificado que esté seleccionado.
						JOptionPane.showMessageDialog(null,
								messages.getString("signfileproperties.error.cardisnotpresent"),
								messages.getString("aviso"), JOptionPane.WARNING_MESSAGE);
						// When the card is not present, exactly one retry is made with the same
						// repository, certificate and password. The warning above is shown even
						// when nowarnings is true.
						try {
							sresult[i].setSignatureResult(0);
							this.Signature(crepSignFolder[i], signingCertificateSignFolder[i],repPasswordSignFolder[i]);
						} catch (Exception ex) {
							log.errorWithTrace("[signFolder] Error durante la firma.", ex);
						}
					}
				}  catch (SignatureException sige) {
					log.errorWithTrace("[signFolder] Error durante la firma.", sige);
					int ecode = sige.getCode();
					// A code of 1 is never stored, because 1 is the success value tested by
					// callers of getResults.
					if (ecode!=1)
						sresult[i].setSignatureResult(ecode);
					sresult[i].setErrorMessage(sige.getI18NMessage());
				}  catch (ESignFormatterException esx) {
					log.errorWithTrace("[signFolder] Error durante la firma.", esx);
					int ecode = esx.getInitialCode();
					if (ecode!=1)
						sresult[i].setSignatureResult(ecode);
					sresult[i].setErrorMessage(esx.getI18NMessage(ecode));
				}
				
				// signok is an instance field set by the format-specific sign methods. It is reset
				// before each file, so it reflects the attempts on the current file.
				if (signok) {
					sresult[i].setSignatureResult(1);
					checkNotify(datosSignFolder[i].Getsi(), datosSignFolder[i].getPatho(),
							datosSignFolder[i].GetOpcion());
					// This call must run before the move/delete decision below, because it resets
					// and then sets needToCheckVerificationFiles. The flag is set when a copied
					// original would land on its own path; in that case the original is copied
					// instead of moved, and never deleted.
					checkMoveOriginalFilesToVerify(esigProp, datosSignFolder[i].GetOpcion(),
							datosSignFolder[i].Getsi(), datosSignFolder[i].getPatho());
					// Comprobación necesaria para saber si hay que mover o
					// borrar el archivo original una vez firmado.
					if (Boolean.valueOf(signa_defecto.getProperty("check_original"))) {
						File f = new File(datosSignFolder[i].Getsi());
						String path = f.getAbsolutePath();
						// The last element after splitting on the separator is the bare file name.
						// For example, "/in/docs/a.pdf" gives "a.pdf".
						String[] partes = path.split(separator);
						String nombre = partes[partes.length - 1];
						String aMover = signa_defecto.getProperty(SignatureTask.KEY_MOVERORIGINAL)
								.concat(File.separator).concat(nombre);
						// Guardar original en carpeta original del archivo.
						if ((signa_defecto.getProperty("guardaroriginalcarpetaoriginal") != null)
								&& (Boolean.valueOf(
										signa_defecto.getProperty("guardaroriginalcarpetaoriginal")))) {
							aMover = checkSaveOnSameFolderName(path,
									signa_defecto.getProperty(SignatureTask.KEY_MOVERORIGINAL),
									"original");
						}
						// The original is moved only when verification does not need it. Otherwise
						// it is copied, so the file next to the signature stays in place.
						if (!needToCheckVerificationFiles)// Si la opción de
															// verificación de
															// archivos está
															// activa, nunca se
															// borrará el
															// original.
						{
							FileToolbox.moveR(datosSignFolder[i].Getsi(), aMover);
						} else {
							FileToolbox.copy(datosSignFolder[i].Getsi(), aMover);
						}
					} else {
						if (!needToCheckVerificationFiles) {
							String delete = (String) signa_defecto
									.get("borraroriginal");
							if ((delete != null) && delete.equals("true")) {
								File esig = new File(ficheros.get(i));
								esig.delete();
							}
						}
					}
				} else {
					if (this.cancelSign) {
						// 666 marks a user cancel from checkVerifySignerCert. cancelSign is
						// cleared so the next file is not reported as cancelled.
						sresult[i].setSignatureResult(666);
						// Reseteamos para futuros mensajes.
						this.cancelSign = false;
					}
				}
			}	
		} catch (Exception e) {
			log.errorWithTrace("[signFolder] Error firmando directorio.", e);
			// The exception is rethrown after logging, so results stays null and partial results
			// are not returned.
			throw e;
		}
		return sresult;
	}

	/**
	 * Establece si no deben aparecer mensajes por pantalla
	 * 
	 * @param nowarnings
	 *            - si debe realizarse el proceso rpincipal sin mostrar mensajes
	 *            de alerta:
	 *            true: Se realizará el proceso principal de firma sin mostrar
	 *            mensajes de alerta.
	 *            false: Se realizará el proceso principal de firma y se
	 *            mostrarán mensajes de alerta (comportamiento por defecto).
	 */
	public void setNoWarnings(boolean nowarnings) {
		this.nowarnings = nowarnings;
	}

	/**
	 * Vuelve a cargar los almacenes de certificados PKCS#11.
	 * 
	 * @throws ProviderException
	 */
	private void getStores() throws ProviderException {
		CryptoUtils cu = null;

		try {
			cu = new CryptoUtils();
			cu.getStoresPKCS11();
		} catch (ProviderException Pex) {
			throw new ProviderException(Pex.getLocalizedMessage());
		} catch (Exception Ex) {
			Ex.printStackTrace();
		} finally {
			cu = null;
		}
	}

	// ---------------- Métodos privados -----------------------

	private static boolean processArgument(String option, String value) {

		// The value is stored even when it is neither "sign" nor "verify"; only the return value
		// reports that it was rejected.
		if (option.equals(_op)) {
			operacion = value;
			if ((operacion.equals(_OP_SIGN)) || (operacion.equals(_OP_VERIFY))) {
				return true;
			} 
			return false;
		} else if (option.equals(_ks)) {
			return process_ks(value);
		} else if (option.equals(_sf)) {
			return process_sf(value);
		} else if (option.equals(_sd)) {
			data2Sign = value;
			return true;
		} else if (option.equals(_so)) {
			signOutFile = value;
			return true;
		} else if (option.equals(_si)) {
			signInFile = value;
			return true;
		} else if (option.equals(_xl)) {
			xslInFile = value;
			return true;
		} else if (option.equals(_ts)) {
			return process_ts(value);
		} else if (option.equals(_pd)) {
			// -pd, -pw, -vi, -ve and -vt are accepted but have no effect. Unknown options also
			// return true.
			return true;
		} else if (option.equals(_pw)) {
			return true;
		} else if (option.equals(_en)) {
			envProperties = value;
			return true;
		} else if (option.equals(_ov)) {
			if ((value != null) && (value.equals("1"))) {
				overwrite = true;
			}
			return true;
		} else if (option.equals(_vi)) {
			return true;
		} else if (option.equals(_ve)) {
			return true;
		} else if (option.equals(_vt)) {
			return true;
		}
		return true;
	}

	private static boolean process_sf(String value) {
		if ((!value.equals(_SF_PKCS7_DETACHED)) && (!value.equals(_SF_PKCS7_ATTACHED))
				&& (!value.equals(_SF_XADES_ENVELOPING)) && (!value.equals(_SF_PDF))
				&& (!value.equals(_SF_XADES_ENVELOPED)) && (!value.equals(_SF_XADES_ENVELOPING_DETACHED))) {
			return false;
		}
		// An unsupported format returns false and keeps the previously set format. In that case
		// Signature matches no branch and signs nothing.
		signatureFormat = value;
		return true;
	}

	private static boolean process_ks(String value) {
		String[] tks = value.split(",");
		// split never returns null or an empty array for a non-empty separator; an empty value
		// yields [""], which fails the single-token check. A comma-separated list is accepted
		// without checking its entries, and the value is not stored.
		if ((tks == null) || (tks.length == 0)) {
			return false;
		}
		if (tks.length == 1) {
			if ((!tks[0].equals(_KS_SUN)) && (!tks[0].equals(_KS_PKCS12)) && (!tks[0].equals(_KS_PKCS11))
					&& (!tks[0].equals(_KS_WINDOWS)) && (!tks[0].equals(_KS_MOSTRAR))) {
				return false;
			}
		}
		return true;
	}

	private static boolean process_ts(String value) {
		timestampAuthority = value;
		return true;
	}

	/**
	 * Comprueba si la plataforma deDNIE permite utilizar el certificado de firma
	 * almacenado en la tarjeta (sólo aplicable para el almacén de windows).
	 */
	private void checkDNIEform() {
		try {
			String path = System.getProperty("user.dir").concat(File.separator).concat("test").concat(File.separator)
					.concat("hcc.exe");
			String selStore = signa_defecto.getProperty("windowsrepository");
			boolean dnieChecked = Boolean.valueOf(signa_defecto.getProperty("checkdniform"));
			if (((selStore != null) && (selStore.equals("DNIE"))) && (dnieChecked)) {
				// The helper is started without waiting for it to finish, and only for the Windows
				// "DNIE" repository with "checkdniform" enabled. Failures to start it are printed
				// and ignored.
				Runtime r = Runtime.getRuntime();
				r.exec(path);
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	/**
	 * 
	 * @param check
	 *            - incial en true, si es false pasará directamente a firmar.
	 */
	private boolean checkVerifySignerCert(boolean check) {
		boolean res = false;
		try {
			if (check) {
				int optSelect;
				optSelect = JOptionPane.showConfirmDialog(null, messages.getString("noverifysignercert"),
						messages.getString("aviso"), JOptionPane.WARNING_MESSAGE);
				// Any answer other than YES, including closing the dialog, counts as a cancel.
				if (optSelect == JOptionPane.YES_OPTION) {
					res = true;
				} else {
					this.cancelSign = true;
					res = false;
				}
			} else {
				res = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}

	private void Signature(String crepsig, X509Certificate certificate, String repPass) throws SignatureException, ESignFormatterException {
		boolean procesoFirmaInit = true;
		try {
			this.updateTSL();
			this.sig = new ESign();

			this.crep = crepsig;
			this.signingCertificate = certificate;
			this.repPassword = repPass;
			// When "checksignercert" is "true", the user is asked to confirm. If they accept, CRL
			// verification of the signer is turned off for this and later files of this task,
			// because verifysignercert is never set back to true here.
			boolean noVerifySignerCert = Boolean.valueOf(signa_defecto.getProperty("checksignercert"));

			// procesoFirmaInit is always true here, so the outcome depends only on the
			// confirmation dialog. If the user declines, no format method runs and only cancelSign
			// is set.
			if (procesoFirmaInit && (checkVerifySignerCert(noVerifySignerCert))) {
				if (noVerifySignerCert) {
					verifysignercert = false;
				}

				checkDNIEform();

				// Introducimos la configuracion LDAP en caso de que la
				// configuracion lo requiera
				if (!GestionaProperties.getUser_LDAP().equals("")
						&& !GestionaProperties.getComprobacionCRL().equals("0")) {
					// LDAP parameters are only set when an LDAP user is configured and the CRL
					// check setting is not "0".
					HashMap ldapData = LdapTools.getConnectionMap(GestionaProperties.getUser_LDAP(),
							GestionaProperties.getPassword_LDAP(), LdapTools.LDAP_AUTHENTICATION_SIMPLE);
					sig.setLdapParameters(ldapData);
				}

				// Aplicamos un tamaño máximo al archivo sobre el que se
				// realiza la firma.
				sig.setApplyMaxAttachedFileSign(true);
				sig.setMaxAttachedFileSign(MAX_FILE_SIZE);

				if (signatureFormat.equals(_SF_PKCS7_DETACHED)) {
					signPKCS7(true);
				} else if (signatureFormat.equals(_SF_PKCS7_ATTACHED)) {
					signPKCS7(false);
				} else if (signatureFormat.equals(_SF_XADES_ENVELOPING)) {
					signXadesEnveloping(false);
				} else if (signatureFormat.equals(_SF_XADES_ENVELOPING_DETACHED)) {
					signXadesEnveloping(true);
				} else if (signatureFormat.equals(_SF_XADES_ENVELOPED)) {
					signXadesEnveloped();
				} else if (signatureFormat.equals(_SF_PDF)) {
					signPDF();
				}
			}
		} catch (SignatureException sige) {
			this.signok = false;
			throw sige;
		} catch (ESignFormatterException Esx) {
			this.signok = false;
			// Formatter code 28 is reported as SIGNATURE_CERT_TOSIGN_NOT_FOUND. All other codes
			// pass through unchanged.
			if(Esx.getInitialCode()==28)
				throw new SignatureException(SignatureException.SIGNATURE_CERT_TOSIGN_NOT_FOUND);
			else
				throw Esx;
		} catch (ProviderException Pex) {
			// ProviderException is rethrown without touching signok, so signFiles can react to
			// PKCS#11 device errors.
			throw Pex;
		} catch (Throwable ex) {
			// Any other failure is printed and rethrown as ESignFormatterException, so signFiles
			// records it. signok becomes false.
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} finally {
			this.sig = null;
		}
	}

	private void signPKCS7(boolean detached) throws ESignFormatterException, SignatureException {
		try {
			sig.setTipoFirma("PKCS7");
			sig.setDettached(detached);
			sig.setRep(this.crep);
			sig.signingCertificate = this.signingCertificate;
			setData2Sign(false);
			sig.setSigningTime(new Date());
			if (!timestampAuthority.equals("")) {
				sig.setTimeStamping(timestampAuthority);

				setTimeStampUserPassword();
			}
			initKeystore();

			if (!verifysignercert) {
				sig.setVerifyCRL(false);
			}

			signedData = sig.sign(this.repPassword);
			saveSignedData2File();
			signok = true;
		} catch (SignatureException sige) {
			throw sige;
		} catch (ESignFormatterException ex) {
			this.signok = false;
			throw ex;
		} catch (IOException ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (Exception ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (Throwable ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	private void signPDF() throws ESignFormatterException, SignatureException {

		try {
			sig.setTipoFirma("PDF_FS");
			sig.setRep(this.crep);
			sig.signingCertificate = this.signingCertificate;
			setPDF2Sign();
			File outFile = new File(signOutFile);
			File parentFile = outFile.getAbsoluteFile().getParentFile();
			parentFile.mkdirs();
			sig.setSignatureDestinationPath(signOutFile);
			sig.setSigningTime(new Date());

			if (!timestampAuthority.equals("")) {
				sig.setTimeStamping(timestampAuthority);

				setTimeStampUserPassword();
			}

			// Motivo y/o localización de la firma PDF
			if (pdfSignatureReason != null && !pdfSignatureReason.equals("")) {
			  	sig.setSdReason (pdfSignatureReason);
              }

			if (pdfSignatureLocation != null && !pdfSignatureLocation.equals("")) {
				sig.setSdLocation (pdfSignatureLocation);
              }

			// Ubicación de la firma dentro del archivo
			String ubic = signa_defecto.getProperty("ubicacionImagenPDF");
			if (ubic == null || ubic.equals("")) {
              int zoom  = 100;
			  boolean fechafirma = true;
			  boolean firmante = true;
			  boolean organizacion = true;
			  boolean serialnumber = true;
			  boolean emisor = true;
			  boolean razon = false;
			  boolean localiz = false;
			  boolean imagen = false;
			  boolean aspectRatio = false;

			  // Ubicación de la firma por defecto
			  ubic = "";
			  // The default layout has 20 ";"-separated fields. Fields 0–3 are the box corners:
			  // lower-left x,y and upper-right x,y, here 0,0 to 198,91. Field 4 is the page, where
			  // -1 means no page is set. Field 5 is the last-page flag, field 6 the zoom, fields
			  // 7–13 the text fields shown, field 14 image-only, field 15 keep aspect ratio, and
			  // fields 16–19 the document box, here A4 width and height.
			  ubic = "0.0;0.0;198.0;91.0;" + -1 + ";" + true + ";" + zoom + ";" + firmante + ";" + organizacion + ";"
			  		 + serialnumber + ";" + emisor + ";" + fechafirma + ";" + razon + ";" + localiz + ";" + imagen + ";"
			  		 + aspectRatio + ";" + (float)0.0 + ";" + (float)0.0 + ";" + PageSize.A4.getWidth() + ";" + PageSize.A4.getHeight();
			}

			// A configured "ubicacionImagenPDF" must follow the same 20-field layout as the
			// default. A shorter value makes the indexing below throw, and the exception is
			// rethrown as ESignFormatterException.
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
			boolean serialnumber = Boolean.valueOf(coord[9]);
			boolean emisor = Boolean.valueOf(coord[10]);
			boolean fechafirma = Boolean.valueOf(coord[11]);
			boolean razon = Boolean.valueOf(coord[12]);
			boolean localiz = Boolean.valueOf(coord[13]);
			boolean title = false;
			boolean contact = false;

			boolean imagen = Boolean.valueOf(coord[14]);
			boolean aspectRatio = Boolean.valueOf(coord[15]);
			
			float documentX = Float.valueOf(coord[16]);
			float documentY = Float.valueOf(coord[17]);
			float documentWidth = Float.valueOf(coord[18]);
			float documentHeight = Float.valueOf(coord[19]);

			// Parametrizamos las opciones de la firma PDF que hemos guardado
			sig.setPdfSignatureBoxFields(true, firmante, organizacion, serialnumber, emisor, fechafirma, title, razon,
					localiz, contact);

			// Parametrizamos el tamaño del documento si queremos que se respete el aspect-ratio.
			if (aspectRatio) {
				sig.setPdfDocumentSize(documentX, documentY, documentWidth, documentHeight);
            }

			if (this.applySignatureWidgetImage) {	// Si la opción de
														// añadir imagen está
														// activa hay que
														// comprobar que la
														// imagen exista.
				if ((imagePath != null) && (!imagePath.equals("")) && ((new File(imagePath)).exists())) {
					sig.setSignatureImage(Conversions.bytesToBase64(Conversions.getBytesFromFile(new File(imagePath), Conversions.DEFAULT_BUFFER_SIZE)));
					// The font size is 7 when an image is applied, and 10 when the image option is
					// on but the file is missing, or the option is off.
					sig.setPdfFontSize(7);
					sig.setPdfImageWidgetOnly(imagen);
					// Page -1 leaves the page number unset. When lastpage is true, -1 is passed to
					// setPDFPageNumber instead of the stored page. The rectangle is set in every
					// case.
					if (page != -1) {
						if (!lastpage) {
							sig.setPDFPageNumber(page);
							sig.setRectanglef(xlb, ylb, xru, yru);
						} else {
							sig.setPDFPageNumber(-1);
							sig.setRectanglef(xlb, ylb, xru, yru);
						}

					}
					else {
						sig.setRectanglef(xlb, ylb, xru, yru);
                    }

				} else {// En caso de que la opción de imagen esté marcada
						// pero luego el archivo no exista, se aplicaría la
						// firma almacenada con el texto por defecto y
						// predefinido en cada caso de firma.
					sig.setPdfFontSize(10);
					if (page != -1) {
						if (!lastpage) {
							sig.setPDFPageNumber(page);
							sig.setRectanglef(xlb, ylb, xru, yru);
						} else {
							sig.setPDFPageNumber(-1);
							sig.setRectanglef(xlb, ylb, xru, yru);
						}
					}
					else
					{
						sig.setRectanglef(xlb, ylb, xru, yru);
                    }

				}

			} else {
				sig.setPdfFontSize(10);
				
				// Without an image the box is lowered by 35 points scaled by zoom, truncated to
				// int. Zoom 100 gives 35, so a ylb of 0 becomes -35; zoom 150 gives 52, since 52.5
				// is truncated.
				int ratio = (int) (35.0 * (float) zoom / 100);
				ylb = ylb - ratio;
				
				if (page != -1) {
					if (!lastpage) {
						sig.setPDFPageNumber(page);
						sig.setRectanglef(xlb, ylb, xru, yru);
					} else {
						sig.setPDFPageNumber(-1);
						sig.setRectanglef(xlb, ylb, xru, yru);
					}
				}
				else
				{
					sig.setRectanglef(xlb, ylb, xru, yru);
                }

			}

			// Ajustamos parametro para realizar firmas visibles en documentos
			// con numerosas páginas.
			sig.setApplyPdfSignatureWidgetToAllPages(this.applyPdfSignatureWidgetToAllPages);

			initKeystore(this.crep, this.repPassword);

			if (!verifysignercert) {
				sig.setVerifyCRL(false);
			}

			signedData = sig.sign(this.repPassword);
			if (signedData != null) {
				saveSignedPDF();
			}
			signok = true;
		} catch (SignatureException sige) {
			throw sige;
		} catch (ESignFormatterException ex) {
			this.signok = false;
			throw ex;
		} catch (IOException ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (Exception ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (Throwable ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	private void signXadesEnveloping(boolean detached) throws ProviderException, ESignFormatterException, SignatureException {

		try {
			sig.setTipoFirma("XADES_FS");
			sig.setRep(this.crep);
			sig.signingCertificate = this.signingCertificate;

			/*
			 * Si hay que añadir informacion de revocación se indica el método
			 * (OCSP o CRL) y se usa el subformato ES-XL.
			 */

			if (!revocationInfo.equals("")) {
				if (revocationInfo.equals(_RV_OCSP)) {
					sig.setRevocationMethod(_RV_OCSP);
				} else if (revocationInfo.equals(_RV_CRL)) {
					sig.setRevocationMethod(_RV_CRL);
				}
				sig.setSignatureSubformat("ES-XL");
			}
			sig.setDettached(detached);
			setData2Sign(detached);
			File outFile = new File(signOutFile);
			File parentFile = outFile.getAbsoluteFile().getParentFile();
			parentFile.mkdirs();
			// This format hands the output path to ESign and does not write signedData to a file
			// itself.
			sig.setSignatureDestinationPath(signOutFile);
			sig.setSigningTime(new Date());

			if (!timestampAuthority.equals("")) {
				sig.setTimeStamping(timestampAuthority);
				setTimeStampUserPassword();
			}

			initKeystore();

			if (!verifysignercert) {
				sig.setVerifyCRL(false);
			}

			sig.setSignatureProductionPlace(signatureLocationCity, signatureLocationProvince, signatureLocationPostalCode, signatureLocationCountry);
			
			if(commitmentType != null) {
              // Añadimos la información de "Commitment" de la firma.
              sig.addCommitmentInfo(commitmentComments, commitmentType, sig.getXadesVersion());
            }
			
			if (applySignatureWidgetImage) {
				if ((imagePath != null) && (!imagePath.equals("")) && ((new File(imagePath)).exists())) {
					sig.setSignatureImage(Conversions.bytesToBase64(Conversions.getBytesFromFile(new File(imagePath), Conversions.DEFAULT_BUFFER_SIZE)));
				}
			}
			signedData = sig.sign(this.repPassword);
			signok = true;
		} catch (SignatureException sige) {
			throw sige;
		} catch (ProviderException Pex) {
			throw Pex;
		} catch (ESignFormatterException ex) {
			this.signok = false;
			throw ex;
		} catch (IOException ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (Exception ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (Throwable ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	private void signXadesEnveloped() throws ESignFormatterException, SignatureException {
		try {
			sig.setTipoFirma("XADES");
			Properties p = new Properties();
			// The enveloped settings come from a resource loaded relative to PropertiesManager's
			// package. The default name is "enveloped.properties", and -en changes it.
			InputStream envStream = PropertiesManager.class.getResourceAsStream(envProperties);
			try {
				p.load(envStream);
			} finally {
				if (envStream != null) {
					envStream.close();
				}
			}

			String xpath = p.getProperty("xpath");
			String bxpath = p.getProperty("bxpath");
			String ns = p.getProperty("namespace");

			sig.setEnveloped(xpath, bxpath, ns);
			sig.setRep(this.crep);
			sig.signingCertificate = this.signingCertificate;

			if (!revocationInfo.equals("")) {
				if (revocationInfo.equals(_RV_OCSP)) {
					sig.setRevocationMethod(_RV_OCSP);
				} else if (revocationInfo.equals(_RV_CRL)) {
					sig.setRevocationMethod(_RV_CRL);
				}
				sig.setSignatureSubformat("ES-XL");
			} else {
				// The "ES" subformat is used when no revocation method is given. "ES-XL" is used
				// when one is given, even if the value is neither OCSP nor CRL.
				sig.setSignatureSubformat("ES");
			}

			sig.setSignatureProductionPlace(signatureLocationCity, signatureLocationProvince, signatureLocationPostalCode, signatureLocationCountry);

			if (commitmentType != null) {
				// Añadimos la información de "Commitment" de la firma.
				sig.addCommitmentInfo(commitmentComments, commitmentType, sig.getXadesVersion());
			}
			
			setData2Sign(false);
			sig.setSigningTime(new Date());
			// Unlike the other formats, no timestamp user or password is set for enveloped XAdES.
			if (!timestampAuthority.equals("")) {
				sig.setTimeStamping(timestampAuthority);
			}
			initKeystore();

			if (!verifysignercert) {
				sig.setVerifyCRL(false);
			}

			signedData = sig.sign(this.repPassword);
			saveSignedData2File();
			signok = true;
		} catch (SignatureException sige) {
			throw sige;
		} catch (ESignFormatterException ex) {
			this.signok = false;
			throw ex;
		} catch (IOException ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (Exception ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (Throwable ex) {
			this.signok = false;
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	/**
	 * Obtiene el nombre del archivo a firmar.
	 * 
	 * @return el valor de signInFile (argumento -si), o "" si no se ha
	 *         indicado.
	 */
	public String getSigningFile() {
		return signInFile;
	}

	/**
	 * Establece los parámetros de configuración de la firma.
	 */
	public void setSignProperties(Properties signproperties) {
		this.signa_defecto = signproperties;
	}

	/**
	 * Añade a la firma los datos o el archivo a firmar.
	 * 
	 * @param detached
	 *            - si la firma se realiza de forma separada (detached).
	 */
	private void setData2Sign(boolean detached) throws ESignFormatterException, IOException, SignatureException, Exception {

		String mime = "";
		// Inline text in -sd takes priority over the -si file. If both are empty,
		// SIGNATURE_NOTDATA_TO_SIGN is thrown.
		if (!data2Sign.equals("")) {
			if (xslInFile.equals("")) {
				sig.addSignDataObject(data2Sign);// Cuando se firman datos
													// de texto.
			} else {
				File xsl = new File(xslInFile);
				if (!xsl.exists()) {
					throw new SignatureException(SignatureException.SIGNATURE_XSL_NOT_FOUND, "(" + xslInFile + ")");
				}
				sig.addSignDataObject(data2Sign.getBytes(), xsl);
			}
		} else {
			if (signInFile.equals("")) {
				throw new SignatureException(SignatureException.SIGNATURE_NOTDATA_TO_SIGN);
			}

			File fin = new File(signInFile);

			if (!fin.exists()) {
				throw new SignatureException(SignatureException.SIGNATURE_FILETOSIGN_NOT_FOUND);
			}
			// The MIME type is only detected for files under 40 MiB. Larger files are passed with
			// an empty MIME string.
			if (fin.length() < MAX_FILE_SIZE) {
				mime = MimeTools.getMimeType(fin.getAbsolutePath());
			}
			if (xslInFile.equals("")) {
				if (!detached) {
					sig.addSignDataObject(fin, mime);// Cuando se firman
														// archivos binarios.
				} else {
					sig.addSignDataObject(fin, mime, true);// Cuando se firman
															// archivos binarios.
				}
			} else {
				File xsl = new File(xslInFile);
				if (!xsl.exists()) {
					throw new SignatureException(SignatureException.SIGNATURE_XSL_NOT_FOUND, "(" + xslInFile + ")");
				}
				if (!detached) {
					sig.addSignDataObject(fin, xsl);
				} else {
					sig.addSignDataObject(fin, mime, xsl, true);
				}
			}
		}

	}

	private void initKeystore() throws Exception {
		if (this.crep.equals("PKCS12")) {
			// Certificate type "4" takes the PKCS#12 certificate from GestionaProperties. Any
			// other type uses the "ruta_certP12" path.
			if (signa_defecto.getProperty("tipo_certificado").equals("4")) {
				sig.setKeystore(GestionaProperties.getUserCertificate(), this.repPassword);
			} else {
				sig.setKeystore(signa_defecto.getProperty("ruta_certP12"), this.repPassword);
			}
		} else if (this.crep.equals("WINDOWS") || this.crep.equals("FIREFOX")) {
			// The typed null variable picks the InputStream overload of setKeystore for the
			// WINDOWS and FIREFOX stores.
			InputStream nullStream = null;
			sig.setKeystore(nullStream, this.repPassword);
		} else {
			sig.setKeystore(this.repPassword);
		}
	}

	/**
	 * This variant is used by the PDF path. Every repository other than PKCS12 goes through
	 * setKeystore(pass), including WINDOWS and FIREFOX.
	 */
	private void initKeystore(String crepis, String pass) throws Exception {
		if (crepis.equals("PKCS12")) {
			if (signa_defecto.getProperty("tipo_certificado").equals("4")) {
				sig.setKeystore(GestionaProperties.getUserCertificate(), pass);
			} else {
				sig.setKeystore(signa_defecto.getProperty("ruta_certP12"), pass);
			}
		} else {
			sig.setKeystore(pass);
		}
	}

	/**
	 * Guarda la información de la firma en un archivo.
	 * 
	 * @throws ESignFormatterException
	 */
	private void saveSignedData2File() throws ESignFormatterException {
		try {
			FileOutputStream fos;

			// ".esig" is appended unless the name already ends in ".esig" or ".pdf". For example,
			// "out/doc.xml" becomes "out/doc.xml.esig". The change is stored in the static
			// signOutFile.
			if (!signOutFile.endsWith(".esig") && !signOutFile.endsWith(".pdf")) {
				signOutFile = signOutFile + ".esig";
			}

			File f = new File(signOutFile);
			// Guardamos el fichero si no existe o si se indico sobreescritura.
			if (overwrite || (!f.exists())) {
				// An existing file is left untouched unless -ov 1 was given, and no error is
				// raised when the write is skipped.
				FileToolbox.createPathDirs(signOutFile);
				fos = new FileOutputStream(signOutFile);
				try {
					fos.write(signedData);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		}
	}

	/**
	 * Añade a la firma el archivo PDF a firmar, comprobando que sea de tipo PDF.
	 * 
	 * @throws SignatureException
	 * @throws Exception
	 */
	private void setPDF2Sign() throws ESignFormatterException, IOException, SignatureException, Exception {
		String mimePDF = "application/pdf";
		String mime = "";
		// An empty -si adds no data here and raises no error.
		if (!signInFile.equals("")) {

			File fin = new File(signInFile);

			if (!fin.exists()) {
				throw new SignatureException(SignatureException.SIGNATURE_FILETOSIGN_NOT_FOUND);
			}
			mime = MimeTools.getMimeType(fin.getAbsolutePath());
			// The comparison is case-insensitive, and any non-PDF type fails with formatter code
			// 104.
			if (!mime.toLowerCase().equals(mimePDF)) {
				throw new ESignFormatterException("El archivo que desea firmar no es de tipo PDF.", 104);
			}

			sig.addSignDataObject(fin, mime);
		}

	}

	private void saveSignedPDF() throws ESignFormatterException {
		FileOutputStream fos = null;
		File f = null;
		try {
			// ".pdf" is appended when missing, and an existing output is only replaced when
			// overwrite is true.
			if (!signOutFile.endsWith(".pdf")) {
				signOutFile = signOutFile + ".pdf";
			}
			f = new File(signOutFile);
			// Guardamos el fichero si no existe o si se indico sobreescritura.
			if (overwrite || (!f.exists())) {
				FileToolbox.createPathDirs(signOutFile);
				fos = new FileOutputStream(signOutFile);
				try {
					fos.write(signedData);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new ESignFormatterException(ex.getMessage());
		} finally {
			f = null;
			fos = null;
		}

	}

	/**
	 * Realiza el proceso de notificación de la firma
	 * 
	 * @param EsignFile
	 *            - archivo firmado.
	 * @param outpath
	 *            - ruta donde se guarda el archivo firmado.
	 * @param signFormat
	 *            - formato de firma empleado.
	 */
	private void checkNotify(String EsignFile, String outpath, String signFormat) {
		// Check envio a correos.
		if ((signa_defecto.getProperty("enablenotifyaddresses") != null)
				&& (signa_defecto.getProperty("enablenotifyaddresses").equals("true"))) {
			boolean send = true;// Hasta que no se compruebe no se pondrá a
								// false, si es false no se enviará el mail.
			String receivers = signa_defecto.getProperty("direccionesnotificacion");

			if ((receivers != null) && (!receivers.equals(""))) {
				// Recipients come from "direccionesnotificacion", split on SignerSendFile's
				// delimiter.
				String[] tosend = receivers.split(SignerSendFile.ADDRESSES_CHAR_DELIMITER);
				if (tosend.length > 0) {
					if (send) {
						String usernotify = "";
						// Se podrá modificar la lista de usuarios a los que se
						// le notificará.
						if ((signa_defecto.getProperty("firmarConNotificacion") != null)
								&& (signa_defecto.getProperty("firmarConNotificacion").equals("true"))) {
							MailDialog mdialog = new MailDialog(null, true, true);
							mdialog.setRecipients(receivers);
							GUIUtil.centerDialog(mdialog);
							mdialog.hideCHAsk(false);
							mdialog.setVisible(true);
							usernotify = mdialog.getBody();

							// Setear la lista de destinos.
							ArrayList dest = mdialog.getDest();

							int destsize = dest.size();
							// The dialog's list only replaces the configured recipients when it
							// returns at least one address.
							if (destsize > 0) {
								tosend = new String[destsize];
								for (int i = 0; i < destsize; i++) {
									tosend[i] = (String) dest.get(i);
								}
							}
						}
						boolean busernotify;
						String body;
						String subject;
						String[] partes = (new File(EsignFile)).getAbsolutePath().split(separator);
						String signedFile = partes[partes.length - 1];
						
						// Texto fijo de notificación configurado.
						busernotify = Boolean.valueOf(signa_defecto.getProperty("enablenotifytext"));
						// The fixed configured text is appended after any text typed in the mail
						// dialog.
						if (busernotify) {
							usernotify = usernotify.concat(signa_defecto.getProperty("textonotificacion"));
						}

						body = buildSignedFileProperties(outpath, signedFile, signFormat, usernotify);
						subject = "Aviso : El documento: ".concat(signedFile + " ha sido firmado.");
						boolean sended = sendMail(body, tosend, signedFile, subject);

						if (sended) {
							JOptionPane.showMessageDialog(null,
									messages.getString("notificacionOK"),
									messages.getString("config.ftpOk_window_title"),
									JOptionPane.INFORMATION_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(null,
									messages.getString("notificacionNotOk"),
									messages.getString("error"), JOptionPane.ERROR_MESSAGE);
						}
					}
				} else {
					JOptionPane.showMessageDialog(null, messages.getString("Nodestinations"),
							messages.getString("error"), JOptionPane.ERROR_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(null, messages.getString("Nodestinations"),
						messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Método de envío de email.
	 * 
	 * @param body
	 * @param tosend
	 * @param signedFile
	 * @param subject
	 */
	private boolean sendMail(String body, String[] tosend, String signedFile, String subject) {
		SignerSendFile sf = null;
		boolean resp = false;
		try {
			String user = GestionaProperties.getMailServerUser();
			String password = GestionaProperties.getUserPassword();
			String smtpserver = GestionaProperties.getSmtpServer();
			String smtport = GestionaProperties.getSmtpPort();
			sf = new SignerSendFile(smtpserver, smtport, user, password, tosend, signedFile, body, subject);
			// Any exception while sending is printed and reported as false.
			resp = sf.sendFile(false, false);
			sf = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sf = null;
		}
		return resp;
	}

	/**
	 * Construye la notificación para envio a correos.
	 * 
	 * @param path
	 *            - ruta donde se almacenó el archivo.
	 * @param name
	 *            - nombre del archivo firmado.
	 * @param signFormat
	 *            - formato en el que se firmó el documento.
	 * @param usernotify
	 *            - texto adicional de aviso.
	 */
	private String buildSignedFileProperties(String path, String name, String signFormat, String usernotify) {
		String signedProperties;
		signedProperties = "<html><head></head><body><b>El documento: </b>".concat(name).concat(" <b>se ha firmado correctamente a fecha : </b>").concat(new Date(System.currentTimeMillis()).toString()).concat(".<br/>");
		signedProperties = signedProperties.concat("<b>- El archivo ha sido firmado con el formato de firma : </b>").concat(signFormat).concat("<br/>");
		// The missing-original warning is only added for exactly "pkcs7_detached".
		if (signFormat.equals("pkcs7_detached")) {
			signedProperties = signedProperties.concat("<div style=color:red;><i>- Recuerde que el archivo original no está incluido en la firma. Para poder verificar el archivo firmado, debe disponer del archivo original.</i></div><br/>");
		}
		// Spaces become %20 only in the href. The visible link text keeps the raw path.
		signedProperties = signedProperties.concat("<b>- Se encuentra en la ruta : </b>").concat("<a href=\"").concat(path.replaceAll(" ", "%20").concat("\">").concat(path).concat("</a>").concat("<br/>"));
		if ((usernotify != null) && (!usernotify.equals(""))) {
			signedProperties = signedProperties.concat("<br/><b>Aviso : </b><i>").concat(usernotify).concat("</i><br/>");
		}
		signedProperties = signedProperties.concat("</body></html>");
		return signedProperties;
	}

	/**
	 * Establece el HashMap con las propiedades para los archivos externos a firmar.
	 */
	public void setEsigProp(HashMap esigProp) {
		this.esigProp = esigProp;
	}

	/**
	 * Calcula la ruta de destino del archivo. Si no existe en la carpeta de
	 * destino una carpeta con el mismo nombre que la del archivo, se ofrece la
	 * posibilidad de elegir otra carpeta.
	 * 
	 * @param folderinpath
	 *            - ruta del archivo a mostrar en el filechooser.
	 * @param folderdestpath
	 *            - ruta de la carpeta destino del archivo.
	 * @param from
	 *            - origen donde se está guardando (original, carpeta original,
	 *            certificado).
	 * @return la ruta final donde mover el archivo.
	 */
	private String checkSaveOnSameFolderName(String folderinpath, String folderdestpath, String from) {
		// Tenemos que considerar 2 posibilidades:
		// 1) Existe la misma carpeta que en carpetacliente/carpetarchivo
		// original:
		// ej: carpetacliente en /archivos/carpetaconarchivo
		// 2) Si esto existe y existen directorios intermedios ej:
		// /archivos/carpetaconarchivo/subcarpeta/subsubcarpeta...etc/carpetaconarchivo
		// (En este caso será una posibilidad entre guardarlo en carpetacliente
		// o en la carpeta + todo lo que hay desde carpetacliente hasta
		// carpetaconarchivo).
		String finalDestPath = folderdestpath;
		String[] in = folderinpath.split(separator);
		String destfolder = "";
		String filename = "";
		try {
			if (in.length > 0) {
				if (rootFolder != null)// Cuando se ha establecido una carpeta raíz.
				{
					if (folderinpath.indexOf(folderdestpath) != 0) {
						// Obtenemos el nombre de la carpeta raiz incluido en la ruta a borrar.
						String[] rootPaths = rootFolder.split(separator);
						String rootFolderName = rootPaths[rootPaths.length - 1];
						// Localizamos en la carpeta a borrar el nombre de la carpeta raiz y luego la sacamos.
						// DICHA CARPETA AHORA SI TIENE QUE SER ÚNICA POR LO QUE NO EXISTIRÁ
						// MÁS CADENAS MISMO NOMBRE (asegurarnos de meter un catalogo ú organizado único).
						int index = folderinpath.indexOf(rootFolderName) + rootFolderName.length();
						// With a root folder, the part of the input path after the first
						// occurrence of the root folder's last name is appended to the
						// destination. For example, root "/data/root", input "/data/root/x/a.pdf"
						// and destination "/bak" give "/bak/x/a.pdf".
						finalDestPath = finalDestPath + folderinpath.substring(index, folderinpath.length());
					} else {
						// If the input path already starts with the destination path, the input
						// path is returned unchanged.
						finalDestPath = folderinpath;
					}
				} else {// Coge los dos ultimos nombres de la ruta.
					// Without a root folder, the parent folder name is kept. For example,
					// "/in/docs/a.pdf" with destination "/bak" gives "/bak/docs/a.pdf" when
					// "/bak/docs" exists. Otherwise the user picks a folder.
					destfolder = in[in.length - 2];// - 1 indica la ruta con el
													// archivo, - 2 la ruta con
													// la carpeta inmediata
													// anterior.
					filename = in[in.length - 1];
					finalDestPath = folderdestpath.concat(File.separator).concat(destfolder);
					if (!(new File(finalDestPath)).exists()) {

						JOptionPane.showMessageDialog(null, messages.getString("warning1").concat(from).concat(messages.getString("warning2")), messages.getString("guardar").concat(from), JOptionPane.WARNING_MESSAGE);

						JFileChooser fchooser = new JFileChooser(folderdestpath);
						fchooser.setDialogType(JFileChooser.SAVE_DIALOG);
						fchooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						int resp = fchooser.showSaveDialog(null);
						if (resp == JFileChooser.APPROVE_OPTION) {
							finalDestPath = fchooser.getSelectedFile().getAbsolutePath();
						} else {

							JOptionPane.showMessageDialog(null, messages.getString("warning3").concat(from).concat(messages.getString("warning4")), messages.getString("guardar").concat(from), JOptionPane.WARNING_MESSAGE);
							// If the chooser is cancelled, the file goes directly into the
							// destination folder, e.g. "/bak/a.pdf".
							finalDestPath = folderdestpath;
						}
					}
					finalDestPath = finalDestPath.concat(File.separator).concat(filename);
				}
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
		return finalDestPath;
	}

	/**
	 * Comprobará si se ha indicado que debe comprobarse los archivos originales y
	 * en ese caso copiará los archivos externos a la carpeta donde se ha guardado
	 * el archivo firmado.
	 * 
	 * @param prop
	 * @param signatureFormat
	 * @param orignalPath
	 *            - ruta donde estaba el archivo original "/carpetaorigen/file.pdf"
	 * @param destpath
	 *            - ruta donde se ha guardado el archivo firmado.
	 */
	private void checkMoveOriginalFilesToVerify(HashMap prop, String signatureFormat, String orignalPath, String destpath) {
		// Comprobación de los archivos originales:
		try {
			// The flag is reset on every call, so it only describes the file just signed.
			needToCheckVerificationFiles = false;
			// Si es un formato distinto de detached a false para que borre el
			// archivo original, ya que éste está embebido en el ESIG.
			if ((prop != null) && (!prop.isEmpty()) && (Boolean.valueOf(signa_defecto.getProperty("originalconfirmado")))) {
				// This branch copies every path listed under KEY_PATH_DETACHED in esigProp into
				// the signed file's folder. It applies to any signature format.
				String signpath = destpath;
				String pathTo = (new File(signpath)).getParent().concat(File.separator);
				ArrayList originalpaths = (ArrayList) prop.get(SignedViewerPanel.KEY_PATH_DETACHED);
				// Ruta más nombre del archivo a mover.
				for (int i = 0; i < originalpaths.size(); i++) {
					String pathToGo = pathTo.concat((new File(originalpaths.get(i).toString())).getName());
					File originalFile = new File(originalpaths.get(i).toString());
					// Evitamos sustituir el archivo original. En caso de que
					// sea el mismo el original que el dst la opción de borrado
					// de originales está siempre desactivada.
					if (!originalFile.getAbsolutePath().equals(pathToGo)) {
						FileToolbox.copy(originalFile.getAbsolutePath(), pathToGo, FileToolbox.DEFAULT_BUFFER_SIZE);
					} else {
						needToCheckVerificationFiles = true;
					}
				}
			} else if ((Boolean.valueOf(signa_defecto.getProperty("originalconfirmado")))
					&& (signatureFormat.contains("detached"))) {
				// Without esigProp entries, only formats whose name contains "detached" copy the
				// single original next to the signature. Here the signatureFormat parameter, not
				// the static field, is tested.
				File f = new File(orignalPath);
				String path = f.getAbsolutePath();
				String[] partes = path.split(separator);
				String originalFilename = partes[partes.length - 1];
				// La ruta queda en la carpeta destino.
				String signpath = destpath;
				String pathToGo = (new File(signpath)).getParent().concat(File.separator).concat(originalFilename);
				// Evitamos sustituir el archivo original. En caso de que sea el
				// mismo el original que el dst la opción de borrado de
				// originales está siempre desactivada.
				if (!path.equals(pathToGo)) {
					// The copy is skipped when source and target paths are equal, since the file
					// would be copied onto itself.
					FileToolbox.copy(path, pathToGo, FileToolbox.DEFAULT_BUFFER_SIZE);
				} else {
					needToCheckVerificationFiles = true;
				}
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	private void setTimeStampUserPassword() {
		String[] items = null;
		String[] passitems = null;
		try {
			// Timestamp credentials are only looked up when "sello_tiempo" is non-empty and
			// "authentify_timestamp" is "true". The authority matched is the "autority_timestamp"
			// property, not the -ts value.
			if ((!signa_defecto.getProperty("sello_tiempo").equals("")) && (signa_defecto.getProperty("authentify_timestamp") != null)
					&& (signa_defecto.getProperty("authentify_timestamp").equals("true"))) {
				String authority = signa_defecto.getProperty("autority_timestamp");
				String prop = signa_defecto.getProperty("user_timestamp");
				String pass = signa_defecto.getProperty("password_timestamp");
				if ((authority != null) && (!authority.equals("")) && (prop != null) && (!prop.equals("")) && (!pass.equals(""))) {
					items = prop.split(";");
					passitems = pass.split(";");
					// "user_timestamp" and "password_timestamp" are ";" lists in which an
					// authority name is followed by its credential. For example, with
					// "tsaA;user1;tsaB;/c/b.p12", matching "tsaB" at index 2 uses items[3] and
					// passitems[3]. Only the first matching entry is used.
					for (int i = 0; i < items.length; i++) {
						if (items[i].equals(authority)) {

							// Authentication type "1" means user and password. Type "2" means a
							// client certificate file read from items[i+1], plus the trust store
							// under the resources install path. Any other type sets nothing.
							if (TSPAuthorities.getTSPAuthenticationType(authority).equals("1")) {
								sig.setTimestampUser(items[i + 1]);
								sig.setTimestampPassword(StringToolbox.Decrypt(passitems[i + 1]));// Obtener
																									// la
																									// pass
																									// para
																									// esta
																									// autoridad.
							} else if (TSPAuthorities.getTSPAuthenticationType(authority).equals("2")) {
								sig.setTimestampCertIn(Conversions.getBytesFromFile(new File(items[i + 1])));
								sig.setTimestampPassword(StringToolbox.Decrypt(passitems[i + 1]));// Decriptar
																									// la
																									// password.
								sig.setTimestampJksPath(Config.getResourcesInstallPath().concat(File.separator).concat("trustore.jks"));
								sig.setTimestampJksPassword("<TRUSTSTORE_PASSWORD>");
							}
							break;

						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			items = null;
			passitems = null;
		}
	}

	private void updateTSL() throws SignatureException, Exception {

		String tslConfigPath = null;
		String tsljksPath = null;
		File tslConfigFilePath = null;
		File tsljksFilePath = null;
		String execPath = null;

		try {
			// Actualizo el fichero JKS con las TSL configuradas en datos_sesion
			if (Config.isTslTrustMechanism()) {
				// TSL files are only regenerated when the TSL trust mechanism is enabled. Relative
				// paths are resolved against user.dir.
				tslConfigPath = PropertiesManager.getProperty("trust-config", "trustconfigpath", null, false);
				tsljksPath = PropertiesManager.getProperty("trust-config", "jkstslpath", null, false);

				execPath = System.getProperty("user.dir");
				if (tslConfigPath != null) {
					tslConfigPath = tslConfigPath + File.separator + Config.TSL_CONFIG_FILE_NAME;
					tslConfigFilePath = new File(tslConfigPath);
					if (!tslConfigFilePath.isAbsolute()) {
						tslConfigPath = execPath + File.separator + tslConfigPath;
						tslConfigFilePath = new File(tslConfigPath);
					}

					if (tsljksPath != null) {
						tsljksFilePath = new File(tsljksPath);
						if (!tsljksFilePath.isAbsolute()) {
							tsljksPath = execPath + File.separator + tsljksPath;
							tsljksFilePath = new File(tsljksPath);
						}

						manager = new TSLManager(tslConfigFilePath.getAbsolutePath(), tsljksFilePath.getAbsolutePath());

						// Verifica ficheros de configuración y genera ficheros xml de TSL
						List<TSLGenerationResult> verificationList = manager.generateTSLs();

						// A single verification error in any generated TSL aborts the signature
						// before the JKS is updated.
						boolean isvalid = true;
						for (int i = 0; i < verificationList.size(); i++) {
							if (verificationList.get(i).getMessageCode() == TSLGenerationResult.TSL_GENERATION_ERROR_VERIFICATION_CODE) {
								isvalid = false;
								break;
							}
						}
						// Actualizo los ficheros que guardan las autoridades de confanza (JKS)
						if (isvalid) {
							manager.updateJKSFromTSLConfig();
						} else {
							throw new SignatureException(SignatureException.SIGNATURE_TSL_VERIFICATION_ERROR);
						}
					} else {
						throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR);
					}
				} else {
					throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR);
				}
			}
		} catch (TSLException tex) {
			// Every failure here reaches Signature as a SignatureException, so signFiles records
			// its code.
			throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR, tex);
		} catch (Exception ex) {
			throw new SignatureException(SignatureException.SIGNATURE_TSL_GENERAL_CHECK_ERROR, ex);
		}
	}
	
	public boolean containsEscapeChars(String folder) {
		// Returns true when the name has any character outside ASCII letters, digits, whitespace
		// and "().@_-~#%". For example, "a/b" and "año" both return true.
		Pattern patron = Pattern
				.compile("[^A-Za-z0-9()\\.\\@_\\s\\-~#%]+");
		Matcher m = patron.matcher(folder);
		boolean caracteresIlegales = m.find();
		return caracteresIlegales;
	}
	
	public void setRootFolder(String rootFolder) {
		this.rootFolder = rootFolder;
	}

	public String getRootFolder() {
		return rootFolder;
	}

}
