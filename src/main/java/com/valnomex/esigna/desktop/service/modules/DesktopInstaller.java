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
 *         &lt;element name="OsName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="OsDistribution" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="OsVersion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="Default" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/&gt;
 *         &lt;element name="DesktopInstallerName" type="{http://www.w3.org/2001/XMLSchema}string" default="eSignaDesktop"/&gt;
 *         &lt;element name="DesktopInstallerExtension" type="{http://www.w3.org/2001/XMLSchema}string" default=".exe"/&gt;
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
    "osName",
    "osDistribution",
    "osVersion",
    "_default",
    "desktopInstallerName",
    "desktopInstallerExtension"
})
@XmlRootElement(name = "DesktopInstaller")
public class DesktopInstaller {

    // OsName is the only element without a default that the schema marks as required. It stays
    // null if absent and no schema validation is enabled.
    @XmlElement(name = "OsName", required = true)
    protected String osName;
    // OsDistribution and OsVersion are optional and may be null after unmarshalling.
    @XmlElement(name = "OsDistribution")
    protected String osDistribution;
    @XmlElement(name = "OsVersion")
    protected String osVersion;
    // The field is named _default because default is a Java keyword, and propOrder refers to this
    // field name, not to the XML name. When the element is absent, the primitive keeps false.
    @XmlElement(name = "Default", defaultValue = "false")
    protected boolean _default;
    // The default name is applied only to an element that is present but empty. An absent element,
    // or a newly created object, leaves this null, so callers cannot rely on the schema default.
    @XmlElement(name = "DesktopInstallerName", required = true, defaultValue = "eSignaDesktop")
    protected String desktopInstallerName;
    // Same rule as the installer name: ".exe" is used only for an empty element, and an absent one
    // gives null.
    @XmlElement(name = "DesktopInstallerExtension", required = true, defaultValue = ".exe")
    protected String desktopInstallerExtension;

    /**
     * Obtiene el valor de la propiedad osName.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOsName() {
        return osName;
    }

    /**
     * Define el valor de la propiedad osName.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOsName(String value) {
        this.osName = value;
    }

    /**
     * Obtiene el valor de la propiedad osDistribution.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOsDistribution() {
        return osDistribution;
    }

    /**
     * Define el valor de la propiedad osDistribution.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOsDistribution(String value) {
        this.osDistribution = value;
    }

    /**
     * Obtiene el valor de la propiedad osVersion.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Define el valor de la propiedad osVersion.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOsVersion(String value) {
        this.osVersion = value;
    }

    /**
     * Obtiene el valor de la propiedad default.
     *
     */
    public boolean isDefault() {
        return _default;
    }

    /**
     * Define el valor de la propiedad default.
     *
     */
    public void setDefault(boolean value) {
        this._default = value;
    }

    /**
     * Obtiene el valor de la propiedad desktopInstallerName.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDesktopInstallerName() {
        return desktopInstallerName;
    }

    /**
     * Define el valor de la propiedad desktopInstallerName.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDesktopInstallerName(String value) {
        this.desktopInstallerName = value;
    }

    /**
     * Obtiene el valor de la propiedad desktopInstallerExtension.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDesktopInstallerExtension() {
        return desktopInstallerExtension;
    }

    /**
     * Define el valor de la propiedad desktopInstallerExtension.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDesktopInstallerExtension(String value) {
        this.desktopInstallerExtension = value;
    }

}
