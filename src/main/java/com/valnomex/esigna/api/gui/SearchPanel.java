/*
 * Builds a Swing form for searching files by name, modification date and size, then runs the
 * search and closes the window that holds it. The constructor lays out the widgets through
 * initComponents, groups the date and size radio buttons, adds three date pickers and locks every
 * optional input. Each radio button handler then unlocks only the inputs its choice needs.
 * Pressing search makes searchFile check the chosen options, pack them into a BeanForm, and read
 * them back into the filters of a Directory. It then stores the seek result in the static arr
 * list, passes it to creaTabla and calls closeWindow, which is also all that cancel does.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.web.forms.BeanForm;
import com.valnomex.esigna.api.web.forms.Field;
import com.valnomex.esigna.files.data.Directory;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXMonthView;

/**
 * The panel has no window of its own, so it must sit inside a JDialog or JFrame for closeWindow to
 * close anything.
 */
public class SearchPanel extends JPanel {

	/**
	 * The pickers hold the range start, the range end and a single day, in that order; searchFile
	 * reads their text through editor1 to editor3, not through the pickers.
	 */
	public JXDatePicker datePicker;
	public JXDatePicker datePicker2;
	public JXDatePicker datePicker3;

	/**
	 * The constructor makes these read-only, so a date can only be picked from the calendar popup
	 * and is written in the dd/MM/yyyy pattern that searchFile slices and parses.
	 */
	JFormattedTextField editor1;
	JFormattedTextField editor2;
	JFormattedTextField editor3;

	/**
	 * The field is static, so every instance shares one list and each search replaces it with the
	 * newest result of Directory.seek.
	 */
	public static ArrayList arr;

	/**
	 * These are kept only so the constructor can make each calendar start its weeks on Monday.
	 */
	JXMonthView monthView;
	JXMonthView monthView2;
	JXMonthView monthView3;

	private ResourceBundle messages;
	/**
	 * Each handler stores the event it was given here before doing its own work.
	 */
	ActionEvent act_evt_aux = null;
	MouseEvent mouse_evt_aux = null;

	/**
	 * Climbs the parent chain from this panel and acts on the first JDialog or JFrame it meets. A
	 * JDialog is disposed and the loop ends. A JFrame shuts the whole JVM down with exit status 1.
	 * If neither is found, the loop stops when the parent becomes null and nothing closes.
	 */
	public void closeWindow() {

		Container cnt = this.getParent();
		while (cnt != null) {

			// Setting cnt to null is what ends the loop once the dialog is disposed.
			if (cnt instanceof JDialog) {
				((JDialog) cnt).dispose();
				cnt = null;
			}

			else if (cnt instanceof JFrame) {
				// The exit call does not return, so the loop needs no null assignment in this
				// branch.
				Runtime.getRuntime().exit(1);
			    }
	
			else
				cnt = cnt.getParent();
		}

	}

	/**
	 * Takes the folder to search in, and it must not be null because it is compared with equals.
	 * An empty string leaves the path field blank, so the user has to browse for a folder.
	 */
	public SearchPanel(String directory) {

		// Messages for the validation pop-ups come from LanguageFactory, while initComponents
		// reads its labels through ResourceBundle.getBundle with the default locale.
		messages = LanguageFactory.getRsBundle("labelsfields");

		initComponents();

		this.setSize(530, 570);

		this.setLocation(200, 20);

		// The four date choices exclude each other; the first starts selected, so exactly one is
		// always on.
		ButtonGroup grupo = new ButtonGroup();
		grupo.add(jRadioButton1);
		grupo.add(jRadioButton2);
		grupo.add(jRadioButton3);
		grupo.add(jRadioButton4);

		// The five size choices form a second independent group, with jRadioButton5 selected at
		// start.
		ButtonGroup grupo2 = new ButtonGroup();
		grupo2.add(jRadioButton5);
		grupo2.add(jRadioButton6);
		grupo2.add(jRadioButton7);
		grupo2.add(jRadioButton8);
		grupo2.add(jRadioButton9);

		// Creo los datePicker
		datePicker = new JXDatePicker(new Date(System.currentTimeMillis()));

		// Creo los datePicker
		datePicker2 = new JXDatePicker(new Date(System.currentTimeMillis()));

		// Creo los datePicker
		datePicker3 = new JXDatePicker(new Date(System.currentTimeMillis()));

		// Format of date
		datePicker.setFormats(new String[] { "dd/MM/yyyy" });
		datePicker2.setFormats(new String[] { "dd/MM/yyyy" });
		datePicker3.setFormats(new String[] { "dd/MM/yyyy" });

		monthView = datePicker.getMonthView();

		monthView.setFirstDayOfWeek(Calendar.MONDAY);
		monthView2 = datePicker2.getMonthView();

		monthView2.setFirstDayOfWeek(Calendar.MONDAY);
		monthView3 = datePicker3.getMonthView();

		monthView3.setFirstDayOfWeek(Calendar.MONDAY);
		// Read-only editors keep typed text out, and setEditable on the picker further down
		// decides whether the popup can be used.
		editor1 = datePicker.getEditor();
		editor1.setEditable(false);
		editor2 = datePicker2.getEditor();
		editor2.setEditable(false);
		editor3 = datePicker3.getEditor();
		editor3.setEditable(false);

		// The coordinates put the range pickers on the row of jRadioButton3 at y 80 and the
		// single-day picker on the row of jRadioButton4 at y 110.
		this.jPanel2.add(datePicker, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 80, -1, -1));
		this.jPanel2.add(datePicker2, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 80, -1, -1));
		this.jPanel2.add(datePicker3, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 110, -1, -1));

		// A non-empty directory passed in appears in the path field, which the user cannot type
		// into because it is disabled.
		if (!directory.equals(""))
			txSearchIn.setText(directory);

		// Every optional input starts locked to match the default choices, jRadioButton1 and
		// jRadioButton5; the radio handlers unlock them later.
		txtUltDias.setEditable(false);

		datePicker.setEditable(false);
		datePicker2.setEditable(false);
		datePicker3.setEditable(false);

		txtSize1.setEditable(false);
		txtSize2.setEditable(false);

	}

	/**
	 * Creates every widget and places it at fixed pixel coordinates with AbsoluteLayout. It wires
	 * each radio button, the browse button, search and cancel to their handlers. The constructor
	 * calls it first and then adds the date pickers to jPanel2 once that panel exists.
	 */
	private void initComponents() {

		jPanel1 = new JPanel();
		lbNomArchivo = new JLabel();
		txbFileName = new JTextField();
		lbBuscarEn = new JLabel();
		txSearchIn = new JTextField();
		btExaminar = new JButton();
		jPanel2 = new JPanel();
		jRadioButton1 = new JRadioButton();
		jRadioButton2 = new JRadioButton();
		txtUltDias = new JTextField();
		jRadioButton3 = new JRadioButton();
		jRadioButton4 = new JRadioButton();
		jLabel1 = new JLabel();
		lbFueMod = new JLabel();
		jPanel3 = new JPanel();
		jRadioButton5 = new JRadioButton();
		jRadioButton6 = new JRadioButton();
		jRadioButton8 = new JRadioButton();
		jRadioButton7 = new JRadioButton();
		jRadioButton9 = new JRadioButton();
		txtSize1 = new JTextField();
		jLabel2 = new JLabel();
		txtSize2 = new JTextField();
		jPanel4 = new JPanel();
		subfolders = new JCheckBox();
		caseSensitive = new JCheckBox();
		btSearch = new JButton();
		jButtonCancelar = new JButton();

		// AbsoluteLayout places each child at the x, y, width and height given in its constraints,
		// where -1 means the preferred size.
		setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		ResourceBundle bundle = ResourceBundle.getBundle("labelsfields");

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("buscararchivo"), 0,
				0, new java.awt.Font("Verdana", 1, 11), new java.awt.Color(0, 0, 0)));
		jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		lbNomArchivo.setFont(new java.awt.Font("Verdana", 0, 10));
		lbNomArchivo.setText(bundle.getString("nomarchivo"));
		jPanel1.add(lbNomArchivo, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 90, -1));

		jPanel1.add(txbFileName, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 30, 190, -1));

		lbBuscarEn.setFont(new java.awt.Font("Verdana", 0, 10));
		lbBuscarEn.setText(bundle.getString("buscaren"));
		jPanel1.add(lbBuscarEn, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 60, -1, 20));

		// The path field is disabled, so only the constructor argument or the folder chooser in
		// abrirDirectorios can set it.
		txSearchIn.setEnabled(false);
		jPanel1.add(txSearchIn, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 60, 250, -1));

		btExaminar.setFont(new java.awt.Font("Verdana", 0, 10));
		btExaminar.setText("Examinar");
		btExaminar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				abrirDirectorios(evt);
			}
		});
		jPanel1.add(btExaminar, new org.netbeans.lib.awtextra.AbsoluteConstraints(380, 60, -1, 20));

		add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, 480, 100));

		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("cuandomod"), 0,
				0, new java.awt.Font("Verdana", 1, 11), new java.awt.Color(0, 0, 0)));
		jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		jRadioButton1.setFont(new java.awt.Font("Verdana", 0, 10));
		// Matches the default of the date group, so a search with no choice made applies no date
		// filter.
		jRadioButton1.setSelected(true);
		jRadioButton1.setText(bundle.getString("norecuerdo"));
		jRadioButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton1ActionPerformed(evt);
			}
		});
		jPanel2.add(jRadioButton1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

		jRadioButton2.setFont(new java.awt.Font("Verdana", 0, 10));
		jRadioButton2.setText(bundle.getString("enlosultimos"));
		jRadioButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton2ActionPerformed(evt);
			}
		});
		jPanel2.add(jRadioButton2, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 50, -1, -1));

		jPanel2.add(txtUltDias, new org.netbeans.lib.awtextra.AbsoluteConstraints(140, 50, 50, -1));

		jRadioButton3.setFont(new java.awt.Font("Verdana", 0, 10));
		jRadioButton3.setText(bundle.getString("entre"));
		jRadioButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton3ActionPerformed(evt);
			}
		});
		jPanel2.add(jRadioButton3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));

		jRadioButton4.setFont(new java.awt.Font("Verdana", 0, 10));
		jRadioButton4.setText(bundle.getString("fechaconcreta"));
		jRadioButton4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton4ActionPerformed(evt);
			}
		});
		jPanel2.add(jRadioButton4, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));

		jLabel1.setFont(new java.awt.Font("Verdana", 0, 10));
		jLabel1.setText(bundle.getString("y"));
		jPanel2.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 80, 20, 20));

		lbFueMod.setFont(new java.awt.Font("Verdana", 0, 10));
		lbFueMod.setText(bundle.getString("dias"));
		jPanel2.add(lbFueMod, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 55, -1, -1));

		add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, 480, 150));

		jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("tamaño"), 0, 0,
				new java.awt.Font("Verdana", 1, 11), new java.awt.Color(0, 0, 0)));
		jPanel3.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		jRadioButton5.setFont(new java.awt.Font("Verdana", 0, 10));
		// Likewise, the size search starts with no size filter.
		jRadioButton5.setSelected(true);
		jRadioButton5.setText(bundle.getString("norecuerdo"));
		jRadioButton5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton5ActionPerformed(evt);
			}
		});
		jPanel3.add(jRadioButton5, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

		jRadioButton6.setFont(new java.awt.Font("Verdana", 0, 10));
		jRadioButton6.setText(bundle.getString("xicotet"));
		jRadioButton6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton6ActionPerformed(evt);
			}
		});
		jPanel3.add(jRadioButton6, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 50, -1, -1));

		jRadioButton8.setFont(new java.awt.Font("Verdana", 0, 10));
		jRadioButton8.setText(bundle.getString("gran"));
		jRadioButton8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton8ActionPerformed(evt);
			}
		});
		jPanel3.add(jRadioButton8, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));

		jRadioButton7.setFont(new java.awt.Font("Verdana", 0, 10));
		jRadioButton7.setText(bundle.getString("mediano"));
		jRadioButton7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton7ActionPerformed(evt);
			}
		});
		jPanel3.add(jRadioButton7, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));

		jRadioButton9.setFont(new java.awt.Font("Verdana", 0, 10));
		jRadioButton9.setText(bundle.getString("tamnayentrey"));
		jRadioButton9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton9ActionPerformed(evt);
			}
		});
		jPanel3.add(jRadioButton9, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, 200, -1));

		jPanel3.add(txtSize1, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 140, 50, -1));

		jLabel2.setFont(new java.awt.Font("Verdana", 0, 10));
		jLabel2.setText(bundle.getString("y"));
		jPanel3.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 140, 10, -1));

		jPanel3.add(txtSize2, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 140, 50, -1));

		add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 310, 480, 170));

		jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("mesopcions"), 0,
				0, new java.awt.Font("Verdana", 1, 11), new java.awt.Color(0, 0, 0)));
		jPanel4.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		subfolders.setFont(new java.awt.Font("Verdana", 0, 11));
		// Subfolders are searched by default; searchFile calls setSubdirectories only to turn this
		// off.
		subfolders.setSelected(true);
		subfolders.setText(bundle.getString("buscarsupcarpetas"));
		jPanel4.add(subfolders, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

		caseSensitive.setFont(new java.awt.Font("Verdana", 0, 11));
		caseSensitive.setText(bundle.getString("distinguir"));
		jPanel4.add(caseSensitive, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, -1, -1));

		add(jPanel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 500, 480, 70));

		btSearch.setText(bundle.getString("buscar"));

		btSearch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				searchFile(evt);
			}
		});
		add(btSearch, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 580, -1, -1));

		jButtonCancelar.setText(bundle.getString("cancelar"));
		// A MouseListener reacts only to real mouse clicks, not to activating the button from the
		// keyboard.
		jButtonCancelar.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jButtonCancelarMouseClicked(evt);
			}
		});
		add(jButtonCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 580, -1, -1));

	}

	/**
	 * Closes the surrounding dialog or frame without running any search.
	 */
	private void jButtonCancelarMouseClicked(java.awt.event.MouseEvent evt) {
		this.mouse_evt_aux = evt;
		this.closeWindow();
	}

	/**
	 * Shows a folder-only chooser and copies the chosen path into the disabled path field.
	 */
	private void abrirDirectorios(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		JFileChooser abrir = new JFileChooser();

		File f = new File(this.txSearchIn.getText());

		abrir.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

		// The chooser is modal, so this call blocks until the user approves or cancels.
		int returnVal = abrir.showOpenDialog(this);

		// Cancel or an error leaves the current path unchanged.
		if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {

			f = abrir.getSelectedFile();

			this.txSearchIn.setText(f.getPath());

		}
	}

	/**
	 * Checks the inputs for the chosen date and size options and returns after showing a message
	 * at the first problem, so no search runs. Otherwise it gathers name, dates, sizes and
	 * checkbox flags as Field entries, turns them into Directory filters, runs the search and
	 * closes the window.
	 */
	private void searchFile(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		String nameFile = this.txbFileName.getText();
		String directory = this.txSearchIn.getText();

		// A search path is required; every other criterion is optional.
		if (directory.equals("")) {
			JOptionPane.showMessageDialog(this, messages.getString("introrutasearch"));
			return;
		}

		// A null value means that criterion is off; the loop below skips null dates and the size
		// setters are only called for non-null sizes.
		String notKnow = null;
		String lastdays = null;
		String startDate = null;
		String endDate = null;
		String fecLast = null;
		java.lang.Long minSize = null;
		java.lang.Long maxSize = null;

		if (jRadioButton1.isSelected())
			notKnow = "";
		else if (jRadioButton2.isSelected()) {
			lastdays = this.txtUltDias.getText();
			if (lastdays.equals("")) {
				JOptionPane.showMessageDialog(this, messages.getString("introvalordias"));
				return;
			}

			// This only checks that the day count is a valid int; the value is parsed again in the
			// lastdays branch of the loop.
			try {
				Integer.parseInt(lastdays);
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, messages.getString("introvalor"));
				txtUltDias.setText("");
				return;
			}

		} else if (jRadioButton3.isSelected()) {
			startDate = editor1.getText();
			endDate = editor2.getText();
			if (startDate.equals("") || endDate.equals("")) {
				JOptionPane.showMessageDialog(this, messages.getString("introfechas"));
				return;
			}

			// Reorders dd/MM/yyyy text into a yyyyMMdd digit string, so 05/03/0002 becomes
			// 00020305. As integers, a later day then always compares larger, which is what the
			// check below relies on.
			String comparafecIni = startDate.substring(startDate.lastIndexOf('/') + 1, startDate.length())
					+ startDate.substring(startDate.indexOf('/') + 1, startDate.lastIndexOf('/'))
					+ startDate.substring(0, startDate.indexOf('/'));

			String comparafecFin = endDate.substring(endDate.lastIndexOf('/') + 1, endDate.length())
					+ endDate.substring(endDate.indexOf('/') + 1, endDate.lastIndexOf('/'))
					+ endDate.substring(0, endDate.indexOf('/'));

			// Parsing only digits here relies on the read-only editors holding text in the
			// picker's slash format.
			Integer intIni = new Integer(comparafecIni);
			Integer intFin = new Integer(comparafecFin);
			int difFechas = intFin.intValue() - intIni.intValue();

			// Equal start and end days give a difference of zero and are accepted, so a one-day
			// range is allowed.
			if (difFechas < 0) {
				JOptionPane.showMessageDialog(this, messages.getString("fechascorrectas"));
				return;
			}
		} else if (jRadioButton4.isSelected()) {
			// A single day is used later as both the lower and the upper date limit.
			fecLast = this.editor3.getText();

			if (fecLast.equals("")) {
				JOptionPane.showMessageDialog(this, messages.getString("introfechaconcreta"));
				return;
			}

		}

		// Sets notKnow again when no size filter is chosen, leaving both size bounds null.
		if (jRadioButton5.isSelected())
			notKnow = "";
		else if (jRadioButton6.isSelected()) {
			// Small means 0 to 100 KiB, so 100 * 1024 = 102400 bytes; the zero minimum is turned
			// back into null further down.
			minSize = new Long(0);
			maxSize = new Long(100 * 1024);
		} else if (jRadioButton7.isSelected()) {
			minSize = new Long(0);
			maxSize = new Long(1 * 1024 * 1024);
		} else if (jRadioButton8.isSelected()) {
			// Large has only a lower bound of 1 MiB, 1048576 bytes, and no upper bound.
			minSize = new Long(1 * 1024 * 1024);
		} else if (jRadioButton9.isSelected()) {

			String txt1 = this.txtSize1.getText();
			String txt2 = this.txtSize2.getText();

			if (txt1.equals("") || txt2.equals("")) {
				JOptionPane.showMessageDialog(this, messages.getString("valoresdoscampos"));
				return;
			}

			// Both custom sizes are entered in KiB. Text that is not a valid int, including
			// numbers beyond the int range, lands in the catch block and stops the search.
			try {
				String textoMinimo = this.txtSize1.getText();
				String textoMaximo = this.txtSize2.getText();
				Integer valor1 = new Integer(textoMinimo);
				Integer valor2 = new Integer(textoMaximo);
				// Multiplying by 1024L is done in long arithmetic, so 5 and 20 become 5120 and
				// 20480 bytes without int overflow.
				long minimo = valor1.intValue() * 1024L;
				long maximo = valor2.intValue() * 1024L;

				minSize = new Long(minimo);
				maxSize = new Long(maximo);

			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, messages.getString("introvalor"));
				return;
			}

		}

		// Directory holds the search filters set below, and seek runs the search with them.
		Directory dir = new Directory();

		BeanForm bf = new BeanForm();

		// The checkbox entries carry the components themselves, but the loop reads the checkboxes
		// straight from this panel rather than from these values.
		Field[] campos = { new Field("subfolders", this.subfolders), new Field("nameFile", nameFile),
				new Field("notKnow", notKnow), new Field("lastdays", lastdays), new Field("startDate", startDate),
				new Field("endDate", endDate), new Field("fecLast", fecLast), new Field("minSize", minSize),
				new Field("maxSize", maxSize), new Field("caseSensitive", caseSensitive) };

		bf.setFields(campos);

		Field fld[] = bf.getFields();

		Date dateStartDate = null;
		Date dateEndDate = null;
		java.lang.Long fileMaxSize = null;
		java.lang.Long fileMinSize = null;

		// Keys are compared in lower case, and each branch moves one field into a local variable
		// or a Directory setter; the dates and sizes are applied after the loop.
		for (int i = 0; i < fld.length; i++) {

			if (fld[i].getKey().toLowerCase().equals("namefile")) {

				String[] arraySearch = null;
				// Commas separate several name fragments; split drops trailing empty pieces, so
				// "pdf,,doc," gives pdf, an empty piece and doc.
				arraySearch = ((String) fld[i].getValue()).split(",");
				String valor = null;

				for (int j = 0; j < arraySearch.length; j++) {

					// Empty pieces match any name and the others match anywhere in the name. That
					// example becomes *pdf*, * and *doc*, and an empty name box becomes just *.
					if (arraySearch[j].equals(""))
						valor = "*";

					else
						valor = "*" + arraySearch[j] + "*";

					arraySearch[j] = valor;
				}

				dir.setIncludes(arraySearch);
			}

			else if (fld[i].getKey().toLowerCase().equals("startdate")) {
				// Parse failures are only printed, leaving that bound null so no limit is set on
				// that side.
				String sStartDate = (String) fld[i].getValue();
				if (sStartDate != null && !sStartDate.trim().equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					// se contrueye la fecha
					try {
						dateStartDate = sdf.parse(sStartDate);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			else if (fld[i].getKey().toLowerCase().equals("enddate")) {
				String sEndDate = (String) fld[i].getValue();
				if (sEndDate != null && !sEndDate.trim().equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					// se contrueye la fecha
					try {
						dateEndDate = sdf.parse(sEndDate);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			else if (fld[i].getKey().toLowerCase().equals("feclast")) {
				String sFecLast = (String) fld[i].getValue();
				if (sFecLast != null && !sFecLast.trim().equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					// se contrueye la fecha
					try {
						// Both bounds parse from the same text, so the search window is that one
						// day at midnight.
						dateStartDate = sdf.parse(sFecLast);
						dateEndDate = sdf.parse(sFecLast);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			else if (fld[i].getKey().toLowerCase().equals("lastdays")) {
				// This runs only when lastdays is non-null, which means jRadioButton2 was chosen
				// and its text already passed validation.
				long dias;
				Calendar fechaaux = Calendar.getInstance();

				String sFecLast = (String) fld[i].getValue();
				if (sFecLast != null) {
					Integer ultdias = new Integer(sFecLast);
					// For 7 days this is 7 * 86400000 = 604800000 ms. The start bound is now minus
					// that span and the end bound is now.
					dias = ultdias.intValue() * 24L * 60L * 60L * 1000L;

					fechaaux.setTimeInMillis(System.currentTimeMillis() - (dias));
					Date d2 = fechaaux.getTime();
					Date d = new Date();

					if (sFecLast != null && !sFecLast.trim().equals("")) {

						// se contrueye la fecha
						try {
							dateStartDate = d2;
							dateEndDate = d;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			else if (fld[i].getKey().toLowerCase().equals("minsize"))
				fileMinSize = (Long) fld[i].getValue();

			else if (fld[i].getKey().toLowerCase().equals("maxsize"))
				fileMaxSize = (Long) fld[i].getValue();

			else if (fld[i].getKey().toLowerCase().equals("subfolders")) {
				// Directory is only told to skip subfolders when the box is cleared; its own
				// default applies otherwise.
				if (!this.subfolders.isSelected())
					dir.setSubdirectories(false);
			}

			else if (fld[i].getKey().toLowerCase().equals("casesensitive"))
				if (this.caseSensitive.isSelected())
					dir.setCaseSensitive(true);
		}

		// The upper date limit is set only when the start bound is known, and the lower limit only
		// when the end bound is known.
		if (dateStartDate != null)
			dir.setMaxDate(dateEndDate);

		if (dateEndDate != null)
			dir.setMinDate(dateStartDate);

		// A zero minimum is turned into null before it is passed on, so small and medium pass null
		// as their lower size limit.
		if (fileMinSize != null) {
			if (fileMinSize.equals(new Long(0)))
				fileMinSize = null;

			dir.setMinLength(fileMinSize);
		}

		// The same rule applies to the maximum, so a custom upper size of 0 KiB is passed as null.
		if (fileMaxSize != null) {
			if (fileMaxSize.equals(new Long(0)))
				fileMaxSize = null;

			dir.setMaxLength(fileMaxSize);
		}

		// The base folder is set last, after all the filters, and seek then searches from there.
		dir.setBaseDir(directory);

		// Writes the static list, replacing the result of any earlier search on any instance.
		this.arr = dir.seek();

		// The results are handed over before closeWindow runs, which may end the JVM if the panel
		// sits in a JFrame.
		this.creaTabla(this.arr, directory);

		this.closeWindow();

	}

	/**
	 * Each date handler unlocks only the input of its own option and locks the other three, so
	 * only one date criterion can be edited at a time.
	 */
	private void jRadioButton2ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtUltDias.setEditable(true);
		datePicker.setEditable(false);
		datePicker2.setEditable(false);
		datePicker3.setEditable(false);
	}

	/**
	 * With no date filter chosen, every date input is locked.
	 */
	private void jRadioButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtUltDias.setEditable(false);
		datePicker.setEditable(false);
		datePicker2.setEditable(false);
		datePicker3.setEditable(false);
	}

	/**
	 * A range needs the start and end pickers, and the single-day picker stays locked.
	 */
	private void jRadioButton3ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtUltDias.setEditable(false);
		datePicker.setEditable(true);
		datePicker2.setEditable(true);
		datePicker3.setEditable(false);
	}

	/**
	 * Only the single-day picker is unlocked for this option.
	 */
	private void jRadioButton4ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtUltDias.setEditable(false);
		datePicker.setEditable(false);
		datePicker2.setEditable(false);
		datePicker3.setEditable(true);
	}

	/**
	 * Size choices 5 to 8 use fixed bounds, so the custom size fields stay locked.
	 */
	private void jRadioButton5ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtSize1.setEditable(false);
		txtSize2.setEditable(false);
	}

	private void jRadioButton6ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtSize1.setEditable(false);
		txtSize2.setEditable(false);
	}

	private void jRadioButton7ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtSize1.setEditable(false);
		txtSize2.setEditable(false);
	}

	private void jRadioButton8ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtSize1.setEditable(false);
		txtSize2.setEditable(false);
	}

	/**
	 * Only the custom size option lets the user type KiB values into both fields.
	 */
	private void jRadioButton9ActionPerformed(java.awt.event.ActionEvent evt) {
		this.act_evt_aux = evt;
		txtSize1.setEditable(true);
		txtSize2.setEditable(true);
	}

	/**
	 * searchFile calls this with the result list and the base folder just before closing the
	 * window.
	 */
	public void creaTabla(ArrayList files, String dir) {

	}

	public String directory = null;

	
	private javax.swing.JButton btExaminar;
	private javax.swing.JButton btSearch;
	private javax.swing.JCheckBox caseSensitive;
	
	private javax.swing.JButton jButtonCancelar;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;


	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JRadioButton jRadioButton1;
	private javax.swing.JRadioButton jRadioButton2;
	private javax.swing.JRadioButton jRadioButton3;
	private javax.swing.JRadioButton jRadioButton4;
	private javax.swing.JRadioButton jRadioButton5;
	private javax.swing.JRadioButton jRadioButton6;
	private javax.swing.JRadioButton jRadioButton7;
	private javax.swing.JRadioButton jRadioButton8;
	private javax.swing.JRadioButton jRadioButton9;
	
	private javax.swing.JLabel lbBuscarEn;
	private javax.swing.JLabel lbFueMod;
	private javax.swing.JLabel lbNomArchivo;
	
	private javax.swing.JCheckBox subfolders;
	
	private javax.swing.JTextField txSearchIn;
	private javax.swing.JTextField txbFileName;
	private javax.swing.JTextField txtSize1;
	private javax.swing.JTextField txtSize2;
	private javax.swing.JTextField txtUltDias;
	

}
