/*
 * Shows an undecorated modal dialog with an image, a message label and a progress bar while a
 * document is being opened. The one-argument constructor builds a plain layout. The two-argument
 * one ties the dialog to a ProcessCache.ProcessThread and adds a cancel panel that starts
 * invisible; that thread reveals it through changeSplash once its wait passes ten seconds.
 * Progress and visibility updates are posted to the Swing event thread with invokeLater, so the
 * worker thread that polls the file can call them without blocking on the modal dialog.
 */
package com.valnomex.esigna.docsecure.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SplashScreen extends JDialog {

    BorderLayout borderLayout1 = new BorderLayout();

    JLabel imageLabel = new JLabel();

    JPanel southPanel = new JPanel();

    JPanel cancelPanel = new JPanel();

    JPanel loadPanel = new JPanel();

    JLabel msgLabel = new JLabel();

    JLabel msgLabel2 = new JLabel();

    JLabel msgCancel = new JLabel();

    JButton butCancel = new JButton("Cancelar");

    FlowLayout southPanelFlowLayout = new FlowLayout();

    JProgressBar progressBar = new JProgressBar();

    ImageIcon imageIcon;

    /**
     * Thread whose makeContinue runs when Cancelar is pressed. Only the two-argument constructor
     * sets it, and only that constructor builds the panel that holds the button.
     */
    ProcessCache.ProcessThread pt;

    /**
     * Constructor
     * 
     * @param imageIcon
     */
    public SplashScreen(ImageIcon imageIcon) {
        setUndecorated(true);
        this.imageIcon = imageIcon;

        try {
            jbInit();
        } catch (Exception e) {
        }

        // Modal is set after the layout is packed; setVisible(true) on a modal dialog blocks its
        // caller until the dialog is hidden, so worker code shows it through setScreenVisible
        // instead.
        setModal(true);

    }

    public SplashScreen(ImageIcon imageIcon, ProcessCache.ProcessThread p) {
        setUndecorated(true);
        this.imageIcon = imageIcon;
        pt = p;

        try {
            jbInitCancel();
        } catch (Exception e) {
        }

        setModal(true);

    }

    /**
     * Change the splash of the screen into a message for let the user cancel the operation
     */
    public void changeSplash() {
        // The cancel labels start black on the black cancelPanel, so they cannot be seen until
        // this turns them white, and the button starts hidden. ProcessThread calls this each time
        // more than ten seconds have passed since its last timer reset.
        msgCancel.setForeground(Color.WHITE);
        msgLabel2.setForeground(Color.WHITE);
        butCancel.setVisible(true);
        loadPanel.repaint();
    }

    /**
     * Create the main panel
     * 
     * @throws Exception
     */
    protected void createMainPanel() throws Exception {
        // Creamos el borderlayout
        loadPanel.setLayout(new BorderLayout());
        loadPanel.setBackground(Color.BLACK);

        // At first only southPanel (the message and the bar) can be seen; cancelPanel below it
        // holds the notice and button that changeSplash reveals.
        loadPanel.add(southPanel, BorderLayout.WEST);
        loadPanel.add(cancelPanel, BorderLayout.SOUTH);

        butCancel.setPreferredSize(new Dimension(75, 15));

        southPanel.setLayout(southPanelFlowLayout);
        southPanel.setBackground(Color.BLACK);
        msgLabel.setForeground(Color.WHITE);
        southPanel.add(msgLabel);
        southPanel.add(progressBar);
        Dimension prefSize = progressBar.getPreferredSize();
        prefSize.width = 300;
        progressBar.setPreferredSize(prefSize);

        // Creamos el panel cancel
        msgCancel.setForeground(Color.BLACK);
        String labelText ="     El sistema tiene el documento en uso y no se puede abrir. ";
        msgCancel.setText(labelText);
        Font font=new Font("Arial", Font.BOLD, 10);
        msgCancel.setFont(font);

        msgLabel2.setForeground(Color.BLACK);
        String labelText2="     Espere hasta que el sistema deje libre el fichero o cancele la operaci\u00f3n ";
        msgLabel2.setText(labelText2);
        msgLabel2.setFont(font);

        JLabel auxLabel = new JLabel();
        auxLabel.setText("  ");

        cancelPanel.setBackground(Color.BLACK);
        cancelPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = 0;
        cancelPanel.add(msgCancel, c);

        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = 1;
        cancelPanel.add(msgLabel2, c);

        // The button sits in column 1 of the second row, beside msgLabel2, while msgCancel stays
        // alone in the first row.
        c.weightx = 1.0;
        c.gridx = 1;
        c.gridy = 1;

        cancelPanel.add(butCancel, c);

        // Cancelling calls makeContinue. That stops the polling loop, marks the open as cancelled
        // so no process is started, hides this dialog and re-enables the open button. Its
        // exceptions are dropped here.
        butCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    pt.makeContinue();
                } catch (Exception e1) {
                }

            }
        });

        butCancel.setBackground(Color.BLACK);

        butCancel.setVisible(false);

    }

    /**
     * Initialize the components of the panel
     * 
     * @throws Exception
     */
    void jbInit() throws Exception {
        imageLabel.setIcon(imageIcon);
        this.getContentPane().setLayout(borderLayout1);

        Font font=new Font("Arial", Font.BOLD, 10);
        msgLabel.setFont(font);

        this.getContentPane().add(imageLabel, BorderLayout.CENTER);
        this.getContentPane().add(southPanel, BorderLayout.SOUTH);
        southPanel.setLayout(southPanelFlowLayout);
        southPanel.setBackground(Color.BLACK);
        Dimension prefSize = progressBar.getPreferredSize();
        // The plain splash uses a 150-pixel bar, half the width of the 300-pixel bar in the cancel
        // layout.
        prefSize.width = 150;
        progressBar.setPreferredSize(prefSize);
        msgLabel.setForeground(Color.WHITE);
        // Explicit indices keep the message to the left of the bar in the flow layout.
        southPanel.add(msgLabel, 0);
        southPanel.add(progressBar, 1);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Initialize the components of the panel
     * 
     * @throws Exception
     */
    void jbInitCancel() throws Exception {
        imageLabel.setIcon(imageIcon);
        
        Font font=new Font("Arial", Font.BOLD, 11);
        msgLabel.setFont(font);

        this.getContentPane().setLayout(borderLayout1);
        // A maximum of 10 matches the whole seconds that ProcessThread passes to setProgress. The
        // bar fills at 10 seconds; at 11, changeSplash runs and the timer restarts, so the bar
        // drops back to 0.
        setProgressMax(10);
        this.getContentPane().add(imageLabel, BorderLayout.CENTER);
        this.getContentPane().add(loadPanel, BorderLayout.SOUTH);
        // createMainPanel runs before pack, so the dialog is sized for both the loading panel and
        // the cancel panel.
        createMainPanel();
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Does nothing.
     * 
     * @param UpMessage
     * @param col
     */
    public void setUpMessage(String UpMessage, Color col) {

    }
    
    /**
     * Method that sets the main message of the splash screen.
     * 
     * @param mainMessage
     */
    public void setMainMessage(String mainMessage) {
        msgLabel.setText(mainMessage);
    }
    
    /**
     * Method that sets the max value of the progress bar.
     * 
     * @param maxProgress
     */
    public void setProgressMax(int maxProgress) {
        progressBar.setMaximum(maxProgress);
    }

    /**
     * Method that sets the value of the progress bar.
     * 
     * @param progress
     */
    public void setProgress(int progress) {
        final int theProgress = progress;
        // The update is posted to the event thread, so a worker such as ProcessThread's polling
        // loop can report progress without touching Swing components directly.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(theProgress);
            }
        });
    }

    /**
     * Method that sets the value and message visible if the progress bar
     * 
     * @param message
     * @param progress
     */
    public void setProgress(String message, int progress) {
        final int theProgress = progress;
        final String theMessage = message;
        setProgress(progress);
        // The value and the text are applied in the same event-thread task, so the bar shows them
        // together.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(theProgress);
                setMessage(theMessage);
            }
        });
    }

    /**
     * Method for show the screen or not
     * 
     * @param b
     */
    public void setScreenVisible(boolean b) {
        final boolean boo = b;
        // setVisible(true) on this modal dialog blocks until the dialog is hidden. Running it on
        // the event thread leaves the calling thread free to keep polling and to hide the dialog
        // later.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(boo);
            }
        });
    }

    /**
     * Method that sets the message of the progress bar
     * 
     * @param message
     */
    private void setMessage(String message) {
        // Null clears the text and turns off string painting, so the bar shows no label. Any other
        // value, even an empty string, is painted.
        if (message == null) {
            message = "";
            progressBar.setStringPainted(false);
        } else {
            progressBar.setStringPainted(true);
        }
        progressBar.setString(message);
    }

}
