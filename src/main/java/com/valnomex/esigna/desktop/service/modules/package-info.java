/**
 * Places this package's JAXB elements in one namespace, each element name qualified.
 */
@XmlSchema(namespace = "http://modules.service.desktop.esigna.valnomex.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valnomex.esigna.desktop.service.modules;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
