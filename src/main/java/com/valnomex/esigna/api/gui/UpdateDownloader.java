/*
 * Downloads a file from a URL into the application's local directory while showing a wait dialog
 * and a progress monitor. The constructor parses the URL, creates its connection and works out the
 * target path. download then reads the expected length from that connection, streams the body
 * through a separate openStream call in 1024-byte chunks, and returns the saved path. Cancelling
 * through the monitor stops the copy and yields an empty path, while other failures are wrapped in
 * an IOException.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.gui.exceptions.CancelledException;
import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.util.FileUtils;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

public final class UpdateDownloader {
    
    private final URL url;

    private final URLConnection connection;

    private String urlString;

    private String localPath;

    private JFrame parentFrame;

    private JDialog progressDialog;

    /**
     * The URL is parsed here, so a malformed address fails at construction with an IOException.
     */
    public UpdateDownloader(String urlString, JFrame parentFrame, JDialog progressDialog) throws IOException {
        this.urlString = urlString;
        this.parentFrame = parentFrame;
        this.progressDialog = progressDialog;
        url = new URL(this.urlString);
        connection = url.openConnection();
        localPath = FileUtils.getLocalDirectory();
        // The saved name is the text after the last slash: a URL ending in /files/update.zip gives
        // update.zip, and with no slash lastIndexOf returns -1, so the whole string is used.
        localPath = new File(localPath, urlString.substring(urlString.lastIndexOf("/") + 1)).getPath();
    }

    public final String download() throws IOException {
        InputStream in = null;
        OutputStream out = null;
        int total = 0;
        int bytesRead = 1;
        byte[] buffer = new byte[1024];
        ProgressMonitor monitoravance = null;
        try {
            Component comp;
            // Without a caller-supplied dialog, a Splash is created over parentFrame, so
            // parentFrame must not be null in that case; otherwise the dialog's own parent is the
            // component the monitor attaches to.
            if (progressDialog == null) {
                progressDialog = new Splash(this.parentFrame, AppInfo.appName.concat(" ").concat(AppInfo.module), "Espere por favor...");
                ImageUtil.centerOnScreen(progressDialog);
                comp = this.parentFrame.getContentPane();
                progressDialog.setLocation(comp.getWidth() / 2, comp.getHeight() / 2);
            } else {
                comp = progressDialog.getParent();
                ImageUtil.centerOnScreen(progressDialog);
                progressDialog.setLocation(comp.getWidth() / 2, comp.getHeight() / 2);
            }
            progressDialog.setVisible(true);
            // getContentLength returns -1 when the server sends no length, and that value becomes
            // the monitor's maximum.
            int tamanoDescargar = connection.getContentLength();
            monitoravance = new ProgressMonitor(comp, "Descargando actualizaci\u00f3n ...", "", 0, tamanoDescargar);
            monitoravance.setProgress(1);
            in = new BufferedInputStream(this.url.openStream());
            out = new FileOutputStream(this.localPath);
            // bytesRead starts at 1 so the loop runs at least once; read returns -1 at end of
            // stream, which ends it.
            while (bytesRead > 0) {
                bytesRead = in.read(buffer);
                if (bytesRead > 0) {
                    total += bytesRead;
                    // Cancellation is checked only after a chunk has been read, so a stalled read
                    // delays it.
                    if (monitoravance.isCanceled()) {
                        throw new CancelledException();
                    }
                    // The wait dialog is hidden once data arrives, leaving the progress monitor as
                    // the only indicator.
                    progressDialog.setVisible(false);
                    monitoravance.setProgress(total);
                    out.write(buffer, 0, bytesRead);
                    out.flush();
                }
            }

            out.close();
            in.close();
        } catch (CancelledException cancelled) {
            // A cancel clears the path, so the caller gets an empty string instead of an
            // exception; the partly written file stays on disk.
            this.localPath = "";
        } catch (Exception e) {
            // Any other failure, including read and write errors, surfaces as an IOException with
            // the original as its cause.
            throw new IOException("Error descargando el fichero", e);
        } finally {
            if (monitoravance != null) {
                // Setting progress to the maximum closes the monitor, whatever the outcome.
                monitoravance.setProgress(monitoravance.getMaximum());
            }
            // These closes cover early exits; after the normal path, closing these streams a
            // second time has no effect.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
        return this.localPath;
    }
}
