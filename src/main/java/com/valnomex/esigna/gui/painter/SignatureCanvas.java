package com.valnomex.esigna.gui.painter;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.gui.painter.elements.ImageElement;
import com.valnomex.esigna.gui.painter.properties.ElementProperties;
import com.lowagie.text.Image;
import com.sun.pdfview.PageCanvas;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * SignatureCanvas is primarily responsible to manage the graphic signature drawing, it draw the signature layers and
 * hold instances of signature properties, additionally provide support for user interactions with components and dynamic
 * zoom capability.
 */
public final class SignatureCanvas extends PageCanvas implements ComponentListener {

    /**
     * PDF compatibility mode for signature detection.
     */
    public static String ITEXT_PDF = "itext_pdf";

    /**
     * Panel compatibility mode for signature detection.
     */
    public static String ITEXT_TO_PANEL_PAINT = "itexttopanelpaint";

    /**
     * Base signature box width.
     */
    private static int BOX_WIDTH = 198;

    /**
     * Base signature box height.
     */
    private static int BOX_HEIGHT = 88;

    /*
    * Internationalization messages
    * */
    private static ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");

    /*
     * Instance of the helper class tool of the signature states.
     */
    private SignatureTool tool = null;

    /*
     * Pointer to mouse events listener.
     */
    private DragMouseListener mouseHandler = null;

    /*
    * Collection of GUI signature shapes.
    * */
    private LinkedList<SignatureShape> shapes = new LinkedList<SignatureShape>();

    /*
     * Instance of the drag controller
     */
    private DragHandler selectTool = null;

    /*
     * Bounds of the current page
     */
    private Rectangle2D pageBox;

    /*
     * Model with the properties of the current signature
     */
    private ElementProperties currentSignature;

    /*
     * Index of the page currently shown
     */
    private int pageIndex = 0;

    /*
     * Zoom
     */
    private double zoom = 100;

    /*
     * Color
     */
    private Color shapeColor = Color.black;

    /*Hold current canvas width */
    private int canvasWidth;

    /*Hold current canvas height */
    private int canvasHeight;

    /*
     * Signature issuer data.
     */

    /*
     * Regular brand notice
     */
    private String signedNotice = "Documento firmado electrónicamente.";

    /*
     * Technology brand notice
     */
    private String techNotice = "Firma realizada con Tecnología eSigna ®.";

    /*
     * Signer label
     */
    private String signerLabel = "Firmante : ";

    /*
     * Organization label
     */
    private String organizationLabel = "Organización: ";

    /*
     * Serial number of certificate
     */
    private String serialLabel = "Nº de serie del certificado: ";

    /*
     * Issuer of certificate
     */
    private String issuerLabel = "Emisor: ";

    /*
     * Date label
     */
    private String dateLabel = "Fecha firma: ";

    /*
     * Reason label
     */
    private String reasonLabel = "Razón de firma: ";

    /*
     * Location label
     */
    private String locationLabel = "Lugar de firma: ";

    /*
     * Contact data of signed
     */
    private String contactEmail = "firmante@info.com";


    /**
     * Creates a component to listen and render the drawing page, this class initializes on set default canvas size, the
     * handler of the mouse events, and allow to manage the user interactions over the drawing engine.
     *
     * @param width  The default canvas width
     * @param height The default canvas height
     */
    public SignatureCanvas(int pagenumber, int width, int height) {
        // Loads the localized labels over the Spanish defaults above; contactEmail keeps its
        // default. A missing key makes getString throw MissingResourceException and the canvas is
        // not built.
        signedNotice = messages.getString("panelpaint.regbrand.label");
        techNotice = messages.getString("panelpaint.regbrand2.label");
        signerLabel = messages.getString("panelpaint.subject.label");
        organizationLabel = messages.getString("panelpaint.organization.label");
        serialLabel = messages.getString("panelpaint.serialnumber.label");
        issuerLabel = messages.getString("panelpaint.issuer.label");
        dateLabel = messages.getString("panelpaint.signaturedate.label");
        reasonLabel = messages.getString("panelpaint.signaturereason.label");
        locationLabel = messages.getString("panelpaint.signaturelocation.label");
        this.addComponentListener(this);
        this.setSize(width, height);
        // The drawing tool and the drag handler get the same shapes list, so boxes added or moved
        // by either one are the ones painted here.
        tool = new SignatureTool(shapes, this);
        mouseHandler = new DragMouseListener(tool);
        selectTool = new DragHandler(shapes, this);
        this.addMouseMotionListener(mouseHandler);
        this.addMouseListener(mouseHandler);
    }

    /**
     * Assign the bounds of current page to the canvas.
     *
     * @param box Rectangle of page bounds.
     */
    public final void setPageBounds(final Rectangle2D box) {
        pageBox = box;
    }

    /**
     * Assign the select feature to the canvas.
     */
    public final void activateSelectTool() {
        // Only the listener that the shared mouse handler forwards to is swapped; the cursor shows
        // which mode is active.
        mouseHandler.listener = selectTool;
        this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
    }

    /**
     * Assign the draw feature to the canvas.
     */
    public final void activatePaintTool() {
        mouseHandler.listener = tool;
        this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }

    /**
     * Reset any tool active to the canvas.
     */
    public final void resetTool() {
        // Mouse events go back to the drawing tool, the same as paint mode, but with the default
        // cursor.
        mouseHandler.listener = tool;
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public final void update(final Graphics g) {
        super.update(g);
        paint(g);
    }

    @Override
    public final void paint(final Graphics g) {
        super.paint(g);

        for (int i = 0; i < shapes.size(); i++) {

            SignatureShape currentBox = shapes.get(i);
            // A shape with no point makes getPoint(0) throw, and nothing in paint catches it.
            Point2D.Double reference = currentBox.getPoint(0);
            // Every repaint reduces the shape's points to the first one, so only the anchor is
            // kept.
            currentBox.points.clear();
            currentBox.points.add(reference);

            // Draw current box
            shapes.remove(i);
            // Removing and re-inserting at the same index keeps the list order and size, so the
            // loop index stays valid.
            shapes.add(i, currentBox);
            drawSignatureBox(currentBox, g);
        }
    }

    public final void handleDimension(final Dimension d) {
    }

    /**
     * Assign the current signature shown page
     */
    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Get the current signature shown page
     */
    public final int getPageIndex() {
        return pageIndex;
    }

    /**
     * Render a signature box based on the parameters defined by the signature model.
     *
     * @param box Model with the signature properties.
     * @param g   Destination graphics
     * @return The given graphics with the new editable signature box.
     */
    public final Graphics2D drawSignatureBox(SignatureShape box, Graphics g) {

        g.setColor(box.color);
        Graphics2D g2d = (Graphics2D) g;
        // The 0.75 factors scale both the font size and the width of the drawn box.
        double hScale = 0.75;
        double wScale = 0.75;

        try {
            int height = BOX_HEIGHT;
            int currentYOffset = (int) box.getPoint(0).y;
            int currentXOffset = (int) box.getPoint(0).x;
            int width = BOX_WIDTH;

            // zoom is a percentage: 150 gives localzoom 1.5, a line step seg of 12 px and a first
            // text line 45 px below the anchor.
            float localzoom = (float) zoom / 100f;
            int seg = (int) (8 * localzoom);
            // Vertical position of the next text line
            int textYOffset = currentYOffset + (int) (30 * localzoom);
            ElementProperties signature = box.signature;

            // && binds tighter than ||. The box is skipped when it is on another page and not
            // filled, or when its layer is 0. getScale holds the page index that SignatureTool
            // stores with setScale.
            if (pageIndex != signature.getScale() && !signature.isFilled()
                    || signature.getLayer() == 0) return g2d;

            AffineTransform at = new AffineTransform();
            // The rotation is in radians around the box anchor. setTransform replaces the graphics
            // transform instead of adding to it.
            at.rotate(signature.getRotation(), currentXOffset, currentYOffset);
            g2d.setTransform(at);
            int xOffset = 1, iSize = 7;

            // An image signature box uses a larger horizontal offset and tighter line spacing, a generic one uses a
            // bigger font
            if (((ImageElement) signature).isRequired()) {
                // For image boxes the text starts xOffset px right of the anchor (90 at zoom 100).
                // The image below is drawn with its right edge at that column.
                textYOffset = currentYOffset + (int) (5 * localzoom);
                seg = (int) (5 * localzoom);
                xOffset = (int) (90 * zoom / 100);
            } else {
                // This shift of 7 px is not scaled by zoom.
                currentYOffset -= 7;
                iSize = 11;
            }

            // Show the generic signature notice 'this document has been electronically signed' and 'the digital
            // signature process has been used with eSigna technology'
            if (!((ImageElement) signature).isHidden()) {

                g2d.drawString(buildAttributedText(signedNotice, wScale, hScale, 0.0f, iSize).
                        getIterator(), currentXOffset + xOffset, textYOffset);
                textYOffset += seg;
                g2d.drawString(buildAttributedText(techNotice, wScale, hScale, 0.0f, iSize).
                        getIterator(), currentXOffset + xOffset, textYOffset);
            }

            // Show the certificate data embedded into signature : signer, company, certificate serial, registry
            // authority, signature date, reason, location and contact email attributes of the signer.
            if (((ImageElement) signature).isVisible()) {
                textYOffset += seg;
                g2d.drawString(buildAttributedText(signerLabel.concat(((ImageElement) signature).getName()), wScale,
                        hScale, 0.0f, iSize).getIterator(), currentXOffset + xOffset, textYOffset);
            } else {
                // Each missing line takes 5 px from the height, up to 35 px when all seven are
                // missing (88 becomes 53). Only the non-image box rectangle uses this height.
                height -= 5;
            }

            // Widen the box for the certificate data.
            width += 40;

            // The first certificate data entry is the company name
            if (((ImageElement) signature).isRotatable()) {
                textYOffset += seg;
                g2d.drawString(buildAttributedText(organizationLabel.concat(((ImageElement) signature).getFormat()),
                        wScale, hScale, 0.0f, iSize).getIterator(), currentXOffset + xOffset, textYOffset);

            } else {
                height -= 5;
            }

            // Extra width for a box of width 135.
            if (width == 135) {

                width += 40;
            }

            // The second certificate data entry, certificate serial.
            if (((ImageElement) signature).isDeletable()) {

                textYOffset += seg;
                g2d.drawString(buildAttributedText(serialLabel.concat(((ImageElement) signature).getTooltip()), wScale,
                        hScale, 0.0f, iSize).getIterator(), currentXOffset + xOffset, textYOffset);
            } else {
                height -= 5;
            }

            // The third certificate data entry, certificate issuer.
            if (((ImageElement) signature).isMovable()) {

                textYOffset += seg;
                g2d.drawString(buildAttributedText(issuerLabel.concat(((ImageElement) signature).getLabel()), wScale,
                        hScale, 0.0f, iSize).getIterator(), currentXOffset + xOffset, textYOffset);
            } else {
                height -= 5;
            }

            // The fourth certificate data entry, date and time when document is signed.
            if (((ImageElement) signature).isResizable()) {

                textYOffset += seg;
                g2d.drawString(buildAttributedText(dateLabel.concat(((ImageElement) signature).getCaption()), wScale,
                        hScale, 0.0f, iSize).getIterator(), currentXOffset + xOffset, textYOffset);
            } else {
                height -= 5;
            }

            // The fifth certificate data entry, reason of signature.
            if (((ImageElement) signature).isLocked()) {

                textYOffset += seg;
                g2d.drawString(buildAttributedText(reasonLabel.concat(((ImageElement) signature).getUrl()), wScale,
                        hScale, 0.0f, iSize).getIterator(), currentXOffset + xOffset, textYOffset);
            } else {
                height -= 5;
            }

            // The sixth certificate data entry, location of signer.
            if (((ImageElement) signature).isChecked()) {

                textYOffset += seg;
                g2d.drawString(buildAttributedText(locationLabel.concat(((ImageElement) signature).getHint()), wScale,
                        hScale, 0.0f, iSize).getIterator(), currentXOffset + xOffset, textYOffset);
            } else {
                height -= 5;
            }

            // The seventh certificate data entry, e-mail contact info.
            if (((ImageElement) signature).isHighlighted()) {

                textYOffset += seg;
                g2d.drawString(buildAttributedText(contactEmail.concat(((ImageElement) signature).getComment()),
                        wScale, hScale, 0.0f, iSize).getIterator(), currentXOffset + xOffset, textYOffset);
            } else {
                height -= 5;
            }

            Rectangle2D.Double imageBox = null;
            g2d.setColor(Color.BLACK);

            //Create the PDF image and get the AWT image for canvas
            if (((ImageElement) signature).isRequired()) {
                // The iText image is parsed only for its width and height; the AWT image is what
                // gets drawn. Unreadable data throws here, so no image or rectangle is drawn, and
                // bounds keep the values from the last paint.
                Image sigImage = Image.getInstance(((ImageElement) signature).getImageData());
                java.awt.Image img = ((ImageElement) signature).getImage();
                // Fits the image width into the xOffset column: xOffset 90 and a width of 180 give
                // 0.5.
                double imgScaleW = (double) xOffset / (double) sigImage.getWidth();
                // getHeight is a float in iText, so this is float division: 88 / 176 gives 0.5. It
                // is not yet scaled by zoom.
                double imgScaleH = BOX_HEIGHT / sigImage.getHeight();
                AffineTransform sat;
                float yImgOffset = currentYOffset;

                if (sigImage.getWidth() > sigImage.getHeight()) {
                    // Wide image limited by width is centred vertically. At zoom 100 a 180x60
                    // image scales by 0.5 to 90x30, and yImgOffset grows by (88 - 30) / 2 = 29.
                    if ((float) imgScaleW < ((float) imgScaleH * localzoom)) {
                        yImgOffset += ((BOX_HEIGHT * localzoom) - (float) (imgScaleW * sigImage.getHeight())
                                ) / 2.0f;
                    }
                    float iscale = Math.min((float) imgScaleW, (float) imgScaleH * localzoom);
                    sat = new AffineTransform(1f, 0f, 0f, 1f, (float) currentXOffset + xOffset - iscale *
                            sigImage.getWidth(), yImgOffset);
                    sat.scale(iscale, iscale);
                } else {
                    // A tall image is fitted to the zoomed box height and its right edge sits
                    // 3*localzoom px left of the text. At zoom 100 a 60x176 image becomes 30 px
                    // wide and starts at anchor + 57.
                    sat = new AffineTransform(1f, 0f, 0f, 1f, (float) currentXOffset + xOffset -
                            (3f * localzoom + (float) imgScaleH * localzoom * sigImage.getWidth()),
                            currentYOffset);
                    sat.scale((float) imgScaleH * localzoom, (float) imgScaleH * localzoom);
                }

                //Draw image signature as background
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
                g2d.drawImage(img, sat, null);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

                //Bounds of the image box
                if ((((ImageElement) signature)).isHidden()) {
                    imageBox = new Rectangle2D.Double(currentXOffset, currentYOffset,  sigImage.getWidth() *
                            sat.getScaleX(), sigImage.getHeight() * sat.getScaleY() + yImgOffset - currentYOffset);
                } else {
                    // At zoom 100 this is (238 + 27) * 0.75 = 198.75 wide and 88.75 high.
                    imageBox = new Rectangle2D.Double(currentXOffset, currentYOffset, (width + 27) * wScale *
                            localzoom, (hScale + BOX_HEIGHT) * localzoom);
                }
            } else {
                // At zoom 100 with every line shown this is (238 + 25) * 0.75 = 197.25 by 88,
                // starting 8 px below the anchor.
                imageBox = new Rectangle2D.Double(currentXOffset, currentYOffset + 8, (width + 25) * wScale * localzoom,
                        (height) * localzoom);
            }

            g2d.draw(imageBox);
            // bounds holds only the rectangle from the last paint. updateSignatureBounds reads it,
            // so a box that was never painted has no bounds to convert.
            box.bounds.clear();
            box.bounds.add(imageBox);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return g2d;
    }

    /**
     * Method used by the drawSignatureBox for build a suitable text into the signature box area.
     */
    protected final AttributedString buildAttributedText(String text, double wScale, double hScale, float angle,
                                                         int size) {


        AttributedString label = null;
        // The result is truncated: size 7 at zoom 100 gives 5, size 11 gives 8, and size 7 at zoom
        // 10 gives 0.
        int fontsize = (int) (size * ((wScale + hScale) / 2.0) * (zoom / 100.0));

        try {
            // Empty text makes addAttribute throw IllegalArgumentException. It is caught, and the
            // label is returned without font attributes.
            label = new AttributedString(text);
            AffineTransform at = new AffineTransform();
            at.rotate(0.0);
            label.addAttribute(TextAttribute.FONT, new Font("Helvetica", Font.PLAIN, fontsize).deriveFont(at));
            label.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_EXTRA_LIGHT);
            label.addAttribute(TextAttribute.WIDTH, TextAttribute.WIDTH_CONDENSED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Facility to calculate the conversion rate of page Width and Height beetween the GUI and real PDF file, after
     * storing the current canvas size.
     *
     * @return The array will hold the corresponding Width and Height conversion rate.
     */
    private double[] updateScaleFactors() {

        // Both factors stay 0 when the canvas has no size or the page lookup fails. Code that
        // divides by them gets infinity or NaN.
        double[] factors = new double[2];

        try {
            // Stores the size as a side effect. After this, computeScaleFactors returns the same
            // factors until the size is stored again.
            canvasWidth = this.getWidth();
            canvasHeight = this.getHeight();

            if (canvasWidth != 0 && canvasHeight != 0) {
                // Current size of pdf page
                Rectangle2D bbox = this.getPage().getBBox();
                double wpdf = bbox.getWidth();
                double hpdf = bbox.getHeight();
                // PDF units per pixel: a page 595 wide in an 800 px canvas gives about 0.744.
                factors[0] = wpdf / canvasWidth;
                factors[1] = hpdf / canvasHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return factors;
    }

    /**
     * Facility to calculate the conversion rate of page Width and Height beetween the GUI and real PDF file, using the
     * previously stored canvas size.
     *
     * @return The array will hold the corresponding Width and Height conversion rate.
     */
    private double[] computeScaleFactors() {

        // Uses the stored size, not the current one, so it still returns the factors from before a
        // resize.
        double[] ofactors = new double[2];

        try {
            if (canvasWidth != 0 && canvasHeight != 0) {

                // Current size of pdf page
                Rectangle2D bbox = this.getPage().getBBox();
                double wpdf = bbox.getWidth();
                double hpdf = bbox.getHeight();
                ofactors[0] = wpdf / canvasWidth;
                ofactors[1] = hpdf / canvasHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ofactors;
    }

    /* Change the zoom level applicable to the base signature box and logo image */
    public final void setZoom(double factor) {
        zoom = factor;
    }

    /**
     * Retrieve all the signature boxes added by the user.
     *
     * @return An linked list with all the signature boxes created.
     */
    public final LinkedList<SignatureShape> getShapes() {
        return shapes;
    }

    /**
     * Retrieve the signature model from the current box.
     *
     * @return An instance of the signature models representing the data obtained
     */
    public final ElementProperties getCurrentSignature() {
        return currentSignature;
    }

    /**
     * Retrieve all the signature boxes models defined by the user.
     *
     * @return An list of all the signature models created.
     */
    public final ArrayList<ImageElement> getSignatureModels() {

        ArrayList models = null;
        try {
            models = new ArrayList<ImageElement>();
            List list = tool.shapes;

            for (int i = 0; i < list.size(); i++) {

                SignatureShape currentBox = (SignatureShape) list.get(i);
                ElementProperties sgn = updateSignatureBounds(currentBox, ITEXT_PDF);
                models.add(sgn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return models;
    }

    /**
     * Retrieve all the signature boxes models defined by the user.
     *
     * @return An list of all the signature models created.
     */
    public final ArrayList<ImageElement> getSignatureModelsScaled(float proportion) {

        ArrayList models = null;
        try {
            models = new ArrayList<ImageElement>();
            List list = tool.shapes;

            for (int i = 0; i < list.size(); i++) {

                SignatureShape currentBox = (SignatureShape) list.get(i);
                ElementProperties sgn = updateSignatureBounds(currentBox, ITEXT_PDF);
                models.add(sgn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return models;
    }

    /**
     * Update the bounds positions of signature box, the bounds are calculated based on the current scale factor used
     * to display the signature box, it produces an updated Signature model for each shape, and over of this signature
     * the coordinates will be essential to build the PDF document signature.
     *
     * @param box Base shape filled by user.
     * @param mode Version of signature detection.
     * @return The signature model updated with the current canvas bounds.
     */
    public final ElementProperties updateSignatureBounds(SignatureShape box, String mode) {

        ElementProperties signature = null;
        try {
            // Also stores the current canvas size.
            double[] scalefactors = updateScaleFactors();

            // A null mode or an unknown one returns null. A null mode throws inside the try first.
            if (mode.equals(ITEXT_PDF)) {

                // This changes the model shared with the shape in place; no copy is made.
                signature = box.signature;

                // Proportional size of signature box based on PDF page
                double startx = box.getBounds(0).x * scalefactors[0];
                double starty = box.getBounds(0).y * scalefactors[1];
                double endx = startx + box.getBounds(0).width * scalefactors[0];
                double endy = starty + box.getBounds(0).height * scalefactors[1];
                // Inverting y coordinates, currently, the coordinates origin of
                //gui and pdf differs.

                signature.setX((float) startx);
                // pageBox must be set through setPageBounds first. Otherwise this throws after X
                // has already been written.
                signature.setY((float) (pageBox.getHeight() - endy));
                signature.setWidth((float) endx);
                signature.setHeight((float) (pageBox.getHeight() - starty));

            } else if (mode.equals(ITEXT_TO_PANEL_PAINT)) {

                signature = box.signature;
                // Zero factors give infinity or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                int xPos = (int) ((box.getBounds(0).getX()) / scalefactors[0]);
                int yPos = (int) ((pageBox.getHeight() - box.getBounds(0).getHeight()) / scalefactors[1]);
                box.setPosition(xPos, yPos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return signature;
    }

    /**
     * Add the signature model to the signatures list, based on the signature model, the signature box is recreated
     * and standardized using the current zoom settings.
     *
     * @param signature Signature model with box properties.
     */
    public final void addSignature(ElementProperties signature, String mode, boolean paint) {

        // The model becomes current even when paint is false. The selection is refreshed in both
        // cases.
        currentSignature = signature;
        if (paint) {

            SignatureShape box = new SignatureShape(signature);
            box.setPosition(signature.getX(), signature.getY());
            double startx = signature.getX();
            double starty = signature.getY();
            double width = signature.getWidth();
            double height = signature.getHeight();

            box.bounds.clear();
            // This rectangle is what updateSignatureBounds reads next. ITEXT_PDF rewrites the
            // model from it, and ITEXT_TO_PANEL_PAINT moves the box anchor.
            box.bounds.add(new Rectangle2D.Double(startx, starty, width, height));
            box.selected = true;
            box.color = shapeColor;

            //Fill the currente position based on model
            updateSignatureBounds(box, mode);
            shapes.add(box);
            updateUI();
        }
        refreshSelection(signature);
    }

    /**
     * Select the signature box for currently shown page document and paint it as active, render all remains boxes as
     * disabled.
     *
     * @param current The signature model to activate.
     */
    private void refreshSelection(ElementProperties current) {
        try {
            if (current != null) {
                // Shapes are matched by layer, so every shape with the same layer as current is
                // marked active. A null current leaves the selection unchanged.
                int selectedModelIndex = current.getLayer();

                // Set the current signature box is active and the remains as disabled
                for (int i = 0; i < shapes.size(); i++) {
                    ElementProperties cur = shapes.get(i).signature;
                    int currentIndex = cur.getLayer();

                    if (currentIndex == selectedModelIndex) {
                        shapes.get(i).selected = true;
                        shapes.get(i).color = Color.black;
                    } else {
                        shapes.get(i).selected = false;
                        shapes.get(i).color = Color.gray;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notify to the signatures that one or more of the visible components in the awt canvas are resized.
     */
    public final void componentResized(ComponentEvent e) {

        //Retrieve the scale factors before resize
        double[] ofactors = computeScaleFactors();

        //Take the new factors
        double[] factors = updateScaleFactors();

        //now translate them to original form
        for (int i = 0; i < shapes.size(); i++) {

            double startx = shapes.get(i).getPoint(0).x;
            double starty = shapes.get(i).getPoint(0).y;

            // Each anchor is converted to PDF units with the old factors and back to pixels with
            // the new ones. On a 600-unit page, a canvas going from 600 to 1200 px moves x 100 to
            // 200.
            double cpx = (startx * ofactors[0]);
            double cpy = (starty * ofactors[1]);
            shapes.get(i).points.clear();
            // Before any size is stored, the old factors are 0, so anchors go to 0. If the new
            // factors are also 0 the result is NaN.
            shapes.get(i).points.add(new Point2D.Double(cpx / factors[0], cpy / factors[1]));
        }
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();

    }

    public final void componentMoved(ComponentEvent e) {
        repaint();
    }

    public final void componentShown(ComponentEvent e) {
        this.getParent().validate();
        updateScaleFactors();
    }

    public final void componentHidden(ComponentEvent e) {
    }
}
