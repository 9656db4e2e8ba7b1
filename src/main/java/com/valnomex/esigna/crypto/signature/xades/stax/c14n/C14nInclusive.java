/*
 * Writes an element's namespace declarations and attributes in inclusive canonical form, either
 * from a StAX reader or from prefix/URI and attribute string arrays. The element's declarations
 * are filtered through StaxC14nHelper.hasBeenRender, which also stores them, so a binding already
 * rendered with the same URI is skipped. In trim mode the helper's rendered map, except the ""
 * key, is written and emptied instead of the element's own declarations. Declarations come first,
 * sorted by NsComparator, then attributes sorted by AttributeComparator; output happens only when
 * docBegin is true, while helper state changes regardless.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.c14n;

import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamReader;

public class C14nInclusive implements C14nAttributeHandlerInt {

  /**
   * Constructor C14nInclusive
   */
  public C14nInclusive() {
  }

  @Override
  public void handleAttributes(XMLStreamReader reader, StaxC14nHelper visibleMap, OutputStream os, boolean docBegin, boolean trim) throws IOException {

    // sort attributes
    SortedSet<Integer> processAttributeSet = new TreeSet<>(new AttributeComparator(reader));
    // sort ns
    SortedSet<Integer> processNSSet = new TreeSet<>(new NsComparator(reader));
    // Build an array of namespaces to output then sort them
    // Filter

    int nameSpacecount = reader.getNamespaceCount();
    // Iterate over all namespaces
    for (int i = 0; i < nameSpacecount; i++) {
      // contains
      if (!visibleMap.hasBeenRender(reader.getNamespacePrefix(i), reader.getNamespaceURI(i))) {
        // hasBeenRender runs for each declaration and stores a binding as a side effect, so later
        // elements see it as rendered.
        processNSSet.add(i);
      }
    }

    if (trim) {
      // addNS is a copy of the keys, which lets entries be removed from renderedNamespaces inside
      // the loop without disturbing iteration; the map-mode comparator puts the "xmlns" key first.
      SortedSet<String> addNS = new TreeSet<>(new NsComparator(visibleMap.renderedNamespaces));
      addNS.addAll(visibleMap.renderedNamespaces.keySet());
      for (String s : addNS) {

        // The "" key is the helper's pre-filled placeholder and is neither written nor removed
        // here.
        if (!s.equals("")) {
          String nsName = s;

          String uri = (String) visibleMap.renderedNamespaces.get(nsName);

          String build;
          // "xmlns" is the key hasBeenRender uses for a null prefix, so it becomes a bare xmlns
          // declaration; trim() drops the leading space before the name is written.
          if (s == null || s.equals("") || s.equals("xmlns")) {
            build = " xmlns";
          } else {
            build = " xmlns:" + nsName;
          }
          if (docBegin) {

            C14n.outputAttrToWriter(null, build.trim(), uri, os);
          }
          // Removing each written entry leaves only the "" key, so this branch does not write the
          // same bindings again unless they are recorded anew.
          visibleMap.renderedNamespaces.remove(s);
        }
      }

    } else {
      Iterator<Integer> iterator = processNSSet.iterator();
      while (iterator.hasNext()) {
        int index = iterator.next();
        String nsName = reader.getNamespacePrefix(index);
        String build;
        // An empty, null or "xmlns" prefix denotes the default namespace; prefix "ds", for
        // example, gives the name xmlns:ds.
        if (nsName == null || nsName.equals("") || nsName.equals("xmlns")) {
          build = " xmlns";
        } else {
          build = " xmlns:" + nsName;
        }

        if (docBegin) {
          C14n.outputAttrToWriter(null, build.trim(), reader.getNamespaceURI(index), os);
        }

      }
    }

    int attributeCount = reader.getAttributeCount();

    // Sort the Attributes
    for (int i = 0; i < attributeCount; i++) {
      processAttributeSet.add(i);
    }

    // Attributes follow the namespace declarations, in AttributeComparator order rather than
    // document order.
    Iterator<Integer> attitr = processAttributeSet.iterator();
    for (int i = 0; i < attributeCount; i++) {
      int index = attitr.next();

      if (docBegin) {

        C14n.outputAttrToWriter(reader.getAttributePrefix(index), reader.getAttributeLocalName(index), reader.getAttributeValue(index), os);
      }

    }

  }

  @Override
  public void handleAttributes(
                               String[][] namespaces, String[][] attr, StaxC14nHelper visibleMap, OutputStream os, boolean docBegin, boolean trim) throws IOException {

    // sort attributes
    int nameSpacecount = 0;
    // Stays null when no namespace array is given, which skips the non-trim declaration output
    // below.
    TreeSet<Integer> processNSSet = null;
    if (namespaces != null) {
      processNSSet = new TreeSet<>(new NsComparator(namespaces));

      nameSpacecount = namespaces.length;
      // Iterate over all namespaces
      for (int i = 0; i < nameSpacecount; i++) {
        // contains
        if (!visibleMap.hasBeenRender(namespaces[i][XmlStreamUtils.XMLNS_PREFIX_POSITION], namespaces[i][XmlStreamUtils.XMLNS_URI_POSITION])) {
          processNSSet.add(i);
        }
      }
    }

    if (trim) {
      SortedSet<String> addNS = new TreeSet<>(new NsComparator(visibleMap.renderedNamespaces));
      addNS.addAll(visibleMap.renderedNamespaces.keySet());
      for (String s : addNS) {

        if (!s.equals("")) {
          String nsName = s;

          String uri = (String) visibleMap.renderedNamespaces.get(nsName);

          String build;
          if (s == null || s.equals("") || s.equals("xmlns")) {
            build = " xmlns";
          } else {
            build = " xmlns:" + nsName;
          }

          if (docBegin) {
            C14n.outputAttrToWriter(null, build.trim(), uri, os);
          }
          visibleMap.renderedNamespaces.remove(s);
        }
      }

    } else if (processNSSet != null) {
      Iterator<Integer> iterator = processNSSet.iterator();
      while (iterator.hasNext()) {
        int index = iterator.next();
        String nsName = namespaces[index][XmlStreamUtils.XMLNS_PREFIX_POSITION];
        String build;
        if (nsName == null || nsName.equals("") || nsName.equals("xmlns")) {
          build = " xmlns";
        } else {
          build = " xmlns:" + nsName;
        }

        if (docBegin) {

          C14n.outputAttrToWriter(null, build.trim(), namespaces[index][XmlStreamUtils.XMLNS_URI_POSITION], os);
        }

      }
    }

    // A null attribute array writes no attributes; otherwise each row supplies prefix, local name
    // and value at the XmlStreamUtils positions.
    if (attr != null) {
      SortedSet<Integer> processAttributeSet = new TreeSet<>(new AttributeComparator(attr));

      int attributeCount = attr.length;

      // Sort the Attributes
      for (int i = 0; i < attributeCount; i++) {
        processAttributeSet.add(i);
      }

      Iterator<Integer> attitr = processAttributeSet.iterator();
      for (int i = 0; i < attributeCount; i++) {
        int index = attitr.next();
        if (docBegin) {
          C14n.outputAttrToWriter(attr[index][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION],
                                  attr[index][XmlStreamUtils.ATTRIBUTE_NAME_POSITION],
                                  attr[index][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION], os);
        }

      }
    }

  }

}
