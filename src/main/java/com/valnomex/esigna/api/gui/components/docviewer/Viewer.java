package com.valnomex.esigna.api.gui.components.docviewer;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.viewer.gui.SignatureVerification;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Panel contenedor del visor de documentos.
 * 
 * Lo primero que debe hacer el cliente del Viewer es crearse una instancia de esta clase.
 * Despues le debe cargar una imagen o documento con la invocacion al metodo <b>load(...)</b>,
 * que agrega el componente del visor a este panel.
 * 
 */
public class Viewer
    extends JPanel
{

    /**
     * Null until the first load. Each load replaces it with a new component, so calls made before
     * any load fail inside their own catch blocks.
     */
    private ViewerComponentInt vcomponent;

    /**
     * Path actually handed to the component: either a copy in the temp folder or the caller's own
     * path. printDocument prints this path, not the one the caller passed.
     */
    private String tmpFilePath;

    private static LogToolbox log = LogToolbox.createLogInstance( Viewer.class.getName() );

    /**
     * Only the two-flag constructor sets this. It affects load(String), load(String, String) and
     * load(String, InputStream). The byte[] loads always write a temp file.
     */
    private boolean createTemp = false;

    /**
     * Set only by getTempFolderPath. Every createTempFile variant reads it, so it must be set
     * before any load. All constructors make sure of that.
     */
    private static String DEFAULT_VIEWER_TMP_PATH;

    /**
     * 150 * 1024 * 1024 = 157,286,400 bytes. The product is computed in int and fits below 2^31
     * before widening to long.
     */
    private static long MAX_SIZE_FILE = 150 * 1024 * 1024; // 150 Megas (valor
    // en bytes)

    public static String viewerTmpPath = null;

    /**
     * Construye la instancia del visor borrando los temporales antiguos.
     */
    public Viewer()
        throws Exception
    {
        // BorderLayout lets the viewer component, added at CENTER, fill the whole panel.
        super( new BorderLayout() );
        log.debug( "[VIEWER] " + new Date() + " Iniciamos El Visor." );

        try
        {
            // Borramos todos los archivos temporales
            deleteTempFiles();
            // Called even after deleteTempFiles has resolved the folder. If viewerTmpPath was
            // assigned from outside, only this call copies it into DEFAULT_VIEWER_TMP_PATH.
            getTempFolderPath();
        }
        catch ( Exception ex )
        {
            // Rethrown unchanged. Construction fails if the "pname" system property is missing,
            // because getTempFolderPath calls toLowerCase on it.
            throw ex;
        }
    }

    /**
     * Construye la instancia del visor.
     * 
     * @param delete Indica si se borran los temporales antiguos
     */
    public Viewer( boolean delete )
        throws Exception
    {
        super( new BorderLayout() );
        log.debug( "[VIEWER] " + new Date() + "Iniciamos El Visor." );

        try
        {
            // With false, files left by earlier viewers stay in the folder. Even with true, only
            // files older than a minute are removed.
            if ( delete )
            {
                this.deleteTempFiles();
            }
            getTempFolderPath();
        }
        catch ( Exception ex )
        {
            throw ex;
        }
    }

    /**
     * Construye la instancia del visor.
     * 
     * @param delete Indica si se borran los temporales antiguos
     * @param createTemp Indica si se crea una copia temporal del fichero a cargar
     */
    public Viewer( boolean delete, boolean createTemp )
        throws Exception
    {
        super( new BorderLayout() );
        log.debug( "[VIEWER] " + new Date() + "Iniciamos El Visor." );

        try
        {
            if ( delete )
            {
                this.deleteTempFiles();
            }

            getTempFolderPath();
        }
        catch ( Exception ex )
        {
            throw ex;
        }

        // Assigned after the temp folder is resolved; a failure there aborts construction before
        // this point.
        this.createTemp = createTemp;
    }

    /**
     * Carga una imagen o documento en el visor.
     * 
     * @param filepath Nombre del fichero
     * @throws Exception Error mientras carga el fichero
     */
    public void load( String filepath )
        throws Exception
    {
        try
        {
            log.debug( "[VIEWER] " + new Date() + "Cargamos en el visor el archivo : " + filepath );

            if ( createTemp )
            {
                // Solo creamos temporal si pesa menos de 150 megas.
                File approvedfile = new File( filepath );

                // File.length() returns 0 for a path that does not exist, so a missing file counts
                // as within the limit.
                if ( approvedfile.length() <= MAX_SIZE_FILE )
                {
                    tmpFilePath = this.createTempFile( filepath );
                }
                else
                {
                    // Above the limit the file is shown in place. tmpFilePath then points outside
                    // the temp folder and deleteTempFiles never touches it.
                    tmpFilePath = filepath;
                }

                this.printFileInfo( tmpFilePath );
                // The component must exist before load and getComponent are called on it.
                initVcomponent( tmpFilePath );
                vcomponent.load( tmpFilePath );
                this.add( vcomponent.getComponent(), BorderLayout.CENTER );
            }
            else
            {
                tmpFilePath = filepath;
                this.printFileInfo( tmpFilePath );
                initVcomponent( tmpFilePath );
                vcomponent.load( tmpFilePath );
                this.add( vcomponent.getComponent(), BorderLayout.CENTER );
            }
        }
        catch ( Exception Ex )
        {
            throw Ex;
        }
    }

    /**
     * Same as load(String), but the temp copy takes the given extension when it differs from the
     * source's. Pass it without a leading dot.
     */
    public void load( String filepath, String extension )
        throws Exception
    {
        try
        {
            log.debug( "[VIEWER] " + new Date() + "Cargamos en el visor el archivo : " + filepath );

            if ( createTemp )
            {

                // Solo creamos temporal si pesa menos de 150 megas.
                File approvedfile = new File( filepath );

                if ( approvedfile.length() <= MAX_SIZE_FILE )
                {
                    // createTempFile prepends the dot, so "pdf" becomes ".pdf".
                    tmpFilePath = this.createTempFile( filepath, extension );
                }
                else
                {
                    tmpFilePath = filepath;
                }

                this.printFileInfo( tmpFilePath );
                initVcomponent( tmpFilePath );
                vcomponent.load( tmpFilePath );
                this.add( vcomponent.getComponent(), BorderLayout.CENTER );
            }
            else
            {
                tmpFilePath = filepath;
                this.printFileInfo( tmpFilePath );
                initVcomponent( tmpFilePath );
                vcomponent.load( tmpFilePath );
                this.add( vcomponent.getComponent(), BorderLayout.CENTER );
            }
        }
        catch ( Exception Ex )
        {
            throw Ex;
        }
    }

    /**
     * Carga una imagen o documento en el visor.
     * 
     * @param filepath Nombre del fichero
     * @param data Contenido del fichero
     * @throws Exception Error mientras carga el fichero
     */
    public void load( String filepath, byte[] data )
        throws Exception
    {
        try
        {
            log.debug( "[VIEWER] " + new Date() + "Cargamos en el visor el archivo : " + filepath );

            // Always writes a temp file, whatever createTemp is and whatever the size. filepath
            // only supplies the extension, so its file need not exist.
            tmpFilePath = this.createTempFile( filepath, data );

            this.printFileInfo( tmpFilePath );
            initVcomponent( tmpFilePath );
            vcomponent.load( tmpFilePath );
            this.add( vcomponent.getComponent(), BorderLayout.CENTER );
        }
        catch ( Exception Ex )
        {
            throw Ex;
        }
        finally
        {
            // Setting the parameter to null only drops this method's reference; the caller's array
            // is unaffected.
            data = null;
        }
    }

    /**
     * Carga array de bytes en el visor.
     * 
     * @param data Bytes con las imagenes
     * @param ext Extension del fichero temporal
     * @throws Exception Error mientras carga el fichero
     */
    public void load( byte[] data, String ext )
        throws Exception
    {
        try
        {
            log.debug( "[VIEWER] " + new Date() + "Cargamos en el visor byte[] : " );

            // ext may be null, empty, or given with or without its leading dot.
            tmpFilePath = this.createTempFile( data, ext );

            this.printFileInfo( tmpFilePath );
            initVcomponent( tmpFilePath );
            vcomponent.load( tmpFilePath );
            this.add( vcomponent.getComponent(), BorderLayout.CENTER );
        }
        catch ( Exception Ex )
        {
            throw Ex;
        }
    }

    /**
     * Carga fichero en el visor
     * @param url Path del fichero
     * @param in Inputstream del fichero
     * @throws Exception Error mientras carga el fichero
     */
    public void load( String url, java.io.InputStream in )
        throws Exception
    {
        try
        {
            log.debug( "[VIEWER] " + new Date() + "Cargamos en el visor el archivo : " + url );
            // Logs the source before any copy; it is logged again below with the path actually
            // loaded.
            this.printFileInfo( url );

            if ( createTemp )
            {
                // The size limit is checked against the file at url, not against the stream. If
                // url names no local file, its length is 0 and the stream is always copied.
                tmpFilePath = this.createTempFile( in, url );
            }
            else
            {
                // Without createTemp the stream is not read at all and url is loaded directly.
                tmpFilePath = url;
            }


            this.printFileInfo( tmpFilePath );
            initVcomponent( tmpFilePath );
            vcomponent.load( tmpFilePath );
            this.add( vcomponent.getComponent(), BorderLayout.CENTER );
        }
        catch ( Exception Ex )
        {
            throw Ex;
        }
    }

    /**
     * Resumen de funcion.
     * 
     * Se encarga de escribir en el log los datos del fichero
     *  
     * @param filePath
     */
    protected void printFileInfo( String filePath )
    {
        try
        {
            // getParentFile() is null for a bare file name; the resulting exception is caught
            // below.
            if ( filePath != null )
            {
                File filetoPrintInfo = new File( filePath );

                log.debug( "El path del fichero a mostrar en el browser : " + filePath );
                log.debug( "El fichero existe : " + filetoPrintInfo.exists() );
                log.debug( "El tama\u00f1o del fichero : " + filetoPrintInfo.length() );
                log.debug( "directorio : " + filetoPrintInfo.getParentFile().getAbsolutePath() );
                log.debug( "Se puede escribir leer del directorio : " + filetoPrintInfo.getParentFile().canRead() );
                log.debug( "Se puede escribir en directorio : " + filetoPrintInfo.getParentFile().canWrite() );
            }
            else
            {
                log.debug( "El path es nulo !!" );
            }
        }
        catch ( Exception ex )
        {
            // Logging problems never propagate, so loading continues.
            log.errorWithTrace( "[printFileInfo] Error al recuperar la informacion del fichero", ex );
        }
    }

    /**
     * Recarga la imagen o documento dentro del visor
     */
    public void reload()
    {
        try
        {
            // Before any load vcomponent is null; the exception is only printed.
            vcomponent.reload();
        }
        catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Funcion para realizar la accion de imprimir
     */
    public void printDocument()
    {
        try
        {
            vcomponent.printDocument( tmpFilePath );
        }
        catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Funcion para realizar la accion de imprimir un documento html
     */
    public void printHtmlDocument()
    {
        try
        {
            vcomponent.printHtmlDocument();
        }
        catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Funcion para obtener el contenido del html dentro de una string
     */
    public String getContent()
    {
        // Returns "" when no document is loaded or the component fails.
        String content = "";

        try
        {
            content = vcomponent.getContent();
        }
        catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }

        return content;
    }

    /**
     * Funcion para ejecutar codigo javascript.
     */
    public void executeScript( String script )
    {
        try
        {
            vcomponent.executeScript( script );
        }
        catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Funcion para ejecutar codigo javascript y dar un resultado.
     */
    public Object executeScriptWithResult( String script )
    {
        // "false" is returned when the script throws, which callers cannot tell apart from a
        // script that returns "false".
        Object resp = "false";
        try
        {
            resp = vcomponent.executeScriptWithResult( script );
        }
        catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
        return resp;
    }

    /**
     * Antes de recolectar el garbage termina todo y libera memoria.
     */
    @Override
    public void finalize()
        throws Throwable
    {
        super.finalize();
        try
        {
            if ( vcomponent != null )
            {
                vcomponent.finalize();
                vcomponent = null;
                // Runs only if a component was loaded. The call is static and clears the shared
                // folder of every viewer, sparing files younger than a minute.
                this.deleteTempFiles();
            }// End if

        } // End try
        catch ( Exception Ex )
        {
            throw Ex;
        } // End catch
    }

    /**
     * Esta funcion se encarga de crear un temporal dado un path. (ruta => ruta)
     * 
     * @param filepath Documento sobre el cual se creara el temporal
     * @return Path del temporal
     * @throws Exception Error al intentar crear el temporal
     */
    private String createTempFile( String filepath )
        throws Exception
    {
        String tmpFilepath = "";

        File fin = null;
        File tmfile = null;

        try
        {
            log.debug( "[VIEWER] " + new Date() + "Creamos temporal de : " + filepath );

            String tmpFile = DEFAULT_VIEWER_TMP_PATH;

            log.debug( "[VIEWER] " + new Date() + "Creamos temporal en : " + tmpFile );

            fin = new File( filepath );

            // For ".tmp" sources the path returned by SignatureVerification.checkMimeType is used
            // instead, so the copy's extension comes from that path.
            if ( fin.getAbsolutePath().endsWith( ".tmp" ) )
            {
                fin = new File( SignatureVerification.checkMimeType( fin.getAbsolutePath() ) );
            }

            // Si el fichero ya se encuentra en el repositorio temporal entonces no se crea ninguno nuevo, se coge el mismo
            if ( !fin.getParent().equals( DEFAULT_VIEWER_TMP_PATH ) )
            {
                // The check above compares path strings. The same folder written differently, such
                // as relative or with a trailing separator, is not recognised and gets copied
                // again. A bare file name has a null parent and throws.
                tmfile = new File( tmpFile );
                tmfile.mkdirs();
                String ext = FileToolbox.getFileExtension( fin.getAbsolutePath() );
                // Example: "a.pdf" gives "pdf", which becomes ".pdf". A null extension makes
                // concat throw.
                ext = ".".concat( ext );
                tmfile = FileToolbox.getTempFilePath( tmpFile, ext );
                tmpFilepath = tmfile.getAbsolutePath();

                log.debug( "[VIEWER] " + new Date() + "Iniciamos copia en : " + tmpFilepath );
                FileToolbox.copy( fin, tmfile, FileToolbox.DEFAULT_BUFFER_SIZE );
                log.debug( "[VIEWER] " + new Date() + "Finalizamos copia en : " + tmpFilepath );

                // Only copies are marked for deletion at JVM exit, never the caller's original.
                tmfile.deleteOnExit();
            }
            else
            {
                // A file already in the temp folder is used in place, with no second copy.
                tmpFilepath = fin.getAbsolutePath();
                log.debug( "[VIEWER] " + new Date() + "No creamos temporal, pues el fichero ya se encuentra en el temporal : " + tmpFilepath );
            }
        }// End Try
        catch ( Exception Ex )
        {
            throw Ex;
        }// End catch
        finally
        {
            fin = null;
        }

        return tmpFilepath;
    }

    /**
     * Esta funcion se encarga de crear un temporal dado un path y una extension. (ruta => ruta)
     * 
     * @param filepath Documento sobre el cual se creara el temporal
     * @param extension Extension a usar si difiere de la del fichero
     * @return Path del temporal
     * @throws Exception Error al intentar crear el temporal
     */
    private String createTempFile( String filepath, String extension )
        throws Exception
    {
        String tmpFilepath = "";
        File fin = null;
        File tmfile = null;

        try
        {
            log.debug( "[VIEWER] " + new Date() + "Creamos temporal de : " + filepath );
            String tmpFile = DEFAULT_VIEWER_TMP_PATH;
            log.debug( "[VIEWER] " + new Date() + "Creamos temporal en : " + tmpFile );
            fin = new File( filepath );

            if ( fin.getAbsolutePath().endsWith( ".tmp" ) )
            {
                fin = new File( SignatureVerification.checkMimeType( fin.getAbsolutePath() ) );
            }

            // Si el fichero ya se encuentra en el repositorio temporal entonces no se crea ninguno nuevo, se coge el mismo
            if ( !fin.getParent().equals( DEFAULT_VIEWER_TMP_PATH ) )
            {
                tmfile = new File( tmpFile );
                tmfile.mkdirs();
                String ext = FileToolbox.getFileExtension( fin.getAbsolutePath() );

                // The caller's extension wins only when both are non-null and differ. A null
                // extension keeps the source's.
                if ( ( ext != null && extension != null ) && ( !extension.equals( ext ) ) )
                {
                    ext = extension;
                }

                ext = ".".concat( ext );
                tmfile = FileToolbox.getTempFilePath( tmpFile, ext );
                tmpFilepath = tmfile.getAbsolutePath();

                log.debug( "[VIEWER] " + new Date() + "Iniciamos copia en : " + tmpFilepath );
                FileToolbox.copy( fin, tmfile, FileToolbox.DEFAULT_BUFFER_SIZE );
                log.debug( "[VIEWER] " + new Date() + "Finalizamos copia en : " + tmpFilepath );
                tmfile.deleteOnExit();
            }
            else
            {
                tmpFilepath = fin.getAbsolutePath();
                log.debug( "[VIEWER] " + new Date() + "No creamos temporal, pues el fichero ya se encuentra en el temporal : " + tmpFilepath );
            }// End if exists
        }// End Try
        catch ( Exception Ex )
        {
            throw Ex;
        }// End catch
        finally
        {
            fin = null;
        }

        return tmpFilepath;
    }

    /**
     * Esta funcion se encarga de crear un temporal dado un path. (array de bytes => ruta)
     * 
     * @param sfilepath Documento del que se toma la extension del temporal
     * @param data Contenido del temporal
     * @return Path del temporal
     * @throws Exception Error al intentar crear el temporal (array bytes => ruta)
     */
    @SuppressWarnings("unused")
    private String createTempFile( String sfilepath, byte[] data )
        throws Exception
    {
        String tmpFilepath = "";
        File tmfile = null;
        String tmpFile = "";

        try
        {
            log.debug( "[VIEWER] " + new Date() + "Creamos temporal de : " + sfilepath );
            tmpFile = DEFAULT_VIEWER_TMP_PATH;
            log.debug( "[VIEWER] " + new Date() + "Creamos temporal en : " + tmpFile );

            tmfile = new File( tmpFile );
            tmfile.mkdirs();
            String ext = FileToolbox.getFileExtension( sfilepath );
            ext = ".".concat( ext );
            tmfile = FileToolbox.getTempFilePath( tmpFile, ext );
            tmpFilepath = tmfile.getAbsolutePath();

            log.debug( "[VIEWER] " + new Date() + "Iniciamos guardar en : " + tmpFilepath );
            // Uses twice the default buffer size.
            FileToolbox.saveToFile( tmpFilepath, data, FileToolbox.DEFAULT_BUFFER_SIZE * 2 );
            log.debug( "[VIEWER] " + new Date() + "Finalizamos guardar en : " + tmpFilepath );

        }
        catch ( Exception Ex )
        {
            throw Ex;
        }
        finally
        {
            data = null;
            // Runs even when saving fails, so a partly written file is still removed at exit.
            tmfile.deleteOnExit();
        }

        return tmpFilepath;
    }

    /**
     * Esta funcion se encarga de crear un temporal dado un path. (InputStream => ruta)
     * 
     * @param in Contenido del temporal
     * @param sfilepath Documento sobre el cual se creara el temporal
     * @return Path del temporal
     * @throws Exception Error al intentar crear el temporal
     */
    @SuppressWarnings("unused")
    private String createTempFile( java.io.InputStream in, String sfilepath )
        throws Exception
    {
        String tmpFilepath = "";
        File tmfile = null;
        String tmpFile = "";

        try
        {
            // Solo creamos temporal si pesa menos de 150 megas.
            File approvedfile = new File( sfilepath );

            // The limit is read from the file at sfilepath; a missing file has length 0 and the
            // stream is copied.
            if ( approvedfile.length() <= MAX_SIZE_FILE )
            {
                log.debug( "[VIEWER] " + new Date() + "Creamos temporal de : " + sfilepath );
                tmpFile = DEFAULT_VIEWER_TMP_PATH;
                log.debug( "[VIEWER] " + new Date() + "Creamos temporal en : " + tmpFile );

                tmfile = new File( tmpFile );
                tmfile.mkdirs();
                String ext = FileToolbox.getFileExtension( sfilepath );
                ext = ".".concat( ext );
                tmfile = FileToolbox.getTempFilePath( tmpFile, ext );
                tmpFilepath = tmfile.getAbsolutePath();

                log.debug( "[VIEWER] " + new Date() + "Iniciamos guardar en : " + tmpFilepath );
                // saveToFile reports failure only through its return value and the log, so this
                // path is returned even if writing stopped early.
                saveToFile( in, tmpFilepath, FileToolbox.DEFAULT_BUFFER_SIZE );
                log.debug( "[VIEWER] " + new Date() + "Finalizamos guardar en : " + tmpFilepath );
            }
            else
            {
                // Over the limit the stream is not read and the original path is returned.
                tmpFilepath = sfilepath;
            }
        }
        catch ( Exception Ex )
        {
            throw Ex;
        }
        finally
        {
            if ( tmfile != null )
            {
                tmfile.deleteOnExit();
            }
        }

        return tmpFilepath;
    }

    /**
     * Esta funcion se encarga de crear un temporal a partir de un array de bytes. (array de bytes => ruta)
     * 
     * @param data Contenido del temporal
     * @param ext Extension del temporal
     * @return Path del temporal
     */
    @SuppressWarnings("unused")
    private String createTempFile( byte[] data, String ext )
    {
        String tmpFilepath = "";
        File tmfile = null;
        String tmpFile = "";

        try
        {
            tmpFile = DEFAULT_VIEWER_TMP_PATH;
            log.debug( "[VIEWER] " + new Date() + "Creamos temporal en : " + tmpFile );

            tmfile = new File( tmpFile );
            tmfile.mkdirs();

            // Null or empty ext gives a temp name with no extension. "pdf" and ".pdf" both end as
            // ".pdf".
            if ( ( ext == null ) || ( ext.equals( "" ) ) )
            {
                tmfile = FileToolbox.getTempFilePath( tmpFile, "" );
            }
            else
            {
                if ( !ext.startsWith( "." ) )
                {
                    ext = ".".concat( ext );
                }

                tmfile = FileToolbox.getTempFilePath( tmpFile, ext );
            }

            tmpFilepath = tmfile.getAbsolutePath();
            log.debug( "[VIEWER] " + new Date() + "Iniciamos guardar en : " + tmpFilepath );
            FileToolbox.saveToFile( tmpFilepath, data );
            log.debug( "[VIEWER] " + new Date() + "Finalizamos guardar en : " + tmpFilepath );

        }
        catch ( Exception Ex )
        {
            // Errors are only printed; the method then returns "" if no path had been assigned
            // yet.
            Ex.printStackTrace();
        }
        finally
        {
            data = null;
            tmfile.deleteOnExit();
        }

        return tmpFilepath;
    }

    /**
     * Resumen de Funcion.
     * 
     * Se encarga de inicializar el componente del visor.
     *
     * @param url Path del fichero a visualizar
     */
    private void initVcomponent( String url )
    {
        // A new component is created on every call and replaces the field.
        try
        {
            if ( url.toLowerCase().endsWith( ".doc" ) || url.toLowerCase().endsWith( ".xls" ) || url.toLowerCase().endsWith( ".ppt" ) || url.toLowerCase().endsWith( ".mdb" ) )
            {
                vcomponent = new DJNComponent();
            }
            else
            {
                vcomponent = new DJNComponent();
            }

        }
        catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Esta funcion se encarga de borrar los temporales con mas de un minuto de antiguedad.
     */
    public static void deleteTempFiles()
    {
        try
        {
            // Resolves the folder and creates it, so it normally exists below.
            checkTempFolderPath();
            String tmpFile = DEFAULT_VIEWER_TMP_PATH;
            File dir = new File( tmpFile );

            log.debug( "[VIEWER] " + new Date() + "Intentamos borrar todos los ficheros de : " + tmpFile );

            if ( dir.exists() )
            {
                long actualtime = ( new Date() ).getTime();
                long minuteMilis = 1000 * 60;
                // listFiles returns null if the path is not a readable directory; the exception
                // that follows is caught below.
                File[] files = dir.listFiles();

                for ( int i = 0; i < files.length; i++ )
                {
                    // Files modified within the last 60,000 ms are kept, so copies another viewer
                    // has just written survive.
                    if ( ( actualtime - files[ i ].lastModified() ) >= minuteMilis )
                    {
                        // The result of delete is not checked, and a subfolder is removed only if
                        // it is empty.
                        files[ i ].delete();
                    }
                }
            }

            log.debug( "[VIEWER] " + new Date() + "Finalizamos el borrado de todos los ficheros de : " + tmpFile );
        }
        catch ( Exception Ex )
        {
            // Cleanup errors are printed, never thrown, so they cannot stop a constructor.
            Ex.printStackTrace();
        }
    }

    /**
     * Esta funcion se encarga de guardar un archivo a partir de un path y un stream con el contenido del fichero.
     * 
     * @param is Stream del fichero a guardar
     * @param rpath Path donde guardar el fichero
     * @param bufferSize Tamano del buffer de lectura
     */
    private static boolean saveToFile( InputStream is, String rpath, int bufferSize )
    {
        boolean bln = false;
        byte fileArr[] = null;
        FileOutputStream f = null;
        int buffer = bufferSize;
        // Starts at 1 so the loop runs at least once.
        int leidos = 1;

        try
        {
            fileArr = new byte[ buffer ];
            f = new FileOutputStream( rpath );

            // Stops when read returns -1 at end of stream, or 0. With bufferSize 0 nothing is
            // read, an empty file is written and true is returned.
            while ( leidos > 0 )
            {
                // The stream is read to its end but not closed here; the caller owns it.
                leidos = is.read( fileArr );

                if ( leidos > 0 )
                {
                    f.write( fileArr, 0, leidos );
                    f.flush();
                }
            }

            // True only once the whole stream has been written.
            bln = true;
            f.close();
            f = null;
            fileArr = null;
        }
        catch ( Exception exception )
        {
            log.errorWithTrace( "", exception );
        }
        finally
        {
            f = null;
            fileArr = null;
        }

        return bln;
    }

    /**
     * Esta funcion se encarga de sacar el Path donde se encuentran todos los temporales.
     * 
     * <br/><br/>El directorio se encuentra bajo el home del usuario y termina en el directorio del Viewer (viewer)
     * 
     * @throws Exception Error al obtener el directorio
     * @return Directorio donde guardar temporales
     */
    public static String getTempFolderPath()
        throws Exception
    {
        // Computed once and cached. A value assigned from outside is used as is.
        if ( viewerTmpPath == null )
        {
            // Example: user.home "/home/u" and pname "Esigna" give
            // "/home/u/.esigna/esigna/viewer". A missing "pname" makes toLowerCase throw.
            viewerTmpPath = System.getProperty( "user.home" ).concat( File.separator ).concat( ".esigna" ).concat( File.separator ).concat( System.getProperty( "pname" )
                                                                                                                                                               .toLowerCase() ).concat( File.separator )
                                                                                                                      .concat( "viewer" );
        }

        // Re-synchronised on every call, so the two fields always end up equal here.
        DEFAULT_VIEWER_TMP_PATH = viewerTmpPath;

        return viewerTmpPath;
    }

    /**
     * Silently imports office.reg with regedit, so it runs only on Windows. exec does not wait for
     * regedit to finish, and its outcome is not checked.
     */
    public static void execOfficeRegScript()
    {
        String[] cmd = null;
        String officeReg = "";
        try
        {
            officeReg = Config.getResourcesInstallPath().concat( File.separator ).concat( "office.reg" );

            if ( new File( officeReg ).exists() )
            {
                cmd = new String[] { "regedit", "/S", officeReg };
                Runtime.getRuntime().exec( cmd );
            }
            else
            {
                // A missing script only logs a warning; nothing is thrown.
                log.warn( "[compruebaConfiguracion] No se ha podido lanzar el Script: " + officeReg );
            }
        }
        catch ( Exception ex )
        {
            log.warn( "[compruebaConfiguracion] No se ha podido lanzar el Script: " + officeReg, ex );
        }
        finally
        {
            cmd = null;
            officeReg = null;
        }
    }

    /**
     * Comprobar que existe el path donde guardar temporales y si no existe lo crea.
     * 
     * @throws Exception Error al intentar crear el directorio de temporales.
     */
    public static void checkTempFolderPath()
        throws Exception
    {
        if ( viewerTmpPath == null )
        {
            getTempFolderPath();
        }

        File viewertmpf = new File( viewerTmpPath );

        if ( !viewertmpf.exists() )
        {
            // The result of mkdirs is not checked; a folder that cannot be created shows up only
            // when files are written.
            viewertmpf.mkdirs();
        }
    }
}
