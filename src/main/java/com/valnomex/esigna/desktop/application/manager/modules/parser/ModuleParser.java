package com.valnomex.esigna.desktop.application.manager.modules.parser;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtil;
import com.valnomex.esigna.desktop.service.modules.Module;
import com.valnomex.esigna.desktop.service.modules.Modules;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

/**
 * Clase de utilidades para el acceso a al descriptor de modelos
 */
public class ModuleParser {

	public static final String MODULE_DESCRIPTOR_ROOT_ELEMENT = "Modules";
	public static final String MODULE_DESCRIPTOR_MODULE_ELEMENT = "Module";
	public static final String MODULE_DESCRIPTOR_NAME_ELEMENT = "Name";
	public static final String MODULE_DESCRIPTOR_ACTION_ELEMENT = "Action";
	public static final String MODULE_DESCRIPTOR_CLASSNAME_ELEMENT = "ClassName";
	public static final String MODULE_DESCRIPTOR_ADDPARENTCLASSLOADER_ELEMENT = "AddParentClassLoader";
	public static final String MODULE_DESCRIPTOR_MODULENOTIFIER_ELEMENT = "ModuleNotifier";
	public static final String MODULE_DESCRIPTOR_MODULE_CONFIGURATION_TAB_ELEMENT = "ConfigurationTab";
	public static final String MODULE_DESCRIPTOR_MODULETAB_NAME_ELEMENT = "TabName";
	public static final String MODULE_I18NBUNDLE_NAME = "I18NBundle";
	private static final LogToolbox log = LogToolbox.createLogInstance(ModuleParser.class.getName());

	/**
	 * Lee y parsea el fichero descriptor de modulos y retorna la lista de
	 * modulos que componen el dicho descriptor
	 * 
	 * @param moduleDescriptor
	 * @return Lista de modulos o <b>NULL</b> si no se pudo parsear
	 */
	public static List<Module> getModules(File moduleDescriptor) {
		// Every failure, including a missing file or a read error, is logged and becomes a null
		// return rather than an exception.
		List<Module> moduleList = null;

		try {
			// A null File fails here too; the exception is caught and logged like any other, and
			// the message shows "null" as the descriptor.
			if (moduleDescriptor.exists() == false) {
				throw new Exception("Error, el descriptor del modulo no existe !!");
			}

			moduleList = getModules(Conversions.getBytesFromFile(moduleDescriptor));
		} catch (Exception ex) {
			log.errorWithTrace("Error al parsear el fichero descriptor de modulos : " + moduleDescriptor, ex);
		}

		return moduleList;
	}

	/**
	 * Lee y parsea el fichero descriptor de modulos y retorna la lista de
	 * modulos que componen el dicho descriptor
	 * 
	 * @param moduleDescriptorBytes
	 * @return Lista de modulos o <b>NULL</b> si no se pudo parsear
	 */
	public static List<Module> getModules(byte[] moduleDescriptorBytes) {
		List<Module> moduleList = null;

		try {
			if (moduleDescriptorBytes == null) {
				throw new Exception("Error, el descriptor del modulo no existe !!");
			}

			// ModuleDescriptorUtil returns null instead of throwing on bad XML, hence the explicit
			// check below.
			Modules modules = ModuleDescriptorUtil.unMarshallModulesDescriptor(new ByteArrayInputStream(moduleDescriptorBytes));

			if (modules == null) {
				throw new Exception("Error, al parsear fichero descriptor de modulos !!");
			}

			moduleList = modules.getModule();
		} catch (Exception ex) {
			log.errorWithTrace("Error al parsear el fichero descriptor de modulos : " + moduleList, ex);
		}

		return moduleList;
	}

}
