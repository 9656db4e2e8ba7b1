/*
 * Holds an ordered list of certificate references, along with an id attribute and a canonicalized
 * byte form. Each reference names a certificate by digest, URI, issuer name and issuer serial
 * number. References are appended with the add method and read back by index, from zero up to the
 * size getter minus one.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;

import java.util.List;
import java.util.Vector;

public class CompleteCertificateRefsDefinition
{

    private String idAttribute;

    /**
     * The constructor creates this Vector, so it is never null. It keeps insertion order and
     * accepts null entries.
     */
    private List<CertRefDefinition> certRefs;

    private byte[] completeCertificateRefsCanonicalized;

    /**
     * A static logger shared by all instances, used only when an indexed lookup fails.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(CompleteCertificateRefsDefinition.class.getName());

    // ///////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // ///////////////////////////////////////////////////////////////

    public CompleteCertificateRefsDefinition()
    {
	certRefs = new Vector<CertRefDefinition>();
    }

    // ///////////////////////////////////////////////////////////////
    // ACCESOR METHODS
    // ///////////////////////////////////////////////////////////////

    public String getIdAttribute()
    {
	return idAttribute;
    }

    public void setIdAttribute(String idAttribute)
    {
	this.idAttribute = idAttribute;
    }

    public int getcertRefsDefinitionSize()
    {
	return this.certRefs.size();
    }

    public CertRefDefinition getCertRefDefinition(int index)
    {
	CertRefDefinition retService = null;
	try
	{
	    // A bad index throws here; the exception is logged with its trace and null is returned.
	    // For example, index 0 on an empty list gives null, not an exception.
	    retService = certRefs.get(index);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    public void addCertRefDefinition(CertRefDefinition certRef)
    {
	this.certRefs.add(certRef);
    }

    public void setCompleteCertificateRefsCanonicalized(byte[] completeCertificateRefsCanonicalized)
    {
	this.completeCertificateRefsCanonicalized = completeCertificateRefsCanonicalized;
    }

    public byte[] getCompleteCertificateRefsCanonicalized()
    {
	// Returns the same array reference that was stored, or null if it was never set.
	return this.completeCertificateRefsCanonicalized;
    }

    // ///////////////////////////////////////////////////////////////
    // AUXILIAR CLASSES
    // ///////////////////////////////////////////////////////////////

    static public class CertRefDefinition
    {

	/**
	 * All fields start null, and the setters store values as given with no checks.
	 */
	private DigestDefinition digest;

	private String uri;

	private String x509IssuerName;

	private String x509IssuerSerialNumber;

	public DigestDefinition getDigest()
	{
	    return digest;
	}

	public String getUri()
	{
	    return uri;
	}

	public String getX509IssuerName()
	{
	    return x509IssuerName;
	}

	public String getX509IssuerSerialNumber()
	{
	    return x509IssuerSerialNumber;
	}

	public void setDigest(DigestDefinition digest)
	{
	    this.digest = digest;
	}

	public void setUri(String uri)
	{
	    this.uri = uri;
	}

	public void setX509IssuerName(String x509IssuerName)
	{
	    this.x509IssuerName = x509IssuerName;
	}

	public void setX509IssuerSerialNumber(String x509IssuerSerialNumber)
	{
	    this.x509IssuerSerialNumber = x509IssuerSerialNumber;
	}

    }

}
