/*
 * Collects revocation values in three ordered lists, along with an id and a canonicalized byte
 * form. The lists hold CRL values, OCSP values and other values, and each entry is an id/value
 * string pair. Entries are appended through typed add methods and read back by position, from zero
 * up to the matching size getter minus one. The lists are raw Vectors, so each typed getter casts
 * its element back to the type that its add method accepted.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.Vector;

public class RevocationValuesDefinition
{
    /**
     * The constructor creates all three lists empty, so every size getter returns 0 before any
     * add.
     */
    private Vector crlValues;

    private Vector ocspValues;

    private Vector otherValues;

    /**
     * A static logger shared by the three positional getters.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(RevocationValuesDefinition.class.getName());

    private byte[] revocationValuesCanonicalized;

    private String id;

    public RevocationValuesDefinition()
    {
	crlValues = new Vector();
	ocspValues = new Vector();
	otherValues = new Vector();
    }

    // ///////////////////////////////////////////////////////////////
    // SIZE METHODS
    // ///////////////////////////////////////////////////////////////
    public int getCRLValuesSize()
    {
	return crlValues.size();
    }

    public int getOCSPValuesSize()
    {
	return ocspValues.size();
    }

    public int getOtherValuesSize()
    {
	return otherValues.size();
    }

    // ///////////////////////////////////////////////////////////////
    // GET METHODS
    // ///////////////////////////////////////////////////////////////
    public EncapsulatedCRLValueDefinition getEncapsulatedCRLValueDefinition(int position)
    {
	EncapsulatedCRLValueDefinition retService = null;
	try
	{
	    // Only the typed add method fills this list, so the cast holds. A bad position, such as 0
	    // on an empty list, throws, is logged and gives null.
	    retService = (EncapsulatedCRLValueDefinition) this.crlValues.get(position);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    public EncapsulatedOCSPValueDefinition getEncapsulatedOCSPValueDefinition(int position)
    {
	EncapsulatedOCSPValueDefinition retService = null;
	try
	{
	    // Same rule as the CRL getter: a bad position is logged and yields null.
	    retService = (EncapsulatedOCSPValueDefinition) this.ocspValues.get(position);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    public OtherValueDefinition getOtherValueDefinition(int position)
    {
	OtherValueDefinition retService = null;
	try
	{
	    // Same rule again; callers must check for null rather than expect an exception.
	    retService = (OtherValueDefinition) this.otherValues.get(position);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    // ///////////////////////////////////////////////////////////////
    // ADD METHODS
    // ///////////////////////////////////////////////////////////////
    public void addEncapsulatedCRLValueDefinition(EncapsulatedCRLValueDefinition revValue)
    {
	this.crlValues.add(revValue);
    }

    public void addEncapsulatedOCSPValueDefinition(EncapsulatedOCSPValueDefinition revValue)
    {
	this.ocspValues.add(revValue);
    }

    public void addOtherValueDefinition(OtherValueDefinition revValue)
    {
	this.otherValues.add(revValue);
    }

    // ///////////////////////////////////////////////////////////////
    // SET METHODS
    // ///////////////////////////////////////////////////////////////
    public void setRevocationValuesCanonicalized(byte[] revokationValuesCanonicalized)
    {
	// Stores the array reference as given, with no copy.
	this.revocationValuesCanonicalized = revokationValuesCanonicalized;
    }

    public byte[] getRevocationValuesCanonicalized()
    {
	return this.revocationValuesCanonicalized;
    }

    public String getId()
    {
	return id;
    }

    public void setId(String id)
    {
	this.id = id;
    }

    // ///////////////////////////////////////////////////////////////
    // AUXILIAR CLASSES
    // ///////////////////////////////////////////////////////////////
    static public class EncapsulatedCRLValueDefinition
    {
	/**
	 * The three nested holders share the same two unchecked string fields and accessors. Values
	 * stay as strings, and none are decoded here.
	 */
	private String id;
	private String value;

	public String getId()
	{
	    return id;
	}

	public String getValue()
	{
	    return value;
	}

	public void setId(String id)
	{
	    this.id = id;
	}

	public void setValue(String value)
	{
	    this.value = value;
	}
    }

    static public class EncapsulatedOCSPValueDefinition
    {
	private String id;
	private String value;

	public String getId()
	{
	    return id;
	}

	public String getValue()
	{
	    return value;
	}

	public void setId(String id)
	{
	    this.id = id;
	}

	public void setValue(String value)
	{
	    this.value = value;
	}
    }

    static public class OtherValueDefinition
    {
	private String id;
	private String value;

	public String getId()
	{
	    return id;
	}

	public String getValue()
	{
	    return value;
	}

	public void setId(String id)
	{
	    this.id = id;
	}

	public void setValue(String value)
	{
	    this.value = value;
	}
    }
}
