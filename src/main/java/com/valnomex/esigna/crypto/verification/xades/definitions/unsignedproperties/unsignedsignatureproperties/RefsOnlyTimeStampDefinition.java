/*
 * Pairs a time-stamp definition with a canonicalized byte array. Both are set by the caller and
 * returned unchanged by the getters.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;

public class RefsOnlyTimeStampDefinition
{

    private TimeStampDefinition timeStamp;

    /**
     * Stored by reference without copying; null until set.
     */
    private byte[] refsOnlyTimeStampCanonicalized;

    public TimeStampDefinition getTimeStamp()
    {
	return timeStamp;
    }

    public void setTimeStamp(TimeStampDefinition timeStamp)
    {
	this.timeStamp = timeStamp;
    }

    public byte[] getRefsOnlyTimeStampCanonicalized()
    {
	return refsOnlyTimeStampCanonicalized;
    }

    public void setRefsOnlyTimeStampCanonicalized(byte[] refsOnlyTimeStampCanonicalized)
    {
	this.refsOnlyTimeStampCanonicalized = refsOnlyTimeStampCanonicalized;
    }

}
