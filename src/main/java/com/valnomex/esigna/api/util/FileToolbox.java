package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.MemoryDataSource;
import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

/**
 * Herramientas de lectura y escritura sobre documentos/ficheros.
 */
public class FileToolbox {
	/**
	 * Most methods here log failures and return "", false or null instead of throwing. Callers
	 * must check those results.
	 */
	private final static LogToolbox log = LogToolbox.createLogInstance(FileToolbox.class
			.getName());

	/**
	 * Archivo donde se encuentra el mapping de los mime types soportados
	 */
	private static String fileName = "mimeTypes.xml";

        
        /**
         * 50 * 1024 * 1024 = 52,428,800 bytes.
         */
        public static int DEFAULT_BUFFER_SIZE = 50*1024*1024;

	public static String leerFicheroASCII(String path) {
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		BufferedReader br = null;
		String rtn = null;
		File file = null;

		try {
			file = new File(path);
			fis = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(fis));
			String line = null;

			// readLine drops the line terminators, so lines run together: "a\nb" gives "ab". Bytes
			// are decoded with the platform default charset. A missing or unreadable file gives
			// "", the same as an empty one.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			rtn = sb.toString();
		} catch (final Exception e) {
			rtn = "";
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (final Exception ex) {
					log.errorWithTrace(ex.getMessage(), ex);
				}

			}
			if (fis != null) {
				try {
					fis.close();
				} catch (final Exception ex) {
				}
			}
			file = null;
		}

		return rtn;
	}

	public static String leerFicheroASCIIRetorno(String path) {
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		BufferedReader br = null;
		String rtn = null;
		File file = null;

		try {
			file = new File(path);
			fis = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(fis));
			String line = null;

			// Every line, including the last one, is followed by "\r\n". "a\nb" gives
			// "a\r\nb\r\n", so LF, CR and CRLF endings all come out as CRLF.
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append("\r\n");
			}

			rtn = sb.toString();
		} catch (final Exception e) {
			rtn = "";
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (final Exception ex) {
					log.errorWithTrace(ex.getMessage(), ex);
				}

			}
			if (fis != null) {
				try {
					fis.close();
				} catch (final Exception ex) {
				}
			}
			file = null;
		}
		return rtn;
	}

	/**
	 * Graba un byte[] en un fichero.
	 * 
	 * @param rpath
	 *            String path al archivo donde se almacenara informacion.
	 * @param data
	 *            Bytes de informacion.
	 * @return boolean Si se grabo el fichero.
	 * @throws IOException
	 */
	public static boolean saveToFile(String rpath, byte[] data)
			throws IOException {
		FileOutputStream fos = null;
		final boolean rtn = true;
		// Parents are created before opening. rpath must contain a parent directory. The result is
		// always true; any failure surfaces as IOException.
		new File(rpath).getParentFile().mkdirs();
		try {
			fos = new FileOutputStream(rpath);
			fos.write(data);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		data = null;
		return rtn;
	}

	/**
	 * Graba el stream <code>data</code> en un fichero.
	 * 
	 * @param rpath
	 *            String ruta al archivo donde se almacenara informacion.
	 * @param data
	 *            Bytes de informacion.
	 * @param bufferSize
	 *            tamano del buffer delectura de data.
	 * @return boolean Si se grabo el fichero.
	 * @throws IOException
	 */
	public static boolean saveToFile(String rpath, byte[] data, int bufferSize)
			throws IOException {
		FileOutputStream fos = null;
		final boolean rtn = true;
		byte[] buffer = null;
		try {
			// rpath must have a parent component, since getParentFile() is used without a check.
			// The file is overwritten if it exists.
			new File(rpath).getParentFile().mkdirs();
			fos = new FileOutputStream(rpath);
			int size = 0;

			// Data is written in bufferSize chunks, with a shorter last one. Example: 2500 bytes
			// with bufferSize 1024 go out as 1024, 1024 and 452. The loop only advances with a
			// positive bufferSize.
			while (size < data.length) {
				if ((size + bufferSize) > data.length) {
					buffer = new byte[data.length - size];
				} else {
					buffer = new byte[bufferSize];
				}
				System.arraycopy(data, size, buffer, 0, buffer.length);
				size += buffer.length;

				fos.write(buffer, 0, buffer.length);
			}

			fos.close();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final Exception ex) {
				}
			}
			data = null;
			buffer = null;
		}
		return rtn;
	}

	/**
	 * Guarda en un fichero la informacion de uno <code>InputStream</code>.
	 * Utiliza un buffer de 1024.
	 * 
	 * @see #saveToFile(InputStream, String, int)
	 * @param rpath
	 *            Ruta donde guardar el fichero.
	 * @param is
	 *            Objeto <code>InputStream</code> con el contenido.
	 * @return True si ha ido todo bien.
	 */
	public static boolean saveToFile(InputStream is, String rpath) {
		return saveToFile(is, rpath, 1024);
	}

	/**
	 * Guarda en un fichero la informacion de un <code>InputStream</code>.
	 * Utiliza un buffer del tamano definido.
	 * 
	 * @param is
	 *            Objeto <code>InputStream</code> con el contenido.
	 * @param rpath
	 *            Ruta donde guardar el fichero.
	 * @param buffer
	 *            Tamaño del buffer para leer y para escribir.
	 * @return True si ha ido todo bien.
	 */
	public static boolean saveToFile(InputStream is, String rpath, int buffer) {
		FileOutputStream fos = null;
		boolean bln = false;
		byte fileArr[] = null;
		int leidos = 1;

		try {

			fileArr = new byte[buffer];

			// grabar el fichero en el sistema de ficheros
			fos = new FileOutputStream(rpath);

			// leidos starts at 1 so the loop runs at least once. It ends when read returns -1. The
			// input stream is not closed here and stays owned by the caller. Unlike the byte[]
			// variants, parent directories are not created.
			while (leidos > 0) {
				leidos = is.read(fileArr);
				if (leidos > 0) {
					fos.write(fileArr, 0, leidos);
					fos.flush();
				}
			}

			bln = true;
			fos.close();
		} catch (final Exception e) {
			log.errorWithTrace("", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final Exception ex) {
				}
			}
			fileArr = null;
		}

		return bln;
	}

	/**
	 * Obtiene el nombre del fichero a partir de la ruta <code>path</code>
	 * 
	 * @param path
	 *            Ruta en cualquier formato
	 * @return Nombre del fichero
	 */
	public static String getFileName(String path) {
		String fileName = "";
		final String wrkSeparator = "/";
		// Cambiar las posibles barras de win por barras universales
		path = path.replaceAll("\\\\", wrkSeparator);
		final int index = path.lastIndexOf(wrkSeparator);

		fileName = path.substring(index + 1);

		return fileName;
	}

	/**
	 * Obtiene la extension del archivo dada su ruta.
	 * 
	 * @param path
	 *            Ruta del archivo.
	 * @return Extension del archivo.
	 */
	public static String getFileExtension(String path) {
		final String name = getFileName(path);
		// Only the file name is searched, so dots in directories are ignored. "a.tar.gz" gives
		// "gz", ".bashrc" gives "bashrc", and no dot gives "".
		final int extPos = name.lastIndexOf('.');
		String extension = "";

		if (extPos >= 0) {
			extension = name.substring(extPos + 1);
		}

		return extension;
	}

	/**
	 * Deteminar el tipo de archivo (indentificado con un id) a partir de la
	 * extension del archivo.
	 * 
	 * @param path
	 *            Ruta del archivo
	 * @return Identificador Tipo archivo
	 */
	public static String getFileTypeId(String path) {
		String typeId = "";
		xmlXPathManager xpath = null;
		String ext = getFileExtension(path);
		try {
			// An empty extension makes charAt(0) throw inside the try, so a path without an
			// extension yields "". The extension is matched with a leading dot and lower-cased, so
			// "X.PDF" is looked up as ".pdf".
			if (ext.charAt(0) != '.') {
				ext = "." + ext;
			}
			// The relative resource name is resolved against PropertiesManager's package. The XML
			// is parsed again on every call.
			xpath = new xmlXPathManager(PropertiesManager.class.getResourceAsStream(fileName));
			typeId = xpath.getIdParentValue("FileExtension", ext.toLowerCase(), "FileType");
		} catch (final Exception e) {
			log.errorWithTrace("", e);
		} finally {
			xpath = null;
		}

		return typeId;
	}

	/**
	 * Devolver el tipo de mime pertenciente a una ruta de archivo.
	 * 
	 * @param path
	 *            Ruta del fichero
	 * @return Mime Type
	 */
	public static String getMimeType(String path) {
		String p = "";
		xmlXPathManager xpath = null;
		try {
			final String id = getFileTypeId(path);
			// With no type id, no second lookup is made and "" is returned.
			if (!id.equals("")) {
				xpath = new xmlXPathManager(PropertiesManager.class.getResourceAsStream(fileName));
				p = xpath.getNodeValueByParentId("FileType", id, "MimeType");
			}
		} catch (final Exception e) {
			log.errorWithTrace("", e);
		} finally {
			xpath = null;
		}
		return p;
	}

	/**
	 * Chequea el MimeType de un archivo ODT proveniente de un fileupload y
	 * verifica si se trata de un odt válido.
	 * 
	 * @param odtbytes
	 * @return "odt" si es un odt válido, "zip" en otro caso, o vacío si hay
	 *         error.
	 */
	public static String checkOdtMimeType(byte[] odtbytes) {
		ZipFile zipFile = null;
		ZipEntry mimeTypeInfo = null;
		InputStream zippedContent = null;
		final String[] types = { "application/vnd.oasis.opendocument.text",
				"application/x-vnd.oasis.opendocument.text" };
		String rtn = "";
		String ftpath = null;
		try {
			ftpath = getTempFilePath().getAbsolutePath();

			// ZipFile needs a path on disk, so the bytes are first written to a temporary file.
			saveToFile(ftpath, odtbytes);

			zipFile = new ZipFile(ftpath);

			mimeTypeInfo = zipFile.getEntry("mimetype");
			zippedContent = zipFile.getInputStream(mimeTypeInfo);

			// Reads the "mimetype" entry and compares it, lower-cased and exactly, against the two
			// OpenDocument text types. Anything else, including trailing whitespace, gives "zip".
			// A missing entry throws inside the try and gives "".
			final byte[] bout = new byte[(int) mimeTypeInfo.getSize()];
			zippedContent.read(bout);

			final String mime = new String(bout);

			new File(ftpath).delete();

			for (int i = 0; i < types.length; i++) {
				if (mime.toLowerCase().equals(types[i])) {
					rtn = "odt";
					break;
				}
			}

			if (!rtn.equals("odt")) {
				rtn = "zip";
			}
			return rtn;
		} catch (final Exception Ex) {
			log.errorWithTrace("", Ex);
		} finally {
			if (zippedContent != null) {
				try {
					zippedContent.close();
				} catch (final IOException ex) {
					log.errorWithTrace(ex.getMessage(), ex);
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (final IOException ex) {
					log.errorWithTrace(ex.getMessage(), ex);
				}
			}
			if (ftpath != null) {
				new File(ftpath).delete();
			}
			zipFile = null;
			mimeTypeInfo = null;
		}
		return rtn;
	}

	/**
	 * Chequea el MimeType de un archivo ODT y verifica si se trata de un odt
	 * válido.
	 * 
	 * @param path
	 *            Ruta del fichero
	 * @return "rtnodt" si es un odt válido, "zip" en otro caso, o vacío si hay
	 *         error.
	 */
	public static String checkOdtMimeType(String path) {
		ZipFile zipFile = null;
		ZipEntry mimeTypeInfo = null;
		InputStream zippedContent = null;
		final String[] types = { "application/vnd.oasis.opendocument.text",
				"application/x-vnd.oasis.opendocument.text" };
		String rtn = "";
		try {

			zipFile = new ZipFile(path);

			mimeTypeInfo = zipFile.getEntry("mimetype");
			zippedContent = zipFile.getInputStream(mimeTypeInfo);

			final byte[] bout = new byte[(int) mimeTypeInfo.getSize()];
			zippedContent.read(bout);

			final String mime = new String(bout);

			for (int i = 0; i < types.length; i++) {
				if (mime.toLowerCase().equals(types[i])) {
					// This overload returns "rtnodt" for a match, not "odt" like the byte[]
					// overload, so callers must compare against the token of the overload they
					// call.
					rtn = "rtnodt";
					break;
				}
			}
			if (rtn.equals("")) {
				rtn = "zip";
			}
			return rtn;
		} catch (final Exception Ex) {
			log.errorWithTrace("", Ex);
		} finally {
			if (zippedContent != null) {
				try {
					zippedContent.close();
				} catch (final Exception ex) {
					log.errorWithTrace(ex.getMessage(), ex);
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (final Exception ex) {
					log.errorWithTrace(ex.getMessage(), ex);
				}
			}
			zipFile = null;
			mimeTypeInfo = null;
		}
		return rtn;
	}

	/**
	 * Devolver el nombre descriptivo del tipo de fichero.
	 * 
	 * @param path
	 *            Ruta del fichero
	 * @return Descripcion del tipo de fichero
	 */
	public static String getFileTypeDescription(String path) {
		String p = "";
		xmlXPathManager xpath = null;
		try {
			final String id = getFileTypeId(path);
			if (!id.equals("")) {
				xpath = new xmlXPathManager(PropertiesManager.class.getResourceAsStream(fileName));
				p = xpath.getNodeValueByParentId("FileType", id, "Description");
			}
		} catch (final Exception e) {
			log.errorWithTrace("", e);
		} finally {
			xpath = null;
		}
		return p;
	}

	/**
	 * Devuele una concatenacion de rutas.
	 * 
	 * @param bases
	 *            Lista de las partes de la ruta
	 * @return Ruta absoluta concatenada.
	 */
	public static String concatPath(List bases) {
		// bases must hold at least one String. Each element is folded in with concatPath(String,
		// String), so ["a","b","c"] gives "a/b/c" on Unix.
		String rtn = (String) bases.get(0);
		for (int i = 1; i < bases.size(); i++) {
			rtn = concatPath(rtn, (String) bases.get(i));
		}
		return rtn;
	}

	/**
	 * Devuele una concatenacion de rutes.
	 * 
	 * @param base1
	 *            Base inicial de la ruta
	 * @param base2
	 *            Base final de la ruta
	 * @return Ruta absoluta concatenada.
	 */
	public static String concatPath(String base1, String base2) {

		String separator;
		String rep = "/";
		String barra;
		String rtn = "";

		// The separator is normalised to the platform's. With "/" as File.separator, every
		// backslash becomes "/". Otherwise every "/" becomes a backslash. "\\\\" is a regex for
		// one backslash, and also the replacement text for one backslash.
		if (rep.equals(File.separator)) {
			rep = "\\\\";
			barra = "/";
			separator = "/";
		} else {
			separator = "\\\\";
			barra = "\\";
			rep = "/";
		}

		// Blank parts skip the replacement, but are still joined with a separator.
		if (!base1.trim().equals("")) {
			base1 = base1.replaceAll(rep, separator);
		}
		if (!base2.trim().equals("")) {
			base2 = base2.replaceAll(rep, separator);
		}

		// Exactly one separator ends up between the parts. On Unix, ("a","b") gives "a/b",
		// ("a/","/b") gives "a/b", and ("a/","b") is kept as "a/b". An empty base1 does not end
		// with "/", so ("", "c") gives "/c".
		if ((!base1.endsWith(barra)) && (!base2.startsWith(barra))) {
			base1 = base1.concat(File.separator);
		} else if (base1.endsWith(barra) && base2.startsWith(barra)) {
			base2 = base2.substring(1);
		}

		rtn = base1.concat(base2);

		return rtn;
	}

	/**
	 * Copia un archivo de la ruta base a la final.
	 * 
	 * @param source
	 *            Ruta base del origen
	 * @param dest
	 *            Ruta del destino
	 * @throws IOException
	 * @return string Ruta completa de destino.
	 */
	public static String copy(String source, String dest) throws IOException {
		File dst;
		File src;

		final String flname = FileToolbox.getFileName(source);
		// If dest does not end with the source name and has no extension, it is taken as a
		// directory and the source name is appended. Example: ("/a/x.pdf","/out") gives
		// "/out/x.pdf", while "/out/y.pdf" is kept as is. A directory name containing a dot is
		// treated as a file name.
		if ((!dest.toLowerCase().endsWith(flname.toLowerCase()))
				&& FileToolbox.getFileExtension(dest).equals("")) {
			dest = concatPath(dest, flname);
		}

		// Parent directories of the final path must exist before the FileOutputStream opens it.
		FileToolbox.createPathDirs(dest);

		src = new File(source);
		dst = new File(dest);

		copy(src, dst);
		src = null;
		dst = null;
		return dest;
	}

	/**
	 * Copia un archivo de la ruta base a la final.
	 * 
	 * @param source
	 *            Ruta base del origen
	 * @param dest
	 *            Ruta del destino
	 * @throws IOException
	 * @return string Ruta completa de destino.
	 */
	public static String copy(String source, String dest, int psize)
			throws IOException {
		File dst;
		File src;

		final String flname = FileToolbox.getFileName(source);
		if ((!dest.toLowerCase().endsWith(flname.toLowerCase()))
				&& FileToolbox.getFileExtension(dest).equals("")) {
			dest = concatPath(dest, flname);
		}

		FileToolbox.createPathDirs(dest);

		src = new File(source);
		dst = new File(dest);

		copy(src, dst, psize);
		src = null;
		dst = null;
		return dest;
	}

	/**
	 * Copia un archivo de un File a otro File.
	 * 
	 * @param source
	 *            Ruta base del origen
	 * @param dest
	 *            Ruta del destino
	 * @throws IOException
	 * @return void
	 */
	public static void copy(File source, File dest) throws IOException {
		FileChannel in = null;
		FileChannel out = null;
		FileOutputStream fos = null;
		MappedByteBuffer buf = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(source);
			in = fis.getChannel();
			fos = new FileOutputStream(dest);
			out = fos.getChannel();

			final long size = in.size();
			// The whole file is mapped at once. FileChannel.map accepts at most Integer.MAX_VALUE
			// bytes, so larger files throw there, and that error is logged and rethrown.
			buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
			out.write(buf);
		} catch (final Exception e) {
			log.errorWithTrace("", e);
			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
		} finally {
			buf = null;
			dest = null;
			source = null;
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (final Exception ex) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (final Exception ex) {
				}
			}
		}
	}

	/**
	 * Copia un archivo de un File a otro File.
	 * 
	 * @param source
	 *            Ruta base del origen
	 * @param dest
	 *            Ruta del destino
	 * @throws IOException
	 * @return void
	 */
	public static void copy(File source, File dest, int psize)
			throws IOException {
		FileChannel in = null;
		FileChannel out = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(source);
			in = fis.getChannel();
			fos = new FileOutputStream(dest);
			out = fos.getChannel();

			long position = 0;
			final long size = in.size();
			// psize 0 means 32 * 1024 = 32768 bytes per transfer. transferTo may move fewer bytes
			// than asked, so position advances by what was actually transferred.
			final int maxCount = (psize == 0) ? 32 * 1024 : psize;

			while (position < size) {
				position += in.transferTo(position, maxCount, out);
			}

		} catch (final Exception e) {
			log.errorWithTrace("", e);
			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
		} finally {
			dest = null;
			source = null;
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (final Exception ex) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (final Exception ex) {
				}
			}
		}
	}

	/**
	 * Mover un archivo de la ruta base a la final.
	 * 
	 * @param source
	 *            Ruta base del origen
	 * @param dest
	 *            Ruta del destino
	 * @throws IOException
	 * @return Siempre True.
	 */
	public static boolean move(String source, String dest) throws IOException {
		final File fb1 = new File(source);
		FileToolbox.createPathDirs(dest);
		final File fb2 = new File(dest);
		// The result is always true, whether or not the rename worked.
		final boolean success = fb1.renameTo(fb2);
		if (success) {
			if (fb1.exists())
				fb1.delete();
		}
		return true;

	}

	/**
	 * Mover un archivo de la ruta base a la final.
	 * 
	 * @param source
	 *            Ruta base del origen
	 * @param dest
	 *            Ruta del destino
	 * @throws IOException
	 * @return True si se ha podido mover correctamente.
	 */
	public static boolean moveR(String source, String dest) throws IOException {
		final File fb1 = new File(source);
		FileToolbox.createPathDirs(dest);
		final File fb2 = new File(dest);
		boolean success = false;
		// An existing destination is never overwritten. The file goes to the first free sibling
		// name instead, e.g. "x(1).pdf". The return value is the rename result.
		if (fb2.exists()) {
			success = fb1.renameTo(getUniqueFile(fb2.getAbsolutePath()));
		} else {
			success = fb1.renameTo(fb2);
		}
		if (success) {
			if (fb2.exists()) {
				fb1.delete();
			}
		}
		return success;

	}

	/**
	 * Crear un directorio absoluta.
	 * 
	 * @param pathFile
	 *            Ruta del directorio
	 * @return True si se ha podido crear.
	 */
	public static boolean createDir(String pathFile) {
		final File p;
		boolean rtn = true;

		p = new File(pathFile);
		try {
			// Only the last level is created. An existing path of any kind returns true.
			if (!p.exists()) {
				rtn = p.mkdir();
			}
		} catch (final Exception ex) {
			log.errorWithTrace("", ex);
		}
		return rtn;
	}

	/**
	 * Crear una jerarquia de directorios.
	 * 
	 * @param pathFile
	 *            Ruta del directorio
	 * @return True si se ha podido crear.
	 */
	public static boolean createPathDirs(String pathFile) {
		File f;
		boolean rtn = false;

		try {
			f = new File(pathFile);
			// For a path that already exists as a directory, mkdirs returns false. Otherwise only
			// the parents are created. A false result can therefore mean "already existed", not
			// failure. A path with no parent throws inside the try, is logged and gives false.
			if (f.isDirectory()) {
				rtn = f.mkdirs();
			} else {
				rtn = f.getParentFile().mkdirs();
			}
		} catch (final Exception e) {
			log.errorWithTrace("", e);
		} finally {

			f = null;

		}

		return rtn;
	}

	/**
	 * Generar un fichero unico a partir de su ruta y extensi&oacute;n.
	 * 
	 * @param pathFile
	 *            - Ruta origen del fichero.
	 * @param sufext
	 *            - Extension del fichero ej(".doc")
	 * @return File archivo con la nueva ruta generada.
	 */
	public static File getUniqueFile(String pathFile, String sufext) {
		File f;
		String rtn = "";
		File res = null;
		// A null or empty suffix falls back to getUniqueFile(String). Otherwise a missing leading
		// dot is added.
		if (!((sufext == null) || sufext.equals(""))) {
			if (sufext.charAt(0) != '.') {
				rtn = rtn + ".";
			}
			rtn = rtn + sufext;
		}
		if (rtn.equals("")) {
			res = getUniqueFile(pathFile);
		} else {
			f = new File(pathFile + rtn);

			String n = null;
			int extp1 = -1;
			int seq = 1;

			while (f.exists()) {

				if (n == null) {
					n = new File(pathFile).getName();
				} else {
					n = f.getName().substring(0, f.getName().length() - rtn.length());
				}

				int extp;
				extp = n.lastIndexOf(").");
				if (extp == -1) {
					extp = n.lastIndexOf(')');
				}

				if (extp > 0) {
					extp1 = n.lastIndexOf('(');
					if (extp1 < extp) {
						final String seq1s = n.substring(extp1 + 1, extp);

						try {
							seq = Integer.parseInt(seq1s);
							seq++;
							extp++;
							extp1--;
						} catch (final NumberFormatException e) {
							extp = -1;
							extp1 = -1;
						}
					}
				}

				if (extp == -1) {
					extp = n.lastIndexOf('.');
				}
				if (extp == -1) {
					extp1 = n.length() - 1;
					extp = n.length();
				} else if (extp1 == -1) {
					extp1 = extp - 1;
				}

				n = n.substring(0, extp1 + 1) + "(" + seq + ")"
						+ n.substring(extp);
				n = f.getParent() + File.separator + n;
				seq++;
				if (sufext.charAt(0) != '.') {
					n = n + ".";
				}
				n = n + sufext;

				f = new File(n);
			}
			res = f;
		}

		return res;
	}

	/**
	 * Generar un fichero unico a partir de su ruta.
	 * 
	 * @param pathFile
	 *            - Ruta origen del fichero.
	 * @return File archivo con la nueva ruta generada.
	 */
	public static File getUniqueFile(String pathFile) {

		File f;

		f = new File(pathFile);
		String n;

		int extp1 = -1;
		int seq = 1;

		// Each pass builds the next candidate from the current name and stops at the first path
		// that does not exist. Example: "doc.txt" has no ")", so the last '.' (index 3) splits it
		// into "doc(1).txt". On the next pass ")." is found at 5 and "(" at 3, "1" parses to 1,
		// seq becomes 2, and the bounds move out to 6 and 2, giving "doc(2).txt". Without an
		// extension, "doc" becomes "doc(1)", then "doc(2)".
		while (f.exists() == true) {
			n = f.getName();

			int extp;
			extp = n.lastIndexOf(").");
			if (extp == -1) {
				extp = n.lastIndexOf(')');
			}

			// Only a ")" after index 0 that has a "(" before it is read as a sequence number. A
			// non-numeric group such as "a(b).txt" fails to parse, resets both bounds, and gains a
			// new group: "a(b)(1).txt".
			if (extp > 0) {
				extp1 = n.lastIndexOf('(');
				if (extp1 < extp) {
					final String seq1s = n.substring(extp1 + 1, extp);

					try {
						seq = Integer.parseInt(seq1s);
						seq++;
						extp++;
						extp1--;
					} catch (final NumberFormatException e) {
						extp = -1;
						extp1 = -1;
					}
				}
			}

			if (extp == -1) {
				extp = n.lastIndexOf('.');
			}
			if (extp == -1) {
				extp1 = n.length() - 1;
				extp = n.length();
			} else if (extp1 == -1) {
				extp1 = extp - 1;
			}

			n = n.substring(0, extp1 + 1) + "(" + seq + ")"
					+ n.substring(extp);
			n = f.getParent() + File.separator + n;

			// When the name carried a number, the next pass parses it again from the name. This
			// increment only matters for names whose parentheses did not parse.
			seq++;

			f = new File(n);
		}

		return f;
	}

	/**
	 * Creación de un fichero temporal con una extensión específica en el
	 * directorio temporal del sistema.
	 * 
	 * @param ext
	 *            Tipo de extensión a utilizar.
	 * @return Objeto File.
	 * @throws IOException
	 */
	public static File getTempFilePath(String ext) throws IOException {
		final String mstrTmpPath = System.getProperty("java.io.tmpdir");

		// ext must not be empty, since charAt(0) throws on "". "pdf" becomes ".pdf". The file is
		// created empty on disk and is not deleted automatically.
		if (ext.charAt(0) != '.') {
			ext = ".".concat(ext);
		}

		return File.createTempFile("esg", ext, new File(mstrTmpPath));
	}

	/**
	 * Creación de un fichero temporal con un valor aleatorio para el nombre.
	 * 
	 * @return Objeto File.
	 * @throws IOException
	 */
	public static File getTempFilePath() throws IOException {
		final String mstrTmpPath = System.getProperty("java.io.tmpdir");

		return File.createTempFile("eSigna", ".tmp", new File(mstrTmpPath));
	}

	/**
	 * Creación de un fichero temporal con una extensión específica y localizado
	 * en el path especificado.
	 * 
	 * @param dirPath
	 *            Ruta específica donde se creará el fichero
	 * @param ext
	 *            Tipo de extensión a utilizar.
	 * @return Objeto File.
	 * @throws IOException
	 */
	public static File getTempFilePath(String dirPath, String ext) throws IOException {

		if (ext.charAt(0) != '.') {
			ext = ".".concat(ext);
		}

		return File.createTempFile("esg", ext, new File(dirPath));
	}

	/**
	 * Creación de un fichero temporal con un nombre específico.
	 * 
	 * @param name
	 *            Nombre del fichero.
	 * @param ext
	 *            Tipo de extensión a utilizar.
	 * @return Objeto File.
	 * @throws IOException
	 */
	public static File getTempFilePathSpecificName(String ext, String name)
			throws IOException {
		final String mstrTmpPath = System.getProperty("java.io.tmpdir");
		// name is the prefix passed to File.createTempFile, which rejects prefixes shorter than
		// three characters. Random characters are still added after it.
		if (ext.charAt(0) != '.') {
			ext = "." + ext;
		}
		return File.createTempFile(name, ext, new File(mstrTmpPath));
	}

	/**
	 * Obtención del directorio temporal del sistema.
	 * 
	 * @return Ruta del directorio temporal.
	 * @throws IOException
	 */
	public static String getTempDirectory() throws IOException {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Reemplaza cualquier carácter no válido de nombre de fichero por otro
	 * válido
	 * 
	 * @param value
	 * @return valor con nombre válido
	 */
	public static String scapeFileName(String value) {
		final StringBuffer sb = new StringBuffer(value);
		final StringBuffer rtn = new StringBuffer();
		for (int i = 0; i < sb.length(); i++) {
			// Each of the nine listed characters becomes "_" one for one, so the length does not
			// change: "a/b:c" gives "a_b_c".
			switch (sb.charAt(i)) {
				case '/':
					rtn.append('_');
					break;
				case '\"':
					rtn.append('_');
					break;
				case '\\':
					rtn.append('_');
					break;
				case '<':
					rtn.append('_');
					break;
				case '>':
					rtn.append('_');
					break;
				case '|':
					rtn.append('_');
					break;
				case ':':
					rtn.append('_');
					break;
				case '*':
					rtn.append('_');
					break;
				case '?':
					rtn.append('_');
					break;

				default:
					rtn.append(sb.charAt(i));
			}
		}
		return rtn.toString();
	}

	/**
	 * Borra un directorio y sus datos.
	 * 
	 * @param dir
	 *            File Directorio.
	 */
	public static boolean deleteDir(File dir) {
		boolean rtn = true;
		if (dir.isDirectory()) {
			final String[] children = dir.list();
			boolean success;
			// Deletes children depth-first and stops at the first one that cannot be deleted,
			// leaving the rest in place and returning false. A plain file is just deleted.
			for (int i = 0; i < children.length; i++) {
				success = deleteDir(new File(dir, children[i]));
				if (!success) {
					rtn = false;
					break;
				}
			}
		}

		// The directory is now empty so delete it
		if (rtn) {
			rtn = dir.delete();
		}

		return rtn;
	}

	/**
	 * Compara dos ficheros, devuelve <code>true</code> si su contenido binario
	 * es exactamente igual, o <code>false</code> en otro caso.
	 * 
	 * @param first
	 *            Primer fichero.
	 * @param second
	 *            Segundo fichero.
	 * @return <code>true</code> si ambos ficheros tienen el mismo contenido
	 *         binario, <code>false</code> en otro caso.
	 * @throws IOException
	 */
	public static boolean isFileBinaryEqual(File first, File second)
			throws IOException {
		boolean retval = false;
		// Missing files, directories or other non-regular files always give false.
		if (first.exists() && second.exists() && first.isFile()
				&& second.isFile()) {
			// The same file reached through different paths counts as equal without reading it.
			if (first.getCanonicalPath().equals(second.getCanonicalPath())) {
				retval = true;
			} else {
				FileInputStream firstInput = null;
				FileInputStream secondInput = null;
				BufferedInputStream bufFirstInput = null;
				BufferedInputStream bufSecondInput = null;
				try {
					firstInput = new FileInputStream(first);
					secondInput = new FileInputStream(second);
					bufFirstInput = new BufferedInputStream(firstInput, 65536);
					bufSecondInput = new BufferedInputStream(secondInput, 65536);
					int firstByte = 0;
					int secondByte = 0;
					// Reads one byte from each stream until they differ or both return -1. If one
					// file is shorter, its -1 is compared against a real byte and the loop breaks.
					// So equality after the loop means both reached the end together.
					do {
						firstByte = bufFirstInput.read();
						secondByte = bufSecondInput.read();
						if (firstByte != secondByte) {
							break;
						}
					} while (firstByte >= 0 || secondByte >= 0);
					if (firstByte == secondByte) {
						retval = true;
					}
				} finally {
					try {
						if (bufFirstInput != null) {
							bufFirstInput.close();
						}
					} finally {
						if (bufSecondInput != null) {
							bufSecondInput.close();
						}
					}
				}
			}
		}
		return retval;

	}

	/**
	 * Copia recursivamente los archivos de un directorio sobre otro.
	 * 
	 * @param dirOrigen
	 * @param dirDestino
	 * @throws Exception
	 */
	public static void copiarDirectorio(String dirOrigen, String dirDestino)
			throws Exception {
		copiarDirectorio(new File(dirOrigen), new File(dirDestino));
	}

	/**
	 * Copia recursivamente los archivos de un directorio sobre otro.
	 * 
	 * @param dirOrigen
	 * @param dirDestino
	 * @throws Exception
	 */
	public static void copiarDirectorio(File dirOrigen, File dirDestino)
			throws Exception {
		String[] hijos;

		try {
			if (dirOrigen.isDirectory()) {
				if (!dirDestino.exists()) {
					dirDestino.mkdirs();
				}

				hijos = dirOrigen.list();

				for (int i = 0; i < hijos.length; i++) {
					copiarDirectorio(new File(dirOrigen.getPath().concat(File.separator).concat(
							hijos[i])), new File(dirDestino.getPath().concat(File.separator).concat(
							hijos[i])));
				}
			} else {
				copy(dirOrigen, dirDestino);
			}
		} catch (final Throwable t) {
			// Exceptions are rethrown wrapped in a new Exception, while Errors are only logged.
			// A file that fails to copy stops the walk.
			if (t instanceof Exception) {
				throw new Exception(t);
			}
			log.errorWithTrace("", t);
		}
	}

	/**
	 * Reemplaza una cadena en un fichero de texto por otra.
	 * 
	 * @param ruta
	 * @param regexTofind
	 * @param strreplace
	 */
	public void replaceInTextFile(String ruta, String[] regexTofind, String[] strreplace)
			throws Exception {
		boolean salir = false;
		DataInputStream in = null;
		BufferedReader br = null;
		BufferedWriter bw = null;
		String strLine = null;
		FileInputStream fstream = null;
		String reemplace = null;
		String txtaux = "";
		String txt = "";

		try {
			// A null or blank path leaves everything untouched.
			if ((ruta != null) && (!ruta.trim().equals(""))) {
				fstream = new FileInputStream(ruta);
				in = new DataInputStream(fstream);
				br = new BufferedReader(new InputStreamReader(in));

				while ((!salir) && ((strLine = br.readLine()) != null)) {
					txtaux = strLine;
					// Every expression is applied in array order to each line separately, so
					// matches never span lines. A missing or null replacement counts as "".
					// Replacements go through replaceAll, so "$" and backslash in them are
					// special.
					for (int i = 0; i < regexTofind.length; i++) {
						try {
							reemplace = strreplace[i];
						} catch (final Exception e) {
							reemplace = "";
						}
						if (reemplace == null) {
							reemplace = "";
						}
						txtaux = txtaux.replaceAll(regexTofind[i], reemplace);
					}
					// Output lines always end in "\n", including the last one, whatever the input
					// used.
					txt = txt.concat(txtaux).concat("\n");
				}
				// The whole new text is held in memory and the input is closed before the same
				// path is reopened for writing. Opening the writer first would truncate the file
				// before it was read.
				in.close();

				bw = new BufferedWriter(new FileWriter(ruta));
				bw.write(txt);
			}
		} finally {

			if (br != null) {
				try {
					br.close();
				} catch (final Exception ex) {

				}
			}

			if (bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (final Exception ex) {
					log.errorWithTrace(ex.getMessage(), ex);
				}
			}
			salir = false;
			in = null;
			br = null;
			strLine = null;
			fstream = null;
		}
	}

	/**
	 * Transforma un objeto <code>File</code> en un <code>DataHandler</code>
	 * 
	 * @see javax.activation.DataHandler
	 * @see java.io.File
	 * @param f
	 *            Objeto<code>File</code> con el fichero que se quiere convertir
	 *            en <code>DataHander</code>
	 * @return Objeto <code>DataHandler</code> que representa el fichero
	 *         original. Si <code>f</code> es nulo, o no existe o es un
	 *         directorio, devolverá <code>null</code>
	 * @throws IOException
	 *             En caso de error en el acceso al fichero
	 * @throws Exception
	 *             En caso de error general
	 */
	public static DataHandler FileToDataHandler(File f) throws IOException, Exception {
		DataHandler rtn = null;
		FileDataSource fds = null;
		boolean paramError;

		try {
			// Returns null, after logging, for a null file, a missing file or a directory. Only a
			// regular existing file gets a DataHandler.
			if (f == null) {
				rtn = null;
				log.error("El parámetro \"f\" (objeto \"File\" del fichero con la información) es nulo");
				paramError = true;
			} else {
				if (!f.exists()) {
					rtn = null;
					log.error("El parámetro \"f\" (objeto \"File\" del fichero con la información) no es nulo, pero el fichero no existe");
					paramError = true;
				} else {
					if (f.isDirectory()) {
						rtn = null;
						log.error("El parámetro \"f\" (objeto \"File\" del fichero con la información) no es nulo y el fichero existe, pero es un directorio");
						paramError = true;
					} else {
						paramError = false;
					}
				}
			}

			if (!paramError) {
				fds = new FileDataSource(f);
				rtn = new DataHandler(fds);
			}
		} finally {
			fds = null;
		}

		return rtn;
	}

	/**
	 * Transforma un objeto <code>DataHandler</code> en un <code>File</code> con
	 * el nombre indicado <code>fileName</code> y en la ruta indicada en
	 * <code>directoryPath</code>, que se crerá en caso de que no exista. Si se
	 * encuentra un fichero o directorio con el mismo nomrbre en la ruta
	 * indicada, se sobreescribirá.
	 * 
	 * @see javax.activation.DataHandler
	 * @see java.io.File
	 * @param dh
	 *            Objeto<code>DataHandler</code> con el fichero que se quiere
	 *            convertir
	 * @param directoryPath
	 *            Ruta del directorio en el cuál se quiere almacenar el fichero
	 *            convertido
	 * @param fileName
	 *            Nombre con el que se quiere guardar el fichero
	 * @return Objeto <code>File</code> que representa el fichero original. Si
	 *         <code>dh</code> es nulo, <code>directoryPath</code> no es vacía y
	 *         no se pude crear un objeto <code>File</code> a partir de la misma
	 *         o <code>directoryPath</code> existe pero no es un directorio,
	 *         devolverá <code>null</code>
	 * @throws IOException
	 *             En caso de error en el acceso al fichero original
	 * @throws Exception
	 *             En caso de error general
	 */
	public static File DataHandlerToFile(DataHandler dh, String directoryPath, String fileName)
			throws IOException, Exception {
		// Creates missing directories and overwrites an existing file.
		return DataHandlerToFile(dh, directoryPath, fileName, true, true);
	}

	/**
	 * Transforma un objeto <code>DataHandler</code> en un <code>File</code> con
	 * el nombre indicado <code>fileName</code> y en la ruta indicada en
	 * <code>directoryPath</code>, que se creará en caso de que no exista si
	 * <code>create</code> lo indica. Si se encuentra un fichero con el mismo
	 * nombre en la ruta indicada, se sobreescribirá si <code>overwrite</code>
	 * lo indica.
	 * 
	 * @see javax.activation.DataHandler
	 * @see java.io.File
	 * @see #DataHandlerToFile(DataHandler dh, String directoryPath, String
	 *      fileName)
	 * @param dh
	 *            Objeto<code>DataHandler</code> con el fichero que se quiere
	 *            convertir
	 * @param directoryPath
	 *            Ruta del directorio en el cuál se quiere almacenar el fichero
	 *            convertido
	 * @param fileName
	 *            Nombre con el que se quiere guardar el fichero
	 * @param create
	 *            Indica si se debe crear a ruta del fichero, en caso de no
	 *            existir
	 * @param overwrite
	 *            Indica si se debe sobreescribir el fichero en caso de que
	 *            exista
	 * @return Objeto <code>File</code> que representa el fichero original. Si
	 *         <code>dh</code> es nulo, <code>directoryPath</code> no es vacía y
	 *         no se pude crear un objeto <code>File</code> a partir de la misma
	 *         o <code>directoryPath</code> existe pero no es un directorio,
	 *         devolverá <code>null</code>
	 * @throws IOException
	 *             En caso de error en el acceso al fichero original
	 * @throws Exception
	 *             En caso de error general
	 */
	public static File DataHandlerToFile(DataHandler dh, String directoryPath, String fileName,
			boolean create, boolean overwrite) throws IOException, Exception {

		File rtn = null;
		File fileAux = null;
		String filePath;
		boolean paramError;
		FileOutputStream fos = null;

		try {
			if (dh == null) {
				rtn = null;
				log.error("El parámetro \"dh\" (objeto \"DataHandler\" con la información) es nulo");
				paramError = true;
			} else {
				if ((directoryPath != null) && (!directoryPath.trim().equals(""))) {
					fileAux = new File(directoryPath.trim());

					if (fileAux == null) {
						rtn = null;
						log.error("El parámetro \"directoryPath\" (objeto \"String\" con la ruta del directorio del fichero) no es vacío, pero no se puede crear un objeto \"File\" a partir de la ruta que contiene (\""
								.concat(directoryPath.trim()).concat("\")"));
						paramError = true;
					} else {
						// With create false, a missing directory gives null. An existing path that
						// is not a directory always gives null.
						if ((!create) && (!fileAux.exists())) {
							rtn = null;
							log.error("El parámetro \"directoryPath\" (objeto \"String\" con la ruta del directorio del fichero) no es vacío, pero la ruta que contiene (\""
									.concat(directoryPath.trim()).concat(
											"\") no existe y no se debe crear"));
							paramError = true;
						} else {
							if (fileAux.exists() && (!fileAux.isDirectory())) {
								rtn = null;
								log.error("El parámetro \"directoryPath\" (objeto \"String\" con la ruta del directorio del fichero) no es vacío y la ruta que contiene (\""
										.concat(directoryPath.trim()).concat(
												"\") existe, pero no es un directorio"));
								paramError = true;
							} else {
								paramError = false;
							}
						}
					}
				} else {
					paramError = false;
				}
			}

			if (!paramError) {
				// A blank directory falls back to the system temp directory. A blank file name
				// falls back to a random UUID. Both are trimmed first.
				if ((directoryPath != null) && (!directoryPath.trim().equals(""))) {
					directoryPath = directoryPath.trim();
				} else {
					directoryPath = FileToolbox.getTempDirectory();
				}

				if ((fileName != null) && (!fileName.trim().equals(""))) {
					fileName = fileName.trim();
				} else {
					fileName = UUID.randomUUID().toString();
				}

				filePath = concatPath(directoryPath, fileName);

				FileToolbox.createPathDirs(filePath);

				rtn = new File(filePath);

				// With overwrite false, an existing file is left untouched and null is returned.
				if ((!overwrite) && (rtn.exists())) {
					rtn = null;
					log.error("El fichero en el que se almacena la información (\""
							.concat(filePath).concat("\") existe y no se debe sobreescribir"));
				} else {
					try {
						fos = new FileOutputStream(rtn);
						dh.writeTo(fos);
						fos.flush();
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
				}
			}
		} finally {
			fileAux = null;
			filePath = null;
			fos = null;
		}

		return rtn;
	}

	/**
	 * Transforma un array de bytes en un objeto DataHandler.
	 * 
	 * @param bs
	 * @return
	 * @throws Exception
	 */
	public static DataHandler byteArrayToDataHandler(byte[] bs) throws Exception {
		DataHandler rtn = null;
		MemoryDataSource mds = null;
		boolean paramError = false;

		try {
			// Null and zero-length input both give null instead of a DataHandler.
			if ((bs == null) || (bs.length == 0)) {
				rtn = null;
				log.error("El parámetro \"bs\" (array de \"byte\" con la información) es vacío");
				paramError = true;
			}

			if (!paramError) {
				mds = new MemoryDataSource(bs, "-", "-");
				rtn = new DataHandler(mds);
			}
		} finally {
			mds = null;
		}

		return rtn;
	}

	/**
	 * Transforma un DataHandler en un array de bytes.
	 * 
	 * @param dh
	 * @return
	 * @throws Exception
	 */
	public static byte[] DataHandlerToByteArray(DataHandler dh) throws Exception {
		byte[] rtn = null;
		ByteArrayOutputStream baos = null;
		boolean paramError;

		try {
			if (dh == null) {
				rtn = null;
				log.error("El parámetro \"dh\" (objeto \"DataHandler\" con la información) es nulo");
				paramError = true;
			} else {
				paramError = false;
			}

			if (!paramError) {
				baos = new ByteArrayOutputStream();
				// The whole content is buffered in memory. A null handler gives null.
				dh.writeTo(baos);
				baos.flush();

				rtn = baos.toByteArray();

				baos.close();
			}
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (final Exception ex) {

				}
			}
		}

		return rtn;
	}

	/**
	 * Realiza un guardado en local en función del parametro pasado como entrada.
	 * 
	 * @param endpath nombre fichero con la ruta absoluta del directorio + su nombre
	 * @param buffer dataHandler de entrada
	 * @return true si todo funciona correctamente, si no false.
	 */
	public static boolean saveToFile(String endpath, DataHandler buffer){
		FileOutputStream fos = null;
        boolean rtn = false;

        try {
			// Creates the parent directories first. Any failure, including a path without a
			// parent, is logged and returns false.
			new File(endpath).getParentFile().mkdirs();
			fos = new FileOutputStream(new File(endpath));
			buffer.writeTo(fos);
			fos.flush();
	        fos.close();
	        rtn = true;
		} catch (Exception ex) {
			log.errorWithTrace("ERROR-", ex);
			rtn = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final Exception ex) {
				}
			}
		}
		return rtn;
	}

}// FileToolbox
