/*
 * Shows a balloon tip attached to a given component, styled with the caller's colors and an
 * optional font; each call to showTip builds a new tip and makes it visible at once.
 */
package com.valnomex.esigna.desktop.gui.swing.notificationtip;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.ModernBalloonStyle;

/**
 * Notification Tip. renders a customized balloontip
 */

public class NotificationTip {
		
			
	public void showTip(JComponent maincomponent, Color backgroundColor, Color foregroundColor, Color containerColor, Font font) {
	
	    //Construct balloontip
	    ModernBalloonStyle edgedLook = new ModernBalloonStyle(1, 1, backgroundColor, backgroundColor, containerColor);
	    // The tip text is fixed, and the final true argument asks for a close button.
	    BalloonTip myBalloonTip = new BalloonTip(maincomponent, "Hello world!", edgedLook, true);
	    myBalloonTip.getContents().setForeground(foregroundColor);
	    // A null font keeps the tip's default font.
	    if (font!=null) {
	    	myBalloonTip.setFont(font);
	    }
	    	    
	    myBalloonTip.setVisible(true);
	       
	}
	
}
