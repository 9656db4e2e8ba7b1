package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.signature.SignatureInformation;
import com.valnomex.esigna.api.crypto.verify.CertificateSource;
import com.valnomex.esigna.api.gui.components.SignatureDetailPanel;
import com.valnomex.esigna.api.gui.util.GUIUtil;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.cert.X509Certificate;

import javax.swing.JFrame;

/**
 *		Clase que agrega un escuchador para poder ver los datos del timestamp 
 */
class TimeStampMouseAdapter extends MouseAdapter {

	SignatureInformation Ever;
	
	/** Escuchador de un componente del objeto de timestamp
	 * @param ever
     */
    public TimeStampMouseAdapter (SignatureInformation ever) {
    	super();
    	this.Ever = ever;
    }

    /**
     * Abre el dialogo con la información del TIMESTAMP
     *
     * @param evt evento de ratón
     */
    public void mouseClicked(MouseEvent evt) {
    	// The cast requires the clicked component's window to be a JFrame; a component inside
    	// another window type would throw ClassCastException.
    	SignatureDetailPanel detdialog = new SignatureDetailPanel(
        		(JFrame)
    	        	GUIUtil.getParentWindow(
    	            	(Container) evt.getSource()),
    	                	true);

        detdialog.setSize(600, 400);
        GUIUtil.centerDialog(detdialog);
        // Data is filled after sizing and centering, and setVisible comes last.
        detdialog.showSignature(timeStampSource(Ever));

        detdialog.setVisible(true);
    }

    /**
     * The signature as the detail dialog reads it: the signature value and its digest, the
     * canonicalized signature the time stamp covers, the time stamp itself and its date validity.
     */
    private static CertificateSource timeStampSource(final SignatureInformation sig) {
        return new CertificateSource() {
            public String getCommonName() { return sig.getSignature(); }
            public String getOrganization() { return sig.getCanonicalizedSignature(); }
            public String getDepartment() { return sig.getDigest(); }
            public String getEmail() { return sig.getDigestAlgorithm(); }
            public byte[] getSignatureBytes() { return sig.getSignatureTimestamp(); }
            public X509Certificate getCertificate() { return sig.getCertificate(); }
            public int getSignatureLevel() { return sig.getVerificationDateValidity(); }
        };
    }
}
