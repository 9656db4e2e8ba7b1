/**
 * Sets the default XML namespace for this package's JAXB-mapped types.
 */
@XmlSchema(namespace = "http://service.desktop.esigna.valnomex.com/")
package com.valnomex.esigna.desktop.service.client;

import javax.xml.bind.annotation.XmlSchema;
