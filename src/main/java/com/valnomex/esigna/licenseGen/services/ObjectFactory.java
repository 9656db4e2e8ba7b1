package com.valnomex.esigna.licenseGen.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.valnomex.esigna.licenseGen.services package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.valnomex.esigna.licenseGen.services
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link GenerateRequestedSignedLicenseByTicketResponse }
	 * 
	 */
	public GenerateRequestedSignedLicenseByTicketResponse createGenerateRequestedSignedLicenseByTicketResponse() {
		// Each call returns a new instance. Nothing is cached or shared between callers, so
		// filling one object does not affect another.
		return new GenerateRequestedSignedLicenseByTicketResponse();
	}

	/**
	 * Create an instance of {@link GenerateRequestedLicenseByTicketResponse }
	 * 
	 */
	public GenerateRequestedLicenseByTicketResponse createGenerateRequestedLicenseByTicketResponse() {
		return new GenerateRequestedLicenseByTicketResponse();
	}

	/**
	 * Create an instance of {@link GenerateRequestedLicenseByUserData }
	 * 
	 */
	public GenerateRequestedLicenseByUserData createGenerateRequestedLicenseByUserData() {
		return new GenerateRequestedLicenseByUserData();
	}

	/**
	 * Create an instance of {@link GenerateRequestedSignedLicenseByTicket }
	 * 
	 */
	public GenerateRequestedSignedLicenseByTicket createGenerateRequestedSignedLicenseByTicket() {
		return new GenerateRequestedSignedLicenseByTicket();
	}

	/**
	 * Create an instance of {@link GenerateRequestedLicenseByUserDataResponse }
	 * 
	 */
	public GenerateRequestedLicenseByUserDataResponse createGenerateRequestedLicenseByUserDataResponse() {
		return new GenerateRequestedLicenseByUserDataResponse();
	}

	/**
	 * Create an instance of {@link GenerateRequestedLicense }
	 * 
	 */
	public GenerateRequestedLicense createGenerateRequestedLicense() {
		return new GenerateRequestedLicense();
	}

	/**
	 * Create an instance of {@link GenerateRequestedSignedLicense }
	 * 
	 */
	public GenerateRequestedSignedLicense createGenerateRequestedSignedLicense() {
		return new GenerateRequestedSignedLicense();
	}

	/**
	 * Create an instance of {@link GenerateRequestedSignedLicenseResponse }
	 * 
	 */
	public GenerateRequestedSignedLicenseResponse createGenerateRequestedSignedLicenseResponse() {
		return new GenerateRequestedSignedLicenseResponse();
	}

	/**
	 * Create an instance of {@link GenerateRequestedLicenseByKey }
	 * 
	 */
	public GenerateRequestedLicenseByKey createGenerateRequestedLicenseByKey() {
		return new GenerateRequestedLicenseByKey();
	}

	/**
	 * Create an instance of {@link GenerateRequestedLicenseResponse }
	 * 
	 */
	public GenerateRequestedLicenseResponse createGenerateRequestedLicenseResponse() {
		return new GenerateRequestedLicenseResponse();
	}

	/**
	 * Create an instance of {@link GenerateRequestedLicenseByTicket }
	 * 
	 */
	public GenerateRequestedLicenseByTicket createGenerateRequestedLicenseByTicket() {
		return new GenerateRequestedLicenseByTicket();
	}

	/**
	 * Create an instance of {@link GenerateRequestedLicenseByKeyResponse }
	 * 
	 */
	public GenerateRequestedLicenseByKeyResponse createGenerateRequestedLicenseByKeyResponse() {
		return new GenerateRequestedLicenseByKeyResponse();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GenerateRequestedLicenseByUserDataResponse.class)
	public JAXBElement<String> createGenerateRequestedLicenseByUserDataResponseReturn(String value) {
		// A null value is accepted and marshals as an element marked nil rather than leaving it
		// out. The scope ties this "return" to the user-data response, keeping it apart from the
		// five other "return" declarations that share the QName.
		return new JAXBElement<String>(_GenerateRequestedLicenseByUserDataResponseReturn_QNAME, String.class,
				GenerateRequestedLicenseByUserDataResponse.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idproduct", scope = GenerateRequestedLicense.class)
	public JAXBElement<String> createGenerateRequestedLicenseIdproduct(String value) {
		// idproduct is declared in six scopes with one QName. JAXB tells them apart only by the
		// scope class, so each pairing of scope and name may appear once in this registry.
		return new JAXBElement<String>(_GenerateRequestedLicenseIdproduct_QNAME, String.class,
				GenerateRequestedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = GenerateRequestedLicense.class)
	public JAXBElement<String> createGenerateRequestedLicenseIduser(String value) {
		// iduser follows the same pattern as idproduct: one shared QName, six scopes, one
		// declaration per scope.
		return new JAXBElement<String>(_GenerateRequestedLicenseIduser_QNAME, String.class,
				GenerateRequestedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cerB64encoded", scope = GenerateRequestedLicense.class)
	public JAXBElement<String> createGenerateRequestedLicenseCerB64Encoded(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseCerB64Encoded_QNAME, String.class,
				GenerateRequestedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GenerateRequestedSignedLicenseResponse.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseResponseReturn(String value) {
		// Reuses the "return" QName. Only the scope argument separates the signed-license response
		// from the other responses.
		return new JAXBElement<String>(_GenerateRequestedLicenseByUserDataResponseReturn_QNAME, String.class,
				GenerateRequestedSignedLicenseResponse.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio1", scope = GenerateRequestedSignedLicense.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseDominio1(String value) {
		// dominio1, dominio2 and host are declared only for the signed, signed-by-ticket and
		// by-key requests. The plain, by-user-data and unsigned by-ticket requests have no such
		// elements here.
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseDominio1_QNAME, String.class,
				GenerateRequestedSignedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio2", scope = GenerateRequestedSignedLicense.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseDominio2(String value) {
		// Shares its QName with the dominio2 elements of the signed-by-ticket and by-key scopes,
		// so renaming the constant's local part changes all three.
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseDominio2_QNAME, String.class,
				GenerateRequestedSignedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idproduct", scope = GenerateRequestedSignedLicense.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseIdproduct(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIdproduct_QNAME, String.class,
				GenerateRequestedSignedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "host", scope = GenerateRequestedSignedLicense.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseHost(String value) {
		// host uses one QName for its three scopes. Here it belongs to the signed request.
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseHost_QNAME, String.class,
				GenerateRequestedSignedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = GenerateRequestedSignedLicense.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseIduser(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIduser_QNAME, String.class,
				GenerateRequestedSignedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cerB64encoded", scope = GenerateRequestedSignedLicense.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseCerB64Encoded(String value) {
		// cerB64encoded is declared for the plain, signed and by-key requests only. The ticket and
		// user-data requests carry no such element in this registry.
		return new JAXBElement<String>(_GenerateRequestedLicenseCerB64Encoded_QNAME, String.class,
				GenerateRequestedSignedLicense.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GenerateRequestedLicenseByKeyResponse.class)
	public JAXBElement<String> createGenerateRequestedLicenseByKeyResponseReturn(String value) {
		// Same shared "return" QName, scoped to the by-key response.
		return new JAXBElement<String>(_GenerateRequestedLicenseByUserDataResponseReturn_QNAME, String.class,
				GenerateRequestedLicenseByKeyResponse.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GenerateRequestedSignedLicenseByTicketResponse.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseByTicketResponseReturn(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseByUserDataResponseReturn_QNAME, String.class,
				GenerateRequestedSignedLicenseByTicketResponse.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GenerateRequestedLicenseByTicketResponse.class)
	public JAXBElement<String> createGenerateRequestedLicenseByTicketResponseReturn(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseByUserDataResponseReturn_QNAME, String.class,
				GenerateRequestedLicenseByTicketResponse.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "userData", scope = GenerateRequestedLicenseByUserData.class)
	public JAXBElement<String> createGenerateRequestedLicenseByUserDataUserData(String value) {
		// userData is declared only in this scope, so its constant has no other user.
		return new JAXBElement<String>(_GenerateRequestedLicenseByUserDataUserData_QNAME, String.class,
				GenerateRequestedLicenseByUserData.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idproduct", scope = GenerateRequestedLicenseByUserData.class)
	public JAXBElement<String> createGenerateRequestedLicenseByUserDataIdproduct(String value) {
		// The by-user-data request declares userData, idproduct and iduser only.
		return new JAXBElement<String>(_GenerateRequestedLicenseIdproduct_QNAME, String.class,
				GenerateRequestedLicenseByUserData.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = GenerateRequestedLicenseByUserData.class)
	public JAXBElement<String> createGenerateRequestedLicenseByUserDataIduser(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIduser_QNAME, String.class,
				GenerateRequestedLicenseByUserData.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio1", scope = GenerateRequestedSignedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseByTicketDominio1(String value) {
		// The signed-by-ticket request declares dominio1, dominio2, activationTicket, idproduct,
		// host and iduser. It has no cerB64encoded, unlike the plain signed request.
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseDominio1_QNAME, String.class,
				GenerateRequestedSignedLicenseByTicket.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio2", scope = GenerateRequestedSignedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseByTicketDominio2(String value) {
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseDominio2_QNAME, String.class,
				GenerateRequestedSignedLicenseByTicket.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "activationTicket", scope = GenerateRequestedSignedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseByTicketActivationTicket(String value) {
		// activationTicket is shared by the signed and unsigned ticket requests. Both use this
		// single QName.
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseByTicketActivationTicket_QNAME, String.class,
				GenerateRequestedSignedLicenseByTicket.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idproduct", scope = GenerateRequestedSignedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseByTicketIdproduct(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIdproduct_QNAME, String.class,
				GenerateRequestedSignedLicenseByTicket.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "host", scope = GenerateRequestedSignedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseByTicketHost(String value) {
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseHost_QNAME, String.class,
				GenerateRequestedSignedLicenseByTicket.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = GenerateRequestedSignedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedSignedLicenseByTicketIduser(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIduser_QNAME, String.class,
				GenerateRequestedSignedLicenseByTicket.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = GenerateRequestedLicenseByKey.class)
	public JAXBElement<String> createGenerateRequestedLicenseByKeyIdpass(String value) {
		// idpass is declared only for the by-key request. Its element set is the widest here:
		// idpass plus dominio1, dominio2, idproduct, host, iduser and cerB64encoded.
		return new JAXBElement<String>(_GenerateRequestedLicenseByKeyIdpass_QNAME, String.class,
				GenerateRequestedLicenseByKey.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio1", scope = GenerateRequestedLicenseByKey.class)
	public JAXBElement<String> createGenerateRequestedLicenseByKeyDominio1(String value) {
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseDominio1_QNAME, String.class,
				GenerateRequestedLicenseByKey.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio2", scope = GenerateRequestedLicenseByKey.class)
	public JAXBElement<String> createGenerateRequestedLicenseByKeyDominio2(String value) {
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseDominio2_QNAME, String.class,
				GenerateRequestedLicenseByKey.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idproduct", scope = GenerateRequestedLicenseByKey.class)
	public JAXBElement<String> createGenerateRequestedLicenseByKeyIdproduct(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIdproduct_QNAME, String.class,
				GenerateRequestedLicenseByKey.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "host", scope = GenerateRequestedLicenseByKey.class)
	public JAXBElement<String> createGenerateRequestedLicenseByKeyHost(String value) {
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseHost_QNAME, String.class,
				GenerateRequestedLicenseByKey.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = GenerateRequestedLicenseByKey.class)
	public JAXBElement<String> createGenerateRequestedLicenseByKeyIduser(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIduser_QNAME, String.class,
				GenerateRequestedLicenseByKey.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cerB64encoded", scope = GenerateRequestedLicenseByKey.class)
	public JAXBElement<String> createGenerateRequestedLicenseByKeyCerB64Encoded(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseCerB64Encoded_QNAME, String.class,
				GenerateRequestedLicenseByKey.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GenerateRequestedLicenseResponse.class)
	public JAXBElement<String> createGenerateRequestedLicenseResponseReturn(String value) {
		// The sixth user of the shared "return" QName. If a new response scope is added, its
		// declaration must also use a scope class not already paired with "return".
		return new JAXBElement<String>(_GenerateRequestedLicenseByUserDataResponseReturn_QNAME, String.class,
				GenerateRequestedLicenseResponse.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "activationTicket", scope = GenerateRequestedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedLicenseByTicketActivationTicket(String value) {
		// The unsigned ticket request declares only activationTicket, idproduct and iduser.
		return new JAXBElement<String>(_GenerateRequestedSignedLicenseByTicketActivationTicket_QNAME, String.class,
				GenerateRequestedLicenseByTicket.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idproduct", scope = GenerateRequestedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedLicenseByTicketIdproduct(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIdproduct_QNAME, String.class,
				GenerateRequestedLicenseByTicket.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link String }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = GenerateRequestedLicenseByTicket.class)
	public JAXBElement<String> createGenerateRequestedLicenseByTicketIduser(String value) {
		return new JAXBElement<String>(_GenerateRequestedLicenseIduser_QNAME, String.class,
				GenerateRequestedLicenseByTicket.class, value);
	}

	private final static QName _GenerateRequestedLicenseByUserDataResponseReturn_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "return");
	private final static QName _GenerateRequestedLicenseIdproduct_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "idproduct");
	private final static QName _GenerateRequestedLicenseIduser_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "iduser");
	/**
	 * The wire name is "cerB64encoded" with a lowercase e. The capital E in the method names does
	 * not carry over, so any matching must use this string.
	 */
	private final static QName _GenerateRequestedLicenseCerB64Encoded_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "cerB64encoded");
	private final static QName _GenerateRequestedSignedLicenseDominio1_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "dominio1");
	private final static QName _GenerateRequestedSignedLicenseDominio2_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "dominio2");
	private final static QName _GenerateRequestedSignedLicenseHost_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "host");
	private final static QName _GenerateRequestedLicenseByUserDataUserData_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "userData");
	private final static QName _GenerateRequestedSignedLicenseByTicketActivationTicket_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "activationTicket");
	private final static QName _GenerateRequestedLicenseByKeyIdpass_QNAME = new QName(
			"http://services.license.esigna.valnomex.com", "idpass");

}
