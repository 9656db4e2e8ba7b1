/*
 * Thread that builds a Splash over the given frame on construction and, when run, centres and
 * shows it on the default screen. The splash is held in a static field so other classes reach it
 * directly: HiloViewerPanel hides it once its open attempt ends, so a HiloSplash must be
 * constructed before that point.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.gui.Splash;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * This class manages Splash.
 *
 *
 */
public class HiloSplash extends Thread {

    /** Variable ancho declaration */
    private static int ancho;
    /** Variable alto declaration */
    private static int alto;
    /** Variable splash=null */
    public static Splash splash = null;
    /** Variable parent declaration */
    public JFrame parent;
    /** Variable messages declaration */
    private ResourceBundle messages;

    /**
     * Constructor of the class
     *
     * @param parent
     *            parameter
     */
    public HiloSplash(JFrame parent) {
        this.parent = parent;
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        String product = System.getProperty("pname", "");

        // The title is MARCA, a space and the pname property, or only the pname property when
        // MARCA is null; the second text comes from the abrir message.
        if ((eSignaConst.MARCA != null)
                && (eSignaConst.MARCA.toLowerCase().equals("dfirma"))) {
            splash = new Splash(parent, eSignaConst.MARCA.concat(" ").concat(product),
                    messages.getString("abrir"));
        } else {
            splash = new Splash(parent, (eSignaConst.MARCA != null ? eSignaConst.MARCA.concat(" ") : "").concat(
                    product), messages.getString("abrir"));
        }
    }

    /**
     * Manages run operation
     */
    @Override
    public void run() {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension tamañoVtna = kit.getScreenSize();
        alto = tamañoVtna.height;
        ancho = tamañoVtna.width;
        // Centres a splash taken to be 280 by 130: on a 1920 by 1080 screen it lands at (820,
        // 475).
        splash.setLocation((ancho - 280) / 2, (alto - 130) / 2);
        splash.setVisible(true);
    }
}
