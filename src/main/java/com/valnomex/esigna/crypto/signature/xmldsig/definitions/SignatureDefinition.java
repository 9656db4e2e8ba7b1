package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

import com.valnomex.esigna.api.util.LogToolbox;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase <code>SignatureDefinition</code> esta Entidad es la punta de lanza de
 * la firma, esta recopila la informacion de todas las otras entidades y las
 * guarda.
 */
public class SignatureDefinition {
  private static final LogToolbox log = LogToolbox.createLogInstance(SignatureDefinition.class
      .getName());

  private String id;
  private SignedInfoDefinition signedInfo;
  private SignatureValueDefinition signatureValue;
  private KeyInfoDefinition keyInfo;
  /**
   * Null until set; nothing here links it to the certificates held in the X509 data of keyInfo.
   */
  private X509Certificate signatureCertificate = null;
  private boolean signedSignatureCertificate = false;
  private List<ObjectDefinition> objects;
  private boolean verificationResult;
  private String verificationResultMessage;
  private URI baseUri;
  private boolean counterSignature = false;
  /**
   * This and the counterSignature flag are set independently; neither setter changes the other.
   */
  private String counterSignatureRef;

  /**
   * Public and not final, so assigning it changes the default message for signatures built
   * afterwards.
   */
  public static String VERIFICATION_RESULT_OK = "verification successful";

  /**
   * A new signature counts as verified: the result starts true with VERIFICATION_RESULT_OK, so it
   * reads as valid until a check sets it false. baseUri stays null with this constructor.
   */
  public SignatureDefinition() {
    this.signedInfo = new SignedInfoDefinition();
    this.signatureValue = new SignatureValueDefinition();
    this.keyInfo = new KeyInfoDefinition();
    this.objects = new ArrayList<ObjectDefinition>();
    this.verificationResult = true;
    this.verificationResultMessage = VERIFICATION_RESULT_OK;
  }

  /**
   * Constructor que establece la direccion en la cual se encuentran todas las
   * referencias que no tengan una ruta. Se debe colocar con el siguiente tipo:
   * file///Volumes/usuario/temp/ <em>El cual tiene que apuntar a una carpeta</em>,
   * en el caso de las referencias colocar: file://input.xml solamente el nombre
   * del documento.
   * 
   * @param baseURI
   *          localizacion de todo el software que establecera como base para el
   *          acceso de referencias donde aparece un nombre.
   */
  public SignatureDefinition(URI baseURI) {
    // Same defaults as the no-argument constructor, plus the base used to resolve references that
    // carry only a name.
    this.baseUri = baseURI;
    this.signedInfo = new SignedInfoDefinition();
    this.signatureValue = new SignatureValueDefinition();
    this.keyInfo = new KeyInfoDefinition();
    this.objects = new ArrayList<ObjectDefinition>();
    this.verificationResult = true;
    this.verificationResultMessage = VERIFICATION_RESULT_OK;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public KeyInfoDefinition getKeyInfo() {
    return keyInfo;
  }

  public void setKeyInfo(KeyInfoDefinition keyInfo) {
    this.keyInfo = keyInfo;
  }

  /**
   * An index outside the list raises IndexOutOfBoundsException, which is logged and rethrown
   * unchanged.
   */
  public ObjectDefinition getObject(int index) throws Exception {
    try {
      return objects.get(index);
    }
    catch (Exception e) {
      log.error("[SignatureDefinition] Exception - getObject");
      throw e;
    }
  }

  /**
   * Returns the live list, not a copy; adding to it changes this signature's objects.
   */
  public List<ObjectDefinition> getObjects() {
    return objects;
  }

  /**
   * Replaces the list outright; getObject and getObjects then work on the list passed in.
   */
  public void setObjects(List<ObjectDefinition> objects) {
    this.objects = objects;
  }

  public SignatureValueDefinition getSignatureValue() {
    return signatureValue;
  }

  public void setSignatureValue(SignatureValueDefinition signatureValue) {
    this.signatureValue = signatureValue;
  }

  public SignedInfoDefinition getSignedInfo() {
    return signedInfo;
  }

  public void setSignedInfo(SignedInfoDefinition signedInfo) {
    this.signedInfo = signedInfo;
  }

  /**
   * Metodo que setea el resultado de la validacion de esta firma.
   * 
   * @param verificationResult
   *          resultado de la validacion.
   */
  public void setVerificationResult(boolean verificationResult) {
    // Does not touch the message; after setting false, set the message too or it still reads
    // VERIFICATION_RESULT_OK.
    this.verificationResult = verificationResult;
  }

  /**
   * Metodo que retorna el resultado de la validacion de esta firma.
   * 
   * @return resultado de la validacion.
   */
  public boolean getVerificationResult() {
    return verificationResult;
  }

  /**
   * Metodo que setea un mensaje cuando se produce algun error en la validacion.
   * 
   * @param verificationResultMessage
   *          mensaje de error de la validacion
   */
  public void setVerificationResultMessage(String verificationResultMessage) {
    this.verificationResultMessage = verificationResultMessage;
  }

  /**
   * Metodo que retorna un mensaje con respecto al error en la validacion de la
   * firma.
   * 
   * @return mensaje de error de la validacion
   */
  public String getVerificationResultMessage() {
    return verificationResultMessage;
  }

  public URI getBaseUri() {
    return baseUri;
  }

  public void setBaseUri(URI baseUri) {
    this.baseUri = baseUri;
  }

  public X509Certificate getSignatureCertificate() {
    return signatureCertificate;
  }

  public void setSignatureCertificate(X509Certificate signatureCertificate) {
    this.signatureCertificate = signatureCertificate;
  }

  public boolean isSignedSignatureCertificate() {
    return signedSignatureCertificate;
  }

  public void setIsSignedSignatureCertificate(boolean signedSignatureCertificate) {
    this.signedSignatureCertificate = signedSignatureCertificate;
  }

  public void setCounterSignature(boolean isCounterSignature) {
    this.counterSignature = isCounterSignature;
  }

  public boolean isCounterSignature() {
    return counterSignature;
  }

  /**
   * @param counterSignatureRef the counterSignatureRef to set
   */
  public void setCounterSignatureRef(String counterSignatureRef) {
    this.counterSignatureRef = counterSignatureRef;
  }

  /**
   * @return the counterSignatureRef
   */
  public String getCounterSignatureRef() {
    return counterSignatureRef;
  }
}
