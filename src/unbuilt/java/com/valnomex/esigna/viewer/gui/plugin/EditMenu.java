/*
 * Builds the edit menu and a toolbar that mirrors it, in a fixed order. Back and forward come
 * first, only for frames with pop-up support, then parent folder, refresh, folders, cut, copy,
 * paste and delete. Each entry gets this menu as its parent before it is added.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaFrameWithPopUp;
import com.valnomex.esigna.api.gui.framework.eSignaMenu;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class EditMenu extends eSignaMenu {
	
	private eSignaMenuItem CutMenuItem;
	private eSignaMenuItem PasteMenuItem;
	private eSignaMenuItem CopyMenuItem;
	private eSignaMenuItem ParentFolderMenuItem;
	private eSignaMenuItem DeleteMenuItem;
	
	private eSignaMenuItem backMenuItem;
	private eSignaMenuItem forwardMenuItem;
	private eSignaMenuItem refreshMenuItem;
	private eSignaMenuItem foldersMenuItem;
	private eSignaFrame cnt;
	
	private ResourceBundle messages;
	
	JToolBar mainTool = new JToolBar();
	AbstractButton toolButton;
	
	@Override
	public void createMenu(eSignaFrame cnt){
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.cnt = cnt;
		setText(messages.getString("Writer.edit.edicion"));
		mainTool.addSeparator();
		// Back and forward each cast their partner, so both must be linked through setAntinomo
		// before either acts. The frame also receives both by index.
		if(cnt instanceof eSignaFrameWithPopUp){
			backMenuItem = new BackMenuItem(cnt, mainTool);
			backMenuItem.setParentMenu(this);
			add(backMenuItem);
			forwardMenuItem = new ForwardMenuItem(cnt, mainTool);
			forwardMenuItem.setParentMenu(this);
			add(forwardMenuItem);
			// The back and forward toolbars go in directly, not through getToolbarButton(true)
			// like the other entries.
			mainTool.add(((BackMenuItem)backMenuItem).getToolbarButton());
			mainTool.add(((ForwardMenuItem)forwardMenuItem).getToolbarButton());
			((BackMenuItem)backMenuItem).setAntinomo(forwardMenuItem);
			((ForwardMenuItem)forwardMenuItem).setAntinomo(backMenuItem);
			
			// 0 = back, 1 = forward
			((eSignaFrameWithPopUp)cnt).setAtras_Adelante(0,backMenuItem);
			((eSignaFrameWithPopUp)cnt).setAtras_Adelante(1,forwardMenuItem);
		}
		ParentFolderMenuItem = new ParentFolderMenuItem(cnt);
		ParentFolderMenuItem.setParentMenu(this);
		add(ParentFolderMenuItem);
		toolButton = ParentFolderMenuItem.getToolbarButton(true);
		// A non-focusable toolbar button does not take keyboard focus when clicked.
		toolButton.setFocusable(false);
		mainTool.add(toolButton);
		refreshMenuItem = new RefreshMenuItem(cnt);
		refreshMenuItem.setParentMenu(this);
		add(refreshMenuItem);
		foldersMenuItem = new FoldersMenuItem(cnt);
		foldersMenuItem.setParentMenu(this);
		add(foldersMenuItem);
		mainTool.add(refreshMenuItem.getToolbarButton(true));
		mainTool.add(foldersMenuItem.getToolbarButton(true));
		cnt.addToolbar(mainTool);
		// This separator follows the refresh and folders buttons and divides the navigation
		// entries from the clipboard ones.
		mainTool.addSeparator();
		
		
		// Cut, copy, paste and delete each follow one pattern: create with the frame, set this
		// menu as parent, add to the menu, then add a non-focusable toolbar button.
		CutMenuItem = new CutMenuItem(cnt);
		CutMenuItem.setParentMenu(this);
		add(CutMenuItem);
		toolButton = CutMenuItem.getToolbarButton(true);
		toolButton.setFocusable(false);
		mainTool.add(toolButton);
		cnt.addToolbar(mainTool);
		
		CopyMenuItem = new CopyMenuItem(cnt);
		CopyMenuItem.setParentMenu(this);
		add(CopyMenuItem);
		toolButton = CopyMenuItem.getToolbarButton(true);
		toolButton.setFocusable(false);
		mainTool.add(toolButton);
		cnt.addToolbar(mainTool);
		
		PasteMenuItem = new PasteMenuItem(cnt);
		PasteMenuItem.setParentMenu(this);
		add(PasteMenuItem);
		toolButton = PasteMenuItem.getToolbarButton(true);
		toolButton.setFocusable(false);
		mainTool.add(toolButton);
		cnt.addToolbar(mainTool);
		
		DeleteMenuItem= new DeleteMenuItem(cnt);
		DeleteMenuItem.setParentMenu(this);
		add(DeleteMenuItem);
		toolButton = DeleteMenuItem.getToolbarButton(true);
		toolButton.setFocusable(false);
		mainTool.add(toolButton);
		cnt.addToolbar(mainTool);
		
		
	}

}
