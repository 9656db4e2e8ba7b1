package com.valnomex.esigna.desktop.application.manager.modules.util;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.service.modules.Module;
import com.valnomex.esigna.desktop.service.modules.Modules;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

public class ModuleDescriptorUtil {

	public static final String MODULES_FOLDER = "modules";
	public static final String MODULES_DEPENDENCY_FOLDER = "lib";
	public static final String MODULES_MAIN_DESCRIPTOR_NAME = "modules.xml";
	public static final String MODULE_INDIVIDUAL_DESCRIPTOR_NAME="module-.xml";
	public static final String MODULE_CHECKSUM_FILE_EXTENSION = ".sha1";

	private static LogToolbox log = LogToolbox.createLogInstance(ModuleDescriptorUtil.class.getName());

	/**
	 * Genera un array de bytes a partir de un descriptor de modulos.
	 * 
	 * @param modulesDescriptor
	 * @return Array de bytes con el CDATA del descriptor de modulos
	 */
	public static byte[] marshallModulesDescriptor(Modules modulesDescriptor) {
		// Returns null for a null descriptor or any marshalling failure; successful output is
		// indented XML.
		byte[] modulesDescriptorBytes = null;

		try {
			if (modulesDescriptor != null) {
				// Preparamos buffer
				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				// Realizamos el marshall
				JAXBContext jaxbContext = JAXBContext.newInstance(Modules.class);
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				jaxbMarshaller.marshal(modulesDescriptor, bout);

				// Recuperamos bytes
				modulesDescriptorBytes = bout.toByteArray();
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error marshalling modulesDescriptor", ex);
			ex.printStackTrace();
		}

		return modulesDescriptorBytes;
	}

	/**
	 * Realiza un UNMARSHALL de un descriptor de modulos leido del stream
	 * pasado como parametro
	 * 
	 * @param modulesDescriptorStream
	 * @return Descriptor de modulos o <b>NULL</b> si no se pudo leer
	 */
	public static Modules unMarshallModulesDescriptor(InputStream modulesDescriptorStream) {
		Modules modulesDescriptor = null;

		try {
			// A new JAXBContext is built on every call.
			JAXBContext jaxbContext = JAXBContext.newInstance(Modules.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// Lector sin DTD ni entidades externas
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			// DTDs are not processed and external entities referenced by the descriptor are not
			// resolved.
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// A parse failure, or a root element that does not map to Modules, is logged and gives
			// null.
			modulesDescriptor = (Modules) jaxbUnmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(modulesDescriptorStream));
		} catch (Exception ex) {
			log.errorWithTrace("Error al realizar unMarshall de ", ex);
		}

		return modulesDescriptor;
	}

	/**
	 * Genera un array de bytes a partir de un descriptor de modulo.
	 * 
	 * @param module
	 * @return Array de bytes con el CDATA del descriptor de modulos
	 */
	public static byte[] marshallModuleDescriptor(Module module) {
		byte[] moduleDescriptorBytes = null;

		try {
			if (module != null) {
				// Preparamos buffer
				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				// Realizamos el marshall
				JAXBContext jaxbContext = JAXBContext.newInstance(Module.class);
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				jaxbMarshaller.marshal(module, bout);

				// Recuperamos bytes
				moduleDescriptorBytes = bout.toByteArray();
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error marshalling modulesDescriptor", ex);
			ex.printStackTrace();
		}

		return moduleDescriptorBytes;
	}

	/**
	 * Realiza un UNMARSHALL de un descriptor de modulo leido del stream
	 * pasado como parametro
	 * 
	 * @param moduleDescriptorStream
	 * @return Descriptor del modulo o <b>NULL</b> si no se pudo leer
	 */
	public static Module unMarshallModuleDescriptor(InputStream moduleDescriptorStream) {
		Module module = null;

		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Module.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// Lector sin DTD ni entidades externas
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// Same reader settings and null-on-failure behaviour as the multi-module variant
			// above.
			module = (Module) jaxbUnmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(moduleDescriptorStream));
		} catch (Exception ex) {
			log.errorWithTrace("Error al realizar unMarshall de ", ex);
		}

		return module;
	}

	/**
	 * Construye un nuevo descriptor de modulos a partir del actual en el cliente y el
	 * recuperado del servidor
	 * 
	 * @param serverModules
	 * @param clientModules
	 * @return Devuelve el rdescriptor potencialmente actualizado
	 */
	public Modules buildUpdatedModulesDescriptor(Modules serverModules, Modules clientModules) {
		// This is an instance method, unlike the rest of this class. If serverModules is null the
		// result is null, even when clientModules has entries.
		Modules updatedModules = null;

		try {
			// Vemos el número de módulos del descriptor del servidor
			if (serverModules != null) {
				// This is the same object as serverModules, not a copy, so client modules are
				// added through its getModule() list.
				updatedModules = serverModules;

				// Si tenemos modulos cliente
				if (clientModules != null) {
					for (Module clientModule : clientModules.getModule()) {
						// Vemos si el módulo del descriptor del cliente ya se
						// encuentra en el lado del servidor, si no se añade
						if (updatedModules.getModule().contains(clientModule) == false) {
							updatedModules.getModule().add(clientModule);
						}
					}
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al construir nuevo descriptor", ex);
		}

		return updatedModules;
	}

}
