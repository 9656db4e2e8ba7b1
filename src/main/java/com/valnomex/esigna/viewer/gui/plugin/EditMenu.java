/*
 * Builds an edit menu section and a toolbar when the section is attached to a plugin host. Each
 * action item is added to the menu and, through getButton or init, contributes a button to one
 * shared JToolBar. When the host is an ExtendedPluginHost, two linked history items come first.
 * The toolbar is handed to the host several times as it fills.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.ExtendedPluginHost;
import com.valnomex.esigna.api.gui.plugin.MenuSection;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

public class EditMenu extends MenuSection {
    private ActionMenuItem copyItem;
    private ActionMenuItem selectAllItem;
    private ActionMenuItem findItem;
    private ActionMenuItem cutItem;
    private ActionMenuItem replaceItem;
    private ActionMenuItem undoItem;
    private ActionMenuItem redoItem;
    private ActionMenuItem pasteItem;
    private ActionMenuItem clearItem;

    private PluginHost host;
    private ResourceBundle messages;
    /**
     * One toolbar per instance; attach fills it and passes it to the host after each group of
     * buttons.
     */
    private JToolBar toolBar = new JToolBar();
    private AbstractButton button;

    @Override
    public final void attach(final PluginHost h) {
        messages = MessageBundles.getBundle("MessagesGUI");
        host = h;
        setText(messages.getString("Writer.edit.edicion"));

        toolBar.addSeparator();
        // The two history items exist only for an ExtendedPluginHost; with any other host,
        // undoItem and redoItem stay null.
        if (h instanceof ExtendedPluginHost) {

            undoItem = new BackMenuItem(h, toolBar);
            add(undoItem);
            redoItem = new ForwardHistoryAction(h, toolBar);
            add(redoItem);
            // The casts hold because these fields were just given these types. init() returns the
            // components that go on the toolbar, and the two items are then pointed at each other.
            toolBar.add(((BackMenuItem) undoItem).init());
            toolBar.add(((ForwardHistoryAction) redoItem).init());
            ((BackMenuItem) undoItem).setBackMenu(redoItem);
            ((ForwardHistoryAction) redoItem).setOwner(undoItem);
        }
        cutItem = new UploadAction(h);
        add(cutItem);
        button = cutItem.getButton(true);
        // A non-focusable toolbar button does not take keyboard focus when clicked.
        button.setFocusable(false);
        toolBar.add(button);

        pasteItem = new RefreshAction(h);
        add(pasteItem);

        clearItem = new ViewFoldersAction(h);
        add(clearItem);

        toolBar.add(pasteItem.getButton(true));
        toolBar.add(clearItem.getButton(true));
        h.setToolBar(toolBar);

        toolBar.addSeparator();
        copyItem = new CutMenuItem(host);
        add(copyItem);
        button = copyItem.getButton(true);
        button.setFocusable(false);
        toolBar.add(button);
        h.setToolBar(toolBar);
        findItem = new CopyMenuItem(host);
        add(findItem);
        button = findItem.getButton(true);
        button.setFocusable(false);
        toolBar.add(button);
        h.setToolBar(toolBar);
        selectAllItem = new PasteAction(host);
        add(selectAllItem);
        button = selectAllItem.getButton(true);
        button.setFocusable(false);
        toolBar.add(button);
        h.setToolBar(toolBar);

        replaceItem = new DeleteMenuItem(host);
        add(replaceItem);
        button = replaceItem.getButton(true);
        button.setFocusable(false);
        toolBar.add(button);
        h.setToolBar(toolBar);

    }
}
