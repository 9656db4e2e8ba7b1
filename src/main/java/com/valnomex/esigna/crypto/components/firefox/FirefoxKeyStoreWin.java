/*
 * Finds Firefox folders on Windows from environment variables: the profile root under APPDATA and
 * the install folder under ProgramFiles. Each lookup logs an error and returns null when its
 * folder is not found.
 */
package com.valnomex.esigna.crypto.components.firefox;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.util.Map;

/**
 * OS dependent implementation for WINDOWS
 *
 */
public class FirefoxKeyStoreWin implements FirefoxKeyStoreInt
{

	public static final String FIREFOX_HOME_FOLDER = "Mozilla Firefox";
	public static final String FIREFOX_APP_NAME = "Firefox";
	private static final LogToolbox logger = LogToolbox.createLogInstance(FirefoxKeyStoreWin.class.getName());

	@Override
	public String getFirefoxProfileFolder()
	{
		String firefoxHomeFolder = null;
		try
		{
			String userHome = System.getProperty("user.home");
			String appData;
			if ((appData = System.getenv("APPDATA")) != null)
			{
				File f;
				// Returns the absolute path of the Mozilla\Firefox folder under APPDATA, for
				// example ...\Roaming\Mozilla\Firefox, only if it exists on disk.
				if ((f = new File(appData + "\\Mozilla\\Firefox\\")).exists())
				{
					firefoxHomeFolder = f.getAbsolutePath();
				}
				else
				{
					logger.error("Error on recover firefox home folder");
				}
			}
			else
			{
				logger.error("Error on recover appData folder");
			}
		}
		catch (Exception ex)
		{
			logger.errorWithTrace("Error on recover firefox home folder", ex);
		}
		return firefoxHomeFolder;
	}

	@Override
	public String getNSSLibraryPath()
	{
		String nssLibPath = null;
		String appsPath;
		if ((appsPath = System.getenv("ProgramFiles")) != null && !appsPath.isEmpty())
		{
			File apps = new File(appsPath);

			for (String fileName : apps.list())
			{
				// Names compare case-insensitively, so "mozilla firefox" also matches; the first
				// match wins, and the result ends with a backslash.
				if (fileName.toLowerCase().equals(FIREFOX_HOME_FOLDER.toLowerCase()))
				{
					nssLibPath = appsPath + "\\" + fileName + "\\";
					break;
				}
			}
		}
		else
		{
			logger.error("Error windows application folder not found");
		}
		return nssLibPath;
	}

	@Override
	public Map<String, NSSExternalModule> getNSSExternalTokenMap()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
