/*
 * Keeps option maps keyed by tab name, storing each value as an Object and casting it back to a
 * string map on lookup.
 */
package com.valnomex.esigna.desktop.gui.swing.options;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.HashMap;

public class OptionConfigurationProperties {
    private HashMap<String, Object> tabConfiguration = new HashMap<>();

    private static final LogToolbox log = LogToolbox.createLogInstance(OptionConfigurationProperties.class.getName());

    /**
     * Adding under an existing name replaces the earlier map.
     */
    public void addConfigurationByTabName(String tabName, HashMap<String, String> configurationParameters) {
        tabConfiguration.put(tabName, configurationParameters);
    }

    /**
     * An unknown name returns null; a failed cast is logged and also returns null.
     */
    public HashMap<String, String> getConfigurationByTabName(String tabName) {
        HashMap<String, String> configParameters = null;

        try {
            configParameters = (HashMap<String, String>) tabConfiguration.get(tabName);
        } catch (Exception ex) {
            log.errorWithTrace("Error al recuperar parametros de configuracion", ex);
        }

        return configParameters;
    }

}
