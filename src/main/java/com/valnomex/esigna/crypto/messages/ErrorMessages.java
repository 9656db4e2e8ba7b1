/*
 * Looks up a fixed Spanish message for a numeric error code passed as a string, covering license
 * generation, activation tickets, jar signing, the LangProperties class, policy and OCSP files,
 * ELIC files and the license certificate. The class holds only static strings: one CODE_ field per
 * code and one MSG_ field per text. getMessage compares the code with each CODE_ field in turn
 * using equals and returns the message of the first match. Code 0 is a success text, and codes 10
 * to 66 return error texts. Null, empty or unknown input gets the general error text. Nothing else
 * is kept between calls.
 */
package com.valnomex.esigna.crypto.messages;

/**
 * Tabla de mensajes de error. Asocia cada código de error con su mensaje.
 */
public final class ErrorMessages
{
    /**
     * Codes are matched as exact strings, so "012" or " 12" do not match "12" and get the general
     * message.
     */
    private static String CODE_0 = "0";
    /**
     * The constants run without gaps from 10 to 66, and getMessage uses each one in exactly one
     * branch.
     */
    private static String CODE_10 = "10";
    private static String CODE_11 = "11";
    private static String CODE_12 = "12";
    private static String CODE_13 = "13";
    private static String CODE_14 = "14";
    private static String CODE_15 = "15";
    private static String CODE_16 = "16";
    private static String CODE_17 = "17";
    private static String CODE_18 = "18";
    private static String CODE_19 = "19";
    private static String CODE_20 = "20";
    private static String CODE_21 = "21";
    private static String CODE_22 = "22";
    private static String CODE_23 = "23";
    private static String CODE_24 = "24";
    private static String CODE_25 = "25";
    private static String CODE_26 = "26";
    private static String CODE_27 = "27";
    private static String CODE_28 = "28";
    private static String CODE_29 = "29";
    private static String CODE_30 = "30";
    private static String CODE_31 = "31";
    private static String CODE_32 = "32";
    private static String CODE_33 = "33";
    private static String CODE_34 = "34";
    private static String CODE_35 = "35";
    private static String CODE_36 = "36";
    private static String CODE_37 = "37";
    private static String CODE_38 = "38";
    private static String CODE_39 = "39";
    private static String CODE_40 = "40";
    private static String CODE_41 = "41";
    private static String CODE_42 = "42";
    private static String CODE_43 = "43";
    private static String CODE_44 = "44";
    private static String CODE_45 = "45";
    private static String CODE_46 = "46";
    private static String CODE_47 = "47";
    private static String CODE_48 = "48";
    private static String CODE_49 = "49";
    private static String CODE_50 = "50";
    private static String CODE_51 = "51";
    private static String CODE_52 = "52";
    private static String CODE_53 = "53";
    private static String CODE_54 = "54";
    private static String CODE_55 = "55";
    private static String CODE_56 = "56";
    private static String CODE_57 = "57";
    private static String CODE_58 = "58";
    private static String CODE_59 = "59";
    private static String CODE_60 = "60";
    private static String CODE_61 = "61";
    private static String CODE_62 = "62";
    private static String CODE_63 = "63";
    private static String CODE_64 = "64";
    private static String CODE_65 = "65";
    /**
     * A new code needs three things: a constant here, a message field, and a branch in getMessage.
     * Without the branch, the new code returns the general message.
     */
    private static String CODE_66 = "66";

    /**
     * These fields are static but not final, so reassigning one changes what getMessage returns
     * for its code.
     */
    private static String MSG_LICENSE_GENERATED = "Licencia generada correctamente.";
    /**
     * This text is used in three places: as the starting value of msg in getMessage, for null or
     * empty input, and as the reply to code 10.
     */
    private static String MSG_GENERAL_ERROR = "Error general no identificado en la generaci\ufffdn de licencias.";
    private static String MSG_LICENSE_ALREADY_SIGNED = "Error, licencia firmada con anterioridad.";
    /**
     * Public and returned for code 12. Reassigning it from outside also changes that lookup.
     */
    public static String MSG_NO_PENDING_DOWNLOADS = "Error, no hay licencias pendientes de descarga.";
    /**
     * Returned for code 13. Its wording is close to the code 10 text, but it is a separate field.
     */
    private static String MSG_LICENSE_GENERATION_ERROR = "Error general durante el proceso de generaci\ufffdn de la licencia.";
    /**
     * Public and returned for code 14; the same reassignment rule applies.
     */
    public static String MSG_NO_PENDING_REQUEST = "Error, no hay ninguna solicitud pendiente para ese certificado.";
    /**
     * Returned for code 15, which is the first of the codes about reading cryptographic parameters
     * and checking pending licenses.
     */
    private static String MSG_CRYPTO_PARAMS_ERROR = "Error, al recuperar par\ufffdmetros criptogr\ufffdficos.";
    /**
     * Codes 16, 17 and 18 return this text and the next two, all from the check of pending
     * licenses. Codes 17 and 18 differ only in whether the CIF or the NIF parameter is missing.
     */
    private static String MSG_PENDING_PARAMS_MISMATCH = "Error en la comprobaci\ufffdn de licencias pendientes, no coinciden los par\ufffdmetros del certificado con los la solicitud.";
    private static String MSG_PENDING_NO_CIF = "Error en la comprobaci\ufffdn de licencias pendientes, no se encuentra parametro CIF.";
    private static String MSG_PENDING_NO_NIF = "Error en la comprobaci\ufffdn de licencias pendientes, no se encuentra parametro NIF.";
    /**
     * Codes 19 and 20 return this text and the next one, both about the activation ticket.
     */
    private static String MSG_ACTIVATION_TICKET_ERROR = "Error al recuperar el ticket de la activaci\ufffdn.";
    private static String MSG_TICKET_NO_CERTIFICATE = "Error el ticket no contiene certificado.";
    /**
     * Returned for code 21, which covers the parameters for signing the license and not for
     * generating it, unlike code 15.
     */
    private static String MSG_LICENSE_SIGN_PARAMS_ERROR = "Error recuperando par\ufffdmetros criptogr\ufffdficos de firma de licencia.";
    /**
     * Codes 22, 23 and 24 return these three jar signing texts. Code 24 is the case where the
     * signed temporary file does not exist.
     */
    private static String MSG_JAR_SIGN_GENERAL_ERROR = "Error general la firma del jar.";
    private static String MSG_JAR_SIGN_ERROR = "Error en la firma del jar.";
    private static String MSG_JAR_SIGN_TEMP_MISSING = "Error en la firma del jar, el fichero temporal firmado no existe.";
    private static String MSG_JAR_GENERATION_ERROR = "Error general al generar el jar en la clase JarGenerator.";
    /**
     * Codes 26 to 29 return these four texts, one for each pair of license format (old or Elic)
     * and license type (server or product).
     */
    private static String MSG_OLD_SERVER_LICENSE_ERROR = "Error general al generar licencia (antigua) de tipo servidor en la clase JarGenerator.";
    private static String MSG_OLD_PRODUCT_LICENSE_ERROR = "Error general al generar licencia (antigua) de producto en la clase JarGenerator.";
    private static String MSG_ELIC_SERVER_LICENSE_ERROR = "Error general al generar licencia Elic de tipo servidor en la clase JarGenerator.";
    private static String MSG_ELIC_PRODUCT_LICENSE_ERROR = "Error general al generar licencia Elic de producto en la clase JarGenerator.";
    /**
     * Codes 30, 31 and 32 return these three texts, one for each output that holds the license
     * data: .gif, .ico and elic.
     */
    private static String MSG_GIF_ERROR = "Error general al generar el .gif que contiene los datos de la licencia.";
    private static String MSG_ICO_ERROR = "Error general al generar el .ico que contiene los datos de la licencia.";
    private static String MSG_ELIC_DATA_ERROR = "Error general al generar el elic que contiene los datos de la licencia.";
    /**
     * Returned for code 33. The code 51 text further down is worded almost the same but is a
     * separate field and code.
     */
    private static String MSG_POLICY_FILE_ERROR = "Error general al generar fichero de pol\ufffdticas.";
    /**
     * Codes 34 to 49 return the sixteen texts from here through the classpath messages. All of
     * them concern building the LangProperties file, and this is the longest run of codes in the
     * table.
     */
    private static String MSG_LANG_FILE_ERROR = "Error general al crear el fichero LangProperties.";
    private static String MSG_LANG_CA_LIST_ERROR = "Error al crear el fichero LangProperties al recuperar las ca's.";
    private static String MSG_LANG_CA_ERROR = "Error al crear el fichero LangProperties al recuperar una ca en concreto.";
    private static String MSG_LANG_CA_REPOSITORY_MISSING = "Error al crear el fichero LangProperties no existe el directorio de repositorio de las ca's.";
    private static String MSG_LANG_KEYSTORE_CREATE_ERROR = "Error al crear el fichero LangProperties, error al generar el keystore.";
    private static String MSG_LANG_KEYSTORE_ADD_CA_ERROR = "Error al crear el fichero LangProperties, error al a\ufffdadir una ca concreta al keystore.";
    private static String MSG_LANG_KEYSTORE_INSERT_ERROR = "Error al crear el fichero LangProperties, error al insertar el keystore.";
    /**
     * Codes 41 to 45 are compile failures of LangProperties. Codes 43, 44 and 45 are told apart
     * only by the CMD, SYSERROR and ABNORMAL labels in the text.
     */
    private static String MSG_LANG_COMPILE_GENERAL_ERROR = "Error general compilando clase LangProperties.";
    private static String MSG_LANG_COMPILE_ERROR = "Error producido en la compilaci\ufffdn de la clase LangProperties.";
    private static String MSG_LANG_COMPILE_CMD_ERROR = "Error producido en la compilaci\ufffdn (CMD) de la clase LangProperties.";
    private static String MSG_LANG_COMPILE_SYSERROR = "Error producido en la compilaci\ufffdn (SYSERROR) de la clase LangProperties.";
    private static String MSG_LANG_COMPILE_ABNORMAL = "Error producido en la compilaci\ufffdn (ABNORMAL) de la clase LangProperties.";
    private static String MSG_LANG_CLASS_MISSING = "Error al crear el fichero LangProperties, no existe el fichero LangProperties.class";
    private static String MSG_LANG_TEMP_JAVA_ERROR = "Error al crear el fichero LangProperties,no se ha podido generar temporal .java";
    private static String MSG_LANG_CLASSPATH_GENERAL_ERROR = "Error al crear el fichero LangProperties, error general al recuperar classpath del classLoader del sistema";
    private static String MSG_LANG_CLASSPATH_ERROR = "Error al crear el fichero LangProperties,error al recuperar classpath del classLoader del sistema";
    /**
     * Returned for code 50, which sits between the LangProperties run and the policy file run.
     */
    private static String MSG_CONFIG_PARAMS_ERROR = "Error recogiendo par\ufffdmetros de configuraci\ufffdn.";
    /**
     * Codes 51 to 54 return these four policy file texts. Code 53 is the case where the CRL and CA
     * lists differ in length.
     */
    private static String MSG_POLICY_GENERAL_ERROR = "Error general al crear el fichero de pol\ufffdticas.";
    private static String MSG_POLICY_CA_ERROR = "Error al generar el fichero de pol\ufffdticas al recuperar la ca.";
    private static String MSG_POLICY_CRL_CA_COUNT_MISMATCH = "Error al generar el fichero de pol\ufffdticas, no coinciden el n\ufffdmero de componentes de las listas de CRL y CA's";
    private static String MSG_POLICY_NO_CA_REPOSITORY = "Error al generar el fichero de pol\ufffdticas, no existe el repositorio de ca's.";
    /**
     * Returned for code 65, although it is declared between the code 54 and code 55 texts.
     */
    private static String MSG_OCSP_CONFIG_ERROR = "Error general al crear fichero de configuraci\ufffdn autenticaci\ufffdn ocsp";
    /**
     * Codes 55 to 61 return these seven ELIC texts, in the order they are declared: general,
     * setting data, certificate repository, alias, signing, data document and encryption.
     */
    private static String MSG_ELIC_GENERAL_ERROR = "Error general al generar el fichero de licencia ELIC.";
    private static String MSG_ELIC_DATA_SET_ERROR = "Error al generar el fichero ELIC, estableciendo los datos.";
    private static String MSG_ELIC_REPOSITORY_ERROR = "Error al generar el fichero ELIC, al iniciar el repositorio del certificado para firmar los datos de la licencia.";
    private static String MSG_ELIC_ALIAS_ERROR = "Error al generar el fichero ELIC, al recuperar el alias del certificado.";
    private static String MSG_ELIC_SIGN_ERROR = "Error al generar el fichero ELIC, firmando los datos de la licencia.";
    private static String MSG_ELIC_DOCUMENT_ERROR = "Error al generar el fichero ELIC, generando el documento de datos de la licencia.";
    private static String MSG_ELIC_ENCRYPT_ERROR = "Error al generar el fichero ELIC, en el cifrado de la licencia.";
    /**
     * Codes 62 and 63 return this text and the next one, both about the certificate used to
     * generate licenses.
     */
    private static String MSG_LICENSE_CERT_PARAMS_ERROR = "Error al comprobar par\ufffdmetros de la licencia en el certificado de generaci\ufffdn de licencia.";
    private static String MSG_LICENSE_CERT_ERROR = "Error en el certificado de generaci\ufffdn de licencia.";
    private static String MSG_MANIFEST_ERROR = "Error general al generar fichero Manifest del jar.";
    private static String MSG_LIC_FILE_ERROR = "Error general al generar el fichero de licencia de tipo LIC (licencias viejas).";

    /**
     * Este método recupera el mensaje de error en base al código que se
     * le pase como parámetro.
     * 
     * @param code
     *                código relacionado con el mensaje de error.
     * @return Mensaje de error asociado al código pasado como parámetro.
     */
    public static String getMessage(String code)
    {
        // The general message is the default for null, empty and any code without a branch, for
        // example "1" to "9" or "67".
        String msg = MSG_GENERAL_ERROR;

        // Comprobaciones
        if (code == null || code.equals(""))
            return msg;

        // Code 0 is the only success code; every other code maps to an error text.
        if (code.equals(CODE_0))
        {
            return MSG_LICENSE_GENERATED;
        }
        // Code 10 returns the same text as the fallback, so its message cannot tell it apart from
        // an unknown code.
        if (code.equals(CODE_10))
        {
            return MSG_GENERAL_ERROR;
        }
        // Each branch returns right away. Once one equals test matches, no later test runs. Input
        // that misses every test reaches the final return.
        if (code.equals(CODE_11))
        {
            return MSG_LICENSE_ALREADY_SIGNED;
        }
        if (code.equals(CODE_12))
        {
            return MSG_NO_PENDING_DOWNLOADS;
        }
        if (code.equals(CODE_13))
        {
            return MSG_LICENSE_GENERATION_ERROR;
        }
        if (code.equals(CODE_14))
        {
            return MSG_NO_PENDING_REQUEST;
        }
        // Codes 15 to 21 cover cryptographic parameters, the pending-license checks and the
        // activation ticket. For example, "18" passes the tests for 0 and 10 to 17 before it
        // matches here and gets the missing NIF text.
        if (code.equals(CODE_15))
        {
            return MSG_CRYPTO_PARAMS_ERROR;
        }
        if (code.equals(CODE_16))
        {
            return MSG_PENDING_PARAMS_MISMATCH;
        }
        if (code.equals(CODE_17))
        {
            return MSG_PENDING_NO_CIF;
        }
        if (code.equals(CODE_18))
        {
            return MSG_PENDING_NO_NIF;
        }
        if (code.equals(CODE_19))
        {
            return MSG_ACTIVATION_TICKET_ERROR;
        }
        if (code.equals(CODE_20))
        {
            return MSG_TICKET_NO_CERTIFICATE;
        }
        if (code.equals(CODE_21))
        {
            return MSG_LICENSE_SIGN_PARAMS_ERROR;
        }
        // Codes 22 to 29 cover jar signing and generation of the jar and of the old and Elic
        // licenses.
        if (code.equals(CODE_22))
        {
            return MSG_JAR_SIGN_GENERAL_ERROR;
        }
        if (code.equals(CODE_23))
        {
            return MSG_JAR_SIGN_ERROR;
        }
        if (code.equals(CODE_24))
        {
            return MSG_JAR_SIGN_TEMP_MISSING;
        }
        if (code.equals(CODE_25))
        {
            return MSG_JAR_GENERATION_ERROR;
        }
        if (code.equals(CODE_26))
        {
            return MSG_OLD_SERVER_LICENSE_ERROR;
        }
        if (code.equals(CODE_27))
        {
            return MSG_OLD_PRODUCT_LICENSE_ERROR;
        }
        if (code.equals(CODE_28))
        {
            return MSG_ELIC_SERVER_LICENSE_ERROR;
        }
        if (code.equals(CODE_29))
        {
            return MSG_ELIC_PRODUCT_LICENSE_ERROR;
        }
        // Codes 30 to 33 cover the files that carry the license data and the policy file.
        if (code.equals(CODE_30))
        {
            return MSG_GIF_ERROR;
        }
        if (code.equals(CODE_31))
        {
            return MSG_ICO_ERROR;
        }
        if (code.equals(CODE_32))
        {
            return MSG_ELIC_DATA_ERROR;
        }
        if (code.equals(CODE_33))
        {
            return MSG_POLICY_FILE_ERROR;
        }
        // Codes 34 to 49 cover every LangProperties failure. For example, "43" runs through the
        // tests for 0 and 10 to 42 and returns the CMD compile text.
        if (code.equals(CODE_34))
        {
            return MSG_LANG_FILE_ERROR;
        }
        if (code.equals(CODE_35))
        {
            return MSG_LANG_CA_LIST_ERROR;
        }
        if (code.equals(CODE_36))
        {
            return MSG_LANG_CA_ERROR;
        }
        if (code.equals(CODE_37))
        {
            return MSG_LANG_CA_REPOSITORY_MISSING;
        }
        if (code.equals(CODE_38))
        {
            return MSG_LANG_KEYSTORE_CREATE_ERROR;
        }
        if (code.equals(CODE_39))
        {
            return MSG_LANG_KEYSTORE_ADD_CA_ERROR;
        }
        if (code.equals(CODE_40))
        {
            return MSG_LANG_KEYSTORE_INSERT_ERROR;
        }
        if (code.equals(CODE_41))
        {
            return MSG_LANG_COMPILE_GENERAL_ERROR;
        }
        if (code.equals(CODE_42))
        {
            return MSG_LANG_COMPILE_ERROR;
        }
        if (code.equals(CODE_43))
        {
            return MSG_LANG_COMPILE_CMD_ERROR;
        }
        if (code.equals(CODE_44))
        {
            return MSG_LANG_COMPILE_SYSERROR;
        }
        if (code.equals(CODE_45))
        {
            return MSG_LANG_COMPILE_ABNORMAL;
        }
        if (code.equals(CODE_46))
        {
            return MSG_LANG_CLASS_MISSING;
        }
        if (code.equals(CODE_47))
        {
            return MSG_LANG_TEMP_JAVA_ERROR;
        }
        if (code.equals(CODE_48))
        {
            return MSG_LANG_CLASSPATH_GENERAL_ERROR;
        }
        if (code.equals(CODE_49))
        {
            return MSG_LANG_CLASSPATH_ERROR;
        }
        // Code 50 is the configuration parameters text. Codes 51 to 54 after it cover the policy
        // file.
        if (code.equals(CODE_50))
        {
            return MSG_CONFIG_PARAMS_ERROR;
        }
        if (code.equals(CODE_51))
        {
            return MSG_POLICY_GENERAL_ERROR;
        }
        if (code.equals(CODE_52))
        {
            return MSG_POLICY_CA_ERROR;
        }
        if (code.equals(CODE_53))
        {
            return MSG_POLICY_CRL_CA_COUNT_MISMATCH;
        }
        if (code.equals(CODE_54))
        {
            return MSG_POLICY_NO_CA_REPOSITORY;
        }
        // Code 65 is tested before 55. The order does not matter, because each test is exact
        // equality and each code has one branch.
        if (code.equals(CODE_65))
        {
            return MSG_OCSP_CONFIG_ERROR;
        }
        if (code.equals(CODE_55))
        {
            return MSG_ELIC_GENERAL_ERROR;
        }
        // Codes 56 to 61 follow the ELIC steps in the same order as their fields are declared.
        if (code.equals(CODE_56))
        {
            return MSG_ELIC_DATA_SET_ERROR;
        }
        if (code.equals(CODE_57))
        {
            return MSG_ELIC_REPOSITORY_ERROR;
        }
        if (code.equals(CODE_58))
        {
            return MSG_ELIC_ALIAS_ERROR;
        }
        if (code.equals(CODE_59))
        {
            return MSG_ELIC_SIGN_ERROR;
        }
        if (code.equals(CODE_60))
        {
            return MSG_ELIC_DOCUMENT_ERROR;
        }
        if (code.equals(CODE_61))
        {
            return MSG_ELIC_ENCRYPT_ERROR;
        }
        // Codes 62 and 63 concern the license generation certificate.
        if (code.equals(CODE_62))
        {
            return MSG_LICENSE_CERT_PARAMS_ERROR;
        }
        if (code.equals(CODE_63))
        {
            return MSG_LICENSE_CERT_ERROR;
        }
        // Codes 64, 65 and 66 map to the LIC file, OCSP and Manifest messages, which does not
        // follow the order the fields are declared in.
        if (code.equals(CODE_64))
        {
            return MSG_LIC_FILE_ERROR;
        }
        if (code.equals(CODE_66))
        {
            // This is the last test. If "66" does not match, control falls through to return msg.
            // No branch assigns msg, so it still holds the general error text.
            return MSG_MANIFEST_ERROR;
        }

        // Retorno del mensaje.
        return msg;
    }
}
