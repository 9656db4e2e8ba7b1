package com.valnomex.esigna.desktop.gui.swing.common;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

/**
 * Comandos de ventana de dialogo para todos los tipos.
 * 
 *
 */
public class MessageDialogCommand extends ControllerCommand {

}
