/*
 * Holds the revocation references of a signature in three ordered lists, along with an id
 * attribute and a canonicalized byte form. The lists hold CRL references, OCSP references and
 * other references. Each list is filled by its own add method and read back by position, from zero
 * up to its size getter minus one. CRL entries carry a digest, URI, issuer, issue time and number.
 * OCSP entries carry a digest, URI, responder name, responder key and production time. The
 * other-reference type has no fields.
 */
package com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class CompleteRevocationRefsDefinition
{
    private String idAttribute;
    private List<CRLRefDefinition> crlRefs;
    private List<OCSPRefDefinition> ocspRefs;
    /**
     * An untyped Vector. Its add method admits only OtherRefDefinition values, which lets the
     * getter cast each element back.
     */
    private Vector otherRefs;
    private byte[] completeRevocationRefsCanonicalized;

    /**
     * A static logger shared by the three positional getters.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(CompleteRevocationRefsDefinition.class.getName());

    // ///////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    // ///////////////////////////////////////////////////////////////
    public CompleteRevocationRefsDefinition()
    {
	crlRefs = new Vector<CRLRefDefinition>();
	ocspRefs = new Vector<OCSPRefDefinition>();
	otherRefs = new Vector();
    }

    // ///////////////////////////////////////////////////////////////
    // METHODS
    // ///////////////////////////////////////////////////////////////
    public void setIdAttribute(String idAttribute)
    {
	this.idAttribute = idAttribute;
    }

    public String getIdAttribute()
    {
	return idAttribute;
    }

    public void addCRLReference(CRLRefDefinition reference)
    {
	crlRefs.add(reference);
    }

    public void addOCSPReference(OCSPRefDefinition reference)
    {
	ocspRefs.add(reference);
    }

    public void addOtherReference(OtherRefDefinition reference)
    {
	otherRefs.add(reference);
    }

    public CRLRefDefinition getCRLReference(int position)
    {
	CRLRefDefinition retService = null;
	try
	{
	    // A bad position, such as 2 on a list of size 2 or -1, throws in Vector.get. The exception
	    // is logged with its trace and null is returned, so callers must check for null.
	    retService = crlRefs.get(position);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    public OCSPRefDefinition getOCSPReference(int position)
    {
	OCSPRefDefinition retService = null;
	try
	{
	    // Same rule as the CRL getter: a failed lookup is logged and null is returned.
	    retService = ocspRefs.get(position);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    public int getCRLRefsSize()
    {
	return crlRefs.size();
    }

    public int getOCSPRefsSize()
    {
	return ocspRefs.size();
    }

    public int getOtherRefsSize()
    {
	return otherRefs.size();
    }

    public OtherRefDefinition getOtherReference(int position)
    {
	OtherRefDefinition retService = null;
	try
	{
	    // The cast cannot fail for elements added through addOtherReference, so in practice only a
	    // bad position reaches the catch and yields null.
	    retService = (OtherRefDefinition) otherRefs.get(position);
	}
	catch (Exception ex)
	{
	    log.errorWithTrace("", ex);

	}

	return retService;
    }

    public byte[] getCompleteRevocationRefsCanonicalized()
    {
	// Returns the stored array reference without copying; null until set.
	return this.completeRevocationRefsCanonicalized;
    }

    public void setCompleteRevocationRefsCanonicalized(byte[] completeRevocationRefsCanonicalized)
    {
	this.completeRevocationRefsCanonicalized = completeRevocationRefsCanonicalized;
    }

    // ///////////////////////////////////////////////////////////////
    // AUXILLIAR CLASSES
    // ///////////////////////////////////////////////////////////////
    static public class CRLRefDefinition
    {
	private DigestDefinition digest;
	private String uri;
	private String issuer;
	/**
	 * Date is mutable and stored by reference, so if a caller later changes the object, this entry
	 * changes too.
	 */
	private Date issueTime;
	/**
	 * BigInteger lets values of any size be held without overflow.
	 */
	private BigInteger number;

	public DigestDefinition getDigest()
	{
	    return digest;
	}

	public BigInteger getNumber()
	{
	    return number;
	}

	public String getUri()
	{
	    return uri;
	}

	public String getIssuer()
	{
	    return issuer;
	}

	public Date getIssueTime()
	{
	    return issueTime;
	}

	public void setDigest(DigestDefinition digest)
	{
	    this.digest = digest;
	}

	public void setIssueTime(Date issueTime)
	{
	    this.issueTime = issueTime;
	}

	public void setIssuer(String issuer)
	{
	    this.issuer = issuer;
	}

	public void setNumber(BigInteger number)
	{
	    this.number = number;
	}

	public void setUri(String uri)
	{
	    this.uri = uri;
	}

    }

    static public class OCSPRefDefinition
    {
	private DigestDefinition digest;
	private String responderName;
	private String responderKey;
	/**
	 * Stored by reference like the CRL issue time, so later changes by the caller show through.
	 */
	private Date producedAt;

	private String uri;

	public DigestDefinition getDigest()
	{
	    return digest;
	}

	public Date getProducedAt()
	{
	    return producedAt;
	}

	public String getResponderKey()
	{
	    return responderKey;
	}

	public String getResponderName()
	{
	    return responderName;
	}

	public String getUri()
	{
	    return uri;
	}

	public void setDigest(DigestDefinition digest)
	{
	    this.digest = digest;
	}

	public void setProducedAt(Date producedAt)
	{
	    this.producedAt = producedAt;
	}

	public void setResponderKey(String responderKey)
	{
	    this.responderKey = responderKey;
	}

	public void setResponderName(String responderName)
	{
	    this.responderName = responderName;
	}

	public void setUri(String uri)
	{
	    this.uri = uri;
	}

    }

    /**
     * Carries no data; it serves only as the element type of the other-reference list.
     */
    static public class OtherRefDefinition
    {

    }
}
