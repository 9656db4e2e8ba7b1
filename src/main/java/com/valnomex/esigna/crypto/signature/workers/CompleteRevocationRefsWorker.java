/*
 * Reads the CompleteRevocationRefs property of a streamed signature into one SignatureRecord,
 * adding a ReferenceEntry for each CRLRef and an AttributeEntry for each OCSPRef. The readingCrl
 * and readingOcsp flags are set when a reference opens and cleared when it closes, and they decide
 * which entry receives the DigestMethod and DigestValue data. The other flags only send text to
 * checks whose results are dropped. The identifier URI goes into name for CRLs and into value for
 * OCSP, and when the whole element closes the inherited buffer's bytes are stored on the record.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.crypto.signature.model.content.SignedContent;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;

public final class CompleteRevocationRefsWorker extends StaxWorker
{
  private SignatureRecord               revocationRefs          = null;
  private SignatureRecord.ReferenceEntry    currentCrlRef           = null;
  private SignatureRecord.AttributeEntry   currentOcspRef          = null;
  /**
   * For sibling CRLRef and OCSPRef elements, only one of readingCrl and readingOcsp is set at a
   * time. If both were set, the CRL branch is tested first and would receive the digest data.
   */
  private boolean                  readingCrl              = false;
  private boolean                  readingOcsp             = false;
  private boolean                  readingIssuer           = false;
  private boolean                  readingIssueTime        = false;
  private boolean                  readingNumber           = false;
  private boolean                  readingResponderId      = false;
  private boolean                  readingProducedAt       = false;
  private boolean                  readingDigestValue      = false;

  @Override
  protected final void onCharacters(XMLStreamReader reader)
      throws CertificateRetrievalException, IOException, XMLStreamException
  {
    super.onCharacters(reader);

    // issuer, times, number and responder are read and parsed but not kept
    if (this.readingIssuer)
    {
      reader.getText();
    }
    else if (this.readingIssueTime)
    {
      DateUtils.parseDate2(reader.getText(), DateUtils.isoDateFormat, false);
    }
    else if (this.readingNumber)
    {
      // Anything other than a plain integer throws NumberFormatException. For example, "42" and
      // "2147483648" pass, while " 42" throws.
      new java.math.BigInteger(reader.getText());
    }
    else if (this.readingResponderId)
    {
      reader.getText();
    }
    else if (this.readingProducedAt)
    {
      DateUtils.parseDate2(reader.getText(), DateUtils.isoDateFormat, false);
    }
    else if (this.readingDigestValue)
    {
      // With neither reference flag set, digest text outside any CRLRef or OCSPRef is ignored.
      if (this.readingCrl)
      {
        // Relies on the SignedContent created at the CRLRef start. Each characters event passes
        // only its own text.
        this.currentCrlRef.certificate.setDigest(reader.getText());
      }
      else if (this.readingOcsp)
      {
        this.currentOcspRef.certificate.setDigest(reader.getText());
      }
    }
  }

  @Override
  protected final void onEndElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException
  {
    super.onEndElement(reader);

    if (reader.getLocalName().equals("CRLRef"))
    {
      // The entry is added when the reference closes, after its identifier and digest have been
      // filled in.
      this.revocationRefs.addReference(this.currentCrlRef);

      this.readingCrl = false;
    }
    else if (reader.getLocalName().equals("OCSPRef"))
    {
      this.revocationRefs.addAttribute(this.currentOcspRef);

      this.readingOcsp = false;
    }
    else if (reader.getLocalName().equals("Issuer"))
    {
      this.readingIssuer = false;
    }
    else if (reader.getLocalName().equals("IssueTime"))
    {
      this.readingIssueTime = false;
    }
    else if (reader.getLocalName().equals("Number"))
    {
      this.readingNumber = false;
    }
    else if (reader.getLocalName().equals("ResponderID"))
    {
      this.readingResponderId = false;
    }
    else if (reader.getLocalName().equals("ProducedAt"))
    {
      this.readingProducedAt = false;
    }
    else if (reader.getLocalName().equals("DigestValue"))
    {
      this.readingDigestValue = false;
    }
    else if (reader.getLocalName().equals("CompleteRevocationRefs"))
    {
      // Stored at the close of the whole element, so the bytes are what the inherited buffer holds
      // after every reference.
      this.revocationRefs.setBytes(this.buffer.toByteArray());
    }
  }

  @Override
  protected final void onStartElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException,
      NoSuchAlgorithmException
  {
    super.onStartElement(reader);

    if (reader.getLocalName().equals("CompleteRevocationRefs"))
    {
      // Canonicalizer output is turned on here only in signing mode.
      if (this.signing)
      {
        this.canonicalizer.outputEnabled = true;
      }
    }
    else if (reader.getLocalName().equals("CRLRef"))
    {
      // Each CRLRef gets a fresh entry and SignedContent, so values from a previous reference do
      // not carry over.
      this.currentCrlRef = new SignatureRecord.ReferenceEntry();
      this.readingCrl = true;
      this.currentCrlRef.certificate = new SignedContent();
    }
    else if (reader.getLocalName().equals("OCSPRef"))
    {
      this.currentOcspRef = new SignatureRecord.AttributeEntry();
      this.readingOcsp = true;
      this.currentOcspRef.certificate = new SignedContent();
    }
    else if (reader.getLocalName().equals("CRLIdentifier"))
    {
      // Only the URI attribute is kept, and a missing attribute gives null. This needs an
      // enclosing CRLRef, because currentCrlRef is null until the first one starts.
      this.currentCrlRef.name = reader.getAttributeValue(null, "URI");
    }
    else if (reader.getLocalName().equals("OCSPIdentifier"))
    {
      // Same rule for OCSP: the URI goes into value, and an OCSPRef must have started first.
      this.currentOcspRef.value = reader.getAttributeValue(null, "URI");
    }
    else if (reader.getLocalName().equals("Issuer"))
    {
      this.readingIssuer = true;
    }
    else if (reader.getLocalName().equals("IssueTime"))
    {
      this.readingIssueTime = true;
    }
    else if (reader.getLocalName().equals("Number"))
    {
      this.readingNumber = true;
    }
    else if (reader.getLocalName().equals("ResponderID"))
    {
      this.readingResponderId = true;
    }
    else if (reader.getLocalName().equals("ProducedAt"))
    {
      this.readingProducedAt = true;
    }
    else if (!reader.getLocalName().equals("DigestAlgAndValue"))
    {
      if (reader.getLocalName().equals("DigestMethod"))
      {
        // The Algorithm URI becomes the content of the open reference's SignedContent. A
        // DigestMethod outside both reference types is ignored.
        if (this.readingCrl)
        {
          this.currentCrlRef.certificate.setContent(reader.getAttributeValue(null, "Algorithm"));
        }
        else if (this.readingOcsp)
        {
          this.currentOcspRef.certificate.setContent(reader.getAttributeValue(null, "Algorithm"));
        }
      }
      else if (reader.getLocalName().equals("DigestValue"))
      {
        this.readingDigestValue = true;
      }
    }

  }

  @Override
  public final Object getResult()
  {
    return this.revocationRefs;
  }

  public CompleteRevocationRefsWorker(String prefix, String startElem, String endElem,
      String[][] namespaces, String[][] attrsToRemove, boolean signing,
      String canonicalizationMethod, String[][] canonicalizationNamespaces, Map options)
  {
    super(prefix, startElem, endElem, null, null, true, canonicalizationMethod,
        canonicalizationNamespaces, options);

    // Created once here, so getResult returns a record even when no reference is read.
    this.revocationRefs = new SignatureRecord();
  }
}
