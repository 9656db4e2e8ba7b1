/*
 * Holds application settings as string key-value pairs in one HashMap, with typed getters and
 * setters that convert to and from strings on each access. serialize turns the map into an
 * ampersand-joined query-style string, and fromString rebuilds a config from such a string, so the
 * two form a round trip for carrying the config as text. Entry order in that text follows HashMap
 * iteration and is not fixed.
 */
package com.valnomex.esigna.plataforma.tokenvalidation.config;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {

    /**
     * Single store for every setting; typed values such as the port and checker type are kept here
     * in their string form.
     */
    private HashMap<String, String> map;

    private static final String LOCALE = "locale";
    private static final String COLOR = "color";
    private static final String FORE_COLOR = "foreColor";

    private static final String SOCKET_PORT = "socketPort";
    private static final String STATUS_CHECKER_TYPE = "statusCheckerType";

    private static final LogToolbox log = LogToolbox.createLogInstance(AppConfig.class.getName());

    public enum StatusCheckerType {
        POLLING, SOCKET
    }

    public AppConfig() {
        this.map = new HashMap<String, String>();
    }

    public AppConfig(HashMap<String, String> map) {
        // Keeps the given map itself, so setters on this config write into the caller's map, and
        // later changes there show up here.
        this.map = map;
    }

    /**
     * @return the color
     */
    public String getColor() {
        return map.get(COLOR);
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(String color) {
        map.put(COLOR, color);
    }

    /**
     * @return the foreColor
     */
    public String getForeColor() {
        return map.get(FORE_COLOR);
    }

    /**
     * @param foreColor
     *            the foreColor to set
     */
    public void setForeColor(String foreColor) {
        map.put(FORE_COLOR, foreColor);
    }

    /**
     * @return the locale
     */
    public String getLocale() {
        return map.get(LOCALE);
    }

    /**
     * @param locale
     *            the locale to set
     */
    public void setLocale(String locale) {
        map.put(LOCALE, locale);
    }

    public StatusCheckerType getStatusCheckerType() {
        // Throws NullPointerException when the key is absent, and IllegalArgumentException for any
        // string that is not exactly POLLING or SOCKET.
        return StatusCheckerType.valueOf(map.get(STATUS_CHECKER_TYPE));
    }

    public void setStatusCheckerType(StatusCheckerType type) {
        map.put(STATUS_CHECKER_TYPE, type.toString());
    }

    public int getSocketPort() {
        // A missing key or non-numeric text throws NumberFormatException; for example, "8080"
        // yields 8080.
        return Integer.valueOf(map.get(SOCKET_PORT));
    }

    public void setSocketPort(int socketPort) {
        map.put(SOCKET_PORT, String.valueOf(socketPort));
    }

    public String serialize() {
        StringBuilder res = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each pair ends with '&', so {socketPort=8080} gives "socketPort=8080&". Keys or
            // values containing '&' or '=' are written unescaped, and a null value is written as
            // the text "null".
            res.append(key).append("=").append(value).append("&");
        }
        return res.toString();
    }

    public static AppConfig fromString(String serialized) {
        // String.split drops trailing empty strings, so the '&' after the last pair from serialize
        // adds no empty entry.
        String[] split = serialized.split("&");
        // With a load factor above 1, the map grows only once its entries exceed 1.5 times the
        // capacity, so split.length entries never trigger a resize.
        HashMap<String, String> map = new HashMap<String, String>(split.length, 1.5F);
        for (String param : split) {
            String[] keyValue = param.split("=");
            // Only the first two pieces count: "a=b=c" stores b for a, while "k=" or an empty
            // input splits to a single piece and is logged and skipped.
            if (keyValue.length > 1) {
                map.put(keyValue[0], keyValue[1]);
            } else {
                log.error("Error al recoger el parametro de plataforma : " + param);
            }
        }
        return new AppConfig(map);
    }

    @Override
    public String toString() {
        return serialize();
    }

}
