/*
 * Unpacks a gzip-compressed tar archive into a directory; main runs it on one fixed archive and
 * target folder.
 */
package com.valnomex.esigna.desktop.utils.libraries;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

/**
 * Extracts a gzip-compressed tar archive.
 */
public class UntarFiles {

	public static void main(String[] args) {

		try {
			extractArchive("C:\\Archivos de programa\\Acmesoft\\eSigna Viewer\\jre\\windows-x86-1.6.0_10.tar.gz",
					new File("C:\\Archivos de programa\\Acmesoft\\eSigna Viewer\\jre\\"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void extractArchive(final String filepath, final File destdir) throws IOException {
		// mkdir creates only the last path level, and file entries are written without creating
		// their parent directories, so those must come from earlier directory entries.
		destdir.mkdir();
		TarInputStream tis = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(filepath))));
		try {
		TarEntry entry = tis.getNextEntry();
		String destDirPath = destdir.getCanonicalPath();
		while (entry != null) {
			File destination = new File(destdir.toString() + File.separatorChar + entry.getName());
			String destPath = destination.getCanonicalPath();
			// Comparing canonical paths rejects any entry that resolves outside the target, such
			// as one named ../x, before anything is written for it.
			if (!destPath.equals(destDirPath) && !destPath.startsWith(destDirPath + File.separator)) {
				tis.close();
				throw new IOException("Entry is outside of the target dir: " + entry.getName());
			}
			if (entry.isDirectory()) {
				destination.mkdirs();
			} else {
				FileOutputStream fout = new FileOutputStream(destination);
				// The output file is closed even if copying the entry fails.
				try {
					tis.copyEntryContents(fout);
				} finally {
					fout.close();
				}
			}
			entry = tis.getNextEntry();
		}
		} finally {
			tis.close();
		}
	}
}
