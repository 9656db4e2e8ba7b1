/*
 * Offers a menu entry that either removes the activation library or installs a license, depending
 * on whether lib/ylib.jar exists under the working directory. The no-argument constructor sets the
 * label, icon and click listener. The frame-taking constructor then derives a launcher jar name
 * and a properties path from Config. On click, an existing library leads to a confirmation, a
 * separate java process that runs ULibRemove with that jar on its classpath, and the end of this
 * JVM. A missing library leads to the CheckLicenseProduct dialog and, on success, to launching the
 * product executable.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.gui.components.CheckLicenseProduct;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.product.config.Config;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenseMenuItem extends eSignaMenuItem {

    private ResourceBundle messages;
    private String PropertiesPath;
    private static String CONFIG_PROPERTIES = "esigna.properties";
    private static String DESKTOP_JAR = "eSignaGUI.jar";
    private static String CHECK_LIB = "ylib.jar";
    /**
     * Jar used on the classpath of the removal command; it is set only by the frame constructor,
     * so it stays null when the no-argument constructor is used alone.
     */
    private String classpathjar;
    ActionEvent act_evt_aux = null;

    public LicenseMenuItem() {

        messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("menuitem.license"));

        this.setIcon("/imagenes/archive_add.png");
        this.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LicenseMenuItemActionPerformed(evt);
            }
        });

    }

    public LicenseMenuItem(eSignaFrame cnt) {
        // Chains to the no-argument constructor first, so the label, icon and listener exist
        // before the frame and paths are set.
        this();
        this.esignaParent = cnt;
        classpathjar = eSignaConst.MARCA.concat(eSignaConst.PNAME);
        // Example: if MARCA joined with PNAME gives "AB" and the system property version is "3",
        // the jar name becomes "AB-3.jar"; an empty join falls back to eSignaGUI.jar.
        if (classpathjar != null && !classpathjar.equals("")) {
            classpathjar = classpathjar.concat("-").concat(System.getProperty("version")).concat(".jar");
        } else {
            classpathjar = DESKTOP_JAR;
        }
        // Multi-user installs take configuration from Config.getConfPath() and others from the
        // install path; in both cases esigna.properties is appended.
        if (Config.multiuser) {
            PropertiesPath = Config.getConfPath();
        } else {
            PropertiesPath = Config.getConfInstallPath();
        }
        PropertiesPath = FileToolbox.concatPath(PropertiesPath, CONFIG_PROPERTIES);
    }

    private void LicenseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            act_evt_aux = evt;
            String execPath = System.getProperty("user.dir");
            // Resolved against user.dir, so the result depends on the directory the JVM was
            // started from, giving user.dir/lib/ylib.jar.
            File libFile = new File(execPath.concat(File.separator.concat("lib".concat(File.separator).concat(CHECK_LIB))));
            // if the lib file exists the software is activated so it will try to remove it if desired
            if (libFile.exists()) {
                // ask for confirmation; if accepted, run the removal process and exit
                int resp = JOptionPane.showConfirmDialog(this, messages.getString("licensemenuitem.chlicenseoptionpane.text1") + "\n" + messages.getString("licensemenuitem.chlicenseoptionpane.text2") + "\n" + messages.getString("licensemenuitem.chlicenseoptionpane.text3"), messages.getString("licensemenuitem.chlicenseoptionpane.title"), JOptionPane.OK_CANCEL_OPTION);
                if (resp == JOptionPane.OK_OPTION) {
                    // Builds java -cp "<user.dir>/bin/<classpathjar>"
                    // com.valnomex.esigna.desktop.utils.libraries.ULibRemove ylib.jar, so the
                    // removal runs in its own JVM.
                    String command = "java -cp ".concat("\"").concat(
                            execPath.concat(File.separator).concat("bin").concat(File.separator).concat(classpathjar).concat("\"").concat(" ").concat(
                            "com.valnomex.esigna.desktop.utils.libraries.ULibRemove").concat(" ").concat(
                            CHECK_LIB));
                    Runtime.getRuntime().exec(command);
                    // Ends this JVM with status 1 right after starting the child process, without
                    // waiting for it.
                    Runtime.getRuntime().exit(1);
                }
            } else {
                int resp = JOptionPane.showConfirmDialog(this, messages.getString("licensemenuitem.nolicense.text"), messages.getString("licensemenuitem.chlicenseoptionpane.title"), JOptionPane.OK_CANCEL_OPTION);
                if (resp == JOptionPane.OK_OPTION) {
                    // The cast requires the frame to be a JFrame; any other frame throws
                    // ClassCastException, which the outer catch prints.
                    CheckLicenseProduct cl = new CheckLicenseProduct((JFrame) esignaParent, true);
                    cl.setLocationRelativeTo(null);
                    cl.setVisible(true);
                    // getResp is read after setVisible returns; true means a license file was
                    // added.
                    if (cl.getResp()) {
                        JOptionPane.showMessageDialog(this, "<html>Se ha incorporado el archivo de licencia proporcionado.<br> La aplicación se reiniciará cuando pulse el botón Aceptar.<br> Si la licencia proporcionada no es válida la aplicación no funcionará correctamente.<br> En tal caso, contacte con el distribuidor de su licencia.</html>", messages.getString("aviso"), JOptionPane.INFORMATION_MESSAGE);
                        Runtime rtm = Runtime.getRuntime();
                        // The launch target is user.dir plus the marca and pname system properties
                        // plus .exe; it is started only if that file exists, and this process
                        // keeps running.
                        execPath = FileToolbox.concatPath(execPath, System.getProperty("marca").concat(System.getProperty("pname")).concat(".exe"));
                        File f = new File(execPath);
                        if (f.exists()) {
                            rtm.exec(execPath);
                        }
                    } else {
                        // When activation is declined or fails, the user is only told that signing
                        // is unavailable while verification still works.
                        JOptionPane.showMessageDialog(this, "<html>El producto no se encuentra activado.<br> Se ejecutará con un conjunto limitado de funcionalidades.<br> Usted podrá verificar archivos firmados electrónicamente,<br> pero no dispondrá de opciones para efectuar firmas electrónicas.</html>", messages.getString("aviso"), JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        } catch (Exception Ex) {
            // Any failure, such as an exec error or a missing bundle key, is only printed, and the
            // menu item stays usable.
            Ex.printStackTrace();
        }
    }
}
