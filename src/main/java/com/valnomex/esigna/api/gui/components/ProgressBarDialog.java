/*
 * Shows an undecorated dialog with a bold message label above a green progress bar that runs from
 * 0 to a given maximum, on a white panel with a 20-pixel margin. Callers advance the bar through
 * setProgress, which repaints it at once, and can replace the text with setMessage.
 */
package com.valnomex.esigna.api.gui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressBarDialog extends JDialog {

	private JProgressBar progressBar;
	private JLabel messageLabel;
	private IntHolder progress ;
	private Thread worker = null;
	
	private Font labelFont;

	private boolean busy = false;
	
	private boolean showLabel = true;
	
	private Color background = Color.WHITE;

	public ProgressBarDialog(int maxProgress,String text, java.awt.Window parent) {
		// The text serves both as the dialog title and as the label text.
		super(parent, text);


		
		progress = new IntHolder(maxProgress);

		progress.value = 0;

		
		labelFont = new Font("Verdana", 1, 12);
		

		progressBar =  new JProgressBar(0, maxProgress);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);	

		progressBar.setBackground(Color.GREEN);
		progressBar.setForeground(Color.GREEN.darker());

		
		progressBar.paint(progressBar.getGraphics());
		
		JPanel pnl = new JPanel();
		pnl.setLayout(new BorderLayout());
		pnl.setBackground(background);
		
		if (showLabel){
	        messageLabel = new JLabel();
			messageLabel.setText(text);
			messageLabel.setBackground(background);

			
			
			messageLabel.setFont(labelFont);

	        messageLabel.setVisible(true);		
	        pnl.add(messageLabel, BorderLayout.NORTH);
		}

        
		JPanel barPanel = new JPanel();
		barPanel.setBackground(background);
        barPanel.add(progressBar);
		
        pnl.add(barPanel,BorderLayout.CENTER);

        pnl.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		setContentPane(pnl);

		// Decoration can only change while the dialog is not displayable, so this call must stay
		// in the constructor, before pack() or setVisible.
		setUndecorated(true);
		getContentPane().setBackground(background);
	}	
	
	
	public final IntHolder getProgress(){		
		return progress;
	}
	
	public final void setProgress(int newProgress){
		progressBar.setValue(newProgress);
		// Painting directly with the bar's own Graphics shows the new value on the calling thread
		// instead of waiting for a queued repaint. The Graphics is disposed only when one was
		// obtained.
		Graphics g = progressBar.getGraphics();
	   	progressBar.paint(g);
		if (g != null) {
			g.dispose();
		}
	}
	
	public final void setMessage(String text) {
		messageLabel.setText(text);		
    }

	
	public static void main(String[] args) {
	
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int screenHeight = screenSize.height;
		int screenWidth = screenSize.width;
		
		JFrame main = new JFrame();
		
		ProgressBarDialog dlg = new ProgressBarDialog(1000000000, "test progress", main);
		dlg.setModal(false);
		dlg.pack();
		
		// Centers the dialog: on a 1920-pixel-wide screen, a 300-pixel-wide dialog goes at x =
		// 810.
		dlg.setLocation( (screenWidth-dlg.getWidth() ) / 2, (screenHeight -dlg.getHeight()) / 2  );

		
		
		dlg.paint(dlg.getGraphics());
		
		dlg.setVisible(true);
		
		dlg.getProgress().value = 0;
		dlg.setProgress(0);
		
		dlg.paint(dlg.getGraphics());

		
		for (int i=0;i<1000000000;i++){			
			dlg.setProgress(i);	
		}
		
	}
	
	

}
