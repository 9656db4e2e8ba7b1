/*
 * Holds two public lists that start empty: plain strings and DOM documents.
 */
package com.valnomex.esigna.crypto.signed.model;

import java.util.ArrayList;

import org.w3c.dom.Document;

public final class DocumentBundle{
    public java.util.List<String> texts=new ArrayList<String>();
    public java.util.List<org.w3c.dom.Document> documents=new ArrayList<Document>();
}
