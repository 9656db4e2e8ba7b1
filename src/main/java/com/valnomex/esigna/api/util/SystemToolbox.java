package com.valnomex.esigna.api.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Clase de utilidades relacionadas con el Sistema Operativo del servidor
 *
 */
public class SystemToolbox {

	/** Log de la clase */
	private static final LogToolbox log = LogToolbox.createLogInstance(SystemToolbox.class.getName());
	
	/**
	 * UNKNOWN_OS = "unknown": indicative of unknown operating system
	 */
	public static final String UNKNOWN_OS = "unknown";
	
	/**
	 * WINDOWS_OS = "windows": indicative of Windows core operating system
	 */
	public static final String WINDOWS_OS = "windows";

	/**
	 * UNIX_OS = "unix": indicative of Unix core operating system
	 */
	public static final String UNIX_OS = "unix";

	/**
	 * MAC_OS = "mac": indicative of OSX core operating system
	 */
	public static final String MAC_OS = "mac";
	
	/**
	 * X64_ARCHITECTURE = "x86_64": indicative of 64 bit architecture
	 */
	public static final String X64_ARCHITECTURE = "x86_64";

	/**
	 * X32_ARCHITECTURE = "x86": indicative of 32 bit architecture
	 */
	public static final String X32_ARCHITECTURE = "x86";

	// Info de la distribucion de Linux
	public static final String DISTRO_INFO_DISTRIB_ID= "DISTRIB_ID";
	public static final String DISTRO_INFO_DISTRIB_RELEASE= "DISTRIB_RELEASE";
	public static final String DISTRO_INFO_DISTRIB_CODENAME= "DISTRIB_CODENAME";
	public static final String DISTRO_INFO_DISTRIB_DESCRIPTION= "DISTRIB_DESCRIPTION";
	
	public static String os = "";	
	public static String osVersion = "";
	public static String osDistroName = "";
	public static String osDistroVersionName = "";
	public static String arch = "";
	
	private static boolean islinux=false;
	private static boolean iswindows=false;
	private static boolean ismac=false;
	
	private static Map<String, String> distroInfo;
	
	private static boolean isX64=false;
	
	/**
	 * Runs once at class load, so the OS fields are normally filled before any accessor is called.
	 */
	static 
    {    
		checkOS();
    }

	
	/**
	 * 	Agregar un path a la lista de paths de java.library para el proceso actual. <br />
	 *  De manera que las librerias nativas JNI esten accesibles desde Java
	 *  
	 * @param p_path Directorio donde se ubican las DLL/jnilib/so
	 * @throws Exception
	 */
	public static void add(File p_path) throws Exception {
		Field fieldtmp;
		String newLibraryPath;
		
		// 1) Agregando directorio a System.properties[java.library.path]
		newLibraryPath = System.getProperty("java.library.path");
        // An empty or missing property gets the new directory alone, with no leading separator.
        if (newLibraryPath == null || newLibraryPath.length() < 1) {
            newLibraryPath = p_path.getCanonicalPath();
        } else {
            newLibraryPath += File.pathSeparator + p_path.getCanonicalPath();
        }
        
        fieldtmp = System.class.getDeclaredField("props");
        fieldtmp.setAccessible(true);
        Properties props = (Properties) fieldtmp.get(null);
        props.put("java.library.path", newLibraryPath);

		// 2) Agregando directorio a ClassLoader.usr_paths:
        fieldtmp = ClassLoader.class.getDeclaredField("usr_paths");
        fieldtmp.setAccessible(true);
        String[] usrPaths = (String[])fieldtmp.get(null);
        // Grows the array by one and appends, so existing entries keep their search priority.
        String[] newUsrPaths = new String[usrPaths == null ? 1 : usrPaths.length + 1];
        if (usrPaths != null) {
            System.arraycopy(usrPaths, 0, newUsrPaths, 0, usrPaths.length);
        }
        newUsrPaths[newUsrPaths.length - 1] = p_path.getAbsolutePath();
        fieldtmp.set(null, newUsrPaths);
	}
	
	/**
	 * Obtiene la ruta del directorio raiz donde se encuentra el indicado Contexto de la WebApp.
	 * 
	 * Esto siempre dara como resultado el directorio donde se encuentra el archivo WAR desplegado. 
	 * Por lo general: $TOMCAT_ROOT$/webapps/this
	 * 
	 * @return
	 * 		Ruta física del directorio donde se despliega el proyecto o 
	 * 		<b>null</b> si ocurre algún error.
	 */	
	public static String getWebAppRootPath()
	{
		String result = null;
		
		try
		{
			// The resource URL looks like
			// "jar:file:/opt/tomcat/webapps/app/WEB-INF/lib/x.jar!/...", which the steps below
			// reduce to "/opt/tomcat/webapps/app".
			result = SystemToolbox.class.getResource("SystemToolbox.class").toString();
			
			int index = result.indexOf("WEB-INF");
							
			if (index == -1)
			{
				// Si no se encuentra WEB-INF se busca /bin/ de la app
				index = result.indexOf("/bin/");
			}
			
			if (index != -1)
			{
				result = result.substring(0, index);
				
				if (result.startsWith("zip"))
				{
					result = result.substring(10);
				}
				
				if (result.startsWith("jar"))
				{
					// Drops "jar:" (4 characters) and leaves the "file:" URL.
					result = result.substring(4);
				}
				
				if (result.startsWith("file"))
				{
					// Drops "file:/" (6 characters), which also removes the leading slash. On UNIX
					// that slash is added back further down.
					result = result.substring(6);
				}
				
				if (result.endsWith("/"))
				{
					result = result.substring(0, result.length()-1);
				}
				
				// Replace %20 (espacios) por espacios en blancos " "
				result = result.replace("%20", " ");
				
				// Adicion de la barra inicial "/" en ambiente UNIX.
				if (System.getProperty("file.separator").equals("/"))
				{
					result = "/" + result;
				}
			}
			else
			{
				result = null;
				
				log.warn("[getWebAppRootPath] Error al recuperar la ruta base del WebApp." );
			}
		}
		catch (Exception ex)
		{
			result = null;

			log.warn("[getWebAppRootPath] Error al recuperar la ruta base del WebApp.", ex );
		}
		
		return result;
	}

	/**
	 * Metodo que verifica el sistema operativo en el que se ejecuta la aplicación
	 */
	private static void checkOS()
	{

		try
		{		
			String osName = System.getProperty("os.name");
			osVersion = System.getProperty("os.version");
			if(osName!=null)
			{
				// Lowercases with a fixed locale so that locale-specific case rules cannot break
				// the substring matches below.
				osName = osName.toLowerCase(Locale.ENGLISH);
                 
				if(osName.contains("linux"))
				{
					os = UNIX_OS;
					islinux=true;
					iswindows=false;
					ismac=false;

					buildLinuxDistroInfo();
					if(distroInfo!=null)
					{
						// Replaces the kernel version from os.version with the distribution
						// release. The value is null if the release files have no DISTRIB_RELEASE
						// line.
						osVersion = distroInfo.get(DISTRO_INFO_DISTRIB_RELEASE);
						osDistroName = distroInfo.get(DISTRO_INFO_DISTRIB_ID);
						osDistroVersionName = distroInfo.get(DISTRO_INFO_DISTRIB_CODENAME);
					}

				}
				else if(osName.contains("mac")||osName.contains("darwin"))
				{
					os = MAC_OS;
					ismac=true;
					iswindows=false;
					islinux=false;
				}
				else if(osName.contains("win"))
				{
					os = WINDOWS_OS;
					iswindows=true;
					islinux=false;
					ismac=false;
				}
				else
				{
					log.error("[checkOS]Error, sistema operativo desconocido : "+osName);
					os = UNKNOWN_OS;
					iswindows=false;
					islinux=false;
					ismac=false;					
				}
			
			}
			else
			{
				os = UNKNOWN_OS;
				iswindows=false;
				islinux=false;
				ismac=false;
			}
		}
		catch (Exception Ex)
		{
			log.errorWithTrace("[checkOS]Error comprobando sistema operativo", Ex);
		}
	}

	public static boolean isLinux()
	{
		// os is still "" only if the static check threw before assigning it, so the check is
		// retried here.
		if(os.equals("")){
			checkOS();
		}
		return islinux;		
	}
	
	public static boolean isWindows()
	{
		if(os.equals("")){
			checkOS();
		}
		return iswindows;
	}

	public static boolean isMac()
	{
		if(os.equals("")){
			checkOS();
		}
		return ismac;

	}

	public static boolean isX64()
	{

		// On macOS or an unknown OS neither branch in checkArch sets arch, so it stays "" and the
		// command logic runs again on every call.
		if(arch.equals("")){
			checkArch();
		}

		return isX64;
		
	}

	public static void checkArch()
	{
		Runtime rt = null;
		Process p = null;
		byte[] responseCommandBytes= null;
		String responseCommand = null;
		
		try{
			if(os.equals("")){
				checkOS();
			}
			
			rt = Runtime.getRuntime();	
			
			if(os.equals(WINDOWS_OS)){
				// The ProgramFiles(x86) variable is defined only on 64-bit Windows, so its
				// presence in the output marks x64.
				p = rt.exec("cmd /C SET ProgramFiles(x86)");

				p.waitFor();

				responseCommandBytes = Conversions.getBytesFromInputStream(p.getInputStream()); 
				responseCommand=new String(responseCommandBytes);

				if(responseCommand.contains("Program Files (x86)")){
					arch=X64_ARCHITECTURE;
					isX64=true;
				}
				else{
					arch=X32_ARCHITECTURE;	       			 
					isX64=false;
				}

			}
			else if(os.equals(UNIX_OS)){

				p = rt.exec("uname -m");

				p.waitFor();

				responseCommandBytes = Conversions.getBytesFromInputStream(p.getInputStream()); 
				responseCommand=new String(responseCommandBytes);

				// Matches outputs such as "x86_64". Any other output counts as 32-bit.
				if(responseCommand.contains("_64")){
					arch=X64_ARCHITECTURE;
					isX64=true;
				}
				else{
					arch=X32_ARCHITECTURE;	       			 
					isX64=false;
				}
			}
		}
		catch (Exception Ex)
		{
			log.errorWithTrace("[checkOS]Error comprobando sistema operativo", Ex);
		}
		finally {
			rt=null;
			closeProcess(p);
			p=null;
			responseCommand=null;
			responseCommandBytes=null;
			
		}

	}
	
	
	public static Map<String, String> buildLinuxDistroInfo()
	{
		// This goes through the shell so that the glob expands. exec alone passes "*" literally.
		String[] cmd = { "/bin/sh", "-c", "cat /etc/*-release" };
		
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			
			String line= "";
			
			// A new map is built on every call. If exec fails before this line, the previous map,
			// or null, is returned.
			distroInfo = new HashMap<String, String>();
			
			while ((line = reader.readLine())!= null) {
				
				// Only KEY=VALUE lines with exactly one '=' are kept, and double quotes are
				// stripped from the value. A key found in several files keeps the value read last.
				String[] fields = line.split("=");

				if(fields.length == 2)
				{
					distroInfo.put(fields[0], fields[1].replaceAll("\"", ""));
				}
			}
		}
		catch(Exception e){
			log.errorWithTrace("Error al recuperar info de la distribucion", e);
		}
		finally {
			closeProcess(p);
		}
		
		return distroInfo;
	}
	
	public static Map<String, String> getDistroInfo()
	{
		// Where exec fails, the map stays null and every call tries again.
		if(distroInfo == null)
		{
			buildLinuxDistroInfo();
		}
		
		return distroInfo;
	}

	public static void closeProcess(Process p)
	{
		if (p == null) return;
		try { p.getOutputStream().close(); } catch (Exception e) { }
		try { p.getInputStream().close(); } catch (Exception e) { }
		try { p.getErrorStream().close(); } catch (Exception e) { }
		p.destroy();
	}
}
