package com.valnomex.esigna.api.gui.components;

import javax.swing.Icon;
import javax.swing.ImageIcon;

//Item seleccionable con texto e icono.
public class CheckableItem {
    private String text;
    private boolean isSelected;
    /**
     * Not set by the constructor, so a new item starts disabled until setEnabled(true) is called.
     */
    private boolean isEnabled;
    private Icon icon;


    //Inicializacion del componente.
    //Recibe texto al que le aplica isSelected = false
    //que inicia como no seleccionado
    public CheckableItem(String text) {
        this.text = text;
        isSelected = false;
    }

    //Recibe elemento seleccionado
    public void setSelected(boolean b) {
        isSelected = b;
    }

    //Devuelve cierto si seleccionado, no en otro caso
    public boolean isSelected() {
        return isSelected;
    }

    //Recibe cierto o falso
    //para si activado, desactivado
    public void setEnabled(boolean b) {
        isEnabled = b;
    }

    //Devuelve cierto si activado, no en otro caso
    public boolean isEnabled() {
        return isEnabled;
    }

    //Devuelve el texto del item
    public String toString() {
        // Anything that displays the item through toString shows this text.
        return text;
    }


    //Recibe icono al que lo asigna
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    //Recibe pathIcon a icono en ruta
    public void setIcon(String pathIcon) {
        // The class loader resolves the path relative to this class's package unless it starts
        // with "/".
        icon = new ImageIcon(getClass().getResource(pathIcon));
    }

    //Devuelve el icono
    public Icon getIcon() {
        return icon;
    }
}
