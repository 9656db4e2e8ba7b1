package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.EVerifyStaxException;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.gui.components.docviewer.Viewer;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.util.MimeTools;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Procedimientos de verificación de firmas
 */
public class SignatureVerification {

    /** ZSIG_EXTENSION */
    public static final String ZSIG_EXTENSION = "zsig";
    
    /** TMP_EXTENSION */
    public static final String TMP_EXTENSION = "tmp";
    
    /** DOC_EXTENSION */
    public static final String DOC_EXTENSION = "doc";
    
    /** DOCX_EXTENSION */
    public static final String DOCX_EXTENSION = "docx";
    
    /** ODT_EXTENSION */
    public static final String ODT_EXTENSION = "odt";
    
    /** ZIP_EXTENSION */
    public static final String ZIP_EXTENSION = "zip";
    
    /** ESIG_EXTENSION */
    public static final String ESIG_EXTENSION = "esig";
    
    /** XSIG_EXTENSION */
    public static final String XSIG_EXTENSION = "xsig";
    
    /** XML_EXTENSION */
    public static final String XML_EXTENSION = "xml";
    
    /** UNKNOWN_EXTENSION */
    public static final String UNKNOWN_EXTENSION = "???";
    
    /**
     * Path del fichero original de la firma dettached
     */
    private String pathDettachedOrig;
    
    /**
     * Path elegido por el usuario
     */
    private String pathAsignado;
    
    /** Actual path file verified */
    private String pathActualVerifyingFile = "";
    
    /**
     * Mensajes de la interfaz
     */
    public static ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
    
    /**
     * Mensajes de detached verificación
     */
    private static String VERIFICATION_ERROR_DETACHED_RESOURCE_NOT_FOUND = "resource not found";
    
    private HashMap<Integer, EVerify> verifiedSignatures;
    
    /**
     * contador de firmas
     */
    private int numsignature = 0;
    
    /**
     * path de las firmas dettached <br> guarda las claves , path del objeto verificado
     * con el path resuelto de la firma dettached
     */
    private HashMap<EVerify, String> pathsDet;
    
    /**
     * Indica si el fichero está firmado
     */
    private boolean isSigned = false;
    
    /**
     * último objeto Everify
     */
    private EVerify lastEver;
    
    private ExtractSign storeSignatureData;
    
    /**
     * Hashmap con todos los datos relativos al fichero firmado
     */
    private HashMap esigProp = new HashMap();

    /**
     * Path fichero firmado
     */
    private String pathOriginalFileSigned;
    
    private boolean breakVerify = false;
    
    /**
     * Fichero copiado como referencia, que se borra si no es el correcto
     */
    private String wrong;
    
    /**
     * Si se ha copiado otro fichero que no es el original
     */
    private boolean wrongFile = false;
    
    /**
     * Directorio donde se almacenará la zona tmp para los ficheros
     * temporales que se generen al verificar
     */
    private String tempFilePath;
    
    /**
     * Indicador de si se fuerza LDAP
     */
    private boolean forceLdap;
    
    /**
     * Datos de configuración para acceder a un CRL vía LDAP
     */
    private HashMap ldapData;
    
    /** Decompressed Zsig Files */
    private List<File> decompressedZsigFiles = null;
    
    
    private boolean checkRevocation = true;
    
    /**
     * Logger
     */
    private static final LogToolbox log = LogToolbox
    .createLogInstance(SignatureVerification.class.getName());
   

    /**
     * Constructor vacio
     * 
     */
    public SignatureVerification() {

    }
    
    /**
     * Constructor
     * 
     * @param forceLdap
     *            forzar acceso ldap
     * @param ldapData
     *            datos de acceso ldap
     * @param checkRevocation
     *            comprobar revocación
     */
    public SignatureVerification(boolean forceLdap, HashMap ldapData, boolean checkRevocation) {
    	this.forceLdap = forceLdap;
    	this.ldapData = ldapData;
    	this.checkRevocation = checkRevocation;
    }

    /**
     * Realizar una verificación
     * 
     * @param file
     *            Bytes del fichero
     * @param path
     *            Path al fichero
     * @return si el fichero está firmado
     */
    public boolean verify(byte[] file, String path) {
    	EVerify ever = null;
    	 this.pathOriginalFileSigned = path;
        try {
            verifiedSignatures = new HashMap<Integer, EVerify>();
            ever = EVerifyFormatterFactory.getFormatter(file);
            do {
                if (ever != null) {
                    ever.setLdapParameters(ldapData);
                    ever.setVerifyCRL(checkRevocation);
                    if (forceLdap) ever.setRevocationMethod("LDAP");
                    this.isSigned = true;
                    verifiedSignatures.put(Integer.valueOf(numsignature),ever);
                    //Aumento el valor del contador de firmas
                    numsignature++;
                    // Determinar si es firma attached o dettached
                    if (ever.getDettached()) {
                        log.debug("La firma a verificar es dettached");
                        if (pathDettachedOrig == null) {
                            pathDettachedOrig = path;
                            pathsDet = new HashMap<EVerify, String>();
                        }
                        if (dettachedVerification(ever, file, pathDettachedOrig)) {
                            if (breakVerify) {
                                this.isSigned = false;
                                ever = null;
                                return this.isSigned;
                            }
                            // desenvolver para ver si existe otra firma
                            // anidada
                            lastEver = ever;
                            file = Conversions.getBytesFromFile(new File(
                                    pathDettachedOrig));
                            ever = EVerifyFormatterFactory
                            .getFormatter(file);
                        } else {
                            ever = null;
                            this.isSigned = false;
                        }
                    } else {
                        log.debug("La firma a verificar es attached");
                        attachedVerification(ever, file);
                        lastEver = ever;
                        // desenvolver para ver si existe otra firma anidada
                        if (!ever.getTipoFirma().equals("PDF")) {
                            file = ever.decodeSignedFiletoBytes();
                            ever = EVerifyFormatterFactory
                            .getFormatter(file);
                        } else
                            ever = null;
                    }
                } else {
                    log.debug("El archivo no está firmado");
                    this.isSigned = false;
                }
            } while (ever != null);
        } catch (Exception ex) {
        	log.error("Fallo al verificar", ex);
            ex.printStackTrace();
            this.isSigned = false;
        } finally {
            ever = null;
        }
        return this.isSigned;
    }

    /**
     * Realizar una verificación
     * 
     * @param path
     *            Path al fichero
     * @return si el fichero está firmado
     */
    public boolean verify(String path) {
    	EVerify ever = null;
    	File contextFilePath = null; //context path
        try {
        	
            // En caso de que el fichero sea un zsig hay que tratarlo para ver si extraemos un esig, xsig o xml desde él
	        path = checkProcessZsig(path);
	        pathOriginalFileSigned = path;
	        contextFilePath = new File(pathOriginalFileSigned).getParentFile();
	        File ftoverify = new File(pathOriginalFileSigned);
            verifiedSignatures = new HashMap<Integer, EVerify>();
            ever = EVerifyFormatterFactory.getFormatter(ftoverify);
            // Inicializamos la clave
            pathActualVerifyingFile = pathOriginalFileSigned;
            do {
                if (ever != null) {
                    this.isSigned = true;
                    verifiedSignatures.put(Integer.valueOf(numsignature),ever);
                    //Aumento el valor del contador de firmas
                    numsignature++;
                    
                    // First remove my esig file
                    pathActualVerifyingFile = removeLastEsigExtension(pathActualVerifyingFile);
                            
                    ever.setVerifyCRL(checkRevocation);
                    ever.setLdapParameters(ldapData);
                    if (forceLdap) ever.setRevocationMethod("LDAP");
                    // Determinar si es firma attached o dettached
                    if (ever.getDettached()) {
                        log.debug("La firma a verificar es dettached");
                        if (pathDettachedOrig == null) {
                        	if (ever.getTipoFirma() != null && ever.getTipoFirma().equals("AFIRMA")) {
                        		pathDettachedOrig =  decompressedZsigFiles.get(0).getAbsolutePath() ;
                        	} else {
                        		pathDettachedOrig = path;
                        	}
                        	
                            pathsDet = new HashMap<EVerify, String>();
                        } else {
                        	if (pathsDet == null) 
                        		pathsDet = new HashMap<EVerify, String>();
                        }
                        if (dettachedVerification(ever, ftoverify, pathDettachedOrig, contextFilePath.getAbsolutePath())) {
                            if (breakVerify) {
                                this.isSigned = false;
                                ever = null;
                                contextFilePath = null;
                                return this.isSigned;
                            }
                            // desenvolver para ver si existe otra firma
                            // anidada
                            lastEver = ever;
                            ftoverify = new File(pathDettachedOrig);
                            ever = EVerifyFormatterFactory
                            .getFormatter(ftoverify);
                            pathDettachedOrig = ftoverify.getAbsolutePath();
                        } else {
                            ever = null;
                            this.isSigned = false;
                        }
                    } else {
                        log.debug("La firma a verificar es attached");
                        attachedVerification(ever, ftoverify);
                        lastEver = ever;

                        // 'desenrollamos' firma para poder ver si existe otra firma anidada
                        // primero comprobar con prefijo para PDF
                        if (ever.getTipoFirma().equals("PDF") || ever.getTipoFirma().equals("PADES")) {
                        	ever = null;
                        	// In attached PDF file, the resulting 'unenrolled' file is the same sign file
                        	pathDettachedOrig = ftoverify.getAbsolutePath();
                        } else {
                        	// get the original extension or try to get it from file
                        	String extension = ever.getOriginalExtension();
                        	if (extension == null || extension.equals("")) {
                        		int index = 0;
                        		index = ftoverify.getName().lastIndexOf(".esig");
                        		if (index > 0) {
                        			// Then extract extension
                        			int indexEsig = index;
                        			index = ftoverify.getName().substring(0, index).lastIndexOf(".");
                        			if (index > 0) {
                        				extension = ftoverify.getName().substring(index,indexEsig);
                        			} else {
                        				log.debug("Error extrayendo extensión. Se dejará por defecto tmp.");
                        				extension = "." + TMP_EXTENSION;
                        			}
                        		} else {
                        			log.debug("Error extrayendo extensión. Se dejará por defecto tmp.");
                        			extension = "." + TMP_EXTENSION;
                        		}
                        		
                        	}
                        	pathDettachedOrig = ever.decodeSignedFiles(FileToolbox.getTempFilePath(tempFilePath, extension).getAbsolutePath());
                        	// cargar de nuevo el objeto que verifica y volver a iterar
                        	ftoverify = new File(checkMimeType(pathDettachedOrig));
                        	ever = EVerifyFormatterFactory.getFormatter(ftoverify);
                        	pathDettachedOrig = ftoverify.getAbsolutePath();
                            ftoverify.deleteOnExit();
                        }
                    }
                } else {
                    log.debug("El archivo no está firmado");
                    this.isSigned = false;
                }
            } while (ever != null);
        } catch (Exception ex) {
        	log.error("Fallo al verificar", ex);
            ex.printStackTrace();
            this.isSigned = false;
        } finally {
            ever = null;
            contextFilePath = null;
        }
        return this.isSigned;
    }

    /**
     * Realizar la verificación de una firma dettached
     * 
     * @param dettachedObject
     *            objeto con la firma dettached
     * @param file
     *            Bytes de la firma
     */
    private boolean dettachedVerification(EVerify dettachedObject, byte[] file, String pathDettached) {
        String tipoFirma = null;
        boolean isOk = false;
        try {
            tipoFirma = dettachedObject.getTipoFirma();
            if (tipoFirma.equals("XADES")) {
                verifyXadesDetached(dettachedObject, file, pathDettached);
                isOk = true;
            }
            else {
                verifyPkcs7Dettached(dettachedObject, file, pathDettached);
                isOk = true;
            }
        } catch (Exception ex) {
        	log.error("Fallo en la verificación dettached", ex);
            ex.printStackTrace();
        } finally {
            tipoFirma = null;
        }
        return isOk;
    }
    
    /**
     * Realizar la verificación de una firma dettached
     * 
     * @param detachedObject
     *            objeto con la firma dettached
     * @param signedFile
     *            Archivo firmado
     */
    private boolean dettachedVerification(EVerify detachedObject, File signedFile, String pathDettached, String contextPath) {
        String tipoFirma = null;
        boolean isOk = false;
        try {
            tipoFirma = detachedObject.getTipoFirma();
            if (tipoFirma.equals("XADES") || tipoFirma.equals("XMLDSIG")) {
                verifyXadesDetached(detachedObject, signedFile, pathDettached, contextPath);
                isOk = true;
            }
            else if (tipoFirma.equals("AFIRMA")) {
            	verifyAfirmaDetached(detachedObject, signedFile, pathDettached);
            	isOk = true;
            }
            else {
                verifyPkcs7Dettached(detachedObject, signedFile, pathDettached, contextPath);
                isOk = true;
            }
        } catch (Exception ex) {
        	log.error("Fallo en la verificación dettached", ex);
            ex.printStackTrace();
        } finally {
            tipoFirma = null;
        }
        return isOk;
    }

    /**
     * Verificar firma dettached con firma XADES
     * 
     * @param ever
     * @param file
     * @throws ESignFormatterException 
     * @throws IOException 
     */
    private void verifyXadesDetached(EVerify ever, byte[] file, String dettachedPath)	throws ESignFormatterException, IOException {
        String[] references = null;
        try {
            ever.verify(dettachedPath, file);
            pathDettachedOrig = ever.getResolvedReferences()[0];
            log.error("[verifyXadesDettached] REFERENCIA RESUELTA " +  pathDettachedOrig);
            pathsDet.put(ever, pathDettachedOrig);
        } catch (ESignFormatterException Ex) {
            // Si el fichero no se ha localizado en el path, se muestra
            // interfaz para que usuario
            // indique el path al fichero
            String message = Ex.getMessage();
            
            if (message != null && message.toLowerCase().startsWith(VERIFICATION_ERROR_DETACHED_RESOURCE_NOT_FOUND)) {
                references = ever.getResolvedReferences();
                if (references != null && references.length > 0){
                    JOptionPane.showMessageDialog(null,
                            messages.getString("extract.verify.error"),
                            messages.getString("extract.verify.errorTit"),
                            JOptionPane.INFORMATION_MESSAGE);
                    // Se muestra interfaz para que usuario indique el path al
                    // fichero
                    pathDettachedOrig = showFileChooser();
                    if (pathDettachedOrig == null) {
                        breakVerify = true;
                        log.debug("No se ha encontrado el fichero original para la firma dettached, ya que el usuario no ha elegido ningún fichero");
                    }
                    else if (!pathsDet.containsValue(pathDettachedOrig) && !pathDettachedOrig.equals(pathOriginalFileSigned)) {
                        JOptionPane
                                .showMessageDialog(
                                        null,
                                        messages.getString("verify.detached.xades.copy"),
                                        messages.getString("verify.detached.extract.title"),
                                        JOptionPane.INFORMATION_MESSAGE);
                        wrong = references[0];
                        FileToolbox.copy(pathDettachedOrig, references[0], FileToolbox.DEFAULT_BUFFER_SIZE);
                        // volvemos a llamar a los métodos que hemos ejecutado
                        // antes, pero con el path al fichero original
                        verifyXadesDetached(ever, file, pathDettachedOrig);

                    } else {
                        // Se ha elegido un fichero que no se corresponde con
                        // lo que buscamos
                        JOptionPane.showMessageDialog(
                                null,
                                new StringBuilder().append(
                                        messages.getString("File")).append(" : ").append(pathDettachedOrig).append(
                                        ",").append(messages.getString("DettachedVerification")).toString(),
                                messages.getString("verify.detached.extract.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }

                } else {
                    log.error(
                            "Error al resolver las referencias para una verificación dettached",
                            Ex);
                    throw new ESignFormatterException(Ex.getMessage());
                }
            } else if(Ex.toString().toLowerCase().contains("reference")){
              log.error(
                      "Error verificación firma xades dettached. No es el archivo necesario para verificar.",
                      Ex);
              JOptionPane.showMessageDialog(null, messages.getString("verify.detached.xades.copy.nook1").concat(" ")
                                                                .concat(FileToolbox.getFileName(pathDettachedOrig).concat(" ")
                                                                .concat(messages.getString("verify.detached.xades.copy.nook2"))), 
                                                                messages.getString("verify.detached.extract.title"), JOptionPane.INFORMATION_MESSAGE);
            if (wrong != null) {
            	File f =new File(wrong);
            	f.delete();
            }
            this.wrongFile = true;
              throw new ESignFormatterException(Ex.getMessage());
            } else {
                log.error("Error verificación firma xades dettached", Ex);
                throw new ESignFormatterException(Ex.getMessage());
            }
        } finally {
            references = null;
        }
        esigProp.put(SignedViewerPanel.KEY_PATH_DETACHED, pathsDet);
    }

    /**
     * Verify a dettached signature
     * 
     * @param ever Verify object
     * @param signedFile File signed
     * @param dettachedPath Resolved original file path
     * @param contextPath Location of signature file within filesystem
     * @throws IOException 
     * @throws ESignFormatterException 
     */
    private void verifyXadesDetached(EVerify ever, File signedFile, String dettachedPath, String contextPath)	throws ESignFormatterException, IOException {
        String[] references = null;
        FileInputStream fis = null;
        File fout = null, fin = null;
        try {
        	if (!signedFile.getParent().equals(contextPath)) {
        		// Se intentará copiar en el contexto proporcionado
        		if (new File(contextPath).canWrite()) {
        			// Obtenemos referencia para el fichero copia en el nuevo destino
        			fout = new File(contextPath.concat(File.separator).concat(signedFile.getName()));
           		     
        			FileToolbox.copy(signedFile, fout, 2 * FileToolbox.DEFAULT_BUFFER_SIZE);
        			signedFile = fout;
        			dettachedPath = signedFile.getAbsolutePath(); // reasignacion
        			fout.deleteOnExit();	// El fichero se borrará una vez se cierre la aplicación
        		} else {
        			pathDettachedOrig = ever.getResolvedReferences()[0];
        			// Obtenemos referencia para el fichero original en el nuevo contexto
        			fin = new File(contextPath.concat(File.separator).concat(pathDettachedOrig));
        			FileToolbox.copy(fin, new File(signedFile.getParentFile(), fin.getName()), 2 * FileToolbox.DEFAULT_BUFFER_SIZE);
        		}
        		if (fout != null) signedFile.deleteOnExit();			// El fichero se borrará una vez se cierre la aplicación
        	}
        	fis = new FileInputStream(signedFile);
        	try {
        		ever.verify(dettachedPath, fis);
        	} finally {
        		fis.close();
        	}
        	pathDettachedOrig = ever.getResolvedReferences()[0];
            
            // Check if this original file location is from a url
            try {
                if (pathDettachedOrig.startsWith(UriToolbox.URI_SCHEME_HTTP)) {    
		            URI uri = new URL(pathDettachedOrig).toURI();
		            pathDettachedOrig = UriToolbox.resolveFromFileUri(uri.toASCIIString(), tempFilePath);
		        	// We delete on exit file because it will just be used to verify
                    new File(pathDettachedOrig).deleteOnExit();
                }
		    } catch (URISyntaxException ex) {
		            Logger.getLogger(SignatureVerification.class.getName()).log(Level.SEVERE,null,ex);
		    }
            
			pathsDet.put(ever, pathDettachedOrig);
			fis.close();
        } catch (ESignFormatterException Ex) {
            // Si el fichero no se ha localizado en el path, se muestra
            // interfaz para que usuario
            // indique el path al fichero
            String message = Ex.getMessage();
            if (message != null && (message.toLowerCase().startsWith(VERIFICATION_ERROR_DETACHED_RESOURCE_NOT_FOUND)
            						|| message.toLowerCase().contains(EVerifyStaxException.VERIFICATION_XMLDSIG_REFERENCE_DETACHED_FAIL.toLowerCase()))) {
                references = ever.getResolvedReferences();
                if (references != null && references.length > 0){
                    JOptionPane.showMessageDialog(null,
                            messages.getString("extract.verify.error"),
                            messages.getString("extract.verify.errorTit"),
                            JOptionPane.INFORMATION_MESSAGE);
                    // Se muestra interfaz para que usuario indique el path al
                    // fichero
                    pathDettachedOrig = showFileChooser();
                    if (pathDettachedOrig == null) {
                        breakVerify = true;
                        log.debug("No se ha encontrado el fichero original para la firma dettached, ya que el usuario no ha elegido ningún fichero");
                    }
                    else if (!pathsDet.containsValue(pathDettachedOrig) && !pathDettachedOrig.equals(pathOriginalFileSigned)) {
                        JOptionPane
                                .showMessageDialog(
                                        null,
                                        messages.getString("verify.detached.xades.copy"),
                                        messages.getString("verify.detached.extract.title"),
                                        JOptionPane.INFORMATION_MESSAGE);
                        wrong = references[0];
                        FileToolbox.copy(pathDettachedOrig, references[0], FileToolbox.DEFAULT_BUFFER_SIZE);
                        // volvemos a llamar a los métodos que hemos ejecutado
                        // antes, pero con el path al fichero original
                        verifyXadesDetached(ever, signedFile, references[0], contextPath);
                    } else {
                        // Se ha elegido un fichero que no se corresponde con
                        // lo que buscamos
                        JOptionPane.showMessageDialog(
                                null,
                                new StringBuilder().append(
                                        messages.getString("File")).append(" : ").append(pathDettachedOrig).append(
                                        ",").append(messages.getString("DettachedVerification")).toString(),
                                messages.getString("verify.detached.extract.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }

                } else {
                    log.error(
                            "Error al resolver las referencias para una verificación dettached",
                            Ex);
                    throw new ESignFormatterException(Ex.getMessage());
                }
            } else if(Ex.toString().toLowerCase().contains("reference")){
              log.error(
                      "Error verificación firma xades dettached. No es el archivo necesario para verificar.",
                      Ex);
              JOptionPane.showMessageDialog(null, messages.getString("verify.detached.xades.copy.nook1").concat(" ")
                                                                .concat(FileToolbox.getFileName(pathDettachedOrig).concat(" ")
                                                                .concat(messages.getString("verify.detached.xades.copy.nook2"))), 
                                                                messages.getString("verify.detached.extract.title"), JOptionPane.INFORMATION_MESSAGE);
            if (wrong != null) {
            	File f =new File(wrong);
            	f.delete();
            }
            this.wrongFile = true;
              throw new ESignFormatterException(Ex.getMessage());
            } else {
                log.error("Error verificación firma xades dettached", Ex);
                throw new ESignFormatterException(Ex.getMessage());
            }
        } finally {
            references = null;
            fis = null;
            fout = null;
            fin = null;
        }
        esigProp.put(SignedViewerPanel.KEY_PATH_DETACHED, pathsDet);
    }
    
    /**
     * Localizar el fichero original
     * 
     * @return path elegido por el usuario o null
     */
    private String showFileChooser() {
        String title = null, approveButton = null;
        JFileChooser fileChooser = null;
        String[] options = null;
        try {
            title = messages.getString("extract.selFile");
            approveButton = messages.getString("extract.verify");
            fileChooser = new JFileChooser();
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            fileChooser.setDialogTitle(title);
            fileChooser.setApproveButtonText(approveButton);
            fileChooser.setMinimumSize(new Dimension(300, 200));
            int resp = fileChooser.showOpenDialog(null);

            // Si el usuario ha seleccionado un fichero
            if (resp == JFileChooser.APPROVE_OPTION	&& !fileChooser.getSelectedFile().getAbsolutePath().equals(pathDettachedOrig)) {
                pathAsignado = fileChooser.getSelectedFile().getAbsolutePath();
            } else {
                // se muestra el error
                options = new String[] { messages.getString("Buscar"),
                        messages.getString("cancelar") };
                resp = JOptionPane.showOptionDialog(null,
                        messages.getString("SignedViewerPanel.verify.error.refindfile1")
                                .concat("\n")
                                .concat(messages.getString("SignedViewerPanel.verify.error.refindfile2")),
                        "Dettached signature", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, 
                        messages.getString("search"));
                // Si el usuario quiere buscar el fichero
                if (resp == JOptionPane.YES_OPTION)
                    showFileChooser();
                else
                    pathAsignado = null;
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
            pathAsignado = null;
        } finally {
            title = null;
            approveButton = null;
            options = null;
            fileChooser = null;
        }
        return pathAsignado;
    }

    /**
     * Realizar la verificación de una firma dettached pkcs7
     * 
     * @param ever
     * @param file
     */
    private void verifyPkcs7Dettached(EVerify ever, byte[] file, String dettachedPath) throws ESignFormatterException {
        int indx = -1;
        File detFile = null;
        byte[] docOriginalData = null;
        String pathOrig = null;
        
        try {
            pathOrig = dettachedPath;
            indx = dettachedPath.lastIndexOf(".esig");
            if (indx > -1) {
                dettachedPath = dettachedPath.substring(0, indx);
                if (dettachedPath != null) {
                    detFile = new File(dettachedPath);
                  }
            }
            // Si no existe en firma.esig
            if (detFile == null || !detFile.exists()) {
                JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error"), messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
                dettachedPath = showFileChooser();
                // We look to see if user try to verify with an apropriate origin file
                if (dettachedPath == null) {
                	breakVerify = true;
                	return;
                } else {
                	pathDettachedOrig = dettachedPath; 
                	detFile = new File(dettachedPath);
                	// Si el detached supera 6MB
                	if (detFile.length() > 6000000L) {
                		ever.verify(dettachedPath, pathOrig);
                	} else {
                		// Verificamos
                		ever.verify(dettachedPath, file);
                	}
                }
            } else {
            	pathDettachedOrig = detFile.getAbsolutePath();
                // no grande, verify directamente
            	ever.verify(pathDettachedOrig, file);

            }
            pathsDet.put(ever, pathDettachedOrig);
            esigProp.put(SignedViewerPanel.KEY_PATH_DETACHED, pathsDet);
            
        } catch (Exception ex) {
            log.error("Fallo en la verificación pkcs7 dettached", ex);
            ex.printStackTrace();
            throw new ESignFormatterException(ex.getMessage());
        } finally {
        	docOriginalData = null;
        	pathOrig = null;
            detFile = null;
        }
    }
    
    /**
     * Realizar la verificación de una firma dettached pkcs7
     * 
     * @param ever
     * @param signedFile
     */
    private void verifyPkcs7Dettached(EVerify ever, File signedFile, String dettachedPath, String contextPath) throws ESignFormatterException {
        int indx = -1;
        File detFile = null;
        byte[] docOriginalData = null;
        FileInputStream fis = null;
        FileInputStream fisOrig = null;
        
        try {
        	fis = new FileInputStream(signedFile);
            indx = dettachedPath.lastIndexOf(".esig");
            if (indx > -1) {
                dettachedPath = dettachedPath.substring(0, indx);
                if (dettachedPath != null) {
                    detFile = new File(dettachedPath);
                    if (contextPath != null && !contextPath.equals("")) {
	                    // Let's use original file instead, which is the file that is signed
	                    detFile = new File(pathActualVerifyingFile);
                    }
                  }
            }
            // Si no existe en firma.esig
            if (detFile == null || !detFile.exists()) {
                JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error"), messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
                dettachedPath = showFileChooser();
                // We look to see if user try to verify with an apropriate origin file
                if (dettachedPath == null) {
                	breakVerify = true;
                	return;
                } else {
                	pathDettachedOrig = dettachedPath; 
                	detFile = new File(dettachedPath);
                	// Si el detached supera 6MB
                	if (detFile.length() > 6000000L) {
                		ever.verify(fisOrig = new FileInputStream(pathDettachedOrig), fis);
                	} else {
                		// Verificamos
                		ever.verify(fisOrig = new FileInputStream(pathDettachedOrig), fis);
                	}
                }
            } else {
            	pathDettachedOrig = detFile.getAbsolutePath();
                // no grande, verify directamente
            	ever.verify(fisOrig = new FileInputStream(pathDettachedOrig), fis);

            }
            pathsDet.put(ever, pathDettachedOrig);
            esigProp.put(SignedViewerPanel.KEY_PATH_DETACHED, pathsDet);
            fis.close();
            
        } catch (Exception ex) {
            log.error("Fallo en la verificación pkcs7 dettached", ex);
            ex.printStackTrace();
            throw new ESignFormatterException(ex.getMessage());
        } finally {
            docOriginalData = null;
            detFile = null;
            closeQuietly(fis);
            closeQuietly(fisOrig);
            fis = null;
        }
    }
    
    private static void closeQuietly(InputStream in) {
    	if (in == null) return;
    	try {
    		in.close();
    	} catch (IOException ex) {
    		log.debug("Error al cerrar stream.", ex);
    	}
    }
    
    /**
     * Realizar la verificación de una firma AFIRMA
     * 
     * @param ever
     * @param signedFile
     */
    private void verifyAfirmaDetached(EVerify ever, File signedFile, String detachedPath) throws ESignFormatterException {
        File detFile = null;
        byte[] docOriginalData = null;
        FileInputStream fis = null;
        
        try {
        	fis = new FileInputStream(signedFile);
        	detFile = new File(detachedPath);
            // Si no existe en firma.esig
            if (detFile == null || !detFile.exists()) {
                JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error"), messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
                detachedPath = showFileChooser();
                // We look to see if user try to verify with an apropriate origin file
                if (detachedPath == null) {
                	breakVerify = true;
                	return;
                } else {
                	pathDettachedOrig = detachedPath; 
                	detFile = new File(detachedPath);
                	// Si el detached supera 6MB
                	if (detFile.length() > 6000000L) {
                		ever.verify(new FileInputStream(pathDettachedOrig), fis);
                	} else {
                		// Verificamos
                		ever.verify(new FileInputStream(pathDettachedOrig), fis);
                	}
                }
            } else {
            	pathDettachedOrig = detFile.getAbsolutePath();
                // no grande, verify directamente
            	ever.verify(new FileInputStream(pathDettachedOrig), fis);

            }
            pathsDet.put(ever, pathDettachedOrig);
            esigProp.put(SignedViewerPanel.KEY_PATH_DETACHED, pathsDet);
            fis.close();
            
        } catch (Exception ex) {
            log.error("Fallo en la verificación pkcs7 dettached", ex);
            ex.printStackTrace();
            throw new ESignFormatterException(ex.getMessage());
        } finally {
            docOriginalData = null;
            detFile = null;
            closeQuietly(fis);
            fis = null;
        }
    }

    /**
     * Qué path tiene el documento original
     * 
     * @return
     */
    public HashMap<EVerify, String> getPathsDet() {
        return pathsDet;
    }
    
    /**
     * Obtener path para la firma dettached
     * @return
     */
    public String getPathDettachedOrig() {
    	return pathDettachedOrig;
    }

    /**
     * Verificación de una firma attached
     * 
     * @param ever
     */
    private void attachedVerification(EVerify ever, byte[] file) {
        try {
            ever.verify(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Verificación de una firma attached
     * 
     * @param ever
     */
    private void attachedVerification(EVerify ever, File signedFile) throws Exception {
        try {
            ever.verify(signedFile.getAbsolutePath());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Check if the resource to verify is a Zsig file that means, a zip file with
     * a signature document inside (esig, xsig o xml)
     *  
     * @param zsigpath
     * @return
     */
    private String checkProcessZsig(String zsigpath) {
    	String decompressedZsig = "";
    	ZipFile zsigFile = null;
    	Enumeration zentries = null;
    	ZipEntry zentry = null;
    	String zentryName = "";
    	String outputFilePath = "";
    	// a folder to create and delete in order to remove temporal files that can be created in many wrong situations
    	File directorio = null;
    	
    	try {
	    	if (zsigpath != null && !zsigpath.equals("") && zsigpath.toLowerCase().endsWith(ZSIG_EXTENSION)) { // checking extension
	    		// Nos aseguramos de controlar cualquier excepcion si no se puede verificar como Zsig
		    	zsigFile = new ZipFile(zsigpath);
		    	
		    	zentries = zsigFile.getEntries();
		    	// Extract zentries in viewer temp folder to be able of be viewed
		    	String temp = Viewer.getTempFolderPath(); 	 					// get temp
		    	String identifier = new UID().toString().replaceAll(":", "")
		        .replaceAll("-", "").concat(String.valueOf(System.currentTimeMillis())); // an identifier to be applied to the folder
		    	String folderTemporal = temp + File.separator + identifier + File.separator;
		    	directorio = new File(folderTemporal);
		    	directorio.mkdirs();
		    	directorio.deleteOnExit();
		    	decompressedZsigFiles = new ArrayList<File>();
		    	while (zentries.hasMoreElements()) {
		    		// A 'zentry' can be a folder
		    		zentry = (ZipEntry)zentries.nextElement();
		    		zentryName = zentry.getName();
		    		outputFilePath = folderTemporal.concat(zentryName);
		    		if (!isInsideFolder(directorio, new File(outputFilePath))) {
		    			log.debug("[checkProcessZsig] Entrada ignorada, queda fuera de la carpeta temporal: " + zentryName);
		    			continue;
		    		}
		    		if (zentryName.endsWith(ESIG_EXTENSION) || zentryName.endsWith(XSIG_EXTENSION) || zentryName.endsWith(XML_EXTENSION)) {
		    			decompressedZsig = outputFilePath; // Se devuelve path al fichero extraido
		    		}
		    		decompressedZsigFiles.add(new File(outputFilePath));
		    		(decompressedZsigFiles.get(decompressedZsigFiles.size() - 1)).deleteOnExit();
		    		FileToolbox.saveToFile(zsigFile.getInputStream(zentry), outputFilePath, FileToolbox.DEFAULT_BUFFER_SIZE);	// Guardamos temporalmente el fichero para poder ver lo signado	    		
		    	}
		    	// if there is no esig, xsig or xml file, maybe there is a pdf or other type file signed
		    	if (decompressedZsig == null || decompressedZsig.equals("")) {
		    		// Here there is new zsig subdetection of others type of possible files signed
		    		for (int i=0; i < decompressedZsigFiles.size(); i++) {
		    			decompressedZsig = preVerifyZsigFile(decompressedZsigFiles.get(i));
		    			// If a file is signed, we well have the file signed to verify it
		    			if (decompressedZsig != null && !decompressedZsig.equals("")) break;
		    		}
			    	if (decompressedZsig == null || decompressedZsig.equals("")) {
			    		decompressedZsig = zsigpath;
			    		log.debug("[checkProcessZsig] El fichero Zsig no contiene un fichero .esig firmado.");
			    	}
		    	}
	    	}	else { 
	    		decompressedZsig = zsigpath;
	    	}
    	}
    	catch (Exception Ex) {
    		log.debug("[checkProcessZsig] El fichero no es un Zsig", Ex);
    		decompressedZsig = zsigpath;
    	}
    	finally {
    		if (directorio != null) directorio.deleteOnExit();
    		if (zsigFile != null) {
    			try {
    				zsigFile.close();
    			} catch (IOException e) {
    				log.debug("[checkProcessZsig] Error al cerrar el fichero Zsig.", e);
    			}
    		}
    		zsigFile = null;
    		zentries = null;
    		zentry = null;
    		zentryName = null;
    		outputFilePath = null;
    	}
    	return decompressedZsig;
    }
    
    /**
     * Comprueba si un fichero queda dentro de una carpeta
     * 
     * @param folder carpeta base
     * @param file fichero a comprobar
     * @return si el fichero está dentro de la carpeta
     * @throws IOException
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
    	String base = folder.getCanonicalPath() + File.separator;
    	return file.getCanonicalPath().startsWith(base);
    }
    
    /**
     * Check a zsig file that has not a esig, xsig or xml signed file
     * (this can happend when zsig include other type of signed files like pdf or similars)
     * @param decompressedFile
     * @return path
     */
    private String preVerifyZsigFile(File decompressedFile) {
        String signedFilePath = null;
        EVerify ever = null;
        // this often throw exception
      	try {
          // We get the verificator
          ever = EVerifyFormatterFactory.getFormatter(decompressedFile);
          if (ever != null && ever.getDettached()) {
        	  signedFilePath=decompressedFile.getAbsolutePath();
          }
      	} catch (Exception Ex) {
    		log.debug("[preVerifyZsigFile] Error verificando fichero.", Ex);
      	} finally {
      		ever = null;
      	}
      	return signedFilePath;
  	}
    
    /**
  	 * compruebo si se trata de un zip o no para ver el mimetype
  	 * 
  	 * @param path
  	 * @return
  	 */
    public static String checkMimeType(String path) {
  		String extension = "";
  		File ftorename = null;
  		String renamedPath= "";
  		File frenamed = null;
  		try {
  			renamedPath= path;
  			boolean rename = false;
  			if (path != null && !path.equals("")) {
  				extension = MimeTools.getExtension(path);
  	            if (extension != null && !extension.equals("") && !extension.equals(UNKNOWN_EXTENSION)) {
		  			// tratamientos especiales para determinados ficheros que se han podido extraer de un zsig
	                if (path.endsWith(TMP_EXTENSION)) {
	                	// Si es un .tmp el mime lo ha detectado como un zip pero el cont.del tipo mime=opendocument 
	                	if (extension.equals(ZIP_EXTENSION)) extension = checkOdtMimeType(path);
	                	if (extension.equals("")) extension = ZIP_EXTENSION;
                        rename = true;
		  			}else if (path.endsWith(DOC_EXTENSION)) {
	                	// Si es un .doc el mime lo ha detectado como un zip pero el cont.del tipo mime=opendocument 
	                	if (extension.equals(ZIP_EXTENSION) || extension.equals(ODT_EXTENSION)) {
	                		extension = checkOdtMimeType(path);
	                		if (extension != null && !extension.equals("") && extension.equals(ODT_EXTENSION))
	                			rename = true;
	                	}
		  			} else if (path.endsWith(DOCX_EXTENSION)) {
	                	// Si es un .docx el mime lo ha detectado como un zip pero el cont.del tipo mime=opendocument 
	                	if (extension.equals(ZIP_EXTENSION) || extension.equals(ODT_EXTENSION)) {
	                		extension = checkOdtMimeType(path);
	                		if (extension != null && !extension.equals("") && extension.equals(ODT_EXTENSION))
	                			rename = true;
	                	}
		  			}
	                
	                // se renombra el archivo
	                if (rename) {
	                  	ftorename = new File(path);
	                  	renamedPath = ftorename.getAbsolutePath().substring(0, ftorename.getAbsolutePath().lastIndexOf(".") + 1);
	                  	renamedPath = renamedPath.concat(extension);
	                  	frenamed = new File(renamedPath);
                      	ftorename.renameTo(frenamed);
                }
	  			}
  			}
  		} catch (Exception Ex) {
  			log.debug("[checkMimeType] Error al extraer tipo mime.", Ex);
  		} finally {
  			extension = null;
  			ftorename = null;
  			frenamed = null;
  		}
  		return (renamedPath);
  	}
    
    public EVerify getLastEver() {
		return lastEver;
	}
    
    public ExtractSign getStoreSignatureData() {
		return storeSignatureData;
	}
    
    public HashMap<Integer, EVerify> getVerifiedSignatures() {
		return verifiedSignatures;
	}
    
    public HashMap getEsigProp(){
    	return this.esigProp;
    }
    
    public boolean isBreakVerify() {
    	return this.breakVerify;
    }
    
    public boolean isWrongFile() {
        return wrongFile;
      }
    
    /**
     * Set temporal path used for operations
     * @param tempFilePath
     */
    public void setTempFilePath(String tempFilePath) {
    	this.tempFilePath = tempFilePath;
    }
    
    /**
     * Get temporal path used for operations
     * @return
     */
    public String getTempFilePath() {
    	return tempFilePath;
    }
    
    /**
     * Identifica si se trata de un opendocument o no
     *
     * @param path
     *            ruta del archivo
     * @return tipo, odt o zip
     */
    private static String checkOdtMimeType(String path) {
        String odtext = "";
        ZipFile zipFile = null;
        ZipEntry mimeTypeInfo = null;
        InputStream zippedContent = null;
        String mime;
        String[] types = { "application/vnd.oasis.opendocument.text",
                "application/x-vnd.oasis.opendocument.text" };
        try {
            zipFile = new ZipFile(path);
            mimeTypeInfo = zipFile.getEntry("mimetype");
            zippedContent = zipFile.getInputStream(mimeTypeInfo);
            byte[] bout = new byte[(int) mimeTypeInfo.getSize()];
            zippedContent.read(bout);
            mime = new String(bout);
            for (int i = 0; i < types.length; i++) {
                if (mime.toLowerCase().equals(types[i])) {
                    return "odt";
                }
            }
            return "zip";
        } catch (Exception Ex) {
            log.debug("[checkOdtMimeType] Error al comprobar si es odt.", Ex);
        } finally {
            if (zipFile != null)
                try {
                    zipFile.close();
                } catch (IOException ex) {
                    log.debug("[checkOdtMimeType] Error al cerrar stream.", ex);
                }
            zipFile = null;
            mimeTypeInfo = null;
            zippedContent = null;
        }

        return odtext;
    }
    
    /**
     * Remove last esig extension
     * 
     * @param pathOriginalFileSigned
     * @return
     */
    private String removeLastEsigExtension(String pathOriginalFileSigned) {
    	int index = 0;
    	String filename = "";
    	
    	index = pathOriginalFileSigned.lastIndexOf(".esig");
    	if (index > 0) 
    		filename = pathOriginalFileSigned.substring(0, index);
    	else 
    		filename = pathOriginalFileSigned;
    	return filename;
    }
}
