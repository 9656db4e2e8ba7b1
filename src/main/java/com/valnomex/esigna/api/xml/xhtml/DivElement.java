/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.valnomex.esigna.api.xml.xhtml;

public class DivElement {
}
