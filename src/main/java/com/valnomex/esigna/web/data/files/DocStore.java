package com.valnomex.esigna.web.data.files;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Esta clase esta compuesta por los metodos que interactuan con los archivos.
 * 
 */
public class DocStore {

    /**
     * Indica el nombre del archivo properties donde se encuentra la informacion del la entrada.
     */
    protected final String propertiesFile = "server";

    /**
     * Indica el identificador de la llave para obtener la ruta raiz.
     */
    protected final String basePathEntry = "storeBasePath";

    /**
     * Indica el identificador de la llave para obtener la ruta relativa.
     */
    protected final String relativePathEntry = "docsBaseFolder";

    /**
     * Es la lista con las partes que seran concatenadas para construir el path
     */
    private ArrayList pathParts = new ArrayList();

    // Rutas de almacenamientos de los documentos en los archivos

    /**
     * Ruta completa donde se encuentra el DocStore
     */
    protected String archivePath = "";

    /**
     * Ruta relativa donde se encuentra el DocStore
     */
    private String relativePath = "";

    /**
     * Instancia la clase <CODE>DocStore</CODE> con la informacion indicada por los argumentos de entrada. Si los
     * argumentos adicionales de entrada son nulos se creara un DocStore en la carpeta raiz del archivo de confirguracion.
     * 
     * @param idOrg Clave de la organizaci&oacute;n
     * @param idService Clave del servicio
     * @param other Lista adicional de tama&ntilde;o variable. Puede ser nula.
     */
    public DocStore(Integer idOrg, String idService, ArrayList other) {

        // Adicionamos las partes del path
        pathParts.add(PropertiesManager.getProperty(propertiesFile, basePathEntry));
        pathParts.add(PropertiesManager.getProperty(propertiesFile, relativePathEntry));
        // idOrg must not be null. Example: idOrg 12, idService "sign", other ["a"] gives
        // archivePath storeBasePath/docsBaseFolder/12/sign/a and relativePath "/12/sign/a/".
        pathParts.add(idOrg.toString());
        pathParts.add(idService);

        if (other != null) {
            for (int i = 0; i < other.size(); i++) {
                // Every element of other must be a String, or the cast throws ClassCastException.
                pathParts.add((String) other.get(i));
            }
        }

        // Generamos el path completo hacia el docStore
        archivePath = FileToolbox.concatPath(pathParts);

        // The list is reused for the web path, which leaves out both configured base folders.
        pathParts.clear();
        pathParts.add(idOrg.toString());
        pathParts.add(idService);

        if (other != null) {
            for (int i = 0; i < other.size(); i++) {
                pathParts.add((String) other.get(i));
            }
        }

        // The regex "\\\\" matches one backslash, so Windows separators become "/".
        relativePath = FileToolbox.concatPath(pathParts).replaceAll("\\\\", "/");

        if (!relativePath.startsWith("/")) {
            relativePath = "/" + relativePath;
        }

        // The trailing slash lets toRelativeUrl append a file name directly.
        if (!relativePath.endsWith("/")) {
            relativePath = relativePath + "/";
        }

        // The list is needed only while building the two paths.
        pathParts = null;
    }

    /**
     * Instancia la clase <CODE>DocStore</CODE> como el DocStore ubicado en la ruta relativa especificada.
	 * @param relativePathFile Ruta del archivo.
     */
    public DocStore(String relativePathFile) {

        // Adicionamos las partes del path
        pathParts.add(PropertiesManager.getProperty(propertiesFile, basePathEntry));
        pathParts.add(PropertiesManager.getProperty(propertiesFile, relativePathEntry));

        // relativePathFile must contain a backslash; with none, lastIndexOf gives -1 and substring
        // throws. Example: "12\\sign\\doc.pdf" keeps "12\\sign".
        String other = relativePathFile.substring(0, relativePathFile.lastIndexOf("\\"));

        // Generamos el path completo hacia el docStore
        archivePath = FileToolbox.concatPath(pathParts);
        archivePath = FileToolbox.concatPath(archivePath, other);

        pathParts.clear();
        // Unlike the first constructor, this relativePath starts with docsBaseFolder.
        pathParts.add(PropertiesManager.getProperty(propertiesFile, relativePathEntry));

        relativePath = FileToolbox.concatPath(pathParts);
        relativePath = FileToolbox.concatPath(relativePath, other).replaceAll("\\\\", "/");

        if (!relativePath.startsWith("/")) {
            relativePath = "/" + relativePath;
        }

        if (!relativePath.endsWith("/")) {
            relativePath = relativePath + "/";
        }

        pathParts = null;
    }

    /**
     * Ingresa un archivo al DocStore.
     * 
     * @param fileName Ruta del archivo a insertar
     * @throws IOException Error en el ingreso del archivo al docstore
	 * @return Ruta del archivo en el DocStore
     */
    public String insert(String fileName) throws IOException {
        // Only the file name of the source is kept; its folder is dropped.
        String rtn = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(fileName));
        // Si se usa el wsdocstore, no se almacena localmente.
        String wsdocstore = PropertiesManager.getProperty(propertiesFile, "wsdocstore");

        // A non-empty wsdocstore property turns off all local storage; it is read again on every
        // call.
        if (wsdocstore == null || wsdocstore.equals("")) {
            // An existing file is left as is, and its path is still returned.
            if (!new File(rtn).exists()) {
                FileToolbox.copy(fileName, rtn);
            }
        }

        return rtn;
    }

    /**
     * Ingresa un archivo al DocStore.
     * 
     * @param fileName Ruta del archivo a insertar
     * @param data BLOB con los datos del archivo a insertar
     * @throws IOException Error en el ingreso del archivo al docstore
	 * @return Ruta del archivo en el DocStore
     */
    public String insert(String fileName, byte[] data) throws IOException {
        return insert(fileName, data, "");
    }

    /**
     * Ingresa un archivo al DocStore.
     * 
     * @param fileName Ruta del archivo a insertar
     * @param data BLOB con los datos del archivo a insertar
     * @param sufext Sufijo extra para el archivo a insertar.
     * @throws IOException Error en el ingreso del archivo al docstore.
	 * @return Ruta del archivo en el DocStore, entre corchetes si no se pudo guardar
     */
    public String insert(String fileName, byte[] data, String sufext) throws IOException {
        // Exceptions are printed, not thrown, so one raised after rtn is set returns that path
        // in brackets.
        String rtn = null;
        // Si se usa el wsdocstore, no se almacena localmente.
        String wsdocstore = null;
        File fileAux = null;
        try {
        	boolean saved = false;
            rtn = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(fileName));
            wsdocstore = PropertiesManager.getProperty(propertiesFile, "wsdocstore");
            if (wsdocstore == null || wsdocstore.equals("")) {
                fileAux = new File(rtn);

                if (fileAux.exists()) {
                    // The suffix is added after this check, so the suffixed name itself is not
                    // checked for an existing file.
                    rtn = FileToolbox.getUniqueFile(rtn).getAbsolutePath();
                }
                // "sig" and ".sig" both turn "doc.pdf" into "doc.pdf.sig".
                if (sufext != null && !sufext.equals("")) {
                	if (!sufext.startsWith(".")) {
                		rtn = rtn + ".";
                    }
                	rtn = rtn + sufext;
                }
                saved = FileToolbox.saveToFile(rtn, data);
                if (!saved) {
                	// Brackets mark a failed save; callers must test for them before using the
                	// path.
                	rtn = "[" + rtn + "]";
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            if (rtn != null) {
                rtn = "[" + rtn + "]";
            }
        } finally {
            wsdocstore = null;
            fileAux = null;
        }

        return rtn;
    }

    /**
     * Almacena un archivo en el DocStoreSap (propiedad docstoreExt) cuando esta configurado y COCIMCV vale "true"
     * o el archivo es .esig o .cipher.
     * 
     * @param fileName Ruta del archivo a insertar
     * @param data BLOB con los datos del archivo a insertar
     * @throws IOException Error en el ingreso del archivo al docstore.
     * @return Ruta del archivo en el DocStore, entre corchetes si no se pudo guardar
     */
    public String insert_docstoreSap(String fileName, byte[] data) throws IOException {
        String rtn = null;
        // Si se usa el wsdocstore, no se almacena localmente.
        String wsdocstore = null;
        String docstoresap = null;
        String cocimcv = null;
        ArrayList bases = null;
        
        try {
            boolean saved = false;
            rtn = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(fileName));

            wsdocstore = PropertiesManager.getProperty(propertiesFile, "wsdocstore");
            if (wsdocstore == null || wsdocstore.equals("")) {

                if (new File(rtn).exists()) {
                    rtn = FileToolbox.getUniqueFile(rtn).getAbsolutePath();
                }

                docstoresap = PropertiesManager.getProperty(propertiesFile, "docstoreExt");
                cocimcv = PropertiesManager.getProperty(propertiesFile, "COCIMCV");

                // Stores only when docstoreExt is set and either COCIMCV is exactly "true" or the
                // name ends in .esig or .cipher; otherwise the result is bracketed.
                if ((docstoresap != null && !docstoresap.equals(""))
                        && ((cocimcv != null && cocimcv.equals("true")) || (fileName.endsWith(".esig") || fileName.endsWith(".cipher")))) {
                    // Both sides are made canonical so ".." parts and links are resolved before
                    // the containment test.
                    File sapBase = new File(docstoresap).getCanonicalFile();
                    bases = new ArrayList();
                    bases.add(docstoresap);
                    // The whole fileName, not just its name, is placed under docstoreExt, so
                    // subfolders in it are kept.
                    bases.add(fileName);

                    docstoresap = FileToolbox.concatPath(bases);

                    if (isInsideFolder(sapBase, new File(docstoresap).getCanonicalFile())) {
                        // The data is written under docstoreExt, while the returned rtn stays the
                        // local archive path, where nothing is written.
                        saved = FileToolbox.saveToFile(docstoresap, data);
                    }
                }
                if (!saved) {
                	rtn = "[" + rtn + "]";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (rtn != null) {
                rtn = "[" + rtn + "]";
            }
        } finally {
            wsdocstore = null;
            docstoresap = null;
            cocimcv = null;
            bases = null;
        }

        return rtn;
    }

    /**
     * Indica si la ruta destino queda dentro de la carpeta base.
     */
    private static boolean isInsideFolder(File base, File target) {
        String basePath = base.getPath();
        // The separator is added so that base "/data/sap" does not accept "/data/sapOther/x"; the
        // base folder itself does not count as inside.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getPath().startsWith(basePath);
    }

    /**
     * Ingresa un archivo al DocStore.
     * 
     * @param fileName Ruta del archivo a insertar
     * @param data BLOB con los datos del archivo a insertar
     * @param overwrite Indica si se sobrescribe el archivo existente
     * @throws IOException Error en el ingreso del archivo al docstore
	 * @return Ruta del archivo en el DocStore, entre corchetes si no se pudo guardar
     */
    public String insert(String fileName, byte[] data, boolean overwrite) throws IOException {
        boolean saved = false;
        String rtn = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(fileName));
        // Si se usa el wsdocstore, no se almacena localmente.
        String wsdocstore = PropertiesManager.getProperty(propertiesFile, "wsdocstore");

        if (wsdocstore == null || wsdocstore.equals("")) {
            // The existing file is deleted first only when overwrite is true, and the result of
            // delete is not checked.
            if (new File(rtn).exists() && overwrite) {
                // Si se desea guardar en el mismo archivo.
                new File(rtn).delete();
            }

            saved = FileToolbox.saveToFile(rtn, data);
            if (!saved) {
            	rtn = "[" + rtn + "]";
            }
        }

        return rtn;
    }

    
    
    /**
	 * Insertar un archivo y lo cifra para que no sea accedido.
	 * 
	 * @param fileName Ruta del archivo a insertar
	 * @param data BLOB con los datos del archivo a insertar
	 * @return String con el nombre del archivo en el docstore, de vuelta no devuelve en un arreglo
	 * @throws IOException Error en el ingreso del archivo al docstore
	 */
	public String cinsert(String fileName, byte[] data) throws IOException {
		return cinsert(fileName, data, "");
	}
    
	/**
	 * Naming and suffix rules match insert(fileName, data, sufext), but the data is encrypted and
	 * save errors reach the caller as IOException.
	 */
	public String cinsert(String fileName, byte[] data, String sufext) throws IOException {
		boolean saved = false;
		String rtn = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(fileName));
		// Si se usa el wsdocstore, no se almacena localmente.
		String wsdocstore = PropertiesManager.getProperty(propertiesFile, "wsdocstore");
		if ((wsdocstore == null) || (wsdocstore.equals(""))) {
			if (new File(rtn).exists()) {
				rtn = FileToolbox.getUniqueFile(rtn).getAbsolutePath();
			}
			if ((sufext != null) && (!sufext.equals(""))) {
				if (!sufext.startsWith(".")) {
					rtn = rtn + ".";
				}
				rtn = rtn + sufext;
			}
			saved = this.hsave(rtn, data);
			if (!saved) {
				rtn = "[" + rtn + "]";
			}
		}
		return rtn;
	}   
	
	/**
	 * Metodo para salvar cifrado
	 * 
	 * @param rtn Ruta del archivo destino
	 * @param data Datos a cifrar y guardar
	 * @return true si se guardo el archivo
	 * @throws IOException 
	 */
	private boolean hsave(String rtn, byte[] data) throws IOException {
		eSignaEncryption aXmlEnc = null;
		try {
			aXmlEnc = new eSignaEncryption();
			// The bytes are Base64-encoded before encryption, and the encrypted text is written
			// with the platform default charset, so reading back means decrypting and then
			// decoding Base64.
			String cifrado = aXmlEnc.cipherAuto(Conversions.bytesToBase64(data));
			return FileToolbox.saveToFile(rtn, cifrado.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Error almacenando archivo: "+e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IOException("Error almacenando archivo: "+e.getMessage());
		} finally {
			aXmlEnc = null;
		}
	}

    /**
     * Devuelve la ruta relativa a la web de un archivo fisico dentro del DocStore.
     * 
     * @param pathFile Ruta fisica del archivo
     * @return Ruta relativa
     */
    public String toRelativeUrl(String pathFile) {
        // Only the file name is used. Example: "/12/sign/" plus "C:\\tmp\\doc.pdf" gives
        // "/12/sign/doc.pdf".
        return relativePath + FileToolbox.getFileName(pathFile);
    }

    /**
     * Devuelve la ruta absoluta de un archivo dado el docstore.
     * 
     * @param relativeUrl Ruta relativa del docstore.
     * @return Ruta absolta del docstore.
     */
    public String toAbsolutePath(String relativeUrl) {
        // Any folders in relativeUrl are dropped; the file is always resolved directly under
        // archivePath.
        return FileToolbox.concatPath(archivePath, FileToolbox.getFileName(relativeUrl));
    }

    /**
     * Devuelve la ruta completa del DocStore.
     * 
     * @return Ruta completa del DocStore
     */
    public String getAbsolutePath() {
        return archivePath;
    }

    
    /**
     * Indica si existe un archivo dentro del DocStore.
     * 
     * @param pathFile Ruta del Archivo.
     * @return Indica si el archivo existe en el DocStore.
     */
    public boolean exist(String pathFile) {
        String fp = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(pathFile));
        return new File(fp).exists();
    }

    /**
     * Mueve un archivo a la ruta de un servicio especifico.
     * 
     * @param originFile La ruta de origen del archivo
     * @param destFile Ruta de destino del archivo
     * @param respetDestFile Indica el nombre del archivo en la ruta destFile
     *            permanece intacto
     * @return Indica si fue movido el archivo o no.
     * @throws IOException Error de copia del archivo
     */
    public boolean moove(String originFile, String destFile, boolean respetDestFile) throws IOException {
        boolean rtn = false;
        originFile = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(originFile));

        // With respetDestFile true, destFile is used exactly as given, possibly outside this
        // DocStore.
        if (!respetDestFile) {
            destFile = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(destFile));
        }

        // Si se usa el wsdocstore, no se almacena localmente.
        String wsdocstore = PropertiesManager.getProperty(propertiesFile, "wsdocstore");

        if (wsdocstore == null || wsdocstore.equals("")) {
            File dest = new File(destFile);
            // An existing destination is deleted before renaming; renameTo returns false if the
            // move fails.
            if (dest.exists()) {
                dest.delete();
            }

            rtn = new File(originFile).renameTo(dest);
        }

        return rtn;
    }

    
    /**
     * Elimina un archivo a partir de su ruta.
     * 
     * @param fileName Ruta del archivo.
     * @return Indica si el archivo fue eliminado.
     * @throws IOException Error de eliminaci&oacute;n del archivo
     */
    public boolean delete(String fileName) throws IOException {
        // The path is used as given and is not resolved inside archivePath. Returns false when the
        // file is missing or wsdocstore is set.
        String rtn = fileName;
        File fil = new File(rtn);

        // Si se usa el wsdocstore, no se almacena localmente.
        String wsdocstore = PropertiesManager.getProperty(propertiesFile, "wsdocstore");

        if (wsdocstore == null || wsdocstore.equals("")) {
            if (fil.exists()) {
                return fil.delete();
            }
        } 

        return false;

    }

    
    /**
     * Obtine el array de bytes del archivo
     * 
     * @param fileName Archivo a obtener el byte array 
     * @throws IOException Error de lectura del archivo
     * @return byte[] Retorna los datos del archivo
     */
    public byte[] getDataFile(String fileName) throws IOException {
        byte[] rtn = null;
        String file = FileToolbox.concatPath(archivePath, FileToolbox.getFileName(fileName));
        
        // Si se usa el wsdocstore, no se almacena localmente.
        String wsdocstore = PropertiesManager.getProperty(propertiesFile, "wsdocstore");
      
        // Returns null when wsdocstore is set.
        if (wsdocstore == null || wsdocstore.equals("")) {
        	rtn = Conversions.getBytesFromFile(new File(file));
        }
        return rtn;
    }
    
}
