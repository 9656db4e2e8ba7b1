package com.valnomex.esigna.desktop.utils.libraries;

import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.izforge.izpack.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * Title: IzpackUninstall
 * </p>
 * 
 * <p>
 * Description: Clase que encuentra el directorio donde se encuentra nuestra instalaci&oacute;n de Uninstall e intenta lanzar un desinstalador y borrar el directorio de instalaci&oacute;n.
 * </p>
 * 
 */
public class IzpackUninstall
{
	// Definimos la constantes
	private static final String	SPANISH_ISO3_LOCALE	= "spa";
	private static final String	ENGLISH_ISO3_LOCALE	= "eng";
	private static final String	VALENCIA_ISO3_LOCALE= "cat";

	// Parámetros comunes
	private String _installPath; 						// Ruta de instalacion de nuestro programa. 
	private String _uninstallFolder;					// Ruta de desinstalacio
	private boolean _deleteFolder		= false;		// Flag de borrado
	private String _localeLanguage		= "spa";		// Idioma por defecto

	// Recursos
	private static Log _log 				= Log.getInstance();
	/**
	 * The bundle is static, so it is shared by every instance and set on each run.
	 */
	private static ResourceBundle _bundle 	= null; 		// Recursos del producto

	/**
	 * Lanza el desinstalador de instalaciones anteriores (Install4J e IzPack), espera unos segundos y borra el directorio de instalaci&oacute;n si procede.
	 * 
	 * @param handler AbstractUIProcessHandler handler del proceso de actualizaci&oacute;n.
	 * @param args String[] par&aacute;metros del usuario que pueden ser ruta de instalaci&oacute;n, carpeta a eliminar, eliminacion de directorio y tipo de idioma.
	 */
	public void run(AbstractUIProcessHandler handler, String[] args)
	{
		String command 		= ""; 	// Comando a ejecutar.
		
		try
		{
			_log.addCustomMessage("INFO-[IzpackUninstall] {0} ", new String[]
			    {"Comenzamos Desinstalador."});

			// Recuperamos parametros de instalación.
			_installPath = args[0];
			_uninstallFolder = args[1];
			// Only "true" in any letter case turns the delete flag on; any other text leaves it
			// false.
			_deleteFolder = Boolean.valueOf(args[2]);
			_localeLanguage = args[3];
			
			// Indicamos el idioma para la localización
			if (_localeLanguage.equals(SPANISH_ISO3_LOCALE))
			{
				_bundle = ResourceBundle.getBundle("InstallerMessages", new Locale("es", "ES"));
			}
			else
			{
				if (_localeLanguage.equals(ENGLISH_ISO3_LOCALE))
				{
					_bundle = ResourceBundle.getBundle("InstallerMessages", Locale.US);
				}
				else
				{
					if (_localeLanguage.equals(VALENCIA_ISO3_LOCALE))
					{
						_bundle = ResourceBundle.getBundle("InstallerMessages", new Locale("ca", "ES"));
					}
					else
					{
						_bundle = ResourceBundle.getBundle("InstallerMessages", new Locale("es", "ES"));
					}
				}
			}

			handler.startProcess(_bundle.getString("uninstall.startprocess"));

			// Mostramos datos de desinstalacion.
			_log.addCustomMessage("INFO-[IzpackUninstall] {0} ruta instalación : {1}, carpeta de desinstalación : {2}, Forzado de borrado : {3}", new String[]
			    {"Parámetros de desinstalación : ", _installPath, _uninstallFolder, String.valueOf(_deleteFolder)});
			
			// Comprobamos si existe un desinstalador para borrar la versión actual.
			File batchCommand = new File(_installPath.concat(File.separator).concat(_uninstallFolder).concat(File.separator).concat("uninstall.bat"));
			
			// The IzPack uninstall.bat takes precedence. The Install4J uninstall.exe is tried only
			// when no batch file exists.
			if (batchCommand.exists())
			{
				_log.addCustomMessage("INFO-[IzpackUninstall] {0} ", new String[]
				    {"Encontrada versión de Izpack a desinstalar. Iniciando desinstalación ..."});
				handler.logOutput(_bundle.getString("uninstall.izpackinstallation"), true);
				// exec does not wait for the uninstaller. The fixed 5-second sleep is the only
				// pause before the folder deletion below.
				Runtime.getRuntime().exec(new String[] {batchCommand.getAbsolutePath()});
				Thread.sleep(5000); 	// Retardo de 5 segundo.
			}
			else
			{
				// Si existe una versión antigua Install4J la desinstalamos.
				_log.addCustomMessage("INFO-[IzpackUninstall] {0} ", new String[]
				    {"No hay una versión de Izpack, comprobamos versión antigua de Install4j."});
				// Existe desinstalador por defecto.
				batchCommand = new File(_installPath.concat(File.separator).concat("uninstall.exe"));
				// "-q" is passed to the Install4J uninstaller.
				command = batchCommand.getAbsolutePath().concat(" -q");

				if (batchCommand.exists())
				{
					_log.addCustomMessage("INFO-[IzpackUninstall] {0} ", new String[]
					    {"Encontrada versión antigua de Install4j. Iniciando desinstalación ..."});
					handler.logOutput(_bundle.getString("uninstall.install4jinstallation"), true);
					// Ejecutamos.
					Runtime.getRuntime().exec(new String[] {batchCommand.getAbsolutePath(), "-q"});
					// Proceso Espera
					Thread.sleep(5000); 	// Retardo de 5 segundo.
				}
			}
			
			_log.addCustomMessage("INFO-[IzpackUninstall] {0} ", new String[]
			    {"Finalizado proceso de desinstalación. Borramos directorio ..."});

			// Borramos si procede.
			if (_deleteFolder)
			{
				batchCommand = new File(_installPath);
				
				if (batchCommand.exists())
				{
					// File.delete removes only an empty directory and otherwise returns false. The
					// flag is reused to hold that result for the log.
					_deleteFolder = batchCommand.delete();
					_log.addCustomMessage("INFO-[IzpackUninstall] {0} ", new String[]
					    {"Resultado de borrar el directorio : ".concat(String.valueOf(_deleteFolder))});
				}
			}

			// Fin proceso.
			handler.logOutput(_bundle.getString("uninstall.finish"), true);
			_log.addCustomMessage("INFO-[IzpackUninstall] {0} ", new String[]
			    {"Finalizado proceso de desinstalación... Pulse siguiente."});
		    // On an exception, finishProcess is never reached and only the exception text is
		    // shown.
		    handler.finishProcess();
		}
		catch (Exception ex)
		{
			// Si falla mostramos el error.
	        handler.logOutput(ex.toString(), true);
		}
	}

}
