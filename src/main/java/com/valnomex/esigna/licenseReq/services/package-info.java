/**
 * Sets the package's default XML namespace and requires namespace-qualified elements when classes
 * are marshalled.
 */
@XmlSchema(namespace = "http://services.license.esigna.valnomex.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valnomex.esigna.licenseReq.services;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
