/*
 * Shows the send settings inside an open document viewer. When the host's panel is a
 * DocumentViewerPanel, init loads the per-user properties file and a SendMailPanel is built from
 * it. That panel has its proxy section removed and adding disabled, and it becomes the viewer's
 * left view. Any other panel only produces an information message.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;
import com.valnomex.esigna.viewer.gui.SendMailPanel;

public class SendConfigMenuItem extends ActionMenuItem
{

	/**
	 * Host of this instance; set by the constructor given a host.
	 */
	private PluginHost owner = null;

	private static String resultCommand = "";

	private static ResourceBundle messages = null;

	private Properties config = null;

	private String configPath = "";

	private static String configFileName = "SendConfig.properties";

	private static String confDirName = "conf";

	public SendConfigMenuItem()
	{
		super();
	}

	public SendConfigMenuItem(PluginHost host)
	{
		super(host);
		owner = host;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("viewer.send.config"));
		setIconFromPath("/imagenes/tools16.gif");
		createButton(false, messages.getString("viewer.send.config"),
				"/imagenes/tools24.gif");

		addPropertyChangeListener("actionResult", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				owner.translate(resultCommand);
			}
		});

	}

	@Override
	protected final void onAction(ActionEvent e)
	{
		DocumentViewerPanel viewerPanel = null;
		// Only a direct DocumentViewerPanel qualifies; a viewer nested inside another host gets
		// the message instead.
		if (owner.getPanel() instanceof DocumentViewerPanel)
		{
			viewerPanel = (DocumentViewerPanel) owner.getPanel();

			// Must run before SendMailPanel is built, since it fills config and configPath.
			init();
			Component panel = new SendMailPanel(config, configPath);
			((SendMailPanel) panel).removeProxyPanel(SendMailPanel.proxyKey);

			((SendMailPanel) panel).disableAdd(SendMailPanel.addKey);
			panel.setVisible(true);

			// The panel is held between 250x50 and 350x50.
			Dimension minSize = new Dimension(250, 50);
			panel.setMaximumSize(new Dimension(350, 50));
			panel.setMinimumSize(minSize);
			viewerPanel.setLeftView(panel);

			viewerPanel.repaint();

		} else
		{
			// A dialog with no parent component, shown when no viewer is open.
			JOptionPane.showMessageDialog(null, messages
					.getString("gui.send.config"), "", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void init()
	{
		try
		{
			// With user.home "/home/u" and pname "Viewer", this yields "/home/u/.esigna/viewer"
			// before conf and the file name are joined on.
			configPath = System.getProperty("user.home");
			configPath = configPath.concat(File.separator)
					.concat(".esigna").concat(File.separator).concat(
							System.getProperty("pname").toLowerCase());


			configPath = FileUtils.joinPath(configPath, confDirName);
			configPath = FileUtils.joinPath(configPath, configFileName);

			File configFile = new File(configPath);
			config = new Properties();
			// try-with-resources closes the stream whether or not load succeeds.
			try (FileInputStream in = new FileInputStream(configFile))
			{
				config.load(in);
			}

		} catch (Exception ex)
		{
			// Errors are only printed; the panel is still built, possibly from an empty or earlier
			// config.
			ex.printStackTrace();
		}
	}
}
