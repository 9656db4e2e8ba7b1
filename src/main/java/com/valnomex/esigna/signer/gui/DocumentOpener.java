package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.ModuleException;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.plugin.ResultListener;
import com.valnomex.esigna.api.util.TraceLog;
import com.valnomex.esigna.desktop.settings.ConfigKeys;
import com.valnomex.esigna.io.LdapEnvBuilder;
import com.valnomex.esigna.setup.config.ConfigProperties;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;
import com.valnomex.esigna.viewer.gui.SplashThread;
import com.valnomex.esigna.viewer.gui.plugin.FetchAttachmentsAction;
import com.valnomex.esigna.viewer.gui.plugin.ReceiveConfigMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.SendConfigAction;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Viewer Module for eSigna package.
 * 
 * Builds the GUI used to view user files.
 */

public class DocumentOpener extends Thread {
	
	//Viewer panel to be created
	private DocumentViewerPanel view;
	//Specifies the path to the file to be opened.
	private String documentPath;
	//Host that receives the viewer panel.
	private PluginHost callback;
	/**
	 * run() reports through this listener, so setListener must be called before the thread starts.
	 */
	private ResultListener listener;
	//Flag to know thread is being ended
	private boolean finished = false;
	//Exception Messages
	private ResourceBundle messages;
	
	/**
	 * Left null by the content constructor, so the instanceof check in run() fails and the "1"/"3"
	 * branch applies.
	 */
	private ActionMenuItem plugin;
	
	//Gives the eSigna Process Name.
	private static String processName = System.getProperty("pname");
	
	//Content for the preview button when extracting from an AttachmentsPlaceHolder
	private byte [] content = null;
	
	/**
	 * Create a new document opener using supplied parameters and open
	 * the specified document for viewing/editing.
	 * 
	 * @param filePath path to the file to be opened.
	 * @param callback commands to be executed by callback. Defined in PluginHost.
	 */
	public DocumentOpener(String filePath, PluginHost callback, byte [] content) {
		documentPath = filePath;
		this.callback = callback;
		this.content = content;
	}

	
	/**
	 * Create a new document opener using supplied parameters and open
	 * the specified document for viewing/editing.
	 * 
	 * @param filePath path to the file to be opened.
	 * @param callback commands to be executed by callback. Defined in PluginHost.
	 * @param plugin plugin that is using the open thread.
	 */
	public DocumentOpener(String filePath, PluginHost callback, ActionMenuItem plugin) {
		documentPath = filePath;
		this.callback = callback;
		this.plugin = plugin;
	}
	
	/**
	 * Executes the actions specified in the run() of this Thread.
	 */
	@Override
	public void run() {
		try {
			TraceLog.enter(this);
			// Loaded before the viewer is built so the error dialogs below can use it.
			messages = MessageBundles.getBundle("MessagesGUI");
	    	this.view = new DocumentViewerPanel(documentPath, callback);
	    	view.setAllowSigning(false);
	    	try {
		    	//Viewer doesn't need LDAP options.
		    	if(processName.toLowerCase().equals("writer") && !ConfigKeys.getLdapUser().equals("") && !ConfigKeys.getNoCheckCrl().equals("0")) {
			    	HashMap ldapEnvironment = LdapEnvBuilder.buildLdapEnvironment(ConfigKeys.getLdapUser(), ConfigKeys.getLdapPassword(), LdapEnvBuilder.simpleAuthMethod);
		    		view.setSettings(ldapEnvironment, false);
		    	}
		    	//Set the property to set the revocation list to be verified upon opening a document.
		    	view.setStrictMode(ConfigProperties.isVerifyCrl());
		    	// "5" is always reported first, before the editable/read-only result.
		    	listener.onResult("5");
				//Documents opened by these plugins report different results.
				if(plugin instanceof FetchAttachmentsAction || plugin instanceof ReceiveConfigMenuItem || plugin instanceof SendConfigAction) {
					// These plugins report "3" when editable and "4" when read-only; all others
					// report "1" and "3".
					if(view.refreshView()) {
				    	listener.onResult("3");
				    }
				    else {
				    	listener.onResult("4");
				    }
					// The panel goes to the host only after the result has been reported.
					callback.setPanel(view);
					view.setHost(callback);
				}
				else {
					if(view.refreshView()) {
				    	listener.onResult("1");
				    }
				    else {
				    	listener.onResult("3");
				    }
					callback.setPanel(view);
					view.setHost(callback);
				}
	    	}
	    	catch (ModuleException e) {
	    		e.printStackTrace();
	    		// Only a ModuleException reports "2"; any other failure shows a dialog but reports
	    		// no result.
	    		listener.onResult("2");
	    		//If no suitable viewer is available to open the selected document, lets notify it.
		    	JOptionPane.showMessageDialog(null, e.getMessage(), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
			catch(Exception ex) {
				ex.printStackTrace();
		    	JOptionPane.showMessageDialog(null, messages.getString("errorOpenDocument"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
		    }
		    finally {
				//End the splash screen thread
		    	SplashThread.splash.setVisible(false);
		    }
	    	// Skipped if creating the viewer fails, since that exception goes to the outer catch.
	    	TraceLog.exit("run");
		}
		catch(Exception except) {
			except.printStackTrace();
			SplashThread.splash.setVisible(false);
			if (messages != null) {
				JOptionPane.showMessageDialog(null, messages.getString("errorOpenDocument"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		finally {
			try {
				// Any Throwable from this call is logged at SEVERE and not rethrown.
				this.finalize();
			} catch (Throwable ex) {
				Logger.getLogger(DocumentOpener.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
	
	
	/**
	 * Sets a listener to notify view actions.
	 * 
	 * @param listener listener to be used.
	 */
	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
}
