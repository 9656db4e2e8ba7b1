/*
 * Uploads every document listed in the explorer table to the web service on a background thread,
 * while the monitor thread `sps` shows progress, and then ends the application or asks the user
 * first. `run` sets `dex.isMulti`, starts the monitor, waits, reloads the table and, only if
 * `ProcessCache.canCloseApp()` allows, walks the rows in order. For each row it drops the document
 * from the cache, marks it closed, builds a `DocsecureManager` for the service URL and calls
 * `doUpload`, collecting failed names. `isMulti` is cleared in a `finally`, so it resets on every
 * path.
 */
package com.valnomex.esigna.docsecure.app;

import com.valnomex.esigna.docsecure.gui.DocExplorer;
import com.valnomex.esigna.docsecure.ws.client.DocSecureResponse;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

public class UploadThreadMulti extends Thread {

	DocExplorer dex;
	MonThread sps;

	public UploadThreadMulti(DocExplorer d, MonThread s) {
		this.dex = d;
		this.sps = s;
	}

	public void setSplashVisibility(Boolean show) {
		sps.setVisibility(show);
	}

	@Override
	public void run() {
		
		Boolean err = false;
		try{
		dex.isMulti = true;	
		sps.start();
			String nombre;
		try {
			// Two-second pause before the table is reloaded; an interruption only ends the wait
			// early.
			sleep(2000);
		} catch (InterruptedException e) {
		}

		// Recargo la tabla por si ha habido cambios durante la seleccion
		dex.loadTable();
		dex.tabla.repaint();

		

		// Si no hay ningun documento en edicion, continuamos la subida
		// Documento de la fila seleccionado
		int cont = dex.tabla.getRowCount();
		int i;
		String iddocversion = "";
		URL myurl;
		DocsecureManager dsm;
		String extension = "";
		
		EdsConfig properties = null;
		String nom="";
		// As on closing, documents still open in their editors stop the upload (else branch below).
		if (ProcessCache.canCloseApp()) {
			for (i = 0; i < cont; i++) {
				sps.setText("Subiendo documento " + (i + 1) + "/" + cont);
				// Each row is selected so that the following `getSelectedRow()` calls read row i
				// of the model.
				dex.tabla.setRowSelectionInterval(i, i);
				myurl = null;
				dsm = null;
				dex.uploadResult = true;

				try {
					// Nombre doc
					TableModel model = dex.tabla.getModel();
					iddocversion = model
							.getValueAt(dex.tabla.getSelectedRow(), 1)
							.toString();
					// The extension runs from the first '.', so "abc.v1.docx" gives ".v1.docx" and
					// id "abc". A name with no '.' makes `indexOf` return -1, `substring` throws,
					// and the outer catch marks the row as failed.
					extension = iddocversion.substring(iddocversion
							.indexOf('.'));
					iddocversion = iddocversion.replace(extension, "");
					// Any exception here, for example when the id has no cache entry, is ignored
					// so that the upload still proceeds.
					try {
						ProcessCache.hm.get(iddocversion)
								.setWarn(false);
					} catch (Exception E) {

					}

					// OBTENEMOS DOCUMENTO PARA QUITARLO DE LA CACHE Y ELIMINAR
					// HOOK
					ProcessCache.removeFromCache(iddocversion);
					dex.setDocumentAsOpened(iddocversion, false);
					// SUBIMOS
					nombre = dex.tabla.getModel()
							.getValueAt(dex.tabla.getSelectedRow(), 2)
							.toString();
					
					String url = null;
					url = Docsecure._urlWebService;
					
						// The URL already held in `Docsecure` takes precedence; the stored Derby
						// configuration is read only when that URL is null.
						if(url==null){
							properties = DocsecureManager.getDerbyProperties();					
							url=properties.getUrl_webservice();
						}
	
						myurl = new URL(url);
			
						
						dsm = new DocsecureManager(myurl, this);							
					
					// Upload
					DocSecureResponse aux = null;						
					aux = dsm.doUpload(iddocversion, extension, false);					
					// A result code other than zero counts as a failure. Names build up as "[ a",
					// then "[ a, b", and are closed later with " ]".
					if (aux.getCodResultado() != 0) {
						dex.setError();
						err = true;
						if (nom.equals("")) {
							nom = "[ " + nombre;
						} else {
							nom = nom.concat(", ").concat(nombre);
						}
					}

				} catch (MalformedURLException ex) {
					// Exceptions are logged and set err, so such rows stop the success message
					// and the automatic exit.
					err = true;
					dex.log.errorWithTrace("Error subiendo a servidor", ex);
				} catch (Exception ex) {
					err = true;
					dex.log.errorWithTrace(
							"Error general subiendo por lotes", ex);
				} finally {
					myurl = null;
					dsm = null;
					properties = null;
				}
			}

			if (!nom.equals(""))
				nom = nom.concat(" ]");

			// The monitor is stopped and the table and controls are restored before any dialog
			// appears, so the window is usable if the user chooses not to exit.
			sps.stopThread();
			dex.loadTable();
			dex.tabla.repaint();
			dex.changeEnableAll(true);

			if (!err) {
				JOptionPane
						.showMessageDialog(
								null,
								"Los documentos se han subido correctamente a sus expedientes. Se procederá a cerrar al aplicación.",
								"Información", JOptionPane.INFORMATION_MESSAGE);
				System.exit(0);
			} else {
				dex.log.debug("Ha fallado la subida por lotes al cerrar la app");
				int n = JOptionPane.showConfirmDialog(null,
						"Ha fallado la subida de alguno de los documentos "
								+ nom + ". ¿Desea continuar cerrando la aplicación?",
						"Información", JOptionPane.YES_NO_OPTION);
				
				// After a failure the JVM exits only on Yes; otherwise the application stays open.
				if (n == JOptionPane.YES_OPTION) {
					System.exit(0);
				}
			}

		} else {
			sps.stopThread();
			JOptionPane
					.showMessageDialog(
							null,
							"Aún tiene documentos en edición. Guarde los cambios y ciérrelos antes de subirlos",
							ResourceBundle.getBundle("MessagesGUI").getString(
									"error"), JOptionPane.INFORMATION_MESSAGE);
			dex.loadTable();
			dex.tabla.repaint();
			dex.changeEnableAll(true);
			}
		}catch (Exception e) {
		} finally {
			dex.isMulti = false;
		}
	}
}
