/*
 * Shows the details of one electronic signature's time-stamp in a modal dialog with one tab. The
 * constructor builds every widget through initComponents; fillData then parses the signature's
 * time-stamp with TSPVerify and fills the tab. It shows the digest algorithm name and OID, the
 * time-stamped hash, the policy OID, the stamp time and the time-stamp authority. It compares a
 * digest it computes itself from the signature against the time-stamped hash, and that comparison
 * picks the verification message. checkCanonicalizedSignature chooses which of two digests is
 * compared, and the inner mouse listener opens the certificate properties of the time-stamp
 * signer.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.crypto.signature.SignatureInformation;
import com.valnomex.esigna.api.gui.components.panel.CertificatePropertiesPanel;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.tsp.TSPVerify;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Panel de detalle de una firma.
 * 
 */
public class SignatureDetailPanel extends JDialog {
	/**
	 * Evento registrado para el panel de detalle.
	 */
	protected ActionEvent act_evt_aux = null;
	/**
	 *  Padre sobre el que se cargará el panel.
	 */
	private JFrame parent;

	/**
	 * Tipo de letra.
	 */
	private final Font verdana = new Font("verdana", Font.PLAIN, 10);

	/** Mensajes relacionados con la localización. */
	private ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	/** Panel de botones. */
	private JPanel ButtonsPanel;

	/** Botón de cerrado. */
	private JButton CloseButton;

	/** Enlace al certificado o información adicional. */
	private JLabel certlink;

	/** Panel de pestañas de información. */
	private JTabbedPane detalTabs;

	/** Panel con los datos del sello de tiempo. */
	private JPanel jPanel2;

	/** Etiqueta del resumen digital de la firma. */
	private JLabel lbHash;

	/** Algoritmo con el que se creó el resumen digital. */
	private JLabel lbHashAlg;

	/** Resumen generado para el sello de tiempo. */
	private JLabel lbHashTSP;

	/** Política aplicada. */
	private JLabel lbPolicy;

	/** Etiqueta del algoritmo de resumen del sello de tiempo. */
	private JLabel lbSigHashAlg2;

	/** Título de la firma. */
	private JLabel lbSignature;

	/** Fecha y hora con la que se firmó. */
	private JLabel lbTime;

	/** Etiqueta de la autoridad de sellado de tiempo. */
	private JLabel lbca;

	/** Panel de información de firma. */
	private JPanel sigTab;

	/** Texto de comprobación de la autenticidad de la firma. */
	private JTextArea textComprueba;

	/** Resumen digital de la firma. */
	private JTextArea textHash;

	/** Resumen digital generado por el sello de tiempo. */
	private JTextArea textHashTSP;

	/** Identificador de la política aplicada. */
	private JTextArea textPolicy;

	/** Algoritmo de resumen del sello de tiempo y su OID. */
	private JTextArea textSigHash2;

	/** Firma creada. */
	private JTextArea textSignature;

	/** Fecha y hora del sello de tiempo (en UTC como texto de ayuda). */
	private JTextArea textTime;

	/** Autoridad de sellado de tiempo. */
	private JTextArea textca;

	/** Panel de información del sello de tiempo. */
	private JPanel tspTab;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Padre sobre el que se cargará el panel.
	 * @param modal
	 *            Indica si el panel se cargará como modal o no.
	 */
	public SignatureDetailPanel(JFrame parent, boolean modal) {
		// The owner passes straight to JDialog; the same frame is kept in a field so fillData can
		// hand it to the certificate link listener.
		super(parent, modal);
		this.parent = parent;
		// Every widget exists only after this call, so fillData must come later: it writes into
		// these text areas and appends to the text this method puts on lbHashAlg.
		initComponents();
	}

	/**
	 * Carga los datos de la firma introducida como parámetro en el panel de
	 * detalle.
	 * 
	 * @param sig
	 *            Firma de la que se mostrarán los datos por pantalla.
	 */
	public void fillData(SignatureInformation sig) {

		// All filling runs inside one try block. If any step throws, the trace is printed and the
		// remaining fields keep the state initComponents gave them, while the dialog can still be
		// shown.
		try {
			this.textSignature.setText(sig.getSignature());
			// The algorithm is appended to the localized label text that initComponents set,
			// giving the form "label: algorithm".
			this.lbHashAlg.setText(this.lbHashAlg.getText() + ": " + sig.getDigestAlgorithm());
			this.textHash.setText(sig.getDigest());

			// The time-stamp token is parsed once, and every later tspv getter in this method
			// reads from this same initialized instance.
			TSPVerify tspv = new TSPVerify();
			tspv.init(sig.getSignatureTimestamp());

			String algName = "";
			// The OID is taken from the time-stamp itself, so the local digest below uses the
			// time-stamp's own algorithm rather than the signature's digest algorithm.
			String algNameOID = tspv.getHashAlgorithmOID();

			// Only the SHA-1, SHA-256, SHA-384 and SHA-512 OIDs get a name. For any other OID, algName stays empty,
			// and that empty name is still passed to the digest calls below.
			if (algNameOID.equals("1.3.14.3.2.26")) {
				algName = "SHA-1";
			} else if (algNameOID.equals("2.16.840.1.101.3.4.2.1")) {
				algName = "SHA-256";
			} else if (algNameOID.equals("2.16.840.1.101.3.4.2.2")) {
				algName = "SHA-384";
			} else if (algNameOID.equals("2.16.840.1.101.3.4.2.3")) {
				algName = "SHA-512";
			}

			// Shows the name together with the raw OID. For example, the SHA-256 OID displays as
			// "SHA-256 (OID: 2.16.840.1.101.3.4.2.1)", and an unlisted OID shows only " (OID:
			// ...)" with a blank name in front.
			this.textSigHash2.setText(algName + " (OID: " + algNameOID + ")");
			this.textHashTSP.setText(tspv.getHashTimeStamped());

			// The canonicalized signature is decoded from Base64, hashed with the time-stamp's
			// algorithm and encoded back to Base64. The result is then compared with the
			// time-stamped hash by plain string equality, so both must be in the same Base64 form.
			String ds = Conversions.bytesToBase64(CryptoUtils.digest(
					Conversions.base64ToBytes(sig.getCanonicalizedSignature()), algName));

			// The hash that the time-stamp covers is read again here and used as the reference in
			// the comparison below.
			String tspvd = tspv.getHashTimeStamped();

			// control digest canonicalizedSignature | digest signature
			ds = this.checkCanonicalizedSignature(ds, sig.getSignature(), tspvd, algName);

			// An exact string match selects the positive message; any difference, even an empty
			// algorithm name that produced another digest, falls to the unknown-source message.
			if (ds.equals(tspvd)) {
				String timeStampMessageOk = ResourceBundle.getBundle("MessagesGUI").getString("tsp.infosignature");
				// 3: sello de tiempo no verificado
				if (sig.getVerificationDateValidity() == 3) {
					timeStampMessageOk = ResourceBundle.getBundle("MessagesGUI").getString(
							"tsp.unverified.infosignature");
				}
				// The chosen message is broken into lines of at most 70 characters before it goes
				// into the text area.
				this.textComprueba.setText(StringToolbox.wrapInLines(timeStampMessageOk, 70));
			} else {
				// No match means the time-stamped hash covers neither form of this signature.
				this.textComprueba.setText(StringToolbox.wrapInLines(ResourceBundle.getBundle("MessagesGUI").getString(
						"tsp.unknowsource"), 70));
			}

			String utcDate = "";
			String sigDate = "";
			// H gives the hour from 0 to 23 without zero padding, and z appends the time-zone
			// name, so the two strings below differ only in hour and zone.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy H:mm:ss z");

			// The same instant is formatted twice. The zone is set before each format call because
			// SimpleDateFormat uses whatever zone it holds at that moment: UTC for the tooltip,
			// the JVM default zone for the visible text.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			utcDate = sdf.format(tspv.getTimeStamp());
			sdf.setTimeZone(TimeZone.getDefault());
			sigDate = sdf.format(tspv.getTimeStamp());
			// The policy is shown as its raw OID string, with no name lookup.
			this.textPolicy.setText(tspv.getPolicyOID());
			this.textTime.setText(sigDate);
			this.textTime.setToolTipText(utcDate);
			this.textca.setText(tspv.getTSPAuthority());

			// The link label is styled here rather than in initComponents, together with its text
			// and icon.
			this.certlink.setFont(this.verdana);
			Dimension dimension = new Dimension(5, 30);
			this.certlink.setPreferredSize(dimension);
			// The leading spaces push the localized text further from the icon that is set two
			// lines below.
			this.certlink.setText("    " + this.messages.getString("cerInfo"));
			// The certificate shown on click comes from the time-stamp's own signer information,
			// not from the signature passed to this method.
			this.certlink.addMouseListener(new CertificateInformationPanel(tspv.getSigInfo(), this.parent));
			this.certlink.setIcon(new ImageIcon(this.getClass().getResource("/imagenes/cer.gif")));
			GUIUtil.configureHyperlinkLabel(this.certlink);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Devuelve el resumen de la firma sin canonicalizar si coincide con el
	 * sellado; si no, el resumen de la firma canonicalizada.
	 */
	private String checkCanonicalizedSignature(String digestCanSignature, String signature, String tspvd, String algName) {

		// Starts from the canonicalized digest, so that value is returned unless the raw
		// signature's digest matches exactly.
		String ds = digestCanSignature;
		try {
			// The raw signature is decoded and hashed exactly like the canonicalized one in
			// fillData, so the two digests are comparable as Base64 strings.
			String dSignature = Conversions.bytesToBase64(CryptoUtils.digest(Conversions.base64ToBytes(signature),
					algName));
			// Example: if the time-stamp covers the raw signature bytes, dSignature equals tspvd
			// and is returned, and fillData's equality check then succeeds.
			if (tspvd.equals(dSignature)) {
				ds = dSignature;
			}
		} catch (Exception e) {
			// A failure while decoding or hashing leaves ds as the canonicalized digest, so
			// fillData still runs its comparison.
			e.printStackTrace();
		}
		return ds;
	}

	/**
	 * Carga en el panel la información de las pestañas y carga el panel de
	 * detalle.
	 */
	private void initComponents() // GEN-BEGIN:initComponents
	{
		// All widgets are created before any layout is built, because the GroupLayout calls below
		// refer to them by field.
		this.sigTab = new JPanel();
		this.lbSignature = new JLabel();
		this.lbHash = new JLabel();
		this.lbHashAlg = new JLabel();
		this.textSignature = new JTextArea();
		this.textHash = new JTextArea();
		this.detalTabs = new JTabbedPane();
		this.tspTab = new JPanel();
		this.jPanel2 = new JPanel();
		this.lbHashTSP = new JLabel();
		this.lbTime = new JLabel();
		this.lbca = new JLabel();
		this.lbPolicy = new JLabel();
		this.textSigHash2 = new JTextArea();
		this.textHashTSP = new JTextArea();
		this.textComprueba = new JTextArea();
		this.textTime = new JTextArea();
		this.textca = new JTextArea();
		this.lbSigHashAlg2 = new JLabel();
		this.textPolicy = new JTextArea();
		this.certlink = new JLabel();
		this.ButtonsPanel = new JPanel();
		this.CloseButton = new JButton();

		// In the Font constructor, style 1 is Font.BOLD and 0 is Font.PLAIN, so titles are bold
		// Verdana and values use plain fonts.
		this.lbSignature.setFont(new java.awt.Font("Verdana", 1, 10));
		// The MessagesGUI bundle is looked up once and reused for every label text in this method.
		ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
		this.lbSignature.setText(bundle.getString("esignature"));

		this.lbHash.setFont(new java.awt.Font("Verdana", 1, 10));
		this.lbHash.setText(bundle.getString("sighash"));

		this.lbHashAlg.setFont(new java.awt.Font("Verdana", 0, 11));
		this.lbHashAlg.setText(bundle.getString("lbHashAlg"));

		// All value areas are set read-only, so the user can select and copy text but cannot
		// change it.
		this.textSignature.setEditable(false);
		this.textSignature.setColumns(20);
		this.textSignature.setFont(new java.awt.Font("Courier New", 0, 12));
		this.textSignature.setRows(5);

		this.textHash.setEditable(false);
		this.textHash.setColumns(20);
		this.textHash.setFont(new java.awt.Font("Courier New", 0, 12));
		this.textHash.setRows(5);

		// Layout from the swing-layout GroupLayout. Each horizontal row is a sequential group of
		// container gap, component and fixed trailing gap, and the text areas get fixed or bounded
		// widths.
		org.jdesktop.layout.GroupLayout sigTabLayout = new org.jdesktop.layout.GroupLayout(
				this.sigTab);
		this.sigTab.setLayout(sigTabLayout);
		sigTabLayout.setHorizontalGroup(
			sigTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(sigTabLayout.createSequentialGroup()
				.addContainerGap()
				.add(this.lbSignature)
				.add(1004, 1004, 1004))
			.add(sigTabLayout.createSequentialGroup()
				.add(20, 20, 20)
				.add(this.textSignature, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 543, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(550, Short.MAX_VALUE))
			.add(sigTabLayout.createSequentialGroup()
				.addContainerGap()
				.add(sigTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(this.lbHash)
					.add(sigTabLayout.createSequentialGroup()
						.add(10, 10, 10)
						.add(sigTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(this.textHash, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 543, Short.MAX_VALUE)
							.add(this.lbHashAlg))))
				.addContainerGap(550, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
		);
		// Vertical order: signature title, 45-pixel signature area, hash title, algorithm label,
		// and a 16-pixel hash area, with a stretchable gap at the bottom.
		sigTabLayout.setVerticalGroup(
			sigTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(sigTabLayout.createSequentialGroup()
				.addContainerGap()
				.add(this.lbSignature)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(this.textSignature, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 45, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(this.lbHash)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(this.lbHashAlg)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(this.textHash, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(238, Short.MAX_VALUE))
		);

		// Closing from the window frame disposes the dialog, the same end result as the Close
		// button.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setAlwaysOnTop(true);
		// Minimum and preferred sizes are both 680x485 and resizing is off, so pack() settles on
		// that fixed size.
		this.setMinimumSize(new java.awt.Dimension(680, 485));
		this.setModal(true);
		this.setPreferredSize(new java.awt.Dimension(680, 485));
		this.setResizable(false);
		this.detalTabs.setPreferredSize(new java.awt.Dimension(625, 448));

		// The time-stamp group gets a titled border using the localized lbtsp text in bold Verdana
		// 12.
		this.jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("lbtsp"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
			new java.awt.Font("Verdana", 1, 12)));

		this.lbHashTSP.setFont(new java.awt.Font("Verdana", 1, 12));
		this.lbHashTSP.setText(bundle.getString("tsp.hashtsp"));

		this.lbTime.setFont(new java.awt.Font("Verdana", 1, 12));
		this.lbTime.setText(bundle.getString("tsp.time"));

		this.lbca.setFont(new java.awt.Font("Verdana", 1, 12));
		this.lbca.setText(bundle.getString("label.ca"));

		this.lbPolicy.setFont(new java.awt.Font("Verdana", 1, 12));
		this.lbPolicy.setText(bundle.getString("timestamp.panel.lbPolicy"));

		this.textSigHash2.setEditable(false);
		this.textSigHash2.setColumns(20);
		this.textSigHash2.setRows(5);

		this.textHashTSP.setEditable(false);
		this.textHashTSP.setColumns(20);
		this.textHashTSP.setRows(5);

		this.textComprueba.setEditable(false);
		this.textComprueba.setColumns(20);
		this.textComprueba.setFont(new java.awt.Font("Courier New", 0, 12));
		this.textComprueba.setRows(5);
		this.textComprueba.setToolTipText("");

		this.textTime.setEditable(false);
		this.textTime.setColumns(20);
		this.textTime.setRows(5);

		this.textca.setEditable(false);
		this.textca.setColumns(20);
		this.textca.setRows(5);

		this.lbSigHashAlg2.setFont(new java.awt.Font("Verdana", 1, 12));
		this.lbSigHashAlg2.setText(bundle.getString("lbHashAlg"));

		this.textPolicy.setEditable(false);
		this.textPolicy.setColumns(20);
		this.textPolicy.setRows(5);

		// An empty tooltip is set at construction; the link's text, icon and listener are added
		// only in fillData.
		this.certlink.setToolTipText("");

		// Horizontal rows of the time-stamp panel: policy label, policy value, time, then the
		// authority label beside the certificate link. After those comes a block with the
		// algorithm and time-stamp hash columns side by side, followed by the authority and
		// verification text.
		org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(
				this.jPanel2);
		this.jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jPanel2Layout.createSequentialGroup()
						.add(this.lbPolicy, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(430, 430, 430))
					.add(jPanel2Layout.createSequentialGroup()
						.add(this.textPolicy, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
						.add(340, 340, 340))
					.add(jPanel2Layout.createSequentialGroup()
						.add(this.textTime)
						.add(329, 329, 329))
					.add(jPanel2Layout.createSequentialGroup()
						.add(this.lbca, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 278, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(this.certlink, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
						.addContainerGap())
					.add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
						.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
							.add(org.jdesktop.layout.GroupLayout.LEADING, jPanel2Layout.createSequentialGroup()
								.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
									.add(jPanel2Layout.createSequentialGroup()
										.add(this.textSigHash2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 227, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(0, 0, Short.MAX_VALUE))
									.add(this.lbTime, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
									.add(this.lbSigHashAlg2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
									.add(this.lbHashTSP, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.add(this.textHashTSP)))
							.add(org.jdesktop.layout.GroupLayout.LEADING, this.textca, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE)
							.add(org.jdesktop.layout.GroupLayout.LEADING, this.textComprueba))
						.add(18, 18, 18))))
		);
		// Vertical order: algorithm and hash titles on one baseline, their values on the next,
		// then policy, verification message, time, authority label with link, and the authority
		// text. Only the authority text is allowed to grow.
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel2Layout.createSequentialGroup()
				.add(16, 16, 16)
				.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(this.lbHashTSP, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(this.lbSigHashAlg2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(this.textSigHash2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(this.textHashTSP, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
				.add(this.lbPolicy, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(this.textPolicy, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
				.add(this.textComprueba, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 59, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(this.lbTime)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(this.textTime, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
				.add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(this.certlink, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(this.lbca, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(this.textca, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE)
				.add(30, 30, 30))
		);

		// The time-stamp tab only wraps jPanel2 with container gaps and lets it stretch in both
		// directions.
		org.jdesktop.layout.GroupLayout tspTabLayout = new org.jdesktop.layout.GroupLayout(
				this.tspTab);
		this.tspTab.setLayout(tspTabLayout);
		tspTabLayout.setHorizontalGroup(
			tspTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(tspTabLayout.createSequentialGroup()
				.addContainerGap()
				.add(this.jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
		);
		tspTabLayout.setVerticalGroup(
			tspTabLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(tspTabLayout.createSequentialGroup()
				.addContainerGap()
				.add(this.jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
		);

		// The time-stamp panel is added as a tab titled with the localized lbtimestamp text.
		this.detalTabs.addTab(bundle.getString("lbtimestamp"), this.tspTab);

		// Tabs fill the BorderLayout center, and the button row is added to the south below.
		this.getContentPane().add(this.detalTabs, java.awt.BorderLayout.CENTER);

		this.ButtonsPanel.setMaximumSize(new java.awt.Dimension(200, 30));
		this.ButtonsPanel.setPreferredSize(new java.awt.Dimension(100, 35));

		this.CloseButton.setText(bundle.getString("cerrar"));

		// The anonymous listener only forwards the event to CloseButtonActionPerformed.
		this.CloseButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				CloseButtonActionPerformed(evt);
			}
		});

		this.ButtonsPanel.add(this.CloseButton);

		this.getContentPane().add(this.ButtonsPanel, java.awt.BorderLayout.SOUTH);

		// pack() runs last so the sizes it computes include every component added above.
		this.pack();
	}// GEN-END:initComponents

	/**
	 *  Cierra el panel.
	 * @param evt Evento sobre el botón cerrar que se lanza y que implica el cerrado del panel.
	 */
	private void CloseButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_CloseButtonActionPerformed
		// The close event is stored in the protected field before the dialog is disposed, so code
		// holding this dialog can read it after closing.
		this.act_evt_aux = evt;
		// Disposing releases the dialog's native window, and for a modal dialog it ends the modal
		// block.
		this.dispose();
	}// GEN-LAST:event_CloseButtonActionPerformed

	/**
	 *  Abre el panel de propiedades del certificado al pulsar sobre el enlace.
	 */
	class CertificateInformationPanel extends MouseAdapter {
		/**
		 * Keeps the signer information from the time-stamp and the owner frame passed in by
		 * fillData.
		 */
		SignatureInformation signatureInfo;
		JFrame parent;

		/**
		 * Constructor.
		 * @param signatureInfo Firma para la que se mostrará el panel.
		 * @param parent
		 *            Padre sobre el que se cargará el panel.
		 */
		public CertificateInformationPanel(SignatureInformation signatureInfo, JFrame parent) {
			this.signatureInfo = signatureInfo;
			this.parent = parent;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			// The properties dialog is created with a null owner rather than the stored parent.
			JFrame jf = null;
			// Only the certificate from the stored signature information is passed to the
			// properties dialog.
			CertificatePropertiesPanel infoPanel = new CertificatePropertiesPanel(jf, true, this.signatureInfo.getCertificate());
			infoPanel.setSize(450, 350);
			// Centering happens after setSize so the position is computed from the final 450x350
			// size.
			GUIUtil.centerDialog(infoPanel);
			infoPanel.setVisible(true);
		}
	}

	/**
	 *  Método principal para probar el panel de detalle.
	 * @param args Argumentos para la carga por consola.
	 */
	public static void main(String args[]) {

		// The dialog is built and shown on the event dispatch thread, as Swing requires for
		// component creation.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// fillData is never called here, so the dialog opens with only the labels from
				// initComponents and empty value fields.
				new SignatureDetailPanel(new javax.swing.JFrame(), true).setVisible(true);
			}
		});
	}

}
