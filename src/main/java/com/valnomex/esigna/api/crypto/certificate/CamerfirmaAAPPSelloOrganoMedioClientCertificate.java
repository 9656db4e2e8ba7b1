package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Clase responsable de proporcionar acceso a los datos de los certificados de entidades publicas
 * del tipo Camerfirma "Sello de Organo Medio Entidad publica"
 */
public class CamerfirmaAAPPSelloOrganoMedioClientCertificate extends GenericClientCertificate
{

    /**
     * Policy identifier for this certificate profile, kept as a dotted OID string.
     */
    public static final String CAM_AAPP_SELLO_M_POLICY_ID = "1.3.6.1.4.1.17326.1.3.3.2";
    /**
     * Each field OID below is declared twice: as a dotted string, and as a Bouncy Castle
     * ASN1ObjectIdentifier built from it, which is the form passed to getValues. The
     * ASN1ObjectIdentifier constructor throws IllegalArgumentException on a malformed string, so a
     * typo in any of these strings fails class initialisation.
     */
    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE = "2.16.724.1.3.5.2.2.1";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_TYPE);

    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER = "2.16.724.1.3.5.2.2.2";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER);

    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF = "2.16.724.1.3.5.2.2.3";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF);

    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF = "2.16.724.1.3.5.2.2.4";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF);

    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_DESCRIPTION = "2.16.724.1.3.5.2.2.5";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_DESCRIPTION_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_DESCRIPTION);

    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME = "2.16.724.1.3.5.2.2.6";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME);

    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME = "2.16.724.1.3.5.2.2.7";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME);

    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2 = "2.16.724.1.3.5.2.2.8";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2);

    public static final String CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL = "2.16.724.1.3.5.2.2.9";
    public static final ASN1ObjectIdentifier CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL_DEROID = new ASN1ObjectIdentifier(
            CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_EMAIL);

    private static final LogToolbox logger = LogToolbox.createLogInstance(CamerfirmaAAPPSelloOrganoMedioClientCertificate.class.getName());

    /**
     * Constructor.
     * 
     * @param type
     * @param cert
     */
    public CamerfirmaAAPPSelloOrganoMedioClientCertificate(String type, X509Certificate cert)
    {
        super(type, cert);
    }

    /**
     * Devuelve el titulo (OID 2.5.4.12) del nombre alternativo de directorio.
     * 
     * @return titulo del suscriptor.
     */
    public String getSubscriberTitle()
    {
        // The cast assumes the alternative directory name is a String. X500Principal throws
        // IllegalArgumentException if it is not a valid distinguished name and
        // NullPointerException if it is null. Unlike the other getters in this class, nothing is
        // caught here, so these exceptions reach the caller.
        String dirNameString = (String) getDirectoryNameAlternativeName();
        X500Principal x500pr = new X500Principal(dirNameString);
        String rfcName = x500pr.getName(X500Principal.RFC1779);
        return getValueByOID(rfcName, "OID.2.5.4.12");
    }

    /**
     * Devuelve el nombre de la persona, tomado del nombre completo formateado.
     * 
     * @return nombre de la persona, o cadena vacia si no se puede obtener
     */
    public String getSubscriberPhisicalPersonName()
    {
        // The result is the DESCRIPTION field, via getFormattedCommonName, not a join of the NAME
        // and SURNAME fields. It is an empty string, never null, when the field is missing.
        String name = "";
        try
        {
            name = this.getFormattedCommonName();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
        }

        return name;
    }

    /**
     * Nombre de pila del suscriptor.
     * 
     * @return nombre.
     */
    public String getSubjectGivenName()
    {
        // readGivenName handles its own exceptions and returns an empty string when the NAME field
        // is absent.
        return readGivenName();
    }

    /**
     * Apellidos del suscriptor.
     * 
     * @return apellidos.
     */
    public String getSubjectSurname()
    {
        String name = "";
        try
        {
            name = readSurnames();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getSubjectSurname] Error recuperando apellidos.", e);
        }

        return name;
    }

    /**
     * Obtiene el nombre de la persona contenido en el campo NAME del certificado.
     * 
     * @return nombre
     */
    private String readGivenName()
    {
        String name = "";

        Vector values;

        try
        {
            // Only the first value is used if the attribute repeats. A failure in the lookup or
            // the String cast is logged and leaves the name empty.
            values = getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NAME_DEROID);
            if (values != null && values.size() > 0)
            {
                name = (String) values.get(0);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getName] Error recuperando nombre.", e);
        }

        return name;
    }

    /**
     * Obtiene los apellidos de la persona contenidos en los campos SURNAME y SURNAME2 del certificado.
     * 
     * @return apellidos separados por un espacio
     */
    private String readSurnames()
    {
        // Example: SURNAME "Garcia" and SURNAME2 "Lopez" give "Garcia Lopez". If only SURNAME2 is
        // present, the result starts with a space: " Lopez".
        String name = "";

        Vector values = null;
        Vector values2 = null;

        try
        {
            values = getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME_DEROID);
            if (values != null && values.size() > 0)
            {
                String surname1 = (String) values.get(0);
                name = name.concat(surname1);
            }

            // If this second lookup throws, the first surname already read is still returned.
            values2 = getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_SURNAME2_DEROID);
            if (values2 != null && values2.size() > 0)
            {
                String surname2 = (String) values2.get(0);
                name = name.concat(" ").concat(surname2);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getSurNames] Error recuperando apellidos.", e);
        }

        return name;
    }

    /**
     * Leemos el nombre del centro en formato compania del certificado del suscriptor.
     * 
     * @return nombre del centro en formato compania.
     */
    public String getSubscriberCompanyName()
    {

        String companyName = "";
        Vector values = null;

        try
        {
            // The company name is taken from the CENTER field, not from the subject organization.
            // An empty string means the field is absent or could not be read.
            values = getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CENTER_DEROID);
            if (values != null && values.size() > 0)
            {
                companyName = (String) (values).get(0);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getSubscriberCompanyName] Error recuperando el nombre de la compania.", e);
        }

        return companyName;
    }

    /**
     * Devuelve la Unidad Organizativa del suscriptor.
     * 
     * @return unidad Organizativa
     */
    public String getSubscriberOrganizationUnit()
    {
        // Delegates to the subject's organization unit; this profile adds no lookup of its own.
        return getSubjectOrganizationUnit();
    }

    /**
     * Obtiene el Nombre completo del suscriptor a partir del campo de descripcion.
     * 
     * @return nombre completo
     */
    public String getFormattedCommonName()
    {
        String formattedCommonName = "";
        Vector rfcValues = null;

        try
        {

            // First DESCRIPTION value, or an empty string if there is none.
            rfcValues = getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_DESCRIPTION_DEROID);
            if (rfcValues != null && rfcValues.size() > 0)
            {
                formattedCommonName = (String) (rfcValues).get(0);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
        }

        return formattedCommonName;
    }

    /**
     * Obtenemos el CIF de la persona desde el subjectdirectoryAttribute.
     * 
     * @return CIF Cif de la Organizacion
     */
    public String getCIF()
    {
        String cif = "";
        Vector values = null;

        try
        {

            // First CIF value, or an empty string if it is missing or the lookup fails.
            values = getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_CIF_DEROID);
            if (values != null && values.size() > 0)
            {
                cif = (String) (values).get(0);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getCIF] Error recuperando Cif de la organizacion.", e);
        }

        return cif;

    }

    /**
     * Obtenemos el NIF.
     * 
     * @return NIF
     */
    public String getNIF()
    {
        String nif = "";
        Vector values = null;

        try
        {

            // First NIF value, or an empty string if it is missing or the lookup fails.
            values = getDirectoryName().getValues(CAMERFIRMA_ADMINISTRACIONES_PUBLICAS_NIF_DEROID);
            if (values != null && values.size() > 0)
            {
                nif = (String) (values).get(0);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getNIF] Error recuperando Nif.", e);
        }

        return nif;
    }

}
