package com.valnomex.esigna.api.crypto.certificate;

import java.security.cert.X509Certificate;

/**
 * <p>
 * Wrapper para instanciar un certificado digital de cliente emitido por la
 * <b>Agència de Tecnologia i Certificació Electrònica</b> (ACCVCA-120).<br>
 * 
 */
public class AccvCA120CitizenClientCertificate extends GenericClientCertificate
{
	/** Certificado reconocido de ciudadano (hardware) */
	public static final String ACCV_CA120_CERT_CIUDADANO_RECONOCIDO_HARDWARE_POLICY_ID = "1.3.6.1.4.1.8149.3.6.6.0";

	/** Certificado reconocido de ciudadano (software) */
	public static final String ACCV_CA120_CERT_CIUDADANO_RECONOCIDO_SOFTWARE_POLICY_ID = "1.3.6.1.4.1.8149.3.7.5.0";

	/**
	 * Crea un nuevo certificado a partir del <code>X509Certificate</code>
	 * proporcionado.
	 * 
	 * @param fname identificador que se pasa a <code>GenericClientCertificate</code>
	 * @param cert <code>X509Certificate</code> a partir del cual se crea el
	 *            nuevo <code>GenericClientCertificate</code>.
	 */
	public AccvCA120CitizenClientCertificate(String fname, X509Certificate cert)
	{
		// This class adds no overrides. Every field is resolved by GenericClientCertificate, and
		// the two policy OID constants are all it contributes.
		super(fname, cert);
	}
}
