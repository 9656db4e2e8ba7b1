/*
 * Builds and extends the XAdES unsigned-property subtree of a DOM signature document. A
 * constructor locates or creates QualifyingProperties, UnsignedProperties and
 * UnsignedSignatureProperties. Each add method then finds or creates one container (signature or
 * SigAndRefs time-stamp, certificate or revocation references, certificate or revocation values)
 * and appends it under UnsignedSignatureProperties. The reference methods hash each certificate,
 * CRL or OCSP response with SHA-1, write the Base64 digest and record an id-to-digest pair in
 * certIds or revocationIds. The value methods hash the same objects again and look their ids up in
 * those maps, so each reference method must run on the same instance before its value method for
 * Id attributes to be filled.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.util.DERToolbox;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase para agregar las etiquetas Unsigned properties para una firma XADES.
 */
public class UnsignedSignatureProperties {

    // ====================================================================
    // ==== Attributes
    // ====================================================================

    public Date signingTime;
    /**
     * Owner document used as the factory for every element, attribute and text node built here.
     */
    private Document document;

    /**
     * Container that every add method appends its result to; found or created by the constructors.
     */
    private Node unsignedSignatureProperties;
    /**
     * Parent of unsignedSignatureProperties, returned by getUnsignedPropertiesN.
     */
    private Node unsignedProperties;

    /**
     * Namespace for every etsi element and for the QualifyingProperties search; the two
     * constructors taking nsUri replace it, and addCompleteRevocationRefs compares it to choose
     * the ResponderID layout for a full OCSPResp. Qualified names keep the etsi prefix whatever
     * the URI is.
     */
    private String namespaceUri = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Maps each Cert URI written by addCompleteCertificationRefs, such as "#CertPath000", to the
     * Base64 SHA-1 digest of that certificate; addCertificateValues looks ids up here by digest.
     */
    private HashMap certIds = null;
    /**
     * Same kind of mapping for "#CRL00<j>" and "#OCSP00<j>" references, filled by
     * addCompleteRevocationRefs and read by addRevocationValues.
     */
    private HashMap revocationIds = null;

    /**
     * Receives the errors of single revocation items that are logged and skipped, and of
     * addRevocationValues failures before they are rethrown.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(UnsignedSignatureProperties.class.getName());

    /**
     * CompleteCertificateRefs element from the last addCompleteCertificationRefs call; it is reset
     * to null at the start of each call, so it stays null after a null list. getCcrefsNode reads
     * it.
     */
    private Node ccRefs = null;

    // ====================================================================
    // ==== Constructors
    // ====================================================================

    public UnsignedSignatureProperties(Document doc) throws TransformerException {
        // Uses the first QualifyingProperties found under the default namespace, or a new one,
        // then reuses or creates UnsignedProperties and UnsignedSignatureProperties beneath it, so
        // building several instances over one document does not duplicate these containers. Both
        // maps start empty per instance, so ids recorded by one instance are not seen by another.
        certIds = new HashMap();
        revocationIds = new HashMap();

        document = doc;

        Node qpnode = null;
        // getElementsByTagNameNS walks the whole document in document order, so with several
        // signatures item(0) is the first one found.
        NodeList qps = document.getElementsByTagNameNS(namespaceUri, "QualifyingProperties");

        if (qps.getLength() == 0) {
            qpnode = document.createElementNS(namespaceUri, "etsi:QualifyingProperties");
        } else {
            qpnode = qps.item(0);
        }// end if

        // XPathAPI uses the context node as the namespace node, so the etsi prefix in these
        // expressions must be declared in scope at that node; only direct children of the context
        // node are matched.
        unsignedProperties = XPathAPI.selectSingleNode(qpnode, "etsi:UnsignedProperties");
        if (unsignedProperties == null) {
            unsignedProperties = document.createElementNS(namespaceUri, "etsi:UnsignedProperties");

            // The new container is added as the last child of QualifyingProperties.
            qpnode.appendChild(unsignedProperties);
        }// end if

        // The search runs relative to unsignedProperties.
        unsignedSignatureProperties = XPathAPI.selectSingleNode(unsignedProperties, "etsi:UnsignedSignatureProperties");
        // Created only when absent; an existing element keeps its current children, which the add
        // methods then build on.
        if (unsignedSignatureProperties == null) {
            unsignedSignatureProperties = document.createElementNS(namespaceUri, "etsi:UnsignedSignatureProperties");

            unsignedProperties.appendChild(unsignedSignatureProperties);
        }// end if

    }// end constructor

    /**
     * Same lookup as the one-argument constructor, but nsUri replaces the default namespace before
     * the search, so a document in another XAdES namespace is matched and new elements are created
     * in it.
     */
    public UnsignedSignatureProperties(Document doc, String nsUri) throws TransformerException {
        certIds = new HashMap();
        revocationIds = new HashMap();

        document = doc;
        // Assigned before the search because both the lookup below and every later createElementNS
        // read this field.
        namespaceUri = nsUri;

        Node qpnode = null;
        NodeList qps = document.getElementsByTagNameNS(namespaceUri, "QualifyingProperties");

        if (qps.getLength() == 0) {
            qpnode = document.createElementNS(namespaceUri, "etsi:QualifyingProperties");
        } else {
            qpnode = qps.item(0);
        }// end if

        unsignedProperties = XPathAPI.selectSingleNode(qpnode, "etsi:UnsignedProperties");
        if (unsignedProperties == null) {
            unsignedProperties = document.createElementNS(namespaceUri, "etsi:UnsignedProperties");

            qpnode.appendChild(unsignedProperties);
        }// end if

        unsignedSignatureProperties = XPathAPI.selectSingleNode(unsignedProperties, "etsi:UnsignedSignatureProperties");
        if (unsignedSignatureProperties == null) {
            unsignedSignatureProperties = document.createElementNS(namespaceUri, "etsi:UnsignedSignatureProperties");

            unsignedProperties.appendChild(unsignedSignatureProperties);
        }// end if

    }// end constructor

    /**
     * Starts from a caller-supplied QualifyingProperties element instead of searching the
     * document; namespaceUri keeps its 1.3.2 default for everything created here and in the add
     * methods.
     */
    public UnsignedSignatureProperties(Document doc, Element qp) throws TransformerException {
        certIds = new HashMap();
        revocationIds = new HashMap();

        document = doc;

        unsignedProperties = XPathAPI.selectSingleNode(qp, "etsi:UnsignedProperties");
        if (unsignedProperties == null) {
            unsignedProperties = document.createElementNS(namespaceUri, "etsi:UnsignedProperties");

            // The caller's qp element is changed in place when it had no UnsignedProperties child.
            qp.appendChild(unsignedProperties);
        }// end if

        unsignedSignatureProperties = XPathAPI.selectSingleNode(unsignedProperties, "etsi:UnsignedSignatureProperties");
        if (unsignedSignatureProperties == null) {
            unsignedSignatureProperties = document.createElementNS(namespaceUri, "etsi:UnsignedSignatureProperties");

            unsignedProperties.appendChild(unsignedSignatureProperties);
        }// end if

    }// end constructor

    /**
     * Combines the two previous forms: the given QualifyingProperties element plus an explicit
     * namespace for new elements.
     */
    public UnsignedSignatureProperties(Document doc, Element qp, String nsUri) throws TransformerException {
        certIds = new HashMap();
        revocationIds = new HashMap();

        document = doc;
        namespaceUri = nsUri;

        unsignedProperties = XPathAPI.selectSingleNode(qp, "etsi:UnsignedProperties");
        if (unsignedProperties == null) {
            unsignedProperties = document.createElementNS(namespaceUri, "etsi:UnsignedProperties");

            qp.appendChild(unsignedProperties);
        }// end if

        unsignedSignatureProperties = XPathAPI.selectSingleNode(unsignedProperties, "etsi:UnsignedSignatureProperties");
        if (unsignedSignatureProperties == null) {
            unsignedSignatureProperties = document.createElementNS(namespaceUri, "etsi:UnsignedSignatureProperties");

            unsignedProperties.appendChild(unsignedSignatureProperties);
        }// end if

    }// end constructor

    // ====================================================================
    // ==== Public methods
    // ====================================================================

    public void addSignatureTimeStamp(String ref, String timestamp) throws TransformerException {
        // Reuses an existing SignatureTimeStamp or creates one with Id "signatureTS", then appends
        // an Include pointing at ref, a CanonicalizationMethod and an EncapsulatedTimeStamp.
        // Calling it twice adds a second Include, CanonicalizationMethod and EncapsulatedTimeStamp
        // to the same element instead of a second SignatureTimeStamp.
        Node signatureTimestampNode = XPathAPI.selectSingleNode(unsignedSignatureProperties, "etsi:SignatureTimeStamp");
        if (signatureTimestampNode == null) {
            signatureTimestampNode = document.createElementNS(namespaceUri, "etsi:SignatureTimeStamp");
            Element signatureTSe = (Element) signatureTimestampNode;
            signatureTSe.setAttributeNS(null, "Id", "signatureTS");
        }// end if

        Element ainclude = document.createElementNS(namespaceUri, "etsi:Include");
        // ref is written verbatim into the URI attribute.
        ainclude.setAttributeNS(null, "URI", ref);

        signatureTimestampNode.appendChild(ainclude);

        // The ds element lives in the XML-DSig namespace, not namespaceUri; the algorithm URI
        // names inclusive Canonical XML 1.0 without comments.
        Element canonicalizationMethod = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds" + ":" + "CanonicalizationMethod");
        canonicalizationMethod.setAttributeNS(null, "Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

        signatureTimestampNode.appendChild(canonicalizationMethod);

        Element tst = document.createElementNS(namespaceUri, "etsi:EncapsulatedTimeStamp");
        // The timestamp string becomes a text node as given; nothing here encodes or checks it.
        tst.appendChild(document.createTextNode(timestamp));

        signatureTimestampNode.appendChild(tst);

        // Under DOM, appending a node that is already a child moves it, so a reused
        // SignatureTimeStamp ends up last among the unsigned signature properties.
        unsignedSignatureProperties.appendChild(signatureTimestampNode);

    }// end addSignatureTimeStamp

    /**
     * Same pattern as addSignatureTimeStamp for SigAndRefsTimeStamp with Id "sigAndRefsTS", but
     * writes one Include per entry of refs, in array order and before the CanonicalizationMethod.
     * An empty array writes no Include, and a null array throws NullPointerException at the loop.
     */
    public void addSigAndRefsTimeStamp(String[] refs, String timestamp) throws TransformerException {
        Node sigandrefsTimestampNode = XPathAPI.selectSingleNode(unsignedSignatureProperties,
                                                                 "etsi:SigAndRefsTimeStamp");

        if (sigandrefsTimestampNode == null) {
            sigandrefsTimestampNode = document.createElementNS(namespaceUri, "etsi:SigAndRefsTimeStamp");
            Element sigandrefsTSe = (Element) sigandrefsTimestampNode;
            sigandrefsTSe.setAttributeNS(null, "Id", "sigAndRefsTS");
        }// end if

        // Example: refs {"#a", "#b"} gives Include URI="#a", Include URI="#b", then
        // CanonicalizationMethod and EncapsulatedTimeStamp.
        for (int i = 0; i < refs.length; i++) {
            Element ainclude = document.createElementNS(namespaceUri, "etsi:Include");
            ainclude.setAttributeNS(null, "URI", refs[i]);

            sigandrefsTimestampNode.appendChild(ainclude);
        }// end for

        Element canonicalizationMethod = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds" + ":" + "CanonicalizationMethod");
        canonicalizationMethod.setAttributeNS(null, "Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

        sigandrefsTimestampNode.appendChild(canonicalizationMethod);

        Element tst = document.createElementNS(namespaceUri, "etsi:EncapsulatedTimeStamp");
        tst.appendChild(document.createTextNode(timestamp));

        sigandrefsTimestampNode.appendChild(tst);

        // Moves a reused element to the end, as in addSignatureTimeStamp.
        unsignedSignatureProperties.appendChild(sigandrefsTimestampNode);

    }// end addSigAndRefsTimeStamp

    /**
     * Writes one Cert entry per new certificate: SHA-1 digest of its DER encoding, issuer DN in
     * RFC 2253 form and decimal serial number, and records each written entry in certIds. A null
     * list returns before any node is touched. Every element must be an X509Certificate or the
     * cast throws ClassCastException.
     */
    public void addCompleteCertificationRefs(Collection certList) throws Exception {
        // Reset first so getCcrefsNode never sees a node from an earlier call when this one
        // returns early.
        ccRefs = null;
        Node chain = null;
        Node certO = null;
        Node certD = null;
        Node issuerName = null;
        Node issuerSerial = null;
        // j counts positions in certList, not written entries, so URIs follow the list index even
        // when duplicates are skipped.
        int j = 0;
        String uri = null;
        Attr attr = null;
        String elem = null;

        if (certList == null) return;

        // A newly created CompleteCertificateRefs gets Id "CARefs"; a reused one keeps its
        // attributes and its existing CertRefs.
        ccRefs = XPathAPI.selectSingleNode(unsignedSignatureProperties, "etsi:CompleteCertificateRefs");
        if (ccRefs == null) {
            ccRefs = document.createElementNS(namespaceUri, "etsi:CompleteCertificateRefs");

            attr = document.createAttributeNS(null, "Id");
            attr.setValue("CARefs");
            ((Element) ccRefs).setAttributeNodeNS(attr);
        }// end if

        chain = XPathAPI.selectSingleNode(ccRefs, "etsi:CertRefs");
        if (chain == null) {
            chain = document.createElementNS(namespaceUri, "etsi:CertRefs");
            ccRefs.appendChild(chain);
        }// end if

        for (Iterator i = certList.iterator(); i.hasNext();) {
            X509Certificate cert = (X509Certificate) i.next();

            // Example: the first certificate (j = 0) gives "#CertPath000" and the eleventh (j =
            // 10) gives "#CertPath0010", because j is appended after the fixed digits.
            uri = "#" + "CertPath00" + j;

            // Platform line separators are removed from the Base64 digest so the same text serves
            // the XPath comparison, the DigestValue and the later lookup in findIdForObject, which
            // strips them the same way.
            String certHashValue = Conversions.bytesToBase64(CryptoUtils.digest(cert.getEncoded(), "SHA-1"));
            certHashValue = certHashValue.replaceAll(System.getProperty("line.separator"), "");
            // Matches a CertDigest whose XML-DSig DigestValue child equals the digest; the path
            // starts with //, so the match is not limited to this CertRefs. A certificate already
            // present is skipped entirely, including its certIds entry.
            elem = "//etsi:CertDigest[*[local-name() = 'DigestValue' and namespace-uri() = 'http://www.w3.org/2000/09/xmldsig#'] = '" + certHashValue + "']";
            NodeList valueCert = XPathAPI.selectNodeList(chain, elem);
            if (valueCert == null || valueCert.getLength() == 0) {
                certO = document.createElementNS(namespaceUri, "etsi:Cert");
                ((Element) certO).setAttributeNS(null, "URI", uri);

                certD = document.createElementNS(namespaceUri, "etsi:CertDigest");
                Element dm = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
                attr = document.createAttributeNS(null, "Algorithm");
                attr.setValue("http://www.w3.org/2000/09/xmldsig#sha1");
                dm.setAttributeNodeNS(attr);
                certD.appendChild(dm);

                Element ds = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");

                ds.appendChild(document.createTextNode(certHashValue));
                certD.appendChild(ds);

                // IssuerSerial holds the issuer DN in RFC 2253 form and the serial number as a
                // decimal string.
                issuerSerial = document.createElementNS(namespaceUri, "etsi:IssuerSerial");
                issuerName = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509IssuerName");
                issuerName.appendChild(document.createTextNode(cert.getIssuerX500Principal().getName("RFC2253")));

                issuerSerial.appendChild(issuerName);

                // issuerName is reused for the serial-number element.
                issuerName = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SerialNumber");

                issuerName.appendChild(document.createTextNode((cert.getSerialNumber().toString())));
                issuerSerial.appendChild(issuerName);

                // Child order inside Cert is CertDigest, then IssuerSerial.
                certO.appendChild(certD);
                certO.appendChild(issuerSerial);

                chain.appendChild(certO);
                // The key keeps its leading '#'; findKeyByValue strips it when an Id is produced.
                certIds.put(uri, certHashValue);
            }// end if

            // Incremented for skipped duplicates as well.
            j++;
        }// end for

        // Appending also moves a reused CompleteCertificateRefs to the end of
        // UnsignedSignatureProperties.
        unsignedSignatureProperties.appendChild(ccRefs);

    }// end addCompleteCertificationRefs

    /**
     * Writes CRLRef entries for X509CRL items and OCSPRef entries for BasicOCSPResp and OCSPResp
     * items into CompleteRevocationRefs (Id "RevRefs" when created). Each entry carries the SHA-1
     * Base64 digest of the object's encoding, and its URI is recorded in revocationIds. Items of
     * other types are skipped but still advance j. A null list returns without changes; an empty
     * list still appends an empty CompleteRevocationRefs.
     */
    public void addCompleteRevocationRefs(Collection certList) throws Exception {
        Node crl = null;
        Node crlRef = null;
        Node crlDConcat = null;
        Node crlIdentifier = null;
        Node issuerName = null;
        Node IssuerTime = null;
        Node number = null;
        Node ocsp = null;
        Node ocspRef = null;
        // One counter serves all kinds, so the suffix is the item's list position: a list of CRL,
        // OCSP, CRL gives "#CRL000", "#OCSP001", "#CRL002".
        int j = 0;
        String uri = null;
        String crlOcspHash = null;
        String elem = null;
        Attr attr = null;

        if (certList == null) return;

        Node crlOcsp = XPathAPI.selectSingleNode(unsignedSignatureProperties, "etsi:CompleteRevocationRefs");
        if (crlOcsp == null) {
            crlOcsp = document.createElementNS(namespaceUri, "etsi:CompleteRevocationRefs");

            attr = document.createAttributeNS(null, "Id");
            attr.setValue("RevRefs");
            ((Element) crlOcsp).setAttributeNodeNS(attr);
        }// end if

        for (Iterator i = certList.iterator(); i.hasNext();) {
            Object revocObject = i.next();

            if (revocObject instanceof X509CRL) {
                // CRLRefs is looked up or created once, on the first CRL item, and reused for the
                // rest of the loop.
                if (crl == null) {
                    crl = XPathAPI.selectSingleNode(crlOcsp, "etsi:CRLRefs");
                    if (crl == null) crl = document.createElementNS(namespaceUri, "etsi:CRLRefs");
                }// end if

                X509CRL crlObject = (X509CRL) revocObject;

                uri = "#" + "CRL00" + j;

                // Any exception in this block is logged and drops only this CRL; the loop and j go
                // on.
                try {
                    crlOcspHash = Conversions.bytesToBase64(CryptoUtils.digest(crlObject.getEncoded(), "SHA-1"));
                    crlOcspHash = crlOcspHash.replaceAll(System.getProperty("line.separator"), "");
                    // The duplicate check applies to CRLs only: a CRL whose digest already appears
                    // in a DigestAlgAndValue is not written again and gets no new revocationIds
                    // entry.
                    elem = "//etsi:DigestAlgAndValue[*[local-name() = 'DigestValue' and namespace-uri() = 'http://www.w3.org/2000/09/xmldsig#'] = '" + crlOcspHash + "']";
                    NodeList crlOcspValues = XPathAPI.selectNodeList(crl, elem);
                    if (crlOcspValues == null || crlOcspValues.getLength() == 0) {

                        crlRef = document.createElementNS(namespaceUri, "etsi:CRLRef");
                        crlDConcat = document.createElementNS(namespaceUri, "etsi:DigestAlgAndValue");
                        Element dm = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
                        attr = document.createAttributeNS(null, "Algorithm");
                        attr.setValue("http://www.w3.org/2000/09/xmldsig#sha1");
                        dm.setAttributeNodeNS(attr);
                        crlDConcat.appendChild(dm);

                        Element ds = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");

                        ds.appendChild(document.createTextNode(crlOcspHash));
                        crlDConcat.appendChild(ds);

                        // The CRLIdentifier URI keeps the leading '#', like the Cert URI.
                        crlIdentifier = document.createElementNS(namespaceUri, "etsi:CRLIdentifier");

                        ((Element) crlIdentifier).setAttributeNS(null, "URI", uri);

                        issuerName = document.createElementNS(namespaceUri, "etsi:Issuer");

                        issuerName.appendChild(document.createTextNode(crlObject.getIssuerX500Principal().getName("RFC2253")));
                        crlIdentifier.appendChild(issuerName);

                        IssuerTime = document.createElementNS(namespaceUri, "etsi:IssueTime");
                        // IssueTime is the CRL's thisUpdate, formatted by
                        // XmlStreamUtils.getXSDDateTime.
                        IssuerTime.appendChild(document.createTextNode(XmlStreamUtils.getXSDDateTime(crlObject.getThisUpdate())));

                        crlIdentifier.appendChild(IssuerTime);

                        // CRL number extension
                        byte[] extracion = crlObject.getExtensionValue("2.5.29.20");
                        // getExtensionValue returns the extension as a DER OCTET STRING, or null
                        // when the CRL has none; any exception while decoding it drops this CRL
                        // through the catch below.
                        org.bouncycastle.asn1.ASN1Primitive crlNumber = DERToolbox.getDERObjectExtension(extracion);

                        Vector crlNumberOctets = DERToolbox.getOctetValues(crlNumber);
                        // Number is written only when a value was found, and its first entry must
                        // be a BigInteger or the cast throws and the CRL is dropped.
                        if (crlNumberOctets.size() > 0) {

                            number = document.createElementNS(namespaceUri, "etsi:Number");

                            Object tempo = crlNumberOctets.get(0);

                            String valueNumber = ((BigInteger) tempo).toString();

                            number.appendChild(document.createTextNode(valueNumber));

                            crlIdentifier.appendChild(number);
                        }// end if

                        // Child order in CRLRef is DigestAlgAndValue, then CRLIdentifier.
                        crlRef.appendChild(crlDConcat);
                        crlRef.appendChild(crlIdentifier);

                        crl.appendChild(crlRef);

                        // Recorded only for CRLs written in this pass, so a duplicate keeps the id
                        // stored when it was first written.
                        revocationIds.put(uri, crlOcspHash);

                    }// end if

                } catch (Exception ex) {
                    log.errorWithTrace("", ex);
                }// end try

            } else if (revocObject instanceof BasicOCSPResp) {
                // OCSPRefs is shared by BasicOCSPResp and OCSPResp items and, like CRLRefs, is
                // looked up or created once.
                if (ocsp == null) {
                    ocsp = XPathAPI.selectSingleNode(crlOcsp, "etsi:OCSPRefs");
                    if (ocsp == null) ocsp = document.createElementNS(namespaceUri, "etsi:OCSPRefs");
                }// end if

                BasicOCSPResp ocspObject = (BasicOCSPResp) revocObject;

                uri = "#" + "OCSP00" + j;

                // No duplicate check and no try block here: every OCSP item gets a new OCSPRef,
                // and an exception ends the whole call.
                crlOcspHash = Conversions.bytesToBase64(CryptoUtils.digest(ocspObject.getEncoded(), "SHA-1"));
                crlOcspHash = crlOcspHash.replaceAll(System.getProperty("line.separator"), "");

                ocspRef = document.createElementNS(namespaceUri, "etsi:OCSPRef");
                crlDConcat = document.createElementNS(namespaceUri, "etsi:DigestAlgAndValue");
                Element dm = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
                attr = document.createAttributeNS(null, "Algorithm");
                attr.setValue("http://www.w3.org/2000/09/xmldsig#sha1");
                dm.setAttributeNodeNS(attr);
                crlDConcat.appendChild(dm);

                Element ds = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");

                ds.appendChild(document.createTextNode(crlOcspHash));
                crlDConcat.appendChild(ds);

                crlIdentifier = document.createElementNS(namespaceUri, "etsi:OCSPIdentifier");
                ((Element) crlIdentifier).setAttributeNS(null, "URI", uri);

                issuerName = document.createElementNS(namespaceUri, "etsi:ResponderID");
                Node byname = document.createElementNS(namespaceUri, "etsi:ByName");

                // A responder identified by name goes in ByName; one identified by key ([2]) holds
                // an OCTET STRING, whose key hash goes in ByKey as Base64.
                DERTaggedObject oct = (DERTaggedObject) ocspObject.getResponderId().toASN1Object().toASN1Primitive();

                ASN1Primitive obj = oct.getObject();
                if (oct.getTagNo() == 2) {
                    byname = document.createElementNS(namespaceUri, "etsi:ByKey");
                    byname.appendChild(document.createTextNode(java.util.Base64.getEncoder().encodeToString(ASN1OctetString.getInstance(obj).getOctets())));
                } else {
                    // X500Principal throws IllegalArgumentException if the bytes are not a valid
                    // DER Name, which ends the call.
                    byname.appendChild(document.createTextNode(new X500Principal(obj.getEncoded()).getName(X500Principal.RFC2253)));
                }
                issuerName.appendChild(byname);

                crlIdentifier.appendChild(issuerName);

                IssuerTime = document.createElementNS(namespaceUri, "etsi:ProducedAt");
                // ProducedAt is the basic response's producedAt time, formatted like IssueTime.
                IssuerTime.appendChild(document.createTextNode("" + XmlStreamUtils.getXSDDateTime(ocspObject.getProducedAt())));

                crlIdentifier.appendChild(IssuerTime);

                // Child order in OCSPRef is OCSPIdentifier, then DigestAlgAndValue, the reverse of
                // CRLRef.
                ocspRef.appendChild(crlIdentifier);
                ocspRef.appendChild(crlDConcat);

                ocsp.appendChild(ocspRef);

                revocationIds.put(uri, crlOcspHash);

            } else if (revocObject instanceof OCSPResp) {
                if (ocsp == null) {
                    ocsp = XPathAPI.selectSingleNode(crlOcsp, "etsi:OCSPRefs");
                    if (ocsp == null) ocsp = document.createElementNS(namespaceUri, "etsi:OCSPRefs");
                }// end if

                OCSPResp ocspObject = (OCSPResp) revocObject;

                uri = "#" + "OCSP00" + j;

                // For a full OCSPResp the digest covers the outer response encoding, which is also
                // what findIdForObject hashes for the same object in addRevocationValues.
                crlOcspHash = Conversions.bytesToBase64(CryptoUtils.digest(ocspObject.getEncoded(), "SHA-1"));
                crlOcspHash = crlOcspHash.replaceAll(System.getProperty("line.separator"), "");

                ocspRef = document.createElementNS(namespaceUri, "etsi:OCSPRef");
                crlDConcat = document.createElementNS(namespaceUri, "etsi:DigestAlgAndValue");
                Element dm = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
                attr = document.createAttributeNS(null, "Algorithm");
                attr.setValue("http://www.w3.org/2000/09/xmldsig#sha1");
                dm.setAttributeNodeNS(attr);
                crlDConcat.appendChild(dm);

                Element ds = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");

                ds.appendChild(document.createTextNode(crlOcspHash));
                crlDConcat.appendChild(ds);

                crlIdentifier = document.createElementNS(namespaceUri, "etsi:OCSPIdentifier");
                ((Element) crlIdentifier).setAttributeNS(null, "URI", uri);

                issuerName = document.createElementNS(namespaceUri, "etsi:ResponderID");

                // getResponseObject is read here and again for ProducedAt; it must yield a
                // BasicOCSPResp or the cast throws ClassCastException.
                DERTaggedObject oct = (DERTaggedObject) ((BasicOCSPResp) ocspObject.getResponseObject()).getResponderId()
                                                                                                        .toASN1Object()
                                                                                                        .toASN1Primitive();
                ASN1Primitive obj = oct.getObject();
                // A responder identified by key ([2]) holds an OCTET STRING: its key hash is
                // written as Base64 instead of a name.
                String responder = oct.getTagNo() == 2
                        ? java.util.Base64.getEncoder().encodeToString(ASN1OctetString.getInstance(obj).getOctets())
                        : new X500Principal(obj.getEncoded()).getName(X500Principal.RFC2253);

                // With the 1.3.2 namespace the responder is wrapped in ByName (ByKey for a key
                // hash). Under any other namespace it is written as the direct text of
                // ResponderID. The comparison ignores case.
                if (namespaceUri.equalsIgnoreCase("http://uri.etsi.org/01903/v1.3.2#")) {
                    // Example: a tag 2 responder under 1.3.2 gives ResponderID containing ByKey
                    // with the Base64 key hash; under any other namespace the same Base64 text
                    // sits directly in ResponderID.
                    Node byname = document.createElementNS(namespaceUri, oct.getTagNo() == 2 ? "etsi:ByKey" : "etsi:ByName");
                    byname.appendChild(document.createTextNode(responder));
                    issuerName.appendChild(byname);
                } else {
                    issuerName.appendChild(document.createTextNode(responder));
                }// end if

                crlIdentifier.appendChild(issuerName);

                IssuerTime = document.createElementNS(namespaceUri, "etsi:ProducedAt");
                IssuerTime.appendChild(document.createTextNode(XmlStreamUtils.getXSDDateTime(((BasicOCSPResp) ocspObject.getResponseObject()).getProducedAt())));

                crlIdentifier.appendChild(IssuerTime);

                ocspRef.appendChild(crlIdentifier);
                ocspRef.appendChild(crlDConcat);

                ocsp.appendChild(ocspRef);

                revocationIds.put(uri, crlOcspHash);

            }// end if

            // Advances for every item, including skipped types and CRLs dropped by an exception.
            j++;
        }// end for

        // The groups are attached only after the loop and only if an item of that kind appeared; a
        // reused group is moved to the end, CRLRefs before OCSPRefs.
        if (crl != null) crlOcsp.appendChild(crl);

        if (ocsp != null) crlOcsp.appendChild(ocsp);

        // Also moves a reused CompleteRevocationRefs to the end of UnsignedSignatureProperties.
        unsignedSignatureProperties.appendChild(crlOcsp);

    }// end addCompleteRevocationRefs

    /**
     * Embeds each certificate's Base64 DER encoding in an EncapsulatedX509Certificate under
     * CertificateValues (Id "CertValues" when created), skipping any whose text already appears.
     * Each element's Id is the certIds key for the certificate's digest without '#', so a
     * certificate not recorded earlier by addCompleteCertificationRefs on this instance gets an
     * empty Id. A null list returns with no change.
     */
    public void addCertificateValues(Collection certList) throws Exception {
        Node certValues = null;
        Node EncapsulatedX509Certificate = null;
        String elem = null;
        Attr attr = null;

        if (certList == null) return;

        certValues = XPathAPI.selectSingleNode(unsignedSignatureProperties, "etsi:CertificateValues");
        if (certValues == null) {
            certValues = document.createElementNS(namespaceUri, "etsi:CertificateValues");

            attr = document.createAttributeNS(null, "Id");
            attr.setValue("CertValues");
            ((Element) certValues).setAttributeNodeNS(attr);
        }// end if

        for (Iterator i = certList.iterator(); i.hasNext();) {
            X509Certificate cert = (X509Certificate) i.next();

            String certstr = Conversions.bytesToBase64(cert.getEncoded());

            // Only CR LF pairs are removed here, and the same stripped text is both compared and
            // stored.
            elem = "//etsi:EncapsulatedX509Certificate[text() = '" + certstr.replaceAll("\r\n", "") + "']";
            NodeList valueCert = XPathAPI.selectNodeList(certValues, elem);
            if (valueCert == null || valueCert.getLength() == 0) {
                // Example: a certificate recorded as "#CertPath001" gets Id="CertPath001".
                String uri = UnsignedSignatureProperties.findIdForObject(certIds, cert);

                EncapsulatedX509Certificate = document.createElementNS(namespaceUri,
                                                                       "etsi:EncapsulatedX509Certificate");
                EncapsulatedX509Certificate.appendChild(document.createTextNode(certstr.replaceAll("\r\n", "")));

                ((Element) EncapsulatedX509Certificate).setAttributeNS(null, "Id", uri);
                certValues.appendChild(EncapsulatedX509Certificate);
            }// end if

        }// end for

        // Appended even when no certificate was written, which moves a reused CertificateValues to
        // the end.
        unsignedSignatureProperties.appendChild(certValues);

    }// end addCertificateValues

    /**
     * Embeds CRLs in EncapsulatedCRLValue elements under CRLValues and basic or full OCSP
     * responses in EncapsulatedOCSPValue elements under OCSPValues, all inside RevocationValues
     * (Id "RevValues" when created). Each Id comes from revocationIds as recorded by
     * addCompleteRevocationRefs on this instance. Items of other types are ignored.
     */
    public void addRevocationValues(Collection crlList) throws Exception {
        Node revoc = null;
        Node EncapsulatedCrl = null;
        Node crl = null;
        Node ocsp = null;
        Node OCSPValue = null;
        String elem = null;
        Attr attr = null;

        // A failure on a single CRL or OCSP value is logged and that value is skipped. Any other
        // exception is logged and rethrown.
        try {
            // Returning inside the try ends the method with no change and no log entry.
            if (crlList == null) return;

            revoc = XPathAPI.selectSingleNode(unsignedSignatureProperties, "etsi:RevocationValues");
            if (revoc == null) {
                revoc = document.createElementNS(namespaceUri, "etsi:RevocationValues");

                attr = document.createAttributeNS(null, "Id");
                attr.setValue("RevValues");
                ((Element) revoc).setAttributeNodeNS(attr);
            }// end if

            for (Iterator i = crlList.iterator(); i.hasNext();) {
                Object revocObject = i.next();

                if (revocObject instanceof X509CRL) {
                    if (crl == null) {
                        crl = XPathAPI.selectSingleNode(revoc, "etsi:CRLValues");
                        if (crl == null) crl = document.createElementNS(namespaceUri, "etsi:CRLValues");
                    }// end if

                    X509CRL crlObject = (X509CRL) revocObject;

                    try {
                        // This encoder is the project's own Base64 class, and its output is used
                        // unchanged for both the duplicate check and the stored text.
                        String crlstr = Base64.encodeBytes(crlObject.getEncoded());

                        // Duplicate check for CRLs only, matching the whole encoded text; OCSP
                        // items below are always appended.
                        elem = "//etsi:EncapsulatedCRLValue[text() = '" + crlstr + "']";
                        NodeList valueCrl = XPathAPI.selectNodeList(crl, elem);
                        if (valueCrl == null || valueCrl.getLength() == 0) {
                            // Empty Id when this CRL was not referenced earlier, because
                            // findKeyByValue then returns an empty string.
                            String uri = UnsignedSignatureProperties.findIdForObject(revocationIds, crlObject);

                            EncapsulatedCrl = document.createElementNS(namespaceUri, "etsi:EncapsulatedCRLValue");
                            EncapsulatedCrl.appendChild(document.createTextNode(crlstr));

                            ((Element) EncapsulatedCrl).setAttributeNS(null, "Id", uri);
                            crl.appendChild(EncapsulatedCrl);
                        }// end if

                    } catch (Exception ex) {
                        log.errorWithTrace("", ex);
                    }// end try

                } else if (revocObject instanceof BasicOCSPResp) {
                    if (ocsp == null) {
                        ocsp = XPathAPI.selectSingleNode(revoc, "etsi:OCSPValues");
                        if (ocsp == null) ocsp = document.createElementNS(namespaceUri, "etsi:OCSPValues");
                    }// end if

                    BasicOCSPResp ocspObject = (BasicOCSPResp) revocObject;

                    try {
                        // The basic response's own encoding is hashed for the Id, matching the
                        // digest addCompleteRevocationRefs stored for the same object.
                        byte[] data = ocspObject.getEncoded();
                        String response = Base64.encodeBytes(data);

                        OCSPValue = document.createElementNS(namespaceUri, "etsi:EncapsulatedOCSPValue");

                        OCSPValue.appendChild(document.createTextNode(response));

                        String idocsp = UnsignedSignatureProperties.findIdForObject(revocationIds, ocspObject);

                        ((Element) OCSPValue).setAttributeNS(null, "Id", idocsp);
                        ocsp.appendChild(OCSPValue);
                    } catch (Exception ex) {
                        log.errorWithTrace("", ex);
                    }// end try

                } else if (revocObject instanceof OCSPResp) {
                    if (ocsp == null) {
                        ocsp = XPathAPI.selectSingleNode(revoc, "etsi:OCSPValues");
                        if (ocsp == null) ocsp = document.createElementNS(namespaceUri, "etsi:OCSPValues");
                    }// end if

                    OCSPResp ocspObject = (OCSPResp) revocObject;

                    try {
                        // For a full OCSPResp the outer encoding is both embedded and hashed,
                        // again matching the reference digest.
                        byte[] data = ocspObject.getEncoded();
                        String response = Base64.encodeBytes(data);

                        OCSPValue = document.createElementNS(namespaceUri, "etsi:EncapsulatedOCSPValue");

                        OCSPValue.appendChild(document.createTextNode(response));

                        String idocsp = UnsignedSignatureProperties.findIdForObject(revocationIds, ocspObject);

                        ((Element) OCSPValue).setAttributeNS(null, "Id", idocsp);
                        ocsp.appendChild(OCSPValue);
                    } catch (Exception ex) {
                        log.errorWithTrace("", ex);
                    }// end try

                }// end if

            }// end for

            // Same deferred attachment as in addCompleteRevocationRefs: each group is added only
            // if an item of its kind appeared, CRLValues before OCSPValues.
            if (crl != null) revoc.appendChild(crl);

            if (ocsp != null) revoc.appendChild(ocsp);

            unsignedSignatureProperties.appendChild(revoc);

        } catch (Exception ex) {
            log.errorWithTrace("", ex);
            // Rethrown after logging, so the caller still sees failures outside the per-item
            // blocks.
            throw ex;
        }// end try

    }// end addRevocationValues

    /**
     * Obtain the key mapped to the given value, without a leading '#'.
     * 
     * @param hm map of ids to hashes
     * @param value hash to look for
     * @return the matching key, or an empty string if none matches
     */
    private static String findKeyByValue(HashMap hm, String value) {
        // Scans every entry and keeps the last matching key in HashMap iteration order, which is
        // unspecified, so two ids with the same digest can yield either one. Example: {"#CRL000"
        // -> "h1"} with value "h1" returns "CRL000"; no match returns the initial empty string.
        String value1 = null;
        String currentKey = "";
        for (Iterator i = hm.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();

            value1 = (String) hm.get(key);
            if (value1.equals(value)) {
                char car = key.charAt(0);
                if (car == '#') {
                    currentKey = key.replaceFirst("#", "");
                } else {
                    currentKey = key;
                }// end if
            }// end if

        }// end for

        return currentKey;

    }// end findKeyByValue

    /**
     * Find the id of the object
     * 
     * @param lista map of ids to hashes
     * @param obj certificate, CRL or OCSP response
     * @return the id registered for the SHA-1 hash of the object
     */
    private static String findIdForObject(HashMap lista, Object obj) throws CertificateEncodingException, Exception {
        // Recomputes the digest exactly as the reference methods do: SHA-1 of the object's
        // encoding, Base64, platform line separators removed. The text therefore equals the stored
        // map value and findKeyByValue can match it. The result is the matching id without '#', or
        // an empty string when none matches.
        byte[] data = null;
        String hash = null;
        if (obj instanceof X509Certificate) {
            data = ((X509Certificate) obj).getEncoded();
        } else if (obj instanceof X509CRL) {
            data = ((X509CRL) obj).getEncoded();
        } else if (obj instanceof BasicOCSPResp) {
            data = ((BasicOCSPResp) obj).getEncoded();
        } else if (obj instanceof OCSPResp) {
            data = ((OCSPResp) obj).getEncoded();
        }// end if

        hash = Conversions.bytesToBase64(CryptoUtils.digest(data, "SHA-1"));
        hash = hash.replaceAll(System.getProperty("line.separator"), "");

        return UnsignedSignatureProperties.findKeyByValue(lista, hash);

    }// end findIdForObject

    /**
     * @return the value of the first child of the CertRefs node, or null if it cannot be read
     */
    public String getCcrefsNode() {
        // Reads the first child of CertRefs inside the CompleteCertificateRefs kept from the last
        // addCompleteCertificationRefs call and returns that node's value. Any exception on the
        // way, such as a NullPointerException when CertRefs is missing or has no child, is caught
        // and yields null.
        Node elementCert = null;
        String elem = null;
        String hashCertChain = null;

        try {
            elem = "etsi:CertRefs";
            elementCert = XPathAPI.selectSingleNode(ccRefs, elem);

            Node firstChild = elementCert.getFirstChild();
            hashCertChain = firstChild.getNodeValue();
        } catch (Exception ex) {
            hashCertChain = null;
        }// end try

        return hashCertChain;
    }

    /**
     * Getter of property unsignedProperties
     */
    public Node getUnsignedPropertiesN() {
        return unsignedProperties;
    }

    /**
     * Getter property UnsignedSignatureProperties Node
     */
    public Node getUnsignedSignaturePropertiesNode() {
        return unsignedSignatureProperties;
    }
}
