package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.CounterSignatureFilter;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.signature.SignDataObject;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.xml.sign.object.Data;
import com.valnomex.esigna.crypto.xml.sign.object.ESignaXMLSignObjectManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.keys.content.keyvalues.RSAKeyValue;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureExtensions;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Base64;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Builds XAdES signatures inside an eSignaXMLSign structure (esigna:signatures/esigna:signature)
 * or as counter-signatures, and completes signatures whose value is computed elsewhere. All ids of
 * one new signature share the suffix N, the number of ds:Signature elements present when the
 * formatter was built.
 */
public class ESignaXMLSignatureFormatter extends ESignFormatter {

	private static final LogToolbox logger = LogToolbox.createLogInstance(ESignaXMLSignatureFormatter.class.getName());

	/**
	 * Both constructors replace this with the namespace for the requested XAdES version.
	 */
	private String xadesNamespace = "http://uri.etsi.org/01903/v1.3.2#";

	private XMLSignature xmlSignature = null;

	private String signedPropertiesUri = null;
	private boolean addCertificateToSignature = true;

	private XadesToolbox xadesToolbox;

	private X509Certificate certificate;
	private List exceptions;
	private List crls;

	private SignatureInfoObject counterSignatureInfo;

	private List<SignatureInfoObject> signatureInfos;

	private Data xmlSignData = null;

	private String signatureMethodUri = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256;

	/**
	 * Prepares a new signature: the document to sign, an unattached XMLSignature, the id suffix N
	 * taken from the existing signatures, and the signer's KeyInfo.
	 */
	public ESignaXMLSignatureFormatter(ESign signObj)
		throws ESignFormatterException {
		this.signObj = signObj;
		this.signedPropertiesUri = XadesUtils.getSignedPropertiesURIForXadesVersion(this.signObj.getXadesVersion());
		this.xadesNamespace = XadesUtils.getNamespaceForXadesVersion(this.signObj.getXadesVersion());
		this.addCertificateToSignature = this.signObj.isAddCertificateToSignature();

		try {
			Init.init();

			//Registrar el BC en el KeyStore en caso de que sea el algoritmo de firma seleccionado
			CryptoUtils.registerBCProvider();

			SignDataObject[] signDataObjects = this.signObj.getSignDataObjects();

			// The field is always null at this point in construction, so the data object is always
			// built from the request.
			if (this.xmlSignData == null) {
				this.xmlSignData = ESignaXMLSignatureUtils.buildXMLSignDataFromEsignInstance(this.signObj);
			}

			InputStream structure = null;
			// For a counter-signature, the first data object is the existing signature document,
			// parsed as is.
			if (this.signObj.isCounterSignature()) {
				//La referencia al documento en una contrafirma es a la firma indicada
				//para generar la contrafirma (solo permitido contrafirma de un unico documento)
				structure = new ByteArrayInputStream(signDataObjects[0].getDataAsByteArray());
			} else {
				if ((signDataObjects != null) && (signDataObjects.length > 0)) {
					// The data object is added to the given structure only if its Id is not
					// already present, so signing the same data again does not duplicate it.
					structure = addDataToStructure(signDataObjects[0].getDataAsByteArray(), this.xmlSignData);
				} else {
					// With no data objects, a new eSignaXMLSign structure is built around the
					// data.
					structure = createESignaXMLSignStream(this.xmlSignData);
				}
			}

			//Cargamos el docuemnto modificado con los nuevos datos actualziados.
			this.signDoc = parseDocument(structure);

			this.signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();
			this.signatureMethodUri = XMLDSigUtils.getSignatureMethodNamespace(this.signatureDigestAlgorithm);
			this.xmlSignature = new XMLSignature(this.signDoc, "#", this.signatureMethodUri);

			//IMPORTANTE: Se requiere el tag definido en el espacio de nombres para localizar
			//el objeto al que referencia la firma (signedProperties)
			this.xmlSignature.setXPathNamespaceContext("etsi", this.xadesNamespace);


		}
		catch (Exception e) {
			logger.errorWithTrace("Error durante la inicialización del documento a firmar ", e);
			throw new ESignFormatterException("Error durante la inicialización del documento a firmar ", e);
		}

		// The number of ds:Signature elements already in the document becomes the suffix N for
		// every id of the new signature: Signature-N, signingCertificate-N, signedProperties-N,
		// SIGN-ID-N and signatureValue-N. The XMLSignature built above is not yet attached, so it
		// is not counted. With two existing signatures, the new ids end in -2. The search runs at
		// any depth, so nested counter-signatures are counted too.
		this.signatureInfos = collectEnvelopedSignatures();

		if (this.signObj.isCounterSignature()) {
			// signatureInfos must be filled first, because the filter chooses among those
			// signatures.
			this.counterSignatureInfo = selectCounterSignatureTarget();
		}

		this.messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();

		this.signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();

		this.signatureMethodUri = XMLDSigUtils.getSignatureMethodNamespace(this.signatureDigestAlgorithm);

		try {
			// This runs after signatureInfos is filled and the XMLSignature exists, because it
			// reads both. Its certificate Reference enters SignedInfo before the references added
			// in buildDataToBeSigned, and SignedInfo keeps references in call order.
			addCertificateInfo();
		}
		catch (Exception e) {
			throw new ESignFormatterException("Error al establecer la información del certificado", e);
		}
	}

	/**
	 * Loads an existing signature file for the external-signature path. It fills signDocPath,
	 * signDoc, the toolbox, the certificate and the revocation lists that setExternalSignature
	 * reads, and leaves xmlSignature unset.
	 */
	public ESignaXMLSignatureFormatter(String signDocumentPath, String xadesVersion, X509Certificate certificate, List exceptions, List crls)
		throws Exception {

		try {
			this.signDocPath = signDocumentPath;
			FileInputStream signDocStream = new FileInputStream(signDocumentPath);
			try {
				this.signDoc = parseDocument(signDocStream);
			}
			finally {
				signDocStream.close();
			}
			this.xadesNamespace = XadesUtils.getNamespaceForXadesVersion(xadesVersion);
			this.signedPropertiesUri = XadesUtils.getSignedPropertiesURIForXadesVersion(xadesVersion);

			this.signatureInfos = collectEnvelopedSignatures();
			this.certificate = certificate;
			this.exceptions = exceptions;
			this.crls = crls;
			// A null or empty version means XAdES 1.3.2. Otherwise only "Xadesv122" and
			// "Xadesv132" are accepted.
			if (xadesVersion == null) {
				this.xadesToolbox = new XadesToolbox_V132(signDocumentPath);
			}
			else if (xadesVersion.isEmpty()) {
				this.xadesToolbox = new XadesToolbox_V132(signDocumentPath);
			}
			else if ((xadesVersion != null) && (!xadesVersion.isEmpty()) && (xadesVersion.equals("Xadesv122"))) {
				this.xadesToolbox = new XadesToolbox(signDocumentPath);
			}
			else if ((xadesVersion != null) && (!xadesVersion.isEmpty()) && (xadesVersion.equals("Xadesv132"))) {
				this.xadesToolbox = new XadesToolbox_V132(signDocumentPath);
			}
			else {
				throw new ESignFormatterException("Error, version de Xades " + xadesVersion + " no soportada ");
			}
		}
		catch (Exception e) {
			throw new Exception("[XadesFormatter] Error iniciando firma xades.", e);
		}
		catch (Throwable e) {
			logger.errorWithTrace("[XadesFormatter] Error iniciando firma xades.", e);
			throw new Exception(e);
		}

	}

	/**
	 * Este proceso lo lanza el invocador para generar el documento en formato compatible con las librerías de
	 * ESignaXadesFormatter. En esta fase se añaden los datos propios de la firma al documento sin firmar.
	 * 
	 * @throws ESignFormatterException
	 * @throws UntractableCapabilityException
	 */
	@Override
	public void buildDataToBeSigned()
		throws ESignFormatterException, UntractableCapabilityException {
		DataObjectFormatDefinition[] dataFormatDefinitions = null;

		try {
			//Marca la estructura donde se referencian los objetos firmados (en la estructura requerida por la librería Apache "XMLSignature")
			ObjectContainer objectContainer = new ObjectContainer(this.signDoc);
			// The ObjectContainer is attached now and filled below with the QualifyingProperties
			// returned by applySignedFormats.
			this.xmlSignature.appendObject(objectContainer);

			//Contrafirma
			if (this.signObj.isCounterSignature()) {
				// The CounterSignature element is created inside the target signature's
				// UnsignedSignatureProperties. The new signature element is then moved into it,
				// because appendChild detaches a node from its current place. Its first reference
				// points at the target's SignatureValue Id, with the CountersignedSignature type;
				// a counter-signature has no separate data reference.
				Node counterSignNode = createCounterSignatureElement();

				//Primero se mueve sobre la estructura en la que se aplica la contrafirma
				//el elemento de la firma base (en su totalidad)
				counterSignNode.appendChild(this.xmlSignature.getElement());


				//Se añade la referencia a la firma a la cual se esta procediendo
				//aplicar la contrafirma (unica por definicion Xades)
				this.xmlSignature.addDocument("#" + this.counterSignatureInfo.getSignatureValueId(), null, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256,
						null, "http://uri.etsi.org/01903#CountersignedSignature");

				// Both branches reference this signature's SignedProperties by the same Id,
				// "signedProperties-N". A counter-signature leaves dataFormatDefinitions null, and
				// null is passed on below.
				this.xmlSignature.addDocument("#signedProperties-" + this.signatureInfos.size(), null, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256,
						null, signedPropertiesUri);
			}
			else {
				this.xmlSignature.addDocument("#signedProperties-" + this.signatureInfos.size(), null, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256,
						null, signedPropertiesUri);

				String sId = "SIGN-ID-" + this.signatureInfos.size();
				String dataId = this.xmlSignData.getId();
				try {
					//Buscamos el elemento signatures; si no existe se crea
					Element docRootNode = this.signDoc.getDocumentElement();

					Element signatures = null;

					// The esigna prefix is resolved through a context element that maps it to the
					// ESignaXMLSign namespace. If no signatures element exists, a new one is created
					// and appended to the root.
					Element esignaContext = this.signDoc.createElementNS(null, "nsctx");
					esignaContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:esigna",
						"http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign");
					signatures = (Element) XPathAPI.selectSingleNode(docRootNode, "//esigna:signatures", esignaContext);
					if (signatures == null) {
						logger.debug("Elemento <signatures> no encontrado. Lo creamos");
						signatures = this.signDoc.createElementNS("http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign", "signatures");
						signatures.setPrefix("esigna");
						docRootNode.appendChild(signatures);
					}

					// Creamos el elemento signature con el id y el reference al elemento data.
					Element sign = createSignatureElement(signatures, sId, dataId);
					//Aqui el elemento padre es el esigna:signature.
					sign.appendChild(this.xmlSignature.getElement());
				}
				catch (Exception ex) {
					logger.errorWithTrace("Error, no se ha podido incluir la nueva firma ", ex);
				}

				//Añadimos la referencia a los datos firmados
				Transforms trans = new Transforms(this.signDoc);
				// The signed data is canonicalized without comments before digesting.
				trans.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);

				// Id of the data Reference added below; the first DataObjectFormat points to it.
				String signedDataFormatId = "refSignerDocument-Signature-" + this.signatureInfos.size();

				// This must equal the Reference Id given to the certificate reference in
				// addCertificateInfo, "refSigningCertificate-N". That reference is added only when
				// addCertificateToSignature is true.
				String certificateId = "refSigningCertificate-" + this.signatureInfos.size();

				// The data reference points at the Id of the BinaryBase64 element inside the data
				// object. It carries its own Id so that DataObjectFormat can refer to it.
				this.xmlSignature.addDocument("#" + this.xmlSignData.getSourceData().getBinaryBase64().getId(), trans,
						MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256, signedDataFormatId, null);

				dataFormatDefinitions = new DataObjectFormatDefinition[this.addCertificateToSignature ? 2 : 1];
				dataFormatDefinitions[0] = new DataObjectFormatDefinition(this.signObj.getXadesVersion());

				dataFormatDefinitions[0].setObjectReference("#" + signedDataFormatId);
				dataFormatDefinitions[0].setMimeType("text/xml");

				if (this.addCertificateToSignature) {
					dataFormatDefinitions[1] = new DataObjectFormatDefinition(this.signObj.getXadesVersion());
					dataFormatDefinitions[1].setObjectReference("#" + certificateId);
					dataFormatDefinitions[1].setMimeType("text/xml");
				}
			}

			//añadimos el elemento de QualifyingProperties
			if (this.signObj.getXadesVersion() == null) {
				this.xadesToolbox = new XadesToolbox_V132(this.signDoc);
			}
			else if (this.signObj.getXadesVersion().isEmpty()) {
				this.xadesToolbox = new XadesToolbox_V132(this.signDoc);
			}
			else if ((this.signObj.getXadesVersion() != null) && (!this.signObj.getXadesVersion().isEmpty())
				&& (this.signObj.getXadesVersion().equals("Xadesv122"))) {
				this.xadesToolbox = new XadesToolbox(this.signDoc);
			}
			else if ((this.signObj.getXadesVersion() != null) && (!this.signObj.getXadesVersion().isEmpty())
				&& (this.signObj.getXadesVersion().equals("Xadesv132"))) {
				this.xadesToolbox = new XadesToolbox_V132(this.signDoc);
			}
			else {
				throw new ESignFormatterException("Error, version de Xades " + this.signObj.getXadesVersion() + " no soportada ");
			}

			//Construimos la cadena de certificados comenzando por el certificado firmante
			X509Certificate[] verifiedChain = this.signObj.getCertificateChain();

			X509Certificate[] x509chain = null;
			if ((verifiedChain != null) && (verifiedChain.length > 0)) {
				List<X509Certificate> tempList = new ArrayList<X509Certificate>(verifiedChain.length + 1);

				//El certificado firmante se añade al inicio de la lista agrupada
				tempList.add(this.signObj.signingCertificate);

				tempList.addAll(Arrays.asList(verifiedChain));
				x509chain = new X509Certificate[tempList.size()];
				tempList.toArray(x509chain);
			}
			else {
				//Solo el certificado del firmante en formato X509 
				x509chain = new X509Certificate[1];
				x509chain[0] = this.signObj.signingCertificate;
			}

			//Obtenemos las localizaciones donde se pueden recuperar los certificados de la cadena de firma
			String[] x509chainUri = resolveCertificateUris(this.signObj.getSigningCertificatesURI(), this.signObj.isCheckCertificateURI(),
				this.signObj.isSaveRelativeLocalUri(), this.signObj.getSignatureDestinationPath(), x509chain);

			if (this.signObj.isCounterSignature()) {
				objectContainer.appendChild(this.xadesToolbox.applySignedFormats(this.signObj, null, String.valueOf(this.signatureInfos.size()), x509chainUri,
					this.signObj.getSignatureproductionPlace(), this.signObj.getSignerRoles(), dataFormatDefinitions));
			}
			else {
				objectContainer.appendChild(this.xadesToolbox.applySignedFormats(this.signObj, null, String.valueOf(this.signatureInfos.size()), x509chainUri,
					this.signObj.getSignatureproductionPlace(), this.signObj.getSignerRoles(), dataFormatDefinitions));

				//En una firma enveloped embebida se referencia el valor de la firma anterior
				if (this.signObj.isEnveloped() && this.signObj.getEnvelopedEmbedded() && this.signatureInfos.size() > 0) {
					// For example, with three existing signatures the new one references
					// "#signatureValue-2". That is the Id sign() gave to the previous signature's
					// SignatureValue.
					this.xmlSignature.addDocument("#signatureValue-" + (this.signatureInfos.size() - 1), null,
							MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256);
				}
			}

		}
		catch (XMLSignatureException ex) {
			throw new ESignFormatterException("Error al construir el formato del documeto firmado ", ex);
		}
		catch (Exception ex) {

			logger.errorWithTrace("Error durante la construcción de la firma ", ex);
			throw new ESignFormatterException("Error durante la construcción de la firma ", ex);
		}
	}

	@Override
	public byte[] getHashSignedInfo(Key signingKey)
		throws ESignFormatterException {
		return computeSignedInfoHash(signingKey);
	}

	//recuperamos el hash de SignedInfo incluido en la firma    
	private byte[] computeSignedInfoHash(Key signingKey)
		throws ESignFormatterException {
		byte[] hashData = null;

		try {
			hashData = XMLSignatureExtensions.getSigHash(xmlSignature, signingKey);
		}
		catch (Exception e) {
			throw new ESignFormatterException("Error recuperando hash del Signed Info: " + e.getMessage(), e);
		}

		return hashData;
	}

	/**
	 *
	 * @param signatureValue
	 * @throws ESignFormatterException
	 */
	@Override
	public void setExternalSignature(byte[] signatureValue)
		throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setExternalSignature(byte[] signatureValue, String subFormats, boolean verifySignedValue, String timeStampingServer,
		String timeStampingUsername, String timeStampingPassword)
		throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Aplica la firma creada externamente (por un HSM o componente seguro de firma) y completa los subformatos
	 * necesarios para el documento (sellado de tiempo, referencias complementarias)
	 * 
	 * @param signatureValue
	 * @param subFormats
	 * @param verifySignedValue
	 * @param timeStampingServer
	 * @param timeStampingUsername
	 * @param timeStampingPassword
	 * @param ts_certificate
	 * @param tsaPath
	 * @param tsaPassword
	 * @throws ESignFormatterException
	 */
	@Override
	public void setExternalSignature(byte[] signatureValue, String subFormats, boolean verifySignedValue, String timeStampingServer,
		String timeStampingUsername, String timeStampingPassword, byte[] ts_certificate, String tsaPath, String tsaPassword)
		throws ESignFormatterException {
		// These flags come from static ESign fields shared by every call, not from the request.
		boolean verifyTimestampCounterSignatures = ESign.forceVerifyTimeStamp;
		boolean addSignatureTsValidationData = ESign.forceAddSignatureTimeStampValidationData;

		String signValueId = null;
		try {
			signValueId = findSignatureValueIdToComplete();

			this.signDoc = applyExternalSignatureValue(this.signDoc, signValueId, signatureValue);

			//Se carga la información de la firma generada
			this.xadesToolbox.signatureDocument = this.signDoc;
			// Signature Id and SignatureValue Id both come from the same pending signature.
			this.xadesToolbox.setSignatureId(findSignatureIdToComplete());
			this.xadesToolbox.setSignatureValueId(signValueId);

			//Se completan los parámetros de verificación para la firma generada
			X509Certificate certificate = this.certificate;
			List exceptions = this.exceptions;
			List crls = this.crls;

			// The default is the last signature, replaced by the position whose value Id matches.
			// For example, three signatures with the pending one second give index 1. With no
			// signatures at all, the default is -1.
			int signatureValueIndex = this.signatureInfos.size() - 1;
			for (int i = 0; i < this.signatureInfos.size(); i++) {
				if (this.signatureInfos.get(i).getSignatureValueId().equals(signValueId)) {
					signatureValueIndex = i;
					break;
				}
			}

			this.xadesToolbox.applySubformats(subFormats, verifySignedValue, timeStampingServer, timeStampingUsername, timeStampingPassword,
				ts_certificate, tsaPath, tsaPassword, verifyTimestampCounterSignatures, certificate, exceptions, crls, null, null, false, null, null,
				false, signatureValueIndex, addSignatureTsValidationData);

			//Guardamos cambios en el mismo archivo
			InputStream inputStream = new ByteArrayInputStream(getSignedDocBytes());
			// The completed document overwrites the file it was loaded from.
			FileToolbox.saveToFile(inputStream, this.signDocPath);

		}
		catch (Exception e) {
			logger.errorWithTrace("Error al incluir la firma externa ", e);
			throw new ESignFormatterException("Error al incluir la firma externa ", e);
		}

	}

	/**
	 * Aplica la firma creada externamente (por un HSM o componente seguro de firma) y completa los subformatos
	 * necesarios para el documento (sellado de tiempo, referencias complementarias)
	 * 
	 * @param signatureValue
	 * @param subFormats
	 * @param signatureAlgorithm
	 * @param verifySignedValue
	 * @param timeStampingServer
	 * @param timeStampingUsername
	 * @param timeStampingPassword
	 * @param timeStampingCert
	 * @param timeStampingJksPath
	 * @param timeStampingJksPassword
	 * @param verifyTimestampCounterSignatures
	 * @param certificate
	 * @param exceptions
	 * @param crls
	 * @param signatureValueIndex
	 * @param forceAddSignatureTimeStampValidationData
	 * @throws ESignFormatterException
	 */
	@Override
	public void setExternalSignature(byte[] signatureValue, String subFormats, String signatureAlgorithm, boolean verifySignedValue,
		String timeStampingServer, String timeStampingUsername, String timeStampingPassword, byte[] timeStampingCert, String timeStampingJksPath,
		String timeStampingJksPassword, boolean verifyTimestampCounterSignatures, X509Certificate certificate, List exceptions, List crls,
		int signatureValueIndex, boolean forceAddSignatureTimeStampValidationData)
		throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Aplica la firma creada externamente (por un HSM o componente seguro de firma) y completa los subformatos
	 * necesarios para el documento (sellado de tiempo, referencias complementarias)
	 * 
	 * @param signatureValue
	 * @param subFormats
	 * @param verifySignedValue
	 * @param timeStampingServer
	 * @param timeStampingUsername
	 * @param timeStampingPassword
	 * @param timeStampingCert
	 * @param timeStampingJksPath
	 * @param timeStampingJksPassword
	 * @param verifyTimestampCounterSignatures
	 * @throws ESignFormatterException
	 */
	@Override
	public void setExternalSignature(byte[] signatureValue, String subFormats, boolean verifySignedValue, String timeStampingServer,
		String timeStampingUsername, String timeStampingPassword, byte[] timeStampingCert, String timeStampingJksPath, String timeStampingJksPassword,
		boolean verifyTimestampCounterSignatures)
		throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Aplica la firma creada externamente (por un HSM o componente seguro de firma) y completa los subformatos
	 * necesarios para el documento (sellado de tiempo, referencias complementarias)
	 * 
	 * @param signatureValue
	 * @param subFormats
	 * @param signatureAlgorithm
	 * @param verifySignedValue
	 * @param timeStampingServer
	 * @param timeStampingUsername
	 * @param timeStampingPassword
	 * @param timeStampingCert
	 * @param timeStampingJksPath
	 * @param timeStampingJksPassword
	 * @param certificate
	 * @param exceptions
	 * @param crls
	 * @param signatureValueIndex
	 * @throws ESignFormatterException
	 */
	@Override
	public void setExternalSignature(byte[] signatureValue, String subFormats, String signatureAlgorithm, boolean verifySignedValue,
		String timeStampingServer, String timeStampingUsername, String timeStampingPassword, byte[] timeStampingCert, String timeStampingJksPath,
		String timeStampingJksPassword, X509Certificate certificate, List exceptions, List crls, int signatureValueIndex)
		throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Aplica la firma creada externamente (por un HSM o componente seguro de firma) y completa los subformatos
	 * necesarios para el documento (sellado de tiempo, referencias complementarias)
	 * 
	 * @param signatureValue
	 * @param subFormats
	 * @param signatureAlgorithm
	 * @param verifySignedValue
	 * @param timeStampingServer
	 * @param timeStampingUsername
	 * @param timeStampingPassword
	 * @param timeStampingCert
	 * @param timeStampingJksPath
	 * @param timeStampingJksPassword
	 * @param verifyTimestampCounterSignatures
	 * @param certificate
	 * @param exceptions
	 * @param crls
	 * @param signatureValueIndex
	 * @throws ESignFormatterException
	 */
	@Override
	public void setExternalSignature(byte[] signatureValue, String subFormats, String signatureAlgorithm, boolean verifySignedValue,
		String timeStampingServer, String timeStampingUsername, String timeStampingPassword, byte[] timeStampingCert, String timeStampingJksPath,
		String timeStampingJksPassword, boolean verifyTimestampCounterSignatures, X509Certificate certificate, List exceptions, List crls,
		int signatureValueIndex)
		throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Recupera la información de todas las firmas ds:Signature presentes en el documento.
	 *
	 * @return
	 */
	private List<SignatureInfoObject> collectEnvelopedSignatures() {

		List<SignatureInfoObject> retVal = null;
		org.w3c.dom.Element nscontext = null;
		CachedXPathAPI xpathAPI = null;
		org.w3c.dom.NodeList firmaList = null;

		try {
			//Obtenemos todos los elementos Signature del documento
			nscontext = signDoc.createElementNS(null, "nsctx");
			// The context element is never attached to the document; it only maps the ds prefix
			// for the XPath search.
			nscontext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", org.apache.xml.security.utils.Constants.SignatureSpecNS);

			xpathAPI = new CachedXPathAPI();

			String searchFirmas = "//ds:Signature";
			firmaList = xpathAPI.selectNodeList(signDoc, searchFirmas, nscontext);

			//Procedemos a parsear cada una de las firmas encontradas.
			retVal = new ArrayList<SignatureInfoObject>();
			for (int i = 0; i < firmaList.getLength(); i++) {
				SignatureInfoObject signatureInfo = parseSignatureInfo(firmaList.item(i));
				retVal.add(signatureInfo);
			}

		}
		catch (Exception e) {
			logger.errorWithTrace("Error, no se han podido recuperar las posibles firmas enveloped ", e);
		}
		// On any failure the error is logged and null is returned, not an empty list.
		return retVal;
	}

	/**
	 * 
	 * @param structure
	 * @return
	 */
	private static Document parseDocument(final InputStream structure)
		throws ESignFormatterException {
		Document retVal = null;
		DocumentBuilderFactory dbf = null;
		DocumentBuilder builder = null;

		try {
			dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed because getLocalName returns null in a
			// non-namespace-aware DOM, and every element match in this class compares local names.
			// The prefixed XPath searches need it too.
			dbf.setNamespaceAware(true);
			//Se desactiva la resolución de entidades externas
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			builder = dbf.newDocumentBuilder();
			retVal = builder.parse(structure);
		}
		catch (Exception ex) {

			throw new ESignFormatterException("Error, no se ha podido parsear el documento ", ex);
		}
		return retVal;
	}

	/**
	 * Incluye la información propia del firmante en el objeto de firma
	 */
	@Override
	public void addCertificateInfo()
		throws Exception {
		RSAKeyValue keyValue = null;
		PublicKey publicKey = null;

		try {
			//incluir el certificado del firmante en keyinfo  
			if (this.signObj.signingCertificate == null) {
				logger.error("Error, no se ha establecido el certificado firmante");
				throw new ESignFormatterException("Error, no se ha establecido el certificado firmante ");
			}
			publicKey = this.signObj.signingCertificate.getPublicKey();
			// RSAKeyValue is built straight from the public key, so the signing certificate must
			// hold an RSA key.
			keyValue = new RSAKeyValue(signDoc, publicKey);

			// In a counter-signature the certificate reference is always added, without an Id and
			// with the library's default digest. Otherwise it is added only when
			// addCertificateToSignature is set, using SHA-1 and the Id refSigningCertificate-N.
			if (this.signObj.isCounterSignature()) {
				//<Signature Id="Signature-N">
				this.xmlSignature.setId("Signature-" + this.signatureInfos.size());

				//Añadir información del certificado del firmante.
				this.xmlSignature.addKeyInfo(this.signObj.signingCertificate);
				this.xmlSignature.getKeyInfo().add(keyValue);

				//<ds:KeyInfo Id="signingCertificate-N">
				this.xmlSignature.getKeyInfo().setId("signingCertificate-" + this.signatureInfos.size());

				this.xmlSignature.addDocument("#signingCertificate-" + this.signatureInfos.size());

				//<ds:SignedInfo Id="Signature-SignedInfo-N">
				this.xmlSignature.getSignedInfo().setId("Signature-SignedInfo-" + this.signatureInfos.size());
			}
			else {
				//<Signature Id="Signature-N">
				this.xmlSignature.setId("Signature-" + this.signatureInfos.size());

				//Añadir información del certificado del firmante.
				this.xmlSignature.addKeyInfo(this.signObj.signingCertificate);
				this.xmlSignature.getKeyInfo().add(keyValue);

				//<ds:KeyInfo Id="signingCertificate-N">
				this.xmlSignature.getKeyInfo().setId("signingCertificate-" + this.signatureInfos.size());

				if (this.addCertificateToSignature) {
					this.xmlSignature.addDocument("#signingCertificate-" + this.signatureInfos.size(), null, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA1, "refSigningCertificate-" + this.signatureInfos.size(), null);
				}
				//<ds:SignedInfo Id="Signature-SignedInfo-N">
				this.xmlSignature.getSignedInfo().setId("Signature-SignedInfo-" + this.signatureInfos.size());
			}
		}
		catch (Exception e) {
			logger.errorWithTrace("Error, no se ha podido incluir la información del firmante ", e);
			throw e;
		}
	}

	/**
	 *
	 * @param node
	 * @param signId
	 * @param dataId
	 * @return
	 */
	private Element createSignatureElement(Element node, String signId, String dataId) {
		Element retVal = null;
		try {
			retVal = this.signDoc.createElementNS("http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign", "signature");
			retVal.setPrefix("esigna");

			// The element's id is SIGN-ID-N, and refData links it to the Id of the esigna data
			// element.
			retVal.setAttributeNS(null, "id", signId);
			retVal.setAttributeNS(null, "refData", dataId);

			node.appendChild(retVal);
		}
		catch (Exception ex) {
			logger.errorWithTrace("Error al crear el elemento signature ", ex);
		}
		return retVal;
	}

	/**
	 *
	 * @param certificates
	 * @param checkURI
	 * @param saveURI
	 * @param signatureDestinationPath
	 * @param verifiedChain
	 * @return
	 * @throws Exception
	 */
	private static String[] resolveCertificateUris(final URI[] certificates, boolean checkURI, boolean saveURI, String signatureDestinationPath,
		X509Certificate[] verifiedChain)
		throws Exception {
		String[] retVal = null;
		URI signatureUri = null;

		try {
			// Base location: the temp directory when no destination is given; the parent directory
			// when the destination is an existing file; otherwise the destination itself, taken as
			// a directory.
			if ((signatureDestinationPath == null) || (signatureDestinationPath.equals(""))) {
				signatureUri = new File(FileToolbox.getTempDirectory()).toURI();
			}
			else {
				if (new File(signatureDestinationPath).isFile()) {
					signatureUri = new File(signatureDestinationPath).getParentFile().toURI();
				}
				else {
					signatureUri = new File(signatureDestinationPath).toURI();
				}
			}

			if (certificates != null && certificates.length > 0) {
				retVal = new String[certificates.length];
				for (int i = 0; i < certificates.length; i++) {
					// A null URI is skipped and leaves a null entry at the same position in the
					// result.
					if (certificates[i] != null) {
						retVal[i] = certificates[i].toString();

						// Certificates are written to disk only when saveURI is set and the base
						// location uses the file-system scheme. An absolute URI is written to its
						// own path. A relative one is placed under the parent of
						// signatureDestinationPath, and missing directories are created.
						if (saveURI && signatureUri.getScheme() != null && signatureUri.getScheme().equals(UriToolbox.URI_SCHEME_FILESYSTEM)) {
							// verifiedChain is indexed by the URI position, so when saving, the
							// URI array may not be longer than the chain.
							if (certificates[i].isAbsolute()) {
								//Guardar el certificado firmante segun el path del URI del certificado
								//con la version codificada del X509
								FileToolbox.saveToFile(UriToolbox.translateUriToFilename(certificates[i].toString()), verifiedChain[i].getEncoded());
							}
							else {
								//Guardar el certificado firmane segun el path relativo indicado en la localizacion de la firma

								String reference = new File(signatureDestinationPath).getParent().concat(File.separator).concat(certificates[i].toString());

								File aux = new File(reference).getParentFile();
								aux.mkdirs();

								//Guardar el certificado X509 en el path correspondiente al archivo referenciado por la firma
								FileToolbox.saveToFile(reference, verifiedChain[i].getEncoded());
							}
						}

						if (checkURI) {
							if (certificates[i].isAbsolute()) {
								if (!UriToolbox.checkResolve(certificates[i])) {
									throw new Exception("[getCertificateChainURI] Error, la uri a resolver no existe.");
								}
							}
							else {
								//Comprobar ruta relativa al archivo destino
								String reference = new File(signatureDestinationPath).getParent().concat(File.separator).concat(certificates[i].toString());

								if (!UriToolbox.checkResolve(new File(reference).toURI())) {
									throw new Exception("[getCertificateChainURI] Error, la uri a resolver no existe.");
								}
							}
						}
					}
					else {
						logger.warn("[getCertificateChainURI] Error, la uri a comprobar es nula. Comprobar a false");
					}
				}
			}
			else {
				// With no URIs the result is null; only checkURI turns that case into an error.
				if (checkURI) {
					throw new Exception("[getCertificateChainURI] Error, URI's a comprobar nulas.");
				}
			}
		}
		catch (Exception ex) {
			logger.error("[getCertificateChainURI] Error recuperando cadena de certificacion " + ex.getMessage());
			throw ex;
		}
		return retVal;
	}

	/**
	 * Realiza la firma del archivo seleccionado
	 * 
	 * @param privateKey clave privada firmante
	 */
	@Override
	public void sign(PrivateKey privateKey)
		throws ESignFormatterException {

		try {
			//Se verfica si se especifica o no la solicitud de timestamping de la firma
			boolean timeStampingRequired = this.signObj.isTimeStampingRequired();

			//realizar la firma XAdES
			this.xmlSignature.sign(privateKey);

			// The toolbox is rebuilt over the signed document, so the subformat steps below see
			// the filled SignatureValue.
			if (this.signObj.getXadesVersion() == null) {
				this.xadesToolbox = new XadesToolbox_V132(this.xmlSignature.getDocument());
			}
			else if (this.signObj.getXadesVersion().equals("")) {
				this.xadesToolbox = new XadesToolbox_V132(this.xmlSignature.getDocument());
			}
			else if ((this.signObj.getXadesVersion() != null) && (!this.signObj.getXadesVersion().equals("")) && (this.signObj.getXadesVersion()
				.equals("Xadesv122"))) {
				this.xadesToolbox = new XadesToolbox(this.xmlSignature.getDocument());
			}
			else if ((this.signObj.getXadesVersion() != null) && (!this.signObj.getXadesVersion().equals("")) && (this.signObj.getXadesVersion()
				.equals("Xadesv132"))) {
				this.xadesToolbox = new XadesToolbox_V132(this.xmlSignature.getDocument());
			}
			else {
				throw new ESignFormatterException("Error, version de Xades " + this.signObj.getXadesVersion() + " no soportada ");
			}

			// N stays the signature count taken at construction, matching the ids already
			// assigned.
			int signatureNum = this.signatureInfos.size();
			//incluimos el signatureValue
			this.xadesToolbox.addSignatureValueId(this.xmlSignature.getId(), "signatureValue-" + this.signatureInfos.size());
			this.xadesToolbox.setSignatureValueId("signatureValue-" + this.signatureInfos.size());

			//Completar formato segun el tipo de subformato definido en el objeto de firma
			this.xadesToolbox.applySubformats(this.signObj.getSignatureSubformat(), timeStampingRequired, this.signObj.getTSAAuthority(),
				this.signObj.getTimestampUser(), this.signObj.getTimestampPassword(), this.signObj.getTimestampCertIn(), this.signObj.getTimestampJksPath(),
				this.signObj.getTimestampJksPassword(), this.signObj.signingCertificate, new ArrayList(this.signObj.getVerifiedCertificateChain()),
				new ArrayList(this.signObj.getVerifiedCRLs()), null, null, false, null, signatureNum);

			//Actualizamos la estructura con todos los cambios realizados
			this.signDoc = this.xadesToolbox.getSignDocument();

		}
		catch (TransformerException ex) {

			logger.errorWithTrace("Error durante la firma del documento ", ex);
			throw new ESignFormatterException("Error durante la firma del documento ", ex);
		}
		catch (XMLSignatureException ex) {
			logger.error("Error durante la firma del documento ", ex);
			throw new ESignFormatterException("Error durante la firma del documento ", ex);
		}
		catch (TSPExecutionException ex) {
			throw new ESignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.", ex.getCode(), ex);
		}
		catch (Exception ex) {
			logger.errorWithTrace("Error durante la firma del documento ", ex);
			throw new ESignFormatterException("Error durante la firma del documento ", ex);
		}
	}

	/**
	 * Construye la estructura del elemento eSignaXMLSign inicial con el objeto data que contiene los datos a firmar.
	 * 
	 * @param xmlSignData Objeto Data que contiene los datos
	 * 
	 * @return Devuelve un inputStream con la estructura XML.
	 */
	private static InputStream createESignaXMLSignStream(Data xmlSignData) {
		InputStream retVal = null;
		try {
			retVal = ESignaXMLSignObjectManager.createESignaXMLSign(xmlSignData);
		}
		catch (Exception e) {
			logger.errorWithTrace("Error no se ha podido crear la estructura eSignaXMLSign ", e);
		}

		return retVal;
	}

	/**
	 * Esta funcion añade un objeto Data a la estructura eSignsXMLSign si no existe ya en ella.
	 * 
	 * @param fileContent
	 * @param xmlSignData
	 * 
	 * @return
	 */
	private static InputStream addDataToStructure(final byte[] fileContent, Data xmlSignData) {
		InputStream retVal = null;
		Document currentData = null;
		try {

			//parseamos primero la estructura actual para identificar
			//si ya añadimos el objeto data a la estructura
			currentData = ESignaXMLSignObjectManager.parseESignaXMLSign(fileContent);

			//si ya incluimos el objeto data en el pasado (xmlSignData.getId) no volvemos a añadirlo
			if (ESignaXMLSignObjectManager.existsESignaXMLSignId(currentData, xmlSignData.getId())) {
				retVal = new ByteArrayInputStream(fileContent);
			}
			else {
				retVal = ESignaXMLSignObjectManager.addData(currentData, xmlSignData);
			}
		}
		catch (Exception e) {
			logger.errorWithTrace("Error no se ha podido incluir el objeto Data a la estructura", e);
		}

		return retVal;
	}

	/**
	 * Returns the signed doc as a byte array
	 * 
	 * @return la firma para el documento seleccionado
	 */
	@Override
	public byte[] getSignedDocBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Passing true puts an XML declaration before the serialized document.
		XMLUtils.outputDOM(this.signDoc, baos, true);
		return baos.toByteArray();
	}

	/**
	 * Crea el nodo CounterSignature dentro de la firma que se va a contrafirmar.
	 * 
	 * @return el nuevo nodo generado para la contrafirma
	 */
	private Node createCounterSignatureElement()
		throws ESignFormatterException {
		Node retVal = null;
		Node sourceSign = null;
		Node xadesQualifying = null;
		try {
			//Localizamos el nodo QualfyingProperties de la firma marcada para contrafirmar
			sourceSign = findQualifyingProperties(this.counterSignatureInfo.getSignatureId());

			//Localizamos el nodo UnsignedProperties
			xadesQualifying = findUnsignedProperties(sourceSign);

			//En el caso de no existir el elemento UnsignedProperties todavía
			//se necesita añadir en esta ruta de localización
			if (xadesQualifying == null) {
				// Despite its name, this node is the UnsignedProperties element.
				Node signedSignatureProperties = signDoc.createElementNS(this.xadesNamespace, "UnsignedProperties");
				signedSignatureProperties.setPrefix("etsi");

				Node unsignedSignatureProperties = signDoc.createElementNS(this.xadesNamespace, "UnsignedSignatureProperties");
				unsignedSignatureProperties.setPrefix("etsi");

				//Por último se construye el elemento de contrafirma
				//con la información pertinente para después ser rellenado
				retVal = signDoc.createElementNS(this.xadesNamespace, "CounterSignature");
				retVal.setPrefix("etsi");

				unsignedSignatureProperties.appendChild(retVal);

				signedSignatureProperties.appendChild(unsignedSignatureProperties);
				// The new UnsignedProperties is appended after SignedProperties, the order XAdES
				// requires inside QualifyingProperties.
				sourceSign.appendChild(signedSignatureProperties);

			}
			else {
				//Se localiza el nodo UnsignedSignatureProperties para añadir las propias de la nueva contrafirma
				Node unsignedSignatureProperties = findUnsignedSignatureProperties(xadesQualifying);

				// If UnsignedProperties exists without UnsignedSignatureProperties, the latter is
				// created. The new CounterSignature is always appended last among its siblings.
				if (unsignedSignatureProperties == null) {
					//Si no existe se añade el elemento UnsignedSignatureProperties
					//al conjunto de UnsignedProperties
					unsignedSignatureProperties = signDoc.createElementNS(this.xadesNamespace, "UnsignedSignatureProperties");
					unsignedSignatureProperties.setPrefix("etsi");
					xadesQualifying.appendChild(unsignedSignatureProperties);
				}

				retVal = signDoc.createElementNS(this.xadesNamespace, "CounterSignature");
				retVal.setPrefix("etsi");

				unsignedSignatureProperties.appendChild(retVal);
			}
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error, no se ha podido crear correctamente el nodo CounterSignature", ex);
		}

		return retVal;
	}

	/**
	 * Localiza el elemento UnsignedSignatureProperties hijo del nodo UnsignedProperties indicado.
	 * 
	 * @param qualifyingNode
	 * 
	 * @return
	 */
	private static Node findUnsignedSignatureProperties(Node qualifyingNode)
		throws ESignFormatterException {
		Node retVal = null;
		NodeList children = null;

		try {
			children = qualifyingNode.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
					&& (children.item(i).getLocalName() != null)
					&& (children.item(i).getLocalName()
						.equals("UnsignedSignatureProperties"))) {
					retVal = children.item(i);
					break;
				}
			}

		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error, no se ha podido recuperar/crear el nodo UnsignedSignatureProperties", ex);
		}
		return retVal;
	}

	/**
	 * Selecciona la firma a contrafirmar según el "CounterSignatureFilter"
	 * 
	 * @return Devuelve un nuevo objeto SignatureInfoObject que contiene la información básica de la firma.
	 */
	private SignatureInfoObject selectCounterSignatureTarget()
		throws ESignFormatterException {
		SignatureInfoObject retVal = null;
		CounterSignatureFilter filter = null;

		try {
			filter = this.signObj.getCounterSignatureFilter();
			//Filtro por defecto
			if (filter == null) {
				// A default CounterSignatureFilter is used when the request gives none.
				filter = new CounterSignatureFilter();
			}

			retVal = filter.getCounterSignatureId(this.signatureInfos);
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error durante la comprobación de la firma a contrafirmar", ex);
		}

		return retVal;
	}

	/**
	 * Genera un nuevo Pojo para almacenar los principales datos de una firma XAdES
	 * 
	 * @param signatureNode
	 * 
	 * @return Devuelve la información de la firma
	 */
	private SignatureInfoObject parseSignatureInfo(Node signatureNode)
		throws ESignFormatterException {
		SignatureInfoObject retVal = null;
		String signatureValueId = null;
		NamedNodeMap attr = null;
		X509Certificate certificate = null;
		Date signingDate = null;
		NodeList children = null;
		String signatureId = null;
		String signatureValue = null;

		try {
			attr = signatureNode.getAttributes();
			// Every ds:Signature must carry an Id attribute. A missing one raises an exception
			// here, which makes collectEnvelopedSignatures log the error and return null for the
			// whole document.
			signatureId = attr.getNamedItem("Id")
				.getNodeValue();

			//Proceder a recuperar la lista de nodos acorde con los datos de la firma
			children = signatureNode.getChildNodes();

			// Only direct children of the Signature are read. When an element kind repeats, the
			// last occurrence wins.
			for (int i = 0; i < children.getLength(); i++) {
				//Obtenemos el elemento Id del signatureValue
				if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
					&& (children.item(i).getLocalName() != null)
					&& (children.item(i).getLocalName()
						.equals("SignatureValue"))) {
					signatureValueId = parseSignatureValueId(children.item(i));
					signatureValue = parseSignatureValue(children.item(i));
				}

				//Recuperamos el certificado del firmante
				if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
					&& (children.item(i).getLocalName() != null)
					&& (children.item(i).getLocalName()
						.equals("KeyInfo"))) {
					certificate = parseCertificate(children.item(i));
				}

				//Recuperamos la fecha de firma desde el Object
				if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
					&& (children.item(i).getLocalName() != null)
					&& (children.item(i).getLocalName().equals("Object"))) {
					signingDate = parseSigningTime(children.item(i));
				}
			}
			retVal = new SignatureInfoObject(signatureId, signatureValueId, signatureValue, null, signingDate, certificate);
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error durante la creación del objeto SignatureInfoObject", ex);
		}

		return retVal;
	}

	/**
	 * 
	 * Obtiene el elemento X509Certificate y retorna el objeto X509Certficate a partir del mismo
	 * 
	 * @param signatureKeyInfoNode
	 * 
	 * @return Devuelve un objeto X509 representando al certificado del firmante
	 */
	private static X509Certificate parseCertificate(Node signatureKeyInfoNode)
		throws ESignFormatterException {
		X509Certificate retVal = null;
		NodeList children = null;
		NodeList children2 = null;

		try {
			children = signatureKeyInfoNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
					&& (children.item(i).getLocalName() != null)
					&& (children.item(i).getLocalName()
						.equals("X509Data"))) {
					children2 = children.item(i).getChildNodes();
					for (int z = 0; z < children2.getLength(); z++) {
						// Each matching X509Certificate overwrites the previous one, so the last
						// in document order is returned.
						if ((children2.item(z).getNodeType() == Node.ELEMENT_NODE)
							&& (children2.item(z).getLocalName() != null)
							&& (children2.item(z).getLocalName()
								.equals("X509Certificate"))) {
							Object ciertificadoStream = children2.item(z)
								.getTextContent()
								.getBytes();
							retVal = ClientCertificate.generateCertificate(new ByteArrayInputStream((byte[]) ciertificadoStream));
						}
					}
				}
			}
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error al obtener el certificado del elemento X509Certificate ", ex);
		}
		return retVal;
	}

	/**
	 * 
	 * @param signatureValueNode
	 * 
	 * @return
	 */
	private static String parseSignatureValueId(Node signatureValueNode)
		throws ESignFormatterException {
		String retVal = null;

		try {
			if (signatureValueNode.getAttributes()
				.getNamedItem("Id") != null) {
				retVal = signatureValueNode.getAttributes()
					.getNamedItem("Id")
					.getNodeValue();
			}
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error al obtener el identificador del elemento SignatureValue ", ex);
		}

		return retVal;
	}

	/**
	 * 
	 * @param signatureValueNode
	 * 
	 * @return
	 */
	private static String parseSignatureValue(Node signatureValueNode)
		throws ESignFormatterException {
		String retVal = null;

		try {
			retVal = signatureValueNode.getTextContent();
		}
		catch (Exception ex) {

			throw new ESignFormatterException("Error al obtener el valor del elemento SignatureValue ", ex);
		}

		return retVal;
	}

	/**
	 * 
	 * @param signatureValueNode
	 * 
	 * @return
	 */
	private static Date parseSigningTime(Node signatureValueNode)
		throws ESignFormatterException {
		Date retVal = null;
		NodeList children = null;
		NodeList children2 = null;
		NodeList children3 = null;
		NodeList children4 = null;

		try {
			// The walk goes Object, QualifyingProperties, SignedProperties,
			// SignedSignatureProperties, SigningTime, matching local names only, so it serves both
			// XAdES namespaces. If several SigningTime elements match, the last one wins; the
			// result is null when there is none.
			children = signatureValueNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
					&& (children.item(i).getLocalName() != null)
					&& (children.item(i).getLocalName()
						.equals("QualifyingProperties"))) {
					children2 = children.item(i).getChildNodes();
					for (int x = 0; x < children2.getLength(); x++) {
						if ((children2.item(x).getNodeType() == Node.ELEMENT_NODE)
							&& (children2.item(x).getLocalName() != null)
							&& (children2.item(x).getLocalName()
								.equals("SignedProperties"))) {
							children3 = children2.item(x).getChildNodes();
							for (int y = 0; y < children3.getLength(); y++) {
								if ((children3.item(y).getNodeType() == Node.ELEMENT_NODE)
									&& (children3.item(y)
										.getLocalName() != null)
									&& (children3.item(y)
										.getLocalName()
										.equals("SignedSignatureProperties"))) {
									children4 = children3.item(y).getChildNodes();
									for (int z = 0; z < children4.getLength(); z++) {
										if ((children4.item(z).getNodeType() == Node.ELEMENT_NODE)
											&& (children4.item(z)
												.getLocalName() != null)
											&& (children4.item(z).getLocalName().equals("SigningTime"))) {
											//Obtenemos la fecha desde el elemento SigningTime
											//de xades
											String signature = children4.item(z).getTextContent();
											//"2011-10-17T14:42:09.180+02:00"
											retVal = XmlStreamUtils.getDateFromXSDDateTime(signature, AppFormatter.DATETIME_FORMAT_XML_SCHEME,
												AppFormatter.DATETIME_FORMAT_XML_SCHEME2);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error al obtener la fecha de firma del elemento SignedSignatureProperties ", ex);
		}

		return retVal;
	}

	/**
	 * *
	 * 
	 * @param signatureId identificador del elemento Signature
	 * 
	 * @return devuelve el nodo asociado a la firma seleccionada
	 */
	private Node findQualifyingProperties(String signatureId)
		throws ESignFormatterException {
		Node retVal = null;
		boolean isFound = false;
		org.w3c.dom.Element nscontext = null;
		CachedXPathAPI xpathAPI = null;
		org.w3c.dom.NodeList firmaList = null;
		Node firmaNode = null;
		Node objectNode = null;
		NodeList children = null;
		NodeList children2 = null;
		String xPathQuery = null;

		try {
			//Buscamos el elemento Signature con el Id indicado
			nscontext = signDoc.createElementNS(null, "nsctx");
			nscontext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", org.apache.xml.security.utils.Constants.SignatureSpecNS);

			xpathAPI = new CachedXPathAPI();
			xPathQuery = "//ds:Signature[@Id='" + signatureId + "']";
			firmaList = xpathAPI.selectNodeList(signDoc, xPathQuery, nscontext);

			// Zero matches and several matches are both treated as failure.
			if ((firmaList == null) || (firmaList.getLength() != 1)) {
				throw new Exception("Error, no se ha podido obtener el objeto Signature con Id " + signatureId);
			}

			firmaNode = firmaList.item(0);

			children = firmaNode.getChildNodes();

			// Only Object elements that are direct children of the Signature are searched. The
			// first QualifyingProperties found is returned, or null if there is none.
			for (int i = 0; i < children.getLength(); i++) {
				//Buscamos el elemento QualifyingProperties dentro de los Object
				if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
					&& (children.item(i).getLocalName() != null)
					&& (children.item(i).getLocalName().equals("Object"))) {
					objectNode = children.item(i);

					children2 = objectNode.getChildNodes();
					for (int x = 0; x < children2.getLength(); x++) {
						if ((children2.item(x).getNodeType() == Node.ELEMENT_NODE)
							&& (children2.item(x).getLocalName() != null)
							&& (children2.item(x).getLocalName().equals("QualifyingProperties"))) {
							retVal = children2.item(x);
							//Finalizamos la localización del elemento
							isFound = true;
							break;
						}
					}
				}
				if (isFound) {
					break;
				}
			}
		}

		catch (Exception ex) {
			throw new ESignFormatterException("Error no se ha podido obtener el nodo QualifyingProperties "
				+ "asociado a la firma con Id " + signatureId, ex);
		}
		return retVal;
	}

	/**
	 * 
	 * @param qualifyingPropertiesNode
	 * 
	 * @return
	 */
	private static Node findUnsignedProperties(final Node qualifyingPropertiesNode)
		throws ESignFormatterException {
		Node retVal = null;
		NodeList children = null;

		try {
			children = qualifyingPropertiesNode.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
					&& (children.item(i).getLocalName() != null)
					&& (children.item(i).getLocalName()
						.equals("UnsignedProperties"))) {
					retVal = children.item(i);
					break;
				}
			}
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error no se ha podido obtener el nodo UnsignedProperties", ex);
		}
		return retVal;
	}

	private static Document applyExternalSignatureValue(Document modifiedDocument, String signatureValueId, byte[] signatureValue)
		throws ESignFormatterException {
		org.w3c.dom.Element nscontext = null;
		CachedXPathAPI xpathAPI = null;
		org.w3c.dom.NodeList firmaList = null;
		Node firmaNode = null;
		String xPathQuery = null;

		try {
			//Buscamos el elemento SignatureValue con el Id indicado
			nscontext = modifiedDocument.createElementNS(null, "nsctx");
			nscontext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", org.apache.xml.security.utils.Constants.SignatureSpecNS);

			xpathAPI = new CachedXPathAPI();
			xPathQuery = "//ds:SignatureValue[@Id='" + signatureValueId + "']";
			firmaList = xpathAPI.selectNodeList(modifiedDocument, xPathQuery, nscontext);

			if ((firmaList == null) || (firmaList.getLength() != 1)) {
				throw new Exception("No se ha podido encontrar el elemento SignatureValue con Id " + signatureValueId);
			}

			firmaNode = firmaList.item(0);

			//Equivalente al metodo SignatureValue.setBase64Value, pero sobre el elemento ya incluido
			String signatureValueBase64Encoded = Base64.encode(signatureValue);
			// This matches the library's line-broken Base64 form. A 256-byte RSA value encodes to
			// 344 characters, which is over 76, so it is wrapped in newlines unless line breaks
			// are ignored.
			if ((signatureValueBase64Encoded.length() > 76) && !XMLUtils.ignoreLineBreaks()) {
				signatureValueBase64Encoded = "\n" + signatureValueBase64Encoded + "\n";
			}
			Text t = modifiedDocument.createTextNode(signatureValueBase64Encoded);
			// The Base64 text is appended to the element's existing content, so the target
			// SignatureValue must be empty. The caller chooses it by exactly that condition.
			firmaNode.appendChild(t);
		}

		catch (Exception ex) {
			throw new ESignFormatterException("Error al incluir el valor de la firma externa ", ex);
		}

		return modifiedDocument;
	}

	private String findSignatureValueIdToComplete()
		throws ESignFormatterException {
		String retVal = null;

		try {
			for (SignatureInfoObject signatureInfo : this.signatureInfos) {
				// An empty SignatureValue marks a signature that is prepared but not yet signed.
				// The first such signature in document order is taken. findSignatureIdToComplete
				// applies the same test, so both methods pick the same signature. If none is
				// empty, null is returned.
				if (signatureInfo.getSignatureValue().isEmpty()) {
					retVal = signatureInfo.getSignatureValueId();
					break;
				}
			}
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error al obtener el identificador del SignatureValue a completar por la firma externa de las firmas existentes ", ex);
		}

		return retVal;
	}

	private String findSignatureIdToComplete()
		throws ESignFormatterException {
		String retVal = null;

		try {
			for (SignatureInfoObject signatureInfo : this.signatureInfos) {
				if (signatureInfo.getSignatureValue().isEmpty()) {
					retVal = signatureInfo.getSignatureId();
					break;
				}
			}
		}
		catch (Exception ex) {
			throw new ESignFormatterException("Error al obtener el identificador del SignatureValue a completar por la firma externa de las firmas existentes ", ex);
		}

		return retVal;
	}

	@Override
	public byte[] getSignatureValue()
		throws ESignFormatterException {
		byte[] retVal = null;
		try {
			//recuperamos el signatureValue.
			retVal = this.xmlSignature.getSignatureValue();
		}
		catch (Exception e) {
			throw new ESignFormatterException("Error no se ha podido obtener el valor de la firma", e);
		}
		return retVal;
	}

}
