/*
 * Adds XAdES qualifying properties to a DOM document that holds XML signatures. Before signing,
 * applySignedFormats builds a detached QualifyingProperties element with SigningTime,
 * SigningCertificate, optional policy, production place, roles and data object properties, and the
 * caller places it. After signing, applySignatureFormat finds the Nth QualifyingProperties and
 * appends UnsignedProperties for the requested level. Higher levels build on lower ones through
 * applyXadesA, applyXadesXL, applyXadesC and addSignatureTimestamp, and they request tokens from a
 * time-stamping authority through TspClient. Timestamp inputs are made by canonicalizing elements
 * with Apache Santuario and joining them in a fixed order. The instance shares the document, the
 * XAdES namespace and per-signature ids across calls, so the ids written early must match the
 * Include URIs written later.
 */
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

/**
 * One instance edits one document. The per-signature fields are overwritten by each
 * applySignedFormats, applySignatureFormat or addSignatureValueId call, so calls running at once
 * on one instance would overwrite each other's ids.
 */
public class XadesFormatter2 {

	private static final EsignaLogger log = EsignaLogger.getLogger2(XadesFormatter2.class.getName());

	/**
	 * Shared Xalan XPath evaluator used by most queries. CachedXPathAPI keeps a cached view of a
	 * document between calls; the methods that build a local instance get a fresh view instead of
	 * this one.
	 */
	protected CachedXPathAPI xpathApi = new CachedXPathAPI();

	/**
	 * Attribute names that findElementById treats as element ids, tried in this order at each
	 * element.
	 */
	private static String[] ID_ATTRIBUTES = new String[] { "Id", "id", "ID" };

	protected Document document = null;

	/**
	 * Qualified names are built as this prefix plus ":" plus the local name, with xadesNamespace
	 * as the namespace URI.
	 */
	private String namespacePrefix = "etsi";

	/**
	 * XAdES namespace URI (version 1.2.2), used both to create elements and to find them with
	 * getElementsByTagNameNS. Changing it changes which existing QualifyingProperties
	 * applySignatureFormat can find.
	 */
	protected String xadesNamespace = "http://uri.etsi.org/01903/v1.2.2#";

	/**
	 * Holds the full SignedProperties Id once applySignedFormats or applySignatureFormat has set
	 * it, e.g. "signedProperties-0"; the starting value is only the prefix.
	 */
	private String signedPropertiesIdPrefix = "signedProperties-";

	/**
	 * Number put into the ArchiveTimeStamp ids. Only addSignatureValueId sets it, so it stays 0
	 * unless that method was called on this instance.
	 */
	private int archiveIndex = 0;

	/**
	 * Zero-based position of the signature being upgraded, set by applySignatureFormat. XPath
	 * queries turn it into the one-based predicate (//ds:Signature)[n+1], and
	 * getUnsignedPropertiesBytes uses it to pick the SignatureValue.
	 */
	protected int signatureIndex = 0;

	/**
	 * Id of the SignatureValue that the timestamps Include, e.g. "signatureValue-2". It matches
	 * the Id addSignatureValueId writes for the same index.
	 */
	private String signatureValueId;

	/**
	 * Filled by getUnsignedPropertiesBytes with the "#..." ids of the parts it hashed, in hashing
	 * order.
	 */
	protected String[] signatureIds = null;

	/**
	 * XML-DSig SHA-1 URI used for certificate, CRL and OCSP digests; addDigestAlgAndValue maps it
	 * to a Java algorithm name.
	 */
	private String digestAlgorithmUri = "http://www.w3.org/2000/09/xmldsig#sha1";

	/**
	 * Canonical bytes of the current SignatureValue, computed once per applySignatureFormat call
	 * and fed to the signature timestamp.
	 */
	private byte[] canonicalSignatureValue = null;

	/**
	 * Prefixes for generated ids, joined as prefix-Signature-<signature number>-<index>, e.g.
	 * "CertPath-Signature-0-1" for the second certificate of the first signature.
	 */
	private String certPathIdPrefix = "CertPath";

	/**
	 * Used for CertifiedRole ids, whose index starts at 1 rather than 0.
	 */
	private String certRoleIdPrefix = "CertRole";

	/**
	 * CRL and OCSP ids share one running counter within a signature, so OCSP numbering carries on
	 * after the last CRL.
	 */
	private String crlIdPrefix = "CRL";

	private String ocspIdPrefix = "OCSP";

	public XadesFormatter2(Document document) {
		this.document = document;
	}

	/**
	 * Works on the signature's owner document, so every edit lands in the document that holds the
	 * signature.
	 */
	public XadesFormatter2(XMLSignature signature) {
		this.document = signature.getDocument();
	}

	public final void setEnabled(boolean enabled) {
	}

	/**
	 * Sets Id="signatureValue-<index>" on a ds:SignatureValue so that timestamps and archive
	 * Includes can point at it, and records the index for the ArchiveTimeStamp ids. The XPath
	 * searches the whole document. With two or more matches the index picks one in document order.
	 * With a single match the index is ignored and that element is used, so index 3 on a
	 * one-signature document still tags the only SignatureValue, but names it "signatureValue-3".
	 */
	public final void addSignatureValueId(int signatureValueIndex) {
		Element nsctx = null;
		NodeList signatures = null;
		Element signatureValueElement = null;

		try {
			// Set before the lookup, so archiveIndex changes even when tagging then fails.
			this.archiveIndex = signatureValueIndex;

			// Detached element that only carries the ds prefix binding the XPath evaluator
			// resolves prefixes from. It is never inserted into the document.
			nsctx = this.document.createElementNS(null, "nsctx");
			nsctx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

			// A new evaluator instead of the shared cached one, so the query sees the document as
			// it is now.
			CachedXPathAPI localXpathApi = new CachedXPathAPI();
			signatures = localXpathApi.selectNodeList(this.document, "//ds:SignatureValue", nsctx);

			if (signatures != null && signatures.getLength() > 1) {
				signatureValueElement = (Element) signatures.item(signatureValueIndex);
			} else {
				signatureValueElement = (Element) signatures.item(0);
			}
			Attr idAttribute = this.document.createAttributeNS(null, "Id");
			idAttribute.setValue("signatureValue-" + signatureValueIndex);
			signatureValueElement.setAttributeNodeNS(idAttribute);
		} catch (Exception ex) {
			log.error2("[XadesToolbox] [addSignatureID] ", ex);
		}

	}

	/**
	 * Returns the inclusive Canonical XML 1.0 form, without comments, of the signatureNumber-th
	 * ds:SignatureValue in document order. applySignatureFormat sends these bytes to the TSA for
	 * the SignatureTimeStamp. Returns null when the query or the canonicalizer reports an error.
	 */
	public final byte[] getCanonicalSignatureValue(int signatureNumber) {
		byte[] canonicalBytes = null;
		NodeList nodeList = null;
		Element signatureValueElement = null;
		try {
			Element namespaceContext = this.document.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			CachedXPathAPI localXpathApi = new CachedXPathAPI();
			nodeList = localXpathApi.selectNodeList(this.document, "//ds:SignatureValue", namespaceContext);
			signatureValueElement = (Element) nodeList.item(signatureNumber);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The serialization is only for the debug log; the returned bytes come from the
			// canonicalizer below.
			XMLUtils.outputDOM(signatureValueElement, baos);
			log.debug(baos.toString());
			try {
				Canonicalizer canonicalizer = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
				canonicalBytes = canonicalizer.canonicalizeSubtree(signatureValueElement);
				if (log.isDebugEnabled()) {
					log.debug(CryptoUtils.sha1Hex(canonicalBytes, true));
				}
			} catch (InvalidCanonicalizerException e) {
				log.error2("[XadesToolbox] [getCanonicalizeSignatureValue] ", e);
			} catch (CanonicalizationException e) {
				log.error2("[XadesToolbox] [getCanonicalizeSignatureValue] ", e);
			}
		} catch (DOMException e) {
			log.error2("[XadesToolbox] [getCanonicalizeSignatureValue] ", e);
		} catch (TransformerException e) {
			log.error2("[XadesToolbox] [getCanonicalizeSignatureValue] ", e);
		}
		return canonicalBytes;
	}

	public final Document getDocument() {
		return this.document;
	}

	/**
	 * Public entry that ignores signatureName and passes the remaining arguments on unchanged.
	 */
	public final Node applySignedFormats(DocumentSigner signatureConfiguration, String signatureName, String idSuffix, String[] certificateUris, PolicyAttributes productionPlace, RoleAttributes signerRole, PolicyHashInfo[] dataObjectFormats) throws Exception {
		return applySignedFormats(signatureConfiguration, idSuffix, certificateUris, productionPlace, signerRole, dataObjectFormats);
	}

	/**
	 * Builds a detached QualifyingProperties element with Target "#Signature-<idSuffix>" holding
	 * SignedProperties with Id "signedProperties-<idSuffix>", and returns it for the caller to
	 * place inside the signature; nothing is inserted into the document here. getSignatureLevel
	 * must be non-empty, and getDefaultSignatureLevel, which picks the branch, must be "ES" or
	 * "ES-EPES"; anything else throws. It also sets signatureValueId for later timestamps. Every
	 * failure is rethrown wrapped.
	 */
	protected final Node applySignedFormats(DocumentSigner signatureConfiguration, String idSuffix, String[] certificateUris, PolicyAttributes productionPlace, RoleAttributes signerRole, PolicyHashInfo[] dataObjectFormats) throws Exception {
		Element qualifyingProperties = null;
		X509Certificate certificates[] = null;
		Element signedProperties = null;
		try {
			// Only the signing certificate goes into SigningCertificate, so certificateUris, when
			// given, must hold exactly one entry or addSigningCertificate throws.
			certificates = new X509Certificate[] { signatureConfiguration.signingCertificate };
			// Matches the Id addSignatureValueId writes when idSuffix is the signature's index.
			this.signatureValueId = "signatureValue-" + idSuffix;
			this.signedPropertiesIdPrefix = "signedProperties-" + idSuffix;
			qualifyingProperties = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":QualifyingProperties");
			qualifyingProperties.setAttributeNS(null, "Target", "#Signature-" + idSuffix);
			signedProperties = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignedProperties");
			signedProperties.setAttributeNS(null, "Id", this.signedPropertiesIdPrefix);
			qualifyingProperties.appendChild(signedProperties);
			// A null or empty level is rejected before either branch runs.
			if ((signatureConfiguration.getSignatureLevel() != null) && (!signatureConfiguration.getSignatureLevel().equals(""))) {
				Node signedSignatureProperties;
				if (signatureConfiguration.getDefaultSignatureLevel().equals("ES")) {
					// ES path: addSignedSignatureProperties with firstProfile true does all the
					// work: SigningTime, SigningCertificate, optional production place and role,
					// then SignedDataObjectProperties. The values of getTrustRole,
					// getCustomMessage and getTextSignatureLocation are passed as TSA URL, user
					// and password for the optional AllDataObjectsTimeStamp.
					signedSignatureProperties = addSignedSignatureProperties(signatureConfiguration.getSigningDate(), certificates, certificateUris, productionPlace, signerRole, signatureConfiguration.getCommitmentInfos(), dataObjectFormats, true, signatureConfiguration.getTrustRole(), signatureConfiguration.getCustomMessage(), signatureConfiguration.getTextSignatureLocation(), signedProperties, idSuffix);
				} else {
					// EPES path: the SignedSignatureProperties shell is created empty, with
					// firstProfile false and the commitments and formats held back. It is filled
					// step by step below, with a SignaturePolicyIdentifier placed between
					// SigningCertificate and the production place.
					if (signatureConfiguration.getDefaultSignatureLevel().equals("ES-EPES")) {
						try {
							Date signingDate = signatureConfiguration.getSigningDate();
							PolicyResolver policyResolver = signatureConfiguration.getPolicyBuilder();
							ValueList[] commitmentInfos = signatureConfiguration.getCommitmentInfos();
							String tsaUrl = signatureConfiguration.getTrustRole();
							String tsaUser = signatureConfiguration.getCustomMessage();
							String tsaPassword = signatureConfiguration.getTextSignatureLocation();
							signedSignatureProperties = addSignedSignatureProperties(signingDate, certificates, certificateUris, productionPlace, signerRole, null, null, false, tsaUrl, tsaUser, tsaPassword, signedProperties, idSuffix);
							// SigningTime is added only when a date is set. In the ES path,
							// addSigningTime puts in the current time instead.
							if (signingDate != null) {
								addSigningTime(signingDate, signedSignatureProperties);
							}
							addSigningCertificate(certificates, certificateUris, signedSignatureProperties);
							addSignaturePolicyIdentifier(policyResolver, signedSignatureProperties);
							// productionPlace must be non-null here. Its title, version, language
							// and description fields fill City, StateOrProvince, PostalCode and
							// CountryName respectively.
							addSignatureProductionPlace(productionPlace.title, productionPlace.version, productionPlace.language, productionPlace.description, signedSignatureProperties);
							addSignerRole(signerRole, signedSignatureProperties, idSuffix);
							// The shell is already a child. Under DOM rules, re-appending it moves
							// it to the end, which keeps it ahead of the
							// SignedDataObjectProperties appended next.
							signedProperties.appendChild(signedSignatureProperties);
							// The commitments and formats held back from the shell are added here,
							// so SignedDataObjectProperties follows SignedSignatureProperties.
							addSignedDataObjectProperties(commitmentInfos, dataObjectFormats, tsaUrl, tsaUser, tsaPassword, signedProperties);
						} catch (Exception e) {
							log.error("[applyXadesEpes] Error al aplicar subformato EPES.", e);
							throw new Exception("[applyXadesEpes] Error al aplicar subformato EPES.", e);
						}
					} else {
						// Any default level other than "ES" or "ES-EPES" is rejected.
						log.error("[XadesToolbox] - applySignedFormats, Error subformato " + signatureConfiguration.getSignatureLevel() + " no reconocido.");
						throw new Exception("[XadesToolbox] - applySignedFormats, Error subformato " + signatureConfiguration.getSignatureLevel() + " no reconocido.");
					}

				}

			} else {
				log.error("[XadesToolbox] - applySignedFormats, Error subformato " + signatureConfiguration.getSignatureLevel() + " no reconocido.");
				throw new Exception("[XadesToolbox] - applySignedFormats, Error subformato " + signatureConfiguration.getSignatureLevel() + " no reconocido.");
			}
		} catch (Exception e) {
			log.error("Error en applySignedFormats", e);
			throw new Exception("Error en applySignedFormats", e);
		}
		return qualifyingProperties;
	}

	/**
	 * Creates SignedSignatureProperties, appends it to signedProperties at once, and returns it in
	 * both modes. With firstProfile false the element stays empty and the commitment, format and
	 * TSA arguments go unused, leaving the caller to fill it. With true it adds SigningTime,
	 * SigningCertificate, SignatureProductionPlace when productionPlace is non-null and SignerRole
	 * when signerRole is non-null, in that order. It then appends SignedDataObjectProperties to
	 * signedProperties. Exceptions are logged and rethrown as they are.
	 */
	protected final Node addSignedSignatureProperties(Date signingDate, X509Certificate[] certificates, String[] certificateUris, PolicyAttributes productionPlace, RoleAttributes signerRole, ValueList[] commitmentInfos, PolicyHashInfo[] dataObjectFormats, boolean firstProfile, String tsaUrl, String tsaUser, String tsaPassword, Node signedProperties, String idSuffix) throws Exception {
		Element signedSignatureProperties = null;
		try {
			signedSignatureProperties = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignedSignatureProperties");
			signedProperties.appendChild(signedSignatureProperties);
			if (firstProfile) {
				addSigningTime(signingDate, signedSignatureProperties);
				addSigningCertificate(certificates, certificateUris, signedSignatureProperties);
				if (productionPlace != null) {
					addSignatureProductionPlace(productionPlace.title, productionPlace.version, productionPlace.language, productionPlace.description, signedSignatureProperties);
				}
				if (signerRole != null) {
					addSignerRole(signerRole, signedSignatureProperties, idSuffix);
				}
				signedProperties.appendChild(signedSignatureProperties);
				addSignedDataObjectProperties(commitmentInfos, dataObjectFormats, tsaUrl, tsaUser, tsaPassword, signedProperties);
			}
		} catch (Exception e) {
			log.error2("[applyXadesBES] Error aplicando perfil BES", e);
			throw e;
		}
		return signedSignatureProperties;
	}

	/**
	 * A null date is replaced with the current time, so this method always writes a SigningTime.
	 * The text is an XML Schema dateTime from XmlStreamUtils.formatXsdDateTime.
	 */
	protected final void addSigningTime(Date signingDate, Node signedSignaturePropertiesElement) {
		if (signingDate == null) {
			signingDate = new Date();
		}
		Node signingTimeElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigningTime");
		signingTimeElement.appendChild(this.document.createTextNode(XmlStreamUtils.formatXsdDateTime(signingDate)));
		signedSignaturePropertiesElement.appendChild(signingTimeElement);
	}

	/**
	 * Writes one Cert, holding a digest plus issuer and serial, per certificate under a
	 * SigningCertificate element. A null array is rejected. When certificateUris is given, its
	 * length must equal the certificate count, so one certificate with two URIs throws; the URIs
	 * themselves are not written. Failures are rethrown wrapped.
	 */
	protected final void addSigningCertificate(X509Certificate[] certificates, String[] certificateUris, Node signedSignatureProperties) throws Exception {
		Element signingCertificateElement = null;
		try {
			if ((certificates == null) || ((certificateUris != null) && (certificates != null) && (certificates.length != certificateUris.length))) {
				log.error("[addSigningCertificate] Error al añadir los certificados en SignedProperties.");
				throw new Exception("[addSigningCertificate] Error al añadir los certificados en SignedProperties.");
			}
			signingCertificateElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigningCertificate");
			for (int i = 0; i < certificates.length; i++) {
				addCertificateRef(certificates[i], signingCertificateElement);
			}
			signedSignatureProperties.appendChild(signingCertificateElement);
		} catch (Exception e) {
			log.error("Error en addSigningCertificate", e);
			throw new Exception("Error en addSigningCertificate", e);
		}
	}

	/**
	 * Writes SignatureProductionPlace only when at least one of the four values is non-empty. It
	 * then adds one child per non-empty value, in the order City, StateOrProvince, PostalCode,
	 * CountryName. Empty strings count as absent, so city "" with country "PT" gives a single
	 * CountryName child.
	 */
	protected final void addSignatureProductionPlace(String city, String stateOrProvince, String postalCode, String countryName, Node signedSignatureProperties) throws Exception {
		Element childElement = null;
		Element productionPlaceElement = null;
		try {
			if (((city != null) && (!city.equals(""))) || ((stateOrProvince != null) && (!stateOrProvince.equals(""))) || ((postalCode != null) && (!postalCode.equals(""))) || ((countryName != null) && (!countryName.equals("")))) {
				productionPlaceElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignatureProductionPlace");
				if ((city != null) && (!city.equals(""))) {
					childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":City");
					childElement.appendChild(this.document.createTextNode(city));
					productionPlaceElement.appendChild(childElement);
				}
				if ((stateOrProvince != null) && (!stateOrProvince.equals(""))) {
					childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":StateOrProvince");
					childElement.appendChild(this.document.createTextNode(stateOrProvince));
					productionPlaceElement.appendChild(childElement);
				}
				if ((postalCode != null) && (!postalCode.equals(""))) {
					childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":PostalCode");
					childElement.appendChild(this.document.createTextNode(postalCode));
					productionPlaceElement.appendChild(childElement);
				}
				if ((countryName != null) && (!countryName.equals(""))) {
					childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CountryName");
					childElement.appendChild(this.document.createTextNode(countryName));
					productionPlaceElement.appendChild(childElement);
				}
				signedSignatureProperties.appendChild(productionPlaceElement);
			}
		} catch (Exception e) {
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}

	/**
	 * Builds SignerRole only when at least one of three lists is non-empty: the claimed roles, the
	 * documents returned by getCertificates, or the certified roles. Claimed text roles and
	 * documents both become ClaimedRole entries; certified roles become CertifiedRole entries
	 * whose ids use idSuffix. A null signerRole adds nothing.
	 */
	protected final void addSignerRole(RoleAttributes signerRole, Node signedSignatureProperties, String idSuffix) throws Exception {
		List claimedRoles = null;
		List claimedRolesDomTreeList = null;
		List certifiedRoles = null;
		Element signerRoleElement = null;
		try {
			if (signerRole != null) {
				claimedRoles = signerRole.getClaimedRoles();
				claimedRolesDomTreeList = signerRole.getCertificates();
				certifiedRoles = signerRole.getCertifiedRoles();
				if (((claimedRoles != null) && (claimedRoles.size() > 0)) || ((certifiedRoles != null) && (certifiedRoles.size() > 0)) || ((claimedRolesDomTreeList != null) && (claimedRolesDomTreeList.size() > 0))) {
					signerRoleElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignerRole");
					addClaimedRoles(claimedRoles, claimedRolesDomTreeList, signerRoleElement);
					addCertifiedRoles(certifiedRoles, signerRoleElement, idSuffix);
					signedSignatureProperties.appendChild(signerRoleElement);
				}
			}
		} catch (Exception e) {
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}

	/**
	 * Writes one ClaimedRole per string first and then one per Document, so text roles come before
	 * XML roles inside ClaimedRoles. Nothing is written when both lists are null or empty.
	 */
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
						// importNode with deep=true copies the root element into this document;
						// DOM does not allow appending a node owned by another Document.
						claimedRoleElement.appendChild(this.document.importNode(certificates.get(i).getDocumentElement(), true));
						claimedRolesElement.appendChild(claimedRoleElement);
					}
				}
				parentElement.appendChild(claimedRolesElement);
			}
		} catch (Exception e) {
			log.error("Error en addClaimedRoles", e);
			throw new Exception("Error en addClaimedRoles", e);
		}
	}

	/**
	 * Writes CertifiedRoles with one CertifiedRole per entry. Each entry is flagged Encoding DER
	 * and carries the entry's text field as given, with no encoding done here. Ids are one-based:
	 * with idSuffix "0", the second entry gets "CertRole-Signature-0-2".
	 */
	protected final void addCertifiedRoles(List<EncodedPayload.TextField> certifiedRoles, Node signerRoleElement, String idSuffix) throws Exception {
		Element certifiedRolesElement = null;
		Element certifiedRoleElement = null;
		try {
			if ((certifiedRoles != null) && (certifiedRoles.size() > 0)) {
				certifiedRolesElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CertifiedRoles");
				for (int i = 0; i < certifiedRoles.size(); i++) {
					certifiedRoleElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CertifiedRole");
					Attr idAttr = this.document.createAttributeNS(null, "Id");
					idAttr.setValue(this.certRoleIdPrefix + "-Signature-" + idSuffix + "-" + String.valueOf(i + 1));
					certifiedRoleElement.setAttributeNodeNS(idAttr);
					Attr encodingAttr = this.document.createAttributeNS(null, "Encoding");
					encodingAttr.setValue("http://uri.etsi.org/01903/v1.2.2#DER");
					certifiedRoleElement.setAttributeNodeNS(encodingAttr);
					String encodedCertificate = certifiedRoles.get(i).text;
					certifiedRoleElement.appendChild(this.document.createTextNode(encodedCertificate));
					certifiedRolesElement.appendChild(certifiedRoleElement);
				}
				signerRoleElement.appendChild(certifiedRolesElement);
			}
		} catch (Exception e) {
			log.error("Error en addCertifiedRoles", e);
			throw new Exception("Error en addCertifiedRoles", e);
		}
	}

	/**
	 * Adds a SignaturePolicyIdentifier built from the resolver. When isResolved() is false it
	 * writes an explicit SignaturePolicyId from the resolver's hash info, holding SigPolicyId,
	 * SigPolicyHash and optional SigPolicyQualifiers in that order. When isResolved() is true it
	 * writes an empty SignaturePolicyImplied instead. A null resolver only logs an error and adds
	 * nothing, leaving the signature without a policy element.
	 */
	protected final void addSignaturePolicyIdentifier(PolicyResolver policyResolver, Node signedSignatureProperties) throws Exception {
		Element signaturePolicyIdentifierElement = null;
		SignedContent policyDigest = null;
		DocumentBundle policyQualifiers = null;
		try {
			if (policyResolver != null) {
				signaturePolicyIdentifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignaturePolicyIdentifier");
				if (!policyResolver.isResolved()) {
					Node signaturePolicyIdElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignaturePolicyId");
					Node sigPolicyIdElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyId");
					Element identifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Identifier");
					// The info's title becomes the policy Identifier, and its type, when non-null,
					// becomes the Description.
					identifierElement.appendChild(this.document.createTextNode(policyResolver.getHash().getInfo().getTitle()));
					sigPolicyIdElement.appendChild(identifierElement);
					if (policyResolver.getHash().getInfo().getType() != null) {
						Element descriptionElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Description");
						descriptionElement.appendChild(this.document.createTextNode(policyResolver.getHash().getInfo().getType()));
						sigPolicyIdElement.appendChild(descriptionElement);
					}
					// DocumentationReferences is added only when there are pages, so
					// addDocumentReferences never gets an empty list from here.
					if (policyResolver.getHash().getInfo().countPages() > 0) {
						Element documentationReferencesElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DocumentationReferences");
						addDocumentReferences(policyResolver.getHash().getInfo().getPages(), documentationReferencesElement);
						sigPolicyIdElement.appendChild(documentationReferencesElement);
					}
					signaturePolicyIdElement.appendChild(sigPolicyIdElement);
					Node sigPolicyHashElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyHash");
					// A resolver that reports failure has resolve() called again before its digest
					// is read.
					if (policyResolver.isFailed()) {
						policyResolver.resolve();
					}
					policyDigest = policyResolver.getHash().getCertificate();
					try {
						Element digestMethodElement = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
						Attr algorithmAttr = this.document.createAttributeNS(null, "Algorithm");
						// The digest method URI comes from the content's "xmldsig" mapping, and
						// the value text is getDigest as returned, with no encoding done here.
						algorithmAttr.setValue(policyDigest.getDigestFor("xmldsig"));
						digestMethodElement.setAttributeNodeNS(algorithmAttr);
						Element digestValueElement = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
						digestValueElement.appendChild(this.document.createTextNode(policyDigest.getDigest()));
						sigPolicyHashElement.appendChild(digestMethodElement);
						sigPolicyHashElement.appendChild(digestValueElement);
					} catch (Exception ex) {
						log.error("Error en createDigestAlgAndValueType", ex);
						throw new Exception("Error en createDigestAlgAndValueType", ex);
					}
					signaturePolicyIdElement.appendChild(sigPolicyHashElement);
					policyQualifiers = policyResolver.getHash().getBundle();
					try {
						// SigPolicyQualifiers appears only when the bundle has at least one text
						// or document.
						if (policyQualifiers != null) {
							List texts = policyQualifiers.texts;
							List documents = policyQualifiers.documents;
							if (((texts != null) && (texts.size() > 0)) || ((documents != null) && (documents.size() > 0))) {
								Element qualifiersElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyQualifiers");
								addSigPolicyQualifiers(texts, documents, qualifiersElement);
								signaturePolicyIdElement.appendChild(qualifiersElement);
							}
						}
					} catch (Exception ex) {
						log.error("Error en addSignerRole", ex);
						throw new Exception("Error en addSignerRole", ex);
					}
					signaturePolicyIdentifierElement.appendChild(signaturePolicyIdElement);
				} else {
					// An implied policy carries no identifier and no hash.
					signaturePolicyIdentifierElement.appendChild(this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignaturePolicyImplied"));
				}
				signedSignatureProperties.appendChild(signaturePolicyIdentifierElement);
			} else {
				log.error("[addSignaturePolicyIdentifier] No se han definido atributos de política.");
			}
		} catch (Exception e) {
			log.error("Error en addSignaturePolicyIdentifier", e);
			throw new Exception("Error en addSignaturePolicyIdentifier", e);
		}
	}

	/**
	 * Writes one DocumentationReference per string, in array order. A null array fails and is
	 * rethrown wrapped.
	 */
	protected final void addDocumentReferences(String[] documentationReferences, Node documentationReferencesElement) throws Exception {
		Element documentationReferenceElement = null;
		try {
			for (int i = 0; i < documentationReferences.length; i++) {
				documentationReferenceElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DocumentationReference");
				documentationReferenceElement.appendChild(this.document.createTextNode(documentationReferences[i]));
				documentationReferencesElement.appendChild(documentationReferenceElement);
			}
		} catch (Exception e) {
			log.error("Error en createDocumentReferencesValueType", e);
			throw new Exception("Error en createDocumentReferencesValueType", e);
		}
	}

	/**
	 * Appends one SigPolicyQualifier per text and then one per document, importing each document's
	 * root deeply into this document.
	 */
	protected final void addSigPolicyQualifiers(List<String> texts, List<Document> documents, Node qualifiersElement) throws Exception {
		Element qualifierElement = null;
		try {
			if (((texts != null) && (texts.size() > 0)) || ((documents != null) && (documents.size() > 0))) {
				if (texts != null) {
					for (int i = 0; i < texts.size(); i++) {
						qualifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyQualifier");
						qualifierElement.appendChild(this.document.createTextNode(texts.get(i)));
						qualifiersElement.appendChild(qualifierElement);
					}
				}
				if (documents != null) {
					for (int i = 0; i < documents.size(); i++) {
						qualifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SigPolicyQualifier");
						qualifierElement.appendChild(this.document.importNode(documents.get(i).getDocumentElement(), true));
						qualifiersElement.appendChild(qualifierElement);
					}
				}
			}
		} catch (Exception e) {
			log.error("Error en addSigPolicyQualifier", e);
			throw new Exception("Error en addSigPolicyQualifier", e);
		}
	}

	/**
	 * SignedDataObjectProperties is created when either formats or commitments is non-null, even
	 * if both arrays are empty. Inside it come the DataObjectFormat entries, then the
	 * CommitmentTypeIndication entries, then the optional AllDataObjectsTimeStamp. When both are
	 * null, no element appears and no timestamp is requested, even if a TSA URL is set.
	 */
	protected final void addSignedDataObjectProperties(ValueList[] commitmentInfos, PolicyHashInfo[] dataObjectFormats, String tsaUrl, String tsaUser, String tsaPassword, Node signedProperties) throws Exception {
		Element signedDataObjectProperties = null;
		try {
			if ((dataObjectFormats != null) || (commitmentInfos != null)) {
				signedDataObjectProperties = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":SignedDataObjectProperties");
				addDataObjectFormats(dataObjectFormats, signedDataObjectProperties);
				addCommitmentTypeIndication(commitmentInfos, signedDataObjectProperties);
				addAdditionalTimeStamp(tsaUrl, tsaUser, tsaPassword, signedDataObjectProperties);
				signedProperties.appendChild(signedDataObjectProperties);
			}
		} catch (Exception e) {
			log.error("[addSignedDataObjectProperties] Error aï¿½adiendo elemento SignedDataObjectProperties.", e);
			throw new Exception("[addSignedDataObjectProperties] Error aï¿½adiendo elemento SignedDataObjectProperties.", e);
		}
	}

	/**
	 * Writes one DataObjectFormat per entry whose algorithm field is non-empty; entries without it
	 * are skipped with a debug message. That field becomes the ObjectReference attribute,
	 * namespaced with the XAdES URI. The children follow the XAdES sequence Description,
	 * ObjectIdentifier, MimeType, Encoding, filled from digestValue, notice, uri and description
	 * in that order.
	 */
	protected final void addDataObjectFormats(PolicyHashInfo[] dataObjectFormats, Node signedDataObjectProperties) throws Exception {
		Element dataObjectFormatNode = null;
		try {
			if (dataObjectFormats != null) {
				for (int i = 0; i < dataObjectFormats.length; i++) {
					// A null entry in the array fails here and is rethrown wrapped.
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
						signedDataObjectProperties.appendChild(dataObjectFormatNode);
					}
				}
			}
		} catch (Exception e) {
			log.error("[addDataObjectFormat] Error anadiendo elemento DataObjectFormat.", e);
			throw new Exception("[addDataObjectFormat] Error anadiendo elemento DataObjectFormat.", e);
		}
	}

	/**
	 * Adds ObjectIdentifier only when the notice reference is non-empty. It holds an Identifier,
	 * an optional Description from the explicit text and, when notice numbers exist,
	 * DocumentationReferences with one entry per number in index order.
	 */
	protected final void addObjectIdentifier(PolicyNotice noticeRef, Node dataObjectFormatElement) throws Exception {
		Element objectIdentifierElement = null;
		try {
			if ((noticeRef != null) && (noticeRef.getNoticeRef() != null) && (!noticeRef.getNoticeRef().equals(""))) {
				objectIdentifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ObjectIdentifier");
				Element identifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Identifier");
				identifierElement.appendChild(this.document.createTextNode(noticeRef.getNoticeRef()));
				objectIdentifierElement.appendChild(identifierElement);
				if ((noticeRef.getExplicitText() != null) && (!noticeRef.getExplicitText().equals(""))) {
					identifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Description");
					identifierElement.appendChild(this.document.createTextNode(noticeRef.getExplicitText()));
					objectIdentifierElement.appendChild(identifierElement);
				}
				if (noticeRef.countNoticeNumbers() > 0) {
					Element documentationElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DocumentationReferences");
					for (int i = 0; i < noticeRef.countNoticeNumbers(); i++) {
						Element documentationReferenceElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DocumentationReference");
						documentationReferenceElement.appendChild(this.document.createTextNode(noticeRef.getNoticeNumber(i)));
						documentationElement.appendChild(documentationReferenceElement);
					}
					objectIdentifierElement.appendChild(documentationElement);
				}
				dataObjectFormatElement.appendChild(objectIdentifierElement);
			}
		} catch (Exception e) {
			log.error("[addObjectIdentifier] Error aï¿½adiendo elemento ObjectIdentifier.", e);
			throw new Exception("[addObjectIdentifier] Error aï¿½adiendo elemento ObjectIdentifier.", e);
		}
	}

	/**
	 * For each commitment writes a CommitmentTypeIndication with CommitmentTypeId,
	 * AllSignedDataObjects when isModified() is true, and CommitmentTypeQualifiers with one
	 * qualifier per list item. Each entry must be a SignaturePolicyId2 with a non-null qualifier;
	 * otherwise the cast or the explicit check fails and the whole call throws.
	 * CommitmentTypeQualifiers is appended even when the list has no items.
	 */
	protected final void addCommitmentTypeIndication(ValueList[] commitmentInfos, Node parentNode) throws Exception {
		Element commitmentTypeIndicationElement = null;
		try {
			if (commitmentInfos != null) {
				for (int i = 0; i < commitmentInfos.length; i++) {
					SignaturePolicyId2 policyId = (SignaturePolicyId2) commitmentInfos[i];
					commitmentTypeIndicationElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CommitmentTypeIndication");
					if (policyId.getQualifier() == null) {
						log.error("El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
						throw new Exception("El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
					}
					Element xmlElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CommitmentTypeId");
					String text = policyId.getQualifier().getNoticeRef();
					try {
						// An empty notice reference leaves CommitmentTypeId without an Identifier
						// child.
						if ((xmlElement2 != null) && (text != null) && (text.length() != 0)) {
							Element identifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Identifier");
							identifierElement.appendChild(this.document.createTextNode(text));
							xmlElement2.appendChild(identifierElement);
						}
					} catch (Exception e) {
						log.error("[addIdentifier] Error aï¿½adiendo elemento Identifier.", e);
						throw new Exception("[addIdentifier] Error aï¿½adiendo elemento Identifier.", e);
					}
					commitmentTypeIndicationElement.appendChild(xmlElement2);
					if (policyId.isModified()) {
						xmlElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":AllSignedDataObjects");
						commitmentTypeIndicationElement.appendChild(xmlElement2);
					}
					xmlElement2 = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CommitmentTypeQualifiers");
					for (int j = 0; j < commitmentInfos[i].size(); j++) {
						Element qualifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CommitmentTypeQualifier");
						qualifierElement.appendChild(this.document.createTextNode(commitmentInfos[i].getItem(j)));
						xmlElement2.appendChild(qualifierElement);
					}
					commitmentTypeIndicationElement.appendChild(xmlElement2);
					parentNode.appendChild(commitmentTypeIndicationElement);
				}
			}
		} catch (Exception e) {
			log.error("[addCommitmentTypeIndication] Error al añadir elemento CommitmentTypeIndication.", e);
			throw new Exception("[addCommitmentTypeIndication] Error al añadir elemento CommitmentTypeIndication.", e);
		}
	}

	/**
	 * When a TSA URL is set, timestamps the signed data references as one AllDataObjectsTimeStamp
	 * with id suffix "0". It reads whatever ds:Reference elements the document holds at that
	 * moment; with none, the Include list is empty and the timestamp covers an empty byte array.
	 * Errors are not thrown from here.
	 */
	protected void addAdditionalTimeStamp(String tsaUrl, String tsaUser, String tsaPassword, Node signedDataObjectProperties) {
		List references = null;
		byte[] timestampBytes = null;
		if ((tsaUrl != null) && (!tsaUrl.equals(""))) {
			references = getIncludeReferencesInSignedInfo();
			timestampBytes = getAdditionalTimeStampingBytes("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
			addAllDataObjectsTimeStamp("0", tsaUrl, tsaUser, tsaPassword, false, references, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", timestampBytes, signedDataObjectProperties);
		}
	}

	/**
	 * Returns the URI of every ds:Reference under any ds:Signature in the document, in document
	 * order, keeping duplicates. A Reference without a URI throws inside the loop; the error is
	 * logged and the list built so far is returned.
	 */
	protected final List<String> getIncludeReferencesInSignedInfo() {
		Element namespaceContext = null;
		NodeList referenceNodes = null;
		List referencesList = null;
		try {
			namespaceContext = this.document.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			referenceNodes = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:SignedInfo/ds:Reference", namespaceContext);
			referencesList = new ArrayList<String>();
			for (int i = 0; i < referenceNodes.getLength(); i++) {
				referencesList.add(referenceNodes.item(i).getAttributes().getNamedItem("URI").getNodeValue());
			}
		} catch (Exception e) {
			log.error2("[XadesFormatter] [getIncludeReferencesInSignedInfo] Error", e);
		}
		return referencesList;
	}

	/**
	 * Concatenates the data of every SignedInfo reference except those that point at a
	 * SignedProperties element. A "#id" reference adds the canonical bytes of the element found by
	 * that id. An empty URI adds nothing. Any other URI is opened as a local file path and copied
	 * raw. For references "#obj" and "doc.xml" the result is c14n(obj) followed by the file bytes.
	 * Any failure, including a missing file, returns null instead of partial bytes.
	 */
	protected final byte[] getAdditionalTimeStampingBytes(String canonicalizationAlgorithmUri) {
		Element namespaceContext = null;
		NodeList nodeList = null;
		ByteArrayOutputStream baos = null;
		String referenceUri = null;
		byte[] timestampBytes = null;
		File file = null;
		FileInputStream inputStream = null;
		int i = 0;
		byte[] buffer = null;
		Element referenceElement = null;
		try {
			baos = new ByteArrayOutputStream();
			namespaceContext = this.document.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			nodeList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:SignedInfo/ds:Reference", namespaceContext);
			for (i = 0; i < nodeList.getLength(); i++) {
				referenceUri = nodeList.item(i).getAttributes().getNamedItem("URI").getNodeValue();
				if (!isSignedPropertiesReference(referenceUri)) {
					if ((referenceUri.equals("")) || (referenceUri.charAt(0) == "#".charAt(0))) {
						// The leading "#" is dropped before the lookup; a reference whose element
						// cannot be found adds nothing, without error.
						if ((!referenceUri.equals("")) && ((referenceElement = findElementByUri(this.document, referenceUri.substring(1))) != null)) {
							timestampBytes = getCanonicalizationBytes(referenceElement, canonicalizationAlgorithmUri);
							baos.write(timestampBytes);
						}
					} else {
						// The URI is taken literally as a filesystem path, relative to the working
						// directory when not absolute; java.io.File does not interpret URL
						// schemes.
						file = new File(referenceUri);
						inputStream = null;
						try {
							inputStream = new FileInputStream(file);
							buffer = new byte[4096];
							int read;
							while ((read = inputStream.read(buffer)) != -1) {
								baos.write(buffer, 0, read);
							}
						} catch (FileNotFoundException e) {
							throw new Exception("Referencia no encontrada: " + referenceUri, e);
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
						}
					}
				}
			}
			timestampBytes = baos.toByteArray();
		} catch (Exception e) {
			log.error2("[XadesFormatter] [getAdditionalTimeStamping] Error", e);
			timestampBytes = null;
		}
		return timestampBytes;
	}

	/**
	 * True when reference equals "#" plus the Id of a SignedProperties found at
	 * ds:Signature/ds:Object/QualifyingProperties/SignedProperties anywhere in the document, so a
	 * match from any signature counts, not just the current one. The comparison is exact, so
	 * xpointer-style references do not match. A SignedProperties without an Id throws, which is
	 * logged and gives false.
	 */
	public final boolean isSignedPropertiesReference(String reference) {
		NodeList signedPropertiesList = null;
		String signedPropertiesId = null;
		boolean returnValue = false;
		try {
			Element nsctx = this.document.createElementNS(null, "nsctx");
			nsctx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			// Binds the XPath prefix etsi to xadesNamespace; the path below matches on the
			// namespace URI whatever prefix the document itself uses.
			nsctx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:etsi", this.xadesNamespace);
			signedPropertiesList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:Object/etsi:QualifyingProperties/etsi:SignedProperties", nsctx);
			if ((signedPropertiesList != null) && (signedPropertiesList.getLength() > 0)) {
				int i = 0;
				while (i < signedPropertiesList.getLength()) {
					signedPropertiesId = signedPropertiesList.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					if (("#" + signedPropertiesId).equals(reference)) {
						return true;
					}
					i++;
				}
			}
		} catch (Exception e) {
			log.error2("[XadesFormatter] [checkIfReferenceIsSignedProperties] Error al obtener los bytes de la canonicalizacion", e);
		}
		return returnValue;
	}

	/**
	 * Public entry that requests the timestamp without verifying it.
	 */
	public final void addAllDataObjectsTimeStamp(String idSignature, String tsaUrl, String tsaUser, String tsaPassword, List<String> includeReferences, String canonicalizationAlgorithm, byte[] timestampBytes, Node signedDataObjectProperties) {
		addAllDataObjectsTimeStamp(idSignature, tsaUrl, tsaUser, tsaPassword, false, includeReferences, canonicalizationAlgorithm, timestampBytes, signedDataObjectProperties);
	}

	/**
	 * Requests a timestamp token over timestampBytes and appends an AllDataObjectsTimeStamp with
	 * Id "Additional-TS-<idSignature>". It holds one Include per reference marked
	 * referencedData="true", the canonicalization algorithm, and an EncapsulatedTimeStamp with the
	 * Base64 token, CRLF pairs removed. Any failure, the TSA call included, is only logged, so the
	 * element is then absent while signing goes on.
	 */
	protected final void addAllDataObjectsTimeStamp(String idSignature, String tsaUrl, String tsaUser, String tsaPassword, boolean verifyTimestamp, List<String> includeReferences, String canonicalizationAlgorithm, byte[] timestampBytes, Node signedDataObjectProperties) {
		String timestampBase64 = null;
		TspClient client = null;
		byte[] timestampToken = null;
		Node allDataObjectsTimeStamp = null;
		Element childElement = null;
		Attr attr = null;
		Attr attr2 = null;
		try {
			client = new TspClient(tsaUrl, tsaUser, tsaPassword, verifyTimestamp);
			timestampToken = client.requestTimestampForData(timestampBytes);

			timestampBase64 = BinaryUtil.encodeBase64Text(timestampToken).replaceAll("\r\n", "");
			allDataObjectsTimeStamp = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":AllDataObjectsTimeStamp");
			attr = this.document.createAttributeNS(null, "Id");
			attr.setValue("Additional-TS-" + idSignature);
			allDataObjectsTimeStamp.getAttributes().setNamedItem(attr);
			// The Include elements come before CanonicalizationMethod and EncapsulatedTimeStamp,
			// the order of the XAdES timestamp type.
			if ((includeReferences != null) && (includeReferences.size() > 0)) {
				for (String value : includeReferences) {
					childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Include");
					attr2 = this.document.createAttributeNS(null, "URI");
					attr2.setValue(value);
					attr = this.document.createAttributeNS(null, "referencedData");
					attr.setValue("true");
					childElement.getAttributes().setNamedItem(attr2);
					childElement.getAttributes().setNamedItem(attr);
					allDataObjectsTimeStamp.appendChild(childElement);
				}
			}
			childElement = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:CanonicalizationMethod");
			attr2 = this.document.createAttributeNS(null, "Algorithm");
			attr2.setValue(canonicalizationAlgorithm);
			childElement.getAttributes().setNamedItem(attr2);
			allDataObjectsTimeStamp.appendChild(childElement);
			childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedTimeStamp");
			attr = this.document.createAttributeNS(null, "Id");
			attr.setValue("Additional-TS-Encapsulated-" + idSignature);
			childElement.getAttributes().setNamedItem(attr);
			childElement.appendChild(this.document.createTextNode(timestampBase64));
			allDataObjectsTimeStamp.appendChild(childElement);
			signedDataObjectProperties.appendChild(allDataObjectsTimeStamp);
		} catch (Exception e) {
			log.error2("", e);
		}
	}

	/**
	 * Ignores its last String, boolean and Map arguments, requests timestamps without
	 * verification, and passes no certificate location and promote false.
	 */
	public final void applySignatureFormat(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, X509Certificate signingCertificate, List certificates, List revocationData, String paramString7, boolean paramBoolean2, Map paramMap, int signatureNumber) throws Exception {
		applySignatureFormat(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, false, signingCertificate, certificates, revocationData, null, false, signatureNumber);
	}

	/**
	 * Same as the overload above, except that verifyTimestamp is passed on.
	 */
	public final void applySignatureFormat(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimestamp, X509Certificate signingCertificate, List certificates, List revocationData, String paramString7, boolean paramBoolean3, Map paramMap, int signatureNumber) throws Exception {
		applySignatureFormat(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, signingCertificate, certificates, revocationData, null, false, signatureNumber);
	}

	/**
	 * Upgrades the signatureNumber-th QualifyingProperties, counted in document order within
	 * xadesNamespace, with UnsignedProperties for the requested level. An out-of-range number, or
	 * a document with no QualifyingProperties, changes nothing. For levels above ES-T, the
	 * revocation list is split into CRLs and OCSP responses and the signing certificate is removed
	 * from certificates, which changes the caller's list. On failure, if the crypto property
	 * forcesignature is "true", UnsignedProperties is detached and the signature stays in its
	 * signed form; otherwise the exception propagates.
	 */
	protected final void applySignatureFormat(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimestamp, X509Certificate signingCertificate, List<X509Certificate> certificates, List revocationData, String certificatesLocation, boolean promote, int signatureNumber) throws Exception {
		ArrayList crls = null;
		ArrayList ocsps = null;
		Node qualifyingPropertiesNode = null;
		Node unsignedSignatureProperties = null;
		Node unsignedProperties = null;
		try {
			this.signatureIndex = signatureNumber;
			NodeList qualifyingPropertiesList;
			if ((qualifyingPropertiesList = this.document.getElementsByTagNameNS(this.xadesNamespace, "QualifyingProperties")).getLength() > 0) {
				if (signatureNumber <= qualifyingPropertiesList.getLength() - 1) {
					// The ids are reset from signatureNumber, so later timestamp Includes point at
					// "#signatureValue-<n>", the Id addSignatureValueId writes for the same index.
					this.signatureValueId = ("signatureValue-" + String.valueOf(signatureNumber));
					this.signedPropertiesIdPrefix = ("signedProperties-" + String.valueOf(signatureNumber));

					qualifyingPropertiesNode = qualifyingPropertiesList.item(signatureNumber);
					// Both containers are created detached and attached per level below; an
					// unrecognised level leaves them unattached and the document unchanged.
					unsignedProperties = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":UnsignedProperties");
					unsignedSignatureProperties = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":UnsignedSignatureProperties");
					// With timestamping on and a TSA URL set, an empty, "ES" or "ES-EPES" request
					// is raised to "ES-T"; for example, ("ES", true, url) gives a signature
					// timestamp.
					if ((timestampEnabled) && (tsaUrl != null) && ((subformat == null) || (subformat.equals("")) || (subformat.equals("ES")) || (subformat.equals("ES-EPES")))) {
						subformat = "ES-T";
					}
					// Without timestamping, an empty level stops here with no change.
					if ((subformat == null) || (subformat.equals(""))) {
						return;
					}
					// Read before any unsigned element exists; the first timestamp of every level
					// covers these bytes.
					this.canonicalSignatureValue = getCanonicalSignatureValue(signatureNumber);

					// Only levels above ES-T use revocation data, and revocationData must be
					// non-null for them.
					if ((!subformat.equals("ES-EPES")) && (!subformat.equals("ES")) && (!subformat.equals("ES-T"))) {
						crls = new ArrayList();
						ocsps = new ArrayList();
						for (Object revocation : revocationData) {
							if ((revocation instanceof X509CRL)) {
								crls.add((X509CRL) revocation);
							} else if ((revocation instanceof OCSPResp)) {
								ocsps.add((OCSPResp) revocation);
							} else {
								// Entries that are neither X509CRL nor OCSPResp are logged and
								// dropped.
								log.info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");
							}
						}
						// Removing the signing certificate leaves the other certificates for
						// CompleteCertificateRefs and CertificateValues.
						certificates.remove(signingCertificate);
					}
					// Each branch attaches the containers before building, so if a later step
					// fails, a partly filled UnsignedProperties stays in place unless the
					// forcesignature handling removes it.
					if (subformat.equals("ES-T")) {
						qualifyingPropertiesNode.appendChild(unsignedProperties);
						unsignedProperties.appendChild(unsignedSignatureProperties);
						addSignatureTimestamp(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, this.canonicalSignatureValue, unsignedSignatureProperties, signatureNumber);
					} else if (subformat.equals("ES-C")) {
						qualifyingPropertiesNode.appendChild(unsignedProperties);
						unsignedProperties.appendChild(unsignedSignatureProperties);
						applyXadesC(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, this.canonicalSignatureValue, certificates, (List<X509CRL>) crls, (List<OCSPResp>) ocsps, null, unsignedSignatureProperties, signatureNumber);
					} else if (subformat.equals("ES-XL")) {
						qualifyingPropertiesNode.appendChild(unsignedProperties);
						unsignedProperties.appendChild(unsignedSignatureProperties);
						applyXadesXL(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, this.canonicalSignatureValue, certificates, (List<X509CRL>) crls, (List<OCSPResp>) ocsps, null, unsignedSignatureProperties, signatureNumber);
					} else if (subformat.equals("ES-X1")) {
						qualifyingPropertiesNode.appendChild(unsignedProperties);
						unsignedProperties.appendChild(unsignedSignatureProperties);
						applyXadesXL(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, this.canonicalSignatureValue, certificates, (List<X509CRL>) crls, (List<OCSPResp>) ocsps, null, unsignedSignatureProperties, signatureNumber);
					} else if (subformat.equals("ES-X2")) {
						qualifyingPropertiesNode.appendChild(unsignedProperties);
						unsignedProperties.appendChild(unsignedSignatureProperties);
						applyXadesC(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, this.canonicalSignatureValue, certificates, (List<X509CRL>) crls, (List<OCSPResp>) ocsps, null, unsignedSignatureProperties, signatureNumber);
					} else if (subformat.equals("ES-X1L")) {
						qualifyingPropertiesNode.appendChild(unsignedProperties);
						unsignedProperties.appendChild(unsignedSignatureProperties);
						applyXadesXL(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, this.canonicalSignatureValue, certificates, (List<X509CRL>) crls, (List<OCSPResp>) ocsps, null, unsignedSignatureProperties, signatureNumber);
					} else if (subformat.equals("ES-X2L")) {
						qualifyingPropertiesNode.appendChild(unsignedProperties);
						unsignedProperties.appendChild(unsignedSignatureProperties);
						applyXadesXL(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, this.canonicalSignatureValue, certificates, (List<X509CRL>) crls, (List<OCSPResp>) ocsps, null, unsignedSignatureProperties, signatureNumber);
					} else if (subformat.equals("ES-A")) {
						qualifyingPropertiesNode.appendChild(unsignedProperties);
						unsignedProperties.appendChild(unsignedSignatureProperties);
						// promote is false here, so applyXadesA builds the XL elements before the
						// archive timestamp.
						applyXadesA(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, this.canonicalSignatureValue, certificates, (List<X509CRL>) crls, (List<OCSPResp>) ocsps, null, false, unsignedSignatureProperties, signatureNumber);
					}
				}
			}
		} catch (TSPExecutionException e) {
			log.error("Error en applySubformats", e);
			// TSA failures get the same forcesignature handling as other errors below.
			String forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
			if (forceSignature != null && (forceSignature.equals("true"))) {
				log.error("forcesignature es true. Forzamos formato XADES-BES");
				if ((qualifyingPropertiesNode != null) && (unsignedProperties != null)) {
					qualifyingPropertiesNode.removeChild(unsignedProperties);
				}
			} else {
				// Rethrown unchanged, keeping the TSA failure type for the caller.
				throw e;
			}
		} catch (Exception e) {
			log.error("Error en applySubformats", e);
			String forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
			if (forceSignature != null && (forceSignature.equals("true"))) {
				// Keep the signed (BES) form by dropping the unsigned properties
				log.error("forcesignature es true. Forzamos formato XADES-BES");
				if ((qualifyingPropertiesNode != null) && (unsignedProperties != null)) {
					qualifyingPropertiesNode.removeChild(unsignedProperties);
				}
			} else {
				throw e;
			}
		}
	}

	/**
	 * Adds a SignatureTimeStamp with Id "signatureTS-Signature-<n>" over signatureValueBytes, with
	 * one Include pointing at "#" plus signatureValueId. TSPExecutionException passes through
	 * unchanged; any other error is wrapped.
	 */
	protected final void addSignatureTimestamp(String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimestamp, byte[] signatureValueBytes, Node unsignedSignatureProperties, int signatureNumber) throws Exception {
		String[] includeUris;
		try {
			includeUris = new String[1];
			includeUris[0] = ("#" + this.signatureValueId);
			createXadesTimeStamp("SignatureTimeStamp", "signatureTS-Signature-" + signatureNumber, includeUris, signatureValueBytes, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, unsignedSignatureProperties);
		} catch (TSPExecutionException e) {
			log.error("Error en addSignatureTimestamp", e);
			throw e;
		} catch (Exception e) {
			log.error("Error en addSignatureTimestamp", e);
			throw new Exception("Error en addSignatureTimestamp", e);
		}
	}

	/**
	 * Shared builder for SignatureTimeStamp and SigAndRefsTimeStamp. It requests a token for
	 * timestampBytes, then appends the typeName element with an optional Id, one Include per URI,
	 * and an EncapsulatedTimeStamp holding the Base64 token. With tsaCredentials present, the
	 * client is built from those credentials and the trust store, and tsaUser is not used;
	 * otherwise it is built from user and password. A null token adds nothing and raises no error.
	 */
	protected final void createXadesTimeStamp(String typeName, String timeStampId, String[] includeUris, byte[] timestampBytes, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimestamp, Node unsignedSignatureProperties) throws Exception {
		TspClient tspClient = null;
		byte[] timestampToken = null;
		Element timeStampElement = null;
		Element childElement = null;
		try {
			StreamUtils streamUtils = new StreamUtils();
			if (tsaCredentials != null) {
				tspClient = new TspClient(tsaUrl, tsaCredentials, tsaPassword, trustStorePath, trustStorePassword, verifyTimestamp);
			} else {
				tspClient = new TspClient(tsaUrl, tsaUser, tsaPassword, verifyTimestamp);
			}
			timestampToken = tspClient.requestTimestampForData(timestampBytes);
			if (timestampToken != null) {
				timeStampElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":" + typeName);
				if ((timeStampId != null) && (!timeStampId.equals(""))) {
					Attr idAttr = this.document.createAttributeNS(null, "Id");
					idAttr.setValue(timeStampId);
					timeStampElement.setAttributeNodeNS(idAttr);
				}
				for (int i = 0; i < includeUris.length; i++) {
					childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Include");
					childElement.setAttributeNS(null, "URI", includeUris[i]);
					timeStampElement.appendChild(childElement);
				}
				childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedTimeStamp");
				// The Base64 text is written as encodeBytes returns it; unlike the additional and
				// archive stamps, no line breaks are stripped here.
				String encodedTimestamp = new String(StreamUtils.encodeBytes(timestampToken));
				childElement.appendChild(this.document.createTextNode(encodedTimestamp));
				timeStampElement.appendChild(childElement);
				unsignedSignatureProperties.appendChild(timeStampElement);
			}
		} catch (TSPExecutionException e) {
			log.error("Error en createXadesTimeStampType", e);
			throw e;
		} catch (Exception e) {
			log.error("Error en createXadesTimeStampType", e);
			throw new Exception("Error en createXadesTimeStampType", e);
		}
	}

	/**
	 * XAdES-C: first the signature timestamp, then CompleteCertificateRefs (Id
	 * "CARefs-Signature-<n>") with one Cert per certificate, then CompleteRevocationRefs. An empty
	 * certificate list throws, and so does having neither CRLs nor OCSP responses, so ES-C and
	 * above need both kinds of input. applyXadesXL later Includes the ids written here.
	 */
	protected final void applyXadesC(String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimestamp, byte[] signatureValueBytes, List<X509Certificate> certificates, List<X509CRL> crls, List<OCSPResp> ocsps, String certificatesLocation, Node unsignedSignatureProperties, int signatureNumber) throws Exception {
		try {
			addSignatureTimestamp(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, signatureValueBytes, unsignedSignatureProperties, signatureNumber);
			try {
				if (certificates.size() <= 0) {
					log.error("Error Aplicando XAdES-C, no hay certificados para añadir.");
					throw new Exception("Error Aplicando XAdES-C, no hay certificados para añadir.");
				}
				Element completeCertificateRefs = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CompleteCertificateRefs");
				Attr attr = this.document.createAttributeNS(null, "Id");
				attr.setValue("CARefs-Signature-" + signatureNumber);
				completeCertificateRefs.setAttributeNodeNS(attr);
				Element certRefs = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CertRefs");
				String uri;
				boolean hasBaseUri = false;
				// With a location, each certificate is also saved through
				// CryptoUtils.saveCertificateFile, and the path it returns becomes the location
				// for the next save.
				if (certificatesLocation == null) {
					uri = "#";
				} else {
					uri = certificatesLocation;
					hasBaseUri = true;
				}
				for (int i = 0; i < certificates.size(); i++) {
					X509Certificate certificate = certificates.get(i);
					if (hasBaseUri) {
						uri = CryptoUtils.saveCertificateFile(certificate, uri, true);
					} else {
						uri = uri + this.certPathIdPrefix + "-Signature-" + signatureNumber + "-" + i;
					}
					// The Cert entries carry a digest and issuer-serial only, with no URI.
					addCertificateRef(certificate, certRefs);
				}
				completeCertificateRefs.appendChild(certRefs);
				unsignedSignatureProperties.appendChild(completeCertificateRefs);
			} catch (Exception ex) {
				log.error("Error creando la estructura CompleteCertificateRefs", ex);
				throw new Exception("Error creando la estructura CompleteCertificateRefs", ex);
			}
			addCompleteRevocationRefs(crls, ocsps, certificatesLocation, unsignedSignatureProperties, signatureNumber);
		} catch (TSPExecutionException e) {
			log.error("Error aplicando subformato XadesC.", e);
			throw e;
		} catch (Exception e) {
			log.error("Error aplicando subformato XadesC.", e);
			throw new Exception("Error aplicando subformato XadesC.", e);
		}
	}

	/**
	 * Writes a Cert with a CertDigest, computed with digestAlgorithmUri over the DER encoding, and
	 * an IssuerSerial. IssuerSerial holds the issuer in RFC 2253 form and the serial number in
	 * decimal, e.g. serial 0x1F is written as "31". Used both for SigningCertificate and for
	 * CompleteCertificateRefs.
	 */
	protected final void addCertificateRef(X509Certificate certificate, Node parentElement) throws Exception {
		Element certDigestElement = null;
		Node certElement = null;
		try {
			certElement = document.createElementNS(xadesNamespace, namespacePrefix + ":Cert");
			certDigestElement = document.createElementNS(xadesNamespace, namespacePrefix + ":CertDigest");
			addDigestAlgAndValue(digestAlgorithmUri, certificate.getEncoded(), certDigestElement);
			certElement.appendChild(certDigestElement);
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
			certElement.appendChild(issuerElement);
			parentElement.appendChild(certElement);
		} catch (Exception excep) {
			log.error("[addCert] Error añadiendo certificado", excep);
			throw new Exception("[addCert] Error en addSigningCertificate", excep);
		}
	}

	/**
	 * Appends a DigestMethod with the algorithm URI and a DigestValue with the Base64 digest of
	 * encodedData under parentElement. XadesUtils maps the URI to the Java digest name that
	 * CryptoUtils.computeDigest uses.
	 */
	protected final void addDigestAlgAndValue(String digestAlgorithmName, byte[] encodedData, Node parentElement) throws Exception {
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
			digestValue = new String(StreamUtils.encodeBytes(CryptoUtils.computeDigest(encodedData, XadesUtils.toJavaDigestName(digestAlgorithmName))));
			// Removes line separators the Base64 encoder may insert, keeping the value on one
			// line. Only the platform's separator sequence is removed.
			digestValue = digestValue.replaceAll(System.getProperty("line.separator"), "");
			digestValueElement.appendChild(document.createTextNode(digestValue));
			parentElement.appendChild(digestValueElement);
		} catch (Exception excep) {
			log.error("Error en createDigestAlgAndValueType", excep);
			throw new Exception("Error en createDigestAlgAndValueType", excep);
		}
	}

	/**
	 * Writes CompleteRevocationRefs (Id "RevRefs-Signature-<n>") with CRLRefs and then OCSPRefs,
	 * each group only when it has entries. Without a location, each ref gets a same-document URI
	 * such as "#CRL-Signature-0-1". One counter numbers the CRLs and then the OCSP responses: two
	 * CRLs and one OCSP response for signature 0 give CRL-Signature-0-0, CRL-Signature-0-1 and
	 * OCSP-Signature-0-2, the same ids addRevocationValues creates. Both lists empty throws.
	 */
	protected final void addCompleteRevocationRefs(List<X509CRL> crls, List<OCSPResp> ocsps, String crlLocation, Node unsignedSignatureProperties, int signatureNumber) throws Exception {
		Element refsElement = null;
		Element completeRevocationRefs = null;
		int i = 0;
		boolean hasBaseUri = false;
		String uri = null;
		try {
			if ((crls.size() <= 0) && (ocsps.size() <= 0)) {
				log.error("Error informacion de revocacion vacia.");
				throw new Exception("Error informacion de revocacion vacia.");
			}
			completeRevocationRefs = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CompleteRevocationRefs");
			Attr attr = this.document.createAttributeNS(null, "Id");
			attr.setValue("RevRefs-Signature-" + signatureNumber);
			completeRevocationRefs.setAttributeNodeNS(attr);
			if (crls.size() > 0) {
				refsElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CRLRefs");
				Iterator iterator = crls.iterator();
				if (crlLocation == null) {
					uri = "#";
				} else {
					uri = crlLocation;
					hasBaseUri = true;
				}
				while (iterator.hasNext()) {
					X509CRL crl = (X509CRL) iterator.next();
					if (hasBaseUri) {
						// With a location, the CRL is saved, and the returned path is both its URI
						// and the location for the next one.
						uri = CryptoUtils.saveCrlFile(crl, uri, true);
						addCrlRef(crl, uri, refsElement);
					} else {
						addCrlRef(crl, uri + this.crlIdPrefix + "-Signature-" + signatureNumber + "-" + i, refsElement);
					}
					i++;
				}
				completeRevocationRefs.appendChild(refsElement);
			}
			if (ocsps.size() > 0) {
				refsElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":OCSPRefs");
				Iterator iterator = ocsps.iterator();
				if (crlLocation == null) {
					uri = "#";
				} else {
					uri = crlLocation;
					hasBaseUri = true;
				}
				while (iterator.hasNext()) {
					Element ocspRefElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":OCSPRef");
					OCSPResp ocspResponse = (OCSPResp) iterator.next();
					if (hasBaseUri) {
						uri = CryptoUtils.saveOcspResponseFile(ocspResponse, uri);
						addOcspRef(ocspResponse, uri, ocspRefElement);
					} else {
						addOcspRef(ocspResponse, uri + this.ocspIdPrefix + "-Signature-" + signatureNumber + "-" + i, ocspRefElement);
					}
					refsElement.appendChild(ocspRefElement);
					i++;
				}
				completeRevocationRefs.appendChild(refsElement);
			}
			unsignedSignatureProperties.appendChild(completeRevocationRefs);
		} catch (Exception e) {
			log.error("Error en addCompleteRevocationRefs", e);
			throw new Exception("Error en addCompleteRevocationRefs", e);
		}
	}

	/**
	 * Writes a CRLRef with a DigestAlgAndValue over the CRL's DER encoding, then a CRLIdentifier
	 * holding an optional URI, the issuer in RFC 2253 form, IssueTime from thisUpdate, and Number
	 * from the CRL number extension.
	 */
	protected final void addCrlRef(X509CRL crl, String uri, Node crlRefsElement) throws Exception {
		Element crlRefElement = null;
		try {
			crlRefElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CRLRef");
			Element childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DigestAlgAndValue");
			addDigestAlgAndValue(this.digestAlgorithmUri, crl.getEncoded(), childElement);
			crlRefElement.appendChild(childElement);
			Element crlIdentifierElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CRLIdentifier");
			try {
				if ((uri != null) && (!uri.equals(""))) {
					Attr uriAttr = this.document.createAttributeNS(null, "URI");
					uriAttr.setValue(uri);
					crlIdentifierElement.setAttributeNodeNS(uriAttr);
				}
				childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Issuer");
				childElement.appendChild(this.document.createTextNode(crl.getIssuerX500Principal().getName("RFC2253")));
				crlIdentifierElement.appendChild(childElement);
				Element issueTimeElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":IssueTime");
				issueTimeElement.appendChild(this.document.createTextNode(XmlStreamUtils.formatXsdDateTime(crl.getThisUpdate())));
				crlIdentifierElement.appendChild(issueTimeElement);
				Node numberElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Number");
				// CRL number extension
				String crlNumberOid = "2.5.29.20";
				// getExtensionValue returns the extension wrapped in a DER OCTET STRING; the first
				// value extracted from the unwrapped structure is taken as the number.
				Vector crlNumberValues = DerUtils.extractValues(DerUtils.parseWrappedDer(crl.getExtensionValue(crlNumberOid)));
				BigInteger crlNumber = (BigInteger) crlNumberValues.get(0);
				String crlNumberText = crlNumber.toString();
				numberElement.appendChild(this.document.createTextNode(crlNumberText));
				crlIdentifierElement.appendChild(numberElement);
			} catch (Exception e) {
				log.error("Error en createCRLIdentifierType", e);
				throw new Exception("Error en createCRLIdentifierType", e);
			}
			crlRefElement.appendChild(crlIdentifierElement);
			crlRefsElement.appendChild(crlRefElement);
		} catch (Exception e) {
			log.error("Error en createCRLRefType", e);
			throw new Exception("Error en createCRLRefType", e);
		}
	}

	/**
	 * Writes an OCSPIdentifier (optional URI, ResponderID, ProducedAt) followed by a
	 * DigestAlgAndValue over the full encoded OCSP response, not just its basic response.
	 */
	protected final void addOcspRef(OCSPResp ocspResponse, String uri, Node ocspRefElement) throws Exception {
		Element childElement = null;
		try {
			childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":OCSPIdentifier");
			Attr uriAttr;
			if ((uri != null) && (!uri.equals(""))) {
				uriAttr = this.document.createAttributeNS(null, "URI");
				uriAttr.setValue(uri);
				childElement.setAttributeNodeNS(uriAttr);
			}
			addResponderIdAndProducedAt(ocspResponse, childElement);
			ocspRefElement.appendChild(childElement);
			childElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":DigestAlgAndValue");
			addDigestAlgAndValue(this.digestAlgorithmUri, ocspResponse.getEncoded(), childElement);
			ocspRefElement.appendChild(childElement);
		} catch (Exception e) {
			log.error("Error en createOCSPRefType", e);
			throw new Exception("createOCSPRefType", e);
		}
	}

	/**
	 * Reads the responder id and production time from the BasicOCSPResp inside the response; a
	 * response of another type fails the cast and is rethrown wrapped. Subclasses may override it.
	 */
	protected void addResponderIdAndProducedAt(OCSPResp ocspResponse, Node ocspIdentifierElement) throws Exception {
		Node childNode = null;
		try {
			ASN1Primitive responderId = null;
			X500Principal responderName = null;
			childNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ResponderID");
			DERTaggedObject taggedResponderId = (DERTaggedObject) ((BasicOCSPResp) ocspResponse.getResponseObject()).getResponderId().toASN1Object().toASN1Primitive();
			responderId = taggedResponderId.getObject();
			// A responder identified by key ([2]) holds an OCTET STRING: its key hash is written as Base64.
			if (taggedResponderId.getTagNo() == 2) {
				childNode.appendChild(this.document.createTextNode(java.util.Base64.getEncoder().encodeToString(ASN1OctetString.getInstance(responderId).getOctets())));
			} else {
			// Any other tag, the by-name choice [1], is decoded as a distinguished name and
			// written in RFC 2253 form.
			responderName = new X500Principal(responderId.getEncoded());
			childNode.appendChild(this.document.createTextNode(responderName.getName("RFC2253")));
			}
			ocspIdentifierElement.appendChild(childNode);
			childNode = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ProducedAt");
			// ProducedAt uses the same XML Schema dateTime formatting as SigningTime.
			childNode.appendChild(this.document.createTextNode(XmlStreamUtils.formatXsdDateTime(((BasicOCSPResp) ocspResponse.getResponseObject()).getProducedAt())));
			ocspIdentifierElement.appendChild(childNode);
		} catch (Exception e) {
			log.error("Error en createCRLRefType", e);
			throw new Exception("Error en createCRLRefType", e);
		}
	}

	/**
	 * XAdES-XL: builds XAdES-C, then a SigAndRefsTimeStamp (Id "sigAndRefsTS-Signature-<n>"), then
	 * CertificateValues and RevocationValues. The timestamp covers the canonical SignatureValue,
	 * SignatureTimeStamp, CompleteCertificateRefs and CompleteRevocationRefs joined together.
	 * Order matters: the timestamp input comes from elements XAdES-C has just appended, and the
	 * value elements come after the timestamp, so it does not cover them.
	 */
	protected final void applyXadesXL(String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimestamp, byte[] signatureValueBytes, List<X509Certificate> certificates, List<X509CRL> crls, List<OCSPResp> ocsps, String certificatesLocation, Node unsignedSignatureProperties, int signatureNumber) throws Exception {
		String[] includeUris = null;
		try {
			applyXadesC(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, signatureValueBytes, certificates, crls, ocsps, certificatesLocation, unsignedSignatureProperties, signatureNumber);
			try {
				// The Include URIs name the ids XAdES-C wrote; for signature 1 they are
				// #signatureValue-1, #signatureTS-Signature-1, #CARefs-Signature-1 and
				// #RevRefs-Signature-1.
				includeUris = new String[4];
				includeUris[0] = ("#" + this.signatureValueId);
				includeUris[1] = ("#" + "signatureTS-Signature-" + signatureNumber);
				includeUris[2] = ("#" + "CARefs-Signature-" + signatureNumber);
				includeUris[3] = ("#" + "RevRefs-Signature-" + signatureNumber);
				byte[] timestampBytes = getUnsignedPropertiesBytes(unsignedSignatureProperties);
				createXadesTimeStamp("SigAndRefsTimeStamp", "sigAndRefsTS-Signature-" + signatureNumber, includeUris, timestampBytes, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, unsignedSignatureProperties);
			} catch (TSPExecutionException ex) {
				log.error("Error en timestampSigAndRefs", ex);
				throw ex;
			} catch (Exception ex) {
				log.error("Error al aplicar Timestamp en timestampSigAndRefs", ex);
				throw new Exception("Error al aplicar Timestamp en timestampSigAndRef", ex);
			}
			addCertificateValues(certificates, unsignedSignatureProperties, signatureNumber);
			addRevocationValues(crls, ocsps, unsignedSignatureProperties, signatureNumber);
		} catch (TSPExecutionException ex) {
			log.error("Error al aplicar XAdES-XL", ex);
			throw ex;
		} catch (Exception ex) {
			log.error("Error al aplicar XAdES-XL", ex);
			throw new Exception("Error al aplicar XAdES-XL", ex);
		}
	}

	// Canonicalized SignatureValue and unsigned elements covered by the SigAndRefsTimeStamp; their ids go to signatureIds
	protected byte[] getUnsignedPropertiesBytes(Node unsignedSignatureProperties) throws IOException {
		// The hashing order is fixed. SignatureValue comes first, then the first element of each
		// of these types found in unsignedSignatureProperties: SignatureTimeStamp,
		// CompleteCertificateRefs, CompleteRevocationRefs, AttributeCertificateRefs,
		// AttributeRevocationRefs. Missing ones are skipped, and each part uses canonicalize.
		Vector signatureElemIds = new Vector();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		NodeList nodeList = null;
		String signatureValueElementId = null;
		Node element = null;
		byte[] canonicalBytes = null;
		nodeList = this.document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
		// The SignatureValue is picked by signatureIndex in document order across the whole
		// document, while the other parts come only from the given container.
		element = nodeList.item(this.signatureIndex);
		signatureValueElementId = ((Element) element).getAttribute("Id");
		canonicalBytes = canonicalize(element);
		baos.write(canonicalBytes);
		// Recorded with the element's actual Id; the entries added below are fixed strings.
		signatureElemIds.add("#" + signatureValueElementId);
		nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "SignatureTimeStamp");
		element = nodeList.item(0);
		if (element != null) {
			canonicalBytes = canonicalize(element);
			baos.write(canonicalBytes);
			signatureElemIds.add("#signatureTS");
		}
		nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CompleteCertificateRefs");
		element = nodeList.item(0);
		if (element != null) {
			canonicalBytes = canonicalize(element);
			baos.write(canonicalBytes);
			signatureElemIds.add("#CARefs");
		}
		nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CompleteRevocationRefs");
		element = nodeList.item(0);
		if (element != null) {
			canonicalBytes = canonicalize(element);
			baos.write(canonicalBytes);
			signatureElemIds.add("#RevRefs");
		}
		nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "AttributeCertificateRefs");
		element = nodeList.item(0);
		if (element != null) {
			canonicalBytes = canonicalize(element);
			baos.write(canonicalBytes);
			signatureElemIds.add("#AttCertRefs");
		}
		nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "AttributeRevocationRefs");
		element = nodeList.item(0);
		if (element != null) {
			canonicalBytes = canonicalize(element);
			baos.write(canonicalBytes);
			signatureElemIds.add("#AttRevRefs");
		}
		this.signatureIds = new String[signatureElemIds.size()];
		signatureElemIds.toArray(this.signatureIds);
		return baos.toByteArray();
	}

	/**
	 * Writes CertificateValues (Id "CertValues-Signature-<n>") with one
	 * EncapsulatedX509Certificate per certificate. Each holds the Base64 of the certificate's DER
	 * form and has Id "CertPath-Signature-<n>-<i>" by list position. An empty list gives an empty
	 * CertificateValues.
	 */
	protected final void addCertificateValues(List<X509Certificate> certificates, Node unsignedSignatureProperties, int signatureNumber) throws Exception {
		Element certificateValuesElement = null;
		X509Certificate certificate = null;
		String certificateId = null;
		try {
			certificateValuesElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CertificateValues");
			Attr certificateValuesIdAttr = this.document.createAttributeNS(null, "Id");
			certificateValuesIdAttr.setValue("CertValues-Signature-" + signatureNumber);
			certificateValuesElement.setAttributeNodeNS(certificateValuesIdAttr);
			for (int i = 0; i < certificates.size(); i++) {
				certificate = certificates.get(i);
				certificateId = this.certPathIdPrefix + "-Signature-" + signatureNumber + "-" + i;
				try {
					Element encapsulatedElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedX509Certificate");
					Attr idAttr = this.document.createAttributeNS(null, "Id");
					idAttr.setValue(certificateId);
					encapsulatedElement.setAttributeNodeNS(idAttr);
					addEncapsulatedPkiData(certificate.getEncoded(), encapsulatedElement);
					certificateValuesElement.appendChild(encapsulatedElement);
				} catch (Exception ex) {
					log.error("Error en createEncapsulatedX509Certificate", ex);
					throw new Exception("Error en createEncapsulatedX509Certificate", ex);
				}
			}
			unsignedSignatureProperties.appendChild(certificateValuesElement);
		} catch (Exception e) {
			log.error("Error en addCertificateValues", e);
			throw new Exception("Error en addCertificateValues", e);
		}
	}

	/**
	 * Writes the Base64 text of the bytes as the element's only child, without stripping line
	 * breaks.
	 */
	protected final void addEncapsulatedPkiData(byte[] encodedData, Node encapsulatedElement) throws Exception {
		String base64Data = null;
		try {
			StreamUtils streamUtils = new StreamUtils();
			base64Data = new String(StreamUtils.encodeBytes(encodedData));
			encapsulatedElement.appendChild(this.document.createTextNode(base64Data));
		} catch (Exception e) {
			log.error("Error en createEncapsulatedPKIDataType", e);
			throw new Exception("Error en createEncapsulatedPKIDataType", e);
		}
	}

	/**
	 * Writes RevocationValues (Id "RevValues-Signature-<n>") with CRLValues and then OCSPValues;
	 * nothing is added when both lists are empty. The value ids use the same running counter as
	 * addCompleteRevocationRefs, so each reference URI made without a location points at its
	 * value, e.g. "#OCSP-Signature-0-2" after two CRLs.
	 */
	protected final void addRevocationValues(List<X509CRL> crls, List<OCSPResp> ocsps, Node unsignedSignatureProperties, int signatureNumber) throws Exception {
		Element revocationValuesElement = null;
		int i = 0;
		try {
			if ((crls.size() > 0) || (ocsps.size() > 0)) {
				revocationValuesElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":RevocationValues");
				Attr revocationValuesIdAttr = this.document.createAttributeNS(null, "Id");
				revocationValuesIdAttr.setValue("RevValues-Signature-" + signatureNumber);
				revocationValuesElement.setAttributeNodeNS(revocationValuesIdAttr);
				Element valuesElement;
				String valueId;
				if (crls.size() > 0) {
					valuesElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":CRLValues");
					for (X509CRL crl : crls) {
						byte[] encodedValue = crl.getEncoded();
						valueId = this.crlIdPrefix + "-Signature-" + signatureNumber + "-" + i;
						try {
							Element encapsulatedElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedCRLValue");
							Attr idAttr = this.document.createAttributeNS(null, "Id");
							idAttr.setValue(valueId);
							encapsulatedElement.setAttributeNodeNS(idAttr);
							addEncapsulatedPkiData(encodedValue, encapsulatedElement);
							valuesElement.appendChild(encapsulatedElement);
							i++;
						} catch (Exception ex) {
							log.error("Error en createEncapsulatedCRLValue", ex);
							throw new Exception("Error en createEncapsulatedCRLValue", ex);
						}
					}
					revocationValuesElement.appendChild(valuesElement);
				}
				if (ocsps.size() > 0) {
					valuesElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":OCSPValues");
					for (OCSPResp ocspResponse : ocsps) {
						// The full OCSPResp encoding is stored, the same bytes the OCSPRef digest
						// covers.
						byte[] encodedValue = ocspResponse.getEncoded();
						valueId = this.ocspIdPrefix + "-Signature-" + signatureNumber + "-" + i;
						try {
							Element encapsulatedElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedOCSPValue");
							Attr idAttr = this.document.createAttributeNS(null, "Id");
							idAttr.setValue(valueId);
							encapsulatedElement.setAttributeNodeNS(idAttr);
							addEncapsulatedPkiData(encodedValue, encapsulatedElement);
							valuesElement.appendChild(encapsulatedElement);
							i++;
						} catch (Exception ex) {
							log.error("Error en createEncapsulatedOCSPValue", ex);
							throw new Exception("Error en createEncapsulatedOCSPValue", ex);
						}
					}
					revocationValuesElement.appendChild(valuesElement);
				}
				unsignedSignatureProperties.appendChild(revocationValuesElement);
			}
		} catch (Exception e) {
			log.error("Error en addRevocationValues", e);
			throw new Exception("Error en addRevocationValues", e);
		}
	}

	/**
	 * XAdES-A: unless promote is set, builds XAdES-XL first. It then collects the Include ids and
	 * the archive input bytes and adds an ArchiveTimeStamp. With promote, the stamp goes to an
	 * UnsignedSignatureProperties found by XPath in the document instead of the given node. TSA
	 * errors are rethrown as a new TSPExecutionException with TIMESTAMP_GENERAL_ERROR; other
	 * errors pass through unchanged.
	 */
	protected void applyXadesA(String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimestamp, byte[] signatureValueBytes, List<X509Certificate> certificates, List<X509CRL> crls, List<OCSPResp> ocsps, String certificatesLocation, boolean promote, Node unsignedSignatureProperties, int signatureNumber) throws Exception {
		List referencesList = null;
		byte[] timestampBytes = null;
		try {
			if (!promote) {
				log.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-XL");
				applyXadesXL(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimestamp, signatureValueBytes, certificates, crls, ocsps, null, unsignedSignatureProperties, signatureNumber);
			}
			log.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-A");
			// Ids are gathered after XL, so the list includes the elements just added. The id list
			// and the byte input below walk the same element types in the same order.
			referencesList = getIncludeReferencesIds(unsignedSignatureProperties);
			// A null list means gathering failed, e.g. because a SignedInfo has no Id attribute.
			if (referencesList == null) {
				throw new Exception("Error referencias nulas");
			}
			timestampBytes = getArchiveTimestampBytes(unsignedSignatureProperties);
			if (!promote) {
				addArchiveTimeStamp(timestampBytes, referencesList, tsaUrl, tsaUser, tsaPassword, verifyTimestamp, unsignedSignatureProperties);
			} else {
				addArchiveTimeStamp(timestampBytes, referencesList, tsaUrl, tsaUser, tsaPassword, verifyTimestamp);
			}
		} catch (TSPExecutionException e) {
			throw new TSPExecutionException("Error en applyXadesA", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		} catch (Exception e) {
			log.error2("[XadesToolbox] [applyXadesA] Error en la aplicación del subformato XAdES-A ", e);
			throw e;
		}
	}

	/**
	 * Builds the "#..." URIs for the archive timestamp's Include elements, in this order: every
	 * SignedInfo Reference URI in the document; the current signature's SignedInfo, SignatureValue
	 * and optional KeyInfo ids; the ids of the unsigned elements in the given container, type by
	 * type; and ds:Object elements not already referenced. An element in these groups without an
	 * Id attribute makes the whole method return null.
	 */
	protected final List getIncludeReferencesIds(Node unsignedSignatureProperties) {
		Element namespaceContext = null;
		NodeList nodeList = null;
		List referencesList = null;
		List signedInfoReferences = null;
		try {
			referencesList = new ArrayList();
			namespaceContext = this.document.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			signedInfoReferences = new ArrayList();
			nodeList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:SignedInfo/ds:Reference", namespaceContext);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node referenceNode = nodeList.item(i);
				signedInfoReferences.add(referenceNode.getAttributes().getNamedItem("URI").getNodeValue());
				// Each URI is stored twice: once as output, once to filter out Objects already
				// covered at the end.
				referencesList.add(referenceNode.getAttributes().getNamedItem("URI").getNodeValue());
			}
			// (//ds:Signature)[n+1] picks the current signature by position, so signatureIndex 0
			// gives (//ds:Signature)[1].
			referencesList.add("#" + this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:SignedInfo", namespaceContext).getAttributes().getNamedItem("Id").getNodeValue());
			referencesList.add("#" + this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:SignatureValue", namespaceContext).getAttributes().getNamedItem("Id").getNodeValue());
			Node keyInfoNode = this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:KeyInfo", namespaceContext);
			if (keyInfoNode != null) {
				referencesList.add("#" + keyInfoNode.getAttributes().getNamedItem("Id").getNodeValue());
			}
			// Only the first SignatureTimeStamp is listed, while every element of the types below
			// is listed.
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "SignatureTimeStamp");
			if ((nodeList != null) && (nodeList.getLength() > 0)) {
				referencesList.add("#" + nodeList.item(0).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CounterSignature");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CompleteCertificateRefs");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CompleteRevocationRefs");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "AttributeCertificateRefs");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "AttributeRevocationRefs");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CertificateValues");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "RevocationValues");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "SigAndRefsTimeStamp");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "RefsOnlyTimeStamp");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "ArchiveTimeStamp");
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add("#" + nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue());
			}
			// Objects of any signature count; an Object is skipped when SignedInfo already
			// references it, e.g. Id "obj1" with a Reference "#obj1".
			nodeList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:Object", namespaceContext);
			for (int i = 0; i < nodeList.getLength(); i++) {
				if ((nodeList.item(i).getAttributes() != null) && (nodeList.item(i).getAttributes().getNamedItem("Id") != null)) {
					String objectId = nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					if ((objectId != null) && (!signedInfoReferences.contains("#" + objectId))) {
						referencesList.add("#" + objectId);
					}
				}
			}
		} catch (Exception e) {
			log.error2("[XadesToolbox] [getIncludeReferencesIds] Error al obtener las referencias: ", e);
			referencesList = null;
		}
		return referencesList;
	}

	// Bytes covered by the ArchiveTimeStamp: references, SignedInfo, SignatureValue, KeyInfo and the unsigned elements
	protected byte[] getArchiveTimestampBytes(Node unsignedSignatureProperties) {
		// Input order: the data of each SignedInfo Reference; then the current signature's
		// SignedInfo, SignatureValue and KeyInfo; then every unsigned element of each listed type
		// in the given container; then ds:Object elements that SignedInfo does not reference.
		// Returns null on any failure, including a missing KeyInfo or a canonicalization algorithm
		// that is not C14N.
		Element namespaceContext = null;
		NodeList referenceNodes = null;
		ByteArrayOutputStream baos = null;
		String referenceUri = null;
		byte[] timestampBytes = null;
		File file = null;
		FileInputStream inputStream = null;
		byte[] buffer = null;
		Object referencedElement = null;
		NodeList nodeList = null;
		Object signaturePart = null;
		try {
			baos = new ByteArrayOutputStream();
			namespaceContext = this.document.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			// The algorithm comes from the first CanonicalizationMethod in the document, which
			// belongs to another signature when the current one is not the first.
			Node canonicalizationMethodNode = this.xpathApi.selectSingleNode(this.document, "//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod", namespaceContext);
			String algorithm = canonicalizationMethodNode.getAttributes().getNamedItem("Algorithm").getNodeValue();
			String canonicalizationAlgorithm = algorithm;
			// Only algorithms that TransformWorkerFactory accepts as C14N are allowed;
			// addArchiveTimeStamp writes the same URI into the stamp.
			if (!TransformWorkerFactory.isC14NTransform(algorithm)) {
				throw new Exception("Error obteniendo el algoritmo de canonicalización. Algoritmo no válido: " + canonicalizationAlgorithm);
			}
			List signedInfoReferences = new ArrayList();
			referenceNodes = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:SignedInfo/ds:Reference", namespaceContext);
			for (int i = 0; i < referenceNodes.getLength(); i++) {
				referenceUri = referenceNodes.item(i).getAttributes().getNamedItem("URI").getNodeValue();
				if ((referenceUri.equals("")) || (referenceUri.charAt(0) == "#".charAt(0))) {
					if ((!referenceUri.equals("")) && ((referencedElement = findElementByUri(this.document, referenceUri.substring(1))) != null)) {
						// The Reference's own Transforms are applied again, so the bytes match the
						// data as the Reference processes it; a Reference without Transforms gets
						// plain canonicalization.
						timestampBytes = getCanonicalizationBytes((Element) referencedElement, getTransformNodes(referenceNodes.item(i)), canonicalizationAlgorithm);
						baos.write(timestampBytes);
					}
				} else {
					// Other URIs are read as local file paths, as in
					// getAdditionalTimeStampingBytes.
					file = new File(referenceUri);
					inputStream = null;
					try {
						inputStream = new FileInputStream(file);
						buffer = new byte[4096];
						int read;
						while ((read = inputStream.read(buffer)) != -1) {
							baos.write(buffer, 0, read);
						}
					} catch (FileNotFoundException e) {
						throw new Exception("Referencia no encontrada: " + referenceUri, e);
					} finally {
						if (inputStream != null)
							inputStream.close();
					}
				}
				// Every URI is recorded, empty ones included, for the Object filter at the end.
				signedInfoReferences.add(referenceUri);
			}
			if ((signaturePart = this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:SignedInfo", namespaceContext)) == null) {
				throw new Exception("No se ha encontrado el nodo SignedInfo");
			}
			timestampBytes = getCanonicalizationBytes((Element) signaturePart, canonicalizationAlgorithm);
			baos.write(timestampBytes);
			if ((signaturePart = this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:SignatureValue", namespaceContext)) == null) {
				throw new Exception("No se ha encontrado el elemento SignatureValue");
			}
			timestampBytes = getCanonicalizationBytes((Element) signaturePart, canonicalizationAlgorithm);
			baos.write(timestampBytes);
			// Unlike getIncludeReferencesIds, this method treats a missing KeyInfo as an error.
			if ((signaturePart = this.xpathApi.selectSingleNode(this.document, "(//ds:Signature)[" + (this.signatureIndex + 1) + "]/ds:KeyInfo", namespaceContext)) == null) {
				throw new Exception("No se ha encontrado el elemento KeyInfo");
			}
			timestampBytes = getCanonicalizationBytes((Element) signaturePart, canonicalizationAlgorithm);
			baos.write(timestampBytes);
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "SignatureTimeStamp");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CounterSignature");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CompleteCertificateRefs");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CompleteRevocationRefs");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "AttributeCertificateRefs");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "AttributeRevocationRefs");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "CertificateValues");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "RevocationValues");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "SigAndRefsTimeStamp");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "RefsOnlyTimeStamp");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = ((Element) unsignedSignatureProperties).getElementsByTagNameNS(this.xadesNamespace, "ArchiveTimeStamp");
			for (int i = 0; i < nodeList.getLength(); i++) {
				timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
				baos.write(timestampBytes);
			}
			nodeList = this.xpathApi.selectNodeList(this.document, "//ds:Signature/ds:Object", namespaceContext);
			for (int i = 0; i < nodeList.getLength(); i++) {
				if ((nodeList.item(i).getAttributes() != null) && (nodeList.item(i).getAttributes().getNamedItem("Id") != null)) {
					String objectId = nodeList.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					if ((objectId != null) && (!signedInfoReferences.contains("#" + objectId))) {
						timestampBytes = getCanonicalizationBytes((Element) nodeList.item(i), canonicalizationAlgorithm);
						baos.write(timestampBytes);
					}
				}
			}
			timestampBytes = baos.toByteArray();
		} catch (Exception e) {
			log.error2("[XadesToolbox] [getArchivedTimestamp] Error al obtener el sellado de tiempo: ", e);
			timestampBytes = null;
		}
		return timestampBytes;
	}

	/**
	 * Variant used for promotion. It builds the same ArchiveTimeStamp as the overload below, but
	 * locates the target UnsignedSignatureProperties in the document by XPath and throws when none
	 * is found. TSA failures become a TSPExecutionException with TIMESTAMP_GENERAL_ERROR; other
	 * errors become a wrapped Exception.
	 */
	protected final void addArchiveTimeStamp(byte[] timestampBytes, List<String> referencesList, String tsaUrl, String tsaUser, String tsaPassword, boolean verifyTimestamp) throws Exception {
		TspClient tspClient = null;
		byte[] timestampToken = null;
		String timestampBase64 = null;
		Node archiveTimeStampElement = null;
		Element encapsulatedTimeStampElement = null;
		Attr idAttr = null;
		Element includeElement = null;
		Element canonicalizationMethodElement = null;
		List signedInfoReferences = null;
		Element namespaceContext = null;
		Node signedInfoCanonicalizationMethod = null;
		Attr algorithmAttr = null;
		Node unsignedSignatureProperties = null;
		try {
			tspClient = new TspClient(tsaUrl, tsaUser, tsaPassword, verifyTimestamp);
			timestampToken = tspClient.requestTimestampForData(timestampBytes);
			timestampBase64 = BinaryUtil.encodeBase64Text(timestampToken).replaceAll("\r\n", "");
			archiveTimeStampElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ArchiveTimeStamp");
			idAttr = this.document.createAttributeNS(null, "Id");
			// The ids use archiveIndex, which addSignatureValueId sets; after
			// addSignatureValueId(2) they are "ArchiveTS-2" and "TS-Token2", the second without a
			// dash.
			idAttr.setValue("ArchiveTS-" + String.valueOf(this.archiveIndex));
			archiveTimeStampElement.getAttributes().setNamedItem(idAttr);
			encapsulatedTimeStampElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedTimeStamp");
			idAttr = this.document.createAttributeNS(null, "Id");
			idAttr.setValue("TS-Token" + String.valueOf(this.archiveIndex));
			encapsulatedTimeStampElement.getAttributes().setNamedItem(idAttr);
			encapsulatedTimeStampElement.appendChild(this.document.createTextNode(timestampBase64));
			signedInfoReferences = getReferencesInSignedInfo(this.document);
			int includedInSignedInfo = 0;
			if (referencesList != null) {
				for (int j = 0; j < referencesList.size(); j++) {
					includeElement = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Include");
					includeElement.setAttributeNS(null, "URI", referencesList.get(j));
					// referencedData="true" marks the Includes whose URI is a SignedInfo Reference
					// URI, at most as many as there are such URIs. For example, with SignedInfo
					// references "#obj1" and "#sp" and an Include list that starts with those two,
					// only the first two Includes are marked.
					if ((signedInfoReferences.contains(referencesList.get(j))) && (includedInSignedInfo < signedInfoReferences.size())) {
						includeElement.setAttributeNS(null, "referencedData", "true");
						includedInSignedInfo++;
					}
					archiveTimeStampElement.appendChild(includeElement);
				}
			}
			namespaceContext = this.document.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			signedInfoCanonicalizationMethod = this.xpathApi.selectSingleNode(this.document, "//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod", namespaceContext);
			canonicalizationMethodElement = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:CanonicalizationMethod");
			algorithmAttr = this.document.createAttributeNS(null, "Algorithm");
			// The CanonicalizationMethod copied into the stamp is the first one in the document,
			// the same one getArchiveTimestampBytes used.
			algorithmAttr.setValue(signedInfoCanonicalizationMethod.getAttributes().getNamedItem("Algorithm").getNodeValue());
			canonicalizationMethodElement.getAttributes().setNamedItem(algorithmAttr);
			archiveTimeStampElement.appendChild(canonicalizationMethodElement);
			// The children come in the order Includes, CanonicalizationMethod,
			// EncapsulatedTimeStamp.
			archiveTimeStampElement.appendChild(encapsulatedTimeStampElement);
			if ((unsignedSignatureProperties = this.xpathApi.selectSingleNode(this.document, "//ds:Signature/ds:Object/etsi:QualifyingProperties/etsi:UnsignedProperties/etsi:UnsignedSignatureProperties")) == null) {
				throw new Exception("No se ha encontrado el nodo UnsignedSignatureProperties");
			}
			unsignedSignatureProperties.appendChild(archiveTimeStampElement);
		} catch (TSPExecutionException e) {
			throw new TSPExecutionException("Error en addArchiveTimeStampWithPromotion", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		} catch (Exception e) {
			log.error2("[XadesToolbox] [addArchiveTimeStamp] Error añadiendo el elemento ArchiveTimeStamp", e);
			throw new Exception("[XadesToolbox] [addArchiveTimeStamp] Error añadiendo el elemento ArchiveTimeStamp", e);
		}
	}

	/**
	 * Appends the ArchiveTimeStamp to the given container and builds it like the promotion variant
	 * above. Every failure, TSA errors included, is rethrown as an unchecked RuntimeException.
	 */
	protected final void addArchiveTimeStamp(byte[] timestampBytes, List<String> referencesList, String tsaUrl, String tsaUser, String tsaPassword, boolean verifyTimestamp, Node unsignedSignatureProperties) {
		TspClient client = null;
		byte[] timestampToken = null;
		String timestampBase64 = null;
		Element element = null;
		Attr atributoId = null;
		Element elementoEnc = null;
		Element elementoInc = null;
		List refsSignature = null;
		Element nsct = null;
		Node canonElem = null;
		Attr atrAlg = null;
		try {
			client = new TspClient(tsaUrl, tsaUser, tsaPassword, verifyTimestamp);
			timestampToken = client.requestTimestampForData(timestampBytes);
			timestampBase64 = BinaryUtil.encodeBase64Text(timestampToken).replaceAll("\r\n", "");
			element = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":ArchiveTimeStamp");
			atributoId = this.document.createAttributeNS(null, "Id");
			atributoId.setValue("ArchiveTS-" + String.valueOf(this.archiveIndex));
			element.getAttributes().setNamedItem(atributoId);
			elementoEnc = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":EncapsulatedTimeStamp");
			atributoId = this.document.createAttributeNS(null, "Id");
			atributoId.setValue("TS-Token" + String.valueOf(this.archiveIndex));
			elementoEnc.getAttributes().setNamedItem(atributoId);
			elementoEnc.appendChild(this.document.createTextNode(timestampBase64));
			refsSignature = getReferencesInSignedInfo(this.document);
			int referenceToSign = 0;
			if (referencesList != null) {
				for (int i = 0; i < referencesList.size(); i++) {
					elementoInc = this.document.createElementNS(this.xadesNamespace, this.namespacePrefix + ":Include");
					elementoInc.setAttributeNS(null, "URI", referencesList.get(i));
					if ((refsSignature.contains(referencesList.get(i))) && (referenceToSign < refsSignature.size())) {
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
			unsignedSignatureProperties.appendChild(element);
		} catch (Exception e) {
			log.error2("[XadesToolbox] [addArchiveTimeStamp] Error añadiendo el elemento ArchiveTimeStamp", e);
			throw new RuntimeException("[XadesToolbox] [addArchiveTimeStamp] Error añadiendo el elemento ArchiveTimeStamp", e);
		}
	}

	/**
	 * Returns the inclusive Canonical XML 1.0 form, without comments, of the subtree rooted at
	 * node; both branches call canonicalizeSubtree. Returns null on any error, and an argument
	 * that is not a Node fails the cast and also gives null.
	 */
	public static byte[] canonicalize(Object node) {
		Canonicalizer canonicalizer = null;
		byte[] canonicalBytes = null;
		try {
			canonicalizer = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
			if ((node instanceof Node)) {
				canonicalBytes = canonicalizer.canonicalizeSubtree((Node) node);
			} else {
				canonicalBytes = canonicalizer.canonicalizeSubtree((Element) node);
			}
		} catch (CanonicalizationException e) {
			log.error2("", e);
		} catch (InvalidCanonicalizerException e) {
			log.error2("", e);
		} catch (Exception e) {
			log.error2("", e);
		}
		return canonicalBytes;
	}

	/**
	 * Runs the one given transform over the element through Santuario's Transforms and returns the
	 * output bytes. A null element or algorithm, or any error, gives null.
	 */
	protected static byte[] getCanonicalizationBytes(Element element, String canonicalizationAlgorithm) {
		XMLSignatureInput signatureInput = null;
		byte[] canonicalBytes = null;
		Transforms transforms = null;
		try {
			if ((element != null) && (canonicalizationAlgorithm != null)) {
				transforms = new Transforms(element.getOwnerDocument());
				transforms.addTransform(canonicalizationAlgorithm);
				signatureInput = transforms.performTransforms(new XMLSignatureInput(element));
				canonicalBytes = signatureInput.getBytes();
			}
		} catch (Exception e) {
			log.error2("[XadesToolbox] [getCanonicalizationBytes] Error al obtener los bytes de la canonicalización", e);
		}
		return canonicalBytes;
	}

	/**
	 * Returns the children of the first child whose local name is Transforms, text nodes included,
	 * or null when the Reference has none. The search goes one level deep and matches on the local
	 * name only.
	 */
	protected static NodeList getTransformNodes(Node signatureReferenceElement) {
		NodeList nodeList = null;
		try {
			NodeList childNodes = signatureReferenceElement.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				if ((childNodes.item(i).getLocalName() == null) || (!childNodes.item(i).getLocalName().equals("Transforms")))
					continue;
				signatureReferenceElement = childNodes.item(i);
				return signatureReferenceElement.getChildNodes();
			}
		} catch (Exception e) {
			log.error2("[getTransformsAlgorithmsFromReference] Error al obtener las transformaciones de las referencias.", e);
		}
		return nodeList;
	}

	/**
	 * Applies a Reference's Transform children in document order, passing each one's child nodes
	 * as its parameters, e.g. the expression an XPath transform carries. With no transform nodes
	 * it falls back to canonicalizing with canonicalizationAlgorithm; when transforms exist, only
	 * they run and canonicalizationAlgorithm is not used. Errors give null.
	 */
	protected static byte[] getCanonicalizationBytes(Element element, NodeList transformNodes, String canonicalizationAlgorithm) {
		XMLSignatureInput signatureInput = null;
		byte[] canonicalBytes = null;
		Transforms transforms = null;
		try {
			if ((element != null) && (transformNodes != null) && (transformNodes.getLength() > 0)) {
				transforms = new Transforms(element.getOwnerDocument());
				for (int i = 0; i < transformNodes.getLength(); i++) {
					// Skips whitespace text and any child that is not a Transform element.
					if ((transformNodes.item(i).getLocalName() == null) || (!transformNodes.item(i).getLocalName().equals("Transform")))
						continue;

					transforms.addTransform(transformNodes.item(i).getAttributes().getNamedItem("Algorithm").getNodeValue(), transformNodes.item(i).getChildNodes());
				}
				signatureInput = transforms.performTransforms(new XMLSignatureInput(element));
				canonicalBytes = signatureInput.getBytes();
			} else {
				canonicalBytes = getCanonicalizationBytes(element, canonicalizationAlgorithm);
			}
		} catch (Exception e) {
			log.error2("[XadesToolbox] [getCanonicalizationBytes] Error al obtener los bytes de la canonicalización", e);
		}
		return canonicalBytes;
	}

	/**
	 * Depth-first search returning the first element in document order whose Id, id or ID
	 * attribute equals id. The element itself is checked before its descendants.
	 */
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
					// Type 1 is Node.ELEMENT_NODE, so text and comment children are not searched.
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

	/**
	 * Resolves a same-document reference to an element. It accepts "#xpointer(id('x'))",
	 * "xpointer(id('x'))", "#x" or "x"; for example, "#xpointer(id('obj1'))" loses its
	 * 14-character head and 3-character tail, leaving "obj1". An empty result means the document
	 * element. Otherwise getElementById is tried first, which finds only attributes the parser
	 * knows to be of ID type, and then findElementById scans the Id, id and ID attributes.
	 */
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

	/**
	 * Returns the URIs of every ds:Reference in the given document that has one, in document
	 * order; References without a URI are skipped rather than causing a failure. The namespace
	 * context element comes from this.document and only supplies the ds binding.
	 */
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
		} catch (Exception e) {
			log.error2("[XadesToolbox] [getReferencesInSignedInfo] Error al obtener las referencias ", e);
		}
		return refsSignature;
	}
}
