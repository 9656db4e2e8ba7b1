/**
 * Stand-in for the generated UBL 1.0 JAXB package org.oasis.ubl.commonaggregatecomponents (absent): the CommonAggregateComponents namespace.
 */
@XmlSchema(namespace = "urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-1.0", elementFormDefault = XmlNsForm.QUALIFIED)
package org.oasis.ubl.commonaggregatecomponents;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
