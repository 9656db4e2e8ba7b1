/*
 * Holds the same data as QualifyingPropertiesDefinition, with the same methods and behavior and
 * only a different field order. The two are still separate types, so a value of one cannot be
 * assigned where the other is expected. All setters store their arguments unchecked.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions;

/**
 * PROPOSITO: Esta clase sirve para almacenar <QualifyingProperties/>.
 * 
 */
public class QualifyngPropertiesDefinition {

    private String id;

    private String target;

    /**
     * Null until setNamespaces is called; no row or column sizes are checked.
     */
    private String[][] namespaces;
    
    private SignedPropertiesDefinition signedProperties;
    
    private UnsignedPropertiesDefinition unsignedProperties;
    
    

    // {{{ Constructor
    
    public QualifyngPropertiesDefinition() {
        // The groups are created empty here, so getSignedProperties and getUnsignedProperties
        // return non-null on a new object unless a setter later replaces them.
        signedProperties = new SignedPropertiesDefinition();
        unsignedProperties = new UnsignedPropertiesDefinition();
    }
    
    // }}}
    
    
    // {{{ setId
    public void setId(String id) {
        this.id = id;
    }

    // }}}
    // {{{ setTarget
    public void setTarget(String target) {
        this.target = target;
    }

    // }}}
    // {{{ setSignedProperties
    public void setSignedProperties(SignedPropertiesDefinition signedProperties) {
        this.signedProperties = signedProperties;
    }

    // }}}
    // {{{ setUnsignedProperties
    public void setUnsignedProperties(UnsignedPropertiesDefinition unsignedProperties) {
        this.unsignedProperties = unsignedProperties;
    }

    // }}}
    
    // {{{ getId
    public String getId() {
        return id;
    }

    // }}}
    // {{{ getTarget
    public String getTarget() {
        return target;
    }

    // }}}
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

    // {{{ setNamespaces
    public void setNamespaces(String[][] namespaces) {
        // Stores the array reference itself, so any change the caller makes to the array
        // afterwards is visible here.
        this.namespaces = namespaces;
    }
    
    // }}}
    // {{{ getNamespaces
    public String[][] getNamespaces() {
        return namespaces;
    }
    
    // }}}
}
