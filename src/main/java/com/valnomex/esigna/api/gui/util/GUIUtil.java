package com.valnomex.esigna.api.gui.util;

import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Color;
import java.awt.Component;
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
import java.io.File;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.LineBorder;

/**
 * Se encarga de las operaciones mas comunes necesarias para el GUI
 * 
 */
public class GUIUtil
{

	//	 Logger.
	private static final LogToolbox	log	= LogToolbox.createLogInstance(GUIUtil.class.getName());


	/**
	 * Obtiene la Ventana a la que pertenece el objeto que se recibe.
	 * 
	 * @param cnt Objeto del cual se busca la Ventana a la que pertenece.
	 * @return Ventana a la que pertenece cnt.
	 */
	public static Window getParentWindow(Container cnt)
	{
		// Only a JDialog or JFrame stops the walk up the parent chain. Any other container,
		// including other Window types, is skipped, and null is returned when the chain ends
		// without one.
		Window rtn = null;

		boolean salir = false;
		while (cnt != null && !salir)
		{
			if (cnt instanceof JDialog)
			{
				salir = true;
				rtn = (Window) cnt;
			}
			else if (cnt instanceof JFrame)
			{
				salir = true;
				rtn = (Window) cnt;
			}
			else
			{
				cnt = cnt.getParent();
			}
		}
		return rtn;
	}


	/**
	 * Centra el diálogo en la pantalla
	 */
	public static void centerDialog(JDialog cnt)
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// The window must already be sized (packed), or its width and height are 0 and its corner
		// lands at the screen centre. Example: a 1920x1080 screen and a 400x300 dialog give (760,
		// 390).
		cnt.setLocation(d.width / 2 - (cnt.getWidth() / 2), d.height / 2 - (cnt.getHeight() / 2));
	}


	/**
	 * Centra un frame en la pantalla
	 */
	public static void centerFrame(JFrame cnt)
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Same rule as centerDialog: size the frame first. Example: a 1280x1024 screen and an
		// 800x600 frame give (240, 212).
		cnt.setLocation(d.width / 2 - (cnt.getWidth() / 2), d.height / 2 - (cnt.getHeight() / 2));
	}


	/**
	 * Cambia el cursor de una componente a espera.
	 * 
	 * @param c Componente a la cual se le cambia el cursor.
	 */
	public static void changeToWaiting(Component c)
	{
		c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}


	/**
	 * Cambia el cursor de una componente al normal.
	 * 
	 * @param c Componente a la cual se le cambia el cursor.
	 */
	public static void changeToPointer(Component c)
	{
		c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	/**
	 * Función que se encarga de perosnalizar el JLabel que se le pase para que tenga los controles
	 * necesarios de un LikHipertext, es decir, sustituye el color sobre el que está el cursor para indicar
	 * que podemos hacer click en aquel sitio
	 * 
	 * @param label JLabel a configurar
	 */
	public static void configureHyperlinkLabel(final JLabel label)
	{
		// Asignamos el color al label
		label.setForeground(new Color(0, 51, 255));

		// Hover and exit also set the cursor on the enclosing window, so the label must already
		// sit inside a JDialog or JFrame when the mouse reaches it.
		label.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				label.setForeground(new Color(0, 51, 255));
				label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				getParentWindow(label).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}


			public void mouseEntered(MouseEvent evt)
			{
				label.setForeground(Color.RED);
				label.setCursor(new Cursor(Cursor.HAND_CURSOR));
				getParentWindow(label).setCursor(new Cursor(Cursor.HAND_CURSOR));
			}


			public void mouseExited(MouseEvent evt)
			{
				label.setForeground(new Color(0, 51, 255));
				label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				getParentWindow(label).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}


	/**
	 * Función que se encarga de perosnalizar el JLabel que se le pase para que tenga los controles
	 * necesarios de un LikHipertext, es decir, sustituye el color sobre el que está el cursor para indicar
	 * que podemos hacer click en aquel sitio, pero incluyendo la imagen facilitada en vez de un mensaje
	 * 
	 * @param label JLabel a configurar
	 * @param img Imagen a mostrar en el label
	 */
	public static void configureHyperlinkLabelWithImage(final JLabel label, Image img)
	{
		// Asignamos el color inicial al label
		label.setForeground(new Color(0, 51, 255));
		label.setIcon(new ImageIcon(img));
		label.setBorder(new LineBorder(new Color(0, 51, 255)));

		label.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				label.setForeground(new Color(0, 51, 255));
				label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}


			public void mouseEntered(MouseEvent evt)
			{
				label.setForeground(Color.RED);
				label.setBorder(new LineBorder(Color.red));
				label.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}


			public void mouseExited(MouseEvent evt)
			{
				label.setForeground(new Color(0, 51, 255));
				label.setBorder(new LineBorder(new Color(0, 51, 255)));
				label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}


	/**
	 * Función que obtiene una imagen a partir de un array de bytes
	 */
	public static BufferedImage getImageFromByteArray(byte[] imgBytes, boolean resize, Integer width, Integer height)
	{
		// The resize flag is also passed as keepRatio, so resizing here always keeps proportions.
		// With resize true, width and height must not be null.
		BufferedImage img = null;

		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(imgBytes);
			// ImageIO.read returns null for bytes no reader recognises. The result is then null
			// whether or not resizing is asked for.
			img = ImageIO.read(bais);

			// Redimensionar la imagen
			if (resize)
				img = resizeImage(img, width, height, resize);
		}
		catch (Exception ex)
		{
			log.errorWithTrace("[getImageFromByteArray] Error recuperando imagen", ex);
		}

		return img;
	}


	/**
	 * Redimensiona un BufferedImage, manteniendo la proporción si se indica keepRatio.
	 */
	public static BufferedImage resizeImage(BufferedImage img, int width, int height, boolean keepRatio)
	{
		BufferedImage resizedImage = null;
		try
		{
			// These are the scale factors for each axis. Example: 800x600 into 400x400 gives nwr
			// 0.5 and nhr 0.667.
			double nwr = (double) width / img.getWidth();
			double nhr = (double) height / img.getHeight();
			double nw = img.getWidth();
			double nh = img.getHeight();

			if (keepRatio)
			{
				// To keep the ratio, the smaller factor is used on both axes so the result fits
				// inside the box. Example: 800x600 scales to 400x300.
				if (nwr <= nhr)
				{
					nhr = nwr;
					nw = nw * nwr;
					nh = nh * nhr;
				}
				else
				{
					nwr = nhr;
					nw = nw * nwr;
					nh = nh * nhr;
				}
			}
			else
			{
				nw = nw * nwr;
				nh = nh * nhr;
			}

			// Sizes are truncated toward zero. A zero size, or an image of type TYPE_CUSTOM, makes
			// this constructor throw, and null is returned.
			resizedImage = new BufferedImage((int) nw, (int) nh, img.getType());
			Graphics2D g = resizedImage.createGraphics();
			AffineTransform at = AffineTransform.getScaleInstance(nwr, nhr);
			g.drawRenderedImage(img, at);
			g.dispose();
		}
		catch (Exception ex)
		{
			log.errorWithTrace("[resizeImage] Error escalando imagen", ex);
		}

		return resizedImage;
	}


	/**
	 * Displays the save dialog to choose the destination file.
	 * 
	 * @param defExt default extension of the file
	 * @param messages bundle with the dialog texts
	 * @return the selected path, or null if nothing was chosen
	 */
	public static String showFileChooser(String defExt, ResourceBundle messages)
	{
		JFileChooser shpFileChooser = new JFileChooser();
		shpFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		shpFileChooser.setDialogTitle(messages.getString("guardar"));
		String tempFile = null;
		String filepath = System.getProperty("user.home");
		File f = new File(filepath);
		shpFileChooser.setCurrentDirectory(f);
		
		// A null or empty extension leaves the chooser unfiltered.
		if (defExt != null && !defExt.equals(""))
			shpFileChooser.setFileFilter(new ExtensionFileFilter(defExt));
		shpFileChooser.setMinimumSize(new Dimension(300, 200));

		// A null parent shows the dialog without an owner window.
		int rtn = shpFileChooser.showSaveDialog(null);
		if (rtn == JFileChooser.APPROVE_OPTION)
		{
			tempFile = shpFileChooser.getSelectedFile().getPath();
			File nuevo = new File(tempFile);
			// The extension is appended when it is missing. Example: "informe" with "pdf" becomes
			// "informe.pdf".
			if (!nuevo.exists())
			{
				if (defExt != null && !tempFile.endsWith(defExt))
					tempFile = tempFile.concat(".").concat(defExt);
			}
			else
			{
				String siOption = messages.getString("si");
				String noOption = messages.getString("no");
				Object[] options =
				{ siOption, noOption };

				// This asks before reusing an existing file. Anything but yes, closing the dialog
				// too, gives null.
				int n = JOptionPane.showOptionDialog(null, messages.getString("file.exist"), messages.getString("file.existTit"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, siOption);

				if (n == JOptionPane.YES_OPTION)
				{
					if (defExt != null && !tempFile.endsWith(defExt))
						tempFile = tempFile.concat(".").concat(defExt);
				}
				else
				{
					tempFile = null;
				}
			}
		}
		return tempFile;
	}

}
