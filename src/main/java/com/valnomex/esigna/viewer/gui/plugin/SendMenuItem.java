package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;
import com.valnomex.esigna.viewer.gui.SignerSendFile;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Item de menu que captura la accion para enviar un archivo esig
 * dentro del viewer
 */
public class SendMenuItem extends eSignaMenuItem {

	/**
	 * Set by the eSignaFrame constructor; the no-arg constructor leaves it unset.
	 */
	public eSignaFrame esignaParent;

	public static String esigFile = "";

	public static ResourceBundle messages = null;
	
	private String PropertiesPath;
	
	private Properties sendProperties;
	
	private static String CONFIG_PROPERTIES="SendConfig.properties";
	
	private static String CONFIG_FOLDER="conf";

	private static String TEMPLATE_FOLDER="xml";

	private static String TEMPLATE_NAME="InvoiceSended.xml";

	
	PropertyChangeEvent prop_evt_aux = null;
	
	public SendMenuItem() {}
	
	public SendMenuItem(eSignaFrame cnt){
		super(cnt);
		esignaParent = cnt;
	}
	
	/**
	 * Sets the labels and icons, then listens for this item's own actionResult changes.
	 */
	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		setText(messages.getString("viewer.send.enviar"));
		setIcon("/imagenes/send16.gif");
		setToolbarButton(false,
							 messages.getString("viewer.send.enviar"),
							 "/imagenes/send24.gif");
		addPropertyChangeListener("actionResult",
				   new PropertyChangeListener() {
					   public void propertyChange(java.beans.PropertyChangeEvent evt) {
						   processMenuActionEvent(evt);
					   }
				   });
	}
	
	/**
	 * Only a SignedViewerPanel can be sent; any other panel gets the check2 warning. Exceptions
	 * are printed and shown in an error dialog.
	 */
	protected void MenuItemActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			
			if (esignaParent.getMainPanel() instanceof SignedViewerPanel){
				SignedViewerPanel spanel = (SignedViewerPanel)esignaParent.getMainPanel();
				String esigPath = spanel.getFilePath();
				
				// Reloaded on every send, so edits to the file apply without a restart. If it
				// cannot be read, the user is told and nothing is sent.
				loadPropertiesFile();
				if (sendProperties == null) {
					JOptionPane.showMessageDialog(null, messages.getString("viewer.send.conf"), messages.getString("viewer.send.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// The whole file is read into memory. A null formatter means it is not a
				// recognised signed file, which gives the check1 warning.
				byte[] esigb = Conversions.getBytesFromFile(new File(esigPath), Conversions.DEFAULT_BUFFER_SIZE);
				EVerify ever = EVerifyFormatterFactory.getFormatter(esigb);
				
				if (ever!=null) {
					
					// The template lives at <exepath or user.dir>/xml/InvoiceSended.xml.
					String templatePath = System.getProperty("exepath");
					  
					if (templatePath == null) {
						templatePath = System.getProperty("user.dir");
					}
					  
					templatePath = FileToolbox.concatPath(templatePath, TEMPLATE_FOLDER);
					templatePath = FileToolbox.concatPath(templatePath, TEMPLATE_NAME);
					
					SignerSendFile sfile = new SignerSendFile(sendProperties,esigPath);
					sfile.setTemplatePath(templatePath);
					
					if (sfile.sendFile(true,true)) {
						JOptionPane.showMessageDialog(
								null,
								messages.getString("viewer.send.ok"), 
								messages.getString("viewer.send.title"),
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						// The send error is itself a bundle key. If the key is missing, the
						// exception is caught below and shown in an error dialog.
						JOptionPane.showMessageDialog(
								null,
								messages.getString(sfile.getErrormessage())+" "+messages.getString("viewer.send.conf"), 
								messages.getString("viewer.send.title"),
								JOptionPane.ERROR_MESSAGE);
					}

				} else {
					JOptionPane.showMessageDialog(
							null,
							messages.getString("viewer.send.check1"), 
							messages.getString("viewer.send.title"),
							JOptionPane.WARNING_MESSAGE);
				}	
				
			} else {
				JOptionPane.showMessageDialog( 
						null,
						messages.getString("viewer.send.check2"), 
						messages.getString("viewer.send.title"),
						JOptionPane.WARNING_MESSAGE);
			}
			
		} catch (Exception Ex) {
			Ex.printStackTrace();
			JOptionPane.showMessageDialog(
					null,
					String.valueOf(Ex.getMessage()),
					messages.getString("viewer.send.title"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void loadPropertiesFile() {

		try {
			
	        // The result is user.home/.esigna/<pname in lower case>/conf/SendConfig.properties. A
	        // missing pname throws here.
	        PropertiesPath = System.getProperty("user.home");
	        PropertiesPath = PropertiesPath.concat(File.separator).concat(".esigna").concat(
	                File.separator).concat(System.getProperty("pname").toLowerCase());

	        PropertiesPath = FileToolbox.concatPath(PropertiesPath, CONFIG_FOLDER);
	        PropertiesPath = FileToolbox.concatPath(PropertiesPath, CONFIG_PROPERTIES);

			File f = new File(PropertiesPath);
			sendProperties = new Properties();
			// The stream is closed even when load fails.
			try (FileInputStream in = new FileInputStream(f)) {
				sendProperties.load(in);
			}

		} catch (Exception Ex) {
			Ex.printStackTrace();
			sendProperties = null;
		}
	}

	/**
	 * Keeps the event and passes the shared esigFile path to the frame.
	 */
	private void processMenuActionEvent(PropertyChangeEvent evt) {
		prop_evt_aux = evt;
		esignaParent.getParam(esigFile);
	}
}
