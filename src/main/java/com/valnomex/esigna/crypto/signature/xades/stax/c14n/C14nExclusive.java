/*
 * Writes the namespace declarations and attributes of the element the reader is on, in exclusive
 * canonical form. Only prefixes used by the element name or its attributes, plus any listed
 * inclusive prefixes, are considered. Each is checked against the StaxC14nHelper, whose
 * hasBeenRender call also records the binding, so a declaration already in scope from an ancestor
 * is not repeated. Declarations are written first in prefix order, then attributes in
 * AttributeComparator order, and only when docBegin is true.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.c14n;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamReader;

public class C14nExclusive implements C14nAttributeHandlerInt {

  /**
   * Prefixes written even when unused; the token "#default" stands for the empty prefix. Empty
   * when the no-arg constructor is used, as the factory does.
   */
  private List<String> inclusivePrefixes = Collections.emptyList();

  /**
   * Constructor C14nExclusive
   */
  public C14nExclusive() {
    // nothing
  }

  /**
   * Constructor C14nExclusive
   * 
   * @param prefixes inclusive namespace prefixes
   */
  public C14nExclusive(List<String> prefixes) {
    inclusivePrefixes = prefixes;
  }

  @Override
  public void handleAttributes(XMLStreamReader reader, StaxC14nHelper visibleMap, OutputStream os, boolean docBegin, boolean trim) throws IOException {
    // sort attributes
    SortedSet<Integer> processAttributeSet = new TreeSet<>(new AttributeComparator(reader));

    SortedSet<String> addNS = new TreeSet<>();
    Set<String> prefixes = new HashSet<>();
    int attributeCount = reader.getAttributeCount();
    for (int i = 0; i < attributeCount; i++) {
      processAttributeSet.add(i);
      // the prefix
      String prefix = reader.getAttributePrefix(i);
      // Unprefixed attributes are in no namespace, so the empty prefix is counted for them only
      // when "#default" is listed.
      if (!prefix.equals("") || inclusivePrefixes.contains("#default")) {
        prefixes.add(prefix);
      }

    }
    // add element prefix
    prefixes.add((reader.getPrefix() == null) ? "" : reader.getPrefix());

    Iterator<String> iterator = prefixes.iterator();
    NamespaceContext ctx = reader.getNamespaceContext();
    while (iterator.hasNext()) {
      String prefix = iterator.next();

      String nsURI = ctx.getNamespaceURI(prefix);
      // An unbound prefix resolves to null and is compared as the empty URI, so an undeclared
      // default namespace matches the helper's pre-filled "" entry and is not written.
      if (nsURI == null) {
        nsURI = "";
      }
      if (!visibleMap.hasBeenRender(prefix, nsURI)) {
        addNS.add(prefix);
      }

    }

    // force inclusive namespace
    for (String listedPrefix : inclusivePrefixes) {
      String nsPrefix = "#default".equals(listedPrefix) ? "" : listedPrefix;

      String nsURI = ctx.getNamespaceURI(nsPrefix);
      if (nsURI == null) {
        nsURI = "";
      }

      if (!visibleMap.hasBeenRender(nsPrefix, nsURI)) {
        addNS.add(nsPrefix);
      }
    }

    // addNS uses natural string order, so the default declaration (empty prefix) is written before
    // any xmlns:prefix. With docBegin false nothing is written, though the helper has already been
    // updated.
    if (docBegin) {
      for (String s : addNS) {
        String uri = ctx.getNamespaceURI(s);
        String outStr = (uri == null) ? "" : uri;
        C14n.outputAttrToWriter(null, s.equals("") ? "xmlns" : "xmlns:" + s, outStr, os);

      }
    }

    // Sort the Attributes

    if (docBegin) {
      Iterator<Integer> attitr = processAttributeSet.iterator();
      for (int i = 0; i < attributeCount; i++) {
        int index = attitr.next();
        C14n.outputAttrToWriter(reader.getAttributePrefix(index), reader.getAttributeLocalName(index), reader.getAttributeValue(index), os);

      }

    }
  }

  @Override
  public void handleAttributes(
                               String[][] namespaces, String[][] attr, StaxC14nHelper visibleMap, OutputStream os, boolean docBegin, boolean trim) throws IOException {
    // Only the reader-based variant is available here; this one always throws.
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
