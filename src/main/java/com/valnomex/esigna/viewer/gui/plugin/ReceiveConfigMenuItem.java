/*
 * Shows the receive settings. onAction makes sure the host shows a MessagesPanel, replacing the
 * host's panel and reporting "1" only when one is not already there. init loads a per-user
 * properties file, puts a ReceiveConfigPanel built from it on the left and a FileTreeView on the
 * right. That tree is rooted at the directory stored under the "storing" key. Any exception that
 * escapes init makes onAction report "2".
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

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.viewer.gui.FileTreeView;
import com.valnomex.esigna.viewer.gui.MessagesPanel;
import com.valnomex.esigna.viewer.gui.ReceiveConfigPanel;

public class ReceiveConfigMenuItem extends ActionMenuItem
{

	/**
	 * Host of this instance; set by the constructor given a host.
	 */
	private PluginHost owner = null;

	private static String resultCommand = "";

	private static ResourceBundle messages = null;

	/**
	 * Replaced in each init; if building the path fails first, it keeps its previous value, null
	 * on first use.
	 */
	private Properties config = null;

	private String configPath = "";

	/**
	 * Same file name and directory as SendConfigMenuItem, so both items read the same file.
	 */
	private static String configFileName = "SendConfig.properties";

	private static String confDirName = "conf";

	/**
	 * Property whose value gives the root directory of the file tree.
	 */
	private static String storingKey = "storing";


	private MessagesPanel panel;

	public ReceiveConfigMenuItem()
	{
		super();
	}

	public ReceiveConfigMenuItem(PluginHost host)
	{
		super(host);
		owner = host;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("viewer.receive.config"));
		setIconFromPath("/imagenes/Preferences24.gif");
		createButton(false, messages.getString("viewer.receive.config"),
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

		try
		{
			// The host is refreshed before the new MessagesPanel is set, and init runs only after
			// setPanel, because init reads that panel back.
			if (!(owner.getPanel() instanceof MessagesPanel))
			{
				owner.refresh();
				owner.setPanel(new MessagesPanel("", owner));
				init();
				onResult("1");
			}else{
				init();
			}

		} catch (Exception ex)
		{
			onResult("2");
		}
	}

	private void init()
	{
		// Requires the host's panel to be a MessagesPanel, which onAction ensures before calling.
		panel = (MessagesPanel) owner.getPanel();

		try
		{
			// With user.home "/home/u" and system property pname "Viewer", this builds
			// "/home/u/.esigna/viewer" on a system whose separator is '/'.
			configPath = System.getProperty("user.home");
			configPath = configPath.concat(File.separator)
					.concat(".esigna").concat(File.separator).concat(
							System.getProperty("pname").toLowerCase());


			configPath = FileUtils.joinPath(configPath, confDirName);
			configPath = FileUtils.joinPath(configPath, configFileName);

			File configFile = new File(configPath);
			config = new Properties();
			FileInputStream configStream = new FileInputStream(configFile);
			try
			{
				// The finally block closes the stream even when load fails.
				config.load(configStream);
			} finally
			{
				configStream.close();
			}

		} catch (Exception ex)
		{
			// Errors are only printed; the panels below are still built from whatever config and
			// configPath hold.
			ex.printStackTrace();
		}

		Component rightPanel = null;
		rightPanel = new ReceiveConfigPanel(config, configPath);
		rightPanel.setVisible(true);

		// The settings panel is held between 250x50 and 350x50.
		Dimension minSize = new Dimension(250, 50);
		rightPanel.setMaximumSize(new Dimension(350, 50));
		rightPanel.setMinimumSize(minSize);
		panel.showLeftComponent(rightPanel, false);
		panel.repaint();

		Component tree = null;
		FileTreeView fileTree = null;

		try
		{
			// Tree failures are printed only, leaving the settings panel already shown on the
			// left.
			fileTree = new FileTreeView(config
					.getProperty(storingKey), owner, this, this);
			tree = fileTree.getTree();
			tree.repaint();
			panel.showRightComponent(tree, false);
			tree.setVisible(true);
			panel.repaint();

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
