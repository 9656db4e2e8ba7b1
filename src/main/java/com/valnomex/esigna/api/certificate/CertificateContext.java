package com.valnomex.esigna.api.certificate;

/**
 * Contexto para almacenar cada certificado en un hilo separado
 */
public final class CertificateContext {

    private static CertificateContext instance = null;

    private ThreadLocal threadLocal = new ThreadLocal();

    /**
     * Devuelve el certificado asociado al hilo actual.
     */
    public static CertificateInfo getInstance() {
        if (instance == null) {
            instance = new CertificateContext();
        }
        return (CertificateInfo) instance.threadLocal.get();
    }

}
