/*
 * Opens a signature-detail dialog for one fixed certificate source each time the component this
 * listener is attached to is clicked.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.verify.CertificateSource;
import com.valnomex.esigna.api.gui.components.SignatureDetailPanel;
import com.valnomex.esigna.api.gui.image.ImageUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SignatureDetailClickListener extends MouseAdapter {

    private CertificateSource signature;

    public SignatureDetailClickListener(CertificateSource signature) {
        this.signature = signature;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {

        // The owner is found from the clicked component, so the event source must be a Container
        // whose owner window is a Frame, or the cast fails.
        SignatureDetailPanel dlg =
            new SignatureDetailPanel((Frame) ImageUtil.findOwnerWindow((Container) e.getSource()),
                                     true);
        dlg.setSize(600, 400); // Se ajusta el tamaño
        ImageUtil.centerOnScreen(dlg); // Se centra en la pantalla

        // The signature is handed over before setVisible, so the dialog already has its content
        // when it appears.
        dlg.showSignature(signature);
        dlg.setVisible(true);
    }
}
