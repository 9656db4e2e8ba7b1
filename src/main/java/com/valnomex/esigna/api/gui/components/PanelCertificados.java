/*
 * Shows one X.509 certificate in a dialog with two tabs: a General tab with the subject and issuer
 * common names and the validity dates, and a Details tab that lists attribute names and shows the
 * value of the selected one below. Every constructor ends in initComponents, which builds and lays
 * out the widgets, packs the window, and then wraps the certificate in CertificateAttributes to
 * fill the labels and the list. The attribute map is kept in a field because the list's selection
 * listener looks values up in it by the selected name.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.crypto.certificate.CertificateAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PanelCertificados extends JDialog {

	/**
	 * Maps attribute names to values and is taken from CertificateAttributes at the end of
	 * initComponents. The list shows its keys and the selection listener reads its values, so it
	 * must be assigned before the list receives data.
	 */
	Map attributes;
	/**
	 * Built from the certificate passed to the constructor; it supplies the attribute map and the
	 * four General-tab texts.
	 */
	private CertificateAttributes certificateAttributes = null;
	/**
	 * Bundle from LanguageFactory, used here only for the window title; all other texts come from
	 * a local bundle inside initComponents.
	 */
	private ResourceBundle bundle = LanguageFactory.getRsBundle("MessagesCrypto");
	JList attributeList;
	private JScrollPane listScrollPane;
	private JButton closeButton;
	private JPanel detailsPanel;
	JTextPane detailsTextPane;
	private JScrollPane detailsScrollPane;
	private JPanel generalPanel;
	private JTextPane infoPane;
	private JPanel buttonPanel;
	private JLabel validSinceLabel;
	private JLabel subjectLabel;
	private JLabel issuerLabel;
	private JLabel validToLabel;
	private JLabel iconLabel;
	private JLabel issuerValueLabel;
	private JLabel validSinceValueLabel;
	private JLabel subjectValueLabel;
	private JLabel titleLabel;
	private JLabel validToValueLabel;
	private JTabbedPane tabbedPane;
	private JSeparator topSeparator;
	private JSeparator bottomSeparator;
	private JLabel detailsTitleLabel;

	/**
	 * Without a parent, JDialog uses Swing's shared hidden owner frame and the dialog is modeless.
	 */
	public PanelCertificados(X509Certificate cert) {

		this.initComponents(cert);

	}

	/**
	 * The parent and modal flag go to JDialog before the shared setup runs.
	 */
	public PanelCertificados(Frame parent, boolean modal, X509Certificate cert) {
		super(parent, modal);
		this.initComponents(cert);
	}

	public PanelCertificados(Dialog parent, boolean modal, X509Certificate cert) {
		super(parent, modal);
		this.initComponents(cert);
	}

	/**
	 * Builds every widget, lays out both tabs and packs the dialog, and only then reads the
	 * certificate. Until then the value labels hold placeholder text.
	 */
	private void initComponents(X509Certificate cert) {

		infoPane = new JTextPane();
		tabbedPane = new JTabbedPane();
		generalPanel = new JPanel();
		iconLabel = new JLabel();
		titleLabel = new JLabel();
		topSeparator = new JSeparator();
		subjectLabel = new JLabel();
		issuerLabel = new JLabel();
		validSinceLabel = new JLabel();
		validToLabel = new JLabel();
		subjectValueLabel = new JLabel();
		issuerValueLabel = new JLabel();
		validSinceValueLabel = new JLabel();
		validToValueLabel = new JLabel();
		bottomSeparator = new JSeparator();
		detailsPanel = new JPanel();
		detailsTitleLabel = new JLabel();
		detailsScrollPane = new JScrollPane();
		detailsTextPane = new JTextPane();
		listScrollPane = new JScrollPane();
		attributeList = new JList();
		buttonPanel = new JPanel();
		closeButton = new JButton();

		// Font style 0 is Font.PLAIN and 1 is Font.BOLD throughout this method.
		infoPane.setFont(new Font("Verdana", 0, 10)); // NOI18N
		infoPane.setDisabledTextColor(new Color(0, 0, 0));
		infoPane.setEnabled(false);

		// Closing from the title bar disposes the window, just like the close button. The size
		// stays fixed at what pack() computes.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);

		generalPanel.setBackground(new Color(255, 255, 255));
		generalPanel.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

		// The image path is resolved from the classpath root.
		iconLabel.setIcon(new ImageIcon(getClass().getResource("/img/cer.gif"))); // NOI18N

		titleLabel.setFont(new Font("Verdana", 1, 12)); // NOI18N
		// This local bundle shadows the field and is loaded for the default locale, so every tab
		// and label text except the window title comes from it.
		ResourceBundle bundle = ResourceBundle.getBundle("MessagesCrypto");
		titleLabel.setText(bundle.getString("panelcertificados.general.title"));

		subjectLabel.setFont(new Font("Verdana", 1, 11)); // NOI18N
		subjectLabel.setText(bundle.getString("panelcertificados.general.subject"));

		issuerLabel.setFont(new Font("Verdana", 1, 11)); // NOI18N
		issuerLabel.setText(bundle.getString("panelcertificados.general.issuer"));

		validSinceLabel.setFont(new Font("Verdana", 1, 11)); // NOI18N
		validSinceLabel.setText(bundle.getString("panelcertificados.general.validitysince"));

		validToLabel.setFont(new Font("Verdana", 1, 11)); // NOI18N
		validToLabel.setText(bundle.getString("panelcertificados.general.validityto"));

		subjectValueLabel.setFont(new Font("Verdana", 0, 11)); // NOI18N
		// Placeholder texts, replaced with the certificate values at the end of this method.
		subjectValueLabel.setText("<Suscriptor>");

		issuerValueLabel.setFont(new Font("Verdana", 0, 11)); // NOI18N
		issuerValueLabel.setText("<Emisor>");

		validSinceValueLabel.setFont(new Font("Verdana", 0, 11)); // NOI18N
		validSinceValueLabel.setText("<Desde>");

		validToValueLabel.setFont(new Font("Verdana", 0, 11)); // NOI18N
		validToValueLabel.setText("<Hasta>");

		GroupLayout generalPanelLayout = new GroupLayout(generalPanel);
		generalPanel.setLayout(generalPanelLayout);
		// Columns: a 24px left inset; headings flush left with their values indented 10px; the two
		// validity headings in one column followed by their values; and the separators and the
		// icon/title row sharing a width of at least 363px. Trailing space of 21px or more takes
		// any extra width.
		generalPanelLayout.setHorizontalGroup(generalPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				generalPanelLayout
						.createSequentialGroup()
						.add(24, 24, 24)
						.add(generalPanelLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(generalPanelLayout.createSequentialGroup().add(10, 10, 10).add(issuerValueLabel))
								.add(generalPanelLayout.createSequentialGroup().add(10, 10, 10)
										.add(subjectValueLabel))
								.add(issuerLabel)
								.add(subjectLabel)
								.add(generalPanelLayout
										.createSequentialGroup()
										.add(generalPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(validSinceLabel).add(validToLabel))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(generalPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(validToValueLabel).add(validSinceValueLabel)))
								.add(generalPanelLayout
										.createParallelGroup(GroupLayout.TRAILING, false)
										.add(GroupLayout.LEADING, bottomSeparator)
										.add(GroupLayout.LEADING, topSeparator, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, generalPanelLayout.createSequentialGroup().add(iconLabel)
												.add(17, 17, 17).add(titleLabel)))).addContainerGap(21, Short.MAX_VALUE)));
		// Rows from top to bottom: a 19px margin, the icon and title aligned at their bottoms, the
		// separator, the subject pair, 17px, the issuer pair, 18px, and the two validity rows,
		// each with label and value on one baseline. After them come the 10px bottom separator and
		// at least 62px of slack.
		generalPanelLayout.setVerticalGroup(generalPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				generalPanelLayout
						.createSequentialGroup()
						.add(19, 19, 19)
						.add(generalPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(titleLabel)
								.add(iconLabel)).addPreferredGap(LayoutStyle.RELATED)
						.add(topSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED).add(subjectLabel).addPreferredGap(LayoutStyle.RELATED)
						.add(subjectValueLabel).add(17, 17, 17).add(issuerLabel).addPreferredGap(LayoutStyle.RELATED)
						.add(issuerValueLabel).add(18, 18, 18).add(generalPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(validSinceLabel)
								.add(validSinceValueLabel)).addPreferredGap(LayoutStyle.RELATED)
						.add(generalPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(validToLabel)
								.add(validToValueLabel)).addPreferredGap(LayoutStyle.RELATED)
						.add(bottomSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(62, Short.MAX_VALUE)));
		tabbedPane.addTab(bundle.getString("panelcertificados.tab.general"), generalPanel);

		// Leaves 8px gaps between the title (north), the attribute list (center) and the value
		// pane (south).
		detailsPanel.setLayout(new BorderLayout(8, 8));

		detailsTitleLabel.setFont(new Font("Verdana", 1, 12)); // NOI18N
		detailsTitleLabel.setText(bundle.getString("panelcertificados.details.title"));
		detailsPanel.add(detailsTitleLabel, BorderLayout.NORTH);

		detailsScrollPane.setBackground(new Color(255, 255, 255));
		detailsScrollPane.setBorder(null);
		detailsScrollPane.setAutoscrolls(true);
		// The scroll pane and its text pane both ask for 400x150, so the value area keeps that
		// size below the list.
		detailsScrollPane.setPreferredSize(new Dimension(400, 150));

		detailsTextPane.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		// Read-only; each list selection replaces the text rather than appending to it.
		detailsTextPane.setEditable(false);
		detailsTextPane.setFont(new Font("Verdana", 0, 10)); // NOI18N
		detailsTextPane.setDisabledTextColor(new Color(0, 0, 0));
		detailsTextPane.setMinimumSize(new Dimension(4, 100));
		detailsTextPane.setPreferredSize(new Dimension(400, 150));
		detailsScrollPane.setViewportView(detailsTextPane);

		detailsPanel.add(detailsScrollPane, BorderLayout.SOUTH);

		listScrollPane.setPreferredSize(new Dimension(390, 200));

		attributeList.setFont(new Font("Verdana", 0, 10)); // NOI18N
		// Single selection keeps the value pane to one attribute at a time.
		attributeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		attributeList.setMaximumSize(new Dimension(0, 1024));
		attributeList.setPreferredSize(new Dimension(390, 210));

		attributeList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent evt) {
				// A cleared selection reports a null value; the check skips it and leaves the
				// pane's current text unchanged.
				if (PanelCertificados.this.attributeList.getSelectedValue() != null) {
					String txt = PanelCertificados.this.attributeList.getSelectedValue().toString();
					// The list items are the map's keys, so the selected item's string form
					// fetches its value, and that value's toString is shown.
					txt = PanelCertificados.this.attributes.get(txt).toString();
					PanelCertificados.this.detailsTextPane.setText(txt);
				}
			}
		});
		listScrollPane.setViewportView(attributeList);

		detailsPanel.add(listScrollPane, BorderLayout.CENTER);

		tabbedPane.addTab(bundle.getString("panelcertificados.tab.details"), detailsPanel);

		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		buttonPanel.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		// Alignment 2 is FlowLayout.RIGHT, so the close button sits at the right with 15px
		// horizontal and 5px vertical gaps.
		buttonPanel.setLayout(new FlowLayout(2, 15, 5));

		closeButton.setText(bundle.getString("cerrar"));
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Disposes the dialog, the same end as closing it from the title bar.
				PanelCertificados.this.dispose();
			}
		});

		buttonPanel.add(closeButton);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// pack sizes the window from the preferred sizes set above, before the certificate texts
		// replace the placeholders.
		pack();
		// setDefaultLookAndFeelDecorated is static on JDialog, so this call applies to dialogs
		// created afterwards, not to this one.
		this.setDefaultLookAndFeelDecorated(false);

		// The title uses the LanguageFactory bundle field, not the local bundle.
		this.setTitle(this.bundle.getString("panelcertificados.title"));

		// The certificate is read only after the widgets exist. attributes is assigned before
		// setListData because the selection listener reads it.
		certificateAttributes = new CertificateAttributes(cert);
		this.attributes = certificateAttributes.getAttributes();
		// The list items appear in the map's key iteration order.
		this.attributeList.setListData(attributes.keySet().toArray());
		this.subjectValueLabel.setText(certificateAttributes.getSubjectCommonName());
		this.issuerValueLabel.setText(certificateAttributes.getIssuerCommonName());
		this.validSinceValueLabel.setText(certificateAttributes.isValidSince());
		this.validToValueLabel.setText(certificateAttributes.isValidTo());
	}
}
