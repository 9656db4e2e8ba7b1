/*
 * Base class for signers that holds shared signing state and declares the abstract signing entry
 * points that subclasses implement. The state covers default algorithms, the DOM document, the
 * options object, the attached flag and a size limit. The non-abstract hooks (prepare, validate,
 * isSupported, checkCertificate, signWithOptions and similar) do nothing or return false or null
 * unless overridden. Output handling is shared: getDestinationPath takes the repository path from
 * options or builds a temp file path and writes it back into options. checkMaxAttachedFileSize
 * applies a configurable limit to attached signatures. cleanupIfForced deletes the repository file
 * when the crypto property forcedelete is true. A subclass must set options before
 * getDestinationPath or cleanupIfForced is called.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.components.ChecksumThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.rmi.server.UID;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;

public abstract class AbstractSigner {
    
    private static final EsignaLogger logger = EsignaLogger.getLogger2(AbstractSigner.class.getName());
    
	public String destinationPath = null;
    
    protected DocumentSigner options;

    protected String signatureAlgorithm = "SHA256withRSA";
    
    public Document document;
    
    public boolean enabled = false;

    protected String path = null;
    
    public String fileName;
    
	protected String digestAlgorithm = "SHA-256";
	
	
    protected boolean attached = false;

    
    /**
     * Default limit in bytes: 52428800 = 50 * 1024 * 1024, i.e. 50 MiB; checkMaxAttachedFileSize
     * may replace it from configuration.
     */
    protected long maxAttachedFileSize = 52428800;

    
    public void prepare( ) throws Exception {

    }
    
    public void validate( ) throws EsignFormatterException, CryptoException {

    }
    
    /**
     * Serializes the current DOM document, with the XML preamble, into a byte array; document must
     * be set first.
     */
    public byte[] getXmlBytes() {
        
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        XMLUtils.outputDOM( this.document, response, true );
        
        return response.toByteArray();
    }


    public boolean isSupported( final String format ) {

        return false;
    }

    public abstract void signContent( final byte[] content,
                                      final String policyId, 
	       							  final boolean attached, 
	       							  final String reason, 
	       							  final String location, 
	       							  final String contact,
	       							  final byte[] signature, 
	       							  final String signatureName,
	       							  final String signatureFormat,
	       							  final boolean useTsa
	       							  ) throws EsignFormatterException;
    
    public abstract void signWithCertificate( final byte[] certDocument,
                                              final String certType, 
	       									final String policyId, 
	       									final boolean attached, 
	       									final String reason, 
	       									final String location,
	       									final String contact,
	       									final byte[] signature, 
	       									final String signatureName,
	       									final String signatureFormat,
	       									final X509Certificate x509certificate, 
	       									final List certificateChain,
	       									final List crls,
	       									final int accessPermissions
    ) throws EsignFormatterException ;
    
    public abstract void signWithCertificateOptions( final byte[] certDocument,
                                              final String certType, 
	       									final String policyId, 
	       									final boolean attached, 
	       									final String reason, 
	       									final String location,
	       									final String contact,
	       									final byte[] signature, 
	       									final String signatureName,
	       									final String signatureFormat,
	       									final boolean useTsa,
	       									final X509Certificate x509certificate, 
	       									final List certificateChain,
	       									final List crls,
	       									final int accessPermissions
    ) throws EsignFormatterException ;

    public abstract byte[] signWithKey( Key key)throws EsignFormatterException;

    
    /**
     * The default body is empty, so calling this on a subclass that does not override it silently
     * signs nothing.
     */
    public void signWithOptions( final String profileFactoryObject,
                                 final boolean attached, 
                                 final String reason, 
                                 final String location, 
                                 final String contact,
                                 final byte[] signature, 
                                 final String signatureName,
                                 final String signatureFormat,
                                 final boolean useTsa,
                                 final X509Certificate x509certificate, 
                                 final List certificateChain,
                                 final List crls,
                                 final String disabledAttributes,  
                                 final boolean psSha1Legacy,
                                 final Map otherObjects,
                                 final int accessPermissions
    ) throws Exception {};
    
   
    public void checkCertificate( ) throws CertificateException {}
    
    public X509Certificate[] getCertificateChain( ) {

        return null;
    }
    
    public byte[] getSignedContent( ) {
        
        return null;
    }
    
	public void setPrivateKey(final PrivateKey cPrivateKey)throws EsignFormatterException{
		
	}

	/**
	 * Each call starts a new ChecksumThread without waiting for it, then stores the path;
	 * getDestinationPath does not read this field.
	 */
	public final void setDestinationPath(final String partialDestinationPath) {
		
		ChecksumThread _checksumThread = new ChecksumThread();
		_checksumThread.start();

		this.destinationPath = partialDestinationPath;
		
	}

	/**
	 * Prefers a non-empty repository path from options. Otherwise it generates a temp path and
	 * records it in options as the document path. Any exception, including one caused by options
	 * being null, is logged and yields null.
	 */
	protected final String getDestinationPath() {
        
		String path = null;
		
	    try {
	        
	        if (options.getRepositoryPath() != null && !options.getRepositoryPath().equals("")){
	            
	            path = options.getRepositoryPath();
	 
	        }else{
	            
	             path = getTempFilePath();
                 options.setDocumentPath(path);
	        }
            
	    } catch (Exception e) {

	        logger.error2("Error en getDestinationPath",e);
	        
	    }
	    
	    return path;
	}
	
	/**
	 * Builds, but does not create, a unique file path under the crypto property
	 * configurable_tmp_path, or under java.io.tmpdir when that property is null or empty. The name
	 * is a UID with colons removed, followed by the current time in milliseconds and .tmp. For
	 * example, with /tmp it gives /tmp/<uid><millis>.tmp. Returns null if any step throws.
	 */
	public static String getTempFilePath() {
	 
	    String ff = null;
	    
	    StringBuffer path = null;
	    
	    try {
	        
	        UID _uid = new UID();
	        String _tmpPathToUse = null ;	
	        
            String configurableTmpPath = PropertiesManager.getProperty("crypto", "configurable_tmp_path");
	          
	        if (configurableTmpPath != null && !configurableTmpPath.equals("")){
	            
	            if( logger.isDebugEnabled() ) {
                    
                    logger.debug( "Path temporal configurable detectado : " + configurableTmpPath );
                }
	            
	            _tmpPathToUse = configurableTmpPath;
	            
	        }else{
	            
	            _tmpPathToUse = System.getProperty("java.io.tmpdir");
	        }
	        
	        path = new StringBuffer(_tmpPathToUse);
	        
	        // UID.toString separates its parts with colons; these are removed before the text
	        // becomes part of a file name.
	        path.append(File.separator).append(_uid.toString().replaceAll(":", ""));
	        path.append(System.currentTimeMillis()).append(".tmp");
             
	        File file = new File( path.toString() );
	        ff = file.getPath();
	    
	    } catch (Exception e) {
	        
	       logger.error2("[getTempFilePath] Metodo que recupera un fichero temporal",e);
	         
	    }
	    
	    return ff;
	    
	}
	 
	
    /**
     * Null or empty paths are ignored; a failed delete is only logged, never thrown, so callers
     * cannot tell whether the file is gone.
     */
    protected static void deleteDestinationSignature(String path) {
        
        
        try {
            
            if (path != null && !path.equals("")){

                File f = new File(path);
                
                logger.debug( "Intentando eliminar " + path );
             
                if (f.delete() == false){
                    
                    logger.error( "Error al eliminar el fichero" );
                    
                }else{
                    logger.debug( "Fichero eliminado correctamente" );
                    
                }
            }
                
                
        } catch (Exception e) {

            logger.error2("Error en deleteDestinationSignatureCorrupted",e);
        }
    }
    
    
    public final void setAttached(final boolean isAttached) {
        
        this.attached = isAttached;
    }

    public final void setMaxAttachedFileSize(final long maxAttachedFileSize) {
        this.maxAttachedFileSize = maxAttachedFileSize;
    }
    
    /**
     * Returns true only when the file at path exists, attached is set and the file is longer than
     * the limit. A null path or a missing file gives false. If crypto applyattachedmaxfilesize is
     * true, this sets attached to true for later calls as well and may replace the limit with
     * attachedmaxfilesize. For example, with a limit of 1048576 and a 2000000-byte file the result
     * is true. A non-numeric limit throws NumberFormatException inside the try, which is logged,
     * and the method returns false.
     */
    protected final boolean checkMaxAttachedFileSize(final String path) {
        
        boolean checkSizeError = false;

        try {


            if (path != null) {
                File fileFirmado = new File(path);

                if (fileFirmado.exists()) {

                    String _maxAllowedFileSize = PropertiesManager.getProperty("crypto",
                            "applyattachedmaxfilesize");
                    if (_maxAllowedFileSize != null && _maxAllowedFileSize.trim().equals("true")) {

                        this.attached = true;
                        

                        _maxAllowedFileSize = PropertiesManager.getProperty("crypto",
                                "attachedmaxfilesize");

                        if (_maxAllowedFileSize != null && ! _maxAllowedFileSize.equals("")){
                       
                            this.maxAttachedFileSize = Long.valueOf(_maxAllowedFileSize);
                        }
                        

                        if ((fileFirmado.length() > this.maxAttachedFileSize)
                                && this.attached == true) {
                            checkSizeError = true;

                        }

                    } else if (this.attached == true && fileFirmado.length() > this.maxAttachedFileSize) {
                        checkSizeError = true;

                    }

                }
            }

        } catch (Exception e) {

            logger.error2("[checkMaxAttachedFileSize] Error comprobando tamano maximo para firma attached",e);
            
        }
        
        return checkSizeError;
    }
    
    /**
     * Deletes the file at the repository path only when the property trims to exactly true. The
     * delete goes through deleteDestinationSignature, so an empty or null repository path is
     * skipped.
     */
    public void cleanupIfForced() {

        String _forcedelete = PropertiesManager.getProperty("crypto", "forcedelete");
        
        if (_forcedelete != null){
            
            if (_forcedelete.trim().equals("true")){
                
                deleteDestinationSignature(this.options.getRepositoryPath());
            }
        }

    }

   
}
