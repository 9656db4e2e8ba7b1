/*
 * Offers a menu and toolbar entry that passes a paste request to the frame as getParam("paste").
 * Text and icons come from the MessagesGUI bundle in buildMenuAction. Changes of its actionResult
 * property send the shared static esigFile to the frame in the same way.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

public class PasteMenuItem extends eSignaMenuItem {

    /**
     * The frame of this instance, set by the constructor given one.
     */
    public eSignaFrame esignaParent;
    public static String esigFile = "";
    public static ResourceBundle messages = null;
    PropertyChangeEvent evt_aux = null;

    /**
     * Leaves esignaParent null, so clicks need an instance built with the frame constructor.
     */
    public PasteMenuItem() {
    }

    public PasteMenuItem(eSignaFrame cnt) {
        super(cnt);
        this.esignaParent = cnt;
    }

    @Override
    protected void buildMenuAction() {
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("Writer.edit.pegar"));
        this.setIcon("/imagenes/pasted16.gif");
        this.setToolbarButton(false, messages.getString("Writer.edit.pegar"), "/imagenes/pasted24.gif");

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
        // The frame does the paste; its reply is ignored and nothing is reported through
        // actionResult.
        esignaParent.getParam("paste");
    }

    private void processMenuActionEvent(
            java.beans.PropertyChangeEvent evt) {
        evt_aux = evt;
        esignaParent.getParam(esigFile);
    }
}
