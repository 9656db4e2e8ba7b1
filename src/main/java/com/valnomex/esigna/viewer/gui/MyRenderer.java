/*
 * Draws each JTree row as a panel holding one label that shows the node's name, with an icon
 * chosen from its file extension or from the look-and-feel folder icons. For every row the tree
 * calls getTreeCellRendererComponent, which reads the node's user object, sets text, font,
 * selection and focus flags on the shared TreeLabel, and picks the icon through getFileIcon. The
 * same panel and label are returned for every row, so each call must reset all state left by the
 * previous row. TreeLabel.paint then uses the stored flags to fill the row background before the
 * text is drawn.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.util.FileToolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Tree cell renderer of the viewer.
 */
public class MyRenderer extends JPanel
		implements TreeCellRenderer {

	Icon tutorialIcon;
	protected TreeLabel label;
	static int ancho = 100; 
	
	/** Constructor */
	public MyRenderer() {
		// Horizontal BoxLayout keeps the single label at the left of the panel.
		BoxLayout lay = new BoxLayout(this, BoxLayout.X_AXIS);
		setLayout(lay);
		label = new TreeLabel();
		add(label);
		label.setForeground(UIManager.getColor("Tree.textForeground"));
	}

	public MyRenderer(Icon icon) {
		this();
		tutorialIcon = icon;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
	                                              boolean isSelected, boolean expanded, boolean leaf, int row,
	                                              boolean hasFocus) {
		String filename;
		
		// The node's user object is either a File, shown by its bare name, or cast to a String;
		// any other type fails the cast.
		if (((DefaultMutableTreeNode) value).getUserObject() instanceof File)
			filename = ((File) ((DefaultMutableTreeNode) value).getUserObject()).getName();
		else
			filename = (String) ((DefaultMutableTreeNode) value).getUserObject();

      setEnabled(tree.isEnabled());
      label.setFont(tree.getFont());
      label.setText(filename);
      label.setSelected(isSelected);
      label.setFocus(hasFocus);
	  
	  // Two marker names replace the text: an empty name becomes an italic non-leaf heading and
	  // "vacio" an italic leaf. The icon below is still chosen from the original name.
	  if(filename.equals("")) {
		  leaf = false;
		  label.setFont(tree.getFont().deriveFont(Font.ITALIC));
		  label.setText("Configuración recepción de correo.");
	  }
	  else if(filename.equals("vacio")) {
		  leaf = true;
		  label.setFont(tree.getFont().deriveFont(Font.ITALIC));
		  label.setText("Carpeta vacia.");
	  }
      
	  ImageIcon leafIcon = getFileIcon(FileToolbox.getFileExtension(filename));
	  
      // Leaves get the extension icon; inner nodes get the look-and-feel open or closed folder
      // icon.
      if (leaf) {
         label.setIcon(leafIcon);
      } else if (expanded) {
		 label.setIcon(UIManager.getIcon("Tree.openIcon"));
	  } else {
		 label.setIcon(UIManager.getIcon("Tree.closedIcon"));
	  }

	  return this;
	}
	
	/** Return a image for an icon of specific extension file.
	 * @param url
	 * @return
	 */
	public ImageIcon getFileIcon(String url) {
		// An extension such as "pdf" loads /imagenes/pdf.gif; if that throws, unknown.gif is
		// tried, and if that also fails null is returned. A null or empty extension loads hlp.gif.
		ImageIcon aux = null;
		
		if(url != null && !url.equals("")) {
			try {
				aux = new ImageIcon(getClass().getResource("/imagenes/" + url + ".gif"));
			} catch (Exception e) {
				try {
					aux = new ImageIcon(getClass().getResource("/imagenes/unknown.gif"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}			
			}
		}
		else {
			try {
				aux = new ImageIcon(getClass().getResource("/imagenes/hlp.gif"));
			} catch (Exception ex) {			
					aux = new ImageIcon(getClass().getResource("/imagenes/unknown.gif"));							
			}
		}
			
		return aux;
	}

	/** Inner class that contains label. */
	public class TreeLabel extends JLabel {
		boolean isSelected;
		boolean hasFocus;

		public TreeLabel() {
		}

		public void setBackground(Color color) {
			// Colors from the look and feel arrive as ColorUIResource and are dropped to null, so
			// only explicitly set backgrounds stick.
			if (color instanceof ColorUIResource)
				color = null;
			super.setBackground(color);
		}
		  
		public void paint(Graphics g) {
		   String str;

			// Fills the label's bounds with the selection or text background and sets the text
			// color before super.paint draws the text over it; empty text skips the fill.
			if ((str = getText()) != null) {
				if (0 < str.length()) {
					if (isSelected) {
						g.setColor(UIManager.getColor("Tree.selectionBackground"));
						label.setForeground(new Color(255,255,255));
					} else {
						g.setColor(UIManager.getColor("Tree.textBackground"));
						label.setForeground(new Color(0,0,0));
						label.setBackground(Color.WHITE);
					}
					Rectangle r = label.getBounds();
					g.fillRect(r.x,r.y,r.width,r.height);										
					if (hasFocus) {
						g.setColor(UIManager.getColor("Tree.selectionBorderColor"));
						g.drawRect(r.x,r.y,r.width,r.height);
					}
				}
			}
		   super.paint(g);
		}

		public Dimension getPreferredSize() {
			   Dimension retDimension = super.getPreferredSize();
			   if (retDimension != null)
		      retDimension = new Dimension(retDimension.width, retDimension.height);
			   return retDimension;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public void setFocus(boolean hasFocus) {
			this.hasFocus = hasFocus;
		}
   }//End of TreeLabel
}
