/*
 * Holds the fields that describe one module in one environment, as plain strings with getters and
 * setters and no validation; every field is null until it is set.
 */
package com.valnomex.esigna.desktop.gui.swing.modules;

/**
 * Datos de un módulo instalado en un entorno, tal como los muestran la lista y la ficha de módulos.
 */
public class ModuleBean {

	/**
	 * ModulesDialog's table shows the module name, action, version and this URL; the remaining
	 * fields do not appear as columns there.
	 */
	private String environmentUrl;
	private String environmentId;
	private String moduleName;
	private String action;
	private String groupId;
	private String artifactId;
	private String version;
	/**
	 * The hash is kept as given; this class neither computes nor compares it.
	 */
	private String hash;
	private String path;
	/**
	 * Date and size are stored as text exactly as set; nothing here parses, formats or checks
	 * them.
	 */
	private String modifiedDate;
	private String size;

	public String getEnvironmentUrl() {
		return environmentUrl;
	}

	public void setEnvironmentUrl(String environmentUrl) {
		this.environmentUrl = environmentUrl;
	}

	public String getEnvironmentId() {
		return environmentId;
	}

	public void setEnvironmentId(String environmentId) {
		this.environmentId = environmentId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public void setArtifactId(String artifactId) {
		this.artifactId = artifactId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
