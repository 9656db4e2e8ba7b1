/*
 * Lists modules in a sortable, multi-select table and lets the user inspect one module or choose
 * several for removal. loadModules replaces both the kept list and the table rows. The Info and
 * Delete buttons map selected view rows back through the row sorter to model rows, whose indexes
 * match that list. Delete collects the chosen modules, sets RESP_OK and disposes the dialog only
 * when at least one row is selected; the caller then reads them with getModulesSelected.
 */
package com.valnomex.esigna.desktop.gui.swing.modules;

import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Lista de los módulos instalados. "Información" abre la ficha del módulo elegido; "Eliminar" responde RESP_OK con
 * los módulos elegidos (getModulesSelected) para que el llamante los borre de la caché; cerrar responde RESP_CANCEL.
 */
public class ModulesDialog extends eSignaUIDialog {

	private List<ModuleBean> modules = new ArrayList<ModuleBean>();

	/**
	 * Filled only by Delete and cleared at the start of each click, so repeated clicks never
	 * accumulate entries.
	 */
	private List<ModuleBean> modulesSelected = new ArrayList<ModuleBean>();

	private JTable T_Modules;

	public ModulesDialog(Frame parent, boolean modal, Locale language, Color backgroundColor, Color foregroundColor,
			Color containerColor, Color labelColor, Font font, boolean showTitle, String titleMessage,
			String bundlename) {
		super(parent, modal, language, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle,
				titleMessage, null, bundlename);
		initComponents();
		setLocationRelativeTo(null);
	}

	public void loadModules(List<ModuleBean> moduleList) {
		this.modules = new ArrayList<ModuleBean>(moduleList);
		DefaultTableModel model = (DefaultTableModel) T_Modules.getModel();
		// Clearing the rows first makes a second call replace the table instead of appending to
		// it, which keeps model row i paired with modules.get(i).
		model.setRowCount(0);
		for (ModuleBean module : modules) {
			model.addRow(new Object[] { module.getModuleName(), module.getAction(), module.getVersion(),
					module.getEnvironmentUrl() });
		}
	}

	public List<ModuleBean> getModulesSelected() {
		// Returns the live list rather than a copy, so changes the caller makes to it affect this
		// dialog's list.
		return modulesSelected;
	}

	protected eSignaUIButton buildInfoModuleButton() {
		return new eSignaUIButton(messages.getString("desktop.modulesdialog.button.info"), bColor, fColor, font, this) {
			@Override
			public void buttonActionPerformed(MouseEvent evt) {
				// getSelectedRow gives the first selected row in view order, or -1; with several
				// rows selected, only that one module is shown.
				int row = T_Modules.getSelectedRow();
				if (row >= 0) {
					ModuleInfoDialog infoDialog = new ModuleInfoDialog(null, true, locale, bColor, fColor,
							containerColor, labelColor, font, bundlename);
					// View rows differ from model rows once the user sorts a column: after a
					// descending sort by name, view row 0 may be model row 2, so modules.get(2) is
					// the module shown there.
					infoDialog.loadModule(modules.get(T_Modules.convertRowIndexToModel(row)));
					infoDialog.setVisible(true);
				}
			}
		};
	}

	protected eSignaUIButton buildDeleteModuleButton() {
		return new eSignaUIButton(messages.getString("desktop.modulesdialog.button.delete"), bColor, fColor, font,
				this) {
			@Override
			public void buttonActionPerformed(MouseEvent evt) {
				modulesSelected.clear();
				for (int row : T_Modules.getSelectedRows()) {
					modulesSelected.add(modules.get(T_Modules.convertRowIndexToModel(row)));
				}
				// With no rows selected the list stays empty, res keeps its previous value and the
				// dialog remains open.
				if (!modulesSelected.isEmpty()) {
					// Qualified with ModulesDialog.this so the response code and dispose apply to
					// the enclosing dialog.
					ModulesDialog.this.res = RESP_OK;
					ModulesDialog.this.dispose();
				}
			}
		};
	}

	private void initComponents() {
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		JPanel P_Title = new JPanel(new BorderLayout());
		P_Title.setBackground(containerColor);
		eSignaUILabelButton LB_Close = buildCloseLabelButton();
		LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png")));
		P_Title.add(buildTextLabelTitle(titleMessage), BorderLayout.CENTER);
		P_Title.add(LB_Close, BorderLayout.EAST);

		String[] columns = { messages.getString("desktop.moduleinfodialog.title"),
				messages.getString("desktop.moduleinfodialog.action.fieldname"),
				messages.getString("desktop.moduleinfodialog.version.fieldname"),
				messages.getString("desktop.modulesdialog.environment") };
		T_Modules = new JTable(new DefaultTableModel(columns, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		T_Modules.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The automatic sorter is why both button handlers call convertRowIndexToModel.
		T_Modules.setAutoCreateRowSorter(true);
		JScrollPane SC_Modules = new JScrollPane(T_Modules);
		SC_Modules.getViewport().setBackground(containerColor);
		SC_Modules.setPreferredSize(new java.awt.Dimension(560, 220));

		JPanel P_Buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 5));
		P_Buttons.setBackground(containerColor);
		P_Buttons.add(buildInfoModuleButton());
		P_Buttons.add(buildDeleteModuleButton());
		// The cancel button is reused with its label replaced by the "cerrar" text, so closing
		// keeps whatever cancel behaviour the base dialog gives it.
		eSignaUIButton B_Close = buildCancelButton();
		B_Close.setText(messages.getString("cerrar"));
		P_Buttons.add(B_Close);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(P_Title, BorderLayout.NORTH);
		getContentPane().add(SC_Modules, BorderLayout.CENTER);
		getContentPane().add(P_Buttons, BorderLayout.SOUTH);
		pack();
	}

}
