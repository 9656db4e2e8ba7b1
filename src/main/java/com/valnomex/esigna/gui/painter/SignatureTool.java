package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.gui.painter.elements.ImageElement;
import com.valnomex.esigna.gui.painter.properties.ElementProperties;

import java.awt.Color;
import java.util.LinkedList;

/**
 * SignatureTool class is responsible to define the behavior of draw tool of signature panel, it implements the drag
 * listener policies and allow to perform draw operations over the signature canvas.
 *
 */
public final class SignatureTool implements DragListener {

    /**
    * Shape filled by the user
    */
    LinkedList<SignatureShape> shapes;

    /**
     * Base shape used to draw the area
     */
    private SignatureShape current = null;

    /**
     * Reference to the canvas where draw the signature, required to take current values
     */
    private SignatureCanvas canvas;

    /**
     * Reference to the painting color
     */
    private Color color = Color.black;

    /**
     * Build the default signature tool
     */
    public SignatureTool(LinkedList<SignatureShape> shapes, SignatureCanvas canvas) {
        this.shapes = shapes;
        this.canvas = canvas;
    }

    /**
     * press only starts a box when a current model exists and is in MODE_PAINT. Any other mode
     * switches to the select tool, and no model resets the tool.
     */
    public final void press(int x, int y) {
        //It take the current signature model and draw the signature if mode is MODE_PAINT
        ElementProperties model = canvas.getCurrentSignature();
        if (model != null) {
            //Current signature box is drawable
            if (model.getMode().equals(ImageElement.MODE_PAINT)) {
                current = new SignatureShape(model);
                // current.signature is the model object itself, so its page index is stored on the
                // model.
                current.signature.setScale(canvas.getPageIndex());
                current.color = color;
                current.setPosition(x, y);
                // The shape is added here with no bounds until it is painted. For that reason
                // addSignature below is called with paint false, so no second shape is added.
                shapes.add(current);
                canvas.repaint();
                // After one box is placed, the next press goes to the select tool.
                model.setMode(ImageElement.MODE_DRAG);
                canvas.addSignature(model, SignatureCanvas.ITEXT_PDF, false);
            } else {
                canvas.activateSelectTool();
            }
        } else {
            canvas.resetTool();
        }
    }

    public final void drag(int startx, int starty, int x, int y) {
        if (current != null) {
            // Dragging only moves the anchor of the shape created by the last press. After release
            // it does nothing.
            current.setPosition(x, y);
        }
    }

    public final void release() {
        current = null;
    }
}
