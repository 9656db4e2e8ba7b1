/*
 * Collects commitment type indications from a streamed XAdES signature into a list of
 * SignaturePolicyId2 entries, one per CommitmentTypeIndication element. The StAX callbacks share
 * boolean flags that record which child element is open: onStartElement sets a flag, onCharacters
 * stores text while it is set, and onEndElement clears it. Each new indication also registers a
 * SignaturePolicyIdentifierWorker2 in the inherited workers list. When a CommitmentTypeId element
 * closes, that worker's PolicyNotice becomes the value of the latest entry, and every handler
 * writes only to that last entry.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.signature.xades.stax.SignatureWorker;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyNotice;
import com.valnomex.esigna.crypto.signature.model.policy.details.SignaturePolicyId2;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;

public class CommitmentTypeIndicationWorker extends StaxWorker
{
  /**
   * Grows by one entry per CommitmentTypeIndication start, and all callbacks update only the last
   * entry, so a child seen before the first indication makes get(size() - 1) throw
   * IndexOutOfBoundsException.
   */
  private List<SignaturePolicyId2> commitmentTypes        = null;
  private boolean                  readingObjectReference = false;
  private boolean                  readingAllSignedDataObjects = false;
  private boolean                  readingQualifier       = false;
  /**
   * Created fresh at each CommitmentTypeQualifier start and set to null at its end, so text from
   * an earlier qualifier never carries over into the next one.
   */
  private ByteArrayOutputStream    qualifierBuffer        = null;

  private static final EsignaLogger logger                = EsignaLogger
                                                              .getLogger2(CommitmentTypeIndicationWorker.class
                                                                  .getName());

  public CommitmentTypeIndicationWorker(String prefix, String startElem, String endElem,
      String[][] namespaces, String[][] attrsToRemove, Map options)
  {
    super(prefix, startElem, endElem, null, attrsToRemove, options);

    this.commitmentTypes = new ArrayList<SignaturePolicyId2>();
  }

  @Override
  protected final void onCharacters(XMLStreamReader reader) throws IOException
  {
    if (this.readingObjectReference)
    {
      // Each characters event adds one identifier, so text the parser delivers in several events
      // arrives as several identifiers.
      this.commitmentTypes.get(this.commitmentTypes.size() - 1).addIdentifier(reader.getText());
      // An ObjectReference clears the modified mark and an AllSignedDataObjects element sets it,
      // so whichever arrives last decides the value.
      this.commitmentTypes.get(this.commitmentTypes.size() - 1).setModified(false);
    }
    else if(this.readingAllSignedDataObjects)
    {
      this.commitmentTypes.get(this.commitmentTypes.size() - 1).setModified(true);
    }
    else if (this.readingQualifier)
    {
      // Qualifier text is accumulated because the parser may deliver it in several events. It is
      // encoded with the platform default charset, the same one used to decode it when the element
      // ends.
      this.qualifierBuffer.write(reader.getText().getBytes());
    }
  }

  @Override
  protected final void onEndElement(XMLStreamReader reader)
  {
    if (reader.getLocalName().equals("ObjectReference"))
    {
      this.readingObjectReference = false;
    }
    else if(reader.getLocalName().equals("AllSignedDataObjects"))
    {
      this.readingAllSignedDataObjects = false;
    }
    else if (reader.getLocalName().equals("CommitmentTypeQualifier"))
    {
      this.readingQualifier = false;

      // The whole buffered qualifier becomes a single item of the latest entry.
      this.commitmentTypes.get(this.commitmentTypes.size() - 1).addItem(
          new String(this.qualifierBuffer.toByteArray()));

      this.qualifierBuffer = null;
    }
    else if (reader.getLocalName().equals("CommitmentTypeId"))
    {

      // Every worker in the list is checked, including those added for earlier indications, and
      // each match overwrites the value, so the matching worker nearest the end of the list
      // decides the result.
      for (int i = 0; i < this.workers.size(); i++)
      {
        if (this.workers.get(i) instanceof SignaturePolicyIdentifierWorker2)
        {
          logger.debug("[CommitmentTypeIndicationWorker] CommitmentTypeIdWorker encontrado.");
          this.commitmentTypes.get(this.commitmentTypes.size() - 1)
              .setValue((PolicyNotice) this.workers.get(i).getResult());

        }
      }
    }
  }

  @Override
  protected final void onStartElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException,
      NoSuchAlgorithmException
  {
    super.onStartElement(reader);

    if (reader.getLocalName().equals("CommitmentTypeIndication"))
    {
      SignaturePolicyId2 commitmentType = new SignaturePolicyId2(SignatureWorker.URI_XADES);
      this.commitmentTypes.add(commitmentType);

      try
      {
        // The child worker gets CommitmentTypeId as both its start and end element, so it reads
        // only that subtree and fills a PolicyNotice from its Identifier, Description and
        // DocumentationReference children.
        SignaturePolicyIdentifierWorker2 commitmentTypeIdentifierWorker =
            new SignaturePolicyIdentifierWorker2(this.prefix, "CommitmentTypeId",
                "CommitmentTypeId", null, null, this.options);
        this.workers.add(commitmentTypeIdentifierWorker);
      }
      catch (Exception e)
      {
        // Logs and then rethrows, so a failure to build the child worker still reaches the caller.
        logger.error("[CommitmentTypeIndicationWorker] - addWorkers");
        throw e;
      }
    }
    else if (reader.getLocalName().equals("ObjectReference"))
    {
      this.readingObjectReference = true;
    }
    else if(reader.getLocalName().equals("AllSignedDataObjects"))
    {
      this.readingAllSignedDataObjects = true;
      // The flag is also set here at the start, so an AllSignedDataObjects element with no text
      // still marks the entry as modified.
      this.commitmentTypes.get(this.commitmentTypes.size() - 1).setModified(true);
    }
    else if (reader.getLocalName().equals("CommitmentTypeQualifier"))
    {
      this.qualifierBuffer = new ByteArrayOutputStream();
      this.readingQualifier = true;
    }
  }

  @Override
  public final Object getResult()
  {
    // Returns the list field itself, holding one entry per indication read so far.
    return this.commitmentTypes;
  }
}
