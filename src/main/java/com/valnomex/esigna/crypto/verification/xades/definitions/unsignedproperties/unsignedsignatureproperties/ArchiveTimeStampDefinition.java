/*
 * Pairs a time-stamp definition with a byte array holding a canonicalized form. The caller sets
 * both, and the getters return them unchanged.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

import com.valnomex.esigna.crypto.verification.xades.definitions.base.TimeStampDefinition;

public class ArchiveTimeStampDefinition
{

    public ArchiveTimeStampDefinition()
    {
    }

    public TimeStampDefinition getTimeStamp()
    {
	return timeStamp;
    }

    public void setTimeStamp(TimeStampDefinition timeStamp)
    {
	this.timeStamp = timeStamp;
    }

    public byte[] getArchiveTimeStampCanonicalized()
    {
	return archiveTimeStampCanonicalized;
    }

    public void setArchiveTimeStampCanonicalized(byte[] archiveTimeStampCanonicalized)
    {
	this.archiveTimeStampCanonicalized = archiveTimeStampCanonicalized;
    }

    private TimeStampDefinition timeStamp;

    /**
     * Holds the caller's array reference as given, with no copy, so later changes to that array
     * show through the getter; null until set.
     */
    private byte[] archiveTimeStampCanonicalized;
}
