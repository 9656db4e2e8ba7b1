package com.valnomex.esigna.signer.gui.plugin;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signer Module for eSigna package.
 * 
 * Saves an attachment's data to a folder under a unique file name.
 */

public final class AttachmentSaver {
	private String fileName;
	private byte [] data;
	
	/**
	 * Inserted before the extension when the target file already exists.
	 */
	private static String copySuffix = " - Copia";
	
	/**
	 * The argument is ignored; save() takes the folder as its parameter.
	 */
	public final void setFolder(String folder) {}
	
	public final void setFileName(String name) {
		fileName = name;
	}
	
	public final void setData(byte [] data) {
		this.data = data;
	}
	
	/**
	 * Returns false when the name resolves outside the folder or when any exception is thrown.
	 */
	public final boolean save(String destinationFolder) {
		boolean written = false;
		try {
			String tempPath = destinationFolder + File.separator + fileName;
			File baseDir = new File(destinationFolder + File.separator).getCanonicalFile();
			File target = new File(tempPath).getCanonicalFile();
			// Canonical paths make a name such as "../x.pdf" or an absolute path land outside the
			// folder and be rejected; a name resolving to the folder itself is rejected too.
			if(target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
				return written;
			}
			// Creates any subfolders named in the file name.
			new File(tempPath).getParentFile().mkdirs();
	        FileOutputStream fos = new FileOutputStream(uniqueFileName(tempPath,tempPath,0));
	        try {
	        	fos.write(data);
	        	written = true;
	        }
	        finally {
	        	fos.close();
	        }
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        return written;
	}
	
	//Creates a unique name following these parameters - Suffix, Increment from 1 to ...
	private String uniqueFileName(String suffix, String tempFileName, int counter) {
		String newPath = "";
		File oldFile = new File(suffix);
		String extension = ".";
		try {
			if(oldFile.exists()) {
				//Extension is the text from the last dot of the file name, or empty when the name has no dot
				extension = oldFile.getName().lastIndexOf('.') >= 0 ? oldFile.getName().substring(oldFile.getName().lastIndexOf('.')) : "";
				// Strips the extension: for ".pdf" (length 4) the last 4 characters are removed.
				String newAbsolutePath = suffix.substring(0,(suffix.length()-1)-(extension.length()-1));
				if(counter == 0) {
					newPath = newAbsolutePath + copySuffix + extension;
					tempFileName = newAbsolutePath + copySuffix;
					counter++;
				}
				else {
					newPath = tempFileName + " (" + counter + ")" + extension;
				}
				newPath = uniqueFileName(newPath, tempFileName, counter+1);
			}
			else {
				newPath = suffix;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return newPath;
	}
}
