/*
 * Menu entry that first asks for a yes/no confirmation. On yes, it removes the parent frame's main
 * panel, disposes the frame, logs the exit at APPLICATION level and ends the process with status
 * 0.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.logging.XLevel;
import com.valnomex.esigna.desktop.writer.app.InvoiceLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ExitMenuItem extends eSignaMenuItem {

	private eSignaFrame esignaParent;
	public static ResourceBundle messages = null;
	
	static Logger logger = Logger.getLogger("factura");
	
	/**
	 * The bundle, label, icon and listener are set here, so the frame constructor gets them
	 * through this().
	 */
	public ExitMenuItem(){
	
			messages = LanguageFactory.getRsBundle("MessagesGUI");
			setText(messages.getString("salir"));
			setIcon("/imagenes/exit24.png");
		
	
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					exitMenuItemActionPerformed(evt);
				}

			});
		
	}
	
	
	public ExitMenuItem(eSignaFrame cnt) {
		this();
		esignaParent = cnt;
	}

	ActionEvent act_evt_aux=null;
	
	private void exitMenuItemActionPerformed(ActionEvent evt) {
		try {
			act_evt_aux = evt;
	
			int choice = JOptionPane.showConfirmDialog(this,
					ExitMenuItem.messages.getString("ApplicationExit"),
					ExitMenuItem.messages.getString("salir"),
					JOptionPane.YES_NO_OPTION);
	
			if (choice == JOptionPane.YES_OPTION) {
				// With no JFrame parent, as after the no-argument constructor, the frame cleanup
				// is skipped but the exit still happens.
				if (esignaParent instanceof JFrame){
					esignaParent.removeMainPanel();
					((JFrame)esignaParent).setVisible(true);
					((JFrame)esignaParent).dispose();
				}
				logger.log(XLevel.APPLICATION,InvoiceLogger.getInvoiceLog(ExitMenuItem.messages.getString("log.application_exit")));
				Runtime.getRuntime().exit(0);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
