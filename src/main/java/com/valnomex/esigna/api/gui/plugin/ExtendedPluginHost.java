package com.valnomex.esigna.api.gui.plugin;

/**
 * Extensión de la interfaz PluginHost.
 * 
 */
public interface ExtendedPluginHost extends PluginHost {

}
