/**
 * Places this package's JAXB types in the XML Signature namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://www.w3.org/2000/09/xmldsig#", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valnomex.esigna.crypto.tsl.jaxb.xmldsig;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
