package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.TraceLog;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.engine.EngineChecker;
import com.valnomex.esigna.crypto.engine.SignedData2;
import com.valnomex.esigna.crypto.tsp.TSPVerify;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for format-specific signature verifiers. It holds the check options, checks the signer
 * certificate at a date chosen from the time stamp, the signing-date field or the current time,
 * and turns the numeric result into version fields and a message.
 */
public abstract class AbstractSignatureVerifier extends CertificateWrapper implements SignatureParameters {

    Collection crls = null;

    private Collection signers = null;

    private HashMap parameters = null;

    // Indica si se ha validado la integridad del documento firmado.
    protected boolean verified2;

    protected boolean cached = false;

    /**
     * When not null, this date replaces the one found by parseTimeStamp.
     */
    private Date overrideDate;

    // fecha de firma de un documento.
    protected Date signingDate2;

    // Url de un documento.
    protected URI uri;

    // Estructura que contiene los certificados que se encuentran
    // almacenados en una firma
    protected ArrayList<SignatureInfo> chain;

    /** Informacion del sello de tiempo. */
    SignatureInfo timeStamp;

    /** Se comprueba el estado del certificado al verificar la firma. */
    protected boolean checkCertificate = false;

    /** Se comprueba la ruta del certificado al verificar la firma. */
    protected boolean checkCrl = false;

    /** Se comprueba la hora de firma al verificar la firma. */
    protected boolean checkSignerTime = true;

    protected String policyIdentifier = "";

    protected String detail = null;

    /** Indica si se comprueba el estado del certificado en línea. */
    private boolean trustCheck = true;

    protected boolean tsaRequired = false;

    /** Indica si el sello de tiempo procede de la propia firma. */
    protected boolean timeStampVerified = false;

    /** Logger de la clase. */
    private static final EsignaLogger logger3 = EsignaLogger.getLogger2(AbstractSignatureVerifier.class.getName());

    public AbstractSignatureVerifier() {

        super();
        this.verified2 = false;
        // The chain starts empty rather than null, so getCertificateChain returns a list unless a
        // subclass reassigns it.
        this.chain = new ArrayList<SignatureInfo>();

    }

    /**
     * Obtiene el tipo algoritmo de Firma utilizado en un documento firmado.
     * <p/>
     * <p/>
     * Este método devuelve el algoritmo de firma utilizado para firmar un
     * documento.
     *
     * @return String algoritmo de Firma utilizado
     */
    public abstract String getAlgorithm2();

    /**
     * Devuelve el OID correspondiente algoritmo de resumen utilizado.
     * <p/>
     * <p/>
     * Este método devuelve OID que identifica al algoritmo de resumen utilizado
     * para firmar un documento.
     *
     * @return String OID del algoritmo utilizado
     */
    public abstract String getDigestOid();

    /**
     * Tipo de la firma verificada (por ejemplo ES, ES-EPES, ES-T).
     */
    public abstract String getContentType();

    /**
     * Indica si el documento es del formato que entiende este verificador.
     */
    public abstract boolean isValid2();

    /**
     * Obtiene el nombre del algoritmo de resumen utilizado.
     * <p/>
     * <p/>
     * Si el OID no es SHA-1 ni SHA-256 se devuelve el propio OID.
     *
     * @return String con el nombre del algoritmo
     */
    @Override
    public String getEmail() {
        // Maps the two digest OIDs to their names and returns any other OID unchanged.
        // getDigestOid must not return null, because equals is called on its result.
        String d = "";
        if (getDigestOid().equals("1.3.14.3.2.26")) {
            d = "SHA-1";
        } else if (getDigestOid().equals("2.16.840.1.101.3.4.2.1")) {
            d = "SHA-256";
        } else {
            d = getDigestOid();
        }
        return d;
    }

    /**
     * Establece la operación de la firma.
     *
     * @param operation operación.
     */
    public final void setOperation(final String operation) {
        // The value is returned by getSignatureReason and passed to the certificate checker;
        // verifyCrl overwrites it.
        this.signatureMode = operation;
    }

    @Override
    public String getSignatureReason() {
        return this.signatureMode;
    }

    /**
     * Indica si un documento está completo o es un fragmento.
     *
     * @return <b>true</b> si el documento está completo, <b>false</b> en otro caso.
     */
    public abstract boolean isCompleteDocument();

    /**
     * Indica si se ha validado la integridad del documento firmado.
     * <p/>
     * <p/>
     * Este método devuelve un objeto <i>boolean</i> indicando si se se ha
     * validado la integridad de un documento firmado.
     *
     * @return true si la integridad ha sido verificada
     */
    @Override
    public abstract boolean isVerified();

    /**
     * Obtiene el OID de la Política de Firma.
     * <p/>
     * <p/>
     * Este método devuelve un objeto de tipo <i>String</i> que indica el OID de la
     * Política de Firma.
     *
     * @return Política de firma.
     */
    @Override
    public abstract String getPolicyUrl();

    /**
     * Indica si se usa marca de hora o no.
     * <p/>
     * <p/>
     * Este método devuelve un objeto <i>boolean</i> que indica si la firma contiene o no la marca de
     * hora.
     *
     * @return true si la firma es con marca de tiempo.
     */
    public boolean isTimeStampIncluded() {
        // Always false at this level.
        return false;
    }

    public List getAdditionalInfo() {
        return null;
    }

    /**
     * Devuelve los certificados almacenados en la firma.
     *
     * @return Cadena de certificados.
     */
    public List<SignatureInfo> getCertificateChain() {
        // Returns the internal list itself, so changes made through it affect this verifier.
        return this.chain;
    }

    /**
     * Comprueba que la firma realmente corresponde al fichero.
     *
     * @return true si realmente la firma corresponde al fichero.
     * @throws EsignFormatterException
     */
    public abstract boolean checkSignature() throws EsignFormatterException;

    /**
     * Establece el contenido original de la firma.
     *
     * @param path ruta del documento original de la firma.
     * @throws EsignFormatterException en caso de error
     */
    public abstract void loadDocument(final String path) throws EsignFormatterException;

    /**
     * Establece el contenido de una firma.
     * <p/>
     * <p/>
     * Este método establece los bytes que contiene una firma.
     *
     * @param signature array de bytes con el contenido de la firma.
     * @throws EsignFormatterException en caso de error
     */
    @Deprecated
    public abstract void loadSignature(final byte[] signature) throws EsignFormatterException;

    /**
     * Establece el documento y la firma por separado.
     *
     * @param path      ruta del documento original de la firma.
     * @param signature ruta de la firma.
     * @throws EsignFormatterException en caso de error
     */
    public abstract void loadDetachedFiles(final String path, final String signature) throws EsignFormatterException;

    /**
     * Establece el documento y la firma por separado.
     *
     * @param document  InputStream con el contenido original de la firma.
     * @param signature InputStream con el contenido de la firma.
     * @throws EsignFormatterException en caso de error
     */
    public abstract void loadDetachedStreams(final InputStream document, final InputStream signature)
            throws EsignFormatterException;

    /**
     * Establece el documento y la firma por separado.
     *
     * @param path      ruta del documento original de la firma.
     * @param signature InputStream con el contenido de la firma.
     * @throws EsignFormatterException
     */
    public abstract void loadDetachedMixed(final String path, final InputStream signature)
            throws EsignFormatterException;

    /**
     * {@inheritDoc}
     */
    @Override
    public void finalize() {
        // References are cleared after super.finalize. Any Throwable is logged through
        // java.util.logging rather than logger3 and is not rethrown.
        try {
            super.finalize();
            this.crls = null;
            this.signers = null;
            this.parameters = null;
            this.signaturePolicy = null;
        } catch (Throwable ex) {
            Logger.getLogger(AbstractSignatureVerifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Verifica el certificado de la firma. En esta verificación se comprueba que
     * el certificado sea válido, que no se haya utilizado el certificado estando
     * el certificado revocado, y que se esté utilizando un certificado de
     * confianza. Si no es como describe más arriba entonces se emite el error
     * correspondiente. Solo se comprueba el estado del certificado si se ha
     * firmado en el formato adecuado, en otro caso se comprueba solo que el
     * certificado este en las listas de confianza.
     */
    protected final int verifyCertificate() {

        // Checks the signer certificate and returns the checker's numeric code. As a side effect
        // it sets signatureLevel: 0 is the current time, 1 a verified stamp, 2 the signing-date
        // field and 3 another time mark. It also fills the revocation and chain fields. It must
        // run before setResult, which reads signatureLevel.
        CertificateChecker cc;
        int result = 0;
        Date date;

        TraceLog.enter(this);

        // With this engine the whole check is delegated. signatureLevel and the stored results are
        // not touched, so setResult sees whatever level was set before.
        if (EngineChecker.isAfirmaEngine()) {
            AFirmaCertificateVerifier verifier = new AFirmaCertificateVerifier();
            result = verifier.verifyCertificate(getCertificate());

        } else {
            // check certificate status against crl/ocsp
            cc = new CertificateChecker(getCertificate());
            // These two tests can only turn the online check off, and only for this certificate:
            // the trustCheck field keeps the value given to setTrustCheck.
            boolean checkOnline = this.trustCheck;
            if (cc.getIssuerName().toUpperCase().equals("CA VALNOMEX")) {
                checkOnline = false;
            }

            if (!CryptoUtils.isCrlCheckEnabled(cc.getPolicyName())) {
                checkOnline = false;
            }

            // Flags are passed across by position, not by name: checkCertificate goes to
            // setVerifyRevInfo, checkCrl to setVerifyChain and checkSignerTime to setCheckCrl.
            // parseTimeStamp passes the same three flags, in the same order, to TSPVerify.
            cc.setCheckOnline(checkOnline);
            cc.setVerifyRevInfo(this.checkCertificate);
            cc.setVerifyChain(this.checkCrl);
            cc.setCheckCrl(this.checkSignerTime);

            // Nivel: 0 sin marca de hora, 1 sello de tiempo de la firma,
            // 2 fecha de la firma, 3 otra marca de hora.
            if ((date = parseTimeStamp(getSignatureBytes())) == null) {
                // No usable time stamp, so the signing-date field is used (level 2). Only when
                // that is also null is the check made against the current time (level 0).
                if ((date = getSigningDate()) == null) {
                    date = new Date();
                    this.signatureLevel = 0;
                } else {
                    this.signatureLevel = 2;
                }
            } else {
                // timeStampVerified is set by the parseTimeStamp call just made, so that call must
                // come first. Level 1 means a stamp over this part; level 3 means a stamp from the
                // parent part or an override date left with timeStampVerified false.
                if (this.timeStampVerified) {
                    this.signatureLevel = 1;
                } else {
                    this.signatureLevel = 3;

                }
            }

            result = cc.checkCertificate(date, this.getSignatureReason(), false);

            // If checking at the stamp time returns 23 while the date came from a verified stamp,
            // the check is repeated once at the signing-date field, when there is one. The level
            // becomes 2 so that setResult describes the date actually used.
            if (result == 23 && this.signatureLevel == 1 && getSigningDate() != null) {
                date = getSigningDate();
                this.signatureLevel = 2;
                result = cc.checkCertificate(date, this.getSignatureReason(), false);
            }

            // asignar las params necesarios
            this.crls = cc.getRevocationData();
            this.signers = cc.getChain();
            this.archiveName = cc.getStatusMessage();
            this.signaturePolicy = cc.getRevocationInfo();
        }
        TraceLog.exit("verifyCert");
        return result;
    }

    /**
     * Same flow as verifyCertificate, but the certificate is checked against the revocation lists
     * given by the caller instead of data the checker obtains itself.
     */
    protected final int verifyCrl(final ArrayList crls) {

        CertificateChecker cc;
        int result = 0;
        Date date;

        TraceLog.enter(this);

        if (EngineChecker.isAfirmaEngine()) {
            AFirmaCertificateVerifier verifier = new AFirmaCertificateVerifier();
            result = verifier.verifyCertificate(getCertificate());

        } else {
            // check certificate status against crl/ocsp
            cc = new CertificateChecker(getCertificate());
            boolean checkOnline = this.trustCheck;
            if (cc.getIssuerName().toUpperCase().equals("CA VALNOMEX")) {
                checkOnline = false;
            }

            if (!CryptoUtils.isCrlCheckEnabled(cc.getPolicyName())) {
                checkOnline = false;
            }

            cc.setCheckOnline(checkOnline);
            cc.setVerifyRevInfo(this.checkCertificate);
            cc.setVerifyChain(this.checkCrl);
            cc.setCheckCrl(this.checkSignerTime);

            // This overwrites any value given to setOperation, so getSignatureReason returns this
            // constant after the call.
            this.signatureMode = "REVOCATION_LIST";
            if ((date = parseTimeStamp(getSignatureBytes())) == null) {
                if ((date = getSigningDate()) == null) {
                    date = new Date();
                    this.signatureLevel = 0;
                } else {
                    this.signatureLevel = 2;
                }

            } else {
                if (this.timeStampVerified) {
                    this.signatureLevel = 1;
                } else {
                    this.signatureLevel = 3;
                }
            }
            result = cc.checkCertificate(date, crls);
            // As in verifyCertificate, a 23 from a stamp-based check is retried once at the
            // signing-date field, when there is one, and the level becomes 2.
            if (result == 23 && this.signatureLevel == 1 && getSigningDate() != null) {
                date = getSigningDate();
                this.signatureLevel = 2;
                result = cc.checkCertificate(date, crls);
            }

            // asignar las params necesarios
            this.crls = crls;
            this.signers = cc.getChain();
            this.archiveName = cc.getStatusMessage();
            this.signaturePolicy = cc.getRevocationInfo();
        }
        TraceLog.exit("verifyCert");

        return result;
    }

    /**
     * Describe el firmante de un sello de tiempo ya verificado (la TSA) como se describe una firma:
     * el titular del certificado de la TSA, firmando en la fecha del sello. Null si no se verifico.
     */
    protected static SignatureInfo timeStampSignatureInfo(final TSPVerify v) {
        if (v.getSignatureID() == null) {
            return null;
        }
        CertificateWrapper tsa = new CertificateWrapper();
        tsa.setCertificate(v.getSignatureID().getCertificate());
        SignatureInfo info = tsa.getSignatureInfo();
        info.setSigningDate(v.getTimeStamp());
        return info;
    }

    /**
     * Extrae el valor de la marca de hora.
     * <p/>
     * <p/>
     * Extrae el valor de la marca de hora y guarda el resultado de su
     * verificación en timeStamp.
     *
     * @param signature Byte array con la firma
     * @return Valor de la marca de hora.
     */
    protected Date parseTimeStamp(final byte[] signature) {

        TSPVerify v = null;
        Date date = null;

        try {

            // With a null signature no verification runs, and timeStamp and timeStampVerified keep
            // their earlier values.
            if (signature != null) {
                v = new TSPVerify();
                v.setVerifyRevocationInfo(this.checkCertificate);
                v.setVerifyCertificateChainForRevInfo(this.checkCrl);
                v.setVerifyCertificateChain(this.checkSignerTime);

                v.init(signature);

                // The verification result is stored before the digest comparison.
                // createSignatureInfo returns it even when the stamp date is rejected.
                this.timeStamp = timeStampSignatureInfo(v);

                // Type 1: the stamp must cover the base64-decoded getCommonName value, hashed with
                // the stamp's own algorithm. Only then is its date used. timeStampVerified is set
                // to true even when the digests differ.
                if (v.getResFinal() == 1) {
                    String certHash = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(
                            BinaryUtil.decodeBase64(getCommonName()), CryptoUtils.oidToHashAlgorithm(v.getHashAlgorithmOID())));

                    if (v.getHashTimeStamped().equals(certHash)) {
                        date = v.getTimeStamp();
                    }
                    /*
                     * Sello desde la parte hija.
                     */
                    this.timeStampVerified = true;
                } else if (v.getResFinal() == 2) {
                    // Type 2 compares against the base64-decoded getOrganization value. The date
                    // is kept only if the signing date is strictly before it. Example: signing at
                    // 10:00 with a stamp at 10:05 keeps 10:05; a stamp at 10:00 gives null.
                    String certHash = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(
                            BinaryUtil.decodeBase64(getOrganization()), CryptoUtils.oidToHashAlgorithm(v.getHashAlgorithmOID())));

                    if (v.getHashTimeStamped().equals(certHash)) {
                        date = v.getTimeStamp();
                        if (!getSigningDate().before(date)) {
                            date = null;
                        }
                    }
                    /*
                     * Sello de la parte padre.
                     */
                    this.timeStampVerified = false;
                }
            }

            // When set, the override replaces whatever was found, including the case where no
            // signature was given.
            if (overrideDate != null) {
                date = overrideDate;
            }
        } catch (Exception e) {
            AbstractSignatureVerifier.logger3.error2("Error verificando el sello de tiempo.", e);
        }

        return date;
    }

    /**
     * Indica si se comprueba el estado del certificado en línea.
     *
     * @param trustCheck <b>true</b> para realizar la comprobación.
     */
    public final void setTrustCheck(final boolean trustCheck) {
        // verifyCertificate and verifyCrl may skip the online check for some certificates without
        // changing this setting.
        this.trustCheck = trustCheck;
    }

    /**
     * Establece el resultado de la verificación de la firma.
     * <p/>
     * <p/>
     * A partir del código de resultado se calculan las versiones y el nivel de
     * validez de la firma, y se rellena el mensaje descriptivo correspondiente.
     *
     * @param r    resultado de la verificación.
     * @param hash <b>true</b> si es resumen comprensible.
     */
    public final void setResult(String r, final boolean hash) {

        try {
            int rr = Integer.parseInt(r);
            // The raw code is kept in keySize before the switch, so it is stored even when the
            // code has no case of its own.
            keySize = rr;
            // Hay que parsear el resultado para obtener el valor del
            // certificado, el valor del resumen y el valor absoluto.
            switch (rr) {

                case (0):
                    timestampVersion = 0;
                    policyVersion = 1;
                    certificateVersion = 1;
                    break;
                case (1):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 2;
                    break;

                case (2):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 2;
                    break;

                case (3):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;

                case (4):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;

                case (5):
                    timestampVersion = 0;
                    policyVersion = 1;
                    certificateVersion = 1;
                    break;

                case (6):
                    timestampVersion = 2;
                    policyVersion = 2;
                    certificateVersion = 2;
                    break;
                case (7):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 1;
                    break;
                case (8):
                    timestampVersion = 0;
                    policyVersion = 0;
                    certificateVersion = 1;
                    break;
                case (9):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 2;
                    break;
                case (10):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case (11):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case (12):
                    timestampVersion = 0;
                    policyVersion = 0;
                    certificateVersion = 1;
                    break;
                case (13):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 2;
                    break;
                case (14):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 1;
                    break;
                case (15):
                    timestampVersion = 1;
                    policyVersion = 1;
                    certificateVersion = 1;
                    break;
                case (16):
                    timestampVersion = 1;
                    policyVersion = 0;
                    certificateVersion = 1;
                    break;
                case (17):
                    timestampVersion = 0;
                    policyVersion = 1;
                    certificateVersion = 1;
                    break;
                case (18):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 1;
                    break;
                case (19):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 2;
                    break;
                case (20):
                    timestampVersion = 0;
                    policyVersion = 1;
                    certificateVersion = 1;
                    break;
                case (21):
                    timestampVersion = 1;
                    policyVersion = 1;
                    certificateVersion = 1;
                    break;
                case (22):
                    timestampVersion = 2;
                    policyVersion = 2;
                    certificateVersion = 2;
                    break;
                case (23):
                    timestampVersion = 0;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (25):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (26):
                    timestampVersion = 0;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (27):
                    timestampVersion = 1;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (28):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (29):
                    timestampVersion = 0;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (30):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (31):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (32):
                    timestampVersion = 0;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (33):
                    timestampVersion = 1;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (34):
                    timestampVersion = 2;
                    policyVersion = 1;
                    certificateVersion = 0;
                    break;
                case (35):
                    timestampVersion = 0;
                    policyVersion = 0;
                    certificateVersion = 1;
                    break;
                case (37):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 2;
                    break;
                case (38):
                    timestampVersion = 0;
                    policyVersion = 0;
                    certificateVersion = 1;
                    break;
                case (39):
                    timestampVersion = 1;
                    policyVersion = 0;
                    certificateVersion = 1;
                    break;
                case (41):
                    timestampVersion = 0;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case (42):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case (43):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case (44):
                    timestampVersion = 0;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case (45):
                    timestampVersion = 1;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case (46):
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case (47):
                    timestampVersion = 0;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case 48:
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case 49:
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case 50:
                    timestampVersion = 0;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case 51:
                    timestampVersion = 1;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;
                case 52:
                    timestampVersion = 2;
                    policyVersion = 0;
                    certificateVersion = 0;
                    break;

                default:
                    timestampVersion = 2;
                    policyVersion = 2;
                    certificateVersion = 2;
                    break;
            }

            // With hash false, signatureVersion and hashLength are both 0, so the messages come
            // from the final "document modified" branch.
            if (hash) {
                signatureVersion = 1;
                // hashLength 1 (valid) holds for code 0 at any level. It holds for codes 5, 17 and
                // 20 only when the date came from a verified time stamp (level 1). Example: code 5
                // at level 2 gives 2, code 5 at level 1 gives 1.
                if ((rr == 0) || ((rr == 5 || rr == 17 || rr == 20) && signatureLevel == 1)) {
                    hashLength = 1; // es valida
                } else {
                    // The codes listed here give hashLength 0 (invalid); every other code gives 2
                    // (valid with errors). Examples: 3 gives 0, 24 gives 0, 8 gives 2, 36 gives 2.
                    if (rr != 3 && rr != 4 && rr != 15 && rr != 10 && rr != 11 && rr != 16 && rr != 23 && rr != 24
                            && rr != 25 && rr != 26 && rr != 27 && rr != 28 && rr != 29 && rr != 24 && rr != 30
                            && rr != 48 && rr != 42 && rr != 25 && rr != 31 && rr != 43 && rr != 49 && rr != 26
                            && rr != 32 && rr != 44 && rr != 50 && rr != 27 && rr != 33 && rr != 45 && rr != 51
                            && rr != 28 && rr != 34 && rr != 46 && rr != 52 && rr != 47 && rr != 41) {
                        hashLength = 2;// es valida con errores;
                    } else {
                        hashLength = 0;
                    }

                }
            } else {
                signatureVersion = 0;
                hashLength = 0;
            }

            // Rellenar los mensajes correspondientes.
            if (hashLength == 1) {
                // Válido
                if (rr == 5 && signatureLevel == 1) {
                    hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, no estaba revocado cuando se firm\u00c3\u00b3 (actualmente est\u00c3\u00a1 revocado) y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                } else if (rr == 17 && signatureLevel == 1) {
                    hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3 (actualmente est\u00c3\u00a1 caducado), no estaba revocado cuando se firm\u00c3\u00b3 (actualmente est\u00c3\u00a1 revocado) y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                } else if (rr == 20 && signatureLevel == 1) {
                    hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3 (actualmente est\u00c3\u00a1 caducado), no estaba revocado cuando se firm\u00c3\u00b3 (actualmente est\u00c3\u00a1 revocado) y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                } else
                    // Resultado Exito.
                    if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, no esta revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, no esta revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 0) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, no esta revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    } else if (signatureLevel == 3) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, no esta revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.La marca de tiempo procede de un sellado de tiempo no verificado.";
                    }
                return;
            } else if (hashLength == 2) {
                // Válido con errores
                if (policyVersion == 1) {
                    if (rr == 5 && signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, pero est\u00c3\u00a1 actualmente revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.La marca de tiempo procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado no estaba revocado cuandose firm\u00c3\u00b3.";
                    } else if (rr == 17 && signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, el certificado no est\u00c3\u00a1 revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. La marca de tiempo procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.";
                    } else if (rr == 20 && signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, adem\u00c3\u00a1s est\u00c3\u00a1 revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. La marca de tiempo procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido y no estaba revocado cuando se firm\u00c3\u00b3.";
                    } else if (rr == 5 && signatureLevel == 0) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, pero est\u00c3\u00a1 actualmente revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, por tanto no se puede asegurar que el certificado no estaba revocado cuandose firm\u00c3\u00b3.";
                    } else if (rr == 17 && signatureLevel == 0) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, el certificado no est\u00c3\u00a1 revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.";
                    } else if (rr == 20 && signatureLevel == 0) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, adem\u00c3\u00a1s est\u00c3\u00a1 revocado y est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido y no estaba revocado cuando se firm\u00c3\u00b3.";
                    }

                } else {
                    // Code 8 is matched at any signatureLevel; codes 12, 35 and 38 are matched
                    // only at levels 2 and 0.
                    if (rr == 12 && signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, pero est\u00c3\u00a1 actualmente revocado adem\u00c3\u00a1s no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.La marca de tiempo procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado no estaba revocado cuandose firm\u00c3\u00b3.";
                    } else if (rr == 35 && signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, el certificado no est\u00c3\u00a1 revocado adem\u00c3\u00a1s no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. La marca de tiempo procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.";
                    } else if (rr == 38 && signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, adem\u00c3\u00a1s est\u00c3\u00a1 revocado, el certificado no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. La marca de tiempo procede del campo fecha de la firma, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido y no estaba revocado cuando se firm\u00c3\u00b3.";
                    } else if (rr == 12 && signatureLevel == 0) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, pero est\u00c3\u00a1 actualmente revocado adem\u00c3\u00a1s no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, por tanto no se puede asegurar que el certificado no estaba revocado cuandose firm\u00c3\u00b3.";
                    } else if (rr == 35 && signatureLevel == 0) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, el certificado no est\u00c3\u00a1 revocado adem\u00c3\u00a1s no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.";
                    } else if (rr == 38 && signatureLevel == 0) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, la firma no ha sido modificada, pero el certificado est\u00c3\u00a1 actualmente caducado, adem\u00c3\u00a1s est\u00c3\u00a1 revocado, el certificado no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n, por tanto no se puede asegurar que el certificado era v\u00c3\u00a1lido y no estaba revocado cuando se firm\u00c3\u00b3.";
                    } else if (rr == 8) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es parcialmente v\u00c3\u00a1lido, ya que la firma no ha sido modificada, el certificado es v\u00c3\u00a1lido, no esta revocado pero no est\u00c3\u00a1 emitido por una autoridad de certificaci\u00c3\u00b3n de confianza.";
                    }

                }
            } else if (signatureVersion == 1) {
                // Reached with hash true and hashLength 0: the digest matched but the certificate
                // check failed. In each group, level 2 means the signing-date field and level 1
                // means the time stamp. Any other level, including 3, gets the "no time mark"
                // text.
                if (rr == 3) { // Certificado expirado.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba expirado cuando se firm\u00c3\u00b3.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba expirado cuando se firm\u00c3\u00b3.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba expirado cuando se firm\u00c3\u00b3. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 4) {// Certificado inválido.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 15) { // Certificado revocado cuando se firmó.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba revocado cuando se firm\u00c3\u00b3.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba revocado cuando se firm\u00c3\u00b3.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba revocado cuando se firm\u00c3\u00b3. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 10) { // Certificado Expirado y no de confianza
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba expirado cuando se firm\u00c3\u00b3.El certificado no es de confianza.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba expirado cuando se firm\u00c3\u00b3.El certificado no es de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba expirado cuando se firm\u00c3\u00b3. El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 11) { // Certificado invalido y no de
                    // confianza.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. El certificado no es de confianza.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. El certificado no es de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 16) { // Certificado revocado cuando se
                    // firmó y no de confianza.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba revocado cuando se firm\u00c3\u00b3. El certificado no es de confianza.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba revocado cuando se firm\u00c3\u00b3. El certificado no es de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el certificado estaba revocado cuando se firm\u00c3\u00b3. El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                }

            } else {
                // Documento Inválidos.
                if (rr == 3) { // Certificado expirado, el documento ha sido
                    // modificado.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba expirado cuando se firm\u00c3\u00b3.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba expirado cuando se firm\u00c3\u00b3.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba expirado cuando se firm\u00c3\u00b3. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 4) { // Certificado inválido, el documento ha
                    // sido modificado.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 15) { // Certificado revocado cuando se firmó,
                    // el documento ha sido modificado.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba revocado cuando se firm\u00c3\u00b3.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba revocado cuando se firm\u00c3\u00b3.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba revocado cuando se firm\u00c3\u00b3. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 10) { // Certificado expirado y no de
                    // confianza, firma modificada
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba expirado cuando se firm\u00c3\u00b3.El certificado no es de confianza.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba expirado cuando se firm\u00c3\u00b3.El certificado no es de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba expirado cuando se firm\u00c3\u00b3. El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 11) { // Certificado invalido y no de
                    // confianza, el documento ha sido modificado.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. El certificado no es de confianza.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. El certificado no es de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado no era v\u00c3\u00a1lido cuando se firm\u00c3\u00b3. El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }

                } else if (rr == 16) { // Certificado revocado y no de
                    // confianza cuando se firmó, el documento ha sido
                    // modificado.
                    if (signatureLevel == 2) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba revocado cuando se firm\u00c3\u00b3. El certificado no es de confianza.La marca de tiempo procede del campo fecha de la firma.";
                    } else if (signatureLevel == 1) {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba revocado cuando se firm\u00c3\u00b3. El certificado no es de confianza.La marca de tiempo procede de un sellado de tiempo v\u00c3\u00a1lido.";
                    } else {
                        hashAlgorithm = "El resultado de la verificaci\u00c3\u00b3n es inv\u00c3\u00a1lido, el documento firmado ha sido modificado, no coinciden los resumenes, adem\u00c3\u00a1s el certificado estaba revocado cuando se firm\u00c3\u00b3. El certificado no es de confianza. No existe marca de hora en la firma, se ha comprobado respecto a la fecha de verificaci\u00c3\u00b3n.";
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here is logged with an empty message, so hashAlgorithm and the other
            // fields may be partly updated.
            AbstractSignatureVerifier.logger3.error2("", e);
        }
    }

    /**
     * Obtiene los parametros.
     * <p/>
     * <p/>
     *
     * @return parámetros
     */
    @Override
    public Map getProperties() {
        return properties;
    }

    /**
     * No realiza ninguna acción.
     *
     * @param attributes atributos
     */
    public final void setAttributes(final HashMap attributes) {
    }

    /**
     * Genera la firma y devuelve su contenido.
     *
     * @return contenido de la firma.
     */
    public abstract byte[] sign(String path, String pathName, String certificate, String alg, Collection certs,
                                Collection crls, int i) throws EsignFormatterException;

    /**
     * Devuelve los datos de revocación obtenidos en la verificación.
     *
     * @return Los datos de revocación.
     */
    public Collection getCrls() {
        return crls;
    }

    public Collection getSigners2() {
        return signers;
    }

    public final void setOverrideDate(final Date o) {
        // Passing null removes the override.
        this.overrideDate = o;
    }

    public final void setSigningDate(final Date signingDate) {
        this.signingDate2 = signingDate;

    }

    public final void setUri(final URI uri) {
        this.uri = uri;

    }

    /**
     * Obtiene la información del sello de tiempo.
     *
     * @return Información del sello de tiempo.
     */
    @Override
    public final SignatureInfo createSignatureInfo() {
        // Stays null until parseTimeStamp has run with a non-null signature.
        return this.timeStamp;

    }

    /**
     * Indica si se tiene que verificar el estado de los certificados.
     * <p/>
     * <p/>
     * Si el valor es <b>true</b> se comprueba el estado de los certificados al
     * verificar la firma. (Si es que se están utilizando los verificadores de esta
     * API. Si se está utilizando otros verificadores lo puede ignorar).
     *
     * @param value
     */
    public final void setCheckCertificate(final boolean value) {
        // Also passed to the time-stamp verifier in parseTimeStamp as the revocation check.
        this.checkCertificate = value;
    }

    /**
     * Indica si se tiene que verificar la ruta del certificado.
     * <p/>
     * <p/>
     * Si el valor es <b>true</b> se comprueba la ruta del certificado al verificar
     * la firma. (Si es que se están utilizando los verificadores de esta API. Si se
     * está utilizando otros verificadores lo puede ignorar).
     *
     * @param value
     */
    public final void setCheckCrl(final boolean value) {
        // Also passed to the time-stamp verifier in parseTimeStamp as the certificate-path check.
        this.checkCrl = value;
    }

    /**
     * Indica si se tiene que verificar el tiempo de firma.
     * <p/>
     * <p/>
     * Si el valor es <b>true</b> se comprueba la hora en la que se realizó la
     * firma. (Si es que se están utilizando los verificadores de esta API. Si se
     * está utilizando otros verificadores lo puede ignorar).
     *
     * @param value
     */
    public final void setCheckSignerTime(final boolean value) {
        // Also passed to the time-stamp verifier in parseTimeStamp as the validity check.
        this.checkSignerTime = value;
    }

    /**
     * Obtiene el algoritmo de firma utilizado.
     * <p/>
     * <p/>
     * Este método devuelve el algoritmo de firma utilizado para firmar un
     * documento.
     *
     * @return String algoritmo de Firma utilizado
     */
    public String getSignatureValue() {
        return this.encryptionAlgorithm;
    }

    /**
     * Obtiene el identificador de la Política de Firma.
     * <p/>
     * <p/>
     * Este método devuelve un objeto <i>String</i> que indica el identificador de
     * la Política de Firma.
     *
     * @return Política de firma.
     */
    public String getPolicyId() {
        // Always null at this level.
        return null;
    }

    public String getSignerId() {

        return this.timestampAuthority;
    }

    public List getPolicies() {

        return this.attributeNames;
    }

    /**
     * Only builds a path; no file is created. The name has the form "verify-" followed by the UID
     * with colons removed, the current milliseconds and ".tmp". Returns null if anything throws.
     */
    protected static String createTempFilePath() {
        String path = null;
        File aux = null;

        UID fileID;

        try {

            String dir = null;

            fileID = new UID();
            dir = PropertiesManager.getProperty("crypto", "configurable_tmp_path");
            // A null or empty configured directory falls back to java.io.tmpdir.
            if (dir == null || dir.equals("")) {
                dir = System.getProperty("java.io.tmpdir");
            } else {
                if (AbstractSignatureVerifier.logger3.isDebugEnabled()) {
                    AbstractSignatureVerifier.logger3.debug("Path temporal configurable detectado : " + dir);
                }
            }

            dir += File.separator;
            aux = new File(dir + "verify" + "-" + fileID.toString().replaceAll(":", "") + System.currentTimeMillis()
                    + ".tmp");

            path = aux.getPath();
        } catch (Exception e) {
            AbstractSignatureVerifier.logger3.error2("Error en getDestinationPath", e);
        }

        return path;
    }

    /**
     * Obtiene los datos de la firma
     * <p/>
     * <p/>
     * Este método devuelve un objeto <i>SignedData</i> que indica la firma
     * que ha sido firmada referente a la Política de Firma.
     *
     * @return Política de firma.
     */
    @Override
    public SignedData2 getSignaturePolicyDetails() {


        return signaturePolicyDetails;
    }

}
