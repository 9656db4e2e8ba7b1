/*
 * Keeps one shared map of property values keyed by file, key and optional locale, and reads single
 * properties from the tablespace properties table. Callers test hasValue, then either read with
 * getValue or resolve the value elsewhere and store it with setValue.
 */
package com.valnomex.esigna.api.config;

import com.valnomex.esigna.admin.data.tablespace.properties.Properties;
import com.valnomex.esigna.admin.data.tablespace.properties.TablespacePropertiesDao;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.util.HashMap;

class PropertiesInstanceAlone {
    private static final EsignaLogger logger = EsignaLogger.getLogger2(PropertiesInstanceAlone.class
	    .getName());

    private static PropertiesInstanceAlone instance = null;
    private HashMap<String, String> values = new HashMap<>();

    private static int readCount = 0;
    private static int queryCount = 0;

    /**
     * Read once when the class initialises, and used to pick the DAO's database system.
     */
    private static String databaseSystem = PropertiesManager.getProperty("server", "dbSystem");

    public static PropertiesInstanceAlone getInstance() {
	if (instance == null) {
	    instance = new PropertiesInstanceAlone();
	}
	return instance;
    }

    public final void setValue(final String key, final String value) {
	values.put(key, value);
    }

    public final String getValue(final String key) {
	readCount++;
	return values.get(key);
    }

    public static String buildKey(final String file, final String key, final String locale) {
	// For file "server", key "dbSystem" and locale "es" the key is "server&dbSystem&es"; a null
	// locale drops the last part.
	String rKey = file + "&" + key;

	if (locale != null) {
	    rKey += "&" + locale;
	}

	return rKey;
    }

    protected static String queryDatabase(final String file, final String key, final String locale) {
	String read = null;
	Properties bean = null;

	try {
	    TablespacePropertiesDao tablespacePropertiesDao = new TablespacePropertiesDao(
		    databaseSystem);

	    if (locale != null && !locale.equals("")) {
		bean = tablespacePropertiesDao.findByFileKeyAndLocale(file, key, locale);
	    } else {
		bean = tablespacePropertiesDao.findByFileAndKey(file, key);
	    }

	    if (bean != null) {
		read = bean.getValue();
	    }
	    // Counted only when a query completes; a failed query is logged, returns null and leaves
	    // the count unchanged.
	    queryCount++;
	} catch (final Exception e) {
	    logger.error("Error al consultar propiedad en base de datos", e);
	    read = null;
	}

	return read;
    }

    /**
     * Unlike getValue, this tells a stored null apart from a key that was never stored.
     */
    protected final boolean hasValue(final String key) {
	return values.containsKey(key);
    }
}
