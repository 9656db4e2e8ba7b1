/*
 * Opens a dialog showing a fixed signature image, owned by the given frame, each time the listened
 * component is clicked.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.components.signature.SignatureImageDialog;
import com.valnomex.esigna.api.gui.image.ImageUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

/**
 * Opens a dialog with the signature image when clicked.
 */

final class SignatureImageClickListener extends MouseAdapter
{

  private JFrame frame;
  private BufferedImage image;

  public SignatureImageClickListener(JFrame frame, BufferedImage image)
  {
    this.frame = frame;
    this.image = image;
  }

  @Override
  public final void mouseClicked(MouseEvent e)
  {

    // The image is loaded and the dialog centered before setVisible, so it appears filled and in
    // place.
    SignatureImageDialog sid = new SignatureImageDialog(frame, true, image);
    sid.loadSignatureImage();
    ImageUtil.centerOnScreen(sid);
    sid.setVisible(true);
  }
}
