/*
 * Writes an XML-DSig Signature for an ESign request through a StaxManager bound to the destination
 * path, while the Document constructor only wraps a DOM for the getSignedDoc accessors.
 * buildDataToBeSigned opens ds:Signature and has buildSignedInfo assemble SignedInfo from the
 * method and reference helpers. It then writes an empty SignatureValue, the KeyInfo chunk and the
 * Object elements, and closes the writer. The signatureObjects map, keyed by Id, carries state
 * between these steps: the canonical SignedInfo, the KeyInfo text and the temp-file paths of the
 * Base64-encoded data objects. getHashSignedInfo reads SignedInfo back from that map, so it must
 * follow buildDataToBeSigned.
 */
package com.valnomex.esigna.crypto.signature.xmldsig;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxManager;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;

import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;

/**
 * Builds a detached XML-DSig signature with a StAX writer. Every SignedInfo and KeyInfo element is
 * emitted twice, once as a plain text chunk for the output and once as events to a C14n
 * canonicalizer. Those two streams must stay in step, or the signed bytes will not match what is
 * written.
 */
public class XMLDsigFormatterStax extends ESignFormatter
{

    /**
     * Static and shared by all instances. The static encodeDocumentToFile logs through it too,
     * since it has no instance of its own.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(
            XMLDsigFormatterStax.class.getName());
    public static final String XMLDSIG_SIGNATURE_METHOD_RSA_256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    public final String XADES_DEFAULT_VERSION = "Xadesv132";
    public final String XADES_VERSION_132 = "Xadesv132";
    public final String XADES_VERSION_122 = "Xadesv122";
    /**
     * Suffix for the per-signature Ids. With "0" the Ids are "signingCertificate-0" and
     * "signatureValue-0". It is static, so all instances share it.
     */
    private static String signatureSuffix = "0";

    // Never assigned by this formatter, so getDocumentBeforeSigned always yields null.
    private XMLSignature xmlSignature = null;
    /**
     * Created only in the non-enveloped branch of the ESign constructor, and null otherwise. It
     * owns the output writer for signDocPath. finalizeXMLDSignature closes it on success, and
     * buildDataToBeSigned closes it on failure.
     */
    private StaxManager staxManager = null;
    /**
     * Shared state between the build steps, keyed by Id. "Signature-SignedInfo" and
     * "signingCertificate-<suffix>" hold XML text with the content flag true, and
     * "signerDocument-i" holds a temp file path with the flag false. addObjectElements also looks
     * up a "signedProperties" entry. The map is null whenever the non-enveloped branch did not
     * run.
     */
    private Map<String, XMLDSigObjectBean> signatureObjects = null;

    /**
     * Kept as a field rather than passed as a parameter, because the build helpers reach it
     * through this. On a given instance it can therefore serve only one SignedInfo build at a
     * time.
     */
    private C14n canonicalizer = null;
    /**
     * The buffer handed to the factory together with this.canonicalizer. After the SignedInfo end
     * event its bytes are decoded and stored, and those are the bytes getHashSignedInfo later
     * returns.
     */
    private ByteArrayOutputStream canonicalOutput = null;
    /**
     * Copied from the ESign request. When false, buildReferences adds no Reference for the
     * certificate. getKeyInfoNode still runs and writeSigningCertificate still writes KeyInfo, so
     * KeyInfo is written but no digest covers it.
     */
    private boolean addCertificate = true;

    /**
     * Failures here are logged, not thrown. An object that fails to set up is still returned, and
     * later calls fail on its null fields.
     */
    public XMLDsigFormatterStax(ESign signObj) throws Exception
    {
        super();
        try
        {
            // signObj and signDocPath are inherited from ESignFormatter. They are set before the
            // inner try, so a null signObj fails on the next line and is caught by the outer
            // handler, which leaves staxManager and signatureObjects null.
            this.signObj = signObj;

            this.signDocPath = signObj.getSignatureDestinationPath();
            // Read once here. buildDataToBeSigned uses this copy, so later changes to the flag on
            // the ESign object do not reach it.
            addCertificate = signObj.isAddCertificateToSignature();
            try
            {
                // The writer, the object map and the provider registration exist only for
                // non-enveloped signatures. buildDataToBeSigned and the build helpers depend on
                // this branch having run.
                if (!this.signObj.isEnveloped())
                {
                    // Created at construction, so every element written later goes through this
                    // one instance toward signDocPath. The second argument is passed through
                    // unchanged.
                    staxManager = new StaxManager(this.signDocPath, 2);
                    this.signatureObjects = new HashMap<String, XMLDSigObjectBean>();
                    // Done once per formatter, before buildReferences takes any digest through
                    // CryptoUtils.
                    CryptoUtils.registerBCProvider();
                }
            }
            catch (SecurityException se)
            {
                // The inner handlers cover only the enveloped check and this setup. A failure here
                // leaves staxManager or signatureObjects null, and the constructor still returns
                // normally.
                log.debug("Error de seguridad: ");
                log.errorWithTrace("", se);
            }
            catch (Exception ex)
            {
                log.errorWithTrace("", ex);
            }
            catch (Throwable t)
            {
                log.errorWithTrace("", t);
            }
        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
        }
        catch (Throwable t)
        {
            // Throwables that are not Exceptions go to java.util.logging instead of the class
            // logger, and they are not rethrown either.
            Logger.getLogger(XMLDsigFormatterStax.class.getName()).log(Level.SEVERE, null, t);
        }
    }

    /**
     * Only sets signDoc. The getSignedDoc family reads it; buildDataToBeSigned needs the other
     * constructor.
     */
    public XMLDsigFormatterStax(Document signDoc)
    {

        try
        {
            this.signDoc = signDoc;

        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
        }
        finally
        {
        }
    }

    /**
     * Element order follows the XML-DSig schema: SignedInfo, SignatureValue, KeyInfo, then the
     * Object elements. A failure closes the writer and is rethrown as an
     * ESignFormatterException.
     */
    @Override
    public void buildDataToBeSigned() throws ESignFormatterException, UntractableCapabilityException
    {

        try
        {
            // Copied into locals and passed down as parameters. buildSignedInfo and
            // buildReferences work from the arguments rather than reading the fields.
            boolean addCertificate = this.addCertificate;

            // Inherited from ESignFormatter. XMLDSigUtils turns it into the SignatureMethod
            // Algorithm URI. The certificate and document digests below use fixed algorithms, not
            // this one.
            String signatureDigestAlgorithm = this.signatureDigestAlgorithm;

            // The inner handler closes the writer before the error leaves, and the outer one wraps
            // it. Keeping them apart means the close is attempted before the exception type
            // changes.
            try
            {
                // The ds namespace is declared here on Signature. SignedInfo and KeyInfo are
                // written without it and rely on this in-scope declaration.
                String namespaces[][] = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
                // Column 0 takes the prefix and column 1 the namespace URI, which declares the ds
                // prefix for the XML-DSig namespace on the root element.
                namespaces[0][0] = "ds";
                namespaces[0][1] = "http://www.w3.org/2000/09/xmldsig#";

                // Slot 0 is the prefix, left empty for an unprefixed attribute, slot 1 is the
                // local name and slot 4 is the value. This gives Id="Signature" on the root
                // element, and the other slots stay null.
                String attributes[][] = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                attributes[0][0] = "";
                attributes[0][1] = "Id";
                attributes[0][4] = "Signature";
                // this.canonicalizer is still null at this point, so Signature itself produces no
                // canonical events. Only SignedInfo and KeyInfo are canonicalized and hashed.
                this.staxManager.addStartElement("ds",
                        "Signature", namespaces, attributes, false, false, false, false,
                        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", false);

                // Must run before writeSigningCertificate. buildReferences calls getKeyInfoNode,
                // which registers the "signingCertificate-<suffix>" chunk that
                // writeSigningCertificate reads.
                String signedInfo = buildSignedInfo(addCertificate,
                        signatureDigestAlgorithm);

                // The non-canonical chunk is written to the document. The canonical form was
                // stored under "Signature-SignedInfo" for hashing.
                this.staxManager.toWriter(signedInfo.toString());

                this.addSignatureValueElement();
                // Writes the text that getKeyInfoNode registered while buildSignedInfo ran. The
                // canonical bytes digested for the certificate Reference come from that same call,
                // so both describe the same KeyInfo.
                this.writeSigningCertificate();

                // Walks the same getSignDataObjects array as buildReferences, so Object i carries
                // the Id that Reference i points to.
                addObjectElements();

                this.staxManager.addEndElement("ds", "Signature", false, false);
                // finalizeXMLDSignature logs its own failures. An error while closing therefore
                // does not reach the catch below, and buildDataToBeSigned still returns normally.
                this.finalizeXMLDSignature();
            }
            catch (Exception e)
            {
                log.errorWithTrace("", e);
                // staxManager is null when the request was enveloped or the constructor failed. In
                // that case the first addStartElement call throws a NullPointerException, which
                // arrives here with nothing to close.
                if (this.staxManager != null)
                {
                    try
                    {
                        this.staxManager.closeDocumentWriter();
                    }
                    catch (Exception ce)
                    {
                        log.errorWithTrace("", ce);
                    }
                }
                // Rethrown to the outer handler, which logs it again and wraps it, message
                // included, in ESignFormatterException.
                throw e;
            }
        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
            // Every failure reaches the caller as ESignFormatterException. This includes the
            // IllegalStateException that buildSignedInfo and buildReferences use to escape their
            // own handlers.
            throw new ESignFormatterException("Error construyendo la firma: " + ex.getMessage(), ex);
        }
        finally
        {
        }
    }

    /**
     * Closing the writer must follow the Signature end element. The canonicalizer fields are
     * cleared so no later helper call reuses them.
     */
    public void finalizeXMLDSignature()
    {
        Iterator<Entry<String, XMLDSigObjectBean>> objIterator;
        Entry<String, XMLDSigObjectBean> currObject;
        XMLDSigObjectBean currSignatureObject;
        try
        {

            objIterator = this.signatureObjects.entrySet().iterator();
            while (objIterator.hasNext())
            {
                currObject = objIterator.next();
                currSignatureObject = currObject.getValue();
                if (currSignatureObject.isContent())
                {
                }
            }

            this.staxManager.closeDocumentWriter();

            this.canonicalizer = null;
            this.canonicalOutput = null;
        }
        catch (Exception ex)
        {

            // Only logged, so buildDataToBeSigned is not told whether the writer was closed. If
            // the close threw, the two canonicalizer fields also keep their values.
            log.errorWithTrace("", ex);
        }
        finally
        {
        }
    }

    /**
     * Builds the SignedInfo element and stores its canonical form under "Signature-SignedInfo".
     */
    private String buildSignedInfo(boolean addCertificate,
            String signatureDigestAlgorithm)
    {
        // Accumulates the document text only. The canonical bytes go to canonicalOutput and end up
        // in signatureObjects, not in the return value.
        String signedInfoChunk = "";
        String signedInfo = null;
        try
        {
            // A fresh buffer per call. The build helpers write into this.canonicalizer, so they
            // may only run while this method has it set; the finally block clears it.
            this.canonicalOutput = new ByteArrayOutputStream();
            String namespaces[][] = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
            // The canonical subtree has to carry the ds declaration inherited from Signature, so
            // it is passed here even though the written SignedInfo tag has none.
            namespaces[0] = XmlStreamUtils.getXmlns("ds",
                    "http://www.w3.org/2000/09/xmldsig#");

            // The same Id goes into both forms, and the same string keys the canonical entry in
            // signatureObjects that getSignedInfoBytes reads.
            String attributes[][] = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributes[0] = XmlStreamUtils.getAttribute(null, "Id", null, null,
                    "Signature-SignedInfo");

            // Inclusive C14N 1.0 without comments, the same URI that buildCanonicalizationMethod
            // declares, so the bytes produced here follow the declared method.
            this.canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(
                    "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", this.canonicalOutput);
            // Subtree mode applies only to the root event, so namespace declarations are rendered
            // on SignedInfo and not repeated on its children.
            this.canonicalizer.c14nSubTree = true;
            this.canonicalizer.writeToBuffer = true;
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName("http://www.w3.org/2000/09/xmldsig#",
                    "SignedInfo", "ds"), "ds", namespaces, attributes, (String) null, null);
            signedInfoChunk = signedInfoChunk.concat(XmlStreamUtils.createStartElement(
                    "ds", "SignedInfo", null, attributes, null));

            this.canonicalizer.c14nSubTree = false;
            // Children go out in schema order: CanonicalizationMethod, SignatureMethod, then the
            // references. Each helper sends its events to this.canonicalizer in the same order as
            // the text it returns, which keeps the two forms aligned.
            signedInfoChunk = signedInfoChunk.concat(buildCanonicalizationMethod());            
           signedInfoChunk = signedInfoChunk.concat(
             buildSignatureMethod(signatureDigestAlgorithm));
             
            // buildReferences also builds KeyInfo, writes each data object to a temp file and
            // fills signatureObjects, so all of that work happens here, inside SignedInfo
            // construction.
            signedInfoChunk = signedInfoChunk.concat(buildReferences(
                    addCertificate));
                                  
            // The canonical subtree is complete only after this end event, so the buffer must be
            // read after it and not before.
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://www.w3.org/2000/09/xmldsig#",
                    "SignedInfo", "ds"), "ds", null, null, (String) null, null);
            signedInfoChunk = signedInfoChunk.concat(XmlStreamUtils.createEndElement(
                    "ds", "SignedInfo", null));

            // Decoded with XmlStreamUtils.DEFAULT_ENCODING. getSignedInfoBytes re-encodes it with
            // the same encoding.
            signedInfo = new String(this.canonicalOutput.toByteArray(),
                    XmlStreamUtils.DEFAULT_ENCODING);

            // The flag true marks a content chunk, unlike the temp file paths stored for the
            // documents.
            this.signatureObjects.put("Signature-SignedInfo",
                    new XMLDSigObjectBean(signedInfo, true));

        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
            // Wrapped as unchecked because the method declares no exceptions. A null
            // signatureObjects, for instance, surfaces as a NullPointerException that is wrapped
            // here and wrapped again by buildDataToBeSigned.
            throw new IllegalStateException(ex);
        }
        finally
        {
            this.canonicalizer = null;
            this.canonicalOutput = null;
        }
        return signedInfoChunk;

    }

    /**
     * Unlike buildReference, a failure here is logged and the chunk built so far is returned,
     * without throwing.
     */
    private String buildCanonicalizationMethod()
    {
        String transformChunk = "";
        try
        {
            String attributes[][] = null;
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributes[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null,
                    null, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

            // Each element goes to the canonicalizer first and to the text chunk second. Every
            // helper below follows this pairing. An element added to only one form would make the
            // hashed bytes differ from the written ones.
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName("http://www.w3.org/2000/09/xmldsig#",
                    "CanonicalizationMethod", "ds"), "ds", null, attributes, (String) null, null);
            transformChunk = transformChunk.concat(XmlStreamUtils.createStartElement(
                    "ds", "CanonicalizationMethod", null, attributes, null));
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://www.w3.org/2000/09/xmldsig#",
                    "CanonicalizationMethod", "ds"), "ds", null, null, (String) null, null);
            transformChunk = transformChunk.concat(XmlStreamUtils.createEndElement(
                    "ds", "CanonicalizationMethod", null));
        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
        }
        return transformChunk;
    }

    /**
     * Same shape as buildCanonicalizationMethod: an empty SignatureMethod element in both forms,
     * with failures logged rather than thrown.
     */
    private String buildSignatureMethod(String signatureDigestAlgorithm)
    {
        String signatureMethodChunk = "";
        try
        {
            String attributes[][] = null;
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Algorithm URI comes from XMLDSigUtils for the configured digest algorithm.
            attributes[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null,
                    null,
                    XMLDSigUtils.getSignatureMethodNamespace(
                    signatureDigestAlgorithm));

            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod", "ds"),
                    "ds", null, attributes, (String) null, null);
            signatureMethodChunk = signatureMethodChunk.concat(
                    XmlStreamUtils.createStartElement(
                    "ds", "SignatureMethod", null, attributes, null));

            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod", "ds"),
                    "ds", null, null, (String) null, null);
            signatureMethodChunk = signatureMethodChunk.concat(
                    XmlStreamUtils.createEndElement(
                    "ds", "SignatureMethod", null));

        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
        }
        return signatureMethodChunk;
    }

    /**
     * Emits the certificate reference, if enabled, and then one reference per data object, in
     * index order. Index i pairs the Id "refSignerDocument-i" with the URI "#signerDocument-i",
     * which getDocumentBeforeSigned and addObjectElements rely on.
     */
    private String buildReferences(boolean addCertificate)
    {
        TransformsDefinition[] transforms = null;
        String refUri = null;
        String refType = null;
        byte[] documentHash;
        String documentHashString = "";
        String[] res;
        String referenceChunk = "";

        try
        {

            // Used only for the certificate digest. The document digests arrive already
            // Base64-encoded from encodeDocumentToFile.
            Base64Improved base64Improved = new Base64Improved();

            refUri = "#".concat("signingCertificate-".concat(signatureSuffix));
            // Always built: it also registers the KeyInfo chunk written later.
            byte[] cert = this.getKeyInfoNode(signObj.signingCertificate);
            // getKeyInfoNode above runs whatever this flag says. Only the SHA-1 digest and the
            // certificate Reference depend on it.
            if (addCertificate)
            {
                // SHA-1 over KeyInfo, while the documents use SHA-256. The DigestMethod URI below
                // must stay in sync with this call.
                documentHash = CryptoUtils.digest(cert, "SHA-1");
                // The digest covers the canonical KeyInfo bytes returned by getKeyInfoNode, not
                // the text chunk that is written to the document.
                documentHashString = new String(base64Improved.encodeToBase64(
                        documentHash));
                // No Id and no transforms. The URI is "#signingCertificate-0" with the default
                // suffix.
                referenceChunk = referenceChunk.concat(this.buildReference(null,
                        refType, refUri,
                        "http://www.w3.org/2000/09/xmldsig#sha1", documentHashString, null));
            }

            // getSignDataObjects is read again on every pass. With no data objects, only the
            // certificate Reference is emitted, if enabled. With neither, SignedInfo contains no
            // Reference at all.
            for (int index = 0; index < signObj.getSignDataObjects().length;
                    index++)
            {

                // Writes the Base64 form to a temp file and returns {path, Base64 digest}. Index 0
                // gives a file named "b64Coded-signerDocument-0-<unique>.tmp".
                res = XMLDsigFormatterStax.encodeDocumentToFile("signerDocument-".concat(String.valueOf(
                        index)),
                        signObj.getSignDataObjects()[index].getStreamData());
                // Stored with the flag false: the value is the temp file path, not XML content.
                this.signatureObjects.put("signerDocument-".concat(String.valueOf(
                        index)),
                        new XMLDSigObjectBean(res[0], false));
                documentHashString = res[1];
                // Transform order matters: the XPath self::text() selection comes first, then
                // inclusive C14N.
                transforms = new TransformsDefinition[2];

                transforms[0] = new TransformsDefinition();
                transforms[0].setAlgorithm("http://www.w3.org/TR/1999/REC-xpath-19991116");
                // Stored as the only XPath entry of the first transform. buildTransforms writes it
                // as the text of a ds:XPath child.
                transforms[0].addXpath("self::text()");
                transforms[1] = new TransformsDefinition();
                transforms[1].setAlgorithm("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

                // Passes the SHA-256 method URI and both transforms, so each document Reference
                // carries a Transforms element, unlike the certificate Reference.
                referenceChunk = referenceChunk.concat(this.buildReference(
                        "refSignerDocument-".concat(String.valueOf(index)), null, "#".concat(
                        "signerDocument-".concat(String.valueOf(index))),
                        "http://www.w3.org/2001/04/xmlenc#sha256", documentHashString,
                        transforms));
            }

        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
            // Wrapped as unchecked. buildSignedInfo catches it and wraps it again, and
            // buildDataToBeSigned wraps that in ESignFormatterException.
            throw new IllegalStateException(ex);
        }
        return referenceChunk;
    }

    /**
     * The parameter names do not match their use. digestValue carries the DigestMethod algorithm
     * URI, and transformValue carries the Base64 digest that goes into DigestValue.
     */
    private String buildReference(String id, String type, String uri,
            String digestValue, String transformValue,
            TransformsDefinition[] transforms)
    {
        String attributes[][] = null;
        String referenceChunk = "";
        try
        {
            // Attribute choice: with both Id and URI set, the order is Id then URI. With only one
            // set, only that one is written. With neither set, attributes stay null and Reference
            // has no attributes.
            if ((id != null) && (!id.equals("")) && (uri != null) && (!uri.equals("")))
            {
                attributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                attributes[0] = XmlStreamUtils.getAttribute(null, "Id", null, null,
                        id);
                attributes[1] = XmlStreamUtils.getAttribute(null, "URI", null, null,
                        uri);

            }
            else if (((id != null) && !(id.equals("")) && ((uri == null) || (uri.
                    equals(""))))
                    || (((id == null) || (id.equals(""))) && ((uri != null) && !(uri.
                    equals(""))))
                    || (((id == null) || (id.equals(""))) && ((uri == null) || (uri.
                    equals("")))))
            {
                // Reached whenever the first test fails, because the three alternatives above
                // cover every remaining case. The certificate Reference, which has a URI and no
                // Id, lands here and gets only a URI attribute.
                if ((uri != null) && !(uri.equals("")))
                {
                    attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    attributes[0] = XmlStreamUtils.getAttribute(null, "URI", null, null,
                            uri);

                }
                else if (((id != null) && (!id.equals(""))
                        && ((uri == null) || (uri.equals("")))))
                {
                    attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    attributes[0] = XmlStreamUtils.getAttribute(null, "Id", null, null,
                            id);
                }
            }

            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "Reference", "ds"),
                    "ds", null, attributes, (String) null, null);
            referenceChunk = referenceChunk.concat(XmlStreamUtils.createStartElement(
                    "ds", "Reference", null, attributes, null));

            // The Transforms wrapper is emitted only when at least one transform is given.
            if ((transforms != null) && (transforms.length > 0))
            {
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                        new QName("http://www.w3.org/2000/09/xmldsig#", "Transforms",
                                "ds"), "ds", null, null, (String) null, null);
                referenceChunk = referenceChunk.concat(
                        XmlStreamUtils.createStartElement(
                        "ds", "Transforms", null, null, null));
                // buildTransforms sends its Transform events between the Transforms start and end
                // events. It must run exactly here so that the canonical nesting matches the text.
                referenceChunk = referenceChunk.concat(buildTransforms(transforms));
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                        new QName("http://www.w3.org/2000/09/xmldsig#", "Transforms",
                                "ds"), "ds", null, null, (String) null, null);
                referenceChunk = referenceChunk.concat(XmlStreamUtils.createEndElement(
                        "ds",
                        "Transforms", null));
            }

            // Both helpers throw on a null or empty value. Here that exception is logged and
            // rethrown, so no partial chunk is returned.
            referenceChunk = referenceChunk.concat(buildDigestMethod(digestValue));

            referenceChunk = referenceChunk.concat(buildDigestValue(
                    transformValue));

            // Reference is closed only after DigestMethod and DigestValue, which follow Transforms
            // in the schema.
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "Reference", "ds"),
                    "ds", null, null, (String) null, null);
            referenceChunk = referenceChunk.concat(XmlStreamUtils.createEndElement(
                    "ds",
                    "Reference", null));

        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
            // Events already sent to the canonicalizer are not undone. The throw discards the text
            // chunk and buildSignedInfo aborts the whole SignedInfo, so no partial element reaches
            // the document.
            throw new IllegalStateException(ex);
        }
        return referenceChunk;
    }

    /**
     * An empty or null Algorithm on any entry aborts the whole list. The cause is wrapped in a
     * generic exception.
     */
    private String buildTransforms(TransformsDefinition[] transforms) throws
            Exception
    {
        // Starts null. Once an XPath expression has been read, it keeps that string for the later
        // end events and for the next Transform start event.
        String value = null;
        String transformsChunk = null;
        String attributes[][];

        try
        {
            // Collects the text form only. The canonical form goes to this.canonicalizer as
            // events, in the same order.
            StringBuilder transformsChunkBuilder = new StringBuilder();

            // An empty array yields an empty string, though buildReference calls this only when
            // there is at least one entry.
            for (int index = 0; index < transforms.length; index++)
            {
                if ((transforms[index].getAlgorithm() == null) || (transforms[index].
                        getAlgorithm().equals("")))
                {
                    throw new Exception(
                            "Error el atributo de la transformaci\u00ef\u00bf\u00bdn no puede ser nulo o vac\u00ef\u00bf\u00bdo.");
                }

                attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                attributes[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null,
                        null, transforms[index].
                        getAlgorithm());

                // Algorithm is the only attribute of Transform. Its XPath children, if any, are
                // emitted before its end event.
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                        new QName("http://www.w3.org/2000/09/xmldsig#", "Transform", "ds"),
                                "ds", null, attributes, value, null);
                transformsChunkBuilder.append(XmlStreamUtils.createStartElement("ds",
                        "Transform", null, attributes, null));

                // Each XPath expression becomes its own ds:XPath child inside the current
                // Transform.
                for (int xpathIndex = 0; xpathIndex < transforms[index].
                        getXpathSize();
                        xpathIndex++)
                {
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName("http://www.w3.org/2000/09/xmldsig#", "XPath", "ds"), "ds",
                            null, null, value, null);
                    transformsChunkBuilder.append(XmlStreamUtils.createStartElement("ds",
                            "XPath",
                            null, null, null));

                    // Read after the XPath start event, so that event still receives the previous
                    // value, or null on the first pass.
                    value = transforms[index].getXpath(xpathIndex);
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
                            new QName("http://www.w3.org/2000/09/xmldsig#", "XPath", "ds"),
                            "ds", null, null, value, null);
                    transformsChunkBuilder.append(XmlStreamUtils.createTextCharacters(value,
                            null, null));

                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName("http://www.w3.org/2000/09/xmldsig#", "XPath", "ds"), "ds",
                            null, null, value, null);
                    transformsChunkBuilder.append(XmlStreamUtils.createEndElement("ds",
                            "XPath", null));
                }

                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                        new QName("http://www.w3.org/2000/09/xmldsig#", "Transform", "ds"),
                        "ds", null, null, value, null);
                transformsChunkBuilder.append(XmlStreamUtils.createEndElement("ds",
                        "Transform",
                        null));
            }

            transformsChunk = transformsChunkBuilder.toString();
        }
        catch (Exception ex)
        {
            // Every failure, including the algorithm check above, is wrapped here with its cause.
            // buildReference then wraps it again in IllegalStateException.
            throw new Exception(
                    "[addTransformTypeElement] Error aplicando elemento TransformType.",
                    ex);
        }
        return transformsChunk;

    }

    /**
     * Rejects a null or empty algorithm URI before any event is emitted, so nothing is
     * half-written for that case.
     */
    private String buildDigestMethod(String digestValue) throws Exception
    {
        String attributes[][] = null;
        String digestMethodChunk = "";
        try
        {
            if ((digestValue == null) || (digestValue.equals("")))
            {
                throw new Exception(
                        "Error el atributo algoritmo del metodo de resumen no puede ser nulo o vac\u00ef\u00bf\u00bdo.");
            }

            // The algorithm URI is the only attribute. It is the SHA-256 URI for document
            // references and the SHA-1 URI for the certificate.
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributes[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null,
                    null,
                    digestValue);

            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "DigestMethod", "ds"),
                    "ds",
                    null, attributes, (String) null, null);
            digestMethodChunk = digestMethodChunk.concat(XmlStreamUtils.createStartElement(
                    "ds", "DigestMethod", null, attributes, null));
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "DigestMethod", "ds"),
                    "ds", null, attributes, (String) null, null);
            digestMethodChunk = digestMethodChunk.concat(XmlStreamUtils.createEndElement(
                    "ds",
                    "DigestMethod", null));

        }
        catch (Exception ex)
        {
            throw new Exception(
                    "[addDigestMethodType] Error aplicando elemento DigestMethodType.",
                    ex);
        }
        return digestMethodChunk;
    }

    /**
     * Writes ds:DigestValue with the given Base64 text as its only child, in both forms. The
     * parameter holds the digest, not a transform.
     */
    private String buildDigestValue(String transformText) throws Exception
    {
        String digestValueChunk = "";
        String value = null;
        try
        {

            // Rejects a null or empty digest before any event is emitted. This also catches the
            // null digest left by a failed encodeDocumentToFile.
            if ((transformText == null) || (transformText.equals("")))
            {
                throw new Exception(
                        "Error el valor del resumen no puede ser nulo o vac\u00ef\u00bf\u00bdo.");
            }

            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "DigestValue", "ds"),
                    "ds", null, null, (String) null, null);
            digestValueChunk = digestValueChunk.concat(XmlStreamUtils.createStartElement(
                    "ds", "DigestValue", null, null, null));
            value = transformText;
            // The digest string is passed unchanged, so the canonical bytes contain it exactly as
            // computed in buildReferences or encodeDocumentToFile.
            this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "DigestValue", "ds"),
                    "ds", null, null, value, null);
            digestValueChunk = digestValueChunk.concat(XmlStreamUtils.createTextCharacters(
                    value, null, null));
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName("http://www.w3.org/2000/09/xmldsig#", "DigestValue", "ds"),
                    "ds", null, null, value, null);
            digestValueChunk = digestValueChunk.concat(XmlStreamUtils.createEndElement(
                    "ds",
                    "DigestValue", null));

        }
        catch (Exception ex)
        {
            throw new Exception(
                    "[addDigestMethodType] Error aplicando elemento DigestMethodType.",
                    ex);
        }
        return digestValueChunk;
    }

    /**
     * Writes an empty SignatureValue carrying the Id "signatureValue-<suffix>". No value is put in
     * it here.
     */
    private void addSignatureValueElement()
    {
        String attributes[][] = null;
        try
        {

            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // Slots 0, 1 and 4 are set directly; the rest of the attribute row stays null.
            attributes[0][0] = "";
            attributes[0][1] = "Id";
            attributes[0][4] = "signatureValue-".concat(
                    signatureSuffix);

            // Written only through staxManager. SignatureValue lies outside SignedInfo, so it is
            // neither canonicalized nor part of the result of getHashSignedInfo.
            this.staxManager.addStartElement("ds", "SignatureValue", null,
                    attributes,
                    false, false, false, false, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", false);

            // Closed straight away, so with the default suffix the document holds an empty element
            // with Id signatureValue-0.
            staxManager.addEndElement("ds", "SignatureValue", false, false);
        }
        catch (Exception ex)
        {
            // Failures are only logged, so buildDataToBeSigned goes on to KeyInfo either way.
            log.errorWithTrace("", ex);
        }
        finally
        {
        }
    }

    /**
     * Writes the non-canonical KeyInfo chunk registered by getKeyInfoNode. If that entry is
     * missing, the resulting exception is only logged.
     */
    private void writeSigningCertificate()
    {

        XMLDSigObjectBean xmlDsigObject = null;
        String signatureChunk = "";
        try
        {
            // Looks up the key that getKeyInfoNode used. Both build it from signatureSuffix, so
            // the suffix must not change between buildSignedInfo and this call.
            xmlDsigObject = this.signatureObjects.get("signingCertificate-".concat(
                    signatureSuffix));
            // With a null signing certificate nothing was registered. The lookup then returns null
            // and this line throws, so the document gets no KeyInfo.
            signatureChunk = xmlDsigObject.getContentReference();
            staxManager.toWriter(signatureChunk);
        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
        }
    }

    private void addObjectElements()
    {
        String attributes[][] = null;
        try
        {
            // The first Object wraps the chunk stored under "signedProperties". It is written only
            // when that key is present in signatureObjects.
            if (this.signatureObjects.containsKey("signedProperties"))
            {
                // The Object wrapper is written by staxManager, and the stored chunk is handed to
                // toWriter as it is.
                this.staxManager.addStartElement("ds", "Object", null, null, false,
                        false, false, false, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", false);

                this.staxManager.toWriter(this.signatureObjects.get(
                        "signedProperties").
                        getContentReference());

                staxManager.addEndElement("ds", "Object", false, false);
            }

            // One empty base64 Object per data object. Its Id "signerDocument-i" is the target of
            // the Reference URI "#signerDocument-i".
            for (int index = 0; index < signObj.getSignDataObjects().length;
                    index++)
            {

                // Three attribute rows in fixed order: Encoding, Id, MimeType. Each has an empty
                // prefix in slot 0, the name in slot 1 and the value in slot 4.
                attributes = new String[3][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                attributes[0][0] = "";
                attributes[0][1] = "Encoding";
                attributes[0][4] = "http://www.w3.org/2000/09/xmldsig#base64";
                attributes[1][0] = "";
                attributes[1][1] = "Id";
                attributes[1][4] = "signerDocument-".concat(
                        String.valueOf(
                        index));
                attributes[2][0] = "";
                attributes[2][1] = "MimeType";
                // The MimeType value is the format string of the data object, as given. It is read
                // through getSignDataObject(index), while the loop bound uses the
                // getSignDataObjects array.
                attributes[2][4] = signObj.
                        getSignDataObject(
                        index).getDataFormat();
                // Start and end are written back to back, so each Object is empty in this output.
                // The Base64 content went to the temp file whose path is stored under
                // signerDocument-i.
                this.staxManager.addStartElement("ds", "Object", null, attributes,
                        false,
                        false, false, false, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", false);

                staxManager.addEndElement("ds", "Object", false, false);
            }

        }
        catch (Exception ex)
        {
            // Only logged. A failure part way leaves some Objects written, and buildDataToBeSigned
            // still closes Signature.
            log.errorWithTrace("", ex);
        }
        finally
        {
        }
    }

    /**
     * Throws ESignFormatterException when SignedInfo was never stored, such as before
     * buildDataToBeSigned or after it failed, since the lookup then yields null. A null
     * signatureObjects ends the same way.
     */
    private byte[] getSignedInfoBytes() throws ESignFormatterException
    {
        byte[] signedInfo = null;
        try
        {
            // The stored string was decoded with XmlStreamUtils.DEFAULT_ENCODING and is encoded
            // back with it, so these bytes equal the canonical bytes.
            signedInfo = signatureObjects.get("Signature-SignedInfo").
                    getContentReference().getBytes(XmlStreamUtils.DEFAULT_ENCODING);
        }
        catch (Exception e)
        {
            throw new ESignFormatterException(
                    "Error recuperando hash del Signed Info: " + e.
                    getMessage(), e);
        }
        return signedInfo;
    }

    /**
     * Ignores the key and returns the canonical SignedInfo bytes themselves. No digest is taken
     * here.
     */
    @Override
    public byte[] getHashSignedInfo(Key signatureKey) throws
            ESignFormatterException
    {
        return this.getSignedInfoBytes();
    }

    @Override
    public void addCertificateInfo() throws Exception
    {
    }

    @Override
    public void setExternalSignature(byte[] signatureInfo) throws
            ESignFormatterException
    {
        throw new ESignFormatterException("No implementado.");
    }

    @Override
    public void setExternalSignature(byte[] signatureData, String signatureMethod,
            boolean signatureMoved, String signatureXAdESVersion,
            String xadesCertificateCRL,
            String xadesOCSPResponses) throws ESignFormatterException
    {
        // The exception is logged inside this method and rethrown to callers of this overload.
        try
        {
            throw new ESignFormatterException("No implementado.");
        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
            throw new ESignFormatterException("No implementado.", ex);
        }
        finally
        {
        }
    }

    /**
     * Delegates to the Date overload with the current time.
     */
    public void setSigningTime() throws ESignFormatterException
    {
        this.setSigningTime(new java.util.Date());
    }

    public void setSigningTime(Date timeStamp) throws ESignFormatterException
    {

    }

    /**
     * Serializes signDoc as a UTF-8 string. Within this class, only the Document constructor sets
     * signDoc.
     */
    @Override
    public String getSignedDoc()
    {
        String encoded;
        ByteArrayOutputStream baos;
        baos = new ByteArrayOutputStream();
        // The two-argument outputDOM writes no XML declaration, unlike the byte and stream
        // variants below. The bytes are decoded as UTF-8.
        XMLUtils.outputDOM(this.signDoc, baos);
        return encoded = new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getSignedDocBytes()
    {
        byte[] encoded;
        ByteArrayOutputStream baos;
        baos = new ByteArrayOutputStream();
        XMLUtils.outputDOM(this.signDoc, baos, true);
        return encoded = baos.toByteArray();

    }

    @Override
    public OutputStream getSignedOutputStream()
    {
        ByteArrayOutputStream baos;
        baos = new ByteArrayOutputStream();
        XMLUtils.outputDOM(this.signDoc, baos, true);
        // Returns the filled ByteArrayOutputStream itself, not a stream to write into. Its
        // contents match what getSignedDocBytes returns.
        return baos;
    }

    @Override
    public void getSignedDoc(File file) throws FileNotFoundException,
            IOException
    {
        FileOutputStream fos;
        // Opened outside the try, so a FileNotFoundException propagates with nothing to close.
        // Once the stream is open, the finally block closes it even when serialization throws.
        fos = new FileOutputStream(file);
        try
        {
            // Unlike the other getters, the file output is canonicalized with comments kept.
            XMLUtils.outputDOMc14nWithComments(signDoc, fos);
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Finds a signed document by number among the SignedInfo references and returns its content
     * after transforms. It returns null when nothing matches or anything fails.
     */
    public byte[] getDocumentBeforeSigned(int documentNumber)
    {
        byte[] bytes = null;

        Reference reference = null;
        XMLSignatureInput xmlSignatureInput = null;
        try
        {

            // Any exception, including one from a null xmlSignature, is logged and yields null.
            for (int index = 0; index < xmlSignature.getSignedInfo().getLength();
                    index++)
            {
                // For an enveloped signature, the first pass takes item 2, whatever documentNumber
                // is, and stops.
                if (signObj.isEnveloped())
                {
                    xmlSignatureInput = xmlSignature.getSignedInfo().
                            getReferencedContentAfterTransformsItem(2);
                    break;
                }
                else
                {
                    reference = xmlSignature.getSignedInfo().
                            item(index);

                    // The Id is matched as "refSignerDocument-<documentNumber>", which is the
                    // pattern buildReferences uses.
                    if (reference.getId().equals("refSignerDocument-".concat(String.
                            valueOf(documentNumber))))
                    {
                        xmlSignatureInput = xmlSignature.getSignedInfo().
                                getReferencedContentAfterTransformsItem(index);
                        break;
                    }
                }

            }

            // Stays null when no Reference Id matches, so in that case the method returns null
            // without an exception.
            if (xmlSignatureInput != null)
            {
                // getBytes returns the referenced content after the transforms of that Reference
                // have been applied.
                bytes = xmlSignatureInput.getBytes();
            }
        }
        catch (Exception ex)
        {

            log.errorWithTrace("", ex);
            bytes = null;
        }
        return bytes;
    }

    public void setSignatureID()
    {
    }

    /**
     * No signature value is ever held here, so this always throws, after logging a warning.
     */
    @Override
    public byte[] getSignatureValue() throws ESignFormatterException
    {
        try
        {
            throw new ESignFormatterException(
                    "No se ha firmado todav\u00ef\u00bf\u00bda el documento");
        }
        catch (Exception e)
        {
            log.warnWithTrace(
                    "No se ha devuelto un valor para la firma.", e);
            throw new ESignFormatterException(
                    "No se ha firmado todav\u00ef\u00bf\u00bda el documento", e);
        }
        finally
        {
        }
    }

    public void applySubformats(String subformat, boolean isESTSI,
            String dsSignatureReferenceID,
            String dsSignatureReferenceValue,
            String signaturePolicyIdentifier,
            List signatureReferences,
            List CRL,
            String ocspResponderData,
            boolean estsiChanged)
            throws Exception
    {
        throw new ESignFormatterException("No implementado.");
    }

    /**
     * Writes the Base64 form of the content to a temporary file and returns
     * its path and the Base64 SHA-256 digest.
     */
    private static String[] encodeDocumentToFile(String fileName,
            InputStream fileContent)
    {
        String attachmentPath = null;
        // Both slots stay null if any step fails, because result is returned after the catch.
        String[] result = new String[2];
        byte[] fileContentDigest = null;
        String fileContentDigestString = null;
        try
        {
            Base64Improved base64 = null;
            base64 = new Base64Improved();

            // For fileName "signerDocument-1" the prefix is "b64Coded-signerDocument-1-", and
            // createTempFile appends a unique part and ".tmp".
            String fileNameTemp = "b64Coded-".concat(fileName).concat("-");
            // Each call creates a new file with a unique name in java.io.tmpdir.
            File file = Files.createTempFile(fileNameTemp, ".tmp").toFile();
            attachmentPath = file.getAbsolutePath();
            // The helper receives the temp path and the algorithm name and returns raw digest
            // bytes, which are Base64-encoded just below.
            fileContentDigest = base64.encodeToBase64AndDigest(
                    fileContent,
                    attachmentPath,
                    "SHA-256");

            // new String decodes the Base64 bytes with the platform default charset.
            fileContentDigestString = new String(base64.encodeToBase64(
                    fileContentDigest));

            result[0] = attachmentPath;
            result[1] = fileContentDigestString;
        }
        catch (Exception ex)
        {
            log.errorWithTrace("", ex);
        }
        return result;
    }

    /**
     * Builds the KeyInfo element for the certificate, registers it and returns
     * its canonical bytes.
     */
    public byte[] getKeyInfoNode(X509Certificate signingCertificate)
    {
        Base64Improved base64Tool = null;
        String[][] attributes = null;
        String[][] namespaces = null;

        RSAPublicKey rsaKey = null;
        String encoded = null;
        String modulusValue = "";
        String exponentValue = "";
        byte[] encodedBytes = null;
        byte[] canonicalized = null;
        String keyInfoNodeString = "";
        ByteArrayOutputStream canKeyInfo = null;
        try
        {
            base64Tool = new Base64Improved();
            // With a null certificate, nothing is built or registered and canKeyInfo stays null.
            // The toByteArray call below then throws, the catch logs it, and null is returned.
            if (signingCertificate != null)
            {
                // This is a local canonicalizer with its own buffer, so calling this method while
                // buildSignedInfo holds this.canonicalizer does not disturb it.
                C14n canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(
                        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", canKeyInfo = new ByteArrayOutputStream());
                canonicalizer.writeToBuffer = true;
                canonicalizer.c14nSubTree = true;
                // Only RSA keys fit here, because KeyValue below is built from the RSA modulus and
                // exponent.
                rsaKey = (RSAPublicKey) signingCertificate.getPublicKey();
                // If rsaKey is null, the block is skipped and nothing is registered. An empty
                // array, not null, is then returned.
                if (rsaKey != null)
                {
                    String keyInfoNodeName = "KeyInfo";
                    namespaces = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
                    namespaces[0] = XmlStreamUtils.getXmlns("ds",
                            "http://www.w3.org/2000/09/xmldsig#");

                    attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    // The row is filled through the named position constants, with empty namespace
                    // and type entries. Under the default suffix it gives KeyInfo
                    // Id="signingCertificate-0".
                    attributes[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
                    attributes[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = "Id";
                    attributes[0][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION] = "";
                    attributes[0][XmlStreamUtils.ATTRIBUTE_TYPE_POSITION] = "";
                    attributes[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = "signingCertificate".
                            concat(
                            "-").concat(signatureSuffix);

                    // Each element below is built twice, side by side: its text is appended to
                    // keyInfoNodeString, and the matching event goes to the local canonicalizer.
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createStartElement(
                            "ds", keyInfoNodeName, null, attributes, null));

                    // The ds namespace is passed only on the root event, so the canonical KeyInfo
                    // declares it once. The digest in buildReferences covers those bytes.
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName("http://www.w3.org/2000/09/xmldsig#", keyInfoNodeName,
                                    "ds"), "ds", namespaces, attributes, (String) null, null);

                    // From here on, child events no longer repeat namespace declarations.
                    canonicalizer.c14nSubTree = false;
                    String x509DataNodeName = "X509Data";
                    keyInfoNodeString = keyInfoNodeString.concat(
                            XmlStreamUtils.createStartElement(
                            "ds", x509DataNodeName, null, null, null));
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName("http://www.w3.org/2000/09/xmldsig#", x509DataNodeName,
                                    "ds"), "ds", null, null, (String) null, null);

                    // X509Data carries the full encoded form of the certificate as Base64 text.
                    String x509Certificate = "X509Certificate";
                    keyInfoNodeString = keyInfoNodeString.concat(
                            XmlStreamUtils.createStartElement(
                            "ds", x509Certificate, null, null, null));
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName("http://www.w3.org/2000/09/xmldsig#", x509Certificate,
                                    "ds"), "ds", null, null, (String) null, null);
                    // If the encoding is empty, encoded stays null and the text node gets null.
                    if (((encodedBytes = signingCertificate.getEncoded()) != null) && (encodedBytes.length > 0))
                    {
                        encoded = new String(base64Tool.encodeToBase64(encodedBytes));
                    }
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createTextCharacters(
                            encoded, null, null));
                    canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", x509Certificate, "ds"), "ds",
                                    null, null, encoded, null);
                    x509Certificate = "X509Certificate";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createEndElement(
                            "ds", x509Certificate, null));
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", x509Certificate, "ds"), "ds",
                                    null, null, (String) null, null);

                    x509DataNodeName = "X509Data";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createEndElement(
                            "ds", x509DataNodeName, null));
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", x509DataNodeName, "ds"), "ds",
                                    null, null, (String) null, null);

                    // KeyValue follows X509Data and repeats the key as RSA modulus and exponent,
                    // so KeyInfo gives both the certificate and the bare key.
                    String keyValueNodeName = "KeyValue";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createStartElement(
                            "ds", keyValueNodeName, null, null, null));
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                            new QName("http://www.w3.org/2000/09/xmldsig#", keyValueNodeName,
                                    "ds"), "ds", null, null, (String) null, null);

                    String rsaKeyValue = "RSAKeyValue";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createStartElement(
                            "ds", rsaKeyValue, null, null, null));
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", rsaKeyValue, "ds"), "ds", null,
                                    null, (String) null, null);

                    String modulus = "Modulus";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createStartElement(
                            "ds", modulus, null, null, null));
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", modulus, "ds"), "ds", null, null,
                                    (String) null, null);

                    BigInteger modulusInteger;
                    // If getModulus() returns null, modulusValue stays "" and an empty Modulus
                    // element is written. The Exponent below follows the same rule.
                    if ((modulusInteger = rsaKey.getModulus()) != null)
                    {
                        modulusValue = new String(base64Tool.encodeToBase64(modulusInteger));
                    }
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createTextCharacters(
                            modulusValue, null, null));
                    canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", modulus, "ds"), "ds", null, null,
                                    modulusValue, null);

                    modulus = "Modulus";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createEndElement(
                            "ds", modulus, null));
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", modulus, "ds"), "ds", null, null,
                                    (String) null, null);

                    String exponent = "Exponent";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createStartElement(
                            "ds", exponent, null, null, null));
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", exponent, "ds"), "ds", null, null,
                                    (String) null, null);

                    BigInteger exponentInteger;
                    if ((exponentInteger = rsaKey.getPublicExponent()) != null)
                    {
                        exponentValue = new String(base64Tool.encodeToBase64(exponentInteger));
                    }
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createTextCharacters(
                            exponentValue, null, null));
                    canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", exponent, "ds"), "ds", null, null,
                                    exponentValue, null);

                    exponent = "Exponent";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createEndElement(
                            "ds", exponent, null));
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", exponent, "ds"), "ds", null, null,
                                    (String) null, null);

                    rsaKeyValue = "RSAKeyValue";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createEndElement(
                            "ds", rsaKeyValue, null));
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName("http://www.w3.org/2000/09/xmldsig#", rsaKeyValue, "ds"),
                                    "ds", null, null, (String) null, null);

                    keyValueNodeName = "KeyValue";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createEndElement(
                            "ds", keyValueNodeName, null));
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", keyValueNodeName, "ds"), "ds",
                                    null, null, (String) null, null);

                    keyInfoNodeName = "KeyInfo";
                    keyInfoNodeString = keyInfoNodeString.concat(XmlStreamUtils.createEndElement(
                            "ds", keyInfoNodeName, null));
                    // This end event completes the canonical KeyInfo, and canKeyInfo is read only
                    // after it.
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(
                            "http://www.w3.org/2000/09/xmldsig#", keyInfoNodeName, "ds"), "ds",
                                    null, null, (String) null, null);

                    // Stores the non-canonical chunk for writeSigningCertificate. The returned
                    // bytes are the canonical form used for the reference digest.
                    this.signatureObjects.put("signingCertificate".concat("-").concat(
                            signatureSuffix),
                            new XMLDSigObjectBean(keyInfoNodeString, true));
                }
            }

            // If the cast or encoding fails before this line, the exception skips it and null is
            // returned.
            canonicalized = canKeyInfo.toByteArray();
        }
        catch (Exception ex)
        {
            // Failures are logged and not rethrown. canonicalized stays null unless the
            // toByteArray line ran.
            log.errorWithTrace("", ex);
        }
        catch (Throwable th)
        {
            log.errorWithTrace("", th);
        }
        return canonicalized;
    }

    /**
     * This overload and the four after it throw the unchecked UnsupportedOperationException, while
     * the two earlier overloads throw ESignFormatterException. Catching only the checked type
     * therefore does not cover these.
     */
    @Override
    public void setExternalSignature(byte[] sigData, String signatureMethod,
            boolean isENVELOPED, String signatureXAdESVersion,
            String dsSignatureReferenceID, String dsSignatureReferenceValue,
            byte[] signaturePolicyIdentifier,
            String signatureTimestampCanonicalizationMethod,
            String signatureTimestampeValue) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] sigData, String signatureMethod,
            String dsSignatureReferenceID, boolean isENVELOPED,
            String signatureXAdESVersion, String dsSignatureReferenceValue,
            String signaturePolicyIdentifier, byte[] ocspResponderID,
            String ocspResponderData,
            String signatureTimestampCanonicalizationMethod,
            X509Certificate signatureCertificate,
            List references,
            List CRLUrls,
            int hashCode)
            throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] sigData, String signatureMethod,
            boolean isENVELOPED, String signatureXAdESVersion,
            String dsSignatureReferenceID,
            String dsSignatureReferenceValue,
            byte[] signaturePolicyIdentifier,
            String signatureTimestampCanonicalizationMethod,
            String signatureTimestampeValue,
            boolean signatureMoved) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] sigData, String signatureMethod,
            String dsSignatureReferenceID, boolean isENVELOPED,
            String signatureXAdESVersion,
            String dsSignatureReferenceValue, String signaturePolicyIdentifier,
            byte[] ocspResponderID,
            String ocspResponderData,
            String signatureTimestampCanonicalizationMethod,
            boolean signatureMoved,
            X509Certificate signatureCertificate,
            List references, List CRLUrls, int hashCode) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] sigData, String signatureMethod,
            String dsSignatureReferenceID, boolean isENVELOPED,
            String signatureXAdESVersion,
            String dsSignatureReferenceValue, String signaturePolicyIdentifier,
            byte[] ocspResponderID,
            String ocspResponderData,
            String signatureTimestampCanonicalizationMethod,
            boolean signatureMoved,
            X509Certificate signatureCertificate,
            List references, List CRLUrls, int hashCode,
            boolean appendSignature) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
