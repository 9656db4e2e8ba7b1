/*
 * Contract for a named object that can be enabled, written to an output stream, labelled directly
 * or by key lookup, validated and queried for warnings; getDigest is deprecated.
 */
package com.valnomex.esigna.api.crypto.verify;

import java.io.OutputStream;


public interface SignatureParameters{

    public void setName(final String pName);
    
    public String getName3();
    
    public void setEnabled(final boolean pEnabled);
    
    public void writeTo(final OutputStream pOut);
    
    public String getLabel();
    
    public String lookupLabel(final String pKey);
    
    public boolean isValid();

    @Deprecated
    public byte[] getDigest();
    
    public String[] getWarnings();

}
