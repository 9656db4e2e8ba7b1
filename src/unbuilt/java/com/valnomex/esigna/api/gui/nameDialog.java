/*
 * Starts a PasswordDialog from main on the Swing event thread, owned by a new JFrame, while the
 * dialog class itself only overrides getName to return null.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class nameDialog extends JDialog {

	// Registra el logger de la clase
	static {
		EsignaLogger.getLogger2(nameDialog.class.getName());
	}
	
	@Override
	public String getName() {
		// Callers always get null here, whatever setName stored.
		return null;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Swing components are built and shown on the event dispatch thread, not the main thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				PasswordDialog passDialog = new PasswordDialog(new JFrame(), true);
				passDialog.setVisible(true);
			}
		});
	}
}
