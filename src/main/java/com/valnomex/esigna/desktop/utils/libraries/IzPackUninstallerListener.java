package com.valnomex.esigna.desktop.utils.libraries;

import com.izforge.izpack.event.SimpleUninstallerListener;
import com.izforge.izpack.util.AbstractUIProgressHandler;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * <p>
 * Title: IzPackUninstallerListener
 * </p>
 * 
 * <p>
 * Description: Clase para quitar datos de registro y borrar el directorio de la JRE instalada.
 * </p>
 * 
 */

public class IzPackUninstallerListener extends SimpleUninstallerListener
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.izforge.izpack.event.UninstallerListener#beforeDeletion(java.util.List, com.izforge.izpack.util.AbstractUIProgressHandler)
	 */
	public void beforeDeletion(List files, AbstractUIProgressHandler handler) throws Exception
	{
		super.beforeDeletion(files, handler);
		String stInUninstallerReg = ""; //$NON-NLS-1$

		try
		{
			// The "/regPath" resource holds a serialized String with the .reg file path. When the
			// resource is absent, the fixed default path below is used.
			InputStream in = getClass().getResourceAsStream("/regPath"); //$NON-NLS-1$

			if (in != null)
			{
				// Datos encontrados, podemos continuar.
				try
				{
					ObjectInputStream objIn = new ObjectInputStream(in);
					stInUninstallerReg = (String) objIn.readObject();
				}
				finally
				{
					in.close();
				}
			}
			else
			{
				// Dato encontrado es nulo, ruta por defecto.
				stInUninstallerReg = "C:\\Archivos de programa\\Acme\\Sample App\\Uninstaller\\uninstall.reg"; //$NON-NLS-1$
			}

			regLaunch(stInUninstallerReg);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.izforge.izpack.event.UninstallerListener#afterDeletion(java.util.List, com.izforge.izpack.util.AbstractUIProgressHandler)
	 */
	@Override
	public void afterDeletion(List files, AbstractUIProgressHandler handler) throws Exception
	{
		String jrePath = ""; //$NON-NLS-1$
		InputStream in = null;

		try
		{
			super.afterDeletion(files, handler);
			in = getClass().getResourceAsStream("/jrePath"); //$NON-NLS-1$

			if (in != null)
			{
				// Datos encontrados, podemos continuar.
				ObjectInputStream objIn = new ObjectInputStream(in);
				jrePath = (String) objIn.readObject();

				// A null or empty path skips the deletion entirely.
				if (jrePath != null && !jrePath.equals("")) //$NON-NLS-1$
					deleteFolder(new File(jrePath));
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			jrePath = null;
			if (in != null)
				in.close();
			in = null;
		}
	}

	private void regLaunch(String uninstallReg) throws Exception
	{
		try
		{
			// Importamos el fichero de registro en modo silencioso
			String[] cmd = new String[3];
			cmd[0] = "regedit";//$NON-NLS-1$
			cmd[1] = "/S"; //$NON-NLS-1$
			cmd[2] = uninstallReg;
			// regedit /S imports the file without prompting. waitFor blocks until the import ends,
			// so the deletion continues only after it.
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Borra el directorio completo.
	 * 
	 * @param dir
	 * @return boolean
	 */
	public boolean deleteFolder(File dir)
	{
		// Children are deleted depth-first. The first failure returns false at once and leaves the
		// remaining entries in place.
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteFolder(new File(dir, children[i]));
				if (!success)
					return false;
			}
		}
		// A partir de aqui los directorios ya estan borrados.
		return dir.delete();
	}

}
