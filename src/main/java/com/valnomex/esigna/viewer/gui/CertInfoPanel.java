/*
 * Shows a dialog with certification authority details taken from a positional list: a name, a
 * clickable web link, a description, a fingerprint, a Base64-encoded image and a certification
 * path tree of one or two nodes. The data constructor stores the list, then builds and lays out
 * every widget, a step in which the tree model already reads the list. It then fills the labels,
 * decodes the image and shows the dialog. Clicking the link label, or selecting a tree node,
 * passes an http or https address to the Windows rundll32 URL handler, and any other text is
 * ignored.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.util.Base64;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * <p>
 * Clase que define los datos del certificado
 * </p>
 */
public class CertInfoPanel extends JDialog
{
    /*
     * Inserta los datos en las etiquetas
     */
    public CertInfoPanel(Frame parent, boolean modal, ArrayList datos)
    {
        super(parent, modal);
        // Must be stored before initComponents, because creaNodos, called from there, reads
        // entries 0 and 6; creaJPanel then reads entries 0 to 3 and 5, so the list needs at least
        // seven entries, and entry 4 or 7 is read only when a tree node is selected.
        this.datos = datos;

        // Inicia los componenetes.
        initComponents();

        // Crea el panel para el certificado
        creaJPanel();
    }

    /*
     * Crea la ventana del certificado
     */
    public CertInfoPanel(Frame parent, boolean modal)
    {
        // Creates only the empty window: no widgets are built, datos stays null and the dialog is
        // not shown.
        super(parent, modal);
    }

    /*
     * Crea los objetos de la interfaz.
     */
    private void initComponents()
    {
        // Every widget field is created first because the GroupLayout blocks below refer to all of
        // them.
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jPanel3 = new JPanel();
        jLabel4 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jPanel4 = new JPanel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTextArea2 = new JTextArea();
        jPanel5 = new JPanel();
        jLabel8 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTree1 = new JTree();
        jLabel5 = new JLabel();
        jButton1 = new JButton();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();

        // Closing from the title bar disposes the dialog, the same as the Cerrar button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Información de la Aut. de Certificación");
        setResizable(false);
        // Style 1 is Font.BOLD; the placeholder text is replaced by entry 0 in creaJPanel.
        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12));
        jLabel1.setText("Nombre");

        // Blue text marks the label as a link; "jLabel2" is a placeholder until creaJPanel sets
        // entry 1.
        jLabel2.setForeground(Color.blue);
        jLabel2.setText("jLabel2");
        jLabel2.addMouseListener(
                new MouseAdapter() {
                    public void mouseClicked(MouseEvent evt) {
                        LinkMouseClicked(evt);
                    }
                    public void mouseEntered(MouseEvent evt) {
                        LinkMouseEntered(evt);
                    }
                    public void mouseExited(MouseEvent evt) {
                        LinkMouseExited(evt);
                    }
                });

        // Name above link, both left aligned, with a trailing gap of at least 143 pixels that
        // grows with the panel.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jLabel1)
                                .add(jLabel2))
                                .addContainerGap(143, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel4.setText("Descripción:");

        // With no border and no scroll bars, text taller than the 42-pixel pane set below is cut
        // off instead of scrolled.
        jScrollPane2.setBorder(null);
        jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jTextArea1.setBackground(new java.awt.Color(224, 223, 227));
        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new java.awt.Font("Tahoma", 0, 11));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setWrapStyleWord(true);
        // The empty border supplies the 5-pixel left padding between the grey area and its text.
        jTextArea1.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
        Insets insets = new Insets(0, 5, 0, 0);
        jTextArea1.getInsets(insets);

        jScrollPane2.setViewportView(jTextArea1);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                                .add(jLabel4))
                                .addContainerGap())
        );
        // Heading at the top, a stretchable gap, then the text pane at a fixed 42-pixel height.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        
        jLabel6.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel6.setText("Huella Digital:");

        jScrollPane3.setBorder(null);
        jScrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jTextArea2.setBackground(new java.awt.Color(224, 223, 227));
        jTextArea2.setColumns(20);
        jTextArea2.setEditable(false);
        jTextArea2.setFont(new java.awt.Font("Tahoma", 0, 11));
        // No line wrap here and the pane is fixed at 22 pixels tall with no scroll bars, so the
        // fingerprint shows as one line clipped on the right if too long.
        jTextArea2.setRows(5);
        jTextArea2.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
        jScrollPane3.setViewportView(jTextArea2);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
                                .add(jPanel4Layout.createSequentialGroup()
                                        .add(57, 57, 57)
                                            .add(jLabel7, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE))
                                            .add(jLabel6))
                                            .addContainerGap())
                );
                jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel4Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jLabel6)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                .add(83, 83, 83)
                                .add(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        
        jLabel8.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel8.setText("Ruta de la Certificación:");

        jScrollPane1.setBorder(null);
        jTree1.setBackground(new java.awt.Color(224, 223, 227));
        jTree1.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
        jTree1.setForeground(new java.awt.Color(0, 0, 0));
        jTree1.setToolTipText("Haga click para descargar el certificado");
        // Reads datos through creaNodos, which is why the constructor sets datos before calling
        // initComponents.
        DefaultTreeModel arbolito = creaNodos();
        jTree1.setModel(arbolito);
        // Selection events fire only when the selection changes, so clicking the node that is
        // already selected opens nothing again.
        jTree1.addTreeSelectionListener(
                new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent evt) {
                        NodoClick(evt);
                    }
                });
        
        // Loaded from the classpath, so the image must be packaged under /imagenes.
        ImageIcon imagen_firma = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/firmar16.gif")));

        // The same icon is used for leaf, open and closed nodes, so the root and its child look
        // alike.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(imagen_firma);
        renderer.setOpenIcon(imagen_firma);
        renderer.setClosedIcon(imagen_firma);
        renderer.setBackground(new Color(223, 224, 227));
        renderer.setOpaque(true);
        renderer.setToolTipText("Haga click para descargar e instalar el certificado");
        jTree1.setCellRenderer(renderer);
        // A toggle count of 0 stops clicks from expanding or collapsing nodes, so a click only
        // selects and triggers NodoClick.
        jTree1.setToggleClickCount(0);

        jScrollPane1.setViewportView(jTree1);

        // Style 2 is Font.ITALIC.
        jLabel5.setFont(new java.awt.Font("Tahoma", 2, 10));
        jLabel5.setText("Haga click en los certificados para descargarlos e instalarlos");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                                .add(jLabel8)
                                .add(jLabel5))
                                .addContainerGap())
        );
        // The tree pane has a fixed 51-pixel height, enough for the root and its single child.
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                        .add(11, 11, 11)
                        .add(jLabel8)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel5)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        jButton1.setText("Cerrar");
        jButton1.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        CerrarActionPerformed(evt);
                    }
                });
        
        // Centres the decoded image; the rounded black line border frames it.
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel3, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel3, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                        .addContainerGap())
        );
        
        // Top row: the name panel stretches and the image panel keeps its preferred width to its
        // right; the three section panels span the full width below, and the close button is
        // right-aligned at the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jPanel4, 0, 376, Short.MAX_VALUE)
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .add(GroupLayout.TRAILING, jButton1))
                                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jPanel1, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jButton1)
                                .addContainerGap())
        );
        // Sizes the window to the placeholder content; creaJPanel packs again once the real text
        // and image are set.
        pack();
    }

    /*
     * Abre el enlace de la etiqueta al hacer click en el.
     */
    private void LinkMouseClicked(MouseEvent evt)
    {
        // The address to open is whatever text the label currently shows, that is, entry 1 of
        // datos.
        String enlace = jLabel2.getText();
        if(!esEnlaceWeb(enlace))
            return;

        Runtime r = Runtime.getRuntime();
        try
        {
            // Runtime.exec(String) splits the command on whitespace and does not wait for the
            // process; an IOException, for example when rundll32 is not present, is only printed.
            r.exec("rundll32 url.dll,FileProtocolHandler "+enlace);

        }
        catch(IOException ex){ex.printStackTrace();}
    }

    /*
     * Indica si el texto es una direccion http o https.
     */
    private static boolean esEnlaceWeb(String enlace)
    {
        // A null address is rejected before URL parsing.
        if(enlace == null)
            return false;
        try
        {
            // Text without a known scheme throws MalformedURLException and yields false; for
            // example, a mailto address parses but fails the protocol test, and "http:/docs" has
            // an empty host and also fails.
            URL url = new URL(enlace);
            String protocolo = url.getProtocol();
            return ("http".equalsIgnoreCase(protocolo) || "https".equalsIgnoreCase(protocolo))
                    && url.getHost() != null && url.getHost().length() > 0;
        }
        catch(MalformedURLException ex)
        {
            return false;
        }
    }

    /**
     * Chooses the address for the selected node. The root maps to entry 7 and any other node maps
     * to entry 4. When entry 6 is null, the root is the single node showing the name and still
     * maps to entry 7.
     */
    private void NodoClick(TreeSelectionEvent evt)
    {
        String dir_url = "";
        
        // Compares by identity with the stored root node, not by its text.
        if(evt.getPath().getLastPathComponent()==arbol[0])
         dir_url = String.valueOf(datos.get(7));
        else
         dir_url = (datos.get(4)).toString();
        
        // String.valueOf turns a null entry 7 into "null", which has no protocol and stops here.
        if(!esEnlaceWeb(dir_url))
            return;

        Runtime r = Runtime.getRuntime();
        try
        {
            r.exec("rundll32 url.dll,FileProtocolHandler "+dir_url);
        }
        catch(IOException ex){ ex.printStackTrace();
        }
    }

    private void LinkMouseExited(MouseEvent evt)
    {
        // The cursor is set on the whole dialog, so it stays a hand until the pointer leaves the
        // link label.
        Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);
        setCursor( normal );
    }

    private void LinkMouseEntered(MouseEvent evt)
    {
        // Gives the link label a hand cursor while the pointer is over it; LinkMouseExited
        // restores the default.
        Cursor mano = new Cursor(Cursor.HAND_CURSOR);
        setCursor( mano );
    }

    private void CerrarActionPerformed(ActionEvent evt)
    {
        // For a modal dialog this also ends the blocking setVisible call, letting the constructor
        // return.
        dispose();
    }

     /*
      * Crea el panel y llena las etiquetas.
      */
    private void creaJPanel()
    {
        // Se llenan las etiquetas con los datos del certificado
        jLabel1.setText((datos.get(0)).toString());
        // Each entry is converted with toString, so a null entry 0 to 3 or 5 throws
        // NullPointerException here.
        jLabel2.setText((datos.get(1)).toString());
        jTextArea1.setText((datos.get(2)).toString());
        jTextArea2.setText((datos.get(3)).toString());
        // Entry 5 holds the image as Base64 text; it is decoded into bytes and wrapped in an
        // ImageIcon for jLabel3.
        encoded_img = (datos.get(5)).toString();

        // Se decodifica la imagen contenida en el certificado
        bytes_img = Base64.decode(encoded_img);
        imagen = new ImageIcon(bytes_img);
        jLabel3.setIcon(imagen);

        // Ajusta y muestra el panel.
        pack();
        // The pack above resizes the window to the real text and image; a null argument centres
        // the dialog on the screen.
        setLocationRelativeTo(null);
        // On a modal dialog this call blocks until the dialog is disposed, so the constructor
        // returns only after closing.
        setVisible(true);
    }

    /*
     * Crea los arbole de certificados
     */
    private DefaultTreeModel creaNodos()
    {
        // With entry 6 present, it becomes the root and the name in entry 0 becomes its only
        // child; otherwise the name is the sole node and arbol[1] stays null.
        if(datos.get(6)!=null)
        {
            arbol[0] = new DefaultMutableTreeNode((datos.get(6)).toString());
            arbol[1] = new DefaultMutableTreeNode((datos.get(0)).toString());
            arbol[0].add(arbol[1]);
        }
        else
        {
            arbol[0] = new DefaultMutableTreeNode((datos.get(0)).toString());
        }

        // arbol[0] is always the root, which NodoClick compares against.
        return  new DefaultTreeModel(arbol[0]);
    }

    // Variables de la interfaz grafica
    private JButton jButton1;
    private JLabel jLabel1;
    /**
     * Link label; its displayed text is the address opened on click.
     */
    private JLabel jLabel2;
    /**
     * Shows the image decoded from entry 5.
     */
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTextArea jTextArea1;
    private JTextArea jTextArea2;
    private JTree jTree1;

    /**
     * Positional list: 0 name, 1 link, 2 description, 3 fingerprint, 4 address for a child node, 5
     * Base64 image, 6 root name or null, 7 address for the root node.
     */
    private ArrayList datos;

    /**
     * Index 0 is the tree root; index 1 is filled only when entry 6 of datos is not null.
     */
    private DefaultMutableTreeNode arbol[] = new DefaultMutableTreeNode[2];
    private String encoded_img;
    /**
     * Raw bytes decoded from encoded_img, which back the imagen icon.
     */
    private byte[] bytes_img;
    private ImageIcon imagen;
    
}
