/*
 * Shows a browser for received files. On click it makes sure the frame's main panel is a
 * GenericViewerPanel, then fills its left side with a reception settings panel and its right side
 * with a file tree. Settings come from SendConfig.properties under the user's home folder, and the
 * tree is rooted at the folder named by that file's storing key. Changes of the actionResult
 * property, fired through setActionResult, are passed back to the frame as a getParam call
 * carrying esigFile.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.viewer.gui.FilesTree;
import com.valnomex.esigna.viewer.gui.GenericViewerPanel;
import com.valnomex.esigna.viewer.gui.SignerRecevConfigPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

public class ListedDirectoryMenuItem extends eSignaMenuItem {

    /**
     * The frame of this instance, set by the constructor given one.
     */
    public eSignaFrame esignaParent;
    public static String esigFile = "";
    public static ResourceBundle messages = null;
    private static String DOWNLOADING_PATH = "storing";
    private static String CONFIG_PROPERTIES = "SendConfig.properties";
    private static String CONFIG_FOLDER = "conf";
    private String PropertiesPath = "";
    private Properties receiProperties = null;
    private GenericViewerPanel spanel = null;
    PropertyChangeEvent prop_evt_aux = null;

    /**
     * Leaves esignaParent null, so MenuItemActionPerformed and processMenuActionEvent need an
     * instance built with the frame constructor.
     */
    public ListedDirectoryMenuItem() {
    }

    public ListedDirectoryMenuItem(eSignaFrame cnt) {
        super(cnt);
        this.esignaParent = cnt;
    }

    @Override
    protected void buildMenuAction() {
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("viewer.list.Directory"));
        this.setIcon("/imagenes/Properties16.gif");
        this.setToolbarButton(false, messages.getString("viewer.list.Directory"),
                "/imagenes/Properties16.gif");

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
        try {
            // When a viewer panel is already shown it is reused and no actionResult is set;
            // otherwise the main panel is replaced by a new one and result "1" is reported.
            if (esignaParent.getMainPanel() instanceof GenericViewerPanel) {
                loadConfigPanel();
            } else {
                esignaParent.removeMainPanel();
                esignaParent.setMainPanel(new GenericViewerPanel("",
                        esignaParent));
                loadConfigPanel();
                this.setActionResult("1"); // normal execution
            }
        } catch (Exception Ex) {
            // Only failures while swapping the main panel reach here, because loadConfigPanel
            // catches its own errors.
            this.setActionResult("2");// error
        }
    }

    /**
     * Order matters: the properties are loaded first because both the settings panel and the tree
     * read receiProperties and spanel.
     */
    private void loadConfigPanel() {
        try {
            spanel = (GenericViewerPanel) esignaParent.getMainPanel();
            loadPropertiesFile();
            loadConfigReception();
            loadFilesFromFolder();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Procesa los eventos generados por el item del menu
     *
     * @param evt
     */
    private void processMenuActionEvent(
            java.beans.PropertyChangeEvent evt) {
        prop_evt_aux = evt;
        esignaParent.getParam(esigFile);
    }

    private void loadPropertiesFile() {
        try {
            // Example: user.home /home/u and pname Viewer give
            // /home/u/.esigna/viewer/conf/SendConfig.properties.
            PropertiesPath = System.getProperty("user.home");
            PropertiesPath = PropertiesPath.concat(File.separator)
                    .concat(".esigna").concat(File.separator).concat(System
                    .getProperty("pname").toLowerCase());
            PropertiesPath = FileToolbox.concatPath(PropertiesPath,
                    CONFIG_FOLDER);
            PropertiesPath = FileToolbox
                    .concatPath(PropertiesPath, CONFIG_PROPERTIES);
            File f = new File(PropertiesPath);
            // Created before loading, so a missing or unreadable file leaves an empty Properties
            // object for the later panels.
            receiProperties = new Properties();
            try (FileInputStream in = new FileInputStream(f)) {
                receiProperties.load(in);
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    private void loadFilesFromFolder() {
        try {
            // getProperty returns null when the file has no storing key, and FilesTree receives
            // that value as it is.
            FilesTree ft = new FilesTree(receiProperties
                    .getProperty(DOWNLOADING_PATH), esignaParent, this, this);
            Component FilesTree1 = ft.getTree();
            FilesTree1.repaint();
            spanel.setRightPanel(FilesTree1, false);
            FilesTree1.setVisible(true);
            spanel.repaint();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    private void loadConfigReception() {
        Component receivepanel = new SignerRecevConfigPanel(receiProperties,
                PropertiesPath);
        receivepanel.setVisible(true);
        // Limits the settings panel to a width between 250 and 350 pixels at a fixed height of 50.
        Dimension minimumSize = new Dimension(250, 50);
        Dimension maximumSize = new Dimension(350, 50);
        receivepanel.setMaximumSize(maximumSize);
        receivepanel.setMinimumSize(minimumSize);
        spanel.setLeftPanel(receivepanel, false);
        spanel.repaint();
    }
}
