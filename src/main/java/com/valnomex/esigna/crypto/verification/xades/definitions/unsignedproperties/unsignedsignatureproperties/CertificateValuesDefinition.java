/*
 * Collects certificate entries of two kinds in two ordered lists, along with an id and a
 * canonicalized byte form. One list holds encapsulated X.509 values and the other holds
 * attribute/value string pairs. Callers fill the lists through the add methods and read them back
 * by index, from zero up to the matching size getter minus one. An encapsulated entry keeps each
 * certificate both as a base64 string and as raw bytes, and derives whichever form was not given
 * through its own Base64Improved helper.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.LogToolbox;

import java.util.List;
import java.util.Vector;

public class CertificateValuesDefinition
{

    private String id;

    /**
     * The constructor creates this list, so it is never null. It keeps insertion order and accepts
     * duplicates and null entries, since add does no checking.
     */
    private List<EncapsulatedX509CertificateDefinition> encapsulatedX509Certificates;

    private List<OtherCertificateDefinition> otherCertificates;

    private byte[] certificateValuesCanonicalized;

    /**
     * A single static logger shared by the index getters to report failed lookups.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(CertificateValuesDefinition.class.getName());

    // ///////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // ///////////////////////////////////////////////////////////////

    public CertificateValuesDefinition()
    {
	encapsulatedX509Certificates = new Vector<EncapsulatedX509CertificateDefinition>();
	otherCertificates = new Vector<OtherCertificateDefinition>();
    }

    // ///////////////////////////////////////////////////////////////
    // METHODS
    // ///////////////////////////////////////////////////////////////
    public String getId()
    {
	return id;
    }

    public int getEncapsulatedX509CertificatesSize()
    {
	return this.encapsulatedX509Certificates.size();
    }

    public int getOtherCertificatesSize()
    {
	return this.otherCertificates.size();
    }

    public EncapsulatedX509CertificateDefinition getEncapsulatedX509CertificateDefinition(int index)
    {
	EncapsulatedX509CertificateDefinition retService = null;
	try
	{
	    // Any failed lookup throws inside Vector.get, is logged with its stack trace and yields
	    // null. Examples are index 3 on a list of size 3, or index -1. Callers must therefore
	    // check for null rather than catch an exception.
	    retService = encapsulatedX509Certificates.get(index);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    public OtherCertificateDefinition getOtherCertificateDefinition(int index)
    {
	OtherCertificateDefinition retService = null;
	try
	{
	    // Same null-on-failure rule as the X.509 lookup: a bad index is logged and null is
	    // returned.
	    retService = otherCertificates.get(index);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    public void setId(String id)
    {
	this.id = id;
    }

    public void addEncapsulatedX509CertificateDefinition(EncapsulatedX509CertificateDefinition encapsulatedX509Cert)
    {
	this.encapsulatedX509Certificates.add(encapsulatedX509Cert);
    }

    public void addOtherCertificateDefinition(OtherCertificateDefinition otherCert)
    {
	this.otherCertificates.add(otherCert);
    }

    public void setCertificateValuesCanonicalized(byte[] certificateValuesCanonicalized)
    {
	this.certificateValuesCanonicalized = certificateValuesCanonicalized;
    }

    public byte[] getCertificateValuesCanonicalized()
    {
	return certificateValuesCanonicalized;
    }

    // ///////////////////////////////////////////////////////////////
    // AUXILIAR CLASSES
    // ///////////////////////////////////////////////////////////////
    static public class EncapsulatedX509CertificateDefinition
    {

	private String id;

	private String encoding;

	private String x509CertificateValue;

	/**
	 * Kept in step with the base64 string by whichever setter ran last.
	 */
	private byte[] x509CertificateValueBytes;

	private Base64Improved base64 = null;

	public EncapsulatedX509CertificateDefinition()
	{
	    // The constructor creates one helper for each entry, and both setters rely on it, so it is
	    // never null afterwards.
	    base64 = new Base64Improved();
	}

	public String getId()
	{
	    return id;
	}

	public String getX509CertificateValue()
	{
	    return x509CertificateValue;
	}

	public byte[] getX509CertificateValueAsbyteArray()
	{
	    return x509CertificateValueBytes;
	}

	public String getEncoding()
	{
	    return encoding;
	}

	public void setId(String id)
	{
	    this.id = id;
	}

	/**
	 * Stores the base64 text first, then fills the byte form from it, turning the string into
	 * bytes with the platform default charset before decoding. A null argument sets the text to
	 * null and then throws NullPointerException, which leaves the byte form unchanged.
	 */
	public void setX509CertificateValue(String x509CertificateValue)
	{

	    // save the base64 string
	    this.x509CertificateValue = x509CertificateValue;

	    // decode base64 string
	    x509CertificateValueBytes = base64.decode(this.x509CertificateValue.getBytes());

	}

	/**
	 * Works in the reverse direction: stores the array reference without copying, then rebuilds
	 * the text by encoding the bytes and reading the result as a String with the platform default
	 * charset.
	 */
	public void setX509CertificateValue(byte[] x509CertificateValueBytes)
	{

	    // save the byte array value
	    this.x509CertificateValueBytes = x509CertificateValueBytes;

	    // encode in base64 from bytes
	    this.x509CertificateValue = new String(base64.encodeToBase64(this.x509CertificateValueBytes));

	}

	public void setEncoding(String encoding)
	{
	    this.encoding = encoding;
	}

    }

    /**
     * A plain attribute/value pair of strings; both start null, and the setters do no checking.
     */
    static public class OtherCertificateDefinition
    {

	private String attribute;

	private String value;

	public String getAttribute()
	{
	    return attribute;
	}

	public String getValue()
	{
	    return value;
	}

	public void setAttribute(String attribute)
	{
	    this.attribute = attribute;
	}

	public void setValue(String value)
	{
	    this.value = value;
	}

    }
}
