/*
 * Keeps a back history for a drop-down toolbar button. Earlier entries sit in the button's popup
 * menu with the newest at index 0, and the static counter listado holds the newest index, or -1
 * when the history is empty. Going back pops the newest entry and pushes the current entry into
 * the ForwardMenuItem set by setAntinomo. It then makes the popped entry current and sends "back:"
 * plus its value to the frame's getParam. setActual records a new current entry and pushes the old
 * one when the text changes.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.writer.gui.plugin.MyDropDownButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class BackMenuItem extends eSignaMenuItem{

	private JMenuItem actual;
	private eSignaMenuItem forwardButton;
	/**
	 * Static, so every instance shares one count even though each has its own popup.
	 */
	private static int listado = -1;

	public static ResourceBundle messages = null;
	private MyDropDownButton kddb;
	
	private JToolBar mainTool;

	
	public BackMenuItem(){
		super();
	}
	
	public BackMenuItem(eSignaFrame cnt,JToolBar mainTool) {
		super(cnt);
		this.mainTool = mainTool;
	}
	
	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.setToolbarButton(false,"Atras", "/imagenes/Back24.gif");
		this.setIcon("/imagenes/Back16.gif");
		kddb = new MyDropDownButton("Atras", "/imagenes/backover.jpg");
		this.setText("Atras");
		js = kddb.getButton();
	    js.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				MenuItemActionPerformed(evt);
			}
	    });
	}

	protected void MenuItemActionPerformed(ActionEvent evt) {
		backAction();
	}

	public JToolBar getToolbarButton() {
		return kddb.getToolBar();
	}
	
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		enableMyDropDownButton(enabled);
	}
	
	public void enableMyDropDownButton(boolean enable){
		// Enabling while the history is empty still leaves the drop-down disabled.
		if(enable && listado < 0){
			kddb.setEnabled(false);
		}
		else{
			kddb.setEnabled(enable);
		}
	}
	public void addItemListDropDown(JMenuItem item){
		listado++;
		if(listado >= 0){
			kddb.setEnabled(true);
		}
		((PopUpDropDownMenuItem)item).setControlButton(listado, this);
		((MyDropDownButton)js).getPopupMenu().add(item,0);
		((MyDropDownButton)js).getPopupMenu().repaint();
		// The list is capped: a 26th entry lifts listado to 25, the oldest item at index 25 is
		// removed, and listado drops back to 24, leaving 25 items.
		if(listado == 25){
			((MyDropDownButton)js).getPopupMenu().remove(25);
			listado--;
		}
		
	}
	
	public void setAntinomo(eSignaMenuItem forward){
		forwardButton = forward;
	}
	
	public void backAction() {
		if(listado < 0){
			setEnabled(false);
			enableMyDropDownButton(false);
		}
		else{
			try{
				int a =((MyDropDownButton)js).getPopupMenu().getComponentCount();
				if (a != 0) {
					js.setEnabled(true);
					JMenuItem jmenuitem = (JMenuItem)((MyDropDownButton)js).getPopupMenu().getComponent(0);
					((MyDropDownButton)js).getPopupMenu().remove(0);
					((ForwardMenuItem)forwardButton).addItemListDropDown(actual);
					actual = jmenuitem;
					esignaParent.getParam("back:"+((PopUpDropDownMenuItem)actual).getValue());
					// This is checked before the decrement, so popping the last entry disables the
					// button and leaves listado at -1.
					if (listado == 0) {
						setEnabled(false);
						enableMyDropDownButton(false);
					}
					listado--;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void setActual(JMenuItem actual, boolean clear) {
		if(this.actual != null){
			// Expects a non-null new item; the same text, ignoring case, leaves the history
			// unchanged and only replaces the current item.
			if(!actual.getText().equalsIgnoreCase(this.actual.getText())){
				addItemListDropDown(this.actual);
				if(clear){ ((ForwardMenuItem)forwardButton).clear(); }
			}
		}
		this.actual = actual;
	}

	public JMenuItem getActual() {
		return actual;
	}

	public void pasar(int pos) {
		// With listado 4 and pos 2, posicion is 2: the loop moves one entry to the forward list,
		// backAction moves another, and listado ends at 2.
		int posicion = listado-pos;
		((ForwardMenuItem)forwardButton).addItemListDropDown(actual);
		for (int i=0;i<posicion-1 ;i++ ){
			JMenuItem jmenuitem = (JMenuItem)((MyDropDownButton)js).getPopupMenu().getComponent(0);
			((MyDropDownButton)js).getPopupMenu().remove(0);
			((ForwardMenuItem)forwardButton).addItemListDropDown(jmenuitem);
			actual = jmenuitem;
			listado--;
		}
		backAction();
		// A pos of 0 also empties the whole back list after stepping back.
		if(pos == 0){
			clear();
		}
	}

	public void clear() {
		listado = -1;
		((MyDropDownButton)js).getPopupMenu().removeAll();
		setEnabled(false);
	}

	public JToolBar getMainTool() {
		return mainTool;
	}
	
}
