package com.valnomex.esigna.desktop.service.modules;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 *
 * <p>Clase Java para anonymous complex type.
 *
 * <p>El siguiente fragmento de esquemas especifica el contenido que se espera que haya en esta clase.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="Action" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="ClassName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="AddParentClassLoader" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="NotifierClassName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="ConfigurationTab" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "action",
    "className",
    "addParentClassLoader",
    "notifierClassName",
    "configurationTab"
})
@XmlRootElement(name = "ModuleDescription")
public class ModuleDescription {

	// Name, Action and ClassName are required. A missing element still leaves the field null
	// unless schema validation is enabled.
	@XmlElement(name = "Name", required = true)
	protected String name;
	@XmlElement(name = "Action", required = true)
	protected String action;
	@XmlElement(name = "ClassName", required = true)
	protected String className;
	// There is no schema default, so a missing element and a new object both give false.
	@XmlElement(name = "AddParentClassLoader")
	protected boolean addParentClassLoader;
	// NotifierClassName is optional and is null when absent.
	@XmlElement(name = "NotifierClassName")
	protected String notifierClassName;
	// The nested tab is optional. Callers must handle null before reading its class name.
	@XmlElement(name = "ConfigurationTab")
	protected ConfigurationTab configurationTab;

	/**
	 * Obtiene el valor de la propiedad name.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getName() {
		return name;
	}

	/**
	 * Define el valor de la propiedad name.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Obtiene el valor de la propiedad action.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Define el valor de la propiedad action.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setAction(String value) {
		this.action = value;
	}

	/**
	 * Obtiene el valor de la propiedad className.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Define el valor de la propiedad className.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setClassName(String value) {
		this.className = value;
	}

	/**
	 * Obtiene el valor de la propiedad addParentClassLoader.
	 *
	 */
	public boolean isAddParentClassLoader() {
		return addParentClassLoader;
	}

	/**
	 * Define el valor de la propiedad addParentClassLoader.
	 *
	 */
	public void setAddParentClassLoader(boolean value) {
		this.addParentClassLoader = value;
	}

	/**
	 * Obtiene el valor de la propiedad notifierClassName.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getNotifierClassName() {
		return notifierClassName;
	}

	/**
	 * Define el valor de la propiedad notifierClassName.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setNotifierClassName(String value) {
		this.notifierClassName = value;
	}

	/**
	 * Obtiene el valor de la propiedad configurationTab.
	 *
	 * @return
	 *     possible object is
	 *     {@link ConfigurationTab }
	 *
	 */
	public ConfigurationTab getConfigurationTab() {
		// May return null when no ConfigurationTab element was present.
		return configurationTab;
	}

	/**
	 * Define el valor de la propiedad configurationTab.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link ConfigurationTab }
	 *
	 */
	public void setConfigurationTab(ConfigurationTab value) {
		this.configurationTab = value;
	}

}
