package com.valnomex.esigna.api.gui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Undecorated dialog with an optional title label and a progress bar. The bar ranges from 0 to
 * numFiles.
 */
public class ProgressBarDialog extends JDialog
{

    private JProgressBar progressBar;
    private JLabel labelProgress;
    private LongTask task;
    private JButton cancelar;
    private Thread hilo = null;
    private Font fuente;
    ActionEvent act_evt_aux = null;
    private boolean showCancelButton = false;
    private boolean addTitleLabel = true;
    private Color backGroundColor = Color.WHITE;

    /**
     * 
     * @param numFiles numero de elementos que procesara el dialogo
     * @param parent 
     */
    public ProgressBarDialog(int numFiles, Window parent)
    {
        this(numFiles, "Procesando ...", parent);
    }

    /**
     * 
     * @param numFiles numero de elementos que procesara el dialogo
     * @param title el titulo del dialogo
     * @param parent
     */
    public ProgressBarDialog(int numFiles, String title, Window parent)
    {
        // The title is used both as the window title and as the text of the label below.
        super(parent, title);


        //Initialize progress property.
        task = new LongTask(numFiles);


        task.setCurrent(0);
        fuente = new Font("Verdana", Font.BOLD, 12);
        // The bar's maximum equals numFiles. updateProgressBar scales its steps to that maximum, so
        // the bar fills on the last step whatever numFiles is.
        progressBar = new JProgressBar(0, task.getLengthOfTask());
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        //simple green is 00FF00
        progressBar.setBackground(Color.GREEN);
        progressBar.setForeground(Color.GREEN.darker());
        progressBar.paint(progressBar.getGraphics());
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.setBackground(backGroundColor);
        // The flags are read during construction, while they still hold their initial values.
        // Calling setAddTitleLabel afterwards does not change this layout; setShowCancelButton(true)
        // adds the cancel button later if it is not there yet.
        if(addTitleLabel){
        labelProgress = new JLabel();
        labelProgress.setText(title);
        labelProgress.setBackground(backGroundColor);
        labelProgress.setFont(fuente);
        labelProgress.setVisible(true);
        contentPane.add(labelProgress, BorderLayout.NORTH);
        }
        //el panel contendra una label con un titulo una barra de progreso
        //y un boton para cancelar el proceso que se esta ejecutando
        JPanel panel = new JPanel();
        panel.setBackground(backGroundColor);
        panel.add(progressBar);
        contentPane.add(panel, BorderLayout.CENTER);
        if (showCancelButton)
        {
            addCancelButton(contentPane);
        }
        //establecemos un margen al panel
        contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        setContentPane(contentPane);
        // quitamos los botones de restaurar, maximizar o minimizar
        // del dialogo
        setUndecorated(true);
        getContentPane().setBackground(backGroundColor);

    }

    public LongTask getTask()
    {
        return task;
    }

    public void setHilo(Thread hilo)
    {
        this.hilo = hilo;
    }

    /**
     * Esta funcion se encarga de actualizar la barra de progreso segun
     * el actual valor de procesamiento.
     * @param value
     */
    public void actualizarBarra(int value)
    {
        progressBar.setValue(value);
        // Paints at once on the calling thread instead of waiting for a queued repaint. This lets
        // the bar advance during work done outside the event queue.
        progressBar.paint(progressBar.getGraphics());
    }

    /**
     * This method updates a progress bar according to the current step and
     * the maximum number of steps.
     * 
     * @param currentStep
     * @param maxSteps 
     */
    public void updateProgressBar(int currentStep, int maxSteps)
    {
        // el porciento debe multiplicarse por 100
        getTask().setCurrent((currentStep + 1) * 100 / maxSteps);
        actualizarBarra((int) ((long) progressBar.getMaximum() * (currentStep + 1) / maxSteps));
        
        // On the last step the bar is full. The short pause keeps it visible before the caller
        // closes the dialog.
        if (currentStep == maxSteps - 1)
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }

    public JButton getCancelar()
    {
        return cancelar;
    }

    private void CancelarActionPerformed(ActionEvent e)
    {
        act_evt_aux = e;
        // setHilo must be called before a cancel click, since a null thread here throws
        // NullPointerException.
        hilo.interrupt();

    }

    /**
     * Sets a progress bar into an indeterminate mode or not
     * @param ind 
     */
    public void setIndeterminate(boolean ind)
    {
        this.progressBar.setIndeterminate(ind);
    }

    /**
     * @param text the text to show in the labelProgress
     */
    public void setLabel(String text)
    {
        // Requires the title label, which is created only when addTitleLabel is true during
        // construction.
        this.labelProgress.setText(text);
    }

    /**
     * @return the showCancelButton
     */
    public boolean isShowCancelButton()
    {
        return showCancelButton;
    }

    /**
     * @param showCancelButton the showCancelButton to set
     */
    public void setShowCancelButton(boolean showCancelButton)
    {
        this.showCancelButton = showCancelButton;
        if (showCancelButton && cancelar == null)
        {
            addCancelButton(getContentPane());
            getContentPane().validate();
        }
    }

    private void addCancelButton(Container contentPane)
    {
        cancelar = new JButton("Cancelar");
        cancelar.setSize(50, 20);
        cancelar.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                CancelarActionPerformed(e);
            }
        });

        contentPane.add(cancelar, BorderLayout.SOUTH);
    }

    /**
     * @return the addTitleLabel
     */
    public boolean isAddTitleLabel()
    {
        return addTitleLabel;
    }

    /**
     * @param addTitleLabel the addTitleLabel to set
     */
    public void setAddTitleLabel(boolean addTitleLabel)
    {
        this.addTitleLabel = addTitleLabel;
    }

    /**
     * @param backGroundColor the backGroundColor to set
     */
    public void setBackGroundColor(Color backGroundColor)
    {
        this.backGroundColor = backGroundColor;
        // The dialog, the content pane and its panels and label take the new colour.
        this.setBackground(backGroundColor);
        getContentPane().setBackground(backGroundColor);
        for (Component c : getContentPane().getComponents())
        {
            if (c != cancelar)
            {
                c.setBackground(backGroundColor);
            }
        }
    }

    public Color getBackGroundColor(){
        return this.backGroundColor;
    }

    public static void main(String a[])
    {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension tamanyoVtna = kit.getScreenSize();

        // recuperamos el alto de la pantalla
        int alto = tamanyoVtna.height;

        // recuperamos el ancho de la pantalla
        int ancho = tamanyoVtna.width;
        ProgressBarDialog frameBar = new ProgressBarDialog(1000000000, "test progress", new JFrame());

        frameBar.setModal(false);
        frameBar.pack();
        // Centres the packed dialog on the screen.
        frameBar.setLocation((ancho - frameBar.getWidth()) / 2, (alto - frameBar.getHeight()) / 2);

        frameBar.paint(frameBar.getGraphics());
        frameBar.setVisible(true);
        frameBar.getTask().setCurrent(0);
        frameBar.actualizarBarra(0);
        frameBar.paint(frameBar.getGraphics());
        for (int i = 0; i < 1000000000; i++)
        {
            frameBar.actualizarBarra(i);

        }
    }
}
