/*
 * Contract for looking up a text by its key.
 */
package com.valnomex.esigna.api.util;

public interface LanguageInterface {
   String getText(String key);
}
