package com.valnomex.esigna.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Clase para el manejo de ficheros en formato TAR.GZIP.
 */
public class TarGzipUtils {
    private static final EsignaLogger LOG = EsignaLogger.getLogger2(TarGzipUtils.class.getName());

    /**
     * Descomprime un tar.Gzip. Si ocurre un error se registra y se relanza la excepción.
     * 
     * @param tarGzipDocument
     *            InputStream del tar.Gzip
     * @param destFolder
     *            Directorio de destino de los archivos
     * @return <code>true</code> si ha podido descomprimir el fichero
     */
    public static boolean untarGzip(InputStream tarGzipDocument, String destFolder) {
        // Returns true or throws; false is never returned, because errors are logged and then
        // rethrown unchecked.
        return untarGzipImpl(tarGzipDocument, destFolder);
    }

    /**
     * Procedimiento para la descompresión del archivo.
     * 
     * @param inputStream
     *            Fichero que se va a descomprimir
     * @param destFolder
     *            Directorio de destino
     */
    private static boolean untarGzipImpl(InputStream inputStream, String destFolder) {
        boolean isExtracted = false;

        try {
            new File(destFolder).mkdirs();
            // The folder is created first so that getCanonicalPath resolves the real directory
            // used in the check below.
            String destRoot = new File(destFolder).getCanonicalPath();

            TarInputStream tis = new TarInputStream(new GZIPInputStream(inputStream));
            try {
            TarEntry tarEntry = tis.getNextEntry();

            while (tarEntry != null) {
                String destPath = destFolder + File.separatorChar + tarEntry.getName();
                File destFile = new File(destPath);

                // Impide que una entrada escriba fuera del directorio de destino
                String entryPath = destFile.getCanonicalPath();
                // Comparing against the root plus a separator keeps siblings out. With root
                // "/tmp/out", both "/tmp/outx/a" and "../a" (which resolves to "/tmp/a") are
                // rejected. A rejected entry stops extraction, and files already written remain.
                if (!entryPath.equals(destRoot) && !entryPath.startsWith(destRoot + File.separator)) {
                    throw new IOException("Entrada fuera del directorio de destino: "
                            + tarEntry.getName());
                }

                if (tarEntry.isDirectory()) {
                    destFile.mkdirs();
                } else {
                    // Parent directories are not created here, so a file entry needs its directory
                    // to exist already, normally from an earlier directory entry. Existing files
                    // are overwritten.
                    FileOutputStream fout = new FileOutputStream(destFile);
                    try {
                        tis.copyEntryContents(fout);
                    } finally {
                        fout.close();
                    }
                }

                tarEntry = tis.getNextEntry();
            }

            } finally {
                tis.close();
            }
            isExtracted = true;
        } catch (Exception ex) {
            LOG.error2("[unTarGzipImpl] Error descomprimiendo tarGzip.", ex);
            throw sneakyThrow(ex);
        }

        return isExtracted;
    }

    /**
     * Lanza la excepción indicada sin necesidad de declararla.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
