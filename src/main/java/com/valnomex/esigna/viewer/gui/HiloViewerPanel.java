/*
 * Opens a signed file off the event thread: run builds a SignedViewerPanel for the file and frame,
 * configures it from product settings, opens it and, unless verification was interrupted, installs
 * it as the frame's main panel. Progress and outcome are reported only as strings passed to the
 * ActionNotifier, so a notifier must be supplied through a constructor or setActionNotifier before
 * start, and a frame is needed for the final setMainPanel call. The static splash from HiloSplash
 * is hidden once the open attempt ends.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.framework.ActionNotifier;
import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;
import com.valnomex.esigna.product.config.ProductProperties;
import com.valnomex.esigna.util.LdapTools;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * This class manages HiloViewerPanel.
 *
 *
 */
public class HiloViewerPanel extends Thread {

    /** Variable svp declaration */
    private SignedViewerPanel svp;
    /** Variable file declaration */
    private String file;
    /** Variable open declaration */
    private eSignaFrame open;
    /** Variable an declaration */
    public ActionNotifier an;
    /** Variable showPathPane=true */
    private boolean showPathPane = true;
    /** Variable messages declaration */
    private ResourceBundle messages;
    /** Variable ProductName */
    private static String ProductName = System.getProperty("pname");

    /**
     * Constructor of the class
     *
     * @param esigFile
     *            parameter
     */
    public HiloViewerPanel(String esigFile) {
        file = esigFile;
    }

    /**
     * Constructor of the class
     *
     * @param esigFile
     *            parameter
     * @param an
     *            parameter
     */
    public HiloViewerPanel(String esigFile, ActionNotifier an) {
        file = esigFile;
        this.an = an;
    }

    /**
     * Constructor of the class
     *
     * @param esigFile
     *            parameter
     * @param an
     *            parameter
     * @param esf
     *            parameter
     */
    public HiloViewerPanel(String esigFile, ActionNotifier an, eSignaFrame esf) {
        file = esigFile;
        this.an = an;
        open = esf;
    }

    /**
     * Constructor of the class
     *
     * @param esigFile
     *            parameter
     * @param an
     *            parameter
     * @param esf
     *            parameter
     * @param show
     *            parameter
     */
    public HiloViewerPanel(String esigFile, ActionNotifier an, eSignaFrame esf,
            boolean show) {
        // Delegates the file, notifier and frame, then overrides the default of showing the
        // opened-file path bar.
        this(esigFile, an, esf);
        showPathPane = show;
    }

    /**
     * Manages setActionNotifier operation
     *
     * @param an
     *            parameter
     */
    public void setActionNotifier(ActionNotifier an) {
        this.an = an;
    }

    /**
     * Manages opened operation
     */
    public void opened() {
        an.setActionResult("1");
    }

    /**
     * Manages run operation
     */
    @Override
    public void run() {
        try {
            Chrono.initChrono(this);
            // Loaded before anything can fail, because every error dialog in the catches below
            // reads its title and text from this bundle.
            messages = LanguageFactory.getRsBundle("MessagesGUI");

            // "2" is sent first, before the panel exists; the ESignaApplicationException path and
            // the interrupted-verification path send it again.
            an.setActionResult("2");
            this.setSvp(new SignedViewerPanel(file, open));
            this.getSvp().setOpenedFilePathPanelVisible(showPathPane);

            // The template is applied before the LDAP and revocation settings and before openPanel
            // is called.
            if (ProductProperties.isApplyTemplate()) {
                this.getSvp().applyTemplateToEnveloped(
                        ProductProperties.getTemplatePath());
            }

            // LDAP parameters are set only when pname equals writer ignoring case, the configured
            // LDAP user is non-empty and the CRL check setting is anything but "0".
            if ((ProductName != null)
                    && (ProductName.toLowerCase().equals("writer"))) {
                if (!GestionaProperties.getUser_LDAP().equals("")) {
                    if (!GestionaProperties.getComprobacionCRL().equals("0")) {
                        HashMap ldapData = LdapTools.getConnectionMap(
                                GestionaProperties.getUser_LDAP(),
                                GestionaProperties.getPassword_LDAP(),
                                LdapTools.LDAP_AUTHENTICATION_SIMPLE);
                        this.getSvp().setLdapParameters(ldapData, false);
                    }
                }
            }

            this.getSvp().setCheckRevocation(
                    ProductProperties.isRevocationCheckActivated());

            try {
                // Outcome mapping: an openPanel result of true gives "1" and false gives "3",
                // except that a pname containing lite with a file not ending in .pdf gives
                // "NoSignButtons" either way; for example report.docx under such a product reports
                // neither "1" nor "3".
                if (this.getSvp().openPanel()) {
                    if ((ProductName != null)
                            && (ProductName.toLowerCase().contains("lite"))
                            && (!file.toLowerCase().endsWith(".pdf"))) {
                        an.setActionResult("NoSignButtons");
                    } else {
                        an.setActionResult("1");
                    }
                } else if ((ProductName != null)
                        && (ProductName.toLowerCase().contains("lite"))
                        && (!file.toLowerCase().endsWith(".pdf"))) {
                    an.setActionResult("NoSignButtons");
                } else {
                    an.setActionResult("3");
                }

                // Even after "1" or "3" has been sent, a broken verification keeps the panel out
                // of the frame and is reported as "2" followed by "notitle".
                if (!this.getSvp().isBreakVerify()) {
                    open.setMainPanel(getSvp());
                } else {
                    an.setActionResult("2");
                    an.setActionResult("notitle");
                }
            } catch (ESignaApplicationException e) {
                e.printStackTrace();
                // Only this exception type resets the result to "2" and shows its own message;
                // memory errors and other failures show a fixed localized text and leave the last
                // result as it was.
                an.setActionResult("2");
                JOptionPane.showMessageDialog(null, e.getMessage(),
                        messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } catch (OutOfMemoryError om) {
                om.printStackTrace();
                JOptionPane.showMessageDialog(null,
                        messages.getString("memoriaInsuficiente"),
                        messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,
                        messages.getString("errorOpenDocument"),
                        messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } catch (Throwable tr) {
                tr.printStackTrace();
                JOptionPane.showMessageDialog(null,
                        messages.getString("errorOpenDocument"),
                        messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } finally {
                // Runs after every outcome of the block above, including the error dialogs, so the
                // splash is hidden once the open attempt has ended.
                HiloSplash.splash.setVisible(false);
            }

            Chrono.stopChrono("run");
        } catch (Exception Ex) {
            Ex.printStackTrace();
        } finally {
            try {
                // "finalized" is sent as the last result on every path, including failures caught
                // by the outer catch.
                an.setActionResult("finalized");
                this.finalize();
            } catch (Throwable ex) {
                Logger.getLogger(HiloViewerPanel.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Get the viewer configuration.
     *
     * @return SignedViewerPanel svp
     */
    public SignedViewerPanel getSvp() {
        return svp;
    }

    /**
     * This method sets the viewer configuration.
     *
     * @param svp
     *            parameter
     */
    public void setSvp(SignedViewerPanel svp) {
        this.svp = svp;
    }
} // end class HiloViewerPanel
