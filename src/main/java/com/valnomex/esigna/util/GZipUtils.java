package com.valnomex.esigna.util;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;

/**
 * Recursos para comprimir/descomprimir con gzip.
 */
public class GZipUtils {

	/**
	 * Log de la clase
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(GZipUtils.class.getName());	
	
	public static boolean unTar(String fileName, String path) throws Exception {
		FileInputStream storage = null;
        // The file stream is closed here even if extraction throws. The extraction exception still
        // propagates.
        try {
            storage = new FileInputStream(new File(fileName));
            return untarStream(storage, path);
        }
        finally {
        	try{
        		if(storage != null){
        			storage.close();
        		}
        	}catch(Exception ex){
        		log.debugWithTrace("[unTar]Error cerrando stream", ex);
        	}
        }
	}
	
	/**
	 * Extracts straight from the caller's stream, which must be gzip-compressed tar.
	 */
	public static boolean unTar(InputStream inputStream, String path) throws Exception {
		return untarStream(inputStream, path);
	}

	/**
	 * Descomprime un tarGzip
	 * 
	 * @param inputStream
	 * @param path
	 * @return
	 * @throws Exception
	 */
	private static boolean untarStream(InputStream inputStream, String path) throws Exception {
		TarInputStream tis = null;
    	try{
			// Missing destination directories are created first, so the canonical path below
			// resolves to a real directory.
			File f = new File(path);
			
			if(!f.exists()){
				f.mkdirs();
			}
			// The trailing separator stops "/dest" from also matching siblings such as "/dest2".
			String destPath = f.getCanonicalPath() + File.separator;
			
			tis = new TarInputStream(new GZIPInputStream(inputStream));
			TarEntry entry = tis.getNextEntry();
			while (entry != null) {
				// Each entry is resolved under path but checked by its canonical form. Names such
				// as "../x" that escape the destination are skipped silently.
				File out = new File(path + File.separatorChar + entry.getName());
				// Se ignoran las entradas que quedarian fuera del directorio destino
				if (!out.getCanonicalPath().startsWith(destPath)) {
					entry = tis.getNextEntry();
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					// Existing files at the same path are overwritten.
					FileOutputStream outStream = new FileOutputStream(out);
					try {
						tis.copyEntryContents(outStream);
					} finally {
						outStream.close();
					}
				}
	
				entry = tis.getNextEntry();
			}
			tis.close();
	        	
    	}catch(Exception ex){
		   	log.errorWithTrace("[unTarGzipImpl] Error descomprimiendo tarGzip.", ex);
		   	// Errors are logged and rethrown, so the method returns true whenever it returns at
		   	// all.
		   	throw(ex);
		}
		
		return(true);
		
	}
	
	/**
	 * Comprime un tarGzip
	 * 
	 * @param source
	 * @param dest
	 * @return
	 */
	public static boolean tarGzip(String source, String dest) {
		return(tarGzipFile(source, dest));
	}
	
	/**
	 * Comprime un fichero en formato tarGzip.
	 * 
	 * @param source	Ruta origen
	 * @param dest		Ruta destino
	 * 
	 * @return			boolean
	 */
	private static boolean tarGzipFile(String source, String dest) {
		
		// Never throws. Any failure is logged and returns false.
		boolean result = false;
	    FileOutputStream destinationStream = null; 
		TarOutputStream destinationTarGzipStream = null;
		
		try{
			 // Obtenemos los ficheros origen para comprimir		 
			File ficheroComprimir = new File(source);
			 
			// creamos destino
			destinationStream = new FileOutputStream(dest);
			destinationTarGzipStream = new TarOutputStream(new GZIPOutputStream(destinationStream));
			// The root starts with an empty parent name, so entry names begin with a separator.
			// Example: source "docs" holding "a.txt" gives the entry separator + "docs" +
			// separator + "a.txt".
			result = addToTarArchive(ficheroComprimir, destinationTarGzipStream, "");
				
		}catch(Exception ex){
		   	log.errorWithTrace("[tarGzipImpl] Error comprimiendo tarGzip.", ex);
		}
		finally{
        	try{
        		// The tar stream is closed before the file stream, so the gzip trailer is flushed
        		// into the file.
        		if(destinationTarGzipStream != null){
        			destinationTarGzipStream.close();
        		}
        		if(destinationStream != null){
        			destinationStream.close();
        		}
        	}catch(Exception ex){
        		log.debugWithTrace("[unTar]Error cerrando stream", ex);
        	}
		}
		
		return(result);
	}

	/**
	 * Anadimos el fichero a comprimir al archivo destino.
	 * 
	 * @param source		Fichero origen
	 * @param stream		OutputStream
	 * @param parentName	Nombre padre
	 * 
	 * @return				boolean
	 */
	private static boolean addToTarArchive(File source, TarOutputStream stream, String parentName){
		
		// Directories get no entry of their own. The result is true only if every child succeeds,
		// so an empty directory gives false.
		boolean result = false;
		
		try{
			
			if(source != null && source.exists()){
					if(source.isDirectory()){
						 File[] childrens = source.listFiles();
						 if(childrens != null){
							 for(File file: childrens){
								 result = addToTarArchive(file, stream, parentName + File.separator + source.getName()) && (result || file == childrens[0]);
							 }
						 }
					}else{
						 TarEntry entry = new TarEntry(parentName + File.separator + source.getName());
						 entry.setSize(source.length());
						 // GNU long-name mode keeps entry names longer than 100 characters.
						 stream.setLongFileMode(TarOutputStream.LONGFILE_GNU);
						 
						 // add tar entry to output stream
						 stream.putNextEntry(entry);
						 
						 // write the file to the output stream
						 FileInputStream inputStream = new FileInputStream(source);
						 try {
							 byte[] buffer = new byte[1024];
							 int size = 0;
							 while ((size = inputStream.read(buffer, 0, buffer.length)) != -1) {
								 stream.write(buffer, 0, size);
							 }
						 } catch (Exception e) {
							 log.errorWithTrace("[tarFile] Error escribiendo fichero", e);
						 } finally {
							 inputStream.close();
						 }
						 stream.closeEntry();
						 result = true;
					}
			}else{
				// A missing source is logged by the catch below and gives false, not an exception.
				throw(new IOException("[tarGzipImpl]El fichero a comprimir no existe"));
			}
						
		}catch(Exception ex){
		   	log.errorWithTrace("[tarGzipImpl] Error comprimiendo tarGzip.", ex);
		}
		
		return(result);
	}

	/**
	 * Descomprime un fichero desde una ruta origen a una ruta destino
	 * @param sourceFileFullPath ruta del fichero a descomprimir (incluyendo el nombre del fichero).
	 * @param archiveName nombre del fichero en el archivo
	 * @param destinationPath ruta destino donde descomprimir el fichero.
	 * @param deleteFileIfExists indica si lo debe sobreescribir si ya existe
	 * @return true si la operacion fue correcta
	 */
	public static boolean extractGzipResourceOnPath(String sourceFileFullPath, String archiveName, String destinationPath, boolean deleteFileIfExists){
		
		// The whole file is decompressed into memory before writing. Returns false if the source
		// is missing, decompression gives null, or any step throws.
		boolean resourceExtracted = false;
		
		try{
			File file = new File(sourceFileFullPath);
			if(file.exists()){
				InputStream zipedIsFile  = new FileInputStream(sourceFileFullPath);
				byte[] unzipedFile = Conversions.decompress(zipedIsFile);
				if(unzipedFile != null){
					File destFile = new File(destinationPath + File.separator + archiveName);
					// An existing target is removed only when deleteFileIfExists is true.
					if(destFile.exists() && deleteFileIfExists){
						destFile.delete();
					}
					resourceExtracted = FileToolbox.saveToFile(destFile.getAbsolutePath(), unzipedFile);
				}
			}
		}catch(Exception ex){
			log.errorWithTrace("Error al extraer el recurso : ", ex);
		}
		return(resourceExtracted);
		
	}

	
}
