package com.valnomex.esigna.api.gui.components;

import java.awt.Color;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.MinimalBalloonStyle;

/**
 * <p>
 * Title: HelpBalloon
 * </p>
 * <p>
 * Description: Este componente se utiliza para crear un globo informativo que
 * señale otro componente.
 * </p>
 */
public final class HelpBalloon {

	public BalloonTip balloon;

	/**
	 * Crea la global para el JComponent con el mensaje y los parametros de
	 * morfología y coordenadas indicados.
	 * 
	 * @param component Componente que señala el globo.
	 * @param message String con el mensaje a mostrar.
	 * @param orientation Orientacion indicada del globo. Usarla con precaucion
	 * @param aux1 Necesario, no se usa su valor.
	 * @param page Necesario, no se usa su valor.
	 * @param xoffset Necesario, no se usa su valor.
	 * @param yoffset Necesario, no se usa su valor.
	 * @param beep Necesario, no se usa su valor.
	 */
	public HelpBalloon( javax.swing.JComponent component, String message,
			BalloonTip.Orientation orientation, int aux1, int page,
			int xoffset, int yoffset, boolean beep )
	{
		MinimalBalloonStyle style = new MinimalBalloonStyle(
				Color.getHSBColor(120, 0, 1), 15);
		balloon = new BalloonTip(component, new javax.swing.JLabel(message), style, orientation,
				BalloonTip.AttachLocation.ALIGNED, 15, 10, true);
		balloon.setPreferredSize(new java.awt.Dimension(450, 75));
		balloon.setVisible(false);
	}

}
