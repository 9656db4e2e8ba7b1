/*
 * Finishes IzPack packs after they are copied, acting on each pack by its name. beforePacks stores
 * the install data and progress handler, reads the portable flag and folder, picks a message
 * bundle from the installer's ISO3 language and logs every install variable. afterPack keeps the
 * chosen language's variant of the conf properties, manual and license, expands tar.gz archives in
 * the jre pack (turning Pack200 entries into jars) and records files with the uninstaller.
 * afterPacks stores the registry-file and jre paths as uninstaller data and writes the log report.
 * beforePacks must run first, since every later call reads the fields it sets.
 */
package com.valnomex.esigna.desktop.utils.libraries;

import com.izforge.izpack.Pack;
import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.UninstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.jar.JarOutputStream;
import org.apache.commons.compress.java.util.jar.Pack200;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import java.util.zip.GZIPInputStream;

public class IzpackUnpackerInstallerListener extends SimpleInstallerListener
{
	/**
	 * Pack name checked in afterPack; also the name of the configuration subfolder under the
	 * install folder.
	 */
	private static final String CONF_PACK = "conf";

	private static final String ROOT_PACK = "root";

	/**
	 * Pack name checked in afterPack and the subfolder that holds the runtime archives;
	 * addUninstallJrePath also appends it to the install path.
	 */
	private static final String JRE_PACK = "jre";

	private static final String LICENSE_FILE = "license";

	/**
	 * ISO3 codes compared with localeISO3; each is also the suffix that marks a language variant,
	 * as in esigna_spa.properties.
	 */
	private static final String SPANISH_ISO3_LOCALE = "spa";

	private static final String ENGLISH_ISO3_LOCALE = "eng";

	private static final String VALENCIA_ISO3_LOCALE = "cat";

	private static final String UNINSTALL_FOLDER = "Uninstaller";

	private static final String UNINSTALL_REG_KEY_FILE = "uninstall.reg";

	/**
	 * Keys under which afterPacks hands paths to the uninstaller through
	 * UninstallData.addAdditionalData.
	 */
	private static final String UNINSTALL_REG_PATH_VARIABLE = "regPath";

	private static final String UNINSTALL_JRE_VARIABLE = "jrePath";

	/**
	 * Names of the install variables read in beforePacks for portable mode.
	 */
	private static final String PORTABLE_VARIABLE = "portable";

	private static final String PORTABLE_FOLDER_VARIABLE = "portable.folder";

	/**
	 * afterPack skips the lib pack's ylib.jar step when the application name equals this.
	 */
	private static final String VIEWER_PNAME = "Viewer";

	private AutomatedInstallData _installdata = null;

	private AbstractUIProgressHandler _handler = null;

	/**
	 * Set in unTar from the tar stream's record size and passed to the handler as the substep
	 * total.
	 */
	private int _packNumber = 0;

	private static Log _log = Log.getInstance();

	/**
	 * Static, so one bundle is shared by all instances; beforePacks sets it and unTar reads the
	 * progress label from it.
	 */
	private static ResourceBundle _bundle = null;

	/**
	 * Stays false when the portable variable is absent or empty.
	 */
	private boolean isPortable = false;

	/**
	 * Appended to the install path in afterPack and afterPacks when isPortable is true.
	 */
	private String portableFolder;

	@Override
	public void beforePacks(AutomatedInstallData idata, Integer npacks, AbstractUIProgressHandler handler)
			throws Exception
	{
		// ------------------------
		// Inicializamos los datos
		// ------------------------
		super.beforePacks(idata, npacks, handler);
		_installdata = idata;
		_handler = handler;

		String sportable = _installdata.getVariable(PORTABLE_VARIABLE);

		// Boolean.valueOf gives true only for "true" in any letter case, so a value such as "yes"
		// leaves portable mode off.
		if (sportable != null && !sportable.equals("")) isPortable = Boolean.valueOf(sportable);

		portableFolder = _installdata.getVariable(PORTABLE_FOLDER_VARIABLE);

		// Detectamos el idioma de la instalación
		if (_installdata.localeISO3.equals(SPANISH_ISO3_LOCALE))
		{
			_bundle = ResourceBundle.getBundle("InstallerMessages", new Locale("es", "ES"));
		}
		else if (_installdata.localeISO3.equals(ENGLISH_ISO3_LOCALE))
		{
			_bundle = ResourceBundle.getBundle("InstallerMessages", Locale.US);
		}
		else if (_installdata.localeISO3.equals(VALENCIA_ISO3_LOCALE))
		{
			_bundle = ResourceBundle.getBundle("InstallerMessages", new Locale("ca", "ES"));
		}
		else
		{
			// Any language other than the three codes above falls back to the Spanish bundle.
			_bundle = ResourceBundle.getBundle("InstallerMessages", new Locale("es", "ES"));
		}

		_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Inicializamos la configuración de los paquetes." });

		// Logs each install variable as its own message, before any pack is processed.
		recoverInstallerProperties();
	}

	@Override
	public void afterPack(Pack pack, Integer i, AbstractUIProgressHandler handler) throws Exception
	{

		super.afterPack(pack, i, handler);

		// installDir always ends with a separator; for install path /opt/app and portable folder p
		// it becomes /opt/app/p/, so confdir is /opt/app/p/conf/.
		String installDir = _installdata.getInstallPath().concat(File.separator);

		if (isPortable)
		{
			installDir = installDir.concat(portableFolder).concat(File.separator);
		}

		String confdir = installDir.concat(CONF_PACK).concat(File.separator);
		// Files of the root pack sit directly in the install folder.
		String rootDir = installDir;
		String jreDir = installDir.concat(JRE_PACK).concat(File.separator);

		String appName = null;
		File[] fileList = null;

		// Vamos localizando el paquete a tratar para realizar el tratamiento en
		// sus fuentes de datos

		try
		{

			// Comprobar si ha terminado el paquete conf.
			if (pack.name != null && !pack.name.equals("") && pack.name.equals(CONF_PACK))
			{
				_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuramos pack : " + CONF_PACK });

				// Deletes the two other language variants and renames the chosen one to
				// esigna.properties; delete and renameTo report failure only through return values
				// that are not read, so a missing variant does not stop the install, and an
				// unlisted language leaves all three files untouched.
				if (_installdata.localeISO3.equals(SPANISH_ISO3_LOCALE))
				{
					_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración esigna.properties Castellano." });
					new File(confdir.concat("esigna_" + VALENCIA_ISO3_LOCALE + ".properties")).delete();
					new File(confdir.concat("esigna_" + ENGLISH_ISO3_LOCALE + ".properties")).delete();
					new File(confdir.concat("esigna_" + SPANISH_ISO3_LOCALE + ".properties"))
							.renameTo(new File(confdir.concat("esigna.properties")));
				}
				else if (_installdata.localeISO3.equals(ENGLISH_ISO3_LOCALE))
				{
					_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración esigna.properties Inglés." });
					new File(confdir.concat("esigna_" + VALENCIA_ISO3_LOCALE + ".properties")).delete();
					new File(confdir.concat("esigna_" + SPANISH_ISO3_LOCALE + ".properties")).delete();
					new File(confdir.concat("esigna_" + ENGLISH_ISO3_LOCALE + ".properties"))
							.renameTo(new File(confdir.concat("esigna.properties")));
				}
				else if (_installdata.localeISO3.equals(VALENCIA_ISO3_LOCALE))
				{
					_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración esigna.properties Valenciano." });
					new File(confdir.concat("esigna_" + ENGLISH_ISO3_LOCALE + ".properties")).delete();
					new File(confdir.concat("esigna_" + SPANISH_ISO3_LOCALE + ".properties")).delete();
					new File(confdir.concat("esigna_" + VALENCIA_ISO3_LOCALE + ".properties"))
							.renameTo(new File(confdir.concat("esigna.properties")));
				}
				else
				{
					_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Idioma no contemplado." });
				}
				_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración del paquete " + CONF_PACK
						+ " finalizada." });
			}
			else if (pack.name != null && !pack.name.equals("") && pack.name.equals(ROOT_PACK)) // Comprobar
																								// si
																								// ha
																								// terminado
																								// el
																								// paquete
																								// root
			{
				_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuramos pack : " + ROOT_PACK });
				// aplicación y idioma
				appName = _installdata.getVariables().getProperty("APP_NAME");

				// With APP_NAME empty or unset the root pack is left as copied; with an unlisted
				// language no branch below matches either.
				if (appName != null && !appName.equals(""))
				{
					if (_installdata.localeISO3.equals(SPANISH_ISO3_LOCALE))
					{
						_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración manual Castellano." });
						// borramos idiomas
						new File(rootDir.concat(appName.concat("_" + VALENCIA_ISO3_LOCALE + ".pdf"))).delete();
						new File(rootDir.concat(appName.concat("_" + ENGLISH_ISO3_LOCALE + ".pdf"))).delete();
						// Example: APP_NAME "Viewer" with Spanish keeps Viewer_spa.pdf as
						// Viewer.pdf and license_spa.txt as license.txt.
						new File(rootDir.concat(appName.concat("_" + SPANISH_ISO3_LOCALE + ".pdf")))
								.renameTo(new File(rootDir.concat(appName.concat(".pdf"))));
						_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración Licencia Castellano." });
						new File(rootDir.concat(LICENSE_FILE.concat("_" + VALENCIA_ISO3_LOCALE + ".txt"))).delete();
						new File(rootDir.concat(LICENSE_FILE.concat("_" + ENGLISH_ISO3_LOCALE + ".txt"))).delete();
						new File(rootDir.concat(LICENSE_FILE.concat("_" + SPANISH_ISO3_LOCALE + ".txt")))
								.renameTo(new File(rootDir.concat(LICENSE_FILE.concat(".txt"))));
					}
					else if (_installdata.localeISO3.equals(ENGLISH_ISO3_LOCALE))
					{
						_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración manual Inglés." });
						// borramos idiomas
						new File(rootDir.concat(appName.concat("_" + VALENCIA_ISO3_LOCALE + ".pdf"))).delete();
						new File(rootDir.concat(appName.concat("_" + SPANISH_ISO3_LOCALE + ".pdf"))).delete();
						new File(rootDir.concat(appName.concat("_" + ENGLISH_ISO3_LOCALE + ".pdf")))
								.renameTo(new File(rootDir.concat(appName.concat(".pdf"))));
						_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración Licencia Inglés." });
						new File(rootDir.concat(LICENSE_FILE.concat("_" + VALENCIA_ISO3_LOCALE + ".txt"))).delete();
						new File(rootDir.concat(LICENSE_FILE.concat("_" + SPANISH_ISO3_LOCALE + ".txt"))).delete();
						new File(rootDir.concat(LICENSE_FILE.concat("_" + ENGLISH_ISO3_LOCALE + ".txt")))
								.renameTo(new File(rootDir.concat(LICENSE_FILE.concat(".txt"))));
					}
					else if (_installdata.localeISO3.equals(VALENCIA_ISO3_LOCALE))
					{
						_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración manual Valenciano." });
						// borramos idiomas
						new File(rootDir.concat(appName.concat("_" + ENGLISH_ISO3_LOCALE + ".pdf"))).delete();
						new File(rootDir.concat(appName.concat("_" + SPANISH_ISO3_LOCALE + ".pdf"))).delete();
						new File(rootDir.concat(appName.concat("_" + VALENCIA_ISO3_LOCALE + ".pdf")))
								.renameTo(new File(rootDir.concat(appName.concat(".pdf"))));
						_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración Licencia Valenciano." });
						new File(rootDir.concat(LICENSE_FILE.concat("_" + ENGLISH_ISO3_LOCALE + ".txt"))).delete();
						new File(rootDir.concat(LICENSE_FILE.concat("_" + SPANISH_ISO3_LOCALE + ".txt"))).delete();
						new File(rootDir.concat(LICENSE_FILE.concat("_" + VALENCIA_ISO3_LOCALE + ".txt")))
								.renameTo(new File(rootDir.concat(LICENSE_FILE.concat(".txt"))));

					}
				}
				_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración del paquete " + ROOT_PACK
						+ " finalizada." });

			} // Comprobar si ha terminado el paquete jre para deszipear los
			// ficheros jre.
			else if (pack.name != null && !pack.name.equals("") && pack.name.equals(JRE_PACK))
			{
				_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuramos pack : " + JRE_PACK });
				// Every file in the jre folder whose path ends in tar.gz is expanded into that
				// same folder, and the jre folder itself is then recorded for uninstall with the
				// true flag.
				fileList = new File(jreDir).listFiles();
				for (int file = 0; file < fileList.length; file++)
				{
					// Determinamos la extensión del fichero.
					if (fileList[file].getAbsolutePath().endsWith("tar.gz"))
					{
						_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Encontrado fichero a descomprimir : "
								+ fileList[file].getAbsolutePath() });
						unTar(fileList[file].getAbsolutePath(), fileList[file].getParentFile());
						UninstallData.getInstance().addFile(jreDir, true);
					}
				}
				_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Configuración del paquete " + JRE_PACK
						+ " finalizada." });
			}
			else if (pack.name != null && pack.name.equals("lib") && !_installdata.info.getAppName().equals(VIEWER_PNAME))
			{
				// Records lib/ylib.jar with addFile and the false flag, unlike the true flag used
				// for the unpacked runtime files.
				String ylibPath = rootDir + File.separator + "lib" + File.separator + "ylib.jar";
				_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "La ruta de excluison del Ylib es:" + ylibPath });
				// Registramos ylib.jar en el desinstalador.
				UninstallData.getInstance().addFile(ylibPath, false);
			}
		}
		catch (Throwable ex)
		{
			// Wraps any Throwable, Errors included, so it fits the declared Exception and reaches
			// the installer.
			throw new Exception(ex);
		}

	}

	@Override
	public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler) throws Exception
	{
		super.afterPacks(idata, handler);
		String installDir = null;
		String logPath = "";

		try
		{
			// Rebuilds the same install folder as afterPack, including the portable subfolder.
			installDir = _installdata.getInstallPath().concat(File.separator);

			if (isPortable)
			{
				installDir = installDir.concat(portableFolder).concat(File.separator);
				// Portable installs write the report to install.log in the portable folder; others
				// append the InstallerFrame.logfilePath variable to the install folder.
				logPath = installDir.concat("install.log");
			}
			else
			{
				logPath = installDir.concat(_installdata.getVariable("InstallerFrame.logfilePath"));
			}
			_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Finalizamos configuración de paquetes." });

			// The uninstaller data is added before writeReport so that the messages logged by
			// these two calls appear in the report.
			addUninstallRegPath(installDir);
			addUninstallJrePath(installDir);
			_log.writeReport(logPath);
		}
		catch (Exception Ex)
		{
			throw Ex;
		}
	}

	private void recoverInstallerProperties() throws Exception
	{

		String installerProperties = "";
		Set keys = _installdata.getVariables().keySet();
		Iterator it = keys.iterator();
		String property = "";
		while (it.hasNext())
		{
			property = (String) it.next();
			// The string is replaced, not accumulated, on each pass, so each variable is one
			// separate log entry.
			installerProperties = "propiedad : " + property + " value : " + _installdata.getVariables().getProperty(property) + "\r\n";
			_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { installerProperties });
		}
	}

	/**
	 * Guardamos el path de desistalación de la aplicación
	 */
	private void addUninstallRegPath(String installPath) throws Exception
	{
		String regPath = "";

		try
		{
			// installPath already ends with a separator, so the result is the install folder, then
			// Uninstaller, then uninstall.reg.
			regPath = installPath.concat(File.separator).concat(UNINSTALL_FOLDER).concat(File.separator).concat(UNINSTALL_REG_KEY_FILE);
			_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Añadimos variable de la ruta de desinstalación." });
			UninstallData.getInstance().addAdditionalData(UNINSTALL_REG_PATH_VARIABLE, regPath);
		}
		catch (Exception Ex)
		{
			// The error is only printed, so afterPacks still records the jre path and writes the
			// report.
			Ex.printStackTrace();
		}
	}

	/**
	 * Guardamos la ruta del jre para el desinstalador
	 */
	private void addUninstallJrePath(String installPath) throws Exception
	{
		String jrePath = "";

		try
		{
			// No trailing separator is added, so the stored value names the jre folder itself.
			jrePath = installPath.concat(File.separator).concat(JRE_PACK);
			_log.addCustomMessage("INFO-[IzpackUnpackerInstallerListener] {0} ", new String[] { "Añadimos variable de la ruta de desinstalación." });
			UninstallData.getInstance().addAdditionalData(UNINSTALL_JRE_VARIABLE, jrePath);
		}
		catch (Exception Ex)
		{
			Ex.printStackTrace();
		}
		finally
		{
			jrePath = null;
		}
	}

	private void unTar(String tarFileName, File dest) throws Throwable
	{
		TarInputStream tin = null;
		try
		{
			// mkdirs also creates any missing parent folders of the target.
			dest.mkdirs();
			tin = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(tarFileName))));
			TarEntry tarEntry = tin.getNextEntry();
			_packNumber = tin.getRecordSize();
			// The substep total comes from the record size, while progress below counts entries
			// from zero.
			_handler.setSubStepNo(_packNumber);
			FileOutputStream fout = null;
			File destPath = null;
			int substeps = 0;
			while (tarEntry != null)
			{
				// Determinamos el fichero y/o directorios a crear.
				destPath = new File(dest.getAbsolutePath().concat(File.separator) + tarEntry.getName());
				if (tarEntry.isDirectory())
				{
					destPath.mkdirs();
				}
				else
				{
					fout = new FileOutputStream(destPath);
					try
					{
						// The finally closes the output even when copying fails.
						tin.copyEntryContents(fout);
					}
					finally
					{
						fout.close();
					}

					// A .pack entry is converted right after it is written; unpackFile replaces it
					// with a jar.
					if (destPath.getAbsolutePath().endsWith(".pack"))
						// Paquete .pack.
						unpackFile(destPath);
				}

				// Label text comes from the bundle key packs.jre.unpacking, followed by the entry
				// name.
				_handler.progress(substeps, _bundle.getString("packs.jre.unpacking") + " " + tarEntry.getName());

				_log.addCustomMessage("DEBUG-[IzpackUnpackerInstallerListener] {0} ", new String[] { "untar : " + tarEntry.getName() });
				tarEntry = tin.getNextEntry();
				substeps++;

				// guardamos los ficheros del paquete en el desinstalador para
				// ir limpiando los ficheros desinstalados
				UninstallData.getInstance().addFile(destPath.getAbsolutePath(), true);
				fout = null;
				destPath = null;
			}
			tin.close();

			// Eliminamos el fichero .tar.gz
			new File(tarFileName).delete();
			_log.addCustomMessage("DEBUG-[IzpackUnpackerInstallerListener] Finalizando UNTAR {0} ", new String[] { "untar : " + tarFileName + " :" });
		}
		catch (Throwable ex)
		{
			// The failure is logged, then rethrown so afterPack wraps it for the installer.
			_log.addCustomError("DEBUG-[IzpackUnpackerInstallerListener] Throwable {0} ", new String[] { "untar : " + tarFileName + " :"
					+ ex.getMessage() }, ex);
			throw ex;
		}
		finally
		{
			// Also runs after a successful close, so the stream is closed a second time on that
			// path.
			if (tin != null)
				tin.close();
		}
	}

	/**
	 * Turns a Pack200 file into a jar beside it. The name is cut at the last ".pack": "rt.pack"
	 * and "rt.jar.pack" both give "rt.jar".
	 */
	private void unpackFile(File pack) throws Exception
	{
		Pack200.Unpacker unpacker = null;
		try
		{
			unpacker = Pack200.newUnpacker();
			String jar = pack.getPath();
			// The caller passes only paths ending in .pack, so lastIndexOf finds the suffix.
			jar = jar.substring(0, jar.lastIndexOf(".pack"));
			if (!jar.endsWith(".jar"))
				jar = jar.concat(".jar");

			JarOutputStream jaros = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jar)));
			try
			{
				// Call the unpacker
				unpacker.unpack(pack, jaros);
			}
			catch (Exception e)
			{
				// On failure the jar stream is closed before the error is rethrown; the pack file
				// is kept.
				jaros.close();
				throw e;
			}
			_log.addCustomMessage("DEBUG-[IzpackUnpackerInstallerListener] {0} ", new String[] { "unPackr : " + pack.getName() });
			// The jar is closed before the pack file is deleted and the jar is recorded for
			// uninstall.
			jaros.close();
			pack.delete();
			UninstallData.getInstance().addFile(jar, true);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			unpacker = null;
		}
	}
}
