/*
 * Uploads the document selected in DocExplorer's table to the server on a separate thread. It
 * reads the id with its extension from the selected row, splits off the extension and asks
 * ProcessCache whether a ProcessThread is cached for that id. With no entry it uploads at once
 * through DocsecureManager. With an entry it asks the native CSWrapper whether the document is
 * still open: if so it warns and calls restoreWindow; if not it silences the thread's close
 * warning, uploads, drops the cache entry and marks the document closed. The explorer's controls
 * are disabled at the start and re-enabled on each exit path.
 */
package com.valnomex.esigna.docsecure.app;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.docsecure.gui.CSWrapper;
import com.valnomex.esigna.docsecure.gui.DocExplorer;
import com.valnomex.esigna.docsecure.ws.client.DocSecureResponse;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

/**
 * Thread for upload a document into the server.
 * 
 * 
 */
public class UploadThread extends Thread {

    /** Boolean for know with splash screen I have to launch */
    Boolean sps;
    
    /** Document explorer for the funcionality */
    DocExplorer dex;

    /** Log toolbox instance */
    public final static LogToolbox log = LogToolbox
            .createLogInstance("com.valnomex.esigna.docsecure.app.UploadThread");

    /**
     * Constructor
     * 
     * @param d
     * @param splash
     */
    public UploadThread(DocExplorer d, Boolean splash) {
        sps = splash;
        dex = d;
    }

    /** Core method of the thread */
    public void run() {
        String iddocversion = "";
        URL myurl = null;
        DocsecureManager dsm = null;
        String extension = "";
        EdsConfig properties = null;
        try {
            try {

                // Controls stay disabled for the whole upload. Each branch below, and both catch
                // blocks, turns them back on.
                dex.changeEnableAll(false);

                log.debug("Vamos a coger los datos de la tabla");

                TableModel model = DocExplorer.tabla.getModel();
                iddocversion = model.getValueAt(DocExplorer.tabla.getSelectedRow(), 1).toString();
                // The extension starts at the first '.', so "abc.docx" gives extension ".docx" and
                // id "abc". A value without a '.' makes substring throw, which ends in the generic
                // error dialog.
                extension = iddocversion.substring(iddocversion.indexOf('.'));
                iddocversion = iddocversion.replace(extension, "");

                // This is true when ProcessCache still holds a ProcessThread for this id, so false
                // sends the document straight to upload.
                Boolean canUpload = ProcessCache.chekIfProcessIsActive(iddocversion);

                // Check if file is opened
                String path = System.getProperty("user.dir");
                path = FileToolbox.concatPath(path, "lib");
                path = FileToolbox.concatPath(path, "DocSecureRW.dll");
                // The wrapper loads DocSecureRW.dll from the lib folder under the working
                // directory; only the branch for a cached process uses it.
                CSWrapper wrap = new CSWrapper(path);

                if (!canUpload) {
                    // The URL set on Docsecure takes precedence; the Derby-stored configuration is
                    // read only when it is null.
                    String url = Docsecure._urlWebService;

                    if (url == null) {
                        properties = DocsecureManager.getDerbyProperties();
                        url = properties.getUrl_webservice();
                    }

                    myurl = new URL(url);
                    dsm = new DocsecureManager(myurl);

                    DocSecureResponse dsr;
                    dsr = dsm.doUpload(iddocversion, extension, sps);
                    // A null response leaves the table as it was and only re-enables the controls.
                    if (dsr != null) {
                        dex.loadTable();
                        dex.changeEnableAll(true);
                        DocExplorer.tabla.repaint();
                    } else {
                        dex.changeEnableAll(true);
                    }
                } else {

                    // Asks the native wrapper whether the document is still open in its editor
                    // before any upload is allowed.
                    Boolean isOpen = wrap.checkIsOpenDocument(iddocversion);
                    if (isOpen) {
                        JOptionPane.showMessageDialog(null,
                                        "El documento seleccionado a" + "\u00fan sigue en edici\u00f3n. Guarde los "
                                                        + "cambios y ci\u00e9rrelo antes de subirlo",
                                        ResourceBundle.getBundle("MessagesGUI").getString("error"),
                                        JOptionPane.INFORMATION_MESSAGE);

                        TableModel model1 = DocExplorer.tabla.getModel();
                        // The id is read again with its extension kept, unlike the trimmed id
                        // above, and that full value is passed to restoreWindow.
                        iddocversion = model1.getValueAt(DocExplorer.tabla.getSelectedRow(), 1).toString();
                        wrap.restoreWindow(iddocversion);
                        dex.changeEnableAll(true);

                    } else {
                        // Clearing warn makes the ProcessThread skip the closed-document warning
                        // and the temp-folder deletion once its process exits, because this path
                        // handles the close itself.
                        ProcessCache.hm.get(iddocversion).setWarn(false);

                        String url = Docsecure._urlWebService;

                        if (url == null) {
                            properties = DocsecureManager.getDerbyProperties();
                            url = properties.getUrl_webservice();
                        }

                        myurl = new URL(url);
                        dsm = new DocsecureManager(myurl);

                        dsm.doUpload(iddocversion, extension, sps);

                        // The cache entry and the opened mark are cleared before loadTable, so the
                        // reloaded table shows the document as closed whatever doUpload returns.
                        ProcessCache.removeFromCache(iddocversion);

                        dex.setDocumentAsOpened(iddocversion, false);

                        dex.loadTable();

                        dex.changeEnableAll(true);

                        DocExplorer.tabla.repaint();

                    }
                }

            } catch (MalformedURLException ex) {
                // A web-service URL that cannot be parsed gets its own message key; every other
                // failure shows the DocSecure.error.Bloq message.
                dex.changeEnableAll(true);
                dex.log.errorWithTrace("Error subiendo a servidor", ex);
                JOptionPane.showMessageDialog(null,
                        ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.URL"),
                        ResourceBundle.getBundle("MessagesGUI").getString("error"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;

            } catch (Exception ex) {
                log.errorWithTrace("Error subiendo a servidor", ex);
                dex.changeEnableAll(true);
                JOptionPane.showMessageDialog(null,
                        ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.Bloq"),
                        ResourceBundle.getBundle("MessagesGUI").getString("error"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        } finally {
            // The locals are cleared whether the thread ends normally or through either catch.
            myurl = null;
            dsm = null;
            properties = null;
        }
    }
}
