/*
 * Declares an empty final class that holds no state and defines no behaviour.
 */
package com.valnomex.esigna.crypto.document.structure;

public final class Reserved{
}
