/*
 * Pairs a time-stamp definition with a canonicalized byte array. Both are supplied by the caller
 * and returned unchanged by the getters.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;

public class SigAndRefsTimeStampDefinition
{

    private TimeStampDefinition timeStamp;

    /**
     * Held by reference, so later changes by the caller to the array show through; null until set.
     */
    private byte[] sigAndRefsTimeStampCanonicalized;

    public TimeStampDefinition getTimeStamp()
    {
	return timeStamp;
    }

    public void setTimeStamp(TimeStampDefinition timeStamp)
    {
	this.timeStamp = timeStamp;
    }

    public void setSigAndRefsTimeStampCanonicalized(byte[] sigAndRefsTimeStampCanonicalized)
    {
	this.sigAndRefsTimeStampCanonicalized = sigAndRefsTimeStampCanonicalized;
    }

    public byte[] getSigAndRefsTimeStampCanonicalized()
    {
	return sigAndRefsTimeStampCanonicalized;
    }

}
