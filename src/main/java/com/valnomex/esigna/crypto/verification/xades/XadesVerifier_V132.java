/*
 * Reads a XAdES 1.3.2 signature from a DOM node into a tree of definition objects and grades it by
 * profile level. The constructor finds QualifyingProperties under the signature's Object child.
 * The build methods then walk SignedProperties and UnsignedProperties from the top down, creating
 * a definition object for each element they handle. The nested VerificationInfo derives the
 * signing time, data descriptions, profile level, policy result, location and revocation values
 * from that tree and attaches itself to it. The public getters either read that attached info or
 * query the signature node again. Every build method catches and logs its own exceptions, so
 * malformed input yields a partly filled tree instead of an error.
 */
package com.valnomex.esigna.crypto.verification.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.EVerifyXades;
import com.valnomex.esigna.api.crypto.signature.EVerifyXadesStax;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.SignedPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.UnsignedPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.XadesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.IncludeDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedDataObjectPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedSignaturePropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.AllDataObjectsTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.ObjectIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyIdDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyQualifiersDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SignaturePolicyIdDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SigningCertificateDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.UnsignedSignaturePropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CertificateValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteCertificateRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteRevocationRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RevocationValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SignatureTimeStampDefinition;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.util.PolicyUtils;
import com.valnomex.esigna.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.xpath.CachedXPathAPI;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Verificador de firmas XAdES v1.3.2
 * 
 */
public class XadesVerifier_V132 implements XadesVerifier {
	/**
	 * Logger
	 */
	private static final LogToolbox logger = LogToolbox.createLogInstance(XadesVerifier_V132.class.getName());
	/**
	 * Nodo correspondiente a la firma
	 */
	private Node signature = null;
	/**
	 * Xpath api
	 */
	private CachedXPathAPI xpathApi = new CachedXPathAPI();

	/**
	 * Name
	 */
	private String originalFileName = "";
	/**
	 * Extension
	 */
	private String originalExtension = "";

	/**
	 * Definicion de la firma
	 */
	private XadesDefinition definition;

	/**
	 * Prefijo utilizado en el espacio de nombres de los nodos xmldsig
	 */
	private String dsPrefix = null;

	/**
	 * Prefijo utilizado en el espacio de nombres de los nodos xades
	 */
	private String xadesPrefix = null;

	/**
	 *
	 * @param dsPrefix
	 * @param xadesPrefix
	 * @param signature
	 */
	public XadesVerifier_V132(String dsPrefix, String xadesPrefix, Node signature) {
		// The whole definition is built and analysed eagerly here, so every getter that reads
		// definition.getInfo() depends on this constructor having reached the analysis step.
		// Failures inside the try block are only logged. When no QualifyingProperties is found,
		// buildXadesDefinition catches the resulting error and returns an empty XadesDefinition.
		// The analysis then finds no signing certificate and marks the signature as not advanced.
		logger.debug("Inicializamos verificacion XadES-v1.3.2");

		// These fields are assigned before the try so that getSignatureTimestamp,
		// getSigAndRefsTimeStamp and getCommitmentInfo, which query the DOM directly, still work
		// when building or analysis fails.
		this.signature = signature;
		this.dsPrefix = dsPrefix;
		this.xadesPrefix = xadesPrefix;

		try {

			// buscar nodo qualifyingproperties
			Node qualifyingProperties = findQualifyingProperties(dsPrefix, xadesPrefix, signature);

			// Construimos la definicion
			definition = buildXadesDefinition(qualifyingProperties);

			// The VerificationInfo stores itself in the definition through setInfo at the end of
			// analizeXadesDefinition, and later getters reach it through definition.getInfo(). For
			// that reason this call must come after the definition is built and before any getter
			// runs.
			new VerificationInfo().analizeXadesDefinition(definition);
		} catch (Exception e) {
			// An exception from lookup, building or analysis is logged with an empty message.
			// Construction continues, and the definition may be missing or may have no info
			// attached.
			logger.errorWithTrace("", e);
		}
	}

	/**
	 * Buscar el nodo principal de la firma.
	 * @param dsPrefix, prefijo de los nodos de la firma
	 * @param xadesPrefix, prefijo del esquema de nodos xades
	 * @param signature nodo principal de la firma.
	 * @return Nodo qualifyingProperties
	 */
	private static Node findQualifyingProperties(String dsPrefix, String xadesPrefix, Node signature) {
		// Looks only at direct children, matching on node name rather than namespace: first an
		// Object element named with dsPrefix or unprefixed, then a QualifyingProperties element
		// under it named with xadesPrefix or unprefixed. For example, with prefixes "ds" and
		// "xades", "ds:Object" holding "xades:QualifyingProperties" matches, but "dsig:Object"
		// does not. The break leaves only the inner loop, so when several Object children hold
		// one, the last of them wins. Returns null when nothing matches.
		Node xadesNode = null;
		NodeList childs = null;
		Node propertiesList = null;
		NodeList moreChilds = null;

		try {
			childs = signature.getChildNodes();

			// A signature with no children skips the scan and returns null, which the callers must
			// handle.
			if (childs != null && childs.getLength() > 0) {
				for (int i = 0; i < childs.getLength(); i++) {
					if (childs.item(i).getNodeName().equals(dsPrefix + ":Object")
							|| childs.item(i).getNodeName().equals("Object")) {
						propertiesList = childs.item(i);
						moreChilds = propertiesList.getChildNodes();
						if (moreChilds != null && moreChilds.getLength() > 0) {
							for (int j = 0; j < moreChilds.getLength(); j++) {
								if (moreChilds.item(j).getNodeName().equals(xadesPrefix + ":QualifyingProperties")
										|| moreChilds.item(j).getNodeName().equals("QualifyingProperties")) {
									xadesNode = moreChilds.item(j);
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A DOM error is logged and the value found so far is returned, which may be null.
			logger.errorWithTrace("", e);
		}

		return xadesNode;
	}

	/**
	 * Construir la definicion
	 *
	 * @param node
	 *
	 * @return xades definition
	 */
	private XadesDefinition buildXadesDefinition(Node node) {
		// getElementsByTagNameNS searches every descendant in document order and matches by the
		// XAdES 1.3.2 namespace, not by prefix, so item(0) is the first SignedProperties anywhere
		// below QualifyingProperties. A null node makes the cast and lookup throw inside the try.
		// The empty XadesDefinition created beforehand is then returned, with both property sets
		// left null.
		XadesDefinition xd = null;
		NodeList temp = null;
		Node signedProperties = null;
		Node unsignedProperties = null;

		try {
			xd = new XadesDefinition();

			// BUSCAR Y INTRODUCIR EL NODO SIGNEDPROPERTIES
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignedProperties");
			// When SignedProperties is absent, the signed part stays null, and VerificationInfo
			// then reports the signature as not advanced because it finds no signing certificate.
			if (temp != null && temp.getLength() > 0) {
				signedProperties = temp.item(0);
				xd.setSignedProperties(buildSignedProperties(signedProperties));
			}

			// BUSCAR Y INTRODUCIR EL NODO UNSIGNEDPROPERTIES
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedProperties");
			// UnsignedProperties is optional. When it is absent, the time-stamp, complete-refs and
			// revocation checks in VerificationInfo find null and the profile stays at ES or
			// ES-EPES.
			if (temp != null && temp.getLength() > 0) {
				unsignedProperties = temp.item(0);
				xd.setUnsignedProperties(buildUnsignedProperties(unsignedProperties));
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return xd;
	}

	/**
	 * Crear datos de firma definitions XadES
	 *
	 * @param node
	 *
	 * @return SignedProperties definition
	 */
	private SignedPropertiesDefinition buildSignedProperties(Node node) {
		// Follows the same pattern as its caller: the first SignedSignatureProperties and the
		// first SignedDataObjectProperties found as descendants are each built by a dedicated
		// method. An absent child leaves its setter uncalled.
		SignedPropertiesDefinition spd = null;
		NodeList temp = null;
		Node signedSignatureProperties = null;
		Node signedDataObjectProperties = null;

		try {
			spd = new SignedPropertiesDefinition();

			// BUSCAR Y INTRODUCIR EL NODO SIGNEDSIGNATUREPROPERTIES
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"SignedSignatureProperties");
			if (temp != null && temp.getLength() > 0) {
				signedSignatureProperties = temp.item(0);
				spd.setSignedSignaturePropertiesDefinition(buildSignedSignatureProperties(signedSignatureProperties));
			}

			// BUSCAR Y INTRODUCIR EL NODO SIGNEDDATAOBJECTPROPERTIES
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"SignedDataObjectProperties");
			if (temp != null && temp.getLength() > 0) {
				signedDataObjectProperties = temp.item(0);
				spd.setSignedDataObjectPropertiesDefinition(
						buildSignedDataObjectProperties(signedDataObjectProperties));
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return spd;
	}

	/**
	 * @param node
	 *
	 * @return SignedSignaturePropertiesDefinition
	 */
	private SignedSignaturePropertiesDefinition buildSignedSignatureProperties(Node node) {
		// Each lookup below is a descendant search under SignedSignatureProperties that takes the
		// first match, except SigningCertificate, which is iterated. An exception at any step
		// jumps to the catch at the end, so everything after the failing step is skipped while the
		// partly filled object is still returned.
		SignedSignaturePropertiesDefinition sspd = null;
		NodeList temp = null;

		try {
			sspd = new SignedSignaturePropertiesDefinition();

			// BUSCAR Y INTRODUCIR EL NODO SIGNINGTIME
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigningTime");
			if (temp != null && temp.getLength() > 0) {
				Node signingTime = temp.item(0);
				String strTime = signingTime.getTextContent();

				// convertimos a date
				java.util.Calendar cal = DatatypeConverter.parseTime(strTime);
				Date sTime = cal.getTime();
				sspd.setSigningTime(strTime);
				sspd.setSigningTimeDate(sTime);
			}

			// BUSCAR Y INTRODUCIR EL NODO SIGNINGCERTIFICATE
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigningCertificate");
			// Each SigningCertificate element yields one SigningCertificateDefinition. Because
			// DigestMethod, DigestValue, X509IssuerName and X509SerialNumber are each taken with
			// item(0) across the whole element, only the first certificate entry's values are read
			// when it lists several. A missing child makes item(0) return null, and the
			// dereference that follows throws into the method's catch.
			for (int i = 0; i < temp.getLength(); i++) {
				Node signingCertificateNode = temp.item(i);
				SigningCertificateDefinition scd = new SigningCertificateDefinition();

				// uri
				if (signingCertificateNode.getAttributes().getNamedItem("uri") != null) {
					scd.setUri(signingCertificateNode.getAttributes().getNamedItem("uri").getNodeValue());
				}

				// metodo para obtener el resumen (digestMethod)
				NodeList children = ((Element) signingCertificateNode).getElementsByTagNameNS(
						"http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
				Node digestMethod = children.item(0);

				// The Algorithm attribute is dereferenced without a null check, so a DigestMethod
				// without one throws and ends the whole method.
				String algorithm = digestMethod.getAttributes().getNamedItem("Algorithm").getNodeValue();
				// An empty algorithm string is treated like a missing one and is not stored. The
				// same rule applies to the digest value, issuer name and serial number below.
				if (algorithm != null && !algorithm.equals("")) {
					scd.setDigestMethod(algorithm);
				}

				// resumen (digestValue)
				children = ((Element) signingCertificateNode).getElementsByTagNameNS(
						"http://www.w3.org/2000/09/xmldsig#", "DigestValue");
				Node digestValue = children.item(0);
				String value = digestValue.getTextContent();

				if (value != null && !value.equals("")) {
					scd.setDigestValue(value);
				}

				// issuerName
				children = ((Element) signingCertificateNode).getElementsByTagNameNS(
						"http://www.w3.org/2000/09/xmldsig#", "X509IssuerName");
				Node xissuerName = children.item(0);
				String issuerName = xissuerName.getTextContent();

				if (issuerName != null && !issuerName.equals("")) {
					scd.setX509IssuerName(issuerName);
				}

				// serial
				children = ((Element) signingCertificateNode).getElementsByTagNameNS(
						"http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber");
				Node xserialNumber = children.item(0);
				String serialNumber = xserialNumber.getTextContent();

				if (serialNumber != null && !serialNumber.equals("")) {
					scd.setX509SerialNumber(serialNumber);
				}

				// The certificate definition is added even when some of its fields were empty and
				// left unset. hasSigningCertificate only counts these entries.
				sspd.addSigningCertificateDefinition(scd);
			}

			// BUSCAR Y INTRODUCIR EL NODO SIGNATUREPOLICYIDENTIFIER
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"SignaturePolicyIdentifier");
			if (temp != null && temp.getLength() > 0) {
				// Only the first SignaturePolicyIdentifier is used. Its presence alone is what
				// later raises the profile to ES-EPES.
				sspd.setSignaturePolicyIdentifier(buildSignaturePolicyIdentifier(temp.item(0)));
			}

			// BUSCAR Y INTRODUCIR EL NODO SIGNATUREPRODUCTIONPLACE
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"SignatureProductionPlace");
			if (temp != null && temp.getLength() > 0) {
				sspd.setSignatureProductionPlace(buildSignatureProductionPlace(temp.item(0)));
			}

			// BUSCAR Y INTRODUCIR EL NODO SIGNER ROLE
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignerRole");
			if (temp != null && temp.getLength() > 0) {
				sspd.setSignerRole(buildSignerRole(temp.item(0)));
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return sspd;
	}

	/**
	 * Obtener roles
	 *
	 * @param node
	 * @return
	 */
	private static SignerRoleDefinition buildSignerRole(Node node) {
		// For each ClaimedRole, the value of its first attribute (whatever its name) is added as a
		// role, followed by its text content as a separate role. For example, an element with
		// attribute x="a" and text "Signer" adds "a" and then "Signer". An element with no
		// attributes and empty text adds nothing. getTextContent joins the text of nested
		// children, so structured content becomes a single string.
		SignerRoleDefinition srd = null;
		NodeList temp = null;

		try {
			srd = new SignerRoleDefinition();

			// BUSCAR Y INTRODUCIR EL NODO CLAIMEDROLE
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "ClaimedRole");
			for (int i = 0; i < temp.getLength(); i++) {
				Node claimedRole = temp.item(i);
				if (claimedRole.getAttributes().getLength() > 0) {
					srd.addClaimedRole(claimedRole.getAttributes().item(0).getNodeValue());
				}
				String cr = claimedRole.getTextContent();
				if (cr != null && !cr.equals("")) {
					srd.addClaimedRole(cr);
				}
			}

			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CertifiedRole");
			for (int i = 0; i < temp.getLength(); i++) {
				// TODO parsear el Any final del nodo
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return srd;
	}

	/**
	 * Obtener lugar
	 *
	 * @param node
	 *
	 * @return definicion lugar
	 */
	private static SignatureProductionPlaceDefinition buildSignatureProductionPlace(Node node) {
		// Reads City, StateOrProvince, PostalCode and CountryName from the first matching
		// descendant of each, storing the text as found, whitespace included. A missing element
		// leaves its setter uncalled. The local value is reused for each field and carries nothing
		// between them.
		SignatureProductionPlaceDefinition sppd = null;
		NodeList temp = null;

		try {
			sppd = new SignatureProductionPlaceDefinition();

			String value = "";

			// ciudad
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "City");
			if (temp != null && temp.getLength() > 0) {
				Node city = temp.item(0);
				value = city.getTextContent();
				sppd.setCity(value);
			}

			// state or province
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "StateOrProvince");
			if (temp != null && temp.getLength() > 0) {
				Node sop = temp.item(0);
				value = sop.getTextContent();
				sppd.setStateOrProvince(value);
			}

			// postal code
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "PostalCode");
			if (temp != null && temp.getLength() > 0) {
				Node postalCode = temp.item(0);
				value = postalCode.getTextContent();
				sppd.setPostalCode(value);
			}

			// country name
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CountryName");
			if (temp != null && temp.getLength() > 0) {
				Node country = temp.item(0);
				value = country.getTextContent();
				sppd.setCountryName(value);
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return sppd;
	}

	/**
	 * Crear el nodo de identificador de la politica
	 *
	 * @param node
	 * @return
	 */
	private SignaturePolicyIdentifierDefinition buildSignaturePolicyIdentifier(Node node) {
		// Looks up both SignaturePolicyId and SignaturePolicyImplied before deciding between them.
		// An explicit id with at least one child node wins, and the implied flag is set only
		// otherwise. getChildNodes counts text nodes too, so an id element holding only whitespace
		// still takes the explicit branch.
		SignaturePolicyIdentifierDefinition spid = null;
		NodeList temp = null;
		Node signaturePolicyId = null;
		Node signaturePolicyImplied = null;

		try {
			spid = new SignaturePolicyIdentifierDefinition();

			// Buscar y construir el identificador de la politica
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyId");
			// item(0) on an empty list returns null rather than throwing, which the null check in
			// the branch below relies on.
			signaturePolicyId = temp.item(0);

			// Si no tenemos el identificador de la politica, consultamos si hay
			// politica implicita
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"SignaturePolicyImplied");
			signaturePolicyImplied = temp.item(0);

			if (signaturePolicyId != null && signaturePolicyId.getChildNodes().getLength() > 0) {
				// Buscar los nodos dentro del identificador

				SignaturePolicyIdDefinition spididefinition = new SignaturePolicyIdDefinition();

				NodeList children = null;

				// SigPolicyId
				children = ((Element) signaturePolicyId).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"SigPolicyId");
				if (children != null && children.getLength() > 0) {
					Node sigPolicyId = children.item(0);
					spididefinition.setSigPolicyId(buildSigPolicyId(sigPolicyId));
				} else {
					// A missing SigPolicyId is only logged. The policy id is still stored without
					// it, and getPolicyIdentifier later fails on it, logging the error and
					// returning "".
					logger.error("No se ha encontrado el nodo SigPolicyId");

				}

				// Transforms
				children = ((Element) signaturePolicyId).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
						"Transforms");
				// Every Transforms element found anywhere under SignaturePolicyId is added, in
				// document order.
				for (int i = 0; i < children.getLength(); i++) {
					Node transforms = children.item(i);
					spididefinition.addTransforms(buildTransforms(transforms));
				}

				// SigPolicyHash
				children = ((Element) signaturePolicyId).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"SigPolicyHash");
				if (children != null && children.getLength() > 0) {
					Node sigPolicyHash = children.item(0);
					spididefinition.setSigPolicyHash(buildSigPolicyHash(sigPolicyHash));
				} else {
					// A missing SigPolicyHash is only logged. validatePolicy later dereferences
					// the hash, so in that case its catch leaves the result as "policy_incorrect".
					logger.error("No se ha encontrado el nodo SigPolicyHash");
				}

				// SigPolicyQualifiers
				children = ((Element) signaturePolicyId).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"SigPolicyQualifiers");
				if (children != null && children.getLength() > 0) {
					Node sigPolicyQualifiers = children.item(0);
					List<String> qs = buildSigPolicyQualifiers(sigPolicyQualifiers);

					// The qualifier holder is obtained from the new SignaturePolicyIdDefinition,
					// and the list of SigPolicyQualifier texts is handed to it. validatePolicy
					// reads the first entry of this list as the policy URL. An exception here
					// skips the assignment below, so the identifier is returned without a policy
					// id.
					spididefinition.getSigPolicyQualifiers().setSigPolicyQualifiers(qs);

				}

				// The policy id is attached only after all of its children have been processed, so
				// any failure above leaves the identifier without one.
				spid.setSignaturePolicyId(spididefinition);

			} else if (signaturePolicyImplied != null) {
				// This branch is reached only when there is no explicit id with children. The
				// implied flag then records that the policy is implied by context.
				spid.setSignaturePolicyImplied(true);
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return spid;
	}

	/**
	 * Obtener definicion Transforms
	 *
	 * @param node 
	 * @return
	 */
	private static TransformsDefinition buildTransforms(Node node) {
		// Reads the Algorithm attribute of the node passed in, which is the Transforms element
		// itself. A missing attribute throws, and the definition is returned without an algorithm
		// or any XPath. XPath texts are collected in document order from every descendant XPath
		// element.
		TransformsDefinition td = null;
		NodeList children = null;

		try {
			td = new TransformsDefinition();

			// algoritmo de las transformaciones
			Node algorithmNode = node.getAttributes().getNamedItem("Algorithm");
			td.setAlgorithm(algorithmNode.getNodeValue());

			// xpath
			children = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "XPath");
			for (int i = 0; i < children.getLength(); i++) {
				td.addXpath(children.item(i).getTextContent());
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error en buildTransforms", e);
		}

		return td;
	}

	/**
	 * Obtener datos de los calificadores
	 *
	 * @param node
	 * @return
	 */
	private static List<String> buildSigPolicyQualifiers(Node node) {
		// Returns one string per SigPolicyQualifier, in document order, or an empty list when
		// there are none. getTextContent includes nested child text and any indentation
		// whitespace. For example, a qualifier wrapping a child element that holds a URL,
		// formatted across lines, yields that URL with surrounding newlines and spaces.
		// validatePolicy passes that string to the URL fetch as it is.
		List<String> spid = null;
		NodeList children = null;

		try {
			spid = new ArrayList<>();

			children = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"SigPolicyQualifier");
			for (int i = 0; i < children.getLength(); i++) {
				spid.add(children.item(i).getTextContent());
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error en buildTransforms", e);
		}

		return spid;
	}

	/**
	 * Obtener el identificador de la politica
	 *
	 * @param node
	 * @return
	 */
	private static SigPolicyIdDefinition buildSigPolicyId(Node node) {
		// Identifier and Description come from the first matching descendant. Each
		// DocumentationReferences element contributes its whole text content as one entry, so
		// several references inside one element end up joined into a single string.
		SigPolicyIdDefinition spid = null;
		NodeList children = null;

		try {
			spid = new SigPolicyIdDefinition();

			// Identifier
			children = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Identifier");
			if (children != null && children.getLength() > 0) {
				Node identifier = children.item(0);
				spid.setIdentifier(identifier.getTextContent());
			}

			// Description
			children = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Description");
			if (children != null && children.getLength() > 0) {
				Node description = children.item(0);
				spid.setDescription(description.getTextContent());
			}

			// DocumentationReferences
			children = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"DocumentationReferences");
			for (int i = 0; i < children.getLength(); i++) {
				spid.addDocumentationReference(children.item(i).getTextContent());
			}

		} catch (Exception e) {
			logger.errorWithTrace("Error en buildSigPolicyIdDefinition", e);
		}

		return spid;
	}

	/**
	 * Obtener el resumen de la politica
	 *
	 * @param node
	 * @return
	 */
	private DigestDefinition buildSigPolicyHash(Node node) {
		// Delegates to buildDigest, which already catches its own errors. This wrapper's catch
		// only guards the call itself.
		DigestDefinition dd = null;

		try {
			dd = buildDigest(node);
		} catch (Exception e) {
			logger.errorWithTrace("Error en buildSigPolicyHash", e);
		}

		return dd;
	}

	/**
	 * Estructura para los digest del manifest y su selector
	 *
	 * @param node
	 * @return DigestDefinition
	 */
	private static DigestDefinition buildDigest(Node node) {
		// Expects a node containing ds:DigestMethod and ds:DigestValue as descendants. It serves
		// SigPolicyHash, CertDigest and DigestAlgAndValue alike. A missing DigestMethod element or
		// Algorithm attribute throws before anything is set, so the returned definition holds
		// neither algorithm nor value. An empty algorithm or value is reported at debug level only
		// and leaves that field unset.
		DigestDefinition dd = null;
		NodeList temp = null;

		try {
			dd = new DigestDefinition();

			// metodo para obtener el resumen (digestMethod)
			String algorithm = null;
			temp = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");

			Node children = temp.item(0);
			algorithm = children.getAttributes().getNamedItem("Algorithm").getNodeValue();

			if (algorithm != null && !algorithm.equals("")) {
				dd.setAlgorithm(algorithm);
			} else {
				logger.debug("XadesVerifier ERROR : Es obligatorio declarar el algoritmo con el que se ha generado el digest");
			}

			// resumen (digestValue)
			temp = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
			// The digest value is kept as the base64 text from the document. loadRevocationValues
			// passes it to XMLDSigUtils.checkDigest, and validatePolicy compares it as a string.
			Node digestValue = temp.item(0);
			String value = digestValue.getTextContent();

			if (value != null && !value.equals("")) {
				dd.setDigestValue(value);
			} else {
				logger.debug("XadesVerifier ERROR : Es obligatorio declarar el digest del certificado");
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return dd;
	}

	/**
	 * Obtener propiedades de los datos firmados
	 *
	 * @param node
	 * @return
	 */
	private SignedDataObjectPropertiesDefinition buildSignedDataObjectProperties(Node node) {
		// DataObjectFormat entries are added in document order. loadSigningInfo copies their
		// descriptions into an array in the same order, and resolveOriginalFileName uses only the
		// first one, so reordering here changes the reported file name.
		SignedDataObjectPropertiesDefinition sdopd = null;
		NodeList temp = null;

		try {
			sdopd = new SignedDataObjectPropertiesDefinition();

			// buscar y configurar el nodo DataObjectFormat
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "DataObjectFormat");
			for (int i = 0; i < temp.getLength(); i++) {
				Node dataObjectFormatNode = temp.item(i);
				sdopd.addDataObjectFormat(buildDataObjectFormat(dataObjectFormatNode));
			}

			// buscar y configurar el nodo CommitmentTypeIndication
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"CommitmentTypeIndication");
			for (int i = 0; i < temp.getLength(); i++) {
				// TODO CommitmentTypeIndication
			}

			// buscar y configurar el nodo AllDataObjectsTimeStamp
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"AllDataObjectsTimeStamp");
			// Each AllDataObjectsTimeStamp becomes its own definition, added in document order.
			for (int i = 0; i < temp.getLength(); i++) {
				Node alldataObjectTS = temp.item(i);
				sdopd.addAllDataObjectsTimeStampDefinition(buildAllDataObjectsTimeStamp(alldataObjectTS));
			}

			// buscar y configurar el nodo IndividualDataObjectsTimeStamp
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"IndividualDataObjectsTimeStamp");
			for (int i = 0; i < temp.getLength(); i++) {
				// TODO IndividualDataObjectsTimeStamp
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return sdopd;
	}

	/**
	 * Obtener definicion para marcas de tiempo sobre todos los objetos
	 *
	 * @param node
	 * @return
	 */
	private AllDataObjectsTimeStampDefinition buildAllDataObjectsTimeStamp(Node node) {
		// The Id attribute is optional. Include elements are built by buildInclude and appended
		// through getIncludes(). Only the first CanonicalizationMethod and the first
		// EncapsulatedTimeStamp are read. The time stamp token is kept as base64 text, and the Id
		// of the token element is kept separately from the Id of the enclosing time stamp.
		AllDataObjectsTimeStampDefinition alldoTS = null;
		NodeList temp = null;

		try {
			alldoTS = new AllDataObjectsTimeStampDefinition();

			// ID
			String id = null;
			if (node.getAttributes().getNamedItem("Id") != null) {
				id = node.getAttributes().getNamedItem("Id").getNodeValue();
				if (id != null) {
					alldoTS.setId(id);
				}
			}

			// includes
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Include");
			if (temp != null && temp.getLength() > 0) {
				for (int i = 0; i < temp.getLength(); i++) {
					Node include = temp.item(i);
					// buildInclude reads both the URI and referencedData attributes, so an Include
					// without referencedData gives a definition with the URI set but no referenced
					// data.
					alldoTS.getIncludes().add(buildInclude(include));
				}
			}

			// metodo canonicalizacion
			temp = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
					"CanonicalizationMethod");
			if (temp != null && temp.getLength() > 0) {
				alldoTS.setCanonicalizationMethod(buildCanonicalizationMethod(temp.item(0)));
			}

			// timestamp encapsulado
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp");
			if (temp != null && temp.getLength() > 0) {
				if (temp.item(0).getAttributes().getNamedItem("Id") != null) {
					alldoTS.setEncapsulatedTimeStampId(
							temp.item(0).getAttributes().getNamedItem("Id").getNodeValue());
				}

				alldoTS.setEncapsulatedTimeStamp(temp.item(0).getTextContent());
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return alldoTS;
	}

	/**
	 * Obtener definicion del metodo de canonicalizacion
	 *
	 * @param node
	 * @return
	 */
	private static CanonicalizationMethodDefinition buildCanonicalizationMethod(Node node) {
		// Unlike buildTransforms, a missing Algorithm attribute is tolerated here and the
		// algorithm is simply left unset.
		CanonicalizationMethodDefinition cmd = null;
		Node algorithmNode = null;

		try {
			cmd = new CanonicalizationMethodDefinition();

			algorithmNode = node.getAttributes().getNamedItem("Algorithm");
			if (algorithmNode != null) {
				cmd.setAlgorithm(algorithmNode.getNodeValue());
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return cmd;
	}

	/**
	 *
	 * @param node
	 * @return
	 */
	private static IncludeDefinition buildInclude(Node node) {
		// Both attributes are read without checking that the attribute node exists. For example,
		// an Include with URI "#sig" but no referencedData sets the URI to "#sig", then throws on
		// the second lookup; the error is logged and the partial definition is returned. Without a
		// URI attribute, neither field is set.
		IncludeDefinition id = null;
		String uri = null;
		String referencedData = null;

		try {
			id = new IncludeDefinition();

			uri = node.getAttributes().getNamedItem("URI").getNodeValue();
			if (uri != null) {
				id.setUri(uri);
			}

			referencedData = node.getAttributes().getNamedItem("referencedData").getNodeValue();
			if (referencedData != null) {
				id.setReferencedData(referencedData);
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return id;
	}

	/**
	 * Obtener datos del objeto para la firma
	 *
	 * @param node
	 * @return
	 */
	private static DataObjectFormatDefinition buildDataObjectFormat(Node node) {
		// The ObjectReference attribute is required: without it the dereference throws, and
		// description, identifier, MIME type and encoding are all skipped. The
		// dataObjectDescriptions entry for this format is then null. For an attribute node,
		// getTextContent returns the attribute value.
		DataObjectFormatDefinition dof = null;
		NodeList temp = null;

		try {
			dof = new DataObjectFormatDefinition("http://uri.etsi.org/01903/v1.3.2#");

			// id
			String objectRefence = null;
			Node objRefNode = node.getAttributes().getNamedItem("ObjectReference");
			objectRefence = objRefNode.getTextContent();
			if (objectRefence != null && !objectRefence.equals("")) {
				dof.setObjectReference(objectRefence);
			}

			// description
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Description");
			if (temp != null && temp.getLength() > 0) {
				dof.setDescription(temp.item(0).getTextContent());
			}

			// objectIdentifier
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "ObjectIdentifier");
			if (temp != null && temp.getLength() > 0) {

				Node objectIdentifier = temp.item(0);

				ObjectIdentifierDefinition oid = new ObjectIdentifierDefinition();
				NodeList childs = ((Element) objectIdentifier).getElementsByTagNameNS(
						"http://uri.etsi.org/01903/v1.3.2#", "Identifier");
				// ObjectIdentifier must contain an Identifier. If it does not, item(0) is null,
				// the attribute lookup throws, and MimeType and Encoding are not read.
				Node identifierStructure = childs.item(0);

				// The Qualifier attribute is optional and is stored only when present. The
				// identifier text is stored either way.
				Node qualifierNode = identifierStructure.getAttributes().getNamedItem("Qualifier");
				if (qualifierNode != null) {
					oid.setIdentifierQualifier(qualifierNode.getNodeValue());
				}
				oid.setIdentifier(identifierStructure.getTextContent());

				childs = ((Element) objectIdentifier).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"Description");
				if (childs != null && childs.getLength() > 0) {
					Node description = childs.item(0);
					oid.setDescription(description.getTextContent());
				}

				childs = ((Element) objectIdentifier).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"DocumentationReferences");
				for (int i = 0; i < childs.getLength(); i++) {
					oid.addDocumentationReference(childs.item(i).getTextContent());
				}

				dof.setObjectIdentifier(oid);
			}

			// mimeType
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "MimeType");
			if (temp != null && temp.getLength() > 0) {
				Node mimeType = temp.item(0);
				dof.setMimeType(mimeType.getTextContent());
			}

			// encoding
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Encoding");
			if (temp != null && temp.getLength() > 0) {
				Node encoding = temp.item(0);
				dof.setEncoding(encoding.getTextContent());
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return dof;
	}

	/**
	 * Obtener nodo no firmados
	 *
	 * @param node
	 * @return
	 */
	private UnsignedPropertiesDefinition buildUnsignedProperties(Node node) {
		// Only UnsignedSignatureProperties is built in detail. When UnsignedDataObjectProperties
		// is present, null is passed to its setter.
		UnsignedPropertiesDefinition upd = null;
		NodeList temp = null;
		try {

			upd = new UnsignedPropertiesDefinition();

			// Buscar y configurar el nodo UnsignedSignatureProperties
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"UnsignedSignatureProperties");
			if (temp != null && temp.getLength() > 0) {
				Node usp = temp.item(0);
				upd.setUnsignedSignatureProperties(buildUnsignedSignatureProperties(usp));
			}

			// Buscar y configurar el nodo UnsignedDataObjectProperties
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"UnsignedDataObjectProperties");
			if (temp != null && temp.getLength() > 0) {
				upd.setUnsignedDataObjectProperties(null);
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return upd;
	}

	/**
	 * Obtiene las propiedades no firmadas XAdES
	 *
	 * @param node
	 * @return
	 */
	private UnsignedSignaturePropertiesDefinition buildUnsignedSignatureProperties(Node node) {
		// CounterSignature, SigAndRefsTimeStamp and RefsOnlyTimeStamp add a null entry per element
		// found. The resulting sizes therefore reflect how many exist, and loadRevocationValues
		// uses the latter two counts to decide whether to load revocation values. All searches
		// cover every descendant, including the content of counter-signatures, so a nested
		// signature's SignatureTimeStamp is counted here too.
		UnsignedSignaturePropertiesDefinition uspd = null;
		NodeList temp = null;

		try {

			uspd = new UnsignedSignaturePropertiesDefinition();

			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CounterSignature");
			for (int i = 0; i < temp.getLength(); i++) {
				uspd.addCounterSignature(null); // TODO, revisar en el esquema
												// cuando se puede usar
			}

			// buscar y construir las marcas de tiempo de la firma
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp");
			// Each SignatureTimeStamp adds one definition. A count above zero is what raises the
			// profile to ES-T.
			for (int i = 0; i < temp.getLength(); i++) {
				Node signatureTimeStamp = temp.item(i);
				uspd.addSignatureTimeStamp(buildSignatureTimeStamp(signatureTimeStamp));
			}

			// buscar y construir las referencias completas a los certificados
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"CompleteCertificateRefs");
			// Each match replaces the previous value, so if several CompleteCertificateRefs exist,
			// the last in document order is kept. The same holds for CompleteRevocationRefs,
			// CertificateValues and RevocationValues below.
			for (int i = 0; i < temp.getLength(); i++) {
				Node completeCertificateRefs = temp.item(i);
				uspd.setCompleteCertificateRefs(buildCompleteCertificateRefs(completeCertificateRefs));
			}

			// buscar y construir las referencias completas a la informacion de
			// revocacion
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"CompleteRevocationRefs");
			for (int i = 0; i < temp.getLength(); i++) {
				Node completeRevocationRefs = temp.item(i);
				uspd.setCompleteRevocationRefs(buildCompleteRevocationRefs(completeRevocationRefs));
			}

			// buscar marcas de tiempo despues del Signature(Time/Values)
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"SigAndRefsTimeStamp");
			for (int i = 0; i < temp.getLength(); i++) {
				uspd.addSigAndRefsTimeStamp(null); // TODO, revisar en el esquema
													// cuando se puede usar
			}

			// refs-only-time-stamps
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "RefsOnlyTimeStamp");
			for (int i = 0; i < temp.getLength(); i++) {
				uspd.addRefsOnlyTimeStamp(null); // TODO, revisar en el esquema
													// cuando se puede usar
			}

			// CertificateValues
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CertificateValues");
			for (int i = 0; i < temp.getLength(); i++) {
				Node certificateValues = temp.item(i);
				uspd.setCertificateValues(buildCertificateValues(certificateValues));
			}

			// RevocationValues
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "RevocationValues");
			for (int i = 0; i < temp.getLength(); i++) {
				Node revocationValues = temp.item(i);
				uspd.setRevocationValues(buildRevocationValues(revocationValues));
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return uspd;
	}

	/**
	 *
	 * @param node
	 * @return
	 */
	private SignatureTimeStampDefinition buildSignatureTimeStamp(Node node) {
		// Wraps the generic time stamp parse. Any failure in buildTimeStamp is already handled
		// there, so this returns a wrapper even when the inner result is partial.
		SignatureTimeStampDefinition std = null;

		try {
			std = new SignatureTimeStampDefinition();

			TimeStampDefinition tsd = buildTimeStamp(node);
			std.setTimeStamp(tsd);
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return std;
	}

	/**
	 *
	 * @param node
	 * @return
	 */
	private static TimeStampDefinition buildTimeStamp(Node node) {
		// Reads the optional Id, the first CanonicalizationMethod, the first EncapsulatedTimeStamp
		// and the first XMLTimeStamp found as descendants of the time stamp element. Each part is
		// optional and checked before use, so an element with none of them yields a definition
		// carrying only its Id, if any.
		TimeStampDefinition tsd = null;
		NodeList temp = null;

		try {
			tsd = new TimeStampDefinition();
			// Obtenemos el atributo id
			Node attributeNode = node.getAttributes().getNamedItem("Id");

			if (attributeNode != null) {
				tsd.setIdAttribute(attributeNode.getNodeValue());
			}

			// ALMACENAR UNO O MAS INCLUDES
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Include");
			if (temp != null && temp.getLength() > 0) {
				for (int i = 0; i < temp.getLength(); i++) {
					Node include = temp.item(i);
					IncludeDefinition ind = new IncludeDefinition();

					attributeNode = include.getAttributes().getNamedItem("URI");
					if (attributeNode != null) {
						ind.setUri(attributeNode.getNodeValue());
					}

					// referencedData
					Node referencedData = null;
					NodeList referencedDataList = ((Element) include).getElementsByTagNameNS(
							"http://uri.etsi.org/01903/v1.3.2#", "referencedData");
					if (referencedDataList != null && referencedDataList.getLength() > 0) {
						referencedData = referencedDataList.item(0);
						ind.setReferencedData(referencedData.getNodeValue());
					}
				}
			}

			// canonicalization method
			temp = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
					"CanonicalizationMethod");
			if (temp != null && temp.getLength() > 0) {
				Node canonicalizationMethod = temp.item(0);

				// algorithm attribute
				attributeNode = canonicalizationMethod.getAttributes().getNamedItem("Algorithm");
				if (attributeNode != null) {
					tsd.setCanonicalizationAttributeAlgorithm(attributeNode.getNodeValue());
				}

				// Every child node contributes its text, text nodes included. A canonicalization
				// element written across lines therefore adds whitespace-only entries, while an
				// empty element adds none.
				for (int i = 0; i < canonicalizationMethod.getChildNodes().getLength(); i++) {
					tsd.addCanonicalizationMethods(canonicalizationMethod.getChildNodes().item(i).getTextContent());
				}

			}

			// encapsulatedTimeStamp
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"EncapsulatedTimeStamp");
			// The token is stored as the raw base64 text, line breaks included, with the token
			// element's own Id kept apart from the time stamp's Id.
			if (temp != null && temp.getLength() > 0) {
				Node encapsulatedTimeStamp = temp.item(0);

				// attribute id
				attributeNode = encapsulatedTimeStamp.getAttributes().getNamedItem("Id");
				if (attributeNode != null) {
					tsd.setEncapsulatedTimeStampAttribute(attributeNode.getNodeValue());
				}

				tsd.setEncapsulatedTimeStamp(encapsulatedTimeStamp.getTextContent());

			}

			// xml timestamp
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "XMLTimeStamp");
			if (temp != null && temp.getLength() > 0) {
				Node xmlTimeStamp = temp.item(0);

				// atributo
				if (xmlTimeStamp.getAttributes().getLength() > 0) {
					attributeNode = xmlTimeStamp.getAttributes().item(0);

					if (attributeNode != null) {
						tsd.setXmlTimeStampAttribute(attributeNode.getNodeValue());
					}
				}

				// As with canonicalization, every child node, including whitespace text nodes,
				// adds one entry.
				for (int i = 0; i < xmlTimeStamp.getChildNodes().getLength(); i++) {
					tsd.addXmlTimeStamp(xmlTimeStamp.getChildNodes().item(i).getTextContent());
				}
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return tsd;
	}

	/**
	 * Takes the first CertRefs and, for each Cert under it, reads the optional URI attribute, the
	 * CertDigest through buildDigest and the X509IssuerName and X509SerialNumber under
	 * IssuerSerial. Missing pieces are reported at debug level only. The returned object is
	 * non-null whenever CompleteCertificateRefs exists, and hasCompleteRefs tests exactly that.
	 */
	private CompleteCertificateRefsDefinition buildCompleteCertificateRefs(Node node) {
		CompleteCertificateRefsDefinition ccrd = null;
		NodeList temp = null;

		try {
			ccrd = new CompleteCertificateRefsDefinition();
			Node certRefs = null;

			// Buscar y construir las referencias a los certificados
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CertRefs");

			if (temp != null && temp.getLength() > 0) {
				certRefs = temp.item(0);
				temp = ((Element) certRefs).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Cert");

				for (int i = 0; i < temp.getLength(); i++) {

					Node cert = temp.item(i);
					CompleteCertificateRefsDefinition.CertRefDefinition crd = new CompleteCertificateRefsDefinition.CertRefDefinition();

					// Obtenemos el atributo URI
					Node attributeNode = cert.getAttributes().getNamedItem("URI");

					if (attributeNode != null) {
						crd.setUri(attributeNode.getNodeValue());
					}

					// obtenemos los datos del certDigest
					NodeList certChildren = ((Element) cert).getElementsByTagNameNS(
							"http://uri.etsi.org/01903/v1.3.2#", "CertDigest");

					if (certChildren != null && certChildren.getLength() > 0) {
						Node digestNode = certChildren.item(0);
						crd.setDigest(buildDigest(digestNode));
					} else {
						logger.debug("XadesVerifier ERROR : No se encuentra el nodo CertDigest de la referencia del certificado");
					}

					// obtenemos los datos del issuerSerial
					certChildren = ((Element) cert).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"IssuerSerial");

					if (certChildren != null && certChildren.getLength() > 0) {
						Node issuerSerials = certChildren.item(0);

						// x 509 issuer name
						NodeList children = ((Element) issuerSerials).getElementsByTagNameNS(
								"http://www.w3.org/2000/09/xmldsig#", "X509IssuerName");

						if (children != null && children.getLength() > 0) {
							Node x509issuerName = children.item(0);
							crd.setX509IssuerName(x509issuerName.getTextContent());
						} else {
							logger.debug("XadesVerifier ERROR : No se encuentra el nodo X509IssuerName de la referencia del certificado");
						}

						// x 509 serial number
						children = ((Element) issuerSerials).getElementsByTagNameNS(
								"http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber");

						if (children != null && children.getLength() > 0) {
							Node x509serialNumber = children.item(0);
							crd.setX509IssuerSerialNumber(x509serialNumber.getTextContent());
						} else {
							logger.debug("XadesVerifier ERROR : No se encuentra el nodo X509SerialNumber de la referencia del certificado");
						}

					} else {
						logger.debug("XadesVerifier ERROR : No se encuentra el nodo IssuerSerial de la referencia del certificado");
					}
				}
			} else {
				logger.debug("XadesVerifier ERROR : No existe el nodo CertRefs");
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return ccrd;
	}

	/**
	 * CRL and OCSP references are each searched twice. The first search is by plain tag name,
	 * which matches only elements whose qualified name is unprefixed; when it finds nothing, a
	 * second search by XAdES namespace runs. For example, "xades:CRLRefs" skips the first branch
	 * and is handled by the second, while a default-namespace document takes the first. Both
	 * branches extract the same fields. The uri variable persists across iterations and across
	 * both kinds of reference.
	 */
	private CompleteRevocationRefsDefinition buildCompleteRevocationRefs(Node node) {
		CompleteRevocationRefsDefinition crrd = null;
		NodeList temp = null;
		NodeList children = null;
		Node attributeNode = null;

		String uri = "";

		try {
			crrd = new CompleteRevocationRefsDefinition();

			Node crlRefs = null;

			// Buscar y construir las referencias CRL
			temp = ((Element) node).getElementsByTagName("CRLRefs");

			// Only the first CRLRefs is used. Its CRLRef children are processed in document order,
			// each producing one reference.
			if (temp != null && temp.getLength() > 0) {
				crlRefs = temp.item(0);
				NodeList crlList = ((Element) crlRefs).getElementsByTagName("CRLRef");

				for (int i = 0; i < crlList.getLength(); i++) {

					Node crl = crlList.item(i);
					CompleteRevocationRefsDefinition.CRLRefDefinition crldef = new CompleteRevocationRefsDefinition.CRLRefDefinition();

					// digest
					children = ((Element) crl).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"DigestAlgAndValue");
					if (children != null && children.getLength() > 0) {
						Node digestNode = children.item(0);
						crldef.setDigest(buildDigest(digestNode));

					}

					children = ((Element) crlList.item(i)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"CRLIdentifier");
					if (children != null && children.getLength() > 0) {
						// Obtenemos el atributo URI
						Node crlIdNode = children.item(0);
						attributeNode = crlIdNode.getAttributes().getNamedItem("URI");

						// A reference without a URI keeps a null uri in its definition, which
						// makes loadRevocationValues compare its digest against every encapsulated
						// CRL. Only the debug messages reuse the previous uri value.
						if (attributeNode != null) {
							uri = attributeNode.getNodeValue();
							crldef.setUri(uri);
						}

						// emisor de la crl
						NodeList values = ((Element) crlIdNode).getElementsByTagNameNS(
								"http://uri.etsi.org/01903/v1.3.2#", "Issuer");
						if (values.getLength() > 0) {
							crldef.setIssuer(values.item(0).getTextContent());
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("XadesVerifier ERROR : No hay fecha de Emision para la referencia CRL con uri : "
										+ uri);
							}
						}

						// Hora de emisión de la CRL
						values = ((Element) crlIdNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"IssueTime");
						if (values.getLength() > 0) {
							Node c = values.item(0);
							if (c.getTextContent() != null && !c.getTextContent().equals("")) {
								// IssueTime is parsed with the XML-schema date-time pattern from
								// AppFormatter. Empty text is reported at debug level and leaves
								// the issue time unset.
								Date date = AppFormatter.getDate(c.getTextContent(),
										AppFormatter.DATETIME_FORMAT_XML_SCHEME, false);
								crldef.setIssueTime(date);
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("XadesVerifier ERROR : No hay fecha de Emision para la referencia CRL con uri : "
											+ uri);
								}
							}
						}

						// numero
						values = ((Element) crlIdNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"Number");
						if (values.getLength() > 0) {
							Node c = values.item(0);
							// The CRL Number is parsed as a BigInteger. Non-numeric text throws
							// NumberFormatException into the method's catch, which also abandons
							// the remaining CRL references and all OCSP references.
							crldef.setNumber(new java.math.BigInteger(c.getTextContent()));
						}
					}

					// The reference is added even when CRLIdentifier is missing, in which case it
					// carries only a digest, if one was found.
					crrd.addCRLReference(crldef);
					if (logger.isDebugEnabled()) {
						logger.debug("Anadimos referencia CRL con uri : " + uri);
					}
				}

			} else {

				// Buscamos las referencias CRL con el espacio de nombres de XAdES v1.3.2

				temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CRLRefs");

				if (temp != null && temp.getLength() > 0) {
					crlRefs = temp.item(0);
					NodeList crlList = ((Element) crlRefs).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"CRLRef");

					for (int i = 0; i < crlList.getLength(); i++) {

						Node crl = crlList.item(i);
						// This mirrors the unprefixed branch field for field, so a change to one
						// branch needs the same change in the other.
						CompleteRevocationRefsDefinition.CRLRefDefinition crldef = new CompleteRevocationRefsDefinition.CRLRefDefinition();

						// digest
						children = ((Element) crl).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"DigestAlgAndValue");
						if (children != null && children.getLength() > 0) {
							Node digestNode = children.item(0);
							crldef.setDigest(buildDigest(digestNode));
						}

						children = ((Element) crlList.item(i)).getElementsByTagNameNS(
								"http://uri.etsi.org/01903/v1.3.2#", "CRLIdentifier");
						if (children != null && children.getLength() > 0) {
							// Obtenemos el atributo URI
							Node crlIdNode = children.item(0);
							attributeNode = crlIdNode.getAttributes().getNamedItem("URI");

							if (attributeNode != null) {
								uri = attributeNode.getNodeValue();
								crldef.setUri(uri);
							}

							// emisor de la crl
							NodeList values = ((Element) crlIdNode).getElementsByTagNameNS(
									"http://uri.etsi.org/01903/v1.3.2#", "Issuer");
							if (values.getLength() > 0) {
								crldef.setIssuer(values.item(0).getTextContent());
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("XadesVerifier ERROR : No hay fecha de Emision para la referencia CRL con uri : "
											+ uri);
								}
							}

							// Hora de emisión de la CRL
							values = ((Element) crlIdNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
									"IssueTime");
							if (values.getLength() > 0) {
								Node c = values.item(0);
								if (c.getTextContent() != null && !c.getTextContent().equals("")) {
									Date date = AppFormatter.getDate(c.getTextContent(),
											AppFormatter.DATETIME_FORMAT_XML_SCHEME, false);
									crldef.setIssueTime(date);
								} else {
									if (logger.isDebugEnabled()) {
										logger.debug("XadesVerifier ERROR : No hay fecha de Emision para la referencia CRL con uri : "
												+ uri);
									}
								}
							}

							// numero
							values = ((Element) crlIdNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
									"Number");
							if (values.getLength() > 0) {
								Node c = values.item(0);
								crldef.setNumber(new java.math.BigInteger(c.getTextContent()));
							}

						}

						crrd.addCRLReference(crldef);
						logger.debug("Anadimos referencia CRL con uri : " + uri);
					}
				}

			}

			Node ocspRefs = null;

			// Buscar y construir las referencias OCSP
			temp = ((Element) node).getElementsByTagName("OCSPRefs");
			// OCSP references use the same two-branch lookup as CRL references: first by plain tag
			// name, then by namespace.
			if (temp != null && temp.getLength() > 0) {
				ocspRefs = temp.item(0);
				temp = ((Element) ocspRefs).getElementsByTagName("OCSPRef");

				for (int i = 0; i < temp.getLength(); i++) {
					Node ocsp = temp.item(i);
					CompleteRevocationRefsDefinition.OCSPRefDefinition ocspdef = new CompleteRevocationRefsDefinition.OCSPRefDefinition();

					// digest
					children = ((Element) ocsp).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"DigestAlgAndValue");
					if (children != null && children.getLength() > 0) {
						Node digestNode = children.item(0);
						ocspdef.setDigest(buildDigest(digestNode));
					}

					children = ((Element) temp.item(i)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"OCSPIdentifier");
					if (children != null && children.getLength() > 0) {
						Node ocspIdNode = children.item(0);
						attributeNode = ocspIdNode.getAttributes().getNamedItem("URI");

						if (attributeNode != null) {
							uri = attributeNode.getNodeValue();
							ocspdef.setUri(uri);
						}

						// ResponderID
						NodeList desc = ((Element) ocspIdNode).getElementsByTagNameNS(
								"http://uri.etsi.org/01903/v1.3.2#", "ResponderID");
						if (desc.getLength() > 0) {
							Node responderID = desc.item(0);

							NodeList len = ((Element) responderID).getElementsByTagNameNS(
									"http://uri.etsi.org/01903/v1.3.2#", "ByName");
							// ByName is preferred. ByKey is read only when ByName is absent, and
							// both are stored through setResponderKey, so the definition does not
							// record which form was used.
							if (len != null && len.getLength() > 0) {
								Node byName = len.item(0);
								ocspdef.setResponderKey(byName.getTextContent());

							} else {
								len = ((Element) responderID).getElementsByTagNameNS(
										"http://uri.etsi.org/01903/v1.3.2#", "ByKey");
								if (len != null && len.getLength() > 0) {
									Node byName = len.item(0);
									ocspdef.setResponderKey(byName.getTextContent());
								} else {
									if (logger.isDebugEnabled()) {
										logger.debug(
												"XadesVerifier ERROR : El ID del emisor de la respuesta (ResponderId) tiene que estar definido por nombre (ByName) o por Clave publica (ByKey).");
									}
								}
							}
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("XadesVerifier ERROR : No hay ID del emisor de la respuesta (ResponderId) para la referencia OCSP con uri : "
										+ uri);
							}
						}

						// Hora de emisión de la respuesta
						NodeList len = ((Element) ocspIdNode).getElementsByTagNameNS(
								"http://uri.etsi.org/01903/v1.3.2#", "ProducedAt");

						if (len.getLength() > 0) {
							Node sn = len.item(0);
							// ProducedAt is parsed with the XML-schema date-time pattern. Empty
							// text leaves it unset.
							if (sn.getTextContent() != null && !sn.getTextContent().equals("")) {
								Date producedAt = AppFormatter.getDate(sn.getTextContent(),
										AppFormatter.DATETIME_FORMAT_XML_SCHEME, false);
								ocspdef.setProducedAt(producedAt);
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("XadesVerifier ERROR : No hay fecha de Emision para la referencia CRL con uri : "
											+ uri);
								}
							}
						}
					}

					// The reference is added even without an OCSPIdentifier. loadRevocationValues
					// matches it by URI fragment or by digest.
					crrd.addOCSPReference(ocspdef);
					if (logger.isDebugEnabled()) {
						logger.debug("Anadimos referencia OCSP con uri : " + uri);
					}
				}

			} else {

				// Buscamos las referencias OCSP con el espacio de nombres de XAdES v1.3.2

				temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OCSPRefs");

				if (temp != null && temp.getLength() > 0) {
					ocspRefs = temp.item(0);
					temp = ((Element) ocspRefs).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OCSPRef");

					for (int i = 0; i < temp.getLength(); i++) {
						Node ocsp = temp.item(i);
						CompleteRevocationRefsDefinition.OCSPRefDefinition ocspdef = new CompleteRevocationRefsDefinition.OCSPRefDefinition();

						// digest
						children = ((Element) ocsp).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"DigestAlgAndValue");
						if (children != null && children.getLength() > 0) {
							Node digestNode = children.item(0);
							ocspdef.setDigest(buildDigest(digestNode));
						}

						children = ((Element) temp.item(i)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"OCSPIdentifier");
						if (children != null && children.getLength() > 0) {
							Node ocspIdNode = children.item(0);
							attributeNode = ocspIdNode.getAttributes().getNamedItem("URI");

							if (attributeNode != null) {
								uri = attributeNode.getNodeValue();
								ocspdef.setUri(uri);
							}

							// ResponderID
							NodeList desc = ((Element) ocspIdNode).getElementsByTagNameNS(
									"http://uri.etsi.org/01903/v1.3.2#", "ResponderID");
							if (desc.getLength() > 0) {
								Node responderID = desc.item(0);

								NodeList len = ((Element) responderID).getElementsByTagNameNS(
										"http://uri.etsi.org/01903/v1.3.2#", "ByName");
								if (len != null && len.getLength() > 0) {
									Node byName = len.item(0);
									ocspdef.setResponderKey(byName.getTextContent());

								} else {
									len = ((Element) responderID).getElementsByTagNameNS(
											"http://uri.etsi.org/01903/v1.3.2#", "ByKey");
									if (len != null && len.getLength() > 0) {
										Node byName = len.item(0);
										ocspdef.setResponderKey(byName.getTextContent());
									} else {
										logger.debug(
												"XadesVerifier ERROR : El ID del emisor de la respuesta (ResponderId) tiene que estar definido por nombre (ByName) o por Clave publica (ByKey).");
									}
								}
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("XadesVerifier ERROR : No hay ID del emisor de la respuesta (ResponderId) para la referencia OCSP con uri : "
											+ uri);
								}
							}

							// Hora de emisión de la respuesta
							NodeList len = ((Element) ocspIdNode).getElementsByTagNameNS(
									"http://uri.etsi.org/01903/v1.3.2#", "ProducedAt");

							if (len.getLength() > 0) {
								Node sn = len.item(0);
								if (sn.getTextContent() != null && !sn.getTextContent().equals("")) {
									Date producedAt = AppFormatter.getDate(sn.getTextContent(),
											AppFormatter.DATETIME_FORMAT_XML_SCHEME, false);
									ocspdef.setProducedAt(producedAt);
								} else {
									if (logger.isDebugEnabled()) {
										logger.debug("XadesVerifier ERROR : No hay fecha de Emision para la referencia CRL con uri : "
												+ uri);
									}
								}
							}
						}

						crrd.addOCSPReference(ocspdef);
						if (logger.isDebugEnabled()) {
							logger.debug("Anadimos referencia OCSP con uri : " + uri);
						}
					}
				}

			}

			// tag para otros valores de revocacion
			temp = ((Element) node).getElementsByTagName("OtherValues");

			// OtherValues inside CompleteRevocationRefs is only detected and logged, first by
			// plain tag name and then by namespace. Nothing from it is stored.
			if (temp != null && temp.getLength() > 0) {
				logger.debug("Metodos alternativos de comprobacion de la revocacion, no soportados !!");

			} else {
				// Namespace del esquema de XAdES v1.3.2
				temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OtherValues");
				if (temp != null && temp.getLength() > 0) {
					logger.debug("Metodos alternativos de comprobacion de la revocacion, no soportados !!");
				}
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return crrd;
	}

	/**
	 * Obtener todos los certificados capturados
	 *
	 * @param node
	 *
	 * @return definicion
	 */
	private static CertificateValuesDefinition buildCertificateValues(Node node) {
		// Reads the optional Id of CertificateValues and walks every EncapsulatedX509Certificate
		// and OtherCertificate, reading each one's Id or first attribute and its text. The
		// returned object is non-null whenever the element exists.
		CertificateValuesDefinition co = null;
		NodeList temp = null;

		try {

			co = new CertificateValuesDefinition();

			// atributo ID de certificados
			Node idNode = node.getAttributes().getNamedItem("Id");
			if (idNode != null) {
				co.setId(idNode.getNodeValue());
			}

			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"EncapsulatedX509Certificate");
			NodeList others = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"OtherCertificate");
			// The debug message is logged only when neither kind of certificate child is present.
			if ((temp != null && temp.getLength() > 0) || (others != null && others.getLength() > 0)) {

				for (int i = 0; i < temp.getLength(); i++) {
					Node eX509c = temp.item(i);
					CertificateValuesDefinition.EncapsulatedX509CertificateDefinition ec = new CertificateValuesDefinition.EncapsulatedX509CertificateDefinition();
					// id del certificado
					idNode = eX509c.getAttributes().getNamedItem("Id");
					if (idNode != null) {
						ec.setId(idNode.getNodeValue());
					}
					// contenido del certificado
					ec.setX509CertificateValue(eX509c.getTextContent());
				}

				for (int i = 0; i < others.getLength(); i++) {
					Node oCertificate = others.item(i);
					CertificateValuesDefinition.OtherCertificateDefinition oc = new CertificateValuesDefinition.OtherCertificateDefinition();
					if (oCertificate.getAttributes().getLength() > 0) {
						// For OtherCertificate, the first attribute is taken whatever its name.
						idNode = oCertificate.getAttributes().item(0);
						if (idNode != null) {
							oc.setAttribute(idNode.getNodeValue());
						}
					}

					oc.setValue(oCertificate.getTextContent());
				}
			} else {
				logger.debug("XadesVerifier ERROR : No hay ningun tipo de Certificado");
			}

		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return co;
	}

	/**
	 * Obtener todos los valores de revocación capturados
	 *
	 * @param node
	 *
	 * @return definicion
	 */
	private static RevocationValuesDefinition buildRevocationValues(Node node) {
		// Reads the first CRLValues, OCSPValues and OtherValues and adds one definition per
		// encapsulated entry, holding its optional Id and its base64 text. loadRevocationValues
		// matches these Ids against the fragment of a reference URI: for example, URI "#crl-1"
		// selects the entry with Id "crl-1".
		RevocationValuesDefinition rvd = null;

		try {
			rvd = new RevocationValuesDefinition();
			NodeList temp = null;

			// crl coger valores
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CRLValues");

			if (temp != null && temp.getLength() > 0) {
				Node cRLValue = temp.item(0);

				NodeList e = ((Element) cRLValue).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"EncapsulatedCRLValue");
				if (e != null && e.getLength() > 0) {

					for (int i = 0; i < e.getLength(); i++) {
						RevocationValuesDefinition.EncapsulatedCRLValueDefinition crl = new RevocationValuesDefinition.EncapsulatedCRLValueDefinition();

						Node encapsulatedCRLValue = e.item(i);

						// id de la crl
						Node idNode = encapsulatedCRLValue.getAttributes().getNamedItem("Id");
						if (idNode != null) {
							crl.setId(idNode.getNodeValue());
						}

						// valor de la crl
						crl.setValue(encapsulatedCRLValue.getTextContent());
						rvd.addEncapsulatedCRLValueDefinition(crl);
					}
				} else {
					// A CRLValues element with no EncapsulatedCRLValue is reported and adds
					// nothing. The OCSPValues and OtherValues cases below behave the same way.
					logger.debug("XadesVerifier ERROR : No hay ninguna crl pero existe el nodo CRLValues");
				}
			}

			// ocsp coger valores
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OCSPValues");
			if (temp != null && temp.getLength() > 0) {
				Node oCSPValue = temp.item(0);

				NodeList e = ((Element) oCSPValue).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"EncapsulatedOCSPValue");
				if (e != null && e.getLength() > 0) {

					for (int i = 0; i < e.getLength(); i++) {
						RevocationValuesDefinition.EncapsulatedOCSPValueDefinition ócsp = new RevocationValuesDefinition.EncapsulatedOCSPValueDefinition();

						Node encapsulatedOCSPValue = e.item(i);
						// id de la respuesta ocsp
						Node idNode = encapsulatedOCSPValue.getAttributes().getNamedItem("Id");
						if (idNode != null) {
							ócsp.setId(idNode.getNodeValue());
						}

						ócsp.setValue(encapsulatedOCSPValue.getTextContent());
						rvd.addEncapsulatedOCSPValueDefinition(ócsp);
					}
				} else {
					logger.debug("XadesVerifier ERROR : No hay ninguna respuesta ocsp pero existe el nodo OCSPValues");
				}
			}

			// temp -> medios alternativos para validacion de la revocacion
			temp = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OtherValues");

			if (temp != null && temp.getLength() > 0) {
				Node otherVal = temp.item(0);

				NodeList e = ((Element) otherVal).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"OtherValue");
				if (e != null && e.getLength() > 0) {

					for (int i = 0; i < e.getLength(); i++) {
						RevocationValuesDefinition.OtherValueDefinition other = new RevocationValuesDefinition.OtherValueDefinition();

						// id
						Node ovNode = e.item(i);
						Node idNode = ovNode.getAttributes().getNamedItem("Id");

						if (idNode != null) {
							other.setId(idNode.getNodeValue());
						}

						other.setValue(ovNode.getTextContent());
						rvd.addOtherValueDefinition(other);
					}
				} else {
					logger.debug("XadesVerifier ERROR : No hay ninguna respuesta ocsp pero existe el nodo OCSPValues");
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return rvd;
	}

	/**
	 * Obtener la marca de tiempo sobre los datos
	 *
	 * @return marca de tiempo
	 */
	@Override
	public byte[] getSigAndRefsTimeStamp() {
		// The XPath uses unprefixed names with no namespace context, so it matches only elements
		// in no namespace. Because the expression starts with "//", it is evaluated from the
		// document root rather than from this signature. Namespaced signatures fall through to the
		// DOM fallback, which takes the URI of the first XAdES Include found anywhere under the
		// signature in document order. Without a URI, the method returns null.
		byte[] bytes = null;
		String base64 = null;
		Node node = null;
		NodeList temp = null;
		NodeList temp2 = null;

		try {
			Node uriNode = xpathApi.selectSingleNode((Element) signature, "//SigAndRefsTimeStamp/Include/@URI");

			if (uriNode == null) {
				temp = ((Element) signature).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"SigAndRefsTimeStamp");
				if (temp.getLength() > 0) {
					temp2 = ((Element) signature).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Include");
					if (temp2.getLength() > 0) {
						Node include = temp2.item(0);
						uriNode = include.getAttributes().getNamedItem("URI");
					}
				}
			}

			if (uriNode != null) {
				// A throwaway element supplies the namespace context that binds the "ds" prefix
				// for the XPath below. It is created in the signature's document but never
				// attached to it.
				Element nsctx = signature.getOwnerDocument().createElementNS(null, "nsctx");
				nsctx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

				// SignatureValue must be a direct child of the signature. When it is absent, the
				// null result throws on getAttribute, and the catch returns null.
				Element ds_SignatureValue = (Element) xpathApi.selectSingleNode((Element) signature,
						"./ds:SignatureValue", nsctx);
				String id = ds_SignatureValue.getAttribute("Id");

				// The Include URI without its first character must occur inside the SignatureValue
				// Id. For example, URI "#sv-1" gives "sv-1", which Id "sv-1" contains. The test is
				// containment, not equality, so URI "#sv" also matches Id "sv-1". An empty URI
				// makes substring throw, and the method returns null.
				if (id.indexOf(uriNode.getNodeValue().substring(1)) >= 0) {
					NodeList etsList = ((Element) signature).getElementsByTagName("EncapsulatedTimeStamp/text()");
					if (etsList.getLength() == 0) {
						// Takes the first EncapsulatedTimeStamp under the first
						// SigAndRefsTimeStamp, and takes its first child as the base64 text node.
						temp = ((Element) ((Element) signature).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"SigAndRefsTimeStamp").item(0)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"EncapsulatedTimeStamp");
						node = temp.item(0).getFirstChild();
					}
				}
			}

			if (node != null) {
				base64 = node.getNodeValue();
				// Only carriage-return/line-feed pairs are removed before decoding.
				base64 = base64.replaceAll("\r\n", "");
				bytes = Conversions.base64ToBytes(base64);
			}

		} catch (Exception e) {
			// Any failure along the way yields null without logging, so callers cannot tell a
			// missing time stamp from a malformed one.
			bytes = null;
		}

		return bytes;
	}

	/**
	 *
	 * @return marca de tiempo de la firma
	 */
	@Override
	public byte[] getSignatureTimestamp() {
		// Finds QualifyingProperties again on each call instead of using the built definition. No
		// result is cached, so each call searches and decodes anew.
		byte[] bytes = null;
		Node node = null;
		NodeList temp = null;
		String base64 = null;

		try {

			Node qualifyingProperties = findQualifyingProperties(dsPrefix, xadesPrefix, signature);

			if (qualifyingProperties != null) {
				Element qp = (Element) qualifyingProperties;

				// Buscaremos primero si existe el nodo Encapsulated para el
				// caso
				// que quieran utilizar una marca de tiempo para el nodo
				// Firma/Valores de Firma...
				temp = qp.getElementsByTagName("EncapsulatedTimeStamp/text()");
				if (temp != null && temp.getLength() > 0) {
					node = temp.item(0);
				}

				if (node == null) {
					// Searches every descendant of QualifyingProperties in document order and
					// keeps the first match. When SignedProperties precedes UnsignedProperties and
					// holds an AllDataObjectsTimeStamp, that token is the one returned.
					temp = qp.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp");
					if (temp.getLength() > 0) {
						node = temp.item(0);
						// The first child of the token element is taken as its text. An element
						// whose first child is not text gives a null value, and decoding it throws
						// into the catch.
						node = node.getFirstChild();
					}
				}

			}

			if (node != null) {
				base64 = node.getNodeValue();
				base64 = base64.replaceAll("\r\n", "");
				bytes = Conversions.base64ToBytes(base64);
			}

		} catch (Exception e) {
			bytes = null;
		}

		return bytes;
	}

	/**
	 *
	 * @return signing time
	 */
	@Override
	public Date getSigningTime() {
		// Returns the Date parsed from SigningTime. It is null when the element was absent or
		// unparseable, or when analysis did not attach info; in that case the error is logged at
		// debug level.
		Date date = null;

		try {
			date = definition.getInfo().getSigningTime();
		} catch (Exception e) {
			logger.debug("[getSigningTime] Error al recuperar la fecha.", e);
		}

		return date;
	}

	/**
	 *
	 * @return commitment information
	 */
	@Override
	public String getCommitmentInfo() {
		// The loop runs once per ds:Object under the signature, but each pass repeats the same
		// search over the whole signature. The result is therefore the node value of the first
		// child of the first CommitmentTypeQualifier, and it is null when there are no Objects or
		// no qualifier.
		String commitment = null;

		try {
			NodeList rulesList;
			Node child = null;

			NodeList objects = ((Element) signature).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
					"Object");
			int numListLength = objects.getLength();
			for (int i = 0; i < numListLength; i++) {
				rulesList = ((Element) signature).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"CommitmentTypeQualifier");
				if (rulesList != null && rulesList.item(0) != null) {
					child = rulesList.item(0);
					// An empty qualifier has no first child, so this throws and the catch returns
					// null. A qualifier whose first child is an element gives a null node value.
					commitment = child.getFirstChild().getNodeValue();
				}
			}

		} catch (Exception e) {
			logger.debug("[getCommitmentInfo] Error recuperando CommitmentInfo.", e);
			commitment = null;
		}

		return commitment;
	}

	/**
	 * Obtiene el nombre del documento firmado original.
	 */
	@Override
	public String getOriginalFileName() {
		// Resolution runs only while both name and extension are empty. A signature without a
		// usable description therefore triggers resolution again on every call.
		if (originalExtension.equals("") && originalFileName.equals("")) {
			originalFileName = "";
			resolveOriginalFileName();
		}

		return originalFileName;
	}

	/**
	 * Obtiene la extension del fichero firmado original.
	 */
	@Override
	public String getOriginalExtension() {
		// This shares the lazy check with getOriginalFileName, so whichever of the two is called
		// first fills both fields.
		if (originalExtension.equals("") && originalFileName.equals("")) {
			originalExtension = "";
			resolveOriginalFileName();
		}

		return originalExtension;
	}

	/**
	 * Obtenemos el nombre y la extension del fichero firmado original.
	 */
	private void resolveOriginalFileName() {
		// Both fields are reset first, so an early return or exception leaves them empty. Only the
		// first data object description is used, and it comes from the first DataObjectFormat's
		// Description. Splitting it into name and extension is delegated to FileToolbox.
		try {
			originalFileName = "";
			originalExtension = "";
			String fullFileName = "";
			String[] dataObjectDescriptions = definition.getInfo().getDataObjectDescriptions();

			if (dataObjectDescriptions != null && dataObjectDescriptions.length > 0) {
				fullFileName = dataObjectDescriptions[0];
			} else {
				return;
			}

			originalFileName = FileToolbox.getFileName(fullFileName);
			originalExtension = FileToolbox.getFileExtension(fullFileName);

			// With no extension and a name under four characters, the name is taken as the
			// extension. For example, a description "pdf" gives name "pdf" and extension "", which
			// becomes extension "pdf" with an empty name.
			if (originalExtension.equals("") && originalFileName.length() < 4) {
				originalExtension = originalFileName;
				originalFileName = "";
			}

			// A name exactly one character longer than the extension is cleared. For example, if
			// FileToolbox returned name ".pdf" with extension "pdf", then 4 equals 3 + 1, and only
			// the extension is kept.
			if (originalFileName.length() == originalExtension.length() + 1) {
				originalFileName = "";
			}
		} catch (Exception e) {
			originalFileName = "";
			originalExtension = "";
		}
	}

	/**
	 * @inherit-doc
	 */
	@Override
	public ArrayList getRevocationValues() {
		// Returns the list built by loadRevocationValues, which may hold X509CRL, OCSPResp and
		// BasicOCSPResp objects, plus nulls where parsing failed. The value is null when the
		// definition is missing or revocation values were never loaded, which is the case below
		// the ES-XL path.
		ArrayList revocationValues = null;
		try {
			if (definition != null) {
				revocationValues = definition.getInfo().getRevValues();
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return revocationValues;
	}

	/**
	 * @inherit-doc
	 */
	@Override
	public void getCertificateValues() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @inherit-doc
	 */
	@Override
	public void getCompleteRevRefsValues() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 *
	 * @return XadES version
	 */
	@Override
	public String getXadesVersion() {
		// Both version getters return the same XAdES 1.3.2 namespace URI string.
		return "http://uri.etsi.org/01903/v1.3.2#";
	}

	/**
	 *
	 * @return XadES version
	 */
	@Override
	public String getVersion() {
		return "http://uri.etsi.org/01903/v1.3.2#";
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isAdvancedSignature() {
		// Returns false when the definition is missing. Otherwise it reports whether analysis
		// found a signing certificate.
		boolean advanced = false;

		try {
			if (definition != null) {
				advanced = definition.getInfo().isAdvancedSignature();
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar isAdvancedSignature : ", e);
		}

		return advanced;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String getAdvancedProfile() {
		// "XMLDSIG" is returned only when there is no definition at all. A parsed but non-advanced
		// signature returns the info's advanced profile, which stays null in that case.
		String profile = null;

		try {
			if (definition != null) {
				profile = definition.getInfo().getAdvancedProfile();
			} else {
				profile = "XMLDSIG";
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return profile;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String getBaseProfile() {
		// The base profile is captured during analysis as ES or ES-EPES, before the time-stamp
		// checks. It stays "XMLDSIG" for non-advanced signatures.
		String profile = null;

		try {
			if (definition != null) {
				profile = definition.getInfo().getBaseProfile();
			} else {
				profile = "XMLDSIG";
			}
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

		return profile;
	}

	/**
	 * @inherit-doc
	 */
	@Override
	public byte[] getRefsOnlyTimeStamp() {
		// Returns null unconditionally, without consulting the DOM or the definition.
		return null;
	}

	@Override
	public String getPolicyValidationResult() {
		// The default "policy_not_verified" is kept when signed properties or a policy identifier
		// are missing. Otherwise the value stored by hasSignaturePolicy during analysis is
		// returned: "policy_validated", "policy_not_verified" or "policy_incorrect".
		String policy = "policy_not_verified";
		try {
			if (definition != null && definition.getSignedProperties() != null
					&& definition.getSignedProperties().getSignedSignaturePropertiesDefinition() != null) {
				SignaturePolicyIdentifierDefinition sid = definition.getSignedProperties()
						.getSignedSignaturePropertiesDefinition().getSignaturePolicyIdentifier();
				if (sid != null) {
					policy = sid.getPolicyValidationResult();
				}
			} else {
				logger.error("Error al recuperar propiedades XAdES");
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar la politica XAdES v132 : ", e);
		}
		return policy;
	}

	@Override
	public String getPolicyIdentifier() {
		// For an implied policy, getSignaturePolicyId() gives no id, and the chained dereference
		// throws. The error is logged and "" is returned, the same result as for a signature
		// without a policy.
		String identificador = "";
		try {
			if (definition != null && definition.getSignedProperties() != null
					&& definition.getSignedProperties().getSignedSignaturePropertiesDefinition() != null) {
				SignaturePolicyIdentifierDefinition sid = definition.getSignedProperties()
						.getSignedSignaturePropertiesDefinition().getSignaturePolicyIdentifier();
				if (sid != null) {
					SignaturePolicyIdDefinition id = sid.getSignaturePolicyId();
					identificador = id.getSigPolicyId().getIdentifier();
				}
			} else {
				logger.error("Error al recuperar propiedades XAdES");
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar el identificador de politica XAdES v132 : ", e);
		}
		return identificador;
	}

	@Override
	public String getPolicyDescription() {
		// A null description is mapped to "". An implied policy throws in the chain, and the catch
		// returns "" as well.
		String descripcion = "";
		try {
			if (definition != null && definition.getSignedProperties() != null
					&& definition.getSignedProperties().getSignedSignaturePropertiesDefinition() != null) {
				SignaturePolicyIdentifierDefinition sid = definition.getSignedProperties()
						.getSignedSignaturePropertiesDefinition().getSignaturePolicyIdentifier();
				if (sid != null) {
					SignaturePolicyIdDefinition id = sid.getSignaturePolicyId();
					if (id.getSigPolicyId().getDescription() != null) {
						descripcion = id.getSigPolicyId().getDescription();
					}
				}
			} else {
				logger.error("Error al recuperar propiedades XAdES");
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar la descripcion de politica XAdES v132 : ", e);
		}
		return descripcion;
	}

	@Override
	public List<String> getPolicyQualifiers() {
		// Returns an empty list when the structure is absent or the policy has no explicit id.
		// Otherwise it returns whatever list the qualifier holder carries. Unlike its neighbours,
		// this method has no try block.
		List<String> qualifiers = new ArrayList();
		if (definition == null || definition.getSignedProperties() == null
				|| definition.getSignedProperties().getSignedSignaturePropertiesDefinition() == null) {
			return qualifiers;
		}
		SignaturePolicyIdentifierDefinition sid = definition.getSignedProperties()
				.getSignedSignaturePropertiesDefinition().getSignaturePolicyIdentifier();
		if (sid != null && sid.getSignaturePolicyId() != null) {
			SigPolicyQualifiersDefinition id = sid.getSignaturePolicyId().getSigPolicyQualifiers();
			if (id != null) {
				qualifiers = id.getSigPolicyQualifiers();
			}
		}
		return qualifiers;
	}

	@Override
	public List<String> getClaimedRoles() {
		// Copies the roles into a new list in stored order, where attribute values and texts from
		// buildSignerRole are mixed as separate entries.
		List<String> roles = new ArrayList();
		if (definition == null || definition.getSignedProperties() == null
				|| definition.getSignedProperties().getSignedSignaturePropertiesDefinition() == null) {
			return roles;
		}
		SignerRoleDefinition sr = definition.getSignedProperties().getSignedSignaturePropertiesDefinition()
				.getSignerRole();
		if (sr != null) {
			for (int i = 0; i < sr.getClaimedRoleSize(); i++) {
				roles.add(sr.getClaimedRole(i));
			}
		}
		return roles;
	}

	@Override
	public String getCity() {
		// Location fields are filled only on the advanced path of analysis, so a non-advanced
		// signature returns null here even when it has a SignatureProductionPlace.
		String city = null;
		try {
			if (definition != null && definition.getInfo() != null) {
				city = definition.getInfo().getCity();
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar ciudad de localizacion de XAdES", e);
		}
		return city;
	}

	@Override
	public String getStateOrProvince() {
		// Like getCity, this is null unless analysis reached loadSignatureProductionPlace.
		String sop = null;
		try {
			if (definition != null && definition.getInfo() != null) {
				sop = definition.getInfo().getStateOrProvince();
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar estado o provincia de localizacion de XAdES", e);
		}
		return sop;
	}

	@Override
	public String getCountryName() {
		// Returns the country text as stored, without trimming.
		String cn = null;
		try {
			if (definition != null && definition.getInfo() != null) {
				cn = definition.getInfo().getCountryName();
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar pais de localizacion de XAdES", e);
		}
		return cn;
	}

	@Override
	public String getPostalCode() {
		// Returns the postal code text as stored, or null when it was absent or the signature is
		// not advanced.
		String pc = null;
		try {
			if (definition != null && definition.getInfo() != null) {
				pc = definition.getInfo().getPostalCode();
			}
		} catch (Exception e) {
			logger.errorWithTrace("Error al recuperar codigo postal de localizacion de XAdES", e);
		}
		return pc;
	}

	@Override
	public X509Certificate getSigningCertificate() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Clase para obtener informacion de validacion de firmas para XadES v1.3.2
	 *
	 */
	public static class VerificationInfo implements VerificationInfoInt {
		/**
		 * Tipo del subnivel XadES basico
		 */
		public static final String SUB_ES_BASIC = "ES";
		/**
		 * Tipo del subnivel XadES EPES
		 */
		public static final String SUB_ES_EPES = "ES-EPES";
		/**
		 * Tipo del subnivel XadES T
		 */
		public static final String SUB_ES_T = "ES-T";
		/**
		 * Tipo del subnivel XadES C
		 */
		public static final String SUB_ES_C = "ES-C";
		/**
		 * Tipo del subnivel XadES XL
		 */
		public static final String SUB_ES_XL = "ES-XL";
		/**
		 * Tipo del subnivel XadES X1
		 */
		public static final String SUB_ES_X1 = "ES-X1";
		/**
		 * Tipo del subnivel XadES X2
		 */
		public static final String SUB_ES_X2 = "ES-X2";
		/**
		 * Tipo del subnivel XadES X1L
		 */
		public static final String SUB_ES_X1L = "ES-X1L";
		/**
		 * Tipo del subnivel XadES X2L
		 */
		public static final String SUB_ES_X2L = "ES-X2L";
		/**
		 * Tipo del subnivel XadES A
		 */
		public static final String SUB_ES_A = "ES-A";
		/**
		 * Indica si la firma es XAdES
		 */
		protected boolean isAdvancedSignature = false;
		/**
		 * Indica el perfil de la firma (si se detecta XAdES)
		 */
		protected String advancedProfile = null;
		/**
		 * Indica el perfil xades/xml de la firma XAdES
		 */
		protected String baseProfile = "XMLDSIG";
		/**
		 * Fecha de firma
		 */
		private Date signingTime = null;
		/**
		 * Descripciones de datos firmados
		 */
		private String[] dataObjectDescriptions = null;

		/**
		 * CRLs y OCSP validados
		 */
		private ArrayList revValues = null;

		/**
		 * XADES Definition para la firma
		 */
		private XadesDefinition definition = null;

		/**
		 * Ciudad de emision
		 */
		private String city = null;
		/**
		 * Estado o provincia de emision
		 */
		private String stateOrProvince = null;
		/**
		 * Codigo postal de la informacion
		 */
		private String postalCode = null;
		/**
		 * Nombre del pais de emision
		 */
		private String countryName = null;

		/**
		 * Analyze the signature and collect assorted details
		 */
		public void analizeXadesDefinition(XadesDefinition definition) {
			// Raises the profile one step at a time: ES when a signing certificate exists, ES-EPES
			// with a policy, ES-T with a signature time stamp, ES-C with both complete-ref sets,
			// and ES-XL when revocation values load. hasSigAndRefsTimeStamp and
			// hasRefsOnlyTimeStamp set ES-X1 as a side effect. For example, a signature with time
			// stamps, refs and a SigAndRefsTimeStamp but no RevocationValues ends at ES-X1, not
			// ES-C. baseProfile snapshots the level before the time-stamp checks.
			this.definition = definition;
			VerificationInfo info = this;
			boolean hasSignaturePolicy = false;
			boolean hasTimeStampsForXAdES_T = false;
			boolean hasCompleteRefs = false;

			try {
				// Signing time and data descriptions are loaded whatever the outcome, but only a
				// signing certificate makes the signature advanced.
				if (info.loadSigningInfo()) {
					// La firma es avanzada
					info.isAdvancedSignature = true;
					// Establecemos el nivel basico inicial.
					info.advancedProfile = SUB_ES_BASIC;

					// Si existe politica de firma
					hasSignaturePolicy = info.hasSignaturePolicy();
					if (hasSignaturePolicy) {
						info.advancedProfile = SUB_ES_EPES;
					}

					// un timestamp de la firma, nivel T
					info.baseProfile = info.advancedProfile;
					// This snapshot is taken after the policy check and before the time-stamp
					// checks, which is why getBaseProfile reports ES or ES-EPES, never a later
					// level.
					hasTimeStampsForXAdES_T = info.hasSignatureTimeStamp();

					if (hasTimeStampsForXAdES_T) {
						info.advancedProfile = SUB_ES_T;

						// Si tiene las referencias completas de la firma
						hasCompleteRefs = info.hasCompleteRefs();

						if (hasCompleteRefs) {
							info.advancedProfile = SUB_ES_C;

							// This check runs only inside the ES-C branch, so revocation values
							// are never loaded without a signature time stamp and both
							// complete-ref sets.
							if (info.loadRevocationValues()) {
								info.advancedProfile = SUB_ES_XL;
							}
						}
					}

					// Cargar localizacion de la firma (opcional)
					info.loadSignatureProductionPlace();
				} else {
					info.isAdvancedSignature = false;
					logger.debug("La firma no contiene, ningun perfil de firma avanzado.");
				}
			} catch (Exception e) {
				// The info is attached after this catch, so it is available even when a step above
				// failed. A null definition would make that call throw out of this method, where
				// the constructor's catch logs it.
				logger.errorWithTrace("", e);
			}

			// Cargar la informacion de la definicion
			definition.setInfo(info);
		}

		/**
		 * Carga la fecha de firma y las descripciones de los datos firmados.
		 *
		 * @return true si la firma contiene certificado de firma
		 */
		private boolean loadSigningInfo() {
			// The return value reports only whether a signing certificate exists. Signing time and
			// data descriptions are each loaded in their own try, so a failure in one does not
			// stop the other or change the result.
			boolean hasSigningCertificate = false;

			try {
				hasSigningCertificate = hasSigningCertificate();

				// Obtencion de la fecha
				signingTime = null;
				try {
					SignedPropertiesDefinition spd = definition.getSignedProperties();
					if (spd != null) {
						SignedSignaturePropertiesDefinition ssdp = spd.getSignedSignaturePropertiesDefinition();
						if (ssdp != null) {
							signingTime = ssdp.getSigningTimeDate();
						}
					}

				} catch (Exception e) {
					logger.errorWithTrace("", e);
				}

				// Obtener descripciones de objetos de datos firmados
				dataObjectDescriptions = null;
				try {
					SignedPropertiesDefinition spd = definition.getSignedProperties();
					if (spd != null) {
						SignedDataObjectPropertiesDefinition sdpd = spd.getSignedDataObjectPropertiesDefinition();

						if (sdpd != null && sdpd.getdataObjectFormatsSize() > 0) {
							dataObjectDescriptions = new String[sdpd.getdataObjectFormatsSize()];

							for (int i = 0; i < sdpd.getdataObjectFormatsSize(); i++) {
								// An entry is null for a format whose Description was absent or
								// skipped by an earlier parse failure, and resolveOriginalFileName
								// may receive that null.
								dataObjectDescriptions[i] = sdpd.getDataObjectFormats(i).getDescription();
							}

						}
					}
				} catch (Exception e) {
					logger.errorWithTrace("", e);
				}

			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}

			return hasSigningCertificate;
		}

		/**
		 * Comprobar si la firma contiene certificado de firma
		 *
		 * @return
		 */
		private boolean hasSigningCertificate() {
			// Missing signed signature properties make the size call throw, and the catch returns
			// false, so the signature counts as not advanced.
			boolean hasSign = false;

			try {
				SignedPropertiesDefinition spp = null;
				SignedSignaturePropertiesDefinition ssp = null;

				spp = definition.getSignedProperties();
				if (spp != null) {
					ssp = spp.getSignedSignaturePropertiesDefinition();
					if (ssp.getsigningCertificateSize() > 0) {
						hasSign = true;
					}
				}
			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}

			return hasSign;
		}

		/**
		 * Comprobar si existe politica de firma y validarla si se ha configurado
		 *
		 * @return
		 */
		private boolean hasSignaturePolicy() {
			// A policy identifier, explicit or implied, is enough to return true. Validation
			// against the published policy runs only when the "checkpolicy" property of the
			// "crypto" group equals "true" exactly; otherwise the result stays
			// "policy_not_verified". The result is stored only after the log lines, which read the
			// explicit identifier. If that chain throws, hasSignature stays true but nothing is
			// stored.
			SignaturePolicyIdentifierDefinition spi = null;
			boolean hasSignature = false;

			SignedPropertiesDefinition spp = null;
			SignedSignaturePropertiesDefinition ssp = null;

			String policyResult = "policy_not_verified";

			try {
				spp = definition.getSignedProperties();
				if (spp != null) {
					ssp = spp.getSignedSignaturePropertiesDefinition();

					spi = ssp.getSignaturePolicyIdentifier();
					if (spi != null) {
						hasSignature = true;

						String check = PropertiesManager.getProperty("crypto", "checkpolicy");

						if (check != null && check.equals("true")) {
							policyResult = validatePolicy(spi);
						}

						if (policyResult.equals("policy_validated")) {
							logger.info("XADES.V132: checkXadES_EPES : La politica establecida "
									+ spi.getSignaturePolicyId().getSigPolicyId().getIdentifier()
									+ " se ha verificado correctamente");
						} else if (policyResult.equals("policy_not_verified")) {
							logger.info("XADES.V132: checkXadES_EPES : La politica establecida "
									+ spi.getSignaturePolicyId().getSigPolicyId().getIdentifier() + " no se ha verificado");
						} else {
							logger.error("XADES.V132: checkXadES_EPES : Error la politica establecida "
									+ spi.getSignaturePolicyId().getSigPolicyId().getIdentifier() + " no es valida");
						}

						spi.setPolicyValidationResult(policyResult);
					}
				}
			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}

			return hasSignature;
		}

		/**
		 * Valida si la politica es correcta o no
		 *
		 * @param sid
		 * @return
		 */
		private static String validatePolicy(SignaturePolicyIdentifierDefinition sid) {
			// The result starts as "policy_incorrect", and only a full digest match changes it to
			// "policy_validated". Without a qualifier holder it becomes "policy_not_verified". An
			// empty qualifier list, a failed download, a wrong integrity result, an unsupported
			// format, a digest mismatch or any exception leaves "policy_incorrect".
			String policyResult = "policy_incorrect";

			// * Tenemos en el nodo SigPolicyHash del XML el resumen de la
			// politica firmada.
			// * Cogemos la referencia de la politica en el manifiesto y la
			// descargamos.
			// * Calculamos su resumen.
			// * Los comparamos y si coinciden podemos decir que se ha verificado
			// la politica.

			byte[] result = null;
			byte[] resultPoU = null;
			EVerify everify = null;

			try {
				String policyDigest = sid.getSignaturePolicyId().getSigPolicyHash().getDigestValue();
				SigPolicyQualifiersDefinition spq = sid.getSignaturePolicyId().getSigPolicyQualifiers();
				List<String> policyUrlList;
				String policyURL;
				if (spq != null) {
					// Solo se utiliza el primer SigPolicyQualifier
					policyUrlList = spq.getSigPolicyQualifiers();

					// Validacion de la politica explicita
					if (policyUrlList != null && policyUrlList.size() > 0) {
						// La politica es explicita
						// Procedemos a su verificacion...
						policyURL = policyUrlList.get(0);
						// The first qualifier text is used as the URL as it stands. URLUtil
						// returns the raw bytes, or null when the fetch fails.
						resultPoU = URLUtil.getURLAsByteArray(policyURL);

						if (resultPoU != null) {
							// Verificar la firma
							everify = EVerifyFormatterFactory.getFormatter(resultPoU);
							everify.setVerifyCRL(false);
							everify.verify(resultPoU);

							if (everify.getIntegridad() == 1) {
								if (everify instanceof EVerifyXades || everify instanceof EVerifyXadesStax) {
									// buscamos el nodo que contenga el digest
									// del
									// documento original

									result = everify.decodeSignedFiletoBytes();
									// Only XAdES policy documents, parsed with either DOM or StAX,
									// are accepted. The signed content is decoded, and PolicyUtils
									// derives a digest string that must equal the SigPolicyHash
									// DigestValue text exactly, so any whitespace difference
									// counts as a mismatch.
									String resumen = PolicyUtils.getSignaturePolicyDigest(result);

									// Si los digest no coinciden damos error
									// porque no
									// se ha verificado la politica
									if (resumen == null || !resumen.equals(policyDigest)) {
										logger.error("XADES.V132: checkPolicy : Error, la politica no es correcta, los resumenes no coinciden");
									} else {
										policyResult = "policy_validated";
									}
								} else {
									logger.error("XADES.V132: checkPolicy : Error, formato de firma de politica no soportado");
								}
							} else {
								logger.error("XADES.V132: checkPolicy : Error, la politica no es correcta, integridad incorrecta");
							}
						} else {
							logger.error("XADES.V132: checkPolicy : Error, no se ha podido obtener el recurso para calcular el digest");
						}
					} else {
						logger.error(
								"XADES.V132: checkPolicy : Error, no se han podido obtener los recursos para calcular el digest de la politica");
					}
				} else {
					policyResult = "policy_not_verified";
				}
			} catch (Exception e) {
				logger.errorWithTrace("XADES.V132: checkPolicy : Error ", e);
			}

			return policyResult;
		}

		/**
		 * Comprobar si contiene marcas de tiempo
		 *
		 * @return
		 */
		private boolean hasSignatureTimeStamp() {
			// Counts SignatureTimeStamp entries only, including any nested in counter-signatures,
			// as the builder collects them from all descendants.
			boolean hasSignatureTS = false;
			UnsignedPropertiesDefinition upp = null;
			UnsignedSignaturePropertiesDefinition uspp = null;

			try {
				upp = definition.getUnsignedProperties();

				if (upp != null) {
					uspp = upp.getUnsignedSignatureProperties();
					if (uspp != null && uspp.getSignatureTimeStampsSize() > 0) {
						hasSignatureTS = true;
					}
				}
			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}

			return hasSignatureTS;
		}

		/**
		 * Comprobar si tiene los complete refs
		 *
		 * @return
		 */
		private boolean hasCompleteRefs() {
			// Both reference sets must exist, but their contents are not checked, so even an empty
			// CompleteCertificateRefs element qualifies. Missing unsigned properties make the
			// calls throw, and the catch returns false.
			CompleteCertificateRefsDefinition ccsp = null;
			CompleteRevocationRefsDefinition crrp = null;
			boolean hasCompleteRefs = false;
			UnsignedPropertiesDefinition upd = null;
			UnsignedSignaturePropertiesDefinition uspd = null;

			try {
				upd = definition.getUnsignedProperties();
				uspd = upd.getUnsignedSignatureProperties();

				ccsp = uspd.getCompleteCertificateRefs();
				crrp = uspd.getCompleteRevocationRefs();

				if (ccsp != null && crrp != null) {
					hasCompleteRefs = true;
				}

			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}

			return hasCompleteRefs;
		}

		/**
		 * hasSigAndRefsTimeStamp
		 */
		private boolean hasSigAndRefsTimeStamp() {
			// Besides answering, this sets advancedProfile to ES-X1 when at least one
			// SigAndRefsTimeStamp was counted. Calling it therefore changes the profile.
			boolean hasSigAndRefsTS = false;
			UnsignedPropertiesDefinition upp = null;
			UnsignedSignaturePropertiesDefinition uspp = null;
			try {
				upp = definition.getUnsignedProperties();
				uspp = upp.getUnsignedSignatureProperties();

				if (uspp.getSigAndRefsTimeStampsSize() > 0) {
					hasSigAndRefsTS = true;
					advancedProfile = SUB_ES_X1;
				}
			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}

			return hasSigAndRefsTS;
		}

		/**
		 * hasRefsOnlyTimeStamp
		 */
		private boolean hasRefsOnlyTimeStamp() {
			// Has the same side effect as hasSigAndRefsTimeStamp, setting ES-X1 when a
			// RefsOnlyTimeStamp was counted.
			boolean hasRefsOnlyTS = false;
			UnsignedPropertiesDefinition upp = null;
			UnsignedSignaturePropertiesDefinition uspp = null;
			try {
				upp = definition.getUnsignedProperties();
				uspp = upp.getUnsignedSignatureProperties();

				if (uspp.getRefsOnlyTimeStampsSize() > 0) {
					hasRefsOnlyTS = true;
					advancedProfile = SUB_ES_X1;
				}
			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}

			return hasRefsOnlyTS;
		}

		/**
		 * Cargar datos de revocacion
		 *
		 * @return true si se han cargado valores de revocacion
		 */
		private boolean loadRevocationValues() {
			// The || short-circuits, so hasRefsOnlyTimeStamp runs only when no SigAndRefsTimeStamp
			// exists; either one sets ES-X1. revValues is created only when RevocationValues is
			// present, and an entry is added only after its digest matches a
			// CompleteRevocationRefs reference. Any exception inside stops the remaining
			// references but keeps what was already added.
			boolean hasRevocationValues = false;
			try {
				if (hasSigAndRefsTimeStamp() || hasRefsOnlyTimeStamp()) {
					VerificationInfo info = this;
					try {
						if (info.definition != null) {
							UnsignedPropertiesDefinition ud = info.definition.getUnsignedProperties();
							if (ud != null) {
								UnsignedSignaturePropertiesDefinition usd = ud.getUnsignedSignatureProperties();
								if (usd != null) {
									RevocationValuesDefinition rvd = usd.getRevocationValues();
									if (rvd != null) {
										// Proteger todos los valores de la revocación almacenados
										info.revValues = new ArrayList();

										// Proteger todos los CRL almacenados
										CompleteRevocationRefsDefinition crd = usd.getCompleteRevocationRefs();
										if (crd.getCRLRefsSize() > 0) {
											String id = null;
											String uri = null;
											CompleteRevocationRefsDefinition.CRLRefDefinition refCrl = null;

											for (int i = 0; i < crd.getCRLRefsSize(); i++) {
												refCrl = crd.getCRLReference(i);
												uri = refCrl.getUri();

												// Si tenemos marca es que viene con la referencia encapsulada
												if (uri != null) {
													// A URI starting with '#' names an encapsulated
													// value by Id. For example, "#crl-1" is matched
													// against the entry with Id "crl-1". A URI not
													// starting with '#' adds nothing. An empty URI makes
													// charAt throw, ending the loop through the inner
													// catch.
													if (uri.charAt(0) == '#') {
														id = uri.substring(1, uri.length());

														// Comprobar el digest de los certificados para protegerlos, utilizamos el hash implicito
														for (int j = 0; j < rvd.getCRLValuesSize(); j++) {
															RevocationValuesDefinition.EncapsulatedCRLValueDefinition crlReference = rvd
																	.getEncapsulatedCRLValueDefinition(j);

															if (id.equals(crlReference.getId())) {
																if (XMLDSigUtils.checkDigest(
																		refCrl.getDigest().getDigestValue(),
																		Conversions
																				.base64ToBytes(crlReference.getValue()),
																		refCrl.getDigest().getAlgorithm())) {
																	// parseCrl returns null when decoding fails, and
																	// that null is still added, counting toward the size
																	// check below.
																	info.revValues.add(parseCrl(crlReference.getValue()));
																}
															}
														}
													}
												} else {
													// Comprobar el digest de los certificados para protegerlos, utilizamos el hash implicito
													for (int j = 0; j < rvd.getCRLValuesSize(); j++) {
														RevocationValuesDefinition.EncapsulatedCRLValueDefinition crlReference = rvd
																.getEncapsulatedCRLValueDefinition(j);

														if (XMLDSigUtils.checkDigest(refCrl.getDigest().getDigestValue(),
																Conversions.base64ToBytes(crlReference.getValue()),
																refCrl.getDigest().getAlgorithm())) {
															info.revValues.add(parseCrl(crlReference.getValue()));
														}
													}
												}
											}
										}

										// Proteger todos los certificados almacenados
										if (crd.getOCSPRefsSize() > 0) {
											String id = null;
											String uri = null;
											CompleteRevocationRefsDefinition.OCSPRefDefinition refOcsp = null;

											for (int i = 0; i < crd.getOCSPRefsSize(); i++) {
												refOcsp = crd.getOCSPReference(i);

												uri = refOcsp.getUri();

												// Si la referencia tiene uri
												if (uri != null) {
													// Si la respuesta esta incrustada
													if (uri.charAt(0) == '#') {
														id = uri.substring(1, uri.length());

														// Comprobar el digest de las respuestas para protegerlas, utilizamos el identificador
														for (int j = 0; j < rvd.getOCSPValuesSize(); j++) {
															RevocationValuesDefinition.EncapsulatedOCSPValueDefinition ocspReference = rvd
																	.getEncapsulatedOCSPValueDefinition(j);

															if (id.equals(ocspReference.getId())) {
																if (XMLDSigUtils.checkDigest(
																		refOcsp.getDigest().getDigestValue(),
																		Conversions
																				.base64ToBytes(ocspReference.getValue()),
																		refOcsp.getDigest().getAlgorithm())) {
																	// Convertir el valor en el OcspResp
																	OCSPResp ocspResponse = parseOcspResponse(
																			ocspReference.getValue());

																	// The value is first parsed as a full OCSPResp. When
																	// that yields null, it is parsed again as a
																	// BasicOCSPResp, so the list can hold either type,
																	// or null when both parses fail.
																	if (ocspResponse != null) {
																		info.revValues.add(ocspResponse);
																	} else {
																		// Convertir el valor en el BasicOCSPResp
																		info.revValues.add(parseBasicOcspResponse(
																				ocspReference.getValue()));
																	}

																}
															}
														}
													}
												} else {
													// Comprobar el digest de las respuestas para protegerlas, utilizamos el hash implicito
													for (int j = 0; j < rvd.getOCSPValuesSize(); j++) {
														RevocationValuesDefinition.EncapsulatedOCSPValueDefinition ocspReference = rvd
																.getEncapsulatedOCSPValueDefinition(j);

														if (XMLDSigUtils.checkDigest(
																refOcsp.getDigest().getDigestValue(),
																Conversions.base64ToBytes(ocspReference.getValue()),
																refOcsp.getDigest().getAlgorithm())) {
															// Convertir el valor en el OcspResp
															OCSPResp ocspResponse = parseOcspResponse(
																	ocspReference.getValue());

															if (ocspResponse != null) {
																info.revValues.add(ocspResponse);
															} else {
																// Convertir el valor en el BasicOCSPResp
																info.revValues.add(
																		parseBasicOcspResponse(ocspReference.getValue()));
															}

														}
													}
												}
											}
										}

										if (crd.getOtherRefsSize() > 0) {
											// Actualmente no se tienen en cuenta
										}

									} else {
										logger.debug(
												"XADES.V132: analizeRevocationValues : No hay valores de revocacion para analizar");
									}
								} else {
									logger.debug(
											"XADES.V132: analizeRevocationValues : No hay unsignedSignatureProperties para analizar");
								}
							} else {
								logger.debug(
										"XADES.V132: analizeRevocationValues : No hay unsignedProperties para analizar");
							}
						}
					} catch (Exception e) {
						logger.errorWithTrace("", e);
					}

					// At least one entry is needed, and a null from a failed parse counts as one.
					// This return value is what lifts the profile to ES-XL.
					if (revValues != null && revValues.size() > 0) {
						hasRevocationValues = true;
					}
				}
			} catch (Exception e) {
				logger.errorWithTrace("", e);
			}

			return hasRevocationValues;

		}

		/**
		 * Obtener la localizacion de la firma
		 */
		private void loadSignatureProductionPlace() {
			// Copies the four place fields into the info for the location getters. A missing
			// SignatureProductionPlace leaves them null, and errors are logged without a trace.
			SignatureProductionPlaceDefinition sppp = null;
			SignedPropertiesDefinition spp = null;
			SignedSignaturePropertiesDefinition ssp = null;

			try {
				spp = definition.getSignedProperties();
				if (spp != null) {
					ssp = spp.getSignedSignaturePropertiesDefinition();
					if (ssp != null) {
						sppp = ssp.getSignatureProductionPlace();

						if (sppp != null) {
							city = sppp.getCity();
							stateOrProvince = sppp.getStateOrProvince();
							countryName = sppp.getCountryName();
							postalCode = sppp.getPostalCode();
						}
					}
				}

			} catch (Exception e) {
				logger.error("XADES.V132: analizeSignatureProductionPlaceValues : Error ", e);
			}
		}

		/**
		 * Parsear los datos de una CRL para obtener los datos necesarios para
		 * validacion
		 *
		 * @return Los datos de la crl
		 */
		private static X509CRL parseCrl(String base64) {
			// Decodes the base64 text and parses it as a CRL with the factory from CertTools. Any
			// failure is logged and returns null, which callers add to the list regardless.
			X509CRL result = null;

			try {
				CertificateFactory factory = CertTools.getCertificateFactory();
				result = (X509CRL) factory
						.generateCRL(new ByteArrayInputStream(Conversions.base64ToBytes(base64)));
				logger.debug("XADES.V132: Generamos la crl");
			} catch (Exception e) {
				logger.debug("XADES.V132: Error al generar la crl");
				logger.errorWithTrace("", e);
			}

			return result;
		}

		/**
		 * Parsear los datos para obtener la respuesta OCSP basica
		 *
		 * @param encapsulatedOCSPValue
		 * @return
		 */
		private static BasicOCSPResp parseBasicOcspResponse(String encapsulatedOCSPValue) {
			// Decodes the base64 text, reads one ASN.1 object, casts it to a sequence and wraps it
			// as a BasicOCSPResp. Any failure, including a non-sequence object, logs and returns
			// null.
			BasicOCSPResp result = null;
			BasicOCSPResponse basic = null;
			ASN1InputStream inputStream = null;

			try {
				inputStream = new ASN1InputStream(new ByteArrayInputStream(Conversions.base64ToBytes(encapsulatedOCSPValue)));
				basic = BasicOCSPResponse.getInstance((ASN1Sequence) inputStream.readObject());
				result = new BasicOCSPResp(basic);
				logger.debug("XADES.V132: Generamos la respuesta OCSPBasicResp");
			} catch (Exception e) {
				logger.debug("XADES.V132: Error al generar la respuesta ocsp");
				logger.errorWithTrace("", e);
			}

			return result;
		}

		/**
		 *
		 * @param encapsulatedOCSPValue
		 * @return
		 */
		private static OCSPResp parseOcspResponse(String encapsulatedOCSPValue) {
			// Parses the decoded bytes as a complete OCSP response. Malformed input or a bare
			// basic response throws here and yields null, which is what sends the caller to
			// parseBasicOcspResponse.
			OCSPResp result = null;

			try {
				result = new OCSPResp(Conversions.base64ToBytes(encapsulatedOCSPValue));
			} catch (Exception e) {
				logger.debug("XADES.V132: Error al generar la respuesta ocsp");
				logger.errorWithTrace("", e);
			}

			return result;
		}

		/**
		 * Lista de valores para comprobar si se quiere ir asi
		 *
		 * @return lista de CRLS y Respuestas OCSP
		 */
		@Override
		public ArrayList getRevValues() {
			// Null until loadRevocationValues creates the list, which happens only on the ES-XL
			// path when RevocationValues exists.
			return revValues;
		}

		/**
		 * @return the signingTime
		 */
		@Override
		public Date getSigningTime() {
			// Null when SigningTime was absent or failed to parse.
			return signingTime;
		}

		/**
		 * @return the dataObjectDescriptions
		 */
		@Override
		public String[] getDataObjectDescriptions() {
			// Null when there are no DataObjectFormat entries. Entries may themselves be null.
			return dataObjectDescriptions;
		}

		/**
		 * @inheritdoc
		 */
		@Override
		public boolean isAdvancedSignature() {
			// Set during analysis from the presence of a signing certificate.
			return isAdvancedSignature;
		}

		/**
		 * @inheritdoc
		 */
		@Override
		public String getAdvancedProfile() {
			// Null for non-advanced signatures. Otherwise it is the highest level reached,
			// including ES-X1 from the side effects described above.
			return advancedProfile;
		}

		/**
		 * @inheritdoc
		 */
		@Override
		public String getBaseProfile() {
			// Holds "XMLDSIG" unless analysis found a signing certificate, in which case it is ES
			// or ES-EPES.
			return baseProfile;
		}

		/**
		 * @return the city
		 */
		@Override
		public String getCity() {
			// Filled only by loadSignatureProductionPlace on the advanced path.
			return city;
		}

		/**
		 * @return the stateOrProvince
		 */
		@Override
		public String getStateOrProvince() {
			return stateOrProvince;
		}

		/**
		 * @return the countryName
		 */
		@Override
		public String getCountryName() {
			return countryName;
		}

		/**
		 * @return the postalCode
		 */
		@Override
		public String getPostalCode() {
			// Returns the stored text as it appeared in the document.
			return postalCode;
		}

	} // cierre clase interna
}
