package com.valnomex.esigna.api.gui.plugin;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

public abstract class MenuSection extends JMenu {
	private static final EsignaLogger logger = EsignaLogger
			.getLogger2(MenuSection.class.getName());
	private static JMenuBar menuBar = null;

	public static String WRITER_MODULE = "writer";
	public static String MANAGEMENT_MODULE = "gestion";

	/**
	 * Método que se llama cuando se realiza una acción sobre el menú
	 * 
	 * @param action
	 *            Acción realizada sobre el menú
	 */
	public void onAction(String action) {

	}

	/**
	 * Asocia el menú al host especificado.
	 * 
	 * @param host
	 *            el PluginHost.
	 */
	public abstract void attach(PluginHost host);

	// Indica si se ha encontrado el elemento buscado
	private static boolean found = false;

	/**
	 * Método que activa un elemento del menú de la aplicación
	 * 
	 * @param itemName
	 *            Nombre de la acción del elemento a manejar
	 * @param enabled
	 *            Indica si debe estar activado (verdadero) o desactivado
	 *            (falso)
	 * @return siempre falso
	 */
	public final boolean setMenuEnabled(final String itemName, boolean enabled) {
		// recuperación del menubar de la aplicación

		menuBar = null;
		Container parent = getParent();
		for (int i = 10; i > 0 && parent != null; i--) {
			if ((parent instanceof JMenuBar)) {
				menuBar = (JMenuBar) parent;
				break;
			}
			parent = parent.getParent();
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Habilitar (" + enabled + ") menu: " + itemName);
		}

		if (menuBar == null) {
			return false;
		}
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			setItemEnabled(menuBar.getMenu(i), itemName, enabled);
			if (found) {
				break;
			}
		}
		found = false;
		return false;
	}

	private static void setItemEnabled(MenuElement menuElement,
			String itemName, boolean enabled) {
		MenuElement[] elementArray = menuElement.getSubElements();

		if (menuElement instanceof JMenuItem) {
			if (logger.isDebugEnabled()) {
				logger.debug("Comparamos con: "+((JMenuItem) menuElement).getActionCommand().toLowerCase());
			}
			if (((JMenuItem) menuElement).getActionCommand().toLowerCase()
					.equals(itemName.toLowerCase())) {
				((JMenuItem) menuElement).setEnabled(enabled);
				found = true;
				if (logger.isDebugEnabled()) {
					logger.debug("Habilitar (" + enabled + ") realizado para "
							+ itemName);
				}
			}
		}

		for (int i = 0; i < elementArray.length; i++) {
			if (found) {
				break;
			} else {
				setItemEnabled(elementArray[i], itemName, enabled);
			}

		}
	}
}
