/*
 * Wraps a file, URL or DataSource as a DataHandler whose backing file can be deleted when no
 * longer needed. Every stream given out by getInputStream is recorded so delete(true) can close
 * them before removing the file, and finalize removes the file as a last resort. The size is kept
 * as passed, with -1 meaning unknown, and can be filled in from the file length on demand.
 */
package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;

/**
 * Clase que extiende de DataHandler, que nos permitirá guardar un
 * DataHandler de un fichero en un fichero temporal.
 * Añadimos lo necesario para manejar el fichero.
 * 
 */

public class DataHandlerTempFile extends DataHandler {

    private static final LogToolbox log = LogToolbox
            .createLogInstance(DataHandlerTempFile.class.getName());

    /**
     * Null for URL sources and non-file DataSources; then delete and setSize do nothing.
     */
    private File file = null;

    /**
     * Zero or negative means unknown; setSize() fills it only in that case, so a positive value
     * passed in is never replaced by the file length.
     */
    private long size = 0;
    
    private String fileType = "";
    
    private String encoding = null;
    
    /**
     * Created on the first getInputStream call and dropped after delete(true) closes its streams.
     */
    private ArrayList<InputStream> deliveredInputStreamList = null;

    /**
     * @see javax.activation.DataHandler
     */
    public DataHandlerTempFile(String filePath) {
        this(filePath, -1);
    }

    /**
     * @see javax.activation.DataHandler
     */
    public DataHandlerTempFile(String filePath, long size) {
        super(new FileDataSource(new File(filePath)));
        this.file = new File(filePath);
        this.size = size;
        // A case-insensitive substring test, so both report.docx and report.DOCX.tmp count as
        // docx.
        if (filePath.toLowerCase().contains(".docx")) {
            fileType = "docx";
        }
    }

    /**
     * @see javax.activation.DataHandler
     */
    public DataHandlerTempFile(File file) {
        this(file, -1);
    }

    /**
     * @see javax.activation.DataHandler
     */
    public DataHandlerTempFile(File file, long size) {
        super(new FileDataSource(file));
        this.file = file;
        this.size = size;
        String path = file.getAbsolutePath();
        if (path.toLowerCase().contains(".docx")) {
            fileType = "docx";
        }
    }

    /**
     * @see javax.activation.DataHandler
     */
    public DataHandlerTempFile(DataSource dataSource) {
        this(dataSource, -1);
    }

    /**
     * @see javax.activation.DataHandler
     */
    public DataHandlerTempFile(DataSource dataSource,
            long size) {
        super(dataSource);
        // Only a FileDataSource exposes a file that this class can size or delete.
        if (dataSource instanceof FileDataSource) {
            this.file = ((FileDataSource) dataSource).getFile();
        }
        this.size = size;
        if(dataSource.getName() != null && dataSource.getName().toLowerCase().contains(".docx")) {
            fileType = "docx";
        }
    }

    /**
     * @see javax.activation.DataHandler
     */
    public DataHandlerTempFile(URL url) {
        this(url, -1);
    }

    /**
     * @see javax.activation.DataHandler
     */
    public DataHandlerTempFile(URL url, long size) {
        super(new URLDataSource(url));
        this.size = size;
        if(url.getPath() != null && url.getPath().toLowerCase().contains(".docx")) {
            fileType = "docx";
        }
    }

    public InputStream getInputStream() throws IOException {
        // Each call opens a new stream, which the caller still closes; the list only allows a
        // forced close later.
        InputStream rtn = super.getInputStream();

        if(deliveredInputStreamList == null) {
            deliveredInputStreamList = new ArrayList<InputStream>();
        }

        deliveredInputStreamList.add(rtn);

        return rtn;
    }

    public long getSize() {
        return getSize(false);
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Example: built with size -1 over a 2048-byte file, getSize() returns -1, but getSize(true)
     * sets and returns 2048, and later plain getSize() calls also return 2048.
     */
    public long getSize(boolean calculate) {
        if (calculate) {
            setSize();
        }

        return size;
    }

    public void setSize() {
        if (size <= 0 && file != null && file.exists()) {
            setSize(file.length());
        }
    }

    public boolean delete() {
        return delete(false);
    }

    /**
     * If the file cannot be removed, it is scheduled for removal at JVM exit and false is
     * returned; forceClose first closes every delivered stream, since an open stream can prevent
     * deletion on some platforms.
     */
    public boolean delete(boolean forceClose) {
        boolean rtn = false;

        if (file != null && file.exists()) {
            if(forceClose) {
                closeDeliveredInputStreamList();
            }

            rtn = file.delete();
            if (!rtn) {
                file.deleteOnExit();
            }
        }

        return rtn;
    }

    protected void finalize() {
        log.debug("Se ejecuta el método \"finalize\" de \"DataHandlerTempFile\"");
        try {
            // Same removal as delete(false) but without closing delivered streams; errors are
            // logged so super.finalize still runs.
            if (file != null && file.exists() && !file.delete()) {
                file.deleteOnExit();
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }

        try {
            super.finalize();
        } catch (Throwable t) {
            log.errorWithTrace("", t);
        }
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Static and unrelated to the instance: true only when MimeTools reports application/pdf for
     * the given bytes.
     */
    public static boolean isPDF(byte[] bytesDoc){
        boolean rtn = false;
        if(MimeTools.getMimeType(bytesDoc).equals("application/pdf")){
            rtn = true;
        }
        return rtn;
    }

    private void closeDeliveredInputStreamList() {
        if (deliveredInputStreamList != null) {
            for(int i = 0; i < deliveredInputStreamList.size(); i++) {
                if(deliveredInputStreamList.get(i) != null) {
                    try {
                        // A failing close is ignored so that the remaining streams are still
                        // closed.
                        deliveredInputStreamList.get(i).close();
                    } catch (Exception e) { }
                }
            }

            // Later getInputStream calls start a new list.
            deliveredInputStreamList = null;
        }
    }
}
