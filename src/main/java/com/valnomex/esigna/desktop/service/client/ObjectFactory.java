package com.valnomex.esigna.desktop.service.client;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _CheckUpdateApplicationResponse_QNAME = new QName(
			"http://service.desktop.esigna.valnomex.com/",
			"checkUpdateApplicationResponse");
	private final static QName _CheckUpdateModules_QNAME = new QName(
			"http://service.desktop.esigna.valnomex.com/", "checkUpdateModules");
	private final static QName _Exception_QNAME = new QName(
			"http://service.desktop.esigna.valnomex.com/", "Exception");
	private final static QName _CheckUpdateApplication_QNAME = new QName(
			"http://service.desktop.esigna.valnomex.com/",
			"checkUpdateApplication");
	private final static QName _CheckUpdateModulesResponse_QNAME = new QName(
			"http://service.desktop.esigna.valnomex.com/",
			"checkUpdateModulesResponse");
	/**
	 * Empty namespace, because the return and modules children are unqualified, matching
	 * targetNamespace "" on the web method and result.
	 */
	private final static QName _CheckUpdateModulesResponseReturn_QNAME = new QName(
			"", "return");
	private final static QName _CheckUpdateModulesModules_QNAME = new QName("",
			"modules");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.valnomex.esigna.desktop.service.client
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Exception }
	 * 
	 */
	public Exception createException() {
		return new Exception();
	}

	/**
	 * Create an instance of {@link CheckUpdateModulesResponse }
	 * 
	 */
	public CheckUpdateModulesResponse createCheckUpdateModulesResponse() {
		return new CheckUpdateModulesResponse();
	}

	/**
	 * Create an instance of {@link CheckUpdateApplication }
	 * 
	 */
	public CheckUpdateApplication createCheckUpdateApplication() {
		return new CheckUpdateApplication();
	}

	/**
	 * Create an instance of {@link CheckUpdateModules }
	 * 
	 */
	public CheckUpdateModules createCheckUpdateModules() {
		return new CheckUpdateModules();
	}

	/**
	 * Create an instance of {@link CheckUpdateApplicationResponse }
	 * 
	 */
	public CheckUpdateApplicationResponse createCheckUpdateApplicationResponse() {
		return new CheckUpdateApplicationResponse();
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement
	 * }{@code <}{@link CheckUpdateApplicationResponse }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://service.desktop.esigna.valnomex.com/", name = "checkUpdateApplicationResponse")
	public JAXBElement<CheckUpdateApplicationResponse> createCheckUpdateApplicationResponse(
			CheckUpdateApplicationResponse value) {
		// A null scope marks a global declaration. That is used for the top-level request,
		// response and fault elements.
		return new JAXBElement<CheckUpdateApplicationResponse>(
				_CheckUpdateApplicationResponse_QNAME,
				CheckUpdateApplicationResponse.class, null, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement
	 * }{@code <}{@link CheckUpdateModules }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://service.desktop.esigna.valnomex.com/", name = "checkUpdateModules")
	public JAXBElement<CheckUpdateModules> createCheckUpdateModules(
			CheckUpdateModules value) {
		return new JAXBElement<CheckUpdateModules>(_CheckUpdateModules_QNAME,
				CheckUpdateModules.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Exception }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://service.desktop.esigna.valnomex.com/", name = "Exception")
	public JAXBElement<Exception> createException(Exception value) {
		return new JAXBElement<Exception>(_Exception_QNAME, Exception.class,
				null, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement
	 * }{@code <}{@link CheckUpdateApplication }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://service.desktop.esigna.valnomex.com/", name = "checkUpdateApplication")
	public JAXBElement<CheckUpdateApplication> createCheckUpdateApplication(
			CheckUpdateApplication value) {
		return new JAXBElement<CheckUpdateApplication>(
				_CheckUpdateApplication_QNAME, CheckUpdateApplication.class,
				null, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement
	 * }{@code <}{@link CheckUpdateModulesResponse }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://service.desktop.esigna.valnomex.com/", name = "checkUpdateModulesResponse")
	public JAXBElement<CheckUpdateModulesResponse> createCheckUpdateModulesResponse(
			CheckUpdateModulesResponse value) {
		return new JAXBElement<CheckUpdateModulesResponse>(
				_CheckUpdateModulesResponse_QNAME,
				CheckUpdateModulesResponse.class, null, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement
	 * }{@code <}{@link byte[]}{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "return", scope = CheckUpdateModulesResponse.class)
	public JAXBElement<byte[]> createCheckUpdateModulesResponseReturn(
			byte[] value) {
		// Scoped to CheckUpdateModulesResponse, so return is only recognised inside that wrapper.
		// This is the declaration its _return field's @XmlElementRef resolves to.
		return new JAXBElement<byte[]>(_CheckUpdateModulesResponseReturn_QNAME,
				byte[].class, CheckUpdateModulesResponse.class, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement
	 * }{@code <}{@link byte[]}{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "modules", scope = CheckUpdateModules.class)
	public JAXBElement<byte[]> createCheckUpdateModulesModules(byte[] value) {
		// Use this to build the argument for CheckUpdateModules.setModules. An element with
		// another name or scope would not match that field's @XmlElementRef.
		return new JAXBElement<byte[]>(_CheckUpdateModulesModules_QNAME,
				byte[].class, CheckUpdateModules.class, value);
	}

}
