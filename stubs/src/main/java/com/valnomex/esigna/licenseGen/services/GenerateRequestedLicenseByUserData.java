package com.valnomex.esigna.licenseGen.services;

import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the generated JAXB wrapper GenerateRequestedLicenseByUserData of the licence generator service, absent from the sources.
 * The ObjectFactory of the package names it; the SOAP runtime builds the messages from the port's annotations.
 */
@XmlType(name = "")
public class GenerateRequestedLicenseByUserData {
}
