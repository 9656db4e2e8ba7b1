/*
 * Opens a signed or plain document in the viewer. A click either opens the path that the frame
 * reports as selectedfile or shows a file chooser whose approval opens the chosen file. OpenFile
 * can first turn a UBL invoice into HTML through an XSL template. It then replaces the main panel
 * with a HiloViewerPanel that runs on its own thread behind a splash, and wraps the work in the
 * frame's wait cursor and menu refresh. esigFile is static and shared by all instances, so the
 * last opened path carries across calls and sets the chooser's starting folder.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.invoice.Invoice2;
import com.valnomex.esigna.invoice.ubl.UblInvoiceParser;
import com.valnomex.esigna.signer.gui.plugin.SignMenu;
import com.valnomex.esigna.viewer.gui.HiloSplash;
import com.valnomex.esigna.viewer.gui.HiloViewerPanel;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class OpenViewerMenuItem extends eSignaMenuItem {

    public static final String PARAM_SELECTED_FILE = "selectedfile";
    private String defExt = ".esig";
    /**
     * Appended to defExt to form the filter list ".esig,xml,pdf,xsig,zsig".
     */
    private String extraExt = ",xml,pdf,xsig,zsig";
    private LogToolbox log = new LogToolbox(OpenViewerMenuItem.class.getName());
    /**
     * The frame is this instance's. esigFile is static and keeps the current file between calls.
     */
    public eSignaFrame esignaParent;
    public static String esigFile = "";
    public static ResourceBundle messages = null;
    public String path;
    private JFileChooser shpFileChooser;
    SignedViewerPanel svp;

    public OpenViewerMenuItem() {
    }

    public OpenViewerMenuItem(eSignaFrame cnt) {
        super(cnt);
        this.esignaParent = cnt;
    }

    @Override
    protected void buildMenuAction() {
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("abrir"));
        this.setIcon("/imagenes/open24.png");
        this.setToolbarButton(false, messages.getString("open"),
                new Font("Verdana", Font.PLAIN, 12), messages.getString("open"),
                CENTER, BOTTOM, "/imagenes/open48.png");

        this.setAccelerator(javax.swing.KeyStroke
                .getKeyStroke(java.awt.event.KeyEvent.VK_O,
                java.awt.event.InputEvent.CTRL_DOWN_MASK));
        this.setMnemonic(java.awt.event.KeyEvent.VK_O);

        this.addPropertyChangeListener("actionResult",
                new java.beans.PropertyChangeListener() {

            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                processMenuActionEvent(evt);
            }
        });

    }

    @Override
    protected void MenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        String selPath = esignaParent.getParam(PARAM_SELECTED_FILE);
        // The reply to disabledtoolfiles is ignored; only the request sent to the frame matters.
        esignaParent.getParam("disabledtoolfiles");
        try {
            // The item is disabled here and is not re-enabled anywhere in this method.
            this.setEnabled(false);
            if (!selPath.equals("")) {
                File f = new File(selPath);
                // A selected directory is skipped rather than opened.
                if (!f.isDirectory()) {
                    this.open(selPath);
                }
            } else {
                // An action command of cancelselection suppresses the chooser entirely.
                if(!evt.getActionCommand().equalsIgnoreCase("cancelselection")) {
                    int resp = showFileChooser(defExt);
                    // Cancel or error reports result "2"; an approved file is opened by
                    // FolderActionPerformed through the chooser's listener.
                    if (resp == JFileChooser.CANCEL_OPTION || resp == JFileChooser.ERROR_OPTION) {
                        this.setActionResult("2");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int showFileChooser(String defExt) {
        JPanel pn = esignaParent.getMainPanel();
        shpFileChooser = new JFileChooser();
        shpFileChooser.setDialogTitle(messages.getString("open"));
        // The chooser starts at the last opened file; given a file rather than a folder,
        // JFileChooser uses that file's parent folder.
        if (!esigFile.equals("")) {
            File f = new File(esigFile);
            shpFileChooser.setCurrentDirectory(f);
        }
        // Filtros.
        if (defExt != null && !defExt.equals("")) {
            // Once SignMenu is initialized every file is accepted; otherwise only the listed
            // extensions are.
            if (SignMenu.initialized) {
                shpFileChooser.setFileFilter(shpFileChooser.getAcceptAllFileFilter());
            } else {
                shpFileChooser.setFileFilter(new ExtensionFileFilter(
                        defExt.concat(extraExt)));
            }
        }

        shpFileChooser.setMinimumSize(new Dimension(300, 200));

        shpFileChooser
                .addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        FolderActionPerformed(evt);
                    }
                });

        // Returns APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION to MenuItemActionPerformed.
        return shpFileChooser.showOpenDialog(pn);
    }

    public void OpenFile() {
        HiloSplash splash = null;
        String filename = "";
        Invoice2 inv = null;
        String xslTemplate = "";
        FileOutputStream transformado = null;
        this.esignaParent.getParam("mousewait"); // Pone al flecha
        // en reloj
        this.esignaParent.getParam(esigFile);
        filename = "";
        // The transform runs only when the frame answers "yes" and needs both the template file
        // and a parsable UBL invoice; otherwise filename stays empty and the original file is
        // shown.
        if (this.esignaParent.getParam("apply_transform").equals("yes")) {

            UblInvoiceParser ubl = new UblInvoiceParser();
            xslTemplate = this.esignaParent
                    .getParam("get_template");
            File aux = new File(xslTemplate);
            if (!aux.exists()) {
                JOptionPane.showMessageDialog((Component) esignaParent,
                        messages.getString("explorer.openfile_noXSL"),
                        "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                // The parsed invoice only decides whether to transform; a parse failure is logged
                // at debug level and leaves inv null.
                try (InputStream stream = new FileInputStream(esigFile)) {
                    inv = ubl.parseInvoice(stream);
                } catch (Exception e) {
                    log.debugWithTrace("[OpenFile] Ubl", e);
                }

                // obtener el nuevo nombre del archivo transformado
                if (inv != null) {
                    try {
                        // Written as temp.html relative to the working directory, replacing any
                        // earlier output there.
                        filename = "temp.html";
                        transformado = new FileOutputStream(filename);
                        TransformerFactory tFactory = TransformerFactory
                                .newInstance();
                        // no external DTDs are resolved from the opened document
                        try {
                            // A processor that rejects this attribute throws
                            // IllegalArgumentException, which is logged, and the transform goes
                            // ahead.
                            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                        } catch (IllegalArgumentException e) {
                            log.debugWithTrace("[OpenFile] Transformer", e);
                        }
                        Transformer transformer = tFactory
                                .newTransformer(new StreamSource(xslTemplate));

                        transformer.transform(new StreamSource(esigFile),
                                new StreamResult(transformado));

                    } catch (Exception e) {
                        // Resetting filename makes the viewer fall back to the untransformed
                        // esigFile.
                        filename = "";
                        JOptionPane
                                .showMessageDialog(
                                (esignaParent instanceof JFrame) ? (JFrame) esignaParent : null,
                                messages.getString("explorer.openfile_badXSL"),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                    } finally {
                        try {
                            if (transformado != null) {
                                transformado.close();
                            }
                        } catch (Exception e) {
                            log.debugWithTrace("[OpenFile] Transformer", e);
                        }
                    }
                }

            }
        }
        try {
            // The previous viewer panel gets its finalize() call before it is removed.
            if (esignaParent.getMainPanel() instanceof SignedViewerPanel) {
                ((SignedViewerPanel) esignaParent.getMainPanel()).finalize();
            }
            esignaParent.removeMainPanel();
            svp = null;
            if (esignaParent instanceof JFrame) {
                splash = new HiloSplash((JFrame) esignaParent);
            } else {
                splash = new HiloSplash(null);
            }

            // The splash thread is started and interrupted at once, and the viewer thread then
            // builds the panel.
            splash.start();
            splash.interrupt();
            HiloViewerPanel viewer = null;
            // A non-empty filename means the transformation succeeded, so the HTML is shown
            // instead of the source.
            if (!(filename.equals(""))) {
                viewer = new HiloViewerPanel(filename, this, esignaParent, false);
            } else {
                viewer = new HiloViewerPanel(esigFile, this, esignaParent, false);
            }

            viewer.setActionNotifier(this);
            viewer.start();
            splash.interrupt();

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane
                    .showMessageDialog(
                    (esignaParent instanceof JFrame) ? (JFrame) esignaParent : null,
                    messages.getString("explorer.openerror_window_message"),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            this.esignaParent.getParam("mousedefault");
            this.esignaParent.getParam("menu");
            // The cursor and the menu are restored before returning here.
            return;
        }

        // The success path restores the cursor and the menu in the same order as the error path.
        this.esignaParent.getParam("mousedefault"); // flecha normal

        this.esignaParent.getParam("menu"); // muestra el menu
    }

    public void open(String filename) {
        // Sets the shared static path first, because OpenFile reads esigFile rather than a
        // parameter.
        esigFile = filename;
        this.OpenFile();
    }

    private void FolderActionPerformed(java.awt.event.ActionEvent evt) {
        try {

            // Only approval opens a file; cancel events also arrive here and are ignored.
            if (evt.getActionCommand().equals("ApproveSelection")) {
                esigFile = shpFileChooser.getSelectedFile().getAbsolutePath();
                this.OpenFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processMenuActionEvent(
            java.beans.PropertyChangeEvent evt) {
        // Null values are ignored; "notitle" is forwarded as it is, and any other value sends the
        // title command, e.g. esigFile /docs/a.esig gives "title /docs/a.esig".
        if (evt.getNewValue() != null) {
            if (evt.getNewValue().equals("notitle")) {
                esignaParent.getParam("notitle");
            } else {
                esignaParent.getParam("title ".concat(esigFile));
            }
        }
    }
}
