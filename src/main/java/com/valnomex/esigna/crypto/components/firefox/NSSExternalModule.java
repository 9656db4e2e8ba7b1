package com.valnomex.esigna.crypto.components.firefox;

/**
 * This object represents an external PKCS#11 Token for NSS configuration
 *
 */
public class NSSExternalModule
{

	/**
	 * Fields are final and set only in the constructor, so an instance never changes after
	 * creation.
	 */
	public final String lib;
	public final String description;
	public final int index;

	/**
	 * NSSExternalModule constructor
	 *
	 * @param lib PKCS#11 library path
	 * @param description Module name
	 * @param index NSS slot on which perform the signatures
	 */
	public NSSExternalModule(String lib, String description, int index)
	{
		this.lib = lib;
		this.description = description;
		this.index = index;
	}

	public String getLib()
	{
		return lib;
	}

	public String getDescription()
	{
		return description;
	}

	public int getIndex()
	{
		return index;
	}

	@Override
	public String toString()
	{
		return description + " (EXTERNAL, " + lib + ", slot " + index + ")";
	}

}
