/*
 * Read-only view of a verified signature: signer details, certificate data and verification status
 * codes. SignatureInfo implements it by reading from the signer's certificate, while SignatureID
 * returns values stored through its setters. SignatureInfo.getSignatureIDObject copies one view
 * into the other.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

public interface SignatureInformation {

    public String getB64SignatureImage();

    public String getCity();

    public String getCountryName();

    public String getStateOrProvince();

    public String getPostalCode();

    public String getCA();

    public String getNameSigner();

    public String getSignerDepartment();

    public String getSignerEmail();

    public Date getSigningTime();

    public String getCommitment();

    public String getSignerOrganization();

    public String getSignerTitle();

    /**
     * Index 0 holds the not-before date and index 1 the not-after date.
     */
    public Date[] getCertValidityPeriod();

    /**
     * The status getters share codes: 1 means OK, 0 failed, 2 unknown and 3 error. For
     * getRevocado, 1 means not revoked and 0 revoked.
     */
    public int getConfianza();

    public int getIntegridad();

    public int getResfinal();

    public int getRevocado();

    public int getValido();

    public String getSignature();

    public String getCanonicalizedSignature();

    public String getDigest();

    public String getDigestAlgorithm();

    /**
     * SignatureInfo always returns null here, while SignatureID returns its stored timestamp.
     */
    public SignatureID getTimeStamp();

    public byte[] getSignatureTimestamp();

    public byte[] getSigAndRefsTimeStamp();

    /**
     * SignatureID parses this certificate from its stored certificate string; SignatureInfo
     * returns the certificate it holds.
     */
    public X509Certificate getCertificate();

    public ArrayList getRevocationValues();

    public String getRevocationMethod();

    public CertificateStatusResponse getCertResponse();

    public String getSignatureFormat();

    public boolean isAdvancedSignature();

    public String getAdvancedProfile();

    public String getRevocationValuesSource();

    public int getVerificationDateValidity();

    public String getVerificationResultMessage();

    public String[] getClaimedRoles();

    public byte[] getCertifiedRole();

    public String getSignatureHash();

    public abstract SignatureAppearanceInfo getSignatureAppearanceInfo();

    /**
     * Retrieves signature algorithm description
     * @return signatureAlgorithm String with algorithm description
     */
    String getSignatureAlgorithm();
}
