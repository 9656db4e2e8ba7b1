/*
 * Print action that switches the current viewer panel to barcode view 1 and then prints it, so the
 * printout includes that view. Both the no-argument constructor and initText set the label, icon
 * and button and register a click listener with the same behaviour; only the button key and icon
 * differ. Each listener reads controller at click time, so the PluginHost constructor must have
 * set it before a click.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

public class PrintHashAction extends ActionMenuItem
{
	private PluginHost controller;
	private ResourceBundle messages;

	public PrintHashAction()
	{
		super();
		
		messages = MessageBundles.getBundle("MessagesGUI");
		setText( messages.getString("imprimir_con_HASH") );
		setIconFromPath("/imagenes/print16.gif");
		
		createButton( true , "impresionHash" , "/imagenes/print24.gif" );
		
		addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent ae)
			{
				try 
				{
					DocumentViewerPanel docPanel;
					
					JPanel jPanel = controller.getPanel();
					
					// A nested host's inner panel is used as the viewer; otherwise the host's own
					// panel is.
					if(jPanel instanceof PluginHost)
						docPanel = (DocumentViewerPanel)((PluginHost) jPanel).getPanel();
					else
						docPanel = (DocumentViewerPanel) controller.getPanel();
					
					if( docPanel!= null )
					{
						// The barcode view is set before printing so the printed document includes
						// it. Any exception, including a failed cast, is printed and the print is
						// skipped.
						docPanel.showBarcodeView(1);
						docPanel.printDocument();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	public PrintHashAction( PluginHost controller )
	{
		super( controller );
		this.controller = controller;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText( messages.getString("imprimir_con_HASH") );
		setIconFromPath("/imagenes/print24.png");
		
		// This button uses the key "imprimirHASH" and a png icon, where the constructor uses
		// "impresionHash" and a gif.
		createButton( true , "imprimirHASH" , "/imagenes/print24.png" );
		
		addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				try 
				{
					DocumentViewerPanel docPanel;
					
					JPanel jPanel = controller.getPanel();
					
					if(jPanel instanceof PluginHost)
						docPanel = (DocumentViewerPanel)((PluginHost) jPanel).getPanel();
					else
						docPanel = (DocumentViewerPanel) controller.getPanel();
					
					// As in the constructor's listener, a null viewer panel skips both the view
					// change and the print.
					if( docPanel!= null )
					{
						docPanel.showBarcodeView(1);
						docPanel.printDocument();
					}
					
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}

			}
		});
	}
}
