/*
 * Groups the signed and unsigned property definitions with a VerificationInfoInt that carries the
 * verification results. All three fields start null and are only stored and returned, with no link
 * kept between them.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions;

import com.valnomex.esigna.crypto.verification.xades.VerificationInfoInt;

/**
 * PROPOSITO: Esta clase sirve para recuperar los nodos <SignedProperties> y <UnsignedProperties> de un archivo xml
 * firmado.
 * 
 */
public class XadesDefinition {

    private UnsignedPropertiesDefinition unsignedProperties;

    private SignedPropertiesDefinition signedProperties;

    /**
     * Null until setInfo is called; this class never fills it.
     */
    private VerificationInfoInt info;

    // {{{ getSignedProperties
    public SignedPropertiesDefinition getSignedProperties() {
        return signedProperties;
    }

    // }}}
    // {{{ getUnsignedProperties
    public UnsignedPropertiesDefinition getUnsignedProperties() {
        return unsignedProperties;
    }

    // }}}
    // {{{ getInfo
    public VerificationInfoInt getInfo() {
        return info;
    }

    // }}}

    // {{{ setSignedProperties
    public void setSignedProperties(SignedPropertiesDefinition signedProperties) {
        // Replaces the reference without checks; passing null is accepted.
        this.signedProperties = signedProperties;
    }

    // }}}
    // {{{ setUnsignedProperties
    public void setUnsignedProperties(UnsignedPropertiesDefinition unsignedProperties) {
        this.unsignedProperties = unsignedProperties;
    }

    // }}}
    // {{{ setInfo
    public void setInfo(VerificationInfoInt info) {
        this.info = info;
    }

    // }}}
}
