/*
 * Reads an organ-seal certificate whose identity fields are stored as attributes of the subject
 * directory name, each keyed by one of the static OIDs below. Each field reader fetches the value
 * list for its OID and returns the first entry, or "" when the list is null or empty or the lookup
 * throws. Errors are logged, not rethrown. getFullName combines getName2 and getSurnames, both
 * built on the private readers, and falls back to the person-name attribute. The type key is
 * supplied by the caller.
 */
package com.valnomex.esigna.api.crypto.certificate;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import com.valnomex.esigna.api.util.EsignaLogger;

public class OrganSealHardwareCertificate extends CertificateInfo
{
	/**
	 * Attribute OIDs looked up in the subject directory name; only the first value found under
	 * each is used.
	 */
	private static ASN1ObjectIdentifier companyOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.2");
	private static ASN1ObjectIdentifier cifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.3");
	private static ASN1ObjectIdentifier nifOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.4");
	private static ASN1ObjectIdentifier personNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.5");
	private static ASN1ObjectIdentifier givenNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.6");
	private static ASN1ObjectIdentifier surname1Oid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.7");
	private static ASN1ObjectIdentifier surname2Oid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.8");
	private static ASN1ObjectIdentifier subjectUnitOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.10");
	private static ASN1ObjectIdentifier commonNameOid = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.11");
	/**
	 * The constructor always overwrites this initializer, so getType returns whatever
	 * certificateType was passed, null included.
	 */
	private String type = "accv_sello_organo_hw";

	/**
	 * Logger
	 */
	private static final EsignaLogger log = EsignaLogger.getLogger2(OrganSealHardwareCertificate.class.getName());

	public OrganSealHardwareCertificate(com.valnomex.esigna.crypto.cert.CertificateInfo certificate, String certificateType, String attributeName)
	{
		super(certificate);

		type = certificateType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getType()
	 */
	@Override
	public final String getType()
	{
		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getFullName()
	 */
	@Override
	public final String getFullName()
	{
		String fullName = "";
		Vector<String> nameVector = null;

		try
		{
			if (certificate.isValidCertificate())
			{
				// Name and surnames are joined with one space, so two empty parts yield " ", which
				// the blank test below treats as missing.
				fullName = getName2().concat(" ").concat(getSurnames());
			}

			// Reached with "" when the certificate is not valid. If the person-name attribute is
			// also absent, the result stays empty.
			if (fullName == null || fullName.trim().equals(""))
			{
				nameVector = certificate.getDirectoryName().getValues(personNameOid);

				if (nameVector != null && nameVector.size() > 0)
				{
					fullName = nameVector.get(0);
				}
			}
		}
		catch (Exception e)
		{
			log.error2("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
		}

		return fullName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getName2()
	 */
	@Override
	public final String getName2()
	{
		String name = "";
		// readGivenName handles its own exceptions, so this returns "" rather than throwing when
		// the given-name attribute is missing.
		name = this.readGivenName();
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getSurnames()
	 */
	@Override
	public final String getSurnames()
	{
		String surname = "";
		try
		{
			surname = this.readSurnames();
		}
		catch (Exception e)
		{
			log.error2("[getSubjectSurname] Error recuperando apellidos.", e);
		}

		return surname;
	}

	/**
	 * Returns the first given-name attribute value, or "" when the attribute is absent or the
	 * lookup fails.
	 */
	private String readGivenName()
	{
		String givenName = "";
		Vector<String> nameVector = null;

		try
		{
			nameVector = certificate.getDirectoryName().getValues(givenNameOid);
			if (nameVector != null && nameVector.size() > 0)
			{
				givenName = nameVector.get(0);
			}
		}
		catch (Exception e)
		{
			log.error2("[getName] Error recuperando nombre.", e);
		}

		return givenName;
	}

	/**
	 * Joins the first values of the two surname attributes with a space. "A" and "B" give "A B",
	 * only the first gives "A", and only the second gives " B" with a leading space.
	 */
	private String readSurnames()
	{
		String surnames = "";
		Vector<String> nameVector = null;
		Vector<String> surname2Vector = null;

		try
		{
			nameVector = this.certificate.getDirectoryName().getValues(surname1Oid);

			if (nameVector != null && nameVector.size() > 0)
			{
				surnames = nameVector.get(0);
			}

			// The second surname is read even when the first is missing. An exception here still
			// keeps any first surname already assigned.
			surname2Vector = this.certificate.getDirectoryName().getValues(surname2Oid);

			if (surname2Vector != null && surname2Vector.size() > 0)
			{
				String surname2 = surname2Vector.get(0);
				surnames = surnames.concat(" ").concat(surname2);
			}
		}
		catch (Exception e)
		{
			log.error2("[getSurNames] Error recuperando apellidos.", e);
		}

		return surnames;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getCompanyName()
	 */
	@Override
	public final String getCompanyName()
	{
		String orgName = "";
		Vector<String> nameVector = null;
		try
		{
			// Follows the same first-value pattern as the other readers; the result is "" rather
			// than null when nothing is found.
			nameVector = certificate.getDirectoryName().getValues(companyOid);
			if (nameVector != null && nameVector.size() > 0)
			{
				orgName = nameVector.get(0);
			}
		}
		catch (Exception e)
		{
			log.error2("[getSubscriberCompanyName] Error recuperando el nombre de la compañia.", e);
		}
		finally
		{
			nameVector = null;
		}
		return orgName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getAlternativeId()
	 */
	@Override
	public final String getAlternativeId()
	{
		String altId = "";
		Vector<String> nameVector = null;
		try
		{
			// The alternative id is the value stored under commonNameOid, not the certificate's
			// own CN.
			nameVector = certificate.getDirectoryName().getValues(commonNameOid);

			if (nameVector != null && nameVector.size() > 0)
			{
				altId = nameVector.get(0);
			}
		}
		catch (Exception e)
		{
			log.error2("[getName] Error recuperando nombre.", e);
		}

		return altId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getOrganizationUnit()
	 */
	@Override
	public final String getOrganizationUnit()
	{
		String orgid = "";
		Vector<String> nameVector = null;
		try
		{
			nameVector = certificate.getDirectoryName().getValues(subjectUnitOid);
			if (nameVector != null && nameVector.size() > 0)
			{
				orgid = nameVector.get(0);
			}
		}
		catch (Exception e)
		{
			log.error2("[getName] Error recuperando nombre.", e);
		}

		return orgid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getCif()
	 */
	@Override
	public final String getCif()
	{
		String cifNumber = "";
		Vector<String> cifVector = null;
		try
		{
			// CIF and NIF use the same lookup, and each returns "" when its attribute is absent or
			// the read fails.
			cifVector = certificate.getDirectoryName().getValues(cifOid);
			if (cifVector != null && cifVector.size() > 0)
			{
				cifNumber = cifVector.get(0);
			}
		}
		catch (Exception e)
		{
			log.error2("[getCIF] Error recuperando Cif de la organización.", e);
		}
		finally
		{
			cifVector = null;
		}
		return cifNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valnomex.esigna.api.crypto.certificate.CertificateInfo#getNif()
	 */
	@Override
	public final String getNif()
	{
		String nifNumber = "";
		Vector<String> nifVector = null;
		try
		{
			nifVector = certificate.getDirectoryName().getValues(nifOid);
			if (nifVector != null && nifVector.size() > 0)
			{
				nifNumber = nifVector.get(0);
			}
		}
		catch (Exception e)
		{
			log.error2("[getNIF] Error recuperando Nif.", e);
		}
		finally
		{
			nifVector = null;
		}
		return nifNumber;
	}
}
