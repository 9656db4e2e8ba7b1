/*
 * Shows desktop notification balloons from one system tray icon and builds that icon's popup menu
 * for options, update, about and exit. loadView reads the view data, which is either a message
 * bean or a list of tabs for the options dialog. On the first run that finds the tray supported,
 * it loads the message bundle and creates the icon; since the tray, icon and bundle are static,
 * later instances reuse them. updateView stores a new message bean and calls setVisible, which
 * maps the bean's type to a balloon style. Menu actions open other dialogs by building a command
 * with view parameters and handing it to a newly created controller.
 */
package com.valnomex.esigna.desktop.gui.swing.traymessage;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.SystemToolbox;
import com.valnomex.esigna.desktop.application.manager.update.UpdateManagerTask;
import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.ControllerResponse;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.about.AboutCommand;
import com.valnomex.esigna.desktop.gui.swing.about.AboutController;
import com.valnomex.esigna.desktop.gui.swing.about.AboutUIParameters;
import com.valnomex.esigna.desktop.gui.swing.api.tabbedpane.eSignaUITab;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateBean;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateController;
import com.valnomex.esigna.desktop.gui.swing.certificates.CertificateSelectCommand;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsCommand;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsController;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsUIParameters;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.product.config.ProductProperties;
import com.valnomex.esigna.update.Update;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TrayMessageView extends BaseView
{

	/**
	 * Shared by all instances and stays null until createTrayIcon finds the tray supported, so
	 * loadView keeps retrying icon creation on each call while it is null.
	 */
	private static SystemTray tray = null;

	/**
	 * Static, so a message passed to any instance is displayed through this one icon.
	 */
	private static TrayIcon trayIcon;

	/**
	 * Last message bean received; setVisible shows nothing while it is null.
	 */
	private TrayMessageBean message;

	private JPopupMenu trayMenu;

	/**
	 * Loaded just before the icon is built, because the update and exit items, and the exit
	 * action's log line, read their texts from it.
	 */
	private static ResourceBundle i18Messages;

	/**
	 * Registro
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(TrayMessageView.class.getName());

	/**
	 * Tabs handed to the options dialog; stays null when loadView received a message bean instead
	 * of a list.
	 */
	private List<eSignaUITab> tabs;

	@Override
	public void loadView(ViewParameters parameters)
	{
		try
		{
			TrayMessageViewParameters trayParams = (TrayMessageViewParameters) parameters;
			// The view data picks which field is filled: a message bean goes to message, any List
			// goes to tabs, and anything else leaves both unchanged.
			if (trayParams.getViewData() != null && trayParams.getViewData() instanceof TrayMessageBean)
				message = (TrayMessageBean) trayParams.getViewData();
			else if (trayParams.getViewData() instanceof List)
				this.tabs = (List) trayParams.getViewData();
			this.trayMenu = trayParams.getTrayMenu();
			// The bundle and icon are built only once; a missing bundle throws
			// MissingResourceException, which is logged below and leaves no icon.
			if (tray == null)
			{
				// Falls back to the bundle base name MessagesGUI when the UI parameters name none.
				if (trayParams.getUiparams().getI18nBundle() != null)
					i18Messages = ResourceBundle.getBundle(trayParams.getUiparams().getI18nBundle());
				else i18Messages = ResourceBundle.getBundle("MessagesGUI");
				createTrayIcon(parameters.getUiparams());
			}

		}
		catch (Exception ex)
		{
			log.errorWithTrace("Error iniciando vista : " + getClass().getName(), ex);
		}
	}

	@Override
	public int updateView(ViewParameters parameters)
	{
		// Data that is not a message bean is ignored, and the previous message is not shown again;
		// the return value is always 0.
		if (parameters.getViewData() != null && parameters.getViewData() instanceof TrayMessageBean)
		{
			message = (TrayMessageBean) parameters.getViewData();
			this.setVisible(true);
		}
		return 0;

	}

	@Override
	public void setVisible(boolean visible)
	{
		// The visible flag is not used: every call redisplays the current message as a balloon.
		// Type 0 maps to INFO, 1 to WARNING and 2 to ERROR, and any other value, for example 5,
		// falls back to INFO.
		if (this.message != null && trayIcon != null)
		{
			if (message.getType() == 0)
				trayIcon.displayMessage(message.getTitle(), message.getMessage(), TrayIcon.MessageType.INFO);
			else if (message.getType() == 1)
				trayIcon.displayMessage(message.getTitle(), message.getMessage(), TrayIcon.MessageType.WARNING);
			else if (message.getType() == 2)
				trayIcon.displayMessage(message.getTitle(), message.getMessage(), TrayIcon.MessageType.ERROR);
			else trayIcon.displayMessage(message.getTitle(), message.getMessage(), TrayIcon.MessageType.INFO);
		}
	}

	@Override
	public void finalizeView()
	{

	}

	@Override
	public ViewResponse getViewResponse()
	{
		// This view produces no response for its controller.
		return null;
	}

	private void createTrayIcon(UIParameters params)
	{
		if (SystemTray.isSupported())
		{
			tray = SystemTray.getSystemTray();

			Image image = null;

			try
			{
				image = ImageIO.read(getClass().getResource("/images/valnomex24.png"));
				// On Windows the image is scaled down to 16 by 16 pixels before it is given to the
				// TrayIcon.
				if (SystemToolbox.isWindows()) image = image.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
			}
			catch (Exception ex)
			{
				log.errorWithTrace("Error al cargar imagen", ex);
			}

			trayIcon = new TrayIcon(image, eSignaConst.MARCA + eSignaConst.PNAME, null);

			// A menu supplied through the view parameters is used as is; otherwise the default
			// menu is built in this order: options, separator, update, about, exit.
			if (this.trayMenu == null)
			{
				trayMenu = new JPopupMenu();
				trayMenu.setBackground(Color.WHITE);
				trayMenu.setFont(params.getFont());
				this.buildOptionsMenuItem(trayMenu);
				trayMenu.addSeparator();
				this.buildUpdateMenuItem(trayMenu, params);
				this.buildAboutMenuItem(trayMenu, params);
				this.buildExitMenuItem(trayMenu, params);
			}
			// Final copy so the anonymous listeners below can refer to the menu.
			final JPopupMenu jpopup = trayMenu;
			// Listener para mostrar el jpopupmenu

			trayIcon.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					// Both right and left clicks open the menu, at the click coordinates; the
					// popup is its own invoker because the TrayIcon is not a Swing component.
					if (e.isPopupTrigger() || (e.getButton() == MouseEvent.BUTTON3) || (e.getButton() == MouseEvent.BUTTON1))
					{
						jpopup.setLocation(e.getX(), e.getY());
						jpopup.setInvoker(jpopup);
						jpopup.setVisible(true);
					}
				}
			});

			jpopup.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseExited(MouseEvent e)
				{
					// Hides the menu only when the pointer has really left its bounds, so moving
					// over child items does not close it.
					if (!jpopup.contains(e.getPoint())) jpopup.setVisible(false);
				}

				@Override
				public void mouseEntered(MouseEvent e)
				{
					jpopup.setVisible(true);
				}
			});

			try
			{
				// A failure to add the icon is logged; the icon object is still kept in the static
				// field.
				tray.add(trayIcon);
			}
			catch (AWTException e)
			{
				log.errorWithTrace(e, e);
			}
		}
		else log.error("Error trayIcon no soportado");
	}

	private void buildUpdateMenuItem(JPopupMenu jpopup, UIParameters params)
	{

		try
		{
			// Any failure while building, such as a missing bundle key or icon resource, is logged
			// and this item is left out, while the rest of the menu is still built.
			JMenuItem updateMenuItem = new JMenuItem(i18Messages.getString("compActualizacion"), new ImageIcon(getClass()
					.getResource("/imagenes/update24.png")));
			updateMenuItem.setBackground(params.getBackgroundColor());
			updateMenuItem.setForeground(params.getForegroundColor());
			updateMenuItem.setFont(params.getFont());
			// The application id and version are read from system properties once, when the menu
			// is built, and every click reuses these values.
			String aplicacion = System.getProperty("applicationId");
			String version = System.getProperty("version");

			ActionListener showUpdate = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Each click starts a new update task with the parent controller and the
					// product properties path.
					UpdateManagerTask upth = new UpdateManagerTask(parentController, ProductProperties.getPropertiesPath(), new Update(
							aplicacion, version));
					upth.start();
				}
			};

			updateMenuItem.addActionListener(showUpdate);

			jpopup.add(updateMenuItem);
		}
		catch (Exception ex)
		{
			log.errorWithTrace("Error al generar item de menu", ex);
		}
	}

	private void buildAboutMenuItem(JPopupMenu jpopup, UIParameters params)
	{
		try
		{
			// This item's label is fixed text rather than a bundle lookup, and it takes its
			// colours from the passed UI parameters.
			JMenuItem aboutMenuItem = new JMenuItem("Acerca de", new ImageIcon(getClass().getResource("/imagenes/info24.png")));

			aboutMenuItem.setBackground(params.getBackgroundColor());
			aboutMenuItem.setForeground(params.getForegroundColor());
			aboutMenuItem.setFont(params.getFont());

			ActionListener showAbout = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					AboutCommand command = new AboutCommand(3);
					ViewParameters params = new ViewParameters();
					params.setShowTitle(true);
					// The about dialog's UI parameters start from the parent controller's base
					// parameters and then get the product name, version and vendor details.
					AboutUIParameters uiparams = new AboutUIParameters(parentController.getBaseUIParameters());
					uiparams.setLabelTitleIcon("info24.png");
					uiparams.setAppName(eSignaConst.MARCA + eSignaConst.PNAME);
					uiparams.setAppVersion(Config.version);
					uiparams.setAppCompany("Example Software S.L");
					uiparams.setAppURL("http://www.vendor.example");
					params.setUiparams(uiparams);
					command.setParams(params);

					// Aki pilla el controlador
					AboutController controller = new AboutController();
					// The dialog's result is not used.
					controller.request(command);
				}
			};
			aboutMenuItem.addActionListener(showAbout);
			jpopup.add(aboutMenuItem);
		}
		catch (Exception ex)
		{
			log.errorWithTrace("Error al construir About menuItem", ex);
		}
	}

	private void buildExitMenuItem(JPopupMenu jpopup, UIParameters params)
	{
		try
		{
			JMenuItem exitMenuItem = new JMenuItem(i18Messages.getString("salir"), new ImageIcon(getClass().getResource(
					"/imagenes/exit24.png")));

			// Unlike the other items, exit uses fixed white and dark-gray colours.
			exitMenuItem.setBackground(Color.WHITE);
			exitMenuItem.setForeground(Color.DARK_GRAY);
			exitMenuItem.setFont(params.getFont());

			ActionListener showExit = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Escribir Log
					log.logApp(i18Messages.getString("log.application_exit"));

					// Ends the JVM with status 0 right after logging.
					Runtime.getRuntime().exit(0);
				}
			};
			exitMenuItem.addActionListener(showExit);
			jpopup.add(exitMenuItem);
		}
		catch (Exception ex)
		{
			log.errorWithTrace("Error al construir exitMenuItem", ex);
		}
	}

	private void buildOptionsMenuItem(JPopupMenu jpopup)
	{
		// This builder has no try block of its own, so any failure here propagates to loadView's
		// handler and the rest of the icon setup is skipped. Its colours and font come from the
		// parent controller, not from the passed parameters.
		JMenuItem optionsMenu = new JMenuItem("Opciones", new ImageIcon(getClass().getResource("/imagenes/options24.png")));
		optionsMenu.setBackground(parentController.getBaseUIParameters().getBackgroundColor());
		optionsMenu.setForeground(parentController.getBaseUIParameters().getForegroundColor());
		optionsMenu.setFont(parentController.getBaseUIParameters().getFont());

		ActionListener showOptions = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				OptionsCommand command = new OptionsCommand(3);
				ViewParameters params = new ViewParameters();
				params.setShowTitle(true);
				UIParameters uiparams = new OptionsUIParameters(parentController.getBaseUIParameters());
				uiparams.setLabelTitleIcon("options24.png");
				((OptionsUIParameters) uiparams).setTabs(tabs);

				params.setUiparams(uiparams);
				command.setParams(params);

				// Aki pilla el controlador
				OptionsController controller = new OptionsController();
				ControllerResponse resp = controller.request(command);

				// A non-null response from the options dialog is forwarded to the parent
				// controller.
				if (resp != null) parentController.updateControllerResponseCallBack(resp);
			}
		};
		optionsMenu.addActionListener(showOptions);
		jpopup.add(optionsMenu);
	}

	/**
	 * Comando de prueba para mostrar la vista de certificados por bandeja de sistema
	 * 
	 * @param jpopup
	 */
	protected void buildShowCertsMenuItem(JPopupMenu jpopup, final UIParameters uiparams)
	{
		try
		{
			JMenuItem showCerts = new JMenuItem("Mostrar certificados", new ImageIcon(getClass().getResource("/images/cert24.png")));
			ActionListener showCertsListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					CertificateSelectCommand command = new CertificateSelectCommand();
					ViewParameters params = new ViewParameters();
					params.setShowTitle(true);
					params.setUiparams(uiparams);
					List<CertificateBean> certs = new ArrayList<CertificateBean>();
					// Fills the list with 100 identical sample beans whose validity dates are both
					// the current time as a string.
					for (int i = 0; i < 100; i++)
					{
						CertificateBean certBean = new CertificateBean();
						certBean.setRepositoryImg("windows");
						certBean.setCommonName("TestUser");
						certBean.setIssuerName("Issuer");
						certBean.setSubjectName("Juan Ejemplo Ficticio");
						certBean.setNotAfter(new Date().toString());
						certBean.setNotBefore(new Date().toString());
						certs.add(certBean);
					}
					params.setViewData(certs);
					command.setParams(params);
					CertificateController controller = new CertificateController();
					controller.request(command);
				}
			};
			showCerts.addActionListener(showCertsListener);
			// Any exception while building leaves the menu without this item.
			jpopup.add(showCerts);
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public void setParentView(View parentView)
	{
		this.parentView = parentView;
	}

	protected static class Listener implements AWTEventListener
	{
		public void eventDispatched(AWTEvent event)
		{
		}
	}
}
