package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.update.Update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Thread para la actualización de la aplicación
 */
public class UpdaterThread implements Runnable
{
	LogToolbox log = LogToolbox.createLogInstance();
	/** Language */
	private ResourceBundle messages = null;
	/** Referencia a la ventana padre */
	JFrame parent;
	/** Ruta del archivo properties */
	private String propertiesPath;
	/** Inicio */
	private boolean inicio;
	/** Referencia al splash */
	private JDialog splash;

	/**
	 * Crea el thread para la actualización de la aplicación
	 * @param parent ventana padre
	 * @param inicio determinar si es llamada desde la pantalla de inicio
	 */
	public UpdaterThread(eSignaFrame parent, String propertiesPath, boolean inicio)
	{
		this.parent = (JFrame) parent;
		this.inicio = inicio;
		this.messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.propertiesPath = propertiesPath;
	}

	/**
	 * Crea el thread para la actualización de la aplicación
	 * @param parent ventana padre
	 * @param inicio determinar si es llamada desde la pantalla de inicio
	 */
	public UpdaterThread(eSignaFrame parent, String propertiesPath, boolean inicio, JDialog splash)
	{
		this.inicio = inicio;
		this.messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.propertiesPath = propertiesPath;
		this.splash = splash;
		this.parent = (parent != null ? (JFrame) parent : (JFrame) splash.getParent());
	}

	/**
	 * [overriden]
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		getNewVersion();
	}

	/**
	 * Comprueba si hay una versión más moderna para la aplicación
	 */
	private void getNewVersion()
	{
		try
		{
			String aplicacion = System.getProperty("applicationId");
			String version = System.getProperty("version");
			Properties confProperties = null;
			//Cargamos el fichero de propiedades
			if (propertiesPath == null)
			{
				propertiesPath = System.getProperty("exepath");
				if (propertiesPath == null)
				{
					propertiesPath = System.getProperty("user.dir");
				}
				propertiesPath = FileToolbox.concatPath(propertiesPath, "conf");
				propertiesPath = FileToolbox.concatPath(propertiesPath, "esigna.properties");
				File f = new File(propertiesPath);
				confProperties = new Properties();
				if (f.exists())
				{
					try (FileInputStream fich_conf = new FileInputStream(f))
					{
						confProperties.load(fich_conf);
					}
				}
			}
			else
			{
				File f = new File(propertiesPath);
				confProperties = new Properties();
				//Cargamos las propiedades
				if (f.exists())
				{
					try (FileInputStream fich_conf = new FileInputStream(f))
					{
						confProperties.load(fich_conf);
					}
				}
			}
			JOptionPane dialogo = new JOptionPane();
			dialogo.setVisible(true);
			Update objUpd = new Update(aplicacion, version);
			//Comprobamos si existe una versión más moderna
			if (objUpd.isLatestVersion())
			{
				log.warn("No existen actualizaciones para la versión actual");
				if (inicio)
				{
					JOptionPane.showMessageDialog(parent, messages.getString("downloadApli.NoAct"),
							messages.getString("aviso"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else
			{
				// SI NO:EXISTE ACTUALIZACION
				JCheckBox nuncamas = new JCheckBox(messages.getString("downloadApli.CheckBox"));
				//el checkbox se marca según la propiedad preg_update
				if (Boolean.valueOf(confProperties.getProperty("preg_update")).booleanValue())
				{
					nuncamas.setSelected(true);
				}
				else
				{
					nuncamas.setSelected(false);
				}
				Object[] mensaje =
				{ messages.getString("downloadApli"), nuncamas };
				int resDialog = JOptionPane.showConfirmDialog(parent, mensaje, messages.getString("actualizacion"),
						JOptionPane.YES_NO_OPTION);
				if (resDialog == JOptionPane.OK_OPTION)
				{
					if (nuncamas.isSelected())
					{
						guardarPropiedadActualizar(confProperties, true);
					}
					else
					{
						guardarPropiedadActualizar(confProperties, false);
					}
					actualiza(objUpd);
				}
				else
				{
					if (nuncamas.isSelected())
					{
						guardarPropiedadActualizar(confProperties, true);
					}
					else
					{
						guardarPropiedadActualizar(confProperties, false);
					}
				}
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parent, messages.getString("download.error"),
					messages.getString("actualizacion"), JOptionPane.ERROR_MESSAGE);
			log.error("Error al actualizar aplicación", e);
		}
	}

	private void guardarPropiedadActualizar(Properties confProperties, boolean actualizacion) throws FileNotFoundException,
		IOException
	{
		confProperties.setProperty("preg_update", String.valueOf(actualizacion));
		//Guardamos los cambios realizados de nuevo en el fichero de propiedades
		File f = new File(propertiesPath);
		try (FileOutputStream fich_conf = new FileOutputStream(f))
		{
			confProperties.store(fich_conf, "");
		}
	}

	/**
	 * Realiza la actualización buscando la nueva versión y descargándola
	 */
	private void actualiza(Update objUpd)
	{
		new JOptionPane();
		try
		{
			String newVersion = objUpd.getNewVersion();
			if (!newVersion.equals(""))
			{
				DownloadFile fileToDownload = new DownloadFile(newVersion, parent, splash);
				String dirNewFile = fileToDownload.downloadFile();
				if ((dirNewFile != null) && !dirNewFile.equals(""))
				{
					JOptionPane.showMessageDialog(parent, messages.getString("downloadok"),
							messages.getString("actualizacion"), JOptionPane.INFORMATION_MESSAGE);
					Runtime.getRuntime().exec(new String[] { dirNewFile });
					parent.dispose();
				}
			}
			else
			{
				log.error("No se ha podido recuperar el archivo a descargar");
			}
		}
		catch (Exception e)
		{
			log.errorWithTrace("Error al actualizar aplicaci\u00f3n", e);
			JOptionPane.showMessageDialog(parent, messages.getString("download.error"),
					messages.getString("actualizacion"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
