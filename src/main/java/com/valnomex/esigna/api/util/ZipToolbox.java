/*
 * Packs every regular file under a directory tree into one ZIP file and names each entry by its
 * path relative to that directory. Both the directory and the output file must be set before
 * compress() is called, either through the two-argument constructor or through the setters.
 * compress records the base path, then CompressDir walks the tree, and addOneFile reads each file
 * twice: once to compute its CRC-32 and once to copy its bytes into the archive. An exception
 * during packing is logged and makes compress return false.
 */
package com.valnomex.esigna.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipToolbox {
	
	private File m_output;
	private File m_dir;
	/**
	 * Path of the root directory; compress stores it so that entry names can be cut relative to
	 * it.
	 */
	private String m_basePath;
	
	private static final LogToolbox log = LogToolbox.createLogInstance(ZipToolbox.class.getName());
	
	public ZipToolbox() {

	}
	
	public ZipToolbox(File dir, File output) {
	      
		m_dir		= dir;
		m_output	= output;

	}
	
	public boolean compress()
	{
		boolean			 rtn		    = false;
		ZipOutputStream  zipOutputStream	= null;
				
		try {
	    	FileOutputStream fileOutputStream = new FileOutputStream(m_output);
			
			zipOutputStream = new ZipOutputStream(fileOutputStream);
			// Must be set before the walk, since addOneFile strips this prefix from every entry
			// name.
			m_basePath = m_dir.getPath();
			CompressDir(m_dir, zipOutputStream);
			
			zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
			zipOutputStream.close();
			
			rtn = true;
		}
		catch (Exception e) {
			// Read and write errors that addOneFile rethrows as RuntimeException also land here,
			// so the caller sees only false.
			log.errorWithTrace("Error compress", e);
			rtn = false;
		}
		finally {
			try {
				if (zipOutputStream != null) zipOutputStream.close();
			}
			catch (Exception e) {
				// ignored
			}
		}
	    
	    return rtn;
	}
	
	public void setDirectory(File dir)
	{
	    m_dir = dir;
	}
	
	public void setOutputFile(File file)
	{
	    m_output = file;
	}
	
	public File getDirectory()
	{
	    return m_dir;
	}
	
	public File getOutputFile()
	{
	    return m_output;
	}
	
	/**
	 * Recorre el directorio recursivamente anadiendo cada fichero al zip.
	 */
	private void CompressDir(File dir, ZipOutputStream zipOutputStream) 
	{	
		// Only regular files become entries and subdirectories are recursed into, so an empty
		// directory adds nothing to the archive.
		if (dir.isDirectory())
		{
		    File[] files = dir.listFiles();
		    for (int i = 0 ; i < files.length ; i++) 
		    {
				if (files[i].isDirectory())
				{
				    CompressDir(files[i], zipOutputStream);
				}
				if (files[i].isFile()) 
				{
				    addOneFile(files[i], zipOutputStream);
				}
		    }
		}
	}
	
	/**
	 * Anade un fichero al zip con su ruta relativa al directorio base.
	 */
	private void addOneFile(File file, ZipOutputStream zipOutputStream) 
	{
	    // Example: with base dir\in, file dir\in\a\b.txt becomes dir/in/a/b.txt, and cutting the
	    // base length plus one for the separator leaves a/b.txt; the lengths agree because each
	    // backslash becomes exactly one slash.
	    ZipEntry zipEntry = new ZipEntry(
	    		file.getPath()
	    		.replaceAll("\\\\", "/")
	    		.substring(m_basePath.length() + 1));
	    FileInputStream fileInputStream = null;
	    // First pass: reads the whole file only to compute its CRC-32 for the entry.
	    CRC32 crc32 = new CRC32();
	    byte[] buffer = new byte[1024];
	    int readBytes;
	    
	    try {
			fileInputStream = new FileInputStream(file);
			while ((readBytes = fileInputStream.read(buffer)) > -1) 
			    crc32.update(buffer, 0, readBytes);
			fileInputStream.close();
	    }
	    catch (Exception e)
	    {
			log.errorWithTrace("Error in computing CRC:", e);
			throw new RuntimeException(e);
	    }
	    finally {
	    	try {
	    		if (fileInputStream != null) 
	    			fileInputStream.close();
	    	}
	    	catch (Exception e) {
	    		// ignored
	    	}	    	
	    }
	    
	    // Size, modification time and checksum are set before putNextEntry so that they travel
	    // with the entry.
	    zipEntry.setSize(file.length());
	    zipEntry.setTime(file.lastModified());
	    zipEntry.setCrc(crc32.getValue());

	    try {
		    zipOutputStream.putNextEntry(zipEntry);
			// Second pass: reopens the file and streams it into the open entry through the same
			// 1024-byte buffer.
			fileInputStream = new FileInputStream(file);
			while ((readBytes = fileInputStream.read(buffer)) > -1)
			    zipOutputStream.write(buffer, 0, readBytes);
			fileInputStream.close();
			zipOutputStream.closeEntry();
	    }
	    catch (Exception e) {
	    	log.errorWithTrace("Error in writing data:", e);
	    	throw new RuntimeException(e);
	    }
	    finally {
	    	try {
	    		if (fileInputStream != null) 
	    			fileInputStream.close();
	    	}
	    	catch (Exception e) {
	    		// ignored
	    	}	    	
	    }
	}
}
