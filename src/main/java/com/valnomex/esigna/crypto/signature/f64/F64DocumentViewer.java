package com.valnomex.esigna.crypto.signature.f64;

import com.valnomex.esigna.api.crypto.signature.ESignDocumentViewer;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.activation.DataHandler;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.pkcs.PKCS9Attributes;

/**
 * Visualizador de documentos firmados en formato F64 (PKCS7).
 */
public class F64DocumentViewer implements ESignDocumentViewer {

	////////////////////////////////////////////////////////////
	//////  ATRIBUTOS
	////////////////////////////////////////////////////////////

	/** Nombre original del archivo */
	private String originalFileName = "";

	/** Extensión original del archivo */
	private String originalExtension = "";
	

	/** Datos firmados PKCS7. */
	private PKCS7 signedData = null;
	
	/** Logger class. */
	private static final LogToolbox logger = LogToolbox
			.createLogInstance(F64DocumentViewer.class.getName());
	
	///////////////////////////////////////////////////////////
	//////  METODOS
	///////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTempFilePath(final String tempPath) {
	}

	/**
	 * Constructor por defecto.
	 */
	public F64DocumentViewer() {
		
	}

	/**
	 * Constructor de la clase a partir del un P7M. Este PKCS7 no debe ser
	 * necesariamente un signedData, si no cualquier P7M.
	 * 
	 * @param p7m PKCS7 enviado con la firma, certificados y data para construir 
	 * 			el visor de un documento firmado.
	 */
	public F64DocumentViewer(final byte[] p7m) {
		try {
			this.signedData = new PKCS7(p7m);
		} catch (Exception e) {
			logger.errorWithTrace("", e);
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Obtiene la fecha de firma del primer firmante, o null si no está disponible.
	 */
	@Override
	public Date getSigningTime() {
		Date signingTime = null;
		try {			
			PKCS9Attributes signedAttributes = signedData.getSignerInfos()[0].getAuthenticatedAttributes();
			signingTime = (Date) signedAttributes.getAttributeValue(PKCS9Attribute.SIGNING_TIME_OID);
		} catch (Exception e) {
			signingTime = null;
		}

		return signingTime;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setApplyTransforms(boolean b) {
	}
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Obtiene el valor del atributo 'originalFileName'.
	 * 
	 * @return el valor del atributo.
	 */
	@Override
	public String getOriginalFileName() {
		return originalFileName;
	}

	/**
	 * Obtiene el valor del atributo 'originalExtension'.
	 * 
	 * @return el valor del atributo.
	 */
	@Override
	public String getOriginalExtension() {
		return originalExtension;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void decodeSignedFiles(OutputStream os) {
		
		try {
			if (this.signedData.getContentInfo().getContentBytes() != null) {
				os.write(this.signedData.getContentInfo().getContentBytes());
				os.flush();
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
			throw new IllegalStateException(e);
		} finally {
			try {
				os.close();
			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}
		}
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasXsltTransformation() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] decodeSignedFiletoBytes() {
		/** Se declara el objeto a devolver. */
		byte[] documentBytes = null;

		OutputStream os = null;
		
		try {
			try {
				os = new ByteArrayOutputStream();
				this.decodeSignedFiles(os);
				documentBytes = ((ByteArrayOutputStream) os).toByteArray();
			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}
		} finally {
			
		}

		return documentBytes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String decodeSignedFiles() {
		return "";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getResolvedReferences() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean[] getResolvedReferenceStatus() {
		return null;
	}

	@Override
	public String decodeSignedFiles(String clave) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public DataHandler decodeSignedFiletoDataHandler() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
