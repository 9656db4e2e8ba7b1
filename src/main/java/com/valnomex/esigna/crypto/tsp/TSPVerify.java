/*
 * Verifies a timestamp token and summarises the result. An init overload stores the token bytes,
 * read from a file or given directly, and optionally the stamped document. buildResult then parses
 * the token, reads its generation time, hash algorithm, message imprint and policy, and hands the
 * encoded token to EVerifyPKCS7 configured from this object's flags. When document bytes or a
 * stream are present, their digest is compared with the imprint, and the verifier's status codes
 * become Spanish summary lines. Setters must be called before init, and getters reflect the latest
 * init; documentBytes and inputStream are not reset between calls on one instance.
 */
package com.valnomex.esigna.crypto.tsp;

import com.valnomex.esigna.api.crypto.signature.EVerifyPKCS7;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.crypto.signature.SignatureInformation;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class TSPVerify {
	private static final LogToolbox log = LogToolbox.createLogInstance(TSPVerify.class.getName());
	
	private String filePath = null;
	private Date timeStamp = null;
	private String hashAlgorithmOID = "";
	private String hashBase64 = "";
	private byte[] hashBytes;
	private String tspAuthority = "";
	private String policyOID = "";
	/**
	 * Null until buildResult constructs it; if a later run fails before that point, the verifier
	 * from the previous run remains.
	 */
	private EVerifyPKCS7 pkcs7Verifier = null;
	private SignatureID signatureId = null;
	private byte[] timeStampBytes;
	private InputStream inputStream;
	private byte[] documentBytes;
	/**
	 * These flags are copied to the verifier inside buildResult, so changing them after init has
	 * no effect on that run.
	 */
	private boolean verifyRevocationInfo = false;
	protected boolean verifyCertificateChainForRevInfo = false;
	private boolean verifyCertificateChain = true;
	protected boolean addRevocationInfoFromOcspResponder = false;
	private CertificateStatusResponse certificateStatusResponse = null;
	/**
	 * Handed to the verifier unchanged, including null when setRevocationValues was never called.
	 */
	private ArrayList revocationValues;
	
	public Date getTimeStamp()
	{
		return timeStamp;
	}
	
	public String getHashAlgorithmOID()
	{
		return hashAlgorithmOID;
	}
	
	public String getHashTimeStamped()
	{
		return hashBase64;
	}
	
	public byte[] getHashBytes()
	{
		return hashBytes;
	}
	
	public String getTSPAuthority()
	{
		return tspAuthority;
	}
	
	public String getPolicyOID()
	{
		return policyOID;
	}
	
	/**
	 * Returns 2 when no verifier exists yet, otherwise the verifier's own final result.
	 */
	public int getResFinal()
	{
		int res = 2;
		
		if (pkcs7Verifier != null)
		{
			res = pkcs7Verifier.getResfinal();
			
		}
		return res;
	}

	public SignatureInformation getSigInfo()
	{
		return pkcs7Verifier;
	}
	
	public SignatureID getSignatureID()
	{
		return signatureId;
	}

	/**
	 * Returns three elements on success (empty general info, encoded token, summary text) and two
	 * on failure (null, then the exception message or its toString as bytes); callers can tell
	 * them apart by length or by a null first element. Every exception raised while parsing or
	 * verifying is logged and folded into the failure array instead of propagating.
	 */
	private Object[] buildResult()
	{
		String geninfo = null;
		Object resultado[] = null;
		byte[] ts = null;
		try
		{
			TimeStampToken timeStampToken = extractToken();
			// extractToken returns null when the bytes do not parse as a TSA response or when the
			// response carries no token. A failure in this fallback parse reaches the catch below.
			if(timeStampToken==null){
				// not a TSA response: parse the bytes as a bare CMS timestamp token
				final ASN1InputStream asn1InputStream = new ASN1InputStream(new ByteArrayInputStream(timeStampBytes));
				final ASN1Sequence asn1Sequence = (ASN1Sequence) asn1InputStream.readObject();
				final ContentInfo contentInfo = new ContentInfo(asn1Sequence);
				final CMSSignedData cmsSignedData = new CMSSignedData(contentInfo);
				timeStampToken = new TimeStampToken(cmsSignedData);
			}
			// The token is re-encoded so the same bytes go to the verifier and into the result,
			// whichever input form was supplied.
			ts = timeStampToken.toCMSSignedData().getEncoded();
			
			this.timeStamp = timeStampToken.getTimeStampInfo().getGenTime();
			this.hashAlgorithmOID = timeStampToken.getTimeStampInfo().getHashAlgorithm().getAlgorithm().getId();

			this.hashBytes = timeStampToken.getTimeStampInfo().getMessageImprintDigest();

			this.hashBase64 = Conversions.bytesToBase64(this.hashBytes);

			this.policyOID = timeStampToken.getTimeStampInfo().getPolicy().getId();
			this.pkcs7Verifier = new EVerifyPKCS7(ts);
			this.pkcs7Verifier.setVerifyRevocationInfo(this.verifyRevocationInfo);
			this.pkcs7Verifier.setVerifyCertificateChainForRevInfo(this.verifyCertificateChainForRevInfo);
			this.pkcs7Verifier.setVerifyCertificateChain(verifyCertificateChain);
			this.pkcs7Verifier.setVerifiedTimeStampDate(this.timeStamp);
			this.pkcs7Verifier.setAddRevocationInfoFromOcspResponder(this.addRevocationInfoFromOcspResponder);
			this.pkcs7Verifier.setRevocationValues(this.revocationValues);
			this.pkcs7Verifier.verify(ts);
			this.signatureId = this.pkcs7Verifier.getSignatureIDObject();
			byte[] hashCalculado = null;
			
			// documentBytes wins when both inputs are set, and the digest uses the algorithm named
			// by the token's own OID, so the recomputed hash matches the imprint's algorithm.
			if(this.documentBytes != null){
				hashCalculado = CryptoUtils.digest(this.documentBytes, CryptoUtils.OIDToAlgorithm(this.hashAlgorithmOID));
			} else if(this.inputStream != null){
				hashCalculado = CryptoUtils.digestStream(this.inputStream, CryptoUtils.OIDToAlgorithm(this.hashAlgorithmOID));
			}
			// Only a mismatch lowers integrity to 0; a match, or no supplied document, leaves
			// whatever value the verifier set.
			if((this.documentBytes != null || this.inputStream != null) && !Arrays.equals(this.hashBytes, hashCalculado))
			{
				this.signatureId.setIntegridad(0);
			}
			geninfo = "";
			String mes = "";
			
			if(this.signatureId.getIntegridad()==1){
				mes = mes + "El documento no ha sido modificado despues de su firma" ;
			}else if(this.signatureId.getIntegridad()==0){
				mes = mes + "El documento verificado NO COINCIDE con el que se firmo";
			}else{
				mes = mes + "No se ha podido comprobar la integridad del documento firmado";
			}
			
			String mes2 = "";
			// The valid line needs revocado 0 from the signature ID and valido 1 from the
			// verifier. If that test fails while the signature ID's valido is 1, no branch fires
			// and mes2 stays empty.
			if(this.signatureId.getRevocado()==0 && this.pkcs7Verifier.getValido()==1){
               mes2 = mes2 + "El certificado es actualmente valido";
			}else if(this.signatureId.getValido()==0){
				mes2 = mes2 + "El certificado no es valido en la actualidad";
			}else if(this.signatureId.getValido()!=1){
				mes2 = mes2 + "No se ha podido comprobar la validez del certificado";
			}
			String mes3 = "";
			if(this.signatureId.getRevocado()==1){
				mes3 = mes3 + "El certificado esta actualmente revocado";
			}else if(this.signatureId.getRevocado()==0){
				mes3 = mes3 + "Se ha consultado la lista de revocacion en la entidad certificadora" ;
				// With revocado 0, valido 1 adds the active-certificate line; any other valido
				// adds the never-revoked line.
				if(this.signatureId.getValido()==1){
					mes3 = mes3 + ".\r\n Certificado activo";
				} else {
					mes3 = mes3 + ".\r\n El certificado nunca ha sido revocado";	
				}
			}else{
				mes3 = mes3 + "No se ha podido consultar la lista de revocacion en la entidad certificadora" ;
			}

			String mes4="";
			if(this.signatureId.getConfianza()==1){
				mes4 = mes4 + "El certificado es de confianza";
			}else if(this.signatureId.getConfianza()==0){
				mes4 = mes4 + "La entidad emisora del certificado no se encuentra en su lista de confianza";
			}else{
				mes4 = mes4 + "No se ha podido comprobar la confianza en el certificado";
			}
			
			
			// geninfo is always empty at this point, so the summary starts with a line break
			// before the signing time and signer organisation.
			String tsInfo = geninfo;
			tsInfo = tsInfo+"\r\nEl documento se firmo en : " + pkcs7Verifier.getSigningTime();
			tsInfo = tsInfo+"\r\nLa organizacion del firmante es : " + pkcs7Verifier.getSignerOrganization();
			
			
			// Summary order: signing time, organisation, then integrity, validity, revocation and
			// trust lines, joined with CRLF; an empty mes2 still leaves its blank line.
			String allInfo = tsInfo+"\r\n"+mes+"\r\n"+mes2+"\r\n"+mes3+"\r\n"+mes4;
			resultado = new Object[3];
			resultado[0] = geninfo;
			resultado[1] = ts;
			resultado[2] = allInfo;
			// These are set last, so after a failure they keep the values from an earlier
			// successful run, or their initial values.
			tspAuthority = pkcs7Verifier.getCA();
			certificateStatusResponse = pkcs7Verifier.getCertResponse();
		}
		catch (Exception e)
		{
			log.errorWithTrace("[VerifyTimeStamp] Error verificando sellado de tiempo.", e);
			resultado = new Object[2];
			resultado[0] = null;
			resultado[1] = (e.getMessage() != null ? e.getMessage() : e.toString()).getBytes();
		}
		return resultado;
	}
	
	private TimeStampToken extractToken()
	{
		TimeStampResponse timeStampResponse;
		TimeStampToken timeStampToken = null;
		try
		{
			// Parse failures are only logged at debug level because buildResult falls back to
			// reading the bytes as a bare token.
			timeStampResponse = new TimeStampResponse(timeStampBytes);
			timeStampToken = timeStampResponse.getTimeStampToken();
		}
		catch (Exception e)
		{
			if (log.isDebugEnabled())
				log.debug("[extractTSToken] Error extrayendo el token de sello de tiempo.", e);
		}
		
		return timeStampToken;
	}
	
	/**
	 * @param filePath path to file containing the timeStamp(TS)
	 * @return Object[] with : general info, TS as bytes, AllInfo 
	 */
	public Object[] init(String filePath) throws Exception
	{
		this.filePath = filePath;
		// The file is read into a byte array outside buildResult's catch, so any exception while
		// reading it reaches the caller.
		timeStampBytes = Conversions.getBytesFromFile(new File(this.filePath),Conversions.DEFAULT_BUFFER_SIZE);
		return buildResult();
	}
	
	/**
	 * @param timeStampBytes the timeStamp(TS) as bytes
	 * @return Object[] with : general info, TS as bytes, AllInfo 
	 */
	public Object[] init(byte[] timeStampBytes) throws Exception
	{
		this.timeStampBytes = timeStampBytes;
		return buildResult();
	}
	/**
	 * Any inputStream stored by an earlier call is kept, but documentBytes is preferred when both
	 * are set.
	 */
	public Object[] init(byte[] timeStampBytes, byte[] documentBytes) throws Exception
	{
		this.timeStampBytes = timeStampBytes;
		this.documentBytes = documentBytes;
		return buildResult();
	}
	
	/**
	 * The stream is only read when documentBytes is null, which holds on a fresh instance; an
	 * instance that earlier got document bytes ignores this stream.
	 */
	public Object[] init(byte[] timeStampBytes, InputStream inputStream) throws Exception
	{
		this.timeStampBytes = timeStampBytes;
		this.inputStream = inputStream;
		return buildResult();
	}
	
	public void setVerifyRevocationInfo(boolean val)
	{
		verifyRevocationInfo = val;
	}

	public boolean getVerifyRevocationInfo(){
		return verifyRevocationInfo;
	}

	public void setVerifyCertificateChainForRevInfo(boolean val)
	{
		this.verifyCertificateChainForRevInfo = val;
	}
	
	public boolean getVerifyCertificateChainForRevInfo(){
		return verifyCertificateChainForRevInfo;
	}
	
	public void setVerifyCertificateChain(boolean val)
	{
		this.verifyCertificateChain = val;
	}
	
	public boolean getVerifyCertificateChain(){
		return verifyCertificateChain;
	}
	
	public CertificateStatusResponse getCertificateStatusResponse()
	{
		return this.certificateStatusResponse;
	}
	
	public boolean isAddRevocationInfoFromOcspResponder()
	{
		return addRevocationInfoFromOcspResponder;
	}
	
	public void setAddRevocationInfoFromOcspResponder(boolean addRevocationInfoFromOcspResponder)
	{
		this.addRevocationInfoFromOcspResponder = addRevocationInfoFromOcspResponder;
	}
	
	public void setRevocationValues(ArrayList revocationValues)
	{
		this.revocationValues = revocationValues;
	}
	
	public static void main(String[] args) {
	}
}
