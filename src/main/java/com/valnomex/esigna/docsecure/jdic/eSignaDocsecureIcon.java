package com.valnomex.esigna.docsecure.jdic;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.docsecure.app.Docsecure;
import com.valnomex.esigna.docsecure.app.DocsecureManager;
import com.valnomex.esigna.docsecure.app.NotifierThread;
import com.valnomex.esigna.docsecure.app.ProcessCache;
import com.valnomex.esigna.docsecure.gui.DocExplorer;
import com.valnomex.esigna.docsecure.gui.DocSecureConf;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Tray icon that owns the documents explorer and the optional reminder thread. The explorer lives
 * in the static field de, so other classes reach the same window through getDocExplorer.
 */
public class eSignaDocsecureIcon {

	public static final String WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	private MenuItem jMenuItem1;
	private MenuItem jMenuItem2;
	private MenuItem jMenuItem3;
	private PopupMenu jPopupMenu1;
	private static LogToolbox log = LogToolbox.createLogInstance("com.valnomex.esigna.docsecure.jdic.eSignaDocsecureIcon");
	private TrayIcon ti;
	NotifierThread nt;

	public static DocExplorer de=null;

	public eSignaDocsecureIcon() throws AWTException {
		log.debug("Entramos en el icono");
		// The tray icon is installed before the notifier thread starts, because the thread gets
		// this instance and shows bubbles through ti.
		launchTryIcon();
		Integer temp = Docsecure.ec.getNoticeTime();
		// A null, zero or negative notice time means no reminder thread. A started thread is also
		// published in Docsecure.hiloAvisa.
		if(temp!=null && temp>0){
			log.debug("Llega tiempo: "+temp);
			nt = new NotifierThread(this, temp);
			nt.start();
			Docsecure.hiloAvisa=nt;
		}else{
			log.debug("No llega tiempo");
		}
		newExplorer();
	}


	/**
	 * Shows a tray bubble only when the explorer table still holds documents. Otherwise it does
	 * nothing.
	 */
	public void showBubbleMessage(){
		if(de.areDocsInTable()){
			ti.displayMessage("Información", "Tiene documentos pendientes de subir", TrayIcon.MessageType.INFO);
		}
	}

	/**
	 * Inserta el icono de eSigna Docsecure en el systray
	 * @throws AWTException
	 */
	public void launchTryIcon() throws AWTException {
		// If the look and feel cannot be set, the error is ignored so the tray icon still appears
		// with the default one.
		try {
		      //changes the look and feel
		      UIManager.setLookAndFeel(WINDOWS);
		} catch (Exception ex) {
		}
		//crea el menu popup
		initPopUpMenu();

		//crea el trayIcon
		SystemTray st = SystemTray.getSystemTray();
		// initPopUpMenu must run first, because the icon is built with jPopupMenu1.
		ti = new TrayIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/systray_small.gif")), "eSigna DocSecure", jPopupMenu1);

		//Lanza el explorer cuando haces clic en el icono en el systray
		ti.addActionListener(new ActionListener() {
			// Brings back the single explorer made at startup instead of creating a new one.
			public void actionPerformed(java.awt.event.ActionEvent e) {
				openExplorer();
			}
		});

		//añadimos el icono en el systray
		st.add(ti);

	}

	/**
	 * 	Crea el explorer
	 */
	private void newExplorer(){
		//ruta donde estan los documentos
		String path = System.getProperty("user.home");

		// The explorer root is user.home followed by .esigna and docsecure, joined with the
		// platform separator. For example, /home/u gives /home/u/.esigna/docsecure.
		try {
			//abre el explorer
			de=new DocExplorer("eSigna DocSecure - Documentos en edición", path.concat(File.separator).concat(".esigna").concat(File.separator).concat("docsecure"),this);
			de.setLocationRelativeTo(null);
			de.setVisible(true);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.Explorer"), ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);	}
	}

	/**
	 * Abre el explorador del repositorio local de documentos
	 */
	private void openExplorer() {
		// Any failure shows the same error dialog as a failed creation. This includes the case
		// where the explorer was never built.
		try {
			de.setLocationRelativeTo(null);
			de.setVisible(true);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.Explorer"), ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Inicializa el menu popup
	 */
	private void initPopUpMenu() {
		// Menu order is Abrir, Configuración, a separator, then Cerrar.
		jPopupMenu1 = new PopupMenu();
		jMenuItem1 = new MenuItem();
		jMenuItem2 = new MenuItem();
		jMenuItem3 = new MenuItem();

		//item para abrir el explorer con los documentos en edición
		jMenuItem1.setLabel("Abrir");
		jPopupMenu1.add(jMenuItem1);
		jMenuItem1.addActionListener(new ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				openExplorer();
			}
		});

		//item de configuración
		jMenuItem2.setLabel("Configuración");
		jPopupMenu1.add(jMenuItem2);
		jMenuItem2.addActionListener(new ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				openConfig();
			}

		});

		jPopupMenu1.addSeparator();

		//item para cerrar el programa
		jMenuItem3.setLabel("Cerrar");
		jPopupMenu1.add(jMenuItem3);
		jMenuItem3.addActionListener(new ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeApp();
			}
		});
	}

	/**
	 * Actualiza la url del webservice en el explorador de documentos.
	 * @param url nueva url del websevice
	 */
	public void updateUrlString(String url) {
		de.setNewUrl(url);
	}

	/**
	 * Muestra la ventana de configuración de DocSecure
	 */
	public void openConfig(){
		// Each call opens a new configuration window.
		new DocSecureConf(this).setVisible(true);
	}

	/**
	 * Cierra el programa DocSecure
	 */
	protected void closeApp() {
		//comprobamos si quedan documentos pendientes de cerrar
		if (ProcessCache.canCloseApp()) {
			// The temp folder under the client path, for example <clientPath>\temp, is removed
			// before asking about pending uploads. A failure is only logged and does not stop
			// closing.
			try{
				String ruta=DocsecureManager.getClientPath()+"\\temp";
				File f=new File(ruta);
				DocExplorer.delete(f);
			} catch(Exception ex){
				log.errorWithTrace("Error eliminando carpeta temporal", ex);
			}
			//comprobamos si quedan documentos sin subir
			de.askUploadDocumentosPendientes();
		} else {
			// Reached while ProcessCache reports documents still open. Nothing is deleted or
			// uploaded.
			JOptionPane.showMessageDialog(null, "Algunos documentos siguen en edición. Guarde los cambios y ciérrelos antes de subirlos", "Información", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * This only hides the shared explorer. de keeps its reference, so getDocExplorer still returns
	 * the same window.
	 */
	public static void setDENull(){
		de.setVisible(false);
	}

	public static DocExplorer getDocExplorer(){
		return de;
	}



}
