package com.valnomex.esigna.api.web.model;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;

/**
 * Registered by the container for both session and context events. Directory sets are static, so
 * they are shared by every instance in this class loader.
 */
@WebListener
public class TempFilesWatcher implements HttpSessionListener, ServletContextListener
{
  private static final LogToolbox log = LogToolbox.createLogInstance(TempFilesWatcher.class.getName());
  private static final Set<File>  watchedDirectories  = new HashSet<>();
  private static final Set<File>  excludedDirectories = new HashSet<>();

  @Override
  public void sessionCreated(HttpSessionEvent event)
  {}

  @Override
  public void sessionDestroyed(HttpSessionEvent event)
  {
    try
    {
      // Only direct children whose name contains the session id are matched. A matching directory
      // is deleted with its whole content.
      for (File d : TempFilesWatcher.watchedDirectories)
      {
        // eliminar todos los ficheros temporales que correspondan a esta sesion
        this.deleteMatches(d, ".*" + event.getSession().getId() + ".*");
      }
    }
    catch (Exception ex)
    {
      // Logged and not rethrown, so session teardown continues.
      log.error("Ha ocurrido un error al eliminar los temporales de la sesion " + event.getSession().getId(), ex);
    }
  }

  @Override
  public void contextDestroyed(ServletContextEvent event)
  {
    // limpiar el directorio de temporal y todos sus subdirectorios
    this.cleanWatchedDirectories();
  }

  @Override
  public void contextInitialized(ServletContextEvent event)
  {
    // Watches and exclusions must both be loaded before cleaning, or excluded directories would
    // not yet be skipped.
    this.addDefaultWatches();
    this.addDefaultExclusions();

    // limpiar el directorio de temporal y todos sus subdirectorios
    this.cleanWatchedDirectories();

  }

  // Metodos para la limpieza de ficheros y directorios

  /**
   * Delete all the files under a specified directory that match a provided
   * regular expression.
   *
   * @param parent who's children files are being matched against the regular
   *          expression
   * @param regex the expression used to asses whether or not to delete the file
   * @throws IllegalArgumentException if {@code regex} is null
   * @see org.apache.commons.io.filefilter.RegexFileFilter
   */
  private void deleteMatches(File parent, String regex)
  {
    if ((parent.exists() == false) || (TempFilesWatcher.isProtectedDir(parent)))
    {
      return;
    }

    File[] matchedFiles = parent.listFiles((java.io.FileFilter) new RegexFileFilter(regex));
    // listFiles devuelve null si parent no es un directorio o no se puede leer
    if (matchedFiles == null)
    {
      return;
    }
    for (File f : matchedFiles)
    {
      // Exclusion is checked only for direct children. An excluded directory nested inside a
      // matched one is removed with it.
      if ((TempFilesWatcher.isExcludedDirectory(f) == false) && (TempFilesWatcher.isProtectedDir(f) == false))
      {
        FileUtils.deleteQuietly(f);
        // Still present after the quiet delete: log it and retry at JVM exit.
        if (f.exists())
        {
          TempFilesWatcher.log.error("No se ha podido eliminar el fichero " + f);
          f.deleteOnExit();
        }
      }
    }
  }

  /**
   * A directory is protected from cleaning if it is the Web application root
   * directory.
   */
  private static boolean isProtectedDir(File d)
  {
    // The property is read on every call. File.equals compares paths as written, so a differently
    // spelled path to the same directory does not match.
    File webapp = new File(PropertiesManager.getProperty("server", "webAppBasePath"));

    return webapp.equals(d);
  }

  private void cleanWatchedDirectories()
  {
    for (File d : TempFilesWatcher.watchedDirectories)
    {
      if ((d.exists()) && (TempFilesWatcher.isExcludedDirectory(d) == false) && (TempFilesWatcher.isProtectedDir(d) == false))
      {
        // ".*" matches every child, so the directory is emptied but kept.
        this.deleteMatches(d, ".*");
      }
    }
  }

  // Metodos para la configuracion de los directorios
  private void addDefaultWatches()
  {
    // watched paths
    for (String path : TempFilesWatcher.getPropertyPaths("server", "watchedTempDirs"))
    {
      TempFilesWatcher.watchDirectory(path);
    }
  }

  private void addDefaultExclusions()
  {
    // excluded paths
    for (String path : TempFilesWatcher.getPropertyPaths("server", "excludedTempDirs"))
    {
      TempFilesWatcher.excludeDirectory(path);
    }
  }

  /**
   * Return the paths set by separate tokens in a property.
   * <p>
   * If the property is not set, a zero-length array is returned.
   *
   * @return Never null.
   */
  private static String[] getPropertyPaths(String file, String property)
  {
    String   prop  = PropertiesManager.getProperty(file, property);
    String[] paths;

    if (prop != null)
    {
      // Splits on comma or semicolon and trims spaces around them. For example, "{temp}/a ; /b,/c"
      // gives ["{temp}/a", "/b", "/c"]. An empty property yields one empty path.
      paths = prop.split("\\s*[,;]\\s*");
      for (int i = 0; i < paths.length; i++)
      {
        // replace tag with java standard temp directory
        paths[i] = paths[i].replace("{temp}", System.getProperty("java.io.tmpdir"));
        
        // replace tag with web application base path
        paths[i] = paths[i].replace("{webapp}", PropertiesManager.getProperty("server", "webAppBasePath"));
      }
    }
    else
    {
      paths = new String[0];
    }

    return paths;

  }

  public static void watchDirectory(String dir)
  {
    TempFilesWatcher.watchDirectory(new File(dir));
  }

  public static void watchDirectory(File dir)
  {
    // The web application root is never watched; an error is logged instead.
    if (TempFilesWatcher.isProtectedDir(dir))
    {
      TempFilesWatcher.log.error("Error. El directorio " + dir + " est\u00e1 protegido y no se puede monitorizar");
    }
    else
    {
      TempFilesWatcher.watchedDirectories.add(dir);
      TempFilesWatcher.log.debug("Watching directory " + dir);
    }
  }

  public static boolean isWatchedDirectory(String dir)
  {
    return TempFilesWatcher.isWatchedDirectory(new File(dir));
  }

  public static boolean isWatchedDirectory(File dir)
  {
    return TempFilesWatcher.watchedDirectories.contains(dir);
  }

  public static void excludeDirectory(String dir)
  {
    TempFilesWatcher.excludeDirectory(new File(dir));
  }

  public static void excludeDirectory(File dir)
  {
    // Does not remove the directory from the watched set; cleaning only skips it.
    TempFilesWatcher.excludedDirectories.add(dir);
    TempFilesWatcher.log.debug("Excluding directory " + dir);
  }

  public static boolean isExcludedDirectory(String dir)
  {
    return TempFilesWatcher.isExcludedDirectory(new File(dir));
  }

  public static boolean isExcludedDirectory(File dir)
  {
    return TempFilesWatcher.excludedDirectories.contains(dir);
  }

}
