/**
 * Stand-in for the generated UBL 1.0 JAXB package org.oasis.ubl.commonbasiccomponents (absent): the CommonBasicComponents namespace.
 */
@XmlSchema(namespace = "urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-1.0", elementFormDefault = XmlNsForm.QUALIFIED)
package org.oasis.ubl.commonbasiccomponents;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
