package com.valnomex.esigna.api.gui.components;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

//Ventana que muestra una barra de progreso
public class ProgressBar extends JFrame {
    private JProgressBar progressBar;
    private LongTask task;
    private JButton cancelar;
    private Thread hilo = null;


    public ProgressBar(int numFiles) {
        this(numFiles, "Procesando ...");
    }

    //Crea la ventana con la barra y el botón Cancelar
    public ProgressBar(int numFiles, String titulo) {
        super(titulo);
        //Crea la tarea
        task = new LongTask(numFiles);
        //Define el inicio del valor actual
        task.setCurrent(0);
        // The bar's range is 0..numFiles, so its value is a file count. For example, 3 of 12 shows
        // 25%.
        progressBar = new JProgressBar(0, task.getLengthOfTask());
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.paint(progressBar.getGraphics());

        //Determina el componente (panel visual),
        //donde se añadirá la barra
        //y se añade
        JPanel panel = new JPanel();
        panel.add(progressBar);
        cancelar = new JButton("Cancelar");
        cancelar.setSize(50, 20);
        cancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CancelarActionPerformed(e);
            }
        });

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(panel, BorderLayout.NORTH);
        contentPane.add(cancelar, BorderLayout.SOUTH);
        contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        setContentPane(contentPane);
    }

    public LongTask getTask() {
        return task;
    }

    public void setHilo(Thread h) {
        hilo = h;
    }

    //Actualiza la barra con el valor actual de la tarea
    public void actualizarBarra(int valor) {
        // The bar shows task.getCurrent(), not valor. Callers must update the task with setCurrent
        // first.
        progressBar.setValue(task.getCurrent());
        // Painting directly redraws now instead of queueing a repaint, so progress shows even
        // while the event thread is busy.
        Graphics g = progressBar.getGraphics();
        progressBar.paint(g);
        if (g != null)
            g.dispose();
    }

    public JButton getCancelar() {
        return cancelar;
    }

    private void CancelarActionPerformed(ActionEvent e) {
        // setHilo must have been called first. Cancelling only interrupts that thread, and the
        // work stops only if it checks its interrupt status.
        hilo.interrupt();
    }
}
