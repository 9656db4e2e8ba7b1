/*
 * Wraps a balloontip BalloonTip holding a JLabel with the given text. The balloon is built hidden
 * and appears only when showBalloon is called; the other methods pass text, style, opacity and
 * repaint requests through to it.
 */
package com.valnomex.esigna.api.gui.components;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.MinimalBalloonStyle;

public class eSignaBalloonTip
{

    private BalloonTip blt;

    public eSignaBalloonTip(JComponent attachedComponent, String text, BalloonTip.Orientation orientation, int horizontaloffset,
            int verticaloffset, int width, int height, boolean closeButton)
    {

        // Saturation 0 with brightness 1 gives white for any hue, so the balloon is filled white.
        final MinimalBalloonStyle txstyle = new MinimalBalloonStyle(Color.getHSBColor(120, 0, 1), 15);

        this.blt = new BalloonTip(attachedComponent, new JLabel(text), txstyle, orientation,
                BalloonTip.AttachLocation.ALIGNED, horizontaloffset, verticaloffset, closeButton);

        this.blt.setPreferredSize(new Dimension(width, height));

        this.blt.setVisible(false);
    }

    public void setStyle(BalloonTipStyle style)
    {
        this.blt.setStyle(style);
    }

    public void showBalloon()
    {
        this.blt.setVisible(true);
    }

    public boolean isVisible()
    {
        return this.blt.isVisible();
    }

    public String getText()
    {
        // Relies on the contents still being a JLabel, as the constructor supplies; any other
        // content raises ClassCastException.
        return ((JLabel) this.blt.getContents()).getText();
    }

    public void setText(String text)
    {
        this.blt.setTextContents(text);
    }

    /**
     * The fade is this balloon tip's opacity. A null argument fails with NullPointerException once
     * unboxed.
     */
    public void setFade(Float f)
    {
        this.blt.setOpacity(f);
    }

    public float getFade()
    {
        return this.blt.getOpacity();
    }

    public void repaint()
    {
        this.blt.repaint();
    }
}
