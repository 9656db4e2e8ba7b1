package com.valnomex.esigna.crypto.tsl.config.factory;

import com.valnomex.esigna.crypto.tsl.config.TSLValnomexConfig;
import com.valnomex.esigna.crypto.tsl.exception.TSLException;
import com.valnomex.esigna.crypto.tsl.utils.TSLValnomexConfigUtils;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Fabrica de la configuración de la TSL en Valnomex a partir del fichero tsl-config.xml
 */
public class TSLValnomexConfigFactory {

	/**
	 * @param tslValnomexConfigPath ruta al fichero XML de configuración
	 * @return la configuración leída
	 * @throws TSLException si el fichero no se puede leer o no es una configuración
	 */
	public static TSLValnomexConfig newInstance(String tslValnomexConfigPath) throws TSLException {
		try {
			return (TSLValnomexConfig) JAXBContext.newInstance(TSLValnomexConfig.class).createUnmarshaller()
					.unmarshal(TSLValnomexConfigUtils.loadDocumentFromResource(tslValnomexConfigPath));
		} catch (JAXBException ex) {
			throw new TSLException(TSLException.instantiateConfigFileError, ex);
		}
	}

	/**
	 * @param tslValnomexConfig flujo con el XML de configuración
	 * @return la configuración leída
	 * @throws TSLException si el flujo no es una configuración
	 */
	public static TSLValnomexConfig newInstance(InputStream tslValnomexConfig) throws TSLException {
		try {
			return (TSLValnomexConfig) JAXBContext.newInstance(TSLValnomexConfig.class).createUnmarshaller()
					.unmarshal(tslValnomexConfig);
		} catch (JAXBException ex) {
			throw new TSLException(TSLException.instantiateConfigFileError, ex);
		}
	}
}
