/*
 * Holds a byte array and three raw Vectors of entries: items with an id and value, name/value
 * properties, and empty flag markers. Items and properties can be counted and read by index, while
 * flags are only appended. Reads cast each stored Object back to its entry type. A bad index is
 * logged and yields null instead of an exception.
 */
package com.valnomex.esigna.crypto.document.structure.parts;

import com.valnomex.esigna.api.util.EsignaLogger;

import java.util.Vector;

public class SignatureSet{

    /**
     * Used by getItem and getProperty to record failed lookups.
     */
    private static final EsignaLogger log = EsignaLogger.getLogger2( SignatureSet.class.getName() );
    private byte[] bytes;

    /**
     * These raw Vectors are written only by the typed add methods, so each holds a single entry
     * type and the casts in the getters succeed.
     */
    private Vector items=new Vector();
    private Vector properties=new Vector();
    private Vector flags=new Vector();

    public static final class FlagEntry { }

    public static final class ItemEntry{
        public String id;
        public String value; 
    }

    public static final class PropertyEntry{ 
        public String name;
        public String value;
    }

    public final int countItems() {
        return items.size();}

    public final int countProperties() {
        return properties.size();}
    
    
    public final void addLabel(String procedimiento ) {
    }
    

    /**
     * An index outside 0..countItems()-1 throws inside the try. The exception is caught as
     * Exception, logged, and null is returned. For example, with two items, getItem(5) gives null.
     */
    public final com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.ItemEntry getItem(int indice) {
        com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.ItemEntry item=null;
    
        try {  item=(com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.ItemEntry)items.get(indice); }
        catch(Exception e) {  
            log.error("",e); }
        return item;
    }

    /**
     * Mirrors getItem for properties: with no properties added, getProperty(0) logs and returns
     * null.
     */
    public final PropertyEntry getProperty(int indice) {
        PropertyEntry property=null;
    
        try { 
            property=(PropertyEntry)properties.get(indice); }
        catch(Exception e) {  
            log.error("",e); }
        return property;
    }

    /**
     * Appends in call order with no null or duplicate check.
     */
    public final void addItem( com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.ItemEntry item ) {
        items.add(item);}

    public final void addProperty( com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.PropertyEntry property ) {
        properties.add(property);}
  
    public final void addFlag( com.valnomex.esigna.crypto.document.structure.parts.SignatureSet.FlagEntry flag ) {
        flags.add(flag);}
    
    /**
     * Stores the caller's array reference without copying.
     */
    public final void setBytes( byte[] dt ) {
        bytes=dt;}
    
    public final byte[] getBytes( ) {
        return bytes;}

}
