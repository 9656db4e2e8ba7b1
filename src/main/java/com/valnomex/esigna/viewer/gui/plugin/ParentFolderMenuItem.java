/*
 * Offers a menu and toolbar entry that asks the frame to move to the parent folder by calling
 * getParam with "parentfolder". If the frame answers "disabled", the item disables itself. Changes
 * of its actionResult property send the shared static esigFile to the frame as a getParam command.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

public class ParentFolderMenuItem extends eSignaMenuItem {

    /**
     * The frame of this instance, set by the constructor given one.
     */
    public eSignaFrame esignaParent;
    public static String esigFile = "";
    public static ResourceBundle messages = null;
    public static final String PARAM_SELECTED_FILE = "selectedfile";
    PropertyChangeEvent evt_aux = null;

    public ParentFolderMenuItem() {
    }

    public ParentFolderMenuItem(eSignaFrame cnt) {
        super(cnt);
        this.esignaParent = cnt;
    }

    @Override
    protected void buildMenuAction() {
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("Writer.edit.subir"));
        this.setIcon("/imagenes/up16.gif");
        this.setToolbarButton(false,
                messages.getString("Writer.edit.subir"), "/imagenes/up24.gif");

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
        String resp = esignaParent.getParam("parentfolder");
        // Any other answer leaves the item enabled; a null answer would throw NullPointerException
        // here.
        if (resp.equals("disabled")) {
            this.setEnabled(false);
        }
    }

    private void processMenuActionEvent(
            java.beans.PropertyChangeEvent evt) {
        evt_aux = evt;
        // The frame's reply is discarded; only the command string sent to it matters.
        esignaParent.getParam(esigFile);
    }
}
