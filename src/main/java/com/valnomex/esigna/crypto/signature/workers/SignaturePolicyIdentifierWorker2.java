/*
 * Fills one PolicyNotice from a policy or commitment type identifier subtree. Identifier text
 * becomes the notice reference, Description text the explicit text, and each
 * DocumentationReference text is added as a notice number. Flags set in onStartElement and cleared
 * in onEndElement decide where onCharacters sends text. CommitmentTypeIndicationWorker reads the
 * notice through getResult when its CommitmentTypeId element closes.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyNotice;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class SignaturePolicyIdentifierWorker2 extends StaxWorker
{
  /**
   * Created once per worker, so every element this worker reads writes into the same notice.
   */
  private PolicyNotice               policyId               = null;
  private boolean                    readingIdentifier      = false;
  private boolean                    readingDescription     = false;
  private boolean                    readingDocumentationRef     = false;


  public SignaturePolicyIdentifierWorker2(String prefix, String startElem, String endElem,
      String[][] nsURIsToDiscard, String[][] attrsToRemove, Map options)
  {
    super(prefix, startElem, endElem, null, null, options);

    policyId = new PolicyNotice();
  }

  @Override
  protected final void onCharacters(XMLStreamReader reader)
      throws CertificateRetrievalException, IOException, XMLStreamException
  {
    super.onCharacters(reader);

    if (readingIdentifier)
    {
      // Called for each characters event with only that event's text.
      policyId.setNoticeRef(reader.getText());
    }
    else if (readingDescription)
    {
      policyId.setExplicitText(reader.getText());
    }
    else if(readingDocumentationRef)
    {
      // Unlike the two setters above, this call adds, so several references, or one reference
      // split across events, give several notice numbers.
      policyId.addNoticeNumber(reader.getText());
    }
  }

  @Override
  protected final void onEndElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException
  {
    super.onEndElement(reader);

    if (reader.getLocalName().equals("Identifier"))
    {
      readingIdentifier = false;
    }
    else if (reader.getLocalName().equals("Description"))
    {
      readingDescription = false;
    }
    else if(reader.getLocalName().equals("DocumentationReference"))
    {
      readingDocumentationRef = false;
    }
  }

  @Override
  protected final void onStartElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException,
      NoSuchAlgorithmException
  {
    super.onStartElement(reader);

    if (reader.getLocalName().equals("Identifier"))
    {
      readingIdentifier = true;
    }
    else if (reader.getLocalName().equals("Description"))
    {
      readingDescription = true;
    }
    else if(reader.getLocalName().equals("DocumentationReference"))
    {
      readingDocumentationRef = true;
    }
  }

  @Override
  public final Object getResult()
  {
    // Returns the notice field itself, which later events can still change.
    return this.policyId;
  }
}
