/*
 * Builds the File menu with open, close, print and exit items, in that order, plus a toolbar that
 * gets the open button and, for some modules, the close button, then hands that toolbar to the
 * host. The open and close items each get a listener on their "actionResult" property that reads
 * the result value and the source's type, and then switches items on or off by class name through
 * setMenuEnabled and saveItem. The listeners reach saveItem, which attach assigns after they are
 * registered, so results must only arrive once attach has returned. onAction forwards a path to
 * the open item and so needs attach to have run.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.MenuSection;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.signer.gui.plugin.SignButton;
import com.valnomex.esigna.signer.gui.plugin.SignConfigurationAction;
import com.valnomex.esigna.signer.gui.plugin.SignerRadioMenuItem;

/**
 * File menu. It owns the toolbar, hands it to the host, and switches items across all menus by
 * class name according to open and close results.
 */
public class ViewerMenu extends MenuSection
{
	// Private items
	private ActionMenuItem fileMenuItem;
	private ActionMenuItem saveItem;
	/**
	 * Holds the CloseMenuItem, despite its name. It is disabled at the end of attach until an open
	 * result turns it on.
	 */
	private ActionMenuItem openItem;
	private ActionMenuItem exitItem;
	/**
	 * The host passed to attach, shared with every item built here.
	 */
	private PluginHost host;

	private ResourceBundle messages;

	/**
	 * Created with the menu, so each call to attach adds its buttons to this same toolbar.
	 */
	private JToolBar toolBar = new JToolBar();
	/**
	 * Reused for both buttons, so after attach it refers to the close item's button.
	 */
	private AbstractButton toolButton;

	@Override
	public final void attach(PluginHost host)
	{
		this.host = host;
		// Loaded before setText, which reads the menu title from it.
		messages = MessageBundles.getBundle("MessagesGUI");

		setText(messages.getString("archivo"));
		// Read once and used only to decide whether the close button joins the toolbar.
		String pluginName = System.getProperty("pname");

		// Kept as a field because onAction casts it back to OpenFileAction to open a path.
		fileMenuItem = new OpenFileAction(this.host);
		// Result codes: "1" enables the full document set. "3" enables signing and sending but
		// disables verification. "2" disables everything except Open. "NoSignButtons" removes only
		// the signing items. "finalized" re-enables Open.
		fileMenuItem.addPropertyChangeListener("actionResult", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Branches by the type of the item that fired, so the same handler body can serve
				// both the open and the close item.
				if (evt.getSource() instanceof OpenFileAction)
				{
					// The result value must be non-null, since equals is called on it directly.
					if (evt.getNewValue().equals("1"))
					{
						// saveItem is assigned further down in attach, so no result may be fired
						// before attach has finished.
						saveItem.setEnabled(true);
						// Result "1" turns on every document item listed here, including the
						// signer items from the signer package.
						setMenuEnabled(CloseMenuItem.class.getName(), true);
						setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
						setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
						setMenuEnabled(Pdf417Action.class.getName(), true);
						setMenuEnabled(SignButton.class.getName(), true);
						setMenuEnabled(SignConfigurationAction.class.getName(), true);
						setMenuEnabled(SignerRadioMenuItem.class.getName(), true);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
					}
					else if (evt.getNewValue().equals("3"))
					{
						// Compared with "1", this leaves Close, signing, sending and printing on
						// but turns off XML extraction, reload, CRL check, the PDF417 items, hash
						// printing and the sub-format item.
						saveItem.setEnabled(true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
						setMenuEnabled(SignButton.class.getName(), true);
						setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), false);
						setMenuEnabled(SignerRadioMenuItem.class.getName(), true);
						setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
					}
					else if (evt.getNewValue().equals("2"))
					{
                        // Compared with the close handling below, "2" also turns off Back and
                        // Forward history and turns Open back on, so only opening a file remains
                        // possible.
                        saveItem.setEnabled(false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
						setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
						setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
						setMenuEnabled(ReloadAction.class.getName(), false);
						setMenuEnabled(BackMenuItem.class.getName(), false);
                        setMenuEnabled(ForwardHistoryAction.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
					}
					else if (evt.getNewValue().equals("NoSignButtons"))
					{
						// SignerRadioMenuItem is left in its current state, since only these two
						// items are changed.
						setMenuEnabled(SignButton.class.getName(), false);
						setMenuEnabled(SignConfigurationAction.class.getName(), false);
					}
					else if (evt.getNewValue().equals("finalized"))
					{
						// Touches only Open, leaving every other item as it was.
						setMenuEnabled(OpenFileAction.class.getName(), true);
					}
				}
				else if (evt.getSource() instanceof CloseMenuItem)
				{					
					// Close reports "1" and "3" alike. Any other value changes nothing.
					if (evt.getNewValue().equals("1") || evt.getNewValue().equals("3"))
					{
	                    // Turns off the same document items as "2" but leaves Back, Forward and
	                    // Open untouched.
	                    saveItem.setEnabled(false);
	                    setMenuEnabled(CloseMenuItem.class.getName(), false);
	                    setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
	                    setMenuEnabled(ReloadAction.class.getName(), false);
	                    setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
	                    setMenuEnabled(SignButton.class.getName(), false);
	                    setMenuEnabled(SignConfigurationAction.class.getName(), false);
	                    setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
	                    setMenuEnabled(SendAction.class.getName(), false);
	                    setMenuEnabled(SendConfigMenuItem.class.getName(), false);
	                    setMenuEnabled(ViewPdf417Action.class.getName(), false);
	                    setMenuEnabled(SubFormatMenuItem.class.getName(), false);
	                    setMenuEnabled(Pdf417Action.class.getName(), false);
	                    setMenuEnabled(PrintHashAction.class.getName(), false);
					}
				}
			}
		});
		// Added first, so Open is the top entry of the menu.
		add(fileMenuItem);

		// The open button always goes on the toolbar, and it is the first one there.
		toolButton = fileMenuItem.getButton(true);
		// Not focusable, so clicking the toolbar button does not take keyboard focus from the
		// document view.
		toolButton.setFocusable(false);
		// Added before the close button, so Open precedes Close on the toolbar.
		toolBar.add(toolButton);

		openItem = new CloseMenuItem(this.host);
		// The close item gets the same handler as the open item, and the two copies must be kept
		// identical when changed.
		openItem.addPropertyChangeListener("actionResult", new PropertyChangeListener()
		{
			// The body repeats the open item's handler branch for branch, so one result value
			// gives the same item states whichever of the two items fires it.
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getSource() instanceof OpenFileAction)
				{
					// Same enable set as result "1" in the open item's handler.
					if (evt.getNewValue().equals("1"))
					{
						saveItem.setEnabled(true);
						setMenuEnabled(CloseMenuItem.class.getName(), true);
						setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
						setMenuEnabled(ViewPdf417Action.class.getName(), true);
						setMenuEnabled(SubFormatMenuItem.class.getName(), true);
						setMenuEnabled(PrintHashAction.class.getName(), true);
						setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
						setMenuEnabled(Pdf417Action.class.getName(), true);
						setMenuEnabled(SignButton.class.getName(), true);
						setMenuEnabled(SignConfigurationAction.class.getName(), true);
						setMenuEnabled(SignerRadioMenuItem.class.getName(), true);
						setMenuEnabled(SendAction.class.getName(), true);
						setMenuEnabled(SendConfigMenuItem.class.getName(), true);
						setMenuEnabled(ReloadAction.class.getName(), true);
					}
					else if (evt.getNewValue().equals("3"))
					{
						saveItem.setEnabled(true);
						setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
						setMenuEnabled(CloseMenuItem.class.getName(), true);
						setMenuEnabled(SignButton.class.getName(), true);
						setMenuEnabled(SignConfigurationAction.class.getName(), true);
						setMenuEnabled(ReloadAction.class.getName(), false);
						setMenuEnabled(SignerRadioMenuItem.class.getName(), true);
						setMenuEnabled(SendAction.class.getName(), true);
						setMenuEnabled(SendConfigMenuItem.class.getName(), true);
						setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
						setMenuEnabled(Pdf417Action.class.getName(), false);
						setMenuEnabled(PrintHashAction.class.getName(), false);
						setMenuEnabled(ViewPdf417Action.class.getName(), false);
						setMenuEnabled(SubFormatMenuItem.class.getName(), false);
					}
					else if (evt.getNewValue().equals("2"))
					{
						// Same as "2" above: everything off except Open, with history navigation
						// off as well.
						saveItem.setEnabled(false);
						setMenuEnabled(CloseMenuItem.class.getName(), false);
						setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
						setMenuEnabled(ViewPdf417Action.class.getName(), false);
						setMenuEnabled(SubFormatMenuItem.class.getName(), false);
						setMenuEnabled(Pdf417Action.class.getName(), false);
						setMenuEnabled(PrintHashAction.class.getName(), false);
						setMenuEnabled(SignButton.class.getName(), false);
						setMenuEnabled(SignConfigurationAction.class.getName(), false);
						setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
						setMenuEnabled(SendAction.class.getName(), false);
						setMenuEnabled(SendConfigMenuItem.class.getName(), false);
						setMenuEnabled(ReloadAction.class.getName(), false);
						setMenuEnabled(BackMenuItem.class.getName(), false);
						setMenuEnabled(ForwardHistoryAction.class.getName(), false);
						setMenuEnabled(OpenFileAction.class.getName(), true);
					}
					else if (evt.getNewValue().equals("NoSignButtons"))
					{
						setMenuEnabled(SignButton.class.getName(), false);
						setMenuEnabled(SignConfigurationAction.class.getName(), false);
					}
					else if (evt.getNewValue().equals("finalized"))
					{
						setMenuEnabled(OpenFileAction.class.getName(), true);
					}
				}
				else if (evt.getSource() instanceof CloseMenuItem)
				{
					// As above, both close results disable the document items and keep Open as it
					// is.
					if (evt.getNewValue().equals("1") || evt.getNewValue().equals("3"))
					{
						saveItem.setEnabled(false);
						setMenuEnabled(CloseMenuItem.class.getName(), false);
						setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
						setMenuEnabled(ReloadAction.class.getName(), false);
						setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
						setMenuEnabled(SignButton.class.getName(), false);
						setMenuEnabled(SignConfigurationAction.class.getName(), false);
						setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
						setMenuEnabled(SendAction.class.getName(), false);
						setMenuEnabled(SendConfigMenuItem.class.getName(), false);
						setMenuEnabled(ViewPdf417Action.class.getName(), false);
						setMenuEnabled(SubFormatMenuItem.class.getName(), false);
						setMenuEnabled(Pdf417Action.class.getName(), false);
						setMenuEnabled(PrintHashAction.class.getName(), false);
					}
				}
			}
		});
		add(openItem);

		// The button is built and made unfocusable even when the check below leaves it off the
		// toolbar.
		toolButton = openItem.getButton(true);
		toolButton.setFocusable(false);
		// The close button goes on the toolbar only for the management and writer modules. A
		// missing pname leaves it off.
		if (pluginName != null && (pluginName.toLowerCase().equals(MenuSection.MANAGEMENT_MODULE) || pluginName.toLowerCase().equals(MenuSection.WRITER_MODULE)))
			toolBar.add(toolButton);

		// Separates open and close from print.
		addSeparator();

		// saveItem holds the print action, and the open and close listeners toggle it.
		saveItem = new PrintAction(this.host);
		// Added before it is disabled below, so it appears in the menu greyed out.
		add(saveItem);

		// Separates print from exit.
		addSeparator();

		exitItem = new ExitMenuItem(this.host);
		// The action command is set before the item is added, so it is in place as soon as the
		// item shows in the menu.
		exitItem.setActionCommand("exit");
		// Added last, so Exit is the bottom entry.
		add(exitItem);

		// Print and Close start disabled until a document is opened. Exit is always available.
		saveItem.setEnabled(false);
		openItem.setEnabled(false);
		exitItem.setEnabled(true);

		// The toolbar is handed over only after all its buttons have been added.
		host.setToolBar(toolBar);
	}

	/**
	 * Requires attach to have run first, since fileMenuItem is created there.
	 */
	@Override
	public final void onAction(String param)
	{
		((OpenFileAction) fileMenuItem).openPath(param);
	}
}
