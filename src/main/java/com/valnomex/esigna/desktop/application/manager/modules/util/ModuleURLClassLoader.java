package com.valnomex.esigna.desktop.application.manager.modules.util;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.List;

/**
 * Objeto que hace la funcion especial de ClassLoader para cada modulo.<br></br>
 * Contiene todos los archivos .jar encontrados y que necesitaran del ClassLoader para cargar los modulos.
 *
 *
 */
public class ModuleURLClassLoader extends URLClassLoader {

	private final ClassLoader parentClassLoader;
	protected final String moduleName;
	private boolean findParentClassLoader = true;

	/**
	 * Loger
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(ModuleURLClassLoader.class.getName());

	/**
	 * Constructor
	 * El constructor debe de llamar al constructor de URLClassLoader para poder tener un classloader metodo
	 * @param urls listado de urls (archivos .jar) que el classloader usara para cargar clases
	 * @param parent es el classloader padre (el objeto que creo este objeto)
	 * @param modulename es el nombre del modulo.
	 * @param findParentClassLoader boolean que indica si deberia buscar clases en el parentClassLoader.
	 */
	public ModuleURLClassLoader(URL[] urls, ClassLoader parent, String modulename, boolean findParentClassLoader) {
		// Passing null makes the bootstrap loader the parent, so only core JDK classes are
		// resolved before this module's own jars. The given parent is reached only through
		// findClass and findResource below, and only when findParentClassLoader is true.
		super(urls, null);//No mandar el classloader padre.
		this.parentClassLoader = parent;
		this.moduleName = modulename;
		this.findParentClassLoader = findParentClassLoader;
	}

	/**
	 * Standard loadClass delegation calls this only after the bootstrap loader has failed. Classes
	 * in the module's jars therefore win over same-named classes in the parent loader.
	 */
	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		try{
			return super.findClass(name);
		}catch(ClassNotFoundException ex){
			//Si no se encuentra la clase, buscar classloader

			if(findParentClassLoader){
				// The parent is asked with loadClass, which applies its own full delegation.
				return parentClassLoader.loadClass(name);
			}else{
				// With the fallback off, the original exception is rethrown so the caller sees the
				// lookup in the module's jars fail.
				throw ex;
			}

		}
	}

	/**
	 * Metodo para agregar una dependencia (jar) al ClassLoader
	 * @param url
	 */
	@Override
	public void addURL(URL url) {
		super.addURL(url);
	}

	/**
	 * Metodo para agregar todas las dependencias de un modulo al classloader
	 * @param urlList
	 */
	public void addAllURL(List<URL> urlList){
		try{
			if(urlList != null && !urlList.isEmpty()){
				for(URL url : urlList){
					addURL(url);
				}
			}
		}catch (Exception ex) {
			// The first failing URL stops the loop, so later URLs in the list are not added. The
			// failure is only logged and never reaches the caller.
			log.errorWithTrace("Error al anadir dependencia al classloader", ex);
		}
	}

	/**
	 * Metodo para encontrar un archivo embebido en el archivo .jar de este modulo
	 * Si no se encuentra en este modulo, buscar en el parentClassLoader para archivos de su dependencias
	 * URL que trae la ruta a un recurso dentro del mismo jar
	 */
	@Override
	public URL findResource(String name) {
		URL resourceURL = null;
		try{
			//Buscar Resource en este jar
			resourceURL = super.findResource(name);

			// super.findResource returns null when the resource is absent, so the parent is asked
			// only after this module's jars miss.
			if(resourceURL == null && findParentClassLoader){
				resourceURL = parentClassLoader.getResource(name);
			}
		}catch(Exception ex){
			// An exception from the module's own lookup also falls back to the parent. Without the
			// flag, null is returned.
			if(findParentClassLoader){
				resourceURL = parentClassLoader.getResource(name);
			}
		}

		return resourceURL;
	}

	/**
	 * Como findResource: los recursos de este modulo o, si no tiene ninguno, los del parentClassLoader (por ejemplo
	 * los ficheros META-INF/services con los que se buscan las implementaciones de JAX-WS o JAXB).
	 */
	@Override
	public Enumeration<URL> findResources(String name) throws IOException {
		Enumeration<URL> resources = super.findResources(name);
		if (!resources.hasMoreElements() && findParentClassLoader) {
			resources = parentClassLoader.getResources(name);
		}
		return resources;
	}

}
