/**
 * The AEAT-CCI 1.2 e-invoice as JAXB beans, in the namespace 008's CCI invoice writer gives version 1.2.
 */
@XmlSchema(namespace = "http://www.asociacioncci.es/eFactura/v1.2", elementFormDefault = XmlNsForm.QUALIFIED)
package com.valnomex.esigna.cci12.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
