package com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SigningCertificateDefinition;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Contains the necessary information to be protected by the 
 * digital signature besides the information of the signer obtained 
 * from the signing certificate (SigningCertificate).
 * 
 */
public class SignedSignaturePropertiesDefinition {
	private String id;
	/**
	 * Kept apart from signingTimeDate. Each setter changes only its own field, so the two can
	 * disagree or one can stay null.
	 */
	private String signingTime;
	private Date signingTimeDate;
	/**
	 * Starts empty. getSigningCertificates returns this same list, so additions made through it
	 * show in getsigningCertificateSize.
	 */
	private List<SigningCertificateDefinition> signingCertificates = new Vector();
	/**
	 * The single-valued properties below stay null until their setters are called, so callers must
	 * check for null.
	 */
	private SignaturePolicyIdentifierDefinition signaturePolicyIdentifier;
	private SignatureProductionPlaceDefinition signatureProductionPlace;
	private SignerRoleDefinition signerRole;
	private static final LogToolbox logger = LogToolbox.createLogInstance(SignedSignaturePropertiesDefinition.class.getName());
	
	/**
	 * Returns the ID attribute of the signed properties.
	 * @return String containing the ID attribute of the signed properties.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns the SignaturePolicyIdentifierDefinition object which 
	 * contains the necessary information regarding the signature 
	 * policy whose observance is claimed by the signer while creating 
	 * the signature.
	 * @return the SignaturePolicyIdentifierDefinition object
	 */
	public SignaturePolicyIdentifierDefinition getSignaturePolicyIdentifier() {
		return signaturePolicyIdentifier;
	}
	
	/**
	 * Returns the  SignatureProductionPlaceDefinition object which 
	 * gives the place where the signature has been produced.
	 * @return the  SignatureProductionPlaceDefinition object
	 */
	public SignatureProductionPlaceDefinition getSignatureProductionPlace() {
		return signatureProductionPlace;
	}
	

	/**
	 * Returns the signerRole object which gives information about 
	 * claimed or certified role(s) assumed by the signer.
	 * @return the signerRole object
	 */
	public SignerRoleDefinition getSignerRole() {
		return signerRole;
	}
	
	/**
	 * Returns a list of SigningCertificateDefinition object elements.
	 * @return a list of SigningCertificateDefinition object elements.
	 */
	public List<SigningCertificateDefinition> getSigningCertificates() {
		// Returns the live list, not a copy.
		return signingCertificates;
	}

	/**
	 * Returns the time at which the signer claims to have performed the signing process.
	 * @return the time at which the signer claims to have performed the signing process.
	 */
	public String getSigningTime() {
		return signingTime;
	}
	
	/**
	 * Sets the ID attribute of the signed properties.
	 * @param id the ID attribute of the signed properties.
	 */
	public void setId(String id){
		this.id=id;
	}
	
	/**
	 * Returns the size of the SigningCertificateDefinition element.
	 * @return the size of the SigningCertificateDefinition element
	 */
	public int getsigningCertificateSize(){
		return this.signingCertificates.size();
	}
	
	/**
	 * Returns the SigningCertificateDefinition element given the index
	 * of the array list.
	 * @param i the index of the array list
	 * @return the SigningCertificateDefinition element
	 */
	public SigningCertificateDefinition getSigningCertificateDefinition(int i){
		SigningCertificateDefinition ret=null;
		
		try{
			// An index outside 0..getsigningCertificateSize()-1 is logged and yields null instead
			// of throwing.
			ret=this.signingCertificates.get(i);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
		
		return ret;
	}
	
	/**
	 * Adds a new SigningCertificateDefinition element to the array list.
	 * @param signingCertificateDefinition the element to add
	 */
	public void addSigningCertificateDefinition(SigningCertificateDefinition signingCertificateDefinition){
		try{
			// Any exception from add is only logged; the caller gets no signal that the element
			// was not stored.
			this.signingCertificates.add(signingCertificateDefinition);
		}catch(Exception e){
			logger.errorWithTrace("", e);
		}
	}
	
	/**
	 * Sets the SignaturePolicyIdentifierDefinition object which 
	 * contains the necessary information regarding the signature 
	 * policy whose observance is claimed by the signer while creating 
	 * the signature.
	 * @param signaturePolicyIdentifier the SignaturePolicyIdentifierDefinition object
	 */
	public void setSignaturePolicyIdentifier(SignaturePolicyIdentifierDefinition signaturePolicyIdentifier){
		this.signaturePolicyIdentifier=signaturePolicyIdentifier;
	}
	
	/**
	 * Sets the SignatureProductionPlaceDefinition object which 
	 * gives the place where the signature has been produced.
	 * @param signatureProductionPlace the SignatureProductionPlaceDefinition object
	 */
	public void setSignatureProductionPlace(SignatureProductionPlaceDefinition signatureProductionPlace){
		this.signatureProductionPlace=signatureProductionPlace;
	}
	
	/**
	 * Sets the signerRole object which gives information about 
	 * claimed or certified role(s) assumed by the signer.
	 * @param signerRole the signerRole object
	 */
	public void setSignerRole(SignerRoleDefinition signerRole){
		this.signerRole=signerRole;
	}
	
	/**
	 * Sets the time at which the signer claims to have performed the signing process.
	 * @param signingTime the time at which the signer claims to have performed the signing process.
	 */
	public void setSigningTime(String signingTime){
		// Stored as given; signingTimeDate is not derived or updated from it.
		this.signingTime=signingTime;
	}

	public Date getSigningTimeDate() {
		return signingTimeDate;
	}

	public void setSigningTimeDate(Date signingTimeDate) {
		// Does not update signingTime; keep both in step if both are read.
		this.signingTimeDate = signingTimeDate;
	}
}
