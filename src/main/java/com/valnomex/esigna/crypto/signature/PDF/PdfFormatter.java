package com.valnomex.esigna.crypto.signature.PDF;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;

/**
 * Formateador PDF y PAdES del firmante (DocumentSigner): lleva la peticion del firmante (documento,
 * certificado, subformato, recuadro visible, textos e imagen) a una peticion ESign y firma con el
 * formateador PDF de la libreria (PDFFormatter). La peticion ESign carga los datos de licencia de
 * la libreria al crearse.
 */
public class PdfFormatter extends AbstractSigner {

	private final PDFFormatter formatter;

	private byte[] signedDocument = null;

	/**
	 * Peticion de firma de un documento PDF.
	 * @param options firmante con el documento y las opciones de firma
	 * @param visibleImage incluir la imagen de firma visible
	 * @param revocationData CRLs y OCSPs de la cadena del certificado
	 * @param certificateChain cadena del certificado de firma
	 */
	public PdfFormatter(DocumentSigner options, boolean visibleImage, Collection revocationData, Collection certificateChain) throws EsignFormatterException {
		try {
			this.options = options;
			formatter = new PDFFormatter(new Request(options, certificateChain, revocationData), visibleImage, revocationData, certificateChain);
		} catch (EsignFormatterException e) {
			throw e;
		} catch (Throwable e) {
			throw new EsignFormatterException("[PdfFormatter] Error preparando la firma PDF.", e);
		}
	}

	/**
	 * Documento PDF preparado (su resumen ya firmado fuera) al que se aplica una firma externa.
	 * @param path ruta del documento preparado
	 */
	public PdfFormatter(String path) throws EsignFormatterException {
		try {
			formatter = new PDFFormatter(path);
		} catch (ESignFormatterException e) {
			throw failed(e);
		}
	}

	@Override
	public void setPrivateKey(PrivateKey privateKey) throws EsignFormatterException {
		if (destinationPath != null) {
			formatter.setProvider(destinationPath);
		}
		try {
			formatter.sign(privateKey);
		} catch (ESignFormatterException e) {
			throw failed(e);
		}
		signedDocument = formatter.getSignedDocBytes();
	}

	@Override
	public byte[] getSignedContent() {
		return signedDocument;
	}

	@Override
	public byte[] getXmlBytes() {
		return signedDocument;
	}

	/**
	 * Prepara el documento y devuelve el resumen que se firma fuera.
	 */
	@Override
	public byte[] signWithKey(Key key) throws EsignFormatterException {
		if (destinationPath != null) {
			formatter.setProvider(destinationPath);
		}
		try {
			return formatter.getHashSignedInfo(key);
		} catch (ESignFormatterException e) {
			throw failed(e);
		}
	}

	@Override
	public void signContent(byte[] signature, String signatureSubformat, boolean timeStampingRequired, String tsaAuthority,
			String timestampUser, String timestampPassword, byte[] timestampCertIn, String timestampJksPath,
			String timestampJksPassword, boolean verifyTimeStamp) throws EsignFormatterException {
		try {
			formatter.setExternalSignature(signature, signatureSubformat, timeStampingRequired, tsaAuthority, timestampUser,
					timestampPassword, timestampCertIn, timestampJksPath, timestampJksPassword, verifyTimeStamp);
		} catch (ESignFormatterException e) {
			throw failed(e);
		}
	}

	@Override
	public void signWithCertificate(byte[] signature, String digestAlgorithm, String signatureSubformat, boolean timeStampingRequired,
			String tsaAuthority, String timestampUser, String timestampPassword, byte[] timestampCertIn, String timestampJksPath,
			String timestampJksPassword, X509Certificate signingCertificate, List certificateChain, List crls, int nestedLevel)
			throws EsignFormatterException {
		try {
			formatter.setExternalSignature(signature, digestAlgorithm, signatureSubformat, timeStampingRequired, tsaAuthority,
					timestampUser, timestampPassword, timestampCertIn, timestampJksPath, timestampJksPassword, signingCertificate,
					certificateChain, crls, nestedLevel);
		} catch (ESignFormatterException e) {
			throw failed(e);
		}
	}

	@Override
	public void signWithCertificateOptions(byte[] signature, String digestAlgorithm, String signatureSubformat,
			boolean timeStampingRequired, String tsaAuthority, String timestampUser, String timestampPassword,
			byte[] timestampCertIn, String timestampJksPath, String timestampJksPassword, boolean verifyTimeStamp,
			X509Certificate signingCertificate, List certificateChain, List crls, int nestedLevel) throws EsignFormatterException {
		try {
			formatter.setExternalSignature(signature, digestAlgorithm, signatureSubformat, timeStampingRequired, tsaAuthority,
					timestampUser, timestampPassword, timestampCertIn, timestampJksPath, timestampJksPassword, verifyTimeStamp,
					signingCertificate, certificateChain, crls, nestedLevel);
		} catch (ESignFormatterException e) {
			throw failed(e);
		}
	}

	private static EsignFormatterException failed(ESignFormatterException e) {
		return new EsignFormatterException(e.getMessage(), e.getCode(), e);
	}

	/**
	 * La peticion ESign con los datos del firmante; la cadena y las CRLs son las que el firmante
	 * verifico con su almacen.
	 */
	private static final class Request extends ESign {

		private final Collection certificateChain;
		private final Collection revocationData;

		Request(DocumentSigner options, Collection certificateChain, Collection revocationData) throws Throwable {
			super();
			this.certificateChain = certificateChain;
			this.revocationData = revocationData;
			setTipoFirma(options.getFormat());
			signingCertificate = options.signingCertificate;
			setSigningTime(options.getSigningDate());
			setSignatureSubformat(options.getSignatureLevel());
			setMessageDigestAlgorithm(options.getDigestAlgorithm());
			setSignatureDigestAlgorithm(options.getSignatureAlgorithm());
			addSignDataObject(options.getSignatureObject(0).getContent(), options.getSignatureObject(0).getFileName());
			setSignatureDestinationPath(options.getRepositoryPath());
			setSdReason(options.getReason());
			setSdLocation(options.getLocation());
			setSdContact(options.getContact());
			setPDFPageNumber(options.getPageNumber());
			setRectanglef(options.getVisibleX(), options.getVisibleY(),
					options.getVisibleX() + options.getVisibleWidth(), options.getVisibleY() + options.getVisibleHeight());
			if (options.getVisibleRectangle() != null) {
				setPdfDocumentSize(options.getVisibleRectangle());
			}
			if (options.getVisualFields() != null) {
				setPdfSignatureBoxFields(options.getVisualFields());
			}
			if (options.getVisualFontSize() > 0) {
				setPdfFontSize(options.getVisualFontSize());
			}
			if (options.hasDigitalizedImage()) {
				setSignatureImageB64(options.getDigitalizedImage());
			}
		}

		@Override
		public Collection getVerifiedCertificateChain() {
			Collection chain = new ArrayList();
			if (certificateChain != null) {
				chain.addAll(certificateChain);
				chain.remove(signingCertificate);
			}
			return chain;
		}

		@Override
		public Collection getVerifiedCRLs() {
			return revocationData != null ? new ArrayList(revocationData) : new ArrayList();
		}
	}
}
