/**
 * Stand-in for the generated UBL 1.0 JAXB package org.oasis.ubl.invoice (absent): the Invoice namespace.
 */
@XmlSchema(namespace = "urn:oasis:names:specification:ubl:schema:xsd:Invoice-1.0", elementFormDefault = XmlNsForm.QUALIFIED)
package org.oasis.ubl.invoice;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
