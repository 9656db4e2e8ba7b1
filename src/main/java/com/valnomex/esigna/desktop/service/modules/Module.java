package com.valnomex.esigna.desktop.service.modules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2001.xmlschema.Adapter1;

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
 *         &lt;element name="GroupId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="ArtifactId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="Version" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="CheckSum" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="CheckSumDate" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/&gt;
 *         &lt;element name="DeleteConfig" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/&gt;
 *         &lt;element name="ModuleData" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/&gt;
 *         &lt;element name="ModulePath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="ModuleDescription" type="{http://www.w3.org/2001/XMLSchema}anyType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="ModuleDependency" type="{http://www.w3.org/2001/XMLSchema}anyType" maxOccurs="unbounded" minOccurs="0"/&gt;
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
    "groupId",
    "artifactId",
    "version",
    "type",
    "checkSum",
    "checkSumDate",
    "deleteConfig",
    "moduleData",
    "modulePath",
    "moduleDescription",
    "moduleDependency"
})
@XmlRootElement(name = "Module")
public class Module {

    // GroupId, ArtifactId, Version and Type are the required coordinates of the module. A missing
    // element still unmarshals to null unless schema validation is enabled.
    @XmlElement(name = "GroupId", required = true)
    protected String groupId;
    @XmlElement(name = "ArtifactId", required = true)
    protected String artifactId;
    @XmlElement(name = "Version", required = true)
    protected String version;
    @XmlElement(name = "Type", required = true)
    protected String type;
    // CheckSum and CheckSumDate are optional, so either may be null independently of the other.
    @XmlElement(name = "CheckSum")
    protected String checkSum;
    // The XML side is an xsd:date string. Adapter1 converts between that string and the Calendar,
    // and type = String.class tells the binding which side the adapter produces.
    @XmlElement(name = "CheckSumDate", type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "date")
    protected Calendar checkSumDate;
    // The primitive defaults to false both when the element is absent and on a new object.
    @XmlElement(name = "DeleteConfig", defaultValue = "false")
    protected boolean deleteConfig;
    // A byte array maps to base64Binary, so the module content is written as base64 text and held
    // whole in memory. It is null when ModuleData is absent.
    @XmlElement(name = "ModuleData")
    protected byte[] moduleData;
    // ModulePath is optional and may be null, for example when the content comes inline in
    // ModuleData.
    @XmlElement(name = "ModulePath")
    protected String modulePath;
    // The list stays null until unmarshalling fills it or the getter creates it. Access it only
    // through getModuleDescription.
    @XmlElement(name = "ModuleDescription")
    protected List<ModuleDescription> moduleDescription;
    // Same lazy rule as moduleDescription. There is no setter, so changes go through the live
    // list.
    @XmlElement(name = "ModuleDependency")
    protected List<ModuleDependency> moduleDependency;

    /**
     * Obtiene el valor de la propiedad groupId.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Define el valor de la propiedad groupId.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setGroupId(String value) {
        this.groupId = value;
    }

    /**
     * Obtiene el valor de la propiedad artifactId.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getArtifactId() {
        return artifactId;
    }

    /**
     * Define el valor de la propiedad artifactId.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setArtifactId(String value) {
        this.artifactId = value;
    }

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
     * Obtiene el valor de la propiedad type.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Define el valor de la propiedad type.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Obtiene el valor de la propiedad checkSum.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCheckSum() {
        return checkSum;
    }

    /**
     * Define el valor de la propiedad checkSum.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCheckSum(String value) {
        this.checkSum = value;
    }

    /**
     * Obtiene el valor de la propiedad checkSumDate.
     *
     * @return
     *     possible object is
     *     {@link Calendar }
     *
     */
    public Calendar getCheckSumDate() {
        // The stored Calendar is returned as is, so changing it changes this object's date.
        return checkSumDate;
    }

    /**
     * Define el valor de la propiedad checkSumDate.
     *
     * @param value
     *     allowed object is
     *     {@link Calendar }
     *
     */
    public void setCheckSumDate(Calendar value) {
        this.checkSumDate = value;
    }

    /**
     * Obtiene el valor de la propiedad deleteConfig.
     *
     */
    public boolean isDeleteConfig() {
        return deleteConfig;
    }

    /**
     * Define el valor de la propiedad deleteConfig.
     *
     */
    public void setDeleteConfig(boolean value) {
        this.deleteConfig = value;
    }

    /**
     * Obtiene el valor de la propiedad moduleData.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getModuleData() {
        // The internal array is returned, not a copy. Writing into it changes the module data held
        // here.
        return moduleData;
    }

    /**
     * Define el valor de la propiedad moduleData.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setModuleData(byte[] value) {
        // The array reference is stored as given, so later changes by the caller show up here.
        this.moduleData = value;
    }

    /**
     * Obtiene el valor de la propiedad modulePath.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getModulePath() {
        return modulePath;
    }

    /**
     * Define el valor de la propiedad modulePath.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setModulePath(String value) {
        this.modulePath = value;
    }

    /**
     * Gets the value of the moduleDescription property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the moduleDescription property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModuleDescription().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ModuleDescription }
     *
     *
     */
    public List<ModuleDescription> getModuleDescription() {
        // Lazy creation means the getter never returns null. An empty list marshals to no
        // ModuleDescription elements at all.
        if (moduleDescription == null) {
            moduleDescription = new ArrayList<ModuleDescription>();
        }
        return this.moduleDescription;
    }

    /**
     * Gets the value of the moduleDependency property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the moduleDependency property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModuleDependency().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ModuleDependency }
     *
     *
     */
    public List<ModuleDependency> getModuleDependency() {
        // Never returns null. Items added to the returned list are marshalled with the module.
        if (moduleDependency == null) {
            moduleDependency = new ArrayList<ModuleDependency>();
        }
        return this.moduleDependency;
    }

}
