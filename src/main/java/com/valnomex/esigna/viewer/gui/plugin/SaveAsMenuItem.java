/*
 * Lets the user pick a path in a file chooser and remembers it in the shared static esigFile. A
 * click on the menu item opens the chooser, filtered to defExt and starting from the last
 * remembered path. The chooser's own action listener then copies the approved selection's absolute
 * path into esigFile. Nothing here writes a file. The no-arg constructor leaves esignaParent
 * unset, so that form fails when clicked.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ExtensionFileFilter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * El item que captura la accion de salvar un .esig como otro
 */
public class SaveAsMenuItem extends eSignaMenuItem {
	/**
	 * Passed to showFileChooser as the filter extension; an empty or null value means no filter is
	 * installed.
	 */
	private String defExt = ".esig";

	/**
	 * The frame given to this instance's eSignaFrame constructor; the no-arg constructor leaves
	 * it unset, and showFileChooser needs it.
	 */
	public eSignaFrame esignaParent;

	/**
	 * Static, so every instance shares the last chosen path; the empty string means nothing has
	 * been chosen yet.
	 */
	public static String esigFile = "";

	// language
	private ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	/**
	 * Kept in a field because FolderActionPerformed reads the selection from it after the dialog
	 * reports back.
	 */
	private JFileChooser shpFileChooser;

	public SaveAsMenuItem() {
		setText(messages.getString("saveAs"));
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SaveAsMenuItemActionPerformed(evt);
			}
		});
	}

	public SaveAsMenuItem(eSignaFrame cnt) {
		this();
		esignaParent = cnt;	
	}

	private void SaveAsMenuItemActionPerformed(ActionEvent evt) {
		// The comparison ignores case, so any spelling of "cancelselection" skips the dialog.
		if (!evt.getActionCommand().equalsIgnoreCase("cancelselection")) {
			showFileChooser(defExt);
		}
	}

	private void showFileChooser(String defExt) {
		JPanel pn = esignaParent.getMainPanel();

		shpFileChooser = new JFileChooser();
		shpFileChooser.setDialogTitle(messages.getString("saveAs"));
		shpFileChooser.setApproveButtonText(messages.getString("saveAs"));

		if (!esigFile.equals("")) {
			File f = new File(esigFile);
			// JFileChooser opens at the parent when given a file, so "/docs/a.esig" opens in
			// "/docs".
			shpFileChooser.setCurrentDirectory(f); // current directory
		}

		if ((defExt != null) && (!defExt.equals(""))) {
			shpFileChooser.setFileFilter(new ExtensionFileFilter(defExt));
		}

		shpFileChooser.setMinimumSize(new Dimension(300, 200));

		shpFileChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				FolderActionPerformed(evt);
			}
		});

		// The dialog is modal and its return value is ignored; the result arrives only through the
		// listener added above.
		shpFileChooser.showOpenDialog(pn);
	}

	private void FolderActionPerformed(ActionEvent evt) {
		try {
			// JFileChooser fires "ApproveSelection" on approval; any other command, such as
			// cancel, leaves esigFile unchanged.
			if (!evt.getActionCommand().equals("ApproveSelection")) {
				// get in here if another button is pressed
				throw new ESignaApplicationException("");
			}
			esigFile = shpFileChooser.getSelectedFile().getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();			
		}	
	}
}
