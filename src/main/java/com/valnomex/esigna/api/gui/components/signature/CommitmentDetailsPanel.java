/*
 * Shows the keys of a caller-supplied map in a combo box, above two read-only text areas for a
 * description and for qualifiers. The constructor stores the map, builds and lays out the
 * components, and only then copies the map keys into the combo box. Separately, the static
 * getCommitmentDescription maps six fixed commitment type URIs to localized strings from the
 * MessagesGUI bundle; any other id gives an empty string.
 */
package com.valnomex.esigna.api.gui.components.signature;

import com.valnomex.esigna.api.language.LanguageFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class CommitmentDetailsPanel extends JPanel {
	
	/**
	 * These six URIs are only matched by exact, case-sensitive string equality in
	 * getCommitmentDescription, so a URI differing in any character falls through to the empty
	 * result.
	 */
	private static String COMMITMENT_ID_ORIGIN_V122 = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";
	private static String COMMITMENT_ID_RECEIPT_V122 = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";
	private static String COMMITMENT_ID_DELIVERY_V122 = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";
	private static String COMMITMENT_ID_SENDER_V122 = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";
	private static String COMMITMENT_ID_APPROVAL_V122 = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";
	private static String COMMITMENT_ID_CREATION_V122 = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";
	
	/** commitment literals */
	private static ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");	
	
	/**
	 * Only the key set of this map is read, to fill the combo box; values are never used in the
	 * shown code. A null map makes fillPanel throw, and that exception is caught and printed
	 * there.
	 */
	private Map commitments;
	
	// Variables declaration
	private JComboBox JC_CommitmentID;
	private JLabel JL_CommitmentID;
	private JLabel JL_Description;
	private JLabel JL_Qualifiers;
	private JTextArea TA_Description;
	private JTextArea TA_Qualifiers;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JScrollPane jScrollPane4;
	
	
	/** Creates new form CommitmentDetailsPanel */
	public CommitmentDetailsPanel(Map commitments) {
		this.commitments = commitments;
		
		// initComponents has to run first because it creates JC_CommitmentID; calling fillPanel
		// before it would hit a null combo box and leave the panel without items.
		initComponents();
		fillPanel();		
	}
	
	/** Adds every commitment key to the combo box. */
	private void fillPanel() {
		// Any exception, such as a null map, is only printed, so the panel is still built and
		// keeps whatever items were added before the failure.
		try {
			Set commitmentkeys = commitments.keySet();
			Iterator it = commitmentkeys.iterator();
			
			while(it.hasNext()) {
				// Items are the key objects themselves, added in the key set's iteration order,
				// and the combo box shows their toString text; keys of a map are distinct, so no
				// item repeats.
				JC_CommitmentID.addItem(it.next());
			}
			
			updateDescription();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void updateDescription()  {
		
	}
	
	/** Returns the localized description of a known commitment type id, or an empty string. */
	public static String getCommitmentDescription(String commitmentid) {
		String toolTip = "";
		
		// Null and empty ids return "" without reading the bundle. Example: passing the
		// ProofOfReceipt URI returns the text under the key commitentdetaildialog.tooltip.receipt.
		// A matched key missing from the bundle makes getString throw MissingResourceException.
		if((commitmentid != null) && (!commitmentid.equals(""))) {
			if(commitmentid.equals(COMMITMENT_ID_ORIGIN_V122)) { toolTip = messages.getString("commitentdetaildialog.tooltip.origin"); }
			else if(commitmentid.equals(COMMITMENT_ID_RECEIPT_V122)) { toolTip = messages.getString("commitentdetaildialog.tooltip.receipt"); }
			else if(commitmentid.equals(COMMITMENT_ID_DELIVERY_V122)) { toolTip = messages.getString("commitentdetaildialog.tooltip.delivery"); }
			else if(commitmentid.equals(COMMITMENT_ID_SENDER_V122)) { toolTip = messages.getString("commitentdetaildialog.tooltip.sender"); }
			else if(commitmentid.equals(COMMITMENT_ID_APPROVAL_V122)) { toolTip = messages.getString("commitentdetaildialog.tooltip.approval"); }
			else if(commitmentid.equals(COMMITMENT_ID_CREATION_V122)) { toolTip = messages.getString("commitentdetaildialog.tooltip.creation"); }
		}
		
		return toolTip;
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		
		JL_CommitmentID = new JLabel();
		JL_Description = new JLabel();
		jScrollPane = new JScrollPane();
		TA_Description = new JTextArea();
		JL_Qualifiers = new JLabel();
		jScrollPane4 = new JScrollPane();
		TA_Qualifiers = new JTextArea();
		JC_CommitmentID = new JComboBox<>();
		
		JL_CommitmentID.setFont(new java.awt.Font("Verdana",1,12));
		
		// Label texts come from a bundle loaded here with ResourceBundle.getBundle for the default
		// locale, not from the static messages bundle obtained through LanguageFactory.
		ResourceBundle bundle =  ResourceBundle.getBundle("MessagesGUI");
		
		JL_CommitmentID.setText(bundle.getString("commitentdetaildialog.label.id"));
		
		
		JL_Description.setFont(new java.awt.Font("Verdana",1,12));
		
		JL_Description.setText(bundle.getString("commitentdetaildialog.label.description"));
		
		// Both areas are non-editable and wrapped in scroll panes; the column counts only set
		// preferred widths, since the layout stretches them.
		TA_Description.setColumns(8);
		TA_Description.setEditable(false);
		TA_Description.setRows(5);
		jScrollPane.setViewportView(TA_Description);
		
		JL_Qualifiers.setFont(new java.awt.Font("Verdana",1,12));
		
		JL_Qualifiers.setText(bundle.getString("commitentdetaildialog.label.comentarios"));
		
		TA_Qualifiers.setColumns(20);
		TA_Qualifiers.setEditable(false);
		TA_Qualifiers.setRows(5);
		jScrollPane4.setViewportView(TA_Qualifiers);
		
		
		JC_CommitmentID.setModel(new DefaultComboBoxModel<>());
		
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The combo box row and the label and area column are two parallel groups, so both start
		// from the left edge: the combo box after a 25 px gap with preferred width 490, the rest
		// after a 24 px gap with 24 px on the right.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(25, 25, 25)
						.addComponent(JC_CommitmentID, 0, 490, Short.MAX_VALUE)
						.addContainerGap())
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addGap(24, 24, 24)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(jScrollPane4)
												.addComponent(JL_CommitmentID, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 479, Short.MAX_VALUE)
												.addComponent(jScrollPane)
												.addGroup(layout.createSequentialGroup()
														.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																.addComponent(JL_Description)
																.addComponent(JL_Qualifiers))
																.addGap(0, 0, Short.MAX_VALUE))).addGap(24, 24, 24)))
				);
		// Vertically the two groups also overlap from the top: the combo box sits 37 px down,
		// while the identifier label starts 18 px down, followed by the description area (fixed 92
		// px) and the qualifier area, which takes any extra height.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(37, 37, 37)
						.addComponent(JC_CommitmentID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(336, Short.MAX_VALUE))
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addGap(18, 18, 18)
										.addComponent(JL_CommitmentID)
										.addGap(38, 38, 38)
										.addComponent(JL_Description)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jScrollPane, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(JL_Qualifiers)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 157, Short.MAX_VALUE)
										.addGap(18, 18, 18)))
				);
	}
	
}
