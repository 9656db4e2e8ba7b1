/*
 * Starts an external viewer on a configured file when run with no arguments, and otherwise passes
 * the arguments on to eSignaApplication.main. The constructor scans the working directory once. A
 * subdirectory whose name contains "viewer" gives the executable path, and an .ini file gives the
 * target file from its "FILE=" line. If the scan or the launch fails, the stack trace is printed
 * and an error dialog is shown.
 */
package com.valnomex.esigna.desktop.viewer.app.utils;

import com.valnomex.esigna.desktop.viewer.app.eSignaApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class Verify {

	private String baseDir = "";
	private String viewerPath = "";
	private File configFile = null;

	private static String exeName = "eSignaViewer.exe";

	public Verify() {

		// The JVM's working directory is the only place searched for both the .ini file and the
		// viewer directory.
		baseDir = System.getProperty("user.dir");
		loadConfig();

	}

	private void loadConfig() {

		File ini = null;
		InputStreamReader reader = null;
		BufferedReader buffer = null;

		File[] files = null;

		File f = null;

		try {

			//cargar configuracion

			f = new File(baseDir);
			// listFiles returns null when the directory cannot be listed. The loop then throws
			// NullPointerException, which the catch below reports through the dialog.
			files = f.listFiles();

			for (int i=0; i < files.length; i++) {

				if( files[i].getAbsolutePath().endsWith(".ini") ) {

					// Each later .ini match overwrites this one, so the one listed last wins.
					ini = files[i];

				} else if( files[i].getName().contains("viewer") && files[i].isDirectory() ) {

					// The executable path is only built here and is not checked for existence.
					viewerPath = new File(files[i].getAbsolutePath().concat(File.separator).concat(exeName)).getAbsolutePath();

				}

			}

			if(null != ini) {
				reader = new InputStreamReader(new FileInputStream (ini));
				buffer = new BufferedReader(reader);
				while ( buffer.ready() ) {
					String lineData = buffer.readLine();
					int index = -1;
					if( 0 <= (index = lineData.indexOf("FILE=")) ) {
						// Takes the text after "FILE=" up to the end of the line. For example,
						// "FILE=docs/a.xml" gives docs/a.xml, and later matching lines overwrite
						// it.
						configFile = new File(lineData.substring(index + 5, lineData.length()));

					}
				}
				reader.close();
				buffer.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error al verificar. Revise la configuración de eSignaPacker.", "Verificación", JOptionPane.ERROR_MESSAGE);
		}

	}

	public static void main(String[] args) {

		if(null == args || 0 == args.length) {

			Verify verify = new Verify();

			try {

				// The viewer is launched only when a "FILE=" line was found and names an existing
				// file.
				if(null != verify.configFile && verify.configFile.exists()) {

					String[] command = new String[]{verify.viewerPath, verify.configFile.getCanonicalPath()};
					Runtime.getRuntime().exec(command);

				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Error al verificar. Revise la configuración de eSignaPacker.", "Verificación", JOptionPane.ERROR_MESSAGE);
			}

		} else {
			eSignaApplication.main(args);
		}

	}

}
