package com.valnomex.esigna.crypto.certificate;

import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Clase necesaria para acceder a los datos contenidos en un certificado.
 */
public class X509CertificateAttributes {

	/**
	 * RFC 1779 names standard attributes by keyword (CN, O, OU, C) and the rest as OID.n.n.n. That
	 * is why the DN constants carry the "OID." prefix, while the extension and usage OIDs below
	 * are plain dotted strings.
	 */
	public static final String OID_GIVEN_NAME = "OID.2.5.4.42";
	public static final String OID_SURNAME = "OID.2.5.4.4";
	public static final String OID_OBJECT_DESC = "OID.2.5.4.13";
	public static final String OID_SERIAL_NUMBER = "OID.2.5.4.5";
	public static final String OID_COMPANY_ID = "OID.1.3.6.1.4.1.17326.30.3";
	public static final String OID_NETSCAPE_REVOCATION_URL = "2.16.840.1.113730.1.3";
	public static final String OID_NETSCAPE_COMMENT = "2.16.840.1.113730.1.13";
	public static final String OID_NETSCAPE_CPS = "2.16.840.1.113730.1.8";
	public static final String OID_CRL_DISTRIBUTION_POINTS = "2.5.29.31";
	public static final String OID_ID_KP_SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
	public static final String OID_ID_KP_CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
	public static final String OID_ID_KP_CODE_SIGNING = "1.3.6.1.5.5.7.3.3";
	public static final String OID_ID_KP_EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
	public static final String OID_ID_KP_IPSEC_END_SYSTEM = "1.3.6.1.5.5.7.3.5";
	public static final String OID_ID_KP_IPSEC_TUNNEL = "1.3.6.1.5.5.7.3.6";
	public static final String OID_ID_KP_IPSEC_USER = "1.3.6.1.5.5.7.3.7";
	public static final String OID_ID_KP_TIME_STAMPING = "1.3.6.1.5.5.7.3.8";
	public static final String OID_ID_KP_OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";

	private static final LogToolbox log = LogToolbox.createLogInstance(X509CertificateAttributes.class.getName());

	/** Objeto con el certificado seleccionado. */
	private X509Certificate certificate;

	/** DN (Distinguished Name) del propietario del certificado. */
	private String subjectDN = "";

	/** DN (Distinguished Name) del EC emisora del certificado. */
	private String issuerDN = "";

	/** Usos permitidos del certificado. */
	private boolean[] keyUsage;

	/** Usos extendidos del certificado. */
	private List extendedKeyUsage;

	/**
	 * Leaves certificate null. Getters that test certificate then return ""; the remaining methods
	 * dereference it.
	 */
	public X509CertificateAttributes() {

		super();
	}

	public X509CertificateAttributes(final X509Certificate certificate) {

		super();

		this.certificate = certificate;

		// Both calls read this.certificate, so they must run after it is assigned. The DNs are
		// cached in RFC 1779 form, which the instance lookups parse.
		this.subjectDN = getSubjectDN();
		this.issuerDN = getIssuerDN();

		// null when the certificate has no key usage extension, in which case every key usage
		// check returns false.
		this.keyUsage = certificate.getKeyUsage();

		try {
			// A malformed extended key usage extension is only logged. extendedKeyUsage stays null
			// and every extended usage check returns false.
			this.extendedKeyUsage = this.certificate.getExtendedKeyUsage();
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("[initExtKeyUsages] Error recuperando campo de usos extendidos de un certificado.", e);
			}
		}
	}

	/**
	 * Recupera el Subject DN del certificado seleccionado.
	 * 
	 * @return String con el texto del Subject DN.
	 */
	public String getSubjectDN() {

		return this.certificate.getSubjectX500Principal().getName("RFC1779");
	}

	/**
	 * Recupera el Issuer DN del certificado seleccionado.
	 * 
	 * @return String con el texto del Issuer DN.
	 */
	public String getIssuerDN() {

		return this.certificate.getIssuerX500Principal().getName("RFC1779");
	}

	/**
	 * Recupera el serial number (identificador de serie) del certificado seleccionado.
	 * 
	 * @return String con el texto del serial number.
	 */
	public String getCertSerialNumber() {

		return this.certificate.getSerialNumber().toString();
	}

	/**
	 * Recupera la fecha "Not Before" del certificado seleccionado.
	 * 
	 * @return String con la fecha formateada
	 */
	public String isValidSince() {

		return AppFormatter.formatDatetime(this.certificate.getNotBefore(), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP);
	}

	/**
	 * Recupera la fecha "Not After" del certificado seleccionado.
	 * 
	 * @return String con la fecha formateada
	 */
	public String isValidTo() {

		return AppFormatter.formatDatetime(this.certificate.getNotAfter(), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP);
	}

	/**
	 * Consulta el uso 'Digital Signature' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Digital Signature' está permitido
	 */
	public boolean isValidForDigitalSignature() {

		// Indices follow the KeyUsage bit order: 0 digitalSignature, 1 nonRepudiation, 2
		// keyEncipherment, 3 dataEncipherment, 4 keyAgreement, 5 keyCertSign, 6 cRLSign, 7
		// encipherOnly, 8 decipherOnly.
		return (this.keyUsage != null) ? this.keyUsage[0] : false;
	}

	/**
	 * Consulta el uso 'Non Repudation' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Non Repudation' está permitido
	 */
	public boolean isValidForNonRepudation() {

		return (this.keyUsage != null) ? this.keyUsage[1] : false;
	}

	/**
	 * Consulta el uso 'Key Encipherment' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Key Encipherment' está permitido
	 */
	public boolean isValidForKeyEncipherment() {

		return (this.keyUsage != null) ? this.keyUsage[2] : false;
	}

	/**
	 * Consulta el uso 'Data Encipherment' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Data Encipherment' está permitido
	 */
	public boolean isValidForDataEncipherment() {

		return (this.keyUsage != null) ? this.keyUsage[3] : false;
	}

	/**
	 * Consulta el uso 'Key Agreement' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Key Agreement' está permitido
	 */
	public boolean isValidForKeyAgreement() {

		return (this.keyUsage != null) ? this.keyUsage[4] : false;
	}

	/**
	 * Consulta el uso 'Key Cert Sign' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Key Cert Sign' está permitido
	 */
	public boolean isValidForKeyCertSign() {

		return (this.keyUsage != null) ? this.keyUsage[5] : false;
	}

	/**
	 * Consulta el uso 'CRLSign sign' de un certificado
	 * 
	 * @return boolean indicando si el uso 'CRLSign' está permitido
	 */
	public boolean isValidForCRLSign() {

		return (this.keyUsage != null) ? this.keyUsage[6] : false;
	}

	/**
	 * Consulta el uso 'Encipher Only' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Encipher Only' está permitido
	 */
	public boolean isValidForEncipherOnly() {

		return (this.keyUsage != null) ? this.keyUsage[7] : false;
	}

	/**
	 * Consulta el uso 'Decipher Only' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Decipher Only' está permitido
	 */
	public boolean isValidForDecipherOnly() {

		return (this.keyUsage != null) ? this.keyUsage[8] : false;
	}

	/**
	 * Consulta el uso extendido 'Client Authentication' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Client Authentication' está permitido
	 */
	public boolean isValidForClientAuth() {

		// getExtendedKeyUsage returns dotted OID strings, so the list is compared against
		// constants without the "OID." prefix.
		return (this.extendedKeyUsage != null) ? this.extendedKeyUsage.contains(OID_ID_KP_CLIENT_AUTH) : false;
	}

	/**
	 * Consulta el uso extendido 'Server Authentication' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Server Authentication' está permitido
	 */
	public boolean isValidForServerAuth() {

		return (this.extendedKeyUsage != null) ? this.extendedKeyUsage.contains(OID_ID_KP_SERVER_AUTH) : false;
	}

	/**
	 * Consulta el uso extendido 'Code Signing' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Code Signing' está permitido
	 */
	public boolean isValidForCodeSigning() {

		return (this.extendedKeyUsage != null) ? this.extendedKeyUsage.contains(OID_ID_KP_CODE_SIGNING) : false;
	}

	/**
	 * Consulta el uso extendido 'Email Protection' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Email Protection' está permitido
	 */
	public boolean isValidForEmailProtection() {

		return (this.extendedKeyUsage != null) ? this.extendedKeyUsage.contains(OID_ID_KP_EMAIL_PROTECTION) : false;
	}

	/**
	 * Consulta el uso extendido 'Time Stamping' de un certificado
	 * 
	 * @return boolean indicando si el uso 'Time Stamping' está permitido
	 */
	public boolean isValidForTimeStamping() {

		return (this.extendedKeyUsage != null) ? this.extendedKeyUsage.contains(OID_ID_KP_TIME_STAMPING) : false;
	}

	/**
	 * Consulta el uso extendido 'OCSP Signing' de un certificado
	 * 
	 * @return boolean indicando si el uso 'OCSP Signing' está permitido
	 */
	public boolean isValidForOCSPSigning() {

		return (this.extendedKeyUsage != null) ? this.extendedKeyUsage.contains(OID_ID_KP_OCSP_SIGNING) : false;
	}

	/**
	 * Obtiene la clave pública de un certificado
	 * 
	 * @return String conteniendo la clave pública del certificado codificada en base64
	 */
	public String getCertPublicKey() {

		return Conversions.bytesToBase64(this.certificate.getPublicKey().getEncoded());
	}

	/**
	 * Exporta el contenido de un objeto certificado format DER a un string codificado en base64
	 * 
	 * @return String conteniendo el certificado codificado en base64
	 */
	public String exportCertBase64Encoded() {

		String res = "";
		try {
			// getEncoded can throw on an encoding failure. Callers get "" instead of an exception.
			res = Conversions.bytesToBase64(this.certificate.getEncoded());
		} catch (Exception e) {
			res = "";
		}
		return res;
	}

	/**
	 * Recupera la descripción adicional del propietario del certificado.
	 * 
	 * @return String conteniendo la descripción adicional
	 */
	public String getSubjectObjectDescription() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.subjectDN, OID_OBJECT_DESC);
		}

		return res;
	}

	/**
	 * Recupera la descripción adicional del propietario de un certificado indicado.
	 * 
	 * @param cert
	 *            Objeto certificado
	 * @return String conteniendo la descripción adicional
	 */
	public static String getSubjectObjectDescription(final X509Certificate cert) {

		String res = "";

		try {
			if (cert != null) {
				final String strDN = cert.getSubjectX500Principal().getName("RFC1779");
				res = getParameterValue(strDN, OID_OBJECT_DESC);
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return res;
	}

	/**
	 * Recupera el nombre de pila del propietario del certificado.
	 * 
	 * @return String conteniendo el nombre de pila
	 */
	public String getSubjectGivenName() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.subjectDN, OID_GIVEN_NAME);
			// Falls back to the keyword form of the attribute when the OID form yields nothing.
			if ((res == null) || res.equals("")) {
				res = getParameterValue(this.subjectDN, "GIVENNAME");
			}
		}

		return res;
	}

	/**
	 * Recupera el apellido del propietario del certificado.
	 * 
	 * @return String conteniendo el apellido
	 */
	public String getSubjectSurname() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.subjectDN, OID_SURNAME);
			if ((res == null) || res.equals("")) {
				res = getParameterValue(this.subjectDN, "SURNAME");
			}
		}

		return res;
	}

	/**
	 * Recupera la parte comun del nombre del propietario del certificado.
	 * 
	 * @return String conteniendo el nombre
	 */
	public String getSubjectCommonName() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.subjectDN, "CN");
		}

		return res;
	}

	/**
	 * Recupera la organizacion donde trabaja el propietario del certificado.
	 * 
	 * @return String conteniendo el nombre de la organizacion/empresa
	 */
	public String getSubjectOrganization() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.subjectDN, "O");
		}

		return res;
	}

	/**
	 * Recupera la division y departamento donde trabaja el propietario del certificado.
	 * 
	 * @return String conteniendo el nombre de la division o departamento
	 */
	public String getSubjectOrganizationUnit() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.subjectDN, "OU");
		}

		return res;
	}

	/**
	 * Recupera el NIF (Número de Identificación Fiscal) del propietario del certificado.
	 * 
	 * @return String conteniendo el NIF
	 */
	public String getSubjectSerialNumber() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.subjectDN, OID_SERIAL_NUMBER);
		}

		return res;
	}

	/**
	 * Recupera el NIF (Número de Identificación Fiscal) del propietario del certificado.
	 * 
	 * @return String conteniendo el NIF
	 */
	public String getNIF() {

		return getSubjectSerialNumber();
	}

	/**
	 * Recupera el CIF del propietario del certificado.
	 * 
	 * @return String conteniendo el CIF
	 */
	public String getSubjectCompanyID() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.subjectDN, OID_COMPANY_ID);
		}

		return res;
	}

	/**
	 * Recupera el CIF del propietario del certificado.
	 * 
	 * @return String conteniendo el CIF
	 */
	public String getCIF() {

		return getSubjectCompanyID();
	}

	/**
	 * Recupera el nombre de la EC emisora del certificado.
	 * 
	 * @return String conteniendo el nombre de la EC emisora
	 */
	public String getIssuerCommonName() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.issuerDN, "CN");
		}

		return res;
	}

	/**
	 * Recupera el serial number (número de serie) del certificado de la EC emisora.
	 * 
	 * @return String conteniendo el número de serie del certificado CA.
	 */
	public String getIssuerSerialNumber() {

		String res = "";

		if (this.certificate != null) {
			res = getParameterValue(this.issuerDN, OID_SERIAL_NUMBER);
		}

		return res;
	}

	/**
	 * Recupera la dirección de correo electrónico del propietario del certificado.
	 * 
	 * @return String conteniendo la dirección de correo electrónico.
	 */
	public String getRFC822AlternativeName() {

		String res = "";

		Object strEmail = null;
		// The cast holds because rfc822Name values are Strings.
		if ((strEmail = findSubjectAlternativeName(1)) != null) {
			res = (String) strEmail;
		}

		return res;
	}

	/**
	 * Recupera la dirección de correo electrónico del propietario del certificado.
	 * 
	 * @return String conteniendo la dirección de correo electrónico.
	 */
	public String getSubjectEmail() {

		return getRFC822AlternativeName();
	}

	/**
	 * Recupera la dirección de correo electrónico de la EC emisora.
	 * 
	 * @return String conteniendo la dirección de correo electrónico.
	 */
	public String getRFC822IssuerAlternativeName() {

		String res = "";

		Object strEmail = null;
		if ((strEmail = findIssuerAlternativeName(1)) != null) {
			res = (String) strEmail;
		}

		return res;
	}

	/**
	 * Recupera la dirección de correo electrónico del EC emisor.
	 * 
	 * @return String conteniendo la dirección de correo electrónico.
	 */
	public String getIssuerEmail() {

		return getRFC822IssuerAlternativeName();
	}

	/**
	 * Busca el Subject Alternative Name de tipo rfc822Name (1) del certificado.
	 * 
	 * @param itype
	 *            Constante que indica el tipo GeneralName (no se usa; siempre se busca el tipo 1).
	 * @return Objeto encontrado o null en caso contrario
	 */
	private Object findSubjectAlternativeName(final int itype) {

		Object result = null;

		try {
			// The literal 1 selects rfc822Name. An unparsable extension makes the getter throw,
			// and that exception is turned into null.
			result = findGeneralName(this.certificate.getSubjectAlternativeNames(), 1);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Busca el Issuer Alternative Name de tipo rfc822Name (1) del certificado.
	 * 
	 * @param itype
	 *            Constante que indica el tipo GeneralName (no se usa; siempre se busca el tipo 1).
	 * @return Objeto encontrado o null en caso contrario
	 */
	private Object findIssuerAlternativeName(final int itype) {

		Object result = null;

		try {
			result = findGeneralName(this.certificate.getIssuerAlternativeNames(), 1);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Busca un campo generalName de un certificado en base a su tipo mediante la coleccion indicada.
	 * 
	 * @param gname
	 *            Colección de GeneralNames
	 * @param itype
	 *            Constante que indica el tipo GeneralName.
	 * @return Objeto encontrado o null en caso contrario
	 */
	private static Object findGeneralName(final Collection gname, final int itype) {

		// Each entry is a two-element list holding an Integer GeneralName tag and its value. Type
		// 1 is rfc822Name, whose value is a String. The loop has no break, so when several names
		// share the type, the last one wins. A null collection means the certificate has no such
		// extension.
		Object result = null;

		try {
			if (gname == null) {
				return null;
			}

			for (Iterator iterator = gname.iterator(); iterator.hasNext();) {
				Collection pair = (Collection) iterator.next();
				final Object[] pairValues = pair.toArray();
				// itype is autoboxed to Integer for the equals call.
				if (((Integer) pairValues[0]).equals(itype)) {
					result = pairValues[1];
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("[getGeneralName] Error recuperando campo generalName de un certificado.", e);
			}
		}

		return result;
	}

	/**
	 * Recupera el contenido de la extensión Netscape CRL de un certificado.
	 * 
	 * @return String con el contenido de la extensión Netscape CRL
	 */
	public String getNetscapeCRLExtension() {

		return this.getExtensionTextValue(OID_NETSCAPE_REVOCATION_URL);
	}

	/**
	 * Recupera el contenido de la extensión Netscape Comment de un certificado.
	 * 
	 * @return String con el contenido de la extensión Netscape Comment
	 */
	public String getNetscapeCommentExtension() {

		return this.getExtensionTextValue(OID_NETSCAPE_COMMENT);
	}

	/**
	 * Recupera el contenido de la extensión Netscape CPS (Certificate Policy Statement) de un certificado.
	 * 
	 * @return String con el contenido de la extensión Netscape CPS
	 */
	public String getNetscapeCPSExtension() {

		return this.getExtensionTextValue(OID_NETSCAPE_CPS);
	}

	private Vector crlDistributionPoints = null;

	/**
	 * Recupera la lista de URL donde se encuentra la CRL del certificado.
	 * 
	 * @return Vector con las URL.
	 */
	public Vector getCRLDistributionPoints() {

		return this.getExtensionListValue(OID_CRL_DISTRIBUTION_POINTS);
	}

	/**
	 * Devuelve un String con el valor de un OID de la extensión del Certificado.<br>
	 * La mayoría de campos, buscados por este método están especificados con codificación ASN.1 (Abstract Syntax Notation
	 * Number One).
	 * 
	 * @param oid
	 *            OID del campo que se quiere recuperar, por ejemplo: 2.16.840.1.113730.1.13 (Comentario de Netscape)
	 * @return String con el contenido del campo o cadena vacía en caso de no encontrarlo.
	 */
	public String getExtensionTextValue(final String oid) {

		String result = "";

		try {
			byte[] extvalue = null;
			if ((extvalue = this.certificate.getExtensionValue(oid)) != null) {
				final Vector values = this.parseExtensionValues(extvalue);
				if (values != null) {
					// Only the first value is used, decoded with the platform default charset. If
					// that value is a String (an OID or a PrintableString), the byte[] cast fails
					// and "" is returned. An empty vector also ends in the catch with "".
					result = new String((byte[]) values.get(0));
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("[getExtensionTextValue] Error recuperando campo extensions text value de un certificado.", e);
			}
		}

		return result;
	}

	/**
	 * Devuelve un Vector con todos los valores contenidos en un OID de la extensión del Certificado.<br>
	 * La mayoría de campos, especificados con codificación ASN.1 (Abstract Syntax Notation Number One) los devuelve este
	 * método interpretados y con los datos que contienen.
	 * 
	 * @param oid
	 *            OID del campo que se quiere recuperar, por ejemplo: 2.5.29.31 para la URL de descarga de la CRL.
	 * @return Vector con los datos encontrados en el OID o NULL si no se encuentran o se producen errores.
	 */
	public Vector getExtensionListValue(final String oid) {

		Vector result = null;

		try {
			byte[] extvalue = null;
			if ((extvalue = this.certificate.getExtensionValue(oid)) != null) {
				final Vector vtmp = this.parseExtensionValues(extvalue);
				// One entry per parsed value, in order. The result stays null when the extension
				// is absent or cannot be decoded.
				result = new Vector(vtmp.size());
				for (Iterator iterator = vtmp.iterator(); iterator.hasNext();) {
					try {
						final Object object = iterator.next();
						// byte[] entries become Strings using the default charset. String entries
						// from OIDs and PrintableStrings fail this cast.
						result.add(new String((byte[]) object));
					} catch (Exception e) {
						/* Los valores que no son byte[] se marcan como desconocidos */
						result.add("(Valor desconocido)");
					}
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("[getExtensionListValue] Error recuperando la lista extensions value de un certificado.", e);
			}
		}

		return result;
	}

	/**
	 * Busca en el objeto String indicado el nombre de pila del propietario del certificado.<br>
	 * 
	 * @return String conteniendo el nombre de pila o NULL en caso de no poder recuperarlo o no existir.
	 */
	public static String getG(final String principalDN) {

		// Unlike getParameterValue, the key is located with a plain indexOf, so the first
		// occurrence anywhere in the string counts. The result is null rather than "" when the key
		// is absent. principalDN must not be null.
		String name = null;
		int start = -1;

		// Buscar estructura "GIVENNAME="
		start = principalDN.indexOf("GIVENNAME=");
		if (start == -1) {
			return null;
		}

		// 10 is the length of "GIVENNAME=".
		final String str = principalDN.substring(start + 10);
		final char[] aSN = str.toCharArray();

		int i = 0;
		while (true) {
			if ((i >= aSN.length) || ((aSN[i] == ',') && (i > 0) && (aSN[i - 1] != '\\'))) {
				break;
			}
			i++;
		}

		// Recuperar el resto del texto
		name = str.substring(0, i);

		return name;
	}

	/**
	 * Busca en el objeto String indicado el apellido del propietario del certificado.<br>
	 * 
	 * @return String conteniendo el apellido indicado o NULL en caso de no poder recuperarlo o no existir.
	 */
	public static String getSN(final String principalDN) {

		String surname = null;
		int start = -1;

		// Buscar estructura "SURNAME="
		start = principalDN.indexOf("SURNAME=");
		if (start == -1) {
			return null;
		}

		// 8 is the length of "SURNAME=".
		final String str = principalDN.substring(start + 8);
		final char[] aSN = str.toCharArray();

		int i = 0;
		while (true) {
			if ((i >= aSN.length) || ((aSN[i] == ',') && (i > 0) && (aSN[i - 1] != '\\'))) {
				break;
			}
			i++;
		}

		// Recuperar el resto del texto
		surname = str.substring(0, i);

		return surname;
	}

	/**
	 * Busca el CIF del propietario del certificado.<br>
	 * 
	 * @return String conteniendo el CIF indicado o NULL en caso de no poder recuperarlo o no existir.
	 */
	public static String getCIF(final String principalDN) {

		String name = null;
		int start = -1;

		// Buscar estructura "OID.1.3.6.1.4.1.17326.30.3="
		start = principalDN.indexOf("OID.1.3.6.1.4.1.17326.30.3=");
		if (start == -1) {
			return null;
		}

		// 27 is the length of "OID.1.3.6.1.4.1.17326.30.3=", which is OID_COMPANY_ID followed by
		// '='.
		final String str = principalDN.substring(start + 27);
		final char[] aCIF = str.toCharArray();

		int i = 0;
		while (true) {
			if ((i >= aCIF.length) || ((aCIF[i] == ',') && (i > 0) && (aCIF[i - 1] != '\\'))) {
				break;
			}
			i++;
		}

		// Recuperar el resto del texto
		name = str.substring(0, i);

		return name;
	}

	/**
	 * Busca el email del propietario del certificado.<br>
	 * 
	 * @return String conteniendo el email o cadena vacía en caso de no poder recuperarlo o no existir.
	 */
	public static String getE(final String principalDN) {

		// Goes through getParameterValue, so "E" only matches at the start or after ',' or ' ',
		// never at the tail of "GIVENNAME=". Returns "" when neither key is present.
		String email = null;

		// Buscar estructura "EMAILADDRESS="
		email = getParameterValue(principalDN, "EMAILADDRESS");
		if ((email == null) || email.equals("")) {
			// Buscar estructura "E="
			email = getParameterValue(principalDN, "E");
		}

		return email;
	}

	/**
	 * Busca el código de país del propietario del certificado.<br>
	 * 
	 * @return String conteniendo el código de país (ES, US, NL) o NULL en caso de no poder recuperarlo o no existir.
	 */
	public static String getC(final String principalDN) {

		// Same plain indexOf scan as getG, so the first "C=" anywhere in the string is taken, even
		// when it ends a longer key.
		String name = null;
		int start = -1;

		// Buscar estructura "C="
		start = principalDN.indexOf("C=");
		if (start == -1) {
			return null;
		}

		// 2 is the length of "C=".
		final String str = principalDN.substring(start + 2);
		final char[] aSN = str.toCharArray();

		int i = 0;
		while (true) {
			if ((i >= aSN.length) || ((aSN[i] == ',') && (i > 0) && (aSN[i - 1] != '\\'))) {
				break;
			}
			i++;
		}

		// Recuperar el resto del texto
		name = str.substring(0, i);

		return name;
	}

	/**
	 * Busca el nombre común (CN) del propietario del certificado.<br>
	 * 
	 * @return String conteniendo el nombre común o NULL en caso de no poder recuperarlo o no existir.
	 */
	public static String getCN(final String principalDN) {

		String name = null;
		int start = -1;

		// Buscar estructura "CN="
		start = principalDN.indexOf("CN=");
		if (start == -1) {
			return null;
		}

		// 3 is the length of "CN=".
		final String str = principalDN.substring(start + 3);
		final char[] aSN = str.toCharArray();

		int i = 0;
		while (true) {
			if ((i >= aSN.length) || ((aSN[i] == ',') && (i > 0) && (aSN[i - 1] != '\\'))) {
				break;
			}
			i++;
		}

		// Recuperar el resto del texto
		name = str.substring(0, i);

		return name;
	}

	/**
	 * Busca el número de serie del propietario del certificado.<br>
	 * 
	 * @return String conteniendo el serial number o cadena vacía en caso de no poder recuperarlo o no existir.
	 */
	public static String getSerialNumber(final String principalDN) {

		// "SN" is matched only at the start or after ',' or ' ', so it is not found inside longer
		// keys. Returns "" when neither key is present.
		String serial = null;

		// Buscar estructura "SERIALNUMBER="
		serial = getParameterValue(principalDN, "SERIALNUMBER");
		if ((serial == null) || serial.equals("")) {
			// Buscar estructura "SN="
			serial = getParameterValue(principalDN, "SN");
		}

		return serial;
	}

	/**
	 * Busca la organización donde trabaja el propietario del certificado.<br>
	 * 
	 * @return String conteniendo la organización o NULL en caso de no poder recuperarlo o no existir.
	 */
	public static String getO(final String principalDN) {

		String name = null;
		int start = -1;

		// Buscar estructura "O="
		start = principalDN.indexOf("O=");
		if (start == -1) {
			return null;
		}

		// 2 is the length of "O=".
		final String str = principalDN.substring(start + 2);
		final char[] aSN = str.toCharArray();

		int i = 0;
		while (true) {
			if ((i >= aSN.length) || ((aSN[i] == ',') && (i > 0) && (aSN[i - 1] != '\\'))) {
				break;
			}
			i++;
		}

		// Recuperar el resto del texto
		name = str.substring(0, i);

		return name;
	}

	/**
	 * Busca la unidad organizativa (división, departamento, etc) donde trabaja el propietario del certificado.<br>
	 * 
	 * @return String conteniendo la unidad organizativa o NULL en caso de no poder recuperarlo o no existir.
	 */
	public static String getOU(final String principalDN) {

		String name = null;
		int start = -1;

		// Buscar estructura "OU="
		start = principalDN.indexOf("OU=");
		if (start == -1) {
			return null;
		}

		// 3 is the length of "OU=".
		final String str = principalDN.substring(start + 3);
		final char[] aSN = str.toCharArray();

		int i = 0;
		while (true) {
			if ((i >= aSN.length) || ((aSN[i] == ',') && (i > 0) && (aSN[i - 1] != '\\'))) {
				break;
			}
			i++;
		}

		// Recuperar el resto del texto
		name = str.substring(0, i);

		return name;
	}

	/**
	 * Recupera un parámetro del objeto String indicado en base al tipo de dato y subcadena de busqueda.<br>
	 * 
	 * @return String con el parámetro recuperado o cadena vacía en caso de no existir.
	 */
	protected static String getParameterValue(final String principalDN, final String oidKey) {

		// Finds the first occurrence of key= that either starts the string or follows ',' or ' '.
		// This keeps a short key from matching the end of a longer one. For "GIVENNAME=Ana,
		// E=value" and key "E", the hit at index 8 follows 'M' and is skipped, while the hit at 15
		// follows a space and is used, giving "value".
		int start = 0;

		/* Buscar estructura "clave=" al inicio de la cadena o precedida de ',' o ' ' */
		boolean bLastCharReached = false;
		// A rejected hit falls through to start++, so the next indexOf begins one character later.
		// The loop stops at the first accepted hit or when indexOf returns -1.
		while (!bLastCharReached) {
			start = principalDN.indexOf(oidKey + "=", start);
			if (start != -1) {
				if (start > 0) {
					final String cTmp = principalDN.substring(start - 1, start);
					if (cTmp.equals(",") || cTmp.equals(" ")) {
						/* Parametro encontrado */
						bLastCharReached = true;
						continue;
					}
				} else if (start == 0) {
					/* Parametro encontrado */
					bLastCharReached = true;
					continue;
				}
			} else {
				/* Fin de la cadena alcanzado sin encontrar ningún parámetro */
				bLastCharReached = true;
				continue;
			}

			/* Continuar buscando desde la posición actual + 1 */
			start++;
		}

		// start is -1 only when no occurrence qualified. In that case the result is "", never
		// null.
		if (start == -1) {
			return "";
		}

		/* Extraer solamente el text adonde empezar a buscar */
		final String str = principalDN.substring(start + oidKey.length() + 1);

		/* Obtener el resto del nombre */
		int i = 0;
		boolean quoted = false;
		final char[] aProperty = str.toCharArray();
		while (true) {
			// The value ends at the first comma outside double quotes not preceded by a backslash,
			// or at the end of the string. Escaping backslashes are kept, so "CN=Ana\, Bo, O=X"
			// gives "Ana\, Bo". A comma at index 0 never ends the value.
			if ((i >= aProperty.length)
					|| (!quoted && (aProperty[i] == ',') && (i > 0) && (aProperty[i - 1] != '\\'))) {
				break;
			}
			if ((aProperty[i] == '"') && ((i == 0) || (aProperty[i - 1] != '\\'))) {
				quoted = !quoted;
			}
			i++;
		}

		/* Recuperar el resto del texto */
		String name = str.substring(0, i);
		// A quoted value is returned without its surrounding quotes.
		if ((name.length() > 1) && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1);
		}

		return name;
	}

	private HashMap attributes;

	/**
	 * Recupera todos los atributos de un certificado en un formato cómodo para acceder a ellos.
	 * 
	 * @return HashMap con una clave para los nombres y un valor para su contenido.
	 */
	public Map getAttributes() {

		// The map is rebuilt on every call. Keys are labels from the certificado resource bundle,
		// or the English default labels when a key is missing there. ResourceBundle.getBundle
		// throws MissingResourceException if the bundle itself cannot be found.
		this.attributes = new HashMap();

		// Must be set before the first putAttribute, which reads this field.
		this.bundle = ResourceBundle.getBundle("com.valnomex.esigna.api.config.certificado");

		StringBuffer buffer = new StringBuffer();
		String[] fields;

		/* D A T O S D E L S U J E T O */
		fields = getSubjectDN().split(",");
		/* Dividir el texto con los datos en lineas diferentes */
		for (int i = 0; i < fields.length; i++) {
			// Each comma-separated component goes on its own trimmed line, so "CN=Ana, O=X"
			// becomes "CN=Ana\nO=X\n".
			buffer.append(fields[i].trim());
			buffer.append('\n');
		}
		this.putAttribute("subject", "Subject", buffer.toString());

		/* D A T O S D E L E M I S O R */
		buffer.setLength(0);
		fields = getIssuerDN().split(",");
		/* Dividir el texto con los datos en lineas diferentes */
		for (int i = 0; i < fields.length; i++) {
			buffer.append(fields[i].trim());
			buffer.append('\n');
		}
		this.putAttribute("issuer", "Issuer", buffer.toString());

		/* P A R A M E T R O S D E L C E R T I F I C A D O */

		/* Datos del certificado */
		buffer.setLength(0);
		buffer.append("Decimal: ");
		buffer.append(getCertSerialNumber());
		buffer.append("\nHexadecimal: ");
		buffer.append(StringToolbox.getInGroups(Conversions.bigIntToHex(this.certificate.getSerialNumber()).toUpperCase(),
				2, " "));
		this.putAttribute("serialnumber", "Serial Number", buffer.toString());
		// The buffer is reused, and this reset makes the key usage text start empty.
		buffer.setLength(0);

		/* Validez del certificado */
		this.putAttribute("since", "Not valid before", isValidSince());
		this.putAttribute("to", "Not valid after", isValidTo());

		/* Usos permitidos del certificado */
		if (isValidForDigitalSignature()) {
			buffer.append("Firma digital\n");
		}
		if (isValidForNonRepudation()) {
			buffer.append("No repudio\n");
		}
		if (isValidForKeyEncipherment()) {
			buffer.append("Cifrado de claves\n");
		}
		if (isValidForDataEncipherment()) {
			buffer.append("Cifrado de datos\n");
		}
		if (isValidForKeyAgreement()) {
			buffer.append("Contrato de claves\n");
		}
		if (isValidForKeyCertSign()) {
			buffer.append("Firma de claves de certificados\n");
		}
		if (isValidForCRLSign()) {
			buffer.append("Firma de CRL's\n");
		}
		if (isValidForEncipherOnly()) {
			buffer.append("Solamente para la operacion de cifrado\n");
		}
		if (isValidForDecipherOnly()) {
			buffer.append("Solamente para la operacion de descifrado\n");
		}
		this.putAttribute("keyusages", "Usos permitidos del certificado", buffer.toString());

		/* Usos extendidos del certificado */
		buffer.setLength(0);
		if (isValidForServerAuth()) {
			buffer.append("Certificado SSL de servidor\n");
		}
		if (isValidForClientAuth()) {
			buffer.append("Autenticacion SSL de cliente\n");
		}
		if (isValidForCodeSigning()) {
			buffer.append("Firma de codigo\n");
		}
		if (isValidForEmailProtection()) {
			buffer.append("Firmado y cifrado de correos electronicos\n");
		}

		/* O T R A S E X T E N S I O N E S */
		final String extendedUsages = buffer.toString();
		buffer.setLength(0);
		this.putAttribute("crlnetscape", "Netscape revocation URL extension", getNetscapeCRLExtension());
		this.putAttribute("netscapeobs", "Netscape comment", getNetscapeCommentExtension());
		this.putAttribute("cpsnetscape", "Netscape URL CA security policy", getNetscapeCPSExtension());
		this.putAttribute("alternativesubject", "Subject alternative name", getRFC822AlternativeName());
		this.putAttribute("alternativeissuer", "Issuer alternative name", getRFC822IssuerAlternativeName());

		/* Calcular los puntos de distribución de la CRL */
		this.crlDistributionPoints = getCRLDistributionPoints();

		/* Rellenar la URL de descarga de la CRL */
		if (this.crlDistributionPoints != null) {
			// Entries are numbered from 1, so two points give "[1]first\n[2]second\n". Without the
			// extension the attribute is an empty string.
			for (int i = 0; i < this.crlDistributionPoints.size(); i++) {
				buffer.append('[');
				buffer.append((i + 1));
				buffer.append(']');
				buffer.append(this.crlDistributionPoints.get(i));
				buffer.append('\n');
			}
		}
		this.putAttribute("crl", "CRL distribution point", buffer.toString());
		buffer.setLength(0);

		/* Usos extendidos del certificado */
		buffer.append(extendedUsages);
		if (isValidForTimeStamping()) {
			buffer.append("Operaciones de Timestamping\n");
		}
		if (isValidForOCSPSigning()) {
			buffer.append("Firma de respuestas OCSP\n");
		}
		this.putAttribute("usages", "Usos extendidos del certificado", buffer.toString());

		return this.attributes;
	}

	private void putAttribute(final String key, final String defaultLabel, final String value) {

		String name;
		try {
			name = bundle.getString(key);
		} catch (Exception e) {
			name = defaultLabel;
		}

		// Keys are display labels, so two attributes whose labels coincide overwrite each other.
		attributes.put(name, value);
	}

	private ResourceBundle bundle;

	/*
	 * Métodos para la interpretación de extensiones definidas con estructuras genéricas ASN.1
	 */

	private static ASN1Primitive decodeExtensionOctets(final byte[] coded) {

		// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, so
		// two reads are needed. The first unwraps that OCTET STRING and the second decodes the
		// extension's own structure. Any decoding failure, or a first object that is not an OCTET
		// STRING, yields null.
		ASN1Primitive asn1p = null;
		try {
			if (coded != null) {
				final ASN1InputStream derInputStream = new ASN1InputStream(new ByteArrayInputStream(coded));

				/* Cogemos contenido y lo decodificamos */
				final byte[] octs = ((ASN1OctetString) derInputStream.readObject()).getOctets();

				// Second pass over the inner bytes. Only the first object found there is read.
				final ASN1InputStream decoder = new ASN1InputStream(new ByteArrayInputStream(octs));
				/* Recogemos el objeto decodificado */
				asn1p = decoder.readObject();
			}
		} catch (Exception e) {
			asn1p = null;
		}

		return asn1p;
	}

	/**
	 * Obtiene todos lo valores contenidos en la codificación de la extensión del Certificado.<br>
	 * Una extensión puede llevar varios OID's
	 * 
	 * @param obj
	 *            Array de tipo byte con los datos en formato ASN.1
	 * @return Vector con todos los valores existentes o NULL si se producen errores.
	 */
	private Vector parseExtensionValues(final byte[] obj) {

		Vector v = null;

		try {
			// A null from decoding passes through collectValues and comes back as null.
			v = collectValues(decodeExtensionOctets(obj));
		} catch (Exception e) {
			v = null;
		}

		return v;
	}

	/**
	 * Extrae de forma recursiva todos los elementos de un SignedString/Sequence.
	 * 
	 * @param obj
	 *            Objecto ASN1 a parsear
	 * @return Vector v con todos los contenidos del SignedString.
	 */
	private Vector collectValues(final ASN1Primitive obj) {

		// Flattens a decoded ASN.1 tree into a Vector in encounter order. OIDs and
		// PrintableStrings become String entries, while IA5Strings and octet contents of tagged
		// objects become byte[] entries. Any other type, and a null argument, give null.
		Vector v = null;

		if (obj != null) {
			/* Secuencia de objetos */
			if (obj instanceof DERSequence) {
				final Vector vsa = new Vector();
				for (final Enumeration enummVal = ((DERSequence) obj).getObjects(); enummVal.hasMoreElements();) {
					/* El objeto puede ser una set de DEROctectString o una secuencia de OID´s */
					final ASN1Primitive objSignedString = (ASN1Primitive) enummVal.nextElement();
					final Vector vchild = collectValues(objSignedString);
					if (vchild != null) {
						vsa.addAll(vchild);
					}
				}
				v = vsa;
			} else /* Conjunto de valores */
			if (obj instanceof DERSet) {
				final Vector vsa = new Vector();
				for (final Enumeration enummVal = ((DERSet) obj).getObjects(); enummVal.hasMoreElements();) {
					/* El objeto puede ser una set de DEROctectString o una secuencia de OID´s */
					final ASN1Primitive objSignedString = (ASN1Primitive) enummVal.nextElement();
					final Vector vchild = collectValues(objSignedString);
					if (vchild != null) {
						vsa.addAll(vchild);
					}
				}
				v = vsa;
			} else /* Valor OID */
			if (obj instanceof DERObjectIdentifier) {
				final DERObjectIdentifier doi = (DERObjectIdentifier) obj;
				final Vector vdoi = new Vector();
				vdoi.add(doi.getId());
				v = vdoi;
			} else /* Valor IA5String */
			if (obj instanceof DERIA5String) {
				final Vector vdsia5 = new Vector();
				vdsia5.add(((DERIA5String) obj).getOctets());
				v = vdsia5;
			} else /* Valor CA DirectoryString */
			if (obj instanceof DERPrintableString) {
				final Vector vps = new Vector();
				vps.add(((DERPrintableString) obj).getString());
				v = vps;
			} else /* Objetos Tagged de ASN.1 */
			if (obj instanceof DERTaggedObject) {
				/*
				 * Se obtienen sus valores de una forma recursiva. No se contemplan todos los objetos tipo
				 * DERTaggedObject que puedan existir en formato ASN.1
				 */
				final DERTaggedObject dto = (DERTaggedObject) obj;
				// An explicit, non-empty tag holds a complete inner object, which is parsed
				// recursively. Otherwise the content is first taken as an octet string so its raw
				// bytes are returned. If that cast fails, the content is parsed recursively
				// instead.
				if (dto.isExplicit() && !dto.isEmpty()) {
					/* El contenido es una secuencia de objetos */
					v = collectValues(dto.getObject());
				} else {
					try {
						final DEROctetString dos = (DEROctetString) dto.getObject().toASN1Primitive();
						final Vector vdo = new Vector();
						vdo.add(dos.getOctets());
						v = vdo;
					} catch (Exception e) {
						v = collectValues(dto.getObject());
					}
				}
			}
		}

		return v;
	}
}
