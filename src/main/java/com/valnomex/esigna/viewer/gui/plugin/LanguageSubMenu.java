/*
 * Builds a submenu of language radio items from the lang_ entries of esigna.properties. When one
 * is picked, it writes that entry's value back as the language property and shows a notice. The
 * file is reread on each selection and the whole property set is rewritten.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.product.config.Config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

public class LanguageSubMenu extends JMenu{
	
	private ButtonGroup buttonGroup;
	
	
	private eSignaFrame esignaParent;
	private Properties properties=null;
	
	private ResourceBundle messages; 
	
	private String filepath = null;  
	
    public LanguageSubMenu(eSignaFrame cnt, String title){
    	super(title);
    	// initComponents runs before esignaParent and messages are assigned, and it reads them
    	// only later, inside listeners.
    	initComponents();
    	esignaParent = cnt;
		messages = LanguageFactory.getRsBundle("MessagesGUI"); 
    }
    
    private void initComponents(){    	

    	buttonGroup = new ButtonGroup();
    	loadPropertiesFile();
    	
    	if(properties!=null){
	    	Enumeration eum = properties.propertyNames();
	    	String locale = properties.getProperty("language");
	    	JRadioButtonMenuItem radioMenu = null;
	    	while (eum.hasMoreElements()){
				String property =(String)eum.nextElement();
				if ((property.startsWith("lang_"))){
					radioMenu = new JRadioButtonMenuItem();
					buttonGroup.add(radioMenu);
					// The label is the key without its prefix, so lang_English shows as English.
					// Items follow the hash order of propertyNames, not the file order.
					radioMenu.setText(property.substring(property.indexOf("lang_")+"lang_".length()));
					radioMenu.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jRadioButtonMenuItemActionPerformed(evt);
						}});
					// locale is the value of the language key and is dereferenced here, so a file
					// with lang_ entries needs that key.
					if (locale.equals(properties.getProperty(property))){
						radioMenu.setSelected(true);
					}
					add(radioMenu);
				}
	    	}
    	}else{
    		// Without the file, one preselected item is shown, and while the file stays absent its
    		// listener writes nothing.
    		JRadioButtonMenuItem radioMenu = new JRadioButtonMenuItem();
			buttonGroup.add(radioMenu);
			radioMenu.setText("Castellano");
			radioMenu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					jRadioButtonMenuItemActionPerformed(evt);
				}});
			radioMenu.setSelected(true);
			add(radioMenu);
    		
    	}
    }
    
    private void jRadioButtonMenuItemActionPerformed(ActionEvent evt){
    	try{    		
        	loadPropertiesFile();
        	if(properties!=null){
	    		// The value is looked up as lang_ plus the item's label, the reverse of how the
	    		// label was built. Opening the stream with false truncates the file before store.
	    		properties.setProperty("language", 
	    				properties.getProperty("lang_"+((JRadioButtonMenuItem)evt.getSource()).getText()));
	    		FileOutputStream out = new FileOutputStream(
	    						filepath,false);
	    		try{
	    			properties.store(out,"");
	    		}finally{
	    			out.close();
	    		}
	    		JOptionPane.showMessageDialog(null,messages.getString("confirmLangProxy"),messages.getString("aviso"),JOptionPane.INFORMATION_MESSAGE);
        	}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
	private void loadPropertiesFile(){
		try {
		    // Multiuser setups read the per-user configuration directory and others read the
		    // installation directory. If the file is absent, properties keeps its previous value.
		    if(Config.multiuser){
		    	filepath = Config.getConfPath(); 
		    }else{
			    filepath = Config.getConfInstallPath();
		    } 
		    filepath = FileToolbox.concatPath(filepath,"esigna.properties");
		    File archConfig = new File(filepath);
		    if ( archConfig.exists() ) {
		    	properties = new Properties();
		    	FileInputStream in = new FileInputStream(archConfig);
		    	try{
		    		properties.load(in);
		    	}finally{
		    		in.close();
		    	}
		    }  
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
    
	public eSignaFrame getEsignaParent() {
		return esignaParent;
	}
}
