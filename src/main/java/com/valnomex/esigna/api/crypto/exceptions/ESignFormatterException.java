/*
 * Defines the checked exception thrown by the signature code, together with a catalogue that pairs
 * fixed Spanish message texts with int error codes. Each instance carries the message and an
 * optional cause, plus two codes, code and initialCode, both 1 unless a constructor sets them.
 * Three translators link the catalogue's two sides. The static getMessage(int) turns a code into
 * its Spanish text, and getI18NMessage(int) turns the same code into a localized text read from
 * this instance's resource bundle. The static getCode(String) works backwards from a message text
 * to its code. Any code or text that a translator does not recognise falls back to the general
 * signing error, code 1.
 */
package com.valnomex.esigna.api.crypto.exceptions;

import com.valnomex.esigna.api.language.LanguageFactory;

import java.util.ResourceBundle;

/**
 * Because it is a checked exception, each caller must declare or catch it. Each instance holds its
 * own pair of codes and its own message bundle, while the static translators need no instance at
 * all.
 */
public class ESignFormatterException extends Exception {

    /**
     * Java runs this initializer inside every constructor, right after the super call. So the
     * bundle named MessagesCrypto is fetched at every throw site, even if the localized text is
     * never asked for. Only getI18NMessage reads it, which is why that method is an instance
     * method while getMessage(int) is static.
     */
    private ResourceBundle messageBundle = LanguageFactory.getRsBundle("MessagesCrypto");

    /**
     * Holds one of the *_CODE constants below. It starts at 1 (SIGNATURE_GENERAL_ERROR_CODE), and
     * only the two constructors that take both code and initialCode change it.
     */
    private int code = 1;
    /**
     * A second code kept apart from code, also defaulting to 1. The constructors that take a
     * single int set only this field. For example, new ESignFormatterException(msg, 11) gives
     * getCode() == 1 and getInitialCode() == 11.
     */
    private int initialCode = 1;

    /**
     * Fixed Spanish message texts, each paired with the *_CODE constant of the same name further
     * down. getMessage(int) returns these exact strings, and getCode(String) compares incoming
     * messages against them. Editing a text therefore changes which messages getCode recognises.
     */
    public static final String SIGNATURE_GENERAL_ERROR = "Error general al firmar.";
    public static final String CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN = "El certificado no es el primero de la cadena de confianza.";
    public static final String CHECK_CERTIFICATE_EXPIRED = "El certificado ha expirado.";
    public static final String CHECK_CERTIFICATE_NOT_VALID_YET = "El certificado no es valido todavia.";
    public static final String CHECK_CERTIFICATE_NOT_TRUSTED = "El certificado no es de confianza.";
    public static final String CHECK_CERTIFICATE_VALID_NOT_TRUSTED = "El certificado es valido, pero no de confianza.";
    public static final String CHECK_CERTIFICATE_REVOKED_STATUS = "El certificado ha sido revocado.";
    public static final String CHECK_CERTIFICATE_NOT_CHECKED_STATUS = "El estado del certificado no ha podido ser consultado.";
    public static final String CHECK_CERTIFICATE_GENERAL_ERROR = "Error general al comprobar el estado del certificado.";

    /**
     * Combined texts for a certificate that fails a check and is also untrusted. The first one has
     * a space between its two sentences, while the others join the sentences with no space.
     * getCode matches these texts as whole strings, so a message built elsewhere must reproduce
     * that exact spacing to be recognised. CHECK_CERTIFICATE_VALID_NOT_TRUSTED has no combined
     * form.
     */
    public static final String CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED = "El certificado no es el primero de la cadena de confianza. El certificado no es de confianza.";
    public static final String CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED = "El certificado ha expirado.El certificado no es de confianza.";
    public static final String CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED = "El certificado no es valido todavia.El certificado no es de confianza.";
    public static final String CHECK_CERTIFICATE_REVOKED_STATUS_NOT_TRUSTED = "El certificado ha sido revocado.El certificado no es de confianza.";
    public static final String CHECK_CERTIFICATE_NOT_CHECKED_STATUS_NOT_TRUSTED = "El estado del certificado no ha podido ser consultado.El certificado no es de confianza.";
    public static final String CHECK_CERTIFICATE_GENERAL_ERROR_NOT_TRUSTED = "Error general al comprobar el estado del certificado.El certificado no es de confianza.";

    /**
     * Texts for failures while applying the CAdES profiles, paired with codes 21 to 23. They are
     * matched by whole-string equality.
     */
    public static final String CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR = "Error aplicando perfil en atributos firmados CAdES.";
    public static final String CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR = "Error aplicando perfil en atributos no firmados CAdES.";
    public static final String CADES_APPLY_BES_PROFILE_ERROR = "Error al aplicar el perfil, CAdES-BES";

    /**
     * This text sits with the signing messages, but its code, 100, belongs to the PDF band.
     * getCode matches it by equality, unlike the PDF texts further down.
     */
    public static final String PDF_SIGNATURE_BAD_PASSWORD_ERROR = "Error en la firma pdf, el documento esta protegido mediante password.";

    /**
     * TIMESTAMP_ERROR pairs with the generic code 27. The REJECT texts and the token verification
     * text use the 70 to 80 band. Each REJECT text extends the generic sentence with a colon or
     * comma and a reason, so none of them equals TIMESTAMP_ERROR.
     */
    public static final String TIMESTAMP_ERROR = "Error, no se ha podido aplicar el sellado de tiempo.";
    public static final String TIMESTAMP_ERROR_REJECT_BAD_REQUEST = "Error, no se ha podido aplicar el sellado de tiempo: peticion rechazada debido a que la transaccion no esta permitida o soportada";
    public static final String TIMESTAMP_ERROR_REJECT_NO_MORE_CREDITS = "Error, no se ha podido aplicar el sellado de tiempo: No quedan creditos";
    public static final String TIMESTAMP_ERROR_REJECT_BAD_ALGORITHM = "Error, no se ha podido aplicar el sellado de tiempo: peticion rechazada, identificador de algoritmo no reconocido o no soportado";
    public static final String TIMESTAMP_ERROR_REJECT_BAD_DATA_FORMAT = "Error, no se ha podido aplicar el sellado de tiempo: peticion rechazada, los datos suministrados tienen un mal formato";
    public static final String TIMESTAMP_ERROR_REJECT_TIME_NOT_AVAILABLE = "Error, no se ha podido aplicar el sellado de tiempo: la fuente de tiempo de la TSA no esta disponible";
    public static final String TIMESTAMP_ERROR_REJECT_UNACCEPTED_POLICY = "Error, no se ha podido aplicar el sellado de tiempo: la politica solicitada no es soportada por la TSA";
    public static final String TIMESTAMP_ERROR_REJECT_UNACCEPTED_EXTENSION = "Error, no se ha podido aplicar el sellado de tiempo: la extension solicitada no es soportada por la TSA";
    public static final String TIMESTAMP_ERROR_REJECT_ADD_INFO_NOT_AVAILABLE = "Error, no se ha podido aplicar el sellado de tiempo, la informacion adicional solicitada no puede ser procesada o no esta disponible";
    public static final String TIMESTAMP_ERROR_REJECT_SYSTEM_FAILURE = "Error, no se ha podido aplicar el sellado de tiempo, la peticion no ha podido ser procesada debido a un problema del sistema";
    public static final String TIMESTAMP_ERROR_TOKEN_VERIFICATION = "Error al verificar el sello de tiempo";
    public static final String TIMESTAMP_ERROR_REJECT_SERVICE_TIME_EXPIRED = "Error, no se ha podido aplicar el sellado de tiempo: El tiempo de uso del servicio ha expirado";

    /**
     * Keystore and licence texts, codes 28 and 29, matched by whole-string equality.
     */
    public static final String INVALID_PRIVATEKEY_CERTIFICATE_KEYSTORE = "Error, no existe clave privada para el certificado seleccionado.";
    public static final String INVALID_LICENSE_CERTIFICATE = "Error, el certificado seleccionado no es valido para la licencia usada.";

    /**
     * These PDF texts are recognised by getCode as substrings of a longer message, not by
     * equality. A message carrying extra detail around them still maps to codes 101 to 104.
     */
    public static final String PDF_DEFAULT_FONT_NOT_FOUND = "Error, no se ha encontrado la fuente por defecto a embeber en el documento";
    public static final String PDF_FONT_NOT_FOUND = "Error, no se ha encontrado la fuente a embeber en el documento";
    public static final String PDF_CAN_NOT_GET_ORIGINAL_PDF = "Error, no se ha podido recuperar el pdf original, es posible que se encuentre protegido";
    public static final String PDF_SIGNATURE_PDF_FORMAT_ERROR = "Error, fichero no es un pdf";

    /**
     * Code 105 has no case in getMessage(int), getI18NMessage or getCode(String). getMessage(105)
     * returns the general signing text, getI18NMessage(105) reads the key ending in 01, and
     * getCode applied to this text returns 1.
     */
    public static final String XADES_STAX_RENAME_ERROR = "Error, al realizar el renombrado del fichero xml editado";

    /**
     * Timestamp connection and timeout texts, codes 106 and 107. getCode finds them by substring,
     * so a message that adds details such as a host still matches.
     */
    public static final String TIMESTAMP_UNKNOWN_HOST_ERROR = "Error de conexion a la autoridad de sellado";
    public static final String TIMESTAMP_TIMEOUT_ERROR = "Error de timeout a la autoridad de sellado";

    /**
     * Like 105, code 108 reaches only the default branches. Its text maps back to 1, and its code
     * maps to the general message.
     */
    public static final String XADES_STAX_DELETE_ERROR = "Error, al realizar el borrado del fichero tras la firma";

    /**
     * Numeric codes, grouped in bands: 1 for the general failure, 10 to 29 for certificate checks,
     * CAdES profiles, timestamping, key and licence, 70 to 80 for timestamp rejections, and 100 to
     * 108 for PDF, XAdES and timestamp connection problems. Every value is distinct, which the
     * switch statements need, since duplicate case labels do not compile.
     */
    public static final int SIGNATURE_GENERAL_ERROR_CODE = 1;
    public static final int CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_CODE = 10;
    public static final int CHECK_CERTIFICATE_EXPIRED_CODE = 11;
    public static final int CHECK_CERTIFICATE_NOT_VALID_YET_CODE = 12;
    public static final int CHECK_CERTIFICATE_NOT_TRUSTED_CODE = 13;
    public static final int CHECK_CERTIFICATE_VALID_NOT_TRUSTED_CODE = 14;
    public static final int CHECK_CERTIFICATE_REVOKED_STATUS_CODE = 15;
    public static final int CHECK_CERTIFICATE_NOT_CHECKED_STATUS_CODE = 16;
    public static final int CHECK_CERTIFICATE_GENERAL_ERROR_CODE = 17;

    /**
     * Numeric order does not follow the message groups here. Codes 18 to 20 are combined
     * certificate cases, 21 to 23 are CAdES, and 24 to 26 return to the combined certificate
     * cases.
     */
    public static final int CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED_CODE = 18;
    public static final int CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED_CODE = 19;
    public static final int CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED_CODE = 20;
    public static final int CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR_CODE = 21;
    public static final int CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR_CODE = 22;
    public static final int CADES_APPLY_BES_PROFILE_ERROR_CODE = 23;
    public static final int CHECK_CERTIFICATE_REVOKED_STATUS_NOT_TRUSTED_CODE = 24;
    public static final int CHECK_CERTIFICATE_NOT_CHECKED_STATUS_NOT_TRUSTED_CODE = 25;
    public static final int CHECK_CERTIFICATE_GENERAL_ERROR_NOT_TRUSTED_CODE = 26;

    /**
     * 27 is the generic timestamp failure. The specific rejection reasons take the separate 70 to
     * 80 band below.
     */
    public static final int TIMESTAMP_ERROR_CODE = 27;
    public static final int INVALID_PRIVATEKEY_CERTIFICATE_KEYSTORE_CODE = 28;
    public static final int INVALID_LICENSE_CERTIFICATE_CODE = 29;

    /**
     * getI18NMessage reuses these numbers verbatim in its bundle keys. For example, 73 reads
     * esignformatterexception.error.73, so a renumbered code needs a renamed bundle key.
     */
    public static final int TIMESTAMP_ERROR_REJECT_BAD_REQUEST_CODE = 70;
    public static final int TIMESTAMP_ERROR_REJECT_NO_MORE_CREDITS_CODE = 71;
    public static final int TIMESTAMP_ERROR_REJECT_BAD_ALGORITHM_CODE = 72;
    public static final int TIMESTAMP_ERROR_REJECT_BAD_DATA_FORMAT_CODE = 73;
    public static final int TIMESTAMP_ERROR_REJECT_TIME_NOT_AVAILABLE_CODE = 74;
    public static final int TIMESTAMP_ERROR_REJECT_UNACCEPTED_POLICY_CODE = 75;
    public static final int TIMESTAMP_ERROR_REJECT_UNACCEPTED_EXTENSION_CODE = 76;
    public static final int TIMESTAMP_ERROR_REJECT_ADD_INFO_NOT_AVAILABLE_CODE = 77;
    public static final int TIMESTAMP_ERROR_REJECT_SYSTEM_FAILURE_CODE = 78;
    public static final int TIMESTAMP_ERROR_TOKEN_VERIFICATION_CODE = 79;
    public static final int TIMESTAMP_ERROR_REJECT_SERVICE_TIME_EXPIRED_CODE = 80;

    /**
     * The PDF band, 100 to 104, is continued by the XAdES and timestamp connection codes up to
     * 108.
     */
    public static final int PDF_SIGNATURE_BAD_PASSWORD_ERROR_CODE = 100;
    public static final int PDF_DEFAULT_FONT_NOT_FOUND_CODE = 101;
    public static final int PDF_FONT_NOT_FOUND_CODE = 102;
    public static final int PDF_CAN_NOT_GET_ORIGINAL_PDF_CODE = 103;
    public static final int PDF_SIGNATURE_PDF_FORMAT_ERROR_CODE = 104;

    public static final int XADES_STAX_RENAME_ERROR_CODE = 105;

    public static final int TIMESTAMP_UNKNOWN_HOST_ERROR_CODE = 106;
    public static final int TIMESTAMP_TIMEOUT_ERROR_CODE = 107;

    public static final int XADES_STAX_DELETE_ERROR_CODE = 108;

    /**
     * Constructor
     * 
     */
    public ESignFormatterException() {
        // Leaves the message and cause null and both codes at 1.
        super();
    }

    /**
     * Constructor
     * 
     * @param message
     *            error message
     */
    public ESignFormatterException(final String message) {
        // Codes stay at 1. The message becomes the Throwable detail message, read through the
        // inherited no-argument getMessage(), which is a separate method from the static
        // getMessage(int).
        super(message);
    }

    /**
     * Wraps a lower-level cause while keeping both codes at 1.
     */
    public ESignFormatterException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Only initialCode is set here, so getCode() still returns 1.
     */
    public ESignFormatterException(final String message, final int initialCode) {
        super(message);
        this.initialCode = initialCode;
    }

    /**
     * Same as the previous constructor, with a cause: initialCode is set and code stays 1.
     */
    public ESignFormatterException(final String message, final int initialCode, final Throwable cause) {
        super(message, cause);
        this.initialCode = initialCode;
    }

    /**
     * This constructor and the next are the only ways to give code a value other than 1.
     */
    public ESignFormatterException(final String message, final int code, final int initialCode) {
        super(message);
        this.code = code;
        this.initialCode = initialCode;
    }

    /**
     * Sets both codes and the cause. The cause parameter is typed Exception, not Throwable, so an
     * Error cannot be wrapped through this overload.
     */
    public ESignFormatterException(String message, int code, int initialCode, Exception cause) {
        super(message, cause);
        this.code = code;
        this.initialCode = initialCode;
    }

    /**
     * @return the code
     */
    public int getCode() {
        // Returns the stored field, which is 1 unless a constructor taking both codes set it. It
        // is unrelated to the static getCode(String), which derives a code from text instead of
        // reading this field.
        return code;
    }

    /**
     * @return the initialCode
     */
    public int getInitialCode() {
        // Returns 1 unless a constructor that takes an initialCode argument was used.
        return initialCode;
    }

    /**
     * Gets the code error description.
     * 
     * @param code
     *            code description required
     * 
     * @return error description
     */
    public static String getMessage(final int code) {
        // Pure lookup from a code to its fixed Spanish text; any int is accepted. Codes without a
        // case fall to the default branch and yield the general signing text. These include 105,
        // 108 and unassigned numbers such as 0 or -5. For example, getMessage(11) returns the
        // expired text, while getMessage(105) returns the general one.
        switch (code) {
            case CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_CODE: {
                return CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN;
            }
            case CHECK_CERTIFICATE_EXPIRED_CODE: {
                return CHECK_CERTIFICATE_EXPIRED;
            }
            case CHECK_CERTIFICATE_NOT_VALID_YET_CODE: {
                return CHECK_CERTIFICATE_NOT_VALID_YET;
            }
            case CHECK_CERTIFICATE_NOT_TRUSTED_CODE: {
                return CHECK_CERTIFICATE_NOT_TRUSTED;
            }
            case CHECK_CERTIFICATE_VALID_NOT_TRUSTED_CODE: {
                return CHECK_CERTIFICATE_VALID_NOT_TRUSTED;
            }
            case CHECK_CERTIFICATE_REVOKED_STATUS_CODE: {
                return CHECK_CERTIFICATE_REVOKED_STATUS;
            }
            case CHECK_CERTIFICATE_NOT_CHECKED_STATUS_CODE: {
                return CHECK_CERTIFICATE_NOT_CHECKED_STATUS;
            }
            case CHECK_CERTIFICATE_GENERAL_ERROR_CODE: {
                return CHECK_CERTIFICATE_GENERAL_ERROR;
            }

            // Combined failed-and-untrusted cases 18 to 20. Their texts are the two single
            // messages joined together, with the spacing shown in the constants.
            case CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED_CODE: {
                return CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED;
            }
            case CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED_CODE: {
                return CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED;
            }
            case CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED_CODE: {
                return CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED;
            }
            case CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR_CODE: {
                return CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR;
            }
            case CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR_CODE: {
                return CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR;
            }
            case CADES_APPLY_BES_PROFILE_ERROR_CODE: {
                return CADES_APPLY_BES_PROFILE_ERROR;
            }
            case CHECK_CERTIFICATE_REVOKED_STATUS_NOT_TRUSTED_CODE: {
                return CHECK_CERTIFICATE_REVOKED_STATUS_NOT_TRUSTED;
            }
            case CHECK_CERTIFICATE_NOT_CHECKED_STATUS_NOT_TRUSTED_CODE: {
                return CHECK_CERTIFICATE_NOT_CHECKED_STATUS_NOT_TRUSTED;
            }
            case CHECK_CERTIFICATE_GENERAL_ERROR_NOT_TRUSTED_CODE: {
                return CHECK_CERTIFICATE_GENERAL_ERROR_NOT_TRUSTED;
            }

            // Generic timestamp failure. Code 27 has no reason attached, unlike the 70 to 80 cases
            // below.
            case TIMESTAMP_ERROR_CODE: {
                return TIMESTAMP_ERROR;
            }

            case INVALID_PRIVATEKEY_CERTIFICATE_KEYSTORE_CODE: {
                return INVALID_PRIVATEKEY_CERTIFICATE_KEYSTORE;
            }

            case INVALID_LICENSE_CERTIFICATE_CODE: {
                return INVALID_LICENSE_CERTIFICATE;
            }

            case TIMESTAMP_ERROR_REJECT_BAD_REQUEST_CODE: {
                return TIMESTAMP_ERROR_REJECT_BAD_REQUEST;
            }
            case TIMESTAMP_ERROR_REJECT_NO_MORE_CREDITS_CODE: {
                return TIMESTAMP_ERROR_REJECT_NO_MORE_CREDITS;
            }
            case TIMESTAMP_ERROR_REJECT_BAD_ALGORITHM_CODE: {
                return TIMESTAMP_ERROR_REJECT_BAD_ALGORITHM;
            }
            case TIMESTAMP_ERROR_REJECT_BAD_DATA_FORMAT_CODE: {
                return TIMESTAMP_ERROR_REJECT_BAD_DATA_FORMAT;
            }
            case TIMESTAMP_ERROR_REJECT_TIME_NOT_AVAILABLE_CODE: {
                return TIMESTAMP_ERROR_REJECT_TIME_NOT_AVAILABLE;
            }
            case TIMESTAMP_ERROR_REJECT_UNACCEPTED_POLICY_CODE: {
                return TIMESTAMP_ERROR_REJECT_UNACCEPTED_POLICY;
            }
            case TIMESTAMP_ERROR_REJECT_UNACCEPTED_EXTENSION_CODE: {
                return TIMESTAMP_ERROR_REJECT_UNACCEPTED_EXTENSION;
            }
            case TIMESTAMP_ERROR_REJECT_ADD_INFO_NOT_AVAILABLE_CODE: {
                return TIMESTAMP_ERROR_REJECT_ADD_INFO_NOT_AVAILABLE;
            }
            case TIMESTAMP_ERROR_REJECT_SYSTEM_FAILURE_CODE: {
                return TIMESTAMP_ERROR_REJECT_SYSTEM_FAILURE;
            }
            case TIMESTAMP_ERROR_TOKEN_VERIFICATION_CODE: {
                return TIMESTAMP_ERROR_TOKEN_VERIFICATION;
            }
            case TIMESTAMP_ERROR_REJECT_SERVICE_TIME_EXPIRED_CODE: {
                return TIMESTAMP_ERROR_REJECT_SERVICE_TIME_EXPIRED;
            }
            // The PDF cases follow, ending at 104. The connection cases 106 and 107 come after
            // them, and 105 is skipped.
            case PDF_SIGNATURE_BAD_PASSWORD_ERROR_CODE: {
                return PDF_SIGNATURE_BAD_PASSWORD_ERROR;
            }

            case PDF_DEFAULT_FONT_NOT_FOUND_CODE: {
                return PDF_DEFAULT_FONT_NOT_FOUND;
            }

            case PDF_FONT_NOT_FOUND_CODE: {
                return PDF_FONT_NOT_FOUND;
            }

            case PDF_CAN_NOT_GET_ORIGINAL_PDF_CODE: {
                return PDF_CAN_NOT_GET_ORIGINAL_PDF;
            }

            case PDF_SIGNATURE_PDF_FORMAT_ERROR_CODE: {
                return PDF_SIGNATURE_PDF_FORMAT_ERROR;
            }

            case TIMESTAMP_UNKNOWN_HOST_ERROR_CODE: {
                return TIMESTAMP_UNKNOWN_HOST_ERROR;
            }

            case TIMESTAMP_TIMEOUT_ERROR_CODE: {
                return TIMESTAMP_TIMEOUT_ERROR;
            }

            // Code 1 shares the default branch, so an explicit general code and an unknown code
            // give the same text.
            case SIGNATURE_GENERAL_ERROR_CODE:
            default: {
                return SIGNATURE_GENERAL_ERROR;
            }

        }
    }

    /**
     * Gets the code error i18N description.
     * 
     * @param code
     *            code description required
     * 
     * @return error description
     */
    public String getI18NMessage(final int code) {
        // Mirrors getMessage(int) case for case, but reads the text from this instance's bundle
        // under esignformatterexception.error. followed by the code number. For example, 74 reads
        // esignformatterexception.error.74. The code is passed in and need not be this exception's
        // own code field. ResourceBundle.getString throws MissingResourceException for an absent
        // key, so the bundle needs every key used here.
        switch (code) {
            case CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_CODE: {
                return messageBundle.getString("esignformatterexception.error.10");
            }
            case CHECK_CERTIFICATE_EXPIRED_CODE: {
                return messageBundle.getString("esignformatterexception.error.11");
            }
            case CHECK_CERTIFICATE_NOT_VALID_YET_CODE: {
                return messageBundle.getString("esignformatterexception.error.12");
            }
            case CHECK_CERTIFICATE_NOT_TRUSTED_CODE: {
                return messageBundle.getString("esignformatterexception.error.13");
            }
            case CHECK_CERTIFICATE_VALID_NOT_TRUSTED_CODE: {
                return messageBundle.getString("esignformatterexception.error.14");
            }
            case CHECK_CERTIFICATE_REVOKED_STATUS_CODE: {
                return messageBundle.getString("esignformatterexception.error.15");
            }
            case CHECK_CERTIFICATE_NOT_CHECKED_STATUS_CODE: {
                return messageBundle.getString("esignformatterexception.error.16");
            }
            case CHECK_CERTIFICATE_GENERAL_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.17");
            }

            case CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED_CODE: {
                return messageBundle.getString("esignformatterexception.error.18");
            }
            case CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED_CODE: {
                return messageBundle.getString("esignformatterexception.error.19");
            }
            case CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED_CODE: {
                return messageBundle.getString("esignformatterexception.error.20");
            }

            case CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.21");
            }
            case CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.22");
            }
            case CADES_APPLY_BES_PROFILE_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.23");
            }
            case CHECK_CERTIFICATE_REVOKED_STATUS_NOT_TRUSTED_CODE: {
                return messageBundle.getString("esignformatterexception.error.24");
            }
            case CHECK_CERTIFICATE_NOT_CHECKED_STATUS_NOT_TRUSTED_CODE: {
                return messageBundle.getString("esignformatterexception.error.25");
            }
            case CHECK_CERTIFICATE_GENERAL_ERROR_NOT_TRUSTED_CODE: {
                return messageBundle.getString("esignformatterexception.error.26");
            }

            case TIMESTAMP_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.27");
            }

            case INVALID_PRIVATEKEY_CERTIFICATE_KEYSTORE_CODE: {
                return messageBundle.getString("esignformatterexception.error.28");
            }

            case INVALID_LICENSE_CERTIFICATE_CODE: {
                return messageBundle.getString("esignformatterexception.error.29");
            }

            case TIMESTAMP_ERROR_REJECT_BAD_REQUEST_CODE: {
                return messageBundle.getString("esignformatterexception.error.70");
            }
            case TIMESTAMP_ERROR_REJECT_NO_MORE_CREDITS_CODE: {
                return messageBundle.getString("esignformatterexception.error.71");
            }
            case TIMESTAMP_ERROR_REJECT_BAD_ALGORITHM_CODE: {
                return messageBundle.getString("esignformatterexception.error.72");
            }
            case TIMESTAMP_ERROR_REJECT_BAD_DATA_FORMAT_CODE: {
                return messageBundle.getString("esignformatterexception.error.73");
            }
            case TIMESTAMP_ERROR_REJECT_TIME_NOT_AVAILABLE_CODE: {
                return messageBundle.getString("esignformatterexception.error.74");
            }
            case TIMESTAMP_ERROR_REJECT_UNACCEPTED_POLICY_CODE: {
                return messageBundle.getString("esignformatterexception.error.75");
            }
            case TIMESTAMP_ERROR_REJECT_UNACCEPTED_EXTENSION_CODE: {
                return messageBundle.getString("esignformatterexception.error.76");
            }
            case TIMESTAMP_ERROR_REJECT_ADD_INFO_NOT_AVAILABLE_CODE: {
                return messageBundle.getString("esignformatterexception.error.77");
            }
            case TIMESTAMP_ERROR_REJECT_SYSTEM_FAILURE_CODE: {
                return messageBundle.getString("esignformatterexception.error.78");
            }
            case TIMESTAMP_ERROR_TOKEN_VERIFICATION_CODE: {
                return messageBundle.getString("esignformatterexception.error.79");
            }
            case TIMESTAMP_ERROR_REJECT_SERVICE_TIME_EXPIRED_CODE: {
                return messageBundle.getString("esignformatterexception.error.80");
            }

            case PDF_SIGNATURE_BAD_PASSWORD_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.100");
            }

            case PDF_DEFAULT_FONT_NOT_FOUND_CODE: {
                return messageBundle.getString("esignformatterexception.error.101");
            }
            case PDF_FONT_NOT_FOUND_CODE: {
                return messageBundle.getString("esignformatterexception.error.102");
            }

            case PDF_CAN_NOT_GET_ORIGINAL_PDF_CODE: {
                return messageBundle.getString("esignformatterexception.error.103");
            }

            case PDF_SIGNATURE_PDF_FORMAT_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.104");
            }

            case TIMESTAMP_UNKNOWN_HOST_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.106");
            }

            case TIMESTAMP_TIMEOUT_ERROR_CODE: {
                return messageBundle.getString("esignformatterexception.error.107");
            }

            // Code 1 and every unmatched code, including 105 and 108, read the key ending in 01,
            // with a leading zero. A key ending in plain 1 would not be found.
            case SIGNATURE_GENERAL_ERROR_CODE:
            default: {
                return messageBundle.getString("esignformatterexception.error.01");
            }

        }
    }

    /**
     * Gets the error code for an error message
     * 
     * @param message
     *            error message
     * 
     * @return the code error
     */
    public static int getCode(final String message) {
        // SIGNATURE_GENERAL_ERROR
        if (message.toLowerCase().equals(SIGNATURE_GENERAL_ERROR.toLowerCase())) {
            // Reverse lookup: the tests run top to bottom, and the first match wins. Both sides
            // are lower-cased before comparing, so "EL CERTIFICADO HA EXPIRADO." yields 11. A null
            // message throws NullPointerException at the first toLowerCase call. This first test
            // returns 1 for the general text itself, the same value as the final fallback.
            return SIGNATURE_GENERAL_ERROR_CODE;
        }
        // CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN.toLowerCase())) {
            return CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_CODE;
        }
        // CHECK_CERTIFICATE_EXPIRED_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_EXPIRED.toLowerCase())) {
            return CHECK_CERTIFICATE_EXPIRED_CODE;
        }
        // CHECK_CERTIFICATE_NOT_VALID_YET_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_NOT_VALID_YET.toLowerCase())) {
            return CHECK_CERTIFICATE_NOT_VALID_YET_CODE;
        }
        // CHECK_CERTIFICATE_NOT_TRUSTED_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_NOT_TRUSTED.toLowerCase())) {
            return CHECK_CERTIFICATE_NOT_TRUSTED_CODE;
        }
        // CHECK_CERTIFICATE_VALID_NOT_TRUSTED_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_VALID_NOT_TRUSTED.toLowerCase())) {
            return CHECK_CERTIFICATE_VALID_NOT_TRUSTED_CODE;
        }
        // CHECK_CERTIFICATE_REVOKED_STATUS_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_REVOKED_STATUS.toLowerCase())) {
            return CHECK_CERTIFICATE_REVOKED_STATUS_CODE;
        }
        // CHECK_CERTIFICATE_NOT_CHECKED_STATUS_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_NOT_CHECKED_STATUS.toLowerCase())) {
            return CHECK_CERTIFICATE_NOT_CHECKED_STATUS_CODE;
        }
        // CHECK_CERTIFICATE_GENERAL_ERROR_CODE:
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_GENERAL_ERROR.toLowerCase())) {
            return CHECK_CERTIFICATE_GENERAL_ERROR_CODE;
        }

        // Combinaciones de errores

        // CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED.toLowerCase())) {
            return CHECK_CERTIFICATE_NOT_FIRST_IN_CHAIN_NOT_TRUSTED_CODE;
        }
        // CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED.toLowerCase())) {
            return CHECK_CERTIFICATE_EXPIRED_NOT_TRUSTED_CODE;
        }
        // CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED_CODE
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED.toLowerCase())) {
            return CHECK_CERTIFICATE_NOT_VALID_YET_NOT_TRUSTED_CODE;
        }

        // Otros errores...
        // CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR
        if (message.toLowerCase().equals(CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR.toLowerCase())) {
            return CADES_APPLY_SIGNED_ATRIBUTTES_PROFILE_ERROR_CODE;
        }
        // CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR
        if (message.toLowerCase().equals(CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR.toLowerCase())) {
            return CADES_APPLY_UNSIGNED_ATRIBUTTES_PROFILE_ERROR_CODE;
        }
        // CADES_APPLY_BES_PROFILE_ERROR
        if (message.toLowerCase().equals(CADES_APPLY_BES_PROFILE_ERROR.toLowerCase())) {
            return CADES_APPLY_BES_PROFILE_ERROR_CODE;
        }

        // Combined cases 24 to 26. Since every equality test needs the whole string to match, the
        // position of these tests among the other equality tests does not change the result.
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_REVOKED_STATUS_NOT_TRUSTED.toLowerCase())) {
            return CHECK_CERTIFICATE_REVOKED_STATUS_NOT_TRUSTED_CODE;
        }
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_NOT_CHECKED_STATUS_NOT_TRUSTED.toLowerCase())) {
            return CHECK_CERTIFICATE_NOT_CHECKED_STATUS_NOT_TRUSTED_CODE;
        }
        if (message.toLowerCase().equals(CHECK_CERTIFICATE_GENERAL_ERROR_NOT_TRUSTED.toLowerCase())) {
            return CHECK_CERTIFICATE_GENERAL_ERROR_NOT_TRUSTED_CODE;
        }

        // Only the exact generic timestamp text maps to 27. The longer rejection texts differ from
        // it and reach their own tests below.
        if (message.toLowerCase().equals(TIMESTAMP_ERROR.toLowerCase())) {
            return TIMESTAMP_ERROR_CODE;
        }

        if (message.toLowerCase().equals(INVALID_PRIVATEKEY_CERTIFICATE_KEYSTORE.toLowerCase())) {
            return INVALID_PRIVATEKEY_CERTIFICATE_KEYSTORE_CODE;
        }

        if (message.toLowerCase().equals(INVALID_LICENSE_CERTIFICATE.toLowerCase())) {
            return INVALID_LICENSE_CERTIFICATE_CODE;
        }

        // Rejection reasons 70 to 80 need an exact, case-insensitive match, including punctuation.
        // A rejection text with extra detail appended matches none of the later substring tests,
        // so it ends at 1.
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_BAD_REQUEST.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_BAD_REQUEST_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_NO_MORE_CREDITS.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_NO_MORE_CREDITS_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_BAD_ALGORITHM.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_BAD_ALGORITHM_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_BAD_DATA_FORMAT.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_BAD_DATA_FORMAT_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_TIME_NOT_AVAILABLE.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_TIME_NOT_AVAILABLE_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_UNACCEPTED_POLICY.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_UNACCEPTED_POLICY_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_UNACCEPTED_EXTENSION.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_UNACCEPTED_EXTENSION_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_ADD_INFO_NOT_AVAILABLE.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_ADD_INFO_NOT_AVAILABLE_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_SYSTEM_FAILURE.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_SYSTEM_FAILURE_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_TOKEN_VERIFICATION.toLowerCase())) {
            return TIMESTAMP_ERROR_TOKEN_VERIFICATION_CODE;
        }
        if (message.toLowerCase().equals(TIMESTAMP_ERROR_REJECT_SERVICE_TIME_EXPIRED.toLowerCase())) {
            return TIMESTAMP_ERROR_REJECT_SERVICE_TIME_EXPIRED_CODE;
        }

        // This is the last equality test. Every later test uses contains, so a message that embeds
        // one of those texts inside longer text still maps to its code.
        if (message.toLowerCase().equals(PDF_SIGNATURE_BAD_PASSWORD_ERROR.toLowerCase())) {
            return PDF_SIGNATURE_BAD_PASSWORD_ERROR_CODE;
        }

        // Substring matching from here on, so order decides ties: a message containing several of
        // these texts gets the code of the first one tested. The default-font text is tested
        // before the plain font text, and as written neither is a substring of the other.
        if (message.toLowerCase().contains(PDF_DEFAULT_FONT_NOT_FOUND.toLowerCase())) {
            return PDF_DEFAULT_FONT_NOT_FOUND_CODE;
        }

        // Code 103 is tested before 102, although its number is higher. Only the order of the
        // tests matters, not the codes.
        if (message.toLowerCase().contains(PDF_CAN_NOT_GET_ORIGINAL_PDF.toLowerCase())) {
            return PDF_CAN_NOT_GET_ORIGINAL_PDF_CODE;
        }

        if (message.toLowerCase().contains(PDF_FONT_NOT_FOUND.toLowerCase())) {
            return PDF_FONT_NOT_FOUND_CODE;
        }

        // The last PDF test maps any message that contains the not-a-PDF text, in any case, to
        // 104.
        if (message.toLowerCase().contains(PDF_SIGNATURE_PDF_FORMAT_ERROR.toLowerCase())) {
            return PDF_SIGNATURE_PDF_FORMAT_ERROR_CODE;
        }

        // Unlike the rejection texts above, connection failures are found inside longer messages.
        // For example, this text followed by a host name still yields 106.
        if (message.toLowerCase().contains(TIMESTAMP_UNKNOWN_HOST_ERROR.toLowerCase())) {
            return TIMESTAMP_UNKNOWN_HOST_ERROR_CODE;
        }

        // A timeout message is also found by substring, giving 107.
        if (message.toLowerCase().contains(TIMESTAMP_TIMEOUT_ERROR.toLowerCase())) {
            return TIMESTAMP_TIMEOUT_ERROR_CODE;
        }

        // Anything unmatched returns 1. This includes the empty string, which contains none of the
        // texts, and the texts for 105 and 108, which have no test here.
        return SIGNATURE_GENERAL_ERROR_CODE;
    }
}
