package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.gui.components.CommitmentDetailDialog;
import com.valnomex.esigna.api.gui.image.ImageUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

/**
 * Esta clase implementa el evento <code>MouseClicked</code> de cualquier texto, con esta clase se puede controlar los
 * sucesos seg&uacute;n las necesidades.
 */
final class CommitmentDetailListener extends MouseAdapter
{
	/* atributos */
	private JFrame s_mainFrame;

	private String s_tituloCompromiso;

	/**
	 * The array reference is kept without a copy, so changes the caller makes to it later appear
	 * in the next dialog.
	 */
	private String[] s_detallesCompromiso;

	/**
	 * Constructor de la clase.
	 * 
	 * @param jFrame
	 *            El frame actual donde se mostrar&aacute; el dialogo.
	 * @param tituloCompromiso
	 *            El titulo del compromiso del documento firmado.
	 * @param detallesCompromiso
	 *            Los detalles del compromiso del documento para mostrarlo en el dialogo.
	 */
	public CommitmentDetailListener(JFrame jFrame, String tituloCompromiso, String[] detallesCompromiso)
	{
		this.s_mainFrame = jFrame;
		this.s_tituloCompromiso = tituloCompromiso;
		this.s_detallesCompromiso = detallesCompromiso;
	}

	/**
	 * Every click builds a fresh dialog owned by s_mainFrame from the stored title and details; no
	 * dialog instance is reused.
	 */
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		/* mostramos el detalle del compromiso */
		CommitmentDetailDialog dlg = new CommitmentDetailDialog(this.s_mainFrame, true, this.s_tituloCompromiso,
		        this.s_detallesCompromiso);

		// Resizing is disabled before centering and showing, so the size used for centering is the
		// one the user sees.
		dlg.setResizable(false);
		ImageUtil.centerOnScreen(dlg);
		dlg.setVisible(true);
	}
}
