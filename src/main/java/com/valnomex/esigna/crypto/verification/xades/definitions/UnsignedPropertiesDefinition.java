/*
 * Holds the parsed contents of an UnsignedProperties element: its Id and two groups of unsigned
 * properties. There is no constructor, so every field is null until its setter is called.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions;

import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.UnsignedDataObjectPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.UnsignedSignaturePropertiesDefinition;

/**
 * PROPOSITO: Esta clase sirve para recuperar el <UnsignedProperties> de un xml firmado.
 * 
 */
public class UnsignedPropertiesDefinition {

    private String id;

    /**
     * Null on a fresh object, including the empty instance that QualifyingPropertiesDefinition
     * creates in its constructor, so callers should check it before use.
     */
    private UnsignedSignaturePropertiesDefinition unsignedSignatureProperties;

    /**
     * Also null until set; nothing here requires either group to be present.
     */
    private UnsignedDataObjectPropertiesDefinition unsignedDataObjectProperties;

    // {{{ getUnsignedDataObjectProperties
    public UnsignedDataObjectPropertiesDefinition getUnsignedDataObjectProperties() {
        return unsignedDataObjectProperties;
    }

    // }}}
    // {{{ getUnsignedSignatureProperties
    public UnsignedSignaturePropertiesDefinition getUnsignedSignatureProperties() {
        return unsignedSignatureProperties;
    }

    // }}}
    // {{{ getId
    public String getId() {
        return id;
    }

    // }}}

    // {{{ setId
    public void setId(String id) {
        this.id = id;
    }

    // }}}
    // {{{ setUnsignedDataObjectProperties
    public void setUnsignedDataObjectProperties(UnsignedDataObjectPropertiesDefinition unsignedDataObjectProperties) {
        // Stores the reference as given and accepts null.
        this.unsignedDataObjectProperties = unsignedDataObjectProperties;
    }

    // }}}
    // {{{ setUnsignedSignatureProperties
    public void setUnsignedSignatureProperties(UnsignedSignaturePropertiesDefinition unsignedSignatureProperties) {
        this.unsignedSignatureProperties = unsignedSignatureProperties;
    }

    // }}}

}
