/*
 * Runs a license action on its own thread behind a small progress dialog, then closes the dialog
 * that started it. The constructor records the owner dialog and a mode, and run builds an
 * undecorated, indeterminate progress bar, shows it and dispatches on the mode to a static action
 * of LicenseRequestDialog. Modes 2 and 3 report success or failure in a message box, while mode 1
 * reports nothing. Any other mode runs no action and only disposes the owner.
 */
package com.valnomex.esigna.license.ui;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.image.ImageUtil;

import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public final class WaitDialogThread extends Thread implements Runnable
{

    /*
     * Atributos
     */
    private static ResourceBundle messages = MessageBundles.getBundle( "MessagesGUI" );

    // Modo-> 1=Activar licencia / 2,3=Enviar peticion
    private int mode;

    // Dialog
    private JDialog dialog = null;

    /**
     * Owner dialog, disposed once the action finishes whatever its outcome.
     */
    private JDialog parentDialog = null;

    /**
     * Constructor
     * 
     * @param dialog
     *            Dialog Pane.
     * @param modo
     *            Dialog representation mode.
     */
    public WaitDialogThread( JDialog dialog, int modo )
    {
        // The wait dialog is created modal and owned by the caller's dialog, and the caller's
        // dialog is kept separately as the parent.
        this.dialog = new JDialog( dialog, true );

        this.parentDialog = dialog;
        this.mode = modo;

    }

    public final void run()
    {
        // Dialog
        dialog.setUndecorated( true );

        // Dialog configuration
        dialog.setSize( 100, 30 );
        // The size is set first, so centering works from the final 100 by 30 pixel bounds.
        ImageUtil.centerOnScreen( dialog );
        JProgressBar jbWaiting = new JProgressBar();
        jbWaiting.setBorderPainted( true );
        jbWaiting.setString( messages.getString( "jbarthread.waiting" ) );
        jbWaiting.setStringPainted( true );
        jbWaiting.setIndeterminate( true );
        dialog.add( jbWaiting );
        dialog.setVisible( true );

        /*
         * Modo=1 => Activar Licencia Modo=2 => Enviar peticion Modo=3=>Enviar
         * Solicitud
         */

        if( mode == 1 )
        {
            // Success and failure are handled alike here: the wait dialog is hidden and the owner
            // disposed.
            boolean correcto = LicenseRequestDialog.activateLicense();

            if( correcto == true )
            {
                dialog.setVisible( false );
                parentDialog.dispose();

            }
            else
            {
                dialog.setVisible( false );

                parentDialog.dispose();

            }
        }
        else if( mode == 2 )
        {
            // In the failure branch below, the error message is shown without first hiding the
            // wait dialog, and then only the owner is disposed.
            boolean correcto = LicenseRequestDialog.sendRequest();

            if( correcto == true )
            {
                dialog.setVisible( false );
                JOptionPane.showMessageDialog( null, messages.getString( "jbarthread.dialog.ok.message" ),
                    messages.getString( "jbarthread.dialog.ok.title" ), JOptionPane.INFORMATION_MESSAGE );
                parentDialog.dispose();

            }
            else
            {
                // Mostrar mensaje de error
                JOptionPane.showMessageDialog( null, messages.getString( "jbarthread.dialog.error.message" ),
                    messages.getString( "jbarthread.dialog.error.title" ), JOptionPane.ERROR_MESSAGE );
                parentDialog.dispose();
            }
        }
        else if( mode == 3 )
        {
            // Same request call and handling as mode 2.
            boolean correcto = LicenseRequestDialog.sendRequest();
            if( correcto == true )
            {
                dialog.setVisible( false );
                JOptionPane
                    .showMessageDialog( null, messages.getString( "jbarthread.dialog.ok.message" ),
                        messages.getString( "jbarthread.dialog.ok.title" ), JOptionPane.INFORMATION_MESSAGE );
                parentDialog.dispose();
            }
            else
            {
                // Mostrar mensaje de error
                JOptionPane.showMessageDialog( null, messages.getString( "jbarthread.dialog.error.message" ),
                    messages.getString( "jbarthread.dialog.error.title" ), JOptionPane.ERROR_MESSAGE );
                parentDialog.dispose();
            }

        }
        // Runs after every branch, so an unknown mode still closes the owner, and an owner already
        // disposed above is disposed again.
        parentDialog.dispose();

    }
}
