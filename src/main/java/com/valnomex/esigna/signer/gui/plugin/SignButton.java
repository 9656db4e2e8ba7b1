package com.valnomex.esigna.signer.gui.plugin;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.logging.XLevel;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.desktop.settings.LogFormatter;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Signer Module for eSigna package.
 * <br><br>
 * ActionMenuItem button that appears on the bar to sign a document.
 */

public class SignButton extends ActionMenuItem {
	
	private static Logger logger = Logger.getLogger(SignButton.class);
	
	//Exception messages are HERE
	private ResourceBundle messages;
	//Caches the host that is set.
	private PluginHost callback;
	//The viewer panel used in this plugin.
	private DocumentViewerPanel viewer;
	
	/**
	 * Leaves callback null.
	 */
	public SignButton() {}

	public SignButton(PluginHost host) {
		super(host);
		callback = host;
	}

    @Override
    protected final void initText() {
    	//Loads the GUI messages.
    	messages = MessageBundles.getBundle("MessagesGUI");
    	//Sets the 24x24 toolbar icon.
    	setIconFromPath("/imagenes/sign24.png");
    	//Sets the text (Name)
        setText(messages.getString("firmar"));
        //Sets up the large button
        createFontButton(
                false, 
                messages.getString("WizardGUI.BotonFirmar"), 
                new Font("Verdana", Font.PLAIN, 12), 
                messages.getString("WizardGUI.BotonFirmar"),
                SwingConstants.CENTER,
                SwingConstants.BOTTOM,
                "/imagenes/sign48.png"
        );
    }

    @Override
    protected final void onAction(ActionEvent e) {
    	//Gets the viewer panel from the host
    	if(host.getPanel() instanceof PluginHost) {
	    	viewer = ((DocumentViewerPanel)((PluginHost)host.getPanel()).getPanel());
    	}
    	else {
    		viewer = ((DocumentViewerPanel)host.getPanel());
    	}
    	if(viewer != null) {
    		viewer.getFilePath();
    	}
    	viewer.setHost(callback);
    	viewer.signerPanel.setSigningContext(this);
    	// Only a result of 1 counts as success; any other value reports nothing and writes no log.
    	int result = viewer.signerPanel.sign();
    	if(result == 1) {
    		// With the alternate config location, SignMenu enables every listed menu ("1");
    		// otherwise "4" keeps only sign, config, send and close, and the host's tree is
    		// refreshed.
    		if(SignerWizardPanel.alternateConfigLocation) {
    			onResult("1");
    		}
    		else {
    			onResult("4");
        		callback.translate("refreshtree");
    		}
    		logger.log(XLevel.APPLICATION,LogFormatter.formatLogLineWithFile(viewer.getFilePath(), messages.getString("log.explorer.signfile")));
    	}
    }
}
