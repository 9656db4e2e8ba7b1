/*
 * Parses NIF and CIF out of subject fields with EtsiPersonIdentifierUtils.getPersonId: NIF comes
 * from the subject serial number and CIF from the organization identifier. Both getters log any
 * exception and return null instead of throwing.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

public class CamerfirmaRepresentacionAdminPub extends GenericClientCertificate
{

	public static String CAM_REP_ADMIN_PUB_POLICY_ID_QSCD = "1.3.6.1.4.1.17326.10.16.1.3.2.1";
	public static String CAM_REP_ADMIN_PUB_POLICY_ID = "1.3.6.1.4.1.17326.10.16.1.3.2.2";
	
	private static final LogToolbox logger = LogToolbox.createLogInstance(CamerfirmaRepresentacionAdminPub.class.getName());
	
	public CamerfirmaRepresentacionAdminPub(String type, X509Certificate cert)
	{
		super(type, cert);
		
	}
	
	@Override
	public String getNIF()
	{
		// Stays null when reading or parsing fails, so callers must handle null here rather than
		// an empty string.
		String nif = null;
		try {
			
			String s = getSubjectSerialNumber();
			nif = EtsiPersonIdentifierUtils.getPersonId(s);
		} catch (Exception e)
		{
			logger.errorWithTrace("Error al obtener el NIF" , e);
			
		}
		
		return nif;
	}
	
	@Override
	public String getCIF()
	{
		String cif = null;
		try {
			String s = getOrganizationIdentifier();
			cif = EtsiPersonIdentifierUtils.getPersonId(s);
		} catch (Exception e)
		{
			logger.errorWithTrace("Error al obtener el CIF" , e);
			
		}
		
		return cif;
	}
	
	@Override
	public String getSubscriberOrganizationUnit() {
		return getSubjectOrganization();
	}
}
