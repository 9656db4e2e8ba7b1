/*
 * Maps an organization and a user to a viewer folder, then writes, copies or deletes files there.
 * Each constructor builds two values from server properties plus idOrg and idUser. archivePath is
 * the physical folder that the insert, toAbsolutePath and delete methods work in. relativePath is
 * a slash-separated form, starting and ending with "/", that the URL helpers put in front of a
 * bare file name. The copy-based inserts skip the copy when the wsdocstore property is set, yet
 * still return the target path.
 */
package com.valnomex.esigna.web.data.files;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Permite acceder a las rutas de los Docstore de visualizacion
 * 
 */
public class ViewerStore
{
    /**
     * Used by the deprecated constructor and by deleteViewerStore.
     */
    protected LogToolbox log = LogToolbox.createLogInstance();

    /**
     * Property file and keys read through PropertiesManager.
     */
    private final String propertiesFile = "server";
    private final String basePathEntry = "webAppBasePath";
    private final String relativePathEntry = "viewBaseFolder";
    private final String relativeHTMLPathEntry = "viewHTMLBaseFolder";

    /**
     * Both stay empty until a constructor assigns them; every other method depends on them.
     */
    private String archivePath = "";
    private String relativePath = "";

    /**
     * The provider flag is only logged. The existence check that decides on the webAppBasePath
     * prefix uses viewBaseFolderProvider for both built paths.
     */
    public ViewerStore(Integer idOrg, Integer idUser, boolean isHTML,
            boolean provider)
    {
        log
                .debug("Constructor deprecated: no se usa parámetros provider: "
                        .concat(String.valueOf(provider)));
        // Primero el archivePath que es la ruta fisica de acceso al docstore
        File f = new File(PropertiesManager.getProperty(this.propertiesFile,
                "viewBaseFolderProvider"));
        ArrayList paths = new ArrayList();

        // Si el path de configuración es relativo
        if (!f.exists())
        {
            // The base path is added only when the configured folder does not exist as given, so
            // an absolute existing folder is used as is.
            paths.add(PropertiesManager.getProperty(this.propertiesFile,
                    this.basePathEntry));
        }

        // For archivePath the non-HTML folder is viewBaseFolderProvider, while relativePath below
        // uses viewBaseFolder, so the two can name different folders.
        if (isHTML)
            paths.add(PropertiesManager.getProperty(this.propertiesFile,
                    this.relativeHTMLPathEntry));
        else
            paths.add(PropertiesManager.getProperty(this.propertiesFile,
                    "viewBaseFolderProvider"));
        // Null idOrg or idUser throws NullPointerException here. With webAppBasePath "web", folder
        // "view", idOrg 5 and idUser 9, the parts joined are web, view, 5, 9 in that order.
        paths.add(idOrg.toString());
        paths.add(idUser.toString());
        this.archivePath = FileToolbox.concatPath(paths);

        // The same list is cleared and refilled because relativePath is built from its own parts
        // rather than from archivePath.
        paths.clear();
        if (!f.exists())
        {
            paths.add(PropertiesManager.getProperty(this.propertiesFile,
                    this.basePathEntry));
        }

        if (isHTML)
            paths.add(PropertiesManager.getProperty(this.propertiesFile,
                    this.relativeHTMLPathEntry));
        else
            paths.add(PropertiesManager.getProperty(this.propertiesFile,
                    this.relativePathEntry));
        paths.add(idOrg.toString());
        paths.add(idUser.toString());
        // The regex "\\\\" matches one backslash, so Windows separators become "/".
        this.relativePath = FileToolbox.concatPath(paths).replaceAll("\\\\",
                "/");

        // For example "view\5\9" becomes "view/5/9" and then "/view/5/9/".
        if (!this.relativePath.startsWith("/"))
            this.relativePath = "/" + this.relativePath;
        if (!this.relativePath.endsWith("/"))
            this.relativePath = this.relativePath + "/";

        paths = null;
        f = null;
    }

    /**
     * When viewBaseFolder does not exist as given, webAppBasePath is prefixed, and relativePath
     * then carries that prefix too. On an exception the constructor throws an
     * IllegalStateException.
     */
    public ViewerStore(Integer idOrg, Integer idUser, boolean isHTML)
    {
        File f = null;
        ArrayList paths = null;

        try
        {
            // Primero el archivePath que es la ruta fisica de acceso al docstore
            f = new File(PropertiesManager.getProperty(this.propertiesFile,
                    relativePathEntry));
            paths = new ArrayList();

            // Si el path de configuración es relativo
            if (!f.exists())
            {
                paths.add(PropertiesManager.getProperty(this.propertiesFile,
                        this.basePathEntry));
            }

            if (isHTML)
                paths.add(PropertiesManager.getProperty(this.propertiesFile,
                        this.relativeHTMLPathEntry));
            else
                paths.add(PropertiesManager.getProperty(this.propertiesFile,
                        this.relativePathEntry));
            paths.add(idOrg.toString());
            paths.add(idUser.toString());
            this.archivePath = FileToolbox.concatPath(paths);

            // Unlike the deprecated constructor, relativePath here is archivePath in slash form,
            // including any webAppBasePath prefix.
            this.relativePath = this.archivePath.replaceAll("\\\\", "/");

            if (!this.relativePath.startsWith("/"))
                this.relativePath = "/" + this.relativePath;
            if (!this.relativePath.endsWith("/"))
                this.relativePath = this.relativePath + "/";
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
            f = null;
            paths = null;
            throw new IllegalStateException(ex);
        } finally
        {
            f = null;
            paths = null;
        }
    }

    /**
     * Defaults to the non-HTML folder.
     */
    public ViewerStore(Integer idOrg, Integer idUser)
    {
        this(idOrg, idUser, false);
    }

    /**
     * An existing file is deleted only when override is true; saveToFile then writes the content
     * either way.
     */
    public String insert(String docPath, boolean override, byte[] vContent)
            throws IOException
    {
        String newPath = FileToolbox.concatPath(this.archivePath, FileToolbox
                .getFileName(docPath));

        File f = new File(newPath);
        if (f.exists() && override)
        {
            f.delete();
        }

        FileToolbox.saveToFile(newPath, vContent);

        return newPath;
    }

    public String insert(String docPath, boolean override) throws IOException
    {
        String newPath = FileToolbox.concatPath(this.archivePath, FileToolbox
                .getFileName(docPath));

        File f = new File(newPath);
        if (f.exists() && override)
        {
            f.delete();
        }

        // Grabamos el docstore por ws de archivo de docstore solo si no tiene seteada la ubicacion del wsdocstore
        String wsdocstore = PropertiesManager.getProperty("server",
                "wsdocstore");

        if (wsdocstore == null || wsdocstore.equals(""))
            FileToolbox.copy(docPath, newPath);

        // Returned even when the copy was skipped because wsdocstore is set.
        return newPath;
    }

    /**
     * Same flow as insert(String, boolean), but it passes 2048 to FileToolbox.copy and funnels
     * every failure into an IOException.
     */
    public String insertVS(String docPath, boolean override) throws IOException
    {
        String newPath = null;
        File f = null;
        String wsdocstore = null;

        try
        {
            newPath = FileToolbox.concatPath(this.archivePath, FileToolbox
                    .getFileName(docPath));

            f = new File(newPath);
            if (f.exists() && override)
            {
                f.delete();
            }

            // Grabamos el docstore por ws de archivo de docstore solo si no tiene seteada la ubicacion del wsdocstore
            wsdocstore = PropertiesManager
                    .getProperty("server", "wsdocstore");

            if (wsdocstore == null || wsdocstore.equals(""))
                FileToolbox.copy(docPath, newPath, 2048);

            // Failures are printed and rethrown as IOException, so a path is returned only after a
            // successful copy.
            return newPath;
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
            f = null;
            wsdocstore = null;
            // An IOException is rethrown unchanged and any other exception is wrapped, so callers
            // only need to handle IOException.
            throw (ex instanceof IOException) ? (IOException) ex : new IOException(ex);
        } finally
        {
            f = null;
            wsdocstore = null;
        }
    }

    /**
     * There is no override check: FileOutputStream truncates an existing file, and
     * try-with-resources closes the stream even when write throws.
     */
    public String insert(byte[] content, String docPath) throws IOException
    {
        String newPath = FileToolbox.concatPath(this.archivePath, FileToolbox
                .getFileName(docPath));

        File f = new File(newPath);
        try (OutputStream out = new FileOutputStream(f))
        {
            out.write(content);
        }

        return newPath;
    }

    /**
     * Never overwrites by deleting first, because override is false.
     */
    public String insert(String docPath) throws IOException
    {
        return insert(docPath, false);
    }

    public String insertVS(String docPath) throws IOException
    {
        return insertVS(docPath, false);
    }

    /**
     * For example relativePath "/view/5/9/" and a name "a.pdf" give "/view/5/9/a.pdf".
     */
    public String toRelativeUrl(String string)
    {
        return this.relativePath + FileToolbox.getFileName(string);
    }

    public String toViewerStoreRelativePath(String string)
    {
        String vBasePath = PropertiesManager.getProperty("server",
                this.relativePathEntry);
        // Swapping backslashes for slashes keeps the length unchanged, so the vBasePath.length()
        // used below still lines up.
        int index = this.relativePath.indexOf(vBasePath.replaceAll("\\\\", "/"));

        // When viewBaseFolder is absent from relativePath, the whole relativePath is used.
        // Otherwise the part after it is kept: with "/web/view/5/9/" and "view" the index is 5,
        // the substring starts at 9, and the result is "/5/9/" plus the file name.
        if (index == -1)
            return this.relativePath + FileToolbox.getFileName(string);
        else
            return this.relativePath
                    .substring(index + vBasePath.length())
                    + FileToolbox.getFileName(string);
    }

    public String toAbsolutePath(String string)
    {
        return FileToolbox.concatPath(this.archivePath, FileToolbox
                .getFileName(string));
    }

    /**
     * The folder is taken from archivePath, and idorg is not read. Only direct entries are
     * deleted, and failed deletes are ignored. If the path is not a directory, list() returns
     * null, and the exception is logged.
     */
    public void deleteViewerStore(Integer iduser, Integer idorg)
    {
        File f = null;
        try
        {
            // A null iduser deletes nothing.
            if (iduser != null)
            {
                f = new File(this.archivePath);
                if (f.exists())
                {
                    String[] files = f.list();
                    if (files.length > 0)
                    {
                        File delete = null;

                        for (int i = 0; i < files.length; i++)
                        {
                            // Names are joined with File.separator rather than concatPath.
                            delete = new File(this.archivePath
                                    + File.separator + files[i]);
                            if (delete.exists())
                            {
                                delete.delete();
                            }

                            delete = null;
                        }
                    }
                    files = null;
                }
            }
        }

        catch (Exception ex)
        {
            this.log.errorWithTrace("Error deleteViewerStore", ex);
            f = null;
            return;
        } finally
        {
            f = null;
        }
    }
}
