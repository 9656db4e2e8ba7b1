/*
 * Displays the details of a signature's timestamp token in read-only text areas, and says whether
 * the timestamp covers this signature. The constructor builds the widgets in initComponents and
 * then calls fillData. fillData parses the token with TSPVerify and shows the hash algorithm with
 * its OID, the hash the token covers, the time and the authority. It hashes the canonicalized
 * signature, and checkCanonicalizedSignature swaps in the hash of the raw signature when that one
 * equals the token's hash. An equal hash selects a "timestamp OK" message, and any other result
 * selects the "unknown source" message.
 */
package com.valnomex.esigna.api.gui.components.signature;

import com.valnomex.esigna.api.crypto.signature.SignatureInformation;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.tsp.TSPVerify;

import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

/**
 * Panel que muestra los detalles del sello de tiempo.
 */
public class TimeStampDetailsPanel extends JPanel {
	/**
	 * Labels and read-only text areas are created in initComponents and positioned by its
	 * GroupLayout; fillData only sets the text of the five text areas.
	 */
	private JLabel lbHashTSP;
	private JLabel lbSigHashAlg;
	private JLabel lbTime;
	private JLabel lbca;
	private JTextArea textComprueba;
	private JTextArea textHashTSP;
	private JTextArea textSigHash;
	private JTextArea textTime;
	private JTextArea textca;

	/**
	 * Constructor de la clase
	 * 
	 * @param sig
	 */
	public TimeStampDetailsPanel(final SignatureInformation sig) {
		// Must run first, because fillData writes into the text areas created here; otherwise the
		// first setText would throw a NullPointerException that fillData's catch swallows, leaving
		// the panel empty.
		initComponents();
		// fillData is public and can be called again; it overwrites only the texts it reaches
		// before any exception.
		this.fillData(sig);
	}

	/**
	 * Método que rellena los detalles del sello de tiempo.
	 * 
	 * @param sig
	 */
	public void fillData(final SignatureInformation sig) {
		// Any failure after this point is caught at the end and only printed, so the text areas
		// set before the failure keep their new text and the rest keep their old text.
		try {
			TSPVerify tspv = new TSPVerify();
			// Parses the timestamp token; every later tspv getter reads from it.
			tspv.init(sig.getSignatureTimestamp());

			String algNameOID = tspv.getHashAlgorithmOID(); // Nos devuelve el OID
			// Se traduce de OID a texto el algoritmo hash utilizado; un OID desconocido deja el nombre vacio
			String algName = CryptoUtils.OIDToAlgorithm(algNameOID);
			// An unknown OID is detected by the translation returning its input unchanged, so for
			// OID X the area shows " (OID: X)".
			if (algName.equals(algNameOID)) {
				algName = "";
			}
			this.textSigHash.setText(algName + " (OID: " + algNameOID + ")"); // Se pinta el algoritmo hash usado en la firma con su OID

			// Hash del que se obtuvo el sello de tiempo (extraido del sello de
			// tiempo)
			this.textHashTSP.setText(tspv.getHashTimeStamped());

			// Hash de la firma canonicalizada
			String digestSignature = "";
			// The base64 canonicalized signature is decoded and hashed with the algorithm named by
			// the timestamp, then re-encoded to base64 so it can be compared as a string. On
			// failure, digestSignature stays "" and the raw-signature check still runs.
			try {
				digestSignature = Conversions.bytesToBase64(CryptoUtils.digest(Conversions.base64ToBytes(sig.getCanonicalizedSignature()),
						algName));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String tspvd = tspv.getHashTimeStamped();

			// Lets the timestamp match when it was taken over either the canonicalized signature
			// or the raw signature.
			digestSignature = this.checkCanonicalizedSignature(digestSignature, sig.getSignature(), tspvd, algName);

			// This is exact, case-sensitive string equality, so both hashes must use the same
			// encoding.
			if (digestSignature.equals(tspvd)) { // Si el hash de la firma
			                                     // canonicalizada coincide con
			                                     // el del sello de tiempo
				String timeStampMessageOk = ResourceBundle
						.getBundle("MessagesGUI")
						.getString(
								"tsp.infosignature");
				// A validity of 3 selects the "tsp.unverified.infosignature" text instead; every
				// other value keeps "tsp.infosignature".
				if (sig
						.getVerificationDateValidity() == 3) {
					timeStampMessageOk = ResourceBundle
							.getBundle("MessagesGUI")
							.getString(
									"tsp.unverified.infosignature");
				}
				// The message is passed through StringToolbox.wrapInLines with 70, and the
				// monospaced font set in initComponents displays the result.
				this.textComprueba.setText(StringToolbox
						.wrapInLines(timeStampMessageOk,
								70));
			} else {
				this.textComprueba.setText(StringToolbox.wrapInLines(ResourceBundle
						.getBundle("MessagesGUI")
						.getString(
								"tsp.unknowsource"),
						70));
			}

			// The token's time is formatted with the DATETIME_FORMAT_DMYHMS_BSEP pattern, and the
			// authority string is shown as returned.
			this.textTime.setText(AppFormatter.formatDatetime(
					tspv.getTimeStamp(), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP));
			this.textca.setText(tspv.getTSPAuthority());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Devuelve el hash de la firma en bruto si coincide con el del sello de
	 * tiempo; si no, el hash de la firma canonicalizada recibido.
	 * 
	 * @param digestCanSignature
	 * @param Signature
	 * @param tspvd
	 * @param algName
	 * @return - digestSignature
	 */
	private String checkCanonicalizedSignature(final String digestCanSignature, final String Signature, final String tspvd,
			final String algName) {
		// Starts from the canonicalized hash, so that hash is returned unchanged unless the raw
		// hash matches.
		String digestSignature = digestCanSignature;

		try {
			// Hash de la firma en bruto
			String dSignature = Conversions.bytesToBase64(CryptoUtils.digest(Conversions.base64ToBytes(Signature), algName));
			// For example, if the token hash equals the raw hash, the raw hash is returned and
			// fillData's comparison succeeds; otherwise fillData compares the canonicalized hash.
			if (tspvd.equals(dSignature)) {
				digestSignature = dSignature;
			}
		} catch (Exception Ex) {
			// A decoding or hashing failure is printed and leaves the canonicalized hash as the
			// result.
			Ex.printStackTrace();
		}

		return digestSignature;
	}

	/**
	 * Inicializa los componentes del panel
	 */
	private void initComponents() {

		this.lbSigHashAlg = new JLabel();
		this.lbHashTSP = new JLabel();
		this.textSigHash = new JTextArea();
		this.textHashTSP = new JTextArea();
		this.textComprueba = new JTextArea();
		this.lbTime = new JLabel();
		this.textTime = new JTextArea();
		this.lbca = new JLabel();
		this.textca = new JTextArea();

		// All texts come from the "MessagesGUI" bundle; a missing key makes getString throw
		// MissingResourceException, which is not caught here, so construction fails.
		final ResourceBundle bundle = ResourceBundle
				.getBundle("MessagesGUI");
		// Font style 1 is bold; the panel title comes from the "lbtsp" key.
		this.setBorder(BorderFactory
				.createTitledBorder(null,
						bundle.getString("lbtsp"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 12))); // NOI18N

		this.lbSigHashAlg.setFont(new Font("Verdana", 1, 12)); // NOI18N
		this.lbSigHashAlg.setText(bundle
				.getString("lbHashAlg"));

		this.lbHashTSP.setFont(new Font("Verdana", 1, 12)); // NOI18N
		this.lbHashTSP.setText(bundle
				.getString("tsp.hashtsp"));

		// Rows and columns set only the preferred size; setEditable(false) keeps the displayed
		// values read-only.
		this.textSigHash.setColumns(20);
		this.textSigHash.setEditable(false);
		this.textSigHash.setRows(5);

		this.textHashTSP.setColumns(20);
		this.textHashTSP.setEditable(false);
		this.textHashTSP.setRows(5);

		this.textComprueba.setColumns(20);
		this.textComprueba.setEditable(false);
		// Style 0 is plain.
		this.textComprueba.setFont(new Font("Courier New", 0, 12)); // NOI18N
		this.textComprueba.setRows(5);

		this.lbTime.setFont(new Font("Verdana", 1, 12)); // NOI18N
		this.lbTime.setText(bundle.getString("tsp.time"));

		this.textTime.setColumns(20);
		this.textTime.setEditable(false);
		this.textTime.setRows(5);

		this.lbca.setFont(new Font("Verdana", 1, 12)); // NOI18N
		this.lbca.setText(bundle.getString("label.ca"));

		this.textca.setColumns(20);
		this.textca.setEditable(false);
		this.textca.setRows(5);

		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Horizontally, the top part has two columns: the algorithm label and area (247 wide) on
		// the left, and the timestamp hash label and area on the right. The time, CA and check
		// message span the lower part.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(layout.createSequentialGroup()
														.addComponent(this.lbSigHashAlg, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addGap(111, 111, 111))
												.addGroup(layout.createSequentialGroup()
														.addComponent(this.textSigHash, GroupLayout.PREFERRED_SIZE, 247,
																GroupLayout.PREFERRED_SIZE)
														.addGap(18, 18, 18))).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addGroup(layout.createSequentialGroup()
																.addComponent(this.lbHashTSP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)
																.addGap(28, 28, 28))
														.addGroup(layout.createSequentialGroup()
																.addComponent(this.textHashTSP)
																.addContainerGap())))
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
														.addComponent(this.textTime, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
																0, Short.MAX_VALUE)
														.addComponent(this.lbTime, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 247,
																GroupLayout.PREFERRED_SIZE)).addComponent(this.lbca)
												.addComponent(this.textca).addComponent(this.textComprueba, GroupLayout.Alignment.TRAILING))
										.addContainerGap()))));
		// Vertically, the order is the label row, the value row, the check message (the only part
		// that grows, preferred 79), then time, then CA, with a fixed 122 gap at the bottom.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(this.lbHashTSP)
								.addComponent(this.lbSigHashAlg)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(this.textSigHash, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
								.addComponent(this.textHashTSP, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(this.textComprueba, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(this.lbTime)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(this.textTime, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(this.lbca)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(this.textca, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addGap(122, 122, 122)));
	}
}
