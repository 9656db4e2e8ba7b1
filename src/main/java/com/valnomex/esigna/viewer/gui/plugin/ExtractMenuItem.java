/*
 * Adds a menu entry that extracts the signed content of the document shown in the viewer panel. It
 * also offers extract(), which reads a signed file, picks a formatter from its bytes, verifies it
 * and writes the decoded content to a target path. When the signature carries an XSLT
 * transformation, a dialog lets the user choose the plain or the transformed output. The fields
 * viewObj and tempFile hold state during one extract call and are reset when it ends.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ExtractMenuItem extends eSignaMenuItem {

	private String tempFile = "";
	private EVerify viewObj = null;
	public static ResourceBundle messages = null;

	public ExtractMenuItem() {
		super();
	}

	public ExtractMenuItem(eSignaFrame cnt) {
		super(cnt);
	}

	
	@Override
	public void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		setIcon("/imagenes/extract24.png");
		setText(messages.getString("extraer"));
	}

	@Override
	protected void MenuItemActionPerformed(ActionEvent evt) {
		
		// The action runs only when a SignedViewerPanel gives a non-empty path. If the main panel
		// is itself a frame, that frame's own main panel is used instead. A main panel of any
		// other type makes the cast throw.
		String esigPath = "";
		SignedViewerPanel pan = null;
		JPanel pan1 = esignaParent.getMainPanel();
		if(pan1 instanceof eSignaFrame){
			pan = (SignedViewerPanel) ((eSignaFrame)pan1).getMainPanel();
		}else{
			pan = (SignedViewerPanel) esignaParent.getMainPanel();
		}
		if(pan!=null){
			esigPath = pan.getFilePath();
		}
		if(!esigPath.equals("")){
			pan.extractDocument();
	
			// Passes the refreshtree key to the parent after extraction and ignores any returned
			// value.
			esignaParent.getParam("refreshtree");
		}
	
	}

	// Returns 200 for a null path, 300 on error, 100 when no target file is set, otherwise 0
	public int extract(String fPath) {
		boolean htmlExt = false;
		try {
			String filePath = fPath;
			if (filePath == null) {
				return 200;
			} else if (filePath.trim().equals("")) {
				return 0;
			}
			FileInputStream fis2 = new FileInputStream(filePath);
			byte[] aToFile;
			try {
				// The buffer is sized from available() and filled by a single read, and the stream
				// is closed before the bytes are used.
				aToFile = new byte[fis2.available()];
				fis2.read(aToFile);
			} finally {
				fis2.close();
			}
			// The formatter is chosen from the file's own bytes, and verification runs before
			// anything is extracted. An exception from either step ends in the 300 return.
			viewObj = EVerifyFormatterFactory.getFormatter(aToFile);
			viewObj.verify(aToFile);
			String ex = viewObj.getOriginalExtension();
			if (viewObj.hasXsltTransformation()) {
				boolean rtnPrompt = htmlExt;
				// Cancelling or closing this dialog throws ESignFormatterException, which the
				// catch below turns into 300.
				rtnPrompt = chooseExtractType();
				viewObj.setApplyTransforms(rtnPrompt);
				htmlExt = rtnPrompt;
			}else{
				htmlExt = false;
			}
			if(htmlExt)
				ex = "html";
			// For example, tempFile "out" with extension "xml" becomes "out.xml", while "out.xml"
			// stays unchanged because it already ends with the extension.
			if (!tempFile.trim().equals("")) {
				if (!tempFile.endsWith(ex)) {
					if (!ex.startsWith("."))
						ex = "." + ex;
					tempFile = tempFile + ex;
				}
				viewObj.setTempFilePath(tempFile);
			}
			if (tempFile.equals(""))
				return 100;
			File ficDes = new File(tempFile);
			DataOutputStream escribo = new DataOutputStream(
					new FileOutputStream(ficDes));
			try {
				escribo.write(viewObj.decodeSignedFiletoBytes());
			} finally {
				escribo.close();
			}
		} catch (ESignFormatterException e) {
			return 300;
		} catch (Exception e) {
			return 300;
		} finally {
			// Runs on every return, including the early 200 and 0, and always leaves tempFile
			// empty.
			viewObj = null;
			tempFile = "";
		}
		return 0;
	}

	/**
	 * These values are read from the static bundle while each instance's fields are initialized,
	 * so messages must already be loaded by then.
	 */
	private final String OPT1 = messages.getString("archivoXml");
	private final String OPT2 = messages.getString("archivoTransf");

	private boolean chooseExtractType() throws ESignFormatterException {
		ButtonGroup group = new ButtonGroup();
		String msgString1 = messages.getString("seleccionFormat");
		JRadioButton opt1 = new JRadioButton(OPT1);
		JRadioButton opt2 = new JRadioButton(OPT2);
		opt1.setSelected(true);
		group.add(opt1);
		group.add(opt2);
		Object[] array = { msgString1, opt1, opt2 };
		// DEFAULT_OPTION shows a single OK button, and any other result, such as closing the
		// window, counts as a cancel. The first option starts selected, so leaving it unchanged
		// returns false.
		int sel = JOptionPane.showConfirmDialog(null, array, "",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (sel == JOptionPane.OK_OPTION) {
			if (opt2.isSelected()) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new ESignFormatterException("Operacion cancelada por el usuario");
		}
	}
}
