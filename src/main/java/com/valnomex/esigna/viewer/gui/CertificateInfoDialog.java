/*
 * Modal dialog that shows a certification authority's name, link, description, fingerprint and
 * image, plus a certification path tree of one or two levels, all read by position from an untyped
 * list. The constructor stores the list, builds every component in initComponents, fills in the
 * texts, decodes the base64 image into the header icon and then shows the dialog. Clicking the
 * link label or selecting a tree node passes a string from the list to openLink, which accepts
 * only http and https URIs and hands them to rundll32. Each panel gets its own org.jdesktop
 * GroupLayout, and a last layout on the content pane stacks the panels.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.util.BinaryUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Dialogo que muestra la información mas relevante de un certificado.
 * 
 */
public final class CertificateInfoDialog extends JDialog
{
	/** Boton de cerrar dialogo. */
	private JButton closeButton;

	/** Etiqueta que muestra el nombre de la AC. */
	private JLabel nameLabel;

	/** Etiqueta que muestra el link de la AC. */
	private JLabel linkLabel;

	/** Etiqueta que muestra la imagen del certificado. */
	private JLabel certificateImageLabel;

	/** Etiqueta que muestra el título de la descripcion. */
	private JLabel descriptionTitleLabel;

	/** Etiqueta que muestra el hint de los certificados. */
	private JLabel hintLabel;

	/** Etiqueta que muestra el título de huella digital. */
	private JLabel fingerprintTitleLabel;

	/** Etiqueta del panel de huella digital. */
	private JLabel fingerprintLabel;

	/** Etiqueta que muestra la ruta de la jerarquia de certificación. */
	private JLabel pathTitleLabel;

	/** Panel donde se pone el nombre y el link de la AC. */
	private JPanel headerPanel;

	/** Panel donde se pone la imagen del certificado. */
	private JPanel imagePanel;

	/** Panel donde se pone la descripcion del certificado. */
	private JPanel descriptionPanel;

	/** Panel donde se pone tanto el título como el hash de huella digital. */
	private JPanel fingerprintPanel;

	/** Panel donde se pone la ruta de la jerarquia de certificación. */
	private JPanel pathPanel;

	/** Scrollpane que contiene el árbol con la ruta de la jerarquia de certificación. */
	private JScrollPane treeScrollPane;

	/** Scroll que contiene el área de la descripción. */
	private JScrollPane descriptionScrollPane;

	/** Scrollpane que contiene el área donde se muestra el hash de huellas digitales. */
	private JScrollPane fingerprintScrollPane;

	/** Área de texto donde se pone la descripcion. */
	private JTextArea descriptionArea;

	/** Área de texto donde se pone el hash de la huella digital. */
	private JTextArea fingerprintArea;

	/** Árbol con la ruta de la jerarquia de certificación. */
	private JTree certificateTree;

	/** Nodos que indican la ruta de la jerarquía de certificación. */
	private DefaultMutableTreeNode[] treeNodes = new DefaultMutableTreeNode[2];

	/** Datos codificados de la imagen del certificado. */
	private String certificatePath;

	/** Bytes de la imagen del certificado. */
	private byte[] certificateBytes;

	/** Imagen del certificado. */
	private ImageIcon certificateImage;

	/** Arreglo con los datos referentes al certificado seleccionado. */
	private ArrayList certificateData;

	/**
	 * Constructor del dialogo.
	 * 
	 * @param parent
	 *            Frame de la ventana padre.
	 * @param modal
	 *            Sin uso; el dialogo siempre es modal.
	 * @param certificateData
	 *            Información del certificado seleccionado.
	 */
	public CertificateInfoDialog(Frame parent, boolean modal, ArrayList certificateData)
	{
		super(parent, true);

		// Must be assigned before initComponents, which reads index 0 and index 6 from this field
		// to build the tree, and later reads index 4 or 7 when a node is selected.
		this.certificateData = certificateData;

		initComponents();

		// Positions are fixed: 0 name, 1 link, 2 description, 3 fingerprint. Each entry goes
		// through toString, so these entries must be non-null. The labels and areas only exist
		// after initComponents, so these lines must come after it.
		nameLabel.setText(this.certificateData.get(0).toString());
		linkLabel.setText(this.certificateData.get(1).toString());
		descriptionArea.setText(this.certificateData.get(2).toString());
		fingerprintArea.setText(this.certificateData.get(3).toString());

		// Index 5 holds base64 text that is decoded into the bytes of the header image.
		certificatePath = this.certificateData.get(5).toString();

		certificateBytes = BinaryUtil.decodeBase64(certificatePath);

		// ImageIcon builds the image straight from the decoded bytes, so the data must be in an
		// image format that AWT can read.
		certificateImage = new ImageIcon(certificateBytes);
		certificateImageLabel.setIcon(certificateImage);

		// Packing again after the texts and icon are set lets the preferred sizes reflect the real
		// content; passing null to setLocationRelativeTo centres the dialog on the screen.
		this.pack();
		this.setLocationRelativeTo(null);
		// Because the dialog is modal, this call does not return to whoever constructed the dialog
		// until the dialog is disposed.
		this.setVisible(true);
	}

	/**
	 * Método que inicializa todos los componentes del dialogo.
	 */
	private void initComponents()
	{
		// Every component is created before any layout or listener refers to it.
		headerPanel = new JPanel();
		nameLabel = new JLabel();
		linkLabel = new JLabel();
		descriptionPanel = new JPanel();
		descriptionTitleLabel = new JLabel();
		descriptionScrollPane = new JScrollPane();
		descriptionArea = new JTextArea();
		fingerprintPanel = new JPanel();
		fingerprintTitleLabel = new JLabel();
		fingerprintLabel = new JLabel();
		fingerprintScrollPane = new JScrollPane();
		fingerprintArea = new JTextArea();
		pathPanel = new JPanel();
		pathTitleLabel = new JLabel();
		treeScrollPane = new JScrollPane();
		certificateTree = new JTree();
		hintLabel = new JLabel();
		closeButton = new JButton();
		imagePanel = new JPanel();
		certificateImageLabel = new JLabel();

		// Dialogo
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("Información de la Aut. de Certificación");
		this.setResizable(false);

		// Nombre AC
		nameLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		// Placeholder text; the constructor replaces it with index 0 of the list.
		nameLabel.setText("Nombre");

		// Link AC
		linkLabel.setForeground(java.awt.Color.blue);
		// Placeholder text; the constructor replaces it with index 1, and a click passes whatever
		// text the label holds at that moment to openLink.
		linkLabel.setText("jLabel2");
		linkLabel.addMouseListener(new java.awt.event.MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{
				try
				{
					// An invalid link, or one whose scheme is not http or https, raises an
					// IOException that is only printed.
					openLink(linkLabel.getText());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void mouseEntered(MouseEvent evt)
			{
				// MouseAdapter has no setCursor, so this calls the dialog's own method and the
				// hand cursor covers the whole dialog while the pointer is over the label;
				// mouseExited restores the default.
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent evt)
			{
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});

		// Header: name above link, both left-aligned, with a trailing gap that prefers 143 pixels
		// and may grow.
		org.jdesktop.layout.GroupLayout panelLayout = new org.jdesktop.layout.GroupLayout(headerPanel);
		headerPanel.setLayout(panelLayout);
		panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(
		                panelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(nameLabel).add(linkLabel)).addContainerGap(143, Short.MAX_VALUE)));
		panelLayout.setVerticalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(nameLabel).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED).add(linkLabel).addContainerGap(
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Encabezado descripcion
		descriptionTitleLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
		descriptionTitleLabel.setText("Descripción:");

		// Descripcion AC
		descriptionScrollPane.setBorder(null);
		// Both scroll bars are disabled, so the area never scrolls; word wrapping keeps the text
		// inside the width.
		descriptionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		descriptionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		descriptionArea.setBackground(new java.awt.Color(224, 223, 227));
		descriptionArea.setColumns(20);
		descriptionArea.setEditable(false);
		descriptionArea.setFont(new java.awt.Font("Tahoma", 0, 11));
		descriptionArea.setLineWrap(true);
		descriptionArea.setRows(5);
		descriptionArea.setWrapStyleWord(true);
		// The empty border adds 5 pixels of padding on the left and 1 pixel on the other sides.
		descriptionArea.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));

		java.awt.Insets insets = new java.awt.Insets(0, 5, 0, 0);
		descriptionArea.getInsets(insets);

		descriptionScrollPane.setViewportView(descriptionArea);

		// Panel descripcion AC
		panelLayout = new org.jdesktop.layout.GroupLayout(descriptionPanel);
		descriptionPanel.setLayout(panelLayout);
		// The description prefers a width of 356 pixels and can grow; vertically it is held at 42
		// pixels, with a flexible gap above it.
		panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(
		                panelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
		                        descriptionScrollPane,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE).add(descriptionTitleLabel)).addContainerGap()));
		panelLayout.setVerticalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(descriptionTitleLabel).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED,
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
		                descriptionScrollPane,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 42,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap()));

		// Encabezado de la huella digital
		fingerprintTitleLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
		fingerprintTitleLabel.setText("Huella Digital:");

		// Hash de la huella digital
		fingerprintScrollPane.setBorder(null);
		fingerprintScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		fingerprintScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		// Unlike the description, the fingerprint area has no line wrap, and its scroll bars are
		// off as well.
		fingerprintArea.setBackground(new java.awt.Color(224, 223, 227));
		fingerprintArea.setColumns(20);
		fingerprintArea.setEditable(false);
		fingerprintArea.setFont(new java.awt.Font("Tahoma", 0, 11));
		fingerprintArea.setRows(5);
		fingerprintArea.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));

		fingerprintScrollPane.setViewportView(fingerprintArea);

		// Panel de la huella digital
		panelLayout = new org.jdesktop.layout.GroupLayout(fingerprintPanel);
		fingerprintPanel.setLayout(panelLayout);
		// The scroll pane prefers 367 pixels of width; fingerprintLabel is indented 57 pixels and
		// held at 310. Vertically the scroll pane is fixed at 22 pixels, followed by a fixed
		// 83-pixel gap before the label.
		panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(
		                panelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
		                        fingerprintScrollPane,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE).add(
		                        panelLayout.createSequentialGroup().add(57, 57, 57).add(
		                                fingerprintLabel,
		                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 310,
		                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(
		                        fingerprintTitleLabel)).addContainerGap()));
		panelLayout.setVerticalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(fingerprintTitleLabel).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED).add(
		                fingerprintScrollPane,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
		                22,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(83, 83, 83).add(
		                fingerprintLabel,
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

		// Encabezado de la ruta
		pathTitleLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
		pathTitleLabel.setText("Ruta de la Certificación:");

		// Ruta de la certificación
		treeScrollPane.setBorder(null);

		certificateTree.setBackground(new java.awt.Color(224, 223, 227));
		certificateTree.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 1));
		certificateTree.setForeground(new java.awt.Color(0, 0, 0));
		certificateTree.setToolTipText("Haga click para descargar el certificado");

		// When index 6 is null the tree holds only the certificate's name as its root, and
		// treeNodes[1] stays null. Otherwise index 6 becomes the root and the certificate's name
		// becomes its only child.
		if (certificateData.get(6) == null)
		{
			treeNodes[0] = new DefaultMutableTreeNode(certificateData.get(0).toString());
		}
		else
		{
			treeNodes[0] = new DefaultMutableTreeNode(certificateData.get(6).toString());
			treeNodes[1] = new DefaultMutableTreeNode(certificateData.get(0).toString());
			treeNodes[0].add(treeNodes[1]);
		}

		// The model is rooted at treeNodes[0] in both cases, which the selection listener below
		// relies on.
		certificateTree.setModel(new DefaultTreeModel(treeNodes[0]));
		certificateTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
		{
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt)
			{
				String certificateHref;

				// Reference comparison with the root. Selecting the root opens index 7, and any
				// other node (only the child can be one) opens index 4. In the single-node tree
				// the certificate itself is the root, so it uses index 7.
				if (evt.getPath().getLastPathComponent() == treeNodes[0])
					certificateHref = String.valueOf(certificateData.get(7));
				else
					certificateHref = certificateData.get(4).toString();

				try
				{
					openLink(certificateHref);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		});
		// The icon is loaded as a classpath resource relative to the root of the class path.
		javax.swing.ImageIcon iconTree = new javax.swing.ImageIcon(
		        java.awt.Toolkit.getDefaultToolkit().getImage(
		                this.getClass().getResource("/imagenes/firmar16.gif")));
		javax.swing.tree.DefaultTreeCellRenderer treeRenderer = new javax.swing.tree.DefaultTreeCellRenderer();

		// Using one icon for leaf, open and closed nodes makes the root and the child look the
		// same.
		treeRenderer.setLeafIcon(iconTree);
		treeRenderer.setOpenIcon(iconTree);
		treeRenderer.setClosedIcon(iconTree);
		treeRenderer.setBackground(new Color(223, 224, 227));
		treeRenderer.setOpaque(true);
		treeRenderer.setToolTipText("Haga click para descargar e instalar el certificado");

		certificateTree.setCellRenderer(treeRenderer);
		// A count of 0 disables expanding and collapsing by clicking, so a click only selects.
		// Selection events fire only when the selection changes, so clicking the node that is
		// already selected does not open its link again.
		certificateTree.setToggleClickCount(0);
		treeScrollPane.setViewportView(certificateTree);

		// Hint de la ruta
		hintLabel.setFont(new java.awt.Font("Tahoma", 2, 10));
		hintLabel.setText("Haga click en los certificados para descargarlos e instalarlos");

		// Panel de la ruta
		panelLayout = new org.jdesktop.layout.GroupLayout(pathPanel);
		pathPanel.setLayout(panelLayout);
		panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(
		                panelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
		                        treeScrollPane,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE).add(
		                        pathTitleLabel).add(hintLabel)).addContainerGap()));
		// An 11-pixel top gap, then the title, the tree fixed at 51 pixels in height, and the
		// hint, with a flexible gap left at the bottom.
		panelLayout.setVerticalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().add(11, 11, 11).add(pathTitleLabel).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED).add(
		                treeScrollPane,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 51,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED).add(hintLabel).addContainerGap(
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Boton de cerrar
		closeButton.setText("Cerrar");
		// The button ends the dialog the same way as the window's close box, which
		// DISPOSE_ON_CLOSE also turns into a dispose.
		closeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				closeButtonActionPerformed(evt);
			}
		});

		// Imagen del certificado
		certificateImageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// A 1-pixel black border with rounded corners.
		certificateImageLabel.setBorder(new javax.swing.border.LineBorder(new Color(0, 0, 0), 1, true));

		panelLayout = new org.jdesktop.layout.GroupLayout(imagePanel);
		imagePanel.setLayout(panelLayout);
		// The image label is held at 150 pixels wide; its height prefers 25 pixels and can grow
		// with the header row.
		panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(certificateImageLabel,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		panelLayout.setVerticalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(certificateImageLabel,
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE).addContainerGap()));

		// Panel del dialogo
		panelLayout = new org.jdesktop.layout.GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(panelLayout);
		// Header and image sit side by side at the top, with description, fingerprint, path and a
		// right-aligned close button below them. In the vertical group the fingerprint panel is
		// fixed at 60 pixels.
		panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(
		                panelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
		                        pathPanel,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
		                        descriptionPanel,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
		                        fingerprintPanel,
		                        0, 376, Short.MAX_VALUE).add(
		                        org.jdesktop.layout.GroupLayout.TRAILING,
		                        panelLayout.createSequentialGroup().add(
		                                headerPanel,
		                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
		                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(
		                                org.jdesktop.layout.LayoutStyle.RELATED).add(
		                                imagePanel,
		                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
		                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
		                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(
		                        org.jdesktop.layout.GroupLayout.TRAILING, closeButton)).addContainerGap()));
		panelLayout.setVerticalGroup(panelLayout.createParallelGroup(
		        org.jdesktop.layout.GroupLayout.LEADING).add(
		        panelLayout.createSequentialGroup().addContainerGap().add(
		                panelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
		                        imagePanel,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
		                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
		                        headerPanel,
		                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46,
		                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED).add(descriptionPanel,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED).add(fingerprintPanel,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED).add(pathPanel,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
		                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
		                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                org.jdesktop.layout.LayoutStyle.RELATED).add(closeButton).addContainerGap()));

		// This first pack sizes the dialog with the placeholder texts; the constructor packs again
		// once the real data is in place.
		this.pack();
	}

	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Disposing the modal dialog lets the setVisible call in the constructor return.
		this.dispose();
	}

	/**
	 * Abre un enlace web (http o https) con el manejador del sistema.
	 */
	private static void openLink(String link) throws IOException
	{
		URI uri;
		try
		{
			// Surrounding whitespace is trimmed before parsing. A syntax error is rethrown as an
			// IOException, so callers handle a single exception type.
			uri = new URI(link.trim());
		}
		catch (URISyntaxException e)
		{
			throw new IOException("Enlace no valido: " + link);
		}

		String scheme = uri.getScheme();
		// The scheme check ignores case, so HTTPS passes. Strings without a scheme, and schemes
		// such as file or ftp, are rejected before anything runs.
		if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
			throw new IOException("Enlace no soportado: " + link);

		// The array form of exec passes the URI as a single argument with no shell parsing, and
		// toASCIIString escapes non-ASCII characters. The process is started without waiting for
		// it, and a failure to start it surfaces as an IOException.
		Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toASCIIString() });
	}
}
