package com.valnomex.esigna.signer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

/**
 * Opcion de menu para activar o desactivar el sello de tiempo
 */

public class TimeStampMenuItem extends JRadioButtonMenuItem

{

	/**
	 * Static, so one timestamp on/off state is shared by every instance and read without an
	 * instance.
	 */
	public static boolean pressed = false;

	private ResourceBundle messages;

	private eSignaFrame esignaParent;

	/**
	 * Cctor .
	 * @param cnt .
	 * @param title .
	 */
	public TimeStampMenuItem(eSignaFrame cnt, String title)
	{
		super(title);
		esignaParent = cnt;
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		initComponents();
	}

	/**
	 * The menu item and its toolbar toggle use the same handler. A click on either flips pressed
	 * once, then the other control is synced.
	 */
	private void initComponents()
	{
		setActionCommand(this.getClass().getName());
		this.setToolbarButton(true, messages.getString("lbtimestamp"), "/imagenes/tsp24.gif");
		this.setIcon(new ImageIcon(getClass().getResource("/imagenes/tsp16.gif")));

		addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemActionPerformed(evt);
			}
		});

	}

	/**
	 * Assigned in initComponents. Until then it is null, which setEnabled guards against.
	 */
	private AbstractButton js = null;

	/**
	 *
	 * @param text .
	 * @param texto .
	 * @param ico .
	 * @return .
	 */
	private AbstractButton setToolbarButton(boolean text, String texto, String ico)
	{
		js = new JToggleButton();
		if (text)
		{
			js.setText(texto);
		}
		js.setIcon(new ImageIcon(getClass().getResource(ico)));
		js.setToolTipText(texto);

		js.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemActionPerformed(evt);
			}
		});
		return js;
	}

	/**
	 * Metodo que espera un boolean
	 * @param text boolean.
	 * @return el boton.
	 */
	public AbstractButton getToolbarButton(boolean text)
	{
		// Passing false clears the text on the shared button for good. A later call with true does
		// not restore it.
		if (!text)
		{
			js.setText("");
		}
		return js;
	}

	/**
	 * @param enabled valor.
	 * @see javax.swing.AbstractButton#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
		// Keeps the toolbar toggle enabled in step with the menu item.
		super.setEnabled(enabled);

		if (js != null)
		{
			js.setEnabled(enabled);
		}
	}

	/**
	 * Metodo para activar o desactivar el sello de tiempo .
	 * @param evt Parametros.
	 */
	private void jRadioButtonMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			// The colour shows the state: (238, 238, 238) when on, (212, 208, 200) when off.
			pressed = !pressed;
			if (pressed)
				js.setBackground(new Color(238, 238, 238));
			else
				js.setBackground(new Color(212, 208, 200));
			// When the menu item was clicked, the toggle is selected to match. When the toggle was
			// clicked, the menu item is selected instead.
			if (evt.getSource() instanceof TimeStampMenuItem)
				((JToggleButton) ((TimeStampMenuItem) evt.getSource()).getToolbarButton(true)).setSelected(pressed);

			else
				this.setSelected(pressed);

		}
		catch (Exception ex)
		{

			ex.printStackTrace();
		}

	}

	/**
	 * Metodo que obtiene el padre.
	 * @return el padre.
	 */
	public eSignaFrame getEsignaParent()
	{
		return esignaParent;
	}

}
