package com.valnomex.esigna.io;

import java.io.File;

import net.sf.jmimemagic.Magic;
import net.sf.jmimemagic.MagicMatch;

import org.bouncycastle.util.encoders.Base64;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Código para la obtención del tipo MIME de un objeto.
 */
public class MimeUtils {
    private static final EsignaLogger LOG = EsignaLogger.getLogger2(MimeUtils.class.getName());

    /**
     * Obtiene el Mime del documento.
     * 
     * @param file
     *            Ruta al fichero
     */
    public static String getMimeType3(String file) {
        // Returns "" for a null or empty path and for any failure, including content jmimemagic
        // does not recognise; errors are logged only at debug level.
        String mimeType = "";
        MagicMatch match = null;
        File f = null;

        try {
            if (file != null && !file.equals("")) {
                f = new File(file);

                // Creamos el patrón no haciendo caso a las extensiones
                match = Magic.getMagicMatch(f, false);
                mimeType = match.getMimeType();
            }
        } catch (Exception e) {
            LOG.debug("[getMimeType] Error recuperando tipo mime.", e);
        }

        return mimeType;
    }

    /**
     * Obtiene el tipo del fichero.
     * 
     * @param filePath
     *            Ruta al fichero
     */
    public static String getExtension2(String filePath) {
        String ext = "";
        MagicMatch match = null;
        File f = null;

        try {
            if (filePath != null && !filePath.equals("")) {
                f = new File(filePath);

                // Creamos el patron no haciendo caso a las extensiones
                match = Magic.getMagicMatch(f, false);

                // This is the extension jmimemagic associates with the detected content, not the
                // one in the path.
                ext = match.getExtension();
            }
        } catch (Exception e) {
            LOG.debug("[getMimeType] Error recuperando tipo mime.", e);
        }

        return ext;
    }

    /**
     * Obtiene el Mime del documento.
     * 
     * @param datain
     *            Datos en bruto
     */
    public static String getMimeType2(byte[] datain) {
        // Null data or unrecognised content ends in the catch and yields "".
        String mimeType = "";
        MagicMatch match = null;

        try {
            match = Magic.getMagicMatch(datain);
            mimeType = match.getMimeType();
        } catch (Exception e) {
            LOG.debug("[getMimeType] Error recuperando tipo mime.", e);
        }

        return mimeType;
    }

    /**
     * Obtiene el Mime del documento.
     * 
     * @param datain
     *            Cadena en base 64
     * @return Tipo MIME del documento que representa la cadena
     */
    public static String getMimeTypeFromBase64(String datain) {
        String mimeType = "";
        MagicMatch match = null;
        byte[] datainByte = null;
        byte[] dataDecoded = null;

        try {
            // The platform charset is used, which does not affect Base64's ASCII alphabet. A null
            // string or invalid Base64 ends in the catch and yields "".
            datainByte = datain.getBytes();
            dataDecoded = Base64.decode(datainByte);

            match = Magic.getMagicMatch(dataDecoded);
            mimeType = match.getMimeType();
        } catch (Exception e) {
            LOG.debug("[getMimeType] Error recuperando tipo mime.", e);
        }

        return mimeType;
    }
}
