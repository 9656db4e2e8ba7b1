/*
 * Renders each node of a folder and file tree with one shared panel that holds a single
 * TreeCellLabel and is reconfigured on every call. The text comes from the node's File name or its
 * String user object, and an empty string or the word vacio becomes an italic placeholder caption.
 * Leaves get an icon chosen from the name through FileUtils and loadIcon; other nodes get the
 * look-and-feel open or closed folder icon. The label paints its own selection background and
 * focus border from flags the renderer sets before each paint.
 */
package com.valnomex.esigna.viewer.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import com.valnomex.esigna.api.util.FileUtils;

/**
 * Renderizador de celdas para el arbol de carpetas y archivos.
 * <p>
 * Si el nodo pintado es una hoja, le asigna un icono segun el nombre del archivo.
 * </p>
 * 
 * @see FileUtils
 */
public final class FileTreeCellRenderer extends JPanel implements TreeCellRenderer {

  /**
   * The panel's only child; TreeCellLabel.paint also reaches it through its owner.
   */
  protected TreeCellLabel label;

  public FileTreeCellRenderer()
  {
    super();

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    label = new TreeCellLabel();
    add(label);
    label.setForeground(UIManager.getColor("Tree.textForeground"));
  }

  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
      boolean leaf, int row, boolean hasFocus)
  {
    String stringValue;

    // Nodes must be DefaultMutableTreeNode instances with a File or String user object, since any
    // other type fails the casts.
    if (((DefaultMutableTreeNode) value).getUserObject() instanceof File) {
      stringValue = ((File) ((DefaultMutableTreeNode) value).getUserObject()).getName();
    }
    else {
      stringValue = ((String) ((DefaultMutableTreeNode) value).getUserObject());
    }
    this.setEnabled(tree.isEnabled());

    label.setFont(tree.getFont());

    label.setText(stringValue);
    label.setSelected(selected);
    label.setFocused(hasFocus);

    // The empty-name node is forced to non-leaf, so it shows a folder icon beside its fixed
    // caption.
    if (stringValue.equals("")) //You are going to paint the config mail reception
    {
      leaf = false;
      label.setFont(tree.getFont().deriveFont(Font.ITALIC));
      label.setText("Configuración recepción de correo.");
    }
    else if (stringValue.equals("vacio")) //You are going to paint a message of empty folder
    {
      // The vacio marker is forced to a leaf, but its icon is still looked up from the name vacio,
      // because stringValue is not changed.
      leaf = true;
      label.setFont(tree.getFont().deriveFont(Font.ITALIC));
      label.setText("Carpeta vacia.");
    }

    // The icon is loaded on every call, even when a folder icon is used below.
    ImageIcon icon = loadIcon(FileUtils.getIconName(stringValue));
    if (leaf) {
      label.setIcon(icon);
    }
    else if (expanded) {
      label.setIcon(UIManager.getIcon("Tree.openIcon"));
    }
    else {
      label.setIcon(UIManager.getIcon("Tree.closedIcon"));
    }

    // The same panel is returned for every cell and reconfigured for each row.
    return this;
  }

  /**
   * Obtiene el archivo GIF con la imagen solicitada.
   * 
   * @param extension nombre de la imagen; vacio o nulo para la imagen de ayuda
   * @return imagen para la extension
   */
  public final ImageIcon loadIcon(String extension)
  {
    ImageIcon icon = null;

    // A null or empty name maps to hlp.gif; any other name maps to /imagenes/<name>.gif, with
    // unknown.gif used if creating that icon throws.
    if (extension == null || extension.equals("")) {
      try {
        icon = new ImageIcon(this.getClass().getResource("/imagenes/hlp.gif"));
      }
      catch (Exception ex) {
        icon = new ImageIcon(this.getClass().getResource("/imagenes/unknown.gif"));
      }

    }
    else {
      try {
        icon = new ImageIcon(this.getClass().getResource("/imagenes/" + extension + ".gif"));
      }
      catch (Exception ex) {
        try {
          icon = new ImageIcon(this.getClass().getResource("/imagenes/unknown.gif"));

        }
        catch (Exception e1) {
          // If the fallback also fails, the method returns null.
          e1.printStackTrace();
        }
      }
    }
    return icon;
  }
/**
 * Representa las etiquetas de los nodos en el arbol.
 *
 */
  public final class TreeCellLabel extends JLabel {

    /**
     * Set by the renderer before painting; they drive the fill color and the focus border in
     * paint.
     */
    private boolean selected;
    private boolean focused;
    private FileTreeCellRenderer owner;

    public TreeCellLabel()
    {
      super();
      owner = FileTreeCellRenderer.this;
    }

    @Override
    public final void setBackground(Color color)
    {
      // Look-and-feel default backgrounds are dropped, so only colors set explicitly, such as the
      // white from paint, are kept.
      if (color instanceof ColorUIResource)
        color = null;
      super.setBackground(color);
    }

    @Override
    public final void paint(Graphics g)
    {
      String str;
      if ((str = getText()) != null) {
        if (0 < str.length()) {
          if (selected) {
            g.setColor(UIManager.getColor("Tree.selectionBackground"));
            // owner.label is this same label, so a selected row gets white text and an unselected
            // one gets black text on white.
            owner.label.setForeground(new Color(255, 255, 255));
          }
          else {
            g.setColor(UIManager.getColor("Tree.textBackground"));
            owner.label.setForeground(new Color(0, 0, 0));
            owner.label.setBackground(Color.WHITE);
          }
          Rectangle bounds = owner.label.getBounds();
          g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
          if (focused) {
            g.setColor(UIManager.getColor("Tree.selectionBorderColor"));
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
          }
        }
      }
      // JLabel paints the text and icon after the custom fill, so they appear on top of it.
      super.paint(g);
    }

    @Override
    public final Dimension getPreferredSize()
    {
      Dimension retDimension = super.getPreferredSize();
      // Returns a new Dimension of the same size instead of the superclass's object.
      if (retDimension != null)
        retDimension = new Dimension(retDimension.width, retDimension.height);
      return retDimension;
    }

    public final void setSelected(boolean isSelected)
    {
      selected = isSelected;
    }

    public final void setFocused(boolean isFocused)
    {
      focused = isFocused;
    }
  }
}
