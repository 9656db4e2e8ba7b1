package com.valnomex.esigna.exception;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The error code is the message given to the constructor, and localized text is looked up in
 * BUNDLE by that code. Nothing here sets BUNDLE, DEFAULT_LANG, DEFAULT_MESSAGE or BUNDLE_PATH.
 * While BUNDLE is null, the fallback message is used.
 */
public class ValnomexException extends Exception {

    private static LogToolbox log = LogToolbox.createLogInstance(ValnomexException.class.getName());
    protected Locale DEFAULT_LANG;
    protected String DEFAULT_MESSAGE;
    protected String BUNDLE_PATH;
    protected ResourceBundle BUNDLE;
    protected String codigoError;

    public ValnomexException(String msg) {
        super(msg);
        codigoError = msg;
    }

    public ValnomexException(String msg, Throwable causa) {
        super(msg, causa);
        codigoError = msg;
    }

    // Busca el fichero de recursos segun el idioma por defecto DEFAULT_LANG
    protected ResourceBundle getBundle() {
        return getBundle(DEFAULT_LANG);
    }

    // Si el idioma es null se usa DEFAULT_LANG, y si tampoco existe, "es"
    protected ResourceBundle getBundle(Locale idioma) {
        ResourceBundle recurso = null;

        // Without a path, null is returned and nothing is logged.
        if (BUNDLE_PATH != null && !BUNDLE_PATH.trim().isEmpty()) {
            Locale idiomaSeleccionado = idioma;
            if (idiomaSeleccionado == null) {
                if (DEFAULT_LANG != null) {
                    idiomaSeleccionado = DEFAULT_LANG;
                } else {
                    idiomaSeleccionado = new Locale("es");
                }
            }

            // A missing bundle is logged and null is returned instead of being thrown.
            try {
                // Carga el fichero de idioma de BUNDLE_PATH para el idioma seleccionado.
                recurso = ResourceBundle.getBundle(BUNDLE_PATH, idiomaSeleccionado);
            } catch (MissingResourceException ex) {
                log.error("[ExceptionGenericValnomex] - setBundle - No ha sido posible cargar el fichero con los textos de los codigos de mensajes de error.");
                log.error("[ExceptionGenericValnomex] - setBundle - El fichero con las traducciones para errores se esta buscando en ".concat(BUNDLE_PATH), ex);
            }
        }
        return recurso;
    }

    /**
     * Devuelve el texto del codigo de error en BUNDLE, o DEFAULT_MESSAGE
     * cuando no se encuentra el codigo de error definido en el fichero de idiomas.
     */
    @Override
    public String getLocalizedMessage() {
        // Throwable.toString uses this message. So, without a bundle entry, it shows
        // DEFAULT_MESSAGE rather than the constructor message, or only the class name when that is
        // null.
        return getLocalizedMessage(DEFAULT_MESSAGE);
    }

    public String getLocalizedMessage(boolean defaultIsGetMessage) {
        String defaultMensaje = DEFAULT_MESSAGE;
        if (defaultIsGetMessage) {
            // With true, the fallback is the error code itself, because getMessage returns the
            // constructor message.
            defaultMensaje = getMessage();
        }
        return getLocalizedMessage(defaultMensaje);
    }

    private String getLocalizedMessage(String strDefaultMessage) {
        String mensaje = strDefaultMessage;
        // Si tenemos un ResourceBundle, sustituimos el mensaje por el texto del codigo de error.
        if (BUNDLE != null && codigoError != null && !codigoError.isEmpty()) {
            try {
                String bundleString = BUNDLE.getString(codigoError);
                // Blank translations are ignored and the fallback is kept. Found text is trimmed.
                if (bundleString != null && !bundleString.trim().isEmpty()) {
                    mensaje = bundleString.trim();
                }
            } catch (MissingResourceException mx) {
                log.error("[ValnomexException] - getLocalizedMessage - Problema buscando el mensaje de error para " + BUNDLE_PATH + " - " + codigoError);
            }
        }

        return mensaje;
    }

    public String getCodigoError() {
        return codigoError;
    }
}
