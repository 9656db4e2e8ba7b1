/*
 * Builds and extends the XAdES SignedSignatureProperties subtree of a DOM document. Either
 * constructor walks the chain QualifyingProperties, SignedProperties, SignedSignatureProperties,
 * reusing each level it finds and creating the ones it doesn't, and keeps the last node as the
 * shared anchor. Each add method then searches that anchor for an existing child, reuses it or
 * builds a new branch from the innermost element outward, and finally appends the branch to the
 * anchor. DOM appendChild moves a node that is already in the tree, so the order of the anchor's
 * children follows the order in which the add methods are called.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignedSignatureProperties
{

    /**
     * Every add method appends under this element; it is set by a constructor and never reassigned
     * afterwards.
     */
    private Node signedSignaturePropertiesNode;
    /**
     * Owner document used to create every element, attribute and text node in this class, so all
     * new nodes can be appended into its tree.
     */
    private Document document;

    //XADES
    public Date signingTime;

    /**
     * Both constructors overwrite this default with their argument, so the caller's value sets the
     * namespace of every etsi element created here.
     */
    private String namespaceUri="http://uri.etsi.org/01903/v1.3.2#";


    /**
     * Starts from the first QualifyingProperties found anywhere in the document and walks down to
     * its SignedSignatureProperties, creating each missing level; the XPath lookups are what can
     * throw TransformerException.
     */
    public SignedSignatureProperties(Document document,
                                     String namespaceUri)
            throws TransformerException{

        Node qualifyingPropertiesNode;
        Node signedPropertiesNode;
        NodeList nodeList;

        this.document = document;
        this.namespaceUri=namespaceUri;

        //Seach or create QualifyingProperties Node
        nodeList = this.document.getElementsByTagNameNS(this.namespaceUri,"QualifyingProperties");
        // getElementsByTagNameNS searches the whole document in document order, so if there are
        // several QualifyingProperties elements, the first one is used.
        if (nodeList.getLength() == 0){
            // A newly created QualifyingProperties is not inserted into the document here; only
            // the levels below it are attached to it.
            qualifyingPropertiesNode = this.document.createElementNS(this.namespaceUri,"etsi:QualifyingProperties");
        }else{
            qualifyingPropertiesNode = nodeList.item(0);
        }

        //Seach or create SignedProperties Node
        signedPropertiesNode  = XPathAPI.selectSingleNode(
                qualifyingPropertiesNode,"etsi:SignedProperties");

        // selectSingleNode with a bare step looks only at direct children of the context node, so
        // a SignedProperties nested deeper is not found.
        if (signedPropertiesNode == null){
            signedPropertiesNode = this.document.createElementNS(this.namespaceUri,"etsi:SignedProperties");
            qualifyingPropertiesNode.appendChild(signedPropertiesNode);
        }

        //Seach or create SignedSignaturePropertiesNode
        signedSignaturePropertiesNode = XPathAPI.selectSingleNode(
            signedPropertiesNode,"etsi:SignedSignatureProperties");

        if (signedSignaturePropertiesNode == null){
            signedSignaturePropertiesNode =
                this.document.createElementNS(this.namespaceUri,"etsi:SignedSignatureProperties");
                // The element is appended only when it is new, so an existing
                // SignedSignatureProperties keeps its place.
                signedPropertiesNode.appendChild(signedSignaturePropertiesNode);
        }
    }

    /**
     * Performs the same walk as the other constructor but starts from the caller's
     * QualifyingProperties element, so no document-wide search takes place and new levels are
     * attached under that element.
     */
    public SignedSignatureProperties(Document document,
                                     Element qualifyingPropertiesNode,
                                     String namespaceUri)
            throws TransformerException{

        
        Node signedPropertiesNode;

        this.document = document;
        this.namespaceUri=namespaceUri;

        //Seach or create SignedProperties Node
        signedPropertiesNode  = XPathAPI.selectSingleNode(
                qualifyingPropertiesNode,"etsi:SignedProperties");

        if (signedPropertiesNode == null){
            signedPropertiesNode = this.document.createElementNS(this.namespaceUri,"etsi:SignedProperties");
            qualifyingPropertiesNode.appendChild(signedPropertiesNode);
        }

        //Seach or create SignedSignaturePropertiesNode
        signedSignaturePropertiesNode = XPathAPI.selectSingleNode(
            signedPropertiesNode,"etsi:SignedSignatureProperties");

        if (signedSignaturePropertiesNode == null){
            signedSignaturePropertiesNode =
                this.document.createElementNS(this.namespaceUri,"etsi:SignedSignatureProperties");
                signedPropertiesNode.appendChild(signedSignaturePropertiesNode);
        }
    }

    /**
     * A null signingTime leaves the tree unchanged.
     */
    public void addSigningTime(Date signingTime)
            throws TransformerException, Exception{

        Node signingTimeNode;
        Node signingTimeTextNode;

        if (signingTime != null){

            //Search or create SigningTimeNode
            signingTimeNode = XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"etsi:SigningTime");

            if (signingTimeNode == null){
                signingTimeNode = this.document.createElementNS(namespaceUri,"etsi:SigningTime");
            }else{
                // For a reused SigningTime, setTextContent("") removes its old children, so the
                // text appended below becomes its only content.
                signingTimeNode.setTextContent("");
            }

            // The text is whatever XmlStreamUtils.getXSDDateTime produces for the date.
            signingTimeTextNode = this.document.createTextNode(XmlStreamUtils.getXSDDateTime(signingTime));
            signingTimeNode.appendChild(signingTimeTextNode);

            // appendChild first detaches a node that is already in the tree, so a reused
            // SigningTime moves to the end of SignedSignatureProperties instead of appearing
            // twice.
            signedSignaturePropertiesNode.appendChild(signingTimeNode);
        }

    }

    /**
     * Builds SigningCertificate, then Cert, then CertDigest followed by IssuerSerial, from the
     * innermost element outward, and attaches the finished branch last; a null certificate does
     * nothing.
     */
    public void addSigningCertificate(X509Certificate certificate)
            throws TransformerException, CertificateEncodingException{
        Node signingCertificateNode;
        Node certificateNode;
        Node certDigestNode;
        Node digestMethodNode;
        Element digestMethodElement;
        Node digestValueNode;
        Node digestValueTextNode;
        Node issuerSerialNode;
        Node issuerNameNode;
        Node issuerNameTextNode;
        Node serialNumberNode;
        Node serialNumberTextNode;
        Attr attr;

        if (certificate != null){

            //Search or create SigningCertificate node
            signingCertificateNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"etsi:SigningCertificate");
            // Each search in this method checks only the direct children of
            // SignedSignatureProperties.
            if (signingCertificateNode == null){
                signingCertificateNode = this.document.createElementNS(this.namespaceUri,"etsi:SigningCertificate");
            }

            //Search or create Cert node
            certificateNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"etsi:Cert");
            if (certificateNode == null){
                certificateNode = this.document.createElementNS(this.namespaceUri,"etsi:Cert");
            }

            //Search or create CertDigest Node
            certDigestNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode, "etsi:CertDigest");
            if (certDigestNode == null){
                certDigestNode = this.document.createElementNS(this.namespaceUri,"etsi:CertDigest");
            }

            //Search or create DigestMethod Node
            digestMethodNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"ds:DigestMethod");
            if (digestMethodNode == null){
                // The DigestMethod URI names SHA-1, matching the SHA-1 digest written to
                // DigestValue below, so the two must change together.
                digestMethodElement = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#","ds:DigestMethod");
                attr = this.document.createAttributeNS(null, "Algorithm");
                attr.setValue("http://www.w3.org/2000/09/xmldsig#sha1");
                digestMethodElement.setAttributeNodeNS(attr);
                certDigestNode.appendChild(digestMethodElement);
            }

            //Search or create DigestValue node
            digestValueNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"ds:DigestValue");
            if (digestValueNode == null){
                digestValueNode = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#","ds:DigestValue");

                // The digest covers certificate.getEncoded(), which is the DER form, and the
                // Base64 text is trimmed before it is inserted.
                digestValueTextNode = this.document.createTextNode(
                    Conversions.bytesToBase64(
                        CryptoUtils.digest(
                            certificate.getEncoded(),"SHA-1")).trim());
                digestValueNode.appendChild(digestValueTextNode);
                certDigestNode.appendChild(digestValueNode);
            }
            // CertDigest is appended only after DigestMethod and DigestValue are in place, so it
            // holds them in that order.
            certificateNode.appendChild(certDigestNode);

            //Search or create IssuerSerial node
            issuerSerialNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"etsi:IssuerSerial");

            if (issuerSerialNode == null){
                issuerSerialNode = this.document.createElementNS(this.namespaceUri,"etsi:IssuerSerial");
            }

            
            //Search or create X509IssuerName node
            issuerNameNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"ds:X509IssuerName");

            if (issuerNameNode == null){
                issuerNameNode = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#","ds:X509IssuerName");

                // The issuer is written in the RFC 2253 string form of the X500Principal.
                issuerNameTextNode = this.document.createTextNode(certificate.getIssuerX500Principal().getName(X500Principal.RFC2253));
                issuerNameNode.appendChild(issuerNameTextNode);

                issuerSerialNode.appendChild(issuerNameNode);
            }

            //Search or create SerialNumber node
            serialNumberNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"ds:X509SerialNumber");

            if (serialNumberNode == null){
                serialNumberNode = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#","ds:X509SerialNumber");

                // BigInteger.toString writes the serial number in decimal; for example, serial
                // 0x1F becomes "31".
                serialNumberTextNode = this.document.createTextNode(certificate.getSerialNumber().toString());
                serialNumberNode.appendChild(serialNumberTextNode);

                issuerSerialNode.appendChild(serialNumberNode);
            }

            // CertDigest was appended to Cert before IssuerSerial, which gives Cert that child
            // order.
            certificateNode.appendChild(issuerSerialNode);
            
            signingCertificateNode.appendChild(certificateNode);

            signedSignaturePropertiesNode.appendChild(signingCertificateNode);
        }

    }

    /**
     * When signaturePolicyImplied is false, builds an explicit SignaturePolicyId holding the
     * identifier, an optional description and the policy hash. When it is true, only an empty
     * SignaturePolicyImplied is added and the string arguments are ignored.
     */
    public void addSignaturePolicyIdentifier(String signaturePolicy,
                                             String description,
                                             String digestValue,
                                             String digestAlgorithm,
                                             boolean signaturePolicyImplied)
            throws TransformerException, IOException {
        Node signaturePolicyIdentifierNode;
        Node signaturePolicyIdNode;
        Node sigPolicyIdNode;
        Node identifierNode;
        Node identifierTextNode;
        Node descriptionNode = null;
        Node descriptionTextNode;
        Node sigPolicyHashNode;
        Node digestMethodNode;
        Element digestMethodElement;
        Node digestValueNode;
        Node digestValueTextNode;
        Node signaturePolicyImpliedNode;
        Attr attr;

        // This SHA-1 URI is kept when digestAlgorithm is null, is "SHA-1", or is any name not
        // listed below.
        String digestAlgorithmURI = "http://www.w3.org/2000/09/xmldsig#sha1";

        //Search or create signaturePolicyIdentifier Node.
        signaturePolicyIdentifierNode =
            XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode, "etsi:SignaturePolicyIdentifier");
        if (signaturePolicyIdentifierNode == null){
            signaturePolicyIdentifierNode =
                this.document.createElementNS(namespaceUri,"etsi:SignaturePolicyIdentifier");
        }
        if (!signaturePolicyImplied){

            //Search or create SignaturePolicyId Node
            signaturePolicyIdNode =
                XPathAPI.selectSingleNode(
                    this.signedSignaturePropertiesNode, "etsi:SignaturePolicyId");
            if (signaturePolicyIdNode == null) {
                signaturePolicyIdNode =
                    this.document.createElementNS(namespaceUri, "etsi:SignaturePolicyId");
            }

            //Search or create SigPolicyId Node
            sigPolicyIdNode =
                    XPathAPI.selectSingleNode(
                            this.signedSignaturePropertiesNode, "etsi:SigPolicyId");

            if (sigPolicyIdNode == null) {
                sigPolicyIdNode = this.document.createElementNS(namespaceUri, "etsi:SigPolicyId");
            }

            //Search or create Identifier Node
            identifierNode =
                    XPathAPI.selectSingleNode(
                            this.signedSignaturePropertiesNode, "etsi:Identifier");

            if (identifierNode == null) {
                identifierNode = this.document.createElementNS(namespaceUri, "etsi:Identifier");
                // signaturePolicy is inserted unchanged as the Identifier text.
                identifierTextNode = this.document.createTextNode(signaturePolicy);
                identifierNode.appendChild(identifierTextNode);
            }

            //Search or create Description Node
            if (description != null) {
                descriptionNode =
                    XPathAPI.selectSingleNode(
                        this.signedSignaturePropertiesNode, "etsi:Description");

                if (descriptionNode == null) {
                    descriptionNode = this.document.createElementNS(namespaceUri, "etsi:Description");

                    descriptionTextNode = this.document.createTextNode(description);
                    descriptionNode.appendChild(descriptionTextNode);
                }
            }

            //Search ir create SigPolicyHash Node.
            sigPolicyHashNode =
                XPathAPI.selectSingleNode(
                    this.signedSignaturePropertiesNode, "etsi:SigPolicyHash");

            if (sigPolicyHashNode == null) {
                sigPolicyHashNode = this.document.createElementNS(namespaceUri, "etsi:SigPolicyHash");
            }

            //Search or create Digest Method Node
            digestMethodNode =
                XPathAPI.selectSingleNode(
                this.signedSignaturePropertiesNode, "ds:DigestMethod");

            if (digestMethodNode == null) {
                digestMethodElement = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");

                attr = this.document.createAttributeNS(null, "Algorithm");

                // The names are compared case-sensitively: "SHA-384" selects the xmldsig-more
                // sha384 URI, but "sha-384" falls back to SHA-1.
                if (digestAlgorithm != null
                    && !digestAlgorithm.equals("SHA-1")){

                    if (digestAlgorithm.equals("SHA-256")){
                        digestAlgorithmURI = "http://www.w3.org/2001/04/xmlenc#sha256";
                    }else if (digestAlgorithm.equals("SHA-384")){
                        digestAlgorithmURI = "http://www.w3.org/2001/04/xmldsig-more#sha384";
                    }else if (digestAlgorithm.equals("SHA-512")){
                        digestAlgorithmURI = "http://www.w3.org/2001/04/xmlenc#sha512";
                    }
                }

                attr.setValue(digestAlgorithmURI);

                digestMethodElement.setAttributeNodeNS(attr);
                sigPolicyHashNode.appendChild(digestMethodElement);
            }

            //Search or create Digest Value Node
            digestValueNode =
                XPathAPI.selectSingleNode(
                this.signedSignaturePropertiesNode, "ds:DigestValue");

            if (digestValueNode == null) {
                digestValueNode = this.document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
                // No digest is computed here; the DigestValue text is exactly the digestValue
                // string the caller passed.
                digestValueTextNode = this.document.createTextNode(digestValue);

                digestValueNode.appendChild(digestValueTextNode);
                sigPolicyHashNode.appendChild(digestValueNode);
            }

            //Append Nodes
            sigPolicyIdNode.appendChild(identifierNode);

            // When description is null, descriptionNode stays null and SigPolicyId holds only the
            // Identifier.
            if (descriptionNode != null){
                sigPolicyIdNode.appendChild(descriptionNode);
            }

            // SigPolicyId is appended before SigPolicyHash, which fixes their order inside
            // SignaturePolicyId.
            signaturePolicyIdNode.appendChild(sigPolicyIdNode);
            signaturePolicyIdNode.appendChild(sigPolicyHashNode);

            signaturePolicyIdentifierNode.appendChild(signaturePolicyIdNode);

        }else{

            //Search or create SignaturePolicyImplied Node
            signaturePolicyImpliedNode =
                XPathAPI.selectSingleNode(
                    signedSignaturePropertiesNode,"etsi:SignaturePolicyImplied");

            if (signaturePolicyImpliedNode == null){
                signaturePolicyImpliedNode =
                    this.document.createElementNS(this.namespaceUri,"etsi:SignaturePolicyImplied");
            }

            signaturePolicyIdentifierNode.appendChild(signaturePolicyImpliedNode);
        }

        // Both branches attach through this single append; a reused SignaturePolicyIdentifier
        // moves to the end of SignedSignatureProperties.
        signedSignaturePropertiesNode.appendChild(signaturePolicyIdentifierNode);

    }

   /**
    * Adds one ClaimedRole per array entry, in array order, under SignerRole and ClaimedRoles. A
    * null array throws NullPointerException at the loop, and an empty array leaves ClaimedRoles
    * with no children.
    */
   public void addSignerRole(String[] claimedROLE)
           throws TransformerException {
       Node signerRoleNode;
       Node claimedRolesNode;
       Node claimedRoleNode;
       Node claimedRoleTextNode;

       //Search or create SignerRole Node
       signerRoleNode =
           XPathAPI.selectSingleNode(
               this.signedSignaturePropertiesNode, "etsi:SignerRole");

       if (signerRoleNode == null){
           signerRoleNode =
               this.document.createElementNS(namespaceUri,"etsi:SignerRole");
       }

       //Search or create ClaimedRoles Node
       claimedRolesNode =
           XPathAPI.selectSingleNode(
               this.signedSignaturePropertiesNode, "etsi:ClaimedRoles");

       if (claimedRolesNode == null){
           claimedRolesNode =
               this.document.createElementNS(namespaceUri,"etsi:ClaimedRoles");
       }

       for (int i=0; i<claimedROLE.length; i++){

           //Search or create ClaimedRole Node
           claimedRoleNode =
               XPathAPI.selectSingleNode(
               this.signedSignaturePropertiesNode, "etsi:ClaimedRole");

           // For example, with {"signer", "approver"} each pass creates a ClaimedRole holding that
           // text, as long as no ClaimedRole is already a direct child of
           // SignedSignatureProperties.
           if (claimedRoleNode == null){
               claimedRoleNode = this.document.createElementNS(namespaceUri, "etsi:ClaimedRole");
               claimedRoleTextNode = this.document.createTextNode(claimedROLE[i]);
               claimedRoleNode.appendChild(claimedRoleTextNode);
           }

           //Append Nodes
           claimedRolesNode.appendChild(claimedRoleNode);
       }

       signerRoleNode.appendChild(claimedRolesNode);

       // A SignerRole that is already a direct child, for example one appended by the other
       // addSignerRole, is reused and moved to the end, so claimed and certified roles can share
       // it.
       signedSignaturePropertiesNode.appendChild(signerRoleNode);
       
   }
   

   /**
    * Adds one CertifiedRole per byte array, with the Base64 encoding of the array as its text.
    * fullVersion must be non-null whenever the list is non-empty, because equals is called on it.
    */
   public void addSignerRole(
           List<byte[]> certifiedRoles,
           String fullVersion)
           throws TransformerException, ESignFormatterException, CertificateEncodingException{

       Node signerRoleNode =
           XPathAPI.selectSingleNode(this.signedSignaturePropertiesNode, "etsi:SignerRole");

       Node certifiedRolesNode = null;
       Node certifiedRoleNode;
       Element certifiedRoleElement;
       Attr attr;


       //Search or create SignerRole Node
       if (signerRoleNode == null){
           signerRoleNode = document.createElementNS(namespaceUri,"etsi:SignerRole");
       }

       //Search or create CertifiedRoles node
       certifiedRolesNode =
           XPathAPI.selectSingleNode(
               this.signedSignaturePropertiesNode, "etsi:CertifiedRoles");

       if (certifiedRolesNode == null){
           certifiedRolesNode =
               document.createElementNS(
                   namespaceUri,"etsi:CertifiedRoles");
       }


       for (int i=0; i<certifiedRoles.size(); i++){

           //Search or create CertifiedRole Node
           certifiedRoleNode =
               XPathAPI.selectSingleNode(
                   this.signedSignaturePropertiesNode, "etsi:CertifiedRole");

           if (certifiedRoleNode == null){

               certifiedRoleNode =
                   document.createElementNS(
                       namespaceUri,"etsi:CertifiedRole");

               // Only the exact string "Xadesv132" adds the Encoding attribute with the DER URI;
               // any other value produces the Base64 text alone.
               if (fullVersion.equals("Xadesv132")){
                   attr =
                        this.document.createAttributeNS(null, "Encoding");
                   attr.setValue("http://uri.etsi.org/01903/v1.2.2#DER");
                   certifiedRoleElement = (Element)certifiedRoleNode;
                   certifiedRoleElement.setAttributeNodeNS(attr);
                   certifiedRoleElement.appendChild(
                        this.document.createTextNode(
                            Base64.encodeBytes(certifiedRoles.get(i))));
               }else{
                   certifiedRoleElement = (Element)certifiedRoleNode;
                   certifiedRoleElement.appendChild(
                        this.document.createTextNode(
                            Base64.encodeBytes(certifiedRoles.get(i))));
               }
           }

           certifiedRolesNode.appendChild(certifiedRoleNode);
       }

       signerRoleNode.appendChild(certifiedRolesNode);
       this.signedSignaturePropertiesNode.appendChild(signerRoleNode);

   }

   /**
    * Each non-null argument becomes one child, always in the order City, StateOrProvince,
    * PostalCode, CountryName; null arguments are skipped.
    */
   public void addSignatureProductionPlace(String cityName,
                                           String stateName,
                                           String postalCode,
                                           String countryName)
           throws TransformerException{

      Node signatureProductionPlaceNode = null;
      Element cityNameNode = null;
      Element stateNameNode = null;
      Element postalCodeNode = null;
      Element countryNameNode = null;

      signatureProductionPlaceNode =
          XPathAPI.selectSingleNode(
              this.signedSignaturePropertiesNode, "etsi:SignatureProductionPlace");

      if (signatureProductionPlaceNode == null){
          signatureProductionPlaceNode =
              this.document.createElementNS(namespaceUri,"etsi:SignatureProductionPlace");
      }

      // These children are appended rather than replaced, so on a reused SignatureProductionPlace
      // they follow any children it already has.
      if (cityName != null){
          cityNameNode = document.createElementNS(namespaceUri,"etsi:City");
          cityNameNode.appendChild(document.createTextNode(cityName));
          signatureProductionPlaceNode.appendChild(cityNameNode);
      }

      if (stateName != null){
          stateNameNode = document.createElementNS(namespaceUri,"etsi:StateOrProvince");
          stateNameNode.appendChild(document.createTextNode(stateName));
          signatureProductionPlaceNode.appendChild(stateNameNode);
      }

      if (postalCode != null){
          postalCodeNode = document.createElementNS(namespaceUri,"etsi:PostalCode");
          postalCodeNode.appendChild(document.createTextNode(postalCode));
          signatureProductionPlaceNode.appendChild(postalCodeNode);
      }

      if (countryName != null){
          countryNameNode = document.createElementNS(namespaceUri,"etsi:CountryName");
          countryNameNode.appendChild(document.createTextNode(countryName));
          signatureProductionPlaceNode.appendChild(countryNameNode);
      }

      signedSignaturePropertiesNode.appendChild(signatureProductionPlaceNode);
      
   }



}
