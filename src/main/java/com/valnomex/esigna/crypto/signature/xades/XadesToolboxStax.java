package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.StreamUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signer.api.ValueList;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload;
import com.valnomex.esigna.crypto.signature.model.content.SignedContent;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyNotice;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.details.SignaturePolicyId2;
import com.valnomex.esigna.crypto.signature.xades2.XadesUtils;
import com.valnomex.esigna.crypto.signed.model.DocumentBundle;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.signature.workers.ObjectWorker;
import com.valnomex.esigna.crypto.signature.workers.SignedInfoWorker;
import com.valnomex.esigna.crypto.signature.xades.base.StaxXmlEditor;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.canonical.CanonicalWriter;
import com.valnomex.esigna.crypto.signature.canonical.XmlWriterFactory;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TspClient;
import com.valnomex.esigna.io.DerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPResp;
import org.w3c.dom.Document;

public class XadesToolboxStax implements SignatureEngine{

	/**
	 * Inclusive Canonical XML algorithm URI. Every editor write in the unsigned stage and the
	 * CanonicalizationMethod element use this constant, whatever canonicalizationUri holds;
	 * canonicalizationUri only configures writer.
	 */
	private static final String CANONICALIZATION_URI = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	private static final EsignaLogger logger = EsignaLogger.getLogger2(XadesToolboxStax.class.getName());
	/**
	 * Namespace prefix used for every XAdES element, both in writer events and in the text buffer,
	 * and bound to the v1.2.2 namespace on SignedProperties.
	 */
	private String prefix = "etsi";
	/**
	 * Set to "signedProperties-N" from the signature count, where N is that count, and written as
	 * the Id attribute of SignedProperties.
	 */
	private String signedPropertiesId;
	/**
	 * Set to "signatureValue-N" by both entry points; the timestamp builders use it as the
	 * "#signatureValue-N" Include target, so N must match the number used when the SignatureValue
	 * was given its Id.
	 */
	private String signatureValueId;
	/**
	 * xmldsig SHA-1 URI. addCert turns it into a Java digest name for the SigningCertificate
	 * digest, and the reference builders write it as the DigestMethod Algorithm, while
	 * createDigestAlgAndValueType hashes with "SHA-1" directly.
	 */
	private String digestMethodUri = "http://www.w3.org/2000/09/xmldsig#sha1";
	/**
	 * Id and URI stem: certificates become CertPath-Signature-N-i in CertificateValues, and
	 * "#CertPath-Signature-N-i" in CompleteCertificateRefs when no external path is given, so
	 * those references resolve to the encapsulated copies.
	 */
	private String certPathName = "CertPath";
	/**
	 * Stem for CertifiedRole Ids, numbered from 1: CertRole-1, CertRole-2, and so on.
	 */
	private String certRoleName = "CertRole";
	/**
	 * Stem shared by CRLRef URIs and EncapsulatedCRLValue Ids, so "#CRL-Signature-N-i" points to
	 * the value with Id CRL-Signature-N-i.
	 */
	private String crlName = "CRL";
	/**
	 * Stem shared by OCSPRef URIs and EncapsulatedOCSPValue Ids; the index keeps counting on from
	 * the CRLs in both places, so the two sides still line up.
	 */
	private String ocspName = "OCSP";
	/**
	 * Streaming editor over the signed document; applySignature and every unsigned-property helper
	 * write through it, and each of its add calls returns the bytes that the callers test for
	 * length.
	 */
	private StaxXmlEditor document;
	/**
	 * Set by checkQualifyingPropertiesElement and read by closeQualifyingPropertiesElement, so the
	 * closing step ends only the elements the opening step started; the two must run as a pair
	 * within one applySignature.
	 */
	private boolean qualifyingExists = false;
	/**
	 * Canonicalization algorithm handed to XmlWriterFactory for writer; only the editor
	 * constructor replaces this default.
	 */
	private String canonicalizationUri = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	/**
	 * Canonicalizing event sink for the signed properties. Only the editor constructor creates it,
	 * so createSignature needs an instance built that way, or the first writeEvent call fails on a
	 * null writer.
	 */
	private CanonicalWriter writer = null;
	/**
	 * Receives writer's canonical output; getSignatureBytes returns its contents. Set only by the
	 * editor constructor.
	 */
	private ByteArrayOutputStream outputBuffer = null;
	private boolean initialized = false;		
	/**
	 * Set through setIncludeTimestamp. When true, addObjectReferences writes empty character data
	 * into each matched Object instead of streaming the referenced file.
	 */
	private boolean skipFileRefs = false;
	
	/**
	 * Opens the document at filePath for streaming edits. No canonical writer is created, so this
	 * instance serves applySignature but not createSignature.
	 */
	public XadesToolboxStax (String filePath) throws FileNotFoundException
	{
		// The catch blocks only log and rethrow the same object; precise rethrow lets the
		// constructor keep its narrow throws clause.
		try
		{
			document = new StaxXmlEditor(filePath, 1);
		}
		catch (Exception e)
		{
			logger.error("[XadesToolboxStax_V122] constructor");
			throw e;
		}
		catch (Throwable e)
		{
			logger.error("[XadesToolboxStax_V122] constructor");
			throw e;
		}
	}
	
	/**
	 * Same as the path constructor, with the document read from an in-memory byte array.
	 */
	public XadesToolboxStax (byte[] documentBytes)
	{
		
		try
		{
			document = new StaxXmlEditor (documentBytes, 1);
		}
		catch (Exception e)
		{
			logger.error("[XadesToolboxStax_V122] constructor");
			throw e;
		}
		catch (Throwable e)
		{
			logger.error("[XadesToolboxStax_V122] constructor");
			throw e;
		}
	}
		
	/**
	 * Same as the path constructor, with the document read from a stream.
	 */
	public XadesToolboxStax (InputStream documentStream)
	{
		
		try
		{
			document = new StaxXmlEditor(documentStream, 1);
		}
		catch (Exception e)
		{
			logger.error("[XadesToolboxStax_V122] constructor");
			throw e;
		}
		catch (Throwable e)
		{
			logger.error("[XadesToolboxStax_V122] constructor");
			throw e;
		}
	}
		
	/**
	 * Builds the instance createSignature needs: the supplied editor plus a CanonicalWriter for
	 * signatureUri that writes into a fresh outputBuffer. The signatureUri parameter becomes the
	 * canonicalization algorithm, not a signature reference.
	 */
	public XadesToolboxStax (StaxXmlEditor editor, String signatureUri) 
	{
		try
		{
			document = editor;
			canonicalizationUri = signatureUri;
			outputBuffer = new ByteArrayOutputStream ();
			// The writer must exist before createSignature runs, since every element of
			// SignedProperties is sent to it as well as to the text buffer.
			writer = XmlWriterFactory.create(canonicalizationUri, outputBuffer);
		}
		catch (Exception e)
		{
			logger.error("[XadesToolboxStax_V122] constructor");
			throw e;
		}
		catch (Throwable e)
		{
			logger.error("[XadesToolboxStax_V122] constructor");
			throw e;
		}
	}
			
	@Override
	public final byte[] getSignatureBytes()
	{
		byte[] xmlBytes = null;
		
		if (outputBuffer != null)
		{
			xmlBytes = outputBuffer.toByteArray();			
		}	
		
		return xmlBytes;
	}

	@Override
	public final void setIncludeTimestamp(boolean includeTStamp)
	{
		skipFileRefs = includeTStamp;
	}
	
	@Override
	public final String createSignature(DocumentSigner signer, String uriSignature, int signatureCount, String[] certificateUris, 
			PolicyAttributes policyAttributes, RoleAttributes roleAttributes, PolicyHashInfo[] policyQualifiers, 
			boolean useCertRole, boolean format) throws Exception
	{
		String suffix = null;		
		suffix = applySignedFormats(signer, 
				uriSignature, 
				signatureCount,
				certificateUris,
				policyAttributes,
				roleAttributes, 
				policyQualifiers,
				false, 
				false);
		
		return suffix;
	}

	/**
	 * Picks the BES or EPES builder, then closes SignedProperties in both sinks and
	 * QualifyingProperties in the text buffer only, because writer never saw the
	 * QualifyingProperties start tag. Any failure is logged and rethrown wrapped as "Error en
	 * applySignedFormats".
	 */
	private String applySignedFormats(DocumentSigner signer, String uriSignature, int signatureCount, String[] certificateUris, 
			PolicyAttributes policyAttributes, RoleAttributes roleAttributes, PolicyHashInfo[] policyQualifiers, 
			boolean hasPolicies, boolean format)
		throws Exception 
	{
		String documentSuffix = null;
		StringBuilder buffer = null;
		
		try 
		{			
			// The chain passed on always has length 1, so addSigningCertificate accepts
			// certificateUris only when it is null or has exactly one entry.
			X509Certificate [] certChain = new X509Certificate[1];
			certChain[0] = signer.signingCertificate;

			// Both ids depend only on signatureCount; signing twice with the same count on one
			// instance repeats the same Ids.
			signatureValueId = "signatureValue-" + String.valueOf(signatureCount);
			signedPropertiesId = "signedProperties-" + String.valueOf(signatureCount);

			// The presence check tests getSignatureLevel, while the branch below is chosen by
			// getDefaultSignatureLevel. Only "ES" and "ES-EPES" are accepted there; any other
			// value throws the same "no reconocido" error.
			if (signer.getSignatureLevel() == null || signer.getSignatureLevel().equals(""))
			{
				String msgErr = "[XadesToolboxStax] - applySignedFormats, Error subformato " + signer.getSignatureLevel() + " no reconocido.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}

			// Level "ES": createSignatureBes runs with format true, so it writes the full
			// SignedSignatureProperties content itself and closes it before adding data-object
			// properties.
			if ( signer.getDefaultSignatureLevel().equals("ES"))
			{
				buffer = new StringBuilder();
				this.createSignatureBes(uriSignature, 
						signedPropertiesId, 
						signer.getSigningDate(), 
						certChain, 
						certificateUris, 
						policyAttributes, 
						roleAttributes,
						signer.getCommitmentInfos(),
						policyQualifiers,
						hasPolicies,
						true, 
						buffer);				
			}
			else if (signer.getDefaultSignatureLevel().equals("ES-EPES"))
			{
				buffer = new StringBuilder();
				// Level "ES-EPES": applyXadesEpes opens the properties through createSignatureBes
				// with format false, then adds the policy identifier and closes
				// SignedSignatureProperties itself.
				this.applyXadesEpes(uriSignature,
						signedPropertiesId,
						signer.getSigningDate (),
						signer.getPolicyBuilder(),
						certChain,
						certificateUris,
						signer.getCommitmentInfos(),
						policyQualifiers,
						policyAttributes,
						roleAttributes,
						hasPolicies,
						buffer);				
			}
			else
			{
				String msgErr = "[XadesToolboxStax] - applySignedFormats, Error subformato " + signer.getSignatureLevel() + " no reconocido.";
				logger.error(msgErr);
				throw new Exception (msgErr);				
			}
			
			try 
			{
				// writer receives only the SignedProperties end event, pairing the start event
				// written in createSignatureBes; the buffer also closes QualifyingProperties,
				// which it opened.
				writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "SignedProperties", prefix), 
						null, null, null, null);
				
				XmlStreamUtils.endTag(prefix, "SignedProperties", buffer);
				XmlStreamUtils.endTag(prefix, "QualifyingProperties", buffer);
			} 
			catch (Exception ex) 
			{
				logger.error("Error en closeSignedFormat", ex);		
				throw new Exception ("Error en closeSignedFormat",ex);
			} 


		    // Encoding to UTF-8 and decoding back yields an equal string for ordinary text; Java
		    // replaces an unpaired surrogate with '?' in that round trip, which is the only change
		    // it can make.
		    if (format) 
		    {
		    	documentSuffix = new String(buffer.toString().getBytes(XmlStreamUtils.utf8Encoding), XmlStreamUtils.utf8Encoding);
		    } 
		    else 
		    {
				documentSuffix = buffer.toString();
			}
			
		} 
		catch (Exception ex) 
		{
			logger.error("Error en applySignedFormats", ex);		
			throw new Exception ("Error en applySignedFormats",ex);
		} 
		
		return documentSuffix;
	}
	
	/**
	 * Opens QualifyingProperties (buffer only) and SignedProperties and SignedSignatureProperties
	 * (both sinks). With format true it also writes the signing time, signing certificate,
	 * production place, signer role and data-object properties and closes
	 * SignedSignatureProperties. With format false it stops with SignedSignatureProperties still
	 * open, for applyXadesEpes to fill and close.
	 */
	private void createSignatureBes(
			String uriSignature, 
			String idSignedProperties, 
			Date signingDate, 
			X509Certificate[] certChain, 
			String[] certificateUris, 
			PolicyAttributes policyAttributes, 
			RoleAttributes rolAttributes,
			ValueList[] commitmentLists,
			PolicyHashInfo[] hashInfos,
			boolean hasPolicies,
			boolean format,
			StringBuilder buffer) 
		throws Exception
	{
		String[][] attributes = null;
		String[][] namespaces = null;
		try {

			attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];

			// Target on QualifyingProperties is uriSignature as given, for example "#Signature-1"
			// when the caller passes that; it is not prefixed here.
			attributes[0] = XmlStreamUtils.createAttribute(null, "Target", null, null, uriSignature);

			// hasPolicies only decides whether QualifyingProperties declares the etsi namespace in
			// the text output; it has no effect on the canonical stream.
			if (hasPolicies)
			{
				namespaces = new String[1][XmlStreamUtils.NS_FIELD_COUNT];
			
				namespaces[0] = XmlStreamUtils.createNamespace(prefix, "http://uri.etsi.org/01903/v1.2.2#");
				XmlStreamUtils.startTag(prefix, "QualifyingProperties", namespaces, attributes, buffer);				
			}
			else
				XmlStreamUtils.startTag(prefix, "QualifyingProperties", null, attributes, buffer);
		
				
			// The same one-slot attribute array is reused, now holding Id for SignedProperties;
			// the Target value has already been written into the buffer.
			attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, idSignedProperties);
			
			// outputEnabled switches writer on from this point, so the canonical bytes start at
			// SignedProperties. propagateNamespaces is true only while the SignedProperties start
			// event is written, with the ds and etsi declarations passed on that single event.
			writer.propagateNamespaces = true;
			writer.outputEnabled = true;
			
			namespaces = new String[2][XmlStreamUtils.NS_FIELD_COUNT];
			namespaces[0] = XmlStreamUtils.createNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
			namespaces[1] = XmlStreamUtils.createNamespace(prefix, "http://uri.etsi.org/01903/v1.2.2#");
			
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
					new QName("http://uri.etsi.org/01903/v1.2.2#", "SignedProperties", prefix), 
					namespaces, attributes, null, null);
			
			XmlStreamUtils.startTag(prefix, "SignedProperties", null, attributes, buffer);
			
			// Turned off before any child is written, so the children's events are written without
			// the namespace set passed on SignedProperties.
			writer.propagateNamespaces = false;
			
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
					new QName("http://uri.etsi.org/01903/v1.2.2#", "SignedSignatureProperties", prefix), 
					null, null, null, null);
			
			XmlStreamUtils.startTag(prefix, "SignedSignatureProperties", null, null, buffer);
			// format true (ES path) completes SignedSignatureProperties here; format false (EPES
			// path) skips the whole block and leaves it open.
			if (format)
			{				
				// signingDate is formatted without a null check on this path, so a null date ends
				// in an exception that is wrapped as "Error en applyXadesBES".
				this.addSigningTime (signingDate, buffer);
				
				this.addSigningCertificate(certChain, certificateUris, buffer);
					
				// PolicyAttributes fields are passed in order as city, state or province, postal
				// code and country name: title, version, language and description.
				if (policyAttributes != null)						
					this.addSignatureProductionPlace (
							policyAttributes.title, 
							policyAttributes.version, 
							policyAttributes.language, 
							policyAttributes.description, 
							buffer);
				
				if (rolAttributes != null)
					this.addSignerRole(rolAttributes, buffer);				
			
				writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "SignedSignatureProperties", prefix), 
						null, null, null, null);
					
				XmlStreamUtils.endTag(prefix, "SignedSignatureProperties", buffer);
				
				
				// Added after SignedSignatureProperties is closed, because
				// SignedDataObjectProperties is its sibling under SignedProperties.
				this.addDataObjectsAndCommitments(commitmentLists, hashInfos, buffer);				
			}
		} 
		catch (Exception ex) 
		{
			logger.error("Error en applyXadesBES", ex);
			throw new Exception ("Error en applyXadesBES", ex);
		} 
	}
	
	/**
	 * EPES builder. It reuses createSignatureBes with format false and null commitments and
	 * hashes, then writes signing time, signing certificate, policy identifier, production place
	 * and signer role, closes SignedSignatureProperties, and adds the data-object properties from
	 * its own arguments.
	 */
	private void applyXadesEpes(
			String uriSignature,	
			String uriSignedProperties, 
			Date signingDate, 
			PolicyResolver policyResolver,
			X509Certificate[] certificateChain, 
			String certificateUris[], 
			ValueList[] valueLists,
			PolicyHashInfo[] hashList, 
			PolicyAttributes attr, 
			RoleAttributes rolAttr, 
			boolean addPolicies, 
			StringBuilder buffer) 
	throws Exception
	{
		
		try 
		{	
			// Passing null for commitments and hashes keeps createSignatureBes from writing
			// data-object properties; with format false it would skip them anyway, and they are
			// written once at the end of this method.
			createSignatureBes(
				uriSignature,	
				uriSignedProperties, 
				signingDate, 
				certificateChain, 
				certificateUris, 
				attr, 
				rolAttr, 
				null, 
				null,
				addPolicies, 
				false,
				buffer);
			
			// Unlike the BES path, a null signing date is allowed here and simply leaves
			// SigningTime out.
			if (signingDate != null)
				addSigningTime(signingDate, buffer);
			
			addSigningCertificate(certificateChain, certificateUris, buffer);
			
			// Written after SigningCertificate and before SignatureProductionPlace and SignerRole,
			// which is the child order inside SignedSignatureProperties.
			addSignaturePolicyIdentifier(buffer, policyResolver);
			
			if (attr != null)
				addSignatureProductionPlace(attr.title, attr.version, attr.language, attr.description, buffer);
			
			// addSignerRole tolerates null attributes itself, so no guard is needed here.
			addSignerRole(rolAttr, buffer);
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
					new QName("http://uri.etsi.org/01903/v1.2.2#", "SignedSignatureProperties", prefix), 
					null, null, null, null);
			
			XmlStreamUtils.endTag(prefix, "SignedSignatureProperties", buffer);
			
			// Runs after SignedSignatureProperties is closed so that SignedDataObjectProperties
			// becomes its sibling.
			addDataObjectsAndCommitments(valueLists, hashList, buffer);
		} 
		catch (Exception ex)
		{
			logger.error("[applyXadesEpes] Error al aplicar subformato EPES.", ex);
			throw new Exception ("[applyXadesEpes] Error al aplicar subformato EPES.", ex);
		}
	}
	
	/**
	 * Writes SigningTime as xsd:dateTime text with a colon in the zone offset. signingDate must
	 * not be null; a null date fails in SimpleDateFormat and is wrapped as "Error en
	 * addSigningTime".
	 */
	private void addSigningTime (Date signingDate, StringBuilder buffer) throws Exception
	{		
		try
		{	
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
					new QName("http://uri.etsi.org/01903/v1.2.2#", "SigningTime", prefix), 
					null, null, null, null);
			
			XmlStreamUtils.startTag(prefix, "SigningTime", null, null, buffer);

		
			
			// The Z pattern yields a four-digit offset such as "+0100" with no colon; a new
			// SimpleDateFormat is built per call, and it uses the JVM default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String signingDateString = df.format(signingDate);
			// insert the colon into the zone offset (+hhmm -> +hh:mm)
			signingDateString = signingDateString.substring(0,
					signingDateString.length() - 2).concat(":")
					.concat(
							signingDateString.substring(signingDateString
									.length() - 2));
			
			// With the colon inserted, a value ending in "+0100" now ends in "+01:00"; the split
			// keeps everything up to two characters from the end and puts ":" before the last two.
			writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
					new QName("http://uri.etsi.org/01903/v1.2.2#", "SigningTime", prefix), 
					null, null, signingDateString, null);
			
			// The same text goes to both sinks, escaped for the buffer; writer gets the raw string
			// and applies its own canonical output rules.
			XmlStreamUtils.appendEscapedText(signingDateString, buffer);
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "SigningTime", prefix), 
					null, null, signingDateString, null);
			XmlStreamUtils.endTag(prefix, "SigningTime", buffer);
			
		
		} 
		catch (Exception ex) 
		{
			logger.error("Error en addSigningTime", ex);
			throw new Exception ("Error en addSigningTime",ex);
		} 
	}
	
	/**
	 * Writes SigningCertificate with one Cert per chain entry. It throws when the chain is null,
	 * or when URIs are supplied and their count differs from the chain length; a null URI array
	 * gives every Cert no URI attribute.
	 */
	private void addSigningCertificate(X509Certificate[] certificateChain, String[] certificateUris, StringBuilder buffer) 
		throws Exception
	{
		try 
		{
			// Example: a chain of 1 with certificateUris of length 2 fails here; a chain of 1 with
			// null URIs passes.
			if (certificateChain == null || (certificateUris != null && certificateChain != null && certificateChain.length != certificateUris.length))
			{
				String msgErr = "[addSigningCertificate] Error al añadir los certificados en SignedProperties.";
				logger.error(msgErr);
				throw new Exception (msgErr); 
			}
			
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "SigningCertificate", prefix), 
					null, null, null, null);
			XmlStreamUtils.startTag(prefix, "SigningCertificate", null, null, buffer);
			
			for (int j = 0; j < certificateChain.length; j++) 
			{	
				X509Certificate certificateToAdd = certificateChain[j];			
				String uriCertificate = null;
				
				// URIs are matched to certificates by position, which the length check above makes
				// safe.
				if (certificateUris != null)
					uriCertificate = certificateUris[j];
			
				addCert (certificateToAdd, uriCertificate, buffer);	
			}
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "SigningCertificate", prefix), 
					null, null, null, null);
			XmlStreamUtils.endTag(prefix, "SigningCertificate", buffer);

		} 
		catch (Exception ex) 
		{
			logger.error("Error en addSigningCertificate", ex);
			throw new Exception ("Error en addSigningCertificate", ex);
		} 
	}
	
	/**
	 * Writes one Cert: an optional URI attribute, CertDigest with the digest of the DER encoding,
	 * and IssuerSerial. The element order is the same in both sinks.
	 */
	private void addCert (X509Certificate certificate, String uriCertificate, StringBuilder buffer) throws Exception
	{
		String[][] attributes = null;
		
		try
		{
			// With a null URI, attributes stays null and Cert is written with no attributes at
			// all.
			if (uriCertificate != null)
			{
				attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
				attributes[0] = XmlStreamUtils.createAttribute(null, "URI", null, null, uriCertificate);
			}
			
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "Cert", prefix), 
					null, attributes, null, null);
			XmlStreamUtils.startTag(prefix, "Cert", null, attributes, buffer);
			
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "CertDigest", prefix), 
					null, null, null, null);
			XmlStreamUtils.startTag(prefix, "CertDigest", null, null, buffer);
			
			// The certificate digest is computed by SignedContent.parse, with the algorithm name
			// taken from digestMethodUri, which is the SHA-1 URI by default;
			// writeDigestAlgAndValueType then writes the algorithm and the value.
			writeDigestAlgAndValueType(SignedContent.parse(XadesUtils.toJavaDigestName(digestMethodUri), certificate.getEncoded()), buffer);
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "CertDigest", prefix), 
					null, null, null, null);
			XmlStreamUtils.endTag(prefix, "CertDigest", buffer);
			
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "IssuerSerial", prefix), 
					null, null, null, null);
			XmlStreamUtils.startTag(prefix, "IssuerSerial", null, null, buffer);
			
			// Issuer name in RFC 2253 form and the serial number in decimal, written to both
			// sinks.
			writeX509IssuerSerialType(certificate, buffer);
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "IssuerSerial", prefix), 
					null, null, null, null);
			XmlStreamUtils.endTag(prefix, "IssuerSerial", buffer);
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://uri.etsi.org/01903/v1.2.2#", "Cert", prefix), 
					null, null, null, null);
			XmlStreamUtils.endTag(prefix, "Cert", buffer);
		}
		catch (Exception ex)
		{
			logger.error("Error en addCert", ex);
			throw new Exception ("Error en addCert", ex);
		}
	}
	
	/**
	 * Writes SignatureProductionPlace with a child for each non-empty argument, in the order City,
	 * StateOrProvince, PostalCode, CountryName. When all four are null or empty, nothing at all is
	 * written.
	 */
	private void addSignatureProductionPlace (String city,
			String stateOrProvince, String postalCode, String countryName, StringBuilder buffer) 
		throws Exception
	{
		String eventText = null;		
		
		try 
		{
			// Null and "" are treated alike throughout: a value must be non-null and non-empty to
			// produce an element.
			if ((city != null && city.equals("") == false) || 
					(stateOrProvince != null && stateOrProvince.equals("") == false) ||
					(postalCode != null && postalCode.equals("") == false) ||
					(countryName != null && countryName.equals("") == false))
			{
				writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "SignatureProductionPlace", prefix), 
						null, null, null, null);
			
				XmlStreamUtils.startTag(prefix, "SignatureProductionPlace", null, null, buffer);
				
				
	
				// Each child is emitted as start, characters and end to writer and as tag, escaped
				// text and end tag to the buffer, so both sinks stay in the same order.
				if (city != null && city.equals("") == false)
				{
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "City", prefix), 
							null, null, null, null);
				
					XmlStreamUtils.startTag(prefix, "City", null, null, buffer);

			
					eventText = city;
					
					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "City", prefix), 
							null, null, eventText, null);
				
					XmlStreamUtils.appendEscapedText(eventText, buffer);
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "City", prefix), 
							null, null, eventText, null);

					XmlStreamUtils.endTag(prefix, "City", buffer);

				}
					
				if (stateOrProvince != null && stateOrProvince.equals("") == false) 
				{
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "StateOrProvince", prefix), 
							null, null, eventText, null);
					
					XmlStreamUtils.startTag(prefix, "StateOrProvince", null, null, buffer);
					
		
					eventText = stateOrProvince;

					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "StateOrProvince", prefix), 
							null, null, eventText, null);
				
					XmlStreamUtils.appendEscapedText(eventText, buffer);
			
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "StateOrProvince", prefix), 
							null, null, eventText, null);
				
					XmlStreamUtils.endTag(prefix, "StateOrProvince", buffer);

				}
					
				if (postalCode != null && postalCode.equals("") == false)
				{	
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "PostalCode", prefix), 
							null, null, eventText, null);

					XmlStreamUtils.startTag(prefix, "PostalCode", null, null, buffer);

		
					eventText = postalCode;
				
					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "PostalCode", prefix), 
							null, null, eventText, null);
				
					XmlStreamUtils.appendEscapedText(eventText, buffer);
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "PostalCode", prefix), 
							null, null, eventText, null);

					XmlStreamUtils.endTag(prefix, "PostalCode", buffer);
				}
					
				if (countryName != null && countryName.equals("") == false) 
				{	
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CountryName", prefix), 
							null, null, eventText, null);

					XmlStreamUtils.startTag(prefix, "CountryName", null, null, buffer);

		
					eventText = countryName;
				
					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CountryName", prefix), 
							null, null, eventText, null);
				
					XmlStreamUtils.appendEscapedText(eventText, buffer);
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CountryName", prefix), 
							null, null, eventText, null);

					XmlStreamUtils.endTag(prefix, "CountryName", buffer);
				}
					
				writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "SignatureProductionPlace", prefix), 
						null, null, eventText, null);

				XmlStreamUtils.endTag(prefix, "SignatureProductionPlace", buffer);
					
			}			
		} 
		catch (Exception ex) 
		{
			// The log and exception text names addSignerRole, though the failure comes from the
			// production-place code.
			logger.error("Error en addSignerRole", ex);
			throw new Exception ("Error en addSignerRole", ex);
		} 
		
		return;
	}
		
	/**
	 * Writes SignerRole when at least one of the three lists (claimed roles as strings, claimed
	 * roles as DOM documents, certified roles) has entries. A null RoleAttributes or three null or
	 * empty lists write nothing.
	 */
	private void addSignerRole (RoleAttributes attributes, StringBuilder buffer) throws Exception
	{		
		try 
		{
			if (attributes != null)
			{
				List claimedRoles = attributes.getClaimedRoles();
				List claimedRolesDom = attributes.getCertificates ();
				List certifiedRole = attributes.getCertifiedRoles();
				
				// The check covers all three lists so that SignerRole is never written empty; the
				// helpers below repeat their own checks and skip empty lists.
				if ((claimedRoles != null && claimedRoles.size() > 0) || 
					(certifiedRole != null  && certifiedRole.size() > 0) ||
					(claimedRolesDom != null && claimedRolesDom.size() > 0))
				{
					
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SignerRole", prefix), 
							null, null, null, null);

					XmlStreamUtils.startTag(prefix, "SignerRole", null, null, buffer);
				
					// ClaimedRoles comes before CertifiedRoles, which is the order the schema
					// gives inside SignerRole.
					addClaimedRoles(claimedRoles,claimedRolesDom, buffer);								
					addCertifiedRoles(certifiedRole, buffer);
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SignerRole", prefix), 
							null, null, null, null);

					XmlStreamUtils.endTag(prefix,"SignerRole", buffer);
					
				}
			}		
		} 
		catch (Exception ex) 
		{
			logger.error("Error en addSignerRole", ex);
			throw new Exception ("Error en addSignerRole", ex);
		} 

		return;
	}
	
	/**
	 * Writes one SigPolicyQualifier per string qualifier and then one per DOM-document qualifier.
	 * The caller writes the enclosing SigPolicyQualifiers element. List entries are cast to String
	 * and Document respectively, so any other type fails and is wrapped.
	 */
	private void addSigPolicyQualifiers ( List signaturePolicyQualifiers,
			List uriSignaturePolicyQualifiers, StringBuilder buffer) throws Exception 
	{
		String eventText = null;
		try 
		{
			if ((signaturePolicyQualifiers != null && signaturePolicyQualifiers.size() > 0) ||
					(uriSignaturePolicyQualifiers != null && uriSignaturePolicyQualifiers.size() > 0))
			{
				if (signaturePolicyQualifiers != null)
				{
					// String qualifiers are written as escaped text content of the element.
					for (int counter1 = 0; counter1 < signaturePolicyQualifiers.size(); counter1++)
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifier", prefix), 
								null, null, eventText, null);

						XmlStreamUtils.startTag(prefix, "SigPolicyQualifier", null, null, buffer);
						
						eventText = (String) signaturePolicyQualifiers.get(counter1);
						
						writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifier", prefix), 
								null, null, eventText, null);
					
						XmlStreamUtils.appendEscapedText(eventText, buffer);
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifier", prefix), 
								null, null, eventText, null);
					
						XmlStreamUtils.endTag(prefix, "SigPolicyQualifier", buffer);
						
					}
				}
				
				if (uriSignaturePolicyQualifiers != null)
				{				
					for (int counter = 0; counter < uriSignaturePolicyQualifiers.size(); counter++) 
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifier", prefix), 
								null, null, eventText, null);

						XmlStreamUtils.startTag(prefix, "SigPolicyQualifier", null, null, buffer);
						
						
						// Document qualifiers are sent to writer with writeNode and serialized
						// into the buffer with domNodeToString, so the same subtree appears in
						// both outputs.
						writer.writeNode((Document)uriSignaturePolicyQualifiers.get(counter));
						XmlStreamUtils.domNodeToString((Document)uriSignaturePolicyQualifiers.get(counter), false, buffer);
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifier", prefix), 
								null, null, eventText, null);

						XmlStreamUtils.endTag(prefix, "SigPolicyQualifier", buffer);					
					}				
				}				
			}
		} 
		catch (Exception ex) 
		{
			logger.error("Error en addSigPolicyQualifier", ex);
			throw new Exception ("Error en addSigPolicyQualifier", ex);
		} 
		return;
	}
	
	/**
	 * Writes ClaimedRoles when either list has entries: first a text ClaimedRole for each string,
	 * then a ClaimedRole for each DOM document, whose content is the serialized document.
	 */
	private void addClaimedRoles(List claimedRoles, List claimedRolesDom, StringBuilder buffer) 
	throws Exception 
	{
		String eventText = null;
		try 
		{
			if ((claimedRoles != null && claimedRoles.size() > 0) ||
				(claimedRolesDom != null && claimedRolesDom.size() > 0))
			{
				writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "ClaimedRoles", prefix), 
						null, null, null, null);

				XmlStreamUtils.startTag(prefix, "ClaimedRoles", null, null, buffer);
				if (claimedRoles != null)
				{
					for (int counter = 0; counter < claimedRoles.size(); counter++) 
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "ClaimedRole", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.startTag(prefix, "ClaimedRole", null, null, buffer);


						eventText = (String)claimedRoles.get(counter);
						
						writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "ClaimedRole", prefix), 
								null, null, eventText, null);
					
						XmlStreamUtils.appendEscapedText(eventText, buffer);

						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "ClaimedRole", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.endTag(prefix, "ClaimedRole", buffer);
						
					}
				}
				
				if (claimedRolesDom != null)
				{
					for (int counter = 0; counter < claimedRolesDom.size(); counter++)
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "ClaimedRole", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.startTag(prefix, "ClaimedRole", null, null, buffer);


						// As with policy qualifiers, the document goes to writer with writeNode
						// and to the buffer with domNodeToString.
						writer.writeNode((Document)claimedRolesDom.get(counter));
						XmlStreamUtils.domNodeToString((Document)claimedRolesDom.get(counter), false, buffer);
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "ClaimedRole", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.endTag(prefix, "ClaimedRole", buffer);
					}
				}

				writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "ClaimedRoles", prefix), 
						null, null, eventText, null);

				XmlStreamUtils.endTag(prefix, "ClaimedRoles", buffer);
			}				

		} 
		catch (Exception ex) 
		{
			logger.error("Error en addClaimedRoles", ex);
			throw new Exception ("Error en addClaimedRoles", ex);			
		} 
		
		
		return;
	}
	
	/**
	 * Writes CertifiedRoles with one CertifiedRole per entry, each carrying an Id numbered from 1,
	 * for example CertRole-1 and CertRole-2 for two entries. Entries must be
	 * EncodedPayload.TextField, and their text field becomes the element content.
	 */
	private void addCertifiedRoles(List certifiedRole, StringBuilder buffer) throws Exception 
	{
		try 
		{
			if (certifiedRole != null && certifiedRole.size() > 0)
			{
				writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "CertifiedRoles", prefix), 
						null, null, null, null);
				
				XmlStreamUtils.startTag(prefix, "CertifiedRoles", null, null, buffer);
				
				for (int i = 0; i < certifiedRole.size(); i++)
				{	
					String[][] attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
					
					// The index i is zero-based, so i + 1 gives the 1-based suffix; Ids stay
					// unique within this element but repeat across signatures on the same
					// document.
					attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, this.certRoleName + "-" + String.valueOf(i + 1));
					
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CertifiedRole", prefix), 
							null, attributes, null, null);
					
					XmlStreamUtils.startTag(prefix, "CertifiedRole", null, attributes, buffer);
					
					// A different entry type fails here with ClassCastException, which the catch
					// below wraps.
					EncodedPayload.TextField psCurrent = (EncodedPayload.TextField) certifiedRole.get(i);
					String certRole = psCurrent.text;
							
					
					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CertifiedRole", prefix), 
							null, null, certRole, null);
				
					XmlStreamUtils.appendEscapedText(certRole, buffer);
						
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CertifiedRole", prefix), 
							null, null, null, null);
				
					XmlStreamUtils.endTag(prefix, "CertifiedRole", buffer);
				}
				
				writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "CertifiedRoles", prefix), 
						null, null, null, null);
				XmlStreamUtils.endTag(prefix, "CertifiedRoles", buffer);
				
			}			
		} 
		catch (Exception ex) 
		{
			logger.error("Error en addCertifiedRoles", ex);
			throw new Exception ("Error en addCertifiedRoles", ex);
		} 
		
		return;
	}
	
	
	/**
	 * Writes SignaturePolicyIdentifier from the resolver. A null resolver writes nothing and only
	 * logs. When isResolved() is false, an explicit SignaturePolicyId is written with identifier,
	 * description, optional documentation references, the policy hash and optional qualifiers.
	 * When it is true, an empty SignaturePolicyImplied is written instead.
	 */
	private void addSignaturePolicyIdentifier(StringBuilder buffer, PolicyResolver hasher) 
		throws Exception 
	{
		String certificateHash = null;
		
		try {
			// With no resolver the element is left out entirely, not written empty; the method
			// returns normally after logging.
			if (hasher != null)
			{
				writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyIdentifier", prefix), 
						null, null, null, null);
				
				XmlStreamUtils.startTag(prefix, "SignaturePolicyIdentifier", null, null, buffer);
				
				// The explicit form is written only when isResolved() reports false.
				if (!hasher.isResolved())
				{
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyId", prefix), 
							null, null, null, null);
					
					XmlStreamUtils.startTag(prefix, "SignaturePolicyId", null, null, buffer);
					
					
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyId", prefix), 
							null, null, null, null);
					
					XmlStreamUtils.startTag(prefix, "SigPolicyId", null, null, buffer);
					
					
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, null, null);
					
					XmlStreamUtils.startTag(prefix, "Identifier", null, null, buffer);

					// The policy info title becomes the Identifier text.
					String identifier = hasher.getHash().getInfo().getTitle();
					

					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, identifier, null);
				
					XmlStreamUtils.appendEscapedText(identifier, buffer);

					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, identifier, null);
				
					XmlStreamUtils.endTag(prefix, "Identifier", buffer);
					
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
							null, null, identifier, null);
					
					XmlStreamUtils.startTag(prefix, "Description", null, null, buffer);
					
					
					// The policy info type becomes the Description text. The same variable then
					// rides along as the text argument on later start and end events.
					certificateHash = hasher.getHash().getInfo().getType();
					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
							null, null, certificateHash, null);
				
					XmlStreamUtils.appendEscapedText(certificateHash, buffer);

					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
							null, null, certificateHash, null);
				
					XmlStreamUtils.endTag(prefix, "Description", buffer);
								
					// DocumentationReferences is written only when the info reports at least one
					// page; each page string becomes one DocumentationReference.
					if (hasher.getHash().getInfo().countPages() > 0)
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReferences", prefix), 
								null, null, certificateHash, null);
						
						XmlStreamUtils.startTag(prefix, "DocumentationReferences", null, null, buffer);
						
						
						createDocumentReferences (hasher.getHash().getInfo().getPages(), buffer);
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReferences", prefix), 
								null, null, certificateHash, null);
					
						XmlStreamUtils.endTag(prefix, "DocumentationReferences", buffer);
						
					}
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyId", prefix), 
							null, null, certificateHash, null);
					
					XmlStreamUtils.endTag(prefix, "SigPolicyId", buffer);
					
					
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyHash", prefix), 
							null, null, certificateHash, null);
					
					XmlStreamUtils.startTag(prefix, "SigPolicyHash", null, null, buffer);
					
					
					// When the resolver reports failure, resolve() is called before the hash is
					// read, so the digest below comes from the resolver's state after that retry.
					if (hasher.isFailed())
						hasher.resolve();
					
					// The digest algorithm and value come from the SignedContent that
					// getHash().getCertificate() returns.
					writeDigestAlgAndValueType (hasher.getHash().getCertificate(), buffer);
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyHash", prefix), 
							null, null, certificateHash, null);
					
					XmlStreamUtils.endTag(prefix, "SigPolicyHash", buffer);
					
					// The bundle's text and document lists feed SigPolicyQualifiers; the wrapper
					// element is written only when at least one of them has entries.
					DocumentBundle policyId = hasher.getHash().getBundle();
					try 
					{
						if (policyId != null) 
						{
							List signaturePolicyQualifiers = policyId.texts;
							List uriSignaturePolicyQualifiers = policyId.documents;
							if ((signaturePolicyQualifiers != null && signaturePolicyQualifiers.size() > 0) ||
								(uriSignaturePolicyQualifiers != null && uriSignaturePolicyQualifiers.size() > 0) ) 
							{

								writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
										new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifiers", prefix), 
										null, null, null, null);
								
								XmlStreamUtils.startTag(prefix, "SigPolicyQualifiers", null, null, buffer);
								

								addSigPolicyQualifiers(signaturePolicyQualifiers,
										uriSignaturePolicyQualifiers, buffer);

								writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
										new QName("http://uri.etsi.org/01903/v1.2.2#", "SigPolicyQualifiers", prefix), 
										null, null, null, null);
								
								XmlStreamUtils.endTag(prefix, "SigPolicyQualifiers", buffer);
								
							}
						}				
					} 
					catch (Exception ex) 
					{
						logger.error("Error en addSignerRole", ex);
						throw new Exception ("Error en addSignerRole", ex);					
					} 
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyId", prefix), 
							null, null, certificateHash, null);
					
					XmlStreamUtils.endTag(prefix, "SignaturePolicyId", buffer);
					
					
				}
				else
				{
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyImplied", prefix), 
							null, null, null, null);
					
					XmlStreamUtils.startTag(prefix, "SignaturePolicyImplied", null, null, buffer);
					
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyImplied", prefix), 
							null, null, null, null);
					
					XmlStreamUtils.endTag(prefix, "SignaturePolicyImplied", buffer);
					
				}	
				
				writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "SignaturePolicyIdentifier", prefix), 
						null, null, certificateHash, null);
				
				XmlStreamUtils.endTag(prefix, "SignaturePolicyIdentifier", buffer);
			}
			else 
			{
				// A missing policy is logged at error level but does not stop signing; the EPES
				// output then has no policy identifier.
				logger.error("[addSignaturePolicyIdentifier] No se han definido atributos de política.");
			}
		} 
		catch (Exception ex) 
		{
			logger.error("Error en addSignaturePolicyIdentifier", ex);
			throw new Exception ("Error en addSignaturePolicyIdentifier", ex);
		} 
		
		return;
	}
	
	/**
	 * Writes SignedDataObjectProperties with DataObjectFormat entries followed by
	 * CommitmentTypeIndication entries. A non-null but empty array still produces the wrapper
	 * element with no children.
	 */
	private void addDataObjectsAndCommitments (
				ValueList[] valueLists, 
				PolicyHashInfo[] hashList, 
				StringBuilder buffer) 
			throws Exception 
	{
		try 
		{
			// Only both arrays being null skips the element; on the BES path with format true this
			// depends on what signer.getCommitmentInfos() and policyQualifiers hold.
			if (hashList != null || valueLists != null)
			{
				writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "SignedDataObjectProperties", prefix), 
						null, null, null, null);
				
				XmlStreamUtils.startTag(prefix, "SignedDataObjectProperties", null, null, buffer);
				

				addDataObjectFormats(hashList, buffer);
				
				addCommitmentTypeIndication (valueLists, buffer);

				writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "SignedDataObjectProperties", prefix), 
						null, null, null, null);
				
				XmlStreamUtils.endTag(prefix, "SignedDataObjectProperties", buffer);
						
			}			
		} 
		catch (Exception ex) 
		{
			logger.error("[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.",ex);
			throw new Exception ("[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.", ex);
		} 
		
		return;
	}
	
	/**
	 * Writes one DataObjectFormat per entry that has a non-empty algorithm field. That field fills
	 * ObjectReference; digestValue fills Description; notice fills ObjectIdentifier; uri fills
	 * MimeType; description fills Encoding. Children are written in that order.
	 */
	private void addDataObjectFormats (PolicyHashInfo[] hashList, StringBuilder buffer) 
			throws Exception 
	{		
		String eventText = null;
		try 
		{
		if (hashList!= null)
		{
			for (int counter = 0; counter < hashList.length; counter++) 
			{
				String[][] attributes = new String[1][XmlStreamUtils.ATTR_FIELD_COUNT];
				// An entry without an algorithm is skipped, with only a debug log, so the number
				// of DataObjectFormat elements can be smaller than the array length.
				if (hashList[counter].algorithm != null && hashList[counter].algorithm.equals("") == false)
				{

					// The algorithm field is used as the ObjectReference value and is written as
					// given, with no "#" added.
					attributes[0] = XmlStreamUtils.createAttribute(null, "ObjectReference", null, null, hashList[counter].algorithm);
								
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "DataObjectFormat", prefix), 
							null, attributes, eventText, null);

					XmlStreamUtils.startTag(prefix, "DataObjectFormat", null, attributes, buffer);
					
					// Empty optional fields leave their child element out, so the smallest
					// DataObjectFormat has only its ObjectReference attribute.
					if (hashList[counter].digestValue != null && hashList[counter].digestValue.equals("") == false)
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.startTag(prefix, "Description", null, null, buffer);
						
						eventText = hashList[counter].digestValue;
						writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, eventText, null);
					
						XmlStreamUtils.appendEscapedText(eventText, buffer);
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, eventText, null);						
						XmlStreamUtils.endTag(prefix,"Description", buffer);
					}
						
						
					// ObjectIdentifier sits between Description and MimeType, so writeNotice must
					// run at this point in the sequence.
					if (hashList[counter].notice != null)
						writeNotice (hashList[counter].notice, buffer);

					if (hashList[counter].uri != null && hashList[counter].uri.equals("") == false)
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "MimeType", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.startTag(prefix, "MimeType", null, null, buffer);
						
						
						eventText = hashList[counter].uri;
						writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "MimeType", prefix), 
								null, null, eventText, null);
				
						XmlStreamUtils.appendEscapedText(eventText, buffer);
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "MimeType", prefix), 
								null, null, eventText, null);

						XmlStreamUtils.endTag(prefix,"MimeType", buffer);
					}
						
					if (hashList[counter].description != null && hashList[counter].description.equals("") == false)
					{	
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Encoding", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.startTag(prefix, "Encoding", null, null, buffer);
						
						
						eventText = hashList[counter].description;  
						writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Encoding", prefix), 
								null, null, eventText, null);
				
						XmlStreamUtils.appendEscapedText(eventText, buffer);
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Encoding", prefix), 
								null, null, eventText, null);

						XmlStreamUtils.endTag(prefix,"Encoding", buffer);
					}	

					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "DataObjectFormat", prefix), 
							null, null, eventText, null);
					XmlStreamUtils.endTag(prefix, "DataObjectFormat", buffer);
	
				}
				else
				{
					// The logged text contains escaped characters taken over as they stand.
					if (logger.isDebugEnabled())
						logger.debug("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo dataObjectFormat, no hay referencia a objeto.");
				}
				
			}			
		}		
		}
		catch (Exception ex) 
		{
			logger.error("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo elemento DataObjectFormat.", ex);
			throw new Exception ("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo elemento DataObjectFormat.", ex);
		}
		
		return;
	}
	
	/**
	 * Writes ObjectIdentifier from a policy notice. The notice reference is required and becomes
	 * Identifier. The explicit text becomes an optional Description, and each notice number
	 * becomes a DocumentationReference. A null notice or an empty reference writes nothing.
	 */
	private void writeNotice (PolicyNotice notice, StringBuilder buffer) 
			throws Exception
	{		
		
		try 
		{
			if (notice != null)
			{
				// Without a non-empty notice reference, the explicit text and notice numbers are
				// ignored too, since they only appear inside ObjectIdentifier.
				if (notice.getNoticeRef() != null && notice.getNoticeRef().equals("") == false)
				{
					
					// Here the buffer receives its start tags before writer receives its events,
					// the reverse of the other helpers. Each sink still gets its own elements in a
					// well-formed order, which is what matters for each output.
					XmlStreamUtils.startTag(this.prefix, "ObjectIdentifier", null, null, buffer);
					
					XmlStreamUtils.startTag(prefix, "Identifier", null, null, buffer);				

					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "ObjectIdentifier", prefix), 
							null, null, null, null);
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, null, null);

					String certificateHash = notice.getNoticeRef();
					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, certificateHash, null);
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, certificateHash, null);
					XmlStreamUtils.appendEscapedText(certificateHash, buffer);

					
					XmlStreamUtils.endTag(prefix,"Identifier", buffer);
					
					if (notice.getExplicitText() != null && notice.getExplicitText().equals("") == false)
					{						
						XmlStreamUtils.startTag(prefix, "Description", null, null, buffer);						
							
						certificateHash = notice.getExplicitText();
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, null, null);
						writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, certificateHash, null);
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, certificateHash, null);
						XmlStreamUtils.appendEscapedText(certificateHash, buffer);							
						
						
						
						XmlStreamUtils.endTag(prefix, "Description", buffer);
					}
					
					// countNoticeNumbers() is evaluated again on each loop pass, and
					// getNoticeNumber(i) is read for i from 0 to the count minus one.
					if (notice.countNoticeNumbers() > 0)
					{						
						XmlStreamUtils.startTag(prefix, "DocumentationReferences", null, null, buffer);						
						
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReferences", prefix), 
								null, null, null, null);
						for (int i = 0; i < notice.countNoticeNumbers();i++)
						{							
							
							XmlStreamUtils.startTag(prefix, "DocumentationReference", null, null, buffer);							

							certificateHash = notice.getNoticeNumber(i);
							writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
									new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReference", prefix), 
									null, null, null, null);
							writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
									new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReference", prefix), 
									null, null, certificateHash, null);
							writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
									new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReference", prefix), 
									null, null, certificateHash, null);
							XmlStreamUtils.appendEscapedText(certificateHash, buffer);
							
							XmlStreamUtils.endTag(prefix, "DocumentationReference", buffer);
						}
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReferences", prefix), 
								null, null, null, null);
						XmlStreamUtils.endTag(prefix,"DocumentationReferences", buffer);
					}					

					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "ObjectIdentifier", prefix), 
							null, null, null, null);
					XmlStreamUtils.endTag(prefix, "ObjectIdentifier", buffer);					
				}
			}
		} catch (Exception ex) {
			logger.error("[addObjectIdentifier] Error a\u00ef\u00bf\u00bdadiendo elemento ObjectIdentifier.",ex);
			throw new Exception ("[addObjectIdentifier] Error a\u00ef\u00bf\u00bdadiendo elemento ObjectIdentifier.", ex);
		}
	}
	
	/**
	 * Writes one CommitmentTypeIndication per list entry: CommitmentTypeId (Identifier and
	 * optional Description), an optional AllSignedDataObjects, and CommitmentTypeQualifiers with
	 * one item per value. Every entry must be a SignaturePolicyId2 and must have a non-null value.
	 */
	private void addCommitmentTypeIndication(
			ValueList[] commitmentList, 
			StringBuilder buffer) 
		throws Exception 
	{

		String eventText = null;
		
		try {
			if (commitmentList != null)
			{
				for (int i = 0; i < commitmentList.length;i++)
				{
					// Entries of any other ValueList type fail this cast, and the exception is
					// wrapped as a commitment error.
					SignaturePolicyId2 commitment = (SignaturePolicyId2) commitmentList[i];
					

					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeIndication", prefix), 
							null, null, eventText, null);
						
					XmlStreamUtils.startTag(prefix, "CommitmentTypeIndication", null, null, buffer);
					
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeId", prefix), 
							null, null, eventText, null);
						
					XmlStreamUtils.startTag(prefix, "CommitmentTypeId", null, null, buffer);
					
					// The value check runs after CommitmentTypeIndication and CommitmentTypeId
					// have already been started in both sinks; the thrown exception aborts the
					// whole createSignature call, so the partial output is not returned.
					if (commitmentList[i].getValue() == null)
					{					
						String msgErr = "El elemento anadiendo el elemento CommitmentTypeId es obligatorio.";
						logger.error(msgErr);
						throw new Exception (msgErr);
					}
					
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, eventText, null);
						
					XmlStreamUtils.startTag(prefix, "Identifier", null, null, buffer);
					
					// The qualifier's notice reference is used as the commitment Identifier, for
					// example a URI that getCommitmentTypeUri produces.
					eventText = commitment.getQualifier().getNoticeRef();
					
					writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, eventText, null);
							
					XmlStreamUtils.appendEscapedText(eventText, buffer);
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "Identifier", prefix), 
							null, null, eventText, null);
					
					XmlStreamUtils.endTag(prefix, "Identifier", buffer);					
					
					if (commitment.getQualifier().getExplicitText() != null && commitment.getQualifier().getExplicitText().equals("") == false)
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, eventText, null);
							
						XmlStreamUtils.startTag(prefix, "Description", null, null, buffer);
						
						eventText = commitment.getQualifier().getExplicitText();
										
						writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, eventText, null);
								
						XmlStreamUtils.appendEscapedText(eventText, buffer);

						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "Description", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.endTag(prefix, "Description", buffer);					
						
					}		

					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeId", prefix), 
							null, null, eventText, null);
					
					XmlStreamUtils.endTag(prefix, "CommitmentTypeId", buffer);

					// isModified() alone decides whether the empty AllSignedDataObjects marker is
					// written.
					if (commitment.isModified())
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "AllSignedDataObjects", prefix), 
								null, null, eventText, null);
							
						XmlStreamUtils.startTag(prefix, "AllSignedDataObjects", null, null, buffer);
						
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "AllSignedDataObjects", prefix), 
								null, null, eventText, null);
						
						XmlStreamUtils.endTag(prefix, "AllSignedDataObjects", buffer);
					}
					
					// CommitmentTypeQualifiers is written even when size() is 0, giving an empty
					// wrapper.
					writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeQualifiers", prefix), 
							null, null, eventText, null);
							
					XmlStreamUtils.startTag(prefix, "CommitmentTypeQualifiers", null, null, buffer);
					
					// Items are read with getItem(j) for j from 0 to size() minus one, and each
					// becomes one CommitmentTypeQualifier text element.
					for (int j = 0; j < commitmentList[i].size();j++)
					{
						writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeQualifier", prefix), 
								null, null, eventText, null);
							
						XmlStreamUtils.startTag(prefix, "CommitmentTypeQualifier", null, null, buffer);
						
						
						eventText = commitmentList[i].getItem(j);
								
						writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeQualifier", prefix), 
								null, null, eventText, null);						
					
						XmlStreamUtils.appendEscapedText(eventText, buffer);
						
						writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
								new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeQualifier", prefix), 
								null, null, eventText, null);
							
						XmlStreamUtils.endTag(prefix, "CommitmentTypeQualifier", buffer);
												
					}
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeQualifiers", prefix), 
							null, null, eventText, null);
							
					XmlStreamUtils.endTag(prefix, "CommitmentTypeQualifiers", buffer);					
					
					writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
							new QName("http://uri.etsi.org/01903/v1.2.2#", "CommitmentTypeIndication", prefix), 
							null, null, eventText, null);
							
					XmlStreamUtils.endTag(prefix, "CommitmentTypeIndication", buffer);
					
				}
			}

		} catch (Exception ex) {
			logger.error("[addCommitmentTypeIndication] Error al añadir elemento CommitmentTypeIndication.", ex);
			throw new Exception ("[addCommitmentTypeIndication] Error al añadir elemento CommitmentTypeIndication.", ex);
		}
		
		return;
	}
	
	/**
	 * Maps a commitment number from 1 to 6 to its XAdES v1.2.2 commitment URI, in the order
	 * ProofOfOrigin, ProofOfReceipt, ProofOfDelivery, ProofOfSender, ProofOfApproval,
	 * ProofOfCreation. Any other number throws, for example 0 or 7.
	 */
	public static String getCommitmentTypeUri(int idCommitment) throws Exception 
	{
		String idCommitmentUri = null;
		switch (idCommitment) 
		{
			case 1:
				idCommitmentUri = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";
				break;
			case 2:
				idCommitmentUri = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";
				break;
			case 3:
				idCommitmentUri = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";
				break;
			case 4:
				idCommitmentUri = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";
				break;
			case 5:
				idCommitmentUri = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";
				break;
			case 6:
				idCommitmentUri = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";
				break;
			default:
			{
				String msgErr = "[addCommitmentTypeIndication], Error en el tipo commitmentTypeId.";
				throw new Exception(msgErr);
			}
		}
		return idCommitmentUri;
	}

	/**
	 * Inverse of getCommitmentTypeUri: a known commitment URI gives 1 to 6, for example
	 * ProofOfDelivery gives 3. A null or unknown URI gives 0. The comparisons are exact and
	 * case-sensitive.
	 */
	public static int getCommitmentTypeIndex(String idCommitmentUri) 
	{
		int idCommitment = 0;

		if (idCommitmentUri != null) 
		{
			if (idCommitmentUri
					.equals("http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin"))
				idCommitment = 1;
			if (idCommitmentUri
					.equals("http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt"))
				idCommitment = 2;
			if (idCommitmentUri
					.equals("http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery"))
				idCommitment = 3;
			if (idCommitmentUri
					.equals("http://uri.etsi.org/01903/v1.2.2#ProofOfSender"))
				idCommitment = 4;
			if (idCommitmentUri
					.equals("http://uri.etsi.org/01903/v1.2.2#ProofOfApproval"))
				idCommitment = 5;
			if (idCommitmentUri
					.equals("http://uri.etsi.org/01903/v1.2.2#ProofOfCreation"))
				idCommitment = 6;
		}
		return idCommitment;
	}


	
	
	
	/**
	 * Entry point for the unsigned stage. It reopens the document, takes the canonical
	 * SignatureValue bytes, opens the qualifying and unsigned structure, adds the elements for the
	 * subformat, closes the structure, appends object data, and finishes the edit. Timestamp
	 * failures are rethrown unchanged after discarding or closing the output; other failures close
	 * the writer and are wrapped.
	 */
	@Override
	public final void applySignature(String subformat, boolean tStampFile, String timestampUrl, String certificateHash, String signaturePolicyUri, byte[] policyHash,
			String mimeType, String description, boolean verbose, X509Certificate certificate, List otherCertificates, 
			List rawVerificationMaterial, String documentPath, boolean isXml, Map objectReferences, int signatureNumber) 
		throws Exception 
	{				
		ArrayList crls = null;
		ArrayList ocsps = null;
		Object currentVerificationData = null;		
		
		
		try 
		{
			// Must come first: goToElement, addStartElement and the other editor calls below work
			// on the document opened for editing here, and finishEditing or the catch blocks end
			// that edit.
			document.openForEditing();
			
			List referencesToEdit = new ArrayList ();
			// Path from the root-level Signature element to SignatureValue.
			String [] elementPath = new String [] {"Signature", "SignatureValue"};
			SignedInfoWorker worker1 = null;
			
			worker1 = new SignedInfoWorker ("ds", "SignedInfo", "SignedInfo", null, null, null);
			referencesToEdit.add(worker1);
			
			// The returned bytes, canonicalized with the class constant, become the data sent to
			// the time-stamping service for the signature timestamp and the start of the data for
			// SigAndRefsTimeStamp.
			byte [] xmlBytes = document.editTextCharactersNode (elementPath[0], elementPath[1], documentPath, referencesToEdit, true, 
					XadesToolboxStax.CANONICALIZATION_URI, true);
			
			// signatureValueId must be set before any timestamp is built, since the timestamp
			// Include targets are derived from it.
			signatureValueId = "signatureValue-" + String.valueOf(signatureNumber);
			signedPropertiesId = "signedProperties-" + String.valueOf(signatureNumber);
			
			// Upgrades to ES-T when a timestamp is requested with a URL and the subformat is
			// empty, "ES" or "ES-EPES"; for example a null subformat with tStampFile true and a
			// URL becomes "ES-T". Richer subformats are kept.
			if (tStampFile == true && timestampUrl != null && 
					(subformat == null || subformat.equals("") || subformat.equals("ES") ||
					subformat.equals("ES-EPES")))
				subformat = "ES-T";			
			
			if (subformat != null && subformat.equals("") == false)
			{
				// Only the C, X, XL and A family reach this block. ES-T needs just the timestamp,
				// so it skips sorting the revocation material.
				if (subformat.equals("ES-EPES") == false && 
					subformat.equals("ES") == false &&
					subformat.equals("ES-T") == false)
				{
					crls = new ArrayList ();
					ocsps = new ArrayList ();
					
					// Sorts the raw material by type: X509CRL entries go to crls and OCSPResp
					// entries to ocsps; anything else is logged and dropped.
					// rawVerificationMaterial must not be null on this path.
					Iterator verificationMaterial = rawVerificationMaterial.iterator();
					
					while (verificationMaterial.hasNext() == true)
					{
						currentVerificationData = verificationMaterial.next();
						
						if (currentVerificationData instanceof X509CRL)
							crls.add(currentVerificationData);
						else if (currentVerificationData instanceof OCSPResp)
							ocsps.add(currentVerificationData);					
						else
							logger.info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");					
					}
					
					
					// Removes the signing certificate from the caller's own otherCertificates
					// list, so the list the caller passed in is changed; the remaining
					// certificates feed CompleteCertificateRefs and CertificateValues.
					otherCertificates.remove(certificate);
				}
				
				// Opens ds:Object and QualifyingProperties when missing, and UnsignedProperties
				// and UnsignedSignatureProperties for subformats beyond ES and EPES, so everything
				// below is written inside them.
				checkQualifyingPropertiesElement(subformat);
			
				if (subformat.equals("ES-T"))
				{					
					// The arguments are passed by position: timestampUrl becomes the TSA URL,
					// certificateHash the TSA user, signaturePolicyUri the TSA password,
					// policyHash the credential bytes, mimeType and description the trust store
					// path and password, and verbose the verify flag of the timestamp request.
					addSignatureTimestampAndChain(timestampUrl, 
										certificateHash, 
										signaturePolicyUri,
										policyHash, 
										mimeType, 
										description, 
										verbose, 
										xmlBytes,
										signatureNumber);
				}
				else if (subformat.equals("ES-C"))
				{
						// ES-C writes the timestamp and the complete references. The referenced
						// certificates, CRLs and OCSP responses are saved as files starting from
						// the parent directory of the document's file path, and those returned
						// paths become the reference URIs.
						buildXadesCBytes (timestampUrl, 
										certificateHash,
										signaturePolicyUri, 
										policyHash, 
										mimeType, 
										description, 
										verbose, 
										xmlBytes,
										otherCertificates, 
										crls, 
										ocsps,
										true,
										new File(this.document.getFilePath()).getParent(),
										signatureNumber);
				}
				else if (subformat.equals("ES-XL"))
				{
					// ES-XL, ES-X1, ES-X1L, ES-X2L and ES-A all take the same XL path here with a
					// null path, so their references use in-document "#..." URIs that match the
					// encapsulated values written afterwards.
					applyXadesXL (timestampUrl, 
							certificateHash,
							signaturePolicyUri, 
							policyHash, 
							mimeType, 
							description, 
							verbose,
							xmlBytes,
							otherCertificates, 
							crls, 
							ocsps,
							null,
							signatureNumber);
				}
				else if (subformat.equals("ES-X1"))
				{
					applyXadesXL (timestampUrl, 
							certificateHash,
							signaturePolicyUri, 
							policyHash, 
							mimeType, 
							description, 
							verbose,
							xmlBytes,
							otherCertificates, 
							crls, 
							ocsps,
							null,
							signatureNumber);					
				}
				else if (subformat.equals("ES-X2"))
				{
					// ES-X2 takes the C path with a null path, so the references point inside the
					// document and no SigAndRefsTimeStamp or values are added.
					buildXadesCBytes (timestampUrl, 
							certificateHash, 
							signaturePolicyUri, 
							policyHash, 
							mimeType, 
							description, 
							verbose,
							xmlBytes,
							otherCertificates, 
							crls, 
							ocsps, 
							true,
							null,
							signatureNumber);					
				}
				else if (subformat.equals("ES-X1L"))
				{
					applyXadesXL(
							timestampUrl, 
							certificateHash,
							signaturePolicyUri, 
							policyHash, 
							mimeType, 
							description, 
							verbose,
							xmlBytes,
							otherCertificates, 
							crls, 
							ocsps,
							null, 
							signatureNumber);					
				}
				else if (subformat.equals("ES-X2L"))
				{
					applyXadesXL(
							timestampUrl, 
							certificateHash,
							signaturePolicyUri, 
							policyHash, 
							mimeType, 
							description, 
							verbose,
							xmlBytes,
							otherCertificates, 
							crls, 
							ocsps,
							null,
							signatureNumber);					
				}
				else if (subformat.equals("ES-A"))
				{
					applyXadesXL(timestampUrl, 
							certificateHash,
							signaturePolicyUri, 
							policyHash, 
							mimeType, 
							description, 
							verbose, 
							xmlBytes,
							otherCertificates, 
							crls, 
							ocsps,
							null,
							signatureNumber);					
				}				
			}

			// Called for every subformat, including null or empty ones for which no check ran in
			// this call; it relies on qualifyingExists as last set by
			// checkQualifyingPropertiesElement.
			closeQualifyingPropertiesElement(subformat);
			
			// Object contents are written only for XML documents with a reference map, after the
			// qualifying properties are closed.
			if (isXml == true && objectReferences != null)
				addObjectReferences(objectReferences);					
						
			// Completes the edit opened by openForEditing; the catch blocks below end it through
			// discardTemp or closeWriter instead.
			document.finishEditing();
		}
		catch (TSPExecutionException ex)
		{
			// Reads the "forcesignature" key of the "crypto" properties: "true" discards the
			// temporary output, and any other value or a missing key closes the writer. The
			// timestamp exception is then rethrown unchanged.
			String restoreFileOnException = PropertiesManager.getProperty("crypto", "forcesignature");

			if (restoreFileOnException != null && restoreFileOnException.equals("true"))
			{
				document.discardTemp();
			}
			else
			{
				document.closeWriter();
			}
			
			logger.error("Error en applySubformats",ex);
			throw ex;
		}
		catch (Exception ex) 
		{
			// Any other failure closes the writer and is rethrown wrapped, so callers can tell
			// timestamp failures, which stay TSPExecutionException, from other ones.
			document.closeWriter();
			logger.error("Error en applySubformats",ex);
			throw new Exception ("Error en applySubformats",ex);
		} 
	}
	
	/**
	 * Finds a QualifyingProperties under Signature/Object and records the result in
	 * qualifyingExists. If none exists, it starts ds:Object and QualifyingProperties with Target
	 * "#Signature". In either case, a subformat other than null, "", "ES" or "ES-EPES" also starts
	 * UnsignedProperties and UnsignedSignatureProperties.
	 */
	private boolean checkQualifyingPropertiesElement(String format) throws Exception 
	{
		boolean qualifyingExist = false;

		try 
		{	
			String [] targetPath = new String [] {"Signature", "Object"};
			// The result goes to the field, not the local qualifyingExist, because
			// closeQualifyingPropertiesElement must later know whether Object and
			// QualifyingProperties were opened here.
			qualifyingExists = document.goToElement(targetPath, 1, 
					"QualifyingProperties", 2);
			
			if (qualifyingExists == false)
			{
				// Editor start elements written here use the class canonicalization constant, like
				// every other unsigned-stage write.
				document.addStartElement("ds", "Object", null, null, false, false, false, false, XadesToolboxStax.CANONICALIZATION_URI, false);
				
				String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
				// The Target is the fixed "#Signature", independent of the uriSignature used by
				// createSignature.
				attributes[0] = XmlStreamUtils.createAttribute(null, "Target", null, null, "#Signature");
				document.addStartElement(prefix, "QualifyingProperties", null, attributes, false, false, false, false, XadesToolboxStax.CANONICALIZATION_URI, false);				
								
				// Example: "ES-T" or "ES-XL" opens the unsigned wrappers; "ES-EPES" or "ES" does
				// not.
				if (format != null && format.equals("") == false && 
					(format.equals("ES") || 
					 format.equals("ES-EPES")) == false
					)
				{		
					document.addStartElement(prefix, "UnsignedProperties", null, null, false, false, false, false, XadesToolboxStax.CANONICALIZATION_URI, false);				
					document.addStartElement(prefix, "UnsignedSignatureProperties", null, null, false, false, false, false, XadesToolboxStax.CANONICALIZATION_URI, false);				
				}				
			}
			else
			{
				if (format != null && format.equals("") == false && 
						(format.equals("ES") || 
						 format.equals("ES-EPES")) == false
						)				
				{
					document.addStartElement(prefix, "UnsignedProperties", null, null, false, false, false, false, XadesToolboxStax.CANONICALIZATION_URI, false);				
					document.addStartElement(prefix, "UnsignedSignatureProperties", null, null, false, false, false, false, XadesToolboxStax.CANONICALIZATION_URI, false);				
				}
			}
		}
		catch (Exception ex) 
		{
			logger.error("Error en checkQualifyingPropertiesElement",ex);
			throw new Exception ("Error en checkQualifyingPropertiesElement",ex);
		} 
		
		// Returns the local variable, which is never assigned and stays false; callers get the
		// real result only through the qualifyingExists field.
		return qualifyingExist;		
	}	
	
	/**
	 * Closes, in reverse order, what checkQualifyingPropertiesElement opened: the unsigned
	 * wrappers for subformats beyond ES and EPES, then QualifyingProperties and ds:Object only
	 * when they were missing before. Always returns true.
	 */
	private boolean closeQualifyingPropertiesElement(String format) throws Exception 
	{
		try 
		{
			// The closing order mirrors the opening one, so UnsignedSignatureProperties ends
			// before UnsignedProperties, which ends before QualifyingProperties and Object.
			if (qualifyingExists == false)
			{
				if (format != null && format.equals("") == false && 
					(format.equals("ES") || 
					 format.equals("ES-EPES")) == false)				
				{					 
					document.addEndElement(this.prefix, "UnsignedSignatureProperties", false, false);
					document.addEndElement(this.prefix, "UnsignedProperties", false, false);
				}
				
				document.addEndElement(this.prefix, "QualifyingProperties", false, false);
				document.addEndElement("ds", "Object", false, false);
			}
			else if (format != null && format.equals("") == false && 
						(format.equals("ES") || 
						 format.equals("ES-EPES")) == false)	
			{
					document.addEndElement(this.prefix, "UnsignedSignatureProperties", false, false);
					document.addEndElement(this.prefix, "UnsignedProperties", false, false);			
			}
		}
		catch (Exception ex) 
		{
			logger.error("Error en closeQualifyingPropertiesElement",ex);
			throw new Exception ("Error en closeQualifyingPropertiesElement",ex);
		} 
		
		return true;
	}
	
	/**
	 * For each map entry, finds the next ds:Object under Signature, looks up the file path stored
	 * for that Object's Id, and streams the file's bytes into it as character data, then deletes
	 * the file. With skipFileRefs true it writes empty character data instead.
	 */
	private void addObjectReferences(Map rawReferences) throws Exception
	{
		Map referenceFiles = rawReferences;
		File currentReferenceFile = null;
		FileInputStream currentReferenceStream = null;
		byte [] referenceBytes = null;		
		int referenceBytesIndex = 0;
		// 1,048,576 bytes per read; reset after each reference because the loop below shrinks it
		// for the last, shorter block.
		int blockSize = 1048576;
		String [] targetPath = null;
		List referencesToEdit = null;
		
		try
		{
			referencesToEdit = new ArrayList ();
			targetPath = new String [] {"Signature", "Object"};
			
			int referenceCountMax = referenceFiles.size();
			
			// The number of passes equals the map size, not the number of Object elements in the
			// document.
			for (int referenceCount = 0; referenceCount < referenceCountMax; referenceCount++)
			{
				// A new ObjectWorker is added on every pass and earlier ones stay in the list, so
				// the second pass hands goToElementWithList two workers, the third three, and so
				// on.
				ObjectWorker currentReference = new ObjectWorker ("ds", "Object", "Signature", null, null, false, null);				
				referencesToEdit.add(currentReference);
				
				boolean foundReferences = document.goToElementWithList (targetPath, referencesToEdit, 1, "Object", 2);
				
				// The first ObjectDefinition the current worker found supplies the Id used as the
				// map key; its value is taken as a file path String.
				String referenceFilePath = (String) referenceFiles.get (((ObjectDefinition) ((ArrayList) currentReference.getResult()).get(0)).getId());
				
				if (foundReferences == true)
				{
					if (skipFileRefs == true)
					{
						document.addCharactersElement("", false, false);							
					}
					else
					{
						try
						{
							currentReferenceFile = new File (referenceFilePath);
							currentReferenceStream = new FileInputStream(currentReferenceFile);
							
							// The length is cast to int, and a file shorter than one block shrinks
							// the block to the file size, so a 300-byte file is read into a single
							// 300-byte array.
							int fileLength = (int) currentReferenceFile.length();				
							if (fileLength < blockSize)
								blockSize = fileLength;
							
							// the last block is read into a buffer sized to the remaining bytes
							readBlocks:
							while (true)
							{
								// A new array is made whenever blockSize changes, so the last read
								// fills an array sized to the remaining bytes and no stale bytes
								// from an earlier block are passed to addCharactersData.
								referenceBytes = new byte [blockSize];							
								
								while (currentReferenceStream.read(referenceBytes) > 0)
								{ 
									document.addCharactersData(referenceBytes, false, false);
									// The index advances by blockSize per read, not by the count
									// read() returns. Example for 2,500,000 bytes: reads of
									// 1,048,576 bring the index to 2,097,152; the next block would
									// pass the end, so blockSize becomes 402,848.
									referenceBytesIndex += blockSize;
									
									// After the last block the index equals the file length,
									// blockSize becomes 0, the zero-length array makes read()
									// return 0, and the outer loop exits through the break.
									if (referenceBytesIndex + blockSize > fileLength)
									{
										blockSize = fileLength - referenceBytesIndex;
										continue readBlocks;
									}
								}
								break;
							}
						}
						catch (Exception ex)
						{
							logger.error2("[addObjectReferences] Error escribiendo referencia.", ex);
							throw ex;
						}
						finally
						{
							// The file is deleted whether streaming succeeded or failed, so each
							// referenced file is used once.
							if (currentReferenceStream != null)
								currentReferenceStream.close();
							currentReferenceStream = null;
							currentReferenceFile.delete();	
							currentReferenceFile = null;
						}
					}
				}
				
				referenceBytesIndex = 0;
				blockSize = 1048576;
			}
		}
		catch (Exception ex) 
		{
			logger.error("Error en addObjectReferences",ex);
			throw new Exception ("Error en addObjectReferences",ex);
		} 
		return;
	}
	
	/**
	 * Adds the SignatureTimeStamp by delegating to buildSignatureTimestamp with the same
	 * arguments, and returns the bytes it produced.
	 */
	private byte [] addSignatureTimestampAndChain (
			String signatureTimestampUri,
			String timestampPolicyUri,
			String digestMethodUri,
			byte[] rawStampData,
			String username,
			String password,
			boolean verifyTimeStamp,
			byte[] signatureValueBytes,
			int signatureNumber) throws Exception
	{
		return buildSignatureTimestamp(
				signatureTimestampUri,
				timestampPolicyUri,
				digestMethodUri,
				rawStampData,
				username,
				password, 
				verifyTimeStamp,
				signatureValueBytes,
				signatureNumber);
	}
	
	/**
	 * Builds SignatureTimeStamp over signatureValueBytes, with a single Include pointing at the
	 * SignatureValue Id and the Id "signatureTS-Signature-N". timestampSigAndRefs later points at
	 * that Id.
	 */
	private byte[] buildSignatureTimestamp(
			String signatureTimestampUri,
			String timestampPolicyUri,
			String digestMethodUri,
			byte[] rawStampData,
			String username,
			String password,
			boolean verifyTimeStamp,
			byte[] signatureValueBytes,
			int signatureNumber) 
		throws Exception 
	{
		String [] timestampTargets = null;
		
		byte [] resultsBytes = null;
		try
		{
			timestampTargets = new String [1];
			
			// For signature 2 the Include target is "#signatureValue-2", which matches the
			// SignatureValue only if the same number was used when the signature was made.
			timestampTargets[0] = "#" + signatureValueId;
			String elementName = "signatureTS-Signature-" + signatureNumber;
			
			// Parameters go to createXadesTimeStampType by position: the first string is the TSA
			// URL, the next two the user and password, the byte array the credential bytes, then
			// trust store path and password.
			resultsBytes = createXadesTimeStampType(
					"SignatureTimeStamp", 
					elementName, 
					timestampTargets,
					signatureValueBytes, 
					signatureTimestampUri, 
					timestampPolicyUri, 
					digestMethodUri,
					rawStampData, 
					username,
					password,
					verifyTimeStamp);
		}
		catch (TSPExecutionException ex)
		{
			// TSPExecutionException passes through unwrapped so that applySignature's dedicated
			// catch can still recognise it; every timestamp path up to applySignature rethrows it
			// the same way.
			logger.error("Error en addSignatureTimestamp",ex);
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error("Error en addSignatureTimestamp",ex);
			throw new Exception ("Error en addSignatureTimestamp",ex);
		}
		
		return resultsBytes;
	}
	
	/**
	 * Adds SignatureTimeStamp, CompleteCertificateRefs and CompleteRevocationRefs, and returns the
	 * concatenation of the SignatureValue bytes and the bytes each step returned. applyXadesXL
	 * time-stamps that concatenation as SigAndRefsTimeStamp data.
	 */
	private byte[] buildXadesCBytes(
								String timestampUri,
								String signaturePolicyUri,
								String digestMethodUri,
								byte[] rawStampData,
								String username,
								String password,
								boolean applyTimestamp,
								byte[] signatureElementBytes,
								List certificates,
								List crlObjects,
								List ocspObjects, 				
								boolean verbose,
								String certificateUriPath,
								int signatureNumber)
									throws Exception
	{		
		ByteArrayOutputStream buffer = null;
		byte[] returnValue = null;		

		try
		{
			buffer = new ByteArrayOutputStream ();
			
			byte[] timestampSignatureBytes = addSignatureTimestampAndChain(
					timestampUri,
					signaturePolicyUri,
					digestMethodUri,
					rawStampData,
					username,
					password,
					applyTimestamp,
					signatureElementBytes, 
					signatureNumber);

			// The order of the concatenation, signature value then timestamp then certificate refs
			// then revocation refs, matches the order of the four Include targets in
			// timestampSigAndRefs.
			buffer.write(signatureElementBytes);
			buffer.write(timestampSignatureBytes);
			
			// A null certificateUriPath makes the references point inside the document; a
			// directory path makes them point at saved files.
			byte[] completeXmlBytes = addCompleteCertificateRefs(certificates,certificateUriPath, signatureNumber);
			buffer.write(completeXmlBytes);

			byte[] revocationRefs = addCompleteRevocationRefs(crlObjects, ocspObjects, certificateUriPath, signatureNumber);
			buffer.write(revocationRefs);
			
			returnValue = buffer.toByteArray();
		}
		catch (TSPExecutionException ex)
		{
			logger.error("Error aplicando subformato XadesC.",ex);
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error("Error aplicando subformato XadesC.",ex);
			throw new Exception ("Error aplicando subformato XadesC.",ex);
		}
		
		return returnValue;
	}
	
	
	/**
	 * Writes CompleteCertificateRefs with Id "CARefs-Signature-N" and one Cert per certificate,
	 * each carrying URI, CertDigest and IssuerSerial. Returns the bytes of the last editor call.
	 * An empty list throws; a start result of one byte or less is returned as is without writing
	 * the rest.
	 */
	private byte[] addCompleteCertificateRefs(List certificateChain, String uriReference, int signatureNumber)
			throws Exception
	{
		X509Certificate certificateObject = null;
		String [][] attributes = null;
		String uri = null;
		boolean hasUri = false;
		byte[] xmlBytes = null;
				
		try
		{
			// certificateChain must not be null; a null list fails here with a
			// NullPointerException that is wrapped below.
			if (certificateChain.size() <= 0)
			{
				logger.error("Error Aplicando XAdES-C, no hay certificados para añadir.");
				throw new Exception("Error Aplicando XAdES-C, no hay certificados para añadir.");
			}
			
			attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
			attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, "CARefs-Signature-" + signatureNumber);			
			xmlBytes = document.addStartElement(prefix, "CompleteCertificateRefs", null, attributes, true, false, true, true, XadesToolboxStax.CANONICALIZATION_URI, false);
			
			// A result of one byte or less from the editor is treated as "nothing written" and
			// handed back to the caller unchanged.
			if (xmlBytes.length <= 1)
				return xmlBytes;
			
			xmlBytes = document.addStartElement(prefix, "CertRefs", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
			if (xmlBytes.length <= 1)
				return xmlBytes;
			
			// A null path produces "#" fragment URIs; any path switches every Cert to a saved-file
			// URI.
			if (uriReference == null)
				uri = "#";
			else
			{
				uri = uriReference;
				hasUri = true;
			}			
	
			Iterator referenceIterator = certificateChain.iterator();
			int count = 0;
			String msgErr = "Error Canonicalizando CompleteCertificateRefs.";
			
			while (referenceIterator.hasNext())
			{				
				certificateObject = (X509Certificate) referenceIterator.next();
				attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT];
				
				// With a path, each certificate is saved and the returned value becomes both the
				// URI and the argument for the next certificate's save. Without one, certificate i
				// of signature 3 gets "#CertPath-Signature-3-0", "#CertPath-Signature-3-1", and so
				// on.
				if (hasUri == true)
				{
					uri = CryptoUtils.saveCertificateFile(certificateObject, uri, true);
					attributes[0] = XmlStreamUtils.createAttribute(null, "URI", null, null, uri);
				}
				else
					attributes[0] = XmlStreamUtils.createAttribute(null, "URI", null, null, uri + certPathName + "-Signature-" + signatureNumber + "-" + String.valueOf(count));				
				
				xmlBytes = document.addStartElement(prefix, "Cert", null, attributes, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);				
				if (xmlBytes.length <= 1)
				{
					logger.error(msgErr);
					throw new Exception (msgErr);
				}

				// count only numbers the fragment URIs; it lines up with the i used for the
				// CertPath Ids in addCertificateValues as long as both see the same list order.
				count++;
				
				xmlBytes = document.addStartElement(prefix, "CertDigest", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
				if (xmlBytes.length <= 1)
				{
					logger.error(msgErr);
					throw new Exception (msgErr);
				}
			
				// The digest is taken over the DER encoding of the certificate;
				// createDigestAlgAndValueType writes the DigestMethod with the field's algorithm
				// URI.
				xmlBytes = createDigestAlgAndValueType(digestMethodUri, certificateObject.getEncoded());
				if (xmlBytes.length <= 1)
				{
					logger.error(msgErr);
					throw new Exception (msgErr);
				}
				
				xmlBytes = document.addEndElement(prefix, "CertDigest", true, false);
				if (xmlBytes.length <= 1)
				{
					logger.error(msgErr);
					throw new Exception (msgErr);
				}
				
				xmlBytes = document.addStartElement(prefix, "IssuerSerial", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
				if (xmlBytes.length <= 1)
				{
					logger.error(msgErr);
					throw new Exception (msgErr);
				}
				
				xmlBytes = createX509IssuerSerialType(certificateObject);
				if (xmlBytes.length <= 1)
				{
					logger.error(msgErr);
					throw new Exception (msgErr);
				}

				xmlBytes = document.addEndElement(prefix, "IssuerSerial", true, false);
				// Cert is closed only when the IssuerSerial end succeeded; otherwise the loop goes
				// on and the length test after the loop returns the short result.
				if (xmlBytes.length > 1)
					xmlBytes = document.addEndElement(prefix, "Cert", true, false);
			}
			
			// A short result from the last step returns early, leaving CertRefs and
			// CompleteCertificateRefs unclosed in the output.
			if (xmlBytes.length <= 1)
				return xmlBytes;
			
			xmlBytes = document.addEndElement(prefix, "CertRefs", true, false);
			if (xmlBytes.length <= 1)
				return xmlBytes;
			
			xmlBytes = document.addEndElement(prefix, "CompleteCertificateRefs", true, false);		
			if (xmlBytes.length < 2)
			{
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
		}
		catch (Exception ex)
		{
			logger.error("Error creando la estructura CompleteCertificateRefs",ex);
			throw new Exception ("Error creando la estructura CompleteCertificateRefs",ex);
		}
		return xmlBytes;
	}
	
	/**
	 * Writes CompleteRevocationRefs with Id "RevRefs-Signature-N", then CRLRefs when there are
	 * CRLs and OCSPRefs when there are OCSP responses. Both lists empty throws. Returns the bytes
	 * of the closing editor call.
	 */
	private byte[] addCompleteRevocationRefs(List crls, List ocsps, String uriReferences, int signatureNumber) 
		throws Exception 
	{
		String uri = null;
		byte [] xmlBytes = null;
		Iterator revocationReferences = null;		
		int count = 0;
		boolean hasUri = false;
		
		try 
		{
			// Both lists must be non-null; applySignature always passes the lists it built for
			// these subformats.
			if (crls.size() <= 0 && ocsps.size() <= 0)
			{
				logger.error("Error al aplicar XAdES-C al recuperar las referencias.");
				throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
			}

			
			
			String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
			attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, "RevRefs-Signature-" + signatureNumber);						

			xmlBytes = document.addStartElement(this.prefix, "CompleteRevocationRefs", null, attributes, true, false, true, true, XadesToolboxStax.CANONICALIZATION_URI, false);
			
			// CRLRefs is skipped for an empty CRL list; a short CompleteRevocationRefs start
			// result also skips it and is caught by the check after this block.
			if (xmlBytes.length > 1 && crls.size() > 0) 
			{
				xmlBytes = document.addStartElement(this.prefix, "CRLRefs", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);

				if (xmlBytes.length > 1)
				{					
					revocationReferences = crls.iterator();
					
					if (uriReferences == null)
						uri = "#";
					else
					{
						uri = uriReferences;
						hasUri = true;
					}
					
					while (revocationReferences.hasNext()) 
					{
						// Every entry is cast to X509CRL; applySignature only places X509CRL
						// objects in this list.
						X509CRL crl = (X509CRL) revocationReferences.next();

						if (hasUri == true)
						{
							uri = CryptoUtils.saveCrlFile(crl, uri, true);
							xmlBytes = this.createCRLRefType (crl, uri);
						}
						else
							xmlBytes = this.createCRLRefType(crl, uri + crlName + "-Signature-" + signatureNumber + "-" + String.valueOf(count) );

						// count is shared with the OCSP loop below, so with two CRLs the first
						// OCSP reference gets suffix 2, matching the numbering in
						// addRevocationValues.
						count++;
					}

					// Only the result of the last CRLRef is checked; an earlier short result is
					// overwritten by the next iteration.
					if (xmlBytes.length <= 1)
					{
						logger.error ("Error al canonicalizar las referencias CRL.");
						throw new Exception ("Error al canonicalizar las referencias CRL.");
					}
						
					xmlBytes = document.addEndElement(this.prefix, "CRLRefs", true, false);
				}				
			}
			
			// When there are no CRLs, this tests the CompleteRevocationRefs start result instead.
			if ( xmlBytes.length <= 1)
			{
				logger.error("Error al canonicalizar las referencias CRL.");
				throw new Exception ("Error al canonicalizar las referencias CRL.");
			}				
			
			if (ocsps.size() > 0) {
				
				xmlBytes = document.addStartElement(this.prefix, "OCSPRefs", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
				if ( xmlBytes.length <= 1)
				{
					logger.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception ("Error al canonicalizar las referencias OCSP.");
				}							
				
				// The OCSP loop sets the URI base again, because the CRL loop may have replaced
				// uri with a saved-file path.
				revocationReferences = ocsps.iterator();
				
				if (uriReferences == null)
					uri = "#";
				else
				{
					uri = uriReferences;
					hasUri = true;
				}
				
				while (revocationReferences.hasNext()) 
				{
					OCSPResp ocsp = (OCSPResp) revocationReferences.next();					

					if (hasUri == true)
					{
						uri = CryptoUtils.saveOcspResponseFile(ocsp, uri);
						xmlBytes = this.createOCSPRefType(ocsp, uri);
					}
					else
						xmlBytes = this.createOCSPRefType(ocsp, uri + ocspName + "-Signature-" + signatureNumber + "-" + String.valueOf(count));
					
					// Example: with one CRL and two OCSP responses for signature 1, the OCSP URIs
					// are "#OCSP-Signature-1-1" and "#OCSP-Signature-1-2".
					count++;
				}
				
				if (xmlBytes.length <= 1)
				{
					logger.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception ("Error al canonicalizar las referencias OCSP.");
				}
					
				xmlBytes = document.addEndElement(this.prefix, "OCSPRefs", true, false);
				if (xmlBytes.length <= 1)
				{
					logger.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception ("Error al canonicalizar las referencias OCSP.");
				}									
			}			
			
			xmlBytes = document.addEndElement(this.prefix, "CompleteRevocationRefs", true, false);
			// The final check accepts a one-byte result, unlike the checks above, which treat one
			// byte or less as a failure.
			if (xmlBytes.length <= 0)
			{
				logger.error("Error al canonicalizar CompleteRevocationRefs");
				throw new Exception ("Error al canonicalizar CompleteRevocationRefs");
			}				
			
		} catch (Exception ex) {
			logger.error("Error en addCompleteRevocationRefs",ex);
			throw new Exception ("Error en addCompleteRevocationRefs",ex);
		}
		
		return xmlBytes;
	}
	
	/**
	 * Writes the C-level data, then SigAndRefsTimeStamp over the bytes that step returned, then
	 * CertificateValues and RevocationValues, all inside UnsignedSignatureProperties.
	 */
	private void applyXadesXL(
				String signatureTimestampUri,
				String timestampPolicyUri,
				String digestMethodUri,
				byte[] rawStampData,
				String username,
				String password,
				boolean applyTimestamp, 
				byte[] signatureValueBytes,
				List certificates,
				List crlObjects,
				List ocspObjects,
				String certificateUriPath,
				int signatureNumber) 
			throws Exception 
	{
		byte[] timestampedSignatureAndRefs = null;

		try {
			// The C step must come first: the SigAndRefsTimeStamp data is its return value, and
			// its Ids (signature timestamp, CARefs, RevRefs) are the Include targets of the second
			// timestamp.
			timestampedSignatureAndRefs = buildXadesCBytes(
					signatureTimestampUri,
					timestampPolicyUri, 
					digestMethodUri, 
					rawStampData, 
					username,
					password, 
					applyTimestamp, 
					signatureValueBytes,
					certificates, 
					crlObjects, 
					ocspObjects, 
					true,
					certificateUriPath,
					signatureNumber);
			
			// Timestamp failures here pass through unwrapped, like those of the first timestamp.
			timestampSigAndRefs(
				signatureTimestampUri,
				timestampPolicyUri, 
				digestMethodUri,
				rawStampData, 
				username, 
				password,
				applyTimestamp, 
				timestampedSignatureAndRefs,
				signatureNumber);
			
			// The value elements carry Ids CertPath/CRL/OCSP-Signature-N-i, the same strings that
			// the "#" references written in the C step point to.
			addCertificateValues (certificates, false, signatureNumber);		
			addRevocationValues (crlObjects, ocspObjects, false, signatureNumber);						
		} 
		catch (TSPExecutionException ex) 
		{
			logger.error("Error al aplicar XAdES-XL",ex);
			throw ex;			
		} 
		catch (Exception ex) 
		{
			logger.error("Error al aplicar XAdES-XL",ex);
			throw new Exception ("Error al aplicar XAdES-XL", ex);
		} 
		
		return;
	}
	
	/**
	 * Builds SigAndRefsTimeStamp with Id "sigAndRefsTS-Signature-N" over the concatenated
	 * signature value, signature timestamp and reference bytes. It lists those four parts as
	 * Include targets.
	 */
	private byte[] timestampSigAndRefs(
				String signatureTimestampUri,
				String timestampPolicyUri,
				String digestMethodUri,
				byte[] rawStampData, 
				String username,
				String password,
				boolean applyTimestamp,
				byte[] signatureAndRefValuesBytes,
				int signatureNumber) 
			throws Exception
	{
		String [] timestampTargets = null;
		byte [] resultsBytes = null;
		
		try 
		{
			// For signature 1 the targets are "#signatureValue-1", "#signatureTS-Signature-1",
			// "#CARefs-Signature-1" and "#RevRefs-Signature-1"; each must equal an Id written
			// earlier in the same call.
			timestampTargets = new String [4];
			
			timestampTargets[0] = "#" + signatureValueId;
			timestampTargets[1] = "#" + "signatureTS-Signature-" + signatureNumber;
			timestampTargets[2] = "#" + "CARefs-Signature-" + signatureNumber;
			timestampTargets[3] = "#" + "RevRefs-Signature-" + signatureNumber;			
						
			resultsBytes = createXadesTimeStampType(
					"SigAndRefsTimeStamp", 
					"sigAndRefsTS-Signature-" + signatureNumber, 
					timestampTargets,
					signatureAndRefValuesBytes, 
					signatureTimestampUri, 
					timestampPolicyUri, 
					digestMethodUri,
					rawStampData, 
					username,
					password,
					applyTimestamp);		
		} 
		catch (TSPExecutionException ex) 
		{
			logger.error("Error en timestampSigAndRefs",ex);
			throw ex;		
		} 
		catch (Exception ex) 
		{
			logger.error("Error al aplicar Timestamp en timestampSigAndRefs",ex);
			throw new Exception ("Error al aplicar Timestamp en timestampSigAndRef",ex);
		} 
		return resultsBytes;
	}
	
	/**
	 * Writes CertificateValues with Id "CertValues-Signature-N" and one
	 * EncapsulatedX509Certificate per list entry, with Ids CertPath-Signature-N-0, -1 and so on.
	 * Returns the bytes of the closing editor call.
	 */
	private byte[] addCertificateValues (List certificateChain, boolean inserted, int signatureNumber) 
		throws Exception
	{
		String [][] attributes = null;
		byte[] xmlBytes = null;
					
		try
		{
			
			attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT];
			attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, "CertValues-Signature-" + signatureNumber);			
			// The arguments here differ from the ones the reference builders pass to
			// addStartElement, and the encapsulation helpers run with inserted false, so their
			// length checks are skipped.
			document.addStartElement(prefix, "CertificateValues", null, attributes, false, false, true, true,XadesToolboxStax.CANONICALIZATION_URI, false);

			for (int i = 0; i < certificateChain.size(); i++)
				createEncapsulatedX509Certificate((X509Certificate) certificateChain.get(i), certPathName + "-Signature-" + signatureNumber + "-" + String.valueOf(i), false);

			xmlBytes = document.addEndElement(this.prefix, "CertificateValues", false, false);		
		}
		catch (Exception ex)
		{
			logger.error("Error en addCertificateValues",ex);
			throw new Exception ("Error en addCertificateValues",ex);
		}
		
		return xmlBytes;
	}
	
	/**
	 * Writes RevocationValues with Id "RevValues-Signature-N", then CRLValues and OCSPValues for
	 * the non-empty lists, each entry encapsulated with an Id that matches its reference. Both
	 * lists empty throws. Returns the result of closing RevocationValues.
	 */
	private byte [] addRevocationValues(List crlObjects, List ocspObjects, boolean addWriter, int signatureNumber)
		throws Exception
	{
		byte [] encodedBytes = null;
		String [][] attributes = null;
		int listObjectCount = 0;
		
		try
		{
			if (crlObjects.size() <= 0 && ocspObjects.size() <= 0)
			{
				logger.error("Error al aplicar XAdES-C al recuperar las referencias.");
				throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
			}
						
			attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT];
			attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, "RevValues-Signature-" + signatureNumber);			
			document.addStartElement(prefix, "RevocationValues", null, attributes, false, false, true, true, XadesToolboxStax.CANONICALIZATION_URI, false);			
			
			if (crlObjects.size() > 0)
			{
				document.addStartElement(this.prefix, "CRLValues", null, null, false, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);				
							
				Iterator iterator = crlObjects.iterator();				
						
				while (iterator.hasNext())
				{
					X509CRL crl = (X509CRL) iterator.next(); 
					// listObjectCount runs across both loops, so the Ids continue from CRLs to
					// OCSP responses exactly as count does in addCompleteRevocationRefs.
					encodedBytes = this.createEncapsulatedCRLValue(crl.getEncoded(), crlName + "-Signature-" + signatureNumber + "-" + String.valueOf(listObjectCount), null, false);
					
					listObjectCount++;							
				}				
						
				encodedBytes = document.addEndElement(this.prefix, "CRLValues", false, false);
			}			
			
			if (ocspObjects.size() > 0)
			{
				document.addStartElement(this.prefix, "OCSPValues", null, null, false, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);				
								
				Iterator iterator = ocspObjects.iterator();
				
				while (iterator.hasNext())
				{
					OCSPResp ocsp = (OCSPResp) iterator.next(); 
					encodedBytes = this.createEncapsulatedOCSPValue(ocsp.getEncoded(), ocspName + "-Signature-" + signatureNumber + "-" + String.valueOf(listObjectCount), null, false);

					listObjectCount++;							
				}
						
				encodedBytes = document.addEndElement(this.prefix, "OCSPValues", false, false);
			}

			// The method ends here; the encodedBytes values above are only assigned and not read.
			return document.addEndElement(this.prefix, "RevocationValues", false, false);
		} 
		catch (Exception ex)
		{
			logger.error("Error en addRevocationValues",ex);
			throw new Exception ("Error en addRevocationValues",ex);
		}
	}
	
	/**
	 * Writes a ds:DigestMethod with the given Algorithm URI and a ds:DigestValue through the
	 * editor. Returns the bytes of the final end element and throws when any step returns one byte
	 * or less.
	 */
	private byte[] createDigestAlgAndValueType(
			String digestMethodUri, 
			byte[] documentBytes) throws Exception 
	{
		byte [] xmlBytes = null;
		StreamUtils streams = null;
		
		try 
		{
			streams = new StreamUtils ();

			String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
			attributes[0] = XmlStreamUtils.createAttribute(null, "Algorithm", null, null, digestMethodUri);						

			xmlBytes = document.addStartElement("ds", "DigestMethod", null, attributes, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);					
			if (xmlBytes.length <= 1)
			{
				String msgErr = "Error Canonicalizando nodo DigestAlgAndValueType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
			
			xmlBytes = document.addEndElement("ds", "DigestMethod", true, false);
			if (xmlBytes.length <= 1)
			{
				String msgErr = "Error Canonicalizando nodo DigestAlgAndValueType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}

			xmlBytes = document.addStartElement("ds", "DigestValue", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
			if (xmlBytes.length <= 1)
			{
				String msgErr = "Error Canonicalizando nodo DigestAlgAndValueType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
			
			// The digest is computed with "SHA-1" whatever digestMethodUri says, and is encoded
			// with StreamUtils.encodeBytes.
			String signedPropertyHash = new String (StreamUtils.encodeBytes(CryptoUtils.computeDigest(documentBytes, "SHA-1")));
						
			// Removes platform line separators, which the encoder may insert, so the DigestValue
			// is one line; line.separator is used as a regular expression here.
			signedPropertyHash = signedPropertyHash.replaceAll(System.getProperty("line.separator"), "");
			
			xmlBytes = document.addCharactersElement(signedPropertyHash, true, false);
			if (xmlBytes.length <= 1)
			{
				String msgErr = "Error Canonicalizando nodo DigestAlgAndValueType.";
				logger.error(msgErr);
				throw new Exception (msgErr);				
			}
			
			xmlBytes = document.addEndElement("ds", "DigestValue", true, false);  
			if (xmlBytes.length < 2)
			{
				String msgErr = "Error Canonicalizando nodo DigestAlgAndValueType.";
				logger.error(msgErr);
				throw new Exception (msgErr);				
			}
		} 
		catch (Exception ex) 
		{
			logger.error("Error en createDigestAlgAndValueType", ex);
			throw new Exception ("Error en createDigestAlgAndValueType", ex);
		} 
		
		return xmlBytes;
	}	

	/**
	 * Writes ds:DigestMethod and ds:DigestValue for a SignedContent to both the canonical writer
	 * and the text buffer, with no editor involved.
	 */
	private void writeDigestAlgAndValueType(SignedContent policyContent, StringBuilder buffer) 
		throws Exception 
	{
		String eventText = null;
		
		try 
		{	
			// The algorithm URI is taken from the content in its xmldsig form, and the value from
			// getDigest(), so both depend on how SignedContent was built.
			String digestMethodUri = policyContent.getDigestFor("xmldsig");

			String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
			attributes[0] = XmlStreamUtils.createAttribute(null, "Algorithm", null, null, digestMethodUri);						

			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
					new QName("http://www.w3.org/2000/09/xmldsig#", "DigestMethod", "ds"), null, attributes, null, null);

			XmlStreamUtils.startTag("ds", "DigestMethod", null, attributes, buffer);
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
					new QName("http://www.w3.org/2000/09/xmldsig#", "DigestMethod", "ds"), null, null, null, null);
			
			XmlStreamUtils.endTag("ds", "DigestMethod", buffer);

			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
					new QName("http://www.w3.org/2000/09/xmldsig#", "DigestValue", "ds"), null, null, null, null);
			
			XmlStreamUtils.startTag("ds", "DigestValue", null, null, buffer);
			
			eventText = policyContent.getDigest();
			
			writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
					new QName("http://www.w3.org/2000/09/xmldsig#", "DigestValue", "ds"), null, null, eventText, null);
	
			XmlStreamUtils.appendEscapedText(eventText, buffer);

			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
					new QName("http://www.w3.org/2000/09/xmldsig#", "DigestValue", "ds"), null, null, null, null);	
			
			XmlStreamUtils.endTag("ds", "DigestValue", buffer);
		} 
		catch (Exception ex) 
		{
			logger.error("Error en createDigestAlgAndValueType", ex);
			throw new Exception ("Error en createDigestAlgAndValueType", ex);
		} 
		
		return;
	}		
	
	
	/**
	 * Writes one DocumentationReference per string, in array order, to both sinks. An empty array
	 * writes nothing, and a null array fails and is wrapped.
	 */
	private void createDocumentReferences (String [] references, StringBuilder buffer) 
			throws Exception 
	{
		String eventText = null;
		
		try 
		{	
			for (int counter = 0; counter < references.length;counter++)
			{				
				writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReference", prefix), null, null, eventText, null);	
				
				XmlStreamUtils.startTag(this.prefix, "DocumentationReference", null, null, buffer);

				eventText = references[counter];				
				writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, 
						new QName("http://www.w3.org/2000/09/xmldsig#", "DocumentationReference", prefix), null, null, eventText, null);	

				XmlStreamUtils.appendEscapedText(eventText, buffer);

				writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, 
						new QName("http://uri.etsi.org/01903/v1.2.2#", "DocumentationReference", prefix), null, null, eventText, null);	
				
				XmlStreamUtils.endTag(this.prefix, "DocumentationReference", buffer);
			}
		} 
		catch (Exception ex) 
		{
			logger.error("Error en createDocumentReferencesValueType",ex);
			throw new Exception ("Error en createDocumentReferencesValueType",ex);
		} 
		return;
	}
	
	/**
	 * Writes ds:X509IssuerName in RFC 2253 form and ds:X509SerialNumber in decimal through the
	 * editor. Returns the bytes of the final end element, or the short serial result when that
	 * step gave one byte or less.
	 */
	private byte[] createX509IssuerSerialType(X509Certificate certificate) 
		throws Exception 
	{		
		byte [] xmlBytes = null;
		
		try 
		{
			xmlBytes = document.addStartElement("ds", "X509IssuerName", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);					
			if (xmlBytes.length <= 1)
			{
				String msgErr = "Error Canonicalizando nodo X509IssuerSerialType.";
				logger.error(msgErr);
				throw new Exception (msgErr);	
			}
			
			// RFC 2253 gives a string form of the issuer name that the name and serial text in the
			// signed part also uses.
			xmlBytes = document.addCharactersElement(certificate.getIssuerX500Principal().getName(X500Principal.RFC2253), true, false);
			if (xmlBytes.length <= 1)
			{
				String msgErr = "Error Canonicalizando nodo X509IssuerSerialType.";
				logger.error(msgErr);
				throw new Exception (msgErr);				
			}
						
			xmlBytes = document.addEndElement("ds", "X509IssuerName", true, false);
			if (xmlBytes.length <= 1)
			{
				String msgErr = "Error Canonicalizando nodo X509IssuerSerialType.";
				logger.error(msgErr);
				throw new Exception (msgErr);				
			}
						
			xmlBytes = document.addStartElement("ds", "X509SerialNumber", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
			if (xmlBytes.length <= 1)
			{
				String msgErr = "Error Canonicalizando nodo X509IssuerSerialType.";
				logger.error(msgErr);
				throw new Exception (msgErr);				
			}			
			
			// BigInteger.toString() gives the serial in base 10, the form the X509SerialNumber
			// element holds.
			xmlBytes = document.addCharactersElement(certificate.getSerialNumber().toString(), true, false);
			if (xmlBytes.length > 1)
			{
				xmlBytes = document.addEndElement("ds", "X509SerialNumber", true, false);			
				if (xmlBytes.length < 2)
				{
					String msgErr = "Error Canonicalizando nodo X509IssuerSerialType.";
					logger.error(msgErr);
					throw new Exception (msgErr);				
				}
			}
			
		} 
		catch (Exception ex) 
		{
			logger.error("Error en createX509IssuerSerialType", ex);
			throw new Exception ("Error en createX509IssuerSerialType", ex);
		} 
		
		return xmlBytes;
	}	

	/**
	 * Writes the issuer name and serial number to both sinks. The bytes it returns are null, since
	 * all output goes to writer and the buffer.
	 */
	private byte[] writeX509IssuerSerialType(X509Certificate certificate, StringBuilder buffer) 
		throws Exception 
	{
		byte [] xmlBytes = null;
		String eventText = null;
		
		try 
		{
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, new QName("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName", "ds"), 
					null, null, null, null);
			
			XmlStreamUtils.startTag("ds","X509IssuerName", null, null, buffer);
			
			eventText = certificate.getIssuerX500Principal().getName(X500Principal.RFC2253);

			writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, new QName("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName", "ds"), 
					null, null, eventText, null);

			XmlStreamUtils.appendEscapedText(eventText, buffer);
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName", "ds"), 
					null, null, null, null);
			
			XmlStreamUtils.endTag("ds","X509IssuerName", buffer);
			
			writer.writeEvent(XMLStreamConstants.START_ELEMENT, null, null, new QName("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber", "ds"), 
					null, null, null, null);
			
			XmlStreamUtils.startTag("ds", "X509SerialNumber", null, null, buffer);
			
			eventText = certificate.getSerialNumber().toString();
			
			writer.writeEvent(XMLStreamConstants.CHARACTERS, null, null, new QName("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber", "ds"), 
					null, null, eventText, null);

			XmlStreamUtils.appendEscapedText(eventText, buffer);
			
			writer.writeEvent(XMLStreamConstants.END_ELEMENT, null, null, new QName("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber", "ds"), 
					null, null, null, null);
			
			XmlStreamUtils.endTag("ds", "X509SerialNumber", buffer);
		} 
		catch (Exception ex) 
		{
			logger.error("Error en createX509IssuerSerialType", ex);
			throw new Exception ("Error en createX509IssuerSerialType", ex);
		} 
		
		return xmlBytes;
	}		
	
	/**
	 * Writes one CRLRef: DigestAlgAndValue over the CRL's encoding, then CRLIdentifier with an
	 * optional URI, Issuer in RFC 2253 form, IssueTime from thisUpdate and, when present, Number
	 * from the CRL number extension. Returns the bytes of the CRLRef end element.
	 */
	private byte [] createCRLRefType(X509CRL crl, String referenceURI)
	throws Exception
{
String [][] attributes = null;
// Object identifier of the CRL number extension, passed to getExtensionValue.
String crlNumberOid = "2.5.29.20";
byte [] xmlBytes = null;		
	
	try
	{
		xmlBytes = document.addStartElement(prefix, "CRLRef", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}			
				
		xmlBytes = document.addStartElement(prefix, "DigestAlgAndValue", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}		
					
		xmlBytes = createDigestAlgAndValueType(this.digestMethodUri, crl.getEncoded());
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
			
		xmlBytes = document.addEndElement(prefix, "DigestAlgAndValue", true, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
		
			
		// An empty or null URI leaves the CRLIdentifier without a URI attribute.
		if (referenceURI != null && referenceURI.equals("") == false)
		{
			attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
			attributes[0] = XmlStreamUtils.createAttribute(null, "URI", null, null, referenceURI);				
		}
		
		// This start element's result is overwritten by the Issuer step without a length check.
		xmlBytes = document.addStartElement(prefix, "CRLIdentifier", null, attributes, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		
		xmlBytes = document.addStartElement(prefix, "Issuer", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}		
		
		xmlBytes = document.addCharactersElement (crl.getIssuerX500Principal().getName(X500Principal.RFC2253), true, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
		
		xmlBytes = document.addEndElement(prefix, "Issuer", true, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
		
		xmlBytes = document.addStartElement(prefix, "IssueTime", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
		
		// IssueTime comes from the CRL's thisUpdate field, formatted by formatXsdDateTime.
		xmlBytes = document.addCharactersElement(XmlStreamUtils.formatXsdDateTime(crl.getThisUpdate()), true, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}							
		
		xmlBytes = document.addEndElement(prefix, "IssueTime", true, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}					
		
		// getExtensionValue returns the extension as an OCTET STRING wrapping the DER value, or
		// null when the CRL has no CRL number, in which case Number is left out.
		byte [] crlNumberExtension = crl.getExtensionValue (crlNumberOid);
		if (crlNumberExtension != null)
		{
		xmlBytes = document.addStartElement(prefix, "Number", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
			
		// parseWrappedDer unwraps the OCTET STRING, extractValues decodes its contents, and the
		// first value is read as the BigInteger CRL number and written in decimal.
		Vector values = DerUtils.extractValues (DerUtils.parseWrappedDer(crlNumberExtension));
		
		String crlNumberValue = ((BigInteger) values.get(0)).toString();
	
		xmlBytes = document.addCharactersElement(crlNumberValue, true, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}			
					
		xmlBytes = document.addEndElement(prefix, "Number", true, false);
		}
		// Without a Number element, this check and the next test the IssueTime end result instead.
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}	
		
		if (xmlBytes.length <= 1)
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
		
		xmlBytes = document.addEndElement(prefix, "CRLIdentifier", true, false);
		if ( xmlBytes.length <= 1 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}		
		
		xmlBytes = document.addEndElement(prefix, "CRLRef", true, false);
		if ( xmlBytes.length < 2 )
		{
			String msgErr = "Error Canonicalizando nodo CRLIdentifierType.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}					
	}
	catch (Exception ex)
	{
		logger.error("Error en createCRLRefType", ex);
		throw new Exception ("Error en createCRLRefType", ex);
	}
	
			return xmlBytes;
											
			}		
	/**
	 * Writes one OCSPRef: OCSPIdentifier with an optional URI, ResponderID and ProducedAt, then
	 * DigestAlgAndValue over the response's encoding. Returns the bytes of the OCSPRef end
	 * element.
	 */
	private byte []  createOCSPRefType(OCSPResp ocsp, String referenceURI) throws Exception
	{
		String [][] attributes = null;
		byte [] xmlBytes = null;					
					
		try
		{
			xmlBytes = document.addStartElement(prefix, "OCSPRef", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}			
												
			// As with CRLs, a null or empty URI leaves OCSPIdentifier without the attribute.
			if (referenceURI != null && referenceURI.equals("") == false)
			{
				attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
				attributes[0] = XmlStreamUtils.createAttribute(null, "URI", null, null, referenceURI);
			}

			xmlBytes = document.addStartElement(prefix, "OCSPIdentifier", null, attributes, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}							
			
			xmlBytes = document.addStartElement(prefix, "ResponderID", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}										
			
			// The response object must be a BasicOCSPResp. The responder id is read as a tagged
			// object whose tag number says which form it takes.
			BasicOCSPResp basicResp = (BasicOCSPResp) ocsp.getResponseObject();				
			DERTaggedObject derTaggedObject = (DERTaggedObject) (Object) basicResp.getResponderId().toASN1Object().toASN1Primitive();

			String responderIdValue = null;
			// In the RFC 6960 ResponderID choice, tag 2 is byKey: the key hash octets are encoded
			// with StreamUtils.encodeBytes and cleared of line separators. Any other tag is taken
			// as byName and written in RFC 2253 form.
			if (derTaggedObject.getTagNo() == 2)
				responderIdValue = new String (StreamUtils.encodeBytes(ASN1OctetString.getInstance(derTaggedObject.getObject()).getOctets())).replaceAll(System.getProperty("line.separator"), "");
			else
				responderIdValue = new X500Principal (derTaggedObject.getObject().getEncoded()).getName(X500Principal.RFC2253);
			
			xmlBytes = document.addCharactersElement(responderIdValue, true, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}							
							
			xmlBytes = document.addEndElement(prefix, "ResponderID", true, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
											
			xmlBytes = document.addStartElement(prefix, "ProducedAt", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);			
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
			
			// The response is cast again to read producedAt, which is formatted by
			// formatXsdDateTime like the CRL issue time.
			xmlBytes = document.addCharactersElement(XmlStreamUtils.formatXsdDateTime (((BasicOCSPResp) ocsp.getResponseObject()).getProducedAt()), true, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
															
			xmlBytes = document.addEndElement(prefix, "ProducedAt", true, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
										
			xmlBytes = document.addEndElement(prefix, "OCSPIdentifier", true, false);			
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
												
			xmlBytes = document.addStartElement(prefix, "DigestAlgAndValue", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
	
			// The digest covers the full encoded OCSPResp, not only the basic response.
			xmlBytes = createDigestAlgAndValueType(this.digestMethodUri, ocsp.getEncoded());
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
			
			xmlBytes = document.addEndElement(prefix, "DigestAlgAndValue", true, false);
			if ( xmlBytes.length <= 1 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}
			
			xmlBytes = document.addEndElement(prefix, "OCSPRef", true, false);
			if ( xmlBytes.length < 2 )
			{
				String msgErr = "Error Canonicalizando nodo OCSPRefType.";
				logger.error(msgErr);
				throw new Exception (msgErr);
			}					
		}
		catch (Exception ex)
		{
			logger.error("Error en createOCSPRefType", ex);
			throw new Exception ("createOCSPRefType", ex);
		}
		
		return xmlBytes;
	}
	
	/**
	 * Requests a timestamp over timestampData and, when a token comes back, writes the timestamp
	 * element named by timStampTag with the given Id, one Include per target, a
	 * CanonicalizationMethod and the encoded token. A null token yields a single byte of -1 and
	 * writes nothing.
	 */
	private byte[] createXadesTimeStampType(
			String timStampTag,
			String timeStampId,
			String[] timestampTargets,
			byte[] timestampData,
			String tsaUrl,
			String tsaUser,
			String tsaPassword,
			byte[] tsaCredentials, 
			String trustStorePath,
			String trustStorePassword,
			boolean verifyTimeStamp) 
				throws Exception 
	{
				
		byte [] xmlBytes = null;
		StreamUtils streams = null;
				
		try 
		{	
			streams = new StreamUtils ();
			TspClient digest = null;
			
			// Non-null credential bytes select the TspClient constructor that also takes a trust
			// store path and password; otherwise the user and password form is used.
			if (tsaCredentials != null)
				digest = new TspClient(tsaUrl, tsaCredentials, tsaPassword, trustStorePath, trustStorePassword, verifyTimeStamp);				
			else
				digest = new TspClient(tsaUrl, tsaUser, tsaPassword, verifyTimeStamp);				

			// The service call happens before anything is written, so a failed request leaves the
			// document unchanged for this element.
			byte [] timeStamp = digest.requestTimestampForData (timestampData);
			
			if (timeStamp != null)
			{	
				String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
				attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, timeStampId);						
				
				// A start result of one byte or less is handed back at once, leaving nothing
				// further written for this timestamp.
				xmlBytes = document.addStartElement(prefix, timStampTag, null, attributes, true, false, true, true, XadesToolboxStax.CANONICALIZATION_URI, false);
				if ( xmlBytes.length <= 1 )
				{
					return xmlBytes;
				}
		
				// One attribute slot is reused: each Include gets the next target as URI, and an
				// Include is closed only when its start succeeded.
				for (int count = 0; count < timestampTargets.length;count++)
				{
					attributes[0] = XmlStreamUtils.createAttribute(null, "URI", null, null, timestampTargets[count]);						
					
					xmlBytes = document.addStartElement(prefix, "Include", null, attributes, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
					if ( xmlBytes.length > 1 )
					{
						xmlBytes = document.addEndElement(prefix, "Include", true, false);
					}
				}

				// The return value of writeCanonicalizationMethod is not kept, so the following
				// check tests the bytes left by the last Include step.
				writeCanonicalizationMethod ();
				if ( xmlBytes.length <= 1 )
				{
					return xmlBytes;
				}
				
				xmlBytes = document.addStartElement(prefix, "EncapsulatedTimeStamp", null, null, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
				if ( xmlBytes.length <= 1 )
				{
					return xmlBytes;
				}
				
				// The token is encoded with StreamUtils.encodeBytes and written as the text of
				// EncapsulatedTimeStamp.
				xmlBytes = document.addCharactersElement(new String (StreamUtils.encodeBytes(timeStamp)), true, false);
				if (xmlBytes.length <= 1)
					return xmlBytes;
								
				xmlBytes = document.addEndElement(prefix, "EncapsulatedTimeStamp", true, false);
				if (xmlBytes.length <= 1)
				{					
					return xmlBytes;
				}		
				
				xmlBytes = document.addEndElement(prefix, timStampTag, true, false);				
				if (xmlBytes.length < 2)
				{
					String msgErr = "Error Canonicalizando nodo XadesTimeStamp.";
					logger.error(msgErr);
					throw new Exception (msgErr);
				}
			}
			else
			{
				// xmlBytes is always null here, so the result is a new one-byte array holding -1;
				// callers treat a result of one byte as nothing written, and buildXadesCBytes
				// copies it into its concatenation.
				if (xmlBytes == null)
					xmlBytes = new byte[1];
				xmlBytes [0] = -1;
			}			
	
		} 
		catch (TSPExecutionException ex) 
		{
			// Rethrown unwrapped so applySignature can react to timestamp failures on their own.
			logger.error("Error en createXadesTimeStampType", ex);
			throw ex;
		} 
		catch (Exception ex) 
		{
			logger.error("Error en createXadesTimeStampType", ex);
			throw new Exception ("Error en createXadesTimeStampType", ex);
		} 
		
		return xmlBytes;
	}	
	
	/**
	 * Writes an empty ds:CanonicalizationMethod whose Algorithm is the class canonicalization
	 * constant, and returns the bytes of its end element.
	 */
	private byte[] writeCanonicalizationMethod () 
		throws Exception 
	{		
		byte [] xmlBytes = null;
		
		try 
		{			
			String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
			attributes[0] = XmlStreamUtils.createAttribute(null, "Algorithm", null, null, XadesToolboxStax.CANONICALIZATION_URI);										
			
			xmlBytes = document.addStartElement("ds", "CanonicalizationMethod", null, attributes, true, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
			xmlBytes = document.addEndElement("ds", "CanonicalizationMethod", true, false);						
		} 
		catch (Exception ex) 
		{
			logger.error("Error en addCanonicalizationMethod", ex);
			throw new Exception ("Error en addCanonicalizationMethod", ex);
		} 
		
		return xmlBytes;
	}		
	
	/**
	 * Writes EncapsulatedX509Certificate with the given Id and the encoded DER certificate as
	 * text. With inserted true every step must return more than one byte or the chain stops, and a
	 * short end result throws; with inserted false the results are not checked.
	 */
	private byte[]  createEncapsulatedX509Certificate(X509Certificate certificate, String certId, boolean inserted)
	throws Exception
{
byte [] xmlBytes = null;					
	
	try
	{
		StreamUtils streams = new StreamUtils ();
		String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
		
		attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, certId);						
				
		xmlBytes = document.addStartElement(prefix, "EncapsulatedX509Certificate", null, attributes, inserted, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		// With inserted false, the condition holds whatever length the start call returned, so the
		// text and end element are always written on that path.
		if ( xmlBytes.length > 1 || inserted == false )
		{
			String encodedCert = new String(StreamUtils.encodeBytes(certificate.getEncoded()));
			xmlBytes = document.addCharactersElement(encodedCert, inserted, false);
			if ( xmlBytes.length > 1 || inserted == false )
			{
				xmlBytes = document.addEndElement(prefix, "EncapsulatedX509Certificate", inserted, false);			
				if ( xmlBytes.length < 2 && inserted == true )
				{
					logger.error("Error Canonicalizando nodo EncapsulatedX509Certificate");
					throw new Exception ("Error Canonicalizando nodo EncapsulatedX509Certificate.");
				}
			}
		}
	}
	catch (Exception ex)
	{
		logger.error("Error en createEncapsulatedX509Certificate", ex);
		throw new Exception ("Error en createEncapsulatedX509Certificate", ex);
	}
	
	return xmlBytes;
										
	}	
	/**
	 * Writes EncapsulatedCRLValue with the given Id and the encoded CRL bytes as text. The
	 * referenceUri argument is not used, and length checks apply only when inserted is true.
	 */
	private byte[]  createEncapsulatedCRLValue(byte[] crlBytes, String id, String referenceUri, boolean inserted)
	throws Exception
{
byte [] xmlBytes = null;					
	
	try
	{
		StreamUtils streams = new StreamUtils ();		
		String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
		
		attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, id);						
				
		xmlBytes = document.addStartElement(prefix, "EncapsulatedCRLValue", null, attributes, inserted, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		// With inserted false, as addRevocationValues passes, none of these checks can fail.
		if ( xmlBytes.length <= 1 && inserted == true)
		{
			String msgErr = "Error Canonicalizando nodo EncapsulatedCRLValue.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}		
	
		String encodedCrl = new String(StreamUtils.encodeBytes(crlBytes));

		xmlBytes = document.addCharactersElement(encodedCrl, inserted, false);				
		if ( xmlBytes.length <= 1 && inserted == true)
		{
			String msgErr = "Error Canonicalizando nodo EncapsulatedCRLValue.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
		
		xmlBytes = document.addEndElement(prefix, "EncapsulatedCRLValue", inserted, false);					
		if ( xmlBytes.length < 2 && inserted == true)
		{
			String msgErr = "Error Canonicalizando nodo EncapsulatedCRLValue.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
	}
	catch (Exception ex)
	{
		logger.error("Error en createEncapsulatedCRLValue", ex);
		throw new Exception ("Error en createEncapsulatedCRLValue", ex);
	}
	
	return xmlBytes;
										
	}	
	/**
	 * Same as createEncapsulatedCRLValue for an encoded OCSP response, written as
	 * EncapsulatedOCSPValue.
	 */
	private byte[]  createEncapsulatedOCSPValue(byte[] ocspBytes, String id, String referenceUri, boolean inserted)
	throws Exception
{		
byte [] xmlBytes = null;		
	
	try
	{
		StreamUtils streams = new StreamUtils ();		
		String [][] attributes = new String [1][XmlStreamUtils.ATTR_FIELD_COUNT]; 
		attributes[0] = XmlStreamUtils.createAttribute(null, "Id", null, null, id);			
				
		xmlBytes = document.addStartElement(prefix, "EncapsulatedOCSPValue", null, attributes, inserted, false, true, false, XadesToolboxStax.CANONICALIZATION_URI, false);
		if ( xmlBytes.length <= 1 && inserted == true)
		{
			String msgErr = "Error Canonicalizando nodo EncapsulatedOCSPValue.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
		
		String encodedOcsp = new String(StreamUtils.encodeBytes(ocspBytes));
			
		xmlBytes = document.addCharactersElement(encodedOcsp, inserted, false);					
		if ( xmlBytes.length <= 1 && inserted == true)
		{
			String msgErr = "Error Canonicalizando nodo EncapsulatedOCSPValue.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}
		
		xmlBytes = document.addEndElement(prefix, "EncapsulatedOCSPValue", inserted, false);		
		if ( xmlBytes.length < 2 && inserted == true)
		{
			String msgErr = "Error Canonicalizando nodo EncapsulatedOCSPValue.";
			logger.error(msgErr);
			throw new Exception (msgErr);
		}		
	}
	catch (Exception ex)
	{
		logger.error("Error en createEncapsulatedOCSPValue", ex);
		throw new Exception ("Error en createEncapsulatedOCSPValue", ex);
	}
	
	return xmlBytes;
										
	}
	
	
	/**
	 * Passes the output path to the editor; with no editor the call does nothing.
	 */
	@Override
	public final void setOutputFile(String outputPath)
	{
		if (document != null)
		{
			document.setOutputPath(outputPath);
		}
	}
	
	/**
	 * Returns true only for the BER, CER, DER, PER and XER encoding URIs of the v1.2.2 namespace.
	 * Any other non-empty string is logged and gives false; null or "" gives false without a log.
	 */
	public static boolean isAsn1Encoding (String encodingString)
	{
		boolean asn1Encoding = false;

		try
		{
			if (encodingString != null && encodingString.equals("") == false)
			{
				// The comparison is exact: a different namespace version or different letter case
				// does not match.
				if (encodingString.equals("http://uri.etsi.org/01903/v1.2.2#BER") || encodingString.equals("http://uri.etsi.org/01903/v1.2.2#CER") ||
					encodingString.equals("http://uri.etsi.org/01903/v1.2.2#DER") || encodingString.equals("http://uri.etsi.org/01903/v1.2.2#PER") ||
					encodingString.equals("http://uri.etsi.org/01903/v1.2.2#XER"))
					asn1Encoding = true;
				else
				{
					logger.error("[checkASN1Encoding] tipo de codificacion " + encodingString + " ASN1 desconocida.");
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("[checkASN1Encoding] Error comprobando codificacion ASN1", ex);
		}
		
		return asn1Encoding;
	}
	
	/**
	 * Clears the writer and buffer references after the superclass finalizer runs; nothing is
	 * flushed or closed here.
	 */
	@Override
	protected void finalize() throws Throwable 
	{		
		super.finalize();
		writer = null;		
		outputBuffer = null;
	}
}
