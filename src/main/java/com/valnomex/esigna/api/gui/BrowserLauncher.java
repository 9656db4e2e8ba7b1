package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.util.EsignaLogger;

public class BrowserLauncher {
    
    private static final EsignaLogger logger = EsignaLogger.getLogger(BrowserLauncher.class.getName());
    
    /**
     * Abre la URL indicada en el navegador.
     *
     * @return 0 si se ha lanzado el navegador, 99 en caso de error
     */
    public final int openUrl(String url) {
        boolean isWindows;
        int result = 0;
        String osName = System.getProperty("os.name");
        try {

            isWindows = (osName != null) && osName.startsWith("Windows");

            Process process = null;

            if (isWindows) {
                String[] executeString = {"rundll32", "url.dll,FileProtocolHandler", url};
                // Llamada directa al Explorador.
                Runtime.getRuntime().exec(executeString);
            } else {
                // Llamada a la Shell Unix.
                // Invocamos el navegador pasándole un comando.
                String[] executeString = {"netscape", "-remote", "openURL(" + url + ")"};
                // Ejecutamos el comando.
                process = Runtime.getRuntime().exec(executeString);
                // Obtenemos el valor devuelto por el proceso.
                try {
                    if (process.waitFor() != 0) {
                        // Intentamos abrir una nueva ventana del navegador.
                        executeString = new String[] {"netscape", url};
                        Runtime.getRuntime().exec(executeString);
                    }
                } catch (InterruptedException x) {
                    result = 99;
                }
            }
        } catch (Exception e) {
            logger.error("", e);
            result = 99;
        }
        return result;
    }
}
