/*
 * Modal Swing dialog that lets the user pick a signing certificate from the local software store,
 * a PKCS#11 card or token, or an HSM store. Callers configure it with the setters and
 * setStoreMode, then call selectCertificate. That method may first show a card-type chooser built
 * by buildSelectionUi, then loads certificates from each enabled store, asking for a PIN when a
 * card is used. It merges the results, drops duplicates and shows them in a table. Accepting a row
 * through acceptSelection fills the public selectedCertificate, selectedStore and selectedAlias
 * fields, which the caller reads after the modal dialog closes. containsCertificate reuses the
 * same PIN flow to test whether a card holds a given certificate, and several methods write the
 * static CryptoUtils.pkcs11Initialized flag.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.PasswordDialog;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.mail.QueryUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.KeyStoreManager;
import com.valnomex.esigna.crypto.components.KeyUsageValidator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

import lombok.SneakyThrows;

/**
 * Crea una ventana de dialogo para que el usuario seleccione un certificado
 * instalado en el equipo local y lo devuelve en un objeto <b>
 * X509Certificate</b>.
 */
public class CertificatesDialog extends JDialog implements ActionListener
{
	/**
	 * Usage filter passed to getCertificates2 on every store load; it stays null unless
	 * setCertificateFilter is called, and null is passed through as is.
	 */
	private KeyUsageValidator certificateFilter;

	private String storeType;

	/**
	 * Properties handed to the HSM key store manager before it loads; the constructor creates it
	 * empty.
	 */
	private HashMap providerConfig;

	/**
	 * Kept as a field so the table's mouse listener can enable it after the first click.
	 */
	JButton viewCertificateButton;

	/**
	 * Store name for the software and HSM loads; when null or empty, selectCertificate replaces it
	 * with a default in each of those branches.
	 */
	private String providerName;

	/**
	 * Header labels for the table model; each row built in selectCertificate also carries a third
	 * value, the store label, which acceptSelection and auto-selection read from tableData.
	 */
	private static final String[] columnNames = { "Nombre", "Emisor" };

	/**
	 * Sized for every certificate before duplicates are removed, so rows past the last kept one
	 * remain null.
	 */
	private Object[][] tableData;

	/**
	 * Trimmed copy of tableData holding only the filled rows; this is what the JTable shows.
	 */
	private Object[][] tableRows;

	/**
	 * When true and exactly one entry remains after duplicates are removed, selectCertificate
	 * picks it without user interaction.
	 */
	private boolean autoSelect;

	/**
	 * Only its text is used, as the titled border of the card chooser.
	 */
	private JTextField messageField;

	/**
	 * Chosen certificate after the dialog closes; the Cancel button sets it to null, and it is not
	 * set in HSM mode.
	 */
	public X509Certificate selectedCertificate;

	/**
	 * Store label of the choice: "WINDOWS", "PKCS11", "FIREFOX" or the HSM label. The loaders also
	 * assign markers here when a store returns nothing.
	 */
	public String selectedStore;

	/**
	 * Alias chosen in HSM mode; acceptSelection sets it to null otherwise.
	 */
	public String selectedAlias;

	/**
	 * Card PIN reused across loads; null and the empty string both mean the user is prompted. A
	 * PIN typed into the dialog is cached here, so later calls skip the prompt.
	 */
	private String pin;

	/**
	 * Holds the software or HSM load, then the merged list. After duplicates are removed it holds
	 * the kept entries in table-row order, so row n maps to element n. In HSM mode those entries
	 * are alias strings.
	 */
	Vector certificates;

	/**
	 * Aliases from the HSM store, read by the same indexes as certificates and replaced by the
	 * kept list after the table is built.
	 */
	private Vector hsmEntries;

	/**
	 * Certificates read from the PKCS#11 card after a successful PIN login; they are appended
	 * after the software ones.
	 */
	private Vector pinCertificates;

	/**
	 * Appended after the card certificates when not empty; rows coming from it get the "FIREFOX"
	 * label.
	 */
	private Vector extraCertificates;

	JTable certificateTable;

	/**
	 * Store switches set by setStoreMode and overridden by the card type chosen in
	 * selectCertificate; the constructor turns all three on.
	 */
	private boolean pkcs11Enabled;

	private boolean softwareStore;

	private boolean hsmEnabled;

	/**
	 * Localized strings for the PIN prompt and its error messages.
	 */
	private static ResourceBundle messages = MessageBundles.getBundle("MessagesCrypto");

	/**
	 * Card-type options built in buildSelectionUi. Each listener marks its own button, clears the
	 * others, stores a type code in selectedType and closes the chooser.
	 */
	private JRadioButton dniRadio;

	private JRadioButton sysgilloRadio;

	private JRadioButton javaCardRadio;

	private JRadioButton siemensRadio;

	private JRadioButton siemensV3Radio;

	private JRadioButton eTokenRadio;

	private JRadioButton clauerRadio;

	private JRadioButton softwareRadio;

	private JRadioButton feitianRadio;

	private JRadioButton feitianStorepassRadio;

	/**
	 * Created only when softwareStore is true, together with softwareRadio; both remain null
	 * otherwise.
	 */
	private JLabel softwareLabel;

	/**
	 * Number of tokens reported by CryptoUtils.checkPkcs11Tokens; it decides whether the software
	 * option is offered next to cards.
	 */
	private int tokenCount;

	/**
	 * Library file names found on the machine; null or empty disables the PKCS#11 path and the
	 * chooser.
	 */
	private ArrayList availableLibraries;

	/**
	 * Type code of the chosen card or software store. buildSelectionUi presets it even when no
	 * chooser is shown, and selectCertificate maps it onto the store flags.
	 */
	private String selectedType;

	/**
	 * When true, every successful store load is followed by KeyStoreManager.loadLicenseConfig.
	 */
	private boolean useDefaultProvider;

	/**
	 * When true, a message box is shown if no store returns any certificate; the failure is logged
	 * either way.
	 */
	private boolean showNoCertsAlert;

	/**
	 * Logger de la clase.
	 */
	final static EsignaLogger logger = EsignaLogger.getLogger2(CertificatesDialog.class.getName());

	/**
	 * Crea un dialogo para mostrar la lista de certificados disponibles en el
	 * equipo local para realizar operaciones de firma con certificados.
	 */
	public CertificatesDialog()
	{
		// Defaults enable every store and auto-selection; setStoreMode narrows the stores before
		// selectCertificate runs.
		pin = null;
		providerConfig = new HashMap();
		autoSelect = true;
		certificates = new Vector();
		hsmEntries = new Vector();
		pinCertificates = new Vector();
		extraCertificates = new Vector();

		pkcs11Enabled = true;
		softwareStore = true;
		hsmEnabled = true;

		tokenCount = 0;
		availableLibraries = null;

		selectedStore = null;

		storeType = null;
		selectedType = null;

		useDefaultProvider = true;
		showNoCertsAlert = true;

		// This grey background is repeated on every panel and button so the dialog looks uniform.
		setBackground(new Color(228, 227, 224));
		setResizable(false);
		pack();
	}

	/**
	 * Establece el PIN por defecto para la tarjeta criptografica, en caso de que no se
	 * quiera que siempre se le pida al usuario el PIN.
	 * 
	 * @param defaultPin
	 *           PIN por defecto.
	 */
	public final void setPin(String defaultPin)
	{
		// A non-empty value makes both selectCertificate and containsCertificate try this PIN once
		// instead of prompting; a wrong preset PIN is not retried.
		this.pin = defaultPin;
	}

	/**
	 * Establece si se selecciona automáticamente el certificado cuando sólo se encuentra uno.
	 * 
	 * @param autoSelect
	 *           <code>true</code> para seleccionarlo automáticamente; <code>false</code> en caso contrario.
	 */
	public final void setAutoSelect(boolean autoSelect)
	{
		this.autoSelect = autoSelect;
	}

	/**
	 * Establece el modo de operación de este diálogo, de tal forma que sólo se muestren los certificados de ese tipo.
	 * 
	 * @param mode
	 *           Tipo de almacén de certificados a mostrar. Puede ser uno de los siguientes:
	 *           <ul>
	 *           <li><b>1</b>: Mostrará únicamente los certificados instalados en software.</li>
	 *           <li><b>2</b>: Mostrará únicamente los certificados instalados en tarjetas.</li>
	 *           <li><b>4</b>: Mostrará únicamente los certificados instalados en HSM.</li>
	 *           <li>Cualquier otro valor: Mostrará los certificados instalados en software y en tarjetas.</li>
	 *           </ul>
	 */
	public final void setStoreMode(int mode)
	{
		// Besides the instance flags, modes 2 and 4 and the default case write the static
		// CryptoUtils.pkcs11Initialized, which every instance shares; mode 1 leaves it unchanged.
		// For example, mode 4 turns the PKCS#11 path off for all later callers until something
		// sets it again.
		switch (mode)
		{
		case 2:
			CryptoUtils.pkcs11Initialized = true;
			pkcs11Enabled = true;
			softwareStore = false;
			hsmEnabled = false;
			break;

		case 1:
			softwareStore = true;
			pkcs11Enabled = false;
			hsmEnabled = false;
			break;

		case 4:
			CryptoUtils.pkcs11Initialized = false;
			pkcs11Enabled = false;
			softwareStore = false;
			hsmEnabled = true;
			break;

		default:
			CryptoUtils.pkcs11Initialized = true;
			pkcs11Enabled = true;
			softwareStore = true;
			hsmEnabled = false;
			break;
		}
	}

	/**
	 * Construye la parte correspondiente a la vista del panel con el tipo de almacén a seleccionar
	 * 
	 * @return
	 * <code>true</code> si dependiendo del numero de tarjetas encontradas se ha de mostrar el panel de selección de tarjeta;
	 *         <code>false</code> en caso contrario.
	 */
	public final boolean buildSelectionUi(boolean useAutomaticSelect)
	{
		// Configuracion de la ventana
		setTitle("Almacén de certificados");
		// Modal and centred, so setVisible(true) in selectCertificate blocks until a radio
		// listener disposes the dialog.
		setBackground(new Color(228, 227, 224));
		setResizable(false);
		setModal(true);
		setLocationRelativeTo(null);

		// Crear el mensaje a informar
		messageField = new JTextField("");
		messageField.setText("Seleccione el almacen de certificados con el que desee operar");

		// A failure while detecting card libraries is only logged; availableLibraries then stays
		// null and the method returns false without building the chooser.
		try
		{
			// Busca las librerias para tarjetas criptograficas instaladas en el equipo local
			CryptoUtils cUtils = new CryptoUtils();
			cUtils.checkPkcs11Tokens();
			availableLibraries = cUtils.availableTokens;
			tokenCount = cUtils.tokenCount;
		}
		catch (Exception e)
		{
			logger.error2("", e);
		}

		// This panel stays empty; it only sits to the left of radioPanel inside contentPanel.
		JPanel radioButtonsPanel = new JPanel();

		BoxLayout layout = new BoxLayout(radioButtonsPanel, BoxLayout.Y_AXIS);
		radioButtonsPanel.setBackground(new Color(228, 227, 224));
		radioButtonsPanel.setLayout(layout);

		JPanel contentPanel = new JPanel();
		BoxLayout panelLayout = new BoxLayout(contentPanel, BoxLayout.X_AXIS);
		contentPanel.setBackground(new Color(228, 227, 224));
		contentPanel.setLayout(panelLayout);

		// Crear las eqtiquetas con las librerias encontradas
		JLabel labelTitle = new JLabel();
		labelTitle.setBorder(BorderFactory.createEmptyBorder());
		labelTitle.setText("Tarjetas criptograficas");
		labelTitle.setBackground(new Color(228, 227, 224));
		labelTitle.setVisible(true);

		dniRadio = new JRadioButton();
		dniRadio.setSelected(false);
		dniRadio.setText("DNI electronico");
		dniRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		dniRadio.setMargin(new Insets(0, 0, 0, 0));
		dniRadio.setBackground(new Color(228, 227, 224));
		// Hiding and disposing ends the modal setVisible(true) in selectCertificate, which then
		// reads selectedType straight away; the other card listeners follow the same pattern.
		dniRadio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				dniRadio.setSelected(true);
				sysgilloRadio.setSelected(false);
				javaCardRadio.setSelected(false);
				siemensRadio.setSelected(false);
				siemensV3Radio.setSelected(false);
				clauerRadio.setSelected(false);
				feitianRadio.setSelected(false);
				feitianStorepassRadio.setSelected(false);

				// softwareRadio exists only when softwareStore is true, hence the guard here and
				// in the other listeners.
				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "DNIE";

				setVisible(false);
				dispose();
			}

		});

		eTokenRadio = new JRadioButton();
		eTokenRadio.setSelected(false);
		eTokenRadio.setText("eToken");
		eTokenRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		eTokenRadio.setMargin(new Insets(0, 0, 0, 0));
		eTokenRadio.setBackground(new Color(228, 227, 224));
		eTokenRadio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				eTokenRadio.setSelected(true);
				sysgilloRadio.setSelected(false);
				javaCardRadio.setSelected(false);
				siemensRadio.setSelected(false);
				siemensV3Radio.setSelected(false);
				dniRadio.setSelected(false);
				clauerRadio.setSelected(false);
				feitianRadio.setSelected(false);
				feitianStorepassRadio.setSelected(false);

				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "ETOKEN";

				setVisible(false);
				dispose();
			}

		});

		clauerRadio = new JRadioButton();
		clauerRadio.setSelected(false);
		clauerRadio.setText("Clauer");
		clauerRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		clauerRadio.setMargin(new Insets(0, 0, 0, 0));
		clauerRadio.setBackground(new Color(228, 227, 224));
		clauerRadio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				eTokenRadio.setSelected(false);
				sysgilloRadio.setSelected(false);
				javaCardRadio.setSelected(false);
				siemensRadio.setSelected(false);
				siemensV3Radio.setSelected(false);
				dniRadio.setSelected(false);
				clauerRadio.setSelected(true);
				feitianRadio.setSelected(false);
				feitianStorepassRadio.setSelected(false);

				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "CLAUER";

				setVisible(false);
				dispose();
			}

		});

		sysgilloRadio = new JRadioButton();
		sysgilloRadio.setSelected(false);
		sysgilloRadio.setText("Sysgillo (Camara de Comercio - Camerfirma)");
		sysgilloRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		sysgilloRadio.setMargin(new Insets(0, 0, 0, 0));
		sysgilloRadio.setBackground(new Color(228, 227, 224));
		sysgilloRadio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				dniRadio.setSelected(false);
				sysgilloRadio.setSelected(true);
				javaCardRadio.setSelected(false);
				siemensRadio.setSelected(false);
				siemensV3Radio.setSelected(false);
				clauerRadio.setSelected(false);
				feitianRadio.setSelected(false);
				feitianStorepassRadio.setSelected(false);

				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "SYSGILLO";

				setVisible(false);
				dispose();
			}

		});

		javaCardRadio = new JRadioButton();
		javaCardRadio.setSelected(false);
		javaCardRadio.setText("JavaCard");
		javaCardRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		javaCardRadio.setMargin(new Insets(0, 0, 0, 0));
		javaCardRadio.setBackground(new Color(228, 227, 224));
		javaCardRadio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				dniRadio.setSelected(false);
				sysgilloRadio.setSelected(false);
				javaCardRadio.setSelected(true);
				siemensRadio.setSelected(false);
				siemensV3Radio.setSelected(false);
				clauerRadio.setSelected(false);
				feitianRadio.setSelected(false);
				feitianStorepassRadio.setSelected(false);

				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "JAVACARD";

				setVisible(false);
				dispose();
			}

		});

		siemensRadio = new JRadioButton();
		siemensRadio.setSelected(false);
		siemensRadio.setText("Siemens Card (ACCV)");
		siemensRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		siemensRadio.setMargin(new Insets(0, 0, 0, 0));
		siemensRadio.setBackground(new Color(228, 227, 224));
		siemensRadio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				dniRadio.setSelected(false);
				sysgilloRadio.setSelected(false);
				javaCardRadio.setSelected(false);
				siemensRadio.setSelected(true);
				siemensV3Radio.setSelected(false);
				clauerRadio.setSelected(false);
				feitianRadio.setSelected(false);
				feitianStorepassRadio.setSelected(false);

				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "SIEMENSCARD";

				setVisible(false);
				dispose();
			}

		});

		siemensV3Radio = new JRadioButton();
		siemensV3Radio.setSelected(false);
		siemensV3Radio.setText("Siemens Card (ACCV) ver 3");
		siemensV3Radio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		siemensV3Radio.setMargin(new Insets(0, 0, 0, 0));
		siemensV3Radio.setBackground(new Color(228, 227, 224));
		siemensV3Radio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				dniRadio.setSelected(false);
				sysgilloRadio.setSelected(false);
				javaCardRadio.setSelected(false);
				siemensRadio.setSelected(false);
				siemensV3Radio.setSelected(true);
				feitianRadio.setSelected(false);
				feitianStorepassRadio.setSelected(false);

				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "SIEMENSCARD3";

				setVisible(false);
				dispose();
			}

		});

		feitianRadio = new JRadioButton();
		feitianRadio.setSelected(false);
		feitianRadio.setText("Feitian FTSmartCard");
		feitianRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		feitianRadio.setMargin(new Insets(0, 0, 0, 0));
		feitianRadio.setBackground(new Color(228, 227, 224));
		feitianRadio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				dniRadio.setSelected(false);
				sysgilloRadio.setSelected(false);
				javaCardRadio.setSelected(false);
				siemensRadio.setSelected(false);
				siemensV3Radio.setSelected(false);
				feitianRadio.setSelected(true);
				feitianStorepassRadio.setSelected(false);

				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "FEITIAN_FTSMARTCARD";

				setVisible(false);
				dispose();
			}

		});

		feitianStorepassRadio = new JRadioButton();
		feitianStorepassRadio.setSelected(false);
		feitianStorepassRadio.setText("Feitian StorePass Token");
		feitianStorepassRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		feitianStorepassRadio.setMargin(new Insets(0, 0, 0, 0));
		feitianStorepassRadio.setBackground(new Color(228, 227, 224));
		feitianStorepassRadio.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				dniRadio.setSelected(false);
				sysgilloRadio.setSelected(false);
				javaCardRadio.setSelected(false);
				siemensRadio.setSelected(false);
				siemensV3Radio.setSelected(false);
				feitianRadio.setSelected(false);
				feitianStorepassRadio.setSelected(true);

				if (softwareStore)
				{
					softwareRadio.setSelected(false);
				}

				selectedType = "FEITIAN_STOREPASS2000";

				setVisible(false);
				dispose();
			}

		});

		// The software option is built only when the software store is enabled; it is shown only
		// when at least one token was also found.
		if (softwareStore)
		{
			softwareLabel = new JLabel();
			softwareLabel.setBorder(BorderFactory.createEmptyBorder());
			softwareLabel.setText("Certificados en software");
			softwareLabel.setVisible(true);
			softwareLabel.setBackground(new Color(228, 227, 224));

			softwareRadio = new JRadioButton();
			softwareRadio.setSelected(false);
			softwareRadio.setText("Instalados en software");
			softwareRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			softwareRadio.setMargin(new Insets(0, 0, 0, 0));
			softwareRadio.setBackground(new Color(228, 227, 224));
			softwareRadio.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					dniRadio.setSelected(false);
					sysgilloRadio.setSelected(false);
					javaCardRadio.setSelected(false);
					siemensRadio.setSelected(false);
					siemensV3Radio.setSelected(false);
					clauerRadio.setSelected(false);
					feitianRadio.setSelected(false);
					feitianStorepassRadio.setSelected(false);

					if (softwareStore)
					{
						softwareRadio.setSelected(true);
					}

					selectedType = "STORE_WINDOWS";

					setVisible(false);
					dispose();
				}

			});
		}

		JPanel radioPanel = new JPanel();
		// GridLayout with a non-zero row count ignores the column count and adds columns as
		// needed, so a title plus nine card options (ten cells) fill two columns of five.
		GridLayout gridLayout = new GridLayout(5, 1);
		radioPanel.setBackground(new Color(228, 227, 224));
		radioPanel.setLayout(gridLayout);

		// Si no se encontro ninguna libreria necesaria para usar tarjetas criptograficas, deshabilita el pkcs11
		if (availableLibraries == null || availableLibraries.size() == 0)
		{
			pkcs11Enabled = false;
			return false;
		}
		// En caso contrario construye la intefaz
		else
		{

			radioPanel.add(labelTitle);

			// Verifica que libreria de pkcs11 es la que se encuentra en el equipo
			if (availableLibraries.contains("incryptoki2.dll") || availableLibraries.contains("bit4xpki.dll"))
			{
				selectedType = "SYSGILLO";
				radioPanel.add(sysgilloRadio);
			}
			if (availableLibraries.contains("aetpkss1.dll"))
			{
				selectedType = "JAVACARD";
				radioPanel.add(javaCardRadio);
			}
			if (availableLibraries.contains("UsrPkcs11.dll"))
			{
				selectedType = "DNIE";
				radioPanel.add(dniRadio);
			}
			if (availableLibraries.contains("CardOS_PKCS11.dll"))
			{
				selectedType = "SIEMENSCARD";
				radioPanel.add(siemensRadio);
			}
			if (availableLibraries.contains("siecap11.dll"))
			{
				selectedType = "SIEMENSCARD3";
				radioPanel.add(siemensV3Radio);
			}
			if (availableLibraries.contains("eTPKCS11.dll") || availableLibraries.contains("eTPKCS11_V2.dll"))
			{
				selectedType = "ETOKEN";
				radioPanel.add(eTokenRadio);
			}
			if (availableLibraries.contains("pkcs11-win.dll"))
			{
				selectedType = "CLAUER";
				radioPanel.add(clauerRadio);
			}
			if (availableLibraries.contains("ftsc_csp11.dll"))
			{
				selectedType = "FEITIAN_FTSMARTCARD";
				radioPanel.add(feitianRadio);
			}
			if (availableLibraries.contains("ShuttleCsp11_2001.dll"))
			{

				selectedType = "FEITIAN_STOREPASS2000";
				radioPanel.add(feitianStorepassRadio);

			}
			// With the software store enabled and no token present, the software store is preset
			// and no option is shown for it.
			if (softwareStore)
			{
				if (tokenCount == 0)
				{
					selectedType = "STORE_WINDOWS";
				}
				else
				{
					radioPanel.add(softwareLabel);
					radioPanel.add(softwareRadio);
				}
			}

			// && binds tighter than ||, so the chooser is skipped either when there is exactly one
			// token and no software store, or whenever the caller asks for automatic selection. In
			// both cases the preset selectedType is used.
			if (tokenCount == 1 && !softwareStore || useAutomaticSelect)
			{
				return false;
			}

			radioPanel.setPreferredSize(new Dimension(220, 90));

			// Añadir la leyenda y la informacion al layout
			contentPanel.add(radioButtonsPanel);
			contentPanel.add(radioPanel);
			radioPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			// Wraps the existing border in a titled border showing the prompt text plus five
			// pixels of padding.
			contentPanel
					.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createCompoundBorder(
									BorderFactory.createTitledBorder(messageField.getText()), BorderFactory.createEmptyBorder(
											5, 5, 5, 5)), contentPanel.getBorder()));

			JPanel vboxRadio = new JPanel();
			vboxRadio.setLayout(new BoxLayout(vboxRadio, BoxLayout.Y_AXIS));
			vboxRadio.add(contentPanel);

			JPanel tableLayout = new JPanel();
			tableLayout.setLayout(new BoxLayout(tableLayout, BoxLayout.Y_AXIS));
			tableLayout.add(vboxRadio);

			tableLayout.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			tableLayout.setBackground(new Color(228, 227, 224));

			//Constructor de la ventana
			setContentPane(tableLayout);

			// Tells selectCertificate to size, centre and show the chooser.
			return true;
		}
	}

	/**
	 * Busca los certificados instalados en el equipo y muestra un diálogo en el que se puede seleccionar uno de los
	 * certificados
	 * encontrados para devolverlo.
	 * 
	 * @return
	 * <code>true</code> si únicamente se ha encontrado un certificado (el certificado encontrado habrá sido seleccionado
	 *         automáticamente); <code>false</code> en caso contrario.
	 */
	@SneakyThrows
	public final boolean selectCertificate(boolean automaticSelect)
	{
		//Pinta por pantalla el panel con las tarjetas encontradas
		boolean selectedCard = buildSelectionUi(automaticSelect);
		// The chooser is shown only when buildSelectionUi built it; the modal call returns once a
		// radio listener disposes the dialog.
		if (selectedCard)
		{
			//Tamaño que se usara para el panel con el listado de eltc
			setSize(400, 300);

			//Alinea en centro la ventana con respecto a la pantalla
			QueryUtils.centerDialog(this);
			setModal(true);
			setVisible(true);
		}

		//Compruebas la libreria seleccionada y si busca por todos los almacenes, si no es asi
		//se fija en que salga la tarjeta seleccionada
		if (selectedType != null)
		{
			// Any card type switches to the PKCS#11 path and turns the software store off;
			// "STORE_WINDOWS" does the reverse. hsmEnabled is left untouched by every branch, and
			// a null type keeps the flags from setStoreMode.
			if (selectedType.equals("DNIE"))
			{
				CryptoUtils.pkcs11Initialized = true;
				softwareStore = false;
				pkcs11Enabled = true;
			}
			else if (selectedType.equals("SYSGILLO") || selectedType.equals("JAVACARD")
					|| selectedType.equals("SIEMENSCARD") || selectedType.equals("SIEMENSCARD3")
					|| selectedType.equals("ETOKEN") || selectedType.equals("CLAUER")
					|| selectedType.equals("FEITIAN_FTSMARTCARD") || selectedType.equals("FEITIAN_STOREPASS2000"))
			{
				CryptoUtils.pkcs11Initialized = true;
				softwareStore = false;
				pkcs11Enabled = true;
			}
			else if (selectedType.equals("STORE_WINDOWS"))
			{
				softwareStore = true;
				pkcs11Enabled = false;
			}
		}

		setModal(true);
		setLocationRelativeTo(null);
		if (hsmEnabled)
		{
			try
			{
				// An empty or null name falls back to the HSM store name.
				if (providerName == null)
				{
					providerName = "HSM_ERACOM";
				}
				else if (providerName.equals(""))
				{
					providerName = "HSM_ERACOM";
				}
				logger.debug("Sacamos los certificados del HSM");
				KeyStoreManager eracomStore = new KeyStoreManager(providerName);
				logger.debug(providerConfig.toString());
				if (providerConfig != null)
				{
					eracomStore.loadProperties(providerConfig);
				}
				logger.debug("Paso a");
				// The HSM store is opened without a PIN.
				eracomStore.loadKeyStore(null);

				if (useDefaultProvider)
				{
					KeyStoreManager.loadLicenseConfig(new DocumentSigner());
				}

				// Both lists come from the same store; the table-building loop later reads
				// hsmEntries at the indexes of certificates.
				certificates = eracomStore.getCertificates2(certificateFilter);
				hsmEntries = eracomStore.getCertificateList();
			}
			catch (Exception e)
			{
				// Load failures are only logged; certificates keeps its previous contents, empty
				// on a first call.
				logger.error2("", e);
			}
			// When the HSM yields nothing, selectedStore gets the HSM marker.
			if (certificates.isEmpty())
			{
				selectedStore = "HSM_ERACOM";
			}
		}

		if (softwareStore)
		{
			try
			{
				// The same null or empty fallback, here to the "WINDOWS" store, which also records
				// the software type in selectedType.
				if (providerName == null)
				{
					providerName = "WINDOWS";
					selectedType = "STORE_WINDOWS";
				}
				else if (providerName.equals(""))
				{
					providerName = "WINDOWS";
					selectedType = "STORE_WINDOWS";
				}
				KeyStoreManager windowsStore = new KeyStoreManager(providerName);

				if (useDefaultProvider)
				{
					KeyStoreManager.loadLicenseConfig(new DocumentSigner());
				}

				// This assignment replaces whatever the HSM branch loaded into certificates.
				certificates = windowsStore.getCertificates2(certificateFilter);

			}
			catch (Exception e)
			{
				logger.error2("", e);
			}
			// When the software store is empty, selectedStore points to "PKCS11", where the card
			// branch may still find certificates.
			if (certificates.isEmpty())
			{
				selectedStore = "PKCS11";
			}
		}

		if (pkcs11Enabled)
		{
			PasswordDialog dialog = null;

			try
			{
				KeyStoreManager pkcs11Store = new KeyStoreManager("PKCS11");
				int attempts = 0;
				// The card is read only when the static flag is set; otherwise pinCertificates
				// stays as it was.
				if (CryptoUtils.pkcs11Initialized)
				{
					// Up to three PIN attempts. Each FailedLoginException or KeyStoreException
					// raises attempts; the second failure shows the stronger alert and the others
					// show the plain error. A success sets attempts to 100 to leave the loop. A
					// blank entry does not count and simply reopens the prompt, while cancel or a
					// null password stops the loop with no card certificates.
					if (pin == null || pin.equals(""))
					{
						dialog = new PasswordDialog(this, true, messages.getString("pin.label"));
						dialog.setTitle(messages.getString("pin.title"));
						QueryUtils.centerDialog(dialog);
						while (attempts < 3)
						{
							dialog.setVisible(true);
							if (dialog.getPassword() == null || dialog.isCancelled())
							{
								break;
							}
							else if (!dialog.getPassword().trim().equalsIgnoreCase(""))
							{
								// The accepted PIN is also copied to the static AppInfo.subtitle
								// and cached in this.pin, so later calls reuse it without
								// prompting.
								AppInfo.subtitle = dialog.getPassword();
								this.pin = AppInfo.subtitle;
								try
								{
									pkcs11Store.loadKeyStore(this.pin);
									if (useDefaultProvider)
									{
										KeyStoreManager.loadLicenseConfig(new DocumentSigner());
									}
									pinCertificates = pkcs11Store.getCertificates2(certificateFilter);
									pkcs11Store = null;
									attempts = 100;
								}
								catch (FailedLoginException ex2)
								{
									attempts++;
									if (attempts == 2)
									{
										JOptionPane.showMessageDialog(
												this,
												messages.getString("pin.erroralert"),
												messages.getString("pin.errortitle"),
												JOptionPane.ERROR_MESSAGE);
									}
									else
									{
										JOptionPane.showMessageDialog(this, messages.getString("pin.error"),
												messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
									}
								}
								catch (LoginException ex1)
								{
									JOptionPane.showMessageDialog(this, messages.getString("pin.errorlocked"),
											messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
									throw ex1;
								}
								catch (ProviderException ex3)
								{
									logger.error2("Error al acceder pkcs11", ex3);
									throw ex3;
								}
								catch (KeyStoreException kse)
								{
									attempts++;
									if (attempts == 2)
									{
										JOptionPane.showMessageDialog(
												this,
												messages.getString("pin.erroralert"),
												messages.getString("pin.errortitle"),
												JOptionPane.ERROR_MESSAGE);
									}
									else
									{
										JOptionPane.showMessageDialog(this, messages.getString("pin.error"),
												messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
									}
								}
							}

						}
					}
					else
					{
						try
						{
							// A preset PIN gets a single try: KeyStoreException and
							// ProviderException are logged and rethrown here, and other failures
							// reach the outer catches.
							pkcs11Store.loadKeyStore(this.pin);
							if (useDefaultProvider)
							{
								KeyStoreManager.loadLicenseConfig(new DocumentSigner());
							}
							pinCertificates = pkcs11Store.getCertificates2(certificateFilter);
						}
						catch (ProviderException ex3)
						{
							logger.error2("Error al acceder pkcs11", ex3);
							throw ex3;
						}
						catch (KeyStoreException kse)
						{
							logger.error2("Error al acceder pkcs11", kse);
							throw kse;
						}
					}
				}
			}
			catch (KeyStoreException kse)
			{
				logger.error2("Error al acceder pkcs11", kse);
				throw kse;
			}
			catch (ProviderException ex3)
			{
				logger.error2("Error al acceder pkcs11", ex3);
				throw ex3;
			}
			catch (Exception ex)
			{
				logger.error2("Error al acceder pkcs11", ex);
				throw ex;
			}
			catch (Throwable t)
			{
				logger.error2("Error al acceder pkcs11", t);
				throw t;
			}
			finally
			{
				// The PIN dialog is disposed whether loading succeeded, was cancelled or threw.
				if (dialog != null)
				{
					dialog.dispose();
				}

			}
		}

		// Nothing from any store: alert (if enabled) and log. certificates stays empty, so the
		// error panel is built below.
		if (certificates.isEmpty() && pinCertificates.isEmpty())
		{
			if (showNoCertsAlert)
			{
				JOptionPane.showMessageDialog(null, "No hay certificados disponibles.", "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			logger.error("No hay certificados disponibles.");
		}
		else
		{
			// The markers record where each source starts in the merged list. Example: 3 software
			// and 2 card certificates with no extras give a size of 5, windowsMarker 3 and
			// smartcardMarker 5, so indexes 0 to 2 are labelled "WINDOWS" and 3 to 4 "SmartCard".
			int windowsMarker;
			int smartcardMarker;
			if (pinCertificates.isEmpty())
			{
				selectedStore = "WINDOWS";
				windowsMarker = certificates.size();
			}
			else
			{
				certificates.addAll(pinCertificates);
				windowsMarker = certificates.size() - pinCertificates.size();
			}
			if (extraCertificates.isEmpty())
			{
				smartcardMarker = certificates.size();
			}
			else
			{
				certificates.addAll(extraCertificates);
				smartcardMarker = certificates.size() - extraCertificates.size();
			}

			// Three columns: indented name, second text and store label.
			tableData = new Object[certificates.size()][3];
			int temp = 0;
			Vector newCerts = new Vector();
			Vector newAliases = new Vector();
			String tempAlias = null;

			//Comprobacion de duplicados al mostrar el listado de certificados
			boolean dotted = false;
			// Walks the merged list from its end, so rows appear in reverse order. A certificate
			// present in both the software store and the card is kept from its later card copy and
			// labelled "SmartCard". Duplicates are found by comparing encoded bytes against those
			// already kept; an encoding error is logged and counts as no match.
			for (int i = certificates.size() - 1; i >= 0; i--)
			{

				//Si no estamos en hsm
				if (!hsmEnabled)
				{
					X509Certificate cert = (X509Certificate) certificates.get(i);

					CertificateChecker cc;
					cc = new CertificateChecker((X509Certificate) certificates.get(i));

					for (int j = 0; j < newCerts.size(); j++)
					{
						try
						{
							if (Arrays.equals(cert.getEncoded(),
									((X509Certificate) newCerts.get(j)).getEncoded()))
							{
								dotted = true;
								break;
							}
						}
						catch (Exception e)
						{
							logger.error2("[obtenerCerts] error añadiendo certificado.", e);
						}

					}
					if (dotted == true)
					{
						dotted = false;
						continue;
					}

					String emisor;
					String nombre;

					// Column 0 gets getCommonName with three leading spaces, and column 1 gets
					// getCommonNameOrUnit.
					nombre = cc.getCommonName();

					emisor = cc.getCommonNameOrUnit();

					tableData[temp][0] = "   " + nombre;
					tableData[temp][1] = emisor;

					// The label comes from the entry's position in the merged list, compared with
					// the markers set above.
					if (i < windowsMarker)
					{
						tableData[temp][2] = "WINDOWS";
					}
					else if (i < smartcardMarker)
					{
						tableData[temp][2] = "SmartCard";
					}
					else
					{
						tableData[temp][2] = "FIREFOX";
					}

					newCerts.add(cert);
					if (hsmEnabled)
					{
						newAliases.add(tempAlias);
					}

				}
				else
				{
					// In HSM mode no duplicate check is made; the alias is stored as the table
					// entry and as the alias, and the row shows fixed "HSM" and "ERACOM" texts.
					tempAlias = (String) hsmEntries.get(i);
					newCerts.add((String) hsmEntries.get(i));
					if (hsmEnabled)
					{
						newAliases.add(tempAlias);
					}
					tableData[temp][0] = "   " + tempAlias;
					tableData[temp][1] = "HSM";
					tableData[temp][2] = "ERACOM";

				}
				temp++;
			}

			// From here on, certificates and hsmEntries hold only kept entries in row order, which
			// acceptSelection relies on to map a selected row to its entry.
			certificates = newCerts;
			if (hsmEnabled)
			{
				hsmEntries = newAliases;
			}

			// Copies only the filled rows. Example: 5 merged entries with one duplicate leave 4
			// filled rows in tableData, and tableRows has length 4.
			tableRows = new Object[certificates.size()][3];
			System.arraycopy(tableData, 0, tableRows, 0, tableRows.length);

			// create JTable
			ObjectTableModel tableModel = new ObjectTableModel(tableRows, columnNames);
			certificateTable = new JTable(tableModel);

			// Ajusta el ancho de las columnas
			int totalColWidth = certificateTable.getColumnModel().getTotalColumnWidth();
			TableColumn col = certificateTable.getColumnModel().getColumn(0);
			col.setPreferredWidth((int) (totalColWidth * 1.6));
			col = certificateTable.getColumnModel().getColumn(1);
			col.setPreferredWidth((int) (totalColWidth * 0.4));

			// Establecer vista
			JTable table = certificateTable;
			int row = 1;
			int column = 2;
			if (table.getParent() instanceof JViewport)
			{
				JViewport port = (JViewport) table.getParent();
				Rectangle rect = table.getCellRect(row, column, true);

				// Scroll the area into view
				Rectangle portRect = port.getViewRect();
				rect.setLocation(rect.x - portRect.x, rect.y - portRect.y);

				// Calculate location of rect if it were at the center of view
				int centerX = (portRect.width - rect.width) / 5;
				int centerY = (portRect.height - rect.height) / 5;
				if (rect.x < centerX)
				{
					centerX = -centerX;
				}
				if (rect.y < centerY)
				{
					centerY = -centerY;
				}
				rect.translate(centerX, centerY);
				port.scrollRectToVisible(rect);
			}
		}

		// The error panel replaces the content whenever nothing was found.
		if (certificates.size() == 0)
		{

			// The error panel replaces the content; its button only disposes the dialog, leaving
			// selectedCertificate null.
			setTitle("Error Certificados");
			final CertificatesDialog dialog = this;
			JPanel tableLayout = new JPanel();

			final JPanel errorPanel = new JPanel();
			//Icono de error
			final JLabel errorIcon = new JLabel();

			errorIcon.setIcon(UIManager.getIcon("OptionPane.errorIcon"));

			errorIcon
					.setText("Error, no hay dispositivos disponibles en el equipo, insertelos de nuevo y vuelva a intentarlo.");

			errorIcon.setForeground(Color.BLACK);
			errorPanel.add(errorIcon);
			tableLayout.setLayout(new BoxLayout(tableLayout, BoxLayout.Y_AXIS));
			//Borde de 10 px
			tableLayout.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			tableLayout.add(errorPanel);

			JPanel fLayout = new JPanel();
			JButton okButton = new JButton("Aceptar");
			okButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					dialog.dispose();
				}
			});
			fLayout.add(okButton);
			tableLayout.add(fLayout);
			setContentPane(tableLayout);

		}
		else
		{
			final CertificatesDialog dialog = this;
			setTitle("Seleccionar certificado");
			dialog.setBackground(new Color(228, 227, 224));
			dialog.setModal(true);
			dialog.setLocationRelativeTo(null);

			// Style 0 is Font.PLAIN, at size 10.
			certificateTable.setFont(new Font("Arial", 0, 10));
			certificateTable.setBorder(BorderFactory.createEmptyBorder());
			certificateTable.setShowHorizontalLines(false);
			certificateTable.setShowVerticalLines(false);
			certificateTable.setRowSelectionAllowed(true);
			certificateTable.setSelectionForeground(Color.darkGray);

			// Crea scrollpane para la tabla
			JScrollPane scrollPane = new JScrollPane(certificateTable);
			scrollPane.getViewport().setBackground(Color.white);
			scrollPane.setPreferredSize(new Dimension(400, 200));

			//Panel para la tabla
			JPanel tablePanel = new JPanel();

			BoxLayout tableLayout = new BoxLayout(tablePanel, BoxLayout.Y_AXIS);
			tablePanel.setBackground(new Color(228, 227, 224));
			tablePanel.setLayout(tableLayout);
			tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			tablePanel.add(scrollPane);

			JPanel contentPanel = new JPanel();
			BoxLayout panelLayout = new BoxLayout(contentPanel, BoxLayout.Y_AXIS);
			contentPanel.setBackground(new Color(228, 227, 224));
			contentPanel.setLayout(panelLayout);

			contentPanel.add(tablePanel);
			JPanel vbox = new JPanel();
			vbox.setLayout(new BoxLayout(vbox, BoxLayout.Y_AXIS));
			vbox.add(contentPanel);

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			viewCertificateButton = new JButton("Ver Certificado");
			viewCertificateButton.setBackground(new Color(228, 227, 224));
			viewCertificateButton.addActionListener(new ActionListener()
			{

				public final void actionPerformed(ActionEvent e)
				{
					// Exports the certificate at the selected row through CertificateChecker; any
					// failure is only logged.
					X509Certificate cert = (X509Certificate) certificates.get(certificateTable.getSelectedRow());
					try
					{
						CertificateChecker.exportCertificate(cert);
					}
					catch (Exception e1)
					{
						logger.error2("", e1);
					}

				}

			});
			// Disabled until the table's mouse listener enables it on the first click.
			viewCertificateButton.setEnabled(false);

			JButton acceptButton = new JButton("Aceptar");
			acceptButton.setBackground(new Color(228, 227, 224));
			// Accept runs acceptSelection on a mouse click; with no row selected, that call
			// returns and the dialog stays open.
			acceptButton.addMouseListener(new MouseAdapter()
			{
				public final void mouseClicked(MouseEvent e)
				{
					acceptSelection();
				}
			});

			JButton cancelButton = new JButton("Cancelar");
			cancelButton.setBackground(new Color(228, 227, 224));
			cancelButton.addMouseListener(new MouseAdapter()
			{
				public final void mouseClicked(MouseEvent e)
				{
					// Cancel clears only selectedCertificate; selectedStore and selectedAlias keep
					// any values set earlier during loading.
					selectedCertificate = null;
					dispose();
				}
			});

			buttonPanel.add(viewCertificateButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(acceptButton);
			buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
			buttonPanel.add(cancelButton);

			buttonPanel.setBackground(new Color(228, 227, 224));

			JPanel tableLayout2 = new JPanel();
			tableLayout2.setLayout(new BoxLayout(tableLayout2, BoxLayout.Y_AXIS));
			tableLayout2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			tableLayout2.setBackground(new Color(228, 227, 224));

			tableLayout2.add(vbox);
			tableLayout2.add(buttonPanel);

			// A click enables the view button; a double click accepts the row under the selection.
			certificateTable.addMouseListener(new MouseAdapter()
			{

				public final void mouseClicked(MouseEvent e)
				{

					if (certificateTable.getSelectedRowCount() >= 0)
					{
						viewCertificateButton.setEnabled(true);
					}

					if (e.getClickCount() == 2)
					{

						acceptSelection();

					}

				}

			});

			certificateTable.addKeyListener(new java.awt.event.KeyListener()
			{

				public final void keyTyped(KeyEvent e)
				{
					//Nothing

				}

				public final void keyReleased(KeyEvent e)
				{
					// Nothing

				}

				// Enter accepts the selected row, the same as the Accept button.
				public final void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						acceptSelection();
					}

				}

			});

			setContentPane(tableLayout2);
		}

		// Exactly one entry left after duplicates are removed: it is chosen at once, with
		// "SmartCard" mapped to "PKCS11". For example, a single card certificate yields
		// selectedStore "PKCS11" and a true result, so the caller need not show the dialog.
		if (certificates.size() == 1 && autoSelect == true)
		{

			if (!hsmEnabled)
			{
				selectedCertificate = (X509Certificate) certificates.get(0);
			}
			else
			{
				selectedAlias = (String) hsmEntries.get(0);
			}
			selectedStore = (String) tableData[0][2];
			if (selectedStore.equals("SmartCard"))
			{
				selectedStore = "PKCS11";
			}
			return true;
		}
		else
		{
			// False means the caller must still show the dialog for the user to choose.
			return false;
		}
	}

	/**
	 * Acción que invoca el dialogo para aceptar la selección del certificado al pulsar el botón o enter.
	 */
	final void acceptSelection()
	{
		// With no row selected nothing changes and the dialog stays open.
		if (certificateTable.getSelectedRow() < 0)
		{
			return;
		}
		if (!hsmEnabled)
		{
			selectedCertificate = (X509Certificate) certificates.get(certificateTable.getSelectedRow());
		}
		// The row index is valid for tableData, certificates and hsmEntries because all three
		// follow row order after selectCertificate rebuilt them. The table's "SmartCard" label is
		// reported to callers as "PKCS11".
		selectedStore = (String) tableData[certificateTable.getSelectedRow()][2];
		if (selectedStore.equals("SmartCard"))
		{
			selectedStore = "PKCS11";
		}
		String alias = null;
		if (hsmEnabled)
		{
			alias = (String) hsmEntries.get(certificateTable.getSelectedRow());
		}
		// Null outside HSM mode, so a previous HSM alias does not linger.
		selectedAlias = alias;
		// Closing returns control to the caller blocked in setVisible(true).
		dispose();
	}

	public void actionPerformed(ActionEvent arg0)
	{
		String sourceString = arg0.getActionCommand();
		String prefix = "You typed \"";
		JLabel output = null;
		if (sourceString.equals("JTextField"))
		{
			JTextField source = (JTextField) arg0.getSource();
			output.setText(prefix + source.getText() + "\"");
		}
		else
		{
			JPasswordField source = (JPasswordField) arg0.getSource();
			output.setText(prefix + new String(source.getPassword()) + "\"");
		}

	}

	/**
	 * Devuelve el tipo de token elegido en el diálogo.
	 * 
	 * @return
	 * Token elegido.
	 */
	public final String getSelectedType()
	{
		// May hold the value preset by buildSelectionUi or set by the software default even when
		// the user saw no chooser.
		return this.selectedType;
	}

	/**
	 * Establece un filtro que valida los usos de un determinado certificado.
	 * 
	 * @param filter
	 *           Filtro de usos de certificados.
	 */
	public final void setCertificateFilter(KeyUsageValidator filter)
	{
		// Takes effect on the next store load in selectCertificate or containsCertificate.
		certificateFilter = filter;
	}

	/**
	 * Establece si el almacén de certificados integrado en esta versión se va a utilizar por defecto o no.
	 * 
	 * @param useDefaultProvider
	 *           <code>true</code> si se va a usar el almacén de certificados integrado en esta versión por defecto;
	 *           <code>false</code> en caso contrario.
	 */
	public final void setUseDefaultProvider(boolean useDefaultProvider)
	{
		this.useDefaultProvider = useDefaultProvider;
	}

	/**
	 * Método para comprobar si un tarjeta contiene a un certificado concreta.
	 * 
	 * @param cert
	 *           Certificado que se quiere comprobar si está en la tarjeta o no.
	 * 
	 * @return
	 *         <code>true</code> si el certificado está en la tarjeta; <code>false</code> en caso contrario.
	 * 
	 * @throws Throwable
	 *            Si ocurre algún problema accediendo a la tarjeta o al almacén de certificados.
	 */
	public final boolean containsCertificate(X509Certificate cert) throws Throwable
	{
		// Forces the static PKCS#11 flag on and registers providers, then loads the card with the
		// same PIN flow as selectCertificate. Membership uses Vector.contains, which relies on
		// X509Certificate.equals and so compares encoded forms.
		boolean bResultado = false;
		PasswordDialog dialog = null;

		try
		{
			CryptoUtils.pkcs11Initialized = true;
			CryptoUtils.registerProviders();
			KeyStoreManager pkcs11Store = new KeyStoreManager("PKCS11");
			int attempts = 0;

			// Same three-attempt loop as in selectCertificate; a blank entry reopens the prompt
			// without counting, and cancel leaves pinCertificates unchanged.
			if (pin == null || pin.equals(""))
			{
				dialog = new PasswordDialog(this, true, messages.getString("pin.label"));
				dialog.setTitle(messages.getString("pin.title"));
				QueryUtils.centerDialog(dialog);
				while (attempts < 3)
				{
					dialog.setVisible(true);
					if (dialog.getPassword() == null || dialog.isCancelled())
					{
						break;
					}
					else if (!dialog.getPassword().trim().equalsIgnoreCase(""))
					{
						AppInfo.subtitle = dialog.getPassword();
						this.pin = AppInfo.subtitle;
						try
						{
							pkcs11Store.loadKeyStore(pin);
							if (useDefaultProvider)
							{
								KeyStoreManager.loadLicenseConfig(new DocumentSigner());
							}
							pinCertificates = pkcs11Store.getCertificates2(certificateFilter);
							pkcs11Store = null;
							attempts = 100;
						}
						catch (FailedLoginException ex2)
						{
							attempts++;
							if (attempts == 2)
							{
								JOptionPane.showMessageDialog(this, messages.getString("pin.erroralert"),
										messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
							}
							else
							{
								JOptionPane.showMessageDialog(this, messages.getString("pin.error"),
										messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
							}
						}
						catch (LoginException ex1)
						{
							JOptionPane.showMessageDialog(this, messages.getString("pin.errorlocked"),
									messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
							throw ex1;
						}
						catch (ProviderException ex3)
						{
							throw new ProviderException(ex3.getMessage(), ex3);
						}
						catch (KeyStoreException kse)
						{
							attempts++;
							if (attempts == 2)
							{
								JOptionPane.showMessageDialog(this, messages.getString("pin.erroralert"),
										messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
							}
							else
							{
								JOptionPane.showMessageDialog(this, messages.getString("pin.error"),
										messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
			else
			{
				try
				{
					pkcs11Store.loadKeyStore(this.pin);
					if (useDefaultProvider)
					{
						KeyStoreManager.loadLicenseConfig(new DocumentSigner());
					}
					pinCertificates = pkcs11Store.getCertificates2(certificateFilter);
				}
				catch (ProviderException ex3)
				{
					throw new ProviderException(ex3.getMessage(), ex3);
				}
				catch (KeyStoreException kse)
				{
					throw new KeyStoreException(kse.getMessage(), kse);
				}
			}

			if (pinCertificates != null)
			{
				if (pinCertificates.size() > 0)
				{
					if (pinCertificates.contains(cert))
					{
						bResultado = true;
					}
				}
			}
			// Emptying the shared field keeps these card certificates from being merged into a
			// later selectCertificate table.
			pinCertificates.removeAllElements();
		}
		catch (KeyStoreException e)
		{
			throw new KeyStoreException(e.getMessage(), e);
		}
		catch (ProviderException providerException)
		{
			throw new ProviderException(providerException.getMessage(), providerException);
		}
		catch (Exception ex)
		{
			throw new Exception(ex.getMessage(), ex);
		}
		catch (Throwable t)
		{
			throw new Throwable(t.getMessage(), t);
		}
		finally
		{
			// The PIN dialog is disposed on every exit path.
			if (dialog != null)
			{
				dialog.dispose();
			}
		}

		return bResultado;
	}

	/**
	 * Método para pruebas locales. 
	 */
	public static void main(String[] args)
	{
		try
		{
			// Providers are registered first; the run then lists card certificates only, and the
			// dialog is shown whether or not one was auto-selected.
			CryptoUtils.registerProviders();
			CertificatesDialog paa = new CertificatesDialog();
			paa.setStoreMode(2);
			paa.selectCertificate(false);
			paa.pack();
			QueryUtils.centerDialog(paa);
			paa.setVisible(true);
		}
		catch (Throwable t)
		{
			logger.error2("", t);
		}
	}

}
