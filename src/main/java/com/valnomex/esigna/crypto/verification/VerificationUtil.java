package com.valnomex.esigna.crypto.verification;

import com.valnomex.esigna.api.crypto.exceptions.EVerifyException;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;

/**
 * Clase para la verificacion de documentos firmados.
 */
public class VerificationUtil {
	/**
	 * Shared by every verification in the JVM. It defaults to java.io.tmpdir, and the setter
	 * changes it for all later calls.
	 */
	private static String tmpRefencesPath  = System.getProperty("java.io.tmpdir");
	
	private final static LogToolbox log  = LogToolbox.createLogInstance(VerificationUtil.class.getName());	
	
	/**
	 * Metodo para verificar un documento con todas sus firmas.
	 *
	 * @return List<SignatureID>: Certificados de los firmantes.
	 * @throws EVerifyException: Error al verificar
	 */
	public static List<SignatureID> verify(DataHandler docSignedFile) throws EVerifyException {
		// Defaults: no evidence files, revocation checking on, no specific certificates, only the
		// signatures from getSignatures, no policy, and verified references deleted.
		return verifyDocument(docSignedFile, null, true, null, false, null, true);			
	}
	
	/**
	 * Metodo para verificar un documento.
	 *
	 * @param revisionInfo Verificar revisiones en el documento
	 * @param docFiles Ficheros evidenciales
	 * @param certs Certificados especificos que se usaran para la verificacion del documento
	 *
	 * @return List<SignatureID>: Certificados de los firmantes
	 * @throws EVerifyException: Error al verificar
	 */
	public static List<SignatureID> verify(DataHandler docSignedFile, List<String> docFiles, boolean revisionInfo, X509Certificate[] certs, boolean allSignatures, String signaturePolicyURI, boolean deleteVerifiedReferences) throws EVerifyException {
		return verifyDocument(docSignedFile, docFiles, revisionInfo, certs, allSignatures, signaturePolicyURI, deleteVerifiedReferences);			
	}
	
	/**
	 * Metodo para verificar un documento.
	 *
	 * @param verificacionRevision Verificar revisiones en el documento
	 * @param certs Certificados especificos que se usaran para la verificacion del documento
	 *
	 * @return List<SignatureID>: Certificados de los firmantes
	 * @throws EVerifyException: Error al verificar
	 */
	private static List<SignatureID> verifyDocument(DataHandler docSignedFile, List<String> docFiles, boolean verificacionRevision, X509Certificate[] certs, boolean allSignatures, String signaturePolicyURI, boolean deleteVerifiedReferences) throws EVerifyException {
		EVerify verifyClass = null;
		EVerify verifyClassAux = null;
		InputStream isMime = null;
		
		try {
			List<SignatureID> signatures = new ArrayList<SignatureID>();
			verifyClass = EVerifyFormatterFactory.getFormatter(docSignedFile);
			verifyClass.setTmpRefencesPath(VerificationUtil.tmpRefencesPath);	
			verifyClass.setDeleteVerifiedReferences(deleteVerifiedReferences);
			DataHandler signedFile = null;
			int subindex = 0;
			// The first layer reads the original document. Later passes replace this stream with
			// one from the decoded content.
			isMime = docSignedFile.getInputStream();
			
			while (verifyClass != null) {
				verifyClass.setVerifyRevocationInfo(verificacionRevision);
				
				if (certs != null)
					verifyClass.setCerts(certs);
				
				// File.toURI makes the URI absolute, so a relative policy path resolves against
				// the working directory.
				if (signaturePolicyURI != null)
					verifyClass.setSignaturePolicyURI(new File(signaturePolicyURI).toURI());
				
				try {
				
					if(signedFile != null)
						isMime = signedFile.getInputStream();
					 
					if (verifyClass.getDettached()) {
						// Detached layers consume docFiles in order, one file per layer. For
						// example, two detached layers need at least two files, or verification
						// fails with code -10.
						if (docFiles == null || docFiles.size() <= subindex)
							throw new EVerifyException("Error durante la verificacion, faltas recursos de verificacion para la firma detached", -10);
							
						verifyClass.verify(docFiles.get(subindex ++), isMime);
											
					} else
						verifyClass.verify(isMime);
					
					
					// The previous layer is finalized only after the current layer has verified.
					// The last layer is finalized after the loop.
					if (deleteVerifiedReferences && verifyClassAux != null)
						verifyClassAux.finalize();
					
				} catch(EVerifyException e) {				
					log.errorWithTrace(e.getMessage(), e);
					throw e;
				}
				catch(Exception e) {
					log.errorWithTrace("Error durante la verificacion del fichero",e);
					throw new EVerifyException("Error durante la verificacion del fichero", e);
				} finally {
					// Cerramos el flujo
					if(isMime != null)	isMime.close();
				}
				
				// Cleared after closing so a closed stream is never handed to the next layer.
				isMime = null;
				
				// Signatures are appended layer by layer, outermost first.
				if (allSignatures)
					signatures.addAll(verifyClass.getAllSignatures());
				else
					signatures.addAll(verifyClass.getSignatures());
								
				signedFile = verifyClass.decodeSignedFiletoDataHandler();
				verifyClassAux = verifyClass;
				
				verifyClass = EVerifyFormatterFactory.getFormatter(signedFile);
				if (verifyClass != null) {
					verifyClass.setTmpRefencesPath(VerificationUtil.tmpRefencesPath);
					verifyClass.setDeleteVerifiedReferences(deleteVerifiedReferences);
				}
			}
			
			if (deleteVerifiedReferences && verifyClassAux != null)
				verifyClassAux.finalize();
		
			return signatures;
		} catch (EVerifyException e) {
			log.errorWithTrace(e.getMessage(), e);
			throw e;
		} catch(Throwable e) {
			log.errorWithTrace("Error durante la verificacion del fichero",e);
			throw new EVerifyException("Error durante la verificacion del fichero", e);
		}
	}

	public static String getTmpRefencesPath() {
		return tmpRefencesPath;
	}

	public static void setTmpRefencesPath(String tmpRefencesPath) {
		VerificationUtil.tmpRefencesPath = tmpRefencesPath;
	}
}
