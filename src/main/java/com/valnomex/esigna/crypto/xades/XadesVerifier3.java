/*
 * Reads the XAdES 1.3.2 QualifyingProperties attached to one ds:Signature DOM node and turns it
 * into a SignatureHolder model. It then grades the signature into a profile and serves the results
 * through the SignerInfo2 getters. The constructor finds the block by prefixed node names, and
 * parseXades descends through signed and unsigned properties with one helper per element. Each
 * helper catches and logs its own exceptions, so a bad element leaves a partly filled object
 * instead of stopping the parse. The nested ProfileAnalyzer reads that model to set validity,
 * profile, signing time and place, and collects digest-matched CRL and OCSP values. Getters read
 * the analyzer through document.document or query the DOM node directly.
 */
package com.valnomex.esigna.crypto.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.crypto.verify.FormatterFactory;
import com.valnomex.esigna.api.crypto.verify.XadesVerifier;
import com.valnomex.esigna.api.crypto.verify.XadesVerifier2;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades2.XadesUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;
import com.valnomex.esigna.crypto.signer.api.SignerInfo2;
import com.valnomex.esigna.crypto.signature.model.SignatureDetails;
import com.valnomex.esigna.crypto.signature.model.SignatureHolder;
import com.valnomex.esigna.crypto.signature.model.SignaturePolicyInfo;
import com.valnomex.esigna.crypto.signature.model.content.ContentReference;
import com.valnomex.esigna.crypto.signature.model.content.SignatureReferences;
import com.valnomex.esigna.crypto.signature.model.content.SignedContent;
import com.valnomex.esigna.crypto.signature.model.policy.SignaturePolicy;
import com.valnomex.esigna.crypto.signature.model.policy.SignatureRules;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyNotice;
import com.valnomex.esigna.crypto.signature.model.policy.details.ReferenceList;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.CommitmentInfo;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;
import com.valnomex.esigna.crypto.signed.model.DocumentBundle;
import com.valnomex.esigna.crypto.signed.model.DocumentInfo;
import com.valnomex.esigna.crypto.signed.model.SignedDocument;
import com.valnomex.esigna.crypto.document.structure.SignatureEnvelope;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedPayload;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedSignature;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload.EmptyMarker;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload.TextField;
import com.valnomex.esigna.crypto.document.structure.parts.RawSignature;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks.Chunk;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord.AttributeEntry;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord.ReferenceEntry;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.FlagEntry;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.ItemEntry;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.PropertyEntry;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.io.PolicyDigestReader;
import com.valnomex.esigna.io.UrlConnector;
import com.valnomex.esigna.mail.QueryUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.xpath.CachedXPathAPI;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPResp;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance per signature node: all parsing and profile analysis happens once in the
 * constructor, and afterwards the getters only read the stored model or query signatureNode again.
 */
public class XadesVerifier3 implements SignerInfo2
{
	/**
	 * Parsed model; its own document field receives the ProfileAnalyzer after analysis. parseXades
	 * returns an empty holder even when no QualifyingProperties was found, so this is normally
	 * non-null, but its info and details may be null.
	 */
	private SignatureHolder document;
	/**
	 * Namespace prefixes as written in the signed document, used by findQualifyingProperties to
	 * match node names such as "ds:Object". They must equal the document's actual prefixes,
	 * because that lookup does not use namespace URIs.
	 */
	private String objectPrefix = null;
	private String qualifyingPrefix = null;
	/**
	 * Root signature element; getSignatureAlgorithm, getSignatureValue and getSignatureBytes query
	 * it directly instead of the parsed model.
	 */
	private Node signatureNode;
	/**
	 * Cache for getHashAlgorithm, where both fields empty means not computed yet. A computation
	 * that yields two empty strings is therefore repeated on every call.
	 */
	private String signerName = "";
	private String signerSurname = "";

	/**
	 * Shared by the outer class and the static ProfileAnalyzer.
	 */
	private final static EsignaLogger log = EsignaLogger.getLogger2(
			XadesVerifier3.class.getName());

	/**
	 * Crea un XadesVerifier sobre un nodo de tipo firma. Debe recuperar los
	 * datos y generar el document
	 * 
	 * @param objectPrefix
	 * @param qualifyingPrefix
	 * @param signatureNode
	 */
	public XadesVerifier3(String objectPrefix, String qualifyingPrefix,
			Node signatureNode)
	{
		super();

		this.objectPrefix = null;
		this.qualifyingPrefix = null;

		new CachedXPathAPI();

		log.debug("Inicializamos verificacion XadES-v1.3.2");

		this.signatureNode = signatureNode;
		this.objectPrefix = objectPrefix;
		this.qualifyingPrefix = qualifyingPrefix;

		try
		{
			// Can return null. parseXades then throws on its first call inside its own try and
			// returns an empty holder, so the analyzer below still runs and rates the signature
			// not valid.
			Node node = XadesVerifier3.findQualifyingProperties(objectPrefix,
					qualifyingPrefix, this.signatureNode);
			document = parseXades(node);
			// The analyzer must receive the holder before analyzeProfile runs, because every check
			// reads document.info or document.details. Linking it back afterwards is what lets the
			// getters reach its results through document.document.
			ProfileAnalyzer profileAnalyzer = new ProfileAnalyzer();
			profileAnalyzer.document = document;
			profileAnalyzer.analyzeProfile();
			document.document = profileAnalyzer;
		}
		catch (Exception e)
		{
			// A failure here is only logged and the object is still built. Getters that have no
			// try block of their own may then throw.
			log.error2("", e);
		}
	}

	/**
	 * Busca y obtiene el nodo QualifyingProperties
	 * 
	 * @param objectPrefix
	 * @param qualifyingPrefix
	 * @param signatureNode
	 * @return
	 */
	private static Node findQualifyingProperties(String objectPrefix,
			String qualifyingPrefix, Node signatureNode)
	{
		// Matches qualified node names, not namespace URIs, and only at two levels: direct
		// children named objectPrefix + ":Object", then their direct children named
		// qualifyingPrefix + ":QualifyingProperties". With "ds" and "xades" it finds
		// ds:Object/xades:QualifyingProperties. An unprefixed document, or a null prefix (which
		// concatenates as "null:Object"), finds nothing. A later match overwrites an earlier one,
		// so the last one wins.
		Node result = null;

		try
		{
			NodeList nl = signatureNode.getChildNodes();
			if (nl != null && nl.getLength() > 0)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					if (nl.item(i).getNodeName().equals(objectPrefix + ":Object"))
					{
						NodeList nl2 = nl.item(i).getChildNodes();
						if (nl2 != null && nl2.getLength() > 0)
						{
							for (int j = 0; j < nl2.getLength(); j++)
							{
								if (nl2.item(j).getNodeName().equals(qualifyingPrefix + ":QualifyingProperties"))
								{
									result = nl2.item(j);
								}
							}
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}
		return result;
	}

	/**
	 * @param signnode
	 */
	private SignatureHolder parseXades(Node signnode)
	{
		// Looks up descendants by the v1.3.2 namespace URI, so unlike findQualifyingProperties it
		// ignores prefixes. Only the first SignedProperties and the first UnsignedProperties are
		// parsed. An absent one leaves its holder field null, which later makes the analyzer's
		// checks return false.
		SignatureHolder result = null;

		SignaturePolicyInfo info = null;
		SignatureDetails details = null;

		NodeList nl = null;

		try
		{
			result = new SignatureHolder();

			// The namespace lookup finds SignedProperties at any depth below QualifyingProperties;
			// only the first match in document order is used.
			nl = ((Element) signnode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignedProperties");
			if (nl != null && nl.getLength() > 0)
			{
				info = parseSignedProperties(nl.item(0));
				result.info = info;
			}

			nl = ((Element) signnode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedProperties");
			if (nl != null && nl.getLength() > 0)
			{
				details = parseUnsignedProperties(nl.item(0));
				result.details = details;
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return result;
	}

	/**
	 * Nodo SignedProperties:
	 * <ul>
	 * <li>SignedSignatureProperties
	 * <li>SignedDataObjectProperties
	 * </ul>
	 * 
	 * @param node
	 * @return
	 */
	private SignaturePolicyInfo parseSignedProperties(Node node)
	{
		// Builds SignaturePolicyInfo from the first SignedSignatureProperties into policy and the
		// first SignedDataObjectProperties into rules. Either field stays null when its element is
		// absent.
		SignaturePolicyInfo i = null;
		SignaturePolicy policy = null;
		SignatureRules rules = null;

		NodeList nl = null;

		try
		{
			i = new SignaturePolicyInfo();

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignedSignatureProperties");
			if (nl != null && nl.getLength() > 0)
			{
				policy = parseSignedSignatureProperties(nl.item(0));
				i.policy = policy;
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignedDataObjectProperties");
			if (nl != null && nl.getLength() > 0)
			{
				rules = parseDataObjectProperties(nl.item(0));
				i.rules = rules;
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return i;
	}

	/**
	 * Nodo SignedSignatureProperties:
	 * <ul>
	 * <li>SigningTime
	 * <li>SigningCertificate
	 * <li>SignaturePolicyIdentifier
	 * <li>SignatureProductionPlace
	 * <li>SignerRole
	 * </ul>
	 * 
	 * @param node
	 * @return
	 */
	private SignaturePolicy parseSignedSignatureProperties(Node node)
	{
		// Fills one SignaturePolicy from several children in a fixed order. All steps share one
		// try block, so an exception in an early step skips every later step. For example, a
		// SigningCertificate without DigestValue skips the policy identifier, production place and
		// signer role.
		SignaturePolicy policy = null;
		Node space = null;
		CommitmentInfo info = null;
		NodeList nl = null;
		PolicyAttributes productionPlace = null;
		RoleAttributes signerRole = null;

		try
		{
			policy = new SignaturePolicy();

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigningTime");
			if (nl != null && nl.getLength() > 0)
			{
				// The SigningTime text is tried up to three ways. First
				// XmlStreamUtils.parseXsdDateTime, then DateUtils.parseDate2 with the plain date
				// format, then the zoned format after the colon is removed from the zone offset.
				space = nl.item(0);
				String tmp1 = space.getTextContent();
				Date id = XmlStreamUtils.parseXsdDateTime(tmp1, DateUtils.isoZoneDateTimeFormat, DateUtils.isoDateFormat);
				if (id == null)
				{
					id = DateUtils.parseDate2(tmp1, DateUtils.isoDateFormat, false);
				}
				if (id == null)
				{
					// Drops the third character from the end, so text ending "10:00:00+01:00"
					// becomes "10:00:00+0100". Text shorter than three characters makes substring
					// throw, which ends the whole method through the outer catch. The altered
					// text, not the original, is what gets stored as the identifier.
					tmp1 = tmp1.substring(0, tmp1.length() - 3) + tmp1.substring(tmp1.length() - 2);
					id = DateUtils.parseDate2(tmp1, DateUtils.isoZoneDateTimeFormat, false);
				}
				// Stored even when all three parses failed. The date is then null, and
				// loadSignedData later reads a null signing time.
				policy.setIdentifier(tmp1);
				policy.setDate(id);
			}

			NodeList ns = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigningCertificate");

			// Each SigningCertificate becomes one CommitmentInfo. The descendant searches take the
			// first DigestMethod, DigestValue, X509IssuerName and X509SerialNumber found anywhere
			// inside it, so when the element wraps several Cert entries only the first Cert's
			// values are kept. The number of commitments added is what hasSignatureValue treats as
			// proof of a signed signature.
			for (int i = 0; i < ns.getLength(); i++)
			{
				Node tn = ns.item(i);
				info = new CommitmentInfo();

				// The optional "uri" attribute becomes commitmentType. The digest algorithm
				// becomes commitmentId, the digest value description, the issuer name qualifier
				// and the serial number signerRole.
				if (tn.getAttributes().getNamedItem("uri") != null)
				{
					String description = tn.getAttributes().getNamedItem("uri").getNodeValue();
					info.commitmentType = description;
				}

				nl = ((Element) tn).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
				Node digestValue = nl.item(0);
				String content = digestValue.getAttributes().getNamedItem("Algorithm").getNodeValue();
				if (content != null && !content.equals(""))
				{
					info.commitmentId = content;
				}

				nl = ((Element) tn).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
				digestValue = nl.item(0);
				String value = digestValue.getTextContent();
				if (value != null && !value.equals(""))
				{
					info.description = value;
				}

				nl = ((Element) tn).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName");
				digestValue = nl.item(0);
				value = digestValue.getTextContent();
				if (value != null && !value.equals(""))
				{
					info.qualifier = value;
				}

				nl = ((Element) tn).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber");
				digestValue = nl.item(0);
				value = digestValue.getTextContent();
				if (value != null && !value.equals(""))
				{
					info.signerRole = value;
				}
				policy.addCommitment(info);
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyIdentifier");
			if (nl != null && nl.getLength() > 0)
			{
				// Any SignaturePolicyIdentifier, explicit or implied, yields a non-null resolver,
				// which is all checkEpes needs to rate the signature ES-EPES.
				policy.setResolver(parseSignaturePolicy(nl.item(0)));
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureProductionPlace");
			if (nl != null && nl.getLength() > 0)
			{
				productionPlace = parseProductionPlace(nl.item(0));
				policy.setAttributes(productionPlace);
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignerRole");
			if (nl != null && nl.getLength() > 0)
			{
				signerRole = parseSignerRole(nl.item(0));
				policy.setRoleAttributes(signerRole);
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return policy;
	}

	/**
	 * @param node
	 * @return
	 */
	private static RoleAttributes parseSignerRole(Node node)
	{
		// For each ClaimedRole, the value of its first attribute (whatever its name) is added,
		// then its text content when non-empty. A role with one attribute and some text therefore
		// yields two entries. getCertificateUrls returns exactly this list.
		RoleAttributes attributes = null;
		NodeList nl = null;
		String value = null;
		Node tn = null;

		try
		{
			attributes = new RoleAttributes();
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "ClaimedRole");
			for (int i = 0; i < nl.getLength(); i++)
			{
				tn = nl.item(i);
				if (tn.getAttributes().getLength() > 0)
				{
					value = tn.getAttributes().item(0).getNodeValue();
					attributes.addClaimedRole(value);
				}
				value = tn.getTextContent();
				if (value != null && !value.equals(""))
				{
					attributes.addClaimedRole(value);
				}
			}

			// certified roles are not processed
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CertifiedRole");
			for (int i = 0; i < nl.getLength(); i++)
			{
			}
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return attributes;
	}

	/**
	 * @param node
	 * @return
	 */
	private static PolicyAttributes parseProductionPlace(Node node)
	{
		// Maps City to title, StateOrProvince to version, PostalCode to description and
		// CountryName to language. ProfileAnalyzer copies these into city, stateOrProvince,
		// postalCode and country, which getContact, getFilterName, getProducer and getSubFilter
		// return.
		PolicyAttributes pa = null;
		NodeList nl = null;
		String value = null;

		try
		{
			pa = new PolicyAttributes();

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "City");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				pa.title = value;
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "StateOrProvince");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				pa.version = value;
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "PostalCode");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				pa.description = value;
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CountryName");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				pa.language = value;
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return pa;
	}

	/**
	 * @param node
	 * @return
	 */
	private PolicyResolver parseSignaturePolicy(Node node)
	{
		// An explicit SignaturePolicyId that has child nodes is preferred. Only when it is absent
		// or empty is SignaturePolicyImplied checked, and that only marks the resolver resolved
		// without setting a hash. The resolver is returned even when neither element is present.
		PolicyResolver result = null;
		NodeList nl = null;
		SignedDocument policyDocument = null;

		try
		{
			result = new PolicyResolver();

			// item(0) returns null when there is no SignaturePolicyId; the test below handles that
			// case.
			Node policyId = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyId").item(0);
			NodeList policyImplied = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyImplied");

			if (policyId != null && policyId.getChildNodes().getLength() > 0)
			{
				policyDocument = new SignedDocument();

				nl = ((Element) policyId).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyId");
				if (nl != null && nl.getLength() > 0)
				{
					// SigPolicyId supplies the title and type that getSignerId and
					// getSignatureFormat later return.
					policyDocument.setInfo(parsePolicyIdentifier(nl.item(0)));
				}
				else
				{
					log.error("No se ha encontrado el nodo SigPolicyId");
				}

				nl = ((Element) policyId).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Transforms");
				// Each ds:Transforms descendant is added as its own entry, in document order.
				if (nl.getLength() > 0)
				{
					for (int i = 0; i < nl.getLength(); i++)
					{
						policyDocument.addSignature(parseSignatureTransform(nl.item(i)));
					}
				}

				nl = ((Element) policyId).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyHash");
				if (nl != null && nl.getLength() > 0)
				{
					// The SigPolicyHash digest stored here is the value verifyPolicy compares
					// against the digest of the fetched policy.
					policyDocument.setCertificate(parseSignaturePolicyHash(nl.item(0)));
				}
				else
				{
					log.error("No se ha encontrado el nodo SigPolicyHash");
				}

				nl = ((Element) policyId).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyQualifiers");
				if (nl != null && nl.getLength() > 0)
				{
					// Qualifier texts become the bundle list. Its first entry is the URL that
					// verifyPolicy fetches and that getPolicyUrl returns.
					List items = parsePolicyQualifiers(nl.item(0));
					policyDocument.setBundle(new DocumentBundle());
					policyDocument.getBundle().texts = items;
				}

				// Stored even when SigPolicyId or SigPolicyHash was absent, so the hash can be
				// non-null with only part of its content set.
				result.setHash(policyDocument);

			} // end-if policyId is defined
			else if (policyImplied != null && policyImplied.getLength() > 0)
			{
				result.setResolved(true);
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return result;
	}

	/**
	 * Nodo POLICY
	 * 
	 * @param node
	 * @return
	 */
	private static TransformsDefinition parseSignatureTransform(Node node)
	{
		// The Algorithm attribute is required. If it is absent the call throws, and the caught
		// exception leaves tf with no algorithm and no XPath expressions. Otherwise each ds:XPath
		// descendant's text is added in document order.
		TransformsDefinition tf = null;
		String algorithm1 = null;
		NodeList nl = null;
		String xPath = null;

		try
		{
			tf = new TransformsDefinition();
			algorithm1 = node.getAttributes().getNamedItem("Algorithm").getNodeValue();
			tf.setAlgorithm(algorithm1);

			nl = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "XPath");
			for (int i = 0; i < nl.getLength(); i++)
			{
				xPath = nl.item(i).getTextContent();
				tf.addXpath(xPath);
			}

		}
		catch (Exception e)
		{
			// procesamos la excepcion
			log.error2("Error en buildTransforms", e);
		}

		return tf;
	}

	/**
	 * Nodo POLICY
	 * 
	 * @param node
	 * @return
	 */
	private static List<String> parsePolicyQualifiers(Node node)
	{
		// Collects the full text content of every SigPolicyQualifier in document order.
		// getTextContent joins the text of nested elements, so a qualifier wrapping a URI element
		// yields that URI's text together with any whitespace text around it.
		List<String> result = null;
		NodeList nl = null;
		String tmp1 = null;
		Node tmp2 = null;

		try
		{
			result = new ArrayList();
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigPolicyQualifier");
			for (int i = 0; i < nl.getLength(); i++)
			{
				tmp2 = nl.item(i);
				tmp1 = tmp2.getTextContent();
				result.add(tmp1);
			}

		}
		catch (Exception e)
		{
			log.error2("Error en buildTransforms", e);
		}

		return result;
	}

	/**
	 * Nodo POLICY
	 * 
	 * @param node
	 * @return
	 */
	private static DocumentInfo parsePolicyIdentifier(Node node)
	{
		// The Identifier text becomes the title, the Description text the type, and each
		// DocumentationReferences element's full text one page entry. When several references sit
		// inside one such element, their texts are joined into a single entry.
		DocumentInfo i = null;
		NodeList nl = null;
		Node tmp2 = null;
		String value = null;

		try
		{
			i = new DocumentInfo();

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Identifier");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				i.setTitle(value);
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Description");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				i.setType(value);
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "DocumentationReferences");
			for (int j = 0; j < nl.getLength(); j++)
			{
				tmp2 = nl.item(j);
				value = tmp2.getTextContent();
				i.addPage(value);
			}

		}
		catch (Exception e)
		{
			log.error2("Error en buildSigPolicyIdDefinition", e);
		}

		return i;
	}

	/**
	 * Nodo SIGPOLICYID
	 * 
	 * @param node
	 * @return
	 */
	private SignedContent parseSignaturePolicyHash(Node node)
	{
		// Only delegates. parseDigest already catches its own exceptions, so this catch never sees
		// a parse error.
		SignedContent p = null;

		try
		{
			p = parseDigest(node);
		}
		catch (Exception e)
		{
			log.error2("Error en buildSigPolicyHash", e);
		}

		return p;
	}

	/**
	 * Shared reader for any element holding ds:DigestMethod and ds:DigestValue: SigPolicyHash,
	 * CertDigest, and the DigestAlgAndValue of CRL and OCSP references. The algorithm URI goes to
	 * content and the digest text to digest, the pair later handed to XadesUtils.checkDigest.
	 * Without DigestMethod the call throws and an empty SignedContent is returned. Without
	 * DigestValue only the algorithm is set.
	 */
	private static SignedContent parseDigest(Node node)
	{
		SignedContent c = null;
		NodeList nl = null;
		Node digestValue = null;
		String content = null;
		String value = null;

		try
		{
			c = new SignedContent();

			nl = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
			digestValue = nl.item(0);
			content = digestValue.getAttributes().getNamedItem("Algorithm").getNodeValue();
			if (content != null && !content.equals(""))
				c.setContent(content);
			else
				log.debug("XadesVerifier ERROR : Es obligatorio declarar el algoritmo con el que se ha generado el digest");

			nl = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
			digestValue = nl.item(0);
			value = digestValue.getTextContent();
			if (value != null && !value.equals(""))
				c.setDigest(value);
			else
				log.debug("XadesVerifier ERROR : Es obligatorio declarar el digest del certificado");

		}
		catch (Exception e)
		{
			log.error2("", e);
		}
		return c;
	}

	/**
	 * Nodo SignedDataObjectProperties contiene:
	 * <ul>
	 * <li>DataObjectFormat
	 * <li>CommitmentType
	 * <li>AllDataObjectsTimeStamp
	 * <li>IndividualDataObjectsTimeStamp
	 * </ul>
	 * 
	 * @param node
	 * @return
	 */
	private SignatureRules parseDataObjectProperties(Node node)
	{
		// Each DataObjectFormat becomes one rules entry, whose Description the analyzer later
		// copies into policyIds. Each AllDataObjectsTimeStamp becomes one transform list.
		SignatureRules rules = null;
		NodeList nl = null;

		try
		{
			rules = new SignatureRules();

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "DataObjectFormat");
			for (int i = 0; i < nl.getLength(); i++)
			{
				rules.addEntry(parseDataObjectFormat(nl.item(i)));
			}

			// commitment type indications are not processed
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CommitmentTypeIndication");
			for (int i = 0; i < nl.getLength(); i++)
			{
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "AllDataObjectsTimeStamp");
			for (int i = 0; i < nl.getLength(); i++)
			{
				ReferenceList field = parseAllDataObjectsTimeStamp(nl.item(i));
				rules.addTransformList(field);
			}

			// individual data object time stamps are not processed
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"IndividualDataObjectsTimeStamp");
			for (int i = 0; i < nl.getLength(); i++)
			{
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return rules;
	}

	/**
	 * AllDataObjectsTimeStamp
	 * 
	 * @param node
	 * @return
	 */
	private ReferenceList parseAllDataObjectsTimeStamp(Node node)
	{
		// Only the Include references reach the returned list, each one read by
		// parseDataObjectReference.
		ReferenceList field = null;
		String id = null;
		NodeList nl = null;
		@SuppressWarnings("unused")
		CanonicalizationMethodDefinition canonical = null;
		String time = null;

		try
		{
			field = new ReferenceList();

			if (node.getAttributes().getNamedItem("Id") != null)
			{
				id = node.getAttributes().getNamedItem("Id").getNodeValue();
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Include");
			if (nl != null && nl.getLength() > 0)
			{
				for (int j = 0; j < nl.getLength(); j++)
				{
					field.items.add(parseDataObjectReference(nl.item(j)));
				}
			}

			// Canonicalizacion
			nl = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod");
			if (nl != null && nl.getLength() > 0)
			{
				canonical = parseCanonicalizationMethod(nl.item(0));
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp");
			if (nl != null && nl.getLength() > 0)
			{
				if (nl.item(0).getAttributes().getNamedItem("Id") != null)
				{
					id = nl.item(0).getAttributes().getNamedItem("Id").getNodeValue();
				}
				time = nl.item(0).getTextContent();
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}
		return field;
	}

	/**
	 * Nodo CanonicalizationMethod
	 * 
	 * @param node
	 * @return
	 */
	private static CanonicalizationMethodDefinition parseCanonicalizationMethod(Node node)
	{
		// Algorithm is optional here; without it the definition is returned with no algorithm set.
		CanonicalizationMethodDefinition method = null;
		Node scheme = null;
		String value = null;

		try
		{
			method = new CanonicalizationMethodDefinition();

			scheme = node.getAttributes().getNamedItem("Algorithm");
			if (scheme != null)
			{
				value = scheme.getNodeValue();
				method.setAlgorithm(value);
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return method;
	}

	/**
	 * Nodo Include
	 * 
	 * @param node
	 * @return
	 */
	private static ContentReference parseDataObjectReference(Node node)
	{
		ContentReference reference = null;
		String uri = null;

		try
		{
			reference = new ContentReference();

			// The URI is read and stored first. A missing URI or referencedData attribute throws,
			// so a reference without a URI comes back empty, and one without referencedData keeps
			// only its URI.
			uri = node.getAttributes().getNamedItem("URI").getNodeValue();
			if (uri != null)
			{
				reference.uri = uri;
			}

			String referencedData = node.getAttributes().getNamedItem("referencedData").getNodeValue();

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return reference;
	}

	/**
	 * DataObjectFormat:
	 * <ul>
	 * <li>Description
	 * <li>ObjectIdentifier (definition of document)
	 * </ul>
	 * 
	 * @param node
	 * @return
	 */
	private static PolicyHashInfo parseDataObjectFormat(Node node)
	{
		// Maps the ObjectReference attribute to algorithm, Description to digestValue,
		// ObjectIdentifier to notice, MimeType to uri and Encoding to description. A missing
		// ObjectReference attribute throws at once, and the entry is returned empty.
		PolicyHashInfo info = null;
		NodeList nl = null;
		Node tmp2 = null;
		String value = null;

		try
		{
			info = new PolicyHashInfo("http://uri.etsi.org/01903/v1.3.2#");

			value = node.getAttributes().getNamedItem("ObjectReference").getTextContent();
			if (value != null && !value.equals(""))
			{
				info.algorithm = value;
			}

			// The descendant search runs in document order. When DataObjectFormat has no
			// Description of its own, the Description inside ObjectIdentifier is taken instead.
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Description");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				info.digestValue = value;
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "ObjectIdentifier");
			if (nl != null && nl.getLength() > 0)
			{
				tmp2 = nl.item(0);

				PolicyNotice notice = new PolicyNotice();
				// Identifier is required inside ObjectIdentifier: without it the next call throws,
				// and MimeType and Encoding are skipped. Its Qualifier attribute, when present,
				// becomes the notice reference.
				NodeList sub = ((Element) tmp2).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Identifier");
				Node propiedades = sub.item(0);
				Node ob = propiedades.getAttributes().getNamedItem("Qualifier");
				if (ob != null)
				{
					notice.setNoticeRef(ob.getNodeValue());
				}
				sub = ((Element) tmp2).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Description");
				if (sub != null && sub.getLength() > 0)
				{
					value = sub.item(0).getTextContent();
					notice.setExplicitText(value);
				}
				sub = ((Element) tmp2).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "DocumentationReferences");
				for (int j = 0; j < sub.getLength(); j++)
				{
					value = sub.item(j).getTextContent();
					notice.addNoticeNumber(value);
				}
				info.notice = notice;
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "MimeType");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				info.uri = value;
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Encoding");
			if (nl != null && nl.getLength() > 0)
			{
				value = nl.item(0).getTextContent();
				info.description = value;
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return info;
	}

	/**
	 * Parsear unsigned properties
	 * 
	 * @param node
	 * @return
	 */
	private SignatureDetails parseUnsignedProperties(Node node)
	{
		// Only the first UnsignedSignatureProperties is parsed into details.entry. That entry is
		// what the analyzer's timestamp, reference and revocation checks read.
		SignatureDetails details = null;
		SignatureEnvelope entry = null;
		NodeList nl = null;

		try
		{
			details = new SignatureDetails();

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedSignatureProperties");
			if (nl != null && nl.getLength() > 0)
			{
				entry = parseUnsignedSignatureProperties(nl.item(0));
				details.entry = entry;
			}

			// unsigned data object properties are not processed
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"UnsignedDataObjectProperties");
			if (nl != null)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
				}
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return details;
	}

	/**
	 * @param node
	 * @return
	 */
	private SignatureEnvelope parseUnsignedSignatureProperties(Node node)
	{
		// Walks each kind of unsigned property by namespace lookup over all descendants, so
		// elements nested deeper are picked up too, such as those inside a countersignature's own
		// properties. Repeatable timestamps are appended. CompleteCertificateRefs,
		// CompleteRevocationRefs, CertificateValues and RevocationValues go through setters, so
		// the last occurrence of each wins.
		SignatureEnvelope envelope = null;
		NodeList nl = null;
		QueryUtils info = null;
		CertifiedSignature stamp = null;
		SignatureChunks certificateRefs = null;
		SignatureRecord revocationRefs = null;
		CertifiedPayload doc = null;
		RawSignature refs = null;
		EncodedPayload certificateValues = null;
		SignatureSet revocationValues = null;

		try
		{
			envelope = new SignatureEnvelope();

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CounterSignature");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// CounterSignature
				info = null;
				envelope.addExtension(info);
			}

			// Each SignatureTimeStamp is appended; a count above zero is what lifts the profile to
			// ES-T.
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// SignatureTimeStamp
				stamp = parseSignatureTimeStamp(nl.item(i));
				envelope.addSignature(stamp);
			}

			// Footer and header are later tested together by hasSignatureTimestampAndRefs, and
			// both must be set for ES-C.
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CompleteCertificateRefs");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// CompleteCertificateReferences
				certificateRefs = parseCompleteCertificateRefs(nl.item(i));
				envelope.setFooter(certificateRefs);
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CompleteRevocationRefs");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// CompleteRevocationReferences
				revocationRefs = parseCompleteRevocationRefs(nl.item(i));
				envelope.setHeader(revocationRefs);
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SigAndRefsTimeStamp");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// SignatureAndRefsTimeStamp
				doc = null;
				envelope.addRecord(doc);

			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "RefsOnlyTimeStamp");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// RefsOnlyTimeStamp
				refs = null;
				envelope.addAttachment(refs);
			}

			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CertificateValues");
			if (nl != null)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					// CertificateValues
					certificateValues = parseCertificateValues(nl.item(i));
					envelope.setSummary(certificateValues);
				}
			}

			// The trailer holds the encapsulated CRL and OCSP values that analyzeRevocationValues
			// matches against the header's references.
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "RevocationValues");
			for (int i = 0; i < nl.getLength(); i++)
			{
				// RevocationValues
				revocationValues = parseRevocationValues(nl.item(i));
				envelope.setTrailer(revocationValues);
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return envelope;
	}

	/**
	 * SignatureTimeStamp
	 * 
	 * @param node
	 * @return
	 */
	private CertifiedSignature parseSignatureTimeStamp(Node node)
	{
		// Wraps the shared timestamp reader and stores its result in the certificate field.
		CertifiedSignature value = null;

		try
		{
			value = new CertifiedSignature();
			SignatureReferences info = parseTimeStampInclude(node);
			value.certificate = info;
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return value;
	}

	/**
	 * IncludeFormat generico para todos los timestamps
	 * 
	 * @param node
	 * @return SignatureReferences
	 */
	private static SignatureReferences parseTimeStampInclude(Node node)
	{
		// Reads one timestamp element. Its Id goes to addDigestName. The CanonicalizationMethod
		// algorithm goes to addDefault and the text of each of its child nodes to addTransform.
		// The first EncapsulatedTimeStamp's Id goes to addCanonical and its base64 text to
		// setType. The first XMLTimeStamp's first attribute goes to addTransformName and each
		// child's text to addUri.
		SignatureReferences m = null;
		NodeList nl = null;
		Node id = null;
		ContentReference reference = null;
		Node lang = null;
		Node node1 = null;
		String includeUri = null;
		String referencedData = null;

		try
		{
			m = new SignatureReferences();

			id = node.getAttributes().getNamedItem("Id");
			if (id != null)
			{
				m.addDigestName(id.getNodeValue());
			}

			id = null;
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Include");
			if (nl != null && nl.getLength() > 0)
			{
				for (int j = 0; j < nl.getLength(); j++)
				{
					reference = new ContentReference();
					Node element = nl.item(j);
					lang = element.getAttributes().getNamedItem("URI");
					if (lang != null)
					{
						includeUri = lang.getNodeValue();
						reference.uri = includeUri;
					}
					NodeList referenced = ((Element) element).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"referencedData");
					if (referenced != null && referenced.getLength() > 0)
					{
						node1 = referenced.item(0);
						referencedData = node1.getNodeValue();
					}
				}
			}

			lang = null;
			nl = ((Element) node).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod");
			if (nl != null && nl.getLength() > 0)
			{
				Node element = nl.item(0);
				lang = element.getAttributes().getNamedItem("Algorithm");
				if (lang != null)
				{
					m.addDefault(lang.getNodeValue());
				}
				// Child nodes can include whitespace text nodes between elements, and those are
				// added as entries as well.
				for (int j = 0; j < element.getChildNodes().getLength(); j++)
				{
					m.addTransform(element.getChildNodes().item(j).getTextContent());
				}
			}

			lang = null;
			// Only the first EncapsulatedTimeStamp below this element is read.
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedTimeStamp");
			if (nl != null && nl.getLength() > 0)
			{
				Node element = nl.item(0);
				lang = element.getAttributes().getNamedItem("Id");
				if (lang != null)
				{
					m.addCanonical(lang.getNodeValue());
				}
				m.setType(element.getTextContent());
			}

			lang = null;
			nl = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "XMLTimeStamp");
			if (nl != null && nl.getLength() > 0)
			{
				Node element = nl.item(0);
				if (element.getAttributes().getLength() > 0)
				{
					lang = element.getAttributes().item(0);
					if (lang != null)
					{
						m.addTransformName(lang.getNodeValue());
					}
				}
				for (int j = 0; j < element.getChildNodes().getLength(); j++)
				{
					m.addUri(element.getChildNodes().item(j).getTextContent());
				}
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return m;
	}

	/**
	 * CompleteCertificateRefs
	 * 
	 * @param node
	 * @return
	 */
	private SignatureChunks parseCompleteCertificateRefs(Node node)
	{
		// Reads the first CertRefs. For each Cert it parses the CertDigest through parseDigest and
		// looks for IssuerSerial with X509IssuerName and X509SerialNumber, logging at debug level
		// whatever is absent. The returned object is non-null whenever construction succeeds,
		// which is all hasSignatureTimestampAndRefs tests.
		SignatureChunks value = null;
		NodeList ns = null;

		try
		{
			value = new SignatureChunks();
			ns = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CertRefs");
			if (ns != null && ns.getLength() > 0)
			{
				Node tn = ns.item(0);
				NodeList ns2 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Cert");
				for (int i = 0; i < ns2.getLength(); i++)
				{
					Node c = ns2.item(i);
					Chunk ref = new Chunk();
					Node uri = c.getAttributes().getNamedItem("URI");
					if (uri != null)
					{
						String uriContent = uri.getNodeValue();
					}
					NodeList ns3 = ((Element) c).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"CertDigest");
					if (ns3 != null && ns3.getLength() > 0)
					{
						SignedContent digest = parseDigest(ns3.item(0));
						ref.certificate = digest;
					}
					else
					{
						log.debug("XadesVerifier ERROR : No se encuentra el nodo CertDigest de la referencia del certificado");
					}
					ns3 = ((Element) c).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "IssuerSerial");
					if (ns3 != null && ns3.getLength() > 0)
					{
						tn = ns3.item(0);

						NodeList ns4 = ((Element) tn).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName");
						if (ns4 != null && ns4.getLength() > 0)
						{
							Node issuerName = ns4.item(0);
							String issuerNameContent = issuerName.getTextContent();
						}
						else
						{
							log.debug("XadesVerifier ERROR : No se encuentra el nodo X509IssuerName de la referencia del certificado");
						}

						ns4 = ((Element) tn).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber");
						if (ns4 != null && ns4.getLength() > 0)
						{
							Node serialNumber = ns4.item(0);
							String serialNumberContent = serialNumber.getTextContent();
						}
						else
						{
							log.debug("XadesVerifier ERROR : No se encuentra el nodo X509SerialNumber de la referencia del certificado");
						}
					}
					else
					{
						log.debug("XadesVerifier ERROR : No se encuentra el nodo IssuerSerial de la referencia del certificado");
					}
				}
			}
			else
			{
				log.debug("XadesVerifier ERROR : No existe el nodo CertRefs");
			}

		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return value;
	}

	/**
	 * CompleteRevocationRefs
	 * 
	 * @param node
	 * @return
	 */
	private SignatureRecord parseCompleteRevocationRefs(Node node)
	{
		// Reads CRL references, then OCSP references. Each is looked up first by plain
		// getElementsByTagName, which matches the literal node name and so finds only unprefixed
		// elements. If that finds nothing, a namespace lookup is used, which handles prefixed
		// ones; both branches apply the same steps. A CRLRef yields a ReferenceEntry with its
		// digest and its CRLIdentifier URI as name. An OCSPRef yields an AttributeEntry with its
		// digest and its OCSPIdentifier URI as value.
		SignatureRecord field = null;
		NodeList ns = null;
		NodeList ns2 = null;
		Node tn = null;
		// Carries over between iterations, so the debug message for a reference without a URI
		// shows the previous reference's URI.
		String uri = "";

		try
		{
			field = new SignatureRecord();

			ns = ((Element) node).getElementsByTagName("CRLRefs");
			if (ns != null && ns.getLength() > 0)
			{
				tn = ns.item(0);
				ns2 = ((Element) tn).getElementsByTagName("CRLRef");
				for (int i = 0; i < ns2.getLength(); i++)
				{
					ReferenceEntry crlRef = new ReferenceEntry();
					tn = ns2.item(i);

					ns = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "DigestAlgAndValue");
					if (ns != null && ns.getLength() > 0)
					{
						SignedContent digest = parseDigest(ns.item(0));
						crlRef.certificate = digest;
					}

					ns = ((Element) ns2.item(i)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"CRLIdentifier");
					if (ns != null && ns.getLength() > 0)
					{
						tn = ns.item(0);
						Node uriCrl = tn.getAttributes().getNamedItem("URI");
						if (uriCrl != null)
						{
							uri = uriCrl.getNodeValue();
							// This name is later matched against EncapsulatedCRLValue Ids after
							// its leading '#' is removed: "#crl1" points at Id "crl1".
							crlRef.name = uri;
						}

						NodeList ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Issuer");
						if (ns3.getLength() > 0)
						{
							Node crlIssuer = ns3.item(0);
							String crlIssuerStr = crlIssuer.getTextContent();
						}
						else
						{
							if (log.isDebugEnabled())
							{
								log.debug("XadesVerifier ERROR : No hay fecha de Emisi\u00f3n para la referencia CRL con uri : " + uri);
							}
						}
						ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "IssueTime");
						if (ns3.getLength() > 0)
						{
							Node crlIssueTimeV = ns3.item(0);
							if (crlIssueTimeV.getTextContent() != null && !crlIssueTimeV.getTextContent().equals(""))
							{
								Date crlIssueTimeFinal = DateUtils.parseDate(crlIssueTimeV.getTextContent(),
										DateUtils.isoZoneDateTimeFormat, false);
							}
							else
							{
								if (log.isDebugEnabled())
								{
									log.debug("XadesVerifier ERROR : No hay fecha de Emisi\u00f3n para la referencia CRL con uri : " + uri);
								}
							}
						}
						ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Number");
						if (ns3.getLength() > 0)
						{
							Node crlNumberNode = ns3.item(0);
							// A Number that is not a decimal integer throws NumberFormatException.
							// The method-level catch then abandons all remaining CRL and OCSP
							// references and returns what was added so far.
							java.math.BigInteger crlNumberInt = new java.math.BigInteger(crlNumberNode.getTextContent());
							crlNumberInt.intValue();
						}
					}
					field.addReference(crlRef);
					if (log.isDebugEnabled())
					{
						log.debug("A\u00f1adimos referencia CRL con uri : " + uri);
					}
				}
			}
			else
			{
				// Fallback for prefixed documents, repeating the steps above with namespace
				// lookups.
				ns = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CRLRefs");
				if (ns != null && ns.getLength() > 0)
				{
					tn = ns.item(0);
					ns2 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CRLRef");
					for (int i = 0; i < ns2.getLength(); i++)
					{
						ReferenceEntry crlRef = new ReferenceEntry();
						tn = ns2.item(i);

						ns = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"DigestAlgAndValue");
						if (ns != null && ns.getLength() > 0)
						{
							SignedContent digest = parseDigest(ns.item(0));
							crlRef.certificate = digest;
						}

						ns = ((Element) ns2.item(i)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"CRLIdentifier");
						if (ns != null && ns.getLength() > 0)
						{
							tn = ns.item(0);
							Node uriCrl = tn.getAttributes().getNamedItem("URI");
							if (uriCrl != null)
							{
								uri = uriCrl.getNodeValue();
								crlRef.name = uri;
							}

							NodeList ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
									"Issuer");
							if (ns3.getLength() > 0)
							{
								Node crlIssuer = ns3.item(0);
								String crlIssuerStr = crlIssuer.getTextContent();
							}
							else
							{
								if (log.isDebugEnabled())
								{
									log.debug("XadesVerifier ERROR : No hay fecha de Emisi\u00f3n para la referencia CRL con uri : " + uri);
								}
							}
							ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "IssueTime");
							if (ns3.getLength() > 0)
							{
								Node crlIssueTimeV = ns3.item(0);
								if (crlIssueTimeV.getTextContent() != null && !crlIssueTimeV.getTextContent().equals(""))
								{
									Date crlIssueTimeFinal = DateUtils.parseDate(crlIssueTimeV.getTextContent(),
											DateUtils.isoZoneDateTimeFormat, false);
								}
								else
								{
									if (log.isDebugEnabled())
									{
										log.debug("XadesVerifier ERROR : No hay fecha de Emisi\u00f3n para la referencia CRL con uri : " + uri);
									}
								}
							}
							ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "Number");
							if (ns3.getLength() > 0)
							{
								Node crlNumberNode = ns3.item(0);
								java.math.BigInteger crlNumberInt = new java.math.BigInteger(crlNumberNode.getTextContent());
								crlNumberInt.intValue();
							}
						}
						field.addReference(crlRef);
						log.debug("A\u00f1adimos referencia CRL con uri : " + uri);
					}
				}
			}

			// OCSP references follow the same two-lookup pattern. The responder ID and production
			// time are only checked and logged; only the digest and URI are stored.
			ns = ((Element) node).getElementsByTagName("OCSPRefs");
			if (ns != null && ns.getLength() > 0)
			{
				tn = ns.item(0);
				ns2 = ((Element) tn).getElementsByTagName("OCSPRef");
				for (int i = 0; i < ns2.getLength(); i++)
				{
					AttributeEntry ocspRef = new AttributeEntry();
					tn = ns2.item(i);

					ns = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "DigestAlgAndValue");
					if (ns != null && ns.getLength() > 0)
					{
						SignedContent digest = parseDigest(ns.item(0));
						ocspRef.certificate = digest;
					}

					ns = ((Element) ns2.item(i)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"OCSPIdentifier");
					if (ns != null && ns.getLength() > 0)
					{
						tn = ns.item(0);
						Node uriOcsp = tn.getAttributes().getNamedItem("URI");
						if (uriOcsp != null)
						{
							uri = uriOcsp.getNodeValue();
							// Matched later against EncapsulatedOCSPValue Ids after a leading '#'
							// is removed.
							ocspRef.value = uri;
						}
						NodeList ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"ResponderID");
						if (ns3.getLength() > 0)
						{
							ns = ((Element) ns3.item(0)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
									"ByName");
							if (ns != null && ns.getLength() > 0)
							{
								Node ocspResponderName = ns.item(0);
								String ocspResponderNameStr = ocspResponderName.getTextContent();
							}
							else
							{
								ns = ((Element) ns3.item(0)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
										"ByKey");
								if (ns != null && ns.getLength() > 0)
								{
									Node ocspResponderKey = ns.item(0);

									String ocspResponderKeyStr = ocspResponderKey.getTextContent();

								}
								else
								{
									if (log.isDebugEnabled())
									{
										log.debug("XadesVerifier ERROR : El ID del emisor de la respuesta (ResponderId) tiene que estar definido por nombre (ByName) o por Clave p\u00fablica (ByKey).");
									}
								}
							}
						}
						else
						{
							if (log.isDebugEnabled())
							{
								log.debug("XadesVerifier ERROR : No hay ID del emisor de la respuesta (ResponderId) para la referencia OCSP con uri : "
										+ uri);
							}
						}
						ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "ProducedAt");
						if (ns3.getLength() > 0)
						{
							Node ocspProdAtV = ns3.item(0);
							if (ocspProdAtV.getTextContent() != null && !ocspProdAtV.getTextContent().equals(""))
							{
								Date ocspProdAtFinal = DateUtils.parseDate(ocspProdAtV.getTextContent(),
										DateUtils.isoZoneDateTimeFormat, false);
							}
							else
							{
								if (log.isDebugEnabled())
								{
									log.debug("XadesVerifier ERROR : No hay fecha de Emisi\u00f3n para la referencia CRL con uri : " + uri);
								}
							}
						}
					}
					field.addAttribute(ocspRef);
					if (log.isDebugEnabled())
					{
						log.debug("A\u00f1adimos referencia OCSP con uri : " + uri);
					}
				}
			}
			else
			{
				ns = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OCSPRefs");
				if (ns != null && ns.getLength() > 0)
				{
					tn = ns.item(0);
					ns2 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OCSPRef");
					for (int i = 0; i < ns2.getLength(); i++)
					{
						AttributeEntry ocspRef = new AttributeEntry();
						tn = ns2.item(i);

						ns = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"DigestAlgAndValue");
						if (ns != null && ns.getLength() > 0)
						{
							SignedContent digest = parseDigest(ns.item(0));
							ocspRef.certificate = digest;
						}

						ns = ((Element) ns2.item(i)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
								"OCSPIdentifier");
						if (ns != null && ns.getLength() > 0)
						{
							tn = ns.item(0);
							Node uriOcsp = tn.getAttributes().getNamedItem("URI");
							if (uriOcsp != null)
							{
								uri = uriOcsp.getNodeValue();
								ocspRef.value = uri;
							}
							NodeList ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
									"ResponderID");
							if (ns3.getLength() > 0)
							{
								ns = ((Element) ns3.item(0)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
										"ByName");
								if (ns != null && ns.getLength() > 0)
								{
									Node ocspResponderName = ns.item(0);
									String ocspResponderNameStr = ocspResponderName.getTextContent();
								}
								else
								{
									ns = ((Element) ns3.item(0)).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
											"ByKey");
									if (ns != null && ns.getLength() > 0)
									{
										Node ocspResponderKey = ns.item(0);

										String ocspResponderKeyStr = ocspResponderKey.getTextContent();

									}
									else
									{
										log.debug("XadesVerifier ERROR : El ID del emisor de la respuesta (ResponderId) tiene que estar definido por nombre (ByName) o por Clave p\u00fablica (ByKey).");
									}
								}
							}
							else
							{
								if (log.isDebugEnabled())
								{
									log.debug("XadesVerifier ERROR : No hay ID del emisor de la respuesta (ResponderId) para la referencia OCSP con uri : "
											+ uri);
								}
							}
							ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "ProducedAt");
							if (ns3.getLength() > 0)
							{
								Node ocspProdAtV = ns3.item(0);
								if (ocspProdAtV.getTextContent() != null && !ocspProdAtV.getTextContent().equals(""))
								{
									Date ocspProdAtFinal = DateUtils.parseDate(ocspProdAtV.getTextContent(),
											DateUtils.isoZoneDateTimeFormat, false);
								}
								else
								{
									if (log.isDebugEnabled())
									{
										log.debug("XadesVerifier ERROR : No hay fecha de Emisi\u00f3n para la referencia CRL con uri : " + uri);
									}
								}
							}
						}
						field.addAttribute(ocspRef);
						if (log.isDebugEnabled())
						{
							log.debug("A\u00f1adimos referencia OCSP con uri : " + uri);
						}
					}
				}
			}

			// OtherValues under the revocation references is only reported at debug level, using
			// the same unprefixed-then-namespace lookup.
			ns = ((Element) node).getElementsByTagName("OtherValues");
			if (ns != null && ns.getLength() > 0)
			{
				log.debug("M\u00e9todos alternativos de comprobaci\u00f3n de la revocaci\u00f3n, no soportados !!");
			}
			else
			{
				ns = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OtherValues");
				if (ns != null && ns.getLength() > 0)
				{
					log.debug("M\u00e9todos alternativos de comprobaci\u00f3n de la revocaci\u00f3n, no soportados !!");
				}
			}
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return field;
	}

	/**
	 * CertificateValues
	 * 
	 * @param node
	 * @return
	 */
	private static EncodedPayload parseCertificateValues(Node node)
	{
		// Adds the CertificateValues Id through addText when present, then reads every
		// EncapsulatedX509Certificate and OtherCertificate. When neither kind exists it only logs
		// at debug level.
		EncodedPayload values = null;
		String id = null;
		NodeList ns = null;
		Node tn = null;
		TextField item = null;
		EmptyMarker other = null;
		String value = null;

		try
		{
			values = new EncodedPayload();
			if (node.getAttributes().getNamedItem("Id") != null)
			{
				id = node.getAttributes().getNamedItem("Id").getNodeValue();
				values.addText(id);
			}

			ns = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "EncapsulatedX509Certificate");

			NodeList ns2 = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OtherCertificate");

			if ((ns != null && ns.getLength() > 0) || (ns2 != null && ns2.getLength() > 0))
			{

				for (int j = 0; j < ns.getLength(); j++)
				{

					item = new TextField();
					tn = ns.item(j);

					if (tn.getAttributes().getNamedItem("Id") != null)
					{
						id = tn.getAttributes().getNamedItem("Id").getNodeValue();
					}

					value = tn.getTextContent();
					item.setText(value);
				}

				for (int j = 0; j < ns2.getLength(); j++)
				{
					other = new EmptyMarker();
					tn = ns2.item(j);
					if (tn.getAttributes().getLength() > 0)
					{
						id = tn.getAttributes().item(0).getNodeValue();
					}
					value = tn.getTextContent();
				}

			}
			else
			{
				log.debug("XadesVerifier ERROR : No hay ningun tipo de Certificado");
			}

		}
		catch (Exception e)
		{

			log.error2("", e);
		}
		return values;
	}

	/**
	 * RevocationValues
	 * 
	 * @param node
	 * @return
	 */
	private static SignatureSet parseRevocationValues(Node node)
	{
		// Each EncapsulatedCRLValue of the first CRLValues becomes an ItemEntry holding its Id and
		// base64 text. Each EncapsulatedOCSPValue of the first OCSPValues becomes a PropertyEntry
		// with the Id as name, and each OtherValue becomes a FlagEntry. analyzeRevocationValues
		// later finds the first two kinds by Id and decodes them.
		SignatureSet values = null;
		NodeList ns = null;
		Node tn = null;
		ItemEntry item = null;
		PropertyEntry property = null;
		FlagEntry other = null;
		String id = null;
		String value = null;

		try
		{

			values = new SignatureSet();
			ns = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "CRLValues");
			if (ns != null && ns.getLength() > 0)
			{
				tn = ns.item(0);

				/*
				 * CRL ITEMS
				 */
				NodeList ns2 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"EncapsulatedCRLValue");
				if (ns2 != null && ns2.getLength() > 0)
				{
					for (int j = 0; j < ns2.getLength(); j++)
					{

						item = new ItemEntry();
						tn = ns2.item(j);

						if (tn.getAttributes().getNamedItem("Id") != null)
						{
							id = tn.getAttributes().getNamedItem("Id").getNodeValue();
							item.id = id;
						}

						value = tn.getTextContent();
						item.value = value;

						values.addItem(item);
					}
				}
				else
				{
					log.debug("XadesVerifier ERROR : No hay ninguna crl pero existe el nodo CRLValues");
				}
			}

			// OCSP values are kept apart from CRLs, so each kind of reference searches only values
			// of its own kind.
			ns = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OCSPValues");
			if (ns != null && ns.getLength() > 0)
			{
				tn = ns.item(0);
				NodeList ns3 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
						"EncapsulatedOCSPValue");
				if (ns3 != null && ns3.getLength() > 0)
				{
					for (int j = 0; j < ns3.getLength(); j++)
					{
						property = new PropertyEntry();
						tn = ns3.item(j);
						if (tn.getAttributes().getNamedItem("Id") != null)
						{
							id = tn.getAttributes().getNamedItem("Id").getNodeValue();
							property.name = id;
						}
						value = tn.getTextContent();
						property.value = value;
						values.addProperty(property);
					}
				}
				else
				{
					log.debug("XadesVerifier ERROR : No hay ninguna respuesta ocsp pero existe el nodo OCSPValues");
				}
			}

			NodeList ns4 = ((Element) node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OtherValues");
			if (ns4 != null && ns4.getLength() > 0)
			{
				tn = ns4.item(0);
				NodeList ns5 = ((Element) tn).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "OtherValue");
				if (ns5 != null && ns5.getLength() > 0)
				{
					for (int j = 0; j < ns5.getLength(); j++)
					{
						other = new FlagEntry();
						tn = ns5.item(j);
						if (tn.getAttributes().getNamedItem("Id") != null)
						{
							id = tn.getAttributes().getNamedItem("Id").getNodeValue();
						}
						value = tn.getTextContent();
						values.addFlag(other);
					}
				}
				else
				{
					log.debug("XadesVerifier ERROR : No hay ninguna respuesta ocsp pero existe el nodo OCSPValues");
				}
			}
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return values;
	}

	/*
	 * DATA ACCESS FACADE
	 */

	@Override
	public final byte[] getSignatureBytes()
	{
		// Returns the decoded bytes of an EncapsulatedTimeStamp under QualifyingProperties, which
		// is found again from signatureNode on each call. When the first lookup finds nothing, the
		// namespace lookup takes the first match in document order. That is an
		// AllDataObjectsTimeStamp in SignedProperties if one exists, ahead of any
		// SignatureTimeStamp in UnsignedProperties. Any exception, such as an element with no
		// children, yields null.
		byte[] bytes = null;
		Node node = null;
		NodeList nl = null;
		NodeList nl2 = null;

		try
		{
			Node qualifyingProperties = findQualifyingProperties(objectPrefix, qualifyingPrefix,
					signatureNode);

			if (qualifyingProperties != null)
			{
				nl = ((Element) qualifyingProperties).getElementsByTagName("EncapsulatedTimeStamp/text()");

				if (nl != null && nl.getLength() > 0)
					node = nl.item(0);

				if (node == null)
				{
					nl2 = ((Element) qualifyingProperties).getElementsByTagNameNS(
							"http://uri.etsi.org/01903/v1.3.2#",
							"EncapsulatedTimeStamp");

					if (nl2.getLength() > 0)
						node = nl2.item(0).getFirstChild();
				}
			}

			if (node != null)
			{
				// Only CR LF pairs are removed before decoding; how other whitespace is handled is
				// up to BinaryUtil.decodeBase64.
				bytes = BinaryUtil.decodeBase64(node.getNodeValue()
						.replaceAll("\r\n", ""));
			}
		}
		catch (Exception e)
		{
			bytes = null;
		}

		return bytes;
	}

	@Override
	public final Date getSigningTime()
	{
		Date date = null;

		try
		{
			// The signing time the analyzer read from SigningTime. It is null when that element
			// was absent or unparseable, or when no analyzer is attached.
			date = document.document.getSigningTime();
		}
		catch (Exception e)
		{
			log.debug("[getSigningTime] Error al recuperar la fecha.", e);
		}

		return date;
	}

	@Override
	public final String getSignatureAlgorithm()
	{
		// Returns the text of the first CommitmentTypeQualifier anywhere under the signature, but
		// only when at least one ds:Object exists. The loop repeats that same lookup once per
		// Object and keeps the same result. A qualifier with no children throws and gives null,
		// and one whose first child is an element gives null from getNodeValue.
		String algorithm = null;

		try
		{
			NodeList nl = ((Element) signatureNode).getElementsByTagNameNS(
					"http://www.w3.org/2000/09/xmldsig#", "Object");
			int nlSize = nl.getLength();

			for (int i = 0; i < nlSize; i++)
			{
				nl = ((Element) signatureNode).getElementsByTagNameNS(
						"http://uri.etsi.org/01903/v1.3.2#",
						"CommitmentTypeQualifier");

				if (nl != null && nl.item(0) != null)
				{
					algorithm = nl.item(0).getFirstChild().getNodeValue();
				}
			}
		}
		catch (Exception e)
		{

			log.debug("[getCommitmentInfo] Error recuperando CommitmentInfo.", e);

			algorithm = null;
		}

		return algorithm;
	}

	@Override
	public final String getHashAlgorithm()
	{

		// Derives a value from the first entry of the analyzer's policyIds, which is the
		// Description text of the first DataObjectFormat. It splits that entry with
		// FileUtils.extractSurname and extractName and returns only the name part. The result is
		// cached in the two fields.
		if (signerName.equals("") && signerSurname.equals(""))
		{

			try
			{

				signerSurname = "";
				signerName = "";

				String policyId = "";

				String[] policyIds = document.document.getPolicyIds();

				if (policyIds != null && policyIds.length > 0)
				{
					policyId = policyIds[0];
					signerSurname = FileUtils.extractSurname(policyId);
					signerName = FileUtils.extractName(policyId);

					// If no name was found and the surname part is shorter than four characters,
					// that part becomes the name: name "" with surname "abc" gives name "abc".
					// Otherwise, a surname exactly one character longer than the name is dropped:
					// name "abcd" with surname "abcde" keeps "abcd" and clears the surname.
					if (signerName.equals("") && signerSurname.length() < 4)
					{
						signerName = signerSurname;
						signerSurname = "";
					}
					else if (signerSurname.length() == signerName.length() + 1)
					{
						signerSurname = "";
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, including an absent analyzer, leaves both fields empty, so the next
				// call tries again.
				signerSurname = "";
				signerName = "";
			}
		}

		return signerName;
	}

	@Override
	public final ArrayList getAttributes3()
	{
		// Returns the analyzer's own list, not a copy. It is null when analysis never reached
		// RevocationValues, and empty when it did but nothing matched.
		ArrayList list = null;

		try
		{
			if (document != null)
			{
				list = document.document.getRevocationValuesList();
			}
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return list;
	}

	@Override
	public final String getLegacyId()
	{
		// The same XAdES 1.3.2 namespace URI that every lookup in this class uses.
		return "http://uri.etsi.org/01903/v1.3.2#";
	}

	@Override
	public final boolean isValid()
	{
		// True only when the analyzer found at least one SigningCertificate; false as well when no
		// holder exists.
		boolean isValid = false;

		try
		{
			if (document != null)
				isValid = document.document.isValid();
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return isValid;
	}

	@Override
	public final String getReason()
	{
		// The analyzer's profile: ES, ES-EPES, ES-T, ES-C, ES-X1 or ES-XL. It is null when the
		// signature was rated not valid or no analyzer is attached, and "XMLDSIG" only when no
		// holder exists.
		String reason = null;

		try
		{
			if (document != null)
				reason = document.document.getProfile();
			else
				reason = "XMLDSIG";
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return reason;
	}

	@Override
	public final String getLocation()
	{
		// The analyzer's signatureType: "XMLDSIG" for signatures rated not valid, otherwise "ES"
		// or "ES-EPES". That value is fixed before the timestamp checks, so it never reflects the
		// later upgrades.
		String location = null;

		try
		{
			if (document != null)
				location = document.document.getSignatureType();
			else
				location = "XMLDSIG";
		}
		catch (Exception e)
		{
			log.error2("", e);
		}

		return location;
	}

	@Override
	public final String getSignerName()
	{
		// Returns the policy status checkEpes stored on the resolver, or "policy_not_verified"
		// when there is no resolver. There is no try block, so a holder without SignedProperties
		// or SignedSignatureProperties makes this throw NullPointerException. The next four
		// getters, and the ones delegating to them, share that precondition.
		String status = "policy_not_verified";
		PolicyResolver resolver = document.info.policy.getResolver();
		if (resolver != null)
		{
			status = resolver.getStatus();
		}

		return status;
	}

	@Override
	public final String getSignerId()
	{
		String signName = "";
		PolicyResolver resolver = document.info.policy.getResolver();
		if (resolver != null && resolver.getHash() != null)
		{
			// The title comes from the SigPolicyId Identifier text.
			signName = resolver.getHash().getInfo().getTitle();
		}

		return signName;
	}

	@Override
	public final String getSignatureFormat()
	{
		String signatureFormat = "";
		PolicyResolver resolver = document.info.policy.getResolver();
		// The type is the SigPolicyId Description text; an empty string is returned when any link
		// in the chain is absent.
		if (resolver != null && resolver.getHash() != null && resolver.getHash().getInfo().getType() != null)
		{
			signatureFormat = resolver.getHash().getInfo().getType();
		}

		return signatureFormat;
	}

	@Override
	public final List<String> getPolicyIds()
	{
		List<String> policyIds = new ArrayList<>();
		PolicyResolver resolver = document.info.policy.getResolver();
		if (resolver != null && resolver.getHash() != null)
		{
			DocumentBundle bundle = resolver.getHash().getBundle();
			if (bundle != null)
			{
				// The qualifier list itself is returned, so callers share it with the resolver.
				// Otherwise the result is a new empty list.
				policyIds = bundle.texts;
			}
		}

		return policyIds;
	}

	@Override
	public final List<String> getCertificateUrls()
	{
		List<String> certificateUrls = new ArrayList<>();
		// Claimed role values gathered by parseSignerRole, in order, with up to two per
		// ClaimedRole.
		RoleAttributes role = document.info.policy.getRoleAttributes();

		if (role != null)
		{
			for (int i = 0; i < role.countClaimedRoles(); i++)
			{
				certificateUrls.add(role.getClaimedRole(i));
			}
		}

		return certificateUrls;
	}

	@Override
	public final String getContact()
	{
		String policyUrl = null;
		// City from SignatureProductionPlace, which the analyzer copies only for signatures rated
		// valid.
		if (document != null)
			policyUrl = document.document.getCity();
		else
			policyUrl = null;

		return policyUrl;
	}

	@Override
	public final String getFilterName()
	{
		String reason = null;
		// StateOrProvince text, set under the same conditions as getContact.
		if (document != null)
			reason = document.document.getStateOrProvince();
		else
			reason = null;

		return reason;
	}

	@Override
	public final String getProducer()
	{
		// PostalCode text, set under the same conditions as getContact.
		String location = null;
		if (document != null)
			location = document.document.getPostalCode();
		else
			location = null;

		return location;
	}

	@Override
	public final String getSubFilter()
	{
		// CountryName text, set under the same conditions as getContact.
		String producer = null;
		if (document != null)
			producer = document.document.getCountry();
		else
			producer = null;

		return producer;
	}

	@Override
	public final String getPolicyUrl()
	{
		// First SigPolicyQualifier text, or null when there are none.
		List<String> urls = getPolicyIds();
		return urls != null && urls.size() > 0 ? urls.get(0) : null;
	}

	@Override
	public final String getPolicyId()
	{
		return getSignerId();
	}

	@Override
	public final String getPolicyName()
	{
		return getSignatureFormat();
	}

	@Override
	public final String getContentType()
	{
		return getReason();
	}

	@Override
	public final List getRoles()
	{
		return getCertificateUrls();
	}

	@Override
	public final String getSignatureValue()
	{
		// Text of the first ds:SignatureValue below the signature node in document order, or null
		// when there is none.
		NodeList nl = ((Element) signatureNode).getElementsByTagNameNS(
				"http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
		return nl.getLength() > 0 ? nl.item(0).getTextContent() : null;
	}

	/**
	 * Clase anidada ProfileAnalyzer
	 * 
	 */
	public static final class ProfileAnalyzer implements SignatureDocument
	{
		/**
		 * Highest profile reached by analyzeProfile; it stays null when the signature is rated not
		 * valid.
		 */
		private String profile;
		/**
		 * Base profile only, "ES" or "ES-EPES"; it keeps "XMLDSIG" when the signature is not
		 * valid.
		 */
		private String signatureType = "XMLDSIG";
		private Date signingTime;
		/**
		 * Description texts of the DataObjectFormat entries, in order, or null when there are
		 * none. getHashAlgorithm reads the first.
		 */
		private String[] policyIds;
		private boolean valid = false;
		/**
		 * Set by the outer constructor before analyzeProfile; every check reads through it.
		 */
		SignatureHolder document;
		/**
		 * Filled by analyzeRevocationValues with parsed X509CRL, OCSPResp or BasicOCSPResp
		 * objects.
		 */
		private ArrayList revocationValues;

		/**
		 * Production place values, set only for valid signatures that include
		 * SignatureProductionPlace.
		 */
		private String city;
		private String stateOrProvince;
		private String country;
		private String postalCode;

		/**
		 * Grades the holder on a fixed ladder, trying each step only if the previous one held. At
		 * least one SigningCertificate gives ES, and a policy resolver gives ES-EPES. A
		 * SignatureTimeStamp gives ES-T, both complete reference lists ES-C, and digest-matched
		 * revocation values ES-XL. Example: a signature with a policy, one timestamp, both
		 * reference lists and a matching CRL ends as ES-XL with signatureType ES-EPES.
		 */
		void analyzeProfile()
		{
			try
			{
				if (!loadSignedData())
				{
					valid = false;
					log.debug("La firma no contiene, ning\u00fan perfil de firma avanzado.");
				}
				else
				{
					valid = true;
					profile = "ES";
					if (checkEpes())
					{
						profile = "ES-EPES";
					}
					signatureType = profile;
					if (hasSignatureTimestamp())
					{
						profile = "ES-T";
						if (hasSignatureTimestampAndRefs())
						{
							profile = "ES-C";
							// analyzeRevocationValues first calls hasCompleteCertificateRefs and
							// hasCompleteRevocationRefs, which set profile to ES-X1 when their
							// counts are positive. If no revocation value then matches, the
							// profile stays ES-X1 rather than ES-C.
							if (analyzeRevocationValues())
							{
								profile = "ES-XL";
							}
						}
					}
					try
					{
						SignaturePolicyInfo info = this.document.info;
						if (info != null)
						{
							SignaturePolicy policy = info.policy;
							if (policy != null)
							{
								PolicyAttributes attributes = policy.getAttributes();
								// Without SignatureProductionPlace the attributes are null and
								// this line throws. The inner catch then leaves all four place
								// fields null.
								city = attributes.title;
								stateOrProvince = attributes.version;
								postalCode = attributes.description;
								country = attributes.language;
							}
						}
					}
					catch (Exception e)
					{
						log.error("XADES.V132: analizeSignatureProductionPlaceValues : Error ", e);
					}
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}
		}

		/**
		 * Examinamos sus datos normalizados recuperando algunos raw items
		 * 
		 * @return true si hay SignatureValue
		 */
		private boolean loadSignedData()
		{
			// Returns the hasSignatureValue result. Independently, it fills signingTime from the
			// SigningTime date and policyIds from the DataObjectFormat Description texts. Each
			// fill has its own try, so one failing does not stop the other.
			boolean tieneSignatureValue = false;

			try
			{
				tieneSignatureValue = hasSignatureValue();

				signingTime = null;
				try
				{
					SignaturePolicyInfo info = this.document.info;
					if (info != null)
					{
						SignaturePolicy policy = info.policy;
						if (policy != null)
						{
							signingTime = policy.getDate();
						}
					}
				}
				catch (Exception e)
				{
					log.error2("", e);
				}

				policyIds = null;
				try
				{
					SignaturePolicyInfo info = this.document.info;
					if (info != null)
					{
						SignatureRules rules = info.rules;
						if (rules != null && rules.countEntries() > 0)
						{
							policyIds = new String[rules.countEntries()];
							for (int i = 0; i < rules.countEntries(); i++)
							{
								PolicyHashInfo entry = rules.getEntry(i);
								// An entry without a Description leaves null at its index.
								policyIds[i] = entry.digestValue;
							}
						}
					}
				}
				catch (Exception e)
				{
					log.error2("", e);
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}

			return tieneSignatureValue;
		}

		private boolean hasSignatureValue()
		{
			// The SigningCertificate count is the test: one or more gives true. Without
			// SignedSignatureProperties the policy is null, the call throws, and the result is
			// false.
			boolean hasSV = false;

			try
			{
				SignaturePolicyInfo info = this.document.info;
				if (info != null)
				{
					SignaturePolicy policy = info.policy;
					if (policy.countCommitments() > 0)
						hasSV = true;
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}

			return hasSV;
		}

		/**
		 * Examinamos el hash policy y su URI
		 * 
		 * @return
		 */
		private boolean checkEpes()
		{
			// True whenever the signed properties carry any SignaturePolicyIdentifier, whether or
			// not the policy checks out. The status string is stored on the resolver for
			// getSignerName. Remote verification runs only when the crypto property checkpolicy is
			// exactly "true"; otherwise the status stays policy_not_verified.
			boolean check = false;

			String status = "policy_not_verified";

			try
			{
				SignaturePolicyInfo info = this.document.info;
				if (info != null)
				{
					SignaturePolicy policy = info.policy;

					PolicyResolver pr = policy.getResolver();

					if (pr != null)
					{
						check = true;

						String verifyPolicy = PropertiesManager.getProperty(
								"crypto", "checkpolicy");

						if (verifyPolicy != null && verifyPolicy.equals("true"))
						{
							status = verifyPolicy(pr);
						}

						if (status
								.equals("policy_validated"))
						{
							// These log lines dereference the hash info. If that throws, the catch
							// skips setStatus, but check is already true.
							log.info("XADES.V132: checkXadES_EPES : La pol\u00edtica establecida "
									+ pr.getHash().getInfo().getTitle()
									+ " se ha verificado correctamente");
						}
						else if (status
								.equals("policy_not_verified"))
						{
							log.info("XADES.V132: checkXadES_EPES : La pol\u00edtica establecida "
									+ pr.getHash().getInfo().getTitle()
									+ " no se ha verificado");
						}
						else
						{
							log.error("XADES.V132: checkXadES_EPES : Error la pol\u00edtica establecida "
									+ pr.getHash().getInfo().getTitle()
									+ " no es v\u00e1lida");
						}
						pr.setStatus(status);
					}
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}

			return check;
		}

		/**
		 * Fetches the first policy qualifier with UrlConnector.fetchUrlBytes and loads it as a
		 * signature with trust checking off. It requires signature version 1 and a formatter that
		 * is a XadesVerifier or XadesVerifier2. It then compares the digest extracted by
		 * PolicyDigestReader with the SigPolicyHash DigestValue text as plain strings, so extra
		 * whitespace in that text prevents a match.
		 */
		private static String verifyPolicy(PolicyResolver policy)
		{
			String verification = null;
			String description;
			String publicPolicyUrl;
			byte[] policy2;
			byte[] digestResult;
			String policyDigest;
			AbstractSignatureVerifier verifier;

			// Default outcome: every failure path, exceptions included, returns policy_incorrect.
			// Only an absent qualifier bundle gives policy_not_verified, and only an exact digest
			// match gives policy_validated.
			verification = "policy_incorrect";

			try
			{
				// Runs before the bundle check. A resolver whose hash or certificate is null
				// throws here, and the result stays policy_incorrect even when there are no
				// qualifiers.
				description = policy.getHash().getCertificate()
						.getDigest();

				SignedDocument pr = policy.getHash();
				DocumentBundle doc = pr.getBundle();

				if (doc != null)
				{
					List urls = doc.texts;

					if (urls != null && urls.size() > 0)
					{
						publicPolicyUrl = (String) urls.get(0);
						policy2 = UrlConnector
								.fetchUrlBytes(publicPolicyUrl);

						if (policy2 != null)
						{
							verifier = FormatterFactory.getFormatter(policy2);
							verifier.setTrustCheck(false);
							verifier.loadSignature(policy2);

							// Any version other than 1 leads to policy_incorrect, logged as an
							// integrity failure.
							if (verifier.getSignatureVersion() == 1)
							{
								if (verifier instanceof XadesVerifier
										|| verifier instanceof XadesVerifier2)
								{
									digestResult = verifier.getDigest();
									policyDigest = PolicyDigestReader
											.extractPolicyDigest(digestResult);

									if (policyDigest == null
											|| !policyDigest.equals(description))
									{
										log.error("XADES.V132: checkPolicy : Error, la pol\u00edtica no es correcta, los resumenes no coinciden");
									}
									else
									{
										verification = "policy_validated";
									}
								}
								else
								{
									log.error("XADES.V132: checkPolicy : Error, formato de firma de pol\u00edtica no soportado");
								}
							}
							else
							{
								log.error("XADES.V132: checkPolicy : Error, la pol\u00edtica no es correcta, integridad incorrecta");
							}
						}
						else
						{
							log.error("XADES.V132: checkPolicy : Error, no se ha podido obtener el recurso para calcular el digest");
						}
					}
					else
					{
						log.error("XADES.V132: checkPolicy : Error, no se han podido obtener los recursos para calcular el digest de la pol\u00edtica");
					}
				}
				else
				{
					verification = "policy_not_verified";
				}
			}
			catch (Exception e)
			{
				log.error2("XADES.V132: checkPolicy : Error ", e);
			}

			return verification;
		}

		private boolean hasSignatureTimestamp()
		{
			// True when the unsigned properties held at least one SignatureTimeStamp.
			boolean found = false;

			try
			{
				SignatureDetails details = this.document.details;

				if (details != null)
				{
					SignatureEnvelope j = details.entry;
					if (j != null && j.countSignatures() > 0)
						found = true;
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}

			return found;
		}

		private boolean hasSignatureTimestampAndRefs()
		{
			// Checks only that both CompleteCertificateRefs and CompleteRevocationRefs were
			// parsed; the caller has already passed the timestamp test. Absent unsigned properties
			// make it throw and return false.
			boolean hasSTamp = false;
			try
			{
				SignatureDetails ud = this.document.details;
				SignatureEnvelope j = ud.entry;
				SignatureChunks cr = j.getFooter();
				SignatureRecord rr = j.getHeader();
				if (cr != null && rr != null)
				{
					hasSTamp = true;
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}

			return hasSTamp;
		}

		/**
		 * Besides returning the countBlocks test, sets profile to ES-X1 as a side effect when it
		 * passes.
		 */
		private boolean hasCompleteCertificateRefs()
		{
			boolean hasCR = false;
			try
			{
				SignatureDetails ud = this.document.details;
				SignatureEnvelope j = ud.entry;
				if (j.countBlocks() > 0)
				{
					hasCR = true;
					profile = "ES-X1";
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}

			return hasCR;
		}

		/**
		 * Same pattern using countAttachments, also setting profile to ES-X1 when it passes.
		 */
		private boolean hasCompleteRevocationRefs()
		{
			boolean hasCRR = false;
			try
			{
				SignatureDetails ud = this.document.details;
				SignatureEnvelope j = ud.entry;
				if (j.countAttachments() > 0)
				{
					hasCRR = true;
					profile = "ES-X1";
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}

			return hasCRR;
		}

		/**
		 * Regresa verdadero de haber RevocationValues. Si los hay, los
		 * extraemos y almacenamos con sus referencias correspondientes.
		 * 
		 * @return
		 */
		private boolean analyzeRevocationValues()
		{
			// Runs only when one of the two ES-X1 checks passes. For each CRL reference, a name
			// starting with '#' selects the CRL with that Id: "#crl1" matches Id "crl1". A
			// reference with no name is tested against every CRL, and OCSP references work the
			// same way against OCSP values. A value is kept only if XadesUtils.checkDigest accepts
			// the reference's algorithm and digest for the decoded bytes. Names that do not start
			// with '#' match nothing.
			boolean revocationValuesFound = false;

			boolean checkDigest;

			try
			{
				if (hasCompleteCertificateRefs()
						|| hasCompleteRevocationRefs())
				{
					try
					{
						if (document != null)
						{
							SignatureDetails ud = this.document.details;
							if (ud != null)
							{
								SignatureEnvelope j = ud.entry;
								if (j != null)
								{
									SignatureSet rv = j.getTrailer();
									if (rv != null)
									{

										// Created before any matching, so once analysis reaches
										// this point getRevocationValuesList returns a list even
										// when nothing matched.
										revocationValues = new ArrayList();
										SignatureRecord rr = j.getHeader();

										// With RevocationValues but no CompleteRevocationRefs, rr
										// is null here. The call throws, the inner catch logs it,
										// and the empty list makes the result false.
										if (rr.countReferences() > 0)
										{
											for (int i = 0; i < rr.countReferences(); i++)
											{
												ReferenceEntry et = rr.getReference(i);
												ReferenceEntry ce = et;
												ReferenceEntry url = et;
												if (url.name != null)
												{
													String nameToCompare = null;
													// An empty name makes charAt throw, which ends all
													// remaining matching through the inner catch; values
													// kept so far still count.
													if (url.name.charAt(0) == '#')
													{
														char[] seq = url.name.toCharArray();
														nameToCompare = url.name.substring(1, seq.length);

														for (int k = 0; k < rv.countItems(); k++)
														{
															ItemEntry ent = rv.getItem(k);
															ItemEntry itemEntry = ent;
															if (nameToCompare.equals(ent.id))
															{
																// Needs a DigestAlgAndValue on the reference.
																// Otherwise ce.certificate is null, the call throws,
																// and matching ends.
																checkDigest = XadesUtils.checkDigest(ce.certificate.getDigest(), BinaryUtil.decodeBase64(ent.value), ce.certificate.getContent());
																if (!checkDigest)
																{
																}
																else
																{
																	revocationValues.add(parseCrl(ent.value));
																}
															}
														}
													}
												}
												else
												{
													for (int k = 0; k < rv.countItems(); k++)
													{
														ItemEntry ent = rv.getItem(k);
														ItemEntry itemEntry = ent;
														checkDigest = XadesUtils.checkDigest(ce.certificate.getDigest(), BinaryUtil.decodeBase64(ent.value), ce.certificate.getContent());
														if (!checkDigest)
														{
														}
														else
														{
															revocationValues.add(parseCrl(ent.value));
														}
													}
												}
											}
										}

										if (rr.countAttributes() > 0)
										{

											for (int i = 0; i < rr.countAttributes(); i++)
											{
												AttributeEntry et = rr.getAttribute(i);
												AttributeEntry ce = et;
												AttributeEntry url = et;
												if (url.value != null)
												{
													String nameToCompare = null;
													if (url.value.charAt(0) == '#')
													{
														char[] seq = url.value.toCharArray();
														nameToCompare = url.value.substring(1, seq.length);

														for (int k = 0; k < rv.countProperties(); k++)
														{
															PropertyEntry ent = rv.getProperty(k);
															PropertyEntry itemEntry = ent;
															if (nameToCompare.equals(ent.name))
															{
																checkDigest = XadesUtils.checkDigest(ce.certificate.getDigest(), BinaryUtil.decodeBase64(ent.value), ce.certificate.getContent());
																if (!checkDigest)
																{
																}
																else
																{
																	OCSPResp ocspResp = null;
																	// A full OCSPResponse is tried first. When that
																	// yields null, the same text is decoded as a
																	// BasicOCSPResponse instead.
																	ocspResp = parseOcsp(ent.value);
																	if (ocspResp != null)
																	{
																		revocationValues.add(ocspResp);
																	}
																	else
																	{
																		BasicOCSPResp basicOcspResp = null;
																		basicOcspResp = parseBasicOcsp(ent.value);
																		revocationValues.add(basicOcspResp);
																	}

																}
															}
														}
													}
												}
												else
												{
													for (int k = 0; k < rv.countProperties(); k++)
													{
														PropertyEntry ent = rv.getProperty(k);
														PropertyEntry itemEntry = ent;
														checkDigest = XadesUtils.checkDigest(ce.certificate.getDigest(), BinaryUtil.decodeBase64(ent.value), ce.certificate.getContent());
														if (!checkDigest)
														{
														}
														else
														{
															OCSPResp ocspResp = null;
															ocspResp = parseOcsp(ent.value);
															if (ocspResp != null)
															{
																revocationValues.add(ocspResp);
															}
															else
															{
																BasicOCSPResp basicOcspResp = null;
																basicOcspResp = parseBasicOcsp(ent.value);
																revocationValues.add(basicOcspResp);
															}
														}
													}
												}
											}

										}

										// other revocation references are not processed
										if (rr.countNotes() > 0)
										{
										}

									}
									else
									{
										log.debug("XADES.V132: analizeRevocationValues : No hay valores de revocaci\u00f3n para analizar");

									}
								}
								else
								{
									log.debug("XADES.V132: analizeRevocationValues : No hay unsignedSignatureProperties para analizar");
								}
							}
							else
							{
								log.debug("XADES.V132: analizeRevocationValues : No hay unsignedProperties para analizar");
							}
						}
					}
					catch (Exception e)
					{
						log.error2("", e);
					}
					// Evaluated even after the inner catch, so values matched before a failure
					// still rate the profile ES-XL.
					revocationValuesFound = !(revocationValues == null || revocationValues.size() == 0);
				}
			}
			catch (Exception e)
			{
				log.error2("", e);
			}

			return revocationValuesFound;
		}

		/**
		 * Decodes the base64 text and builds the CRL with the factory from
		 * CertTools.getCertificateFactory; returns null on any failure.
		 */
		private static X509CRL parseCrl(String value)
		{
			X509CRL crl = null;
			try
			{
				CertificateFactory cf = CertTools.getCertificateFactory();
				crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(BinaryUtil.decodeBase64(value)));
				log.debug("XADES.V132: Generamos la crl");
			}
			catch (Exception e)
			{
				log.debug("XADES.V132: Error al generar la crl");
				log.error2("", e);
			}
			return crl;
		}

		/**
		 * Reads one ASN.1 object, which must be a sequence for the cast, and wraps it as a
		 * BouncyCastle BasicOCSPResp; returns null on any failure.
		 */
		private static BasicOCSPResp parseBasicOcsp(String value)
		{
			BasicOCSPResp ocsp = null;
			try
			{
				ASN1InputStream stream = new ASN1InputStream(
						new ByteArrayInputStream(BinaryUtil.decodeBase64(value)));
				BasicOCSPResponse obj = BasicOCSPResponse.getInstance((ASN1Sequence) stream.readObject());
				ocsp = new BasicOCSPResp(obj);
				log.debug("XADES.V132: Generamos la respuesta OCSPBasicResp");
			}
			catch (Exception e)
			{
				log.debug("XADES.V132: Error al generar la respuesta ocsp");
				log.error2("", e);
			}
			return ocsp;
		}

		/**
		 * Any parse failure returns null, which makes the caller retry the same text with
		 * parseBasicOcsp.
		 */
		private static OCSPResp parseOcsp(String value)
		{
			OCSPResp ocspResp = null;
			try
			{
				ocspResp = new OCSPResp(BinaryUtil.decodeBase64(value));
			}
			catch (Exception e)
			{
				log.debug("XADES.V132: Error al generar la respuesta ocsp");
				log.error2("", e);
			}
			return ocspResp;
		}

		/*
		 * DATA ACCESS FACADE
		 */
		@Override
		public final ArrayList getRevocationValuesList()
		{
			// Null until analyzeRevocationValues reaches RevocationValues; handed to
			// getAttributes3 without copying.
			return revocationValues;
		}

		@Override
		public final Date getSigningTime()
		{
			return signingTime;
		}

		@Override
		public final String[] getPolicyIds()
		{
			return policyIds;
		}

		@Override
		public final boolean isValid()
		{
			return valid;
		}

		@Override
		public final String getProfile()
		{
			return profile;
		}

		@Override
		public final String getSignatureType()
		{
			return signatureType;
		}

		@Override
		public final String getCity()
		{
			return city;
		}

		@Override
		public final String getStateOrProvince()
		{
			return stateOrProvince;
		}

		@Override
		public final String getPostalCode()
		{
			return postalCode;
		}

		@Override
		public final String getCountry()
		{
			return country;
		}
	}
}
