package com.valnomex.esigna.api.crypto.signature;

/**
 * Clase para verificar que el host del codebase del applet coincide con alguno de los dominios de verificacion
 * firmados.
 */
final class HostChecker {

    /**
     * Instantiates a new host checker.
     */
    HostChecker() {
    }

    /**
     * Metodo para verificar que el Applet es ejecutado desde un host valido: el host de su codebase, codificado en
     * base64, debe coincidir con alguno de los dos dominios de verificacion.
     * 
     * @param ninfo
     *            String del primer dominio de verificación
     * @param ninfo2
     *            String del segundo dominio de verificación
     * @throws Throwable
     *             Exeptcion si se produce algun error en el proceso
     */
    static void verifyHost(byte[] ninfo, byte[] ninfo2) throws Throwable {

        // CR and LF are stripped from both domains and from the encoded host, so encoder line
        // wrapping cannot affect the match. The host is compared in Base64 form.
        String info = new String(ninfo);
        info = info.replaceAll("\n", "");
        info = info.replaceAll("\r", "");

        String info2 = new String(ninfo2);
        info2 = info2.replaceAll("\n", "");
        info2 = info2.replaceAll("\r", "");

        String host = "";
        // Init.applet must be non-null here, and verify calls this only in that case.
        host = Init.applet.getCodeBase().getHost();

        host = host.replaceAll("\n", "");
        host = host.replaceAll("\r", "");
        host = Loader.toBase64(host.getBytes());

        host = host.replaceAll("\n", "");
        host = host.replaceAll("\r", "");

        // The check fails unless the host matches one of the two domains.
        if (info.equals(host) || info2.equals(host)) {

        }
        else {
            throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
        }

    }
}
