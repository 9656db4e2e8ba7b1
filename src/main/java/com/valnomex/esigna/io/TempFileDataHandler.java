package com.valnomex.esigna.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Clase para el manejo de ficheros temporales en objetos de tipo <code>DataHandler</code> llevando
 * el control y borrando los ficheros que crea cuando son eliminados por el GC.
 */
public class TempFileDataHandler extends DataHandler {
    private static final EsignaLogger LOG = EsignaLogger.getLogger2(TempFileDataHandler.class
            .getName());

    private File tempFile;

    private ArrayList<InputStream> openStreams;

    /**
     * Creates an instance for the specified data source.
     * Sólo sobreescribimos el método para obtener el fichero y borrarlo tras la limpieza del GC.
     */
    public TempFileDataHandler(DataSource ds) {
        this(ds, -1);
    }

    /**
     * Creates an instance for the specified data source and size.
     * Sólo sobreescribimos el método para obtener el fichero y borrarlo tras la limpieza del GC.
     */
    public TempFileDataHandler(DataSource ds, long tamanno) {
        super(ds);

        // Según el tipo de datasource se obtiene el fichero temporal
        if (ds instanceof FileDataSource) {
            // Only a FileDataSource gives a file here; with any other source nothing is deleted on
            // finalization.
            this.tempFile = ((FileDataSource) ds).getFile();

        }

        String dsName = ds.getName();

        if (dsName != null && dsName.toLowerCase().contains(".docx")) {
            // Sin tratamiento específico para documentos .docx
        }
    }

    /**
     * Método para recuperar el inputstream de datos.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        // Every stream handed out is kept in the list, so each stays reachable for as long as this
        // handler.
        InputStream in = super.getInputStream();
        // The list is created lazily on the first request.
        if (this.openStreams == null) {
            this.openStreams = new ArrayList<InputStream>();
        }
        this.openStreams.add(in);
        return in;
    }

    /**
     * At last, remove file.
     */
    @Override
    protected void finalize() {
        LOG.debug("Se ejecuta el método \"finalize\" de \"DataHandlerTempFile\"");

        try {
            boolean displayException = false;
            boolean deletedFile = false;
            // Always false here, so the message always names the GC as the caller.
            final boolean explicitCall = displayException;
            final TempFileDataHandler me = this;

            if (this.tempFile != null && me.tempFile.exists()) {
                // If immediate deletion fails, deletion is scheduled for JVM exit instead.
                deletedFile = me.tempFile.delete();
                if (!deletedFile) {
                    me.tempFile.deleteOnExit();
                }
            }

            if (!deletedFile) {
                String msg = "Ha ocurrido un error borrando el fichero temporal ";
                msg += "asociado a un \"DataHandlerTempFile\". ";
                if (explicitCall) {
                    msg += "La llamada al borrado ha sido realizada expl\u00edcitamente ";
                    msg += "desde otro m\u00e9todo. ";
                } else {
                    msg += "La llamada al borrado ha sido realizada impl\u00edcitamente ";
                    msg += "por parte del GC. ";
                }
                msg += "La causa del error es: ";

                if (me.tempFile != null) {
                    if (me.tempFile.exists()) {
                        msg += "el fichero temporal \"";
                        msg += me.tempFile.getAbsolutePath() + "\" existe, es ";
                        msg += "probable que est\u00e9 en uso.";
                        // Only a file that still exists after a failed delete is logged as an
                        // error; a missing or null file is logged at info level.
                        displayException = true;
                    } else {
                        msg += "el fichero temporal \"";
                        msg += me.tempFile.getAbsolutePath() + "\" no existe.";
                    }
                } else {
                    msg += "el fichero temporal es nulo.";
                }

                if (displayException) {
                    LOG.error(msg);
                } else {
                    LOG.info(msg);
                }
            }
        } catch (Exception e) {
            LOG.error2("", e);
        }

        // Kept in its own try so that problems above never skip the superclass finalizer.
        try {
            super.finalize();
        } catch (Throwable e) {
            LOG.error2("", e);
        }
    }
}
