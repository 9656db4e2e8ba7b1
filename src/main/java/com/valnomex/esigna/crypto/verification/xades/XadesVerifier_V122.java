/*
 * Reads the XAdES 1.2.2 qualifying properties of one XML signature into a tree of definition
 * objects, then grades the signature's profile from that tree. The constructor finds
 * QualifyingProperties, and buildDefinition descends through the signed and unsigned properties by
 * way of the build methods. A VerificationInfo then derives the signing time, the data object
 * descriptions, the base and advanced profile, the production place and the decoded revocation
 * values, and attaches itself to the tree through setInfo. Most public getters read that attached
 * info or the parsed definitions, while the time-stamp getters search the DOM again with XPath and
 * tag-name lookups. Nearly every builder catches and logs its own exceptions and returns what it
 * had filled so far, so malformed input yields partial definitions rather than an exception for
 * the caller.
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
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.CommitmentTypeIndicationDefinition;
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
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RefsOnlyTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.RevocationValuesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SigAndRefsTimeStampDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SignatureTimeStampDefinition;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.util.PolicyUtils;
import com.valnomex.esigna.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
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
 * One instance wraps one signature element, and all parsing happens in the constructor. After
 * construction the definition tree and its VerificationInfo are fixed; only the file-name fields
 * and the XPath cache change. Getters that depend on the tree return null, false, empty values or
 * the literal profile XMLDSIG when no QualifyingProperties element was found.
 */
public class XadesVerifier_V122 implements XadesVerifier {

    private static final LogToolbox log = LogToolbox.createLogInstance(XadesVerifier_V122.class.getName());
    // Nodo de la firma
    private Node signatureNode;
    /**
     * Shared by the three time-stamp getters, which evaluate their XPath expressions with
     * signatureNode or the located QualifyingProperties as the context node.
     */
    private CachedXPathAPI xpathApi = new CachedXPathAPI();
    /**
     * An empty string here means "not parsed yet". getOriginalFileName and getOriginalExtension
     * call parseDataObjectName only while both fields are empty, so a description that yields two
     * empty values is parsed again on every call.
     */
    private String originalFileName = "";
    private String originalExtension = "";
    // Definicion Xades
    private XadesDefinition xadesDefinition;
    /**
     * Only findQualifyingProperties uses these prefixes, and it compares node names as text: an
     * objectPrefix of ds matches an element named ds:Object. A null prefix produces the text
     * null:Object, so in that case only the unprefixed alternative can match.
     */
    private String objectPrefix = null;
    private String qualifyingPrefix = null;

    /**
     * Stores the inputs, then parses. The first QualifyingProperties found in the XAdES 1.2.2
     * namespace is used; a search by the plain, unprefixed tag name runs only when none exists
     * there. Both searches cover all descendants, so the first match in document order wins. When
     * neither search finds anything, xadesDefinition stays null, and every getter that needs it
     * falls back to its default.
     */
    public XadesVerifier_V122(String objectPrefix, String qualifyingPrefix, Node signature) {

        log.debug("Inicializamos verificacion XadES-v1.2.2");

        this.signatureNode = signature;

        this.objectPrefix = objectPrefix;
        this.qualifyingPrefix = qualifyingPrefix;

        try {

            NodeList list = null;

            if ((list = ((Element) signatureNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "QualifyingProperties")) != null &&
                list.getLength() > 0) {

                xadesDefinition = buildDefinition(list.item(0));

                // The VerificationInfo is not held in a field. analizeXadesDefinition stores it on
                // the definition through setInfo, and the getters reach it as
                // xadesDefinition.getInfo().
                VerificationInfo info = new VerificationInfo();

                info.analizeXadesDefinition(xadesDefinition);
            }
            else {

                // getElementsByTagName compares the qualified tag name, so this fallback matches
                // only elements written without a prefix, whatever namespace they are in. An
                // element written as xades:QualifyingProperties in another namespace is not
                // matched here; a bare QualifyingProperties is.
                list = ((Element) signatureNode).getElementsByTagName("QualifyingProperties");

                if (list != null && list.getLength() > 0) {

                    xadesDefinition = buildDefinition(list.item(0));

                    VerificationInfo info = new VerificationInfo();

                    info.analizeXadesDefinition(xadesDefinition);
                }
            }
        }
        catch (Exception e) {

            // Any failure is only logged, for example a ClassCastException when the given node is
            // not an Element. The object is still created and behaves as if the signature had no
            // qualifying properties.
            log.errorWithTrace("", e);
        }
    }

    /**
     * Returns a new XadesDefinition with its signed and unsigned parts filled in when they are
     * present. For each part the namespaced lookup is tried first, and the unprefixed tag name
     * only when that finds nothing; only the first match is built. A part absent from the XML
     * leaves its setter uncalled. VerificationInfo then treats the signature as having no signing
     * certificate, or no unsigned properties.
     */
    private XadesDefinition buildDefinition(Node xadesNode) {

        XadesDefinition xadesDefinition = null;
        NodeList base = null;

        SignedPropertiesDefinition signedProperties = null;
        UnsignedPropertiesDefinition unsignedProperties = null;

        try {

            // Created before any lookup, so an exception in a later step still returns this object
            // with whatever parts were set before it.
            xadesDefinition = new XadesDefinition();

            // SignedProperties
            if ((base = ((Element) xadesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignedProperties")) != null &&
                base.getLength() > 0) {

                signedProperties = buildSignedProperties(base.item(0));

                xadesDefinition.setSignedProperties(signedProperties);
            }
            else if ((base = ((Element) xadesNode).getElementsByTagName("SignedProperties")) != null && base.getLength() > 0) {

                signedProperties = buildSignedProperties(base.item(0));

                xadesDefinition.setSignedProperties(signedProperties);
            }

            // UnsignedProperties
            if ((base = ((Element) xadesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "UnsignedProperties")) != null &&
                base.getLength() > 0) {

                unsignedProperties = buildUnsignedProperties(base.item(0));

                xadesDefinition.setUnsignedProperties(unsignedProperties);
            }
            else if ((base = ((Element) xadesNode).getElementsByTagName("UnsignedProperties")) != null && base.getLength() > 0) {

                unsignedProperties = buildUnsignedProperties(base.item(0));

                xadesDefinition.setUnsignedProperties(unsignedProperties);
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return xadesDefinition;
    }

    /**
     * Builds SignedSignatureProperties and SignedDataObjectProperties with the same
     * namespaced-then-unprefixed lookup as buildDefinition, reading only the first element of each
     * kind. The returned object exists even when both children are missing.
     */
    private SignedPropertiesDefinition buildSignedProperties(Node signedPropertiesNode) {

        SignedPropertiesDefinition signedProperties = null;
        NodeList base = null;

        SignedSignaturePropertiesDefinition signedSignature = null;
        SignedDataObjectPropertiesDefinition signedDataObject = null;

        try {

            signedProperties = new SignedPropertiesDefinition();

            // SIGNED SIGNATURE PROPERTIES
            if ((base = ((Element) signedPropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignedSignatureProperties")) != null &&
                base.getLength() > 0) {

                signedSignature = buildSignedSignatureProperties(base.item(0));

                signedProperties.setSignedSignaturePropertiesDefinition(signedSignature);
            }
            else if ((base = ((Element) signedPropertiesNode).getElementsByTagName("SignedSignatureProperties")) != null &&
                base.getLength() > 0) {

                signedSignature = buildSignedSignatureProperties(base.item(0));

                signedProperties.setSignedSignaturePropertiesDefinition(signedSignature);
            }

            // SIGNED DATA OBJECT PROPERTIES
            if ((base = ((Element) signedPropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignedDataObjectProperties")) != null &&
                base.getLength() > 0) {

                signedDataObject = buildSignedDataObjectProperties(base.item(0));

                signedProperties.setSignedDataObjectPropertiesDefinition(signedDataObject);
            }
            else if ((base = ((Element) signedPropertiesNode).getElementsByTagName("SignedDataObjectProperties")) != null &&
                base.getLength() > 0) {

                signedDataObject = buildSignedDataObjectProperties(base.item(0));

                signedProperties.setSignedDataObjectPropertiesDefinition(signedDataObject);
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return signedProperties;
    }

    /**
     * Reads, in order, SigningTime, every SigningCertificate, then the first
     * SignaturePolicyIdentifier, SignatureProductionPlace and SignerRole. One try block covers all
     * steps, so an exception in an early step ends the method and returns the object with only the
     * earlier steps filled in. Two examples are an unparseable SigningTime and a
     * SigningCertificate that lacks one of its required children. Only SigningTime has an
     * unprefixed-name fallback; the other elements must be in the XAdES 1.2.2 namespace.
     */
    private SignedSignaturePropertiesDefinition buildSignedSignatureProperties(Node signedSignaturePropertiesNode) {

        SignedSignaturePropertiesDefinition signedSignatureProp = null;
        NodeList base = null;
        Node aux = null;
        Date signingTime = null;
        String dateAux = null;
        String digestAux = null;

        // DEFINICIONES SIGNINGCERTIFICATE
        NodeList lista = null;
        SigningCertificateDefinition signingCertificateDefinition = null;

        // POLICY IDENTIFIER
        SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition = null;

        // PRODUCTION PLACE
        SignatureProductionPlaceDefinition signatureProductionPlaceDefinition = null;

        // SIGNERROLE
        SignerRoleDefinition signerRoleDefinition = null;

        try {

            signedSignatureProp = new SignedSignaturePropertiesDefinition();
            // Falls back to the unprefixed name when the namespaced list is empty. After this,
            // base holds whichever list was found, which may be empty.
            if ((base = ((Element) signedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SigningTime")) == null ||
                base.getLength() == 0) {

                base = ((Element) signedSignaturePropertiesNode).getElementsByTagName("SigningTime");
            }

            // Existe el nodo en el xml ?
            if (base != null && base.getLength() > 0) {

                aux = base.item(0);

                // Obtenemos el valor del nodo SigningTime
                dateAux = aux.getTextContent();

                // DatatypeConverter turns the lexical XML Schema value into a Calendar; malformed
                // text throws IllegalArgumentException, which the catch at the end of the method
                // handles. The Date form is what VerificationInfo.loadSigningInfo later copies
                // into the value that getSigningTime returns.
                Calendar cal = DatatypeConverter.parseTime(dateAux);

                signingTime = cal.getTime();
                // solo se mostrara el texto
                signedSignatureProp.setSigningTime(dateAux);
                // Se hace un tratamiento con la fecha para las consultas
                signedSignatureProp.setSigningTimeDate(signingTime);
            }

            // SigingCertificates
            lista = ((Element) signedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SigningCertificate");

            // Adds one definition per SigningCertificate element. Each child lookup below searches
            // the whole subtree and takes item(0). So when a SigningCertificate lists several Cert
            // entries, for example the signer's and two issuers', the single definition added
            // carries only the first Cert's digest, issuer name and serial number.
            for (int i = 0; i < lista.getLength(); i++) {

                aux = lista.item(i);

                signingCertificateDefinition = new SigningCertificateDefinition();

                // CUSTODIA
                if (aux.getAttributes().getNamedItem("uri") != null) {

                    signingCertificateDefinition.setUri(aux.getAttributes().getNamedItem("uri").getNodeValue());
                }

                // DigestMethod
                base = ((Element) aux).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
                // DigestMethod, DigestValue, X509IssuerName and X509SerialNumber are all required
                // here. A missing element makes item(0) null, and a DigestMethod without Algorithm
                // makes getNamedItem return null. Either way the dereference throws and the rest
                // of the method is skipped. Empty values are accepted but not stored.
                digestAux = base.item(0).getAttributes().getNamedItem("Algorithm").getNodeValue();

                if (digestAux != null && !digestAux.equals("")) {

                    signingCertificateDefinition.setDigestMethod(digestAux);
                }

                // DigestValue
                base = ((Element) aux).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
                digestAux = base.item(0).getTextContent();

                if (digestAux != null && !digestAux.equals("")) {

                    signingCertificateDefinition.setDigestValue(digestAux);
                }

                // X509IssuerName
                base = ((Element) aux).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName");
                digestAux = base.item(0).getTextContent();

                if (digestAux != null && !digestAux.equals("")) {

                    signingCertificateDefinition.setX509IssuerName(digestAux);
                }

                // X509SerialNumber
                base = ((Element) aux).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber");
                digestAux = base.item(0).getTextContent();

                if (digestAux != null && !digestAux.equals("")) {

                    signingCertificateDefinition.setX509SerialNumber(digestAux);
                }

                // Added only after all four children were read, so a SigningCertificate that fails
                // part way is neither added nor counted by hasSigningCertificate.
                signedSignatureProp.addSigningCertificateDefinition(signingCertificateDefinition);
            }

            // POLICY IDENTIFIER
            if ((base = ((Element) signedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyIdentifier")) != null &&
                base.getLength() > 0) {

                // buildSignaturePolicyIdentifier returns a definition even for an empty or implied
                // policy element. checkSignaturePolicy treats any non-null definition stored here
                // as an EPES signature.
                signaturePolicyIdentifierDefinition = buildSignaturePolicyIdentifier(base.item(0));

                signedSignatureProp.setSignaturePolicyIdentifier(signaturePolicyIdentifierDefinition);
            }

            // Signature Production place
            if ((base = ((Element) signedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignatureProductionPlace")) != null &&
                base.getLength() > 0) {

                signatureProductionPlaceDefinition = buildSignatureProductionPlace(base.item(0));

                signedSignatureProp.setSignatureProductionPlace(signatureProductionPlaceDefinition);
            }

            // Signer Role
            if ((base = ((Element) signedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignerRole")) != null &&
                base.getLength() > 0) {

                signerRoleDefinition = buildSignerRole(base.item(0));

                signedSignatureProp.setSignerRole(signerRoleDefinition);
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return signedSignatureProp;
    }

    /**
     * Collects claimed roles from every ClaimedRole beneath the SignerRole node. The method is
     * static and does not touch instance state.
     */
    private static SignerRoleDefinition buildSignerRole(Node signerRoleNode) {

        SignerRoleDefinition signerRoleDefinition = null;
        NodeList base = null;
        Node auxNode = null;
        Node auxNode_ = null;
        String auxString = null;

        try {

            signerRoleDefinition = new SignerRoleDefinition();

            base = ((Element) signerRoleNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ClaimedRole");

            for (int i = 0; i < base.getLength(); i++) {

                auxNode = base.item(i);

                // When a ClaimedRole has attributes, the value of the first one in the attribute
                // map is added as a role before the text. A ClaimedRole with an Id attribute and
                // the text Director therefore yields two entries: the Id value, then Director. The
                // DOM does not define attribute order in a NamedNodeMap, so with several
                // attributes the parser decides which one is chosen.
                if (auxNode.getAttributes().getLength() > 0) {

                    auxNode_ = auxNode.getAttributes().item(0);
                    auxString = auxNode_.getNodeValue();
                    signerRoleDefinition.addClaimedRole(auxString);
                }

                // getTextContent joins all descendant text, including whitespace between child
                // elements, so a role wrapped in child elements still counts as non-empty. Only
                // text that is exactly empty is skipped.
                auxString = auxNode.getTextContent();

                if (auxString != null && !auxString.equals("")) {

                    signerRoleDefinition.addClaimedRole(auxString);
                }
            }

            base = ((Element) signerRoleNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CertifiedRole");

            for (int i = 0; i < base.getLength(); i++) {}
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return signerRoleDefinition;
    }

    /**
     * Copies the text of the first City, StateOrProvince, PostalCode and CountryName found beneath
     * the node, and leaves absent ones unset. VerificationInfo.analyzeSignatureProductionPlace
     * later copies these four values for the public getters.
     */
    private static SignatureProductionPlaceDefinition buildSignatureProductionPlace(Node signatureProductionPlaceNode) {

        SignatureProductionPlaceDefinition signatureProductionPlaceDefinition = null;
        NodeList base = null;

        try {

            signatureProductionPlaceDefinition = new SignatureProductionPlaceDefinition();

            base = ((Element) signatureProductionPlaceNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "City");
            if (base != null && base.getLength() > 0) {

                signatureProductionPlaceDefinition.setCity(base.item(0).getTextContent());
            }

            base = ((Element) signatureProductionPlaceNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "StateOrProvince");
            if (base != null && base.getLength() > 0) {

                signatureProductionPlaceDefinition.setStateOrProvince(base.item(0).getTextContent());
            }

            base = ((Element) signatureProductionPlaceNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "PostalCode");
            if (base != null && base.getLength() > 0) {

                signatureProductionPlaceDefinition.setPostalCode(base.item(0).getTextContent());
            }

            base = ((Element) signatureProductionPlaceNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CountryName");
            if (base != null && base.getLength() > 0) {

                signatureProductionPlaceDefinition.setCountryName(base.item(0).getTextContent());
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return signatureProductionPlaceDefinition;
    }

    /**
     * An explicit SignaturePolicyId is used only when it exists and has at least one child node; a
     * whitespace text node also counts. Otherwise a SignaturePolicyImplied element marks the
     * policy as implied. When neither applies, an empty definition is returned, which
     * checkSignaturePolicy still counts as a policy. The SignaturePolicyId definition is attached
     * only after all its parts are read, so an exception part way leaves the returned definition
     * without it.
     */
    private SignaturePolicyIdentifierDefinition buildSignaturePolicyIdentifier(Node signaturePolicyIdentifierNode) {

        SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition = null;
        NodeList base = null;
        NodeList base_ = null;

        Node aux = null;
        Node aux_ = null;

        SignaturePolicyIdDefinition signaturePolicyIdDefinition = null;
        SigPolicyIdDefinition sigPolicyIdDefinition = null;
        TransformsDefinition transformsDefinition = null;
        DigestDefinition digestDefinition = null;
        SigPolicyQualifiersDefinition sigPolicyQualifiersDefinition = null;
        List<String> sigPolicyQualifiersDefinitionValues = null;

        try {

            signaturePolicyIdentifierDefinition = new SignaturePolicyIdentifierDefinition();

            // SignaturePolicyId
            base = ((Element) signaturePolicyIdentifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyId");
            // item(0) on an empty list returns null, which the check below handles. The implied
            // list is fetched now but consulted only when no usable SignaturePolicyId exists.
            aux = base.item(0);
            base_ = ((Element) signaturePolicyIdentifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyImplied");

            // SignaturePolicyId
            if (aux != null && aux.getChildNodes().getLength() > 0) {

                signaturePolicyIdDefinition = new SignaturePolicyIdDefinition();

                // SigPolicyId
                if ((base = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyId")) != null &&
                    base.getLength() > 0) {

                    aux_ = base.item(0);

                    sigPolicyIdDefinition = buildSigPolicyId(aux_);

                    signaturePolicyIdDefinition.setSigPolicyId(sigPolicyIdDefinition);
                }
                else {

                    log.error("No se ha encontrado el nodo SigPolicyId");
                }

                // Transforms
                base = ((Element) aux).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Transforms");

                // Every ds:Transforms beneath SignaturePolicyId is added in document order. A
                // Transforms without an Algorithm attribute still adds a definition, but one with
                // no values, as buildTransforms explains.
                for (int i = 0; i < base.getLength(); i++) {

                    aux_ = base.item(i);

                    transformsDefinition = buildTransforms(aux_);

                    signaturePolicyIdDefinition.addTransforms(transformsDefinition);
                }

                // SigPolicyHash
                if ((base = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyHash")) != null &&
                    base.getLength() > 0) {

                    aux_ = base.item(0);

                    digestDefinition = buildSigPolicyHash(aux_);

                    signaturePolicyIdDefinition.setSigPolicyHash(digestDefinition);
                }
                else {

                    log.error("No se ha encontrado el nodo SigPolicyHash");
                }

                // SigPolicyQualifiers
                if ((base = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifiers")) != null &&
                    base.getLength() > 0) {

                    aux_ = base.item(0);

                    sigPolicyQualifiersDefinitionValues = buildSigPolicyQualifiers(aux_);

                    // The qualifier strings go into the holder object that the SignaturePolicyId
                    // definition already exposes, not into a new one. getPolicyQualifiers and
                    // validatePolicy read them back through the same getter.
                    sigPolicyQualifiersDefinition = signaturePolicyIdDefinition.getSigPolicyQualifiers();
                    sigPolicyQualifiersDefinition.setSigPolicyQualifiers(sigPolicyQualifiersDefinitionValues);
                }

                signaturePolicyIdentifierDefinition.setSignaturePolicyId(signaturePolicyIdDefinition);
            }
            else if (base_ != null && base_.getLength() > 0) {

                // Reached only when SignaturePolicyId is absent or has no child nodes. When
                // SignaturePolicyId is present and populated, a SignaturePolicyImplied beside it
                // is ignored.
                signaturePolicyIdentifierDefinition.setSignaturePolicyImplied(true);
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return signaturePolicyIdentifierDefinition;
    }

    /**
     * Records one Algorithm and every ds:XPath text beneath the node it is given. The Algorithm
     * attribute is read from that node itself. When the node lacks one, getNamedItem returns null,
     * the dereference throws, and the definition comes back without algorithm or XPath values.
     */
    private static TransformsDefinition buildTransforms(Node transformsNode) {

        TransformsDefinition trans = null;
        NodeList list = null;

        String valor = null;

        try {

            trans = new TransformsDefinition();

            valor = transformsNode.getAttributes().getNamedItem("Algorithm").getNodeValue();
            trans.setAlgorithm(valor);

            list = ((Element) transformsNode).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "XPath");

            // XPath texts are added in document order from all descendants, so several Transform
            // children feed one list.
            for (int i = 0; i < list.getLength(); i++) {

                valor = list.item(i).getTextContent();
                trans.addXpath(valor);
            }
        }
        catch (Exception e) {
            log.errorWithTrace("Error en buildTransforms", e);
        }

        return trans;
    }

    /**
     * Returns one string per SigPolicyQualifier in document order, or an empty list when there is
     * none. Each entry is the qualifier's whole text content, including any whitespace around
     * nested elements. validatePolicy treats the first entry as the location from which it fetches
     * the policy document.
     */
    private static List<String> buildSigPolicyQualifiers(Node sigPolicyQualifiersNode) {

        List<String> sigPolicyQualifiers = null;
        NodeList list = null;

        String valor = null;

        try {

            sigPolicyQualifiers = new ArrayList<>();

            list = ((Element) sigPolicyQualifiersNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifier");

            for (int i = 0; i < list.getLength(); i++) {

                valor = list.item(i).getTextContent();
                sigPolicyQualifiers.add(valor);
            }
        }
        catch (Exception e) {
            log.errorWithTrace("Error en buildTransforms", e);
        }

        return sigPolicyQualifiers;
    }

    /**
     * Fills the policy identifier from the first Identifier and the first Description beneath the
     * node, and adds one entry per DocumentationReferences element. Each entry is that element's
     * complete text, so several DocumentationReference children inside one DocumentationReferences
     * end up joined in a single string.
     */
    private static SigPolicyIdDefinition buildSigPolicyId(Node sigPolicyIdNode) {

        SigPolicyIdDefinition sigPolicyIdDefinition = null;
        NodeList list = null;
        String valor = null;
        try {

            sigPolicyIdDefinition = new SigPolicyIdDefinition();

            // Identifier
            if ((list = ((Element) sigPolicyIdNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Identifier")) != null &&
                list.getLength() > 0) {

                valor = list.item(0).getTextContent();
                sigPolicyIdDefinition.setIdentifier(valor);
            }

            // Description
            if ((list = ((Element) sigPolicyIdNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Description")) != null &&
                list.getLength() > 0) {

                valor = list.item(0).getTextContent();
                sigPolicyIdDefinition.setDescription(valor);
            }

            // DocumentationReferences
            list = ((Element) sigPolicyIdNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReferences");

            // Every DocumentationReferences element anywhere beneath SigPolicyId adds one entry,
            // in document order.
            for (int i = 0; i < list.getLength(); i++) {

                valor = list.item(i).getTextContent();
                sigPolicyIdDefinition.addDocumentationReference(valor);
            }
        }
        catch (Exception e) {
            log.errorWithTrace("Error en buildSigPolicyIdDefinition", e);
        }

        return sigPolicyIdDefinition;
    }

    /**
     * SigPolicyHash has the same ds:DigestMethod and ds:DigestValue layout as the other digest
     * containers, so buildDigest reads it. validatePolicy later compares the DigestValue text
     * stored here against the digest it computes.
     */
    private DigestDefinition buildSigPolicyHash(Node sigPolicyHashNode) {

        DigestDefinition digestDefinition = null;

        try {

            digestDefinition = buildDigest(sigPolicyHashNode);
        }
        catch (Exception e) {

            log.errorWithTrace("Error en buildSigPolicyHash", e);
        }

        return digestDefinition;
    }

    /**
     * Shared reader for SigPolicyHash, CertDigest and DigestAlgAndValue nodes; it takes the first
     * ds:DigestMethod and the first ds:DigestValue in the subtree. A missing DigestMethod element
     * or Algorithm attribute throws before DigestValue is read, leaving an empty definition. An
     * empty algorithm or digest text is only logged at debug level, and that field stays unset.
     * analyzeRevocationValues passes the stored value and algorithm to XMLDSigUtils.checkDigest.
     */
    private static DigestDefinition buildDigest(Node digestNode) {

        DigestDefinition digestDefinition = null;
        NodeList base = null;
        Node auxNode = null;
        String auxValue = null;

        try {

            digestDefinition = new DigestDefinition();

            // DigestMethod
            base = ((Element) digestNode).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
            auxNode = base.item(0);
            auxValue = auxNode.getAttributes().getNamedItem("Algorithm").getNodeValue();

            // The algorithm and the value are checked independently, so an empty Algorithm still
            // lets DigestValue be stored.
            if (auxValue != null && !auxValue.equals("")) {

                digestDefinition.setAlgorithm(auxValue);
            }
            else {

                log.debug("XadesVerifier ERROR : Es obligatorio declarar el algoritmo con el que se ha generado el digest");
            }

            // DigestValue
            base = ((Element) digestNode).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
            auxNode = base.item(0);
            auxValue = auxNode.getTextContent();

            if (auxValue != null && !auxValue.equals("")) {

                digestDefinition.setDigestValue(auxValue);
            }
            else {

                log.debug("XadesVerifier ERROR : Es obligatorio declarar el digest del certificado");
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return digestDefinition;
    }

    /**
     * Collects DataObjectFormat, CommitmentTypeIndication and AllDataObjectsTimeStamp entries in
     * document order. Only DataObjectFormat has an unprefixed-name fallback, used when the
     * namespaced search returns an empty list. The order matters later: loadSigningInfo copies the
     * descriptions in this order, and parseDataObjectName derives the file name from the first
     * one.
     */
    private SignedDataObjectPropertiesDefinition buildSignedDataObjectProperties(Node signedDataObjectPropertiesNode) {

        SignedDataObjectPropertiesDefinition signedDataObjectPropertiesDefinition = null;
        NodeList base = null;

        DataObjectFormatDefinition dataObjectFormatDefinition = null;
        CommitmentTypeIndicationDefinition commitmentTypeIndicationDefinition = null;
        AllDataObjectsTimeStampDefinition allDataObjectsTimeStampDefinition = null;

        try {

            signedDataObjectPropertiesDefinition = new SignedDataObjectPropertiesDefinition();

            // DataObjectFormat
            if ((base = ((Element) signedDataObjectPropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "DataObjectFormat")) != null &&
                base.getLength() == 0) {

                base = ((Element) signedDataObjectPropertiesNode).getElementsByTagName("DataObjectFormat");
            }

            // Each format is added even if buildDataObjectFormat failed part way, for example on a
            // missing ObjectReference attribute. The list length therefore equals the number of
            // DataObjectFormat elements found.
            for (int i = 0; i < base.getLength(); i++) {

                // Construye la definicion
                dataObjectFormatDefinition = buildDataObjectFormat(base.item(i));
                // Añade la definicion
                signedDataObjectPropertiesDefinition.addDataObjectFormat(dataObjectFormatDefinition);
            }

            // CommitmentTypeIndication
            base = ((Element) signedDataObjectPropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeIndication");

            // CommitmentTypeIndication and AllDataObjectsTimeStamp are searched only in the XAdES
            // 1.2.2 namespace, with no unprefixed fallback.
            for (int i = 0; i < base.getLength(); i++) {

                commitmentTypeIndicationDefinition = buildCommitmentTypeIndication(base.item(i));

                signedDataObjectPropertiesDefinition.addCommitmentTypeIndicationDefinition(commitmentTypeIndicationDefinition);
            }

            // AllDataObjectsTimeStamp
            base = ((Element) signedDataObjectPropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "AllDataObjectsTimeStamp");

            for (int i = 0; i < base.getLength(); i++) {

                allDataObjectsTimeStampDefinition = buildAllDataObjectsTimeStamp(base.item(i));

                signedDataObjectPropertiesDefinition.addAllDataObjectsTimeStampDefinition(allDataObjectsTimeStampDefinition);
            }

            // IndividualDataObjectsTimeStamp
            base = ((Element) signedDataObjectPropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "IndividualDataObjectsTimeStamp");

            for (int i = 0; i < base.getLength(); i++) {

                // Aun no soportado
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return signedDataObjectPropertiesDefinition;
    }

    /**
     * Reads ObjectReference first, and it is required: without it getNamedItem returns null and
     * the exception ends the method with nothing else filled in. Description, ObjectIdentifier,
     * MimeType and Encoding are then each taken from the first matching descendant. Because the
     * search covers all descendants, a format with no Description of its own can pick up the
     * Description inside its ObjectIdentifier. That inner text then becomes the format's
     * description, and so the candidate file name.
     */
    private static DataObjectFormatDefinition buildDataObjectFormat(Node dataObjectFormatNode) {

        DataObjectFormatDefinition dataObjectFormatDefinition = null;
        NodeList base = null;

        Node aux = null;
        String auxString = null;

        ObjectIdentifierDefinition objectIdentifierDefinition = null;

        try {

            dataObjectFormatDefinition = new DataObjectFormatDefinition("http://uri.etsi.org/01903/v1.2.2#");

            // ObjectReference
            auxString = dataObjectFormatNode.getAttributes().getNamedItem("ObjectReference").getTextContent();

            if (auxString != null && !auxString.equals("")) {

                dataObjectFormatDefinition.setObjectReference(auxString);
            }

            // Description
            if ((base = ((Element) dataObjectFormatNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Description")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);
                dataObjectFormatDefinition.setDescription(aux.getTextContent());
            }

            // Object Identifier
            if ((base = ((Element) dataObjectFormatNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ObjectIdentifier")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);
                // buildObjectIdentifier lets its exceptions propagate. An ObjectIdentifier without
                // an Identifier therefore aborts this method here, and MimeType and Encoding are
                // not read.
                objectIdentifierDefinition = buildObjectIdentifier(aux);
                dataObjectFormatDefinition.setObjectIdentifier(objectIdentifierDefinition);
            }

            // MimeType
            if ((base = ((Element) dataObjectFormatNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "MimeType")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);
                dataObjectFormatDefinition.setMimeType(aux.getTextContent());
            }

            // Encoding
            if ((base = ((Element) dataObjectFormatNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Encoding")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);
                dataObjectFormatDefinition.setEncoding(aux.getTextContent());
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return dataObjectFormatDefinition;
    }

    // Construye el ObjectIdentifier de un DataObjectFormat; los errores se propagan al llamante
    private static ObjectIdentifierDefinition buildObjectIdentifier(Node objectIdentifierNode) {

        // Identifier is mandatory. When it is missing, item(0) is null and the next use throws a
        // NullPointerException to the caller. The optional Qualifier attribute is stored before
        // the identifier text, and each DocumentationReferences element adds its whole text
        // content as one reference.
        ObjectIdentifierDefinition objectIdentifierDefinition = new ObjectIdentifierDefinition();
        NodeList base = null;
        Node qualifier = null;

        // Identifier
        Node identifier = ((Element) objectIdentifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Identifier").item(0);

        if ((qualifier = identifier.getAttributes().getNamedItem("Qualifier")) != null) {

            objectIdentifierDefinition.setIdentifierQualifier(qualifier.getNodeValue());
        }

        objectIdentifierDefinition.setIdentifier(identifier.getTextContent());

        // Description
        if ((base = ((Element) objectIdentifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Description")) != null &&
            base.getLength() > 0) {

            objectIdentifierDefinition.setDescription(base.item(0).getTextContent());
        }

        // DocumentationReferences
        base = ((Element) objectIdentifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReferences");

        for (int i = 0; i < base.getLength(); i++) {

            objectIdentifierDefinition.addDocumentationReference(base.item(i).getTextContent());
        }

        return objectIdentifierDefinition;
    }

    /**
     * Fills an AllDataObjectsTimeStamp from its Id attribute, every Include, the first
     * ds:CanonicalizationMethod and the first EncapsulatedTimeStamp. The time-stamp token is kept
     * as the base64 text of that element; nothing here decodes or checks it.
     */
    private AllDataObjectsTimeStampDefinition buildAllDataObjectsTimeStamp(Node alltimestampNode) {

        AllDataObjectsTimeStampDefinition allDataObjectsTimeStampDefinition = null;
        NodeList base = null;
        Node aux = null;

        String auxString = null;
        CanonicalizationMethodDefinition canonicalizationMethodDefinition = null;

        IncludeDefinition includeDefinition = null;
        try {

            allDataObjectsTimeStampDefinition = new AllDataObjectsTimeStampDefinition();

            if (alltimestampNode.getAttributes().getNamedItem("Id") != null) {

                auxString = alltimestampNode.getAttributes().getNamedItem("Id").getNodeValue();

                if (auxString != null) {

                    allDataObjectsTimeStampDefinition.setId(auxString);
                }
            }

            // Include
            if ((base = ((Element) alltimestampNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Include")) != null &&
                base.getLength() > 0) {

                for (int i = 0; i < base.getLength(); i++) {

                    aux = base.item(i);
                    // Includes are appended, in document order, to the list returned by
                    // getIncludes, so that list must be the definition's own mutable list for them
                    // to be kept.
                    includeDefinition = buildInclude(aux);
                    allDataObjectsTimeStampDefinition.getIncludes().add(includeDefinition);
                }
            }

            // CanonicalizationMethod
            if ((base = ((Element) alltimestampNode).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);
                canonicalizationMethodDefinition = buildCanonicalizationMethod(aux);
                allDataObjectsTimeStampDefinition.setCanonicalizationMethod(canonicalizationMethodDefinition);
            }

            // EncapsulatedTimeStamp
            if ((base = ((Element) alltimestampNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "EncapsulatedTimeStamp")) != null &&
                base.getLength() > 0) {

                // Only the first EncapsulatedTimeStamp beneath this property is read. Its optional
                // Id is stored apart from the token text.
                aux = base.item(0);

                if (aux.getAttributes().getNamedItem("Id") != null) {

                    allDataObjectsTimeStampDefinition.setEncapsulatedTimeStampId(aux.getAttributes().getNamedItem("Id").getNodeValue());
                }

                allDataObjectsTimeStampDefinition.setEncapsulatedTimeStamp(aux.getTextContent());
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return allDataObjectsTimeStampDefinition;
    }

    /**
     * Stores only the Algorithm attribute; a missing attribute leaves the algorithm unset. Child
     * elements of CanonicalizationMethod are not read.
     */
    private static CanonicalizationMethodDefinition buildCanonicalizationMethod(Node canonicalizationmethodDataObjectNode) {

        CanonicalizationMethodDefinition canonicalizationMethodDefinition = null;
        Node aux = null;
        String auxString = null;

        try {

            canonicalizationMethodDefinition = new CanonicalizationMethodDefinition();

            if ((aux = canonicalizationmethodDataObjectNode.getAttributes().getNamedItem("Algorithm")) != null) {

                auxString = aux.getNodeValue();
                canonicalizationMethodDefinition.setAlgorithm(auxString);
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return canonicalizationMethodDefinition;
    }

    /**
     * Both attribute reads dereference getNamedItem directly. Without URI the method throws at
     * once and returns an empty definition; without referencedData the URI is kept and the
     * exception stops the method there. The null tests on getNodeValue do not catch missing
     * attributes.
     */
    private static IncludeDefinition buildInclude(Node includeNode) {

        IncludeDefinition includeDefinition = null;
        String auxString = null;

        try {

            includeDefinition = new IncludeDefinition();

            if ((auxString = includeNode.getAttributes().getNamedItem("URI").getNodeValue()) != null) {

                includeDefinition.setUri(auxString);
            }

            if ((auxString = includeNode.getAttributes().getNamedItem("referencedData").getNodeValue()) != null) {

                includeDefinition.setReferencedData(auxString);
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return includeDefinition;
    }

    /**
     * Builds a commitment indication from CommitmentTypeId, the choice between
     * AllSignedDataObjects and ObjectReference, and CommitmentTypeQualifiers. Missing mandatory
     * parts are reported only as debug messages, and the definition is still returned.
     */
    private static CommitmentTypeIndicationDefinition buildCommitmentTypeIndication(Node commitmentTypeIndicationNode) {

        CommitmentTypeIndicationDefinition commitmentTypeIndicationDefinition = null;
        NodeList list = null;
        Node base = null;

        NodeList baseObjectReference = null;
        Node objectReferenceBase = null;

        Node aux = null;

        ObjectIdentifierDefinition objectIdentifierDefinition = null;

        try {

            // The namespace string is passed to the constructor here, as it is for
            // DataObjectFormatDefinition.
            commitmentTypeIndicationDefinition = new CommitmentTypeIndicationDefinition("http://uri.etsi.org/01903/v1.2.2#");

            // ID Commitment type
            if ((list = ((Element) commitmentTypeIndicationNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeId")) != null &&
                list.getLength() > 0) {

                base = list.item(0);

                objectIdentifierDefinition = new ObjectIdentifierDefinition();

                // Mandatory object Identifier
                if ((list = ((Element) base).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Identifier")) != null &&
                    list.getLength() > 0) {

                    if ((aux = list.item(0)) != null) {

                        if ((objectReferenceBase = aux.getAttributes().getNamedItem("Qualifier")) != null) {

                            objectIdentifierDefinition.setIdentifierQualifier(objectReferenceBase.getNodeValue());
                        }
                        objectIdentifierDefinition.setIdentifier(aux.getTextContent());
                    }
                }
                else {

                    log.debug("verificacion XadES-v1.2.2 : Error nodo Identifier obligatorio, si existe CommitmentTypeId");
                }

                // Optional description
                if ((list = ((Element) base).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Description")) != null &&
                    list.getLength() > 0) {

                    objectIdentifierDefinition.setDescription(list.item(0).getTextContent());
                }

                // Documentation References
                if ((list = ((Element) base).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReferences")) != null &&
                    list.getLength() > 0) {

                    for (int i = 0; i < list.getLength(); i++) {

                        objectIdentifierDefinition.addDocumentationReference(list.item(i).getTextContent());
                    }
                }
            }
            else {

                log.debug("verificacion XadES-v1.2.2 : Error nodo CommitmentTypeId obligatorio, si existe CommitmentTypeIndication");
            }

            // AllSignedDataObjects takes precedence. When present, the flag is set and
            // ObjectReference elements are not read. Otherwise every ObjectReference text is added
            // in document order. If neither is present, the flag stays false and no reference is
            // recorded.
            if ((list = ((Element) commitmentTypeIndicationNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "AllSignedDataObjects")) != null &&
                list.getLength() > 0) {

                commitmentTypeIndicationDefinition.setAllSignedDataObjects(true);
            }
            else {

                commitmentTypeIndicationDefinition.setAllSignedDataObjects(false);

                if ((baseObjectReference = ((Element) commitmentTypeIndicationNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ObjectReference")).getLength() > 0) {

                    // Puede haber multiples referencias
                    for (int i = 0; i < baseObjectReference.getLength(); i++) {

                        objectReferenceBase = baseObjectReference.item(i);

                        if (objectReferenceBase != null) {

                            commitmentTypeIndicationDefinition.addObjectReference(objectReferenceBase.getTextContent());
                        }
                    }
                }
                else {

                    log.debug("verificacion XadES-v1.2.2 : Error nodo CommitmentTypeIndication, no hay nodos ObjectReference ni AllSignedDataObjects, tiene que existir alguno de los dos.");
                }
            }

            // CommitmentTypeQualifiers
            if ((list = ((Element) commitmentTypeIndicationNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeQualifiers")) != null &&
                list.getLength() > 0) {

                // Adds one qualifier string per CommitmentTypeQualifiers element, made of the text
                // of all its CommitmentTypeQualifier children joined together. getCommitmentInfo
                // does not use this; it reads the first CommitmentTypeQualifier from the DOM
                // instead.
                for (int i = 0; i < list.getLength(); i++) {

                    commitmentTypeIndicationDefinition.addCommitmentTypeQualifier(list.item(i).getTextContent());
                }
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return commitmentTypeIndicationDefinition;
    }

    /**
     * Only UnsignedSignatureProperties is parsed. When UnsignedDataObjectProperties exists, the
     * data object part is set to null explicitly, which makes it indistinguishable from an absent
     * one.
     */
    private UnsignedPropertiesDefinition buildUnsignedProperties(Node unsignedPropertiesNode) {

        UnsignedPropertiesDefinition unsignedProperties = null;
        NodeList base = null;

        UnsignedSignaturePropertiesDefinition unsignedSignature = null;

        try {

            unsignedProperties = new UnsignedPropertiesDefinition();

            // Unsigned Signature Properties
            if ((base = ((Element) unsignedPropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "UnsignedSignatureProperties")) != null &&
                base.getLength() > 0) {

                unsignedSignature = buildUnsignedSignatureProperties(base.item(0));

                unsignedProperties.setUnsignedSignatureProperties(unsignedSignature);
            }

            // Unsigned Data Object Properties, no soportadas
            if ((base = ((Element) unsignedPropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "UnsignedDataObjectProperties")) != null &&
                base.getLength() > 0) {

                unsignedProperties.setUnsignedDataObjectProperties(null);
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return unsignedProperties;
    }

    /**
     * Walks each kind of unsigned signature property in a fixed order. List kinds, namely counter
     * signatures and the three time-stamp kinds, accumulate every match. Single-valued kinds call
     * a setter per match, so the last one in document order is kept. Searches cover all
     * descendants, so properties inside a counter signature's own qualifying properties are
     * collected too. VerificationInfo decides the profile from the counts and presence of what is
     * stored here.
     */
    private UnsignedSignaturePropertiesDefinition buildUnsignedSignatureProperties(Node unsignedSignaturePropertiesNode) {

        UnsignedSignaturePropertiesDefinition unsignedSignaturePropertiesDefinition = null;
        NodeList base = null;

        SignatureTimeStampDefinition signatureTimeStampDefinition = null;
        CompleteCertificateRefsDefinition completeCertificateRefsDefinition = null;
        CompleteRevocationRefsDefinition completeRevocationRefsDefinition = null;

        SigAndRefsTimeStampDefinition sigAndRefsTimeStampDefinition = null;
        RefsOnlyTimeStampDefinition refsOnlyTimeStampDefinition = null;
        CertificateValuesDefinition certificateValuesDefinition = null;
        RevocationValuesDefinition revocationValuesDefinition = null;

        try {

            unsignedSignaturePropertiesDefinition = new UnsignedSignaturePropertiesDefinition();

            // CounterSignature, no soportada
            if ((base = ((Element) unsignedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CounterSignature")) != null) {

                for (int i = 0; i < base.getLength(); i++) {

                    // Counter signatures are not parsed; adding null once per element keeps only
                    // their count.
                    unsignedSignaturePropertiesDefinition.addCounterSignature(null);
                }
            }

            // SignatureTimeStamp
            if ((base = ((Element) unsignedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignatureTimeStamp")) != null) {

                for (int i = 0; i < base.getLength(); i++) {

                    signatureTimeStampDefinition = buildSignatureTimeStamp(base.item(i));

                    unsignedSignaturePropertiesDefinition.addSignatureTimeStamp(signatureTimeStampDefinition);
                }
            }

            // CompleteCertificateRefs
            if ((base = ((Element) unsignedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CompleteCertificateRefs")) != null) {

                for (int i = 0; i < base.getLength(); i++) {

                    completeCertificateRefsDefinition = buildCompleteCertificateRefs(base.item(i));

                    // With several CompleteCertificateRefs, each call replaces the previous one,
                    // so the last element wins. The same holds for CompleteRevocationRefs,
                    // CertificateValues and RevocationValues below.
                    unsignedSignaturePropertiesDefinition.setCompleteCertificateRefs(completeCertificateRefsDefinition);
                }
            }

            // CompleteRevocationRefs
            if ((base = ((Element) unsignedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CompleteRevocationRefs")) != null) {

                for (int i = 0; i < base.getLength(); i++) {

                    completeRevocationRefsDefinition = buildCompleteRevocationRefs(base.item(i));

                    unsignedSignaturePropertiesDefinition.setCompleteRevocationRefs(completeRevocationRefsDefinition);
                }
            }

            // SigAndRefsTimeStamp
            if ((base = ((Element) unsignedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SigAndRefsTimeStamp")) != null) {

                for (int i = 0; i < base.getLength(); i++) {

                    sigAndRefsTimeStampDefinition = buildSigAndRefsTimeStamp(base.item(i));
                    unsignedSignaturePropertiesDefinition.addSigAndRefsTimeStamp(sigAndRefsTimeStampDefinition);
                }
            }

            // RefsOnlyTimeStamp
            if ((base = ((Element) unsignedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "RefsOnlyTimeStamp")) != null) {

                for (int i = 0; i < base.getLength(); i++) {

                    refsOnlyTimeStampDefinition = buildRefsOnlyTimeStamp(base.item(i));

                    unsignedSignaturePropertiesDefinition.addRefsOnlyTimeStamp(refsOnlyTimeStampDefinition);
                }
            }

            // CertificateValues
            if ((base = ((Element) unsignedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CertificateValues")) != null) {

                for (int i = 0; i < base.getLength(); i++) {

                    certificateValuesDefinition = buildCertificateValues(base.item(i));

                    unsignedSignaturePropertiesDefinition.setCertificateValues(certificateValuesDefinition);
                }
            }

            // RevocationValues
            if ((base = ((Element) unsignedSignaturePropertiesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "RevocationValues")) != null) {

                for (int i = 0; i < base.getLength(); i++) {

                    revocationValuesDefinition = buildRevocationValues(base.item(i));

                    unsignedSignaturePropertiesDefinition.setRevocationValues(revocationValuesDefinition);
                }
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return unsignedSignaturePropertiesDefinition;
    }

    /**
     * Wraps the shared buildTimeStamp reader in the SignatureTimeStamp type, whose count
     * hasSignatureTimeStamps uses to decide ES-T.
     */
    private SignatureTimeStampDefinition buildSignatureTimeStamp(Node signatureTimeStampNode) {

        SignatureTimeStampDefinition signatureTimeStampDefinition = null;

        try {

            signatureTimeStampDefinition = new SignatureTimeStampDefinition();
            signatureTimeStampDefinition.setTimeStamp(buildTimeStamp(signatureTimeStampNode));
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return signatureTimeStampDefinition;
    }

    /**
     * Shared reader for the three time-stamp property kinds. It stores the Id attribute, the
     * canonicalization algorithm and the text of each of its child nodes, and the first
     * EncapsulatedTimeStamp with its Id and base64 text. For an XMLTimeStamp it stores the first
     * attribute value and the text of each child node. Child nodes include whitespace text nodes,
     * so the stored lists can hold entries that are only whitespace.
     */
    private static TimeStampDefinition buildTimeStamp(Node timeStampNode) {

        TimeStampDefinition timeStampDefinition = null;
        NodeList base = null;
        NodeList referencedDataList = null;
        Node auxNode = null;
        Node auxNode_ = null;
        String auxString = null;

        try {

            timeStampDefinition = new TimeStampDefinition();
            auxNode = timeStampNode.getAttributes().getNamedItem("Id");

            if (auxNode != null) {

                auxString = auxNode.getNodeValue();
                timeStampDefinition.setIdAttribute(auxString);
            }

            if ((base = ((Element) timeStampNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Include")) != null &&
                base.getLength() > 0) {

                for (int i = 0; i < base.getLength(); i++) {

                    auxNode = base.item(i);

                    IncludeDefinition includeDefinition = new IncludeDefinition();

                    if ((auxNode_ = auxNode.getAttributes().getNamedItem("URI")) != null) {

                        includeDefinition.setUri(auxNode_.getNodeValue());
                    }

                    if ((referencedDataList = ((Element) auxNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "referencedData")) != null &&
                        referencedDataList.getLength() > 0) {

                        auxNode_ = referencedDataList.item(0);
                        includeDefinition.setReferencedData(auxNode_.getNodeValue());
                    }
                }
            }

            // Only the first ds:CanonicalizationMethod beneath the time stamp is read.
            if ((base = ((Element) timeStampNode).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod")) != null &&
                base.getLength() > 0) {

                // Obtenemos el algoritmo
                auxNode = base.item(0);

                if ((auxNode_ = auxNode.getAttributes().getNamedItem("Algorithm")) != null) {

                    timeStampDefinition.setCanonicalizationAttributeAlgorithm(auxNode_.getNodeValue());
                }

                for (int i = 0; i < auxNode.getChildNodes().getLength(); i++) {

                    timeStampDefinition.addCanonicalizationMethods(auxNode.getChildNodes().item(i).getTextContent());
                }
            }

            if ((base = ((Element) timeStampNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "EncapsulatedTimeStamp")) != null &&
                base.getLength() > 0) {

                // Only the first EncapsulatedTimeStamp is kept, as raw base64 text; the getters
                // later decode tokens from the DOM, not from this definition.
                auxNode = base.item(0);

                if ((auxNode_ = auxNode.getAttributes().getNamedItem("Id")) != null) {

                    timeStampDefinition.setEncapsulatedTimeStampAttribute(auxNode_.getNodeValue());
                }

                timeStampDefinition.setEncapsulatedTimeStamp(auxNode.getTextContent());
            }

            if ((base = ((Element) timeStampNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "XMLTimeStamp")) != null &&
                base.getLength() > 0) {

                auxNode = base.item(0);

                // The first attribute in the map, whatever its name, becomes the XMLTimeStamp
                // attribute value.
                if (auxNode.getAttributes().getLength() > 0) {

                    auxNode_ = auxNode.getAttributes().item(0);

                    if (auxNode_ != null) {

                        timeStampDefinition.setXmlTimeStampAttribute(auxNode_.getNodeValue());
                    }
                }

                for (int i = 0; i < auxNode.getChildNodes().getLength(); i++) {

                    timeStampDefinition.addXmlTimeStamp(auxNode.getChildNodes().item(i).getTextContent());
                }
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return timeStampDefinition;
    }

    /**
     * For each Cert inside the first CertRefs, reads its URI, its CertDigest through buildDigest,
     * and the X509IssuerName and X509SerialNumber inside IssuerSerial. Each missing part is logged
     * at debug level. A missing CertRefs is logged and the empty definition is returned. That
     * definition still counts as present for hasCompleteRefs, which only checks that the object
     * exists.
     */
    private CompleteCertificateRefsDefinition buildCompleteCertificateRefs(Node completeCertificateRefsNode) {

        CompleteCertificateRefsDefinition completeCertificateRefsDefinition = null;
        Node aux = null;
        Node uriNode = null;

        NodeList baseCertRefs = null;
        NodeList baseCert = null;
        NodeList baseCertDigest = null;
        NodeList baseIssuerSerial = null;

        CompleteCertificateRefsDefinition.CertRefDefinition certRefDefinition = null;
        DigestDefinition digestDefinition = null;

        try {

            completeCertificateRefsDefinition = new CompleteCertificateRefsDefinition();

            // Only the first CertRefs is read; Cert elements are then searched beneath it,
            // including nested ones.
            if ((baseCertRefs = ((Element) completeCertificateRefsNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CertRefs")) != null &&
                baseCertRefs.getLength() > 0) {

                aux = baseCertRefs.item(0);

                baseCert = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Cert");

                for (int i = 0; i < baseCert.getLength(); i++) {

                    certRefDefinition = new CompleteCertificateRefsDefinition.CertRefDefinition();
                    aux = baseCert.item(i);

                    if ((uriNode = aux.getAttributes().getNamedItem("URI")) != null) {

                        certRefDefinition.setUri(uriNode.getNodeValue());
                    }

                    // CertDigest
                    if ((baseCertDigest = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CertDigest")) != null &&
                        baseCertDigest.getLength() > 0) {

                        digestDefinition = buildDigest(baseCertDigest.item(0));

                        certRefDefinition.setDigest(digestDefinition);
                    }
                    else {

                        log.debug("XadesVerifier ERROR : No se encuentra el nodo CertDigest de la referencia del certificado");
                    }

                    // IssuerSerial
                    if ((baseIssuerSerial = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "IssuerSerial")) != null &&
                        baseIssuerSerial.getLength() > 0) {

                        // aux and baseIssuerSerial are reused here. aux now points at
                        // IssuerSerial, and the list variable is overwritten by each ds child
                        // lookup. aux is reset from baseCert at the start of the next iteration.
                        aux = baseIssuerSerial.item(0);

                        if ((baseIssuerSerial = ((Element) aux).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName")) != null &&
                            baseIssuerSerial.getLength() > 0) {

                            certRefDefinition.setX509IssuerName(baseIssuerSerial.item(0).getTextContent());
                        }
                        else {

                            log.debug("XadesVerifier ERROR : No se encuentra el nodo X509IssuerName de la referencia del certificado");
                        }

                        if ((baseIssuerSerial = ((Element) aux).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber")) != null &&
                            baseIssuerSerial.getLength() > 0) {

                            certRefDefinition.setX509IssuerSerialNumber(baseIssuerSerial.item(0).getTextContent());
                        }
                        else {

                            log.debug("XadesVerifier ERROR : No se encuentra el nodo X509SerialNumber de la referencia del certificado");
                        }
                    }
                    else {

                        log.debug("XadesVerifier ERROR : No se encuentra el nodo IssuerSerial de la referencia del certificado");
                    }
                }
            }
            else {

                log.debug("XadesVerifier ERROR : No existe el nodo CertRefs");
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return completeCertificateRefsDefinition;
    }

    /**
     * Reads CRL and OCSP references from CompleteRevocationRefs. Unlike the other builders, it
     * tries the unprefixed tag name first and the XAdES namespace only when that finds nothing. In
     * the unprefixed branch, the container and ref elements are matched by plain name while their
     * children are matched by namespace. Each CRLRef or OCSPRef is added even when its children
     * are missing, so the counts analyzeRevocationValues uses equal the number of ref elements. A
     * failure, such as a non-numeric CRL Number, ends the method with the references added so far.
     */
    private CompleteRevocationRefsDefinition buildCompleteRevocationRefs(Node completeRevocationRefsNode) {

        CompleteRevocationRefsDefinition COMPLETE_rev_refs_definition = null;
        NodeList base = null;
        Node aux = null;
        NodeList base_ = null;
        Node aux_ = null;
        NodeList base__ = null;
        Node aux__ = null;
        Node identifierNode = null;

        String auxURI = "";

        CompleteRevocationRefsDefinition.CRLRefDefinition crlRefDefinition = null;
        CompleteRevocationRefsDefinition.OCSPRefDefinition ocspRefDefinition = null;

        DigestDefinition digestDefinition = null;

        try {

            COMPLETE_rev_refs_definition = new CompleteRevocationRefsDefinition();

            if ((base = ((Element) completeRevocationRefsNode).getElementsByTagName("CRLRefs")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);

                base_ = ((Element) aux).getElementsByTagName("CRLRef");

                for (int i = 0; i < base_.getLength(); i++) {

                    crlRefDefinition = new CompleteRevocationRefsDefinition.CRLRefDefinition();

                    aux_ = base_.item(i);

                    // DigestAlgAndValue supplies the digest that analyzeRevocationValues checks
                    // against the encapsulated CRL bytes; a ref without it gets no digest
                    // definition.
                    base__ = ((Element) aux_).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "DigestAlgAndValue");

                    if ((base__ != null) && (base__.getLength() > 0)) {

                        aux__ = base__.item(0);

                        digestDefinition = buildDigest(aux__);

                        crlRefDefinition.setDigest(digestDefinition);
                    }

                    base__ = ((Element) aux_).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CRLIdentifier");

                    if ((base__ != null) && (base__.getLength() > 0)) {

                        identifierNode = base__.item(0);

                        // The URI attribute, for example a fragment such as #crl-1, is what
                        // analyzeRevocationValues strips of its leading # and matches against the
                        // Id of an EncapsulatedCRLValue.
                        if ((identifierNode.getAttributes().getNamedItem("URI")) != null) {

                            auxURI = identifierNode.getAttributes().getNamedItem("URI").getNodeValue();
                            crlRefDefinition.setUri(auxURI);
                        }

                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Issuer");

                        if (base__.getLength() > 0) {

                            crlRefDefinition.setIssuer(base__.item(0).getTextContent());
                        }
                        else if (log.isDebugEnabled()) {

                            log.debug("XadesVerifier ERROR : No hay fecha de Emisiï¿½n para la referencia CRL con uri : " + auxURI);
                        }

                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "IssueTime");

                        if (base__.getLength() > 0) {

                            aux__ = base__.item(0);

                            if (aux__.getTextContent() != null && !aux__.getTextContent().equals("")) {

                                // IssueTime is converted with the XML Schema date-time format
                                // defined in AppFormatter; empty text is only logged.
                                crlRefDefinition.setIssueTime(AppFormatter.getDate(aux__.getTextContent(), AppFormatter.DATETIME_FORMAT_XML_SCHEME, false));
                            }
                            else if (log.isDebugEnabled()) {

                                log.debug("XadesVerifier ERROR : No hay fecha de Emisiï¿½n para la referencia CRL con uri : " + auxURI);
                            }
                        }

                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Number");

                        if (base__.getLength() > 0) {

                            aux__ = base__.item(0);
                            // Number is parsed as a decimal BigInteger. Text with whitespace or
                            // non-digit characters throws NumberFormatException, which ends the
                            // whole method.
                            crlRefDefinition.setNumber(new java.math.BigInteger(aux__.getTextContent()));
                        }
                    }

                    COMPLETE_rev_refs_definition.addCRLReference(crlRefDefinition);
                    log.debug("Anadimos referencia CRL con uri : " + auxURI);
                }
            }
            else if ((base = ((Element) completeRevocationRefsNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CRLRefs")) != null &&
                base.getLength() > 0) {

                // Namespaced counterpart of the branch above, used only when no unprefixed CRLRefs
                // exists; it reads the same fields in the same way.
                aux = base.item(0);

                base_ = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CRLRef");

                for (int i = 0; i < base_.getLength(); i++) {

                    crlRefDefinition = new CompleteRevocationRefsDefinition.CRLRefDefinition();

                    aux_ = base_.item(i);

                    base__ = ((Element) aux_).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "DigestAlgAndValue");

                    if (base__ != null && base__.getLength() > 0) {

                        aux__ = base__.item(0);

                        digestDefinition = buildDigest(aux__);

                        crlRefDefinition.setDigest(digestDefinition);
                    }

                    base__ = ((Element) aux_).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CRLIdentifier");

                    if (base__ != null && base__.getLength() > 0) {

                        identifierNode = base__.item(0);

                        if ((identifierNode.getAttributes().getNamedItem("URI")) != null) {

                            auxURI = identifierNode.getAttributes().getNamedItem("URI").getNodeValue();
                            crlRefDefinition.setUri(auxURI);
                        }

                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Issuer");

                        if (base__.getLength() > 0) {

                            crlRefDefinition.setIssuer(base__.item(0).getTextContent());
                        }
                        else if (log.isDebugEnabled()) {

                            log.debug("XadesVerifier ERROR : No hay fecha de Emisiï¿½n para la referencia CRL con uri : " + auxURI);
                        }

                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "IssueTime");

                        if (base__.getLength() > 0) {

                            aux__ = base__.item(0);

                            if (aux__.getTextContent() != null && !aux__.getTextContent().equals("")) {

                                crlRefDefinition.setIssueTime(AppFormatter.getDate(aux__.getTextContent(), AppFormatter.DATETIME_FORMAT_XML_SCHEME, false));
                            }
                            else if (log.isDebugEnabled()) {

                                log.debug("XadesVerifier ERROR : No hay fecha de Emisiï¿½n para la referencia CRL con uri : " + auxURI);
                            }
                        }

                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Number");

                        if (base__.getLength() > 0) {

                            aux__ = base__.item(0);
                            crlRefDefinition.setNumber(new java.math.BigInteger(aux__.getTextContent()));
                        }
                    }

                    COMPLETE_rev_refs_definition.addCRLReference(crlRefDefinition);
                    log.debug("Anadimos referencia CRL con uri : " + auxURI);
                }
            }

            // OCSP references follow the same unprefixed-first rule. They are read independently
            // of the CRL branch, so one signature can contribute both kinds.
            if ((base = ((Element) completeRevocationRefsNode).getElementsByTagName("OCSPRefs")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);

                base_ = ((Element) aux).getElementsByTagName("OCSPRef");

                for (int i = 0; i < base_.getLength(); i++) {

                    ocspRefDefinition = new CompleteRevocationRefsDefinition.OCSPRefDefinition();

                    aux_ = base_.item(i);

                    base__ = ((Element) aux_).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "DigestAlgAndValue");

                    if ((base__ != null) && (base__.getLength() > 0)) {

                        aux__ = base__.item(0);

                        digestDefinition = buildDigest(aux__);

                        ocspRefDefinition.setDigest(digestDefinition);
                    }

                    base__ = ((Element) aux_).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OCSPIdentifier");

                    if ((base__ != null) && (base__.getLength() > 0)) {

                        identifierNode = base__.item(0);

                        if ((identifierNode.getAttributes().getNamedItem("URI")) != null) {

                            auxURI = identifierNode.getAttributes().getNamedItem("URI").getNodeValue();
                            ocspRefDefinition.setUri(auxURI);
                        }

                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ResponderID");

                        if (base__.getLength() > 0) {

                            aux__ = base__.item(0);

                            // A ResponderID given by name is preferred, and ByKey is read only
                            // when ByName is absent. Either text is stored through
                            // setResponderKey, so the stored value does not tell which form it
                            // came from.
                            NodeList lroot = ((Element) aux__).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ByName");

                            if ((lroot != null) && (lroot.getLength() > 0)) {

                                ocspRefDefinition.setResponderKey(lroot.item(0).getTextContent());
                            }
                            else {

                                lroot = ((Element) aux__).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ByKey");

                                if ((lroot != null) && (lroot.getLength() > 0)) {

                                    ocspRefDefinition.setResponderKey(lroot.item(0).getTextContent());
                                }
                                else {

                                    log.debug("XadesVerifier ERROR : El ID del emisor de la respuesta (ResponderId) tiene que estar definido por nombre (ByName) o por Clave pï¿½blica (ByKey).");
                                }
                            }
                        }
                        else if (log.isDebugEnabled()) {

                            log.debug("XadesVerifier ERROR : No hay ID del emisor de la respuesta (ResponderId) para la referencia OCSP con uri : " + auxURI);
                        }
                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ProducedAt");

                        if (base__.getLength() > 0) {

                            aux__ = base__.item(0);

                            if (aux__.getTextContent() != null && !aux__.getTextContent().equals("")) {

                                // ProducedAt is converted with the same XML Schema date-time
                                // format as the CRL IssueTime.
                                ocspRefDefinition.setProducedAt(AppFormatter.getDate(aux__.getTextContent(), AppFormatter.DATETIME_FORMAT_XML_SCHEME, false));
                            }
                            else if (log.isDebugEnabled()) {

                                log.debug("XadesVerifier ERROR : No hay fecha de Emisiï¿½n para la referencia CRL con uri : " + auxURI);
                            }
                        }
                    }
                    COMPLETE_rev_refs_definition.addOCSPReference(ocspRefDefinition);

                    if (log.isDebugEnabled()) {

                        log.debug("Anadimos referencia OCSP con uri : " + auxURI);
                    }
                }
            }
            else if ((base = ((Element) completeRevocationRefsNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OCSPRefs")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);

                base_ = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OCSPRef");

                for (int i = 0; i < base_.getLength(); i++) {

                    ocspRefDefinition = new CompleteRevocationRefsDefinition.OCSPRefDefinition();

                    aux_ = base_.item(i);

                    base__ = ((Element) aux_).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "DigestAlgAndValue");

                    if ((base__ != null) && (base__.getLength() > 0)) {

                        aux__ = base__.item(0);

                        digestDefinition = buildDigest(aux__);

                        ocspRefDefinition.setDigest(digestDefinition);
                    }

                    base__ = ((Element) aux_).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OCSPIdentifier");

                    if ((base__ != null) && (base__.getLength() > 0)) {

                        identifierNode = base__.item(0);

                        if ((identifierNode.getAttributes().getNamedItem("URI")) != null) {

                            auxURI = identifierNode.getAttributes().getNamedItem("URI").getNodeValue();
                            ocspRefDefinition.setUri(auxURI);
                        }

                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ResponderID");

                        if (base__.getLength() > 0) {

                            aux__ = base__.item(0);

                            NodeList lroot = ((Element) aux__).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ByName");

                            if ((lroot != null) && (lroot.getLength() > 0)) {

                                ocspRefDefinition.setResponderKey(lroot.item(0).getTextContent());
                            }
                            else {

                                lroot = ((Element) aux__).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ByKey");

                                if ((lroot != null) && (lroot.getLength() > 0)) {

                                    ocspRefDefinition.setResponderKey(lroot.item(0).getTextContent());
                                }
                                else {

                                    log.debug("XadesVerifier ERROR : El ID del emisor de la respuesta (ResponderId) tiene que estar definido por nombre (ByName) o por Clave pï¿½blica (ByKey).");
                                }
                            }
                        }
                        else if (log.isDebugEnabled()) {

                            log.debug("XadesVerifier ERROR : No hay ID del emisor de la respuesta (ResponderId) para la referencia OCSP con uri : " + auxURI);
                        }
                        base__ = ((Element) identifierNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "ProducedAt");

                        if (base__.getLength() > 0) {

                            aux__ = base__.item(0);

                            if (aux__.getTextContent() != null && !aux__.getTextContent().equals("")) {

                                ocspRefDefinition.setProducedAt(AppFormatter.getDate(aux__.getTextContent(), AppFormatter.DATETIME_FORMAT_XML_SCHEME, false));
                            }
                            else if (log.isDebugEnabled()) {

                                log.debug("XadesVerifier ERROR : No hay fecha de Emisiï¿½n para la referencia CRL con uri : " + auxURI);
                            }
                        }
                    }
                    COMPLETE_rev_refs_definition.addOCSPReference(ocspRefDefinition);

                    if (log.isDebugEnabled()) {

                        log.debug("Anadimos referencia OCSP con uri : " + auxURI);
                    }
                }
            }

            // OtherValues under CompleteRevocationRefs is only detected and logged, never stored.
            if ((base = ((Element) completeRevocationRefsNode).getElementsByTagName("OtherValues")) != null &&
                base.getLength() > 0) {

                log.debug("Mï¿½todos alternativos de comprobacion de la revocacion, no soportados !!");
            }
            else if ((base = ((Element) completeRevocationRefsNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OtherValues")) != null &&
                base.getLength() > 0) {

                log.debug("Mï¿½todos alternativos de comprobacion de la revocacion, no soportados !!");
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return COMPLETE_rev_refs_definition;
    }

    /**
     * SigAndRefsTimeStamp has the same layout as SignatureTimeStamp, so buildTimeStamp reads it;
     * only the wrapper type differs, and hasSigAndRefsTimeStamps counts these wrappers.
     */
    private SigAndRefsTimeStampDefinition buildSigAndRefsTimeStamp(Node sigAndRefsTimeStampNode) {

        SigAndRefsTimeStampDefinition sigAndRefsTimeStampDefinition = null;

        try {

            sigAndRefsTimeStampDefinition = new SigAndRefsTimeStampDefinition();
            sigAndRefsTimeStampDefinition.setTimeStamp(buildTimeStamp(sigAndRefsTimeStampNode));
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return sigAndRefsTimeStampDefinition;
    }

    /**
     * Same wrapping for RefsOnlyTimeStamp; hasRefsOnlyTimeStamps counts these wrappers.
     */
    private RefsOnlyTimeStampDefinition buildRefsOnlyTimeStamp(Node refsOnlyTimeStampNode) {

        RefsOnlyTimeStampDefinition refsOnlyTimeStampDefinition = null;

        try {

            refsOnlyTimeStampDefinition = new RefsOnlyTimeStampDefinition();
            refsOnlyTimeStampDefinition.setTimeStamp(buildTimeStamp(refsOnlyTimeStampNode));
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return refsOnlyTimeStampDefinition;
    }

    /**
     * Reads the Id of CertificateValues, then walks its EncapsulatedX509Certificate and
     * OtherCertificate children. For each it takes the Id, or the first attribute, and the text.
     * When neither kind exists, only a debug message is written.
     */
    private static CertificateValuesDefinition buildCertificateValues(Node certificateValuesNode) {

        CertificateValuesDefinition certificateValuesDefinition = null;
        NodeList baseX509 = null;
        NodeList baseOtherCertificate = null;

        Node aux = null;
        Node attribute = null;

        try {

            certificateValuesDefinition = new CertificateValuesDefinition();

            // Se obtiene el ID de certificate Values
            if ((aux = certificateValuesNode.getAttributes().getNamedItem("Id")) != null) {

                certificateValuesDefinition.setId(aux.getNodeValue());
            }

            baseX509 = ((Element) certificateValuesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "EncapsulatedX509Certificate");
            baseOtherCertificate = ((Element) certificateValuesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OtherCertificate");

            if ((baseX509 != null && baseX509.getLength() > 0) ||
                (baseOtherCertificate != null && baseOtherCertificate.getLength() > 0)) {

                for (int i = 0; i < baseX509.getLength(); i++) {

                    aux = baseX509.item(i);

                    CertificateValuesDefinition.EncapsulatedX509CertificateDefinition encapsulatedX509CertificateDefinition = new CertificateValuesDefinition.EncapsulatedX509CertificateDefinition();

                    if ((attribute = aux.getAttributes().getNamedItem("Id")) != null) {

                        encapsulatedX509CertificateDefinition.setId(attribute.getNodeValue());
                    }

                    encapsulatedX509CertificateDefinition.setX509CertificateValue(aux.getTextContent());
                }

                for (int i = 0; i < baseOtherCertificate.getLength(); i++) {

                    aux = baseOtherCertificate.item(i);

                    CertificateValuesDefinition.OtherCertificateDefinition otherCertificateDefinition = new CertificateValuesDefinition.OtherCertificateDefinition();

                    // OtherCertificate
                    if (aux.getAttributes().getLength() > 0) {

                        attribute = aux.getAttributes().item(0);

                        if (attribute != null) {

                            otherCertificateDefinition.setAttribute(attribute.getNodeValue());
                        }
                    }

                    otherCertificateDefinition.setValue(aux.getTextContent());
                }
            }
            else {

                log.debug("XadesVerifier ERROR : No hay ningun tipo de Certificado");
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return certificateValuesDefinition;
    }

    /**
     * Collects encapsulated revocation data from the first CRLValues, OCSPValues and OtherValues.
     * Each EncapsulatedCRLValue, EncapsulatedOCSPValue or OtherValue keeps its Id attribute and
     * its text, in document order; nothing is decoded here. analyzeRevocationValues later matches
     * these Ids against reference URIs and decodes the text with Conversions.base64ToBytes.
     */
    private static RevocationValuesDefinition buildRevocationValues(Node revocationValuesNode) {

        RevocationValuesDefinition revocationValuesDefinition = null;
        NodeList base = null;
        NodeList base_ = null;

        Node aux = null;
        Node aux_ = null;

        Node idNode = null;

        try {

            revocationValuesDefinition = new RevocationValuesDefinition();

            // CRLValues
            if ((base = ((Element) revocationValuesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CRLValues")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);

                // A CRLValues with no EncapsulatedCRLValue is logged and leaves the CRL list
                // empty, so getCRLValuesSize reports zero later.
                base_ = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "EncapsulatedCRLValue");

                if ((base_ != null) && (base_.getLength() > 0)) {

                    for (int i = 0; i < base_.getLength(); i++) {

                        RevocationValuesDefinition.EncapsulatedCRLValueDefinition encapsulatedCRLValueDefinition = new RevocationValuesDefinition.EncapsulatedCRLValueDefinition();

                        aux_ = base_.item(i);

                        if ((idNode = aux_.getAttributes().getNamedItem("Id")) != null) {

                            encapsulatedCRLValueDefinition.setId(idNode.getNodeValue());
                        }

                        // The base64 text is stored undecoded; analyzeRevocationValues decodes it
                        // both for the digest check and for parsing.
                        encapsulatedCRLValueDefinition.setValue(aux_.getTextContent());

                        revocationValuesDefinition.addEncapsulatedCRLValueDefinition(encapsulatedCRLValueDefinition);
                    }
                }
                else {

                    log.debug("XadesVerifier ERROR : No hay ninguna crl pero existe el nodo CRLValues");
                }
            }

            // OCSPValues
            if ((base = ((Element) revocationValuesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OCSPValues")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);

                // Same pattern as the CRL branch. These Ids are what OCSP reference URIs of the
                // form #id are matched against.
                base_ = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "EncapsulatedOCSPValue");

                if ((base_ != null) && (base_.getLength() > 0)) {

                    for (int i = 0; i < base_.getLength(); i++) {

                        RevocationValuesDefinition.EncapsulatedOCSPValueDefinition encapsulatedOCSPValueDefinition = new RevocationValuesDefinition.EncapsulatedOCSPValueDefinition();

                        aux_ = base_.item(i);

                        if ((idNode = aux_.getAttributes().getNamedItem("Id")) != null) {

                            encapsulatedOCSPValueDefinition.setId(idNode.getNodeValue());
                        }

                        encapsulatedOCSPValueDefinition.setValue(aux_.getTextContent());

                        revocationValuesDefinition.addEncapsulatedOCSPValueDefinition(encapsulatedOCSPValueDefinition);
                    }
                }
                else {

                    log.debug("XadesVerifier ERROR : No hay ninguna respuesta ocsp pero existe el nodo OCSPValues");
                }
            }

            // OtherValues
            if ((base = ((Element) revocationValuesNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OtherValues")) != null &&
                base.getLength() > 0) {

                aux = base.item(0);

                base_ = ((Element) aux).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "OtherValue");

                if ((base_ != null) && (base_.getLength() > 0)) {

                    for (int i = 0; i < base_.getLength(); i++) {

                        RevocationValuesDefinition.OtherValueDefinition otherVallueDefinition = new RevocationValuesDefinition.OtherValueDefinition();

                        aux_ = base_.item(i);

                        if ((idNode = aux_.getAttributes().getNamedItem("Id")) != null) {

                            otherVallueDefinition.setId(idNode.getNodeValue());
                        }

                        otherVallueDefinition.setValue(aux_.getTextContent());

                        revocationValuesDefinition.addOtherValueDefinition(otherVallueDefinition);
                    }
                }
                else {

                    log.debug("XadesVerifier ERROR : No hay ninguna respuesta ocsp pero existe el nodo OCSPValues");
                }
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return revocationValuesDefinition;
    }

    /**
     * Devuelve el sello de tiempo SigAndRefsTimeStamp de la firma
     *
     * @return array con los datos del time stamp
     */
    @Override
    public byte[] getSigAndRefsTimeStamp()
    {

        // Returns the decoded token only when the time stamp's Include URI, without its leading #,
        // occurs inside the Id of the signature's ds:SignatureValue. In every other case, and on
        // any exception, the result is null.
        Node node = null;
        Node uriNode = null;
        NodeList nodeList = null;

        byte[] timeStamp = null;

        String id_firma = null;

        // The XPath steps carry no prefix, so in XPath 1.0 they match only elements in no
        // namespace. The leading // also searches the whole document, not just this signature.
        // When that finds nothing and a namespaced SigAndRefsTimeStamp exists below the signature,
        // the URI comes from the first namespaced Include below the signature in document order.
        try
        {

            // Referencia del sello de tiempo
            if ((uriNode = xpathApi.selectSingleNode((Element) signatureNode, "//SigAndRefsTimeStamp/Include/@URI")) == null &&
                (nodeList = ((Element) signatureNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#",
                                                                             "SigAndRefsTimeStamp")) != null &&
                nodeList.getLength() > 0 &&
                (nodeList = ((Element) signatureNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#",
                                                                             "Include")) != null &&
                nodeList.getLength() > 0) {

                // A missing URI attribute leaves uriNode null, and the method returns null.
                uriNode = nodeList.item(0).getAttributes().getNamedItem("URI");
            }

            // Si existe el SelloTiempo
            if (uriNode != null) {

                // The element is created in the signature's document but never inserted. It serves
                // only as the namespace resolver for the XPath below, binding the ds prefix to the
                // XML-DSig namespace.
                Element nsCtx = signatureNode.getOwnerDocument().createElementNS(null, "nsctx");

                // Preparamos el contexto
                nsCtx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

                // Obtenemos el valor de la firma
                Element signatureValue = (Element) xpathApi.selectSingleNode((Element) signatureNode, "./ds:SignatureValue", nsCtx);
                // getAttribute returns an empty string when Id is absent, and a missing
                // SignatureValue throws, giving null. The check is a substring test. With URI
                // #Sig1-SignatureValue, the fragment Sig1-SignatureValue must occur somewhere in
                // the Id: an Id of exactly Sig1-SignatureValue matches, and so does any longer Id
                // that contains it.
                id_firma = signatureValue.getAttribute("Id");

                // Comprobamos que la firma es la que queremos
                if (id_firma.indexOf(uriNode.getNodeValue().substring(1)) >= 0 &&
                    ((Element) signatureNode).getElementsByTagName("EncapsulatedTimeStamp/text()").getLength() == 0) {

                    // Obtenemos el nodo EncapsulatedTimeStamp
                    nodeList = ((Element) ((Element) signatureNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SigAndRefsTimeStamp").item(0))
                        .getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "EncapsulatedTimeStamp");
                    // The token is the first child node of the first EncapsulatedTimeStamp inside
                    // the first namespaced SigAndRefsTimeStamp, which is its base64 text node when
                    // the element holds only text. An element with no children leaves node null.
                    node = nodeList.item(0).getFirstChild();
                }
            }
            if (node != null) {

                // Removes CRLF pairs before decoding, so MIIB\r\nAAA= becomes MIIBAAA=. Lone line
                // feeds and other whitespace are passed to Conversions.base64ToBytes unchanged.
                timeStamp = Conversions.base64ToBytes(node.getNodeValue().replaceAll("\r\n", ""));
            }
        }
        catch (Exception e) {

            // Errors are swallowed without logging, so callers cannot tell a malformed signature
            // from one without this time stamp.
            timeStamp = null;
        }

        return timeStamp;
    }

    /**
     * Extrae el sello de tiempo incluido en la firma XAdES
     *
     * @return ByteArray con el Sello de Tiempo
     */
    @Override
    public byte[] getSignatureTimestamp() {

        Node node = null;
        Node uriNode = null;
        NodeList nodeList = null;

        byte[] timeStamp = null;

        try {

            Node qp_node = null;

            // Unlike the other time-stamp getters, this one starts from the QualifyingProperties
            // that findQualifyingProperties finds under the direct Object children, and it does
            // not check the SignatureValue Id. Without such a QualifyingProperties the result is
            // null.
            if ((qp_node = findQualifyingProperties(objectPrefix, qualifyingPrefix, signatureNode)) != null) {

                // Referencia del sello de tiempo
                if ((uriNode = xpathApi.selectSingleNode((Element) qp_node, "//SignatureTimeStamp/Include/@URI")) == null &&
                    (nodeList = ((Element) qp_node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#",
                                                                           "SignatureTimeStamp")) != null &&
                    nodeList.getLength() > 0 &&
                    (nodeList = ((Element) qp_node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#",
                                                                           "Include")) != null &&
                    nodeList.getLength() > 0) {

                    // The XPath above starts with //, which selects from the document root, so
                    // only this namespaced fallback is confined to qp_node. The first namespaced
                    // Include found there supplies the URI.
                    uriNode = nodeList.item(0).getAttributes().getNamedItem("URI");
                }

                // Si existe el SelloTiempo
                if (uriNode != null) {

                    Element nsCtx = signatureNode.getOwnerDocument().createElementNS(null, "nsctx");

                    // Preparamos el contexto
                    nsCtx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

                    // Extraemos el sellotiempo
                    if ((nodeList = ((Element) qp_node).getElementsByTagName("EncapsulatedTimeStamp/text()")) != null &&
                        nodeList.getLength() > 0) {

                        node = nodeList.item(0);
                    }

                    // Obtenemos el nodo EncapsulatedTimeStamp
                    if (node == null &&
                        (nodeList = ((Element) qp_node).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#",
                                                                               "EncapsulatedTimeStamp")) != null && nodeList.getLength() > 0) {

                        // The token comes from the first namespaced EncapsulatedTimeStamp beneath
                        // QualifyingProperties in document order. uriNode serves only to decide
                        // whether to look at all.
                        node = nodeList.item(0);
                        node = node.getFirstChild();
                    }
                }

                if (node != null) {

                    // Same CRLF removal and base64 decoding as in getSigAndRefsTimeStamp.
                    timeStamp = Conversions.base64ToBytes(node.getNodeValue().replaceAll("\r\n", ""));
                }
            }

        }
        catch (Exception e) {

            timeStamp = null;
        }

        return timeStamp;
    }

    /**
     * Searches the whole signature element for a SignatureTimeStamp and, like
     * getSigAndRefsTimeStamp, accepts the token only when the Include URI without its # occurs in
     * the SignatureValue Id. The token is taken from the first namespaced EncapsulatedTimeStamp
     * anywhere beneath the signature. Any exception yields null, without logging.
     */
    public byte[] getSignatureTsp() {

        Node node = null;
        Node uriNode = null;
        NodeList nodeList = null;

        byte[] timeStamp = null;

        String id_firma = null;

        try {

            // Referencia del sello de tiempo
            if ((uriNode = xpathApi.selectSingleNode((Element) signatureNode, "//SignatureTimeStamp/Include/@URI")) == null &&
                (nodeList = ((Element) signatureNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "SignatureTimeStamp")) != null &&
                nodeList.getLength() > 0 &&
                (nodeList = ((Element) signatureNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "Include")) != null &&
                nodeList.getLength() > 0) {

                uriNode = nodeList.item(0).getAttributes().getNamedItem("URI");
            }

            // Si existe el SelloTiempo
            if (uriNode != null) {

                Element nsCtx = signatureNode.getOwnerDocument().createElementNS(null, "nsctx");

                // Preparamos el contexto
                nsCtx.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");

                // Obtenemos el valor de la firma
                Element signatureValue = (Element) xpathApi.selectSingleNode((Element) signatureNode, "./ds:SignatureValue", nsCtx);
                // Same substring rule as in getSigAndRefsTimeStamp: a missing Id gives an empty
                // string, which never contains a non-empty fragment.
                id_firma = signatureValue.getAttribute("Id");

                // Comprobamos que la firma es la que queremos
                if (id_firma.indexOf(uriNode.getNodeValue().substring(1)) >= 0) {

                    // Extraemos el sellotiempo
                    if ((nodeList = ((Element) signatureNode).getElementsByTagName("EncapsulatedTimeStamp/text()")) != null &&
                        nodeList.getLength() > 0) {

                        node = nodeList.item(0);
                    }

                    // Si no se ha extraido el sello de tiempo lo obtenemos del nodo EncapsulatedTimeStamp
                    if (node == null &&
                        (nodeList = ((Element) signatureNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "EncapsulatedTimeStamp")) != null &&
                        nodeList.getLength() > 0) {

                        // Takes the first child of that element, which is its base64 text when the
                        // element holds only text.
                        Node aux = nodeList.item(0);
                        node = aux.getFirstChild();
                    }
                }
            }
            if (node != null) {

                timeStamp = Conversions.base64ToBytes(node.getNodeValue().replaceAll("\r\n", ""));
            }
        }
        catch (Exception e) {

            timeStamp = null;
        }

        return timeStamp;
    }

    /**
     * Retorna la fecha de firma almacenada en la firma
     *
     * @return Date con la fecha de la firma
     */
    @Override
    public Date getSigningTime() {

        Date signingTime = null;

        try {

            // The date is the one loadSigningInfo copied from SigningTime. It is present even for
            // signatures that are not advanced, because loadSigningInfo runs before that decision.
            if (xadesDefinition != null) {

                signingTime = xadesDefinition.getInfo().getSigningTime();
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return signingTime;
    }

    /**
     * Retorna la información del tipo de compromiso almacenada en la firma
     *
     * @return String con la información del tipo de compromiso
     */
    @Override
    public String getCommitmentInfo() {

        String commitmentInfo = null;
        NodeList nodeList = null;
        int lengthObject = 0;

        try {

            nodeList = ((Element) signatureNode).getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Object");
            lengthObject = nodeList.getLength();

            // The lookup inside the loop does not depend on i, so any number of ds:Object
            // descendants gives the same result as one, and none gives null. The value is that of
            // the first child node of the first CommitmentTypeQualifier below the signature. When
            // that child is an element, the value is null; when the qualifier is empty, the
            // exception is caught and null is returned.
            for (int i = 0; i < lengthObject; i++) {

                nodeList = ((Element) signatureNode).getElementsByTagNameNS("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeQualifier");

                if (nodeList != null && nodeList.item(0) != null) {

                    commitmentInfo = nodeList.item(0).getFirstChild().getNodeValue();
                }
            }
        }
        catch (Exception e) {
            commitmentInfo = null;
        }
        return commitmentInfo;
    }

    /**
     * Devuelve el nombre del fichero almacenado en la firma XAdES o en blanco si no puede obtenerlo
     *
     * @return String con el nombre del fichero
     */
    @Override
    public String getOriginalFileName() {

        // Both getters share this lazy parse. The first call of either fills both fields, and the
        // other getter then reuses them.
        if (originalExtension.equals("") && originalFileName.equals("")) {

            originalFileName = "";
            parseDataObjectName();
        }

        return originalFileName;
    }

    /**
     * Devuelve la extensión del fichero firmado almacenado en la firma XAdES o en blanco si no ha podido determinarlo
     *
     * @return String con la extensión del fichero
     */
    @Override
    public String getOriginalExtension() {

        if (originalExtension.equals("") && originalFileName.equals("")) {

            originalExtension = "";
            parseDataObjectName();
        }

        return originalExtension;
    }

    /**
     * Parsea el nombre del fichero original almacenado en el objeto de datos y lo almacena en los atributos de clase
     * completando las variables originalFileName y originalExtension
     */
    private void parseDataObjectName() {

        String dataObjectDescription = null;
        String[] dataObjectNames = null;

        try {

            // Both fields are reset first, so a failure anywhere below leaves them empty, as the
            // catch also ensures.
            originalFileName = "";
            originalExtension = "";
            dataObjectDescription = null;

            // A null xadesDefinition or info object throws here, and the catch leaves both fields
            // empty. A null descriptions array, which loadSigningInfo leaves when there is no
            // DataObjectFormat, also leaves them empty.
            dataObjectNames = xadesDefinition.getInfo().getDataObjectDescriptions();

            if (dataObjectNames != null && dataObjectNames.length > 0) {

                // Only the first DataObjectFormat description is used; with several signed objects
                // the others are ignored.
                dataObjectDescription = dataObjectNames[0];
                originalFileName = FileToolbox.getFileName(dataObjectDescription);
                originalExtension = FileToolbox.getFileExtension(dataObjectDescription);

                // Se trata de comprobar el caso de que un firmador pase solo la extension como nombre
                // si el nombre del fichero es menor de 4 caracteres es probable que sea la extension
                if (originalExtension.equals("") && originalFileName.length() < 4) {

                    // For example, if FileToolbox yields the name pdf and no extension, the
                    // three-letter name becomes the extension and the name is cleared.
                    originalExtension = originalFileName;
                    originalFileName = "";
                }

                // A name exactly one character longer than the extension is cleared too: with
                // extension xml (3 characters) and a 4-character name, only the extension is kept.
                if (originalFileName.length() == (originalExtension.length() + 1)) {

                    originalFileName = "";
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from FileToolbox or the info lookup resets both values to empty, which
            // the getters treat as "not parsed".
            originalFileName = "";
            originalExtension = "";
        }
    }

    /**
     * Scans only the direct children of the signature for an Object, then only the direct children
     * of each Object for QualifyingProperties, comparing node names against the prefixed and
     * unprefixed spellings. Namespaces are not checked. The break leaves only the inner loop, so
     * the outer loop keeps going and the QualifyingProperties of the last matching Object is
     * returned: with two ds:Object children each holding one, the second wins. Returns null when
     * nothing matches.
     */
    private static Node findQualifyingProperties(String objectPrefix, String qualifyingPrefix, Node object) {

        NodeList nodeList = null;
        NodeList nodeList_ = null;
        Node node = null;
        Node qualifyingProperties = null;

        int i = 0;
        int j = 0;

        try {

            if ((nodeList = object.getChildNodes()) != null && nodeList.getLength() > 0) {

                i = 0;
                j = 0;

                for (i = 0; i < nodeList.getLength(); i++) {

                    if (nodeList.item(i).getNodeName().equals(objectPrefix + ":" + "Object") ||
                        nodeList.item(i).getNodeName().equals("Object")) {

                        node = nodeList.item(i);

                        // Encontramos los hijos del nodo Object
                        if ((nodeList_ = node.getChildNodes()) != null && nodeList_.getLength() > 0) {

                            for (j = 0; j < nodeList_.getLength(); j++) {

                                if (nodeList_.item(j).getNodeName().equals(qualifyingPrefix + ":" + "QualifyingProperties") ||
                                    nodeList_.item(j).getNodeName().equals("QualifyingProperties")) {

                                    qualifyingProperties = nodeList_.item(j);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return qualifyingProperties;
    }

    @Override
    public ArrayList getRevocationValues() {

        ArrayList revocations = null;

        try {

            // revValues exists only when analyzeRevocationValues reached its matching stage.
            // Signatures that never reach that stage give null here.
            if (xadesDefinition != null) {

                    revocations = xadesDefinition.getInfo().getRevValues();
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return revocations;
    }

    @Override
    public void getCertificateValues() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getCompleteRevRefsValues() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getXadesVersion() {

        return "http://uri.etsi.org/01903/v1.2.2#";
    }

    @Override
    public String getVersion() {

        return "http://uri.etsi.org/01903/v1.2.2#";
    }

    /**
     * Comprueba si la firma XAdES contiene algún perfil avanzado
     *
     * @return true si la firma es advanced, false en caso contrario
     */
    @Override
    public boolean isAdvancedSignature() {

        boolean isAdvancedSignature = false;

        try {

            // Advanced means the signed properties hold at least one fully parsed
            // SigningCertificate, as decided by loadSigningInfo; other XAdES elements alone do not
            // make a signature advanced.
            if (xadesDefinition != null) {

                isAdvancedSignature = xadesDefinition.getInfo().isAdvancedSignature();
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return isAdvancedSignature;
    }

    /**
     * Devuelve el tipo de firma avanzada a la que pertenece la firma
     *
     * @return String con el tipo de firma avanzada
     */
    @Override
    public String getAdvancedProfile() {

        String xadesProfile = null;

        try {

            // XMLDSIG is returned only when no QualifyingProperties was found. For a definition
            // that is not advanced, the info's advancedProfile is never assigned, so null is
            // returned.
            if (xadesDefinition != null) {

                xadesProfile = xadesDefinition.getInfo().getAdvancedProfile();
            }
            else {

                xadesProfile = "XMLDSIG";
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return xadesProfile;
    }

    /**
     * Devuelve el tipo de firma base a la que pertenece la firma
     *
     * @return String con el tipo de firma base
     */
    @Override
    public String getBaseProfile() {

        String xadesProfile = null;

        try {

            // baseProfile stays XMLDSIG until analizeXadesDefinition finds a signing certificate;
            // it then becomes ES or ES-EPES, and time stamps and references do not change it.
            if (xadesDefinition != null) {

                xadesProfile = xadesDefinition.getInfo().getBaseProfile();
            }
            else {

                xadesProfile = "XMLDSIG";
            }
        }
        catch (Exception e) {

            log.errorWithTrace("", e);
        }

        return xadesProfile;
    }

    @Override
    public byte[] getRefsOnlyTimeStamp() {

        return null;
    }

    /**
     * Returns null when there is no definition or no signed properties. The policy and role
     * getters below use it to reach the parsed SignedSignatureProperties.
     */
    private SignedSignaturePropertiesDefinition getSignedSignatureProperties() {

        if (xadesDefinition != null && xadesDefinition.getSignedProperties() != null) {

            return xadesDefinition.getSignedProperties().getSignedSignaturePropertiesDefinition();
        }

        return null;
    }

    @Override
    public String getPolicyValidationResult() {

        // The value is whatever checkSignaturePolicy stored: policy_validated, policy_incorrect,
        // or policy_not_verified when configuration disables checking. Without a policy element,
        // this default is returned.
        String result = "policy_not_verified";

        SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition = getSignedSignatureProperties() != null ? getSignedSignatureProperties().getSignaturePolicyIdentifier() : null;

        if (signaturePolicyIdentifierDefinition != null) {

            result = signaturePolicyIdentifierDefinition.getPolicyValidationResult();
        }

        return result;
    }

    @Override
    public String getPolicyIdentifier() {

        // Empty when there is no policy element or the policy is implied; otherwise the Identifier
        // text read by buildSigPolicyId.
        String result = "";
        SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition = getSignedSignatureProperties() != null ? getSignedSignatureProperties().getSignaturePolicyIdentifier() : null;

        if (signaturePolicyIdentifierDefinition != null) {

            SignaturePolicyIdDefinition signaturePolicyIdDefinition = signaturePolicyIdentifierDefinition.getSignaturePolicyId();

            if (signaturePolicyIdDefinition != null) {

                result = signaturePolicyIdDefinition.getSigPolicyId().getIdentifier();
            }
        }

        return result;
    }

    @Override
    public String getPolicyDescription() {

        String result = "";
        SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition = getSignedSignatureProperties() != null ? getSignedSignatureProperties().getSignaturePolicyIdentifier() : null;

        if (signaturePolicyIdentifierDefinition != null) {

            SignaturePolicyIdDefinition signaturePolicyIdDefinition = signaturePolicyIdentifierDefinition.getSignaturePolicyId();

            if (signaturePolicyIdDefinition != null && signaturePolicyIdDefinition.getSigPolicyId().getDescription() != null) {

                result = signaturePolicyIdDefinition.getSigPolicyId().getDescription();
            }
        }

        return result;
    }

    @Override
    public List<String> getPolicyQualifiers() {

        // Defaults to a new empty list. When a policy id with qualifiers exists, the list returned
        // is the one held by the definition, in the document order buildSigPolicyQualifiers
        // produced.
        List<String> result = new ArrayList<>();
        SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition = getSignedSignatureProperties() != null ? getSignedSignatureProperties().getSignaturePolicyIdentifier() : null;
        SigPolicyQualifiersDefinition sigPolicyQualifiersDefinition = null;

        if (signaturePolicyIdentifierDefinition != null && signaturePolicyIdentifierDefinition.getSignaturePolicyId() != null) {

            sigPolicyQualifiersDefinition = signaturePolicyIdentifierDefinition.getSignaturePolicyId().getSigPolicyQualifiers();

            if (sigPolicyQualifiersDefinition != null) {

                result = sigPolicyQualifiersDefinition.getSigPolicyQualifiers();
            }
        }

        return result;
    }

    @Override
    public List<String> getClaimedRoles() {

        // Copies roles into a new list, so changes to the result do not reach the definition. It
        // holds attribute values as well as texts, because buildSignerRole adds both.
        List<String> result = new ArrayList<>();
        SignerRoleDefinition signerRoleDefinition = getSignedSignatureProperties() != null ? getSignedSignatureProperties().getSignerRole() : null;

        if (signerRoleDefinition != null) {

            for (int i = 0; i < signerRoleDefinition.getClaimedRoleSize(); i++) {

                result.add(signerRoleDefinition.getClaimedRole(i));
            }
        }

        return result;
    }

    @Override
    public String getCity() {

        String city = null;

        // The four place getters return null until analyzeSignatureProductionPlace has copied the
        // values. That happens only for advanced signatures, so a place parsed from a signature
        // without a SigningCertificate is not reported.
        if (xadesDefinition != null) {

            city = xadesDefinition.getInfo().getCity();
        }

        return city;
    }

    @Override
    public String getStateOrProvince() {

        String stateOrProvince = null;

        if (xadesDefinition != null) {

            stateOrProvince = xadesDefinition.getInfo().getStateOrProvince();
        }

        return stateOrProvince;
    }

    @Override
    public String getCountryName() {

        String countryName = null;

        if (xadesDefinition != null) {

            countryName = xadesDefinition.getInfo().getCountryName();
        }

        return countryName;
    }

    @Override
    public String getPostalCode() {

        String postalCode = null;

        if (xadesDefinition != null) {

            postalCode = xadesDefinition.getInfo().getPostalCode();
        }

        return postalCode;
    }

    @Override
    public X509Certificate getSigningCertificate() {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Info Class
    public static class VerificationInfo implements VerificationInfoInt {

        /**
         * Profile labels set by analizeXadesDefinition and the revocation time-stamp checks. The
         * advanced profile climbs ES, ES-EPES, ES-T and ES-C, then ES-X1 or ES-XL as more unsigned
         * properties are found.
         */
        public static final String SUB_ES_BASIC = "ES";
        public static final String SUB_ES_EPES = "ES-EPES";
        public static final String SUB_ES_T = "ES-T";
        public static final String SUB_ES_C = "ES-C";
        public static final String SUB_ES_XL = "ES-XL";
        public static final String SUB_ES_X1 = "ES-X1";
        public static final String SUB_ES_X2 = "ES-X2";
        public static final String SUB_ES_X1L = "ES-X1L";
        public static final String SUB_ES_X2L = "ES-X2L";
        public static final String SUB_ES_A = "ES-A";
        // Booleano para determinar si es una firma advanced
        protected boolean isAdvancedSignature;
        // Perfil de firma avanzada
        protected String advancedProfile;
        // Perfil de firma base
        protected String baseProfile;
        // Fecha de la firma
        private Date signingTime;
        // Descripciones de los objetos firmados (nombre del fichero original)
        private String[] dataObjectDescriptions;
        /**
         * Decoded revocation objects: X509CRL, OCSPResp or BasicOCSPResp, or null where parsing
         * failed. The list is created only when analyzeRevocationValues passes its presence
         * checks; otherwise this field stays null.
         */
        private ArrayList revValues;
        /**
         * The tree being analysed. analizeXadesDefinition sets it before any private check runs,
         * since every check reads it.
         */
        private XadesDefinition xadesDefinition;
        private String city;
        private String stateOrProvince;
        private String postalCode;
        private String countryName;

        /**
         * The defaults describe a plain XML-DSig signature: not advanced, base profile XMLDSIG,
         * advanced profile unset.
         */
        public VerificationInfo() {

            isAdvancedSignature = false;
            baseProfile = "XMLDSIG";
        }

        /**
         * Runs the checks in a fixed order, records the results, then attaches itself to the
         * definition. Example: a signature with a SigningCertificate, a SignaturePolicyIdentifier,
         * a SignatureTimeStamp, CompleteCertificateRefs, CompleteRevocationRefs, a
         * SigAndRefsTimeStamp and RevocationValues with matching digests ends with base profile
         * ES-EPES and advanced profile ES-XL. Without a SigningCertificate only the signing time
         * and descriptions are recorded, and the profiles keep the constructor's values.
         */
        public void analizeXadesDefinition(XadesDefinition xadesDefinition) {

            this.xadesDefinition = xadesDefinition;

            try {

                // Comprobamos si es una firma avanzada
                if (loadSigningInfo()) {

                    isAdvancedSignature = true;
                    // Inicializamos el perfil avanzado y base al mas bajo en este momento
                    // para ir expadiendo a medida que encontanos nodos especificos
                    this.advancedProfile = SUB_ES_BASIC;

                    // checkSignaturePolicy also stores the policy validation result on the policy
                    // definition, where getPolicyValidationResult reads it later.
                    if (checkSignaturePolicy()) {

                        advancedProfile = SUB_ES_EPES;
                    }

                    // The base profile is fixed here, before any unsigned property is examined, so
                    // it is either ES or ES-EPES.
                    baseProfile = advancedProfile;
                    // Comprobamos si es XadES-T o superior
                    if (hasSignatureTimeStamps()) {

                        advancedProfile = SUB_ES_T;
                        // Comprobamos si es XadES-C o superior
                        if (hasCompleteRefs()) {

                            // Each level is checked only if the previous one held. For example,
                            // CompleteRefs without a SignatureTimeStamp leave the profile at ES or
                            // ES-EPES.
                            advancedProfile = SUB_ES_C;
                            // Comprobamos si es XadES-XL o superior
                            if (analyzeRevocationValues()) {

                                // analyzeRevocationValues may already have set ES-X1 through
                                // hasSigAndRefsTimeStamps or hasRefsOnlyTimeStamps. When it
                                // returns true, ES-XL overwrites that. When it returns false, the
                                // ES-X1 set as a side effect remains, for example for a signature
                                // with a SigAndRefsTimeStamp but no RevocationValues.
                                advancedProfile = SUB_ES_XL;
                            }
                        }
                    }

                    // The production place is copied only on this advanced path.
                    analyzeSignatureProductionPlace();
                }
                else {

                    isAdvancedSignature = false;
                    log.debug("La firma no contiene, ningï¿½n perfil de firma avanzado.");
                }
            }
            catch (Exception e)
            {
                log.errorWithTrace("", e);
            }

            // Attached even when a check threw, so getInfo() returns this object for any
            // definition passed in.
            xadesDefinition.setInfo(this);
        }

        /**
         * Returns whether a signing certificate exists and, as side effects, loads signingTime and
         * dataObjectDescriptions. Both loads run whatever the certificate result, so the signing
         * time and file name are available for non-advanced XAdES signatures too.
         */
        private boolean loadSigningInfo() {

            SignedPropertiesDefinition signedPropertiesDefinition = null;
            SignedSignaturePropertiesDefinition signedSignaturePropertiesDefinition = null;
            SignedDataObjectPropertiesDefinition signedDataObjectPropertiesDefinition = null;
            boolean certificate = false;

            try {

                certificate = hasSigningCertificate();
                // Obtenemos la fecha de la firma
                signingTime = null;
                try {

                    if ((signedPropertiesDefinition = xadesDefinition.getSignedProperties()) != null) {

                        if ((signedSignaturePropertiesDefinition = signedPropertiesDefinition.getSignedSignaturePropertiesDefinition()) != null) {

                            signingTime = signedSignaturePropertiesDefinition.getSigningTimeDate();
                        }
                    }
                }
                catch (Exception e) {

                    log.errorWithTrace("", e);
                }

                // Obtenemos el nombre de los ficheros firmados
                dataObjectDescriptions = null;
                try {

                    if ((signedPropertiesDefinition = xadesDefinition.getSignedProperties()) != null) {

                        if ((signedDataObjectPropertiesDefinition = signedPropertiesDefinition.getSignedDataObjectPropertiesDefinition()) != null) {

                            int dataObjectFormatsSize = signedDataObjectPropertiesDefinition.getdataObjectFormatsSize();

                            if (dataObjectFormatsSize > 0) {

                                // One slot per DataObjectFormat, in the order
                                // buildSignedDataObjectProperties added them. A format without a
                                // Description leaves null in its slot, and parseDataObjectName
                                // passes that null on when it is the first slot.
                                dataObjectDescriptions = new String[signedDataObjectPropertiesDefinition.getdataObjectFormatsSize()];

                                for (int i = 0; i < signedDataObjectPropertiesDefinition.getdataObjectFormatsSize(); i++) {

                                    dataObjectDescriptions[i] = signedDataObjectPropertiesDefinition.getDataObjectFormats(i).getDescription();
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {

                    log.errorWithTrace("", e);
                }
            }
            catch (Exception e) {

                log.errorWithTrace("", e);
            }

            return certificate;
        }

        /**
         * True when at least one SigningCertificate was fully parsed. With no
         * SignedSignatureProperties, the size call throws, the exception is logged, and false is
         * returned.
         */
        private boolean hasSigningCertificate() {

            SignedPropertiesDefinition signedPropertiesDefinition = null;
            SignedSignaturePropertiesDefinition signedSignaturePropertiesDefinition = null;

            int signingCertificateSize;

            boolean certificate = false;

            try {

                if ((signedPropertiesDefinition = xadesDefinition.getSignedProperties()) != null) {

                    signedSignaturePropertiesDefinition = signedPropertiesDefinition.getSignedSignaturePropertiesDefinition();

                    signingCertificateSize = signedSignaturePropertiesDefinition.getsigningCertificateSize();
                    certificate = signingCertificateSize > 0;
                }
            }
            catch (Exception e) {

                log.errorWithTrace("", e);
            }

            return certificate;
        }

        /**
         * Returns true whenever a SignaturePolicyIdentifier definition exists, implied or
         * explicit, whether or not the policy validates. The flag is set before validation, so a
         * later exception still counts the signature as EPES. Validation runs only when the crypto
         * property checkpolicy is exactly the string true; otherwise the stored result stays
         * policy_not_verified.
         */
        private boolean checkSignaturePolicy() {

            SignedPropertiesDefinition signedPropertiesDefinition = null;
            SignedSignaturePropertiesDefinition signedSignaturePropertiesDefinition = null;
            SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition = null;
            boolean policy = false;
            String policyValidated = "policy_not_verified";

            try {

                // Busqueda del nodo de SignaturePolicyIdentifier
                if ((signedPropertiesDefinition = xadesDefinition.getSignedProperties()) != null) {

                    signedSignaturePropertiesDefinition = signedPropertiesDefinition.getSignedSignaturePropertiesDefinition();

                    if ((signaturePolicyIdentifierDefinition = signedSignaturePropertiesDefinition.getSignaturePolicyIdentifier()) != null) {

                        policy = true;
                        // Comprobamos la politica de firma establecida
                        String checkPolicy = PropertiesManager.getProperty("crypto", "checkpolicy");
                        // Solo se valida la politica si asi esta configurado, si no queda como no verificada
                        if (checkPolicy != null && checkPolicy.equals("true")) {

                            policyValidated = validatePolicy(signaturePolicyIdentifierDefinition);
                        }

                        // Si la politica se ha validado o no lo informamos al log
                        if (policyValidated.equals("policy_validated")) {

                            log.info("XADES.V122: checkXadES_EPES : La politica establecida " + signaturePolicyIdentifierDefinition.getSignaturePolicyId().getSigPolicyId().getIdentifier() +
                                " se ha verificado correctamente");
                        }
                        else if (policyValidated.equals("policy_not_verified")) {

                            log.info("XADES.V122: checkXadES_EPES : La politica establecida " + signaturePolicyIdentifierDefinition.getSignaturePolicyId().getSigPolicyId().getIdentifier() +
                                " no se ha verificado");
                        }
                        else {

                            log.error("XADES.V122: checkXadES_EPES : Error la politica establecida " + signaturePolicyIdentifierDefinition.getSignaturePolicyId().getSigPolicyId().getIdentifier() +
                                " no es vï¿½lida");
                        }

                        // Stored on the definition so that getPolicyValidationResult can report it
                        // without repeating the download and verification.
                        signaturePolicyIdentifierDefinition.setPolicyValidationResult(policyValidated);
                    }
                }
            }
            catch (Exception e) {

                log.errorWithTrace("", e);
            }

            return policy;
        }

        /**
         * Validates an explicit policy in steps. It fetches the first SigPolicyQualifier text as a
         * URL and verifies the fetched document as a signature with CRL checking disabled. It then
         * requires integrity 1 and an EVerifyXades or EVerifyXadesStax formatter, extracts the
         * signed content, and compares its policy digest with the SigPolicyHash DigestValue.
         * Returns policy_validated only when every step succeeds. Any failed step or exception
         * gives policy_incorrect, and a missing qualifiers holder gives policy_not_verified.
         */
        private static String validatePolicy(SignaturePolicyIdentifierDefinition signaturePolicyIdentifierDefinition) {

            String policyValidated = "policy_incorrect";
            SigPolicyQualifiersDefinition sigPolicyQualifiersDefinition = null;
            EVerify formatter = null;
            List<String> sigPolicyQualifiers = null;
            String rootHref = "";
            byte[] resource = null;
            byte[] signaturePolicyDocument = null;
            String policyDigest;
            String hashFormat;

            try {

                // Read before any resource is fetched, so a failure to obtain the expected digest
                // returns policy_incorrect without fetching anything.
                policyDigest = signaturePolicyIdentifierDefinition.getSignaturePolicyId().getSigPolicyHash().getDigestValue();

                if ((sigPolicyQualifiersDefinition = signaturePolicyIdentifierDefinition.getSignaturePolicyId().getSigPolicyQualifiers()) != null) {

                    // Obtenemos el primer elemento de la lista SigPolicyQualifiers
                    if ((sigPolicyQualifiers = sigPolicyQualifiersDefinition.getSigPolicyQualifiers()) != null && sigPolicyQualifiers.size() > 0) {

                        // An existing holder with an empty list is treated as a failure and gives
                        // policy_incorrect, unlike a missing holder.
                        rootHref = sigPolicyQualifiers.get(0);

                        // A null result here, meaning the resource could not be obtained, ends
                        // validation with policy_incorrect.
                        resource = URLUtil.getURLAsByteArray(rootHref);

                        if (resource != null) {

                            formatter = EVerifyFormatterFactory.getFormatter(resource);
                            // Ponemos la verificacion de las CRLs a false
                            // para que el proceso sea mas rapido
                            formatter.setVerifyCRL(false);
                            // Verificamos si el resource es un documento firmado
                            formatter.verify(resource);

                            // Only an integrity value of exactly 1 counts as a valid policy
                            // signature.
                            if (formatter.getIntegridad() == 1) {

                                if ((formatter instanceof EVerifyXades) || (formatter instanceof EVerifyXadesStax)) {

                                    // Retorna el byteArray de la firma
                                    signaturePolicyDocument = formatter.decodeSignedFiletoBytes();

                                    // Calculamos el DigestValue de los datos de la firma
                                    hashFormat = PolicyUtils.getSignaturePolicyDigest(signaturePolicyDocument);

                                    // Comprobamos si ambos valores hash son iguales
                                    if (hashFormat == null || hashFormat.equals(policyDigest) == false) {

                                        log.error("XADES.V122: checkPolicy : Error, la politica no es correcta, los resumenes no coinciden");
                                    }
                                    else {

                                        // Reached only when the digest computed by PolicyUtils
                                        // equals the SigPolicyHash text character for character. A
                                        // null digest, or any difference in encoding or
                                        // whitespace, goes to the error branch instead.
                                        policyValidated = "policy_validated";
                                    }
                                }
                                else {

                                    log.error("XADES.V122: checkPolicy : Error, formato de firma de politica no soportado");
                                }
                            }
                            else {

                                log.error("XADES.V122: checkPolicy : Error, la politica no es correcta, integridad incorrecta");
                            }
                        }
                        else {

                            log.error("XADES.V122: checkPolicy : Error, no se ha podido obtener el recurso para calcular el digest");
                        }
                    }
                    else {

                        log.error("XADES.V122: checkPolicy : Error, no se han podido obtener los recursos para calcular el digest de la politica");
                    }
                }
                else {

                    // A policy without qualifiers cannot be fetched, so it is left unverified
                    // rather than marked incorrect.
                    policyValidated = "policy_not_verified";
                }
            } catch (Exception e) { log.errorWithTrace("XADES.V122: checkPolicy : Error ", e); }

            return policyValidated;
        }


        /**
         * True when at least one SignatureTimeStamp was parsed, which moves the profile to ES-T.
         * Absent unsigned properties give false without an exception.
         */
        private boolean hasSignatureTimeStamps() {

            UnsignedPropertiesDefinition unsignedPropertiesDefinition = null;
            UnsignedSignaturePropertiesDefinition unsignedSignaturePropertiesDefinition = null;

            boolean xadesT = false;

            try {

                // Obtenemos el nodo de unsignedProperties
                if ((unsignedPropertiesDefinition = xadesDefinition.getUnsignedProperties()) != null) {

                    // Obtenemos los hijos del nodo unsignedSignatureProperties
                    if ((unsignedSignaturePropertiesDefinition = unsignedPropertiesDefinition.getUnsignedSignatureProperties()) != null) {

                        // Comprobamos si posee nodos de SignatureTimeStamp
                        if (unsignedSignaturePropertiesDefinition.getSignatureTimeStampsSize() > 0) {

                            xadesT = true;
                        }
                    }
                }
            }
            catch (Exception e) {

                log.errorWithTrace("", e);
            }

            return xadesT;
        }

        /**
         * True when both CompleteCertificateRefs and CompleteRevocationRefs were found, whatever
         * they contain, since the builders create these objects as soon as the element exists.
         * Without unsigned properties the chained calls throw, and false is returned after
         * logging.
         */
        private boolean hasCompleteRefs() {

            UnsignedPropertiesDefinition unsignedPropertiesDefinition = null;
            UnsignedSignaturePropertiesDefinition unsignedSignaturePropertiesDefinition = null;

            CompleteCertificateRefsDefinition completeCertRefsDefinition = null;
            CompleteRevocationRefsDefinition completeRevocationRefsDefinition = null;

            boolean complete = false;

            try {

                unsignedPropertiesDefinition = xadesDefinition.getUnsignedProperties();
                // Obtenemos los hijos del nodo unsignedSignatureProperties
                unsignedSignaturePropertiesDefinition = unsignedPropertiesDefinition.getUnsignedSignatureProperties();
                // Comprobamos el nodo de completecertificaterefs
                completeCertRefsDefinition = unsignedSignaturePropertiesDefinition.getCompleteCertificateRefs();
                // Comprobamos el nodo de completerevocationrefs
                completeRevocationRefsDefinition = unsignedSignaturePropertiesDefinition.getCompleteRevocationRefs();

                if (completeCertRefsDefinition != null && completeRevocationRefsDefinition != null) {

                    // si llega hasta este punto se cumple los requisitos para una firma XadES-C
                    complete = true;
                }
            }
            catch (Exception e) {

                log.errorWithTrace("", e);
            }

            return complete;
        }

        /**
         * Besides answering, sets advancedProfile to ES-X1 when a SigAndRefsTimeStamp exists.
         * analizeXadesDefinition relies on analyzeRevocationValues overwriting this with ES-XL
         * when revocation values are found.
         */
        private boolean hasSigAndRefsTimeStamps() {

            UnsignedPropertiesDefinition unsignedPropertiesDefinition = null;
            UnsignedSignaturePropertiesDefinition unsignedSignaturePropertiesDefinition = null;

            boolean sigandrefstimestamps = false;

            try {

                unsignedPropertiesDefinition = xadesDefinition.getUnsignedProperties();
                unsignedSignaturePropertiesDefinition = unsignedPropertiesDefinition.getUnsignedSignatureProperties();

                if (unsignedSignaturePropertiesDefinition.getSigAndRefsTimeStampsSize() > 0) {

                    sigandrefstimestamps = true;
                    advancedProfile = SUB_ES_X1;
                }
            }
            catch (Exception e)
            {
                log.errorWithTrace("", e);
            }

            return sigandrefstimestamps;
        }

        /**
         * Same check as hasSigAndRefsTimeStamps for RefsOnlyTimeStamp, also setting ES-X1.
         * analyzeRevocationValues calls it only when no SigAndRefsTimeStamp exists, because of the
         * short-circuit or.
         */
        private boolean hasRefsOnlyTimeStamps() {

            UnsignedPropertiesDefinition unsignedPropertiesDefinition = null;
            UnsignedSignaturePropertiesDefinition unsignedSignaturePropertiesDefinition = null;

            boolean refsonlytimestamps = false;

            try {

                unsignedPropertiesDefinition = xadesDefinition.getUnsignedProperties();
                unsignedSignaturePropertiesDefinition = unsignedPropertiesDefinition.getUnsignedSignatureProperties();

                if (unsignedSignaturePropertiesDefinition.getRefsOnlyTimeStampsSize() > 0) {

                    refsonlytimestamps = true;
                    advancedProfile = SUB_ES_X1;
                }
            }
            catch (Exception e) {

                log.errorWithTrace("", e);
            }

            return refsonlytimestamps;
        }

        /**
         * Decodes the revocation values that the complete revocation references point to, and
         * returns true when at least one object was added to revValues. It runs only when an
         * X1-type time stamp exists and RevocationValues was parsed. For each CRL or OCSP
         * reference: a URI starting with # selects encapsulated values by Id, then checks the
         * digest. A reference without a URI is checked against every encapsulated value of its
         * kind. A URI not starting with # adds nothing.
         */
        private boolean analyzeRevocationValues() {

            UnsignedPropertiesDefinition unsignedPropertiesDefinition = null;
            UnsignedSignaturePropertiesDefinition unsignedSignaturePropertiesDefinition = null;
            RevocationValuesDefinition revocationValuesDefinition = null;

            CompleteRevocationRefsDefinition completeRevRefsDefinition = null;
            CompleteRevocationRefsDefinition.CRLRefDefinition crlRefDefinition = null;
            CompleteRevocationRefsDefinition.OCSPRefDefinition ocspRefDefinition = null;
            RevocationValuesDefinition.EncapsulatedCRLValueDefinition encapsulatedCRLValueDefinition = null;
            RevocationValuesDefinition.EncapsulatedOCSPValueDefinition encapsulatedOCSPValueDefinition = null;

            X509CRL crl = null;
            OCSPResp ocspGoodResp = null;
            BasicOCSPResp ocspGoodBasicResp = null;

            boolean analyzed = false;
            int i = 0;

            try {

                // The time-stamp checks run first, and their side effect sets ES-X1 before any
                // revocation data is inspected.
                if (hasSigAndRefsTimeStamps() || hasRefsOnlyTimeStamps()) {

                    try {

                        if (xadesDefinition == null) {

                            return false;
                        }

                        // Obtenemos el nodo de unsignedProperties
                        if ((unsignedPropertiesDefinition = xadesDefinition.getUnsignedProperties()) == null) {

                            log.debug("XADES.V122: analizeRevocationValues : No hay unsignedProperties para analizar");
                            return false;
                        }

                        if ((unsignedSignaturePropertiesDefinition = unsignedPropertiesDefinition.getUnsignedSignatureProperties()) == null) {

                            log.debug("XADES.V122: analizeRevocationValues : No hay unsignedSignatureProperties para analizar");
                            return false;
                        }

                        if ((revocationValuesDefinition = unsignedSignaturePropertiesDefinition.getRevocationValues()) == null) {

                            log.debug("XADES.V122: analizeRevocationValues : No hay valores de revocacion para analizar");
                            return false;
                        }

                        // Created before any reference is processed. An exception part way keeps
                        // the values added so far, and the method still returns true if there are
                        // any.
                        revValues = new ArrayList();
                        // Obtenermos los nodos de completerevocationrefs
                        if ((completeRevRefsDefinition = unsignedSignaturePropertiesDefinition.getCompleteRevocationRefs()) != null) {

                            // Obtenemos las revocations por crl

                            if (completeRevRefsDefinition.getCRLRefsSize() > 0) {

                                for (i = 0; i < completeRevRefsDefinition.getCRLRefsSize(); i++) {

                                    String id = null;
                                    crlRefDefinition = completeRevRefsDefinition.getCRLReference(i);
                                    String uri = crlRefDefinition.getUri();

                                    if (uri != null) {

                                        // An empty URI string throws
                                        // StringIndexOutOfBoundsException at charAt(0); the inner
                                        // catch logs it, and reference processing stops.
                                        if (uri.charAt(0) == '#') {

                                            // With URI #crl-1, id is crl-1. It is compared with
                                            // equals against each EncapsulatedCRLValue Id, so case
                                            // and surrounding whitespace must match exactly.
                                            id = uri.substring(1, uri.length());

                                            for (int j = 0; j < revocationValuesDefinition.getCRLValuesSize(); j++) {

                                                encapsulatedCRLValueDefinition = revocationValuesDefinition.getEncapsulatedCRLValueDefinition(j);

                                                if (id.equals(encapsulatedCRLValueDefinition.getId())) {

                                                    // checkDigest receives the reference's stored digest
                                                    // value, the decoded bytes of the encapsulated CRL,
                                                    // and the reference's digest algorithm.
                                                    if (XMLDSigUtils.checkDigest(crlRefDefinition.getDigest().getDigestValue(), Conversions.base64ToBytes(encapsulatedCRLValueDefinition.getValue()), crlRefDefinition.getDigest().getAlgorithm())) {

                                                        // parseCrl returns null when the bytes are not a
                                                        // CRL, and that null is still added, so revValues
                                                        // can contain null entries.
                                                        crl = parseCrl(encapsulatedCRLValueDefinition.getValue());
                                                        revValues.add(crl);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // Buscamos la crl dentro de las ECRLV

                                        for (int j = 0; j < revocationValuesDefinition.getCRLValuesSize(); j++) {

                                            encapsulatedCRLValueDefinition = revocationValuesDefinition.getEncapsulatedCRLValueDefinition(j);

                                            // Without a URI every encapsulated CRL is tried, so
                                            // the same CRL value can be added once for each
                                            // reference whose digest matches it.
                                            if (XMLDSigUtils.checkDigest(crlRefDefinition.getDigest().getDigestValue(), Conversions.base64ToBytes(encapsulatedCRLValueDefinition.getValue()), crlRefDefinition.getDigest().getAlgorithm())) {

                                                crl = parseCrl(encapsulatedCRLValueDefinition.getValue());
                                                revValues.add(crl);
                                            }
                                        }
                                    }
                                }
                            }

                            // Obtenemos las revocations por ocsp

                            if (completeRevRefsDefinition.getOCSPRefsSize() > 0) {

                                for (i = 0; i < completeRevRefsDefinition.getOCSPRefsSize(); i++) {

                                    String id = null;
                                    ocspRefDefinition = completeRevRefsDefinition.getOCSPReference(i);
                                    String uri = ocspRefDefinition.getUri();

                                    if (uri != null) {

                                        if (uri.charAt(0) == '#') {

                                            id = uri.substring(1, uri.length());

                                            for (int j = 0; j < revocationValuesDefinition.getOCSPValuesSize(); j++) {

                                                encapsulatedOCSPValueDefinition = revocationValuesDefinition.getEncapsulatedOCSPValueDefinition(j);

                                                if (id.equals(encapsulatedOCSPValueDefinition.getId())) {

                                                    if (XMLDSigUtils.checkDigest(ocspRefDefinition.getDigest().getDigestValue(), Conversions.base64ToBytes(encapsulatedOCSPValueDefinition.getValue()), ocspRefDefinition.getDigest().getAlgorithm())) {

                                                        // Intentamos obtener la respuesta generica, si no el basica
                                                        if ((ocspGoodResp = parseOcspResponse(encapsulatedOCSPValueDefinition.getValue())) != null) {

                                                            // A full OCSPResponse is tried first, and a bare
                                                            // BasicOCSPResponse only when that parse fails. The
                                                            // list therefore mixes OCSPResp and BasicOCSPResp
                                                            // objects, and a value that is neither adds null.
                                                            revValues.add(ocspGoodResp);
                                                        }
                                                        else {

                                                            ocspGoodBasicResp = parseBasicOcspResponse(encapsulatedOCSPValueDefinition.getValue());
                                                            revValues.add(ocspGoodBasicResp);
                                                        }

                                                        log.debug("XADES.V122: analizeRevocationValues : Aï¿½adida respuesta ocsp");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // Buscamos la respuesta ocsp dentro de las EOCSPV

                                        for (int j = 0; j < revocationValuesDefinition.getOCSPValuesSize(); j++) {

                                            encapsulatedOCSPValueDefinition = revocationValuesDefinition.getEncapsulatedOCSPValueDefinition(j);

                                            if (XMLDSigUtils.checkDigest(ocspRefDefinition.getDigest().getDigestValue(), Conversions.base64ToBytes(encapsulatedOCSPValueDefinition.getValue()), ocspRefDefinition.getDigest().getAlgorithm())) {

                                                // Intentamos obtener la respuesta generica, si no el basica
                                                if ((ocspGoodResp = parseOcspResponse(encapsulatedOCSPValueDefinition.getValue())) != null) {

                                                    revValues.add(ocspGoodResp);
                                                }
                                                else {

                                                    ocspGoodBasicResp = parseBasicOcspResponse(encapsulatedOCSPValueDefinition.getValue());
                                                    revValues.add(ocspGoodBasicResp);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Obtenemos las revocations por su otros mecanismos, aun no implementado

                            if (completeRevRefsDefinition.getOtherRefsSize() > 0) {}
                        }
                    }
                    catch (Exception e) {

                        log.errorWithTrace("", e);
                    }

                    if (revValues != null && revValues.size() > 0) {

                        // The size test counts null entries from failed parses as well, so a list
                        // holding only nulls still yields true.
                        analyzed = true;
                    }
                }
            }
            catch (Exception e) {

                log.errorWithTrace("", e);
            }

            return analyzed;
        }

        /**
         * Copies the four place values onto this info object for the public getters; only the
         * advanced path of analizeXadesDefinition calls it.
         */
        private void analyzeSignatureProductionPlace() {

            SignedPropertiesDefinition signedPropertiesDefinition = null;
            SignedSignaturePropertiesDefinition signedSignaturePropertiesDefinition = null;
            SignatureProductionPlaceDefinition signatureProductionPlaceDefinition = null;

            try {

                // Busqueda del nodo de SignatureProductionPlace
                if ((signedPropertiesDefinition = xadesDefinition.getSignedProperties()) != null) {

                    if ((signedSignaturePropertiesDefinition = signedPropertiesDefinition.getSignedSignaturePropertiesDefinition()) != null) {

                        if ((signatureProductionPlaceDefinition = signedSignaturePropertiesDefinition.getSignatureProductionPlace()) != null) {

                            city = signatureProductionPlaceDefinition.getCity();
                            stateOrProvince = signatureProductionPlaceDefinition.getStateOrProvince();
                            countryName = signatureProductionPlaceDefinition.getCountryName();
                            postalCode = signatureProductionPlaceDefinition.getPostalCode();
                        }
                    }
                }
            }
            catch (Exception e) {

                log.error("XADES.V132: analizeSignatureProductionPlaceValues : Error ", e);
            }
        }

        /**
         * Decodes the base64 text and parses it with the certificate factory from CertTools. Any
         * failure is logged, and null is returned.
         */
        private static X509CRL parseCrl(String crlToParseCadena) {

            byte[] crlToParseByte = null;
            X509CRL crl = null;

            try {

                CertificateFactory aux_cf2 = CertTools.getCertificateFactory();

                crlToParseByte = Conversions.base64ToBytes(crlToParseCadena);

                crl = (X509CRL) aux_cf2.generateCRL(new ByteArrayInputStream(crlToParseByte));
                log.debug("XADES.V122: Generamos la crl");
            }
            catch (Exception e) {

                log.debug("XADES.V122: Error al generar la crl");
                log.errorWithTrace("", e);
            }

            return crl;
        }

        /**
         * Reads a single ASN.1 object and expects a SEQUENCE holding a BasicOCSPResponse. Any
         * other structure throws, and null is returned with only a debug message.
         */
        private static BasicOCSPResp parseBasicOcspResponse(String ocspResponseToParseCadena)
        {
            byte[] ocspResponseToParseByte = null;
            BasicOCSPResp basicOcspGoodResp = null;

            try
            {
                ocspResponseToParseByte = Conversions.base64ToBytes(ocspResponseToParseCadena);

                ASN1InputStream basElementOfOCSPRespParseBasic = new ASN1InputStream(new ByteArrayInputStream(ocspResponseToParseByte));

                basicOcspGoodResp = new BasicOCSPResp(BasicOCSPResponse.getInstance((ASN1Sequence) basElementOfOCSPRespParseBasic.readObject()));
                log.debug("XADES.V122: Generamos la respuesta ocsp");
            }
            catch (Exception e)
            {
                log.debug("XADES.V122: Error al generar la respuesta ocsp");
            }

            return basicOcspGoodResp;
        }

        /**
         * The byte-array constructor of OCSPResp parses a complete OCSPResponse structure. On
         * failure the error is logged with its trace and null is returned, which makes
         * analyzeRevocationValues fall back to parseBasicOcspResponse.
         */
        private static OCSPResp parseOcspResponse(String ocspResponseToParseCadena) {

            byte[] ocspResponseToParseByte = null;
            OCSPResp ocspGoodResp = null;

            try
            {
                ocspResponseToParseByte = Conversions.base64ToBytes(ocspResponseToParseCadena);

                ocspGoodResp = new OCSPResp(ocspResponseToParseByte);
            }
            catch (Exception e)
            {
                log.errorWithTrace("XADES.V122: Error al generar la respuesta ocsp", e);
            }

            return ocspGoodResp;
        }

        /**
         * Returns the field itself, so additions made by a caller show up in later calls; the
         * value is null when revocation analysis never created the list.
         */
        @Override
        public ArrayList getRevValues() {

            return revValues;
        }

        @Override
        public Date getSigningTime() {

            return signingTime;
        }

        @Override
        public String[] getDataObjectDescriptions() {

            return dataObjectDescriptions;
        }

        @Override
        public boolean isAdvancedSignature()
        {
            return isAdvancedSignature;
        }

        @Override
        public String getAdvancedProfile() {

            return advancedProfile;
        }

        @Override
        public String getBaseProfile() {

            return baseProfile;
        }

        @Override
        public String getCity() {

            return city;
        }

        @Override
        public String getStateOrProvince() {

            return stateOrProvince;
        }

        @Override
        public String getCountryName() {

            return countryName;
        }

        @Override
        public String getPostalCode() {

            return postalCode;
        }
    }

}
