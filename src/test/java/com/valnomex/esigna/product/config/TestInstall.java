package com.valnomex.esigna.product.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * One installation of the product for the tests: the shipped conf folder copied into an install folder, and a
 * home folder of its own, both set while Config is first loaded (it reads them then, and only then).
 */
public final class TestInstall {

	public static final Path HOME;

	public static final Path INSTALL;

	static {
		try {
			HOME = Files.createTempDirectory("esigna-home");
			INSTALL = Files.createTempDirectory("esigna-install");
			Path conf = Files.createDirectory(INSTALL.resolve("conf"));
			try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("008_esigna", "conf"))) {
				for (Path f : files) {
					Files.copy(f, conf.resolve(f.getFileName()));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String home = System.getProperty("user.home");
		String dir = System.getProperty("user.dir");
		if (System.getProperty("pname") == null) {
			System.setProperty("pname", "viewersp");
		}
		if (System.getProperty("marca") == null) {
			System.setProperty("marca", "esigna");
		}
		System.setProperty("user.home", HOME.toString());
		System.setProperty("user.dir", INSTALL.toString());
		try {
			Config.getConfPath();
		} finally {
			System.setProperty("user.home", home);
			System.setProperty("user.dir", dir);
		}
	}

	private TestInstall() {
	}

	/** The user's conf folder (~/.esigna/&lt;pname&gt;/conf). */
	public static File userConf() {
		return new File(Config.getConfPath());
	}
}
