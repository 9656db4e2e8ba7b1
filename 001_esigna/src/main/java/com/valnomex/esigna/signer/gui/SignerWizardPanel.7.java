package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.gui.components.mail.DInsertData;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.window.WindowUtils;
import com.valnomex.esigna.viewer.gui.ViewerFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SignerWizardPanel
    extends JPanel
{

  private Properties settings;

  private String certP12Path = null;

  private String lastName = null;

  private PluginHost host;

  private HelpSet helpSet;

  private HelpBroker helpBroker;

  private String certificateAlias2;

  /**
   * Joins addresses in the notification field. removeLastNotifyAddress passes it to String.split
   * as a regex.
   */
  private static String separator = ";";

  public static boolean active = true;

  private JButton notifyAddressesButton;

  private JCheckBox addNoticeCheckBox;

  private JTextArea commentArea;

  private JTextField notifyAddressesField;

  // Asks for a new address and appends it to the notification field.
  static void addNotifyAddress(SignerWizardPanel panel, ActionEvent event)
  {
    try
    {
      DInsertData data;
      (data = new DInsertData(null, true)).setMultipleSelection(false);
      WindowUtils.center(data);
      data.setVisible(true);
      String address = data.getInsertedText();
      try
      {
        // Null, empty and single-space input leave the field unchanged.
        if (address != null && !address.equals("") && !address.equals(" "))
        {
          String text;
          // The first address gets no leading separator. Later ones are appended after one.
          if ((text = panel.notifyAddressesField.getText()).equals(""))
          {
            panel.notifyAddressesField.setText(address);
          }
          else
          {
            panel.notifyAddressesField.setText(text.concat(separator).concat(address));
          }
        }
        // This method only ever enables the button, since an added address cannot leave the field
        // empty.
        if (panel.notifyAddressesField.getText() != null && !panel.notifyAddressesField.getText().equals(""))
        {
          panel.notifyAddressesButton.setEnabled(true);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (event != null)
    {
      event.getID();
    }
  }

  // Removes the last address from the notification field.
  static void removeLastNotifyAddress(SignerWizardPanel panel, ActionEvent event)
  {
    try
    {
      String text;
      String[] addresses;
      int length;
      // The separator is used as a regex here, so it must stay free of regex metacharacters.
      // Example: "a;b;c" splits to [a, b, c]. The last entry is blanked, the loop builds "a;b;",
      // and the blank entry then trims the trailing separator to give "a;b". An empty field splits
      // to [""], giving "".
      if ((length = (addresses = (text = panel.notifyAddressesField.getText()).split(separator)).length) > 0)
      {
        addresses[length - 1] = "";
        String result = "";
        for (int i = 0; i < length; i++)
        {
          if (!addresses[i].equals(""))
          {
            result = result.concat(addresses[i]).concat(separator);
          }
          else
          {
            int lastIndexOf;
            if ((lastIndexOf = result.lastIndexOf(separator)) >= 0)
            {
              result = result.substring(0, lastIndexOf);
            }
            else
            {
              result = "";
            }
          }
        }
        panel.notifyAddressesField.setText(result);
      }
      // The button is enabled only while addresses remain, and is disabled once the last one is
      // removed.
      if (panel.notifyAddressesField.getText() != null && !panel.notifyAddressesField.getText().equals(""))
      {
        panel.notifyAddressesButton.setEnabled(true);
      }
      else
      {
        panel.notifyAddressesButton.setEnabled(false);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (event != null)
    {
      event.getID();
    }
  }

  static void addNoticeToggled(SignerWizardPanel panel, ActionEvent event)
  {
    if (panel.addNoticeCheckBox.isSelected())
    {
      panel.commentArea.setEnabled(true);
    }
    else
    {
      // Unchecking clears the comment so that no text is kept while the area is disabled.
      panel.commentArea.setText("");
      panel.commentArea.setEnabled(false);
    }
    if (event != null)
    {
      event.getID();
    }
  }

  // Opens the help set found below the application directory in full screen.
  static void showHelp(SignerWizardPanel panel, ActionEvent event)
  {
    String basePath;
    // The "exepath" property takes precedence over the working directory as the base for help
    // files.
    if ((basePath = System.getProperty("exepath")) == null)
    {
      basePath = System.getProperty("user.dir");
    }
    String helpFile;
    // These two host classes use a help file named from the "marca" and "pname" properties. Every
    // other host uses the generic HelpSet.hs.
    if (!panel.host.getClass().getName().equals("com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
        && !panel.host.getClass().getName().equals("com.valnomex.esigna.desktop.writer.app.eSignaApplication"))
    {
      helpFile = "help".concat(File.separator).concat("HelpSet.hs");
    }
    else
    {
      helpFile = "help".concat(File.separator).concat(System.getProperty("marca")).concat(" ")
          .concat(System.getProperty("pname")).concat("HelpSet.hs");
    }
    try
    {
      // The help path is resolved relative to the base directory's URL.
      URL url = new URL(new File(basePath).toURL(), helpFile);
      panel.helpSet = new HelpSet(null, url);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (panel.helpSet == null)
    {
      return;
    }
    panel.helpBroker = panel.helpSet.createHelpBroker();
    // Placing the help window at the origin with the screen's size makes it fill the screen.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    panel.helpBroker.setSize(screenSize);
    panel.helpBroker.setLocation(new Point(0, 0));
    panel.helpBroker.setDisplayed(true);
    if (event != null)
    {
      event.getID();
    }
  }

  static void acceptPerformed(SignerWizardPanel panel, ActionEvent event)
  {
    panel.finishWizard(true);
    event.getID();
  }

  // Hides the wizard and gives the viewer's side panel its place back.
  static void closeWizard(SignerWizardPanel panel, ActionEvent event)
  {
    panel.setVisible(false);
    if (panel.host != null)
    {
      if (((ViewerFrame) panel.host.getViewer()).getSidePanel() != null)
      {
        JPanel sideContainer;
        (sideContainer = new JPanel()).setLayout(new BoxLayout(sideContainer, BoxLayout.Y_AXIS));
        sideContainer.add(((ViewerFrame) panel.host.getViewer()).getSidePanel());
        // The side panel reopens at the wizard's preferred width.
        ViewerFrame.getSplitPane().setDividerLocation(panel.getPreferredSize().width);
        ViewerFrame.getSplitPane().setLeftComponent(sideContainer);
        ((ViewerFrame) panel.host.getViewer()).refreshSidePanel();
      }
      else
      {
        // A divider at 0 collapses the left side when there is no side panel to show.
        ViewerFrame.getSplitPane().setDividerLocation(0);
      }
    }
    else
    {
      ViewerFrame.getSplitPane().setDividerLocation(0);
    }
    if (event != null)
    {
      event.getID();
    }
  }

}
