/*
 * Opens the configuration dialog from a menu entry. The constructor stores the frame, sets the
 * localized text and icon, and routes clicks to a handler that builds a ConfigPanel with that
 * frame and shows it centered on the screen.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.ConfigPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpcionesMenuItem extends eSignaMenuItem {

    private eSignaFrame eSignaParent;
    private ResourceBundle messages;
    ActionEvent act_evt_aux = null;

    public OpcionesMenuItem(eSignaFrame cnt) {
        eSignaParent = cnt;
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages
                .getString("WizardGUI.Opciones"));
        this.setIcon("/imagenes/options24.png");
        this.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                opcionesMenuItemActionPerformed(evt);
            }
        });
    }


    private void opcionesMenuItemActionPerformed(
            java.awt.event.ActionEvent evt) {
        try {

            act_evt_aux = evt;
            // A new ConfigPanel is built on each click, so nothing carries over between openings.
            ConfigPanel confpanel = new ConfigPanel(null, eSignaParent, true, false);
            confpanel.setLocationRelativeTo(null);
            confpanel.setVisible(true);

        } catch (Throwable ex) {
            // Throwable is caught, so even errors while building the dialog are logged at SEVERE
            // instead of reaching the event thread.
            Logger.getLogger(OpcionesMenuItem.class.getName()).log(Level.SEVERE,
                    null,
                    ex);
        }
    }

    /**
     * Returns the frame given to the constructor.
     */
    public eSignaFrame geteSignaParent() {
        return eSignaParent;
    }
}
