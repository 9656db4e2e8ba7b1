package com.valnomex.esigna.desktop.service.modules;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.valnomex.esigna.desktop.service.modules package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {


	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.valnomex.esigna.desktop.service.modules
	 *
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Modules }
	 *
	 */
	public Modules createModules() {
		// Returns an empty instance: strings are null, booleans false, and lists are created on
		// first getter call. The enableUpdate schema default of true is not applied.
		return new Modules();
	}

	/**
	 * Create an instance of {@link DesktopInstaller }
	 *
	 */
	public DesktopInstaller createDesktopInstaller() {
		return new DesktopInstaller();
	}

	/**
	 * Create an instance of {@link Module }
	 *
	 */
	public Module createModule() {
		return new Module();
	}

	/**
	 * Create an instance of {@link ModuleDescription }
	 *
	 */
	public ModuleDescription createModuleDescription() {
		return new ModuleDescription();
	}

	/**
	 * Create an instance of {@link ConfigurationTab }
	 *
	 */
	public ConfigurationTab createConfigurationTab() {
		return new ConfigurationTab();
	}

	/**
	 * Create an instance of {@link ModuleDependency }
	 *
	 */
	public ModuleDependency createModuleDependency() {
		// Every type bound in this package needs a create method in this registry. A JAXBContext
		// built from the package name finds the classes through this class, so a new type must be
		// added here.
		return new ModuleDependency();
	}

}
