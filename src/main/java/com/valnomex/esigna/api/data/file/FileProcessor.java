/*
 * Contract for a handler of one file type: it reports the type's extension, MIME type and code,
 * checks bytes against that type, and writes its held data to files.
 */
package com.valnomex.esigna.api.data.file;

import java.io.FileNotFoundException;

/**
 * Operaciones comunes sobre un archivo de un tipo concreto.
 */
public interface FileProcessor {
	
	public String getTypeExtension();
	public String getMimeType();
	public int getType();
	public boolean isType() throws FileNotFoundException;
	public boolean isType(byte[] data);
	public String getFileText();
	public boolean createFile(String path);
	public String createTempFile();
	public String createTempFile(String extension);
	public String createTempFileWithDir(String extension, String dir);
	public byte[] getData();
	public void initializeData();

}
