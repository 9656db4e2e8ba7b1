/*
 * Holds the writer's settings as string properties in one shared store: folders, keystore type and
 * certificate data, sign format, mail server details and FTP server details. Loading happens at
 * class initialization through the static block. Each getter and setter reads or writes that store
 * under a fixed key, and save() writes it back to the file chosen at load time. getRootFolder is
 * the only accessor that transforms its value, turning a relative folder into an absolute path
 * against the working directory.
 */
package com.valnomex.esigna.desktop.writer.app;

import com.valnomex.esigna.api.config.SConfigProperties;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.product.config.Config;

import java.io.File;
import java.net.URI;

/**
 * All settings live in one static SConfigProperties, loaded from the configuration folder when the
 * class is first used; every later construction loads into the same object again.
 */
public class WriterProperties {

    private static final LogToolbox log = LogToolbox.createLogInstance(WriterProperties.class.getName());


    /**
     * fileName starts as the bare name and is replaced by the full path once a configuration
     * folder is found; save() writes to whatever it holds, so without a folder it writes to the
     * bare name wenc.
     */
    protected static String fileName = "wenc";


    /**
     * These key strings are the names that values are read and written under. Changing one loses
     * access to values stored under the old name, and that includes the spelling usersingformat
     * and the PKCS12 key used for the repository type.
     */
    private static final String KEY_ROOT_FOLDER = "rootfolder";
    protected static final String KEY_APP_FOLDER = "appfolder";
    private static final String KEY_KEYSTORE = "PKCS12";
    private static final String KEY_CERTIFICATE = "usercertificate";
    private static final String KEY_USER_PASSWORD = "userpassword";
    private static final String KEY_USER_SIGN_FORMAT = "usersingformat";
    private static final String KEY_SENDER_EMAIL = "senderemail";
    private static final String KEY_SMTP_SERVER = "smtpserver";
    private static final String KEY_SMTP_PORT = "smtpport";
    private static final String KEY_FTP_USER = "ftpuser";
    private static final String KEY_FTP_PASSWORD = "ftppassword";
    private static final String KEY_FTP_SERVER = "ftpserver";
    private static final String KEY_FTP_PORT = "ftpport";

    private static final String KEY_BYTES_P12 = "p12.bytes";
    private static final String KEY_X509_P11 = "p11.b64";
    private static final String KEY_CN_P12 = "p12.cn";

    /**
     * cf and log are declared before the static block, so both already exist when that block's
     * constructor call loads and logs; moving the block above them would make the constructor run
     * against null.
     */
    protected static SConfigProperties cf = new SConfigProperties();

    static {
        // This runs the constructor once at class initialization, so the first call to any static
        // accessor already sees the loaded settings.
        new WriterProperties();
    }

    public WriterProperties() {
        String filepath = "";
        // Config.multiuser picks the per-user configuration folder over the installation one; a
        // null folder skips loading entirely.
        if (Config.multiuser) {
            filepath = Config.getConfPath();
        } else {
            filepath = Config.getConfInstallPath();
        }

        if (filepath != null) {
            fileName = filepath + File.separator + "wenc";
            log.debug("Fichero de configuración: " + fileName);
            // Any load failure, not only a missing file, ends in NewFile for the same path.
            try {
                cf.load(fileName);
            } catch (Exception e) {
                log.warn("Fichero de configuración no existe. Creamos uno nuevo");
                cf.NewFile(fileName);
            }
        }
    }

    public static boolean save() {
        boolean rtn = false;
        try {
            // validar returns true in every case, so the result depends only on whether cf.save
            // throws; any exception is reported as false rather than rethrown.
            rtn = validar();
            if (rtn) {
                cf.save(fileName);
            } else {
                rtn = false;
            }
        } catch (Exception e) {
            rtn = false;
        }
        return rtn;
    }

    private static boolean validar() {
        return true;
    }

    /**
     * The folder is returned exactly as stored, unlike getRootFolder, which resolves relative
     * values.
     */
    public static String getApplicationFolder() {
        return cf.getProperty(KEY_APP_FOLDER);
    }

    public static void setApplicationFolder(String folder) {
        cf.setProperty(KEY_APP_FOLDER, folder);
    }

    public static String getRootFolder() {
        String rootFolder = "";
        try {
            rootFolder = cf.getProperty(KEY_ROOT_FOLDER);

            // Relative values are resolved against user.dir. For example, with rootfolder data and
            // a working directory /opt/app, that directory's URI ends in a slash when it exists as
            // a directory, so resolve gives file:/opt/app/data and the result is /opt/app/data.
            // Absolute values are returned as read. On any exception the error is logged and
            // rootFolder is returned as it stood, either the raw property or the empty string.
            URI rootFolderURI = UriToolbox.translateFilenameToUri(rootFolder);
            if (!(new File(rootFolder).isAbsolute())) {
                String execPath = System.getProperty("user.dir");
                URI execURI = new File(execPath).toURI();
                rootFolder = UriToolbox.translateUriToFilename(execURI.resolve(rootFolderURI).toASCIIString());
                rootFolder = new File(rootFolder).getAbsolutePath();
            }

        } catch (Exception ex) {
            log.errorWithTrace("[getRootFolder] Error recuperando directorio raiz", ex);
        }
        return rootFolder;
    }

    public static void setRootFolder(String value) {
        cf.setProperty(KEY_ROOT_FOLDER, value);
    }

    public static String getRepType() {
        return cf.getProperty(KEY_KEYSTORE);

    }


    public static void setRepType(String value) {
        cf.setProperty(KEY_KEYSTORE, value);
    }

    public static String getUserCertificate() {
        return cf.getProperty(KEY_CERTIFICATE);
    }

    /**
     * Setters only call cf.setProperty, and save() is the call in this class that writes cf to
     * fileName.
     */
    public static void setUserCertificate(String value) {
        cf.setProperty(KEY_CERTIFICATE, value);
    }

    public static String getP12inBytes() {
        return cf.getProperty(KEY_BYTES_P12);
    }

    public static void setP12inBytes(String value) {
        cf.setProperty(KEY_BYTES_P12, value);
    }

    public static String getX509P11inBytes() {
        return cf.getProperty(KEY_X509_P11);
    }

    public static void setX509P11inBytes(String value) {
        cf.setProperty(KEY_X509_P11, value);
    }


    public static String getP12CommonName() {
        return cf.getProperty(KEY_CN_P12);
    }

    public static void setP12CommonName(String value) {
        cf.setProperty(KEY_CN_P12, value);
    }



    public static String getUserPassword() {
        return cf.getProperty(KEY_USER_PASSWORD);
    }

    public static void setUserPassword(String value) {
        cf.setProperty(KEY_USER_PASSWORD, value);
    }

    public static String getUserSignFormat() {
        return cf.getProperty(KEY_USER_SIGN_FORMAT);
    }

    public static void setUserSignFormat(String value) {
        cf.setProperty(KEY_USER_SIGN_FORMAT, value);
    }

    public static String getSenderMail() {
        return cf.getProperty(KEY_SENDER_EMAIL);
    }

    public static void setSenderMail(String value) {
        cf.setProperty(KEY_SENDER_EMAIL, value);
    }

    public static String getSmtpServer() {
        return cf.getProperty(KEY_SMTP_SERVER);
    }

    public static void setSmtpServer(String value) {
        cf.setProperty(KEY_SMTP_SERVER, value);
    }

    public static String getSmtpPort() {
        return cf.getProperty(KEY_SMTP_PORT);
    }

    public static void setSmtpPort(String value) {
        cf.setProperty(KEY_SMTP_PORT, value);
    }

    public static String getFtpUser() {
        return cf.getProperty(KEY_FTP_USER);
    }

    public static void setFtpUser(String value) {
        cf.setProperty(KEY_FTP_USER, value);
    }

    public static String getFtpPassword() {
        return cf.getProperty(KEY_FTP_PASSWORD);
    }

    public static void setFtpPassword(String value) {
        cf.setProperty(KEY_FTP_PASSWORD, value);
    }

    public static String getFtpServer() {
        return cf.getProperty(KEY_FTP_SERVER);
    }

    public static void setFtpServer(String value) {
        cf.setProperty(KEY_FTP_SERVER, value);
    }

    public static String getFtpPort() {
        return cf.getProperty(KEY_FTP_PORT);
    }

    public static void setFtpPort(String value) {
        cf.setProperty(KEY_FTP_PORT, value);
    }

}
