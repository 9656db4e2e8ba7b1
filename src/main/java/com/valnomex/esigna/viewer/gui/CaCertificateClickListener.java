/*
 * Shows the details of a CA certificate when its component is clicked, and sets the owning frame's
 * cursor to a hand while the pointer is over it. A click reads the bundled eSignaCAcerts.xml
 * resource and finds the CACert element whose SubjectName text equals the stored subject name. It
 * collects the organization, web site, description, fingerprint, distribution point and logo from
 * that element's children, then looks up the issuer CACert through the Issuer ref attribute. The
 * values go to CertificateInfoDialog, or an information message appears if nothing matches, and
 * xpathLiteral quotes values before they enter either XPath expression.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.util.BinaryUtil;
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
 * Mouse listener that shows the details of a CA certificate read from eSignaCAcerts.xml.
 */
final class CaCertificateClickListener extends MouseAdapter
{
  /**
   * Text matched against SubjectName elements; it is set once, at construction.
   */
  private String subjectName;
  private ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
  
  public CaCertificateClickListener(String subjectName)
  {
    this.subjectName = subjectName;
  }
  
  @Override
  public final void mouseClicked(MouseEvent e)
  {
    xmlXPathManager xmlReader = null;
    // Set only when the subject lookup returns a node; it chooses between the details dialog and
    // the not-found message.
    boolean exist = false;
    Node certSelected = null;
    String xpathExpression;
    InputStream in = null;
    byte[] caXmlBytes = null;

    ArrayList<String> caInfo = new ArrayList<String>();
    String caOrganization = null;
    String caWebSite = null;
    String caInformation = null;
    String caFingerPrint = null;
    String caCertDir = null;
    String caImage = null;
    String issuerSubjectName = null;
    String issuerCode = null;
    
    //Read the CA certificates from eSignaCAcerts.xml
    in = PropertiesManager.class.getResourceAsStream("eSignaCAcerts.xml"); 
    try
    {
      // If reading fails, the exception is only printed and the bytes stay null, so the later
      // steps run without a document.
      caXmlBytes = BinaryUtil.readAllBytes(in);
    } 
    catch (IOException e1)
    {
      e1.printStackTrace();

    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e1)
        {
          e1.printStackTrace();
        }
      }
    }
    
    try
    {
      xmlReader = new xmlXPathManager(caXmlBytes);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();

    }
    
    try 
    {
      // Matches a CACert with any child element whose SubjectName text equals the subject; for
      // example, the subject O'Brien CA is inserted as "O'Brien CA".
      xpathExpression = "//CACert[*/SubjectName/text()=" + xpathLiteral(subjectName) + "]";
      //Select the specific certificate to view the details
      certSelected = xmlReader.find(xpathExpression);
      
      if(certSelected != null)
        exist = true;
      
    } catch (Exception e1)
    {
      e1.printStackTrace();
    }
    
    if(exist)
    {
      NodeList nodeHijos = certSelected.getChildNodes();
      
      //Collect the information of each node inside the CACert node
      //for the certificate information dialog
      for(int i = 1; i < nodeHijos.getLength(); i= i+2)
      {
        if(nodeHijos.item(i).getNodeName().toLowerCase().equals("issuer"))
        {
          Element e2 = (Element) nodeHijos.item(i);
          // Under standard DOM rules a missing ref attribute gives an empty string rather than
          // null.
          issuerCode = e2.getAttribute("ref");
        }
        else if(nodeHijos.item(i).getNodeName().toLowerCase().equals("certificateinfo"))
        {
          NodeList certInfoNodes = nodeHijos.item(i).getChildNodes();
          
          //Read the fingerprint and the distribution point
          for(int j = 1; j < certInfoNodes.getLength(); j= j+2)
          {
            if(certInfoNodes.item(j).getNodeName().toLowerCase().equals("fingerprint"))
            {
              caFingerPrint =  certInfoNodes.item(j).getTextContent();
            }
            else if(certInfoNodes.item(j).getNodeName().toLowerCase().equals("certdistributionpoint"))
            {
              caCertDir =  certInfoNodes.item(j).getTextContent();
            }
          }
        }
        else if(nodeHijos.item(i).getNodeName().toLowerCase().equals("cainformation"))
        {
          NodeList caInfoNodes = nodeHijos.item(i).getChildNodes();
          
          //Read the logo, name, description and web site of the CA
          for(int j = 1; j < caInfoNodes.getLength(); j= j+2)
          {
            if(caInfoNodes.item(j).getNodeName().toLowerCase().equals("logos"))
            {
              NodeList logos = caInfoNodes.item(j).getChildNodes();
              
              // Each child of Logos is read as a logo whose EncodedImage text is kept; with
              // several logos, only the last image survives.
              for(int w=1; w<logos.getLength(); w=w+2)
              {
                NodeList logo = logos.item(w).getChildNodes();
                
                for(int l=1; l<logo.getLength(); l=l+2)
                {
                  if(logo.item(l).getNodeName().toLowerCase().equals("encodedimage"))
                  {
                    caImage =  logo.item(l).getTextContent();
                  }
                }
              }
            }
            else if(caInfoNodes.item(j).getNodeName().toLowerCase().equals("name"))
            {
              caOrganization =  caInfoNodes.item(j).getTextContent();
            }
            else if(caInfoNodes.item(j).getNodeName().toLowerCase().equals("description"))
            {
              caInformation =  caInfoNodes.item(j).getTextContent();
            }
            else if(caInfoNodes.item(j).getNodeName().toLowerCase().equals("website"))
            {
              caWebSite =  caInfoNodes.item(j).getTextContent();
            }
          }
        }
      }
      
      try 
      {
        // Reuses certSelected for the issuer, which is found by an id attribute equal to the ref
        // read above.
        xpathExpression = "//CACert[@id=" + xpathLiteral(issuerCode) + "]";
        //Select the specific issuer to view the details
        certSelected = xmlReader.find(xpathExpression);
      } catch (Exception e1)
      {
        e1.printStackTrace();
      }
      
      String issuerInformation = null;
      if (certSelected != null)
      {
        nodeHijos = certSelected.getChildNodes();
        
        // Fixed positions: with whitespace nodes between elements, child 3 is the second element
        // and its child 11 is the sixth. These reads therefore depend on the exact element order
        // of the issuer entry.
        issuerSubjectName = nodeHijos.item(3).getChildNodes().item(11).getTextContent();
        issuerInformation = nodeHijos.item(5).getChildNodes().item(3).getTextContent();
      }
      
      // The order of these adds fixes each value's index in the list given to the dialog; any
      // field not found stays null in its slot.
      caInfo.add(caOrganization);
      caInfo.add(caWebSite);
      caInfo.add(caInformation);
      caInfo.add(caFingerPrint);
      caInfo.add(caCertDir);
      caInfo.add(caImage);
      caInfo.add(issuerInformation);
      caInfo.add(issuerSubjectName);
      
      new CertificateInfoDialog(
          (Frame) ImageUtil.findOwnerWindow((Container) e.getSource()), true, caInfo);
    }
    else
    {
      // Shown when no CACert matches the subject name.
      JOptionPane.showMessageDialog(
          (Frame) ImageUtil.findOwnerWindow((Container) e.getSource()),
          messages.getString("CertSignedDetailsPanel"),
          messages.getString("initconfig.checknext_2d"),
          JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  /**
   * Builds an XPath string literal for the value, quoted so that apostrophes or
   * quotes in the value cannot change the expression.
   */
  private static String xpathLiteral(String value)
  {
    // String.valueOf turns a null value into the text null, so the expression then searches for
    // that literal word.
    String text = String.valueOf(value);
    if (text.indexOf('\'') < 0)
      return "'" + text + "'";
    if (text.indexOf('"') < 0)
      return "\"" + text + "\"";
    // When both quote kinds are present, the text is split at each apostrophe and rejoined with
    // concat; for example, a'b"c becomes concat('a', "'", 'b"c').
    StringBuilder literal = new StringBuilder("concat('");
    literal.append(text.replace("'", "', \"'\", '"));
    literal.append("')");
    return literal.toString();
  }
  
  @Override
  public final void mouseEntered(MouseEvent e)
  {
    // The hand cursor goes on the whole owner frame, not just the component, and mouseExited
    // restores the default.
    Cursor esC = new Cursor(Cursor.HAND_CURSOR);
    Frame frame = (Frame) ImageUtil.findOwnerWindow((Container) e.getSource());
    frame.setCursor(esC);
  }

  @Override
  public final void mouseExited(MouseEvent e)
  {
    Cursor esC = new Cursor(Cursor.DEFAULT_CURSOR);
    Frame frame = (Frame) ImageUtil.findOwnerWindow((Container) e.getSource());
    frame.setCursor(esC);
  }
}
