package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

/**
 * Reports the revocation check result of the open document. It finds the DocumentViewerPanel
 * behind the host's panel, reads its verification status and maps it to one of three messages. The
 * message is shown in an information dialog titled with the item's own label.
 */
public class VerifyCrlMenuItem extends ActionMenuItem {

	private PluginHost owner;
    
    /**
     * Compared by exact class name, so subclasses of these panels do not match these branches.
     */
    private static String explorerClassName = "com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer";
    
    private static String viewerClassName = "com.valnomex.esigna.viewer.gui.SignedViewerPanel";
    
    private static ResourceBundle messages = null;
    
    public VerifyCrlMenuItem() {
    
    }

    /**
     * Only this constructor sets owner, which onAction needs.
     */
    public VerifyCrlMenuItem(PluginHost host)
    {
        super(host);
        this.owner = host;
    }
    
	@Override
	protected final void initText() {
        messages = MessageBundles.getBundle("MessagesGUI");
        setText(messages.getString("verifyCRLMenuItem"));
        setIconFromPath("/imagenes/cert24.png");
	}

	@Override
	protected final void onAction(ActionEvent e) {
		DocumentViewerPanel viewer = null;

        // Checked in order: the viewer class itself, the explorer class unwrapped one host level,
        // any other PluginHost unwrapped likewise, and otherwise a direct cast.
        if (owner.getPanel().getClass().getName().equals(viewerClassName))
        {
            viewer = (DocumentViewerPanel) owner.getPanel();
        } else if (owner.getPanel().getClass().getName().equals(explorerClassName)) {
            viewer = (DocumentViewerPanel) ((PluginHost) owner.getPanel()).getPanel();
        } else if (owner.getPanel() instanceof PluginHost) {
        	viewer = (DocumentViewerPanel) ((PluginHost) owner.getPanel()).getPanel();
        } else {
            viewer = (DocumentViewerPanel) owner.getPanel();
        }
        
        int status = viewer.getVerificationStatus();
        String message;
        // 0 and 1 each get their own message; 2 and every other value share the "noComprobado"
        // message.
        switch (status) {
			case 0:
				message = messages.getString("verifyCRLMenuItem.noRevocado");
				break;
	
			case 1:	
				message = messages.getString("verifyCRLMenuItem.revocado");
				break;
				
			case 2:			
			default:	
				message = messages.getString("verifyCRLMenuItem.noComprobado");
				break;
				
		}
		
		JOptionPane.showMessageDialog(null,
               message, messages
               .getString("verifyCRLMenuItem"),
               JOptionPane.INFORMATION_MESSAGE);
	}
}
