package com.valnomex.esigna.desktop.service.modules;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dependencia de un módulo: la ruta del jar (relativa a la carpeta de módulos) y el cargador de clases al que se
 * añade (el compartido del entorno, el de la aplicación o, si ninguno, el del propio módulo).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "moduleDependencyPath",
    "addToSharedClassLoader",
    "addToApplicationClassLoader"
})
@XmlRootElement(name = "ModuleDependency")
public class ModuleDependency {

    @XmlElement(name = "ModuleDependencyPath", required = true)
    protected String moduleDependencyPath;

    @XmlElement(name = "AddToSharedClassLoader")
    protected Boolean addToSharedClassLoader;

    @XmlElement(name = "AddToApplicationClassLoader")
    protected Boolean addToApplicationClassLoader;

    public String getModuleDependencyPath() {
        return moduleDependencyPath;
    }

    public void setModuleDependencyPath(String value) {
        this.moduleDependencyPath = value;
    }

    public Boolean isAddToSharedClassLoader() {
        return addToSharedClassLoader;
    }

    public void setAddToSharedClassLoader(Boolean value) {
        this.addToSharedClassLoader = value;
    }

    public Boolean isAddToApplicationClassLoader() {
        return addToApplicationClassLoader;
    }

    public void setAddToApplicationClassLoader(Boolean value) {
        this.addToApplicationClassLoader = value;
    }

}
