package com.valnomex.esigna.product.config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * One installation of the product for the tests: the shipped conf folder copied into an install folder, and a
 * home folder of its own. Config lays its folders out from user.home, pname and user.dir once, when it is
 * loaded (possibly by another part's test); here the same layout is given to it from these two folders.
 */
public final class TestInstall {

	public static final Path HOME;

	public static final Path INSTALL;

	static {
		if (System.getProperty("pname") == null) {
			System.setProperty("pname", "viewersp");
		}
		if (System.getProperty("marca") == null) {
			System.setProperty("marca", "esigna");
		}
		try {
			HOME = Files.createTempDirectory("esigna-home");
			INSTALL = Files.createTempDirectory("esigna-install");
			Path conf = Files.createDirectory(INSTALL.resolve("conf"));
			try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("008_esigna", "conf"))) {
				for (Path f : files) {
					Files.copy(f, conf.resolve(f.getFileName()));
				}
			}
			String app = HOME.resolve(".esigna").resolve(System.getProperty("pname").toLowerCase()).toString();
			String[][] layout = { { "homePath", HOME.toString() }, { "initAppDir", app }, { "confPath", app + "/conf" },
					{ "viewPath", app + "/viewer" }, { "tmpPath", app + "/tmp" }, { "logPath", app + "/log" },
					{ "resourcesPath", app + "/resources" }, { "uninstallPath", app + "/Uninstaller" },
					{ "modulesPath", app + "/modules" }, { "issueReportPath", app + "/issuereport" },
					{ "userDir", INSTALL.toString() }, { "confInstallPath", INSTALL + "/conf" },
					{ "logInstallPath", INSTALL + "/log" }, { "resourcesInstallPath", INSTALL + "/resources" },
					{ "uninstallInstallPath", INSTALL + "/Uninstaller" }, { "modulesInstallPath", INSTALL + "/modules" },
					{ "appPropertiesPath", app + "/conf/esigna.properties" }, { "signaPropertiesPath", app + "/conf/Signa.properties" },
					{ "distributorPath", app + "/conf/distributor.properties" } };
			for (String[] path : layout) {
				Field f = Config.class.getDeclaredField(path[0]);
				f.setAccessible(true);
				f.set(null, path[1]);
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private TestInstall() {
	}

	/** The user's conf folder (~/.esigna/&lt;pname&gt;/conf). */
	public static File userConf() {
		return new File(Config.getConfPath());
	}
}
