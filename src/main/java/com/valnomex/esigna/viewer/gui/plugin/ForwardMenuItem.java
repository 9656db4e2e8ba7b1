/*
 * Keeps a stack of menu items in a drop-down popup, newest at index 0. forwardAction hands the top
 * item to the paired BackMenuItem and sends its value to the parent as a forward: key. The static
 * listado holds the top item's index, is -1 when the stack is empty, and is shared by every
 * instance. setAntinomo must link a BackMenuItem first, and added items must be
 * PopUpDropDownMenuItem.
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

public class ForwardMenuItem extends eSignaMenuItem {
    
    private static int listado = - 1;
    
    private eSignaMenuItem backwardButton;
    
    public static ResourceBundle messages =  null;
    
    private MyDropDownButton kddb;
    
    private JToolBar mainTool;
    
    public ForwardMenuItem() {
    }
    
    public ForwardMenuItem(eSignaFrame cnt, JToolBar mainTool) {
        super(cnt);
        this.mainTool = mainTool;
    }
    
    @Override
    protected void buildMenuAction() {
        messages =  LanguageFactory.getRsBundle("MessagesGUI");
        setToolbarButton(false, "Adelante",
                "/imagenes/Forward24.gif");
        setText("Adelante");
        setIcon("/imagenes/Forward16.gif");
        kddb = new MyDropDownButton("Adelante", "/imagenes/nextover.jpg");
        // The drop-down's button replaces js and is wired to the same action, so both the button
        // and the menu entry run forwardAction.
        js = kddb.getButton();
        js.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MenuItemActionPerformed(evt);
            }});
        
    }
    
    @Override
    protected void MenuItemActionPerformed(ActionEvent evt) {
        forwardAction();
    }
    
    public JToolBar getToolbarButton(){
		return kddb.getToolBar();
	}
    
    /**
     * Each new item gets the next index and is inserted at popup position 0. The first item added
     * to an empty stack gets index 0.
     */
    public void addItemListDropDown(JMenuItem item) {
        listado++;
        if (listado >= 0) {
            kddb.setEnabled(true);
            setEnabled(true);
            enableMyDropDownButton(true);
        }
        ((PopUpDropDownMenuItem) item).setControlButton(listado, this);
        ((MyDropDownButton)js).getPopupMenu().add(item, 0);
    }
    
    public void setAntinomo(eSignaMenuItem backward) {
        backwardButton = backward;
    }
    
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        enableMyDropDownButton(b);
    }
    
    private void enableMyDropDownButton(boolean enable) {
        // Enabling with an empty stack keeps the drop-down disabled. Disabling while two or more
        // items are held clears the whole stack.
        if ((enable == true) && (listado < 0)) {
            kddb.setEnabled(false);
        }else if ((enable == false)  && (listado > 0)){
        	clear();
        }else kddb.setEnabled(enable);
    }
    
    public void forwardAction() {
        if (listado < 0) {
            setEnabled(false);
            enableMyDropDownButton(false);
        } else {
            try {
                int count = ((MyDropDownButton) js).getPopupMenu().
                getComponentCount();
                if (count == 0) {
                    return;
                }
                JMenuItem jmenuitem = (JMenuItem) ((MyDropDownButton) js).
                getPopupMenu().getComponent(0);
                ((MyDropDownButton) js).getPopupMenu().remove(0);
                ((BackMenuItem) backwardButton).setActual(jmenuitem, false);
                // The value sent is whatever BackMenuItem reports as current after it receives the
                // popped item.
                PopUpDropDownMenuItem aux=(PopUpDropDownMenuItem)((BackMenuItem) backwardButton).getActual();
                esignaParent.getParam("forward:"+aux.getValue());
                // When the item at index 0 is popped, the controls are disabled and the decrement
                // leaves listado at -1.
                if (listado == 0) {
                    setEnabled(false);
                    enableMyDropDownButton(false);
                }
                listado--;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void clear() {
        // listado is reset before setEnabled(false), so the nested enableMyDropDownButton call
        // takes the plain-disable branch and does not call clear again.
        listado = -1;
        ((MyDropDownButton) js).getPopupMenu().removeAll();
        setEnabled(false);
        enableMyDropDownButton(false);
    }
    
    public void pasar(int pos) {
        // Example: with listado 4 and pos 1, posicion is 3. The loop moves two items to the back
        // list (listado becomes 2), then forwardAction pops the third and sends its forward key,
        // leaving listado at 1. With pos 0, the remaining items are cleared afterwards.
        int posicion = listado - pos;
        for (int i = 0; i < posicion-1; i++) {
            JMenuItem jmenuitem = (JMenuItem) ((MyDropDownButton) js).
            getPopupMenu().getComponent(0);
            ((MyDropDownButton) js).getPopupMenu().remove(0);
            ((BackMenuItem) backwardButton).setActual(jmenuitem, false);
            listado--;
        }
        forwardAction();
        if (pos == 0)
            clear();
    }
    
    public JToolBar getMainTool() {
        return mainTool;
    }
    
}
