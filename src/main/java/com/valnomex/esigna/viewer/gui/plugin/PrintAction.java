/*
 * Print menu item that prints the document of the current viewer panel. It is labelled from the
 * MessagesGUI bundle, with Ctrl+P as accelerator and P as mnemonic. The click listener is
 * registered in the no-argument constructor and reads controller only when clicked, so the
 * PluginHost constructor can assign controller after calling this().
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

public class PrintAction extends ActionMenuItem
{
	private PluginHost controller;
	private ResourceBundle messages = com.valnomex.esigna.api.i18n.MessageBundles.getBundle("MessagesGUI");

	public PrintAction()
	{
		super();
		
		setText( messages.getString("imprimir") );
		setIconFromPath("/imagenes/print24.png");
		
		// shortcut
		setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK) );
		setMnemonic( KeyEvent.VK_P );
		
		addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{				
				DocumentViewerPanel docPanel;
				
				JPanel jPanel = controller.getPanel();
				
				// When the host's panel is itself a host, the viewer is the panel that host holds;
				// otherwise the host's own panel is the viewer. Either way it is cast to
				// DocumentViewerPanel, and a null panel skips printing.
				if(jPanel instanceof PluginHost)
				{
					docPanel = (DocumentViewerPanel)((PluginHost) jPanel).getPanel();
				}
				else
				{
					docPanel = (DocumentViewerPanel) controller.getPanel();
				}
				
				if( docPanel!= null )
				{
					docPanel.printDocument();
				}

			}
		});
	}
	
	public PrintAction( PluginHost controller )
	{
		this();

		this.controller = controller;
	}
}
