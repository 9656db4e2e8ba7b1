/*
 * Opens a signature image view on click: each click builds a new SignatureImageDialog from the
 * stored frame and image, loads the image into it, centers it and shows it.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.components.signature.SignatureImageDialog;
import com.valnomex.esigna.api.gui.util.GUIUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

/**
 * Mouse adapter that opens the signature image dialog on click.
 */
class SignatureImagePanelMouseAdapter extends MouseAdapter{
	private JFrame parent;	
	private BufferedImage signatureImage;
	
	public SignatureImagePanelMouseAdapter(JFrame parent, BufferedImage signatureImage){
		this.parent = parent;
		this.signatureImage = signatureImage;
	}
	
	/**
	 * A fresh dialog is made on every click, so nothing carries over between clicks.
	 */
	public void mouseClicked(MouseEvent evt){
		SignatureImageDialog signatureImagePanel = new SignatureImageDialog(parent,true,signatureImage);
		signatureImagePanel.loadSignatureImage();
		GUIUtil.centerDialog(signatureImagePanel);
		signatureImagePanel.setVisible(true);
	}

}
