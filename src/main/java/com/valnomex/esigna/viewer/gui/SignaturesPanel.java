/*
 * Swing panel that shows one verified signature as a stack of rows: a blue header, an optional red
 * error, a block of signer facts and a block of validation results. A caller may first store an
 * error with setPendingError, then calls displaySignature, which keeps the SignatureInfo in a
 * field, builds the signer rows and calls buildDetailsPanel. That method turns the integer
 * statuses for integrity, validity, revocation and trust into rows, each a bundle message plus an
 * icon built by createRowPanel. Most fixed wording comes from the MessagesGUI bundle, while format
 * names come from label fields. createTextPane writes every pane it makes into the shared textPane
 * field, so code that styles textPane after a call is styling the pane just created.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.verify.SignatureInfo;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.components.CommitmentDetailDialog;
import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.cert.RevocationTable;
import com.valnomex.esigna.setup.config.ConfigProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * Panel para mostrar los detalles de una firma.
 */
public class SignaturesPanel extends JPanel
{
    /**
     * Verdana 10-point faces shared by the rows; createTextPane applies plainFont to every pane,
     * and boldFont is set afterwards on values such as the verdict, serial, date, format,
     * algorithms and hash identifier.
     */
    private final Font plainFont = new Font("verdana", Font.PLAIN, 10);
    private final Font boldFont = new Font("verdana", Font.BOLD, 10);

    /**
     * Signature being shown; set by displaySignature and read by buildDetailsPanel, which throws a
     * NullPointerException if called before any signature has been set.
     */
    private SignatureInfo signature;

    /**
     * Holds the icon label of the latest row made by createRowPanel; every new row replaces it.
     */
    @SuppressWarnings("unused")
    private JLabel iconLabel = null;

    /**
     * Error text waiting to be drawn above the next signature; an empty string means none, and
     * displaySignature empties it once drawn so it appears only once.
     */
    private String pendingError = "";
    /**
     * Bundle for the translated captions; a missing key makes getString throw, and inside
     * displaySignature that ends in the red error row.
     */
    private ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
    /**
     * Refreshed from ConfigProperties.isVerifyCrl() on each buildDetailsPanel call; it decides
     * whether a revocation row is added at all.
     */
    private boolean hasCrl = false;
    /**
     * Revocation method name handed to buildRevocationPanel; taken from signature.getPolicy(),
     * with null replaced by CRL so the equals comparisons there never run on null.
     */
    private String revocationSource = "CRL";

    // Constants for messages
    private String pkcs7Label = "CMS/PKCS#7"; // No se traduce
    /**
     * Fixed display names for formats, returned by resolveFormatName instead of bundle entries.
     */
    private String cadesLabel = "CAdES"; // No se traduce
    private String xadesLabel = "XAdES"; // No se traduce
    private String xmldsigLabel = "XMLDSig"; // No se traduce
    private String padesLabel = "PAdES"; // No se traduce
    /**
     * Sub-format suffixes returned by resolveSubFormatName and shown after a dash, for example
     * CAdES-T when the location reads ES-T.
     */
    private String besLabel = "BES";
    private String epesLabel = "EPES";
    private String tLabel = "T";
    private String cLabel = "C";
    private String xlLabel = "XL";
    private String aLabel = "A";
    private String basicLabel = "BASIC";
    private String ltvLabel = "LTV";

    // Logger
    private static final EsignaLogger LOG = EsignaLogger.getLogger(SignaturesPanel.class.getName());
    /**
     * Most recent pane built by createTextPane, which overwrites this field on every call; code
     * that keeps setting fonts or colours on textPane after a create call is changing that new
     * pane, not an earlier one.
     */
    private JTextPane textPane;

    /**
     * Constructor por defecto.
     */
    public SignaturesPanel()
    {
        // Stacks children vertically, so each row and panel appended later sits below the header.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(UIManager.getDefaults().getColor(
            "Button.disabledShadow"));
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        // Header with the firmas text, at most 24 pixels high.
        textPane = createTextPane(messages.getString("firmas"), 24);

        textPane.setBackground(new Color(41, 69, 133));
        textPane.setFont(new Font("Arial", Font.BOLD, 14));
        // The pane is disabled by createTextPane, so its text is drawn in the disabled colour set
        // next; both colours are white, giving white text on dark blue.
        textPane.setForeground(Color.white);
        textPane.setDisabledTextColor(Color.white);
        textPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // White replaces the UIManager colour set above and is what shows behind and between the
        // appended panels.
        setBackground(new Color(255, 255, 255));
        add(textPane);
        // A 4-pixel gap between the header and whatever displaySignature appends.
        add(Box.createRigidArea(new Dimension(0, 4)));
    }

    /**
     * Establezca un error que se pintará antes de los detalles de la firma.
     * 
     * @param error
     *            El error a pintar.
     */
    public final void setPendingError(String error)
    {
        // A null error is stored as empty, which displaySignature reads as no error, so its equals
        // check on the field never meets null.
        if (error != null)
            pendingError = error;
        else
            pendingError = "";
    }

    /**
     * Construye un Panel con la información de las validación de la firma.
     * 
     * @return Panel de la validación de la firma.
     */
    public final JPanel buildDetailsPanel()
    {
        // Builds the validation block: a caption, the overall verdict in bold, then one row each
        // for integrity, validity, revocation when enabled, and trust, all read from the stored
        // signature. It needs displaySignature to have set the signature first. Example: a
        // signature whose width is 1 gets the valida text, followed by rows built from its Y,
        // page, height and X values.
        String string = "";
        JPanel panelDetalles = null;

        try
        {
            panelDetalles = new JPanel();
            panelDetalles.setLayout(new BoxLayout(panelDetalles, BoxLayout.Y_AXIS));

            textPane = createTextPane(messages.getString("detallesFirma"), 16);

            // add to panel
            panelDetalles.add(textPane);

            // The status from findStatus is computed once and passed to both the validity and the
            // revocation rows as their second argument.
            RevocationTable Ever = signature.getSignaturePolicy();
            int nRevocado = Ever.findStatus();

            // Maps the overall status: 1 gives the valida text, 0 the invalida text, and any other
            // value, such as 2 or -1, the parcialValida text.
            switch (signature.getSignatureWidth())
            {
                case 1:
                    string += messages.getString("valida");
                    break;
                case 0:
                    string += messages.getString("invalida");
                    break;
                default:
                    string += messages.getString("parcialValida");
            }

            // createTextPane sets plainFont, so the bold font has to be applied after the call.
            textPane = createTextPane(string, 20);
            textPane.setFont(boldFont);
            // add to panel
            panelDetalles.add(textPane);

            // Rows are added in a fixed order: integrity, validity, revocation when enabled, then
            // trust.
            panelDetalles.add(buildIntegrityPanel(signature.getSignatureY(), 25));
            // The height passed here is 40; buildValidityPanel may replace it with 35 or 50
            // depending on the case it picks.
            panelDetalles.add(buildValidityPanel(
                signature.getSignaturePage(), nRevocado,
                signature.getSignatureLevel(), 40));

            // Read again on every call, so a configuration change takes effect the next time a
            // signature is drawn.
            hasCrl = ConfigProperties.isVerifyCrl();
            if (hasCrl)
            {
                // The name obtained here is compared in buildRevocationPanel against CRL, OCSP,
                // OCSP_CHAIN, LDAP and REVOCATION_LIST; any other name gets the CRL wording.
                revocationSource = signature.getPolicy();
                if (revocationSource == null)
                    revocationSource = "CRL";
                panelDetalles.add(buildRevocationPanel(
                    signature.getSignatureHeight(), nRevocado,
                    signature.getSignatureLevel(), revocationSource, 40));
            }
            panelDetalles.add(buildTrustPanel(
                signature.getSignatureX(), 30));

        }
        catch (Exception e)
        {
            throw e;
        }
        return panelDetalles;
    }

    /**
     * Chooses text and icon from the integrity status: 1 gives integridad.ok with correcto.gif, 0
     * gives integridad.err with error.gif, and anything else the intefridad.doc text with
     * interrogante.gif. The row height is fixed at 25.
     */
    private JPanel buildIntegrityPanel(int nIntegridad, int nRevocado)
    {
        String text = "";
        JPanel panelIntegridad = null;
        ImageIcon icon = null;

        try
        {
            if (nIntegridad == 1)
            {
                text += messages.getString("integridad.ok");
                icon = new ImageIcon(
                    getClass().getResource("/imagenes/correcto.gif"));

            }
            else if (nIntegridad == 0)
            {
                text += messages.getString("integridad.err");
                icon = new ImageIcon(
                    getClass().getResource("/imagenes/error.gif"));

            }
            else
            {
                text += messages.getString("intefridad.doc");
                icon = new ImageIcon(
                    getClass().getResource("/imagenes/interrogante.gif"));
            }
            panelIntegridad = createRowPanel(icon, text, 25);
        }
        catch (Exception e)
        {
            throw e;
        }

        return panelIntegridad;
    }

    /**
     * Picks the validity row. nTipoFirma and nRevocado matter only when nValidez is 1; 0 gives
     * validez.err with the error icon, and any other value gives validez.no with the question
     * icon.
     */
    private JPanel buildValidityPanel(int nValidez, int nTipoFirma, int nRevocado, int maximumSize)
    {
        String text = "";
        int iMaximumSize = maximumSize;
        JPanel panelValidez = null;
        ImageIcon icon = null;

        try
        {
            if (nValidez == 1)
            {
                // For nTipoFirma 35, 17, 20 or 38, nRevocado picks the message: 2 partial validity
                // at signing time, 1 valid with timestamp, 3 expired now with the timestamp
                // unverified. Each of these enlarges the row to 35 or 50 to fit the longer text,
                // and any other nRevocado with one of these types falls through to the branches
                // below.
                if ((nTipoFirma == 35 ||
                    nTipoFirma == 17 ||
                    nTipoFirma == 20 || nTipoFirma == 38)
                    && (nRevocado == 2))
                {
                    iMaximumSize = 35;
                    text += messages.getString("validez.parcial.fechafirma");
                    icon = new ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                }
                else if ((nTipoFirma == 35 ||
                    nTipoFirma == 17 ||
                    nTipoFirma == 20 || nTipoFirma == 38)
                    && nRevocado == 1)
                {
                    iMaximumSize = 35;
                    text += messages.getString("validez.ok.timestamp");
                    icon = new ImageIcon(getClass().getResource("/imagenes/correcto.gif"));
                }
                else if ((nTipoFirma == 35 ||
                    nTipoFirma == 17 ||
                    nTipoFirma == 20 || nTipoFirma == 38)
                    && nRevocado == 3)
                {
                    iMaximumSize = 50;
                    text += messages.getString("validez.expiredactual.ok.unverified.timestamp");
                    icon = new ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                }
                else
                {
                    // Le añadimos el aviso de timestamp pendiente
                    if (nTipoFirma == 0 && nRevocado == 3)
                    {
                        // Height 50 leaves room for the extra timestamp warning in this message.
                        iMaximumSize = 50;
                        text += messages.getString("validez.ok.unverified.timestamp");
                        icon = new ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                    }
                    else
                    {
                        // Every remaining case shows plain validez.ok with the correct icon and
                        // keeps the caller's height; for example nTipoFirma 20 with nRevocado 4
                        // ends here at 40 pixels.
                        text += messages.getString("validez.ok");
                        icon = new ImageIcon(
                            getClass().getResource("/imagenes/correcto.gif"));
                    }
                }
            }
            else if (nValidez == 0)
            {
                text += messages.getString("validez.err");
                icon = new ImageIcon(getClass().getResource("/imagenes/error.gif"));
            }
            else
            {
                text += messages.getString("validez.no");
                icon = new ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
            }
            // iMaximumSize is the caller's value unless a branch above replaced it.
            panelValidez = createRowPanel(icon, text, iMaximumSize);
        }
        catch (Exception e)
        {
            throw e;
        }

        return panelValidez;
    }

    /**
     * Picks the revocation row. nRevocado 1 shows revocacion.err with the error icon, 0 chooses
     * among the success variants below, and any other value shows revocacion.no with the question
     * icon. metodoRevocacion has to be non-null because it is compared with equals;
     * buildDetailsPanel replaces null with CRL before calling.
     */
    private JPanel buildRevocationPanel(
        int nRevocado,
        int nTipoFirma,
        int nValidez,
        String metodoRevocacion,
        int maximumSize)
    {
        String text = "";
        int iMaximumSize = maximumSize;
        JPanel panelRevocacion = null;
        ImageIcon icon = null;

        try
        {
            if (nRevocado == 1)
            {
                LOG.debug("Ever.getRevocado() == 1");
                text = messages.getString("revocacion.err");
                icon = new ImageIcon(getClass().getResource("/imagenes/error.gif"));
            }
            else if (nRevocado == 0)
            {
                // For nTipoFirma 5, 12, 20 or 38, nValidez 2, 1 and 3 choose the partial, the
                // timestamp-valid, and the timestamp-valid plus unverified.timestamp wording. In
                // each of these, the method name picks the message family, OCSP and OCSP_CHAIN
                // share the OCSP text, and an unrecognised name falls back to the CRL text.
                if ((nTipoFirma == 5 ||
                    nTipoFirma == 12 ||
                    nTipoFirma == 20 || nTipoFirma == 38)
                    && (nValidez == 2))
                {
                    iMaximumSize = 40;
                    // Example: metodoRevocacion LDAP here gives revocacion.ldap.parcial.fechafirma
                    // in a 40-pixel row with the question icon.
                    if (metodoRevocacion.equals("CRL"))
                    {
                        text += messages.getString("revocacion.crl.parcial.fechafirma");
                    }
                    else if (metodoRevocacion.equals("OCSP"))
                    {
                        text += messages.getString("revocacion.ocsp.parcial.fechafirma");
                    }
                    else if (metodoRevocacion.equals("OCSP_CHAIN"))
                    {
                        text += messages.getString("revocacion.ocsp.parcial.fechafirma");
                    }
                    else if (metodoRevocacion.equals("LDAP"))
                    {
                        text += messages.getString("revocacion.ldap.parcial.fechafirma");
                    }
                    else if (metodoRevocacion.equals("REVOCATION_LIST"))
                    {
                        text += messages.getString("revocacion.revvalues.parcial.fechafirma");
                    }
                    else
                    {
                        text += messages.getString("revocacion.crl.parcial.fechafirma");
                    }
                    icon = new ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                }
                else if ((nTipoFirma == 5 ||
                    nTipoFirma == 12 ||
                    nTipoFirma == 20 || nTipoFirma == 38)
                    && nValidez == 1)
                {
                    iMaximumSize = 40;
                    if (metodoRevocacion.equals("CRL"))
                    {
                        text += messages.getString("revocacion.crl.ok.timestamp");
                    }
                    else if (metodoRevocacion.equals("OCSP"))
                    {
                        text += messages.getString("revocacion.ocsp.ok.timestamp");
                    }
                    else if (metodoRevocacion.equals("OCSP_CHAIN"))
                    {
                        text += messages.getString("revocacion.ocsp.ok.timestamp");
                    }
                    else if (metodoRevocacion.equals("LDAP"))
                    {
                        text += messages.getString("revocacion.ldap.ok.timestamp");
                    }
                    else if (metodoRevocacion.equals("REVOCATION_LIST"))
                    {
                        text += messages.getString("revocacion.revvalues.ok.timestamp");
                    }
                    else
                    {
                        text += messages.getString("revocacion.crl.ok.timestamp");
                    }
                    icon = new ImageIcon(getClass().getResource("/imagenes/correcto.gif"));
                }
                else if ((nTipoFirma == 5 ||
                    nTipoFirma == 12 ||
                    nTipoFirma == 20 || nTipoFirma == 38)
                    && nValidez == 3)
                {
                    // Height grows to 70 because the unverified.timestamp text is appended after
                    // the method's message.
                    iMaximumSize = 70;
                    if (metodoRevocacion.equals("CRL"))
                    {
                        text += messages.getString("revocacion.crl.ok.timestamp");
                    }
                    else if (metodoRevocacion.equals("OCSP"))
                    {
                        text += messages.getString("revocacion.ocsp.ok.timestamp");
                    }
                    else if (metodoRevocacion.equals("OCSP_CHAIN"))
                    {
                        text += messages.getString("revocacion.ocsp.ok.timestamp");
                    }
                    else if (metodoRevocacion.equals("LDAP"))
                    {
                        text += messages.getString("revocacion.ldap.ok.timestamp");
                    }
                    else if (metodoRevocacion.equals("REVOCATION_LIST"))
                    {
                        text += messages.getString("revocacion.revvalues.ok.timestamp");
                    }
                    else
                    {
                        text += messages.getString("revocacion.crl.ok.timestamp");
                    }
                    text += messages.getString("unverified.timestamp");
                    icon = new ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                }
                else
                {
                    // Le añadimos el aviso de timestamp pendiente
                    if (nTipoFirma == 0 && nValidez == 3)
                    {
                        // Types outside the set above still get the unverified-timestamp warning
                        // when nTipoFirma is 0 and nValidez is 3, built on the plain success
                        // messages rather than the timestamp ones.
                        iMaximumSize = 70;
                        if (metodoRevocacion.equals("CRL"))
                        {
                            text += messages.getString("revocacion.ok");
                        }
                        else if (metodoRevocacion.equals("OCSP"))
                        {
                            text += messages.getString("revocacion.ocsp.ok");
                        }
                        else if (metodoRevocacion.equals("OCSP_CHAIN"))
                        {
                            text += messages.getString("revocacion.ocsp.ok");
                        }
                        else if (metodoRevocacion.equals("LDAP"))
                        {
                            text += messages.getString("revocacion.ldap.ok");
                        }
                        else if (metodoRevocacion.equals("REVOCATION_LIST"))
                        {
                            text += messages.getString("revocacion.revvalues.ok");
                        }
                        else
                        {
                            text += messages.getString("revocacion.ok");
                        }
                        text += messages.getString("unverified.timestamp");
                        icon = new ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                    }
                    else
                    {
                        // Plain success with the correct icon; only the REVOCATION_LIST case sets
                        // the height to 40, the others keep the caller's value.
                        if (metodoRevocacion.equals("CRL"))
                        {
                            text += messages.getString("revocacion.ok");
                        }
                        else if (metodoRevocacion.equals("OCSP"))
                        {
                            text += messages.getString("revocacion.ocsp.ok");
                        }
                        else if (metodoRevocacion.equals("OCSP_CHAIN"))
                        {
                            text += messages.getString("revocacion.ocsp.ok");
                        }
                        else if (metodoRevocacion.equals("LDAP"))
                        {
                            text += messages.getString("revocacion.ldap.ok");
                        }
                        else if (metodoRevocacion.equals("REVOCATION_LIST"))
                        {
                            iMaximumSize = 40;
                            text += messages.getString("revocacion.revvalues.ok");
                        }
                        else
                        {
                            text += messages.getString("revocacion.ok");
                        }
                        icon = new ImageIcon(getClass().getResource("/imagenes/correcto.gif"));
                    }
                }
            }
            else
            {
                // Any status other than 0 or 1 means revocation could not be determined.
                text += messages.getString("revocacion.no");
                icon = new ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
            }
            panelRevocacion = createRowPanel(icon, text, iMaximumSize);
        }
        catch (Exception e)
        {
            throw e;
        }

        return panelRevocacion;
    }

    /**
     * Maps trust status 1, 0 and any other value to the ok, err and no messages with the correct,
     * error and question icons, logging the case at debug level; the row height is fixed at 30.
     */
    private JPanel buildTrustPanel(int nTrusted, int maximumSize)
    {
        String text = "";
        JPanel panelConfianza = null;
        ImageIcon icon = null;

        try
        {
            if (nTrusted == 1)
            {
                LOG.debug("Ever.getConfianza() == 1");
                text += messages.getString("confianza.ok");
                icon = new ImageIcon(
                    getClass().getResource("/imagenes/correcto.gif"));
            }
            else if (nTrusted == 0)
            {
                LOG.debug("Ever.getConfianza() == 0");
                text += messages.getString("confianza.err");
                icon = new ImageIcon(
                    getClass().getResource("/imagenes/error.gif"));
            }
            else
            {
                LOG.debug("Ever.getConfianza() == 2No confiamos");
                text += messages.getString("confianza.no");
                icon = new ImageIcon(
                    getClass().getResource("/imagenes/interrogante.gif"));
            }
            panelConfianza = createRowPanel(icon, text, 30);
        }
        catch (Exception e)
        {
            throw e;
        }
        return panelConfianza;
    }

    /**
     * Drops the references to the signature and the last text pane, then calls the superclass
     * finalizer; any Throwable along the way is printed to standard error instead of escaping.
     */
    @Override
    public void finalize()
    {
        try
        {
            if (signature != null)
            {
                signature = null;
            }
            textPane = null;
            super.finalize();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Makes a text row that cannot be edited: disabled, with black disabled text so it stays
     * readable, at most 1024 wide and maximumSize high so the vertical BoxLayout does not stretch
     * it. The pane is stored in the textPane field as well as returned.
     */
    private JTextPane createTextPane(String pText, int maximumSize)
    {
        textPane = new JTextPane();
        textPane.setMargin(new Insets(0, 2, 0, 0));
        textPane.setFont(plainFont);
        textPane.setText(pText);
        textPane.setMaximumSize(new Dimension(1024, maximumSize));
        // Because the pane is disabled, only setDisabledTextColor changes the colour seen; the
        // error rows turn red this way.
        textPane.setEnabled(false);
        textPane.setDisabledTextColor(Color.BLACK);
        textPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        textPane.setBackground(new Color(235, 235, 235));
        return textPane;
    }

    /**
     * Builds one status row: an icon label followed by a text pane, laid out left to right with
     * 4-pixel gaps and no vertical gap, in the same light grey as the other rows. The full text is
     * also the tooltip of both the row and the pane, so text cut off by the height limit can still
     * be read on hover.
     */
    private JPanel createRowPanel(@SuppressWarnings("hiding") Icon icon, String pText, int maximumSize)
    {
        JPanel panelTemp1;
        JPanel asRowPanel;
        @SuppressWarnings("hiding")
        JTextPane textPane, asTextPane;

        // panel
        panelTemp1 = new JPanel();
        // Registering with the shared ToolTipManager lets the row show the tooltip set on the next
        // line.
        ToolTipManager.sharedInstance()
            .registerComponent(panelTemp1);
        panelTemp1.setToolTipText(pText);
        panelTemp1.setAlignmentX(Component.LEFT_ALIGNMENT);
        panelTemp1.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
        panelTemp1.setMaximumSize(new Dimension(1024, maximumSize));

        asRowPanel = panelTemp1;

        // The local textPane hides the field, but createTextPane still writes the new pane into
        // the field as well.
        textPane = createTextPane(pText, maximumSize);
        textPane.setToolTipText(pText);

        asTextPane = textPane;

        iconLabel = new JLabel();
        iconLabel.setIcon(icon);
        // FlowLayout sizes the label from this preferred size, so every icon gets the same 20 by
        // 26 slot.
        iconLabel.setPreferredSize(new Dimension(20, 26));

        asRowPanel.setBackground(new Color(235, 235, 235));
        asTextPane.setBackground(new Color(235, 235, 235));
        iconLabel.setBackground(new Color(235, 235, 235));

        asRowPanel.add(iconLabel);
        asRowPanel.add(asTextPane);

        return asRowPanel;
    }

    /**
     * Pinta la información de una firma.
     * 
     * @param pSignature
     *            El objeto con la información de la firma para pintarla.
     */
    public final void displaySignature(SignatureInfo pSignature)
    {

        // Draws one signature: an optional red error, the signer block, and the validation block
        // from buildDetailsPanel, appended in that order below what the panel already holds.
        // Nothing is removed first, so each call adds another set. The three parts are added only
        // after all are built, so a failure part way adds none of them.
        JPanel asDataPanel = null;
        @SuppressWarnings({ "hiding" })
        JPanel signatureDetailsPanel = null;

        JPanel asRowPanel;
        JLabel commitmentLink;

        // Recoger información de la firma.
        this.signature = pSignature;

        try
        {

            // The pending error appears only when non-empty, wrapped at 46 characters in a
            // 55-pixel pane, and it is cleared so the next signature does not repeat it.
            if (!pendingError.equals(""))
            {
                String errorText = "";
                int maximumSize = 0;

                // Se indica el error
                asDataPanel = new JPanel();
                asDataPanel.setLayout(new BoxLayout(asDataPanel, BoxLayout.Y_AXIS));
                asDataPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                asDataPanel.setBackground(Color.white);

                errorText = pendingError;
                errorText = TextUtils.wrapLines(errorText, 46);

                maximumSize = 55;
                textPane = createTextPane(errorText, maximumSize);
                textPane.setDisabledTextColor(Color.red); // Se colorea
                // Se limpia el error
                pendingError = "";

                asDataPanel.add(textPane);
            }

            // Recogemos datos para mostrar
            // Datos firmante
            JPanel asDataSignerPanel = new JPanel();
            String asSignerString = "";
            // Base height of the signer text; each extra line for email, unit, role or post adds
            // 15, and each wrapped name line beyond the first adds 12.
            int asMaximumSize = 22;
            asDataSignerPanel.setLayout(new BoxLayout(asDataSignerPanel, BoxLayout.Y_AXIS));
            asDataSignerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            asDataSignerPanel.setBackground(new Color(235, 235, 235));

            // The bullet and its two spaces take three characters, matching the three-space indent
            // given to wrapped name lines.
            char bullet = 183;

            // Nombre e identificador
            asSignerString = " " + bullet + " ";
            // The name is wrapped at 55 characters with continuation lines indented under the
            // first. The count of lines split on \r\n is taken before any other line is appended,
            // so it reflects the name only.
            asSignerString += TextUtils.wrapLines(signature.getUserName(), 55)
                .replace("\r\n", "\r\n   ");
            int a = asSignerString.split("\r\n").length;
            if ((signature.getSignerEmail() != null) && (!signature.getSignerEmail().equals("")))
            {
                // Extra lines are joined with \n rather than \r\n, so they are not in the name's
                // line count; their height comes from the fixed 15 per line instead.
                asSignerString += "\n . " + signature.getSignerEmail();
                asMaximumSize += 15;
            }
            // Unidad organizativa
            if ((signature.getUserOrganization() != null) &&
                (!signature.getUserOrganization().equals("")))
            {
                asSignerString += "\n . "
                    + messages.getString("Unidad") + ": "
                    + signature.getUserOrganization();
                asMaximumSize += 15;
            }
            // Roles del firmante
            if (signature.getKeyUsages() == null)
            {
                // Cargo
                if ((signature.getUserDepartment() != null) &&
                    (signature.getUserDepartment().length() > 0))
                {
                    // The post line is used only when the key usages are null; an empty usage
                    // array shows neither a post nor a role line.
                    asSignerString += "\n . "
                        + messages.getString("Cargo") + ": "
                        + signature.getUserDepartment();
                    asMaximumSize += 15;
                }
            }
            else
            {
                if (signature.getKeyUsages().length > 0)
                {
                    asSignerString += "\n . "
                        + messages.getString("RolFirmante") + ": ";
                    // Usages are joined with a slash between items and none after the last; usages
                    // A and B produce RolFirmante: A / B.
                    for (int i = 0; i < signature.getKeyUsages().length; i++)
                    {
                        if (i == signature.getKeyUsages().length - 1)
                        {
                            asSignerString += signature.getKeyUsages()[i];
                        }
                        else
                        {
                            asSignerString += signature.getKeyUsages()[i] + " / ";
                        }
                    }
                    asMaximumSize += 15;
                }
            }

            // Example: a name that wraps onto two lines, plus an email and a unit, gives 22 + 15 +
            // 15 + (2 - 1) * 12 = 64 pixels.
            textPane = createTextPane(asSignerString, asMaximumSize + (a - 1) * 12);
            textPane.setFont(new Font("Verdana", Font.PLAIN, 12));
            textPane.setDisabledTextColor(new Color(41, 69, 133));
            textPane.setBackground(new Color(200, 220, 245));

            asDataSignerPanel.add(textPane);

            // Information
            textPane = createTextPane(messages.getString("emitido"), 14);

            // Se inserta en panel
            asDataSignerPanel.add(textPane);

            // Serial shown in bold, with an information icon inserted into the same pane. The
            // icon's click listener receives the certificate issuer as an RFC 1779 distinguished
            // name; a null certificate throws here and ends in the error row.
            textPane = createTextPane(
                "   " + signature.getUserSerial(), 18);
            textPane.setFont(boldFont);

            // Add information icon
            JLabel asInformationLabel = new JLabel(
                new ImageIcon(getClass().getResource("/imagenes/info16.gif")));
            asInformationLabel.setToolTipText(messages.getString("CASignedDetailsPanel"));
            // Add click event dialog to the label
            asInformationLabel.addMouseListener(new CaCertificateClickListener(signature
                    .getCertificate()
                    .getIssuerX500Principal()
                    .getName("RFC1779")));
            textPane.insertComponent(asInformationLabel);
            asDataSignerPanel.add(textPane);

            // Aquí añadirmos el aviso al mostrar el certificado de firma
            JLabel infoSignerCertificate = new JLabel();
            infoSignerCertificate.setFont(this.plainFont);
            infoSignerCertificate.setText(" " + messages.getString("cerInfoCab"));

            // Show signer certificate
            JPanel asCommitmentRowPanel2;

            // Two-row grid: the certificate caption above a link-styled label whose listener
            // receives the whole signature.
            asCommitmentRowPanel2 = new JPanel(new GridLayout(2, 1));
            asCommitmentRowPanel2.setMaximumSize(new Dimension(1024, 50));
            asCommitmentRowPanel2.setAlignmentX(Component.LEFT_ALIGNMENT);
            asCommitmentRowPanel2.setBackground(new Color(235, 235, 235));

            commitmentLink = new JLabel();
            commitmentLink.setFont(plainFont);
            commitmentLink.setPreferredSize(new Dimension(5, 30));
            commitmentLink.setText("    " + messages.getString("cerInfo"));
            commitmentLink.addMouseListener(new PanelDialogListener(signature, null));
            commitmentLink.setIcon(new ImageIcon(getClass().getResource("/imagenes/cer.gif")));

            // Add link emulator
            ImageUtil.styleAsLink(commitmentLink);

            asCommitmentRowPanel2.add(infoSignerCertificate);
            asCommitmentRowPanel2.add(commitmentLink);

            asDataSignerPanel.add(asCommitmentRowPanel2);

            Date signingDate = signature.getSigningDate();
            String fecha = "";
            String utcString = "";
            if (signingDate != null)
            {
                // One formatter prints the same instant twice, first in UTC for the tooltip, then
                // in the default zone for the visible text, so the zone has to be set before each
                // format call. A null date leaves both strings empty and skips the date rows.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy H:mm:ss z");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                utcString = sdf.format(signingDate);
                sdf.setTimeZone(TimeZone.getDefault());
                fecha = sdf.format(signingDate);
            }
            if (!fecha.equals(""))
            {
                textPane = createTextPane(messages.getString("fechaHora"), 14);
                asDataSignerPanel.add(textPane);

                textPane = createTextPane("   " + fecha, 14);
                textPane.setToolTipText(utcString);
                textPane.setFont(boldFont);
                // A 6-pixel bottom margin separates this value from the next caption.
                textPane.setMargin(new Insets(0, 0, 6, 0));
                asDataSignerPanel.add(textPane);
            }

            // The format rows appear only for a non-empty format. The verified flag goes to
            // resolveFormatName as its document-timestamp argument, and the timestamped flag goes
            // as its LTV argument.
            if ((signature.getSignatureFormat() != null) && !signature.getSignatureFormat().equals(""))
            {
                if (signature.isTimestamped())
                {
                    textPane = createTextPane(
                        messages.getString("signeddetailspanel.format"), 14);
                    // Se inserta en panel
                    asDataSignerPanel.add(textPane);
                    String formattedSignatureFormat = "";
                    if (signature.isVerified())
                    {
                        formattedSignatureFormat = "   "
                            + resolveFormatName(signature.getSignatureFormat(), signature.isVerified(),
                                signature.isTimestamped());
                    }
                    else
                    {
                        // Without verification, a sub-format from getLocation follows a dash:
                        // format CMS, not verified, timestamped, with location ES-T, gives three
                        // spaces then CAdES-T. A null or empty location yields an empty
                        // sub-format, leaving the dash at the end.
                        formattedSignatureFormat = "   "
                            + resolveFormatName(signature.getSignatureFormat(), signature.isVerified(),
                                signature.isTimestamped())
                            + "-" + resolveSubFormatName(signature.getLocation());
                    }

                    textPane = createTextPane(formattedSignatureFormat, 14);
                    textPane.setToolTipText(formattedSignatureFormat);
                    textPane.setFont(boldFont);
                    textPane.setMargin(new Insets(0, 0, 6, 0));
                    asDataSignerPanel.add(textPane);
                }
                else
                {
                    textPane = createTextPane(
                        messages.getString("signeddetailspanel.format"), 14);
                    // Se inserta en panel
                    asDataSignerPanel.add(textPane);
                    String formattedSignatureFormat = "   "
                        + resolveFormatName(signature.getSignatureFormat(), signature.isVerified(),
                            signature.isTimestamped());

                    textPane = createTextPane(formattedSignatureFormat, 14);
                    textPane.setToolTipText(formattedSignatureFormat);
                    textPane.setFont(boldFont);
                    textPane.setMargin(new Insets(0, 0, 6, 0));
                    asDataSignerPanel.add(textPane);
                }
            }

            // Pinta commitments
            if ((signature.getProperties() != null) && (!signature.getProperties().isEmpty()))
            {
                // Each key of the properties map becomes one 24-pixel link row, in the key set's
                // iteration order. Its tooltip comes from
                // CommitmentDetailDialog.describeCommitment, and its listener gets the key and its
                // descriptions as an array.
                String type = "";
                ArrayList<String> descriptions;

                textPane = createTextPane(messages.getString("signeddetailspanel.commitment"), 14);
                asDataSignerPanel.add(textPane);

                Set<String> tagSet = signature.getProperties().keySet();
                Iterator<String> tagIterator = tagSet.iterator();

                while (tagIterator.hasNext())
                {
                    type = tagIterator.next();

                    // Each value is cast to ArrayList<String>; a value of another class makes the
                    // cast throw, and the outer catch turns that into the red error row.
                    descriptions = (ArrayList<String>) signature.getProperties().get(type);

                    asRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
                    asRowPanel.setMaximumSize(new Dimension(1024, 24));
                    asRowPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    asRowPanel.setBackground(new Color(235, 235, 235));

                    commitmentLink = new JLabel();
                    commitmentLink.setFont(plainFont);
                    commitmentLink.setText(" " + type);
                    commitmentLink.addMouseListener(new CommitmentDetailListener(null, type,
                        descriptions.toArray(new String[0])));
                    commitmentLink.setToolTipText(CommitmentDetailDialog
                            .describeCommitment(type));

                    // Add link emulator
                    ImageUtil.styleAsLink(commitmentLink);

                    asRowPanel.add(commitmentLink);

                    asDataSignerPanel.add(asRowPanel);
                }
            }

            // Pinta el lugar de producción de la firma
            if ((signature.getSignatureAlgorithm() != null) ||
                (signature.getEncryptionAlgorithm() != null) ||
                (signature.getHashAlgorithm() != null) ||
                (signature.getContentType() != null))
            {
                // Builds one line from whichever algorithm values are present: with all four,
                // signature S, hash H, encryption E and content type C give three spaces then S -
                // H - ( E ), C.
                String type = "";

                textPane = createTextPane(
                    messages.getString("signeddetailspanel4.signatureproductionplace.title"), 14);
                asDataSignerPanel.add(textPane);

                type += "   ";

                if (signature.getSignatureAlgorithm() != null)
                {
                    type += signature.getSignatureAlgorithm();
                }

                if (signature.getHashAlgorithm() != null)
                {
                    type += " - " + signature.getHashAlgorithm() + " - ";
                }

                if (signature.getEncryptionAlgorithm() != null)
                {
                    type += "( " + signature.getEncryptionAlgorithm() + " )";
                }

                if (signature.getContentType() != null)
                {
                    // The comma is left out when only the leading spaces have been written, so a
                    // content type alone gives three spaces then C.
                    if (type.trim().isEmpty())
                    {
                        type += signature.getContentType();
                    }
                    else
                    {
                        type += ", " + signature.getContentType();
                    }
                }

                textPane = createTextPane(type, 14);
                textPane.setToolTipText(messages.getString(
                    "signeddetailspanel4.signatureproductionplace.tooltip"));
                textPane.setFont(boldFont);
                textPane.setMargin(new Insets(0, 0, 6, 0));
                asDataSignerPanel.add(textPane);
            }

            // A non-null signature byte array adds the hastsp caption and a tspverify link whose
            // listener gets the signature passed in.
            if (signature.getSignatureBytes() != null)
            {
                String messageEmitido = "";

                messageEmitido += messages.getString("hastsp");

                textPane = createTextPane(messageEmitido, 14);
                asDataSignerPanel.add(textPane);

                asRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
                asRowPanel.setMaximumSize(new Dimension(1024, 24));
                asRowPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                asRowPanel.setBackground(new Color(235, 235, 235));

                commitmentLink = new JLabel();
                commitmentLink.setFont(plainFont);
                commitmentLink.setText(" " + messages.getString("tspverify"));
                commitmentLink.addMouseListener(new SignatureDetailClickListener(pSignature));
                ImageUtil.styleAsLink(commitmentLink);

                asRowPanel.add(commitmentLink);

                asDataSignerPanel.add(asRowPanel);
            }
            if (signature.getTimestampToken() != null)
            {
                String messageEmitido = "";

                messageEmitido += messages
                    .getString("signeddetailspanel4.handwrittenimagesignature");

                textPane = createTextPane(messageEmitido, 50);
                asDataSignerPanel.add(textPane);

                asRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
                asRowPanel.setMaximumSize(new Dimension(1024, 24));
                asRowPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                asRowPanel.setBackground(new Color(235, 235, 235));

                commitmentLink = new JLabel();
                commitmentLink.setFont(plainFont);
                commitmentLink.setToolTipText(messages
                    .getString("signeddetailspanel4.handwrittenimagesignature.tooltip"));

                // The timestamp token is decoded by BinaryUtil and then read as an image. The
                // listener keeps the full image while the label shows a version resized to 128 by
                // 128. An exception from either step reaches the outer catch.
                BufferedImage originalImg = ImageUtil.decodeImage(
                    BinaryUtil.decode(signature.getTimestampToken()), false, null, null);
                commitmentLink.addMouseListener(new SignatureImageClickListener(null, originalImg));
                BufferedImage scaledImage = ImageUtil.resizeImage(originalImg, 128, 128, true);
                ImageUtil.styleAsImageLabel(commitmentLink, scaledImage);

                asRowPanel.add(commitmentLink);

                asDataSignerPanel.add(asRowPanel);
            }

            String tsId = "";
            // The identifier is the SHA-1 digest of the bytes decoded from getCommonName,
            // re-encoded by BinaryUtil. On failure the stack trace is printed and an empty
            // identifier is shown, while the rest of the panel still builds.
            String hashAlgorithm = "SHA-1";

            textPane = createTextPane(messages.getString("lbhashid"), 14);
            asDataSignerPanel.add(textPane);

            try
            {
                tsId = BinaryUtil.encode(
                    CryptoUtils.computeDigest(
                        BinaryUtil.decode(signature.getCommonName()), hashAlgorithm));
                // Only a single trailing \r\n is removed, so the wrapping below does not start
                // from a stray line break.
                if (tsId.endsWith("\r\n"))
                    tsId = tsId.substring(0, tsId.length() - 2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Wrapped every 30 characters, with continuation lines indented under the first.
            String wrappedId = TextUtils.wrapWords(tsId, 30, "\r\n");
            // reduce height
            wrappedId = wrappedId.replaceAll("\r\n", "\r\n   ");

            // Se reserva más altura si el identificador ocupa varias líneas
            if (wrappedId.equals(tsId))
            {
                // Unchanged text means wrapping inserted no break, so a 20-pixel pane is enough;
                // otherwise 26 is reserved.
                textPane = createTextPane("   " + wrappedId, 20);
            }
            else
            {
                textPane = createTextPane("   " + wrappedId, 26);
            }
            textPane.setFont(boldFont);
            asDataSignerPanel.add(textPane);

            // Names the algorithm from the same hashAlgorithm variable used for the digest, so
            // label and computation stay in step.
            textPane = createTextPane(
                "   " + messages.getString("lbHashAlg") + ": " + hashAlgorithm, 25);
            asDataSignerPanel.add(textPane);

            // Datos firma
            messages.getString("detallesFirma");

            // buildDetailsPanel reads the signature field set at the start of this method.
            signatureDetailsPanel = buildDetailsPanel();
            signatureDetailsPanel.setFont(boldFont);
            signatureDetailsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

            // The order of these adds is the on-screen order: error, signer block, validation
            // block.
            if (asDataPanel != null)
            {
                add(asDataPanel);
            }
            add(asDataSignerPanel);
            add(signatureDetailsPanel);
        }
        catch (Exception e)
        {
            // Any failure is logged and shown as a red error row below whatever earlier calls added.
            LOG.error("[displaySignature] Error mostrando la firma.", e);
            // The exception's toString is wrapped at 46 characters, the same width used for a
            // pending error.
            textPane = createTextPane(TextUtils.wrapLines(String.valueOf(e), 46), 55);
            textPane.setDisabledTextColor(Color.red);
            add(textPane);
        }
    }

    /*
     * Resolve format and subformat information.
     */

    private String resolveFormatName(String format, boolean isDocumentTimestamp, boolean isLTV)
    {
        // Turns a raw format code into a display name, checked in order. CMS with
        // isDocumentTimestamp gives the document timestamp message, otherwise CAdES when isLTV and
        // CMS/PKCS#7 when not. Outside CMS a name is chosen only when isDocumentTimestamp is
        // false: XADES gives XAdES or XMLDSig by isLTV, PKCS7 and XMLDSIG without LTV give their
        // labels, and PADES with LTV gives PAdES. Any other combination, such as PKCS7 with isLTV
        // true, returns the code unchanged; null or empty returns an empty string.
        String returnValue = "";
        try
        {
            if (format != null && !format.equals(""))
            {
                if (format.equals("CMS") && isDocumentTimestamp)
                {
                    returnValue = messages.getString("signeddetailspanel.format.documenttimestamp");
                }
                else if (format.equals("CMS") && isLTV
                    && !isDocumentTimestamp)
                {
                    returnValue = this.cadesLabel;
                }
                else if (format.equals("CMS") && !isLTV
                    && !isDocumentTimestamp)
                {
                    returnValue = this.pkcs7Label;
                }
                else if (format.equals("PKCS7") && !isLTV
                    && !isDocumentTimestamp)
                {
                    returnValue = this.pkcs7Label;
                }
                else if (format.equals("XADES") && isLTV
                    && !isDocumentTimestamp)
                {
                    returnValue = this.xadesLabel;
                }
                else if (format.equals("XADES") && !isLTV
                    && !isDocumentTimestamp)
                {
                    returnValue = this.xmldsigLabel;
                }
                else if (format.equals("XMLDSIG") && !isLTV
                    && !isDocumentTimestamp)
                {
                    returnValue = this.xmldsigLabel;
                }
                else if (format.equals("PADES") && isLTV
                    && !isDocumentTimestamp)
                {
                    returnValue = this.padesLabel;
                }
                else
                {
                    returnValue = format;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception is logged and the value set so far is returned.
            LOG.error("[checkSignatureFormat] Error comprobando el formato.", e);
        }
        return returnValue;
    }

    /**
     * Maps a sub-format code to a short suffix: ES, ES-EPES, ES-C, ES-T, ES-XL and ES-A give BES,
     * EPES, C, T, XL and A. Both PADES_BASIC codes give BASIC, PADES_CADES_BES and
     * PADES_CADES_EPES give BES and EPES, and the three LTV codes give LTV. Unknown codes pass
     * through unchanged, and null or empty gives an empty string.
     */
    private String resolveSubFormatName(String subFormat)
    {
        String returnValue = "";

        try
        {
            if (subFormat != null && !subFormat.equals(""))
            {
                if (subFormat.equals("ES"))
                {
                    returnValue = this.besLabel;
                }
                else if (subFormat.equals("ES-EPES"))
                {
                    returnValue = this.epesLabel;
                }
                else if (subFormat.equals("ES-C"))
                {
                    returnValue = this.cLabel;
                }
                else if (subFormat.equals("ES-T"))
                {
                    returnValue = this.tLabel;
                }
                else if (subFormat.equals("ES-XL"))
                {
                    returnValue = this.xlLabel;
                }
                else if (subFormat.equals("ES-A"))
                {
                    returnValue = this.aLabel;
                }
                else if (subFormat.equals("PADES_BASIC"))
                {
                    returnValue = this.basicLabel;
                }
                else if (subFormat.equals("PADES_BASIC_SHA1"))
                {
                    returnValue = this.basicLabel;
                }
                else if (subFormat.equals("PADES_CADES_BES"))
                {
                    returnValue = this.besLabel;
                }
                else if (subFormat.equals("PADES_CADES_EPES"))
                {
                    returnValue = this.epesLabel;
                }
                else if (subFormat.equals("PADES_CADES_BES_LTV"))
                {
                    returnValue = this.ltvLabel;
                }
                else if (subFormat.equals("PADES_CADES_EPES_LTV"))
                {
                    returnValue = this.ltvLabel;
                }
                else if (subFormat.equals("PADES_LTV"))
                {
                    returnValue = this.ltvLabel;
                }
                else
                {
                    returnValue = subFormat;
                }
            }
        }
        catch (Exception e)
        {
            LOG.error("[checkSignatureSubFormat] Error comprobando subformato.", e);
        }

        return returnValue;
    }
}
