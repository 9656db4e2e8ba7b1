/*
 * Command-line helper that deletes one named file from the lib folder under the current working
 * directory.
 */
package com.valnomex.esigna.desktop.utils.libraries;

import java.io.File;

/**
 * Deletes a library file from the lib folder of the working directory.
 */
public class ULibRemove {

	private String libraryName;

	public ULibRemove(String libPath) {
		this.libraryName = libPath;
	}

	public static void main(String[] args) {
		if ((args != null) && (args.length > 0)) {
			ULibRemove rLib = new ULibRemove(args[0]);

			try {
				// Waits one second before deleting; the delete result is ignored and any exception
				// is only printed.
				Thread.sleep(1000);
				String userDir = System.getProperty("user.dir");
				File lib = new File(userDir.concat(File.separator.concat("lib".concat(File.separator).concat(rLib.libraryName))));
				lib.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
