package com.valnomex.esigna.api.cache;

import org.apache.commons.collections.Transformer;

/**
 * Par clave-valor de la cache, convertible a y desde el elemento de Ehcache.
 */
public class Element
{
    /** Convierte un Element en un elemento de Ehcache */
    public static final Transformer FROM_ELEMENT_TRANSFORMER = new Transformer()
    {
        public Object transform(Object input)
        {
            return ((Element) input).transform();
        }
    };

    /** Convierte un elemento de Ehcache en un Element */
    public static final Transformer TO_ELEMENT_TRANSFORMER = new Transformer()
    {
        public Object transform(Object input)
        {
            net.sf.ehcache.Element element = (net.sf.ehcache.Element) input;
            return new Element(element.getObjectKey(), element.getObjectValue());
        }
    };

    private Object key;
    private Object value;

    public Element(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public Object getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }

    public net.sf.ehcache.Element transform()
    {
        return new net.sf.ehcache.Element(key, value);
    }
}
