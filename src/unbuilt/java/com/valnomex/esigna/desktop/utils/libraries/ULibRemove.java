/*
 * Deletes one file, named by the first argument, from the lib folder of the working directory
 * after a one-second pause; without an argument nothing happens, and errors are only printed.
 */
package com.valnomex.esigna.desktop.utils.libraries;

import java.io.File;

public class ULibRemove
{
	private String lib;

	public ULibRemove(String lib)
	{
		this.lib = lib;
	}

	public void execute()
	{
		try
		{
			// pequeña pausa
			Thread.sleep(1000);

			File ylibFile = null;

			String execPath = System.getProperty("user.dir");
			// Example: working directory /app and argument ylib.jar give /app/lib/ylib.jar.
			ylibFile = new File(execPath.concat(File.separator.concat("lib".concat(File.separator).concat(lib))));
			ylibFile.delete();

		}
		catch (Exception Ex)
		{
			Ex.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		if ((args != null) && (args.length > 0))
		{
			new ULibRemove(args[0]).execute();
		}
	}
}
