/*
 * Builds a fixed-size dialog that reports the time stamp details of a signature, then fills it
 * from a CertificateSource. The constructor creates every widget and lays them out with the
 * swing-layout GroupLayout. It adds a tabbed pane holding the time stamp panel, plus a close
 * button, and reads no signer data. showSignature must be called afterwards to fill the text
 * areas. It parses the signature bytes with TSPVerify, shows the hash algorithm, digest, time and
 * authority, and uses resolveSource to decide whether the time-stamped digest matches a hash of
 * the signer's organization or common name.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.crypto.verify.CertificateSource;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.tsp.TSPVerify;

import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;

/**
 * Keeps every widget in a field so that showSignature can write into the areas the constructor has
 * already placed.
 */
public class SignatureDetailPanel extends JDialog {

	/**
	 * All widgets are created before any layout code runs, because the GroupLayout calls below
	 * refer to them and showSignature later writes into them.
	 */
	public SignatureDetailPanel(Frame parent, boolean modal) {
		super(parent, true);
		signaturePanel = new JPanel();
		titleLabel = new JLabel();
		signatureHashLabel = new JLabel();
		hashAlgLabel = new JLabel();
		commonNameArea = new JTextArea();
		departmentArea = new JTextArea();
		tabbedPane = new JTabbedPane();
		tspTabPanel = new JPanel();
		timestampPanel = new JPanel();
		timestampHashLabel = new JLabel();
		timeLabel = new JLabel();
		caLabel = new JLabel();
		tspHashAlgLabel = new JLabel();
		hashOidArea = new JTextArea();
		messageDigestArea = new JTextArea();
		infoArea = new JTextArea();
		signingDateArea = new JTextArea();
		reportArea = new JTextArea();
		buttonPanel = new JPanel();
		closeButton = new JButton();

		// In the java.awt.Font constructor, style 1 is Font.BOLD and 0 is Font.PLAIN, so labels
		// here are bold and text areas plain.
		titleLabel.setFont(new java.awt.Font("Verdana", 1, 10));

		// Looks up MessagesGUI for the default locale; a missing bundle or key throws
		// MissingResourceException, which this constructor does not catch.
		ResourceBundle res = java.util.ResourceBundle
				.getBundle("MessagesGUI");
		titleLabel.setText(res.getString("esignature"));
		signatureHashLabel.setFont(new java.awt.Font("Verdana", 1, 10));
		signatureHashLabel.setText(res.getString("sighash"));

		hashAlgLabel.setFont(new java.awt.Font("Verdana", 0, 11));
		hashAlgLabel.setText(res.getString("lbHashAlg"));

		commonNameArea.setEditable(false);
		commonNameArea.setColumns(20);
		commonNameArea.setFont(new java.awt.Font("Courier New", 0, 12));
		commonNameArea.setRows(5);

		departmentArea.setEditable(false);
		departmentArea.setColumns(20);
		departmentArea.setFont(new java.awt.Font("Courier New", 0, 12));
		departmentArea.setRows(5);

		// Stacks the title, the common name area, the hash label, the algorithm label and the
		// department area in one column of signaturePanel.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(
				signaturePanel);
		signaturePanel.setLayout(layout);
		// Horizontally, the title row carries a fixed 1004-pixel trailing gap, the common name
		// area is indented 20 pixels at a fixed width of 543, and the department area is indented
		// 10 pixels below the hash label.
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(titleLabel)
										.add(1004, 1004,
												1004))
						.add(
								layout
										.createSequentialGroup()
										.add(20, 20, 20)
										.add(commonNameArea, GroupLayout.PREFERRED_SIZE, 543,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap(550, Short.MAX_VALUE))
						.add(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(signatureHashLabel)
														.add(
																layout
																		.createSequentialGroup()
																		.add(10, 10, 10)
																		.add(
																				layout
																						.createParallelGroup(
																								org.jdesktop.layout.GroupLayout.LEADING)
																						.add(departmentArea, GroupLayout.DEFAULT_SIZE,
																										543, Short.MAX_VALUE)
																						.add(hashAlgLabel))))
										.addContainerGap(550, GroupLayout.PREFERRED_SIZE)));
		// Vertically, the common name area is fixed at 45 pixels and the department area at 16,
		// with a stretchable gap of at least 238 pixels at the bottom.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												titleLabel)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(commonNameArea,
												GroupLayout.PREFERRED_SIZE, 45,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												signatureHashLabel)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												hashAlgLabel)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(departmentArea,
												GroupLayout.PREFERRED_SIZE, 16,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap(238,
												Short.MAX_VALUE)));

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// pack() at the end of the constructor sizes the dialog from this 620 by 460 preference,
		// and setResizable(false) keeps the user from changing it.
		setPreferredSize(new java.awt.Dimension(620, 460));
		setResizable(false);

		// Frames the time stamp widgets with a localized title drawn in bold 12-point Verdana.
		timestampPanel.setBorder(BorderFactory.createTitledBorder(null,
				res.getString("lbtsp"),
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new java.awt.Font("Verdana", 1,
						12)));

		timestampHashLabel.setFont(new java.awt.Font("Verdana", 1, 12));
		timestampHashLabel.setText(res.getString("tsp.hashtsp"));

		timeLabel.setFont(new java.awt.Font("Verdana", 1, 12));
		timeLabel.setText(res.getString("tsp.time"));

		caLabel.setFont(new java.awt.Font("Verdana", 1, 12));
		caLabel.setText(res.getString("label.ca"));

		tspHashAlgLabel.setFont(new java.awt.Font("Verdana", 1, 12));
		tspHashAlgLabel.setText(res.getString("lbHashAlg"));

		hashOidArea.setEditable(false);
		hashOidArea.setColumns(20);
		hashOidArea.setRows(5);

		messageDigestArea.setEditable(false);
		messageDigestArea.setColumns(20);
		messageDigestArea.setRows(5);

		infoArea.setEditable(false);
		infoArea.setColumns(20);
		infoArea.setFont(new java.awt.Font("Courier New", 0, 12));
		infoArea.setRows(5);

		signingDateArea.setEditable(false);
		signingDateArea.setColumns(20);
		signingDateArea.setRows(5);

		reportArea.setEditable(false);
		reportArea.setColumns(20);
		reportArea.setRows(5);

		org.jdesktop.layout.GroupLayout timestampPanelLayout = new org.jdesktop.layout.GroupLayout(
				timestampPanel);
		timestampPanel.setLayout(timestampPanelLayout);
		// Horizontally, the algorithm label and OID area share a left column (OID area fixed at
		// 227 pixels). After an 18-pixel gap, the digest column stretches from 321 pixels. The
		// info, date, time, CA and report rows span the full width.
		timestampPanelLayout
				.setHorizontalGroup(timestampPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								timestampPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												timestampPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(reportArea)
														.add(
																timestampPanelLayout
																		.createSequentialGroup()
																		.add(
																				timestampPanelLayout
																						.createParallelGroup(
																								org.jdesktop.layout.GroupLayout.LEADING)
																						.add(tspHashAlgLabel,
																										GroupLayout.PREFERRED_SIZE,
																										137, GroupLayout.PREFERRED_SIZE)
																						.add(hashOidArea,
																										GroupLayout.PREFERRED_SIZE,
																										227, GroupLayout.PREFERRED_SIZE))
																		.add(
																				18, 18, 18)
																		.add(
																				timestampPanelLayout
																						.createParallelGroup(
																								org.jdesktop.layout.GroupLayout.LEADING)
																						.add(timestampHashLabel)
																						.add(messageDigestArea,
																										GroupLayout.DEFAULT_SIZE,
																										321, Short.MAX_VALUE)))
														.add(timestampPanelLayout
																		.createSequentialGroup()
																		.add(signingDateArea,
																										GroupLayout.DEFAULT_SIZE,
																										227, Short.MAX_VALUE)
																		.add(328, 328, 328))
														.add(infoArea,
																		GroupLayout.DEFAULT_SIZE,
																		555, Short.MAX_VALUE)
														.add(timeLabel,
																GroupLayout.PREFERRED_SIZE,
																247, GroupLayout.PREFERRED_SIZE)
														.add(caLabel))
										.addContainerGap()));
		// Vertically the order is header labels, then the OID and digest row, info area (51 high),
		// time label, date area (24), CA label, report area (22) and a fixed 96-pixel bottom gap.
		timestampPanelLayout
				.setVerticalGroup(timestampPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								timestampPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												timestampPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(
																timestampPanelLayout
																		.createSequentialGroup()
																		.add(timestampHashLabel)
																		.add(0, 27,
																										Short.MAX_VALUE))
														.add(tspHashAlgLabel,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												timestampPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING,
																false)
														.add(hashOidArea,
																		GroupLayout.DEFAULT_SIZE,
																		24, Short.MAX_VALUE)
														.add(messageDigestArea,
																		GroupLayout.PREFERRED_SIZE,
																		0,
																		Short.MAX_VALUE))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.UNRELATED)
										.add(infoArea,
												GroupLayout.PREFERRED_SIZE, 51,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(timeLabel)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(signingDateArea,
												GroupLayout.PREFERRED_SIZE, 24,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.UNRELATED)
										.add(caLabel)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(reportArea,
												GroupLayout.PREFERRED_SIZE, 22,
												GroupLayout.PREFERRED_SIZE)
										.add(96, 96, 96)));

		// Wraps timestampPanel in container gaps on every side so that it grows with the tab's
		// content area.
		org.jdesktop.layout.GroupLayout tspTabPanelLayout = new org.jdesktop.layout.GroupLayout(
				tspTabPanel);
		tspTabPanel.setLayout(tspTabPanelLayout);
		tspTabPanelLayout
				.setHorizontalGroup(tspTabPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(tspTabPanelLayout.createSequentialGroup()
								.addContainerGap().add(
										timestampPanel,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
										.addContainerGap()));
		tspTabPanelLayout
				.setVerticalGroup(tspTabPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(tspTabPanelLayout.createSequentialGroup()
								.addContainerGap().add(
										timestampPanel,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
										.addContainerGap()));

		// Only the time stamp panel is placed in a tab, so it is the tab pane's single page.
		tabbedPane.addTab(res.getString("lbtimestamp"), tspTabPanel);

		getContentPane().add(tabbedPane, java.awt.BorderLayout.CENTER);

		buttonPanel.setMaximumSize(new java.awt.Dimension(200, 30));
		buttonPanel.setPreferredSize(new java.awt.Dimension(100, 35));
		closeButton.setText(res.getString("cerrar"));
		// Disposing here has the same effect as closing the window, since the close operation is
		// DISPOSE_ON_CLOSE.
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dispose();
			}
		});

		buttonPanel.add(closeButton);

		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		// Runs after every component has been added, so the computed size includes the tab pane
		// and button panel.
		pack();
	}

	/**
	 * Fills the areas in order, and one catch covers the whole body. If a step throws, the areas
	 * already set keep their new text and the rest keep their old text. For example, a failing
	 * TSPVerify.init leaves only the common name, label and department filled.
	 */
	public final void showSignature(CertificateSource signer) {

		try {

			commonNameArea.setText(signer.getCommonName());
			// Appends ": " and the signer's email to the label's current text rather than
			// replacing it.
			hashAlgLabel.setText(hashAlgLabel.getText() + ": "
					+ signer.getEmail());

			departmentArea.setText(signer.getDepartment());

			TSPVerify tspVerify = new TSPVerify();
			// Later calls read the algorithm OID, time-stamped hash, time and authority from this
			// tspVerify after init has parsed the signature bytes.
			tspVerify.init(signer.getSignatureBytes());

			String oid = tspVerify.getHashAlgorithmOID();
			// An OID the digest table of CryptoUtils does not know leaves algName empty. The area then
			// shows only " (OID: ...)", and the empty name is also passed on to both digest computations.
			String algName = CryptoUtils.OIDToAlgorithm(oid);
			if (algName.equals(oid))
				algName = "";

			hashOidArea.setText(algName + " (OID: " + oid + ")");

			messageDigestArea.setText(tspVerify.getHashTimeStamped());

			// Hash of the organization value, used as fallback when comparing
			// with the time stamp digest
			byte[] orgBytes = BinaryUtil.decodeBase64(signer.getOrganization());
			// Starts as an empty string so that resolveSource still gets a value when decoding or
			// hashing the organization fails below.
			String orgHashBase64 = "";
			try {
				byte[] orgHash = CryptoUtils.computeDigest(orgBytes, algName);
				orgHashBase64 = BinaryUtil.encodeBase64Text(orgHash);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String digest = tspVerify.getHashTimeStamped();
			// Returns the common name's hash when that hash equals the time-stamped digest,
			// otherwise the organization hash. Example: if the common name does not match but the
			// organization hash equals the digest, compare is the organization hash and the branch
			// below is taken; if neither matches, the unknown-source text is shown.
			String compare = resolveSource(orgHashBase64, signer
					.getCommonName(), digest, algName);

			if (compare.equals(digest)) {
				String sigInfo = java.util.ResourceBundle.getBundle(
						"MessagesGUI").getString("tsp.infosignature");
				
				// A signature level of 3 swaps the matching message for the unverified variant;
				// other levels keep tsp.infosignature.
				if(signer.getSignatureLevel() == 3)
					sigInfo = java.util.ResourceBundle.getBundle(
							"MessagesGUI").getString("tsp.unverified.infosignature");
						
				
				// Each message is passed through TextUtils.wrapLines with 70 as its second
				// argument before display.
				infoArea.setText(TextUtils.wrapLines(sigInfo, 70));
			} else {
				infoArea.setText(TextUtils.wrapLines(java.util.ResourceBundle
						.getBundle("MessagesGUI").getString(
								"tsp.unknowsource"), 70));
			}

			// Show local signing time and UTC time as tool tip
			SimpleDateFormat dF = new SimpleDateFormat("dd-MM-yyyy H:mm:ss z");

			// The same formatter is reused: it is switched to UTC for the tool tip first, then to
			// the default zone for the visible text. Example: a time stamp at 12:00:00 UTC on a
			// machine at UTC+1 shows 13:00:00 in the area and 12:00:00 UTC in the tool tip.
			dF.setTimeZone(TimeZone.getTimeZone("UTC"));
			String utcDate = dF.format(tspVerify.getTimeStamp());

			dF.setTimeZone(TimeZone.getDefault());
			String localDate = dF.format(tspVerify.getTimeStamp());

			signingDateArea.setText(localDate);
			signingDateArea.setToolTipText(utcDate);

			// Shows the authority string from the time stamp in the area placed under the CA
			// label.
			reportArea.setText(tspVerify.getTSPAuthority());

		} catch (Exception e) {
			// Errors are only printed to standard error; the dialog stays open with whatever was
			// filled before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Hashes the Base64-decoded source with algName and returns that Base64 hash when it equals
	 * tspSource; otherwise, or when decoding or hashing throws, it returns sourceDisplay
	 * unchanged. The caller therefore gets a value equal to tspSource whenever source matches.
	 */
	private static String resolveSource(String sourceDisplay, String source,
			String tspSource, String algName) {

		String sourceToShow = sourceDisplay;

		try {
			// Compute hash of source to compare it with the time stamp digest
			byte[] orgBytes = BinaryUtil.decodeBase64(source);
			byte[] orgHash = CryptoUtils.computeDigest(orgBytes, algName);
			String orgHashBase64 = BinaryUtil.encodeBase64Text(orgHash);

			// If the hash equals the time stamp digest return it, otherwise
			// keep sourceDisplay
			if (tspSource.equals(orgHashBase64)) {
				sourceToShow = orgHashBase64;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sourceToShow;

	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Builds the dialog on the event dispatch thread with a new, unshown JFrame as owner and
		// shows it without calling showSignature, so its areas start empty.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				SignatureDetailPanel dialog = new SignatureDetailPanel(
						new javax.swing.JFrame(), true);
				dialog.setVisible(true);
			}
		});
	}

	
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton closeButton;
	private javax.swing.JTabbedPane tabbedPane;
	private javax.swing.JPanel timestampPanel;
	private javax.swing.JLabel signatureHashLabel;
	private javax.swing.JLabel hashAlgLabel;
	private javax.swing.JLabel timestampHashLabel;
	private javax.swing.JLabel tspHashAlgLabel;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JLabel timeLabel;
	private javax.swing.JLabel caLabel;
	private javax.swing.JPanel signaturePanel;
	/**
	 * Receives the wrapped message that tells whether the time-stamped digest matched the
	 * organization or common name hash.
	 */
	private javax.swing.JTextArea infoArea;
	private javax.swing.JTextArea departmentArea;
	private javax.swing.JTextArea messageDigestArea;
	private javax.swing.JTextArea hashOidArea;
	private javax.swing.JTextArea commonNameArea;
	/**
	 * Holds the signing time in the default time zone, with the UTC form as its tool tip.
	 */
	private javax.swing.JTextArea signingDateArea;
	private javax.swing.JTextArea reportArea;
	private javax.swing.JPanel tspTabPanel;
}
