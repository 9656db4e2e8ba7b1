package com.valnomex.esigna.api.gui.plugin;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Un objeto ActionMenuItem realiza acciones de tipo ActionListener.
 * 
 */
public class ActionMenuItem extends JMenuItem implements ResultListener {
	/**
	 * El anfitrión.
	 */
	public PluginHost host;
	private String result = "0";

	/**
	 * Construye el objeto ActionMenuItem.
	 */
	public ActionMenuItem() {
		init();
	}

	/**
	 * Construye el objeto ActionMenuItem.
	 * 
	 * @param aHost
	 *            el anfitrión.
	 */
	public ActionMenuItem(PluginHost aHost) {
		this.host = aHost;
		init();
	}

	/**
	 * Inicializa el objeto.
	 */
	private void init() {
		setActionCommand(this.getClass().getName());

		initText();

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				onAction(arg0);
			}
		});
	}

	/**
	 * Inicializa valores textuales.
	 */
	protected void initText() {
		setText(this.getClass().getName());
	}

	/**
	 * Establece el icono a partir de un recurso.
	 * 
	 * @param path
	 *            String
	 */
	public final void setIconFromPath(String path) {
		setIcon(new ImageIcon(getClass().getResource(path)));
	}

	/**
	 * Método que se llama al pulsar sobre el menú.
	 * 
	 * @param arg0
	 *            Evento de pulsación
	 */
	protected void onAction(ActionEvent arg0) {

	}

	/**
	 * Notifica el resultado mediante la propiedad "actionResult".
	 * 
	 * @param value
	 *            String
	 */
	public final void onResult(String value) {
		String oldResult = this.result;
		this.result = value;
		firePropertyChange("actionResult", oldResult, result);
		this.result = "0";
	}

	/**
	 * Obtiene el botón que permite realizar la acción.
	 * 
	 * @param buttonless
	 *            boolean
	 * @return AbstractButton
	 */
	public final AbstractButton getButton(boolean buttonless) {
		return this.button;
	}

	protected JButton button = null;

	/**
	 * Crea un botón dotado de un icono o imagen.
	 * 
	 * @param buttonless
	 *            boolean, si es verdadero el botón muestra también el texto
	 * @param caption
	 *            String, texto y tooltip del botón
	 * @param iconPath
	 *            String, recurso del icono
	 * @return JButton
	 */
	protected final JButton createButton(boolean buttonless, String caption,
			String iconPath) {

		button = new JButton();

		if (buttonless) {
			button.setText(caption);
			button.setHorizontalTextPosition(SwingConstants.CENTER);
			button.setVerticalTextPosition(SwingConstants.BOTTOM);
		}

		button.setIcon(new ImageIcon(getClass().getResource(iconPath)));
		button.setToolTipText(caption);

		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				onAction(arg0);
			}
		});

		return button;
	}

	/**
	 * Crea un botón dotado de un icono y un tooltip.
	 * 
	 * @param buttonless
	 *            boolean
	 * @param fontName
	 *            String
	 * @param font
	 *            Font
	 * @param toolTipText
	 *            String
	 * @param mnemonic
	 *            int
	 * @param fontStyle
	 *            int
	 * @param iconPath
	 *            String, recurso del icono
	 * @return JButton
	 */
	protected final JButton createFontButton(boolean buttonless,
			String fontName, Font font, String toolTipText, int mnemonic,
			int fontStyle, String iconPath) {

		button = new JButton();

		button.setIcon(new ImageIcon(getClass().getResource(iconPath)));
		button.setToolTipText(toolTipText);

		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				onAction(arg0);
			}
		});

		return button;
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		if (button != null) {
			button.setEnabled(enable);
		}
	}
}
