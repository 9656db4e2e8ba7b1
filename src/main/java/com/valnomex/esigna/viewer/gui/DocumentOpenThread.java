/*
 * Loads a document into a DocumentViewerPanel on a background thread and reports progress to a
 * ResultListener through string codes ("2", "1", "3", "NoSignButtons", "notitle", "finalized").
 * run builds the panel, then applies in order the signing flag, an XSL path, LDAP settings for the
 * writer product and strict mode. It then calls refreshView and turns the result and the product
 * name into a status code. A panel that is not cancelled is handed to the PluginHost, and failures
 * are shown in dialogs. The shared SplashThread.splash must already exist, because it is hidden
 * once the document is handled.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.plugin.ModuleException;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.plugin.ResultListener;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.TraceLog;
import com.valnomex.esigna.desktop.settings.ConfigKeys;
import com.valnomex.esigna.io.LdapEnvBuilder;
import com.valnomex.esigna.setup.config.ConfigProperties;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DocumentOpenThread extends Thread {

    private DocumentViewerPanel documentViewer;

    private String documentPath;

    private PluginHost callback;

    private ResultListener statusHandler;

    /**
     * Defaults to true, so the three-argument constructor leaves signing enabled.
     */
    private boolean allowSigning = true;

    private ResourceBundle messages;

    /**
     * Read once, when the class is initialised, from the pname system property; it is null when
     * unset, which is why every check below tests for null first.
     */
    private static String productName = System.getProperty("pname");

    public DocumentOpenThread(String path, ResultListener status, PluginHost guicallback) {
        documentPath = path;
        statusHandler = status;
        callback = guicallback;
    }

    public DocumentOpenThread(String path, ResultListener status, PluginHost guicallback, boolean signingEnabled) {
        this(path, status, guicallback);
        this.allowSigning = signingEnabled;
    }

    /**
     * @param statusHandler
     *            The statusHandler to set.
     */
    public final void setStatusHandler(ResultListener statusHandler) {
        this.statusHandler = statusHandler;
    }

    @Override
    public void run() {
        try {
            TraceLog.enter(this);
            // Loaded before the inner try, because its catch blocks take the dialog texts from
            // this bundle.
            messages = MessageBundles.getBundle("MessagesGUI");
            // Code "2" is sent before the panel is built; the same code is sent again on cancel
            // and on a ModuleException.
            statusHandler.onResult("2");

            documentViewer = new DocumentViewerPanel(documentPath, callback);
            documentViewer.setAllowSigning(allowSigning);

            if (ConfigProperties.isXsl()) {
                documentViewer.setXslPath(ConfigProperties.getXslPath());
            }

            // LDAP settings apply only when pname is "writer" in any case, the LDAP user is not
            // empty and NoCheckCrl is anything but "0"; for example, NoCheckCrl "0" skips them.
            if (productName != null && productName.toLowerCase().equals("writer")) {
                // Must get ldap settings from application settings.
                if (!ConfigKeys.getLdapUser().equals("")) {
                    if (!ConfigKeys.getNoCheckCrl().equals("0")) {
                        HashMap crlLdapEnv = LdapEnvBuilder.buildLdapEnvironment(ConfigKeys.getLdapUser(), ConfigKeys.getLdapPassword(),
                                LdapEnvBuilder.simpleAuthMethod);
                        documentViewer.setSettings(crlLdapEnv, false);
                    }
                }
            }

            // Set after any LDAP settings and before refreshView, so the refresh sees both.
            documentViewer.setStrictMode(ConfigProperties.isVerifyCrl());

            try {

                // refreshView's result chooses "1" for true and "3" for false, but a lite product
                // with a non-PDF file gets "NoSignButtons" either way; for example, pname "Lite"
                // with "doc.xml" reports "NoSignButtons".
                if (documentViewer.refreshView()) {
                    // If pname is unset, the product is not treated as lite. The extension check
                    // ignores case, so "a.PDF" counts as a PDF.
                    if (productName != null && productName.toLowerCase().contains("lite") && !documentPath.toLowerCase().endsWith(".pdf")) {
                        // Lite version does not support other extensions
                        statusHandler.onResult("NoSignButtons");
                    } else {
                        statusHandler.onResult("1");
                    }
                } else {
                    if (productName != null && productName.toLowerCase().contains("lite") && !documentPath.toLowerCase().endsWith(".pdf")) {
                        // Lite version does not support other extensions
                        statusHandler.onResult("NoSignButtons");
                    } else {
                        statusHandler.onResult("3");
                    }
                }

                // A cancelled viewer is never passed to the host; the listener gets "2" and then
                // "notitle" instead.
                if (!documentViewer.isCancelled()) {
                    callback.setPanel(documentViewer);
                } else {
                    statusHandler.onResult("2");
                    // Si el documento no tiene titulo, no se inserta el panel
                    statusHandler.onResult("notitle");
                }
            } catch (ModuleException se) {
                // The ModuleException's own message is shown, after "2" is sent.
                se.printStackTrace();
                statusHandler.onResult("2");
                JOptionPane.showMessageDialog(null, se.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, messages.getString("memoriaInsuficiente"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, messages.getString("errorOpenDocument"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } catch (Throwable t) {
                t.printStackTrace();
                JOptionPane.showMessageDialog(null, messages.getString("errorOpenDocument"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } finally {
                // The document has been handled, so the splash is closed.
                SplashThread.splash.setVisible(false);
            }
            // Reached only if the inner block and its finally finish without throwing, for example
            // when the splash exists.
            TraceLog.exit("run");
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Sent from the outer finally, so the listener gets "finalized" whether loading
                // worked or not.
                statusHandler.onResult("finalized");
                this.finalize();
            } catch (Throwable ex) {
                Logger.getLogger(DocumentOpenThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
