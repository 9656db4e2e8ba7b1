/*
 * Opens a modal dialog for changing the sub-format of the document's XAdES signature. The action
 * casts the frame's main panel to SignedViewerPanel, takes the verified signature stored at key 0
 * and, only when its type is exactly "XADES", shows a SubFormatPanel for it and the panel's esig
 * file in a centered, fixed-size dialog. Any other case shows the OnlyXadeS message. Any
 * exception, such as a failed cast, is printed and shown in an error dialog titled with the
 * SubFormatTitle text.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;
import com.valnomex.esigna.viewer.gui.SubFormatPanel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ApplySubFormatMenuItem extends eSignaMenuItem {

    /**
     * Static, so all instances share it; buildMenuAction must run before the first action, or the
     * lookups below have no bundle to read.
     */
    public static ResourceBundle messages = null;

    public ApplySubFormatMenuItem(){
		super();
	}

    public ApplySubFormatMenuItem(eSignaFrame cnt) {
		super(cnt);
		esignaParent = cnt;
	}

	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.setText(messages.getString("applySubFormat"));
		this.setIcon("/imagenes/firma16.png");
	}

	
	protected void MenuItemActionPerformed(ActionEvent evt) {
		
		SignedViewerPanel svp = null;
		SubFormatPanel sfp = null;
		HashMap<Integer,EVerify> verifiedsignatures = null;
		EVerify lastEver = null;
		
		
		
		try{
            // The dialog is built before the signature check, so it exists even when only the
            // message is shown; true makes it modal.
            JDialog jd = new JDialog((JFrame)esignaParent, messages.getString("SubFormatTitle"), true);
            svp = (SignedViewerPanel)esignaParent.getMainPanel();
            verifiedsignatures = svp.getVerifiedSignatures();
            // If key 0 is absent, lastEver is null and the message below is shown instead of the
            // dialog.
            lastEver = verifiedsignatures.get(0);
            if(lastEver != null && lastEver.getTipoFirma().equals("XADES")){
                
                sfp = new SubFormatPanel(jd, lastEver, svp.getEsigFile());
                jd.getContentPane().add(sfp);
                
                jd.setSize(360, 410);
                jd.setResizable(false);
                
                Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
                // Centers the dialog: on a 1920 by 1080 screen the 360 by 410 dialog goes to x =
                // 960 - 180 = 780 and y = 540 - 205 = 335.
                jd.setLocation((d.width/2-jd.getWidth()/2),(d.height/2-jd.getHeight()/2));
                // Because the dialog is modal, this call does not return until the user closes it.
                jd.setVisible(true);
            }
            else{
                JOptionPane.showMessageDialog(this, messages.getString("OnlyXadeS"));
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.toString(), messages.getString("SubFormatTitle"), JOptionPane.ERROR_MESSAGE);
        }finally{
           
            verifiedsignatures = null;
            lastEver = null;
            sfp = null;
            svp = null;
        }
    }
}
