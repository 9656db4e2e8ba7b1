/*
 * Keeps a set of configuration properties in memory and reads and writes them as XML through the
 * file access inherited from SPropertiesManager. The load methods build an xmlXPathManager from a
 * file or stream and fill propertyMap from its property elements. Callers then read and change
 * that map with the property accessors. The save and delete methods re-read the file into a DOM
 * document, merge or remove entries, and write the bytes back. A name with no extension gets
 * ".xml" added before any file access, so "app" becomes "app.xml" while "app.cfg" stays as it is.
 */
package com.valnomex.esigna.api.config;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.config.SPropertiesManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gestiona las propiedades de configuración almacenadas en ficheros XML.
 */
public class SConfigProperties extends SPropertiesManager {
	private static final LogToolbox log2 = LogToolbox.createLogInstance(SConfigProperties.class.getName());

	/**
	 * Replaced by every load method and by NewFile; getAllConfigs and getPropertyValues read from
	 * it, so it reflects the last load and not unsaved map edits.
	 */
	protected xmlXPathManager xmlPathMng = null;
	/**
	 * DOM tree filled by loadDocument and then edited by save and delete.
	 */
	private Document document = null;
	/**
	 * Working set of property id to text value; save(String) empties it while merging, then
	 * refills it by reloading.
	 */
	private HashMap propertyMap = new HashMap();

	/**
	 * Returns the inherited existFile result, or null rather than false when any exception is
	 * thrown.
	 */
	public Boolean isFileCreated(String fileName) {
		Boolean result = null;

		try {
			String ext = FileToolbox.getFileExtension(fileName);
			if (ext.equals(""))
				fileName += ".xml";
			result = super.existFile(fileName);
		}

		catch (Exception e) {
			this.log2.debugWithTrace("[SConfigProperties]Error al crear fichero.", e);
		}

		return result;
	}

	/**
	 * Reads the file through the inherited getFile stream and builds the property map from it; the
	 * stream is passed on without a null check.
	 */
	public void NewFile(String path) {
		String ext = FileToolbox.getFileExtension(path);
		if (ext.equals(""))
			path += ".xml";

		InputStream fis = super.getFile(path);

		this.xmlPathMng = new xmlXPathManager(fis);

		this.writeEncryptedFile();
	}

	/**
	 * When the document built from the path has no Config node, the content is read again through
	 * getFile; a null stream from that call raises ESignFormatterException.
	 */
	public void load(String path) throws ESignFormatterException {
		try {
			String ext = FileToolbox.getFileExtension(path);
			if (ext.equals(""))
				path += ".xml";

			this.xmlPathMng = new xmlXPathManager(path);

			if (this.xmlPathMng.getNodeLength("Config") == 0) {
				InputStream fis = super.getFile(path);
				
				if (fis == null)
					throw new ESignFormatterException("Error desencriptando el archivo");

				this.xmlPathMng = new xmlXPathManager(fis);
			}

			this.writeEncryptedFile();
		}

		catch (FileNotFoundException fnfe) {
			throw new ESignFormatterException(fnfe.getMessage(), fnfe);
		}

		catch (TransformerException te) {
			throw new ESignFormatterException(te.getMessage(), te);
		}
	}

	/**
	 * Like load(String), but the map keeps only the properties of the configuration whose id
	 * equals idConfig. Exceptions other than the two wrapped types and ESignFormatterException are
	 * logged and swallowed.
	 */
	public void load(String path, String idConfig) throws ESignFormatterException {
		try {
			String ext = FileToolbox.getFileExtension(path);
			if (ext.equals(""))
				path += ".xml";

			this.xmlPathMng = new xmlXPathManager(path);

			if (this.xmlPathMng.getNodeLength("Config") == 0) {
				InputStream fis = super.getFile(path);
				
				if (fis == null)
					throw new ESignFormatterException("Error desencriptando el archivo");

				this.xmlPathMng = new xmlXPathManager(fis);
			}

			try {
				// A failed lookup leaves an empty map rather than the previous one.
				this.propertyMap = this.xmlPathMng.getNodesWithAttribute(idConfig, "id", "property");
			}

			catch (Exception e) {
				this.propertyMap = new HashMap();
			}
		}

		catch (FileNotFoundException fnfe) {
			throw new ESignFormatterException(fnfe.getMessage(), fnfe);
		}

		catch (TransformerException te) {
			throw new ESignFormatterException(te.getMessage(), te);
		}

		catch (ESignFormatterException efe) {
			throw efe;
		}

		catch (Exception e) {
			this.log2.errorWithTrace("", e);
		}
	}

	public void load(InputStream fis) {
		this.xmlPathMng = new xmlXPathManager(fis);

		this.writeEncryptedFile();
	}

	/**
	 * Fills propertyMap from every property element keyed by its id attribute, falling back to an
	 * empty map on any error.
	 */
	private void writeEncryptedFile() {
		try {
			this.propertyMap = this.xmlPathMng.getNodesWithAttribute("id", "property");
		}

		catch (Exception e) {
			this.propertyMap = new HashMap();
		}
	}

	/**
	 * Returns null when xmlPathMng is unset or the lookup fails; the error is logged.
	 */
	public HashMap getAllConfigs() {
		HashMap configs = null;

		try {
			configs = this.xmlPathMng.getAllConfigs();
		}

		catch (Exception e) {
			this.log2.errorWithTrace("", e);
		}

		return configs;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public HashMap getAllInboxes() {
		String path = null;
		HashMap inboxes = new HashMap();
		HashMap auxMap = new HashMap();
		HashMap properties = null;

		try {
			// The values of this map are configuration ids; each one is loaded in turn, so
			// afterwards xmlPathMng and propertyMap hold the last configuration visited. A null
			// map from getAllConfigs leads to the catch and an empty result.
			HashMap allConfigs = getAllConfigs();
			
			for (Iterator it = allConfigs.keySet().iterator(); it.hasNext();) {
				path = (String) it.next();
				if ((path != null) && (!path.equals("")) && (!path.equals("holap"))) {
					load(this.fileName, (String) allConfigs.get(path));
					properties = this.xmlPathMng.getNodesWithAttribute((String) allConfigs.get(path), "id",
							"property");
					// Maps each configuration id to its inbox property, which may be null.
					inboxes.put((String) allConfigs.get(path), properties.get("inbox"));
				}
			}
		}

		catch (Exception e) {
			this.log2.errorWithTrace("", e);
		}

		return inboxes;
	}
	/**
	 * @deprecated
	 */
	@Deprecated
	public HashMap getAllPreinboxes() {
		String path = null;
		HashMap inboxes = new HashMap();
		HashMap auxMap = new HashMap();
		HashMap properties = null;

		try {
			HashMap allConfigs = getAllConfigs();
			for (Iterator it = allConfigs.keySet().iterator(); it.hasNext();) {
				path = (String) it.next();
				if ((path != null) && (!path.equals("")) && (!path.equals("holap"))) {
					load(this.fileName, (String) allConfigs.get(path));
					properties = this.xmlPathMng.getNodesWithAttribute((String) allConfigs.get(path), "id",
							"property");
					// Same walk as getAllInboxes, but collects the preinbox property.
					inboxes.put((String) allConfigs.get(path), properties.get("preinbox"));
				}
			}
		}

		catch (Exception e) {
			this.log2.errorWithTrace("", e);
		}

		return inboxes;
	}
	/**
	 * @deprecated
	 */
	@Deprecated
	public HashMap getAllClientsboxes() {
		String path = null;
		HashMap inboxes = new HashMap();
		HashMap auxMap = new HashMap();
		HashMap properties = null;

		try {
			HashMap allConfigs = getAllConfigs();
			for (Iterator it = allConfigs.keySet().iterator(); it.hasNext();) {
				path = (String) it.next();
				if ((path != null) && (!path.equals("")) && (!path.equals("holap"))) {
					load(this.fileName, (String) allConfigs.get(path));
					properties = this.xmlPathMng.getNodesWithAttribute((String) allConfigs.get(path), "id",
							"property");
					// Same walk again, collecting the almacenClientes property.
					inboxes.put((String) allConfigs.get(path), properties.get("almacenClientes"));
				}
			}
		}

		catch (Exception e) {
			this.log2.errorWithTrace("", e);
		}

		return inboxes;
	}

	/**
	 * Whenever it returns, it returns true: if reading or parsing fails, the error is logged and a
	 * new document with an empty Config root replaces it. A failure to create the builder is not
	 * caught and propagates to the caller.
	 */
	private boolean loadDocument(String fileName) {
		boolean correct = false;

		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		InputStream isXMLtoParse = null;
		String ext = FileToolbox.getFileExtension(fileName);
		if (ext.equals(""))
			fileName += ".xml";

		try {
			factory = DocumentBuilderFactory.newInstance();
			// No se resuelven entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();

			// Cargamos el fichero .xml
			isXMLtoParse = super.getFile(fileName);
			if (isXMLtoParse == null)
				throw new Exception("Error recuperando previo a guardar");

			// Simplemente carga el fichero en un DOM o arbol DOM
			this.document = builder.parse(isXMLtoParse);

			correct = true;
		}

		catch (IOException ioe) {
			this.log2.errorWithTrace("", ioe);
		}

		catch (Exception e) {
			this.log2.errorWithTrace("", e);
		}

		if (!correct) {
			this.document = builder.newDocument();
			Element config = this.document.createElement("Config");
			this.document.appendChild(config);

			correct = true;
		}

		return correct;
	}

	public void save(String fileName, boolean config) throws Exception {
		String configName = null;
		Element node = null;
		Element child = null;

		Node auxNode = null;
		CachedXPathAPI xpath = null;

		try {
			if (!loadDocument(fileName)) {
				throw new ESignaApplicationException("Error al guardar archivo de configuracion");
			}

			// The idconfig entry names the Configuration element to replace, for example "main"
			// selects /Config/Configuration[@id="main"]; the entry itself is also written back as
			// a property child.
			configName = (String) this.propertyMap.get("idconfig");

			xpath = new CachedXPathAPI();

			auxNode = xpath.selectSingleNode(this.document.getDocumentElement(), "/Config/Configuration[@id=\""
					+ configName + "\"]");

			if (auxNode != null) {
				this.document.getDocumentElement().removeChild(auxNode);
			}

			node = this.document.createElement("Configuration");
			node.setAttribute("id", (String) this.propertyMap.get("idconfig"));
			this.document.getDocumentElement().appendChild(node);

			// Each map entry becomes one property child of the new Configuration element, in
			// HashMap iteration order.
			for (Iterator it = this.propertyMap.keySet().iterator(); it.hasNext();) {
				configName = (String) it.next();
				child = this.document.createElement("property");
				child.setAttribute("id", configName);
				child.appendChild(this.document.createTextNode((String) this.propertyMap.get(configName)));
				child.setNodeValue((String) this.propertyMap.get(configName));
				node.appendChild(child);
			}

			// The document is read from the fileName argument but written to the inherited
			// fileName field.
			super.saveFile(Conversions.documentToByteArray(this.document), this.fileName);
		}

		catch (Exception e) {
			this.log2.errorWithTrace("", e);
			throw e;
		}
	}

	/**
	 * Merges propertyMap into the flat list of property elements and writes the result to the
	 * inherited fileName field.
	 */
	public void save(String fileName) throws Exception {
		NodeList lista = null;
		String config = null;
		Node node = null;

		try {
			if (!loadDocument(fileName)) {
				throw new ESignaApplicationException("Error al guardar archivo de configuracion");
			}

			// Each matched element consumes its key from the map, so only new keys remain after
			// the loop. An element whose key has no value, or whose id repeats, keeps its text. A
			// property element without an id attribute throws, and the error is logged and
			// rethrown.
			lista = this.document.getElementsByTagName("property");
			int tamLista = lista.getLength();
			for (int i = 0; i < tamLista; i++) {
				node = lista.item(i);
				config = node.getAttributes().getNamedItem("id").getNodeValue();
				if (this.propertyMap.get(config) == null) {
					this.propertyMap.remove(config);
					continue;
				}
				if (node.getFirstChild() != null) {
					node.getFirstChild().setNodeValue((String) this.propertyMap.get(config));
				} else {
					String value = (String) this.propertyMap.get(config);
					// An empty value on an element with no text adds nothing, so the element stays
					// empty.
					if (!value.equals(""))
						node.appendChild(this.document.createTextNode(value));
				}
				this.propertyMap.remove(config);
			}
			Element child = null;

			if (this.propertyMap.size() > 0) {
				Set kSet = this.propertyMap.keySet();
				ArrayList kList = new ArrayList(kSet);
				// Remaining keys are appended in sorted order: with a, b and c left in the map,
				// the root gains property elements a, b and c in that order.
				TreeSet orderedSet = new TreeSet(kList);
				for (Iterator it = orderedSet.iterator(); it.hasNext();) {
					config = (String) it.next();
					child = this.document.createElement("property");
					child.setAttribute("id", config);
					child.appendChild(this.document.createTextNode((String) this.propertyMap.get(config)));
					this.document.getDocumentElement().appendChild(child);
				}
			}

			byte[] bytes = Conversions.documentToByteArray(this.document);
			super.saveFile(bytes, this.fileName);
			// Reloading is required because the loop above emptied propertyMap; this refills it
			// from the file just written. Any failure in this method is logged and rethrown.
			load(this.fileName);
		} catch (Exception e) {
			this.log2.errorWithTrace("", e);
			throw e;
		}
	}

	/**
	 * Saves to the inherited fileName field.
	 */
	public void save() throws Exception {
		save(this.fileName);
	}

	/**
	 * Removes the Configuration element with id idConf and writes the document to the fileName
	 * argument. If no such element exists, the null node throws. Any failure is logged and not
	 * rethrown.
	 */
	public void delete(String fileName, String idConf) throws Exception {
		String filepath = null;
		filepath = fileName;

		String idConfig = null;
		idConfig = idConf;

		Node node = null;
		CachedXPathAPI xpath = null;
		try {
			if (!loadDocument(fileName)) {
				throw new ESignaApplicationException("Error al guardar archivo de configuracion");
			}

			xpath = new CachedXPathAPI();

			node = xpath.selectSingleNode(this.document.getDocumentElement(), "/Config/Configuration[@id=\""
					+ idConfig + "\"]");

			NodeList hijos = node.getChildNodes();

			for (int i = 0; i < hijos.getLength(); i++) {
				node.removeChild(hijos.item(i));
			}

			Node padre = node.getParentNode();
			padre.removeChild(node);

			byte[] bytes = Conversions.documentToByteArray(this.document);
			super.saveFile(bytes, filepath);
		}

		catch (Exception e) {
			this.log2.errorWithTrace("", e);
		}
	}

	/**
	 * Changes only the in-memory map until one of the save methods writes it.
	 */
	public void setProperty(String key, String value) {
		this.propertyMap.put(key, value);
	}

	/**
	 * A missing or null value yields "", so callers cannot tell an absent key from an empty one.
	 */
	public String getProperty(String key) {
		String valor = null;

		if (this.propertyMap.get(key) != null)
			valor = (String) this.propertyMap.get(key);
		else
			valor = "";

		return valor;
	}

	public void removeProperty(String key) {
		this.propertyMap.remove(key);
	}

	/**
	 * Reads values from the loaded XML, not from propertyMap, and returns null on any failure, for
	 * example before any load.
	 */
	public List getPropertyValues() {
		Vector values = null;
		try {
			String[] tempValues = this.xmlPathMng.getAllValues("*", "property");

			values = new Vector();
			for (int i = 0; i < tempValues.length; i++)
				values.add(tempValues[i]);
		} catch (Exception e) {
			values = null;
		}

		return values;
	}

	/**
	 * Keys come out in HashMap order; null is returned on failure.
	 */
	public String[] getPropertyKeys() {
		String[] result = null;
		try {
			result = new String[this.propertyMap.size()];
			int i = 0;
			for (Iterator iter = this.propertyMap.keySet().iterator(); iter.hasNext();) {
				result[(i++)] = ((String) iter.next());
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns the live map, so changes by the caller are written by the next save.
	 */
	public HashMap getProperties() {
		return this.propertyMap;
	}
}
