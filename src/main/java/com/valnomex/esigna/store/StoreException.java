/*
 * Checked exception for store operations. It carries no fields or message of its own.
 */
package com.valnomex.esigna.store;

public class StoreException extends Exception
{
}
