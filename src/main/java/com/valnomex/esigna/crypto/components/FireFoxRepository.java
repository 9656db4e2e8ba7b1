package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.crypto.components.firefox.NSSExternalModule;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Firefox certificate store (NSS) of the user's default profile, opened through SunPKCS11's
 * NSS mode. The configuration string names the NSS library folder.
 */
public class FireFoxRepository {

	private final String nssLibraryDirectory;
	private String providerName;

	public FireFoxRepository(String nssLibraryDirectory) {
		this.nssLibraryDirectory = nssLibraryDirectory;
	}

	/**
	 * Opens the profile's store; with {@code nssExternal} (the external module's library and name)
	 * the key store of that module, which holds the keys of a smart card added to Firefox.
	 */
	public KeyStore initFirefoxKeyStore(String password, String[] nssExternal) throws Exception {
		String profile = getNSSProfilePath();
		if (profile == null) {
			throw new IllegalStateException("No se ha encontrado el perfil de Firefox");
		}
		StringBuilder config = new StringBuilder("--name=NSS\nnssSecmodDirectory=\"sql:" + profile + "\"\n");
		if (nssLibraryDirectory != null) {
			config.append("nssLibraryDirectory=\"").append(nssLibraryDirectory).append("\"\n");
		}
		config.append("nssModule=keystore\n");
		if (nssExternal != null && nssExternal.length > 0) {
			config = new StringBuilder("--name=NSSExternal\nlibrary=" + nssExternal[0] + "\n");
		}
		Provider p = Security.getProvider("SunPKCS11").configure(config.toString());
		Security.addProvider(p);
		providerName = p.getName();
		KeyStore ks = KeyStore.getInstance("PKCS11", p);
		ks.load(null, password == null ? null : password.toCharArray());
		return ks;
	}

	public String getProviderName() {
		return providerName;
	}

	/** The folder of the default Firefox profile, or null when there is none. */
	public static String getNSSProfilePath() throws Exception {
		File base = System.getProperty("os.name", "").toLowerCase().startsWith("windows")
				? new File(System.getenv("APPDATA"), "Mozilla/Firefox")
				: new File(System.getProperty("user.home"), ".mozilla/firefox");
		File ini = new File(base, "profiles.ini");
		if (!ini.isFile()) {
			return null;
		}
		String path = null;
		boolean relative = true;
		boolean isDefault = false;
		String secPath = null;
		boolean secRelative = true;
		boolean secDefault = false;
		List<String> lines = new ArrayList<String>(Files.readAllLines(ini.toPath()));
		lines.add("[");
		for (String line : lines) {
			if (line.startsWith("[")) {
				if (secPath != null && (path == null || (secDefault && !isDefault))) {
					path = secPath;
					relative = secRelative;
					isDefault = secDefault;
				}
				secPath = null;
				secRelative = true;
				secDefault = false;
			} else if (line.startsWith("Path=")) {
				secPath = line.substring(5);
			} else if (line.startsWith("IsRelative=0")) {
				secRelative = false;
			} else if (line.trim().equals("Default=1")) {
				secDefault = true;
			}
		}
		return path == null ? null : (relative ? new File(base, path) : new File(path)).getAbsolutePath();
	}

	/** Whether the profile holds an NSS database. */
	public static Boolean isStoreInitialized(String profilePath) {
		return profilePath != null && (new File(profilePath, "cert9.db").isFile() || new File(profilePath, "cert8.db").isFile());
	}

	/** The external PKCS#11 modules registered in the profile (its pkcs11.txt). */
	public static List<NSSExternalModule> recoverNSSExternalTokenList() throws Exception {
		List<NSSExternalModule> modules = new ArrayList<NSSExternalModule>();
		String profile = getNSSProfilePath();
		File list = profile == null ? null : new File(profile, "pkcs11.txt");
		if (list == null || !list.isFile()) {
			return modules;
		}
		Pattern lib = Pattern.compile("library=(.+)");
		Pattern name = Pattern.compile("name=\"?([^\"]+)\"?");
		String currentLib = null;
		for (String line : Files.readAllLines(list.toPath())) {
			Matcher m = lib.matcher(line);
			if (m.matches()) {
				currentLib = m.group(1).trim();
			}
			m = name.matcher(line);
			if (m.matches() && currentLib != null && !currentLib.isEmpty()) {
				modules.add(new NSSExternalModule(currentLib, m.group(1), modules.size()));
				currentLib = null;
			}
		}
		return modules;
	}

	/** Index of the external module of that description, or -1. */
	public static int checkNSSExternalToken(String tokenName) throws Exception {
		for (NSSExternalModule m : recoverNSSExternalTokenList()) {
			if (m.getDescription().equals(tokenName)) {
				return m.index;
			}
		}
		return -1;
	}
}
