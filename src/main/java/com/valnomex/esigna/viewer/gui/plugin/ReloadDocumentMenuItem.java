/*
 * Menu and toolbar item that reloads the SignedViewerPanel shown in the frame, then refreshes the
 * signature details pane of the shared static view split pane. When the panel has signature
 * details, they are placed inside a scroll pane as the left component, with the divider at 365
 * pixels. Otherwise the divider is set to 0, which hides the left side.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ReloadDocumentMenuItem extends eSignaMenuItem {
    public  static ResourceBundle messages = null;
    /**
     * Kept as a field, so when the main panel is neither an eSignaFrame nor a SignedViewerPanel,
     * the panel found on an earlier click is reloaded again.
     */
    private SignedViewerPanel pan;

    public ReloadDocumentMenuItem() {        
    }

    
    public ReloadDocumentMenuItem(eSignaFrame cnt) {
        super(cnt);
    }

    protected void buildMenuAction() {                           
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        this.setText(messages.getString("MenuItemRecargar"));
        this.setIcon("/imagenes/reload24.png");
        this.setToolbarButton(false,
            "Actualizar", "/imagenes/reload48.png");
    }


    protected void MenuItemActionPerformed(ActionEvent evt) {
        try {
            JPanel panl = esignaParent.getMainPanel();
            if (panl instanceof eSignaFrame) {
                // For a nested frame, the inner main panel is cast. A non-viewer inner panel
                // throws ClassCastException, which the catch below prints, leaving the action
                // result unset.
                pan = (SignedViewerPanel) ((eSignaFrame) esignaParent.getMainPanel()).getMainPanel();
            } else if (panl instanceof SignedViewerPanel) {
                pan = (SignedViewerPanel) esignaParent.getMainPanel();
            }
            
            if (pan != null) {
                pan.reloadPanel();                

                if (esignaParent != null) {
                    // Actualizar detalles de firma
                    if (pan.GetDetallesFirma() != null) {
                        // Siempre con su JScrollPane
                        JPanel jpan = new JPanel();
                        jpan.setLayout(new BoxLayout(jpan, BoxLayout.Y_AXIS));
                        jpan.add(pan.GetDetallesFirma());

                        // (Re)Mostrar detalles de firma
                        SignedViewerPanel.getViewPanel().setDividerLocation(365);
                        SignedViewerPanel.getViewPanel().setLeftComponent(new JScrollPane(jpan));
                        pan.SetDetallesVisible(true);
                    } else {
                        // Ocultar Panel de detalles si no tiene firma
                        SignedViewerPanel.getViewPanel().setDividerLocation(0);
                    }
                } else {
                    // Ocultar Panel de detalles
                    SignedViewerPanel.getViewPanel().setDividerLocation(0);
                }

            }
            
            // Reached even when no panel was found, so "1" means only that no exception was
            // thrown, not that a reload happened.
            setActionResult("1");                
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }
}
