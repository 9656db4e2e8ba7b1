/*
 * Adds a menu item and toolbar button that email the document shown in the viewer. onAction checks
 * that the host shows a DocumentViewerPanel, loads mail settings from a per-user properties file,
 * then reads the document and asks FormatterFactory for a verifier. Only when a verifier is
 * returned does it hand the settings, the file and the invoice XML path to MailSettings to send.
 * Each expected failure ends in a dialog; any other exception is printed.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.crypto.verify.FormatterFactory;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;
import com.valnomex.esigna.viewer.gui.MailSettings;

public class SendAction extends ActionMenuItem
{
	// Variables Privadas
	private PluginHost activeHost;
	private static String emptyString = "";
	private static ResourceBundle messages = null;
	private String sourceFilePath;
	private Properties sendConfig;

	// Constantes
	private static String sendConfigFileName = "SendConfig.properties";
	private static String configDirName = "conf";
	private static String xmlDirName = "xml";
	private static String invoiceFileName = "InvoiceSended.xml";

	public SendAction()
	{
		super();
	}

	public SendAction(PluginHost host)
	{
		super(host);
		// activeHost is set only by this constructor. With the no-argument one it stays null, and
		// onAction then fails with an exception that the outer catch prints.
		activeHost = host;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("viewer.send.enviar"));
		setIconFromPath("/imagenes/send16.gif");
		createButton(false,  messages.getString("viewer.send.enviar"), "/imagenes/send24.gif");
		// Whenever this item reports a result, the host's translate is called with an empty
		// string. activeHost is read at that moment, not when the listener is added.
		addPropertyChangeListener("actionResult", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				activeHost.translate(emptyString);
			}
		});
	}

	@Override
	protected final void onAction(ActionEvent evt)
	{
		try
		{
			if (activeHost.getPanel() instanceof DocumentViewerPanel)
			{
				String file = ((DocumentViewerPanel) activeHost.getPanel()).getFilePath();

				try
				{
					sourceFilePath = System.getProperty("user.home");
					// Example: with user.home /home/u and pname Viewer this gives
					// /home/u/.esigna/viewer, to which conf and SendConfig.properties are then
					// joined. A missing pname makes toLowerCase throw, and the catch below reports
					// it.
					sourceFilePath = sourceFilePath.concat(File.separator).concat(".esigna").concat(File.separator).concat(System.getProperty("pname").toLowerCase());
					sourceFilePath = FileUtils.joinPath(sourceFilePath, configDirName);
					sourceFilePath = FileUtils.joinPath(sourceFilePath, sendConfigFileName);

					File fileItem = new File(sourceFilePath);
					// The settings are read anew on every send, so edits to the file take effect
					// without a restart.
					sendConfig = new Properties();
					try (FileInputStream configStream = new FileInputStream(fileItem))
					{
						sendConfig.load(configStream);
					}
				}
				catch (Exception ex)
				{
					// A failure here is printed and reported, and nothing is sent.
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, messages.getString("viewer.send.conf"), messages.getString("viewer.send.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// The whole document is read into memory, with BinaryUtil.maxFileSize passed as
				// the limit, before the format check.
				byte[] pdfObject = BinaryUtil.readFileInChunks(new File(file), BinaryUtil.maxFileSize);
				AbstractSignatureVerifier sigVerify = FormatterFactory.getFormatter(pdfObject);

				// When no verifier is returned for these bytes, nothing is sent and a warning is
				// shown instead.
				if (sigVerify == null)
				{		
					JOptionPane.showMessageDialog(null, messages.getString("viewer.send.check1"),messages.getString("viewer.send.title"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				else
				{
					String appHome;
					// The exepath property, when set, takes precedence over the working directory
					// as the application home.
					if ((appHome = System.getProperty("exepath")) == null)
						appHome = System.getProperty("user.dir");

					String xmlPath = FileUtils.joinPath(appHome, xmlDirName);
					String xmlFile = FileUtils.joinPath(xmlPath, invoiceFileName);

					MailSettings mailSender = new MailSettings(sendConfig, file);
					mailSender.setAttachmentDir(xmlFile);

					// Send the email
					boolean sent = mailSender.send(true,true);

					if (sent)
					{						
						JOptionPane.showMessageDialog(null, messages.getString("viewer.send.ok"),messages.getString("viewer.send.title"), JOptionPane.INFORMATION_MESSAGE);
					}
					else
					{
						// The error key from MailSettings is itself looked up in the bundle. A key
						// missing there throws, and the outer catch prints it instead of showing a
						// dialog.
						JOptionPane.showMessageDialog(null, messages.getString(mailSender.getErrorKey()) + " " + messages.getString("viewer.send.conf"), messages.getString("viewer.send.title"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			else
			{				
				JOptionPane.showMessageDialog(null, messages.getString("viewer.send.check2"), messages.getString("viewer.send.title"), JOptionPane.WARNING_MESSAGE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
