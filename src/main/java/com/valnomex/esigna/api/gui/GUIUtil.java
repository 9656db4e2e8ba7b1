package com.valnomex.esigna.api.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * GUI utility class.
 */
public class GUIUtil
{
	/**
	 * Get the parent window of a container object.
	 */
	public static Window getParentWindow(Container cnt)
	{
		// Walks up from cnt itself and stops at the first JDialog or JFrame. Other window kinds
		// are passed through. Returns null if none is found.
		Window rtn = null;
		boolean salir = false;
		
		while(cnt != null && !salir)
		{
			if(cnt instanceof JDialog)
			{
				 salir	= true;
				 rtn	= (Window) cnt;
			}
			else if(cnt instanceof JFrame)
			{
				 salir	= true;
				 rtn	= (Window) cnt;
			}
			else cnt = cnt.getParent();
		}
		
		return(rtn);
	}
	
	/**
	 * Center a JDialog component.
	 */
	public static void centerDialog(JDialog cnt)
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Uses the current size, so call this after pack or setSize. Example: a 400x300 dialog on
		// a 1920x1080 screen lands at (760, 390).
		cnt.setLocation(d.width / 2 - cnt.getWidth() / 2, d.height / 2 - cnt.getHeight() / 2);
	}
	
	/**
	 * Center a JFrame component.
	 */
	public static void centerFrame(JFrame cnt)
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Same arithmetic as centerDialog; the frame must already have its final size.
		cnt.setLocation(d.width / 2 - cnt.getWidth() / 2, d.height / 2 - cnt.getHeight() / 2);
	}
	
	/**
	 * Set Wait cursor to a component
	 */
	public static void changeToWaiting(Component cnt)
	{
		cnt.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	/**
	 * Set default cursor of a component.
	 */
	public static void changeToPointer(Component cnt)
	{
		cnt.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
     * Configure de target JLabel component to be an hyperlink.
     * @param label component
     */
    public static void configureHyperlinkLabel(final JLabel label)
    {
        label.setForeground(new Color(0, 51, 255));
                
        // Each handler calls getParentWindow, so the label must sit inside a JDialog or JFrame
        // when the mouse reaches it. Otherwise the cursor call fails on null.
        label.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                label.setForeground(new Color(0, 51, 255));
                // The cursor is set on the whole window, not the label, so clicking or leaving
                // restores the default for every component in it.
                getParentWindow(label).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            } // de mouseClicked(MouseEvent)

            public void mouseEntered(MouseEvent evt)
            {
                label.setForeground(Color.RED);
                getParentWindow(label).setCursor(new Cursor(Cursor.HAND_CURSOR));
            } // de mouseEntered(MouseEvent)

            public void mouseExited(MouseEvent evt)
            {
                label.setForeground(new Color(0, 51, 255));
                getParentWindow(label).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            } // de mouseExited(MouseEvent)
        }); // de addMouseListener(MouseAdapter)
    } // de configureHyperlinkLabel(JLabel)

}
