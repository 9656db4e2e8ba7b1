/*
 * Two static helpers deal with where things sit on disk. addLibraryPath appends a directory to the
 * native library search path by reflection, writing both the java.library.path property and the
 * class loader's usr_paths array. getWebAppRootPath derives the deployment root from the URL of a
 * class resource, logging a warning and returning null when it cannot.
 */
package com.valnomex.esigna.api.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Clase de utilidades.
 * 
 */
public class WebAppUtils {
    private static final EsignaLogger LOG = EsignaLogger.getLogger(com.valnomex.esigna.api.util.WebAppUtils.class.getName());

    static {
        try {
            // comprueba el sistema operativo (el resultado no se guarda)
            if (System.getProperty("os.name") != null) {
                String osName = System.getProperty("os.name").toLowerCase();

                osName.indexOf("linux");
            }
        } catch (Exception e) {
            LOG.errorWithCause("[checkOS]Error comprobando sistema operativo", e);
        }
    }

    /**
     * Añade un directorio a la ruta de librerías nativas.
     * 
     * @param nuevoDir File
     * @throws IOException, IllegalAccessException, NoSuchFieldException
     */
    public static void addLibraryPath(File nuevoDir) throws IOException, IllegalAccessException, NoSuchFieldException {
        String pathAntiguo = System.getProperty("java.library.path");
        String pathNuevo = null;

        // An unset or empty property gets only the new directory, with no leading separator;
        // otherwise "/usr/lib" becomes "/usr/lib:/opt/native" where the path separator is ':'.
        if ((pathAntiguo != null) && (pathAntiguo.length() > 0)) {
            pathNuevo = pathAntiguo + File.pathSeparator + nuevoDir.getCanonicalPath();
        } else {
            pathNuevo = nuevoDir.getCanonicalPath();
        }

        // The Properties object behind System is written directly through its private props field;
        // getDeclaredField throws NoSuchFieldException if the running JDK has no such field.
        Field fieldProps = System.class.getDeclaredField("props");
        fieldProps.setAccessible(true);

        Properties props = (Properties) fieldProps.get(null);
        props.put("java.library.path", pathNuevo);

        // ClassLoader searches its static usr_paths array, not the property, so that array is
        // replaced with one a slot longer.
        Field fieldPaths = ClassLoader.class.getDeclaredField("usr_paths");

        fieldPaths.setAccessible(true);

        String[] paths = (String[]) fieldPaths.get(null);
        // A null array yields a one-element array; otherwise the old entries are copied first, so
        // the new directory is searched last.
        String[] nuevoPaths = new String[(paths == null) ? 1 : paths.length + 1];

        if (paths != null) {
            System.arraycopy(paths, 0, nuevoPaths, 0, paths.length);
        }

        // The array gets the absolute path while the property got the canonical one; they differ
        // when the path holds links or '..'.
        nuevoPaths[nuevoPaths.length - 1] = nuevoDir.getAbsolutePath();

        fieldPaths.set(null, nuevoPaths);

        return;
    }

    /**
     * Recupera la ruta del WebApp.
     * 
     * @return String
     */
    public static String getWebAppRootPath() {
        String applicationPath = null;
        String resourcePath = null;
        int pos = -1;

        try {
            Class<WebAppUtils> clazz = com.valnomex.esigna.api.util.WebAppUtils.class;
            // Locates the deployment from the URL of a class in this package: the path up to
            // "WEB-INF", or up to "/bin/" outside a web app.
            resourcePath = clazz.getResource("SystemToolbox.class").toString();
            // A missing resource makes toString throw, which the catch turns into a null result.
            pos = resourcePath.indexOf("WEB-INF");

            if (pos == -1) {
                pos = resourcePath.indexOf("/bin/");
            }

            if (pos != -1) {
                applicationPath = resourcePath.substring(0, pos);

                // Prefixes are cut by fixed lengths in this order: for
                // "jar:file:/opt/app/WEB-INF/lib/a.jar!/..." the cut at WEB-INF gives
                // "jar:file:/opt/app/", dropping "jar:" and "file:/" leaves "opt/app/", and the
                // steps below give "/opt/app".
                if (applicationPath.startsWith("zip")) {
                    applicationPath = applicationPath.substring(10);
                }

                if (applicationPath.startsWith("jar")) {
                    applicationPath = applicationPath.substring(4);
                }

                if (applicationPath.startsWith("file")) {
                    applicationPath = applicationPath.substring(6);
                }

                if (applicationPath.endsWith("/")) {
                    applicationPath = applicationPath.substring(0, applicationPath.length() - 1);
                }

                // Only encoded spaces are decoded; other percent escapes stay as they are.
                applicationPath = applicationPath.replace("%20", " ");

                // The slash dropped with "file:/" is put back only where the separator is '/';
                // "C:/app" keeps no leading slash.
                if (System.getProperty("file.separator").equals("/")) {
                    applicationPath = "/" + applicationPath;
                }
            } else {
                applicationPath = null;
                LOG.warn("[getWebAppRootPath] Error al recuperar la ruta base del WebApp.");
            }
        } catch (Exception e) {
            applicationPath = null;
            LOG.warn("[getWebAppRootPath] Error al recuperar la ruta base del WebApp.", e);
        }

        return applicationPath;
    }
}
