/*
 * Pairs a time-stamp definition with its canonicalized byte array. Both are supplied by the caller
 * and returned unchanged by the getters.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;

public class SignatureTimeStampDefinition
{
    private TimeStampDefinition timeStamp;
    /**
     * Filled only by setCanonicalizedSignatureTimeStamp, which stores the caller's array reference
     * without copying; the getter returns null until that call.
     */
    private byte[] canonicalizedSignatureTimeStamp;

    // ///////////////////////////////////////////////////////////////
    // METHODS
    // ///////////////////////////////////////////////////////////////
    public TimeStampDefinition getTimeStamp()
    {
	return timeStamp;
    }

    public void setTimeStamp(TimeStampDefinition timeStamp)
    {
	this.timeStamp = timeStamp;
    }

    public byte[] getCanonicalizedSignatureTimeStamp()
    {
	return canonicalizedSignatureTimeStamp;
    }

    public void setCanonicalizedSignatureTimeStamp(byte[] timestampCanonicalized)
    {
	this.canonicalizedSignatureTimeStamp = timestampCanonicalized;
    }
}
