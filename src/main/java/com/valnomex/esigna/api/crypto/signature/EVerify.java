/*
 * Abstract base for signature verifiers. Subclasses parse a signature format through the verify,
 * verificarDocumento and partialVerify overloads. This class turns the signer certificate and any
 * signature timestamp into an integer status code, then into the inherited result fields and a
 * Spanish summary message. verifyCert picks a reference date, records its source in
 * verificationDateValidity, and runs ClientCertificate.checkCertificate with this object's CRL,
 * chain and revocation options. check() takes a status code as a decimal string plus the integrity
 * outcome, fills revocado, confianza, comprevocado, valido, resfinal and
 * verificationResultMessage, and reads the date source left by the last verifyCert on the same
 * instance. The static addValidationData helpers collect the certificates, CRLs and OCSP responses
 * behind a status response, descending into OCSP responder responses recursively.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.certificate.CertificateAttributePrinter;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.sign.SignUtil;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;
import com.valnomex.esigna.crypto.tsp.TSPVerify;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.rmi.server.UID;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * Nothing in this class is synchronized, and every verification overwrites the same instance
 * fields: status code, date source, verified CRLs, chain and timestamp. An instance therefore
 * holds the results of one verification at a time and should not be shared between concurrent
 * verifications.
 */
public abstract class EVerify extends SignatureInfo implements ESignDocumentViewer
{

    protected static final String OID_ORIGINAL_FILE_NAME = "1.3.6.1.4.1.311.88.2.1";

    /**
     * VALIDO, INVALIDO and PARCIALMENTEVALIDO are the scale that check() writes into resfinal and
     * integridad, and that verifyCRL() reads back from integridad. As plain ints they overlap the
     * certificate status codes further down: 1 is both VALIDO and NOCOINCIDECONCADENA, and 0 is
     * both INVALIDO and CORRECTO. Read a variable against the scale it was filled from.
     */
    public static final int VALIDO = 1;

    public static final int INVALIDO = 0;

    /**
     * The value 2 comes after INVALIDO out of order. check() gives it to resfinal when integrity
     * holds and the status code does not meet the VALIDO conditions. It also applies to a code in
     * the INVALIDO list when the date is only the verification time and strict mode is off.
     */
    public static final int PARCIALMENTEVALIDO = 2;

    /** Inicializacion enum de fechas de firma. */
    public static final int SIGNATURE_DATE_FROM_VERIFICATION_TIME = 0;
    /**
     * These are the values of verificationDateValidity, written by verifyCert and read by check().
     * The value 0 is used when neither a timestamp nor the signing-time field gave a date. This
     * value is set only when a timestamp date came back and checktimestamprev is true. It is the
     * only source under which check() lets codes other than CORRECTO reach VALIDO.
     */
    public static final int SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP = 1;
    /**
     * Set when no timestamp date is available but getSigningTime() returned one. The retry in
     * verifyCert also sets it after EXPIRADO_CORRECTO at the timestamp date, when the check is run
     * again at the signing-time field.
     */
    public static final int SIGNATURE_DATE_FROM_SIGNATURE_FIELD = 2;
    /**
     * Set when verifySignatureTimeStamp returned a date with checktimestamprev false, which
     * happens on its canonicalized-signature path. None of the VALIDO message branches in check()
     * test for this value. The invalid-result messages treat it like the verification-time source
     * through their final else.
     */
    public static final int SIGNATURE_DATE_FROM_UNVERIFIED_SIGNATURE_TIMESTAMP = 3;

    /** Inicializacion Enum de resultados de verificaciones */
    public static final int VERDADERO = 1;
    /**
     * check() stores this 1/0/2 scale in confianza, comprevocado and valido, mostly through the
     * literals 1 and 0 rather than these names. revocado uses the same three numbers.
     */
    public static final int FALSO = 0;
    /**
     * Every field that check() derives gets ERRORCOMP in its default case. An unknown or negative
     * status code therefore ends up as 2 in revocado, confianza, comprevocado and valido alike.
     */
    public static final int ERRORCOMP = 2;

    /**
     * Status codes come from ClientCertificate.checkCertificate or
     * AfirmaVerifyEngine.afirmaCheckCertificate. verifyCert returns them, and check() receives
     * them as a decimal string and stores the parsed value in checkcertstatus. CORRECTO is the
     * only code that gives resfinal VALIDO whatever the date source.
     */
    public static final int CORRECTO = 0;
    public static final int NOCOINCIDECONCADENA = 1;
    public static final int NOCONFIAMOS = 2;
    public static final int EXPIRADO = 3;
    public static final int NOVALIDOYET = 4;
    public static final int REVOCADOACTUAL = 5;
    /**
     * The numbering is not contiguous: 15 and 16 sit here, and codes 17 to 64 are grouped by
     * prefix below. check() matches on the constants. A new code therefore needs an unused value,
     * a case in the switch and, where it matters, an entry in the VALIDO condition or the INVALIDO
     * list.
     */
    public static final int REVOCADOENFECHAFIRMA = 15;
    /**
     * For 6, check() sets all four derived fields to ERRORCOMP. Code 6 is in neither resfinal
     * list, so the outcome is PARCIALMENTEVALIDO when integrity holds and INVALIDO otherwise.
     */
    public static final int ERROR = 6;
    /**
     * For 7, check() keeps confianza at 1 and valido at VALIDO, and puts ERRORCOMP only in
     * comprevocado and revocado. resfinal becomes PARCIALMENTEVALIDO when integrity holds.
     */
    public static final int NOCONSULTADO = 7;
    /**
     * With integrity this code yields PARCIALMENTEVALIDO. It is the only code whose partial-result
     * message does not depend on the date source.
     */
    public static final int CORRECTOPERONOCONFIAMOS = 8;
    public static final int NOCOINCIDECONCADENANOCONFIAMOS = 9;
    public static final int EXPIRADONOCONFIAMOS = 10;
    public static final int NOVALIDOYETNOCONFIAMOS = 11;
    public static final int REVOCADOACTUALNOCONFIAMOS = 12;
    /**
     * Like 15, this code gets revocado 1 but valido VALIDO in check(). Both are in the INVALIDO
     * list, so resfinal still ends INVALIDO, or PARCIALMENTEVALIDO under the non-strict rule when
     * the date came from the verification time.
     */
    public static final int REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS = 16;
    public static final int ERRORNOCONFIAMOS = 13;
    public static final int NOCONSULTADONOCONFIAMOS = 14;

    /**
     * In check(), 17, 18, 20 and 21 set valido to 1, while 19 and 22 set it to ERRORCOMP. With
     * integrity, 17 and 20 reach VALIDO only when the date came from a verified timestamp, and 21
     * is in the INVALIDO list. The rest become PARCIALMENTEVALIDO. 17 and 20 also have their own
     * partial messages for the signing-field and verification-time sources.
     */
    public static final int EXPIRADO_EN_FECHA_ACTUAL_CORRECTO = 17;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO = 18;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA = 19;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL = 20;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA = 21;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_ERROR = 22;

    /**
     * check() sets confianza to 0 for 35, 37, 38 and 39 and to ERRORCOMP for 40; 35, 38 and 39
     * keep valido at VALIDO. Only 39 is in the INVALIDO list, and none of these can reach VALIDO.
     * 35 and 38 have partial messages for the signing-field and verification-time sources.
     */
    public static final int EXPIRADO_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS = 35;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO_NO_CONFIAMOS = 36;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA_NO_CONFIAMOS = 37;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL_NO_CONFIAMOS = 38;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA_NO_CONFIAMOS = 39;
    public static final int EXPIRADO_EN_FECHA_ACTUAL_ERROR_NO_CONFIAMOS = 40;

    /**
     * check() sets valido to INVALIDO for each member that has a case, and all six codes are in
     * the INVALIDO list. Code 23 is also the one verifyCert reacts to: when the first check at a
     * verified timestamp date returns 23, it checks again at the signing-time field date.
     */
    public static final int EXPIRADO_CORRECTO = 23;
    public static final int EXPIRADO_NO_CONSULTADO = 24;
    public static final int EXPIRADO_NOCOINCIDECONCADENA = 25;
    public static final int EXPIRADO_REVOCADOACTUAL = 26;
    public static final int EXPIRADO_REVOCADOENFECHAFIRMA = 27;
    public static final int EXPIRADO_ERROR = 28;

    /**
     * check() sets valido to INVALIDO (29 through the literal 0) and confianza to 1 for all six.
     * All six are in the INVALIDO list. With integrity they give INVALIDO, or PARCIALMENTEVALIDO
     * when strict mode is off and the date came from the verification time.
     */
    public static final int NOVALIDOYET_CORRECTO = 29;
    public static final int NOVALIDOYET_NO_CONSULTADO = 30;
    public static final int NOVALIDOYET_NOCOINCIDECONCADENA = 31;
    public static final int NOVALIDOYET_REVOCADOACTUAL = 32;
    public static final int NOVALIDOYET_REVOCADOENFECHAFIRMA = 33;
    public static final int NOVALIDOYET_ERROR = 34;

    /**
     * Same treatment as 23 to 28, except that check() sets confianza to 0. Each of the six gets
     * valido INVALIDO and belongs to the INVALIDO list.
     */
    public static final int EXPIRADO_CORRECTO_NO_CONFIAMOS = 41;
    public static final int EXPIRADO_NO_CONSULTADO_NO_CONFIAMOS = 42;
    public static final int EXPIRADO_NOCOINCIDECONCADENA_NO_CONFIAMOS = 43;
    public static final int EXPIRADO_REVOCADOACTUAL_NO_CONFIAMOS = 44;
    public static final int EXPIRADO_REVOCADOENFECHAFIRMA_NO_CONFIAMOS = 45;
    public static final int EXPIRADO_ERROR_NO_CONFIAMOS = 46;

    /**
     * Same treatment as 29 to 34, except that confianza is 0. All six set valido to INVALIDO and
     * are in the INVALIDO list.
     */
    public static final int NOVALIDOYET_CORRECTO_NO_CONFIAMOS = 47;
    public static final int NOVALIDOYET_NO_CONSULTADO_NO_CONFIAMOS = 48;
    public static final int NOVALIDOYET_NOCOINCIDECONCADENA_NO_CONFIAMOS = 49;
    public static final int NOVALIDOYET_REVOCADOACTUAL_NO_CONFIAMOS = 50;
    public static final int NOVALIDOYET_REVOCADOENFECHAFIRMA_NO_CONFIAMOS = 51;
    public static final int NOVALIDOYET_ERROR_NO_CONFIAMOS = 52;

    /**
     * Mirrors 17 to 22: 53, 54, 56 and 57 set valido to 1, and 55 and 58 set it to ERRORCOMP. 53
     * and 56 reach VALIDO only with a verified timestamp, and then get the generic timestamp
     * message. 57 is in the INVALIDO list.
     */
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO = 53;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO = 54;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA = 55;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL = 56;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA = 57;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_ERROR = 58;

    /**
     * check() sets confianza to 0 for 59, 61, 62 and 63 and to ERRORCOMP for 64; 59, 62 and 63
     * keep valido at 1. Only 63 is in the INVALIDO list, and none of these codes has a message
     * branch of its own.
     */
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS = 59;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO_NO_CONFIAMOS = 60;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA_NO_CONFIAMOS = 61;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL_NO_CONFIAMOS = 62;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS = 63;
    public static final int NOVALIDOYET_EN_FECHA_ACTUAL_ERROR_NO_CONFIAMOS = 64;

    /** Inicializacion Enums revocationMethod. */
    public static final String REV_MET_CRL = "CRL";

    /**
     * addValidationData compares revocation methods with the literals "CRL" and "OCSP". These
     * currently equal REV_MET_CRL and this constant, but the literals there are not tied to the
     * constants.
     */
    public static final String REV_MET_OCSP = "OCSP";

    public static final String REV_MET_LDAP = "LDAP";

    public static final String REV_MET_OCSP_CHAIN = "OCSP_CHAIN";

    /**
     * verifyCert(ArrayList) writes this value into revocationMethod. It stays there for later
     * calls that read getRevocationMethod().
     */
    public static final String REV_MET_REVOCATION_LIST = "REVOCATION_LIST";

    public static final String REV_MET_DEFAULT = "DEFAULT";

    /**
     * Property key names. This class only declares them; the matching settings reach it through
     * setTmpRefencesPath and setDeleteVerifiedReferences.
     */
    public static final String VERIFICATION_PROPERTIES_TMP_REFERENCES_PATH = "tmprefencespath";

    public static final String VERIFICATION_PROPERTIES_DELETE_VERIFIED_REFERENCES = "deleteverifiedreferences";

    /**
     * Supplied by setLdapParameters and released in finalize. It is protected so subclasses can
     * read it.
     */
    protected HashMap ldapData = null;

    /**
     * Created empty by the constructor, and getAllSignatures hands out this same list. Entries a
     * caller adds or removes therefore change this verifier's state.
     */
    protected ArrayList<SignatureID> signatures;

    /**
     * Raw collection. verifyCert() fills it from ClientCertificate, verifyCert(ArrayList) with the
     * caller's own list, and resetVerifyAtts sets it back to null.
     */
    private Collection verifiedCRLs = null;

    /**
     * Chain reported by ClientCertificate after the last local check. It is left unchanged when
     * the AfirmaVerifyEngine path is taken.
     */
    private Collection verifiedCertChain = null;

    /**
     * When non-null, verifyCert() uses the checkCertificate overload that takes this map instead
     * of the revocation-method overload. verifyCert(ArrayList) and verifyCRL do not consult it.
     */
    private HashMap certPass = null;

    // nos indica si hemos de verificar la CRL
    protected boolean verifyCRL = true;

    // si esta activo se extraen los datos firmados tras una verificacion valida
    protected boolean autoextract = false;

    /**
     * Starts at CORRECTO (0), but check() overwrites it on the 1/0/ERRORCOMP scale, where CORRECTO
     * and similar codes give 1. Read it through getComprevocado only after check() has run.
     */
    protected int comprevocado = EVerify.CORRECTO;

    /**
     * When set, verifySignatureTimeStamp returns this date instead of any token date and marks it
     * as checked. verifyCert then labels it SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP even when
     * there are no timestamp bytes.
     */
    protected Date verifiedTimeStampDate;

    /**
     * Only stored and returned here. verifyCert computes its own reference date and does not read
     * this field.
     */
    protected Date verificationDate;

    protected boolean verified = false;

    /**
     * Defaults to true; read and written only through setVri and getVri.
     */
    private boolean vri = true;

    protected URI signaturePolicyURI;

    // Atributos de configuracion
    protected String trustorePath;

    /**
     * Both truststore settings are also pushed into static fields of eSignaConst by their setters.
     */
    protected String trustorePass;

    /**
     * Filled from TSPVerify in verifySignatureTimeStamp as soon as a token parses, before its hash
     * is compared. getTimeStamp() can therefore describe a token whose date was rejected.
     */
    private SignatureID timeStamp;

    /**
     * These three flags are copied into every ClientCertificate built here and into the TSPVerify
     * used for the signature timestamp. They must be set before verification starts to have any
     * effect.
     */
    protected boolean verifyRevocationInfo = false;

    protected boolean verifyCertificateChainForRevInfo = false;

    /**
     * The chain check defaults to on, while the two revocation-information flags above default to
     * off.
     */
    protected boolean verifyCertificateChain = true;

    /**
     * Empty by default. It is set only through setEnvelopedNode, and no method here reads it.
     */
    protected String envelopedNode = "";
    /** Path temporal configurable para almacenar las referencias. */
    protected String tmpRefencesPath = null;

    /** Indica si se queire borrar los ficheros temporales de referencias creados al verificar. */
    protected boolean deleteVerifiedReferences = false;

    /**
     * Set only inside verifySignatureTimeStamp. It becomes true after a resFinal 1 token or a
     * preset verifiedTimeStampDate, and false after a resFinal 2 token. verifyCert reads it right
     * after that call to choose between the verified and unverified timestamp sources. The value
     * carries over between verifications on the same instance.
     */
    protected boolean checktimestamprev = false;

    /**
     * Forwarded to ClientCertificate in verifyCert, verifyCert(ArrayList) and verifyCRL.
     */
    protected boolean addRevocationInfoFromOcspResponder = false;

    /**
     * Indica si la verificacion es estricta cuando no se dispone de una fecha de firma fiable.
     * 
     * Si no lo es, los resultados no validos comprobados respecto a la fecha de verificacion pasan a parcialmente validos.
     * Se configura con la propiedad strictverificationfromunknownsignaturedate.
     */
    private static boolean strictVerificationFromUnknownSignatureDate = false;

    /**
     * checkMaxAttachedFileSize turns this on when the global setting in ESignFormatter reads
     * "true", and never turns it off there. The limit therefore stays active on this instance for
     * later calls, even if that setting changes.
     */
    protected boolean applyMaxAttachedFileSign = false;

    /** 50 MB **/
    protected long maxAttachedFileSign = ESign.DEFAULT_MAX_FILE_SIZE_SIGN;

    /**
     * Plain flag with accessors at the end of the class; no other method here reads it.
     */
    protected boolean timeStampSignature = false;

    private static final LogToolbox logger = LogToolbox.createLogInstance(EVerify.class.getName());

    static
    {
        // Read once, when the class loads, from the "crypto" property group, defaulting to false.
        // Because it is static, it applies to every verifier, and later property changes are not
        // seen.
        strictVerificationFromUnknownSignatureDate = PropertiesManager.getPropertyOrDefault("crypto", "strictverificationfromunknownsignaturedate",
                Boolean.valueOf(strictVerificationFromUnknownSignatureDate));
    }

    /*
     * Constructores
     */
    public EVerify()
    {
        // Only the signature list is set up here. All other state keeps its field initialiser
        // until a setter or a verification changes it.
        signatures = new ArrayList<SignatureID>();
    }

    public void setAutoExtractSignedData(boolean autoextract)
    {
        // When true, check() decodes the signed content into signedData, but only for results that
        // end VALIDO.
        this.autoextract = autoextract;
    }

    public boolean getAutoExtractSignedData()
    {
        return autoextract;
    }

    /****************************************************************
     * Indica el tipo de firma soportado.
     ***************************************************************/
    public abstract String getTipoFirma();

    /****************************************************************
     * Indica el digestAlgorithm usado en la firma
     ***************************************************************/
    public abstract String getDigestAlgorithmOID();

    /****************************************************************
     * Indica el OID del algoritmo de cifrado usado en la firma
     ***************************************************************/
    public abstract String getEncryptionAlgorithmOID();

    /****************************************************************
     * Indica el nombre del algoritmo de resumen usado en la firma
     ***************************************************************/
    @Override
    public String getDigestAlgorithm()
    {
        // Maps the two digest OIDs it recognises to the standard Java names "SHA-1" and "SHA-256".
        // Any other OID is returned unchanged as a dotted string, so callers may get either a name
        // or an OID. getDigestAlgorithmOID() is called again for each comparison, so a subclass
        // must return a non-null value that stays the same between calls.
        String digestAlg = null;
        if (getDigestAlgorithmOID().equals("1.3.14.3.2.26"))
        {
            digestAlg = "SHA-1";
        }
        else if (getDigestAlgorithmOID().equals("2.16.840.1.101.3.4.2.1"))
        {
            digestAlg = "SHA-256";
        }
        else
            digestAlg = getDigestAlgorithmOID();
        return digestAlg;
    }

    public void setRevocationMethod(String revocationMethod)
    {
        // verifyCert() passes this to checkCertificate on the path without certPass.
        // verifyCert(ArrayList) replaces it with REV_MET_REVOCATION_LIST.
        this.revocationMethod = revocationMethod;
    }

    @Override
    public String getRevocationMethod()
    {
        // Returns the method requested for the check. The method ClientCertificate reports having
        // used is stored separately, in revocationMethodDefinitive, by verifyCert.
        return revocationMethod;
    }

    /****************************************************************
     * Indica si la firma es detached.
     ***************************************************************/
    public abstract boolean getDettached();

    /**
     * These four abstract overrides redeclare inherited members as abstract, so each concrete
     * verifier must answer them for its own format.
     */
    @Override
    public abstract boolean isAdvancedSignature();

    @Override
    public abstract String getAdvancedProfile();

    @Override
    public abstract String getBaseProfile();

    @Override
    public abstract String getRevocationValuesSource();

    public boolean isEnveloped()
    {
        // The base answer is always false; a subclass has to override it to report anything else.
        return false;
    }

    public void setEnvelopedNode(String envelopedNode)
    {
        this.envelopedNode = envelopedNode;
    }

    public List getSignatures()
    {
        // The base version returns null rather than an empty list. The SignatureID list is
        // available through getAllSignatures.
        return null;
    }

    public List<SignatureID> getAllSignatures()
    {
        return signatures;
    }

    public void setcertpass(HashMap certpass)
    {
        // Stored by reference. Its presence is what switches verifyCert() to the certPass overload
        // of checkCertificate.
        this.certPass = certpass;
    }

    public HashMap getcertpass()
    {
        return certPass;
    }

    public void setVri(boolean vri)
    {
        this.vri = vri;
    }

    public boolean getVri()
    {
        return vri;
    }

    /****************************************************************
     * Verifica el documento asociado al fichero de firma indicado.
     * 
     * @return boolean resultado de la verificacion
     * @param sigFilePath
     *            path del fichero firma
     ***************************************************************/
    public abstract boolean verificarDocumento(final String sigFilePath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento asociado a la firma indicada.
     * 
     * @return boolean resultado de la verificacion
     * @param sigFilePath
     *            bytes de la firma
     ***************************************************************/
    @Deprecated
    public abstract boolean verificarDocumento(final byte[] sigFilePath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado frente al fichero de firma indicado.
     * 
     * @return boolean resultado de la verificacion
     * @param sigFilePath
     *            path del fichero firma
     * @param contentPath
     *            path del documento firmado
     ***************************************************************/
    public abstract boolean verificarDocumento(final String sigFilePath, final String contentPath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado con los bytes pasados
     * 
     * @return boolean resultado de la verificacion
     * @param sigFilePath
     *            bytes de la firma
     * @param contentPath
     *            bytes del documento firmado
     ***************************************************************/
    @Deprecated
    public abstract boolean verificarDocumento(final byte[] sigFilePath, byte[] contentPath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado frente al fichero de firma indicado.
     * 
     * @param sigFilePath
     *            path del fichero firma
     * @param contentPath
     *            bytes del documento firmado
     * @throws ESignFormatterException
     *             si se produce un error al verificar
     ***************************************************************/
    @Deprecated
    public abstract boolean verificarDocumento(final String sigFilePath, final byte[] contentPath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento con los datos ya cargados.
     * 
     * @throws ESignFormatterException
     *             si se produce un error al verificar
     ***************************************************************/
    public abstract boolean verificarDocumento() throws ESignFormatterException;

    /****************************************************************
     * Verifica los datos firmados sin comprobar la integridad del documento.
     * 
     * @param pathSignature
     *            path absoluto del fichero de firma
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    public abstract void partialVerify(String pathSignature) throws ESignFormatterException;

    /****************************************************************
     * Verifica los datos firmados sin comprobar la integridad del documento.
     * 
     * @param pathSignature
     *            bytes que forman el SignedData
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    public abstract void partialVerify(byte[] pathSignature) throws ESignFormatterException;

    /****************************************************************
     * Verifica la firma del fichero indicado.
     * 
     * @param pathSignature
     *            path absoluto del fichero de firma
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    public abstract void verify(String pathSignature) throws ESignFormatterException;

    /****************************************************************
     * Verifica la firma del fichero indicado.
     * 
     * @param pathSignature
     *            path absoluto del fichero de firma
     * @param trustedCertificates
     *            certificados de confianza a usar en la verificacion
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    public abstract void verify(String pathSignature, X509Certificate[] trustedCertificates) throws ESignFormatterException;

    /****************************************************************
     * Verifica la firma indicada.
     * 
     * @param pathSignature
     *            bytes de la firma
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    @Deprecated
    public abstract void verify(byte[] pathSignature) throws ESignFormatterException;

    /****************************************************************
     * Verifica la firma indicada.
     * 
     * @param pathSignature
     *            bytes de la firma
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    @Deprecated
    public abstract void verify(byte[] pathSignature, X509Certificate[] certificate) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado con los bytes pasados
     * 
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    @Deprecated
    public abstract void verify(byte[] pathSignature, byte[] contentPath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado con los bytes pasados
     * 
     * @param pathSignature
     *            byte array con el contenido de la firma
     * @param contentPath
     *            byte array con el contenido del documento firmado
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    @Deprecated
    public abstract void verify(byte[] pathSignature, byte[] contentPath, X509Certificate[] certificate) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado frente a la firma indicada.
     * 
     * @param pathSignature
     *            path del fichero de firma
     * @param contentPath
     *            byte array con el contenido del documento firmado
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    @Deprecated
    public abstract void verify(String pathSignature, byte[] contentPath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado frente a la firma indicada.
     * 
     * @param pathSignature
     *            path del fichero de firma
     * @param contentPath
     *            byte array con el contenido del documento firmado
     * @param trustedCertificates
     *            certificados de confianza a usar durante la validacion
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    @Deprecated
    public abstract void verify(String pathSignature, byte[] contentPath, X509Certificate[] trustedCertificates) throws ESignFormatterException;

    /**
     * Byte-array overload that takes a dataObject name or id uri alongside the content. The
     * variant below adds trusted certificates.
     */
    @Deprecated
    public abstract void verify(byte[] pathSignature, byte[] contentPath, String dataObject) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado frente a la firma indicada.
     * 
     * @param pathSignature
     *            byte array con el contenido de la firma
     * @param contentPath
     *            byte array con el contenido del documento firmado o dataObject
     * @param dataObject
     *            nombre identificativo del dataObject o id uri
     * @param trustedCertificates
     *            certificados de confianza a usar durante la validacion
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    @Deprecated
    public abstract void verify(byte[] pathSignature, byte[] contentPath, String dataObject, X509Certificate[] trustedCertificates) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado frente al fichero de firma indicado.
     * 
     * @param pathSignature
     *            path del fichero de firma
     * @param contentPath
     *            path del documento firmado
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    public abstract void verify(String pathSignature, String contentPath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento especificado frente al fichero de firma indicado.
     * 
     * @param pathSignature
     *            path del fichero de firma
     * @param contentPath
     *            path del documento firmado
     * @param trustedCertificates
     *            certificados de confianza a usar durante la validacion
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    public abstract void verify(String pathSignature, String contentPath, X509Certificate[] trustedCertificates) throws ESignFormatterException;

    /****************************************************************
     * Verifica la firma leida del stream.
     * 
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    public abstract void verify(InputStream pathSignature) throws ESignFormatterException;

    /****************************************************************
     * Verifica la firma leida del stream.
     * 
     * @throws ESignFormatterException
     *             si se produce un error al parsear la firma
     ***************************************************************/
    public abstract void verify(InputStream pathSignature, X509Certificate[] trustedCertificates) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento del stream frente a la firma del stream.
     * 
     * @param pathSignature
     *            stream con el contenido de la firma
     * @param contentPath
     *            stream con el documento firmado
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    public abstract void verify(InputStream pathSignature, InputStream contentPath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento del stream frente a la firma del stream.
     * 
     * @param pathSignature
     *            stream con el contenido de la firma
     * @param contentPath
     *            stream con el contenido del documento firmado
     * @param trustedCertificates
     *            certificados de confianza a usar durante la validacion
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    public abstract void verify(InputStream pathSignature, InputStream contentPath, X509Certificate[] trustedCertificates) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento del stream frente al fichero de firma indicado.
     * 
     * @param pathSignature
     *            path del fichero de firma
     * @param contentPath
     *            stream con el documento firmado
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    public abstract void verify(String pathSignature, InputStream contentPath) throws ESignFormatterException;

    /****************************************************************
     * Verifica el documento del stream frente al fichero de firma indicado.
     * 
     * @param pathSignature
     *            path del fichero de firma
     * @param contentPath
     *            stream con el documento firmado
     * @param trustedCertificates
     *            certificados de confianza a usar durante la validacion
     * @throws ESignFormatterException
     *             si se produce un error al leer los documentos
     ***************************************************************/
    public abstract void verify(String pathSignature, InputStream contentPath, X509Certificate[] trustedCertificates) throws ESignFormatterException;

    /**
     * Runs super.finalize() first, then drops the references to verification results so they can
     * be collected. Any Throwable, including one from super.finalize(), is logged and swallowed,
     * since the JVM ignores exceptions thrown from finalize.
     */
    @Override
    public void finalize()
    {
        try
        {
            super.finalize();
            this.ldapData = null;
            this.verifiedCRLs = null;
            this.verifiedCertChain = null;
            this.certPass = null;
            this.certResponse = null;
        }
        catch (Throwable t)
        {
            logger.errorWithTrace("Error al finalizar EVerify", t);
        }
    }

    /****************************************************************
     * Proceso de comprobacion del certificado.
     ***************************************************************/
    protected int verifyCert()
    {
        ClientCertificate clientCert = null;
        // This stays VALIDO only when the certificate is null. In that case just an error is
        // logged, and this value is returned.
        int result = EVerify.VALIDO;
        // Verificacion del certificado
        AfirmaVerifyEngine afirmaEngine = null;

        // Timing starts here. stopChrono closes it under the name verifyCert before the return, on
        // both the null-certificate path and the checking path.
        Chrono.initChrono(this);
        if (this.getCertificate() != null)
        {
            // When SignUtil selects the AfirmaVerifyEngine, the whole check is delegated to it. No
            // reference date is chosen, and verificationDateValidity, verifiedCRLs,
            // verifiedCertChain and certResponse keep their previous values.
            if (SignUtil.signatureAndVerificationAFirmaEngine())
            {
                afirmaEngine = new AfirmaVerifyEngine();
                result = afirmaEngine.afirmaCheckCertificate(this.getCertificate());
            }
            else
            {
                clientCert = new ClientCertificate(this.getCertificate());

                // getVerifyCRL() can only be narrowed here. Either test below turns CRL checking
                // off, and neither turns it back on.
                boolean checkCRL = this.getVerifyCRL();
                // Upper-casing makes the comparison with the fixed issuer common name
                // case-insensitive. Certificates from that issuer are checked without a CRL.
                if (clientCert.getIssuerCommonName().toUpperCase().equals("CA VALNOMEX"))
                {
                    checkCRL = false;
                }

                // CryptoUtils.checkCRLByPolitica decides, per issuer DN, whether CRLs apply. A
                // false answer disables the CRL check for this certificate only.
                if (!CryptoUtils.checkCRLByPolitica(clientCert.getIssuerDN()))
                {
                    checkCRL = false;
                }

                // All options are set on the ClientCertificate before checkCertificate runs. The
                // check therefore uses this verifier's current CRL, revocation-information and
                // chain settings.
                clientCert.setVerifyCRL(checkCRL);
                clientCert.setVerifyRevocationInfo(this.getVerifyRevocationInfo());
                clientCert.setVerifyCertificateChainForRevInfo(this.getVerifyCertificateChainForRevInfo());
                clientCert.setVerifyCertificateChain(this.getVerifyCertificateChain());
                clientCert.setAddRevocationInfoFromOcspResponder(this.addRevocationInfoFromOcspResponder);

                // Each fallback below also sets verificationDateValidity. With no matching token
                // and no preset verifiedTimeStampDate, a present signing-time field gives
                // SIGNATURE_DATE_FROM_SIGNATURE_FIELD. If that field is also absent, the current
                // time is used with SIGNATURE_DATE_FROM_VERIFICATION_TIME.
                Date signingTime;

                // Fecha de referencia: sello de tiempo, campo fecha de la firma o fecha actual
                if ((signingTime = this.verifySignatureTimeStamp(this.getSignatureTimestamp(), null)) == null)
                {
                    if ((signingTime = this.getSigningTime()) == null)
                    {
                        // The current time is only a fallback. Later, check() downgrades INVALIDO
                        // results dated this way to PARCIALMENTEVALIDO unless strict verification
                        // is configured.
                        signingTime = new Date();
                        verificationDateValidity = SIGNATURE_DATE_FROM_VERIFICATION_TIME;
                    }
                    else
                    {
                        verificationDateValidity = SIGNATURE_DATE_FROM_SIGNATURE_FIELD;
                    }
                }
                else
                {
                    // verifySignatureTimeStamp has just set checktimestamprev, so this test must
                    // follow that call. It separates a token checked against the signature value,
                    // or a preset date, from a token checked against the canonicalized signature.
                    if (checktimestamprev)
                    {
                        verificationDateValidity = SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP;
                    }
                    else
                    {
                        verificationDateValidity = SIGNATURE_DATE_FROM_UNVERIFIED_SIGNATURE_TIMESTAMP;
                    }
                }

                // With a certPass map, the map-based checkCertificate overload is used. Otherwise
                // the overload taking the configured revocation method is used, with false as its
                // third argument.
                if (this.certPass != null)
                {
                    result = clientCert.checkCertificate(signingTime, this.certPass);

                    // Retries at the signing-time field when the verified timestamp date gives
                    // EXPIRADO_CORRECTO. Example: the first check returns 23, the second runs at
                    // getSigningTime(), and its code replaces 23. check() then sees
                    // SIGNATURE_DATE_FROM_SIGNATURE_FIELD, under which 17 and 20 no longer reach
                    // VALIDO, while 23 to 28 stay in the INVALIDO list. The else branch below
                    // repeats the same retry.
                    if (result == EVerify.EXPIRADO_CORRECTO && verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    {
                        signingTime = this.getSigningTime();

                        verificationDateValidity = SIGNATURE_DATE_FROM_SIGNATURE_FIELD;
                        result = clientCert.checkCertificate(signingTime, this.certPass);
                    }
                }
                else
                {
                    result = clientCert.checkCertificate(signingTime, this.getRevocationMethod(), false);

                    if (result == EVerify.EXPIRADO_CORRECTO && verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    {
                        signingTime = this.getSigningTime();
                        this.verificationDateValidity = SIGNATURE_DATE_FROM_SIGNATURE_FIELD;

                        result = clientCert.checkCertificate(signingTime, this.getRevocationMethod(), false);
                    }
                }

                // These four fields are overwritten with the values from this check, replacing
                // whatever an earlier verification on the instance left behind.
                this.verifiedCRLs = clientCert.getVerifiedCRLs();
                this.verifiedCertChain = clientCert.getVerifiedCertChain();
                this.revocationMethodDefinitive = clientCert.getRevocationMethod();
                this.certResponse = clientCert.getCertResponse();
            }
        }
        else
        {
            // A null certificate is only logged; the method still returns the initial VALIDO.
            logger.error("Error, el certificado a verificar es nulo.");
        }
        Chrono.stopChrono("verifyCert");
        // After a local check this is a status code from the CORRECTO family, which check()
        // accepts as a decimal string.
        return result;
    }

    /**
     * Variant that checks revocation against a caller-supplied list. The list goes both to the
     * timestamp check and to checkCertificate, certPass is not consulted, and revocationMethod is
     * switched to REV_MET_REVOCATION_LIST.
     */
    protected int verifyCert(ArrayList verifiedCRLs)
    {

        ClientCertificate clientCert = null;
        // Both branches below assign result, so this initial CORRECTO is never returned unchanged.
        int result = EVerify.CORRECTO;
        // Verificacion del certificado
        AfirmaVerifyEngine afirmaEngine = null;

        Chrono.initChrono(this);
        // As in verifyCert(), the AfirmaVerifyEngine path skips date resolution and leaves the
        // stored CRLs, chain and certificate response as they were.
        if (SignUtil.signatureAndVerificationAFirmaEngine())
        {
            afirmaEngine = new AfirmaVerifyEngine();
            result = afirmaEngine.afirmaCheckCertificate(this.getCertificate());
        }
        else
        {
            clientCert = new ClientCertificate(this.getCertificate());

            // Narrows the CRL flag the same way as verifyCert(): a match on the issuer common
            // name, or a false checkCRLByPolitica answer, turns it off.
            boolean checkCRL = this.getVerifyCRL();
            if (clientCert.getIssuerCommonName().toUpperCase().equals("CA VALNOMEX"))
            {
                checkCRL = false;
            }

            if (!CryptoUtils.checkCRLByPolitica(clientCert.getIssuerDN()))
            {
                checkCRL = false;
            }

            clientCert.setVerifyCRL(checkCRL);
            clientCert.setVerifyRevocationInfo(this.getVerifyRevocationInfo());
            clientCert.setVerifyCertificateChainForRevInfo(this.getVerifyCertificateChainForRevInfo());
            clientCert.setVerifyCertificateChain(this.getVerifyCertificateChain());
            clientCert.setAddRevocationInfoFromOcspResponder(this.addRevocationInfoFromOcspResponder);

            // This assignment persists on the instance. A later verifyCert() without a list, on
            // its path without certPass, will pass REV_MET_REVOCATION_LIST to checkCertificate
            // unless setRevocationMethod is called again.
            this.revocationMethod = EVerify.REV_MET_REVOCATION_LIST;

            // Date resolution mirrors verifyCert(), except that the supplied list is also handed
            // to TSPVerify as its revocation values.
            Date signingTime;

            // Fecha de referencia: sello de tiempo, campo fecha de la firma o fecha actual
            if ((signingTime = this.verifySignatureTimeStamp(this.getSignatureTimestamp(), verifiedCRLs)) == null)
            {
                if ((signingTime = this.getSigningTime()) == null)
                {
                    signingTime = new Date();
                    verificationDateValidity = SIGNATURE_DATE_FROM_VERIFICATION_TIME;
                }
                else
                {
                    verificationDateValidity = SIGNATURE_DATE_FROM_SIGNATURE_FIELD;
                }
            }
            else
            {
                if (checktimestamprev)
                {
                    verificationDateValidity = SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP;
                }
                else
                {
                    verificationDateValidity = SIGNATURE_DATE_FROM_UNVERIFIED_SIGNATURE_TIMESTAMP;
                }
            }

            // Checks against the supplied list through the list-based overload of
            // checkCertificate, so the configured revocation method is not passed.
            result = clientCert.checkCertificate(signingTime, verifiedCRLs);

            // Same retry as in verifyCert(). Only when the date came from a verified timestamp is
            // the check repeated at the signing-time field, with the same list.
            if (result == EVerify.EXPIRADO_CORRECTO)
            {
                if (verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                {
                    signingTime = this.getSigningTime();
                    verificationDateValidity = SIGNATURE_DATE_FROM_SIGNATURE_FIELD;
                    result = clientCert.checkCertificate(signingTime, verifiedCRLs);
                }
            }

            // Stores the caller's list object itself, not a copy and not ClientCertificate's own
            // view. Later changes to that list show through getVerifiedCRLs.
            this.verifiedCRLs = verifiedCRLs;
            this.verifiedCertChain = clientCert.getVerifiedCertChain();
            this.revocationMethodDefinitive = clientCert.getRevocationMethod();
            this.certResponse = clientCert.getCertResponse();
        }
        Chrono.stopChrono("verifyCert");
        return result;
    }

    /**
     * Proceso de comprobacion del timestamp.
     *
     * @param signatureTimestamp bytes con el sellado de tiempo de la firma
     * @param cRLsVerified valores de revocacion a usar en la verificacion del sello
     * @return fecha del sello de tiempo si corresponde a la firma, o null
     */
    protected Date verifySignatureTimeStamp(byte[] signatureTimestamp, ArrayList cRLsVerified)
    {
        TSPVerify tspv = null;
        // Stays null unless a token's hash matches or verifiedTimeStampDate is set. On the
        // canonicalized path, the signing-time field must also precede the token date.
        Date signingTime = null;

        try
        {
            // Without timestamp bytes, no TSPVerify is built, and only a preset
            // verifiedTimeStampDate can supply a date.
            if (signatureTimestamp != null)
            {
                tspv = new TSPVerify();
                // The timestamp is checked with the same revocation-information and chain flags as
                // the signer certificate.
                tspv.setVerifyRevocationInfo(this.verifyRevocationInfo);
                tspv.setVerifyCertificateChainForRevInfo(this.verifyCertificateChainForRevInfo);
                tspv.setVerifyCertificateChain(this.verifyCertificateChain);

                // cRLsVerified is null when called from verifyCert(), and the caller's list when
                // called from verifyCert(ArrayList).
                tspv.setRevocationValues(cRLsVerified);

                // init evaluates the token. getResFinal() then selects which bytes the token must
                // cover; any value other than 1 or 2 yields no date.
                tspv.init(signatureTimestamp);
                // The token's SignatureID is stored before any hash comparison, so getTimeStamp()
                // reports it even when its date is not accepted.
                this.setTimeStamp(tspv.getSignatureID());

                // 1: el sello se compara con la firma, 2: con la firma canonicalizada
                if (tspv.getResFinal() == 1)
                {
                    // The base64 value from getSignature() is decoded, hashed with the algorithm
                    // named by the token's hash OID, re-encoded, and compared as text. For a
                    // SHA-256 token, the 32-byte digest becomes a 44-character base64 string that
                    // must equal getHashTimeStamped() exactly.
                    String digestBaseAlgorithm = CryptoUtils.OIDToAlgorithm(tspv.getHashAlgorithmOID());
                    byte[] digested = CryptoUtils.digest(Conversions.base64ToBytes(this.getSignature()), digestBaseAlgorithm);
                    String base64Digested = Conversions.bytesToBase64(digested);

                    if (tspv.getHashTimeStamped().equals(base64Digested))
                    {
                        signingTime = tspv.getTimeStamp();
                    }

                    // Set to true whether or not the hash matched. Without a match, signingTime
                    // stays null, so verifyCert falls back to the signing-time field and does not
                    // look at this flag.
                    checktimestamprev = true;
                }
                else if (tspv.getResFinal() == 2)
                {
                    // Same digest-and-compare procedure, applied to the base64 text from
                    // getCanonicalizedSignature().
                    String digestBaseAlgorithm = CryptoUtils.OIDToAlgorithm(tspv.getHashAlgorithmOID());
                    byte[] digested = CryptoUtils.digest(Conversions.base64ToBytes(this.getCanonicalizedSignature()), digestBaseAlgorithm);
                    String base64Digested = Conversions.bytesToBase64(digested);

                    if (tspv.getHashTimeStamped().equals(base64Digested))
                    {
                        signingTime = tspv.getTimeStamp();

                        // The signing-time field must be strictly earlier than the token date. A
                        // field of 10:00 with a token at 10:05 keeps 10:05. Equal times, or a
                        // later field, discard the token date, and verifyCert then falls back to
                        // the field. This path needs getSigningTime() to be non-null.
                        if (!this.getSigningTime().before(signingTime))
                        {
                            signingTime = null;
                        }
                    }

                    // False even when the date is kept, so verifyCert labels the result
                    // SIGNATURE_DATE_FROM_UNVERIFIED_SIGNATURE_TIMESTAMP.
                    checktimestamprev = false;
                }
            }

            // A preset verified date takes precedence over everything above, whether the token
            // matched or failed, and is treated as verified.
            if (this.verifiedTimeStampDate != null)
            {
                signingTime = this.verifiedTimeStampDate;
                checktimestamprev = true;
            }
        }
        catch (Exception e)
        {
            // Any failure is logged, and whatever date had been assigned before it is returned, or
            // null if none was. The exception does not reach verifyCert.
            logger.errorWithTrace("Error verificando el sello de tiempo.", e);
        }

        // Null tells verifyCert to fall back to the signing-time field, then to the current time.
        return signingTime;
    }

    /*
     * Metodos de acceso a la informacion
     */
    public void setVerifyCRL(boolean verifyCRL)
    {
        this.verifyCRL = verifyCRL;
    }

    public boolean getVerifyCRL()
    {
        return (verifyCRL);
    }

    /**
     * Runs a fresh certificate check at getSigningTime(), without timestamp, certPass or
     * date-source handling, then feeds the code and the current integridad into check().
     * verificationDateValidity is not updated here, so check() interprets the code with the date
     * source left by an earlier verifyCert.
     */
    public void verifyCRL()
    {
        ClientCertificate certInfo = null;
        certInfo = new ClientCertificate(this.getCert());
        certInfo.setVerifyCRL(this.getVerifyCRL());
        certInfo.setVerifyRevocationInfo(this.getVerifyRevocationInfo());
        certInfo.setVerifyCertificateChainForRevInfo(this.getVerifyCertificateChainForRevInfo());
        certInfo.setVerifyCertificateChain(this.getVerifyCertificateChain());
        certInfo.setAddRevocationInfoFromOcspResponder(this.addRevocationInfoFromOcspResponder);

        int result = certInfo.checkCertificate(this.getSigningTime());
        boolean result2;
        // integridad is read before check() overwrites it. Only VALIDO counts as intact; INVALIDO,
        // PARCIALMENTEVALIDO or any other value is passed as false.
        switch (this.integridad)
        {
            case EVerify.VALIDO:
                result2 = true;
                break;
            case EVerify.INVALIDO:
                result2 = false;
                break;
            default:
                result2 = false;
                break;
        }

        // check() expects the code as a decimal string and parses it back with Integer.parseInt.
        this.check(String.valueOf(result), result2);
    }

    /**
     * Realiza la comprobacion de si el documento firmado ha sido modificado o no y se comprueba el estado del certificado del firmante.
     * 
     * @param resultado
     *            cadena con el resultado devuelto por ClientCertificate.checkCertificate().
     * @param integridad
     *            indica si la integridad de los datos firmados es correcta
     */
    public void check(final String resultado, final boolean integridad)
    {
        // The whole method runs inside one try. A failure anywhere is logged, and the fields keep
        // whatever had been assigned up to that point.
        try
        {
            // A non-numeric resultado throws here, before any field is touched, so the previous
            // results stay in place.
            int result = Integer.parseInt(resultado);
            this.checkcertstatus = result;

            // The switch derives four certificate-only fields from the code; resfinal below also
            // weighs integrity and the date source. revocado follows a fixed pattern: 0 for
            // CORRECTO, REVOCADOACTUAL and their prefixed and NO_CONFIAMOS variants, 1 for the
            // REVOCADO...FECHA_FIRMA codes, and 2 for the rest.
            switch (result)
            {
                // Example: "0" with integrity true sets revocado 0, confianza 1, comprevocado 1
                // and valido 1 here. resfinal below becomes VALIDO under any date source, and the
                // message is chosen by that source.
                case 0:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                // Codes 3 and 4 differ from 0 here in revocado, comprevocado and valido. The
                // INVALIDO list below is what decides their final outcome.
                case 3:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = 0;
                    this.valido = 0;
                    break;
                case 4:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = 0;
                    this.valido = 0;
                    break;
                // Code 5 gets the same four values as 0. Only the resfinal rules below tell them
                // apart, since 5 needs a verified timestamp to be VALIDO.
                case 5:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                case 6:
                    this.revocado = 2;
                    this.confianza = EVerify.ERRORCOMP;
                    this.comprevocado = EVerify.ERRORCOMP;
                    valido = EVerify.ERRORCOMP;
                    break;
                case 7:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = EVerify.ERRORCOMP;
                    this.valido = EVerify.VALIDO;
                    break;
                // Codes 1, 2 and 9 give confianza 0 with valido ERRORCOMP. None of them is in
                // either resfinal list, so integrity alone decides between PARCIALMENTEVALIDO and
                // INVALIDO.
                case 1:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = EVerify.ERRORCOMP;
                    break;
                case 2:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = EVerify.ERRORCOMP;
                    break;
                case 8:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                case 9:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = EVerify.ERRORCOMP;
                    break;
                case 10:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = 0;
                    break;
                case 11:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = 0;
                    break;
                case 12:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                case 13:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = EVerify.ERRORCOMP;
                    this.valido = EVerify.ERRORCOMP;
                    break;
                case 14:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = EVerify.ERRORCOMP;
                    this.valido = 1;
                    break;
                // Codes 15 and 16 leave valido at VALIDO even though revocado is 1. The INVALIDO
                // list below is what makes their final result INVALIDO.
                case 15:
                    this.revocado = 1;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;
                case 16:
                    this.revocado = 1;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;

                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_CORRECTO:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_ERROR:
                    this.revocado = 2;
                    this.confianza = EVerify.ERRORCOMP;
                    this.comprevocado = EVerify.ERRORCOMP;
                    valido = EVerify.ERRORCOMP;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_NO_CONSULTADO:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = EVerify.ERRORCOMP;
                    this.valido = EVerify.VALIDO;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = EVerify.ERRORCOMP;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA:
                    this.revocado = 1;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;

                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_ERROR:
                    this.revocado = 2;
                    this.confianza = EVerify.ERRORCOMP;
                    this.comprevocado = EVerify.ERRORCOMP;
                    valido = EVerify.ERRORCOMP;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_NO_CONSULTADO:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = EVerify.ERRORCOMP;
                    this.valido = 1;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = EVerify.ERRORCOMP;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA:
                    this.revocado = 1;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;

                // From here, the EXPIRADO_ and NOVALIDOYET_ codes without EN_FECHA_ACTUAL set
                // valido to INVALIDO whatever the revocation outcome. The EN_FECHA_ACTUAL groups
                // above mostly kept valido at 1, and the resfinal lists below follow the same
                // split.
                case EVerify.EXPIRADO_CORRECTO:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_ERROR:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_NOCOINCIDECONCADENA:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_REVOCADOACTUAL:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_REVOCADOENFECHAFIRMA:
                    this.revocado = 1;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;

                case EVerify.NOVALIDOYET_CORRECTO:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = 0;
                    break;
                case EVerify.NOVALIDOYET_ERROR:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_NO_CONSULTADO:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_NOCOINCIDECONCADENA:
                    this.revocado = 2;
                    this.confianza = 1;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_REVOCADOACTUAL:
                    this.revocado = 0;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_REVOCADOENFECHAFIRMA:
                    this.revocado = 1;
                    this.confianza = 1;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;

                // These variants mirror their counterparts without the suffix above, with
                // confianza 0 and the same revocado, comprevocado and valido values.
                case EVerify.EXPIRADO_CORRECTO_NO_CONFIAMOS:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_ERROR_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_NO_CONSULTADO_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_NOCOINCIDECONCADENA_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_REVOCADOACTUAL_NO_CONFIAMOS:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.EXPIRADO_REVOCADOENFECHAFIRMA_NO_CONFIAMOS:
                    this.revocado = 1;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;

                case EVerify.NOVALIDOYET_CORRECTO_NO_CONFIAMOS:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_ERROR_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_NO_CONSULTADO_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_NOCOINCIDECONCADENA_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 2;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_REVOCADOACTUAL_NO_CONFIAMOS:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;
                case EVerify.NOVALIDOYET_REVOCADOENFECHAFIRMA_NO_CONFIAMOS:
                    this.revocado = 1;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.INVALIDO;
                    break;

                // Unlike 41 to 52, these codes keep valido at VALIDO. They match 17 to 22, except
                // that confianza is 0 wherever those have 1.
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_ERROR_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = EVerify.ERRORCOMP;
                    this.comprevocado = EVerify.ERRORCOMP;
                    valido = EVerify.ERRORCOMP;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = EVerify.ERRORCOMP;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL_NO_CONFIAMOS:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;
                case EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA_NO_CONFIAMOS:
                    this.revocado = 1;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;

                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_ERROR_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = EVerify.ERRORCOMP;
                    this.comprevocado = EVerify.ERRORCOMP;
                    valido = EVerify.ERRORCOMP;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_NOCOINCIDECONCADENA_NO_CONFIAMOS:
                    this.revocado = 2;
                    this.confianza = 0;
                    this.comprevocado = 0;
                    this.valido = EVerify.ERRORCOMP;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL_NO_CONFIAMOS:
                    this.revocado = 0;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = EVerify.VALIDO;
                    break;
                case EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS:
                    this.revocado = 1;
                    this.confianza = 0;
                    this.comprevocado = 1;
                    this.valido = 1;
                    break;
                // Any code without a case of its own lands here with ERRORCOMP in all four fields.
                // It is in neither resfinal list, so it becomes PARCIALMENTEVALIDO with integrity.
                default:
                    this.revocado = EVerify.ERRORCOMP;
                    this.confianza = EVerify.ERRORCOMP;
                    this.comprevocado = EVerify.ERRORCOMP;
                    this.valido = EVerify.ERRORCOMP;
                    break;
            }

            // Comprobacion de la integridad de los datos
            if (integridad)
            {
                // This overwrites integridad, the field verifyCRL() reads, so calling check()
                // changes what a later verifyCRL() passes back in.
                this.integridad = 1;

                // VALIDO needs CORRECTO under any date source, or one of 5, 17, 20, 53 or 56 when
                // the date came from a verified timestamp. Example: "5" dated by a verified
                // timestamp is VALIDO, while "5" dated by the signing-time field falls through to
                // PARCIALMENTEVALIDO.
                if (result == 0 || ((result == 5 ||
                        result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL ||
                        result == EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_ACTUAL ||
                        result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_CORRECTO ||
                        result == EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_CORRECTO)
                        && (this.verificationDateValidity == EVerify.SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)))
                {
                    // The VALIDO message depends on code and date source. 5, 20 and 17 under a
                    // verified timestamp have their own texts. Other timestamp cases, and the
                    // signing-field and verification-time sources, get generic texts. For
                    // SIGNATURE_DATE_FROM_UNVERIFIED_SIGNATURE_TIMESTAMP no branch assigns, so the
                    // previous message stays.
                    this.resfinal = EVerify.VALIDO;

                    // Autoextraccion de los datos firmados si se verifica correctamente
                    if (this.autoextract)
                    {
                        // Decoding happens only here, for VALIDO results with autoextract on.
                        // Other outcomes leave signedData as it was.
                        this.signedData = this.decodeSignedFiletoBytes();
                    }
                }
                else if (result == EVerify.EXPIRADO ||
                        result == EVerify.NOVALIDOYET ||
                        result == EVerify.REVOCADOENFECHAFIRMA ||
                        result == EVerify.EXPIRADONOCONFIAMOS ||
                        result == EVerify.NOVALIDOYETNOCONFIAMOS ||
                        result == EVerify.REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS ||
                        result == EVerify.EXPIRADO_CORRECTO ||
                        result == EVerify.EXPIRADO_NO_CONSULTADO ||
                        result == EVerify.EXPIRADO_NOCOINCIDECONCADENA ||
                        result == EVerify.EXPIRADO_REVOCADOACTUAL ||
                        result == EVerify.EXPIRADO_REVOCADOENFECHAFIRMA ||
                        result == EVerify.EXPIRADO_ERROR ||
                        result == EVerify.NOVALIDOYET_CORRECTO ||
                        result == EVerify.NOVALIDOYET_NO_CONSULTADO ||
                        result == EVerify.NOVALIDOYET_NOCOINCIDECONCADENA ||
                        result == EVerify.NOVALIDOYET_REVOCADOACTUAL ||
                        result == EVerify.NOVALIDOYET_REVOCADOENFECHAFIRMA ||
                        result == EVerify.NOVALIDOYET_ERROR ||
                        result == EVerify.EXPIRADO_CORRECTO_NO_CONFIAMOS ||
                        result == EVerify.EXPIRADO_NO_CONSULTADO_NO_CONFIAMOS ||
                        result == EVerify.EXPIRADO_NOCOINCIDECONCADENA_NO_CONFIAMOS ||
                        result == EVerify.EXPIRADO_REVOCADOACTUAL_NO_CONFIAMOS ||
                        result == EVerify.EXPIRADO_REVOCADOENFECHAFIRMA_NO_CONFIAMOS ||
                        result == EVerify.EXPIRADO_ERROR_NO_CONFIAMOS ||
                        result == EVerify.NOVALIDOYET_CORRECTO_NO_CONFIAMOS ||
                        result == EVerify.NOVALIDOYET_NO_CONSULTADO_NO_CONFIAMOS ||
                        result == EVerify.NOVALIDOYET_NOCOINCIDECONCADENA_NO_CONFIAMOS ||
                        result == EVerify.NOVALIDOYET_REVOCADOACTUAL_NO_CONFIAMOS ||
                        result == EVerify.NOVALIDOYET_REVOCADOENFECHAFIRMA_NO_CONFIAMOS ||
                        result == EVerify.NOVALIDOYET_ERROR_NO_CONFIAMOS ||
                        result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA ||
                        result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOENFECHAFIRMA_NO_CONFIAMOS ||
                        result == EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA ||
                        result == EVerify.NOVALIDOYET_EN_FECHA_ACTUAL_REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS)
                {
                    // These codes give INVALIDO even when integrity holds. The list covers every
                    // code from 23 to 34 and 41 to 52, the basic 3, 4, 10, 11, 15 and 16, and the
                    // REVOCADO...FECHA_FIRMA members of the EN_FECHA_ACTUAL groups (21, 39, 57 and
                    // 63).
                    this.resfinal = EVerify.INVALIDO;

                    // En el caso de que no hayamos podido garantizar nada de la fecha de firma, el resultado no valido no puede ser
                    // garantizado en el momento de la firma y, salvo verificacion estricta, pasa a parcialmente valido
                    if (!EVerify.strictVerificationFromUnknownSignatureDate && verificationDateValidity == SIGNATURE_DATE_FROM_VERIFICATION_TIME)
                    {
                        // Example: code 3 with neither timestamp nor signing-time field gives
                        // PARCIALMENTEVALIDO by default. It stays INVALIDO when
                        // strictverificationfromunknownsignaturedate is true. When the date came
                        // from the signing-time field or any timestamp, the outcome is INVALIDO
                        // either way.
                        this.resfinal = EVerify.PARCIALMENTEVALIDO;
                    }
                }
                else
                {
                    // Every other code with intact data lands here: 1, 2, 6, 7 and 8, codes
                    // without a case, and most EN_FECHA_ACTUAL codes not dated by a verified
                    // timestamp.
                    this.resfinal = EVerify.PARCIALMENTEVALIDO;
                }
            }
            else
            {
                // A failed integrity check makes both integridad and resfinal INVALIDO whatever
                // the certificate code. Below, the message still names the code for 3, 4, 15, 10,
                // 11 and 16, and otherwise uses a generic text about a modified document.
                this.integridad = EVerify.INVALIDO;
                this.resfinal = EVerify.INVALIDO;
            }

            // mensajes resumen.
            if (resfinal == EVerify.VALIDO)
            {
                // Certificado actualmente revocado y valido en la fecha de firma
                if (result == EVerify.REVOCADOACTUAL && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha"
                            + " sido modificada, el certificado es v\u00c3\u00a1lido, no estaba revocado cuando se firm\u00c3\u00b3 (actualmente"
                            + " est\u00c3\u00a1 revocado) y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza."
                            + "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha"
                            + " sido modificada, el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3 (actualmente"
                            + " est\u00c3\u00a1 caducado), no estaba revocado cuando se firm\u00c3\u00b3 (actualmente"
                            + " est\u00c3\u00a1 revocado) y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza."
                            + "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_CORRECTO && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha"
                            + " sido modificada, el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3 (actualmente"
                            + " est\u00c3\u00a1 caducado), no estaba revocado cuando se firm\u00c3\u00b3 (actualmente"
                            + " est\u00c3\u00a1 revocado) y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza."
                            + "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, " +
                            "el certificado es v\u00c3\u00a1lido, no esta revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza." +
                            "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, " +
                            "el certificado es v\u00c3\u00a1lido, no esta revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza." +
                            "La marca de tiempo procede del campo fecha de la firma.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_VERIFICATION_TIME)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, " +
                            "el certificado es v\u00c3\u00a1lido, no esta revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza." +
                            "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
            }
            else if (resfinal == EVerify.PARCIALMENTEVALIDO)
            {
                // Partial messages are split on confianza. With confianza 1, only 5, 17 and 20
                // under the signing-field or verification-time source have texts. Otherwise, 12,
                // 35 and 38 under those sources have texts, and 8 under any source. Any other
                // partial result leaves verificationResultMessage unchanged from before this call.
                if (this.confianza == 1)
                {
                    if (result == EVerify.REVOCADOACTUAL && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, " +
                                "ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, pero est\u00c3\u00a1 actualmente " +
                                "revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza." +
                                "La marca de tiempo procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado " +
                                "no estaba revocado cuando" + "se firm\u00c3\u00b3.";
                    else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_CORRECTO && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no " +
                                "ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, el certificado no est\u00c3\u00a1" +
                                " revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. La marca de tiempo " +
                                "procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido" +
                                " cuando se firm\u00c3\u00b3.";
                    else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no " +
                                "ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, adem\u00c3\u00a1s est\u00c3\u00a1 " +
                                "revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. La marca de tiempo " +
                                "procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido y no estaba " +
                                "revocado cuando se firm\u00c3\u00b3.";
                    else if (result == EVerify.REVOCADOACTUAL && this.verificationDateValidity == SIGNATURE_DATE_FROM_VERIFICATION_TIME)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, ya que la firma" +
                                " no ha sido modificada, el certificado es v\u00c3\u00a1lido, pero est\u00c3\u00a1 actualmente " +
                                "revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. " +
                                "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, " +
                                "por tanto no se puede asegurar que el certificado no estaba revocado cuando" +
                                "se firm\u00c3\u00b3.";
                    else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_CORRECTO && this.verificationDateValidity == SIGNATURE_DATE_FROM_VERIFICATION_TIME)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma " +
                                "no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, el certificado " +
                                "no est\u00c3\u00a1 revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza." +
                                " No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, " +
                                "por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.";
                    else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL && this.verificationDateValidity == SIGNATURE_DATE_FROM_VERIFICATION_TIME)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no " +
                                "ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, adem\u00c3\u00a1s est\u00c3\u00a1 revocado" +
                                " y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. No existe marca de hora " +
                                "en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, por tanto no se puede asegurar " +
                                "que el certificado era v\u00c3\u00a1lido y no estaba revocado cuando se firm\u00c3\u00b3.";
                }
                else
                {
                    // Certificado no emitido por una autoridad de confianza
                    if (result == EVerify.REVOCADOACTUALNOCONFIAMOS && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, " +
                                "ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, pero est\u00c3\u00a1 actualmente " +
                                "revocado adem\u00c3\u00a1s no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza." +
                                "La marca de tiempo procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado " +
                                "no estaba revocado cuando" + "se firm\u00c3\u00b3.";
                    else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no " +
                                "ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, el certificado no est\u00c3\u00a1" +
                                " revocado adem\u00c3\u00a1s no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. La marca de tiempo " +
                                "procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido" +
                                " cuando se firm\u00c3\u00b3.";
                    else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL_NO_CONFIAMOS && this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no " +
                                "ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, adem\u00c3\u00a1s est\u00c3\u00a1 " +
                                "revocado, el certificado no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. La marca de tiempo " +
                                "procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido y no estaba " +
                                "revocado cuando se firm\u00c3\u00b3.";
                    else if (result == EVerify.REVOCADOACTUALNOCONFIAMOS && this.verificationDateValidity == SIGNATURE_DATE_FROM_VERIFICATION_TIME)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, ya que la firma" +
                                " no ha sido modificada, el certificado es v\u00c3\u00a1lido, pero est\u00c3\u00a1 actualmente " +
                                "revocado adem\u00c3\u00a1s no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. " +
                                "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, " +
                                "por tanto no se puede asegurar que el certificado no estaba revocado cuando" +
                                "se firm\u00c3\u00b3.";
                    else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_CORRECTO_NO_CONFIAMOS && this.verificationDateValidity == SIGNATURE_DATE_FROM_VERIFICATION_TIME)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma " +
                                "no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, el certificado " +
                                "no est\u00c3\u00a1 revocado adem\u00c3\u00a1s no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. " +
                                "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, " +
                                "por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.";
                    else if (result == EVerify.EXPIRADO_EN_FECHA_ACTUAL_REVOCADOACTUAL_NO_CONFIAMOS && this.verificationDateValidity == SIGNATURE_DATE_FROM_VERIFICATION_TIME)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no " +
                                "ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, adem\u00c3\u00a1s est\u00c3\u00a1 revocado," +
                                " el certificado no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. No existe marca de hora " +
                                "en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, por tanto no se puede asegurar " +
                                "que el certificado era v\u00c3\u00a1lido y no estaba revocado cuando se firm\u00c3\u00b3.";
                    else if (result == EVerify.CORRECTOPERONOCONFIAMOS)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, ya que " +
                                "la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, no esta revocado pero " +
                                "no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.";
                }
            }
            else if (this.integridad == 1)
            {
                // For INVALIDO with intact data, messages exist for 3, 4, 15, 10, 11 and 16. Each
                // picks a suffix for the signing-field source, the verified-timestamp source, or a
                // final else covering both verification time and an unverified timestamp. Each
                // inner chain ends in its own else, which makes the following else attach to the
                // outer test on result; removing one would rebind it.
                if (result == EVerify.EXPIRADO)
                    if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba expirado cuando se firm\u00c3\u00b3." + "La marca de tiempo procede del campo fecha de la firma.";
                    else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba expirado cuando se firm\u00c3\u00b3." + "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    else
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba expirado cuando se firm\u00c3\u00b3. " +
                                "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                else if (result == EVerify.NOVALIDOYET)
                    if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3." +
                                "La marca de tiempo procede del campo fecha de la firma.";
                    else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3." +
                                "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    else
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. " +
                                "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                else if (result == EVerify.REVOCADOENFECHAFIRMA)
                    if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba revocado cuando se firm\u00c3\u00b3." + "La marca de tiempo procede del campo fecha de la firma.";
                    else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba revocado cuando se firm\u00c3\u00b3." + "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    else
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba revocado cuando se firm\u00c3\u00b3. " +
                                "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                else if (result == EVerify.EXPIRADONOCONFIAMOS)
                    if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba expirado cuando se firm\u00c3\u00b3." + "El certificado no es de confianza." +
                                "La marca de tiempo procede del campo fecha de la firma.";
                    else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba expirado cuando se firm\u00c3\u00b3." + "El certificado no es de confianza." +
                                "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    else
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba expirado cuando se firm\u00c3\u00b3. " +
                                "El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                else if (result == EVerify.NOVALIDOYETNOCONFIAMOS)
                    if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3." + " El certificado no es de confianza." +
                                "La marca de tiempo procede del campo fecha de la firma.";
                    else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3." + " El certificado no es de confianza." +
                                "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    else
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. " +
                                "El certificado no es de confianza. " +
                                "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                else if (result == EVerify.REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS)
                    if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba revocado cuando se firm\u00c3\u00b3." + " El certificado no es de confianza." +
                                "La marca de tiempo procede del campo fecha de la firma.";
                    else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba revocado cuando se firm\u00c3\u00b3." + " El certificado no es de confianza." +
                                "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    else
                        verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                                "el certificado estaba revocado cuando se firm\u00c3\u00b3. " +
                                "El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
            }
            // Documento modificado
            else if (result == EVerify.EXPIRADO)
                if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba expirado cuando se firm\u00c3\u00b3." + "La marca de tiempo procede del campo fecha de la firma.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba expirado cuando se firm\u00c3\u00b3." + "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba expirado cuando se firm\u00c3\u00b3. " +
                            "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
            else if (result == EVerify.NOVALIDOYET)
                if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3." + "La marca de tiempo procede del campo fecha de la firma.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3." + "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. " +
                            "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
            else if (result == EVerify.REVOCADOENFECHAFIRMA)
                if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba revocado cuando se firm\u00c3\u00b3." + "La marca de tiempo procede del campo fecha de la firma.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba revocado cuando se firm\u00c3\u00b3." + "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba revocado cuando se firm\u00c3\u00b3. " +
                            "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
            else if (result == EVerify.EXPIRADONOCONFIAMOS)
                if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba expirado cuando se firm\u00c3\u00b3." + "El certificado no es de confianza." +
                            "La marca de tiempo procede del campo fecha de la firma.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba expirado cuando se firm\u00c3\u00b3." + "El certificado no es de confianza." +
                            "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba expirado cuando se firm\u00c3\u00b3. " +
                            "El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
            else if (result == EVerify.NOVALIDOYETNOCONFIAMOS)
                if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3." + " El certificado no es de confianza." +
                            "La marca de tiempo procede del campo fecha de la firma.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3." + " El certificado no es de confianza." +
                            "La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                else
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. " +
                            "El certificado no es de confianza. " +
                            "No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
            else if (result == EVerify.REVOCADO_EN_FECHA_FIRMA_NO_CONFIAMOS)
                if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_FIELD)
                    verificationResultMessage = "El resultado de la verificacion es invalido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, ademas " +
                            "el certificado estaba revocado cuando se firma." + " El certificado no es de confianza." +
                            "La marca de tiempo procede del campo fecha de la firma.";
                else if (this.verificationDateValidity == SIGNATURE_DATE_FROM_SIGNATURE_TIMESTAMP)
                    verificationResultMessage = "El resultado de la verificaci\u00c3\u00b3n es invalido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, ademas " +
                            "el certificado estaba revocado cuando se firma." + " El certificado no es de confianza." +
                            "La marca de tiempo procede de un sellado de tiempo valido.";
                else
                    verificationResultMessage = "El resultado de la verificacion es inv\u00c3\u00a1lido, " +
                            "el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s " +
                            "el certificado estaba revocado cuando se firm\u00c3\u00b3. " +
                            "El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
            else
                verificationResultMessage = "El resultado de la verificaci\u00f3n es inv\u00e1lido, " +
                        "el documento firmado ha sido modificado, no coinciden los resumenes. El certificado es v\u00e1lido.";

        }
        catch (Exception ex)
        {
            // The log entry carries only the exception and its trace. Callers are not told that
            // check() failed.
            logger.errorWithTrace("", ex);
        }
    }

    /****************************************************************
     * Devuelve la información del certificado formateada.
     * 
     * @return String información del certificado.
     ***************************************************************/
    public String getPrintCert()
    {
        String printCert = null;
        CertificateAttributePrinter ac = null;

        try
        {
            // Returns null when there is no certificate, the same value as when formatting fails.
            if (this.getCert() != null)
            {
                ac = new CertificateAttributePrinter();
                // The second argument is the indentation that printX509CertHTML uses, here three
                // spaces.
                printCert = ac.printX509CertHTML(this.getCert(), "   ");
            }
        }
        catch (Exception ex)
        {
            // Formatting errors are logged only at debug level, so a null result can pass without
            // visible trace.
            logger.debug("[getPrintCert] Error al mostrar el atributo.", ex);
        }
        return printCert;
    }

    /****************************************************************
     * Devuelve el resultado de la comprobacion de revocacion del certificado.
     * 
     * @return int resultado de la comprobacion de revocacion
     ***************************************************************/
    public int getComprevocado()
    {
        return (this.comprevocado);
    }

    /**
     * Aplica un subformato a la firma; no soportado por defecto para este formato de firma.
     * 
     * @param subFormat
     *            subformato a aplicar
     */
    public void applySubformat(String subFormat)
    {
        // The base implementation only logs a warning. The signature is left unchanged, and no
        // exception tells the caller.
        logger.warn("Operacion no soportada para este formato de firma");
    }

    /**
     * Aplica un subformato a la firma a partir de un fichero.
     * 
     * @return la firma es devuelta como un array de bytes
     * 
     * @throws ESignFormatterException
     * 
     */
    public abstract byte[] applySubformat(String format, String subFilter, String absoluteInputPath, String absoluteOutputPath,
            Collection inputRevocationValues, Collection certificatesValues, int mode) throws ESignFormatterException;

    /**
     * Aplica un subformato a la firma a partir de un fichero.
     * 
     * @return la firma es devuelta como un array de bytes
     * 
     * @throws ESignFormatterException
     * 
     */
    public abstract byte[] applySubformat(String format, String subFilter, String absoluteInputPath, String absoluteOutputPath, X509Certificate inputCert,
            Collection inputCrls, Collection inputOcspResp, int mode) throws ESignFormatterException;

    /**
     * Aplica un subformato a la firma a partir de un array de bytes.
     * 
     * @return la firma es devuelta como un array de bytes
     * 
     * @throws ESignFormatterException
     * 
     */
    public abstract byte[] applySubformat(String format, String subFilter, String absoluteInputPath, String absoluteOutputPath, byte[] inputDocument,
            String contentEncoding, String contentParameters, Collection inputRevocationValues, Collection certificatesValues, int mode)
            throws ESignFormatterException;

    /**
     * Aplica un subformato a la firma a partir de un array de bytes.
     * 
     * @return la firma es devuelta como un array de bytes
     * 
     * @throws ESignFormatterException
     * 
     */
    public abstract byte[] applySubformat(String format, String subFilter, String absoluteInputPath, String absoluteOutputPath, byte[] inputDocument,
            String contentEncoding, String contentParameters, X509Certificate inputCert, Collection inputCrls, Collection inputOcspResp, int mode)
            throws ESignFormatterException;

    /**
     * Aplica un subformato a la firma a partir de un array de bytes.
     * 
     * @return la firma es devuelta como un array de bytes
     * 
     * @throws ESignFormatterException
     * 
     */
    public abstract byte[] applySubformat(String format, String subFilter, String absoluteInputPath, String absoluteOutputPath, byte[] inputDocument,
            String contentEncoding, String contentParameters, boolean inputContentSpecified, X509Certificate inputCert, Collection inputCrls,
            Collection inputOcspResp, int mode, String modelPdfBase64) throws ESignFormatterException;

    /**
     * Aplica el timestamp al fichero que se le pasa; no soportado por defecto para este formato de firma.
     * 
     * @param absoluteInputPath
     *            firmado a timestamp.
     * @throws ESignFormatterException
     */
    public void applyTimestamp(String absoluteInputPath) throws ESignFormatterException
    {
        // Same as applySubformat(String): only a warning is logged, and the declared
        // ESignFormatterException is never thrown here.
        logger.warn("Operacion no soportada para este formato de firma");
    }

    /**
     * Proceso de configuración de los parametros LDAP.
     * 
     * @param ldapParams
     *            HashMap con los parametros.
     ***************************************************************/
    public void setLdapParameters(HashMap ldapParams)
    {
        // Stored by reference, so later changes to the caller's map are seen here.
        this.ldapData = ldapParams;
    }

    /**
     * Devuelve las CRLs verificadas durante la comprobación de la firma.
     * 
     * @return Collection con las CRLs.
     */
    public Collection getVerifiedCRLs()
    {
        return (this.verifiedCRLs);
    }

    /**
     * Devuelve el certificado chain verificado durante la comprobación de la firma.
     * 
     * @return Collection con el cert chain
     */
    public Collection getVerifiedCertChain()
    {
        return (this.verifiedCertChain);
    }

    /**
     * Establece las CRLs verificadas durante la comprobación de la firma.
     * 
     * @param verifiedCRLs
     *            ArrayList con las CRLs.
     */
    public void setVerifiedCRLs(ArrayList verifiedCRLs)
    {
        // Accepts an ArrayList although the field and getter use Collection. Passing null clears
        // the field, which is what resetVerifyAtts does.
        this.verifiedCRLs = verifiedCRLs;
    }

    /**
     * Reinicia los valores de las CRLs verificadas.
     * 
     */
    public void resetVerifyAtts()
    {
        // Only the CRLs are reset. The verified chain, certificate response and timestamp from the
        // last run remain.
        setVerifiedCRLs(null);
    }

    /**
     * Establece la cadena de certificados verificada durante la comprobación de la firma.
     * 
     * @param verifiedCertChain
     *            ArrayList con la cadena de certificados.
     */
    public void setVerifiedCertChain(ArrayList verifiedCertChain)
    {
        this.verifiedCertChain = verifiedCertChain;
    }

    /**
     * The next verifyCert that takes the local ClientCertificate path overwrites this again.
     */
    public void setCertResponse(CertificateStatusResponse certResponse)
    {
        this.certResponse = certResponse;
    }

    public Date getVerifiedTimeStampDate()
    {
        return this.verifiedTimeStampDate;
    }

    public void setVerifiedTimeStampDate(Date verifiedTimeStampDate)
    {
        // Once set, verifySignatureTimeStamp returns this as a verified date on every later call,
        // even without timestamp bytes, until it is set back to null.
        this.verifiedTimeStampDate = verifiedTimeStampDate;
    }

    public Date getVerificationDate()
    {
        return verificationDate;
    }

    public void setVerificationDate(Date verificationDate)
    {
        // Stored only. The reference date that verifyCert uses is computed separately.
        this.verificationDate = verificationDate;
    }

    public void setSignaturePolicyURI(URI signaturePolicyURI)
    {
        this.signaturePolicyURI = signaturePolicyURI;
    }

    @Override
    public Map getCommitmentTypeIndications()
    {
        // commitmentTypeIndications and signatureHash are inherited fields that this class only
        // exposes.
        return commitmentTypeIndications;
    }

    @Override
    public String getSignatureHash()
    {
        return signatureHash;
    }

    public String getTrustorePath()
    {
        return trustorePath;
    }

    public void setTrustorePath(String trustorePath)
    {
        this.trustorePath = trustorePath;
        // Also writes eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH, a static shared by every instance
        // and any other reader in the process. The last verifier configured sets the truststore
        // path for all of them, while this getter still returns the instance's own copy.
        eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH = this.trustorePath;
    }

    public String getTrustorePass()
    {
        return trustorePass;
    }

    public void setTrustorePass(String trustorePass)
    {
        this.trustorePass = trustorePass;
        // Same shared-static side effect as setTrustorePath: the password is copied into
        // eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD for the whole process.
        eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD = this.trustorePass;
    }

    @Override
    public SignatureID getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(SignatureID timeStamp)
    {
        // verifySignatureTimeStamp also writes this whenever a token parses. A value set here is
        // replaced by the next verification that has timestamp bytes.
        this.timeStamp = timeStamp;
    }

    public void setVerifyRevocationInfo(boolean verifyRevocationInfo)
    {
        // These setters only store the flags. They take effect when verifyCert, verifyCRL or the
        // timestamp check next copy them into ClientCertificate or TSPVerify.
        this.verifyRevocationInfo = verifyRevocationInfo;
    }

    public boolean getVerifyRevocationInfo()
    {
        return verifyRevocationInfo;
    }

    public void setVerifyCertificateChainForRevInfo(boolean verifyCertificateChainForRevInfo)
    {
        this.verifyCertificateChainForRevInfo = verifyCertificateChainForRevInfo;
    }

    public boolean getVerifyCertificateChainForRevInfo()
    {
        return this.verifyCertificateChainForRevInfo;
    }

    public void setVerifyCertificateChain(boolean verifyCertificateChain)
    {
        this.verifyCertificateChain = verifyCertificateChain;
    }

    public boolean getVerifyCertificateChain()
    {
        return verifyCertificateChain;
    }

    public String getPolicyValidationResult()
    {
        // The policy fields returned by these getters are inherited and never assigned in this
        // class.
        return this.policyValidationResult;
    }

    public String getPolicyIdentifier()
    {
        return this.policyIdentifier;
    }

    public String getPolicyDescription()
    {
        return this.policyDescription;
    }

    public List getPolicyQualifiers()
    {
        return this.policyQualifiers;
    }

    public String getTmpRefencesPath()
    {
        return tmpRefencesPath;
    }

    public void setTmpRefencesPath(String tmpRefencesPath)
    {
        this.tmpRefencesPath = tmpRefencesPath;
    }

    public boolean isDeleteVerifiedReferences()
    {
        return deleteVerifiedReferences;
    }

    public void setDeleteVerifiedReferences(boolean deleteVerifiedReferences)
    {
        this.deleteVerifiedReferences = deleteVerifiedReferences;
    }

    /**
     * Devuelve un path temporal para obtener contenido.
     * 
     * @return String path, o null si se produce un error
     */
    protected String getDestinationPath()
    {
        File tmpFile = null;
        String path = null;

        try
        {
            // UID values are unique on the host that generates them, and the current millisecond
            // count is appended as well. Together they give each call its own file name.
            UID uid = new UID();
            // A non-empty configurable_tmp_path from the "crypto" property group replaces
            // java.io.tmpdir as the directory.
            String configurableTmpPath = PropertiesManager.getProperty("crypto", "configurable_tmp_path");

            StringBuilder sb = new StringBuilder();

            // path tmp personalizado
            if (configurableTmpPath != null && !configurableTmpPath.equals(""))
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Path temporal configurable detectado : " + configurableTmpPath);
                }

                sb.append(configurableTmpPath);
            }
            else
            {
                sb.append(System.getProperty("java.io.tmpdir"));
            }

            // The separator is appended even if the directory already ends with one; constructing
            // the File below normalises a doubled separator away.
            sb.append(File.separator);
            sb.append("verify-");
            // Colons are stripped from the UID text because some file systems reject them in
            // names. Example: a UID printed as "a1:b2:-7fff" contributes "a1b2-7fff", giving a
            // name of the form verify-a1b2-7fff followed by the milliseconds and ".tmp".
            sb.append(uid.toString().replaceAll(":", ""));
            sb.append(System.currentTimeMillis());
            sb.append(".tmp");

            // Only a path is built. The file is not created here, so creating and deleting it is
            // up to the caller.
            tmpFile = new File(sb.toString());
            path = tmpFile.getPath();
        }
        catch (Exception ex)
        {
            logger.errorWithTrace("Error en getDestinationPath", ex);
            // Null signals failure, so callers must check before using the path.
            path = null;
        }

        return path;
    }

    @Override
    public SignatureAppearanceInfo getSignatureAppearanceInfo() {
        return signatureAppearanceInfo;
    }

    @Override
    public void setSignatureAppearanceInfo(SignatureAppearanceInfo signatureAppearanceInfo) {
        this.signatureAppearanceInfo = signatureAppearanceInfo;
    }
    
    /**
     * Libera memoria de los recursos que puede consumir.
     */
    public abstract void free();

    public void setAddRevocationInfoFromOcspResponder(boolean addRevocationInfoFromOcspResponder)
    {
        this.addRevocationInfoFromOcspResponder = addRevocationInfoFromOcspResponder;
    }

    /**
     * Añade las relaciones de certificados y CRL de validacion de la respuesta a la coleccion de informacion de validacion.
     * 
     * @param certificateStatusResponse
     * @param certificateChainToValidate
     * @param validationDataCrls
     * @param validationDataResponses
     */
    public static void addValidationData(CertificateStatusResponse certificateStatusResponse, List certificateChainToValidate, List validationDataCrls,
            List validationDataResponses)
    {
        // Walks the status response's certificate chain and appends to the lists in place.
        // certificateChainToValidate doubles as the visited set: a certificate already in it is
        // skipped entirely. Any exception, such as a chain element that is not an X509Certificate,
        // stops this level of the walk, is logged, and keeps what was already added.
        try
        {
            // Anadir la informacion necesaria para la verificacion de esta respuesta de estado
            Collection certificateChain = certificateStatusResponse.certificateChainAsList();
            Iterator certificateChainIterator = certificateChain.iterator();

            // Para cada elemento de la cadena
            while (certificateChainIterator.hasNext())
            {
                // List.contains relies on Certificate.equals, which compares encoded forms, so the
                // same certificate arriving from different responses counts as a duplicate.
                // Self-issued certificates, whose subject and issuer print the same, are added to
                // the chain but get no revocation data.
                X509Certificate certificate = (X509Certificate) certificateChainIterator.next();

                // Verificar si se debe anadir a la cadena de validacion de certificados
                if (!certificateChainToValidate.contains(certificate))
                {
                    // Anadir el certificado a la cadena de validacion
                    certificateChainToValidate.add(certificate);

                    // Si no es autofirmado
                    if (!certificate.getSubjectX500Principal().toString().equals(certificate.getIssuerX500Principal().toString()))
                    {
                        // Anadir los datos de validacion necesarios a la coleccion
                        String revocationMethod = certificateStatusResponse.getRevocationMethod(certificate);

                        // si es un CRL
                        if (revocationMethod != null && revocationMethod.equals("CRL"))
                        {
                            // For CRL-checked certificates, the X509CRL is added when the CRL list
                            // exists. A missing CRL is logged and skipped, and a null list skips
                            // the collection entirely.
                            X509CRL crl = certificateStatusResponse.getRevocationCRLObject(certificate);

                            if (validationDataCrls != null)
                            {
                                if (crl != null)
                                {
                                    validationDataCrls.add(crl);
                                }
                                else
                                {
                                    logger.error("No se ha incluido la respuesta CRL para el certificado " + certificate.getSubjectDN().toString());
                                }
                            }
                        }
                        else
                        {

                            if (revocationMethod != null && revocationMethod.equals("OCSP"))
                            {
                                // For OCSP, the response goes to validationDataResponses under the
                                // same null rules that apply to CRLs.
                                OCSPResp ocspResponse = certificateStatusResponse.getRevocationOcspObject(certificate);

                                if (validationDataResponses != null)
                                {
                                    if (ocspResponse != null)
                                    {
                                        validationDataResponses.add(ocspResponse);
                                    }
                                    else
                                    {
                                        logger.error("No se ha incluido la respuesta OCSP para el certificado " + certificate.getSubjectDN().toString());
                                    }
                                }

                                // En caso de respuesta OCSP anadir las respuestas de los respondedores recursivamente
                                CertificateStatusResponse ocspResponseCsr = certificateStatusResponse.getResponderCertificateStatusResponse();
                                // The recursion into the responder's status response runs even
                                // when validationDataResponses is null, so responder certificates
                                // still reach the chain list. It follows only a newly added
                                // certificate and skips ones already present, so it ends once
                                // nothing new appears. Example: with responder chain R then CA1,
                                // and CA1 already listed, R is added with its data and CA1 is
                                // skipped.
                                if (ocspResponseCsr != null)
                                {
                                    EVerify.addValidationData(ocspResponseCsr, certificateChainToValidate, validationDataCrls, validationDataResponses);
                                }
                            }
                        }

                    }
                }
            }
        }
        catch (Exception ex)
        {
            // A failure inside a recursive call is caught by that call's own handler, so the outer
            // walk continues with its next certificate.
            logger.errorWithTrace("Error al anadir informacion de validacion", ex);
        }
    }

    /**
     * Añade las relaciones de certificados y CRL de validacion de la respuesta a la coleccion de informacion de validacion.
     * Las respuestas OCSP se anaden a la misma coleccion que las CRL.
     * 
     * @param certificateStatusResponse
     * @param certificateChainToValidate
     * @param validationDataCrls
     */
    public static void addValidationData(CertificateStatusResponse certificateStatusResponse, List certificateChainToValidate, List validationDataCrls)
    {
        // Same walk as the four-list overload, but OCSP responses also go into validationDataCrls.
        // That list then mixes X509CRL and OCSPResp objects, so readers must check each element's
        // type.
        try
        {
            // Anadir la informacion necesaria para la verificacion de esta respuesta de estado
            Collection certificateChain = certificateStatusResponse.certificateChainAsList();
            Iterator certificateChainIterator = certificateChain.iterator();

            // Para cada elemento de la cadena
            while (certificateChainIterator.hasNext())
            {
                X509Certificate certificate = (X509Certificate) certificateChainIterator.next();

                // Verificar si se debe anadir a la cadena de validacion de certificados
                if (!certificateChainToValidate.contains(certificate))
                {
                    // Anadir el certificado a la cadena de validacion
                    certificateChainToValidate.add(certificate);

                    // Si no es autofirmado
                    if (!certificate.getSubjectX500Principal().toString().equals(certificate.getIssuerX500Principal().toString()))
                    {
                        // Anadir los datos de validacion necesarios a la coleccion
                        String revocationMethod = certificateStatusResponse.getRevocationMethod(certificate);

                        // si es un CRL
                        if (revocationMethod != null && revocationMethod.equals("CRL"))
                        {
                            X509CRL crl = certificateStatusResponse.getRevocationCRLObject(certificate);

                            if (validationDataCrls != null)
                            {
                                if (crl != null)
                                {
                                    validationDataCrls.add(crl);
                                }
                                else
                                {
                                    logger.error("No se ha incluido la respuesta CRL para el certificado " + certificate.getSubjectDN().toString());
                                }
                            }
                        }
                        else
                        {
                            if (revocationMethod != null && revocationMethod.equals("OCSP"))
                            {
                                OCSPResp ocspResponse = certificateStatusResponse.getRevocationOcspObject(certificate);

                                // Here a null validationDataCrls suppresses both CRL and OCSP
                                // collection, while certificates and the recursion still proceed.
                                if (validationDataCrls != null)
                                {
                                    if (ocspResponse != null)
                                    {
                                        validationDataCrls.add(ocspResponse);
                                    }
                                    else
                                    {
                                        logger.error("No se ha incluido la respuesta OCSP para el certificado " + certificate.getSubjectDN().toString());
                                    }
                                }

                                // En caso de respuesta OCSP anadir las respuestas de los respondedores recursivamente
                                CertificateStatusResponse ocspResponseCsr = certificateStatusResponse.getResponderCertificateStatusResponse();
                                if (ocspResponseCsr != null)
                                {
                                    // Recurses into this three-list overload, so responder OCSP
                                    // responses also land in the CRL list.
                                    EVerify.addValidationData(ocspResponseCsr, certificateChainToValidate, validationDataCrls);
                                }
                            }
                        }

                    }
                }
            }
        }
        catch (Exception ex)
        {
            logger.errorWithTrace("Error al anadir informacion de validacion", ex);
        }
    }

    /**
     * Returns the SHA-1 digest of the raw signature bytes as base64 text; the 20 digest bytes
     * become a 28-character string. Null input or any failure yields "" rather than null, so
     * callers should test for emptiness.
     */
    protected String buildSignatureHash(byte[] signature)
    {
        String result = "";

        try
        {
            // Resumen SHA-1 de la firma codificado en base64
            if (signature != null)
            {
                Base64Improved b64 = new Base64Improved();
                byte[] digestedData = CryptoUtils.digest(signature, "SHA-1");
                b64 = new Base64Improved();
                digestedData = b64.encodeToBase64(digestedData);
                byte[] hash = digestedData;
                // new String(byte[]) uses the platform default charset. Base64 output is ASCII, so
                // the text is the same under any ASCII-compatible default.
                result = new String(hash);
            }
        }
        catch (Exception ex)
        {
            logger.errorWithTrace("Error al generar el identificador unico de la firma", ex);
            result = "";
        }

        return result;
    }

    /**
     * Verifica si se ha activado que tenga un tamano maximo el documento en una firma attached, asi como comprobar si el tamano no se excede.
     * 
     * @param absoluteInputPath
     *            ruta del documento asociado a la firma que pretende verificarse o ruta del SignedData si es attached
     * 
     * @return booleano indicando si el documento excede o no el tamano maximo
     */
    protected boolean checkMaxAttachedFileSize(String absoluteInputPath)
    {
        // Returns false for a null path, a path that does not exist, or any failure. Only a
        // positive size comparison reports the file as too large.
        boolean sizeExceded = false;

        try
        {
            File input = null;

            if (absoluteInputPath != null)
            {
                input = new File(absoluteInputPath);

                if (input.exists())
                {
                    // The global ESignFormatter setting, when it reads "true" after trimming,
                    // switches the limit on for this instance. It may also replace the limit with
                    // attachedMaxFileSize, parsed as a byte count.
                    if (ESignFormatter.applyAttachedMaxFileSize != null && ESignFormatter.applyAttachedMaxFileSize.trim().equals("true"))
                    {
                        this.applyMaxAttachedFileSign = true;

                        if (ESignFormatter.attachedMaxFileSize != null && !ESignFormatter.attachedMaxFileSize.equals(""))
                        {
                            // A non-numeric attachedMaxFileSize throws NumberFormatException,
                            // which the catch turns into false. The instance keeps its previous
                            // limit, but the flag set just above stays on.
                            this.maxAttachedFileSign = Long.valueOf(ESignFormatter.attachedMaxFileSize);
                        }

                        // The comparison is strict: with a limit of 1000 bytes, a 1000-byte file
                        // passes and a 1001-byte file is reported as exceeding it.
                        if (input.length() > this.maxAttachedFileSign && this.applyMaxAttachedFileSign)
                        {
                            sizeExceded = true;
                        }
                    }
                    else if (this.applyMaxAttachedFileSign)
                    {
                        // Without the global setting, a limit switched on earlier, by a previous
                        // call or a subclass, still applies with the current maxAttachedFileSign.
                        if (input.length() > this.maxAttachedFileSign)
                        {
                            sizeExceded = true;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            logger.errorWithTrace("[checkMaxAttachedFileSize] Error comprobando tamano maximo para firma attached", ex);
        }

        return sizeExceded;
    }

    public boolean isTimeStampSignature() {
		return timeStampSignature;
	}

	public void setTimeStampSignature(boolean timeStampSignature) {
		this.timeStampSignature = timeStampSignature;
	}
}
