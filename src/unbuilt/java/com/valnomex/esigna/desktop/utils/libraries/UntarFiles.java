/*
 * Expands a gzip-compressed tar archive into a folder; main runs it on one fixed archive and
 * target folder and prints any failure.
 */
package com.valnomex.esigna.desktop.utils.libraries;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class UntarFiles
{

	public static void main(String[] args)
	{
		try
		{
			untar("C:\\Archivos de programa\\Acme\\eSigna Viewer\\jre\\windows-x86-1.6.0_10.tar.gz", new File(
					"C:\\Archivos de programa\\Acme\\eSigna Viewer\\jre\\"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void untar(String tarFileName, File dest) throws IOException {
		// mkdir creates only the last folder, so the parent of dest must already exist.
		dest.mkdir();
		TarInputStream tin = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(tarFileName))));
		TarEntry tarEntry = tin.getNextEntry();
		while(tarEntry != null) {// create a file with the same name as the tarEntry
			// Entry names are appended to dest after a separator, keeping any subfolders inside
			// the name.
			File destPath = new File(dest.toString() + File.separatorChar + tarEntry.getName());
			if(tarEntry.isDirectory()){
				destPath.mkdirs();
			} else {
				// A file entry needs its folder created by an earlier directory entry, since
				// FileOutputStream does not create parents.
				FileOutputStream fout = new FileOutputStream(destPath);
				tin.copyEntryContents(fout);
				fout.close();
			}
			tarEntry = tin.getNextEntry();
		}
		tin.close();
	}

}
