/*
 * Shared look-and-feel constants for the Swing forms: a white window background, an 11-point plain
 * Verdana font, and a button style.
 */
package com.valnomex.esigna.desktop.gui.swing.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.border.LineBorder;

public class SICConstants
{
    // Contantes para Look&Feel

    // Color fondo ventana
    public static Color CSS_FRM1_COLOR_BG = new Color( 0xFF, 0xFF, 0xFF );
    public static Font CSS_FRM1_FONT_NORMAL = new Font( "Verdana", Font.PLAIN, 11 );

    // Bordes de los botones
    public static Color CSS_FRM1_COLOR_BUTBORDER = new Color( 0x3b, 0x59, 0x78 );
    /**
     * A one-pixel border with rounded corners; the insets give 5 pixels left and right and none
     * above or below.
     */
    public static LineBorder CSS_FRM1_BUT_BORDER = new LineBorder( SICConstants.CSS_FRM1_COLOR_BUTBORDER, 1, true );
    public static Insets CSS_FRM1_BUT_PADDING = new Insets( 0, 5, 0, 5 );

}
