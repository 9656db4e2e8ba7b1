/*
 * Reads the CompleteCertificateRefs property of a streamed signature into one SignatureChunks
 * object, with one chunk per Cert element. Each chunk carries a SignedContent that holds the
 * digest algorithm URI and the digest value. onStartElement creates the chunk and its
 * SignedContent and raises flags, and onCharacters stores the digest text. onEndElement adds each
 * finished chunk and, when the whole element closes, stores the bytes held by the inherited
 * buffer.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.signature.model.content.SignedContent;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;

public final class CompleteCertificateRefsWorker extends StaxWorker
{
  /**
   * The single result object. It is created in the constructor, so getResult returns it even when
   * no Cert has been read.
   */
  private SignatureChunks                       certificateRefs       = null;
  private SignatureChunks.Chunk              currentCertificateRef = null;
  private boolean                  readingIssuerName        = false;
  private boolean                  readingSerialNumber      = false;
  private boolean                  readingDigestValue       = false;

  @Override
  protected final void onCharacters(XMLStreamReader reader)
      throws CertificateRetrievalException, IOException, XMLStreamException
  {
    super.onCharacters(reader);

    // issuer name and serial number are read but not kept
    if (this.readingIssuerName)
    {
      reader.getText();
    }
    else if (this.readingSerialNumber)
    {
      reader.getText();
    }
    else if (this.readingDigestValue)
    {
      // Needs a DigestMethod earlier in the same Cert, because that is where the SignedContent is
      // created. Each characters event calls setDigest with only that event's text.
      this.currentCertificateRef.certificate.setDigest(reader.getText());
    }
  }

  @Override
  protected final void onEndElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException
  {
    super.onEndElement(reader);

    if (reader.getLocalName().equals("Cert"))
    {
      // The chunk added here is the one created at this Cert's start. Each
      // DigestMethod gives it a new SignedContent.
      this.certificateRefs.addChunk(this.currentCertificateRef);
    }
    else if (reader.getLocalName().equals("X509IssuerName"))
    {
      this.readingIssuerName = false;
    }
    else if (reader.getLocalName().equals("X509SerialNumber"))
    {
      this.readingSerialNumber = false;
    }
    else if (reader.getLocalName().equals("DigestValue"))
    {
      this.readingDigestValue = false;
    }
    else if (reader.getLocalName().equals("CompleteCertificateRefs"))
    {
      // Taken at the close of the whole element, so the stored bytes are whatever the inherited
      // buffer holds after every reference inside it.
      this.certificateRefs.setBytes(this.buffer.toByteArray());
    }
  }

  @Override
  protected final void onStartElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException,
      NoSuchAlgorithmException
  {
    super.onStartElement(reader);

    if (reader.getLocalName().equals("CompleteCertificateRefs"))
    {
      // Canonicalizer output is turned on at this element only in signing mode. Otherwise it is
      // left as the base set it.
      if (this.signing)
      {
        this.canonicalizer.outputEnabled = true;
      }

      // Replaced at the first Cert start, so this chunk matters only for a child that appears
      // outside any Cert.
      this.currentCertificateRef = new SignatureChunks.Chunk();

      // the URI attribute is read but not kept
      reader.getAttributeValue(null, "URI");
    }
    else if (reader.getLocalName().equals("Cert"))
    {
      this.currentCertificateRef = new SignatureChunks.Chunk();
    }
    else if (reader.getLocalName().equals("DigestMethod"))
    {
      // A new SignedContent is created for each DigestMethod, with the Algorithm attribute as its
      // content. A missing attribute passes null to setContent.
      this.currentCertificateRef.certificate = new SignedContent();

      this.currentCertificateRef.certificate.setContent(reader.getAttributeValue(null, "Algorithm"));
    }
    else if (reader.getLocalName().equals("DigestValue"))
    {
      this.readingDigestValue = true;
    }
    else if (reader.getLocalName().equals("X509IssuerName"))
    {
      this.readingIssuerName = true;
    }
    else if (reader.getLocalName().equals("X509SerialNumber"))
    {
      this.readingSerialNumber = true;
    }

  }

  @Override
  public final Object getResult()
  {
    return this.certificateRefs;
  }

  /**
   * Passes null for both the namespace and the attribute lists, hands the canonicalization method
   * and namespaces to the base, and then creates the result container.
   */
  public CompleteCertificateRefsWorker(String prefix, String startElem, String endElem,
      String[][] namespaces, String[][] attrsToRemove, boolean signing,
      String canonicalizationMethod, String[][] canonicalizationNamespaces, Map options)
  {
    super(prefix, startElem, endElem, null, null, true, canonicalizationMethod,
        canonicalizationNamespaces, options);

    this.certificateRefs = new SignatureChunks();
  }
}
