package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.crypto.xml.sign.object.Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.server.UID;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;

/**
 * <p>
 * Title: ESignFormatter
 * 
 * <p>
 * Description: La clase ESignFormatter es la clase base para la
 * aplicacion de algoritmos de firma. Proporcionara
 * metodos y una definicion generica para todos los algoritmos de firma.
 * */


	public abstract class ESignFormatter 
{
		/**********************************************
		* Variables comunes a todos los formateadores *
		***********************************************/
		
		private String		 provider = null;
		protected ESign 	 signObj;
	
		protected String     messageDigestAlgorithm   = defaultDigestAlgorithm;       //Algoritmo utilizado para el digest
		protected String     signatureDigestAlgorithm = defaultSignatureAlgorithm;  //Algoritmo utilizado para la firma
		public Document   signDoc;           //Documento que contara al final con la estructura de firma
		private boolean      basicSignatureForced = false;
	
		public String 	 signDocPath;
	
		protected String  tmpResolvedPathUri = null;
		protected boolean applyMaxAttachedFileSign = false;
		protected long maxAttachedFileSign = 50*1024*1024; //50 MB
		//Datos para determinar el tipo de firma
		private com.valnomex.esigna.crypto.xml.sign.object.Data signDataType;
		private static final com.valnomex.esigna.api.util.LogToolbox logger = com.valnomex.esigna.api.util.LogToolbox.createLogInstance(com.valnomex.esigna.api.crypto.signature.ESignFormatter.class.getName());
		
		public static String defaultSignatureAlgorithm= "SHA256withRSA";
		public static String defaultDigestAlgorithm = "SHA-256";
		public static boolean applyPromoteTimestampProfile = false;

		public static String applyAttachedMaxFileSize = null;
		public static String attachedMaxFileSize = null;
		
		protected java.util.Date signatureTimeStampDate;
		protected byte[] signatureTimeStampToken;

		static 
			{
				defaultSignatureAlgorithm = com.valnomex.esigna.api.config.PropertiesManager.getPropertyOrDefault("crypto", "signaturealgorithm", defaultSignatureAlgorithm);
				defaultDigestAlgorithm = com.valnomex.esigna.api.config.PropertiesManager.getPropertyOrDefault("crypto", "digestalgorithm", defaultDigestAlgorithm);
				applyPromoteTimestampProfile = com.valnomex.esigna.api.config.PropertiesManager.getPropertyOrDefault("crypto", "applypromotetimestampprofile", applyPromoteTimestampProfile);
				attachedMaxFileSize = com.valnomex.esigna.api.config.PropertiesManager.getPropertyOrDefault("crypto","attachedmaxfilesize",String.valueOf(ESign.DEFAULT_MAX_FILE_SIZE_SIGN));
			}
		
		/**
		* <p>
		* Method getSignedDoc:
		* Permite obtener directamente el ESignFormatter como un string (tecnica para la representacion final de la firma)
		* La estructura sera segun la definicion original del algoritmo de firma
		* 
		* @return String con firma
		*/
		
		public String getSignedDoc() 
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			org.apache.xml.security.utils.XMLUtils.outputDOM(signDoc, os);
			return new String(os.toByteArray(), StandardCharsets.UTF_8);
		}

		/**
		* <p>
		* Method getSignedDocBytes:
		* Permite obtener directamente el documento firmado como un array de bytes
		* 
		* @return byte[]
		*/
		
		public byte[] getSignedDocBytes() 
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			XMLUtils.outputDOM(signDoc, os, true);

			return os.toByteArray();
		}

		/**
		* <p>* Method getSignedDocBytes:
		* En esta implementacion base no hace nada.
		* 
		* @return false
		*/
		
		public boolean getSignedDocBytes(String filePath)
		{
			return false;
		}

		/**
		* <p>
		* Method getSignedOutputStream:
		* Permite obtener el resultado en un Stream de salida
		* 
		* @return OutputStream con firma (null en esta implementacion base)
		*/
		
		public OutputStream getSignedOutputStream()
		{
			return null;
		}

		/**
		* <p>
		* Method getSignedDoc(File):
		* Escribe el documento firmado canonicalizado (con comentarios) en el fichero indicado
		*/
		
		public void getSignedDoc(File file) throws FileNotFoundException, IOException
		{
			FileOutputStream os = new FileOutputStream(file);
			try {
				XMLUtils.outputDOMc14nWithComments(signDoc, os);
			} finally {
				os.close();
			}
		}
		
		public void setProvider(String p) {
			com.valnomex.esigna.crypto.components.RvtChecker rvtchecker;
			rvtchecker = new com.valnomex.esigna.crypto.components.RvtChecker();
			rvtchecker.start();
			
	
			provider = p;
		}
	
		
		/**
		* <p>
		* Method getProvider:
		* Devuelve el proveedor criptografico utilizado
		* 
		* @return nombre del proveedor criptografico utilizado
		*/
		
		public String getProvider() {
			return provider;
		}

		public boolean getBasicSignatureForced() {
			return basicSignatureForced;
		}

		public void setBasicSignatureForced(boolean basicSignatureForced) {
			this.basicSignatureForced = basicSignatureForced;
		}
	
	    /**
	     * <p>
	     * Method getDestinationPath(): Metodo que devuelve el path destino del documento firmado,
	     * generando uno temporal si no esta definido.
	     * 
	     */
	    protected String getDestinationPath() 
	    { 
	    	String destinationFile = null;
	    	
	    	try {
	    		
		    	if (signObj.getSignatureDestinationPath() == null || signObj.getSignatureDestinationPath().equals(""))
		    	{
		    		destinationFile = getTempFilePath();
		    		signObj.setSignatureDestinationPath(destinationFile);
		    	}
		    	else {
		    		destinationFile = signObj.getSignatureDestinationPath(); 	
		    	}
	    	
	    	} catch (Exception e) {
	    		logger.errorWithTrace("Error en getDestinationPath", e);
	    	}
	    	
	    	return destinationFile;
	    }
	    
	    /**
	     * <p>
	     * Method getTempFilePath(): Metodo para generar un fichero temporal
	     * 
	     */
	  
		public static String getTempFilePath() 
		{
			String rFile = null;
			UID uid = null;
			File tmpFile = null;
			
			try {
				
				//Se recupera el uid para el fichero
				uid = new UID();
				
				String tmpPathConf = null;
			
				//LEO EL PARAMETRO DE PROPIEDADES
				if ((tmpPathConf = com.valnomex.esigna.api.config.PropertiesManager.getProperty("crypto", "configurable_tmp_path")) != null 
							&& !tmpPathConf.equals("")) {
					
					if (logger.isDebugEnabled()) 
						logger.debug("Path temporal configurable detectado : "+tmpPathConf);
					
					rFile = tmpPathConf;
				}
				else {
					//RECUPERA EL PATH TEMPORAL POR DEFECTO
					rFile = System.getProperty("java.io.tmpdir");
				}
				
				//EL NUEVO FICHERO
				//EL UID GARANTIZA LA UNICIDAD DENTRO DE LA VM; se eliminan los ':'
				tmpFile = new File(rFile.concat(File.separator)+uid.toString().replaceAll(":","")+System.currentTimeMillis()+".tmp");
				rFile = tmpFile.getPath();
			
			} catch (Exception e) {
				
				logger.errorWithTrace("[getTempFilePath] Metodo que recupera un fichero temporal", e);
				
				rFile = null;
						
			} finally {
			
				uid = null;
				tmpFile = null;
			}
			
			return rFile;			
		}
	
		
		
		/**
	     * <p>
	     * Method deleteDestinationSignatureCorrupted(): Metodo que borra el documento firmado indicado.
	     * 
	     */
		    
		protected static void deleteDestinationSignatureCorrupted(String destinationFile) {
			
			File f = null;
			
			try {
				
				if (destinationFile != null && !destinationFile.equals("")) {
		
					f = new File(destinationFile);
										
					logger.debug("Intentando eliminar "+destinationFile);
					
					if(!f.delete()) {
						//El fichero no se ha podido borrar
						logger.error("Error al eliminar el fichero");
					}
					else {
						logger.debug("Fichero eliminado correctamente");
					}
				}
				
			} catch (Exception e) {
				logger.errorWithTrace("Error en deleteDestinationSignatureCorrupted", e);
			} finally {
				f = null;
			}
		}

		/**
		 * <p>
		 * Method setApplyMaxAttachedFileSign(boolean): Activa la comprobacion
		 * del tamanyo maximo del documento a firmar
		 * 
		 * @param applyMaxAttachedFileSign
		 */
		public void setApplyMaxAttachedFileSign(boolean applyMaxAttachedFileSign) {
			this.applyMaxAttachedFileSign = applyMaxAttachedFileSign;
		}
		
		
		/**
		 * <p>
		 * Method isApplyMaxAttachedFileSign(): Indica si se aplica la comprobacion
		 * del tamanyo maximo del documento a firmar
		 *
		 * @return applyMaxAttachedFileSign
		 */
		public boolean isApplyMaxAttachedFileSign() {
			return applyMaxAttachedFileSign;
		}
		
		/**
		 * <p>
		 * Method setMaxAttachedFileSign(long): Maximo tamanyo para que un documento se
		 * firme attached.
		 * 
		 * @param maxAttachedFileSign
		 */
		public void setMaxAttachedFileSign(long maxAttachedFileSign) {
			this.maxAttachedFileSign = maxAttachedFileSign;
		}
		
		/**
		 * <p>
		 * Method getMaxAttachedFileSign(): Maximo tamanyo para que un documento se
		 * firme attached.
		 * 
		 * @return maxAttachedFileSign
		 */
		public long getMaxAttachedFileSign() {
			return maxAttachedFileSign;
		}
		
		
		/**
		 * Method checkMaxAttachedFileSize(String): Verifica mediante el path de un
		 * fichero si se supera el tamaño maximo para firmarlo attached
		 * 
		 * @param pathFile
		 * @return true si el fichero supera el tamanyo maximo
		 */
		protected boolean checkMaxAttachedFileSize(String pathFile) {
			
			boolean isSizeExceeded = false;

			try {

				File doc;

				if (pathFile != null) {
					//Comprobacion de tamanyo fichero
					doc = new File(pathFile);

					if (doc.exists()) {
						
						//El parametro permite activar el control (true : activo)

						if (applyAttachedMaxFileSize != null && applyAttachedMaxFileSize.trim().equals("true")) {
							
							applyMaxAttachedFileSign = true;
							
							
							//Establecido el tamanyo para aplicar un attached con ficheros grandes
							if (attachedMaxFileSize != null && !attachedMaxFileSize.equals("")) {
								maxAttachedFileSign = Long.valueOf(attachedMaxFileSize).longValue();
							}
							
							isSizeExceeded = (doc.length() > maxAttachedFileSign && applyMaxAttachedFileSign) ? true
									: false;
						}
						else {
							
							//Por defecto no esta activo para controlar tamanyo de ficheros
							//Puede activarse por codigo mediante setApplyMaxAttachedFileSign
							if (applyMaxAttachedFileSign) {
								isSizeExceeded = (doc.length() > maxAttachedFileSign) ? true : false;
							}
						}
					}					
				}
			} catch (Exception e) {
				logger.errorWithTrace("[checkMaxAttachedFileSize] Error comprobando tamano maximo para firma attached", e);
			}
			
			return isSizeExceeded;
		}
		
		/**
		 * Method free: Libera recursos usados en la firma
		 *
		 */
		 public void free() {
			 
			 String forceDelete = null;
			 //Si tenemos definida una propieadad forcedelete para el dominio de crypto
			 //con valor true se elimina el documento destino de la firma
			 if ((forceDelete = com.valnomex.esigna.api.config.PropertiesManager.getProperty("crypto", "forcedelete")) != null 
						&& forceDelete.trim().equals("true")) {
				 	deleteDestinationSignatureCorrupted(signObj.getSignatureDestinationPath()); 
			 } 
		 }

		 public void setSignDataType(com.valnomex.esigna.crypto.xml.sign.object.Data signDataType) {
			this.signDataType = signDataType;
		}

		public Data getSignDataType() {
			return signDataType;
		}
		
		public byte[] getSignatureValue() throws ESignFormatterException {
			throw new ESignFormatterException("Not yet implemented");
		}

		public byte[] getSignatureTimeStampToken() throws ESignFormatterException {
			return signatureTimeStampToken;
		}

		public java.util.Date getSignatureTimeStampDate() throws ESignFormatterException {
			return signatureTimeStampDate;
		}

			
	  /***************************************************
	    * DEFINICION DE METODOS COMUNES A TODAS LAS CLASES *
	    ***************************************************/
		
		/**
	     * <p>
	     * Method buildDataToBeSigned() Metodo que ejecuta la generacion de los datos a firmar. 
	     */
		
		public void buildDataToBeSigned() throws ESignFormatterException, UntractableCapabilityException {
		}
		
		/**
		* <p>
		* Method addCertificateInfo() Metodo que permite incluir un nuevo KeyInfo con certificado
		*  (segun el formato X509Certificate)
		* 
		* @throws Exception
		*/
		
		public void addCertificateInfo() throws Exception {
		}
		
		/**
	     * <p>
	     * Method addSignatureProperties(): Metodo que permite incluir cualquier
	     * elemento que represente cualquier informacion adicional a la firma
	     */
		
		public void addSignatureProperties() throws Exception {
		}
		
		  
		/**
		* <p>
		* Method sign(PrivateKey): Genera la firma a partir de la clave de firma proporcionada.
		* 
		* @param key Clave de firma.
		*/
		
		public void sign(PrivateKey key) throws ESignFormatterException {
		}
		

	
	  /********************************************
	    * METODOS PARA FIRMA EXTERNA (SIGNATUREAPI)*
	    ********************************************/
		
		/**
		* <p>
		* Method getHashSignedInfo():
		* 
		* @param pubKey
		* @return byte[] correspondiente al hash de SignedInfo
		* @throws ESignFormatterException
		*/
		
		public abstract byte[] getHashSignedInfo(Key pubKey) throws ESignFormatterException;

		/**
		 * <p>
		 * Method setExternalSignature( byte[] ) Fija la firma externa a
		 * una realizada por otros medios.
		 * 
		 * @param externalSignature
		 *            Firma externa a una realizada por otros medios.
		 * @throws ESignFormatterException
		 */
		public abstract void setExternalSignature(byte[] externalSignature)
				throws ESignFormatterException;

		public abstract void setExternalSignature( 
				  byte[] externalSignature, String signatureMode,
				  boolean includeCRL, String format, String crlCertificate,
				  String filePath) throws ESignFormatterException;

		public abstract void setExternalSignature( 
				  byte[] externalSignature, String signatureMode,
				  boolean includeCRL, String format, String crlCertificate,
				  String filePath, byte[] certBinary, String nifstandard,
				  String crlUrl) throws ESignFormatterException;

		public abstract void setExternalSignature( 
				  byte[] externalSignature, String signatureMode,
				  boolean includeCRL, String format, String crlCertificate,
				  String filePath, byte[] certBinary, String nifstandard,
				  String crlUrl, boolean checkSignature) throws ESignFormatterException;

		public void applySubformats(String format, boolean includeCRL,
				String targetFormat, String crlCertificate,
				String filePath, List datafiles, List resources,
				String crlUrl, String pdfField, boolean signerView, Map prevSVSignatures, int keyLength)
				throws Exception {
			
		}

		public void applySubformats(String format, boolean includeCRL,
				String targetFormat, String crlCertificate,
				String filePath, X509Certificate signCertificate, List datafiles, List resources,
				String crlUrl, String pdfField, boolean signerView, Map prevSVSignatures, int keyLength)
				throws Exception {
			
		}

		public void applySubformats(String format, boolean includeCRL,
				String targetFormat, String crlCertificate,
				String filePath, byte[] certBinary, String nifstandard, String tsa,
				List datafiles, List resources,
				String crlUrl, String pdfField, boolean signerView, Map prevSVSignatures, int keyLength)
				throws Exception {
			
		}

		public void applySubformats(String format, boolean includeCRL,
				String targetFormat, String crlCertificate,
				String filePath, byte[] certBinary, String nifstandard, String tsa,
				X509Certificate signCertificate, List datafiles, List resources,
				String crlUrl, String pdfField, boolean signerView, Map prevSVSignatures, int keyLength)
				throws Exception {
			
		}

		public void applySubformats(String format, boolean includeCRL,
				String targetFormat, String crlCertificate,
				String filePath, byte[] certBinary, String nifstandard, String tsa,
				boolean applyPromoteTimestampProfile,
				X509Certificate signCertificate, List datafiles, List resources,
				String crlUrl, String pdfField, boolean signerView, Map prevSVSignatures, int keyLength)
				throws Exception {
			
		}

		public void applySubformats(String format, boolean includeCRL,
				String targetFormat, String crlCertificate,
				String filePath, byte[] certBinary, String nifstandard, String tsa,
				boolean applyPromoteTimestampProfile,
				X509Certificate signCertificate, List datafiles, List resources,
				String crlUrl, String pdfField, boolean signerView, Map prevSVSignatures, int keyLength,
				boolean checkSignature)
				throws Exception {
			
		}

		public X509Certificate[] getCertificates() {
			return null;
		}
		
		public abstract void setExternalSignature(
					  byte[] externalSignature, String subFormat, String packing,
					  boolean includeCRLData, String location, String reason, 
					  String tsa, byte[] certBinary, String nifstandard, 
					  String crlCertificate, 
					  X509Certificate signCertificate, List datafiles, List resources,
					  int contentifier
			    ) 
		throws ESignFormatterException;
		
		public abstract void setExternalSignature(
				   byte[] externalSignature, String subFormat, String packing,
				   boolean includeCRLData, String location, String reason, 
				   String tsa, byte[] certBinary, String nifstandard, 
				   String crlCertificate, 
				   boolean applyPromoteTimestampProfile,
				   X509Certificate signCertificate, List datafiles, List resources,
				   int contentifier
		      ) throws ESignFormatterException;
		
		
		public abstract void setExternalSignature(
				   byte[] externalSignature, String subFormat, String packing,
				   boolean includeCRLData, String location, String reason, 
				   String tsa, byte[] certBinary, String nifstandard, 
				   String crlCertificate, 
				   boolean applyPromoteTimestampProfile,
				   X509Certificate signCertificate, List datafiles, List resources,
				   int contentifier, boolean checkSignature
		      ) throws ESignFormatterException;
	}
