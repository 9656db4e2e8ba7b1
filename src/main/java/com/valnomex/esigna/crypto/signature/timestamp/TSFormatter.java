package com.valnomex.esigna.crypto.signature.timestamp;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.CMS.CMSFormatter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.CollectionStore;

/**
 * Formateador para la firma de sellado de tiempo segun RFC3161
 */
public class TSFormatter extends CMSFormatter
{
	//--------------------------------------------------------------------------
	// Atributos
	//--------------------------------------------------------------------------

	/** Logger */
	private static final LogToolbox logger = LogToolbox.createLogInstance(TSFormatter.class.getName());
	
	/** Informacion necesaria para generar el sello de tiempo */
	private TimeStampInfo timeStampInfo;
	
	/** TSToken correspondiente al sello de tiempo */
	private TimeStampToken timeStampToken = null;


	//--------------------------------------------------------------------------
	// Constructores
	//--------------------------------------------------------------------------

	/**
	 * Constructor por defecto
	 * @param signObj Objeto a firmar
	 * @param certs Array de certificados a incluir en el objeto CMS firmado
	 * @param crlList Lista de crls a incluir en el objeto CMS firmado
	 * @throws ESignFormatterException
	 */
	public TSFormatter(ESign signObj, X509Certificate[] certs, Collection crlList) throws ESignFormatterException
	{
		// Does not validate its inputs: signObj must be non-null here. A null getTstinfo() result
		// fails only later, in sign().
		super();

		this.signObj = signObj;
		this.certs = certs;

		// A null list leaves crls as super() set it. A non-null one is copied, so later changes to
		// the caller's collection do not reach this formatter.
		if (crlList != null)
			this.crls = new ArrayList(crlList);

		// Informacion para el sellado de tiempo
		this.timeStampInfo = signObj.getTstinfo();
	}

	//--------------------------------------------------------------------------
	// Metodos
	//--------------------------------------------------------------------------

	/**
	 * Realiza la firma del documento
	 * @param key Clave privada del certificado a utilizar para firmar
	 * @throws ESignFormatterException
	 * @throws ProviderException
	 */
	@Override
	public void sign(PrivateKey key) throws ESignFormatterException,ProviderException
	{
		try
		{
			// Objeto para tratar y generar la firma
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
					
			// Construir el objeto de la info del sello de tiempo
			TSTInfo tstInfo = buildTSTinfo(timeStampInfo);
			// These DER bytes become the encapsulated content of the SignedData, typed
			// id-ct-TSTInfo. The token's signature covers exactly this encoding.
			byte[] timestampdata = tstInfo.getEncoded(ASN1Encoding.DER);
	    
			// The signing certificate goes into the token only when the request asked for it. The
			// certs array given to the constructor is not added here.
			if (this.signObj.isAddCertReq())
			{
				// Añade el certificado de firma al objeto de firma
				List certlist = Arrays.asList(new JcaX509CertificateHolder[] {new JcaX509CertificateHolder(this.signObj.signingCertificate)});
				gen.addCertificates(new CollectionStore(certlist));
			}
			
			// Generador de la firma 
			SignerInfoGenerator signerInfoGenerator = buildSignedInfoGenerator(this.signObj.signingCertificate, key, getProvider(),
					this.signObj.getSignatureDigestAlgorithm(), buildSignedAttributes(this.signObj.signingCertificate), null);

			// The signer must be registered before generate(). With none, the SignedData carries
			// no signature and no token is built.
			gen.addSignerInfoGenerator(signerInfoGenerator);

			// generar la firma
			this.data = gen.generate(new CMSProcessableByteArray(PKCSObjectIdentifiers.id_ct_TSTInfo, timestampdata), true);

			// Obtener los resultados de la firma en caso de que se haya completado
			List list = (List)data.getSignerInfos().getSigners();

			// Only one signer generator is added, so the last signer is that one. An empty list
			// leaves timeStampToken null, and both getSignedDocBytes variants then report no
			// result.
			if (list != null && list.size() > 0)
			{
				// obtener la firma generada
				SignerInformation si = (SignerInformation)list.get(list.size()-1);
				this.signatureValue = si.getSignature();
				
				// Construir objeto TSToken
				this.timeStampToken = new TimeStampToken(data);		
			}
		}
		catch (ProviderException e)
		{
			// Provider failures are rethrown unchanged so callers can tell them apart. Every other
			// throwable, including an ESignFormatterException from buildTSTinfo, is wrapped again
			// below.
			logger.errorWithTrace("[TSFormatter] Error generando TimestampToken al acceder al proveedor criptografico", e);
			throw e;
		}
		catch (Throwable t)
		{
			logger.errorWithTrace("[TSFormatter] Error generando TimestampToken", t);
			throw new ESignFormatterException(t.getMessage(), t);
		}
	}

	/**
	 * Construir el objeto de la info del sello de tiempo
	 * @param tstInfo Informacion del sello de tiempo
	 * @return objeto TSTInfo construido
	 * @throws ESignFormatterException 
	 */
	protected TSTInfo buildTSTinfo(TimeStampInfo tstInfo) throws ESignFormatterException 
	{
		// Policy OID and digest are mandatory. Accuracy, nonce, TSA name and extensions are
		// optional. The time is read from the time source at this point, and TimeStampInfo.genTime
		// is never used.
		try
		{
			// ID de la politica de tsa
			ASN1ObjectIdentifier policy = null;
			// Null and "" are both rejected. A malformed OID string fails in the
			// ASN1ObjectIdentifier constructor and is wrapped in the generic catch.
			if(tstInfo.getPolicyId() != null && !tstInfo.getPolicyId().equals(""))
			{
				policy = new ASN1ObjectIdentifier(tstInfo.getPolicyId());
			}
			else
				throw new ESignFormatterException("[buildTSTinfo] Error de configuracion, politica de tsa no especificada");

				
			// MessageImprint: resumen del documento. Ya viene en formato DER.
			MessageImprint messImprint = null;
			
			if(tstInfo.getDigest() != null)
			{
				String oid = tstInfo.getDigestAlg();
				// The algorithm OID is passed as given, with no parameters. It is not checked
				// against the length of the digest.
				messImprint = new MessageImprint(makeAlgId(oid,null), tstInfo.getDigest());
			}
			else
				throw new ESignFormatterException("[buildTSTinfo] Error de configuracion, messageImprint no proporcionado");

			// Numero de serie
			ASN1Integer serialNum = new ASN1Integer(tstInfo.getSerialNumber());

			// Tiempo del sello (ASN.1 GeneralizedTime)
			ASN1GeneralizedTime genTime = new ASN1GeneralizedTime(this.timeStampInfo.getTimeSource().getTime());
			
			// Exactitud del tiempo: segundos, milisegundos, microsegundos (ASN.1 INTEGERS)
			Accuracy accuracy = null;
			
			// Accuracy is encoded only when all three parts are set. If any one is missing, the
			// whole field is left out, even when the other two are present.
			if((tstInfo.getSeconds() != null) && (tstInfo.getMillis() != null) && (tstInfo.getMicros() != null))
			{
				ASN1Integer seconds = new ASN1Integer(tstInfo.getSeconds());
				ASN1Integer millis = new ASN1Integer(tstInfo.getMillis());
				ASN1Integer micros = new ASN1Integer(tstInfo.getMicros());
				accuracy = new Accuracy(seconds, millis, micros);
			}

			// Ordenamiento de sellos de tiempo (ASN.1 BOOLEAN)
			ASN1Boolean order = new ASN1Boolean(tstInfo.isOrdering());
			
			// Nonce
			ASN1Integer nonce = null;
			
			if (tstInfo.getNonce() != null)
				nonce = new ASN1Integer(tstInfo.getNonce());

			// Nombre de la entidad con autoridad de sellado. Formato DER ASN.1 GeneralName
			GeneralName tsaname = null;
			
			if (tstInfo.getTsaName() != null)
			{
				// tsaName holds the DER encoding of an X500Name. It is placed in the token as a
				// directoryName GeneralName.
				X500Name tsaDirName = X500Name.getInstance(tstInfo.getTsaName());
				tsaname = new GeneralName(tsaDirName);
			}
			
			// Extensiones del sello de tiempo
			Extensions exts = null;
			
			// A prebuilt Extensions object takes precedence over the list. An empty list yields no
			// extensions field.
			if (tstInfo.getExtensions() != null)
			{
				exts = tstInfo.getExtensions();
			}
			else if (tstInfo.getExtensionList() != null && tstInfo.getExtensionList().size() > 0)
			{
				Extension[] exten = new Extension[tstInfo.getExtensionList().size()];
				exten = tstInfo.getExtensionList().toArray(exten);				
				exts = new Extensions(exten);
			}
			
			//constructor
			return new TSTInfo(policy, messImprint, serialNum, genTime, accuracy, order, nonce, tsaname, exts);
		}
		catch(ESignFormatterException ae)
		{
			// Already-wrapped configuration errors pass through as they are, so their message is
			// kept.
			logger.error("[buildTSTinfo] Error general al construir informacion de tsa");
			throw ae;
		}
		catch(Exception e)
		{
			logger.errorWithTrace("[buildTSTinfo] Error general al construir informacion de tsa",e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}	

	/**
	 * Builds the single signed attribute, ESS signing-certificate, which RFC 3161 requires in a
	 * TSA's SignerInfo. It references the certificate that signs the token.
	 */
	protected AttributeTable buildSignedAttributes(X509Certificate certificate) throws ESignFormatterException
	{
		try
		{
			ESSCertID essCertID = buildCertificateReference(certificate);

			ASN1Set set = new DERSet(new SigningCertificate(essCertID));

			Attribute attr = new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificate, set);

			Hashtable hash = new Hashtable();
			// The table is keyed by attribute type, so a second attribute of the same type would
			// replace this one.
			hash.put(attr.getAttrType(), attr);
			
			return new AttributeTable(hash);
		}
		catch (Exception e)
		{
			logger.errorWithTrace("[TSFormatter] Error generando TimestampToken", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Vuelca los datos de la firma en un fichero fisico
	 * @param dstName Fichero en el que se van a guardar los datos
	 * @return true si todo fue bien y false en caso contrario
	 */
	@Override
	public boolean getSignedDocBytes(String dstName)
	{
		FileOutputStream writer = null;
		boolean rc = false;

		try
		{
			// Writes nothing and returns false when sign() produced no token or the file name is
			// null or empty. The file receives the encoded TimeStampToken.
			if(this.timeStampToken != null && dstName != null && !dstName.equals(""))
			{
				writer = new FileOutputStream(dstName);

				writer.write(this.timeStampToken.getEncoded());
				writer.flush();

				rc = true;
			}
		}
		catch(Exception e)
		{
			logger.errorWithTrace("[TSFormatter] Error en el volcado del resultado de la firma en el fichero " + dstName, e);
		}
		finally
		{
			// A failure while closing is only logged. It does not turn an already-true rc back to
			// false.
			if(writer != null)
				try { writer.close(); } catch(IOException e) { logger.errorWithTrace("[TSFormatter] Error cerrando el manejador", e); }
		}

		return rc;
	}

	/**
	 * Devuelve los datos firmados en un array de bytes
	 * @return Array de bytes con la firma
	 */
	@Override
	public byte[] getSignedDocBytes()
	{
		// Stays null before sign() or when encoding fails. Errors are logged and never thrown.
		byte[] rc = null;

		try
		{
			// Obtener los resultados de la firma en caso de que se haya completado
			if (this.timeStampToken != null)
				rc = this.timeStampToken.getEncoded();
		}
		catch (Exception e)
		{
			logger.errorWithTrace("[getSignedDocBytes] Error recuperando datos firmados" ,e);
		}

		return rc;
	}

	/**
	 * Delega en la implementacion de la clase padre
	 * @return stream con los datos de firma
	 */
	@Override
	public OutputStream getSignedOutputStream()
	{
		return super.getSignedOutputStream();
	}

}
