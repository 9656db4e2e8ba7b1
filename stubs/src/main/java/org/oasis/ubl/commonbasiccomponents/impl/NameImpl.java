package org.oasis.ubl.commonbasiccomponents.impl;

import org.oasis.ubl.commonbasiccomponents.NameType;

/**
 * Stand-in for the generated UBL 1.0 JAXB class NameImpl (the generated UBL classes are absent): a name.
 */
public class NameImpl extends NameType {
}
