package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class is a simple object to encapsulate some useful signature information. 
 * If the information to encapsulate if not available, this object returns
 * by default the value denoted as unknown (2)
 */
public class SignatureInfo implements SignatureInformation{
	
	  private static final LogToolbox logger = LogToolbox.createLogInstance(SignatureInfo.class.getName());

	    /**
	     * Each object identifier is paired with the Java algorithm name on the line below for the
	     * same digest; keep each pair together.
	     */
	    public static final String ALG_DIGEST_SHA1_OID = "1.3.14.3.2.26";
	    public static final String ALG_DIGEST_SHA1 = "SHA-1";
	    public static final String ALG_DIGEST_SHA256_OID = "2.16.840.1.101.3.4.2.1";
	    public static final String ALG_DIGEST_SHA256 = "SHA-256";

		/**
		 * Same numbering as the SignatureID status constants. The status fields below start at 2,
		 * so a value that was never set reads as VERIFY_NOT_VALIDATED.
		 */
		public static final int VERIFY_BAD=0;
		public static final int VERIFY_OK=1;
		public static final int VERIFY_NOT_VALIDATED=2;
		public static final int VERIFY_ERR=3;

		public static final String FROM_ADVANCED_PROFILE="AdES";
		public static final String FROM_SIGNATURE_FIELD="signature_field";
		public static final String FROM_DSS="dss";
		public static final String FROM_VRI="vri";

    	public static final String SUB_ES_BASIC="ES";
    	public static final String SUB_ES_EPES="ES-EPES";
    	public static final String SUB_ES_T="ES-T";
    	public static final String SUB_ES_C="ES-C";
    	public static final String SUB_ES_XL="ES-XL";
    	public static final String SUB_ES_X1="ES-X1";
    	public static final String SUB_ES_X2="ES-X2";
    	public static final String SUB_ES_X1L="ES-X1L";
    	public static final String SUB_ES_X2L="ES-X2L";
    	public static final String SUB_ES_A="ES-A";


		protected X509Certificate cert;
		
	    private ClientCertificate clientCertificate;

	    /**
	     * Array with the public certs of the signature
	     */
	    protected X509Certificate[] certs;
	    
	    /**
	     * Signed data, used as the signer's ticket
	     */
	    protected byte[] signedData;
	    
	    protected Date signingTime;
	    
	    protected String commitment;
	    
	    /**
	     * Integer that represents the final result of a signature:
	     * <li>1: Integridad + Confianza + Valido + No revocado
	     * <li>0: Alguno no es 1
	     * <li>2: Desconocido
	     */
	    protected int resfinal=2;

	    /**
	     * Integer that represents the integrity:
	     * <li>1: Integridad OK
	     * <li>0: Problema de integridad
	     * <li>2: Desconocido
	     */
	    protected int integridad=2;

	    /**
	     * Integer that represents the validity:
	     * <li>1: La firma es válida
	     * <li>0: La firma NO es válida
	     * <li>2: Desconocido
	     */
	    protected int valido=2;

	    /**
	     * Integer that represents the revocation:
	     * <li>1: Certificado NO revocado
	     * <li>0: Certificado revocado
	     * <li>2: Desconocido
	     */
	    protected int revocado=2;
	    
	    /**
	     * Integer that represents the trust:
	     * <li>1: Certificado de confianza
	     * <li>0: Certificado NO de confianza
	     * <li>2: Desconocido
	     */
	    protected int confianza=2;

	    /**
	     * Revocation values which come from XAdES/XAdES5. Both CRLvalues and OCSPValues items can be included at the same time.
	     */
	    protected ArrayList revocationValues;

	    /**
	     * Revocation values source
	     */
	    protected String revocationValuesSource;

	    /**
	     * Flag to identify if a signature is a formal signature (XadES/PAdES) or not (AdES)
	     */
	    protected boolean isAdvancedSignature=false;

	    /**
	     * Formal advanced profile (signature, revocation references, etc.): AdES-A, AdES-X, ...
	     */
	    protected String advancedProfile;

	    /**
	     * Advanced profile
	     */
	    protected String baseProfile;

	    protected String revocationMethodDefinitive;

	    /**
	     * Certificates status information
	     */
	    protected CertificateStatusResponse certResponse;

	    /**
	     * Verification date validity
	     */
	    protected int verificationDateValidity;
	    
	    /**
	     * Verification result message
	     */
	    protected String verificationResultMessage;

	    /**
	     * Certificate status check code
	     */
	    protected int checkcertstatus=7;

	    /**
	     * Revocation verification method
	     */
	    protected String revocationMethod = "DEFAULT";

	    /**
	     * Commitment type description and text when a commitment type is included within the signature
	     */
	    protected Map commitmentTypeIndications;

	    /**
	     * Roles of the signer
	     */
	    protected String[] claimedRoles;

	    /**
	     * Certified signer role
	     */
	    protected byte[] certifiedRole;

	    /**
	     * Identifies signature format.
	     */
	    protected String signatureFormat;

	    /**
	     * Encoded signature hash for this signature
	     */
	    protected String signatureHash;

	    /**
	     * User signature policy verification result
	     */
	    protected String policyValidationResult;

	    /**
	     * User signature policy export identifier
	     */
	    protected String policyIdentifier;

	    /**
	     * User signature policy description
	     */
	    protected String policyDescription;

	    /**
	     * User signature policy export qualifier
	     */
	    protected List<String> policyQualifiers;


	    /**
	     * Image associated with this signature in a Base64 encoded string
	     */
	    protected String b64SignatureImage;

	    /**
	     * Signer city
	     */
	    protected String city;

	    /**
	     * Signer state or province
	     */
	    protected String stateOrProvince;

	    /**
	     * Signer postal code
	     */
	    protected String postalCode;

	    /**
	     * Signer country
	     */
	    protected String countryName;

	    /**Para definir la informacion de la apariencia de la firma: coordenadas, pagina, etc.*/
	    protected SignatureAppearanceInfo signatureAppearanceInfo;

	    /**
	     * Signature algorithm description and text
	     */
	    protected String signatureAlgorithm;

    @Override
	public String getB64SignatureImage() {
        return b64SignatureImage;
    }

    @Override
	public String getCity() {
        return city;
    }

    @Override
	public String getCountryName() {
        return countryName;
    }

    @Override
	public String getStateOrProvince() {
        return stateOrProvince;
    }

    @Override
	public String getPostalCode() {
        return postalCode;
    }

		public X509Certificate getCert() {
			return cert;
		}
		
    /**
     * Returns the same field as getCert.
     */
    @Override
	public X509Certificate getCertificate() {
        return cert;
    }

	public X509Certificate[] getCerts() {
		return certs;
	}

    @Override
	public String getSignature() {
    		// The base class holds no signature text, digest or timestamps, so these getters
    		// return empty strings or null. getSignatureIDObject copies whatever a subclass
    		// override returns instead.
    		return "";
	}

    @Override
	public String getCanonicalizedSignature() {
			return "";
	}

		public String getCanonicalizedSignatureTimeStamp() {
			return "";
		}

		public String getCanonicalizedCompleteCertificateRefs() {
			return "";
		}

		public String getCanonicalizedCompleteRevocationRefs() {
			return "";
		}

    @Override
	public String getDigest() {
    		return "";
	}

    @Override
	public String getDigestAlgorithm() {
    		return "";
	}

    @Override
	public byte[] getSignatureTimestamp() {
    		return null;
	}

    @Override
	public byte[] getSigAndRefsTimeStamp() {
			return null;
	}

    @Override
	public ArrayList getRevocationValues(){
			return null;
	}

    @Override
	public String getRevocationMethod(){
			return "";
	}


	    @Override
		public String getSignatureFormat(){
	        return signatureFormat;
	    }


	    public void setCerts(X509Certificate[] certs) {
		this.certs = certs;	
	}


    @Override
	public boolean isAdvancedSignature(){
        return false;
    }

    @Override
	public String getAdvancedProfile(){
        return "";
    }


    public String getBaseProfile(){
        return "";
    }


    @Override
	public String getRevocationValuesSource(){
        return "";
    }
        @Override
		public CertificateStatusResponse getCertResponse(){
	        return certResponse;
	    }

        @Override
		public int getVerificationDateValidity(){
	        return verificationDateValidity;
	    }

        @Override
		public String getVerificationResultMessage(){
	        return verificationResultMessage;
	    }




    @Override
	public String getNameSigner(){
        // Needs a prior setCert with a non-null certificate, because clientCertificate is not
        // checked here and is otherwise null, causing a NullPointerException. getNif, getCif,
        // getSignerTitle, getTypeCert and getCA share this precondition.
        return clientCertificate.getSubscriberPhisicalPersonName();
	}
    public String getNif(){
    		return clientCertificate.getNIF();
    }
    @Override
	public String getSignerEmail(){
			String email ="";
    	try{
				// Returns an empty string when there is no certificate or ClientCertificate
				// throws, and the failure is logged only at debug level. The organization,
				// department and serial getters follow the same pattern.
				if (cert != null){
					email = clientCertificate.getSubjectEmail();
				}
    	}catch(Exception e){
    		if(logger.isDebugEnabled()){
    			logger.debug("[getSignerEmail] Error al recuperar el email del firmante.", e);
    		}
    	}
        return email;
	}
    public String getCif(){
    	return clientCertificate.getCIF();
    }
    @Override
	public String getSignerOrganization(){
    	String organization = "";
    	try{
    		if (cert!= null){
    			organization = clientCertificate.getSubscriberCompanyName();
    		}
    	}catch(Exception e){
    		if(logger.isDebugEnabled()){
    			logger.debug("[getSignerOrganization] Error al recuperar la organizaci\u00ef\u00bf\u00bdn del firmante.", e);
    		}
    	}
        return organization;
	}
    @Override
	public String getSignerDepartment(){
    	String department = "";
    	try{
    		if (cert!= null){
    			department = clientCertificate.getSubscriberOrganizationUnit();
    		}
    	}catch(Exception e){
    		if(logger.isDebugEnabled()){
    			logger.debug("[getSignerDepartment] Error al recuperar el departamento del firmante.", e);
    		}
    	}
        return department;
	}
    @Override
	public String getSignerTitle(){
        return clientCertificate.getSubscriberTitle();
    }

    /**
     * Devuelve el tipo de certificado del usuario firmante
     */
    public String getTypeCert(){
        return clientCertificate.getType();
    }
    /**
     * Devuelve el Numero de serie del certificado usuario firmante en hexadecimal
     */
    public String getCertSerial(){
    	String serial = "";
    	try{
    		if(this.cert != null){
    			serial = Conversions.bigIntToHex(cert.getSerialNumber());
    		}
    	}catch(Exception e){
    		if(logger.isDebugEnabled()){
    			logger.debug("[getCertSerial] Error al recuperar el Numero de serie del certificado.", e);
    		}
    	}
        return serial;
    }

    @Override
	public Date[] getCertValidityPeriod(){
			Date[] certValidityPeriod = null;
			try{
				// The array is created before the certificate is read. With no certificate the
				// call logs an error and returns an array of two nulls instead of null, so callers
				// must check each element.
				certValidityPeriod = new Date[2];
				certValidityPeriod[0] = cert.getNotBefore();
				certValidityPeriod[1] = cert.getNotAfter();
			}catch(Exception e){
				logger.errorWithTrace("Error al obtener el periodo de validez del certificado", e);
			}
			return certValidityPeriod;
	}

    /**
     * Devuelve el nombre de la Autoridad de Certificacion del usuario que firma
     *
     * @return Nombre de la Autoridad de Certificacion
     */
    @Override
	public String getCA(){
        return clientCertificate.getCertificationAuthorityName();
	}

    /**
     * Devuelve la fecha de firma del usuario
     */
    @Override
	public Date getSigningTime(){
        return signingTime;
    }

    @Override
	public String getCommitment(){
			return commitment;
	}

	public Map getCommitmentTypeIndications(){
			return commitmentTypeIndications;
	}

    /**
     * Retorna si la firma es finalmente valida.
     *
     * @return Integer que puede tomar los siguientes valores:
     * <ul>
     * <li>VERIFY_OK
     * <li>VERIFY_NOT_VALIDATED
     * <li>VERIFY_ERR
     * <li>VERIFY_BAD
     * </ul>
     */
    @Override
	public int getResfinal(){
        return resfinal;
    }

    /**
     * Retorna si el contenido del documento fue alterado o esta dañado.
     *
     * @return Integer que puede tomar los siguientes valores:
     * <ul>
     * <li>VERIFY_OK
     * <li>VERIFY_NOT_VALIDATED
     * <li>VERIFY_ERR
     * <li>VERIFY_BAD
     * </ul>
     */
    @Override
	public int getIntegridad(){
        return integridad;
    }

    /**
     * Retorna si la firma es valida.
     *
     * @return Integer que puede tomar los siguientes valores:
     * <ul>
     * <li>VERIFY_OK
     * <li>VERIFY_NOT_VALIDATED
     * <li>VERIFY_ERR
     * <li>VERIFY_BAD
     * </ul>
     */
    @Override
	public int getValido(){
        return valido;
    }

    /**
     * Indica si el certificado del firmante se encuentra dentro de la lista de revocados
     *
     * @return Integer que puede tomar los siguientes valores:
     * <ul>
     * <li>VERIFY_OK
     * <li>VERIFY_NOT_VALIDATED
     * <li>VERIFY_ERR
     * <li>VERIFY_BAD
     * </ul>
     */
    @Override
	public int getRevocado(){
        return revocado;
    }

    /**
     * Indica si el certificado de firma pertenece a una autoridad en la que se confia.
     *
     * @return Integer que puede tomar los siguientes valores:
     * <ul>
     * <li>VERIFY_OK
     * <li>VERIFY_NOT_VALIDATED
     * <li>VERIFY_ERR
     * <li>VERIFY_BAD
     * </ul>
     */
    @Override
	public int getConfianza(){
        return confianza;
    }

    /**
     * Returns the claimed roles of the signer
     *
     * @return String[].
     */
    @Override
	public String[] getClaimedRoles(){
        return claimedRoles;
    }

    /**
     * Returns the certified roles of the signer
     *
     * @return byte[] with the roles
     */
    @Override
	public byte[] getCertifiedRole(){
        return certifiedRole;
    }

		/**
		 * Establece el certificado utilizado por el usuario
		 */
		public void setCert(X509Certificate cert) {
			this.cert = cert;
			// A null certificate clears cert but keeps the clientCertificate from any earlier
			// call. Afterwards the unguarded getters such as getNameSigner still answer for the
			// previous certificate, while the guarded ones return empty strings.
			if (cert != null) {
				this.clientCertificate = new ClientCertificate(cert);
			}
		}

	    protected UserID fillUserIDObject(UserID user) {

	        // Fills the object passed in and returns that same object, so getSignatureIDObject can
	        // ignore the return value.
	        UserID uid = user;
	    	// A single outer try covers every step. An exception from any getter, such as getNif
	    	// without a certificate, skips all remaining fields, and the partly filled object is
	    	// still returned.
	    	try {
				uid.setNIF(this.getNif());
				uid.setUserName(getNameSigner());
				uid.setCIF(getCif());
				uid.setUserOrganization(getSignerOrganization());
				uid.setAuthorityCertification(getCA());
				uid.setUserDepartment(getSignerDepartment());
				uid.setUserEmail(getSignerEmail());
				uid.setCertSerial(getCertSerial());
				uid.setUserTitle(getSignerTitle());
				uid.setTypeCert(getTypeCert());
				// Has its own try so that a certificate that cannot be encoded leaves the
				// certificate text unset without skipping signing time and ticket. The stored text
				// is Base64 of the encoded certificate, which SignatureID.getCertificate parses
				// back.
				try { if (this.cert != null){	uid.setCert(Conversions.bytesToBase64(this.cert.getEncoded()));	}
					} catch (CertificateEncodingException e) {
														if (logger.isDebugEnabled()) logger.debug("[fillUserIDObject] Error al rellenar el certificado del usuario.", e);
														}
				uid.setLocalTime(getSigningTime());
				if (this.signedData != null) {
					// The bytes are decoded with the platform default charset.
					uid.setTicket(new String(this.signedData));
				}
			} catch (Exception e) {
				logger.error("[fillUserIDObject] Error estableciendo datos firmante.", e);
			}
	        return uid;
	    }

		public UserID getUserIDObject() {
			// Builds and fills a fresh UserID on every call; nothing is cached.
			return fillUserIDObject(new UserID());
		}

	    public SignatureID getSignatureIDObject() {
	        // Most values go through the getters, so subclass overrides are copied.
	        // signatureFormat, commitment, revocationMethodDefinitive and the later fields are
	        // read directly. Revocation values, validity period, profiles, policy data, place
	        // fields, appearance, commitment type indications and signature algorithm are not
	        // copied and keep their SignatureID defaults.
	        SignatureID sid = new SignatureID();
	        fillUserIDObject(sid);
	        sid.setConfianza(getConfianza());
	        sid.setIntegridad(getIntegridad());
	        sid.setResfinal(getResfinal());
	        sid.setRevocado(getRevocado());
	        sid.setValido(getValido());
	        sid.setSignature(getSignature());
	        sid.setDigest(getDigest());
	        sid.setDigestAlgorithm(getDigestAlgorithm());
            sid.setSignatureFormat(signatureFormat);
	        sid.setSigningTime(getSigningTime());
	        sid.setTimeStamp(getTimeStamp());
	        sid.setSignatureTimestamp(getSignatureTimestamp());
	        sid.setCommitment(commitment);
	        sid.setCanonicalizedSignature(getCanonicalizedSignature());
	        // Copies the definitive method, not revocationMethod, whose default is "DEFAULT".
	        sid.setRevocationMethod(revocationMethodDefinitive);
	        sid.setCertResponseStatus(certResponse);
	        sid.setVerificationDateValidity(verificationDateValidity);
	        sid.setVerificationResultMessage(verificationResultMessage);
	        sid.setClaimedRoles(claimedRoles);
	        sid.setCertifiedRole(certifiedRole);
            sid.setSignatureHash(signatureHash);
            sid.setB64SignatureImage(b64SignatureImage);
	        return sid;
	    }

	    public void setSignatureIdentifier(String idFirma) {
	        // Writes the same field that getSignatureHash reads; there is no other setter for it
	        // in this class.
	        this.signatureHash=idFirma;
	    }

	    
	    /**
	     * @return The encoded hash of the signature
	     */
	    @Override
		public String getSignatureHash(){
	        return signatureHash; 
	    }

	    
	    /**
	     * @return always null here
	     */
        @Override
		public SignatureID getTimeStamp(){
	        return null;
	    }

	    @Override
	    public SignatureAppearanceInfo getSignatureAppearanceInfo() {
	        return signatureAppearanceInfo;
	    }

	    public void setSignatureAppearanceInfo(SignatureAppearanceInfo signatureAppearanceInfo) {
	        this.signatureAppearanceInfo = signatureAppearanceInfo;
	    }

    /**
     * Retrieves signature algorithm description
     * @return signatureAlgorithm String with algorithm description
     */
    @Override
    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Sets signature algorithm description
     */
    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

	}
