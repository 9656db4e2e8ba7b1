/*
 * Menu item that manages the product license. When lib/ylib.jar exists under the working directory
 * it offers to remove it by starting a separate Java process and exiting; otherwise it offers a
 * license activation dialog and, on success, launches the product executable again. The PluginHost
 * constructor derives the jar used for that process and the license path, and host must be a
 * JFrame because it parents the activation dialog.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.components.LicenseActivationDialog;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.setup.config.InitConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class LicenseAction extends ActionMenuItem
{
  private ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
  private String licensePath;
  private static String configFileName = "esigna.properties";
  private static String mainJarName = "eSignaGUI.jar";
  private static String libJarName = "ylib.jar";
  /**
   * File name of the jar placed on the removal command's class path; set only by the PluginHost
   * constructor.
   */
  private String jarName;

 
  
  public LicenseAction()
  {

    setText(messages.getString("menuitem.license"));
    setIconFromPath("/imagenes/archive_add.png");

    // Any exception in either flow, including a failed exec, is printed and the menu item stays
    // usable.
    addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent e)
      {
        try
        {
          // All paths in this listener are built from the working directory, not from licensePath.
          String pathBase = System.getProperty("user.dir");

          String pathLibreria = pathBase.concat(File.separator.concat("lib").concat(File.separator).concat(libJarName));

          File libFile = new File(pathLibreria);

          // The presence of the library jar decides which of the two flows runs.
          if (libFile.exists())
            {

              int optionResponse = 0;

              optionResponse = JOptionPane.showConfirmDialog(LicenseAction.this,
                                                                                                    messages.getString("licensemenuitem.chlicenseoptionpane.text1")
                                                                                                    + "\n"
                                                                                                    + messages.getString("licensemenuitem.chlicenseoptionpane.text2")
                                                                                                    + "\n"
                                                                                                    + messages.getString("licensemenuitem.chlicenseoptionpane.text3"),
                                                      messages.getString("licensemenuitem.chlicenseoptionpane.title"),
                                                      JOptionPane.OK_CANCEL_OPTION);

              // 0 is JOptionPane.OK_OPTION; cancelling or closing the dialog skips the removal.
              if (optionResponse == 0)
                {

                  // Relaunch the library removal tool from the installed jar and quit
                  String comando = "java -cp ".concat("\"").concat(pathBase.concat(File.separator).concat("bin").concat(File.separator).concat(jarName).concat("\""))

                  .concat(" ").concat("com.valnomex.esigna.desktop.utils.libraries.ULibRemove").concat(" ").concat(libJarName);

                  Runtime runtime = Runtime.getRuntime();
                  runtime.exec(comando);
                  // exec does not wait for the child process, so the JVM exits with status 1 while
                  // the removal tool may still be starting.
                  Runtime.getRuntime().exit(1);

                }
              return;
            }
          else
            {

              int optionResponse = 0;

              optionResponse = JOptionPane.showConfirmDialog(LicenseAction.this,
                                                                                                    messages.getString("licensemenuitem.nolicense.text"),
                                                      messages.getString("licensemenuitem.chlicenseoptionpane.title"),
                                                      JOptionPane.OK_CANCEL_OPTION);

              if (optionResponse == 0)
                {
                  LicenseActivationDialog dialog = new LicenseActivationDialog(((JFrame)host), true);
                  dialog.setLocationRelativeTo(null);
                  dialog.setVisible(true);
                  if (dialog.isActivated())
                    {
                      JOptionPane
                                  .showMessageDialog(LicenseAction.this,
                                                     "<html>Se ha incorporado el archivo de licencia proporcionado.<br> La aplicaci\u00f3n se reiniciar\u00e1 cuando pulse el bot\u00f3n Aceptar.<br> Si la licencia proporcionada no es v\u00e1lida la aplicaci\u00f3n no funcionar\u00e1 correctamente.<br> En tal caso, contacte con el distribuidor de su licencia.</html>",
                                                     messages.getString("aviso"),
                                                     JOptionPane.INFORMATION_MESSAGE);

                      Runtime runtime = Runtime.getRuntime();
                      // The executable name joins the marca and pname system properties, e.g.
                      // AB.exe for marca A and pname B; if that file is absent nothing is started
                      // and the running instance simply continues.
                      String exePath=FileUtils.buildPath(pathBase, System.getProperty("marca").concat(System.getProperty("pname")).concat(".exe"));
                      File currentExeFile= new File(exePath);
                      if(currentExeFile.exists()){
                    	  runtime.exec(exePath);
                      }

                    }
                  else
                    {
                      JOptionPane
                                  .showMessageDialog(LicenseAction.this,
                                                     "<html>El producto no se encuentra activado.<br> Se ejecutar\u00e1 con un conjunto limitado de funcionalidades.<br> Usted podr\u00e1 verificar archivos firmados electr\u00f3nicamente,<br> pero no dispondr\u00e1 de opciones para efectuar firmas electr\u00f3nicas.</html>",
                                                     messages.getString("aviso"),
                                                     JOptionPane.INFORMATION_MESSAGE);
                    }

                }
            }

        }

        catch (final Exception ex)
        {
          ex.printStackTrace();
        }

      }
    });

  }



public LicenseAction(final PluginHost inContainer)
  {
    this();
    host = inContainer;
    // Example: if the concatenation gives abc and the version property is 2, jarName becomes
    // abc-2.jar; an empty concatenation falls back to eSignaGUI.jar.
    this.jarName = AppInfo.appName.concat(AppInfo.module);
    if ((jarName == null) || (jarName.equals("")))
      {
        this.jarName = mainJarName;
      }
    else
      {
        jarName = jarName.concat("-").concat(System.getProperty("version")).concat(".jar");
      }
    String pathBase;
    // detectOldInstall selects which configuration directory holds esigna.properties.
    if (InitConfig.detectOldInstall)
      {
        pathBase = InitConfig.getConfDir();
      }
    else
      {
        pathBase = InitConfig.getInstallConfDir();
      }
    licensePath = FileUtils.buildPath(pathBase, configFileName);

  }


}
