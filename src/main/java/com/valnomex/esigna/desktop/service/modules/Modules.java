package com.valnomex.esigna.desktop.service.modules;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element name="Version" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="EnableUpdate" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/&gt;
 *         &lt;element name="ForceUpdate" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/&gt;
 *         &lt;element name="EnvironmentUrl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="DesktopInstaller" type="{http://www.w3.org/2001/XMLSchema}anyType" maxOccurs="unbounded"/&gt;
 *         &lt;element name="Module" type="{http://www.w3.org/2001/XMLSchema}anyType" maxOccurs="unbounded" minOccurs="0"/&gt;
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
    "version",
    "enableUpdate",
    "forceUpdate",
    "environmentUrl",
    "desktopInstaller",
    "module"
})
@XmlRootElement(name = "Modules")
public class Modules {

    // Version is required, but it is still null on a new object or when it is missing and no
    // schema validation is enabled.
    @XmlElement(name = "Version", required = true)
    protected String version;
    // The schema default is true, but the field is a primitive with no initializer. A new object,
    // or a document without EnableUpdate, gives false, and the default applies only to an empty
    // element.
    @XmlElement(name = "EnableUpdate", defaultValue = "true")
    protected boolean enableUpdate;
    // The primitive defaults to false whether the element is absent or the object is newly
    // created.
    @XmlElement(name = "ForceUpdate", defaultValue = "false")
    protected boolean forceUpdate;
    // EnvironmentUrl is optional and may be null.
    @XmlElement(name = "EnvironmentUrl")
    protected String environmentUrl;
    // The schema expects at least one DesktopInstaller, but nothing here enforces it. The list can
    // be empty after unmarshalling without validation.
    @XmlElement(name = "DesktopInstaller", required = true)
    protected List<DesktopInstaller> desktopInstaller;
    // Module elements are optional. The list is null until the getter or unmarshalling creates it.
    @XmlElement(name = "Module")
    protected List<Module> module;

    /**
     * Obtiene el valor de la propiedad version.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * Define el valor de la propiedad version.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Obtiene el valor de la propiedad enableUpdate.
     *
     */
    public boolean isEnableUpdate() {
        return enableUpdate;
    }

    /**
     * Define el valor de la propiedad enableUpdate.
     *
     */
    public void setEnableUpdate(boolean value) {
        this.enableUpdate = value;
    }

    /**
     * Obtiene el valor de la propiedad forceUpdate.
     *
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Define el valor de la propiedad forceUpdate.
     *
     */
    public void setForceUpdate(boolean value) {
        this.forceUpdate = value;
    }

    /**
     * Obtiene el valor de la propiedad environmentUrl.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnvironmentUrl() {
        return environmentUrl;
    }

    /**
     * Define el valor de la propiedad environmentUrl.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnvironmentUrl(String value) {
        this.environmentUrl = value;
    }

    /**
     * Gets the value of the desktopInstaller property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the desktopInstaller property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDesktopInstaller().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DesktopInstaller }
     *
     *
     */
    public List<DesktopInstaller> getDesktopInstaller() {
        // Lazy creation keeps the getter from returning null. Callers should check for an empty
        // list rather than null.
        if (desktopInstaller == null) {
            desktopInstaller = new ArrayList<DesktopInstaller>();
        }
        return this.desktopInstaller;
    }

    /**
     * Gets the value of the module property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the module property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModule().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Module }
     *
     *
     */
    public List<Module> getModule() {
        // Never returns null. An empty list marshals to no Module elements.
        if (module == null) {
            module = new ArrayList<Module>();
        }
        return this.module;
    }

}
