/*
 * Update-check contract: set the application and version, then ask for the latest status or the
 * new version.
 */
package com.valnomex.esigna.update;

public interface UpdateInt{

    void setApplication(String applicationID);

    void setVersion(String version);

    Boolean isLatestVersion()throws Exception;

    String getNewVersion() throws Exception;

}
