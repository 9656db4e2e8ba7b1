package com.valnomex.esigna.api.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro de ficheros por extensión para los JFileChooser.
 * Recibe una o varias extensiones separadas por comas, con o sin punto
 * (".lib", "p12,pfx", ".esig,xml,pdf"), que se comparan sin distinguir mayúsculas.
 * Los directorios se aceptan siempre para poder navegar por ellos.
 */
public class ExtensionFileFilter extends FileFilter
{
	private final String[] extensions;

	private final String description;

	public ExtensionFileFilter(String extensionList)
	{
		String[] parts = extensionList.split(",");
		StringBuilder desc = new StringBuilder();
		extensions = new String[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			String ext = parts[i].trim().toLowerCase();
			extensions[i] = ext.startsWith(".") ? ext.substring(1) : ext;
			desc.append(i == 0 ? "*." : ", *.").append(extensions[i]);
		}
		description = desc.toString();
	}

	@Override
	public boolean accept(File file)
	{
		if (file.isDirectory())
		{
			return true;
		}
		String name = file.getName().toLowerCase();
		for (String ext : extensions)
		{
			if (name.endsWith("." + ext))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}
