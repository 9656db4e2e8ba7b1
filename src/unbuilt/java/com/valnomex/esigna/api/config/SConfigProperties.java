package com.valnomex.esigna.api.config;

import com.valnomex.esigna.api.crypto.exception.EsignaFormatterException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.xml.XmlReader;
import com.valnomex.esigna.report.EncryptedReportLoader;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.transform.TransformerException;

public class SConfigProperties extends EncryptedReportLoader {

    private static final EsignaLogger logger2 = EsignaLogger.getLogger2(SConfigProperties.class
            .getName());

    private XmlReader configReader = null;
    /**
     * Replaced on each load, and left as an empty map when reading attributes fails.
     */
    private HashMap values = new HashMap();

    /**
     * Creates a Config file
     * 
     * @param nameReport
     * @return resultado de la operación, o null si falla
     */
    public final Boolean createFile(String nameReport) {
        Boolean filename = null;

        try {
            // Adds .xml only when the name has no extension, e.g. enc becomes enc.xml while
            // report.cfg stays as it is.
            nameReport = FileUtils.getExtension(nameReport).equals("") ? nameReport + ".xml"
                    : nameReport;
            // Stays null when locating fails; the error is logged only at debug level.
            filename = super.locate(nameReport);
        } catch (final Exception e) {
            logger2.debug2("[SConfigProperties]Error al crear fichero.", e);
        }
        return filename;
    }

    /**
     * @param nameReport
     *            report file name to load config
     */
    public final void loadFile(String nameReport) {
        nameReport = FileUtils.getExtension(nameReport).equals("") ? nameReport + ".xml"
                : nameReport;
        final InputStream configStream = super.open(nameReport);
        configReader = new XmlReader(configStream);
        loadValues();
    }

    /**
     * @param nameReport
     *            report file name to load config
     */
    public final void loadConfig(String nameReport) throws EsignaFormatterException {
        try {
            // Intentar primero abrir sin desencriptar
            nameReport = FileUtils.getExtension(nameReport).equals("") ? nameReport + ".xml"
                    : nameReport;

            configReader = new XmlReader(nameReport);

            // A file with no Config node is taken as encrypted and reopened through the parent's
            // open.
            if (configReader.countNodes("Config") == 0) {
                // Intentar abrir desencriptando el archivo
                final InputStream configStream = super.open(nameReport);
                if (configStream == null) {
                    throw new EsignaFormatterException("Error desencriptando el archivo");
                }
                configReader = new XmlReader(configStream);
            }
            loadValues();
        } catch (final FileNotFoundException e) {
            throw new EsignaFormatterException(e.getMessage(), e);
        } catch (final TransformerException e) {
            throw new EsignaFormatterException(e.getMessage(), e);
        }
    }

    /**
     * carga los valores readeados del .xml de configuración
     */
    private void loadValues() {
        try {
            values = configReader.getAttributeMap("id", "property");
        } catch (final Exception e) {
            values = new HashMap();
        }
    }

    /**
     * Returns the value associated to Key
     * 
     * @param Key
     *            valu identifier
     * @return Property value
     */
    public final String getValue(final String Key) {
        // Missing keys and null values give the empty string, never null.
        return (values.get(Key) != null) ? (String) values.get(Key) : "";
    }

    /**
     * Devuelve los valores leídos
     * 
     * @return HashMap de valores leidos
     */
    public final HashMap readDecrypted() {
        // Returns the live map, not a copy, so caller changes show in getValue.
        return values;
    }

}
