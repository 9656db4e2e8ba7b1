/**
 * Gives this package's JAXB classes one default XML namespace and namespace-qualified elements.
 */
@XmlSchema(namespace = "http://services.license.esigna.valnomex.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valnomex.esigna.licenseGen.services;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
