/*
 * Holds the parsed contents of a SignedProperties element: its Id, the signature-level and
 * data-object-level property groups, and the state of a digest check. The digest computed by the
 * caller arrives as bytes and is kept as Base64 text. The digest from the reference is kept as the
 * String given. The verify flag is set separately, and nothing in this class compares the two
 * digests or derives the flag from them.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions;

import com.valnomex.esigna.api.util.Base64Util;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedDataObjectPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.SignedSignaturePropertiesDefinition;

/**
 * PROPOSITO: Esta clase sirve para recuperar el <SignedProperties> de un xml firmado.
 * 
 */
public class SignedPropertiesDefinition {

    private String id;

    /**
     * Null until set; unlike QualifyingPropertiesDefinition, this class creates no default groups.
     */
    private SignedSignaturePropertiesDefinition signedSignatureProperties;

    private SignedDataObjectPropertiesDefinition signedDataObjectProperties;
    
    /**
     * Null until setDigest is called; only the encoded text is kept, not the byte array.
     */
    private String calculatedDigest;
    
    private String referenceDigest;
    
    /**
     * Defaults to false, so an instance whose flag was never set reads as not verified.
     */
    private boolean verify;

    // {{{ getSignedDataObjectPropertiesDefinition
    public SignedDataObjectPropertiesDefinition getSignedDataObjectPropertiesDefinition() {
        return signedDataObjectProperties;
    }

    // }}}
    // {{{ getSignedSignaturePropertiesDefinition
    public SignedSignaturePropertiesDefinition getSignedSignaturePropertiesDefinition() {
        return signedSignatureProperties;
    }

    // }}}
    // {{{ setSignedDataObjectPropertiesDefinition
    public void setSignedDataObjectPropertiesDefinition(SignedDataObjectPropertiesDefinition signedDataObjectProperties) {
        this.signedDataObjectProperties = signedDataObjectProperties;
    }

    // }}}
    // {{{ setSignedSignaturePropertiesDefinition
    public void setSignedSignaturePropertiesDefinition(SignedSignaturePropertiesDefinition signedSignatureProperties) {
        this.signedSignatureProperties = signedSignatureProperties;
    }

    // }}}
    // {{{ setId
    public void setId(String id) {
        this.id = id;
    }

    // }}}
    // {{{ getId
    public String getId() {
        return id;
    }

    // }}}

    //{{{ getCalculatedDigest
    public String getCalculatedDigest() {
        return calculatedDigest;
    }
    
    // }}}
    //{{{ getReferenceDigest
    public String getReferenceDigest() {
        return referenceDigest;
    }
    
    // }}}
    //{{{ setDigest
    public void setDigest(byte[] digest) {
        // Encodes the bytes to text so that the result can be compared as a String with
        // referenceDigest.
        this.calculatedDigest = Base64Util.encodeBytes(digest);
    }
    
    // }}}
    //{{{ setReferenceDigest
    public void setReferenceDigest(String referenceDigest) {
        this.referenceDigest = referenceDigest;
    }
    
    // }}}
    
    //{{{ isVerify
    public boolean isVerify() {
        return verify;
    }
    
    // }}}
    //{{{ setVerify
    public void setVerify(boolean verify) {
        // The caller decides this value; setting it has no effect on the stored digests.
        this.verify = verify;
    }
    
    // }}}

}
