/*
 * Checks whether a newer build of an application exists by sending its id, version and operating
 * system details to a DesktopClient, and keeps the returned download path for getNewVersion. The
 * remote query runs only on the isLatestVersion call that creates the client. Later calls skip it
 * and return true, while the stored URL stays as it was.
 */
package com.valnomex.esigna.desktop.application.update;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.SystemToolbox;
import com.valnomex.esigna.desktop.service.client.DesktopClient;
import com.valnomex.esigna.update.UpdateInt;

import java.net.URL;

/**
 * Clase que será llamada para comprobar las actualizaciones
 * que hay disponibles
 */
public class DesktopUpdateManager implements UpdateInt {	
		
	private String version;
	private String applicationId;
	private DesktopClient desktopClient;
	private String baseURL;
	
	private URL endpoint;
	/**
	 * Null until a query returns a non-empty path; after that it holds baseURL, a slash and that
	 * path.
	 */
	private String downloadURL;
	
	private static final LogToolbox log = LogToolbox.createLogInstance(DesktopUpdateManager.class.getName());
	
	public DesktopUpdateManager(String applicationId, String version, String baseURL, URL endpoint)  {
		this.version		= version;
		this.applicationId  = applicationId;
		this.baseURL = baseURL;
		this.endpoint = endpoint;
		
	}
	
	public void setApplication(String applicationID) {
		this.applicationId = applicationID;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public Boolean isLatestVersion() throws Exception {
		// Defaults to true, so a failed query or an empty answer reports the current version as
		// the latest.
		boolean isLatestVersion = true;
		try {
			if (this.desktopClient == null) {
				this.desktopClient = new DesktopClient(endpoint);
				String osName = SystemToolbox.os;
				String osDistribution = SystemToolbox.osDistroName;
				String osVersion = SystemToolbox.osVersion;
				
				
				this.downloadURL = desktopClient.checkUpdateApplication(applicationId, version, osName, osDistribution, osVersion);
				if (this.downloadURL != null && !this.downloadURL.isEmpty()) {
					isLatestVersion = false;
					// For example, a base of B and an answer of p/app give B/p/app.
					this.downloadURL= baseURL+"/"+this.downloadURL;
				}
				
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al comprobar version", ex);
		}
		return isLatestVersion;
	}
	
	@Override
	public String getNewVersion() throws Exception  {
		return downloadURL;
	}

}
