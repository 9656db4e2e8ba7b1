/*
 * Builds an undecorated window that shows a title label above a green progress bar. The bar's
 * maximum comes from a LongTask created with the given count, and both the task and the bar start
 * at zero. Callers then push values through actualizarBarra and may replace the label text with
 * setLabel. getTask exposes the same task, so progress can also be tracked there.
 */
package com.valnomex.esigna.api.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressBar extends JFrame {

    private JProgressBar progressBar;

    private LongTask task;

    private JLabel labelProgress;

    private Font fuente;

    /**
     * Creates a new ProgressBar
     */
    public ProgressBar(int hasta, String title) {
        super(title);

        this.task = new LongTask(hasta);

        // Inicializamos la barra de progreso
        task.setCurrent(0);
        fuente = new Font("Verdana", Font.BOLD, 12);
        progressBar = new JProgressBar(0, task.getLengthOfTask());
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setBackground(Color.GREEN);
        progressBar.setForeground(Color.GREEN.darker());
        progressBar.paint(progressBar.getGraphics());

        // Etiqueta con el título
        labelProgress = new JLabel();
        labelProgress.setText(title);
        labelProgress.setFont(fuente);
        labelProgress.setVisible(true);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(labelProgress, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.SOUTH);
        panel.setBackground(Color.WHITE);

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(panel, BorderLayout.NORTH);
        // A 20-pixel empty border on every side keeps the content off the window edge, since
        // setUndecorated leaves the frame with no border.
        contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        setContentPane(contentPane);
        setUndecorated(true);
        getContentPane().setBackground(Color.WHITE);
    }

    public LongTask getTask() {
        return task;
    }

    public void actualizarBarra(int actual) {
        progressBar.setValue(actual);
        // Painting directly shows the new value without waiting for a queued repaint. The Graphics
        // is disposed only when one was obtained, because getGraphics returns null for a component
        // that is not displayable.
        Graphics g = progressBar.getGraphics();
        progressBar.paint(g);
        if (g != null)
            g.dispose();
    }

    public void setLabel(String texto) {
        labelProgress.setText(texto);
    }
}
