/*
 * Shows the certificates handed to a view in a table and returns the one the user picks. loadView
 * builds the private CertificateSelectDialog from the view's UI parameters and fills its table
 * from the view data. updateView, setVisible, finalizeView and getViewResponse all go through that
 * dialog, so loadView must run first with non-null parameters. Accept stores the selected
 * certificate and sets RESP_OK before disposing. getViewResponse then reports the dialog's
 * response code together with that certificate, which stays null when nothing was accepted.
 */
package com.valnomex.esigna.desktop.gui.swing.certificates;

import com.valnomex.esigna.desktop.gui.mvc.BaseView;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.View;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewResponse;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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
 * Vista de selección de certificado: muestra los CertificateBean de los datos de la vista y devuelve el elegido como
 * dato de la respuesta (RESP_OK), o ninguno (RESP_CANCEL).
 */
public class CertificateRequestView extends BaseView {

	/**
	 * Built by loadView and null until then; later calls read the response code and the chosen
	 * certificate from it.
	 */
	private CertificateSelectDialog certDialog;

	@Override
	@SuppressWarnings("unchecked")
	public void loadView(ViewParameters parameters) {
		if (parameters != null) {
			UIParameters uiparams = parameters.getUiparams();
			certDialog = new CertificateSelectDialog(uiparams.getLanguage(), uiparams.getBackgroundColor(),
					uiparams.getForegroundColor(), uiparams.getContainerColor(), uiparams.getLabelColor(),
					uiparams.getFont(), parameters.isShowTitle(), uiparams.getTitle(), uiparams.getI18nBundle());
			if (parameters.getViewData() != null) {
				// The view data is cast without a check; its elements are treated as
				// CertificateBean only when loadCertificates reads them to add the rows.
				certDialog.loadCertificates((List<CertificateBean>) parameters.getViewData());
			}
		}
	}

	@Override
	public int updateView(ViewParameters parameters) {
		// Returns the dialog's current response code; the parameters are not read.
		return certDialog.getDialogResponse();
	}

	@Override
	public void setVisible(boolean visible) {
		certDialog.setVisible(visible);
	}

	@Override
	public void finalizeView() {
		certDialog.dispose();
	}

	@Override
	public ViewResponse getViewResponse() {
		ViewResponse response = new ViewResponse();
		response.setResponseCode(certDialog.getDialogResponse());
		// Null unless Accept was pressed with a row selected.
		response.setResponseData(certDialog.certificateSelected);
		return response;
	}

	@Override
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	/** Dialogo con la tabla de certificados (titular, emisor, caducidad). */
	private static class CertificateSelectDialog extends eSignaUIDialog {

		/**
		 * Index i holds the certificate shown in table row i, because rows are added in list order
		 * and the table has no row sorter.
		 */
		private List<CertificateBean> certificates = new ArrayList<CertificateBean>();

		private CertificateBean certificateSelected;

		private JTable T_Certs;

		CertificateSelectDialog(Locale language, Color backgroundColor, Color foregroundColor, Color containerColor,
				Color labelColor, Font font, boolean showTitle, String titleMessage, String bundlename) {
			super(null, true, language, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle,
					titleMessage, null, bundlename);
			initComponents();
			setLocationRelativeTo(null);
		}

		void loadCertificates(List<CertificateBean> certificateList) {
			// Copying keeps later changes to the caller's list from shifting the
			// row-to-certificate mapping.
			certificates = new ArrayList<CertificateBean>(certificateList);
			DefaultTableModel model = (DefaultTableModel) T_Certs.getModel();
			for (CertificateBean cert : certificates) {
				model.addRow(new Object[] { cert.getRepositoryImg(), cert.getCommonName(), cert.getIssuerName(),
						cert.getNotAfter() });
			}
		}

		@Override
		protected eSignaUIButton buildAcceptButton() {
			return new eSignaUIButton(messages.getString("aceptar"), bColor, fColor, font, this) {
				@Override
				public void buttonActionPerformed(MouseEvent evt) {
					// With single selection this is the only chosen row, or -1 when none; with no
					// selection the click does nothing and the dialog stays open.
					int row = T_Certs.getSelectedRow();
					if (row >= 0) {
						certificateSelected = certificates.get(row);
						res = RESP_OK;
						dispose();
					}
				}
			};
		}

		private void initComponents() {
			setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

			JPanel P_Title = new JPanel(new BorderLayout());
			P_Title.setBackground(containerColor);
			eSignaUILabelButton LB_Close = buildCloseLabelButton();
			// The leading slash resolves the image from the classpath root rather than from this
			// class's package.
			LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png")));
			P_Title.add(buildTextLabelTitle(titleMessage), BorderLayout.CENTER);
			P_Title.add(LB_Close, BorderLayout.EAST);

			String[] columns = { "", messages.getString("CertificatePropertiesPanel.general.subject"),
					messages.getString("CertificatePropertiesPanel.general.issuer"),
					messages.getString("CertificatePropertiesPanel.general.validityto") };
			T_Certs = new JTable(new DefaultTableModel(columns, 0) {
				@Override
				public Class<?> getColumnClass(int column) {
					// Declaring column 0 as ImageIcon makes JTable draw that cell as an icon; the
					// other columns render as strings.
					return (column == 0) ? ImageIcon.class : String.class;
				}

				@Override
				public boolean isCellEditable(int row, int column) {
					// Read-only cells keep a double click from opening an editor, so clicks only
					// select rows.
					return false;
				}
			});
			T_Certs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			T_Certs.setRowHeight(26);
			// Caps the icon column at 30 pixels so the subject, issuer and expiry columns share
			// the remaining width.
			T_Certs.getColumnModel().getColumn(0).setMaxWidth(30);
			JScrollPane SC_Certs = new JScrollPane(T_Certs);
			SC_Certs.getViewport().setBackground(containerColor);
			SC_Certs.setPreferredSize(new java.awt.Dimension(560, 220));

			JPanel P_Buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 5));
			P_Buttons.setBackground(containerColor);
			P_Buttons.add(buildAcceptButton());
			P_Buttons.add(buildCancelButton());

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(P_Title, BorderLayout.NORTH);
			getContentPane().add(SC_Certs, BorderLayout.CENTER);
			getContentPane().add(P_Buttons, BorderLayout.SOUTH);
			pack();
		}

	}

}
