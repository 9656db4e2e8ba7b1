/*
 * Builds a menu section of three items (a FetchAttachmentsAction, a ReceiveConfigMenuItem and a
 * SendConfigAction), puts toolbar buttons for the first and third on a shared JToolBar, and gives
 * that toolbar to the host. Each item gets its own listener on the actionResult property, and all
 * three listeners carry the same table. In that table, the runtime type of the event's source and
 * a result code from "1" to "5" decide which entries setMenuEnabled switches on or off, named by
 * fully qualified class name. Code "3" enables the widest set and "5" disables the most; any other
 * code changes nothing.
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

public class RecoverMenu extends MenuSection {
    /**
     * The FetchAttachmentsAction built in attach; it appears both in the menu and on the toolbar,
     * and attach enables it explicitly.
     */
    private ActionMenuItem receiveItem;
    /**
     * The SendConfigAction built last in attach. Like receiveItem, it gets a toolbar button and an
     * explicit setEnabled(true), and its class is also one of the source types the listeners test.
     */
    private ActionMenuItem confirmItem;
    /**
     * The ReceiveConfigMenuItem built in attach. Unlike the other two, it is added to the menu
     * only, with no toolbar button and no setEnabled call here, so its starting state is whatever
     * its own constructor leaves.
     */
    private ActionMenuItem retryItem;

    /**
     * The host passed to attach; all three items are constructed with it.
     */
    private PluginHost host;
    /**
     * Bundle loaded from MessagesGUI, used here only for the menu label.
     */
    private ResourceBundle messages;
    /**
     * One toolbar per instance, created with the object; attach fills it and passes it to the host
     * in a single setToolBar call at the end.
     */
    private JToolBar toolBar = new JToolBar();
    /**
     * Scratch reference reused for the button of receiveItem and then for that of confirmItem;
     * after attach it holds the last one.
     */
    private AbstractButton button;

    @Override
    public final void attach(final PluginHost h) {
        // Loads the MessagesGUI bundle through MessageBundles each time attach runs; a key missing
        // from it would make ResourceBundle.getString throw MissingResourceException in the next
        // step.
        messages = MessageBundles.getBundle("MessagesGUI");
        host = h;
        // The section's label comes from the key viewer.receive.button.config.
        setText(messages.getString("viewer.receive.button.config"));

        // The separator goes in before any button, so it sits ahead of the receive button on the
        // toolbar.
        toolBar.addSeparator();
        // The listener is registered right after construction, before add and setEnabled, so any
        // actionResult the item fires from then on reaches it. It listens to that one property
        // name only, and every reaction goes through setMenuEnabled rather than through the items
        // held in fields.
        receiveItem = new FetchAttachmentsAction(host);
        // Enables or disables the related actions according to the result code reported by the source action
        receiveItem.addPropertyChangeListener("actionResult", new PropertyChangeListener() {

            // Runs three checks on the source's type, in this order: FetchAttachmentsAction,
            // SendConfigAction, ReceiveConfigMenuItem. They are separate if statements, not
            // else-if, so a source of more than one of those types would run each matching block.
            // The new value is compared as a String with equals, so it must be non-null, and a
            // value such as the Integer 1 matches no code. setMenuEnabled resolves to the
            // enclosing RecoverMenu, as the anonymous listener declares no such method.
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Which block runs depends on the runtime type of the object that fired the event,
                // not on which item this listener is attached to; an event whose source is
                // receiveItem itself matches here.
                if (evt.getSource() instanceof FetchAttachmentsAction) {
                    // Code "1" enables six entries: OpenFileAction, FetchAttachmentsAction,
                    // CloseMenuItem, SendConfigAction, OptionsAction and ReceiveConfigMenuItem.
                    // The thirteen others named in this branch, from ExtractXmlMenuItem through
                    // PrintHashAction, are disabled. CloseMenuItem is set true twice with the same
                    // value.
                    if (evt.getNewValue().equals("1")) {
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);

                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Code "3" enables every name this table uses except SignerRadioMenuItem.
                        // Its 21 calls cover 19 distinct class names, with FetchAttachmentsAction
                        // and CloseMenuItem each set true twice. For example, an event from a
                        // FetchAttachmentsAction with new value "3" leaves ExtractXmlMenuItem,
                        // SendAction and PrintHashAction enabled and SignerRadioMenuItem disabled.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        // SignerRadioMenuItem stays off even for code "3" when the source is a
                        // FetchAttachmentsAction; in these tables only a ReceiveConfigMenuItem
                        // source with code "3" turns it on.
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Code "4" enables SignButton, SignConfigurationAction, SendAction,
                        // SendConfigMenuItem and PrintAction, together with OpenFileAction,
                        // FetchAttachmentsAction, CloseMenuItem, SendConfigAction, OptionsAction
                        // and ReceiveConfigMenuItem. It disables ExtractXmlMenuItem,
                        // ViewPdf417Action, SubFormatMenuItem, Pdf417Action, VerifyCrlMenuItem,
                        // ReloadAction and SignerRadioMenuItem. PrintHashAction is not named, so
                        // it keeps whatever state an earlier event left, whereas the code "4"
                        // branches for the other two sources disable it.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Code "2" enables only FetchAttachmentsAction and OpenFileAction and
                        // disables twelve others, SendConfigMenuItem being named twice with false.
                        // CloseMenuItem, PrintAction, SendConfigAction, OptionsAction and
                        // ReceiveConfigMenuItem are not named, so they keep their previous state.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Code "5" disables eighteen entries, among them FetchAttachmentsAction,
                        // OpenFileAction, CloseMenuItem, SendConfigAction, OptionsAction and
                        // ReceiveConfigMenuItem. Of the 19 names the table uses, only
                        // PrintHashAction can stay enabled, because no code "5" branch touches it.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                    }
                }
                // Reached for a SendConfigAction source. It is also reached after the
                // FetchAttachmentsAction block has run, if a source matches both types. Its codes
                // mirror that block except in two places: code "2" also enables SendConfigAction,
                // and code "4" also disables PrintHashAction.
                if (evt.getSource() instanceof SendConfigAction) {
                    if (evt.getNewValue().equals("1")) {
                        // Gives the same result as code "1" for a FetchAttachmentsAction source
                        // (six entries on, thirteen off, PrintAction and PrintHashAction
                        // included), only with the calls in a different order.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);

                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Enables everything except SignerRadioMenuItem. PrintAction,
                        // FetchAttachmentsAction and CloseMenuItem are each set twice in this
                        // branch, with true both times.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Same set as code "4" from a FetchAttachmentsAction, plus PrintHashAction
                        // disabled at the end. For example, if an earlier code "3" had enabled
                        // PrintHashAction, a later code "4" from a SendConfigAction turns it off,
                        // while the same code from a FetchAttachmentsAction would leave it on.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Enables FetchAttachmentsAction, OpenFileAction and SendConfigAction and
                        // disables twelve others. CloseMenuItem, PrintAction, OptionsAction and
                        // ReceiveConfigMenuItem keep their previous state because this branch does
                        // not name them.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Disables the same eighteen entries as code "5" from the other sources,
                        // SendConfigAction itself included, and leaves PrintHashAction as it was.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);

                        setMenuEnabled(Pdf417Action.class.getName(), false);

                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                    }
                }
                // Reached for a ReceiveConfigMenuItem source. This is the last block of the
                // listener, so returning from inside it skips no later check. Three of its codes
                // differ from the other blocks: "1" enables PrintAction, "3" enables
                // SignerRadioMenuItem, and "4" disables SendConfigMenuItem.
                if (evt.getSource() instanceof ReceiveConfigMenuItem) {
                    if (evt.getNewValue().equals("1")) {
                        // Enables seven entries (OpenFileAction, FetchAttachmentsAction,
                        // CloseMenuItem, PrintAction, SendConfigAction, OptionsAction and
                        // ReceiveConfigMenuItem) and disables the twelve others named, from
                        // ExtractXmlMenuItem to PrintHashAction.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Within each table, this is the only branch that enables all 19 names,
                        // SignerRadioMenuItem included. It does so in 20 calls,
                        // FetchAttachmentsAction being set twice.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), true);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        return;
                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Like code "4" from the other sources, except that SendConfigMenuItem is
                        // disabled here instead of enabled; PrintHashAction is disabled, as for a
                        // SendConfigAction source. An event with value "4" from this source
                        // therefore leaves SendAction on and SendConfigMenuItem off.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);
                        return;
                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Same result as code "2" from a SendConfigAction source: three entries
                        // on, twelve off, and CloseMenuItem, PrintAction, OptionsAction and
                        // ReceiveConfigMenuItem unchanged.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);
                        return;
                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Disables eighteen entries in 19 calls, FetchAttachmentsAction being
                        // named twice. PrintHashAction is again left alone, and the listener ends
                        // by reaching its end rather than by return.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                    }
                }
            }
        });
        // The item joins the menu only after its listener is in place.
        add(receiveItem);
        // getButton(true) supplies this item's toolbar component; the same scratch field is reused
        // for confirmItem later.
        button = receiveItem.getButton(true);
        // Keeps the toolbar button from taking keyboard focus away from the component in use when
        // it is clicked.
        button.setFocusable(false);
        toolBar.add(button);
        // receiveItem is enabled explicitly at start, so it is usable before any actionResult has
        // arrived; every code "5" branch names FetchAttachmentsAction for disabling.
        receiveItem.setEnabled(true);
        // retryItem is the ReceiveConfigMenuItem; it gets a listener carrying the same table as
        // the one on receiveItem.
        retryItem = new ReceiveConfigMenuItem(host);
        // This second listener repeats the first one branch for branch, so a change to one table
        // has to be made in all three for the items to react alike.
        retryItem.addPropertyChangeListener("actionResult", new PropertyChangeListener() {
            // Like the first listener, it expects a non-null String new value. It does nothing for
            // a source of none of the three types or for a code outside "1" to "5".
            public void propertyChange(final PropertyChangeEvent evt) {
                // FetchAttachmentsAction source block, matching the one in the first listener code
                // for code.
                if (evt.getSource() instanceof FetchAttachmentsAction) {
                    if (evt.getNewValue().equals("1")) {
                        // Code "1" shrinks the usable set to OpenFileAction,
                        // FetchAttachmentsAction, CloseMenuItem, SendConfigAction, OptionsAction
                        // and ReceiveConfigMenuItem. An entry such as SendAction, enabled by an
                        // earlier code "3", is turned off here.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);

                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Code "3" turns on 18 of the 19 names and sets SignerRadioMenuItem false,
                        // with FetchAttachmentsAction and CloseMenuItem each named twice.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Code "4" turns on SignButton, SignConfigurationAction, SendAction,
                        // SendConfigMenuItem and PrintAction. It turns off ExtractXmlMenuItem,
                        // ViewPdf417Action, SubFormatMenuItem, Pdf417Action, VerifyCrlMenuItem and
                        // ReloadAction. PrintHashAction is not named and keeps its state.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Among the names it sets, code "2" keeps only FetchAttachmentsAction and
                        // OpenFileAction on. The five names it leaves out keep their earlier
                        // state, so a CloseMenuItem enabled by a previous code "1" stays enabled.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Code "5" switches off every name but PrintHashAction, OpenFileAction
                        // included. Afterwards FetchAttachmentsAction, ReceiveConfigMenuItem and
                        // SendConfigAction, the classes of this section's three items, are all
                        // off.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                    }
                }
                // SendConfigAction source block, matching the first listener; it differs from the
                // FetchAttachmentsAction block only in codes "2" and "4".
                if (evt.getSource() instanceof SendConfigAction) {
                    if (evt.getNewValue().equals("1")) {
                        // Code "1" gives the same six-on, thirteen-off result as for a
                        // FetchAttachmentsAction source. CloseMenuItem, the one name set twice
                        // here, gets true both times.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);

                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Code "3" makes 22 calls, three of them repeats with true, and leaves 18
                        // names on and SignerRadioMenuItem off.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Code "4" switches PrintHashAction off at the end, which is where it
                        // differs from the FetchAttachmentsAction block's code "4".
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Code "2" also switches SendConfigAction on, which the
                        // FetchAttachmentsAction block's code "2" leaves unchanged.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Code "5" disables SendConfigAction along with seventeen other names.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);

                        setMenuEnabled(Pdf417Action.class.getName(), false);

                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                    }
                }
                // ReceiveConfigMenuItem source block, matching the first listener, with a return
                // after codes "3", "4" and "2". An event whose source is retryItem itself matches
                // here.
                if (evt.getSource() instanceof ReceiveConfigMenuItem) {
                    if (evt.getNewValue().equals("1")) {
                        // From this source, code "1" leaves PrintAction on, one entry more than
                        // code "1" from the other two sources, which set it false.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Code "3" enables all 19 names, SignerRadioMenuItem included, and then
                        // returns.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), true);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        return;
                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Code "4" sets both SendConfigMenuItem and PrintHashAction false while
                        // SendAction stays on.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);
                        return;
                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Code "2" turns FetchAttachmentsAction, OpenFileAction and
                        // SendConfigAction on and twelve names off, leaves four names untouched,
                        // and returns.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);
                        return;
                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Code "5" turns eighteen names off, naming FetchAttachmentsAction twice;
                        // no return follows because this is the last code tested.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                    }
                }
            }
        });
        // retryItem goes into the menu only; getButton is never called for it, so it has no
        // toolbar button.
        add(retryItem);
        // confirmItem is the SendConfigAction, created after the other two items are already in
        // the menu.
        confirmItem = new SendConfigAction(host);
        // Third copy of the same listener table, registered before confirmItem is added or
        // enabled.
        confirmItem.addPropertyChangeListener("actionResult", new PropertyChangeListener() {
            // Reacts as the other two listeners do: a value that is not one of the String codes,
            // or a source of none of the three types, leaves every entry unchanged.
            public void propertyChange(final PropertyChangeEvent evt) {
                // FetchAttachmentsAction source block; its five codes match those of the same
                // block in the listener on receiveItem.
                if (evt.getSource() instanceof FetchAttachmentsAction) {
                    if (evt.getNewValue().equals("1")) {
                        // Code "1" traced from the all-on state left by an earlier code "3" from a
                        // ReceiveConfigMenuItem: this branch turns off thirteen names,
                        // SignerRadioMenuItem and PrintHashAction among them, and keeps six on.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);

                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Code "3" sets ReloadAction and PrintHashAction last, both true, and
                        // SignerRadioMenuItem remains false.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Code "4" makes twenty calls over 18 names, PrintHashAction being the one
                        // left out, so its state carries over from earlier events.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Code "2" disables SendConfigMenuItem twice with the same value. It
                        // leaves CloseMenuItem, PrintAction, SendConfigAction, OptionsAction and
                        // ReceiveConfigMenuItem as they were.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Code "5" turns every named entry off, eighteen in all.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                    }
                }
                // SendConfigAction source block, checked after the FetchAttachmentsAction block.
                // This listener is on confirmItem, itself a SendConfigAction, so an event whose
                // source is confirmItem matches here.
                if (evt.getSource() instanceof SendConfigAction) {
                    if (evt.getNewValue().equals("1")) {
                        // Code "1" disables PrintAction first and PrintHashAction last, with the
                        // usual six entries enabled between them.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);

                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Code "3" turns 18 names on and SignerRadioMenuItem off, as in the other
                        // code "3" branches for this source type.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);

                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Code "4" ends by disabling PrintHashAction, as it does for this source
                        // in the other two listeners.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Code "2" keeps SendConfigAction among the three entries left on, so
                        // after a code "2" event from confirmItem that class stays enabled.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Code "5" disables SendConfigAction too, so after such an event from
                        // confirmItem its own class is off, along with seventeen other names.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);

                        setMenuEnabled(Pdf417Action.class.getName(), false);

                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                    }
                }
                // ReceiveConfigMenuItem source block, the last in this listener.
                if (evt.getSource() instanceof ReceiveConfigMenuItem) {
                    if (evt.getNewValue().equals("1")) {
                        // Code "1" turns seven names on, PrintAction among them, and twelve off.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);

                    }
                    else if (evt.getNewValue().equals("3")) {
                        // Code "3" turns all 19 names on, then returns.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), true);
                        setMenuEnabled(ViewPdf417Action.class.getName(), true);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), true);
                        setMenuEnabled(Pdf417Action.class.getName(), true);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), true);
                        setMenuEnabled(ReloadAction.class.getName(), true);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), true);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), true);
                        return;
                    }
                    else if (evt.getNewValue().equals("4")) {
                        // Code "4" turns SendConfigMenuItem and PrintHashAction off and SendAction
                        // and PrintAction on.
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), true);
                        setMenuEnabled(SignConfigurationAction.class.getName(), true);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), true);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(OptionsAction.class.getName(), true);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintHashAction.class.getName(), false);
                        return;
                    }
                    else if (evt.getNewValue().equals("2")) {
                        // Code "2" gives the same three-on, twelve-off result as code "2" from a
                        // SendConfigAction source.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(SendConfigAction.class.getName(), true);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(PrintHashAction.class.getName(), false);
                        return;
                    }
                    else if (evt.getNewValue().equals("5")) {
                        // Code "5" turns eighteen names off, naming FetchAttachmentsAction twice,
                        // and leaves PrintHashAction untouched.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(OpenFileAction.class.getName(), false);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);
                        setMenuEnabled(OptionsAction.class.getName(), false);
                        setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                    }
                }
            }
        });
        // confirmItem is added after retryItem, with its listener already registered.
        add(confirmItem);
        // Its toolbar button follows the receive button and reuses the scratch button field.
        button = confirmItem.getButton(true);
        button.setFocusable(false);
        toolBar.add(button);
        // Enabled explicitly, like receiveItem, so it is usable before any actionResult arrives.
        confirmItem.setEnabled(true);
        // The toolbar, holding the separator and the two buttons, is handed to the host once,
        // after everything has been added.
        h.setToolBar(toolBar);
    }
}
