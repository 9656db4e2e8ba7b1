package com.valnomex.esigna.crypto.signature.xades.stax.c14n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This Helper allow to keep namespace information in context
 */
public class StaxC14nHelper {

  /**
   * Holds one saved map per push. pop on an empty stack keeps the current map.
   */
  private List renderedStack = new ArrayList();

  /**
   * Maps a prefix to the URI in scope, with a null prefix stored under "xmlns". The handlers read
   * and remove entries directly.
   */
  public HashMap renderedNamespaces = new HashMap();

  /**
   * Constructor 
   */
  public StaxC14nHelper() {
    // pre fill the progagated namespace
    renderedNamespaces.put("", "");
  }

  /**
   * Saves a copy of the current namespace context
   */
  public void push() {
    HashMap a = (HashMap) renderedNamespaces.clone();
    renderedStack.add(a);

  }

  /**
   * Restores the last saved namespace context
   */
  public void pop() {
    if (renderedStack.size() > 0) {
      renderedNamespaces = (HashMap) renderedStack.remove(renderedStack.size() - 1);
    }
  }

  /**
   * make a difference between having a ns and having only the same value than upper namespace to avoid to write twice the same namespace definition
   * 
   * @param prefix
   * @param value
   * @return if has been rendered
   */
  public boolean hasBeenRender(String prefix, String value) {
    boolean result;
    if (prefix == null) {
      prefix = "xmlns";
    }
    String a = (String) renderedNamespaces.get(prefix);
    if ((a != null) && a.equals(value)) {
      result = true;
    } else {
      if ((a == null) || a.equals("")) {
        result = false;
      } else {
        result = false;
        // erase default namespace if set
        prefix = "";
      }
    }

    // When the prefix had no binding or an empty one, the value is stored under it, so the next
    // call with the same pair returns true.
    renderedNamespaces.put(prefix, value);
    return result;
  }

}
