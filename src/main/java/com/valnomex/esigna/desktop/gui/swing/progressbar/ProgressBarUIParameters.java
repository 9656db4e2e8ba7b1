package com.valnomex.esigna.desktop.gui.swing.progressbar;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;

/**
 * Parametros de configuración de la barra de progreso
 * 
 * 
 */
public class ProgressBarUIParameters extends UIParameters {

    // número total de ficheros firmados en el proceso
    private int numFiles;
    // true añade title label, false en otro caso
    private boolean addTitleLabel;
    private String labelTitle;
    private boolean showCancelButton;

    private String labelTitleIcon;

    /**
     * Built from the controller's base parameters. The fields here start as 0, false and null
     * until set.
     */
    public ProgressBarUIParameters(UIParameters uiParams) {
	super(uiParams);
    }

    /**
     * Obtiene el número total de ficheros firmados en el proceso
     * 
     * @return número de ficheros
     */
    public int getNumFiles() {
	return numFiles;
    }

    /**
     * Establece el número total de ficheros firmados en el proceso
     * 
     * @param numFiles
     *            número de ficheros
     */
    public void setNumFiles(int numFiles) {
	// 0 is accepted. ProgressBarDialog then uses a maximum of 1 so the bar still has a range.
	this.numFiles = numFiles;
    }

    public boolean isAddTitleLabel() {
	return addTitleLabel;
    }

    public void setAddTitleLabel(boolean addTitleLabel) {
	this.addTitleLabel = addTitleLabel;
    }

    public String getLabelTitle() {
	return labelTitle;
    }

    public void setLabelTitle(String labelTitle) {
	this.labelTitle = labelTitle;
    }

    public boolean isShowCancelButton() {
	return showCancelButton;
    }

    public void setShowCancelButton(boolean showCancelButton) {
	this.showCancelButton = showCancelButton;
    }

    /**
     * Nombre del fichero del icono a usar en el label title
     * 
     * @param labelTitleIcon
     *            nombre de fichero
     */
    @Override
    public void setLabelTitleIcon(String labelTitleIcon) {
	// Overrides the inherited accessor and keeps the name in this class's own field.
	// ProgressBarView reads it through getLabelTitleIcon, and an icon URL, when present, wins over
	// it.
	this.labelTitleIcon = labelTitleIcon;
    }

    /**
     * Obtiene el nombre del fichero del icono a usar en el label title
     * 
     * @return nombre de fichero
     */
    @Override
    public String getLabelTitleIcon() {
	return labelTitleIcon;
    }

}
