package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.gui.Splash;
import com.valnomex.esigna.api.i18n.MessageBundles;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * Thread that shows the opening splash centred on the screen.
 */
public final class SplashThread extends Thread {

    private static int screenWidth;

    private static int screenHeight;

    /**
     * Static and public, so each new SplashThread replaces it. DocumentOpenThread hides whichever
     * splash is stored here.
     */
    public static Splash splash = null;

    private ResourceBundle messages;

    public SplashThread(JFrame callback) {
        messages = MessageBundles.getBundle("MessagesGUI");
        // The pname property is appended to the title. If it is unset, an empty string is
        // appended.
        String aux = System.getProperty("pname", "");
        if (AppInfo.appName != null && AppInfo.appName.toLowerCase().equals("dfirma")) {
            splash = new Splash(callback, AppInfo.appName.concat(" ").concat(aux), messages.getString("abrir"));
        } else {
            splash = new Splash(callback, (AppInfo.appName != null ? AppInfo.appName.concat(" ") : "").concat(aux), messages.getString("abrir"));
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public final void run() {

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        screenHeight = screenSize.height;
        screenWidth = screenSize.width;
        // Centres a 280 by 130 window, e.g. a 1920 by 1080 screen gives (820, 475).
        splash.setLocation((screenWidth - 280) / 2, (screenHeight - 130) / 2);
        splash.setVisible(true);
    }
}
