/*
 * Shows a small undecorated progress dialog with an indeterminate bar over the parent dialog while
 * a license request runs on this thread, then closes the parent. Mode 1 calls
 * LicenseRequest.callingWS; modes 2 and 3 call LicenseRequest.sendMail and show a success or error
 * message box. The work happens in run, so once start is called the request runs apart from the
 * caller's thread.
 */
package com.valnomex.esigna.license.gui;

import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class JBarThread extends Thread implements Runnable{

	/**
	 * Loaded once when the class loads; supplies the waiting text and the dialog strings.
	 */
	private static ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
	
	JDialog jd = null;
	JDialog parent = null;
	int index; boolean sign; boolean typesign; int indice; boolean test; int modo; 
	public JBarThread(JDialog parent, int modo){
		// Not modal: the thread that shows it goes on to send the request.
		jd=new JDialog(parent,false);
		this.parent=parent;
		this.modo = modo;		
	}
	
	public void run(){
		
		jd.setUndecorated(true);
		jd.setSize(100, 30);
		GUIUtil.centerDialog(jd);
		
		JProgressBar jpb = new JProgressBar();
		jpb.setBorderPainted(true);		
		jpb.setString(messages.getString("jbarthread.waiting"));
		jpb.setStringPainted(true);
		jpb.setIndeterminate(true);
		jd.add(jpb);
		
		jd.setVisible(true);
		
		// In mode 1, both outcomes hide the progress bar and close the parent without showing a
		// message.
		if(modo == 1){
			if(LicenseRequest.callingWS()){
				jd.setVisible(false);	
				parent.dispose();
			}else{
				jd.setVisible(false);	
				parent.dispose();
			}
		}else if(modo == 2){
			if(LicenseRequest.sendMail()){
				jd.setVisible(false);
				JOptionPane.showMessageDialog(null, messages.getString("jbarthread.dialog.ok.message"), messages.getString("jbarthread.dialog.ok.title"), JOptionPane.INFORMATION_MESSAGE);	
				parent.dispose();
			}else{
				JOptionPane.showMessageDialog(null, messages.getString("jbarthread.dialog.error.message"), messages.getString("jbarthread.dialog.error.title"), JOptionPane.ERROR_MESSAGE);
				parent.dispose();
			}
		}else if(modo == 3){
			if(LicenseRequest.sendMail()){
				jd.setVisible(false);
				JOptionPane.showMessageDialog(null, messages.getString("jbarthread.dialog.ok.message"), messages.getString("jbarthread.dialog.ok.title"), JOptionPane.INFORMATION_MESSAGE);	
				parent.dispose();
			}else{
				JOptionPane.showMessageDialog(null, messages.getString("jbarthread.dialog.error.message"), messages.getString("jbarthread.dialog.error.title"), JOptionPane.ERROR_MESSAGE);
				parent.dispose();
			}
		}
		// Runs for every mode, including values other than 1, 2 or 3, for which nothing is sent.
		parent.dispose();

	}
	
	
}
