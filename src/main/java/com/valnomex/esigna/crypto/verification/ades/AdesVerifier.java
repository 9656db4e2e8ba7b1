/*
 * Declares what a verifier of an advanced electronic signature must report: time-stamp tokens as
 * raw bytes, signing time, original file name and extension, commitment, revocation and
 * certificate data, version and profile names, and the outcome of policy validation with its
 * identifier, description, qualifiers and claimed roles.
 */
package com.valnomex.esigna.crypto.verification.ades;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * PROPOSITO: Esta interfaz sirve para esclarecer la estructura que deberá cumplir un verificador ades
 * 
 * DESCRIPCION
 * 
 * EJEMPLO DE USO: Esta interfaz no debe ser usada
 * 
 * 
 */
public interface AdesVerifier {
    /**
     * These three String constants name the possible outcomes of policy validation; compare them
     * with equals rather than ==.
     */
    public static final String POLICY_VALIDATED = "policy_validated";
    public static final String POLICY_NOT_VERIFIED = "policy_not_verified";
    public static final String POLICY_INCORRECT = "policy_incorrect";

    public byte[] getRefsOnlyTimeStamp();

    public byte[] getSigAndRefsTimeStamp();

    public byte[] getSignatureTimestamp();

    public Date getSigningTime();

    public String getOriginalFileName();

    public String getOriginalExtension();

    public String getCommitmentInfo();

    /**
     * The list is raw, so callers must cast each element themselves.
     */
    public ArrayList getRevocationValues();

    /**
     * Declared void despite the get prefix, so a caller gets no value back from this call.
     */
    public void getCompleteRevRefsValues();

    /**
     * Also void, so it returns nothing to the caller.
     */
    public void getCertificateValues();

    public String getVersion();

    public boolean isAdvancedSignature();

    public String getAdvancedProfile();

    public String getBaseProfile();

    public String getPolicyValidationResult();

    public String getPolicyIdentifier();

    public String getPolicyDescription();

    public List<String> getPolicyQualifiers();

    public List<String> getClaimedRoles();
}
