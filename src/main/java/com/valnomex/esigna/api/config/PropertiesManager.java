package com.valnomex.esigna.api.config;

import com.valnomex.esigna.admin.data.tablespace.properties.PropertiesDAOGeneric;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.SystemToolbox;
import com.valnomex.esigna.api.web.model.RequestInfo;
import com.valnomex.esigna.api.web.model.ThreadRequestInfoManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Acceso a las propiedades de la aplicación (ficheros properties y base de
 * datos) con cache en memoria.
 */
public class PropertiesManager
{
    private static PropertiesInstanceAlone cache;

    private final static LogToolbox log = LogToolbox
            .createLogInstance(PropertiesManager.class.getName());
    /**
     * Shared buffer for every file read. It is only used inside the synchronized getProperty
     * overloads, which keeps concurrent lookups from clearing each other's contents.
     */
    private static Properties p = new Properties();
    private static String dir = "c:\\WINDOWS\\";

    /**
     * Recupera valor de una propiedad
     * 
     * @param file
     *            Fichero Properties
     * @param prop
     *            Propiedad
     * @return Si existe el valor de la propiedad. null Si no existe.
     */
    public synchronized static String getProperty(String file, String prop)
    {
        return getProperty(file, prop, null);
    }

    /**
     * Recupera valor de una propiedad
     * 
     * @param file
     *            Fichero Properties
     * @param prop
     *            Propiedad
     * @param locale
     *            Idioma. Si el valor es null se usa el fichero por defecto.
     * @return Si existe el valor de la propiedad. null Si no existe.
     */
    public synchronized static String getProperty(String file, String prop,
            String locale)
    {
        return getProperty(file, prop, locale, true);
    }

    /**
     * Recupera valor de una propiedad
     * 
     * @param file
     *            Fichero Properties
     * @param prop
     *            Propiedad
     * @param locale
     *            Idioma. Si el valor es null se usa el fichero por defecto.
     * @param searchInDB
     *            TRUE: Se buscará la property en la Base de Datos si no se
     *            encuentra en ficheros. FALSE: No se busca en la Base de Datos.
     * @return Si existe el valor de la propiedad. null Si no existe.
     */

    public synchronized static String getProperty(String file, String prop,
            String locale, boolean searchInDB)
    {

        String res = null;
        String formattedFileName = null;
        String key = null;

        // Initialised lazily here and in the other methods that use it. All of them go through the
        // same getInstance singleton.
        if (cache == null)
            cache = PropertiesInstanceAlone.getInstance();

        try
        {
            formattedFileName = formatFileName(file);
            // The key uses the entity-prefixed name, so the same file and property are cached
            // separately per entity.
            key = cache.makeKey(formattedFileName, prop, locale);

            // Misses are cached too, as null. After the first lookup, neither files nor database
            // are read again for this key until setPropertyInCache, updateRecord or deleteRecord
            // changes it.
            if (!cache.isPropertyCached(key))
            {

                // The system-provided root path wins. The properties file is read only when
                // SystemToolbox returns null, and without the language fallbacks used below.
                if (file.equalsIgnoreCase("server")
                        && prop.equalsIgnoreCase("webAppBasePath"))
                {
                    res = SystemToolbox.getWebAppRootPath();
                    if (res == null)
                    {
                        try
                        {
                            p.clear();
                            // Blank, "es" and "default" all mean the base file. Any other locale,
                            // e.g. "en", loads formattedFileName + "_en.properties".
                            if (locale != null && !locale.trim().equals("")
                                    && !locale.trim().equals("es")
                                    && !locale.trim().equals("default"))
                            {
                                loadResource(formattedFileName
                                                + "_" + locale.trim()
                                                + ".properties");
                            }
                            else
                            {
                                loadResource(formattedFileName
                                                + ".properties");
                            }
                            res = p.getProperty(prop);
                        }
                        catch (Exception ex)
                        {
                            log.error("PropertiesManager :: - Error al leer fichero "
                                    + file + ".properties.", ex);
                        }
                    }

                }
                else
                {

                    try
                    {
                        p.clear();
                        if (locale != null && !locale.trim().equals("")
                                && !locale.trim().equals("es")
                                && !locale.trim().equals("default"))
                        {
                            // A missing resource loads nothing, so the file fallbacks below
                            // still run before the database search.
                            loadResource(formattedFileName
                                            + "_" + locale.trim()
                                            + ".properties");
                        }
                        else
                            loadResource(formattedFileName
                                            + ".properties");

                        res = p.getProperty(prop);

                        // Si no se encuentra, se busca solo por idioma
                        if (res == null && locale != null
                                && locale.contains("_"))
                        {
                            loadResource(formattedFileName
                                            + "_"
                                            + "".concat(locale.split("_")[0])
                                            + ".properties");
                            res = p.getProperty(prop);

                        }

                        // Si sigue sin encontrarse, se busca en el fichero por defecto
                        if (res == null && locale != null
                                && !locale.trim().equals(""))
                        {
                            loadResource(formattedFileName
                                            + ".properties");
                            res = p.getProperty(prop);
                        }

                    }
                    catch (Exception ex)
                    {
                        log.error("PropertiesManager :: - Error al leer fichero "
                                + file + ".properties.", ex);

                    }

                }

                // Si no existe la buscamos en bbdd
                if (searchInDB && res == null)
                {
                    if (log.isDebugEnabled())
                        log.debug("PropertiesManager :: - Propiedad " + file + "_"
                                + prop + " no encontrada en fichero.");
                    // The database is searched with the raw file name, not the entity-prefixed
                    // one.
                    res = cache.bdaValue(file, prop, locale);
                }

                // Se guarda en cache aunque el valor sea null
                cache.setCacheValue(key, res);

            }
            else
            {
                res = cache.getCacheValue(key);
            }

        }
        catch (Exception e)
        {
            // Failures outside the file reads, such as a null file, return null without caching
            // anything.
            log.error("Excepción desconocida al consultar propiedad", e);
            res = null;
        }
        finally
        {
            formattedFileName = null;
            key = null;
        }
        return res;
    }

    public synchronized static String getProperty(String file, String prop,
            String locale, Object[] values)
    {
        String rtn = null;
        String message = null;

        try
        {
            message = getProperty(file, prop, locale);
            // Formats only a non-blank message with non-null values; otherwise the raw message,
            // possibly null, is returned. Example: "{0} de {1}" with {1, 5} gives "1 de 5". A
            // malformed pattern throws and yields null.
            if (message != null && !message.trim().equals("") && values != null)
                rtn = MessageFormat.format(message, values);
            else rtn = message;
        }
        catch (Exception e)
        {
            rtn = null;
            log.errorWithTrace("", e);
        }
        finally
        {
            message = null;
        }

        return rtn;
    }

    /**
     * Recupera valor de una propiedad, indicando si se busca en base de datos
     * 
     * @param file
     *            Fichero Properties
     * @param prop
     *            Propiedad
     * @param locale
     *            Idioma
     * @param searchInDB
     *            Si se busca en base de datos cuando no está en fichero
     * @return Valor de la propiedad sin espacios en los extremos, null si no
     *         existe
     */
    public static String lookupProperty(String file, String prop,
            String locale, boolean searchInDB)
    {
        String value = getProperty(file, prop, locale, searchInDB);
        return value == null ? null : value.trim();
    }

    /**
     * Ruta base de configuración: la entidad del hilo, o null si no hay
     * 
     * @return Entidad del hilo
     */
    public static String getConfigBasePath()
    {
        return getEntityId();
    }

    /**
     * Recupera valor de una propiedad o el valor por defecto si no existe o
     * está vacía
     */
    public static String getPropertyOrDefault(String file, String prop,
            String defVal)
    {
        String value = getProperty(file, prop);
        return (value == null || value.trim().equals("")) ? defVal : value
                .trim();
    }

    public static Boolean getPropertyOrDefault(String file, String prop,
            Boolean defVal)
    {
        String value = getPropertyOrDefault(file, prop, (String) null);
        return value == null ? defVal : Boolean.valueOf(value);
    }

    public static boolean getPropertyOrDefault(String file, String prop,
            boolean defVal)
    {
        return getPropertyOrDefault(file, prop, Boolean.valueOf(defVal));
    }

    public static Integer getPropertyOrDefaultInt(String file, String prop,
            Integer defVal)
    {
        String value = getPropertyOrDefault(file, prop, (String) null);
        return (value == null || !value.matches("[+-]?[0-9]+")) ? defVal
                : Integer.valueOf(value);
    }

    public static int getPropertyOrDefault(String file, String prop,
            int defVal)
    {
        return getPropertyOrDefaultInt(file, prop, defVal);
    }

    public static Boolean getPropertyOrDefaultBool(String file, String prop,
            Boolean defVal)
    {
        return getPropertyOrDefault(file, prop, defVal);
    }

    public static Float getPropertyOrDefault(String file, String prop,
            Float defVal)
    {
        String value = getPropertyOrDefault(file, prop, (String) null);
        try
        {
            return value == null ? defVal : Float.valueOf(value);
        }
        catch (NumberFormatException e)
        {
            log.error("PropertiesManager :: - Valor no numérico en " + file
                    + "." + prop + ": " + value);
            return defVal;
        }
    }

    public static float getPropertyOrDefault(String file, String prop,
            float defVal)
    {
        return getPropertyOrDefault(file, prop, Float.valueOf(defVal));
    }

    /**
     * Actualiza una propiedad
     * 
     * @param value
     *            Valor nuevo de la propiedad
     * @param file
     *            Fichero Properties
     * @param prop
     *            Propiedad
     * @param locale
     *            Idioma
     */
    public static void setProperty(String value, String file, String prop,
            String locale)
    {

        PropertiesDAOGeneric propdg = null;

        try
        {
            propdg = new PropertiesDAOGeneric(getProperty("server", "dbSystem"));

            // Actualizamos en bd
            propdg.updateValue(value, file, prop, locale);

            // Actualizamos en cache
            setPropertyInCache(file, prop, value, locale);
        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
            propdg = null;
        }
    }

    /**
     * Guarda el valor de una propiedad en cache
     * 
     * @param file
     *            Fichero Properties
     * @param prop
     *            Propiedad
     * @param value
     *            Valor nuevo de la propiedad
     * @param locale
     *            Idioma
     */
    public static void setPropertyInCache(String file, String prop,
            String value, String locale)
    {
        if (cache == null)
            cache = PropertiesInstanceAlone.getInstance();

        // Overwrites any entry, including a cached null, under the current thread's entity.
        cache.setCacheValue(
                cache.makeKey(formatFileName(file), prop, locale),
                value);
    }

    /**
     * Siempre devuelve una cadena vacía
     * 
     * @param file
     *            Fichero Properties
     * @param prop
     *            Propiedad
     * @return Cadena vacía
     */
    public static String getConfigProperty(String file, String prop)
    {
        return "";
    }

    /**
     * Recupera valor de la variable dir
     * 
     * @return String dir
     */
    public static String getDir()
    {
        return dir;
    }

    private static void loadResource(String name) throws IOException
    {
        InputStream in = PropertiesManager.class.getResourceAsStream(name);
        if (in == null)
            return;
        try
        {
            p.load(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Recupera todos lo properties de la bd
     * 
     * @return propiedades de la bd
     */
    public com.valnomex.esigna.admin.data.tablespace.properties.Properties[] getAllRecords()
    {

        com.valnomex.esigna.admin.data.tablespace.properties.Properties[] definitions = null;
        PropertiesDAOGeneric propertiesDao = null;

        try
        {
            // dbSystem is resolved through getProperty, so after the first call it comes from the
            // cache.
            propertiesDao = new PropertiesDAOGeneric(getProperty("server", "dbSystem"));

            definitions = propertiesDao.getAllRecords();

        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
            propertiesDao = null;
        }

        return definitions;
    }

    /**
     * Recupera todos lo properties de la bd para el cliente
     * 
     * @return propiedades de la bd
     */
    public com.valnomex.esigna.admin.data.tablespace.properties.Properties[] getAllRecordsForClient()
    {

        com.valnomex.esigna.admin.data.tablespace.properties.Properties[] definitions = null;
        PropertiesDAOGeneric propertiesDao = null;

        try
        {
            propertiesDao = new PropertiesDAOGeneric(getProperty("server", "dbSystem"));

            definitions = propertiesDao.getAllRecordsForClient();

        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
            propertiesDao = null;
        }

        return definitions;
    }

    public com.valnomex.esigna.admin.data.tablespace.properties.Properties getResultByFileLabelAndLocale(
            String file, String key, String locale)
    {

        com.valnomex.esigna.admin.data.tablespace.properties.Properties definitions = null;
        PropertiesDAOGeneric propertiesDao = null;

        try
        {
            propertiesDao = new PropertiesDAOGeneric(getProperty("server", "dbSystem"));

            definitions = propertiesDao.getRecord(file, key, locale);

        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
            propertiesDao = null;
        }

        return definitions;
    }

    public static com.valnomex.esigna.admin.data.tablespace.properties.Properties updateRecord(
            com.valnomex.esigna.admin.data.tablespace.properties.Properties x)
    {

        com.valnomex.esigna.admin.data.tablespace.properties.Properties result = null;
        PropertiesDAOGeneric propdg = null;

        if (cache == null)
            cache = PropertiesInstanceAlone.getInstance();

        try
        {
            propdg = new PropertiesDAOGeneric(getProperty("server", "dbSystem"));

            result = propdg.updateRecord2(x);

            // Cached from the argument x, not from the returned record, and only after
            // updateRecord2 returns without throwing.
            cache.setCacheValue(
                    cache.makeKey(formatFileName(x.getFichero()),
                            x.getPropiedad(), x.getIdioma()),
                    x.getValor());
        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
            propdg = null;
        }

        return result;
    }

    public static void updateConfig(
            String propiedad, String fichero, String Idioma, String config)
    {

        PropertiesDAOGeneric propdg = null;

        try
        {
            propdg = new PropertiesDAOGeneric(getProperty("server", "dbSystem"));

            // Does not touch the cache; values already cached for this property keep being
            // returned.
            propdg.updateConfig(propiedad, fichero, Idioma, config);
        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
            propdg = null;
        }
    }

    public static com.valnomex.esigna.admin.data.tablespace.properties.Properties insertRecord(
            com.valnomex.esigna.admin.data.tablespace.properties.Properties x)
    {

        com.valnomex.esigna.admin.data.tablespace.properties.Properties result = null;
        PropertiesDAOGeneric propdg = null;

        try
        {
            propdg = new PropertiesDAOGeneric(getProperty("server", "dbSystem"));

            // The inserted value replaces any entry cached earlier for the same key.
            result = propdg.insertRecord(x);
            setPropertyInCache(x.getFichero(), x.getPropiedad(), x.getValor(),
                    x.getIdioma());
        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
            propdg = null;
        }

        return result;
    }

    public static void deleteRecord(
            String propiedad, String fichero, String Idioma)
    {

        PropertiesDAOGeneric propdg = null;

        if (cache == null)
            cache = PropertiesInstanceAlone.getInstance();

        try
        {
            propdg = new PropertiesDAOGeneric(getProperty("server", "dbSystem"));

            propdg.deleteRecordGWT(propiedad, fichero, Idioma);

            // Removing the key makes the next getProperty read files and database again. Only the
            // entry for the current thread's entity is removed.
            cache.delValue(cache.makeKey(formatFileName(fichero), propiedad,
                    Idioma));

        }
        catch (Exception e)
        {
            log.errorWithTrace("", e);
        }
        finally
        {
            propdg = null;
        }
    }

    /**
     * Retorna el valor de la variable de hilo entityId
     * 
     * @return Cadena con Id de entidad
     */
    public static String getEntityId()
    {
        String rtn = null;
        RequestInfo ri = null;

        try
        {
            // Null when no request info is bound to the current thread.
            ri = ThreadRequestInfoManager.getRequestInfo();
            if (ri != null)
                rtn = ri.getEntityId();
        }
        finally
        {
            ri = null;
        }

        return rtn;
    }

    /**
     * Formatea nombre fichero properties, anteponiendo la entidad del hilo
     * 
     * @param fileName
     *            Nombre del fichero
     * @return Nombre del fichero formateado
     */
    protected static String formatFileName(String fileName)
    {
        String rtn = null;
        String entityId = null;

        try
        {
            // "entities" and names already containing "/" are used as they are. Otherwise, with
            // entity "e1", "server" becomes "e1/server". Without request info on the thread the
            // name is unchanged. A null fileName throws NullPointerException.
            if (fileName.equalsIgnoreCase("entities") || fileName.contains("/"))
                rtn = fileName;
            else
            {
                entityId = getEntityId();
                if (entityId != null)
                    rtn = entityId.concat("/").concat(fileName);
                else rtn = fileName;
            }
        }
        finally
        {
            entityId = null;
        }

        return rtn;
    }

}
