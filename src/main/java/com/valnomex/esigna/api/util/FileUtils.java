/*
 * Static helpers for writing, copying, moving and naming files on disk, plus lookups of a file's
 * type and mime type in the mimeTypes.xml resource and a check of whether a zip archive carries an
 * OpenDocument text mimetype entry. Path helpers (getFileName, getFileExtension, joinPaths) feed
 * the copy, type and temp-file methods. copyFile uses them to pick its target, then creates parent
 * directories and copies through file channels. Many methods log and return a default such as
 * false or an empty string on failure, while some rethrow unchecked through sneakyThrow. The block
 * after toDataHandler only forwards to these methods under other names.
 */
package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.ByteArrayDataSource;
import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.activation.DataHandler;

public class FileUtils {

	/**
	 * Logger used by the catch blocks that report a failure instead of rethrowing it.
	 */
	private static final EsignaLogger log = EsignaLogger
			.getLogger2(FileUtils.class.getName());

	/**
	 * Name of the extension-to-type mapping XML read by getFileType and getMimeType.
	 */
	private static String mimeTypesFile = "mimeTypes.xml";

	private static xmlXPathManager xmlReader = null;

	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes; public and mutable, so any caller can change the value
	 * for every user of the class.
	 */
	public static int maxFileSize = 50 * 1024 * 1024;

	/**
	 * Writes the whole array in one call, replacing any existing file, after creating parent
	 * folders. A bare name with no directory part has a null parent, which makes the mkdirs line
	 * throw.
	 */
	public static boolean writeBytes(String filePath, byte[] bs) throws IOException {

		FileOutputStream fos = null;
		File file = new File(filePath);
		file.getParentFile().mkdirs();

		try {

			fos = new FileOutputStream(filePath);
			fos.write(bs);

		} finally {

			// Closing in finally releases the descriptor even when write throws; that exception
			// still reaches the caller, as the method declares IOException.
			if (fos != null) {
				fos.close();
			}
			fos = null;
		}

		// Returns true on every normal exit; failures surface only as exceptions.
		return true;
	}

	/**
	 * Copies the array into fresh slices of at most chunkSize bytes and writes them in order; e.g.
	 * 10 bytes with chunkSize 4 are written as 4, 4 and 2 bytes. Any failure, checked or not, is
	 * rethrown unchecked via sneakyThrow.
	 */
	public static boolean writeBytesInChunks(String filePath, byte[] bs,
			int chunkSize) {

		FileOutputStream fos = null;
		byte[] chunk;
		int offset = 0;

		try {

			File file = new File(filePath);
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(filePath);
			while (offset < bs.length) {

				// The last slice shrinks to the bytes left, so arraycopy never reads past the end
				// of bs.
				if (offset + chunkSize > bs.length) {
					chunk = new byte[bs.length - offset];
				} else {
					chunk = new byte[chunkSize];
				}

				System.arraycopy(bs, offset, chunk, 0, chunk.length);

				offset += chunk.length;
				fos.write(chunk, 0, chunk.length);
			}

			// Closing inside try lets a failing close reach the catch and be rethrown.
			fos.close();
			fos = null;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		} finally {

			// On the normal path fos is already null here, so this close throws and the empty
			// catch ignores it; it only releases the stream when the loop failed.
			try {
				fos.close();
			} catch (Exception ex) {
			}

			fos = null;
		}

		return true;
	}

	/**
	 * Reads in 1024-byte blocks.
	 */
	public static boolean copyStream(InputStream is, String filePath) {

		return copyStream(is, filePath, 1024);
	}

	/**
	 * Reads is until read returns a non-positive count and appends each block to filePath,
	 * flushing after every write. The input stream is never closed here, so the caller keeps
	 * ownership of it. Returns true only when the whole stream was copied; any exception is logged
	 * and yields false, possibly leaving a partial file. The parent directory is not created here,
	 * so it must already exist.
	 */
	public static boolean copyStream(InputStream is, String filePath,
			int chunkSize) {

		FileOutputStream fos = null;
		boolean bSuccess = false;

		try {
			fos = null;
			byte buffer[] = new byte[chunkSize];
			// Starting at 1 makes the loop body run at least once.
			int nRead = 1;

			fos = new FileOutputStream(filePath);
			while (nRead > 0) {

				nRead = is.read(buffer);

				if (nRead > 0) {
					fos.write(buffer, 0, nRead);
					fos.flush();
				}
			}

			bSuccess = true;

			fos.close();
			fos = null;

		} catch (Exception ex) {

			log.error2("", ex);

		} finally {

			try {
				fos.close();
			} catch (Exception ex2) {
			}

			fos = null;
		}

		return bSuccess;
	}

	/**
	 * Returns everything after the last separator; e.g. "C:\dir\a.pdf" gives "a.pdf". A path with
	 * no separator is returned whole, because lastIndexOf gives -1 and the substring starts at 0.
	 */
	public static String getFileName(String path) {

		String sep = "/";
		// The regex "\\\\" matches a single backslash, so Windows separators become '/'.
		path = path.replaceAll("\\\\", sep);
		int nLastSep = path.lastIndexOf(sep) + 1;
		String fileName = path.substring(nLastSep);

		return fileName;
	}

	/**
	 * Takes the text after the last dot of the file name only, so dots in folder names are
	 * ignored: "a.b/file" gives "", "x.tar.gz" gives "gz" and ".cfg" gives "cfg".
	 */
	public static String getFileExtension(String path) {

		String fileName = getFileName(path);
		int nLastDot = fileName.lastIndexOf('.');
		String ext = "";
		if (nLastDot >= 0) {
			ext = fileName.substring(nLastDot + 1);
		}

		return ext;
	}

	/**
	 * Adds a leading dot to the extension and asks the mapping XML for the file type tied to it.
	 * With no extension, charAt(0) throws on the empty string; the catch logs it and "" is
	 * returned, as for any lookup failure.
	 */
	public static String getFileType(String fileName) {

		String sFileType = "";
		xmlXPathManager xmlReader = null;
		String ext = getFileExtension(fileName);

		try {
			// Para tipos de fichero buscamos en mimeTypes.xml
			if (ext.charAt(0) != '.') {
				ext = "." + ext;
			}

			// The mapping XML is reopened on every call, resolved relative to the
			// PropertiesManager package. The local reader is cleared again in finally.
			xmlReader = new xmlXPathManager(PropertiesManager.class
					.getResourceAsStream(mimeTypesFile));
			// Lowercasing makes ".PDF" and ".pdf" hit the same entry.
			sFileType = xmlReader.getIdParentValue("FileExtension",
					ext.toLowerCase(), "FileType");

		} catch (Exception ex) {
			log.error2("", ex);

		} finally {
			xmlReader = null;
		}

		return sFileType;
	}

	/**
	 * Two-step lookup: getFileType maps the name to a type, then the mapping XML is opened again
	 * to read the mime type under that type. An empty type skips the second read, and errors are
	 * logged; both cases return "".
	 */
	public static String getMimeType(String fileName) {

		String mimeType = "";
		xmlXPathManager xmlReader = null;
		try {
			// Para tipos de fichero buscamos en mimeTypes.xml
			String sFileType = getFileType(fileName);

			// Any failed first lookup comes back as "".
			if (!sFileType.equals("")) {
				xmlReader = new xmlXPathManager(PropertiesManager.class
						.getResourceAsStream(mimeTypesFile));
				mimeType = xmlReader.getNodeValueByParentId("FileType", sFileType,
						"MimeType");
			}

		} catch (Exception ex) {
			log.error2("", ex);

		} finally {
			xmlReader = null;
		}

		return mimeType;
	}

	/**
	 * Returns "odt" when the zip's "mimetype" entry matches either OpenDocument text value,
	 * ignoring case. Any other readable archive gives "zip". Bytes that are not a zip, lack that
	 * entry or cannot be read give "".
	 */
	public static String detectOpenDocType(byte[] bs) {

		InputStream is = null;
		ZipFile zf = null;
		String openDocType = "";
		String file = null;
		String[] odtMimeTypes = new String[] { "application/vnd.oasis.opendocument.text", "application/x-vnd.oasis.opendocument.text" };

		try {

			//Generamos temporalmente en disco el array
			file = createTempFile().getAbsolutePath();
			// ZipFile opens archives by path, so the bytes are first written to a temporary file.
			FileUtils.writeBytes(file, bs);
			
			zf = new ZipFile(file);
			//Buscamos el fichero mimetype que indica el tipo
			ZipEntry ze = zf.getEntry("mimetype");
			is = zf.getInputStream(ze);
			// The buffer length is the entry's recorded uncompressed size, and the bytes are
			// decoded with the platform default charset.
			byte[] barray = new byte[(int)ze.getSize()];
			is.read(barray);
			String mimetype = new String(barray);

			//Borramos el fichero que acabamos de generar en disco
			File aux = new File(file);
			// Deleted while the ZipFile is still open; finally deletes again, so the temp file is
			// also removed when an earlier step throws.
			aux.delete();

			//Comparamos el mime-type con los array de documentos odt
			for(int i=0; i < odtMimeTypes.length; i++) {
				
				if (mimetype.toLowerCase().equals(odtMimeTypes[i])) {
					openDocType =  "odt";
					break;
				}
			}
			
			// Any readable archive without a matching mimetype falls back to "zip".
			if (!openDocType.equals("odt")) {
				
				openDocType = "zip";
			}

		} catch (Exception ex) {
			log.error2("", ex);

		} finally {

			try {

				if (is != null) {
					is.close();
				}

				if (zf != null) {
					zf.close();
				}

			} catch (IOException e) {
				log.error2(e.getMessage(), e);

			}

			// Covers exits where the try threw before its own delete.
			if (file != null) {
				new File(file).delete();
			}
		}

		return openDocType;
	}

	/**
	 * Same mimetype test as detectOpenDocType, but it opens the archive from an existing path, so
	 * no temporary copy is made and the file is left in place. A match returns "rtnodt" instead of
	 * "odt"; otherwise it returns "zip", or "" on any failure.
	 */
	public static String detectOpenDocTypeFromFile(String file) {

		InputStream is = null;
		ZipFile zf = null;
		String openDocType = "";
		String[] odtMimeTypes = new String[] {
				"application/vnd.oasis.opendocument.text",
				"application/x-vnd.oasis.opendocument.text" };

		try {

			zf = new ZipFile(file);
			// Buscamos el fichero mimetype que indica el tipo
			ZipEntry ze = zf.getEntry("mimetype");
			is = zf.getInputStream(ze);
			byte[] barray = new byte[(int) ze.getSize()];
			is.read(barray);
			String mimetype = new String(barray);

			// Comparamos el mime-type con los array de documentos odt
			for (int i = 0; i < odtMimeTypes.length; i++) {

				if (mimetype.toLowerCase().equals(odtMimeTypes[i])) {
					openDocType = "rtnodt";
					break;
				}
			}

			// Still empty only when nothing matched, since failures jump to the catch and skip
			// this.
			if (openDocType.equals("")) {

				openDocType = "zip";
			}

		} catch (Exception ex) {
			log.error2("", ex);

		} finally {

			try {

				if (is != null) {
					is.close();
				}

				if (zf != null) {
					zf.close();
				}

			} catch (Exception e) {
				log.error2(e.getMessage(), e);

			}
		}

		return openDocType;
	}

	/**
	 * Folds the list left to right through joinPaths(String, String); ["a","b","c"] gives "a/b/c"
	 * on a '/' system. Elements must be Strings, and an empty list makes get(0) throw.
	 */
	public static String joinPaths(List list) {

		String sPath = (String) list.get(0);

		for (int i = 1; i < list.size(); i++) {
			sPath = joinPaths(sPath, (String) list.get(i));
		}

		return sPath;
	}

	/**
	 * Rewrites the foreign separator in both parts to the platform one. It then adds a separator
	 * when neither side has one at the join and drops one when both do. On '/' systems "a\b" + "c"
	 * gives "a/b/c" and "a/" + "/c" gives "a/c".
	 */
	public static String joinPaths(String sPath1, String sPath2) {

		String sBadSep = "/";
		String sChangeSep = "/";
		String sCorrectSep = "/";

		// sBadSep and sChangeSep are a regex and a replacement for replaceAll, hence the doubled
		// backslashes: "\\\\" matches one backslash and, as a replacement, emits one. sCorrectSep
		// is a plain string for endsWith and startsWith.
		if ("/".equals(File.separator)) {
			sBadSep = "\\\\";
			sChangeSep = "/";
			sCorrectSep = "/";
		} else {
			sBadSep = "/";
			sChangeSep = "\\\\";
			sCorrectSep = "\\";
		}

		// Whitespace-only parts skip the replacement but still take part in the separator check
		// below.
		if (!sPath1.trim().equals("")) {
			sPath1 = sPath1.replaceAll(sBadSep, sChangeSep);
		}

		if (!sPath2.trim().equals("")) {
			sPath2 = sPath2.replaceAll(sBadSep, sChangeSep);
		}

		if (!sPath1.endsWith(sCorrectSep) && !sPath2.startsWith(sCorrectSep)) {
			// File.separator equals sCorrectSep in both branches, so the appended separator is the
			// one just tested for.
			sPath1 += File.separator;

		} else if (sPath1.endsWith(sCorrectSep) && sPath2.startsWith(sCorrectSep)) {
			sPath2 = sPath2.substring(1);
		}

		return sPath1 + sPath2;
	}

	/**
	 * Treats targetPath as a directory when it neither ends with the source file name
	 * (case-insensitive) nor has an extension, and appends the file name. E.g. "/in/a.pdf" to
	 * "/out" gives "/out/a.pdf", while "/out/b.pdf" is used as given. Parent directories are
	 * created and the final path is returned; copy errors are logged inside copyFileChannel rather
	 * than reaching this caller.
	 */
	public static String copyFile(String sourcePath, String targetPath) {

		String targetFullPath = "";
		// Comprobamos si el path del fichero destino es de fichero o de
		// directorio
		String fileName = getFileName(sourcePath);

		if (!targetPath.toLowerCase().endsWith(fileName.toLowerCase())
				&& getFileExtension(targetPath).equals("")) {
			// Se pasa un directorio => Concatenamos al nombre del fichero
			targetFullPath = joinPaths(targetPath, fileName);

		} else {
			// Se pasa un fichero
			targetFullPath = targetPath;
		}

		// Creamos el directorio destino
		createParentDirectories(targetFullPath);

		// Copiamos con Channels
		copyFileChannel(new File(sourcePath), new File(targetFullPath));

		return targetFullPath;
	}
	
	/**
	 * Same target rule as copyFile(String, String), but copies in blocks of bufferSize bytes (0
	 * selects 32 KB) and lets copy errors propagate unchecked.
	 */
	public static String copyFile(String sourcePath, String targetPath, int bufferSize) {

		String targetFullPath = "";
		// Comprobamos si el path del fichero destino es de fichero o de
		// directorio
		String fileName = getFileName(sourcePath);

		if (!targetPath.toLowerCase().endsWith(fileName.toLowerCase())
				&& getFileExtension(targetPath).equals("")) {
			// Se pasa un directorio => Concatenamos al nombre del fichero
			targetFullPath = joinPaths(targetPath, fileName);

		} else {
			// Se pasa un fichero
			targetFullPath = targetPath;
		}

		// Creamos el directorio destino
		createParentDirectories(targetFullPath);

		// Copiamos con Channels
		copyFileChannel(new File(sourcePath), new File(targetFullPath), bufferSize);

		return targetFullPath;
	}

	/**
	 * Maps the whole source read-only into memory and writes that buffer to dest, replacing its
	 * content. Errors while opening or copying are only logged. Failures from closing the channels
	 * reach the outer catch and are rethrown unchecked via sneakyThrow.
	 */
	public static void copyFileChannel(File source, File dest) {

		FileInputStream is = null;
		FileOutputStream os = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			try {
				is = new FileInputStream(source);
				inChannel = is.getChannel();
				os = new FileOutputStream(dest);
				outChannel = os.getChannel();

				long size = inChannel.size();
				MappedByteBuffer buffer = inChannel.map(
						FileChannel.MapMode.READ_ONLY, 0, size);
				outChannel.write(buffer);

			} catch (Exception ex) {
				log.error2("", ex);

			} finally {

				// Channels are closed before their streams. The stream closes are wrapped because
				// either stream may still be null if opening failed.
				if (inChannel != null) {
					inChannel.close();
				}

				if (outChannel != null) {
					outChannel.close();
				}

				try {
					os.close();
				} catch (Exception ex2) {
				}

				try {
					is.close();
				} catch (Exception ex2) {
				}
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * Copies with transferTo in blocks of bufferSize bytes, 0 meaning 32 KB; e.g. 100,000 bytes at
	 * 32,768 take at least four calls. Any failure is logged and rethrown unchecked.
	 */
	public static void copyFileChannel(File source, File dest, int bufferSize) {
		
		FileInputStream is = null;
		FileOutputStream os = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		try {
			try {
				is = new FileInputStream(source);
				inChannel = is.getChannel();
				os = new FileOutputStream(dest);
				outChannel = os.getChannel();

				//Copiamos por bloques
				long begin = 0;
				long size = inChannel.size();
				int blockSize = bufferSize;
				if(bufferSize == 0) {
					
					blockSize = 1024 * 32;
				}
				
				while (begin < size) {
				    
				    // begin advances by the count actually transferred, so a short transfer
				    // continues from the new offset on the next pass.
				    begin += inChannel.transferTo(begin, blockSize, outChannel);
				}
				
			} catch (Exception ex) {
				log.error2("", ex);
				throw sneakyThrow(ex);

			} finally {

				if (inChannel != null) {
					inChannel.close();
				}

				if (outChannel != null) {
					outChannel.close();
				}

				try {
					os.close();
				} catch (Exception ex2) {
				}

				try {
					is.close();
				} catch (Exception ex2) {
				}
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Creates the target's parent folders and renames the source onto the target, or onto
	 * uniqueFile's next free name when the target exists, so an existing file is not replaced.
	 * Returns the rename result.
	 */
	public static boolean moveFile(String sourcePath, String targetPath) {

		boolean bOk = false;

		File srcFile = new File(sourcePath);

		// Creamos el directorio destino
		createParentDirectories(targetPath);
		File destFile = new File(targetPath);

		// Nombre único si ya existe.
		if (destFile.exists()) {
			bOk = srcFile.renameTo(uniqueFile(destFile.getAbsolutePath()));

		} else {
			// Movemos
			bOk = srcFile.renameTo(destFile);
		}

		// Comprobamos el movimiento
		if (bOk && destFile.exists()) {
			srcFile.delete();
		}

		return bOk;
	}

	/**
	 * Creates only the last path level with mkdir, so the parent must already exist. Returns true
	 * when the directory already existed or was created.
	 */
	public static boolean createDirectory(String dirPath) {

		File f = null;
		boolean bOk = true;

		try {
			f = new File(dirPath);
			if (!f.exists()) {
				bOk = f.mkdir();
			}

		} catch (Exception ex) {
			log.error2("", ex);
		}

		return bOk;
	}

	/**
	 * For an existing directory it calls mkdirs on the path itself, otherwise on its parent.
	 * mkdirs returns false when nothing needed creating, so false can mean the folders already
	 * exist. A path with no parent throws inside the try and also yields false after logging.
	 */
	public static boolean createParentDirectories(String path) {

		boolean bOk = false;

		try {

			File f = new File(path);

			if (f.isDirectory()) {
				bOk = f.mkdirs();

			} else {
				bOk = f.getParentFile().mkdirs();
			}

		} catch (Exception ex) {
			log.error2("", ex);

		}

		return bOk;
	}

	/**
	 * Inserts or bumps a "(n)" counter before the extension until no file exists at the path; an
	 * unused path is returned unchanged. E.g. "doc.pdf" becomes "doc(1).pdf", then "doc(2).pdf",
	 * and "readme" becomes "readme(1)".
	 */
	public static File uniqueFile(String path) {

		File f = new File(path);
		String name;
		String pathAux;
		String newName;
		int nId = 1;
		int posStart = -1;
		int posEnd = -1;
		String id;
		int nameLength;
		String newPath;

		while (f.exists()) {

			// Obtenemos el nombre del fichero
			name = f.getName();
			// A counter is recognised as "(digits)" right before the last dot or, failing that,
			// ending at the last ')'.
			posEnd = name.lastIndexOf(").");

			if (posEnd == -1) {
				posEnd = name.lastIndexOf(')');
			}

			if (posEnd > 0) {
				posStart = name.lastIndexOf('(');

				if (posStart < posEnd) {
					id = name.substring(posStart + 1, posEnd);

					try {
						// With a numeric counter the next id is one higher, and posStart/posEnd
						// move out to cover the whole "(n)" so it is replaced. For "doc(1).pdf"
						// the kept slices are "doc" and ".pdf", giving "doc(2).pdf".
						nId = Integer.parseInt(id) + 1;
						posEnd += 1;
						posStart = posStart - 1;
					} catch (NumberFormatException e) {
						// Non-numeric contents stay part of the name: "a(draft).pdf" becomes
						// "a(draft)(1).pdf".
						posEnd = -1;
						posStart = -1;
					}
				}
			}

			// Buscamos el nombre actualizado
			if (posEnd == -1) {
				posEnd = name.lastIndexOf('.');
			}

			// Without a dot the counter is appended to the end of the name.
			if (posEnd == -1) {
				posStart = name.length() - 1;
				posEnd = name.length();

			} else if (posStart == -1) {
				posStart = posEnd - 1;
			}

			newName = name.substring(0, posStart + 1) + "(" + nId++
					+ ")" + name.substring(posEnd);
			pathAux = f.getParent();
			newPath = pathAux + File.separator + newName;
			f = new File(newPath);
		}

		return f;
	}

	/**
	 * Creates an empty, uniquely named file in java.io.tmpdir with prefix "esg" and the given
	 * extension, adding the leading dot when missing, so "pdf" and ".pdf" both give names ending
	 * ".pdf". An empty ext makes charAt(0) throw.
	 */
	public static File createTempFileWithExtension(String ext) throws IOException {

		File f = null;
		String sPath = System.getProperty("java.io.tmpdir");
		if (ext.charAt(0) != '.') {
			ext = "." + ext;
		}
		f = File.createTempFile("esg", ext, new File(sPath));
		return f;
	}
	
	/**
	 * Same, with prefix "eSigna" and suffix ".tmp"; detectOpenDocType uses it for its scratch
	 * copy. The caller owns the file and must delete it.
	 */
	public static File createTempFile() throws IOException {

		File f = null;
		String sPath = System.getProperty("java.io.tmpdir");
		f = File.createTempFile("eSigna", ".tmp",
				new File(sPath));

		return f;
	}

	/**
	 * Like createTempFileWithExtension but in the given directory, which must exist; any failure,
	 * including IOException, is rethrown unchecked via sneakyThrow.
	 */
	public static File createTempFileInDirectory(String directory, String ext)  {

		File f = null;

		try {
			if (ext.charAt(0) != '.') {
				ext = "." + ext;
			}

			f = File.createTempFile("esg", ext, new File(directory));
			return f;

		} catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}

	public static String getTempDirectory() {

		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Replaces each of the nine characters / \ : * ? " < > | with '_' and keeps every other
	 * character, so the length never changes: "a/b:c?.txt" becomes "a_b_c_.txt".
	 */
	public static String sanitizeFileName(String fileName) {

		StringBuffer sb = new StringBuffer(fileName);
		StringBuffer sb2 = new StringBuffer();

		for (int i = 0; i < sb.length(); i++) {

			char code = sb.charAt(i);

			switch (code) {

			case '/':
			case '\\':
			case ':':
			case '*':
			case '?':
			case '"':
			case '<':
			case '>':
			case '|':
				sb2.append('_');
				break;

			default:
				sb2.append(sb.charAt(i));
				break;
			}
		}

		return sb2.toString();
	}

	/**
	 * Deletes all files and subdirectories under dir. Returns true if all
	 * deletions were successful. If a deletion fails, the method stops
	 * attempting to delete and returns false.
	 */
	public static boolean deleteRecursively(File f) {

		boolean bOk = true;

		// Children go first because a directory can only be deleted once it is empty.
		if (f.isDirectory()) {

			String[] children = f.list();

			for (int i = 0; i < children.length; i++) {

				bOk = deleteRecursively(new File(f, children[i]));

				if (!bOk) {
					break;
				}
			}
		}

		if (bOk) {
			bOk = f.delete();
		}

		return bOk;
	}

	/**
	 * Wraps the bytes in a DataHandler over a ByteArrayDataSource. Null or empty input is logged
	 * and gives null, so callers must check the result.
	 */
	public static DataHandler toDataHandler(byte[] bs) {

		DataHandler dh = null;
		ByteArrayDataSource bads;
		boolean bError = false;

		if (bs == null || bs.length == 0) {
			dh = null;
			log
					.error("El parámetro \"bs\" (array de \"byte\" con la información) es vacío");
			bError = true;
		}

		if (!bError) {
			bads = new ByteArrayDataSource(bs, "-", "-");
			dh = new DataHandler(bads);
		}

		return dh;
	}

	/*
	 * Los mismos métodos con los nombres que usan sus llamadores.
	 */

	/** Bloque de copia por defecto (32 KB), el de copyFileChannel con tamaño 0. */
	public static final int BUFFER_SIZE = 32 * 1024;

	/** Tamaño de bloque 0: copyFileChannel usa su bloque por defecto. */
	public static final int DEFAULT_MODE = 0;

	/** Tamaño de bloque 0: copyFileChannel usa su bloque por defecto. */
	public static final int COPY_MODE = 0;

	/** @see #joinPaths(String, String) */
	public static String joinPath(String sPath1, String sPath2) {
		return joinPaths(sPath1, sPath2);
	}

	/** @see #joinPaths(String, String) */
	public static String buildPath(String sPath1, String sPath2) {
		return joinPaths(sPath1, sPath2);
	}

	/** @see #joinPaths(String, String) */
	public static String combine(String sPath1, String sPath2) {
		return joinPaths(sPath1, sPath2);
	}

	/** @see #joinPaths(String, String) */
	public static String resolve(String sPath1, String sPath2) {
		return joinPaths(sPath1, sPath2);
	}

	/** @see #getFileName(String) */
	public static String extractTitle(String path) {
		return getFileName(path);
	}

	/** Nombre de "nombre.ext" (como getFileName). */
	public static String getPrefix(String path) {
		return getFileName(path);
	}

	/** @see #getPrefix(String) */
	public static String extractPrefix(String path) {
		return getFileName(path);
	}

	/** @see #getPrefix(String) */
	public static String extractSurname(String path) {
		// "dir/report.pdf" gives "report.pdf", extension included.
		return getFileName(path);
	}

	/** @see #getFileExtension(String) */
	public static String getExtension(String path) {
		return getFileExtension(path);
	}

	/** Extensión de "nombre.ext" (como getFileExtension). */
	public static String getSuffix(String path) {
		return getFileExtension(path);
	}

	/** @see #getSuffix(String) */
	public static String extractDescription(String path) {
		return getFileExtension(path);
	}

	/** @see #getSuffix(String) */
	public static String extractName(String path) {
		// "dir/report.pdf" gives "pdf".
		return getFileExtension(path);
	}

	/** El icono de un fichero se nombra por su extensión. */
	public static String getIconName(String path) {
		return getFileExtension(path);
	}

	/** @see #getMimeType(String) */
	public static String detectMimeType(String fileName) {
		return getMimeType(fileName);
	}

	/** @see #detectOpenDocType(byte[]) */
	public static String getZipExtension(byte[] bs) {
		return detectOpenDocType(bs);
	}

	/** @see #detectOpenDocTypeFromFile(String) */
	public static String getZipExtension(String file) {
		// An OpenDocument match gives "rtnodt" here but "odt" from the byte-array overload.
		return detectOpenDocTypeFromFile(file);
	}

	/** @see #sanitizeFileName(String) */
	public static String toCacheFileName(String fileName) {
		return sanitizeFileName(fileName);
	}

	/** @see #createParentDirectories(String) */
	public static boolean ensureDirectory(String path) {
		return createParentDirectories(path);
	}

	/** @see #createParentDirectories(String) */
	public static boolean prepareOutput(String path) {
		return createParentDirectories(path);
	}

	/** @see #createParentDirectories(String) */
	public static boolean prepareOutputDir(String path) {
		return createParentDirectories(path);
	}

	/** @see #createParentDirectories(String) */
	public static boolean prepareOutputPath(String path) {
		return createParentDirectories(path);
	}

	/** @see #writeBytes(String, byte[]) */
	public static boolean writeFile(String filePath, byte[] bs) throws IOException {
		return writeBytes(filePath, bs);
	}

	/** @see #writeBytesInChunks(String, byte[], int) */
	public static boolean writeFile(String filePath, byte[] bs, int chunkSize) {
		return writeBytesInChunks(filePath, bs, chunkSize);
	}

	/** @see #copyStream(InputStream, String, int) */
	public static boolean writeToFile(InputStream is, String filePath, int chunkSize) {
		return copyStream(is, filePath, chunkSize);
	}

	/** @see #copyFile(String, String, int) */
	public static String copyFile(File source, File target, int bufferSize) {
		// Passes the paths as the File objects hold them, relative paths included.
		return copyFile(source.getPath(), target.getPath(), bufferSize);
	}

	/** @see #copyFile(String, String, int) */
	public static String copyFileWithMode(String sourcePath, String targetPath, int bufferSize) {
		return copyFile(sourcePath, targetPath, bufferSize);
	}

	/** @see #createTempFile() */
	public static File getTempFile() throws IOException {
		return createTempFile();
	}

	/** @see #createTempFile() */
	public static File newTempFile() throws IOException {
		return createTempFile();
	}

	/** @see #createTempFileInDirectory(String, String) */
	public static File createTempFile(String directory, String ext) {
		return createTempFileInDirectory(directory, ext);
	}

	/** @see #createTempFileWithExtension(String) */
	public static File resolveFile(String ext) throws IOException {
		// Each call creates a new empty file in java.io.tmpdir.
		return createTempFileWithExtension(ext);
	}

	/** @see #getTempDirectory() */
	public static String getLocalDirectory() {
		return getTempDirectory();
	}

	// Relanza la excepción sin necesidad de declararla
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter T is erased, so the compiler does not treat the checked
		// exception as thrown here and the original Throwable leaves unchanged. Declaring a
		// RuntimeException return lets callers write "throw sneakyThrow(ex)" so their code paths
		// end visibly.
		throw (T) thrown;
	}
}
