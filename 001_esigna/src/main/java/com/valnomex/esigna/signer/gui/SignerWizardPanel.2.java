package com.valnomex.esigna.signer.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SignerWizardPanel extends JPanel {

	private JComboBox timestampServerCombo;
	private JButton addRecipientButton;
	private JButton notifyAddressesButton;
	private JButton editTimestampButton;
	private JButton addCommitmentButton;
	private JButton selectCertificateButton;
	private JComboBox commitmentTypeCombo;
	private JCheckBox checkDniBox;
	private JCheckBox checkSignerCert;
	private JCheckBox allPagesCheckBox;
	private JCheckBox commitmentsCheck;
	private JCheckBox contactInfoCheckBox;
	private JCheckBox forceAttachedCheckBox;
	private JCheckBox includeImageCheck;
	private JCheckBox ltvCheckBox;
	private JCheckBox copyOriginalFolderStructureCheckBox;
	private JCheckBox individualFileCheck;
	private JCheckBox copyFolderStructureCheckBox;
	private JCheckBox checkProductionPlaceCheckBox;
	private JCheckBox addNoticeCheckBox;
	private JCheckBox timestampAuthCheck;
	private JCheckBox timestampCheck;
	private JCheckBox notificationCheckBox;
	private JCheckBox xadesXlCheckBox;
	private JCheckBox enableGroupCheck;
	private JTextField certInfoField;
	private JRadioButton p12CertRadio;
	private JRadioButton windowsCertRadio;
	private JButton exitButton;
	private JLabel cityLabel;
	private JLabel commitmentCommentLabel;
	private JLabel commitmentTypeLabel;
	private JLabel pdfSignatureIconLabel;
	private JLabel contactLabel;
	private JLabel countryLabel;
	/**
	 * Despite its name, this label carries the postal-code caption in the production-place block.
	 */
	private JLabel policyHashLabel;
	/**
	 * Despite its name, this label carries the province caption in the production-place block.
	 */
	private JLabel policyIdLabel;
	private JLabel productionPlaceLabel;
	/**
	 * This label carries the signature reason caption beside reasonField.
	 */
	private JLabel commitmentValueLabel;
	/**
	 * This label carries the "imagen" caption beside imagePathField.
	 */
	private JLabel commitmentFieldLabel;
	/**
	 * Despite its name, this label carries the signature-widget location caption in the signature
	 * image block.
	 */
	private JLabel policyDigestLabel;	
	private JLabel certificateLabel;
	private JLabel certificatePasswordLabel;
	private ButtonGroup destinationButtonGroup;
	private JPasswordField certificatePasswordField;
	private JPanel certificatesPanel;
	private JPanel commitmentsPanel;
	private JPanel contactInfoPanel;
	private JPanel optionsPanel;
	private JPanel extendedPanel;
	private JPanel formatPanel;
	private JPanel notificationsPanel;
	private JPanel originalFilePanel;
	private JPanel otherOptionsPanel;
	private JPanel pdfFormatPanel;
	private JPanel productionPlacePanel;
	private JPanel timestampPanel;
	private JPanel destinationPanel;
	private JPanel anyFilePanel;
	private JRadioButton applicationCertRadioButton;
	private JRadioButton antFormatRadio;
	/**
	 * This is the PDF/PAdES radio, grouped with antFormatRadio in pdfFormatGroup.
	 */
	private JRadioButton contactRadio;
	private JRadioButton pkcs7Radio;
	private JRadioButton certificateRadioButton;
	private JRadioButton timestampUserPasswordRadio;
	private JRadioButton xadesRadio;
	private JScrollPane commitmentCommentScroll;
	private JScrollPane noticeScroll;
	private JButton saveButton;
	private JTextArea commitmentCommentArea;
	private JTextArea commentArea;
	private JTextField locationField;
	private JTextField reasonField;
	private JTextField contactInfoField;
	/**
	 * Package-private, unlike the other fields, so other classes in this package can read or set
	 * it directly. The field is not editable, so only code changes its text.
	 */
	JTextField imagePathField;
	/**
	 * Package-private like imagePathField. It is not editable, so a value appears only when code
	 * sets it.
	 */
	JTextField certificateField;
	private JTextField cityField;
	private JTextField countryField;
	private JTextField notifyAddressesField;
	private JTextField postalCodeField;
	private JTextField provinceField;
	private ButtonGroup certificateSourceGroup;
	private JPanel certificateSelectionPanel;
	private ButtonGroup formatButtonGroup;
	private ButtonGroup pdfFormatGroup;
	private ButtonGroup timestampAuthGroup;
	private JTabbedPane tabbedPane;
	private JEditorPane certInfoPane;
	private JButton directoryButton;
	private JButton infoButton;
	private JButton originalButton;
	private JCheckBox showFileCheckBox;
	private JCheckBox showPanelCheckBox;
	private JCheckBox deleteOriginalCheckBox;
	private JCheckBox keepOriginalCheck;
	private JCheckBox moveIfNeedToVerifyCheckBox;
	/**
	 * This panel holds the certificate information field and the HTML pane, titled from
	 * WizardGUI.PanelInfoCert.
	 */
	private JPanel busyPanel;
	private JPanel buttonsPanel;
	private JPanel notificationOptionsPanel;
	private JPasswordField timestampPasswordField;
	private JRadioButton cardCertRadio;
	private JRadioButton defaultLocationRadio;
	private JRadioButton directoryRadio;
	private JRadioButton askLocationRadio;
	private JScrollPane certificateInfoScroll;
	private JTextField directoryField;
	private JTextField originalPathField;
	private JTextField timestampUserField;
	private JCheckBox renameCheck;
	private JLabel timestampPasswordLabel;
	private JLabel timestampPasswordLabel2;
	/**
	 * This panel holds the signature image controls; its border title reads "Imagen de la firma".
	 */
	private JPanel commitmentPanel;
	private JTextField senderNameField;
	private JLabel notificationNameLabel;
	
	/**
	 * Creates every component before any block configures one, so each block can reference
	 * components from other panels without a NullPointerException. The method then configures five
	 * tabs in addTab order and the button row, and lays each container out with GroupLayout from
	 * the inside out. Every caption key must exist in MessagesGUI, and every icon path must exist
	 * on the classpath. Either one missing throws an exception and leaves the panel half built.
	 */
	private void initComponents() {
		formatButtonGroup = new ButtonGroup();
		certificateSourceGroup = new ButtonGroup();
		destinationButtonGroup = new ButtonGroup();
		pdfFormatGroup = new ButtonGroup();
		timestampAuthGroup = new ButtonGroup();
		tabbedPane = new JTabbedPane();
		formatPanel = new JPanel();
		anyFilePanel = new JPanel();
		xadesRadio = new JRadioButton();
		pkcs7Radio = new JRadioButton();
		individualFileCheck = new JCheckBox();
		forceAttachedCheckBox = new JCheckBox();
		xadesXlCheckBox = new JCheckBox();
		pdfFormatPanel = new JPanel();
		contactRadio = new JRadioButton();
		antFormatRadio = new JRadioButton();
		renameCheck = new JCheckBox();
		ltvCheckBox = new JCheckBox();
		commitmentPanel = new JPanel();
		includeImageCheck = new JCheckBox();
		imagePathField = new JTextField();
		commitmentFieldLabel = new JLabel();
		policyDigestLabel = new JLabel();
		// The icon-only button in the signature image block, laid out beside the widget location
		// caption.
		editTimestampButton = new JButton();
		// The 32 px icon-only button in the signature image block. Its accessible name comes from
		// the "seleccionar" key.
		addCommitmentButton = new JButton();
		pdfSignatureIconLabel = new JLabel();
		allPagesCheckBox = new JCheckBox();
		timestampPanel = new JPanel();
		timestampCheck = new JCheckBox();
		timestampServerCombo = new JComboBox<Object>();
		timestampAuthCheck = new JCheckBox();
		certificateRadioButton = new JRadioButton();
		timestampUserPasswordRadio = new JRadioButton();
		certificateLabel = new JLabel();
		certificatePasswordLabel = new JLabel();
		certificatePasswordField = new JPasswordField();
		certificateField = new JTextField();
		selectCertificateButton = new JButton();
		timestampPasswordLabel = new JLabel();
		timestampPasswordLabel2 = new JLabel();
		timestampUserField = new JTextField();
		timestampPasswordField = new JPasswordField();
		extendedPanel = new JPanel();
		productionPlacePanel = new JPanel();
		productionPlaceLabel = new JLabel();
		locationField = new JTextField();
		checkProductionPlaceCheckBox = new JCheckBox();
		cityLabel = new JLabel();
		policyIdLabel = new JLabel();
		policyHashLabel = new JLabel();
		countryLabel = new JLabel();
		cityField = new JTextField();
		provinceField = new JTextField();
		postalCodeField = new JTextField();
		countryField = new JTextField();
		commitmentsPanel = new JPanel();
		commitmentTypeLabel = new JLabel();
		commitmentTypeCombo = new JComboBox<Object>();
		commitmentCommentLabel = new JLabel();
		commitmentCommentScroll = new JScrollPane();
		commitmentCommentArea = new JTextArea();
		commitmentsCheck = new JCheckBox();
		reasonField = new JTextField();
		commitmentValueLabel = new JLabel();
		contactInfoPanel = new JPanel();
		contactLabel = new JLabel();
		contactInfoCheckBox = new JCheckBox();
		contactInfoField = new JTextField();
		certificatesPanel = new JPanel();
		certificateSelectionPanel = new JPanel();
		windowsCertRadio = new JRadioButton();
		p12CertRadio = new JRadioButton();
		applicationCertRadioButton = new JRadioButton();
		cardCertRadio = new JRadioButton();
		busyPanel = new JPanel();
		certInfoField = new JTextField();
		certificateInfoScroll = new JScrollPane();
		certInfoPane = new JEditorPane();
		optionsPanel = new JPanel();
		destinationPanel = new JPanel();
		askLocationRadio = new JRadioButton();
		defaultLocationRadio = new JRadioButton();
		directoryRadio = new JRadioButton();
		directoryField = new JTextField();
		directoryButton = new JButton();
		copyFolderStructureCheckBox = new JCheckBox();
		originalFilePanel = new JPanel();
		keepOriginalCheck = new JCheckBox();
		originalPathField = new JTextField();
		originalButton = new JButton();
		copyOriginalFolderStructureCheckBox = new JCheckBox();
		moveIfNeedToVerifyCheckBox = new JCheckBox();
		deleteOriginalCheckBox = new JCheckBox();
		otherOptionsPanel = new JPanel();
		showFileCheckBox = new JCheckBox();
		showPanelCheckBox = new JCheckBox();
		checkDniBox = new JCheckBox();
		checkSignerCert = new JCheckBox();
		notificationsPanel = new JPanel();
		notificationOptionsPanel = new JPanel();
		notificationCheckBox = new JCheckBox();
		enableGroupCheck = new JCheckBox();
		notifyAddressesField = new JTextField();
		addRecipientButton = new JButton();
		notifyAddressesButton = new JButton();
		addNoticeCheckBox = new JCheckBox();
		noticeScroll = new JScrollPane();
		commentArea = new JTextArea();
		notificationNameLabel = new JLabel();
		senderNameField = new JTextField();
		buttonsPanel = new JPanel();
		infoButton = new JButton();
		saveButton = new JButton();
		exitButton = new JButton();

		
		
		//======== this ========
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		//======== tabbedPane ========
		tabbedPane.addMouseListener(new MouseAdapter() {
			// BasicTabbedPaneUI changes the selected tab on mouse press. mouseClicked comes after
			// press and release, so by the time tabbedPaneMouseClicked runs, the clicked tab is
			// already selected. A drag between press and release may produce no click at all.
			@Override
			public void mouseClicked(MouseEvent e) {
				tabbedPaneMouseClicked(e);
			}
		});

		// getBundle throws MissingResourceException when no MessagesGUI bundle can be found. Every
		// getString below throws the same exception for a missing key, which stops construction
		// partway through. The one bundle is reused for all localized captions, tooltips and
		// accessible names.
		ResourceBundle bundle = ResourceBundle
				.getBundle("MessagesGUI");

		//======== formatPanel ========
		{

			//======== anyFilePanel ========
			{
				anyFilePanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.PanelCualquierArchivo")));

				//======== xadesRadio ========
				{
					// Added to formatButtonGroup and selected, so XAdES is the starting format.
					// Choosing CMS/CAdES deselects it through the group.
					formatButtonGroup.add(xadesRadio);
					xadesRadio.setSelected(true);
					xadesRadio.setText("XAdES (XML Advanced Electronic Signature)");
					// A zero empty border removes the look-and-feel inset, so the indicator lines
					// up with the other rows at the panel edge.
					xadesRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					xadesRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							xadesRadioActionPerformed(e);
						}
					});
				}

				//======== pkcs7Radio ========
				{
					// Clicks on pkcs7Radio go to axsigbutActionPerformed, not to a handler named
					// after the radio.
					formatButtonGroup.add(pkcs7Radio);
					pkcs7Radio.setText("CMS/CAdES");
					pkcs7Radio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					pkcs7Radio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							axsigbutActionPerformed(e);
						}
					});
				}

				//---- individualFileCheck ----
				individualFileCheck.setText(bundle.getString("signer.pkcs7_ind"));
				// No listener is attached. Toggling this box triggers nothing at once; its state
				// matters only where it is read.
				individualFileCheck.setBorder(null);

				//---- forceAttachedCheckBox ----
				forceAttachedCheckBox.setText(bundle.getString("WizardGUI.forceattached"));
				forceAttachedCheckBox.setBorder(null);

				//---- xadesXlCheckBox ----
				xadesXlCheckBox.setText(bundle.getString("signer.format.xades.xl"));
				// If no action command is set, AbstractButton reports its text as the command.
				// Setting an empty string makes getActionCommand return "" rather than the
				// localized caption.
				xadesXlCheckBox.setActionCommand("");
				xadesXlCheckBox.setBorder(null);
				xadesXlCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						xadesXlCheckBoxActionPerformed(e);
					}
				});

				GroupLayout anyFilePanelLayout = new GroupLayout(anyFilePanel);
				anyFilePanel.setLayout(anyFilePanelLayout);
				// All rows share one left-aligned column. The trailing gap is at least 179 px and
				// grows to take up any extra width.
				anyFilePanelLayout.setHorizontalGroup(anyFilePanelLayout.createParallelGroup()
						.add(anyFilePanelLayout.createSequentialGroup()
							.add(anyFilePanelLayout.createParallelGroup()
								.add(xadesRadio)
								.add(individualFileCheck)
								.add(forceAttachedCheckBox)
								.add(pkcs7Radio)
								.add(xadesXlCheckBox))
							.add(179, 186, Short.MAX_VALUE))
				);
				// Top to bottom the rows are: XAdES, CMS/CAdES, XL, individual file, force
				// attached. The first two are fixed at 15 px. The last two stretch to fill the
				// fixed panel height.
				anyFilePanelLayout.setVerticalGroup(anyFilePanelLayout.createParallelGroup()
						.add(GroupLayout.TRAILING, anyFilePanelLayout.createSequentialGroup()
							.add(xadesRadio, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(pkcs7Radio, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
							.add(7, 7, 7)
							.add(xadesXlCheckBox)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(individualFileCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(forceAttachedCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
			}

			//======== pdfFormatPanel ========
			{
				pdfFormatPanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.PanelArchivoPDF")));

				//======== contactRadio ========
				{
					pdfFormatGroup.add(contactRadio);
					contactRadio.setText("PDF/PAdES");
					contactRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					contactRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							contactRadioActionPerformed(e);
						}
					});
				}

				//======== antFormatRadio ========
				{
					pdfFormatGroup.add(antFormatRadio);
					// pdfFormatGroup is separate from formatButtonGroup, so one PDF choice and one
					// any-file choice are selected at the same time. The older PDF format is the
					// PDF default.
					antFormatRadio.setSelected(true);
					antFormatRadio.setText(bundle
							.getString("signer.anteriorPDF"));
					antFormatRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					antFormatRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							antFormatRadioActionPerformed(e);
						}
					});
				}

				//---- renameCheck ----
				renameCheck.setText(bundle.getString("WizardGUI.PanelArchivoPDF.check.rename"));
				// renameCheck starts disabled; nothing in this method enables it.
				renameCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				renameCheck.setEnabled(false);

				//---- ltvCheckBox ----
				ltvCheckBox.setText(bundle.getString("signer.format.pdf.ltv"));
				// As with xadesXlCheckBox, the empty action command replaces the caption fallback,
				// so the event's command is "".
				ltvCheckBox.setActionCommand("");
				ltvCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ltvCheckBoxActionPerformed(e);
					}
				});

				GroupLayout pdfFormatPanelLayout = new GroupLayout(pdfFormatPanel);
				pdfFormatPanel.setLayout(pdfFormatPanelLayout);
				// ltvCheckBox sits in its own group after a container gap, which indents it under
				// the PAdES radio.
				pdfFormatPanelLayout.setHorizontalGroup(pdfFormatPanelLayout.createParallelGroup()
						.add(pdfFormatPanelLayout.createSequentialGroup()
							.add(pdfFormatPanelLayout.createParallelGroup()
								.add(antFormatRadio)
								.add(contactRadio)
								.add(renameCheck)
								.add(pdfFormatPanelLayout.createSequentialGroup()
									.addContainerGap()
									.add(ltvCheckBox)))
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
				// Top to bottom the rows are: older format, PAdES, LTV, rename. The gap before
				// rename is at least 15 px and grows.
				pdfFormatPanelLayout.setVerticalGroup(pdfFormatPanelLayout.createParallelGroup()
						.add(pdfFormatPanelLayout.createSequentialGroup()
							.add(antFormatRadio)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(contactRadio)
							.addPreferredGap(LayoutStyle.UNRELATED)
							.add(ltvCheckBox)
							.addPreferredGap(LayoutStyle.RELATED, 15, Short.MAX_VALUE)
							.add(renameCheck))
				);
			}

			//======== commitmentPanel ========
			{
				// The title is a literal string, not a bundle entry, so it stays the same in every
				// locale.
				commitmentPanel.setBorder(BorderFactory.createTitledBorder("Imagen de la firma"));

				//---- includeImageCheck ----
				includeImageCheck.setText(bundle.getString("signer.signatureimage"));
				includeImageCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				// includeImageCheck, the position button and the file button all start disabled,
				// and imagePathField is read-only. Nothing in this method enables them.
				includeImageCheck.setEnabled(false);
				includeImageCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						includeImageCheckActionPerformed(e);
					}
				});

				//---- imagePathField ----
				imagePathField.setEditable(false);

				//---- commitmentFieldLabel ----
				commitmentFieldLabel.setText(bundle.getString("imagen"));

				//---- policyDigestLabel ----
				policyDigestLabel.setText(bundle
						.getString("signer.signaturewidgetlocation"));
				policyDigestLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				//---- editTimestampButton ----
				editTimestampButton.setIcon(new ImageIcon(getClass()
						.getResource("/imagenes/move_image_48.png")));
				// Icon paths start with a slash, so they resolve from the classpath root rather
				// than this package. If the file is missing, getResource returns null and the
				// ImageIcon constructor throws a NullPointerException. The same applies to every
				// icon in this method. The empty border leaves only the icon visible, and the
				// layout pins this button at 54 by 56 px.
				editTimestampButton.setBorder(BorderFactory
						.createEmptyBorder(0, 0, 0, 0));
				editTimestampButton.setEnabled(false);
				editTimestampButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						editTimestampButtonActionPerformed(e);
					}
				});

				//---- addCommitmentButton ----
				addCommitmentButton.setIcon(new ImageIcon(getClass()
						.getResource("/imagenes/open24.png")));
				addCommitmentButton.setEnabled(false);
				// Minimum, preferred and maximum are all 32 by 32, so the button never stretches.
				// The layout also adds it at a fixed 32.
				addCommitmentButton.setMaximumSize(new Dimension(32, 32));
				addCommitmentButton.setMinimumSize(new Dimension(32, 32));
				addCommitmentButton.setPreferredSize(new Dimension(32, 32));
				addCommitmentButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Clicks on addCommitmentButton go to xadesrtLocationActionPerformed.
						xadesrtLocationActionPerformed(e);
					}
				});

				//---- pdfSignatureIconLabel ----
				pdfSignatureIconLabel.setIcon(new ImageIcon(getClass()
						.getResource("/imagenes/eliminar16.gif")));

				//---- allPagesCheckBox ----
				allPagesCheckBox.setText(bundle.getString("signer.signaturewidgetallpages.title"));
				allPagesCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				GroupLayout commitmentPanelLayout = new GroupLayout(commitmentPanel);
				commitmentPanel.setLayout(commitmentPanelLayout);
				// includeImageCheck has the first row to itself. Below it, the image caption is
				// indented 16 px beside the widget-location caption. The position button is fixed
				// at 54 px after a 28 px gap, and the file button is pushed to the right edge.
				commitmentPanelLayout.setHorizontalGroup(commitmentPanelLayout.createParallelGroup()
						.add(commitmentPanelLayout.createSequentialGroup()
							.add(includeImageCheck)
							.add(0, 0, Short.MAX_VALUE))
						.add(commitmentPanelLayout.createSequentialGroup()
							.add(commitmentPanelLayout.createParallelGroup()
								.add(commitmentPanelLayout.createSequentialGroup()
									.add(commitmentPanelLayout.createParallelGroup()
										.add(commitmentPanelLayout.createSequentialGroup()
											.add(16, 16, 16)
											.add(commitmentFieldLabel))
										.add(policyDigestLabel))
									.add(commitmentPanelLayout.createParallelGroup()
										.add(commitmentPanelLayout.createSequentialGroup()
											.add(28, 28, 28)
											.add(editTimestampButton, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
											.add(18, 18, 18)
											.add(commitmentPanelLayout.createParallelGroup()
												.add(commitmentPanelLayout.createSequentialGroup()
													.add(0, 0, Short.MAX_VALUE)
													.add(addCommitmentButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
												.add(commitmentPanelLayout.createSequentialGroup()
													.add(pdfSignatureIconLabel)
													.add(0, 0, Short.MAX_VALUE))))
										.add(commitmentPanelLayout.createSequentialGroup()
											.addPreferredGap(LayoutStyle.RELATED)
											.add(imagePathField))))
								.add(commitmentPanelLayout.createSequentialGroup()
									.add(allPagesCheckBox)
									.add(0, 0, Short.MAX_VALUE)))
							.addContainerGap())
				);
				// The path field and its caption share a baseline. The position button is fixed at
				// 56 px tall, and allPagesCheckBox sits last.
				commitmentPanelLayout.setVerticalGroup(commitmentPanelLayout.createParallelGroup()
						.add(commitmentPanelLayout.createSequentialGroup()
							.add(includeImageCheck)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(commitmentPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(imagePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(commitmentFieldLabel))
							.add(commitmentPanelLayout.createParallelGroup()
								.add(commitmentPanelLayout.createSequentialGroup()
									.addPreferredGap(LayoutStyle.RELATED)
									.add(addCommitmentButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addContainerGap())
								.add(GroupLayout.TRAILING, commitmentPanelLayout.createSequentialGroup()
									.addPreferredGap(LayoutStyle.RELATED, 12, Short.MAX_VALUE)
									.add(commitmentPanelLayout.createParallelGroup()
										.add(pdfSignatureIconLabel)
										.add(policyDigestLabel)
										.add(editTimestampButton, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
									.addPreferredGap(LayoutStyle.RELATED, 13, Short.MAX_VALUE)
									.add(allPagesCheckBox))))
				);
			}			
			// The button shows only an icon, so this name is what assistive technology announces
			// for it.
			addCommitmentButton.getAccessibleContext()
					.setAccessibleName(bundle.getString("seleccionar"));

			//======== timestampPanel ========
			{
				timestampPanel.setBorder(BorderFactory.createTitledBorder(bundle
						.getString("WizardGUI.PanelTitleTimestamp")));

				//---- timestampCheck ----
				timestampCheck.setText(bundle.getString("signer.applytsp"));
				timestampCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				timestampCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						timestampCheckActionPerformed(e);
					}
				});

				//---- timestampServerCombo ----
				timestampServerCombo.setModel(new DefaultComboBoxModel<Object>(new String[] {
					"ACCV",
					"Camerfirma TSU2",
					"FNMT APE",
					"FNMT"
				}));
				// The selection is made before the item listener is attached, so this initial
				// choice never reaches timestampServerComboItemStateChanged.
				timestampServerCombo.setSelectedItem("Camerfirma");
				// The server list, the authentication check, both authentication radios and all
				// certificate and user/password inputs start disabled. Only timestampCheck is
				// enabled at start.
				timestampServerCombo.setEnabled(false);
				timestampServerCombo.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						timestampServerComboItemStateChanged(e);
					}
				});

				//---- timestampAuthCheck ----
				timestampAuthCheck.setText(bundle
						.getString("signerwizardpanel.autentificacion"));
				timestampAuthCheck
						.setToolTipText("Marcar para seleccionar autentificaci\u00f3n en la petici\u00f3n de timestamp");
				timestampAuthCheck.setBorder(null);
				timestampAuthCheck.setEnabled(false);
				timestampAuthCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						timestampAuthCheckActionPerformed(e);
					}
				});

				//---- certificateRadioButton ----
				certificateRadioButton.setSelected(true);
				certificateRadioButton.setText("Certificado");
				certificateRadioButton.setEnabled(false);
				certificateRadioButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						certificateRadioButtonActionPerformed(e);
					}
				});
				// The button is added while already selected, so it becomes the group's selection.
				// A selected button added to a group that already has a selection would be
				// deselected instead.
				timestampAuthGroup.add(certificateRadioButton);

				//---- timestampUserPasswordRadio ----
				timestampUserPasswordRadio
						.setText("Usuario y contrase\u00f1a");
				timestampUserPasswordRadio.setEnabled(false);
				timestampUserPasswordRadio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						timestampUserPasswordRadioActionPerformed(e);
					}
				});
				// Added unselected, so certificateRadioButton stays the group's choice. Selecting
				// this one later deselects it, because the group allows one selected button at a
				// time.
				timestampAuthGroup.add(timestampUserPasswordRadio);

				//---- certificateLabel ----
				certificateLabel.setText("Certificado :");
				certificateLabel.setEnabled(false);

				//---- certificatePasswordLabel ----
				certificatePasswordLabel.setText("Pin :");
				certificatePasswordLabel.setEnabled(false);

				//---- certificatePasswordField ----
				certificatePasswordField.setEnabled(false);

				//---- certificateField ----
				certificateField.setEditable(false);

				//---- selectCertificateButton ----
				selectCertificateButton.setIcon(new ImageIcon(getClass()
						.getResource("/imagenes/open24.png")));
				selectCertificateButton.setEnabled(false);
				selectCertificateButton.setMaximumSize(new Dimension(32, 32));
				selectCertificateButton.setMinimumSize(new Dimension(32, 32));
				// Pinned at 32 by 32 like the other folder buttons. The layout keeps it at 32 both
				// ways.
				selectCertificateButton.setPreferredSize(new Dimension(32, 32));
				selectCertificateButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						selectCertificateButtonActionPerformed(e);
					}
				});

				//---- timestampPasswordLabel ----
				timestampPasswordLabel.setText(bundle
						.getString("viewer.send.panel.password"));
				timestampPasswordLabel
						.setToolTipText("Password para la autentificaci\u00f3n de petici\u00f3n de timestamp.");
				timestampPasswordLabel.setEnabled(false);

				//---- timestampPasswordLabel2 ----
				timestampPasswordLabel2.setText(bundle
						.getString("viewer.send.panel.usuario"));
				// Despite its name, this label carries the user caption and shares a baseline with
				// timestampUserField. timestampPasswordLabel sits beside the password field.
				timestampPasswordLabel2
						.setToolTipText("usuario de autentificaci\u00f3n para el timestamp.");
				timestampPasswordLabel2.setEnabled(false);

				//---- timestampUserField ----
				timestampUserField
						.setToolTipText("usuario de autentificaci\u00f3n para el timestamp.");
				timestampUserField.setEnabled(false);

				//---- timestampPasswordField ----
				timestampPasswordField
						.setToolTipText("Password para la autentificaci\u00f3n de petici\u00f3n de timestamp.");
				timestampPasswordField.setEnabled(false);

				GroupLayout timestampPanelLayout = new GroupLayout(
						timestampPanel);
				timestampPanel.setLayout(timestampPanelLayout);
				// Certificate rows are indented 8 px, with right-aligned captions. The server list
				// is fixed at 198 px wide.
				timestampPanelLayout.setHorizontalGroup(timestampPanelLayout
						.createParallelGroup()
						.add(timestampPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(timestampPanelLayout
										.createParallelGroup()
										.add(timestampPanelLayout
												.createSequentialGroup()
												.add(8, 8, 8)
												.add(timestampPanelLayout
														.createParallelGroup(
																GroupLayout.TRAILING)
														.add(certificatePasswordLabel)
														.add(certificateLabel))
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampPanelLayout
																.createSequentialGroup()
																.add(certificatePasswordField)
																.add(18, 18, 18)
																.add(selectCertificateButton,
																		GroupLayout.PREFERRED_SIZE,
																		32,
																		GroupLayout.PREFERRED_SIZE))
														.add(certificateField)))
										.add(timestampPanelLayout
												.createSequentialGroup()
												.add(timestampPanelLayout
														.createParallelGroup(
																GroupLayout.TRAILING)
														.add(timestampPasswordLabel)
														.add(timestampPasswordLabel2))
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampUserField)
														.add(timestampPasswordField)))
										.add(timestampPanelLayout
												.createSequentialGroup()
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampAuthCheck)
														.add(certificateRadioButton)
														.add(timestampUserPasswordRadio)
														.add(timestampServerCombo,
																GroupLayout.PREFERRED_SIZE,
																198,
																GroupLayout.PREFERRED_SIZE))
												.add(0, 0, Short.MAX_VALUE)))
								.addContainerGap())
						.add(timestampPanelLayout
								.createSequentialGroup()
								.add(timestampCheck)
								.add(0, 0, Short.MAX_VALUE)));
				// Top to bottom the rows are: timestampCheck, server list, authentication check,
				// certificate radio, certificate field, PIN with the select button beside it,
				// user/password radio, user, password.
				timestampPanelLayout
						.setVerticalGroup(timestampPanelLayout
								.createParallelGroup()
								.add(GroupLayout.TRAILING,
										timestampPanelLayout
												.createSequentialGroup()
												.add(timestampCheck)
												.add(3, 3, 3)
												.add(timestampServerCombo,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.add(8, 8, 8)
												.add(timestampAuthCheck)
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(certificateRadioButton)
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(certificateLabel)
														.add(certificateField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampPanelLayout
																.createSequentialGroup()
																.add(timestampPanelLayout
																		.createParallelGroup(
																				GroupLayout.BASELINE)
																		.add(certificatePasswordField,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.add(certificatePasswordLabel))
																.addPreferredGap(
																		LayoutStyle.RELATED)
																.add(timestampUserPasswordRadio))
														.add(selectCertificateButton,
																GroupLayout.PREFERRED_SIZE,
																32,
																GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(timestampPanelLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(timestampUserField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.add(timestampPasswordLabel2))
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampPasswordLabel,
																GroupLayout.PREFERRED_SIZE,
																16,
																GroupLayout.PREFERRED_SIZE)
														.add(timestampPasswordField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))));
			}

			GroupLayout formatPanelLayout = new GroupLayout(formatPanel);
			formatPanel.setLayout(formatPanelLayout);
			formatPanelLayout.setHorizontalGroup(formatPanelLayout
					.createParallelGroup().add(
							formatPanelLayout
									.createSequentialGroup()
									.addContainerGap()
									.add(formatPanelLayout
											.createParallelGroup()
											.add(pdfFormatPanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.add(GroupLayout.TRAILING,
													anyFilePanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.add(commitmentPanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.add(timestampPanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE))
									.addContainerGap()));
			// anyFilePanel is pinned at 127 px tall, so any row added to it needs a larger value
			// here or it is clipped. The other three panels take their preferred height. The
			// trailing gap of at least 148 absorbs spare height.
			formatPanelLayout.setVerticalGroup(formatPanelLayout
					.createParallelGroup().add(
							formatPanelLayout
									.createSequentialGroup()
									.addContainerGap()
									.add(anyFilePanel,
											GroupLayout.PREFERRED_SIZE, 127,
											GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(pdfFormatPanel,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.DEFAULT_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(commitmentPanel,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.DEFAULT_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(timestampPanel,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.DEFAULT_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addContainerGap(148, Short.MAX_VALUE)));
			// Without an explicit name, a JComponent's accessible name falls back to its titled
			// border text. These bundle entries replace that fallback.
			anyFilePanel.getAccessibleContext().setAccessibleName(
					bundle.getString("AnyFile"));
			pdfFormatPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("PDFile"));
		}
		// Tab indices follow addTab order: format 0, extended 1, certificates 2, options 3,
		// notifications 4. Inserting or moving an addTab call shifts every later index.
		tabbedPane.addTab(bundle.getString("WizardGUI.FormatoFirma"),
				formatPanel);

		//======== extendedPanel ========
		{

			//======== productionPlacePanel ========
			{
				// The title is a literal and is not localized through MessagesGUI.
				productionPlacePanel.setBorder(BorderFactory.createTitledBorder("Lugar de la firma"));

				//---- productionPlaceLabel ----
				productionPlaceLabel.setText(bundle
						.getString("signerwizard.extended.signatureproductionplace"));
				productionPlaceLabel.setToolTipText(bundle
						.getString("signerwizard.extended.signatureproductionplacepdf.tooltip"));
				// Every caption and field in this block starts disabled. Only
				// checkProductionPlaceCheckBox has a listener.
				productionPlaceLabel.setEnabled(false);

				//---- locationField ----
				locationField
						.setToolTipText(bundle
								.getString("signerwizard.extended.signatureproductionplacepdf.tooltip"));
				locationField.setEnabled(false);

				//---- checkProductionPlaceCheckBox ----
				checkProductionPlaceCheckBox.setText(bundle.getString(
						"signerwizard.extended.checksignatureproductionplace"));
				checkProductionPlaceCheckBox.setToolTipText(bundle.getString(
						"signerwizard.extended.signatureproductionplace.tooltip"));
				checkProductionPlaceCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				checkProductionPlaceCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						checkProductionPlaceCheckBoxActionPerformed(e);
					}
				});

				//---- cityLabel ----
				cityLabel.setText(bundle.getString("signerwizard.extended.city"));
				cityLabel.setEnabled(false);

				//---- policyIdLabel ----
				policyIdLabel.setText(bundle.getString(
						"signerwizard.extended.province"));
				policyIdLabel.setEnabled(false);

				//---- policyHashLabel ----
				policyHashLabel.setText(bundle.getString(
						"signerwizard.extended.postalcode"));
				policyHashLabel.setEnabled(false);

				//---- countryLabel ----
				countryLabel.setText(bundle.getString("signerwizard.extended.country"));
				countryLabel.setEnabled(false);

				//---- cityField ----
				cityField.setEnabled(false);

				//---- provinceField ----
				provinceField.setEnabled(false);

				//---- postalCodeField ----
				postalCodeField.setEnabled(false);

				//---- countryField ----
				countryField.setEnabled(false);

				GroupLayout productionPlacePanelLayout = new GroupLayout(productionPlacePanel);
				productionPlacePanel.setLayout(productionPlacePanelLayout);
				productionPlacePanelLayout.setHorizontalGroup(
					productionPlacePanelLayout.createParallelGroup()
						.add(productionPlacePanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(productionPlacePanelLayout.createParallelGroup()
								.add(productionPlaceLabel)
								.add(policyIdLabel)
								.add(policyHashLabel)
								.add(countryLabel)
								.add(cityLabel))
							.add(13, 13, 13)
							.add(productionPlacePanelLayout.createParallelGroup()
								.add(locationField)
								.add(countryField)
								.add(postalCodeField)
								.add(provinceField)
								.add(cityField))
							.addContainerGap())
						.add(productionPlacePanelLayout.createSequentialGroup()
							.add(checkProductionPlaceCheckBox)
							.add(0, 0, Short.MAX_VALUE))
				);
				productionPlacePanelLayout.setVerticalGroup(
					productionPlacePanelLayout.createParallelGroup()
						.add(productionPlacePanelLayout.createSequentialGroup()
							.add(checkProductionPlaceCheckBox)
							.addPreferredGap(LayoutStyle.UNRELATED)
							.add(productionPlacePanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(productionPlaceLabel)
								.add(locationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(productionPlacePanelLayout.createParallelGroup(GroupLayout.LEADING, false)
								.add(cityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(productionPlacePanelLayout.createSequentialGroup()
									.add(5, 5, 5)
									.add(cityLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(productionPlacePanelLayout.createParallelGroup(GroupLayout.LEADING, false)
								.add(provinceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(productionPlacePanelLayout.createSequentialGroup()
									.add(5, 5, 5)
									.add(policyIdLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(productionPlacePanelLayout.createParallelGroup(GroupLayout.LEADING, false)
								.add(postalCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(productionPlacePanelLayout.createSequentialGroup()
									.add(5, 5, 5)
									.add(policyHashLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(productionPlacePanelLayout.createParallelGroup()
								.add(countryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(countryLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
				// An empty description still counts as set. Assistive technology therefore gets an
				// empty string instead of falling back to the tooltip text.
				checkProductionPlaceCheckBox.getAccessibleContext().setAccessibleDescription("");
			}

			//======== commitmentsPanel ========
			{
				// The title is a literal and is not localized through MessagesGUI.
				commitmentsPanel.setBorder(BorderFactory.createTitledBorder("Acuerdos de firma"));

				//---- commitmentTypeLabel ----
				commitmentTypeLabel.setText(bundle.getString(
						"signerwizard.extended.signaturecommitmenttype"));
				commitmentTypeLabel.setEnabled(false);

				//---- commitmentTypeCombo ----
				commitmentTypeCombo.setModel(new DefaultComboBoxModel<Object>(commitmentTypeOptions));
				// A non-editable JComboBox only changes its selection to an item equal to one in
				// its model. Otherwise it keeps the model's first entry. No listener is attached
				// to this combo here, so nothing reacts to this call.
				commitmentTypeCombo.setSelectedItem("Origen");
				commitmentTypeCombo.setToolTipText(bundle.getString(
						"signerwizard.extended.commitmentcombo.tooltip"));
				commitmentTypeCombo.setEnabled(false);

				//---- commitmentCommentLabel ----
				commitmentCommentLabel
						.setText(bundle
								.getString("signerwizard.extended.signaturecommitmentcomment"));
				commitmentCommentLabel.setEnabled(false);

				//======== commitmentCommentScroll ========
				{

					//---- commitmentCommentArea ----
					commitmentCommentArea.setColumns(20);
					// Twenty columns and five rows only set the preferred size. The vertical
					// layout fixes the scroll pane at 98 px anyway.
					commitmentCommentArea.setRows(5);
					commitmentCommentArea.setEnabled(false);
					commitmentCommentScroll.setViewportView(commitmentCommentArea);
				}

				//---- commitmentsCheck ----
				commitmentsCheck.setText(bundle.getString(
						"signerwizard.extended.checksignaturecommitments"));
				commitmentsCheck.setToolTipText(bundle.getString(
						"signerwizard.extended.checksignaturecommitments.tooltip"));
				commitmentsCheck.setBorder(null);
				commitmentsCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						commitmentsCheckActionPerformed(e);
					}
				});

				//---- reasonField ----
				reasonField
						.setToolTipText(bundle
								.getString("signerwizard.extended.signaturereason.tooltip"));
				reasonField.setEnabled(false);

				//---- commitmentValueLabel ----
				commitmentValueLabel
						.setText(bundle
								.getString("signerwizard.extended.signaturereason"));
				commitmentValueLabel
						.setToolTipText(bundle
								.getString("signerwizard.extended.signaturereason.tooltip"));
				commitmentValueLabel.setEnabled(false);

				GroupLayout commitmentsPanelLayout = new GroupLayout(
						commitmentsPanel);
				commitmentsPanel.setLayout(commitmentsPanelLayout);
				// The commitment type combo prefers 172 px and grows, keeping a 61 px right
				// margin. The comment area and reason field keep a 10 px margin.
				commitmentsPanelLayout.setHorizontalGroup(commitmentsPanelLayout
						.createParallelGroup().add(
								commitmentsPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(commitmentsPanelLayout
												.createParallelGroup()
												.add(commitmentCommentLabel)
												.add(commitmentTypeLabel)
												.add(commitmentValueLabel))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(commitmentsPanelLayout
												.createParallelGroup()
												.add(commitmentsPanelLayout
														.createSequentialGroup()
														.add(commitmentsPanelLayout
																.createParallelGroup()
																.add(commitmentCommentScroll,
																		GroupLayout.PREFERRED_SIZE,
																		0,
																		Short.MAX_VALUE)
																.add(reasonField))
														.add(10, 10, 10))
												.add(commitmentsPanelLayout
														.createSequentialGroup()
														.add(commitmentTypeCombo,
																0, 172,
																Short.MAX_VALUE)
														.add(61, 61, 61)))
										.add(2, 2, 2))
						.add(commitmentsPanelLayout
								.createSequentialGroup()
								.add(commitmentsCheck)
								.add(0, 0, Short.MAX_VALUE)));
				commitmentsPanelLayout
						.setVerticalGroup(commitmentsPanelLayout
								.createParallelGroup()
								.add(GroupLayout.TRAILING,
										commitmentsPanelLayout
												.createSequentialGroup()
												.add(commitmentsCheck)
												.add(19, 19, 19)
												.add(commitmentsPanelLayout
														.createParallelGroup()
														.add(commitmentTypeCombo,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.add(commitmentTypeLabel))
												.add(18, 18, 18)
												.add(commitmentsPanelLayout
														.createParallelGroup()
														.add(commitmentCommentScroll,
																GroupLayout.PREFERRED_SIZE,
																98,
																GroupLayout.PREFERRED_SIZE)
														.add(commitmentCommentLabel))
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(commitmentsPanelLayout
														.createParallelGroup()
														.add(commitmentValueLabel)
														.add(reasonField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
												.addContainerGap(
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)));
			}

			//======== contactInfoPanel ========
			{
				// The title is a literal, so it does not follow the MessagesGUI locale. Unlike the
				// production-place and commitment blocks, this label and field start enabled
				// whatever the state of the check box.
				contactInfoPanel.setBorder(BorderFactory.createTitledBorder("Informaci\u00f3n de contacto"));

				//---- contactLabel ----
				contactLabel.setText("Contacto :");

				//---- contactInfoCheckBox ----
				contactInfoCheckBox.setText("Aplicar informaci\u00f3n de contacto");
				contactInfoCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						contactInfoCheckBoxActionPerformed(e);
					}
				});

				//---- contactInfoField ----
				contactInfoField.setToolTipText("");

				GroupLayout contactInfoPanelLayout = new GroupLayout(contactInfoPanel);
				contactInfoPanel.setLayout(contactInfoPanelLayout);
				// The contact field is fixed at 222 px. The gap before it is at least 120 px and
				// absorbs extra width.
				contactInfoPanelLayout.setHorizontalGroup(
					contactInfoPanelLayout.createParallelGroup()
						.add(contactInfoPanelLayout.createSequentialGroup()
							.add(contactInfoCheckBox)
							.add(0, 0, Short.MAX_VALUE))
						.add(contactInfoPanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(contactLabel)
							.addPreferredGap(LayoutStyle.RELATED, 120, Short.MAX_VALUE)
							.add(contactInfoField, GroupLayout.PREFERRED_SIZE, 222, GroupLayout.PREFERRED_SIZE)
							.addContainerGap())
				);
				contactInfoPanelLayout.setVerticalGroup(
					contactInfoPanelLayout.createParallelGroup()
						.add(contactInfoPanelLayout.createSequentialGroup()
							.add(contactInfoCheckBox)
							.addPreferredGap(LayoutStyle.UNRELATED)
							.add(contactInfoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(contactLabel)
								.add(contactInfoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addContainerGap(33, Short.MAX_VALUE))
				);
			}

			GroupLayout extendedPanelLayout = new GroupLayout(extendedPanel);
			extendedPanel.setLayout(extendedPanelLayout);
			extendedPanelLayout.setHorizontalGroup(
				extendedPanelLayout.createParallelGroup()
					.add(extendedPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(extendedPanelLayout.createParallelGroup()
							.add(GroupLayout.TRAILING, commitmentsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(GroupLayout.TRAILING, productionPlacePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(contactInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
			);
			// The three panels keep their preferred heights. A trailing gap of at least 275 px
			// takes the rest.
			extendedPanelLayout.setVerticalGroup(
				extendedPanelLayout.createParallelGroup()
					.add(extendedPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(productionPlacePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(commitmentsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(contactInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(275, Short.MAX_VALUE))
			);
		}
		tabbedPane.addTab(bundle.getString("signerwizard.tab.extended.title"), extendedPanel);

		//======== certificatesPanel ========
		{

			//======== certificateSelectionPanel ========
			{
				certificateSelectionPanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.PanelSelecCert")));

				//======== windowsCertRadio ========
				{
					certificateSourceGroup.add(windowsCertRadio);
					// windowsCertRadio is the source selected at start; the group keeps the other
					// three cleared.
					windowsCertRadio.setSelected(true);
					windowsCertRadio.setText(bundle
							.getString("WizardGUI.RadioCertWin"));
					windowsCertRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					windowsCertRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							windowsCertRadioActionPerformed(e);
						}
					});
				}

				//======== p12CertRadio ========
				{
					certificateSourceGroup.add(p12CertRadio);
					p12CertRadio.setText(bundle
							.getString("WizardGUI.RadioCertP12"));
					p12CertRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					p12CertRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Clicks on p12CertRadio go to apiCertRadioActionPerformed.
							apiCertRadioActionPerformed(e);
						}
					});
				}

				//======== applicationCertRadioButton ========
				{
					certificateSourceGroup.add(applicationCertRadioButton);
					applicationCertRadioButton.setText(bundle
							.getString("WizardGUI.RadioCertApli"));
					applicationCertRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					applicationCertRadioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Clicks on this radio go to appCertificateButtonActionPerformed.
							appCertificateButtonActionPerformed(e);
						}
					});
				}

				//======== cardCertRadio ========
				{
					certificateSourceGroup.add(cardCertRadio);
					cardCertRadio.setText(bundle
							.getString("WizardGUI.RadioCertMostrar"));
					cardCertRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					cardCertRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							cardCertRadioActionPerformed(e);
						}
					});
				}

				GroupLayout certificateSelectionPanelLayout = new GroupLayout(certificateSelectionPanel);
				certificateSelectionPanel.setLayout(certificateSelectionPanelLayout);
				// windowsCertRadio prefers 368 px, which sets the panel's width. A 45 px trailing
				// margin follows.
				certificateSelectionPanelLayout.setHorizontalGroup(certificateSelectionPanelLayout.createParallelGroup()
						.add(certificateSelectionPanelLayout.createSequentialGroup()
							.add(certificateSelectionPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, windowsCertRadio, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, p12CertRadio)
								.add(GroupLayout.LEADING, certificateSelectionPanelLayout.createSequentialGroup()
									.add(certificateSelectionPanelLayout.createParallelGroup(GroupLayout.TRAILING)
										.add(GroupLayout.LEADING, applicationCertRadioButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, cardCertRadio, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
									.add(16, 16, 16)))
							.add(45, 45, 45))
				);
				// Top to bottom the rows are: card, application, Windows store, P12.
				// windowsCertRadio, the default, is therefore the third row.
				certificateSelectionPanelLayout.setVerticalGroup(certificateSelectionPanelLayout.createParallelGroup()
						.add(certificateSelectionPanelLayout.createSequentialGroup()
							.add(cardCertRadio)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(applicationCertRadioButton)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(windowsCertRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(p12CertRadio))
				);
			}

			//======== busyPanel ========
			{
				busyPanel.setBorder(BorderFactory.createTitledBorder(bundle
						.getString("WizardGUI.PanelInfoCert")));
				certInfoField.setEditable(false);

				//======== certInfoPane ========
				{
					// The pane is read-only, so users can select and copy the certificate details
					// but cannot change them.
					certInfoPane.setEditable(false);
					// The content type must be set before any text. With text/html, setText parses
					// its argument as HTML, so plain text containing < or & is treated as markup.
					certInfoPane.setContentType("text/html");
					certificateInfoScroll.setViewportView(certInfoPane);
				}

				GroupLayout busyPanelLayout = new GroupLayout(busyPanel);
				busyPanel.setLayout(busyPanelLayout);
				busyPanelLayout.setHorizontalGroup(
					busyPanelLayout.createParallelGroup()
						.add(busyPanelLayout.createSequentialGroup()
							.add(12, 12, 12)
							.add(busyPanelLayout.createParallelGroup()
								.add(certInfoField)
								.add(certificateInfoScroll))
							.addContainerGap())
				);
				// The HTML pane prefers 252 px in height and takes any extra.
				busyPanelLayout.setVerticalGroup(
					busyPanelLayout.createParallelGroup()
						.add(busyPanelLayout.createSequentialGroup()
							.add(certInfoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(certificateInfoScroll, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
							.addContainerGap())
				);
			}

			GroupLayout certificatesPanelLayout = new GroupLayout(certificatesPanel);
			certificatesPanel.setLayout(certificatesPanelLayout);
			certificatesPanelLayout.setHorizontalGroup(
				certificatesPanelLayout.createParallelGroup()
					.add(certificatesPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(certificatesPanelLayout.createParallelGroup()
							.add(certificateSelectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(busyPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
			);
			// A trailing gap of at least 397 px keeps both panels at the top of the tab.
			certificatesPanelLayout.setVerticalGroup(
				certificatesPanelLayout.createParallelGroup()
					.add(certificatesPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(certificateSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(busyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(397, Short.MAX_VALUE))
			);
			certificateSelectionPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("SelectCert"));
			busyPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("CertInfo"));
		}
		tabbedPane.addTab(bundle.getString("WizardGUI.Certificados"),
				certificatesPanel);
		//======== optionsPanel ========
		{
			// ancestorAdded fires whenever optionsPanel becomes showing, either because it or an
			// ancestor is made visible or because it is added to a showing hierarchy. JTabbedPane
			// makes the selected tab's component visible on each selection, so ancestorAddedOption
			// runs every time the Options tab is opened, not only once.
			optionsPanel.addAncestorListener(new AncestorListener() {
				public void ancestorRemoved(AncestorEvent event) {
				}

				public void ancestorMoved(AncestorEvent event) {
				}

				public void ancestorAdded(AncestorEvent event) {
					ancestorAddedOption(event);
				}
			});

			//======== destinationPanel ========
			{
				destinationPanel.setBorder(BorderFactory.createTitledBorder(bundle
						.getString("WizardGUI.PanelArchivo")));

				//======== askLocationRadio ========
				{
					// No destination radio starts selected, and ButtonGroup allows none to be
					// selected until one is chosen. After that, clicking a selected radio cannot
					// clear the group.
					destinationButtonGroup.add(askLocationRadio);
					askLocationRadio.setText(bundle
							.getString("WizardGUI.RadioPregunta"));
					askLocationRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					// With TOP, the text aligns with the top of the indicator. This matters when a
					// caption wraps onto several lines.
					askLocationRadio.setVerticalTextPosition(SwingConstants.TOP);
					askLocationRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							askLocationRadioActionPerformed(e);
						}
					});
				}

				//======== defaultLocationRadio ========
				{
					destinationButtonGroup.add(defaultLocationRadio);
					defaultLocationRadio.setText(bundle
							.getString("WizardGUI.RadioMismoDir"));
					defaultLocationRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					defaultLocationRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							defaultLocationRadioButtonActionPerformed(e);
						}
					});
				}

				//======== directoryRadio ========
				{
					destinationButtonGroup.add(directoryRadio);
					directoryRadio.setText(bundle
							.getString("WizardGUI.RadioDir"));
					directoryRadio
							.setToolTipText("<html>Guardar siempre los archivos firmados en el siguiente directorio:</html>");
					directoryRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					directoryRadio.setVerticalTextPosition(SwingConstants.TOP);
					directoryRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							directoryRadioButtonActionPerformed(e);
						}
					});
				}

				//---- directoryField ----
				directoryField.setEditable(false);
				directoryField.setMaximumSize(new Dimension(6, 20));

				//---- directoryButton ----
				directoryButton.setIcon(new ImageIcon(getClass().getResource(
						"/imagenes/open24.png")));
				directoryButton.setToolTipText("seleccionar carpeta");
				// The button starts disabled. directoryField is read-only, so a fixed directory
				// can only be set by code.
				directoryButton.setEnabled(false);
				directoryButton.setMaximumSize(new Dimension(32, 32));
				directoryButton.setMinimumSize(new Dimension(32, 32));
				directoryButton.setPreferredSize(new Dimension(32, 32));
				directoryButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						directoryButtonActionPerformed(e);
					}
				});

				//---- copyFolderStructureCheckBox ----
				copyFolderStructureCheckBox
						.setText(bundle
								.getString("WizardGUI.panel.originalfile.check.copyfolderstructure"));
				copyFolderStructureCheckBox
						.setToolTipText("Copia estructura de directorios en la carpeta destino");
				// No listener is attached. The box is only read, never reacted to.
				copyFolderStructureCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				GroupLayout destinationPanelLayout = new GroupLayout(destinationPanel);
				destinationPanel.setLayout(destinationPanelLayout);
				destinationPanelLayout.setHorizontalGroup(
					destinationPanelLayout.createParallelGroup()
						.add(destinationPanelLayout.createSequentialGroup()
							.add(destinationPanelLayout.createParallelGroup()
								.add(askLocationRadio, 0, 0, Short.MAX_VALUE)
								.add(destinationPanelLayout.createSequentialGroup()
									.add(copyFolderStructureCheckBox)
									.add(0, 0, Short.MAX_VALUE)))
							.addContainerGap())
						.add(GroupLayout.TRAILING, destinationPanelLayout.createSequentialGroup()
							.add(destinationPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(destinationPanelLayout.createSequentialGroup()
									.addContainerGap()
									.add(directoryField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.add(GroupLayout.LEADING, defaultLocationRadio, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, directoryRadio, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
								.add(destinationPanelLayout.createSequentialGroup()
									.add(0, 0, Short.MAX_VALUE)
									.add(directoryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
							.add(23, 23, 23))
				);
				// Top to bottom the rows are: default location, fixed directory, path field,
				// folder button under the field on the right, ask each time, then copy structure.
				// This differs from the order the radios are created in.
				destinationPanelLayout.setVerticalGroup(
					destinationPanelLayout.createParallelGroup()
						.add(destinationPanelLayout.createSequentialGroup()
							.add(defaultLocationRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(13, 13, 13)
							.add(directoryRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(18, 18, 18)
							.add(directoryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(directoryButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
							.add(18, 18, 18)
							.add(askLocationRadio, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(copyFolderStructureCheckBox)
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
			}

			//======== originalFilePanel ========
			{
				originalFilePanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.panel.originalfile.title")));

				//---- keepOriginalCheck ----
				keepOriginalCheck
						.setText(bundle
								.getString("WizardGUI.panel.originalfile.check.move"));
				keepOriginalCheck
						.setToolTipText("Mover el  fichero original a un directorio especificado.");
				keepOriginalCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				// A mouse click reaches both listeners. The action handler runs when the button is
				// released, and keepOriginalCheckMouseClicked runs after it. Toggling with the
				// keyboard fires only the action handler, so logic placed only in the mouse
				// handler is skipped for keyboard users.
				keepOriginalCheck.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						keepOriginalCheckMouseClicked(e);
					}
				});
				keepOriginalCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						keepOriginalCheckActionPerformed(e);
					}
				});

				//---- originalPathField ----
				originalPathField.setEditable(false);
				originalPathField.setMaximumSize(new Dimension(6, 20));

				//---- originalButton ----
				originalButton.setIcon(new ImageIcon(getClass().getResource(
						"/imagenes/open24.png")));
				originalButton
						.setToolTipText("Pulse aqu\u00ed para seleccionar la carpeta donde guardar los archivos originales.");
				// The button starts disabled, and copyOriginalFolderStructureCheckBox below does
				// too.
				originalButton.setEnabled(false);
				originalButton.setMaximumSize(new Dimension(32, 32));
				originalButton.setMinimumSize(new Dimension(32, 32));
				originalButton.setPreferredSize(new Dimension(32, 32));
				originalButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						originalButtonActionPerformed(e);
					}
				});

				//---- copyOriginalFolderStructureCheckBox ----
				copyOriginalFolderStructureCheckBox
						.setText(bundle
								.getString("WizardGUI.panel.originalfile.check.copyfolderstructure"));
				copyOriginalFolderStructureCheckBox
						.setToolTipText("Busca en la carpeta seleccionada como destino del archivo original, el directorio donde se encuentra el archivo a firmar.");
				copyOriginalFolderStructureCheckBox.setEnabled(false);

				//---- moveIfNeedToVerifyCheckBox ----
				moveIfNeedToVerifyCheckBox.setText(bundle
						.getString("WizardGUI.panel.originalfile.check.moveifneedtoverify"));
				// No listener is attached, and likewise for deleteOriginalCheckBox.
				moveIfNeedToVerifyCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				//---- deleteOriginalCheckBox ----
				deleteOriginalCheckBox.setText(bundle.getString(
						"WizardGUI.panel.originalfile.check.deleteoriginal"));
				deleteOriginalCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				GroupLayout originalFilePanelLayout = new GroupLayout(originalFilePanel);
				originalFilePanel.setLayout(originalFilePanelLayout);
				originalFilePanelLayout.setHorizontalGroup(
					originalFilePanelLayout.createParallelGroup()
						.add(GroupLayout.TRAILING, originalFilePanelLayout.createSequentialGroup()
							.add(originalFilePanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, deleteOriginalCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(moveIfNeedToVerifyCheckBox))
							.addContainerGap())
						.add(GroupLayout.TRAILING, originalFilePanelLayout.createSequentialGroup()
							.add(originalFilePanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(keepOriginalCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(originalFilePanelLayout.createSequentialGroup()
									.addContainerGap()
									.add(originalFilePanelLayout.createParallelGroup(GroupLayout.TRAILING)
										.add(originalPathField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, originalFilePanelLayout.createSequentialGroup()
											.add(copyOriginalFolderStructureCheckBox)
											.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.add(originalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
							.add(35, 35, 35))
				);
				originalFilePanelLayout.setVerticalGroup(
					originalFilePanelLayout.createParallelGroup()
						.add(originalFilePanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(keepOriginalCheck)
							.add(11, 11, 11)
							.add(originalPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(originalFilePanelLayout.createParallelGroup()
								.add(originalButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
								.add(copyOriginalFolderStructureCheckBox))
							.add(13, 13, 13)
							.add(moveIfNeedToVerifyCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(deleteOriginalCheckBox)
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
			}

			//======== otherOptionsPanel ========
			{
				otherOptionsPanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.PanelOtrasOpciones")));

				//---- showFileCheckBox ----
				showFileCheckBox.setText(bundle.getString("WizardGUI.MostrarFichero"));
				showFileCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				showFileCheckBox.setVerticalTextPosition(SwingConstants.TOP);
				showFileCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showFileCheckBoxActionPerformed(e);
					}
				});

				//---- showPanelCheckBox ----
				showPanelCheckBox.setText(bundle
						.getString("WizardGUI.MostrarPanel"));
				showPanelCheckBox
						.setToolTipText("<html>Mostrar este panel cuando se abre un archivo no firmado.</html>");
				showPanelCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				showPanelCheckBox.setVerticalTextPosition(SwingConstants.TOP);
				showPanelCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showPanelCheckBoxActionPerformed(e);
					}
				});

				//---- checkDniBox ----
				checkDniBox.setText(bundle.getString("firmDnie"));
				checkDniBox
						.setToolTipText("<html>Aceptar la petici\u00f3n de firma del software(csp) del Dnie.");
				// No listener is attached to checkDniBox.
				checkDniBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				//---- checkSignerCert ----
				checkSignerCert.setText(bundle.getString("firmSignerNoVerify"));
				checkSignerCert
						.setToolTipText("<html>No se realiza la verificaci\u00f3n del certificado firmante durante el proceso de firma");
				checkSignerCert.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				checkSignerCert.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Clicks on checkSignerCert go to signerCertVerifyActionPerformed.
						signerCertVerifyActionPerformed(e);
					}
				});

				GroupLayout otherOptionsPanelLayout = new GroupLayout(otherOptionsPanel);
				otherOptionsPanel.setLayout(otherOptionsPanelLayout);
				otherOptionsPanelLayout.setHorizontalGroup(
					otherOptionsPanelLayout.createParallelGroup()
						.add(otherOptionsPanelLayout.createSequentialGroup()
							.add(otherOptionsPanelLayout.createParallelGroup()
								.add(GroupLayout.TRAILING, checkDniBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(showPanelCheckBox, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING, showFileCheckBox, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING, checkSignerCert, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
							.add(2, 2, 2))
				);
				// checkSignerCert prefers 43 px and takes any extra height in this panel.
				otherOptionsPanelLayout.setVerticalGroup(
					otherOptionsPanelLayout.createParallelGroup()
						.add(otherOptionsPanelLayout.createSequentialGroup()
							.add(6, 6, 6)
							.add(showFileCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(showPanelCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(checkDniBox)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(checkSignerCert, GroupLayout.DEFAULT_SIZE, 43, Short.MAX_VALUE)
							.addContainerGap())
				);
			}

			GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
			optionsPanel.setLayout(optionsPanelLayout);
			optionsPanelLayout.setHorizontalGroup(
				optionsPanelLayout.createParallelGroup()
					.add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(optionsPanelLayout.createParallelGroup(GroupLayout.TRAILING)
							.add(destinationPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(GroupLayout.LEADING, otherOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(originalFilePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
			);
			// The three panels keep their preferred heights. A trailing gap of at least 248 px
			// takes the rest.
			optionsPanelLayout.setVerticalGroup(
				optionsPanelLayout.createParallelGroup()
					.add(optionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(destinationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(originalFilePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(otherOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(248, Short.MAX_VALUE))
			);
			destinationPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("FileDestiny"));
			originalFilePanel.getAccessibleContext().setAccessibleName(
					bundle.getString("OriginalFile"));
			otherOptionsPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("Opt"));
		}
		tabbedPane.addTab(bundle.getString("WizardGUI.Opciones"), optionsPanel);

		//======== notificationsPanel ========
		{

			//======== notificationOptionsPanel ========
			{
				// The title is a literal and is not localized through MessagesGUI.
				notificationOptionsPanel.setBorder(BorderFactory.createTitledBorder("Opciones Notificaci\u00f3n"));

				//---- notificationCheckBox ----
				notificationCheckBox
						.setText("Mostrar ventana  de notificaci\u00f3n despu\u00e9s de firmar");
				// The action command is a bundle value rather than the default caption text, so
				// any code comparing commands has to use that key's value. This box starts
				// disabled and has no listener attached here.
				notificationCheckBox.setActionCommand(bundle
						.getString("invsignAndSendNotification"));
				notificationCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				notificationCheckBox.setEnabled(false);
				//---- enableGroupCheck ----
				enableGroupCheck
						.setText("Enviar notificaci\u00f3n a las siguientes direcciones :");
				enableGroupCheck
						.setToolTipText("Permite seleccionar los receptores de la notificaci\u00f3n.");
				enableGroupCheck.setBorder(null);
				enableGroupCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						enableGroupCheckActionPerformed(e);
					}
				});

				//---- notifyAddressesField ----
				notifyAddressesField.setEditable(false);
				// The field is neither editable nor enabled, so the address list changes only
				// through code.
				notifyAddressesField.setEnabled(false);

				//---- addRecipientButton ----
				addRecipientButton.setText("A\u00f1adir");
				addRecipientButton
						.setToolTipText("A\u00f1adir direcci\u00f3n de env\u00edo de notificaci\u00f3n.");
				addRecipientButton.setEnabled(false);
				addRecipientButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addRecipientButtonActionPerformed(e);
					}
				});

				//---- notifyAddressesButton ----
				notifyAddressesButton.setText("Eliminar");
				notifyAddressesButton
						.setToolTipText("Eliminar direcci\u00f3n de env\u00edo de notificaci\u00f3n.");
				notifyAddressesButton.setEnabled(false);
				notifyAddressesButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						notifyAddressesButtonActionPerformed(e);
					}
				});

				//---- addNoticeCheckBox ----
				addNoticeCheckBox
						.setText("A\u00f1adir aviso a notificaci\u00f3n");
				addNoticeCheckBox
						.setToolTipText("Habilita el area de texto para env\u00edar un aviso de notificaci\u00f3n.");
				addNoticeCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				addNoticeCheckBox.setEnabled(false);
				addNoticeCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addNoticeCheckBoxActionPerformed(e);
					}
				});

				//======== noticeScroll ========
				{
					// Disabling a JScrollPane does not disable the component in its viewport.
					// commentArea is therefore disabled separately below.
					noticeScroll.setEnabled(false);

					//---- commentArea ----
					commentArea.setColumns(20);
					commentArea.setRows(5);
					commentArea
							.setToolTipText("Escriba un aviso de notificaci\u00f3n. El receptor recibir\u00e1 el mensaje de aviso. ");
					commentArea.setEnabled(false);
					noticeScroll.setViewportView(commentArea);
				}

				//---- notificationNameLabel ----
				notificationNameLabel
						.setText(bundle
								.getString("notification.name"));
				// Both are hidden but still placed in the layout, in the last row under
				// noticeScroll.
				senderNameField.setVisible(false);
				notificationNameLabel.setVisible(false);

				GroupLayout notificationOptionsPanelLayout = new GroupLayout(
						notificationOptionsPanel);
				notificationOptionsPanel
						.setLayout(notificationOptionsPanelLayout);
				notificationOptionsPanelLayout
						.setHorizontalGroup(notificationOptionsPanelLayout
								.createParallelGroup()
								.add(notificationOptionsPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(notificationOptionsPanelLayout
												.createParallelGroup()
												.add(notificationOptionsPanelLayout
														.createSequentialGroup()
														.add(noticeScroll)
														.addContainerGap())
												.add(GroupLayout.TRAILING,
														notificationOptionsPanelLayout
														.createSequentialGroup()
														.add(notificationOptionsPanelLayout
																.createParallelGroup(
																		GroupLayout.TRAILING)
																.add(GroupLayout.LEADING,
																		notifyAddressesField)
																.add(enableGroupCheck,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE))
														.addContainerGap())
												.add(notificationOptionsPanelLayout
														.createSequentialGroup()
														.add(notificationCheckBox,
																GroupLayout.DEFAULT_SIZE,
																401,
																Short.MAX_VALUE)
														.add(2, 2, 2))
												.add(notificationOptionsPanelLayout.createSequentialGroup()
													.add(notificationNameLabel)
													.addPreferredGap(LayoutStyle.UNRELATED)
													.add(senderNameField)
													.addContainerGap())
												.add(notificationOptionsPanelLayout
														.createSequentialGroup()
														.add(notificationOptionsPanelLayout
																.createParallelGroup()
																.add(notificationOptionsPanelLayout
																		.createSequentialGroup()
																		.add(addRecipientButton)
																		.add(18,
																				18,
																				18)
																		.add(notifyAddressesButton))
																.add(addNoticeCheckBox))
														.addContainerGap(
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)))));
				// enableGroupCheck is fixed at 20 px, notificationCheckBox at 27 px and
				// noticeScroll at 257 px, so only the final container gap flexes.
				notificationOptionsPanelLayout
						.setVerticalGroup(notificationOptionsPanelLayout
								.createParallelGroup()
								.add(notificationOptionsPanelLayout
										.createSequentialGroup()
										.add(enableGroupCheck,
												GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(notifyAddressesField,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(notificationOptionsPanelLayout
												.createParallelGroup(
														GroupLayout.BASELINE)
												.add(addRecipientButton)
												.add(notifyAddressesButton))
										.addPreferredGap(
												LayoutStyle.UNRELATED)
										.add(notificationCheckBox,
												GroupLayout.PREFERRED_SIZE, 27,
												GroupLayout.PREFERRED_SIZE)
										.add(18, 18, 18)
										.add(addNoticeCheckBox)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(noticeScroll,
												GroupLayout.PREFERRED_SIZE,
												257,
												GroupLayout.PREFERRED_SIZE)
										.add(18, 18, 18)
										.add(notificationOptionsPanelLayout
												.createParallelGroup(
														GroupLayout.BASELINE)
												.add(notificationNameLabel)
												.add(senderNameField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.addContainerGap()));
			}

			GroupLayout notificationsPanelLayout = new GroupLayout(notificationsPanel);
			notificationsPanel.setLayout(notificationsPanelLayout);
			notificationsPanelLayout.setHorizontalGroup(
				notificationsPanelLayout.createParallelGroup()
					.add(notificationsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(notificationOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
			);
			notificationsPanelLayout.setVerticalGroup(
				notificationsPanelLayout.createParallelGroup()
					.add(notificationsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(notificationOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
			);
		}
		// The only tab title not taken from the bundle. This is tab index 4.
		tabbedPane.addTab("Notificaciones", notificationsPanel);

		//======== buttonsPanel ========
		{

			//---- infoButton ----
			infoButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/info16.gif")));
			infoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					infoButtonActionPerformed(e);
				}
			});

			//---- saveButton ----
			saveButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/save.png")));
			saveButton.setText(bundle.getString("WizardGUI.BotonGuardar"));
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});

			//---- exitButton ----
			exitButton.setText(bundle.getString("WizardGUI.BotonSalir"));
			exitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exitButtonActionPerformed(e);
				}
			});

			GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
			buttonsPanel.setLayout(buttonsPanelLayout);
			// The info button is fixed at 23 px. After a 120 px gap, save and exit share the
			// remaining width with 18 px between them.
			buttonsPanelLayout.setHorizontalGroup(
				buttonsPanelLayout.createParallelGroup()
					.add(buttonsPanelLayout.createSequentialGroup()
						.add(infoButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
						.add(120, 120, 120)
						.add(saveButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(18, 18, 18)
						.add(exitButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
			);
			// The leading gap takes all spare height, so the buttons sit at the bottom of their
			// row.
			buttonsPanelLayout.setVerticalGroup(
				buttonsPanelLayout.createParallelGroup()
					.add(buttonsPanelLayout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(buttonsPanelLayout.createParallelGroup()
							.add(GroupLayout.TRAILING, infoButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.TRAILING, buttonsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(saveButton)
								.add(exitButton)))
				)
			);
		}

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The tab pane spans the full width with no margin. The buttons row is inset by one
		// container gap on the left.
		layout.setHorizontalGroup(
			layout.createParallelGroup()
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(buttonsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.add(tabbedPane)
		);
		// The tab pane is fixed at 855 px tall. The panel therefore needs at least that height
		// plus the buttons row, and extra height goes into the flexible gap above the buttons.
		layout.setVerticalGroup(
			layout.createParallelGroup()
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
					.add(tabbedPane, GroupLayout.PREFERRED_SIZE, 855, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(buttonsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
	}

}
