/*
 * Shows a fixed borderless window telling the user the licence is used up, with a blue title bar,
 * an image and a message line. The constructor places every component at absolute positions and
 * packs the frame. main creates and shows the window on the Swing event thread.
 */
package com.valnomex.esigna.lcg;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Splash extends JFrame {

    private JLabel iconLabel;
    private JLabel titleLabel;
    private JLabel messageLabel;
    private JPanel mainPanel;
    private JPanel headerPanel;
    
    public Splash() {
        mainPanel = new JPanel();
        headerPanel = new JPanel();
        titleLabel = new JLabel();
        iconLabel = new JLabel();
        messageLabel = new JLabel();

        // Closing this window ends the whole JVM, not just the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);
        setUndecorated(true);
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setBackground(new java.awt.Color(255, 255, 255));
        mainPanel.setBorder(new javax.swing.border.EtchedBorder(new java.awt.Color(204, 204, 204), new java.awt.Color(58, 90, 123)));
        headerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        headerPanel.setBackground(new java.awt.Color(58, 90, 123));
        headerPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 255), 1, true));
        headerPanel.setPreferredSize(new java.awt.Dimension(45, 45));
        // Style 3 combines Font.BOLD (1) and Font.ITALIC (2), so the title is bold italic.
        titleLabel.setFont(new java.awt.Font("Verdana", 3, 18));
        titleLabel.setForeground(new java.awt.Color(255, 255, 255));
        titleLabel.setText("eSigna Client Service");
        headerPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 270, 30));

        mainPanel.add(headerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 280, 50));

        iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The image is loaded from the classpath. If the resource is missing, getResource returns
        // null and the ImageIcon constructor fails.
        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagenes/puntoValnomex.gif"))); // NOI18N
        mainPanel.add(iconLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 50, 200, 40));

        messageLabel.setFont(new java.awt.Font("Verdana", 3, 14));
        messageLabel.setText("Licencia Agotada....");
        mainPanel.add(messageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, 270, 30));

        getContentPane().add(mainPanel, java.awt.BorderLayout.NORTH);

        // pack sizes the frame to fit the absolutely placed panels.
        pack();
    }


    public static void main(String args[]) {
        // Swing components should be created and shown on the event dispatch thread, so
        // construction is queued there instead of running on the main thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new Splash().setVisible(true);
            }
        });
    }
}
