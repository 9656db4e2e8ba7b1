/*
 * Opens a document in the viewer, either the file the host reports as selected or one picked in a
 * file chooser. Both routes set the static currentFilePath and call init, which optionally renders
 * a UBL invoice to temp.html through the host's XSL template and then hands the resulting path, or
 * the original file, to a DocumentOpenThread. Host interaction is a string protocol through
 * translate: the host is queried for the selection, the transform flag and the template, and told
 * about cursor, menu and title changes. The actionResult listener set in initText turns reported
 * results into a title update.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.invoice.Invoice2;
import com.valnomex.esigna.invoice.ubl.UblInvoiceParser;
import com.valnomex.esigna.signer.gui.plugin.SignMenu;
import com.valnomex.esigna.viewer.gui.DocumentOpenThread;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;
import com.valnomex.esigna.viewer.gui.SplashThread;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class OpenFileAction extends ActionMenuItem
{
  private String               defaultExtension  = ".esig";
  /**
   * Appended straight to defaultExtension, so the chooser filter receives .esig,xml,pdf,xsig,zsig
   * as one string.
   */
  private String               filterExtensions  = ",xml,pdf,xsig,zsig";

  private EsignaLogger         logger            = new EsignaLogger(OpenFileAction.class.getName());
  JFileChooser                 fileChooser;
  private PluginHost           viewerContainer;
  /**
   * Static, so every instance shares the last opened path; it seeds the chooser's start directory
   * and the window title.
   */
  static String                currentFilePath   = "";

  private static ResourceBundle messages         = null;

  public OpenFileAction()
  {
  }

  public OpenFileAction(final PluginHost inContainer)
  {
    super(inContainer);
    viewerContainer = inContainer;
  }

  @Override
  protected final void initText()
  {
    messages = MessageBundles.getBundle("MessagesGUI");
    setText(messages.getString("abrir"));

    setIconFromPath("/imagenes/open24.png");
    createFontButton(false,
                     messages.getString("open"),
                     new Font("Verdana", Font.PLAIN, 12),
                     messages.getString("open"),
                     AbstractButton.CENTER,
                     SwingConstants.BOTTOM,
                     "/imagenes/open48.png");
    setAccelerator(KeyStroke.getKeyStroke("control O"));

    setMnemonic(KeyEvent.VK_O);

    addPropertyChangeListener("actionResult", new PropertyChangeListener()
    {
      public void propertyChange(final PropertyChangeEvent evt)
      {
        // Any non-null result other than notitle puts the last opened path in the title.
        if (evt.getNewValue() != null)
        {
          if (evt.getNewValue().equals("notitle"))
          {
            viewerContainer.translate("notitle");
          }
          else
          {
            viewerContainer.translate("title " + currentFilePath);
          }
        }
      }
    });

  }

  @Override
  protected final void onAction(final ActionEvent e)
  {

    // An empty answer means nothing is selected in the host, so a chooser is shown; a selected
    // directory is ignored; any other path opens directly.
    final String selectedFile = viewerContainer.translate("selectedfile");
    viewerContainer.translate("disabledtoolfiles");
    try
    {
      // The action disables itself before either route, and this method does not enable it again.
      setEnabled(false);
      if (selectedFile.equals(""))
      {

        // A cancelselection command skips the chooser entirely.
        if (!e.getActionCommand().equalsIgnoreCase("cancelselection"))
        {

          final String extension = defaultExtension;
          final String extensionAux = filterExtensions;

          OpenFileAction localAction = this;

          final JPanel panel = viewerContainer.getPanel();

          localAction.fileChooser = new JFileChooser();
          localAction.fileChooser.setDialogTitle(messages.getString("open"));

          // JFileChooser uses the parent of a non-directory, so the chooser opens in the folder of
          // the previously opened file.
          if (!currentFilePath.equals(""))
          {
            final File currentPathFile = new File(currentFilePath);
            localAction.fileChooser.setCurrentDirectory(currentPathFile);
          }

          if ((extension != null) && (!extension.equals("")))
          {
            // The shared SignMenu.acceptAllFiles flag overrides the extension filter.
            if (SignMenu.acceptAllFiles)
            {
              this.fileChooser.setFileFilter(this.fileChooser.getAcceptAllFileFilter());
            }
            else
            {
              this.fileChooser.setFileFilter(new ExtensionFileFilter(extension + extensionAux));
            }
          }

          localAction.fileChooser.setMinimumSize(new Dimension(300, 200));
          localAction.fileChooser.addActionListener(new ActionListener()
          {
            public void actionPerformed(final ActionEvent e)
            {

              try
              {

                // Opening happens here on approval; the return value of showOpenDialog is only
                // checked for cancel and error.
                if (e.getActionCommand().equals("ApproveSelection"))
                {
                  currentFilePath = fileChooser.getSelectedFile().getAbsolutePath();
                  init();
                }

              }
              catch (final Exception ex)
              {
                ex.printStackTrace();
              }
            }
          });

          int val = localAction.fileChooser.showOpenDialog(panel);
          // 1 and -1 are JFileChooser.CANCEL_OPTION and ERROR_OPTION; both report result 2.
          if ((val == 1) || (val == -1))
          {
            onResult("2");
          }
        }
        return;
      }

      if (new File(selectedFile).isDirectory())
      {
        return;
      }
      openPath(selectedFile);
    }
    catch (final Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Sends mousewait and then the path itself to the host before opening. With apply_transform
   * answered yes, a missing template shows an error and the raw file is opened; a file that fails
   * to parse as an invoice is logged and also opened raw.
   */
  public final void init()
  {
    UblInvoiceParser parser = null;
    Invoice2 invoice = null;
    viewerContainer.translate("mousewait");
    viewerContainer.translate(currentFilePath);
    String urlFinal ="";
    String applyTransform=viewerContainer.translate("apply_transform");
    if(applyTransform.equals("yes")){

      // UBL invoices are rendered to HTML through the configured XSL template
      parser = new UblInvoiceParser();
      String templatePath = viewerContainer.translate("get_template");
      File templateFile = new File(templatePath);
      if (!templateFile.exists()) {
          JOptionPane.showMessageDialog((Component) viewerContainer,  messages.getString("explorer.openfile_noXSL"), "Error", JOptionPane.ERROR_MESSAGE);
      }else{
          try (FileInputStream in = new FileInputStream(currentFilePath)) {
              // The parsed invoice only gates the transform: the stylesheet is applied to the file
              // itself, read again from currentFilePath.
              invoice = parser.parseInvoice(in);
          } catch (Exception e) {
              logger.debug2("[OpenFile] Ubl", e);
          }
          if (invoice != null) {
              try {
                  // temp.html is a relative path, so it lands in the working directory and is
                  // overwritten by each transform.
                  urlFinal="temp.html";
                  try (FileOutputStream out = new FileOutputStream(urlFinal)) {
                  TransformerFactory factory = TransformerFactory.newInstance();
                  // An empty value lists no allowed protocols, so external DTD references are not
                  // fetched during the transform.
                  factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                  Transformer transformer = factory.newTransformer(new StreamSource(templatePath));
                  transformer.transform(new StreamSource(currentFilePath), new StreamResult(out));
                  }
              } catch (Exception e) {
                  // Resetting urlFinal makes a failed transform fall back to opening the original
                  // file.
                  urlFinal="";
                  JOptionPane.showMessageDialog((viewerContainer instanceof JFrame) ? (JFrame)viewerContainer : null, messages.getString("explorer.openfile_badXSL"), "Error", JOptionPane.ERROR_MESSAGE);

              }
          }
      }
    }







    try
    {
      // Any document already shown is finalized before the host panel is refreshed.
      if (viewerContainer.getPanel() instanceof DocumentViewerPanel)
      {
        ((DocumentViewerPanel)viewerContainer.getPanel()).finalize();
      }
      viewerContainer.refresh();
      SplashThread splashViewer;
      if (viewerContainer instanceof JFrame)
      {

        splashViewer = new SplashThread(((JFrame)viewerContainer));
      }
      else
      {
        splashViewer = new SplashThread(null);
      }
      splashViewer.start();
      splashViewer.interrupt();

      DocumentOpenThread fileOpener;
      // urlFinal is non-empty only when the transform succeeded.
      if (!urlFinal.equals("")){
        fileOpener = new DocumentOpenThread(urlFinal, this, viewerContainer, false);
      }else{
      fileOpener = new DocumentOpenThread(currentFilePath, this, viewerContainer, false);
      }
      fileOpener.setStatusHandler(this);
      fileOpener.start();

      splashViewer.interrupt();

    }
    catch (Exception ex)
    {
      ex.printStackTrace();

      // The error path restores the cursor and menu itself because it returns before the common
      // lines below.
      JOptionPane.showMessageDialog((viewerContainer instanceof JFrame) ? (JFrame)viewerContainer : null,
                                    messages.getString("explorer.openerror_window_message"),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      viewerContainer.translate("mousedefault");
      viewerContainer.translate("menu");
      return;
    }

    viewerContainer.translate("mousedefault");
    viewerContainer.translate("menu");

  }

  public final void openPath(final String inPath)
  {
    currentFilePath = inPath;
    init();
  }
}
