/*
 * Maps the elements of one XML namespace onto Java types so that JAXB can marshal outgoing
 * operation wrappers and unmarshal replies. A JAXBContext that sees this registry reads its
 * @XmlElementDecl methods. Each of those binds a child element, always typed as String, to the
 * wrapper class that scopes it. Callers use the no-argument factories to get empty wrappers and
 * the element factories to build JAXBElement values for their fields. Fourteen shared QName
 * constants are reused across scopes, so one local name such as "return" or "params" maps
 * differently depending on the enclosing class. The class keeps no mutable state, and every
 * factory returns a new object on each call.
 */
package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
	/**
	 * Although named after the first scope that used it, this constant is shared by every
	 * *Response scope below. Changing it would rename the reply element for all operations at
	 * once, not just for the user-by-NIF reply.
	 */
	private final static QName _RequestUserByNifResponseReturn_QNAME = new QName("http://services.license.esigna.valnomex.com", "return");
	/**
	 * Shared by every request wrapper that carries a "params" element. QName equality compares
	 * only the namespace URI and the local part, so reusing one instance matches exactly what a
	 * fresh QName per method would match.
	 */
	private final static QName _RequestByServerOLDParams_QNAME = new QName("http://services.license.esigna.valnomex.com", "params");
	/**
	 * Used for the "idpass" child of every request scope declared here except GetErrorDescription,
	 * which takes only a code.
	 */
	private final static QName _RequestByServerOLDIdpass_QNAME = new QName("http://services.license.esigna.valnomex.com", "idpass");
	/**
	 * "dominio1" is declared only under the RequestByServerOLD and RequestByServer scopes,
	 * together with "dominio2" and "host".
	 */
	private final static QName _RequestByServerOLDDominio1_QNAME = new QName("http://services.license.esigna.valnomex.com", "dominio1");
	/**
	 * Shared "idref" name, declared under the same request scopes as "idpass" and "iduser".
	 */
	private final static QName _RequestByServerOLDIdref_QNAME = new QName("http://services.license.esigna.valnomex.com", "idref");
	/**
	 * Second domain element, declared under the same two scopes as "dominio1".
	 */
	private final static QName _RequestByServerOLDDominio2_QNAME = new QName("http://services.license.esigna.valnomex.com", "dominio2");
	/**
	 * "host" appears only in the two by-server scopes, so other wrappers have no declaration that
	 * would accept a host element.
	 */
	private final static QName _RequestByServerOLDHost_QNAME = new QName("http://services.license.esigna.valnomex.com", "host");
	/**
	 * Shared "iduser" name, used by every request scope that also declares "idpass".
	 */
	private final static QName _RequestByServerOLDIduser_QNAME = new QName("http://services.license.esigna.valnomex.com", "iduser");
	/**
	 * Declared under RequestCertificate and the four request scopes whose names end in ByCer. The
	 * value is carried as a String, and nothing here decodes or checks its contents.
	 */
	private final static QName _RequestCertificateCerB64Encoded_QNAME = new QName("http://services.license.esigna.valnomex.com", "cerB64encoded");
	/**
	 * Declared only under RequestACEntityByCif and RequestACUserByNif. The ...ByCer scopes with an
	 * AC prefix take cerB64encoded instead.
	 */
	private final static QName _RequestACEntityByCifAcB64Encoded_QNAME = new QName("http://services.license.esigna.valnomex.com", "acB64encoded");
	/**
	 * "cif" is declared under RequestACEntityByCif and RequestEntityByCif.
	 */
	private final static QName _RequestACEntityByCifCif_QNAME = new QName("http://services.license.esigna.valnomex.com", "cif");
	/**
	 * "nif" is declared under RequestUserByNif and RequestACUserByNif.
	 */
	private final static QName _RequestUserByNifNif_QNAME = new QName("http://services.license.esigna.valnomex.com", "nif");
	/**
	 * Only the GetErrorDescription scope uses "code". Its reply comes back through the shared
	 * "return" name.
	 */
	private final static QName _GetErrorDescriptionCode_QNAME = new QName("http://services.license.esigna.valnomex.com", "code");
	/**
	 * "idtype" exists only under RequestLicense, where it takes the place that cerB64encoded, cif
	 * or nif fill in the other request scopes.
	 */
	private final static QName _RequestLicenseIdtype_QNAME = new QName("http://services.license.esigna.valnomex.com", "idtype");

	/**
	 * JAXB must be able to create the registry by reflection, so this public no-argument
	 * constructor has to remain even though it does nothing.
	 */
	public ObjectFactory() {
	}

	/**
	 * Each of these class factories simply calls the wrapper's constructor. Two calls therefore
	 * give two independent objects, and a wrapper filled for one call is never shared with the
	 * next.
	 */
	public RequestUserByNifResponse createRequestUserByNifResponse() {
		return new RequestUserByNifResponse();
	}

	/**
	 * Gives an empty wrapper whose String children (params, idpass, dominio1, idref, dominio2,
	 * host, iduser) can be set with the matching createRequestByServerOLD* element factories
	 * below.
	 */
	public RequestByServerOLD createRequestByServerOLD() {
		return new RequestByServerOLD();
	}

	public RequestACEntityByCifResponse createRequestACEntityByCifResponse() {
		return new RequestACEntityByCifResponse();
	}

	public RequestACEntityByCerResponse createRequestACEntityByCerResponse() {
		return new RequestACEntityByCerResponse();
	}

	/**
	 * The reply wrappers created here only have a "return" child in this registry. Its value is
	 * read as a String, whatever the operation was.
	 */
	public RequestByServerResponse createRequestByServerResponse() {
		return new RequestByServerResponse();
	}

	/**
	 * Pairs with the five RequestCertificate element factories: params, idpass, idref, iduser and
	 * cerB64encoded.
	 */
	public RequestCertificate createRequestCertificate() {
		return new RequestCertificate();
	}

	public RequestEntityByCifResponse createRequestEntityByCifResponse() {
		return new RequestEntityByCifResponse();
	}

	/**
	 * Has the same set of children as RequestByServerOLD, but each is scoped to RequestByServer,
	 * so the two classes never share a JAXBElement declaration.
	 */
	public RequestByServer createRequestByServer() {
		return new RequestByServer();
	}

	public RequestACEntityByCif createRequestACEntityByCif() {
		return new RequestACEntityByCif();
	}

	public RequestUserByCer createRequestUserByCer() {
		return new RequestUserByCer();
	}

	public RequestACUserByCerResponse createRequestACUserByCerResponse() {
		return new RequestACUserByCerResponse();
	}

	/**
	 * Wrapper for the NIF lookup. Its nif child is built with createRequestUserByNifNif.
	 */
	public RequestUserByNif createRequestUserByNif() {
		return new RequestUserByNif();
	}

	public RequestEntityByCerResponse createRequestEntityByCerResponse() {
		return new RequestEntityByCerResponse();
	}

	public RequestEntityByCer createRequestEntityByCer() {
		return new RequestEntityByCer();
	}

	public RequestUserByCerResponse createRequestUserByCerResponse() {
		return new RequestUserByCerResponse();
	}

	public RequestACUserByNif createRequestACUserByNif() {
		return new RequestACUserByNif();
	}

	public RequestLicenseResponse createRequestLicenseResponse() {
		return new RequestLicenseResponse();
	}

	public RequestEntityByCif createRequestEntityByCif() {
		return new RequestEntityByCif();
	}

	/**
	 * The only request wrapper here that has no idpass, idref, iduser or params. It carries a
	 * single "code" child.
	 */
	public GetErrorDescription createGetErrorDescription() {
		return new GetErrorDescription();
	}

	/**
	 * The reply has a "return" child, but no matching request wrapper for this operation appears
	 * in this registry.
	 */
	public GetWSDLVersionResponse createGetWSDLVersionResponse() {
		return new GetWSDLVersionResponse();
	}

	public RequestACUserByCer createRequestACUserByCer() {
		return new RequestACUserByCer();
	}

	public GetParametersResponse createGetParametersResponse() {
		return new GetParametersResponse();
	}

	public RequestCertificateResponse createRequestCertificateResponse() {
		return new RequestCertificateResponse();
	}

	public RequestByServerOLDResponse createRequestByServerOLDResponse() {
		return new RequestByServerOLDResponse();
	}

	public RequestACUserByNifResponse createRequestACUserByNifResponse() {
		return new RequestACUserByNifResponse();
	}

	/**
	 * Wrapper that takes an "idtype" child besides the common params, idpass, idref and iduser.
	 */
	public RequestLicense createRequestLicense() {
		return new RequestLicense();
	}

	public GetErrorDescriptionResponse createGetErrorDescriptionResponse() {
		return new GetErrorDescriptionResponse();
	}

	public RequestACEntityByCer createRequestACEntityByCer() {
		return new RequestACEntityByCer();
	}

	/**
	 * The scope argument ties this declaration to "return" elements found inside
	 * RequestUserByNifResponse. The same QName inside another class matches that class's own
	 * declaration instead. The JAXBElement carries the name, the declared type String, the scope
	 * and the value. A null value makes isNil() return true, so the element counts as nil instead
	 * of being left out.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestUserByNifResponse.class)
	public JAXBElement<String> createRequestUserByNifResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestUserByNifResponse.class, value);
	}

	/**
	 * For example, createRequestByServerOLDParams("x") yields an element named params in the
	 * service namespace. Its getScope() is RequestByServerOLD.class and its getValue() is "x".
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestByServerOLD.class)
	public JAXBElement<String> createRequestByServerOLDParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestByServerOLD.class, value);
	}

	/**
	 * The value is stored as given. No trimming, encoding or masking happens here, so whatever
	 * String the caller passes is what gets marshalled.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestByServerOLD.class)
	public JAXBElement<String> createRequestByServerOLDIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestByServerOLD.class, value);
	}

	/**
	 * Declared with the same QName constant as createRequestByServerDominio1, but the scope
	 * differs, so JAXB keeps them apart.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio1", scope = RequestByServerOLD.class)
	public JAXBElement<String> createRequestByServerOLDDominio1(String value) {
		return new JAXBElement<String>(_RequestByServerOLDDominio1_QNAME, String.class, RequestByServerOLD.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestByServerOLD.class)
	public JAXBElement<String> createRequestByServerOLDIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestByServerOLD.class, value);
	}

	/**
	 * Reuses the dominio2 constant. The string in the annotation and the constant must stay
	 * identical, or the marshalled name would not match the declared one.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio2", scope = RequestByServerOLD.class)
	public JAXBElement<String> createRequestByServerOLDDominio2(String value) {
		return new JAXBElement<String>(_RequestByServerOLDDominio2_QNAME, String.class, RequestByServerOLD.class, value);
	}

	/**
	 * The host value is a plain String. Any format it must follow is not checked here.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "host", scope = RequestByServerOLD.class)
	public JAXBElement<String> createRequestByServerOLDHost(String value) {
		return new JAXBElement<String>(_RequestByServerOLDHost_QNAME, String.class, RequestByServerOLD.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestByServerOLD.class)
	public JAXBElement<String> createRequestByServerOLDIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestByServerOLD.class, value);
	}

	/**
	 * Shares the "return" QName with every other reply scope. Only the
	 * RequestACEntityByCifResponse.class scope argument decides which declaration applies.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestACEntityByCifResponse.class)
	public JAXBElement<String> createRequestACEntityByCifResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestACEntityByCifResponse.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestACEntityByCerResponse.class)
	public JAXBElement<String> createRequestACEntityByCerResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestACEntityByCerResponse.class, value);
	}

	/**
	 * Reply element for RequestByServer. Like every other "return" declaration here, it uses the
	 * same constant.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestByServerResponse.class)
	public JAXBElement<String> createRequestByServerResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestByServerResponse.class, value);
	}

	/**
	 * The same params QName as for RequestByServerOLD, now scoped to RequestCertificate. Changing
	 * the shared constant changes both.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestCertificate.class)
	public JAXBElement<String> createRequestCertificateParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestCertificate.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestCertificate.class)
	public JAXBElement<String> createRequestCertificateIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestCertificate.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestCertificate.class)
	public JAXBElement<String> createRequestCertificateIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestCertificate.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestCertificate.class)
	public JAXBElement<String> createRequestCertificateIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestCertificate.class, value);
	}

	/**
	 * For example, createRequestCertificateCerB64Encoded("abc") wraps "abc" under cerB64encoded
	 * with scope RequestCertificate.class. The string is not checked as Base64 here.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cerB64encoded", scope = RequestCertificate.class)
	public JAXBElement<String> createRequestCertificateCerB64Encoded(String value) {
		return new JAXBElement<String>(_RequestCertificateCerB64Encoded_QNAME, String.class, RequestCertificate.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestEntityByCifResponse.class)
	public JAXBElement<String> createRequestEntityByCifResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestEntityByCifResponse.class, value);
	}

	/**
	 * Start of the RequestByServer group. Each method mirrors its RequestByServerOLD twin, and
	 * only the scope class differs.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestByServer.class)
	public JAXBElement<String> createRequestByServerParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestByServer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestByServer.class)
	public JAXBElement<String> createRequestByServerIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestByServer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio1", scope = RequestByServer.class)
	public JAXBElement<String> createRequestByServerDominio1(String value) {
		return new JAXBElement<String>(_RequestByServerOLDDominio1_QNAME, String.class, RequestByServer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestByServer.class)
	public JAXBElement<String> createRequestByServerIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestByServer.class, value);
	}

	/**
	 * Declared for RequestByServer with the dominio2 constant that the OLD variant also uses.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "dominio2", scope = RequestByServer.class)
	public JAXBElement<String> createRequestByServerDominio2(String value) {
		return new JAXBElement<String>(_RequestByServerOLDDominio2_QNAME, String.class, RequestByServer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "host", scope = RequestByServer.class)
	public JAXBElement<String> createRequestByServerHost(String value) {
		return new JAXBElement<String>(_RequestByServerOLDHost_QNAME, String.class, RequestByServer.class, value);
	}

	/**
	 * Last child of the RequestByServer group. That scope has seven String children, the same as
	 * RequestByServerOLD.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestByServer.class)
	public JAXBElement<String> createRequestByServerIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestByServer.class, value);
	}

	/**
	 * Start of the RequestACEntityByCif group, whose six children include acB64encoded and cif.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestACEntityByCif.class)
	public JAXBElement<String> createRequestACEntityByCifParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestACEntityByCif.class, value);
	}

	/**
	 * Uses the acB64encoded constant, which is scoped only here and under RequestACUserByNif.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "acB64encoded", scope = RequestACEntityByCif.class)
	public JAXBElement<String> createRequestACEntityByCifAcB64Encoded(String value) {
		return new JAXBElement<String>(_RequestACEntityByCifAcB64Encoded_QNAME, String.class, RequestACEntityByCif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestACEntityByCif.class)
	public JAXBElement<String> createRequestACEntityByCifIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestACEntityByCif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestACEntityByCif.class)
	public JAXBElement<String> createRequestACEntityByCifIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestACEntityByCif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestACEntityByCif.class)
	public JAXBElement<String> createRequestACEntityByCifIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestACEntityByCif.class, value);
	}

	/**
	 * Builds the cif child. RequestEntityByCif declares the same name with its own scope further
	 * below.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cif", scope = RequestACEntityByCif.class)
	public JAXBElement<String> createRequestACEntityByCifCif(String value) {
		return new JAXBElement<String>(_RequestACEntityByCifCif_QNAME, String.class, RequestACEntityByCif.class, value);
	}

	/**
	 * Start of the RequestUserByCer group: params, idpass, idref, iduser and cerB64encoded, with
	 * no acB64encoded.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestUserByCer.class)
	public JAXBElement<String> createRequestUserByCerParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestUserByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestUserByCer.class)
	public JAXBElement<String> createRequestUserByCerIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestUserByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestUserByCer.class)
	public JAXBElement<String> createRequestUserByCerIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestUserByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestUserByCer.class)
	public JAXBElement<String> createRequestUserByCerIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestUserByCer.class, value);
	}

	/**
	 * Same cerB64encoded QName as RequestCertificate, told apart only by the RequestUserByCer
	 * scope.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cerB64encoded", scope = RequestUserByCer.class)
	public JAXBElement<String> createRequestUserByCerCerB64Encoded(String value) {
		return new JAXBElement<String>(_RequestCertificateCerB64Encoded_QNAME, String.class, RequestUserByCer.class, value);
	}

	/**
	 * Reply element for the AC user-by-certificate operation. The request side of that operation
	 * is declared further down under RequestACUserByCer.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestACUserByCerResponse.class)
	public JAXBElement<String> createRequestACUserByCerResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestACUserByCerResponse.class, value);
	}

	/**
	 * Start of the RequestUserByNif group. Its nif child comes last in this group.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestUserByNif.class)
	public JAXBElement<String> createRequestUserByNifParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestUserByNif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestUserByNif.class)
	public JAXBElement<String> createRequestUserByNifIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestUserByNif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestUserByNif.class)
	public JAXBElement<String> createRequestUserByNifIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestUserByNif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestUserByNif.class)
	public JAXBElement<String> createRequestUserByNifIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestUserByNif.class, value);
	}

	/**
	 * The nif value is passed through unchanged. Its format is not checked here.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "nif", scope = RequestUserByNif.class)
	public JAXBElement<String> createRequestUserByNifNif(String value) {
		return new JAXBElement<String>(_RequestUserByNifNif_QNAME, String.class, RequestUserByNif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestEntityByCerResponse.class)
	public JAXBElement<String> createRequestEntityByCerResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestEntityByCerResponse.class, value);
	}

	/**
	 * Start of the RequestEntityByCer group, with the same five children as RequestUserByCer.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestEntityByCer.class)
	public JAXBElement<String> createRequestEntityByCerParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestEntityByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestEntityByCer.class)
	public JAXBElement<String> createRequestEntityByCerIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestEntityByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestEntityByCer.class)
	public JAXBElement<String> createRequestEntityByCerIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestEntityByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestEntityByCer.class)
	public JAXBElement<String> createRequestEntityByCerIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestEntityByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cerB64encoded", scope = RequestEntityByCer.class)
	public JAXBElement<String> createRequestEntityByCerCerB64Encoded(String value) {
		return new JAXBElement<String>(_RequestCertificateCerB64Encoded_QNAME, String.class, RequestEntityByCer.class, value);
	}

	/**
	 * Reply for the user-by-certificate operation, built from the shared "return" constant.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestUserByCerResponse.class)
	public JAXBElement<String> createRequestUserByCerResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestUserByCerResponse.class, value);
	}

	/**
	 * Start of the RequestACUserByNif group. Like RequestACEntityByCif, it adds acB64encoded next
	 * to its lookup key.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestACUserByNif.class)
	public JAXBElement<String> createRequestACUserByNifParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestACUserByNif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "acB64encoded", scope = RequestACUserByNif.class)
	public JAXBElement<String> createRequestACUserByNifAcB64Encoded(String value) {
		return new JAXBElement<String>(_RequestACEntityByCifAcB64Encoded_QNAME, String.class, RequestACUserByNif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestACUserByNif.class)
	public JAXBElement<String> createRequestACUserByNifIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestACUserByNif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestACUserByNif.class)
	public JAXBElement<String> createRequestACUserByNifIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestACUserByNif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestACUserByNif.class)
	public JAXBElement<String> createRequestACUserByNifIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestACUserByNif.class, value);
	}

	/**
	 * Same nif QName as RequestUserByNif. The RequestACUserByNif scope keeps the two declarations
	 * separate.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "nif", scope = RequestACUserByNif.class)
	public JAXBElement<String> createRequestACUserByNifNif(String value) {
		return new JAXBElement<String>(_RequestUserByNifNif_QNAME, String.class, RequestACUserByNif.class, value);
	}

	/**
	 * Reply wrapper for RequestLicense. The value is a String, and this registry does not parse
	 * it.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestLicenseResponse.class)
	public JAXBElement<String> createRequestLicenseResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestLicenseResponse.class, value);
	}

	/**
	 * Start of the RequestEntityByCif group. Unlike RequestACEntityByCif, it declares no
	 * acB64encoded child.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestEntityByCif.class)
	public JAXBElement<String> createRequestEntityByCifParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestEntityByCif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestEntityByCif.class)
	public JAXBElement<String> createRequestEntityByCifIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestEntityByCif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestEntityByCif.class)
	public JAXBElement<String> createRequestEntityByCifIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestEntityByCif.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestEntityByCif.class)
	public JAXBElement<String> createRequestEntityByCifIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestEntityByCif.class, value);
	}

	/**
	 * Reuses the cif constant with scope RequestEntityByCif.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cif", scope = RequestEntityByCif.class)
	public JAXBElement<String> createRequestEntityByCifCif(String value) {
		return new JAXBElement<String>(_RequestACEntityByCifCif_QNAME, String.class, RequestEntityByCif.class, value);
	}

	/**
	 * The error code is carried as a String, not a number. A caller holding a numeric code has to
	 * convert it before calling.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "code", scope = GetErrorDescription.class)
	public JAXBElement<String> createGetErrorDescriptionCode(String value) {
		return new JAXBElement<String>(_GetErrorDescriptionCode_QNAME, String.class, GetErrorDescription.class, value);
	}

	/**
	 * The value read back in this reply is a String, like every "return" element here.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GetWSDLVersionResponse.class)
	public JAXBElement<String> createGetWSDLVersionResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, GetWSDLVersionResponse.class, value);
	}

	/**
	 * Start of the RequestACUserByCer group. Despite the AC prefix, it carries cerB64encoded and
	 * not acB64encoded.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestACUserByCer.class)
	public JAXBElement<String> createRequestACUserByCerParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestACUserByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestACUserByCer.class)
	public JAXBElement<String> createRequestACUserByCerIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestACUserByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestACUserByCer.class)
	public JAXBElement<String> createRequestACUserByCerIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestACUserByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestACUserByCer.class)
	public JAXBElement<String> createRequestACUserByCerIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestACUserByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cerB64encoded", scope = RequestACUserByCer.class)
	public JAXBElement<String> createRequestACUserByCerCerB64Encoded(String value) {
		return new JAXBElement<String>(_RequestCertificateCerB64Encoded_QNAME, String.class, RequestACUserByCer.class, value);
	}

	/**
	 * Reply for the parameters operation, again bound through the shared "return" constant.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GetParametersResponse.class)
	public JAXBElement<String> createGetParametersResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, GetParametersResponse.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestCertificateResponse.class)
	public JAXBElement<String> createRequestCertificateResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestCertificateResponse.class, value);
	}

	/**
	 * Reply for RequestByServerOLD. It uses its own scope, separate from the RequestByServer
	 * reply.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestByServerOLDResponse.class)
	public JAXBElement<String> createRequestByServerOLDResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestByServerOLDResponse.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = RequestACUserByNifResponse.class)
	public JAXBElement<String> createRequestACUserByNifResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, RequestACUserByNifResponse.class, value);
	}

	/**
	 * Start of the RequestLicense group, which ends with the idtype child.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestLicense.class)
	public JAXBElement<String> createRequestLicenseParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestLicense.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestLicense.class)
	public JAXBElement<String> createRequestLicenseIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestLicense.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestLicense.class)
	public JAXBElement<String> createRequestLicenseIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestLicense.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestLicense.class)
	public JAXBElement<String> createRequestLicenseIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestLicense.class, value);
	}

	/**
	 * The only declaration that uses the idtype constant. A RequestLicense idtype is represented
	 * only through this method.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idtype", scope = RequestLicense.class)
	public JAXBElement<String> createRequestLicenseIdtype(String value) {
		return new JAXBElement<String>(_RequestLicenseIdtype_QNAME, String.class, RequestLicense.class, value);
	}

	/**
	 * The description for an error code comes back as a String under the shared "return" name.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "return", scope = GetErrorDescriptionResponse.class)
	public JAXBElement<String> createGetErrorDescriptionResponseReturn(String value) {
		return new JAXBElement<String>(_RequestUserByNifResponseReturn_QNAME, String.class, GetErrorDescriptionResponse.class, value);
	}

	/**
	 * Start of the last group, RequestACEntityByCer, with the same five children as the other
	 * ...ByCer requests.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "params", scope = RequestACEntityByCer.class)
	public JAXBElement<String> createRequestACEntityByCerParams(String value) {
		return new JAXBElement<String>(_RequestByServerOLDParams_QNAME, String.class, RequestACEntityByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idpass", scope = RequestACEntityByCer.class)
	public JAXBElement<String> createRequestACEntityByCerIdpass(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdpass_QNAME, String.class, RequestACEntityByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "idref", scope = RequestACEntityByCer.class)
	public JAXBElement<String> createRequestACEntityByCerIdref(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIdref_QNAME, String.class, RequestACEntityByCer.class, value);
	}

	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "iduser", scope = RequestACEntityByCer.class)
	public JAXBElement<String> createRequestACEntityByCerIduser(String value) {
		return new JAXBElement<String>(_RequestByServerOLDIduser_QNAME, String.class, RequestACEntityByCer.class, value);
	}

	/**
	 * Final cerB64encoded declaration. Its scope is RequestACEntityByCer, the fifth class to reuse
	 * that constant.
	 */
	@XmlElementDecl(namespace = "http://services.license.esigna.valnomex.com", name = "cerB64encoded", scope = RequestACEntityByCer.class)
	public JAXBElement<String> createRequestACEntityByCerCerB64Encoded(String value) {
		return new JAXBElement<String>(_RequestCertificateCerB64Encoded_QNAME, String.class, RequestACEntityByCer.class, value);
	}

}
