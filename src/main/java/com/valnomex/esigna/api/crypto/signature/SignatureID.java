package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;
import com.valnomex.esigna.crypto.signature.PDF.PdfCustomMetaData;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A signature id is a "user id" for a signature.
 * 
 * It means that we are storing the most useful data information
 * about a signature after a verification process
 * @see ClientCertificate
 * 
 */
public class SignatureID extends UserID implements SignatureInformation {
	/**
	 * Each status group (valido, confianza, integridad) uses 1 for the favourable outcome, 0 for
	 * the unfavourable one, 2 for unknown and 3 for an error. These are the same numbers as
	 * SignatureInfo.VERIFY_OK, VERIFY_BAD, VERIFY_NOT_VALIDATED and VERIFY_ERR, so codes copied
	 * from a SignatureInfo need no translation.
	 */
	public static final int VALIDO_OK = 1;
	public static final int VALIDO_NO = 0;
	public static final int VALIDO_ERR = 3;
	public static final int VALIDO_DESCONOCIDO = 2;

	public static final int CONFIANZA_OK = 1;
	public static final int CONFIANZA_NO = 0;
	public static final int CONFIANZA_ERR = 3;
	public static final int CONFIANZA_DESCONOCIDA = 2;

	public static final int INTEGRIDAD_OK = 1;
	public static final int INTEGRIDAD_NO = 0;
	public static final int INTEGRIDAD_ERR = 3;
	public static final int INTEGRIDAD_DESCONOCIDA = 2;

	/**
	 * Revocation codes run opposite to their names. REVOCADO_NO, meaning the certificate is not
	 * revoked, is the favourable 1, and REVOCADO_SI is 0. Test for REVOCADO_NO, not for a non-zero
	 * value meaning "revoked".
	 */
	public static final int REVOCADO_NO = 1;
	public static final int REVOCADO_SI = 0;
	public static final int REVOCADO_ERR = 3;
	public static final int REVOCADO_DESCONOCIDO = 2;

	public static final int FIRMA_VALIDA = 1;
	public static final int FIRMA_INVALIDA = 0;
	/**
	 * FIRMA_PARCIALMENTE_VALIDA has the value 3, which every other group uses for an error. A
	 * final result of 3 therefore cannot be told apart from SignatureInfo.VERIFY_ERR by its number
	 * alone.
	 */
	public static final int FIRMA_PARCIALMENTE_VALIDA = 3;

	/**
	 * Same text as SignatureInfo.FROM_ADVANCED_PROFILE and FROM_SIGNATURE_FIELD; keep both classes
	 * in step if either value changes.
	 */
	public static final String FROM_ADVANCED_PROFILE="AdES";
	public static final String FROM_SIGNATURE_FIELD="signature_field";

    /**
     * Signature trust
     */
	private int trustStatus;

    /**
     * Signature integrity
     */
	private int integrityStatus;

    /**
     * Final signature verification result (takes in account all the variables involved in signature validation)
     */
	private int finalResultStatus;

    /**
     * Certificate revocation status
     */
	private int revocationStatus;

    /**
     * Signature validity
     */
	private int validityStatus;

    /**
     * Signature date (extracted from signature or from a timestamp)
     */
	private Date signingTime;

    /**
     * Commitment type UID
     */
	private String commitment;

    /**
     * Signature encoded in Base64
     */
	private String signature;

    /**
     * Canonicalized signature
     */
	private String canonicalizedSignature;

    /**
     * Signature hash
     */
	private String digest;

    /**
     * Algorithm to generate signature hash
     * @see SignatureInfo for more details on supported algorithms
     */
	private String digestAlgorithm = "";

    /**
     * Timestamp associated with this signature.
     * The timestamp has some data, but just the signature information is filled
     */
	private SignatureID timeStamp;

    /**
     * Timestamp associated with this signature in plain text
     */
	private byte[] signatureTimestamp;

    /**
     * Timestamp sigAndRefsTimeStamp associated with this signature in plain text
     */
	private byte[] sigAndRefsTimeStamp;

    /**
     * Certificate validity period: [0]: not before date; [1]: not after date
     */
	private Date[] certValidityPeriod;

    /**
     * Revocation values for this certificate
     * Revocation values come from CRLValues and OCSPValues entries from XAD5/XAdES. Both values can coexist in the same signature.
     */
	private ArrayList revocationValues;

    /**
     * Revocation method used to verify the certificate
     */
	private String revocationMethod;

	/**
	 * Revocation values source
	 */
	private String revocationValuesSource;

    /**
     * Identifies the signature format
     */
    private String signatureFormat;

    /**
     * Flag identifying if a signature is a formal signature (XadES/PAdES) or not (AdES)
     */
    private boolean advancedSignature;

    /**
     * Formal advanced profile: AdES-A, AdES-X, ...
     */
    private String advancedProfile;

    /**
     * Advanced profile
     */
    private String baseProfile;

    /**
     * Revocation status response to the certificates included in the chain.
     */
    private CertificateStatusResponse certResponse;

    /**
     * Verification result message
     */
    private String verificationResultMessage;

    /**
     * Verification date validity
     */
	private int verificationDateValidity;

    /**
     * Commitment type description and text when a commitment type is included within the signature
     */
	private Map commitmentTypeIndications;

    /**
     * Roles of the signer
     */
    private String[] claimedRoles;

    /**
     * Certified signer role
     */
    private byte[] certifiedRole;

    /**
     * Flag identifying if this signature is inside of a container: PAdES, XAdES En..., or if this signature is content for an attachment signature: CadES, XAdES detached, ...
     */
    private boolean signedAttachment = false;

    /**
     * Flag identifying this signature as a timestamp
     */
    private boolean timeStamped = false;

    /**
     * Encoded signature hash for this signature
     */
    private String signatureHash;

    /**
     * User signature policy file verification result
     */
	private String policyValidationResult;

    /**
     * User signature policy export identifier
     */
	private String policyIdentifier;

    /**
     * User signature policy description
     */
	private String policyDescription;

    /**
     * User signature policy export qualifier
     */
	private List<String> policyQualifiers;

    /**
     * Image associated with this signature in a Base64 encoded string
     */
	private String b64SignatureImage;

    /**
     * Signer city
     */
	private String city;

    /**
     * Signer country
     */
	private String countryName;

    /**
     * Signer state or province
     */
	private String stateOrProvince;

    /**
     * Signer postal code
     */
	private String postalCode;

    /**
     * Counter signatures of this signature
     */
	private List<SignatureID> counterSignatures;

    /**
     * Result of the automatic check of certificate status response for this signature (-1 by default).
     */
	private int checkCertResult = -1;

	/**Para definir la informacion de la apariencia de la firma: coordenadas, pagina, etc.*/
	private SignatureAppearanceInfo signatureAppearanceInfo;

	private PdfCustomMetaData pdfCustomMetadata;

    /**
     * Signature algorithm description and text
     * @see SignatureInfo for details on supported algorithms
     */
    private String signatureAlgorithm;

	/**
	 * Constructor por defecto
	 */
	public SignatureID() {
		super();
		// Starts the list empty, so callers can add counter signatures without a null check. It
		// becomes null only if setCounterSignatures(null) is called.
		this.counterSignatures = new ArrayList<SignatureID>();
	}

    @Override
    public String getCA() {
        // The signer getters here read the UserID part. SignatureInfo.fillUserIDObject fills it
        // from the signer certificate; otherwise it holds only what was set through the UserID
        // setters.
        return super.getAuthorityCertification();
	}

    @Override
    public String getNameSigner() {
        return super.getUserName();
    }

    @Override
    public String getSignerDepartment() {
        return super.getUserDepartment();
	}

    @Override
    public String getSignerTitle() {
        return super.getUserTitle();
    }

    @Override
    public String getSignerEmail() {
        return super.getUserEmail();
	}

    @Override
    public Date getSigningTime() {
		// Kept apart from the UserID local time. SignatureInfo fills both from its own
		// getSigningTime.
		return signingTime;
	}

    @Override
    public String getSignerOrganization() {
        return super.getUserOrganization();
	}

    @Override
    public int getConfianza() {
		return trustStatus;
	}

    @Override
    public int getIntegridad() {
		return integrityStatus;
	}

    @Override
    public int getResfinal() {
		return finalResultStatus;
	}

    @Override
    public int getRevocado() {
		return revocationStatus;
	}

    @Override
    public int getValido() {
		return validityStatus;
	}

    @Override
    public String getSignature() {
		return signature;
	}

    @Override
    public String getCanonicalizedSignature() {
        return canonicalizedSignature;
	}

    @Override
    public String getDigest() {
		return digest;
	}

    @Override
    public String getDigestAlgorithm() {
		// Starts as an empty string rather than null. A copy made by
		// SignatureInfo.getSignatureIDObject receives the "" returned by the base class unless a
		// subclass overrides it.
		return digestAlgorithm;
	}

    @Override
    public byte[] getSignatureTimestamp() {
		return signatureTimestamp;
	}

    @Override
    public X509Certificate getCertificate() {
        // A new certificate is rebuilt from the encoded text held by UserID on every call, so two
        // calls return distinct objects. SignatureInfo.fillUserIDObject stores that text as the
        // Base64 form of the certificate encoding, and only when it had a certificate.
        ByteArrayInputStream bais = new ByteArrayInputStream(super.getCert().getBytes());
        return ClientCertificate.generateCertificate(bais);
    }

    @Override
    public String getCommitment() {
		return commitment;
	}

    @Override
    public String getTypeCert() {
        // Delegates to UserID, which SignatureInfo.fillUserIDObject fills from
        // ClientCertificate.getType.
        return super.getTypeCert();
    }

    @Override
    public Date[] getCertValidityPeriod() {
        return certValidityPeriod;
	}

    @Override
    public byte[] getSigAndRefsTimeStamp() {
        return sigAndRefsTimeStamp;
	}

    @Override
    public ArrayList getRevocationValues() {
        // Returns the held list itself, not a copy, so a caller's changes are seen by this object.
        // The list is untyped, so check each element's type before use.
        return revocationValues;
	}

	@Override
    public String getRevocationMethod() {
		// SignatureInfo.getSignatureIDObject fills this from its revocationMethodDefinitive field,
		// not from its revocationMethod field.
		return revocationMethod;
	}

	
	@Override
	public String getRevocationValuesSource() {
		return revocationValuesSource;
	}
    @Override
    public boolean isAdvancedSignature() {
        return advancedSignature;
    }

    @Override
    public String getAdvancedProfile() {
        return advancedProfile;
    }
    
    public String getBaseProfile() {
        return baseProfile;
    }

    @Override
    public CertificateStatusResponse getCertResponse() {
        return certResponse;
    }

    @Override
    public String getVerificationResultMessage(){
        return verificationResultMessage;
    }
    
    @Override
    public int getVerificationDateValidity() {
    		return verificationDateValidity;
    }

    /**
	 * @param confianza the confianza to set
	 */
	public void setConfianza(int confianza) {
		this.trustStatus = confianza;
	}

	/**
	 * @param integridad the integridad to set
	 */
	public void setIntegridad(int integridad) {
		this.integrityStatus = integridad;
	}

	/**
	 * @param resfinal the resfinal to set
	 */
	public void setResfinal(int resfinal) {
		this.finalResultStatus = resfinal;
	}

	/**
	 * @param revocado the revocado to set
	 */
	public void setRevocado(int revocado) {
		this.revocationStatus = revocado;
	}

	/**
	 * @param valido the valido to set
	 */
	public void setValido(int valido) {
		this.validityStatus = valido;
	}

	/**
	 * @param signingTime the signingTime to set
	 */
	public void setSigningTime(Date signingTime) {
		this.signingTime = signingTime;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}


	/**
	 * @param digest the digest to set
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * @param digestAlgorithm the digestAlgorithm to set
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * @param signatureTimestamp the signatureTimestamp to set
	 */
	public void setSignatureTimestamp(byte[] signatureTimestamp) {
		this.signatureTimestamp = signatureTimestamp;
	}
	/**
	 * @param commitment the commitment in a CommitmentTypeIndication to set
	 */
	public void setCommitment(String commitment) {
		this.commitment = commitment;
	}
	/**
	 * @param canonicalizedSignature the canonicalizedSignature to set
	 */
    public void setCanonicalizedSignature(String canonicalizedSignature) {
        this.canonicalizedSignature = canonicalizedSignature;
    }
	/**
	 * @param sigAndRefsTimeStamp the sigAndRefTimeStamp from XADES to set
	 */
	public void setSigAndRefsTimeStamp(byte[] sigAndRefsTimeStamp) {
		this.sigAndRefsTimeStamp = sigAndRefsTimeStamp;
	}
	/**
     * @param certValidityPeriod Certificate validity period values
	 */
    public void setCertValidityPeriod(Date[] certValidityPeriod) {
        this.certValidityPeriod = certValidityPeriod;
	}

	/**
	 * @param revocationValues the certificate revocation values
	 */
	public void setRevocationValues(ArrayList revocationValues) {
		this.revocationValues = revocationValues;
	}

	/**
     * @param revocationMethod the evaluated revocation method
	 */
	public void setRevocationMethod(String revocationMethod) {
		this.revocationMethod = revocationMethod;
	}
	
	/**
	 * @param revocationValuesSource the revocation values source to set
	 */
	public void setRevocationValuesSource(String revocationValuesSource) {
		this.revocationValuesSource = revocationValuesSource;
	}

    /**
     * This is the only setter for the value read by isAdvancedSignature.
     * SignatureInfo.getSignatureIDObject does not call it, so copies made there keep false.
     */
    public void setIsAdvancedSignature(boolean isAdvancedSignature){
        this.advancedSignature = isAdvancedSignature;
    }

	/**
	 * @param profile advanced signature profile: T/C/XL/A/A.TSP
	 */
	public void setBaseProfile(String profile) {
		this.baseProfile = profile;
	}

    public void setAdvancedProfile(String advancedProfile){
        this.advancedProfile = advancedProfile;
    }

    /**
     * The name does not match getCertResponse, but this is the only setter for that value.
     * SignatureInfo.getSignatureIDObject fills it through this method.
     */
    public void setCertResponseStatus(CertificateStatusResponse certResponse) {
        this.certResponse = certResponse;
    }

    public void setVerificationResultMessage(String verificationResultMessage){
        this.verificationResultMessage = verificationResultMessage;
    }
    
    public void setVerificationDateValidity(int verificationDateValidity) {
    	this.verificationDateValidity = verificationDateValidity;
    }

    /**
     * @param commitmentTypeIndications a map containing the description and id (based as key) for the commitment type
     */
	public void setCommitmentTypeIndications(Map commitmentTypeIndications) {
		this.commitmentTypeIndications = commitmentTypeIndications;
	}

    public void setIsTimeStamp(boolean isTimeStamped){
        this.timeStamped = isTimeStamped;
    }

    /**
     * Reads the flag set by either setIsTimeStamp or setIstimestamp. It is false until one of them
     * is called.
     */
    public boolean getIsTimeStamp(){
        return timeStamped;
    }

	public Map getCommitmentTypeIndications() {
		return this.commitmentTypeIndications;
	}

    /**
     * @param claimedRoles the claimedRoles to set
     */
    public void setClaimedRoles(String[] claimedRoles) {
        this.claimedRoles = claimedRoles;
    }

    /**
     * @param certifiedRole the certifiedRole to set
     */
    public void setCertifiedRole(byte[] certifiedRole) {
        this.certifiedRole = certifiedRole;
    }

    /**
     * @return the claimedRoles
     */
    @Override
    public String[] getClaimedRoles() {
        return claimedRoles;
    }

    /**
     * @return the certifiedRole
     */
    @Override
    public byte[] getCertifiedRole() {
        return certifiedRole;
    }

    public void setIsSignedAttachment(boolean isSignedAttachment){
        this.signedAttachment = isSignedAttachment;
    }

    public boolean isSignedAttachment(){
        return signedAttachment;
    }

	@Override
	public String getSignatureFormat() {
		return signatureFormat;
	}

	public void setSignatureFormat(String signatureFormat) {
		this.signatureFormat = signatureFormat;
	}
    
    public void setSignatureHash(String signatureHash){
        this.signatureHash = signatureHash; 
    }

    @Override
    public String getSignatureHash(){
        return signatureHash;
    }

    @Override
    public SignatureID getTimeStamp(){
        // SignatureInfo.getSignatureIDObject copies its own getTimeStamp into this field, and that
        // returns null in the base class. The field stays null unless a subclass override or
        // setTimeStamp supplies a nested SignatureID.
        return timeStamp;
    }

    public void setTimeStamp(SignatureID timeStamp){
        this.timeStamp = timeStamp;
    }
    
    public void setPolicyValidationResult(String stringPolicy){
        this.policyValidationResult = stringPolicy;
    }
    
    public String getPolicyValidationResult(){
        return this.policyValidationResult;
    }
    
    public String getPolicyIdentifier() {
        return policyIdentifier;
    }

    public void setPolicyIdentifier(String policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }
    /**
     * @return the policyDescription
     */
    public String getPolicyDescription() {
        return policyDescription;
    }

    /**
     * @param policyDescription the policyDescription to set
     */
    public void setPolicyDescription(String policyDescription) {
        this.policyDescription = policyDescription;
    }

    public List<String> getPolicyQualifiers() {
        return policyQualifiers;
    }

    public void setPolicyQualifiers(List<String> policyQualifiers) {
        this.policyQualifiers = policyQualifiers;
    }

    /**
     * @param digestAlg the digestAlgorithm to set
     */
    public void setDigestAlg(String digestAlg) {        
        // Writes the same field as setDigestAlgorithm; whichever is called last wins.
        this.digestAlgorithm = digestAlg;
    }

    /**
     * Not used
     */
    public void setExpiration(Date exp){
    }
    /**
     * @param istimestamp the istimestamp to set
     */
    public void setIstimestamp(boolean istimestamp) {
        // Writes the same field as setIsTimeStamp; the last call wins.
        this.timeStamped = istimestamp;
    }
    
    /**
     * @param signatureTSP the signatureTSP to set
     */
    public void setSignatureTSP(byte[] signatureTSP) {
        // Writes the same field as setSignatureTimestamp, so getSignatureTimestamp returns
        // whichever was set last.
        this.signatureTimestamp = signatureTSP;
        
    }

    /**
     * @return the b64SignatureImage
     */
    @Override
    public String getB64SignatureImage() {
        return b64SignatureImage;
    }

    /**
     * @param b64SignatureImage the b64SignatureImage to set
     */
    public void setB64SignatureImage(String b64SignatureImage) {
        this.b64SignatureImage = b64SignatureImage;
    }

    /**
     * @return the city
     */
    @Override
    public String getCity() {
        return city;
    }

    /**
     * @param city the city to set
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return the countryName
     */
    @Override
    public String getCountryName() {
        return countryName;
    }

    /**
     * @param countryName the countryName to set
     */
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * @return the stateOrProvince
     */
    @Override
    public String getStateOrProvince() {
        return stateOrProvince;
    }

    /**
     * @param stateOrProvince the stateOrProvince to set
     */
    public void setStateOrProvince(String stateOrProvince) {
        this.stateOrProvince = stateOrProvince;
    }

    /**
     * @return the postalCode
     */
    @Override
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * @param postalCode the postalCode to set
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * @return the counterSignatures
     */
    public List<SignatureID> getCounterSignatures() {
        return counterSignatures;
    }

    /**
     * @param counterSignatures the counterSignatures to set
     */
    public void setCounterSignatures(List<SignatureID> counterSignatures) {
        // Replaces the list created by the constructor; a null argument is stored as given.
        this.counterSignatures = counterSignatures;
    }
    public void setCheckCertResult(int result){
        this.checkCertResult = result;
    }
    
    /**
     * Returns -1 until setCheckCertResult is called; SignatureInfo.getSignatureIDObject never sets
     * it.
     */
    public int getCheckCertResult(){
        return this.checkCertResult;
    }

    @Override
    public SignatureAppearanceInfo getSignatureAppearanceInfo() {
        return signatureAppearanceInfo;
    }

    public void setSignatureAppearanceInfo(SignatureAppearanceInfo signatureAppearanceInfo) {
        this.signatureAppearanceInfo = signatureAppearanceInfo;
    }

    /**
     * Not part of SignatureInformation and not filled by SignatureInfo.getSignatureIDObject; only
     * setPdfCustomMetadata sets it.
     */
    public PdfCustomMetaData getPdfCustomMetadata() {
		return pdfCustomMetadata;
	}

	public void setPdfCustomMetadata(PdfCustomMetaData pdfCustomMetadata) {
		this.pdfCustomMetadata = pdfCustomMetadata;
	}

    /**
     * Retrieves signature algorithm description
     * @link SignatureInfo for details on supported algorithms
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
