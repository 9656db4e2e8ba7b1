package com.valnomex.esigna.api.gui.image;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

/**
 * Clase utilitaria para el manejo de la GUI
 */
public class ImageUtil {

	/**
	 * Logger para la clase.
	 */
    private static final EsignaLogger logger = EsignaLogger.getLogger2(ImageUtil.class.getName());	

	/**
	 * Dado un objeto contenedor de swing busca la ventana (frame o dialog) en que se
	 * encuentra contenido. Asume que no ha sido agregado a un panel que a su vez
	 * no exista en ningun frame o dialog.
	 * 
	 * @param com Container Contenedor swing
	 * @return La ventana madre del contenedor
	 */
	public static Window findOwnerWindow(Container com) {
		// Walks up the parent chain, starting with com itself, and returns the first JDialog or
		// JFrame. Other window types are passed over. Returns null when com is null or has no such
		// ancestor.
		boolean terminal = false;
		Window ownerWindow = null;
		
		while (com != null && terminal == false) {
			if (com instanceof JDialog) {
				terminal = true;
				ownerWindow = (Window)com;
			} else if (com instanceof JFrame) {
				terminal = true;
				ownerWindow = (Window)com;
			} else {
				com = com.getParent();
			}
		}
		return ownerWindow;
	}
	
	/**
	 * Posiciona el dialogo enviado como argumento al centro de la pantalla.
	 * 
	 * @param dialog Dialogo
	 */
	public static void centerOnScreen(JDialog dialog) {
		int centerx, centery;
		// This uses the dialog's current size, so size the dialog first, for example with pack. A
		// 1920x1080 screen and a 400x300 dialog give the location (760, 390).
		Toolkit toolkit = Toolkit.getDefaultToolkit();	
		Dimension d = toolkit.getScreenSize();
		centerx = d.width / 2;
		centery = d.height / 2;
		dialog.setLocation(centerx - (dialog.getWidth() / 2), centery - (dialog.getHeight() / 2));		
	}
	
	
	/**
	 * Dibuja la etiqueta como si fuera un link.
	 * 
	 * @param label Etiqueta
	 */
	public static void styleAsLink(final JLabel label) {
		// The cursor is also set on the enclosing JDialog or JFrame, so the label must be inside
		// one when mouse events arrive.
		label.setForeground(new Color(0, 0x33, 0xff));
		
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click restores the link colour and the default cursor.
				label.setForeground(new Color(0, 0x33, 0xff));
				label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				
				Container c = (Container) label;
				Window w = ImageUtil.findOwnerWindow(c);
				w.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));				
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				label.setForeground(Color.RED);
				label.setCursor(new Cursor(Cursor.HAND_CURSOR));
				
				Container c = (Container) label;
				Window w = ImageUtil.findOwnerWindow(c);
				w.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				label.setForeground(new Color(0, 0x33, 0xff));
				label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				
				Container c = (Container) label;
				Window w = ImageUtil.findOwnerWindow(c);
				w.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
		});
	}
	
	public static void styleAsImageLabel(final JLabel label, Image img) {
		// Uses the same link colour as styleAsLink, plus a border that turns red on hover. Only
		// the label's own cursor changes.
		label.setForeground(new Color(0, 0x33, 0xff));
		label.setIcon(new ImageIcon(img));
		label.setBorder(new LineBorder(new Color(0, 0x33, 0xff)));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				label.setForeground(new Color(0, 0x33, 0xff));
				label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));			
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				label.setForeground(Color.RED);
				label.setBorder(new LineBorder(Color.red));
				label.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				label.setForeground(new Color(0, 0x33, 0xff));
				label.setBorder(new LineBorder(new Color(0, 0x33, 0xff)));
				label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			
		});
	}
	
	/**
     * Decodifica el arreglo de bytes y lo devuelve como una imagen <br />
     * 
     *  @param msg arreglo de bytes
     *  @return imagen en base al arreglo de bytes
     */
    public static BufferedImage decodeImage(byte[] msg, boolean resize, Integer width, Integer height) {
        BufferedImage img = null;
        
        // Returns null when no ImageIO reader recognises the bytes, or when reading throws,
        // including on a null array. Errors are logged, not rethrown.
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(msg);
            img = ImageIO.read(bais);
        } catch (Exception e) {
            logger.error2("[getImageFromByteArray] Error recuperando imagen", e);
        }
        
        if (resize && img != null) {
            img = resizeImage(img, width, height, true);
        }
        
        return img;
    }
	
	/**
     * Metodo que redimensiona la imagen
     * 
     * @param image Imagen a redimensionar
     * @param originalWidth Ancho destino de la imagen
     * @param originalHeight Altura destino de la imagen
     * @param preserveAlpha Mantiene la proporcion entre ancho y alto
     * @return New resize image
     */
    public static BufferedImage resizeImage(BufferedImage image, int originalWidth, int originalHeight, boolean preserveAlpha) {
        
        BufferedImage result = null;
        
        try {
            
            // Ratio of target to source on each axis, for example 420/800 = 0.525 and 277/400 =
            // 0.6925.
            double widthRatio = (double) originalWidth / (double) image.getWidth();
            double heightRatio = (double) originalHeight / (double) image.getHeight();
            
            double maxWidth = 0d;
            double maxHeight = 0d;
            
            maxWidth = image.getWidth();
            maxHeight = image.getHeight();
            
            // When preserveAlpha is true, both axes use the smaller ratio, so the aspect ratio is
            // kept and the result fits inside the target box. In the example above, 800x400
            // becomes 420x210.
            if (preserveAlpha) {
                
                if (widthRatio <= heightRatio) {
                    heightRatio = widthRatio;
                    maxWidth = image.getWidth() * widthRatio;
                    maxHeight = image.getHeight() * widthRatio;
                } else {
                    widthRatio = heightRatio;
                    maxWidth = image.getWidth() * heightRatio;
                    maxHeight = image.getHeight() * heightRatio;
                }
            } else {
                // Without it, each axis is stretched to the target size independently.
                maxWidth = image.getWidth() * widthRatio;
                maxHeight = image.getHeight() * heightRatio;
            }
            
            // Sizes are truncated toward zero. A size below 1, or a source of TYPE_CUSTOM, makes
            // the constructor throw, and the method then returns null.
            result = new BufferedImage((int) maxWidth, (int) maxHeight, image.getType());
            Graphics2D g2D = result.createGraphics();
            
            // Draws the source scaled by the same ratios that sized the result.
            g2D.drawRenderedImage(image, AffineTransform.getScaleInstance(widthRatio, heightRatio));
            g2D.dispose();
            
        } catch (Exception e) {
            // Any failure is logged and null is returned, so callers must check for null.
            logger.error2("[resizeImage] Error escalando imagen", e);
        }
        
        return result;
    }
	
}
