/*
 * A Swing panel that gathers invoice search criteria and turns them into a FilterDefinition. The
 * criteria are a file-name fragment, an issue-date mode chosen by four grouped radio buttons, an
 * invoice-number comparison, and a client tax code and name. When the search button is pressed,
 * searchInvoiceFile reads the inputs and rejects a tax code that fails checkNIF. It then adds one
 * filter per filled criterion, passes the filter to buscar, closes the enclosing window through
 * closeWindow, and hands the result to creaTabla. The radio handlers switch which date inputs are
 * editable, and the constructor sets the same state that the default selection needs.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.AppFormatter;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXMonthView;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Lays its child panels and buttons out at fixed pixel positions with AbsoluteLayout, so any new
 * control needs explicit AbsoluteConstraints coordinates.
 */
public class InvoiceSearchPanel extends javax.swing.JPanel {

	/**
	 * Start date of the "between" range; datePicker2 holds its end and datePicker3 holds the
	 * single specific date.
	 */
	public JXDatePicker datePicker;
	public JXDatePicker datePicker2;
	public JXDatePicker datePicker3;
	private ResourceBundle messages;

	/**
	 * The text fields of the three pickers; searchInvoiceFile reads the dates from these texts
	 * rather than from the pickers' Date values.
	 */
	JFormattedTextField editor1;
	JFormattedTextField editor2;
	JFormattedTextField editor3;
	
	/**
	 * Each event handler stores its latest event here before doing its own work.
	 */
	ActionEvent act_evt_aux = null;	

	/**
	 * Formats the date with the given AppFormatter pattern and turns every '-' into '/', so
	 * callers can split the result on '/' whatever separator the pattern uses.
	 */
	private String calculFecha(Date d, String formato) {
		String date = null;
		date = AppFormatter.formatDate(d, formato);
		// Sustituimos los '-' por '/'
		date = date.replaceAll("-", "/");
		return date;
	}

	JXMonthView monthView;
	JXMonthView monthView2;
	JXMonthView monthView3;
	    
	/**
	 * Walks up the parent chain from this panel until it finds a window container, and stops if no
	 * such container exists.
	 */
	public void closeWindow() {	    	   	
	    Container cnt = getParent();
	    while (cnt != null) {	        	
	        // A dialog is disposed and the loop is ended by clearing cnt, so only the nearest
	        // dialog is closed.
	        if (cnt instanceof javax.swing.JDialog) {
	            ((javax.swing.JDialog)cnt).dispose();
	            cnt = null;
	        }else{
	        	if (cnt instanceof javax.swing.JFrame) {
	        		// Inside a frame, the whole JVM is terminated with status 1 instead of closing
	        		// the frame, so this call does not return.
	        		Runtime.getRuntime().exit(1);	            	            
	            }else{
	            	cnt = cnt.getParent();
	            }	                        
	        }	                
	    }	
	}
	
	/** Crea el panel de búsqueda de facturas */
	public InvoiceSearchPanel() {
		// The message bundle is loaded before the combo items below, which take some of their
		// texts from it.
		messages = LanguageFactory.getRsBundle("MessagesGUI");		
		// Must run before anything else here, since it creates jPanel2, comboInvoice and the radio
		// buttons that the following lines use.
		initComponents();
		setSize(530, 670);
		setLocation(200, 20);
		// Creo el JButton Group para los radiobuttons
		ButtonGroup grupo = new ButtonGroup();
		// Grouping makes the four date modes mutually exclusive, so at most one of the isSelected
		// checks in searchInvoiceFile can be true.
		grupo.add(jRadioButton1);
		grupo.add(jRadioButton2);
		grupo.add(jRadioButton3);
		grupo.add(jRadioButton4);
		// All three pickers start on the current moment.
		datePicker = new JXDatePicker(new Date(System.currentTimeMillis()));
		datePicker2 = new JXDatePicker(new Date(System.currentTimeMillis()));
		datePicker3 = new JXDatePicker(new Date(System.currentTimeMillis()));
		
		// searchInvoiceFile splits the editor text on the first and last '/', so this pattern and
		// that parsing have to change together.
		datePicker.setFormats(new String[] { "dd/MM/yyyy" });
		datePicker2.setFormats(new String[] { "dd/MM/yyyy" });
		datePicker3.setFormats(new String[] { "dd/MM/yyyy" });

		// Colocamos el lunes primero
		
		
		monthView = datePicker.getMonthView();
		// Calendars show Monday as the first column.
		monthView.setFirstDayOfWeek(Calendar.MONDAY);
		monthView2 = datePicker2.getMonthView();
		monthView2.setFirstDayOfWeek(Calendar.MONDAY);
		monthView3 = datePicker3.getMonthView();
		monthView3.setFirstDayOfWeek(Calendar.MONDAY);
		
		// The editors are made read-only, so their text can change only through the picker.
		editor1 = datePicker.getEditor();
		editor1.setEditable(false);
		editor2 = datePicker2.getEditor();
		editor2.setEditable(false);
		editor3 = datePicker3.getEditor();
		editor3.setEditable(false);
		// The y offsets line the pickers up with the radio rows: 80 is the "between" row, with the
		// range on either side of the label at x 270, and 110 is the specific-date row.
		jPanel2.add(datePicker, new AbsoluteConstraints(90, 80, -1, -1));
		jPanel2.add(datePicker2, new AbsoluteConstraints(290, 80, -1, -1));
		jPanel2.add(datePicker3, new AbsoluteConstraints(140, 110, -1, -1));
		comboInvoice.addItem("-- Elegir factura --");
		// The order of these items fixes the indexes used by the switch in searchInvoiceFile:
		// index 0 is the placeholder meaning no filter, then 1 is =, 2 is >, 3 is >=, 4 is <, 5 is
		// <= and 6 is <>.
		comboInvoice.addItem("igual a");
		comboInvoice.addItem(messages.getString("mayorque"));
		comboInvoice.addItem(messages.getString("mayorque") + "o igual que");
		comboInvoice.addItem("menor que");
		comboInvoice.addItem("menor o igual que");
		comboInvoice.addItem(messages.getString("distintoa"));
		// Every date input starts locked, matching jRadioButton1, which initComponents selects by
		// default.
		txtUltDias.setEditable(false);
		datePicker.setEditable(false);
		datePicker2.setEditable(false);
		datePicker3.setEditable(false);

	}

	private void initComponents() {
		jPanel1 = new JPanel();
		lbNomArchivo = new JLabel();
		txbFileName = new JTextField();
		jPanel2 = new JPanel();
		jRadioButton1 = new JRadioButton();
		jRadioButton2 = new JRadioButton();
		txtUltDias = new JTextField();
		jRadioButton3 = new JRadioButton();
		jRadioButton4 = new JRadioButton();
		jLabel1 = new JLabel();
		lbFueMod = new JLabel();
		jPanel4 = new JPanel();
		
		comboInvoice = new JComboBox();
		jLabel2 = new JLabel();
		txNumInvoice = new JTextField();
				
		
		btSearch = new JButton();
		jPanel3 = new JPanel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		txtCif = new JTextField();
		txtNombre = new JTextField();
		btCancel = new JButton();

		setLayout(new AbsoluteLayout());

		// Field labels come from this "labelsfields" bundle, which is separate from the
		// "MessagesGUI" bundle held in messages.
		ResourceBundle bundle = ResourceBundle.getBundle("labelsfields");
		
		jPanel1.setBorder(BorderFactory.createTitledBorder(null,
				(bundle.getString("buscararchivo")), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Verdana", 0, 11)));

		jPanel1.setLayout(new AbsoluteLayout());

		
		// Nombre del archivo a buscar
		lbNomArchivo.setFont(new Font("Verdana", 0, 10));
		lbNomArchivo.setText((bundle.getString("nomarchivo")));

		jPanel1.add(lbNomArchivo, new AbsoluteConstraints(10, 30, 90, -1));
		jPanel1.add(txbFileName, new AbsoluteConstraints(110, 30, 190, -1));

		add(jPanel1, new AbsoluteConstraints(20, 20, 480, 70));

		jPanel2.setBorder(BorderFactory.createTitledBorder(null,
				(bundle.getString("cuandoexpedida")), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Verdana", 0, 11)));

		jPanel2.setLayout(new AbsoluteLayout());

		jRadioButton1.setFont(new Font("Verdana", 0, 10));
		// The default "not remembered" mode adds no date filter at all.
		jRadioButton1.setSelected(true);
		jRadioButton1.setText((bundle.getString("norecuerdo")));
		jRadioButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jRadioButton1ActionPerformed(evt);
			}
		});

		jPanel2.add(jRadioButton1, new AbsoluteConstraints(20, 20, -1, -1));

		jRadioButton2.setFont(new Font("Verdana", 0, 10));
		jRadioButton2.setText((bundle.getString("enlosultimos")));
		jRadioButton2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jRadioButton2ActionPerformed(evt);
			}
		});

		jPanel2.add(jRadioButton2, new AbsoluteConstraints(20, 50, -1, -1));
		// The day count for the "last N days" mode sits on the same row as jRadioButton2.
		jPanel2.add(txtUltDias, new AbsoluteConstraints(140, 50, 50, -1));

		jRadioButton3.setFont(new Font("Verdana", 0, 10));
		jRadioButton3.setText((bundle.getString("entre")));
		jRadioButton3.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jRadioButton3ActionPerformed(evt);
			}
		});

		jPanel2.add(jRadioButton3, new AbsoluteConstraints(20, 80, -1, -1));

		jRadioButton4.setFont(new Font("Verdana", 0, 10));
		jRadioButton4.setText((bundle.getString("fechaconcreta")));
		jRadioButton4.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jRadioButton4ActionPerformed(evt);
			}
		});

		jPanel2.add(jRadioButton4, new AbsoluteConstraints(20, 110, -1, -1));

		jLabel1.setFont(new Font("Verdana", 0, 10));
		jLabel1.setText((bundle.getString("y")));
		// This label sits between the start and end pickers of the "between" row.
		jPanel2.add(jLabel1, new AbsoluteConstraints(270, 80, 20, 20));

		lbFueMod.setFont(new Font("Verdana", 0, 10));		
		lbFueMod.setText((bundle.getString("dias")));
		jPanel2.add(lbFueMod, new AbsoluteConstraints(200, 55, -1, -1));

		add(jPanel2, new AbsoluteConstraints(20, 100, 480, 150));

		jPanel4.setBorder(BorderFactory.createTitledBorder(null,
				(bundle.getString("mesopcions")), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Verdana", 0, 11)));

		jPanel4.setLayout(new AbsoluteLayout());
		
		comboInvoice.setToolTipText("Elegir");
		jPanel4.add(comboInvoice, new AbsoluteConstraints(110, 30, 120, -1));
		
		// Numero de factura
		jLabel2.setFont(new Font("Verdana", 0, 10));
		jLabel2.setText(bundle.getString("numfactura"));
		jPanel4.add(jLabel2, new AbsoluteConstraints(10, 30, 100, -1));
		jPanel4.add(txNumInvoice, new AbsoluteConstraints(250, 30, 90, -1));
		
		add(jPanel4, new AbsoluteConstraints(20, 270, 480, 70));

		btSearch.setText((bundle.getString("buscar")));
		// Pressing search runs the whole validation and filter-building sequence in
		// searchInvoiceFile.
		btSearch.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				searchInvoiceFile(evt);
			}
		});
		add(btSearch, new AbsoluteConstraints(150, 460, -1, -1));

		jPanel3.setBorder(BorderFactory.createTitledBorder(null,
				(bundle.getString("cliente")), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Verdana", 0, 11)));

		jPanel3.setLayout(new AbsoluteLayout());

		jLabel3.setFont(new Font("Verdana", 0, 10));
		jLabel3.setText((bundle.getString("cif")));
		jPanel3.add(jLabel3, new AbsoluteConstraints(30, 20, -1, -1));

		jLabel4.setFont(new Font("Verdana", 0, 10));
		jLabel4.setText((bundle.getString("nombre")));
		jPanel3.add(jLabel4, new AbsoluteConstraints(30, 50, -1, -1));
		
		jPanel3.add(txtCif, new AbsoluteConstraints(110, 20, 110, -1));
		jPanel3.add(txtNombre, new AbsoluteConstraints(110, 50, 110, -1));	

		add(jPanel3, new AbsoluteConstraints(20, 370, 480, 80));

		btCancel.setText((bundle.getString("cancelar")));
		// Cancel only closes the enclosing window and builds no filter.
		btCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				btCancelActionPerformed(evt);
			}
		});

		add(btCancel, new AbsoluteConstraints(270, 460, -1, -1));
		
	}

	private void btCancelActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;
		// cancelar
		closeWindow();
	}

	/**
	 * Builds the filter in a fixed order: file name, invoice number, then date mode, tax code and
	 * client name. It returns early and leaves the window open when the tax code, the missing
	 * invoice number or the day count is rejected.
	 */
	private void searchInvoiceFile(ActionEvent evt) {
		act_evt_aux = evt;
		
		//Obtener el filename a buscar
		String nameFile = txbFileName.getText();
		
		// Arreglar fechas para la busqueda entre.
		String startDate = editor1.getText();
		String endDate = editor2.getText();
		String dateConcreta = editor3.getText();
		
		// Obtener el cif
		String cif = txtCif.getText();
		// An empty tax code skips validation and later adds no tax-code filter.
		if (!cif.equals("")) {
			if (!checkNIF(cif)) {
				JOptionPane.showMessageDialog(null, messages.getString("cif.NOcorrect"), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		// Obtener el name
		String nombre = txtNombre.getText();
		
		
		// The combo's index, not its text, selects the operator, so relabelling the items is
		// harmless but reordering them changes the meaning.
		int valor = comboInvoice.getSelectedIndex();
		String numfactura = txNumInvoice.getText();
		FilterDefinition fd = new FilterDefinition();
		
		if (!nameFile.equals("")) {
			// Wrapping the fragment in % makes it a substring match anywhere in the path.
			fd.addFilter("a.finalPath", "LIKE", "%" + nameFile + "%");
		}

		// Si se eligió una comparación, filtrar por número de factura
		if (valor != 0) {
			// Choosing an operator without a number shows a message and aborts the whole search.
			if (numfactura.equals("")) {
				JOptionPane.showMessageDialog(this, messages.getString("introducirfact"));
				return;
			} else {
				// The number is passed as typed, without numeric parsing or validation.
				switch (valor) {
				case 1:
					fd.addFilter("i.invoiceNum", "=", numfactura);
					break;
				case 2:
					fd.addFilter("i.invoiceNum", ">", numfactura);
					break;
				case 3:
					fd.addFilter("i.invoiceNum", ">=", numfactura);
					break;
				case 4:
					fd.addFilter("i.invoiceNum", "<", numfactura);
					break;
				case 5:
					fd.addFilter("i.invoiceNum", "<=", numfactura);
					break;
				case 6:
					fd.addFilter("i.invoiceNum", "<>", numfactura);
					break;
				}
			}
		}
		// Arreglar fechas
		String anyo = null;
		String mes = null;
		String dia = null;
		String anyo2 = null;
		String mes2 = null;
		String dia2 = null;

		// Si se seleccionó los ultimos días
		if (jRadioButton2.isSelected()) {
			Integer days = null;
			try {
				// A day count that does not parse as an integer shows a message and aborts the
				// search.
				days = new Integer(txtUltDias.getText());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, messages.getString("formatofact"));
				return;
			}
			Calendar ca = new GregorianCalendar();
			Date d = null;
			// The 24L forces long arithmetic so large counts do not overflow int. For example, 7
			// days gives 7 × 86,400,000 = 604,800,000 ms subtracted from the current time.
			long dias = days.intValue() * 24L * 60L * 60L * 1000L;
			ca.setTimeInMillis(System.currentTimeMillis() - dias);
			d = ca.getTime();

			String ultDays = null;
			// The cutoff date is formatted and then split back into parts below, relying on
			// calculFecha's '/' separators.
			ultDays = calculFecha(d, AppFormatter.DATE_FORMAT_DMY);
			// Obtener la fecha en concreto, a partir de la cual se debe
			// mostrar
			// los resultados.
			dia = ultDays.substring(0, ultDays.indexOf('/'));
			// The month is the text between the first and last '/'.
			mes = ultDays
					.substring(ultDays.indexOf('/') + 1, ultDays.lastIndexOf('/'));
			// The year is exactly the four characters after the last '/', which drops any time
			// part that the pattern appends.
			anyo = ultDays.substring(ultDays.lastIndexOf('/') + 1, ultDays
					.lastIndexOf('/') + 5);
			// The rebuilt day/month/year string is converted by fd.getDateFormat before becoming a
			// ">=" lower bound.
			fd.addFilter("i.invoiceDate", ">=", fd.getDateFormat(dia + "/"
							+ mes + "/" + anyo,AppFormatter.DATETIME_FORMAT_DMY_BSEP));
		}

		// Se selecciono el radiobotton de entre fechas
		if (jRadioButton3.isSelected()) {
			// Each picker text is split on its first and last '/', so with the "dd/MM/yyyy"
			// pattern this rebuilds the same string from its three parts.
			anyo = startDate.substring(startDate.lastIndexOf('/') + 1,
					startDate.length());
			mes = startDate
					.substring(startDate.indexOf('/') + 1, startDate
							.lastIndexOf('/'));
			dia = startDate.substring(0, startDate.indexOf('/'));

			anyo2 = endDate.substring(endDate.lastIndexOf('/') + 1, endDate
					.length());
			mes2 = endDate
					.substring(endDate.indexOf('/') + 1, endDate.lastIndexOf('/'));
			dia2 = endDate.substring(0, endDate.indexOf('/'));
			// Unlike the other date modes, the range bounds are passed as plain day/month/year
			// strings without fd.getDateFormat.
			fd.addFilterBetween("i.invoiceDate", dia + "/" + mes + "/" + anyo,
					dia2 + "/" + mes2 + "/" + anyo2);
		}
		if (jRadioButton4.isSelected()) {
			//Es decir, se seleciono una fecha en concreto
			anyo = dateConcreta.substring(dateConcreta.lastIndexOf('/') + 1,dateConcreta.length());
			// The same first/last '/' split as the range mode is applied to the single date.
			mes = dateConcreta.substring(dateConcreta.indexOf('/') + 1,dateConcreta.lastIndexOf('/'));
			dia = dateConcreta.substring(0, dateConcreta.indexOf('/'));
			// The specific date becomes an equality filter after conversion by fd.getDateFormat.
			fd.addFilter("i.invoiceDate", "=", fd.getDateFormat(dia +"/"+ mes +"/"+ anyo,AppFormatter.DATETIME_FORMAT_DMY_BSEP));
		}
		if (!cif.equals("")) {
			// The tax code reaches this point only after passing checkNIF and is matched as a
			// substring.
			fd.addFilter("i.client_cif", "LIKE", "%"+cif+"%");
		}
		if (!nombre.equals("")) {
			fd.addFilter("c.name", "LIKE", "%"+nombre+"%");
		}
		
		String[] vectorFacturas = null;
		
		// Efectuamos la consulta.
		vectorFacturas = buscar(fd);
		// Both branches close the window and then pass the array to creaTabla, so the result count
		// does not change the flow.
		if (vectorFacturas.length == 0) {
			closeWindow();
			creaTabla(vectorFacturas);
		} else {
			// Si se obtuvieron resultados.
			closeWindow();
			creaTabla(vectorFacturas);
		}
	}
	
	/**
	 * Each mode handler unlocks only the inputs its mode reads: none here, the day count for
	 * jRadioButton2, both range pickers for jRadioButton3, and the single-date picker for
	 * jRadioButton4.
	 */
	private void jRadioButton1ActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;
		txtUltDias.setEditable(false);
		datePicker.setEditable(false);
		datePicker2.setEditable(false);
		datePicker3.setEditable(false);
	}

	private void jRadioButton2ActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;
		txtUltDias.setEditable(true);
		datePicker.setEditable(false);
		datePicker2.setEditable(false);
		datePicker3.setEditable(false);
	}

	private void jRadioButton3ActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;
		txtUltDias.setEditable(false);
		datePicker.setEditable(true);
		datePicker2.setEditable(true);
		datePicker3.setEditable(false);
	}

	private void jRadioButton4ActionPerformed(ActionEvent evt) {
		act_evt_aux = evt;
		txtUltDias.setEditable(false);
		datePicker.setEditable(false);
		datePicker2.setEditable(false);
		datePicker3.setEditable(true);
	}

	/**
	 * Upper-cases the code, strips a leading "ES", and then dispatches on length and on where the
	 * letter sits. Lengths 8 and 9 go to validaCIF when the first character is a letter, or to
	 * validaNIF when the last one is. Length 10 is accepted only with a hyphen, which is removed
	 * before the same dispatch. Any other shape returns false.
	 */
	private boolean checkNIF(String elNIF) {
		boolean resul = false;
		String temp = elNIF.toUpperCase();
		/* controlar que el nif empiece por ES */
		String empiezapor = "ES";
		// For example, "ES12345678Z" becomes "12345678Z" (length 9, trailing letter) and goes to
		// validaNIF.
		if (temp.startsWith(empiezapor))
			temp = temp.substring(2);
		try {
			if (temp.length() == 8 || temp.length() == 9) {
				/*el nif tiene 8 dígitos + letra*/
				if (Character.isLetter(temp.charAt(0)))
				/* exclusivo para entidades */
					resul = validaCIF(temp);
				else
					if (Character.isLetter(temp.charAt(temp.length() - 1)))
						/* exclusivo para personas */
						resul = validaNIF(temp);
			} else {
				// After the first '-' is removed, a 10-character input is 9 characters long, like
				// the plain case.
				if (temp.length() == 10) {
					/* es un cif o nif con guión */
					if (temp.indexOf("-") > -1) {
						temp = temp.replaceFirst("-", "");
						if (Character.isLetter(temp.charAt(temp.length()-1)))
						/* exclusivo para personas */
							resul = validaNIF(temp);
						else
							if (Character.isLetter(temp.charAt(0)))
								/* exclusivo para entidades */
								resul = validaCIF(temp);
					} else {
						resul = false;
					}
				} else {
					   resul = false;
				}
			}
		}
		catch (NumberFormatException ex){
			// A non-digit where a number is expected, thrown by either validator, counts as an
			// invalid code.
			resul = false;
			ex.printStackTrace();
		}
		return resul;
	}

	/**
	 * Comprueba el NIF de una persona física
	 * @param elNIF
	 * @return boolean
	 */
	private boolean validaNIF(String elNIF) {
		// Splits off the last character as the control letter; the rest must parse as an integer,
		// otherwise the exception reaches checkNIF.
		String dni = elNIF.substring(0,elNIF.length()-1);
		String let = elNIF.substring(elNIF.length()-1);
		String cadena = "TRWAGMYFPDXBNJZSQVHLCKET";
		// The remainder modulo 23 picks the expected letter from cadena. For example, 12345678 %
		// 23 = 14, which selects 'Z', so "12345678Z" passes.
		int posicion = Integer.parseInt(dni)%23;
		String letra = cadena.substring(posicion,posicion+1);
		if(!letra.equals(let.toUpperCase())){
			return false;
		}
		return true;
	}

	/**
	 * Comprueba el CIF de una entidad
	 * @param elCIF
	 * @return boolean
	 */
	private boolean validaCIF(String elCIF) {
		// Checks the control character at the end of an entity code. Digits at odd positions 1, 3,
		// 5 and 7 are mapped through v1, digits at even positions 2, 4 and 6 are added as they
		// are, and 10 minus the sum's last digit gives the control value.
		try {
			String[] let ={"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
			// v1[d] is the digit sum of 2·d; for example, 5 doubles to 10, which gives 1.
			int[] v1 = {0, 2, 4, 6, 8, 1, 3, 5, 7, 9};
			int temp = 0;
			// Worked example "B12345678": i=2 gives v1[1]+2 = 4, i=4 adds v1[3]+4 = 10 for 14, i=6
			// adds v1[5]+6 = 7 for 21, and v1[7] adds 5 for 26.
			for (int i = 2; i <= 6; i+=2) {
				temp += v1[Integer.parseInt(elCIF.substring(i-1, i))];
				temp += Integer.parseInt(elCIF.substring(i,i+1));
			}
			temp += v1[Integer.parseInt(elCIF.substring(7,8))];
			// Continuing the example, 10 − 26 % 10 = 4, so the code is accepted when it ends in
			// "4" or in the letter let[3], "D". The value is always in 1..10.
			temp = 10-(temp%10);
			if ( elCIF.endsWith(String.valueOf(temp)) ) {
				return true;
			} else {
				// A control value of 10 is also accepted as a trailing "0".
				if ( temp == 10 && elCIF.endsWith("0") ) {
					return true;
				} else {
					// Otherwise the last character must be the letter at position temp−1, with A
					// for 1 up to J for 10.
					if (!elCIF.endsWith(let[temp-1])) {
						return false;
					}
				}
			}
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Receives the filter built by searchInvoiceFile; its returned array is length-checked there
	 * and then passed to creaTabla.
	 */
	public String[] buscar(FilterDefinition fd) {		
		return null;
	}
	
	
	/**
	 * Called by searchInvoiceFile after closeWindow with the array returned by buscar.
	 */
	public void creaTabla(String[] vector) {	
	}
	
	// Variables declaration - do not modify
	private JButton btCancel;
	private JButton btSearch;
	private JComboBox comboInvoice;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JRadioButton jRadioButton1;
	private JRadioButton jRadioButton2;
	private JRadioButton jRadioButton3;
	private JRadioButton jRadioButton4;
	private JLabel lbFueMod;
	private JLabel lbNomArchivo;
	private JTextField txbFileName;
	private JTextField txNumInvoice;
	private JTextField txtCif;
	private JTextField txtNombre;
	private JTextField txtUltDias;

}
