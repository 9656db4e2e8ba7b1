/*
 * Orders namespace declarations for canonical output, working on reader namespace indices, row
 * indices into a prefix/URI array, or prefix keys of a prefix-to-URI map; the constructor used
 * fixes the mode. In each mode the default declaration is made to sort before prefixed ones by
 * comparing "xmlns" with "xmlns:" plus the prefix.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.c14n;

import java.util.Comparator;
import java.util.HashMap;

import javax.xml.stream.XMLStreamReader;

/**
 * Orders namespace declarations taken from a reader, a namespace array or a prefix map.
 */
public class NsComparator implements Comparator {

  private String[][] na;
  private XMLStreamReader reader;
  private HashMap hm;
  /**
   * The constructors set at most one of these flags; both false means array mode.
   */
  private boolean readerMode = false;
  private boolean mapMode = false;

  /**
   * Constructor 
   * 
   * @param reader 
   */
  public NsComparator(XMLStreamReader reader) {
    this.reader = reader;
    readerMode = true;
    mapMode = false;
  }

  /**
   * Constructor 
   * 
   * @param namespaces 
   */
  public NsComparator(String[][] namespaces) {
    na = namespaces;
    readerMode = false;
    mapMode = false;
  }

  /**
   * Constructor 
   * 
   * @param map 
   */
  public NsComparator(HashMap map) {
    hm = map;
    mapMode = true;
    readerMode = false;
  }

  @Override
  public int compare(Object value0, Object value1) {
    int result = 0;
    if (readerMode) {
      Integer i0 = (Integer) value0;
      Integer i1 = (Integer) value1;
      String a0 = reader.getNamespacePrefix(i0);
      String a1 = reader.getNamespacePrefix(i1);

      // Two null prefixes, both default declarations, fall back to comparing their URIs.
      if ((a0 == null) && (a1 == null)) {
        a0 = reader.getNamespaceURI(i0);
        a1 = reader.getNamespaceURI(i1);
      } else if (a0 == null) {
        a0 = "xmlns";
        a1 = "xmlns:".concat(a1);
      } else if (a1 == null) {
        a0 = "xmlns:".concat(a0);
        a1 = "xmlns";

      }
      result = a0.compareTo(a1);

    } else if (mapMode) {
      // StaxC14nHelper keys the default namespace as "xmlns", so the other non-empty key is
      // rewritten, for example to "xmlns:ds", to sort after it.
      if (((String) value1).equals("xmlns")) {
        if ((value0 != null) && !((String) value0).equals("")) {
          value0 = "xmlns:".concat((String) value0);
        }
      } else if (((String) (value0)).equals("xmlns")) {
        if ((value1 != null) && !((String) value1).equals("")) {
          value1 = "xmlns:".concat((String) value1);
        }
      }
      result = ((String) value0).compareTo((String) value1);
      if (result != 0) {
        // namespace using 1 name they should be the same name;
        return result;
      }
      // Reached only when both keys are equal; the mapped URIs then decide.
      String a0 = (String) hm.get(value0);
      String a1 = (String) hm.get(value1);
      result = a0.compareTo(a1);
    } else {
      Integer i0 = (Integer) value0;
      Integer i1 = (Integer) value1;
      // Column 0 holds the prefix and column 1 the URI.
      String a0 = na[i0][0];
      String a1 = na[i1][0];

      if ((a0 == null) && (a1 == null)) {
        a0 = na[i0][1];
        a1 = na[i1][1];
      } else if (a0 == null) {
        a0 = "xmlns";
        a1 = "xmlns:".concat(a1);
      } else if (a1 == null) {
        a0 = "xmlns:".concat(a0);
        a1 = "xmlns";

      }
      result = a0.compareTo(a1);
    }

    return result;
  }

}
