/*
 * Builds a PKCS#11 KeyStore over the NSS software token of a browser profile. On Linux it reuses
 * ~/pkcs11.cfg or writes one naming libsoftokn3.so and the first profile ending in ".default". On
 * any other OS it looks for a Program Files directory starting with MOZILLA, otherwise uses
 * %USERPROFILE%\.eSigna\firefox and downloads the libraries there when needed, loads every library
 * with System.load, then reuses or writes pkcs11.cfg. Finally it builds SunPKCS11 reflectively
 * from that config file, registers it and loads the "PKCS11" keystore. Failures are logged and
 * yield null.
 */
package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.io.UrlConnector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.StringTokenizer;

public class FirefoxKeyStoreLoader 
{
    /**
     * Librerías de Firefox (NSS) que se cargan en Windows para acceder al
     * almacén de Firefox mediante SunPKCS11. Si no se encuentra la instalación
     * de Firefox se descargan al directorio .eSigna\firefox del usuario.
     */
    private String[] libraryFiles = new String[] { "mozcrt19.dll", "nspr4.dll", "sqlite3.dll", "plds4.dll", "plc4.dll", "nssutil3.dll", "nssdbm3.dll", "freebl3.dll", "softokn3.dll" };
    
    

    private static final EsignaLogger logger = EsignaLogger.getLogger(FirefoxKeyStoreLoader.class.getName());

    /** Repositorio para las librerias por si no se encuentran las de firefox. */
    private String downloadUrl = "https://downloads.example/descargas/Productos/eSigna/WebSecure/FFlibraries/";

    public FirefoxKeyStoreLoader()
    {
        if( logger.isDebugEnabled() )
        {
            logger.debug( "FireFoxRepository. Se usa la url de descarga de librerias por defecto: " + downloadUrl );
        }
    }
    
    public final KeyStore loadKeyStore()
    {
        KeyStore ffks = null;
        InputStream configStream = null;
        String cfg = "";
        String name = "";
        // Any OS whose upper-cased name does not start with LINUX takes the Windows-style branch
        // below.
        String osName = System.getProperty("os.name").toUpperCase();
        if (logger.isDebugEnabled()) {
            logger.debug("SISTEMA OPERATIVO!!!! :" + osName);
        }
        String libDir = "";
        String userDir = "";
        FileWriter out = null;
        if (osName.startsWith("LINUX")) {
            userDir = System.getenv().get("HOME");
            try {
                // Opening the file only tests that it exists; an existing pkcs11.cfg is used as is
                // and never rewritten.
                FileReader test = new FileReader(userDir + "/pkcs11.cfg");
                test.close();
            } catch (IOException e) {
                try {
                    String mozPath = "";
                    File path = new File(userDir + "/.mozilla/firefox");
                    String[] list = path.list();
                    // Se usa el primer perfil ".default" encontrado.
                    for (int i = 0; list != null && i < list.length; i++) {
                        if (list[i].endsWith(".default")) {
                            mozPath = userDir + "/.mozilla/firefox/" + list[i] + "/";
                            // Pushing i past the end stops the loop at the first ".default" entry;
                            // a missing directory gives a null list and leaves mozPath empty.
                            i = list.length + 100;
                        }
                    }
                    // SunPKCS11 configuration: slot 2 of the NSS softoken library, with configDir
                    // set to the profile and the database opened readOnly; an empty mozPath
                    // produces configDir=''.
                    cfg += "name = NSS\n";
                    cfg += "slot = 2\n";
                    cfg += "library = /usr/lib/nss/libsoftokn3.so\n";
                    cfg += "nssArgs=\"configDir=";
                    cfg += "'" + mozPath + "'";
                    cfg += " certPrefix='' keyPrefix='' secmod='secmod.db' flags=readOnly\"";
                    out = new FileWriter(userDir + "/pkcs11.cfg");
                    out.write(cfg);
                    out.close();

                } catch (IOException ex) {
                    logger.loge("", ex);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException err) {
                        logger.loge("[getFFKeyStore] Error cerrando manejador pkcs11.cfg.", err);
                    }
                }
            }
            // The path is set even if writing failed; opening it later then throws, which the
            // IOException catch logs before returning null.
            name = userDir + "/pkcs11.cfg";
        } else {
            // Busca el directorio de instalación de Mozilla en Program Files.
            libDir = "";
            String progF = System.getenv("ProgramFiles");
            File f = new File(progF);
            String[] list = f.list();
            for (int i = 0; i < list.length; i++) {
                if (list[i].toUpperCase().startsWith("MOZILLA")) {
                    // The trailing backslash lets library file names be appended directly.
                    libDir = progF + "\\" + list[i] + "\\";
                    i = list.length + 100;
                }
            }
            // carga de las librerías necesarias para ejecutar el token de
            // firefox.
            String home = System.getenv("USERPROFILE");
            if (libDir.length() <= 0) {
                logger.debug("No se ha encontrado el directorio de instalaci\u00f3n de FireFox");
                libDir = home + "\\.eSigna\\firefox\\";
                try {
                    // Only the first library is checked, as a marker that the whole set is already
                    // in the download directory.
                    FileReader test = new FileReader(libDir + this.libraryFiles[0]);
                    test.close();
                    logger.debug("Directorio .eSigna\\Firefox encontrado");
                } catch (IOException e) {
                    File inst = new File(home + "\\.eSigna\\firefox");
                    inst.mkdir();
                    DataInputStream in = null;
                    FileOutputStream out1 = null;
                    try {
                        // Files are fetched from last to first, so libraryFiles[0], the marker
                        // checked above, is written last; a failure on any other file leaves no
                        // marker and the next call downloads again.
                        for (int i = (this.libraryFiles.length - 1); i >= 0; i--) {
                            URL url = new URL(downloadUrl + this.libraryFiles[i]);
                            if (logger.isDebugEnabled()) {
                                logger.debug(i + ": " + downloadUrl + this.libraryFiles[i]);
                            }
                            out1 = new FileOutputStream(new File(inst + "\\" + this.libraryFiles[i]));

                            URLConnection urlc = UrlConnector.openHttpConnection(url);
                            // Without a Content-Length header getContentLength returns -1, the
                            // read loop is skipped and an empty file is left.
                            int length = urlc.getContentLength();
                            in = new DataInputStream(urlc.getInputStream());

                            while (length > 0) {
                                // The body is copied in chunks of at most 100 bytes, e.g. 250
                                // bytes as 100, 100 and 50; readFully throws EOFException if the
                                // stream ends early.
                                int chunkLength = ((100 < length) ? 100 : length);
                                length -= chunkLength;
                                byte[] databuffer = new byte[chunkLength];
                                in.readFully(databuffer, 0, databuffer.length);
                                out1.write(databuffer, 0, databuffer.length);
                            }
                            out1.close();
                            in.close();
                        }
                    } catch (Exception ex) {
                        logger.loge("FirefoxRepository. Error al conectar con: " + this.downloadUrl + " para la descarga de librerias", ex);
                        // Any download error ends the method here without registering a provider.
                        return ffks;
                    } finally {
                        try {
                            if (out1 != null) {
                                out1.close();
                            }
                        } catch (IOException err) {
                            logger.loge("[getFFKeyStore] Error cerrando manejador.", err);
                        }

                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException err) {
                            logger.loge("[getFFKeyStore] Error cerrando manejador.", err);
                        }

                    }
                }
            }

            int i = 0;
            for (i = 0; i < this.libraryFiles.length; i++) {
                // Libraries load in array order; System.load throws UnsatisfiedLinkError, which is
                // not caught in this method, if a file cannot be loaded.
                System.load(libDir + this.libraryFiles[i]);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Carga desde: " + libDir);
            }
            //DLL contenidas y cargadas.

            name = home + "\\.esigna\\firefox\\pkcs11.cfg";
            try {
                FileReader test = new FileReader(name);
                test.close();
            } catch (IOException e) {
                String mozPath = "";
                File path = new File(home + "\\Datos de programa\\Mozilla\\Firefox\\Profiles");
                String[] list1 = path.list();
                // Se usa el primer perfil ".default" encontrado.
                for (i = 0; list1 != null && i < list1.length; i++) {
                    if (list1[i].endsWith(".default")) {
                        mozPath = path + "\\" + list1[i] + "\\";
                        i = list1.length + 100;
                    }
                }
                // La ruta del perfil se escribe con separadores '/'.
                StringTokenizer st = new StringTokenizer(mozPath, "\\");
                // Each backslash-separated token is followed by '/', so "C:\a\b\" becomes
                // "C:/a/b/" and an empty path stays empty.
                StringBuilder ruta = new StringBuilder();

                while (st.hasMoreTokens()) {
                    ruta.append(st.nextToken());
                    ruta.append('/');
                }

                mozPath = ruta.toString();

                try {

                    cfg += "name = NSS\n";
                    cfg += "slot = 2\n";
                    // libDir is either the Program Files directory found above or the download
                    // directory.
                    cfg += "library = " + libDir + "softokn3.dll\n";
                    cfg += "nssArgs=\"configDir=";
                    cfg += "'" + mozPath + "'";
                    cfg += " certPrefix='' keyPrefix='' secmod='secmod.db' flags=readOnly\"";

                    // The directory is created here because the libraries may have come from
                    // Program Files, in which case the download branch never made it.
                    File inst = new File(home + "\\.eSigna\\firefox");
                    inst.mkdir();

                    out = new FileWriter(name);
                    out.write(cfg);

                } catch (IOException ex) {
                    logger.loge("", ex);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException err) {
                        logger.loge("[getFFKeyStore] Error cerrando manejador.", err);
                    }

                }
            }

        }

        // If the SunPKCS11 class or its public InputStream constructor is not available, the
        // reflective calls throw and the last catch logs the error.
        Provider provider = null;
        try {

            // Obtiene las clases necesarias.
            Class c = Class.forName("sun.security.pkcs11.SunPKCS11");
            // Constructor obtenido.
            Constructor constructor = c.getConstructor(new Class[] { InputStream.class });

            configStream = new FileInputStream(name);

            // Argumentos del constructor.
            Object[] arguments = new Object[] { configStream };

            // Se construye el provider a bajo nivel.
            provider = (Provider) constructor.newInstance(arguments);

            // addProvider does nothing when a provider of the same name is already installed, e.g.
            // from an earlier call, and getInstance("PKCS11") takes the first installed provider
            // that supports that type.
            Security.addProvider(provider);

            ffks = KeyStore.getInstance("PKCS11");
            ffks.load(null, null);
        } catch (GeneralSecurityException e) {
            logger.loge("excepcion seguridad: " + e.getMessage(), e);
        } catch (IOException e) {
            logger.loge("excepcion entrada: " + e.getMessage(), e);
        } catch (Exception ex) {
            logger.loge("Error instanciando proveedor.", ex);
        }

        // Null whenever the download, provider creation or keystore load failed.
        return ffks;
    }

}
