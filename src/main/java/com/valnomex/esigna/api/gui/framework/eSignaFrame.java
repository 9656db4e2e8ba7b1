package com.valnomex.esigna.api.gui.framework;

import com.valnomex.esigna.api.gui.plugin.PluginHost;

import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/***********************************************
 *							  INTERFAZ GRÁFICA DE EsignaCore   *
 *																***
 *	La comunicación de EsignaCore será con esta	*
 *	interfaz gráfica y ésta se encargará de		*
 *	hacer uso de ella. Luego cada aplicación	*
 *	implementará esta.							*
 ***/

public interface eSignaFrame extends PluginHost
{

  /**
   * Cambia el principal (en su caso)
   * 
   * @param contenedor
   */
  public void setMainPanel(JPanel contenedor);

  /**
   * Entregar el panel principal en uso (puede ser NULL)
   */
  public JPanel getMainPanel();

  /**
   * Volver al panel por defecto
   * 
   */
  public void removeMainPanel();

  /**
   * eSignaMenuItem casts its eSignaFrame to JFrame, so frames used by menu items must also be
   * JFrame subclasses.
   */
  public void openFile(String filePath);

  public void addToolbar(JToolBar tb);

  /**
   * @param parameterName
   * @return <b>String</b>. Devolverá el valor del parámetro (si existe) o NULL (si NO existe).
   * 
   * Cada aplicación puede actualizar los parámetros de esignaframe que después puede leer EsignaCore.
   */
  public String getParam(String parameterName);

  /**
   * @return la ventana de la aplicación, dueña de los diálogos que abren los menús.
   */
  public Window getParentWindow();

  // The same host seen as the other version's PluginHost: each member under its name there.

  default void setPanel(JPanel panel) { setMainPanel(panel); }

  default JPanel getPanel() { return getMainPanel(); }

  default void refresh() { getParam("refreshtree"); }

  default void setToolBar(JToolBar toolbar) { addToolbar(toolbar); }

  default String translate(String txt) { return getParam(txt); }

  default Window getWindow() { return getParentWindow(); }
}
