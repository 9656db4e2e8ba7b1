/*
 * Shows the send configuration view in the host: a MessagesPanel whose left side is a
 * ReceiveConfigPanel for SendConfig.properties and whose right side is a file tree of the
 * configured storing directory. onAction installs the MessagesPanel when the host shows something
 * else and then calls init, which reloads the properties and rebuilds both sides.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.viewer.gui.FileTreeView;
import com.valnomex.esigna.viewer.gui.MessagesPanel;
import com.valnomex.esigna.viewer.gui.ReceiveConfigPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

public class SendConfigAction extends ActionMenuItem
{
  /**
   * The host this instance sends its commands to; set by the constructor given a host.
   */
  private PluginHost              viewerContainer;
  /**
   * Never reassigned in this class, so the actionResult listener always sends an empty command.
   */
  private static String           pendingCommand = "";
  private MessagesPanel           viewerPanel;
  private static ResourceBundle   messages       = null;
  private static String           storingKey     = "storing";
  private static String           configFileName = "SendConfig.properties";
  private String                  configPath     = "";
  private static String           configDirName  = "conf";

  private Properties              config         = null;

  public SendConfigAction()
  {
  }

  public SendConfigAction(final PluginHost inContainer)
  {
    super(inContainer);
    viewerContainer = inContainer;
  }

  @Override
  protected final void initText()
  {
    messages = MessageBundles.getBundle("MessagesGUI");
    setText(messages.getString("viewer.list.Directory"));
    setIconFromPath("/imagenes/Properties16.gif");
    createButton(false, messages.getString("viewer.list.Directory"), "/imagenes/Properties16.gif");
    this.addPropertyChangeListener("actionResult", new PropertyChangeListener()
    {
      public void propertyChange(final PropertyChangeEvent evt)
      {
        viewerContainer.translate(pendingCommand);
      }
    });
  }

  @Override
  protected final void onAction(final ActionEvent e)
  {
    try
    {

      // When the panel is already showing, both sides are rebuilt and no result is reported.
      if (viewerContainer.getPanel() instanceof MessagesPanel)
      {
        init();
        return;
      }

      viewerContainer.refresh();
      viewerContainer.setPanel(new MessagesPanel("", viewerContainer));
      init();
      onResult("1");
    }
    catch (final Exception ex)
    {

      // Only failures outside init report 2, since init catches its own exceptions.
      onResult("2");
    }
  }

  private void init()
  {
    try
    {
      viewerPanel = (MessagesPanel)viewerContainer.getPanel();

      // Reading configuration file.
      try
      {
        // The path runs through .esigna, the lower-cased pname, conf and SendConfig.properties
        // under the home directory, e.g. a viewer folder for pname Viewer.
        configPath = System.getProperty("user.home");
        configPath = configPath.concat(File.separator).concat(".esigna").concat(File.separator)
        .concat(System.getProperty("pname").toLowerCase());
        configPath = FileUtils.buildPath(configPath, configDirName);
        configPath = FileUtils.buildPath(configPath, configFileName);
        final File configFile = new File(configPath);

        // config is replaced before the file is opened, so a missing or unreadable file leaves it
        // empty rather than holding an earlier load.
        config = new Properties();
        try (FileInputStream configStream = new FileInputStream(configFile))
        {
          config.load(configStream);
        }

      }
      catch (final Exception ne)
      {
        ne.printStackTrace();
      }

      final Component leftComponent = new ReceiveConfigPanel(config, configPath);
      leftComponent.setVisible(true);
      final Dimension pref = new Dimension(250, 50);
      // The left side is held between 250 and 350 pixels wide at 50 high.
      leftComponent.setMaximumSize(new Dimension(350, 50));
      leftComponent.setMinimumSize(pref);

      viewerPanel.showLeftComponent(leftComponent, false);
      viewerPanel.repaint();

      // The tree is built in its own try so that a failure there keeps the left side shown.
      try
      {
        // The storing property names the directory the tree is rooted at.
        final String agentDirectory = config.getProperty(storingKey);
        final FileTreeView ftv = new FileTreeView(agentDirectory, viewerContainer, this, this);
        final Component rightComponent = ftv.getTree();
        rightComponent.repaint();
        viewerPanel.showRightComponent(rightComponent, false);
        rightComponent.setVisible(true);

        viewerPanel.repaint();
      }
      catch (final Exception ex)
      {
        ex.printStackTrace();
      }

    }
    catch (final Exception ex)
    {
      ex.printStackTrace();
    }

  }
}
