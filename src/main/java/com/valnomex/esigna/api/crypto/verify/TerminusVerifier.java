/*
 * Verifies an XML document that holds a content block (FICHERO) and a Base64 signature text
 * (FIRMA) inside an element named xml. Input comes from a path, a byte array or a stream.
 * parseDocument parses it once and caches the DOM, and analyzeDocument copies the content bytes
 * and signature text into fields. checkSignature asks a remote SOAP service for the token state by
 * SHA-1 of the content. A state of 0 is accepted and the certificate is taken from the
 * S/MIME-wrapped signature; any other state falls back to local detached PKCS#7 verification plus
 * a revocation check. Outcomes go through the inherited setResult and setCertificate.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.cert.RevocationTable;
import com.valnomex.esigna.crypto.signature.pkcs7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.Terminus.serviciospki.ServiciospkiSoapBindingStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.utils.XMLUtils;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TerminusVerifier extends AbstractSignatureVerifier implements DataValidator
{
  /**
   * Cached parse: parseDocument parses only while this is null, so an instance reads its input
   * once.
   */
  private Document document;
  /**
   * There are three input sources, tried in the order data, then a non-empty filePath, then
   * stream; the first one set is used.
   */
  private String filePath = null;
  private byte[] data = null;
  private InputStream stream = null;

  /**
   * Holds the serialized FICHERO children as UTF-8 bytes; both the service digest and the local
   * PKCS#7 check use these bytes.
   */
  private byte[] content = null;
  /**
   * Holds the FIRMA text, sent to the service as is and Base64-decoded for local PKCS#7 checking
   * or S/MIME parsing.
   */
  private String signatureText = null;
  /**
   * Created only on the local-verification branch of checkSignature.
   */
  private PKCS7Verifier terminusSigner = null;
  private String ocspUrl = "http://webserv.pki.gva.es:8080/axis/services/serviciospki";
  private ServiciospkiSoapBindingStub ocspClient = null;
  private URL ocspUrlObject;
  /**
   * Stays null until checkSignature gets a reply from the OCSP client. getCommonName reads the
   * local signer whenever one has been created.
   */
  private Integer status = null;

  private static final EsignaLogger LOG = EsignaLogger.getLogger(TerminusVerifier.class.getName());

  public TerminusVerifier(String path)
  {
    this.filePath = path;
  }

  /**
   * The bytes go to stream rather than data, so parseDocument reads them as its third choice, and
   * a stream can be read only once.
   */
  public TerminusVerifier(byte[] data)
  {
    this.stream = new ByteArrayInputStream(data);
  }

  /**
   * With no source set, parseDocument leaves document null, logs that no data is set and returns
   * false; nothing here throws.
   */
  public TerminusVerifier()
  {
    try
    {
      parseDocument();
    }
    catch (Exception e)
    {
      LOG.debug("[EVerifyPKCS7] : El archivo firmado no es TERMINUS.", e);
    }
    catch (Throwable t)
    {
      LOG.debug("[EVerifyPKCS7] : El archivo firmado no es TERMINUS.", t);
    }

  }

  /**
   * True when parsing found both content and signature and the root name ends in "xml" ignoring
   * case, such as a root named xml or datosXml. On a failed parse the cached DOM is dropped so the
   * next call parses again.
   */
  @Override
  public final boolean isValid2()
  {
    boolean retorno = false;
    if (parseDocument())
    {
      retorno = document.getDocumentElement().getNodeName().toLowerCase().endsWith("xml".toLowerCase());
    }
    else
    {
      document = null;
    }
    return retorno;
  }

  @Override
  public final boolean isValid()
  {
    return false;
  }

  @Override
  public final byte[] getData()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Returns the extracted content bytes themselves, not a hash of them, or null before
   * analyzeDocument has found FICHERO.
   */
  @Override
  public final byte[] getDigest()
  {
    return content;
  }

  @Override
  public final void reset()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final String getDigestOid()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final String[] getWarnings()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final int getCode()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final boolean check(byte[] codeSignatureb64)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final boolean isCompleteDocument()
  {
    return false;
  }

  @Override
  public final boolean isVerified()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final String getPolicyUrl()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final String getContentType()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Unwraps the signature text in layers. It Base64-decodes it to a MIME message, reads the S/MIME
   * signed multipart, takes the first body part of the signed content, reads its text,
   * Base64-decodes that and parses it as PKCS#7. A certificate is returned only when the chain
   * holds exactly one; any cast or parse failure is logged and gives null.
   */
  public final X509Certificate extractCertificate()
  {
    X509Certificate certificate = null;
    PKCS7Formatter pk = null;
    SMIMESigned smimeSigned = null;
    MimeMultipart mm = null;
    MimeBodyPart signed = null;
    MimeMessage msg = null;
    Multipart multipart = null;
    MimeBodyPart bp = null;
    InputStream bpStream = null;
    byte[] sigBytes = null;
    String name = null;

    try
    {
      // getDefaultInstance returns a JVM-wide shared session; the empty Properties only matter
      // when it is first created.
      Session session = Session.getDefaultInstance(new Properties(), null);
      msg = new MimeMessage(session, new ByteArrayInputStream(BinaryUtil.decodeBase64(signatureText)));
      mm = (MimeMultipart) msg.getContent();
      smimeSigned = new SMIMESigned(mm);
      signed = smimeSigned.getContent();
      multipart = (Multipart) signed.getContent();
      bp = (MimeBodyPart) multipart.getBodyPart(0);
      bpStream = (InputStream) bp.getContent();
      sigBytes = BinaryUtil.readAllBytes(bpStream);
      name = new String(sigBytes);
      sigBytes = BinaryUtil.decodeBase64(name);
      pk = new PKCS7Formatter(sigBytes);

      if (pk.getCertificateChain().length == 1)
      {
        certificate = pk.getCertificateChain()[0];
      }
    }
    catch (Exception e)
    {
      LOG.error("", e);
      certificate = null;
    }
    return certificate;
  }

  @Override
  public final void loadDetachedFiles(String signatureFile, String originalFile)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final void loadDetachedStreams(InputStream inputSignature, InputStream inputOriginal)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * parseDocument keeps an already parsed DOM and prefers data, so the new path is read only by an
   * instance with no document and no data yet. Failures are logged, not thrown.
   */
  @Override
  public final void loadDocument(final String filePath)
  {
    try
    {
      this.filePath = filePath;
      parseDocument();
      checkSignature();
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
  }

  /**
   * The bytes go to data, the first-choice source, under the same caching rule as loadDocument;
   * the outcome is left in the state that checkSignature sets.
   */
  @Override
  public final void loadSignature(final byte[] signature)
  {
    try
    {
      this.data = signature;
      parseDocument();
      checkSignature();
    }
    catch (Exception e)
    {
      LOG.error("", e);
    }
  }

  @Override
  public final void loadDetachedMixed(String signatureFile, InputStream inputOriginal)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final byte[] sign(String name, String reason, String location, String contact,
      Collection certificates, Collection crls, int mode)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final boolean checkSignature()
  {

    boolean result = false;

    try
    {
      // The service receives the hex form of the digest bytes.
      byte[] hash = CryptoUtils.computeDigest(this.content, "SHA-1");

      // A new URL and service stub are built from ocspUrl on every call.
      this.ocspUrlObject = new URL(this.ocspUrl);
      this.ocspClient = new ServiciospkiSoapBindingStub(this.ocspUrlObject, null);
      this.status = this.ocspClient.getEstadoToken_hash(BinaryUtil.toHex(hash), this.signatureText);
      // The second query runs only after a non-zero first answer, and its answer replaces status.
      if (this.status.intValue() != 0)
      {
        // Tokens issued before the digest was sent whole were registered under the digest passed
        // through a String in the platform charset; they are asked for in that form too.
        this.status = this.ocspClient.getEstadoToken_hash(BinaryUtil.toHex(new String(hash).getBytes()), this.signatureText);
      }

      // State 0 from either query is accepted without local verification. The certificate comes
      // from extractCertificate, which is null unless the PKCS#7 holds exactly one, and a
      // one-entry RevocationTable records it under "CRL" with that state.
      if (this.status.intValue() == 0)
      {
        this.setCertificate(this.extractCertificate());
        this.signaturePolicy = new RevocationTable(1);
        this.signaturePolicy.add(this.getCertificate(), "CRL", this.status, null, null, null);
        this.setResult(String.valueOf(this.status), true);
        result = true;
      }
      else
      {
        // Verificamos la firma PKCS7 sobre el contenido:
        this.terminusSigner = new PKCS7Verifier();
        // This is the local fallback. The detached-verification outcome stays as result whatever
        // the revocation check below reports, and both values go to setResult.
        result = this.terminusSigner.verifyDetachedBytes(this.content, BinaryUtil.decodeBase64(this.signatureText));

        // Leemos la informacion del certificado
        this.setCertificate(this.terminusSigner.getCertificate());

        int revocada;

        // The revocation source is picked in order: attributes, then the superclass CRLs copied to
        // a list, then verifyCertificate when neither is present.
        if (this.getAttributes() != null)
        {
          revocada = this.verifyCrl(this.getAttributes());
        }
        else if (super.getCrls() != null)
        {
          revocada = this.verifyCrl(new ArrayList(super.getCrls()));
        }
        else
        {
          revocada = this.verifyCertificate();
        }

        this.setResult(String.valueOf(revocada), result);
      }
      // Releases a stream-based input once checking has finished.
      this.closeStream();
    }
    catch (Exception e)
    {
      // Any exception, such as a failed service call, is logged twice and makes the method return
      // false.
      LOG.warn("[EVerifyTerminus] Error verificando terminus.", e);
      LOG.error("", e);
      result = false;
    }

    return result;
  }

  private boolean parseDocument()
  {
    boolean retorno = false;
    DocumentBuilder builder = null;

    try
    {
      // The DOM is parsed at most once per instance, but analyzeDocument runs on every call and
      // re-reads content and signature from the cached DOM.
      if (this.document == null)
      {
        Init.init();
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(false);
        // Sin entidades ni DTD externas
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builder = documentBuilderFactory.newDocumentBuilder();
        if (data != null)
        {
          document = builder.parse(new ByteArrayInputStream(data));
        }
        else if ((filePath != null) && (!filePath.equals("")))
        {
          File file = new File(this.filePath);
          // A missing file is logged as a warning; other parse failures are logged at debug level
          // as input that is not this format.
          if (!file.exists())
          {
            throw new FileNotFoundException("[EVerifyTerminus] Fichero con ruta " + this.filePath + " no encontrado.");
          }
          document = builder.parse(file);
        }
        else if (stream != null)
        {
          document = builder.parse(stream);
        }

      }

      this.analyzeDocument();

      // Success needs both pieces; a document with content but no FIRMA returns false and stays
      // cached.
      if (this.content != null && this.signatureText != null)
      {
        retorno = true;
      }
    }
    catch (FileNotFoundException fnfe)
    {
      LOG.warn("[EVerifyTerminus] Error al verificar fichero : " + this.filePath, fnfe);
      retorno = false;
    }
    catch (Exception e)
    {
      LOG.debug("[EVerifyTerminus] : El archivo firmado no es Terminus.", e);
      retorno = false;
    }
    catch (Throwable t)
    {
      LOG.debug("[EVerifyTerminus] : El archivo firmado no es Terminus.", t);
      retorno = false;
    }
    return retorno;
  }

  private void analyzeDocument()
  {
    // One buffer is shared by every FICHERO child, text nodes included, across all FICHERO
    // elements, so content ends as their whole concatenation.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try
    {
      if (this.document != null)
      {
        // Obtenemos el contenido y la firma del documento.
        NodeList nodeList = this.document.getElementsByTagName("xml");
        // Only the first element named xml anywhere in the tree is used, and only its direct
        // children are examined.
        if (nodeList.getLength() > 0)
        {
          Node xmlNode = nodeList.item(0);

          if (xmlNode != null)
          {
            NodeList xmlChildren = xmlNode.getChildNodes();
            for (int j = 0; j < xmlChildren.getLength(); j++)
            {
              Node xmlChild = xmlChildren.item(j);
              if (xmlChild.getNodeName().equals("FICHERO"))
              {
                NodeList fileNodes = xmlChild.getChildNodes();
                for (int k = 0; k < fileNodes.getLength(); k++)
                {
                  Node ficheroNode = fileNodes.item(k);
                  XMLUtils.outputDOM(ficheroNode, baos);
                  // Reassigned after each child, so it always holds the entire buffer written so
                  // far.
                  this.content = baos.toString("UTF-8").getBytes("UTF-8");
                }
              }

              if (xmlChild.getNodeName().equals("FIRMA_FICHERO"))
              {
                NodeList fileNodes = xmlChild.getChildNodes();
                for (int k = 0; k < fileNodes.getLength(); k++)
                {
                  Node ficheroNode = fileNodes.item(k);
                  // With several FIRMA children, the last one's text wins.
                  if (ficheroNode.getNodeName().equals("FIRMA"))
                  {
                    this.signatureText = ficheroNode.getTextContent();
                  }
                }
              }
            }
          }
          else
          {
            LOG.error("[EVerifyTerminus] -> analizeTerminus: Error inicializando. No es un fichero Terminus.");
          }
        }
        else
        {
          LOG.error("[EVerifyTerminus] -> analizeTerminus: Error inicializando. No es un fichero Terminus.");
        }

        baos.close();
      }
      else
      {
        LOG.error("[EVerifyTerminus] -> analizeTerminus: Error inicializando. Datos no establecidos");
      }
    }
    catch (Exception e)
    {
      LOG.debug("[EVerifyTerminus] -> analizeTerminus: Error inicializando. No es un fichero Terminus.", e);
    }
  }

  @Override
  public final String getCommonName()
  {
    // Any failure reading the signer gives the empty string.
    String cn = "";

    try
    {
      if (this.terminusSigner != null)
      {
        cn = this.terminusSigner.getCommonName();
      }
    }
    catch (Exception e)
    {
      LOG.error("", e);
      cn = "";
    }
    return cn;
  }

  @Override
  public final String getAlgorithm2()
  {
    return ("TERMINUS");
  }

  @Override
  public final void setName(String name)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final String getName3()
  {
    return "";
  }

  @Override
  public final void setEnabled(boolean enabled)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final void writeTo(OutputStream outputStream)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final String getLabel()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final String lookupLabel(String nodeName)
  {
    String retorno;
    try
    {
      // Writes the extracted content to the path passed as nodeName and returns that path, or ""
      // when writing fails.
      FileUtils.writeFile(nodeName, this.content);
      retorno = nodeName;
    }
    catch (Exception ex)
    {
      retorno = "";
      LOG.warn("[EVerifyTerminus] Error al extraer fichero original.", ex);
    }
    return retorno;
  }

  @Override
  public final String createTempFile(String prefix)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public final String createTempFileIn(String prefix, String path)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  private void closeStream()
  {
    // The field is cleared in finally, so a second call does nothing, even after a failed close.
    if (this.stream != null)
    {
      try
      {
        this.stream.close();
      }
      catch (IOException ex)
      {
        LOG.debug("[EVerifyPKCS7] error al cerrar stream.", ex);
      }
      finally
      {
        this.stream = null;
      }
    }
  }

  @Override
  public void finalize()
  {
    // Fields are cleared before closeStream, but stream is not among them, so it still gets
    // closed; any Throwable is logged rather than passed on.
    try
    {
      super.finalize();

      //Anulamos todas las variables.
      this.document = null;
      this.filePath = null;
      this.data = null;
      this.content = null;
      this.signatureText = null;
      this.terminusSigner = null;
      this.ocspUrl = null;
      this.ocspClient = null;
      this.ocspUrlObject = null;
      this.status = null;

      //Cerramos el stream si no esta cerrado.
      closeStream();
    }
    catch (Throwable et)
    {
      LOG.error("", et);
    }
  }

}
