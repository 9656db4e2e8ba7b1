package com.valnomex.esigna.api.gui.framework;

import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 *
  Funciones para JMenus:
  - Genera el menú específico de la aplicación.
  - Habilita y deshabilita los menús que no tienen sentido si no hay ningún fichero abierto.
 *
 */

public abstract class eSignaMenu extends JMenu
{

  private static final LogToolbox log = LogToolbox.createLogInstance(eSignaMenu.class.getName());
	/**
	 * Subclasses build their entries here. defaultOpenAction does nothing unless overridden.
	 */
	public abstract void createMenu(eSignaFrame contenedor);
	public void defaultOpenAction(String rutaFichero)
	{
		// Sin acción por defecto; las subclases pueden redefinirlo.
	}
	
	/**
	 * Static and shared by every menu, so it holds the last menu bar found by any instance.
	 */
	static JMenuBar mbar=null;
	/**
	 * The parent must be the JMenuBar itself. Otherwise mbar keeps the bar from an earlier call,
	 * or stays null if there was none. Items are matched by action command, ignoring case, and
	 * only the first match changes. The method always returns false.
	 */
	public boolean enableMenuItem(String sItem, boolean bEstado){
	  //Obtenemos el padre del menu para obtener el JMenuBar.
	  //(presupongo que el padre del menu es una JMenuBar)
    Component c=this.getParent();
    for(int maxlevel=10;maxlevel>0;maxlevel--){
      if(c instanceof JMenuBar){
        mbar = (JMenuBar)c;
        break;
      }
    }
		
		if (log.isDebugEnabled()) { log.debug("Habilitar ("+bEstado+") menu: "+sItem); }
		for (int i=0; i<mbar.getMenuCount(); i++)
		{
			searchMenu(mbar.getMenu(i),sItem,bEstado);
			if (isEnabledProcessed) { break; }
		}
		// The flag is static and is reset here so the next call, from any menu, searches again.
		isEnabledProcessed=false;
		return false;
	}

	public static boolean enableMenuItem(eSignaMenu menu, String sItem, boolean bEstado){
	  //Obtenemos el padre del menu para obtener el JMenuBar.
	  //(presupongo que el padre del menu es una JMenuBar)
	  Component c=menu.getParent();
     for(int maxlevel=10;maxlevel>0;maxlevel--){
		if(c instanceof JMenuBar){
		  mbar = (JMenuBar)c;
		  break;
		}
	  }
    if (log.isDebugEnabled()) { log.debug("Habilitar ("+bEstado+") menu: "+sItem); }
		for (int i=0; i<mbar.getMenuCount(); i++)
		{
			searchMenu(mbar.getMenu(i),sItem,bEstado);
			if (isEnabledProcessed) { break; }
		}
		isEnabledProcessed=false;
		return false;
	}
	
	private static boolean isEnabledProcessed=false;
	
	/**
	 * Depth-first search over the menu tree. By default an eSignaMenuItem's action command is its
	 * class name.
	 */
	private static void searchMenu(MenuElement me, String sItem, boolean bEstado)
	{
		MenuElement[] mels = me.getSubElements();
		if (me instanceof JMenuItem)
		{
			if (log.isDebugEnabled()) { log.debug("Comparamos con: "+((JMenuItem) me).getActionCommand().toLowerCase()); }
			if (((JMenuItem) me).getActionCommand().toLowerCase().equals(sItem.toLowerCase()))
			{
				((JMenuItem) me).setEnabled(bEstado);
				isEnabledProcessed=true;
				if (log.isDebugEnabled()) { log.debug("Habilitar ("+bEstado+") realizado para "+sItem); }
			}
		}
	    // Stops descending once a match is found.
	    for (int i=0; i<mels.length && !isEnabledProcessed; i++) { searchMenu(mels[i],sItem,bEstado); }
	}
	
	// Constantes de las aplicaciones
	public static String WRITER_PNAME="writer";
	public static String VIEWER_PNAME="viewer";
	public static String VIEWERSP_PNAME="viewersp";
	public static String SIGNER_PNAME="signer";
	public static String SIGNER_LITE_PNAME="signer lite";
	public static String GESTION_PNAME="gestion";
}
