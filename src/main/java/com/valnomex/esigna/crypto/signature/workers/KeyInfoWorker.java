/*
 * Parses a KeyInfo element of a streamed signature into a KeyInfoDefinition holding its Id, its
 * X509 data and its canonicalized bytes. At the KeyInfo start it registers a KeyValueWorker and an
 * X509DataWorker and turns on canonicalizer output. When KeyValue or X509Data closes, the matching
 * child worker's result goes to setResult, which copies only X509 data into the definition. When
 * KeyInfo closes, the inherited buffer's bytes are saved as the canonicalized form.
 */
package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.KeyInfoDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.RSAKeyValueDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.X509DataDefinition;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;

public class KeyInfoWorker extends StaxWorker
{
  /**
   * Created in the constructor and returned by getResult, so callers get an object even when no
   * child element was seen.
   */
  private KeyInfoDefinition                 keyInfo = null;

  private static final EsignaLogger logger2 = EsignaLogger.getLogger2(KeyInfoWorker.class.getName());

  public KeyInfoWorker(String prefix, String startElem, String endElem, String[][] namespaces,
      String[][] attrsToRemove, boolean signing, String canonicalizationMethod,
      String[][] canonicalizationNamespaces, Map options)
  {
    super(prefix, startElem, endElem, null, null, true, canonicalizationMethod,
        canonicalizationNamespaces, options);

    this.keyInfo = new KeyInfoDefinition();
  }

  @Override
  protected final void onCharacters(XMLStreamReader reader)
      throws CertificateRetrievalException, IOException, XMLStreamException
  {
    // Only the base handling runs; no KeyInfo text is read here.
    super.onCharacters(reader);
  }

  @Override
  protected final void onEndElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException
  {
    super.onEndElement(reader);

    if (reader.getLocalName().equals("KeyValue"))
    {
      // Each KeyValueWorker result is cast to RSAKeyValueDefinition and passed to setResult, which
      // leaves keyInfo unchanged for that type. Matching workers are visited in list order.
      for (int i = 0; i < this.workers.size(); i++)
      {
        if (this.workers.get(i) instanceof KeyValueWorker)
        {
          logger2.debug("[KeyInfoWorker] KeyValueWorker encontrado.");
          this.setResult((RSAKeyValueDefinition) this.workers.get(i).getResult());
        }
      }
    }
    else if (reader.getLocalName().equals("X509Data"))
    {
      // Each X509DataWorker in the list passes its result in turn, so the one nearest the end of
      // the list sets the X509 data last.
      for (int i = 0; i < this.workers.size(); i++)
      {
        if (this.workers.get(i) instanceof X509DataWorker)
        {
          logger2.debug("[KeyInfoWorker] X509DataWorker encontrado.");
          this.setResult((X509DataDefinition) this.workers.get(i).getResult());
        }
      }
    }
    else if (reader.getLocalName().equals("KeyInfo"))
    {
      // Stored at this end tag, so the bytes are whatever the inherited buffer gathered up to the
      // close of KeyInfo.
      this.keyInfo.setKeyInfoCanonicalized(this.buffer.toByteArray());
    }
  }

  @Override
  protected final void onStartElement(XMLStreamReader reader)
      throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException,
      NoSuchAlgorithmException
  {
    super.onStartElement(reader);

    if (reader.getLocalName().equals("KeyInfo"))
    {
      try
      {
        KeyValueWorker keyValueWorker =
            new KeyValueWorker(this.prefix, "KeyValue", "KeyValue", null, null, this.options);
        this.workers.add(keyValueWorker);

        X509DataWorker x509DataWorker =
            new X509DataWorker(this.prefix, "X509Data", "X509Data", null, null, this.options);
        this.workers.add(x509DataWorker);
      }
      catch (Exception e)
      {
        logger2.error("[KeyInfoWorker] - addWorkers");
        throw e;
      }

      // Turned on whatever the signing mode, unlike the reference workers, which turn it on only
      // when signing.
      this.canonicalizer.outputEnabled = true;

      // A KeyInfo without an Id attribute stores a null Id.
      this.keyInfo.setId(reader.getAttributeValue(null, "Id"));
    }
  }

  @Override
  public final Object getResult()
  {
    return keyInfo;
  }

  @Override
  public final void setResult(Object result)
  {
    // The base receives every result first. Only an X509DataDefinition is then copied into
    // keyInfo, and other types change nothing here.
    super.setResult(result);

    if (result instanceof X509DataDefinition)
    {
      this.keyInfo.setX509Data((X509DataDefinition) result);

    }
    else if (result instanceof RSAKeyValueDefinition)
    {
      // key values are not stored in the key info
    }
  }
}
