/*
 * Builds a configuration dialog with a toolbar strip on top, a card-layout panel in the centre,
 * and right-aligned save, cancel and help buttons at the bottom. The constructor creates, sizes
 * and places these components and then packs the window. main opens the dialog on the event thread
 * so it can run by itself.
 */
package com.valnomex.esigna.api.gui.components.panel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class eSignaConfigPane extends JDialog {
    private JButton cancelButton;
    private JButton helpButton;
    private JButton saveButton;
    private JPanel buttonPanel;
    private JPanel cardPanel;
    private JPanel topPanel;
    private JToolBar toolBar;
    
    public eSignaConfigPane(Frame parent, boolean isModal) {
        // The dialog is always modal and is owned by the given frame.
        super(parent, true);
        topPanel = new JPanel();
        toolBar = new JToolBar();
        cardPanel = new JPanel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();

        // The value 2 is WindowConstants.DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(2);
        // The strip has a fixed height of 50 pixels; its width follows the layout.
        topPanel.setMinimumSize(new Dimension(12, 50));
        topPanel.setPreferredSize(new Dimension(12, 50));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        topPanel.add(toolBar);

        getContentPane().add(topPanel, "North");

        cardPanel.setMinimumSize(new Dimension(50, 50));
        cardPanel.setPreferredSize(new Dimension(50, 50));
        // CardLayout shows only one child of cardPanel at a time.
        cardPanel.setLayout(new CardLayout());

        getContentPane().add(cardPanel, "Center");

        // The value 2 is FlowLayout.RIGHT, so the buttons line up at the right edge.
        buttonPanel.setLayout(new FlowLayout(2));

        saveButton.setText("Guardar");
        saveButton.setMaximumSize(new Dimension(75, 23));
        saveButton.setMinimumSize(new Dimension(75, 23));
        saveButton.setPreferredSize(new Dimension(75, 23));
        buttonPanel.add(saveButton);

        // The cancel button gets no fixed size, so its width follows its text, unlike the 75x23
        // save and help buttons.
        cancelButton.setText("Cancelar");
        buttonPanel.add(cancelButton);

        helpButton.setText("Ayuda");
        helpButton.setMaximumSize(new Dimension(75, 23));
        helpButton.setMinimumSize(new Dimension(75, 23));
        helpButton.setPreferredSize(new Dimension(75, 23));
        buttonPanel.add(helpButton);

        // "Last" is BorderLayout.PAGE_END, the bottom edge.
        getContentPane().add(buttonPanel, "Last");

        pack();
        
       CardLayout layoutCards = (CardLayout)cardPanel.getLayout();
       
       JLayeredPane capa = new JLayeredPane();
       
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // invokeLater builds and shows the dialog on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run()

            {
                eSignaConfigPane dialog = new eSignaConfigPane(new JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window ends the JVM with status 1.
                        System.exit(1);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
