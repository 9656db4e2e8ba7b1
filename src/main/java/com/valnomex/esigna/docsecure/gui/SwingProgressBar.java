/*
 * Shows an undecorated frame holding a progress bar that a Swing `Timer` advances on the event
 * thread. The frame is hidden once the bar reaches 100.
 */
package com.valnomex.esigna.docsecure.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.Timer;

public class SwingProgressBar {

	JProgressBar pb;
	int i;
	Timer timer;
	JFrame frame;
	
	public SwingProgressBar() {
		frame = new JFrame("Cargando...");
		pb = new JProgressBar(0, 100);
		pb.setValue(0);
		pb.setStringPainted(true);
		JPanel panel = new JPanel();
		panel.add(pb);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		panel2.add(panel, BorderLayout.CENTER);
		panel2.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		frame.setContentPane(panel2);
		frame.setUndecorated(true);
		frame.pack();
		frame.setVisible(true);
		frame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
		i = 0;
		timer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Steps of 20 every 300 ms reach exactly 100 on the fifth tick, about 1.5 s after
				// start; the equality test relies on that exact step size.
				i =i+20;
				pb.setValue(i);
			if(i==100)
				closeProgressBar();
			}
		});
		timer.start();
	}
	
	public void closeProgressBar() {
		frame.setVisible(false);
		frame = null;
	}
	
}
