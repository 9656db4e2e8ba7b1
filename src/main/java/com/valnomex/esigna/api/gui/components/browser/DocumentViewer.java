package com.valnomex.esigna.api.gui.components.browser;

import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.setup.config.InitConfig;
import com.valnomex.esigna.viewer.gui.SignatureVerifier;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Esta clase se encarga de mostrar documentos en un browser nativo.
 *
 */
public class DocumentViewer extends JPanel
{

  /**
   * Replaced by a new NativeBrowserPanel on every show call.
   */
  private BrowserView browserView;
  private String curFile;
  private static EsignaLogger LOG = EsignaLogger.getLogger2(DocumentViewer.class.getName());
  /**
   * Only the two-argument constructor sets this. When it is true, show, showNamed and showStream
   * display a copy held in the viewer directory.
   */
  private boolean useTempCopy = false;
  /**
   * Set by getViewerDir and always equal to viewerDir after that. The copy helpers build paths
   * from it.
   */
  private static String tempDir;
  /**
   * 150 MB is 157,286,400 bytes. Larger files are shown in place without a copy. File.length()
   * gives 0 for a missing file, so a missing file counts as small.
   */
  private static long maxCopySize = (1024 * 1024 * 150); // 150MB

  private static String viewerDir = null;

  /**
   * Constructor de la clase DocumentViewer
   */
  public DocumentViewer()
  {
    super(new BorderLayout());

    LOG.debug("[VIEWER] " + new Date() + " Iniciamos El Visor.");

    try
    {
      // borrar todos los ficheros viejos de /temp !!
      cleanOldFiles();
      // cleanOldFiles already resolves the viewer directory through ensureViewerDir, so this call
      // order is safe.
      DocumentViewer.getViewerDir();
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Same as the default constructor, but old files are left in the viewer directory.
   */
  public DocumentViewer(boolean param)
  {
    super(new BorderLayout());
    LOG.debug("[VIEWER] " + new Date() + "Iniciamos El Visor.");

    try
    {
      DocumentViewer.getViewerDir();
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Removes old files and turns on temporary copies.
   */
  public DocumentViewer(boolean param, boolean param2)
  {
    super(new BorderLayout());
    LOG.debug("[VIEWER] " + new Date() + "Iniciamos El Visor.");

    try
    {
      // borrar todos los ficheros viejos de /temp !!
      cleanOldFiles();
      DocumentViewer.getViewerDir();
    }
    catch (Exception ex)
    {
      throw ex;
    }

    useTempCopy = true;
  }

  /**
   * Mostramos un fichero en el browser
   * 
   * @param filename
   *          Nombre del fichero
   */
  public final void show(String filename)
  {
    try
    {
      LOG.debug("[VIEWER] " + new Date() + "Cargamos en el visor el archivo : " + filename);

      // Each call builds a new browser panel and adds it at CENTER.
      if (useTempCopy)
      {
        if (new File(filename).length() <= maxCopySize)
        {
          this.curFile = createTempCopy(filename);
        }
        else
        {
          this.curFile = filename;
        }
        logFileInfo(this.curFile);
        createBrowser(this.curFile);
        this.browserView.navigate(this.curFile);
        add(this.browserView.getComponent(), BorderLayout.CENTER);
      }
      else
      {
        this.curFile = filename;
        logFileInfo(this.curFile);
        createBrowser(this.curFile);
        this.browserView.navigate(this.curFile);
        add(this.browserView.getComponent(), BorderLayout.CENTER);
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Muestra fichero con la extension indicada
   * 
   * @param filename
   *          nombre del fichero
   * @param ext
   *          extension del fichero
   */
  public final void showNamed(String filename, String ext)
  {
    try
    {
      LOG.debug("[VIEWER] " + new Date() + "Cargamos en el visor el archivo : " + filename);

      if (useTempCopy)
      {
        // The copy gets the extension ext instead of the file's own extension.
        if (new File(filename).length() <= maxCopySize)
        {
          this.curFile = createNamedTempCopy(filename, ext);
        }
        else
        {
          this.curFile = filename;
        }
        logFileInfo(this.curFile);
        createBrowser(this.curFile);
        this.browserView.navigate(this.curFile);
        add(this.browserView.getComponent(), BorderLayout.CENTER);
      }
      else
      {
        this.curFile = filename;
        logFileInfo(this.curFile);
        createBrowser(this.curFile);
        this.browserView.navigate(this.curFile);
        add(this.browserView.getComponent(), BorderLayout.CENTER);
      }
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Muestra el contenido de un array de bytes en el visor
   * 
   * @param fileName
   * @param bytes
   */
  public final void showBytes(String fileName, byte[] bytes)
  {
    try
    {
      LOG.debug("[VIEWER] " + new Date() + "Cargamos en el visor el archivo : " + fileName);
      // A temporary file is always written here, whatever useTempCopy is.
      this.curFile = createTempFromBytes(fileName, bytes);
      logFileInfo(this.curFile);

      createBrowser(this.curFile);
      this.browserView.navigate(this.curFile);
      add(this.browserView.getComponent(), BorderLayout.CENTER);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Mostramos el contenido de un stream
   * 
   * @param fileName
   *          nombre del fichero
   * @param stream
   *          stream con el contenido del fichero
   */
  public final void showStream(String fileName, InputStream stream)
  {
    try
    {
      LOG.debug("[VIEWER] " + new Date() + "Cargamos en el visor el archivo : " + fileName);

      // createtemp if necessary
      logFileInfo(fileName);
      if (this.useTempCopy)
      {
        this.curFile = createTempFromStream(stream, fileName);
      }
      else
      {
        this.curFile = fileName;
      }
      logFileInfo(this.curFile);

      createBrowser(this.curFile);
      this.browserView.navigate(this.curFile);
      add(this.browserView.getComponent(), BorderLayout.CENTER);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * A path without a parent directory throws inside this method. The error is logged and not
   * rethrown.
   */
  protected static void logFileInfo(String filename)
  {
    try
    {
      if (filename != null)
      {
        File f = new File(filename);
        LOG.debug("El path del fichero a mostrar en el browser : " + filename);
        LOG.debug("El fichero existe : " + f.exists());
        LOG.debug("El tamaño del fichero : " + f.length());
        LOG.debug("directorio : " + f.getParentFile().getAbsolutePath());
        LOG.debug("Se puede escribir leer del directorio : " + f.getParentFile().canRead());
        LOG.debug("Se puede escribir en directorio : " + f.getParentFile().canWrite());
      }
      else
      {
        LOG.debug("El path es nulo !!");
      }

    }
    catch (Exception e)
    {
      LOG.error2("[printFileInfo] Error al recuperar la informacion del fichero", e);
    }
  }

  /**
   * Volvemos a abrir el documento actual en el browser y lanzamos su impresion
   * 
   */
  public final void reload()
  {
    try
    {
      // openDocument sends the print keystroke, so this reopens the document and starts printing.
      this.browserView.openDocument(this.curFile);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Este metodo se utiliza para permitir imprimir el documento mostado en el
   * browser
   */
  public final void print()
  {
    try
    {
      this.browserView.print();
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Este metodo se utiliza para lanzar un JavaScript para el browser
   * seleccionado
   * 
   * @param script
   *          el script JavaScript que se deba lanzar
   */
  public final void executeJavascript(final String script)
  {
    try
    {
      this.browserView.executeJavascript(script);
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * (non-Javadoc)
   * 
   * @see java.lang.Object#finalize()
   */
  @Override
  public void finalize()
  {
    try
    {
      super.finalize();
      try
      {
        // The browser is released first. Then files older than one minute are removed from the
        // viewer directory.
        if (this.browserView != null)
        {
          this.browserView.finalize();
          this.browserView = null;
          // borrar todos los ficheros viejos de /temp !!
          DocumentViewer.cleanOldFiles();
        }
      }
      catch (Exception ex)
      {
        throw ex;
      }
    }
    catch (Throwable ex2)
    {
      // Any Throwable, checked ones included, leaves this method unchanged through
      // rethrowUnchecked.
      throw DocumentViewer.<RuntimeException> rethrowUnchecked(ex2);
    }
  }

  /**
   * Relanza la excepcion original sin declararla
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // Generics are erased, so this cast never fails. At the call site T is RuntimeException, which
    // lets a checked Throwable be thrown without declaring it. The return type lets callers write
    // "throw".
    throw (T) thrown;
  }

  /**
   * Creamos una copia temporal del fichero indicado, si es necesario
   * 
   * @param fileName
   *          Nombre del fichero
   * @return la copia temporal, o el mismo nombre de fichero entrado si no se ha
   *         realizado ninguna copia
   */
  private static String createTempCopy(String fileName)
  {
    File copyFile = null;
    try
    {
      LOG.debug("[VIEWER] " + new Date() + "Creamos temporal de : " + fileName);
      String newFilePath = tempDir;// forzamos el solo uso de un directorio para ficheros
                                   // temp
      LOG.debug("[VIEWER] " + new Date() + "Creamos temporal en : " + newFilePath);

      File file = new File(fileName);
      // A ".tmp" name is replaced by the path SignatureVerifier.fixMimeExtension returns, and that
      // path is the one copied.
      if (file.getAbsolutePath().endsWith(".tmp"))
      {
        file = new File(SignatureVerifier.fixMimeExtension(file.getAbsolutePath()));
      }

      // A file already in tempDir is used as it is. The check compares strings, so a differently
      // spelled path to the same directory counts as outside.
      if (!file.getParent().equals(tempDir))
      {
        // crear directorio
        File dir = new File(newFilePath);
        dir.mkdirs();

        // create file
        copyFile = FileUtils.createTempFile(newFilePath, "." + FileUtils.getExtension(file.getAbsolutePath()));
        fileName = copyFile.getAbsolutePath();
        LOG.debug("[VIEWER] " + new Date() + "Iniciamos copia en : " + fileName);
        FileUtils.copyFile(file, copyFile, FileUtils.BUFFER_SIZE);
        LOG.debug("[VIEWER] " + new Date() + "Finalizamos copia en : " + fileName);
        copyFile.deleteOnExit();
      }
      else
      {
        fileName = file.getAbsolutePath();
        LOG.debug("[VIEWER] " + new Date() + "No creamos temporal, pues el fichero ya se encuentra en el temporal : " + fileName);
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    return fileName;
  }

  /**
   * Obtenemos una copia del fichero dado, con la extension que nos indican
   * en vez de la suya.
   * 
   * @param fileName
   *          nombre del fichero
   * @param fileNameParent
   *          extension a usar en la copia
   * @return ruta de la copia temporal, o del fichero si ya esta en el temporal
   */
  private static String createNamedTempCopy(String fileName, String fileNameParent)
  {
    File copyFile = null;
    try
    {
      LOG.debug("[VIEWER] " + new Date() + "Creamos temporal de : " + fileName);
      String newFilePath = tempDir;// forzamos el solo uso de un directorio para ficheros
                                   // temp
      LOG.debug("[VIEWER] " + new Date() + "Creamos temporal en : " + newFilePath);

      File file = new File(fileName);
      if (file.getAbsolutePath().endsWith(".tmp"))
      {
        file = new File(SignatureVerifier.fixMimeExtension(file.getAbsolutePath()));
      }

      if (!file.getParent().equals(tempDir))
      {
        // crear directorio
        File dir = new File(newFilePath);
        dir.mkdirs();

        // create file
        String ext = FileUtils.getExtension(file.getAbsolutePath());
        // Example: data.bin with ext "pdf" gives a copy ending in ".pdf". If either value is null,
        // the file's own extension is kept.
        if (ext != null && fileNameParent != null)
        {
          if (!fileNameParent.equals(ext))
          {
            ext = fileNameParent;
          }
        }
        copyFile = FileUtils.createTempFile(newFilePath, "." + ext);
        fileName = copyFile.getAbsolutePath();
        LOG.debug("[VIEWER] " + new Date() + "Iniciamos copia en : " + fileName);
        FileUtils.copyFile(file, copyFile, FileUtils.BUFFER_SIZE);
        LOG.debug("[VIEWER] " + new Date() + "Finalizamos copia en : " + fileName);
        copyFile.deleteOnExit();
      }
      else
      {
        fileName = file.getAbsolutePath();
        LOG.debug("[VIEWER] " + new Date() + "No creamos temporal, pues el fichero ya se encuentra en el temporal : " + fileName);
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    return fileName;
  }

  private static String createTempFromBytes(String fileName, byte[] bytes)
  {
    File copyFile = null;
    try
    {
      LOG.debug("[VIEWER] " + new Date() + "Creamos temporal de : " + fileName);
      String newFilePath = tempDir;// forzamos el solo uso de un directorio para ficheros
                                   // temp
      LOG.debug("[VIEWER] " + new Date() + "Creamos temporal en : " + newFilePath);

      // crear directorio
      copyFile = new File(newFilePath);
      copyFile.mkdirs();

      // create file
      copyFile = FileUtils.createTempFile(newFilePath, "." + FileUtils.getExtension(fileName));
      fileName = copyFile.getAbsolutePath();
      LOG.debug("[VIEWER] " + new Date() + "Iniciamos guardar en : " + fileName);
      // The write buffer is twice FileUtils.BUFFER_SIZE.
      FileUtils.writeFile(fileName, bytes, FileUtils.BUFFER_SIZE << 1);
      LOG.debug("[VIEWER] " + new Date() + "Finalizamos guardar en : " + fileName);
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      copyFile.deleteOnExit();
    }
    return fileName;
  }

  /**
   * Generamos fichero temporal con los datos entrados en el stream,
   * y los propiedades del fichero nombre fileName
   * 
   * @param theStream
   * @param fileName
   * @return
   */
  private static String createTempFromStream(InputStream theStream, String fileName)
  {
    File copyFile = null;
    try
    {
      // hay que hacer la copia en local ??
      if (new File(fileName).length() <= maxCopySize)
      {
        LOG.debug("[VIEWER] " + new Date() + "Creamos temporal de : " + fileName);
        String newFilePath = tempDir;// forzamos el solo uso de un directorio para ficheros
                                     // temp
        LOG.debug("[VIEWER] " + new Date() + "Creamos temporal en : " + newFilePath);

        // crear directorio
        copyFile = new File(newFilePath);
        copyFile.mkdirs();

        // create file
        copyFile = FileUtils.createTempFile(newFilePath, "." + FileUtils.getExtension(fileName));
        fileName = copyFile.getAbsolutePath();
        LOG.debug("[VIEWER] " + new Date() + "Iniciamos guardar en : " + fileName);
        copyStreamTo(theStream, fileName, FileUtils.BUFFER_SIZE);
        LOG.debug("[VIEWER] " + new Date() + "Finalizamos guardar en : " + fileName);
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      if (copyFile != null)
      {
        copyFile.deleteOnExit();
      }
    }
    return fileName;
  }

  /**
   * Creamos el browser
   * 
   * @param fileName
   */
  private void createBrowser(String fileName)
  {
    try
    {
      // Every file type gets a NativeBrowserPanel.
      if (fileName.toLowerCase().endsWith(".doc") || fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".ppt")
          || fileName.toLowerCase().endsWith(".mdb"))
      {
        this.browserView = new NativeBrowserPanel();
      }
      else
      {
        this.browserView = new NativeBrowserPanel();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Borra los ficheros del directorio temporal del visor con mas de un minuto
   * de antiguedad.
   */
  public static void cleanOldFiles()
  {
    try
    {
      DocumentViewer.ensureViewerDir();
      String newFilePath = tempDir;// forzamos el solo uso de un directorio para ficheros
                                   // temp

      File temp = new File(newFilePath);
      LOG.debug("[VIEWER] " + new Date() + "Intentamos borrar todos los ficheros de : " + newFilePath);
      if (temp.exists())
      {
        long diff = 0l;
        long now = new Date().getTime();
        File[] children = temp.listFiles();
        // 60000 ms is one minute, so a file modified at least a minute ago is deleted. A failed
        // delete, such as a non-empty subdirectory, is ignored.
        for (int i = 0; i < children.length; i++)
        {
          diff = (now - children[i].lastModified());
          if (diff >= 60000l)
          {// si el fichero es mas antiguo que 1 min ==> borrar
            children[i].delete();
          }
        }
      }
      LOG.debug("[VIEWER] " + new Date() + "Finalizamos el borrado de todos los ficheros de : " + newFilePath);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Escribimos desde un InputStream a un fichero en disco (copiamos el contenido )
   * 
   * @param in
   * @param target
   * @param block
   * @return true si se ha copiado sin problemas
   */
  private static boolean copyStreamTo(InputStream in, String target, int block)
  {
    boolean result = false;
    // read returns -1 at end of stream, which ends the loop. The input stream is not closed here;
    // the caller keeps ownership of it.
    int n = 1;// fuerza al menos una lectura

    try
    {
      byte buffer[] = new byte[block];
      FileOutputStream out = new FileOutputStream(target);
      while (n > 0)
      {
        n = in.read(buffer);
        if (n > 0)
        {
          out.write(buffer, 0, n);
          out.flush();
        }

      }
      result = true;
      out.close();
    }
    catch (Exception x)
    {
      LOG.error2("", x);
    }
    return result;
  }

  /**
   * Built once. For example, user.home /home/u and pname "Viewer" give
   * /home/u/.esigna/viewer/viewer. The system property pname must be set. Every call resets
   * tempDir to this value.
   */
  public static String getViewerDir()
  {
    if (viewerDir == null)
    {
      viewerDir = System.getProperty("user.home");
      viewerDir += File.separator + ".esigna";
      viewerDir += File.separator + System.getProperty("pname").toLowerCase();
      viewerDir += File.separator + "viewer";
    }
    tempDir = viewerDir;
    return viewerDir;
  }

  /**
   * Aplica las claves de registro correspondientes a Office para
   * poder abrir documentos
   */
  public static void applyOfficeRegistry()
  {
    String pathClavesRegistro = "";
    try
    {
      // Comprobamos si existe el fichero
      pathClavesRegistro = InitConfig.getResourcesDir().concat(File.separator).concat("office.reg");
      if (new File(pathClavesRegistro).exists())
      {
        // regedit /S imports the file without prompting. exec returns without waiting for the
        // import to finish.
        final String[] comando = { "regedit", "/S", pathClavesRegistro };
        Runtime.getRuntime().exec(comando); // Ejecutamos el script...
      }
      else
      {
        LOG.warn("[compruebaConfiguracion] No se ha podido lanzar el Script: " + pathClavesRegistro);
      }
    }
    catch (Exception localException)
    {
      LOG.warn("[compruebaConfiguracion] No se ha podido lanzar el Script: " + pathClavesRegistro, localException);
    }
  }

  /**
   * Resolves the viewer directory if needed and creates it when missing. The mkdirs result is not
   * checked.
   */
  public static void ensureViewerDir()
  {
    if (DocumentViewer.viewerDir == null)
    {
      DocumentViewer.getViewerDir();
    }
    File aux = new File(DocumentViewer.viewerDir);
    if (!aux.exists())
    {
      aux.mkdirs();
    }
  }

}
