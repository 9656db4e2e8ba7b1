/*
 * Collects DataObjectFormat properties from a streamed signature into a list of PolicyHashInfo
 * objects, one per DataObjectFormat element. The ObjectReference attribute goes into the algorithm
 * field. Text of Description, MimeType and Encoding goes into digestValue, uri and description,
 * each routed by a flag set at start and cleared at end. Each format also adds an
 * ObjectIdentifierWorker to the inherited workers list, and when an ObjectIdentifier closes, that
 * worker's PolicyNotice becomes the notice of the latest entry.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.signature.xades.stax.SignatureWorker;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyNotice;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;

public class DataObjectFormatWorker extends StaxWorker
{
  /**
   * All text and notices go into the last entry, so a DataObjectFormat start must come before its
   * children. With an empty list, get(size() - 1) throws IndexOutOfBoundsException.
   */
  private List<PolicyHashInfo>        dataObjectFormats = null;

  private boolean                  readingDescription    = false;
  private boolean                  readingMimeType       = false;
  private boolean                  readingEncoding       = false;

  private static final EsignaLogger logger               = EsignaLogger
                                                             .getLogger2(DataObjectFormatWorker.class
                                                                 .getName());

  public DataObjectFormatWorker(String prefix, String startElem, String endElem,
      String[][] namespacesToRemove, String[][] attributesToRemove, Map options)
  {
    super(prefix, startElem, endElem, null, attributesToRemove, options);

    this.dataObjectFormats = new ArrayList<PolicyHashInfo>();
  }

  @Override
  protected final void onCharacters(XMLStreamReader reader)
  {
    if (this.readingDescription)
    {
      // Description text is kept in the digestValue field. Each characters event overwrites the
      // field, so when the text is split across events only the last part stays.
      this.dataObjectFormats.get(this.dataObjectFormats.size() - 1).digestValue = reader.getText();
    }
    else if (this.readingMimeType)
    {
      this.dataObjectFormats.get(this.dataObjectFormats.size() - 1).uri = reader.getText();
    }
    else if (this.readingEncoding)
    {
      this.dataObjectFormats.get(this.dataObjectFormats.size() - 1).description = reader.getText();
    }
  }

  @Override
  protected final void onEndElement(XMLStreamReader reader)
  {
    if (reader.getLocalName().equals("Description"))
    {
      this.readingDescription = false;
    }
    else if (reader.getLocalName().equals("MimeType"))
    {
      this.readingMimeType = false;
    }
    else if (reader.getLocalName().equals("Encoding"))
    {
      this.readingEncoding = false;
    }
    else if (reader.getLocalName().equals("ObjectIdentifier"))
    {
      // Every ObjectIdentifierWorker in the list is visited, including those added for earlier
      // formats, and the last one found sets the notice.
      for (int i = 0; i < this.workers.size(); i++)
      {
        if (this.workers.get(i) instanceof ObjectIdentifierWorker)
        {
          this.dataObjectFormats.get(this.dataObjectFormats.size() - 1).notice =
              (PolicyNotice) this.workers.get(i).getResult();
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

    if (reader.getLocalName().equals("DataObjectFormat"))
    {
      PolicyHashInfo dataobjFormat = new PolicyHashInfo(SignatureWorker.URI_XADES);
      // A missing ObjectReference attribute leaves algorithm null.
      dataobjFormat.algorithm = reader.getAttributeValue(null, "ObjectReference");

      this.dataObjectFormats.add(dataobjFormat);
      try
      {
        // Bound to ObjectIdentifier as both start and end element, so it reads only that subtree.
        ObjectIdentifierWorker objectIdentifierWorker =
            new ObjectIdentifierWorker(this.prefix, "ObjectIdentifier", "ObjectIdentifier", null,
                null, this.options);
        this.workers.add(objectIdentifierWorker);
      }
      catch (Exception e)
      {
        // Logs the failure, then rethrows it to the caller.
        logger.error("[DataObjectFormatWorker] - addWorkers");
        throw e;
      }
    }
    else if (reader.getLocalName().equals("Description"))
    {
      this.readingDescription = true;
    }
    else if (reader.getLocalName().equals("MimeType"))
    {
      this.readingMimeType = true;
    }
    else if (reader.getLocalName().equals("Encoding"))
    {
      this.readingEncoding = true;
    }
  }

  @Override
  public final Object getResult()
  {
    // Returns the list field itself.
    return this.dataObjectFormats;
  }

}
