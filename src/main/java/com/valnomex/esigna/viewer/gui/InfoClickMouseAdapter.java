/*
 * Mouse listener for an icon tied to a certificate subject name: hovering switches the enclosing
 * frame's cursor to a hand and back, and a click looks the name up in the eSignaCAcerts.xml
 * resource. On a match, buscar gathers the authority's name, website, description, fingerprint,
 * distribution point and logo image, then follows the issuer ref to the parent CACert for its name
 * and description, and hands the eight values to CertInfoPanel; with no match it shows an
 * information dialog instead. The resource is read and parsed again on every click.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lanza un mensaje con la información del certificado expedidor del fichero a verificar.
 * Emisor del certificado, descargas, fingerprint y gráfico.
 */
class InfoClickMouseAdapter extends MouseAdapter {
    /** Variable name declaration */
    String name;
    /** Variable messages=LanguageFactory.getRsBundle("MessagesGUI") */
    private ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

    /**
     * The name is fixed at construction and used as the SubjectName to match on every click.
     */
    public InfoClickMouseAdapter(String namec) {
        this.name = namec;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        buscar(name, evt);
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
        EntraIcono(evt);
    }

    @Override
    public void mouseExited(MouseEvent evt) {
        SaleIcono(evt);
    }

    // cambia el cursor a una mano cuando entra en el componente
    public void EntraIcono(MouseEvent evt) {
        // The cast requires the component to sit inside a Frame; inside any other window type it
        // throws ClassCastException.
        Cursor mano = new Cursor(Cursor.HAND_CURSOR);
        ((Frame) GUIUtil.getParentWindow((Container) evt.getSource())).setCursor(mano);
    }

    // restablece el cursor por defecto cuando sale del componente
    public void SaleIcono(MouseEvent evt) {
        Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);
        ((Frame) GUIUtil.getParentWindow((Container) evt.getSource())).setCursor(normal);
    }

    // Construye un literal XPath que admite comillas simples y dobles en el valor
    private static String xpathLiteral(String value) {
        // String.valueOf turns a null value into the text null, so a missing issuer ref becomes
        // the literal 'null' rather than failing.
        String text = String.valueOf(value);
        // Single quotes are the default delimiter, so abc becomes 'abc'; a value with a single
        // quote but no double quote, such as O'Brien, is wrapped in double quotes instead.
        if (text.indexOf('\'') < 0) {
            return "'" + text + "'";
        }
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\"";
        }
        // XPath literals cannot escape quotes, so a value with both kinds is split at each single
        // quote: a'b"c becomes concat('a',"'",'b"c').
        return "concat('" + text.replace("'", "',\"'\",'") + "')";
    }

    // Busca en el xml de eSignaCAcerts el certificado que se clicka y obtiene los datos para rellenar el diálogo
    private void buscar(String name, MouseEvent evt) {
        InputStream in = null;
        byte[] xmlb = null;
        xmlXPathManager xmlpm = null;
        NodeList list1 = null;
        NodeList list2 = null;
        NodeList list3 = null;
        NodeList list4 = null;
        NodeList list5 = null;
        Node nodoini = null;
        Node nodo1 = null;
        Node nodo2 = null;
        Node nodo3 = null;
        Node nodo4 = null;
        ArrayList datos = new ArrayList();
        boolean encontrado = false;
        String nombre_aut = null;
        String web_aut = null;
        String descripcion = null;
        String fingerprint = null;
        String descarga_cert = null;
        String encoded_img = null;
        String refPadre = null;
        String nomPadre = null;
        String desc_certPadre = null;

        in = PropertiesManager.class.getResourceAsStream("eSignaCAcerts.xml");

        // The resource is resolved next to PropertiesManager's class, and its stream is closed in
        // the finally whether or not reading fails.
        try {
            xmlb = Conversions.getBytesFromInputStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            xmlpm = new xmlXPathManager(xmlb);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Matches a CACert with any child element whose SubjectName text equals the clicked
            // name; a null result leaves encontrado false and leads to the information dialog.
            nodoini = xmlpm.find("//CACert[*/SubjectName/text()="
                    + xpathLiteral(name) + "]");

            if (nodoini != null) {
                encontrado = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (encontrado) {
            list1 = nodoini.getChildNodes();

            // Children are visited at odd indices only, which relies on elements alternating with
            // whitespace text nodes: with that layout indices 1, 3 and 5 are the first three
            // elements.
            for (int i = 1; i < list1.getLength(); i += 2) {
                if (list1.item(i).getNodeName().toLowerCase().equals("issuer")) {
                    Element issuer = (Element) list1.item(i);
                    // The ref attribute holds the id of the issuing CACert, looked up after this
                    // loop.
                    refPadre = issuer.getAttribute("ref");
                } else if (list1.item(i).getNodeName().toLowerCase().equals(
                        "certificateinfo")) {
                    nodo1 = list1.item(i);
                    list2 = nodo1.getChildNodes();

                    for (int j = 1; j < list2.getLength(); j += 2) {
                        if (list2.item(j).getNodeName().toLowerCase().equals(
                                "fingerprint")) {
                            fingerprint = list2.item(j).getTextContent();
                        } else if (list2.item(j).getNodeName().toLowerCase()
                                .equals("certdistributionpoint")) {
                            descarga_cert = list2.item(j).getTextContent();
                        }
                    }
                } else if (list1.item(i).getNodeName().toLowerCase().equals(
                        "cainformation")) {
                    nodo2 = list1.item(i);
                    list3 = nodo2.getChildNodes();

                    for (int k = 1; k < list3.getLength(); k += 2) {
                        if (list3.item(k).getNodeName().toLowerCase().equals(
                                "logos")) {
                            nodo3 = list3.item(k);
                            list4 = nodo3.getChildNodes();

                            // Every child of Logos is scanned for EncodedImage; when several carry
                            // one, the last assignment wins, as it does for every other field in
                            // these loops.
                            for (int l = 1; l < list4.getLength(); l += 2) {
                                nodo4 = list4.item(l);
                                list5 = nodo4.getChildNodes();

                                for (int m = 1; m < list5.getLength(); m += 2) {
                                    if (list5.item(m).getNodeName()
                                            .toLowerCase().equals(
                                                    "encodedimage")) {
                                        encoded_img = list5.item(m)
                                                .getTextContent();
                                    }
                                }
                            }
                        } else if (list3.item(k).getNodeName().toLowerCase()
                                .equals("name")) {
                            nombre_aut = list3.item(k).getTextContent();
                        } else if (list3.item(k).getNodeName().toLowerCase()
                                .equals("description")) {
                            descripcion = list3.item(k).getTextContent();
                        } else if (list3.item(k).getNodeName().toLowerCase()
                                .equals("website")) {
                            web_aut = list3.item(k).getTextContent();
                        }
                    }
                }
            }
            try {
                // Second lookup: the issuer's own CACert, selected by its id attribute.
                nodoini = xmlpm.find("//CACert[@id=" + xpathLiteral(refPadre) + "]");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (nodoini != null) {
                list1 = nodoini.getChildNodes();

                // Read by position rather than by name: under the same whitespace layout, item(3)
                // and item(5) are the second and third elements of the issuer CACert, and item(11)
                // and item(3) inside them are their sixth and second elements.
                desc_certPadre = list1.item(3).getChildNodes().item(11)
                        .getTextContent();
                nomPadre = list1.item(5).getChildNodes().item(3).getTextContent();
            }

            // The order of this list is the positional layout CertInfoPanel receives, so adding or
            // moving a value must keep these positions; values not found stay null in their slot.
            datos.add(nombre_aut);
            datos.add(web_aut);
            datos.add(descripcion);
            datos.add(fingerprint);
            datos.add(descarga_cert);
            datos.add(encoded_img);
            datos.add(nomPadre);
            datos.add(desc_certPadre);

            new CertInfoPanel((Frame) GUIUtil
                    .getParentWindow((Container) evt.getSource()), true, datos);
        } else {
            // No matching CACert: a localized information dialog is shown over the same frame
            // instead of the certificate panel.
            JOptionPane.showMessageDialog((Frame) GUIUtil
                    .getParentWindow((Container) evt.getSource()), messages
                    .getString("CertSignedDetailsPanel"), messages
                    .getString("initconfig.checknext_2d"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        encontrado = false;
    }
}
