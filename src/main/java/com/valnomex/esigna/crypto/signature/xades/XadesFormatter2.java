package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.StreamUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signer.api.ValueList;
import com.valnomex.esigna.crypto.signature.model.content.SignedContent;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyNotice;
import com.valnomex.esigna.crypto.signature.model.policy.details.SignaturePolicyId2;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;
import com.valnomex.esigna.crypto.signed.model.DocumentBundle;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.transform.TransformWorkerFactory;
import com.valnomex.esigna.crypto.signature.xades2.XadesUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TspClient;
import com.valnomex.esigna.io.DerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.CachedXPathAPI;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPResp;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XadesFormatter2 {

	private static final EsignaLogger log = EsignaLogger.getLogger2(XadesFormatter2.class.getName());

	protected CachedXPathAPI xpathApi = new CachedXPathAPI();

	private static String[] ID_ATTRIBUTES = new String[] { "Id", "id", "ID" };

	protected Document document = null;

	private String namespacePrefix = "etsi";

	protected String xadesNamespace = "http://uri.etsi.org/01903/v1.2.2#";

	private String signedPropertiesIdPrefix = "signedProperties-";

	private int archiveIndex = 0;

	protected int signatureIndex = 0;

	private String signatureValueId;

	protected String[] signatureIds = null;

	private String digestAlgorithmUri = "http://www.w3.org/2000/09/xmldsig#sha1";

	private byte[] canonicalSignatureValue = null;

	private String certPathIdPrefix = "CertPath";

	private String certRoleIdPrefix = "CertRole";

	private String crlIdPrefix = "CRL";

	private String ocspIdPrefix = "OCSP";

	public XadesFormatter2(Document document) {
		this.document = document;
	}

	public XadesFormatter2(XMLSignature signature) {
		this.document = signature.getDocument();
	}

	public final void setEnabled(boolean paramBoolean) {
	}

	public final void addSignatureValueId(int signatureValueIndex) {
		Element nsctx = null;
		NodeList signatures = null;
		Element xmlElement = null;

		try {
			this.archiveIndex = signatureValueIndex;

			nsctx = this.document.createElementNS(null, "nsctx");
			nsctx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

			CachedXPathAPI localXpathApi = new CachedXPathAPI();
			signatures = localXpathApi.selectNodeList(this.document, "//ds:SignatureValue", nsctx);

			if (signatures != null && signatures.getLength() > 1) {
				xmlElement = (Element) signatures.item(signatureValueIndex);
			} else {
				xmlElement = (Element) signatures.item(0);
			}
			Attr idAttribute = this.document.createAttributeNS(null, "Id");
			idAttribute.setValue("signatureValue-" + signatureValueIndex);
			xmlElement.setAttributeNodeNS(idAttribute);
		} catch (Exception ex) {
			log.error2("[XadesToolbox] [addSignatureID] ", ex);
		}

	}

	public final byte[] getCanonicalSignatureValue(int paramInt) {
		byte[] arrayOfByte = null;
		NodeList nodeList = null;
		Element element1 = null;
		try {
			Element element2 = this.document.createElementNS(null, "nsctx");
			element2.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			CachedXPathAPI localXpathApi = new CachedXPathAPI();
			nodeList = localXpathApi.selectNodeList(this.document, "//ds:SignatureValue", element2);
			element1 = (Element) nodeList.item(paramInt);
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			XMLUtils.outputDOM(element1, localByteArrayOutputStream);
			log.debug(localByteArrayOutputStream.toString());
			try {
				Canonicalizer localCanonicalizer = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
				arrayOfByte = localCanonicalizer.canonicalizeSubtree(element1);
				if (log.isDebugEnabled()) {
					log.debug(CryptoUtils.sha1Hex(arrayOfByte, true));
				}
			} catch (InvalidCanonicalizerException localInvalidCanonicalizerException) {
				log.error2("[XadesToolbox] [getCanonicalizeSignatureValue] ", localInvalidCanonicalizerException);
			} catch (CanonicalizationException localCanonicalizationException) {
				log.error2("[XadesToolbox] [getCanonicalizeSignatureValue] ", localCanonicalizationException);
			}
		} catch (DOMException localDOMException) {
			log.error2("[XadesToolbox] [getCanonicalizeSignatureValue] ", localDOMException);
		} catch (TransformerException localTransformerException) {
			log.error2("[XadesToolbox] [getCanonicalizeSignatureValue] ", localTransformerException);
		}
		return arrayOfByte;
	}

	public final Document getDocument() {
		return this.document;
	}

	public final Node applySignedFormats(DocumentSigner paramSignatureConfiguration, String paramString1, String paramString2, String[] paramArrayOfString, PolicyAttributes paramPolicy, RoleAttributes paramRole, PolicyHashInfo[] paramArrayOfPolicyHashInfo) throws Exception {
		return applySignedFormats(paramSignatureConfiguration, paramString2, paramArrayOfString, paramPolicy, paramRole, paramArrayOfPolicyHashInfo);
	}

	protected final Node applySignedFormats(DocumentSigner paramSignatureConfiguration, String paramString, String[] paramArrayOfString, PolicyAttributes paramPolicy, RoleAttributes paramRole, PolicyHashInfo[] paramArrayOfPolicyHashInfo) throws Exception {
		Element localElement1 = null;
		X509Certificate arrayOfX509Certificate[] = null;
		Element localNode1 = null;
		try {
			arrayOfX509Certificate = new X509Certificate[] { paramSignatureConfiguration.signingCertificate };
			this.signatureValueId = "signatureValue-" + paramString;
			this.signedPropertiesIdPrefix = "signedProperties-" + paramString;
			localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":QualifyingProperties");
			localElement1.setAttributeNS(null, "Target", "#Signature-" + paramString);
			localNode1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignedProperties");
			localNode1.setAttributeNS(null, "Id", this.signedPropertiesIdPrefix);
			localElement1.appendChild(localNode1);
			if ((paramSignatureConfiguration.getSignatureLevel() != null) && (!paramSignatureConfiguration.getSignatureLevel().equals(""))) {
				Node localNode2;
				if (paramSignatureConfiguration.getDefaultSignatureLevel().equals("ES")) {
					localNode2 = addSignedSignatureProperties(paramSignatureConfiguration.getSigningDate(), arrayOfX509Certificate, paramArrayOfString, paramPolicy, paramRole, paramSignatureConfiguration.getCommitmentInfos(), paramArrayOfPolicyHashInfo, true, paramSignatureConfiguration.getTrustRole(), paramSignatureConfiguration.getCustomMessage(), paramSignatureConfiguration.getTextSignatureLocation(), localNode1, paramString);
				} else {
					if (paramSignatureConfiguration.getDefaultSignatureLevel().equals("ES-EPES")) {
						try {
							Date localDate = paramSignatureConfiguration.getSigningDate();
							PolicyResolver localPolicyResolver = paramSignatureConfiguration.getPolicyBuilder();
							ValueList[] arrayOfCommitmentType = paramSignatureConfiguration.getCommitmentInfos();
							String str1 = paramSignatureConfiguration.getTrustRole();
							String str2 = paramSignatureConfiguration.getCustomMessage();
							String str3 = paramSignatureConfiguration.getTextSignatureLocation();
							localNode2 = addSignedSignatureProperties(localDate, arrayOfX509Certificate, paramArrayOfString, paramPolicy, paramRole, null, null, false, str1, str2, str3, localNode1, paramString);
							if (localDate != null) {
								addSigningTime(localDate, localNode2);
							}
							addSigningCertificate(arrayOfX509Certificate, paramArrayOfString, localNode2);
							addSignaturePolicyIdentifier(localPolicyResolver, localNode2);
							addSignatureProductionPlace(paramPolicy.title, paramPolicy.version, paramPolicy.language, paramPolicy.description, localNode2);
							addSignerRole(paramRole, localNode2, paramString);
							localNode1.appendChild(localNode2);
							addSignedDataObjectProperties(arrayOfCommitmentType, paramArrayOfPolicyHashInfo, str1, str2, str3, localNode1);
						} catch (Exception localException1) {
							log.error("[applyXadesEpes] Error al aplicar subformato EPES.", localException1);
							throw new Exception("[applyXadesEpes] Error al aplicar subformato EPES.", localException1);
						}
					} else {
						log.error("[XadesToolbox] - applySignedFormats, Error subformato " + paramSignatureConfiguration.getSignatureLevel() + " no reconocido.");
						throw new Exception("[XadesToolbox] - applySignedFormats, Error subformato " + paramSignatureConfiguration.getSignatureLevel() + " no reconocido.");
					}

				}

			} else {
				log.error("[XadesToolbox] - applySignedFormats, Error subformato " + paramSignatureConfiguration.getSignatureLevel() + " no reconocido.");
				throw new Exception("[XadesToolbox] - applySignedFormats, Error subformato " + paramSignatureConfiguration.getSignatureLevel() + " no reconocido.");
			}
		} catch (Exception localException2) {
			log.error("Error en applySignedFormats", localException2);
			throw new Exception("Error en applySignedFormats", localException2);
		}
		return localElement1;
	}

	protected final Node addSignedSignatureProperties(Date paramDate, X509Certificate[] paramArrayOfX509Certificate, String[] paramArrayOfString, PolicyAttributes paramPolicy, RoleAttributes paramRole, ValueList[] paramArrayOfCommitmentType, PolicyHashInfo[] paramArrayOfPolicyHashInfo, boolean paramBoolean, String paramString1, String paramString2, String paramString3, Node paramNode, String paramString) throws Exception {
		Element localElement = null;
		try {
			localElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignedSignatureProperties");
			paramNode.appendChild(localElement);
			if (paramBoolean) {
				addSigningTime(paramDate, localElement);
				addSigningCertificate(paramArrayOfX509Certificate, paramArrayOfString, localElement);
				if (paramPolicy != null) {
					addSignatureProductionPlace(paramPolicy.title, paramPolicy.version, paramPolicy.language, paramPolicy.description, localElement);
				}
				if (paramRole != null) {
					addSignerRole(paramRole, localElement, paramString);
				}
				paramNode.appendChild(localElement);
				addSignedDataObjectProperties(paramArrayOfCommitmentType, paramArrayOfPolicyHashInfo, paramString1, paramString2, paramString3, paramNode);
			}
		} catch (Exception localException) {
			log.error2("[applyXadesBES] Error aplicando perfil BES", localException);
			throw localException;
		}
		return localElement;
	}

	protected final void addSigningTime(Date signingDate, Node signedSignaturePropertiesElement) {
		if (signingDate == null) {
			signingDate = new Date();
		}
		Node signingTimeElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigningTime");
		signingTimeElement.appendChild(this.document.createTextNode(XmlStreamUtils.formatXsdDateTime(signingDate)));
		signedSignaturePropertiesElement.appendChild(signingTimeElement);
	}

	protected final void addSigningCertificate(X509Certificate[] paramArrayOfX509Certificate, String[] paramArrayOfString, Node paramNode) throws Exception {
		Element localElement = null;
		try {
			if ((paramArrayOfX509Certificate == null) || ((paramArrayOfString != null) && (paramArrayOfX509Certificate != null) && (paramArrayOfX509Certificate.length != paramArrayOfString.length))) {
				log.error("[addSigningCertificate] Error al añadir los certificados en SignedProperties.");
				throw new Exception("[addSigningCertificate] Error al añadir los certificados en SignedProperties.");
			}
			localElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigningCertificate");
			for (int i = 0; i < paramArrayOfX509Certificate.length; i++) {
				addCertificateRef(paramArrayOfX509Certificate[i], localElement);
			}
			paramNode.appendChild(localElement);
		} catch (Exception localException) {
			log.error("Error en addSigningCertificate", localException);
			throw new Exception("Error en addSigningCertificate", localException);
		}
	}

	protected final void addSignatureProductionPlace(String paramString1, String paramString2, String paramString3, String paramString4, Node paramNode) throws Exception {
		Element localElement1 = null;
		Element localElement2 = null;
		try {
			if (((paramString1 != null) && (!paramString1.equals(""))) || ((paramString2 != null) && (!paramString2.equals(""))) || ((paramString3 != null) && (!paramString3.equals(""))) || ((paramString4 != null) && (!paramString4.equals("")))) {
				localElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignatureProductionPlace");
				if ((paramString1 != null) && (!paramString1.equals(""))) {
					localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":City");
					localElement1.appendChild(this.document.createTextNode(paramString1));
					localElement2.appendChild(localElement1);
				}
				if ((paramString2 != null) && (!paramString2.equals(""))) {
					localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":StateOrProvince");
					localElement1.appendChild(this.document.createTextNode(paramString2));
					localElement2.appendChild(localElement1);
				}
				if ((paramString3 != null) && (!paramString3.equals(""))) {
					localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":PostalCode");
					localElement1.appendChild(this.document.createTextNode(paramString3));
					localElement2.appendChild(localElement1);
				}
				if ((paramString4 != null) && (!paramString4.equals(""))) {
					localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CountryName");
					localElement1.appendChild(this.document.createTextNode(paramString4));
					localElement2.appendChild(localElement1);
				}
				paramNode.appendChild(localElement2);
			}
		} catch (Exception localException) {
			log.error("Error en addSignerRole", localException);
			throw new Exception("Error en addSignerRole", localException);
		}
	}

	protected final void addSignerRole(RoleAttributes paramRole, Node paramElement, String paramString) throws Exception {
		List claimedRoles = null;
		List localList1 = null;
		List certifiedRoles = null;
		Element xmlElement = null;
		try {
			if (paramRole != null) {
				claimedRoles = paramRole.getClaimedRoles();
				localList1 = paramRole.getCertificates();
				certifiedRoles = paramRole.getCertifiedRoles();
				if (((claimedRoles != null) && (claimedRoles.size() > 0)) || ((certifiedRoles != null) && (certifiedRoles.size() > 0)) || ((localList1 != null) && (localList1.size() > 0))) {
					xmlElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignerRole");
					addClaimedRoles(claimedRoles, localList1, xmlElement);
					addCertifiedRoles(certifiedRoles, xmlElement, paramString);
					paramElement.appendChild(xmlElement);
				}
			}
		} catch (Exception localException) {
			log.error("Error en addSignerRole", localException);
			throw new Exception("Error en addSignerRole", localException);
		}
	}

	protected final void addClaimedRoles(List<String> claimedRolesList, List<Document> certificates, Node parentElement) throws Exception {
		try {
			if (((claimedRolesList != null) && (claimedRolesList.size() > 0)) || ((certificates != null) && (certificates.size() > 0))) {
				Node claimedRolesElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ClaimedRoles");
				if (claimedRolesList != null) {
					for (int i = 0; i < claimedRolesList.size(); i++) {
						Element claimedRoleElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ClaimedRole");
						claimedRoleElement.appendChild(this.document.createTextNode(claimedRolesList.get(i)));
						claimedRolesElement.appendChild(claimedRoleElement);
					}
				}
				if (certificates != null) {
					for (int i = 0; i < certificates.size(); i++) {
						Element claimedRoleElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ClaimedRole");
						claimedRoleElement.appendChild(this.document.importNode(certificates.get(i).getDocumentElement(), true));
						claimedRolesElement.appendChild(claimedRoleElement);
					}
				}
				parentElement.appendChild(claimedRolesElement);
			}
		} catch (Exception localException) {
			log.error("Error en addClaimedRoles", localException);
			throw new Exception("Error en addClaimedRoles", localException);
		}
	}

	protected final void addCertifiedRoles(List<EncodedPayload.TextField> paramList, Node paramElement, String paramString) throws Exception {
		Element localElement1 = null;
		Element localElement2 = null;
		try {
			if ((paramList != null) && (paramList.size() > 0)) {
				localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CertifiedRoles");
				for (int i = 0; i < paramList.size(); i++) {
					localElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CertifiedRole");
					Attr localAttr = this.document.createAttributeNS(null, "Id");
					localAttr.setValue(this.certRoleIdPrefix + "-Signature-" + paramString + "-" + String.valueOf(i + 1));
					localElement2.setAttributeNodeNS(localAttr);
					Attr localAttr2 = this.document.createAttributeNS(null, "Encoding");
					localAttr2.setValue("http://uri.etsi.org/01903/v1.2.2#DER");
					localElement2.setAttributeNodeNS(localAttr2);
					String str = paramList.get(i).text;
					localElement2.appendChild(this.document.createTextNode(str));
					localElement1.appendChild(localElement2);
				}
				paramElement.appendChild(localElement1);
			}
		} catch (Exception localException) {
			log.error("Error en addCertifiedRoles", localException);
			throw new Exception("Error en addCertifiedRoles", localException);
		}
	}

	protected final void addSignaturePolicyIdentifier(PolicyResolver policyResolver, Node paramNode) throws Exception {
		Element localElement1 = null;
		SignedContent localSignedContent = null;
		DocumentBundle localDocumentBundle = null;
		try {
			if (policyResolver != null) {
				localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignaturePolicyIdentifier");
				if (!policyResolver.isResolved()) {
					Node localNode1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignaturePolicyId");
					Node localNode2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyId");
					Element localElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Identifier");
					localElement2.appendChild(this.document.createTextNode(policyResolver.getHash().getInfo().getTitle()));
					localNode2.appendChild(localElement2);
					if (policyResolver.getHash().getInfo().getType() != null) {
						Element localElement3 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Description");
						localElement3.appendChild(this.document.createTextNode(policyResolver.getHash().getInfo().getType()));
						localNode2.appendChild(localElement3);
					}
					if (policyResolver.getHash().getInfo().countPages() > 0) {
						Element localElement4 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DocumentationReferences");
						addDocumentReferences(policyResolver.getHash().getInfo().getPages(), localElement4);
						localNode2.appendChild(localElement4);
					}
					localNode1.appendChild(localNode2);
					Node localNode3 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyHash");
					if (policyResolver.isFailed()) {
						policyResolver.resolve();
					}
					localSignedContent = policyResolver.getHash().getCertificate();
					try {
						Element digestMethodElement = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
						Attr algorithmAttr = this.document.createAttributeNS(null, "Algorithm");
						algorithmAttr.setValue(localSignedContent.getDigestFor("xmldsig"));
						digestMethodElement.setAttributeNodeNS(algorithmAttr);
						Element digestValueElement = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
						digestValueElement.appendChild(this.document.createTextNode(localSignedContent.getDigest()));
						localNode3.appendChild(digestMethodElement);
						localNode3.appendChild(digestValueElement);
					} catch (Exception ex) {
						log.error("Error en createDigestAlgAndValueType", ex);
						throw new Exception("Error en createDigestAlgAndValueType", ex);
					}
					localNode1.appendChild(localNode3);
					localDocumentBundle = policyResolver.getHash().getBundle();
					try {
						if (localDocumentBundle != null) {
							List texts = localDocumentBundle.texts;
							List documents = localDocumentBundle.documents;
							if (((texts != null) && (texts.size() > 0)) || ((documents != null) && (documents.size() > 0))) {
								Element qualifiersElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyQualifiers");
								addSigPolicyQualifiers(texts, documents, qualifiersElement);
								localNode1.appendChild(qualifiersElement);
							}
						}
					} catch (Exception ex) {
						log.error("Error en addSignerRole", ex);
						throw new Exception("Error en addSignerRole", ex);
					}
					localElement1.appendChild(localNode1);
				} else {
					localElement1.appendChild(this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignaturePolicyImplied"));
				}
				paramNode.appendChild(localElement1);
			} else {
				log.error("[addSignaturePolicyIdentifier] No se han definido atributos de política.");
			}
		} catch (Exception localException) {
			log.error("Error en addSignaturePolicyIdentifier", localException);
			throw new Exception("Error en addSignaturePolicyIdentifier", localException);
		}
	}

	protected final void addDocumentReferences(String[] paramArrayOfString, Node paramNode) throws Exception {
		Element localElement = null;
		try {
			for (int i = 0; i < paramArrayOfString.length; i++) {
				localElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DocumentationReference");
				localElement.appendChild(this.document.createTextNode(paramArrayOfString[i]));
				paramNode.appendChild(localElement);
			}
		} catch (Exception localException) {
			log.error("Error en createDocumentReferencesValueType", localException);
			throw new Exception("Error en createDocumentReferencesValueType", localException);
		}
	}

	protected final void addSigPolicyQualifiers(List<String> texts, List<Document> documents, Node paramNode) throws Exception {
		Element localElement = null;
		try {
			if (((texts != null) && (texts.size() > 0)) || ((documents != null) && (documents.size() > 0))) {
				if (texts != null) {
					for (int i = 0; i < texts.size(); i++) {
						localElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyQualifier");
						localElement.appendChild(this.document.createTextNode(texts.get(i)));
						paramNode.appendChild(localElement);
					}
				}
				if (documents != null) {
					for (int i = 0; i < documents.size(); i++) {
						localElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyQualifier");
						localElement.appendChild(this.document.importNode(documents.get(i).getDocumentElement(), true));
						paramNode.appendChild(localElement);
					}
				}
			}
		} catch (Exception localException) {
			log.error("Error en addSigPolicyQualifier", localException);
			throw new Exception("Error en addSigPolicyQualifier", localException);
		}
	}

	protected final void addSignedDataObjectProperties(ValueList[] paramArrayOfCommitmentType, PolicyHashInfo[] paramArrayOfPolicyHashInfo, String paramString1, String paramString2, String paramString3, Node paramNode) throws Exception {
		Element xmlElement = null;
		try {
			if ((paramArrayOfPolicyHashInfo != null) || (paramArrayOfCommitmentType != null)) {
				xmlElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignedDataObjectProperties");
				addDataObjectFormats(paramArrayOfPolicyHashInfo, xmlElement);
				addCommitmentTypeIndication(paramArrayOfCommitmentType, xmlElement);
				addAdditionalTimeStamp(paramString1, paramString2, paramString3, xmlElement);
				paramNode.appendChild(xmlElement);
			}
		} catch (Exception localException) {
			log.error("[addSignedDataObjectProperties] Error aï¿½adiendo elemento SignedDataObjectProperties.", localException);
			throw new Exception("[addSignedDataObjectProperties] Error aï¿½adiendo elemento SignedDataObjectProperties.", localException);
		}
	}

	protected final void addDataObjectFormats(PolicyHashInfo[] dataObjectFormats, Node hashNode) throws Exception {
		Element dataObjectFormatNode = null;
		try {
			if (dataObjectFormats != null) {
				for (int i = 0; i < dataObjectFormats.length; i++) {
					if ((dataObjectFormats[i].algorithm == null) || (dataObjectFormats[i].algorithm.equals(""))) {
						if (log.isDebugEnabled()) {
							log.debug("[addDataObjectFormat] Error anadiendo dataObjectFormat, no hay referencia a objeto.");
						}
					} else {
						dataObjectFormatNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DataObjectFormat");
						dataObjectFormatNode.setAttributeNS(this.xadesNamespace, "ObjectReference", dataObjectFormats[i].algorithm);
						Element mimetypeNode;
						Element encodingNode;
						if ((dataObjectFormats[i].digestValue != null) && (!dataObjectFormats[i].digestValue.equals(""))) {
							encodingNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Description");
							encodingNode.appendChild(this.document.createTextNode(dataObjectFormats[i].digestValue));
							dataObjectFormatNode.appendChild(encodingNode);
						}
						if (dataObjectFormats[i].notice != null) {
							addObjectIdentifier(dataObjectFormats[i].notice, dataObjectFormatNode);
						}
						if ((dataObjectFormats[i].uri != null) && (!dataObjectFormats[i].uri.equals(""))) {
							mimetypeNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":MimeType");
							mimetypeNode.appendChild(this.document.createTextNode(dataObjectFormats[i].uri));
							dataObjectFormatNode.appendChild(mimetypeNode);
						}
						if ((dataObjectFormats[i].description != null) && (!dataObjectFormats[i].description.equals(""))) {
							encodingNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Encoding");
							encodingNode.appendChild(this.document.createTextNode(dataObjectFormats[i].description));
							dataObjectFormatNode.appendChild(encodingNode);
						}
						hashNode.appendChild(dataObjectFormatNode);
					}
				}
			}
		} catch (Exception localException) {
			log.error("[addDataObjectFormat] Error anadiendo elemento DataObjectFormat.", localException);
			throw new Exception("[addDataObjectFormat] Error anadiendo elemento DataObjectFormat.", localException);
		}
	}

	protected final void addObjectIdentifier(PolicyNotice noticeRef, Node paramNode) throws Exception {
		Element nodeElement = null;
		try {
			if ((noticeRef != null) && (noticeRef.getNoticeRef() != null) && (!noticeRef.getNoticeRef().equals(""))) {
				nodeElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ObjectIdentifier");
				Element identifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Identifier");
				identifierElement.appendChild(this.document.createTextNode(noticeRef.getNoticeRef()));
				nodeElement.appendChild(identifierElement);
				if ((noticeRef.getExplicitText() != null) && (!noticeRef.getExplicitText().equals(""))) {
					identifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Description");
					identifierElement.appendChild(this.document.createTextNode(noticeRef.getExplicitText()));
					nodeElement.appendChild(identifierElement);
				}
				if (noticeRef.countNoticeNumbers() > 0) {
					Element documentationElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DocumentationReferences");
					for (int i = 0; i < noticeRef.countNoticeNumbers(); i++) {
						Element nodeElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DocumentationReference");
						nodeElement2.appendChild(this.document.createTextNode(noticeRef.getNoticeNumber(i)));
						documentationElement.appendChild(nodeElement2);
					}
					nodeElement.appendChild(documentationElement);
				}
				paramNode.appendChild(nodeElement);
			}
		} catch (Exception localException) {
			log.error("[addObjectIdentifier] Error aï¿½adiendo elemento ObjectIdentifier.", localException);
			throw new Exception("[addObjectIdentifier] Error aï¿½adiendo elemento ObjectIdentifier.", localException);
		}
	}

	protected final void addCommitmentTypeIndication(ValueList[] commitmentInfos, Node parentNode) throws Exception {
		Element xmlElement = null;
		try {
			if (commitmentInfos != null) {
				for (int i = 0; i < commitmentInfos.length; i++) {
					SignaturePolicyId2 policyId = (SignaturePolicyId2) commitmentInfos[i];
					xmlElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CommitmentTypeIndication");
					if (policyId.getQualifier() == null) {
						log.error("El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
						throw new Exception("El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
					}
					Element xmlElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CommitmentTypeId");
					String text = policyId.getQualifier().getNoticeRef();
					try {
						if ((xmlElement2 != null) && (text != null) && (text.length() != 0)) {
							Element xmlElement3 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Identifier");
							xmlElement3.appendChild(this.document.createTextNode(text));
							xmlElement2.appendChild(xmlElement3);
						}
					} catch (Exception localException) {
						log.error("[addIdentifier] Error aï¿½adiendo elemento Identifier.", localException);
						throw new Exception("[addIdentifier] Error aï¿½adiendo elemento Identifier.", localException);
					}
					xmlElement.appendChild(xmlElement2);
					if (policyId.isModified()) {
						xmlElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":AllSignedDataObjects");
						xmlElement.appendChild(xmlElement2);
					}
					xmlElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CommitmentTypeQualifiers");
					for (int j = 0; j < commitmentInfos[i].size(); j++) {
						Element xmlElement3 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CommitmentTypeQualifier");
						xmlElement3.appendChild(this.document.createTextNode(commitmentInfos[i].getItem(j)));
						xmlElement2.appendChild(xmlElement3);
					}
					xmlElement.appendChild(xmlElement2);
					parentNode.appendChild(xmlElement);
				}
			}
		} catch (Exception localException) {
			log.error("[addCommitmentTypeIndication] Error al añadir elemento CommitmentTypeIndication.", localException);
			throw new Exception("[addCommitmentTypeIndication] Error al añadir elemento CommitmentTypeIndication.", localException);
		}
	}

	protected void addAdditionalTimeStamp(String paramString1, String paramString2, String paramString3, Node paramNode) {
		List references = null;
		byte[] arrayOfByte = null;
		if ((paramString1 != null) && (!paramString1.equals(""))) {
			references = getIncludeReferencesInSignedInfo();
			arrayOfByte = getAdditionalTimeStampingBytes("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
			addAllDataObjectsTimeStamp("0", paramString1, paramString2, paramString3, false, references, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", arrayOfByte, paramNode);
		}
	}

	protected final List<String> getIncludeReferencesInSignedInfo() {
		Element localElement = null;
		NodeList localNodeList = null;
		List localList = null;
		try {
			localElement = this.document.createElementNS(null, "nsctx");
			localElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			localNodeList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:SignedInfo/ds:Reference", localElement);
			localList = new ArrayList<String>();
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList.add(localNodeList.item(i).getAttributes().getNamedItem("URI").getNodeValue());
			}
		} catch (Exception localException) {
			log.error2("[XadesFormatter] [getIncludeReferencesInSignedInfo] Error", localException);
		}
		return localList;
	}

	protected final byte[] getAdditionalTimeStampingBytes(String canonicalizationAlgorithmUri) {
		Element xmlElement = null;
		NodeList nodeList = null;
		ByteArrayOutputStream localByteArrayOutputStream = null;
		String referenceUri = null;
		byte[] arrayOfBytes = null;
		File localFile = null;
		FileInputStream localFileInputStream = null;
		int i = 0;
		byte[] values = null;
		Element referenceElement = null;
		try {
			localByteArrayOutputStream = new ByteArrayOutputStream();
			xmlElement = this.document.createElementNS(null, "nsctx");
			xmlElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			nodeList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:SignedInfo/ds:Reference", xmlElement);
			for (i = 0; i < nodeList.getLength(); i++) {
				referenceUri = nodeList.item(i).getAttributes().getNamedItem("URI").getNodeValue();
				if (!isSignedPropertiesReference(referenceUri)) {
					if ((referenceUri.equals("")) || (referenceUri.charAt(0) == "#".charAt(0))) {
						if ((!referenceUri.equals("")) && ((referenceElement = findElementByUri(this.document, referenceUri.substring(1))) != null)) {
							arrayOfBytes = getCanonicalizationBytes(referenceElement, canonicalizationAlgorithmUri);
							localByteArrayOutputStream.write(arrayOfBytes);
						}
					} else {
						localFile = new File(referenceUri);
						localFileInputStream = null;
						try {
							localFileInputStream = new FileInputStream(localFile);
							values = new byte[4096];
							int read;
							while ((read = localFileInputStream.read(values)) != -1) {
								localByteArrayOutputStream.write(values, 0, read);
							}
						} catch (FileNotFoundException localFileNotFoundException) {
							throw new Exception("Referencia no encontrada: " + referenceUri, localFileNotFoundException);
						} finally {
							if (localFileInputStream != null) {
								localFileInputStream.close();
							}
						}
					}
				}
			}
			arrayOfBytes = localByteArrayOutputStream.toByteArray();
		} catch (Exception localException) {
			log.error2("[XadesFormatter] [getAdditionalTimeStamping] Error", localException);
			arrayOfBytes = null;
		}
		return arrayOfBytes;
	}

	public final boolean isSignedPropertiesReference(String paramString) {
		NodeList xmlElement = null;
		String localObject = null;
		boolean bool = false;
		try {
			Element nsctx = this.document.createElementNS(null, "nsctx");
			nsctx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			nsctx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:etsi", this.xadesNamespace);
			xmlElement = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:Object/etsi:QualifyingProperties/etsi:SignedProperties", nsctx);
			if ((xmlElement != null) && (xmlElement.getLength() > 0)) {
				int i = 0;
				while (i < xmlElement.getLength()) {
					localObject = xmlElement.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					if (("#" + localObject).equals(paramString)) {
						return true;
					}
					i++;
				}
			}
		} catch (Exception localException) {
			log.error2("[XadesFormatter] [checkIfReferenceIsSignedProperties] Error al obtener los bytes de la canonicalizacion", localException);
		}
		return bool;
	}

	public final void addAllDataObjectsTimeStamp(String paramString1, String paramString2, String paramString3, String paramString4, List<String> paramList, String paramString5, byte[] paramArrayOfByte, Node paramNode) {
		addAllDataObjectsTimeStamp(paramString1, paramString2, paramString3, paramString4, false, paramList, paramString5, paramArrayOfByte, paramNode);
	}

	protected final void addAllDataObjectsTimeStamp(String paramString1, String paramString2, String paramString3, String paramString4, boolean paramBoolean, List<String> paramList, String paramString5, byte[] paramArrayOfByte, Node paramNode) {
		String arrayOfString = null;
		TspClient client = null;
		byte[] arrayOfByte1 = null;
		Node node1 = null;
		Element xmlElement1 = null;
		Attr attr = null;
		Attr attr2 = null;
		try {
			client = new TspClient(paramString2, paramString3, paramString4, paramBoolean);
			arrayOfByte1 = client.requestTimestampForData(paramArrayOfByte);

			arrayOfString = BinaryUtil.encodeBase64Text(arrayOfByte1).replaceAll("\r\n", "");
			node1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":AllDataObjectsTimeStamp");
			attr = this.document.createAttributeNS(null, "Id");
			attr.setValue("Additional-TS-" + paramString1);
			node1.getAttributes().setNamedItem(attr);
			if ((paramList != null) && (paramList.size() > 0)) {
				for (String value : paramList) {
					xmlElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Include");
					attr2 = this.document.createAttributeNS(null, "URI");
					attr2.setValue(value);
					attr = this.document.createAttributeNS(null, "referencedData");
					attr.setValue("true");
					xmlElement1.getAttributes().setNamedItem(attr2);
					xmlElement1.getAttributes().setNamedItem(attr);
					node1.appendChild(xmlElement1);
				}
			}
			xmlElement1 = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:CanonicalizationMethod");
			attr2 = this.document.createAttributeNS(null, "Algorithm");
			attr2.setValue(paramString5);
			xmlElement1.getAttributes().setNamedItem(attr2);
			node1.appendChild(xmlElement1);
			xmlElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedTimeStamp");
			attr = this.document.createAttributeNS(null, "Id");
			attr.setValue("Additional-TS-Encapsulated-" + paramString1);
			xmlElement1.getAttributes().setNamedItem(attr);
			xmlElement1.appendChild(this.document.createTextNode(arrayOfString));
			node1.appendChild(xmlElement1);
			paramNode.appendChild(node1);
		} catch (Exception e) {
			log.error2("", e);
		}
	}

	public final void applySignatureFormat(String paramString1, boolean paramBoolean, String paramString2, String paramString3, String paramString4, byte[] paramArrayOfByte1, String paramString5, String paramString6, X509Certificate paramX509Certificate, List paramList, List paramList1, String paramString7, boolean paramBoolean2, Map paramMap, int paramInt) throws Exception {
		applySignatureFormat(paramString1, paramBoolean, paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, false, paramX509Certificate, paramList, paramList1, null, false, paramInt);
	}

	public final void applySignatureFormat(String paramString1, boolean paramBoolean, String paramString2, String paramString3, String paramString4, byte[] paramArrayOfByte1, String paramString5, String paramString6, boolean paramBoolean2, X509Certificate paramX509Certificate, List paramList, List paramList1, String paramString7, boolean paramBoolean3, Map paramMap, int paramInt) throws Exception {
		applySignatureFormat(paramString1, paramBoolean, paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, paramX509Certificate, paramList, paramList1, null, false, paramInt);
	}

	protected final void applySignatureFormat(String paramString1, boolean paramBoolean, String paramString2, String paramString3, String paramString4, byte[] paramArrayOfByte1, String paramString5, String paramString6, boolean paramBoolean2, X509Certificate paramX509Certificate, List<X509Certificate> paramList, List paramList1, String paramString7, boolean paramBoolean3, int paramInt) throws Exception {
		ArrayList localObject1 = null;
		ArrayList localObject2 = null;
		Node qualifyingPropertiesNode = null;
		Node timestampNode = null;
		Node dataObjectFormat = null;
		try {
			this.signatureIndex = paramInt;
			NodeList qualifyingPropertiesList;
			if ((qualifyingPropertiesList = this.document.getElementsByTagNameNS(this.xadesNamespace, "QualifyingProperties")).getLength() > 0) {
				if (paramInt <= qualifyingPropertiesList.getLength() - 1) {
					this.signatureValueId = ("signatureValue-" + String.valueOf(paramInt));
					this.signedPropertiesIdPrefix = ("signedProperties-" + String.valueOf(paramInt));

					qualifyingPropertiesNode = qualifyingPropertiesList.item(paramInt);
					dataObjectFormat = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":UnsignedProperties");
					timestampNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":UnsignedSignatureProperties");
					if ((paramBoolean) && (paramString2 != null) && ((paramString1 == null) || (paramString1.equals("")) || (paramString1.equals("ES")) || (paramString1.equals("ES-EPES")))) {
						paramString1 = "ES-T";
					}
					if ((paramString1 == null) || (paramString1.equals(""))) {
						return;
					}
					this.canonicalSignatureValue = getCanonicalSignatureValue(paramInt);

					if ((!paramString1.equals("ES-EPES")) && (!paramString1.equals("ES")) && (!paramString1.equals("ES-T"))) {
						localObject1 = new ArrayList();
						localObject2 = new ArrayList();
						for (Object crl : paramList1) {
							if ((crl instanceof X509CRL)) {
								localObject1.add((X509CRL) crl);
							} else if ((crl instanceof OCSPResp)) {
								localObject2.add((OCSPResp) crl);
							} else {
								log.info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");
							}
						}
						paramList.remove(paramX509Certificate);
					}
					if (paramString1.equals("ES-T")) {
						qualifyingPropertiesNode.appendChild(dataObjectFormat);
						dataObjectFormat.appendChild(timestampNode);
						addSignatureTimestamp(paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, this.canonicalSignatureValue, timestampNode, paramInt);
					} else if (paramString1.equals("ES-C")) {
						qualifyingPropertiesNode.appendChild(dataObjectFormat);
						dataObjectFormat.appendChild(timestampNode);
						applyXadesC(paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, this.canonicalSignatureValue, paramList, (List<X509CRL>) localObject1, (List<OCSPResp>) localObject2, null, timestampNode, paramInt);
					} else if (paramString1.equals("ES-XL")) {
						qualifyingPropertiesNode.appendChild(dataObjectFormat);
						dataObjectFormat.appendChild(timestampNode);
						applyXadesXL(paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, this.canonicalSignatureValue, paramList, (List<X509CRL>) localObject1, (List<OCSPResp>) localObject2, null, timestampNode, paramInt);
					} else if (paramString1.equals("ES-X1")) {
						qualifyingPropertiesNode.appendChild(dataObjectFormat);
						dataObjectFormat.appendChild(timestampNode);
						applyXadesXL(paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, this.canonicalSignatureValue, paramList, (List<X509CRL>) localObject1, (List<OCSPResp>) localObject2, null, timestampNode, paramInt);
					} else if (paramString1.equals("ES-X2")) {
						qualifyingPropertiesNode.appendChild(dataObjectFormat);
						dataObjectFormat.appendChild(timestampNode);
						applyXadesC(paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, this.canonicalSignatureValue, paramList, (List<X509CRL>) localObject1, (List<OCSPResp>) localObject2, null, timestampNode, paramInt);
					} else if (paramString1.equals("ES-X1L")) {
						qualifyingPropertiesNode.appendChild(dataObjectFormat);
						dataObjectFormat.appendChild(timestampNode);
						applyXadesXL(paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, this.canonicalSignatureValue, paramList, (List<X509CRL>) localObject1, (List<OCSPResp>) localObject2, null, timestampNode, paramInt);
					} else if (paramString1.equals("ES-X2L")) {
						qualifyingPropertiesNode.appendChild(dataObjectFormat);
						dataObjectFormat.appendChild(timestampNode);
						applyXadesXL(paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, this.canonicalSignatureValue, paramList, (List<X509CRL>) localObject1, (List<OCSPResp>) localObject2, null, timestampNode, paramInt);
					} else if (paramString1.equals("ES-A")) {
						qualifyingPropertiesNode.appendChild(dataObjectFormat);
						dataObjectFormat.appendChild(timestampNode);
						applyXadesA(paramString2, paramString3, paramString4, paramArrayOfByte1, paramString5, paramString6, paramBoolean2, this.canonicalSignatureValue, paramList, (List<X509CRL>) localObject1, (List<OCSPResp>) localObject2, null, false, timestampNode, paramInt);
					}
				}
			}
		} catch (TSPExecutionException localTimestampException) {
			log.error("Error en applySubformats", localTimestampException);
			String forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
			if (forceSignature != null && (forceSignature.equals("true"))) {
				log.error("forcesignature es true. Forzamos formato XADES-BES");
				if ((qualifyingPropertiesNode != null) && (dataObjectFormat != null)) {
					qualifyingPropertiesNode.removeChild(dataObjectFormat);
				}
			} else {
				throw localTimestampException;
			}
		} catch (Exception localException) {
			log.error("Error en applySubformats", localException);
			String forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
			if (forceSignature != null && (forceSignature.equals("true"))) {
				// Keep the signed (BES) form by dropping the unsigned properties
				log.error("forcesignature es true. Forzamos formato XADES-BES");
				if ((qualifyingPropertiesNode != null) && (dataObjectFormat != null)) {
					qualifyingPropertiesNode.removeChild(dataObjectFormat);
				}
			} else {
				throw localException;
			}
		}
	}

	protected final void addSignatureTimestamp(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte1, String paramString4, String paramString5, boolean paramBoolean, byte[] paramArrayOfByte2, Node paramNode, int paramInt) throws Exception {
		String[] arrayOfString;
		try {
			arrayOfString = new String[1];
			arrayOfString[0] = ("#" + this.signatureValueId);
			createXadesTimeStamp("SignatureTimeStamp", "signatureTS-Signature-" + paramInt, arrayOfString, paramArrayOfByte2, paramString1, paramString2, paramString3, paramArrayOfByte1, paramString4, paramString5, paramBoolean, paramNode);
		} catch (TSPExecutionException localTimestampException) {
			log.error("Error en addSignatureTimestamp", localTimestampException);
			throw localTimestampException;
		} catch (Exception localException) {
			log.error("Error en addSignatureTimestamp", localException);
			throw new Exception("Error en addSignatureTimestamp", localException);
		}
	}

	protected final void createXadesTimeStamp(String paramString1, String paramString2, String[] paramArrayOfString, byte[] paramArrayOfByte1, String paramString3, String paramString4, String paramString5, byte[] paramArrayOfByte2, String paramString6, String paramString7, boolean paramBoolean, Node paramNode) throws Exception {
		TspClient localTspClient = null;
		byte[] arrayOfByte = null;
		Element localNode = null;
		Element localElement = null;
		try {
			StreamUtils localStreamUtils = new StreamUtils();
			if (paramArrayOfByte2 != null) {
				localTspClient = new TspClient(paramString3, paramArrayOfByte2, paramString5, paramString6, paramString7, paramBoolean);
			} else {
				localTspClient = new TspClient(paramString3, paramString4, paramString5, paramBoolean);
			}
			arrayOfByte = localTspClient.requestTimestampForData(paramArrayOfByte1);
			if (arrayOfByte != null) {
				localNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":" + paramString1);
				if ((paramString2 != null) && (!paramString2.equals(""))) {
					Attr localAttr = this.document.createAttributeNS(null, "Id");
					localAttr.setValue(paramString2);
					localNode.setAttributeNodeNS(localAttr);
				}
				for (int i = 0; i < paramArrayOfString.length; i++) {
					localElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Include");
					localElement.setAttributeNS(null, "URI", paramArrayOfString[i]);
					localNode.appendChild(localElement);
				}
				localElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedTimeStamp");
				String str = new String(StreamUtils.encodeBytes(arrayOfByte));
				localElement.appendChild(this.document.createTextNode(str));
				localNode.appendChild(localElement);
				paramNode.appendChild(localNode);
			}
		} catch (TSPExecutionException localTimestampException) {
			log.error("Error en createXadesTimeStampType", localTimestampException);
			throw localTimestampException;
		} catch (Exception localException) {
			log.error("Error en createXadesTimeStampType", localException);
			throw new Exception("Error en createXadesTimeStampType", localException);
		}
	}

	protected final void applyXadesC(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte1, String paramString4, String paramString5, boolean paramBoolean, byte[] paramArrayOfByte2, List<X509Certificate> paramList, List<X509CRL> paramList1, List<OCSPResp> paramList2, String paramString6, Node paramNode, int paramInt) throws Exception {
		try {
			addSignatureTimestamp(paramString1, paramString2, paramString3, paramArrayOfByte1, paramString4, paramString5, paramBoolean, paramArrayOfByte2, paramNode, paramInt);
			try {
				if (paramList.size() <= 0) {
					log.error("Error Aplicando XAdES-C, no hay certificados para añadir.");
					throw new Exception("Error Aplicando XAdES-C, no hay certificados para añadir.");
				}
				Element completeCertificateRefs = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CompleteCertificateRefs");
				Attr attr = this.document.createAttributeNS(null, "Id");
				attr.setValue("CARefs-Signature-" + paramInt);
				completeCertificateRefs.setAttributeNodeNS(attr);
				Element certRefs = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CertRefs");
				String uri;
				boolean hasBaseUri = false;
				if (paramString6 == null) {
					uri = "#";
				} else {
					uri = paramString6;
					hasBaseUri = true;
				}
				for (int i = 0; i < paramList.size(); i++) {
					X509Certificate certificate = paramList.get(i);
					if (hasBaseUri) {
						uri = CryptoUtils.saveCertificateFile(certificate, uri, true);
					} else {
						uri = uri + this.certPathIdPrefix + "-Signature-" + paramInt + "-" + i;
					}
					addCertificateRef(certificate, certRefs);
				}
				completeCertificateRefs.appendChild(certRefs);
				paramNode.appendChild(completeCertificateRefs);
			} catch (Exception ex) {
				log.error("Error creando la estructura CompleteCertificateRefs", ex);
				throw new Exception("Error creando la estructura CompleteCertificateRefs", ex);
			}
			addCompleteRevocationRefs(paramList1, paramList2, paramString6, paramNode, paramInt);
		} catch (TSPExecutionException localTimestampException) {
			log.error("Error aplicando subformato XadesC.", localTimestampException);
			throw localTimestampException;
		} catch (Exception localException) {
			log.error("Error aplicando subformato XadesC.", localException);
			throw new Exception("Error aplicando subformato XadesC.", localException);
		}
	}

	protected final void addCertificateRef(X509Certificate certificate, Node certificateRefElement) throws Exception {
		Element certDigetsElement = null;
		Node certificateRefsElement = null;
		try {
			certificateRefsElement = document.createElementNS(xadesNamespace, namespacePrefix + ":Cert");
			certDigetsElement = document.createElementNS(xadesNamespace, namespacePrefix + ":CertDigest");
			addDigestAlgAndValue(digestAlgorithmUri, certificate.getEncoded(), certDigetsElement);
			certificateRefsElement.appendChild(certDigetsElement);
			Node issuerElement = document.createElementNS(xadesNamespace, namespacePrefix + ":IssuerSerial");
			try {
				Node x509IssuerName = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509IssuerName");
				x509IssuerName.appendChild(document.createTextNode(certificate.getIssuerX500Principal().getName("RFC2253")));
				issuerElement.appendChild(x509IssuerName);
				Node x509SerialNumberElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SerialNumber");
				x509SerialNumberElement.appendChild(document.createTextNode(certificate.getSerialNumber().toString()));
				issuerElement.appendChild(x509SerialNumberElement);
			} catch (Exception ex) {
				log.error("Error en createX509IssuerSerialType", ex);
				throw new Exception("Error en createX509IssuerSerialType", ex);
			}
			certificateRefsElement.appendChild(issuerElement);
			certificateRefElement.appendChild(certificateRefsElement);
		} catch (Exception excep) {
			log.error("[addCert] Error añadiendo certificado", excep);
			throw new Exception("[addCert] Error en addSigningCertificate", excep);
		}
	}

	protected final void addDigestAlgAndValue(String digestAlgorithmName, byte[] signingCertificateEncoded, Node parentElement) throws Exception {
		Element digestAlgorithmElement = null;
		Node digestValueElement = null;
		String digestValue = null;
		try {
			StreamUtils streamUtils = new StreamUtils();
			digestAlgorithmElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
			Attr attr = document.createAttributeNS(null, "Algorithm");
			attr.setValue(digestAlgorithmName);
			digestAlgorithmElement.setAttributeNodeNS(attr);
			parentElement.appendChild(digestAlgorithmElement);
			digestValueElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
			digestValue = new String(StreamUtils.encodeBytes(CryptoUtils.computeDigest(signingCertificateEncoded, XadesUtils.toJavaDigestName(digestAlgorithmName))));
			digestValue = digestValue.replaceAll(System.getProperty("line.separator"), "");
			digestValueElement.appendChild(document.createTextNode(digestValue));
			parentElement.appendChild(digestValueElement);
		} catch (Exception excep) {
			log.error("Error en createDigestAlgAndValueType", excep);
			throw new Exception("Error en createDigestAlgAndValueType", excep);
		}
	}

	protected final void addCompleteRevocationRefs(List<X509CRL> paramList1, List<OCSPResp> paramList2, String paramString1, Node paramNode, int paramInt) throws Exception {
		Element localElement1 = null;
		Element localElement2 = null;
		int i = 0;
		boolean hasBaseUri = false;
		String str = null;
		try {
			if ((paramList1.size() <= 0) && (paramList2.size() <= 0)) {
				log.error("Error informacion de revocacion vacia.");
				throw new Exception("Error informacion de revocacion vacia.");
			}
			localElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CompleteRevocationRefs");
			Attr attr = this.document.createAttributeNS(null, "Id");
			attr.setValue("RevRefs-Signature-" + paramInt);
			localElement2.setAttributeNodeNS(attr);
			if (paramList1.size() > 0) {
				localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CRLRefs");
				Iterator iterator = paramList1.iterator();
				if (paramString1 == null) {
					str = "#";
				} else {
					str = paramString1;
					hasBaseUri = true;
				}
				while (iterator.hasNext()) {
					X509CRL crl = (X509CRL) iterator.next();
					if (hasBaseUri) {
						str = CryptoUtils.saveCrlFile(crl, str, true);
						addCrlRef(crl, str, localElement1);
					} else {
						addCrlRef(crl, str + this.crlIdPrefix + "-Signature-" + paramInt + "-" + i, localElement1);
					}
					i++;
				}
				localElement2.appendChild(localElement1);
			}
			if (paramList2.size() > 0) {
				localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":OCSPRefs");
				Iterator iterator = paramList2.iterator();
				if (paramString1 == null) {
					str = "#";
				} else {
					str = paramString1;
					hasBaseUri = true;
				}
				while (iterator.hasNext()) {
					Element ocspRefElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":OCSPRef");
					OCSPResp localOCSPResp = (OCSPResp) iterator.next();
					if (hasBaseUri) {
						str = CryptoUtils.saveOcspResponseFile(localOCSPResp, str);
						addOcspRef(localOCSPResp, str, ocspRefElement);
					} else {
						addOcspRef(localOCSPResp, str + this.ocspIdPrefix + "-Signature-" + paramInt + "-" + i, ocspRefElement);
					}
					localElement1.appendChild(ocspRefElement);
					i++;
				}
				localElement2.appendChild(localElement1);
			}
			paramNode.appendChild(localElement2);
		} catch (Exception localException) {
			log.error("Error en addCompleteRevocationRefs", localException);
			throw new Exception("Error en addCompleteRevocationRefs", localException);
		}
	}

	protected final void addCrlRef(X509CRL paramX509CRL, String paramString, Node paramNode) throws Exception {
		Element localElement2 = null;
		try {
			localElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CRLRef");
			Element localElement4 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DigestAlgAndValue");
			addDigestAlgAndValue(this.digestAlgorithmUri, paramX509CRL.getEncoded(), localElement4);
			localElement2.appendChild(localElement4);
			Element localNode1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CRLIdentifier");
			try {
				if ((paramString != null) && (!paramString.equals(""))) {
					Attr localAttr = this.document.createAttributeNS(null, "URI");
					localAttr.setValue(paramString);
					localNode1.setAttributeNodeNS(localAttr);
				}
				localElement4 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Issuer");
				localElement4.appendChild(this.document.createTextNode(paramX509CRL.getIssuerX500Principal().getName("RFC2253")));
				localNode1.appendChild(localElement4);
				Element localElement3 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":IssueTime");
				localElement3.appendChild(this.document.createTextNode(XmlStreamUtils.formatXsdDateTime(paramX509CRL.getThisUpdate())));
				localNode1.appendChild(localElement3);
				Node localNode2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Number");
				// CRL number extension
				String str1 = "2.5.29.20";
				Vector localVector = DerUtils.extractValues(DerUtils.parseWrappedDer(paramX509CRL.getExtensionValue(str1)));
				BigInteger localBigInteger = (BigInteger) localVector.get(0);
				String str2 = localBigInteger.toString();
				localNode2.appendChild(this.document.createTextNode(str2));
				localNode1.appendChild(localNode2);
			} catch (Exception localException2) {
				log.error("Error en createCRLIdentifierType", localException2);
				throw new Exception("Error en createCRLIdentifierType", localException2);
			}
			localElement2.appendChild(localNode1);
			paramNode.appendChild(localElement2);
		} catch (Exception localException1) {
			log.error("Error en createCRLRefType", localException1);
			throw new Exception("Error en createCRLRefType", localException1);
		}
	}

	protected final void addOcspRef(OCSPResp paramOCSPResp, String paramString, Node paramNode) throws Exception {
		Element localNode = null;
		try {
			localNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":OCSPIdentifier");
			Attr localAttr;
			if ((paramString != null) && (!paramString.equals(""))) {
				localAttr = this.document.createAttributeNS(null, "URI");
				localAttr.setValue(paramString);
				localNode.setAttributeNodeNS(localAttr);
			}
			addResponderIdAndProducedAt(paramOCSPResp, localNode);
			paramNode.appendChild(localNode);
			localNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DigestAlgAndValue");
			addDigestAlgAndValue(this.digestAlgorithmUri, paramOCSPResp.getEncoded(), localNode);
			paramNode.appendChild(localNode);
		} catch (Exception localException) {
			log.error("Error en createOCSPRefType", localException);
			throw new Exception("createOCSPRefType", localException);
		}
	}

	protected void addResponderIdAndProducedAt(OCSPResp paramOCSPResp, Node paramNode) throws Exception {
		Node localNode = null;
		try {
			ASN1Primitive localObject1 = null;
			X500Principal localX500Principal = null;
			localNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ResponderID");
			DERTaggedObject localTaggedObject = (DERTaggedObject) ((BasicOCSPResp) paramOCSPResp.getResponseObject()).getResponderId().toASN1Object().toASN1Primitive();
			localObject1 = localTaggedObject.getObject();
			// A responder identified by key ([2]) holds an OCTET STRING: its key hash is written as Base64.
			if (localTaggedObject.getTagNo() == 2) {
				localNode.appendChild(this.document.createTextNode(java.util.Base64.getEncoder().encodeToString(ASN1OctetString.getInstance(localObject1).getOctets())));
			} else {
			localX500Principal = new X500Principal(localObject1.getEncoded());
			localNode.appendChild(this.document.createTextNode(localX500Principal.getName("RFC2253")));
			}
			paramNode.appendChild(localNode);
			localNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ProducedAt");
			localNode.appendChild(this.document.createTextNode(XmlStreamUtils.formatXsdDateTime(((BasicOCSPResp) paramOCSPResp.getResponseObject()).getProducedAt())));
			paramNode.appendChild(localNode);
		} catch (Exception localException) {
			log.error("Error en createCRLRefType", localException);
			throw new Exception("Error en createCRLRefType", localException);
		}
	}

	protected final void applyXadesXL(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte1, String paramString4, String paramString5, boolean paramBoolean, byte[] paramArrayOfByte2, List<X509Certificate> paramList, List<X509CRL> paramList1, List<OCSPResp> paramList2, String paramString6, Node paramNode, int paramInt) throws Exception {
		String[] arrayOfString = null;
		try {
			applyXadesC(paramString1, paramString2, paramString3, paramArrayOfByte1, paramString4, paramString5, paramBoolean, paramArrayOfByte2, paramList, paramList1, paramList2, paramString6, paramNode, paramInt);
			try {
				arrayOfString = new String[4];
				arrayOfString[0] = ("#" + this.signatureValueId);
				arrayOfString[1] = ("#" + "signatureTS-Signature-" + paramInt);
				arrayOfString[2] = ("#" + "CARefs-Signature-" + paramInt);
				arrayOfString[3] = ("#" + "RevRefs-Signature-" + paramInt);
				byte[] arrayOfByte = getUnsignedPropertiesBytes(paramNode);
				createXadesTimeStamp("SigAndRefsTimeStamp", "sigAndRefsTS-Signature-" + paramInt, arrayOfString, arrayOfByte, paramString1, paramString2, paramString3, paramArrayOfByte1, paramString4, paramString5, paramBoolean, paramNode);
			} catch (TSPExecutionException ex) {
				log.error("Error en timestampSigAndRefs", ex);
				throw ex;
			} catch (Exception ex) {
				log.error("Error al aplicar Timestamp en timestampSigAndRefs", ex);
				throw new Exception("Error al aplicar Timestamp en timestampSigAndRef", ex);
			}
			addCertificateValues(paramList, paramNode, paramInt);
			addRevocationValues(paramList1, paramList2, paramNode, paramInt);
		} catch (TSPExecutionException ex) {
			log.error("Error al aplicar XAdES-XL", ex);
			throw ex;
		} catch (Exception ex) {
			log.error("Error al aplicar XAdES-XL", ex);
			throw new Exception("Error al aplicar XAdES-XL", ex);
		}
	}

	// Canonicalized SignatureValue and unsigned elements covered by the SigAndRefsTimeStamp; their ids go to signatureIds
	protected byte[] getUnsignedPropertiesBytes(Node paramNode) throws IOException {
		Vector localVector = new Vector();
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		NodeList nodeList = null;
		String str = null;
		Node localElement = null;
		byte[] arrayOfByte = null;
		nodeList = this.document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
		localElement = nodeList.item(this.signatureIndex);
		str = ((Element) localElement).getAttribute("Id");
		arrayOfByte = canonicalize(localElement);
		localByteArrayOutputStream.write(arrayOfByte);
		localVector.add("#" + str);
		nodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "SignatureTimeStamp");
		localElement = nodeList.item(0);
		if (localElement != null) {
			arrayOfByte = canonicalize(localElement);
			localByteArrayOutputStream.write(arrayOfByte);
			localVector.add("#signatureTS");
		}
		nodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CompleteCertificateRefs");
		localElement = nodeList.item(0);
		if (localElement != null) {
			arrayOfByte = canonicalize(localElement);
			localByteArrayOutputStream.write(arrayOfByte);
			localVector.add("#CARefs");
		}
		nodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CompleteRevocationRefs");
		localElement = nodeList.item(0);
		if (localElement != null) {
			arrayOfByte = canonicalize(localElement);
			localByteArrayOutputStream.write(arrayOfByte);
			localVector.add("#RevRefs");
		}
		nodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "AttributeCertificateRefs");
		localElement = nodeList.item(0);
		if (localElement != null) {
			arrayOfByte = canonicalize(localElement);
			localByteArrayOutputStream.write(arrayOfByte);
			localVector.add("#AttCertRefs");
		}
		nodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "AttributeRevocationRefs");
		localElement = nodeList.item(0);
		if (localElement != null) {
			arrayOfByte = canonicalize(localElement);
			localByteArrayOutputStream.write(arrayOfByte);
			localVector.add("#AttRevRefs");
		}
		this.signatureIds = new String[localVector.size()];
		localVector.toArray(this.signatureIds);
		return localByteArrayOutputStream.toByteArray();
	}

	protected final void addCertificateValues(List<X509Certificate> paramList, Node paramNode, int paramInt) throws Exception {
		Element localElement = null;
		X509Certificate localX509Certificate = null;
		String str = null;
		try {
			localElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CertificateValues");
			Attr localAttr = this.document.createAttributeNS(null, "Id");
			localAttr.setValue("CertValues-Signature-" + paramInt);
			localElement.setAttributeNodeNS(localAttr);
			for (int i = 0; i < paramList.size(); i++) {
				localX509Certificate = paramList.get(i);
				str = this.certPathIdPrefix + "-Signature-" + paramInt + "-" + i;
				try {
					Element encapsulatedElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedX509Certificate");
					Attr idAttr = this.document.createAttributeNS(null, "Id");
					idAttr.setValue(str);
					encapsulatedElement.setAttributeNodeNS(idAttr);
					addEncapsulatedPkiData(localX509Certificate.getEncoded(), encapsulatedElement);
					localElement.appendChild(encapsulatedElement);
				} catch (Exception ex) {
					log.error("Error en createEncapsulatedX509Certificate", ex);
					throw new Exception("Error en createEncapsulatedX509Certificate", ex);
				}
			}
			paramNode.appendChild(localElement);
		} catch (Exception localException) {
			log.error("Error en addCertificateValues", localException);
			throw new Exception("Error en addCertificateValues", localException);
		}
	}

	protected final void addEncapsulatedPkiData(byte[] paramArrayOfByte, Node paramNode) throws Exception {
		String str = null;
		try {
			StreamUtils localStreamUtils = new StreamUtils();
			str = new String(StreamUtils.encodeBytes(paramArrayOfByte));
			paramNode.appendChild(this.document.createTextNode(str));
		} catch (Exception localException) {
			log.error("Error en createEncapsulatedPKIDataType", localException);
			throw new Exception("Error en createEncapsulatedPKIDataType", localException);
		}
	}

	protected final void addRevocationValues(List<X509CRL> paramList1, List<OCSPResp> paramList2, Node paramNode, int paramInt) throws Exception {
		Element localObject1 = null;
		int i = 0;
		try {
			if ((paramList1.size() > 0) || (paramList2.size() > 0)) {
				localObject1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":RevocationValues");
				Attr localAttr = this.document.createAttributeNS(null, "Id");
				localAttr.setValue("RevValues-Signature-" + paramInt);
				localObject1.setAttributeNodeNS(localAttr);
				Element localObject2;
				String localObject3;
				if (paramList1.size() > 0) {
					localObject2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CRLValues");
					for (X509CRL crl : paramList1) {
						byte[] arrayOfByte = crl.getEncoded();
						localObject3 = this.crlIdPrefix + "-Signature-" + paramInt + "-" + i;
						try {
							Element encapsulatedElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedCRLValue");
							Attr idAttr = this.document.createAttributeNS(null, "Id");
							idAttr.setValue(localObject3);
							encapsulatedElement.setAttributeNodeNS(idAttr);
							addEncapsulatedPkiData(arrayOfByte, encapsulatedElement);
							localObject2.appendChild(encapsulatedElement);
							i++;
						} catch (Exception ex) {
							log.error("Error en createEncapsulatedCRLValue", ex);
							throw new Exception("Error en createEncapsulatedCRLValue", ex);
						}
					}
					localObject1.appendChild(localObject2);
				}
				if (paramList2.size() > 0) {
					localObject2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":OCSPValues");
					for (OCSPResp ocspResponse : paramList2) {
						byte[] arrayOfByte = ocspResponse.getEncoded();
						localObject3 = this.ocspIdPrefix + "-Signature-" + paramInt + "-" + i;
						try {
							Element encapsulatedElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedOCSPValue");
							Attr idAttr = this.document.createAttributeNS(null, "Id");
							idAttr.setValue(localObject3);
							encapsulatedElement.setAttributeNodeNS(idAttr);
							addEncapsulatedPkiData(arrayOfByte, encapsulatedElement);
							localObject2.appendChild(encapsulatedElement);
							i++;
						} catch (Exception ex) {
							log.error("Error en createEncapsulatedOCSPValue", ex);
							throw new Exception("Error en createEncapsulatedOCSPValue", ex);
						}
					}
					localObject1.appendChild(localObject2);
				}
				paramNode.appendChild(localObject1);
			}
		} catch (Exception localException) {
			log.error("Error en addRevocationValues", localException);
			throw new Exception("Error en addRevocationValues", localException);
		}
	}

	protected void applyXadesA(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte1, String paramString4, String paramString5, boolean paramBoolean1, byte[] paramArrayOfByte2, List<X509Certificate> paramArrayList, List<X509CRL> paramArrayList1, List<OCSPResp> paramArrayList2, String paramString6, boolean paramBoolean2, Node paramNode, int paramInt) throws Exception {
		List arrayList = null;
		byte[] arrayOfByte = null;
		try {
			if (!paramBoolean2) {
				log.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-XL");
				applyXadesXL(paramString1, paramString2, paramString3, paramArrayOfByte1, paramString4, paramString5, paramBoolean1, paramArrayOfByte2, paramArrayList, paramArrayList1, paramArrayList2, null, paramNode, paramInt);
			}
			log.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-A");
			arrayList = getIncludeReferencesIds(paramNode);
			if (arrayList == null) {
				throw new Exception("Error referencias nulas");
			}
			arrayOfByte = getArchiveTimestampBytes(paramNode);
			if (!paramBoolean2) {
				addArchiveTimeStamp(arrayOfByte, arrayList, paramString1, paramString2, paramString3, paramBoolean1, paramNode);
			} else {
				addArchiveTimeStamp(arrayOfByte, arrayList, paramString1, paramString2, paramString3, paramBoolean1);
			}
		} catch (TSPExecutionException localTimestampException) {
			throw new TSPExecutionException("Error en applyXadesA", localTimestampException, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		} catch (Exception localException) {
			log.error2("[XadesToolbox] [applyXadesA] Error en la aplicación del subformato XAdES-A ", localException);
			throw localException;
		}
	}

	protected final List getIncludeReferencesIds(Node paramNode) {
		Element localElement = null;
		NodeList localNodeList = null;
		List localList1 = null;
		List localList2 = null;
		try {
			localList1 = new ArrayList();
			localElement = this.document.createElementNS(null, "nsctx");
			localElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			localList2 = new ArrayList();
			localNodeList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:SignedInfo/ds:Reference", localElement);
			for (int i = 0; i < localNodeList.getLength(); i++) {
				Node localNode1 = localNodeList.item(i);
				localList2.add(localNode1.getAttributes().getNamedItem("URI").getNodeValue());
				localList1.add(localNode1.getAttributes().getNamedItem("URI").getNodeValue());
			}
			localList1.add("#" + this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:SignedInfo", localElement).getAttributes().getNamedItem("Id").getNodeValue());
			localList1.add("#" + this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:SignatureValue", localElement).getAttributes().getNamedItem("Id").getNodeValue());
			Node localNode2 = this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:KeyInfo", localElement);
			if (localNode2 != null) {
				localList1.add("#" + localNode2.getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "SignatureTimeStamp");
			if ((localNodeList != null) && (localNodeList.getLength() > 0)) {
				localList1.add("#" + localNodeList.item(0).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CounterSignature");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CompleteCertificateRefs");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CompleteRevocationRefs");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "AttributeCertificateRefs");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "AttributeRevocationRefs");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CertificateValues");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "RevocationValues");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "SigAndRefsTimeStamp");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "RefsOnlyTimeStamp");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "ArchiveTimeStamp");
			for (int i = 0; i < localNodeList.getLength(); i++) {
				localList1.add("#" + localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			localNodeList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:Object", localElement);
			for (int i = 0; i < localNodeList.getLength(); i++) {
				if ((localNodeList.item(i).getAttributes() != null) && (localNodeList.item(i).getAttributes().getNamedItem("Id") != null)) {
					String str = localNodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					if ((str != null) && (!localList2.contains("#" + str))) {
						localList1.add("#" + str);
					}
				}
			}
		} catch (Exception localException) {
			log.error2("[XadesToolbox] [getIncludeReferencesIds] Error al obtener las referencias: ", localException);
			localList1 = null;
		}
		return localList1;
	}

	// Bytes covered by the ArchiveTimeStamp: references, SignedInfo, SignatureValue, KeyInfo and the unsigned elements
	protected byte[] getArchiveTimestampBytes(Node paramNode) {
		Element localElement1 = null;
		NodeList localNodeList1 = null;
		ByteArrayOutputStream localByteArrayOutputStream = null;
		String str = null;
		byte[] arrayOfByte1 = null;
		File localFile = null;
		FileInputStream localFileInputStream = null;
		byte[] arrayOfByte2 = null;
		Object localObject1 = null;
		NodeList localNodeList2 = null;
		Object localObject2 = null;
		try {
			localByteArrayOutputStream = new ByteArrayOutputStream();
			localElement1 = this.document.createElementNS(null, "nsctx");
			localElement1.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			Node localNode1 = this.xpathApi.selectSingleNode(this.document, "//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod", localElement1);
			String str1 = localNode1.getAttributes().getNamedItem("Algorithm").getNodeValue();
			String str2 = str1;
			if (!TransformWorkerFactory.isC14NTransform(str1)) {
				throw new Exception("Error obteniendo el algoritmo de canonicalización. Algoritmo no válido: " + str2);
			}
			List list = new ArrayList();
			localNodeList1 = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:SignedInfo/ds:Reference", localElement1);
			for (int i = 0; i < localNodeList1.getLength(); i++) {
				str = localNodeList1.item(i).getAttributes().getNamedItem("URI").getNodeValue();
				if ((str.equals("")) || (str.charAt(0) == "#".charAt(0))) {
					if ((!str.equals("")) && ((localObject1 = findElementByUri(this.document, str.substring(1))) != null)) {
						arrayOfByte1 = getCanonicalizationBytes((Element) localObject1, getTransformNodes(localNodeList1.item(i)), str2);
						localByteArrayOutputStream.write(arrayOfByte1);
					}
				} else {
					localFile = new File(str);
					localFileInputStream = null;
					try {
						localFileInputStream = new FileInputStream(localFile);
						arrayOfByte2 = new byte[4096];
						int read;
						while ((read = localFileInputStream.read(arrayOfByte2)) != -1) {
							localByteArrayOutputStream.write(arrayOfByte2, 0, read);
						}
					} catch (FileNotFoundException localFileNotFoundException) {
						throw new Exception("Referencia no encontrada: " + str, localFileNotFoundException);
					} finally {
						if (localFileInputStream != null)
							localFileInputStream.close();
					}
				}
				list.add(str);
			}
			if ((localObject2 = this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:SignedInfo", localElement1)) == null) {
				throw new Exception("No se ha encontrado el nodo SignedInfo");
			}
			arrayOfByte1 = getCanonicalizationBytes((Element) localObject2, str2);
			localByteArrayOutputStream.write(arrayOfByte1);
			if ((localObject2 = this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:SignatureValue", localElement1)) == null) {
				throw new Exception("No se ha encontrado el elemento SignatureValue");
			}
			arrayOfByte1 = getCanonicalizationBytes((Element) localObject2, str2);
			localByteArrayOutputStream.write(arrayOfByte1);
			if ((localObject2 = this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:KeyInfo", localElement1)) == null) {
				throw new Exception("No se ha encontrado el elemento KeyInfo");
			}
			arrayOfByte1 = getCanonicalizationBytes((Element) localObject2, str2);
			localByteArrayOutputStream.write(arrayOfByte1);
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "SignatureTimeStamp");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CounterSignature");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CompleteCertificateRefs");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CompleteRevocationRefs");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "AttributeCertificateRefs");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "AttributeRevocationRefs");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "CertificateValues");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "RevocationValues");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "SigAndRefsTimeStamp");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "RefsOnlyTimeStamp");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = ((Element) paramNode).getElementsByTagNameNS(this.xadesNamespace, "ArchiveTimeStamp");
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
				localByteArrayOutputStream.write(arrayOfByte1);
			}
			localNodeList2 = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:Object", localElement1);
			for (int i = 0; i < localNodeList2.getLength(); i++) {
				if ((localNodeList2.item(i).getAttributes() != null) && (localNodeList2.item(i).getAttributes().getNamedItem("Id") != null)) {
					String str3 = localNodeList2.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					if ((str3 != null) && (!list.contains("#" + str3))) {
						arrayOfByte1 = getCanonicalizationBytes((Element) localNodeList2.item(i), str2);
						localByteArrayOutputStream.write(arrayOfByte1);
					}
				}
			}
			arrayOfByte1 = localByteArrayOutputStream.toByteArray();
		} catch (Exception localException) {
			log.error2("[XadesToolbox] [getArchivedTimestamp] Error al obtener el sellado de tiempo: ", localException);
			arrayOfByte1 = null;
		}
		return arrayOfByte1;
	}

	protected final void addArchiveTimeStamp(byte[] paramArrayOfByte, List<String> paramList, String paramString1, String paramString2, String paramString3, boolean paramBoolean) throws Exception {
		TspClient localTspClient = null;
		byte[] arrayOfByte = null;
		String str = null;
		Node localNode = null;
		Element localElement1 = null;
		Attr localAttr2 = null;
		Element localElement2 = null;
		Element localElement3 = null;
		List localList = null;
		Element localElement4 = null;
		Node localElement5 = null;
		Attr localAttr4 = null;
		Node unsignedSignatureProperties = null;
		try {
			localTspClient = new TspClient(paramString1, paramString2, paramString3, paramBoolean);
			arrayOfByte = localTspClient.requestTimestampForData(paramArrayOfByte);
			str = BinaryUtil.encodeBase64Text(arrayOfByte).replaceAll("\r\n", "");
			localNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ArchiveTimeStamp");
			localAttr2 = this.document.createAttributeNS(null, "Id");
			localAttr2.setValue("ArchiveTS-" + String.valueOf(this.archiveIndex));
			localNode.getAttributes().setNamedItem(localAttr2);
			localElement1 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedTimeStamp");
			localAttr2 = this.document.createAttributeNS(null, "Id");
			localAttr2.setValue("TS-Token" + String.valueOf(this.archiveIndex));
			localElement1.getAttributes().setNamedItem(localAttr2);
			localElement1.appendChild(this.document.createTextNode(str));
			localList = getReferencesInSignedInfo(this.document);
			int i = 0;
			if (paramList != null) {
				for (int j = 0; j < paramList.size(); j++) {
					localElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Include");
					localElement2.setAttributeNS(null, "URI", paramList.get(j));
					if ((localList.contains(paramList.get(j))) && (i < localList.size())) {
						localElement2.setAttributeNS(null, "referencedData", "true");
						i++;
					}
					localNode.appendChild(localElement2);
				}
			}
			localElement4 = this.document.createElementNS(null, "nsctx");
			localElement4.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			localElement5 = this.xpathApi.selectSingleNode(this.document, "//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod", localElement4);
			localElement3 = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:CanonicalizationMethod");
			localAttr4 = this.document.createAttributeNS(null, "Algorithm");
			localAttr4.setValue(localElement5.getAttributes().getNamedItem("Algorithm").getNodeValue());
			localElement3.getAttributes().setNamedItem(localAttr4);
			localNode.appendChild(localElement3);
			localNode.appendChild(localElement1);
			if ((unsignedSignatureProperties = this.xpathApi.selectSingleNode(this.document, "//ds:Signature/ds:Object/etsi:QualifyingProperties/etsi:UnsignedProperties/etsi:UnsignedSignatureProperties")) == null) {
				throw new Exception("No se ha encontrado el nodo UnsignedSignatureProperties");
			}
			unsignedSignatureProperties.appendChild(localNode);
		} catch (TSPExecutionException localTimestampException) {
			throw new TSPExecutionException("Error en addArchiveTimeStampWithPromotion", localTimestampException, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		} catch (Exception localException) {
			log.error2("[XadesToolbox] [addArchiveTimeStamp] Error añadiendo el elemento ArchiveTimeStamp", localException);
			throw new Exception("[XadesToolbox] [addArchiveTimeStamp] Error añadiendo el elemento ArchiveTimeStamp", localException);
		}
	}

	protected final void addArchiveTimeStamp(byte[] paramArrayOfByte, List<String> paramList, String paramString1, String paramString2, String paramString3, boolean paramBoolean, Node paramNode) {
		TspClient client = null;
		byte[] arrayOfByte = null;
		String str = null;
		Element element = null;
		Attr atributoId = null;
		Element elementoEnc = null;
		Element elementoInc = null;
		List refsSignature = null;
		Element nsct = null;
		Node canonElem = null;
		Attr atrAlg = null;
		try {
			client = new TspClient(paramString1, paramString2, paramString3, paramBoolean);
			arrayOfByte = client.requestTimestampForData(paramArrayOfByte);
			str = BinaryUtil.encodeBase64Text(arrayOfByte).replaceAll("\r\n", "");
			element = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ArchiveTimeStamp");
			atributoId = this.document.createAttributeNS(null, "Id");
			atributoId.setValue("ArchiveTS-" + String.valueOf(this.archiveIndex));
			element.getAttributes().setNamedItem(atributoId);
			elementoEnc = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedTimeStamp");
			atributoId = this.document.createAttributeNS(null, "Id");
			atributoId.setValue("TS-Token" + String.valueOf(this.archiveIndex));
			elementoEnc.getAttributes().setNamedItem(atributoId);
			elementoEnc.appendChild(this.document.createTextNode(str));
			refsSignature = getReferencesInSignedInfo(this.document);
			int referenceToSign = 0;
			if (paramList != null) {
				for (int i = 0; i < paramList.size(); i++) {
					elementoInc = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Include");
					elementoInc.setAttributeNS(null, "URI", paramList.get(i));
					if ((refsSignature.contains(paramList.get(i))) && (referenceToSign < refsSignature.size())) {
						elementoInc.setAttributeNS(null, "referencedData", "true");
						referenceToSign++;
					}
					element.appendChild(elementoInc);
				}
			}
			nsct = this.document.createElementNS(null, "nsctx");
			nsct.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			canonElem = this.xpathApi.selectSingleNode(this.document, "//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod", nsct);
			elementoInc = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:CanonicalizationMethod");
			atrAlg = this.document.createAttributeNS(null, "Algorithm");
			atrAlg.setValue(canonElem.getAttributes().getNamedItem("Algorithm").getNodeValue());
			elementoInc.getAttributes().setNamedItem(atrAlg);
			element.appendChild(elementoInc);
			element.appendChild(elementoEnc);
			paramNode.appendChild(element);
		} catch (Exception localException) {
			log.error2("[XadesToolbox] [addArchiveTimeStamp] Error añadiendo el elemento ArchiveTimeStamp", localException);
			throw new RuntimeException("[XadesToolbox] [addArchiveTimeStamp] Error añadiendo el elemento ArchiveTimeStamp", localException);
		}
	}

	public static byte[] canonicalize(Object paramObject) {
		Canonicalizer localCanonicalizer = null;
		byte[] arrayOfByte = null;
		try {
			localCanonicalizer = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
			if ((paramObject instanceof Node)) {
				arrayOfByte = localCanonicalizer.canonicalizeSubtree((Node) paramObject);
			} else {
				arrayOfByte = localCanonicalizer.canonicalizeSubtree((Element) paramObject);
			}
		} catch (CanonicalizationException localCanonicalizationException) {
			log.error2("", localCanonicalizationException);
		} catch (InvalidCanonicalizerException localInvalidCanonicalizerException) {
			log.error2("", localInvalidCanonicalizerException);
		} catch (Exception localException) {
			log.error2("", localException);
		}
		return arrayOfByte;
	}

	protected static byte[] getCanonicalizationBytes(Element paramElement, String paramString) {
		XMLSignatureInput localXMLSignatureInput = null;
		byte[] arrayOfByte = null;
		Transforms localTransforms = null;
		try {
			if ((paramElement != null) && (paramString != null)) {
				localTransforms = new Transforms(paramElement.getOwnerDocument());
				localTransforms.addTransform(paramString);
				localXMLSignatureInput = localTransforms.performTransforms(new XMLSignatureInput(paramElement));
				arrayOfByte = localXMLSignatureInput.getBytes();
			}
		} catch (Exception localException) {
			log.error2("[XadesToolbox] [getCanonicalizationBytes] Error al obtener los bytes de la canonicalización", localException);
		}
		return arrayOfByte;
	}

	protected static NodeList getTransformNodes(Node signatureReferenceElement) {
		NodeList nodeList = null;
		try {
			NodeList node = signatureReferenceElement.getChildNodes();
			for (int i = 0; i < node.getLength(); i++) {
				if ((node.item(i).getLocalName() == null) || (!node.item(i).getLocalName().equals("Transforms")))
					continue;
				signatureReferenceElement = node.item(i);
				return signatureReferenceElement.getChildNodes();
			}
		} catch (Exception localException) {
			log.error2("[getTransformsAlgorithmsFromReference] Error al obtener las transformaciones de las referencias.", localException);
		}
		return nodeList;
	}

	protected static byte[] getCanonicalizationBytes(Element element, NodeList paramNodeList, String paramString) {
		XMLSignatureInput localXMLSignatureInput = null;
		byte[] arrayOfByte = null;
		Transforms localTransforms = null;
		try {
			if ((element != null) && (paramNodeList != null) && (paramNodeList.getLength() > 0)) {
				localTransforms = new Transforms(element.getOwnerDocument());
				for (int i = 0; i < paramNodeList.getLength(); i++) {
					if ((paramNodeList.item(i).getLocalName() == null) || (!paramNodeList.item(i).getLocalName().equals("Transform")))
						continue;

					localTransforms.addTransform(paramNodeList.item(i).getAttributes().getNamedItem("Algorithm").getNodeValue(), paramNodeList.item(i).getChildNodes());
				}
				localXMLSignatureInput = localTransforms.performTransforms(new XMLSignatureInput(element));
				arrayOfByte = localXMLSignatureInput.getBytes();
			} else {
				arrayOfByte = getCanonicalizationBytes(element, paramString);
			}
		} catch (Exception localException) {
			log.error2("[XadesToolbox] [getCanonicalizationBytes] Error al obtener los bytes de la canonicalización", localException);
		}
		return arrayOfByte;
	}

	protected static Element findElementById(Element element, String id) {
		Element found = null;
		if (element != null) {
			for (int i = 0; i < ID_ATTRIBUTES.length; i++) {
				if (id.equals(element.getAttribute(ID_ATTRIBUTES[i]))) {
					found = element;
					break;
				}
			}
			if (found == null) {
				NodeList child = element.getChildNodes();
				for (int i = 0; i < child.getLength(); i++) {
					Node node = child.item(i);
					if (node.getNodeType() == 1) {
						Element foundChild = findElementById((Element) node, id);
						if (foundChild != null) {
							found = foundChild;
							break;
						}
					}
				}
			}
		}
		return found;
	}

	protected static Element findElementByUri(Document document, String id) {
		Element refNode = null;
		if ((document != null) && (id != null)) {
			String uri = null;
			if (id.startsWith("#xpointer(id('") && id.endsWith("'))")) {
				uri = id.substring(14, id.length() - 3);
			} else if (id.startsWith("xpointer(id('") && id.endsWith("'))")) {
				uri = id.substring(13, id.length() - 3);
			} else if (id.length() > 0 && id.charAt(0) == '#') {
				uri = id.substring(1);
			} else {
				uri = id;
			}
			if (uri.length() == 0) {
				refNode = document.getDocumentElement();
			}
			if (refNode == null) {
				refNode = document.getElementById(uri);
				if (refNode == null) {
					refNode = findElementById(document.getDocumentElement(), uri);
				}
			}
		}
		return refNode;
	}

	protected final List getReferencesInSignedInfo(Document document) {
		Element nsct = null;
		NodeList nodelist = null;
		List refsSignature = null;
		try {
			refsSignature = new ArrayList();
			nsct = this.document.createElementNS(null, "nsctx");
			nsct.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			nodelist = this.xpathApi.selectNodeList(document, "//ds:Signature/ds:SignedInfo/ds:Reference", nsct);
			for (int i = 0; i < nodelist.getLength(); i++) {
				if ((nodelist.item(i).getAttributes() != null) && (nodelist.item(i).getAttributes().getNamedItem("URI") != null))
					refsSignature.add(nodelist.item(i).getAttributes().getNamedItem("URI").getNodeValue());
			}
		} catch (Exception localException) {
			log.error2("[XadesToolbox] [getReferencesInSignedInfo] Error al obtener las referencias ", localException);
		}
		return refsSignature;
	}
}
