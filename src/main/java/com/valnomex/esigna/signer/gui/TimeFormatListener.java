package com.valnomex.esigna.signer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Signer Module for eSigna package.
 * 
 * Formats the current time when an action is performed.
 */

final class TimeFormatListener implements ActionListener {
	
	/**
	 * The panel argument is not kept.
	 */
	TimeFormatListener(SignerWizardPanel panel) {		
	}

	//Formats the current time; the result is not used.
	public final void actionPerformed(ActionEvent action) {
		Date date = new Date();
		// "HH" is the 24-hour clock, so a time formats as e.g. "14:05:09".
		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
		formatter.format(date);
	}
}
