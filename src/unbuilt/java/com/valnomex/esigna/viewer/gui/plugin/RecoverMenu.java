/*
 * Builds a receive-side menu and toolbar for an eSignaFrame, and keeps the enabled state of the
 * application's menu items in step with the results its own three items report. createMenu loads
 * the GUI labels and creates the recover, receive-configuration and listed-directory items. It
 * registers a listener for each item's "actionResult" property, adds the items to this menu, puts
 * non-focusable buttons for two of them on a toolbar and hands that toolbar to the frame. Each
 * reported result reaches processMenuActionEvent, which picks a block by the source item's class
 * and a branch by the new value "1" to "5", then calls the inherited enableMenuItem once per
 * affected item. createMenu has to run before any result can be handled, since it is where the
 * listeners are attached.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenu;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.signer.gui.plugin.SignMenuItem;
import com.valnomex.esigna.signer.gui.plugin.SignaOptionsMenuItem;
import com.valnomex.esigna.signer.gui.plugin.TimeStampMenuItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * Menu items are named in enableMenuItem calls through Class.getName() strings, so each key is a
 * fully qualified class name. A class in this package, for example, yields a name starting with
 * com.valnomex.esigna.viewer.gui.plugin, so renaming or moving an item class changes its key.
 */
public class RecoverMenu extends eSignaMenu {

	/**
	 * These fields share names with their classes. Java resolves the bare name to the field where
	 * a value is expected, as in RecoverMenuItem.addPropertyChangeListener, and to the class in
	 * instanceof tests and in RecoverMenuItem.class.
	 */
	private eSignaMenuItem RecoverMenuItem;
	private eSignaMenuItem ConfigRecevMenuItem;
	private eSignaMenuItem ListedDirectoryMenuItem;
	/**
	 * Stored by createMenu and passed to every item constructor, so each item works against the
	 * same frame that later receives the toolbar.
	 */
	private eSignaFrame frame;
	/**
	 * Filled from the "MessagesGUI" bundle in createMenu; it is null until that call has run.
	 */
	private ResourceBundle messages;
	/**
	 * Created once per RecoverMenu, so each createMenu call appends another separator and more
	 * buttons to this same toolbar and adds it to the frame again.
	 */
	JToolBar mainTool = new JToolBar();
	/**
	 * Reused as scratch: it first holds the recover item's button and is overwritten by the
	 * listed-directory item's button after the first has already been placed on mainTool.
	 */
	AbstractButton toolbarButton;

	/**
	 * {@inheritDoc}
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenu#createMenu(com.valnomex.esigna.api.gui.framework.eSignaFrame)
	 */
	public void createMenu(eSignaFrame frame) {

		// Get resource bundle for language labels
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.frame = frame;
		// ResourceBundle.getString throws MissingResourceException if the key is absent, which
		// would stop createMenu before any item is built or any listener attached.
		setText(messages.getString("viewer.receive.button.config"));
		// Added before any button, so the toolbar starts with a separator followed by the recover
		// and listed-directory buttons, in that order.
		mainTool.addSeparator();
		// Add new RecoverMenuItem option
		RecoverMenuItem = new RecoverMenuItem(this.frame);

		// Listen for actionResult property
		RecoverMenuItem.addPropertyChangeListener("actionResult", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {

				// All three items hand their results to this one handler, which tells them apart
				// by the event source's class rather than by which listener fired.
				processMenuActionEvent(evt);

			}
		});
		// Linked to this menu before it is added; the same step is repeated for the other two
		// items.
		RecoverMenuItem.setParentMenu(this);
		// Add RecoverMenuItem into this menu
		add(RecoverMenuItem);
		toolbarButton = RecoverMenuItem.getToolbarButton(true);
		// Not focusable, so clicking the toolbar button does not move keyboard focus onto the
		// button.
		toolbarButton.setFocusable(false);
		mainTool.add(toolbarButton);
		// Starts enabled regardless of any earlier state; later results change it through
		// processMenuActionEvent.
		RecoverMenuItem.setEnabled(true);

		// Add new ConfigRecevMenuItem option
		ConfigRecevMenuItem = new ConfigRecevMenuItem(this.frame);

		// Listen for actionResult property
		ConfigRecevMenuItem.addPropertyChangeListener("actionResult", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {

				processMenuActionEvent(evt);

			}
		});
		// The receive-configuration item gets no toolbar button; it is added to this menu alone.
		ConfigRecevMenuItem.setParentMenu(this);
		// Add ConfigRecevMenuItem into this menu
		add(ConfigRecevMenuItem);
		

		// Add new ListedDirectoryMenuItem option
		ListedDirectoryMenuItem = new ListedDirectoryMenuItem(this.frame);
		// Listen for actionResult property
		ListedDirectoryMenuItem.addPropertyChangeListener("actionResult", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {

				processMenuActionEvent(evt);

			}
		});
		ListedDirectoryMenuItem.setParentMenu(this);
		// Add ListedDirectoryMenuItem into this menu
		add(ListedDirectoryMenuItem);
		// The listed-directory button is the second and last one placed after the separator.
		toolbarButton = ListedDirectoryMenuItem.getToolbarButton(true);
		toolbarButton.setFocusable(false);
		mainTool.add(toolbarButton);
		ListedDirectoryMenuItem.setEnabled(true);

		// The toolbar is handed over only after both buttons are on it, so the frame receives it
		// already filled.
		frame.addToolbar(mainTool);
	}

	/**
	* @param evt Property change event received as a result of user clicking on menu item.
	*
	* Enable or disable menu items.
	*/
	private void processMenuActionEvent(PropertyChangeEvent evt) {

		// The event source was RecoverMenuItem.
		if (evt.getSource() instanceof RecoverMenuItem) {
			// Branches compare the new value as a string. For "1" to "4" equals is called on the
			// value itself, so the value must be non-null here, while "5" is tested as
			// ("5").equals(value) and tolerates null. A non-String value such as the Integer 1
			// matches no branch, and any unlisted value leaves every item unchanged.
			if (evt.getNewValue().equals("1")) {
				// It opens document I do not need to have another opened
				// Close event is enabled always
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				// Calls run in order, so where an item is set more than once in a branch, as
				// CloseMenuItem is here, the last call decides its state.
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);
				// State "1" from this source disables every document action, Print, Send and
				// Reload included, while keeping open, recover, close and the receive options
				// available.
				enableMenuItem(PrintMenuItem.class.getName(), false);

				// Valid options while receiving documents
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);

				// These options are not available since there is no opened document
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				// This branch sets all 19 items named in this method, so its result does not
				// depend on the state left by an earlier result.
				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), false);
			} else if (evt.getNewValue().equals("3")) {

				// It opens document I cannot allow extra open more documents
				// Close event is enabled always
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(ExtractMenuItem.class.getName(), true);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), true);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), true);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), true);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), true);
				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				// In state "3" every one of the 19 items ends enabled except TimeStampMenuItem;
				// the receive-configuration source's state "3" differs by enabling that one as
				// well.
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), true);
				enableMenuItem(ConfigSendMenuItem.class.getName(), true);
				enableMenuItem(PrintMenuItem.class.getName(), true);

				// Valid options while I am having a document opened
				enableMenuItem(RecoverMenuItem.class.getName(), true);				
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);				
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), true);
				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), true);
			} else if (evt.getNewValue().equals("4")) {
				// It opens document (CAdES), now I can apply signatures to it.
				// Close event is enabled always
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				// State "4" keeps signing, sending and printing on but turns off extraction, the
				// PDF417 actions, CRL verification and reload.
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), true);
				enableMenuItem(ConfigSendMenuItem.class.getName(), true);
				enableMenuItem(PrintMenuItem.class.getName(), true);
				
				// Valid options while I have a document opened
				enableMenuItem(RecoverMenuItem.class.getName(), true);							
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);
				// PrintDocumentHashMenuItem is not set in this branch, so it keeps whatever state
				// the previous result left; the other two sources set it to false for "4".
				enableMenuItem(CloseMenuItem.class.getName(), true);

			} else if (evt.getNewValue().equals("2")) {
				// No open o close document
				enableMenuItem(RecoverMenuItem.class.getName(), true);				
				// State "2" from this source leaves CloseMenuItem, PrintMenuItem,
				// ListedDirectoryMenuItem, OpcionesMenuItem and ConfigRecevMenuItem untouched, so
				// after a "3", for example, they stay enabled.
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);

				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), false);
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), false);

			} else if (("5").equals(evt.getNewValue())) {

				// State "5" sets 18 of the 19 items to false, recover, open and close included;
				// PrintDocumentHashMenuItem alone is not set and keeps its earlier state.
				enableMenuItem(RecoverMenuItem.class.getName(), false);
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

				enableMenuItem(CloseMenuItem.class.getName(), false);
				enableMenuItem(PrintMenuItem.class.getName(), false);
				
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(OpenViewerMenuItem.class.getName(), false);
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), false);
				enableMenuItem(OpcionesMenuItem.class.getName(), false);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), false);
			}
		}

		// These are separate if statements rather than else-if, so each event is tested against
		// all three source classes in turn, and a result from any other source class changes
		// nothing.
		if (evt.getSource() instanceof ListedDirectoryMenuItem) {
			// Matches the recover source's "1": open, recover, close and the receive options on,
			// every document action off, and all 19 items set.
			if (evt.getNewValue().equals("1")) {

				// There is no opened document. I can open new document
				// Close event is enabled always
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(PrintMenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), false);
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

				// For Receive Section
				// Valid options while receiving documents
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);

				// These options are not available since there is no opened document
				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), false);
			} else if (evt.getNewValue().equals("3")) {

				// It opens document I cannot allow extra open more documents
				// Close event is enabled always
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				enableMenuItem(RecoverMenuItem.class.getName(), true);

				enableMenuItem(ExtractMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(PrintMenuItem.class.getName(), true);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), true);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), true);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), true);
				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				// Timestamping stays off in this source's state "3", the same as for the recover
				// source.
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), true);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), true);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), true);
				enableMenuItem(ConfigSendMenuItem.class.getName(), true);

				//This section have options to document
				// Valid options while I am having a document opened
				enableMenuItem(PrintMenuItem.class.getName(), true);
				
				// For Receive Section
				// Valid options while receiving documents
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), true);
			} else if (evt.getNewValue().equals("4")) {
				// It opens document (CAdES), now I can apply signatures to it.
				// Close event is enabled always
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), true);
				enableMenuItem(ConfigSendMenuItem.class.getName(), true);
				
				// Valid options while I have a document opened
				enableMenuItem(PrintMenuItem.class.getName(), true);
								
				// For Receive Section
				// Valid options while receiving documents
				enableMenuItem(RecoverMenuItem.class.getName(), true);				
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);				
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				// Unlike the recover source, this source's state "4" also sets
				// PrintDocumentHashMenuItem to false, so all 19 items are fixed by this branch.
				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), false);

			} else if (evt.getNewValue().equals("2")) {
				// No open o close document
				enableMenuItem(RecoverMenuItem.class.getName(), true);				
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				// Here state "2" also enables ListedDirectoryMenuItem, which the recover source's
				// "2" leaves as it was; Close, Print, Opciones and ConfigRecev still keep their
				// earlier state.
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);

				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem (PrintDocumentHashMenuItem.class.getName (), false);

			} else if (("5").equals(evt.getNewValue())) {

				// Disables the same 18 items as the recover source's "5", leaving
				// PrintDocumentHashMenuItem as it was.
				enableMenuItem(RecoverMenuItem.class.getName(), false);
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

				enableMenuItem(CloseMenuItem.class.getName(), false);
				enableMenuItem(PrintMenuItem.class.getName(), false);
				
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), false);
				enableMenuItem(OpenViewerMenuItem.class.getName(), false);
				enableMenuItem(OpcionesMenuItem.class.getName(), false);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), false);		
			}
		}
		// The event source was Configurador de recepcion de documentos
		if (evt.getSource() instanceof ConfigRecevMenuItem) {
			// The receive-configuration source follows the same five states with a few different
			// flags, noted on the lines where they differ.
			if (evt.getNewValue().equals("1")) {
				// there is not open document
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), false);
				
				// PrintMenuItem is enabled in this source's state "1", whereas the recover and
				// listed-directory sources disable it for "1".
				enableMenuItem(PrintMenuItem.class.getName(), true);

				// Valid options while receiving documents
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);									
				enableMenuItem(CloseMenuItem.class.getName(), true);

				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem (PrintDocumentHashMenuItem.class.getName (), false);
			} else if (evt.getNewValue().equals("3")) {

				// A document is opened
				// Close event is enabled always
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				
				enableMenuItem(ExtractMenuItem.class.getName(), true);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), true);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), true);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), true);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), true);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), true);
				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				// This source's state "3" is the only branch that enables TimeStampMenuItem; with
				// it, all 19 items end enabled.
				enableMenuItem(TimeStampMenuItem.class.getName(), true);

				enableMenuItem(SendMenuItem.class.getName(), true);
				
				enableMenuItem(PrintMenuItem.class.getName(), true);
				
				// Valid options while receiving documents
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);	
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem (PrintDocumentHashMenuItem.class.getName (), true);
				enableMenuItem(ConfigSendMenuItem.class.getName(), true);
			} else if (evt.getNewValue().equals("4")) {
				// Close event is enabled always
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), true);
				// ConfigSendMenuItem is turned off for state "4" from this source, while the other
				// two sources enable it for "4".
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				
				enableMenuItem(PrintMenuItem.class.getName(), true);

				
				// Valid options while receiving documents
				enableMenuItem(RecoverMenuItem.class.getName(), true);
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);
				enableMenuItem(OpcionesMenuItem.class.getName(), true);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				// Setting PrintDocumentHashMenuItem here means every one of the 19 items is fixed
				// by this branch.
				enableMenuItem (PrintDocumentHashMenuItem.class.getName (), false);
			} else if (evt.getNewValue().equals("2")) {
				// No extra options
				
				enableMenuItem(RecoverMenuItem.class.getName(), true);				
				enableMenuItem(OpenViewerMenuItem.class.getName(), true);
				
				// Like the listed-directory source, state "2" here enables ListedDirectoryMenuItem
				// and leaves Close, Print, Opciones and ConfigRecev untouched.
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), true);
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(SendMenuItem.class.getName(), false);
				
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem (PrintDocumentHashMenuItem.class.getName (), false);
			} else if (("5").equals(evt.getNewValue())) {
				
				// As in the other two blocks, "5" sets every item except PrintDocumentHashMenuItem
				// to false; RecoverMenuItem is set twice with the same flag.
				enableMenuItem(RecoverMenuItem.class.getName(), false);
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(SignMenuItem.class.getName(), false);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);

				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);
				enableMenuItem(SendMenuItem.class.getName(), false);
				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);
				enableMenuItem(PrintMenuItem.class.getName(), false);

				enableMenuItem(OpenViewerMenuItem.class.getName(), false);
				enableMenuItem(RecoverMenuItem.class.getName(), false);
				
				enableMenuItem(ListedDirectoryMenuItem.class.getName(), false);
				enableMenuItem(OpcionesMenuItem.class.getName(), false);
				enableMenuItem(ConfigRecevMenuItem.class.getName(), false);
				// Each call sets a single item, so the order inside a branch matters only for
				// items that appear more than once.
				enableMenuItem(CloseMenuItem.class.getName(), false);
			}
		}

	}
}
