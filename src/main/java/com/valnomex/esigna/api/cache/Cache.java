/*
 * Wraps one Ehcache cache and passes each call on to it, converting between this package's Element
 * and Ehcache's own element type where needed. put wraps a key and value in a new Ehcache element,
 * and get unwraps the stored object again. putAll and getAll convert whole collections with
 * Element's two transformers. isExpired converts a single element with transform().
 */
package com.valnomex.esigna.api.cache;

import java.util.Collection;
import java.util.List;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.statistics.StatisticsGateway;

import org.apache.commons.collections.CollectionUtils;

public class Cache
{
    /**
     * The only state: every method delegates here, so two wrappers around the same cache see the
     * same data.
     */
    private net.sf.ehcache.Cache internalCache;

    public Cache(net.sf.ehcache.Cache internalCache)
    {
        this.internalCache = internalCache;
    }

    public void put (Object key, Object value)
    {
        internalCache.put(new net.sf.ehcache.Element(key, value));
    }

    public void putAll (Collection<Element> elements)
    {
        // CollectionUtils.collect builds a new collection by applying the transformer to each
        // wrapper Element, and that collection is what Ehcache stores.
        internalCache.putAll(CollectionUtils.collect(elements, Element.FROM_ELEMENT_TRANSFORMER));
    }

    public Object get(Object key)
    {
        net.sf.ehcache.Element el;

        el = internalCache.get(key);

        // Returns null both for a missing key and for a key stored with a null value; isKeyInCache
        // tells the two cases apart.
        return (el != null ? el.getObjectValue() : null);
    }

    public Collection<Element> getAll()
    {
        // Reads the current key list, fetches the elements for those keys in bulk, then converts
        // each value back into a wrapper Element.
        return CollectionUtils.collect(internalCache.getAll(internalCache.getKeys()).values(), Element.TO_ELEMENT_TRANSFORMER);
    }

    public boolean remove(Object key)
    {
        return internalCache.remove(key);
    }

    public void removeAll(Collection<?> keys)
    {
        internalCache.removeAll(keys);
    }

    public void removeAll()
    {
        internalCache.removeAll();
    }

    public List getKeys()
    {
        return internalCache.getKeys();
    }

    public int getSize()
    {
        return internalCache.getSize();
    }

    public String getName ()
    {
        return internalCache.getName();
    }

    public void setName (String name)
    {
        internalCache.setName(name);
    }

    public void flush()
    {
        internalCache.flush();
    }

    public boolean isElementInMemory(Object key)
    {
        return internalCache.isElementInMemory(key);
    }

    public boolean isElementOnDisk(Object key)
    {
        return internalCache.isElementOnDisk(key);
    }

    public boolean isKeyInCache(Object key)
    {
        return internalCache.isKeyInCache(key);
    }

    public boolean isValueInCache(Object value)
    {
        return internalCache.isValueInCache(value);
    }

    public boolean isExpired(Element element)
    {
        // The wrapper element is converted to an Ehcache element first, because the wrapped cache
        // only checks its own element type.
        return internalCache.isExpired(element.transform());
    }

    public void evictExpiredElements()
    {
        internalCache.evictExpiredElements();
    }

    public CacheConfiguration getCacheConfiguration()
    {
        return internalCache.getCacheConfiguration();
    }

    public StatisticsGateway getStatistics()
    throws IllegalStateException
    {
        return internalCache.getStatistics();
    }
}
